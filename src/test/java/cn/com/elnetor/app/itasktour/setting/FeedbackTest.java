/*
 * Sends feedback from the settings screen and checks which pictures go with it. Pictures are added
 * through a faked album pick. The test writes a small PNG to the cache directory, serves its path
 * from a cursor under a content URI, and returns that URI as the album's result. After one of two
 * pictures is removed, the test reads the last feedback the stub server received and expects only
 * the remaining picture's name in it.
 */
package cn.com.elnetor.app.itasktour.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;

import com.google.gson.JsonArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Settings → feedback: a written opinion is sent, with the pictures left in the grid. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        Screens.startConsented(server);
        assertTrue(Screens.logIn("13800000001", "123456"));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void feedbackIsSent() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
        setting.findViewById(R.id.feedback).performClick();
        FeedbackActivity feedback = Screens.startNext(FeedbackActivity.class);
        assertNotNull("feedback screen opens", feedback);
        android.widget.GridView grid = feedback.findViewById(R.id.gridView1);
        // With no picture chosen yet, position 0 is the add tile.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The album intent is recorded rather than run, so only its action is checked.
        Intent pick = org.robolectric.Shadows.shadowOf(feedback).getNextStartedActivity();
        assertEquals("the add tile opens the album", Intent.ACTION_PICK, pick.getAction());
        ((EditText) feedback.findViewById(R.id.et_input)).setText("地图加载有点慢");
        feedback.findViewById(R.id.next_step_btn).performClick();
        assertTrue("screen closes", Screens.waitFor(feedback::isFinishing, 10000));
        assertEquals("反馈提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removedPictureIsNotSent() throws IOException {
        ActivityController<FeedbackActivity> c = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).setup();
        pick(c, "first.png");
        pick(c, "second.jpg");
        FeedbackActivity feedback = c.get();
        GridView grid = feedback.findViewById(R.id.gridView1);
        // After two picks the grid holds the add tile at 0, first.png at 1 and second.jpg at 2.
        // Clicking position 1 asks to delete first.png, and the positive button confirms it,
        // taking the count from 3 to 2.
        grid.performItemClick(null, 1, 1);
        ((AlertDialog) Screens.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("first picture removed", Screens.waitFor(() -> grid.getAdapter().getCount() == 2, 2000));
        ((EditText) feedback.findViewById(R.id.et_input)).setText("第一张传错了");
        feedback.findViewById(R.id.next_step_btn).performClick();
        assertTrue("screen closes", Screens.waitFor(feedback::isFinishing, 10000));
        // The last entry is the newest feedback the stub server recorded; its imgs array lists the
        // pictures sent with it.
        JsonArray imgs = server.feedbacks().get(server.feedbacks().size() - 1).getAsJsonObject().getAsJsonArray("imgs");
        assertEquals(imgs.toString(), 1, imgs.size());
        // Only second.jpg was kept, so the single entry must end with .jpg.
        assertTrue(imgs.toString(), imgs.get(0).getAsString().endsWith(".jpg"));
    }

    /** Picks a picture of the given file name through the album, as the user does, and waits for its upload. */
    private static void pick(ActivityController<FeedbackActivity> c, String name) throws IOException {
        FeedbackActivity feedback = c.get();
        // The file holds PNG data even when it is named .jpg, so only the name tells the two
        // pictures apart in the upload.
        File file = new File(feedback.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.parse("content://test.album/images/" + name);
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][] {{file.getPath()}});
        // The shadow content resolver answers a query on this URI with the cursor, whose DATA
        // column gives the file path.
        org.robolectric.Shadows.shadowOf(feedback.getContentResolver()).setCursor(uri, cursor);
        ((GridView) feedback.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        Intent album = org.robolectric.Shadows.shadowOf(feedback).getNextStartedActivity();
        ShadowToast.reset();
        // Pausing before the result and resuming after it keeps the activity in the state it is in
        // while the album is on top.
        c.pause();
        // receiveResult pairs the result with the recorded album intent, so the activity's result
        // handler gets the content URI.
        org.robolectric.Shadows.shadowOf(feedback).receiveResult(album, Activity.RESULT_OK, new Intent().setData(uri));
        c.resume();
        // Each pick waits for its own success toast, and the reset above keeps the previous pick's
        // toast from counting.
        assertTrue(name + " uploaded", Screens.waitFor(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }
}
