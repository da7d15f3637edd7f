package cn.com.elnetor.app.itasktour.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.event.EventDetailAty;
import cn.com.elnetor.app.itasktour.event.UsualEventMapActivity;
import cn.com.elnetor.app.itasktour.message.MessageListActivity;
import cn.com.elnetor.app.itasktour.message.SystemMessageActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The itasktour:// links MainActivity parses, opened on a logged-in main screen. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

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
     * Pops the oldest activity intent the app has started and the test has not yet read, or null
     * once none remain.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The link as Android hands it to the app: MainActivity started with the link as data. */
    private static MainActivity open(MainActivity main, String link) {
        // Drains queued intents so the next call to next() returns what this link started, not
        // what an earlier screen started.
        while (next() != null) {
        }
        // ACTION_VIEW with the link as data and MainActivity as the explicit target; main only
        // serves as the context.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(main, MainActivity.class);
        // setup() runs the whole creation lifecycle, so the link is handled before this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void createTeamLinkCreatesTeamAndOpensTrip() {
        MainActivity main = MainLogin.loginToMain(server, "13800000001");
        open(main, "itasktour://createteam?tripid=104");
        // One-element array so the polling lambda can store the activity it finds.
        EventDetailAty[] detail = new EventDetailAty[1];
        // Polls for up to 10 s, since the team is created on the server before the trip screen
        // opens.
        assertTrue(Screens.waitFor(() -> (detail[0] = Screens.startNext(EventDetailAty.class)) != null, 10000));
        Screens.waitFor(() -> false, 3000);
        assertTrue(Screens.texts(detail[0]).contains("AppCompatTextView tv_team_name: 小明1的队伍"));
        // Reads the trip back with the login token to confirm the team exists on the server and
        // not only on screen.
        String trip = Screens.serverCall(server, "GET", "api/mobile/trips/104", CommonUtil.getToken(), null);
        assertTrue("the server holds the new team", trip.contains("\"myTeam\":{\"id\":") && trip.contains("\"name\":\"小明1的队伍\""));
    }

    @Test
    public void linksOpenTheirScreens() {
        MainActivity main = MainLogin.loginToMain(server, "13800000001");
        open(main, "itasktour://gototrip?tripid=101");
        // A trip link without an attribute opens the event detail screen and passes the trip id as
        // a string extra.
        Intent i = next();
        assertEquals(EventDetailAty.class.getName(), i.getComponent().getClassName());
        assertEquals("101", i.getStringExtra("bundle.trip.id"));

        // With attribute=COMMON, the same kind of trip link opens the map screen instead.
        open(main, "itasktour://gototrip?tripid=104&attribute=COMMON");
        assertEquals(UsualEventMapActivity.class.getName(), next().getComponent().getClassName());

        open(main, "itasktour://notification_message_center");
        assertEquals(SystemMessageActivity.class.getName(), next().getComponent().getClassName());

        // Adding a tribeid moves the message-center link from the system list to that tribe's
        // message list.
        open(main, "itasktour://notification_message_center?tribeid=tribe5");
        assertEquals(MessageListActivity.class.getName(), next().getComponent().getClassName());

        open(main, "itasktour://createteam"); // a link without its trip id leaves the main screen standing

        // The team name is percent-encoded in the query; the assertion below expects it in plain
        // form inside the invitation text, next to the trip's title.
        open(main, "itasktour://invite?tripid=101&teamid=201&teamname=%E5%85%88%E9%94%8B%E9%98%9F&leadername=x");
        // The dialog starts no activity, so there is no intent to read; a short wait lets it
        // appear.
        Screens.waitFor(() -> false, 500);
        List<String> offer = Screens.texts(Screens.latestDialog().getWindow().getDecorView());
        assertTrue(offer.contains("AppCompatTextView group_name: 邀请你加入先锋队战队"));
        assertTrue(offer.contains("AppCompatTextView activity_title: 外滩定向寻宝"));
    }
}
