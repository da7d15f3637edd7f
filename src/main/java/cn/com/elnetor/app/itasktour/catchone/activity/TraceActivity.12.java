package cn.com.elnetor.app.itasktour.catchone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceTaskDetailFragment;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.funbase.RadarMantleEvent;
import cn.com.elnetor.app.itasktour.funbase.RefreshBoomEvent;
import cn.com.elnetor.app.itasktour.funbase.SetDetectEvent;
import cn.com.elnetor.app.itasktour.funbase.SetEavesdropEvent;
import cn.com.elnetor.app.itasktour.funbase.SetJammerEvent;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TraceEquipBean;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamStatus;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.TripRankBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.BreakRuleEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceCatchUserEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceFinishScapeEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.UseJammer;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.DragFloatActionButton;
import cn.com.elnetor.app.itasktour.view.dialog.CheckDialog;
import cn.com.elnetor.app.itasktour.view.dialog.InterceptDialog;
import cn.com.elnetor.app.itasktour.view.dialog.NetWorkDialog;
import cn.com.elnetor.app.itasktour.view.dialog.OutLineDialog;
import cn.com.elnetor.app.itasktour.view.dialog.PersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.itasktour.view.dialog.SafeAreaTipDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TestClearDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TraceLoadingDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TrackerPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TrackerSafeAreaOpenTipDialog;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.c0_2;
import com.blankj.utilcode.util.e0_2;
import com.blankj.utilcode.util.g0_2;
import com.blankj.utilcode.util.q;
import com.blankj.utilcode.util.w_2;
import com.google.gson.Gson;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.SELROLIAClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callback.TraceEventCallback;

import config.AppConfig;

import app.net.HttpRequestHelper;

import timer.CountdownTimer;

/**
 * Screen for one trace round. traceType selects the role: 1 is the fugitive (逃兔) and 2 is the
 * tracker (猎兔). Every server reply arrives in onSuccess and is routed by its URL prefix.
 */
public class TraceActivity extends BaseActivity implements AMapLocationListener, OnFragmentAppearListener, OnTaskSelectListener, OnTaskDetailListener, OnMapFragmentListener, OnRequestClueInfoListener, OnCompassFragmentListener, View.OnClickListener, g0_2.c_2, TraceEventCallback {
    /**
     * Checked after the voice token arrives and before joining the room. If any one is missing,
     * the activity finishes with RESULT_CANCELED instead of joining.
     */
    private static final String[] MANDATORY_PERMISSIONS = {
            "android.permission.MODIFY_AUDIO_SETTINGS",
            "android.permission.RECORD_AUDIO",
            "android.permission.INTERNET"
    };

    /**
     * 0 until a trip summary arrives. After that it is 1 for the fugitive and 2 for the tracker,
     * and most branches below test these two values only.
     */
    private int traceType = 0;
    /**
     * A fugitive joins the voice room only when this is 1. The initial -1 keeps a fugitive out of
     * the room.
     */
    private int eavesdropStatus = -1;
    private int ibeaconType = 0;

    /**
     * Static, so the trip, team and rank outlive this instance. The trip-detail reply replaces
     * mTrip, and the finish-rank reply overwrites mRankBean.
     */
    private static TripBean mTrip;
    private static TeamInfoBean myTeam;
    private static TripRankBean mRankBean;

    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment;

    private RelativeLayout rootView;

    private TraceFragment traceFragment;

    private Handler noNetHandler = new Handler();
    private boolean isUploadLocation;


    private TraceLoadingDialog traceLoadingDialog;
    private TestClearDialog testClearDialog;

    private TextView textTitle;

    /**
     * Taken from each fugitive summary and exposed statically. The outline dialog logic compares
     * it against oldOutLineTime.
     */
    public static int outLineTime;
    /**
     * -1 means no outline dialog has been shown yet. Otherwise it holds the value last shown, so
     * the dialog reappears only when the value drops below it.
     */
    public int oldOutLineTime = -1;

    private RelativeLayout tracker_bottom_buttons;
    private RelativeLayout fugitives_bottom_buttons;

    /**
     * When this is 1, a network recovery restarts traceMineTimer and resets the progress drawable.
     */
    private int boomed_id_status = -1;

    private RelativeLayout placeRl;

    private TraceTeamTripSummary myTraceTeamTrip;
    private Handler showTrackHandler;
    private Runnable showTrackIbeacon;
    private boolean isRegisterAppStatusChangedListener;

    private OutLineDialog outLineDialog;

    /**
     * Falls back to 300 when the summary reports 0.
     */
    public static int violationsTime;
    /**
     * In minutes. It is multiplied by 60 * 1000 wherever it is compared with millisecond spans.
     */
    private int saftyTime;
    private Date cTime;
    private Date endTime;
    private CountdownTimer traceMineTimer;
    private TextView count_down_tv;
    private ProgressBar tipProgress;
    private TextView bomb_num_tv;
    private TextView tracker_num_tv;
    private String detectOver;
    private String detectCooling;
    private String hideOver;
    private String hideCooling;
    private String wiretapOver;
    private String wiretapCooling;
    private QNMicrophoneAudioTrack mMicrophoneTrack;
    private SELROLIAClient mClient;
    private DragFloatActionButton mToggleMuteButton;
    private boolean mMicEnabled;
    private String mRoomToken;
    private int countMine;
    private String mRoomId;
    private boolean isJoinRoomSuccess;
    private int fugitiveId;

    private TraceEquipBean.DataBean jammerEquipBeanData;
    private TraceEquipBean.DataBean  mineEquipBeanData;
    private TraceEquipBean.DataBean  eavesdropEquipBeanData;
    private TraceEquipBean.DataBean  detectEquipBeanData;


    private CountDownTimer safeAreaOpenTimer;
    private CountDownTimer safeAreaCloseTimer;
    private int repair;
    private String trackerIbeacon;
    private int mCreatedType;
    private PersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;//逃生/被抓对话框——逃兔


