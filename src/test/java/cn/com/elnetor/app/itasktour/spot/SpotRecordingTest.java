package cn.com.elnetor.app.itasktour.spot;

import static org.junit.Assert.assertEquals;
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

import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.spotdetector.SpotDetectorActivity;
import cn.com.elnetor.app.itasktour.spotdetector.SpotTripListActivity;

import com.amap.api.location.AMapLocationClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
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

    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        AMapLocationClient.setStandInLocation(31.2305, 121.4705);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Screens.startConsented(server);
        assertTrue("designer logs in", Screens.logIn("13800000004", "123456"));
    }

    /** The trip list as MyFragment's spot entry opens it, once the list has loaded. */
    private SpotTripListActivity openTripList(int rows) {
        SpotTripListActivity list = Robolectric.buildActivity(SpotTripListActivity.class,
                new Intent(app, SpotTripListActivity.class)).setup().get();
        RecyclerView rec = list.findViewById(R.id.my_trip_rec);
        assertTrue("trip list loads", Screens.waitFor(() -> rec.getAdapter().getItemCount() == rows, 8000));
        Screens.waitFor(() -> false, 300);
        return list;
    }

    private SpotDetectorActivity located(SpotDetectorActivity spot) {
        TextView accuracy = spot.findViewById(R.id.position_accuracy);
        assertTrue("location fix", Screens.waitFor(() -> accuracy.getText().toString().startsWith("定位精度:5m"), 8000));
        return spot;
    }

    private String pointCount(SpotDetectorActivity spot) {
        return ((TextView) spot.findViewById(R.id.pointListNumTv)).getText().toString();
    }

    @Test
    public void newTripAndPointRecordedAtLocation() {
        SpotTripListActivity list = openTripList(1);
        Screens.print("spot trip list", Screens.texts(list));
        assertTrue(Screens.texts(list).toString().contains("校园寻宝线"));

        list.findViewById(R.id.add_spot_trip).performClick();
        Screens.latestDialog().findViewById(R.id.traceTv).performClick();
        Screens.waitFor(() -> false, 300);
        Dialog name = Screens.latestDialog();
        ((EditText) name.findViewById(R.id.et_input)).setText("滨江夜跑线");
        name.findViewById(R.id.tv_confirm).performClick();
        SpotDetectorActivity[] spot = new SpotDetectorActivity[1];
        assertTrue("detector opens", Screens.waitFor(() -> (spot[0] = Screens.startNext(SpotDetectorActivity.class)) != null, 8000));
        located(spot[0]);
        assertEquals("滨江夜跑线", ((TextView) spot[0].findViewById(R.id.tripNameTv)).getText().toString());

        spot[0].findViewById(R.id.spotPointRl).performClick();
        assertEquals("31.2305", ((TextView) spot[0].findViewById(R.id.latTv)).getText().toString());
        ((EditText) spot[0].findViewById(R.id.editPointEt)).setText("江边灯塔");
        spot[0].findViewById(R.id.savePointTv).performClick();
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
        Screens.print("reopened trip", Screens.texts(reopened));
        assertTrue(Screens.texts(reopened).toString().contains("江边灯塔"));
    }
}
