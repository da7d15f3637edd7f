package cn.com.elnetor.app.itasktour.cathchmore.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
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
import com.blankj.utilcode.util.LogUtils;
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
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.SetDetectEvent;
import cn.com.elnetor.app.itasktour.funbase.SetJammerEvent;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLngBounds;
import com.tencent.mmkv.MMKV;
import java.util.Collection;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import androidx.annotation.Nullable;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import java.io.File;
import java.util.Set;
import org.json.JSONArray;
import config.AppConfig;
import app.net.HttpRequestHelper;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment;
import java.lang.reflect.Field;
import java.util.Iterator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import cn.com.elnetor.app.itasktour.funbase.TrackerBtnUnUseEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.MessageAnimationEvent;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.RectTransitionHelper;
import cn.com.elnetor.app.itasktour.view.dialog.DialogHelper;
import com.blankj.utilcode.util.TimeUtils;
import java.util.Date;
import org.greenrobot.eventbus.EventBus;
import android.view.animation.LinearInterpolator;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.FugitiveBtnUnUseEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabBreakRuleEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabRescue;
import cn.com.elnetor.app.itasktour.funbase.DangerLevelEvent;
import cn.com.elnetor.app.itasktour.funbase.DismissRadarEvent;
import cn.com.elnetor.app.itasktour.funbase.TraceMineStatusEvent;
import cn.com.elnetor.app.itasktour.view.game.fragment.TopBarInfo;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.AnimationSet;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.FugitiveDataBean;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabShowFugitiveListCardEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceMineEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceMineTeamNotTraceOtherEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceRepairEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabUseMineTraceMine;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.LockFugitiveEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.fugitiveBean;
import cn.com.elnetor.app.itasktour.funbase.JammerFinishEvent;
import cn.com.elnetor.app.itasktour.funbase.NetChangeEvent;
import cn.com.elnetor.app.itasktour.view.game.ScalePagerTransformer;
import com.amap.api.maps.MapsInitializer;
import com.google.gson.Gson;
import org.greenrobot.eventbus.Subscribe;
import android.net.ConnectivityManager;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.FugitibeIbeaconBean;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import compass.CompassParams;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import androidx.fragment.app.Fragment;
import com.amap.api.maps.model.animation.TranslateAnimation;
import de.hdodenhof.circleimageview.CircleImageView;
import java.util.Arrays;
import java.util.Collections;
import com.bumptech.glide.request.RequestListener;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabMsgToTracker;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabNewFugitiverJoinEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabNewTrackerJoinEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceCatchUserEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceFinishScapeEvent;
import cn.com.elnetor.app.itasktour.funbase.RefreshBoomEvent;
import cn.com.elnetor.app.itasktour.funbase.RepairStatusEvent;
import cn.com.elnetor.app.itasktour.funbase.RequestRepairEvent;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummaryEventBus;
import cn.com.elnetor.app.itasktour.view.dialog.TrackerSafeAreaTipDialog;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.DisappearFragment;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabUserMineEvent;
import cn.com.elnetor.app.itasktour.funbase.SetBombEvent;
import cn.com.elnetor.app.itasktour.funbase.TraceEquipBean;
import cn.com.elnetor.app.itasktour.funbase.UseEquipEvent;
import android.graphics.Matrix;
import android.view.animation.DecelerateInterpolator;
import cn.com.elnetor.app.itasktour.funbase.FugitivesTrackerMarkersEvent;
import com.amap.api.maps.model.BitmapDescriptor;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import cn.com.elnetor.app.itasktour.util.SkinDownloader;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import java.util.Comparator;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This is the map fragment for the chase game. It draws blast-zone circles from geofence callbacks
 * and turns geofence broadcasts into EventBus events. It also runs a repeating keyword search and
 * border check, and shows the safe-area prompt.
 *
 * Map fragment of the grab/trace game. It draws trackers, fugitives, mines and fences, and reacts
 * to location, task and summary responses. traceType 1 runs the fugitive view and 2 the tracker
 * view.
 *
 * 任务轨迹抓捕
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
    private ViewPager location_taskes_pager;//任务卡片
    /**
     * Position in newLocationTaskBeans. It is reset to 0 for each new set and advanced after every
     * loopAnimation cycle.
     */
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

    /**
     * Static. It is cancelled and cleared in onDestroy.
     */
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
    // 是否已经获取到我的定位
    private boolean firstLocation;  //判断是否是第一次定位
    private int saftyTime;// 进入安全区域后剩余时间
    private int cushionTime, traceType;// 距离边界缓冲时间，追击方式
    private TripBean mTrip;
    private Map<String, Marker> boomMarkersMap1 = new ConcurrentHashMap<>();//用于保存的炸弹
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

    private GrabChangeTragetDialog pursuitOrderDialog;//追击令弹窗
    private Marker locMarker;
    // 任务点 全部任务列表
    private List<LocationTaskesMarker> mVisibleLocationMarkers = new ArrayList<>();   //当前可点击任务
    private List<LocationTaskesMarker> mCanDoLocationTaskBeans = new ArrayList<>();       //所有可点击任务
    // 可领取的卡片任务
    private List<LocationTaskesMarker> mCanDoCardLocationTaskBeans = new ArrayList<>();       //所有可点击任务
    private List<LocationTaskesMarker> mAutoReceiveLocationTaskBeans = new ArrayList<>(); //可以处理的领取任务
    private List<TaskBean> mClueList = new ArrayList<>();       //线索任务列表
    private Marker taskMarker;

    // 保存点击任务时选中信息
    private LocationTaskesMarker mSelectedLocationTaskesMarker;
    private OnTaskSelectListener taskSelectListener;
    private Map<Integer, Marker> fugitiveMarkersMap = new ConcurrentHashMap<>();  //老板位置标记
    // 巡查员信息集合
    private Map<Integer, Marker> trackerMarkersMap = new ConcurrentHashMap<>(); // 追捕者标记(队伍)
    // 巡查员详细信息
    private List<TeamUserLocationBean.DataBean.ResultsBean> trackerLocationResultList =
            new ArrayList<>();


    private Map<Integer, Marker> allTrackerMarkersMap = new ConcurrentHashMap<>();//用于保存的可点击的markers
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
    /**
     * Entries have the form tripid_teamid_equipId and mark mines whose explosion animation has
     * already played.
     */
    private final ArrayList<String> boomedEquipIdList = new ArrayList<>();//手机端本地用于保存个人攻击地雷的数据(包含队伍和equipId)
    /**
     * Last accepted server receive time per user id string, used to drop out-of-order location
     * samples.
     */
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
    // 巡查员位置信息
    private List<AroundSearchBean.DataBean.ResultsBean.LocationBean> trackerLocationList = new ArrayList<>();

    /**
     * Id of the last selected marker; an empty string means none.
     */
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
                        LogUtils.e(customId + "进入围栏");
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
                        LogUtils.e(customId + "离开围栏");
                    } else if (status == 3) {
                        // 停留在围栏内
                        LogUtils.e(customId + "停留围栏");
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
        public void onSuccess(String response, String url, int actionId) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.optInt("code");
                if (code == 0) {
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                    // This is the device clock in milliseconds, taken when the response is
                    // handled.
                    long serverTime = TimeUtils.getNowMills();
                    // The start time and the end time go to two separate preference files, each
                    // named the same as its key.
                    SPUtils.getInstance("EAVESDROP_START").put("EAVESDROP_START", serverTime);
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    // If "data" is missing, the skill dialog is still dismissed, but no end time
                    // is stored and no SetEavesdropEvent is posted.
                    if (dataObject != null) {
                        String end = dataObject.optString("wiretapOver");
                        eavesdropCooling = dataObject.optString("wiretapCooling");
                        // 保存窃听结束时间
                        SPUtils.getInstance("EAVESDROP_COOLING_START").put("EAVESDROP_COOLING_START", end);
                        XToastUtil.showTraceTextToast(mActivity, "窃听已开启");
                        EventBus.getDefault().post(new SetEavesdropEvent(end, eavesdropCooling, true));
                    }
                } else {
                    String message = jsonObject.optString("message");
                    XToastUtil.showTraceTextToast(mActivity, message);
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
                    int userType = UserInfoBean.getMyInfo().getId().intValue();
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

    private ApiCallback userDetectListener = new ApiCallback() {
        @Override
        public void onRequest(String boxUrl, boolean fromCache, boolean cacheValid) {

        }

        // A response code of 0 means the detect succeeded. Any other code shows the server message
        // and closes the skill dialog with false. A JSONException is only printed, and no dismiss
        // event is sent in that case.
        @Override
        @RequiresApi(api = 26)
        public void onSuccess(String s, String boxUrl, int responseCode) {
            try {
                JSONObject object = new JSONObject(s);
                if (object.optInt("code") == 0) {
                    EventBus.getDefault().post(new DismissSkillDialogEvent(true));
                    long startTime = TimeUtils.getNowMills();
                    SPUtils.getInstance("DETECT_START").put("DETECT_START", startTime);
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        String endTime = data.optString("detectOver");
                        // The cooling value is written to a static field, so it is shared by every
                        // instance of this fragment.
                        detectCooling = data.optString("detectCooling");
                        SPUtils.getInstance("DETECT_HIDE_START").put("DETECT_HIDE_START", endTime);
                        if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                            XToastUtil.showTraceTextToast(mActivity, "正在显示变异者位置");
                        }else {
                            XToastUtil.showTraceTextToast(mActivity, "正在显示追踪者位置");
                        }

                        //以最短距离，跳转到所有点位显示为准。
                        if (trackerLocationResultList != null && trackerLocationResultList.size() > 0) {
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for (TeamUserLocationBean.DataBean.ResultsBean resultsBean : trackerLocationResultList) {
                                if (resultsBean != null) {
                                    builder.include(new LatLng(Double.parseDouble(resultsBean.getLatitude()), Double.parseDouble(resultsBean.getLongitude())));
                                }
                            }
                            // 如果显示自己的位置，则也包括进来
                            if (getTrip() != null && getTrip().getTripConfigBean().getShowMe() && !getTrip().getTripConfigBean().getStopLarge() && myGPSLocation != null) {
                                builder.include(myGPSLocation);
                            }

                            LatLngBounds bounds = builder.build();
                            if (bounds != null) {
                                aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dp2px(getContext(), 180)));
                            }
                        }else {
                            // With no tracker positions known, the camera centres on your own
                            // position at zoom 16, with tilt and bearing of 0.
                            if (myGPSLocation != null) {
                                CameraUpdate position = CameraUpdateFactory.newCameraPosition(new CameraPosition(myGPSLocation,
                                        16, 0, 0));
                                aMap.animateCamera(position, 500, new AMap.CancelableCallback() {
                                    @Override
                                    public void onFinish() {
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                            }
                        }

                        EventBus.getDefault().post(new SetDetectEvent(endTime, detectCooling));
                    }
                } else {
                    String message = object.optString("message");
                    XToastUtil.showTraceTextToast(mActivity, message);
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String boxUrl, String s, int responseCode) {
            XToastUtil.showTraceTextToast(mActivity, "网络请求错误，无法侦查");
            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
        }

        @Override
        public void onBadNetwork(String boxUrl) {
            XToastUtil.showTraceTextToast(mActivity, "网络请求失败，无法侦查");
            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
        }
    };

    private ApiCallback userEquipListener = new ApiCallback() {
        @Override
        public void onRequest(String boxUrl, boolean fromCache, boolean cacheValid) {

        }

        // A response code of 0 means the hide succeeded. The dismiss event is sent with false
        // here, just as on failure.
        @Override
        @RequiresApi(api = 26)
        public void onSuccess(String s, String boxUrl, int responseCode) {
            try {
                JSONObject object = new JSONObject(s);
                if (object.optInt("code") == 0) {
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                    long startTime = TimeUtils.getNowMills();
                    SPUtils.getInstance("HIDE_START").put("HIDE_START", startTime);
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        String endTime = data.optString("hideOver");
                        hideCooling = data.optString("hideCooling");
                        SPUtils.getInstance("JAMMER_HIDE_START").put("JAMMER_HIDE_START", endTime);
                        XToastUtil.showTraceTextToast(mActivity, "隐身成功，位置信息已隐藏");
                        // Zooms to 18 on your own position. Message 1 is sent to hideHandler only
                        // when the animation finishes, not when it is cancelled.
                        if (myGPSLocation != null) {
                            CameraUpdate position = CameraUpdateFactory.newCameraPosition(new CameraPosition(myGPSLocation,
                                    18, 0, 0));
                            aMap.animateCamera(position, 500, new AMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    hideHandler.sendEmptyMessage(1);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }

                        EventBus.getDefault().post(new SetJammerEvent(endTime, hideCooling));
                    }
                } else {
                    String message = object.optString("message");
                    XToastUtil.showTraceTextToast(mActivity, message);
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String boxUrl, String s, int responseCode) {
            XToastUtil.showTraceTextToast(mActivity, "网络请求错误，无法隐身");
            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
        }

        @Override
        public void onBadNetwork(String boxUrl) {
            XToastUtil.showTraceTextToast(mActivity, "网络请求失败，无法隐身");
            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
        }
    };
    /**
     * While it handles message 1, this handler posts the same coordinates back to itself every
     * 1000 ms, so the camera keeps re-fitting the point until that message is taken off the queue.
     * The padding is 300 px on the left and right, 360dp on top and 180dp at the bottom.
     */
    private Handler boomBoundsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                double lat = msg.getData().getDouble("lat");
                double lon = msg.getData().getDouble("lon");
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(new LatLng(lat, lon));
                // 如果显示自己的位置，则也包括进来
                if (getTrip() != null && getTrip().getTripConfigBean().getShowMe() && !getTrip().getTripConfigBean().getStopLarge() && myGPSLocation != null) {
                    builder.include(myGPSLocation);
                }
                LatLngBounds bounds = builder.build();
                if (bounds != null) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 300, 300, DensityUtil.dp2px(getContext(), 360), DensityUtil.dp2px(getContext(), 180)));
                }
                // 每秒重新调整一次视野
                Message message = Message.obtain();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putDouble("lat", lat);
                bundle.putDouble("lon", lon);
                message.setData(bundle);
                boomBoundsHandler.sendMessageDelayed(message, 1000);
            }
        }
    };

    /**
     * The tag identifies this map view among the game views.
     */
    public GrabTraceFragment() {
        this.GAME_VIEW_TAG = "grab_trace_map";
    }

    /**
     * Adds one item to the list and returns true only when something was inserted. A null list
     * returns false. An item already present, found by equals, is not added again; its stored
     * instance is refreshed with the new task data, and false is returned. When the item is a
     * LocationTaskesMarker, every entry in the list must also be one, or the cast throws.
     */
    private <T> boolean addOneToAssignedList(List<T> assigned, T one) {
        boolean playAnimation = false;
        if (assigned == null) {
            return false;
        }
        if (!assigned.contains(one)) {
            if (one instanceof LocationTaskesMarker) {
                LocationTaskBean item = ((LocationTaskesMarker) one).mLocationTaskBean;
                // sort it before add
                int postion = 0;
                for (int i = 0; i < assigned.size(); i++) {
                    int seq = ((LocationTaskesMarker) assigned.get(i)).mLocationTaskBean.getSeq();
                    if (item.getSeq() < seq) {
                        break;
                    } else {
                        ++postion;
                    }

                }
                assigned.add(postion, one);
                playAnimation = true;
            } else {
                assigned.add(one);
                playAnimation = true;
            }

        } else {
            if (one instanceof LocationTaskesMarker) {
                LocationTaskBean item = ((LocationTaskesMarker) one).mLocationTaskBean;
                ((LocationTaskesMarker) assigned.get(assigned.indexOf(one))).updateLocationTasks(item);
            }
        }
        return playAnimation;
    }

    /**
     * This works the same as addOneToAssignedList, except that only tasks with trigger mode 0 or 1
     * are inserted into the card list.
     */
    private <T> boolean addOneToCardAssignedList(List<T> assigned, T one) {
        boolean playAnimation = false;
        if (assigned == null) {
            return playAnimation;
        }
        if (!assigned.contains(one)) {
            if (one instanceof LocationTaskesMarker) {
                LocationTaskBean item = ((LocationTaskesMarker) one).mLocationTaskBean;
                // sort it before add
                int postion = 0;
                for (int i = 0; i < assigned.size(); i++) {
                    int seq = ((LocationTaskesMarker) assigned.get(i)).mLocationTaskBean.getSeq();
                    if (item.getSeq() < seq) {
                        break;
                    } else {
                        ++postion;
                    }
                }
                if (((LocationTaskesMarker) one).mLocationTaskBean.getTriggerMode() == 0 || ((LocationTaskesMarker) one).mLocationTaskBean.getTriggerMode() == 1) {
                    assigned.add(postion, one);
                    playAnimation = true;
                }else {
                    assigned.remove(one);
                    playAnimation = true;
                }

            } else {
                assigned.add(one);
                playAnimation = true;
            }

        } else {
            if (one instanceof LocationTaskesMarker) {
                LocationTaskBean item = ((LocationTaskesMarker) one).mLocationTaskBean;
                ((LocationTaskesMarker) assigned.get(assigned.indexOf(one))).updateLocationTasks(item);
            }
        }
        return playAnimation;
    }

    /**
     * Steps the camera through newLocationTaskBeans one marker at a time, using currentIndex, and
     * the callback calls loopAnimation on both finish and cancel so that an interrupted step still
     * moves the chain on. Once the index passes the end of the list, the camera frames the whole
     * bounds.
     */
    private void animateItem(LatLngBounds bounds) {
        if (currentIndex < newLocationTaskBeans.size()){
            LatLng latLng = newLocationTaskBeans.get(currentIndex).mLatLng;
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng), 1000, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    loopAnimation(bounds);
                }

                @Override
                public void onCancel() {
                    loopAnimation(bounds);
                }
            });
        }else {
            // The first time the list is used up, the camera frames all points and
            // onFirstOverviewAnimated runs after 1000 ms, the same length as the framing
            // animation. Every later pass only posts onOverviewAnimated.
            if (!isFirstShowAnimationTag){
                isFirstShowAnimationTag = true;
                if (bounds != null) {
                    // The bottom padding is 320dp while the task pager is visible and 180dp
                    // otherwise, so the framed markers stay above the pager. The left and right
                    // padding is 200 px and the top padding is 400 px.
                    if (location_taskes_pager.getVisibility() == View.VISIBLE) {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dp2px(getContext(), 320)), 1000, null);
                    }else {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dp2px(getContext(), 180)), 1000, null);
                    }
                }
                directionOverlay.postDelayed(() -> onFirstOverviewAnimated(), 1000);
            }else {
                directionOverlay.post(() -> onOverviewAnimated());
            }
        }

        // The listener is set again on each call and replaces the one before it. While the camera
        // moves, every marker with iconShow that comes into the visible region plays its drop-down
        // animation. When the move ends, the direction overlay is hidden.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                LatLngBounds newBounds = aMap.getProjection().getVisibleRegion().latLngBounds;
                for (LocationTaskesMarker locationTask : mVisibleLocationMarkers) {
                    if (locationTask.mLocationTaskBean.iconShow()){
                        if (newBounds.contains(locationTask.mLatLng)) {
                            locationTask.startDropDownMarker(0);
                        }
                    }
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                directionOverlay.post(() -> {
                    directionOverlay.setVisibility(View.GONE);
                });
            }
        });
    }

    /**
     * Only markers carrying a LocationTaskesMarker are handled. The previous selection is cleared
     * at once, and the trigger runs 500 ms later on the map view's queue.
     */
    private void autoTriggerPoint(Marker marker) {
        if (marker == null) return;
        Object object = marker.getObject();
        if (object == null)
            return;
        LocationTaskesMarker locationTaskesMarker = object instanceof LocationTaskesMarker ? (LocationTaskesMarker) object : null;
        if (locationTaskesMarker == null) return;
        LocationTaskBean locationTaskBean = locationTaskesMarker.mLocationTaskBean;
        if (mSelectedLocationTaskesMarker != null) {
            mSelectedLocationTaskesMarker.onMarkerSelect(false);
        }
        mapView.postDelayed(() -> performAutoTrigger(marker, locationTaskesMarker, locationTaskBean), 500);
    }

    /**
     * Asks the server for the trace mine only when the local record for this trip cannot be used.
     * The request is made when there is no key for the trip, or when the stored mine id is empty
     * or "null"; in the second case the store is wiped first. When a mine id is stored, the lookup
     * for that id decides the outcome. For trip id 42 the key is "isTraceMine_42".
     */
    private void checkNativeBoom(String tag, double longitude, double latitude, String traceType) {
        if (getTrip() == null) return;
        if (MMKV.mmkvWithID("trace_mine_not_boom").contains("isTraceMine_" + getTrip().getId())) {
            String mineId = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("isTraceMine_" + getTrip().getId(), "");
            if ("".equals(mineId) || "null".equals(mineId)) {
                MMKV.mmkvWithID("trace_mine_not_boom").clearAll();
                requestTraceMine(tag, longitude, latitude, traceType);
            } else {
                // If the lookup for this mine id returns a value, nothing is requested.
                if (MMKV.mmkvWithID("trace_mine_not_boom").decodeString("trace_mine_not_boom_" + mineId) == null) {
                    MMKV.mmkvWithID("trace_mine_not_boom").clearAll();
                    requestTraceMine(tag, longitude, latitude, traceType);
                }
            }
        } else {
            requestTraceMine(tag, longitude, latitude, traceType);
        }
    }

    // 清空标志物 清除记录
    private void clearCollection() {
        traceTeamTripSummary = null;
        if (safeAreaCircleList != null && safeAreaCircleList.size() > 0) {
            Collection<Circle> circles = safeAreaCircleList.values();
            for (Circle circle : circles) {
                circle.remove();
            }
            safeAreaCircleList.clear();
        }
        if (trackerMarkersMap != null && trackerMarkersMap.size() > 0) {
            Collection<Marker> marker = trackerMarkersMap.values();
            for (Marker marker1 : marker) {
                marker1.remove();
            }
            trackerMarkersMap.clear();
        }
        if (trackerLocationList != null) {
            trackerLocationList.clear();
        }
        if (trackerLocationResultList != null) {
            trackerLocationResultList.clear();
        }
        if (distanceList != null) {
            distanceList.clear();
        }
        if (boomMarkersMap1 != null && boomMarkersMap1.size() > 0) {
            Collection<Marker> marker = boomMarkersMap1.values();
            for (Marker marker1 : marker) {
                marker1.remove();
            }
            boomMarkersMap1.clear();
        }
        if (boomMarkersMap != null && boomMarkersMap.size() > 0) {
            Collection<Marker> marker = boomMarkersMap.values();
            for (Marker marker1 : marker) {
                marker1.remove();
            }
            boomMarkersMap.clear();
        }
        if (boomCirclesMap != null && boomCirclesMap.size() > 0) {
            Collection<Circle> circles = boomCirclesMap.values();
            for (Circle circle : circles) {
                circle.remove();
            }
            boomCirclesMap.clear();
        }
        if (boomedCirclesMap != null && boomedCirclesMap.size() > 0) {
            Collection<Circle> circles = boomedCirclesMap.values();
            for (Circle circle : circles) {
                circle.remove();
            }
            boomedCirclesMap.clear();
        }
        if (ibeaconMap != null) {
            ibeaconMap.clear();
        }
        if (safeAreaList != null) {
            safeAreaList.clear();
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // The field is set to null only when the dialog was showing; a dialog that is not showing
        // keeps its reference.
        if (netWorkNotGoodTrackerDialog != null && netWorkNotGoodTrackerDialog.isShowing()) {
            netWorkNotGoodTrackerDialog.dismiss();
            netWorkNotGoodTrackerDialog = null;
        }
        MMKV.mmkvWithID("trace_mine_not_boom").clear();
        mTrip.setFinish(true);
    }


    /**
     * 绘制多边形
     */
    private void drawPolygon(List<DPoint> points) {
        if (points == null || points.isEmpty()) {
            return;
        }
        // Only the first call draws anything, because the polygon and its border polyline are
        // added together and later calls return here.
        if (polygon != null) {
            return;
        }

        List<LatLng> latLngs = new ArrayList<>();
        PolygonOptions options = new PolygonOptions();
        for (DPoint point : points) {
            LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
            latLngs.add(latLng);
        }
        // The first point is appended again so the border polyline draws the closing edge back to
        // the start. The polygon gets the same closed list.
        latLngs.add(latLngs.get(0));
        options.addAll(latLngs);

        // Opacity becomes the two alpha hex digits of an #AARRGGBB string. For example, 5 becomes
        // "05" and 50 becomes "50" (alpha 0x50), and anything from 100 up becomes "FF".
        // borderColor and fillColor must be six hex digits without '#', or parseColor throws
        // IllegalArgumentException.
        String strOp = borderOpacity < 10 ? "0" + borderOpacity : String.valueOf(borderOpacity);
        String strOpF = fillOpacity < 10 ? "0" + fillOpacity : String.valueOf(fillOpacity);
        aMap.addPolyline(new PolylineOptions().addAll(latLngs).width(DensityUtil.dp2px(mActivity, borderWidth)).setDottedLine(borderType == 0).lineCapType(PolylineOptions.LineCapType.LineCapButt)
                .lineJoinType(PolylineOptions.LineJoinType.LineJoinMiter)
                .color(Color.parseColor("#" + (borderOpacity >= 100 ? "FF" : strOp) + borderColor))).setGeodesic(true);
        options.fillColor(Color.parseColor("#" + (fillOpacity >= 100 ? "FF" : strOpF) + fillColor));
        // The polygon's own stroke is turned off because the border is drawn by the polyline
        // above, which is what allows the dashed style for borderType 0.
        options.usePolylineStroke(false);
        options.strokeWidth(0);


        polygon = aMap.addPolygon(options);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        if (getTrip() != null) {
            // A trip request is sent only when a trip exists, and this fragment is passed as the
            // callback.
            String tripId = String.valueOf(getTrip().getId());
            if (!StringUtils.isEmpty(tripId)) {
                HttpRequestHelper.getInstance().getSimpleTripDetailById(tripId, this);
            }

        }

        trace_locate_my_position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 800 ms of the previous one are ignored.
                if (ClickUtils.isFastDoubleClick(v, 800L)) {
                    return;
                }
                // traceType 1 always recentres. In traceType 2, a non-zero repair blocks
                // recentring and shows a wait message instead.
                if (traceType == 1) {
                    //定位到当前位置
                    if (myGPSLocation != null) {
                        SoundManager.getInstance(mActivity).playSoundEffect(6);
                        aMap.animateCamera(CameraUpdateFactory.changeLatLng(myGPSLocation), 500, null);
                    }
                } else if (traceType == 2) {
                    if (repair == 0) {
                        if (myGPSLocation != null) {
                            SoundManager.getInstance(mActivity).playSoundEffect(6);
                            aMap.animateCamera(CameraUpdateFactory.changeLatLng(myGPSLocation), 500, null);
                        }
                    } else {
                        XToastUtil.showTraceTextToast(mActivity, "请等待修复完成");
                    }
                }
            }
        });
    }


    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(31.230525, 121.473667)));//默认打开的地图位置（上海）
        // The camera moves to the default position on every call, but the rest of the setup runs
        // only once, guarded by mapIninted, and only when a trip and context exist.
        if (getContext() == null || getTrip() == null || mapIninted) {
            return;
        }
        if (getTrip() != null) {
            initMapSetting(getTrip());
            aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
            aMap.setOnMarkerClickListener(this);
            aMap.setOnMapClickListener(this);
            myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
            final View view = LayoutInflater.from(mActivity).inflate(cn.com.elnetor.app.itasktour.R.layout.trace_map_my_position, mapView, false);
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(view));
            myLocationStyle.strokeColor(Color.TRANSPARENT);//设置圆形的边框颜色
            myLocationStyle.strokeWidth(0.0f);//设置圆形的边框粗细
            myLocationStyle.anchor(0.5f, 0.5f);
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);
            // showMe drives both the location dot and the locate button. INVISIBLE keeps the
            // button's layout space.
            myLocationStyle.showMyLocation(getTrip().getTripConfigBean().getShowMe());
            if (getTrip().getTripConfigBean().getShowMe()) {
                trace_locate_my_position.setVisibility(View.VISIBLE);
            } else {
                trace_locate_my_position.setVisibility(View.INVISIBLE);
            }
            aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
            //添加地图渲染完成
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    if (StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {
                        aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                    } else {
                        float currentZoom = aMap.getCameraPosition().zoom;
                        if (getTrip() == null || getTrip().getTripConfigBean() == null || getTrip().getTripConfigBean().getStopLarge()) {
                            aMap.setMaxZoomLevel(currentZoom);
                            return;
                        }
                        Integer zoomDegree = getTrip().getTripConfigBean().getLargestZoom();
                        if (zoomDegree == null) {
                            aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                        } else if (zoomDegree == 0) {
                            aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                        } else if (zoomDegree == 2) {
                            aMap.setMaxZoomLevel(currentZoom + 1f);
                        } else if (zoomDegree == 4) {
                            aMap.setMaxZoomLevel(currentZoom + 2f);
                        } else if (zoomDegree == 8) {
                            aMap.setMaxZoomLevel(currentZoom + 3f);
                        } else if (zoomDegree == 16) {
                            aMap.setMaxZoomLevel(currentZoom + 4f);
                        } else {
                            aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());//高德默认最大级别
                        }

                    }
                }
            });
            //添加插图层
            if (!StringUtils.isEmpty(getTrip().getMapImage())) {
                // mapImage is a JSON array of {image, start, end}. Entries with an empty image are
                // skipped. Because the whole loop sits in one try, a missing start or end, or a
                // null external files directory, stops every entry after it.
                try {
                    JSONArray array = new JSONArray(getTrip().getMapImage());
                    double minlon = 180;
                    double minlat = 180;
                    double maxlon = 0;
                    double maxlat = 0;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject data = array.getJSONObject(i);
                        String image = data.optString("image", "");
                        if (StringUtils.isEmpty(image)) {
                            continue;
                        }
                        JSONObject start = data.getJSONObject("start");
                        JSONObject end = data.getJSONObject("end");
                        double slon = start.optDouble("lng", 0);
                        double slat = start.optDouble("lat", 0);
                        double elon = end.optDouble("lng", 0);
                        double elat = end.optDouble("lat", 0);


                        if (minlon > slon) {
                            minlon = slon;
                        }
                        if (minlat > slat) {
                            minlat = slat;
                        }
                        if (maxlon < Math.abs(elon)) {
                            maxlon = elon;
                        }
                        if (maxlat < Math.abs(elat)) {
                            maxlat = elat;
                        }


                        // The overlay is stretched to the box spanned by start and end, whichever
                        // corners they are.
                        LatLngBounds bounds = new LatLngBounds.Builder()
                                .include(new LatLng(slat, slon))
                                .include(new LatLng(elat, elon))
                                .build();
                        // The cache file is named by the last path segment of the image URL, under
                        // resource/<model id>. Two images in one trip with the same file name
                        // therefore share one cache file.
                        String imageName = image.substring(image.lastIndexOf("/") + 1);
                        String directory = mActivity.getExternalFilesDir("resource").getPath() + "/" + getTrip().getMyTripModelId();
                        String filePath = directory + "/" + imageName;
                        File targetFile = new File(filePath);
                        if (FileUtils.isFileExists(targetFile)) {
                            //缓存文件存在
                            Bitmap bitmap = BitmapFactory.decodeFile(targetFile.getAbsolutePath());
                            aMap.addGroundOverlay(new GroundOverlayOptions()
                                    .anchor(0.5f, 0.5f)//可选属性  设置覆盖物的位置相对目标的位置，例如設置(0.5,0.5) 图片的中心位置会覆盖在 latlng 的位置，（0，0）图片的左上角会覆盖在latlng的位置，（1,1）图片的右下角会覆盖在 latlng所在的位置例如在定义一个中心点覆盖物的时候，设置(0.5,0.5)
                                    .transparency(0.0f)//可选属性  设置覆盖物的透明度
                                    .image(BitmapDescriptorFactory.fromBitmap(bitmap))//必选属性 设置覆盖物的图片
                                    .positionFromBounds(bounds));//	必选属性 设置覆盖物边界
                        } else {
                            //下载图层图片并缓存到本地
                            Glide.with(getContext()).asFile().load(CommonUtil.getImagePath(image, null, -1)).listener(new RequestListener<File>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                    ToastUtil.show("图层加载失败");
                                    return false;
                                }


                                // The overlay is added from the downloaded file first, then the
                                // file is copied into the cache so the next start takes the cached
                                // branch. Returning false leaves Glide's own handling unchanged.
                                @Override
                                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {


                                    Bitmap bitmap = BitmapFactory.decodeFile(resource.getAbsolutePath());
                                    aMap.addGroundOverlay(new GroundOverlayOptions()
                                            .anchor(0.5f, 0.5f)//可选属性  设置覆盖物的位置相对目标的位置，例如設置(0.5,0.5) 图片的中心位置会覆盖在 latlng 的位置，（0，0）图片的左上角会覆盖在latlng的位置，（1,1）图片的右下角会覆盖在 latlng所在的位置例如在定义一个中心点覆盖物的时候，设置(0.5,0.5)
                                            .transparency(0.0f)//可选属性  设置覆盖物的透明度
                                            .image(BitmapDescriptorFactory.fromBitmap(bitmap))//必选属性 设置覆盖物的图片
                                            .positionFromBounds(bounds));//	必选属性 设置覆盖物边界
                                    ImageLoader.copyFile(resource, directory, imageName);
                                    return false;
                                }
                            }).submit();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            //添加地图范围限制
            if (!StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {
                try {
                    // showRegion is a single object with "start" and "end" points, each holding
                    // lng and lat. A missing start or end throws JSONException and no limits are
                    // set.
                    JSONObject array = new JSONObject(getTrip().getTripConfigBean().getShowRegion());
                    double minlon = 180;
                    double minlat = 180;
                    double maxlon = 0;
                    double maxlat = 0;
                    JSONObject data = array;
                    JSONObject start = data.getJSONObject("start");
                    JSONObject end = data.getJSONObject("end");
                    double slon = start.optDouble("lng", 0);
                    double slat = start.optDouble("lat", 0);
                    double elon = end.optDouble("lng", 0);
                    double elat = end.optDouble("lat", 0);


                    if (minlon > slon) {
                        minlon = slon;
                    }
                    if (minlat > slat) {
                        minlat = slat;
                    }
                    if (maxlon < Math.abs(elon)) {
                        maxlon = elon;
                    }
                    if (maxlat < Math.abs(elat)) {
                        maxlat = elat;
                    }

                    // maxlat is non-zero only when the end latitude is non-zero, and a missing
                    // "lat" defaults to 0. So the pan limits are applied only when the region's
                    // end has a latitude. For example, end lat 31.3 gives limits, and end lat 0
                    // leaves the map unbounded.
                    if (maxlat != 0) {
                        LatLng sPosition = new LatLng(minlat, minlon);
                        LatLng ePosition = new LatLng(maxlat, maxlon);
                        LatLngBounds latLngBounds = new LatLngBounds.Builder()
                                .include(sPosition)
                                .include(ePosition)
                                .build();
                        aMap.setMapStatusLimits(latLngBounds);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            mapIninted = true;
        }
    }

    private void initMapSetting(TripBean data) {
        // With no trip, only gestures are set. Custom style and text settings need the trip's
        // config.
        if (data == null) {
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            aMap.getUiSettings().setTiltGesturesEnabled(false);
            aMap.getUiSettings().setScrollGesturesEnabled(true);
            aMap.getUiSettings().setZoomGesturesEnabled(true);
            aMap.getUiSettings().setZoomControlsEnabled(false);
        } else {
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            aMap.getUiSettings().setTiltGesturesEnabled(false);
            aMap.getUiSettings().setScrollGesturesEnabled(true);
            // When stopLarge is on, pinch zoom is disabled here, matching the fixed zoom cap set
            // on map load.
            aMap.getUiSettings().setZoomGesturesEnabled(!data.getTripConfigBean().getStopLarge());
            aMap.getUiSettings().setZoomControlsEnabled(false);
            Integer style = data.getMapStyle();
            // A null or negative map style falls back to style 1.
            if (style == null || style < 0) {
                style = 1;
            }
            CustomMapStyleOptions options = CommonUtil.getMapCustomStyleOption(getContext(), style);
            aMap.setCustomMapStyle(options);
        }
        //控制地图文字是否显示
        if (data != null) {
            aMap.showMapText(data.getTripConfigBean().getShowPoi());
            // A z-index of -1000 places map text beneath overlays such as the polygon and ground
            // images.
            if (data.getTripConfigBean().getTextOverLayer()) {
                aMap.setMapTextZIndex(-1000);
            }
        }
        aMap.showIndoorMap(false);//关闭室内地图
        aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
        aMap.getUiSettings().setLogoBottomMargin(DensityUtil.dp2px(mActivity, -60.0F));
    }

    /**
     * This keeps only tasks with triggerMode 3 that are not finished. When checkLocationRange is
     * on, GPS tasks must also be within workRange of their point. Non-GPS tasks pass regardless.
     * The contains checks keep each task at most once.
     */
    private List<LocationTaskesMarker> getAutoLocationPosition() {
        List<LocationTaskesMarker> canDoTasks = new ArrayList<>();

        for (LocationTaskesMarker locationTaskBean : mCanDoLocationTaskBeans) {
            LocationTaskBean task = locationTaskBean.mLocationTaskBean;
            if (task.getTriggerMode() != 3 || task.isFinished()) {
                canDoTasks.remove(locationTaskBean);
                continue;
            }
            if (AppConfig.getInstance().checkLocationRange) {
                if (task.isGps()) {
                    //位置触发
                    double latitude = task.getVLatitude() != 0 ? task.getVLatitude() : task.getLaititude();
                    double longitude = task.getVLongitude() != 0 ? task.getVLongitude() : task.getLongtitude();
                    if (canStartLocation(new LatLng(latitude, longitude), task.workRange)) {
                        if (!canDoTasks.contains(locationTaskBean)) {
                            canDoTasks.add(locationTaskBean);
                        }
                    } else {
                        canDoTasks.remove(locationTaskBean);
                    }
                } else {
                    if (!canDoTasks.contains(locationTaskBean)) {
                        canDoTasks.add(locationTaskBean);
                    }
                }
            } else {
                if (!canDoTasks.contains(locationTaskBean)) {
                    canDoTasks.add(locationTaskBean);
                }
            }
        }
        return canDoTasks;
    }

    /**
     * A null activity counts as destroyed, so callers need no separate null check.
     */
    public static boolean isDestroy(Activity mActivity) {
        return mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed();
    }

    /**
     * 查找地图当前窗口内的任务点
     */
    private List<LocationTaskesMarker> getInWindowLocationTasks() {
        List<LocationTaskesMarker> markers = new ArrayList<>();
        VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
        LatLngBounds latLngBounds = visibleRegion.latLngBounds;
        for (LocationTaskesMarker marker : mVisibleLocationMarkers) {
            if (latLngBounds.contains(marker.mLatLng)) {
                markers.add(marker);
            }
        }
        return markers;
    }

    /**
     * 查找地图当前窗口外且显示图标的任务点
     */
    private List<LocationTaskesMarker> getNotInWindowLocationTasks() {
        List<LocationTaskesMarker> markers = new ArrayList<>();
        VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
        LatLngBounds latLngBounds = visibleRegion.latLngBounds;
        for (LocationTaskesMarker marker : mVisibleLocationMarkers) {
            if (!latLngBounds.contains(marker.mLatLng) && marker.mLocationTaskBean.iconShow()) {
                markers.add(marker);
            }
        }
        return markers;
    }

    /**
     * 查找窗口外左、右、上、下各方向最远的任务点
     */
    private Set<LocationTaskesMarker> getDirectionLocationTask(Point mPoint) {
        LocationTaskesMarker leftMarker = null;
        LocationTaskesMarker rightMarker = null;
        LocationTaskesMarker TopMarker = null;
        LocationTaskesMarker bottomMarker = null;
        int halfWidth = ScreenUtils.getScreenWidth() / 2;
        int halfHeight = ScreenUtils.getScreenHeight() / 2;
        List<LocationTaskesMarker> markers = getNotInWindowLocationTasks();
        for (LocationTaskesMarker marker : markers) {
            Point leftPoint = aMap.getProjection().toScreenLocation(marker.mLatLng);
            if (leftPoint.x < 0) {
                //在左侧
                if (leftMarker == null || leftPoint.x < aMap.getProjection().toScreenLocation(leftMarker.mLatLng).x) {
                    leftMarker = marker;
                }
            } else if (leftPoint.x > mPoint.x + halfWidth) {
                //在右侧
                if (rightMarker == null || leftPoint.x > aMap.getProjection().toScreenLocation(rightMarker.mLatLng).x) {
                    rightMarker = marker;
                }
            } else if (leftPoint.y < 0) {
                //在上方
                if (TopMarker == null || leftPoint.y < aMap.getProjection().toScreenLocation(TopMarker.mLatLng).y) {
                    TopMarker = marker;
                }
            } else if (leftPoint.y > mPoint.y + halfHeight-SizeUtils.dp2px(20f)) {
                //在底部
                if (bottomMarker == null || leftPoint.y > aMap.getProjection().toScreenLocation(bottomMarker.mLatLng).y) {
                    bottomMarker = marker;
                }
            }
        }
        Set<LocationTaskesMarker> set = new HashSet<>();
        if (leftMarker != null) {
            set.add(leftMarker);
        }
        if (rightMarker != null) {
            set.add(rightMarker);
        }
        if (TopMarker != null) {
            set.add(TopMarker);
        }
        if (bottomMarker != null) {
            set.add(bottomMarker);
        }
        return set;
    }

    /**
     * Any failure while reading fences returns false. A null customId also ends up here once at
     * least one fence exists.
     */
    private boolean isHasCustomId(String customId) {
        try {
            for (GeoFence fence : mGeoFenceClient.getAllGeoFence()) {
                if (customId.equals(fence.getCustomId())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取View在窗口中的位置矩形
     */
    private Rect getViewPosRect(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1]
                + view.getHeight());
    }

    /**
     * Scans every receiver registered with this activity's LocalBroadcastManager and returns true
     * as soon as any of its filters lists the given action. It reads the manager's private fields
     * by reflection, so a missing or inaccessible field is printed and reported as false rather
     * than thrown.
     */
    private boolean isRegister(String action){
        try {
            LocalBroadcastManager instance = LocalBroadcastManager.getInstance(mActivity);//获取实例
            Field mReceivers = instance.getClass().getDeclaredField("mReceivers");
            mReceivers.setAccessible(true);
            Object o = mReceivers.get(instance);
            HashMap map=(HashMap)o;
            Iterator<BroadcastReceiver> iterator = map.keySet().iterator();
            ArrayList al=null;
            while (iterator.hasNext())
            {
                al = (ArrayList) map.get(iterator.next());
                //遍历 找到mActions
                for (int i = 0; i <al.size(); i++) {

                    IntentFilter intentFilter=(IntentFilter)al.get(i);
                    // 遍历取到mActions
                    Field mActions = intentFilter.getClass().getDeclaredField("mActions");
                    mActions.setAccessible(true);
                    ArrayList<String> ac = (ArrayList<String>)mActions.get(intentFilter);
                    boolean isExist = false;
                    for (int j = 0; j < ac.size(); j++) {
                        if(ac.get(j).equals(action)){
                            isExist = true;
                            break;
                        }
                    }
                    if (isExist) {
                        return true;
                    }

                }
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when the dialog is found by tag and is both added and visible.
     */
    private boolean isShowPlotDialog() {
        PlotDialogFragment plotDialogFragment = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (plotDialogFragment == null) {
            return false;
        } else if (plotDialogFragment.isAdded()) {
            if (plotDialogFragment.isVisible()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    private void onFirstOverviewAnimated() {
        directionOverlay.setVisibility(View.GONE);
    }

    private void hideOverlayAfterAnimateItemEnd() {
        directionOverlay.setVisibility(View.GONE);
    }

    /**
     * Both compass panels are dismissed before the marker click is handled.
     */
    private void performAutoTrigger(Marker marker, LocationTaskesMarker mActiveLocationTaskesMarker, LocationTaskBean mLocationTaseBean) {
        if (mFragmentAppearListener != null) {
            mFragmentAppearListener.requestDisappear("trace_grab_compass_help", false);
            mFragmentAppearListener.requestDisappear("compass", false);
        }
        onMarkerClick(marker, mActiveLocationTaskesMarker, mLocationTaseBean);
    }

    /**
     * Matches on the event's key code, so both the press and the release of back are consumed, and
     * every other key passes through.
     */
    private static boolean onSaveDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    private void hideOverlayAfterRefreshMarker() {
        directionOverlay.setVisibility(View.GONE);
    }

    private void refreshMarkerStep3(LatLngBounds.Builder mAllLocationTasksBound) {
        refreshMarker(mAllLocationTasksBound);
    }

    private void refreshMarkerStep4(LatLngBounds.Builder builder) {
        refreshMarker(builder);
    }

    private void refreshMarkerStep5(LatLngBounds latLngBounds) {
        moveLocationTaskAnimation(latLngBounds);
    }

    private void onOverviewAnimated() {
        directionOverlay.setVisibility(View.GONE);
    }

    /**
     * Replaces the pending set in place. A non-empty set restarts the animation from index 0, and
     * an empty one hides the overlay on the view's next UI pass.
     */
    private void runAnimateItemData(Set<LocationTaskesMarker> locationTaskesMarkers, LatLngBounds latLngBounds) {
        if (newLocationTaskBeans == null) {
            newLocationTaskBeans = new ArrayList<>();
        } else {
            newLocationTaskBeans.clear();
        }
        newLocationTaskBeans.addAll(locationTaskesMarkers);
        if (newLocationTaskBeans.size() > 0) {
            currentIndex = 0;
            animateItem(latLngBounds);
        } else {
            directionOverlay.post(new Runnable() {
                @Override
                public void run() {
                    hideOverlayAfterRefreshMarker();
                }
            });
        }
    }

    private void retryTraceMine(String customId, String serverPoin, double lat, double lon) {
        if (getTrip() != null) {
            // Resolution order: with no trip, no "isTraceMine_" entry for this trip, or an entry
            // that is "" or the literal text "null", the given id and coordinates are sent.
            // Otherwise a cached JSON for this customId supplies id, lat and lon, and the given
            // values are used only when nothing is cached.
            if (MMKV.mmkvWithID("trace_mine_not_boom").contains("isTraceMine_" + getTrip().getId())) {
                String isTraceMine = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("isTraceMine_" + getTrip().getId(), "");
                if ("".equals(isTraceMine) || "null".equals(isTraceMine)) {
                    requestTraceMine(customId, lat, lon, serverPoin);
                } else {
                    String trace_mine_not_boom = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("trace_mine_not_boom_" + customId);
                    if (trace_mine_not_boom != null) {
                        try {
                            JSONObject object = new JSONObject(trace_mine_not_boom);
                            requestTraceMine(object.optString("customId"), object.optDouble("lat"), object.optDouble("lon"), serverPoin);
                        } catch (JSONException e) {
                            // Malformed cached JSON skips the request entirely, but the dialog
                            // below is still dismissed.
                            e.printStackTrace();
                        }
                    } else {
                        requestTraceMine(customId, lat, lon, serverPoin);
                    }

                }
            } else {
                requestTraceMine(customId, lat, lon, serverPoin);

            }
        } else {
            requestTraceMine(customId, lat, lon, serverPoin);

        }
        netWorkNotGoodTrackerDialog.dismiss();
    }

    /**
     * Same rule as the marker-click dialog: back is always consumed.
     */
    private static boolean onTraceMineDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    private void loopAnimation(LatLngBounds latLngBounds) {
        List<LocationTaskesMarker> inWindowLocationTasks = getInWindowLocationTasks();
        for (LocationTaskesMarker locationMarker : inWindowLocationTasks) {
            if (locationMarker.mLocationTaskBean.iconShow()) {
                locationMarker.startDropDownMarker(500L);
            }

        }
        // The no-argument Handler binds to the calling thread's looper, so this must run on a
        // looper thread. Markers drop over 500 ms, and after 1000 ms the next item is animated.
        new Handler().postDelayed(() -> {
            currentIndex++;
            animateItem(latLngBounds);
        }, 1000);
    }

    private void moveLocationTaskAnimation(LatLngBounds bounds) {
        List<LocationTaskesMarker> inWindowLocationTasks = getInWindowLocationTasks();
        boolean hasTaskNotVisible = false;
        boolean markerMoved;
        // The markers count as moved when the unlocked list and the in-window list differ in size,
        // e.g. 5 unlocked with 3 on screen. An equal count, no trip or an empty show-region all
        // take the plain drop-in path.
        if (mVisibleLocationMarkers == null || mVisibleLocationMarkers.size() == inWindowLocationTasks.size()) {
            markerMoved = false;
        } else {
            markerMoved = true;
        }
        if (!markerMoved || getTrip() == null || StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {

            directionOverlay.post(new Runnable() {
                @Override
                public void run() {
                    hideOverlayAfterAnimateItemEnd();
                }
            });
            if (mVisibleLocationMarkers != null) {
                for (LocationTaskesMarker locationMarker : mVisibleLocationMarkers) {
                    if (locationMarker.mLocationTaskBean.iconShow()) {
                        locationMarker.startDropDownMarker(500L);
                    }

                }
            }
        } else {
            // On the first show, in-window markers drop in and the direction animation starts from
            // the camera target's screen point. On later calls only markers not yet animated are
            // handled: visible ones drop in, off-screen ones go to the direction animation.
            if (!isFirstShowAnimationTag) {
                for (LocationTaskesMarker locationMarker : inWindowLocationTasks) {
                    if (locationMarker.mLocationTaskBean.iconShow()) {
                        locationMarker.startDropDownMarker(500L);
                    }

                }
                LatLng target = aMap.getCameraPosition().target;
                Point screenPosition = aMap.getProjection().toScreenLocation(target);
                Set<LocationTaskesMarker> directionLocationTask = getDirectionLocationTask(screenPosition);
                startAnimateItemData(bounds, directionLocationTask);
            } else {
                Set<LocationTaskesMarker> markerNotVisible = new HashSet<>();
                for (LocationTaskesMarker locationMarker : mVisibleLocationMarkers) {
                    if (!locationMarker.mAnimationShowed) {
                        if (locationMarker.mLocationTaskBean.iconShow()) {
                            if (!aMap.getProjection().getVisibleRegion().latLngBounds.contains(locationMarker.mLatLng)) {
                                markerNotVisible.add(locationMarker);
                            } else {
                                locationMarker.startDropDownMarker(500L);
                            }
                        }

                    }
                }
                if (markerNotVisible.size() > 0) {
                    hasTaskNotVisible = true;
                    startAnimateItemData(bounds, markerNotVisible);
                }
                // When every pending marker was on screen there is nothing to point at, so the
                // overlay is hidden.
                if (!hasTaskNotVisible) {
                    directionOverlay.post(new Runnable() {
                        @Override
                        public void run() {
                            hideOverlayAfterAnimateItemEnd();
                        }
                    });
                }

            }
        }

    }


    /**
     * The listener is held in a field, not in the arguments, so a fragment recreated by the system
     * has none. Every use checks it for null.
     */
    public static GrabTraceFragment newInstance(OnMapFragmentListener listener) {
        GrabTraceFragment fragment = new GrabTraceFragment();
        fragment.mListener = listener;
        return fragment;
    }


    /**
     * Rebuilds the safe-area keys and updates clue and marker lists from the trip's current
     * location tasks, then shows safe-area tips and may finish the team's trip.
     */
    private void parserStatus() {
        if (getTrip() == null) {
            return;
        }
        List<LocationTaskBean> locationTaskes = getTrip().getLocationTasks();
        hasNewClue = false;
        if (safeAreaList != null) {
            safeAreaList.clear();
        } else {
            safeAreaList = new ArrayList<>();
        }
        if (locationTaskes != null) {
            for (LocationTaskBean locationTaskBean : locationTaskes) {

                int traceStartTime = locationTaskBean.getTraceStartTime();
                // The key is "id_traceStartTime_title". Only tasks with a non-zero trace start
                // time are added, and each key is added once.
                String or =
                        locationTaskBean.getId() + "_" + locationTaskBean.getTraceStartTime() + "_" +
                                locationTaskBean.getTitle();
                if (traceStartTime != 0) {
                    //把安全区域数据放入集合中
                    if (safeAreaList.size() > 0) {
                        if (!safeAreaList.contains(or)) {
                            safeAreaList.add(or);
                        }
                    } else {
                        safeAreaList.add(or);
                    }

                }

                TaskBean preconditionTask = locationTaskBean.preconditionTask;
                if (preconditionTask != null) {
                    // The clue is kept only while it needs an answer and the location is "unlock"
                    // (any case). In every other case it is removed, and onClueChange fires only
                    // when something was actually removed. hasNewClue is set when any task added
                    // one.
                    if (preconditionTask.needAnswer() && "unlock".equalsIgnoreCase(locationTaskBean.getStatus())) {
                        hasNewClue |= addOneToAssignedList(mClueList, locationTaskBean.preconditionTask);
                    } else {
                        TaskBean oldTaskBean = removeOneFromAssignedList(mClueList, locationTaskBean.preconditionTask);
                        if (oldTaskBean != null) {
                            if (mListener != null) {
                                mListener.onClueChange();
                            }
                        }

                    }
                }
                LocationTaskesMarker locationTaskesMarker = new LocationTaskesMarker(locationTaskBean);
                if (locationTaskBean.isUnlock()) {//解锁
                    addOneToAssignedList(mVisibleLocationMarkers, locationTaskesMarker);//把已解锁的任务添加到marker集合里

                    if (locationTaskBean.isFinished()) {//任务完成
                        removeOneFromAssignedList(mCanDoLocationTaskBeans, locationTaskesMarker);
                        removeOneFromAssignedList(mCanDoCardLocationTaskBeans, locationTaskesMarker);
                    } else {
                        addOneToAssignedList(mCanDoLocationTaskBeans, locationTaskesMarker);//把可以做的任务添加到mCanDo集合里
                        addOneToCardAssignedList(mCanDoCardLocationTaskBeans, locationTaskesMarker);
                    }
                } else {
                    // For a locked task, the instance taken out of the visible list, when there
                    // was one, is the one used to remove it from the two can-do lists.
                    LocationTaskesMarker LocationTaskAttrView =
                            removeOneFromAssignedList(mVisibleLocationMarkers, locationTaskesMarker);
                    if (LocationTaskAttrView != null) {
                        locationTaskesMarker = LocationTaskAttrView;
                        locationTaskesMarker.removeMarker();
                    }
                    removeOneFromAssignedList(mCanDoLocationTaskBeans, locationTaskesMarker);
                    removeOneFromAssignedList(mCanDoCardLocationTaskBeans, locationTaskesMarker);
                }
            }
        }

        if (mCanDoCardLocationTaskBeans != null) {
            for (LocationTaskesMarker canDoLocationTaskBean : mCanDoCardLocationTaskBeans) {
                if ("unlock".equalsIgnoreCase(canDoLocationTaskBean.mLocationTaskBean.getStatus())) {

                    if (canDoLocationTaskBean.mLocationTaskBean.getTraceStartTime() > 0) {

                        // A tip is shown only for trace type 1, an unlocked task with a positive
                        // trace start time and a known team. The flag is keyed by team id and task
                        // id, so each pair is tipped at most once.
                        if (traceType == 1) {

                            if(getMyTeam() != null){
                                if (!SPUtils.getInstance("SAFE_AREA_TIP").getBoolean("SAFE_AREA_TIP_" + getMyTeam().getId() + "_" + canDoLocationTaskBean.mLocationTaskBean.getId(), false)) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Dialog dialog = new SafeAreaTipDialog(mContext, 1, canDoLocationTaskBean.mLocationTaskBean.getTitle());
                                            if (!dialog.isShowing()) {
                                                Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
                                                vibrator.vibrate(1500);
                                                dialog.show();
                                            }
                                        }
                                    });


                                    HttpRequestHelper.getInstance().msgToFugitiveTracker(getTrip(), getMyTeam(), null);

                                    // The flag is written right after the dialog is posted and the
                                    // message is sent, so a later call skips this pair even if the
                                    // dialog never appeared.
                                    SPUtils.getInstance("SAFE_AREA_TIP").put("SAFE_AREA_TIP_" + getMyTeam().getId() + "_" + canDoLocationTaskBean.mLocationTaskBean.getId(), true);
                                }
                            }

                        }
                    }
                }
            }
        }

        if (traceType == 1) {
            refreshClueView();
        }

        // The team's trip is finished only when no location task is left to do and no clue is
        // pending. This path reads the trip and team ids without a null check.
        if (mCanDoLocationTaskBeans.isEmpty()) {
            if (mClueList == null || mClueList.isEmpty()) {
                HttpRequestHelper.getInstance().finishTeamTrip(getTrip().getId(), getMyTeam().getId(), this);
            }
        }

    }

    private void parserStatusOfLocationTaskes(String result) {
        if (getTrip() == null) {
            return;
        }
        try {

            // Only code 0 updates state. Codes 10000 and 10003 are passed to onTripFinished as
            // they are, and any other code is ignored.
            JSONObject oJson = new JSONObject(result);
            int code = oJson.optInt("code", -1);
            if (code == 0) {
                LongSparseArray<String> localData = new LongSparseArray<>();
                LongSparseArray<String> clueData = new LongSparseArray<>();
                JSONObject dataObject = oJson.optJSONObject("data");
                if (dataObject != null) {
                    JSONArray list = dataObject.optJSONArray("list");
                    if (list != null && list.length() > 0) {
                        // A non-empty list replaces the stored tasks: the old rows are deleted
                        // before the new list is parsed and saved.
                        DBManager.getInsatance().deleteLocationTaskes(getTrip().getLocationTasks());
                        long tripUpdateTme = dataObject.optLong("updateDate", 0);
                        List<LocationTaskBean> listLocationTasks = new ArrayList<>();

                        for (int i = 0; i < list.length(); i++) {

                            JSONObject jsonObject = list.getJSONObject(i);
                            if (jsonObject.has("hasTasks")) {
                                JSONArray hasTaskses = jsonObject.optJSONArray("hasTasks");
                                if (hasTaskses != null && hasTaskses.length() > 0) {
                                    for (int i1 = 0; i1 < hasTaskses.length(); i1++) {
                                        JSONObject taskBean = (JSONObject) hasTaskses.get(i1);
                                        if (taskBean != null) {
                                            if (taskBean.has("arModel")) {
                                                // arModel is rewritten as its string form, and a
                                                // nested newARModel object is replaced by its JSON
                                                // text, so Gson sees both as text.
                                                taskBean.put("arModel", taskBean.optString("arModel"));
                                            }
                                            if (taskBean.has("newARModel")) {
                                                JSONObject object = taskBean.optJSONObject("newARModel");
                                                if (object != null) {
                                                    taskBean.put("newARModel", object.toString());
                                                }
                                            }
                                        }

                                    }
                                }
                            }

                            if (jsonObject.has("preconditionTask")) {
                                JSONObject preconditionTask = jsonObject.optJSONObject("preconditionTask");
                                if (preconditionTask != null) {
                                    if (preconditionTask.has("arModel")) {
                                        preconditionTask.put("arModel", preconditionTask.optString("arModel"));
                                    }
                                    if (preconditionTask.has("newARModel")) {
                                        JSONObject object = preconditionTask.optJSONObject("newARModel");
                                        if (object != null) {
                                            preconditionTask.put("newARModel", object.toString());
                                        }
                                    }

                                }

                            }


                            LocationTaskBean locationTaskBean = TasktourApplication.getGson().fromJson(jsonObject.toString(), LocationTaskBean.class);

                            // When the JSON has a precondition object but Gson left the field
                            // null, the task is built from the nested object.
                            if (list.getJSONObject(i).optJSONObject("preconditionTask") != null && locationTaskBean.preconditionTask == null) {
                                locationTaskBean.setPreconditionTask(TasktourApplication.getGson().fromJson(jsonObject.optJSONObject("preconditionTask").toString(), TaskBean.class));
                            }

                            locationTaskBean.setTripUpdateDate(tripUpdateTme);
                            // hasTasks is cleared after parsing, and gps and unbind default to
                            // false when they are absent.
                            locationTaskBean.hasTasks = null;
                            boolean gps = jsonObject.optBoolean("gps");
                            boolean unbind = jsonObject.optBoolean("unbind");
                            locationTaskBean.setGps(gps);
                            locationTaskBean.setUnbind(unbind);
                            listLocationTasks.add(locationTaskBean);
                        }
                        getTrip().setLocationTasks(listLocationTasks);
                        DBManager.getInsatance().saveLocationTaskes(listLocationTasks);
                    }
                    dataObject.optLong("serverTime", 0);
                    JSONArray idAndStatusData = dataObject.optJSONArray("idAndStatusData");
                    JSONArray clueTaskSet = dataObject.optJSONArray("clueTaskSet");
                    if (idAndStatusData != null) {
                        for (int i = 0; i < idAndStatusData.length(); i++) {
                            JSONObject o = idAndStatusData.getJSONObject(i);
                            long id = o.optLong("id", 0);
                            String status = o.optString("status", "");
                            // Entries with id 0 or an empty status are skipped in both maps.
                            if (id != 0 && !StringUtils.isEmpty(status)) {
                                localData.put(id, status);
                            }
                        }
                    }
                    if (clueTaskSet != null) {
                        for (int i = 0; i < clueTaskSet.length(); i++) {
                            JSONObject o = clueTaskSet.getJSONObject(i);
                            long id = o.optLong("id", 0);
                            String status = o.optString("status", "");
                            if (id != 0 && !StringUtils.isEmpty(status)) {
                                clueData.put(id, status);
                            }
                        }
                    }
                    long finishTime = getTrip().updateLocationStatus(localData, clueData);
                    // A positive finish time from the status update schedules the end-of-trip job.
                    // Zero or less schedules nothing.
                    if (finishTime > 0) {
                        if (mListener != null) {
                            mListener.scheduleJob(finishTime);
                        }
                    }
                }

                // Runs after every code-0 response, even when data was absent and nothing above
                // changed.
                parserStatus();
            } else if (code == 10000) {
                //游戏结束
                if (mListener != null) {
                    mListener.onTripFinished(10000);
                }
            } else if (code == 10003) {
                if (mListener != null) {
                    mListener.onTripFinished(10003);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or null clue list hides the layer. Otherwise the count is shown, and a new clue
     * plays the fly-in before the layer appears.
     */
    private void refreshClueView() {
        if (mClueList != null && mClueList.size() > 0) {
            tv_clue_count.setText(getString(R.string.clue_info, mClueList.size()));
            if (hasNewClue) {
                clue_layer.setVisibility(View.INVISIBLE);
                final ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1.0f, 0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(700);//设置动画持续时间
                scaleAnimation.setFillAfter(true);
                scaleAnimation.setInterpolator(new AccelerateInterpolator());
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        clue_layer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Rect rect = getViewPosRect(clue_anim);
                                // The target rect is clue_btn's position, so the animated icon
                                // ends over the button.
                                Animation rectTransition = RectTransitionHelper.createRectTransition(true, rect, getViewPosRect(clue_btn));
                                rectTransition.setDuration(700);
                                rectTransition.setFillAfter(true);
                                clue_anim.startAnimation(rectTransition);
                                // The layer becomes visible only when the move starts, so the
                                // button is not shown while the icon grows.
                                clue_layer.setVisibility(View.VISIBLE);
                                rectTransition.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        clue_layer.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                clue_anim.clearAnimation();
                                                clue_anim_view.setVisibility(View.GONE);
                                                clue_anim.setVisibility(View.GONE);
                                                if (mFragmentAppearListener != null) {
                                                    mFragmentAppearListener.onNeedHelp(0, mClueList.size());
                                                }
                                            }
                                        }, 250);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                            }
                        }, 250);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // Timeline: wait 500 ms, scale in for 700 ms, wait 250 ms, move to the clue button
                // for 700 ms, wait 250 ms. The listener is told the clue count about 2400 ms after
                // this call.
                clue_anim.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clue_anim.setVisibility(View.VISIBLE);
                        clue_anim_view.setVisibility(View.VISIBLE);
                        clue_anim.startAnimation(scaleAnimation);
                    }
                }, 500);
            } else {
                clue_layer.setVisibility(View.VISIBLE);
            }
            clue_layer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFragmentAppearListener != null) {
                        SoundManager.getInstance(mActivity).playSoundEffect(6);
                        mFragmentAppearListener.requestAppear("grab_trace_clue", true, true);
                    }
                }
            });
        } else {
            clue_layer.setVisibility(View.GONE);
        }

    }

    private void setAreaTimer(List<String> safeAreaList) {
        if (getTrip() == null || getTrip().getEndTime() == null) {
            return;
        }
        Date endTime=getTrip().getEndTime();
        if(endTime==null||endTime.equals("null")||endTime.equals("")){
            return;
        }
        long endTimeLong = TimeUtils.string2Millis(StringUtils.formatDate(endTime));
        // Milliseconds left until the trip ends. If the end time is now or past, no timer is
        // started.
        long millisLeft = endTimeLong - TimeUtils.getNowMills();
        if (millisLeft > 0) {
            areaTimer = new CountDownTimer(millisLeft, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // A missing or finished trip skips the tick, but the timer keeps running.
                    if (getTrip() == null) {
                        return;
                    }
                    if (getTrip().getFinish()) {
                        return;
                    }

                    int timeRest = (int) (millisUntilFinished / 1000);
                    if (safeAreaList.size() > 0) {
                        Iterator<String> iterator = safeAreaList.iterator();
                        while (iterator.hasNext()) {
                            String timeStr = iterator.next();
                            // entry format: index_minute_tips
                            String[] split = timeStr.split("_");
                            // The parsed index is discarded, but a non-numeric first field still
                            // throws NumberFormatException here.
                            Integer.parseInt(split[0]);
                            int minute = Integer.parseInt(split[1]);
                            String tips = String.valueOf(split[2]);
                            // Example: an entry "2_5_tips" fires when the whole seconds left reach
                            // 5 * 60 = 300.
                            int sec = minute * 60;
                            if (timeRest == sec) {
                                Message obtain = Message.obtain();
                                obtain.what = 1;
                                obtain.obj = tips;
                                safeAreaOpenHandler.sendMessage(obtain);
                                // Removing through the list during iteration is only survivable
                                // because the loop breaks straight after. Each entry fires at most
                                // once.
                                safeAreaList.remove(timeStr);
                                break;
                            }
                        }
                    } else {
                        // Once every entry has fired, the countdown is cancelled.
                        if (null != areaTimer) {
                            areaTimer.cancel();
                        }
                    }
                }

                @Override
                public void onFinish() {
                }
            };
            areaTimer.start();
        }
    }
    /**
     * Existing markers are updated in place. New ones are added. The bounds include only markers
     * whose icon is shown.
     */
    private void refreshMarkersToMap() {
        if (mVisibleLocationMarkers != null && getContext() != null) {
            if (taskMarker != null) {
                taskMarker.remove();
                taskMarker = null;
            }
            if (mScaleMarker != null) {
                mScaleMarker.setVisible(false);
            }
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LocationTaskesMarker marker : mVisibleLocationMarkers) {
                if (marker.mMarker == null) {
                    marker.addMarker();
                } else {
                    marker.markerIconUpdate(marker.mMarker);
                    marker.mMarker.setPosition(marker.mLatLng);
                }
                //最大缩放中心点需要将有效地图标包含在内
                if (marker.mLocationTaskBean.iconShow()) {
                    builder.include(marker.mLatLng);
                }
            }
            refreshMarker(builder);
        }
    }

    private void refreshMarker(final LatLngBounds.Builder builder) {
        // The overlay step is always posted. The camera step depends on the fix.
        directionOverlay.post(() -> hideOverlayAfterRefreshMarker());
        // With no fix yet, the camera step retries after 100 ms. A fix at latitude or longitude 0
        // counts as no fix and takes the other retry path.
        if (myGPSLocation==null){
            mapView.postDelayed(() -> refreshMarkerStep3(builder), 100);
        }else if(myGPSLocation != null && myGPSLocation.latitude !=0 && myGPSLocation.longitude !=0) {
            // The own position widens the bounds only when the trip shows the user and does not
            // stop large zoom.
            if (getTrip() != null && getTrip().getTripConfigBean().getShowMe() && !getTrip().getTripConfigBean().getStopLarge()) {
                if (myGPSLocation != null) {
                    //最大缩放中心点需要将自己定位包含在内
                    builder.include(myGPSLocation);
                }
            }
            LatLngBounds bounds = builder.build();
            if (bounds != null && mVisibleLocationMarkers != null && mVisibleLocationMarkers.size() > 0) {
                //有地图标刷新地图中心点以及地图zoom
                if (traceType == 1) {
                    directionOverlay.setVisibility(View.VISIBLE);
                    if (location_taskes_pager.getVisibility() == View.VISIBLE) {
                        // The last argument is the bottom padding: 320dp while the task pager is
                        // visible, 180dp otherwise, so the fitted markers stay above the pager.
                        aMap.animateCamera(
                                CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dp2px(getContext(), 320)),
                                null);
                    } else {
                        aMap.animateCamera(
                                CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dp2px(getContext(), 180)), null);
                    }
                    mapView.postDelayed(() -> refreshMarkerStep5(bounds), 250);
                } else {
                    // Trace types other than 1 ignore the bounds and center on the user at zoom
                    // 19.
                    if (myGPSLocation != null) {
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(myGPSLocation, 19, 0, 0));
                        aMap.animateCamera(cameraUpdate, 500, null);
                    }
                }
            } else { // 没有地图标时，移到用户位置
                if (myGPSLocation != null) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myGPSLocation, 19));
                }
            }
        }else{
            mapView.postDelayed(() -> refreshMarkerStep4(builder), 100);
        }
    }
    private void refreshTrackerMarker() {
        // This polls every 100 ms with no limit until a fix with non-zero latitude and longitude
        // arrives.
        if(myGPSLocation==null){
            mapView.postDelayed(() -> refreshTrackerMarker(), 100);
        }else if(myGPSLocation != null && myGPSLocation.latitude !=0 && myGPSLocation.longitude !=0){
            if (myGPSLocation != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(myGPSLocation, 19, 0, 0));
                aMap.animateCamera(cameraUpdate, 500, new AMap.CancelableCallback() {
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }else {
            mapView.postDelayed(() -> refreshTrackerMarker(), 100);
        }
    }

    /**
     * Returns the element stored in the list that equals item, which may be a different instance,
     * and removes its first occurrence. A null list or an absent item gives null.
     */
    private <T> T removeOneFromAssignedList(List<T> list, T item) {
        T removed = null;
        if (list == null) {
            return null;
        }
        int index = list.indexOf(item);
        if (index != -1) {
            removed = list.get(index);
            list.remove(item);
        }
        return removed;
    }

    /**
     * One trace request at a time: the method is synchronized, and isTouchBoom stays set until a
     * failure or a result code of 1 or 2 clears it. Code 0 keeps it set, so later calls return
     * here at once.
     */
    private synchronized void requestTraceMine(String customId, double lat, double lon, String serverPoint) {
        if (isTouchBoom) {
            return;
        }
        isTouchBoom = true;
        if (mDialog != null) {
            mDialog.dismiss();
        }
        String requestCustomId = customId;
        // a mine that was touched but not yet exploded is requested again first
        if (getTrip() != null && MMKV.mmkvWithID("trace_mine_not_boom").contains("isTraceMine_" + getTrip().getId())) {
            String savedId = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("isTraceMine_" + getTrip().getId(), "");
            String savedJson;
            if (!"".equals(savedId) && !"null".equals(savedId)
                    && (savedJson = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("trace_mine_not_boom_" + savedId)) != null) {
                try {
                    JSONObject object = new JSONObject(savedJson);
                    requestCustomId = object.optString("customId");
                    // optDouble gives NaN when the key is absent, so a saved entry without lat or
                    // lon sends NaN rather than the caller's value.
                    lat = object.optDouble("lat");
                    lon = object.optDouble("lon");
                } catch (JSONException e) {
                    // If the JSON does not parse, lat and lon keep the caller's values.
                    // requestCustomId is only replaced after a successful parse.
                    e.printStackTrace();
                }
            }
        }
        // Final copies let the callback report the id and coordinates that were actually sent,
        // including ones taken from the saved entry.
        final String finalCustomId = requestCustomId;
        final double finalLat = lat;
        final double finalLon = lon;
        HttpRequestHelper.getInstance().reportTraceMine(getTrip(), getMyTeam(), requestCustomId, lat, lon, serverPoint, new ApiCallback() {
            @Override
            public void onBadNetwork(String message) {
                isTouchBoom = false;
                traceMineStatus(false, finalCustomId, finalLat, finalLon, serverPoint);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onError(String response, String message, int code) {
                isTouchBoom = false;
                traceMineStatus(false, finalCustomId, finalLat, finalLon, serverPoint);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onRequest(String url, boolean showLoading, boolean cancelable) {
                if (mDialog == null) {
                    mDialog = DialogHelper.getInstance().getTraceLoadingDialog(getActivity());
                } else if (!mDialog.isShow()) {
                    mDialog.show();
                }
                if (netWorkNotGoodTrackerDialog != null && netWorkNotGoodTrackerDialog.isShowing()) {
                    netWorkNotGoodTrackerDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String response, String message, int code) {
                try {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    // Success status is recorded before the body is parsed, so it is reported even
                    // when the response is not valid JSON.
                    traceMineStatus(true, finalCustomId, finalLat, finalLon, serverPoint);
                    JSONObject result = new JSONObject(response);
                    int resultCode = result.optInt("code");
                    if (resultCode == 0) {
                        isTouchBoom = true;
                        EventBus.getDefault().post(new GeofenceStatusEventBus(finalCustomId + "\u6b63\u5e38\u7206\u70b8\u4e86"));
                        List<GeoFence> allGeoFence = mGeoFenceClient.getAllGeoFence();
                        if (allGeoFence != null && allGeoFence.size() > 0) {
                            for (GeoFence fence : allGeoFence) {
                                // Only the first fence whose custom id matches is removed.
                                if (fence.getCustomId().equals(finalCustomId)) {
                                    mGeoFenceClient.removeGeoFence(fence);
                                    break;
                                }
                            }
                        }
                    } else if (resultCode == 1) {
                        isTouchBoom = false;
                        List<GeoFence> allGeoFence = mGeoFenceClient.getAllGeoFence();
                        if (allGeoFence != null && allGeoFence.size() > 0) {
                            // Code 1 removes the matching fence and re-adds every other fence at
                            // the same center. Each re-added fence gets radius touchRange,
                            // including one first added with boomedRange.
                            for (GeoFence fence : allGeoFence) {
                                if (fence.getCustomId().equals(finalCustomId)) {
                                    mGeoFenceClient.removeGeoFence(fence);
                                    continue;
                                }
                                // re-create the other fences so they can trigger again
                                DPoint center = fence.getCenter();
                                String fenceId = fence.getCustomId();
                                mGeoFenceClient.removeGeoFence(fence);
                                mGeoFenceClient.addGeoFence(center, touchRange, fenceId);
                            }
                        }
                        String resultMessage = result.optString("message");
                        EventBus.getDefault().post(new GeofenceStatusEventBus(finalCustomId + resultMessage));
                        LogUtils.e(resultMessage);
                    } else if (resultCode == 2) {
                        isTouchBoom = false;
                        String resultMessage = result.optString("message");
                        EventBus.getDefault().post(new GeofenceStatusEventBus(finalCustomId + resultMessage));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void searchByKeyWord() {
        if (getTrip() != null && getMyTeam() != null) {
            HttpRequestHelper.getInstance().getTeamLocations(getTrip().getId(), getMyTeam().getId(), this);
        }
    }

    private void setFlickerAnimation(double lat, double lon, String customId) {
        ((Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1500);
        mapView.post(new Runnable() {
            @Override
            public void run() {
                TrackerBtnUnUseEvent trackerBtnUnUseEvent = new TrackerBtnUnUseEvent();
                trackerBtnUnUseEvent.setRepair(1);
                EventBus.getDefault().post(trackerBtnUnUseEvent);
                // Only strictly positive coordinates get the red-circle fence. Zero or negative
                // values skip it, but the handler message and the event still go out.
                if (lat > 0 && lon > 0) {
                    DPoint point = new DPoint();
                    point.setLatitude(lat);
                    point.setLongitude(lon);
                    if (mGeoFenceClient != null) {
                        // The fence id is always "boomed_id", with radius boomedRange.
                        mGeoFenceClient.addGeoFence(point, boomedRange, "boomed_id");
                    }
                }
                // repair = 1 matches the repair flag sent in the event above.
                repair = 1;
                MessageAnimationEvent animationEvent = new MessageAnimationEvent("tracemine",
                        "\u89e6\u53d1\u5730\u96f7\n\u8bf7\u5728\u7ea2\u5708\u5185\u4fee\u590d", customId);
                Message message = Message.obtain();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putDouble("lat", lat);
                bundle.putDouble("lon", lon);
                message.setData(bundle);
                boomBoundsHandler.sendMessage(message);
                EventBus.getDefault().post(animationEvent);
            }
        });
    }

    private void showOrHideTaskLayer(boolean isShow, boolean useAnimation) {
        if (isShow) {
            if (useAnimation) {
                AnimationHelper.slideInFromBottomDefault(tasks_layer);
            } else {
                tasks_layer.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding the layer also hides the enlarged marker and clears the selection. An empty
            // markerSelectId means nothing is selected.
            if (mScaleMarker != null) {
                mScaleMarker.setVisible(false);
                markerSelectId = "";
            }
            if (useAnimation) {
                AnimationHelper.slideOutToBottomDefault(tasks_layer);
            } else {
                tasks_layer.setVisibility(View.GONE);
            }
        }
        //用户定位按钮的移动
        int dp;
        if (isShow) {
            dp = DensityUtil.dp2px(getContext(), 240);
        } else {
            dp = DensityUtil.dp2px(getContext(), 90);
        }
        if (getContext() == null) {
            return;
        }
        if (trace_locate_my_position != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) trace_locate_my_position.getLayoutParams();
            layoutParams.bottomMargin = dp;
            trace_locate_my_position.setLayoutParams(layoutParams);
        }

    }

    private void showTasklayer() {
        showTasklayer(1);
    }


    private void startAnimateItemData(LatLngBounds bounds1, final Set<LocationTaskesMarker> set) {
        // The Handler is bound to the calling thread's looper and runs the item animation one
        // second later.
        new Handler().postDelayed(() -> runAnimateItemData(set, bounds1), 1000);

    }

    /**
     * Draws a one-shot pulse at the user's GPS position lasting millis: it scales from 0 to 0.8
     * while fading out. The marker is created once and reused, at zIndex -16 so it stays below the
     * ripple (-14) and trap (-12) markers.
     */
    private void startLocalMarkerMarkarAnimation(long millis) {
        if (locMarker == null) {
            MarkerOptions options = new MarkerOptions().
                    icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.oval)))
                    .setFlat(true)
                    .zIndex(-16)
                    .anchor(0.5f, 0.5f);

            locMarker = aMap.addMarker(options);
        }
        locMarker.setPosition(myGPSLocation);
        AnimationSet animationSet = new AnimationSet(true);

        com.amap.api.maps.model.animation.ScaleAnimation scaleAnimation = new com.amap.api.maps.model.animation.ScaleAnimation(0, 0.8f, 0, 0.8f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setDuration(millis);
        animationSet.setAnimationListener(new com.amap.api.maps.model.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationEnd() {
                // Message 1 is sent to hideHandler when each pulse ends.
                hideHandler.sendEmptyMessage(1);
            }
        });
        locMarker.setAnimation(animationSet);
        locMarker.startAnimation();
    }

    /**
     * 在选中的标记上循环播放波纹动画，传入null时隐藏波纹
     */
    private void startSelectedMarkerAnimation(LocationTaskesMarker locationTaskesMarker) {
        // The ripple marker is created once, hidden, and only moved and re-shown afterwards;
        // passing null hides it.
        if (mScaleMarker == null) {
            MarkerOptions options = new MarkerOptions().
                    icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.wave))).anchor(0.5f, 0.66f)
                    .zIndex(-14);
            mScaleMarker = aMap.addMarker(options);
            mScaleMarker.setVisible(false);
        }
        if (locationTaskesMarker == null) {
            mScaleMarker.setVisible(false);
            return;
        } else {
            mScaleMarker.setVisible(true);
        }
        mScaleMarker.setPosition(locationTaskesMarker.mLatLng);
        mScaleMarker.setObject(locationTaskesMarker);
        mScaleMarker.setToTop();
        com.amap.api.maps.model.animation.ScaleAnimation scaleAnimation = new com.amap.api.maps.model.animation.ScaleAnimation(0.3f, 1f, 0.3f, 1f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setDuration(1 * 1000);
        animationSet.setAnimationListener(new com.amap.api.maps.model.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationEnd() {
                // The ripple restarts itself after each one-second cycle and stops only once the
                // selected marker is no longer visible.
                if (!locationTaskesMarker.isVisible()) return;
                if (animationSet == null) return;
                startSelectedMarkerAnimation(locationTaskesMarker);
            }
        });
        mScaleMarker.setAnimation(animationSet);
        mScaleMarker.startAnimation();
    }


    private void traceMineStatus(boolean addGeoResult, String customID, double latitude, double longitude, String radius) {
        if (addGeoResult) {
            if (netWorkNotGoodTrackerDialog != null && netWorkNotGoodTrackerDialog.isShowing()) {
                netWorkNotGoodTrackerDialog.dismiss();
                // Nulling the dialog makes the next failure build a fresh one with that failure's
                // retry arguments.
                netWorkNotGoodTrackerDialog = null;
            }
            EventBus.getDefault().post(new TraceMineStatusEvent(true));
            // A successful add clears the whole "trace_mine_not_boom" store, including entries
            // written for other trips.
            MMKV.mmkvWithID("trace_mine_not_boom").clear();
        } else {
            if (netWorkNotGoodTrackerDialog == null) {
                netWorkNotGoodTrackerDialog = new NetWorkNotGoodTrackerDialog(getActivity(), 1,
                        () -> retryTraceMine(customID, radius, latitude, longitude));
            }
            if (!netWorkNotGoodTrackerDialog.isShowing())
                netWorkNotGoodTrackerDialog.show();
            // The key listener is set again on every failure, including when the dialog is already
            // showing.
            netWorkNotGoodTrackerDialog.setOnKeyListener((dialog1, keyCode, event) -> onTraceMineDialogKey(dialog1, keyCode, event));
            EventBus.getDefault().post(new TraceMineStatusEvent(false));
            JSONObject message = new JSONObject();
            try {
                message.put("customId", customID);
                message.put("lat", latitude);
                message.put("lon", longitude);
                // Two entries are written, one keyed by trip id holding the customID and one keyed
                // by that customID holding the JSON of customId, lat and lon. The radius is not
                // stored.
                MMKV.mmkvWithID("trace_mine_not_boom").encode("isTraceMine_" + getTrip().getId(), customID);
                MMKV.mmkvWithID("trace_mine_not_boom").encode("trace_mine_not_boom_" + customID, message.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    //触发陷阱
    private void triggerTrap(final DPoint center) {
        EventBus.getDefault().post(new DismissRadarEvent());
        XToastUtil.showTextToast(mActivity, "\u89e6\u53d1\u4e86\u5730\u96f7\u8bf7\u57285\u79d2\u5185\u79bb\u5f00\u8b66\u793a\u533a\u57df");

        Circle cir = null;
        Marker trapMarker = null;
        // The visible countdown text is the re-entry guard: a second trigger during a running
        // countdown adds no marker or circle and starts no timer. The radar dismissal and toast
        // above still run every time.
        if (triggerTrapCountTv.getVisibility() == View.VISIBLE) {
            return;
        }
        triggerTrapCountTv.setVisibility(View.VISIBLE);
        // With a null center no marker or circle is drawn, and the countdown timer still starts
        // with null circle and marker.
        if (center != null) {
            LatLng mLatLng = new LatLng(center.getLatitude(), center.getLongitude());
            MarkerOptions options = new MarkerOptions();
            options.position(mLatLng);
            View view = LayoutInflater.from(mActivity).inflate(R.layout.tracker_map_marker, mapView, false);
            ((ImageView) view.findViewById(R.id.markerIcon)).setImageResource(R.drawable.ic_boom);
            options.icon(BitmapDescriptorFactory.fromView(view));
            options.setFlat(false);
            options.anchor(0.5f, 0.5f);
            options.zIndex(-12f);
            trapMarker = aMap.addMarker(options);
            // The warning circle uses boomedRange, the same radius as the "boomed_id" fence.
            cir = aMap.addCircle(new CircleOptions().center(mLatLng)
                    .radius(boomedRange)
                    .strokeColor(getResources().getColor(R.color.red_bg_1594F))
                    .fillColor(getResources().getColor(R.color.red_bg_1594F))
                    .strokeWidth(0.5f));
            CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(mLatLng, 19, 0, 0));
            aMap.animateCamera(cu, 500, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onCancel() {

                }
            });
        }

        // Countdown of 6000 ms in 1000 ms steps; it receives the circle and marker drawn above,
        // which may be null.
        new TriggerTrapCountTimer(6000, 1000, triggerTrapCountTv, cir, trapMarker).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BreakRuleEvent(GrabBreakRuleEvent event) {
        if (getTrip() == null || getMyTeam() == null) {
            return;
        }
        // Events for another trip or another team are ignored.
        if (event.getTripid() != getTrip().getId() || event.getTeamid() != getMyTeam().getId()) {
            return;
        }
        if (traceType == 1) {
            // In zombie mode another fugitive's marker and status entry are dropped. The current
            // user's own entry is kept so its status can be updated below.
            if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                int userid = event.getActiondata().getFugitive().getUserid();
                if (userid != UserInfoBean.getMyInfo().getId()) {
                    if (fugitiveMarkersMap.containsKey(userid)) {
                        Marker marker = fugitiveMarkersMap.get(userid);
                        if (marker != null) {
                            marker.setVisible(false);
                            marker.destroy();
                        }
                        fugitiveMarkersMap.remove(userid);
                    }
                    allFugitiveStatus.remove(userid);
                }
            }
            // In zombie mode another player's entry was just removed above, so this branch then
            // only updates the status of the current user.
            if (allFugitiveStatus.containsKey(event.getActiondata().getFugitive().getUserid())) {
                GrabFugitiveMapStatus fugitiveMapStatus = allFugitiveStatus.get(event.getActiondata().getFugitive().getUserid());
                if (fugitiveMapStatus != null) {
                    fugitiveMapStatus.setFugitiveStatus(event.getActiondata().getFugitive().getStatus());
                    //鬼是我
                    if (fugitiveMapStatus.getUserId() == UserInfoBean.getMyInfo().getId()) {
                        if (saveDialog != null && saveDialog.isShowing()) {
                            saveDialog.dismiss();
                            saveDialog = null;
                        }
                        if (mFragmentAppearListener != null) {
                            //关闭所有弹窗
                            mFragmentAppearListener.requestDisappear("team_grab_trace_package", true);
                            mFragmentAppearListener.requestDisappear("grab_trace_task_list", true);
                            mFragmentAppearListener.requestDisappear("grab_task_trace_detail", true);
                            mFragmentAppearListener.requestDisappear("task_grab_trace_history", true);
                            mFragmentAppearListener.requestDisappear("compass", true);
                            mFragmentAppearListener.requestDisappear("trace_grab_compass_help", true);
                        }

                        if (tasks_layer.getVisibility() == View.VISIBLE) {
                            showOrHideTaskLayer(false, true);
                            mScaleMarker.setVisible(false);
                        }
                        if (mSelectedLocationTaskesMarker != null) {
                            mSelectedLocationTaskesMarker.onMarkerSelect(false);
                            mSelectedLocationTaskesMarker = null;
                        }
                        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(myGPSLocation, 18, 0, 0));
                        aMap.animateCamera(cu, 500, new AMap.CancelableCallback() {
                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            }
            // No fugitives left means the collection is cleared.
            if (event.getActiondata().getAllFugitiveNum() == 0) {
                clearCollection();
            }
        } else if (traceType == 2) {
            if (event.getActiondata().getAllFugitiveNum() == 0) {
                clearCollection();
            }
            // In trace type 2 the card data is refreshed on every break-rule event, whatever the
            // fugitive count.
            refreshCardData();
        }
    }

    
    
    public boolean canStartLocation(LatLng p, long dist) {
        // Without a GPS fix the listener is asked to check permission, and the call returns false
        // before p is looked at.
        if (myGPSLocation == null) {
            if (mListener != null)
                mListener.requestCheckPermission();
            return false;
        }
        if (p == null) {
            return false;
        }
        // The straight-line distance in meters is truncated to int before the inclusive
        // comparison. For example, 20.9 m becomes 20, so a dist of 20 still passes.
        int distance = (int) AMapUtils.calculateLineDistance(myGPSLocation, p);
        if (dist >= distance) {
            return true;
        } else {
            return false;
        }
    }

    public List<TaskBean> getClueList() {
        return mClueList;
    }


    @Override
    public void getData() {
        super.getData();
        if (rootView == null) {
            return;
        }
        // The map is set up only once, on the first call that has a root view.
        if (!mapIninted)
            initMap();
        clue_layer.setVisibility(View.GONE);
        if (mTaskBean != null) {
            location_taskes_pager.setVisibility(View.GONE);
            pager_touch.setVisibility(View.GONE);
            showTasklayer(2);
        } else {
            if (taskMarker != null) {
                taskMarker.remove();
                taskMarker = null;
            }
            // Delayed by 150 ms, after which the summary is requested and the fences are rebuilt;
            // the summary request is skipped when trip or team is missing.
            mapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getTrip() != null && getMyTeam() != null) {
                        HttpRequestHelper.getInstance().getFugitiveTeamTripSummary(getTrip(), getMyTeam(), 1, GrabTraceFragment.this);
                    }

                    // re-register every fence with the current range for its kind
                    List<GeoFence> fenceList = mGeoFenceClient.getAllGeoFence();
                    if (fenceList != null && fenceList.size() > 0) {
                        for (GeoFence fence : fenceList) {
                            String customId = fence.getCustomId();
                            DPoint centerPoint = fence.getCenter();
                            // Each fence is removed before it is re-added under the same custom id
                            // and center, so only the radius changes. Fences with "boomed_id" get
                            // boomedRange (30), all others touchRange (20).
                            mGeoFenceClient.removeGeoFence(fence);
                            if ("boomed_id".equals(customId)) {
                                mGeoFenceClient.addGeoFence(centerPoint, boomedRange, customId);
                            } else {
                                mGeoFenceClient.addGeoFence(centerPoint, touchRange, customId);
                            }
                        }
                    }
                }
            }, 150);
        }
    }

    @Override
    public boolean getLocationPagerVisibility() {
        // False before the views exist; true only when both the pager and the task layer are
        // visible.
        if (location_taskes_pager == null || tasks_layer == null) {
            return false;
        }
        return location_taskes_pager.getVisibility() == View.VISIBLE && tasks_layer.getVisibility() == View.VISIBLE;
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.EXIT_BACK;
        return mTopBarInfo;
    }

    //抢救
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void grabRescueEvent(GrabRescue rescueMessage) {
        if (getTrip() == null || getMyTeam() == null) {
            return;
        }
        // Only the trip id is checked here; rescue events from any team of the trip are handled.
        if (getTrip().getId() != rescueMessage.getTripid()) {
            return;
        }
        GrabRescue.ActiondataBean.FugitiveBean fugitive = rescueMessage.getActiondata().getFugitive();
        if (traceType == 1) {
            if (allFugitiveStatus.containsKey(fugitive.getUserid())) {
                GrabFugitiveMapStatus grabFugitiveNowPosition = allFugitiveStatus.get(fugitive.getUserid());
                if (grabFugitiveNowPosition != null) {
                    // Status 0 is the value written once a fugitive is rescued.
                    grabFugitiveNowPosition.setFugitiveStatus(0);
                }
            }
            // The caught-area circle of the rescued fugitive is removed from the map and from the
            // map of circles.
            if (fugitiveCatchedCircleList.containsKey(fugitive.getUserid())) {
                Circle removeCircle = fugitiveCatchedCircleList.get(fugitive.getUserid());
                if (removeCircle != null) {
                    removeCircle.remove();
                }
                fugitiveCatchedCircleList.remove(fugitive.getUserid());
            }
            //发消息
            MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent(
                    "fugitive_be_saved", "\u300c" + fugitive.getUsername() + "\u300d",
                    "\u5df2\u590d\u6d3b!", fugitive.getAvatar(), fugitive.getOid() );
            EventBus.getDefault().post(messageAnimationEvent);
            //救的是我
            if (fugitive.getUserid() == UserInfoBean.getMyInfo().getId()) {
                EventBus.getDefault().post(new DangerLevelEvent(false));
                dangerLevel = -1;
                EventBus.getDefault().post(new MessageAnimationEvent("fugitive_be_saved_dismiss_top_info"));
                EventBus.getDefault().post(new FugitiveBtnUnUseEvent(false));
            }

            // In trace type 1 an open save dialog is closed on any rescue, not only the current
            // user's.
            if (saveDialog != null && saveDialog.isShowing()) {
                saveDialog.dismiss();
                saveDialog = null;
            }

        } else if (traceType == 2) {
            //发消息
            MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent(
                    "fugitive_be_saved", "\u300c" + fugitive.getUsername() + "\u300d",
                    "\u5df2\u590d\u6d3b!", fugitive.getAvatar(), fugitive.getOid());
            EventBus.getDefault().post(messageAnimationEvent);
            refreshCardData();
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void grabShowFugitiveListCardEvent(GrabShowFugitiveListCardEvent grabShowFugitiveListCardEvent){
        // 请求 逃亡者列表
        if (getTrip() == null || getMyTeam() == null) {
            XToastUtil.showTraceTextToast(mActivity,"获取逃亡者数据出错");
            return;
        }
        HttpRequestHelper.getInstance().getFugitiveList(getMyTeam().getId(), getTrip().getId(),
                new ApiCallback() {
                    @Override
                    public void onRequest(String url, boolean ok, boolean process) {}

                    @Override
                    public void onSuccess(String response, String message, int id) {
                        Gson gson  = new Gson();
                        fugitiveBean bean = gson.fromJson(response, fugitiveBean.class);
                        if (bean.getCode() == 0) {
                            //请求成功
                            List<fugitiveBean.DataBean> data = bean.getData();
                            // An empty list shows nothing at all: no dialog and no toast.
                            if (data.size() > 0) {
                                List<FugitiveDataBean> fugitiveDataList = new ArrayList<>();

                                for (fugitiveBean.DataBean dataBean : data) {
                                    float distance = AMapUtils.calculateLineDistance(getMyGps(), fugitiveLocationMap.get(dataBean.getUserid()));



                                    // Only the locked fugitive is put in at index 0. Every other
                                    // entry is appended in the order the server sent it.
                                    if (dataBean.getUserid() == lockTrackerId) {
                                        //这个是被锁定的逃亡者 把他放到第一个
                                        fugitiveDataList.add(0, new FugitiveDataBean(dataBean.getUserid(), dataBean.getAvatar(),
                                                dataBean.getUsername(), dataBean.getOid(),dataBean.getStatus(), dataBean.isIsHide(), distance, dataBean.getTrackerList()));
                                    } else {
                                        //加到最底下
                                        fugitiveDataList.add(new FugitiveDataBean(dataBean.getUserid(), dataBean.getAvatar(),
                                                dataBean.getUsername(), dataBean.getOid(),dataBean.getStatus(), dataBean.isIsHide(), distance, dataBean.getTrackerList()));
                                    }



                                }

                                if (traceTeamTripSummary == null) {
                                    XToastUtil.showTraceTextToast(mActivity,"数据获取错误");
                                    return;
                                }

                                // terrainDiff must be a comma string of at least three integers.
                                // With fewer parts or a non-number, the parsing below throws.
                                String terrain_diff = traceTeamTripSummary.getData().getTerrainDiff();
                                // A missing, "null" or empty value returns without showing the
                                // dialog or any message.
                                if (terrain_diff == null || terrain_diff.equals("null")
                                        || terrain_diff.equals("")) {
                                    return;
                                }
                                String[] strings = terrain_diff.split(",");

                                int terrain_diff1 = Integer.parseInt(strings[0]);
                                int terrain_diff2 = Integer.parseInt(strings[1]);
                                int terrain_diff3 = Integer.parseInt(strings[2]);


                                // A radius saved under TRACE_RADAR_DISTANCE wins. Without one, the
                                // default is min(first + trackers * second, third). For example,
                                // "100,50,300" with 3 trackers gives min(250, 300) = 250, and with
                                // 5 trackers gives min(350, 300) = 300.
                                int radius = SPUtils.getInstance("TRACE_RADAR_DISTANCE").getInt("TRACE_RADAR_DISTANCE",
                                        Math.min(terrain_diff1 + traceTeamTripSummary.getData().getTracker().size() * terrain_diff2, terrain_diff3));
                                // Dismiss the dialog that is already open, so that only one
                                // fugitive list is ever on screen.
                                if (pursuitOrderDialog != null && pursuitOrderDialog.isShowing()) {
                                    pursuitOrderDialog.dismiss();
                                    pursuitOrderDialog = null;
                                }
                                pursuitOrderDialog = new GrabChangeTragetDialog(mActivity, fugitiveDataList, traceTeamTripSummary.getData().getTripId(), traceTeamTripSummary.getData().getTeamId(), radius, terrain_diff,grabShowFugitiveListCardEvent.getLockTrackerId(), getTrip().getTracePlayModelType());
                                if (!pursuitOrderDialog.isShowing()) {
                                    pursuitOrderDialog.show();
                                } else {
                                    pursuitOrderDialog.setData(fugitiveDataList, radius);
                                }
                                // Returning true for the back key consumes it, so back never
                                // closes this dialog.
                                pursuitOrderDialog.setOnKeyListener((dialog, keyCode, event) -> {
                                    return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
                                });

                            }
                        } else {
                            //请求失败
                            XToastUtil.showTraceTextToast(mActivity, "获取逃亡者数据出错");
                        }
                    }

                    @Override
                    public void onError(String url, String str, int id) {
                        XToastUtil.showTraceTextToast(mActivity, "服务器错误");
                    }

                    @Override
                    public void onBadNetwork(String url) {
                        XToastUtil.showTraceTextToast(mActivity, "网络不好，数据获取错误");
                    }
                });
    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    public void grabTraceRepairEvent(GrabTraceRepairEvent grabTraceRepairEvent) {

        // Only in trace type 1: a repaired tracker's boom count goes back to 0.
        if (traceType == 1) {
            trackerBoomedMap.put(grabTraceRepairEvent.getActiondata().getTracker().getUserid(), 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void grabUseMineTraceMine(GrabUseMineTraceMine grabUseMineTraceMine) {
        if (getTrip() == null || getMyTeam() == null) {
            return;
        }
        // Mine events that arrive after the trip has finished are ignored.
        if (getTrip().getFinish()) {
            return;
        }

        Gson gson = new Gson();
        try {
            List<GrabUseMineTraceMine.ActiondataBean.TrackerListBean> trackerList = grabUseMineTraceMine.getActiondata().getTrackerList();

            boolean boomMe = false;

            JSONArray jsonArray = new JSONArray();
            for (GrabUseMineTraceMine.ActiondataBean.TrackerListBean trackerListBean : trackerList) {
                // boomMe records whether the current user is among the trackers the mine hit.
                if (trackerListBean.getUserid() == UserInfoBean.getMyInfo().getId()) {
                    boomMe = true;
                }
                // These key names have to match the tracker fields of
                // GrabTraceMineTeamNotTraceOtherEvent, because Gson maps the body built below onto
                // that class by name.
                JSONObject tracker = new JSONObject();
                tracker.put("username", trackerListBean.getUsername());
                tracker.put("oid", trackerListBean.getOid());
                tracker.put("avatar", trackerListBean.getAvatar());
                tracker.put("lon", trackerListBean.getLon());
                tracker.put("lat", trackerListBean.getLat());
                tracker.put("userId", trackerListBean.getUserid());

                jsonArray.put(tracker);
            }
            JSONObject mineBody = new JSONObject();
            if (traceType == 1) {
                String equipId = grabUseMineTraceMine.getActiondata().getMine().getEquipId();
                if (equipId != null) {
                    MarkerOptions markerOptionsBoom = new MarkerOptions();
                    // The bomb marker goes at this device's own GPS position, not at the tracker's
                    // position.
                    markerOptionsBoom.position(myGPSLocation);
                    View view = LayoutInflater.from(mActivity).inflate(R.layout.tracker_map_marker, mapView, false);
                    ImageView img_tracker = view.findViewById(R.id.markerIcon);
                    img_tracker.setImageResource(R.mipmap.ic_boom);
                    markerOptionsBoom.icon(BitmapDescriptorFactory.fromView(view));
                    markerOptionsBoom.setFlat(false);
                    markerOptionsBoom.anchor(0.5f, 0.5f);
                    // The negative z-index draws the bomb under markers with a higher z-index.
                    markerOptionsBoom.zIndex(-12);
                    Marker boomMarker = boomMarkersMap.containsKey(equipId) ? boomMarkersMap.get(equipId) : aMap.addMarker(markerOptionsBoom);
                    // A marker is added only when none is stored for the equipId, and each map
                    // keeps the first marker stored for it.
                    if (!boomMarkersMap.containsKey(equipId)) {
                        boomMarkersMap.put(equipId, boomMarker);
                    }
                    if (!boomMarkersMap1.containsKey(equipId)) {
                        boomMarkersMap1.put(equipId, boomMarker);
                    }
                    //添加圆
                    if (!boomCirclesMap.containsKey(equipId)) {
                        // The circle radius is touchRange, 20 by default. AMap circle radii are in
                        // metres.
                        Circle circle = aMap.addCircle(new CircleOptions()
                                .center(new LatLng(myGPSLocation.latitude, myGPSLocation.longitude))
                                .radius(touchRange)
                                .strokeColor(getResources().getColor(R.color.red_bg_1594F))
                                .fillColor(getResources().getColor(R.color.red_bg_1594F))
                                .strokeWidth(0.5f));
                        boomCirclesMap.put(equipId, circle);
                    }
                }

                Gson gInstance = new Gson();

                // The JSON round trip copies the fields with matching names into a
                // GrabTraceMineEvent. The action is then overwritten so that subscribers see
                // "manyFugitives_tracemine".
                GrabTraceMineEvent grabTraceMineEvent = gInstance.fromJson(gInstance.toJson(grabUseMineTraceMine), GrabTraceMineEvent.class);
                grabTraceMineEvent.getActiondata().setAction("manyFugitives_tracemine");
                EventBus.getDefault().post(grabTraceMineEvent);

            } else if (traceType == 2){
                // Trace type 2: when the current user was hit, mark the mine status and pass the
                // event on the same way as type 1.
                if (boomMe) {
                    traceMineStatus(true, "", 0.0, 0.0, "");
                    Gson gInstance = new Gson();
                    GrabTraceMineEvent grabTraceMineEvent = gInstance.fromJson(gInstance.toJson(grabUseMineTraceMine), GrabTraceMineEvent.class);
                    grabTraceMineEvent.getActiondata().setAction("manyFugitives_tracemine");
                    EventBus.getDefault().post(grabTraceMineEvent);
                } else {


                    if (getTrip() !=null) {
                        // This store maps "isTraceMine_<tripId>" to a user id, and
                        // "trace_mine_not_boom_<userId>" to JSON holding a customId. The mine
                        // status is set only when that customId equals the exploded mine's
                        // equipId.
                        MMKV mmkv = MMKV.mmkvWithID("trace_mine_not_boom");
                        String mmkvKey = "isTraceMine_" + getTrip().getId();
                        if (mmkv.contains(mmkvKey)) {
                            String myUserId = mmkv.decodeString(mmkvKey, "");
                            if (!"".equals(myUserId) && !"null".equals(myUserId) ) {
                                String s = mmkv.decodeString("trace_mine_not_boom_" + myUserId);
                                if (s != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        String customId = jsonObject.optString("customId");
                                        if (grabUseMineTraceMine.getActiondata().getMine().getEquipId().equals(customId)) {
                                            traceMineStatus(true, "", 0.0, 0.0, "");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // clearAll wipes every key in this store, including the
                                    // entries saved for other trips.
                                    mmkv.clearAll();
                                }
                            } else {
                                // A blank or "null" stored user id also wipes the whole store.
                                mmkv.clearAll();
                            }
                        }
                    }
                    // The body has the shape {tripid, teamid, actiondata{action, trackers}}, so
                    // that Gson can build the "not other" event from it.
                    mineBody.put("tripid", grabUseMineTraceMine.getTripid());
                    mineBody.put("teamid", grabUseMineTraceMine.getTeamid());
                    JSONObject actiondata = new JSONObject();
                    actiondata.put("action","tracemine_team_not_other");
                    actiondata.put("trackers",jsonArray);
                    mineBody.put("actiondata", actiondata);
                    GrabTraceMineTeamNotTraceOtherEvent grabTraceMineTeamNotTraceEvent = gson.fromJson(mineBody.toString(), GrabTraceMineTeamNotTraceOtherEvent.class);
                    EventBus.getDefault().post(grabTraceMineTeamNotTraceEvent);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class LocationTaskPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Positions past the end of the card list are ignored.
            if (position < mCanDoCardLocationTaskBeans.size()) {

                LocationTaskesMarker marker = (mCanDoCardLocationTaskBeans.get(position));
                // onMarkerClick is called only when the selection actually changes. Swiping back
                // to the card that is already selected does nothing.
                if(!marker.equals(mSelectedLocationTaskesMarker)){
                    onMarkerClick(marker.mMarker);
                }
            }
        }
    }


    public void hideLoactionTaskPagerAfterLocationTaskFinished() {
        location_taskes_pager.setVisibility(View.GONE);
        showOrHideTaskLayer(false, false);
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When there is no context, no view is built and none of the fields below are set.
        if (getContext() == null) {
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_grab_trace, container, false);
        mapView = rootView.findViewById(R.id.map);
        // AMap requires the privacy consent calls to be made before the MapView is created.
        // Otherwise the map does not initialise.
        MapsInitializer.updatePrivacyShow(mActivity, true, true);
        MapsInitializer.updatePrivacyAgree(mActivity, true);
        // MapView has to be given the fragment's lifecycle calls, starting with onCreate.
        mapView.onCreate(savedInstanceState);


        // All @Subscribe methods in this class run on the main thread, so they are free to touch
        // views and the map.
        EventBus.getDefault().register(this);


        traceRadarFragment = GrabTraceRadarFragment.newInstance(this);



        tasks_layer = rootView.findViewById(R.id.tasks_layer);
        //隐藏任务卡层
        showOrHideTaskLayer(false, false);
        searchTimes = rootView.findViewById(R.id.searchTimes);

        location_taskes_pager = rootView.findViewById(R.id.location_taskes_pager);
        // Three pages are kept alive on each side of the current card, so nearby cards are not
        // rebuilt while swiping.
        location_taskes_pager.setOffscreenPageLimit(3);
        location_taskes_pager.setPageMargin(DensityUtil.dp2px(getContext(), 12.0F));
        location_taskes_pager.setPageTransformer(false, new ScalePagerTransformer());
        location_taskes_pager.addOnPageChangeListener(new LocationTaskPageChangeListener());
        location_taskes_pager.setVisibility(View.GONE);





        triggerTrapCountTv = rootView.findViewById(R.id.triggerTrapCountTv);
        trace_locate_my_position = rootView.findViewById(R.id.trace_locate_my_position);


        clue_layer = rootView.findViewById(R.id.clue_layer);
        clue_btn = rootView.findViewById(R.id.clue_btn);
        clue_anim_view = rootView.findViewById(R.id.clue_anim_view);
        clue_anim = rootView.findViewById(R.id.clue_anim);
        clue_anim.setVisibility(View.GONE);
        clue_anim_view.setVisibility(View.GONE);
        CommonUtil.showLocalImage(getContext(), clue_anim,R.mipmap.trace_big_clue);
        clue_layer.setVisibility(View.GONE);



        tv_clue_count = rootView.findViewById(R.id.tv_clue_count);




        directionOverlay = rootView.findViewById(R.id.directionOverlay);



        pager_touch = rootView.findViewById(R.id.pager_touch);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pager_touch.getLayoutParams();
        // The touch view is stretched to the full screen height, whatever height the layout gives
        // it.
        layoutParams.height = DensityUtil.getScreenHeight();
        pager_touch.setLayoutParams(layoutParams);
        pager_touch.setVisibility(View.GONE);
        pager_touch.setOnLocationSelectListener(this, getTrip());

        gps_status_tips_tv = rootView.findViewById(R.id.gps_status_tips_tv);


        soundPoolUtil = SoundEffectPlayer.getInstance(mActivity);


        initListener();




        return rootView;
    }


    @Override
    public void needHelp(int index) {
        // Help requests are forwarded only while the task card pager is visible.
        if (mFragmentAppearListener != null && location_taskes_pager.getVisibility() == View.VISIBLE) {
            mFragmentAppearListener.onNeedHelp(index);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void jammerFinishEvent(JammerFinishEvent jammerFinishEvent) {
        // When the jammer finishes, the pending message 1 is cancelled and the own-location marker
        // is removed. Otherwise message 1 is sent.
        if (jammerFinishEvent.isJammerFinsh()) {

            hideHandler.removeMessages(1);
            if (locMarker != null) {
                locMarker.remove();
            }
            locMarker = null;

        } else{

            hideHandler.sendEmptyMessage(1);
        }



    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void lockFugitiveEvent(LockFugitiveEvent lockFugitiveEvent){

        // The stored id is narrowed to int, so it can be compared with the list's user ids.
        lockTrackerId = (int) lockFugitiveEvent.getUserId();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netChangeEvent(NetChangeEvent netChangeEvent) {
        // Whether the network comes up or goes down, isTouchBoom always ends up false here.
        if (netChangeEvent.isAvailable()) {


            if (isTouchBoom) {
                 isTouchBoom = false;
            }

        } else {
            isTouchBoom  = false;
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }

        if (searchHandler != null) {
            // Removing first keeps at most one pending message 1 after each resume.
            searchHandler.removeMessages(1);
            searchHandler.sendEmptyMessage(1);
        }

        // Reset to the same -1 it starts with.
        dangerLevel = -1;
    }

    @Override
    public void onRequestNavigation(LatLng latLng) {

    }

    @Override
    public void onLocationSelected(LocationTaskBean locationTaskBean) {
        if (getTrip() == null || getMyTeam() == null) return;
        if (locationTaskBean.getTriggerMode() != 3) {
            //判断距离
            LatLng latlng;
            // Virtual coordinates are used only when both are non-zero; otherwise the real
            // coordinates are used. onCompassClicked follows the same rule.
            if (locationTaskBean.getVLatitude() == 0 || locationTaskBean.getVLongitude() == 0) {
                latlng = new LatLng(locationTaskBean.getLaititude(), locationTaskBean.getLongtitude());
            } else {
                latlng = new LatLng(locationTaskBean.getVLatitude(), locationTaskBean.getVLongitude());
            }
            // The distance check is skipped for trigger mode 3 and when the config flag is off. A
            // failed check shows the notice, and reopens the task layer only for content modes 0
            // and 1.
            if (AppConfig.getInstance().checkLocationRange && !canStartLocation(latlng, locationTaskBean.workRange)) {
                //提示距离不够。
                PopupUtils.showContentBtn(mActivity, 3, "",
                        getString(R.string.not_at_destination) + "\n" + getString(R.string.receive_task_only_at_destination),
                        true, "", getString(R.string.i_got_it), 165, 68);

                if (locationTaskBean.getContentMode() == 0 || locationTaskBean.getContentMode() == 1)
                    showTasklayer();
                return;
            }
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("baseTaskId", 0);
            jsonObject.put("locationTaskId", locationTaskBean.getId());
            jsonObject.put("teamId", getTrip().getMyTeamId());
            jsonObject.put("tripId", getTrip().getId());
            jsonObject.put("userId", UserInfoBean.getMyInfo().getId());
            // The current task is set before either request is sent, whichever branch runs.
            GrabTraceActivity.setCurrentLocationTask(locationTaskBean);

            // A task with a trace start time stores its id per trip and team, then sends status 2
            // with zero coordinates. Otherwise jsonObject is sent as team task progress; it is
            // unused in this branch.
            if (locationTaskBean.getTraceStartTime() > 0L) {
                SPUtils.getInstance("TRACE_ESCAPE_SAFE_AREA_LOCATION_ID")
                        .put("TRACE_ESCAPE_SAFE_AREA_LOCATION_ID_" + mTrip.getId() + "_" + getMyTeam().getId(), locationTaskBean.getId());
                HttpRequestHelper.getInstance().changeTraceStatusWithTask(getTrip(), getMyTeam(),
                        Math.toIntExact(UserInfoBean.getMyInfo().getId()),
                        2, 0.0, 0.0, GrabTraceActivity.fugitiveAvatar, GrabTraceActivity.fugitiveName,
                        locationTaskBean.getId(), false, this);
            } else {
                HttpRequestHelper.getInstance().createTeamTaskProgress(getTrip(), getMyTeam(), jsonObject, this);
            }

            // The layers are closed right after the request is dispatched, without waiting for its
            // result.
            if (tasks_layer.getVisibility() == View.VISIBLE) {
                showOrHideTaskLayer(false, true);
                mScaleMarker.setVisible(false);
            }
            if (pager_touch.getVisibility() == View.VISIBLE)
                AnimationHelper.slideOutToBottomDefault(pager_touch);

            if (mSelectedLocationTaskesMarker != null) {
                mSelectedLocationTaskesMarker.onMarkerSelect(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (getContext() == null) return;
        if (tasks_layer.getVisibility() == View.VISIBLE) {
            showOrHideTaskLayer(false, true);
            if (mScaleMarker != null) {
                mScaleMarker.setVisible(false);
            }
        }

        // 取消当前选中的地点
        if (mSelectedLocationTaskesMarker != null) {
            mSelectedLocationTaskesMarker.onMarkerSelect(false);
            mSelectedLocationTaskesMarker = null;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the click to the map's default handling.
        if (marker == null) {
            return false;
        }
        Object object = marker.getObject();
        if (object == null) {
            return false;
        }

        // 自己已被捕时不能点击
        if (traceType == 1) {
            // While this user's own status is 1, every marker click is consumed here, task markers
            // included.
            int myUserId = UserInfoBean.getMyInfo().getId().intValue();
            if (allFugitiveStatus.containsKey(myUserId)) {
                GrabFugitiveMapStatus myStatus = allFugitiveStatus.get(myUserId);
                if (myStatus != null && myStatus.getFugitiveStatus() == 1) {
                    XToastUtil.showTraceTextToast(mActivity, "\u4f60\u5df2\u88ab\u6355\uff0c\u65e0\u6cd5\u70b9\u51fb");
                    return true;
                }
            }
        }

        // Fugitive markers always consume the click. Offline ones show a toast only in "rescue"
        // mode, matched case-insensitively. An online, non-captured teammate does nothing.
        if (object instanceof GrabFugitiveMapStatus) {
            GrabFugitiveMapStatus status = (GrabFugitiveMapStatus) object;
            if (!status.isOffline()) {
                if (status.getFugitiveStatus() == 1) {
                    // 被捕的队友是否还在圈内
                    boolean insideCircle = false;
                    if (fugitiveCatchedCircleList.containsKey(status.getUserId())) {
                        Circle catchedCircle = fugitiveCatchedCircleList.get(status.getUserId());
                        LatLng fugitiveLocation;
                        // A stored coordinate with latitude or longitude exactly 0.0 is treated as
                        // no location, so the teammate counts as outside the circle.
                        insideCircle = fugitiveLocationMap.containsKey(status.getUserId())
                                && (fugitiveLocation = fugitiveLocationMap.get(status.getUserId())) != null
                                && fugitiveLocation.latitude != 0.0 && fugitiveLocation.longitude != 0.0
                                && catchedCircle != null && catchedCircle.contains(fugitiveLocation);
                    }

                    // 只看该队友第一个扫描到的信标是否足够近且足够新
                    boolean nearby = false;
                    for (FugitibeIbeaconBean ibeaconBean : GrabTraceActivity.fugitibeIbeaconBeanMap.values()) {
                        if (ibeaconBean.getUserId() != status.getUserId()) {
                            continue;
                        }
                        // Only the first scanned beacon belonging to this teammate is judged,
                        // because of the break below. It counts as near only if RSSI is in 1..75
                        // and the scan started at most 5000 ms ago; RSSI 80, or a scan from 6 s
                        // ago, fails.
                        nearby = ibeaconBean.getRssi() > 0 && ibeaconBean.getRssi() <= 75
                                && TimeUtils.getNowMills() - ibeaconBean.getStartScanedTime() <= 5000L;
                        break;
                    }

                    String message;
                    boolean canSave;
                    if (insideCircle) {
                        if (nearby) {
                            message = "";
                            canSave = true;
                        } else {
                            message = "\u8ddd\u79bb\u8fc7\u8fdc\n\u8bf7\u5148\u9760\u8fd1TA 3 \u7c73\u4ee5\u5185";
                            canSave = false;
                        }
                    } else {
                        if (nearby) {
                            message = "\u8bf7\u544a\u77e5\u961f\u53cb\u56de\u5230\u5708\u4e2d\n\u5708\u5916\u65e0\u6cd5\u590d\u6d3b";
                        } else {
                            message = "\u8bf7\u544a\u77e5\u961f\u53cb\u56de\u5230\u5708\u4e2d\n\u5e76\u9760\u8fd1TA 3 \u7c73\u4ee5\u5185";
                        }
                        canSave = false;
                    }

                    // A dialog that is already showing is updated in place rather than replaced.
                    // The key listener is reattached on every click.
                    if (canSave) {
                        if (saveDialog != null && saveDialog.isShowing()) {
                            saveDialog.updateView(true, message);
                        } else {
                            saveDialog = new GrabSaveDialog(mActivity, getTrip(), getMyTeam(), status.getUserId(),
                                    status.getName(), status.getOid(), status.getAvatar(), true);
                        }
                    } else {
                        if (saveDialog != null && saveDialog.isShowing()) {
                            saveDialog.updateView(false, message);
                        } else {
                            saveDialog = new GrabSaveDialog(mActivity, getTrip(), getMyTeam(), status.getUserId(),
                                    status.getName(), status.getOid(), status.getAvatar(), false, message);
                        }
                    }
                    if (!saveDialog.isShowing()) {
                        saveDialog.show();
                    }
                    saveDialog.setOnKeyListener((dialog, keyCode, event) -> onSaveDialogKey(dialog, keyCode, event));
                    return true;
                }
            } else if ("rescue".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                XToastUtil.showTraceTextToast(mActivity, "\u6389\u7ebf\u4e0d\u53ef\u88ab\u6551\u63f4");
            }
            return true;
        }

        final LocationTaskesMarker taskMarker = object instanceof LocationTaskesMarker
                ? (LocationTaskesMarker) object : null;
        if (taskMarker == null) {
            return true;
        }
        // While any auto-located position exists, task markers cannot be selected.
        if (getAutoLocationPosition().size() > 0) {
            return true;
        }
        final LocationTaskBean locationTaskBean = taskMarker.mLocationTaskBean;
        // Trigger mode 3 tasks can never be selected by tap. Finished tasks with content mode 2 or
        // 3 are also ignored.
        if (locationTaskBean.isFinished()) {
            if (locationTaskBean.getContentMode() == 2 || locationTaskBean.getContentMode() == 3
                    || locationTaskBean.getTriggerMode() == 3) {
                return true;
            }
        } else if (locationTaskBean.getTriggerMode() == 3) {
            return true;
        }
        if (mSelectedLocationTaskesMarker != null) {
            mSelectedLocationTaskesMarker.onMarkerSelect(false);
        }
        if (locationTaskBean.iconShow()) {
            // 先把地图中心移到标记稍下方，再处理点击
            LatLng position = marker.getPosition();
            // The camera target is shifted 0.00024 degrees of latitude south of the marker,
            // roughly 27 m (0.00024 × about 111 km per degree), so the marker sits above the
            // screen centre. The click is handled only in onFinish, so a cancelled 200 ms
            // animation drops the click.
            LatLng target = new LatLng(position.latitude - 0.00024, position.longitude);
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(target), 200L, new AMap.CancelableCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onFinish() {
                    GrabTraceFragment.this.onMarkerClick(marker, taskMarker, locationTaskBean);
                }
            });
        } else {
            onMarkerClick(marker, taskMarker, locationTaskBean);
        }
        return true;
    }

    public void onLocationChange(AMapLocation location) {
        if (location == null) {
            return;
        }
        aMapLocation = location;
        // The fix is kept in aMapLocation before filtering. Only fixes with accuracy in [0, 66) m
        // update myGPSLocation and the distance checks below; negative accuracy is also rejected.
        if (location.getAccuracy() < 0 || location.getAccuracy() >= 66.0F) {
            return;
        }
        myGPSLocation = new LatLng(location.getLatitude(), location.getLongitude());
        // Set only once, and only after an accurate fix.
        if (!firstLocation) {
            firstLocation = true;
        }

        if (mPagerAdapter != null) {
            mPagerAdapter.updateLocation(myGPSLocation);
        }

        if (pager_touch != null && pager_touch.getVisibility() == View.VISIBLE) {
            pager_touch.updateLocation(myGPSLocation);
        }

        if (mSelectedLocationTaskesMarker != null) {
            // The distance is truncated to whole metres before comparing. With workRange 50, a
            // distance of 50.9 m becomes 50 and reports help 1 (out of range); 49.9 m becomes 49
            // and reports help 4.
            int distance = (int) AMapUtils.calculateLineDistance(
                    new LatLng(location.getLatitude(),
                            location.getLongitude()), mSelectedLocationTaskesMarker.mLatLng);
            if (mSelectedLocationTaskesMarker.mLocationTaskBean.getWorkRange() <= distance) {
                mFragmentAppearListener.onNeedHelp(1);
            } else {
                mFragmentAppearListener.onNeedHelp(4);
            }
        }
    }

    @Override
    public void onCompassClicked(LocationTaskBean locationTaskBean) {
        if (mFragmentAppearListener != null && locationTaskBean != null && getTrip() != null) {
            CompassParams params = new CompassParams();
            params.myLocation = myGPSLocation;
            if (locationTaskBean.getVLatitude() != 0 && locationTaskBean.getVLongitude() != 0) {
                params.targetLocation = new LatLng(locationTaskBean.getVLatitude(), locationTaskBean.getVLongitude());
            } else {
                params.targetLocation = new LatLng(locationTaskBean.laititude, locationTaskBean.longtitude);
            }
            params.description = locationTaskBean.getLocationDesc();
            params.title = "";
            params.reachDistance = locationTaskBean.workRange;

            long safeTime = (long) saftyTime * 60 * 1000;

            //任务结束时间减去安全送达时间，即为指南针失效开始时间。
            Date tripEndTime = getTrip().getEndTime();
            // Falls back to the team trip summary's end time. If both are null, it returns before
            // showTasklayer runs.
            if (tripEndTime == null && traceTeamTripSummary != null)
                tripEndTime = traceTeamTripSummary.getData().getEndTime();
            if (tripEndTime == null) {
                XToastUtil.showTraceTextToast(mActivity, "请返回重试");
                return;
            }
            // saftyTime is in minutes. With the trip ending in 30 min and saftyTime 10, deadLine
            // is 20 min = 1,200,000 ms. It goes negative once the safety window has started.
            long deadLine = TimeUtils.date2Millis(tripEndTime) - safeTime - TimeUtils.getNowMills();
            mFragmentAppearListener.requestAppear("compass", true, false, params, locationTaskBean, mCreatedType, deadLine, this);
        }
        // Runs even when the listener, task or trip is null and no compass is requested.
        showTasklayer();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mGeoFenceClient == null) {
            mGeoFenceClient = new GeoFenceClient(TasktourApplication.getInstance());
        }

        //进入、离开、停留围栏时都触发
        mGeoFenceClient.setActivateAction(GeoFenceClient.GEOFENCE_IN | GeoFenceClient.GEOFENCE_STAYED | GeoFenceClient.GEOFENCE_OUT);

        //设置地理围栏事件回调监听
        mGeoFenceClient.setGeoFenceListener(geoFenceListener);
        //创建广播，提供createPendingIntent方法的调用入参
        mGeoFenceClient.createPendingIntent(GEOFENCE_BROADCAST_ACTION);

        // The receiver also gets connectivity changes.
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(GEOFENCE_BROADCAST_ACTION);
        mActivity.registerReceiver(mGeoFenceReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (autoReceiveLocationTimer != null) {
            autoReceiveLocationTimer.destroy();
        }
        if (gameFenceVibrator != null) {
            gameFenceVibrator.cancel();
            gameFenceVibrator = null;
        }
        hideHandler.removeMessages(1);
        boomBoundsHandler.removeMessages(1);
        if (locMarker != null) locMarker.remove();
        try {
            // If unregistering throws, the fence removal below is skipped.
            mActivity.unregisterReceiver(mGeoFenceReceiver);
            if (mGeoFenceClient != null) {
                mGeoFenceClient.removeGeoFence();
                mGeoFenceClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapView != null) mapView.onDestroy();
        if (safeAreaOpenHandler != null)
            safeAreaOpenHandler.removeMessages(1);

        if (areaTimer != null) {
            areaTimer.cancel();
        }
        if (safeAreaList != null) {
            safeAreaList.clear();
        }

        EventBus.getDefault().unregister(this);
        if (soundPoolUtil != null) {
            soundPoolUtil.release();
            soundPoolUtil = null;
        }
    }

    /**
     * 点击了详情页
     *
     * @param fullScreen 是否点击了放大
     */
    @Override
    public void onDetailClicked(boolean fullScreen) {
        // Full screen uses layer mode 3; otherwise mode 1.
        if (fullScreen)
            showTasklayer(3);
        else
            showTasklayer(1);
    }

    @Override
    public void onHelpClick(int helpId) {
        // Help id 0 opens the clue layer; every other id goes to the pager adapter.
        if (helpId == 0) {
            clue_layer.performClick();
        } else {
            mPagerAdapter.onHelpClick(helpId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }

        if (searchHandler != null) searchHandler.removeMessages(1);

        if (trackerMarkersMap != null && trackerMarkersMap.size() > 0) {
            for (Marker trackerMarker : trackerMarkersMap.values()) {
                trackerMarker.remove();
            }
            trackerMarkersMap.clear();
        }
        // The sound player is released on pause only when repair > 0. Otherwise it lives until
        // onDestroyView.
        if (repair > 0) {
            if (soundPoolUtil != null) {
                soundPoolUtil.release();
                soundPoolUtil = null;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onError(String errMsg, String apiName, int errorCode) {
        super.onError(errMsg, apiName, errorCode);

        // This is a prefix match, so any finish endpoint error reports the trip as finished with
        // code 10000.
        if (apiName.startsWith("api/mobile/trips/finish")) {
            if (mListener != null) {
                mListener.onTripFinished(10000);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mapView != null) mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    /**
     * Handles every response this fragment requested, choosing the branch by URL prefix; the first
     * prefix that matches wins. The base handler runs first, so anything it sets up is already in
     * place here.
     */
    @SuppressLint("CheckResult")
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onSuccess(String response, String url, int actionCode) {
        super.onSuccess(response, url, actionCode);

        // mTrip is replaced even when parsing yields null; the adapter is only updated with a
        // non-null trip.
        if (url.startsWith("api/mobile/trips/simpleTripDetail")) {
            Gson gson = new Gson();
            TripBean tripBean = gson.fromJson(response, TripBean.class);
            mTrip = tripBean;
            if (mPagerAdapter != null && tripBean != null) {
                mPagerAdapter.setTripBean(tripBean);
            }
        } else if (url.startsWith(HttpRequestHelper.teamLocationsUrl)) {
            // Team-location responses are handled one at a time under this lock. The unlock sits
            // in finally, so the early returns inside the block still release it.
            lock.lock();
            try {
                // Once the trip is finished, location batches are ignored completely: no markers
                // move and the danger level no longer changes.
                if (mTrip != null && mTrip.getFinish()) {
                    return;
                }
                Gson gson = new Gson();
                TeamUserLocationBean teamUserLocationBean = gson.fromJson(response, TeamUserLocationBean.class);
                // Codes other than 200 leave all markers and the danger level untouched.
                if (teamUserLocationBean.getCode() == 200) {
                    List<TeamUserLocationBean.DataBean.ResultsBean> results = teamUserLocationBean.getData().getResults();
                    EventBus.getDefault().post(new TeamUserLocationBean.DataBean());
                    if (traceType == 2) {
                        if (results != null && results.size() > 0) {
                            //追踪者调用
                            for (TeamUserLocationBean.DataBean.ResultsBean resultsBean : results) {
                                if (resultsBean == null) continue;
                                String props = resultsBean.getProps();
                                // A props string that is not valid JSON throws here, and the catch
                                // at the end of the block ends processing of the rest of this
                                // batch.
                                JSONObject json = new JSONObject(props);
                                // optInt gives 0 when the field is absent, so a missing traceType
                                // becomes "0" and the entry is skipped below. A missing
                                // lockTrackerId also reads as 0.
                                String type = String.valueOf(json.optInt("traceType"));
                                String userName = json.optString("userName");
                                String oid = json.optString("oid");
                                int theLockTrackerId = json.optInt("lockTrackerId");
                                LatLng latLng = new LatLng(Double.parseDouble(resultsBean.getLatitude()), Double.parseDouble
                                        (resultsBean.getLongitude()));
                                String userId = resultsBean.getUserid();
                                // Written for every non-null result before the timestamp, self and
                                // type filters, so this map also gets positions for the user's own
                                // id and for skipped entries.
                                fugitiveLocationMap.put(Integer.parseInt(userId), latLng);

                                // Out-of-order guard per user. A sample older than the last
                                // accepted receive time is skipped, and an equal time is processed
                                // again. For example, with 1000 stored, 990 is skipped and 1000 or
                                // 1005 pass. A receive time of 0 is never stored, so a user who
                                // only ever reports 0 is never filtered.
                                if (serverCreateTimeMap.containsKey(userId)) {
                                    long time = serverCreateTimeMap.get(userId);
                                    if (resultsBean.getServerrecvtime() < time) {
                                        continue;
                                    } else {
                                        if (resultsBean.getServerrecvtime() != 0) {
                                            serverCreateTimeMap.put(userId, resultsBean.getServerrecvtime());
                                        }
                                    }
                                } else {
                                    if (resultsBean.getServerrecvtime() != 0) {
                                        serverCreateTimeMap.put(userId, resultsBean.getServerrecvtime());
                                    }
                                }
                                // User id "0" is skipped, as are this user's own entry and types
                                // -1 and 0.
                                if (userId.equals("0")) continue;
                                if (userId.equals(String.valueOf(UserInfoBean.getMyInfo().id)) || type.equals("-1") || type.equals("0")) {
                                    continue;
                                }

                                // In the tracker view, other type-1 users only refresh the radar
                                // with our own last GPS fix; no marker is drawn for them.
                                if (type.equals("1")) {
                                    //更新雷达图
                                    traceRadarFragment.updateMyLocation(myGPSLocation);
                                } else {
                                    // The marker icon is a bitmap rendered from the inflated view,
                                    // so every change to name, mic or avatar needs a freshly
                                    // inflated view followed by setIcon.
                                    if (trackerMarkersMap.containsKey(Integer.parseInt(userId))) {
                                        Marker marker = trackerMarkersMap.get(Integer.parseInt(userId));
                                        if (marker != null) {
                                            Map<String, Double> voiceMap = GrabTraceActivity.getVoiceMap();
                                            View view_map = LayoutInflater.from(mContext).inflate(R.layout.tracker_map_avatar_marker, mapView, false);
                                            CircleImageView markerIcon = view_map.findViewById(R.id.markerIcon);
                                            TextView name = view_map.findViewById(R.id.name);
                                            ImageView mic_icon = view_map.findViewById(R.id.small_mic_icon);
                                            TextView oidTv = view_map.findViewById(R.id.oidTv);
                                            name.setText(userName);
                                            oidTv.setText(oid);
                                            // Trackers locked on a different target than
                                            // lockTrackerId are drawn at half opacity with the mic
                                            // hidden. The mic only appears for same-lock trackers
                                            // whose voice level is at least 0.25.
                                            if (lockTrackerId != theLockTrackerId) {
                                                view_map.setAlpha(0.5f);
                                                mic_icon.setVisibility(View.INVISIBLE);
                                            } else {
                                                view_map.setAlpha(1.0f);
                                                if (voiceMap != null && voiceMap.containsKey(userId)) {
                                                    Double aDouble = voiceMap.get(userId);
                                                    if (aDouble != null && aDouble >= 0.25) {
                                                        mic_icon.setVisibility(View.VISIBLE);
                                                    } else {
                                                        mic_icon.setVisibility(View.INVISIBLE);
                                                    }
                                                } else {
                                                    mic_icon.setVisibility(View.INVISIBLE);
                                                }
                                            }
                                            String headPortrait = CommonUtil.getImagePath(resultsBean.getHeadurl(), null, 0);
                                            // "null", "" and "(null)" all mean no avatar, and the
                                            // default head is used.
                                            if (headPortrait.equals("null") || headPortrait.equals("") || headPortrait.equals("(null)")) {
                                                markerIcon.setImageResource(R.drawable.ic_default_head);
                                                marker.setIcon(BitmapDescriptorFactory.fromView(view_map));
                                            } else {
                                                // While the activity is destroyed the avatar is not
                                                // reloaded, so the icon stays as it was, but the
                                                // position below is still animated.
                                                if (!isDestroy(mActivity)) {
                                                    com.bumptech.glide.Glide.with(mContext)
                                                            .load(headPortrait).addListener(new RequestListener<Drawable>() {
                                                        @Override
                                                        public boolean onLoadFailed(@Nullable GlideException glideException, Object
                                                                model, Target<Drawable> target, boolean isFirstResource) {
                                                            markerIcon.setImageResource(R.drawable.ic_default_head);
                                                            marker.setIcon(BitmapDescriptorFactory.fromView(view_map));
                                                            return false;
                                                        }

                                                        @Override
                                                        public boolean onResourceReady(Drawable resource, Object model,
                                                                                       Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                            markerIcon.setImageDrawable(resource);
                                                            marker.setIcon(BitmapDescriptorFactory.fromView(view_map));
                                                            return false;
                                                        }
                                                    }).into(markerIcon);
                                                }
                                            }

                                            // The move is animated over 1000 ms, and the position
                                            // is set again when the animation ends, so the marker
                                            // ends exactly on the new point.
                                            com.amap.api.maps.model.animation.Animation animation = new TranslateAnimation(latLng);
                                            animation.setDuration(1000);
                                            animation.setAnimationListener(new com.amap.api.maps.model.animation.Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart() {

                                                }

                                                @Override
                                                public void onAnimationEnd() {
                                                    marker.setPosition(latLng);
                                                }
                                            });
                                            marker.setAnimation(animation);
                                            marker.startAnimation();
                                        }
                                    } else {
                                        // Until the first avatar load completes there is no marker
                                        // for this user, so later batches keep coming back to this
                                        // creation branch.
                                        MarkerOptions options = new MarkerOptions();
                                        options.position(latLng);
                                        View view_map = LayoutInflater.from(mContext).inflate(R.layout.tracker_map_avatar_marker, mapView, false);
                                        // Other-lock trackers get zIndex -8 and same-lock trackers
                                        // get -10.
                                        if (lockTrackerId != theLockTrackerId) {
                                            view_map.setAlpha(0.5f);
                                            options.zIndex(-8);
                                        } else {
                                            view_map.setAlpha(1.0f);
                                            options.zIndex(-10);
                                        }
                                        CircleImageView markerIcon = view_map.findViewById(R.id.markerIcon);
                                        ImageView mic_icon = (ImageView) view_map.findViewById(R.id.small_mic_icon);
                                        TextView oidTv = view_map.findViewById(R.id.oidTv);
                                        mic_icon.setVisibility(View.INVISIBLE);
                                        TextView name = view_map.findViewById(R.id.name);
                                        name.setText(userName);
                                        oidTv.setText(oid);
                                        String headPortrait = CommonUtil.getImagePath(resultsBean.getHeadurl(), null, 0);
                                        if (headPortrait.equals("null") || headPortrait.equals("") || headPortrait.equals("(null)")) {
                                            // The marker is added only once the avatar is
                                            // resolved. The absence check is repeated inside each
                                            // async callback because several batches can start a
                                            // load for the same user before the first one
                                            // finishes, and without the recheck duplicate markers
                                            // would be added.
                                            if (trackerMarkersMap != null && !trackerMarkersMap.containsKey(Integer.parseInt(userId))) {
                                                markerIcon.setImageResource(R.drawable.ic_default_head);
                                                options.icon(BitmapDescriptorFactory.fromView(view_map));
                                                options.setFlat(true);
                                                Marker tracker = aMap.addMarker(options);
                                                trackerMarkersMap.put(Integer.parseInt(userId), tracker);
                                            }
                                        } else {
                                            if (!isDestroy(mActivity)) {
                                                com.bumptech.glide.Glide.with(mContext)
                                                        .load(headPortrait).addListener(new RequestListener<Drawable>() {
                                                    @Override
                                                    public boolean onLoadFailed(@Nullable GlideException glideException, Object
                                                            model, Target<Drawable> target, boolean
                                                                                        isFirstResource) {
                                                        if (trackerMarkersMap != null && !trackerMarkersMap.containsKey(Integer.parseInt(userId))) {
                                                            markerIcon.setImageResource(R.drawable.ic_default_head);
                                                            options.icon(BitmapDescriptorFactory.fromView(view_map));
                                                            options.setFlat(true);
                                                            Marker tracker = aMap.addMarker(options);
                                                            trackerMarkersMap.put(Integer.parseInt(userId), tracker);
                                                        }
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onResourceReady(Drawable resource, Object model,
                                                                                   Target<Drawable> target, DataSource
                                                                                           dataSource, boolean isFirstResource) {
                                                        if (trackerMarkersMap != null && !trackerMarkersMap.containsKey(Integer.parseInt(userId))) {
                                                            markerIcon.setImageDrawable(resource);
                                                            options.icon(BitmapDescriptorFactory.fromView(view_map));
                                                            options.setFlat(true);
                                                            Marker tracker = aMap.addMarker(options);
                                                            trackerMarkersMap.put(Integer.parseInt(userId), tracker);
                                                        }
                                                        return false;
                                                    }
                                                }).into(markerIcon);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (traceType == 1) {
                        //被追踪者调用
                        if (distanceList == null) {
                            // Distances and tracker results are rebuilt from each batch, so the
                            // minimum distance below reflects only the latest response.
                            distanceList = new ArrayList<>();
                        }
                        distanceList.clear();
                        if (trackerLocationResultList != null) {
                            trackerLocationResultList.clear();
                        }
                        if (results != null && results.size() > 0) {

                            for (TeamUserLocationBean.DataBean.ResultsBean resultsBean : results) {
                                if (resultsBean == null) continue;
                                String props = resultsBean.getProps();
                                JSONObject json = new JSONObject(props);
                                String type = String.valueOf(json.optInt("traceType"));
                                String userName = json.optString("userName");
                                String oid = json.optString("oid");
                                String userId = resultsBean.getUserid();

                                fugitiveLocationMap.put(Integer.parseInt(userId), new LatLng(Double.parseDouble(resultsBean.getLatitude()), Double.parseDouble
                                        (resultsBean.getLongitude())));

                                // 被追杀者20秒没有回执定位信息即为离线
                                if (TimeUtils.getNowMills() - resultsBean.getServerrecvtime() > 20 * 1000) {
                                    // Reached when the last server receive time is more than 20 s
                                    // old. With now = 100000 ms and a receive time of 79000, the
                                    // gap of 21000 marks the user offline; a receive time of 0
                                    // always does. Only users already in allFugitiveStatus are
                                    // updated, and the check runs before the out-of-order guard.
                                    if (allFugitiveStatus.containsKey(Integer.parseInt(userId))) {
                                        GrabFugitiveMapStatus grabFugitiveMapStatus = allFugitiveStatus.get(Integer.parseInt(userId));
                                        if (grabFugitiveMapStatus != null) {
                                            grabFugitiveMapStatus.setOffline(true);
                                        }
                                    }
                                } else {
                                    if (allFugitiveStatus.containsKey(Integer.parseInt(userId))) {
                                        GrabFugitiveMapStatus grabFugitiveMapStatus = allFugitiveStatus.get(Integer.parseInt(userId));
                                        if (grabFugitiveMapStatus != null) {
                                            grabFugitiveMapStatus.setOffline(false);
                                        }
                                    }
                                }

                                if (serverCreateTimeMap.containsKey(userId)) {
                                    long time = serverCreateTimeMap.get(userId);
                                    if (resultsBean.getServerrecvtime() < time) {
                                        continue;
                                    } else {
                                        if (resultsBean.getServerrecvtime() != 0) {
                                            serverCreateTimeMap.put(userId, resultsBean.getServerrecvtime());
                                        }
                                    }
                                } else {
                                    if (resultsBean.getServerrecvtime() != 0) {
                                        serverCreateTimeMap.put(userId, resultsBean.getServerrecvtime());
                                    }
                                }

                                if (userId.equals("0")) continue;
                                if (userId.equals(String.valueOf(UserInfoBean.getMyInfo().id))) {
                                    continue;
                                }

                                if (type.equals("-1") || type.equals("0")) {
                                    continue;
                                }
                                LatLng latLng = new LatLng(Double.parseDouble(resultsBean.getLatitude()), Double.parseDouble
                                        (resultsBean.getLongitude()));
                                if (type.equals("2")) {
                                    if (!trackerLocationResultList.contains(resultsBean)) {
                                        trackerLocationResultList.add(resultsBean);
                                    }
                                    // Straight-line distance in metres from our last GPS fix to
                                    // this tracker. It feeds both marker visibility and the danger
                                    // level.
                                    float distance = AMapUtils.calculateLineDistance(myGPSLocation, latLng);
                                    distanceList.add(distance);

                                    // New tracker markers are created hidden and then shown if
                                    // animation is enabled, the tracker is within 100 m, or its id
                                    // is in boomedTrackerMarkersMap. Otherwise they stay hidden.
                                    if (!allTrackerMarkersMap.containsKey(Integer.parseInt(userId))) {
                                        MarkerOptions options = new MarkerOptions();
                                        options.position(latLng);
                                        View view_map = LayoutInflater.from(mActivity).inflate(R.layout.grab_tracker_map_red_marker, mapView, false);
                                        ImageView redPoint = view_map.findViewById(R.id.tracker_point_flag);
                                        redPoint.setVisibility(View.GONE);
                                        // The red point is shown when the tracker's repair value
                                        // from the summary is non-zero. With no entry, or a value
                                        // of 0, it stays hidden.
                                        if (trackerBoomedMap.containsKey(Integer.parseInt(userId))) {
                                            boolean boomed = trackerBoomedMap.get(Integer.parseInt(userId)) == 0;
                                            if (!boomed) {
                                                redPoint.setVisibility(View.VISIBLE);
                                            } else {
                                                redPoint.setVisibility(View.GONE);
                                            }
                                        }
                                        options.icon(BitmapDescriptorFactory.fromView(view_map));
                                        options.setFlat(true);
                                        options.anchor(0.5f, 0.5f);
                                        options.zIndex(4);
                                        options.visible(false);
                                        Marker tracker = aMap.addMarker(options);
                                        allTrackerMarkersMap.put(Integer.parseInt(userId), tracker);
                                        if (isNeedAnimation) {
                                            tracker.setVisible(true);
                                        } else {
                                            if (distance <= 100) {
                                                tracker.setVisible(true);
                                            } else if (boomedTrackerMarkersMap.contains(Integer.parseInt(userId))) {
                                                tracker.setVisible(true);
                                            } else {
                                                tracker.setVisible(false);
                                            }
                                        }
                                        com.amap.api.maps.model.animation.Animation animation = new TranslateAnimation(latLng);
                                        animation.setDuration(1000);
                                        tracker.setAnimation(animation);
                                        tracker.startAnimation();
                                    } else {
                                        Marker marker = allTrackerMarkersMap.get(Integer.parseInt(userId));
                                        if (marker != null) {
                                            // For an existing marker, the position is set directly
                                            // and then animated to the same point; the icon is
                                            // rebuilt every batch.
                                            marker.setPosition(latLng);
                                            marker.setZIndex(4);
                                            View view_map = LayoutInflater.from(mActivity).inflate(R.layout.grab_tracker_map_red_marker, mapView, false);
                                            ImageView redPoint = view_map.findViewById(R.id.tracker_point_flag);
                                            redPoint.setVisibility(View.GONE);
                                            if (trackerBoomedMap.containsKey(Integer.parseInt(userId))) {
                                                boolean boomed = trackerBoomedMap.get(Integer.parseInt(userId)) == 0;
                                                if (!boomed) {
                                                    redPoint.setVisibility(View.VISIBLE);
                                                } else {
                                                    redPoint.setVisibility(View.GONE);
                                                }
                                            }
                                            marker.setIcon(BitmapDescriptorFactory.fromView(view_map));
                                            if (isNeedAnimation) {
                                                marker.setVisible(true);
                                            } else {
                                                if (distance <= 100) {
                                                    marker.setVisible(true);
                                                } else if (boomedTrackerMarkersMap.contains(Integer.parseInt(userId))) {
                                                    marker.setVisible(true);
                                                } else {
                                                    marker.setVisible(false);
                                                }
                                            }
                                            com.amap.api.maps.model.animation.Animation animation = new TranslateAnimation(latLng);
                                            animation.setDuration(1000);
                                            marker.setAnimation(animation);
                                            marker.startAnimation();
                                        }
                                    }
                                } else if (type.equals("1")) {
                                    // 救援弹窗显示时，按红圈和蓝牙距离更新提示
                                    if (saveDialog != null && saveDialog.isShowing()) {
                                        // The rescue dialog is only updated for the fugitive it
                                        // was opened for.
                                        int fugitiveId = saveDialog.getFugitiveId();
                                        if (fugitiveId == Integer.parseInt(userId) && Integer.parseInt(type) == 1) {
                                            boolean inCircle = false;
                                            if (fugitiveCatchedCircleList.containsKey(fugitiveId)) {
                                                Circle circle = fugitiveCatchedCircleList.get(fugitiveId);
                                                // A coordinate of exactly 0 counts as no fix. Being
                                                // in the circle also requires a catch circle for
                                                // this fugitive, which only exists in rescue mode.
                                                inCircle = latLng.latitude != 0 && latLng.longitude != 0
                                                        && circle != null && circle.contains(latLng);
                                            }
                                            boolean isNear = false;
                                            for (FugitibeIbeaconBean ibeaconBean : GrabTraceActivity.fugitibeIbeaconBeanMap.values()) {
                                                if (ibeaconBean.getUserId() != fugitiveId) {
                                                    continue;
                                                }
                                                // Near means a beacon reading with RSSI in (0, 75]
                                                // seen within the last 5000 ms. For example, RSSI 60
                                                // seen 3 s ago is near, while RSSI 80 or a reading 6
                                                // s old is not. Only the first beacon entry for this
                                                // user id is checked.
                                                isNear = ibeaconBean.getRssi() > 0 && ibeaconBean.getRssi() <= 75
                                                        && TimeUtils.getNowMills() - ibeaconBean.getStartScanedTime() <= 5000;
                                                break;
                                            }
                                            // Saving is allowed only when the fugitive is both
                                            // inside the red circle and near. Every other
                                            // combination only changes the tip text.
                                            boolean canSave = false;
                                            String tip;
                                            if (inCircle) {
                                                if (isNear) {
                                                    tip = "";
                                                    canSave = true;
                                                } else {
                                                    tip = "距离过远\n请先靠近TA 3 米以内";
                                                }
                                            } else {
                                                tip = isNear ? "请告知队友回到圈中\n圈外无法复活"
                                                        : "请告知队友回到圈中\n并靠近TA 3 米以内";
                                            }
                                            saveDialog.updateView(canSave, tip);
                                        }
                                    }

                                    // A fugitive marker needs a status from the trip summary.
                                    // Without one this user is skipped.
                                    if (!fugitiveMarkersMap.containsKey(Integer.parseInt(userId))) {
                                        if (allFugitiveStatus.get(Integer.parseInt(userId)) == null) {
                                            continue;
                                        }
                                        MarkerOptions options = new MarkerOptions();
                                        options.position(latLng);
                                        View view_map = LayoutInflater.from(mContext).inflate(R.layout.grab_fugitive_map_avatar_marker, mapView, false);
                                        CircleImageView markerIcon = view_map.findViewById(R.id.markerIcon);
                                        ImageView mic_icon = view_map.findViewById(R.id.small_mic_icon);
                                        TextView oidTv = view_map.findViewById(R.id.oidTv);
                                        mic_icon.setVisibility(View.INVISIBLE);
                                        TextView name = view_map.findViewById(R.id.name);
                                        name.setText(userName);
                                        oidTv.setText(oid);
                                        RelativeLayout offlineRl = view_map.findViewById(R.id.offlineRl);
                                        TextView offlineTv = view_map.findViewById(R.id.offlineTv);
                                        View offlineView = view_map.findViewById(R.id.offlineView);
                                        final TextView cathchedTv = view_map.findViewById(R.id.cathchedTv);

                                        String headPortrait = CommonUtil.getImagePath(resultsBean.getHeadurl(), null, 0);
                                        if (headPortrait.equals("null") || headPortrait.equals("") || headPortrait.equals("(null)")) {
                                            // Same deferred-add pattern as the tracker markers.
                                            // The absence check is repeated in the callbacks so
                                            // that overlapping loads add only one marker.
                                            if (fugitiveMarkersMap != null && !fugitiveMarkersMap.containsKey(Integer.parseInt(userId))) {
                                                markerIcon.setImageResource(R.drawable.ic_default_head);
                                                options.icon(BitmapDescriptorFactory.fromView(view_map));
                                                options.setFlat(true);
                                                options.zIndex(-8);
                                                Marker fugitive = aMap.addMarker(options);
                                                fugitiveMarkersMap.put(Integer.parseInt(userId), fugitive);
                                            }
                                        } else {
                                            if (!isDestroy(mActivity)) {
                                                com.bumptech.glide.Glide.with(mContext)
                                                        .load(headPortrait).addListener(new RequestListener<Drawable>() {
                                                    @Override
                                                    public boolean onLoadFailed(@Nullable GlideException glideException, Object model, Target<Drawable> target, boolean
                                                            isFirstResource) {
                                                        if (fugitiveMarkersMap != null && !fugitiveMarkersMap.containsKey(Integer.parseInt(userId))) {
                                                            markerIcon.setImageResource(R.drawable.ic_default_head);
                                                            options.icon(BitmapDescriptorFactory.fromView(view_map));
                                                            options.setFlat(true);
                                                            options.zIndex(-8);
                                                            Marker fugitive = aMap.addMarker(options);
                                                            fugitiveMarkersMap.put(Integer.parseInt(userId), fugitive);
                                                        }
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                        if (fugitiveMarkersMap != null && !fugitiveMarkersMap.containsKey(Integer.parseInt(userId))) {
                                                            markerIcon.setImageDrawable(resource);
                                                            options.icon(BitmapDescriptorFactory.fromView(view_map));
                                                            options.setFlat(true);
                                                            options.zIndex(-8);
                                                            Marker fugitive = aMap.addMarker(options);
                                                            fugitiveMarkersMap.put(Integer.parseInt(userId), fugitive);
                                                        }
                                                        return false;
                                                    }
                                                }).into(markerIcon);
                                            }
                                        }
                                        // Status codes as styled here: 0 normal; 1 caught ("点此救我"
                                        // and "被捕"); 2 escaped ("逃脱"); 3 to 5 grey with "违规"; 6
                                        // and 7 grey without changing the text. In zombie mode,
                                        // caught and grey states hide the marker instead.
                                        if (allFugitiveStatus.containsKey(Integer.parseInt(userId))) {
                                            GrabFugitiveMapStatus fugitiveMapStatus = allFugitiveStatus.get(Integer.parseInt(userId));
                                            if (fugitiveMapStatus != null) {
                                                switch (fugitiveMapStatus.getFugitiveStatus()) {
                                                    case 0:
                                                        cathchedTv.setVisibility(View.GONE);
                                                        offlineTv.setVisibility(View.GONE);
                                                        offlineView.setVisibility(View.GONE);
                                                        offlineRl.setBackgroundResource(R.mipmap.outline);
                                                        oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
                                                        name.setText(userName);
                                                        markerIcon.setBorderColor(Color.parseColor("#1E8CCE"));
                                                        break;
                                                    case 1:
                                                        if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                                            options.visible(false);
                                                        } else {
                                                            offlineRl.setBackgroundResource(R.mipmap.catch_bac);
                                                            oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
                                                            name.setText("点此救我");
                                                            if (fugitiveMapStatus.isOffline()) {
                                                                offlineTv.setVisibility(View.VISIBLE);
                                                                offlineView.setVisibility(View.VISIBLE);
                                                                markerIcon.setBorderColor(Color.parseColor("#8891AB"));
                                                                //灰色頭像
                                                                ColorMatrix matrix = new ColorMatrix();
                                                                matrix.setSaturation(0);
                                                                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                                                                markerIcon.setColorFilter(filter);
                                                            } else {
                                                                offlineTv.setVisibility(View.GONE);
                                                                offlineView.setVisibility(View.GONE);
                                                                markerIcon.setBorderColor(Color.parseColor("#1E8CCE"));
                                                            }
                                                            cathchedTv.setVisibility(View.VISIBLE);
                                                            cathchedTv.setBackgroundResource(R.drawable.catched_bac);
                                                            cathchedTv.setText("被捕");
                                                        }
                                                        break;
                                                    case 2:
                                                        offlineTv.setVisibility(View.GONE);
                                                        offlineView.setVisibility(View.GONE);
                                                        name.setText(userName);
                                                        offlineRl.setBackgroundResource(R.mipmap.outline);
                                                        oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
                                                        markerIcon.setBorderColor(Color.parseColor("#1E8CCE"));
                                                        cathchedTv.setVisibility(View.VISIBLE);
                                                        cathchedTv.setBackgroundResource(R.drawable.escape_bac);
                                                        cathchedTv.setText("逃脱");
                                                        break;
                                                    case 3:
                                                    case 4:
                                                    case 5:
                                                        if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                                            options.visible(false);
                                                        } else {
                                                            cathchedTv.setVisibility(View.GONE);
                                                            offlineTv.setVisibility(View.VISIBLE);
                                                            offlineView.setVisibility(View.VISIBLE);
                                                            offlineTv.setText("违规");
                                                            offlineRl.setBackgroundResource(R.mipmap.offline_bac);
                                                            oidTv.setBackgroundResource(R.drawable.oid_grey_bac_shape);
                                                            name.setText(userName);
                                                            markerIcon.setBorderColor(Color.parseColor("#8891AB"));
                                                            //灰色頭像
                                                            ColorMatrix matrix = new ColorMatrix();
                                                            matrix.setSaturation(0);
                                                            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                                                            markerIcon.setColorFilter(filter);
                                                        }
                                                        break;
                                                    case 6:
                                                    case 7:
                                                        if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                                            options.visible(false);
                                                        } else {
                                                            cathchedTv.setVisibility(View.GONE);
                                                            offlineTv.setVisibility(View.VISIBLE);
                                                            offlineView.setVisibility(View.VISIBLE);
                                                            name.setText(userName);
                                                            offlineRl.setBackgroundResource(R.mipmap.offline_bac);
                                                            oidTv.setBackgroundResource(R.drawable.oid_grey_bac_shape);
                                                            markerIcon.setBorderColor(Color.parseColor("#8891AB"));
                                                            //灰色頭像
                                                            ColorMatrix matrix = new ColorMatrix();
                                                            matrix.setSaturation(0);
                                                            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                                                            markerIcon.setColorFilter(filter);

                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                        // A newly created fugitive marker is not animated in this
                                        // batch; movement starts from the next batch.
                                        continue;
                                    }

                                    // The marker may still be missing while its avatar loads; such
                                    // users are skipped until it exists.
                                    Marker marker = fugitiveMarkersMap.get(Integer.parseInt(userId));
                                    if (marker == null) {
                                        continue;
                                    }
                                    Map<String, Double> voiceMap = GrabTraceActivity.getVoiceMap();
                                    View view_map1 = LayoutInflater.from(mContext).inflate(R.layout.grab_fugitive_map_avatar_marker, mapView, false);
                                    CircleImageView markerIcon1 = view_map1.findViewById(R.id.markerIcon);
                                    RelativeLayout offlineRl1 = view_map1.findViewById(R.id.offlineRl);
                                    TextView offlineTv1 = view_map1.findViewById(R.id.offlineTv);
                                    View offlineView1 = view_map1.findViewById(R.id.offlineView);
                                    TextView name1 = view_map1.findViewById(R.id.name);
                                    TextView cathchedTv1 = view_map1.findViewById(R.id.cathchedTv);
                                    ImageView mic_icon1 = view_map1.findViewById(R.id.small_mic_icon);
                                    TextView oidTv1 = view_map1.findViewById(R.id.oidTv);
                                    oidTv1.setText(oid);
                                    if (allFugitiveStatus.containsKey(Integer.parseInt(userId))) {
                                        GrabFugitiveMapStatus fugitiveMapStatus1 = allFugitiveStatus.get(Integer.parseInt(userId));
                                        if (fugitiveMapStatus1 != null) {
                                            // The current status object is attached to the marker,
                                            // and its zIndex is reset to -8 before styling.
                                            marker.setObject(fugitiveMapStatus1);
                                            marker.setZIndex(-8);
                                            // Offline with status 0 takes precedence over the
                                            // status switch and draws the marker greyed.
                                            if (fugitiveMapStatus1.isOffline() && fugitiveMapStatus1.getFugitiveStatus() == 0) {
                                                cathchedTv1.setVisibility(View.GONE);
                                                offlineTv1.setVisibility(View.VISIBLE);
                                                offlineView1.setVisibility(View.VISIBLE);
                                                offlineRl1.setBackgroundResource(R.mipmap.offline_bac);
                                                oidTv1.setBackgroundResource(R.drawable.oid_grey_bac_shape);
                                                name1.setText(userName);
                                                markerIcon1.setBorderColor(Color.parseColor("#8891AB"));
                                                //灰色頭像
                                                ColorMatrix matrix = new ColorMatrix();
                                                matrix.setSaturation(0);
                                                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                                                markerIcon1.setColorFilter(filter);
                                            } else {
                                                switch (fugitiveMapStatus1.getFugitiveStatus()) {
                                                    case 0:
                                                        cathchedTv1.setVisibility(View.GONE);
                                                        offlineTv1.setVisibility(View.GONE);
                                                        offlineView1.setVisibility(View.GONE);
                                                        offlineRl1.setBackgroundResource(R.mipmap.outline);
                                                        oidTv1.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
                                                        name1.setText(userName);
                                                        markerIcon1.setBorderColor(Color.parseColor("#1E8CCE"));
                                                        break;
                                                    case 1:
                                                        if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                                            marker.setVisible(false);
                                                        } else {
                                                            offlineRl1.setBackgroundResource(R.mipmap.catch_bac);
                                                            oidTv1.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
                                                            name1.setText("点此救我");
                                                            if (fugitiveMapStatus1.isOffline()) {
                                                                offlineTv1.setVisibility(View.VISIBLE);
                                                                offlineView1.setVisibility(View.VISIBLE);
                                                                markerIcon1.setBorderColor(Color.parseColor("#8891AB"));
                                                                //灰色頭像
                                                                ColorMatrix matrix = new ColorMatrix();
                                                                matrix.setSaturation(0);
                                                                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                                                                markerIcon1.setColorFilter(filter);
                                                            } else {
                                                                offlineTv1.setVisibility(View.GONE);
                                                                offlineView1.setVisibility(View.GONE);
                                                                markerIcon1.setBorderColor(Color.parseColor("#1E8CCE"));
                                                            }
                                                            cathchedTv1.setVisibility(View.VISIBLE);
                                                            cathchedTv1.setBackgroundResource(R.drawable.catched_bac);
                                                            cathchedTv1.setText("被捕");
                                                            // Caught fugitives outside zombie mode are raised to
                                                            // zIndex 2, above the other fugitive markers at -8.
                                                            marker.setZIndex(2);
                                                        }
                                                        break;
                                                    case 2:
                                                        offlineTv1.setVisibility(View.GONE);
                                                        offlineView1.setVisibility(View.GONE);
                                                        name1.setText(userName);
                                                        offlineRl1.setBackgroundResource(R.mipmap.outline);
                                                        oidTv1.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
                                                        markerIcon1.setBorderColor(Color.parseColor("#1E8CCE"));
                                                        cathchedTv1.setBackgroundResource(R.drawable.escape_bac);
                                                        cathchedTv1.setVisibility(View.VISIBLE);
                                                        cathchedTv1.setText("逃脱");
                                                        break;
                                                    case 3:
                                                    case 4:
                                                    case 5:
                                                        if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                                            marker.setVisible(false);
                                                        } else {
                                                            cathchedTv1.setVisibility(View.GONE);
                                                            offlineTv1.setVisibility(View.VISIBLE);
                                                            offlineTv1.setText("违规");
                                                            offlineView1.setVisibility(View.VISIBLE);
                                                            offlineRl1.setBackgroundResource(R.mipmap.offline_bac);
                                                            oidTv1.setBackgroundResource(R.drawable.oid_grey_bac_shape);
                                                            name1.setText(userName);
                                                            markerIcon1.setBorderColor(Color.parseColor("#8891AB"));
                                                            //灰色頭像
                                                            ColorMatrix matrix = new ColorMatrix();
                                                            matrix.setSaturation(0);
                                                            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                                                            markerIcon1.setColorFilter(filter);
                                                        }
                                                        break;
                                                    case 6:
                                                    case 7:
                                                        if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                                            marker.setVisible(false);
                                                        } else {
                                                            cathchedTv1.setVisibility(View.GONE);
                                                            offlineTv1.setVisibility(View.VISIBLE);
                                                            offlineView1.setVisibility(View.VISIBLE);
                                                            name1.setText(userName);
                                                            offlineTv1.setText("违规");
                                                            offlineRl1.setBackgroundResource(R.mipmap.offline_bac);
                                                            oidTv1.setBackgroundResource(R.drawable.oid_grey_bac_shape);
                                                            markerIcon1.setBorderColor(Color.parseColor("#8891AB"));
                                                            //灰色頭像
                                                            ColorMatrix matrix = new ColorMatrix();
                                                            matrix.setSaturation(0);
                                                            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                                                            markerIcon1.setColorFilter(filter);
                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                    }

                                    if (voiceMap != null && voiceMap.containsKey(userId)) {
                                        Double aDouble = voiceMap.get(userId);
                                        if (aDouble != null && aDouble >= 0.25) {
                                            mic_icon1.setVisibility(View.VISIBLE);
                                        } else {
                                            mic_icon1.setVisibility(View.INVISIBLE);
                                        }
                                    } else {
                                        mic_icon1.setVisibility(View.INVISIBLE);
                                    }

                                    String headPortrait1 = CommonUtil.getImagePath(resultsBean.getHeadurl(), null, 0);
                                    if (headPortrait1.equals("null") || headPortrait1.equals("") || headPortrait1.equals("(null)")) {
                                        markerIcon1.setImageResource(R.drawable.ic_default_head);
                                        marker.setIcon(BitmapDescriptorFactory.fromView(view_map1));
                                    } else {
                                        if (!isDestroy(mActivity)) {
                                            com.bumptech.glide.Glide.with(mContext)
                                                    .load(headPortrait1).addListener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException glideException, Object
                                                        model, Target<Drawable> target, boolean
                                                                                    isFirstResource) {
                                                    markerIcon1.setImageResource(R.drawable.ic_default_head);
                                                    marker.setIcon(BitmapDescriptorFactory.fromView(view_map1));
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model,
                                                                               Target<Drawable> target, DataSource
                                                                                       dataSource, boolean isFirstResource) {
                                                    markerIcon1.setImageDrawable(resource);
                                                    marker.setIcon(BitmapDescriptorFactory.fromView(view_map1));
                                                    return false;
                                                }
                                            }).into(markerIcon1);
                                        }
                                    }
                                    if (allFugitiveStatus.containsKey(Integer.parseInt(userId))) {
                                        GrabFugitiveMapStatus fugitiveMapStatus1 = allFugitiveStatus.get(Integer.parseInt(userId));
                                        // Only status 0 and 1 markers follow new positions.
                                        // Escaped or grey markers stay where they were last
                                        // placed.
                                        if (fugitiveMapStatus1 != null && (fugitiveMapStatus1.getFugitiveStatus() == 0 || fugitiveMapStatus1.getFugitiveStatus() == 1)) {
                                            com.amap.api.maps.model.animation.Animation animation = new TranslateAnimation(latLng);
                                            animation.setDuration(1000);

                                            animation.setAnimationListener(new com.amap.api.maps.model.animation.Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart() {

                                                }

                                                @Override
                                                public void onAnimationEnd() {
                                                    marker.setPosition(latLng);
                                                }
                                            });

                                            marker.setAnimation(animation);
                                            marker.startAnimation();
                                        }
                                    }
                                }
                            }
                        } else {
                            // An empty batch clears the danger level.
                            EventBus.getDefault().post(new DangerLevelEvent(-1));
                            dangerLevel = -1;
                        }

                        // A caught fugitive (status 1) gets no danger updates. Math.toIntExact
                        // throws if the id does not fit in an int.
                        int userId = Math.toIntExact(UserInfoBean.getMyInfo().getId());
                        if (allFugitiveStatus.containsKey(userId)) {
                            GrabFugitiveMapStatus grabFugitiveMapStatus = allFugitiveStatus.get(userId);
                            if (grabFugitiveMapStatus != null && grabFugitiveMapStatus.getFugitiveStatus() == 1)
                                return;
                        }
                        if (distanceList == null || distanceList.size() <= 0) {
                            EventBus.getDefault().post(new DangerLevelEvent(-1));
                            dangerLevel = -1;

                            return;
                        }
                        float min = Collections.min(distanceList);
                        // Bands on the nearest tracker distance: (100, 200) sets level 0, (0, 100]
                        // sets level 1, and above 200 resets to -1. Exactly 0 or 200 leaves the
                        // level as it is. For example, 150 gives level 0, 80 gives level 1, and
                        // 200 changes nothing. The animation message is sent only when the level
                        // changes, so repeated batches in the same band do not replay it.
                        if (min > 100 && min < 200) {
                            String warning;
                            // Zombie play mode uses "变异者" in place of "追踪者" in the warning text.
                            if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                warning = "小心！变异者离你\n200m";
                            } else {
                                warning = "小心！追踪者离你\n200m";
                            }
                            if (dangerLevel == -1) {
                                EventBus.getDefault().post(new DangerLevelEvent(0));
                                dangerLevel = 0;
                                MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("two_hundred_meter", warning);
                                EventBus.getDefault().post(messageAnimationEvent);
                            } else if (dangerLevel == 1) {
                                EventBus.getDefault().post(new DangerLevelEvent(0));
                                dangerLevel = 0;

                                MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("two_hundred_meter", warning);
                                EventBus.getDefault().post(messageAnimationEvent);

                            }
                        } else if (min > 0 && min <= 100) {
                            String danger;
                            if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                danger = "快跑！变异者离你\n100m";
                            } else {
                                danger = "快跑！追踪者离你\n100m";
                            }
                            if (dangerLevel == -1) {
                                MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("one_hundred_meter", danger);
                                EventBus.getDefault().post(messageAnimationEvent);
                                EventBus.getDefault().post(new DangerLevelEvent(1));
                                dangerLevel = 1;
                            } else if (dangerLevel == 0) {
                                MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("one_hundred_meter", danger);
                                EventBus.getDefault().post(messageAnimationEvent);
                                EventBus.getDefault().post(new DangerLevelEvent(1));
                                dangerLevel = 1;
                            }
                        } else if (min > 200) {
                            EventBus.getDefault().post(new DangerLevelEvent(-1));
                            dangerLevel = -1;

                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        } else if (url.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int errorCode = jsonObject.optInt("errorCode");
                String finishDesc = jsonObject.optString("finishDesc", "");
                if (errorCode == 0) {
                    // The score is read from the "message" field; errorCode 0 is the only case
                    // handled.
                    int score = jsonObject.optInt("message");
                    if (taskSelectListener != null) {
                        // An empty finishDesc falls back to the task_complete string.
                        if (StringUtils.isEmpty(finishDesc)) {
                            finishDesc = getString(R.string.task_complete);
                        }
                        taskSelectListener.onLocationFinished(getCurrentLocationTask(), finishDesc, score);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/base-tasks/next")) {
            try {
                JSONObject jsObj = new JSONObject(response);
                int code = jsObj.optInt("code");
                if (code == 0) {//查询下一个任务
                    JSONObject jobj = jsObj.optJSONObject("data");
                    if (jobj != null) {
                        if (jobj.has("arModel")) {
                            // The value is written back as a string, so a nested JSON object or
                            // array is turned into its text before the Gson parse.
                            jobj.put("arModel", jobj.optString("arModel"));
                        }
                        if (jobj.has("newARModel")) {
                            jobj.put("newARModel", jobj.optString("newARModel"));
                        }
                        TaskBean taskBean = TasktourApplication.getGson().fromJson(jobj.toString(), TaskBean.class);
                        // A missing, "null" or empty status is treated as "unlock".
                        if (taskBean.getStatus() == null || "null".equals(taskBean.getStatus()) || "".equals(taskBean.getStatus())) {
                            taskBean.setStatus("unlock");
                        }

                        if (taskSelectListener != null) {
                            // Story tasks go to the listener. Other tasks open the detail page
                            // unless that page is already the current fragment.
                            if ("STORY".equals(taskBean.type)) {
                                taskSelectListener.onTaskSelected(taskBean);
                            } else {
                                Fragment fragment = GrabTraceActivity.getCurrentFragment();
                                if (fragment != null && "grab_task_trace_detail".equalsIgnoreCase(fragment.getTag())) {
                                    return;
                                }
                                mFragmentAppearListener.requestAppear("grab_task_trace_detail", true, false, taskBean);
                            }
                        }
                    } else { //当前任务没有下一个任务，回到任务卡中
                        // With no next task, the location task's score is requested; its response
                        // is handled in the getLocationTaskScore branch.
                        HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                    }
                } else if (code == 10000 || code == 10003) {
                } else if (code == 10005) {
                    // Code 10005 reloads data; 10000 and 10003 are deliberately left without any
                    // action.
                    getData();
                } else {
                    String msgStr = jsObj.optString("message");
                    ToastUtil.showToast(msgStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (url.startsWith("api/mobile/team-task-progresses/create")) {
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }
            // The task comes from the currently selected card; with no selection, nothing is
            // opened whatever the errorCode.
            LocationTaskBean locationTaskBean = mSelectedLocationTaskesMarker != null ? mSelectedLocationTaskesMarker.mLocationTaskBean : null;
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing errorCode reads as 0. Every code other than 1 and 2 opens the selected
                // task the same way as 1, without needing a data object.
                int errorCode = jsonObject.optInt("errorCode", 0);
                if (errorCode == 1) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    if (dataObj != null) {
                        dataObj.optInt("taskLocationId", 0);
                        if (locationTaskBean != null) {

                            GrabTraceActivity.setCurrentLocationTask(locationTaskBean);

                            // Content modes 0 and 1 open the task list, and modes 2 and 3 request
                            // the next task. Other modes only set the current task.
                            if (locationTaskBean.getContentMode() == 0
                                    || locationTaskBean.getContentMode() == 1) {
                                if (mFragmentAppearListener != null) {
                                    mFragmentAppearListener.requestAppear("grab_trace_task_list", true, false);
                                }
                            } else if (locationTaskBean.getContentMode() == 2
                                    || locationTaskBean.getContentMode() == 3) {
                                HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), locationTaskBean.getId(), getMyTeam(), this);
                            }
                        }
                    }
                } else if (errorCode == 2) {
                    // errorCode 2 reloads the data instead of opening the task.
                    getData();
                } else {
                    if (locationTaskBean != null) {
                        GrabTraceActivity.setCurrentLocationTask(locationTaskBean);

                        if (locationTaskBean.getContentMode() == 0
                                || locationTaskBean.getContentMode() == 1) {
                            if (mFragmentAppearListener != null) {
                                mFragmentAppearListener.requestAppear("grab_trace_task_list", true, false);
                            }
                        } else if (locationTaskBean.getContentMode() == 2
                                || locationTaskBean.getContentMode() == 3) {
                            HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), locationTaskBean.getId(), getMyTeam(), this);
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (url.startsWith("api/mobile/team-task-progresses/sync")) {
            try {
                if (getTrip() == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(response);
                // A missing errorCode reads as -1 and does nothing. Code 0 with a non-zero
                // locationTaskId resumes that task, and code 1 starts the automatic location
                // timer.
                int errorCode = jsonObject.optInt("errorCode", -1);
                if (errorCode == 0) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    long locationTaskId = dataObject.optLong("locationTaskId", 0);
                    if (locationTaskId != 0) {
                        LocationTaskBean task = getTrip().findLocationById(locationTaskId);
                        GrabTraceActivity.setCurrentLocationTask(task);

                        if (task.getContentMode() == 0
                                || task.getContentMode() == 1) {
                            if (mFragmentAppearListener != null) {
                                mFragmentAppearListener.requestAppear("grab_trace_task_list", true, false);
                            }
                        } else if (task.getContentMode() == 2
                                || task.getContentMode() == 3) {
                            HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), task.getId(), getMyTeam(), this);
                        }
                    }
                } else if (errorCode == 1) {
                    startAutoReceiveLocationTimer();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (url.startsWith("api/mobile/trips/finish")) {
            try {
                JSONObject json = new JSONObject(response);
                int code = json.optInt("code");
                // Only code 0 reports the trip as finished, with 10000 passed to the listener.
                if (code == 0) {
                    if (mListener != null) {
                        mListener.onTripFinished(10000);
                    }
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        } else if (url.startsWith("api/mobile/location-tasks/listAndStatus")) {
            // Both the trip and the team must be known before the task list is parsed.
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }
            parserStatusOfLocationTaskes(response);

            // 任务卡片
            if (mPagerAdapter == null) {
                mPagerAdapter = new GrabTracePageViewAdapter(getContext(), mCanDoCardLocationTaskBeans, saftyTime, mCreatedType);
                if (mTrip != null)
                    mPagerAdapter.setTripBean(mTrip);
                mPagerAdapter.setOnLocationSelectListener(this);
                location_taskes_pager.setAdapter(mPagerAdapter);
            } else {
                mPagerAdapter.setDataList(mCanDoCardLocationTaskBeans);
                mPagerAdapter.notifyDataSetChanged();
            }

            // traceType 0 or 2 refreshes only tracker markers; any other type refreshes all task
            // markers.
            if (traceType != 0 && traceType != 2) {
                refreshMarkersToMap();
            } else {
                refreshTrackerMarker();
            }
            if (mListener != null) {
                mListener.onRefreshDataFinished();
            }

            // Story info saved from getTaskStoryGo. Status 0 with a non-zero locationTaskId
            // resumes that task and returns before the timer starts. A missing status reads as 1,
            // so it falls through to the timer.
            if (taskStoryInfo != null && !"null".equals(taskStoryInfo) && !"".equals(taskStoryInfo)) {
                try {
                    JSONObject jsonObject = new JSONObject(taskStoryInfo);
                    long locationTaskId = jsonObject.optLong("locationTaskId", 0);
                    long taskId = jsonObject.optLong("taskId", 0);
                    long status = jsonObject.optLong("status", 1);
                    if (status == 0 && locationTaskId != 0) {
                        LocationTaskBean task = getTrip().findLocationById(locationTaskId);
                        GrabTraceActivity.setCurrentLocationTask(task);
                        if (task.getContentMode() == 0
                                || task.getContentMode() == 1) {
                            TaskBean taskBean1 = task.getPreconditionTask();
                            // The detail page opens directly only when the saved taskId matches
                            // the task's precondition task; otherwise the task list opens.
                            if (taskBean1 != null && taskBean1.getId() == taskId) {
                                if (mFragmentAppearListener != null) {
                                    mFragmentAppearListener.requestAppear("grab_task_trace_detail", true, false, taskBean1);
                                }
                            } else {
                                if (mFragmentAppearListener != null) {
                                    mFragmentAppearListener.requestAppear("grab_trace_task_list", true, false);
                                }
                            }
                        } else if (task.getContentMode() == 2
                                || task.getContentMode() == 3) {
                            HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), task.getId(), getMyTeam(), this);
                        }
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            startAutoReceiveLocationTimer();
        } else if (url.startsWith("api/mobile/manyFugitives/trace-use-equip")) {

        } else if (url.startsWith("api/mobile/story/getTaskStoryGo")) {
            if (getTrip() == null) {
                return;
            }
            // The story response is kept for the listAndStatus branch and then the task list is
            // requested. updateTime is the first location task's trip update date, or 0 when there
            // are no tasks.
            this.taskStoryInfo = response; //处理同步拿过来的情节任务
            long updateTime = 0;
            if (getTrip().getLocationTasks() != null && getTrip().getLocationTasks().size() != 0) {
                updateTime = getTrip().getLocationTasks().get(0).getTripUpdateDate();
            }
            HttpRequestHelper.getInstance().getLocationTaskListStatus(getTrip(), getMyTeam(), updateTime, this);
        } else if (url.startsWith("api/mobile/manyFugitives/trace-team-trip-summary")) {
            if (getTrip() != null) {
                // With no location tasks on the trip, they are loaded from the local database by
                // model id before the story request.
                if (getTrip().getLocationTasks() == null || getTrip().getLocationTasks().size() == 0) {
                    List<LocationTaskBean> locationTaskBeans = DBManager.getInsatance().getAllLocatontasksByModelId(getTrip().getMyTripModelId());
                    getTrip().setLocationTasks(locationTaskBeans);
                }
                // The story request is skipped while the plot dialog is showing.
                if(!isShowPlotDialog()){
                    HttpRequestHelper.getInstance().getTaskStoryGo(getTrip().getId(), getMyTeam().getId(), this);
                }
            }

            Gson gson = new Gson();
            traceTeamTripSummary = gson.fromJson(response, TraceTeamTripSummary.class);
            // Game settings from the summary, applied only when code is 0.
            if (traceTeamTripSummary.getCode() == 0) {
                TraceTeamTripSummary.DataBean dataBean = traceTeamTripSummary.getData();
                traceType = dataBean.getMyType();
                saftyTime = dataBean.getSaftyTime();
                if (mPagerAdapter != null) {
                    mPagerAdapter.setSaftyTime(saftyTime);
                }
                hideCooling = dataBean.getHideCooling();
                // A radius of 0 from the server falls back to the defaults: 30 m for boomedRange
                // and 20 m for touchRange.
                boomedRange = dataBean.getL_radis();
                if (boomedRange == 0) {
                    boomedRange = 30;
                }
                touchRange = dataBean.getT_radis();
                if (touchRange == 0) {
                    touchRange = 20;
                }
                // r_rate is in seconds. For example, 3 gives 3000 ms, while 0 or a negative value
                // gives 1000 ms, not the field's initial 2000.
                searchRate = dataBean.getR_rate() * 1000;
                if (searchRate <= 0) {
                    searchRate = 1000;
                }
                searchHandler.sendEmptyMessage(1);

                //绘制围栏
                if (!hasGameFence && dataBean.getMapPen() != null && cushionTime <= 0) {
                    // The fence is drawn once. It needs at least 3 pen points and is only drawn
                    // while cushionTime is still 0 or less. cushionTime is read from the pen, so
                    // after a positive value the block is skipped even if drawing has to happen
                    // again.
                    try {
                        JSONObject penJsonO = new JSONObject(dataBean.getMapPen());
                        if (penJsonO.has("pen")) {
                            JSONArray penArray = penJsonO.optJSONArray("pen");
                            if (penArray != null && penArray.length() >= 3) {
                                List<DPoint> dPointsList = new ArrayList<>();
                                for (int i = 0; i < penArray.length(); i++) {
                                    JSONArray jsonArray = (JSONArray) penArray.get(i);
                                    double lat = (double) jsonArray.get(0);
                                    double lng = (double) jsonArray.get(1);
                                    dPointsList.add(new DPoint(lng, lat));
                                }
                                borderColor = penJsonO.optString("borderColor");
                                fillColor = penJsonO.optString("fillColor");
                                borderOpacity = penJsonO.optInt("borderOpacity");
                                fillOpacity = penJsonO.optInt("fillOpacity");
                                borderWidth = penJsonO.optInt("borderWidth");
                                borderType = penJsonO.optInt("borderType");
                                cushionTime = penJsonO.optInt("cushionTime");
                                drawPolygon(dPointsList);
                                hasGameFence = true;
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed fence JSON only shows a toast; the rest of the summary is
                        // still applied.
                        XToastUtil.showTextToast(mActivity, "围栏数据加载失败");
                        e.printStackTrace();
                    }
                }
                List<TraceTeamTripSummary.DataBean.TrackerBean> trackerList = dataBean.getTracker();
                if (trackerList != null && trackerList.size() > 0) {
                    for (TraceTeamTripSummary.DataBean.TrackerBean trackerBean : trackerList) {
                        // Repair value per tracker id, read by the fugitive view to decide whether
                        // the red point is shown.
                        trackerBoomedMap.put(trackerBean.getUserId(), trackerBean.getRepair());
                    }
                }
                if (traceType == 1) {
                    // Catch coordinates are optional; status entries without them are built
                    // without a position.
                    List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitivesBeanList = dataBean.getFugitives();
                    for (TraceTeamTripSummary.DataBean.FugitivesBean fugitivesBean : fugitivesBeanList) {
                        if (fugitivesBean.getCatchLat() != null && fugitivesBean.getCatchLon() != null) {
                            allFugitiveStatus.put(fugitivesBean.getUserId(), new GrabFugitiveMapStatus(fugitivesBean.getUserId(), fugitivesBean.getName(), fugitivesBean.getOid(),
                                    fugitivesBean.getImage(), fugitivesBean.getStatus(), Double.parseDouble(fugitivesBean.getCatchLat()), Double.parseDouble(fugitivesBean.getCatchLon())));
                        } else {
                            allFugitiveStatus.put(fugitivesBean.getUserId(), new GrabFugitiveMapStatus(fugitivesBean.getUserId(), fugitivesBean.getName(), fugitivesBean.getOid(),
                                    fugitivesBean.getImage(), fugitivesBean.getStatus()));
                        }
                        if (fugitivesBean.getStatus() == 1 && "rescue".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                            //标记被捕的被追踪者
                            if (!fugitiveCatchedCircleList.containsKey(fugitivesBean.getUserId())) {
                                // A dotted 20 m red circle is drawn at the catch point for caught
                                // fugitives in rescue mode, only once per fugitive. The rescue
                                // dialog checks positions against this circle.
                                Circle circle = aMap.addCircle(new CircleOptions().center(new LatLng(Double.parseDouble(fugitivesBean.getCatchLat()),
                                        Double.parseDouble(fugitivesBean.getCatchLon()))).radius(20)
                                        .setStrokeDottedLineType(1)
                                        .strokeColor(getResources().getColor(R.color.red_bg_FF6868))
                                        .fillColor(getResources().getColor(R.color.red_bg_30FF6868))
                                        .strokeWidth(18));
                                fugitiveCatchedCircleList.put(fugitivesBean.getUserId(), circle);
                            }

                            //弹窗
                            if (fugitivesBean.getUserId() == UserInfoBean.getMyInfo().getId()) {
                                MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("fugitive_be_catched", "请在红圈内等待救援\n圈外无法被救");
                                EventBus.getDefault().post(messageAnimationEvent);
                                EventBus.getDefault().post(new DangerLevelEvent(true));
                                EventBus.getDefault().post(new FugitiveBtnUnUseEvent(true));
                            }
                        }
                    }

                    List<TraceTeamTripSummary.DataBean.MinesBean> minesBeanList = dataBean.getMines();
                    if (minesBeanList != null && minesBeanList.size() > 0) {
                        for (TraceTeamTripSummary.DataBean.MinesBean minesBean : minesBeanList) {
                            // Mines with status 1 or 2 are not drawn in the fugitive view.
                            if (minesBean.getStatus() == 1 || minesBean.getStatus() == 2) {
                                continue;
                            }
                            // Each mine id gets one marker and one circle of radius touchRange.
                            // boomMarkersMap1 keeps the first marker stored for each id.
                            if (!boomMarkersMap.containsKey(minesBean.getEquipId())) {
                                MarkerOptions options = new MarkerOptions();
                                options.position(new LatLng(minesBean.getLat(), minesBean.getLon()));
                                View view_map = LayoutInflater.from(mActivity).inflate(R.layout.tracker_map_marker, mapView, false);
                                ImageView markerIcon = view_map.findViewById(R.id.markerIcon);
                                markerIcon.setImageResource(R.mipmap.ic_boom);
                                options.icon(BitmapDescriptorFactory.fromView(view_map));
                                options.setFlat(false);
                                options.anchor(0.5f, 0.5f);
                                options.zIndex(-12);
                                Marker boom = aMap.addMarker(options);
                                boomMarkersMap.put(minesBean.getEquipId(), boom);
                                if (!boomMarkersMap1.containsKey(minesBean.getEquipId())) {
                                    boomMarkersMap1.put(minesBean.getEquipId(), boom);
                                }
                            }
                            String id = minesBean.getEquipId();
                            if (!boomCirclesMap.containsKey(id)) {
                                LatLng latLng = new LatLng(minesBean.getLat(), minesBean.getLon());
                                Circle circle = aMap.addCircle(new CircleOptions().center(latLng).radius(touchRange).strokeColor(getResources().getColor(R.color.red_bg_1594F)).fillColor(getResources().getColor(R.color.red_bg_1594F)).strokeWidth(0.5f));
                                boomCirclesMap.put(id, circle);
                            }
                        }
                    }
                } else if (traceType == 2) {
                    //设置追踪者
                    lockTrackerId = (int) dataBean.getLockTracker();
                    // lockTracker is narrowed to int. A repair value above 0 means this tracker
                    // has set off a mine and has to repair it.
                    repair = dataBean.getRepair();
                    if (repair > 0) {
                        TrackerBtnUnUseEvent event = new TrackerBtnUnUseEvent();
                        event.setRepair(1);
                        EventBus.getDefault().post(event);
                        double lat = 0;
                        double lon = 0;
                        // The stored fence centre is the fallback. A mine whose comma-separated
                        // touchers list contains this user's id overrides it, and the first such
                        // mine wins.
                        if (SPUtils.getInstance("BOOMED_GEOFENCE").contains("BOOMED_GEOFENCE_LAT"))
                            lat = Double.parseDouble(SPUtils.getInstance("BOOMED_GEOFENCE").getString("BOOMED_GEOFENCE_LAT"));
                        if (SPUtils.getInstance("BOOMED_GEOFENCE").contains("BOOMED_GEOFENCE_LON"))
                            lon = Double.parseDouble(SPUtils.getInstance("BOOMED_GEOFENCE").getString("BOOMED_GEOFENCE_LON"));
                        List<TraceTeamTripSummary.DataBean.MinesBean> minesBeanList = dataBean.getMines();
                        for (TraceTeamTripSummary.DataBean.MinesBean minesBean : minesBeanList) {
                            String triggerPlayers = minesBean.getTouchers();
                            if (triggerPlayers != null && !triggerPlayers.equals("null") && !triggerPlayers.equals("")) {
                                List<String> players = Arrays.asList(triggerPlayers.split(","));
                                if (players.contains(String.valueOf(UserInfoBean.getMyInfo().getId()))) {
                                    lat = minesBean.getLat();
                                    lon = minesBean.getLon();
                                    MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("tracemine", "触发地雷\n请在红圈内修复", minesBean.getEquipId());
                                    Message message = Message.obtain();
                                    message.what = 1;
                                    Bundle bundle = new Bundle();
                                    bundle.putDouble("lat", lat);
                                    bundle.putDouble("lon", lon);
                                    message.setData(bundle);
                                    boomBoundsHandler.sendMessage(message);
                                    EventBus.getDefault().post(messageAnimationEvent);
                                    break;
                                }
                            }
                        }
                        // The repair fence of radius boomedRange is added only when both
                        // coordinates are above 0, which also rules out the 0 fallback when no
                        // centre is known.
                        if (lat > 0 && lon > 0) {
                            //添加被触雷的围栏
                            DPoint centerpoint = new DPoint();
                            centerpoint.setLatitude(lat);
                            centerpoint.setLongitude(lon);
                            if (mGeoFenceClient != null) {
                                mGeoFenceClient.addGeoFence(centerpoint, boomedRange, "boomed_id");
                            }
                        }
                    }

                    // Every mine except those with status 1 gets a geofence of radius touchRange,
                    // keyed by its equip id. Status 2 mines are included here, unlike in the
                    // fugitive view.
                    List<TraceTeamTripSummary.DataBean.MinesBean> minesBeanList = dataBean.getMines();
                    if (minesBeanList != null && minesBeanList.size() > 0) {
                        for (TraceTeamTripSummary.DataBean.MinesBean minesBean : minesBeanList) {
                            if (minesBean.getStatus() == 1) {
                                continue;
                            }
                            DPoint centerpoint = new DPoint();
                            centerpoint.setLatitude(minesBean.getLat());
                            centerpoint.setLongitude(minesBean.getLon());
                            String id = minesBean.getEquipId();
                            if (mGeoFenceClient != null) {
                                mGeoFenceClient.addGeoFence(centerpoint, touchRange, id);
                            }
                        }
                    }
                }
            }
            // A mine request kept in MMKV for this trip is sent again with "serverPoint". The trip
            // entry gives the key under which the mine JSON (customId, lat, lon) is stored. This
            // runs whatever code the summary returned.
            if (getTrip() != null && MMKV.mmkvWithID("trace_mine_not_boom").contains("isTraceMine_" + getTrip().getId())) {
                String markerKey = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("isTraceMine_" + getTrip().getId(), "");
                if (!"".equals(markerKey) && !"null".equals(markerKey)) {
                    String info = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("trace_mine_not_boom_" + markerKey);
                    if (info != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(info);
                            String customId = jsonObject.optString("customId");
                            double lat = jsonObject.optDouble("lat");
                            double lon = jsonObject.optDouble("lon");
                            requestTraceMine(customId, lat, lon, "serverPoint");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }



    /**
    * @describe 刷新器材事件
    *
    */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshBoomEvent(RefreshBoomEvent event) {
        getData();
    }

    public void refreshCardData() {
        // Only runs while the pursuit dialog is open. Network and server errors are ignored
        // silently, and the dialog keeps its previous cards.
        if (pursuitOrderDialog != null && pursuitOrderDialog.isShowing()) {
            HttpRequestHelper.getInstance().getFugitiveList(getMyTeam().getId(), getTrip().getId(), new ApiCallback() {
                @Override
                public void onBadNetwork(String url) {

                }

                @Override
                public void onError(String url, String msg, int statusCode) {

                }

                @Override
                public void onSuccess(String data, String url, int resultCode) {
                    fugitiveBean fugitiveBean = new Gson().fromJson(data, cn.com.elnetor.app.itasktour.cathchmore.funbase.fugitiveBean.class);

                    if (fugitiveBean.getCode() == 0) {

                        List<cn.com.elnetor.app.itasktour.cathchmore.funbase.fugitiveBean.DataBean> dataBean = fugitiveBean.getData();

                        // An empty fugitive list leaves the dialog untouched.
                        if (dataBean.size() > 0) {

                            List<FugitiveDataBean> resultList = new ArrayList<>();

                            for (cn.com.elnetor.app.itasktour.cathchmore.funbase.fugitiveBean.DataBean bean : dataBean) {

                                //判断是否是锁定的追捕者
                                float distance = AMapUtils.calculateLineDistance(getMyGps(), fugitiveLocationMap.get(bean.getUserid()));

                                // The locked tracker's card is inserted at index 0. All other
                                // cards keep the order the server sent.
                                if (bean.getUserid() == lockTrackerId) {
                                    resultList.add(0, new FugitiveDataBean(bean.getUserid(), bean.getAvatar(), bean.getUsername(), bean.getOid(), bean.getStatus(), bean.isIsHide(), distance, bean.getTrackerList()));
                                } else {
                                    resultList.add(new FugitiveDataBean(bean.getUserid(), bean.getAvatar(), bean.getUsername(), bean.getOid(), bean.getStatus(), bean.isIsHide(), distance, bean.getTrackerList()));
                                }
                            }

                            // The card list is built before this check. With no summary, or with
                            // no terrainDiff, the list is discarded and the dialog keeps its old
                            // data.
                            if (traceTeamTripSummary == null) {
                                return;
                            }

                            String terrainDiff = traceTeamTripSummary.getData().getTerrainDiff();
                            if (terrainDiff == null || terrainDiff.equals("null") || terrainDiff.equals("")) {
                                return;
                            }
                            // terrainDiff is read as "left,increase,right". The radar range is
                            // min(left + increase * trackerCount, right). For "100,50,300", 3
                            // trackers give min(250, 300) = 250 and 5 trackers give min(350, 300)
                            // = 300.
                            String[] split = terrainDiff.split(",");
                            int left = Integer.parseInt(split[0]);
                            int increase = Integer.parseInt(split[1]);
                            int right = Integer.parseInt(split[2]);


                            // A value saved under TRACE_RADAR_DISTANCE takes priority over the
                            // computed range, which is only the default.
                            int radarRange = SPUtils.getInstance("TRACE_RADAR_DISTANCE").getInt("TRACE_RADAR_DISTANCE", Math.min(left + increase * traceTeamTripSummary.getData().getTracker().size(), right));
                            pursuitOrderDialog.setData(resultList, radarRange);
                        }
                    } else {
                        XToastUtil.showTraceTextToast(mActivity, "获取逃亡者数据出错");
                    }
                }

                @Override
                public void onRequest(String url, boolean isCache, boolean isProxy) {

                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestRepairEvent(RequestRepairEvent event) {
        // Dismisses any loading dialog left over from an earlier request before a new repair
        // starts.
        if (mDialog != null) {
            mDialog.dismiss();
        }

        if (getTrip() == null || getMyTeam() == null) {
            return;
        }

        HttpRequestHelper.getInstance().repairFugitiveEquip(getTrip(), getMyTeam(), event.getCustomId(), new ApiCallback() {
            @Override
            public void onBadNetwork(String url) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // Listeners can tell failure kinds apart by code: -2000 means the network failed,
                // -1000 means the request errored, and any other code is the server's own failure
                // code.
                EventBus.getDefault().post(new RepairStatusEvent(false, -2000, event.getCustomId()));
            }

            @Override
            public void onError(String url, String msg, int statusCode) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                EventBus.getDefault().post(new RepairStatusEvent(false, -1000, event.getCustomId()));
            }

            @Override
            public void onSuccess(String data, String url, int resultCode) {
                try {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {//成功

                        // Resetting repair and isTouchBoom allows the equipment to be triggered
                        // again.
                        repair = 0;

                        isTouchBoom = false;

                        XToastUtil.showTraceTextToast(mActivity, "修复成功");

                        EventBus.getDefault().post(new RepairStatusEvent(true));


                        //修复器材需要把禁忌区域取消
                        SPUtils.getInstance("BOOMED_GEOFENCE").clear();
                        SPUtils.getInstance("TRACKER_REPARE").remove("TRACKER_REPARE_PROGRESS_" + getTrip().getId());

                        // The boomed area is drawn as a circle stored under "boomed_id". The map
                        // circle and the map entry are removed together.
                        if (boomedCirclesMap != null && boomedCirclesMap.containsKey("boomed_id")) {
                            Circle circle = boomedCirclesMap.get("boomed_id");
                            circle.remove();
                            boomedCirclesMap.remove("boomed_id");
                        }

                        // Removes the boomed fence. Every other fence is removed and re-added with
                        // the same center and custom id, so each remaining fence ends up with the
                        // touchRange radius.
                        List<GeoFence> list = mGeoFenceClient.getAllGeoFence();
                        if (list != null && list.size() > 0) {
                            for (GeoFence geoFence : list) {
                                if (geoFence.getCustomId().equals("boomed_id")) {//删除引爆的围栏
                                    mGeoFenceClient.removeGeoFence(geoFence);
                                } else {//其他围栏重新添加
                                    DPoint center = geoFence.getCenter();
                                    String customId = geoFence.getCustomId();
                                    mGeoFenceClient.removeGeoFence(geoFence);
                                    mGeoFenceClient.addGeoFence(center, touchRange, customId);
                                }
                            }
                        }


                    } else {//失败
                        // A server-side failure forwards both the server code and the message.
                        String message = jsonObject.optString("message");
                        EventBus.getDefault().post(new RepairStatusEvent(false, code, message));
                        LogUtils.e(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequest(String url, boolean isCache, boolean isProxy) {
                // The first request creates the loading dialog through DialogHelper. Later
                // requests only re-show it when it is hidden.
                if (mDialog == null) {
                    mDialog = DialogHelper.getInstance().getTraceLoadingDialog(getActivity());
                } else {
                    if (!mDialog.isShow()) {
                        mDialog.show();
                    }
                }
            }
        });

    }

    /**
    * @describe 获取新的逃亡者
    */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNewFugitiver(GrabNewFugitiverJoinEvent event) {
        //为防止收到其他行程的消息接入不正确，需要判断
        if (mTrip == null) {
            return;
        }
        // Ids are compared as long values. Events for another trip or team are dropped.
        if (event.getTripid() != mTrip.getId().longValue() || event.getTeamid() != getMyTeam().getId().longValue()) {
            return;
        }

        // New fugitives are recorded only when traceType is 1. Each one starts with status 0.
        if (traceType != 1) {
            return;
        }

        //新的逃亡者
        GrabNewFugitiverJoinEvent.ActiondataBean.FugitiveBean fugitive = event.getActiondata().getFugitive();

        allFugitiveStatus.put(fugitive.getUserid(), new GrabFugitiveMapStatus(fugitive.getUserid(), fugitive.getUsername(), fugitive.getOid(), fugitive.getAvatar(), 0));
    }

    /**
    * @describe 设置新的追捕者
    *
    */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNewTrackerJoin(GrabNewTrackerJoinEvent event) {

        if (getTrip() == null || getMyTeam() == null) {
            return;
        }

        //为防止收到其他行程的消息接入不正确，需要判断
        if (event.getTripid() != getTrip().getId().longValue() || event.getTeamid() != getMyTeam().getId().longValue()) {
            return;
        }


        // Fetches the trip summary again, because the radar range depends on the tracker count.
        // The result reaches this fragment through setTraceTeamTripSummary.
        HttpRequestHelper.getInstance().getFugitiveTeamTripSummary(getTrip(), getMyTeam(), 0, this);

    }


    public void setOnTaskSelectListener(OnTaskSelectListener taskSelectListener) {
        this.taskSelectListener = taskSelectListener;
    }

    @Override
    public void setParameters(Object... objects) {
        // Positional parameters are traceType, mapStyle and mCreatedType, in that order. Any that
        // are missing keep their current values. Each one must be an Integer.
        if (objects.length > 0) {
            traceType = (int) objects[0];
        }
        if (objects.length > 1) {
            mapStyle = (int) objects[1];
        }
        if (objects.length > 2) {
            mCreatedType = (int) objects[2];
        }
    }

    /**
    * @describe 设置追捕参数
    *
    */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTraceTeamTripSummary(TraceTeamTripSummaryEventBus eventBus) {
        this.traceTeamTripSummary = eventBus.getTraceTeamTripSummary();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTrackerSafeArea(GrabMsgToTracker grabMsgToTracker) {

        if (getTrip() == null || getMyTeam() == null) return;

        //为防止收到其他行程的消息接入不正确，需要判断
        if (grabMsgToTracker.getTripid() != getTrip().getId().longValue() || grabMsgToTracker.getTeamid() != getMyTeam().getId().longValue() || traceType != 2) {
            return;
        }

        // A fresh dialog is built for each message, so isShowing is false here. Every matching
        // message vibrates for 1.5 s and shows a new dialog.
        Dialog dialog = new TrackerSafeAreaTipDialog(mContext);

        if (!dialog.isShowing()) {
            //震动
            Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(1500L);
            dialog.show();
        }


    }

    /**
    * @describe 开启轮询定时
    *
    */
    public void startAutoReceiveLocationTimer() {
        // The timer is created once and reused. start is skipped while it is already running.
        if (autoReceiveLocationTimer == null) {
            autoReceiveLocationTimer = new AutoReceiveLocationTimer(2000);
        }
        if (!autoReceiveLocationTimer.isRunning) {
            autoReceiveLocationTimer.start();
        }
    }

    /**
    * @describe 抓捕广播
    *
    */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceCatchUserEvent(GrabTraceCatchUserEvent actionData) {

        if (getTrip() == null || getMyTeam() == null) {
            return;
        }

        //为防止收到其他行程的消息接入不正确，需要判断
        if (actionData.getTripid() != getTrip().getId().longValue() || actionData.getTeamid() != getMyTeam().getId().longValue()) {
            return;
        }


        if (traceType == 1) {

            // Zombie mode removes a caught fugitive's marker and status entry. Our own entry is
            // never removed here.
            if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                //删除
                int userid = actionData.getActiondata().getFugitive().getUserid();

                if (userid != UserInfoBean.getMyInfo().getId().longValue()) {
                    //删除某人坐标点
                    if (fugitiveMarkersMap.containsKey(userid)) {
                        Marker marker = fugitiveMarkersMap.get(userid);
                        if (marker != null) {
                            marker.setVisible(false);
                            marker.destroy();
                        }
                        fugitiveMarkersMap.remove(userid);
                    }

                    allFugitiveStatus.remove(userid);
                }
            }

            // Rescue mode keeps the caught fugitive, sets status 1 and stores the catch position.
            if ("rescue".equalsIgnoreCase(getTrip().getTracePlayModelType())) {

                GrabFugitiveMapStatus grabFugitiveMapStatus = allFugitiveStatus.get(actionData.getActiondata().getFugitive().getUserid());
                //被抓，记录被抓位置
                if (grabFugitiveMapStatus != null) {
                    grabFugitiveMapStatus.setFugitiveStatus(1);
                    grabFugitiveMapStatus.setLat(actionData.getActiondata().getFugitive().getLat());
                    grabFugitiveMapStatus.setLon(actionData.getActiondata().getFugitive().getLon());
                }
                // A circle is only drawn for fugitives that are already in allFugitiveStatus.
                if (allFugitiveStatus.containsKey(actionData.getActiondata().getFugitive().getUserid())) {
                    // When we are the one caught, open panels are closed and the task layer is
                    // hidden. The camera moves to our GPS fix, the caught-state events are posted
                    // and a 20 m circle is drawn where the catch happened.
                    if (actionData.getActiondata().getFugitive().getUserid() == UserInfoBean.getMyInfo().getId().longValue()) {
                        //是自己

                        if (saveDialog != null && saveDialog.isShowing()) {
                            saveDialog.dismiss();
                            saveDialog = null;
                        }


                        // Each requestDisappear closes one panel by its tag, so none of them stays
                        // open over the caught view.
                        if (mFragmentAppearListener != null) {
                            mFragmentAppearListener.requestDisappear("team_grab_trace_package", true);
                            mFragmentAppearListener.requestDisappear("grab_trace_task_list", true);
                            mFragmentAppearListener.requestDisappear("grab_task_trace_detail", true);
                            mFragmentAppearListener.requestDisappear("task_grab_trace_history", true);
                            mFragmentAppearListener.requestDisappear("compass", true);
                            mFragmentAppearListener.requestDisappear("trace_grab_compass_help", true);
                        }


                        if (tasks_layer.getVisibility() == View.VISIBLE) {
                            showOrHideTaskLayer(false, true);
                            mScaleMarker.setVisible(false);
                        }

                        if (mSelectedLocationTaskesMarker != null) {
                            mSelectedLocationTaskesMarker.onMarkerSelect(false);
                            mSelectedLocationTaskesMarker = null;
                        }

                        // The camera is centered on myGPSLocation at zoom 18 over 500 ms. It is
                        // not centered on the reported catch point.
                        CameraPosition cameraPosition = new CameraPosition(myGPSLocation, 18, 0, 0);
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                        aMap.animateCamera(cameraUpdate, 500, new AMap.CancelableCallback() {
                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("fugitive_be_catched", "请在红圈内等待救援\n圈外无法被救");
                        EventBus.getDefault().post(messageAnimationEvent);

                        // Posts the danger state and disables the fugitive buttons after our own
                        // catch.
                        EventBus.getDefault().post(new DangerLevelEvent(true));


                        EventBus.getDefault().post(new FugitiveBtnUnUseEvent(true));

                        //在自己的位置，画个圈
                        Circle circle = aMap.addCircle(new CircleOptions()
                                .center(new LatLng(actionData.getActiondata().getFugitive().getLat(), actionData.getActiondata().getFugitive().getLon()))
                                .radius(20)
                                .setStrokeDottedLineType(1)
                                .strokeColor(getResources().getColor(R.color.red_bg_FF6868))
                                .fillColor(getResources().getColor(R.color.red_bg_30FF6868))
                                .strokeWidth(18));


                        // The circle is stored by user id in fugitiveCatchedCircleList, so it can
                        // be looked up again later.
                        fugitiveCatchedCircleList.put(actionData.getActiondata().getFugitive().getUserid(), circle);


                    } else {
                        //画个圈
                        Circle circle = aMap.addCircle(new CircleOptions()
                                .center(new LatLng(actionData.getActiondata().getFugitive().getLat(), actionData.getActiondata().getFugitive().getLon()))
                                .radius(20)
                                .setStrokeDottedLineType(1)
                                .strokeColor(getResources().getColor(R.color.red_bg_FF6868))
                                .fillColor(getResources().getColor(R.color.red_bg_30FF6868))
                                .strokeWidth(18));


                        fugitiveCatchedCircleList.put(actionData.getActiondata().getFugitive().getUserid(), circle);
                    }
                }


            }
            // A count of zero fugitives left ends the round, and the collections are cleared.
            if (actionData.getActiondata().getAllFugitiveNum() == 0) {
                clearCollection();
            }

        } else if (traceType == 2) {

            // When traceType is 2, an empty count also clears the collections. The cards are
            // refreshed either way, but that only has an effect while the pursuit dialog is open.
            if (actionData.getActiondata().getAllFugitiveNum() == 0) {
                clearCollection();
            }

            refreshCardData();
        }
    }

    /**
    * @describe 逃亡者脱离了圈圈
    *
    */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceFinishScapeEvent(GrabTraceFinishScapeEvent finishScapeEvent) {
        if (getTrip() == null || getMyTeam() == null) {
            return;
        }

        //为防止收到其他行程的消息接入不正确，需要判断
        if (finishScapeEvent.getTripid() != getTrip().getId().longValue() || finishScapeEvent.getTeamid() != getMyTeam().getId().longValue()) {
            return;
        }

        if (traceType == 1) {

            //获取当前GrabFugitiveMapStatus
            if (allFugitiveStatus.containsKey(finishScapeEvent.getActiondata().getFugitive().getUserid())) {
                GrabFugitiveMapStatus grabFugitiveMapStatus = allFugitiveStatus.get(finishScapeEvent.getActiondata().getFugitive().getUserid());
                if (grabFugitiveMapStatus != null) {
                    // Status 2 marks a fugitive who finished escaping. Fugitives not in
                    // allFugitiveStatus are ignored.
                    grabFugitiveMapStatus.setFugitiveStatus(2);
                }
            }

            if (finishScapeEvent.getActiondata().getAllFugitiveNum() == 0) {
                clearCollection();
            }

        } else if (traceType == 2) {

            // As with catches, a count of zero clears the collections, and the pursuit cards are
            // refreshed for traceType 2.
            if (finishScapeEvent.getActiondata().getAllFugitiveNum() == 0) {
                clearCollection();
            }

            refreshCardData();
        }
    }

    /**
     * @param myevent 我方放雷  标记地雷爆炸
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceMineEvent(GrabTraceMineEvent myevent) {
        // Events are ignored when no trip or team is loaded, when the trip has finished, or when
        // they belong to another trip or team.
        if (getTrip() == null || getMyTeam() == null) {
            return;
        }
        if (getTrip().getFinish()) {
            return;
        }
        if (myevent.getTripid() != getTrip().getId() || myevent.getTeamid() != getMyTeam().getId()) {
            return;
        }
        GrabTraceMineEvent.ActiondataBean.MineBean mine = myevent.getActiondata().getMine();
        String equipId = mine.getEquipId();
        if (traceType == 1) {//追捕模式
            // The mine's own marker and range circle are removed before the larger boomedRange
            // circle is drawn at the same point.
            if (boomMarkersMap.containsKey(equipId)) {
                Marker remove = boomMarkersMap.get(equipId);
                if (remove != null) {
                    remove.remove();
                }
                boomMarkersMap.remove(equipId);
            }
            if (boomCirclesMap.containsKey(equipId)) {
                Circle remove = boomCirclesMap.get(equipId);
                if (remove != null) {
                    remove.remove();
                }
                boomCirclesMap.remove(equipId);
            }
            List<GrabTraceMineEvent.ActiondataBean.TrackerListBean> trackerList = myevent.getActiondata().getTrackerList();
            List<GrabTraceMineEvent.ActiondataBean.TrackerListBean> trackerArrayList = new ArrayList<>();//触发地雷的追捕车
            if (trackerList != null && trackerList.size() > 0) {
                // The previous list is cleared only when the new tracker list is non-empty. An
                // empty or null list leaves the last explosion's trackers in place.
                boomedTrackerMarkersMap.clear();
                for (int i = 0; i < trackerList.size(); i++) {
                    GrabTraceMineEvent.ActiondataBean.TrackerListBean tracker = trackerList.get(i);
                    // The current user is skipped, so the posted count and re-shown markers cover
                    // other trackers only.
                    if (tracker.getUserid() == UserInfoBean.getMyInfo().getId()) {//触发的地雷追击车的id 是当前登录用户对应的ID 则跳过
                        continue;
                    }
                    // Value is always 1. Entries are added here and are not removed in this class.
                    trackerBoomedMap.put(tracker.getUserid(), 1);//触发地雷的tracker
                    trackerArrayList.add(tracker);
                    boomedTrackerMarkersMap.add(tracker.getUserid());
                }
            }
            int size = trackerArrayList.size();
            // The message is posted even when size is 0, giving "0 人触发地雷".
            MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("trigger_mines", size + " 人触发地雷");
            EventBus.getDefault().post(messageAnimationEvent);
            // lat and lon must be numeric strings, because Double.parseDouble throws on null or
            // unparsable text.
            LatLng latLng = new LatLng(Double.parseDouble(mine.getLat()), Double.parseDouble(mine.getLon()));//炸弹爆炸坐标
            Circle bombCircle = aMap.addCircle(new CircleOptions()//爆炸范围
                    .center(latLng)//爆炸效果
                    .radius(boomedRange)
                    .strokeColor(getResources().getColor(R.color.red_bg_1594F))
                    .fillColor(getResources().getColor(R.color.red_bg_1594F))
                    .strokeWidth(0.5f));
            // Trackers that set off the mine are made visible even if they were hidden.
            for (GrabTraceMineEvent.ActiondataBean.TrackerListBean tracker : trackerArrayList) {
                if (allTrackerMarkersMap != null && allTrackerMarkersMap.containsKey(tracker.getUserid())) {
                    Marker trackerMarker = allTrackerMarkersMap.get(tracker.getUserid());
                    if (trackerMarker != null && !trackerMarker.isVisible()) {
                        trackerMarker.setVisible(true);//设置tracker  地图可见
                    }

                }
            }
            // 10 秒后移除爆炸范围
            mapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bombCircle != null) {
                        bombCircle.remove();
                    }
                    boomedTrackerMarkersMap.clear();
                }
            }, 10 * 1000);
        } else if (traceType == 2) {
            if (pursuitOrderDialog != null && pursuitOrderDialog.isShowing()) {
                pursuitOrderDialog.dismiss();
                pursuitOrderDialog = null;
            }
            // This removes only the first fence whose customId equals equipId. userMineEvent
            // creates these fences with the mine's equipId as customId.
            List<GeoFence> allGeoFence = mGeoFenceClient.getAllGeoFence();
            for (GeoFence geoFence : allGeoFence) {
                String customId = geoFence.getCustomId();
                if (customId.equals(equipId)) {
                    mGeoFenceClient.removeGeoFence(geoFence);//移除掉炸弹围栏
                    break;
                }
            }
            List<GrabTraceMineEvent.ActiondataBean.TrackerListBean> trackerList = myevent.getActiondata().getTrackerList();
            boolean isTraceMine = false;//是否为追捕者
            // Unlike mode 1, trackerList is iterated here without a null check.
            for (GrabTraceMineEvent.ActiondataBean.TrackerListBean trackerListBean : trackerList) {
                if (trackerListBean.getUserid() == UserInfoBean.getMyInfo().getId()) {//触发的地雷追击车的id 是当前登录用户对应的ID 则为追捕者
                    isTraceMine = true;
                    break;
                }
            }
            if (isTraceMine) {
                //记录被触发地雷的坐标
                SPUtils.getInstance("BOOMED_GEOFENCE").put("BOOMED_GEOFENCE_LAT", mine.getLat());
                SPUtils.getInstance("BOOMED_GEOFENCE").put("BOOMED_GEOFENCE_LON", mine.getLon());
                traceMineStatus(true, "", 0, 0, "");
                // The key is tripid_teamid_equipId, for example trip 5, team 12, equip "a7" gives
                // "5_12_a7". This keeps the flicker animation to once per mine while the fragment
                // lives, because the list is only held in memory.
                if (!boomedEquipIdList.contains(myevent.getTripid() + "_" + myevent.getTeamid() + "_" + equipId)) {
                    setFlickerAnimation(Double.parseDouble(mine.getLat()), Double.parseDouble(mine.getLon()), equipId);
                    boomedEquipIdList.add(myevent.getTripid() + "_" + myevent.getTeamid() + "_" + equipId);
                }
            } else {
                // Teammate triggered the mine. The key "isTraceMine_<tripId>" holds an oid, and
                // "trace_mine_not_boom_<oid>" holds JSON with a customId. If that customId equals
                // this equipId, the mine status is set as triggered. An empty or "null" oid, or
                // missing JSON, wipes the whole "trace_mine_not_boom" store.
                if (getTrip() != null && MMKV.mmkvWithID("trace_mine_not_boom").contains("isTraceMine_" + getTrip().getId())) {
                    String oid = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("isTraceMine_" + getTrip().getId(), "");
                    if (!"".equals(oid) && !"null".equals(oid)) {
                        String trace_mine_not_boom_json = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("trace_mine_not_boom_" + oid);
                        if (trace_mine_not_boom_json != null) {
                            JSONObject trace_mine_not_boomjobj = null;
                            try {
                                trace_mine_not_boomjobj = new JSONObject(trace_mine_not_boom_json);
                                String customId = trace_mine_not_boomjobj.optString("customId");

                                if (equipId.equals(customId)) {
                                    traceMineStatus(true, "", 0, 0, "");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            MMKV.mmkvWithID("trace_mine_not_boom").clearAll();
                        }
                    } else {
                        MMKV.mmkvWithID("trace_mine_not_boom").clearAll();
                    }
                }

                // The tracker list is rebuilt as JSON and turned into
                // GrabTraceMineTeamNotTraceOtherEvent through Gson. The key names here decide
                // which fields Gson fills, so renaming one leaves that field empty.
                JSONArray trackerArray = new JSONArray();
                try {
                    for (GrabTraceMineEvent.ActiondataBean.TrackerListBean tracker : trackerList) {
                        JSONObject trackerJsonObjectData = new JSONObject();
                        trackerJsonObjectData.put("username", tracker.getUsername());
                        trackerJsonObjectData.put("oid", tracker.getOid());
                        trackerJsonObjectData.put("avatar", tracker.getAvatar());
                        trackerJsonObjectData.put("lon", tracker.getLon());
                        trackerJsonObjectData.put("lat", tracker.getLat());
                        trackerJsonObjectData.put("userId", tracker.getUserid());
                        trackerArray.put(trackerJsonObjectData);
                    }

                    JSONObject data = new JSONObject();
                    data.put("tripid", myevent.getTripid());
                    data.put("teamid", myevent.getTeamid());
                    JSONObject actionData = new JSONObject();
                    actionData.put("action", "tracemine_team_not_other");
                    actionData.put("trackers", trackerArray);
                    data.put("actiondata", actionData);
                    Gson gson = new Gson();
                    GrabTraceMineTeamNotTraceOtherEvent grabTraceMineTeamNotTraceOtherEvent = gson.fromJson(data.toString(), GrabTraceMineTeamNotTraceOtherEvent.class);
                    EventBus.getDefault().post(grabTraceMineTeamNotTraceOtherEvent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Follow mode, mine set off by a teammate: no local tracker markers are touched.
                return;
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void trackerBtnUnUseEvent(TrackerBtnUnUseEvent trackerBtnUnUseEvent) {
        repair = trackerBtnUnUseEvent.getRepair();
        if (repair == 0) {
            trace_locate_my_position.setAlpha(1.0f);
            // A repair state of 0 re-enables the button and drops any pending what=1 message.
            // Negative values change nothing.
            boomBoundsHandler.removeMessages(1);
        } else if (repair > 0) {
            trace_locate_my_position.setAlpha(0.8f);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(UseEquipEvent event) {
        TraceEquipBean.DataBean dataBean = event.getDataBean();
        if (myGPSLocation == null) {
            XToastUtil.showTraceTextToast(mActivity, getString(R.string.equip_location_fail));
            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
            return;
        }
        // getType() must be non-null, because it is compared with equals on the value itself.
        if (dataBean.getType().equals("DETECT")) {// 雷达
            // A zero latitude or longitude only shows a toast. The request is still sent with
            // those coordinates.
            if (myGPSLocation.latitude == 0 || myGPSLocation.longitude == 0) {
                XToastUtil.showTraceTextToast(mActivity, getString(R.string.equip_location_fail));
            }
            EventBus.getDefault().post(new DisappearFragment());
            HttpRequestHelper.getInstance().useFugitiveEquip(getTrip(), getMyTeam(), dataBean.getEquipId(), myGPSLocation.longitude, myGPSLocation.latitude, userDetectListener);
        } else if (dataBean.getType().equals("JAMMER")) {//干扰器
            HttpRequestHelper.getInstance().useFugitiveEquip(getTrip(), getMyTeam(), dataBean.getEquipId(), myGPSLocation.longitude, myGPSLocation.latitude, userEquipListener);

        } else if (dataBean.getType().equals("WIRETAP")) {//窃听器
            HttpRequestHelper.getInstance().useFugitiveEquip(getTrip(), getMyTeam(), dataBean.getEquipId(), myGPSLocation.longitude, myGPSLocation.latitude, userEavesdropListener);

        } else if (dataBean.getType().equals("MINE")) {
            if (myGPSLocation.latitude == 0 || myGPSLocation.longitude == 0) {
                XToastUtil.showTraceTextToast(mActivity, getString(R.string.equip_location_fail));
            }
            // Hides the item panel before the request is sent.
            beforeDisappearAnimation();
            if (mFragmentAppearListener != null) {
                mFragmentAppearListener.requestDisappear("team_grab_trace_package", true);
            }
            HttpRequestHelper.getInstance().useFugitiveEquip(getTrip(), getMyTeam(), dataBean.getEquipId(), myGPSLocation.longitude, myGPSLocation.latitude, new ApiCallback() {
                @Override
                public void onRequest(String method, boolean isGet, boolean isSync) {

                }

                @Override
                public void onBadNetwork(String method) {
                    // Every failure path dismisses the skill dialog with false, the same as a
                    // non-zero result code.
                    XToastUtil.showTraceTextToast(mActivity, "网络请求失败，无法放置地雷");
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));

                }

                @Override
                public void onError(String url, String msg, int code) {
                    XToastUtil.showTraceTextToast(mActivity, "网络请求错误，无法放置地雷");
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));

                }

                @Override
                public void onSuccess(String json, String url, int code) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int resultCode = jsonObject.optInt("code");
                        String message;
                        // A code of 0 means the mine was placed. Any other code shows the server's
                        // message.
                        if (resultCode == 0) {

                            EventBus.getDefault().post(new DismissSkillDialogEvent(false));


                            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(myGPSLocation, 18, 0, 0));
                            // The mine marker and circle are drawn only in onFinish, after the 500
                            // ms zoom to level 18. If the animation is cancelled, onCancel does
                            // nothing, so this request draws no mine. The position is read from
                            // myGPSLocation when the animation ends, not when the request was
                            // sent.
                            aMap.animateCamera(cameraUpdate, 500, new AMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                                    String equipId = null;
                                    if (jsonObjectData != null) {
                                        equipId = jsonObjectData.optString("equipId");
                                    }

                                    if (!StringUtils.isEmpty(equipId)) {

                                        XToastUtil.showTraceTextToast(mActivity, "成功放置地雷");


                                        EventBus.getDefault().post(new SetBombEvent());


                                        // An already-mined spot still gets the success toast and
                                        // SetBombEvent, but no marker or circle is drawn for it.
                                        if (jsonObjectData.optBoolean("isMined")) {
                                            return;
                                        }

                                        // Deduplication is by equipId, so a mine already drawn by
                                        // userMineEvent is not drawn twice.
                                        if (!boomMarkersMap.containsKey(equipId)) {
                                            MarkerOptions myOptions = new MarkerOptions();
                                            myOptions.position(myGPSLocation);
                                            //加载地雷图片
                                            final View myMarker = LayoutInflater.from(mActivity).inflate(R.layout.tracker_map_marker, mapView, false);
                                            ImageView markerIcon = (ImageView) myMarker.findViewById(R.id.markerIcon);
                                            markerIcon.setImageResource(R.mipmap.ic_boom);
                                            myOptions.icon(BitmapDescriptorFactory.fromView(myMarker));
                                            myOptions.setFlat(false);
                                            myOptions.anchor(0.5f, 0.5f);
                                            // A negative zIndex draws mines beneath markers with a
                                            // higher zIndex.
                                            myOptions.zIndex(-12);
                                            Marker myMarkerInfo = aMap.addMarker(myOptions);

                                            if (!boomMarkersMap.containsKey(equipId)) {
                                                boomMarkersMap.put(equipId, myMarkerInfo);
                                            }
                                            // boomMarkersMap1 holds the same Marker instance as
                                            // boomMarkersMap. traceMineEvent removes only the
                                            // boomMarkersMap entry, so the boomMarkersMap1 entry
                                            // stays after the marker is gone from the map.
                                            if (!boomMarkersMap1.containsKey(equipId)) {
                                                boomMarkersMap1.put(equipId, myMarkerInfo);
                                            }
                                            if (!boomCirclesMap.containsKey(equipId)) {//放置地雷范围外圈
                                                LatLng boomLatLng = new LatLng(myGPSLocation.latitude, myGPSLocation.longitude);
                                                Circle circle = aMap.addCircle(new CircleOptions()
                                                        .center(boomLatLng)
                                                        .radius(touchRange)
                                                        .strokeColor(getResources().getColor(R.color.red_bg_1594F))
                                                        .fillColor(getResources().getColor(R.color.red_bg_1594F))
                                                        .strokeWidth(0.5f));
                                                boomCirclesMap.put(equipId, circle);
                                            }

                                        }

                                    }

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        } else {
                            message = jsonObject.optString("message");
                            XToastUtil.showTraceTextToast(mActivity, message);
                            EventBus.getDefault().post(new DismissSkillDialogEvent(false));

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * @param myevent 其它队伍或 跟随模式下的队员 标记炸弹爆炸
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void userMineEvent(GrabUserMineEvent myevent) {
        if (getTrip() == null || getMyTeam() == null) {
            return;
        }
        if (getTrip().getFinish()) {
            return;
        }
        // The same guard as traceMineEvent: only events for the current, unfinished trip and the
        // user's own team are handled.
        if (myevent.getTripid() != getTrip().getId() || myevent.getTeamid() != getMyTeam().getId()) {
            return;
        }
        GrabUserMineEvent.ActiondataBean.FugitiveBean fugitive = myevent.getActiondata().getFugitive();
        GrabUserMineEvent.ActiondataBean.MineBean mine = myevent.getActiondata().getMine();

        // In follow mode, a teammate's mine becomes a geofence of touchRange metres keyed by
        // equipId. traceMineEvent later removes it by that key.
        if (traceType == 2) {//跟随模式下

            //通过message 显示队友放置地雷动画
            MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("manyFugitives_usemine", "「" + fugitive.getUsername() + "」", "放了地雷，小心", fugitive.getOid());
            EventBus.getDefault().post(messageAnimationEvent);

            DPoint centerPoint = new DPoint();
            centerPoint.setLatitude(Double.parseDouble(mine.getLat()));
            centerPoint.setLongitude(Double.parseDouble(mine.getLon()));
            String customId = mine.getEquipId();
            mGeoFenceClient.addGeoFence(centerPoint, touchRange, customId);


        } else if (traceType == 1) {//追捕模式下 设置地雷 地雷半径  其它队员的地雷需设置半径
            if (!boomMarkersMap.containsKey(mine.getEquipId())) {
                MarkerOptions myOptions = new MarkerOptions();
                myOptions.position(new LatLng(Double.parseDouble(mine.getLat()), Double.parseDouble(mine.getLon())));
                //加载地雷图片
                final View myMarker = LayoutInflater.from(mActivity).inflate(R.layout.tracker_map_marker, mapView, false);
                ImageView markerIcon = (ImageView) myMarker.findViewById(R.id.markerIcon);
                markerIcon.setImageResource(R.mipmap.ic_boom);
                myOptions.icon(BitmapDescriptorFactory.fromView(myMarker));
                myOptions.setFlat(false);
                myOptions.anchor(0.5f, 0.5f);
                myOptions.zIndex(-12);
                Marker myMarkerInfo = aMap.addMarker(myOptions);

                if (!boomMarkersMap.containsKey(mine.getEquipId())) {
                    boomMarkersMap.put(mine.getEquipId(), myMarkerInfo);
                }
                if (!boomMarkersMap1.containsKey(mine.getEquipId())) {
                    boomMarkersMap1.put(mine.getEquipId(), myMarkerInfo);
                }
                if (!boomCirclesMap.containsKey(mine.getEquipId())) {
                    LatLng boomLatLng = new LatLng(Double.parseDouble(mine.getLat()), Double.parseDouble(mine.getLon()));
                    Circle circle = aMap.addCircle(new CircleOptions()
                            .center(boomLatLng)
                            .radius(touchRange)
                            .strokeColor(getResources().getColor(R.color.red_bg_1594F))
                            .fillColor(getResources().getColor(R.color.red_bg_1594F))
                            .strokeWidth(0.5f));
                    boomCirclesMap.put(mine.getEquipId(), circle);
                }
            }
        }
    }

    /**
     * Type 1 shrinks pager_touch and swaps in the pager, type 2 shows a single task marker, type 3
     * widens pager_touch to full width. Other values and a missing context do nothing.
     */
    private void showTasklayer(int showType) {
        if (getContext() == null) return;
        switch (showType) {
            case 1: {
                if (tasks_layer.getVisibility() == View.GONE && pager_touch.getVisibility() != View.VISIBLE) {
                    showOrHideTaskLayer(true, true);
                }
                if (pager_touch.getVisibility() == View.VISIBLE) {
                    int translateHeight = (int) (DensityUtil.getScreenHeight() - DensityUtil.dp2px(getContext(), 292) - pager_touch.getY());

                    Animation translateAnimation = new android.view.animation.TranslateAnimation(Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, translateHeight);
                    translateAnimation.setInterpolator(new DecelerateInterpolator());
                    float start = 1.0f;
                    // The end scale shrinks the width by (width - 324dp) as a fraction of screen
                    // width: width 1080, screen 1080 and 324dp = 972px at density 3 give 1 -
                    // 108/1080 = 0.9. Height is not scaled and the pivot is the centre.
                    float end = start - (pager_touch.getWidth() - DensityUtil.dp2px(getContext(), 324)) / DensityUtil.getScreenWidth();
                    ScaleAnimation scaleAnimation = new ScaleAnimation(start, end, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                    android.view.animation.AnimationSet animationSet = new android.view.animation.AnimationSet(true);
                    animationSet.addAnimation(scaleAnimation);
                    animationSet.addAnimation(translateAnimation);
                    // The duration set on the set applies to both the scale and the translate.
                    animationSet.setDuration(300);
                    pager_touch.startAnimation(animationSet);
                    pager_touch.showSmallCompassView(false, true);
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {


                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The view swap waits for the animation end so the shrink is seen
                            // before the pager replaces pager_touch.
                            pager_touch.setVisibility(View.GONE);
                            showOrHideTaskLayer(true, false);
                            location_taskes_pager.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                break;
            }
            case 2: {
                showOrHideTaskLayer(true, true);
                List<LocationTaskesMarker> locationTaskesMarkers = mVisibleLocationMarkers;
                if (locationTaskesMarkers != null) {
                    for (LocationTaskesMarker locationTaskesMarker : locationTaskesMarkers) {
                        locationTaskesMarker.removeMarker();
                    }
                }
                // A zero latitude or longitude counts as no position, and no marker or camera move
                // is made.
                if (mTaskBean.getLaititude() != 0 && mTaskBean.getLongtitude() != 0) {
                    LatLng latLng = new LatLng(mTaskBean.getLaititude(), mTaskBean.getLongtitude());
                    if (taskMarker == null) {
                        taskMarker = aMap.addMarker(new MarkerOptions().position(latLng).infoWindowEnable(false)
                                .anchor(0.5f, 0.7f)
                                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                        cn.com.elnetor.app.itasktour.R.drawable.basic_mission_normal))));
                    } else {
                        taskMarker.setPosition(latLng);
                    }
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(latLng);
                    // The user's location is framed only when the trip config shows the user and
                    // does not stop large, and a fix exists.
                    if (null != getTrip() && getTrip().getTripConfigBean().getShowMe()
                            && !getTrip().getTripConfigBean().getStopLarge()) {
                        if (myGPSLocation != null) {
                            builder.include(myGPSLocation);
                        }
                    }
                    LatLngBounds latLngBounds = builder.build();
                    if (latLngBounds != null) {
                        // Padding is left 200, right 200 and top 400 in raw pixels; only the
                        // bottom of 350dp scales with density.
                        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(latLngBounds, 200, 200, 400,
                                DensityUtil.dp2px(getContext(), 350)));
                    }
                }
                mTaskBean = null;
                break;
            }
            case 3: {
                location_taskes_pager.setVisibility(View.VISIBLE);
                // The old Y and width are read before the layout params reset width to full screen
                // and topMargin to 0, so the animations start from where the view was drawn
                // before.
                float end = pager_touch.getY();
                int start = pager_touch.getWidth();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pager_touch.getLayoutParams();
                layoutParams.topMargin = 0;
                layoutParams.width = DensityUtil.getScreenWidth();
                pager_touch.setLayoutParams(layoutParams);
                pager_touch.showSmallCompassView(false, false);

                // When hidden, pager_touch slides in from tasks_layer's Y; otherwise it widens to
                // screen width while moving from its old Y to the top.
                if (pager_touch.getVisibility() == View.GONE) {
                    pager_touch.setVisibility(View.VISIBLE);
                    showOrHideTaskLayer(false, false);
                    Animation translateAnimation = new android.view.animation.TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, tasks_layer.getY(),
                            Animation.RELATIVE_TO_SELF, 0);
                    translateAnimation.setDuration(500);
                    translateAnimation.setInterpolator(new DecelerateInterpolator());
                    pager_touch.startAnimation(translateAnimation);

                } else {
                    Animation translateAnimation = new android.view.animation.TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, end,
                            Animation.RELATIVE_TO_SELF, 0);
                    translateAnimation.setInterpolator(new DecelerateInterpolator());
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, DensityUtil.getScreenWidth() / start, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    android.view.animation.AnimationSet animationSet = new android.view.animation.AnimationSet(true);
                    animationSet.addAnimation(scaleAnimation);
                    animationSet.addAnimation(translateAnimation);
                    animationSet.setDuration(300);
                    pager_touch.startAnimation(animationSet);
                }
                break;
            }
        }
    }


    /**
     * Only records whether later marker updates should animate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTraceTeamTripSummary(FugitivesTrackerMarkersEvent traceTeamTripSummaryEvent) {
        isNeedAnimation = traceTeamTripSummaryEvent.isShow();
    }

    private void onMarkerClick(Marker marker, LocationTaskesMarker locationTaskesMarker, LocationTaskBean locationTaskBean) {
        locationTaskesMarker.onMarkerSelect(true);
        mSelectedLocationTaskesMarker = locationTaskesMarker;
        // Trigger modes 0 and 1 use the card pager, modes 2 and 3 go through onLocationSelected
        // and drop any pulse on mScaleMarker.
        if (locationTaskBean.getTriggerMode() == 0 || locationTaskBean.getTriggerMode() == 1) {
            if (!locationTaskBean.isFinished()) {
                startSelectedMarkerAnimation(locationTaskesMarker);
            }
        } else if (locationTaskBean.getTriggerMode() == 2 || locationTaskBean.getTriggerMode() == 3) {
            markerSelectId = "";
            if (mScaleMarker != null) {
                mScaleMarker.setVisible(false);
            }
        }
        if (locationTaskBean.isFinished()) {
            // Finished tasks always store their id, so selecting one clears the repeat check for
            // the next unfinished marker.
            markerSelectId = String.valueOf(marker.getId());
        } else {
            // 同一个未完成的标记重复点击时不再处理
            if (markerSelectId.equals(marker.getId())) {
                return;
            }
            // The sound plays only for a new unfinished selection, never for a repeat or a
            // finished task.
            SoundManager.getInstance(mActivity).playSoundEffect(6);
            markerSelectId = marker.getId();
        }
        if (locationTaskBean.getTriggerMode() == 0 || locationTaskBean.getTriggerMode() == 1) {
            if (locationTaskBean.isFinished()) {
                GrabTraceActivity.setCurrentLocationTask(locationTaskBean);
                // A finished task opens the task list and returns only when a listener is set;
                // without one it falls through to the pager handling below.
                if (mFragmentAppearListener != null) {
                    mFragmentAppearListener.requestAppear("grab_trace_task_list", true, true);
                    return;
                }
            }
            if (tasks_layer.getVisibility() != View.VISIBLE || location_taskes_pager.getVisibility() != View.VISIBLE) {
                showOrHideTaskLayer(true, true);
                location_taskes_pager.setVisibility(View.VISIBLE);
            }
            // indexOf compares by identity, since LocationTaskesMarker does not override equals.
            // An index of -1 means the task has no card in the pager, so the task list opens
            // instead.
            int index = mCanDoCardLocationTaskBeans.indexOf(locationTaskesMarker);
            if (index != -1) {
                location_taskes_pager.setCurrentItem(index, true);
                if (mPagerAdapter != null) {
                    mPagerAdapter.setCurrentLocationTaskBean(locationTaskBean);
                }
            } else {
                GrabTraceActivity.setCurrentLocationTask(locationTaskBean);
                if (mFragmentAppearListener != null) {
                    mFragmentAppearListener.requestAppear("grab_trace_task_list", true, true);
                }
            }
        } else if (locationTaskBean.getTriggerMode() == 2 || locationTaskBean.getTriggerMode() == 3) {
            if (locationTaskBean.getContentMode() == 0 || locationTaskBean.getContentMode() == 1) {
                if (locationTaskBean.isFinished()) {
                    GrabTraceActivity.setCurrentLocationTask(locationTaskBean);
                    if (mFragmentAppearListener != null) {
                        mFragmentAppearListener.requestAppear("grab_trace_task_list", true, true);
                        return;
                    }
                }
                onLocationSelected(locationTaskBean);
            } else if (locationTaskBean.getContentMode() == 2 || locationTaskBean.getContentMode() == 3) {
                onLocationSelected(locationTaskBean);
            }
        }
    }

    /**
     * Pairs a map marker with its task and caches decoded GIF frames by local file path. mLatLng
     * is taken once at construction, so later changes to the bean's coordinates are not followed.
     */
    public class LocationTaskesMarker {
        Marker mMarker;
        public LocationTaskBean mLocationTaskBean;
        Map<String, ArrayList<BitmapDescriptor>> mGifCache = new ConcurrentHashMap<>();
        Set<String> mGifLoading = new HashSet<>();
        LatLng mLatLng;

        //是否显示动效
        boolean mAnimationShowed;

        /**
         * Frame period for multi-icon markers; transferGif overwrites it from the gif.
         */
        int mPeriod = 300;

        LocationTaskesMarker(LocationTaskBean locationTaskBean) {
            mLocationTaskBean = locationTaskBean;

            mLatLng = new LatLng(mLocationTaskBean.getLaititude(), mLocationTaskBean.getLongtitude());
        }

        private void dropNewLocation() {
            Point point = aMap.getProjection().toScreenLocation(mLatLng);
            // y = 0 is the top edge of the map view; the marker is placed there and falls to its
            // real position.
            point.y = 0;
            LatLng target = aMap.getProjection()
                    .fromScreenLocation(point);
            mMarker.setPosition(target);
            com.amap.api.maps.model.animation.Animation animation = new TranslateAnimation(mLatLng);
            animation.setInterpolator(new AccelerateInterpolator());
            //整个移动所需要的时间
            animation.setDuration(500);
            animation.setAnimationListener(new com.amap.api.maps.model.animation.Animation.AnimationListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    // The position is set again on finish so the marker ends exactly on mLatLng.
                    mMarker.setPosition(mLatLng);
                    mAnimationShowed = true;
                }
            });
            mMarker.setAnimation(animation);
            //开始动画
            mMarker.startAnimation();
            mMarker.setVisible(true);
        }

        /**
         * 获取标记图标
         *
         * @param isEmphasize     为 true 时图标放大
         * @return
         */
        private ArrayList<BitmapDescriptor> getMarkerBitmap(Marker marker, boolean isEmphasize) {
            // Returns null without a context. Finished tasks always get the finished icon, checked
            // before any custom icon.
            if (getContext() == null) return null;
            ArrayList<BitmapDescriptor> descriptors = new ArrayList<>();
            if ((null == getTrip() || getTrip().isFinish())) {
                if (mLocationTaskBean.isLocationtaskFinish()) {
                    descriptors.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), cn.com.elnetor.app.itasktour.R.drawable.finished)));
                    return descriptors;
                } else if (mLocationTaskBean.getTraceStartTime() != 0) {
                    SPUtils mTraceEscapeSafeAreaLocationId = SPUtils.getInstance("TRACE_ESCAPE_SAFE_AREA_LOCATION_ID");
                    long traceEscapeSafeAreaLocationId = mTraceEscapeSafeAreaLocationId.getLong("TRACE_ESCAPE_SAFE_AREA_LOCATION_ID_" + mTrip.getId() + "_" + getMyTeam().getId());
                    // The stored id is keyed by trip and team and counts only when positive and
                    // equal to this task's id; such a task shows the finished icon once the trip
                    // is over.
                    if (traceEscapeSafeAreaLocationId > 0 && traceEscapeSafeAreaLocationId == mLocationTaskBean.getId()) {
                        descriptors.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), cn.com.elnetor.app.itasktour.R.drawable.finished)));
                        return descriptors;
                    }
                }
            }

            if (mLocationTaskBean.isLocationtaskFinish()) {
                descriptors.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), cn.com.elnetor.app.itasktour.R.drawable.finished)));
                return descriptors;
            }

            String iconPath = mLocationTaskBean.getIcon();
            if (StringUtils.isEmpty(iconPath)) {
                Bitmap origin;
                if (mLocationTaskBean.getTraceStartTime() != 0) {
                    origin = BitmapFactory.decodeResource(getResources(), cn.com.elnetor.app.itasktour.R.mipmap.safe_area_selected);
                    // Circles are keyed by task id, so repeated icon refreshes add at most one
                    // circle per task.
                    if (!safeAreaCircleList.containsKey(mLocationTaskBean.getId())) {
                        com.amap.api.maps.model.Circle mCircle = aMap.addCircle(new CircleOptions().center(new LatLng(mLocationTaskBean.laititude, mLocationTaskBean.longtitude))
                                .radius(mLocationTaskBean.workRange)
                                .strokeColor(Color.argb(80, 30, 140, 206))
                                .fillColor(Color.argb(80, 30, 140, 206))
                                .strokeWidth(0));
                        safeAreaCircleList.put(mLocationTaskBean.getId(), mCircle);
                    }
                } else
                    origin = BitmapFactory.decodeResource(getResources(), cn.com.elnetor.app.itasktour.R.mipmap.trace_mission_undone);
                int size = Math.max((mLocationTaskBean).getSize(), 40);
                float scale;
                if (isEmphasize) {
                    size += 10;
                    scale = size / 40.0f;
                } else {
                    size = Math.max((mLocationTaskBean).getSize(), 40);
                    scale = size / 40.0f;
                }
                if (scale != 1.0f && (mLocationTaskBean.getTriggerMode() == 0 || mLocationTaskBean.getTriggerMode() == 1)) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    Bitmap bitmap = Bitmap.createBitmap(origin, 0, 0,
                            origin.getWidth(), origin.getHeight(), matrix, false);
                    // The source bitmap is recycled once the scaled copy exists and must not be
                    // used after this.
                    if (!origin.isRecycled()) {
                        origin.recycle();
                    }
                    descriptors.add(BitmapDescriptorFactory.fromBitmap(bitmap));
                } else {
                    descriptors.add(BitmapDescriptorFactory.fromBitmap(origin));
                }
            } else {
                if (mLocationTaskBean.getTraceStartTime() != 0) {
                    if (!safeAreaCircleList.containsKey(mLocationTaskBean.getId())) {
                        com.amap.api.maps.model.Circle mCircle = aMap.addCircle(new CircleOptions().center(new LatLng(mLocationTaskBean.laititude, mLocationTaskBean.longtitude))
                                .radius(mLocationTaskBean.workRange)
                                .strokeColor(Color.argb(80, 30, 140, 206))
                                .fillColor(Color.argb(80, 30, 140, 206))
                                .strokeWidth(0));
                        safeAreaCircleList.put(mLocationTaskBean.getId(), mCircle);
                    }
                }
                try {
                    String imageUrl = HttpRequestHelper.imageBaseUrl + iconPath;
                    // The local copy lives under the app's external "resource" directory, in a
                    // folder per trip model, named by the last URL segment.
                    String filePath = mActivity.getExternalFilesDir("resource").getPath() + "/" + getTrip().getMyTripModelId();
                    String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                    String mLocalResourcePath = filePath + "/" + fileName;
                    if (!FileUtils.isFileExists(mLocalResourcePath)) {
                        // Only http and https URLs are downloaded; any other path gets the
                        // placeholder every time.
                        if (imageUrl.toLowerCase().startsWith("http://") || imageUrl.toLowerCase().startsWith("https://")) {
                            needSetMarkerMap.put(marker, imageUrl);
                            // The URL is recorded before the task runs, so each URL starts at most
                            // one download for this fragment's life. Every marker that asks for it
                            // is still kept in needSetMarkerMap.
                            if (!downloadedUrls.contains(imageUrl)) {
                                downloadedUrls.add(imageUrl);
                                ThreadUtils.getCachedPool().execute(() -> downloadMarkerIcon(imageUrl, filePath, fileName));
                            }
                        }
                        descriptors.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), cn.com.elnetor.app.itasktour.R.mipmap.trace_mission_undone)));
                        return descriptors;
                    }
                    if (mLocalResourcePath.toLowerCase().endsWith(".gif")) {
                        final String finalMLocalResourcePath = mLocalResourcePath;
                        ArrayList<BitmapDescriptor> gifDescriptors = mGifCache.get(mLocalResourcePath);
                        if (gifDescriptors != null) {
                            return gifDescriptors;
                        }
                        if (!mGifLoading.add(mLocalResourcePath)) {
                            return null;
                        }
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                transferGif(finalMLocalResourcePath);
                                mapView.post(() -> {
                                    mGifLoading.remove(finalMLocalResourcePath);
                                    if (mGifCache.containsKey(finalMLocalResourcePath)) {
                                        markerIconUpdate(marker);
                                    }
                                });
                            }
                        };
                        thread.start();
                        // Null means the frames are still being decoded; callers must accept a
                        // null list. Only one decode thread runs per path at a time.
                        return null;
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(mLocalResourcePath, options);
                        int outHeight = options.outHeight;
                        int outWidth = options.outWidth;
                        int sizeDp = Math.max((mLocationTaskBean).getSize(), 40);
                        if (isEmphasize) {
                            sizeDp += 10;
                        }
                        int size = DensityUtil.dp2px(getContext(), sizeDp);
                        // Sample size is the larger rounded ratio of image to target. A 400x300
                        // icon with a 120px target gives round(3.33)=3 and round(2.5)=3, so 3;
                        // BitmapFactory rounds that down to a power of two, so the decode uses 2
                        // and yields 200x150.
                        int inSampleSize = 1;
                        if (outHeight > size || outWidth > size) {
                            float targetInSampleSize = size;
                            int heightRatio = Math.round(outHeight / targetInSampleSize);
                            int widthRatio = Math.round(outWidth / targetInSampleSize);
                            // 取宽高比率中较大者作为inSampleSize，使解码后的图片不超过目标尺寸
                            inSampleSize = Math.max(heightRatio, widthRatio);
                        }
                        options.inSampleSize = inSampleSize;
                        options.inJustDecodeBounds = false;
                        descriptors.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(mLocalResourcePath, options)));
                    }
                } catch (Exception e) {
                    // Any failure here, such as a null storage path or an undecodable file, falls
                    // back to the default icon.
                    e.printStackTrace();
                    descriptors.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), cn.com.elnetor.app.itasktour.R.mipmap.trace_mission_undone)));
                    return descriptors;
                }
            }
            return descriptors;
        }

        void updateLocationTasks(LocationTaskBean locationTaskBean) {
            mLocationTaskBean = locationTaskBean;
            mLatLng = new LatLng(mLocationTaskBean.getLaititude(), mLocationTaskBean.getLongtitude());
        }

        void removeMarker() {
            if (mMarker == null) return;
            mMarker.remove();
            mMarker = null;
        }

        @Override
        public boolean equals(Object obj) {
            // Two wrappers are equal when their task beans are equal. Any other type falls back to
            // identity.
            if (obj instanceof LocationTaskesMarker) {
                LocationTaskesMarker compare = (LocationTaskesMarker) obj;
                return this.mLocationTaskBean.equals(compare.mLocationTaskBean);
            }
            return super.equals(obj);
        }

        boolean isVisible() {
            if (mMarker == null) return false;
            return mMarker.isVisible();
        }

        void startDropDownMarker(long startTime) {
            // Markers for trace type 2 never drop in.
            if (traceType == 2) {
                return;
            }
            // The first time, the drop animation runs after startTime ms. Once it has been shown,
            // the marker is simply made visible again.
            if (!mMarker.isVisible()) {
                if (mAnimationShowed) {
                    mMarker.setVisible(true);
                } else {
                    mapView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dropNewLocation();
                        }
                    }, startTime);
                }
            }
        }

        void markerIconUpdate(Marker marker) {
            if (marker == null) {
                addMarker();
            }
            boolean selected = false;
            ArrayList<BitmapDescriptor> descriptorArrayList = getMarkerBitmap(marker, selected);
            if (descriptorArrayList != null) {
                if (descriptorArrayList.size() == 1) {
                    marker.setIcon(descriptorArrayList.get(0));
                } else {
                    marker.setIcons(descriptorArrayList);
                    marker.setPeriod(mPeriod);
                }
            }
            // Z-order: finished tasks 10, unstarted 12, tasks whose trace has started 14, so
            // active captures draw on top.
            if (mLocationTaskBean.isFinished()) {
                marker.setZIndex(10.0F);
            } else {
                if (mLocationTaskBean.getTraceStartTime() != 0) {
                    marker.setZIndex(14.0F);//已开始执行抓捕
                } else {
                    marker.setZIndex(12.0F);
                }
            }
        }

        void addMarker() {
            // Markers are created hidden and become visible only through startDropDownMarker.
            mMarker = aMap.addMarker(new MarkerOptions()
                    .position(mLatLng)
                    .infoWindowEnable(false)
                    .visible(false)
                    .title(mLocationTaskBean.getLocationDesc()));
            if (mLocationTaskBean.isAnchorCenter()) {
                mMarker.setAnchor(0.5f, 0.5f);
            }
            boolean selected = false;
            ArrayList<BitmapDescriptor> descriptorArrayList = getMarkerBitmap(mMarker, selected);

            if (descriptorArrayList != null) {
                if (descriptorArrayList.size() == 1) {
                    mMarker.setIcon(descriptorArrayList.get(0));
                } else {
                    mMarker.setIcons(descriptorArrayList);
                    mMarker.setPeriod(mPeriod);
                }
            }

            // Links the map marker back to this wrapper so click handlers can recover it.
            mMarker.setObject(this);
            if (mLocationTaskBean.isFinished()) {
                mMarker.setZIndex(10.0F);
            } else {
                if (mLocationTaskBean.getTraceStartTime() != 0) {
                    mMarker.setZIndex(14.0F);//已开始执行抓捕
                } else {
                    mMarker.setZIndex(12.0F);
                }
            }
        }

        void onMarkerSelect(boolean selected) {
            if (mMarker == null) {
                addMarker();
            }
            ArrayList<BitmapDescriptor> descriptorArrayList = getMarkerBitmap(mMarker, selected);
            if (descriptorArrayList != null) {
                if (descriptorArrayList.size() == 1) {
                    mMarker.setIcon(descriptorArrayList.get(0));
                } else {
                    mMarker.setIcons(descriptorArrayList);
                    mMarker.setPeriod(mPeriod);
                }
            }
        }

        private void transferGif(String imgPath) {
            if (getContext() == null) return;
            if (imgPath.toLowerCase().endsWith(".gif")) {
                byte[] bytes = null;

                final Future<byte[]> future = Glide.with(getContext())
                        .as(byte[].class)
                        .load(imgPath)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                        .submit(100, 100);
                try {
                    // future.get() blocks until Glide finishes loading, so this method must not
                    // run on the main thread. A failed load leaves bytes null and nothing is
                    // cached for imgPath.
                    bytes = future.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bytes == null) {
                    return;
                }
                GifBitmapProvider bitmapProvider = new GifBitmapProvider(Glide.get(getContext()).getBitmapPool());
                com.bumptech.glide.gifdecoder.StandardGifDecoder gifDecoder = new com.bumptech.glide.gifdecoder.StandardGifDecoder(bitmapProvider);
                gifDecoder.read(bytes);
                gifDecoder.advance();
                // Scales the value by 60/1000 and rounds, so 500 gives a period of 30; this
                // replaces the default of 300 only for markers whose icon comes from a gif.
                mPeriod = Math.round((gifDecoder.getNextDelay() * 60.0f) / (1000f));
                ArrayList<BitmapDescriptor> descriptorArrayList = new ArrayList<>();
                for (int i = 0; i < gifDecoder.getFrameCount(); i++) {
                    Bitmap bitmap = gifDecoder.getNextFrame();
                    // Null frames are skipped, so the cached list can hold fewer entries than the
                    // frame count.
                    if (bitmap != null) {
                        int width;
                        int height = bitmap.getHeight();
                        width = bitmap.getWidth();
                        //图片最小40dp
                        int imageSize = Math.max(mLocationTaskBean.getSize(), 40);

                        //根据地图标注点图片大小
                        float scale = (float) DensityUtil.dp2px(getContext(), imageSize) / width;
                        // Frames already at the target width are used as they are; scaled frames
                        // get their source frame recycled once the copy exists.
                        if (scale != 1) {
                            Matrix matrix = new Matrix();
                            matrix.postScale(scale, scale);
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            descriptorArrayList.add(BitmapDescriptorFactory.fromBitmap(newBitmap));
                        } else {
                            descriptorArrayList.add(BitmapDescriptorFactory.fromBitmap(bitmap));
                        }
                    }
                    gifDecoder.advance();
                }
                mGifCache.put(imgPath, descriptorArrayList);
            }
        }

        private void downloadMarkerIcon(String url, String localPath, String markerUrl) {
            SkinDownloader.getInstance().download(url, localPath, markerUrl, new SkinDownloader.DownloadCallback() {

                @Override
                public void onDownloadSuccess(File file) {
                    // The download callback may arrive off the main thread; marker updates are
                    // posted to the map view's thread.
                    mapView.post(() -> {
                        Iterator<Map.Entry<Marker, String>> iterator = needSetMarkerMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<Marker, String> entry = iterator.next();
                            //更新已经下载的gif
                            String markerDownloadUrl = entry.getValue().substring(entry.getValue().lastIndexOf("/") + 1);
                            if (markerDownloadUrl.equals(file.getName())) {
                                markerIconUpdate(entry.getKey());
                                // Removing through the iterator is what allows removal while
                                // walking the map; entries whose download fails stay in
                                // needSetMarkerMap.
                                iterator.remove();
                            }
                        }
                    });
                }

                @Override
                public void onDownloadFailed(Exception e) {

                }

                @Override
                public void onDownloading(int progress) {

                }
            });
        }

    }

    private class TriggerTrapCountTimer extends CountDownTimer {
        TextView countTv;
        Circle circle;
        Marker marker;

        public TriggerTrapCountTimer(long millisInFuture, long countDownInterval, TextView countTv, Circle circle, Marker marker) {
            super(millisInFuture, countDownInterval);
            this.countTv = countTv;
            this.circle = circle;
            this.marker = marker;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds left, so 2999 ms displays "2".
            countTv.setText(String.valueOf(millisUntilFinished / 1000));
            if (soundPoolUtil != null) {
                soundPoolUtil.play();
            }
            android.view.animation.AlphaAnimation alphaAnimation = new android.view.animation.AlphaAnimation(0, 1);
            alphaAnimation.setDuration(1000);
            countTv.startAnimation(alphaAnimation);
            final ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 2f, 0.5f, 2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(1000);
            countTv.startAnimation(scaleAnimation);
        }

        @Override
        public void onFinish() {
            triggerTrapCountTv.setVisibility(View.GONE);
            circle.remove();
            marker.remove();
        }
    }

    private class AutoReceiveLocationTimer {
        private final Runnable runnable;
        private final long interval;
        private final ScheduledExecutorService executorService;
        private volatile boolean isPaused;
        private boolean isRunning;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public AutoReceiveLocationTimer(long interval) {
            this.interval = interval;
            executorService = Executors.newSingleThreadScheduledExecutor();
            isRunning = false;
            // The executor's thread hands each run to the main thread, where isPaused is checked
            // first.
            runnable = () -> mainHandler.post(() -> {
                if (isPaused) {
                    return;
                }
                Fragment currentFragment = GrabTraceActivity.getCurrentFragment();
                if (currentFragment != null) {
                    String tag = currentFragment.getTag();
                    // Auto-receive stops for good once any of these three fragments is current.
                    // With no current fragment, processing goes ahead.
                    if (!"grab_trace_task_list".equalsIgnoreCase(tag)
                            && !"grab_task_trace_detail".equalsIgnoreCase(tag)
                            && !"task_grab_trace_history".equalsIgnoreCase(tag)) {
                        processLocationTasks();
                    } else {
                        destroy();
                    }
                } else {
                    processLocationTasks();
                }
            });
        }

        private LatLng getLatLng(LocationTaskBean locationTaskBean) {
            // Each axis falls back to the real coordinate on its own, and only when the V value is
            // exactly 0.
            double latitude = (locationTaskBean.getVLatitude() != 0 ? locationTaskBean.getVLatitude() : locationTaskBean.getLaititude());
            double longitude = (locationTaskBean.getVLongitude() != 0 ? locationTaskBean.getVLongitude() : locationTaskBean.getLongtitude());
            return new LatLng(latitude, longitude);
        }

        private void processLocationTasks() {
            // 收集可自动触发且未完成的任务，开启位置校验时 GPS 任务需在工作范围内

            for (LocationTaskesMarker locationTaskes : mCanDoLocationTaskBeans) {
                LocationTaskBean taskBean = locationTaskes.mLocationTaskBean;
                // Only trigger mode 3 tasks that are not finished qualify. Any others are dropped
                // from the pending list, so one that finished since the last run leaves it.
                if (taskBean.getTriggerMode() != 3 || taskBean.isFinished()) {
                    mAutoReceiveLocationTaskBeans.remove(locationTaskes);
                    continue;
                }
                if (AppConfig.getInstance().checkLocationRange) {
                    if (taskBean.isGps()) {
                        if (canStartLocation(getLatLng(taskBean), taskBean.workRange)) {
                            // contains() relies on LocationTaskesMarker.equals, which compares
                            // task beans, so one task is never queued twice.
                            if (!mAutoReceiveLocationTaskBeans.contains(locationTaskes)) {
                                mAutoReceiveLocationTaskBeans.add(locationTaskes);
                            }
                        } else {
                            mAutoReceiveLocationTaskBeans.remove(locationTaskes);
                        }
                    } else {
                        if (!mAutoReceiveLocationTaskBeans.contains(locationTaskes)) {
                            mAutoReceiveLocationTaskBeans.add(locationTaskes);
                        }
                    }
                } else {
                    if (!mAutoReceiveLocationTaskBeans.contains(locationTaskes)) {
                        mAutoReceiveLocationTaskBeans.add(locationTaskes);
                    }
                }
            }
            // Lowest seq wins. After one task is triggered, destroy() stops the timer, so each
            // timer receives at most one task.
            if (mAutoReceiveLocationTaskBeans.size() > 0) {
                //一次只自动领取一个抓捕任务，领取后关闭定时器
                mAutoReceiveLocationTaskBeans.sort(new Comparator<LocationTaskesMarker>() {
                    @Override
                    public int compare(LocationTaskesMarker o1, LocationTaskesMarker o2) {
                        return Integer.compare(o1.mLocationTaskBean.getSeq(), o2.mLocationTaskBean.getSeq());
                    }
                });
                autoTriggerPoint(mAutoReceiveLocationTaskBeans.get(0).mMarker); //直接领取任务
                destroy();
            }
        }

        public void start() {
            isPaused = false;
            isRunning = true;
            // First run after 500 ms, then every interval ms. Calling start() after destroy() is
            // rejected, because the executor is shut down.
            executorService.scheduleAtFixedRate(runnable, 500, interval, TimeUnit.MILLISECONDS);
        }

        /**
         * Only sets a flag. The executor keeps firing and each run returns at once until start()
         * clears it.
         */
        public void pause() {
            isPaused = true;
        }

        /**
         * Also clears the pending list and the fragment's timer reference. A new
         * AutoReceiveLocationTimer is needed to start again.
         */
        public void destroy() {
            isPaused = true;
            isRunning = false;
            executorService.shutdown();
            mAutoReceiveLocationTaskBeans.clear();
            autoReceiveLocationTimer = null;
        }
    }
}
