/*
 * Posts a comment on the trip chosen from the home list and follows it to three places. It checks
 * the detail screen's header, then the trip's comments, read from the server and from a fresh
 * detail screen. Last, it checks the user's own comment list, reached from the mine tab. The trip
 * id comes from the shared manager singleton, which the home-row tap sets, and every later step
 * uses that id.
 */
package cn.com.elnetor.app.itasktour.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.CommentDetailActivity;
import cn.com.elnetor.app.itasktour.activity.CommentListActivity;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** A comment posted on a trip (the intent a common trip's finish menu sends) shows in the trip's comments and in my comments. */
@RunWith(RobolectricTestRunner.class)
public class TripCommentTest {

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
    public void postedCommentShowsInTripAndMyComments() {
        MainActivity main = MainLogin.loginToMain(server, "13800000001");
        main.findViewById(R.id.item_img_iv).performClick(); // the home row chooses the trip
        // Read after the tap, since the tap is what stores the chosen trip in the manager.
        long tripId = iTaskTourManager.getInstance().selectTrip.getId();
        // The same intent is reused below for a second detail screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class).putExtra("bundle.trip.id", tripId);
        CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
        ((TextView) detail.findViewById(R.id.et_input)).setText("路线很有意思");
        detail.findViewById(R.id.tv_submit).performClick();
        assertTrue("the header shows my comment", Screens.waitFor(() ->
                Screens.texts(detail).contains("AppCompatTextView tv_comment_detail_content: 路线很有意思"), 5000));
        // Confirms the server stored the comment, using the first page of ten comments.
        assertTrue(Screens.serverCall(server, "POST", "api/mobile/trips/comments/get-comments?tripId=" + tripId + "&page=0&size=10",
                CommonUtil.getToken(), null).contains("路线很有意思"));

        // A new instance loads the comments afresh, so it reflects what the server holds rather
        // than the first screen's state.
        CommentDetailActivity again = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
        assertTrue("the trip's comments list it", Screens.waitFor(() -> Screens.texts(again).toString().contains("路线很有意思"), 5000));

        ((android.view.ViewGroup) main.findViewById(R.id.fragment_nav)).getChildAt(2).performClick();
        Screens.waitFor(() -> false, 1000);
        // Checks that this tap asks for the comment list screen.
        main.findViewById(R.id.comment_mine_ll).performClick();
        assertTrue("the my-comments row opens my comments", Screens.nextIs(CommentListActivity.class));
        // textView4 is tapped to start the comment list that is then taken and checked.
        main.findViewById(R.id.textView4).performClick();
        CommentListActivity mine = Screens.startNext(CommentListActivity.class);
        assertNotNull(mine);
        assertTrue("my comments list it", Screens.waitFor(() -> Screens.texts(mine).toString().contains("路线很有意思"), 5000));
    }
}
