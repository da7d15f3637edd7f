package cn.com.elnetor.app.itasktour.catchone.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.catchone.fragment.CompassTraceFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TasksListTraceFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceCompassHelpFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceLocationTaskFinishFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceNewClueFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceRadarFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceTaskCompassFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceTaskDetailFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceTaskHistoryFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceTeamPackageFragment;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.TripRankBean;
import cn.com.elnetor.app.itasktour.service.MessageSyncService;
import cn.com.elnetor.app.itasktour.service.MessageSyncService2;
import cn.com.elnetor.app.itasktour.util.LocationUtils;
import cn.com.elnetor.app.itasktour.view.dialog.CheckDialog;
import cn.com.elnetor.app.itasktour.view.dialog.InterceptDialog;
import cn.com.elnetor.app.itasktour.view.dialog.PersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.itasktour.view.dialog.SafeAreaDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TraceCheckDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TrackerPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.InterceptFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.LockListFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.itasktour.view.plot.PlotBean;
import cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.itasktour.view.plot.Story;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.c0_2;
import com.blankj.utilcode.util.g0_2;
import com.blankj.utilcode.util.w_2;
import com.google.gson.Gson;
import com.qiniu.droid.rtc.QNAudioQualityPreset;
import com.qiniu.droid.rtc.QNAudioScene;
import com.qiniu.droid.rtc.QNClientEventListener;
import com.qiniu.droid.rtc.QNConnectionState;
import com.qiniu.droid.rtc.QNLogConfig;
import com.qiniu.droid.rtc.QNLogLevel;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrackConfig;
import com.qiniu.droid.rtc.QNMicrophoneEventListener;
import com.qiniu.droid.rtc.QNNetworkQualityListener;
import com.qiniu.droid.rtc.SELROLIA;
import com.qiniu.droid.rtc.SELROLIAClient;
import com.qiniu.droid.rtc.SELROLIAEventListener;
import com.qiniu.droid.rtc.SELROLIASetting;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import holder.BundleHolder;
import timer.CountdownTimer;
import trace.TraceEventCallback;

