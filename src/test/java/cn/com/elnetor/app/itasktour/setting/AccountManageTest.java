/*
 * Reaches account management through the settings screen in setup, logged in as the first user,
 * and exercises the password change and logout there. Password tests type into the change screen
 * and read the latest toast, which submit clears first so that an old toast cannot satisfy a
 * check. A change must save the new password locally and let it sign in, while refusals must leave
 * the old one. Logout must clear local login state whether or not the server answers, and when the
 * server does answer, the old token must stop working.
 */
package cn.com.elnetor.app.itasktour.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.ChoseLoginActivity;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.PwdCrypto;
import cn.com.elnetor.app.itasktour.util.SpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Settings → account management: changing the password, logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccountManageTest {

    private StubServer server;
    /**
     * The account management screen opened in setup; each test starts its clicks from it.
     */
    private AccountManageActivity manage;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        Screens.startConsented(server);
        assertTrue(Screens.logIn("13800000001", "123456"));
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
        setting.findViewById(R.id.account_manage).performClick();
        manage = Screens.startNext(AccountManageActivity.class);
        assertNotNull("account management opens", manage);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Clicks the change-password row and takes the next started activity, so no other start may be
     * queued between setup and this call.
     */
    private ChangePwdAty openChangePwd() {
        manage.findViewById(R.id.view_account_manage_change_pwd).performClick();
        ChangePwdAty change = Screens.startNext(ChangePwdAty.class);
        assertNotNull("password screen opens", change);
        return change;
    }

    private static void submit(ChangePwdAty change, String oldPwd, String newPwd) {
        ((TextView) change.findViewById(R.id.et_old_pwd)).setText(oldPwd);
        ((EditText) change.findViewById(R.id.et_new_pwd)).setText(newPwd);
        // Clearing toasts first makes getTextOfLatestToast report only what this submit shows.
        ShadowToast.reset();
        change.findViewById(R.id.next_step_btn).performClick();
    }

    @Test
    public void changedPasswordSignsInNextTime() {
        submit(openChangePwd(), "123456", "abc999");
        // The wait ends only once MainActivity is the next started screen, which the app does
        // after the server accepts the change.
        assertTrue("back to the main screen", Screens.waitFor(() -> Screens.nextIs(MainActivity.class), 15000));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // Reads the saved password back from user preferences to show the change was stored, not
        // only sent.
        assertEquals("abc999", SpManager.getInstance().getUserString("pwd"));
        UserInfoBean.setMyInfo(null); // the next start of the app
        assertTrue("new password signs in", Screens.logIn("13800000001", "abc999"));
    }

    @Test
    public void changePasswordRefusals() {
        ChangePwdAty change = openChangePwd();
        submit(change, "", "abc999");
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        submit(change, "123456", "");
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        // A wrong old password passes the local empty-field checks. The refusal comes later from
        // the server as a toast, hence the wait.
        submit(change, "111111", "abc999");
        assertTrue(Screens.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(Screens.nextIs(MainActivity.class));
        assertEquals("123456", SpManager.getInstance().getUserString("pwd"));
        UserInfoBean.setMyInfo(null);
        assertTrue("old password still signs in", Screens.logIn("13800000001", "123456"));
    }

    @Test
    public void passwordSetInThePathArrivesWhole() {
        // Space, #, ?, % followed by hex digits, and + each carry meaning in a URL, so the server
        // must receive these eleven characters unchanged for the test to pass.
        String pwd = "a b#c?d%25+";
        // Calls the request helper directly, passing the new password first, the current one
        // second, and null as the third argument.
        cn.com.elnetor.app.itasktour.http.HttpRequestHelper.getInstance().changePwd(pwd, "123456", null);
        // Passes the access_token from the stub login answer to PwdCrypto.verify together with the
        // plain password, and waits until they match.
        assertTrue("the server holds the new password", Screens.waitFor(() -> PwdCrypto.verify(pwd,
                com.google.gson.JsonParser.parseString(Screens.serverCall(server, "POST", "api/mobile/login", null,
                        "{\"login\":\"13800000001\"}")).getAsJsonObject().get("access_token").getAsString()), 5000));
    }

    @Test
    public void logoutWithoutServerStillSignsOut() {
        // With the server stopped, the logout request cannot be answered, yet the sign-out must
        // still finish locally.
        server.stop();
        manage.findViewById(R.id.btn_setting_account_logout).performClick();
        // Gives the logout sheet time to appear before latestDialog is read.
        Screens.waitFor(() -> false, 300);
        Screens.latestDialog().findViewById(R.id.outTv).performClick();
        assertTrue("login choice opens", Screens.waitFor(() -> Screens.nextIs(ChoseLoginActivity.class), 15000));
        assertFalse(CommonUtil.isLogin());
        assertNull(CommonUtil.getToken());
    }

    @Test
    public void logoutEndsTheSession() {
        String token = CommonUtil.getToken();
        assertTrue(Screens.serverCall(server, "GET", "api/mobile/account", token, null).contains("13800000001"));
        manage.findViewById(R.id.btn_setting_account_logout).performClick();
        Screens.waitFor(() -> false, 300);
        Dialog sheet = Screens.latestDialog();
        assertNotNull("logout sheet", sheet);
        sheet.findViewById(R.id.outTv).performClick();
        assertTrue("login choice opens", Screens.waitFor(() -> Screens.nextIs(ChoseLoginActivity.class), 10000));
        assertFalse(CommonUtil.isLogin());
        assertNull(CommonUtil.getToken());
        // Logout also blanks the saved password to an empty string.
        assertEquals("", SpManager.getInstance().getUserString("pwd"));
        // Replays the old token to the account endpoint. The not-logged-in message shows that the
        // server ended the session, not only the app.
        assertTrue("server forgot the token",
                Screens.serverCall(server, "GET", "api/mobile/account", token, null).contains("用户还没有登录"));
    }
}
