/*
 * Runs one round of the trace game: it loads trip and team, fetches a team summary whose type sets
 * the role (traceType 1 or 2), and from it starts the map page, equipment, countdowns, RTC voice
 * and beacon scanning for that role. Server replies all reach onSuccess and are routed by URL
 * prefix, and game pushes arrive as main-thread EventBus events and as service messages.
 * Self-reposting Handlers run the one-second location upload and beacon check, which lifecycle
 * callbacks start and stop. Trip, team, fix and current page are static fields that onDestroy
 * clears.
 */
package cn.com.elnetor.app.itasktour.catchone.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceFragment;
import cn.com.elnetor.app.itasktour.cathchmore.ble.BleRssiDevice;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.MessageBaseBean;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TraceEquipBean;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.TripRankBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceMineTeamNotTraceOtherEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.UseJammerEvent;
import cn.com.elnetor.app.itasktour.notification.NetBroadcastReceiver;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.LimitedQueue;
import cn.com.elnetor.app.itasktour.view.DragFloatActionButton;
import cn.com.elnetor.app.itasktour.view.RoundProgressBar;
import cn.com.elnetor.app.itasktour.view.WaveProgressView;
import cn.com.elnetor.app.itasktour.view.dialog.CheckDialog;
import cn.com.elnetor.app.itasktour.view.dialog.EquipTraceDialog;
import cn.com.elnetor.app.itasktour.view.dialog.InterceptDialog;
import cn.com.elnetor.app.itasktour.view.dialog.NetWorkDialog;
import cn.com.elnetor.app.itasktour.view.dialog.NetWorkNotGoodTrackerDialog;
import cn.com.elnetor.app.itasktour.view.dialog.NetWorkTrackerDialog;
import cn.com.elnetor.app.itasktour.view.dialog.OutLineDialog;
import cn.com.elnetor.app.itasktour.view.dialog.PersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.itasktour.view.dialog.SafeAreaDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TestClearDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TraceCheckDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TraceLoadingDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TrackerPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.itasktour.view.game.adapter.TraceMessageAdapter;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.SELROLIAClient;

import com.danikula.videocache.HttpProxyCacheServer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpRequestHelper;

import callback.TraceEventCallback;

import timer.CountdownTimer;
import android.content.BroadcastReceiver;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.Beacon;
import cn.com.elnetor.app.itasktour.util.AppConstants;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.qiniu.droid.rtc.QNClientEventListener;
import com.qiniu.droid.rtc.QNNetworkQualityListener;
import com.qiniu.droid.rtc.SELROLIAEventListener;
import java.util.Iterator;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceTaskDetailFragment;
import cn.com.elnetor.app.itasktour.funbase.UserLocalData;
import cn.com.elnetor.app.itasktour.util.AudioRouteUtil;
import cn.com.elnetor.app.itasktour.util.LocationUtils;
import cn.com.elnetor.app.itasktour.util.SoundPlayer;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import com.qiniu.droid.rtc.QNAudioVolumeInfo;
import com.qiniu.droid.rtc.QNConnectionDisconnectedInfo;
import com.qiniu.droid.rtc.QNConnectionState;
import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNMediaRelayState;
import com.qiniu.droid.rtc.QNNetworkQuality;
import com.qiniu.droid.rtc.QNRemoteAudioTrack;
import com.qiniu.droid.rtc.QNRemoteTrack;
import com.qiniu.droid.rtc.QNRemoteVideoTrack;
import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.tencent.mmkv.MMKV;
import android.app.AlertDialog;
import android.content.DialogInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import cn.com.elnetor.app.itasktour.catchone.fragment.CompassTraceFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TasksListTraceFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceCompassHelpFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceLocationTaskFinishFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceNewClueFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceRadarFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceTaskCompassFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceTaskHistoryFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceTeamPackageFragment;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.service.MessageSyncService;
import cn.com.elnetor.app.itasktour.service.MessageSyncService2;
import cn.com.elnetor.app.itasktour.view.game.fragment.InterceptFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.LockListFragment;
import cn.com.elnetor.app.itasktour.view.plot.PlotBean;
import cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.itasktour.view.plot.Story;
import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.Gson;
import com.qiniu.droid.rtc.QNAudioQualityPreset;
import com.qiniu.droid.rtc.QNAudioScene;
import com.qiniu.droid.rtc.QNLogConfig;
import com.qiniu.droid.rtc.QNLogLevel;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrackConfig;
import com.qiniu.droid.rtc.QNMicrophoneEventListener;
import com.qiniu.droid.rtc.SELROLIA;
import com.qiniu.droid.rtc.SELROLIASetting;
import config.AppConfig;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import cn.com.elnetor.app.itasktour.funbase.NetChangeEvent;
import cn.com.elnetor.app.itasktour.funbase.RefreshBoomEvent;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.funbase.PropActiveBean;
import cn.com.elnetor.app.itasktour.service.LocationService;
import com.blankj.utilcode.util.Utils;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.dialog.LimitDialog;
import cn.com.elnetor.app.itasktour.view.dialog.SkillPropsDialog;
import java.util.Collections;
import java.util.Comparator;
import app.net.ApiCallback;
import config.AppConfig;
import location.LocationHelper;
import cn.com.elnetor.app.itasktour.catchone.funbase.ClickPursuitOrderContinueBean;
import cn.com.elnetor.app.itasktour.funbase.DismissRadarEvent;
import cn.com.elnetor.app.itasktour.funbase.GameBorderStatusEvent;
import cn.com.elnetor.app.itasktour.funbase.GeofenceStatusEventBus;
import cn.com.elnetor.app.itasktour.funbase.JumpFinishFragmentEvent;
import cn.com.elnetor.app.itasktour.funbase.TraceMessageBean;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.BreakRuleEvent;
import cn.com.elnetor.app.itasktour.receiver.NotificationReceiver;
import com.blankj.utilcode.util.DeviceUtils;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import android.app.Activity;
import android.app.Dialog;
import cn.com.elnetor.app.itasktour.catchone.dialog.PursuitOrderDialog;
import cn.com.elnetor.app.itasktour.funbase.GeoFenceStatusEvent;
import cn.com.elnetor.app.itasktour.message.MessageActivity;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.view.dialog.InterceptTipDialog;
import android.os.Bundle;
import android.util.TypedValue;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import cn.com.elnetor.app.itasktour.funbase.TTLocationBean;
import cn.com.elnetor.app.itasktour.util.NavigationBarUtil;
import com.amap.api.location.AMapLocation;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ThreadUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import com.gyf.immersionbar.ImmersionBar;
import android.content.pm.PackageManager;
import android.os.Environment;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.funbase.RadarMantleEvent;
import cn.com.elnetor.app.itasktour.funbase.SetDetectEvent;
import cn.com.elnetor.app.itasktour.funbase.SetEavesdropEvent;
import cn.com.elnetor.app.itasktour.funbase.SetJammerEvent;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamStatus;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceCatchUserEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceFinishScapeEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.UseJammer;
import cn.com.elnetor.app.itasktour.view.dialog.SafeAreaTipDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TrackerSafeAreaOpenTipDialog;
import java.io.File;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.funbase.CheckEvent;
import cn.com.elnetor.app.itasktour.funbase.DangerLevelEvent;
import cn.com.elnetor.app.itasktour.funbase.FugitivesTrackerMarkersEvent;
import cn.com.elnetor.app.itasktour.funbase.RepairStatusEvent;
import cn.com.elnetor.app.itasktour.funbase.RequestRepairEvent;
import cn.com.elnetor.app.itasktour.funbase.SafeAreaClosedEvent;
import cn.com.elnetor.app.itasktour.funbase.SetBombEvent;
import cn.com.elnetor.app.itasktour.funbase.TrackerBtnUnUseEvent;
import org.greenrobot.eventbus.EventBus;
import cn.com.elnetor.app.itasktour.funbase.JammerFinishEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.MessageAnimationEvent;
import org.greenrobot.eventbus.Subscribe;
import timer.CountDownListener;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GameEndBean;
import cn.com.elnetor.app.itasktour.funbase.SocketConnectionEvent;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummaryEventBus;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.NewTrackerClickGoInEvent;
import com.lxj.xpopup.core.BasePopupView;
import android.os.SystemClock;
import android.view.animation.TranslateAnimation;
import cn.com.elnetor.app.itasktour.funbase.ShowScanBoxEvent;
import cn.com.elnetor.app.itasktour.funbase.TraceMessageEvent;
import cn.com.elnetor.app.itasktour.funbase.TraceMineStatusEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceMineEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TracetripteamfinishEvent;
import com.blankj.utilcode.util.ScreenUtils;

/**
 * Screen for a trace session. It uploads its own position every second, shows a network-loss
 * dialog that depends on traceType, and plays the on-screen effects for a mine hit.
 *
 * Screen for a trace game round. With traceType 1 it enforces that beacon, Bluetooth and location
 * stay on, using dialogs the back key cannot close. With traceType 2 it watches the fugitive
 * signal and opens the intercept dialog. It also joins an RTC audio room with the mic muted.
 *
 * 追逃
 *
 * Implements both location and app-foreground callbacks, so it receives events from the map SDK
 * and from the app-status utility as well as from its fragments.
 *
 * Trace game screen. It receives location fixes, network changes, app foreground and background
 * changes, trace events and callbacks from its fragments, and handles clicks on its own controls.
 *
 * Host activity for a trace game. It receives service messages, switches fragments and joins the
 * room through mClient while the screen is resumed.
 *
 * Screen for one trace round. traceType selects the role: 1 is the fugitive (逃兔) and 2 is the
 * tracker (猎兔). Every server reply arrives in onSuccess and is routed by its URL prefix.
 *
 * Screen for one trip and team of a trace game. Its handlers act only on events whose trip and
 * team match the static mTrip and myTeam. traceType selects the branch: 1 uses
 * PersonEscapeOrInterceptDialog, 2 uses TrackerPersonEscapeOrInterceptDialog and interceptDialog.
 *
 * 追捕活动主界面<p/>
 * 包含追捕者主界面和逃亡者主界面
 */
