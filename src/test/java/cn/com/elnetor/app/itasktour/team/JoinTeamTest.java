/*
 * Checks joining a team by its code from the detail screen of trip 103. The code is first set on
 * the server, then typed on the screen's keypad. The JoinTeamActivity the screen asks for is built
 * by hand from the recorded intent. Its result is fed back to the detail screen with
 * receiveResult, and both the screen and the server are checked for the new team. Each test starts
 * its own server and logs in before opening the trip.
 */
package cn.com.elnetor.app.itasktour.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.event.EventDetailAty;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** A trip without the user's team: typing a team code on its detail screen joins that team. */
@RunWith(RobolectricTestRunner.class)
public class JoinTeamTest {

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

    private EventDetailAty openTrip(String id) {
        // start2 launches from the application context. startNext picks up the detail screen, and
        // a 2 s pause lets it load the trip.
        EventDetailAty.start2(RuntimeEnvironment.getApplication(), id);
        EventDetailAty detail = Screens.startNext(EventDetailAty.class);
        assertNotNull(detail);
        Screens.waitFor(() -> false, 2000);
        return detail;
    }

    /** The next intent the screen sent for a result to the join screen, or null. */
    private static Intent joinIntent(Activity from) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next;
        // Robolectric records for-result intents in a queue, and each call removes the next one.
        // Intents for other screens are skipped and consumed along the way.
        while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (JoinTeamActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                return next.intent;
            }
        }
        return null;
    }

    @Test
    public void teamCodeJoinsThatTeam() {
        // team 203 of trip 103 (小红, 老王) goes by the code 6666
        Screens.serverCall(server, "PUT", "api/mobile/teams/update/203", CommonUtil.getToken(), "{\"description\":\"6666\"}");
        EventDetailAty detail = openTrip("103");
        detail.findViewById(R.id.tv_team_player_count1).performClick();
        // Four taps on the same key type the code that was set above.
        for (int i = 0; i < 4; i++) {
            detail.findViewById(R.id.text6).performClick();
        }
        // Here btn_team_create submits the typed code and starts the join screen for a result.
        detail.findViewById(R.id.btn_team_create).performClick();
        Intent sent = joinIntent(detail);
        assertNotNull(sent);
        JoinTeamActivity join = org.robolectric.Robolectric.buildActivity(JoinTeamActivity.class, sent).setup().get();
        Screens.waitFor(() -> false, 2000);
        List<String> shown = Screens.texts(join);
        assertTrue(shown.contains("AppCompatTextView team_number: 6666"));
        assertTrue("the team's members", shown.contains("AppCompatTextView tv_player_name: 小红") && shown.contains("AppCompatTextView tv_player_name: 老王"));
        join.findViewById(R.id.btn_confirm).performClick();
        assertTrue(Screens.waitFor(join::isFinishing, 5000));
        // Hands the join screen's result back to the detail screen, as the system would for an
        // activity started for a result.
        shadowOf(detail).receiveResult(sent, shadowOf(join).getResultCode(), shadowOf(join).getResultIntent());
        Screens.waitFor(() -> false, 2000);
        assertTrue(Screens.texts(detail).contains("AppCompatTextView tv_team_name: 追光队"));
        String trip = Screens.serverCall(server, "GET", "api/mobile/trips/103", CommonUtil.getToken(), null);
        // The server now records team 203 as the user's team on trip 103.
        assertTrue(trip.contains("\"myTeamId\":203"));
    }

    @Test
    public void emptyCodeIsRefused() {
        EventDetailAty detail = openTrip("103");
        detail.findViewById(R.id.tv_team_player_count1).performClick();
        // Submitting with no digits typed.
        detail.findViewById(R.id.btn_team_create).performClick();
        assertEquals("请输入队伍码", ShadowToast.getTextOfLatestToast());
        assertNull(joinIntent(detail));
    }
}
