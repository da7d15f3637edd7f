/*
 * Tests the photo screen in two ways, each with its own stub server, a logged-in user and the
 * camera permission granted. A test registers a static result listener and trip info, launches the
 * screen from a bare host activity, clicks the shutter and waits for the preview. It then swipes:
 * swiping down throws the picture away, and swiping up keeps it. Without trip info, the listener
 * gets a local file path. With trip info, the kept photo is uploaded and the listener gets the
 * stored object's key, which the test fetches back from the server.
 */
package cn.com.elnetor.app.itasktour.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.TakePhotoNewActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** A picture answer's photo: taken through the camera, swiped up to keep it, handed back as a file. */
@RunWith(RobolectricTestRunner.class)
public class TakePhotoTest {

    /**
     * Sends only a down event and an up event 100 ms apart at the same x, with no move events in
     * between. From 300 to 800 is a 500-pixel drag downward, and from 800 to 300 is the same
     * distance upward.
     */
    private static void swipe(TakePhotoNewActivity screen, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        screen.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        screen.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void photoTakenAndKept() throws Exception {
        StubServer server = StubServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        Screens.startConsented(server);
        assertTrue(Screens.logIn("13800000001", "123456"));
        // Granted before launch, so the screen finds the camera permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        // As a picture task's answer view starts it: plain mode, its result handed to the listener.
        TakePhotoNewActivity.setTripInfo(null, null, null);
        // Index 0 holds the listener's success flag as text and index 1 its path; both stay null
        // until the listener runs.
        String[] result = new String[2];
        TakePhotoNewActivity.setOnPictureUpLoadListener((success, path) -> {
            result[0] = String.valueOf(success);
            result[1] = path;
        });
        TakePhotoNewActivity.launch(Robolectric.buildActivity(android.app.Activity.class).setup().get(), 0, 0, 1);
        TakePhotoNewActivity screen = Screens.startNext(TakePhotoNewActivity.class);
        // A fixed pause before the shutter is clicked; a waitFor whose condition never holds only
        // returns at its limit.
        Screens.waitFor(() -> false, 800);
        screen.findViewById(R.id.take_photo_button).performClick();
        assertTrue("picture taken", Screens.waitFor(() -> screen.findViewById(R.id.previewRl).getVisibility() == View.VISIBLE, 5000));

        // A swipe down throws the picture away; another is taken and swiped up to keep it.
        swipe(screen, 300, 800);
        // Discarding takes effect at once, so this is read without a wait.
        assertEquals(View.GONE, screen.findViewById(R.id.previewRl).getVisibility());
        screen.findViewById(R.id.take_photo_button).performClick();
        assertTrue(Screens.waitFor(() -> screen.findViewById(R.id.previewRl).getVisibility() == View.VISIBLE, 5000));
        swipe(screen, 800, 300);
        assertTrue("kept", Screens.waitFor(() -> result[0] != null, 5000));
        assertEquals("true", result[0]);
        // The path doubles as the failure message; the file must exist and hold data.
        assertTrue(result[1], new File(result[1]).length() > 0);
        // Keeping a photo closes the screen after it reports.
        assertTrue(screen.isFinishing());
        server.stop();
    }

    @Test
    public void photoOfATripStepUploaded() throws Exception {
        StubServer server = StubServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        Screens.startConsented(server);
        assertTrue(Screens.logIn("13800000001", "123456"));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        // With a trip and step the kept photo goes to the object store; the listener gets its key.
        String[] result = new String[2];
        TakePhotoNewActivity.setOnPictureUpLoadListener((success, path) -> {
            result[0] = String.valueOf(success);
            result[1] = path;
        });
        // The trip ID, the step ID and the step's text; with these set, the kept photo is
        // uploaded, not just handed back.
        TakePhotoNewActivity.setTripInfo("101", "10003", "和桥拍一张合影");
        TakePhotoNewActivity.launch(Robolectric.buildActivity(android.app.Activity.class).setup().get(), 0, 0, 1);
        TakePhotoNewActivity screen = Screens.startNext(TakePhotoNewActivity.class);
        Screens.waitFor(() -> false, 800);
        screen.findViewById(R.id.take_photo_button).performClick();
        assertTrue(Screens.waitFor(() -> screen.findViewById(R.id.previewRl).getVisibility() == View.VISIBLE, 5000));
        swipe(screen, 800, 300);
        assertTrue("uploaded", Screens.waitFor(() -> result[0] != null, 10000));
        assertEquals("true", result[0]);
        // The key starts with the trip ID and the step ID under TRIP, followed by 1_.
        assertTrue(result[1], result[1].startsWith("/TRIP/101/10003/1_"));
        // Dropping the leading slash turns the key into a server path in the same form as the
        // other calls, such as api/mobile/account.
        String stored = Screens.serverCall(server, "GET", result[1].substring(1), null, null);
        assertTrue(stored.length() > 0);
        server.stop();
    }
}
