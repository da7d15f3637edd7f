package cn.com.elnetor.app.itasktour.cathchmore.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.cathchmore.adapter.GrabTracePageViewAdapter;
import cn.com.elnetor.app.itasktour.cathchmore.dialog.GrabChangeTragetDialog;
import cn.com.elnetor.app.itasktour.cathchmore.dialog.GrabSaveDialog;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabFugitiveMapStatus;
import cn.com.elnetor.app.itasktour.funbase.AroundSearchBean;
import cn.com.elnetor.app.itasktour.funbase.DismissSkillDialogEvent;
import cn.com.elnetor.app.itasktour.funbase.GameBorderStatusEvent;
import cn.com.elnetor.app.itasktour.funbase.GeoFenceStatusEvent;
import cn.com.elnetor.app.itasktour.funbase.GeofenceStatusEventBus;
import cn.com.elnetor.app.itasktour.funbase.SetEavesdropEvent;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.TeamUserLocationBean;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.SoundEffectPlayer;
import cn.com.elnetor.app.itasktour.view.dialog.NetWorkNotGoodTrackerDialog;
import cn.com.elnetor.app.itasktour.view.dialog.SafeAreaTipDialog;
import cn.com.elnetor.app.itasktour.view.game.FullLocationTasksTrackView;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.q;
import com.lxj.xpopup.impl.LoadingPopupView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiCallback;
import org.greenrobot.eventbus.EventBus;

/**
 * This is the map fragment for the chase game. It draws blast-zone circles from geofence callbacks
 * and turns geofence broadcasts into EventBus events. It also runs a repeating keyword search and
 * border check, and shows the safe-area prompt.
 */
