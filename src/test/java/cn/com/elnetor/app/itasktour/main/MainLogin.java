package cn.com.elnetor.app.itasktour.main;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.account.LoginActivity;
import cn.com.elnetor.app.itasktour.activity.ChoseLoginActivity;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The app's own way to the main screen: consent, login choice, phone login as a seeded user. */
final class MainLogin {

    private MainLogin() {
    }

    static MainActivity loginToMain(StubServer server, String phone) {
        Application app = RuntimeEnvironment.getApplication();
        Screens.useServer(server);
        Screens.hostSyncService();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Screens.latestDialog().findViewById(R.id.tv_agree).performClick();
        Screens.useHosts(server);
        ChoseLoginActivity[] chose = new ChoseLoginActivity[1];
        assertTrue(Screens.waitFor(() -> (chose[0] = Screens.startNext(ChoseLoginActivity.class)) != null, 10000));
        chose[0].findViewById(R.id.tv_login_phone).performClick();
        LoginActivity login = Screens.startNext(LoginActivity.class);
        ((EditText) login.findViewById(R.id.nickname_et)).setText(phone);
        ((EditText) login.findViewById(R.id.password_et)).setText("123456");
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.view_login_confirm).performClick();
        MainActivity[] main = new MainActivity[1];
        assertTrue(Screens.waitFor(() -> (main[0] = Screens.startNext(MainActivity.class)) != null, 15000));
        Screens.waitFor(() -> false, 1500);
        return main[0];
    }
}
