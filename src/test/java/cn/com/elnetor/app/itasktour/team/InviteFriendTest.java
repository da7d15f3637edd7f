/*
 * Checks friend invitations end to end. The leader's InviteFriendAty picks a friend from its list
 * and sends the invite. A second client, logged in as the friend, listens on the server's
 * websocket using STOMP frames written by hand. friendSocket connects and subscribes before the
 * invite is sent. Its queue collects every text frame in arrival order, so the connect reply and
 * the receipt are read off first and the invite comes next.
 */
package cn.com.elnetor.app.itasktour.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The leader picks a friend in InviteFriendAty (ShareUtil's option 1) and sends the invite; the friend gets it over the socket. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        // Started with port 0; friendSocket reads the bound port back with port().
        server = StubServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The friend's phone: a STOMP session on the stand-in's socket, subscribed to team messages. */
    private BlockingQueue<String> friendSocket(String phone) throws Exception {
        // The friend's token comes from the login endpoint's JSON answer and is sent as the
        // Access-token header of CONNECT.
        String token = new JSONObject(Screens.serverCall(server, "POST", "api/mobile/hx_login", null,
                "{\"login\":\"" + phone + "\"}")).getString("access_token");
        BlockingQueue<String> frames = new LinkedBlockingQueue<>();
        WebSocket ws = new OkHttpClient().newWebSocket(new Request.Builder().url("ws://127.0.0.1:" + server.port() + "/websocket").build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket w, String text) {
                        // This runs on OkHttp's reader thread, and the blocking queue hands each
                        // frame to the test thread.
                        frames.add(text);
                    }
                });
        // A STOMP frame is a command line, header lines, a blank line and a body, ended by a NUL
        // character.
        ws.send("CONNECT\naccept-version:1.2\nAccess-token:" + token + "\n\n\0");
        // receipt:1 asks the server to confirm the subscription, so the test knows it is active
        // before the invite goes out.
        ws.send("SUBSCRIBE\nid:0\ndestination:/user/queue/TEAM\nreceipt:1\n\n\0");
        // poll waits up to 5 s for each reply and returns null on timeout. The replies are
        // expected in this order: CONNECTED, then RECEIPT.
        assertTrue(frames.poll(5, TimeUnit.SECONDS).startsWith("CONNECTED"));
        assertTrue(frames.poll(5, TimeUnit.SECONDS).startsWith("RECEIPT"));
        return frames;
    }

    @Test
    public void pickedFriendGetsTheInvite() throws Exception {
        Screens.startConsented(server);
        assertTrue(Screens.logIn("13800020001", "123456"));
        BlockingQueue<String> friend = friendSocket("13800020004");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteFriendAty.class)
                .putExtra("bundle.team.id", "20001").putExtra("bundle.trip.id", "20001");
        InviteFriendAty invite = Robolectric.buildActivity(InviteFriendAty.class, intent).setup().get();
        ListView list = invite.findViewById(R.id.lv_invite_friend);
        // Waits until the adapter holds more than five rows, which is taken as the friend list
        // having loaded.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() > 5, 5000));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Rows that are not UserInfoBean are skipped, and only the row with the matching first
            // name is clicked.
            if (row instanceof UserInfoBean && "好友小吴".equals(((UserInfoBean) row).getFirstName())) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        invite.findViewById(R.id.btn_confirm).performClick();

        String message = friend.poll(10, TimeUnit.SECONDS);
        assertNotNull("the friend got the invite", message);
        // The JSON body follows the first blank line of the MESSAGE frame, and the trailing NUL is
        // removed before parsing.
        JSONObject body = new JSONObject(message.substring(message.indexOf("\n\n") + 2).replace("\0", ""));
        assertEquals("invite", body.getJSONObject("actiondata").getString("action"));
        // teamid arrives as a number, although the intent passed the team id as a string.
        assertEquals(20001, body.getLong("teamid"));
        assertTrue(Screens.waitFor(() -> Screens.latestDialog() != null
                && Screens.texts(Screens.latestDialog().getWindow().getDecorView()).toString().contains("邀请已发送"), 5000));
        // The screen finishes itself once the invite has been sent.
        assertTrue(Screens.waitFor(invite::isFinishing, 5000));
    }
}
