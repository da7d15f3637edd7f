/*
 * Drives the in-app push path by broadcasting the push SDK's received and opened actions to the
 * app while the main screen is up. The received broadcast must raise a dialog holding the summary
 * and store exactly one team-message row. The opened broadcast must start one activity whose data
 * is the trip link built from the tripid in extraMap.
 */
package cn.com.elnetor.app.itasktour.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.db.DBHelper;
import cn.com.elnetor.app.itasktour.db.greendao.MessageTeamBeanDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** A notification pushed while the app is open: stored once and shown over the screen; tapped, it opens its trip once. */
@RunWith(RobolectricTestRunner.class)
public class PushInAppTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** What the push SDK broadcasts to the app for a notification. */
    private static void push(String action) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to this app's receivers. extraMap carries JSON with
        // tripid 101, which the opened case turns into the link checked later.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("title", "活动提醒")
                .putExtra("summary", "外滩定向寻宝马上开始").putExtra("extraMap", "{\"tripid\":\"101\"}"));
    }

    @Test
    public void receivedShowsOverTheScreenAndTapOpensOnce() {
        Screens.startConsented(server);
        assertTrue(Screens.logIn("13800000001", "123456"));
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        Screens.waitFor(() -> false, 1500);
        push("com.alibaba.push2.action.NOTIFICATION_RECEIVED");
        assertTrue("the in-app popup", Screens.waitFor(() -> Screens.latestDialog() != null && Screens.latestDialog().isShowing()
                && Screens.texts(Screens.latestDialog().getWindow().getDecorView()).toString().contains("外滩定向寻宝马上开始"), 5000));
        MessageTeamBeanDao dao = DBHelper.getInstance().getSession().getMessageTeamBeanDao();
        // Rows are counted by message text, so a count of 2 would mean the received broadcast was
        // stored twice.
        assertEquals("stored once", 1, dao.queryBuilder().where(MessageTeamBeanDao.Properties.Message.eq("外滩定向寻宝马上开始")).count());

        // Drains every activity start queued so far, so the next read sees only what the opened
        // broadcast starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        push("com.alibaba.push2.action.NOTIFICATION_OPENED");
        Screens.waitFor(() -> false, 500);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("itasktour://gototrip?tripid=101", opened.getDataString());
        // A second queued start here would mean the tap was handled twice.
        assertNull("started once", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