public class GrabTraceFragment extends BaseGameFragment
        implements AMap.OnMarkerClickListener, OnLocationSelectListener, AMap.OnMapClickListener, OnCompassFragmentListener {

    public static final int SHOW_TYPE_LOCATION_TASKS = 1; //获取位置任务
    public static final int SHOW_TYPE_BASE_TASKS = 2; //获取地点任务
    public static final int SHOW_TYPE_LOCATION_TASKS_FULL = 3; //获取位置任务，带完整任务信息回调

    private Context mContext;
    private volatile boolean isTouchBoom;    //是否触爆
    private AMap aMap;// 地图对象
    private MapView mapView;
    private MyLocationStyle myLocationStyle;// 定位样式
    private RelativeLayout tasks_layer;
    private TextView triggerTrapCountTv, searchTimes, gps_status_tips_tv;
    private ViewPager location_taskes_pager;
    private int currentIndex;
    private FullLocationTasksTrackView pager_touch;
    private GrabTracePageViewAdapter mPagerAdapter;
    private ImageView clue_btn, clue_anim, trace_locate_my_position;
    private RelativeLayout clue_layer;
    private TextView tv_clue_count; //线索数量
    /**
     * The receiver acts only on intents whose action equals this string.
     */
    public static final String GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast";
    public static Vibrator gameFenceVibrator;
    /**
     * These are static, so every instance of this fragment shares the same cooling values.
     */
    public static String hideCooling, eavesdropCooling, detectCooling;    //隐身、窃听、侦测剩余冷却时间
    private View directionOverlay;  //自己位置提示方向扇形
    private List<Float> distanceList;   //可做的线索任务距离
    /**
     * touchRange and boomedRange are used as circle radii in metres.
     */
    private int touchRange = 20;    //触爆范围
    private int boomedRange = 30;    //定位点触爆区域
    private int searchRate = 2000;  //搜索间隔 毫秒
    private Polygon polygon;    //活动圈
    private GrabTraceRadarFragment traceRadarFragment;//雷达追击界面Fragment
    private OnMapFragmentListener mListener;
    private boolean firstLocation;  //判断是否是第一次定位
    private int saftyTime;// 进入安全区域后剩余时间
    private int cushionTime, traceType;// 距离边界缓冲时间，追击方式
    private TripBean mTrip;
    private Map<String, Marker> boomMarkersMap1 = new ConcurrentHashMap<>();
    private LatLng myGPSLocation;//用户当前位置
    private AMapLocation aMapLocation;
    private boolean hasGameFence;   //判断是否具有游戏围栏
    private CountDownTimer areaTimer;
    private String fillColor, borderColor;
    private int borderType, fillOpacity, borderOpacity, borderWidth, mapStyle;
    private boolean mapIninted;
    private List<String> safeAreaList;
    private int mCreatedType;
    private boolean hasNewClue;
    private View clue_anim_view;
    private AutoReceiveLocationTimer autoReceiveLocationTimer;
    private boolean isFirstShowAnimationTag;
    private SoundEffectPlayer soundPoolUtil;
    private TaskBean mTaskBean;
    private TraceTeamTripSummary traceTeamTripSummary;
    private String taskStoryInfo;
    private GrabChangeTragetDialog pursuitOrderDialog;
    private Marker locMarker;
    private List<LocationTaskesMarker> mVisibleLocationMarkers = new ArrayList<>();   //当前可点击任务
    private List<LocationTaskesMarker> mCanDoLocationTaskBeans = new ArrayList<>();       //所有可点击任务
    private List<LocationTaskesMarker> mCanDoCardLocationTaskBeans = new ArrayList<>();       //所有可点击任务
    private List<LocationTaskesMarker> mAutoReceiveLocationTaskBeans = new ArrayList<>(); //可以处理的领取任务
    private List<TaskBean> mClueList = new ArrayList<>();       //线索任务列表
    private Marker taskMarker;
    private LocationTaskesMarker mSelectedLocationTaskesMarker;
    private OnTaskSelectListener taskSelectListener;
    private Map<Integer, Marker> fugitiveMarkersMap = new ConcurrentHashMap<>();  //老板位置标记
    private Map<Integer, Marker> trackerMarkersMap = new ConcurrentHashMap<>(); // 追捕者标记(队伍)
    private List<TeamUserLocationBean.DataBean.ResultsBean> trackerLocationResultList = new ArrayList<>();
    private Map<Integer, Marker> allTrackerMarkersMap = new ConcurrentHashMap<>();
    /**
     * Despite its name, this is a list of tracker ids.
     */
    private List<Integer> boomedTrackerMarkersMap = new ArrayList<>();  //触爆的追捕者ID
    /**
     * These are static maps keyed by user id. They are shared across instances and outlive any
     * single fragment.
     */
    public static Map<Integer, LatLng> fugitiveLocationMap = new ConcurrentHashMap<>();//跟踪老板位置
    public static Map<Integer, GrabFugitiveMapStatus> allFugitiveStatus = new ConcurrentHashMap<>();   //逃跑者状态
    private Map<Long, Circle> safeAreaCircleList = new ConcurrentHashMap<>(); // 安全区域圆圈
    private Map<Integer, Circle> fugitiveCatchedCircleList = new ConcurrentHashMap<>();// 被抓范围圆圈
    private Map<String, Marker> boomMarkersMap = new ConcurrentHashMap<>();//触爆标识
    private Map<String, Circle> boomCirclesMap = new ConcurrentHashMap<>();//被触爆范围
    private Map<String, Circle> boomedCirclesMap = new ConcurrentHashMap<>();//触爆范围
    private Map<Integer, Integer> trackerBoomedMap = new ConcurrentHashMap<>();//追捕者状态，是否被触爆
    private final ArrayList<String> boomedEquipIdList = new ArrayList<>();
    private Map<String, Long> serverCreateTimeMap = new ConcurrentHashMap<>();
    private Map<Integer, String> ibeaconMap = new ConcurrentHashMap<>(); //记录ibeacon位置
    /**
     * The value -1 is the starting level before any is set.
     */
    private int dangerLevel = -1;    //危险等级
    public int repair; //健康检查
    private NetWorkNotGoodTrackerDialog netWorkNotGoodTrackerDialog;
    private GrabSaveDialog saveDialog;// 存档弹框
    private HashSet<String> downloadedUrls = new HashSet<>(); // 已下载的图片链接集合
    private Map<Marker, String> needSetMarkerMap = new HashMap<>(); // 未下载到logo的老板队员
    protected LoadingPopupView mDialog;    //进度框
    private Lock lock = new ReentrantLock();
    public static int lockTrackerId = -1;    //锁定追捕者ID

    private List<LocationTaskesMarker> newLocationTaskBeans = new ArrayList();
    private List<AroundSearchBean.DataBean.ResultsBean.LocationBean> trackerLocationList = new ArrayList<>();
    private String markerSelectId = "";
    private boolean isNeedAnimation;
    private Marker mScaleMarker;
    /**
     * 地理围栏客户端
     */
    private GeoFenceClient mGeoFenceClient;
    /**
     * 围栏创建完成后在地图上画出对应的范围圆圈
     */
    private GeoFenceListener geoFenceListener = new GeoFenceListener() {
        @Override
        public void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode, String customId) {
            // Only a zero error code draws anything. A failed fence creation leaves the map
            // unchanged, and traceType values other than 1 and 2 draw nothing.
            if (errorCode == 0) {
                if (traceType == 1) {
                    if (geoFenceList != null && geoFenceList.size() > 0) {
                        for (GeoFence fence : geoFenceList) {
                            // Circles are keyed by fence custom id, so a repeated create callback
                            // for the same fence does not stack a second circle.
                            if (boomCirclesMap.containsKey(fence.getCustomId())) {
                                continue;
                            }
                            LatLng latLng;

                            DPoint dPoint = fence.getCenter();
                            latLng = new LatLng(dPoint.getLatitude(), dPoint.getLongitude());
                            // The radius is touchRange, 20 metres by default, while the mode 2
                            // blast zone uses boomedRange, 30 metres by default.
                            Circle boomCircle = aMap.addCircle(new CircleOptions().center(latLng).radius(touchRange)
                                    .strokeColor(getResources().getColor(R.color.red_bg_1594F))
                                    .fillColor(getResources().getColor(R.color.red_bg_1594F))
                                    .strokeWidth(0.5f));
                            boomCirclesMap.put(fence.getCustomId(), boomCircle);
                        }
                    }
                } else if (traceType == 2) {
                    if (geoFenceList != null && geoFenceList.size() > 0) {
                        for (GeoFence fence : geoFenceList) {
                            // Only one blast-zone circle is ever drawn in chase mode 2. Fences
                            // with any other id are skipped, and once "boomed_id" is in the map,
                            // later create callbacks add nothing.
                            if (boomedCirclesMap.containsKey("boomed_id") || !"boomed_id".equals(fence.getCustomId())) {
                                continue;
                            }

                            LatLng latLng;
                            DPoint dPoint = fence.getCenter();
                            latLng = new LatLng(dPoint.getLatitude(), dPoint.getLongitude());
                            Circle boomedCircle = aMap.addCircle(new CircleOptions().center(latLng).radius(boomedRange)
                                    .strokeColor(getResources().getColor(R.color.red_bg_CD2D5A))
                                    .fillColor(getResources().getColor(R.color.red_bg_FF477A))
                                    .usePolylineStroke(true).strokeWidth(20));
                            boomedCircle.setStrokeDottedLineType(1);

                            boomedCirclesMap.put(fence.getCustomId(), boomedCircle);
                        }
                    }
                }
            }
        }
    };
    private Lock geoFenceReceiverLock = new ReentrantLock();
    /**
     * 地理围栏状态广播：进入、离开、停留围栏及定位失败
     */
    private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (GEOFENCE_BROADCAST_ACTION.equals(intent.getAction())) {
                try {
                    // The lock makes fence events run one at a time. The early returns below still
                    // release it through finally.
                    geoFenceReceiverLock.lock();
                    Bundle bundle = intent.getExtras();
                    int status = bundle.getInt("event");
                    String customId = bundle.getString("customId");
                    // Fence events are handled only in chase mode 2. In any other mode the intent
                    // is dropped after reading its extras.
                    if (traceType != 2) {
                        return;
                    }
                    if (status == 1) {
                        // 进入围栏
                        q.j(customId + "进入围栏");
                        // Entering your own "boomed_id" zone only posts status 1 and returns. It
                        // never runs the blast check against itself.
                        if (customId.equals("boomed_id")) {
                            EventBus.getDefault().post(new GeofenceStatusEventBus(customId + "进入围栏"));
                            EventBus.getDefault().post(new GeoFenceStatusEvent(1));
                            return;
                        }
                        EventBus.getDefault().post(new GeofenceStatusEventBus(customId + "进入围栏"));
                        if (getTrip() != null && getMyTeam() != null && !getTrip().getFinish()) {
                            // While repair is above zero, entering another fence posts the text
                            // event but skips the blast check.
                            if (repair > 0) {
                                return;
                            }
                            // The check uses the last stored fix, not the fence centre. It is
                            // skipped until a first fix arrives.
                            if (myGPSLocation != null) {
                                checkNativeBoom(customId, myGPSLocation.latitude, myGPSLocation.longitude, "serverPoint");
                            }
                        }
                    } else if (status == 2) {
                        // 离开围栏
                        if ("boomed_id".equals(customId)) {
                            EventBus.getDefault().post(new GeoFenceStatusEvent(2));
                        }
                        EventBus.getDefault().post(new GeofenceStatusEventBus(customId + "离开围栏"));
                        q.j(customId + "离开围栏");
                    } else if (status == 3) {
                        // 停留在围栏内
                        q.j(customId + "停留围栏");
                        EventBus.getDefault().post(new GeofenceStatusEventBus(customId + "停留围栏"));
                    } else if (status == 4) {
                        // 定位失败
                        EventBus.getDefault().post(new GeofenceStatusEventBus("定位失败"));
                    }
                } finally {
                    geoFenceReceiverLock.unlock();
                }
            }
        }
    };
    private ApiCallback userEavesdropListener = new ApiCallback() {
        @Override
        public void onRequest(String url, boolean loading, boolean retry) {

        }

        @Override
        public void onBadNetwork(String url) {
            // Both failure paths post DismissSkillDialogEvent(false) so the skill dialog does not
            // wait on a request that has ended.
            XToastUtil.showTraceTextToast(mActivity, "网络请求失败，无法窃听");
            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
        }

        @Override
        public void onError(String url, String desc, int code) {
            XToastUtil.showTraceTextToast(mActivity, "网络请求错误，无法窃听");
            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void onSuccess(String url, String result, int code) {
            try {
                JSONObject jsonObject = new JSONObject(url);
                int code_ = jsonObject.optInt("code");
                if (code_ == 0) {
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                    // This is the device clock in milliseconds, taken when the response is
                    // handled.
                    long serverTime = TimeUtils.getNowMills();
                    // The start time and the end time go to two separate preference files, each
                    // named the same as its key.
                    SPUtils.getInstance("EAVESDROP_START").put("EAVESDROP_START", serverTime);
                    JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                    // If "data" is missing, the skill dialog is still dismissed, but no end time
                    // is stored and no SetEavesdropEvent is posted.
                    if (jsonObject1 != null) {
                        String end = jsonObject1.optString("wiretapOver");
                        eavesdropCooling = jsonObject1.optString("wiretapCooling");
                        // 保存窃听结束时间
                        SPUtils.getInstance("EAVESDROP_COOLING_START").put("EAVESDROP_COOLING_START", end);
                        XToastUtil.showTraceTextToast(mActivity, "窃听已开启");
                        EventBus.getDefault().post(new SetEavesdropEvent(end, eavesdropCooling, true));
                    }
                } else {
                    String message_ = jsonObject.optString("message");
                    XToastUtil.showTraceTextToast(mActivity, message_);
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                }
            } catch (JSONException e) {
                // A parse failure posts no DismissSkillDialogEvent, so the skill dialog stays
                // open.
                e.printStackTrace();
            }
        }
    };

    /**
     * 方圆搜索监听（地点任务）
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 drives a loop. Each pass posts the next one searchRate ms later, 2000 by
            // default, in both branches, so it runs until the messages are removed.
            if (msg.what == 1) {
                if (traceType == 1) {
                    // allFugitiveStatus is keyed by user id, so this looks up the current user's
                    // own status.
                    int userType = UserInfoBean.getMyInfo().getId();
                    if (allFugitiveStatus.containsKey(userType)) {
                        GrabFugitiveMapStatus fugitiveStatus = allFugitiveStatus.get(userType);
                        // The border check runs only when there is a polygon, a stored location,
                        // and the user's status entry exists and is 0.
                        if (fugitiveStatus != null && fugitiveStatus.getFugitiveStatus() == 0) {
                            if (polygon != null && aMapLocation != null) {
                                // A latitude or longitude of exactly 0 counts as no fix. It
                                // reports "inside" and stops vibration, so a missing fix never
                                // raises the border alarm.
                                if (aMapLocation.getLatitude() != 0 && aMapLocation.getLongitude() != 0) {
                                    if (polygon.contains(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()))) {
                                        // Inside the polygon posts false and cancels any
                                        // vibration. Outside posts true. Both carry cushionTime.
                                        EventBus.getDefault().post(new GameBorderStatusEvent(false, cushionTime));
                                        if (gameFenceVibrator != null) {
                                            gameFenceVibrator.cancel();
                                        }
                                    } else {
                                        EventBus.getDefault().post(new GameBorderStatusEvent(true, cushionTime));
                                    }
                                } else {
                                    EventBus.getDefault().post(new GameBorderStatusEvent(false, cushionTime));
                                    if (gameFenceVibrator != null) {
                                        gameFenceVibrator.cancel();
                                    }
                                }
                            }
                        }
                    }

                    // The keyword search runs on every pass, whether or not the border check ran.
                    searchByKeyWord();
                    searchHandler.sendEmptyMessageDelayed(1, searchRate);
                } else {
                    searchByKeyWord();
                    searchHandler.sendEmptyMessageDelayed(1, searchRate);
                }

            }
        }
    };

    /**
     * 隐身更新老板定位
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message is handled here. With no fix yet it re-posts itself at once with no
            // delay until a location is set, and then starts the marker animation with 500.
            if (myGPSLocation != null) {
                startLocalMarkerMarkarAnimation(500);
            } else {
                hideHandler.sendEmptyMessage(1);
            }
        }
    };
    /**
     * 首次进入安全区
     */
    private Handler safeAreaOpenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj must be a String, because it is cast for the dialog text.
            if (msg.what == 1 && traceType == 1) {
                Dialog safeAreaTipDialog = new SafeAreaTipDialog(mContext, 2, (String) msg.obj);
                // A new dialog is built for every message, so each message gives a 1000 ms
                // vibration and a fresh dialog.
                if (!safeAreaTipDialog.isShowing()) {
                    Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(1000);
                    safeAreaTipDialog.show();
                }
            }
        }
    };
}
