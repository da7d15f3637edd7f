/*
 * Drives the one-fugitive trace game end to end under Robolectric, against a local StubServer that
 * each test starts fresh and logs the tracker into. The helpers groupList and trackerInGame walk
 * the tracker's way in: camp choice, personal code, team list, action code, task acceptance and
 * game screen. At each step the test waits for the next activity that Screens.startNext reports.
 * Other players are simulated by TraceSetup.otherPlayer posting straight to the server, and beacon
 * sightings by TraceSetup.beaconSeen feeding the Bluetooth scanner. tearDown must release the
 * voice engine before stopping the server.
 */
package cn.com.elnetor.app.itasktour.trace;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.catchone.activity.CampSelectionActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.GroupListActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.ReceiveTaskActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.TrackerPersonalRecordsActivity;
import cn.com.elnetor.app.itasktour.catchone.dialog.ActionCodeDialog;

import com.qiniu.droid.rtc.SELROLIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

/** The one-fugitive trace game (trip 102, team 202: 小明 tracks, 老王 flees with beacon C3:00:00:00:00:03). */
@RunWith(RobolectricTestRunner.class)
public class OneFugitiveTraceTest {

    /**
     * Replaced in every setUp, so no test sees the requests or joins of another.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; TraceSetup and Screens read it back from the
        // server when pointing the app at it.
        server = StubServer.start(0);
        // Must follow the server start, because logIn points the app at this server before logging
        // in through the app's own requests.
        TraceSetup.logIn(server, "13800000001");
    }

    @After
    public void tearDown() {
        // The game screens stay open in this process; the voice engine they hold is one a process.
        SELROLIA.deinit();
        server.stop();
    }

    /** The tracker picks his camp, names himself, gives the action code and reaches the game screen. */
    @Test
    public void trackerJoinsAndReachesTheGame() {
        // The whole way in runs inside trackerInGame, which already asserts each screen; this test
        // only checks the team count.
        TraceActivity game = trackerInGame();
        // Polls for up to 5000 ms, since the team list arrives from the server after the game
        // screen opens.
        assertTrue("one tracker in the team", Screens.waitFor(
                () -> Screens.texts(game).contains("AppCompatTextView tracker_num_tv: 1"), 5000));
    }

    /**
     * The fugitive's beacon is heard once the tracker has locked his target: the game shows its signal; a far one
     * (weaker than the catch threshold, 75) opens no intercept prompt.
     */
    @Test
    public void beaconNearbyIsHeard() {
        // The team count is awaited first so the game has its players before the radar intro is
        // used.
        TraceActivity game = trackerInGame();
        assertTrue("team loaded", Screens.waitFor(() -> Screens.texts(game).contains("AppCompatTextView tracker_num_tv: 1"), 5000));
        // Clicking before the intro is shown would hit a hidden view, so the wait guards the
        // click.
        assertTrue("radar intro", Screens.waitFor(() -> game.findViewById(R.id.radarMantle).isShown(), 5000));
        game.findViewById(R.id.radarMantle).performClick();
        // The lock order opened by the radar click is the most recent dialog, and its text must
        // mention the lock.
        Dialog order = Screens.latestDialog();
        assertTrue(Screens.texts(order.getWindow().getDecorView()).toString().contains("锁定"));
        // The target has to be locked before the beacon arrives; a sighting before this point is
        // what the test does not exercise.
        order.findViewById(R.id.startTraceBtn).performClick();
        // The sighting is reported at -90 dBm; the next line expects the game to show its
        // magnitude as "90.00".
        TraceSetup.beaconSeen("C3:00:00:00:00:03", -90);
        // Checked without waiting: beaconSeen calls the running scan callbacks directly, so the
        // display updates inside that call.
        assertTrue("signal shown", Screens.texts(game).contains("AppCompatTextView rssiTv: 90.00"));
        // A condition that is never true makes waitFor run its full 2000 ms, giving any delayed
        // intercept prompt time to appear.
        Screens.waitFor(() -> false, 2000);
        // A signal of 90 is weaker than the threshold of 75, so the latest dialog must not hold
        // the intercept icon.
        assertTrue("no intercept prompt", Screens.latestDialog().findViewById(R.id.intercept_icon) == null);
    }

