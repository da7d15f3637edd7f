/*
 * Runs the many-fugitive chase screen for one player, whose role (fugitive or tracker) comes from
 * the server summary. Start-up reads the trip and team from AppConfig or the intent, fetches
 * whichever is missing, then requests the summary. The summary's success sets the role, beacon and
 * rule fields, fills the shared fugitive-beacon map, starts the Bluetooth scan, the once-a-second
 * beacon check and the once-a-second location upload, and adds the map page. Scan hits stamp
 * beacons with signal strength and time, and the check reads these to raise the lost-band or
 * intercept dialogs. Service messages and EventBus events drive the result dialogs and page
 * changes; showFragment and removeFragment switch pages by tag, with currentFragment holding the
 * top non-map page. The trip, team, position and current task live in statics that other classes
 * read through static getters, and onDestroy clears them.
 */
package cn.com.elnetor.app.itasktour.cathchmore.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;
import callback.TraceEventCallback;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.cathchmore.ble.BleRssiDevice;
import cn.com.elnetor.app.itasktour.cathchmore.dialog.GrabCheckDialog;
import cn.com.elnetor.app.itasktour.cathchmore.dialog.GrabInterceptDialog;
import cn.com.elnetor.app.itasktour.cathchmore.dialog.GrabNetWorkDialog;
import cn.com.elnetor.app.itasktour.cathchmore.dialog.GrabPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.itasktour.cathchmore.dialog.GrabTrackerPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.itasktour.cathchmore.dialog.InfectGameOverDialog;
import cn.com.elnetor.app.itasktour.cathchmore.fragment.GrabCompassTraceFragment;
import cn.com.elnetor.app.itasktour.cathchmore.fragment.GrabTasksListTraceFragment;
import cn.com.elnetor.app.itasktour.cathchmore.fragment.GrabTraceCompassHelpFragment;
import cn.com.elnetor.app.itasktour.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.itasktour.cathchmore.fragment.GrabTraceLocationTaskFinishFragment;
import cn.com.elnetor.app.itasktour.cathchmore.fragment.GrabTraceNewClueFragment;
import cn.com.elnetor.app.itasktour.cathchmore.fragment.GrabTraceRadarFragment;
import cn.com.elnetor.app.itasktour.cathchmore.fragment.GrabTraceTaskCompassFragment;
import cn.com.elnetor.app.itasktour.cathchmore.fragment.GrabTraceTaskDetailFragment;
import cn.com.elnetor.app.itasktour.cathchmore.fragment.GrabTraceTaskHistoryFragment;
import cn.com.elnetor.app.itasktour.cathchmore.fragment.GrabTraceTeamPackageFragment;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.FugitibeIbeaconBean;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GameEndBean;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabBreakRuleEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceCatchUserEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceFinishScapeEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabUseJammerEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.InfectJoinTrackerEvent;
import cn.com.elnetor.app.itasktour.funbase.JumpFinishFragmentEvent;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.MessageBaseBean;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.TTLocationBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.GeoFenceStatusEvent;
import cn.com.elnetor.app.itasktour.funbase.RepairStatusEvent;
import cn.com.elnetor.app.itasktour.funbase.RequestRepairEvent;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.TripRankBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.funbase.UserLocalData;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.MessageAnimationEvent;
import timer.CountDownListener;
import timer.CountdownTimer;
import cn.com.elnetor.app.itasktour.notification.NetBroadcastReceiver;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.LocationUtils;
import cn.com.elnetor.app.itasktour.util.NavigationBarUtil;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.SoundPlayer;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.itasktour.view.plot.PlotBean;
import cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.itasktour.view.plot.Story;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;
import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import config.AppConfig;

/**
 * 抓鬼（多逃亡者）追捕活动主界面<p/>
 * 包含追捕者主界面和逃亡者主界面
 *
 * Hosts the grab fragments the way TraceActivity hosts the one-fugitive ones. traceType selects
 * the role: 1 is a fugitive and 2 is a tracker. The many-fugitive summary
 * (api/mobile/manyFugitives/trace-team-trip-summary) sets the role, and the map fragment is shown
 * once it is known.
 */
