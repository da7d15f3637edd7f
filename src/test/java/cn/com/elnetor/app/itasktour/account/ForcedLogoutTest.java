/*
 * Checks the forced sign-out: each test gets its own local server and a consented start, signs in,
 * and opens SettingActivity so the message socket connects. A direct server call then registers
 * another device for user 1, and the test expects the notice with its fixed text, the token
 * cleared and refused by the server, and the retry button leading to the login choice.
 */
package cn.com.elnetor.app.itasktour.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.ChoseLoginActivity;
import cn.com.elnetor.app.itasktour.setting.SettingActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Signed out from the socket: the account signs in on another phone, this one shows why and goes to the login choice. */
@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        Screens.startConsented(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void signInElsewhereSendsThisPhoneToTheLoginChoice() {
        assertTrue(Screens.logIn("13800000001", "123456"));
        Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup();
        Screens.waitFor(() -> false, 2000); // the message socket connects
        // Read before the sign-out so the server can be asked about this token afterwards.
        String token = CommonUtil.getToken();
        // Sent with no token, as if from another phone; the test expects this to reach this phone
        // over the message socket.
        Screens.serverCall(server, "POST", "api/mobile/user-client-infos", null,
                "{\"deviceId\":\"another-phone\",\"os\":\"Android\",\"userId\":1}");

        // The latest dialog could be another one, so the wait also needs the tv_content view.
        assertTrue("notice shown", Screens.waitFor(() -> Screens.latestDialog() != null
                && Screens.latestDialog().findViewById(R.id.tv_content) != null, 10000));
        Dialog notice = Screens.latestDialog();
        Screens.print("notice", Screens.texts(notice.getWindow().getDecorView()));
        assertEquals("您的账号已在其他设备登录，如非本人操作请修改密码",
                ((TextView) notice.findViewById(R.id.tv_content)).getText().toString());
        assertTrue("token cleared", Screens.waitFor(() -> CommonUtil.getToken() == null, 10000));
        assertTrue("server forgot the token",
                Screens.serverCall(server, "GET", "api/mobile/account", token, null).contains("用户还没有登录"));
        TextView retry = notice.findViewById(R.id.tv_confirm);
        assertEquals("重新登录", retry.getText().toString());
        retry.performClick();
        // Clicking retry must start ChoseLoginActivity and dismiss the notice.
        assertTrue("login choice opens", Screens.nextIs(ChoseLoginActivity.class));
        assertTrue(!notice.isShowing());
        assertNull(CommonUtil.getToken());
    }
}
