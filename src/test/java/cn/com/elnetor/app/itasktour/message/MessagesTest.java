/*
 * Logs in against a stub server during setup, then each test runs as that same signed-in user. The
 * test opens the main screen and follows its message button to the chat-room list. It checks which
 * trip rooms appear, then moves on to the system messages screen.
 */
package cn.com.elnetor.app.itasktour.message;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.MainActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The main screen's message button: the user's trip chat rooms, a room's chat, the system messages. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        Screens.startConsented(server);
        assertTrue(Screens.logIn("13800000001", "123456"));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void messageButtonListsChatRooms() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Lets the main screen's startup requests finish before the click. The condition never
        // holds, so this only waits.
        Screens.waitFor(() -> false, 1000);
        main.findViewById(R.id.message_fl).performClick();
        MessageListActivity list = Screens.startNext(MessageListActivity.class);
        assertNotNull(list);
        Screens.waitFor(() -> false, 2000);
        List<String> rooms = Screens.texts(list);
        assertTrue(rooms.contains("AppCompatTextView tv_type: 外滩定向寻宝"));
        assertTrue(rooms.contains("AppCompatTextView tv_type: 一人逃亡"));
        // The user's team is not in this third trip, so its absence shows that rooms are filtered
        // by membership and not simply listed for every trip on the server.
        assertTrue("a trip without the user's team has no room", !rooms.contains("AppCompatTextView tv_type: 周末城市漫步"));

        // This click is on the list screen's own system entry, not on a room, so the next started
        // activity must be the system message screen.
        list.findViewById(R.id.message_system).performClick();
        assertNotNull(Screens.startNext(SystemMessageActivity.class));
    }
}
