package cn.com.elnetor.app.itasktour.usual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.event.UsualEventListActivity;
import cn.com.elnetor.app.itasktour.event.UsualEventMapActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** Common trips: the map's list icon lists them; a row opens that trip's map. */
@RunWith(RobolectricTestRunner.class)
public class CommonTripListTest {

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
    public void listIconShowsTheCommonTripsAndARowOpensItsMap() throws Exception {
        UsualEventMapActivity map = CommonTrip.openByLink(server, 14000, "渡口");
        map.findViewById(R.id.iv_menu_list).performClick();
        UsualEventListActivity list = Screens.startNext(UsualEventListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view_usual_event);
        // The list (once 0 px high) shows its rows: the common trips, first 周末城市漫步.
        assertTrue("rows shown", Screens.waitFor(() -> Screens.texts(rows).contains("AppCompatTextView tv_event_name: 周末城市漫步"), 5000));
        String common = Screens.serverCall(server, "POST", "api/mobile/trips/simple-area/new?page=0&size=10", null, "{\"attribute\":\"COMMON\"}");
        assertEquals(new org.json.JSONArray(common).length() + 2, rows.getAdapter().getItemCount()); // refresh header, the trips, load-more footer
        // A tap on a row opens that trip's map.
        View row = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Screens.texts(rows.getChildAt(i)).toString().contains("周末城市漫步")) row = rows.getChildAt(i);
        }
        row.performClick();
        assertTrue(Screens.nextIs(UsualEventMapActivity.class));
    }
}
