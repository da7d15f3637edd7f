/*
 * Covers the trip fee. PayOptionAty takes the trip and team held in iTaskTourManager and creates
 * an order on the server for the option picked. The team is then read back to see each order's
 * type, amount and status. Two further tests pass beans through a Parcel, as an intent to another
 * screen would, and check which fields survive writing and reading back.
 */
package cn.com.elnetor.app.itasktour.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The trip fee: a pay option picked, the order created on the server, the payment left unpaid and told so. */
@RunWith(RobolectricTestRunner.class)
public class PayTripFeeTest {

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
     * Reads the team as the server stores it, where created orders appear.
     */
    private String team20002() {
        return Screens.serverCall(server, "GET", "api/mobile/teams/20002", CommonUtil.getToken(), null);
    }

    @Test
    public void feeOrdersCreatedAndShownUnpaid() {
        Screens.startConsented(server);
        assertTrue(Screens.logIn("13800020001", "123456"));
        // What TempAty's "支付" entry hands over: the full trip and the user's team.
        TripBean trip = TasktourApplication.getGson().fromJson(
                Screens.serverCall(server, "GET", "api/mobile/trips/20002", CommonUtil.getToken(), null), TripBean.class);
        // The intent carries no extras, so the trip and team are placed in the manager before the
        // pay screen is built.
        iTaskTourManager.getInstance().selectTrip = trip;
        iTaskTourManager.getInstance().putBundleData("bundle.full.trip", trip);
        iTaskTourManager.getInstance().putBundleData("bundle.my.team", trip.getMyTeam());
        PayOptionAty pay = Robolectric.buildActivity(PayOptionAty.class,
                new Intent(RuntimeEnvironment.getApplication(), PayOptionAty.class)).setup().get();
        Screens.print("pay", Screens.texts(pay));
        ListView options = pay.findViewById(R.id.lv_pay);
        // Two options are shown, and the clicks below rely on their order: index 0 creates a
        // WX_PAY order and index 1 an ALI_PAY order.
        assertEquals(2, options.getChildCount());
        assertTrue(Screens.texts(options).contains("AppCompatTextView tv_pay_option: 支付宝支付"));

        // No option picked: no order is made and the screen stays as it is.
        pay.findViewById(R.id.next_step_btn).performClick();
        Screens.waitFor(() -> false, 1000);
        // The team has no orders key yet.
        assertFalse(team20002().contains("\"orders\""));

        options.performItemClick(options.getChildAt(1), 1, options.getItemIdAtPosition(1));
        pay.findViewById(R.id.next_step_btn).performClick();
        // With Alipay picked, the order is created and the payment ends with the cancel toast.
        assertTrue(Screens.waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(team20002().contains("\"type\":\"ALI_PAY\",\"amount\":\"30\",\"status\":\"UNPAID\""));

        // WeChat Pay: the order is made, the host has no WeChat to pay with and the app says so.
        options.performItemClick(options.getChildAt(0), 0, options.getItemIdAtPosition(0));
        pay.findViewById(R.id.next_step_btn).performClick();
        assertTrue(Screens.waitFor(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Each option makes its own order for the same 30, and each is left UNPAID.
        assertTrue(team20002().contains("\"type\":\"WX_PAY\",\"amount\":\"30\",\"status\":\"UNPAID\""));
    }

    /** What the system does to a bean put in an intent for another screen. */
    private static <T extends android.os.Parcelable> T throughParcel(T bean) {
        // Parcel.obtain takes a parcel from the pool, and recycle returns it.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(bean, 0);
        // Rewinds to the start, because reading from the write position would find nothing.
        parcel.setDataPosition(0);
        // The bean class's own loader lets readParcelable find its CREATOR.
        T back = parcel.readParcelable(bean.getClass().getClassLoader());
        parcel.recycle();
        return back;
    }

    @Test
    public void testTeamStaysTestThroughParcel() {
        TeamInfoBean team = TasktourApplication.getGson().fromJson(
                Screens.serverCall(server, "GET", "api/mobile/teams/17003", null, null), TeamInfoBean.class);
        assertTrue(team.isTest());
        TeamInfoBean back = throughParcel(team);
        assertTrue("a test team handed on by intent is still a test team", back.isTest());
        // A test team must not also read as a normal one after the round trip.
        assertFalse(back.isNormal());
    }

    @Test
    public void feeTripKeepsPriceAndListFieldsThroughParcel() {
        Screens.startConsented(server);
        assertTrue(Screens.logIn("13800020001", "123456"));
        JsonObject json = JsonParser.parseString(
                Screens.serverCall(server, "GET", "api/mobile/trips/20002", CommonUtil.getToken(), null)).getAsJsonObject();
        // What the trip list and detail add to a trip: collected, liked, its chat group, its NPCs.
        json.addProperty("collect", true);
        json.addProperty("stared", true);
        json.addProperty("tribeId", 20002);
        json.add("npcs", JsonParser.parseString("[{\"latitude\":31.337,\"longitude\":120.575,\"img\":\"/npc/1.png\"}]"));
        TripBean trip = TasktourApplication.getGson().fromJson(json, TripBean.class);

        TripBean back = throughParcel(trip);
        // The price of 30.0 is compared with zero tolerance.
        assertEquals(30.0, back.getPrice(), 0.0);
        assertTrue(back.getCollect());
        assertTrue(back.getStared());
        assertEquals(20002L, back.getTribeId());
        assertEquals(1, back.getNpcs().size());
        assertEquals("/npc/1.png", back.getNpcs().get(0).getImg());
        assertEquals(120.575, back.getNpcs().get(0).getLongitude(), 0.0);
        // The nested team keeps its name through the parcel.
        assertEquals(trip.getMyTeam().getName(), back.getMyTeam().getName());
    }
}
