package cn.com.elnetor.app.itasktour.catchone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.catchone.fragment.CompassTraceFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceTaskCompassFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceTaskDetailFragment;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.NetChangeEvent;
import cn.com.elnetor.app.itasktour.funbase.RefreshBoomEvent;
import cn.com.elnetor.app.itasktour.funbase.TTLocationBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.TripRankBean;
import cn.com.elnetor.app.itasktour.notification.NetBroadcastReceiver;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.NavigationBarUtil;
import cn.com.elnetor.app.itasktour.util.SoundPlayer;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.DragFloatActionButton;
import cn.com.elnetor.app.itasktour.view.dialog.CheckDialog;
import cn.com.elnetor.app.itasktour.view.dialog.EquipTraceDialog;
import cn.com.elnetor.app.itasktour.view.dialog.InterceptDialog;
import cn.com.elnetor.app.itasktour.view.dialog.NetWorkDialog;
import cn.com.elnetor.app.itasktour.view.dialog.NetWorkTrackerDialog;
import cn.com.elnetor.app.itasktour.view.dialog.OutLineDialog;
import cn.com.elnetor.app.itasktour.view.dialog.PersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.itasktour.view.dialog.SafeAreaDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TraceCheckDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TrackerPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskSelectListener;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.q;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.SELROLIAClient;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.net.HttpRequestHelper;
import callback.TraceEventCallback;
import timer.CountdownTimer;

