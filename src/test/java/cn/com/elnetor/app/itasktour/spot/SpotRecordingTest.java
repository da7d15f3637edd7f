/*
 * Drives the spot-recording screens under Robolectric against a local server, with a designer
 * account logged in before each test. The trip list is reached through the mine fragment's third
 * entry, and SpotDetectorActivity records, adjusts and deletes points. serverPoints queries the
 * server directly to confirm what was stored. The helpers chain in order: openTripList, then
 * located, and openSeededTrip combines both. Each waitFor with a condition that never holds is a
 * plain pause that lets posted work, toasts and dialogs settle before the next step.
 */
package cn.com.elnetor.app.itasktour.spot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.mainfrag.MyFragment;
import cn.com.elnetor.app.itasktour.spotdetector.SpotDetectorActivity;
import cn.com.elnetor.app.itasktour.spotdetector.SpotTripListActivity;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Spot recording: a designer's trip list, a new trip, a point recorded at the stand-in location. */
@RunWith(RobolectricTestRunner.class)
public class SpotRecordingTest {

    /**
     * Started in logIn and stopped in stopServer, so each test has its own server.
     */
    private StubServer server;
    private Application app;

    @After
    public void stopServer() {
        server.stop();
    }

    @Before
    public void logIn() throws Exception {
        server = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // Set before any screen asks for a location. located() waits for the accuracy text this
        // fix produces, and the recorded latitude is expected to read back as 31.2305.
        AMapLocationClient.setStandInLocation(31.2305, 121.4705);
        // Both permissions are granted on the application's shadow before any activity starts, so
        // the screens find them already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Screens.startConsented(server);
        // Everything that follows runs under this session, and serverPoints reuses its token.
        assertTrue("designer logs in", Screens.logIn("13800000004", "123456"));
    }

    /** The trip list from the mine page's spot entry (shown to designers), once the list has loaded. */
    private SpotTripListActivity openTripList(int rows) {
        // The mine page of the mainfrag set: no main screen hosts it yet, so a plain host does.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views exist for the click on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MyFragment.newInstance(null)).commitNow();
        // The third entry of the mine page starts the trip list, and startNext picks up the
        // activity that click launched.
        host.findViewById(R.id.three).performClick();
        SpotTripListActivity list = Screens.startNext(SpotTripListActivity.class);
        assertNotNull("trip list opens", list);
        RecyclerView rec = list.findViewById(R.id.my_trip_rec);
        // rows is the exact count expected: 1 with only the existing trip, 2 once a new trip is
        // made. Waiting for that count avoids reading a half-loaded list.
        assertTrue("trip list loads", Screens.waitFor(() -> rec.getAdapter().getItemCount() == rows, 8000));
        // A 300 ms pause so rows are laid out before callers look them up with findViewByPosition,
        // which returns only laid-out rows.
        Screens.waitFor(() -> false, 300);
        return list;
    }

    private SpotDetectorActivity located(SpotDetectorActivity spot) {
        TextView accuracy = spot.findViewById(R.id.position_accuracy);
        // The label starting with the 5 m accuracy text is taken as proof that the fix has
        // arrived. Recording before that would have no coordinates to fill in.
        assertTrue("location fix", Screens.waitFor(() -> accuracy.getText().toString().startsWith("定位精度:5m"), 8000));
        return spot;
    }

    private String pointCount(SpotDetectorActivity spot) {
        // The point-list header, for example "点位列表 (1)" for one point. Tests compare the whole
        // text, so the count sits inside the string.
        return ((TextView) spot.findViewById(R.id.pointListNumTv)).getText().toString();
    }

