package cn.com.elnetor.app.itasktour.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.event.EventDetailAty;
import cn.com.elnetor.app.itasktour.event.GameNewActivity;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import server.StubServer;

/** The location-task game: a trip started from its detail screen, the map, tasks answered, the finish. */
@RunWith(RobolectricTestRunner.class)
public class LocationTaskGameTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Each test is a new launch: the game screen's static top fragment of an earlier test is gone, as in a new process. */
    @Before
    public void newProcess() throws Exception {
        java.lang.reflect.Field top = GameNewActivity.class.getDeclaredField("topFragment");
        top.setAccessible(true);
        top.set(null, null);
    }

    /** A consented start, the phone login of a seeded user on the login screen, then the main screen. */
    static MainActivity logIn(String phone) {
        Screens.startConsented(server);
        assertTrue("login opens the main screen", Screens.logIn(phone, "123456"));
        return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    }

    /** Logs in as the leader of team 201 and opens trip 101's detail screen as the app does (EventDetailAty.start2). */
    static EventDetailAty openTrip() {
        MainActivity main = logIn("13800000001");
        EventDetailAty.start2(main, "101");
        EventDetailAty detail = Screens.startNext(EventDetailAty.class);
        assertTrue("trip loaded", Screens.waitFor(() -> "开始活动".equals(
                ((TextView) detail.findViewById(R.id.tv_team_go)).getText().toString()), 5000));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        return detail;
    }

    @Test
    public void startTripShowsItsLocationTasksOnTheMapOnlyWithFreeStorage() {
        AMapLocationClient.setStandInLocation(31.2445, 121.4895);
        EventDetailAty detail = openTrip();
        // Too little free storage: the start is refused with the app's notice, no game opens.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1000, 1000);
        detail.findViewById(R.id.tv_team_go).performClick();
        List<String> notice = Screens.texts(Screens.latestDialog().getWindow().getDecorView());
        assertTrue(String.join("|", notice), String.join("|", notice).contains("手机剩余储存空间不足 无法开始活动"));
        assertNull(Screens.startNext(GameNewActivity.class));
        Screens.latestDialog().dismiss();
        Screens.waitFor(() -> false, 1000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        detail.findViewById(R.id.tv_team_go).performClick();
        GameNewActivity[] game = new GameNewActivity[1];
        assertTrue("game opens", Screens.waitFor(() -> (game[0] = Screens.startNext(GameNewActivity.class)) != null, 10000));
        // The skin package was fetched from the trip's skinResourceUrl, unpacked and recorded.
        assertEquals("2026-01-01T00:00:00Z", MMKV.mmkvWithID("skin").decodeString("skinTime_1"));
        AMap map = find(game[0].getWindow().getDecorView(), MapView.class).getMap();
        List<LatLng> tasks = new ArrayList<>();
        assertTrue("task markers", Screens.waitFor(() -> {
            tasks.clear();
            for (Marker m : map.markers) if (m.getObject() != null) tasks.add(m.getPosition());
            return tasks.size() >= 2;
        }, 8000));
        Screens.print("game", Screens.texts(game[0]));
        assertEquals(2, tasks.size());
        assertTrue(tasks.contains(new LatLng(31.2445, 121.4895)));
        assertTrue(tasks.contains(new LatLng(31.2410, 121.4880)));
        assertEquals("map", game[0].getSupportFragmentManager().findFragmentByTag("map").getTag());
        game[0].finish();
    }

    @Test
    public void taskOpensWhenInRange() {
        AMapLocationClient.setStandInLocation(31.2445, 121.4895);
        EventDetailAty detail = openTrip();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        detail.findViewById(R.id.tv_team_go).performClick();
        GameNewActivity[] game = new GameNewActivity[1];
        assertTrue("game opens", Screens.waitFor(() -> (game[0] = Screens.startNext(GameNewActivity.class)) != null, 10000));
        AMap map = find(game[0].getWindow().getDecorView(), MapView.class).getMap();
        Marker[] first = new Marker[1];
        assertTrue("task markers", Screens.waitFor(() -> {
            for (Marker m : map.markers) if (m.getObject() != null && m.getPosition().equals(new LatLng(31.2445, 121.4895))) first[0] = m;
            return first[0] != null;
        }, 8000));
        // A tap on the marker shows the task cards; the card's start button takes the task at the point.
        map.clickMarker(first[0]);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(Screens.texts(game[0]).contains("AppCompatTextView locationtask_title: 外白渡桥"));
        shown(game[0].getWindow().getDecorView(), R.id.start_mission_btn).performClick();
        assertTrue("task list", Screens.waitFor(() -> "task_list".equals(game[0].getCurrentFragmentTag()), 5000));
        Screens.print("task list", Screens.texts(game[0]));
        assertTrue(Screens.texts(game[0]).contains("AppCompatTextView title_top_tv: 外白渡桥"));
        // The team's progress on the server now holds the point taken.
        String progress = Screens.serverCall(server, "POST", "api/mobile/team-task-progresses/sync", null, "{\"teamId\":201}");
        assertTrue(progress, progress.contains("\"locationTaskId\":1001"));
        game[0].finish();
    }

    /** The shown view with the id in a view tree, or null. */
    static View shown(View root, int id) {
        if (root.getId() == id && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = shown(g.getChildAt(i), id);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The first shown view of the given class in a view tree, or null. */
    static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root) && root.isShown()) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                V v = find(g.getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }
}
