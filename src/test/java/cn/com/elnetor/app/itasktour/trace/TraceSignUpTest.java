/*
 * Tests sign-up for trip 18102 under Robolectric. Each test starts its own StubServer and calls
 * campSelection, which logs in a given phone and opens camp selection with the trip JSON. One test
 * takes the fugitive way and scans a band another fugitive holds; the other takes the tracker way
 * to the team list. It then re-reads the trip JSON to confirm where the server placed him.
 */
package cn.com.elnetor.app.itasktour.trace;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.CustomCaptureActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.CampSelectionActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.GroupListActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.PersonalRecordsActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.TrackerPersonalRecordsActivity;

import com.huawei.hms.hmsscankit.RemoteView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Signing up for a one-fugitive trip (18102: 小芳 already flees in team 18202 with band C3:18:00:00:00:03). */
@RunWith(RobolectricTestRunner.class)
public class TraceSignUpTest {

    /**
     * Started before and stopped after every test; login happens per test in campSelection, since
     * each test uses a different phone.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A new fugitive scans the band another fugitive of the trip holds: refused, nothing bound. */
    @Test
    public void bandHeldByAnotherFugitiveIsRefused() {
        // The phone used here is a new fugitive, not the one the class comment says already holds
        // the band.
        CampSelectionActivity camp = campSelection("13800018004");
        camp.findViewById(R.id.fugitives_choose_iv).performClick();
        PersonalRecordsActivity[] rec = new PersonalRecordsActivity[1];
        assertTrue("records screen", Screens.waitFor(() -> (rec[0] = Screens.startNext(PersonalRecordsActivity.class)) != null, 5000));
        Screens.waitFor(() -> false, 1000);
        // The scan is requested first and the scan result set next; the scanner activity is only
        // awaited after both, so its scan returns this address.
        rec[0].findViewById(R.id.scanIv).performClick();
        RemoteView.setStandInScan("C3:18:00:00:00:03");
        CustomCaptureActivity[] scan = new CustomCaptureActivity[1];
        assertTrue("scanner", Screens.waitFor(() -> (scan[0] = Screens.startNext(CustomCaptureActivity.class)) != null, 5000));
        // Up to 5 s for the server's refusal to come back as a tip window on the records screen.
        assertTrue("refused", Screens.waitFor(() -> TraceSetup.windowTexts(rec[0]).toString().contains("该设备已被绑定"), 5000));
        // Nothing bound means the scan button is still shown and the save button stays disabled.
        assertTrue("not bound", rec[0].findViewById(R.id.scanIv).isShown() && !rec[0].findViewById(R.id.save_person_records).isEnabled());
    }

    /** A tracker signs up (the app sends no team): the server places him in the trip's team, beside its fugitive. */
    @Test
    public void trackerJoinsTheTripsTeam() {
        // This phone signs up as a tracker, and the app sends no team with the request.
        CampSelectionActivity camp = campSelection("13800018001");
        camp.findViewById(R.id.tracker_choose_iv).performClick();
        TrackerPersonalRecordsActivity[] rec = new TrackerPersonalRecordsActivity[1];
        assertTrue("records screen", Screens.waitFor(() -> (rec[0] = Screens.startNext(TrackerPersonalRecordsActivity.class)) != null, 5000));
        ((EditText) rec[0].findViewById(R.id.PersonalCodeEt)).setText("夜猫");
        rec[0].findViewById(R.id.save_person_records).performClick();
        GroupListActivity[] group = new GroupListActivity[1];
        assertTrue("team list", Screens.waitFor(() -> (group[0] = Screens.startNext(GroupListActivity.class)) != null, 10000));
        // Both the team name and the new code name must be listed, showing he sits in the
        // fugitive's team.
        assertTrue("in the fugitive's team", Screens.waitFor(() -> Screens.texts(group[0]).contains("AppCompatTextView groupNumTv: 夜巷队")
                && Screens.texts(group[0]).contains("AppCompatTextView oidTv: 夜猫"), 5000));
        // The trip detail, re-fetched as this user, must carry the fugitive's team 18202 as his
        // own.
        assertTrue(TraceSetup.tripJson(18102).contains("\"myTeamId\":18202"));
    }

    private CampSelectionActivity campSelection(String phone) {
        // Login comes first, because tripJson and the camp screen both act as the logged-in user.
        TraceSetup.logIn(server, phone);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CampSelectionActivity.class)
                .putExtra("data", TraceSetup.tripJson(18102)).putExtra("mCreatedType", 0);
        CampSelectionActivity camp = Robolectric.buildActivity(CampSelectionActivity.class, start).setup().get();
        // A full-second wait lets the screen finish its start-up requests before the test clicks.
        Screens.waitFor(() -> false, 1000);
        return camp;
    }
}
