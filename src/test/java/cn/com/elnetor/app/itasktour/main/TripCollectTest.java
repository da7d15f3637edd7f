/*
 * Collects and then uncollects the first home-list trip by tapping its heart twice. Each time it
 * checks both the heart's image and the server's list of collected trips.
 */
package cn.com.elnetor.app.itasktour.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The heart on a home-list trip collects it; a second tap gives it back. */
@RunWith(RobolectricTestRunner.class)
public class TripCollectTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Fetches the first ten collected trips for the logged-in user as raw text; the checks only
     * need the trip to be in or out of that page.
     */
    private String collected() {
        return Screens.serverCall(server, "POST", "api/mobile/trips/user-trip?type=COLLECT&page=0&size=10", CommonUtil.getToken(), null);
    }

    @Test
    public void heartCollectsAndUncollectsTrip() {
        MainActivity main = MainLogin.loginToMain(server, "13800000001");
        // The first heart on screen, which belongs to the first home row.
        ImageView heart = main.findViewById(R.id.item_fav_iv);
        heart.performClick();
        // The heart's state is read from the resource its drawable was created from.
        assertTrue("the heart turns red", Screens.waitFor(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.mipmap.favor_red, 5000));
        assertTrue(collected().contains("\"title\":\"外滩定向寻宝\""));

        heart.performClick();
        assertTrue("grey again", Screens.waitFor(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.mipmap.favor_gray, 5000));
        // Checks for the title alone, so no trace of the trip may remain in the list.
        assertFalse(collected().contains("外滩定向寻宝"));
    }
}