    /** Refusals on the way in: a test code may not track, an empty code name, a wrong action code. */
    @Test
    public void refusalsOnTheWayIn() {
        // The trip JSON is fetched through the app's own request helper, so the screens get the
        // body the server really sends.
        String trip = TraceSetup.tripJson(102);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CampSelectionActivity.class)
                .putExtra("data", trip).putExtra("mCreatedType", 1);
        CampSelectionActivity camp = Robolectric.buildActivity(CampSelectionActivity.class, start).setup().get();
        camp.findViewById(R.id.tracker_choose_iv).performClick();
        // The refusal tip is a window the activity added itself, so it is read through windowTexts
        // and not the activity's views.
        assertTrue(TraceSetup.windowTexts(camp).toString().contains("测试码不可选择该角色"));
        // Waits a full second so that a records screen started late would still be caught by the
        // next assertion.
        Screens.waitFor(() -> false, 1000);
        assertTrue("no records screen", Screens.startNext(TrackerPersonalRecordsActivity.class) == null);

        // The records screen is built directly, with the trip id as a long extra, so the
        // empty-name case can be tried without going through camp selection.
        Intent records = new Intent(RuntimeEnvironment.getApplication(), TrackerPersonalRecordsActivity.class)
                .putExtra("data", trip).putExtra("tripId", 102L).putExtra("mCreatedType", 0);
        TrackerPersonalRecordsActivity rec = Robolectric.buildActivity(TrackerPersonalRecordsActivity.class, records).setup().get();
        ((EditText) rec.findViewById(R.id.PersonalCodeEt)).setText("");
        // Saving with an empty code name must show a tip and start no group list.
        rec.findViewById(R.id.save_person_records).performClick();
        assertTrue(TraceSetup.windowTexts(rec).toString().contains("请输入您的个人代号"));
        Screens.waitFor(() -> false, 1000);
        assertTrue("no group list", Screens.startNext(GroupListActivity.class) == null);

