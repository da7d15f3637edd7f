package cn.com.elnetor.app.itasktour.catchone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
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
import cn.com.elnetor.app.itasktour.util.SoundEffectPlayer;
import cn.com.elnetor.app.itasktour.view.dialog.NetWorkNotGoodTrackerDialog;
import cn.com.elnetor.app.itasktour.view.dialog.SafeAreaTipDialog;
import cn.com.elnetor.app.itasktour.view.game.FullLocationTasksTrackView;
import cn.com.elnetor.app.itasktour.view.game.adapter.TracePageViewAdapter;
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
import com.blankj.utilcode.util.e0_2;
import com.blankj.utilcode.util.q;
import com.blankj.utilcode.util.w_2;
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
import q7.c_2;

public class TraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, OnLocationSelectListener, OnCompassFragmentListener {
    private AMap aMap;
    private AMapLocation aMapLocation;
    private AutoReceiveLocationTimer autoReceiveLocationTimer;
    private ImageView clue_anim;
    private View clue_anim_view;
    private ImageView clue_btn;
    private RelativeLayout clue_layer;
    private int currentIndex;
    private View directionOverlay;
    private List<Float> distanceList;
    private boolean firstLocation;
    private TextView gps_status_tips_tv;
    private boolean hasGameFence;
    private boolean hasNewClue;
    private boolean isNeedAnimation;
    private Marker locMarker;
    private ViewPager location_taskes_pager;
    private Context mContext;
    private int mCreatedType;
    protected LoadingPopupView mDialog;
    private GeoFenceClient mGeoFenceClient;
    private OnMapFragmentListener mListener;
    private TracePageViewAdapter mPagerAdapter;
    private Marker mScaleMarker;
    private LocationTaskesMarker mSelectedLocationTaskesMarker;
    private boolean mapIninted;
    private int mapStyle;
    private MapView mapView;
    private FullLocationTasksTrackView pager_touch;
    private SoundEffectPlayer soundPoolUtil;
    private Marker taskMarker;
    private OnTaskSelectListener taskSelectListener;
    private RelativeLayout tasks_layer;
    private TraceRadarFragment traceRadarFragment;
    private int traceType;
    private ImageView trace_locate_my_position;
    private TextView tv_clue_count;
    private List<LocationTaskesMarker> mVisibleLocationMarkers = new ArrayList<>();
    private List<LocationTaskesMarker> mCanDoLocationTaskBeans = new ArrayList<>();
    private List<LocationTaskesMarker> mCanDoCardLocationTaskBeans = new ArrayList<>();
    private List<LocationTaskesMarker> mAutoReceiveLocationTaskBeans = new ArrayList<>();
    private List<TaskBean> mClueList = new ArrayList<>();
    private List<Integer> boomedTrackerMarkersMap = new ArrayList<>();

    private Map<Long, Circle> safeAreaCircleList = new ConcurrentHashMap<>();

    private Map<String, Marker> boomMarkersMap = new ConcurrentHashMap<>();
    private Map<String, Marker> boomMarkersMap1 = new ConcurrentHashMap<>();
    private Map<String, Circle> boomCirclesMap = new ConcurrentHashMap<>();

    private Map<String, Circle> boomedCirclesMap = new ConcurrentHashMap<>();

    private final ArrayList<String> boomedEquipIdList = new ArrayList<>();

    public static final String GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast";

    /**
     * Shared maps are concurrent because they are touched from handlers, geofence callbacks and
     * broadcasts.
     */
    private Map<String, Long> serverCreateTimeMap = new ConcurrentHashMap<>();
    private Map<Integer, String> ibeaconMap = new ConcurrentHashMap<>();

    private int dangerLevel = -1;
    private TraceTeamTripSummary traceTeamTripSummary;

    /**
     * 触碰到地雷范围30,单位米
     */
    private int touchRange = 30;

    /**
     * traceType is compared elsewhere with the literals 1 and 2. These constants must keep those
     * values, or those checks will no longer match.
     */
    public static final int SHOW_TYPE_BASE_TASKS = 2;
    public static final int SHOW_TYPE_LOCATION_TASKS = 1;

