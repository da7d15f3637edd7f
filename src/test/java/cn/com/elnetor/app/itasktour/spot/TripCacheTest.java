/*
 * Checks that joined trips fetched from the server are written to the local database under the
 * MY_JOINED type and are still listed once the server is stopped. openJoinedTrips reaches
 * TripListActivity through the mine fragment's first entry. The test opens the list twice, first
 * online and then offline, and compares the database contents across both.
 */
package cn.com.elnetor.app.itasktour.spot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.TripListActivity;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.mainfrag.MyFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The joined trips listed from the server are cached in the app's database and listed from it again offline. */
@RunWith(RobolectricTestRunner.class)
public class TripCacheTest {

    private static TripListActivity openJoinedTrips() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MyFragment.newInstance(null)).commitNow();
        // The first entry of the mine page starts the joined-trip list.
        host.findViewById(R.id.first).performClick();
        TripListActivity list = Screens.startNext(TripListActivity.class);
        assertNotNull("joined trips open", list);
        return list;
    }

    @Test
    public void joinedTripsCachedAndReadBack() throws Exception {
        StubServer server = StubServer.start(0);
        Screens.startConsented(server);
        assertTrue(Screens.logIn("13800000001", "123456"));
        TripListActivity list = openJoinedTrips();
        // The database is polled because rows are written only after the network answer arrives.
        assertTrue("cached", Screens.waitFor(() -> !DBManager.getInsatance().getAllTripByType("MY_JOINED").isEmpty(), 8000));
        List<TripBean> cached = DBManager.getInsatance().getAllTripByType("MY_JOINED");
        Screens.print("joined trips", Screens.texts(list));
        assertTrue(cached.stream().anyMatch(t -> "外滩定向寻宝".equals(t.getTitle())));

        // The server gone: the list comes from the database alone.
        server.stop();
        TripListActivity offline = openJoinedTrips();
        Screens.waitFor(() -> false, 500);
        Screens.print("joined trips offline", Screens.texts(offline));
        assertTrue(Screens.texts(offline).toString().contains("外滩定向寻宝"));
        // Reopening offline leaves the cached row count unchanged.
        assertEquals(cached.size(), DBManager.getInsatance().getAllTripByType("MY_JOINED").size());
    }
}
