/*
 * Drives registration under Robolectric against a StubServer started per test on a free port.
 * Setup opens the login screen, taps its sign-up link, keeps the screen that starts and waits a
 * second for the picture code. register fills phone, nickname, password and the server's last
 * picture code, asks for the SMS code, types it, sets the agreement and confirms. A second
 * register in one test must wait out the get-code countdown, which it does by advancing the main
 * looper. The tests cover a successful account that then logs in, the picture code gating the SMS
 * request, and local and server refusals.
 */
package cn.com.elnetor.app.itasktour.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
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

/** Registration: from the login screen's link, picture code, SMS code, the new account. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    private StubServer server;
    private SignupActivity signup;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        Screens.startConsented(server);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        login.findViewById(R.id.signup_tv).performClick();
        signup = Screens.startNext(SignupActivity.class);
        assertNotNull("sign-up screen opens", signup);
        Screens.waitFor(() -> false, 1000); // picture code arrives
    }

    @After
    public void stop() {
        server.stop();
    }

    private void set(int id, String text) {
        ((EditText) signup.findViewById(id)).setText(text);
    }

    /** Fills the form, asks for the SMS code, types it in and confirms. */
    private void register(String phone, String nickname, String pwd, String smsCode, boolean agreed) {
        set(R.id.et_phone, phone);
        set(R.id.et_nickname, nickname);
        set(R.id.et_pwd, pwd);
        set(R.id.pic_vcode, server.lastCaptcha());
        ShadowToast.reset();
        // The get-code button stays disabled during the countdown started by the previous request;
        // idling the main looper 61 s, one second past 60, lets it end without a real wait, so
        // register can be called more than once per test.
        if (!signup.findViewById(R.id.btn_getvcode).isEnabled()) {
            // the previous code's 60 s countdown runs out first
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        }
        assertTrue(signup.findViewById(R.id.btn_getvcode).isEnabled());
        // Toasts were cleared above, so only this request's success toast ends the wait.
        signup.findViewById(R.id.btn_getvcode).performClick();
        assertTrue("SMS code sent", Screens.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 10000));
        set(R.id.et_vcode, smsCode);
        ((CheckBox) signup.findViewById(R.id.checkBox)).setChecked(agreed);
        ShadowToast.reset();
        signup.findViewById(R.id.view_signup_confirm).performClick();
    }

    @Test
    public void newAccountCanLogIn() {
        // 123456 is the SMS code that gets through here, as 000000 is refused in refusals.
        register("13900000009", "阿强", "abcd12", "123456", true);
        LoginActivity[] back = new LoginActivity[1];
        // startNext is polled until it returns the login screen; the one-element array lets the
        // lambda hand that activity out of the wait.
        assertTrue("back to login", Screens.waitFor(() -> (back[0] = Screens.startNext(LoginActivity.class)) != null, 10000));
        // The login screen comes back with the new phone filled in, and the new password is kept
        // in user preferences.
        assertEquals("13900000009", ((TextView) back[0].findViewById(R.id.nickname_et)).getText().toString());
        assertEquals("abcd12", SpManager.getInstance().getUserString("pwd"));
        assertTrue("the new account logs in", Screens.logIn("13900000009", "abcd12"));
    }

    /** The picture the stand-in draws shows; only the code it shows gets an SMS code sent. */
    @Test
    public void pictureCodeGatesTheSmsCode() {
        // The picture must turn into a BitmapDrawable, so the code image has been loaded and
        // shown.
        android.widget.ImageView picture = signup.findViewById(R.id.pic_vcode_src);
        assertTrue("picture shown", Screens.waitFor(() -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 10000));
        set(R.id.et_phone, "13900000009");
        set(R.id.et_nickname, "阿强");
        set(R.id.et_pwd, "abcd12");
        // The code issued before the wrong attempt is kept to detect that the server issues a new
        // one afterwards.
        String shown = server.lastCaptcha();
        set(R.id.pic_vcode, "0000");
        signup.findViewById(R.id.btn_getvcode).performClick();
        assertTrue(Screens.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue("a new picture", Screens.waitFor(() -> !shown.equals(server.lastCaptcha()), 10000));
        // Half a second more so the new picture is in place before its code is typed.
        Screens.waitFor(() -> false, 500);
        set(R.id.pic_vcode, server.lastCaptcha());
        // Only the code matching the newest picture gets the SMS sent.
        signup.findViewById(R.id.btn_getvcode).performClick();
        assertTrue("SMS code sent", Screens.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void refusals() {
        // The agreement is left unticked, so a popup hint shows and nothing is registered.
        register("13900000009", "阿强", "abcd12", "123456", false);
        assertNotNull("agreement hint", org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        ((CheckBox) signup.findViewById(R.id.checkBox)).setChecked(true);
        set(R.id.et_pwd, "abc");
        signup.findViewById(R.id.view_signup_confirm).performClick();
        assertEquals("密码太短", ShadowToast.getTextOfLatestToast());
        set(R.id.et_pwd, "abcd12");
        set(R.id.et_nickname, "");
        signup.findViewById(R.id.view_signup_confirm).performClick();
        assertEquals("昵称格式不正确", ShadowToast.getTextOfLatestToast());

        // A wrong SMS code, 000000, is refused by the server.
        register("13900000009", "阿强", "abcd12", "000000", true);
        assertTrue(Screens.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // 13800000001 already has an account on the server, so registration is refused as already
        // registered and the screen stays open.
        register("13800000001", "小明", "abcd12", "123456", true);
        assertTrue(Screens.waitFor(() -> "用户已注册，请尝试登陆！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse("stays on sign-up", Screens.nextIs(LoginActivity.class));
    }
}
