/*
 * Cancels a separate test user's account from the settings screens and checks the result on the
 * device and on the server. The submit button is tried before and after its countdown, with time
 * moved forward on the main looper's clock. After the confirmation dialog is accepted, the test
 * expects the success view, no local login state or token, a login refusal from the server, and a
 * move to the login choice.
 */
package cn.com.elnetor.app.itasktour.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.ChoseLoginActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Settings → account safety → account info: cancelling the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountCancelTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        Screens.startConsented(server);
        // This account is deleted on the server by the test, so it is a different number from the
        // one the other settings tests log in with.
        assertTrue(Screens.logIn("13800000003", "123456"));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void cancelledAccountIsGone() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
        setting.findViewById(R.id.account_safe).performClick();
        AccountSafeActivity safe = Screens.startNext(AccountSafeActivity.class);
        assertNotNull(safe);
        safe.findViewById(R.id.account_info_rl).performClick();
        AccountSafeIntroduceActivity intro = Screens.startNext(AccountSafeIntroduceActivity.class);
        assertNotNull("cancel notice opens", intro);

        // The submit button stays locked while its 30 s countdown runs.
        Dialog before = Screens.latestDialog();
        TextView commit = intro.findViewById(R.id.commit_account_cancel_tv);
        commit.performClick();
        // Getting the same dialog object as before means the early click opened nothing new.
        assertSame("no confirmation yet", before, Screens.latestDialog());
        // Advancing the main looper by 32 s runs the countdown's posted steps past its 30 s
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        assertEquals("我已阅读，提交注销申请", commit.getText().toString());
        commit.performClick();
        Dialog confirm = Screens.latestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.account_cancel_confirm_sure).performClick();

        assertTrue("success shown", Screens.waitFor(() -> intro.findViewById(R.id.account_cancel_success).getVisibility() == View.VISIBLE, 10000));
        assertFalse(CommonUtil.isLogin());
        assertNull(CommonUtil.getToken());
        assertTrue("account gone from the server",
                Screens.serverCall(server, "POST", "api/mobile/login", null, "{\"login\":\"13800000003\"}").contains("账号不存在"));
        // Another 8 s of looper time lets the delayed return to the login choice run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue("back to the login choice", Screens.nextIs(ChoseLoginActivity.class));
    }
}
