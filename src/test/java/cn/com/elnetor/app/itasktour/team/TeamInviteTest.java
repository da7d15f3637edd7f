/*
 * Runs a team invite end to end against a fresh stub server started before and stopped after each
 * test. The user logs in and opens the main screen, then a second account's token posts an INVITE
 * naming that user, and the test waits for the invite dialog and accepts it. The trip detail, read
 * with the user's own token, proves membership changes only after accepting.
 */
package cn.com.elnetor.app.itasktour.team;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** A team leader invites the user (InviteFriendAty's request from his phone): the invite comes over the socket, accepting it joins the team. */
@RunWith(RobolectricTestRunner.class)
public class TeamInviteTest {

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
    public void invitedUserAcceptsAndJoins() throws Exception {
        Screens.startConsented(server);
        assertTrue(Screens.logIn("13800000001", "123456"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // The condition never holds, so this always waits the full two seconds, letting the main
        // screen finish starting before the invite is posted.
        Screens.waitFor(() -> false, 2000);
        // 小红, leader of 追光队 (team 203, trip 103), invites 小明 (user 1)
        String leader = new org.json.JSONObject(Screens.serverCall(server, "POST", "api/mobile/hx_login", null,
                "{\"login\":\"13800000002\"}")).getString("access_token");
        // The invite goes out with the leader's token, as if from the leader's own phone.
        Screens.serverCall(server, "POST", "api/mobile/teams/action?type=INVITE&id=203&tripId=103&userId=1", leader, null);
        assertFalse("not joined before accepting",
                Screens.serverCall(server, "GET", "api/mobile/trips/103", CommonUtil.getToken(), null).contains("\"myTeamId\":203"));
        // A one-element array lets the lambda keep the dialog it found, since a captured local
        // must be effectively final.
        Dialog[] shown = new Dialog[1];
        assertTrue("the invite shows", Screens.waitFor(() -> (shown[0] = Screens.latestDialog()) != null && shown[0].isShowing()
                && Screens.texts(shown[0].getWindow().getDecorView()).toString().contains("追光队"), 10000));
        Screens.print("invite", Screens.texts(shown[0].getWindow().getDecorView()));
        // tv_confirm accepts the invite; only after this may the trip report myTeamId 203.
        shown[0].findViewById(R.id.tv_confirm).performClick();
        assertTrue("joined", Screens.waitFor(() -> Screens.serverCall(server, "GET", "api/mobile/trips/103", CommonUtil.getToken(), null)
                .contains("\"myTeamId\":203"), 10000));
        // Accepting also dismisses the invite dialog.
        assertFalse(shown[0].isShowing());
    }
}
