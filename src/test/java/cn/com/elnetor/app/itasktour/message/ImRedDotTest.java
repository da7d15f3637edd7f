package cn.com.elnetor.app.itasktour.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.notification.IMNotificationHelper;
import cn.com.elnetor.app.itasktour.util.IMHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** A new IM message while the main screen shows (the IM SDK asks the app's notification hook): the bell's red dot lights. */
@RunWith(RobolectricTestRunner.class)
public class ImRedDotTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void newImMessageLightsTheBell() {
        Screens.startConsented(server);
        assertTrue(Screens.logIn("13800000001", "123456"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.waitFor(() -> false, 1000);
        View dot = main.findViewById(R.id.top_bar).findViewById(R.id.red_dot_iv);
        assertEquals(View.INVISIBLE, dot.getVisibility());
        assertNotNull("signed in to IM with the app's login", IMHelper.mIMKit);
        // the IM SDK consults the notification hook for each incoming message (no IM server here)
        new IMNotificationHelper(null).needQuiet(IMHelper.mIMKit.getConversationService().getTribeConversation(201), null);
        assertEquals(View.VISIBLE, dot.getVisibility());
    }
}
