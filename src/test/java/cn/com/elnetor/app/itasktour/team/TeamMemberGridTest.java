/*
 * Checks the team panel through four tests, each with its own stub server. One opens a trip
 * detail, reads the visible tiles of the member grid, and kicks a member through the kick tile and
 * the member-select screen it launches. One feeds TeamAdapter success responses directly, with
 * request URLs, to show which row each response changes. Two act as a second account through
 * server calls with that account's token, then watch the logged-in user's screen react to a
 * removal or a leadership handover.
 */
package cn.com.elnetor.app.itasktour.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.event.EventDetailAty;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.view.rvadapter.TeamAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.net.HttpRequestHelper;
import server.StubServer;

/**
 * The team panel on the trip detail: the members' grid with its invite and kick tiles; a kick through its tile; the kicked
 * member is told; only the leader is offered the handover; the grid's REMOVE and handover responses act on the member named.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamMemberGridTest {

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
    public void gridShowsMembersAndTilesAndKicksThroughItsTile() {
        Screens.startConsented(server);
        assertTrue(Screens.logIn("13800020001", "123456"));
        EventDetailAty.start2(RuntimeEnvironment.getApplication(), "20001");
        EventDetailAty detail = Screens.startNext(EventDetailAty.class);
        // This fixed wait never ends early; it gives the detail time to load the grid before it is
        // measured.
        Screens.waitFor(() -> false, 2000);
        ViewGroup grid = detail.findViewById(R.id.lrecyclerView);
        assertTrue(grid.isShown() && grid.getHeight() > 0);
        List<String> tiles = new ArrayList<>();
        View kick = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            TextView name = tile.findViewById(R.id.tv_player_name);
            // Only tiles a user would see are kept: children without a name view, with zero
            // height, or reaching below the grid's bottom edge are skipped.
            if (name == null || tile.getHeight() == 0 || tile.getBottom() > grid.getHeight()) continue;
            tiles.add(name.getText().toString());
            if ("移除队员".contentEquals(name.getText())) kick = tile.findViewById(R.id.iv_avatar);
        }
        // The three members come first, then the invite and kick tiles; if this passes, the kick
        // tile was found, so kick is non-null below.
        assertEquals(List.of("领队阿海", "队员小林", "队员大周", "邀请", "移除队员"), tiles);

        kick.performClick();
        // Robolectric records the started activity instead of launching it, so the test builds the
        // select screen itself from the recorded intent.
        ShadowActivity.IntentForResult sent = shadowOf(detail).getNextStartedActivityForResult();
        assertNotNull(sent);
        TeamMemberSelectActivity select = Robolectric.buildActivity(TeamMemberSelectActivity.class, sent.intent).setup().get();
        ListView list = select.findViewById(R.id.data_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only the row whose name reads 队员大周 is clicked, selecting that one member.
            if ("队员大周".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tv_invite_friend)).getText())) {
                list.getChildAt(i).performClick();
            }
        }
        select.findViewById(R.id.btn_confirm).performClick();
        // Confirming finishes the select screen; the server's trip must then lack 大周 and still
        // list 小林.
        assertTrue(Screens.waitFor(select::isFinishing, 5000));
        String team = Screens.serverCall(server, "GET", "api/mobile/trips/20001", CommonUtil.getToken(), null);
        assertTrue(team.contains("队员小林"));
        assertFalse(team.contains("队员大周"));
    }

    @Test
    public void teamGridResponsesActOnTheMemberTheRequestNamed() {
        Screens.startConsented(server);
        // The adapter sits on a bare Activity with null for its other two arguments; only its data
        // list and onSuccess are exercised.
        TeamAdapter adapter = new TeamAdapter(Robolectric.buildActivity(Activity.class).setup().get(), null, null);
        List<UserInfoBean> rows = new ArrayList<>();
        for (long id = 1; id <= 3; id++) {
            UserInfoBean member = new UserInfoBean();
            member.setId(id);
            rows.add(member);
        }
        adapter.setDataList(rows);
        // The removed row comes from the URL's userId, not a position: rows [1, 2, 3] with
        // userId=2 leave [1, 3].
        adapter.onSuccess("{\"errorCode\":0}", HttpRequestHelper.baseUrl + "api/mobile/teams/action?type=REMOVE&id=201&tripId=101&userId=2", 1);
        assertEquals(2, adapter.getDataList().size());
        assertEquals(Long.valueOf(1), adapter.getDataList().get(0).getId());
        assertEquals(Long.valueOf(3), adapter.getDataList().get(1).getId());
        // After the removal the rows are [1, 3]; turnLeaderId/201/3 marks the row with id 3 with
        // leader "3" and leaves row 1's leader null.
        adapter.onSuccess("{}", HttpRequestHelper.baseUrl + "api/mobile/teams/turnLeaderId/201/3", 2);
        assertEquals(null, adapter.getDataList().get(0).leader);
        assertEquals("3", adapter.getDataList().get(1).leader);
    }

    @Test
    public void removedMemberIsToldAndReturnsToMain() throws Exception {
        Screens.startConsented(server);
        assertTrue(Screens.logIn("13800000002", "123456"));
        EventDetailAty.start2(RuntimeEnvironment.getApplication(), "101");
        assertNotNull(Screens.startNext(EventDetailAty.class));
        Screens.waitFor(() -> false, 2000);
        // 小明, leader of 先锋队 (team 201, trip 101), removes 小红 (user 2) from his phone
        String leader = new org.json.JSONObject(Screens.serverCall(server, "POST", "api/mobile/hx_login", null,
                "{\"login\":\"13800000001\"}")).getString("access_token");
        Screens.serverCall(server, "POST", "api/mobile/teams/action?type=REMOVE&id=201&tripId=101&userId=2", leader, null);
        Dialog[] shown = new Dialog[1];
        assertTrue("the notice shows", Screens.waitFor(() -> (shown[0] = Screens.latestDialog()) != null && shown[0].isShowing()
                && Screens.texts(shown[0].getWindow().getDecorView()).toString().contains("你被移出了队伍"), 10000));
        Screens.print("removed", Screens.texts(shown[0].getWindow().getDecorView()));
        // tv_right dismisses the removal notice, after which the next started screen must be
        // MainActivity.
        shown[0].findViewById(R.id.tv_right).performClick();
        assertTrue("back to the main screen", Screens.waitFor(() -> Screens.nextIs(MainActivity.class), 5000));
    }

    @Test
    public void onlyTheLeaderIsOfferedTheHandover() throws Exception {
        Screens.startConsented(server);
        assertTrue(Screens.logIn("13800000002", "123456"));
        EventDetailAty.start2(RuntimeEnvironment.getApplication(), "101");
        EventDetailAty detail = Screens.startNext(EventDetailAty.class);
        Screens.waitFor(() -> false, 2000);
        Screens.print("member's team", Screens.texts(detail));
        // As a plain member the user sees 编辑队伍 but not 更换队长.
        assertTrue(Screens.texts(detail).toString().contains("编辑队伍"));
        assertFalse(Screens.texts(detail).toString().contains("更换队长"));

        // 小明, leader of 先锋队 (team 201), hands the leadership to 小红 (user 2) from his phone
        String leader = new org.json.JSONObject(Screens.serverCall(server, "POST", "api/mobile/hx_login", null,
                "{\"login\":\"13800000001\"}")).getString("access_token");
        // The leadership goes to user 2, the account logged in on this screen.
        Screens.serverCall(server, "POST", "api/mobile/teams/turnLeaderId/201/2", leader, null);
        Dialog[] shown = new Dialog[1];
        assertTrue(Screens.waitFor(() -> (shown[0] = Screens.latestDialog()) != null && shown[0].isShowing(), 10000));
        Screens.print("notice", Screens.texts(shown[0].getWindow().getDecorView()));
        // Closing the notice lets the detail refresh, and it must now offer 更换队长 to its new
        // leader.
        shown[0].findViewById(R.id.tv_right).performClick();
        assertTrue(Screens.waitFor(() -> Screens.texts(detail).toString().contains("更换队长"), 5000));
        Screens.print("leader's team", Screens.texts(detail));
    }
}
