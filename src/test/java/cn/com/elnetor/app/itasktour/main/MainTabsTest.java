/*
 * Logs in and visits the main screen's three tabs in order, checking each tab's title bar and a
 * piece of server data it shows. The home tab is checked straight after login, because the main
 * screen opens on it. The other two tabs are reached by clicking children of the navigation bar.
 */
package cn.com.elnetor.app.itasktour.main;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.MainActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The main screen's three tabs, each showing its content from the server. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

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
     * Returns the navigation bar's child at the given position; this test clicks 1 for the
     * challenge tab and 2 for the mine tab.
     */
    private static View tab(MainActivity main, int index) {
        return ((ViewGroup) main.findViewById(R.id.fragment_nav)).getChildAt(index);
    }

    @Test
    public void eachTabShowsItsContent() {
        MainActivity main = MainLogin.loginToMain(server, "13800000001");
        // No tab has been clicked yet, so these lines come from the tab the screen opens on.
        List<String> home = Screens.texts(main);
        assertTrue(home.contains("AppCompatTextView title_top_tv: 首页"));
        assertTrue(home.contains("AppCompatTextView tv_nick_name_1: 小明"));
        assertTrue(home.contains("AppCompatTextView item_list_title: 外滩定向寻宝"));

        tab(main, 1).performClick();
        // Fixed 2 s wait while the tab's content loads from the server.
        Screens.waitFor(() -> false, 2000);
        List<String> challenge = Screens.texts(main);
        assertTrue(challenge.contains("AppCompatTextView title_top_tv: 挑战"));
        assertTrue(challenge.contains("AppCompatTextView tv_usual_trip_title: 周末城市漫步"));
        // The challenge tab also shows a trip row that appears on the home tab.
        assertTrue(challenge.contains("AppCompatTextView item_list_title: 外滩定向寻宝"));

        tab(main, 2).performClick();
        Screens.waitFor(() -> false, 2000);
        List<String> mine = Screens.texts(main);
        assertTrue(mine.contains("AppCompatTextView title_top_tv: 我的"));
        assertTrue(mine.contains("AppCompatTextView nickname_tv: 小明"));
        // The score is shown as plain text and compared as a string.
        assertTrue(mine.contains("AppCompatTextView minefrag_score_tv: 120"));
        assertTrue(mine.contains("AppCompatTextView tv_medal_name: 初出茅庐"));
    }
}
