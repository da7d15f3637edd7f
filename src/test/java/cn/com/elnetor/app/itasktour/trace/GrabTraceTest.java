/*
 * Robolectric tests of the many-fugitive grab game, each run against its own StubServer that setUp
 * starts and tearDown stops. The first test walks the whole sign-up chain by clicks: camp choice,
 * the tracker's code name, the group list, the action code dialog, the task screen and finally the
 * game screen. The second opens two trips in turn and compares what each one draws on the map.
 * Every step that depends on the server or on a new screen is polled with Screens.waitFor under a
 * timeout in milliseconds, because replies and screen starts arrive after the click that caused
 * them.
 */
package cn.com.elnetor.app.itasktour.trace;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabCampSelectionActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabGroupListActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabReceiveTaskActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTrackerPersonalRecordsActivity;

import com.qiniu.droid.rtc.SELROLIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The many-fugitive grab game (trip 103, team 203: 小红 tracks, 老王 flees; 猎鹰 tracks in 17001, fenced, and 17002). */
@RunWith(RobolectricTestRunner.class)
public class GrabTraceTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, so players and teams signed up by one test are not seen
        // by the next.
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
        SELROLIA.deinit();
    }

    /** The tracker picks his camp, names himself, gives the action code and reaches the grab game screen. */
    @Test
    public void trackerJoinsAndReachesTheGame() {
        TraceSetup.logIn(server, "13800000002");
        // The camp screen is fed trip 103's JSON as "data" and mCreatedType 0, the same extras the
        // app's own navigation would pass.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GrabCampSelectionActivity.class)
                .putExtra("data", TraceSetup.tripJson(103)).putExtra("mCreatedType", 0);
        GrabCampSelectionActivity camp = Robolectric.buildActivity(GrabCampSelectionActivity.class, start).setup().get();
        camp.findViewById(R.id.tracker_choose_iv).performClick();
        // A one-element array lets the lambda given to waitFor store the screen it finds, since a
        // lambda can only capture effectively final locals.
        GrabTrackerPersonalRecordsActivity[] records = new GrabTrackerPersonalRecordsActivity[1];
        // startNext returns null until the app has launched a records screen, so this waits up to
        // 10 s for the camp click to take effect.
        assertTrue("records screen", Screens.waitFor(() -> (records[0] = Screens.startNext(GrabTrackerPersonalRecordsActivity.class)) != null, 10000));
        ((EditText) records[0].findViewById(R.id.PersonalCodeEt)).setText("夜鹰");
        records[0].findViewById(R.id.save_person_records).performClick();
        GrabGroupListActivity[] group = new GrabGroupListActivity[1];
        assertTrue("group list", Screens.waitFor(() -> (group[0] = Screens.startNext(GrabGroupListActivity.class)) != null, 10000));
        assertTrue("my code in the team", Screens.waitFor(() -> Screens.texts(group[0]).toString().contains("夜鹰"), 5000));
        group[0].findViewById(R.id.enter).performClick();
        // The action code dialog is read straight after the click with no wait, so the enter
        // button must open it synchronously.
        android.app.Dialog code = Screens.latestDialog();
        ((EditText) code.findViewById(R.id.actionCodeEt)).setText("极速追踪");
        code.findViewById(R.id.confirm).performClick();
        // The receive screen is also taken without waiting, so it must be launched directly by the
        // confirm click.
        GrabReceiveTaskActivity receive = Screens.startNext(GrabReceiveTaskActivity.class);
        assertNotNull(receive);
        receive.findViewById(R.id.acceptTask).performClick();
        GrabTraceActivity[] game = new GrabTraceActivity[1];
        assertTrue("game screen", Screens.waitFor(() -> (game[0] = Screens.startNext(GrabTraceActivity.class)) != null, 10000));
        assertTrue("the trip's game", Screens.waitFor(
                () -> Screens.texts(game[0]).contains("AppCompatTextView textTitle: 城市大抓捕"), 5000));
    }

    /** A trip without a fence (17002) starts its game with no fence tip; the fenced trip 17001 draws its fence on the map. */
    @Test
    public void fenceDrawnOnlyWhereTheTripHasOne() {
        TraceSetup.logIn(server, "13800017001");
        GrabTraceActivity plain = TraceSetup.grabGame(17002, 2);
        assertTrue("tracker buttons", Screens.waitFor(() -> plain.findViewById(R.id.tracker_radar).isShown(), 10000));
        com.amap.api.maps.AMap plainMap = ((com.amap.api.maps.MapView) plain.findViewById(R.id.map)).getMap();
        // The check is negated: it passes only if the failure tip never shows within 3 s, so this
        // step always spends the full 3 s.
        assertTrue("no fence tip", !Screens.waitFor(() -> TraceSetup.windowTexts(plain).toString().contains("围栏数据加载失败"), 3000));
        assertTrue("no fence drawn", plainMap.polygons.isEmpty());
        // The plain game is closed before the fenced one opens, so the later checks look only at
        // the second screen's map.
        plain.finish();
        GrabTraceActivity fenced = TraceSetup.grabGame(17001, 2);
        assertTrue("tracker buttons", Screens.waitFor(() -> fenced.findViewById(R.id.tracker_radar).isShown(), 10000));
        com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) fenced.findViewById(R.id.map)).getMap();
        // Point 31.2210, 121.4610 must lie inside the single fence polygon, which shows that the
        // fence drawn is trip 17001's own.
        assertTrue("the fence on the map", Screens.waitFor(() -> map.polygons.size() == 1
                && map.polygons.get(0).contains(new com.amap.api.maps.model.LatLng(31.2210, 121.4610)), 5000));
        // The fence's outline is checked apart from its fill: some polyline on the map must have
        // five points.
        assertTrue("its border", map.polylines.stream().anyMatch(l -> l.getPoints().size() == 5));
        assertTrue("no fence tip", !TraceSetup.windowTexts(fenced).toString().contains("围栏数据加载失败"));
    }
}
