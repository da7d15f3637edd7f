/*
 * Drives the change-phone and bind-phone screens against a stub server that is started fresh for
 * each test. Each test logs in, opens a screen with open, fills its fields with set, and types the
 * shown picture code through askSmsCode so that an SMS code is issued. It then confirms and waits
 * for the result toast with toast. The checks read the server's side through account, so a test
 * proves what the server stored and not just what the screen showed. The server instance is the
 * one piece of state the helpers share: lastCaptcha, serverCall and stop all go through it.
 */
package cn.com.elnetor.app.itasktour.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Changing the bound phone and binding a phone (screens started by intent): picture code, SMS code, the new phone. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBindTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        // Port 0 leaves the choice of a free port to the server, so each test gets its own
        // instance.
        server = StubServer.start(0);
        Screens.startConsented(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * setup runs the screen through create, start and resume. The waitFor call that follows has a
     * condition that never holds, so it only returns at its one-second limit and works as a plain
     * pause.
     */
    private static <T extends Activity> T open(Class<T> type) {
        T screen = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
        Screens.waitFor(() -> false, 1000); // picture code arrives
        return screen;
    }

    private static void set(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Only the latest toast is compared, so a toast left over from an earlier step with the same
     * text would pass at once. Callers reset ShadowToast before a click whose toast might repeat.
     */
    private static boolean toast(String text) {
        return Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** Types the picture code shown and asks for the SMS code. */
    private void askSmsCode(Activity screen) {
        set(screen, R.id.et_pic_vcode, server.lastCaptcha());
        // Without this reset, an identical toast from an earlier request on the same screen could
        // satisfy the wait below before the new request is answered.
        ShadowToast.reset();
        screen.findViewById(R.id.view_get_code).performClick();
        assertTrue("SMS code sent", toast("验证码已发送"));
    }

    /**
     * Reads the account under the token stored at login, so the checks see the server's copy of
     * the phone number.
     */
    private JSONObject account() throws Exception {
        return new JSONObject(Screens.serverCall(server, "GET", "api/mobile/account", CommonUtil.getToken(), null));
    }

    @Test
    public void changedPhoneSignsIn() throws Exception {
        assertTrue(Screens.logIn("13800016001", "123456"));
        ChangePhoneAty change = open(ChangePhoneAty.class);
        set(change, R.id.tv_old_phone, "13800016001");
        set(change, R.id.et_new_phone, "13800016901");
        askSmsCode(change);
        set(change, R.id.et_vcode, "123456");
        change.findViewById(R.id.btn_confirm).performClick();
        assertTrue(toast("手机号修改成功"));
        assertEquals("13800016901", account().getString("phone"));
        // Drops the user info held from the first login before logging in again with the new
        // number.
        UserInfoBean.setMyInfo(null);
        assertTrue("the new phone signs in", Screens.logIn("13800016901", "123456"));
    }

    @Test
    public void boundPhoneSignsInWithItsPassword() throws Exception {
        assertTrue(Screens.logIn("13800016002", "123456"));
        // Kept so that, once the bind succeeds, the test can show a different token was stored.
        String token = CommonUtil.getToken();
        BindPhoneAty bind = open(BindPhoneAty.class);
        set(bind, R.id.et_phone, "13800016902");
        set(bind, R.id.et_pwd, "bind99");
        askSmsCode(bind);
        set(bind, R.id.et_vcode, "123456");
        bind.findViewById(R.id.btn_confirm).performClick();
        assertTrue(toast("手机号绑定成功"));
        // A successful bind closes the screen itself.
        assertTrue(bind.isFinishing());
        assertNotEquals("new token stored", token, CommonUtil.getToken());
        assertEquals("13800016902", account().getString("phone"));
        UserInfoBean.setMyInfo(null);
        assertTrue("the bound phone signs in", Screens.logIn("13800016902", "bind99"));
    }

    @Test
    public void codesNotSentForThePhoneAreRefused() throws Exception {
        assertTrue(Screens.logIn("13800016001", "123456"));
        ChangePhoneAty change = open(ChangePhoneAty.class);
        set(change, R.id.tv_old_phone, "13800016001");
        set(change, R.id.et_new_phone, "13800016901");
        set(change, R.id.et_pic_vcode, server.lastCaptcha());
        set(change, R.id.et_vcode, "123456"); // no code was asked for
        change.findViewById(R.id.btn_confirm).performClick();
        // A correct picture code with an SMS code that was never requested is still refused.
        assertTrue(toast("验证码错误"));
        askSmsCode(change);
        set(change, R.id.et_vcode, "000000");
        ShadowToast.reset();
        change.findViewById(R.id.btn_confirm).performClick();
        assertTrue(toast("验证码错误"));
        // Neither refusal changed the phone held on the server.
        assertEquals("13800016001", account().getString("phone"));

        // The bind screen is tried on the same signed-in account.
        BindPhoneAty bind = open(BindPhoneAty.class);
        set(bind, R.id.et_phone, "13800016902");
        set(bind, R.id.et_pwd, "bind99");
        askSmsCode(bind);
        set(bind, R.id.et_vcode, "000000");
        ShadowToast.reset();
        bind.findViewById(R.id.btn_confirm).performClick();
        assertTrue(toast("验证码错误"));
        // A refused bind keeps the screen open, unlike the successful case.
        assertFalse(bind.isFinishing());
        assertEquals("13800016001", account().getString("phone"));
    }
}
