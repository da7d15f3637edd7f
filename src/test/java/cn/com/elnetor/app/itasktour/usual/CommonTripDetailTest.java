/*
 * Drives a common trip's detail screen end to end. CommonTrip.openByLink logs in and opens trip
 * 14000's map, and the test then seeds a comment and an answer directly on the server with the
 * user's token. It opens the detail screen from the map card, checks the share dialog, clears the
 * user's progress with eight taps and reads the comment list. All of the class's tests share one
 * stub server, started before them and stopped after them.
 */
package cn.com.elnetor.app.itasktour.usual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.event.UsualEventDetailAty;
import cn.com.elnetor.app.itasktour.event.UsualEventMapActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** A common trip's detail screen from its map card: comments, share, clear. */
@RunWith(RobolectricTestRunner.class)
public class CommonTripDetailTest {

    /**
     * Shared by every test in the class, so data one test writes stays visible to the others.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void detailShowsCommentsSharesAndClearsTheTrip() {
        UsualEventMapActivity map = CommonTrip.openByLink(server, 14000, "渡口");
        String token = CommonUtil.getToken();
        // Seeds a text comment for trip 14000 through the server with the user's token, so the
        // comment list has an entry to load later.
        Screens.serverCall(server, "POST", "api/mobile/trips/comment?tripId=14000&content=%E8%B7%AF%E7%BA%BF%E5%BE%88%E7%9F%AD&type=TEXT", token, null);
        // Seeds an answer to task 14011 for the user's team, so the clear step below has progress
        // to remove and the userAnswer query can show that it is gone.
        Screens.serverCall(server, "POST", "api/mobile/base-tasks/checkTask", token, "{\"taskId\":14011,\"answer\":\"6\",\"teamId\":" + CommonTrip.teamId() + "}");
        // The card's detail area opens the trip's detail screen; it lays out its list.
        map.findViewById(R.id.rl_detail).performClick();
        UsualEventDetailAty detail = Screens.startNext(UsualEventDetailAty.class);
        assertTrue("detail", Screens.waitFor(() -> Screens.texts(detail).toString().contains("滨江步道寻访"), 5000));
        detail.findViewById(R.id.tv_event_repost_number).performClick();
        // The condition never holds, so waitFor spends its whole 500 ms, which gives the share
        // dialog time to show before it is read.
        Screens.waitFor(() -> false, 500);
        // The latest dialog is the share dialog; one of its share types must be QQ.
        assertTrue(Screens.texts(Screens.latestDialog().getWindow().getDecorView()).contains("AppCompatTextView tv_share_type: QQ"));
        Screens.latestDialog().dismiss();
        // Eight quick taps on the trip's place clear the user's progress on the server.
        for (int i = 0; i < 8; i++) detail.findViewById(R.id.tv_event_des).performClick();
        assertTrue("cleared", Screens.waitFor(() -> Screens.texts(Screens.latestDialog().getWindow().getDecorView()).toString()
                .contains(detail.getString(R.string.clear_trip_success)), 5000));
        // An empty JSON array for task 14011 shows the seeded answer was removed on the server,
        // not only hidden on screen.
        assertEquals("[]", Screens.serverCall(server, "GET", "api/mobile/base-tasks/userAnswer/14000/" + CommonTrip.teamId() + "/14011", null, null));
        detail.findViewById(R.id.rl_event_comment).performClick();
        android.widget.ListView list = detail.findViewById(R.id.slv_comment);
        assertTrue("comment loaded", Screens.waitFor(() -> list.getAdapter().getCount() == 4, 5000)); // refresh header, trip header, comment, footer
        list.setSelection(2); // scrolled down to the comments
        // Passes once the comment row's text is among the laid-out views.
        assertTrue("comments", Screens.waitFor(() -> Screens.texts(detail).toString().contains("路线很短"), 5000));
    }
}
