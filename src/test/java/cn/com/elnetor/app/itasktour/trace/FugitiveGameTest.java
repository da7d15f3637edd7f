package cn.com.elnetor.app.itasktour.trace;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.GameOverActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.GroupListActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.ReceiveTaskActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
import cn.com.elnetor.app.itasktour.catchone.dialog.ActionCodeDialog;
import cn.com.elnetor.app.itasktour.service.LocationService;
import cn.com.elnetor.app.itasktour.service.Utils;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.blankj.utilcode.util.SPUtils;
import com.qiniu.droid.rtc.SELROLIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * The one-fugitive trace game from the push notice on (trip 18103, team 18203: 阿飞 flees with mines, jammer, detect,
 * wiretap; 阿强 tracks; 18104 a test round of 大伟; 18105 two teams, 阿飞 already caught by 阿强).
 */
@RunWith(RobolectricTestRunner.class)
public class FugitiveGameTest {

    private StubServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        AMapLocationClient.setStandInLocation(31.2301, 121.4701);
        SPUtils.getInstance("TRACE_COMMAND").clear(); // a new install: no action code given yet
    }

    @After
    public void tearDown() {
        // The screens close (as the process ends), so none of them hears the next test's events.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        SELROLIA.deinit();
        server.stop();
    }

    /** On a trip with an end date the equipment loads (2 mines); a mine laid is drawn, counted down and kept by the server. */
    @Test
    public void mineIsLaidWhereTheFugitiveStands() {
        TraceActivity game = inGame("13800018002", 18103, "钟楼猎影");
        assertTrue("mines loaded", Screens.waitFor(() -> Screens.texts(game).contains("AppCompatTextView bomb_num_tv: 2"), 5000));
        useSkill(game, R.id.mineRl);
        assertTrue("mine laid", Screens.waitFor(() -> TraceSetup.windowTexts(game).toString().contains("成功放置地雷")
                && Screens.texts(game).contains("AppCompatTextView bomb_num_tv: 1"), 5000));
        String summary = summary("13800018002");
        assertTrue(summary, summary.contains("\"mines\":[{") && summary.contains("\"lat\":31.2301"));
    }

    /** The jammer hides the fugitive and detect shows the trackers: each skill's reply is read and its time recorded. */
    @Test
    public void jammerAndDetectTakeEffect() {
        TraceActivity game = inGame("13800018002", 18103, "钟楼猎影");
        assertTrue("equipment loaded", Screens.waitFor(() -> Screens.texts(game).contains("AppCompatTextView bomb_num_tv: 2"), 5000));
        useSkill(game, R.id.jammerRl);
        assertTrue("hidden", Screens.waitFor(() -> TraceSetup.windowTexts(game).toString().contains("隐身成功，位置信息已隐藏"), 5000));
        Screens.waitFor(() -> false, 1000);
        useSkill(game, R.id.detectRl);
        assertTrue("trackers shown", Screens.waitFor(() -> TraceSetup.windowTexts(game).toString().contains("正在显示追踪者位置"), 5000));
        String summary = summary("13800018002");
        assertTrue(summary, summary.contains("\"hideOver\"") && summary.contains("\"detectOver\""));
    }

    /** The fugitive's backpack lists the team's equipment. */
    @Test
    public void backpackListsTheEquipment() {
        TraceActivity game = inGame("13800018002", 18103, "钟楼猎影");
        assertTrue("equipment loaded", Screens.waitFor(() -> Screens.texts(game).contains("AppCompatTextView bomb_num_tv: 2"), 5000));
        game.findViewById(R.id.fugitives_package).performClick();
        assertTrue("backpack", Screens.waitFor(() -> Screens.texts(game).toString().contains("干扰器"), 5000));
        String shown = Screens.texts(game).toString();
        assertTrue(shown, shown.contains("地雷") && shown.contains("侦查") && shown.contains("窃听"));
    }

    /** The trip's safe areas keep the fugitive's round open (no task left would end it); Bluetooth off is then a break of the rules. */
    @Test
    public void safeAreasKeepTheRoundOpen() {
        TraceActivity game = inGame("13800018002", 18103, "钟楼猎影");
        assertTrue("equipment loaded", Screens.waitFor(() -> Screens.texts(game).contains("AppCompatTextView bomb_num_tv: 2"), 5000));
        Screens.waitFor(() -> false, 3000);
        assertTrue("round still open", TraceSetup.tripJson(18103).contains("\"finish\":false"));
        bluetoothOff();
    }

    /** Bluetooth stays off through the warning's countdown: the break is reported and the fugitive is out (status 3). */
    @Test
    public void breakRuleCountdownPutsTheFugitiveOut() {
        TraceActivity game = inGame("13800018002", 18103, "钟楼猎影");
        assertTrue("equipment loaded", Screens.waitFor(() -> Screens.texts(game).contains("AppCompatTextView bomb_num_tv: 2"), 5000));
        Dialog warning = bluetoothOff();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the trip's violationsTime
        assertTrue("reported", Screens.waitFor(() -> summary("13800018002").contains("\"ibeacon\":\"C3:18:00:00:00:02\",\"status\":3"), 5000));
        assertTrue("warning closed", Screens.waitFor(() -> !warning.isShowing(), 5000));
    }

    /** The tracker steps on the fugitive's mine: he repairs for 60 s (radar blocked), then the server has him repaired. */
    @Test
    public void trackerOnAMineRepairs() {
        TraceSetup.otherPlayer(server, "13800018002", "api/mobile/trace-use-equip/18203/18103/18301?lon=121.4701&lat=31.2301", "");
        AMapLocationClient.setStandInLocation(31.2400, 121.4701);
        TraceActivity game = inGame("13800018001", 18103, "钟楼猎影");
        Screens.waitFor(() -> false, 3000); // he walks onto the mine
        AMapLocationClient.setStandInLocation(31.2301, 121.4701);
        assertTrue("mine hit", Screens.waitFor(() -> summary("13800018001").contains("\"touchers\":\"18001\""), 10000));
        assertTrue("repairing", Screens.waitFor(() -> Screens.texts(game).toString().contains("正在修复"), 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue("repaired", Screens.waitFor(() -> summary("13800018001").contains("\"repair\":0"), 5000));
    }

    /** Leaving a test trace (a test team's round): 清除 takes the player out of the test team and closes the game. */
    @Test
    public void testTraceIsCleared() {
        TraceActivity game = inGame("13800018004", 18104, "钟楼试炼");
        Screens.waitFor(() -> false, 2000);
        game.onBackPressed();
        Dialog ask = Screens.latestDialog();
        assertTrue(Screens.texts(ask.getWindow().getDecorView()).toString().contains("是否保留测试数据？"));
        ask.findViewById(R.id.clear_btn).performClick();
        assertTrue("game closed", Screens.waitFor(game::isFinishing, 5000));
        assertTrue("left the test team", TraceSetup.tripJson(18104).contains("\"myTeamId\":0"));
    }

    /** The fugitive signs in at a safe area and has escaped (a test round: its safe areas are open from the start). */
    @Test
    public void safeAreaSignInEscapes() {
        TraceActivity game = inGame("13800018004", 18104, "钟楼试炼");
        tapPointAt(game, new LatLng(31.2302, 121.4702));
        View signIn = shown(game.getWindow().getDecorView(), R.id.start_mission_btn);
        assertTrue(Screens.texts(game).toString(), signIn != null && Screens.texts(game).contains("AppCompatTextView locationtask_title: 试炼安全区"));
        signIn.performClick();
        assertTrue("escaped card", Screens.waitFor(() -> Screens.texts(Screens.latestDialog().getWindow().getDecorView())
                .contains("AppCompatTextView text_info: 成功逃脱"), 5000));
        String summary = TraceSetup.otherPlayer(server, "13800018004", "api/mobile/trace-team-trip-summary/18204/18104", "");
        assertTrue(summary, summary.contains("\"ibeacon\":\"C3:18:00:00:00:04\",\"status\":2"));
    }

    /** The fugitive starts a point that is no safe area and answers its task: the point's reward screen (finish text, score), 下一步 returns to the map. */
    @Test
    public void finishedPointShowsItsReward() {
        TraceActivity game = inGame("13800018004", 18104, "钟楼试炼");
        tapPointAt(game, new LatLng(31.2300, 121.4700));
        shown(game.getWindow().getDecorView(), R.id.start_mission_btn).performClick();
        assertTrue("the point's tasks", Screens.waitFor(() -> "trace_task_list".equals(game.getCurrentFragmentTag())
                && shown(game.getWindow().getDecorView(), R.id.container_layer) != null
                && ((ViewGroup) shown(game.getWindow().getDecorView(), R.id.container_layer)).getChildCount() > 0, 5000));
        ((ViewGroup) ((ViewGroup) shown(game.getWindow().getDecorView(), R.id.container_layer)).getChildAt(0)).getChildAt(1).performClick();
        assertTrue("task detail", Screens.waitFor(() -> "task_trace_detail".equals(game.getCurrentFragmentTag())
                && shown(game.getWindow().getDecorView(), R.id.btn_qa_answer_submit) != null, 5000));
        ((EditText) shown(game.getWindow().getDecorView(), R.id.et_qa_answer)).setText("12");
        shown(game.getWindow().getDecorView(), R.id.btn_qa_answer_submit).performClick();
        assertTrue("reward", Screens.waitFor(() -> "trace_locationtask_finish".equals(game.getCurrentFragmentTag()), 8000));
        assertTrue(Screens.texts(game).toString(), Screens.texts(game).containsAll(java.util.Arrays.asList(
                "AppCompatTextView tv_task_result: 钟楼广场已完成", "AppCompatTextView tv_plus_or_minus: +", "AppCompatTextView tv_score: 8")));
        shown(game.getWindow().getDecorView(), R.id.btn_next).performClick();
        assertTrue("map", Screens.waitFor(() -> game.getCurrentFragmentTag() == null, 5000));
    }

    /** Taps the game map's point marker at the place (a safe area or a task point). */
    private static void tapPointAt(TraceActivity game, LatLng at) {
        assertTrue("map", Screens.waitFor(() -> find(game.getWindow().getDecorView(), MapView.class) != null, 5000));
        AMap map = find(game.getWindow().getDecorView(), MapView.class).getMap();
        Marker[] point = new Marker[1];
        assertTrue("point marker", Screens.waitFor(() -> (point[0] = map.markers.stream().filter(m -> m.getObject() != null
                && m.getPosition().equals(at)).findFirst().orElse(null)) != null, 8000));
        map.clickMarker(point[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View shown(View root, int id) {
        if (root.getId() == id && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A tracker whose fugitive is caught goes on (继续追踪) after another team's running fugitive, back into the game. */
    @Test
    public void trackerContinuesAfterAnotherFugitive() {
        fromNotice("13800018001", 18105);
        GameOverActivity[] over = new GameOverActivity[1];
        assertTrue("results", Screens.waitFor(() -> (over[0] = next(GameOverActivity.class)) != null, 10000));
        assertTrue("continue offered", Screens.waitFor(() -> over[0].findViewById(R.id.continueTrackerTv).isShown(), 5000));
        Screens.waitFor(() -> false, 1000);
        over[0].findViewById(R.id.continueTrackerTv).performClick();
        assertTrue("order", Screens.waitFor(() -> Screens.latestDialog().findViewById(R.id.startTraceBtn) != null
                && Screens.texts(Screens.latestDialog().getWindow().getDecorView()).toString().contains("小芳"), 5000));
        Screens.waitFor(() -> false, 1000);
        Screens.latestDialog().findViewById(R.id.startTraceBtn).performClick();
        assertTrue("back in the game", Screens.waitFor(() -> next(TraceActivity.class) != null, 10000));
        assertTrue(TraceSetup.tripJson(18105).contains("\"myTeamId\":18206"));
    }

    private static Dialog bluetoothOff() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertTrue("break-rule warning", Screens.waitFor(() -> Screens.texts(Screens.latestDialog().getWindow().getDecorView())
                .contains("AppCompatTextView check_text: 请开启手机蓝牙，否则任务将失败！"), 5000));
        return Screens.latestDialog();
    }

    /** A tracker catches the fugitive: the fugitive's result card names the catcher. */
    @Test
    public void caughtCardNamesTheCatcher() {
        TraceActivity game = inGame("13800018002", 18103, "钟楼猎影");
        assertTrue("equipment loaded", Screens.waitFor(() -> Screens.texts(game).contains("AppCompatTextView bomb_num_tv: 2"), 5000));
        TraceSetup.otherPlayer(server, "13800018001", "api/mobile/trace-change-status/18203/18103?userId=18002&status=1", "");
        assertTrue("caught card", Screens.waitFor(() -> Screens.texts(Screens.latestDialog().getWindow().getDecorView())
                .contains("AppCompatTextView text_info: 抓捕者「阿强」"), 10000));
    }

    /** The chase runs the location service, whose reports the game screen listens to; leaving the game stops it. */
    @Test
    public void locationServiceRunsDuringTheChase() {
        TraceActivity game = inGame("13800018002", 18103, "钟楼猎影");
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null
                && !LocationService.class.getName().equals(service.getComponent().getClassName())) {
        }
        assertNotNull("location service started", service);
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        boolean heard = false;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            heard |= w.getIntentFilter().hasAction(TraceActivity.RECEIVER_ACTION);
        }
        assertTrue("the game hears the service", heard);
        opened.remove(opened.size() - 1).pause().stop().destroy();
        boolean stopped = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            stopped |= Utils.createCloseIntent().getAction().equals(sent.getAction());
        }
        assertTrue("service stopped", stopped);
    }

    private static void useSkill(TraceActivity game, int button) {
        game.findViewById(button).performClick();
        Dialog skill = Screens.latestDialog();
        Screens.waitFor(() -> false, 1000); // the player reads the card before the tap
        assertNotNull(skill.findViewById(R.id.placeBtn));
        skill.findViewById(R.id.placeBtn).performClick();
    }

    private String summary(String phone) {
        return TraceSetup.otherPlayer(server, phone, "api/mobile/trace-team-trip-summary/18203/18103", "");
    }

    /** From the main screen: the trip's push notice, its 去活动, the team list, the action code, the task: the game screen. */
    TraceActivity inGame(String phone, long tripId, String actionCode) {
        fromNotice(phone, tripId);
        GroupListActivity[] group = new GroupListActivity[1];
        assertTrue("team list", Screens.waitFor(() -> (group[0] = next(GroupListActivity.class)) != null, 10000));
        Screens.waitFor(() -> false, 1000);
        group[0].findViewById(R.id.enter).performClick();
        ActionCodeDialog code = (ActionCodeDialog) Screens.latestDialog();
        ((EditText) code.findViewById(R.id.actionCodeEt)).setText(actionCode);
        code.findViewById(R.id.confirm).performClick();
        ReceiveTaskActivity receive = next(ReceiveTaskActivity.class);
        assertNotNull(receive);
        receive.findViewById(R.id.acceptTask).performClick();
        TraceActivity[] game = new TraceActivity[1];
        assertTrue("game screen", Screens.waitFor(() -> (game[0] = next(TraceActivity.class)) != null, 10000));
        return game[0];
    }

    /** From the main screen: the trip's push notice and its 去活动. */
    private void fromNotice(String phone, long tripId) {
        TraceSetup.logIn(server, phone);
        opened.add(Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup());
        Screens.waitFor(() -> false, 1500);
        TraceSetup.pushNotice(tripId, "活动开始了");
        Dialog[] popup = new Dialog[1];
        assertTrue("notice popup", Screens.waitFor(() -> (popup[0] = Screens.latestDialog()) != null
                && popup[0].findViewById(R.id.cancel_trip) != null, 5000));
        popup[0].findViewById(R.id.cancel_trip).performClick();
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
