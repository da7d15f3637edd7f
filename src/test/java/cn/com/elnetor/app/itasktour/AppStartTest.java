/*
 * Drives the app under Robolectric against a local StubServer started once for the class on a free
 * port and stopped after both tests. The first test launches the splash from the launcher intent,
 * accepts consent, picks phone login, signs in and checks the main screen's texts. The second
 * relaunches the splash to check routing by stored token and build version. Screens runs the
 * looper and follows the intents the app sends.
 */
package cn.com.elnetor.app.itasktour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.account.LoginActivity;
import cn.com.elnetor.app.itasktour.activity.ChoseLoginActivity;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.activity.SplashActivity;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import com.blankj.utilcode.util.SPUtils;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * The start: consent on first launch, the login choice, a login with a seeded user, the main
 * screen with its tabs. Run alone it is the README's start command and prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * One server for both tests; each test points the app at it through Screens.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void consentLoginAndMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Done before the splash is built, so the first screens already use the local server and
        // can bind MessageSyncService.
        Screens.useServer(server);
        Screens.hostSyncService();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        Dialog consent = Screens.latestDialog();
        assertNotNull("consent popup", consent);
        Screens.print("consent", Screens.texts(consent.getWindow().getDecorView()));
        consent.findViewById(R.id.tv_agree).performClick();
        // Agreeing stores IS_SHOW_PRIMARY_DIALOG; the hosts are overridden only after this, since
        // useHosts must run after the SDKs start.
        assertTrue(app.getSharedPreferences("MyPrefsFile", 0).getBoolean("IS_SHOW_PRIMARY_DIALOG", false));
        Screens.useHosts(server);

        // One-element arrays let the waitFor lambdas keep the activity they start.
        ChoseLoginActivity[] chose = new ChoseLoginActivity[1];
        // startNext drains sent intents until one for ChoseLoginActivity appears; waitFor keeps
        // running the looper for up to 10 seconds until then.
        assertTrue("login choice opens", Screens.waitFor(() -> (chose[0] = Screens.startNext(ChoseLoginActivity.class)) != null, 10000));
        Screens.print("login choice", Screens.texts(chose[0]));
        chose[0].findViewById(R.id.tv_login_phone).performClick();
        LoginActivity login = Screens.startNext(LoginActivity.class);
        assertNotNull(login);
        Screens.print("login screen", Screens.texts(login));

        ((EditText) login.findViewById(R.id.nickname_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password_et)).setText("123456");
        ((android.widget.CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.view_login_confirm).performClick();
        MainActivity[] main = new MainActivity[1];
        assertTrue("main screen opens", Screens.waitFor(() -> (main[0] = Screens.startNext(MainActivity.class)) != null, 15000));
        // A condition that never holds makes waitFor run the looper for the full 3 seconds, so the
        // home tab can load before its texts are read.
        Screens.waitFor(() -> false, 3000);
        List<String> shown = Screens.texts(main[0]);
        Screens.print("main screen", shown);
        assertFalse(shown.isEmpty());
        // texts lines read "class id: text", so this matches the TextView with id title_top_tv
        // showing 首页.
        assertTrue("top bar title", shown.contains("AppCompatTextView title_top_tv: 首页"));
        assertTrue("home tab lists the seeded trips", shown.stream().anyMatch(l -> l.startsWith("AppCompatTextView item_list_title: ")));
    }

    /** Later launches: the stored token opens the main screen; another build's version signs out. */
    @Test
    public void laterLaunchesRouteByStoredVersionAndToken() {
        Screens.startConsented(server);
        launch();
        // nextIs drops intents up to the wanted class, so each later check sees only intents sent
        // after it.
        assertTrue("first launch of a build asks to sign in", Screens.waitFor(() -> Screens.nextIs(ChoseLoginActivity.class), 10000));
        assertTrue(Screens.logIn("13800000002", "123456"));

        UserInfoBean.setMyInfo(null); // a new process: only the stored token is left
        launch();
        assertTrue("stored token goes to the main screen", Screens.waitFor(() -> Screens.nextIs(MainActivity.class), 10000));

        // Storing 61 makes the stored version differ from this build; the test expects the splash
        // to clear the token and store 62.
        SPUtils.getInstance("VERSION_CODE").put("VERSION_CODE", 61);
        UserInfoBean.setMyInfo(null);
        launch();
        assertTrue("another build signs out", Screens.waitFor(() -> Screens.nextIs(ChoseLoginActivity.class), 10000));
        assertNull(CommonUtil.getToken());
        assertEquals(62, SPUtils.getInstance("VERSION_CODE").getInt("VERSION_CODE", 0));
    }

    /**
     * Builds a new SplashActivity from the launcher intent and takes it through setup without
     * keeping it; its routing shows up as sent intents.
     */
    private static void launch() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }
}
