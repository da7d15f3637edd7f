/*
 * Checks the AR image task of a common trip. The test sets the location fix at the task point and
 * opens the trip by link through CommonTrip. It then opens the task and answers it on the AR
 * screen. Once the AR engine reports the image found, the finish button must show a correct-answer
 * dialog. The server must also record the task as finished for the team.
 */
package cn.com.elnetor.app.itasktour.usual;

import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.ar.ARActivity;
import cn.com.elnetor.app.itasktour.event.UsualEventMapActivity;

import com.amap.api.location.AMapLocationClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The AR image task (question type 6) of a common trip: the AR screen opens, and its finish, once the image is found, answers the task. */
@RunWith(RobolectricTestRunner.class)
public class ARTaskTest {

    /**
     * Static, because one server serves the whole class between BeforeClass and AfterClass.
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
    public void foundImageAnswersTheTask() {
        // Set before the trip opens, so the map's first fix is at the task point.
        AMapLocationClient.setStandInLocation(31.2400, 121.5100);
        UsualEventMapActivity map = CommonTrip.openByLink(server, 14100, "雕塑园");
        // The map needs this second and a half to take the fix before the task progress button is
        // used.
        Screens.waitFor(() -> false, 1500); // a fix at the point
        map.findViewById(R.id.bt_task_progress).performClick();
        assertTrue("task shown", Screens.waitFor(() -> map.findViewById(R.id.task_detail_view).isShown(), 5000));
        Screens.print("task", Screens.texts(map));
        map.findViewById(R.id.answer_btn).performClick();
        // Taken without waiting, since the answer button starts the AR screen directly.
        ARActivity ar = Screens.startNext(ARActivity.class);
        Screens.waitFor(() -> false, 1000);
        Screens.print("ar", Screens.texts(ar));
        ARActivity.targetfound(true); // the AR engine reports the task's image in the camera's view
        // The found marker must turn visible within 3 s of the engine's report.
        assertTrue("found", Screens.waitFor(() -> ar.findViewById(R.id.find_result).getVisibility() == View.VISIBLE, 3000));
        ar.findViewById(R.id.finish_btn).performClick();
        // The correct-answer text is read from the latest dialog's window, up to 5 s after finish.
        assertTrue("answer accepted", Screens.waitFor(() -> Screens.texts(Screens.latestDialog().getWindow().getDecorView())
                .contains("AppCompatTextView tv_correct: 已回答正确,"), 5000));
        // Reads this team's answers for task 14111 of trip 14100 straight from the server; the
        // reply body is used as the failure message.
        String answers = Screens.serverCall(server, "GET", "api/mobile/base-tasks/userAnswer/14100/" + CommonTrip.teamId() + "/14111", null, null);
        assertTrue(answers, answers.contains("\"taskResult\":\"finish\""));
    }
}
