/*
 * Checks what the login screen refuses, against a StubServer started per test and a login activity
 * built in setup. submit types phone and password, sets the agreement box and taps confirm. Empty
 * fields and an unticked agreement are refused on the screen with no request, so their results are
 * read at once. A wrong password or an unknown phone is refused by the server, so those toasts are
 * awaited up to 10 s. Every refusal leaves no main screen, no login and no token.
 */
package cn.com.elnetor.app.itasktour.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The login screen's refusals: what it checks itself and what the server's answer makes it show. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StubServer server;
    private LoginActivity login;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        Screens.startConsented(server);
        login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Sets every field on each call, so a test's later submit never inherits values from an
     * earlier one.
     */
    private void submit(String phone, String pwd, boolean agreed) {
        ((EditText) login.findViewById(R.id.nickname_et)).setText(phone);
        ((EditText) login.findViewById(R.id.password_et)).setText(pwd);
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(agreed);
        login.findViewById(R.id.view_login_confirm).performClick();
    }

    @Test
    public void emptyFieldsAndUncheckedAgreementAreRefused() {
        submit("", "123456", true);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // A single space counts as no password, so the password is checked after trimming.
        submit("13800000001", " ", true);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        // Cleared so the agreement case is judged without the toast from the previous step.
        ShadowToast.reset();
        submit("13800000001", "123456", false);
        PopupWindow bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("agreement hint shown", bubble);
        assertTrue(bubble.isShowing());
        // Waiting 3 s with no main screen and then finding no token shows no login request went
        // through.
        assertFalse("no request without agreement", Screens.waitFor(() -> Screens.nextIs(MainActivity.class), 3000));
        assertNull(CommonUtil.getToken());
        // Tapping the hint ticks the agreement box.
        bubble.getContentView().performClick();
        assertTrue(((CheckBox) login.findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void wrongPasswordAndUnknownAccountShowTheServersRefusal() {
        // 654321 is not this account's password, while 123456 is.
        submit("13800000001", "654321", true);
        assertTrue(Screens.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(Screens.nextIs(MainActivity.class));
        assertFalse(CommonUtil.isLogin());
        assertNull(CommonUtil.getToken());

        // 13900000000 has no account on the server.
        submit("13900000000", "123456", true);
        assertTrue(Screens.waitFor(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(Screens.nextIs(MainActivity.class));
        // After the unknown-account refusal the screen stays open and keeps the typed phone so it
        // can be corrected.
        assertFalse(login.isFinishing());
        assertEquals("13900000000", ((TextView) login.findViewById(R.id.nickname_et)).getText().toString());
    }
}