    /**
     * 触碰到地雷范围50,单位米
     */
    private int boomedRange = 50;
    //搜索速率2s
    private int searchRate = 2000;

    private String fillColor;
    private int fillOpacity;
    private String borderColor;
    private int borderOpacity;
    private int borderWidth;
    private int borderType;

    private int saftyTime;

    private int cushionTime;

    private Handler safeAreaOpenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The tip is shown only in location-task mode and only for message 1. msg.obj must be
            // a String, since it is cast directly. Each message builds a new dialog and vibrates
            // for 1000 ms before showing it.
            if (msg.what == 1 && traceType == SHOW_TYPE_LOCATION_TASKS) {
                SafeAreaTipDialog safeAreaDialog = new SafeAreaTipDialog(mContext, SHOW_TYPE_BASE_TASKS, (String) msg.obj);
                if (!safeAreaDialog.isShowing()) {
                    Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(1000);
                    safeAreaDialog.show();
                }
            }
        }
    };


    private List<String> safeAreaList;

    private TaskBean mTaskBean;

    private TripBean mTrip;

    public static String eavesdropCooling;// 窃听冷却时间
    public static String detectCooling;
    public static String hideCooling;

    public int repair;

    /**
     * This field is static and shared by all instances. The search loop cancels it whenever the
     * player is inside the border or has no fix.
     */
    public static Vibrator gameFenceVibrator;
    private CountDownTimer areaTimer;

    private NetWorkNotGoodTrackerDialog netWorkNotGoodTrackerDialog;

    private MyLocationStyle myLocationStyle;

    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Until a GPS fix exists, this handler posts itself again with no delay. Once
            // myGPSLocation is set, it starts the marker animation with 500.
            if (myGPSLocation != null) {
                startLocalMarkerMarkarAnimation(500);
            } else {
                hideHandler.sendEmptyMessage(1);
            }
        }
    };

    private Polygon polygon;

    private String taskStoryInfo;

    private HashSet<String> downloadedUrls = new HashSet<>();
    private TextView searchTimes;

    private Map<Marker, String> needSetMarkerMap = new HashMap<>();

    private boolean isFirstShowAnimationTag;

    private Lock lock = new ReentrantLock();//锁对象

    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The border check runs only for location-task mode with both a polygon and a fix.
                // A fix with latitude or longitude exactly 0 counts as no position: it reports the
                // player as inside the border (false) and stops the border vibration.
                if (traceType == SHOW_TYPE_LOCATION_TASKS && polygon != null && aMapLocation != null) {
                    if (aMapLocation.getLatitude() == 0 || aMapLocation.getLongitude() == 0) {
                        c_2.c().k(new GameBorderStatusEvent(false, cushionTime));
                        if (gameFenceVibrator != null) {
                            gameFenceVibrator.cancel();
                        }
                    } else {
                        // Inside the game polygon posts false and silences the vibrator; outside
                        // posts true. cushionTime is passed along unchanged in both cases.
                        if (polygon.contains(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()))) {
                            c_2.c().k(new GameBorderStatusEvent(false, cushionTime));
                            if (gameFenceVibrator != null) {
                                gameFenceVibrator.cancel();
                            }
                        } else {
                            c_2.c().k(new GameBorderStatusEvent(true, cushionTime));
                        }
                    }
                }
                // The keyword search and the re-post run on every tick, even when the border check
                // was skipped. The loop keeps going every searchRate ms (2000 by default) until
                // message 1 is removed from this handler.
                searchByKeyWord();
                searchHandler.sendEmptyMessageDelayed(1, searchRate);
            }
        }
    };

    //围栏创建完成后在地图上画出对应的圆
    private GeoFenceListener geoFenceListener = new GeoFenceListener() {
        @Override
        public void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode, String customId) {
            // Circles are drawn only when fence creation succeeds. Any other code is just logged
            // as the error code and custom id joined by "___".
            if (errorCode == 0) {
                if (traceType == 1) {
                    if (geoFenceList != null && geoFenceList.size() > 0) {
                        for (GeoFence fence : geoFenceList) {
                            // Location mode gets one circle per custom id, with radius touchRange
                            // (30 m). Ids already in boomCirclesMap are skipped, so repeated
                            // creation callbacks never stack duplicate circles.
                            if (boomCirclesMap.containsKey(fence.getCustomId())) {
                                continue;
                            }
                            DPoint center = fence.getCenter();
                            LatLng latLng = new LatLng(center.getLatitude(), center.getLongitude());
                            Circle circle = aMap.addCircle(new CircleOptions().center(latLng)
                                    .radius(touchRange)
                                    .strokeColor(getResources().getColor(R.color.red_bg_1594F))
                                    .fillColor(getResources().getColor(R.color.red_bg_1594F))
                                    .strokeWidth(0.5f));
                            boomCirclesMap.put(fence.getCustomId(), circle);
                        }
                    }
                } else if (traceType == 2 && geoFenceList != null && geoFenceList.size() > 0) {
                    for (GeoFence fence : geoFenceList) {
                        // Base mode draws only the fence whose id is "boomed_id", and only once:
                        // after the first one is stored, every later fence is skipped. Its radius
                        // is boomedRange (50 m) with a dotted stroke.
                        if (boomedCirclesMap.containsKey("boomed_id") || !"boomed_id".equals(fence.getCustomId())) {
                            continue;
                        }
                        DPoint center = fence.getCenter();
                        LatLng latLng = new LatLng(center.getLatitude(), center.getLongitude());
                        Circle circle = aMap.addCircle(new CircleOptions().center(latLng)
                                .radius(boomedRange)
                                .strokeColor(getResources().getColor(R.color.red_bg_CD2D5A))
                                .fillColor(getResources().getColor(R.color.red_bg_FF477A))
                                .usePolylineStroke(true)
                                .strokeWidth(20.0f));
                        circle.setStrokeDottedLineType(1);
                        boomedCirclesMap.put(fence.getCustomId(), circle);
                    }
                }
            } else {
                q.j(errorCode + "___" + customId);
            }
        }
    };

    private Lock geoFenceReceiverLock = new ReentrantLock();

    //围栏广播：1 进入，2 离开，3 停留，4 定位失败
    private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the custom geofence action is handled, and only in base mode (traceType 2). The
            // lock makes overlapping broadcasts run one at a time.
            if (GEOFENCE_BROADCAST_ACTION.equals(intent.getAction())) {
                try {
                    geoFenceReceiverLock.lock();
                    BaseBundle extras = intent.getExtras();
                    // A missing "event" extra reads as 0, which matches no branch, so the
                    // broadcast is ignored.
                    int event = extras.getInt("event");
                    String customId = extras.getString("customId");
                    if (traceType == 2) {
                        if (event == 1) {
                            q.j(customId + "\u8fdb\u5165\u56f4\u680f");
                            if (customId.equals("boomed_id")) {
                                c_2.c().k(new GeofenceStatusEventBus(customId + "\u8fdb\u5165\u56f4\u680f"));
                                c_2.c().k(new GeoFenceStatusEvent(1));
                            } else {
                                c_2.c().k(new GeofenceStatusEventBus(customId + "\u8fdb\u5165\u56f4\u680f"));
                                // Entering any fence other than "boomed_id" runs the local trigger
                                // check only when a trip and team exist, the trip is unfinished,
                                // repair is not positive and a GPS fix is known. It uses the last
                                // GPS fix, not the fence centre.
                                if (getTrip() != null && getMyTeam() != null && !getTrip().getFinish()
                                        && repair <= 0 && myGPSLocation != null) {
                                    checkNativeBoom(customId, myGPSLocation.latitude, myGPSLocation.longitude, "serverPoint");
                                }
                            }
                        } else if (event == 2) {
                            // Only the "boomed_id" fence reports leaving with
                            // GeoFenceStatusEvent(2), matching the 1 posted on entry. Other fences
                            // only post the status text.
                            if ("boomed_id".equals(customId)) {
                                c_2.c().k(new GeoFenceStatusEvent(2));
                            }
                            c_2.c().k(new GeofenceStatusEventBus(customId + "\u79bb\u5f00\u56f4\u680f"));
                            q.j(customId + "\u79bb\u5f00\u56f4\u680f");
                        } else if (event == 3) {
                            q.j(customId + "\u505c\u7559\u56f4\u680f");
                            c_2.c().k(new GeofenceStatusEventBus(customId + "\u505c\u7559\u56f4\u680f"));
                        } else if (event == 4) {
                            c_2.c().k(new GeofenceStatusEventBus("\u5b9a\u4f4d\u5931\u8d25"));
                        }
                    }
                } finally {
                    geoFenceReceiverLock.unlock();
                }
            }
        }
    };

    private volatile boolean isTouchBoom;

    public static final int SHOW_TYPE_LOCATION_TASKS_FULL = 3;

    private List<LocationTaskesMarker> newLocationTaskBeans = new ArrayList<>();

    private String markerSelectId = "";

    private ApiCallback userEavesdropListener = new ApiCallback() {
        @Override
        public void onBadNetwork(String result) {
            XToastUtil.showTraceTextToast(mActivity, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25\uff0c\u65e0\u6cd5\u7a83\u542c");
            c_2.c().k(new DismissSkillDialogEvent(false));
        }

        @Override
        public void onError(String result, String extra, int code) {
            XToastUtil.showTraceTextToast(mActivity, "\u7f51\u7edc\u8bf7\u6c42\u9519\u8bef\uff0c\u65e0\u6cd5\u7a83\u542c");
            c_2.c().k(new DismissSkillDialogEvent(false));
        }

        @Override
        public void onRequest(String result, boolean first, boolean second) {
        }

        @Override
        @RequiresApi(api = 26)
        public void onSuccess(String result, String extra, int code) {
            q.j(result);
            try {
                JSONObject response = new JSONObject(result);
                // A response code of 0 means the request succeeded. Any other code shows the
                // server's "message" text and dismisses the skill dialog.
                if (response.optInt("code") == 0) {
                    c_2.c().k(new DismissSkillDialogEvent(false));
                    // The start time is saved before "data" is read, so it is stored even when the
                    // response has no data object.
                    long startTime = e0_2.d();
                    w_2.g("EAVESDROP_START").r("EAVESDROP_START", startTime);
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        String wiretapOver = data.optString("wiretapOver");
                        // eavesdropCooling is static, so every instance of this fragment sees the
                        // last value received.
                        eavesdropCooling = data.optString("wiretapCooling");
                        w_2.g("EAVESDROP_COOLING_START").t("EAVESDROP_COOLING_START", wiretapOver);
                        XToastUtil.showTraceTextToast(mActivity, "\u7a83\u542c\u5df2\u5f00\u542f");
                        c_2.c().k(new SetEavesdropEvent(wiretapOver, eavesdropCooling, true));
                    }
                } else {
                    String message = response.optString("message");
                    XToastUtil.showTraceTextToast(mActivity, message);
                    c_2.c().k(new DismissSkillDialogEvent(false));
                }
            } catch (JSONException e) {
                // On a parse failure the stack trace is printed, and neither a toast nor a dialog
                // dismissal follows.
                e.printStackTrace();
            }
        }
    };

    private Map<Integer, Marker> trackerMarkersMap = new ConcurrentHashMap<>();

    private Map<Integer, Marker> allTrackerMarkersMap = new ConcurrentHashMap<>();

    private TextView triggerTrapCountTv;


    private LatLng myGPSLocation;

    private List<AroundSearchBean.DataBean.ResultsBean.LocationBean> trackerLocationList = new ArrayList<>();
    private List<TeamUserLocationBean.DataBean.ResultsBean> trackerLocationResultList = new ArrayList<>();


}