    private CheckDialog breakRuleDialog;
    private InterceptDialog interceptDialog;
    private TrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog;//逃生/被抓对话框——猎兔

    private String macAddress;
    private String terrainDiff;

    private double averageRssi;
    private NetWorkDialog netWorkDialog;

    private Handler voiceHandler;

    private RelativeLayout center_right;
    private RelativeLayout center_right_content;

    private int mapStyle;

    /**
     * Replies are matched with startsWith, so order matters. The LEAVE branch must stay above the
     * generic "api/mobile/teams" branch because both share that prefix. If it moved below, a leave
     * reply would be parsed as a TeamInfoBean.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onSuccess(String result, String url, int code) {
        super.onSuccess(result, url, code);

        if (url.startsWith("api/mobile/getQiniuToken")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("code") == 0) {
                    String token = jsonObject.optString("token");
                    // The room id joins trip id and team id with a dash. For example, trip 12 and
                    // team 34 give "12-34".
                    mRoomId = mTrip.getId() + "-" + myTeam.getId();
                    mRoomToken = token;
                    mToggleMuteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A fugitive may always toggle. A tracker may toggle only once a
                            // fugitive is locked, which means fugitiveId was set from a fugitive
                            // with status 0.
                            if (traceType == 1 || fugitiveId > 0) {
                                if (isJoinRoomSuccess) {
                                    if (mClient != null && mMicrophoneTrack != null) {
                                        // The flag flips first and the track's muted state is set
                                        // to its inverse, so mMicEnabled true means audio is sent.
                                        mMicEnabled = !mMicEnabled;
                                        mMicrophoneTrack.setMuted(!mMicEnabled);
                                    }
                                    if (!mMicEnabled) {
                                        // When muting, any pending message 1 on voiceHandler is
                                        // dropped so it cannot act after the mic is off.
                                        voiceHandler.removeMessages(1);
                                    }
                                    mToggleMuteButton.setImageResource(mMicEnabled ? R.mipmap.microphone : R.mipmap.microphone_disable);
                                } else {
                                    XToastUtil.showTraceTextToast(TraceActivity.this, "正在初始化语音");
                                }
                            } else {
                                XToastUtil.showTraceTextToast(TraceActivity.this, "请先锁定目标");
                            }
                        }
                    });
                    for (String permission : MANDATORY_PERMISSIONS) {
                        if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                            q.j("Permission " + permission + " is not granted");
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                            return;
                        }
                    }
                    // A tracker joins whenever isCanJoinRoom allows it. A fugitive also needs
                    // eavesdropStatus == 1.
                    if (isCanJoinRoom()) {
                        if (traceType == 2) {//猎兔
                            mClient.join(mRoomToken);
                        } else if (traceType == 1 && eavesdropStatus == 1) {
                            mClient.join(mRoomToken);
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (url.startsWith("api/mobile/teams/action?type=LEAVE")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int errorCode = jsonObject.optInt("errorCode");
                // Anything other than errorCode 0 only shows the clear-failed toast. The dialogs
                // and the stored trip are left as they are.
                if (errorCode == 0) {


                    if (traceLoadingDialog != null && traceLoadingDialog.isShowing()) {
                        traceLoadingDialog.dismiss();
                        traceLoadingDialog = null;
                    }

                    if (testClearDialog != null && testClearDialog.isShowing()) {
                        testClearDialog.dismiss();
                        testClearDialog = null;
                    }

                    try {
                        // Failure here is only printed, so the leave flow still reaches finish.
                        AppConfig.getInstance().remove(mTrip);
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                    w_2.g("TRACE_COMMAND").a();
                    w_2.g("FIRST_TASK_BRIEF").a();
                    // finish runs one second later on the root view's queue, on the UI thread,
                    // after this callback has returned.
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);

                } else {
                    XToastUtil.showTraceTextToast(TraceActivity.this, getString(R.string.clear_trip_fail));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else if(url.startsWith("api/mobile/trace-team-trip-summary")){
            q.j(result);

            myTraceTeamTrip = new Gson().fromJson(result, TraceTeamTripSummary.class);
            if (myTraceTeamTrip.getCode() == 0) {
                TraceTeamTripSummary.DataBean my_data = myTraceTeamTrip.getData();
                traceType = my_data.getMyType();

                this.macAddress = my_data.getIbeacon();

                //犯规缓冲时间，未设置时为300
                violationsTime = my_data.getViolationsTime() == 0 ? 300 : my_data.getViolationsTime();
                // While a rule-break or caught/escape dialog is showing, the Bluetooth check is
                // skipped entirely.
                if (breakRuleDialog != null && breakRuleDialog.isShowing()){
                    //犯规弹窗显示中，不做蓝牙检测
                }else if ( personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()){
                    //被抓/逃生弹窗显示中，不做蓝牙检测
                }else if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()){
                    //被抓/逃生弹窗显示中，不做蓝牙检测
                } else {
                    checkBluetoothValid(true);
                }

                if (traceType == 1) {//逃兔
                    fugitives_bottom_buttons.setVisibility(View.VISIBLE);
                    tracker_bottom_buttons.setVisibility(View.GONE);
                    center_right.setVisibility(View.VISIBLE);
                    center_right_content.setVisibility(View.VISIBLE);

                    int timeOut = my_data.getOutLineTime();
                    outLineTime = timeOut;
                    ibeaconType = my_data.getIbeaconType();
                    // Any pending showTrackIbeacon is removed before posting again, so repeated
                    // summaries keep only one pending run. The fugitive waits 5 s; the tracker
                    // waits 1 s.
                    showTrackHandler.removeCallbacks(showTrackIbeacon);
                    showTrackHandler.postDelayed(showTrackIbeacon, 5000);
                    startScan();

                    // First time (oldOutLineTime == -1), the dialog appears only when timeOut is
                    // under 300. Later, it appears whenever timeOut is lower than the last value
                    // shown. In both cases it needs isRegisterAppStatusChangedListener and no
                    // caught/escape dialog showing.
                    if (oldOutLineTime  == -1){
                        if (timeOut < 300){
                            if (isRegisterAppStatusChangedListener){
                                if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()){
                                    //被抓/逃生弹窗显示中，不弹缓冲时间
                                }else {
                                    if (outLineDialog == null) {
                                        // One OutLineDialog is reused. Later values update it
                                        // instead of stacking new dialogs.
                                        outLineDialog = new OutLineDialog(this, timeOut);
                                    } else {
                                        outLineDialog.updateOutLineTime(timeOut);
                                    }
                                    if (!outLineDialog.isShowing()) {
                                        outLineDialog.show();
                                    }
                                    oldOutLineTime = timeOut;
                                }

                            }
                        }

                    }else if (oldOutLineTime > timeOut) {
                        if (isRegisterAppStatusChangedListener) {
                            if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()){
                                //被抓/逃生弹窗显示中，不弹缓冲时间
                            }else {
                                if (outLineDialog == null) {
                                    outLineDialog = new OutLineDialog(this, timeOut);
                                } else {
                                    outLineDialog.updateOutLineTime(timeOut);
                                }
                                if (!outLineDialog.isShowing()) {
                                    outLineDialog.show();
                                }

                                oldOutLineTime = timeOut;
                            }

                        }
                    }

                } else if (traceType == 2) {//猎兔
                    fugitives_bottom_buttons.setVisibility(View.GONE);
                    tracker_bottom_buttons.setVisibility(View.VISIBLE);
                    center_right.setVisibility(View.GONE);
                    center_right_content.setVisibility(View.GONE);
                    // The tracker starts the scan only when the FIRST_RARDAR call for this trip id
                    // returns true.
                    boolean first_show = w_2.g("FIRST_RARDAR").d(String.valueOf(mTrip.getId()));
                    if (first_show) {
                        showTrackHandler.removeCallbacks(showTrackIbeacon);
                        showTrackHandler.postDelayed(showTrackIbeacon, 1000);
                        startScan();
                    }
                    repair = my_data.getRepair();
                }

                // On the base URL compared here, the voice button follows the role with no further
                // check. Elsewhere it also needs the TRACE_IS_OPEN value to be true, and otherwise
                // stays hidden.
                if (HttpRequestHelper.baseUrl.equals("https://v3.api.example/")) {
                    if (traceType == 1) {
                        mToggleMuteButton.setVisibility(View.GONE);
                    } else if (traceType == 2) {
                        mToggleMuteButton.setVisibility(View.VISIBLE);
                    }
                    // The token is requested only while the room is not joined, so later summaries
                    // do not trigger a second join.
                    if (!isJoinRoomSuccess) {
                        HttpRequestHelper.getInstance().getQiniuToken(mTrip.getId(), myTeam.getId(), this);
                    }
                } else {
                    boolean isOpen = w_2.g("TRACE_IS_OPEN").e("TRACE_IS_OPEN", false);
                    if (isOpen) {
                        if (traceType == 1) {
                            mToggleMuteButton.setVisibility(View.GONE);
                        } else if (traceType == 2) {
                            mToggleMuteButton.setVisibility(View.VISIBLE);
                        }
                        if (!isJoinRoomSuccess) {
                            HttpRequestHelper.getInstance().getQiniuToken(mTrip.getId(), myTeam.getId(), this);
                        }
                    } else {
                        mToggleMuteButton.setVisibility(View.GONE);
                    }

                }

                saftyTime = my_data.getSaftyTime();

                terrainDiff = my_data.getTerrainDiff();

                // Drops any queued message 1 before sending a fresh one, so only one update is
                // queued at a time.
                if (UserInfoBean.getMyInfo().getId() != 0) {
                    if (updateLocationHandler != null) {
                        updateLocationHandler.removeMessages(1);
                        updateLocationHandler.sendEmptyMessage(1);
                    }
                }


                // The map fragment is created once. It gets traceType, mapStyle and mCreatedType,
                // so traceType must already be set above.
                if (traceFragment == null) {
                    showFragment(false, "trace_map", true, new Object[]{traceType,mapStyle,mCreatedType});
                }

                detectCooling = my_data.getDetectCooling();
                detectOver = my_data.getDetectOver();
                hideCooling = my_data.getHideCooling();
                wiretapCooling = my_data.getWiretapCooling();
                wiretapOver = my_data.getWiretapOver();

                countMine = my_data.getCountMine();

                List<TraceTeamTripSummary.DataBean.TrackerBean> trackers = my_data.getTracker();
                List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitives = my_data.getFugitives();

                if (trackers != null){

                    tracker_num_tv.setText(String.valueOf(trackers.size()));

                    // terrainDiff is "radarInit,trackerNumber,maxRadar". The radar distance is
                    // trackers × trackerNumber + radarInit, capped at maxRadar. For example,
                    // "10,5,30" with 3 trackers gives 3 × 5 + 10 = 25, and min(25, 30) = 25. With
                    // 5 trackers it gives 35, which is capped to 30.
                    if (terrainDiff != null && !terrainDiff.equals("null") && !terrainDiff.equals("")) {
                        String[] split = terrainDiff.split(",");
                        int radarInit = Integer.parseInt(split[0]);
                        int trackerNumber = Integer.parseInt(split[1]);
                        int maxRadar = Integer.parseInt(split[2]);
                        int gameRadar = trackers.size() * trackerNumber + radarInit;

                        w_2.g("TRACE_RADAR_DISTANCE").p("TRACE_RADAR_DISTANCE", Math.min(gameRadar, maxRadar));
                    }
                }

                // Each fugitive with status 0 overwrites trackerIbeacon, fugitiveId and hideOver,
                // so the last active one in the list wins. Each fugitive with any other status
                // triggers one team-status request.
                if (fugitives !=null && fugitives.size() > 0){
                    for (TraceTeamTripSummary.DataBean.FugitivesBean fugitivesBean : fugitives) {
                        if (fugitivesBean.getStatus() == 0) {
                            trackerIbeacon = fugitivesBean.getIbeacon().toUpperCase();
                            fugitiveId = fugitivesBean.getUserId();

                            hideOver = fugitivesBean.getHideOver();

                            if (traceType == 2) {//猎兔
                                // A null, "null" or empty hideOver saves nothing.
                                if (hideOver == null || hideOver.equals("null") || hideOver.equals("")) {

                                } else {
                                    long hideOverTimeMills = e0_2.h(hideOver);
                                    // A jammer entry is saved only while hideOverTimeMills is
                                    // still ahead of the value from e0_2.d().
                                    if (hideOverTimeMills - e0_2.d() > 0L) {
                                        UseJammer useJammer = new UseJammer();
                                        useJammer.setId(null);
                                        useJammer.setTripid(my_data.getTripId());
                                        useJammer.setTeamid(my_data.getTeamId());
                                        useJammer.setAction("usejammer");
                                        // Start is set 90,000 ms before hideOver. For example, a
                                        // hideOver of 1,000,000 ms gives a start of 910,000 ms.
                                        useJammer.setStartTime(hideOverTimeMills - 90000L);
                                        useJammer.setHideCooling(fugitivesBean.getHideCooling());
                                        useJammer.setHideOver(hideOver);
                                        useJammer.setShowType(2);
                                        useJammer.setUserid((long) fugitivesBean.getUserId());
                                        useJammer.setUsername(fugitivesBean.getName());

                                        try {
                                            DBManager.getInsatance().saveUseJammer(useJammer);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            }

                            // A stored break-rule status above 0 is sent again to the server for
                            // this user on each summary.
                            if (w_2.g("TRACE_BREAK_RULE_STATUS").c("TRACE_BREAK_RULE_STATUS")) {
                                int mbreaking_rule_status = w_2.g("TRACE_BREAK_RULE_STATUS").i("TRACE_BREAK_RULE_STATUS");
                                if (mbreaking_rule_status > 0) {
                                    int myId = Integer.parseInt(UserInfoBean.getMyInfo().getId() + "");
                                    HttpRequestHelper.getInstance().changeTraceStatus(getTrip(), getMyTeam(), myId, mbreaking_rule_status, false, this);
                                }
                            }
                        } else {
                            HttpRequestHelper.getInstance().getTraceTeamStatus(mTrip.getId(), myTeam.getId(), this);
                        }
                    }
                }


                //处理倒计时
                if (mCreatedType == 0){
                    Date startTime = my_data.getStartTime();//起始时间
                    Date endTime = my_data.getEndTime();//结束时间
                    // A null endTime in a later summary keeps the earlier one.
                    if (endTime != null) {
                        this.endTime = endTime;
                    }
                    this.cTime = my_data.getcTime();
                    if (this.endTime != null) {
                        long cTimeMills = e0_2.d();
                        long endTimeMills = e0_2.h(StringUtils.formatDate(this.endTime));
                        long countMills = endTimeMills - cTimeMills;
                        // countMills is the span to endTime. clossMills is that span minus the
                        // safety window. For example, with saftyTime 10 and endTime 25 min away,
                        // countMills is 1,500,000 and clossMills is 900,000. A 15-minute countdown
                        // to "距安全区开启" runs, then a 10-minute one.
                        long clossMills = endTimeMills - cTimeMills - saftyTime * 60 * 1000;
                        if (countMills > 0) {
                            // More than the safety window left: count down to the window opening.
                            // Otherwise the round is already inside the window and goes straight
                            // to the second countdown.
                            if (countMills > saftyTime * 60 * 1000) {
                                textTitle.setText("距安全区开启");

                                // The null check keeps repeated summaries from starting a second
                                // timer.
                                if (clossMills > 0 && safeAreaCloseTimer == null){
                                    safeAreaCloseTimer = new CountDownTimer(clossMills,1000){
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            // Splits the remaining ms into days, hours, minutes
                                            // and seconds. Days are folded into hours. For
                                            // example, 90,061,000 ms shows "25:01:01", 3,725,000
                                            // shows "01:02:05", and 125,000 shows "02:05".
                                            long day = millisUntilFinished / (24 * 60 * 60 * 1000);
                                            long hour = (millisUntilFinished - day * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
                                            long min = ((millisUntilFinished - day * (24 * 60 * 60 * 1000)) - hour * (60 * 60 * 1000))
                                                    / (60 * 1000);
                                            long s = (((millisUntilFinished - day * (24 * 60 * 60 * 1000)) -
                                                    hour * (60 * 60 * 1000)) - min * (60 * 1000)) / 1000;
                                            String sStr = "";
                                            if (s > 9) {
                                                sStr = String.valueOf(s);
                                            } else {
                                                sStr = "0" + s;
                                            }

                                            String minStr = "";
                                            if (min > 9) {
                                                minStr = String.valueOf(min);
                                            } else {
                                                // The min != 0 split yields the same zero-padded
                                                // text as "0" + min would.
                                                if (min != 0) {
                                                    minStr = "0" + min;
                                                } else {
                                                    minStr = "00";
                                                }
                                            }

                                            if (day > 0) {
                                                long hourAll = day * 24 + hour;
                                                count_down_tv.setText(hourAll + ":" + minStr + ":" + sStr);
                                            } else if (hour > 0) {
                                                if (hour > 9) {
                                                    count_down_tv.setText(hour + ":" + minStr + ":" + sStr);
                                                } else {
                                                    count_down_tv.setText("0" + hour + ":" + minStr + ":" + sStr);
                                                }

                                            } else {
                                                if (min > 9) {
                                                    count_down_tv.setText(min + ":" + sStr);
                                                } else {
                                                    count_down_tv.setText("0" + min + ":" + sStr);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFinish() {
                                            if (safeAreaCloseTimer != null){
                                                safeAreaCloseTimer.cancel();
                                            }
                                            textTitle.setText("距安全区关闭");
                                            // Vibration lasts 1000 ms for the fugitive and 1500 ms
                                            // for the tracker. Other roles get no dialog.
                                            if (traceType == 1) {
                                                Dialog dialog = new SafeAreaTipDialog(TraceActivity.this,2,"安全区");
                                                if (!dialog.isShowing()) {
                                                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                                    vibrator.vibrate(1000);
                                                    dialog.show();
                                                }
                                            } else if (traceType == 2) {
                                                Dialog dialog = new TrackerSafeAreaOpenTipDialog(TraceActivity.this);
                                                if (!dialog.isShowing()) {
                                                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                                    vibrator.vibrate(1500);
                                                    dialog.show();
                                                }
                                            }

                                            // The second countdown lasts the full safety window,
                                            // saftyTime × 60,000 ms. For example, 10 minutes gives
                                            // 600,000 ms.
                                            long clossMills = saftyTime * 60 * 1000;
                                            CountDownTimer  mCountDownTimer = safeAreaOpenTimer;
                                            // This shares safeAreaOpenTimer with the branch below,
                                            // so only one of the two paths ever creates it.
                                            if (mCountDownTimer == null) {
                                                mCountDownTimer = safeAreaOpenTimer = new CountDownTimer(clossMills, 1000) {
                                                    @Override
                                                    public void onTick(long millisUntilFinished) {
                                                        long day = millisUntilFinished / (24 * 60 * 60 * 1000);
                                                        long hour = (millisUntilFinished - day * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
                                                        long min = ((millisUntilFinished - day * (24 * 60 * 60 * 1000)) - hour * (60 * 60 * 1000))
                                                                / (60 * 1000);
                                                        long s = (((millisUntilFinished - day * (24 * 60 * 60 * 1000)) -
                                                                hour * (60 * 60 * 1000)) - min * (60 * 1000)) / 1000;
                                                        String sStr = "";
                                                        if (s > 9) {
                                                            sStr = String.valueOf(s);
                                                        } else {
                                                            sStr = "0" + s;
                                                        }

                                                        String minStr = "";
                                                        if (min > 9) {
                                                            minStr = String.valueOf(min);
                                                        } else {
                                                            if (min != 0) {
                                                                minStr = "0" + min;
                                                            } else {
                                                                minStr = "00";
                                                            }
                                                        }

                                                        if (day > 0) {
                                                            long hourAll = day * 24 + hour;
                                                            count_down_tv.setText(hourAll + ":" + minStr + ":" + sStr);
                                                        } else if (hour > 0) {
                                                            if (hour > 9) {
                                                                count_down_tv.setText(hour + ":" + minStr + ":" + sStr);
                                                            } else {
                                                                count_down_tv.setText("0" + hour + ":" + minStr + ":" + sStr);
                                                            }

                                                        } else {
                                                            if (min > 9) {
                                                                count_down_tv.setText(min + ":" + sStr);
                                                            } else {
                                                                count_down_tv.setText("0" + min + ":" + sStr);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        // When the window ends and the trip is not yet
                                                        // marked finished, team status is asked for. The
                                                        // caught, escaped and rule-break paths mark it
                                                        // finished, which suppresses this request.
                                                        if (!mTrip.getFinish()) {
                                                            HttpRequestHelper.getInstance().getTraceTeamStatus(mTrip.getId(), myTeam.getId(), TraceActivity.this);
                                                        }
                                                    }
                                                };
                                                mCountDownTimer.start();
                                            }
                                        }
                                    }.start();
                                }


                                //装备信息
                                if (mTrip != null && myTeam != null) {
                                    HttpRequestHelper.getInstance().provideEquip(mTrip, myTeam,traceType,this);
                                }
                            } else {

                                if (safeAreaCloseTimer != null){
                                    safeAreaCloseTimer.cancel();
                                }
                                textTitle.setText("距安全区关闭");


                                CountDownTimer  mCountDownTimer = safeAreaOpenTimer;
                                if (mCountDownTimer == null) {
                                    // Entered already inside the safety window, so the countdown
                                    // covers only what remains of countMills.
                                    mCountDownTimer = safeAreaOpenTimer = new CountDownTimer(countMills, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            long day = millisUntilFinished / (24 * 60 * 60 * 1000);
                                            long hour = (millisUntilFinished - day * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
                                            long min = ((millisUntilFinished - day * (24 * 60 * 60 * 1000)) - hour * (60 * 60 * 1000))
                                                    / (60 * 1000);
                                            long s = (((millisUntilFinished - day * (24 * 60 * 60 * 1000)) -
                                                    hour * (60 * 60 * 1000)) - min * (60 * 1000)) / 1000;
                                            String sStr = "";
                                            if (s > 9) {
                                                sStr = String.valueOf(s);
                                            } else {
                                                sStr = "0" + s;
                                            }

                                            String minStr = "";
                                            if (min > 9) {
                                                minStr = String.valueOf(min);
                                            } else {
                                                if (min != 0) {
                                                    minStr = "0" + min;
                                                } else {
                                                    minStr = "00";
                                                }
                                            }

                                            if (day > 0) {
                                                long hourAll = day * 24 + hour;
                                                count_down_tv.setText(hourAll + ":" + minStr + ":" + sStr);
                                            } else if (hour > 0) {
                                                if (hour > 9) {
                                                    count_down_tv.setText(hour + ":" + minStr + ":" + sStr);
                                                } else {
                                                    count_down_tv.setText("0" + hour + ":" + minStr + ":" + sStr);
                                                }

                                            } else {
                                                if (min > 9) {
                                                    count_down_tv.setText(min + ":" + sStr);
                                                } else {
                                                    count_down_tv.setText("0" + min + ":" + sStr);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFinish() {
                                            if (!mTrip.getFinish()) {
                                                HttpRequestHelper.getInstance().getTraceTeamStatus(mTrip.getId(), myTeam.getId(), TraceActivity.this);
                                            }
                                        }
                                    };
                                    mCountDownTimer.start();
                                }



                                if (mTrip != null && myTeam != null) {
                                    HttpRequestHelper.getInstance().provideEquip(mTrip, myTeam,traceType,this);
                                }
                            }
                        }
                    }
                }else {

                    if (mTrip != null && myTeam != null) {
                        HttpRequestHelper.getInstance().provideEquip(mTrip, myTeam,traceType,this);
                    }
                }


            }
            // Hidden after every summary reply, including one whose code is not 0.
            placeRl.setVisibility(View.GONE);

        } else if (url.startsWith(HttpRequestHelper.locationSetUrl)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code_result = jsonObject.optInt("code");
                String savePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM;

                // Only code 200 counts as success here. Every other code, and a parse error,
                // leaves the failure path below as the only handling.
                if (code_result == 200) {
                    if (traceType == 1) {
                        // isUploadLocation marks a failure already pending. Only the first success
                        // after a failure cancels noNetRunnable and, if the network dialog is
                        // showing, refreshes state.
                        if (isUploadLocation) {
                            isUploadLocation = false;
                            noNetHandler.removeCallbacks(noNetRunnable);
                            if (netWorkDialog != null && netWorkDialog.isShowing()) {
                                netWorkDialog.dismiss();
                                netWorkDialog = null;

                                q7.c_2.c().k(new RefreshBoomEvent());
                                if (boomed_id_status == 1){
                                    if (traceMineTimer !=null){
                                        traceMineTimer.restart();
                                    }
                                    tipProgress.setProgressDrawable(getResources().getDrawable(R.drawable.tip_progress_bar));
                                }

                                c0_2.c().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        HttpRequestHelper.getInstance().reloadTraceInfo(mTrip, myTeam, 0, TraceActivity.this);
                                    }
                                });
                            }
                        }
                    }
                } else {
                    // Set once per failure streak, so repeated failures do not push noNetRunnable
                    // back. It fires 10 s after the first failure unless a success cancels it.
                    if (!isUploadLocation) {
                        isUploadLocation = true;
                        noNetHandler.removeCallbacks(noNetRunnable);
                        noNetHandler.postDelayed(noNetRunnable, 10000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/trace-team-status")) {
            q.j(result);

            TraceTeamStatus myTeamStatus = TasktourApplication.getGson().fromJson(result, TraceTeamStatus.class);
            if (myTeamStatus.getCode() == 0) {
                TraceTeamStatus.DataBean data = myTeamStatus.getData();
                int status = data.getStatus();
                // Status 0 means the round ended. Status 1 means the fugitive was caught, 2 means
                // the fugitive escaped, and 3 to 7 are rule-break results passed to the dialog
                // with type 4. Any other status does nothing.
                if (status == 0) {
                    if (mTrip != null){
                        mTrip.setFinish(true);
                    }
                    // onTraceFinished runs through runOnUiThread.
                    runOnUiThread(this::onTraceFinished);
                } else if (status == 1) {//猎兔成功
                    // Any dialog already showing is dismissed and replaced, so only the newest
                    // result dialog stays. Closing a tracker's intercept dialog also resets
                    // averageRssi to 0.
                    if (traceType == 1) {
                        if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
                            personEscapeOrInterceptDialog.dismiss();
                        }
                        personEscapeOrInterceptDialog = new PersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, data.getImage(), data.getCatchImage(), data.getName(), data.getOid(), data.getCatchName(), 1, -1);
                        if (!personEscapeOrInterceptDialog.isShowing()) {
                            personEscapeOrInterceptDialog.show();
                        }
                        personEscapeOrInterceptDialog.setOnKeyListener((dialog, keyCode, event) -> onFugitiveCaughtDialogKey(dialog, keyCode, event));
                        // Marks the trip finished so the safety-window timers stop asking for
                        // status.
                        mTrip.setFinish(true);
                    } else if (traceType == 2) {
                        if (interceptDialog != null && interceptDialog.isShowing()) {
                            interceptDialog.dismiss();
                            interceptDialog = null;
                            averageRssi = 0;
                        }
                        if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
                            trackerPersonEscapeOrInterceptDialog.dismiss();
                        }
                        trackerPersonEscapeOrInterceptDialog = new TrackerPersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, data.getImage(), data.getCatchImage(), data.getName(), data.getOid(), data.getCatchName(), 1, -1);
                        if (!trackerPersonEscapeOrInterceptDialog.isShowing()) {
                            trackerPersonEscapeOrInterceptDialog.show();
                        }
                        trackerPersonEscapeOrInterceptDialog.setOnKeyListener((dialog, keyCode, event) -> onTrackerCaughtDialogKey(dialog, keyCode, event));

                        mTrip.setFinish(true);
                    }

                    //停止猎兔
                    closeInterceptDialog();
                } else if (status == 2) {//逃兔成功
                    if (traceType == 1) {
                        if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
                            personEscapeOrInterceptDialog.dismiss();
                        }

                        personEscapeOrInterceptDialog = new PersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, data.getImage(), "", data.getName(), data.getOid(), "", 2, -1);
                        if (!personEscapeOrInterceptDialog.isShowing()) {
                            personEscapeOrInterceptDialog.show();
                        }
                        personEscapeOrInterceptDialog.setOnKeyListener((dialog, keyCode, event) -> onFugitiveEscapedDialogKey(dialog, keyCode, event));
                        mTrip.setFinish(true);
                    } else if (traceType == 2) {
                        if (interceptDialog != null && interceptDialog.isShowing()) {
                            interceptDialog.dismiss();
                            interceptDialog = null;
                            averageRssi = 0;
                        }
                        if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
                            trackerPersonEscapeOrInterceptDialog.dismiss();
                        }
                        trackerPersonEscapeOrInterceptDialog = new TrackerPersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, data.getImage(), "", data.getName(), data.getOid(), "", 2, -1);
                        if (!trackerPersonEscapeOrInterceptDialog.isShowing()) {
                            trackerPersonEscapeOrInterceptDialog.show();
                        }
                        trackerPersonEscapeOrInterceptDialog.setOnKeyListener((dialog, keyCode, event) -> onTrackerEscapedDialogKey(dialog, keyCode, event));

                        mTrip.setFinish(true);
                    }
                    //停止猎兔
                    closeInterceptDialog();
                } else if (status == 3 || status ==4 || status ==5 || status ==6 || status ==7){
                    if (traceType == 1) {
                        if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
                            personEscapeOrInterceptDialog.dismiss();
                        }

                        personEscapeOrInterceptDialog = new PersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, data.getImage(), "", data.getName(), data.getOid(), "", 4, status);
                        if (!personEscapeOrInterceptDialog.isShowing()) {
                            personEscapeOrInterceptDialog.show();
                        }
                        personEscapeOrInterceptDialog.setOnKeyListener((dialog, keyCode, event) -> onFugitiveBreakRuleDialogKey(dialog, keyCode, event));
                        mTrip.setFinish(true);
                    } else if (traceType == 2) {
                        if (interceptDialog != null && interceptDialog.isShowing()) {
                            interceptDialog.dismiss();
                            interceptDialog = null;
                            averageRssi = 0;
                        }
                        if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
                            trackerPersonEscapeOrInterceptDialog.dismiss();
                        }
                        trackerPersonEscapeOrInterceptDialog = new TrackerPersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, data.getImage(), "", data.getName(), data.getOid(), "", 4, status);
                        if (!trackerPersonEscapeOrInterceptDialog.isShowing()) {
                            trackerPersonEscapeOrInterceptDialog.show();
                        }
                        trackerPersonEscapeOrInterceptDialog.setOnKeyListener((dialog, keyCode, event) -> onTrackerBreakRuleDialogKey(dialog, keyCode, event));

                        mTrip.setFinish(true);
                    }
                    //停止猎兔
                    closeInterceptDialog();
                }
            } else {
                // Shown only when the team-status code is not 0.
                XToastUtil.showTraceTextToast(this, "请求失败");
            }
        } else if (url.startsWith("api/mobile/trace-equip-provide")) {
            q.j(result);
            TraceEquipBean traceEquipBean = TasktourApplication.getGson().fromJson(result, TraceEquipBean.class);
            if (traceEquipBean.getCode() == 0) {

                List<TraceEquipBean.DataBean> data = traceEquipBean.getData();

                if (data.size() > 0) {
                    for (TraceEquipBean.DataBean dataBean : data) {
                        // Every type other than BRIEF, JAMMER, MINE and WIRETAP is treated as
                        // detect equipment. Apart from BRIEF, each is applied only for the
                        // fugitive.
                        if (dataBean.getType().equals("BRIEF")) {
                            // The brief counts as shown once the value stored for this trip id
                            // equals the trip id. The first load plays sound 16, shows the icon
                            // and stores the id, so every later load takes the other branch.
                            boolean isFirstShow = w_2.g("FIRST_TASK_BRIEF").m(String.valueOf(mTrip.getId())).equals(mTrip.getId() + "");
                            if (!isFirstShow) {//是否第一次加载
                                SoundManager.getInstance(this).play(16);
                                showTaskIcon(dataBean);
                                w_2.g("FIRST_TASK_BRIEF").t(String.valueOf(mTrip.getId()),String.valueOf(mTrip.getId()));
                            }else {
                                q7.c_2.c().k(new RadarMantleEvent());
                                showLimitDialog();
                            }
                        } else if(dataBean.getType().equals("JAMMER")){
                            if (traceType == 1) {
                                jammerEquipBeanData = dataBean;
                                setJammerEvent(new SetJammerEvent(hideOver,hideCooling));
                            }
                        }else if(dataBean.getType().equals("MINE")){
                            if (traceType == 1) {
                                mineEquipBeanData = dataBean;
                                bomb_num_tv.setVisibility(View.VISIBLE);
                                bomb_num_tv.setText(String.valueOf(dataBean.getCount()));
                            }
                        }else if("WIRETAP".equals(dataBean.getType())){
                            if (traceType == 1) {
                                eavesdropEquipBeanData = dataBean;
                                setEavesdropEvent(new SetEavesdropEvent(wiretapOver,wiretapCooling,false));
                            }
                        }else {
                            if (traceType == 1) {
                                detectEquipBeanData = dataBean;
                                setDetectEvent(new SetDetectEvent(detectOver,detectCooling));
                            }
                        }

                    }
                }
            }
        } else if (url.startsWith("api/mobile/trips/finish/rank/new")) {
            // The trip and team are stored in AppConfig before GameOverActivity starts. The role
            // and created type go as extras, and this activity then finishes.
            mRankBean = TasktourApplication.getGson().fromJson(result, TripRankBean.class);
            // 放入全局变量中
            AppConfig.getInstance().put("bundle.trip",mTrip);
            AppConfig.getInstance().put("bundle.my.team",myTeam);
            Intent intent = new Intent(TraceActivity.this, GameOverActivity.class);
            intent.putExtra("traceType",traceType);
            intent.putExtra("mCreatedType",mCreatedType);
            startActivity(intent);
            finish();
        } else if(url.startsWith("api/mobile/trips/simpleTripDetail")){
            TripBean tripBean = TasktourApplication.getGson().fromJson(result, TripBean.class);
            mTrip = tripBean;
            if (mTrip != null){
                // Location tasks are dropped from the freshly loaded trip.
                mTrip.setLocationTasks(null);
            }

            if (traceFragment != null) {
                if ("trace_map".equalsIgnoreCase(getCurrentFragmentTag())) {
                    traceFragment.refreshData();
                }
            }else {
                // Unlike the summary path, the map fragment is created here with an empty argument
                // array.
                showFragment(false, "trace_map", true, new Object[]{});
            }

            if (myTeam == null) {
                HttpRequestHelper.getInstance().getMyTeam(mTrip,this);
            }

            checkTripFinish();
        } else if(url.startsWith("api/mobile/trip/getTeamsByTripId")){

            // The reply is a JSON array of teams. My team is the one whose id equals the trip's
            // my-team id. If none match, my team is requested on its own.
            List<TeamInfoBean> teamInfoBeans = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int j= 0; j < jsonArray.length(); j++) {
                    JSONObject teamObject = jsonArray.optJSONObject(j);
                    TeamInfoBean teamInfoBean = TasktourApplication.getGson().fromJson(teamObject.toString(), TeamInfoBean.class);
                    teamInfoBeans.add(teamInfoBean);
                    if (teamInfoBean.getId().equals(getTrip().getMyTeamId())){
                        myTeam = teamInfoBean;
                    }
                }
                // The trip's team list is replaced only when the whole array parses. On
                // JSONException it keeps its earlier list.
                mTrip.setHasTeams(teamInfoBeans);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (myTeam == null){
                HttpRequestHelper.getInstance().getMyTeam(mTrip,this);
            }
        } else if(url.startsWith("api/mobile/teams")){
            TeamInfoBean teamInfoBean = TasktourApplication.getGson().fromJson(result, TeamInfoBean.class);
            if (mTrip != null){
                // Only a reply for my own team refreshes myTeam, rechecks finish and refreshes an
                // open task-detail fragment. Any other team is appended to the trip's list unless
                // contains already reports it.
                if (teamInfoBean.getId().longValue() == mTrip.getMyTeamId()){
                    myTeam = teamInfoBean;
                    checkTripFinish();
                    if (currentFragment instanceof TraceTaskDetailFragment) {

                        currentFragment.refreshData();
                    }
                }else {
                    if (!mTrip.getHasTeams().contains(teamInfoBean)){
                        mTrip.getHasTeams().add(teamInfoBean);
                    }
                }
            }
        }else if (url.startsWith("api/mobile/trace-change-status")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code_result = jsonObject.optInt("code");
                // Code 0 means accepted. Code 1 carries a fugitive status to rebuild as an event.
                // Codes -2 and -3 mean the fugitive is already caught or already finished.
                if (code_result == 0) {//Error Code:0 请求成功
                    q.j("请求成功");
                } else if (code_result == 1) {//Error Code:1 返回状态数据
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    if (dataObj != null) {
                        int fugitiveStatus = dataObj.optInt("fugitiveStatus");
                        String fugitiveName = dataObj.optString("fugitiveName");
                        String fugitiveImage = dataObj.optString("fugitiveImage");

                        // fugitiveStatus follows the team-status codes: 1 caught, 2 escaped, 3 to
                        // 7 rule break. Any other value builds no event.
                        if (fugitiveStatus == 1) {//逃兔被抓
                            String catchName = dataObj.optString("catchName");
                            String catchImage = dataObj.optString("catchImage");

                            TraceCatchUserEvent traceCatchUserEvent = new TraceCatchUserEvent();
                            // Math.toIntExact throws ArithmeticException when an id does not fit
                            // in an int. JSONException is the only exception caught here.
                            traceCatchUserEvent.setTripid(Math.toIntExact(mTrip.getId()));
                            traceCatchUserEvent.setTeamid(Math.toIntExact(myTeam.getId()));
                            TraceCatchUserEvent.ActiondataBean actiondataBean = new TraceCatchUserEvent.ActiondataBean();
                            actiondataBean.setAction("tracecatchuser");
                            actiondataBean.setAvatar(fugitiveImage);
                            actiondataBean.setUsername(fugitiveName);
                            actiondataBean.setTrackerUsername(catchName);
                            actiondataBean.setTrackerAvatar(catchImage);
                            traceCatchUserEvent.setActiondata(actiondataBean);

                            q7.c_2.c().k(traceCatchUserEvent);
                        } else if (fugitiveStatus == 2) {//逃兔成功
                            TraceFinishScapeEvent traceFinishScapeEvent = new TraceFinishScapeEvent();
                            traceFinishScapeEvent.setTripid(Math.toIntExact(mTrip.getId()));
                            traceFinishScapeEvent.setTeamid(Math.toIntExact(myTeam.getId()));
                            TraceFinishScapeEvent.ActiondataBean actiondataBean = new TraceFinishScapeEvent.ActiondataBean();
                            actiondataBean.setAction("tracefinishescape");
                            actiondataBean.setAvatar(fugitiveImage);
                            actiondataBean.setUsername(fugitiveName);
                            traceFinishScapeEvent.setActiondata(actiondataBean);

                            q7.c_2.c().k(traceFinishScapeEvent);
                        } else if (fugitiveStatus == 3 || fugitiveStatus == 4 || fugitiveStatus == 5|| fugitiveStatus == 6|| fugitiveStatus == 7) {//犯规提示
                            BreakRuleEvent breakRuleEvent = new BreakRuleEvent();
                            breakRuleEvent.setTripid(Math.toIntExact(mTrip.getId()));
                            breakRuleEvent.setTeamid(Math.toIntExact(myTeam.getId()));
                            BreakRuleEvent.ActiondataBean actiondataBean = new BreakRuleEvent.ActiondataBean();
                            actiondataBean.setAction("tracefinishwrong");
                            actiondataBean.setAvatar(fugitiveImage);
                            actiondataBean.setUsername(fugitiveName);
                            actiondataBean.setResultType(fugitiveStatus);
                            breakRuleEvent.setActiondata(actiondataBean);

                            q7.c_2.c().k(breakRuleEvent);
                        }
                    }
                } else if (code_result == -2) {//Error Code:-2 兔子已经被抓捕.
                    q.j("兔子已经被抓捕");
                } else if (code_result == -3) {//Error Code:-3 兔子已完成活动.
                    q.j("兔子已完成活动");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