    @Test
    public void newTripAndPointRecordedAtLocation() {
        SpotTripListActivity list = openTripList(1);
        Screens.print("spot trip list", Screens.texts(list));
        assertTrue(Screens.texts(list).toString().contains("校园寻宝线"));

        list.findViewById(R.id.add_spot_trip).performClick();
        // Add opens a trip-type dialog. traceTv picks one kind, and a second dialog for the name
        // follows after the pause.
        Screens.latestDialog().findViewById(R.id.traceTv).performClick();
        Screens.waitFor(() -> false, 300);
        Dialog name = Screens.latestDialog();
        ((EditText) name.findViewById(R.id.et_input)).setText("滨江夜跑线");
        name.findViewById(R.id.tv_confirm).performClick();
        SpotDetectorActivity[] spot = new SpotDetectorActivity[1];
        // The one-element array lets the lambda keep the activity it found. The detector starts
        // only after the trip is created, so startNext is polled rather than called once.
        assertTrue("detector opens", Screens.waitFor(() -> (spot[0] = Screens.startNext(SpotDetectorActivity.class)) != null, 8000));
        located(spot[0]);
        assertEquals("滨江夜跑线", ((TextView) spot[0].findViewById(R.id.tripNameTv)).getText().toString());

        // Tapping the record area fills the point form from the current fix, which is why the
        // latitude shows 31.2305.
        spot[0].findViewById(R.id.spotPointRl).performClick();
        assertEquals("31.2305", ((TextView) spot[0].findViewById(R.id.latTv)).getText().toString());
        ((EditText) spot[0].findViewById(R.id.editPointEt)).setText("江边灯塔");
        spot[0].findViewById(R.id.savePointTv).performClick();
        // The header going from 0 to 1 shows the save round trip finished.
        assertTrue("point saved", Screens.waitFor(() -> "点位列表 (1)".equals(pointCount(spot[0])), 8000));
        assertEquals("添加点位成功", ShadowToast.getTextOfLatestToast());

        // Read back: the new trip heads the list; opening it loads its point from the server.
        SpotTripListActivity again = openTripList(2);
        RecyclerView rec = again.findViewById(R.id.my_trip_rec);
        View first = rec.getLayoutManager().findViewByPosition(0);
        assertEquals("滨江夜跑线", ((TextView) first.findViewById(R.id.title)).getText().toString());
        first.findViewById(R.id.itemView).performClick();
        SpotDetectorActivity reopened = Screens.startNext(SpotDetectorActivity.class);
        assertNotNull(reopened);
        assertTrue("point loads", Screens.waitFor(() -> "点位列表 (1)".equals(pointCount(reopened)), 8000));
        // The list icon opens the point list, and the 600 ms pause lets it render before its texts
        // are collected.
        reopened.findViewById(R.id.spot_point_list_iv).performClick();
        Screens.waitFor(() -> false, 600);
        Screens.print("reopened trip, point list", Screens.texts(reopened));
        assertTrue(Screens.texts(reopened).toString().contains("江边灯塔"));
    }

    /** The seeded trip opened from the list, as its row's tap opens it. */
    private SpotDetectorActivity openSeededTrip() {
        // A fresh list holds just the one existing trip, so row 0 is that trip.
        SpotTripListActivity list = openTripList(1);
        RecyclerView rec = list.findViewById(R.id.my_trip_rec);
        rec.getLayoutManager().findViewByPosition(0).findViewById(R.id.itemView).performClick();
        SpotDetectorActivity spot = Screens.startNext(SpotDetectorActivity.class);
        assertNotNull(spot);
        located(spot);
        // The trip starts with one point, which pointAdjustedThenDeleted then renames and deletes.
        assertTrue("points load", Screens.waitFor(() -> "点位列表 (1)".equals(pointCount(spot)), 8000));
        return spot;
    }

    private String serverPoints() {
        // Reads trip 601's points straight from the server with the logged-in token, bypassing the
        // screens. An empty point list reads back as "[]".
        return Screens.serverCall(server, "GET", "api/mobile/user-app/location-tasks/601",
                cn.com.elnetor.app.itasktour.util.CommonUtil.getToken(), null);
    }