public class TraceActivity extends BaseActivity implements AMapLocationListener
        , OnFragmentAppearListener, OnTaskSelectListener, OnTaskDetailListener
        , OnMapFragmentListener, OnRequestClueInfoListener
        , OnCompassFragmentListener, View.OnClickListener, g0_2.c_2, TraceEventCallback {

    private boolean isLocationEnable;
    /**
     * 当前选中的组队任务
     */
    private static LocationTaskBean mCurrentLocationTaskBean;
    /**
     * Static, so other classes can read the fragment on screen through getCurrentFragment.
     */
    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment;
    private TraceCheckDialog trackerBlueDialog;// 猎人蓝牙是否可用的对话框

    private BluetoothAdapter blueToothadapter;
    private TraceFragment traceFragment;

    private RelativeLayout fugitives_bottom_buttons;
    private RelativeLayout tracker_bottom_buttons;

    private static WeakReference<TraceActivity> instance;
    private FragmentManager mFragmentManager;
    private static TripBean mTrip;
    private static TripRankBean mRankBean;
    /**
     * 0 is the initial state, 1 the fugitive and 2 the tracker. Menus and rule dialogs depend on
     * it.
     */
    private int traceType = 0;// 0为初始化状态，1为罪犯状态，2为猎人状态
    private int mCreatedType;
    private static LatLng msMyGPS;
    private static TeamInfoBean myTeam;

    /**
     * Concurrent map, shared across instances through the static getter.
     */
    private static Map<String, Double> voiceMap = new ConcurrentHashMap<>();
    private InterceptDialog interceptDialog;
    private SafeAreaDialog safeAreaDialog;
    private PersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;
    private TrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog;
    private CheckDialog breakRuleDialog;
    private boolean isRegisterAppStatusChangedListener;

    private RelativeLayout mine_message_rl;
    private RelativeLayout infoTipRl;
    private CountdownTimer traceMineTimer;
    private RelativeLayout radarMantleRl;
    private RelativeLayout titleRl;
    private ImageView danger_iv;

    private Handler radarHandler;
    private Handler gameBorderProgressHandler;
    private Handler dangerLevelHandler;
    private double averageRssi;
    private Handler showTrackHandler;
    private Runnable showTrackIbeacon;
    private SELROLIAClient mClient;
    private QNMicrophoneAudioTrack mMicrophoneTrack;
    private SELROLIAEventListener selroliaEventListener;
    private final QNClientEventListener mClientEventListener;
    private final QNNetworkQualityListener mNetworkQualityListener;

    /**
     * 根据蓝牙信号强度估算距离
     */
    public static double calcDistByRSSI(int rssi) {
        // Estimates distance from signal strength. The sign of rssi is ignored, so -65 and 65 both
        // give 10^0 = 1.0; -100 gives 10^(35/35) = 10.0, and each further 35 of strength
        // multiplies the result by 10.
        return Math.pow(10.0, (Math.abs(rssi) - 65.0) / 35.0);
    }

    /**
     * 获取追捕时当前任务
     */
    public static LocationTaskBean getCurrentLocationTaskBean() {

        return mCurrentLocationTaskBean;
    }

    private void jumpAlonePlot(TaskBean taskInfo) {
        String storyInfo = taskInfo.getStoryInfo();
        Gson gson = new Gson();
        PlotBean plotBean = gson.fromJson(storyInfo, PlotBean.class);
        // Only the first entry of the plot's list is used. An empty or missing list shows nothing.
        if (plotBean.getRa() != null && plotBean.getRa().size() > 0) {
            List<Story.Storys> list = plotBean.getRa().get(0).getStorys();// 获取剧情
            String storyId = plotBean.getRa().get(0).getStoryId();// 获取剧情id
            PlotDialogFragment plotDialogFragment = PlotDialogFragment.newInstance(list, getTrip()
                    , getMyTeam(), getCurrentLocationTaskBean(), taskInfo, storyId, 2, 2, true, this,
                    getSupportFragmentManager());
            // Posting delays the dialog until the current message on this thread has been handled.
            new Handler().post(() -> showPlotDialog(plotDialogFragment));
        }
    }

    private BaseGameFragment createFragmentByTag(FragmentTransaction transaction, String targetTag) {
        BaseGameFragment fragment = null;

        // Each tag maps to one fragment type. An unknown tag gives null and adds nothing to the
        // transaction.
        switch (targetTag) {
            case "trace_map":
                // The map fragment is also kept in traceFragment so it can be reached without a
                // lookup.
                traceFragment = TraceFragment.newInstance(this);
                fragment = traceFragment;
                traceFragment.setOnTaskSelectListener(this);
                break;

            case "lock_list":
                fragment = LockListFragment.newInstance();

                break;

            case "task_trace_compass":
                fragment = TraceTaskCompassFragment.newInstance();
                break;
            case "compass":
                fragment = CompassTraceFragment.newInstance(this);
                break;
            case "task_trace_detail": {
                TraceTaskDetailFragment detailFragment = TraceTaskDetailFragment.newInstance();
                fragment = detailFragment;
                detailFragment.setOnTaskDetailListener(this);
                break;
            }
            case "compass_radar":
                fragment = TraceRadarFragment.newInstance(this);
                break;
            case "intercept":
                fragment = InterceptFragment.newInstance(this);
                break;
            case "team_trace_package":
                fragment = TraceTeamPackageFragment.newInstance(this);
                break;
            case "trace_task_list": {
                TasksListTraceFragment listFragment = TasksListTraceFragment.newInstance();
                fragment = listFragment;
                listFragment.setOnTaskSelectListener(this);
                break;
            }
            case "trace_locationtask_finish":
                fragment = TraceLocationTaskFinishFragment.newInstance();
                break;
            case "task_trace_history":
                fragment = TraceTaskHistoryFragment.newInstance();
                break;
            case "trace_compass_help":
                fragment = TraceCompassHelpFragment.newInstance();
                break;
            case "trace_clue":
                fragment = TraceNewClueFragment.newInstance(this);
                break;
        }
        if (fragment != null) {
            // The fragment is added under its own tag, which lets findFragmentByTag find the same
            // instance later.
            transaction.add(R.id.fragment_host, fragment, targetTag);
        }
        return fragment;
    }

    private BaseGameFragment findFragmentByTag(FragmentTransaction transaction
            , String targetTag, boolean create, Object... params) {
        BaseGameFragment fragment;
        // With create false, this is a plain lookup and may return null.
        fragment = (BaseGameFragment) mFragmentManager.findFragmentByTag(targetTag);
        if (!create) {
            return fragment;
        }
        // An existing fragment is reused. The parameters are applied again on every call, whether
        // the fragment is new or reused.
        if (fragment == null) {
            fragment = createFragmentByTag(transaction, targetTag);
        }
        fragment.setParameters(params);
        return fragment;
    }

    public static Fragment getCurrentFragment() {
        return currentFragment;
    }

    private String getCurrentStoryId() {
        PlotDialogFragment plotDialogFragment = (PlotDialogFragment) getSupportFragmentManager().findFragmentByTag("PlotDialogFragment");// 先要判断是否为空，否则容易一开始就为空，导致闪退
        if (plotDialogFragment == null) {
            return null;
        }
        // A story id is returned only while the plot dialog is both added and visible; otherwise
        // null.
        if (plotDialogFragment.isAdded() && plotDialogFragment.isVisible()) {
            // 该碎片在 activity 中
            return plotDialogFragment.getStoryId();
        } else {
            return null;
        }
    }

    private boolean isShowPlotDialog() {
        PlotDialogFragment plotDialogFragment = (PlotDialogFragment) getSupportFragmentManager().findFragmentByTag("PlotDialogFragment");// 先要判断是否为空，否则容易一开始就为空，导致闪退
        if (plotDialogFragment == null) {
            return false;
        }
        if (plotDialogFragment.isAdded() && plotDialogFragment.isVisible()) {
            return true;
        } else {
            return false;
        }
    }

    public static TraceActivity getInstance() {
        if (instance != null) {
            TraceActivity activity = instance.get();
            if (activity != null) {
                return activity;
            }
        }
        TraceActivity activity = new TraceActivity();
        instance = new WeakReference<>(activity);
        return activity;
    }

    public static TeamInfoBean getMyTeam() {
        return myTeam;
    }

    public static TripBean getTrip() {
        return mTrip;
    }

    public static TripRankBean getTripRank() {
        return mRankBean;
    }

    public static LatLng getMyGPS() {
        return msMyGPS;
    }

    public static Map<String, Double> getVoiceMap() {
        return voiceMap;
    }

    /**
     * 校验蓝牙是否可用
     */
    private void checkBluetoothValid(boolean gameStart) {
        // The check only runs when mCreatedType is 0; any other value leaves the dialogs
        // untouched.
        if (mCreatedType != 0) {
            return;
        }
        blueToothadapter = BluetoothAdapter.getDefaultAdapter();
        if (blueToothadapter == null) {

            new AlertDialog.Builder(this)
                    .setTitle("错误")
                    .setMessage("你的设备不具备蓝牙功能!")
                    .create()
                    .show();
            return;
        }
        // With no role chosen yet (traceType 0), only the missing-adapter case is reported.
        if (traceType == 0) {
            return;
        }
        // While a type-1 rule dialog is showing, it is left in place and neither Bluetooth nor
        // location is checked.
        if (breakRuleDialog != null && breakRuleDialog.isShowing() && breakRuleDialog.getCheckType() == 1) {
            return;
        }

        if (!blueToothadapter.isEnabled()) {
            // The fugitive (traceType 1) gets the rule dialog. Every other role gets the tracker
            // Bluetooth dialog instead.
            if (traceType == 1) {
                if (isRegisterAppStatusChangedListener) {
                    if (breakRuleDialog == null) {
                        breakRuleDialog = new CheckDialog(this, mTrip, myTeam, 2, gameStart);
                    }
                    // If this dialog or an escape/intercept dialog is already up, it is not shown
                    // again. A location warning (type 3) is only switched to the Bluetooth text
                    // (2).
                    if (breakRuleDialog.isShowing() || personEscapeOrInterceptDialog != null
                            || trackerPersonEscapeOrInterceptDialog != null) {
                        if (breakRuleDialog.getCheckType() == 3) {
                            breakRuleDialog.setInfo(2);
                        }
                    } else {
                        //更新提示状语为蓝牙
                        breakRuleDialog.show();
                        breakRuleDialog.setInfo(2);
                    }
                    // The key listener is set again on every call, so it always points at the
                    // Bluetooth handler.
                    breakRuleDialog.setOnKeyListener((dialog, keyCode, event) -> onBluetoothRuleDialogKey(dialog, keyCode, event));
                }
            } else {
                if (trackerBlueDialog == null) {
                    trackerBlueDialog = new TraceCheckDialog(this, mTrip, myTeam, 2);
                }
                if (!trackerBlueDialog.isShowing()) {
                    trackerBlueDialog.show();
                }
                trackerBlueDialog.setOnKeyListener((dialog, keyCode, event) -> onTrackerBlueDialogKey(dialog, keyCode, event));
            }
        } else {
            if (LocationUtils.isLocationEnabled(this)) {
                isLocationEnable = true;
                // 校验位置信息是否可用
                if (breakRuleDialog != null && breakRuleDialog.isShowing()
                        && (breakRuleDialog.getCheckType() == 2 || breakRuleDialog.getCheckType() == 3)) {
                    breakRuleDialog.dismiss();
                    breakRuleDialog = null;
                }
            } else {
                isLocationEnable = false;
                if (isRegisterAppStatusChangedListener) {
                    if (breakRuleDialog == null) {

                        breakRuleDialog = new CheckDialog(this, mTrip, myTeam, 3, gameStart);
                    }
                    // Same rule as the Bluetooth branch: an open Bluetooth warning (2) is only
                    // switched to the location text (3), never shown twice.
                    if (breakRuleDialog.isShowing()
                            || personEscapeOrInterceptDialog != null
                            || trackerPersonEscapeOrInterceptDialog != null) {
                        if (breakRuleDialog.getCheckType() == 2) {
                            breakRuleDialog.setInfo(3);
                        }
                    } else {
                        //更新提示状语为定位服务
                        breakRuleDialog.show();
                        breakRuleDialog.setInfo(3);
                    }
                    breakRuleDialog.setOnKeyListener((dialog, keyCode, event) -> onLocationRuleDialogKey(dialog, keyCode, event));
                }
            }
        }
    }

    /**
     * 根据当前页面切换底部菜单和标题的显示
     */
    private void checkMenuViewVisiable() {
        if (isDestroyed() || isFinishing() || fugitives_bottom_buttons == null || isDestroyed() || isFinishing() || tracker_bottom_buttons == null) {
            return;
        }
        if (null == currentFragment) {
            return;
        }

        // On the lock list both bottom bars are hidden. Elsewhere the bar follows the role, and
        // with traceType 0 the bars keep their current state.
        if (currentFragment.getViewTag().equals("lock_list")) {
            fugitives_bottom_buttons.setVisibility(View.GONE);
            tracker_bottom_buttons.setVisibility(View.GONE);
            titleRl.setVisibility(View.VISIBLE);
        } else {
            if (traceType == 1) {
                fugitives_bottom_buttons.setVisibility(View.VISIBLE);
                tracker_bottom_buttons.setVisibility(View.GONE);
            } else if (traceType == 2) {
                fugitives_bottom_buttons.setVisibility(View.GONE);
                tracker_bottom_buttons.setVisibility(View.VISIBLE);
            }
            titleRl.setVisibility(View.VISIBLE);
        }
    }

    private void checkNetWork() {
        // The wait dialog is shown first; the check itself is handed to an executor, so this
        // method returns at once.
        showWaitDialog(0);
        c0_2.f().execute(() -> doCheckNetWork());
    }

    /**
     * 游戏已结束时跳转到结束页面
     */
    private void checkTripFinish() {
        // Trip and team are passed through BundleHolder rather than the intent. finish() keeps the
        // back key from returning to the finished game.
        if (mTrip != null && myTeam != null && mTrip.isFinish()) {
            BundleHolder.getInstance().put("bundle.trip", mTrip);
            BundleHolder.getInstance().put("bundle.my.team", myTeam);
            Intent intent = new Intent(this, GameOverActivity.class);
            intent.putExtra("traceType", traceType);
            intent.putExtra("mCreatedType", mCreatedType);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 关闭拦截相关的提示、计时和扫描
     */
    private void closeInterceptDialog() {
        w_2.g("TRACE_RADAR_DISTANCE").a();
        w_2.g("TRACE_ESCAPE_SAFE_AREA_LOCATION_ID").a();
        // Radar messages are only removed when the radar overlay was visible.
        if (radarMantleRl.getVisibility() == View.VISIBLE) {
            radarMantleRl.setVisibility(View.GONE);
            if (radarHandler != null) {
                radarHandler.removeMessages(1);
            }
        }
        gameBorderProgressHandler.removeMessages(1);
        gameBorderProgressHandler.removeMessages(2);
        mine_message_rl.setVisibility(View.GONE);
        infoTipRl.setVisibility(View.GONE);
        if (traceMineTimer != null) {
            traceMineTimer.cancel();
        }
        stopPlayFromRawFile();
        danger_iv.setVisibility(View.GONE);
        danger_iv.setAlpha(0.0f);
        dangerLevelHandler.removeMessages(1);
        dangerLevelHandler.removeMessages(2);
        showTrackHandler.removeCallbacks(showTrackIbeacon);
        stopScan();
        if (updateLocationHandler != null) {
            updateLocationHandler.removeMessages(1);
        }
        if (interceptDialog != null && interceptDialog.isShowing()) {
            interceptDialog.dismiss();
            interceptDialog = null;
            // averageRssi is reset only when an intercept dialog was actually showing.
            averageRssi = 0.0;
        }
        // The safe-area dialog is dismissed but kept, unlike the intercept dialog.
        if (safeAreaDialog != null && safeAreaDialog.isShowing()) {
            safeAreaDialog.dismiss();
        }
        // The fence vibrator is stopped and its static reference cleared, so a later call does
        // nothing.
        Vibrator gameFenceVibrator = TraceFragment.gameFenceVibrator;
        if (gameFenceVibrator != null) {
            gameFenceVibrator.cancel();
            TraceFragment.gameFenceVibrator = null;
        }
    }

    private void connectStomp() {
        // If the service is not bound yet, binding is only started here. The sockets are connected
        // directly only once msgService exists.
        if (msgService == null) {
            bindService(new Intent(this, MessageSyncService.class), conn, Context.BIND_AUTO_CREATE);
        } else {
            MessageSyncService2.getInstance().connectSocket();
            msgService.connectStomp();
        }
    }

    private void initClient() {
        SELROLIASetting setting = new SELROLIASetting();
        setting.setAudioScene(QNAudioScene.DEFAULT);
        // SELROLIA.init runs before createClient, and the client is built with the listeners held in
        // this activity.
        SELROLIA.init(this, setting, selroliaEventListener);
        SELROLIA.setLogConfig(new QNLogConfig(this, QNLogLevel.INFO));
        mClient = SELROLIA.createClient(mClientEventListener);
        mClient.setNetworkQualityListener(mNetworkQualityListener);
        // Remote tracks are subscribed automatically once the room is joined.
        mClient.setAutoSubscribe(true);
        mClient.enableAudioVolumeIndication(100);
    }

    private void initLocalTracks() {
        QNMicrophoneAudioTrackConfig config = new QNMicrophoneAudioTrackConfig("microphone");
        config.setAudioQuality(QNAudioQualityPreset.STANDARD);
        mMicrophoneTrack = SELROLIA.createMicrophoneAudioTrack(config);
        mMicrophoneTrack.setMicrophoneEventListener(new QNMicrophoneEventListener() {
            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    /**
     * 只有在断开连接时才能加入房间
     */
    private boolean isCanJoinRoom() {
        // Before initClient there is no client, so joining is refused.
        if (mClient == null) {
            return false;
        }
        return mClient.getConnectionState() == QNConnectionState.DISCONNECTED;
    }

    /***
     * 监听返回键
     */
    private static boolean isBackKeyEvent(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The event's own key code is checked, not the keyCode argument. This is true for both the
        // down and up action.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }
}
