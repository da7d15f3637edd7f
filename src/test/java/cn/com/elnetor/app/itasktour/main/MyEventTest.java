/*
 * Logs in, opens my events from the mine tab and waits for a joined trip. It then switches to the
 * favourites tab and waits for the collected trip. Each wait polls for up to 5 s while that tab's
 * list loads.
 */
package cn.com.elnetor.app.itasktour.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.event.MyEventActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** Mine header → my events: the joined tab lists the user's trips, the favourites tab his collected one. */
@RunWith(RobolectricTestRunner.class)
public class MyEventTest {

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
    public void bothTabsListTheirTrips() {
        MainActivity main = MainLogin.loginToMain(server, "13800015001");
        ((ViewGroup) main.findViewById(R.id.fragment_nav)).getChildAt(2).performClick();
        Screens.waitFor(() -> false, 1000);
        // The events entry in the mine header starts MyEventActivity.
        main.findViewById(R.id.event_mine_ll).performClick();
        MyEventActivity events = Screens.startNext(MyEventActivity.class);
        assertNotNull(events);
        assertTrue("joined trips", Screens.waitFor(() -> Screens.texts(events).contains("AppCompatTextView item_list_title: 古镇寻踪"), 5000));
        // Tapping title1 switches to the favourites tab.
        events.findViewById(R.id.title1).performClick();
        assertTrue("collected trip", Screens.waitFor(() -> Screens.texts(events).contains("AppCompatTextView item_list_title: 外滩定向寻宝"), 5000));
        // Prints the shown lines for diagnosis only.
        Screens.print("my events", Screens.texts(events));
    }
}