public class GrabTraceActivity extends BaseActivity implements AMapLocationListener,
        OnFragmentAppearListener,
        OnTaskSelectListener, OnTaskDetailListener, OnMapFragmentListener, OnRequestClueInfoListener, OnCompassFragmentListener, View.OnClickListener, Utils.OnAppStatusChangedListener, TraceEventCallback {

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
     */
    private static TeamInfoBean myTeam;
    /**
     * 当前选中的组队任务
     */
    private static LocationTaskBean mCurrentLocationTaskBean;

    private static WeakReference<GrabTraceActivity> instance;

    /**
     * 当前Fragment
     */
    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment;

    //回调声音大小的Map
    private static Map<String, Double> voiceMap = new ConcurrentHashMap<>();

    /**
     * 扫描到的逃亡者信标，键为信标地址
     */
    public static Map<String, FugitibeIbeaconBean> fugitibeIbeaconBeanMap = new ConcurrentHashMap<>();

    /**
     * 掉线缓冲时间
     */
    public static int outLineTime;
    /**
     * 犯规缓冲时间
     */
    public static int violationsTime;
    /**
     * 尚未关闭的安全区关闭结果弹框数量
     */
    public static int dialogNum;
    /**
     * 是否只能抓捕锁定的逃亡者
     */
    public static boolean isCatchLockerFugitive;
    /**
     * 逃亡者（自己）的名字和头像
     */
    public static String fugitiveName;
    /**
     * Set from the summary's image together with fugitiveName; both go into every GrabCheckDialog
     * this screen builds.
     */
    public static String fugitiveAvatar;

    /**
     * 背包图标在屏幕上的位置：逃亡者 / 追捕者
     */
    public static int[] position = new int[2];
    /**
     * Like position, filled in onWindowFocusChanged with the on-screen x and y of the tracker's
     * package icon. Being static, each array holds whatever the last instance wrote.
     */
    public static int[] trackerPosition = new int[2];

    /**
     * The only message code used by updateLocationHandler; removeMessages with it stops the upload
     * loop.
     */
    private static final int MSG_UPLOAD_LOCATION = 1;

    /**
     * 0:正式发布 1:测试
     */
    private int mCreatedType;
    /**
     * From the "mapStyle" extra, default 1, and passed to the map page as its second parameter.
     */
    private int mapStyle;
    //追捕类型
    // 1:逃亡者，2：追捕者
    private int traceType = 0;
    /**
     * From the summary. For a fugitive, 1 turns on the own-band check, so the band must keep being
     * seen by the scan or the lost-signal dialog appears.
     */
    private int ibeaconType;
    /**
     * Non-zero while a tracker repairs after hitting a mine. It blocks the radar, the package and
     * the intercept check. Set to 1 by the tracemine event, and reset by a successful
     * RepairStatusEvent or by the next summary.
     */
    private int repair;
    //触雷后的修复倒计时，60秒
    private CountdownTimer traceMineTimer;
    /**
     * Minutes before the end time at which the safe zone opens; onLocationChanged subtracts it to
     * build the compass countdown.
     */
    private int saftyTime;
    /**
     * Largest absolute RSSI that counts as near in the intercept check. Smaller numbers are
     * stronger signals, so with 75 a reading of 60 passes and 80 does not.
     */
    private int trackRssi = 75;
    /**
     * Address of the player's own band, from the summary; a scan hit on it refreshes
     * startScanedTime.
     */
    private String macAddress;
    /**
     * Parsed from the "endTime" extra; onLocationChanged uses it only when the trip has no end
     * time of its own.
     */
    private Date endTime;
    /**
     * This field and packageMill record when the radar and package pages were last closed. onClick
     * ignores a reopen within 800 ms of that moment.
     */
    private long radarMill;
    private long packageMill;
    /**
     * Last time the own band was seen. A value of 0 means not seen since start, or reset on going
     * to the background, and the check treats that as lost at once.
     */
    private long startScanedTime;
    /**
     * When the intercept dialog last opened; with no fugitive near, the dialog is dismissed 15 s
     * after this.
     */
    private long ibeaconDialogShowTime;
    /**
     * Set in onCreate and onForeground, and cleared in onBackground. The fugitive's band and
     * Bluetooth checks run only while it is true.
     */
    private boolean isRegisterAppStatusChangedListener;
    /**
     * Latest successful summary. The location upload also reads the player's name, oid and image
     * from it.
     */
    private TraceTeamTripSummary myTraceTeamTrip;
    /**
     * Last jammer event for this trip and team while playing tracker; passed to the radar page
     * whenever it opens.
     */
    private GrabUseJammerEvent useJammerEvent;

    private RelativeLayout rootView, titleRl, bacRl, tracker_radar, tracker_package, fugitives_package;
    private View fugitives_bottom_buttons, tracker_bottom_buttons;
    private LinearLayout formalLl;
    private ImageView backMap, radarIv, tracker_package_iv, fugitives_package_iv;
    private TextView testTv, textTitle, count_down_tv;

    private FragmentManager mFragmentManager;
    /**
     * The map page, kept apart from currentFragment, which never holds the map. It is null until
     * the first summary creates it, and again after onNewIntent or after the map page is removed.
     */
    private GrabTraceFragment traceFragment;

    /**
     * Fugitive-only rule dialog, of type 1 (band lost), 2 (Bluetooth off) or 3 (location off). One
     * instance is reused while it exists, and the field is nulled whenever the code here dismisses
     * it for good.
     */
    private GrabCheckDialog breakRuleDialog;
    private GrabNetWorkDialog netWorkDialog;
    /**
     * A single intercept dialog reused for whichever fugitive is nearest; a new target is set only
     * while it is not showing.
     */
    private GrabInterceptDialog interceptDialog;
    /**
     * While this dialog, the tracker's version below or the infect game-over dialog is showing,
     * isResultDialogShowing is true. The beacon and Bluetooth checks and the jump to the finish
     * screen then hold back.
     */
    private GrabPersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;
    private GrabTrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog;
    private InfectGameOverDialog infectGameOverDialog;

    /**
     * Reports connectivity changes to onNetChange; registered in onCreate and unregistered in
     * onDestroy.
     */
    private NetBroadcastReceiver netBroadcastReceiver;
    private AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Created lazily by getProxy and shut down in onDestroy.
     */
    private HttpProxyCacheServer proxy;
    /**
     * Library singleton. Scan results go to scanCallback, which stamps the beacons while holding
     * this object's locker.
     */
    private final Ble<BleRssiDevice> ble = Ble.getInstance();

    /**
     * Pages register through this to see every touch before normal dispatch. The boolean results
     * are ignored, so a listener cannot consume a touch.
     */
    public interface MyTouchListener {
        boolean onTouchEvent(MotionEvent ev);
    }

    // 保存MyTouchListener接口的列表
    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<>();

    // 每秒上报一次位置
    private Handler updateLocationHandler = new Handler() {
        // Each run uploads the position when a fix, the summary, the trip and the team are all
        // present. It then schedules the next run 1 s later whatever happened, so the loop lasts
        // until removeMessages in onDestroy or a new summary restarts it.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A latitude or longitude of exactly 0 is treated as no fix yet and skips the upload.
            if (msMyGPS != null && msMyGPS.latitude != 0 && msMyGPS.longitude != 0) {
                if (myTraceTeamTrip != null && mTrip != null && myTeam != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("traceType", traceType);
                        jsonObject.put("userName", myTraceTeamTrip.getData().getName());
                        jsonObject.put("oid", myTraceTeamTrip.getData().getOid());
                        jsonObject.put("tripId", mTrip.getId());
                        jsonObject.put("teamId", myTeam.getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Coordinates are formatted with six decimals in Locale.US, so the decimal
                    // separator is always a dot. The player id comes from UserInfoBean, and the
                    // results return to this activity's callbacks.
                    HttpRequestHelper.getInstance().setUserLocationByUrl(mTrip.getId(), myTeam.getId(), UserInfoBean.getMyInfo().getId(), myTraceTeamTrip.getData().getImage(), System.currentTimeMillis(), String.format(Locale.US, "%.6f", msMyGPS.latitude), String.format(Locale.US, "%.6f", msMyGPS.longitude), jsonObject, GrabTraceActivity.this);
                }
            }
            updateLocationHandler.sendEmptyMessageDelayed(MSG_UPLOAD_LOCATION, 1000);
        }
    };

    private BleScanCallback<BleRssiDevice> scanCallback = new BleScanCallback<BleRssiDevice>() {
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // Code 2000 gets the toast about the scan service failing to start, and 2006 the one
            // asking to switch Bluetooth on; other codes show nothing.
            if (errorCode == 2000) {
                XToastUtil.showTraceTextLongToast(GrabTraceActivity.this, "蓝牙搜索服务初始化失败");
            } else if (errorCode == 2006) {
                XToastUtil.showTraceTextLongToast(GrabTraceActivity.this, "请打开蓝牙开关，否则搜索不到设备信号");
            }
        }

        @Override
        public void onStop() {
            // Each finished scan schedules the next one 5 s later. stopScan removes that pending
            // restart, so a pause ends the cycle.
            super.onStop();
            // 每次扫描结束5秒后重新扫描
            searchIbeHandler.postDelayed(searchIbeRunnable, 5 * 1000);
        }

        @Override
        public void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord) {
            synchronized (ble.getLocker()) {
                // Addresses are compared ignoring case. One hit can refresh the own-band time and
                // also any fugitive entries with the same address.
                String address = device.getBleAddress();
                // 自己的手环
                if (macAddress != null && address.equalsIgnoreCase(macAddress)) {
                    startScanedTime = TimeUtils.getNowMills();
                }
                // 逃亡者的手环
                for (FugitibeIbeaconBean bean : fugitibeIbeaconBeanMap.values()) {
                    if (address.equalsIgnoreCase(bean.getIbeacon())) {
                        // Stored as an absolute value, so a stronger signal is a smaller number:
                        // -55 becomes 55, which the tracker check compares against trackRssi.
                        bean.setRssi(Math.abs(rssi));
                        bean.setStartScanedTime(TimeUtils.getNowMills());
                    }
                }
            }
        }
    };

    private Handler searchIbeHandler = new Handler();
    // 重新扫描ibeacon
    private Runnable searchIbeRunnable = () -> startScan();

    private Handler showTrackHandler = new Handler();
    /**
     * 每秒检测一次：逃亡者检测自己的手环，追捕者检测附近的逃亡者信标并弹出拦截框
     */
    private Runnable showTrackIbeacon = new Runnable() {
        @Override
        public void run() {
            // The loop ends without rescheduling when there is no trip, the trip is finished, or
            // it is a test trip. Only onResume, onForeground or a new summary posts it again.
            if (mTrip == null || mTrip.getFinish() || mCreatedType != 0) {
                return;
            }
            long now = TimeUtils.getNowMills();
            if (traceType == 1) {
                // Runs only when the own-band check is on, the app is in the foreground, and no
                // result dialog is showing.
                if (ibeaconType == 1 && isRegisterAppStatusChangedListener && !isResultDialogShowing()) {
                    // Lost means never seen since start or reset, or not seen for more than 30 s.
                    // For example, a last sighting 31 s ago opens the dialog, while one 29 s ago
                    // closes an open type-1 dialog.
                    if (startScanedTime == 0 || now - startScanedTime > 30 * 1000) {
                        // 手环信号丢失
                        if (breakRuleDialog == null) {
                            breakRuleDialog = new GrabCheckDialog(GrabTraceActivity.this, mTrip, myTeam, 1, false, fugitiveAvatar, fugitiveName);
                        }
                        if (!breakRuleDialog.isShowing()) {
                            breakRuleDialog.show();
                            breakRuleDialog.setInfo(1);
                        }
                        // Returning true for Back consumes the key, so the player cannot close the
                        // rule dialog with it; the same listener guards the other dialogs here.
                        breakRuleDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
                    } else if (breakRuleDialog != null && breakRuleDialog.isShowing() && breakRuleDialog.getCheckType() == 1) {
                        // Only a type-1 dialog closes on a fresh sighting. A Bluetooth or location
                        // dialog stays open for checkBluetoothValid to handle.
                        breakRuleDialog.dismiss();
                        breakRuleDialog = null;
                    }
                }
            } else if (traceType == 2 && repair == 0 && !isResultDialogShowing()) {
                // Tracker branch, skipped while repairing. It picks, among beacons seen in the
                // last 15 s with RSSI in 1..trackRssi, the one with the smallest RSSI. With
                // trackRssi 75, readings of 70 and 62 pick the 62. A beacon still at 0 has never
                // been seen and never qualifies.
                FugitibeIbeaconBean nearest = null;
                for (FugitibeIbeaconBean bean : fugitibeIbeaconBeanMap.values()) {
                    // 15秒内扫描到且信号足够强
                    if (bean.getRssi() > 0 && bean.getRssi() <= trackRssi && now - bean.getStartScanedTime() <= 15000) {
                        if (nearest == null || bean.getRssi() < nearest.getRssi()) {
                            nearest = bean;
                        }
                    }
                }
                if (nearest != null) {
                    // The dialog is built once with the first target. Later targets go in through
                    // setInfo only while it is hidden, so an open dialog keeps its fugitive.
                    if (interceptDialog == null) {
                        interceptDialog = new GrabInterceptDialog(GrabTraceActivity.this, mTrip, myTeam, nearest.getIbeacon(), nearest.getUserId(), nearest.getName(), nearest.getOid(), nearest.getAvatar());
                    }
                    if (!interceptDialog.isShowing()) {
                        interceptDialog.setInfo(mTrip, myTeam, nearest.getIbeacon(), nearest.getUserId(), nearest.getName(), nearest.getOid(), nearest.getAvatar());
                        interceptDialog.show();
                        // Stamped only when the dialog opens, so the 15 s timeout below counts
                        // from opening, not from the last sighting.
                        ibeaconDialogShowTime = now;
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(1000);
                    }
                } else if (ibeaconDialogShowTime > 0 && now - ibeaconDialogShowTime > 15000) {
                    //弹窗的持续时间在15s
                    if (interceptDialog != null && interceptDialog.isShowing()) {
                        // With no fugitive near, a dialog opened more than 15 s ago is closed; one
                        // opened more recently stays open.
                        interceptDialog.dismiss();
                    }
                }
            }
            // Reached on every tick that did not take the early return at the top, so the check
            // repeats once a second.
            showTrackHandler.postDelayed(showTrackIbeacon, 1000); // 每隔1s检测一次
        }
    };

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 蓝牙开关或定位开关变化时重新校验
            checkBluetoothValid(false);
            // Only Bluetooth switching on restarts the scan. Location mode changes and other
            // Bluetooth states only trigger the recheck above.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                startScan();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_trace);

        //处理意外状态
        if (savedInstanceState != null) {
            // Removing this key stops the fragment manager from restoring old pages; the pages are
            // rebuilt from the next summary instead. The four statics come back from the bundle
            // that onSaveInstanceState wrote.
            savedInstanceState.remove("android:support:fragments");
            mTrip = savedInstanceState.getParcelable("mTrip");
            mRankBean = savedInstanceState.getParcelable("mRankBean");
            myTeam = savedInstanceState.getParcelable("myTeam");
            msMyGPS = savedInstanceState.getParcelable("msMyGPS");
        }
        // Set before anything else here, so other classes can reach this screen through
        // getInstance from the start.
        instance = new WeakReference<>(this);

        // Registers the @Subscribe handlers below, all delivered on the main thread; onDestroy
        // unregisters them.
        EventBus.getDefault().register(this);

        /**
         * 定位部分相关设置
         */
        try {
            // Privacy consent is declared before the client is created. Any exception in this
            // block is only logged, so mLocationClient may stay null, and later uses check for
            // that.
            AMapLocationClient.updatePrivacyShow(this, true, true);
            AMapLocationClient.updatePrivacyAgree(this, true);
            //初始化定位
            mLocationClient = new AMapLocationClient(this);
            //设置定位回调监听
            mLocationClient.setLocationListener(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // One fix per second, delivered to onLocationChanged; every good fix replaces msMyGPS.
            mLocationOption.setInterval(1000);
            mLocationOption.setOnceLocationLatest(true);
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

        AppUtils.registerAppStatusChangedListener(this);
        // Counts as foreground from the start, because no onForeground call has arrived yet.
        isRegisterAppStatusChangedListener = true;

        //获取FragmentManager
        mFragmentManager = getSupportFragmentManager();

        rootView = findViewById(R.id.rootView);
        titleRl = findViewById(R.id.titleRl);
        backMap = findViewById(R.id.backMap);
        bacRl = findViewById(R.id.bacRl);
        formalLl = findViewById(R.id.formalLl);
        testTv = findViewById(R.id.testTv);
        textTitle = findViewById(R.id.textTitle);
        count_down_tv = findViewById(R.id.count_down_tv);
        fugitives_bottom_buttons = findViewById(R.id.fugitives_bottom_buttons);
        tracker_bottom_buttons = findViewById(R.id.tracker_bottom_buttons);
        tracker_radar = findViewById(R.id.tracker_radar);
        tracker_package = findViewById(R.id.tracker_package);
        fugitives_package = findViewById(R.id.fugitives_package);
        radarIv = findViewById(R.id.radarIv);
        tracker_package_iv = findViewById(R.id.tracker_package_iv);
        fugitives_package_iv = findViewById(R.id.fugitives_package_iv);

        tracker_radar.setOnClickListener(this);
        tracker_package.setOnClickListener(this);
        fugitives_package.setOnClickListener(this);
        backMap.setOnClickListener(v -> onBackPressed());
        bacRl.setOnClickListener(v -> onBackPressed());

        // All trip loading goes through readIntent, which onNewIntent calls again with the new
        // intent.
        readIntent(getIntent());
    }

    /**
     * 读取启动参数：发布类型、地图类型、结束时间、赛事和队伍，然后请求追捕汇总
     */
    private void readIntent(Intent intent) {
        //发布类型与地图类型
        mCreatedType = intent.getIntExtra("mCreatedType", 1);
        mapStyle = intent.getIntExtra("mapStyle", 1);

        //0:正式发布 1:测试
        if (mCreatedType == 0) {
            // A formal trip (0) shows the formal bar. The default of 1, used when the extra is
            // missing, means a test trip, and the beacon, rule and network checks all skip test
            // trips.
            testTv.setVisibility(View.GONE);
            formalLl.setVisibility(View.VISIBLE);
        } else {
            testTv.setVisibility(View.VISIBLE);
            formalLl.setVisibility(View.GONE);
        }

        //结束时间
        String traceBeginEndTime = intent.getStringExtra("endTime");
        // The literal text "null" is treated like a missing value.
        if (traceBeginEndTime != null && !traceBeginEndTime.equals("null") && !traceBeginEndTime.equals("")) {
            // 将时间字符串中的 "Z" 替换为 " UTC"
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS Z");
            // The trailing Z is replaced with " UTC" so the text fits the pattern's space and zone
            // field; the pattern also requires three fraction digits. A parse failure is only
            // logged and leaves endTime as it was.
            try {
                endTime = df.parse(traceBeginEndTime.replace("Z", " UTC"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 赛事和队伍先取AppConfig，没有时取启动参数
        TripBean trip = (TripBean) AppConfig.getInstance().get("bundle.trip");
        // Values stored in AppConfig win over the intent's parcelables; JumpFinishFragmentEvent
        // writes these same keys.
        TeamInfoBean team = (TeamInfoBean) AppConfig.getInstance().get("bundle.my.team");
        mTrip = trip != null ? trip : intent.getParcelableExtra("bundle.trip");
        myTeam = team != null ? team : intent.getParcelableExtra("bundle.my.team");

        // With no trip anywhere, only a stored trip id can help. The trip detail is fetched, and
        // its onSuccess later sets mTrip and asks for the team or the summary. Without an id,
        // nothing is requested and the screen stays without a trip.
        if (mTrip == null) {
            mTrip = AppConfig.getInstance().currentTrip;
            if (mTrip == null) {
                String tripId = (String) AppConfig.getInstance().get("bundle.trip.id");
                if (!StringUtils.isEmpty(tripId))
                    HttpRequestHelper.getInstance().getSimpleTripDetailById(tripId, this);
                return;
            }
        }
        textTitle.setText(mTrip.getTitle());
        // The service may not be bound yet; onMessageServiceConnected adds the trip when it
        // connects.
        if (msgService != null) {
            msgService.addTrip(mTrip);
        }

        if (myTeam == null) {
            HttpRequestHelper.getInstance().getMyTeam(mTrip, this);
        } else {
            // With the team known, the summary is requested 100 ms later through the root view's
            // queue. A missing team is fetched first, and its onSuccess requests the summary.
            rootView.postDelayed(() -> requestSummary(), 100);
        }
    }

    /**
     * Does nothing until both trip and team are known. Whichever callback fills the second of them
     * calls this again, as do reconnects and returning to the foreground.
     */
    private void requestSummary() {
        if (mTrip != null && myTeam != null) {
            HttpRequestHelper.getInstance().getFugitiveTeamTripSummary(mTrip, myTeam, 0, this);
        }
    }

    /**
     * 感染模式中由过渡页带回：重新读取参数并以新的身份重建地图
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Resets everything tied to the old role before readIntent runs: dialogs, the beacon map,
        // the locked tracker id and every game page, including the map. The next summary then
        // builds a fresh map for the new role.
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the new extras.
        setIntent(intent);
        closeAllDialogs();
        fugitibeIbeaconBeanMap.clear();
        GrabTraceFragment.lockTrackerId = -1;
        if (mFragmentManager != null && !isFinishing()) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            for (Fragment f : mFragmentManager.getFragments()) {
                if (f instanceof BaseGameFragment) {
                    transaction.remove(f);
                }
            }
            // Allowing state loss lets this commit run even after the state was saved; the change
            // is then simply absent from any saved state.
            transaction.commitAllowingStateLoss();
        }
        traceFragment = null;
        currentFragment = null;
        // With traceType 0, the beacon check does nothing and onResume restarts nothing until the
        // new summary sets the role again.
        traceType = 0;
        readIntent(intent);
    }

    @Override
    public void onSuccess(String result, String url, int code) {
        super.onSuccess(result, url, code);
        // Dispatches by request path prefix; other paths get only the base class handling above.
        if (url.startsWith("api/mobile/manyFugitives/trace-team-trip-summary")) {
            TraceTeamTripSummary summary = new Gson().fromJson(result, TraceTeamTripSummary.class);
            // A failed or empty summary leaves every field as it was, and the map is not created.
            if (summary == null || summary.getCode() != 0 || summary.getData() == null) {
                return;
            }
            myTraceTeamTrip = summary;
            TraceTeamTripSummary.DataBean my_data = myTraceTeamTrip.getData();
            // Role: 1 for fugitive and 2 for tracker. Any other value leaves the button rows below
            // as they were.
            traceType = my_data.getMyType();
            macAddress = my_data.getIbeacon();
            ibeaconType = my_data.getIbeaconType();
            repair = my_data.getRepair();
            saftyTime = my_data.getSaftyTime();
            isCatchLockerFugitive = my_data.isCatchLockerFugitive();
            fugitiveName = my_data.getName();
            fugitiveAvatar = my_data.getImage();
            //犯规缓冲时间，未设置时为300
            violationsTime = my_data.getViolationsTime() == 0 ? 300 : my_data.getViolationsTime();
            outLineTime = my_data.getOutLineTime();

            // 记录逃亡者的信标
            List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitives = my_data.getFugitives();
            if (fugitives != null) {
                for (TraceTeamTripSummary.DataBean.FugitivesBean fugitive : fugitives) {
                    String ibeacon = fugitive.getIbeacon();
                    // Skips empty or "null" addresses and addresses already known, so repeated
                    // summaries keep each beacon's last RSSI and time instead of zeroing them.
                    if (StringUtils.isEmpty(ibeacon) || "null".equals(ibeacon) || fugitibeIbeaconBeanMap.containsKey(ibeacon)) {
                        continue;
                    }
                    // RSSI and times start at 0, which the tracker check treats as never seen.
                    fugitibeIbeaconBeanMap.put(ibeacon, new FugitibeIbeaconBean(fugitive.getUserId(), fugitive.getName(), fugitive.getOid(), fugitive.getImage(), ibeacon, 0, 0, 0));
                }
            }

            if (traceType == 1) {//逃亡者
                fugitives_bottom_buttons.setVisibility(View.VISIBLE);
                tracker_bottom_buttons.setVisibility(View.GONE);
            } else if (traceType == 2) {//追捕者
                fugitives_bottom_buttons.setVisibility(View.GONE);
                tracker_bottom_buttons.setVisibility(View.VISIBLE);
            }
            if (!isResultDialogShowing()) {
                checkBluetoothValid(true);
            }
            // The scan and the check loop restart on every summary. The fugitive's first check
            // waits 5 s, because a band never seen yet (time 0) would otherwise count as lost on
            // the first tick.
            startScan();
            showTrackHandler.removeCallbacks(showTrackIbeacon);
            showTrackHandler.postDelayed(showTrackIbeacon, traceType == 1 ? 5000 : 1000);

            // The upload loop starts only for a user whose id is not 0. Removing any pending
            // message first keeps a second summary from starting a second loop.
            if (UserInfoBean.getMyInfo().getId() != 0) {
                updateLocationHandler.removeMessages(MSG_UPLOAD_LOCATION);
                updateLocationHandler.sendEmptyMessage(MSG_UPLOAD_LOCATION);
            }

            // 地图只创建一次，参数依次为 traceType、mapStyle、mCreatedType
            if (traceFragment == null) {
                // No animation, and removeOthers is true, so the map enters alone. The parameter
                // order is fixed and the map page reads it by position.
                showFragment(false, "grab_trace_map", true, new Object[]{traceType, mapStyle, mCreatedType});
            }
        } else if (url.startsWith("api/mobile/trips/simpleTripDetail")) {
            TripBean trip = TasktourApplication.getGson().fromJson(result, TripBean.class);
            if (trip == null) {
                return;
            }
            // first is true only when readIntent found no trip. A known team then goes straight to
            // the summary, while a missing team is fetched whether first or not.
            boolean first = mTrip == null;
            mTrip = trip;
            // 重新加载的赛事不带点位任务
            mTrip.setLocationTasks(null);
            textTitle.setText(mTrip.getTitle());
            if (first && myTeam != null) {
                requestSummary();
            } else if (myTeam == null) {
                HttpRequestHelper.getInstance().getMyTeam(mTrip, this);
            }
            // If the trip is already finished and the team is known, the screen jumps to the
            // finish page unless a result dialog is showing.
            checkTripFinish();
        } else if (url.startsWith("api/mobile/teams")) {
            TeamInfoBean teamInfoBean = TasktourApplication.getGson().fromJson(result, TeamInfoBean.class);
            // 只处理自己的队伍
            if (mTrip != null && teamInfoBean != null && teamInfoBean.getId() != null
                    && teamInfoBean.getId().longValue() == mTrip.getMyTeamId()) {
                // Only the team whose id equals the trip's own team id is kept; the first such
                // reply triggers the summary.
                boolean first = myTeam == null;
                myTeam = teamInfoBean;
                if (first) {
                    requestSummary();
                }
                checkTripFinish();
            }
        }
    }

    @Override
    public void onBadNetwork(String url) {
        super.onBadNetwork(url);
    }

    @Override
    public void onError(String where, String what, int code) {
        super.onError(where, what, code);
    }

    @Override
    public void onRequest(String url, boolean isCache, boolean refresh) {
        // 位置上报不显示加载框
        if (!url.startsWith(HttpRequestHelper.locationSetUrl)) {
            super.onRequest(url, isCache, refresh);
        }
    }

    @Override
    protected void onMessageServiceConnected() {
        super.onMessageServiceConnected();
        // Covers the case where readIntent ran before the service was bound, so the trip is still
        // added.
        if (mTrip != null) {
            msgService.addTrip(mTrip);
        }
    }

    /**
     * 处理服务消息,包括用户消息{@link UserLocalData}和队伍消息{@link MessageTeamBean}
     */
    @Override
    public boolean onServiceMessage(MessageBaseBean message) {
        // User messages always return true, even for another trip or when no trip is loaded. A
        // team message for another trip returns false, leaving it to other handlers.
        if (message instanceof UserLocalData) {
            //判断是不是当前游戏的消息
            if (null != mTrip) {
                UserLocalData userLocalData = (UserLocalData) message;
                // A message for another trip is dropped but still reported as handled.
                if (!mTrip.getId().equals(userLocalData.getTripid())) {
                    return true;
                }
                if ("gomap".equals(userLocalData.getAction())) {
                    // 返回游戏地图
                    showFragment(false, "grab_trace_map", true);
                } else if ("open".equals(userLocalData.getAction())) {
                    // While a page is open and a location task is already current, a new open
                    // request is ignored.
                    if (currentFragment != null && mCurrentLocationTaskBean != null) {
                        return true;
                    }
                    // 记录当前打开的位置信息
                    mCurrentLocationTaskBean = mTrip.findLocationById(userLocalData.getLocationTaskesId());
                    if (mCurrentLocationTaskBean == null) {
                        return true;
                    }
                    // 内容模式为0或1时显示点位任务列表，为2或3时请求下一个任务
                    if (mCurrentLocationTaskBean.getContentMode() == 0 || mCurrentLocationTaskBean.getContentMode() == 1) {
                        showFragment("grab_trace_task_list", true);
                    } else if (mCurrentLocationTaskBean.getContentMode() == 2 || mCurrentLocationTaskBean.getContentMode() == 3) {
                        // Content modes 2 and 3 open the next task directly through
                        // nextTaskCallback; any other mode does nothing.
                        HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), mCurrentLocationTaskBean.getId(), getMyTeam(), nextTaskCallback);
                    }
                } else if ("error".equals(userLocalData.getAction())) {
                    // 正在查看的任务答案出错
                    TaskBean task = currentFragment instanceof GrabTraceTaskDetailFragment ? ((GrabTraceTaskDetailFragment) currentFragment).getTask() : null;
                    // Acts only when the open detail page shows the same base task that the
                    // message names.
                    if (task != null && userLocalData.getBasetaskid() == task.getId()) {
                        ((GrabTraceTaskDetailFragment) currentFragment).showAnswerResultDialog(false, userLocalData.getScore(), userLocalData.getAnsweruser(), false, null, "error", true);
                    }
                } else if ("finish".equals(userLocalData.getAction())) {
                    // 点位类型为提交线索
                    if (userLocalData.getIsclue() && traceFragment != null) {
                        // Clue points refresh the map first; the checks below may refresh it
                        // again.
                        traceFragment.refreshData();
                    }
                    // A basetaskid of 0, or no open page, refreshes the map. An open task list
                    // refreshes itself, and other pages are left alone.
                    if (userLocalData.getBasetaskid() == 0 || currentFragment == null) {
                        requestMapRefresh();
                    } else if (currentFragment instanceof GrabTasksListTraceFragment) {
                        currentFragment.refreshData();
                    }
                } else if ("ignore".equals(userLocalData.getAction())) {
                    TaskBean task = currentFragment instanceof GrabTraceTaskDetailFragment ? ((GrabTraceTaskDetailFragment) currentFragment).getTask() : null;
                    // With no page open the map refreshes. A detail page for the same task
                    // rechecks the ignore answer. An open list refreshes.
                    if (currentFragment == null) {
                        requestMapRefresh();
                    } else if (task != null && userLocalData.getTaskId() != null && userLocalData.getTaskId().longValue() == task.getId()) {
                        ((GrabTraceTaskDetailFragment) currentFragment).checkIgnoreMessageAnswer(false);
                    } else if (currentFragment instanceof GrabTasksListTraceFragment) {
                        currentFragment.refreshData();
                    }
                } else if ("locationfinish".equals(userLocalData.getAction())) {
                    LocationTaskBean currentLocationBean = getCurrentLocationTaskBean();
                    if (currentLocationBean == null) {
                        return true;
                    }
                    // The current task is marked finished whatever id the message has. Pages close
                    // only when the ids match, no plot dialog shows, and the task list is not on
                    // top.
                    currentLocationBean.setStatus("finish");
                    if (userLocalData.getLocationtaskid() == currentLocationBean.getId() && !isShowPlotDialog()
                            && !(currentFragment instanceof GrabTasksListTraceFragment)) {
                        //移除所有下级点位任务页面菜单
                        new Handler().postDelayed(() -> requestDisappear("grab_trace_task_list", false), 500);
                        // The detail, compass and help pages close now; the list follows 500 ms
                        // later.
                        requestDisappear("grab_task_trace_detail", false);
                        requestDisappear("grab_task_trace_compass", false);
                        requestDisappear("trace_grab_compass_help", false);
                        requestMapRefresh();
                    }
                }
            }
            return true;
        } else if (message instanceof MessageTeamBean) {
            MessageTeamBean messageTeamBean = (MessageTeamBean) message;
            if (mTrip == null || messageTeamBean.getTripid() != mTrip.getId()) {
                return false;
            }
            if ("tripfinish".equals(messageTeamBean.getAction())) {
                // 10000 is the status that onTripFinished treats as finished; tripend is consumed
                // without any action.
                onTripFinished(10000);
                return true;
            }
            if ("tripend".equals(messageTeamBean.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 下一个任务：有则打开，没有则刷新地图
     */
    private final ApiCallback nextTaskCallback = new ApiCallback() {
        // The empty onRequest shows no waiting dialog for this call, and errors and bad network
        // are ignored silently.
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
                if (dataObject.optInt("code") == 0) {
                    JSONObject dataInfoObject = dataObject.optJSONObject("data");
                    if (dataInfoObject != null) {
                        // Whatever JSON value these keys hold is replaced by its text, so Gson can
                        // read it into a string field.
                        if (dataInfoObject.has("arModel")) {
                            dataInfoObject.put("arModel", dataInfoObject.optString("arModel"));
                        }
                        if (dataInfoObject.has("newARModel")) {
                            dataInfoObject.put("newARModel", dataInfoObject.optString("newARModel"));
                        }
                        TaskBean next = TasktourApplication.getGson().fromJson(dataInfoObject.toString(), TaskBean.class);
                        // Marked unlock so that onTaskSelected opens the detail page rather than
                        // the history page.
                        next.setStatus("unlock");
                        onTaskSelected(next);
                    } else {
                        // No next task came back, so the map is refreshed instead.
                        requestMapRefresh();
                    }
                } else {
                    // A non-zero code shows the server's message as a toast and changes no page.
                    XToastUtil.showTraceTextToast(GrabTraceActivity.this, dataObject.optString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBadNetwork(String url) {
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); //监听蓝牙开关
        intentFilter.addAction(LocationManager.MODE_CHANGED_ACTION); //监听位置模式改变
        // Registered in onStart and removed in onStop, so Bluetooth and location-mode changes are
        // noticed only while the screen is visible.
        registerReceiver(bluetoothReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // the call is guarded.
            unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the summary the role is 0 and nothing restarts here; the summary starts the scan
        // and the check itself.
        if (traceType != 0) {
            startScan();
            showTrackHandler.removeCallbacks(showTrackIbeacon);
            showTrackHandler.postDelayed(showTrackIbeacon, traceType == 1 ? 5000 : 1000);
        }
        // A showing result dialog suppresses the Bluetooth and location check.
        if (!isResultDialogShowing()) {
            checkBluetoothValid(true);
        }
        if (null != breakRuleDialog && breakRuleDialog.isShowing()) {
            // Continues the rule dialog's countdown that onPause paused.
            breakRuleDialog.startProgress(true);
        }
        // The open detail page rechecks its task, which may have changed while the screen was
        // hidden.
        if (currentFragment instanceof GrabTraceTaskDetailFragment) {
            ((GrabTraceTaskDetailFragment) currentFragment).checkCurrentTask();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops sound, the beacon check and the scan. An open intercept dialog is closed
        // but kept for reuse, and the rule countdown pauses.
        SoundPlayer.stop();
        if (interceptDialog != null) {
            interceptDialog.dismiss();
        }
        if (breakRuleDialog != null && breakRuleDialog.isShowing()) {
            breakRuleDialog.pauseProgress();
        }
        showTrackHandler.removeCallbacks(showTrackIbeacon);
        stopScan();
        SoundManager.getInstance(this).pauseAll();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads the same four keys that onSaveInstanceState writes and onCreate already
            // restored.
            mTrip = savedInstanceState.getParcelable("mTrip");
            mRankBean = savedInstanceState.getParcelable("mRankBean");
            myTeam = savedInstanceState.getParcelable("myTeam");
            msMyGPS = savedInstanceState.getParcelable("msMyGPS");
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only these four values are written, and super is not called, so no view or fragment
        // state goes into the bundle.
        outState.putParcelable("mTrip", mTrip);
        outState.putParcelable("mRankBean", mRankBean);
        outState.putParcelable("myTeam", myTeam);
        outState.putParcelable("msMyGPS", msMyGPS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes what onCreate and later calls started: EventBus, the network receiver, the
        // location client, the app-status listener, both loops, the scan and the dialogs.
        EventBus.getDefault().unregister(this);
        try {
            unregisterReceiver(netBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        AppUtils.unregisterAppStatusChangedListener(this);
        updateLocationHandler.removeMessages(MSG_UPLOAD_LOCATION);
        showTrackHandler.removeCallbacks(showTrackIbeacon);
        stopScan();
        closeAllDialogs();
        voiceMap.clear();
        fugitibeIbeaconBeanMap.clear();
        myTouchListeners.clear();
        // 静态数据随界面一起清除
        mRankBean = null;
        mTrip = null;
        myTeam = null;
        msMyGPS = null;
        mCurrentLocationTaskBean = null;
        currentFragment = null;
        // Reset along with the statics, so the next game counts safe-zone dialogs from 0.
        dialogNum = 0;
        SoundManager.getInstance(this).release();
        // Shuts down the cache proxy, if getProxy ever made one.
        if (proxy != null) {
            proxy.shutdown();
            proxy = null;
        }
        // Cleared only when it still refers to this instance, so a screen being destroyed late
        // cannot clear the reference of a newer one.
        if (instance != null && this == instance.get()) {
            instance.clear();
            instance = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Measured on every focus change, after layout, into the static position arrays that other
        // classes read.
        fugitives_package_iv.getLocationOnScreen(position);
        tracker_package_iv.getLocationOnScreen(trackerPosition);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Iterates over a copy, so a listener may unregister itself during the call without a
        // ConcurrentModificationException.
        for (MyTouchListener touchListener : new ArrayList<>(myTouchListeners)) {
            touchListener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void registerMyTouchListener(MyTouchListener listener) {
        myTouchListeners.add(listener);
    }

    public void unRegisterMyTouchListener(MyTouchListener myTouchListener) {
        myTouchListeners.remove(myTouchListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the top non-map page receives results; the map page gets none.
        if (currentFragment != null)
            currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        if (null != currentFragment) {
            // The page may consume Back; the restart of auto-receiving below happens either way.
            handled = currentFragment.handleBack();
        }
        LocationTaskBean locationTaskBean = getCurrentLocationTaskBean();
        // 离开任务列表或任务详情时重新开始自动领取点位
        if (null != locationTaskBean && locationTaskBean.getTriggerMode() != 3 && null != traceFragment) {
            // Trigger mode 3 is excluded. Modes 0 and 1 restart when leaving the task list, and
            // modes 2 and 3 when leaving the detail page, matching the pages that onServiceMessage
            // opens for each mode.
            if ((locationTaskBean.getContentMode() == 0 || locationTaskBean.getContentMode() == 1)
                    && currentFragment instanceof GrabTasksListTraceFragment) {
                traceFragment.startAutoReceiveLocationTimer();
            } else if ((locationTaskBean.getContentMode() == 2 || locationTaskBean.getContentMode() == 3)
                    && currentFragment instanceof GrabTraceTaskDetailFragment) {
                traceFragment.startAutoReceiveLocationTimer();
            }
        }
        if (handled)
            return;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick(v, 800))
            return;
        switch (v.getId()) {
            case R.id.tracker_radar:
                // Ignores a tap within 800 ms after the radar page closed, so the closing
                // animation's tap window cannot reopen it at once.
                if (System.currentTimeMillis() - radarMill <= 800) {
                    return;
                }
                // The radar toggles. A tap while it is on top closes it; otherwise the package
                // page closes and the radar opens with the summary and the last jammer event.
                if (repair == 0) {
                    if (currentFragment instanceof GrabTraceRadarFragment) {
                        removeFragment("grab_compass_radar", true);
                    } else {
                        removeFragment("team_grab_trace_package", false);
                        showFragment("grab_compass_radar", false, myTraceTeamTrip, useJammerEvent);
                    }
                } else {
                    XToastUtil.showTraceTextToast(this, "请等待修复完成");
                }
                break;
            case R.id.tracker_package:
                if (System.currentTimeMillis() - packageMill <= 800) {
                    return;
                }
                // Without a break after this check, a tracker not under repair falls through to
                // the shared package toggle below.
                if (repair != 0) {
                    XToastUtil.showTraceTextToast(this, "请等待修复完成");
                    break;
                }
            case R.id.fugitives_package:
                if (currentFragment instanceof GrabTraceTeamPackageFragment) {
                    removeFragment("team_grab_trace_package", true);
                } else {
                    removeFragment("grab_compass_radar", false);
                    // The package page receives the role and the map's hideCooling flag.
                    showFragment("team_grab_trace_package", false, traceType, GrabTraceFragment.hideCooling);
                }
                break;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location == null) {
            return;
        }
        if (location.getErrorCode() == 0) {
            // Stored as the latest fix for the upload loop, navigation and the pages.
            msMyGPS = new LatLng(location.getLatitude(), location.getLongitude());
            //刷新地图
            if (traceFragment != null) {
                traceFragment.onLocationChange(location);
            }
            if (currentFragment instanceof GrabCompassTraceFragment) {
                ((GrabCompassTraceFragment) currentFragment).updateMyLocation(msMyGPS);
                // The end time comes from the trip, then the intent's endTime, then the summary;
                // with none of them, no countdown is sent.
                Date end = mTrip != null && mTrip.getEndTime() != null ? mTrip.getEndTime() : endTime;
                if (end == null && myTraceTeamTrip != null && myTraceTeamTrip.getData() != null) {
                    end = myTraceTeamTrip.getData().getEndTime();
                }
                // Worked example: an end 30 minutes away and saftyTime 10 give 20 minutes, or
                // 1,200,000 ms. The value turns negative once the opening time has passed.
                if (end != null) {
                    // 距离安全区开放前的剩余时间
                    long saftyMill = TimeUtils.date2Millis(end) - saftyTime * 60L * 1000L - TimeUtils.getNowMills();
                    ((GrabCompassTraceFragment) currentFragment).updateMills(saftyMill);
                }
            }
            if (currentFragment instanceof GrabTraceTaskCompassFragment) {
                ((GrabTraceTaskCompassFragment) currentFragment).updateMyLocation(msMyGPS);
            }
            if (currentFragment instanceof GrabTraceRadarFragment) {
                ((GrabTraceRadarFragment) currentFragment).updateMyLocation(msMyGPS);
            }
        } else {
            LogUtils.e("AmapError", "location Error, ErrCode:" + location.getErrorCode() + ", errInfo:" + location.getErrorInfo());
        }
    }

    /**
     * 监听网络变化
     *
     * @param status 当前链接状态
     */
    @Override
    public void onNetChange(int status) {
        // Statuses 0 and 1 both count as connected. The message socket reconnects, the network
        // dialog closes, and the summary is fetched again.
        switch (status) {
            case 0:
            case 1:
                if (msgService != null && !msgService.isConnected()) {
                    msgService.connectSocket();
                }
                if (netWorkDialog != null && netWorkDialog.isShowing()) {
                    netWorkDialog.dismiss();
                    netWorkDialog = null;
                }
                requestSummary();
                break;
            case -1:
                // 逃亡者断网时提示掉线倒计时
                if (traceType == 1 && mCreatedType == 0 && !isResultDialogShowing()) {
                    // Only a fugitive in a formal trip sees the dialog, and never over a result
                    // dialog; trackers get nothing.
                    if (netWorkDialog == null) {
                        netWorkDialog = new GrabNetWorkDialog(this);
                    }
                    if (!netWorkDialog.isShowing()) {
                        netWorkDialog.show();
                    }
                }
                break;
        }
    }

    @Override
    public void onForeground(Activity activity) {
        // On return to the foreground, the band check is allowed again, and the scan and the check
        // loop restart. The trip detail and the summary are fetched again, so the finish state and
        // the role are current.
        isRegisterAppStatusChangedListener = true;
        startScan();
        if (traceType != 0) {
            showTrackHandler.removeCallbacks(showTrackIbeacon);
            showTrackHandler.postDelayed(showTrackIbeacon, traceType == 1 ? 5000 : 1000);
        }
        if (mTrip != null) {
            HttpRequestHelper.getInstance().getSimpleTripDetail(mTrip.getId(), this);
            requestSummary();
        }
    }

    @Override
    public void onBackground(Activity activity) {
        isRegisterAppStatusChangedListener = false;
        // Resetting the time makes the band count as lost until a new scan sees it.
        startScanedTime = 0;
    }

    /**
     * 校验蓝牙和定位是否可用，逃亡者不可用时弹出犯规倒计时
     */
    private void checkBluetoothValid(boolean gameStart) {
        // Nothing is checked for test trips, before the role is known, or without a trip. A device
        // without Bluetooth is skipped too.
        if (mCreatedType != 0 || traceType == 0 || mTrip == null) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        // An open lost-band dialog is left alone; it closes only through the band check.
        if (breakRuleDialog != null && breakRuleDialog.isShowing() && breakRuleDialog.getCheckType() == 1) {
            return;
        }
        // 0 means all is well, 2 means Bluetooth is off and 3 means location is off. Bluetooth off
        // wins when both are off.
        int checkType = 0;
        if (!adapter.isEnabled()) {
            checkType = 2;
        } else if (!LocationUtils.isLocationEnabled(this)) {
            checkType = 3;
        }
        if (checkType == 0) {
            // All is well, so any rule dialog still open (type 2 or 3, since type 1 returned
            // above) is closed.
            if (breakRuleDialog != null && breakRuleDialog.isShowing()) {
                breakRuleDialog.dismiss();
                breakRuleDialog = null;
            }
            return;
        }
        if (traceType == 1) {
            // A fugitive in the background gets no dialog.
            if (!isRegisterAppStatusChangedListener) {
                return;
            }
            if (breakRuleDialog == null) {
                // gameStart matters only when the dialog is first built; an existing one is just
                // switched to the new type.
                breakRuleDialog = new GrabCheckDialog(this, mTrip, myTeam, checkType, gameStart, fugitiveAvatar, fugitiveName);
            }
            if (!breakRuleDialog.isShowing()) {
                breakRuleDialog.show();
            }
            breakRuleDialog.setInfo(checkType);
            breakRuleDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        } else if (checkType == 2) {
            XToastUtil.showTraceTextLongToast(this, "请打开蓝牙开关，否则搜索不到设备信号");
        }
    }

    /**
     * True while any result dialog or the infect game-over dialog is on screen.
     */
    private boolean isResultDialogShowing() {
        return (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing())
                || (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing())
                || (infectGameOverDialog != null && infectGameOverDialog.isShowing());
    }

    private void closeInterceptDialog(int userId) {
        // userId 0 closes any intercept dialog; any other id closes it only when it targets that
        // fugitive.
        if (interceptDialog != null && interceptDialog.isShowing() && (userId == 0 || interceptDialog.getUserId() == userId)) {
            interceptDialog.dismiss();
            interceptDialog = null;
        }
    }

    /**
     * Dismisses every dialog that is showing and nulls all the fields, so the next use builds
     * fresh ones.
     */
    private void closeAllDialogs() {
        if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
            personEscapeOrInterceptDialog.dismiss();
        }
        if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
            trackerPersonEscapeOrInterceptDialog.dismiss();
        }
        if (infectGameOverDialog != null && infectGameOverDialog.isShowing()) {
            infectGameOverDialog.dismiss();
        }
        if (breakRuleDialog != null && breakRuleDialog.isShowing()) {
            breakRuleDialog.dismiss();
        }
        if (netWorkDialog != null && netWorkDialog.isShowing()) {
            netWorkDialog.dismiss();
        }
        closeInterceptDialog(0);
        personEscapeOrInterceptDialog = null;
        trackerPersonEscapeOrInterceptDialog = null;
        infectGameOverDialog = null;
        breakRuleDialog = null;
        netWorkDialog = null;
    }

    /**
     * 显示一名逃亡者的结果
     *
     * @param style 1:被抓 2:逃脱 3:安全区关闭 4:违规
     */
    private void showResultDialog(int style, int resultType, int fugitiveId, String fugitiveImageUrl, String trackerImageUrl,
                                  String fugitiveName, String fugitiveOid, String trackerName, int allFugitiveNum, String winnerObj) {
        // 感染模式全部逃亡者被感染时直接显示结束弹框
        if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType()) && allFugitiveNum == 0) {
            // In infect mode with no fugitives left, the game ends at once with the game-over
            // dialog; an empty winner counts as tracker.
            mTrip.setFinish(true);
            showInfectGameOverDialog(StringUtils.isEmpty(winnerObj) ? "tracker" : winnerObj);
            return;
        }
        if (traceType == 1) {
            // 感染模式下只显示自己的结果，其他人提示即可
            if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType()) && fugitiveId != UserInfoBean.getMyInfo().getId() && allFugitiveNum != 0) {
                // In infect mode, a fugitive gets only a toast about another player while
                // fugitives remain.
                XToastUtil.showInfectFugitiveCaughtToast(this, CommonUtil.getImagePath(fugitiveImageUrl, null, -1), fugitiveName, fugitiveOid);
                return;
            }
            if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
                personEscapeOrInterceptDialog.dismiss();
            }
            // Each result replaces any open result dialog of the same role.
            personEscapeOrInterceptDialog = new GrabPersonEscapeOrInterceptDialog(mTrip, myTeam, this, fugitiveId, fugitiveImageUrl, trackerImageUrl,
                    fugitiveName, fugitiveOid, trackerName, style, resultType, allFugitiveNum, winnerObj);
            personEscapeOrInterceptDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
            personEscapeOrInterceptDialog.show();
            // When the result concerns this player, the rule dialog closes as well.
            if (fugitiveId == UserInfoBean.getMyInfo().getId() && breakRuleDialog != null && breakRuleDialog.isShowing()) {
                breakRuleDialog.dismiss();
                breakRuleDialog = null;
            }
        } else if (traceType == 2) {
            // First closes a tracker's intercept dialog aimed at this fugitive.
            closeInterceptDialog(fugitiveId);
            if (style == 3) {
                // Every safe-zone closing result shown to a tracker adds one to dialogNum.
                dialogNum++;
            }
            if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
                trackerPersonEscapeOrInterceptDialog.dismiss();
            }
            trackerPersonEscapeOrInterceptDialog = new GrabTrackerPersonEscapeOrInterceptDialog(mTrip, myTeam, this, fugitiveImageUrl, trackerImageUrl,
                    fugitiveName, fugitiveOid, trackerName, style, resultType, allFugitiveNum, fugitiveId, winnerObj);
            trackerPersonEscapeOrInterceptDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
            trackerPersonEscapeOrInterceptDialog.show();
        }
        // An allFugitiveNum of 0 means none are left, so the trip is marked finished.
        if (allFugitiveNum == 0) {
            //活动是否完成
            mTrip.setFinish(true);
        }
    }

    /**
     * Events carry trip and team ids. Only events for this trip and team pass, and none pass
     * before both are loaded.
     */
    private boolean isMyTeamEvent(long tripId, long teamId) {
        return mTrip != null && myTeam != null && tripId == mTrip.getId() && teamId == myTeam.getId();
    }

    /**
     * 抓鬼 追踪逮捕
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceCatchUserEvent(GrabTraceCatchUserEvent event) {
        if (!isMyTeamEvent(event.getTripid(), event.getTeamid()) || event.getActiondata() == null) {
            return;
        }
        GrabTraceCatchUserEvent.ActiondataBean data = event.getActiondata();
        GrabTraceCatchUserEvent.ActiondataBean.FugitiveBean fugitive = data.getFugitive();
        GrabTraceCatchUserEvent.ActiondataBean.TrackerBean tracker = data.getTracker();
        if (fugitive == null) {
            return;
        }
        // The caught fugitive's beacon leaves the map, so the tracker check stops targeting it.
        fugitibeIbeaconBeanMap.values().removeIf(bean -> bean.getUserId() == fugitive.getUserid());
        showResultDialog(1, -1, fugitive.getUserid(), fugitive.getAvatar(), tracker == null ? "" : tracker.getAvatar(),
                fugitive.getUsername(), fugitive.getOid(), tracker == null ? "" : tracker.getUsername(), data.getAllFugitiveNum(), data.getWinnerObj());
    }

    /**
     * 抓鬼 逃逸结束
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceFinishScapeEvent(GrabTraceFinishScapeEvent event) {
        if (!isMyTeamEvent(event.getTripid(), event.getTeamid()) || event.getActiondata() == null) {
            return;
        }
        GrabTraceFinishScapeEvent.ActiondataBean data = event.getActiondata();
        GrabTraceFinishScapeEvent.ActiondataBean.FugitiveBean fugitive = data.getFugitive();
        if (fugitive == null) {
            return;
        }
        // An escaped fugitive's beacon is removed in the same way.
        fugitibeIbeaconBeanMap.values().removeIf(bean -> bean.getUserId() == fugitive.getUserid());
        showResultDialog(2, -1, fugitive.getUserid(), fugitive.getAvatar(), "",
                fugitive.getUsername(), fugitive.getOid(), "", data.getAllFugitiveNum(), data.getWinnerObj());
    }

    /**
     * 抓鬼 追捕违规
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void breakRuleEvent(GrabBreakRuleEvent event) {
        if (!isMyTeamEvent(event.getTripid(), event.getTeamid()) || event.getActiondata() == null) {
            return;
        }
        GrabBreakRuleEvent.ActiondataBean data = event.getActiondata();
        GrabBreakRuleEvent.ActiondataBean.FugitiveBean fugitive = data.getFugitive();
        if (fugitive == null) {
            return;
        }
        fugitibeIbeaconBeanMap.values().removeIf(bean -> bean.getUserId() == fugitive.getUserid());
        // A fugitive who learns of another player's rule break while others remain gets only a
        // toast.
        if (traceType == 1 && fugitive.getUserid() != UserInfoBean.getMyInfo().getId() && data.getAllFugitiveNum() != 0) {
            XToastUtil.showFigutiveBreakRuleToast(this, CommonUtil.getImagePath(fugitive.getAvatar(), null, -1), fugitive.getUsername(), fugitive.getOid());
            return;
        }
        // Style 4, with the fugitive's status passed as the result type.
        showResultDialog(4, fugitive.getStatus(), fugitive.getUserid(), fugitive.getAvatar(), "",
                fugitive.getUsername(), fugitive.getOid(), "", data.getAllFugitiveNum(), data.getWinnerObj());
    }

    /**
     * 抓鬼 使用干扰器，雷达显示时使用
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void useJammerEvent(GrabUseJammerEvent event) {
        // Stored only when playing tracker; the radar receives it the next time it opens.
        if (isMyTeamEvent(event.getTripid(), event.getTeamid()) && traceType == 2) {
            this.useJammerEvent = event;
        }
    }

    /**
     * 地图的提示：追捕者触雷时开始修复倒计时，结束后请求修复；其他提示以文字显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setMessageAnimation(MessageAnimationEvent event) {
        // Nothing is shown once the trip is finished or before it is loaded.
        if (mTrip == null || mTrip.getFinish()) {
            return;
        }
        if (event.getMsg() != null) {
            XToastUtil.showTraceTextToast(this, event.getMsg());
        }
        if ("tracemine".equals(event.getAction()) && traceMineTimer == null) {
            // Only one repair countdown runs, and another mine hit while it runs is ignored.
            // repair is set at once. The 60 s timer posts a RequestRepairEvent when it ends, and
            // repair returns to 0 only when a RepairStatusEvent reports success.
            repair = 1;
            traceMineTimer = new CountdownTimer(60 * 1000, 1000);
            traceMineTimer.setOnCountDownTimerListener(new CountDownListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Cleared before posting, so a later mine can start a new timer.
                    traceMineTimer = null;
                    EventBus.getDefault().post(new RequestRepairEvent(event.getCustomId()));
                }

                @Override
                public void onCancel() {
                }
            });
            traceMineTimer.start();
        }
    }

    /**
     * 红圈围栏：1 回到圈内继续修复，2 离开红圈中止修复
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getGeoFenceStatus(GeoFenceStatusEvent event) {
        // Status 1 resumes the countdown and status 2 pauses it; without a running timer nothing
        // happens.
        if (traceMineTimer != null && event.getStatus() == 1) {
            traceMineTimer.resume();
        } else if (traceMineTimer != null && event.getStatus() == 2) {
            traceMineTimer.pause();
            XToastUtil.showTraceTextToast(this, "修复中止");
        }
    }

    /**
     * 修复结果：成功后雷达和背包可用
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void repairStatusEvent(RepairStatusEvent event) {
        if (event.isRepairSuccess()) {
            repair = 0;
        }
    }

    /**
     * 感染模式：被感染的逃亡者经过渡页后以追捕者身份重新进入
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void infectJoinTrackerEvent(InfectJoinTrackerEvent event) {
        if (mTrip == null) {
            return;
        }
        // Opens the middle page with the formal or test type and with the trip id as text.
        Intent intent = new Intent(this, InfectMiddlePageActivity.class);
        intent.putExtra("mCreatedType", mCreatedType);
        intent.putExtra("tripId", String.valueOf(mTrip.getId()));
        startActivity(intent);
    }

    /**
     * 活动结束：安全区关闭时每名未被抓的逃亡者一条
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void gameEndEvent(GameEndBean event) {
        // Ignores events for another trip or without a trip id.
        if (mTrip == null || event.getTripid() == null || event.getTripid().longValue() != mTrip.getId()) {
            return;
        }
        mTrip.setFinish(true);
        // In infect mode the end of the game is a fugitive win.
        if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
            showInfectGameOverDialog("fugitive");
            return;
        }
        GameEndBean.ActiondataDTO data = event.getActiondata();
        // Without a user, the end goes straight to the finish screen, unless a result dialog is
        // still showing.
        if (data == null || data.getUserid() == null) {
            if (!isResultDialogShowing()) {
                JumpFinishFragmentEvent(new JumpFinishFragmentEvent());
            }
            return;
        }
        // Style 3 means the safe zone closed. allFugitiveNum is passed as 1, so showResultDialog
        // does not mark the trip finished again; it was already marked above.
        showResultDialog(3, -1, data.getUserid(), data.getAvatar(), "", data.getUsername(), "", "", 1, "");
    }

    /**
     * 感染模式结束弹框
     *
     * @param winnerObj fugitive:逃亡者胜利 tracker:变异者胜利
     */
    private void showInfectGameOverDialog(String winnerObj) {
        // Only one game-over dialog is shown. The other result dialogs and the intercept dialog
        // are closed first.
        if (infectGameOverDialog != null && infectGameOverDialog.isShowing()) {
            return;
        }
        if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
            personEscapeOrInterceptDialog.dismiss();
        }
        if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
            trackerPersonEscapeOrInterceptDialog.dismiss();
        }
        closeInterceptDialog(0);
        infectGameOverDialog = new InfectGameOverDialog(mTrip, myTeam, this, traceType, winnerObj);
        infectGameOverDialog.setOnKeyListener((dialog, keyCode, keyEvent) -> keyCode == KeyEvent.KEYCODE_BACK);
        infectGameOverDialog.show();
    }

    //关闭所有弹框并进入游戏结束页
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void JumpFinishFragmentEvent(JumpFinishFragmentEvent jumpFinishFragmentEvent) {
        if (isFinishing()) {
            return;
        }
        closeAllDialogs();
        // The trip and team are handed over through AppConfig before finish, because onDestroy
        // later clears the statics.
        AppConfig.getInstance().put("bundle.trip", mTrip);
        AppConfig.getInstance().put("bundle.my.team", myTeam);
        Intent intent = new Intent(this, GrabGameOverActivity.class);
        intent.putExtra("traceType", traceType);
        intent.putExtra("mCreatedType", mCreatedType);
        startActivity(intent);
        finish();
    }

    /**
     * 游戏已结束时跳转到结束页面
     */
    private void checkTripFinish() {
        // A finished trip jumps to the finish screen only when the team is known and no result
        // dialog is showing.
        if (mTrip != null && myTeam != null && mTrip.isFinish() && !isResultDialogShowing()) {
            JumpFinishFragmentEvent(new JumpFinishFragmentEvent());
        }
    }

    private void startScan() {
        try {
            // Stops any running scan and any pending restart first, so calls from the summary,
            // resume and foreground never stack. Exceptions are only logged.
            stopScan();
            ble.startScan(scanCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopScan() {
        searchIbeHandler.removeCallbacks(searchIbeRunnable);
        // Only a running scan is stopped and its callback cancelled; the pending restart is
        // removed in every case.
        if (ble.isScanning()) {
            ble.stopScan();
            ble.cancelCallback(scanCallback);
        }
    }

    /**
     * 第一次调用时创建缓存代理，之后返回同一个
     */
    public HttpProxyCacheServer getProxy() {
        if (proxy == null) {
            proxy = newProxy();
        }
        return proxy;
    }

    /**
     * Cache files go under the app's external "resource" folder, in one folder per trip model id,
     * so a trip must be loaded before the first getProxy call.
     */
    private HttpProxyCacheServer newProxy() {
        // 缓存文件按赛事模板分目录
        final String dir = getExternalFilesDir("resource").getPath() +
                "/" + getTrip().getMyTripModelId();
        return new HttpProxyCacheServer.Builder(this)
                .cacheDirectory(FileUtils.getFileByPath(dir))
                .fileNameGenerator(url -> getCacheFileName(url))
                .build();
    }

    /**返回的是相对文件名*/
    private static String getCacheFileName(String url) {
        // Example: "a/b/clip.mp4?x=1" becomes "clip.mp4". Two URLs with the same last segment
        // share one cache file.
        String name = url.substring(url.lastIndexOf("/") + 1);
        // 去掉“?”及其后的内容
        if (name.contains("?")) {
            name = name.substring(0, name.indexOf("?"));
        }
        return name;
    }

    public static GrabTraceActivity getInstance() {
        return instance != null ? instance.get() : null;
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
     * 获取追捕时当前任务
     */
    public static LocationTaskBean getCurrentLocationTaskBean() {
        return mCurrentLocationTaskBean;
    }

    public static void setCurrentLocationTask(LocationTaskBean locationTaskBean) {
        mCurrentLocationTaskBean = locationTaskBean;
    }

    public static Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public String getCurrentFragmentTag() {
        if (currentFragment != null) {
            return currentFragment.getViewTag();
        }
        return null;
    }

    /**
     * Maps each page tag to a new page, wires its listener, and adds it to the host in the given
     * transaction. An unknown tag returns null and adds nothing, and only the map tag sets
     * traceFragment.
     */
    private BaseGameFragment createFragmentByTag(FragmentTransaction transaction, String targetTag) {
        BaseGameFragment fragment = null;
        switch (targetTag) {
            case "grab_trace_map":
                traceFragment = GrabTraceFragment.newInstance(this);
                fragment = traceFragment;
                traceFragment.setOnTaskSelectListener(this);
                // 新地图立即拿到当前定位（定位开始时先给出一次定位）
                if (mLocationClient != null) {
                    mLocationClient.startLocation();
                }
                break;
            case "grab_task_trace_compass":
                fragment = GrabTraceTaskCompassFragment.newInstance();
                break;
            case "compass":
                fragment = GrabCompassTraceFragment.newInstance(this);
                break;
            case "grab_task_trace_detail": {
                GrabTraceTaskDetailFragment detailFragment = GrabTraceTaskDetailFragment.newInstance();
                fragment = detailFragment;
                detailFragment.setOnTaskDetailListener(this);
                break;
            }
            case "grab_compass_radar":
                fragment = GrabTraceRadarFragment.newInstance(this);
                break;
            case "team_grab_trace_package":
                fragment = GrabTraceTeamPackageFragment.newInstance(this);
                break;
            case "grab_trace_task_list": {
                GrabTasksListTraceFragment listFragment = GrabTasksListTraceFragment.newInstance();
                fragment = listFragment;
                listFragment.setOnTaskSelectListener(this);
                break;
            }
            case "trace_grab_locationtask_finish":
                fragment = GrabTraceLocationTaskFinishFragment.newInstance();
                break;
            case "task_grab_trace_history":
                fragment = GrabTraceTaskHistoryFragment.newInstance();
                break;
            case "trace_grab_compass_help":
                fragment = GrabTraceCompassHelpFragment.newInstance();
                break;
            case "grab_trace_clue":
                fragment = GrabTraceNewClueFragment.newInstance(this);
                break;
        }
        if (fragment != null) {
            transaction.add(R.id.fragment_host, fragment, targetTag);
        }
        return fragment;
    }

    /**
     * With create false it only looks a page up. With create true it also makes a missing page,
     * and it hands the params to the page whether it was found or made.
     */
    private BaseGameFragment findFragmentByTag(FragmentTransaction transaction
            , String targetTag, boolean create, Object... params) {
        BaseGameFragment fragment = (BaseGameFragment) mFragmentManager.findFragmentByTag(targetTag);
        if (!create) {
            return fragment;
        }
        if (fragment == null) {
            fragment = createFragmentByTag(transaction, targetTag);
        }
        if (fragment != null) {
            fragment.setParameters(params);
        }
        return fragment;
    }

    /**
     * Always appears with animation; the second argument is passed on as removeOthers.
     */
    private void showFragment(String tag, boolean animation, Object... tagData) {
        showFragment(true, tag, animation, tagData);
    }

    /**
     * Shows the page for the tag, making it if needed, in one transaction. A page that is already
     * current gets the new parameters, then refreshes or is shown again. A non-map page becomes
     * currentFragment, and with removeOthers every other non-map page is removed, with only the
     * previous current one animating out. Showing the map hides the non-map pages, or removes them
     * with removeOthers. backMap shows on the map and bacRl on other pages.
     */
    private void showFragment(boolean withAnimation, String fragmentTag, boolean removeOthers, Object... parameters) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        BaseGameFragment showingFragment = currentFragment;
        // 请求的就是当前页面时只刷新
        if (showingFragment != null && showingFragment.getViewTag().equalsIgnoreCase(fragmentTag)) {
            showingFragment.setParameters(parameters);
            if (!showingFragment.isHidden()) {
                showingFragment.refreshData();
            } else {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.show(showingFragment);
                checkMenuViewVisiable();
                transaction.commitAllowingStateLoss();
            }
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        BaseGameFragment fragment = findFragmentByTag(transaction, fragmentTag, true, parameters);
        if (fragment == null) {
            return;
        }
        fragment.setAppearWithAnimation(withAnimation);
        // A found page is shown even if it was hidden before.
        transaction.show(fragment);

        // 移除地图以外的其他页面，只有当前页面带动画退出
        if (currentFragment != null && removeOthers) {
            for (Fragment f : mFragmentManager.getFragments()) {
                if (f instanceof BaseGameFragment && !(f instanceof GrabTraceFragment) && f != fragment) {
                    ((BaseGameFragment) f).setDisappearWithAnimation(f == currentFragment);
                    transaction.remove(f);
                }
            }
        }
        if (fragment.getViewTag().equalsIgnoreCase("grab_compass_radar")) {
            radarIv.setImageResource(R.mipmap.tracker_radar_select_icon);
        }
        if (fragment.getViewTag().equalsIgnoreCase("team_grab_trace_package")) {
            if (traceType == 1) {
                fugitives_package_iv.setImageResource(R.mipmap.package_small_select_icon);
            } else if (traceType == 2) {
                tracker_package_iv.setImageResource(R.mipmap.package_small_select_icon);
            }
        }

        if (!(fragment instanceof GrabTraceFragment)) {
            backMap.setVisibility(View.GONE);
            bacRl.setVisibility(View.VISIBLE);
            currentFragment = fragment;
        } else {
            backMap.setVisibility(View.VISIBLE);
            bacRl.setVisibility(View.GONE);
            for (Fragment f : mFragmentManager.getFragments()) {
                if (f instanceof BaseGameFragment && !(f instanceof GrabTraceFragment)) {
                    ((BaseGameFragment) f).setDisappearWithAnimation(f == currentFragment);
                    if (removeOthers) {
                        transaction.remove(f);
                    } else {
                        transaction.hide(f);
                    }
                }
            }
            // Without removeOthers the hidden pages stay, and currentFragment still points to the
            // last one, so Back and the next showFragment still see it.
            if (removeOthers) {
                currentFragment = null;
            }
        }
        checkMenuViewVisiable();
        transaction.commitAllowingStateLoss();
    }

    /**
     * Removes the page with this tag if it exists. If it was the current page, the newest
     * remaining non-map page is shown and refreshed, or the map buttons return when only the map
     * is left.
     */
    private void removeFragment(String tag, boolean animated) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        BaseGameFragment fragment = findFragmentByTag(fragmentTransaction, tag, false);
        if (fragment == null) return;
        if (fragment.getViewTag().equalsIgnoreCase("grab_compass_radar")) {
            radarIv.setImageResource(R.mipmap.tracker_radar_icon);
            // Stamped so that onClick ignores a reopen within 800 ms.
            radarMill = System.currentTimeMillis();
        }
        if (fragment.getViewTag().equalsIgnoreCase("team_grab_trace_package")) {
            packageMill = System.currentTimeMillis();
            if (traceType == 1) {
                fugitives_package_iv.setImageResource(R.mipmap.package_small_icon);
            } else if (traceType == 2) {
                tracker_package_iv.setImageResource(R.mipmap.package_small_icon);
            }
        }
        fragment.setDisappearWithAnimation(animated);
        fragmentTransaction.remove(fragment);
        // Removing the map also drops the reference, so a later summary can add a new map.
        if (fragment instanceof GrabTraceFragment) traceFragment = null;

        // 移除的是当前页面时，最后加入的另一个页面成为当前页面
        if (currentFragment != null && currentFragment.getViewTag().equals(tag)) {
            currentFragment = null;
            List<Fragment> fragments = mFragmentManager.getFragments();
            // Walks from the newest page backwards. With pages [map, list, detail], removing
            // detail makes list current. With only [map, detail], the map is found first and
            // currentFragment stays null.
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment fragment2 = fragments.get(i);
                if (fragment2 instanceof BaseGameFragment && !((BaseGameFragment) fragment2).getViewTag().equalsIgnoreCase(tag)) {
                    if (fragment2 instanceof GrabTraceFragment) {
                        backMap.setVisibility(View.VISIBLE);
                        bacRl.setVisibility(View.GONE);
                    } else {
                        currentFragment = (BaseGameFragment) fragment2;
                        currentFragment.setAppearWithAnimation(false);
                        fragmentTransaction.show(currentFragment);
                        currentFragment.refreshData();
                    }
                    break;
                }
            }
        }
        checkMenuViewVisiable();
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 根据当前身份切换底部菜单
     */
    private void checkMenuViewVisiable() {
        // Skipped after destroy or before the views exist; a role of 0 leaves both rows unchanged.
        if (isDestroyed() || isFinishing() || fugitives_bottom_buttons == null || tracker_bottom_buttons == null) {
            return;
        }
        if (traceType == 1) {
            fugitives_bottom_buttons.setVisibility(View.VISIBLE);
            tracker_bottom_buttons.setVisibility(View.GONE);
        } else if (traceType == 2) {
            fugitives_bottom_buttons.setVisibility(View.GONE);
            tracker_bottom_buttons.setVisibility(View.VISIBLE);
        }
        titleRl.setVisibility(View.VISIBLE);
    }

    @Override
    public void requestAppear(String tag, boolean hasAnim, boolean isDialog, Object... objects) {
        // The listener's isDialog flag is passed as removeOthers.
        showFragment(hasAnim, tag, isDialog, objects);
    }

    @Override
    public void requestDisappear(String tag, boolean isDialog, Object... objects) {
        // isDialog decides whether the page animates out.
        removeFragment(tag, isDialog);
    }

    @Override
    public void onTaskSelected(TaskBean taskBean) {
        if (taskBean == null) {
            return;
        }
        // STORY tasks open a plot dialog unless one is already showing. Finished or "ingore" tasks
        // open the history page, unlocked tasks open the detail page, and any other status does
        // nothing.
        if ("STORY".equals(taskBean.type)) {//剧情
            if (!isShowPlotDialog()) {
                jumpAlonePlot(taskBean);
            }
        } else if ("ingore".equalsIgnoreCase(taskBean.status) || "finish".equalsIgnoreCase(taskBean.status)) {
            showFragment("task_grab_trace_history", false, taskBean);
        } else if ("unlock".equalsIgnoreCase(taskBean.status)) {
            showFragment("grab_task_trace_detail", false, taskBean);
        }
    }

    private void jumpAlonePlot(TaskBean taskInfo) {
        PlotBean plotBean = new Gson().fromJson(taskInfo.getStoryInfo(), PlotBean.class);
        // 只使用第一段剧情
        if (plotBean != null && plotBean.getRa() != null && plotBean.getRa().size() > 0) {
            // Only the first entry of the plot is used; a plot without entries shows nothing.
            List<Story.Storys> list = plotBean.getRa().get(0).getStorys();// 获取剧情
            String storyId = plotBean.getRa().get(0).getStoryId();// 获取剧情id
            PlotDialogFragment plotDialogFragment = PlotDialogFragment.newInstance(list, getTrip()
                    , getMyTeam(), getCurrentLocationTaskBean(), taskInfo, storyId, 2, 3, true, this,
                    getSupportFragmentManager());
            // The dialog is shown on a later turn of the main thread rather than inside the
            // current call.
            new Handler().post(() -> plotDialogFragment.show(getSupportFragmentManager(), "PlotDialogFragment"));
        }
    }

    private boolean isShowPlotDialog() {
        PlotDialogFragment plotDialogFragment = (PlotDialogFragment) getSupportFragmentManager().findFragmentByTag("PlotDialogFragment");
        // Counts as showing only when the dialog is both added and visible.
        return plotDialogFragment != null && plotDialogFragment.isAdded() && plotDialogFragment.isVisible();
    }

    @Override
    public void onLocationFinished(LocationTaskBean task, String finishDesc, int score) {
        // A score of -1000 skips both the finish page and the map refresh.
        if (score != -1000) {
            showFragment(false, "trace_grab_locationtask_finish", true, finishDesc, score);
            if (traceFragment != null) {
                traceFragment.refreshData();
                traceFragment.hideLoactionTaskPagerAfterLocationTaskFinished();
            }
        }
    }

    @Override
    public void onTripFinished(int tripStatus) {
        // Only status 10000 marks the trip finished; other statuses change nothing.
        if (tripStatus == 10000 && mTrip != null) {
            mTrip.setFinish(true);
        }
    }

    @Override
    public void onClueChange() {
        if (currentFragment instanceof GrabTraceNewClueFragment) {
            currentFragment.refreshData();
        }
    }

    @Override
    public void requestCheckPermission() {
        // The permission dialog appears if either the coarse or the fine location permission is
        // missing.
        if (!checkLocaPermission(Manifest.permission.ACCESS_COARSE_LOCATION) || !checkLocaPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            showPermissionDialog(R.string.permission_location_not_permission);
        }
    }

    @Override
    public void scheduleJob(long time) {
        startJobSchedule(time);
    }

    /**
     * 队伍变化时重新获取队伍信息
     */
    @Override
    protected void onUpdateData(Object data) {
        if (data == null || mTrip == null) return;
        // A text containing "teamid" anywhere, or a JSON object whose teamid equals the trip's
        // team id, fetches the team again.
        if (data instanceof String && ((String) data).contains("teamid")) {
            HttpRequestHelper.getInstance().getMyTeam(mTrip, this);
        }
        if (data instanceof JSONObject && ((JSONObject) data).optLong("teamid", 0) == mTrip.getMyTeamId()) {
            HttpRequestHelper.getInstance().getMyTeam(mTrip, this);
        }
    }

    @Override
    protected void onJobSchedule(Message msg) {
        super.onJobSchedule(msg);
        // A scheduled job refreshes the map, if the map exists.
        if (traceFragment != null) {
            traceFragment.refreshData();
        }
    }

    @Override
    public void onTimer(long remaining) {
    }

    @Override
    public void onTimerStart() {
    }

    @Override
    public void onRefreshDataFinished() {
    }

    @Override
    public List<TaskBean> requestClueInfo() {
        // Returns null before the map page exists.
        return traceFragment != null ? traceFragment.getClueList() : null;
    }

    @Override
    public void onRequestNavigation(LatLng latLng) {
        if (latLng != null) {
            // The start point is the last fix, labelled as the current location, or null when
            // there is no fix yet.
            CommonUtil.navigationTo(this, msMyGPS != null ? new TTLocationBean(msMyGPS.latitude, msMyGPS.longitude, getString(R.string.current_location)) : null, new TTLocationBean(latLng.latitude, latLng.longitude, ""));
        }
    }

    @Override
    public void onRequestFullScreenVideo(boolean isOpen) {
        // Full screen is set whatever the value of isOpen.
        NavigationBarUtil.setFullScreen(this, true);
    }

    @Override
    public void onRequestSmallScreenVideo() {
        NavigationBarUtil.resetFullScreen(this);
    }

    @Override
    public void onRequestAutoHideDialog(String message) {
        showAutoDismissDialog(message);
    }

    @Override
    public void onNeedHelp(int taskType, Object... params) {
    }

    @Override
    public void requestGoBackToMainActivity() {
        // CLEAR_TOP together with SINGLE_TOP brings an existing main screen forward and closes the
        // screens above it, instead of starting a new one.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void requestMapRefresh() {
        if (traceFragment != null) {
            traceFragment.refreshData();
        }
    }

    @Override
    public void requestTopBarRefresh() {
        // Only rebuilds the bottom menu and title bar for the current role.
        checkMenuViewVisiable();
    }
}
