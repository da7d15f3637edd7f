/*
 * Drives a designer's spatial maps from the trip collection screen through the map list, against
 * one stub server shared by the whole class. The single test logs in, grants the camera, location
 * and storage permissions, and registers the ARCore package as installed. It then checks the
 * listed maps, deletes one, renames another and scans a new one, confirming each change in both
 * the server's map list and the row texts. For the new map, the result-returning screens are run
 * one after another with finishForResult, whose results are fed back to the list screen. maps
 * reads the server's view of the user's maps.
 */
package cn.com.elnetor.app.itasktour.spatial;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.UnityPlayerPointActivity;
import cn.com.elnetor.app.itasktour.activity.UnityPlayerPointTestActivity;
import cn.com.elnetor.app.itasktour.setting.TripCollectionActivity;
import cn.com.elnetor.app.itasktour.spotdetector.TripPointListActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.StubServer;

/** AR spatial maps of a designer (TripCollectionActivity by its intent, as nothing starts it): list, rename, delete, scan a new one. */
@RunWith(RobolectricTestRunner.class)
public class SpatialMapsTest {

    /**
     * Static because it is started once before all tests of the class and stopped after them.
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
    public void listRenameDeleteAndScanNewMap() {
        Screens.startConsented(server);
        assertTrue("login", Screens.logIn("13800014002", "123456"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // Registers a package with the ARCore package name so the app finds ARCore installed.
        PackageInfo arCore = new PackageInfo(); // the phone has ARCore
        arCore.packageName = "com.google.ar.core";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(arCore);
        TripCollectionActivity collection = Robolectric.buildActivity(TripCollectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TripCollectionActivity.class)).setup().get();
        collection.findViewById(R.id.trip_point_collection).performClick();
        TripPointListActivity list = Screens.startNext(TripPointListActivity.class);
        RecyclerView rows = list.findViewById(R.id.my_trip_rec);
        // Screens.texts writes each text as the view's class, its ID name and its text, so the
        // search string must match that form exactly.
        assertTrue("maps listed", Screens.waitFor(() -> Screens.texts(rows).contains("AppCompatTextView titleTv: 雕塑广场"), 5000));
        Screens.print("maps", Screens.texts(list));
        assertTrue(Screens.texts(list).contains("AppCompatTextView pointNumTv: 2/5"));

        // Delete the newest map, rename the other.
        rows.getChildAt(0).findViewById(R.id.threePointIv).performClick();
        Screens.waitFor(() -> false, 300);
        Screens.latestDialog().findViewById(R.id.item1).performClick();
        Screens.waitFor(() -> false, 300);
        Screens.latestDialog().findViewById(R.id.tv_confirm).performClick();
        // Checked on the server first, then in the list, which reloads on its own.
        assertTrue("deleted", Screens.waitFor(() -> !maps().contains("雕塑广场"), 5000));
        // With the newest map gone, the remaining map moves to the first row, so getChildAt(0) now
        // reaches it.
        assertTrue(Screens.waitFor(() -> Screens.texts(rows).contains("AppCompatTextView titleTv: 大厅入口"), 5000));
        rows.getChildAt(0).findViewById(R.id.threePointIv).performClick();
        Screens.waitFor(() -> false, 300);
        Screens.latestDialog().findViewById(R.id.item2).performClick();
        Screens.waitFor(() -> false, 300);
        ((TextView) Screens.latestDialog().findViewById(R.id.et_input)).setText("大厅东门");
        Screens.latestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue("renamed", Screens.waitFor(() -> maps().contains("大厅东门"), 5000));
        assertTrue(Screens.waitFor(() -> Screens.texts(rows).contains("AppCompatTextView titleTv: 大厅东门"), 5000));

        // Scan a new one: its name, the collection notice, the Unity device check, the scan, the preview's upload.
        Screens.waitFor(() -> false, 1000);
        // Adding asks for the name first; the collection notice is confirmed with tv_agree after
        // that.
        list.findViewById(R.id.add_spot_trip).performClick();
        Screens.waitFor(() -> false, 300);
        ((TextView) Screens.latestDialog().findViewById(R.id.et_input)).setText("新大厅");
        Screens.latestDialog().findViewById(R.id.tv_confirm).performClick();
        Screens.waitFor(() -> false, 500);
        Screens.latestDialog().findViewById(R.id.tv_agree).performClick();
        // The device check screen is started before the scan screen, and each must return its
        // result before the next starts.
        finishForResult(list, UnityPlayerPointTestActivity.class);
        finishForResult(list, UnityPlayerPointActivity.class);
        assertTrue("new map saved", Screens.waitFor(() -> maps().contains("新大厅"), 8000));
        assertTrue("and listed", Screens.waitFor(() -> Screens.texts(rows).contains("AppCompatTextView titleTv: 新大厅"), 5000));
        // The other row is unchanged, so this count still reads 2/5.
        assertTrue(Screens.texts(list).contains("AppCompatTextView pointNumTv: 2/5"));
    }

    /** The user's maps on the server. */
    private static String maps() {
        // Asks for the first page of up to ten maps with an empty query; the user has at most two
        // here.
        return Screens.serverCall(server, "GET", "api/mobile/spatialmap/maps?page=0&size=10&query=", CommonUtil.getToken(), null);
    }

    /** Runs the screen the list started for a result until it finishes, and hands its result back. */
    private static void finishForResult(Activity from, Class<? extends Activity> type) {
        // A one-slot array lets the polling lambda hand out the request it found.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // Each poll removes the request it returns, so requests for other screens are skipped
        // until one targets type.
        assertTrue(type.getSimpleName(), Screens.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null
                && next[0].intent.getComponent().getClassName().equals(type.getName()), 5000));
        // Builds the screen from the very intent the list sent, so it sees the same extras.
        Activity screen = Robolectric.buildActivity(type, next[0].intent).setup().get();
        assertTrue(type.getSimpleName() + " returns", Screens.waitFor(screen::isFinishing, 5000));
        // receiveResult matches the intent to the list's original request and delivers the
        // finished screen's result code and intent to it.
        shadowOf(from).receiveResult(next[0].intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
