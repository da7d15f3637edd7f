/*
 * Exercises the leader's team panel on trip 101's detail screen. start logs in, opens the detail
 * screen and opens the team panel. Each test then edits the team through a screen launched from
 * that panel and checks the server's copy of the trip. Renaming goes through CreateTeamActivity.
 * Handing over the leadership goes through TeamMemberSelectActivity, which is built by hand from
 * the recorded for-result intent.
 */
package cn.com.elnetor.app.itasktour.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.event.EventDetailAty;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The leader's team panel on the trip detail: renaming the team, handing over the leadership. */
@RunWith(RobolectricTestRunner.class)
public class TeamEditTest {

    private StubServer server;
    /**
     * Opened in start and shared by both tests.
     */
    private EventDetailAty detail;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        Screens.startConsented(server);
        assertTrue(Screens.logIn("13800000001", "123456"));
        EventDetailAty.start2(RuntimeEnvironment.getApplication(), "101");
        detail = Screens.startNext(EventDetailAty.class);
        Screens.waitFor(() -> false, 2000);
        // Opens the team panel that holds the edit and change-leader controls.
        detail.findViewById(R.id.tv_team_player_count1).performClick();
        Screens.waitFor(() -> false, 1000);
    }

    @After
    public void stop() {
        server.stop();
    }

    private String team201() {
        // Reads trip 101 from the server; the team's name and leader id are found in that JSON.
        return Screens.serverCall(server, "GET", "api/mobile/trips/101", CommonUtil.getToken(), null);
    }

    @Test
    public void leaderRenamesTeam() {
        detail.findViewById(R.id.tv_edit_team).performClick();
        CreateTeamActivity edit = Screens.startNext(CreateTeamActivity.class);
        assertNotNull(edit);
        EditText name = edit.findViewById(R.id.et_input_team_name);
        // The form starts filled with the team's current name.
        assertEquals("先锋队", name.getText().toString());

        // Blanks only: refused as empty, and the screen stays open.
        name.setText("   ");
        edit.findViewById(R.id.btn_team_create).performClick();
        assertEquals("队伍信息不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        name.setText("闪电队");
        edit.findViewById(R.id.btn_team_create).performClick();
        // The screen finishing shows the save went through, and the server then holds the new
        // name.
        assertTrue(Screens.waitFor(edit::isFinishing, 5000));
        assertTrue(team201().contains("\"name\":\"闪电队\""));
    }

    @Test
    public void leaderHandsOverLeadership() {
        detail.findViewById(R.id.change_leader).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult sent =
                org.robolectric.Shadows.shadowOf(detail).getNextStartedActivityForResult();
        // Skips for-result intents aimed at other screens until the member picker's intent is
        // found.
        while (sent != null && !TeamMemberSelectActivity.class.getName().equals(sent.intent.getComponent().getClassName())) {
            sent = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivityForResult();
        }
        assertNotNull(sent);
        TeamMemberSelectActivity select = Robolectric.buildActivity(TeamMemberSelectActivity.class, sent.intent).setup().get();
        Screens.waitFor(() -> false, 500);
        select.findViewById(R.id.btn_confirm).performClick();
        // Confirming with nobody picked is refused with this toast.
        assertEquals("请选择要移交的队长。", ShadowToast.getTextOfLatestToast());

        ListView list = select.findViewById(R.id.data_list);
        android.view.View xiaohong = null;
        // Only laid-out children are searched, and the member is found by the name shown in the
        // row.
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView n = list.getChildAt(i).findViewById(R.id.tv_invite_friend);
            if ("小红".contentEquals(n.getText())) {
                xiaohong = list.getChildAt(i);
                xiaohong.performClick();
            }
        }
        // The first confirm sends the request for the picked member. Clicking the row again clears
        // the pick, so the second confirm is refused. The answer to the first request still
        // finishes the screen, and the server records leader id 2.
        select.findViewById(R.id.btn_confirm).performClick();
        // 小红 cleared and confirm tapped again before the answer comes: the answer still names 小红
        xiaohong.performClick();
        select.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择要移交的队长。", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.waitFor(select::isFinishing, 5000));
        assertEquals("移交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(team201().contains("\"leaderId\":2"));
        // The team kept in AppConfig under bundle.my.team is updated to the new leader as well.
        assertEquals(2L, ((cn.com.elnetor.app.itasktour.funbase.TeamInfoBean)
                config.AppConfig.getInstance().getValue("bundle.my.team")).getLeaderId());
    }
}
