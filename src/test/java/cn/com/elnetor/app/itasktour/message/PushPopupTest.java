/*
 * Follows a tapped trip notification from the first launch: the login choice, then login, then
 * PopupPushActivity started the way the push SDK starts it. From there, SplashActivity is reached
 * through the popup's link, and MainActivity finally starts the trip detail with the trip id.
 * Robolectric records started intents instead of launching them, so startResolved resolves and
 * builds each queued intent by hand, in the order the app sends them.
 */
package cn.com.elnetor.app.itasktour.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.activity.PopupPushActivity;
import cn.com.elnetor.app.itasktour.activity.SplashActivity;
import cn.com.elnetor.app.itasktour.event.EventDetailAty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** A tapped trip notification: the push SDK opens PopupPushActivity, whose link leads through the launcher to the trip. */
@RunWith(RobolectricTestRunner.class)
public class PushPopupTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Starts the activity the system resolves the next sent intent to. */
    private static Activity startResolved() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Resolving through the package manager matches implicit intents, such as the link sent
        // from the popup, against the manifest's intent filters.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
        assertNotNull("the system finds the screen for " + next, info);
        // Writing the resolved class into the intent makes the built activity receive an explicit
        // intent, as if the system had delivered it.
        next.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        try {
            return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void tappedTripNoticeOpensTheTrip() {
        Screens.startConsented(server);
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)).setup(); // the first launch: the login choice
        assertTrue(Screens.waitFor(() -> Screens.nextIs(cn.com.elnetor.app.itasktour.activity.ChoseLoginActivity.class), 10000));
        assertTrue(Screens.logIn("13800000001", "123456"));
        // Empties the queue of starts made during login, so the first intent read below is the
        // popup's own.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        RuntimeEnvironment.getApplication().startActivity(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                PopupPushActivity.class.getName()).putExtra("title", "新活动").putExtra("summary", "外滩定向寻宝开始了")
                .putExtra("extraMap", "{\"tripid\":\"101\"}").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(startResolved() instanceof PopupPushActivity);
        assertTrue(startResolved() instanceof SplashActivity);
        // A one-slot array lets the lambda keep the MainActivity intent once found, since a lambda
        // can capture only effectively final locals.
        Intent[] main = new Intent[1];
        assertTrue(Screens.waitFor(() -> {
            Intent n = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Other starts queued by the launcher are skipped. Only an intent aimed at
            // MainActivity ends the wait.
            if (n != null && MainActivity.class.getName().equals(n.getComponent().getClassName())) main[0] = n;
            return main[0] != null;
        }, 10000));
        Robolectric.buildActivity(MainActivity.class, main[0]).setup();
        Intent trip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EventDetailAty.class.getName(), trip.getComponent().getClassName());
        // The trip id travels from extraMap's tripid, through the link, into the bundle.trip.id
        // extra.
        assertEquals("101", trip.getStringExtra("bundle.trip.id"));
    }
}