    @Test
    public void pointAdjustedThenDeleted() {
        SpotDetectorActivity spot = openSeededTrip();
        AMap map = ((MapView) spot.findViewById(R.id.map_view)).getMap();
        Marker point = null;
        // Only markers with an attached object are kept, and the last one found wins.
        for (Marker m : map.markers) {
            if (m.getObject() != null) point = m;
        }
        // Clicking the marker selects its point and fills the banner, whose adjust and delete
        // controls are used below.
        assertTrue(map.clickMarker(point));
        Screens.waitFor(() -> false, 500);
        View banner = spot.findViewById(R.id.banner);
        banner.findViewById(R.id.adjustPoint).performClick();
        Screens.waitFor(() -> false, 700);
        ((EditText) spot.findViewById(R.id.editPointEt)).setText("图书馆北门");
        spot.findViewById(R.id.savePointTv).performClick();
        // This waits on the toast rather than the header, because an update leaves the count
        // unchanged.
        assertTrue("point updated", Screens.waitFor(() -> "修改点位成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertTrue(serverPoints().contains("图书馆北门"));

        Screens.waitFor(() -> false, 900);
        banner.findViewById(R.id.deleteIv).performClick();
        Dialog confirm = Screens.latestDialog();
        // The confirm dialog quotes the point's new name, showing that the rename reached the
        // selected point.
        assertTrue(Screens.texts(confirm.getWindow().getDecorView()).toString().contains("确定要删除【图书馆北门】吗？"));
        confirm.findViewById(R.id.tv_confirm).performClick();
        assertTrue("point deleted", Screens.waitFor(() -> "点位列表 (0)".equals(pointCount(spot)), 8000));
        assertEquals("删除点位成功", ShadowToast.getTextOfLatestToast());
        // Deleting the only point leaves the server's list empty.
        assertEquals("[]", serverPoints());

        // A point's adjustment cancelled: the next new point is added, the adjusted one stays.
        Screens.waitFor(() -> false, 900);
        spot.findViewById(R.id.spotPointRl).performClick();
        ((EditText) spot.findViewById(R.id.editPointEt)).setText("东门");
        spot.findViewById(R.id.savePointTv).performClick();
        assertTrue("point added", Screens.waitFor(() -> "点位列表 (1)".equals(pointCount(spot)), 8000));
        Screens.waitFor(() -> false, 500);
        // Adjust is started on the selected point and then cancelled. The next record tap must
        // create a new point rather than overwrite that one, so the count reaches 2 and 东门 stays
        // on the server.
        banner.findViewById(R.id.adjustPoint).performClick();
        Screens.waitFor(() -> false, 700);
        spot.findViewById(R.id.cancelTv).performClick();
        spot.findViewById(R.id.spotPointRl).performClick();
        Screens.waitFor(() -> false, 900);
        ((EditText) spot.findViewById(R.id.editPointEt)).setText("西门");
        spot.findViewById(R.id.savePointTv).performClick();
        assertTrue("second point added", Screens.waitFor(() -> "点位列表 (2)".equals(pointCount(spot)), 8000));
        assertTrue(serverPoints().contains("东门"));
    }

    @Test
    public void namesAndSharedTripRefused() {
        // A trip name over 30 characters: no trip is made, the detector does not open.
        SpotTripListActivity list = openTripList(1);
        list.findViewById(R.id.add_spot_trip).performClick();
        // professionalTv picks the other trip kind, and the same name check applies to it.
        Screens.latestDialog().findViewById(R.id.professionalTv).performClick();
        Screens.waitFor(() -> false, 300);
        Dialog name = Screens.latestDialog();
        ((EditText) name.findViewById(R.id.et_input)).setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        name.findViewById(R.id.tv_confirm).performClick();
        Screens.waitFor(() -> false, 1000);
        assertEquals("线路名称最多输入30个字符", ShadowToast.getTextOfLatestToast());
        // startNext returns null because no detector was launched.
        assertTrue(Screens.startNext(SpotDetectorActivity.class) == null);

        // Point names: empty, and over 10 characters, are refused; nothing reaches the server.
        SpotDetectorActivity spot = openSeededTrip();
        spot.findViewById(R.id.spotPointRl).performClick();
        EditText title = spot.findViewById(R.id.editPointEt);
        // An empty name first, then 11 characters; each is refused with its own toast.
        title.setText("");
        spot.findViewById(R.id.savePointTv).performClick();
        assertEquals("请输入点位名称", ShadowToast.getTextOfLatestToast());
        // The pause separates the two saves, so the toast read next is the second one.
        Screens.waitFor(() -> false, 900);
        title.setText("一二三四五六七八九十一");
        spot.findViewById(R.id.savePointTv).performClick();
        // The expected text keeps its trailing space, because the toast is compared exactly.
        assertEquals("点位名称最多输入10个字符 ", ShadowToast.getTextOfLatestToast());
        Screens.waitFor(() -> false, 500);
        // The count is still 1, and neither refused name reached the server.
        assertEquals("点位列表 (1)", pointCount(spot));
        assertFalse(serverPoints().contains("一二三"));

        // A trip shared to another account: no point can be collected.
        Intent shared = new Intent(app, SpotDetectorActivity.class).putExtra("tripId", 601).putExtra("lineStyle", "modify")
                .putExtra("tripStyle", 2).putExtra("share_to_eaccount", "13800000001").putExtra("tripName", "校园寻宝线");
        // Built directly from extras that mark trip 601 as shared to another account. It still
        // waits for a fix, so the refusal below comes from sharing, not from a missing location.
        SpotDetectorActivity sharedSpot = located(Robolectric.buildActivity(SpotDetectorActivity.class, shared).setup().get());
        sharedSpot.findViewById(R.id.spotPointRl).performClick();
        assertEquals("该线路处于共享状态，无法采集点位", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, sharedSpot.findViewById(R.id.pointInfoRl).getVisibility());
    }

    @Test
    public void renamedTripKeepsItsNameWhenRebound() {
        SpotTripListActivity list = openTripList(1);
        RecyclerView rec = list.findViewById(R.id.my_trip_rec);
        // A long press opens the row's action dialog, and item1 leads to the rename dialog.
        rec.getLayoutManager().findViewByPosition(0).findViewById(R.id.itemView).performLongClick();
        Screens.waitFor(() -> false, 300);
        Screens.latestDialog().findViewById(R.id.item1).performClick();
        Screens.waitFor(() -> false, 300);
        Dialog name = Screens.latestDialog();
        ((EditText) name.findViewById(R.id.et_input)).setText("操场环线");
        name.findViewById(R.id.tv_confirm).performClick();
        assertTrue("renamed", Screens.waitFor(() -> "线路名称修改成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // the row scrolled away and back: bound again from its trip
        rec.getAdapter().notifyDataSetChanged();
        Screens.waitFor(() -> false, 300);
        assertEquals("操场环线", ((TextView) rec.getLayoutManager().findViewByPosition(0).findViewById(R.id.title)).getText().toString());
    }
}
