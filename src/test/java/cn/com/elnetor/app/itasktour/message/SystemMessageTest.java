/*
 * Logs in as the first user, then uses a second user's token to make the server emit team events,
 * and checks how the system message screen lists them. Through direct server calls, the test has
 * the second user leave one team and invite the first user into another. It then accepts the
 * invite through its 同意 button and confirms on the server that the user joined. Next it causes a
 * removal and a follow, waits until both are stored in the local database, opens a new database
 * session, and checks the rows read back.
 */
package cn.com.elnetor.app.itasktour.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.db.DBHelper;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Team messages heard over the socket list in the system messages; only the invite offers 同意, which joins the team;
 * rows read back in a new database session keep their texts. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageTest {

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
    public void inviteRowAcceptsOthersOnlyRead() throws Exception {
        Screens.startConsented(server);
        assertTrue(Screens.logIn("13800000001", "123456"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.waitFor(() -> false, 2000);
        // hx_login with only a login field answers with JSON whose access_token lets the test act
        // as the second user.
        String hong = new org.json.JSONObject(Screens.serverCall(server, "POST", "api/mobile/hx_login", null,
                "{\"login\":\"13800000002\"}")).getString("access_token");
        Screens.serverCall(server, "POST", "api/mobile/teams/action?type=LEAVE&id=201&tripId=101", hong, null);
        // The invite addresses userId=1, and the row it produces, 小红邀请你加入队伍追光队, is the one
        // expected to offer 同意.
        Screens.serverCall(server, "POST", "api/mobile/teams/action?type=INVITE&id=203&tripId=103&userId=1", hong, null);
        // The condition never holds, so this only gives the socket time to deliver both team
        // messages.
        Screens.waitFor(() -> false, 3000);

        main.findViewById(R.id.message_fl).performClick();
        MessageListActivity center = Screens.startNext(MessageListActivity.class);
        assertNotNull(center);
        center.findViewById(R.id.message_system).performClick();
        SystemMessageActivity messages = Screens.startNext(SystemMessageActivity.class);
        assertNotNull(messages);
        Screens.waitFor(() -> false, 500);
        List<String> rows = Screens.texts(messages);
        Screens.print("system messages", rows);
        assertTrue(rows.contains("AppCompatTextView msg_content: 小红邀请你加入队伍追光队"));
        assertTrue(rows.toString().contains("小红"));
        // Exactly one row ends with the agree button's text, so the leave notice shows no button.
        assertEquals("one row offers 同意", 1, rows.stream().filter(r -> r.endsWith("agree_btn: 同意")).count());

        ListView list = messages.findViewById(R.id.msg_list);
        // getChildCount covers only the rows currently laid out, so the invite must be among them
        // for its button to be clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View agree = list.getChildAt(i).findViewById(R.id.agree_btn);
            // Only a shown button is clicked; hidden buttons in read-only rows are passed over.
            if (agree.isShown()) agree.performClick();
        }
        // Polls the trip from the server with the app's own token until the server reports team
        // 203 as the user's team.
        assertTrue("joined", Screens.waitFor(() -> Screens.serverCall(server, "GET", "api/mobile/trips/103", CommonUtil.getToken(), null)
                .contains("\"myTeamId\":203"), 5000));
        assertTrue(Screens.texts(messages).contains("AppCompatTextView action_result_tv: " + messages.getString(R.string.already_accept)));

        // in 追光队 now: 小红 removes 老王, and 阿杰 follows 小明; the app starts again (a new database session)
        long teamRows = DBHelper.getInstance().getSession().getMessageTeamBeanDao().count();
        // Removing userId=3 from team 203 produces the 老王被移出了队伍 row that is checked after the
        // restart.
        Screens.serverCall(server, "POST", "api/mobile/teams/action?type=REMOVE&id=203&tripId=103&userId=3", hong, null);
        String jie = new org.json.JSONObject(Screens.serverCall(server, "POST", "api/mobile/hx_login", null,
                "{\"login\":\"13800000004\"}")).getString("access_token");
        Screens.serverCall(server, "POST", "api/mobile/user-relations/to-follow?toUserId=1", jie, null);
        // Both messages must be stored before the restart: one relation row for the follow, and
        // more team rows than were counted before the removal.
        assertTrue(Screens.waitFor(() -> DBHelper.getInstance().getSession().getMessageRelationDataDao().count() == 1
                && DBHelper.getInstance().getSession().getMessageTeamBeanDao().count() > teamRows, 5000));
        // A new session starts with an empty entity cache, so the next screen's rows come from the
        // database and not from objects the old session still holds.
        DBHelper.getInstance().getNewSession();
        center.findViewById(R.id.message_system).performClick();
        SystemMessageActivity again = Screens.startNext(SystemMessageActivity.class);
        List<String> read = Screens.texts(again);
        Screens.print("read back", read);
        assertTrue(read.contains("AppCompatTextView msg_content: 阿杰  关注了您"));
        assertTrue(read.contains("AppCompatTextView msg_content: 老王被移出了队伍"));
        // The removed member must be named 老王; 小红 is the one who did the removing, not the one
        // removed.
        assertFalse(read.contains("AppCompatTextView msg_content: 小红被移出了队伍"));
    }
}
