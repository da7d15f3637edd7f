/*
 * Drives the forgotten-password screen under Robolectric against a StubServer that each test
 * starts on port 0 and stops afterwards. Setup opens the login screen, taps its forgotten-password
 * link and keeps the screen that tap starts. It then waits a second so the picture code has
 * arrived before any test types it. reset fills the form, asks for the SMS code, waits for its
 * success toast, types the code and confirms, leaving the outcome to the caller.
 * newPasswordSignsIn checks the saved session and credentials; refusals checks a missing code, an
 * unticked agreement and a wrong code, after which the old password must still log in.
 */
package cn.com.elnetor.app.itasktour.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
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

/** Forgotten password: from the login screen's link, SMS code, new password, signed in with it. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest {

    private StubServer server;
    /**
     * Built anew in each setup; set and reset read its views, so they need start to have run.
     */
    private ForgetPwdActivity forget;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        Screens.startConsented(server);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        login.findViewById(R.id.forget_pwd_tv).performClick();
        // The assertion fails the setup when the link's tap did not start the forgotten-password
        // screen.
        forget = Screens.startNext(ForgetPwdActivity.class);
        assertNotNull("forgotten-password screen opens", forget);
        Screens.waitFor(() -> false, 1000); // picture code arrives
    }

    @After
    public void stop() {
        server.stop();
    }

    private void set(int id, String text) {
        ((EditText) forget.findViewById(id)).setText(text);
    }

    /**
     * Toasts are cleared before the SMS request and again before confirming, so each wait or check
     * sees only the toast from that step, not one left from an earlier round.
     */
    private void reset(String phone, String pwd, String smsCode, boolean agreed) {
        set(R.id.et_forget_phone, phone);
        set(R.id.et_forget_pwd, pwd);
        set(R.id.pic_vcode, server.lastCaptcha());
        ShadowToast.reset();
        forget.findViewById(R.id.btn_forget_getvcode).performClick();
        assertTrue("SMS code sent", Screens.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 10000));
        set(R.id.et_forget_vcode, smsCode);
        ((CheckBox) forget.findViewById(R.id.checkBox)).setChecked(agreed);
        ShadowToast.reset();
        forget.findViewById(R.id.view_forget_pwd_confirm).performClick();
    }

    @Test
    public void newPasswordSignsIn() {
        // 123456 is the SMS code that gets through here, while 000000 is refused in refusals.
        reset("13800000002", "newpass1", "123456", true);
        assertTrue("signed in with the new password", Screens.waitFor(() -> Screens.nextIs(MainActivity.class), 15000));
        // The phone 13800000002 belongs to the account with id 2 on the server, so the signed-in
        // user must be that one.
        assertEquals(2L, (long) UserInfoBean.getMyInfo().getId());
        assertTrue(CommonUtil.getToken() != null);
        // After success the new password and the phone are both kept in user preferences, under
        // pwd and setting_account.
        assertEquals("newpass1", SpManager.getInstance().getUserString("pwd"));
        assertEquals("13800000002", SpManager.getInstance().getUserString("setting_account"));
    }

    @Test
    public void refusals() {
        set(R.id.et_forget_phone, "13800000002");
        set(R.id.et_forget_pwd, "newpass1");
        set(R.id.pic_vcode, server.lastCaptcha());
        // No SMS code was typed, so confirm is refused on the screen itself and the toast is there
        // at once with no wait.
        forget.findViewById(R.id.view_forget_pwd_confirm).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // The full form with the agreement unticked shows a popup hint instead of sending
        // anything, and no main screen starts within 2 s.
        reset("13800000002", "newpass1", "123456", false);
        assertNotNull("agreement hint", org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertFalse(Screens.waitFor(() -> Screens.nextIs(MainActivity.class), 2000));

        ((CheckBox) forget.findViewById(R.id.checkBox)).setChecked(true);
        set(R.id.et_forget_vcode, "000000");
        // Agreement now ticked but with a wrong SMS code; the refusal comes from the server, so it
        // is awaited up to 10 s.
        forget.findViewById(R.id.view_forget_pwd_confirm).performClick();
        assertTrue(Screens.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(Screens.nextIs(MainActivity.class));
        assertFalse(CommonUtil.isLogin());
        // The refused reset leaves the server's password as it was, so the old 123456 still logs
        // in.
        assertTrue("old password still signs in", Screens.logIn("13800000002", "123456"));
    }
}