public class TraceActivity extends BaseActivity implements AMapLocationListener,
        OnFragmentAppearListener,
        OnTaskSelectListener, OnTaskDetailListener, OnMapFragmentListener, OnRequestClueInfoListener, OnCompassFragmentListener, View.OnClickListener, Utils.OnAppStatusChangedListener, TraceEventCallback {

    /**
     * Tag for the RTC connection-state log line in mClientEventListener; the other logs go through
     * LogUtils without it.
     */
    private static final String TAG = "RoomActivity";
    private static final int SHOW_MARKER_NAME_MESSAGE = 1102;

    /**
     * Message code for mActivityHandler that shows the next queued tip from messageList.
     * showTipViews starts it, it then re-posts itself, and onPause removes it.
     */
    private static final int SHOW_TIP_MESSAGE_VIEW = 1104;
    /**
     * Message code for mActivityHandler that passes the next queued equipment notice to the task
     * detail page. setNewEquipDialog starts it and onPause removes it.
     */
    private static final int SHOW_DILOG_MESSAGE_EQUIP = 1105;
    /**
     * 赛事信息
     * These statics are shared by every instance of the activity, not held per screen.
     */
    private static TripBean mTrip;
    /**
     * 排行榜
     */
    private static TripRankBean mRankBean;
    /**
     * 高德地图的LatLon   GPS信息
     */
    private static LatLng msMyGPS;

    /**
     * 队伍信息
     * Static, so these values are shared by every instance of the activity, and setTripRank can
     * write mRankBean without one.
     */
    private static TeamInfoBean myTeam;
    /**
     * 当前选中的组队任务
     */
    private static LocationTaskBean mCurrentLocationTaskBean;


    /**
     * Set to this screen in onCreate. onDestroy clears it only when it still refers to the object
     * being destroyed, so a newer screen keeps its entry. getInstance and getProxy read through
     * it.
     */
    private static WeakReference<TraceActivity> instance;

    /**
     * 当前Fragment
     * Static, so it is shared by all instances of this activity and outlives each one. The lint
     * warning for that is suppressed here.
     */
    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment;

    /**
     * Action name that locationChangeBroadcastReceiver is registered for in onCreate.
     */
    public static final String RECEIVER_ACTION = "location_in_background";

    /**
     * Checked in the RTC token reply. If any one of these is not granted, the screen sets
     * RESULT_CANCELED and finishes before any join call is made.
     */
    private static final String[] MANDATORY_PERMISSIONS = {
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.INTERNET
    };
    /**
     * 0:正式发布 1:测试
     */
    private int mCreatedType;

    /**
     * True between a CONNECTED or RECONNECTED report and the next DISCONNECTED one. onPause leaves
     * the room and the mute button toggles only while it is true, and the summary reply asks for a
     * new token only while it is false.
     */
    private boolean isJoinRoomSuccess;
    //回调声音大小的Map
    private static Map<String, Double> voiceMap = new ConcurrentHashMap<>();
    /**
     * Skill state that onClick reads: -1 before equipment loads, 0 ready, 1 active, 2 cooling.
     * Only 0 opens the skill dialog and 2 shows the cooling toast. detectStatus and
     * eavesdropStatus use the same codes.
     */
    private int jammerStatus = -1;//隐身倒计时的状态标识
    private int detectStatus = -1;
    /**
     * Besides gating the eavesdrop button, the value 1 lets a fugitive join the RTC room in
     * onResume and in the token reply.
     */
    private int eavesdropStatus = -1;
    //追捕类型
    // 1:逃亡者，2：追捕者
    private int traceType = 0;
    /**
     * Raw endTime extra from the intent. onCreate replaces "Z" with " UTC" and parses it into
     * endTime, and it skips the text "null" or an empty value.
     */
    private String traceBeginEndTime;
    private TextView bottomMsgTv, topMsgTv, textTitle, progressTextTv, gameBorderProgressTv;
    private RelativeLayout infoTipRl, detectBac, eavesdropBac, jammerBac, bacRl;
    private ProgressBar tipProgress, gameBorderProgress;
    private ImageView detectIv, eavesdropIv;

    /**
     * Comma-separated base distance, per-tracker step and cap from the summary. The radar distance
     * stored in SPUtils is min(base + step × trackers, cap), so "100,50,300" with three trackers
     * gives min(250, 300) = 250.
     */
    private String terrainDiff;
    /**
     * Jammer end time of the status-0 fugitive, from the summary. It goes to setJammerEvent when
     * JAMMER equipment arrives, and for trackers it seeds a saved jammer record.
     */
    private String hideOver;
    /**
     * These cooling and eavesdrop times come from the summary and are handed to setJammerEvent and
     * setEavesdropEvent when the matching equipment is provided.
     */
    private String hideCooling;
    private String wiretapOver;
    private String wiretapCooling;
    private int showType = -1;
    /**
     * User id of the status-0 fugitive. The intercept dialog opens only when it is above zero, and
     * a tracker's mute button works only once it is set.
     */
    private int fugitiveId;
    //接受广播
    private NetBroadcastReceiver netBroadcastReceiver;
    /**
     * This player's own beacon address from the summary, sent in every beacon status record.
     */
    private String macAddress;
    /**
     * Upper-cased beacon address of the status-0 fugitive. Scan results are compared to it
     * ignoring case. While it is null, the text "null" or empty, no scan result is counted.
     */
    private String trackerIbeacon;
    // ibeacon 跟踪
    private int ibeaconType = 0;
    private BluetoothAdapter blueToothadapter;
    /**
     * True while a location upload failure is outstanding. Only the failure that sets it schedules
     * the network dialog, and the next successful upload clears it and closes that dialog.
     */
    private boolean isUploadLocation;
    /**
     * Set while an upload of stored beacon records is in flight, so a second check does not send
     * the same array. Every callback and a parse failure clear it.
     */
    private boolean isOfflineSuccess;
    /**
     * Last GPS provider state handled. A location broadcast that reports the same state is
     * ignored, so each change is acted on once.
     */
    private boolean isLocationEnable;

    /**
     * Offline buffer time from the summary for fugitives. It is public and static so other classes
     * can read it.
     */
    public static int outLineTime;

    /**
     * Violation buffer time from the summary. A value of 0 from the server is replaced with 300.
     */
    public static int violationsTime;
    /**
     * -1 until the first out-line dialog. After that the dialog shows again only when the server's
     * buffer drops below the last value shown, so an equal or larger buffer stays silent.
     */
    public int oldOutLineTime = -1;
    /**
     * Last beacon status sent. uploadIbeaconInfo ignores a call with the same status, so a check
     * that repeats every second sends one record per change of status, not one per second.
     */
    private int uploadIbeaconFlag;


    /**
     * When the intercept dialog was last shown. The beacon check leaves the dialog up for more
     * than 15 s from this time before it may close it.
     */
    private long ibeaconDialogShowTime;

    /**
     * Shared scanner from the BLE library. startScan attaches scanCallback and stopScan detaches
     * it.
     */
    private final Ble<BleRssiDevice> ble = Ble.getInstance();
    private int fugitivesRssi = 85;
    /**
     * Threshold on the averaged absolute RSSI. A smaller absolute value means a stronger signal,
     * so an average in (0, 75] opens the intercept dialog: 70 opens it and 80 does not.
     */
    private int trackRssi = 75;
    /**
     * When the radar page was last removed. A radar click within 800 ms after it is ignored, so
     * the tap that closed the page cannot reopen it.
     */
    private long radarMill;
    private RelativeLayout tip_progress_dialog;//进度显示框
    /**
     * Repair progress in seconds. It is saved to SPUtils under a per-trip key at each tick, on
     * pause and when a tracker joins, so a restart resumes from it. totalProgress is the 60-second
     * target.
     */
    private int progress = 1;//默认进度为1
    private int totalProgress = 60;//总进度60

    //各个控件
    private RelativeLayout center, center_right, titleRl, rootView, center_right_content, tracker_radar, tracker_intercept, tracker_package, placeRl;
    private LinearLayout formalLl;
    // 追捕者背包
    // 雷达
    private ImageView radarIv, tracker_package_iv, danger_iv;
    private ImageView boom_red_iv;
    private ImageView backMap;
    private LottieAnimationView arrow_white_left, arrow_white_right;
    private List<MessageBaseBean> messageList;
    private RecyclerView recyclerView;
    private TextView tracker_package_tv;
    private TextView mine_tv;
    private TextView mine_tv1;
    private RelativeLayout jammerRl, detectRl, eavesdropRl;
    private RelativeLayout tracker_message_rl;
    private RelativeLayout fugitives_message_rl, message_content_rl;
    private RelativeLayout game_border_rl;
    private ImageView game_border_iv, jammer_iv, intercept_icon;
    private TextView jammer_tv;
	/**
	 * Last boundary state handled: 1 inside, 2 outside, 0 after a reset. An event with the same
	 * state returns early, so only a change restarts the warning.
	 */
	private int gameBorderStatus;//1:在规定范围内  2:在规定范围外
    private TraceMessageAdapter mAdapter;
    private DragFloatActionButton mToggleMuteButton;

    /**
     * RTC client made in initClient. It is joined with mRoomToken and left in onPause, at the end
     * of eavesdropping and in performExpensiveOperation.
     */
    private SELROLIAClient mClient;
    private QNMicrophoneAudioTrack mMicrophoneTrack;
    /**
     * Built as tripId-teamId when the token reply arrives.
     */
    private String mRoomId;
    /**
     * Token from the getQiniuToken reply, passed to every join call.
     */
    private String mRoomToken;
    /**
     *  地图GameFragment
     */
    private TraceFragment traceFragment;
    private TextView radarTv;
    // 逃犯-逃犯底部的按钮
    private RelativeLayout fugitives_bottom_buttons, tracker_bottom_buttons, fugitives_package, mineRl, mineContentRl;
    private TextView fugitives_package_tv, count_down_tv, trace_time_finish_tv;
    // 扫描动画
    // 逃亡者背包
    private ImageView fugitives_package_iv, scanGridIv;
    private EquipTraceDialog equipNewdialog; // 道具装备弹框
    private TrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog;//逃生/被抓对话框——猎兔
    private SafeAreaDialog safeAreaDialog;
    private InterceptDialog interceptDialog;
    private PersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;//逃生/被抓对话框——逃兔
    private TraceCheckDialog trackerBlueDialog;// 猎人蓝牙是否可用的对话框
    private NetWorkDialog netWorkDialog;
    private NetWorkTrackerDialog netWorkTrackerDialog;//网络问题的弹出提示
    private NetWorkNotGoodTrackerDialog netWorkNotGoodTrackerDialog;
    /**
     * Latest repair failure. The retry button of the poor-network dialog resends this event's
     * message, so a retry always repeats the most recent failure.
     */
    private RepairStatusEvent lastRepairFailEvent;

    private OutLineDialog outLineDialog;
    /**
     * Mean of the absolute RSSI values in lqueue for the fugitive's beacon. It is reset to 0
     * whenever the intercept dialog is closed, so an old average cannot reopen it.
     */
    private double averageRssi;
    /**
     * Makes the location-limit question appear at most once per screen for a test team.
     */
    private boolean isShowRealLocationDialog;
    private CheckDialog breakRuleDialog;
    private TestClearDialog testClearDialog;
    private TraceLoadingDialog traceLoadingDialog;
    private ImageView ivInfo;
    private TextView socketStatusTv;
    private TextView oidTv;
    private TextView rssiTv, testTv;
    /**
     * Last jammer event accepted for trackers. It is passed with the summary as parameters to the
     * radar page.
     */
    private UseJammerEvent useJammerEvent;
    private List<MessageTeamBean> mEquipNoticeList; // 队伍装备通知列表
    /**
     * Screen positions of the two package icons, refreshed on each window focus change. They are
     * static so other classes can read them without the activity.
     */
    public static int[] position = new int[2];
    public static int[] trackerPosition = new int[2];

    private TextView triggerTrapCountTv;

    private RelativeLayout detectWaveProgressRl;//waveProgress父布局
    private WaveProgressView detectWaveProgress;
    private RoundProgressBar detectCountView;
    private TextView detectTv;

    private RelativeLayout eavesdropWaveProgressRl;
    private WaveProgressView eavesdropWaveProgress;
    /**
     * 窃听进度条
     */
    private RoundProgressBar eavesdropCountView;
    private TextView eavesdropTv;

    private RelativeLayout jammerWaveProgressRl;
    private WaveProgressView jammerWaveProgress;
    private RoundProgressBar jammerCountView;

    private String detectCooling;
    private String detectOver;
    private TextView bomb_num_tv, tracker_num_tv;

    private RelativeLayout mine_message_rl;
    private RelativeLayout radarMantle, radarMantleRl;
    private ImageView tipBacIv;
    private CountDownTimer detectTimer, eavesdropTimer, jammerTimer;
    // 安全区域关闭倒计时
    private CountDownTimer safeAreaOpenTimer, safeAreaCloseTimer;
    /**
     *  倒计时
     */
    private CountdownTimer traceMineTimer;

    /**
     * Mine count from the summary, passed to the package page.
     */
    private int countMine;
    /**
     * Last level from DangerLevelEvent: -1 none, 0 low, 1 high. onRestart restarts the background
     * music only at level 1.
     */
    private int dangerLevel = -1;
    /**
     * Safe-area length in minutes from the summary. Wherever a countdown uses it, it is multiplied
     * by 60 × 1000 to get milliseconds.
     */
    private int saftyTime;


    /**
     * 地图类型
     */
    private int mapStyle;
    /**
     * Accuracy of the latest good fix. The boundary warning runs only when it lies strictly
     * between 0 and 60.
     */
    private float accuracy;
    private Date cTime;
    /**
     * Trip end time, from the intent extra or the summary. The safe-area countdowns measure
     * against it.
     */
    private Date endTime;
    /**
     * Set when a full-screen video hides the role's button bar.
     */
    private boolean temphideBottomButtons;
    private SmartRefreshLayout refreshLayout;

    /**
     * Location client created in onCreate with a 1 s interval. Its fixes arrive in
     * onLocationChanged, and performExpensiveOperation stops and destroys it.
     */
    private AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Callback that sees every touch before normal dispatch. It is added and removed through
     * registerMyTouchListener and unRegisterMyTouchListener.
     */
    public interface MyTouchListener {
        boolean onTouchEvent(MotionEvent ev);
    }


    // 保存MyTouchListener接口的列表
    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<>();
    //0:正常，大于0:正在修复
    private int repair;
    /**
     * Value parsed from the fugitive beacon's scan record and sent in beacon status records; 0
     * until a record parses.
     */
    private int batter;
    /**
     * Recent absolute RSSI readings for the fugitive's beacon. onCreate creates it with capacity
     * totalMill / mill = 2000 / 500 = 4, and averageRssi is the mean of what it holds.
     */
    private LimitedQueue<Integer> lqueue;

    /**
     * Posts noNetRunnable: right away when a tracker loses the network, or 10 s after a failed
     * location upload.
     */
    private Handler noNetHandler = new Handler();
    /**
     * Shows the role's no-network dialog. Fugitives get NetWorkDialog. Trackers first lose the
     * intercept dialog and then get NetWorkTrackerDialog, whose button closes it and checks the
     * network again. Each dialog is reused once it has been built.
     */
    private Runnable noNetRunnable = new Runnable() {

        @Override
        public void run() {
            if (traceType == 1) {
                if (netWorkDialog == null) {
                    netWorkDialog = new NetWorkDialog(TraceActivity.this);
                }
                if (!netWorkDialog.isShowing()) {
                    netWorkDialog.show();
                }

                // Returning true for KEYCODE_BACK consumes the key, so the back button cannot
                // close the dialog; every other key is passed on.
                netWorkDialog.setOnKeyListener((dialog, keyCode, event) -> event.getKeyCode() == KeyEvent.KEYCODE_BACK);
            } else if (traceType == 2) {
                // The intercept dialog is closed first so it never sits under the network dialog.
                // averageRssi is reset so the next check cannot reopen it from old readings.
                if (interceptDialog != null && interceptDialog.isShowing()) {
                    interceptDialog.dismiss();
                    interceptDialog = null;
                    averageRssi = 0;
                }
                if (netWorkTrackerDialog == null) {
                    netWorkTrackerDialog = new NetWorkTrackerDialog(TraceActivity.this, new NetWorkTrackerDialog.OnCheckNetListener() {
                        @Override
                        public void OnCheckNetClick() {
                            // The dialog closes before the check. checkNetWork shows a wait
                            // dialog, and onNetWorkDisconnected reopens this dialog if the network
                            // is still down.
                            netWorkTrackerDialog.dismiss();
                            checkNetWork();
                        }
                    });
                }
                if (!netWorkTrackerDialog.isShowing()) {
                    netWorkTrackerDialog.show();
                }

                netWorkTrackerDialog.setOnKeyListener((dialog, keyCode, event) -> event.getKeyCode() == KeyEvent.KEYCODE_BACK);
            }
        }
    };

    /**
     * True while the app is in the foreground: set in onCreate and onForeground, cleared in
     * onBackground. Rule dialogs, out-line dialogs, distance tips and danger effects appear only
     * while it is true.
     */
    private boolean isRegisterAppStatusChangedListener;
    /**
     * Video cache proxy. getProxy builds it on the first call and performExpensiveOperation shuts
     * it down.
     */
    private HttpProxyCacheServer proxy;

    // 1：循环显示花屏效果；2：红色提示淡入后淡出
    private Handler tracemineHandler = new Handler() {
        // Mine-hit effects. Message 1 loops the glitch overlay and message 2 fades the red overlay
        // once. setMessageAnimation starts both for "tracemine"; repair success and onDestroy
        // remove message 1.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Glide.with(TraceActivity.this).asGif().load(R.drawable.boomed_hua_ping).into(danger_iv);

                    // nextInt(30) gives 0..29 and num2 % 26 gives 0..25, so the alpha runs from
                    // 0.05 to 0.30: num2 = 27 gives 5 + 1 = 6 and alpha 0.06. The re-post every
                    // 100 ms makes the overlay flicker.
                    Random ran = new Random();
                    int num2 = ran.nextInt(30);
                    int finalNum = 5 + num2 % 26;
                    danger_iv.setAlpha(finalNum / 100f);
                    tracemineHandler.sendEmptyMessageDelayed(1, 100);
                    break;
                case 2:
                    // Fades in over 1 s, showing the view at the start, then runs a second 1 s
                    // fade-out that hides it at the end. One message plays one pulse.
                    Animation animation = AnimationHelper.createFadeAnimation(0.0f, 1.0f, 1000);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            boom_red_iv.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            Animation animation1 = AnimationHelper.createFadeAnimation(1.0f, 0.0f, 1000);
                            animation1.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    boom_red_iv.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            boom_red_iv.startAnimation(animation1);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    boom_red_iv.startAnimation(animation);
                    break;
            }
        }
    };
    /**
     * Geofence status during a repair: 1 resumes the repair timer, 2 pauses it, and -1 after a
     * successful repair. When the network comes back, the timer resumes only if this is 1.
     */
    private int boomed_id_status = -1;


    // 每秒上报一次位置
    private Handler updateLocationHandler = new Handler() {
        // Each message uploads once and re-posts one second later. removeMessages(1) stops the
        // loop and sendEmptyMessage(1) restarts it at once; location, network and mine events
        // control uploads this way.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Uploads only when there is a non-zero fix and a loaded summary. The loop keeps
            // re-posting either way, so uploads start by themselves once both are ready.
            if (msMyGPS != null && msMyGPS.latitude != 0 && msMyGPS.longitude != 0) {
                // 无论什么游戏状态，都定时上报位置信息
                if (myTraceTeamTrip != null) {
                    // Extra JSON sent with the position: role, name, oid, and the trip and team
                    // ids. A JSON error is only logged, and the upload still goes out with
                    // whatever was put.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("traceType", traceType);
                        jsonObject.put("userName", myTraceTeamTrip.getData().getName());
                        jsonObject.put("oid", myTraceTeamTrip.getData().getOid());
                        jsonObject.put("tripId", getTrip().getId());
                        jsonObject.put("teamId", getMyTeam().getId());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Coordinates are formatted with Locale.US and six decimals, so the separator
                    // is always a dot: 31.2304 becomes "31.230400". The reply arrives in onSuccess
                    // under locationSetUrl, and a network failure arrives in onBadNetwork.
                    HttpRequestHelper.getInstance().setUserLocationByUrl(getTrip().getId(), getMyTeam().getId(), UserInfoBean.getMyInfo().getId(), myTraceTeamTrip.getData().getImage(), System.currentTimeMillis(), String.format(Locale.US, "%.6f", msMyGPS.latitude), String.format(Locale.US, "%.6f", msMyGPS.longitude), jsonObject, TraceActivity.this);
                }
            }
            updateLocationHandler.sendEmptyMessageDelayed(1, 1000);
        }
    };
    private TraceEquipBean.DataBean detectEquipBeanData;
    private TraceEquipBean.DataBean eavesdropEquipBeanData;
    private TraceEquipBean.DataBean jammerEquipBeanData;
    private TraceEquipBean.DataBean mineEquipBeanData;
    private long packageMill;

    /**
     * When the fugitive's beacon was last seen. 0 means not seen since the app went to the
     * background. onResume sets it to now so the lost timeout starts again.
     */
    private long startScanedTime;
    private TraceTeamTripSummary myTraceTeamTrip;

    /**
     * Shows one toast for the tracker carried in each message. traceMineTeamNotTraceOtherEvent
     * schedules the messages 1.5 s apart so the toasts do not overlap.
     */
    private Handler traceMineTeamNotTraceOtherHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TraceMineTeamNotTraceOtherEvent.ActiondataBean.TrackersBean trackersBean = (TraceMineTeamNotTraceOtherEvent.ActiondataBean.TrackersBean) msg.obj;

            String imagePath = CommonUtil.getImagePath(trackersBean.getAvatar(), null, -1);
            XToastUtil.traceMineTeamNotTraceOtherEvent(TraceActivity.this, imagePath, trackersBean.getUsername(), trackersBean.getOid());
        }
    };
    private FragmentManager mFragmentManager;
    /**
     * Scan callback for the fugitive's beacon. It keeps averageRssi current, parses the scan
     * record, may upload a status, and schedules the next scan when one stops.
     */
    private BleScanCallback<BleRssiDevice> scanCallback = new BleScanCallback<BleRssiDevice>() {
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // Only these two error codes produce a toast and a log; any other scan failure is
            // ignored here.
            if (errorCode == 2000) {
                XToastUtil.showTraceTextLongToast(TraceActivity.this, "蓝牙搜索服务初始化失败");
                LogUtils.e("手环搜索", "蓝牙搜索服务初始化失败");
            } else if (errorCode == 2006) {
                XToastUtil.showTraceTextLongToast(TraceActivity.this, "请打开蓝牙开关，否则搜索不到设备信号");
                LogUtils.e("手环搜索", "无位置权限");
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            // Each stopped scan schedules the next one 5 s later, so scanning runs as a loop.
            // stopScan removes this pending restart.
            searchIbeHandler.postDelayed(searchIbeRunnable, 5 * 1000);
        }

        @Override
        public void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord) {
            // Serialised on the library's lock, so one scan result at a time updates the readings
            // and the average.
            synchronized (ble.getLocker()) {
                if (null != trackerIbeacon) {
                    if (!trackerIbeacon.equals("null")) {
                        if (!trackerIbeacon.equals("")) {
                            if (device.getBleAddress().equalsIgnoreCase(trackerIbeacon)) {
                                // Marks the beacon as seen, so the beacon check does not show its
                                // "open your beacon" toast.
                                SPUtils.getInstance("noOpenIbeacon").put("noOpenIbeacon", true);
                                // The absolute value is queued, so -70 dBm becomes 70. With 70,
                                // 72, 68 and 74 in the queue the average is 284 / 4 = 71.0, shown
                                // as "71.00".
                                lqueue.offer(Math.abs(rssi));
                                Iterator<Integer> iterator = lqueue.getQueue().iterator();
                                double sum = 0;
                                while (iterator.hasNext()) {
                                    sum = sum + iterator.next();
                                }
                                averageRssi = sum / lqueue.size();
                                rssiTv.setText(String.format("%.2f", averageRssi));
                                try {
                                    // The beacon's text form is cut between the first ":" and
                                    // "postParse". If it holds the fixed marker, the text after
                                    // "0318" is kept and its characters at indexes 26 and 27 are
                                    // read as a hex byte into batter. Any parse error is caught
                                    // and logged, and batter keeps its old value.
                                    Beacon beacon = new Beacon(scanRecord);
                                    String text = "" + beacon;
                                    text = text.substring(text.indexOf(":") + 1, text.indexOf("postParse")).trim();
                                    if (text.contains("160318")) {
                                        text = text.substring(text.indexOf("0318") + 4);
                                        batter = Integer.parseInt(text.substring(26, 28), 16);
                                    }
                                    // A beacon seen before and now seen again after more than
                                    // UPLOAD_INTERVAL sends status 3. uploadIbeaconInfo drops it
                                    // if 3 was also the last status sent.
                                    if (startScanedTime != 0 && TimeUtils.getNowMills() - startScanedTime > AppConstants.UPLOAD_INTERVAL) {
                                        // 距上次扫描到目标设备超过上报间隔时，上报信号信息
                                        uploadIbeaconInfo(3);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Stamped after the check, so the gap above is measured from the
                                // previous sighting and not from this one.
                                startScanedTime = TimeUtils.getNowMills();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs searchIbeRunnable, which restarts scanning after a scan stops or when the app returns
     * to the foreground.
     */
    Handler searchIbeHandler = new Handler();
    // 重新扫描ibeacon
    Runnable searchIbeRunnable = () -> startScan();


    /**
     * Plays the jammer sound every 6 s while a jammer is active. setJammerEvent starts it; the end
     * of the jammer and onDestroy remove it.
     */
    private Handler jammerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SoundManager.getInstance(TraceActivity.this).playSound(18);
            jammerHandler.sendEmptyMessageDelayed(1, 6000);
        }
    };
    // 雷达Handler
    private Handler radarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Plays the radar sound every second while the radar cover is shown. Hiding the cover
            // removes message 1 and ends the loop.
            SoundManager.getInstance(TraceActivity.this).playSoundEffect(8);
            radarHandler.sendEmptyMessageDelayed(1, 1000);
        }
    };

    /**
     * Serves two queues on the main thread, one per message code: tip toasts and new-equipment
     * notices. Each code drains its own list one item per message.
     */
    @SuppressLint("HandlerLeak")
    private Handler mActivityHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case SHOW_TIP_MESSAGE_VIEW:
                    if (messageList != null && messageList.size() > 0) {
                        // Takes the front item. showTipViews has already sorted user messages
                        // ahead of team messages.
                        MessageBaseBean bean = messageList.remove(0);
                        if (bean instanceof UserLocalData) {
                            showTaskSyncAnswerTip((UserLocalData) bean);
                        } else if (bean instanceof MessageTeamBean) {
                            MessageTeamBean bean1 = (MessageTeamBean) bean;
                            // A score change shows a signed toast: 5 becomes "+5", -3 stays "-3"
                            // and 0 shows "0". Other team messages go to showTaskEquipTip, which
                            // acts only on equip and equipuse.
                            if (("scorechange").equals(bean1.getAction())) {
                                XToastUtil.showPlotToast(TraceActivity.this,
                                        2,
                                        1,
                                        0, null, bean1.getActiondata().score > 0 ? "+" + bean1.getActiondata().score : String.valueOf(bean1.getActiondata().score));
                            } else {
                                showTaskEquipTip(bean1);
                            }

                        }

                    }
                    // This re-posts every 3600 ms whether or not the queue had an item. At most
                    // one message is shown per tick, so toasts are spaced 3.6 s apart, and the
                    // loop runs until SHOW_TIP_MESSAGE_VIEW is removed.
                    mActivityHandler.sendEmptyMessageDelayed(SHOW_TIP_MESSAGE_VIEW, 3600);
                    break;
                case SHOW_DILOG_MESSAGE_EQUIP:
                    if (mEquipNoticeList != null && mEquipNoticeList.size() > 0) {
                        MessageTeamBean bean = mEquipNoticeList.remove(0);
                        // The notice is removed even when the detail page is not on top, so in
                        // that case it is dropped, not kept for later.
                        if (currentFragment instanceof TraceTaskDetailFragment) {
                            ((TraceTaskDetailFragment) currentFragment).getANewEquip(bean.getActiondata());
                        }
                        // Unlike SHOW_TIP_MESSAGE_VIEW, this re-posts only while items remain. The
                        // queue drains at one item per 100 ms, and the loop stops once the queue is
                        // empty, so new items need a fresh SHOW_DILOG_MESSAGE_EQUIP message.
                        mActivityHandler.sendEmptyMessageDelayed(SHOW_DILOG_MESSAGE_EQUIP, 100);
                    }
                    break;
            }
        }
    };
    /**
     * Handles the location-provider and Bluetooth state broadcasts registered in onStart. Rule
     * dialogs are enforced only for a live trip with mCreatedType 0, and the location branch acts
     * only for fugitives.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without an action is ignored.
            if (action == null || TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION) || action.equals("android.location.MODE_CHANGED")) {
                // A broadcast whose GPS state equals the last one handled returns at once, so one
                // change runs this branch once even when several broadcasts arrive.
                if (((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER) == isLocationEnable)
                    return;
                if (mTrip == null)
                    return;
                if (mTrip.getFinish())
                    return;
                if (mCreatedType != 0) {
                    return;
                }
                if (traceType == 1) {
                    // A beacon dialog (check type 1) that is already up takes priority, so a
                    // location change does not replace it.
                    if (breakRuleDialog != null && breakRuleDialog.isShowing() && breakRuleDialog.getCheckType() == 1) {
                        return;
                    }
                    // Location is back on: scanning restarts, the beacon check is re-armed in 2 s,
                    // the upload loop restarts at once, and checkBluetoothValid closes a Bluetooth
                    // or location dialog if both are now on.
                    if (LocationUtils.isLocationEnabled(TraceActivity.this)) {
                        isLocationEnable = true;
                        startScan();
                        if (showTrackHandler != null) {
                            showTrackHandler.removeCallbacks(showTrackIbeacon);
                            showTrackHandler.postDelayed(showTrackIbeacon, 2000);
                        }

                        if (updateLocationHandler != null) {
                            updateLocationHandler.removeMessages(1);
                            updateLocationHandler.sendEmptyMessage(1);
                        }
                        checkBluetoothValid(false);
                    } else {
                        isLocationEnable = false;
                        // Location is off. The rule dialog appears only in the foreground and only
                        // when no escape or intercept result dialog exists; a dialog already
                        // showing the Bluetooth text switches to the location text.
                        if (isRegisterAppStatusChangedListener) {
                            //注册了额状态监听器才进行显示
                            if (breakRuleDialog == null) {
                                breakRuleDialog = new CheckDialog(TraceActivity.this, mTrip, myTeam, 3, false);
                            }
                            if (!breakRuleDialog.isShowing() && (personEscapeOrInterceptDialog == null) && (trackerPersonEscapeOrInterceptDialog == null)) {
                                breakRuleDialog.show();
                                breakRuleDialog.setInfo(3);
                            } else if (breakRuleDialog.getCheckType() == 2) {
                                breakRuleDialog.setInfo(3);
                            }
                            if (updateLocationHandler != null) {
                                // Uploads stop while location is off and restart when it comes
                                // back.
                                updateLocationHandler.removeMessages(1);
                            }
                            // Consumes the back key, so the rule dialog stays until the condition
                            // is fixed.
                            breakRuleDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
                        }
                    }
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                    // Bluetooth off during a live formal trip: fugitives get the shared rule
                    // dialog with the Bluetooth text (check type 2), and trackers get a separate
                    // TraceCheckDialog. Both swallow the back key.
                    case BluetoothAdapter.STATE_OFF:
                        if (mTrip == null)
                            return;
                        if (mTrip.getFinish())
                            return;
                        if (mCreatedType != 0) {
                            return;
                        }
                        if (traceType == 1) {
                            if (breakRuleDialog != null && breakRuleDialog.isShowing() && breakRuleDialog.getCheckType() == 1) {
                                return;
                            }
                            if (isRegisterAppStatusChangedListener) {
                                if (breakRuleDialog == null) {
                                    breakRuleDialog = new CheckDialog(TraceActivity.this, mTrip, myTeam, 2, false);
                                }
                                if (!breakRuleDialog.isShowing() && (personEscapeOrInterceptDialog == null) && (trackerPersonEscapeOrInterceptDialog == null)) {
                                    breakRuleDialog.show();
                                    breakRuleDialog.setInfo(2);
                                } else {
                                    // A dialog showing the location text switches to Bluetooth.
                                    // One showing the beacon text keeps it, because the
                                    // check-type-1 case returned above.
                                    if (breakRuleDialog.getCheckType() == 3) {
                                        breakRuleDialog.setInfo(2);
                                    }
                                }
                                breakRuleDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
                            }
                        } else {
                            if (trackerBlueDialog == null) {
                                trackerBlueDialog = new TraceCheckDialog(TraceActivity.this, mTrip, myTeam, 2);
                            }
                            if (!trackerBlueDialog.isShowing()) {
                                trackerBlueDialog.show();
                            }
                            trackerBlueDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
                        }

                        break;
                    case BluetoothAdapter.STATE_TURNING_ON: //11
                        LogUtils.e("TAG", "TURNING_ON");
                        break;
                    // Bluetooth on closes the tracker dialog, restarts scanning, re-arms the
                    // beacon check in 2 s, and lets checkBluetoothValid close the fugitive's
                    // dialog if location is on as well. Test trips return before any of this.
                    case BluetoothAdapter.STATE_ON:
                        if (mCreatedType != 0) {
                            return;
                        }
                        if (trackerBlueDialog != null && trackerBlueDialog.isShowing()) {
                            trackerBlueDialog.dismiss();
                            trackerBlueDialog = null;
                        }
                        // 检测到蓝牙开启，
                        startScan();
                        if (showTrackHandler != null) {
                            showTrackHandler.removeCallbacks(showTrackIbeacon);
                            showTrackHandler.postDelayed(showTrackIbeacon, 2000);
                        }
                        checkBluetoothValid(false);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:    //13
                        LogUtils.e("TAG", "STATE_TURNING_OFF");
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Message 1 counts the out-of-bounds bar down once a second with a sound and a 500 ms
     * vibration, and reports violation status 7 when a message arrives with arg1 0. Message 2
     * blinks the red border in a loop of 0.5 s fade-in and 0.5 s fade-out.
     */
    private Handler gameBorderProgressHandler = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            Animation animationIn = AnimationHelper.createFadeAnimation(0f, 1f, 500);
            Animation animationOut = AnimationHelper.createFadeAnimation(1f, 0f, 500);
            switch (msg.what) {
                case 1:
                    // A message with arg1 0 ends the countdown: the text changes and status 7 goes
                    // to the server instead of a re-post.
                    if (msg.arg1 == 0) {
                        gameBorderProgressTv.setText("您已违规");
                        int id = Math.toIntExact(UserInfoBean.getMyInfo().getId());
                        HttpRequestHelper.getInstance().changeTraceStatus(mTrip, myTeam, id, 7, false, TraceActivity.this);
                        return;
                    }
                    // The next value comes from the bar, not from arg1. A bar at 30 becomes 29,
                    // the text reads "(29)" and the next message carries 29, so the violation is
                    // sent one second after the bar reaches 0.
                    int arg1 = gameBorderProgress.getProgress();
                    int progress = arg1 - 1;
                    gameBorderProgress.setProgress(progress);
                    gameBorderProgressTv.setText("即将违规(" + progress + ")");
                    SoundManager.getInstance(TraceActivity.this).playSound(21);
                    // The vibrator is shared with TraceFragment through its static field and is
                    // made here if missing. closeInterceptDialog cancels and clears it.
                    if (TraceFragment.gameFenceVibrator == null) {
                        TraceFragment.gameFenceVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    }
                    TraceFragment.gameFenceVibrator.vibrate(500);
                    Message message = Message.obtain();
                    message.what = 1;
                    message.arg1 = progress;
                    gameBorderProgressHandler.sendMessageDelayed(message, 1000);
                    break;
                case 2:
                    animationIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            game_border_iv.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            animationOut.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    game_border_iv.setVisibility(View.GONE);
                                    // Each fade-out end sends message 2 again, so the blink
                                    // repeats until removeMessages(2) runs.
                                    gameBorderProgressHandler.sendEmptyMessage(2);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            game_border_iv.startAnimation(animationOut);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    game_border_iv.startAnimation(animationIn);
                    break;
            }
        }
    };
    /**
     * Message 1 is the high-danger loop: every 500 ms it keeps the background music playing.
     * Message 2 is the low loop: every second it stops the music. Each cancels the other's loop,
     * and every message gives a 10 ms vibration.
     */
    private Handler dangerLevelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(10);
            switch (what) {
                case 1:
                    dangerLevelHandler.removeMessages(2);
                    dangerLevelHandler.sendEmptyMessageDelayed(1, 500);
                    // The music starts only when it is not already playing, so the 500 ms loop
                    // does not restart the track.
                    if (!SoundPlayer.getPlayer().isPlaying())
                        SoundPlayer.play(TraceActivity.this, "trace_bgm.mp3");
                    break;
                case 2:
                    SoundPlayer.stop();
                    dangerLevelHandler.removeMessages(1);
                    dangerLevelHandler.sendEmptyMessageDelayed(2, 1000);
                    break;
            }
        }
    };
    /**
     * Window length and spacing in milliseconds, used only to size lqueue: 2000 / 500 = 4
     * readings.
     */
    private int totalMill = 2000;
    private int mill = 500;

    /**
     * Runs showTrackIbeacon. Callers remove any pending run before they post, so at most one check
     * loop runs.
     */
    private Handler showTrackHandler = new Handler();
    /**
     * Beacon check that runs about once a second while armed. It first tries to resend stored
     * beacon records; then it enforces the beacon rule for fugitives, and for trackers it opens or
     * closes the intercept dialog from averageRssi. Any return before the end also ends the loop
     * until a caller re-arms it.
     */
    private Runnable showTrackIbeacon = new Runnable() {
        @Override
        public void run() {
            // No trip, a finished trip or a test trip returns before the re-post, so the loop
            // stops until another caller re-arms it.
            if (mTrip == null)
                return;
            if (mTrip.getFinish())
                return;
            if (mCreatedType != 0) {
                return;
            }
            uploadOfficeBeaconInfo();
            if (traceType == 1) {
                // startScanedTime 0 means not seen since the app went to the background. The "open
                // beacon" toast shows only while the stored noOpenIbeacon flag is unset and then
                // sets it. Status 2 is uploaded, and in the foreground the beacon dialog opens
                // when ibeaconType is 1.
                if (startScanedTime == 0) {
                    // 提示开启ibeacon
                    if (!SPUtils.getInstance("noOpenIbeacon").getBoolean("noOpenIbeacon")) {
                        XToastUtil.showTraceTextToast(TraceActivity.this, "请打开您的Ibeacon");
                        SPUtils.getInstance("noOpenIbeacon").put("noOpenIbeacon", true);
                    }
                    uploadIbeaconInfo(2);
                    // A Bluetooth or location dialog already explains the problem, so the beacon
                    // dialog is skipped; this return also stops the check loop.
                    if (breakRuleDialog != null && breakRuleDialog.isShowing() && (breakRuleDialog.getCheckType() == 2 || breakRuleDialog.getCheckType() == 3)) {
                        //已经弹出了蓝牙或定位的提示弹窗，不需要再展示ibeacon的
                        return;
                    } else {
                        if (isRegisterAppStatusChangedListener) {
                            if (ibeaconType == 1) {
                                //注册了额状态监听器才进行显示
                                if (breakRuleDialog == null) {
                                    breakRuleDialog = new CheckDialog(TraceActivity.this, mTrip, myTeam, 1, false);
                                }
                                if (!breakRuleDialog.isShowing()) {
                                    breakRuleDialog.show();
                                    breakRuleDialog.setInfo(1);
                                }
                                breakRuleDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
                            }
                        }
                    }

                } else {
                    // A beacon seen before but not for longer than IBEACON_LOST_TIMEOUT counts as
                    // lost and gets the same upload and dialog as above. A recent sighting closes
                    // a beacon dialog.
                    if (TimeUtils.getNowMills() - startScanedTime > AppConstants.IBEACON_LOST_TIMEOUT) {
                        if (breakRuleDialog != null && breakRuleDialog.isShowing() && (breakRuleDialog.getCheckType() == 2 || breakRuleDialog.getCheckType() == 3)) {
                            //已经弹出了蓝牙或定位的提示弹窗，不需要再展示ibeacon的
                            return;
                        }
                        uploadIbeaconInfo(2);
                        // 走到这里，说明用户一直在关闭ibeacon，那么就进行弹窗
                        if (isRegisterAppStatusChangedListener) {
                            if (ibeaconType == 1) {
                                //注册了额状态监听器才进行显示
                                if (breakRuleDialog == null) {
                                    breakRuleDialog = new CheckDialog(TraceActivity.this, mTrip, myTeam, 1, false);
                                }
                                if (!breakRuleDialog.isShowing()) {
                                    breakRuleDialog.show();
                                    breakRuleDialog.setInfo(1);
                                }
                                breakRuleDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
                            }
                        }
                    } else { //走到这里，说明又打开了ibeacon，将弹窗取消
                        if (breakRuleDialog != null && breakRuleDialog.isShowing() && breakRuleDialog.getCheckType() == 1) {
                            breakRuleDialog.dismiss();
                            breakRuleDialog = null;
                        }
                    }
                }
            } else if (traceType == 2) {
                // Trackers judge the signal only when not repairing. A result dialog on screen
                // returns, which ends the check loop.
                if (repair == 0) {
                    if ((personEscapeOrInterceptDialog != null) && (personEscapeOrInterceptDialog.isShowing())) {
                        return;
                    }
                    if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
                        return;
                    }

                    // No fugitive signal for more than 15 s closes the intercept dialog, but only
                    // once it has been up more than 15 s; averageRssi is then cleared.
                    if (TimeUtils.getNowMills() - startScanedTime > 15000) {
                        // 很久没有收到逃犯的信号，关闭弹窗
                        if (ibeaconDialogShowTime > 0) {
                            if ((TimeUtils.getNowMills() - ibeaconDialogShowTime > 15000)) { //弹窗的持续时间在15s
                                if (interceptDialog != null && interceptDialog.isShowing()) {
                                    interceptDialog.dismiss();
                                }
                                averageRssi = 0;
                            }
                        }
                    } else {
                        // Strong enough means averageRssi in (0, trackRssi] with a known fugitive
                        // id, so an average of 70 opens the dialog. A per-trip key in the
                        // "trace_mine_not_boom" MMKV store blocks it.
                        if (averageRssi > 0 && averageRssi <= trackRssi && fugitiveId > 0) {
                            // 弹窗  并且逃犯id不能为0
                            if (getTrip() != null && !MMKV.mmkvWithID("trace_mine_not_boom")
                                    .contains("isTraceMine_" + getTrip().getId())) {

                                if (interceptDialog == null) {
                                    interceptDialog = new InterceptDialog(TraceActivity.this, mTrip, myTeam, trackerIbeacon, fugitiveId);
                                }
                                // An existing dialog is reused and given the current trip, team,
                                // beacon and fugitive.
                                interceptDialog.setInfo(mTrip, myTeam, trackerIbeacon, fugitiveId);
                                // Never shown over the tracker network dialog. Showing it stamps
                                // ibeaconDialogShowTime and vibrates for 1 s.
                                if (!interceptDialog.isShowing() && ((netWorkTrackerDialog == null) || (!netWorkTrackerDialog.isShowing()))) {
                                    interceptDialog.show();
                                    ibeaconDialogShowTime = TimeUtils.getNowMills();
                                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(1000);
                                }
                            }
                        } else {
                            // 隐藏弹窗
                            if (ibeaconDialogShowTime > 0) {
                                if ((TimeUtils.getNowMills() - ibeaconDialogShowTime > 15000)) { //弹窗的持续时间在15s
                                    if (interceptDialog != null && interceptDialog.isShowing()) {
                                        interceptDialog.dismiss();
                                    }
                                    averageRssi = 0;
                                }
                            }
                        }
                    }
                } else {
                    // While repairing, the dialog can still be closed once its 15 s are up.
                    if (ibeaconDialogShowTime > 0) {
                        if ((TimeUtils.getNowMills() - ibeaconDialogShowTime > 15000)) { //弹窗的持续时间在15s
                            if (interceptDialog != null && interceptDialog.isShowing()) {
                                interceptDialog.dismiss();
                            }
                            averageRssi = 0;
                        }
                    }
                }
            }
            // The re-post is only at the end, so the loop continues one second later unless a
            // branch above returned.
            showTrackHandler.postDelayed(showTrackIbeacon, 1000); // 每隔1s检测一次
        }
    };

    private BroadcastReceiver locationChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(RECEIVER_ACTION)) {
                String result = intent.getStringExtra("result");
                if (result != null && !"".equals(result.trim())) {

                }
            }
        }
    };
    /**
     * Local mic state toggled by the mute button. The track is muted on every connect, and the
     * volume icons update only while this is true.
     */
    private boolean mMicEnabled;


    /**
     * Reapplies the app's audio route each time the RTC engine reports a route change.
     */
    private SELROLIAEventListener selroliaEventListener = new SELROLIAEventListener() {
        @Override
        public void onAudioRouteChanged(QNAudioDevice device) {
            LogUtils.e("onAudioRouteChanged: " + device.name());
            AudioRouteUtil.applyRoute(TraceActivity.this);
        }
    };

    /**
     * RTC connection events. Most callbacks only log; the connect states publish the mic track,
     * and DISCONNECTED clears isJoinRoomSuccess.
     */
    private final QNClientEventListener mClientEventListener = new QNClientEventListener() {
        @Override
        public void onConnectionStateChanged(QNConnectionState state, @Nullable QNConnectionDisconnectedInfo disconnectedInfo) {
            Log.i(TAG, "onConnectionStateChanged:" + state.name());
            switch (state) {
                case CONNECTING:
                    LogUtils.e(TraceActivity.this.getString(R.string.connecting_to));
                    break;
                case CONNECTED:
                case RECONNECTED:
                    // Every connect or reconnect publishes the mic track and mutes it, so the
                    // player enters the room silent until the mute button is pressed.
                    LogUtils.e(TraceActivity.this.getString(R.string.connected_to_room));
                    //发布本地音频轨
                    mClient.publish(mMicrophoneTrack);
                    //静音
                    mMicrophoneTrack.setMuted(true);
                    isJoinRoomSuccess = true;
                    break;
                case RECONNECTING:
                    LogUtils.e(TraceActivity.this.getString(R.string.reconnecting_to_room));
                    break;
                case DISCONNECTED:
                    isJoinRoomSuccess = false;
                    // Only ERROR disconnects are inspected. One code finishes the screen, and
                    // 21003 falls through to the default branch, so it also logs its code and
                    // message.
                    if (disconnectedInfo != null && disconnectedInfo.getReason() == QNConnectionDisconnectedInfo.Reason.ERROR) {
                        switch (disconnectedInfo.getErrorCode()) {
                            case 10001:
                                LogUtils.e("roomToken 错误，请检查后重新生成，再加入房间");
                                break;
                            case 10002:
                                LogUtils.e("roomToken过期");
                                break;
                            case 10022:
                                LogUtils.e("不允许同一用户重复加入");
                                break;
                            case 10054:
                                LogUtils.e("该设备不支持指定的音视频格式，无法进行连麦");
                                break;
                            case 21001:
                                LogUtils.e("服务验证时出错，可能为服务网络异常");
                                break;
                            case 21005:
                                LogUtils.e("非预期错误");
                                TraceActivity.this.finish();
                                break;
                            case 21003:
                                LogUtils.e("内部重连失败");
                                // 继续输出错误码
                            default:
                                LogUtils.e("errorCode:" + disconnectedInfo.getErrorCode()
                                        + " description:" + disconnectedInfo.getErrorMessage());
                                break;
                        }
                    }
                    break;
            }
        }

        @Override
        public void onUserJoined(String remoteUserId, String userData) {
            LogUtils.e("onRemoteUserJoined:" + "remoteUserId = " + remoteUserId + " ," + "userData = " + userData);
        }

        @Override
        public void onUserReconnecting(String remoteUserId) {
            LogUtils.e("远端用户: " + remoteUserId + " 重连中");
        }

        @Override
        public void onUserReconnected(String remoteUserId) {
            LogUtils.e("远端用户: " + remoteUserId + " 重连成功");
        }

        @Override
        public void onUserLeft(String remoteUserId) {
            LogUtils.e("onRemoteUserLeft:" + "remoteUserId = " + remoteUserId);
        }

        @Override
        public void onUserPublished(String remoteUserId, List<QNRemoteTrack> tracks) {
            LogUtils.e("onRemotePublished:" + "remoteUserId = " + remoteUserId);
        }

        @Override
        public void onUserUnpublished(String remoteUserId, List<QNRemoteTrack> tracks) {
            LogUtils.e("onRemoteUnpublished:" + "remoteUserId = " + remoteUserId);
            // Drops the user's volume entry when their tracks are unpublished.
            voiceMap.remove(remoteUserId);
        }

        @Override
        public void onSubscribed(String remoteUserId,
                                 List<QNRemoteAudioTrack> remoteAudioTracks, List<QNRemoteVideoTrack> remoteVideoTracks) {
            LogUtils.e("onSubscribed:" + "remoteUserId = " + remoteUserId);
        }

        @Override
        public void onUserVolumeIndication(List<QNAudioVolumeInfo> volumeInfo) {
            // Stores each reported volume in voiceMap by user id. For the entry matched by the
            // empty-id check, a muted mic shows the disabled icon and an enabled mic sends the
            // volume to voiceHandler for the level icon.
            for (QNAudioVolumeInfo info : volumeInfo) {
                LogUtils.e(info.userID + "__" + info.getVolume());
                voiceMap.put(info.userID, (double) info.getVolume());
                if (("").equals(info.userID)) {//本地用户
                    if (!mMicEnabled) {
                        mToggleMuteButton.setImageResource(R.mipmap.microphone_disable);
                        continue;
                    } else {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = info.getVolume();
                        voiceHandler.sendMessage(message);
                    }
                }
            }
        }

        @Override
        public void onMessageReceived(QNCustomMessage message) {

        }

        @Override
        public void onMediaRelayStateChanged(String channelName, QNMediaRelayState state) {

        }

    };
    private final QNNetworkQualityListener mNetworkQualityListener = new QNNetworkQualityListener() {
        @Override
        public void onNetworkQualityNotified(QNNetworkQuality networkQuality) {

        }
    };
    // 根据本地音量切换麦克风图标
    // 播报语音Handler
    private Handler voiceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The volume picks the icon: below 0.5 normal, from 0.5 up to 0.75 half, 0.75 and
            // above full, so 0.6 shows the half icon. A negative value leaves the icon unchanged.
            if (msg.what == 1) {
                float volume = (Float) msg.obj;
                if (volume >= 0f && volume < 0.5) {
                    mToggleMuteButton.setImageResource(R.mipmap.microphone);
                } else if (volume >= 0.5 && volume < 0.75) {
                    mToggleMuteButton.setImageResource(R.mipmap.microphone_half);
                } else if (volume >= 0.75) {
                    mToggleMuteButton.setImageResource(R.mipmap.microphone_full);
                }
            }
        }
    };

    /**
     * 根据蓝牙信号强度估算距离
     */
    public static double calcDistByRSSI(int rssi) {
        // Log-distance estimate 10^((|rssi| - 65) / 35): -65 gives 1.0, -100 gives 10^1 = 10.0 and
        // -30 gives 10^-1 = 0.1. The sign of rssi does not change the result.
        return Math.pow(10.0, (Math.abs(rssi) - 65.0) / 35.0);
    }

    /**
     * 获取追捕时当前任务
     */
    public static LocationTaskBean getCurrentLocationTaskBean() {

        // Static, so pages can read the open location task without holding the activity. The
        // "open" message sets it and setCurrentLocationTask replaces it.
        return mCurrentLocationTaskBean;
    }

    private void jumpAlonePlot(TaskBean taskInfo) {
        // Parses the task's story JSON. When its ra list has entries, the first entry's stories
        // and id are shown in a PlotDialogFragment, posted to a later main-loop turn instead of
        // run inline. An empty or missing ra list shows nothing.
        String storyInfo = taskInfo.getStoryInfo();
        Gson gson = new Gson();
        PlotBean plotBean = gson.fromJson(storyInfo, PlotBean.class);
        if (plotBean.getRa() != null && plotBean.getRa().size() > 0) {
            List<Story.Storys> list = plotBean.getRa().get(0).getStorys();// 获取剧情
            String storyId = plotBean.getRa().get(0).getStoryId();// 获取剧情id
            PlotDialogFragment plotDialogFragment = PlotDialogFragment.newInstance(list, getTrip()
                    , getMyTeam(), getCurrentLocationTaskBean(), taskInfo, storyId, 2, 2, true, this,
                    getSupportFragmentManager());
            new Handler().post(() -> showPlotDialog(plotDialogFragment));
        }
    }

    private BaseGameFragment createFragmentByTag(FragmentTransaction transaction, String targetTag) {
        BaseGameFragment fragment = null;

        // Builds the page for a known tag, wires the listener that some pages need, and adds it to
        // the host container under the tag in the caller's transaction. "trace_map" also sets
        // traceFragment. An unknown tag adds nothing and returns null.
        switch (targetTag) {
            case "trace_map":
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
            transaction.add(R.id.fragment_host, fragment, targetTag);
        }
        return fragment;
    }

    private BaseGameFragment findFragmentByTag(FragmentTransaction transaction
            , String targetTag, boolean create, Object... params) {
        BaseGameFragment fragment;
        // Looks the tag up in the fragment manager. With create false the lookup is returned as is
        // and may be null. With create true a missing page is built and params always go to
        // setParameters, so create needs a tag that createFragmentByTag knows.
        fragment = (BaseGameFragment) mFragmentManager.findFragmentByTag(targetTag);
        if (!create) {
            return fragment;
        }
        if (fragment == null) {
            fragment = createFragmentByTag(transaction, targetTag);
        }
        fragment.setParameters(params);
        return fragment;
    }

    public static Fragment getCurrentFragment() {
        // Static, so it can outlive this screen. showFragment and removeFragment keep it on the
        // top non-map page, or null while the map is on top.
        return currentFragment;
    }

    private String getCurrentStoryId() {
        // Story id of the plot dialog, but only while it is added and visible; null otherwise.
        // showTipViews uses it to drop team messages for the story on screen.
        PlotDialogFragment plotDialogFragment = (PlotDialogFragment) getSupportFragmentManager().findFragmentByTag("PlotDialogFragment");// 先要判断是否为空，否则容易一开始就为空，导致闪退
        if (plotDialogFragment == null) {
            return null;
        }
        if (plotDialogFragment.isAdded() && plotDialogFragment.isVisible()) {
            // 该碎片在 activity 中
            return plotDialogFragment.getStoryId();
        } else {
            return null;
        }
    }

    private boolean isShowPlotDialog() {
        // True only while the plot dialog is added and visible.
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
        // Returns the live screen while the weak reference still holds it; otherwise it constructs
        // a new object and stores a reference to that object.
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

    /**
     * Returns the live map, not a copy; onDestroy clears it.
     */
    public static Map<String, Double> getVoiceMap() {
        return voiceMap;
    }

    /**
     * 校验蓝牙是否可用
     */
    private void checkBluetoothValid(boolean gameStart) {
        // Runs only for formal trips. Bluetooth is checked first, then location, and one shared
        // breakRuleDialog shows type 2 for Bluetooth or type 3 for location. gameStart matters
        // only when the dialog is first built.
        if (mCreatedType != 0) {
            return;
        }
        blueToothadapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth gets a plain alert and no further checks.
        if (blueToothadapter == null) {

            new AlertDialog.Builder(this)
                    .setTitle("错误")
                    .setMessage("你的设备不具备蓝牙功能!")
                    .create()
                    .show();
            return;
        }
        // Until the summary sets the role there is nothing to enforce.
        if (traceType == 0) {
            return;
        }
        // A beacon dialog (type 1) that is already up is left alone.
        if (breakRuleDialog != null && breakRuleDialog.isShowing() && breakRuleDialog.getCheckType() == 1) {
            return;
        }

        if (!blueToothadapter.isEnabled()) {
            if (traceType == 1) {
                if (isRegisterAppStatusChangedListener) {
                    if (breakRuleDialog == null) {
                        breakRuleDialog = new CheckDialog(this, mTrip, myTeam, 2, gameStart);
                    }
                    // If the dialog is up or a result dialog exists, only a location text switches
                    // to Bluetooth. Otherwise the dialog opens with the Bluetooth text.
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
                    breakRuleDialog.setOnKeyListener((dialog, keyCode, event) -> onBluetoothRuleDialogKey(dialog, keyCode, event));
                }
            } else {
                // Trackers use their own dialog, reused once it has been built.
                if (trackerBlueDialog == null) {
                    trackerBlueDialog = new TraceCheckDialog(this, mTrip, myTeam, 2);
                }
                if (!trackerBlueDialog.isShowing()) {
                    trackerBlueDialog.show();
                }
                trackerBlueDialog.setOnKeyListener((dialog, keyCode, event) -> onTrackerBlueDialogKey(dialog, keyCode, event));
            }
        } else {
            // Bluetooth is on, so location decides. Location on closes a Bluetooth or location
            // dialog; location off opens the dialog or switches a Bluetooth text to location.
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
        // Skips once the screen is finishing or destroyed, and before the bars are bound.
        if (isDestroyed() || isFinishing() || fugitives_bottom_buttons == null || isDestroyed() || isFinishing() || tracker_bottom_buttons == null) {
            return;
        }
        // While no page is current (the map is on top) the bars stay as they are.
        if (null == currentFragment) {
            return;
        }

        // The lock list hides both bars. Any other page shows the role's bar; traceType 0 leaves
        // both bars as they are but still shows the title.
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
        // Shows the wait dialog and runs the reachability check on the IO pool so it does not
        // block the main thread. doCheckNetWork posts the result back.
        showWaitDialog(0);
        ThreadUtils.getIoPool().execute(() -> doCheckNetWork());
    }

    /**
     * 游戏已结束时跳转到结束页面
     */
    private void checkTripFinish() {
        // Trip and team are passed through AppConfig rather than the intent. finish() keeps the
        // back key from returning to the finished game.
        if (mTrip != null && myTeam != null && mTrip.isFinish()) {
            AppConfig.getInstance().put("bundle.trip", mTrip);
            AppConfig.getInstance().put("bundle.my.team", myTeam);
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
        // Stops everything that runs during play once a result is in. It clears the stored radar
        // distance and safe-area id, hides the radar cover, border, mine and tip views, and stops
        // the repair timer, music, danger blink, beacon check, scanning, location uploads and the
        // fence vibration.
        SPUtils.getInstance("TRACE_RADAR_DISTANCE").clear();
        SPUtils.getInstance("TRACE_ESCAPE_SAFE_AREA_LOCATION_ID").clear();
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
            averageRssi = 0.0;
        }
        if (safeAreaDialog != null && safeAreaDialog.isShowing()) {
            safeAreaDialog.dismiss();
        }
        // Cancelling and clearing the shared vibrator makes TraceFragment or the border countdown
        // build a new one next time.
        Vibrator gameFenceVibrator = TraceFragment.gameFenceVibrator;
        if (gameFenceVibrator != null) {
            gameFenceVibrator.cancel();
            TraceFragment.gameFenceVibrator = null;
        }
    }

    private void connectStomp() {
        // The first call binds the message service. Later calls re-attach the listener and
        // reconnect the socket on the service already bound.
        if (msgService == null) {
            bindService(new Intent(this, MessageSyncService.class), conn, Context.BIND_AUTO_CREATE);
        } else {
            MessageSyncService2.getInstance().setListener(msgService);
            msgService.reconnectSocket();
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
        mClient.setAutoSubscribe(true);
        // Volume reports every 100 ms feed onUserVolumeIndication, which drives the mic icon.
        // Auto-subscribe is on, so remote audio needs no explicit subscribe call.
        mClient.enableAudioVolumeIndication(100);
    }

    private void initLocalTracks() {
        // The mic track is created once here; each connect publishes and mutes it. Its error
        // callback does nothing.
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
        // Joining is allowed only while the client exists and is DISCONNECTED, so repeated calls
        // during a connect do nothing.
        if (mClient == null) {
            return false;
        }
        return mClient.getConnectionState() == QNConnectionState.DISCONNECTED;
    }

    /***
     * 监听返回键
     */
    private static boolean handleBreakRuleInterceptKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }


    private void dismissTraceTaskList() {
        // isDialog false reaches removeFragment as the animation flag, so the list closes without
        // animation.
        requestDisappear("trace_task_list", false);
    }

    private void showPlotDialog(PlotDialogFragment fragment
    ) {
        // The "PlotDialogFragment" tag is the one getCurrentStoryId and isShowPlotDialog look up.
        fragment.show(
                getSupportFragmentManager(),
                "PlotDialogFragment"
        );
    }

    private HttpProxyCacheServer newProxy() {
        // The cache directory is resource/<trip model id> under the app's external files, so each
        // trip model has its own cache. File names come from getCacheFileName.
        final String dir = getExternalFilesDir("resource").getPath() +
                "/" + getTrip().getMyTripModelId();

        return new HttpProxyCacheServer.Builder(this)
                .cacheDirectory(FileUtils.getFileByPath(dir))
                .fileNameGenerator(url -> getCacheFileName(url))
                .build();
    }

    /**返回的是相对文件名*/
    private static String getCacheFileName(String url) {
        // Keeps the last path segment and drops any query, so "media/a/clip.mp4?sig=1" gives
        // "clip.mp4". A URL with no "/" is used whole.
        String name = url.substring(url.lastIndexOf("/") + 1);
        // 去掉“?”及其后的内容
        if (name.contains("?")) {
            name = name.substring(0, name.indexOf("?"));
        }
        return name;
    }

    /**
     * Key filters of this shape return true for KEYCODE_BACK, consuming it so the dialog stays
     * open; every other key goes to the dialog.
     */
    private static boolean safeAreaClosedKeyFilter1(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean safeAreaClosedKeyFilter2(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Used by checkBluetoothValid for the Bluetooth text of the rule dialog.
     */
    private static boolean onBluetoothRuleDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Used by checkBluetoothValid for the tracker's Bluetooth dialog.
     */
    private static boolean onTrackerBlueDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Used by checkBluetoothValid for the location text of the rule dialog.
     */
    private static boolean onLocationRuleDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean handleBreakRuleEscapeKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean repairStatusKeyFilter(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean traceCatchUserKeyFilter1(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean traceCatchUserKeyFilter2(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean traceFinishScapeKeyFilter1(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean traceFinishScapeKeyFilter2(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean onClickKeyFilter(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean safeAreaDialogKeyFilter(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Used by the status 1 branch of the team-status reply on the fugitive side.
     */
    private static boolean onFugitiveCaughtDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Used by the status 1 branch of the team-status reply on the tracker side.
     */
    private static boolean onTrackerCaughtDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Used by the status 2 branch of the team-status reply on the fugitive side.
     */
    private static boolean onFugitiveEscapedDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Used by the status 2 branch of the team-status reply on the tracker side.
     */
    private static boolean onTrackerEscapedDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Used by the branch for statuses 3 to 7 of the team-status reply on the fugitive side.
     */
    private static boolean onFugitiveBreakRuleDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Used by the branch for statuses 3 to 7 of the team-status reply on the tracker side.
     */
    private static boolean onTrackerBreakRuleDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private void onTraceFinished() {
        // Status 0 of the team-status reply: shows the safe-area dialog of type 2, reused once
        // built, with the back key blocked.
        if (safeAreaDialog == null) {
            safeAreaDialog = new SafeAreaDialog(this, 2);
        }
        if (!safeAreaDialog.isShowing()) {
            safeAreaDialog.show();
        }
        safeAreaDialog.setOnKeyListener((dialog, which, event) -> safeAreaDialogKeyFilter(dialog, which, event));
    }

    /**
     * 网络恢复
     */
    private void onNetWorkConnected() {
        // Network back for a tracker: listeners get NetChangeEvent(true) and a pending dialog run
        // is cancelled. If the dialog was up it closes, a mine refresh is posted, and at geofence
        // status 1 the repair timer resumes.
        hideWaitDialog();
        if (traceType == 2) {
            EventBus.getDefault().post(new NetChangeEvent(true));
            noNetHandler.removeCallbacks(noNetRunnable);
            if (this.netWorkTrackerDialog != null && this.netWorkTrackerDialog.isShowing()) {
                this.netWorkTrackerDialog.dismiss();
                this.netWorkTrackerDialog = null;
                EventBus.getDefault().post(new RefreshBoomEvent());
                if (boomed_id_status == 1) {
                    if (this.traceMineTimer != null) {
                        this.traceMineTimer.resume();
                    }
                    tipProgress.setProgressDrawable(getResources().getDrawable(R.drawable.tip_progress_bar));
                }
            }
        }
    }

    /**
     * 网络断开
     */
    private void onNetWorkDisconnected() {
        // postDelayed with 0 runs noNetRunnable on the next main-loop turn, which builds the
        // dialog if needed and shows it.
        hideWaitDialog();
        if (traceType == 2) {
            if (this.netWorkTrackerDialog != null && !this.netWorkTrackerDialog.isShowing()) {
                this.netWorkTrackerDialog.show();
            }
            noNetHandler.postDelayed(noNetRunnable, 0L);
        }
    }

    /**
     * 检查网络，并在主线程更新界面
     */
    private void doCheckNetWork() {
        // Runs on the IO pool. UI work goes back through runOnUiThread, and a fresh summary is
        // requested when the network is available.
        if (NetworkUtils.isAvailable()) {
            runOnUiThread(() -> onNetWorkConnected());
            HttpRequestHelper.getInstance().getTraceTeamTripSummary(mTrip, myTeam, 0, this);
        } else {
            runOnUiThread(() -> onNetWorkDisconnected());
        }
    }

    /**
     * Order matters: location is stopped before its client is destroyed, and the RTC room is left
     * before the client is destroyed. Client and track are released before SELROLIA.deinit(). Nulled
     * fields make a second call skip those steps, but mLocationClient must already exist.
     */
    private void performExpensiveOperation() {
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();

        if (this.mClient != null) {
            this.mClient.leave();
            this.mClient.destroy();
            this.mClient = null;
        }
        if (this.mMicrophoneTrack != null) {
            this.mMicrophoneTrack.destroy();
            this.mMicrophoneTrack = null;
        }
        SELROLIA.deinit();
        // The proxy is shut down last and cleared, so a later getProxy would build a new one.
        if (this.proxy != null) {
            this.proxy.shutdown();
            this.proxy = null;
        }
    }

    private void registerReceiver() {
        // The filter holds every action bluetoothReceiver checks, plus two discovery actions it
        // does not handle. It is called from every onStart, and onDestroy unregisters the
        // receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION); //监听位置服务开启或关闭
        intentFilter.addAction(LocationManager.MODE_CHANGED_ACTION); //监听位置模式改变
        registerReceiver(bluetoothReceiver, intentFilter);
    }

    private void removeFragment(String tag, boolean animated) {

        // No fragment work once the screen is finishing or destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // Removes the tagged page if present and resets the radar or package icon and its click
        // time. If it was the current page, the newest other game page is shown, or the map
        // becomes the top when it is the next one down.
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        BaseGameFragment fragment
                =
                findFragmentByTag(fragmentTransaction, tag, false);

        if (fragment == null) return;
        // Stamping radarMill here starts the 800 ms window in which a radar click is ignored;
        // packageMill below does the same for the package.
        if (fragment.getViewTag().equalsIgnoreCase("compass_radar")) {
            radarIv.setImageResource(R.mipmap.tracker_radar_icon);
            radarMill = System.currentTimeMillis();
        }
        if (fragment.getViewTag().equalsIgnoreCase("team_trace_package")) {
            packageMill = System.currentTimeMillis();
            if (traceType == 1) {
                fugitives_package_iv.setImageResource(R.mipmap.package_small_icon);
            } else if (traceType == 2) {
                tracker_package_iv.setImageResource(R.mipmap.package_small_icon);
            }
        }
        fragment.setDisappearWithAnimation(animated);
        fragmentTransaction.remove(fragment);

        if (fragment instanceof TraceFragment) traceFragment = null;

        if (currentFragment != null) {
            if (currentFragment.getViewTag().equals(tag)) {
                List<Fragment> fragments = mFragmentManager.getFragments();
                // Scans from the newest fragment down and stops at the first game page with a
                // different tag.
                for (int i = fragments.size() - 1; i >= 0; i--) {
                    Fragment fragment2 = fragments.get(i);
                    if (fragment2 instanceof BaseGameFragment) {
                        BaseGameFragment baseGameFragment = (BaseGameFragment) fragment2;
                        if (!baseGameFragment.getViewTag().equalsIgnoreCase(tag)) {
                            // With the map underneath no page is current: the back-to-map button
                            // shows and the back bar hides.
                            if (fragment2 instanceof TraceFragment) {
                                currentFragment = null;
                                backMap.setVisibility(View.VISIBLE);
                                bacRl.setVisibility(View.GONE);
                            } else {
                                // An older page is shown again without animation and refreshed.
                                currentFragment = baseGameFragment;
                                currentFragment.setAppearWithAnimation(false);
                                fragmentTransaction.show(currentFragment);
                                currentFragment.refreshData();
                            }
                            break;
                        }
                    }
                }
            }
        }
        checkMenuViewVisiable();
        // Allows the commit after state is saved, so a removal from a late callback does not
        // throw; the change can then be lost if state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }
    /**
     * Replaces the location task that the task pages and onBackPressed read.
     */
    public static void setCurrentLocationTask(LocationTaskBean locationTaskBean) {
        mCurrentLocationTaskBean = locationTaskBean;
    }
    private void saveOfficeIbeaconInfo(JSONObject jsonObject) {

        // Appends one record to a JSON array kept per trip and user in the "officeBeaconInfo"
        // store; an empty stored string starts a new array. The store is cleared before the put,
        // so only this trip and user's key remains in it.
        String officeBeaconInfo = SPUtils.getInstance("officeBeaconInfo").getString(mTrip.getId() + "_" + UserInfoBean.getMyInfo().getId());

        try {
            JSONArray jsonArray = null;
            if ("".equals(officeBeaconInfo)) {
                // 第一次保存
                jsonArray  = new JSONArray();
            } else {
                jsonArray = new JSONArray(officeBeaconInfo);
            }
            jsonArray.put(jsonObject);
            SPUtils.getInstance("officeBeaconInfo").clear();
            SPUtils.getInstance("officeBeaconInfo").put(mTrip.getId() + "_" + UserInfoBean.getMyInfo().getId(), jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 侦查冷却倒计时
     */
    private void setDetectCooling(String times) {
        // Drives the detect cooling display from the saved cooling start and the cooling end. The
        // wave bar goes from elapsed to total seconds, the text shows remaining minutes and
        // seconds, and at the finish detect is ready again. Times longer than 23 characters are
        // converted before parsing.
        String persistTime = SPUtils.getInstance("DETECT_HIDE_START").getString("DETECT_HIDE_START");
        long startTime;
        if (persistTime.length() > 23) {
            //超过23位的时间字符串需先转换格式
            startTime = TimeUtils.string2Millis(StringUtils.toStandardTime(persistTime));
        } else {
            startTime = TimeUtils.string2Millis(persistTime);
        }

        long maxTime;
        long nowTime;
        long lastTime;
        // maxTime is the whole cooling span, nowTime the part already gone and lastTime what is
        // left: a 300 s cooling that started 120 s ago gives 300000, 120000 and 180000 ms.
        if (times.length() > 23) {
            //超过23位的时间字符串需先转换格式
            maxTime = TimeUtils.string2Millis(StringUtils.toStandardTime(times)) - startTime;
            nowTime = TimeUtils.getNowMills() - startTime;
            lastTime = TimeUtils.string2Millis(StringUtils.toStandardTime(times)) - TimeUtils.getNowMills();
        } else {
            lastTime = TimeUtils.string2Millis(times) - TimeUtils.getNowMills();
            nowTime = TimeUtils.getNowMills() - startTime;
            maxTime = TimeUtils.string2Millis(times) - startTime;
        }

        // A one-element array, so the anonymous timer can advance the step count.
        int[] i = {(int) (nowTime / 1000)};
        detectWaveProgressRl.setVisibility(View.VISIBLE);
        detectWaveProgress.setVisibility(View.VISIBLE);
        detectWaveProgress.setWaveColor("#99242E47");
        detectWaveProgress.setMaxProgress((int) (maxTime / 1000));
        detectWaveProgress.setCurrent(i[0], "");

        detectTimer = new CountDownTimer(lastTime, 1000) {
            @Override
            public void onFinish() { //计时完毕时触发
                detectStatus = 0;
                detectTv.setText("侦查");
                detectWaveProgressRl.setVisibility(View.GONE);
                detectWaveProgress.setVisibility(View.GONE);
            }

            @Override
            public void onTick(long millisUntilFinished) { //计时过程显示

                // One step per tick. The bar is only set while the step lies within 0..max
                // seconds.
                i[0]++;
                if (i[0] >= 0 && i[0] <= (int) (maxTime / 1000)) {
                    detectWaveProgress.setCurrent(i[0], "");
                }

                String valueOf;
                //毫秒转天数
                long day = millisUntilFinished / (24 * 60 * 60 * 1000);
                long lave1 = millisUntilFinished - day * (24 * 60 * 60 * 1000);
                //毫秒转小时
                long hour = lave1 / (60 * 60 * 1000);
                long lave2 = lave1 - hour * (60 * 60 * 1000);
                //毫秒转分钟
                long minute = lave2 / (60 * 1000);
                //毫秒转秒
                long second = (lave2 - minute * (60 * 1000)) / 1000;

                if (second > 9) {
                    valueOf = String.valueOf(second);
                } else {
                    valueOf = "0" + second;
                }
                if (day > 0) {
                    detectTv.setText(day * 24 * 60 + hour * 60 + minute + ":" + valueOf);
                } else if (hour > 0) {
                    detectTv.setText(hour * 60 + minute + ":" + valueOf);
                } else if (minute > 9) {
                    detectTv.setText(minute + ":" + valueOf);
                } else {
                    detectTv.setText("0" + minute + ":" + valueOf);
                }
            }
        };
        // Set before the start, so a click during cooling shows the cooling toast.
        detectStatus = 2;
        detectTimer.start();

    }
    /**
     * 窃听冷却倒计时
     */
    private void setEavesdropCooling(String times) {
        // Same scheme as setDetectCooling, for eavesdrop: it uses the eavesdrop cooling start and
        // views, and at the finish eavesdrop is ready again.
        String persistTime = SPUtils.getInstance("EAVESDROP_COOLING_START").getString("EAVESDROP_COOLING_START");
        long startTime;
        if (persistTime.length() > 23) {
            //超过23位的时间字符串需先转换格式
            startTime = TimeUtils.string2Millis(StringUtils.toStandardTime(persistTime));
        } else {
            startTime = TimeUtils.string2Millis(persistTime);
        }

        long maxTime;
        long nowTime;
        long lastTime;
        if (times.length() > 23) {
            //超过23位的时间字符串需先转换格式
            maxTime = TimeUtils.string2Millis(StringUtils.toStandardTime(times)) - startTime;
            nowTime = TimeUtils.getNowMills() - startTime;
            lastTime = TimeUtils.string2Millis(StringUtils.toStandardTime(times)) - TimeUtils.getNowMills();
        } else {
            lastTime = TimeUtils.string2Millis(times) - TimeUtils.getNowMills();
            nowTime = TimeUtils.getNowMills() - startTime;
            maxTime = TimeUtils.string2Millis(times) - startTime;
        }

        int[] i = {(int) (nowTime / 1000)};
        eavesdropWaveProgressRl.setVisibility(View.VISIBLE);
        eavesdropWaveProgress.setVisibility(View.VISIBLE);
        eavesdropWaveProgress.setWaveColor("#99242E47");
        eavesdropWaveProgress.setMaxProgress((int) (maxTime / 1000));
        eavesdropWaveProgress.setCurrent(i[0], "");

        eavesdropTimer = new CountDownTimer(lastTime, 1000) {
            @Override
            public void onFinish() { //计时完毕时触发
                eavesdropStatus = 0;
                eavesdropTv.setText("窃听");
                eavesdropWaveProgressRl.setVisibility(View.GONE);
                eavesdropWaveProgress.setVisibility(View.GONE);
            }

            @Override
            public void onTick(long millisUntilFinished) { //计时过程显示

                i[0]++;
                if (i[0] >= 0 && i[0] <= (int) (maxTime / 1000)) {
                    eavesdropWaveProgress.setCurrent(i[0], "");
                }

                String valueOf;
                //毫秒转天数
                long day = millisUntilFinished / (24 * 60 * 60 * 1000);
                long lave1 = millisUntilFinished - day * (24 * 60 * 60 * 1000);
                //毫秒转小时
                long hour = lave1 / (60 * 60 * 1000);
                long lave2 = lave1 - hour * (60 * 60 * 1000);
                //毫秒转分钟
                long minute = lave2 / (60 * 1000);
                //毫秒转秒
                long second = (lave2 - minute * (60 * 1000)) / 1000;

                if (second > 9) {
                    valueOf = String.valueOf(second);
                } else {
                    valueOf = "0" + second;
                }
                if (day > 0) {
                    eavesdropTv.setText(day * 24 * 60 + hour * 60 + minute + ":" + valueOf);
                } else if (hour > 0) {
                    eavesdropTv.setText(hour * 60 + minute + ":" + valueOf);
                } else if (minute > 9) {
                    eavesdropTv.setText(minute + ":" + valueOf);
                } else {
                    eavesdropTv.setText("0" + minute + ":" + valueOf);
                }
            }
        };
        eavesdropStatus = 2;
        eavesdropTimer.start();

    }

    /**
     * 设置中央红点的闪烁模式变化
     */
    private void setFlickerAnimation(ImageView view, int dangerLevel) {
        // Level 0 starts the low sound loop and blinks the orange image every 500 ms. Level 1
        // starts the high loop and blinks red every 250 ms. Any other level gives a zero-length
        // animation and keeps the previous image.
        final long duration;
        if (dangerLevel == 0) { // 低危
            dangerLevelHandler.sendEmptyMessage(2);
            duration = 500; // 闪烁速率缓慢
            view.setImageResource(R.mipmap.danger_orange);
        } else if (dangerLevel == 1) { // 高危
            dangerLevelHandler.sendEmptyMessage(1);
            duration = 250; // 闪烁速率较快
            view.setImageResource(R.mipmap.danger_red);
        } else {
            duration = 0;
        }

        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.2f);
        alphaAnimation.setDuration(duration); // 完成一次渐变的持续时间
        alphaAnimation.setInterpolator(new LinearInterpolator());// 這是一個線型插值器，變化率恒定
        alphaAnimation.setRepeatCount(-1);// 重複次數。-1爲無限重複，0爲不重複
        alphaAnimation.setRepeatMode(Animation.REVERSE); // 当前动画结束后的运动方式，正序/逆序
        view.setAnimation(alphaAnimation);
    }

    /**
     * 设置隐身冷却
     */
    private void setJammerCooling(String status) {
        // Same scheme as setDetectCooling for the jammer, except that times longer than 23
        // characters go through StringUtils.normalizeDate.
        String start = SPUtils.getInstance("JAMMER_HIDE_START").getString("JAMMER_HIDE_START");
        long currentTIme;
        long startTime;
        long endTime;

        if (start.length() > 23) {
            startTime = TimeUtils.string2Millis(StringUtils.normalizeDate(start));
        } else {
            startTime = TimeUtils.string2Millis(start);
        }
        // 隐身结束前剩余的时间
        final long futureTime;
        if (status.length() > 23) {
            endTime = TimeUtils.string2Millis(StringUtils.normalizeDate(status)) - startTime;
            currentTIme = TimeUtils.getNowMills() - startTime; // 已经经过的时间
            futureTime = TimeUtils.string2Millis(StringUtils.normalizeDate(status)) - TimeUtils.getNowMills(); // 剩余的时间
        } else {
            futureTime = TimeUtils.string2Millis(status) - TimeUtils.getNowMills();
            currentTIme = TimeUtils.getNowMills() - startTime; // 已经经过的时间
            endTime = TimeUtils.string2Millis(status) - startTime;
        }

        // 记录已经经过的秒数
        final int[] current = {(int) (currentTIme / 1000)}; // 当前的进度
        jammerWaveProgressRl.setVisibility(View.VISIBLE);
        jammerWaveProgress.setVisibility(View.VISIBLE);
        jammerWaveProgress.setWaveColor("#99242E47");
        jammerWaveProgress.setMaxProgress((int) (endTime / 1000));
        jammerWaveProgress.setCurrent(current[0], "");

        jammerTimer = new CountDownTimer(futureTime, 1000) {
            @Override
            public void onFinish() {
                // 时间到，恢复隐身按钮
                jammerStatus = 0;
                jammer_tv.setText("隐身");
                jammerWaveProgressRl.setVisibility(View.GONE);
                jammerWaveProgress.setVisibility(View.GONE);
            }

            @Override
            public void onTick(long currTime) {
                // 每秒推进一次进度条
                current[0]++;
                if (current[0] >= 0 && current[0] <= (int) (endTime / 1000)) {
                    jammerWaveProgress.setCurrent(current[0], "");
                }

                // 62 065 ms left is 0 days, 0 h, 1 min and 2 s, shown "01:02"; 3 723 000 ms is 1 h
                // 2 min 3 s, shown "62:03".
                long mDay = currTime / (24 * 60 * 60 * 1000);
                long mHour = (currTime - mDay * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
                long mMin = (currTime - mDay * (24 * 60 * 60 * 1000)
                        - mHour * (60 * 60 * 1000)) / (60 * 1000);
                long mSec = (currTime - mDay * (24 * 60 * 60 * 1000)
                        - mHour * (60 * 60 * 1000) - mMin * (60 * 1000)) / (1000);
                String mSec1 = String.valueOf(mSec);
                if (mSec <= 9) {
                    mSec1 = "0" + String.valueOf(mSec);
                }

                if (mDay > 0) {
                    jammer_tv.setText((mDay * 24 * 60 + mHour * 60 + mMin) + ":" + mSec1);
                } else {
                    if (mHour > 0) {
                        jammer_tv.setText((mHour * 60 + mMin) + ":" + mSec1);
                    } else {
                        if (mMin > 9) {
                            jammer_tv.setText((mMin) + ":" + mSec1);
                        } else {
                            jammer_tv.setText("0" + (mMin) + ":" + mSec1);
                        }
                    }
                }
            }

        };
        jammerStatus = 2;
        jammerTimer.start();
    }

    /**
     * 设置装备新消息
     */
    private void setNewEquipDialog(MessageTeamBean messageEquip) {
        // Queues a new-equipment notice and starts draining in 200 ms, unless a drain message is
        // already waiting.
        if (mEquipNoticeList == null) {
            mEquipNoticeList = new ArrayList<MessageTeamBean>();
        }
        mEquipNoticeList.add(messageEquip);
        // SHOW_DILOG_MESSAGE_EQUIP: 处理新的队伍装备通知
        if (mEquipNoticeList != null && mEquipNoticeList.size() > 0 && (!mActivityHandler.hasMessages(SHOW_DILOG_MESSAGE_EQUIP))) {
            mActivityHandler.sendEmptyMessageDelayed(SHOW_DILOG_MESSAGE_EQUIP, 200);
        }
    }

    public static void setTripRank(TripRankBean rankBean) {
        mRankBean = rankBean;
    }

    /**
     * 设置当前任务的tips类型
     * @param messageEquip
     */
    private void showTaskEquipTip(MessageTeamBean messageEquip) {
        // Only equip and equipuse messages with action data go on. The equipment id is the first
        // of getids, otherwise compoundid, and with neither the method stops. A page other than
        // the task detail is refreshed, then the equipment is fetched and shown by showEquipIcon.
        if (messageEquip.getActiondata() == null) {
            return;
        }
        if (!(messageEquip.getAction().equals("equip")
                || messageEquip.getAction().equals("equipuse"))) {
            return;
        }
        long equipId = 0;
        if (messageEquip.getActiondata().getids
                != null && messageEquip.getActiondata().getids.size() != 0) {
            equipId = messageEquip.getActiondata().getids.get(0);
        } else if (messageEquip.getActiondata().compoundid != 0) {
            equipId = messageEquip.getActiondata().compoundid;
        }
        if (equipId != 0) {
            if (mTrip == null || myTeam == null) {
                return;
            }
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onBadNetwork(String message) {

                }

                @Override
                public void onError(String action, String message, int code) {

                }

                @Override
                public void onRequest(String action, boolean isStart, boolean isCanceled) {

                }

                @Override
                public void onSuccess(String response, String action, int code) {
                    EquipBean equipBean = TasktourApplication.getGson().fromJson(response, EquipBean.class);
                    showEquipIcon(messageEquip, equipBean);
                }
            };
            if (currentFragment != null && !(currentFragment instanceof TraceTaskDetailFragment)) {
                currentFragment.refreshData();
            }
            HttpRequestHelper.getInstance().getTeamEquip(mTrip, myTeam, equipId, callback);
        }
    }

    /**
     * 显示装备图标和文案显示
     * @param messageEquip
     * @param equipBean
     */
    private void showEquipIcon(MessageTeamBean messageEquip, EquipBean equipBean) {
        // Builds coloured spans for the message text and shows a signed count toast with the
        // equipment's icon and cover: +1 for compound equipment, otherwise the message's count.
        String equipName = "";
        if (!StringUtils.isEmpty(equipBean.name)) {
            equipName = equipBean.name;
        }
        SpannableStringBuilder spannableStringBuilder = null;
        if (messageEquip != null) {
            // For equip the prefix is dark, the name red and the suffix dark. A 4-character prefix
            // and the name "Map" put red on indexes 4 to 7.
            if ("equip".equals(messageEquip.getActiondata().action)) {
                String getNewEquipStr = getString(R.string.tips_compound_new_equip);
                getNewEquipStr += equipName;
                getNewEquipStr += getString(R.string.tips_compound_get_new_equip);
                spannableStringBuilder = new SpannableStringBuilder(getNewEquipStr);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(0xff1d2b3c), 0, getString(R.string.tips_compound_new_equip).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(0xffff2d55), getString(R.string.tips_compound_new_equip).length(), getString(R.string.tips_compound_new_equip).length() + equipName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(0xff1d2b3c), getString(R.string.tips_compound_new_equip).length() + equipName.length(), getString(R.string.tips_compound_new_equip).length() + equipName.length() + getString(R.string.tips_compound_get_new_equip).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else if ("equipuse".equals(messageEquip.getActiondata().action)) {
                String useNewEquipStr = getString(R.string.tips_equip_exchanged) + " " + equipName;
                spannableStringBuilder = new SpannableStringBuilder(useNewEquipStr);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(0xffff2d55), 0, equipName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(0xff1d2b3c), equipName.length(), useNewEquipStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // For equipuse the use URL is built from the team, trip and equipment ids, passed
                // to PopupUtils and posted as PropActiveBean for other subscribers.
                String equipUrl = "api/mobile/teamEquips/use/" + mTrip.getMyTeamId() + "/" + mTrip.getId() + "/" + equipBean.id;

                PopupUtils.updateDialogs(2, equipUrl);
                EventBus.getDefault().post(new PropActiveBean(equipUrl));
            }
        }
        if (spannableStringBuilder != null) {
            // Compound equipment counts as one; otherwise the message's nums is shown, so 3 gives
            // "+3" and 0 gives "0".
            int num = messageEquip.getActiondata().compoundid > 0 ? 1 : messageEquip.getActiondata().nums;
            XToastUtil.showPlotToast(this, 2, 2,
                    equipBean.getEquipIcon(equipBean.getIntType()),
                    CommonUtil.getImagePath(equipBean.getCoverImg(), null, -1),
                    num > 0 ? "+" + num : String.valueOf(num));
        }
    }

    private void showClearTestDialog() {
        // Test trips only, reached from onBackPressed. OK finishes the screen. Clear shows a
        // loading dialog and sends a LEAVE action; its reply in onSuccess clears local data and
        // finishes after 1 s.
        if (testClearDialog == null) {
            testClearDialog = new TestClearDialog(this);
        }
        // The dialog cannot be cancelled, so one of its two buttons must be used.
        testClearDialog.setCancelable(false);
        testClearDialog.setCanceledOnTouchOutside(false);
        TextView tvText = testClearDialog.findViewById(R.id.text);
        Button btn_clear = testClearDialog.findViewById(R.id.clear_btn);
        Button btn_ok = testClearDialog.findViewById(R.id.ok_btn);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testClearDialog.dismiss();
                finish();
            }
        });

        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (traceLoadingDialog == null) {
                    traceLoadingDialog = new TraceLoadingDialog(TraceActivity.this);
                }
                traceLoadingDialog.setCancelable(false);
                traceLoadingDialog.setCanceledOnTouchOutside(false);
                if (!traceLoadingDialog.isShowing()) {
                    traceLoadingDialog.show();
                }

                HttpRequestHelper.getInstance().teamAction("LEAVE", myTeam, mTrip, TraceActivity.this);
            }
        });

        tvText.setText("是否保留测试数据？");

        testClearDialog.show();
    }

    private void showFragment(String tag, boolean animation, Object... tagData) {
        // The boolean passed here becomes removeOthers in the full overload; the appear animation
        // is always on.
        showFragment(true, tag, animation, tagData);
    }

    /**
     * 测试队伍时询问是否限制真实定位
     */
    private void showLimitDialog() {
        // A test team is asked once per screen whether to use real location; other teams always
        // get checkLocationRange true.
        if (myTeam.getTest()) {
            if (!isShowRealLocationDialog) {
                showRealLocationDialog();
                isShowRealLocationDialog = true;
            }
        } else {
            AppConfig.getInstance().checkLocationRange = true;
        }
    }

    /**
     * 显示确认真实/不限制位置弹框
     */
    private void showRealLocationDialog() {
        LimitDialog limitDialog = new LimitDialog(this);
        // Not cancelable, so the player must choose one of the two buttons before
        // checkLocationRange is set by this dialog.
        limitDialog.setCancelable(false);
        limitDialog.setNeedConfirm(true);
        limitDialog.setDialogButtonText(getString(R.string.msg_location_limit_on), getString(R.string.msg_location_limit_off));
        limitDialog.uploadData(getString(R.string.msg_location_limit_set), null, 0, true);
        limitDialog.setOnTipClickListener(new LimitDialog.OnTipClickListener() {
            @Override
            public void onGreenButtonClick() {//真实定位游戏
                SoundManager.getInstance(TraceActivity.this).playSound(R.raw.button_click);
                // Green requires real location by clearing checkLocationRange; white sets it.
                AppConfig.getInstance().checkLocationRange = false;
            }

            @Override
            public void onWhiteButtonClick() {//不限制定位游戏
                SoundManager.getInstance(TraceActivity.this).playSound(R.raw.button_click);
                AppConfig.getInstance().checkLocationRange = true;
            }
        });
        limitDialog.show();
    }

    /**
     * 技能道具点击展示弹框
     * @param equipBean
     */
    private void showSkillDialog(TraceEquipBean.DataBean equipBean) {
        // A new dialog is built for each click.
        SkillPropsDialog equipDialog = new SkillPropsDialog(this, equipBean);
        if (!equipDialog.isShowing()) {
            equipDialog.show();
        }
    }

    private void showTaskSyncAnswerTip(UserLocalData messageChat) {
        // Story messages are skipped. The title falls back to a generic string and is wrapped in
        // the skip or finish template according to the action; the toast shows the answering user,
        // avatar and score.
        if ("STORY".equalsIgnoreCase(messageChat.getType())) {
            return;
        }
        String taskTitle;
        if (!StringUtils.isEmpty(messageChat.getTasktitle())) {
            taskTitle = messageChat.getTasktitle();
        } else {
            taskTitle = getString(R.string.skip_new_task);
        }
        if ("ignore".equals(messageChat.getAction())) {
            taskTitle = getString(R.string.skip_task, taskTitle);
        } else if ("finish".equals(messageChat.getAction())) {
            taskTitle = getString(R.string.finish_task, taskTitle);
        }
        XToastUtil.showNormalCompleteTaskToast(this, 2, CommonUtil.getImagePath(messageChat.getAvater(), null, -1), messageChat.getAnsweruser(), taskTitle, String.valueOf(messageChat.getScore()));
    }

    private void showTaskIcon(TraceEquipBean.DataBean bean) {
        // Shows the brief equipment dialog for the trip model, then the location-limit question.
        if (bean == null) {
            return;
        }
        equipNewdialog = new EquipTraceDialog(this, bean, traceType, mTrip.getMyTripModelId());
        equipNewdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        equipNewdialog.setOnEquipItemClickListener(new EquipTraceDialog.OnEquipItemClickListener() {
            @Override
            public void OnEquipItemClick(String name) {
            }
        });
        equipNewdialog.show();
        showLimitDialog();
    }

    /**
     * 显示消息方式
     * @param messageBaseBean
     */
    private void showTipViews(MessageBaseBean messageBaseBean) {
        // 属于当前故事的队伍消息不再提示
        if (messageBaseBean instanceof MessageTeamBean) {
            // A team message for the story dialog on screen is dropped.
            String storyId = getCurrentStoryId();
            if (storyId != null && (storyId.equalsIgnoreCase((((MessageTeamBean) messageBaseBean).getActiondata().storyId)))) {
                return;
            }
        }
        if (messageList == null) {
            messageList = new ArrayList<MessageBaseBean>();
        }
        // A message equal to one already queued is not added again; equality is whatever the
        // message classes define.
        if (!messageList.contains(messageBaseBean)) {
            messageList.add(messageBaseBean);
        }

        // 答题消息排在队伍消息之前
        Collections.sort(messageList, new Comparator<MessageBaseBean>() {
            @Override
            public int compare(MessageBaseBean o1, MessageBaseBean o2) {
                if (o1 instanceof MessageTeamBean && o2 instanceof UserLocalData) {
                    return 1;
                } else if (o1 instanceof UserLocalData && o2 instanceof MessageTeamBean) {
                    return -1;
                }
                return 0;
            }
        });

        // SHOW_TIP_MESSAGE_VIEW: 显示下一条提示
        if (!mActivityHandler.hasMessages(SHOW_TIP_MESSAGE_VIEW)) {
            mActivityHandler.sendEmptyMessageDelayed(SHOW_TIP_MESSAGE_VIEW, 1500);
        }
    }

    /**
     * 更新当前行程结束状态
     * @param what
     */
    private void showTripFinishOrTripEndDialog(int what) {
        // Only code 10000 on the fugitive side marks the trip finished; other codes and trackers
        // change nothing.
        if (what == 10000 && traceType == 1) {
            mTrip.setFinish(true);
        }
    }

    private void startLocationService() {
        // Starts the background location service and the location helper with the application
        // context, not this screen.
        getApplicationContext().startService(new Intent(this, LocationService.class));
        LocationHelper.getInstance().start(getApplicationContext());
    }

    private void startScan() {
        // Stopping first also drops a pending restart, so only one scan runs. Errors from the
        // library are caught and logged.
        try {
            stopScan();
            ble.startScan(scanCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void stopLocationService() {
        // Asks the location service to close through a broadcast built by the service's Utils.
        sendBroadcast(cn.com.elnetor.app.itasktour.service.Utils.createCloseIntent());
    }

    private void stopPlayFromRawFile() {
        SoundPlayer.stop();
    }

    private void stopScan() {
        // Removes the pending restart. The library scan is stopped and scanCallback detached only
        // when a scan is running.
        searchIbeHandler.removeCallbacks(searchIbeRunnable);
        if (ble.isScanning()) {
            ble.stopScan();
            ble.cancelCallback(scanCallback);
        }
    }

    private void syncAndShowExchangeEquipTip(MessageTeamBean messageEquip) {
        // Exchanged equipment goes through the same tip queue as other team messages.
        showTipViews(messageEquip);
    }

	//关闭所有弹框并进入游戏结束页
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void JumpFinishFragmentEvent(JumpFinishFragmentEvent jumpFinishFragmentEvent) {
		// Closes every result, rule and equipment dialog, hands trip and team to GameOverActivity
		// through AppConfig, and finishes this screen so back does not return to the game.
		if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
			personEscapeOrInterceptDialog.dismiss();
		}
		if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
			trackerPersonEscapeOrInterceptDialog.dismiss();
		}
		if (breakRuleDialog != null && breakRuleDialog.isShowing()) {
			breakRuleDialog.dismiss();
			breakRuleDialog = null;
		}
		if (trackerBlueDialog != null && trackerBlueDialog.isShowing()) {
			trackerBlueDialog.dismiss();
		}
		if (equipNewdialog != null && equipNewdialog.isShowing()) {
			equipNewdialog.dismiss();
		}
		AppConfig.getInstance().put("bundle.trip", mTrip);
		AppConfig.getInstance().put("bundle.my.team", myTeam);
		Intent intent = new Intent(TraceActivity.this, GameOverActivity.class);
		intent.putExtra("traceType",traceType);
		intent.putExtra("mCreatedType",mCreatedType);
		startActivity(intent);
		finish();
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void clickPursuitOrderContinue(ClickPursuitOrderContinueBean clickPursuitOrderContinueBean){
		// After the pursuit order is continued, the beacon check is re-armed in 1 s and scanning
		// restarts.
		showTrackHandler.removeCallbacks(showTrackIbeacon);
		showTrackHandler.postDelayed(showTrackIbeacon, 1 * 1000);
		startScan();
	}
	/**上传ibeacon信息，无网络或上传失败时保存到本地*/
	private void uploadIbeaconInfo(int ibeaconFlag ){
		// Status 2 is sent when the beacon is missing or lost, and 3 when it is seen again after
		// the upload interval. A status equal to the last one sent is dropped. The record goes to
		// the server when connected; when offline, or when the request fails, it is stored for
		// uploadOfficeBeaconInfo.
		if (ibeaconFlag != uploadIbeaconFlag) {
			uploadIbeaconFlag = ibeaconFlag;
			final JSONObject obj = new JSONObject();
			try {
				obj.put("userId", UserInfoBean.getMyInfo().getId());
				obj.put("tripId", getTrip().getId());
				obj.put("macAddress", macAddress);
				obj.put("batter", batter);
				obj.put("status", uploadIbeaconFlag);
				obj.put("time", TimeUtils.getNowString());
				// averageRssi is positive, so it is negated back; 71.6 becomes -71 after the cast
				// truncates.
				obj.put("rssi", -(int) averageRssi);
				obj.put("device", DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel());
				obj.put("os", "Android");
				obj.put("osVersion", "Android " + DeviceUtils.getSDKVersionName() + " level " + DeviceUtils.getSDKVersionCode());
				obj.put("appVersion", com.blankj.utilcode.util.AppUtils.getAppVersionName() + " " + com.blankj.utilcode.util.AppUtils.getAppVersionCode());
				final JSONArray array = new JSONArray();
				array.put(obj);
				// Connectivity is checked once before the request; a request that fails later also
				// stores the record.
				if (!NetworkUtils.isConnected()) {
					saveOfficeIbeaconInfo(obj);
				} else {
					HttpRequestHelper.getInstance().saveTraceIbeacons(array, new ApiCallback() {
						@Override
						public void onRequest(String action, boolean all, boolean refresh) {
						}
						@Override
						public void onSuccess(String action, String jsonString, int code) {
						}
						@Override
						public void onError(String action, String errMsg, int code) {
							saveOfficeIbeaconInfo(obj);
						}
						@Override
						public void onBadNetwork(String action) {
							saveOfficeIbeaconInfo(obj);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**上传本地保存的ibeacon信息*/
	private void uploadOfficeBeaconInfo(){
		// Runs at the start of each beacon check. When connected and records are stored for this
		// trip and user, the array is sent. Success clears the store; any failure only frees the
		// flag, so a later check retries.
		if (!isOfflineSuccess) {
			if (!NetworkUtils.isConnected()) {
				return;
			}
			String ok = SPUtils.getInstance("officeBeaconInfo").getString(mTrip.getId() + "_" + UserInfoBean.getMyInfo().getId());
			if (!"".equals(ok)) {
				try {
					isOfflineSuccess = true;
					JSONArray array = new JSONArray(ok);
					HttpRequestHelper.getInstance().saveTraceIbeacons(array, new ApiCallback() {
						@Override
						public void onRequest(String action, boolean all, boolean refresh) {
						}
						@Override
						public void onSuccess(String action, String jsonString, int code) {
							isOfflineSuccess = false;
							SPUtils.getInstance("officeBeaconInfo").clear();
						}
						@Override
						public void onError(String action, String errMsg, int code) {
							isOfflineSuccess = false;
						}
						@Override
						public void onBadNetwork(String action) {
							isOfflineSuccess = false;
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					isOfflineSuccess = false;
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void dismissRadarEvent(DismissRadarEvent dismissRadarEvent) {
		// Closes the package or radar page if it is on top.
		if (currentFragment instanceof TraceTeamPackageFragment) {
			removeFragment("team_trace_package", true);
		}
		if (currentFragment instanceof TraceRadarFragment) {
			removeFragment("compass_radar", true);
		}

	}

	/**接收违规事件*/
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void BreakRuleEvent(BreakRuleEvent breakRuleEvent) {
		// Acts only for a named user and the current trip. For this team it shows the role's
		// result dialog (type 4 with the event's result type), marks the trip finished and stops
		// play; for another team it only shows a toast.
		BreakRuleEvent.ActiondataBean actiondata = breakRuleEvent.getActiondata();
		if (actiondata.getUsername() != null && !actiondata.getUsername().equals("null") && !actiondata.getUsername().equals("")) {
			if (myTeam != null) {
				long tripid = mTrip.getId();
				long teamid = myTeam.getId();
				if (tripid == breakRuleEvent.getTripid()) {
					if (teamid == breakRuleEvent.getTeamid()) {
						if (traceType == 1) {
							// A result dialog already showing means the result was handled; this
							// return also skips closeInterceptDialog.
							if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
								return;
							}
							personEscapeOrInterceptDialog = new PersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this,
									breakRuleEvent.getActiondata().getAvatar(), "", breakRuleEvent.getActiondata().getUsername(), breakRuleEvent.getActiondata().getOid(), "", 4, breakRuleEvent.getActiondata().getResultType());
							if (!personEscapeOrInterceptDialog.isShowing()) {
								personEscapeOrInterceptDialog.show();
							}
							personEscapeOrInterceptDialog.setOnKeyListener((dialog1, keyCode1, event1) -> handleBreakRuleEscapeKey(dialog1, keyCode1, event1));
							mTrip.setFinish(true);
						} else if (traceType == 2) {
							// For trackers the intercept dialog closes first so it does not sit
							// under the result.
							if (interceptDialog != null && interceptDialog.isShowing()) {
								interceptDialog.dismiss();
								interceptDialog = null;
								averageRssi = 0;
							}
							if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
								return;
							}
							trackerPersonEscapeOrInterceptDialog = new TrackerPersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this,
									breakRuleEvent.getActiondata().getAvatar(), "", breakRuleEvent.getActiondata().getUsername(), breakRuleEvent.getActiondata().getOid(), "", 4, breakRuleEvent.getActiondata().getResultType());
							if (!trackerPersonEscapeOrInterceptDialog.isShowing()) {
								trackerPersonEscapeOrInterceptDialog.show();
							}

							trackerPersonEscapeOrInterceptDialog.setOnKeyListener((dialog1, keyCode1, event1) -> handleBreakRuleInterceptKey(dialog1, keyCode1, event1));
							mTrip.setFinish(true);
						}
						closeInterceptDialog();
					} else {
						XToastUtil.showFigutiveBreakRuleToast(this, CommonUtil.getImagePath(breakRuleEvent.getActiondata().getAvatar(), null, 0), breakRuleEvent.getActiondata().getUsername(),
								breakRuleEvent.getActiondata().getOid());
					}
				}
			}
		}
	}

	@Override
	protected void coachSkipTask(NotificationReceiver.NotificationInfo notificationInfo) {
		// For a notice about this trip it closes the detail page of the skipped task, or refreshes
		// or closes the task list of the matching location. The map then refreshes when the task
		// is one of its clues, or always when taskId is 0.
		if (mTrip == null || mTrip.getId() != notificationInfo.tripId) {
			return;
		}
		long taskid = notificationInfo.taskId;
		if (currentFragment instanceof TraceTaskDetailFragment && ((TraceTaskDetailFragment) currentFragment).getTask() != null && taskid ==
				((TraceTaskDetailFragment) currentFragment).getTask().getId()) {
			currentFragment.disappear();
		} else if (currentFragment instanceof TasksListTraceFragment) {
			// Compares against the open location task, which the task list works from.
			if (notificationInfo.locationTaskId == mCurrentLocationTaskBean.getId()) {
				if (taskid > 0) {
					currentFragment.refreshData();
				} else {
					currentFragment.disappear();
				}
			}
		}
		if (taskid != 0) {
			// Uses traceFragment's clue list; the loop stops at the first match.
			for (TaskBean taskBean : traceFragment.getClueList()) {
				if (taskid == taskBean.getId()) {
					traceFragment.refreshData();
					return;
				}
			}
		} else {
			traceFragment.refreshData();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every registered listener sees the event first. Their return values are ignored, and
		// normal dispatch always follows.
		Iterator<MyTouchListener> iterator = myTouchListeners.iterator();
		while (iterator.hasNext()) {
			MyTouchListener touchListener = iterator.next();
			touchListener.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	//游戏边界的状态
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void gameBorderStatusEvent(GameBorderStatusEvent gameBorderStatusEvent) {
		// No border warning while a result dialog is up.
		if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
			return;
		}
		if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
			return;
		}
		// Out maps to 2 and in to 1; a repeat of the current state returns.
		int status = gameBorderStatusEvent.isOut() ? 2 : 1;
		if (status == gameBorderStatus) {
			return;
		}
		// The status is saved before the GPS check. If an "out" event is dropped for poor
		// accuracy, the status is reset so a later "out" event is handled again.
		gameBorderStatus = status;
		if (gameBorderStatusEvent.isOut()) {
			if (mCreatedType == 0) {
				//定位无效或精度不足时不提示
				if (!(msMyGPS != null && msMyGPS.longitude != 0 && msMyGPS.latitude != 0 && accuracy > 0 && accuracy < 60)) {
					gameBorderStatus = 0;
					game_border_rl.setVisibility(View.GONE);
					game_border_iv.setVisibility(View.GONE);
					gameBorderProgress.setProgress(0);
					gameBorderProgressHandler.removeMessages(1);
					gameBorderProgressHandler.removeMessages(2);
					return;
				}
				game_border_rl.setVisibility(View.VISIBLE);
				game_border_iv.setVisibility(View.VISIBLE);
				game_border_iv.setBackgroundResource(R.mipmap.danger_red);
				// A countdown already running keeps its value and only its max changes. Otherwise
				// the bar starts full and the first countdown message goes out, so max 10 shows
				// "(10)" and then "(9)" a second later.
				if (gameBorderProgress.getProgress() > 0) {
					gameBorderProgress.setMax(gameBorderStatusEvent.getMaxProgress());
					gameBorderProgress.setProgress(gameBorderProgress.getProgress());
					gameBorderProgressTv.setText("即将违规(" + gameBorderProgress.getProgress() + ")");
				} else {
					gameBorderProgress.setMax(gameBorderStatusEvent.getMaxProgress());
					gameBorderProgress.setProgress(gameBorderStatusEvent.getMaxProgress());
					gameBorderProgressTv.setText("即将违规(" + gameBorderStatusEvent.getMaxProgress() + ")");
					Message message = Message.obtain();
					message.what = 1;
					message.arg1 =  gameBorderStatusEvent.getMaxProgress();
					gameBorderProgressHandler.sendMessage(message);
				}
				// Every out event that gets here also starts the border blink.
				gameBorderProgressHandler.sendEmptyMessage(2);
			} else {
				// Test trips never warn; the bar and both loops are reset.
				game_border_rl.setVisibility(View.GONE);
				game_border_iv.setVisibility(View.GONE);
				gameBorderProgress.setProgress(0);
				gameBorderProgressHandler.removeMessages(1);
				gameBorderProgressHandler.removeMessages(2);
			}
		} else {
			// Back inside: the view hides, the bar is zeroed and both loops stop, so the next out
			// event starts a full countdown.
			game_border_rl.setVisibility(View.GONE);
			game_border_iv.setVisibility(View.GONE);
			gameBorderProgress.setProgress(0);
			gameBorderProgressHandler.removeMessages(1);
			gameBorderProgressHandler.removeMessages(2);
		}
	}
	//收到围栏状态的回填通知
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void geofenceStatusEventBus(GeofenceStatusEventBus geofenceStatusEventBus) {
		// Appends the fence notice with the current time and scrolls to it.
		TraceMessageBean traceMessageBean = new TraceMessageBean(geofenceStatusEventBus.getContent(), TimeUtils.getNowString());
		mAdapter.addData(mAdapter.getItemCount(), traceMessageBean);
		if (recyclerView != null) {
			recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
		}
	}

	@Override
	public String getCurrentFragmentTag() {
		// Null while the map is on top.
		if (currentFragment != null) {
			return currentFragment.getViewTag();
		}
		return null;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the Bluetooth enable request from scanResultEvent. Cancel finishes the
        // screen and OK starts scanning. The result is then passed to the current page.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            startScan();
        }

        if (currentFragment != null)
            currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    public HttpProxyCacheServer getProxy() {
        // Builds the proxy lazily on the object held by instance, which onCreate sets, and returns
        // that object's proxy.
        if (instance.get().proxy == null) {
            instance.get().proxy = newProxy();
        }
        return instance.get().proxy;
    }


    @Override
    public void onBackground(Activity activity) {
        // In the background, rule dialogs and tips stop appearing. startScanedTime is reset, so
        // the next beacon check treats the beacon as not yet seen.
        LogUtils.e("后台");
        isRegisterAppStatusChangedListener = false;
        startScanedTime = 0;

    }

    @Override
    public void onClueChange() {
        // Refreshes the clue page only when it is on top.
        if (currentFragment instanceof TraceNewClueFragment) {
            currentFragment.refreshData();
        }
    }

    @Override
    public void onBackPressed() {
        // The current page gets the first chance at the back key. Leaving a location's list
        // (content mode 0 or 1) or detail page (2 or 3) restarts the map's auto-receive timer
        // unless trigger mode is 3, even when the page handled the key. Test trips then ask about
        // test data instead of closing.
        boolean handled = false;
        if (null != currentFragment) {
            handled = currentFragment.handleBack();
        }
        LocationTaskBean locationTaskBean = getCurrentLocationTaskBean();
        if (null != locationTaskBean && locationTaskBean.getTriggerMode() != 3) {
            if (locationTaskBean.getContentMode() == 0 || locationTaskBean.getContentMode() == 1) {
                if (currentFragment instanceof TasksListTraceFragment) {
                    if (null != traceFragment) {
                        traceFragment.startAutoReceiveLocationTimer();
                    }
                }
            } else if ((locationTaskBean.getContentMode() == 2 || locationTaskBean.getContentMode() == 3)
                    && currentFragment instanceof TraceTaskDetailFragment) {
                if (null != traceFragment) {
                    traceFragment.startAutoReceiveLocationTimer();
                }
            }
        }
        if (handled)
            return;

        if (mCreatedType != 0) {
            showClearTestDialog();
            return;
        }
        super.onBackPressed();
    }


    @Override
    public void onBadNetwork(String url) {
        super.onBadNetwork(url);
        // Only trace type 1 reacts, and only to requests whose URL starts with the location
        // upload URL. The flag lets just the first such failure schedule the retry. Removing
        // callbacks first keeps at most one pending runnable; 10 * 1000 gives a 10 second delay.
        if (traceType == 1) {
            if (url.startsWith(HttpRequestHelper.locationSetUrl)) {
                if (!isUploadLocation) {
                    isUploadLocation = true;
                    noNetHandler.removeCallbacks(noNetRunnable);
                    noNetHandler.postDelayed(noNetRunnable, 10 * 1000);
                }
            }
        }
    }

    public int getKey(Map<Integer, String> map, String value) {
        // Returns the key of the last entry, in iteration order, whose value equals value, or 0
        // when none does; map values must be non-null.
        int key = 0;
        //Map,HashMap并没有实现Iteratable接口.不能用于增强for循环.
        for (Map.Entry<Integer, String> entry : map.entrySet()) {
            if (entry.getValue().equals(value)) {
                key = entry.getKey();
            }
        }
        return key;
    }


    // status 1 resumes the repair timer, status 2 interrupts the repair
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getGeoFenceStatus(GeoFenceStatusEvent event) {
        boomed_id_status = event.getStatus();
        if (boomed_id_status == 1) {
            // Resumes only when no network dialog is up, so the repair does not run while offline;
            // the bar drawable then switches back to normal.
            if (null == netWorkDialog || !netWorkDialog.isShowing()) {
                if (null != traceMineTimer) {
                    traceMineTimer.resume();
                }
                tipProgress.setProgressDrawable(getResources().getDrawable(R.drawable.tip_progress_bar));
            }
        } else if (boomed_id_status == 2) {
            // Pausing switches the bar to the stopped drawable and the text to the stopped
            // message.
            if (null != traceMineTimer) traceMineTimer.pause();
            tipProgress.setProgressDrawable(getResources().getDrawable(R.drawable.tip_progress_shut_bar));
            progressTextTv.setText("修复中止");
        }
    }


    @Override
    public void onClick(View v) {
        // Each button ignores clicks within 800 ms of the previous one on the same view, through
        // ClickUtils.
        switch (v.getId()) {
            case R.id.fugitives_message_rl:
            case R.id.tracker_message_rl:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                SoundManager.getInstance(this).playSound(6);
                // Opening messages hides the red dot; trip and team reach MessageActivity through
                // AppConfig.
                findViewById(R.id.red_dot).setVisibility(View.GONE);
                Intent intent = new Intent(this, MessageActivity.class);
                AppConfig.getInstance().put("bundle.trip", mTrip);
                AppConfig.getInstance().put("bundle.my.team", myTeam);
                startActivity(intent);

                break;
            case R.id.eavesdropRl:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                // on this server the eavesdrop skill does not require the voice switch
                if (HttpRequestHelper.baseUrl.equals("https://v3.service.example/")) {
                    if (eavesdropStatus == 0) {
                        SoundManager.getInstance(this).playSound(6);
                        if (null != eavesdropEquipBeanData) {
                            showSkillDialog(eavesdropEquipBeanData);
                        }
                    } else if (eavesdropStatus == 1) {
                    } else if (eavesdropStatus == 2) {
                        XToastUtil.showTraceTextToast(this, "冷却中，无法使用");
                    }

                } else {
                    // Elsewhere the voice switch stored under "TRACE_IS_OPEN" must be on, or a
                    // toast asks to open it. Status 1 (active) does nothing.
                    if (eavesdropStatus == 0) {
                        SoundManager.getInstance(this).playSound(6);
                        if (SPUtils.getInstance("TRACE_IS_OPEN").getBoolean("TRACE_IS_OPEN", false)) {
                            if (null != eavesdropEquipBeanData) {
                                showSkillDialog(eavesdropEquipBeanData);
                            }
                        } else {
                            XToastUtil.showTraceTextToast(this, getString(R.string.open_voice_tag));
                        }
                    } else if (eavesdropStatus == 1) {
                    } else if (eavesdropStatus == 2) {
                        XToastUtil.showTraceTextToast(this, "冷却中，无法使用");
                    }

                }

                break;
            case R.id.tracker_radar:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                // radarMill blocks a reopen within 800 ms of closing. While repairing, trackers
                // get a wait toast instead.
                if (System.currentTimeMillis() - radarMill <= 800) {
                    return;
                }
                if (repair == 0) {
                    SoundManager.getInstance(this).playSound(6);
                    // Toggle: with the package on top it switches to radar, with radar on top it
                    // closes it, and from anywhere else it opens radar with the summary and last
                    // jammer event. Switching closes without animation and toggling off animates.
                    if (currentFragment instanceof TraceTeamPackageFragment) {
                        removeFragment("team_trace_package", false);
                        showFragment("compass_radar", false, myTraceTeamTrip, useJammerEvent);
                    } else if (currentFragment instanceof TraceRadarFragment) {
                        removeFragment("compass_radar", true);
                    } else {
                        showFragment("compass_radar", false, myTraceTeamTrip, useJammerEvent);
                    }
                } else {
                    XToastUtil.showTraceTextToast(this, "请等待修复完成");
                }

                break;
            case R.id.tracker_package:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                // Same toggle for the package page, which gets the role, the jammer cooling and
                // the mine count.
                if (System.currentTimeMillis() - packageMill <= 800) {
                    return;
                }
                if (repair == 0) {
                    SoundManager.getInstance(this).playSound(6);
                    if (currentFragment instanceof TraceRadarFragment) {
                        removeFragment("compass_radar", false);
                        showFragment("team_trace_package", false, traceType, TraceFragment.hideCooling, countMine);
                    } else if (currentFragment instanceof TraceTeamPackageFragment) {
                        removeFragment("team_trace_package", true);
                    } else {
                        showFragment("team_trace_package", false, traceType, TraceFragment.hideCooling, countMine);
                    }
                } else {
                    XToastUtil.showTraceTextToast(this, "请等待修复完成");
                }

                break;
            case R.id.fugitives_package:
                // Fugitives have no repair state, so the package opens without that check.
                if (ClickUtils.isFastClick(v, 800))
                    return;
                SoundManager.getInstance(this).playSound(6);
                if (currentFragment instanceof TraceRadarFragment) {
                    removeFragment("compass_radar", false);
                    showFragment("team_trace_package", false, traceType, TraceFragment.hideCooling, countMine);
                } else if (currentFragment instanceof TraceTeamPackageFragment) {
                    removeFragment("team_trace_package", true);
                } else {
                    showFragment("team_trace_package", false, traceType, TraceFragment.hideCooling, countMine);
                }
                break;
            case R.id.jammerRl:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                if (jammerStatus == 0) {
                    SoundManager.getInstance(this).playSound(6);
                    if (null != jammerEquipBeanData) {
                        showSkillDialog(jammerEquipBeanData);
                    }
                } else if (jammerStatus == 1) {
                } else if (jammerStatus == 2) {
                    XToastUtil.showTraceTextToast(this, "冷却中，无法使用");

                }
                break;
            case R.id.detectRl:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                if (detectStatus == 0) {
                    SoundManager.getInstance(this).playSound(6);
                    if (null != detectEquipBeanData) {
                        showSkillDialog(detectEquipBeanData);
                    }
                } else if (detectStatus == 1) {
                } else if (detectStatus == 2) {
                    XToastUtil.showTraceTextToast(this, "冷却中，无法使用");

                }

                break;
            case R.id.mineRl:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                SoundManager.getInstance(this).playSound(6);
                // The count is read back from the displayed number; 0 shows a toast and no dialog.
                if (Integer.parseInt(bomb_num_tv.getText().toString()) == 0) {
                    XToastUtil.showTraceTextToast(this, "地雷数量不足");
                    return;
                }
                if (null != mineEquipBeanData) {
                    showSkillDialog(mineEquipBeanData);
                }
                break;
            case R.id.radarMantle:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                // First radar tap for a tracker: it opens or toggles the radar, shows the pursuit
                // order for the first fugitive, and stores FIRST_RARDAR for this trip so the cover
                // and its sound loop do not come back.
                SoundManager.getInstance(this).playSound(6);
                if (currentFragment instanceof TraceTeamPackageFragment) {
                    removeFragment("team_trace_package", false);
                    showFragment("compass_radar", false, myTraceTeamTrip, useJammerEvent);
                } else if (currentFragment instanceof TraceRadarFragment) {
                    removeFragment("compass_radar", true);
                } else {
                    showFragment("compass_radar", false, myTraceTeamTrip, useJammerEvent);
                }
                // Reads the first fugitive, so the summary must be loaded and its list non-empty.
                List<TraceTeamTripSummary.DataBean.FugitivesBean> list = myTraceTeamTrip.getData().getFugitives();
                Dialog dialog = new PursuitOrderDialog(this, "TraceActivity", mTrip.getId(),
                        list.get(0).getImage(), list.get(0).getName(), list.get(0).getOid(), "", mCreatedType);

                if (!dialog.isShowing())
                    dialog.show();

                // Back closes this dialog and is consumed; other keys pass on.
                dialog.setOnKeyListener((dialog1, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        //直接把dialog关闭就行了
                        if (dialog.isShowing()) {
                            dialog1.dismiss();
                        }
                        return true;
                    }
                    return false;
                });
                SPUtils.getInstance("FIRST_RARDAR").put(String.valueOf(mTrip.getId()), true);
                radarHandler.removeMessages(1);
                radarMantleRl.setVisibility(View.GONE);
                break;
            case R.id.tracker_intercept:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                // The intercept tip shows only when not repairing and no result dialog is up.
                if (repair == 0) {
                    if (null != personEscapeOrInterceptDialog) {
                        if (personEscapeOrInterceptDialog.isShowing()) {
                            return;
                        }
                    }
                    if (null != trackerPersonEscapeOrInterceptDialog) {
                        if (trackerPersonEscapeOrInterceptDialog.isShowing()) {
                            return;
                        }
                    }
                    SoundManager.getInstance(this).playSound(6);
                    Dialog dialog1 = new InterceptTipDialog(this);
                    if (!dialog1.isShowing())
                        dialog1.show();
                } else {
                    XToastUtil.showTraceTextToast(this, "请等待修复完成");
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace);

        //处理意外状态
        if (savedInstanceState != null) {
            // Saved fragment state is dropped so the system does not recreate pages; this screen
            // rebuilds them itself. The statics are restored from the bundle.
            savedInstanceState.remove("android:support:fragments");
            mTrip = savedInstanceState.getParcelable("mTrip");
            mRankBean = savedInstanceState.getParcelable("mRankBean");
            myTeam = savedInstanceState.getParcelable("myTeam");
            msMyGPS = savedInstanceState.getParcelable("msMyGPS");
            myTraceTeamTrip = savedInstanceState.getParcelable("myTraceTeamTrip");
        }
        // Points the shared reference at this screen before any callback can read it.
        instance = new WeakReference<>(this);

        EventBus.getDefault().register(this);

        // The RTC client and mic track are made before location starts; joining waits for the
        // token.
        initClient();
        initLocalTracks();
        /**
         * 定位部分相关设置
         */
        try {
            // The privacy flags are set before the location client is constructed. A failure
            // anywhere in this block is only logged, so mLocationClient may stay null.
            AMapLocationClient.updatePrivacyShow(this, true, true);
            AMapLocationClient.updatePrivacyAgree(this, true);
            //初始化定位
            mLocationClient = new AMapLocationClient(this);
            //设置定位回调监听
            mLocationClient.setLocationListener(this);
            //初始化AMapLocationClientOption对象
            mLocationOption = new AMapLocationClientOption();
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Requests a fix every second; each good fix updates msMyGPS, which the upload loop
            // reads.
            mLocationOption.setInterval(1000);
            mLocationOption.setOnceLocationLatest(true);
            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            //启动定位
            mLocationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //注册监听函数
        netBroadcastReceiver = new NetBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netBroadcastReceiver, filter);
        netBroadcastReceiver.setListener(this);
        registerReceiver(locationChangeBroadcastReceiver, new IntentFilter(RECEIVER_ACTION));
        startLocationService();

        //发布类型与地图类型
        mCreatedType = getIntent().getIntExtra("mCreatedType", 1);
        mapStyle = getIntent().getIntExtra("mapStyle", 1);

        // Foreground and background changes arrive in onForeground and onBackground.
        com.blankj.utilcode.util.AppUtils.registerAppStatusChangedListener(this);

        // Capacity 2000 / 500 = 4 readings.
        lqueue = new LimitedQueue<>(totalMill / mill);

        isRegisterAppStatusChangedListener = true;

        //获取FragmentManager
        mFragmentManager = getSupportFragmentManager();

        rootView = findViewById(R.id.rootView);
        placeRl = findViewById(R.id.placeRl);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        mToggleMuteButton = findViewById(R.id.microphone_button);

        triggerTrapCountTv = findViewById(R.id.triggerTrapCountTv);

        titleRl = findViewById(R.id.titleRl);
        backMap = findViewById(R.id.backMap);
        bacRl = findViewById(R.id.bacRl);
        danger_iv = findViewById(R.id.danger_iv);
        boom_red_iv = findViewById(R.id.boom_red_iv);
        tip_progress_dialog = findViewById(R.id.tip_progress_dialog);
        tipProgress = findViewById(R.id.tipProgress);
        progressTextTv = findViewById(R.id.progressText);
        game_border_rl = findViewById(R.id.game_border_rl);
        gameBorderProgress = findViewById(R.id.gameBorderProgress);
        gameBorderProgressTv = findViewById(R.id.gameBorderProgressTv);
        game_border_iv = findViewById(R.id.game_border_iv);
        tracker_num_tv = findViewById(R.id.tracker_num_tv);

        trace_time_finish_tv = findViewById(R.id.trace_time_finish_tv);

        center_right = findViewById(R.id.center_right);
        center_right_content = findViewById(R.id.center_right_content);
        center = findViewById(R.id.center);

        radarMantle = findViewById(R.id.radarMantle);
        radarMantleRl = findViewById(R.id.radarMantleRl);
        fugitives_message_rl = findViewById(R.id.fugitives_message_rl);
        detectRl = findViewById(R.id.detectRl);
        mineRl = findViewById(R.id.mineRl);
        jammerRl = findViewById(R.id.jammerRl);
        eavesdropRl = findViewById(R.id.eavesdropRl);
        fugitives_package = findViewById(R.id.fugitives_package);
        fugitives_bottom_buttons = findViewById(R.id.fugitives_bottom_buttons);
        bomb_num_tv = findViewById(R.id.bomb_num_tv);
        detectCountView = findViewById(R.id.detectCountView);
        jammerCountView = findViewById(R.id.jammerCountView);
        eavesdropCountView = findViewById(R.id.eavesdropCountView);
        jammerBac = findViewById(R.id.jammerBac);
        eavesdropBac = findViewById(R.id.eavesdropBac);
        detectBac = findViewById(R.id.detectBac);
        detectIv = findViewById(R.id.detectIv);
        detectTv = findViewById(R.id.detectTv);
        jammer_iv = findViewById(R.id.jammer_iv);
        eavesdropIv = findViewById(R.id.eavesdropIv);
        jammer_tv = findViewById(R.id.jammer_tv);
        eavesdropTv = findViewById(R.id.eavesdropTv);

        tracker_bottom_buttons = findViewById(R.id.tracker_bottom_buttons);
        tracker_intercept = findViewById(R.id.tracker_intercept);
        tracker_radar = findViewById(R.id.tracker_radar);
        tracker_package = findViewById(R.id.tracker_package);
        tracker_message_rl = findViewById(R.id.tracker_message_rl);
        intercept_icon = findViewById(R.id.intercept_icon);
        radarIv = findViewById(R.id.radarIv);
        radarTv = findViewById(R.id.radarTv);

        detectWaveProgressRl = findViewById(R.id.detectWaveProgressRl);
        jammerWaveProgressRl = findViewById(R.id.jammerWaveProgressRl);
        eavesdropWaveProgressRl = findViewById(R.id.eavesdropWaveProgressRl);

        detectWaveProgress = findViewById(R.id.detectWaveProgress);
        jammerWaveProgress = findViewById(R.id.jammerWaveProgress);
        eavesdropWaveProgress = findViewById(R.id.eavesdropWaveProgress);


        tracker_package_iv = findViewById(R.id.tracker_package_iv);
        tracker_package_tv = findViewById(R.id.tracker_package_tv);
        fugitives_package_iv = findViewById(R.id.fugitives_package_iv);
        fugitives_package_tv = findViewById(R.id.fugitives_package_tv);
        mine_message_rl = findViewById(R.id.mine_message_rl);
        mineContentRl = findViewById(R.id.mineContentRl);
        mine_tv = findViewById(R.id.mine_tv);
        mine_tv1 = findViewById(R.id.mine_tv1);
        infoTipRl = findViewById(R.id.infoTipRl);
        message_content_rl = findViewById(R.id.message_content_rl);
        arrow_white_left = findViewById(R.id.arrow_white_left);
        arrow_white_right = findViewById(R.id.arrow_white_right);

        tipBacIv = findViewById(R.id.tipBacIv);
        ivInfo = findViewById(R.id.ivInfo);
        topMsgTv = findViewById(R.id.topMsgTv);
        bottomMsgTv = findViewById(R.id.bottomMsgTv);
        oidTv = findViewById(R.id.oidTv);

        radarMantle.setOnClickListener(this);
        fugitives_package.setOnClickListener(this);
        detectRl.setOnClickListener(this);
        mineRl.setOnClickListener(this);
        jammerRl.setOnClickListener(this);
        eavesdropRl.setOnClickListener(this);
        fugitives_message_rl.setOnClickListener(this);
        tracker_intercept.setOnClickListener(this);
        tracker_radar.setOnClickListener(this);
        tracker_package.setOnClickListener(this);
        tracker_message_rl.setOnClickListener(this);

        formalLl = findViewById(R.id.formalLl);
        testTv = findViewById(R.id.testTv);
        textTitle = findViewById(R.id.textTitle);
        count_down_tv = findViewById(R.id.count_down_tv);
        socketStatusTv = findViewById(R.id.socketStatusTv);
        rssiTv = findViewById(R.id.rssiTv);
        scanGridIv = findViewById(R.id.scanGridIv);


        // Smaller text for the countdown and mine count before Android 8.0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            count_down_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            bomb_num_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }

        //0:正式发布 1:测试
        if (mCreatedType == 0) {
            testTv.setVisibility(View.GONE);
            formalLl.setVisibility(View.VISIBLE);
        } else {
            testTv.setVisibility(View.VISIBLE);
            formalLl.setVisibility(View.GONE);
        }

        // 使用 LinearLayoutManager 创建一个单列列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // 初始化数据和适配器
        List<TraceMessageBean> items = new ArrayList<>();
        // The message list starts empty; events append to it through mAdapter.
        mAdapter = new TraceMessageAdapter(this, items);
        recyclerView.setAdapter(mAdapter);

        // 配置刷新动画等
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Both back controls go through onBackPressed, so the page's handleBack and the test-trip
        // dialog still apply.
        backMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        bacRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Trip and team are handed over through AppConfig by the previous screen.
        mTrip = (TripBean) config.AppConfig.getInstance().get("bundle.trip");
        myTeam = (TeamInfoBean) config.AppConfig.getInstance().get("bundle.my.team");
        //结束时间
        if (getIntent().hasExtra("endTime")) {
            traceBeginEndTime = getIntent().getStringExtra("endTime");

            // A trailing "Z" becomes " UTC", a zone name the Z pattern letter accepts when
            // parsing. A failed parse leaves endTime null for the summary to fill.
            if (traceBeginEndTime != null && !traceBeginEndTime.equals("null") && !traceBeginEndTime.equals("")) {
                // 将时间字符串中的 "Z" 替换为 " UTC"
                traceBeginEndTime = traceBeginEndTime.replace("Z", " UTC");

                // 定义解析格式
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS Z");

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                // 解析时间字符串
                try {
                    endTime = df.parse(traceBeginEndTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (endTime != null) {
                    LogUtils.e(endTime.toString());
                }
            }
        }

        // Fallback order for the trip: AppConfig currentTrip, then a server fetch by the stored
        // id, whose reply arrives in onSuccess.
        if (mTrip == null) {
            mTrip = config.AppConfig.getInstance().currentTrip;
            if (mTrip == null) {
                String tripId = (String) config.AppConfig.getInstance().get("bundle.trip.id");
                if (!StringUtils.isEmpty(tripId))
                    HttpRequestHelper.getInstance().getSimpleTripDetailById(tripId, this);
            }
        }

        // Without a team, the team is fetched. With one, the location tasks are cleared and the
        // summary is requested after 100 ms; that reply sets the role and starts the game.
        if (myTeam == null) {
            if (mTrip != null) {
                HttpRequestHelper.getInstance().getMyTeam(mTrip, this);
            }
        } else {
            // Without a trip nothing more starts here.
            if (mTrip == null) return;
            mTrip.setLocationTasks(null);
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HttpRequestHelper.getInstance().getTraceTeamTripSummary(mTrip, myTeam, 0, TraceActivity.this);
                }
            }, 100);
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown: unregisters the bus and receivers, stops loops, sounds and dialogs, clears the
        // statics, and releases location, RTC and the proxy on the CPU pool.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        stopLocationService();
        gameBorderProgressHandler.removeMessages(1);
        gameBorderProgressHandler.removeMessages(2);
        // Drops this screen's reference to the callback; onPause has already stopped the scan.
        if (scanCallback != null){
            scanCallback=null;
        }
        // Unregistering a receiver that is not registered throws; the catch keeps the teardown
        // going.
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
        // The statics are cleared so later readers find no trip, team, rank or fix.
        mRankBean = null;
        mTrip = null;
        myTeam = null;
        msMyGPS = null;
        if (updateLocationHandler != null) {
            updateLocationHandler.removeMessages(1);
        }

        SoundManager.getInstance(this).release();
        // Clears the reference only when it still points here, so a newer screen keeps its entry.
        if (instance != null && this == instance.get()) {
            instance.clear();
            instance = null;
        }
        // The heavy release runs off the main thread on the CPU pool.
        ThreadUtils.getCpuPool().execute(() -> {
            performExpensiveOperation();
        });
    }

    @Override
    public void onError(String where, String what, int code) {
        super.onError(where, what, code);
    }

    @Override
    public void onForeground(Activity activity) {
        LogUtils.e("前台");
        connectStomp();
        isRegisterAppStatusChangedListener = true;
        searchIbeHandler.post(searchIbeRunnable);
        try {

            startScan();
            if (traceType == 1) {
                showTrackHandler.removeCallbacks(showTrackIbeacon);
                showTrackHandler.postDelayed(showTrackIbeacon, 5000);
            } else if (traceType == 2) {
                if (SPUtils.getInstance("FIRST_RARDAR").getBoolean(String.valueOf(mTrip.getId()))) {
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
        // Scheduled jobs refresh the map.
        if (traceFragment != null) {
            traceFragment.refreshData();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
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
                    // Left = end - saftyTime minutes - now: an end 60 min away and saftyTime 15
                    // give 45 min = 2 700 000 ms. The trip's end time is used first, else the
                    // summary's.
                    long saftyMill = saftyTime * 60L * 1000L;
                    //结束时间
                    Date endTime = getTrip().getEndTime();
                    if (endTime == null) {
                        endTime = myTraceTeamTrip.getData().getEndTime();
                    }
                    if (endTime != null) {
                        saftyMill = TimeUtils.date2Millis(endTime) - saftyMill - TimeUtils.getNowMills();
                        //更新时间
                        ((CompassTraceFragment) currentFragment).updateMills(saftyMill);
                    }

                }
                if (currentFragment instanceof TraceTaskCompassFragment) {
                    ((TraceTaskCompassFragment) currentFragment).updateMyLocation(msMyGPS);
                }
            } else {
                LogUtils.e("AmapError", "location Error, ErrCode:" + location.getErrorCode() + ", errInfo:" + location.getErrorInfo());
            }
        }
    }


    @Override
    public void onLocationFinished(LocationTaskBean task, String finishDesc, int score) {
        // A score of -1000 leaves the current fragment in place and skips the map refresh. Any other
        // score shows the point's finish screen with its text and score over the map.
        if (score != -1000) {
            showFragment(false, "trace_locationtask_finish", true, finishDesc, score);
            traceFragment.refreshData();
            traceFragment.hideLoactionTaskPagerAfterLocationTaskFinished();
        }
    }

    @Override
    protected void onMessageServiceConnected() {
        super.onMessageServiceConnected();
        if (mTrip != null) {
            msgService.addTrip(mTrip);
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
        // Status 0 and 1 reconnect messaging for both roles. Trackers also recover as in
        // onNetWorkConnected and refresh trip and summary on the CPU pool. -1 tells tracker
        // listeners the network is gone and shows their dialog on the next loop turn.
        switch (status) {
            case 0:
            case 1:
                connectStomp();
                if (traceType == 2) {
                    EventBus.getDefault().post(new NetChangeEvent(true));
                    noNetHandler.removeCallbacks(noNetRunnable);
                    if (netWorkTrackerDialog != null && netWorkTrackerDialog.isShowing()) {
                        netWorkTrackerDialog.dismiss();
                        netWorkTrackerDialog = null;
                        EventBus.getDefault().post(new RefreshBoomEvent());
                        if (boomed_id_status == 1) {
                            if (traceMineTimer != null) {
                                traceMineTimer.resume();
                            }
                            tipProgress.setProgressDrawable(getResources().getDrawable(R.drawable.tip_progress_bar));
                        }
                    }
                    ThreadUtils.getCpuPool().execute(new Runnable() {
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
                    EventBus.getDefault().post(new NetChangeEvent(false));
                    noNetHandler.postDelayed(noNetRunnable, 0);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        // Leaves the RTC room, stops the tip queues, danger and radar sounds, closes the intercept
        // dialog, saves repair progress, pauses the repair timer and the rule dialog's progress,
        // and stops the beacon check, scanning and all sounds.
        super.onPause();
        // Leaving needs a joined room and the mic track; the icon shows disabled until the next
        // join.
        if (isJoinRoomSuccess) {
            if (mClient != null) {
                if (mMicrophoneTrack != null) {
                    voiceHandler.removeMessages(1);
                    mToggleMuteButton.setImageResource(R.mipmap.microphone_disable);
                    mClient.leave();
                }
            }
        }

        mActivityHandler.removeMessages(SHOW_TIP_MESSAGE_VIEW);
        mActivityHandler.removeMessages(SHOW_DILOG_MESSAGE_EQUIP);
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
        // Progress is saved only when a repair record already exists for the trip.
        if (getTrip() != null && SPUtils.getInstance("TRACKER_REPARE").contains("TRACKER_REPARE_PROGRESS_" + getTrip().getId())) {
            SPUtils.getInstance("TRACKER_REPARE").put("TRACKER_REPARE_PROGRESS_" + getTrip().getId(), progress);
        }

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
        // Team list requests skip the base class's request handling; all others go through it.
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
        // A full-screen video hides whichever bar is visible and records that it did.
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
        // Without a fix the navigation starts with no origin.
        if (latLng != null) {
            CommonUtil.navigationTo(this, msMyGPS != null ? new TTLocationBean(msMyGPS.latitude, msMyGPS.longitude, getString(R.string.current_location)) : null, new TTLocationBean(latLng.latitude, latLng.longitude, ""));
        }
    }

    @Override
    public void onRequestSmallScreenVideo() {
        NavigationBarUtil.resetFullScreen(this);
    }

    @Override
    protected void onRestart() {
        // Coming back restarts the music only at the high danger level.
        super.onRestart();
        if (dangerLevel == 1) {
            SoundPlayer.play(TraceActivity.this, "trace_bgm.mp3");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the same keys that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            mTrip = savedInstanceState.getParcelable("mTrip");
            mRankBean = savedInstanceState.getParcelable("mRankBean");
            myTeam = savedInstanceState.getParcelable("myTeam");
            msMyGPS = savedInstanceState.getParcelable("msMyGPS");
            myTraceTeamTrip = savedInstanceState.getParcelable("myTraceTeamTrip");
        }
    }

    @Override
    protected void onResume() {
        // Rejoins the RTC room when disconnected, for trackers or for fugitives who are
        // eavesdropping. Bluetooth and location are rechecked unless a rule or result dialog is
        // up, and a rule dialog on screen resumes its progress.
        super.onResume();
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.main_black).init();
        if (isCanJoinRoom()) {
            if (traceType == 2) {
                mClient.join(mRoomToken);
            } else if (traceType == 1 && eavesdropStatus == 1) {
                // 窃听状态
                mClient.join(mRoomToken);
            }
        }
        if (null == breakRuleDialog || (!breakRuleDialog.isShowing())) {
            if (null == personEscapeOrInterceptDialog || (!personEscapeOrInterceptDialog.isShowing())) {
                if (null == trackerPersonEscapeOrInterceptDialog || (!trackerPersonEscapeOrInterceptDialog.isShowing())) {
                    checkBluetoothValid(true);
                }
            }
        }

        if (null != breakRuleDialog && breakRuleDialog.isShowing()) {
            breakRuleDialog.startProgress(true);
        }
        // Gives the beacon a fresh lost timeout after the pause.
        startScanedTime = TimeUtils.getNowMills();
        //如果雷达显示则刷新雷达数据
        if (radarMantleRl.getVisibility() == View.VISIBLE) {
            if (null != radarHandler) {
                radarHandler.removeMessages(1);
                radarHandler.sendEmptyMessageDelayed(1, 1000L);
            }
        }
        if (currentFragment instanceof TraceTaskDetailFragment) {

            ((TraceTaskDetailFragment) currentFragment).checkCurrentTask();
        }
    }

    /**
     * 处理服务消息,包括用户消息{@link UserLocalData}和队伍消息{@link MessageTeamBean}
     *
     * @param message 消息
     * @return 消息是否已被处理
     */
    @Override
    public boolean onServiceMessage(MessageBaseBean message) {

        // Every user message returns true, even one for another trip or when there is no trip, so
        // it counts as handled. A team message for another trip returns false.
        if (message instanceof UserLocalData) {

            //判断是不是当前游戏的消息
            if (null != mTrip) {

                UserLocalData userLocalData = (UserLocalData) message;

                if (!userLocalData.getTripid().equals(mTrip.getId())) {
                    return true;
                }

                // "gomap" shows the map and removes the other pages, then reaches the switch
                // below, which has no "gomap" case.
                if (userLocalData.getAction().equals("gomap")) {

                    // 返回游戏地图
                    this.showFragment(false, "trace_map", true);
                }

                switch (userLocalData.getAction()) {

                    // Ignored when a page is up and a location is already open. Content mode 0 or
                    // 1 opens the task list, 2 or 3 asks for the next task and opens it unlocked,
                    // and any other mode stops here.
                    case "open":
                        if (currentFragment != null) {

                            userLocalData.getLocationtaskid();
                            // 已记录打开的点位时，不再进行展示点位
                            if (mCurrentLocationTaskBean != null) {
                                return true;
                            }

                        }

                        // 记录当前打开的位置信息
                        mCurrentLocationTaskBean = mTrip.findLocationById(userLocalData.getLocationTaskesId());
                        if (mCurrentLocationTaskBean == null) {

                            return true;
                        }
                        // 内容模式为0或1时显示点位任务列表，为2或3时请求下一个任务
                        if (mCurrentLocationTaskBean.getContentMode() == 0 || mCurrentLocationTaskBean.getContentMode() == 1) {
                            showFragment("trace_task_list", true);
                            return true;
                        } else if (mCurrentLocationTaskBean.getContentMode() != 2 && mCurrentLocationTaskBean.getContentMode() != 3) {

                            return true;
                        }
                        HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), mCurrentLocationTaskBean.getId(), getMyTeam(), new ApiCallback() {
                            @Override
                            public void onRequest(String url, boolean isCache, boolean fromCache) {

                            }

                            @Override
                            public void onError(String url, String msg, int code) {

                            }

                            @Override
                            public void onSuccess(String response, String url, int code) {
                                try {
                                    JSONObject dataObject = new JSONObject(response);
                                    int status = dataObject.optInt("code");
                                    if (status == 0) {
                                        JSONObject dataInfoObject = dataObject.optJSONObject("data");
                                        if (dataInfoObject != null) {
                                            // arModel and newARModel are put back as strings, so
                                            // Gson reads strings even if the server sent objects.
                                            if (dataInfoObject.has("arModel")) {
                                                dataInfoObject.put("arModel", dataInfoObject.optString("arModel"));
                                            }
                                            if (dataInfoObject.has("newARModel")) {
                                                dataInfoObject.put("newARModel", dataInfoObject.optString("newARModel"));

                                            }
                                            TaskBean next = TasktourApplication.getGson().fromJson(dataInfoObject.toString(), TaskBean.class);
                                            next.setStatus("unlock");
                                            // The next task is marked unlocked, which
                                            // onTaskSelected routes to the detail page.
                                            onTaskSelected(next);
                                        } else {

                                            // No next task means the location is done, so the map
                                            // refreshes.
                                            requestMapRefresh();
                                        }
                                    } else {

                                        ToastUtil.show(dataObject.optString("message"));
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onBadNetwork(String url) {

                            }
                        });
                        break;
                    case "error":

                        // A wrong answer shows on the detail page only when it is the task being
                        // viewed.
                        long myanswerBaseTaskId = userLocalData.getBasetaskid();
                        if (currentFragment instanceof TraceTaskDetailFragment) {

                            TaskBean task = ((TraceTaskDetailFragment) currentFragment).getTask();
                            if (null != task && myanswerBaseTaskId == task.getId()) {
                                //正在查看的任务答案出错

                                ((TraceTaskDetailFragment) currentFragment).showAnswerResultDialog(false, userLocalData.getScore(), userLocalData.getAnsweruser(), false, userLocalData.getStoryId(), "error", userLocalData.getHasStory());
                            }
                        }
                        break;
                    case "finish":

                        // Clue tasks refresh the map. A task id of 0 only refreshes the map;
                        // otherwise the viewed task shows its result or a tip is queued, and
                        // finished conditions may refresh the map.
                        if (userLocalData.getIsclue()) {

                            // 点位类型为提交线索
                            if (null != traceFragment) {
                                traceFragment.refreshData();
                            }
                        }
                        long finishBaseTaskId = userLocalData.getBasetaskid();

                        if (0 == finishBaseTaskId) {

                            requestMapRefresh();
                        } else if (null != currentFragment) {

                            if (currentFragment instanceof TraceTaskDetailFragment && (((TraceTaskDetailFragment) currentFragment).getTask() != null && finishBaseTaskId == ((TraceTaskDetailFragment) currentFragment).getTask().getId())) {

                                //正在查看的任务已完成
                                ((TraceTaskDetailFragment) currentFragment).showAnswerResultDialog(true, userLocalData.getScore(), userLocalData.getAnsweruser(), false, userLocalData.getStoryId(), "finish", userLocalData.getHasStory());
                            } else {

                                if (currentFragment instanceof TasksListTraceFragment) {

                                    currentFragment.refreshData();
                                    showTipViews(userLocalData);
                                } else {

                                    showTipViews(userLocalData);
                                }
                            }

                            // 判断是否需要刷新地图
                            List<Long> finishedCons = userLocalData.getFinishedCons();
                            if (finishedCons != null && !finishedCons.isEmpty()) {
                                // With finished conditions and getLtWipNotLimit true, trigger
                                // modes 1 and 2 refresh the map.
                                if (mTrip != null && mTrip.getLtWipNotLimit()) {
                                    LocationTaskBean locationTask = getCurrentLocationTaskBean();
                                    if (locationTask != null) {
                                        // 触发模式为1或2时刷新地图
                                        if (locationTask.getTriggerMode() == 1 || locationTask.getTriggerMode() == 2) {
                                            requestMapRefresh();
                                        }
                                    }
                                }
                            }
                        } else {

                            requestMapRefresh();
                            showTipViews(userLocalData);
                        }

                        break;
                    case "readstory":

                        // The viewed task shows a result whose success flag is whether the story
                        // id contains "ra" and whose ignore flag is a task result of "INGORE".
                        long readStoryBaseTaskId = userLocalData.getBasetaskid();
                        if (null != currentFragment) {

                            if (currentFragment instanceof TraceTaskDetailFragment && (((TraceTaskDetailFragment) currentFragment).getTask() != null && readStoryBaseTaskId == ((TraceTaskDetailFragment) currentFragment).getTask().getId())) {

                                //正在查看的任务
                                ((TraceTaskDetailFragment) currentFragment).showAnswerResultDialog(userLocalData.getStoryId().contains("ra"), userLocalData.getScore(), userLocalData.getAnsweruser(), "INGORE".equalsIgnoreCase(userLocalData.getTaskResult()), userLocalData.getStoryId(), "readstory", userLocalData.getHasStory());
                            }
                        }

                        break;
                    case "ignore":

                        // With no page it refreshes and tips. The viewed task checks its ignore
                        // answer, the list refreshes and tips, and any other page only tips.
                        long location_taskId = userLocalData.getTaskId();

                        if (null == currentFragment) {


                            requestMapRefresh();
                            showTipViews(userLocalData);
                        } else if (currentFragment instanceof TraceTaskDetailFragment && (((TraceTaskDetailFragment) currentFragment).getTask() != null && location_taskId == ((TraceTaskDetailFragment) currentFragment).getTask().getId())) {

                            ((TraceTaskDetailFragment) currentFragment).checkIgnoreMessageAnswer(userLocalData.getHasStory());
                        } else {

                            if (currentFragment instanceof TasksListTraceFragment) {

                                currentFragment.refreshData();
                                showTipViews(userLocalData);
                            } else {

                                showTipViews(userLocalData);
                            }
                        }

                        break;

                    case "locationfinish":

                        long finishLocationTaskId = userLocalData.getLocationtaskid();
                        LocationTaskBean currentLocationBean = getCurrentLocationTaskBean();

                        // The current location is marked "finish" only when the message names it.
                        if (currentLocationBean != null && finishLocationTaskId == currentLocationBean.getId()) {
                            currentLocationBean.setStatus("finish");
                        }

                        // Page cleanup runs only for the open location and while no plot dialog is
                        // showing.
                        if (currentLocationBean != null && finishLocationTaskId == currentLocationBean.getId() && !isShowPlotDialog()) {

                            if (currentFragment instanceof TraceTaskDetailFragment) {

                                // From the detail page the server decides: status -1 closes the
                                // task pages and refreshes the map, and an error shows a retry
                                // toast.
                                HttpRequestHelper.getInstance().getBaseTaskFinishStatus(getTrip().getId(), getMyTeam().getId(), ((TraceTaskDetailFragment) currentFragment).getTask().getId(), new ApiCallback() {
                                    @Override
                                    public void onRequest(String url, boolean isCache, boolean fromCache) {

                                    }

                                    @Override
                                    public void onError(String url, String msg, int code) {

                                        XToastUtil.showTraceTextToast(TraceActivity.this, "数据获取失败，请返回重试");
                                    }

                                    @Override
                                    public void onSuccess(String response, String url, int code) {

                                        if (null != response && !"null".equals(response) && !"".equals(response)) {

                                            try {

                                                JSONObject object = new JSONObject(response);
                                                long status = object.optLong("status", 1L);
                                                if (status == -1L) {

                                                    // The list closes 500 ms after the other pages.
                                                    new Handler().postDelayed(() -> requestDisappear("trace_task_list", false), 500);
                                                    requestDisappear("task_trace_detail", false);
                                                    requestDisappear("task_trace_compass", false);
                                                    requestDisappear("trace_compass_help", false);
                                                    requestMapRefresh();
                                                }
                                            } catch (JSONException ex) {

                                                ex.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onBadNetwork(String url) {

                                    }
                                });
                            } else if (currentFragment instanceof TasksListTraceFragment) {

                                // 任务列表页面不做处理
                            } else {

                                //移除所有下级点位任务页面菜单
                                new Handler().postDelayed(() -> requestDisappear("trace_task_list", false), 500);
                                requestDisappear("task_trace_detail", false);
                                requestDisappear("task_trace_compass", false);
                                requestDisappear("trace_compass_help", false);
                                requestMapRefresh();
                            }
                        }
                        break;
                }

                return true;
            }

            return true;
        } else if (message instanceof MessageTeamBean) {

            // Team messages need mTrip, since its id is compared first.
            MessageTeamBean messageTeamBean = (MessageTeamBean) message;

            Log.d("onServiceMessage", "onServiceMessage: MessageTeamBean" + messageTeamBean.getActionResult());

            if (messageTeamBean.getTripid() != mTrip.getId()) {

                return false;
            }
            // Equipment for fugitives: the detail page of the same task gets the notice queued,
            // and anywhere else it becomes a tip.
            if (messageTeamBean.getAction() != null && messageTeamBean.getAction().equals("equip") && message.getNeedShow() && this.traceType == 1) {
                if (currentFragment instanceof TraceTaskDetailFragment) {
                    if (((TraceTaskDetailFragment) currentFragment).getTask().id == messageTeamBean.getTaskid()) {
                        setNewEquipDialog(messageTeamBean);
                    } else {
                        showTipViews(messageTeamBean);
                    }
                } else {
                    showTipViews(messageTeamBean);
                }
                return true;
            }

            //队伍成员交换装备
            if (messageTeamBean.getAction() != null && messageTeamBean.getAction().equals("equipuse") && traceType == 1) {

                // No return here; the later checks do not match equipuse, so the method returns
                // false.
                syncAndShowExchangeEquipTip(messageTeamBean);
            }

            if (messageTeamBean.getAction() != null && messageTeamBean.getAction().equals("tripfinish")) {

                // 10000 is the code that showTripFinishOrTripEndDialog treats as finished for
                // fugitives.
                showTripFinishOrTripEndDialog(10000);
                return true;
            }

            if (messageTeamBean.getAction() != null && messageTeamBean.getAction().equals("tripend")) {

                return true;
            }

            if (messageTeamBean.getAction() != null && messageTeamBean.getAction().equals("scorechange")) {

                showTipViews(messageTeamBean);
                return true;
            }
        }
        return false;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super is not called, so only these five values are saved; onCreate also drops saved
        // fragment state.
        outState.putParcelable("mTrip", mTrip);
        outState.putParcelable("mRankBean", mRankBean);
        outState.putParcelable("myTeam", myTeam);
        outState.putParcelable("msMyGPS", msMyGPS);
        outState.putParcelable("myTraceTeamTrip", myTraceTeamTrip);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers on every start; onDestroy unregisters it.
        registerReceiver();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onSuccess(String result, String url, int code) {
        // Every reply is matched by URL prefix. Where prefixes overlap, order matters:
        // "api/mobile/teams/action?type=LEAVE" is tested before the wider "api/mobile/teams".
        super.onSuccess(result, url, code);

        // Token reply: stores the room id and token, wires the mute button, checks permissions,
        // then joins for trackers or for fugitives who are eavesdropping.
        if (url.startsWith("api/mobile/getQiniuToken")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("code") == 0) {
                    String token = jsonObject.optString("token");
                    mRoomId = mTrip.getId() + "-" + myTeam.getId();
                    mRoomToken = token;
                    mToggleMuteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Fugitives can always toggle; trackers need a locked fugitive id. The
                            // mic state changes only while joined.
                            if (traceType == 1 || fugitiveId > 0) {
                                if (isJoinRoomSuccess) {
                                    if (mClient != null && mMicrophoneTrack != null) {
                                        mMicEnabled = !mMicEnabled;
                                        mMicrophoneTrack.setMuted(!mMicEnabled);
                                    }
                                    if (!mMicEnabled) {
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
                            LogUtils.e("Permission " + permission + " is not granted");
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                            return;
                        }
                    }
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
            // LEAVE reply: error code 0 closes the dialogs, removes the trip from AppConfig,
            // clears the stored command and brief flags and finishes after 1 s; anything else
            // shows a failure toast.
            try {
                JSONObject jsonObject = new JSONObject(result);
                int errorCode = jsonObject.optInt("errorCode");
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
                        AppConfig.getInstance().remove(mTrip);
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                    SPUtils.getInstance("TRACE_COMMAND").clear();
                    SPUtils.getInstance("FIRST_TASK_BRIEF").clear();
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
            // Summary reply. A good one sets the role and beacon, checks Bluetooth, sets up the
            // role's bar, beacon check and voice, starts uploads, shows the map once, reads skill
            // times, radar distance and the fugitive, and starts the countdowns or the equipment
            // request.
            LogUtils.e(result);

            TraceTeamTripSummary summary = new Gson().fromJson(result, TraceTeamTripSummary.class);
            if (summary != null && summary.getCode() == 0 && summary.getData() != null) {
                myTraceTeamTrip = summary;
                TraceTeamTripSummary.DataBean my_data = myTraceTeamTrip.getData();
                // The role is set only here, so every role check elsewhere sees 0 until the first
                // good summary.
                traceType = my_data.getMyType();

                this.macAddress = my_data.getIbeacon();

                //犯规缓冲时间，未设置时为300
                violationsTime = my_data.getViolationsTime() == 0 ? 300 : my_data.getViolationsTime();
                // Bluetooth is not checked while a rule or result dialog is up.
                if (breakRuleDialog != null && breakRuleDialog.isShowing()){
                    //犯规弹窗显示中，不做蓝牙检测
                }else if ( personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()){
                    //被抓/逃生弹窗显示中，不做蓝牙检测
                }else if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()){
                    //被抓/逃生弹窗显示中，不做蓝牙检测
                } else {
                    checkBluetoothValid(true);
                }

                // Fugitives get their bar, the side panel, a beacon check in 5 s and scanning.
                if (traceType == 1) {//逃兔
                    fugitives_bottom_buttons.setVisibility(View.VISIBLE);
                    tracker_bottom_buttons.setVisibility(View.GONE);
                    center_right.setVisibility(View.VISIBLE);
                    center_right_content.setVisibility(View.VISIBLE);

                    int timeOut = my_data.getOutLineTime();
                    outLineTime = timeOut;
                    ibeaconType = my_data.getIbeaconType();
                    showTrackHandler.removeCallbacks(showTrackIbeacon);
                    showTrackHandler.postDelayed(showTrackIbeacon, 5000);
                    startScan();

                    // The first dialog shows only for a buffer under 300, and later ones only when
                    // it drops. A first 240 shows and stores 240, a later 240 stays silent, and
                    // 180 shows again. Nothing is stored while a result dialog or the background
                    // blocks it.
                    if (oldOutLineTime  == -1){
                        if (timeOut < 300){
                            if (isRegisterAppStatusChangedListener){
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
                    // Trackers arm the beacon check and scanning only after the radar has been
                    // opened once in this trip.
                    boolean first_show = SPUtils.getInstance("FIRST_RARDAR").getBoolean(String.valueOf(mTrip.getId()));
                    if (first_show) {
                        showTrackHandler.removeCallbacks(showTrackIbeacon);
                        showTrackHandler.postDelayed(showTrackIbeacon, 1000);
                        startScan();
                    }
                    // The repair state comes from the server here.
                    repair = my_data.getRepair();
                }

                // On one fixed server address voice is always set up; on any other only when the
                // voice switch is on. Only trackers see the mute button, and the token is
                // requested until joined.
                if (HttpRequestHelper.baseUrl.equals("https://v3.service.example/")) {
                    if (traceType == 1) {
                        mToggleMuteButton.setVisibility(View.GONE);
                    } else if (traceType == 2) {
                        mToggleMuteButton.setVisibility(View.VISIBLE);
                    }
                    if (!isJoinRoomSuccess) {
                        HttpRequestHelper.getInstance().getQiniuToken(mTrip.getId(), myTeam.getId(), this);
                    }
                } else {
                    boolean isOpen = SPUtils.getInstance("TRACE_IS_OPEN").getBoolean("TRACE_IS_OPEN", false);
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

                // Restarts the one-second upload loop at once for a user with an id.
                if (UserInfoBean.getMyInfo().getId() != 0) {
                    if (updateLocationHandler != null) {
                        updateLocationHandler.removeMessages(1);
                        updateLocationHandler.sendEmptyMessage(1);
                    }
                }


                // The map is shown once, with role, map style and trip type as parameters.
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

                    // "100,50,300" with 3 trackers gives min(100 + 150, 300) = 250, stored for the
                    // radar page.
                    if (terrainDiff != null && !terrainDiff.equals("null") && !terrainDiff.equals("")) {
                        String[] split = terrainDiff.split(",");
                        int radarInit = Integer.parseInt(split[0]);
                        int trackerNumber = Integer.parseInt(split[1]);
                        int maxRadar = Integer.parseInt(split[2]);
                        int gameRadar = trackers.size() * trackerNumber + radarInit;

                        SPUtils.getInstance("TRACE_RADAR_DISTANCE").put("TRACE_RADAR_DISTANCE", Math.min(gameRadar, maxRadar));
                    }
                }

                if (fugitives !=null && fugitives.size() > 0){
                    // Each fugitive with status 0 overwrites trackerIbeacon and fugitiveId, so the
                    // last such entry wins; any other status asks for the team status.
                    for (TraceTeamTripSummary.DataBean.FugitivesBean fugitivesBean : fugitives) {
                        if (fugitivesBean.getStatus() == 0) {
                            trackerIbeacon = fugitivesBean.getIbeacon().toUpperCase();
                            fugitiveId = fugitivesBean.getUserId();

                            hideOver = fugitivesBean.getHideOver();

                            if (traceType == 2) {//猎兔
                                if (hideOver == null || hideOver.equals("null") || hideOver.equals("")) {

                                } else {
                                    long hideOverTimeMills = TimeUtils.string2Millis(hideOver);
                                    // A jammer entry is saved only while hideOverTimeMills is
                                    // still ahead of the value from TimeUtils.getNowMills().
                                    if (hideOverTimeMills - TimeUtils.getNowMills() > 0L) {
                                        UseJammer useJammer = new UseJammer();
                                        useJammer.setId(null);
                                        useJammer.setTripid(my_data.getTripId());
                                        useJammer.setTeamid(my_data.getTeamId());
                                        useJammer.setAction("usejammer");
                                        // The start is taken as 90 000 ms before the jammer end,
                                        // so an end at 1 000 090 000 ms gives a start at 1 000 000
                                        // 000 ms.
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

                            // A stored violation status above 0 is sent to the server again.
                            if (SPUtils.getInstance("TRACE_BREAK_RULE_STATUS").contains("TRACE_BREAK_RULE_STATUS")) {
                                int mbreaking_rule_status = SPUtils.getInstance("TRACE_BREAK_RULE_STATUS").getInt("TRACE_BREAK_RULE_STATUS");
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
                    if (endTime != null) {
                        this.endTime = endTime;
                    }
                    this.cTime = my_data.getcTime();
                    if (this.endTime != null) {
                        long cTimeMills = TimeUtils.getNowMills();
                        long endTimeMills = TimeUtils.string2Millis(StringUtils.formatDate(this.endTime));
                        long countMills = endTimeMills - cTimeMills;
                        long clossMills = endTimeMills - cTimeMills - saftyTime * 60 * 1000;
                        if (countMills > 0) {
                            if (countMills > saftyTime * 60 * 1000) {
                                textTitle.setText("距安全区开启");

                                // Built once; a later summary does not replace a timer that
                                // exists.
                                if (clossMills > 0 && safeAreaCloseTimer == null){
                                    safeAreaCloseTimer = new CountDownTimer(clossMills,1000){
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            // 1 day 2 h 3 min 4 s shows "26:03:04", 5 h 0 min 9 s
                                            // shows "05:00:09" and 7 min 8 s shows "07:08".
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
                                            if (safeAreaCloseTimer != null){
                                                safeAreaCloseTimer.cancel();
                                            }
                                            textTitle.setText("距安全区关闭");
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

                                            long clossMills = saftyTime * 60 * 1000;
                                            CountDownTimer  mCountDownTimer = safeAreaOpenTimer;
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
                                    // Equipment is requested whether or not the timer was just
                                    // built.
                                    HttpRequestHelper.getInstance().provideEquip(mTrip, myTeam,traceType,this);
                                }
                            } else {

                                // Already inside the safe-area window: the title switches and one
                                // countdown runs to the end.
                                if (safeAreaCloseTimer != null){
                                    safeAreaCloseTimer.cancel();
                                }
                                textTitle.setText("距安全区关闭");


                                CountDownTimer  mCountDownTimer = safeAreaOpenTimer;
                                if (mCountDownTimer == null) {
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

                    // Test trips skip the countdowns and only request equipment.
                    if (mTrip != null && myTeam != null) {
                        HttpRequestHelper.getInstance().provideEquip(mTrip, myTeam,traceType,this);
                    }
                }


            }
            // The loading placeholder hides after any summary reply, good or not.
            placeRl.setVisibility(View.GONE);

        } else if (url.startsWith(HttpRequestHelper.locationSetUrl)) {
            // Location upload reply. Code 200 on the fugitive side clears an outstanding failure,
            // closes the network dialog, posts a mine refresh, restarts the repair at geofence
            // status 1 and refreshes the summary. Any other code schedules the dialog in 10 s,
            // once.
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code_result = jsonObject.optInt("code");
                String savePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM;

                if (code_result == 200) {
                    if (traceType == 1) {
                        if (isUploadLocation) {
                            isUploadLocation = false;
                            noNetHandler.removeCallbacks(noNetRunnable);
                            if (netWorkDialog != null && netWorkDialog.isShowing()) {
                                netWorkDialog.dismiss();
                                netWorkDialog = null;

                                EventBus.getDefault().post(new RefreshBoomEvent());
                                if (boomed_id_status == 1){
                                    if (traceMineTimer !=null){
                                        // Here the repair timer restarts, where other recovery
                                        // paths resume it.
                                        traceMineTimer.restart();
                                    }
                                    tipProgress.setProgressDrawable(getResources().getDrawable(R.drawable.tip_progress_bar));
                                }

                                ThreadUtils.getCpuPool().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        HttpRequestHelper.getInstance().getTraceTeamTripSummary(mTrip, myTeam, 0, TraceActivity.this);
                                    }
                                });
                            }
                        }
                    }
                } else {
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
            LogUtils.e(result);

            // Team status reply: 0 ends with the safe-area dialog, 1 and 2 show the caught or
            // escaped result, and 3 to 7 show a rule-break result with that status. Statuses 1 to
            // 7 mark the trip finished for either role and call closeInterceptDialog.
            TraceTeamStatus myTeamStatus = TasktourApplication.getGson().fromJson(result, TraceTeamStatus.class);
            if (myTeamStatus.getCode() == 0) {
                TraceTeamStatus.DataBean data = myTeamStatus.getData();
                int status = data.getStatus();
                if (status == 0) {
                    if (mTrip != null){
                        mTrip.setFinish(true);
                    }
                    runOnUiThread(this::onTraceFinished);
                } else if (status == 1) {//猎兔成功
                    if (traceType == 1) {
                        if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
                            personEscapeOrInterceptDialog.dismiss();
                        }
                        // An older result dialog is closed and replaced by a new one.
                        personEscapeOrInterceptDialog = new PersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, data.getImage(), data.getCatchImage(), data.getName(), data.getOid(), data.getCatchName(), 1, -1);
                        if (!personEscapeOrInterceptDialog.isShowing()) {
                            personEscapeOrInterceptDialog.show();
                        }
                        personEscapeOrInterceptDialog.setOnKeyListener((dialog, keyCode, event) -> onFugitiveCaughtDialogKey(dialog, keyCode, event));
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
                XToastUtil.showTraceTextToast(this, "请求失败");
            }
        } else if (url.startsWith("api/mobile/trace-equip-provide")) {
            LogUtils.e(result);
            // Equipment reply. "BRIEF" shows the brief once per trip and later shows the radar
            // cover and limit question; for fugitives JAMMER, MINE and WIRETAP set up their
            // buttons, and any other type is taken as detect.
            TraceEquipBean traceEquipBean = TasktourApplication.getGson().fromJson(result, TraceEquipBean.class);
            if (traceEquipBean.getCode() == 0) {

                List<TraceEquipBean.DataBean> data = traceEquipBean.getData();

                if (data.size() > 0) {
                    for (TraceEquipBean.DataBean dataBean : data) {
                        if (dataBean.getType().equals("BRIEF")) {
                            // The brief counts as shown when the trip's key holds the trip id.
                            boolean isFirstShow = SPUtils.getInstance("FIRST_TASK_BRIEF").getString(String.valueOf(mTrip.getId())).equals(mTrip.getId() + "");
                            if (!isFirstShow) {//是否第一次加载
                                SoundManager.getInstance(this).playSoundEffect(16);
                                showTaskIcon(dataBean);
                                SPUtils.getInstance("FIRST_TASK_BRIEF").put(String.valueOf(mTrip.getId()),String.valueOf(mTrip.getId()));
                            }else {
                                EventBus.getDefault().post(new RadarMantleEvent());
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
            // The rank reply goes to the game over screen with trip and team in AppConfig.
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
            // Trip detail replaces mTrip, refreshes or first shows the map, fetches the team if
            // missing, and leaves for game over when the trip is finished.
            TripBean tripBean = TasktourApplication.getGson().fromJson(result, TripBean.class);
            mTrip = tripBean;
            if (mTrip != null){
                mTrip.setLocationTasks(null);
            }

            if (traceFragment != null) {
                if ("trace_map".equalsIgnoreCase(getCurrentFragmentTag())) {
                    traceFragment.refreshData();
                }
            }else {
                showFragment(false, "trace_map", true, new Object[]{});
            }

            if (myTeam == null) {
                HttpRequestHelper.getInstance().getMyTeam(mTrip,this);
            }

            checkTripFinish();
        } else if(url.startsWith("api/mobile/trip/getTeamsByTripId")){

            // Team list: each team is parsed, the one matching the trip's team id becomes myTeam,
            // and the list is stored on the trip.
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
                mTrip.setHasTeams(teamInfoBeans);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (myTeam == null){
                HttpRequestHelper.getInstance().getMyTeam(mTrip,this);
            }
        } else if(url.startsWith("api/mobile/teams")){
            // Single team: a match becomes myTeam and rechecks the finish; another team is added
            // to the trip's teams if not present.
            TeamInfoBean teamInfoBean = TasktourApplication.getGson().fromJson(result, TeamInfoBean.class);
            if (mTrip != null){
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
                // Change-status reply: code 1 with data is re-posted as the matching catch, escape
                // or rule-break event, so the same subscribers handle both server replies and
                // pushes.
                JSONObject jsonObject = new JSONObject(result);
                int code_result = jsonObject.optInt("code");
                if (code_result == 0) {//Error Code:0 请求成功
                    LogUtils.e("请求成功");
                } else if (code_result == 1) {//Error Code:1 返回状态数据
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    if (dataObj != null) {
                        int fugitiveStatus = dataObj.optInt("fugitiveStatus");
                        String fugitiveName = dataObj.optString("fugitiveName");
                        String fugitiveImage = dataObj.optString("fugitiveImage");

                        if (fugitiveStatus == 1) {//逃兔被抓
                            String catchName = dataObj.optString("catchName");
                            String catchImage = dataObj.optString("catchImage");

                            TraceCatchUserEvent traceCatchUserEvent = new TraceCatchUserEvent();
                            traceCatchUserEvent.setTripid(Math.toIntExact(mTrip.getId()));
                            traceCatchUserEvent.setTeamid(Math.toIntExact(myTeam.getId()));
                            TraceCatchUserEvent.ActiondataBean actiondataBean = new TraceCatchUserEvent.ActiondataBean();
                            actiondataBean.setAction("tracecatchuser");
                            actiondataBean.setAvatar(fugitiveImage);
                            actiondataBean.setUsername(fugitiveName);
                            actiondataBean.setTrackerUsername(catchName);
                            actiondataBean.setTrackerAvatar(catchImage);
                            traceCatchUserEvent.setActiondata(actiondataBean);

                            EventBus.getDefault().post(traceCatchUserEvent);
                        } else if (fugitiveStatus == 2) {//逃兔成功
                            TraceFinishScapeEvent traceFinishScapeEvent = new TraceFinishScapeEvent();
                            traceFinishScapeEvent.setTripid(Math.toIntExact(mTrip.getId()));
                            traceFinishScapeEvent.setTeamid(Math.toIntExact(myTeam.getId()));
                            TraceFinishScapeEvent.ActiondataBean actiondataBean = new TraceFinishScapeEvent.ActiondataBean();
                            actiondataBean.setAction("tracefinishescape");
                            actiondataBean.setAvatar(fugitiveImage);
                            actiondataBean.setUsername(fugitiveName);
                            traceFinishScapeEvent.setActiondata(actiondataBean);

                            EventBus.getDefault().post(traceFinishScapeEvent);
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

                            EventBus.getDefault().post(breakRuleEvent);
                        }
                    }
                } else if (code_result == -2) {//Error Code:-2 兔子已经被抓捕.
                    LogUtils.e("兔子已经被抓捕");
                } else if (code_result == -3) {//Error Code:-3 兔子已完成活动.
                    LogUtils.e("兔子已完成活动");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void radarMantle(RadarMantleEvent event) {
        // Trackers only: the radar cover shows with its sound loop when not repairing and the
        // radar has not been opened for this trip.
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
                radarHandler.removeMessages(1);
                radarHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }

    public void registerMyTouchListener(MyTouchListener listener) {
        // The listener receives every touch in dispatchTouchEvent until it is removed.
        myTouchListeners.add(listener);
    }

    @Override
    protected void onUpdateData(Object data) {
        // A string containing "teamid", or JSON whose teamid matches the trip's team, refetches
        // the team.
        if (data == null) return;

        if (data instanceof String) {
            if (((String) data).contains("teamid")) {
                if (mTrip == null) return;
                HttpRequestHelper.getInstance().getMyTeam(mTrip, this);
            }
        }

        if (data instanceof JSONObject) {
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
        // Success resets repair state, stored progress and flags, shows the radar cover if not yet
        // used, re-enables the buttons and stops the mine effects. Codes -1000 and -2000 open the
        // retry dialog, and anything else closes it.
        if (event.isRepairSuccess()) {
            if (netWorkNotGoodTrackerDialog != null && netWorkNotGoodTrackerDialog.isShowing()) {
                netWorkNotGoodTrackerDialog.dismiss();
            }
            progress = 1;
            repair = 0;
            boomed_id_status = -1;
            SPUtils.getInstance("REPARE_STATUS").clear();
            SPUtils.getInstance("TRACKER_REPARE").remove("TRACKER_REPARE_PROGRESS_" + mTrip.getId());
            if (SPUtils.getInstance("FIRST_RARDAR").contains(String.valueOf(mTrip.getId()))) {
                radarMantleRl.setVisibility(View.GONE);
            } else {
                radarMantleRl.setVisibility(View.VISIBLE);
                if (radarHandler != null) {
                    radarHandler.removeMessages(1);
                    radarHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
            TrackerBtnUnUseEvent btnUnUseEvent = new TrackerBtnUnUseEvent();
            btnUnUseEvent.setRepair(repair);
            EventBus.getDefault().post(btnUnUseEvent);
            // The event is posted for other subscribers and is also handled here directly.
            trackerBtnUnUseEvent(btnUnUseEvent);
            SoundManager.getInstance(this).playSoundEffect(17);
            tracemineHandler.removeMessages(1);
            SoundPlayer.stop();
            mine_message_rl.setVisibility(View.GONE);
            danger_iv.setVisibility(View.GONE);
        } else if (event.getCode() == -1000 || event.getCode() == -2000) {
            lastRepairFailEvent = event;
            if (netWorkNotGoodTrackerDialog == null) {
                // The dialog is built only once. Its retry action reads the latest failure event,
                // so retries resend the current message.
                netWorkNotGoodTrackerDialog = new NetWorkNotGoodTrackerDialog(TraceActivity.this, 2, new NetWorkNotGoodTrackerDialog.OnTipClickListener() {
                    @Override
                    public void onItemRetry() {
                        EventBus.getDefault().post(new RequestRepairEvent(lastRepairFailEvent.getMessage()));
                        netWorkNotGoodTrackerDialog.dismiss();
                    }
                });
            }
            if (!netWorkNotGoodTrackerDialog.isShowing()) {
                netWorkNotGoodTrackerDialog.show();
            }
            // The listener consumes every key, so the dialog closes only through retry.
            netWorkNotGoodTrackerDialog.setOnKeyListener((dialog, keyCode, event1) -> true);
        } else {
            if (netWorkNotGoodTrackerDialog != null && netWorkNotGoodTrackerDialog.isShowing()) {
                netWorkNotGoodTrackerDialog.dismiss();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void safeAreaClosed(SafeAreaClosedEvent event) {
        // Needs the summary. The first fugitive fills the role's type 3 result dialog, which
        // consumes every key; the trip is then marked finished and play stops.
        if (myTraceTeamTrip == null) return;
        TraceTeamTripSummary.DataBean.FugitivesBean fugitivesBean = myTraceTeamTrip.getData().getFugitives().get(0);
        if (fugitivesBean == null) return;
        if (traceType == 1) {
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
            personEscapeOrInterceptDialog.setOnKeyListener((dialog, keyCode, event1) -> true);
        } else if (traceType == 2) {
            if (interceptDialog != null && interceptDialog.isShowing()) {
                interceptDialog.dismiss();
                interceptDialog = null;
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
        mTrip.setFinish(true);
        closeInterceptDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("MissingPermission")
    public void scanResultEvent(CheckEvent event) {
        // Check type 2 asks the system to enable Bluetooth with request code 1, answered in
        // onActivityResult. Type 3 shows a GPS toast and type 1 does nothing.
        int checkType = event.getCheckType();
        switch (checkType) {
            case 1:
                break;
            case 2:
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
        // Refreshes the package icon positions each time focus changes, after layout.
        fugitives_package_iv.getLocationOnScreen(position);
        tracker_package_iv.getLocationOnScreen(trackerPosition);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setDangerLevel(DangerLevelEvent event) {
        // A finished trip stops the danger effects, and a backgrounded app ignores the event.
        if (mTrip.getFinish()) {
            if (dangerLevelHandler != null) {
                dangerLevelHandler.removeMessages(1);
                dangerLevelHandler.removeMessages(2);
            }
            danger_iv.setVisibility(View.GONE);
            stopPlayFromRawFile();
            return;
        }
        if (!isRegisterAppStatusChangedListener) {
            return;
        }
        int dangerLevel = event.getDangerLevel();
        this.dangerLevel = dangerLevel;
        // -1 hides the blink and stops the music and loops; any other level shows it and sets the
        // blink through setFlickerAnimation.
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
        // The count is read from the text and reduced by one but never below 0: "3" becomes "2"
        // and "0" stays "0".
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
        // Active while detectOver is ahead: progress comes from the saved start, markers show and
        // status is 1, and at 100 the markers hide and cooling starts. Otherwise it cools if
        // detectCooling is ahead, else it is ready.
        String detectOver = event.getDetectOver();
        String detectCooling = event.getDetectCooling();
        if (detectOver == null || detectOver.equals("null") || detectOver.equals("")) {
            if (detectCooling == null || detectCooling.equals("null") || detectCooling.equals("")) {
                detectStatus = 0;
                detectTv.setText("侦查");
            } else {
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
                long startTime = SPUtils.getInstance("DETECT_START").getLong("DETECT_START");
                long totalTime = detectOverTime - startTime;
                long restTime = TimeUtils.getNowMills() - startTime;
                // 100L * restTime / totalTime is long division before widening, so 30 s into a 120
                // s detect gives 25.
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
        // The parameter order changes here: hasAnim becomes withAnimation and isDialog becomes
        // removeOthers.
        showFragment(hasAnim, tag, isDialog, objects);
    }

    @Override
    public void requestDisappear(String tag, boolean isDialog, Object... objects) {
        // isDialog is passed on as the animation flag.
        removeFragment(tag, isDialog);
    }

    @Override
    public void requestGoBackToMainActivity() {
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and closes the screens above it.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public List<TaskBean> requestClueInfo() {
        // Null until the map page exists.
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
        // Either missing location permission opens the permission dialog.
        if (!checkLocaPermission(Manifest.permission.ACCESS_COARSE_LOCATION) || !checkLocaPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            showPermissionDialog(R.string.permission_location_not_permission);
        }
    }

    @Override
    public void requestTopBarRefresh() {
        checkMenuViewVisiable();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setEavesdropEvent(SetEavesdropEvent setEavesdropEvent) {
        // A fresh use by a fugitive joins the room at once. The rest follows the same active,
        // cooling and ready scheme with the wiretap times and eavesdrop views.
        if (setEavesdropEvent.isUseEavesdrop() && traceType == 1 && isCanJoinRoom()) {
            mClient.join(mRoomToken);
        }
        String wiretapOver = setEavesdropEvent.getWiretapOver();
        String hideCooling = setEavesdropEvent.getWiretapCooling();

        if (wiretapOver == null || wiretapOver.equals("null") || wiretapOver.equals("")) {
            if (hideCooling == null || hideCooling.equals("null") || hideCooling.equals("")) {
                eavesdropStatus = 0;
                eavesdropTv.setText("窃听");
            } else {
                long time = 0;
                if (hideCooling.length() > 23) {
                    time = TimeUtils.string2Millis(StringUtils.normalizeTime(hideCooling));
                } else {
                    time = TimeUtils.string2Millis(hideCooling);
                }
                if (time > TimeUtils.getNowMills()) {
                    setEavesdropCooling(hideCooling);
                } else {
                    eavesdropStatus = 0;
                    eavesdropTv.setText("窃听");
                }
            }
            return;
        }

        long endTime = 0;
        if (wiretapOver.length() > 23) {
            endTime = TimeUtils.string2Millis(StringUtils.normalizeTime(wiretapOver));
        } else {
            endTime = TimeUtils.string2Millis(wiretapOver);
        }

        if (endTime > TimeUtils.getNowMills()) {
            //wiretapOver是否大于当前时间，，END ，，隐藏结束时间 - 隐藏开始时间=总用时， 当前时间 - 隐藏开始时间=已用时
            //开始进度条，
            //wiretapOver不为空，并且大于当前时间
            eavesdropWaveProgressRl.setVisibility(View.VISIBLE);
            eavesdropWaveProgress.setVisibility(View.VISIBLE);
            eavesdropTv.setText("窃听中");
            long hideStart = SPUtils.getInstance("EAVESDROP_START").getLong("EAVESDROP_START");
            long totalTime = endTime - hideStart;
            long usedTime = TimeUtils.getNowMills() - hideStart;
            double percent = 100L * usedTime / totalTime;
            eavesdropWaveProgress.setWaveColor("#99FF477A");
            eavesdropWaveProgress.setMaxProgress(100);
            eavesdropWaveProgress.setCurrent((int) percent, "");
            eavesdropCountView.setCountDownTimeMillis(totalTime - usedTime);
            eavesdropCountView.setProgressPercent((int) percent);
            eavesdropStatus = 1;
            // A restored active eavesdrop joins here instead, so each path joins once.
            if (!setEavesdropEvent.isUseEavesdrop() && traceType == 1 && isCanJoinRoom()) {
                mClient.join(mRoomToken);
            }
            eavesdropCountView.start();
            eavesdropCountView.setProgressChangeListener(new RoundProgressBar.ProgressChangeListener() {
                @Override
                public void onProgressChanged(int progress) {
                    if (progress >= 0 && progress < 100) {
                        eavesdropWaveProgress.setCurrent(progress, "");
                    } else if (progress == 100) {
                        XToastUtil.showTraceTextToast(TraceActivity.this, "窃听结束");
                        // The room is left when eavesdropping ends.
                        if (null != mClient) {
                            mClient.leave();
                        }
                        eavesdropCountView.setVisibility(View.GONE);
                        setEavesdropCooling(hideCooling);
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        } else {
            //wiretapOver has passed: a non-empty cooling time means the cooling may still be running
            if (hideCooling == null || hideCooling.equals("null") || hideCooling.equals("")) {
                eavesdropStatus = 0;
                eavesdropTv.setText("窃听");
            } else {
                long time = 0;
                if (hideCooling.length() > 23) {
                    time = TimeUtils.string2Millis(StringUtils.normalizeTime(hideCooling));
                } else {
                    time = TimeUtils.string2Millis(hideCooling);
                }
                if (time > TimeUtils.getNowMills()) {
                    setEavesdropCooling(hideCooling);
                } else {
                    eavesdropStatus = 0;
                    eavesdropTv.setText("窃听");
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setJammerEvent(SetJammerEvent setJammerEvent) {
        String hideOver = setJammerEvent.getHideOver();
        String hideCooling = setJammerEvent.getHideCooling();

        if (hideOver == null || hideOver.equals("null") || hideOver.equals("")) {
            if (hideCooling == null || hideCooling.equals("null") || hideCooling.equals("")) {
                jammerStatus = 0;
                jammer_tv.setText("隐身");
            } else {
                long time = 0;
                if (hideCooling.length() > 23) {
                    time = TimeUtils.string2Millis(StringUtils.normalizeTime(hideCooling));
                } else {
                    time = TimeUtils.string2Millis(hideCooling);
                }
                if (time > TimeUtils.getNowMills()) {
                    setJammerCooling(hideCooling);
                } else {
                    jammerStatus = 0;
                    jammer_tv.setText("隐身");
                }

            }
            return;
        }

        long endTime = 0;
        if (hideOver.length() > 23) {
            endTime = TimeUtils.string2Millis(StringUtils.normalizeTime(hideOver));
        } else {
            endTime = TimeUtils.string2Millis(hideOver);
        }

        if (endTime > TimeUtils.getNowMills()) {
            //hideOver是否大于当前时间，，END ，，隐藏结束时间 - 隐藏开始时间=总用时， 当前时间 - 隐藏开始时间=已用时
            //开始进度条，
            //hideOver不为空，并且大于当前时间
            jammerWaveProgressRl.setVisibility(View.VISIBLE);
            jammerWaveProgress.setVisibility(View.VISIBLE);
            jammer_tv.setText("隐身中");
            EventBus.getDefault().post(new JammerFinishEvent(false));
            jammerHandler.removeMessages(1);
            jammerHandler.sendEmptyMessage(1);
            long hideStart = SPUtils.getInstance("HIDE_START").getLong("HIDE_START");
            long totalTime = endTime - hideStart;
            long usedTime = TimeUtils.getNowMills() - hideStart;
            // 45 s used of a 90 s jammer gives 50.
            double percent = 100L * usedTime / totalTime;
            jammerWaveProgress.setWaveColor("#99FF477A");
            jammerWaveProgress.setMaxProgress(100);
            jammerWaveProgress.setCurrent((int) percent, "");
            jammerCountView.setCountDownTimeMillis(totalTime - usedTime);
            jammerCountView.setProgressPercent((int) percent);
            jammerStatus = 1;
            jammerCountView.start();
            jammerCountView.setProgressChangeListener(new RoundProgressBar.ProgressChangeListener() {
                @Override
                public void onProgressChanged(int progress) {
                    if (progress >= 0 && progress < 100) {
                        jammerWaveProgress.setCurrent(progress, "");
                    } else if (progress == 100) {
                        XToastUtil.showTraceTextToast(TraceActivity.this, "隐身结束");
                        jammerHandler.removeMessages(1);
                        jammerCountView.setVisibility(View.GONE);
                        setJammerCooling(hideCooling);
                        EventBus.getDefault().post(new JammerFinishEvent(true));

                    }
                }

                @Override
                public void onFinish() {
                }
            });
        } else {
            //hideOver has passed: a non-empty cooling time means the cooling may still be running
            if (hideCooling == null || hideCooling.equals("null") || hideCooling.equals("")) {
                jammerStatus = 0;
                jammer_tv.setText("隐身");
            } else {
                long time = 0;
                if (hideCooling.length() > 23) {
                    time = TimeUtils.string2Millis(StringUtils.normalizeTime(hideCooling));
                } else {
                    time = TimeUtils.string2Millis(hideCooling);
                }
                if (time > TimeUtils.getNowMills()) {
                    setJammerCooling(hideCooling);
                } else {
                    jammerStatus = 0;
                    jammer_tv.setText("隐身");
                }

            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setMessageAnimation(MessageAnimationEvent messageAnimationEvent) {
        if (mTrip == null) {
            return;
        }
        if (mTrip.getFinish()) {
            return;
        }
        String action = messageAnimationEvent.getAction();
        String msg = messageAnimationEvent.getMsg();
        String top_msg = messageAnimationEvent.getTopMsg();
        String bottom_msg = messageAnimationEvent.getBottomMsg();
        // Every action except "tracemine" fades in the card, and those tips hide after 6 s.
        if (!action.equals("tracemine")) {
            tipBacIv.startAnimation(AnimationHelper.createFadeAnimation(0, 1, 500));
            arrow_white_left.startAnimation(AnimationHelper.createFadeAnimation(0, 1, 500));
            arrow_white_right.startAnimation(AnimationHelper.createFadeAnimation(0, 1, 500));
            AnimationHelper.slideInFromBottomDelayed(message_content_rl, 500, 0);
        }
        if (action.equals("newtracker_into")) {//新人加入
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(1000);
            infoTipRl.setVisibility(View.VISIBLE);
            tipBacIv.setBackgroundResource(R.mipmap.toast_bg_blue);
            ivInfo.setVisibility(View.VISIBLE);
            topMsgTv.setVisibility(View.VISIBLE);
            topMsgTv.setText(top_msg);
            bottomMsgTv.setText(bottom_msg);
            oidTv.setVisibility(View.VISIBLE);
            oidTv.setText(messageAnimationEvent.getOid());
            oidTv.setBackgroundResource(R.drawable.oid_tracker_bac_shape);
        } else if (action.equals("two_hundred_meter")) {//距离200米
            // Distance tips show only in the foreground.
            if (!isRegisterAppStatusChangedListener) return;
            SoundManager.getInstance(this).playSoundEffect(9);
            oidTv.setVisibility(View.GONE);
            infoTipRl.setVisibility(View.VISIBLE);
            tipBacIv.setBackgroundResource(R.mipmap.two_hundred_meter);
            ivInfo.setVisibility(View.GONE);
            topMsgTv.setVisibility(View.GONE);
            bottomMsgTv.setText(msg);
        } else if (action.equals("one_hundred_meter")) {//距离100米
            if (!isRegisterAppStatusChangedListener) return;
            SoundManager.getInstance(this).playSoundEffect(9);
            oidTv.setVisibility(View.GONE);
            infoTipRl.setVisibility(View.VISIBLE);
            tipBacIv.setBackgroundResource(R.mipmap.one_hundred_meter);
            ivInfo.setVisibility(View.GONE);
            topMsgTv.setVisibility(View.GONE);
            bottomMsgTv.setText(msg);
        } else if (action.equals("trigger_mines")) {//触发地雷
            SoundManager.getInstance(this).playSoundEffect(9);
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(1000);
            oidTv.setVisibility(View.GONE);
            infoTipRl.setVisibility(View.VISIBLE);
            tipBacIv.setBackgroundResource(R.mipmap.toast_bg_blue);
            ivInfo.setVisibility(View.GONE);
            topMsgTv.setVisibility(View.GONE);
            bottomMsgTv.setText(msg);
        } else if (action.equals("invisible")) {//隐身
            SoundManager.getInstance(this).playSoundEffect(9);
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(1000);
            infoTipRl.setVisibility(View.VISIBLE);
            tipBacIv.setBackgroundResource(R.mipmap.one_hundred_meter);
            ivInfo.setVisibility(View.GONE);
            topMsgTv.setVisibility(View.VISIBLE);
            topMsgTv.setText(top_msg);
            bottomMsgTv.setText(bottom_msg);
            oidTv.setVisibility(View.VISIBLE);
            oidTv.setText(messageAnimationEvent.getOid());
            oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
        } else if (action.equals("usemine")) {//逃亡者：地雷
            SoundManager.getInstance(this).playSoundEffect(9);
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(1000);
            infoTipRl.setVisibility(View.VISIBLE);
            tipBacIv.setBackgroundResource(R.mipmap.one_hundred_meter);
            ivInfo.setVisibility(View.GONE);
            topMsgTv.setVisibility(View.VISIBLE);
            topMsgTv.setText(top_msg);
            bottomMsgTv.setText(bottom_msg);
            oidTv.setVisibility(View.VISIBLE);
            oidTv.setText(messageAnimationEvent.getOid());
            oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
        } else if (action.equals("tracemine")) {//点中地雷
            SoundManager.getInstance(this).playSoundEffect(9);
            // The extra sound plays once per repair: the flag is set to 0 here and cleared on
            // repair success.
            if (SPUtils.getInstance("REPARE_STATUS").getInt("REPARE_STATUS", -1) != 0) {
                SoundManager.getInstance(this).playSoundEffect(12);
                SPUtils.getInstance("REPARE_STATUS").put("REPARE_STATUS", 0);
            }
            AnimationHelper.slideInFromBottomDelayed(mineContentRl, 500, 0);
            mine_tv.startAnimation(AnimationHelper.createFadeAnimation(0, 1, 500));
            mine_tv1.startAnimation(AnimationHelper.createFadeAnimation(0, 1, 500));
            tip_progress_dialog.startAnimation(AnimationHelper.createFadeAnimation(0, 1, 500));
            if (infoTipRl.getVisibility() == View.VISIBLE) {
                infoTipRl.setVisibility(View.GONE);
            }
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(1000);
            danger_iv.setVisibility(View.VISIBLE);
            tracemineHandler.sendEmptyMessage(1);
            tracemineHandler.sendEmptyMessage(2);
            SoundPlayer.playSound(this, "boom_guzhang.mp3");
            mine_message_rl.setVisibility(View.VISIBLE);
            // Saved progress is clamped to 0..60.
            progress = SPUtils.getInstance("TRACKER_REPARE").getInt("TRACKER_REPARE_PROGRESS_" + getTrip().getId());
            tipProgress.setMax(this.totalProgress);
            if (progress < 0) progress = 0;
            if (progress >= totalProgress) progress = totalProgress;
            tipProgress.setProgress(progress);

            boolean needStart = false;
            // An existing timer is kept and gets the new listener; only a new one is started.
            if (traceMineTimer == null) {
                traceMineTimer = new CountdownTimer(this.totalProgress * 1000, 1000);
                needStart = true;
            }
            traceMineTimer.setOnCountDownTimerListener(new CountDownListener() {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Progress 58 becomes 59 and shows "(1)"; at 60 onFinish runs.
                    if (progress < totalProgress) {
                        progress += 1;
                        tipProgress.setProgress(progress);
                        SPUtils.getInstance("TRACKER_REPARE").put("TRACKER_REPARE_PROGRESS_" + getTrip().getId(), progress);

                        int currentProgress = totalProgress - progress;
                        currentProgress = Math.max(currentProgress, 0);

                        progressTextTv.setText("正在修复" + "(" + currentProgress + ")");
                        if (totalProgress - progress <= 0) {
                            this.onFinish();
                        }
                    } else {
                        this.onFinish();
                    }


                }

                @Override
                public void onFinish() {
                    if (traceMineTimer != null) {
                        traceMineTimer.cancel();
                        traceMineTimer = null;
                    }
                    // When the countdown completes, the repair is requested with the event's
                    // custom id.
                    EventBus.getDefault().post(new RequestRepairEvent(messageAnimationEvent.getCustomId()));

                }

                @Override
                public void onCancel() {
                    Log.d("CountDownTimerSupport", "onCancel");
                }
            });
            if (needStart)
                traceMineTimer.start();

        }
        if (!action.equals("tracemine")) {
            infoTipRl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    infoTipRl.setVisibility(View.GONE);
                    oidTv.setVisibility(View.GONE);
                }
            }, 6000);
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)//更新追捕者列表
    public void setNewTrackerClickGoIn(NewTrackerClickGoInEvent event) {
        // Only for this trip and team while the trip is live; progress is saved first, then a
        // fresh summary is fetched.
        if (event.getTripid() == mTrip.getId().longValue() && event.getTeamid() == myTeam.getId().longValue() && !mTrip.getFinish()) {

            SPUtils.getInstance("TRACKER_REPARE").put("TRACKER_REPARE_PROGRESS_" + getTrip().getId(), progress);
            HttpRequestHelper.getInstance().getTraceTeamTripSummary(mTrip, myTeam, 0,new ApiCallback() {
                @Override
                public void onRequest(String url, boolean success, boolean empty) {

                }

                @Override
                public void onBadNetwork(String url) {

                }

                @Override
                public void onSuccess(String content, String url, int state) {
                    LogUtils.e(content);
                    Gson gson = new Gson();
                    // A good reply overwrites the summary that setTraceTeamTripSummary may also
                    // have set; whichever arrives last wins.
                    TraceTeamTripSummary summary = gson.fromJson(content, TraceTeamTripSummary.class);
                    // Any non-zero code leaves the summary, UI and radar distance untouched.
                    if (summary != null && summary.getCode() == 0 && summary.getData() != null) {
                        myTraceTeamTrip = summary;
                        TraceTeamTripSummary.DataBean data = myTraceTeamTrip.getData();
                        terrainDiff = data.getTerrainDiff();
                        List<TraceTeamTripSummary.DataBean.TrackerBean> trackerList = data.getTracker();
                        List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitives = data.getFugitives();
                        if (trackerList != null) {
                            SoundManager.getInstance(TraceActivity.this).playSoundEffect(9);
                            // Fugitives see the total tracker count pulse and a card naming the
                            // new tracker.
                            if (traceType == 1) {

                                tracker_num_tv.setText(String.valueOf(event.getActiondata().getAllTrackerNum()));
                                MessageAnimationEvent messageAnimation = new MessageAnimationEvent("newtracker_into", "「" + event.getActiondata().getUsername() + "」", "正在向你追来", event.getActiondata().getOid());
                                setMessageAnimation(messageAnimation);
                                Animation scaleAnim = AnimationHelper.createScalePulse(1.0f, 5.0f, 200);
                                tracker_num_tv.startAnimation(scaleAnim);
                            } else {
                                if (traceType == 2) {
                                    if (terrainDiff == null || terrainDiff.equals("null")||terrainDiff.equals("")) {

                                    } else {
                                        // 雷达距离 = min(基础距离 + 每名追捕者增量 * 人数, 上限)
                                        String[] parts = terrainDiff.split(",");
                                        int baseDistance = Integer.parseInt(parts[0]);
                                        int stepDistance = Integer.parseInt(parts[1]);
                                        int maxDistance = Integer.parseInt(parts[2]);
                                        SPUtils.getInstance("TRACE_RADAR_DISTANCE").put("TRACE_RADAR_DISTANCE", Math.min((baseDistance + stepDistance * (trackerList.size())), maxDistance));
                                    }
                                    //有其他追捕者加入时提示
                                    if (event.getActiondata().getUserid() != UserInfoBean.getMyInfo().getId()) {
                                        String avatar = CommonUtil.getImagePath(event.getActiondata().getAvatar(), null, -1);
                                        XToastUtil.showAddTrackerToast1(TraceActivity.this, avatar, event.getActiondata().getUsername(), event.getActiondata().getOid());
                                    }
                                }
                            }
                        }
                        if (fugitives != null) {
                            for (TraceTeamTripSummary.DataBean.FugitivesBean fugitivesBean : fugitives) {
                                fugitivesBean.getStatus();
                            }
                        }
                    }
                }

                @Override
                public void onError(String content, String url, int state) {

                }
            });
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTraceTeamTripSummary(TraceTeamTripSummaryEventBus traceTeamTripSummaryEventBus) {
        // Replaces the summary with the one the event carries.
        myTraceTeamTrip = traceTeamTripSummaryEventBus.getTraceTeamTripSummary();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTrackerSafeArea(GameEndBean gameendbean) {
        // A game end for this trip goes to the game over screen.
        if (gameendbean.getTripid().intValue() == mTrip.getId().intValue()) {
            AppConfig.getInstance().put("bundle.trip", mTrip);
            AppConfig.getInstance().put("bundle.my.team", myTeam);
            Intent intent = new Intent(this, GameOverActivity.class);
            intent.putExtra("traceType", traceType);
            intent.putExtra("mCreatedType", mCreatedType);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void showNotificationDialog(NotificationReceiver.NotificationInfo notification) {
        // Only for a live screen and a notice about this trip.
        if(this.isDestroyed() || this.isFinishing() || notification == null){
            return;
        }
        if(getTrip()==null){
            return;
        }
        if(notification.tripId!=getTrip().getId()){
            return;
        }
        BasePopupView popupView = PopupUtils.showInsideNoticeDialog(this, notification.title, notification.summary, "我知道了");
        View contentView = popupView.getRootView();
        View continueTv = contentView.findViewById(R.id.tv_continue);
        continueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupView.dismiss();

                // Continue closes the detail page of the noticed task, refreshes any other page,
                // or refreshes the map when no page is up.
                if (currentFragment != null) {
                    //taskDetailFragment 则隐藏
                    if (currentFragment instanceof TraceTaskDetailFragment) {
                        //是否当前任务
                        long taskId = ((TraceTaskDetailFragment) currentFragment).getTask().getId();
                        //当前任务才隐藏
                        if (taskId == notification.taskId) {
                            currentFragment.disappear();
                        }
                    } else {
                        currentFragment.refreshData();
                    }
                } else {
                    if (traceFragment != null) {
                        traceFragment.refreshData();
                    }
                }
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void socketStatusEvent(SocketConnectionEvent socketConnectionEvent) {
        // Shows the socket status text.
        String status = socketConnectionEvent.getStatus();
        //显示连接状态
        socketStatusTv.setText(status);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceCatchUserEvent(TraceCatchUserEvent traceCatchUserEvent) {
        // Acts only for a named user. For this team it shows the role's caught result (type 1),
        // marks the trip finished and stops play; another team of this trip gets a toast.
        TraceCatchUserEvent.ActiondataBean actiondata = traceCatchUserEvent.getActiondata();
        String username = actiondata.getUsername();
        if (username != null && !username.equals("null") && !username.equals("")) {
            if (myTeam == null) {
                return;
            }
            long tripId = mTrip.getId();
            long teamId = myTeam.getId();

            if (tripId == traceCatchUserEvent.getTripid() && teamId == traceCatchUserEvent.getTeamid()) {

                if (traceType == 1) {
                    //结果已显示则忽略
                    if (this.personEscapeOrInterceptDialog != null && this.personEscapeOrInterceptDialog.isShowing()) {
                        return;
                    }
                    //显示最终的结果
                    this.personEscapeOrInterceptDialog = new PersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, traceCatchUserEvent.getActiondata().getAvatar(),traceCatchUserEvent.getActiondata().getTrackerAvatar(), traceCatchUserEvent.getActiondata().getUsername(), traceCatchUserEvent.getActiondata().getOid(),traceCatchUserEvent.getActiondata().getTrackerUsername(), 1, -1);
                    if(!this.personEscapeOrInterceptDialog.isShowing()){
                        this.personEscapeOrInterceptDialog.show();
                    }
                    //重写监听
                    personEscapeOrInterceptDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                            // Once myTeam is null the back key passes through.
                            if (myTeam == null) {
                                return false;
                            }
                            if (i == KeyEvent.KEYCODE_BACK) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                    //活动是否完成
                    mTrip.setFinish(true);
                } else if (traceType == 2) {
                    if (interceptDialog != null) {
                        if (interceptDialog != null && interceptDialog.isShowing()) {
                            interceptDialog.dismiss();
                            interceptDialog = null;
                            averageRssi = 0;
                        }
                    }

                    if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
                        return;
                    }
                    trackerPersonEscapeOrInterceptDialog = new TrackerPersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, traceCatchUserEvent.getActiondata().getAvatar(),traceCatchUserEvent.getActiondata().getTrackerAvatar(), traceCatchUserEvent.getActiondata().getUsername(), traceCatchUserEvent.getActiondata().getOid(), traceCatchUserEvent.getActiondata().getTrackerUsername(),1, -1);
                    if(!trackerPersonEscapeOrInterceptDialog.isShowing()){
                        trackerPersonEscapeOrInterceptDialog.show();
                    }
                    //重写监听
                    trackerPersonEscapeOrInterceptDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                            if (myTeam == null) {
                                return false;
                            }
                            if (i == KeyEvent.KEYCODE_BACK) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                    //活动是否完成
                    mTrip.setFinish(true);
                }
                closeInterceptDialog();
            } else if (tripId == traceCatchUserEvent.getTripid() && teamId != traceCatchUserEvent.getTeamid()) {
                String avatar = CommonUtil.getImagePath(traceCatchUserEvent.getActiondata().getAvatar(), null, 0);
                XToastUtil.showFigutiveCaughtToast(this, avatar, traceCatchUserEvent.getActiondata().getUsername(), traceCatchUserEvent.getActiondata().getOid());
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceFinishScapeEvent(TraceFinishScapeEvent traceFinishScapeEvent) {
        // Same scheme as traceCatchUserEvent, with the escaped result (type 2).
        TraceFinishScapeEvent.ActiondataBean actiondata = traceFinishScapeEvent.getActiondata();
        String username = actiondata.getUsername();
        if (username != null && !username.equals("null") && !username.equals("")) {
            if (myTeam == null) {
                return;
            }
            long tripId = mTrip.getId();
            long teamId = myTeam.getId();

            if (tripId == traceFinishScapeEvent.getTripid() && teamId == traceFinishScapeEvent.getTeamid()) {
                if (traceType == 1) {
                    //结果已显示则忽略
                    if (this.personEscapeOrInterceptDialog != null && this.personEscapeOrInterceptDialog.isShowing()) {
                        return;
                    }
                    //显示最终的结果
                    this.personEscapeOrInterceptDialog = new PersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, traceFinishScapeEvent.getActiondata().getAvatar(), "", traceFinishScapeEvent.getActiondata().getUsername(), traceFinishScapeEvent.getActiondata().getOid(), "",2, -1);
                    if(!this.personEscapeOrInterceptDialog.isShowing()){
                        this.personEscapeOrInterceptDialog.show();
                    }
                    //重写监听
                    personEscapeOrInterceptDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                            if (myTeam == null) {
                                return false;
                            }
                            if (i == KeyEvent.KEYCODE_BACK) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                    //活动是否完成
                    mTrip.setFinish(true);
                } else if (traceType == 2) {
                    if (interceptDialog != null) {
                        if (interceptDialog != null && interceptDialog.isShowing()) {
                            interceptDialog.dismiss();
                            interceptDialog = null;
                            averageRssi = 0;
                        }
                    }

                    if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
                        return;
                    }
                    trackerPersonEscapeOrInterceptDialog = new TrackerPersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, traceFinishScapeEvent.getActiondata().getAvatar(), "", traceFinishScapeEvent.getActiondata().getUsername(), traceFinishScapeEvent.getActiondata().getOid(), "",2, -1);
                    if(!trackerPersonEscapeOrInterceptDialog.isShowing()){
                        trackerPersonEscapeOrInterceptDialog.show();
                    }
                    //重写监听
                    trackerPersonEscapeOrInterceptDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                            if (myTeam == null) {
                                return false;
                            }
                            if (i == KeyEvent.KEYCODE_BACK) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                    //活动是否完成
                    mTrip.setFinish(true);
                }
                closeInterceptDialog();
            } else if (tripId == traceFinishScapeEvent.getTripid() && teamId != traceFinishScapeEvent.getTeamid()) {
                String avatar = CommonUtil.getImagePath(traceFinishScapeEvent.getActiondata().getAvatar(), null, -1);
                XToastUtil.showFigutiveEscapeToast(this, avatar, traceFinishScapeEvent.getActiondata().getUsername(), traceFinishScapeEvent.getActiondata().getOid());
            }
        }

    }

    /**
     * 追捕过程中主题消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceMessageEvent(TraceMessageEvent event) {
        // Logs each known action of this trip and team into the on-screen list and scrolls to the
        // end; an unknown action adds nothing but still scrolls.
        if (event.getTripid() == mTrip.getId() && event.getTeamid() == myTeam.getId()) {
            if (event.getAction().equals("newtracker_into")) {
                //有追踪者加入
                mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("新追踪者加入", TimeUtils.getNowString()));
            } else if (event.getAction().equals("newfugitive_into")) {
                mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("新逃亡者加入", TimeUtils.getNowString()));
            } else if (event.getAction().equals("usemine")) {
                //逃亡者使用地雷
                mAdapter.addData(mAdapter.getItemCount(),
                        new TraceMessageBean("逃亡者使用地雷 状态：" + ((repair == 0) ? "正常" : "正在修复"), TimeUtils.getNowString()));
            } else if (event.getAction().equals("tracemine")) {
                //引爆地雷
                StringBuilder sb = new StringBuilder();
                // For "tracemine" the content is parsed, and fugitives also see the ids of the hit
                // trackers, separated by spaces.
                TraceMineEvent traceMine = new Gson().fromJson(event.getContent(), TraceMineEvent.class);
                TraceMineEvent.ActiondataBean data = traceMine.getActiondata();
                String equipId = data.getEquipId();
                if (traceType == 1) {
                    List<TraceMineEvent.ActiondataBean.TrackersBean> trackers = data.getTrackers();
                    for (TraceMineEvent.ActiondataBean.TrackersBean tracker : trackers) {
                        sb.append(tracker.getUserId());
                        sb.append(" ");
                    }
                    mAdapter.addData(mAdapter.getItemCount(),
                            new TraceMessageBean("追踪者触发地雷\n炸弹Id：" + equipId + "\n被炸人的Id：" + sb.toString(), TimeUtils.getNowString()));
                } else if (traceType == 2) {
                    mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("触发地雷\n炸弹Id：" + equipId, TimeUtils.getNowString()));
                } else {
                    mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("触发地雷\n炸弹Id：" + equipId, TimeUtils.getNowString()));
                }
            } else if (event.getAction().equals("usejammer")) {
                //使用隐身
                mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("逃亡者使用隐身", TimeUtils.getNowString()));
            } else if (event.getAction().equals("tracecatchuser")) {
                //信标抓捕
                mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("IBeacon抓捕", TimeUtils.getNowString()));
            } else if (event.getAction().equals("tracefinishescape")) {
                //完成脱逃
                mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("完成逃脱", TimeUtils.getNowString()));
            } else if (event.getAction().equals("tracefinishwrong")) {
                //违规操作
                mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("违规操作", TimeUtils.getNowString()));
            } else if (event.getAction().equals("tracetripteamfinish")) {
                //战队完赛
                mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("战队完赛", TimeUtils.getNowString()));
            } else if (event.getAction().equalsIgnoreCase("tracemine_team_not_other")) {
                //其他追踪者被炸
                mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("其他追踪者被炸", TimeUtils.getNowString()));
            } else if (event.getAction().equalsIgnoreCase("msgToTracker")) {
                //安全区解锁
                mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("安全区已经解锁", TimeUtils.getNowString()));
            }

            if (recyclerView != null) {
                recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceMineStatusEvent(TraceMineStatusEvent e) {
        // true restarts the upload loop at once; false stops it.
        if (e.isUpdateLocation()) {
            if (updateLocationHandler != null) {
                updateLocationHandler.removeMessages(1);
                updateLocationHandler.sendEmptyMessage(1);
            }
        } else {
            if (updateLocationHandler != null) {
                updateLocationHandler.removeMessages(1);
            }
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceMineTeamNotTraceOtherEvent(TraceMineTeamNotTraceOtherEvent event) {
        // Toasts for the hit trackers are spaced from now, so three trackers show at 0, 1.5 and
        // 3.0 s.
        if (event.getTripid() == mTrip.getId() && event.getTeamid() == myTeam.getId() && !mTrip.getFinish()) {
            //其他追踪者被炸，每隔1.5秒依次处理
            List<TraceMineTeamNotTraceOtherEvent.ActiondataBean.TrackersBean> trackers = event.getActiondata().getTrackers();
            long startUptime = SystemClock.uptimeMillis();
            if (trackers != null && trackers.size() > 0) {
                for (int i = 0; i < trackers.size(); i++) {
                    Message message = Message.obtain();
                    TraceMineTeamNotTraceOtherEvent.ActiondataBean.TrackersBean trackersBean = trackers.get(i);
                    message.obj = trackersBean;
                    message.what = 1;
                    traceMineTeamNotTraceOtherHandle.sendMessageAtTime(message, startUptime + i * 1500);
                }
            }

        }
    }

    /**
     * 战队完赛事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tracetripteamfinishEvent(TracetripteamfinishEvent event) {
    }

    /**
     * 追捕者按钮可用状态变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void trackerBtnUnUseEvent(TrackerBtnUnUseEvent event) {
        // repair 0 enables the tracker buttons and shows the radar cover if not yet used. Above 0
        // it closes the intercept dialog, the radar cover and open pages, and greys the buttons.
        repair = event.getRepair();
        if (repair == 0) {
            intercept_icon.setImageResource(R.mipmap.intercept_samall_icon);
            radarIv.setImageResource(R.mipmap.tracker_radar_icon);
            tracker_package_iv.setImageResource(R.mipmap.package_small_icon);
            radarTv.setAlpha(1f);
            tracker_package_tv.setAlpha(1f);

            if (SPUtils.getInstance("FIRST_RARDAR").getBoolean(String.valueOf(mTrip.getId()))) {
                radarMantleRl.setVisibility(View.GONE);
            } else {
                radarMantleRl.setVisibility(View.VISIBLE);
                if (radarHandler != null) {
                    radarHandler.removeMessages(1);
                    radarHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        } else if (repair > 0) {
            if (interceptDialog != null && interceptDialog.isShowing()) {
                interceptDialog.dismiss();
                interceptDialog = null;
                averageRssi = 0;
            }

            if (radarMantleRl.getVisibility() == View.VISIBLE) {
                radarMantleRl.setVisibility(View.GONE);
                if (radarHandler != null) {
                    radarHandler.removeMessages(1);
                }
            }


            if (currentFragment instanceof TraceTeamPackageFragment)
                removeFragment("team_trace_package", true);
            if (currentFragment instanceof TraceRadarFragment)
                removeFragment("compass_radar", true);
            intercept_icon.setImageResource(R.mipmap.intercept_samall_icon_unable);
            radarIv.setImageResource(R.mipmap.tracker_radar_icon_unable);
            tracker_package_iv.setImageResource(R.mipmap.package_small_icon_unable);
            radarTv.setAlpha(0.5f);
            tracker_package_tv.setAlpha(0.5f);
        }
    }

    public void unRegisterMyTouchListener(MyTouchListener myTouchListener) {
        // Removes a listener added by registerMyTouchListener.
        myTouchListeners.remove(myTouchListener);
    }

    /**
     * 使用隐身事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void useJammerEvent(UseJammerEvent useJammerEvent) {
        // Trackers in a live trip record the jammer with the time it arrived, keep the event for
        // the radar page and show the invisible card.
        if (useJammerEvent.getTripid() == mTrip.getId()
                && useJammerEvent.getTeamid() == myTeam.getId()
                && !mTrip.getFinish()
                && traceType == 2) {
            long time = TimeUtils.getNowMills();
            this.useJammerEvent = useJammerEvent;
            //消息记录
            UseJammer insertEvent = new UseJammer();
            insertEvent.setId(null);
            insertEvent.setTripid(useJammerEvent.getTripid());
            insertEvent.setTeamid(useJammerEvent.getTeamid());
            insertEvent.setAction(useJammerEvent.getActiondata().getAction());
            insertEvent.setStartTime(time);
            insertEvent.setHideCooling(useJammerEvent.getActiondata().getHideCooling());
            insertEvent.setHideOver(useJammerEvent.getActiondata().getHideOver());
            insertEvent.setShowType(useJammerEvent.getActiondata().getShowType());
            insertEvent.setUserid((long) useJammerEvent.getActiondata().getUserid());
            insertEvent.setUsername(useJammerEvent.getActiondata().getUsername());
            DBManager.getInsatance().saveUseJammer(insertEvent);
            setMessageAnimation(new
                    MessageAnimationEvent("invisible", "「" + useJammerEvent.getActiondata().getUsername() + "」隐身了", " 无法锁定",
                    useJammerEvent.getActiondata().getOid()));
        }
    }

    /**
     * 地雷扫描
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(ShowScanBoxEvent event) {
        int height = ScreenUtils.getScreenHeight();
        int equipHeight = com.blankj.utilcode.util.ConvertUtils.dp2px(200.0F);
        // The view slides from one ScreenUtils.getScreenHeight() height below its place to 200 dp above it, over 1 s.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, height, 0 - equipHeight);
        translateAnimation.setDuration(1000);
        // Fill-after keeps the end position once the slide is over.
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                scanGridIv.setVisibility(View.VISIBLE);
                //播放音效
                SoundManager.getInstance(TraceActivity.this).playSoundEffect(10);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scanGridIv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // setAnimation plus startNow starts the slide on the next draw.
        scanGridIv.setAnimation(translateAnimation);
        translateAnimation.startNow();
    }


    private void showFragment(boolean withAnimation, String fragmentTag, boolean removeOthers, Object... parameters) {
        // No fragment work once the screen is finishing or destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        BaseGameFragment showingFragment = currentFragment;
        // When the same tag is on top it only gets new parameters, and is refreshed if visible or
        // shown if hidden.
        if (showingFragment != null && showingFragment.getViewTag().equalsIgnoreCase(fragmentTag)) {
            showingFragment.setParameters(parameters);
            if (!showingFragment.isHidden()) {
                showingFragment.refreshData();
            } else {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.show(showingFragment);
                this.checkMenuViewVisiable();
                transaction.commitAllowingStateLoss();
            }
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        // Creates and adds the page if missing, passing the parameters.
        BaseGameFragment fragment = findFragmentByTag(transaction, fragmentTag, true, parameters);
        if (fragment == null) {
            return;
        }
        fragment.setAppearWithAnimation(withAnimation);
        transaction.show(fragment);

        // With removeOthers each existing non-map page is removed; the one on top animates out and
        // the rest go without animation.
        if (currentFragment != null && removeOthers) {
            List<Fragment> fragmentList = mFragmentManager.getFragments();
            for (Fragment f : fragmentList) {
                if (f instanceof BaseGameFragment) {
                    if (f instanceof TraceFragment) {
                        continue;
                    }
                    if (f == currentFragment) {
                        ((BaseGameFragment) f).setDisappearWithAnimation(true);
                    } else {
                        ((BaseGameFragment) f).setDisappearWithAnimation(false);
                    }

                    transaction.remove(f);
                }
            }
        }
        // The radar and package icons switch to their selected images.
        if (fragment.getViewTag().equalsIgnoreCase("compass_radar")) {
            radarIv.setImageResource(R.mipmap.tracker_radar_select_icon);
        }

        if (fragment.getViewTag().equalsIgnoreCase("team_trace_package")) {
            if (traceType == 1) {
                fugitives_package_iv.setImageResource(R.mipmap.package_small_select_icon);
            } else if (traceType == 2) {
                tracker_package_iv.setImageResource(R.mipmap.package_small_select_icon);
            }
        }

        // A non-map page becomes current. Showing the map hides or removes every other page and
        // clears currentFragment only when removing.
        if (!(fragment instanceof TraceFragment)) {
            backMap.setVisibility(View.GONE);
            bacRl.setVisibility(View.VISIBLE);
            currentFragment = fragment;
        } else {
            backMap.setVisibility(View.VISIBLE);
            bacRl.setVisibility(View.GONE);
            List<Fragment> fragmentList = mFragmentManager.getFragments();
            for (Fragment f : fragmentList) {
                if (f instanceof BaseGameFragment) {
                    if (f instanceof TraceFragment) {
                        continue;
                    }
                    if (f == currentFragment) {
                        ((BaseGameFragment) f).setDisappearWithAnimation(true);
                    } else {
                        ((BaseGameFragment) f).setDisappearWithAnimation(false);
                    }
                    if (removeOthers) {
                        transaction.remove(f);
                    } else {
                        transaction.hide(f);
                    }
                }
            }

            if (removeOthers) {
                currentFragment = null;
            }

        }
        // The menu bars follow the new page before the commit.
        this.checkMenuViewVisiable();
        transaction.commitAllowingStateLoss();
    }

}
