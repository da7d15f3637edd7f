/*
 * Logs in as a seeded user, opens the mine tab, taps the medal row's right-hand text and checks
 * the achievements screen that opens. The lines from Screens.texts are matched whole, as view
 * class, id name and text. Both medals and a friend's ranking row must therefore appear exactly in
 * that form. A stub server, started before and stopped after each test, supplies the data.
 */
package cn.com.elnetor.app.itasktour.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.achieve.AchieveActivity;
import cn.com.elnetor.app.itasktour.activity.MainActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The mine tab's medal row opens the achievements screen with the user's medals. */
@RunWith(RobolectricTestRunner.class)
public class AchieveTest {

    /**
     * Stub backend the app talks to, one per test.
     */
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
    public void medalRowOpensAchievements() {
        MainActivity main = MainLogin.loginToMain(server, "13800000001");
        ((ViewGroup) main.findViewById(R.id.fragment_nav)).getChildAt(2).performClick();
        // The condition never holds, so this call only waits out the 2000 ms while the tab loads.
        Screens.waitFor(() -> false, 2000);
        View medals = main.findViewById(R.id.badge_list);
        // The medal section's right-hand text is what opens the achievements screen.
        medals.findViewById(R.id.righttext_tv).performClick();
        // Takes the activity the tap asked to start, or null if none was started, which the next
        // line rejects.
        AchieveActivity achieve = Screens.startNext(AchieveActivity.class);
        assertNotNull(achieve);
        Screens.waitFor(() -> false, 2000);
        List<String> shown = Screens.texts(achieve);
        assertTrue(shown.contains("AppCompatTextView tv_achieve_medal: 初出茅庐"));
        assertTrue(shown.contains("AppCompatTextView tv_achieve_medal: 寻宝达人"));
        // Besides the medals, the screen must also list a friend among its ranking rows.
        assertTrue("friends' ranking", shown.contains("AppCompatTextView tv_achieve_nickname: 小红"));
    }
}
