package cn.com.elnetor.app.itasktour.main;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** A consented start, a phone login on the login screen as a seeded user, then the main screen the app opens. */
final class MainLogin {

    private MainLogin() {
    }

    static MainActivity loginToMain(StubServer server, String phone) {
        Screens.startConsented(server);
        assertTrue("login opens the main screen", Screens.logIn(phone, "123456"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.waitFor(() -> false, 1500);
        return main;
    }
}
