package cn.com.elnetor.app.itasktour.trace;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.CustomCaptureActivity;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.CampSelectionActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.GroupListActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.PersonalRecordsActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceDetailActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.TrackerPersonalRecordsActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabCampSelectionActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabGroupListActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceDetailActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTrackerPersonalRecordsActivity;

import com.huawei.hms.hmsscankit.RemoteView;
import com.qiniu.droid.rtc.SELROLIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * A player in no team of a trace trip signs up from its push notice: 去活动, the trip's detail screen, 进入, the camp
 * (18102: 小芳 already flees in team 18202, 阿强 and 大伟 are in no team; 17002: an infect-mode grab trip, 铁头 in no team).
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeSignUpTest {

    private StubServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        SELROLIA.deinit();
        server.stop();
    }

    /** A tracker (a fugitive is in): the trip's detail, its camp, his code name; the server puts him in the fugitive's team. */
    @Test
    public void trackerSignsUpFromTheNotice() {
        CampSelectionActivity camp = enter(fromNotice("13800018001", 18102, "夜巷追影", TraceDetailActivity.class), CampSelectionActivity.class);
        camp.findViewById(R.id.tracker_choose_iv).performClick();
        TrackerPersonalRecordsActivity[] rec = new TrackerPersonalRecordsActivity[1];
        assertTrue("records screen", Screens.waitFor(() -> (rec[0] = next(TrackerPersonalRecordsActivity.class)) != null, 5000));
        ((EditText) rec[0].findViewById(R.id.PersonalCodeEt)).setText("夜猫");
        rec[0].findViewById(R.id.save_person_records).performClick();
        GroupListActivity[] group = new GroupListActivity[1];
        assertTrue("team list", Screens.waitFor(() -> (group[0] = next(GroupListActivity.class)) != null, 10000));
        assertTrue("in the fugitive's team", Screens.waitFor(() -> Screens.texts(group[0]).contains("AppCompatTextView groupNumTv: 夜巷队"), 5000));
        assertTrue(TraceSetup.tripJson(18102).contains("\"myTeamId\":18202"));
    }

    /** A fugitive binds his band (scanned, then heard) and signs up: the server keeps him as a fugitive with that band. */
    @Test
    public void fugitiveSignsUpWithABandFromTheNotice() throws Exception {
        CampSelectionActivity camp = enter(fromNotice("13800018004", 18102, "夜巷追影", TraceDetailActivity.class), CampSelectionActivity.class);
        camp.findViewById(R.id.fugitives_choose_iv).performClick();
        PersonalRecordsActivity[] rec = new PersonalRecordsActivity[1];
        assertTrue("records screen", Screens.waitFor(() -> (rec[0] = next(PersonalRecordsActivity.class)) != null, 5000));
        ((EditText) rec[0].findViewById(R.id.PersonalCodeEt)).setText("夜影");
        Screens.waitFor(() -> false, 1000);
        rec[0].findViewById(R.id.scanIv).performClick();
        RemoteView.setStandInScan("C3:18:00:00:00:09");
        assertTrue("scanner", Screens.waitFor(() -> next(CustomCaptureActivity.class) != null, 5000));
        Screens.waitFor(() -> false, 1000); // the band is checked with the server, then listened for
        TraceSetup.beaconSeen("C3:18:00:00:00:09", -60);
        assertTrue("band bound", Screens.waitFor(() -> rec[0].findViewById(R.id.save_person_records).isEnabled(), 5000));
        rec[0].findViewById(R.id.save_person_records).performClick();
        assertTrue("team list", Screens.waitFor(() -> next(GroupListActivity.class) != null, 10000));
        long team = new org.json.JSONObject(TraceSetup.tripJson(18102)).optLong("myTeamId");
        String summary = TraceSetup.otherPlayer(server, "13800018004", "api/mobile/trace-team-trip-summary/" + team + "/18102", "");
        assertTrue(summary, summary.contains("\"fugitives\":[{\"oid\":\"夜影\"") && summary.contains("\"ibeacon\":\"C3:18:00:00:00:09\""));
    }

    /** A grab trip (seeded without a platform): its popup, the infect-mode detail, its camp; a tracker signs up. */
    @Test
    public void grabTrackerSignsUpFromTheNotice() {
        Activity detail = fromNotice("13800017004", 17002, "僵尸围城", GrabTraceDetailActivity.class);
        assertTrue("the trip's mode", Screens.texts(detail).toString().contains("感染模式"));
        GrabCampSelectionActivity camp = enter(detail, GrabCampSelectionActivity.class);
        camp.findViewById(R.id.tracker_choose_iv).performClick();
        GrabTrackerPersonalRecordsActivity[] rec = new GrabTrackerPersonalRecordsActivity[1];
        assertTrue("records screen", Screens.waitFor(() -> (rec[0] = next(GrabTrackerPersonalRecordsActivity.class)) != null, 10000));
        ((EditText) rec[0].findViewById(R.id.PersonalCodeEt)).setText("铁鹰");
        rec[0].findViewById(R.id.save_person_records).performClick();
        GrabGroupListActivity[] group = new GrabGroupListActivity[1];
        assertTrue("group list", Screens.waitFor(() -> (group[0] = next(GrabGroupListActivity.class)) != null, 10000));
        assertTrue("my code in the team", Screens.waitFor(() -> Screens.texts(group[0]).toString().contains("铁鹰"), 5000));
        assertTrue(TraceSetup.tripJson(17002).matches(".*\"myTeamId\":[1-9].*"));
    }

    /** From the main screen: the trip's notice popup (its title), 去活动: the trip's detail screen, which offers 进入. */
    private Activity fromNotice(String phone, long tripId, String title, Class<? extends Activity> detailType) {
        TraceSetup.logIn(server, phone);
        opened.add(Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup());
        Screens.waitFor(() -> false, 1500);
        TraceSetup.pushNotice(tripId, "活动开始了");
        Dialog[] popup = new Dialog[1];
        assertTrue("notice popup", Screens.waitFor(() -> (popup[0] = Screens.latestDialog()) != null
                && popup[0].findViewById(R.id.cancel_trip) != null, 5000));
        assertTrue(Screens.texts(popup[0].getWindow().getDecorView()).contains("AppCompatTextView activity_title: " + title));
        popup[0].findViewById(R.id.cancel_trip).performClick();
        Activity[] detail = new Activity[1];
        assertTrue("detail screen", Screens.waitFor(() -> (detail[0] = next(detailType)) != null, 10000));
        Screens.waitFor(() -> false, 1000);
        assertTrue(Screens.texts(detail[0]).toString(), detail[0].findViewById(R.id.enter).isShown());
        return detail[0];
    }

    /** 进入 on the detail screen: the camp screen. */
    private <T extends Activity> T enter(Activity detail, Class<T> campType) {
        detail.findViewById(R.id.enter).performClick();
        Activity[] camp = new Activity[1];
        assertTrue("camp screen", Screens.waitFor(() -> (camp[0] = next(campType)) != null, 5000));
        for (ActivityController<?> c : opened) {
            if (c.get() == detail) {
                c.pause().stop(); // covered by the camp screen, as Android stops it (its music pauses)
            }
        }
        Screens.waitFor(() -> false, 1000);
        return campType.cast(camp[0]);
    }

    /** Opens the screen of the next intent the app sent, if it is of the given class (closed after the test). */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
                opened.add(c);
                return c.get();
            }
        }
        return null;
    }
}
