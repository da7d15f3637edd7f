package cn.com.elnetor.app.itasktour.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.event.EventDetailAty;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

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

import server.StubServer;

/** The team panel on the trip detail: the members' grid with its invite and kick tiles; a kick through its tile. */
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
        Screens.waitFor(() -> false, 2000);
        ViewGroup grid = detail.findViewById(R.id.lrecyclerView);
        assertTrue(grid.isShown() && grid.getHeight() > 0);
        List<String> tiles = new ArrayList<>();
        View kick = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            TextView name = tile.findViewById(R.id.tv_player_name);
            if (name == null || tile.getHeight() == 0 || tile.getBottom() > grid.getHeight()) continue;
            tiles.add(name.getText().toString());
            if ("移除队员".contentEquals(name.getText())) kick = tile.findViewById(R.id.iv_avatar);
        }
        assertEquals(List.of("领队阿海", "队员小林", "队员大周", "邀请", "移除队员"), tiles);

        kick.performClick();
        ShadowActivity.IntentForResult sent = shadowOf(detail).getNextStartedActivityForResult();
        assertNotNull(sent);
        TeamMemberSelectActivity select = Robolectric.buildActivity(TeamMemberSelectActivity.class, sent.intent).setup().get();
        ListView list = select.findViewById(R.id.data_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("队员大周".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tv_invite_friend)).getText())) {
                list.getChildAt(i).performClick();
            }
        }
        select.findViewById(R.id.btn_confirm).performClick();
        assertTrue(Screens.waitFor(select::isFinishing, 5000));
        String team = Screens.serverCall(server, "GET", "api/mobile/trips/20001", CommonUtil.getToken(), null);
        assertTrue(team.contains("队员小林"));
        assertFalse(team.contains("队员大周"));
    }
}
