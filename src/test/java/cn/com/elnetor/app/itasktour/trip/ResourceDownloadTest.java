/*
 * Checks a trip whose detail first offers to download route resources. The test logs in, opens the
 * detail for trip 20001 from MainActivity and waits for the download label. It grants storage and
 * location, gives the data directory a size and taps. The files must land under the external
 * resource folder and the update date must be recorded in the database. A second tap, more than
 * 800 ms later, must open the game.
 */
package cn.com.elnetor.app.itasktour.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.event.EventDetailAty;
import cn.com.elnetor.app.itasktour.event.GameNewActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import server.StubServer;

/** A trip with route resources: the detail offers their download, fetches and records them, then starts the trip. */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloadTest {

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
    public void resourcesDownloadedRecordedThenTripStarts() throws Exception {
        // Consent and server address are set before logging in, so the login request goes to this
        // server.
        Screens.startConsented(server);
        assertTrue(Screens.logIn("13800020001", "123456"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // The detail is opened from a running MainActivity, and its started screen is then picked
        // up.
        EventDetailAty.start2(main, "20001");
        EventDetailAty detail = Screens.startNext(EventDetailAty.class);
        assertNotNull(detail);
        TextView go = detail.findViewById(R.id.tv_team_go);
        // The label starts with the download prefix, followed by a bracketed part, while resources
        // are still missing.
        assertTrue(Screens.waitFor(() -> go.getText().toString().startsWith("下载线路资源("), 8000));
        // The permissions are granted only now, just before the tap that needs them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // The data directory gets 1<<20 = 1,048,576 blocks, with 1<<19 = 524,288 free and as many
        // available, so the download sees free space.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);

        go.performClick();
        // The label switches to the start text once every resource is fetched, which can take up
        // to 10 s.
        assertTrue(Screens.waitFor(() -> "开始活动".contentEquals(go.getText()), 10000));
        // Files go to the "resource" external folder, in a subfolder named after the trip id.
        File dir = new File(detail.getExternalFilesDir("resource"), "20001");
        assertEquals("拙政园导览", new String(Files.readAllBytes(new File(dir, "guide20001.txt").toPath()), "UTF-8"));
        assertTrue(new File(dir, "route20001.json").exists());
        // The cache row for trip 20001 keeps the update date the server sent, so later visits can
        // compare against it.
        assertEquals("2026-01-05T00:00:00Z", DBManager.getInsatance().getCacheFiles(20001).getUpdateDate());

        Screens.waitFor(() -> false, 1000); // a second tap within 800 ms is dropped
        go.performClick();
        // A new game screen is expected from the second tap.
        assertTrue("game opens", Screens.waitFor(() -> Screens.nextIs(GameNewActivity.class), 10000));
    }
}

