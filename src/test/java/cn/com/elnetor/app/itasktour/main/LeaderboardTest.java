/*
 * Opens the achievements screen from the mine tab and counts how often each user's name appears as
 * a nickname row across both rankings. A friend sits in both lists; a non-friend appears only in
 * the world's. The test then taps that friend's avatar in the friends list and checks that the
 * profile screen it opens carries the name.
 */
package cn.com.elnetor.app.itasktour.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.account.OtherUserInfoActivity;
import cn.com.elnetor.app.itasktour.achieve.AchieveActivity;
import cn.com.elnetor.app.itasktour.activity.MainActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The achievements' leaderboards: friends rank my friends and me, the world ranks everyone; a row opens that user's profile. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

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
     * Counts exact nickname lines for a name, one per ranking row; other lines that mention the
     * name are not counted.
     */
    private static long rows(List<String> shown, String name) {
        return shown.stream().filter(r -> r.equals("AppCompatTextView tv_achieve_nickname: " + name)).count();
    }

    @Test
    public void worldRanksEveryoneAndRowOpensProfile() {
        MainActivity main = MainLogin.loginToMain(server, "13800000001");
        ((ViewGroup) main.findViewById(R.id.fragment_nav)).getChildAt(2).performClick();
        Screens.waitFor(() -> false, 1500);
        main.findViewById(R.id.badge_list).findViewById(R.id.righttext_tv).performClick();
        AchieveActivity achieve = Screens.startNext(AchieveActivity.class);
        assertNotNull(achieve);
        Screens.waitFor(() -> false, 2000);
        List<String> shown = Screens.texts(achieve);
        // Two rows means one in each ranking.
        assertEquals("in both ranks", 2, rows(shown, "小红"));
        assertEquals("阿城 (score 60, no friend) only in the world's", 1, rows(shown, "阿城"));

        // Only rows currently laid out as children are visited, so the friend's row must be on
        // screen.
        ViewGroup friends = achieve.findViewById(R.id.lv_achieve_friend); // the first tab's list
        for (int i = 0; i < friends.getChildCount(); i++) {
            View row = friends.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_achieve_nickname);
            // Rows without a nickname view are skipped; the avatar, not the name, is what gets
            // tapped.
            if (name != null && "小红".contentEquals(name.getText())) row.findViewById(R.id.iv_achieve_avatar).performClick();
        }
        // Holder array so the polling lambda can keep the activity it finds.
        OtherUserInfoActivity[] profile = new OtherUserInfoActivity[1];
        assertTrue(Screens.waitFor(() -> (profile[0] = Screens.startNext(OtherUserInfoActivity.class)) != null, 5000));
        Screens.waitFor(() -> false, 1500);
        // Prints the profile's lines for diagnosis; it asserts nothing.
        Screens.print("profile", Screens.texts(profile[0]));
        // Matches the name anywhere in the list's string form, whatever view shows it.
        assertTrue(Screens.texts(profile[0]).toString().contains("小红"));
    }
}
