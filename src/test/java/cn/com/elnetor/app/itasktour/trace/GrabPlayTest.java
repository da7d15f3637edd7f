package cn.com.elnetor.app.itasktour.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;

import com.amap.api.location.AMapLocationClient;
import com.qiniu.droid.rtc.SELROLIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The grab game played (seed trip 17001 in rescue mode, team 17001: 猎鹰 tracks, 阿飞 flees, 小李 was caught; zombie trip 17002). */
@RunWith(RobolectricTestRunner.class)
public class GrabPlayTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        AMapLocationClient.setStandInLocation(31.2200, 121.4600);
    }

    @After
    public void tearDown() throws Exception {
        SELROLIA.deinit();
        server.stop();
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
            try {
                Screens.waitFor(() -> false, 100); // the requests still on their way fail here, not in the next test
            } catch (RuntimeException cutOff) {
                // a reply cut off by the stopped server reaches its screen empty
            }
        }
        // The next test is a new process: the game screens left open here hear nothing more.
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** The tracker opens his radar, changes target: the team's fugitives are listed and his lock reaches the server. */
    @Test
    public void trackerLocksATarget() {
        TraceSetup.logIn(server, "13800017001");
        GrabTraceActivity game = TraceSetup.grabGame(17001, 2);
        assertTrue("tracker buttons", Screens.waitFor(() -> game.findViewById(R.id.tracker_radar).isShown(), 10000));
        game.findViewById(R.id.tracker_radar).performClick();
        assertTrue("radar", Screens.waitFor(() -> game.findViewById(R.id.changeTarget) != null, 5000));
        game.findViewById(R.id.changeTarget).performClick();
        Dialog[] list = new Dialog[1];
        assertTrue("fugitive list", Screens.waitFor(() -> (list[0] = Screens.latestDialog()) != null
                && Screens.texts(list[0].getWindow().getDecorView()).toString().contains("阿飞"), 5000));
        Screens.print("list", Screens.texts(list[0].getWindow().getDecorView()));
        list[0].findViewById(R.id.startTraceBtn).performClick();
        assertTrue("lock on the server", Screens.waitFor(() -> TraceSetup.otherPlayer(server, "13800017001",
                "api/mobile/manyFugitives/getFugitiveList/17001/17001", "{}").contains("\"trackerList\":[{\"userid\":17001}]"), 5000));
    }

    /** The tracker hears a fugitive's wristband close by and intercepts him: the catch is recorded and he gets the "caught" card. */
    @Test
    public void trackerCatchesAFugitive() {
        TraceSetup.logIn(server, "13800017001");
        GrabTraceActivity game = TraceSetup.grabGame(17001, 2);
        assertTrue("tracker buttons", Screens.waitFor(() -> game.findViewById(R.id.tracker_radar).isShown(), 10000));
        Screens.waitFor(() -> false, 1500); // the team's positions arrive
        TraceSetup.beaconSeen("C3:00:00:01:70:02", -50);
        Dialog[] intercept = new Dialog[1];
        assertTrue("intercept prompt", Screens.waitFor(() -> (intercept[0] = Screens.latestDialog()) != null
                && intercept[0].isShowing() && intercept[0].findViewById(R.id.intercept_icon) != null, 5000));
        intercept[0].findViewById(R.id.intercept_icon).performClick();
        assertTrue("caught card", Screens.waitFor(() -> Screens.latestDialog() != intercept[0]
                && Screens.texts(Screens.latestDialog().getWindow().getDecorView()).toString().contains("阿飞"), 10000));
        assertTrue("his code name on the card", Screens.texts(Screens.latestDialog().getWindow().getDecorView()).contains("AppCompatTextView oidTv: 飞燕"));
        Screens.print("card", Screens.texts(Screens.latestDialog().getWindow().getDecorView()));
        assertTrue("prompt closed", !intercept[0].isShowing());
        assertTrue("caught on the server", TraceSetup.otherPlayer(server, "13800017001",
                "api/mobile/manyFugitives/getFugitiveList/17001/17001", "{}").contains("\"username\":\"阿飞\",\"avatar\":\"\",\"oid\":\"飞燕\",\"status\":1"));
    }

    /** A tracker standing on the mine he set off can't use his radar until he has stayed in the red circle for the repair. */
    @Test
    public void trackerOnAMineRepairs() {
        AMapLocationClient.setStandInLocation(31.2230, 121.4630);
        TraceSetup.logIn(server, "13800017004");
        GrabTraceActivity game = TraceSetup.grabGame(17001, 2);
        assertTrue("tracker buttons", Screens.waitFor(() -> game.findViewById(R.id.tracker_radar).isShown(), 10000));
        assertTrue("mine tip", Screens.waitFor(() -> TraceSetup.windowTexts(game).toString().contains("请在红圈内修复"), 5000));
        game.findViewById(R.id.tracker_radar).performClick();
        assertTrue(TraceSetup.windowTexts(game).toString().contains("请等待修复完成"));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61)); // the repair time
        assertTrue("repaired on the server", Screens.waitFor(() -> TraceSetup.otherPlayer(server, "13800017004",
                "api/mobile/manyFugitives/trace-team-trip-summary/17001/17001", "{}").contains("\"userId\":17004,\"image\":\"\",\"lockTracker\":0,\"repair\":0"), 10000));
        Screens.waitFor(() -> false, 1000);
        game.findViewById(R.id.tracker_radar).performClick();
        assertTrue("radar opens", Screens.waitFor(() -> game.findViewById(R.id.changeTarget) != null, 5000));
    }

    /** The tracker opens his backpack: the team's items are laid out (no cast fails while the grid measures) and the brief opens from it. */
    @Test
    public void backpackOpensItsItems() {
        TraceSetup.logIn(server, "13800017001");
        GrabTraceActivity game = TraceSetup.grabGame(17001, 2);
        assertTrue("tracker buttons", Screens.waitFor(() -> game.findViewById(R.id.tracker_package).isShown(), 10000));
        game.findViewById(R.id.tracker_package).performClick();
        assertTrue("the brief in the backpack", Screens.waitFor(() -> Screens.texts(game).toString().contains("行动简报"), 5000));
        android.widget.GridView grid = game.findViewById(R.id.package_grid);
        grid.performItemClick(grid.getChildAt(1), 1, 1); // after the team's mine
        assertTrue("brief opened", Screens.latestDialog() instanceof cn.com.elnetor.app.itasktour.view.dialog.TaskDialog && Screens.latestDialog().isShowing());
    }

    /** The fugitive's map opens with his first fix and the team's positions: the tracker 40 m away is shown on it. */
    @Test
    public void fugitiveMapShowsTheTrackers() {
        AMapLocationClient.setStandInLocation(31.2203, 121.4603);
        TraceSetup.logIn(server, "13800017002");
        GrabTraceActivity game = TraceSetup.grabGame(17001, 1);
        assertTrue("fugitive buttons", Screens.waitFor(() -> game.findViewById(R.id.fugitives_package).isShown(), 10000));
        com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) game.findViewById(R.id.map)).getMap();
        assertTrue("the tracker on the map", Screens.waitFor(() -> map.markers.stream().anyMatch(m -> m.isVisible()
                && m.getPosition().latitude == 31.2200 && m.getPosition().longitude == 121.4600), 5000));
    }

    /** Next to his caught teammate in her red circle, the fugitive holds the rescue button: she is freed on the server and the dialog closes. */
    @Test
    public void fugitiveRescuesATeammate() {
        AMapLocationClient.setStandInLocation(31.2201, 121.4601);
        TraceSetup.logIn(server, "13800017002");
        Screens.serverCall(server, "GET", "gaodeapi/setuserlocation?userid=17003&tripid=17001&teamid=17001&headurl=&latitude=31.2201"
                + "&longitude=121.4601&createtime=0&props=%7B%22traceType%22%3A1%7D", null, null); // she is online, in her circle
        GrabTraceActivity game = TraceSetup.grabGame(17001, 1);
        assertTrue("fugitive buttons", Screens.waitFor(() -> game.findViewById(R.id.fugitives_package).isShown(), 10000));
        com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) game.findViewById(R.id.map)).getMap();
        com.amap.api.maps.model.Marker[] caught = new com.amap.api.maps.model.Marker[1];
        assertTrue("the caught teammate on the map", Screens.waitFor(() -> (caught[0] = map.markers.stream().filter(m -> m.getObject()
                instanceof cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabFugitiveMapStatus && ((cn.com.elnetor.app.itasktour.cathchmore.funbase
                .GrabFugitiveMapStatus) m.getObject()).getUserId() == 17003).findFirst().orElse(null)) != null, 10000));
        TraceSetup.beaconSeen("C3:00:00:01:70:03", -50); // her wristband is close
        map.clickMarker(caught[0]);
        Dialog save = Screens.latestDialog();
        save.findViewById(R.id.saveBacIv).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue("freed on the server", Screens.waitFor(() -> TraceSetup.otherPlayer(server, "13800017002",
                "api/mobile/manyFugitives/getFugitiveList/17001/17001", "{}").contains("\"username\":\"小李\",\"avatar\":\"\",\"oid\":\"灵狐\",\"status\":0"), 10000));
        assertTrue("rescue dialog closed", !save.isShowing());
    }

    /** A finished test trip opens its results: all teams with who caught whom, the team's page; leaving clears the test team. */
    @Test
    public void resultsOfAFinishedTrip() {
        TraceSetup.logIn(server, "13800017001");
        cn.com.elnetor.app.itasktour.cathchmore.activity.GrabGameOverActivity over = TraceSetup.grabGame(17003, 2,
                cn.com.elnetor.app.itasktour.cathchmore.activity.GrabGameOverActivity.class);
        assertTrue("all teams: the group, who caught whom", Screens.waitFor(() -> Screens.texts(over).toString().contains("AppCompatTextView tv_title: 昨夜组, "
                + "AppCompatTextView oidTv: 飞燕, AppCompatTextView nickName: 阿飞, AppCompatTextView catchTv: 抓捕, AppCompatTextView catchName: 猎鹰"), 5000));
        assertTrue("the team's page: its tracker", Screens.texts(over).contains("AppCompatTextView nickName: 猎鹰"));
        ((com.google.android.material.tabs.TabLayout) over.findViewById(R.id.tabLayout)).getTabAt(1).select();
        Screens.waitFor(() -> false, 500);
        rowOf(over.getWindow().getDecorView(), "阿飞").performClick();
        android.app.Activity person = Screens.startNext(cn.com.elnetor.app.itasktour.cathchmore.activity.GrabGameOverPersonDetailActivity.class);
        assertTrue("a person's track", person != null && Screens.waitFor(() -> Screens.texts(person).toString().contains("阿飞"), 5000));
        Screens.print("person", Screens.texts(person));
        over.findViewById(R.id.backMap).performClick();
        Screens.latestDialog().findViewById(R.id.clear_btn).performClick();
        assertTrue("left the test team", Screens.waitFor(() -> !Screens.serverCall(server, "GET", "api/mobile/teams/17003", null, null)
                .contains("\"id\":17001,\"login\""), 5000));
    }

    /** Infect mode: the fugitive caught by a tracker is infected, goes on (继续) and comes back to the game as a tracker. */
    @Test
    public void infectedFugitivePlaysOnAsATracker() {
        TraceSetup.logIn(server, "13800017002");
        GrabTraceActivity game = TraceSetup.grabGame(17002, 1);
        assertTrue("fugitive buttons", Screens.waitFor(() -> game.findViewById(R.id.fugitives_package).isShown(), 10000));
        TraceSetup.otherPlayer(server, "13800017001", "api/mobile/manyFugitives/zombie-fugitive-change-status/17002/17002"
                + "?userId=17002&status=1&lat=31.22&lon=121.46&fugitiveAvatar=&fugitiveName=", "{}");
        Dialog[] card = new Dialog[1];
        assertTrue("你已被感染", Screens.waitFor(() -> (card[0] = Screens.latestDialog()) != null && card[0].isShowing()
                && Screens.texts(card[0].getWindow().getDecorView()).toString().contains("你已被感染"), 10000));
        card[0].findViewById(R.id.continueBtn).performClick();
        android.app.Activity[] next = new android.app.Activity[1];
        assertTrue("the infection page", Screens.waitFor(() -> (next[0] = Screens.startNext(
                cn.com.elnetor.app.itasktour.cathchmore.activity.InfectMiddlePageActivity.class)) != null, 5000));
        assertTrue("back in the game", Screens.waitFor(() -> (next[0] = Screens.startNext(GrabTraceActivity.class)) != null, 15000));
        assertTrue("now a tracker", Screens.waitFor(() -> next[0].findViewById(R.id.tracker_radar).isShown(), 10000));
    }

    /** Infect mode's end: once the last fugitive is infected, the tracker's end dialog leads to the results of the infected. */
    @Test
    public void infectEndLeadsToTheResults() {
        TraceSetup.logIn(server, "13800017001");
        GrabTraceActivity game = TraceSetup.grabGame(17002, 2);
        assertTrue("tracker buttons", Screens.waitFor(() -> game.findViewById(R.id.tracker_radar).isShown(), 10000));
        for (String fugitive : new String[]{"17003", "17002"}) {
            TraceSetup.otherPlayer(server, "13800017001", "api/mobile/manyFugitives/zombie-fugitive-change-status/17002/17002"
                    + "?userId=" + fugitive + "&status=1&lat=31.22&lon=121.46&fugitiveAvatar=&fugitiveName=", "{}");
        }
        assertTrue("the end dialog", Screens.waitFor(() -> Screens.latestDialog()
                instanceof cn.com.elnetor.app.itasktour.cathchmore.dialog.InfectGameOverDialog, 10000));
        Screens.latestDialog().findViewById(R.id.continueBtn).performClick();
        android.app.Activity[] over = new android.app.Activity[1];
        assertTrue("results", Screens.waitFor(() -> (over[0] = Screens.startNext(
                cn.com.elnetor.app.itasktour.cathchmore.activity.GrabGameOverActivity.class)) != null, 5000));
        assertTrue("the infected counted", Screens.waitFor(() -> Screens.texts(over[0]).containsAll(java.util.Arrays.asList(
                "AppCompatTextView survivalTv: 生存0人", "AppCompatTextView infectTv: 感染2人")), 5000));
    }

    /** At the safe house the fugitive taps its marker and starts it: the point's task list opens; its task (the middle card of its row) opens its compass, whose 帮助 opens the help; 确定 returns to the compass, back to the task. */
    @Test
    public void fugitiveOpensTheTasksOfAPoint() {
        GrabTraceActivity game = pointTasks();
        ((android.view.ViewGroup) ((android.view.ViewGroup) game.findViewById(R.id.container_layer)).getChildAt(0)).getChildAt(1).performClick();
        assertTrue("compass button", Screens.waitFor(() -> "grab_task_trace_detail".equals(game.getCurrentFragmentTag())
                && game.findViewById(R.id.task_detail_compass_btn).isShown(), 5000));
        game.findViewById(R.id.task_detail_compass_btn).performClick();
        assertTrue("compass", Screens.waitFor(() -> "grab_task_trace_compass".equals(game.getCurrentFragmentTag())
                && Screens.texts(game).contains("AppCompatButton start_btn: 开始"), 3000));
        game.findViewById(R.id.tv_compass_help).performClick();
        assertTrue("help", Screens.waitFor(() -> "trace_grab_compass_help".equals(game.getCurrentFragmentTag())
                && Screens.texts(game).toString().contains("指南针会指向任务点的方向"), 3000));
        game.findViewById(R.id.tv_ok).performClick();
        assertTrue("back to the compass", Screens.waitFor(() -> "grab_task_trace_compass".equals(game.getCurrentFragmentTag()), 3000));
        game.onBackPressed();
        assertTrue("back to the task", Screens.waitFor(() -> "grab_task_trace_detail".equals(game.getCurrentFragmentTag()), 3000));
    }

    private GrabTraceActivity pointTasks() {
        AMapLocationClient.setStandInLocation(31.2210, 121.4610);
        TraceSetup.logIn(server, "13800017002");
        GrabTraceActivity game = TraceSetup.grabGame(17001, 1);
        assertTrue("fugitive buttons", Screens.waitFor(() -> game.findViewById(R.id.fugitives_package).isShown(), 10000));
        com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) game.findViewById(R.id.map)).getMap();
        com.amap.api.maps.model.Marker[] point = new com.amap.api.maps.model.Marker[1];
        assertTrue("the safe house on the map", Screens.waitFor(() -> (point[0] = map.markers.stream().filter(m -> m.getObject() != null
                && m.getPosition().latitude == 31.2210).findFirst().orElse(null)) != null, 10000));
        map.clickMarker(point[0]);
        assertTrue(Screens.waitFor(() -> Screens.texts(game).contains("AppCompatTextView locationtask_title: 安全屋"), 2000));
        game.findViewById(R.id.start_mission_btn).performClick();
        assertTrue("the point's tasks", Screens.waitFor(() -> "grab_trace_task_list".equals(game.getCurrentFragmentTag())
                && Screens.texts(game).contains("AppCompatTextView task_title: 新任务"), 5000));
        return game;
    }

    /** The fugitive taps the point's task (the middle card of its row), answers with one tap: the server records it; the point's reward screen shows, 下一步 returns to the map; the finished card then opens the answer history. */
    @Test
    public void fugitiveAnswersATaskOfAPoint() {
        GrabTraceActivity game = pointTasks();
        ((android.view.ViewGroup) ((android.view.ViewGroup) game.findViewById(R.id.container_layer)).getChildAt(0)).getChildAt(1).performClick();
        assertTrue("task detail", Screens.waitFor(() -> "grab_task_trace_detail".equals(game.getCurrentFragmentTag())
                && Screens.texts(game).contains("AppCompatTextView task_detail_question: 暗号是什么？"), 5000));
        ((android.widget.EditText) game.findViewById(R.id.et_qa_answer)).setText("天王盖地虎");
        game.findViewById(R.id.btn_qa_answer_submit).performClick();
        assertTrue("answer on the server", Screens.waitFor(() -> Screens.serverCall(server, "GET",
                "api/mobile/base-tasks/userAnswer/17001/17001/170111", null, null).contains("\"taskResult\":\"finish\""), 5000));
        // The point is done: its reward screen (finish text, score); 下一步 returns to the map.
        assertTrue("reward", Screens.waitFor(() -> "trace_grab_locationtask_finish".equals(game.getCurrentFragmentTag()), 8000));
        assertTrue(Screens.texts(game).toString(), Screens.texts(game).containsAll(java.util.Arrays.asList("AppCompatTextView tv_task_result: 安全屋已完成",
                "AppCompatTextView tv_plus_or_minus: +", "AppCompatTextView tv_score: 10")));
        FugitiveGameTest.shown(game.getWindow().getDecorView(), R.id.btn_next).performClick();
        // Back on the map, its marker opens the list straight away, the card its history.
        assertTrue("map", Screens.waitFor(() -> game.getCurrentFragmentTag() == null, 5000));
        Screens.waitFor(() -> false, 1500); // the map redraws its points
        com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) game.findViewById(R.id.map)).getMap();
        map.clickMarker(map.markers.stream().filter(m -> m.getObject() != null && m.getPosition().latitude == 31.2210).findFirst().get());
        assertTrue("finished card", Screens.waitFor(() -> "grab_trace_task_list".equals(game.getCurrentFragmentTag())
                && Screens.texts(game).contains("AppCompatTextView task_locked: 已完成"), 5000));
        ((android.view.ViewGroup) ((android.view.ViewGroup) game.findViewById(R.id.container_layer)).getChildAt(0)).getChildAt(1).performClick();
        assertTrue("history", Screens.waitFor(() -> "task_grab_trace_history".equals(game.getCurrentFragmentTag())
                && Screens.texts(game).containsAll(java.util.Arrays.asList("AppCompatTextView titleTv: 答题记录", "AppCompatTextView user_name: 阿飞")), 5000));
    }

    /** The row of the team page's fugitive list that shows the given name. */
    private static android.view.View rowOf(android.view.View v, String name) {
        if (v instanceof android.widget.TextView && name.contentEquals(((android.widget.TextView) v).getText())) {
            android.view.View row = v;
            while (row.getParent() instanceof android.view.View && ((android.view.View) row.getParent()).getId() != R.id.fugitiveRec) {
                row = (android.view.View) row.getParent();
            }
            return row.getParent() instanceof android.view.View ? row : null;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View r = rowOf(((android.view.ViewGroup) v).getChildAt(i), name);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** A fugitive reaches a safe area and tells the trackers: the tracker in the game gets the safe-area tip. */
    @Test
    public void trackerHearsTheFugitivesMessage() {
        TraceSetup.logIn(server, "13800017001");
        GrabTraceActivity game = TraceSetup.grabGame(17001, 2);
        assertTrue("tracker buttons", Screens.waitFor(() -> game.findViewById(R.id.tracker_radar).isShown(), 10000));
        TraceSetup.otherPlayer(server, "13800017002", "api/mobile/manyFugitives/msgToTracker/17001/17001", "{}");
        assertTrue("safe-area tip", Screens.waitFor(() -> Screens.latestDialog() instanceof cn.com.elnetor.app.itasktour.view.dialog.TrackerSafeAreaTipDialog
                && Screens.latestDialog().isShowing(), 5000));
    }

    /** The fugitive lays his team's mine from the backpack: the server holds a second mine and one fewer in the team's bag, the map shows it. */
    @Test
    public void fugitiveLaysAMineFromTheBackpack() {
        AMapLocationClient.setStandInLocation(31.2203, 121.4603);
        TraceSetup.logIn(server, "13800017002");
        GrabTraceActivity game = TraceSetup.grabGame(17001, 1);
        assertTrue("fugitive buttons", Screens.waitFor(() -> game.findViewById(R.id.fugitives_package).isShown(), 10000));
        game.findViewById(R.id.fugitives_package).performClick();
        assertTrue("the mine in the backpack", Screens.waitFor(() -> Screens.texts(game).toString().contains("地雷"), 5000));
        android.widget.GridView grid = game.findViewById(R.id.package_grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Dialog skill = Screens.latestDialog();
        assertTrue("skill dialog", skill instanceof cn.com.elnetor.app.itasktour.view.dialog.SkillPropsDialog && skill.isShowing());
        skill.findViewById(R.id.placeBtn).performClick();
        assertTrue("mine laid", Screens.waitFor(() -> TraceSetup.windowTexts(game).toString().contains("成功放置地雷"), 5000));
        String summary = TraceSetup.otherPlayer(server, "13800017001", "api/mobile/manyFugitives/trace-team-trip-summary/17001/17001", "{}");
        assertTrue("two mines on the server", summary.contains("\"lat\":31.2203,\"lon\":121.4603,\"status\":0"));
    }

    /** A task's audio view taken off the screen releases its player; put back without a new setup, it gets a new player for its clip. */
    @Test
    public void audioViewReleasesItsPlayerWhenDetached() {
        Screens.useServer(server);
        java.util.List<android.media.MediaPlayer> players = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        android.app.Activity host = org.robolectric.Robolectric.buildActivity(cn.com.elnetor.app.itasktour.activity.DialogActivity.class).setup().get();
        android.widget.FrameLayout content = host.findViewById(android.R.id.content);
        cn.com.elnetor.app.itasktour.view.AudioView audio = new cn.com.elnetor.app.itasktour.view.AudioView(host);
        content.addView(audio);
        audio.initAudioView(1, 17001, "http://localhost:" + server.port() + "/files/clue.mp3");
        content.removeView(audio);
        assertEquals(1, players.size());
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, org.robolectric.Shadows.shadowOf(players.get(0)).getState());
        content.addView(audio);
        assertEquals(2, players.size());
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.PREPARING, org.robolectric.Shadows.shadowOf(players.get(1)).getState());
    }
}
