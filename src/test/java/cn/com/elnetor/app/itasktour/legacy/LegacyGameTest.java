/*
 * Drives the legacy official-trip game end to end against a stub server that is started once for
 * the class and shared through a static field. The test logs in as a seeded user and grants
 * location and storage permissions. It starts trip 110 once through its detail screen so the new
 * game runs and leaves the trip's skin on the device. It then opens TempAty's game item, waits for
 * the trip's two points on the map, sets the device's fix at the first point, and takes that
 * point's task. It finishes by checking the screen texts and the team's progress as reported by
 * the server.
 */
package cn.com.elnetor.app.itasktour.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.activity.TempAty;
import cn.com.elnetor.app.itasktour.event.EventDetailAty;
import cn.com.elnetor.app.itasktour.event.GameActivity;
import cn.com.elnetor.app.itasktour.event.GameNewActivity;
import cn.com.elnetor.app.itasktour.view.game.SmallTaskView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import server.StubServer;

/** The legacy official-trip game, reached from TempAty's "Game" item (nothing starts TempAty: its intent is the start). */
@RunWith(RobolectricTestRunner.class)
public class LegacyGameTest {

    /**
     * Static so the class-level start and stop hooks and the test all reach the same server.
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
    public void gameItemShowsTripPointsAndOpensATask() {
        Screens.startConsented(server);
        assertTrue("login opens the main screen", Screens.logIn("13800014501", "123456"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // The trip was started once in the app before (its detail screen's start): that leaves the trip's skin on the device.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // The stats registered just above give 2^19 free blocks of 2^20 bytes; the detail screen
        // refuses to start with too little free storage, as the location-task test shows with 1000
        // blocks.
        EventDetailAty.start2(main, "110");
        EventDetailAty detail = Screens.startNext(EventDetailAty.class);
        // Waits up to 5000 ms for the start button to read 开始活动, which happens only once the trip
        // has loaded.
        assertTrue("trip loaded", Screens.waitFor(() -> "开始活动".equals(((TextView) detail.findViewById(R.id.tv_team_go)).getText().toString()), 5000));
        detail.findViewById(R.id.tv_team_go).performClick();
        GameNewActivity[] played = new GameNewActivity[1];
        // The lambda stores the started activity in a one-element array, because a lambda cannot
        // assign a local variable.
        assertTrue("new game opens", Screens.waitFor(() -> (played[0] = Screens.startNext(GameNewActivity.class)) != null, 10000));
        // Only the side effect of starting is needed here, so the new game is closed at once.
        played[0].finish();
        // TempAty is built straight from its intent, since nothing in the app starts it.
        TempAty temp = Robolectric.buildActivity(TempAty.class, new Intent(RuntimeEnvironment.getApplication(), TempAty.class)).setup().get();
        ListView lv = temp.findViewById(R.id.lv);
        // Position 2 is the third row, the "Game" item; the id passed is also 2.
        lv.performItemClick(null, 2, 2);
        GameActivity[] game = new GameActivity[1];
        assertTrue("game opens", Screens.waitFor(() -> (game[0] = Screens.startNext(GameActivity.class)) != null, 5000));
        AMap map = find(game[0].getWindow().getDecorView(), MapView.class).getMap();
        List<Marker> points = new ArrayList<>();
        assertTrue("trip 110's points on the map", Screens.waitFor(() -> {
            points.clear();
            // Only markers that carry an object count as trip points.
            for (Marker m : map.markers) if (m.getObject() != null) points.add(m);
            return points.size() >= 2;
        }, 8000));
        // The wait accepts two or more points, so this pins the count to exactly two.
        assertEquals(2, points.size());
        Marker first = null;
        for (Marker m : points) if (m.getPosition().equals(new LatLng(31.2270, 121.4920))) first = m;
        assertNotNull(first);
        // The device gets its fix at the first point once the screen is built.
        AMapLocationClient.setStandInLocation(31.2270, 121.4920);
        // The condition is never true, so this just runs 1.5 s of app work, letting the fix arrive
        // before the tap.
        Screens.waitFor(() -> false, 1500);
        map.clickMarker(first);
        Screens.waitFor(() -> false, 1000);
        // Looked up by id alone, so a hidden view with this id would match as well.
        game[0].findViewById(R.id.start_mission_btn).performClick();
        Screens.waitFor(() -> false, 3000);
        assertTrue(Screens.texts(game[0]).contains("AppCompatTextView title_top_tv: 九曲桥"));
        // A tap on the point's task card opens the task.
        find(game[0].getWindow().getDecorView(), SmallTaskView.class).performClick();
        Screens.waitFor(() -> false, 3000);
        Screens.print("task", Screens.texts(game[0]));
        assertTrue(Screens.texts(game[0]).contains("AppCompatTextView task_detail_question: 九曲桥有几道弯？"));
        // The team's progress on the server holds the point and the task taken.
        String progress = Screens.serverCall(server, "POST", "api/mobile/team-task-progresses/sync", null, "{\"teamId\":14500}");
        // The ids must appear adjacent and in this order in the JSON, so the field order in the
        // response matters.
        assertTrue(progress, progress.contains("\"locationTaskId\":14511,\"baseTaskId\":14521"));
    }

    /**
     * Depth-first and pre-order, returning the root itself if it matches; unlike the other test's
     * helper it does not check isShown, so hidden views can match.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }
}