        // groupList takes the valid way in up to the team list; only the action code differs from
        // trackerInGame.
        GroupListActivity group = groupList();
        group.findViewById(R.id.enter).performClick();
        ActionCodeDialog code = (ActionCodeDialog) Screens.latestDialog();
        ((EditText) code.findViewById(R.id.actionCodeEt)).setText("芝麻开门");
        // A wrong code must leave the dialog open and start no ReceiveTaskActivity.
        code.findViewById(R.id.confirm).performClick();
        assertTrue(TraceSetup.windowTexts(group).toString().contains("口令错误"));
        assertTrue("still asking", code.isShowing() && Screens.startNext(ReceiveTaskActivity.class) == null);
    }

    /** Another tracker joins the team from his phone: the waiting room hears it over the socket and lists him. */
    @Test
    public void anotherTrackerJoinsOverTheSocket() {
        GroupListActivity group = groupList();
        // A second phone joins as a tracker; type 2 with teamType 0 is the same body a tracker's
        // join sends.
        TraceSetup.otherPlayer(server, "13800000002", "api/mobile/trace-select-type-join/202/102",
                "{\"name\":\"灰狼\",\"type\":2,\"teamType\":0,\"image\":\"\"}");
        // Allows 10 s, since the join reaches this screen over the socket and not as a reply to
        // its own request.
        assertTrue("second tracker listed", Screens.waitFor(() -> Screens.texts(group).toString().contains("灰狼"), 10000));
        Screens.print("group list", Screens.texts(group));
    }

    /** 老王 signs up again as the fugitive 老狐 and another tracker catches him: the tracker in the game gets the card naming 老狐. */
    @Test
    public void catchCardNamesTheFugitivesCodeName() {
        TraceActivity game = trackerInGame();
        assertTrue("team loaded", Screens.waitFor(() -> Screens.texts(game).contains("AppCompatTextView tracker_num_tv: 1"), 5000));
        // The fugitive signs up from a third phone with type 1, teamType 1 and the beacon address
        // the game already knows.
        TraceSetup.otherPlayer(server, "13800000003", "api/mobile/trace-select-type-join/202/102",
                "{\"name\":\"老狐\",\"type\":1,\"teamType\":1,\"image\":\"\",\"ibeacon\":\"C3:00:00:00:00:03\"}");
        // The second phone then posts a status change for the fugitive, which is what the tracker
        // in the game is expected to hear.
        TraceSetup.otherPlayer(server, "13800000002", "api/mobile/trace-change-status/202/102?userId=3&status=1", "{}");
        // A one-slot array lets the waiting lambda hand the dialog out, since a lambda may only
        // write to an effectively final holder.
        Dialog[] card = new Dialog[1];
        assertTrue("catch card", Screens.waitFor(() -> (card[0] = Screens.latestDialog()) != null && card[0].isShowing()
                && Screens.texts(card[0].getWindow().getDecorView()).toString().contains("任务成功"), 10000));
        Screens.print("card", Screens.texts(card[0].getWindow().getDecorView()));
        // The card must name the code name given in the sign-up body, not any other name.
        assertTrue("his code name", Screens.texts(card[0].getWindow().getDecorView()).toString().contains("oidTv: 老狐"));
    }

    /**
     * Shared way into the team list as a tracker with code name 猎手; it returns only after that
     * name is listed.
     */
    private GroupListActivity groupList() {
        String trip = TraceSetup.tripJson(102);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CampSelectionActivity.class)
                .putExtra("data", trip).putExtra("mCreatedType", 0);
        // The controller is kept so the camp screen can be destroyed once the team list is up.
        ActivityController<CampSelectionActivity> camp = Robolectric.buildActivity(CampSelectionActivity.class, start).setup();
        camp.get().findViewById(R.id.tracker_choose_iv).performClick();
        TrackerPersonalRecordsActivity[] records = new TrackerPersonalRecordsActivity[1];
        // Each screen appears as a started activity that Screens.startNext picks up; the wait
        // allows up to 10 s for the server round trip.
        assertTrue("records screen", Screens.waitFor(() -> (records[0] = Screens.startNext(TrackerPersonalRecordsActivity.class)) != null, 10000));
        ((EditText) records[0].findViewById(R.id.PersonalCodeEt)).setText("猎手");
        records[0].findViewById(R.id.save_person_records).performClick();
        GroupListActivity[] group = new GroupListActivity[1];
        assertTrue("group list", Screens.waitFor(() -> (group[0] = Screens.startNext(GroupListActivity.class)) != null, 10000));
        // The personal code must reach the team list, showing that the records were saved on the
        // server.
        assertTrue("my code in the team", Screens.waitFor(() -> Screens.texts(group[0]).contains("AppCompatTextView oidTv: 猎手"), 5000));
        // Destroyed only after the team list exists, so the flow that opened it is not cut short.
        camp.destroy();
        return group[0];
    }

    /**
     * Continues from groupList with the correct action code, accepts the task and returns the game
     * screen.
     */
    private TraceActivity trackerInGame() {
        GroupListActivity group = groupList();
        group.findViewById(R.id.enter).performClick();
        ActionCodeDialog code = (ActionCodeDialog) Screens.latestDialog();
        ((EditText) code.findViewById(R.id.actionCodeEt)).setText("极速追踪");
        code.findViewById(R.id.confirm).performClick();
        // Not waited for: the receive-task screen must already have been started when confirm
        // returns.
        ReceiveTaskActivity receive = Screens.startNext(ReceiveTaskActivity.class);
        assertNotNull(receive);
        receive.findViewById(R.id.acceptTask).performClick();
        TraceActivity[] game = new TraceActivity[1];
        // The game screen is started after the accept request completes, hence the wait of up to
        // 10 s.
        assertTrue("game screen", Screens.waitFor(() -> (game[0] = Screens.startNext(TraceActivity.class)) != null, 10000));
        return game[0];
    }
}
