/*
 * Plays trip 14000 on its map the way a user walks it. A location is set near each point, the task
 * is opened from the card, the answer is typed and submitted, and the result dialogs are tapped
 * through; then the finish menu's share, screenshot and comment actions run. answerAtPoint carries
 * out each point's steps, and shown finds an open dialog by its class. The stored answer and
 * comment are checked on the server itself. A second test checks EventShareDialog's dismiss
 * listener on a host activity of its own.
 */
package cn.com.elnetor.app.itasktour.usual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.CommentDetailActivity;
import cn.com.elnetor.app.itasktour.event.UsualEventMapActivity;
import cn.com.elnetor.app.itasktour.view.dialog.EventShareDialog;

import com.amap.api.location.AMapLocationClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** A common trip played on its map from the deep link: each point's task answered, then the finish menu. */
@RunWith(RobolectricTestRunner.class)
public class CommonTripPlayTest {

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
    public void playCommonTripToItsFinishMenu() {
        // Sets the location the map will see before the trip opens; the second point gets its own
        // coordinates before answerAtPoint runs there.
        AMapLocationClient.setStandInLocation(31.2300, 121.5000);
        UsualEventMapActivity map = CommonTrip.openByLink(server, 14000, "渡口");
        // At the first point: the card takes its task; one tap on 提交答案 sends the answer, a second at once is refused.
        answerAtPoint(map, "渡口", "6", true);
        // Reads the team's answers to task 14011 from the server, so the check does not depend on
        // what the screen shows.
        String answers = Screens.serverCall(server, "GET", "api/mobile/base-tasks/userAnswer/14000/" + CommonTrip.teamId() + "/14011", null, null);
        // The server's reply is the failure message, so a failed check shows what was stored.
        assertTrue(answers, answers.contains("\"answer\":\"6\"") && answers.contains("\"taskResult\":\"finish\""));
        // At the second point, then the finish menu with the trip's route.
        AMapLocationClient.setStandInLocation(31.2320, 121.5020);
        // tapTwice is false here: the refusal of a quick second tap is checked once, at the first
        // point.
        answerAtPoint(map, "观景台", "东", false);
        // A location count of 2 on the finish menu matches the two points answered above.
        assertTrue("finish menu", Screens.waitFor(() -> Screens.texts(map).contains("AppCompatTextView tv_location_count: 2"), 5000));
        // Only logs the finish menu's texts; it asserts nothing.
        Screens.print("finish", Screens.texts(map));
        // Share, screenshot, comment.
        map.findViewById(R.id.rl_share).performClick();
        // A one-element array lets the lambda hand back the dialog it found, because a lambda can
        // only capture effectively final locals.
        android.app.Dialog[] share = new android.app.Dialog[1];
        // The assignment inside the condition keeps the dialog that was seen, and the text check
        // makes sure its share types are laid out, not only that the dialog exists.
        assertTrue("share dialog", Screens.waitFor(() -> (share[0] = shown(EventShareDialog.class)) != null
                && Screens.texts(share[0].getWindow().getDecorView()).contains("AppCompatTextView tv_share_type: 朋友圈"), 3000));
        share[0].dismiss();
        map.findViewById(R.id.rl_save).performClick();
        // The condition never holds, so the whole second passes before the toast is read.
        Screens.waitFor(() -> false, 1000);
        // The screenshot's result shows only as a toast, and the whole text of the latest toast is
        // compared.
        assertEquals("截屏文件已保存至SDCard/iTaskTour/ScreenImage/下", ShadowToast.getTextOfLatestToast());
        map.findViewById(R.id.rl_comment).performClick();
        CommentDetailActivity comment = Screens.startNext(CommentDetailActivity.class);
        ((TextView) comment.findViewById(R.id.et_input)).setText("江景很美");
        comment.findViewById(R.id.tv_submit).performClick();
        // Polls the server's first comment page for trip 14000, for up to 5 s, until the submitted
        // text comes back.
        assertTrue("comment kept", Screens.waitFor(() -> Screens.serverCall(server, "POST",
                "api/mobile/trips/comments/get-comments?tripId=14000&page=0&size=10", null, null).contains("江景很美"), 5000));
    }

    /** The share dialog closed tells the listener its screen gave it. */
    @Test
    public void shareDialogClosedTellsItsListener() {
        // A built and set-up activity gives the dialog a window to attach to.
        android.app.Activity host = org.robolectric.Robolectric.buildActivity(cn.com.elnetor.app.itasktour.activity.DialogActivity.class).setup().get();
        // An array, so the listener lambda can record that it was called.
        boolean[] told = new boolean[1];
        EventShareDialog share = new EventShareDialog(host).setOnDialogDismissListener(() -> told[0] = true);
        share.show();
        share.dismiss();
        // Gives a listener that is called after dismiss returns 200 ms to run before the check.
        Screens.waitFor(() -> false, 200);
        assertTrue("listener told", told[0]);
    }

    /** The showing dialog of that class, or null. */
    private static android.app.Dialog shown(Class<? extends android.app.Dialog> type) {
        // Returns the first dialog of that class that is still showing; a dialog that was shown
        // and then dismissed is skipped.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) return d;
        }
        return null;
    }

    /** At the point of the card: takes its task, answers it, and goes on to the next point (or the finish). */
    private static void answerAtPoint(UsualEventMapActivity map, String point, String answer, boolean tapTwice) {
        // Waits up to 8 s for the card titled with this point, so each call also checks that the
        // map has moved on to the right point.
        assertTrue(point, Screens.waitFor(() -> Screens.texts(map).contains("AppCompatTextView tv_title: " + point), 8000));
        Screens.waitFor(() -> false, 1500); // a fix at the point
        // The card's progress button opens the task panel, which the next line waits to see shown.
        map.findViewById(R.id.bt_task_progress).performClick();
        assertTrue("task shown", Screens.waitFor(() -> map.findViewById(R.id.task_detail_view).isShown(), 5000));
        ((TextView) map.findViewById(R.id.et_qa_answer)).setText(answer);
        map.findViewById(R.id.btn_qa_answer_submit).performClick();
        // A second tap straight after the first must be refused with the too-frequent toast, while
        // the first tap's answer still goes through.
        if (tapTwice) {
            map.findViewById(R.id.btn_qa_answer_submit).performClick();
            assertEquals(map.getString(R.string.click_too_frequently), ShadowToast.getTextOfLatestToast());
        }
        // The latest dialog must be the correct-answer one, showing that the server accepted the
        // answer.
        assertTrue("answer accepted", Screens.waitFor(() -> Screens.texts(Screens.latestDialog().getWindow().getDecorView())
                .contains("AppCompatTextView tv_correct: 已回答正确,"), 5000));
        Screens.latestDialog().findViewById(R.id.tv_ok).performClick();
        // Leaves a second for the dialog to close before the progress button is tapped again.
        Screens.waitFor(() -> false, 1000);
        // On a point that is already answered, the progress button shows a dialog with btn_next
        // instead of the task.
        map.findViewById(R.id.bt_task_progress).performClick();
        assertTrue("point done", Screens.waitFor(() -> Screens.latestDialog().findViewById(R.id.btn_next) != null
                && Screens.latestDialog().isShowing(), 5000));
        // btn_next moves the map on to the next point, or to the finish menu after the last point.
        Screens.latestDialog().findViewById(R.id.btn_next).performClick();
    }
}
