package cn.com.elnetor.app.itasktour.catchone.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceFragment;
import cn.com.elnetor.app.itasktour.funbase.CheckEvent;
import cn.com.elnetor.app.itasktour.funbase.DangerLevelEvent;
import cn.com.elnetor.app.itasktour.funbase.FugitivesTrackerMarkersEvent;
import cn.com.elnetor.app.itasktour.funbase.RadarMantleEvent;
import cn.com.elnetor.app.itasktour.funbase.RepairStatusEvent;
import cn.com.elnetor.app.itasktour.funbase.RequestRepairEvent;
import cn.com.elnetor.app.itasktour.funbase.SafeAreaClosedEvent;
import cn.com.elnetor.app.itasktour.funbase.SetBombEvent;
import cn.com.elnetor.app.itasktour.funbase.SetDetectEvent;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.TrackerBtnUnUseEvent;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.SoundPlayer;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.view.RoundProgressBar;
import cn.com.elnetor.app.itasktour.view.WaveProgressView;
import cn.com.elnetor.app.itasktour.view.dialog.InterceptDialog;
import cn.com.elnetor.app.itasktour.view.dialog.NetWorkNotGoodTrackerDialog;
import cn.com.elnetor.app.itasktour.view.dialog.PersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TrackerPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import app.net.HttpRequestHelper;

import callback.TraceEventCallback;