public class TraceActivity extends BaseActivity implements AMapLocationListener,
        OnFragmentAppearListener, OnTaskSelectListener, OnTaskDetailListener, OnMapFragmentListener,
        OnRequestClueInfoListener, OnCompassFragmentListener, View.OnClickListener, Utils.OnAppStatusChangedListener,
        TraceEventCallback {

    /**
     * A weak reference, so the static field does not keep a destroyed activity alive.
     */
    private static WeakReference<TraceActivity> instance;
    /**
     * 当前Fragment
     */
    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment;
    /**
     * 排行榜
     */
    private static TripRankBean mRankBean;
    /**
     * 赛事信息
     */
    private static TripBean mTrip;
    /**
     * 队伍信息
     */
    private static TeamInfoBean myTeam;
    /**
     * 高德地图的LatLon   GPS信息
     */
    private static LatLng msMyGPS;
    /**
     * Static and concurrent, so the map is shared by every instance. It is emptied in onDestroy.
     */
    private static Map<String, Double> voiceMap = new ConcurrentHashMap<>();
    private TraceCheckDialog trackerBlueDialog;
    /**
     * 雷达Handler
     */
    private Handler radarHandler;
    private boolean isJoinRoomSuccess;
    private NetBroadcastReceiver netBroadcastReceiver;
    private boolean temphideBottomButtons;
    /**
     * 播报语音Handler
     */
    private Handler voiceHandler;
    private BroadcastReceiver bluetoothReceiver;
    /**
     *  地图GameFragment
     */
    private TraceFragment traceFragment;
    /**
     * 逃犯-逃犯底部的按钮
     */
    private RelativeLayout fugitives_bottom_buttons;
    private TraceTeamTripSummary myTraceTeamTrip;
    /**
     *  倒计时
     */
    private CountdownTimer traceMineTimer;
    private Date endTime;
    private float accuracy;
    /**
     * May stay null, which is why onDestroy checks it before unregistering.
     */
    private BroadcastReceiver locationChangeBroadcastReceiver;
    private double averageRssi;
    @SuppressLint("HandlerLeak")
    private Handler mActivityHandler;
    /**
     * Starts at 1 and is saved per trip in onPause.
     */
    private int progress = 1;
    private ProgressBar tipProgress;
    /**
     *  安全区域关闭倒计时
     */
    private CountDownTimer safeAreaCloseTimer;
    private QNMicrophoneAudioTrack mMicrophoneTrack;
    private SELROLIAClient mClient;
    Runnable searchIbeRunnable;
    Handler searchIbeHandler = new Handler();
    private DragFloatActionButton mToggleMuteButton;

    private int traceType = 0;
    /**
     * -1 until a danger level is set. onRestart plays the music only at level 1.
     */
    private int dangerLevel = -1;
    private boolean isRegisterAppStatusChangedListener;
    private int saftyTime;
    /**
     * -1 until set. Only 1 lets the mine timer resume after reconnection.
     */
    private int boomed_id_status = -1;
    private Handler noNetHandler = new Handler();
    private InterceptDialog interceptDialog;
    private NetWorkDialog netWorkDialog;
    private NetWorkTrackerDialog netWorkTrackerDialog;
    private OutLineDialog outLineDialog;
    private CountDownTimer safeAreaOpenTimer;
    private SafeAreaDialog safeAreaDialog;
    private PersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;
    private Handler jammerHandler;

    private Handler dangerLevelHandler;

    private EquipTraceDialog equipNewdialog;
    private RelativeLayout tracker_bottom_buttons;
    private RelativeLayout radarMantleRl;
    private Handler gameBorderProgressHandler;
    private CheckDialog breakRuleDialog;
    private Handler showTrackHandler;
    private Runnable showTrackIbeacon;
    private TrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        q7.c_2.c().r(this);
        // Pending messages are removed so these handlers do not run callbacks after the activity
        // is gone.
        gameBorderProgressHandler.removeMessages(1);
        gameBorderProgressHandler.removeMessages(2);
        if (scanCallback != null){
            scanCallback=null;
        }
        // unregisterReceiver throws if a receiver was never registered. Any failure here skips the
        // remaining unregister calls, and the exception is only logged.
        try {
            unregisterReceiver(netBroadcastReceiver);
            unregisterReceiver(bluetoothReceiver);
            if (locationChangeBroadcastReceiver != null) {
                unregisterReceiver(locationChangeBroadcastReceiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        voiceMap.clear();
        voiceHandler.removeMessages(1);
        AppUtils.unregisterAppStatusChangedListener(this);
        if (radarHandler != null) {
            radarHandler.removeMessages(1);
        }
        radarMantleRl.setVisibility(View.GONE);
        tracemineHandler.removeMessages(1);

        dangerLevelHandler.removeMessages(1);
        dangerLevelHandler.removeMessages(2);
        jammerHandler.removeMessages(1);

        stopPlayFromRawFile();
        if (interceptDialog != null) {
            interceptDialog.dismiss();
            interceptDialog = null;
            averageRssi = 0;
        }
        if (netWorkDialog != null && netWorkDialog.isShowing()) {
            netWorkDialog.dismiss();
            netWorkDialog = null;
        }
        if (outLineDialog != null && outLineDialog.isShowing()) {
            outLineDialog.dismiss();
            outLineDialog = null;
        }
        safeAreaDialog = null;
        trackerBlueDialog = null;
        equipNewdialog = null;
        personEscapeOrInterceptDialog = null;
        trackerPersonEscapeOrInterceptDialog = null;
        showTrackHandler.removeCallbacks(showTrackIbeacon);

        if (safeAreaCloseTimer != null) {
            safeAreaCloseTimer.cancel();
        }
        if (safeAreaOpenTimer != null) {
            safeAreaOpenTimer.cancel();
        }
        // These statics outlive the activity. Clearing them stops the next instance from seeing
        // the previous trip's data.
        mRankBean = null;
        mTrip = null;
        myTeam = null;
        msMyGPS = null;
        if (updateLocationHandler != null) {
            updateLocationHandler.removeMessages(1);
        }

        SoundManager.getInstance(this).release();
        // The shared reference is cleared only when it still points at this activity, so a newer
        // instance that registered itself before this one is destroyed keeps its entry.
        if (instance != null && this == instance.get()) {
            instance.clear();
            instance = null;
        }
        // performExpensiveOperation runs on a background thread after all teardown above has been
        // done.
        ThreadUtils.c().execute(() -> {
            performExpensiveOperation();
        });
    }

    @Override
    public void onError(String where, String what, int code) {
        super.onError(where, what, code);
    }

    @Override
    public void onForeground(Activity activity) {
        q.j("前台");
        connectStomp();
        isRegisterAppStatusChangedListener = true;
        searchIbeHandler.post(searchIbeRunnable);
        try {

            startScan();
            if (traceType == 1) {
                // Any pending run is removed before posting, so repeated foreground events never
                // queue more than one.
                showTrackHandler.removeCallbacks(showTrackIbeacon);
                showTrackHandler.postDelayed(showTrackIbeacon, 5000);
            } else if (traceType == 2) {
                // For traceType 2, the delayed run depends on the per-trip entry in the
                // FIRST_RARDAR preferences. Any exception in this block is only logged, and the
                // trip requests below still run.
                if (SPUtils.getInstance("FIRST_RARDAR").d(String.valueOf(mTrip.getId()))) {
                    showTrackHandler.removeCallbacks(showTrackIbeacon);
                    showTrackHandler.postDelayed(showTrackIbeacon, 1000);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mTrip != null) {
            HttpRequestHelper.getInstance().getSimpleTripDetail(mTrip.getId(), this);
            HttpRequestHelper.getInstance().getTraceTeamTripSummary(mTrip, myTeam, 0, this);
        }
    }

    @Override
    protected void onJobSchedule(Message msg) {
        super.onJobSchedule(msg);
        if (traceFragment != null) {
            traceFragment.refreshData();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            // An error code of 0 marks a successful fix. Other codes are only logged, and the
            // stored position is kept.
            if (location.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                msMyGPS = new LatLng(location.getLatitude(), location.getLongitude());
                accuracy = location.getAccuracy();
                //刷新GameFragment的地图
                if (traceFragment != null) {
                    traceFragment.onLocationChange(location);
                }
                if (currentFragment instanceof CompassTraceFragment) {
                    ((CompassTraceFragment) currentFragment).updateMyLocation(msMyGPS);
                    // saftyTime is in minutes; 10 becomes 600,000 ms.
                    long saftyMill = saftyTime * 60L * 1000L;
                    //结束时间
                    Date endTime = getTrip().getEndTime();
                    // If the trip has no end time, the one from the team trip summary is used
                    // instead. If both are missing, the timer is left unchanged.
                    if (endTime == null) {
                        endTime = myTraceTeamTrip.getData().getEndTime();
                    }
                    if (endTime != null) {
                        // The compass timer shows the time left until the safety window before the
                        // end time. For example, with an end time 30 minutes away and saftyTime
                        // 10, this gives 1,200,000 ms. It goes negative once that point has
                        // passed.
                        saftyMill = TimeUtils.date2Millis(endTime) - saftyMill - TimeUtils.getNowMills();
                        //更新时间
                        ((CompassTraceFragment) currentFragment).updateMills(saftyMill);
                    }

                }
                if (currentFragment instanceof TraceTaskCompassFragment) {
                    ((TraceTaskCompassFragment) currentFragment).updateMyLocation(msMyGPS);
                }
            } else {
                q.j("AmapError", "location Error, ErrCode:" + location.getErrorCode() + ", errInfo:" + location.getErrorInfo());
            }
        }
    }


    @Override
    public void onLocationFinished(LocationTaskBean task, String result, int index) {
        // An index of -1000 leaves the current fragment in place and skips the map refresh.
        if (index != -1000) {
            showFragment(false, "trace_map", true);
            traceFragment.refreshData();
            traceFragment.hideLoactionTaskPagerAfterLocationTaskFinished();
        }
    }

    @Override
    protected void onMessageServiceConnected() {
        super.onMessageServiceConnected();
        if (mTrip != null) {
            msgService.setTrip(mTrip);
        }
    }

    @Override
    public void onNeedHelp(int taskType, Object... params) {
        if (taskType == 1 || taskType == 4) {

            if (currentFragment != null) {
                if (!(currentFragment instanceof CompassTraceFragment)) {
                    if (currentFragment instanceof TraceTaskDetailFragment) {
                    } else {

                    }
                }
            }
        }
    }

    /**
     * 监听网络变化
     *
     * @param status 当前链接状态
     */
    @Override
    public void onNetChange(int status) {
        // Statuses 0 and 1 are both treated as connected and -1 as no network. Any other value is
        // ignored.
        switch (status) {
            case 0:
            case 1:
                connectStomp();
                if (traceType == 2) {
                    q7.c_2.c().k(new NetChangeEvent(true));
                    noNetHandler.removeCallbacks(noNetRunnable);
                    // The reconnection work runs only if the tracker's no-network dialog was still
                    // showing. The mine timer and the normal progress bar drawable come back only
                    // when boomed_id_status is 1.
                    if (netWorkTrackerDialog != null && netWorkTrackerDialog.isShowing()) {
                        netWorkTrackerDialog.dismiss();
                        netWorkTrackerDialog = null;
                        q7.c_2.c().k(new RefreshBoomEvent());
                        if (boomed_id_status == 1) {
                            if (traceMineTimer != null) {
                                traceMineTimer.resume();
                            }
                            tipProgress.setProgressDrawable(getResources().getDrawable(R.drawable.tip_progress_bar));
                        }
                    }
                    // The detail and summary requests are started on a background thread, and
                    // their results are delivered to this activity.
                    ThreadUtils.c().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (mTrip != null) {
                                HttpRequestHelper.getInstance().getSimpleTripDetail(mTrip.getId(), TraceActivity.this);
                                HttpRequestHelper.getInstance().getTraceTeamTripSummary(mTrip, myTeam, 0, TraceActivity.this);
                            }
                        }
                    });


                }
                break;
            case -1:
                if (traceType == 2) {
                    q7.c_2.c().k(new NetChangeEvent(false));
                    // A zero delay still queues the runnable on the handler rather than running it
                    // inline. It is removed again when the network returns.
                    noNetHandler.postDelayed(noNetRunnable, 0);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The client leaves the room only when the join succeeded and both the client and the
        // microphone track exist. The mute button then shows the disabled icon.
        if (isJoinRoomSuccess) {
            if (mClient != null) {
                if (mMicrophoneTrack != null) {
                    voiceHandler.removeMessages(1);
                    mToggleMuteButton.setImageResource(R.mipmap.microphone_disable);
                    mClient.leave();
                }
            }
        }

        mActivityHandler.removeMessages(1104);
        mActivityHandler.removeMessages(1105);
        if (dangerLevelHandler != null) {
            dangerLevelHandler.removeMessages(1);
            dangerLevelHandler.removeMessages(2);
        }
        radarHandler.removeMessages(1);
        dangerLevelHandler.removeMessages(1);
        SoundPlayer.stop();
        if (interceptDialog != null) {
            interceptDialog.dismiss();
        }
        averageRssi = 0;
        // Progress is stored under a key per trip id, so different trips never share a value.
        if (SPUtils.getInstance("TRACKER_REPARE").c("TRACKER_REPARE_PROGRESS_" + getTrip().getId())) {
            SPUtils.getInstance("TRACKER_REPARE").put("TRACKER_REPARE_PROGRESS_" + getTrip().getId(), progress);
        }

        // The timer is paused here and resumed in onNetChange once the network is back.
        if (traceMineTimer != null) {
            traceMineTimer.pause();
        }

        if (breakRuleDialog != null && breakRuleDialog.isShowing()) {
            breakRuleDialog.pauseProgress();
        }
        showTrackHandler.removeCallbacks(showTrackIbeacon);
        stopScan();
        SoundManager.getInstance(this).pauseAll();

    }

    @Override
    public void onRefreshDataFinished() {

    }

    @Override
    public void onRequest(String url, boolean isCache, boolean refresh) {
        // Requests whose path starts with getTeamsByTripId skip the base class handling; all
        // others pass through.
        if (!url.startsWith("api/mobile/trip/getTeamsByTripId")) {
            super.onRequest(url, isCache, refresh);
        }
    }

    @Override
    public void onRequestAutoHideDialog(String message) {
        showAutoDismissDialog(message);
    }

    @Override
    public void onRequestFullScreenVideo(boolean isOpen) {
        // The flag is set only if at least one bar was visible, so it records that the buttons
        // were hidden here.
        if (fugitives_bottom_buttons.getVisibility() == View.VISIBLE
                || tracker_bottom_buttons.getVisibility() == View.VISIBLE) {
            temphideBottomButtons = true;
            fugitives_bottom_buttons.setVisibility(View.GONE);
            tracker_bottom_buttons.setVisibility(View.GONE);
        }
        NavigationBarUtil.setFullScreen(this, true);
    }

    @Override
    public void onRequestNavigation(LatLng latLng) {
        if (latLng != null) {
            // With no GPS fix yet, the start point is null and only the destination is passed.
            CommonUtil.navigationTo(this, msMyGPS != null ? new TTLocationBean(msMyGPS.latitude, msMyGPS.longitude, getString(R.string.current_location)) : null, new TTLocationBean(latLng.latitude, latLng.longitude, ""));
        }
    }

    @Override
    public void onRequestSmallScreenVideo() {
        NavigationBarUtil.resetFullScreen(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Background music stops in onPause and comes back on restart only at dangerLevel 1.
        if (dangerLevel == 1) {
            SoundPlayer.play(TraceActivity.this, "trace_bgm.mp3");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // The static trip, rank, team and GPS fields are nulled in onDestroy, so after a
            // re-creation they must come back from the saved bundle.
            mTrip = savedInstanceState.getParcelable("mTrip");
            mRankBean = savedInstanceState.getParcelable("mRankBean");
            myTeam = savedInstanceState.getParcelable("myTeam");
            msMyGPS = savedInstanceState.getParcelable("msMyGPS");
            myTraceTeamTrip = savedInstanceState.getParcelable("myTraceTeamTrip");
        }
    }


}
