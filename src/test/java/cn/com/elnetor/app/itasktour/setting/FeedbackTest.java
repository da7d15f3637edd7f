package cn.com.elnetor.app.itasktour.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Settings → feedback: a written opinion is sent. */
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
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent pick = org.robolectric.Shadows.shadowOf(feedback).getNextStartedActivity();
        assertEquals("the add tile opens the album", Intent.ACTION_PICK, pick.getAction());
        ((EditText) feedback.findViewById(R.id.et_input)).setText("地图加载有点慢");
        feedback.findViewById(R.id.next_step_btn).performClick();
        assertTrue("screen closes", Screens.waitFor(feedback::isFinishing, 10000));
        assertEquals("反馈提交成功", ShadowToast.getTextOfLatestToast());
    }
}