public class TraceActivity extends BaseActivity implements
        AMapLocationListener, OnFragmentAppearListener, OnTaskSelectListener,
        OnTaskDetailListener, OnMapFragmentListener,
        OnRequestClueInfoListener, OnCompassFragmentListener, View.OnClickListener, Utils.OnAppStatusChangedListener, TraceEventCallback {

    private static TripBean mTrip;

    public static int[] position = new int[]{0, 0};
    public static int[] trackerPosition = new int[]{0, 0};
    private RelativeLayout detectWaveProgressRl;
    private WaveProgressView detectWaveProgress;
    private RoundProgressBar detectCountView;
    private ImageView danger_iv;

    private ImageView fugitives_package_iv;
    private ImageView tracker_package_iv;

    private InterceptDialog interceptDialog;
    private NetWorkNotGoodTrackerDialog netWorkNotGoodTrackerDialog;
    private PersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;
    private TrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog;
    private RelativeLayout radarMantleRl;
    private RelativeLayout radarMantle;

    private RelativeLayout mine_message_rl;
    private TextView detectTv;
    private TextView bomb_num_tv;
    private int detectStatus = -1;
    private int traceType = 0;
    private int progress = 1;

    private TraceFragment traceFragment;
    private int dangerLevel = -1;
    private boolean isRegisterAppStatusChangedListener;
    private int boomed_id_status = -1;

    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList();
    private Handler radarHandler;
    private Handler dangerLevelHandler;
    private double averageRssi;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void radarMantle(RadarMantleEvent event) {
        // The radar mantle applies only when traceType is 2. It stays hidden while a repair is
        // pending, or once this trip's id is stored under FIRST_RARDAR.
        if (traceType == 2) {
            if (repair > 0) {
                radarMantleRl.setVisibility(View.GONE);
                return;
            }
            if (SPUtils.getInstance("FIRST_RARDAR").contains(String.valueOf(mTrip.getId()))) {
                radarMantleRl.setVisibility(View.GONE);
                return;
            }
            radarMantleRl.setVisibility(View.VISIBLE);
            if (radarHandler != null) {
                // Any queued message 1 is removed first, so repeated events leave a single message
                // due one second later.
                radarHandler.removeMessages(1);
                radarHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }

    private TraceTeamTripSummary myTraceTeamTrip;

    public void registerMyTouchListener(MyTouchListener listener) {
        myTouchListeners.add(listener);
    }

    public interface MyTouchListener {
        boolean onTouchEvent(MotionEvent event);
    }

    private int repair;

    @Override
    protected void onUpdateData(Object data) {
        if (data == null) return;

        if (data instanceof String) {
            // Any string containing "teamid" triggers a team refetch, whichever team it names.
            if (((String) data).contains("teamid")) {
                if (mTrip == null) return;
                HttpRequestHelper.getInstance().getMyTeam(mTrip, this);
            }
        }

        if (data instanceof JSONObject) {
            // A missing teamid reads as 0. The team is refetched only when the id equals this
            // trip's team id.
            long tmpId = ((JSONObject) data).optLong("teamid", 0);
            if (Long.valueOf(tmpId).equals(mTrip.getMyTeamId())) {
                HttpRequestHelper.getInstance().getMyTeam(mTrip, this);
            }
        }
    }

    /**
     * 修复结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void repairStatusEvent(RepairStatusEvent event) {
        if (event.isRepairSuccess()) {
            if (netWorkNotGoodTrackerDialog != null && netWorkNotGoodTrackerDialog.isShowing()) {
                netWorkNotGoodTrackerDialog.dismiss();
            }
            progress = 1;
            repair = 0;
            boomed_id_status = -1;
            // A successful repair clears all stored repair state together with the in-memory
            // repair counters above.
            SPUtils.getInstance("REPARE_STATUS").clear();
            if (SPUtils.getInstance("FIRST_RARDAR").contains(String.valueOf(mTrip.getId()))) {
                radarMantleRl.setVisibility(View.GONE);
            } else {
                radarMantleRl.setVisibility(View.VISIBLE);
                if (radarHandler != null) {
                    radarHandler.removeMessages(1);
                    radarHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
            // The event goes out on the bus and is also applied to this activity directly.
            TrackerBtnUnUseEvent btnUnUseEvent = new TrackerBtnUnUseEvent();
            btnUnUseEvent.setRepair(repair);
            EventBus.getDefault().post(btnUnUseEvent);
            trackerBtnUnUseEvent(btnUnUseEvent);
            SoundManager.getInstance(this).playSoundEffect(17);
            tracemineHandler.removeMessages(1);
            SoundPlayer.stop();
            mine_message_rl.setVisibility(View.GONE);
            danger_iv.setVisibility(View.GONE);
        } else if (event.getCode() == -1000 || event.getCode() == -2000) {
            if (netWorkNotGoodTrackerDialog == null) {
                // The dialog is built only once. Its retry action keeps the event from that first
                // failure, so later retries resend the first event's message.
                netWorkNotGoodTrackerDialog = new NetWorkNotGoodTrackerDialog(TraceActivity.this, 2, new NetWorkNotGoodTrackerDialog.OnTipClickListener() {
                    @Override
                    public void onItemRetry() {
                        EventBus.getDefault().post(new RequestRepairEvent(event.getMessage()));
                        netWorkNotGoodTrackerDialog.dismiss();
                    }
                });
            }
            if (!netWorkNotGoodTrackerDialog.isShowing()) {
                netWorkNotGoodTrackerDialog.show();
            }
            // Returning true consumes every key, including back. The dialog closes only through
            // retry or a later repair result.
            netWorkNotGoodTrackerDialog.setOnKeyListener((dialog, keyCode, event1) -> true);
        } else {
            if (netWorkNotGoodTrackerDialog != null && netWorkNotGoodTrackerDialog.isShowing()) {
                netWorkNotGoodTrackerDialog.dismiss();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void safeAreaClosed(SafeAreaClosedEvent event) {
        if (myTraceTeamTrip == null) return;
        // Only the first fugitive of the summary is shown in the escape dialog.
        TraceTeamTripSummary.DataBean.FugitivesBean fugitivesBean = myTraceTeamTrip.getData().getFugitives().get(0);
        if (fugitivesBean == null) return;
        if (traceType == 1) {
            // Any earlier dialog is dismissed before its field is replaced, so no stale dialog is
            // left showing.
            if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
                personEscapeOrInterceptDialog.dismiss();
            }
            personEscapeOrInterceptDialog = new PersonEscapeOrInterceptDialog(
                    getTrip(), getMyTeam(),
                    this, fugitivesBean.getImage(),
                    "", fugitivesBean.getName(), fugitivesBean.getOid(), "", 3, -1);

            if (!personEscapeOrInterceptDialog.isShowing()) {
                personEscapeOrInterceptDialog.show();
            }
            // Consuming all keys keeps the escape dialog from being closed with back.
            personEscapeOrInterceptDialog.setOnKeyListener((dialog, keyCode, event1) -> true);
        } else if (traceType == 2) {
            if (interceptDialog != null && interceptDialog.isShowing()) {
                interceptDialog.dismiss();
                interceptDialog = null;
                // averageRssi is reset only when an intercept dialog was actually open.
                averageRssi = 0;
            }
            if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
                trackerPersonEscapeOrInterceptDialog.dismiss();
            }

            trackerPersonEscapeOrInterceptDialog = new TrackerPersonEscapeOrInterceptDialog(
                    getTrip(), getMyTeam(),
                    this, fugitivesBean.getImage(),
                    "", fugitivesBean.getName(), fugitivesBean.getOid(), "", 3, -1);
            if (!trackerPersonEscapeOrInterceptDialog.isShowing()) {
                trackerPersonEscapeOrInterceptDialog.show();
            }
            trackerPersonEscapeOrInterceptDialog.setOnKeyListener((dialog, keyCode, event1) -> true);
        }
        // Once the trip is marked finished, later danger-level events only clear the warning.
        mTrip.setFinish(true);
        closeInterceptDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("MissingPermission")
    public void scanResultEvent(CheckEvent event) {
        int checkType = event.getCheckType();
        switch (checkType) {
            case 1:
                break;
            case 2:
                // Type 2 asks the user to turn on Bluetooth with request code 0x01. Type 1 and
                // unknown types do nothing.
                Intent bluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(bluetooth, 0x01);
                break;
            case 3:
                XToastUtil.showTraceTextToast(TraceActivity.this, "请先打开gps");
                break;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Screen positions of the two package icons are copied into the shared static arrays on
        // each focus change. Until the first one, they stay {0, 0}.
        fugitives_package_iv.getLocationOnScreen(position);
        tracker_package_iv.getLocationOnScreen(trackerPosition);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setDangerLevel(DangerLevelEvent event) {
        // A finished trip overrides any level. Both handler messages are cancelled and the warning
        // is hidden.
        if (mTrip.getFinish()) {
            if (dangerLevelHandler != null) {
                dangerLevelHandler.removeMessages(1);
                dangerLevelHandler.removeMessages(2);
            }
            danger_iv.setVisibility(View.GONE);
            stopPlayFromRawFile();
            return;
        }
        // Events are ignored until the app status listener has been registered.
        if (!isRegisterAppStatusChangedListener) {
            return;
        }
        int dangerLevel = event.getDangerLevel();
        this.dangerLevel = dangerLevel;
        // -1 means no danger. Hiding the icon also cancels both flicker messages, 1 and 2.
        if (dangerLevel == -1) {
            danger_iv.setAlpha(0.0f);
            danger_iv.setVisibility(View.GONE);
            stopPlayFromRawFile();
            if (dangerLevelHandler != null) {
                dangerLevelHandler.removeMessages(1);
                dangerLevelHandler.removeMessages(2);
            }
        } else {
            danger_iv.setAlpha(1.0f);
            danger_iv.setVisibility(View.VISIBLE);
            setFlickerAnimation(danger_iv, dangerLevel);
        }
    }

    /**
     * 放炸弹数量
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setBombNum(SetBombEvent event) {
        // This assumes the view always holds an integer, and parseInt throws otherwise. The count
        // never drops below 0, so "3" becomes "2" and "0" stays "0".
        int value = Integer.parseInt(bomb_num_tv.getText().toString());
        if (value <= 0) {
            value = 0;
        } else {
            value = value - 1;
        }
        bomb_num_tv.setText(String.valueOf(value));

        SoundManager.getInstance(this).playSoundEffect(7);
    }

    /**
     * 侦测时间
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setDetectEvent(SetDetectEvent event) {
        String detectOver = event.getDetectOver();
        String detectCooling = event.getDetectCooling();
        // A null, empty or literal "null" end time counts as no detection running. Then only the
        // cooling time decides between ready and cooling.
        if (detectOver == null || detectOver.equals("null") || detectOver.equals("")) {
            if (detectCooling == null || detectCooling.equals("null") || detectCooling.equals("")) {
                detectStatus = 0;
                detectTv.setText("侦查");
            } else {
                // Strings longer than 23 characters go through StringUtils.normalizeTime before
                // parsing. Shorter ones are parsed as they are.
                long mCoolEndTime = detectCooling.length() > 23 ? TimeUtils.string2Millis(StringUtils.normalizeTime(detectCooling)) : TimeUtils.string2Millis(detectCooling);
                if (mCoolEndTime > TimeUtils.getNowMills()) {
                    setDetectCooling(detectCooling);
                } else {
                    detectStatus = 0;
                    detectTv.setText("侦查");
                }
            }
        } else {
            long detectOverTime = detectOver.length() > 23 ? TimeUtils.string2Millis(StringUtils.normalizeTime(detectOver)) : TimeUtils.string2Millis(detectOver);
            if (detectOverTime > TimeUtils.getNowMills()) {
                detectWaveProgressRl.setVisibility(View.VISIBLE);
                detectWaveProgress.setVisibility(View.VISIBLE);
                detectTv.setText("侦查中");
                EventBus.getDefault().post(new FugitivesTrackerMarkersEvent(true));
                // The detection start time comes from the DETECT_START preferences. The total span
                // and the elapsed part are both measured from it.
                long startTime = SPUtils.getInstance("DETECT_START").getLong("DETECT_START");
                long totalTime = detectOverTime - startTime;
                long restTime = TimeUtils.getNowMills() - startTime;
                // Long division runs before the widening to double, so the percentage is
                // truncated. For example, start 0, end 60000 and now 15500 give 100 * 15500 /
                // 60000 = 25, not 25.83.
                double restProgress = 100L * restTime / totalTime;
                detectWaveProgress.setWaveColor("#99FF477A");
                detectWaveProgress.setMaxProgress(100);
                detectWaveProgress.setCurrent((int) restProgress, "");
                detectCountView.setCountDownTimeMillis(totalTime - restTime);
                detectCountView.setProgressPercent((int) restProgress);
                detectStatus = 1;
                detectCountView.start();
                detectCountView.setProgressChangeListener(new RoundProgressBar.ProgressChangeListener() {
                    @Override
                    public void onProgressChanged(int progress) {
                        // Values 0 to 99 only move the wave. Exactly 100 ends detection, hides the
                        // markers and the countdown, and starts cooling. Other values are ignored.
                        if (progress >= 0 && progress < 100) {
                            detectWaveProgress.setCurrent(progress, "");
                        } else if (progress == 100) {
                            EventBus.getDefault().post(new FugitivesTrackerMarkersEvent(false));
                            XToastUtil.showTraceTextToast(TraceActivity.this, "侦查结束");
                            detectCountView.setVisibility(View.GONE);
                            setDetectCooling(detectCooling);
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            } else {
                // Detection has already ended. The cooling time alone decides whether the button
                // is ready again.
                if (detectCooling == null || detectCooling.equals("null") || detectCooling.equals("")) {
                    detectStatus = 0;
                    detectTv.setText("侦查");
                } else {
                    long coolingOverTime = detectCooling.length() > 23 ? TimeUtils.string2Millis(StringUtils.normalizeTime(detectCooling)) : TimeUtils.string2Millis(detectCooling);
                    if (coolingOverTime > TimeUtils.getNowMills()) {
                        setDetectCooling(detectCooling);
                    } else {
                        detectStatus = 0;
                        detectTv.setText("侦查");
                    }
                }
            }
        }
    }

    @Override
    public void scheduleJob(long time) {
        startJobSchedule(time);
    }

    @Override
    public void onTaskSelected(TaskBean taskBean) {
        if (taskBean == null) {
            return;
        }
        // Story tasks are checked before status, so a story task never opens the history or detail
        // view.
        if ("STORY".equals(taskBean.type)) {//剧情
            if (!isShowPlotDialog()) {
                jumpAlonePlot(taskBean);
            }
        } else if ("ingore".equalsIgnoreCase(taskBean.status) || "finish".equalsIgnoreCase(taskBean.status)) {
            showFragment("task_trace_history", false, taskBean);
        } else if ("unlock".equalsIgnoreCase(taskBean.status)) {
            showFragment("task_trace_detail", false, taskBean);
        }
    }

    @Override
    public void onTripFinished(int tripStatus) {
        showTripFinishOrTripEndDialog(tripStatus);
    }

    @Override
    public void onTimerStart() {

    }

    @Override
    public void onTimer(long remaining) {
    }

    @Override
    public void requestAppear(String tag, boolean hasAnim, boolean isDialog, Object... objects) {
        showFragment(hasAnim, tag, isDialog, objects);
    }

    @Override
    public void requestDisappear(String tag, boolean isDialog, Object... objects) {
        removeFragment(tag, isDialog);
    }

    @Override
    public void requestGoBackToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP finishes activities above an existing MainActivity and hands
        // it the intent, instead of creating a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public List<TaskBean> requestClueInfo() {
        // The result is null until the trace fragment has been set.
        return traceFragment != null ? traceFragment.getClueList() : null;
    }

    @Override
    public void requestMapRefresh() {
        if (traceFragment != null) {
            traceFragment.refreshData();
        }
    }

    @Override
    public void requestCheckPermission() {
        // Missing either the coarse or the fine location permission shows the dialog.
        if (!checkLocaPermission(Manifest.permission.ACCESS_COARSE_LOCATION) || !checkLocaPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            showPermissionDialog(R.string.permission_location_not_permission);
        }
    }

    @Override
    public void requestTopBarRefresh() {
        checkMenuViewVisiable();
    }
}
