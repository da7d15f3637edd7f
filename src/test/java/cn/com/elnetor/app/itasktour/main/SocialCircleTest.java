/*
 * Opens the social circle from the mine tab's friends strip and counts each user's nickname rows.
 * A user in a two-way follow is listed once each among friends, follows and fans, three rows in
 * all. A one-way relation shows once. All counts come from a single read of the activity's text
 * after a fixed 2 s wait.
 */
package cn.com.elnetor.app.itasktour.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.circle.MySocialCircleAty;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** Mine header's friends strip → social circle: friends (both ways), follows and fans each list their users. */
@RunWith(RobolectricTestRunner.class)
public class SocialCircleTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Counts exact nickname lines, so the name appearing in other text does not add to the count.
     */
    private static long rows(List<String> shown, String name) {
        return shown.stream().filter(r -> r.equals("AppCompatTextView tv_item_circle_nickname: " + name)).count();
    }

    @Test
    public void tabsListFriendsFollowsAndFans() {
        MainActivity main = MainLogin.loginToMain(server, "13800000001");
        ((ViewGroup) main.findViewById(R.id.fragment_nav)).getChildAt(2).performClick();
        Screens.waitFor(() -> false, 1000);
        // The strip's right-hand text is what opens the social circle.
        main.findViewById(R.id.friends_list).findViewById(R.id.righttext_tv).performClick();
        MySocialCircleAty circle = Screens.startNext(MySocialCircleAty.class);
        assertNotNull(circle);
        Screens.waitFor(() -> false, 2000);
        List<String> shown = Screens.texts(circle);
        // Prints the lines for diagnosis only.
        Screens.print("circle", shown);
        // 小红 and 老王 follow 小明 and he them (friends, follows and fans); he follows 阿杰; 阿城 follows him
        assertEquals(3, rows(shown, "小红"));
        assertEquals(3, rows(shown, "老王"));
        // Followed but not following back, so listed among follows alone.
        assertEquals("follows only", 1, rows(shown, "阿杰"));
        assertEquals("fans only", 1, rows(shown, "阿城"));
    }
}
