/*
 * Signs in to the main screen against a fresh stub server, taps the first trip image in the home
 * list, and checks that the trip detail screen it starts shows the title, instruction and team
 * name. Each test gets its own server, started before the test and stopped after it.
 */
package cn.com.elnetor.app.itasktour.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.event.EventDetailAty;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** A trip opened from the home tab's list shows its detail from the server. */
@RunWith(RobolectricTestRunner.class)
public class TripDetailTest {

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
    public void tripFromHomeListShowsItsDetail() {
        MainActivity main = MainLogin.loginToMain(server, "13800000001");
        // findViewById returns the first matching view in the hierarchy, so the click lands on the
        // first row of the list.
        main.findViewById(R.id.item_img_iv).performClick();
        EventDetailAty detail = Screens.startNext(EventDetailAty.class);
        assertNotNull(detail);
        // The condition never holds, so this call only lets time pass while the detail request
        // returns.
        Screens.waitFor(() -> false, 3000);
        List<String> shown = Screens.texts(detail);
        assertTrue(shown.contains("AppCompatTextView tv_event_title: 外滩定向寻宝"));
        assertTrue(shown.contains("AppCompatTextView tv_event_instruction: 沿着外滩完成定位任务"));
        assertTrue(shown.contains("AppCompatTextView tv_team_name: 先锋队"));
    }
}
