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
import com.blankj.utilcode.util.g0_2;
import com.bumptech.glide.c_2;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.SELROLIAClient;

import proxy.LocalProxy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpRequestHelper;

import callback.TraceEventCallback;

import timer.CountdownTimer;

/**
 * Screen for a trace session. It uploads its own position every second, shows a network-loss
 * dialog that depends on traceType, and plays the on-screen effects for a mine hit.
 */
public class TraceActivity extends BaseActivity implements AMapLocationListener,
        OnFragmentAppearListener,
        OnTaskSelectListener, OnTaskDetailListener, OnMapFragmentListener, OnRequestClueInfoListener, OnCompassFragmentListener, View.OnClickListener, g0_2.c_2, TraceEventCallback {

    private static final String TAG = "RoomActivity";
    /**
     * Values for msg.what. They must stay distinct from each other within the handler that
     * receives them.
     */
    private static final int SHOW_MARKER_NAME_MESSAGE = 1102;

    private static final int SHOW_TIP_MESSAGE_VIEW = 1104;
    private static final int SHOW_DILOG_MESSAGE_EQUIP = 1105;
    /**
     * These statics are shared by every instance of the activity, not held per screen.
     */
    private static TripBean mTrip;
    private static TripRankBean mRankBean;
    private static LatLng msMyGPS;
    private static TeamInfoBean myTeam;
    private static LocationTaskBean mCurrentLocationTaskBean;


    /**
     * A weak reference, so this static does not keep a finished activity from being collected.
     * get() may return null.
     */
    private static WeakReference<TraceActivity> instance;

    /**
     * Static, so it is shared by all instances of this activity and outlives each one. The lint
     * warning for that is suppressed here.
     */
    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment;

    public static final String RECEIVER_ACTION = "location_in_background";

    /**
     * INTERNET and MODIFY_AUDIO_SETTINGS are normal permissions granted at install. Of these
     * three, only RECORD_AUDIO needs a runtime grant.
     */
    private static final String[] MANDATORY_PERMISSIONS = {
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.INTERNET
    };
    private int mCreatedType;

    private boolean isJoinRoomSuccess;
    //回调声音大小的Map
    private static Map<String, Double> voiceMap = new ConcurrentHashMap<>();
    private int jammerStatus = -1;
    private int detectStatus = -1;
    private int eavesdropStatus = -1;
    //追捕类型
    private int traceType = 0;
    private String traceBeginEndTime;
    private TextView bottomMsgTv, topMsgTv, textTitle, progressTextTv, gameBorderProgressTv;
    private RelativeLayout infoTipRl, detectBac, eavesdropBac, jammerBac, bacRl;
    private ProgressBar tipProgress, gameBorderProgress;
    private ImageView detectIv, eavesdropIv;

    private String terrainDiff;
    private String hideOver;
    private String hideCooling;
    private String wiretapOver;
    private String wiretapCooling;
    private int showType = -1;
    private int fugitiveId;
    //接受广播
    private NetBroadcastReceiver netBroadcastReceiver;
    private String macAddress;
    private String trackerIbeacon;
    private int ibeaconType = 0;
    private BluetoothAdapter blueToothadapter;
    private boolean isUploadLocation;
    private boolean isOfflineSuccess;
    private boolean isLocationEnable;


    public static int outLineTime;
    public static int violationsTime;
    public int oldOutLineTime = -1;
    private int uploadIbeaconFlag;


    private long ibeaconDialogShowTime;

    private final Ble<BleRssiDevice> ble = Ble.getInstance();
    private int fugitivesRssi = 85;
    private int trackRssi = 75;
    private long radarMill;
    private RelativeLayout tip_progress_dialog;//进度显示框
    private int progress = 1;//默认进度为1
    private int totalProgress = 60;//总进度60

    //各个控件
    private RelativeLayout center, center_right, titleRl, rootView, center_right_content, tracker_radar, tracker_intercept, tracker_package, placeRl;
    private LinearLayout formalLl;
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
    private int gameBorderStatus;
    private TraceMessageAdapter mAdapter;
    private DragFloatActionButton mToggleMuteButton;

    private SELROLIAClient mClient;
    private QNMicrophoneAudioTrack mMicrophoneTrack;
    private String mRoomId;
    private String mRoomToken;

    private TraceFragment traceFragment;
    private TextView radarTv;
    private RelativeLayout fugitives_bottom_buttons, tracker_bottom_buttons, fugitives_package, mineRl, mineContentRl;
    private TextView fugitives_package_tv, count_down_tv, trace_time_finish_tv;
    private ImageView fugitives_package_iv, scanGridIv;

    private EquipTraceDialog equipNewdialog;
    private TrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog;
    private SafeAreaDialog safeAreaDialog;
    private InterceptDialog interceptDialog;
    private PersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;
    private TraceCheckDialog trackerBlueDialog;
    private NetWorkDialog netWorkDialog;
    private NetWorkTrackerDialog netWorkTrackerDialog;
    private NetWorkNotGoodTrackerDialog netWorkNotGoodTrackerDialog;

    private OutLineDialog outLineDialog;
    private double averageRssi;
    private boolean isShowRealLocationDialog;
    private CheckDialog breakRuleDialog;
    private TestClearDialog testClearDialog;
    private TraceLoadingDialog traceLoadingDialog;
    private ImageView ivInfo;
    private TextView socketStatusTv;
    private TextView oidTv;
    private TextView rssiTv, testTv;
    private UseJammerEvent useJammerEvent;
    private List<MessageTeamBean> mEquipNoticeList;
    /**
     * Static arrays of two ints, shared by all instances and written in place.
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
    private CountDownTimer safeAreaOpenTimer, safeAreaCloseTimer;
    private CountdownTimer traceMineTimer;

    private int countMine;
    private int dangerLevel = -1;
    private int saftyTime;
    private int mapStyle;
    private float accuracy;
    private Date cTime;
    private Date endTime;
    private boolean temphideBottomButtons;
    private e5.f_2 refreshLayout;

    private AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    public interface MyTouchListener {
        boolean onTouchEvent(MotionEvent ev);
    }


    // 保存MyTouchListener接口的列表
    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<>();


    private int repair;
    private int batter;
    private LimitedQueue<Integer> lqueue;

    private Handler noNetHandler = new Handler();
    /**
     * Shows the network-loss dialog for the current role. Only traceType 1 and 2 get a dialog; any
     * other value does nothing.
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

                // Returning true for the back key consumes it, so this dialog cannot be closed
                // with back. Both the down and the up event are swallowed.
                netWorkDialog.setOnKeyListener((dialog, keyCode, event) -> event.getKeyCode() == KeyEvent.KEYCODE_BACK);
            } else if (traceType == 2) {
                // The intercept dialog is closed and averageRssi reset to 0 before the network
                // dialog is shown, so a stale RSSI average is not carried over.
                if (interceptDialog != null && interceptDialog.isShowing()) {
                    interceptDialog.dismiss();
                    interceptDialog = null;
                    averageRssi = 0;
                }
                // The dialog is built once and reused. Its listener reads the field, so the field
                // must still hold this dialog when the button is pressed.
                if (netWorkTrackerDialog == null) {
                    netWorkTrackerDialog = new NetWorkTrackerDialog(TraceActivity.this, new NetWorkTrackerDialog.OnCheckNetListener() {
                        @Override
                        public void OnCheckNetClick() {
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

    private boolean isRegisterAppStatusChangedListener;
    private LocalProxy proxy;

    // 1：循环显示花屏效果；2：红色提示淡入后淡出
    private Handler tracemineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    c_2.x(TraceActivity.this).d().L0(R.drawable.boomed_hua_ping).E0(danger_iv);

                    Random ran = new Random();
                    int num2 = ran.nextInt(30);
                    // num2 is 0..29, and num2 % 26 folds 26..29 back to 0..3, so finalNum is 5..30
                    // and alpha is 0.05..0.30. Alphas 0.05 to 0.08 come up twice as often as the
                    // rest.
                    int finalNum = 5 + num2 % 26;
                    danger_iv.setAlpha(finalNum / 100f);
                    // Re-posts itself every 100 ms, so the flicker runs until message 1 is removed
                    // from this handler.
                    tracemineHandler.sendEmptyMessageDelayed(1, 100);
                    break;
                case 2:
                    // Fades in over 1000 ms, then a second animation fades out over 1000 ms and
                    // hides the view, about two seconds in all.
                    Animation animation = AnimationHelper.createAlphaAnimation(0.0f, 1.0f, 1000);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Made visible only when the fade-in starts, and set to GONE again
                            // when the fade-out ends.
                            boom_red_iv.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            Animation animation1 = AnimationHelper.createAlphaAnimation(1.0f, 0.0f, 1000);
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

    private int boomed_id_status = -1;


    // 每秒上报一次位置
    private Handler updateLocationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A latitude or longitude of exactly 0 is treated as no fix yet, and that tick is
            // skipped.
            if (msMyGPS != null && msMyGPS.latitude != 0 && msMyGPS.longitude != 0) {
                // 无论什么游戏状态，都定时上报位置信息
                if (myTraceTeamTrip != null) {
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

                    // Coordinates are sent as text with six decimals, e.g. 30.2741 becomes
                    // "30.274100".
                    HttpRequestHelper.getInstance().uploadLocation(getTrip().getId(), getMyTeam().getId(), UserInfoBean.getMyInfo().getId(), myTraceTeamTrip.getData().getImage(), System.currentTimeMillis(), String.format("%.6f", msMyGPS.latitude), String.format("%.6f", msMyGPS.longitude), jsonObject, TraceActivity.this);
                }
            }
            // Rescheduled after every run, even when nothing was uploaded, so the one-second loop
            // keeps going until its messages are removed.
            updateLocationHandler.sendEmptyMessageDelayed(1, 1000);
        }
    };
    private TraceEquipBean.DataBean detectEquipBeanData;
    private TraceEquipBean.DataBean eavesdropEquipBeanData;
    private TraceEquipBean.DataBean jammerEquipBeanData;
    private TraceEquipBean.DataBean mineEquipBeanData;
    private long packageMill;

    private long startScanedTime;
    private TraceTeamTripSummary myTraceTeamTrip;

    private Handler traceMineTeamNotTraceOtherHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj must be a TrackersBean. Any other type throws ClassCastException, and null
            // fails on getAvatar().
            TraceMineTeamNotTraceOtherEvent.ActiondataBean.TrackersBean trackersBean = (TraceMineTeamNotTraceOtherEvent.ActiondataBean.TrackersBean) msg.obj;

            String imagePath = CommonUtil.getImagePath(trackersBean.getAvatar(), null, -1);
            XToastUtil.traceMineTeamNotTraceOtherEvent(TraceActivity.this, imagePath, trackersBean.getUsername(), trackersBean.getOid());
        }
    };
    private FragmentManager mFragmentManager;

}
