/*
 * Opens a trip's message screen by two routes. The first taps the top room in the message center.
 * The second starts MainActivity with a notification_message_activity link for trip 102. Each
 * route must end on MessageActivity showing the trip's pushed messages and its name.
 */
package cn.com.elnetor.app.itasktour.message;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** A trip's pushed messages: from its message-center row and from the notification link, the trip reaches the message screen. */
@RunWith(RobolectricTestRunner.class)
public class TripMessagesTest {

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
    public void rowAndLinkOpenTheTripsMessages() {
        Screens.startConsented(server);
        assertTrue(Screens.logIn("13800000001", "123456"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.waitFor(() -> false, 1000);
        main.findViewById(R.id.message_fl).performClick();
        MessageListActivity center = Screens.startNext(MessageListActivity.class);
        assertNotNull(center);
        ListView rooms = center.findViewById(R.id.trip_list);
        // Rooms arrive from the server after the screen opens, so the test waits for at least one
        // row before clicking.
        assertTrue(Screens.waitFor(() -> rooms.getChildCount() > 0, 5000));
        rooms.getChildAt(0).performClick(); // 外滩定向寻宝
        MessageActivity messages = Screens.startNext(MessageActivity.class);
        assertNotNull(messages);

        assertTrue(Screens.waitFor(() -> Screens.texts(messages).toString().contains("欢迎加入，开始你的第一次活动吧！"), 5000));
        Screens.print("trip messages", Screens.texts(messages));
        assertTrue(Screens.texts(messages).toString().contains("外滩定向寻宝"));

        // A second MainActivity is built from a link intent, as when a notification is tapped. The
        // tripid of 102 selects the trip whose name, 一人逃亡, is checked below.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("itasktour://notification_message_activity?tripid=102")).setClass(main, MainActivity.class)).setup();
        MessageActivity[] linked = new MessageActivity[1];
        // The assignment inside the lambda keeps the started screen once startNext returns one, so
        // the next wait can read its texts.
        assertTrue(Screens.waitFor(() -> (linked[0] = Screens.startNext(MessageActivity.class)) != null, 5000));
        assertTrue(Screens.waitFor(() -> Screens.texts(linked[0]).toString().contains("一人逃亡"), 5000));
    }
}
