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
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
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
import android.os.Build;
import android.os.Bundle;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.SetDetectEvent;
import cn.com.elnetor.app.itasktour.funbase.SetJammerEvent;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLngBounds;
import com.tencent.mmkv.MMKV;
import org.greenrobot.eventbus.EventBus;
import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Set;
import org.json.JSONArray;
import config.AppConfig;
import app.net.HttpRequestHelper;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment;
import android.app.Service;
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
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import androidx.annotation.NonNull;
import cn.com.elnetor.app.itasktour.funbase.DismissRadarEvent;
import cn.com.elnetor.app.itasktour.funbase.JammerFinishEvent;
import cn.com.elnetor.app.itasktour.funbase.NetChangeEvent;
import cn.com.elnetor.app.itasktour.funbase.TraceMineStatusEvent;
import cn.com.elnetor.app.itasktour.view.game.ScalePagerTransformer;
import cn.com.elnetor.app.itasktour.view.game.fragment.TopBarInfo;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.AnimationSet;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import compass.CompassParams;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import android.graphics.drawable.Drawable;
import androidx.fragment.app.Fragment;
import cn.com.elnetor.app.itasktour.funbase.DangerLevelEvent;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import de.hdodenhof.circleimageview.CircleImageView;
import java.util.Arrays;
import java.util.Collections;
import cn.com.elnetor.app.itasktour.funbase.RefreshBoomEvent;
import cn.com.elnetor.app.itasktour.funbase.RepairStatusEvent;
import cn.com.elnetor.app.itasktour.funbase.RequestRepairEvent;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummaryEventBus;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.MsgToTracker;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.NewTrackerClickGoInEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceCatchUserEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceFinishScapeEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceMineEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceMineTeamNotTraceOtherEvent;
import cn.com.elnetor.app.itasktour.view.dialog.TrackerSafeAreaTipDialog;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.DisappearFragment;
import cn.com.elnetor.app.itasktour.funbase.SetBombEvent;
import cn.com.elnetor.app.itasktour.funbase.TraceEquipBean;
import cn.com.elnetor.app.itasktour.funbase.UseEquipEvent;
import cn.com.elnetor.app.itasktour.funbase.UseMineTraceMine;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.UserMineEvent;
import org.greenrobot.eventbus.Subscribe;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.animation.DecelerateInterpolator;
import cn.com.elnetor.app.itasktour.funbase.FugitivesTrackerMarkersEvent;
import com.blankj.utilcode.util.ThreadUtils;
import cn.com.elnetor.app.itasktour.util.Constants;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import cn.com.elnetor.app.itasktour.util.SkinDownloader;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.request.FutureTarget;
import java.util.Comparator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

/**
 * Trip map screen built on AMap. It draws image overlays and a view limit from the trip config, a
 * border polygon and the user's location dot, and sorts location-task markers by whether they are
 * on screen.
 *
 * 寻踪地图类
 *
 * Map fragment for the trace game. traceType 1 draws mine blasts and hit trackers on the map.
 * traceType 2 keeps the local player's mine geofences and repair state.
 *
 * Game map fragment for tracing. It draws mine markers and trigger circles keyed by equip id, and
 * registers geofences for mines that teammates place.
 *
 * 描述：巡迹-地图页面
 */
public class TraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, OnLocationSelectListener, OnCompassFragmentListener {
    /**
     * Set from mapView.getMap() in initMap, which getData calls on first load; every overlay,
     * camera move and screen projection in this fragment goes through this one instance.
     */
    private AMap aMap;
    /**
     * Last fix passed to onLocationChange. searchHandler reads its raw latitude and longitude for
     * the border test, while myGPSLocation holds the same point as a LatLng for distances and
     * camera moves.
     */
    private AMapLocation aMapLocation;

    //侦测送货员位置定时器
    private AutoReceiveLocationTimer autoReceiveLocationTimer;
    // 游戏交互的按钮控制
    private ImageView clue_anim;
    /**
     * Shown together with clue_anim only while refreshClueView plays the new-clue animation, and
     * hidden again when the fly-in has finished.
     */
    private View clue_anim_view;
    /**
     * Target of the clue fly-in: refreshClueView animates clue_anim from its own window rectangle
     * into this button's rectangle.
     */
    private ImageView clue_btn;
    /**
     * Clue counter panel. refreshClueView shows it only while mClueList is not empty, and
     * onHelpClick(0) clicks it to open the clue screen.
     */
    private RelativeLayout clue_layer;
    /**
     * Index into newLocationTaskBeans of the marker the camera tour is visiting;
     * onItemDataAnimationDelay resets it to 0 and advanceLoopAnimation moves it on by one.
     */
    private int currentIndex;
    /**
     * Overlay that refreshMarker shows for traceType 1 while the camera fits and tours the task
     * markers; the end of the tour, the tour helpers and the camera-change listener hide it again.
     */
    private View directionOverlay;
    /**
     * Distances in metres from myGPSLocation to each traceType 2 user in the latest team-location
     * reply. Rebuilt for each reply and reduced with Collections.min to choose dangerLevel.
     */
    private List<Float> distanceList;
    private boolean firstLocation;
    private TextView gps_status_tips_tv;
    /**
     * Becomes true once the border polygon is drawn from the summary's mapPen, so later summary
     * replies neither parse nor draw the border again.
     */
    private boolean hasGameFence;
    /**
     * Set during parserStatus when any precondition task is newly added to mClueList;
     * refreshClueView then plays the scale and fly-in animation instead of just showing the clue
     * layer.
     */
    private boolean hasNewClue;
    /**
     * Mirrors FugitivesTrackerMarkersEvent.isShow(). While true, every traceType 2 marker is shown
     * on the next location reply regardless of distance or blast state.
     */
    private boolean isNeedAnimation;
    /**
     * Flat pulsing marker under the user's position. startLocalMarkerMarkarAnimation creates it on
     * first use; it is removed when the jammer reports finished and when the fragment is
     * destroyed.
     */
    private Marker locMarker;
    /**
     * Card pager over mCanDoCardLocationTaskBeans. A page change selects the matching map marker
     * through LocationTaskPageChangeListener, and onMarkerClick scrolls it to the tapped task's
     * card.
     */
    private ViewPager location_taskes_pager;
    /**
     * Context from onAttach, used for the safe-area dialogs, the vibrator service, avatar marker
     * inflation and Glide loads.
     */
    private Context mContext;
    /**
     * Third value from setParameters; it is only passed on, to the pager adapter and to the
     * compass screen.
     */
    private int mCreatedType;

    /**
     * Loading popup built lazily in the onRequest callbacks of the mine report and the repair
     * request, and dismissed when either returns or a new one starts.
     */
    protected LoadingPopupView mDialog;// 对话框
    /**
     * Created in onCreate and set to null in onDestroy. Its fences are keyed by a mine's equipId,
     * or by "boomed_id" for the blast area the user must repair in; their broadcasts reach
     * mGeoFenceReceiver and their creation results reach geoFenceListener.
     */
    private GeoFenceClient mGeoFenceClient;
    /**
     * Host callbacks passed to newInstance, used for trip finish, clue changes, job scheduling,
     * permission checks and refresh-done notices; each use here checks it for null.
     */
    private OnMapFragmentListener mListener;
  //巡回页面适配器
  private TracePageViewAdapter mPagerAdapter;
    /**
     * One ripple marker reused for whichever task marker is selected. startSelectedMarkerAnimation
     * creates it hidden on first use and moves it to each new selection.
     */
    private Marker mScaleMarker;
    /**
     * Task marker last chosen through the private onMarkerClick. onLocationChange measures the
     * distance to it, and the team-task-progress create reply reads its task bean.
     */
    private LocationTaskesMarker mSelectedLocationTaskesMarker;
    /**
     * Guards initMap so the map style, listeners, overlays and view limit are set up once per
     * fragment instance; it is set only at the very end of initMap.
     */
    private boolean mapIninted;
    private int mapStyle;
    /**
     * Receives the fragment lifecycle calls (onCreate, onResume, onPause, onSaveInstanceState,
     * onDestroy) that the AMap view needs. Its post and postDelayed also run most delayed map work
     * on the UI thread.
     */
    private MapView mapView;
    /**
     * Full-height task track view, sized to the screen height in init. showTasklayer(3) expands it
     * over the map and showTasklayer(1) shrinks it back into the card pager.
     */
    private FullLocationTasksTrackView pager_touch;
    /**
     * Plays the countdown tick in TriggerTrapCountTimer. Released in onDestroyView, and in onPause
     * while repair is above 0.
     */
    private SoundEffectPlayer soundPoolUtil;
    /**
     * Marker for the single base task shown by showTasklayer(2); refreshMarkersToMap and getData
     * remove it before the location-task markers are drawn again.
     */
    private Marker taskMarker;
    /**
     * Receives story tasks from the next-base-task reply and the finish score from the
     * location-task score reply.
     */
    private OnTaskSelectListener taskSelectListener;
    /**
     * Bottom panel holding the card pager. showOrHideTaskLayer slides it in or out and moves the
     * locate button above or below it.
     */
    private RelativeLayout tasks_layer;
    /**
     * Built in init with this fragment as its callback. In traceType 2, team members whose own
     * traceType is 1 are fed to this radar instead of getting a map marker.
     */
    private TraceRadarFragment traceRadarFragment;
    /**
     * Role of the local user. setParameters gives the first value, and each summary reply
     * overwrites it with myType; 1 and 2 pick different branches throughout, and 0 is handled like
     * 2 when the task list reply picks the camera refresh.
     */
    private int traceType;
    /**
     * Recenter button. initMap hides it when the trip config does not show the user, and
     * trackerBtnUnUseEvent dims it to 0.8 alpha while repair is above 0.
     */
    private ImageView trace_locate_my_position;
    private TextView tv_clue_count;

    /**
     * 当前打开的组队
     * 地图上显示的任务点
     */
    private List<LocationTaskesMarker> mVisibleLocationMarkers = new ArrayList<>();
    /**
     * Unlocked, unfinished tasks kept in seq order by addOneToAssignedList. parserStatus finishes
     * the team's trip when this list and mClueList are both empty, and the auto-receive timer
     * scans it each tick.
     */
    private List<LocationTaskesMarker> mCanDoLocationTaskBeans = new ArrayList<>();//所有可以做的任务
    /**
     * Same as mCanDoLocationTaskBeans but limited to trigger modes 0 and 1 by
     * addOneToCardAssignedList. It backs the card pager, so its indices are pager positions.
     */
    private List<LocationTaskesMarker> mCanDoCardLocationTaskBeans = new ArrayList<>();
    /**
     * Trigger-mode-3 tasks currently in reach, rebuilt on each AutoReceiveLocationTimer tick,
     * sorted by seq, and cleared when that timer is destroyed.
     */
    private List<LocationTaskesMarker> mAutoReceiveLocationTaskBeans = new ArrayList<>();
    /**
     * Precondition tasks that need an answer at locations whose status is "unlock". Its size is
     * shown on the clue layer and reported through onNeedHelp after the fly-in.
     */
    private List<TaskBean> mClueList = new ArrayList<>();
  /**
   * 被地雷波及的跟踪者userId
   * Holds user ids. A hunter listed here stays visible at any distance.
   */
  private List<Integer> boomedTrackerMarkersMap = new ArrayList<>();

    /**
     * 安全区域对应的 Circle
     * Keyed by location task id, with one circle per task. Concurrent, because icons can be
     * rebuilt from background threads.
     */
    private Map<Long, Circle> safeAreaCircleList = new ConcurrentHashMap<>();
    //保存当前的boom marker信息
    private Map<String, Marker> boomMarkersMap = new ConcurrentHashMap<>();
    /**
     * Holds the same Marker objects as boomMarkersMap, but traceMineEvent removes entries only
     * from boomMarkersMap, so this map keeps a reference to every mine marker until
     * clearCollection removes them.
     */
    private Map<String, Marker> boomMarkersMap1 = new ConcurrentHashMap<>(); // 地雷标记，以装备id为键
    //保存当前的boom circle信息
    private Map<String, Circle> boomCirclesMap = new ConcurrentHashMap<>();
    //保存当前的被boom到的送货员的区域
    private Map<String, Circle> boomedCirclesMap = new ConcurrentHashMap<>();

    /**
     * Keys of the form tripId_teamId_equipId for blasts already played in traceType 2, so a
     * repeated TraceMineEvent for the same mine does not vibrate, add the blast fence or animate a
     * second time.
     */
    private final ArrayList<String> boomedEquipIdList = new ArrayList<>();

    /**
     * Action that mGeoFenceClient's pending intent broadcasts and that onCreate registers
     * mGeoFenceReceiver for.
     */
    public static final String GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast";

    /**
     * Latest server receive time seen per userId string. Team-location entries older than the
     * stored time are skipped, so a stale reply cannot move a marker back; a receive time of 0 is
     * never stored, and an equal time still passes.
     */
    private Map<String, Long> serverCreateTimeMap = new ConcurrentHashMap<>();
    private Map<Integer, String> ibeaconMap = new ConcurrentHashMap<>();
  /**
   * -1 means no traceType 2 user is within 200 m. onResume resets it to -1, so the next location
   * reply posts the warning for the current distance again.
   */
  private int dangerLevel = -1; //0表示两百米距离；1表示一百米距离
    /**
     * Last summary parsed from the summary reply or pushed through TraceTeamTripSummaryEventBus.
     * onCompassClicked falls back to its end time when the trip has none, and clearCollection
     * drops it.
     */
    private TraceTeamTripSummary traceTeamTripSummary;

    /**
     * 地雷触发半径
     * 触碰到地雷范围30,单位米
     */
    private int touchRange = 30;

    /**
     * Also passed as the type argument of the safe-area dialog that safeAreaOpenHandler shows.
     */
    public static final int SHOW_TYPE_BASE_TASKS = 2;
    /**
     * Equal to traceType 1, the value that searchHandler and safeAreaOpenHandler compare traceType
     * against.
     */
    public static final int SHOW_TYPE_LOCATION_TASKS = 1;

    /**
     * 爆炸半径
     * 触碰到地雷范围50,单位米
     */
    private int boomedRange = 50;
    //搜索速率2s
    private int searchRate = 2000;

    /**
     * Border style fields, filled from the summary's mapPen object just before drawPolygon reads
     * them. Colors are hex text without a leading '#', and each opacity is written as two decimal
     * digits into the alpha position, with 100 or more giving FF.
     */
    private String fillColor;
    private int fillOpacity;
    private String borderColor;
    private int borderOpacity;
    private int borderWidth;
    /**
     * 0 draws the border polyline dotted; any other value draws it solid.
     */
    private int borderType;

    /**
     * Minutes from the summary's saftyTime. onCompassClicked subtracts it from the trip end to get
     * the time left, and the pager adapter is given the same value.
     */
    private int saftyTime;

    /**
     * Read from mapPen and sent in every GameBorderStatusEvent. The summary reply parses mapPen
     * only while it is still 0 or less.
     */
    private int cushionTime;

    /**
     * Receives what=1 messages from the areaTimer countdown with the area name as obj. It shows
     * the safe-area dialog and vibrates for one second only when traceType is 1; other types drop
     * the message.
     */
    private Handler safeAreaOpenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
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


    /**
     * Entries of the form id_minutes_title for every location task with a non-zero traceStartTime,
     * rebuilt by parserStatus. setAreaTimer splits each entry on '_' and removes it once its area
     * opens.
     */
    private List<String> safeAreaList;

    /**
     * Base task to show; when it is set, getData shows it through showTasklayer(2), which clears
     * it again.
     */
    private TaskBean mTaskBean;
  /**
   * Parsed from the simpleTripDetail reply that initListener requests, and separate from
   * getTrip(). It supplies the finish flag for clearCollection and the trip id in some SPUtils
   * keys.
   */
  private TripBean mTrip;//简要信息

    /**
     * Static, so the value from the last wiretap reply is shared by every instance and outlives
     * this fragment.
     */
    public static String eavesdropCooling;// 窃听冷却时间

    /**
     * Static value of detectCooling from the last detect reply, shared like eavesdropCooling.
     */
    public static String detectCooling;
    /**
     * Static value of hideCooling, set by the jammer reply and again by every summary reply.
     */
    public static String hideCooling;
    /**
     * Above 0 while the user is blasted and must repair. It blocks the mine check in the geofence
     * receiver and the recenter button, and is set from the summary, TrackerBtnUnUseEvent,
     * setFlickerAnimation and a successful repair.
     */
    public int repair;

    /**
     * Static and only cancelled here: searchHandler cancels it whenever the user is back inside
     * the border or has no fix, and onDestroy cancels and clears it.
     */
    public static Vibrator gameFenceVibrator;
    /**
     * Countdown to the trip end that opens safe areas one by one. It cancels itself once
     * safeAreaList is empty and is cancelled in onDestroyView.
     */
    private CountDownTimer areaTimer;

    /**
     * Retry dialog for a failed mine report. Its retry action is bound to the arguments of the
     * report that first created it, and a successful report sets it back to null only when it is
     * showing.
     */
    private NetWorkNotGoodTrackerDialog netWorkNotGoodTrackerDialog;

    /**
     * Blue-dot style built in initMap; whether the dot is shown follows the trip config's showMe
     * flag.
     */
    private MyLocationStyle myLocationStyle;

    /**
     * Loop that replays the locMarker pulse: each message starts a 500 ms pulse whose end sends
     * the next message, and without a fix the handler re-sends its message at once.
     * jammerFinishEvent with a finished jammer and onDestroy remove the pending message to stop
     * it.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (myGPSLocation != null) {
                startLocalMarkerMarkarAnimation(500);
            } else {
                hideHandler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * Game border drawn once by drawPolygon; searchHandler tests the current fix against it to
     * post GameBorderStatusEvent.
     */
    private Polygon polygon;

    /**
     * Raw getTaskStoryGo reply, read after the next task list reply to reopen a task that the
     * story flow left at status 0.
     */
    private String taskStoryInfo;
    /**
     * Icon URLs already queued for download, so each URL is fetched at most once per fragment,
     * even after a failed download.
     */
    private HashSet<String> downloadedUrls = new HashSet<>();
    private TextView searchTimes;
    /**
     * Markers waiting for their icon file, with the icon URL as the value. downloadimg's success
     * handler refreshes and removes every entry whose file name matches the downloaded file.
     */
    private Map<Marker, String> needSetMarkerMap = new HashMap<>();

    /**
     * False until the first overview tour ends. It chooses between the first tour over the extreme
     * off-screen marker per side and later tours over off-screen markers whose drop has not played
     * yet.
     */
    private boolean isFirstShowAnimationTag;

    /**
     * Serializes handling of the team-location reply so two replies are not applied to the marker
     * maps at once.
     */
    private Lock lock = new ReentrantLock();//锁对象

    /**
     * Polling loop: a what=1 message checks the border, requests team positions, and schedules the
     * next message after searchRate ms. onResume restarts it, onPause and clearCollection remove
     * the pending message, and each summary reply sends one more.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (traceType == SHOW_TYPE_LOCATION_TASKS && polygon != null && aMapLocation != null) {
                    // A coordinate of exactly 0 is treated as no fix, and that counts as inside
                    // the border, so no warning is raised and the vibrator is stopped.
                    if (aMapLocation.getLatitude() == 0 || aMapLocation.getLongitude() == 0) {
                        EventBus.getDefault().post(new GameBorderStatusEvent(false, cushionTime));
                        if (gameFenceVibrator != null) {
                            gameFenceVibrator.cancel();
                        }
                    } else {
                        // polygon.contains decides the border state: inside posts false and stops
                        // the vibrator, outside posts true; both carry cushionTime.
                        if (polygon.contains(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()))) {
                            EventBus.getDefault().post(new GameBorderStatusEvent(false, cushionTime));
                            if (gameFenceVibrator != null) {
                                gameFenceVibrator.cancel();
                            }
                        } else {
                            EventBus.getDefault().post(new GameBorderStatusEvent(true, cushionTime));
                        }
                    }
                }
                // The team-location request and the next tick run for every traceType, even when
                // the border test above was skipped.
                searchByKeyWord();
                searchHandler.sendEmptyMessageDelayed(1, searchRate);
            }
        }
    };

    //围栏创建完成后在地图上画出对应的圆
    private GeoFenceListener geoFenceListener = new GeoFenceListener() {
        // Called when fences finish creating; errorCode 0 is success. traceType 1 draws one
        // touchRange circle per fence id not yet in boomCirclesMap, and traceType 2 draws only the
        // "boomed_id" fence as a dotted boomedRange circle.
        @Override
        public void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode, String customId) {
            if (errorCode == 0) {
                if (traceType == 1) {
                    if (geoFenceList != null && geoFenceList.size() > 0) {
                        for (GeoFence fence : geoFenceList) {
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
                        // Skips every fence except "boomed_id", and skips that one too once its
                        // circle exists, so repeated addGeoFence calls for the blast area do not
                        // stack circles.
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
                LogUtils.e(errorCode + "___" + customId);
            }
        }
    };

    /**
     * Held for each geofence broadcast so the handling of one event finishes before the next
     * begins.
     */
    private Lock geoFenceReceiverLock = new ReentrantLock();

    //围栏广播：1 进入，2 离开，3 停留，4 定位失败
    private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {
        // Extras carry the event code listed in the comment above and the fence's customId. Only
        // traceType 2 acts: entering "boomed_id" posts GeoFenceStatusEvent(1), entering a mine
        // fence may report the trigger, leaving "boomed_id" posts GeoFenceStatusEvent(2), and each
        // event posts a status text built from the customId and a fixed suffix.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (GEOFENCE_BROADCAST_ACTION.equals(intent.getAction())) {
                try {
                    geoFenceReceiverLock.lock();
                    BaseBundle extras = intent.getExtras();
                    int event = extras.getInt("event");
                    String customId = extras.getString("customId");
                    if (traceType == 2) {
                        if (event == 1) {
                            LogUtils.e(customId + "\u8fdb\u5165\u56f4\u680f");
                            if (customId.equals("boomed_id")) {
                                EventBus.getDefault().post(new GeofenceStatusEventBus(customId + "\u8fdb\u5165\u56f4\u680f"));
                                EventBus.getDefault().post(new GeoFenceStatusEvent(1));
                            } else {
                                EventBus.getDefault().post(new GeofenceStatusEventBus(customId + "\u8fdb\u5165\u56f4\u680f"));
                                // A trigger is reported only while the trip is running, repair is
                                // 0 or less and there is a fix, so a blasted user cannot set off
                                // further mines.
                                if (getTrip() != null && getMyTeam() != null && !getTrip().getFinish()
                                        && repair <= 0 && myGPSLocation != null) {
                                    // The mine's own position is not sent here: the user's current
                                    // fix becomes the coordinates and the literal "serverPoint"
                                    // the last argument, while customId names the fence.
                                    checkNativeBoom(customId, myGPSLocation.latitude, myGPSLocation.longitude, "serverPoint");
                                }
                            }
                        } else if (event == 2) {
                            if ("boomed_id".equals(customId)) {
                                EventBus.getDefault().post(new GeoFenceStatusEvent(2));
                            }
                            EventBus.getDefault().post(new GeofenceStatusEventBus(customId + "\u79bb\u5f00\u56f4\u680f"));
                            LogUtils.e(customId + "\u79bb\u5f00\u56f4\u680f");
                        } else if (event == 3) {
                            LogUtils.e(customId + "\u505c\u7559\u56f4\u680f");
                            EventBus.getDefault().post(new GeofenceStatusEventBus(customId + "\u505c\u7559\u56f4\u680f"));
                        } else if (event == 4) {
                            EventBus.getDefault().post(new GeofenceStatusEventBus("\u5b9a\u4f4d\u5931\u8d25"));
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

    /**
     * Callback for the WIRETAP equipment request. On code 0 it stores the local start time and the
     * server's end time, keeps the cooling value in the static field and posts SetEavesdropEvent;
     * every failure shows a toast and posts DismissSkillDialogEvent(false).
     */
    private ApiCallback userEavesdropListener = new ApiCallback() {
        @Override
        public void onBadNetwork(String result) {
            XToastUtil.showTraceTextToast(mActivity, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25\uff0c\u65e0\u6cd5\u7a83\u542c");
            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
        }

        @Override
        public void onError(String result, String extra, int code) {
            XToastUtil.showTraceTextToast(mActivity, "\u7f51\u7edc\u8bf7\u6c42\u9519\u8bef\uff0c\u65e0\u6cd5\u7a83\u542c");
            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
        }

        @Override
        public void onRequest(String result, boolean first, boolean second) {
        }

        @Override
        @RequiresApi(api = 26)
        public void onSuccess(String result, String extra, int code) {
            LogUtils.e(result);
            try {
                JSONObject response = new JSONObject(result);
                // Code 0 is success; any other code shows the server's message and closes the
                // skill dialog.
                if (response.optInt("code") == 0) {
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                    long startTime = TimeUtils.getNowMills();
                    // The EAVESDROP_START store keeps the local start time in ms, and
                    // EAVESDROP_COOLING_START keeps the server's wiretapOver string; both are read
                    // by code outside this file.
                    SPUtils.getInstance("EAVESDROP_START").put("EAVESDROP_START", startTime);
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        String wiretapOver = data.optString("wiretapOver");
                        eavesdropCooling = data.optString("wiretapCooling");
                        SPUtils.getInstance("EAVESDROP_COOLING_START").put("EAVESDROP_COOLING_START", wiretapOver);
                        XToastUtil.showTraceTextToast(mActivity, "\u7a83\u542c\u5df2\u5f00\u542f");
                        EventBus.getDefault().post(new SetEavesdropEvent(wiretapOver, eavesdropCooling, true));
                    }
                } else {
                    String message = response.optString("message");
                    XToastUtil.showTraceTextToast(mActivity, message);
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
  // 队员位置 Marker
  private Map<Integer, Marker> trackerMarkersMap = new ConcurrentHashMap<>();//显示在地图上的用户marker集合
  // 所有跟踪的车的markers
  private Map<Integer, Marker> allTrackerMarkersMap = new ConcurrentHashMap<>();//所有的mark类

    /**
     * Countdown text for triggerTrap; while it is visible, a second call only posts the radar
     * event and shows the toast.
     */
    private TextView triggerTrapCountTv;
    // 自己位置
    private LatLng myGPSLocation;

    private List<AroundSearchBean.DataBean.ResultsBean.LocationBean> trackerLocationList = new ArrayList<>();
  /**
   * Rebuilt by each traceType 1 team-location reply with the traceType 2 users only; the detect
   * reply fits the camera around them.
   */
  private List<TeamUserLocationBean.DataBean.ResultsBean> trackerLocationResultList = new ArrayList<>();//存放从网络中拿到真实数据bean类

    /**
     * Callback for the DETECT equipment. On code 0 it stores the start and end times, posts
     * SetDetectEvent, and moves the camera to show every traceType 2 user from the last location
     * reply, or centers on the user at zoom 16 when there are none.
     */
    private ApiCallback userDetectListener = new ApiCallback() {

        @Override
        public void onBadNetwork(String requestTag) {
            XToastUtil.showTraceTextToast(mActivity, "网络请求失败，无法侦查");
            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
        }

        @Override
        public void onError(String requestTag, String errorMsg, int code) {
            XToastUtil.showTraceTextToast(mActivity, "网络请求错误，无法侦查");
            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
        }

        @Override
        public void onRequest(String requestTag, boolean isResponseOffline, boolean isSuccess) {

        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void onSuccess(String response, String requestTag, int code) {
            LogUtils.e(response);
            try {
                JSONObject obj = new JSONObject(response);
                int codeJson = obj.optInt("code");
                if (codeJson == 0) {
                    // The only equipment callback that closes the skill dialog with true; the
                    // failure paths pass false.
                    EventBus.getDefault().post(new DismissSkillDialogEvent(true));
                    long chargeTime = TimeUtils.getNowMills();
                    SPUtils.getInstance("DETECT_START").put("DETECT_START", chargeTime);
                    // 接下来获取data部分
                    JSONObject dataJson = obj.optJSONObject("data");
                    if (dataJson != null) {
                        String hideOver = dataJson.optString("detectOver");
                        detectCooling = dataJson.optString("detectCooling");
                        SPUtils.getInstance("DETECT_HIDE_START").put("DETECT_HIDE_START", hideOver);
                        XToastUtil.showTraceTextToast(mActivity, "正在显示追踪者位置");
                        if (trackerLocationResultList != null && trackerLocationResultList.size() > 0) {//说明存在队伍成员
                            LatLngBounds.Builder includeCard = new LatLngBounds.Builder();
                            for (TeamUserLocationBean.DataBean.ResultsBean data : trackerLocationResultList) {
                                if (data == null) {
                                    continue;
                                }
                                LatLng latLng = new LatLng(Double.parseDouble(data.getLatitude()), Double.parseDouble(data.getLongitude()));
                                includeCard.include(latLng);
                            }
                                // The user's own fix joins the bounds only when the trip shows the
                                // user and does not lock zoom, so the camera never fits around a
                                // hidden position.
                                if (getTrip() != null && getTrip().getTripConfigBean().getShowMe()&& !getTrip().getTripConfigBean().getStopLarge() && myGPSLocation != null) {
                                    includeCard.include(myGPSLocation);
                                }
                            LatLngBounds bounds = includeCard.build();
                            if (bounds != null) {
                                // Padding is 200 px left and right, 400 px top and 180 dp bottom,
                                // which leaves the lower part of the view outside the fitted area.
                                aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dp2px(getContext(), 180)));
                            }
                        } else {//不存在队伍成员,将地图移到我的位置
                            if (myGPSLocation != null) {
                                // 移动视角，添加动画效果
                                CameraUpdate update = CameraUpdateFactory
                                        .newCameraPosition(new CameraPosition(myGPSLocation, 16f, 0,
                                                0));
                                aMap.animateCamera(update, 500,
                                        new AMap.CancelableCallback() {
                                            @Override
                                            public void onFinish() {
                                            }

                                            @Override
                                            public void onCancel() {
                                            }
                                        });
                            }
                        }
                        EventBus.getDefault().post(new SetDetectEvent(hideOver, detectCooling));
                    }
                } else {
                    String message = obj.optString("message");
                    XToastUtil.showTraceTextToast(mActivity, message);
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Callback for the JAMMER equipment. On code 0 it stores HIDE_START and JAMMER_HIDE_START,
     * keeps hideCooling, posts SetJammerEvent and zooms to the user at level 18, after which the
     * pulse loop starts.
     */
    private ApiCallback userEquipListener = new ApiCallback() {

        @Override
        public void onBadNetwork(String requestTag) {
            XToastUtil.showTraceTextToast(mActivity, "网络请求失败，无法隐身");
            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
        }

        @Override
        public void onError(String requestTag, String errorMsg, int code) {
            XToastUtil.showTraceTextToast(mActivity, "网络请求错误，无法隐身");
            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
        }

        @Override
        public void onRequest(String requestTag, boolean isResponseOffline, boolean isSuccess) {

        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void onSuccess(String response, String requestTag, int code) {
            LogUtils.e(response);
            try {
                JSONObject obj = new JSONObject(response);
                int codeJson = obj.optInt("code");
                if (codeJson == 0) {
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                    long chargeTime = TimeUtils.getNowMills();
                    SPUtils.getInstance("HIDE_START").put("HIDE_START", chargeTime);
                    // 接下来获取data部分
                    JSONObject dataJson = obj.optJSONObject("data");
                    if (dataJson != null) {
                        String hideOver = dataJson.optString("hideOver");
                        hideCooling = dataJson.optString("hideCooling");
                        SPUtils.getInstance("JAMMER_HIDE_START").put("JAMMER_HIDE_START", hideOver);
                        XToastUtil.showTraceTextToast(mActivity, "隐身成功，位置信息已隐藏");
                        // 移动视角，添加动画效果
                        if (myGPSLocation != null) {
                            CameraUpdate update = CameraUpdateFactory
                                    .newCameraPosition(new CameraPosition(myGPSLocation, 18f, 0,
                                            0));
                            aMap.animateCamera(update, 500,
                                    new AMap.CancelableCallback() {
                                        @Override
                                        public void onFinish() {
                                            // Starts the hideHandler pulse loop, which keeps
                                            // running until jammerFinishEvent reports the jammer
                                            // finished.
                                            hideHandler.sendEmptyMessage(1);

                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                        }
                        EventBus.getDefault().post(new SetJammerEvent(hideOver, hideCooling));
                    }
                } else {
                    String message = obj.optString("message");
                    XToastUtil.showTraceTextToast(mActivity, message);
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Keeps the camera fitted around a blast point: each what=1 message carries lat and lon in its
     * Bundle, fits the bounds, and reposts itself after 1 s. trackerBtnUnUseEvent with repair 0
     * and onDestroy remove the pending message.
     */
    private Handler boomBoundsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                double lat = bundle.getDouble("lat");
                double lon = bundle.getDouble("lon");
                LatLngBounds.Builder includeCard = new LatLngBounds.Builder();
                LatLng latLng = new LatLng(lat, lon);
                includeCard.include(latLng);
                    if (getTrip() != null && getTrip().getTripConfigBean().getShowMe() && !getTrip().getTripConfigBean().getStopLarge() && myGPSLocation != null) {
                        includeCard.include(myGPSLocation);
                    }
                LatLngBounds bounds = includeCard.build();
                if (bounds != null) {
                    // Padding is 300 px on each side, 360 dp on top and 180 dp at the bottom.
                    aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 300, 300,
                             DensityUtil.dp2px(getContext(), 360) , DensityUtil
                            .dp2px(getContext(), 180)));
                }
                Message bMessage = Message.obtain();
                bMessage.what = 1;
                Bundle bBundle = new Bundle();
                bBundle.putDouble("lat", lat);
                bBundle.putDouble("lon", lon);
                bMessage.setData(bBundle);
                // A new Message is built because the handled one is recycled by the looper once
                // handleMessage returns.
                boomBoundsHandler.sendMessageDelayed(bMessage, 1000);
            }
        }
    };

    public TraceFragment() {
        GAME_VIEW_TAG = "trace_map";
    }

    /**
     * Adds t when the list holds no equal element and returns true. A LocationTaskesMarker is
     * inserted after every element whose seq is not greater than its own, so the list stays in seq
     * order and equal seqs keep arrival order: seqs [1,3,3,5] with a new seq 3 insert at index 3.
     * When an equal element exists it takes t's task bean and false is returned.
     */
    private <T> boolean addOneToAssignedList (List<T> list , T t) {
        if ( list ==null) {
            return false ;
        }
        if (!list.contains(t)) {
            if (t instanceof LocationTaskesMarker) {
                LocationTaskBean ltbt = (( LocationTaskesMarker)t).mLocationTaskBean ;
                int i = 0 ;
                while ( i <list.size()) {
                    int seq = (( LocationTaskesMarker)list.get(i)).mLocationTaskBean.getSeq();
                    if ((ltbt.getSeq () < seq)) {
                        break ;
                    }
                    i++ ;
                }
                list.add(i, t) ;
            } else {
                list.add ( t) ;
            }
            return true ;
        } else {
            if (t instanceof LocationTaskesMarker) {
                LocationTaskBean ltbt = (( LocationTaskesMarker)t).mLocationTaskBean ;
                // indexOf uses LocationTaskesMarker.equals, which compares task beans, so the
                // stored wrapper keeps its Marker while receiving the newer bean.
                LocationTaskesMarker ltm = (LocationTaskesMarker) list.get(list.indexOf(t)) ;
                ltm.updateLocationTasks(ltbt) ;
            }
        }
        return false ;
    }

    /**
     * Same seq-ordered insert as addOneToAssignedList, but a new marker is inserted only for
     * trigger mode 0 or 1; for other modes nothing is added, yet true is still returned. An equal
     * element already in the list is updated whatever its trigger mode.
     */
    private <T> boolean addOneToCardAssignedList(List<T> list , T t) {

        if ( list ==null) {
            return false ;
        }
        if (!list.contains(t)) {
            if (t instanceof LocationTaskesMarker) {
                LocationTaskBean ltbt = ((LocationTaskesMarker) t).mLocationTaskBean;
                int i = 0;
                while (i < list.size()) {
                    int seq = ((LocationTaskesMarker) list.get(i)).mLocationTaskBean.getSeq();
                    if ((ltbt.getSeq() < seq)) {
                        break;
                    }
                    i++;
                }
                if ( ((LocationTaskesMarker)t).mLocationTaskBean.getTriggerMode() == 0 || ((LocationTaskesMarker)t).mLocationTaskBean.getTriggerMode() == 1) {
                    list.add(i, t);
                } else {
                    list.remove (t) ;
                    return true;
                }
            } else {
                list.add ( t) ;
            }
            return true ;
        } else {
            if (t instanceof LocationTaskesMarker) {
                LocationTaskBean ltbt = (( LocationTaskesMarker)t).mLocationTaskBean ;
                LocationTaskesMarker ltm = (LocationTaskesMarker) list.get(list.indexOf(t)) ;
                ltm.updateLocationTasks(ltbt) ;
            }
        }
        return false ;
    }

    /**
     * One step of the camera tour. While currentIndex is inside newLocationTaskBeans it pans to
     * that marker in 1 s, and both finish and cancel call loopAnimation. Past the end, the first
     * tour fits the camera to bounds and hides directionOverlay after 1 s, while later tours hide
     * it at once.
     */
    private void animateItem ( final LatLngBounds bounds ) {

        if (currentIndex < newLocationTaskBeans .size()) {
            LatLng l = newLocationTaskBeans.get (currentIndex).mLatLng;
            aMap.animateCamera (CameraUpdateFactory.changeLatLng(l) , 1000, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    loopAnimation (bounds) ;
                }

                @Override
                public void onCancel() {
                    loopAnimation (bounds);
                }
            }) ;
        } else {
            if (!isFirstShowAnimationTag) {
                isFirstShowAnimationTag =true ;
                if ( bounds !=null) {
                    // The bottom padding is 320 dp when the card pager is showing and 180 dp
                    // otherwise, so markers are not fitted under the open cards.
                    if (location_taskes_pager.getVisibility() == View.VISIBLE) {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dp2px(getContext(), 320)), 1000, null);
                    } else {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dp2px(getContext(), 180)), 1000, null);
                    }
                }
                directionOverlay.postDelayed (()-> afterFirstOverviewAnimation() , 1000) ;
            } else {
                directionOverlay.post (()-> afterOverviewAnimation()) ;
            }
        }
        // Installed on every step, replacing the previous listener. While the camera moves,
        // icon-visible markers inside the view start their drop, and when a move finishes the
        // overlay is hidden.
        aMap.setOnCameraChangeListener(
                new AMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        LatLngBounds latLngBounds = aMap.getProjection().getVisibleRegion().latLngBounds;
                        for (LocationTaskesMarker ltm : mVisibleLocationMarkers) {
                            if (ltm.mLocationTaskBean.iconShow() &&
                                    latLngBounds.contains(ltm.mLatLng)) {
                                // startDropDownMarker acts only on hidden markers, so calling it
                                // on every camera change does not replay a drop that already
                                // happened.
                                ltm.startDropDownMarker(0);
                            }
                        }
                    }

                    @Override
                    public void onCameraChangeFinish(CameraPosition cameraPosition) {
                        directionOverlay.post(()->{
                            directionOverlay.setVisibility(View.GONE);
                        });
                    }
                });
    }

    /**
     * Opens a task marker as if tapped, for the auto-receive timer. Markers without a
     * LocationTaskesMarker object are ignored, the current selection is deselected, and after 500
     * ms onAutoTriggerPoint closes the compass screens and runs the click logic.
     */
    private void autoTriggerPoint(final Marker marker) {
        if ( marker ==null) {
            return ;
        }
        Object markerData = marker.getObject();
        if ( markerData ==null) {
            return ;
        }

        LocationTaskesMarker locationTaskesMarker = null ;
        if ((markerData instanceof LocationTaskesMarker)) {
            locationTaskesMarker = (LocationTaskesMarker) markerData ;
        }

        if ( locationTaskesMarker ==null) {
            return ;
        }

        final LocationTaskBean ltb = locationTaskesMarker.mLocationTaskBean ;
        if ( mSelectedLocationTaskesMarker!=null) {
            mSelectedLocationTaskesMarker.onMarkerSelect(false) ;
        }

        final LocationTaskesMarker  ltm = locationTaskesMarker ;
        mapView.postDelayed (() -> {
            onAutoTriggerPoint (marker, ltm, ltb) ;
        }, 500 );

    }


    /**
     * Decides whether a mine trigger is reported, using the store where traceMineStatus keeps a
     * failed report: isTraceMine_<tripId> names the pending customId and
     * trace_mine_not_boom_<customId> holds its JSON. With no pending key, an empty or "null" id,
     * or missing JSON, the store is cleared where needed and the report is sent; a complete
     * pending entry means nothing is sent here.
     */
    private void checkNativeBoom(String mapTitle, double mineLatitude, double mineLongitude, String id) {
        if(getTrip() != null){
            boolean aContains = MMKV.mmkvWithID("trace_mine_not_boom").contains("isTraceMine_" + getTrip().getId());
            if (aContains) {
                String aValue = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("isTraceMine_" + getTrip().getId(), "");
                if ("".equals(aValue) || "null".equals(aValue)) {
                    MMKV.mmkvWithID("trace_mine_not_boom").clearAll();
                    // 向服务器请求
                    requestTraceMine(mapTitle, mineLatitude, mineLongitude, id);
                } else {
                    if (MMKV.mmkvWithID("trace_mine_not_boom").decodeString("trace_mine_not_boom_" + aValue) == null) {
                        MMKV.mmkvWithID("trace_mine_not_boom").clearAll();
                        // 向服务器请求
                        requestTraceMine(mapTitle, mineLatitude, mineLongitude, id);
                    }
                }
            } else {
                // 向服务器请求
                requestTraceMine(mapTitle, mineLatitude, mineLongitude, id);
            }
        }
    }

    /**
     * Each Circle and Marker is removed from the map before its collection is cleared, since
     * clearing the collection alone would leave it drawn. This also closes open dialogs, empties
     * the "trace_mine_not_boom" store and marks the trip finished when mTrip is set.
     */
    private void clearCollection() {
        // Without the summary, onCompassClicked depends on the trip's own end time alone.
        traceTeamTripSummary = null;
        if (safeAreaCircleList != null && safeAreaCircleList.size() > 0) {
            for (Circle circle : safeAreaCircleList.values()) {
                circle.remove();
            }
            safeAreaCircleList.clear();
        }
        if (trackerMarkersMap != null && trackerMarkersMap.size() > 0) {
            for (Marker tracker : trackerMarkersMap.values()) {
                tracker.remove();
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
        // 清空炸弹相关
        if (boomMarkersMap1 != null && boomMarkersMap1.size() > 0) {
            for (Marker bomb : boomMarkersMap1.values()) {
                bomb.remove();
            }
            boomMarkersMap1.clear();
        }
        if (boomMarkersMap != null && boomMarkersMap.size() > 0) {
            for (Marker bomb : boomMarkersMap.values()) {
                bomb.remove();
            }
            boomMarkersMap.clear();
        }
        if (boomCirclesMap != null && boomCirclesMap.size() > 0) {
            for (Circle circle : boomCirclesMap.values()) {
                circle.remove();
            }
            boomCirclesMap.clear();
        }
        if (boomedCirclesMap != null && boomedCirclesMap.size() > 0) {
            for (Circle circle : boomedCirclesMap.values()) {
                circle.remove();
            }
            boomedCirclesMap.clear();
        }
        if (ibeaconMap != null ) {
            ibeaconMap.clear();
        }
        //清空安全区
        if (safeAreaList != null) {
            safeAreaList.clear();
        }
        // Stops the polling loop; onResume starts it again.
        if (searchHandler != null) {
            searchHandler.removeMessages(1);
        }
        //清空加载等待动画
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (netWorkNotGoodTrackerDialog != null && netWorkNotGoodTrackerDialog.isShowing()) {
            netWorkNotGoodTrackerDialog.dismiss();
            netWorkNotGoodTrackerDialog = null ;
        }
        MMKV.mmkvWithID("trace_mine_not_boom").clear() ;
        if (mTrip != null) {
            mTrip.setFinish (true) ;
        }
    }

    /**
     * Requests the short trip detail, whose reply sets mTrip, and wires the recenter button.
     * Clicks within 800 ms of the last are dropped, traceType 1 always pans to the fix, and
     * traceType 2 pans only when repair is 0, otherwise showing a wait toast; other traceType
     * values do nothing.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        if (getTrip() != null) {
            String tripId = String.valueOf(getTrip().getId());
            if (!StringUtils.isEmpty(tripId)) {
                HttpRequestHelper.getInstance().getSimpleTripDetailById(tripId, this);
            }
        }

        trace_locate_my_position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v, 800L)) {
                    return;
                }
                if (traceType == 1) {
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

    /**
     * @description 初始化地图
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Fixed starting camera target before trip data positions the view; it runs even when the
        // rest of initMap returns early.
        aMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(31.230525, 121.473667)));
        if (getContext() == null) return;
        // mapIninted is set only at the end, so an early return here leaves setup for the next
        // getData call.
        if (getTrip() == null || mapIninted) {
            return;// 已经初始化过了
        }
        if (getTrip() == null) {
            return;
        }
        initMapSetting(getTrip());
        aMap.setMyLocationEnabled(true);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);

        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        // This location type rotates the dot with the device without moving the camera to it on
        // each fix.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View myPositionView = inflater.inflate(R.layout.trace_map_my_position, mapView, false);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(myPositionView));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
        myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
        myLocationStyle.anchor(0.5f, 0.5f);// 设置点的锚点
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        myLocationStyle.showMyLocation(getTrip().getTripConfigBean().getShowMe());
        if (getTrip().getTripConfigBean().getShowMe()) {
            trace_locate_my_position.setVisibility(View.VISIBLE);
        } else {
            trace_locate_my_position.setVisibility(View.INVISIBLE);
        }
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style

        // The outer listener only installs an inner one, so the zoom cap is applied only when the
        // map-loaded callback fires again after that.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                    @Override
                    public void onMapLoaded() {
                        // Without a show region the cap is the map's own maximum. With one,
                        // stopLarge caps zoom at the current level; otherwise largestZoom 2, 4, 8
                        // or 16 allows 1, 2, 3 or 4 levels above it and any other value keeps the
                        // maximum. Example: loaded at zoom 15 with largestZoom 4 gives a cap of
                        // 17.
                        if (StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {
                            aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                        } else {
                            float zoomLevel = aMap.getCameraPosition().zoom;
                            if ((getTrip() == null || getTrip().getTripConfigBean() == null) ||
                                    getTrip().getTripConfigBean().getStopLarge()) {
                                aMap.setMaxZoomLevel(zoomLevel);
                            } else {
                                Integer largestZoom = getTrip().getTripConfigBean().getLargestZoom();
                                if (largestZoom == null) {
                                    aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                                } else if (largestZoom == 0) {
                                    aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                                } else if (largestZoom == 2) {
                                    aMap.setMaxZoomLevel(zoomLevel + 1);
                                } else if (largestZoom == 4) {
                                    aMap.setMaxZoomLevel(zoomLevel + 2);
                                } else if (largestZoom == 8) {
                                    aMap.setMaxZoomLevel(zoomLevel + 3);
                                } else if (largestZoom == 16) {
                                    aMap.setMaxZoomLevel(zoomLevel + 4);
                                } else {
                                    aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                                }
                            }
                        }
                    }
                });
            }
        });

        //贴图覆盖物
        if (!StringUtils.isEmpty(getTrip().getMapImage())) {
            try {
                // mapImage is a JSON array of objects with image, start and end; each entry with
                // an image becomes a ground overlay stretched from its start corner to its end
                // corner.
                JSONArray mapImages = new JSONArray(getTrip().getMapImage());
                /***
                 * 存放经纬度
                 */
                double min_longitude = 180;
                double min_latitude = 180;
                double max_longitude = 0;
                double max_latitude = 0;
                for (int i = 0; i < mapImages.length(); i++) {
                    JSONObject jsonObject = mapImages.getJSONObject(i);
                    String image = jsonObject.optString("image", "");
                    if (!StringUtils.isEmpty(image)) {
                        JSONObject start = jsonObject.getJSONObject("start");
                        JSONObject end = jsonObject.getJSONObject("end");
                        double s_longitude = start.optDouble("lng", 0);
                        double s_latitude = start.optDouble("lat", 0);
                        double e_longitude = end.optDouble("lng", 0);
                        double e_latitude = end.optDouble("lat", 0);
                        if (min_longitude > s_longitude) {
                            min_longitude = s_longitude;
                        }
                        if (min_latitude > s_latitude) {
                            min_latitude = s_latitude;
                        }
                        if (max_longitude < Math.abs(e_longitude)) {
                            max_longitude = e_longitude;
                        }
                        if (max_latitude < Math.abs(e_latitude)) {
                            max_latitude = e_latitude;
                        }
                        LatLngBounds latLngBounds = new LatLngBounds.Builder()
                                .include(new LatLng(s_latitude, s_longitude)) //西南
                                .include(new LatLng(e_latitude, e_longitude)) //东北
                                .build();
                        //加载图片
                        String fileName = image.substring(image.lastIndexOf("/") + 1);
                        String folderPath = mActivity.getExternalFilesDir("resource").getPath() + "/" + getTrip().getMyTripModelId();
                        File file = new File(folderPath + "/" + fileName);
                        // When FileUtils.isFileExists accepts the cached file, it is decoded and added at once.
                        // Otherwise the image is fetched through Glide.
                        if (FileUtils.isFileExists(file)) {
                            GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions()
                                    .anchor(0.5f, 0.5f)
                                    .transparency(0f)
                                    .image(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(file.getAbsolutePath())))
                                    .positionFromBounds(latLngBounds);
                            aMap.addGroundOverlay(groundOverlayOptions);
                        } else {
                            Glide.with(getContext()).asFile().load(CommonUtil.getImagePath(image, null, -1))
                                    .listener(new RequestListener<File>() {
                                        @Override
                                        public boolean onLoadFailed(
                                                @Nullable GlideException e, Object model, Target<File> target,
                                                boolean isFirstResource) {
                                            ToastUtil.show("图层加载失败");
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(
                                                File resource, Object model, Target<File> target,
                                                DataSource dataSource, boolean isFirstResource) {
                                            // zIndex -1000 puts the downloaded image below the
                                            // other overlays, and copyFile is given the same
                                            // folder and name that the disk check looks for, so
                                            // the next load can read it from disk.
                                            GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions()
                                                    .anchor(0.5f, 0.5f)
                                                    .transparency(0f)
                                                    .zIndex(-1000)
                                                    .image(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(resource.getAbsolutePath())))
                                                    .positionFromBounds(latLngBounds);
                                            aMap.addGroundOverlay(groundOverlayOptions);
                                            ImageLoader.copyFile(resource, folderPath, fileName);
                                            return false;
                                        }
                                    }).preload();
                        }
                    }
                }
            } catch (JSONException | NullPointerException e) {
                // A JSONException from a missing start or end object, or a NullPointerException,
                // ends the loop here, so images after the failing entry are not added.
                e.printStackTrace();
            }
        }
        // The show region limits panning to its rectangle. Start values above 180 are clamped to
        // 180, and an end latitude of 0, the optDouble default when lat is missing, skips the
        // limit.
        if (!StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {
            try {
                JSONObject showRegion = new JSONObject(getTrip().getTripConfigBean().getShowRegion());
                JSONObject start = showRegion.getJSONObject("start");
                JSONObject end = showRegion.getJSONObject("end");
                double s_longitude = start.optDouble("lng", 0);
                double s_latitude = start.optDouble("lat", 0);
                double e_longitude = end.optDouble("lng", 0);
                double e_latitude = end.optDouble("lat", 0);
                s_longitude = 180 > s_longitude ? s_longitude : 180;
                s_latitude = 180 > s_latitude ? s_latitude : 180;
                e_longitude = 0 < Math.abs(e_longitude) ? e_longitude : 0;
                e_latitude = 0 < Math.abs(e_latitude) ? e_latitude : 0;
                if (e_latitude != 0) {
                    LatLng southwest = new LatLng(s_latitude, s_longitude);
                    LatLng northeast = new LatLng(e_latitude, e_longitude);
                    LatLngBounds bounds = new LatLngBounds.Builder().include(southwest).include(northeast).build();
                    aMap.setMapStatusLimits(bounds);
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        mapIninted = true;
    }

    /**
     * Draws the game border once: the points are closed by repeating the first, a geodesic
     * polyline of borderWidth dp forms the visible edge, and a stroke-less filled polygon is kept
     * in polygon for inside tests. Colors are built as #AARRGGBB, so borderOpacity 5 with
     * borderColor FF0000 gives #05FF0000.
     */
    private void drawPolygon(List<DPoint> points) {
        if (points == null || points.isEmpty()) return;
        // A second call keeps the first border; hasGameFence stops the summary reply from calling
        // again.
        if (polygon != null) return;
        List<LatLng> roadPoints = new ArrayList<>();
        PolygonOptions options = new PolygonOptions();
        for (DPoint point : points) {
            LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
            roadPoints.add(latLng);
        }
        // Repeating the first point closes the polyline, which otherwise would leave the last side
        // undrawn.
        roadPoints.add(roadPoints.get(0));
        options.addAll(roadPoints);
        String borderOpacityStr = String.valueOf(borderOpacity);
        if (borderOpacity < 10) {
            borderOpacityStr = "0" + borderOpacity;
        }
        String fillOpacityStr = String.valueOf(fillOpacity);
        if (fillOpacity < 10) {
            fillOpacityStr = "0" + fillOpacity;
        }
        PolylineOptions borderPolyline = new PolylineOptions();
        aMap.addPolyline(borderPolyline.addAll(roadPoints)
                .width(DensityUtil.dp2px(mActivity, borderWidth))
                .setDottedLine(borderType == 0)
                .lineCapType(PolylineOptions.LineCapType.LineCapRound)
                .lineJoinType(PolylineOptions.LineJoinType.LineJoinMiter)
                .color(Color.parseColor("#" + (borderOpacity >= 100 ? "FF" : borderOpacityStr) + borderColor))).setGeodesic(true);
        options.fillColor(Color.parseColor("#" + (fillOpacity >= 100 ? "FF" : fillOpacityStr) + fillColor));
        options.usePolylineStroke(false);
        options.strokeWidth(0);
        polygon = aMap.addPolygon(options);
    }

    /**
     * Rotation and tilt are always off and panning on; zoom gestures follow the inverse of
     * stopLarge. A null or negative trip map style falls back to style 1, POI text follows
     * showPoi, and textOverLayer pushes map labels to z-index -1000.
     */
    private void initMapSetting(TripBean tripBean) {
        if (tripBean == null) {
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            aMap.getUiSettings().setTiltGesturesEnabled(false);
            aMap.getUiSettings().setScrollGesturesEnabled(true);
            aMap.getUiSettings().setZoomGesturesEnabled(true);
            aMap.getUiSettings().setZoomControlsEnabled(false);
        } else {
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            aMap.getUiSettings().setTiltGesturesEnabled(false);
            aMap.getUiSettings().setScrollGesturesEnabled(true);
            aMap.getUiSettings().setZoomGesturesEnabled(!tripBean.getTripConfigBean().getStopLarge());
            aMap.getUiSettings().setZoomControlsEnabled(false);
            Integer mapStyle = tripBean.getMapStyle();
            if (mapStyle == null || mapStyle < 0) {
                mapStyle = 1;
            }
            CustomMapStyleOptions mapCustomStyleOption = CommonUtil.getMapCustomStyleOption(getContext(), mapStyle);
            aMap.setCustomMapStyle(mapCustomStyleOption);
        }
        if (tripBean != null) {
            aMap.showMapText(tripBean.getTripConfigBean().getShowPoi());
            if (tripBean.getTripConfigBean().getTextOverLayer()) {
                aMap.setMapTextZIndex(-1000);
            }
        }
        aMap.showIndoorMap(false);
        aMap.getUiSettings().setLogoPosition(0);
        aMap.getUiSettings().setLogoBottomMargin(DensityUtil.dp2px(mActivity, -60));
    }


    /**
     * 收集触发方式为3、未完成且可以开始的地点任务
     */
    private List<LocationTaskesMarker> getAutoLocationPosition() {
        // A non-empty result makes onMarkerClick ignore taps, so while any auto task is in reach
        // the user cannot open another marker by tapping.
        List<LocationTaskesMarker> autoLocationPositions = new ArrayList<>();
        for (LocationTaskesMarker marker : mCanDoLocationTaskBeans) {
            LocationTaskBean locationTaskBean = marker.mLocationTaskBean;
            boolean autoLocationTask = locationTaskBean.getTriggerMode() == 3
                    && !locationTaskBean.isFinished();
            if (autoLocationTask) {
                // With checkLocationRange off, or for a task that is not GPS, every unfinished
                // trigger-mode-3 task counts as in reach.
                if (AppConfig.getInstance().checkLocationRange) {
                    if (locationTaskBean.isGps()) {
                        // A non-zero virtual coordinate replaces the real one for the range test,
                        // and each axis is chosen on its own.
                        double latitude = locationTaskBean.getVLatitude() == 0.0 ?
                                locationTaskBean.getLaititude() : locationTaskBean.getVLatitude();
                        double longitude = locationTaskBean.getVLongitude() == 0.0 ?
                                locationTaskBean.getLongtitude() : locationTaskBean.getVLongitude();
                        if (canStartLocation(new LatLng(latitude, longitude), locationTaskBean.workRange)) {
                            if (!autoLocationPositions.contains(marker)) {
                                autoLocationPositions.add(marker);
                            }
                        } else {
                            autoLocationPositions.remove(marker);
                        }
                    } else {
                        if (!autoLocationPositions.contains(marker)) {
                            autoLocationPositions.add(marker);
                        }
                    }
                } else {
                    if (!autoLocationPositions.contains(marker)) {
                        autoLocationPositions.add(marker);
                    }
                }
            } else {
                autoLocationPositions.remove(marker);
            }
        }
        return autoLocationPositions;
    }

    /**
     * Reads LocalBroadcastManager's private mReceivers map and each IntentFilter's private
     * mActions list through reflection, returning true when any registered filter lists action. A
     * missing field or denied access is logged and gives false.
     */
    private boolean isRegister(String action) {
        boolean flag = false;
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
            Field mReceivers = localBroadcastManager.getClass().getDeclaredField("mReceivers");
            mReceivers.setAccessible(true);
            Object object = mReceivers.get(localBroadcastManager);
            HashMap<BroadcastReceiver, ArrayList<IntentFilter>> mActions = (HashMap<BroadcastReceiver, ArrayList<IntentFilter>>) object;
            Iterator<BroadcastReceiver> iterator = mActions.keySet().iterator();
            while (iterator.hasNext()) {
                ArrayList<IntentFilter> arrayList = mActions.get(iterator.next());
                for (int i = 0; i < arrayList.size(); i++) {
                    IntentFilter intentFilter = arrayList.get(i);
                    Field mReceiver = intentFilter.getClass().getDeclaredField("mActions");
                    mReceiver.setAccessible(true);
                    Object o = mReceiver.get(intentFilter);
                    ArrayList<String> array = (ArrayList<String>) o;
                    for (int j = 0; j < array.size(); j++) {
                        if (array.get(j).equals(action)) {
                            flag = true;
                            break;
                        }
                    }
                }
            }
            return flag;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 获取不在屏幕内且显示图标的地点任务
     */
    private List<LocationTaskesMarker> getNotInWindowLocationTasks() {
        // The list collects the markers outside the visible region whose icon is shown; on-screen
        // and icon-hidden markers are left out.
        List<LocationTaskesMarker> inWindowPoints = new ArrayList<>();
        LatLngBounds bounds = aMap.getProjection().getVisibleRegion().latLngBounds;
        for (LocationTaskesMarker bean : mVisibleLocationMarkers) {
            boolean inWindow = bounds.contains(bean.mLatLng);
            if (inWindow) {

            } else if (!bean.mLocationTaskBean.iconShow()) {

            } else {
                inWindowPoints.add(bean);
            }
        }
        return inWindowPoints;
    }

    /**
     * 获取屏幕内的地点任务
     */
    private List<LocationTaskesMarker> getInWindowLocationTasks() {
        List<LocationTaskesMarker> inWindowPoints = new ArrayList<>();
        // Unlike the off-screen query, this one also includes markers whose icon is hidden.
        LatLngBounds bounds = aMap.getProjection().getVisibleRegion().latLngBounds;
        for (LocationTaskesMarker bean : mVisibleLocationMarkers) {
            if (bounds.contains(bean.mLatLng)) {
                inWindowPoints.add(bean);
            }
        }
        return inWindowPoints;
    }

    private Set<LocationTaskesMarker> getDirectionLocationTask(Point point) {
        // Half of ScreenUtils.getScreenWidth() and ScreenUtils.getScreenHeight() is added to the given point to get the right and bottom
        // thresholds.
        int indicatorWidth = ScreenUtils.getScreenWidth() / 2;
        int indicatorHeight = ScreenUtils.getScreenHeight() / 2;
        // Keeps at most one off-screen marker per side: the left-most with x below 0, the
        // right-most beyond point.x plus half the screen width, the highest with y below 0, and
        // the lowest beyond point.y plus half the screen height minus 20 dp. With point at the
        // centre of a 1080 px wide screen, the right threshold is x 1080.
        LocationTaskesMarker topBean = null;
        LocationTaskesMarker bottomBean = null;
        LocationTaskesMarker leftBean = null;
        LocationTaskesMarker rightBean = null;
        List<LocationTaskesMarker> outWindows = getNotInWindowLocationTasks();
        for (LocationTaskesMarker bean : outWindows) {
            Point location = aMap.getProjection().toScreenLocation(bean.mLatLng);
            // Sides are tested left, right, top, bottom in that order, so a marker that is both
            // left and above counts only as left.
            if (location.x < 0) {//最左边
                if (leftBean == null ||
                        location.x < aMap.getProjection().toScreenLocation(leftBean.mLatLng).x) {
                    leftBean = bean;
                }
            } else if (location.x > point.x + indicatorWidth) {//最右边
                if (rightBean == null ||
                        location.x > aMap.getProjection().toScreenLocation(rightBean.mLatLng).x) {
                    rightBean = bean;
                }
            } else if (location.y < 0) {//最顶边
                if (topBean == null ||
                        location.y < aMap.getProjection().toScreenLocation(topBean.mLatLng).y) {
                    topBean = bean;
                }
            } else if (location.y > point.y + indicatorHeight - SizeUtils.dp2px(20f)) {//最底边
                if (bottomBean == null ||
                        location.y > aMap.getProjection().toScreenLocation(bottomBean.mLatLng).y) {
                    bottomBean = bean;
                }
            }
        }
        Set<LocationTaskesMarker> objects = new HashSet<>();
        if (topBean != null) {
            objects.add(topBean);
        }
        if (rightBean != null) {
            objects.add(rightBean);
        }
        if (bottomBean != null) {
            objects.add(bottomBean);
        }
        if (leftBean != null) {
            objects.add(leftBean);
        }
        return objects;
    }

    /**
     * Window coordinates of view, used as the start and end rectangles of the clue fly-in
     * animation.
     */
    private Rect getViewPosRect(View view) {
        // 获取view在窗口中的坐标
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * Returning true for the back key consumes it, so the retry dialog cannot be dismissed with
     * back.
     */
    private static boolean onTraceMineDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    /**
     * True only when a PlotDialogFragment tagged "PlotDialogFragment" is added and visible in the
     * parent fragment manager; the summary reply then skips requesting the task story.
     */
    private boolean isShowPlotDialog() {
        PlotDialogFragment plotDialogFragment = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (plotDialogFragment == null) {
            return false;
        }
        if (plotDialogFragment.isAdded() && plotDialogFragment.isVisible()) {
            return true;
        }
        return false;
    }

    /**
     * The tour end helpers all hide directionOverlay; they run from posted runnables so the change
     * happens on the UI thread.
     */
    private void afterFirstOverviewAnimation() {
        directionOverlay.setVisibility(View.GONE);
    }

    private void afterOverviewAnimation() {
        directionOverlay.setVisibility(View.GONE);
    }

    private void onAutoTriggerPoint(Marker marker, LocationTaskesMarker selectedLocationTaskesMarker, LocationTaskBean locationTaskBean) {
        if (mFragmentAppearListener != null) {
            mFragmentAppearListener.requestDisappear("trace_compass_help", false);
            mFragmentAppearListener.requestDisappear("compass", false);
        }
        onMarkerClick(marker, selectedLocationTaskesMarker, locationTaskBean);
    }

    /**
     * Moves the tour to the next marker; animateItem ends the tour once currentIndex reaches the
     * list size.
     */
    private void advanceLoopAnimation(LatLngBounds bounds) {
        currentIndex++;
        animateItem(bounds);
    }

    private void hideOverlayOnMoveSkip() {
        directionOverlay.setVisibility(View.GONE);
    }

    private void hideOverlayOnMoveDone() {
        directionOverlay.setVisibility(View.GONE);
    }

    private void onDirectionOverlayPosted() {
        directionOverlay.setVisibility(View.GONE);
    }

    /**
     * Both retry helpers re-enter refreshMarker, which posts itself again every 100 ms until the
     * fix has non-zero coordinates.
     */
    private void retryRefreshWhenGpsMissing(LatLngBounds.Builder builder) {
        refreshMarker(builder);
    }

    private void retryRefreshWhenGpsInvalid(LatLngBounds.Builder builder) {
        refreshMarker(builder);
    }

    /**
     * Runs 250 ms after the fitting animation starts and then decides which markers to drop in
     * place or tour.
     */
    private void onMarkerFitAnimationDone(LatLngBounds bounds) {
        moveLocationTaskAnimation(bounds);
    }

    private void hideOverlayOnItemDataEmpty() {
        directionOverlay.setVisibility(View.GONE);
    }

    /**
     * Replaces the tour list with data and starts at index 0; with nothing to visit it only hides
     * the overlay.
     */
    private void onItemDataAnimationDelay(Set data, LatLngBounds bounds) {
        if (newLocationTaskBeans == null) {
            newLocationTaskBeans = new ArrayList<>();
        } else {
            newLocationTaskBeans.clear();
        }
        newLocationTaskBeans.addAll(data);
        if (newLocationTaskBeans.size() > 0) {
            currentIndex = 0;
            animateItem(bounds);
        } else {
            directionOverlay.post(() -> hideOverlayOnItemDataEmpty());
        }
    }

    /**
     * Retry action of the failed-report dialog. When the store names a pending mine with saved
     * JSON, that mine's customId and coordinates are resent; otherwise the arguments are.
     * serverPoint is passed as the last argument of requestTraceMine in every branch.
     */
    private void retryTraceMine(String customId, String serverPoint, double lat, double lon) {
        String nobomData;
        String isTraceMine;
        if (getTrip() != null) {
            if (MMKV.mmkvWithID("trace_mine_not_boom").contains("isTraceMine_" + getTrip().getId())) {
                isTraceMine = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("isTraceMine_" + getTrip().getId(), "");
                if (!"".equals(isTraceMine) && !"null".equals(isTraceMine)) {
                    nobomData = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("trace_mine_not_boom_" + customId);
                    //是= 1的，再判断是有不炸模式测试数据
                    if (nobomData != null) {
                        try {
                            JSONObject obj = new JSONObject(nobomData);
                            String savedCustomId = obj.optString("customId");
                            lat = obj.optDouble("lat");
                            lon = obj.optDouble("lon");
                            requestTraceMine(savedCustomId, lat, lon, serverPoint);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        //是= 1的，并没有不炸模式测试数据
                        requestTraceMine(customId, lat, lon, serverPoint);
                    }
                } else {
                    //没有开启 不炸模式测试
                    requestTraceMine(customId, lat, lon, serverPoint);
                }
            } else {
                //没有开启 不炸模式测试
                requestTraceMine(customId, lat, lon, serverPoint);
            }
        } else {
            // 同上
            requestTraceMine(customId, lat, lon, serverPoint);
        }

        // The dialog is dismissed even when requestTraceMine returned early because another report
        // is already in flight.
        netWorkNotGoodTrackerDialog.dismiss();
    }

    /**
     * Drops every on-screen icon-visible marker after 500 ms, then moves to the next tour stop 1 s
     * later.
     */
    private void loopAnimation(LatLngBounds bounds) {
        List<LocationTaskesMarker> allLocationTaskBeans = getInWindowLocationTasks();
        for (LocationTaskesMarker locationTaskesMarker : allLocationTaskBeans) {
            if (locationTaskesMarker.mLocationTaskBean.iconShow()) {
                locationTaskesMarker.startDropDownMarker(500);
            }
        }
        //animateItem
        new Handler().postDelayed(() -> advanceLoopAnimation(bounds), 1000L);
    }

    /**
     * Picks what to animate after the camera fit. The tour runs only when a show region is set and
     * some visible markers are off-screen: the first time it visits the extreme off-screen marker
     * per side, later it visits every off-screen marker whose drop has not played. Otherwise all
     * icon-visible markers drop and the overlay hides.
     */
    private void moveLocationTaskAnimation(LatLngBounds bounds) {
        List<LocationTaskesMarker> allLocationTaskBeans = getInWindowLocationTasks();
        // Sizes differ exactly when at least one visible marker is off-screen.
        boolean isRefresh = mVisibleLocationMarkers != null && mVisibleLocationMarkers.size() != allLocationTaskBeans.size();
        if (isRefresh && getTrip() != null && !StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {
            if (!isFirstShowAnimationTag) {
                for (final LocationTaskesMarker locationTaskesMarker : allLocationTaskBeans) {
                    if (locationTaskesMarker.mLocationTaskBean.iconShow()) {
                        locationTaskesMarker.startDropDownMarker(500);
                    }
                }
                LatLng position = aMap.getCameraPosition().target;
                Point point = aMap.getProjection().toScreenLocation(position);
                Set<LocationTaskesMarker> directionLocationTask = getDirectionLocationTask(point);
                startAnimateItemData(bounds, directionLocationTask);
            } else {
                //如果点在屏幕外，按照集合点到探索点的相应方向，进行相应的提示
                boolean loopStartTag = false;
                Set<LocationTaskesMarker> data = new HashSet<>();
                for (LocationTaskesMarker locationTaskesMarker : mVisibleLocationMarkers) {
                    //如果没有动画播放过 并且 图标可见
                    if (!locationTaskesMarker.mAnimationShowed) {
                        if (locationTaskesMarker.mLocationTaskBean.iconShow()) {
                            boolean contains = aMap.getProjection().getVisibleRegion().latLngBounds.contains(locationTaskesMarker.mLatLng);
                            if (!contains) {
                                data.add(locationTaskesMarker);

                            } else {/*在范围内*/
                                locationTaskesMarker.startDropDownMarker(500);
                            }
                        }
                    }
                }
                if (data.size() > 0) {
                    startAnimateItemData(bounds, data);
                    loopStartTag = true;
                }

                if (!loopStartTag) {
                    directionOverlay.post(() -> hideOverlayOnMoveSkip());
                }
            }

        } else {
            directionOverlay.post(() -> hideOverlayOnMoveDone());
            //visible region
            if (mVisibleLocationMarkers != null) {
                for (final LocationTaskesMarker locationTaskesMarker : mVisibleLocationMarkers) {
                    if (locationTaskesMarker.mLocationTaskBean.iconShow()) {
                        locationTaskesMarker.startDropDownMarker(500);
                    }
                }
            }
        }

    }

    /**
     * The listener is kept in a field, not in the fragment arguments, so an instance recreated by
     * the framework through the empty constructor has no listener.
     */
    public static TraceFragment newInstance(OnMapFragmentListener listener) {
        TraceFragment fragment = new TraceFragment();
        fragment.mListener = listener;
        return fragment;
    }

    /**
     * Rebuilds task state from getTrip().getLocationTasks(). Tasks with a traceStartTime feed
     * safeAreaList, answerable preconditions at unlocked locations join mClueList, unlocked tasks
     * stay in mVisibleLocationMarkers and, when unfinished, in the can-do lists, and locked ones
     * lose their marker. Then traceType 1 may show the safe-area tip and refreshes clues, and the
     * trip ends once nothing is left.
     */
    private void parserStatus() {
        if (getTrip() == null) {
            return;
        }
        List<LocationTaskBean> mLocationTaskBeans = getTrip().getLocationTasks();
        hasNewClue = false;
        if (safeAreaList != null) {
            safeAreaList.clear();
        } else {
            safeAreaList = new ArrayList<>();
        }

        if (mLocationTaskBeans != null) {

            for (LocationTaskBean bean : mLocationTaskBeans) {

                int traceStartTime = bean.getTraceStartTime();
                // setAreaTimer splits this on '_' and reads the id, the minutes before the trip
                // end at which the area opens, and the third part as the name.
                String traceStartTimeStr = bean.getId() + "_" + traceStartTime + "_" + bean.getTitle();

                if (traceStartTime != 0) {
                    if (safeAreaList.size() > 0) {
                        if (!safeAreaList.contains(traceStartTimeStr)) {
                            safeAreaList.add(traceStartTimeStr);
                        }
                    } else {
                        safeAreaList.add(traceStartTimeStr);
                    }
                }

                LocationTaskesMarker locationTaskesMarker;
                // A precondition that leaves mClueList tells the host through onClueChange, so the
                // clue count elsewhere can follow.
                if (bean.preconditionTask != null) {
                    if ((bean.preconditionTask.needAnswer()) && "unlock".equalsIgnoreCase(bean.getStatus())) {
                        hasNewClue |= addOneToAssignedList(mClueList, bean.preconditionTask);
                    } else {
                        if (removeOneFromAssignedList(mClueList, bean.preconditionTask) != null) {
                            if (mListener != null) {
                                mListener.onClueChange();
                            }
                        }
                    }
                }
                // A fresh wrapper is built on each pass; addOneToAssignedList keeps any equal
                // stored wrapper and only swaps its bean, so markers already on the map survive
                // the rebuild.
                locationTaskesMarker = new LocationTaskesMarker(bean);
                if (bean.isUnlock()) {//如果解锁

                    addOneToAssignedList(mVisibleLocationMarkers, locationTaskesMarker);
                    if (bean.isFinished()) { //如果任务已完成
                        removeOneFromAssignedList(mCanDoLocationTaskBeans, locationTaskesMarker);
                        removeOneFromAssignedList(mCanDoCardLocationTaskBeans, locationTaskesMarker);
                    } else { //未完成
                        addOneToAssignedList(mCanDoLocationTaskBeans, locationTaskesMarker);
                        addOneToCardAssignedList(mCanDoCardLocationTaskBeans, locationTaskesMarker);
                    }
                } else { //未解锁的移除
                    LocationTaskesMarker removedMarker = removeOneFromAssignedList(mVisibleLocationMarkers, locationTaskesMarker);
                    // The stored wrapper owns the Marker, so it is the one whose marker gets
                    // removed; the fresh wrapper never had one.
                    locationTaskesMarker = removedMarker != null ? removedMarker : locationTaskesMarker;
                    locationTaskesMarker.removeMarker();
                    removeOneFromAssignedList(mCanDoLocationTaskBeans, locationTaskesMarker);
                    removeOneFromAssignedList(mCanDoCardLocationTaskBeans, locationTaskesMarker);
                }
            }
        }

        //safe area
        if (mCanDoCardLocationTaskBeans != null) {
            for (LocationTaskesMarker locationTaskesMarker : mCanDoCardLocationTaskBeans) {
                if (!"unlock".equalsIgnoreCase(locationTaskesMarker.mLocationTaskBean.getStatus())) {
                    continue;
                }
                boolean isTraceStartTime = locationTaskesMarker.mLocationTaskBean.getTraceStartTime() > 0;
                // The tip shows once per team and task: SAFE_AREA_TIP_<teamId>_<taskId> is stored
                // true after the dialog and vibration are queued and sendMsgToTracker is sent.
                if (isTraceStartTime && traceType == 1 && getMyTeam() != null && !SPUtils.getInstance("SAFE_AREA_TIP").getBoolean("SAFE_AREA_TIP_" + getMyTeam().getId() + "_" + locationTaskesMarker.mLocationTaskBean.getId(), false)) {

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Dialog safeAreaTipDialog = new SafeAreaTipDialog(mContext, 1, locationTaskesMarker.mLocationTaskBean.getTitle());
                            if (!safeAreaTipDialog.isShowing()) {
                                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(1500);
                                safeAreaTipDialog.show();
                            }
                        }
                    });

                    HttpRequestHelper.getInstance().sendMsgToTracker(getTrip(), getMyTeam(), null);
                    SPUtils.getInstance("SAFE_AREA_TIP").put("SAFE_AREA_TIP_" + getMyTeam().getId() + "_" + locationTaskesMarker.mLocationTaskBean.getId(), true);
                }
            }
        }

        if (traceType == 1) {
            refreshClueView();
        }
        // No unfinished unlocked task and no pending clue finishes the team's trip; both the
        // success and the error reply of that request report finish code 10000.
        if (mCanDoLocationTaskBeans.isEmpty() && (mClueList == null || mClueList.isEmpty())) {
            HttpRequestHelper.getInstance().finishTeamTrip(getTrip().getId(), getMyTeam().getId(), this);
        }
    }

    /**
     * Parses the listAndStatus reply. Code 0 may carry a full task list, which replaces the trip's
     * tasks and the database copy, plus status lists by id for tasks and clues that the trip
     * applies; parserStatus then always runs. Codes 10000 and 10003 end the trip with that code.
     */
    private void parserStatusOfLocationTaskes(String result) {
        if (getTrip() == null) {
            return;
        }
        JSONObject object;
        try {
            object = new JSONObject(result);
            int code = object.optInt("code", -1);

            if (code == 0) {

                LongSparseArray<String> locationStatusList = new LongSparseArray<>();
                LongSparseArray<String> clueStatusList = new LongSparseArray<>();
                JSONObject dataObject = object.optJSONObject("data");
                if (dataObject != null) {
                    JSONArray jsonArray = dataObject.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // The old database rows are deleted only when the reply carries a
                        // non-empty list, so a status-only reply keeps them.
                        DBManager.getInsatance().deleteLocationTaskes(getTrip().getLocationTasks());
                        //当有更新状态的任务的时候 再删除
                        long updateDate = dataObject.optLong("updateDate", 0);
                        List<LocationTaskBean> locationTaskBeans = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject = jsonArray.getJSONObject(i);
                            if (jObject.has("hasTasks")) {
                                JSONArray hasTasks = jObject.optJSONArray("hasTasks");
                                if (hasTasks != null && hasTasks.length() > 0) {
                                    for (int j = 0; j < hasTasks.length(); j++) {
                                        JSONObject jsonObject = (JSONObject) hasTasks.get(j);
                                        if (jsonObject != null && jsonObject.has("arModel")) {
                                            // arModel is forced to its string form and a nested
                                            // newARModel object is replaced by its JSON text
                                            // before the item is parsed.
                                            jsonObject.put("arModel", jsonObject.optString("arModel"));
                                        }
                                        if (jsonObject != null && jsonObject.has("newARModel")) {
                                            JSONObject newARModelJSON = jsonObject.optJSONObject("newARModel");
                                            if (newARModelJSON != null) {
                                                jsonObject.put("newARModel", newARModelJSON.toString());
                                            }
                                        }
                                    }
                                }
                            }
                            if (jObject.has("preconditionTask")) {
                                JSONObject preconditionTask = jObject.optJSONObject("preconditionTask");
                                if (preconditionTask != null) {
                                    if (preconditionTask.has("arModel")) {
                                        preconditionTask.put("arModel", preconditionTask.optString("arModel"));
                                    }
                                    if (preconditionTask.has("newARModel")) {
                                        JSONObject newARModelJSON = preconditionTask.optJSONObject("newARModel");
                                        if (newARModelJSON != null) {
                                            preconditionTask.put("newARModel", newARModelJSON.toString());
                                        }
                                    }
                                }
                            }
                            LocationTaskBean locationTaskBean = TasktourApplication.getGson().fromJson(jObject.toString(), LocationTaskBean.class);
                            // If the raw item has a preconditionTask object but Gson left the
                            // field null, that preconditionTask object is parsed as a TaskBean and
                            // used as the precondition.
                            if (jsonArray.getJSONObject(i).optJSONObject("preconditionTask") != null && locationTaskBean.preconditionTask == null) {
                                locationTaskBean.setPreconditionTask(TasktourApplication.getGson().fromJson(jObject.optJSONObject("preconditionTask").toString(), TaskBean.class));
                            }
                            // Every task records the list's updateDate; the getTaskStoryGo reply
                            // later sends the first task's value as lastUpdateDate in the next
                            // listAndStatus request.
                            locationTaskBean.setTripUpdateDate(updateDate);
                            locationTaskBean.hasTasks = null;
                            boolean gps = jObject.optBoolean("gps");
                            boolean unbind = jObject.optBoolean("unbind");

                            locationTaskBean.setGps(gps);
                            locationTaskBean.setUnbind(unbind);

                            locationTaskBeans.add(locationTaskBean);
                        }
                        getTrip().setLocationTasks(locationTaskBeans);
                        DBManager.getInsatance().saveLocationTaskes(locationTaskBeans);
                    }

                    dataObject.optLong("serverTime", 0);
                    JSONArray statusList = dataObject.optJSONArray("idAndStatusData");
                    JSONArray clueList = dataObject.optJSONArray("clueTaskSet");
                    if (statusList != null) {
                        for (int i = 0; i < statusList.length(); i++) {
                            JSONObject jObject = statusList.getJSONObject(i);
                            long id = jObject.optLong("id", 0);
                            String status = jObject.optString("status", "");
                            // Entries with id 0 or an empty status are dropped before the trip
                            // applies them.
                            if (id != 0 && !StringUtils.isEmpty(status)) {
                                locationStatusList.put(id, status);
                            }
                        }
                    }
                    if (clueList != null) {
                        for (int i = 0; i < clueList.length(); i++) {
                            JSONObject jObject = clueList.getJSONObject(i);
                            long id = jObject.optLong("id", 0);
                            String status = jObject.optString("status", "");
                            if (id != 0 && !StringUtils.isEmpty(status)) {
                                clueStatusList.put(id, status);
                            }
                        }
                    }
                    // updateLocationStatus returns a local time; any value above 0 is handed to
                    // mListener.scheduleJob.
                    long localTime = getTrip().updateLocationStatus(locationStatusList, clueStatusList);
                    if (localTime > 0 && mListener != null) {
                        mListener.scheduleJob(localTime);
                    }
                }
                //这里要保证一定执行
                parserStatus();
            } else if (code == 10000) {//结束任务
                // Code 10000 and code 10003 both end the trip, each passing its own code to the
                // host.
                if (mListener != null) {
                    mListener.onTripFinished(10000);
                }
            } else if (code == 10003) {//结束任务
                if (mListener != null) {
                    mListener.onTripFinished(10003);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the clue count. When hasNewClue is set, the big clue image scales in over 700 ms after
     * a 500 ms delay, 250 ms later flies into clue_btn over 700 ms, and 250 ms after that hides
     * and calls onNeedHelp(0, clue count). An empty list hides the layer.
     */
    private void refreshClueView() {
        if (mClueList != null && mClueList.size() > 0) {
            tv_clue_count.setText(getString(R.string.clue_info, mClueList.size()));
            if (hasNewClue) {
                clue_layer.setVisibility(View.INVISIBLE);
                ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(700);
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
                                Rect fromViewRect = getViewPosRect(clue_anim);
                                Animation menuToast = RectTransitionHelper.createRectTransition(true, fromViewRect, getViewPosRect(clue_btn));
                                menuToast.setDuration(700);
                                menuToast.setFillAfter(true);
                                clue_anim.startAnimation(menuToast);
                                clue_layer.setVisibility(View.VISIBLE);
                                menuToast.setAnimationListener(new Animation.AnimationListener() {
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
            // The click listener is set again on every refresh; onHelpClick(0) fires it through
            // performClick.
            clue_layer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFragmentAppearListener != null) {
                        SoundManager.getInstance(mActivity).playSoundEffect(6);
                        mFragmentAppearListener.requestAppear("trace_clue", true, true);
                    }
                }
            });
        } else {
            clue_layer.setVisibility(View.GONE);
        }
    }

    /**
     * Waits for a usable fix by posting itself again every 100 ms while myGPSLocation is null or
     * has a zero coordinate. Then traceType 1 fits the markers with 320 dp bottom padding if the
     * cards show, else 180 dp, and starts the marker animations 250 ms later; other types zoom to
     * the user at 19. Without visible markers it jumps to the user at 19.
     */
    private void refreshMarker(LatLngBounds.Builder builder) {
        directionOverlay.post(() -> onDirectionOverlayPosted());

        if (myGPSLocation == null) { // 等待自己定位位置获取到
            mapView.postDelayed(() -> retryRefreshWhenGpsMissing(builder), 100);
        } else if (myGPSLocation.latitude == 0.0 || myGPSLocation.longitude == 0) {
            mapView.postDelayed(() -> retryRefreshWhenGpsInvalid(builder), 100);
        } else {
            // The user joins the bounds only when shown and zoom is not locked, matching the
            // detect and blast framing.
            if (getTrip() != null && getTrip().getTripConfigBean().getShowMe() && !getTrip().getTripConfigBean().getStopLarge()) {
                if (myGPSLocation != null) {
                    builder.include(myGPSLocation);
                }
            }
            LatLngBounds bounds = builder.build();
            if (bounds != null && mVisibleLocationMarkers != null && mVisibleLocationMarkers.size() > 0) {
                if (traceType == 1) {
                    directionOverlay.setVisibility(View.VISIBLE);
                    if (location_taskes_pager.getVisibility() == View.VISIBLE) {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dp2px(getContext(), 320)), null);
                    } else {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dp2px(getContext(), 180)), null);
                    }
                    mapView.postDelayed(() -> onMarkerFitAnimationDone(bounds), 250);
                } else {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(myGPSLocation, 19f, 0, 0));
                    if (myGPSLocation != null) {
                        aMap.animateCamera(cameraUpdate, 500, null);
                    }
                }
            } else {
                if (myGPSLocation != null) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myGPSLocation, 19f));
                }
            }
        }
    }

    /**
     * 刷新地图上的标记并调整镜头
     */
    private void refreshMarkersToMap() {
        if (mVisibleLocationMarkers == null || getContext() == null)
            return;

        if (taskMarker != null) {
            taskMarker.remove();
            taskMarker = null;
        }

        if (mScaleMarker != null) {
            mScaleMarker.setVisible(false);
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        /*
         * 屏幕自动Zoom
         */
        for (LocationTaskesMarker marker : mVisibleLocationMarkers) {
            // New markers are added hidden by addMarker and appear through the drop animation;
            // existing ones get a fresh icon and position.
            if (marker.mMarker == null) {
                marker.addMarker();
            } else {
                marker.markerIconUpdate(marker.mMarker);
                marker.mMarker.setPosition(marker.mLatLng);
            }
            // Only icon-visible tasks widen the camera bounds.
            if (marker.mLocationTaskBean.iconShow()) {
                builder.include(marker.mLatLng);
            }
        }
        refreshMarker(builder);

    }


    /**
     * Used for traceType 0 and 2: retries every 100 ms until there is a fix with non-zero
     * coordinates, then zooms to it at level 19 over 500 ms.
     */
    private void refreshTrackerMarker() {
        if (myGPSLocation == null) { // 等待自己定位位置获取到
            mapView.postDelayed(() -> refreshTrackerMarker(), 100);
        } else {
            if (myGPSLocation.latitude != 0 && myGPSLocation.longitude != 0) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(myGPSLocation, 19f, 0, 0));
                aMap.animateCamera(cameraUpdate, 500, new AMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            } else {
                mapView.postDelayed(() -> refreshTrackerMarker(), 100);
            }
        }
    }


    /**
     * 删除List 中的某一个元素
     */
    private <T> T removeOneFromAssignedList(List<T> list, T object) {
        if (list == null) {
            return null;
        }
        T resultObject = null;
        // Returns the stored element rather than the argument, so callers get the wrapper that
        // owns the map marker; list.remove(object) removes the first equal element, which is that
        // same one.
        int currentIndex = list.indexOf(object);
        if (currentIndex != -1) {
            resultObject = list.get(currentIndex);

            list.remove(object);

        }
        return resultObject;
    }

    /**
     * 地雷请求
     */
    private synchronized void requestTraceMine(String customId, double lat, double lon, String serverPoint) {
        // synchronized together with isTouchBoom lets only one report run; the flag is set before
        // the request and cleared by the failure, code 1 and code 2 replies.
        if (isTouchBoom)
            return;

        isTouchBoom = true;
        if (mDialog != null) {
            mDialog.dismiss();
        }
        String fenceId = customId;
        // 本地存有未爆炸的地雷记录时，使用记录中的围栏和位置
        if (getTrip() != null && MMKV.mmkvWithID("trace_mine_not_boom").contains("isTraceMine_" + getTrip().getId())) {
            String anyMarker = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("isTraceMine_" + getTrip().getId(), "");
            if (!"".equals(anyMarker) && !"null".equals(anyMarker)) {
                String jsonStr = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("trace_mine_not_boom_" + anyMarker);
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        fenceId = jsonObject.optString("customId");
                        lat = jsonObject.optDouble("lat");
                        lon = jsonObject.optDouble("lon");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        String finalFenceId = fenceId;
        double finalLat = lat;
        double finalLon = lon;
        // A failed request makes traceMineStatus(false) save this fence and position for a retry;
        // any successful response runs traceMineStatus(true), which clears the store before the
        // code is read.
        HttpRequestHelper.getInstance().reportTraceMine(getTrip(), getMyTeam(), fenceId, lat, lon,
                serverPoint, new ApiCallback() {
                    @Override
                    public void onRequest(String url, boolean cache, boolean first) {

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
                    public void onBadNetwork(String msg) {
                        isTouchBoom = false;
                        traceMineStatus(false, finalFenceId, finalLat, finalLon, serverPoint);
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(String url, String err, int code) {
                        isTouchBoom = false;
                        traceMineStatus(false, finalFenceId, finalLat, finalLon, serverPoint);
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(String result, String url, int cache) {
                        try {
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                            traceMineStatus(true, finalFenceId, finalLat, finalLon, serverPoint);
                            JSONObject jsonObject = new JSONObject(result);
                            int resultCode = jsonObject.optInt("code");
                            // Code 0 means the mine went off: its fence is removed and isTouchBoom
                            // stays true, blocking other reports until a repair or network change
                            // clears it.
                            if (resultCode == 0) {
                                isTouchBoom = true;
                                EventBus.getDefault().post(new GeofenceStatusEventBus(finalFenceId + "正常爆炸了"));
                                List<GeoFence> geoFenceList = mGeoFenceClient.getAllGeoFence();
                                if (geoFenceList == null) return;
                                if (geoFenceList.size() > 0) {
                                    for (GeoFence fence : geoFenceList) {
                                        if (fence.getCustomId().equals(finalFenceId)) {
                                            mGeoFenceClient.removeGeoFence(fence);
                                            break;
                                        }
                                    }
                                }
                            } else if (resultCode == 1) {
                                isTouchBoom = false;
                                List<GeoFence> geoFenceList = mGeoFenceClient.getAllGeoFence();
                                if (geoFenceList != null && geoFenceList.size() > 0) {
                                    for (GeoFence fence : geoFenceList) {
                                        if (fence.getCustomId().equals(finalFenceId)) {
                                            mGeoFenceClient.removeGeoFence(fence);
                                        } else {
                                            DPoint centerPoint = fence.getCenter();
                                            String customId = fence.getCustomId();
                                            mGeoFenceClient.removeGeoFence(fence);
                                            mGeoFenceClient.addGeoFence(centerPoint, touchRange, customId);
                                        }
                                    }
                                }
                                String boomPreMsg = jsonObject.optString("message");
                                EventBus.getDefault().post(new GeofenceStatusEventBus(finalFenceId + boomPreMsg));
                                LogUtils.e(boomPreMsg);
                            } else if (resultCode == 2) {
                                isTouchBoom = false;
                                String boomPreMsg = jsonObject.optString("message");
                                EventBus.getDefault().post(new GeofenceStatusEventBus(finalFenceId + boomPreMsg));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Requests team member positions; the reply arrives in onSuccess under teamLocationsUrl.
     */
    private void searchByKeyWord() {
        if (getTrip() != null && getMyTeam() != null) {
            HttpRequestHelper.getInstance().getTeamLocations(getTrip().getId(), getMyTeam().getId(), this);
        }
    }

    /**
     * Counts down to the trip end in 1 s ticks. On a tick whose whole seconds left equal an area's
     * minutes times 60, it sends the area name to safeAreaOpenHandler and removes the entry: with
     * entry 12_5_Park the area opens at 300 s left. The timer cancels itself once the list is
     * empty.
     */
    private void setAreaTimer(List<String> safeAreaList) {
        if (getTrip() == null || getTrip().getEndTime() == null) return;
        Date dateTime = getTrip().getEndTime();
        if (dateTime == null || dateTime.equals("null") || dateTime.equals("")) {
            return;
        }

        long unLockTime = TimeUtils.string2Millis(StringUtils.formatDate(dateTime));
        long nowTime = TimeUtils.getNowMills();

        long millis = unLockTime - nowTime;
        if (millis > 0) {
            areaTimer = new CountDownTimer(millis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (getTrip() == null) {
                        return;
                    }
                    if (getTrip().getFinish()) {
                        return;
                    }
                    int total = (int) (millisUntilFinished / 1000);

                    if (safeAreaList.size() > 0) {
                        // 格式: id_开放分钟_区域名
                        for (String safeArea : safeAreaList) {
                            String[] splitData = safeArea.split("_");
                            int areaId = Integer.parseInt(splitData[0]);
                            int areaOpenMinute = Integer.parseInt(splitData[1]);
                            String areaName = String.valueOf(splitData[2]);

                            int areaOpenSecond = areaOpenMinute * 60;

                            // The break ends the loop right after the removal, so at most one area
                            // opens per tick and the loop does not continue over the modified
                            // list.
                            if (total == areaOpenSecond) {
                                Message message = Message.obtain();
                                message.what = 1;
                                message.obj = areaName;
                                safeAreaOpenHandler.sendMessage(message);
                                safeAreaList.remove(safeArea);
                                break;
                            }
                        }
                    } else {
                        if (areaTimer != null) {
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
     * Blast reaction for traceType 2: vibrates 1.5 s, then on the UI thread posts
     * TrackerBtnUnUseEvent with repair 1, adds the boomedRange "boomed_id" fence, sets repair,
     * starts the boomBoundsHandler loop around the blast and posts the repair animation event with
     * the mine id.
     */
    private void setFlickerAnimation(final double boomedLat, final double boomedLon, final String boomedMsg) {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(1500);

        mapView.post(new Runnable() {
            @Override
            public void run() {
                //进入地雷范围
                TrackerBtnUnUseEvent trackerBtnUnUseEvent = new TrackerBtnUnUseEvent();
                trackerBtnUnUseEvent.setRepair(1);
                EventBus.getDefault().post(trackerBtnUnUseEvent);

                // Coordinates of 0 or below are treated as missing, so no blast fence is added for
                // them.
                if (boomedLat > 0 && boomedLon > 0) {
                    DPoint centerPoint = new DPoint();
                    centerPoint.setLatitude(boomedLat);
                    centerPoint.setLongitude(boomedLon);
                    if (mGeoFenceClient != null) {
                        mGeoFenceClient.addGeoFence(centerPoint, boomedRange, "boomed_id");
                    }
                }

                repair = 1;
                MessageAnimationEvent messageAnimationEvent2 = new MessageAnimationEvent("tracemine",
                        "触发地雷\n请在红圈内修复", boomedMsg);
                Message message = Message.obtain();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putDouble("lat",boomedLat);
                bundle.putDouble("lon",boomedLon);
                message.setData(bundle);
                boomBoundsHandler.sendMessage(message);

                EventBus.getDefault().post(messageAnimationEvent2);
            }
        });
    }

    /**
     * Slides tasks_layer in or out, or toggles it at once when needAnim is false; closing also
     * hides the ripple and clears markerSelectId. The locate button's bottom margin becomes 240 dp
     * when open and 90 dp when closed.
     */
    private void showOrHideTaskLayer(boolean isOpen, boolean needAnim) {
        if (isOpen) {
            if (needAnim) {
                AnimationHelper.slideInFromBottomDefault(tasks_layer);
            } else {
                tasks_layer.setVisibility(View.VISIBLE);
            }
        } else {
            if (mScaleMarker != null) {
                mScaleMarker.setVisible(false);
                markerSelectId = "";
            }
            if (needAnim) {
                AnimationHelper.slideOutToBottomDefault(tasks_layer);
            } else {
                tasks_layer.setVisibility(View.GONE);
            }
        }
        int marginBottom = isOpen ? DensityUtil.dp2px(getContext(), 240) : DensityUtil.dp2px(getContext(), 90);
        if (getContext() == null || trace_locate_my_position == null) return;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) trace_locate_my_position.getLayoutParams();
        params.bottomMargin = marginBottom;
        trace_locate_my_position.setLayoutParams(params);
    }

    /**
     * Mode 1 brings back the compact card pager and shrinks the track view if it is open.
     */
    private void showTasklayer() {
        showTasklayer(1);
    }

    /**
     * Starts the tour over set 1 s later through onItemDataAnimationDelay.
     */
    private void startAnimateItemData(LatLngBounds bounds, Set<LocationTaskesMarker> set) {
        new Handler().postDelayed(() -> onItemDataAnimationDelay(set, bounds), 1000L);
    }
    /**
     * Grows the oval marker at the current fix from scale 0 to 0.8 while fading it out over
     * animationTime, and its end sends hideHandler the next message. hideHandler calls this only
     * with a fix, so myGPSLocation is set here.
     */
    private void startLocalMarkerMarkarAnimation(long animationTime) {
        if (locMarker == null) {
            MarkerOptions markerOption = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.oval)))
                    .setFlat(true)
                    .zIndex(-1f)
                    .anchor(0.5f, 0.5f);
            locMarker = aMap.addMarker(markerOption);
        }

        locMarker.setPosition(myGPSLocation);

        com.amap.api.maps.model.animation.ScaleAnimation scaleAnimation = new com.amap.api.maps.model.animation.ScaleAnimation(0, 0.8f, 0, 0.8f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setDuration(animationTime);
        animationSet.setAnimationListener(new com.amap.api.maps.model.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                hideHandler.sendEmptyMessage(1);
            }
        });
        locMarker.setAnimation(animationSet);
        locMarker.startAnimation();

    }

    /**
     * 绘制波纹
     */
    private void startSelectedMarkerAnimation(final LocationTaskesMarker tasksMarker) {
        // The ripple grows from 0.3 to full size and fades over 1 s, then restarts itself while
        // the selected marker stays visible; a null argument just hides it.
        if (mScaleMarker == null) {
            MarkerOptions markerOption = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.wave)))
                    .anchor(0.5f, 0.66f)
                    .zIndex(1f);
            mScaleMarker = aMap.addMarker(markerOption);
            mScaleMarker.setVisible(false);
        }

        if (tasksMarker == null) {
            mScaleMarker.setVisible(false);
        } else {
            mScaleMarker.setVisible(true);
            mScaleMarker.setPosition(tasksMarker.mLatLng);
            mScaleMarker.setObject(tasksMarker);
            mScaleMarker.setToTop();

            com.amap.api.maps.model.animation.ScaleAnimation scaleAnimation = new com.amap.api.maps.model.animation.ScaleAnimation(0.3f, 1f, 0.3f, 1f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0);
            final AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setInterpolator(new LinearInterpolator());
            animationSet.setDuration(1000);
            animationSet.setAnimationListener(new com.amap.api.maps.model.animation.Animation.AnimationListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    if (tasksMarker.isVisible() && animationSet != null) {
                        startSelectedMarkerAnimation(tasksMarker);
                    }
                }
            });
            mScaleMarker.setAnimation(animationSet);
            mScaleMarker.startAnimation();
        }


    }

    /**
     * Records the outcome of a mine report. Success closes the retry dialog, posts
     * TraceMineStatusEvent(true) and clears the store. Failure shows the retry dialog, posts
     * TraceMineStatusEvent(false) and saves isTraceMine_<tripId>=customId and
     * trace_mine_not_boom_<customId>={customId,lat,lon}, which checkNativeBoom, retryTraceMine,
     * requestTraceMine and the summary reply read back.
     */
    private void traceMineStatus(boolean isContinue, String customId, double curLat, double curLon, String boomId) {
        if (isContinue) {
            if (netWorkNotGoodTrackerDialog != null && netWorkNotGoodTrackerDialog.isShowing()) {
                netWorkNotGoodTrackerDialog.dismiss();
                netWorkNotGoodTrackerDialog = null;
            }
            EventBus.getDefault().post(new TraceMineStatusEvent(true));
            MMKV.mmkvWithID("trace_mine_not_boom").clear();
        } else {
            if (netWorkNotGoodTrackerDialog == null) {
                netWorkNotGoodTrackerDialog = new NetWorkNotGoodTrackerDialog(getActivity(), 1,
                        () -> retryTraceMine(customId, boomId, curLat, curLon));
            }
            if (!netWorkNotGoodTrackerDialog.isShowing()) {
                netWorkNotGoodTrackerDialog.show();
            }


            // The listener is set on every failure, so the back key stays blocked whichever report
            // last failed.
            netWorkNotGoodTrackerDialog.setOnKeyListener((dialog, keyCode, event) -> onTraceMineDialogKey(dialog, keyCode, event));
            EventBus.getDefault().post(new TraceMineStatusEvent(false));
            JSONObject trackJsonObject = new JSONObject();
            try {
                trackJsonObject.put("customId", customId);
                trackJsonObject.put("lat", curLat);
                trackJsonObject.put("lon", curLon);
                MMKV.mmkvWithID("trace_mine_not_boom").encode("isTraceMine_" + getTrip().getId(), customId);
                MMKV.mmkvWithID("trace_mine_not_boom").encode("trace_mine_not_boom_" + customId, trackJsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a warning marker and a boomedRange circle at dPoint, zooms there, and runs a 6 s
     * countdown with 1 s ticks that removes both at the end.
     */
    private void triggerTrap(DPoint dPoint) {//触发了地雷
        EventBus.getDefault().post(new DismissRadarEvent());
        XToastUtil.showTextToast(mActivity, "触发了地雷请在5秒内离开警示区域");

        // While the countdown text is visible, later calls only post DismissRadarEvent and show
        // the toast.
        if (triggerTrapCountTv.getVisibility() == View.VISIBLE) {
            return;
        }
        triggerTrapCountTv.setVisibility(View.VISIBLE);

        Marker mWarningMarker = null;
        Circle circle = null;
        if (dPoint != null) {
            LatLng locationLatLng = new LatLng(dPoint.getLatitude(), dPoint.getLongitude());

            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(locationLatLng);
            BitmapDescriptor bitmap;
            View inflate = LayoutInflater.from(mActivity).inflate(R.layout.tracker_map_marker, mapView, false);
            ImageView markerIcon = inflate.findViewById(R.id.markerIcon);
            markerIcon.setImageResource(R.drawable.ic_boom);
            bitmap = BitmapDescriptorFactory.fromView(inflate);
            markerOption.icon(bitmap);
            markerOption.setFlat(false);
            markerOption.anchor(0.5f, 0.5f);
            markerOption.zIndex(-2f);
            mWarningMarker = aMap.addMarker(markerOption);
            circle = aMap.addCircle(new CircleOptions().center(locationLatLng)
                    .radius(boomedRange)
                    .strokeColor(getResources().getColor(R.color.red_bg_1594F))
                    .fillColor(getResources().getColor(R.color.red_bg_1594F))
                    .strokeWidth(0.5f));
            CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(locationLatLng, 19, 0, 0));
            aMap.animateCamera(mCameraUpdate, 500, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onCancel() {

                }
            });
        }

        TriggerTrapCountTimer triggerTrapCountTimer = new TriggerTrapCountTimer(6 * 1000, 1 * 1000, triggerTrapCountTv, circle, mWarningMarker);
        triggerTrapCountTimer.start();

    }

    /**
     * Opens the compass for taskBean. The target prefers the virtual coordinates when both are
     * non-zero, and the reach distance is the task's workRange.
     */
    @Override
    public void onCompassClicked(LocationTaskBean taskBean) {
        if (mFragmentAppearListener != null && taskBean != null && getTrip() != null) {
            CompassParams params = new CompassParams();
            params.myLocation = myGPSLocation;
            if (taskBean.getVLatitude() != 0.0 && taskBean.getVLongitude() != 0.0) {
                params.targetLocation = new LatLng(taskBean.getVLatitude(), taskBean.getVLongitude());
            } else {
                params.targetLocation = new LatLng(taskBean.laititude, taskBean.longtitude);
            }
            params.description = taskBean.getLocationDesc();
            params.title = "";
            params.reachDistance = taskBean.workRange;
            // The time passed on is the end time minus saftyTime minutes minus now: an end 30 min
            // away with saftyTime 10 gives 20 min in ms.
            long saftyMillis = saftyTime * 60L * 1000L;
            Date endTime = getTrip().getEndTime();
            if (endTime == null && traceTeamTripSummary != null) {
                endTime = traceTeamTripSummary.getData().getEndTime();
            }
            if (endTime == null) {
                XToastUtil.showTraceTextToast(mActivity, "请返回重试");
                return;
            }
            // Without any end time the method toasts and returns before showTasklayer; otherwise
            // the card layer is restored after the compass opens.
            long curTime = TimeUtils.date2Millis(endTime) - saftyMillis - TimeUtils.getNowMills();
            mFragmentAppearListener.requestAppear("compass", true, false, params, taskBean, mCreatedType, curTime, this);
        }

        showTasklayer();

    }

    /**
     * Fills the inherited bar info, then forces the exit-style back icon.
     */
    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.EXIT_BACK;

        return mTopBarInfo;
    }


    private class LocationTaskPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Keeps the map selection in step with the pager: a page inside
         * mCanDoCardLocationTaskBeans whose marker is not already selected is clicked, which opens
         * it like a tap.
         */
        @Override
        public void onPageSelected(int position) {
            if (position >= mCanDoCardLocationTaskBeans.size()) {
                return;
            }
            LocationTaskesMarker tempLocationTaskesMarker = mCanDoCardLocationTaskBeans.get(position);
            // equals compares task beans, so a rebuilt wrapper of the selected task still counts
            // as selected and is not clicked again.
            if (!tempLocationTaskesMarker.equals(mSelectedLocationTaskesMarker)) {
                onMarkerClick(tempLocationTaskesMarker.mMarker);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    @Override
    public boolean getLocationPagerVisibility() {
        return location_taskes_pager != null && tasks_layer != null
                && location_taskes_pager.getVisibility() == View.VISIBLE
                && tasks_layer.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the cards and closes the panel without animation.
     */
    public void hideLoactionTaskPagerAfterLocationTaskFinished() {
        location_taskes_pager.setVisibility(View.GONE);
        showOrHideTaskLayer(false, false);
    }

    /**
     * Entry point for loading and reloading: sets the map up once, hides the clue layer, and
     * either shows a single base task or, 150 ms later, requests the trip summary and re-registers
     * the geofences.
     */
    @Override
    public void getData() {
        super.getData();
        if (rootView == null) {
            return;
        }

        if (!mapIninted) {
            initMap();
        }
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
            mapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getTrip() != null && getMyTeam() != null) {
                        HttpRequestHelper.getInstance().getTraceTeamTripSummary(getTrip(), getMyTeam(), 1, TraceFragment.this);
                    }
                    // Re-register every fence with the radius that matches its kind
                    List<GeoFence> allGeoFence = mGeoFenceClient.getAllGeoFence();
                    // Fences made before a summary changed the radii are rebuilt here, so
                    // "boomed_id" uses the current boomedRange and every mine fence the current
                    // touchRange.
                    if (allGeoFence != null && allGeoFence.size() > 0) {
                        for (int i = 0; i < allGeoFence.size(); i++) {
                            GeoFence fence = allGeoFence.get(i);
                            String customId = fence.getCustomId();
                            DPoint center = fence.getCenter();
                            mGeoFenceClient.removeGeoFence(fence);
                            if ("boomed_id".equals(customId)) {
                                mGeoFenceClient.addGeoFence(center, boomedRange, customId);
                            } else {
                                mGeoFenceClient.addGeoFence(center, touchRange, customId);
                            }

                        }
                    }
                }
            }, 150);
        }
    }


    /**
     * Inflates the layout, hands savedInstanceState to the map view, registers for EventBus
     * (unregistered in onDestroyView), builds the radar fragment and binds the views. The privacy
     * calls run before mapView.onCreate.
     */
    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getContext() == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_trace, container, false);
        mapView = (MapView) rootView.findViewById(R.id.map);
        MapsInitializer.updatePrivacyShow(mActivity, true, true);
        MapsInitializer.updatePrivacyAgree(mActivity, true);
        mapView.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        traceRadarFragment = TraceRadarFragment.newInstance(this);
        tasks_layer = (RelativeLayout) rootView.findViewById(R.id.tasks_layer);
        showOrHideTaskLayer(false, false);

        searchTimes = (TextView) rootView.findViewById(R.id.searchTimes);
        location_taskes_pager = (ViewPager) rootView.findViewById(R.id.location_taskes_pager);
        // Keeps up to 3 pages alive on each side of the current card and puts 12 dp between cards.
        location_taskes_pager.setOffscreenPageLimit(3);
        location_taskes_pager.setPageMargin(DensityUtil.dpToPx(getContext(), 12.0F));
        location_taskes_pager.setPageTransformer(false, new ScalePagerTransformer());
        location_taskes_pager.addOnPageChangeListener(new LocationTaskPageChangeListener());
        location_taskes_pager.setVisibility(View.GONE);
        triggerTrapCountTv = (TextView) rootView.findViewById(R.id.triggerTrapCountTv);

        trace_locate_my_position = (ImageView) rootView.findViewById(R.id.trace_locate_my_position);
        clue_layer = (RelativeLayout) rootView.findViewById(R.id.clue_layer);
        clue_btn = (ImageView) rootView.findViewById(R.id.clue_btn);
        clue_anim_view = rootView.findViewById(R.id.clue_anim_view);
        clue_anim = (ImageView) rootView.findViewById(R.id.clue_anim);
        clue_anim_view.setVisibility(View.GONE);
        clue_anim.setVisibility(View.GONE);
        CommonUtil.showLocalImage(getContext(), clue_anim, R.mipmap.trace_big_clue);
        clue_layer.setVisibility(View.GONE);
        tv_clue_count = (TextView) rootView.findViewById(R.id.tv_clue_count);
        directionOverlay = rootView.findViewById(R.id.directionOverlay);
        pager_touch = (FullLocationTasksTrackView) rootView.findViewById(R.id.pager_touch);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pager_touch.getLayoutParams();
        layoutParams.height = DensityUtil.getScreenHeight();
        pager_touch.setLayoutParams(layoutParams);

        pager_touch.setVisibility(View.GONE);
        pager_touch.setOnLocationSelectListener(this, getTrip());

        gps_status_tips_tv = (TextView) rootView.findViewById(R.id.gps_status_tips_tv);

        this.soundPoolUtil = SoundEffectPlayer.getInstance(mActivity);
        initListener();
        return rootView;
    }

    /**
     * A finished jammer stops the pulse loop and removes its marker; any other state starts the
     * loop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void jammerFinishEvent(JammerFinishEvent event) {
        if (event.isJammerFinsh()) {
            hideHandler.removeMessages(1);
            if (locMarker != null) {
                locMarker.remove();
            }
            locMarker = null;
        } else {
            hideHandler.sendEmptyMessage(1);
        }

    }

    /**
     * Both branches leave isTouchBoom false, so any network change lets a new mine report start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netChangeEvent(NetChangeEvent event) {
        if (event.isAvailable()) {
            if (isTouchBoom) {
                isTouchBoom = false;
            }
        } else {
            isTouchBoom = false;
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }


    /**
     * Forwards help requests only while the card pager is visible.
     */
    @Override
    public void needHelp(int taskType) {
        if (mFragmentAppearListener != null && location_taskes_pager.getVisibility() == View.VISIBLE) {
            mFragmentAppearListener.onNeedHelp(taskType);
        }
    }


    public List<TaskBean> getClueList() {
        return mClueList;
    }

    /**
     * True when the straight-line distance to endPos, truncated to whole metres, is at most
     * touchRange; 30.9 m becomes 30, so a range of 30 passes. Without a fix it asks the host for a
     * permission check and returns false. The touchRange parameter hides the field of the same
     * name.
     */
    public boolean canStartLocation(LatLng endPos, long touchRange) {
        if (myGPSLocation == null) {
            if (mListener != null) {
                mListener.requestCheckPermission();
            }
            return false;
        }
        if (endPos == null) {
            return false;
        }
        int distance = (int) AMapUtils.calculateLineDistance(myGPSLocation, endPos);

        return touchRange >= distance;
    }

    /**
     * Builds the geofence client before the view exists, so it lives until onDestroy across view
     * recreation. It sets activate action 7, routes creation results to geoFenceListener, and
     * registers mGeoFenceReceiver for the fence action and connectivity changes.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mGeoFenceClient == null) {
            mGeoFenceClient = new GeoFenceClient(TasktourApplication.getInstance());
        }
        mGeoFenceClient.setActivateAction(7);
        mGeoFenceClient.setGeoFenceListener(geoFenceListener);
        mGeoFenceClient.createPendingIntent(GEOFENCE_BROADCAST_ACTION);
        // Connectivity broadcasts also reach the receiver but fail its action check and are
        // ignored.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction(GEOFENCE_BROADCAST_ACTION);
        mActivity.registerReceiver(mGeoFenceReceiver, filter);
    }

  /**
   * Tears down what outlives the view: the auto-receive timer, the static vibrator, both handler
   * loops, the pulse marker, the receiver and all fences. Failures while unregistering or removing
   * fences are logged and ignored.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    LogUtils.e("onDestroy");
    //销毁定位计算
    if (autoReceiveLocationTimer != null) autoReceiveLocationTimer.destroy();
    if (gameFenceVibrator != null) {
      gameFenceVibrator.cancel();
      gameFenceVibrator = null;
    }
    hideHandler.removeMessages(1);
    boomBoundsHandler.removeMessages(1);
    if (locMarker != null) locMarker.remove();
    try {
      if (mGeoFenceReceiver != null) {
        mActivity.unregisterReceiver(mGeoFenceReceiver);
      }
      if (mGeoFenceClient != null) {
        mGeoFenceClient.removeGeoFence();
        mGeoFenceClient = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Destroys the map view, stops the safe-area messages and countdown, empties safeAreaList,
   * unregisters from EventBus and releases the sound player.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    LogUtils.e("onDestroyView");
    if (mapView != null) mapView.onDestroy();
    if (safeAreaOpenHandler != null) {
      safeAreaOpenHandler.removeMessages(1);
    }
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

  @Override
  public void onDetach() {
    super.onDetach();
    LogUtils.e("onDetach");
  }

  /**
   * isOpen expands the cards into the full track view (mode 3); otherwise they shrink back (mode
   * 1).
   */
  @Override
  public void onDetailClicked(boolean isOpen) {
    if (isOpen) {
      showTasklayer(3);
    } else {
      showTasklayer(1);
    }
  }

  /**
   * A failed finish request is also treated as the trip finished, with code 10000.
   */
  @Override
  public void onError(String code, String purl, int myreqId) {
    super.onError(code, purl, myreqId);
    if (purl.startsWith("api/mobile/trips/finish")) {
      if (mListener != null) {
        mListener.onTripFinished(10000);
      }
    }
  }

  /**
   * Position 0 is the clue entry; other positions go to the pager adapter.
   */
  @Override
  public void onHelpClick(int pos) {
    if (pos == 0) {
      clue_layer.performClick();
    } else {
      mPagerAdapter.onHelpClick(pos);
    }
  }

  /**
   * Stores the fix for every later distance and camera use, and feeds it to the pager and, when
   * visible, the track view.
   */
  public void onLocationChange(AMapLocation amapLocation) {
    if (amapLocation == null) return;
    this.aMapLocation = amapLocation;
    myGPSLocation = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
    //首次定位成功的时候
    if (!firstLocation) {
      firstLocation = true;
    }
    if (mPagerAdapter != null) mPagerAdapter.updateLocation(myGPSLocation);
    if (pager_touch != null && pager_touch.getVisibility() == View.VISIBLE) {
      pager_touch.updateLocation(myGPSLocation);
    }
    //当线索存在的时候
    if (mSelectedLocationTaskesMarker != null) {
      int distance = (int) AMapUtils.calculateLineDistance(
          new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()),
          mSelectedLocationTaskesMarker.mLatLng);
      // Help type 1 is sent when the task's work range is not above the truncated distance, else
      // type 4: range 50 with a 50.7 m distance gives 50 and type 1.
      if (mSelectedLocationTaskesMarker.mLocationTaskBean.getWorkRange() <= distance) {
        mFragmentAppearListener.onNeedHelp(1);
      } else {
        mFragmentAppearListener.onNeedHelp(4);
      }
    }
  }

  /**
   * Starts a task at a location. Except for trigger mode 3, and only while checkLocationRange is
   * on, the user must be within workRange; otherwise a notice pops up and content modes 0 and 1
   * bring the cards back. Tasks with a traceStartTime record the reached safe area and change the
   * trace status; others create team task progress.
   */
  @Override
  public void onLocationSelected(LocationTaskBean lt) {
    if (getTrip() == null || getMyTeam() == null) return;
    boolean needCheckIsClose = lt.getTriggerMode() != 3;//是否需要检查点击的线索是否在范围内
    if (needCheckIsClose) {
      final LatLng latlng;
      if (lt.getVLatitude() != 0d && lt.getVLongitude() != 0d) {
        latlng = new LatLng(lt.getVLatitude(), lt.getVLongitude());
      } else {
        latlng = new LatLng(lt.getLaititude(), lt.getLongtitude());
      }
      // The point is the virtual one when both virtual coordinates are non-zero, else the real
      // one.
      if (AppConfig.getInstance().checkLocationRange) {
        boolean canStartLocation = canStartLocation(latlng, lt.workRange);
        if (!canStartLocation) {
          PopupUtils.showContentBtn(mActivity, 2, "",
              getString(R.string.not_at_destination) + "\n" + getString(
                  R.string.receive_task_only_at_destination), true, "",
              getString(R.string.i_got_it), 165, 68);
          if (lt.getContentMode() == 0 || lt.getContentMode() == 1) {
            showTasklayer();
          }
          return;
        }
      }
    }
    try {
      JSONObject jso = new JSONObject();
      jso.put("baseTaskId", 0);
      jso.put("locationTaskId", lt.getId());
      jso.put("teamId", getTrip().getMyTeamId());
      jso.put("tripId", getTrip().getId());
      jso.put("userId", UserInfoBean.getMyInfo().getId());
      TraceActivity.setCurrentLocationTask(lt);
      // Storing the reached safe-area id makes getMarkerBitmap draw this task as finished once the
      // trip ends.
      if (lt.getTraceStartTime() > 0) {
        //记录已经到达安全区的具体位置
        SPUtils.getInstance("TRACE_ESCAPE_SAFE_AREA_LOCATION_ID")
            .put("TRACE_ESCAPE_SAFE_AREA_LOCATION_ID_" + mTrip.getId() + "_" + getMyTeam().getId(),
                lt.getId());
        long userId = UserInfoBean.getMyInfo().getId();
        HttpRequestHelper.getInstance()
            .changeTraceStatusLocation(getTrip(), getMyTeam(), (int) userId, 2, lt.getId(), false, this);
      } else {
        HttpRequestHelper.getInstance()
            .createTeamTaskProgress(getTrip(), getMyTeam(), jso, this);
      }
      if (tasks_layer.getVisibility() == View.VISIBLE) {
        showOrHideTaskLayer(false, true);
        mScaleMarker.setVisible(false);
      }
      if (pager_touch.getVisibility() == View.VISIBLE) {
        AnimationHelper.slideOutToBottomDefault(pager_touch);
      }
      if (mSelectedLocationTaskesMarker != null) {
        mSelectedLocationTaskesMarker.onMarkerSelect(false);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * A tap on empty map closes the card panel and clears the selection.
   */
  @Override
  public void onMapClick(LatLng arg0) {
    if (getContext() == null) return;
    if (tasks_layer.getVisibility() == View.VISIBLE) {
      showOrHideTaskLayer(false, true);
      mScaleMarker.setVisible(false);
    }
    if (mSelectedLocationTaskesMarker != null) {
      mSelectedLocationTaskesMarker.onMarkerSelect(false);
      mSelectedLocationTaskesMarker = null;
    }
  }

  /**
   * Handles taps on task markers. Non-task markers are consumed without action, and taps are
   * swallowed while an auto task is in reach, for trigger mode 3 tasks, and for finished tasks
   * with content mode 2 or 3.
   */
  @Override
  public boolean onMarkerClick(final Marker marker) {
    if (marker == null) return false;
    Object object = marker.getObject();
    if (object == null) return false;
    LocationTaskesMarker locationTaskesMarker =
        (object instanceof LocationTaskesMarker) ? ((LocationTaskesMarker) object) : null;
    if (locationTaskesMarker == null) return true;
    List<LocationTaskesMarker> showLocationPositions = getAutoLocationPosition();
    if (showLocationPositions.size() > 0) return true;
    final LocationTaskBean lt = locationTaskesMarker.mLocationTaskBean;
    if (lt.isFinished()) {
      if (lt.getContentMode() == 2 || lt.getContentMode() == 3 || lt.getTriggerMode() == 3) {
        return true;
      }
    } else {
      if (lt.getTriggerMode() == 3) return true;
    }
    if (mSelectedLocationTaskesMarker != null) {
      mSelectedLocationTaskesMarker.onMarkerSelect(false);
    }
    if (lt.iconShow()) {
      LatLng latlng = marker.getPosition();
      // Moving the target 0.00024 degrees south, about 27 m, leaves the marker a little above the
      // screen centre after the 200 ms pan.
      LatLng targetLatlng = new LatLng(latlng.latitude - 0.00024, latlng.longitude);
      final LocationTaskesMarker finalLocationTMaker = locationTaskesMarker;
      aMap.animateCamera(CameraUpdateFactory.changeLatLng(targetLatlng), 200L,
          new AMap.CancelableCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onFinish() {
              onMarkerClick(marker, finalLocationTMaker, lt);
            }
          });
    } else {
      onMarkerClick(marker, locationTaskesMarker, lt);
    }
    // Returning true stops AMap's default marker handling, such as showing an info window.
    return true;
  }

  /**
   * Pauses the map and the polling loop and removes every avatar marker in trackerMarkersMap; the
   * next location reply creates them again. The sound player is released only while repairing.
   */
  @Override
  public void onPause() {
    LogUtils.e("onPause");
    super.onPause();
    if (mapView != null) mapView.onPause();
    if (searchHandler != null) searchHandler.removeMessages(1);
    if (trackerMarkersMap != null && trackerMarkersMap.size() > 0) {
      for (Marker m : trackerMarkersMap.values()) {
        m.remove();
      }
      trackerMarkersMap.clear();
    }
    if (repair > 0 && soundPoolUtil != null) {
      soundPoolUtil.release();
      soundPoolUtil = null;
    }
  }

  @Override
  public void onRequestNavigation(LatLng centerLatLng) {
  }

  /**
   * Restarts polling with an immediate message after removing any pending one, and resets
   * dangerLevel so a nearby traceType 2 user is announced again.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (mapView != null) mapView.onResume();
    //开始搜索线索
    if (searchHandler != null) {
      searchHandler.removeMessages(1);
      searchHandler.sendEmptyMessage(1);
    }
    dangerLevel = -1;
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    if (mapView != null) mapView.onSaveInstanceState(outState);
  }

  @Override
  public void onStop() {
    super.onStop();
    LogUtils.e("onStop");
  }

  /**
   * Routes every HTTP reply by URL prefix; each branch handles one endpoint and most chain the
   * next request.
   */
  @RequiresApi(api = Build.VERSION_CODES.O)
  @Override
  public void onSuccess(String response, String url, int msgflag) {
    super.onSuccess(response, url, msgflag);
    if (url.startsWith("api/mobile/trips/simpleTripDetail")) {
      LogUtils.e(response);
      // mTrip is a separate parse of the short trip detail and is handed to the pager adapter when
      // it exists.
      mTrip = new Gson().fromJson(response, TripBean.class);
      if (mPagerAdapter != null && mTrip != null) {
        mPagerAdapter.setTripBean(mTrip);
      }

    } else if (url.startsWith(HttpRequestHelper.teamLocationsUrl)) {
      lock.lock();
      try {
        // Replies after mTrip is marked finished are ignored; a null mTrip does not block them.
        if (mTrip == null || !mTrip.getFinish()) {
          Gson gson = new Gson();
          TeamUserLocationBean teamUserLocationBean = gson.fromJson(response, TeamUserLocationBean.class);
          // This endpoint signals success with code 200, unlike the others, which use 0.
          if (teamUserLocationBean.getCode() == 200) {
            TeamUserLocationBean.DataBean data = teamUserLocationBean.getData();
            List<TeamUserLocationBean.DataBean.ResultsBean> dataResults = data.getResults();
            if (traceType == 2) {
              //猎人
              if (dataResults != null && dataResults.size() > 0) {
                for (TeamUserLocationBean.DataBean.ResultsBean bean : dataResults) {
                  if (bean == null) {
                    continue;
                  }
                  //获取props数据并解析
                  String props = bean.getProps();
                  // props is a JSON string per member carrying its own traceType, userName and
                  // oid.
                  JSONObject propsObj = new JSONObject(props);
                  int traceTypeFlag = propsObj.optInt("traceType");
                  String traceFlagStr = String.valueOf(traceTypeFlag);
                  String userName = propsObj.optString("userName");
                  String oid = propsObj.optString("oid");
                  String userId = bean.getUserid();
                  LatLng loction = new LatLng(Double.parseDouble(bean.getLatitude()), Double.parseDouble(bean.getLongitude()));
                  if (serverCreateTimeMap.containsKey(userId)) {
                    //如果有这个用户在,如果最近更新时间小于地图上面记录过的serverCreateTime,就不刷新地图,否则就刷新地图
                    long updateTime = serverCreateTimeMap.get(userId);
                    if (bean.getServerrecvtime() < updateTime) {
                      continue;
                    } else {
                      if (bean.getServerrecvtime() != 0) {
                        serverCreateTimeMap.put(userId, bean.getServerrecvtime());
                      }
                    }
                  } else {
                    //如果没有这个用户,就保存最新的serverCreateTime,然后刷新地图
                    if (bean.getServerrecvtime() != 0) {
                      serverCreateTimeMap.put(userId, bean.getServerrecvtime());
                    }
                  }
                  if (userId.equals("0")) {
                    //只有userId是0,不想刷新地图
                    continue;
                  } else if (userId.equals(String.valueOf(UserInfoBean.getMyInfo().id))) {
                    //如果是自己,不想刷新地图
                    continue;
                  } else {
                    if (traceFlagStr.equals("1")) {
                      //traceType为1的用户只刷新到当前的雷达上面
                      traceRadarFragment.updateMyLocation(myGPSLocation, loction);
                      continue;
                    } else if (traceFlagStr.equals("-1") || traceFlagStr.equals("0")) {
                      //traceType为-1或0时不刷新地图
                      continue;
                    }

                    //其他情况都是有经纬度的人,可以在地图上移动
                    if (trackerMarkersMap.containsKey(Integer.parseInt(userId))) {
                        Marker marker = trackerMarkersMap.get(Integer.parseInt(userId));
                      if (marker != null) {
                        //如果这个用户已经在地图上存在marker类了，可以更新名字和经纬度及显示是否正在说话
                        Map<String, Double> voiceMap = TraceActivity.getVoiceMap();

                        // A fresh marker view is inflated on each update, so name, oid, mic badge
                        // and avatar are redrawn every poll; the icon is set once the avatar loads
                        // or fails.
                        View markerView = LayoutInflater.from(mContext).inflate(R.layout.tracker_map_avatar_marker, mapView, false);
                        CircleImageView circleImageView = (CircleImageView) markerView.findViewById(R.id.markerIcon);
                        TextView name = (TextView) markerView.findViewById(R.id.name);
                        ImageView small_mic_icon = (ImageView) markerView.findViewById(R.id.small_mic_icon);
                        TextView oidTv = (TextView) markerView.findViewById(R.id.oidTv);
                        name.setText(userName);
                        oidTv.setText(oid);

                        if (voiceMap != null && voiceMap.containsKey(userId)) {
                          Double value = voiceMap.get(userId);
                          // A voice level of 0.25 or more in TraceActivity's voice map shows the
                          // mic badge.
                          if (value != null && value >= 0.25) {
                            //对方正在讲话
                            small_mic_icon.setVisibility(View.VISIBLE);
                          } else {
                            //对方没有说话,隐藏图标
                            small_mic_icon.setVisibility(View.INVISIBLE);
                          }
                        } else {
                          small_mic_icon.setVisibility(View.INVISIBLE);
                        }
                        String headUrl = CommonUtil.getImagePath(bean.getHeadurl(), null, 0);
                        if (headUrl.equals("null") || headUrl.equals("") || headUrl.equals("(null)")) {
                          //如果用户头像为空的话，直接显示默认头像
                          circleImageView.setImageResource(R.drawable.ic_default_head);
                          marker.setIcon(BitmapDescriptorFactory.fromView(markerView));
                        } else {
                          Glide.with(mContext).load(headUrl).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                              circleImageView.setImageResource(R.drawable.ic_default_head);
                              marker.setIcon(BitmapDescriptorFactory.fromView(markerView));
                              return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                              circleImageView.setImageDrawable(resource);
                              marker.setIcon(BitmapDescriptorFactory.fromView(markerView));
                              return false;
                            }
                          }).into(circleImageView);
                        }


                        // The marker glides to the new point over 1 s and its position is set
                        // explicitly when the glide ends.
                        com.amap.api.maps.model.animation.Animation animation = new TranslateAnimation(loction);
                        animation.setDuration(1000);
                        animation.setAnimationListener(new com.amap.api.maps.model.animation.Animation.AnimationListener() {
                          @Override
                          public void onAnimationStart() {

                          }

                          @Override
                          public void onAnimationEnd() {
                            marker.setPosition(loction);
                          }
                        });
                        marker.setAnimation(animation);
                        marker.startAnimation();
                      }
                    } else {
                      // No marker exists until Glide calls back, so each callback checks the map
                      // again and only the first finished load adds a marker for the user.
                      MarkerOptions markerOption = new MarkerOptions();
                      markerOption.position(loction);
                      View markerView = LayoutInflater.from(mContext).inflate(R.layout.tracker_map_avatar_marker, mapView, false);
                      CircleImageView iconView = (CircleImageView) markerView.findViewById(R.id.markerIcon);
                      ImageView small_mic_icon = (ImageView) markerView.findViewById(R.id.small_mic_icon);
                      TextView oidTv = (TextView) markerView.findViewById(R.id.oidTv);
                      small_mic_icon.setVisibility(View.INVISIBLE);
                      TextView name = (TextView) markerView.findViewById(R.id.name);
                      name.setText(userName);
                      oidTv.setText(oid);
                      String headUrl = CommonUtil.getImagePath(bean.getHeadurl(), null, 0);
                      if (headUrl.equals("null") || headUrl.equals("") || headUrl.equals("(null)")) {
                        //如果用户头像为空的话，直接显示默认头像
                        if (trackerMarkersMap != null && (!trackerMarkersMap.containsKey(Integer.parseInt(userId)))) {
                          iconView.setImageResource(R.drawable.ic_default_head);
                          markerOption.icon(BitmapDescriptorFactory.fromView(markerView));
                          markerOption.setFlat(true);
                          markerOption.zIndex(-1);
                          Marker marker = aMap.addMarker(markerOption);
                          trackerMarkersMap.put(Integer.parseInt(userId), marker);
                        }
                      } else {
                        Glide.with(mContext).load(headUrl).listener(new RequestListener<Drawable>() {
                          @Override
                          public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (trackerMarkersMap != null && (!trackerMarkersMap.containsKey(Integer.parseInt(userId)))) {
                              iconView.setImageResource(R.drawable.ic_default_head);
                              markerOption.icon(BitmapDescriptorFactory.fromView(markerView));
                              markerOption.setFlat(true);
                              markerOption.zIndex(-1);
                              Marker marker = aMap.addMarker(markerOption);
                              trackerMarkersMap.put(Integer.parseInt(userId), marker);
                            }
                            return false;
                          }

                          @Override
                          public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (trackerMarkersMap != null && (!trackerMarkersMap.containsKey(Integer.parseInt(userId)))) {
                              iconView.setImageDrawable(resource);
                              markerOption.icon(BitmapDescriptorFactory.fromView(markerView));
                              markerOption.setFlat(true);
                              markerOption.zIndex(-1);
                              Marker marker = aMap.addMarker(markerOption);
                              trackerMarkersMap.put(Integer.parseInt(userId), marker);
                            }
                            return false;
                          }
                        }).into(iconView);
                      }
                    }
                  }
                }
              }
            } else if (traceType == 1) {
              //玩家
              if (distanceList == null) {
                // distanceList and trackerLocationResultList are rebuilt per reply, and only
                // members whose traceType is 2 count toward them.
                distanceList = new ArrayList<>();
              }
              distanceList.clear();

              if (trackerLocationResultList != null) {
                trackerLocationResultList.clear();
              }

              if (dataResults != null && dataResults.size() > 0) {
                for (TeamUserLocationBean.DataBean.ResultsBean bean : dataResults) {
                  if (bean == null) {
                    continue;
                  }
                  String props = bean.getProps();
                  JSONObject propsObj = new JSONObject(props);
                  int traceTypeFlag = propsObj.optInt("traceType");
                  String traceFlagStr = String.valueOf(traceTypeFlag);
                  String userName = propsObj.optString("userName");
                  String userId = bean.getUserid();
                  if (serverCreateTimeMap.containsKey(userId)) {
                    //如果有这个用户在,如果最近更新时间小于地图上面记录过的serverCreateTime,就不刷新地图,否则就刷新地图
                    long updateTime = serverCreateTimeMap.get(userId);
                    if (bean.getServerrecvtime() < updateTime) {
                      continue;
                    } else {
                      if (bean.getServerrecvtime() != 0) {
                        serverCreateTimeMap.put(userId, bean.getServerrecvtime());
                      }
                    }
                  } else {
                    //如果没有这个用户,就保存最新的serverCreateTime,然后刷新地图
                    if (bean.getServerrecvtime() != 0) {
                      serverCreateTimeMap.put(userId, bean.getServerrecvtime());
                    }
                  }
                  if (userId.equals("0")) {
                    //只有userId是0,不想刷新地图
                    continue;
                  } else if (userId.equals(String.valueOf(UserInfoBean.getMyInfo().id))) {
                    //如果是自己,不想刷新地图
                    continue;
                  } else {
                    if (traceFlagStr.equals("-1") || traceFlagStr.equals("0")) {
                      //traceType为-1或0时不刷新地图
                      continue;
                    } else if (traceFlagStr.equals("2")) {
                      //如果此人是猎人,记录其经纬度和add到地图
                      if (!trackerLocationResultList.contains(bean)) {
                        trackerLocationResultList.add(bean);
                      }
                      LatLng nowLocation = new LatLng(Double.parseDouble(bean.getLatitude()), Double.parseDouble(bean.getLongitude()));
                      float distance = AMapUtils.calculateLineDistance(myGPSLocation, nowLocation);
                      distanceList.add(distance);
                      if (!allTrackerMarkersMap.containsKey(Integer.parseInt(userId))) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(nowLocation);
                        markerOptions.icon(BitmapDescriptorFactory.fromView(LayoutInflater.from(mActivity).inflate(R.layout.tracker_map_red_marker, mapView, false)));
                        markerOptions.setFlat(true);
                        markerOptions.anchor(0.5f, 0.5f);
                        markerOptions.zIndex(-1);
                        // Markers start hidden; they show when isNeedAnimation is on, the user is
                        // within 100 m, or the user was hit by the last blast.
                        markerOptions.visible(false);
                        Marker marker = aMap.addMarker(markerOptions);
                        allTrackerMarkersMap.put(Integer.parseInt(userId), marker);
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
                        com.amap.api.maps.model.animation.Animation animation = new TranslateAnimation(nowLocation);
                        animation.setDuration(1000);
                        marker.setAnimation(animation);
                        marker.startAnimation();
                      } else {
                       Marker marker = allTrackerMarkersMap.get(Integer.parseInt(userId));
                        if (marker != null) {
                          // Hidden first and shown again by the same rules, so a user who moved
                          // beyond 100 m disappears.
                          marker.setVisible(false);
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
                          com.amap.api.maps.model.animation.Animation animation = new TranslateAnimation(nowLocation);
                          animation.setDuration(1000);
                          marker.setAnimation(animation);
                          marker.startAnimation();
                        }
                      }
                    }
                  }
                }
              } else {
                // A reply without members clears the danger level.
                EventBus.getDefault().post(new DangerLevelEvent(-1));
                dangerLevel = -1;
              }
              // The nearest distance sets the level: above 100 and below 200 m is 0, above 0 up to
              // 100 m is 1, above 200 m is -1. Levels 0 and 1 post only on change, so -1 then 150
              // m posts level 0 and a later 80 m posts level 1; above 200 m always re-posts -1,
              // and exactly 200 m or 0 m changes nothing.
              if (distanceList != null && distanceList.size() > 0) {
                float realDistance = Collections.min(distanceList);
                if (realDistance > 100 && realDistance < 200) {
                  if (dangerLevel == -1) {
                    EventBus.getDefault().post(new DangerLevelEvent(0));
                    dangerLevel = 0;
                    MessageAnimationEvent event = new MessageAnimationEvent("two_hundred_meter", "小心！追踪者离你\n200m");
                    EventBus.getDefault().post(event);
                  } else if (dangerLevel == 1) {
                    EventBus.getDefault().post(new DangerLevelEvent(0));
                    dangerLevel = 0;
                    MessageAnimationEvent event = new MessageAnimationEvent("two_hundred_meter", "小心！追踪者离你\n200m");
                    EventBus.getDefault().post(event);
                  }
                } else if (realDistance > 0 && realDistance <= 100) {
                  if (dangerLevel == -1) {
                    MessageAnimationEvent event = new MessageAnimationEvent("one_hundred_meter", "快跑！追踪者离你\n100m");
                    EventBus.getDefault().post(event);
                    EventBus.getDefault().post(new DangerLevelEvent(1));
                    dangerLevel = 1;
                  } else if (dangerLevel == 0) {
                    MessageAnimationEvent event = new MessageAnimationEvent("one_hundred_meter", "快跑！追踪者离你\n100m");
                    EventBus.getDefault().post(event);
                    EventBus.getDefault().post(new DangerLevelEvent(1));
                    dangerLevel = 1;
                  }
                } else if (realDistance > 200) {
                  EventBus.getDefault().post(new DangerLevelEvent(-1));
                  dangerLevel = -1;
                }
              } else {
                EventBus.getDefault().post(new DangerLevelEvent(-1));
                dangerLevel = -1;
              }
            }
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      } finally {
        lock.unlock();
      }
    } else if (url.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
      // errorCode 0 carries the score in message; finishDesc, or a default string when empty, is
      // shown with it.
      try {
        JSONObject obj = new JSONObject(response);
        int errorCode = obj.optInt("errorCode");
        String finishDesc = obj.optString("finishDesc", "");
        if (errorCode == 0) {
          int score = obj.optInt("message");
          if (taskSelectListener != null) {
            String display = StringUtils.isEmpty(finishDesc) ? getString(R.string.task_complete) : finishDesc;
            taskSelectListener.onLocationFinished(getCurrentLocationTask(), display, score);
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if (url.startsWith("api/mobile/base-tasks/next")) {
      // Code 0 with data opens the next task. No data means the location has no next task, so its
      // score is requested; 10005 reloads, 10000 and 10003 are ignored, and other codes toast the
      // message.
      try {
        JSONObject jObj = new JSONObject(response);
        int code = jObj.optInt("code");
        if (code == 0) {
          //服务器拿回来的下一个任务
          JSONObject data = jObj.optJSONObject("data");
          if (data != null) {
            if (data.has("arModel")) {
              String arModelUrl = data.optString("arModel");
              data.put("arModel", arModelUrl);
            }
            if (data.has("newARModel")) {
              String newARModelUrl = data.optString("newARModel");
              data.put("newARModel", newARModelUrl);
            }
            TaskBean bean = TasktourApplication.getGson().fromJson(data.toString(), TaskBean.class);
            // A task without a status is treated as unlocked.
            if (bean.getStatus() == null || "null".equals(bean.getStatus()) || "".equals(bean.getStatus())) {
              bean.setStatus("unlock");
            }
            if (taskSelectListener != null) {
              // With a taskSelectListener set, STORY tasks go to it and other tasks open
              // task_trace_detail, unless that screen is already current.
              if ("STORY".equals(bean.type)) {
                taskSelectListener.onTaskSelected(bean);
              } else {
                Fragment fragment = TraceActivity.getCurrentFragment();
                if (fragment != null && "task_trace_detail".equalsIgnoreCase(fragment.getTag())) {
                  return;
                }
                mFragmentAppearListener.requestAppear("task_trace_detail", true, false, bean);
              }
            }
          } else {
            //没有下一个任务时，获取当前位置任务的得分
            HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), TraceFragment.this);
          }
        } else if (code == 10000 || code == 10003) {

        } else if (code == 10005) {
          getData();
        } else {
          ToastUtil.showToast(jObj.optString("message"));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (url.startsWith("api/mobile/team-task-progresses/create")) {
      // errorCode 1 with data and the default case both open the selected task: the list for
      // content modes 0 and 1, the next base task for 2 and 3. With no selection nothing opens.
      if (getTrip() == null || getMyTeam() == null) {
        return;
      }
      LocationTaskBean locationTaskBean = null;
      if (mSelectedLocationTaskesMarker != null) {
        locationTaskBean = mSelectedLocationTaskesMarker.mLocationTaskBean;
      }
      try {
        JSONObject obj = new JSONObject(response);
        int errorCode = obj.optInt("errorCode", 0);
        if (errorCode == 1) {
          JSONObject data = obj.optJSONObject("data");
          if (data != null) {
            int taskLocationId = data.optInt("taskLocationId", 0);
            if (locationTaskBean != null) {
              TraceActivity.setCurrentLocationTask(locationTaskBean);
              if (locationTaskBean.getContentMode() == 0 || locationTaskBean.getContentMode() == 1) {
                if (mFragmentAppearListener != null) {
                  mFragmentAppearListener.requestAppear("trace_task_list", true, false);
                }
              } else if (locationTaskBean.getContentMode() == 2 || locationTaskBean.getContentMode() == 3) {
                HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), locationTaskBean.getId(), getMyTeam(), TraceFragment.this);
              }
            }
          }
        } else if (errorCode == 2) {
          // errorCode 2 reloads everything through getData.
          getData();
        } else {
          if (locationTaskBean != null) {
            TraceActivity.setCurrentLocationTask(locationTaskBean);
            if (locationTaskBean.getContentMode() == 0 || locationTaskBean.getContentMode() == 1) {
              if (mFragmentAppearListener != null) {
                mFragmentAppearListener.requestAppear("trace_task_list", true, false);
              }
            } else if (locationTaskBean.getContentMode() == 2 || locationTaskBean.getContentMode() == 3) {
              HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), locationTaskBean.getId(), getMyTeam(), TraceFragment.this);
            }
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if (url.startsWith("api/mobile/team-task-progresses/sync")) {
      try {
        // errorCode 0 opens the task named by locationTaskId; errorCode 1 restarts the
        // auto-receive timer.
        if (getTrip() == null) {
          return;
        }
        JSONObject obj = new JSONObject(response);
        int errorCode = obj.optInt("errorCode", -1);
        if (errorCode == 0) {
          JSONObject data = obj.optJSONObject("data");
          long locationTaskId = data.optLong("locationTaskId", 0);
          if (locationTaskId != 0) {
            LocationTaskBean locationTask = getTrip().findLocationById(locationTaskId);
            TraceActivity.setCurrentLocationTask(locationTask);
            if (locationTask.getContentMode() == 0 || locationTask.getContentMode() == 1) {
              if (mFragmentAppearListener != null) {
                mFragmentAppearListener.requestAppear("trace_task_list", true, false);
              }
            } else if (locationTask.getContentMode() == 2 || locationTask.getContentMode() == 3) {
              HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), locationTask.getId(), getMyTeam(), TraceFragment.this);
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
        // Code 0 reports the trip finished; a reply that is not JSON is rethrown as a
        // RuntimeException.
        JSONObject jObj = new JSONObject(response);
        if (jObj.optInt("code") == 0) {
          if (mListener != null) {
            mListener.onTripFinished(10000);
          }
        }
      } catch (JSONException e) {
        throw new RuntimeException(e);
      }
    } else if (url.startsWith("api/mobile/location-tasks/listAndStatus")) {
      // Applies the task list, feeds the pager (built on first use with saftyTime and
      // mCreatedType), refreshes the camera, notifies the host, and either resumes a story task
      // left at status 0 or starts the auto-receive timer.
      if (getTrip() == null || getMyTeam() == null) {
        return;
      }
      parserStatusOfLocationTaskes(response);
      if (mPagerAdapter == null) {
        mPagerAdapter = new TracePageViewAdapter(getContext(), mCanDoCardLocationTaskBeans, saftyTime, mCreatedType);
        if (mTrip != null) {
          mPagerAdapter.setTripBean(mTrip);
        }
        mPagerAdapter.setOnLocationSelectListener(this);
        location_taskes_pager.setAdapter(mPagerAdapter);
      } else {
        mPagerAdapter.setDataList(mCanDoCardLocationTaskBeans);
        mPagerAdapter.notifyDataSetChanged();
      }
      // traceType 0 and 2 only center on the user; traceType 1 draws and tours the task markers.
      if (traceType == 0 || traceType == 2) {
        refreshTrackerMarker();
      } else {
        refreshMarkersToMap();
      }
      if (this.mListener != null) {
        mListener.onRefreshDataFinished();
      }

      // A story at status 0 with a location id reopens that task: its precondition when the id
      // matches taskId, otherwise the list; content modes 2 and 3 request the next base task. That
      // path returns before the auto-receive timer starts.
      if (this.taskStoryInfo != null && !"null".equals(taskStoryInfo) && !"".equals(taskStoryInfo)) {
        try {
          JSONObject taskStoryInfoObj = new JSONObject(taskStoryInfo);
          long locationTaskId = taskStoryInfoObj.optLong("locationTaskId", 0);
          long taskId = taskStoryInfoObj.optLong("taskId", 0);
          long taskStatus = taskStoryInfoObj.optLong("status", 1);
          if (taskStatus == 0 && locationTaskId != 0) {
            LocationTaskBean locationTask = getTrip().findLocationById(locationTaskId);
            TraceActivity.setCurrentLocationTask(locationTask);
            if (locationTask.getContentMode() == 0 || locationTask.getContentMode() == 1) {
              TaskBean task = locationTask.getPreconditionTask();
              if (task != null && task.getId().longValue() == taskId) {
                if (mFragmentAppearListener != null) {
                  mFragmentAppearListener.requestAppear("task_trace_detail", true, false, task);
                }
              } else {
                if (mFragmentAppearListener != null) {
                  mFragmentAppearListener.requestAppear("trace_task_list", true, false);
                }
              }
            } else if (locationTask.getContentMode() == 2 || locationTask.getContentMode() == 3) {
              HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), locationTask.getId(), getMyTeam(), TraceFragment.this);
            }
            return;
          }

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      startAutoReceiveLocationTimer();
    } else if (url.startsWith("api/mobile/trace-use-equip")) {
      //该响应无需处理
    } else if (url.startsWith("api/mobile/story/getTaskStoryGo")) {
      // Keeps the story reply and requests the task list with the first task's updateDate, or 0
      // when the trip has no tasks.
      if (getTrip() == null) {
        return;
      }
      this.taskStoryInfo = response;
      //刷新任务列表
      long lastUpdateDate = 0;
      if (getTrip().getLocationTasks() != null && getTrip().getLocationTasks().size() != 0) {
        lastUpdateDate = getTrip().getLocationTasks().get(0).getTripUpdateDate();
      }
      HttpRequestHelper.getInstance().getLocationTaskListStatus(getTrip(), getMyTeam(), lastUpdateDate, TraceFragment.this);
    } else if (url.startsWith("api/mobile/trace-team-trip-summary")) {
      // Loads tasks from the database when the trip has none, and requests the task story unless
      // the plot dialog is showing.
      if (getTrip() != null) {
        if (getTrip().getLocationTasks() == null || getTrip().getLocationTasks().size() == 0) {
          getTrip().setLocationTasks(DBManager.getInsatance().getAllLocatontasksByModelId(getTrip().getMyTripModelId()));
        }
        if (!isShowPlotDialog()) {
          HttpRequestHelper.getInstance().getTaskStoryGo(getTrip().getId(), getMyTeam().getId(), TraceFragment.this);
        }
      }
      LogUtils.e(response);
      // Code 0 applies the summary: the role, safety time, hide cooling, radii and poll rate.
      traceTeamTripSummary = new Gson().fromJson(response, TraceTeamTripSummary.class);
      if (traceTeamTripSummary.getCode() == 0) {
        TraceTeamTripSummary.DataBean data = traceTeamTripSummary.getData();
        traceType = data.getMyType();//1:玩家；2：猎人
        saftyTime = data.getSaftyTime();
        if (mPagerAdapter != null) {
          mPagerAdapter.setSaftyTime(saftyTime);
        }
        hideCooling = data.getHideCooling();
        // A radius of 0 falls back to 50 m for the blast area and 30 m for touching a mine.
        boomedRange = data.getL_radis() == 0 ? 50 : data.getL_radis();
        touchRange = data.getT_radis() == 0 ? 30 : data.getT_radis();
        // r_rate is in seconds and the rate is at least 1000 ms: r_rate 3 gives 3000, r_rate 0
        // gives 1000.
        searchRate = data.getR_rate() * 1000;
        searchRate = searchRate <= 0 ? 1000 : searchRate;
        // Sends another poll right away; any pending poll message is left in place.
        searchHandler.sendEmptyMessage(1);

        // The border is parsed at most once and only while cushionTime is still 0 or less, and pen
        // needs 3 or more points.
        if (!hasGameFence && data.getMapPen() != null && cushionTime <= 0) {
          try {
            JSONObject mapPenObj = new JSONObject(data.getMapPen());
            if (mapPenObj.has("pen")) {
              JSONArray mapPenArray = mapPenObj.optJSONArray("pen");
              if (mapPenArray != null && mapPenArray.length() >= 3) {
                List<DPoint> latLngList = new ArrayList<>();
                for (int i = 0; i < mapPenArray.length(); i++) {
                  // Each pen entry is a two-number array; the second value is passed as the DPoint
                  // latitude and the first as its longitude.
                  JSONArray latLonData = (JSONArray) mapPenArray.get(i);
                  double latF = (Double) latLonData.get(0);
                  double lonF = (Double) latLonData.get(1);
                  latLngList.add(new DPoint(lonF, latF));
                }
                borderColor = mapPenObj.optString("borderColor");
                fillColor = mapPenObj.optString("fillColor");
                borderOpacity = mapPenObj.optInt("borderOpacity");
                fillOpacity = mapPenObj.optInt("fillOpacity");
                borderWidth = mapPenObj.optInt("borderWidth");
                borderType = mapPenObj.optInt("borderType");
                cushionTime = mapPenObj.optInt("cushionTime");
                drawPolygon(latLngList);
                hasGameFence = true;
              }
            }
          } catch (JSONException e) {
            XToastUtil.showTextToast(mActivity, "围栏数据加载失败");
            e.printStackTrace();
          }
        }

        List<TraceTeamTripSummary.DataBean.MinesBean> minesBeanList = data.getMines();
        if (minesBeanList != null && minesBeanList.size() > 0) {
          if (traceType == 1) {
            //玩家
            for (TraceTeamTripSummary.DataBean.MinesBean bean : minesBeanList) {
              if (bean.getUserId() == UserInfoBean.getMyInfo().getId() && bean.getStatus() != 1 && bean.getStatus() != 2) {
                //只处理自己布下且状态不是1或2的雷
                if (!boomMarkersMap.containsKey(bean.getEquipId())) {
                  // Each mine gets one marker and one touchRange circle keyed by equipId; keys
                  // already present are skipped, so repeated summaries add nothing.
                  LatLng newLatLng = new LatLng(bean.getLat(), bean.getLon());
                  MarkerOptions markerOptions = new MarkerOptions();
                  markerOptions.position(newLatLng);
                  View markerView = LayoutInflater.from(mActivity).inflate(R.layout.tracker_map_marker, mapView, false);
                  ImageView iconView = (ImageView) markerView.findViewById(R.id.markerIcon);
                  iconView.setImageResource(R.mipmap.ic_boom);
                  markerOptions.icon(BitmapDescriptorFactory.fromView(markerView));
                  markerOptions.setFlat(false);
                  markerOptions.anchor(0.5f, 0.5f);
                  markerOptions.zIndex(-2);
                  Marker marker = aMap.addMarker(markerOptions);
                  boomMarkersMap.put(bean.getEquipId(), marker);
                  if (!boomMarkersMap1.containsKey(bean.getEquipId())) {
                    boomMarkersMap1.put(bean.getEquipId(), marker);
                  }
                }
                String equipId = bean.getEquipId();
                if (!boomCirclesMap.containsKey(equipId)) {
                  LatLng newLatLng = new LatLng(bean.getLat(), bean.getLon());
                  Circle circle = aMap.addCircle(new CircleOptions().
                          center(newLatLng).
                          radius(touchRange).
                          strokeColor(getResources().getColor(R.color.red_bg_1594F)).
                          fillColor(getResources().getColor(R.color.red_bg_1594F))
                          .strokeWidth(0.5f));
                  boomCirclesMap.put(equipId, circle);
                }
              }
            }
          } else if (traceType == 2) {
            //猎人
            repair = data.getRepair();
            // The buttons are disabled and the blast point is restored, first from the cache and
            // then from any mine listing this user as a toucher.
            if (repair > 0) {
              TrackerBtnUnUseEvent scanEvent = new TrackerBtnUnUseEvent();
              scanEvent.setRepair(1);
              EventBus.getDefault().post(scanEvent);
              //先读取缓存中记录的被炸位置
              double boomedLocationLat = 0;
              double boomedLocationLon = 0;
              // These strings are cached by traceMineEvent; a mine whose touchers list contains
              // the user's id replaces them and starts the blast framing loop.
              if (SPUtils.getInstance("BOOMED_GEOFENCE").contains("BOOMED_GEOFENCE_LAT")) {
                String latString = SPUtils.getInstance("BOOMED_GEOFENCE").getString("BOOMED_GEOFENCE_LAT");
                boomedLocationLat = Double.parseDouble(latString);
              }
              if (SPUtils.getInstance("BOOMED_GEOFENCE").contains("BOOMED_GEOFENCE_LON")) {
                String lonString = SPUtils.getInstance("BOOMED_GEOFENCE").getString("BOOMED_GEOFENCE_LON");
                boomedLocationLon = Double.parseDouble(lonString);
              }
              for (TraceTeamTripSummary.DataBean.MinesBean bean : data.getMines()) {
                String touchers = bean.getTouchers();
                if (touchers == null || touchers.equals("null") || touchers.equals("")) {
                  continue;
                }
                // touchers is a comma-separated list of user ids.
                List<String> touchPlayers = Arrays.asList(touchers.split(","));
                if (touchPlayers.contains(String.valueOf(UserInfoBean.getMyInfo().getId()))) {
                  boomedLocationLat = bean.getLat();
                  boomedLocationLon = bean.getLon();
                  MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("tracemine", "触发地雷\n请在红圈内修复", bean.getEquipId());
                  Message boomMessage = Message.obtain();
                  boomMessage.what = 1;
                  Bundle bundle1 = new Bundle();
                  bundle1.putDouble("lat", boomedLocationLat);
                  bundle1.putDouble("lon", boomedLocationLon);
                  boomMessage.setData(bundle1);
                  boomBoundsHandler.sendMessage(boomMessage);
                  EventBus.getDefault().post(messageAnimationEvent);
                  break;
                }
              }
              // The blast fence is added only when both values are positive.
              if (boomedLocationLat > 0 && boomedLocationLon > 0) {
                DPoint dPoint = new DPoint();
                dPoint.setLatitude(boomedLocationLat);
                dPoint.setLongitude(boomedLocationLon);
                if (mGeoFenceClient != null) {
                  mGeoFenceClient.addGeoFence(dPoint, boomedRange, "boomed_id");
                }
              }
            }

            // Every mine whose status is not 1 gets a touchRange fence keyed by equipId, so
            // entering it reaches the receiver's mine branch.
            for (TraceTeamTripSummary.DataBean.MinesBean bean : minesBeanList) {
              if (bean.getStatus() == 1) {
                //status为1的雷不添加围栏
                continue;
              }
              DPoint dPoint = new DPoint();
              dPoint.setLatitude(bean.getLat());
              dPoint.setLongitude(bean.getLon());
              String equipId = bean.getEquipId();
              if (mGeoFenceClient != null) {
                mGeoFenceClient.addGeoFence(dPoint, touchRange, equipId);
              }
            }
          }
        }

      }

      // 从缓存中取出未提交的地雷记录,如果有值则重新提交
      if (getTrip() != null)  {
        // This runs whatever code the summary had, and requestTraceMine reads the same store again
        // before sending.
        MMKV mmkv = MMKV.mmkvWithID("trace_mine_not_boom");
        if (mmkv.contains("isTraceMine_" + getTrip().getId())) {
          String traceMineCustomId = mmkv.decodeString("isTraceMine_" + getTrip().getId(), "");
          if (!"".equals(traceMineCustomId) && !"null".equals(traceMineCustomId)) {
            String traceMineJson = mmkv.decodeString("trace_mine_not_boom_" + traceMineCustomId);
            if (traceMineJson != null) {
              try {
                JSONObject traceMineObj = new JSONObject(traceMineJson);
                String customId = traceMineObj.optString("customId");
                requestTraceMine(customId, traceMineObj.optDouble("lat"), traceMineObj.optDouble("lon"), "serverPoint");
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }
        }
      }
    }
  }

    public void setOnTaskSelectListener(OnTaskSelectListener taskSelectListener) {
        this.taskSelectListener = taskSelectListener;
    }

    /**
     * Positional values: traceType, mapStyle, mCreatedType. Missing trailing values keep their
     * current fields, and each present value must be an Integer for the cast.
     */
    @Override
    public void setParameters(Object... objects) {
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
     * Replaces the stored summary with one pushed from elsewhere; nothing is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTraceTeamTripSummary(final TraceTeamTripSummaryEventBus event) {
        this.traceTeamTripSummary = event.getTraceTeamTripSummary();
    }

    /**
     * Only for this trip and team and only for traceType 2: shows the safe-area dialog and
     * vibrates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTrackerSafeArea(MsgToTracker event) {
        if (getTrip() == null || getMyTeam() == null || event.getTripid() != getTrip().getId() || event.getTeamid() != getMyTeam().getId()) {
            return;
        }
        if (traceType == 2) {
            TrackerSafeAreaTipDialog trackerSafeAreaTipDialog = new TrackerSafeAreaTipDialog(mContext);
            if (!trackerSafeAreaTipDialog.isShowing()) {
                // 获取Vibrator服务
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(1500); // 单次震动1.5秒
                trackerSafeAreaTipDialog.show();
            }
        }
    }

    /**
     * Creates the 2 s timer when none exists and starts it unless it is already running; destroy
     * sets the field to null, so a later call builds a fresh executor.
     */
    public void startAutoReceiveLocationTimer() {
        if (autoReceiveLocationTimer == null) {
            autoReceiveLocationTimer = new AutoReceiveLocationTimer(2000);
        }
        if (!autoReceiveLocationTimer.isRunning) {
            autoReceiveLocationTimer.start();
        }
    }

    /**
     * Reloads everything through getData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshBoomEvent(RefreshBoomEvent event) {
        getData();
    }

    /**
     * A mine went off in this trip and team. traceType 1 removes the mine's overlays, records the
     * other users hit, announces their count, shows a blast circle and their markers, and clears
     * both after 10 s. traceType 2 removes the fence, caches the blast point, marks any report
     * done and runs the blast reaction once per mine.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceMineEvent(TraceMineEvent event) {
        if (getTrip() == null || getMyTeam() == null || getTrip().getFinish()) {
            return;
        }
        if (event.getTripid() != getTrip().getId() || event.getTeamid() != getMyTeam().getId()) {
            return;
        }
        TraceMineEvent.ActiondataBean actiondataBean = event.getActiondata();
        String equipId = actiondataBean.getEquipId();
        if (traceType == 1) {
            //删除之前地雷覆盖物
            if (boomMarkersMap.containsKey(equipId)) {
                Marker marker = boomMarkersMap.get(equipId);
                if (marker != null) {
                    marker.remove();
                }
                boomMarkersMap.remove(equipId);
            }
            if (boomCirclesMap.containsKey(equipId)) {
                Circle circle = boomCirclesMap.get(equipId);
                if (circle != null) {
                    circle.remove();
                }
                boomCirclesMap.remove(equipId);
            }

            //被炸弹炸中的送货员
            List<TraceMineEvent.ActiondataBean.TrackersBean> trackers = actiondataBean.getTrackers();
            List<TraceMineEvent.ActiondataBean.TrackersBean> trackerList = new ArrayList<>();
            if (trackers != null && trackers.size() > 0) {
                // The hit list is cleared only when the event names at least one user; the local
                // user is never added.
                boomedTrackerMarkersMap.clear();
                for (TraceMineEvent.ActiondataBean.TrackersBean trackersBean : trackers) {
                    if (trackersBean.getUserId() != UserInfoBean.getMyInfo().getId()) {
                        trackerList.add(trackersBean);
                        boomedTrackerMarkersMap.add(trackersBean.getUserId());
                    }
                }
            }
            //提示多少人触发了地雷
            MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("trigger_mines", trackerList.size() + " 人触发地雷");
            EventBus.getDefault().post(messageAnimationEvent);
            //在地图上展示出来炸到的送货员
            LatLng latLng = new LatLng(Double.parseDouble(actiondataBean.getLat()), Double.parseDouble(actiondataBean.getLon()));
            // The circle is kept only by the delayed runnable, which removes it 10 s later.
            Circle circle = aMap.addCircle(new CircleOptions().center(latLng).
                    radius(boomedRange).
                    strokeColor(getResources().getColor(R.color.red_bg_1594F)).
                    fillColor(getResources().getColor(R.color.red_bg_1594F)).
                    strokeWidth(0.5f));
            for (TraceMineEvent.ActiondataBean.TrackersBean trackerBean : trackerList) {
                if (allTrackerMarkersMap != null && allTrackerMarkersMap.containsKey(trackerBean.getUserId())) {
                    Marker marker = allTrackerMarkersMap.get(trackerBean.getUserId());
                    if (marker != null && !marker.isVisible()) {
                        marker.setVisible(true);
                    }
                }
            }
            //十秒后移除炸点范围并清空被炸列表
            mapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (circle != null) {
                        circle.remove();
                    }
                    boomedTrackerMarkersMap.clear();
                }
            }, 10000);
        } else if (traceType == 2) {
            //移除被触发地雷对应的地理围栏
            List<GeoFence> fences = mGeoFenceClient.getAllGeoFence();
            // Stops after the first fence with the mine's equipId.
            for (GeoFence fence : fences) {
                if (fence.getCustomId().equals(equipId)) {
                    mGeoFenceClient.removeGeoFence(fence);
                    break;
                }
            }
            //缓存炸位置
            SPUtils.getInstance("BOOMED_GEOFENCE").put("BOOMED_GEOFENCE_LAT", actiondataBean.getLat());
            SPUtils.getInstance("BOOMED_GEOFENCE").put("BOOMED_GEOFENCE_LON", actiondataBean.getLon());

            // traceMineStatus(true) closes the retry dialog and clears the pending-report store.
            traceMineStatus(true, "", 0, 0, "");
            if (!boomedEquipIdList.contains(event.getTripid() + "_" + event.getTeamid() + "_" + equipId)) {
                setFlickerAnimation(Double.parseDouble(actiondataBean.getLat()), Double.parseDouble(actiondataBean.getLon()), equipId);
                boomedEquipIdList.add(event.getTripid() + "_" + event.getTeamid() + "_" + equipId);
            }
        }
    }

    /**
     * Either ending event for this trip and team clears every overlay and marks mTrip finished.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceFinishScapeEvent(TraceFinishScapeEvent event) {
        if (getTrip() == null || getMyTeam() == null || event.getTripid() != getTrip().getId() || event.getTeamid() != getMyTeam().getId()) {
            return;
        }
        clearCollection();
    }

    /**
     * Same handling as traceFinishScapeEvent for a catch in this trip and team.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceCatchUserEvent(TraceCatchUserEvent event) {
        if (getTrip() == null || getMyTeam() == null || event.getTripid() != getTrip().getId() || event.getTeamid() != getMyTeam().getId()) {
            return;
        }
        clearCollection();
    }

    //移除与该地雷对应的地理围栏
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceMineTeamNotTraceOtherEvent(TraceMineTeamNotTraceOtherEvent event) {
        // Uses mTrip rather than getTrip(), so it does nothing until the short trip detail has
        // arrived.
        if (mTrip == null || getMyTeam() == null) {
            return;
        }
        if (event.getTripid() != mTrip.getId() || event.getTeamid() != getMyTeam().getId()) {
            return;
        }
        if (mTrip.getFinish()) {
            return;
        }
        // Removes only the first fence whose id is the mine's equipId.
        List<GeoFence> fences = mGeoFenceClient.getAllGeoFence();
        for (GeoFence fence : fences) {
            if (fence.getCustomId().equals(event.getActiondata().getEquipId())) {
                mGeoFenceClient.removeGeoFence(fence);
                break;
            }
        }
    }

    /**
     * Requests a fresh summary with argument 0 for this trip and team.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNewTrackerClickGoIn(NewTrackerClickGoInEvent event) {
        if (getTrip() == null || getMyTeam() == null || event.getTripid() != getTrip().getId() || event.getTeamid() != getMyTeam().getId()) {
            return;
        }
        HttpRequestHelper.getInstance().getTraceTeamTripSummary(getTrip(), getMyTeam(), 0, this);
    }

    /**
     * repair 0 restores the locate button and stops the blast framing loop; a value above 0 dims
     * the button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void trackerBtnUnUseEvent(TrackerBtnUnUseEvent event) {
        this.repair = event.getRepair();
        if (repair == 0) {
            trace_locate_my_position.setAlpha(1f);
            boomBoundsHandler.removeMessages(1);
        } else if (repair > 0) {
            trace_locate_my_position.setAlpha(0.8f);
        }

    }

    /**
     * Sends the repair for event's customId with a loading popup. Failures post
     * RepairStatusEvent(false) with the server code and message, -2000 with the customId for no
     * network, and -1000 with the customId for errors.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestRepairEvent(final RequestRepairEvent event) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (getTrip() == null || getMyTeam() == null) {
            return;
        }
        HttpRequestHelper.getInstance().repairTraceEquip(getTrip(), getMyTeam(), event.getCustomId(), new ApiCallback() {
            @Override
            public void onRequest(String url, boolean cache, boolean from304) {
                if (mDialog == null) {
                    mDialog = DialogHelper.getInstance().getTraceLoadingDialog(getActivity());
                } else if (!mDialog.isShow()) {
                    mDialog.show();
                }
            }

            @Override
            public void onSuccess(String str, String url, int errCode) {
                try {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    JSONObject json = new JSONObject(str);
                    int code = json.optInt("code");
                    // Code 0 clears repair and isTouchBoom, the BOOMED_GEOFENCE cache and the
                    // repair progress key, and removes the blast circle.
                    if (code == 0) {
                        repair = 0;
                        isTouchBoom = false;
                        XToastUtil.showTraceTextToast(mActivity, "修复成功");
                        EventBus.getDefault().post(new RepairStatusEvent(true));
                        SPUtils.getInstance("BOOMED_GEOFENCE").clear();
                        SPUtils.getInstance("TRACKER_REPARE").remove("TRACKER_REPARE_PROGRESS_" + getTrip().getId());
                        if (boomedCirclesMap != null && boomedCirclesMap.containsKey("boomed_id")) {
                            boomedCirclesMap.get("boomed_id").remove();
                            boomedCirclesMap.remove("boomed_id");
                        }

                        // The blast fence is removed and every mine fence is removed and added
                        // again with touchRange.
                        List<GeoFence> fences = mGeoFenceClient.getAllGeoFence();
                        if (fences != null && fences.size() > 0) {
                            for (GeoFence fence : fences) {
                                if (fence.getCustomId().equals("boomed_id")) {
                                    mGeoFenceClient.removeGeoFence(fence);
                                } else {
                                    DPoint dPoint = fence.getCenter();
                                    String customerId = fence.getCustomId();
                                    mGeoFenceClient.removeGeoFence(fence);
                                    mGeoFenceClient.addGeoFence(dPoint, touchRange, customerId);//add safeBound
                                }
                            }
                        }
                    } else {
                        String message = json.optString("message");
                        EventBus.getDefault().post(new RepairStatusEvent(false, code, message));
                        LogUtils.e(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBadNetwork(String errMsg) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                EventBus.getDefault().post(new RepairStatusEvent(false, -2000, event.getCustomId()));
            }

            @Override
            public void onError(String err, String url, int errCode) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                EventBus.getDefault().post(new RepairStatusEvent(false, -1000, event.getCustomId()));
            }
        });
    }
    //地雷被追踪者触发
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void useMineTraceMine(UseMineTraceMine mine) {
        // Turns a mine trigger notice into local events after copying the trackers into JSON and
        // noting whether the user is among them.
        if (getTrip() == null || getMyTeam() == null) return;
        if (getTrip().getFinish()) return;
        Gson gson = new Gson();
        try {
            List<UseMineTraceMine.ActiondataBean.TrackersBean> trackers = mine.getActiondata().getTrackers();
            JSONArray jsonArray = new JSONArray();
            boolean hasMine = false;
            // The user is matched by id as a long.
            for (UseMineTraceMine.ActiondataBean.TrackersBean bean : trackers) {
                if (bean.getUserId() == UserInfoBean.getMyInfo().getId().longValue()) {
                    hasMine = true;
                }
                JSONObject cc = new JSONObject();
                cc.put("username", bean.getUsername());
                cc.put("oid", bean.getOid());
                cc.put("avatar", bean.getAvatar());
                cc.put("lon", bean.getLon());
                cc.put("lat", bean.getLat());
                cc.put("userId", bean.getUserId());
                jsonArray.put(cc);
            }
            JSONObject traceMineObject = new JSONObject();
            String customId = mine.getActiondata().getMine().getEquipId();
            // traceType 1 adds a mine marker at the user's current fix and keeps it, and a new
            // circle, only under an unused key; then the notice is reposted as a TraceMineEvent.
            if (traceType == 1) {
                if (customId != null) {
                    //点位
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(myGPSLocation);
                    View view = LayoutInflater.from(mActivity).inflate(R.layout.tracker_map_marker, mapView, false);
                    ((ImageView) view.findViewById(R.id.markerIcon)).setImageResource(R.mipmap.ic_boom);
                    markerOptions.icon(BitmapDescriptorFactory.fromView(view));
                    markerOptions.setFlat(false);//是否贴地显示
                    markerOptions.anchor(0.5f, 0.5f);
                    markerOptions.zIndex(-2f); //设置层级 -2。
                    Marker marker = aMap.addMarker(markerOptions);
                    // 地雷自己布控
                    if (!boomMarkersMap.containsKey(customId)) {
                        boomMarkersMap.put(customId, marker);
                    }
                    if (!boomMarkersMap1.containsKey(customId)) {
                        boomMarkersMap1.put(customId, marker);
                    }
                    //圆形区域
                    if (!boomCirclesMap.containsKey(customId)) {
                        LatLng center = new LatLng(myGPSLocation.latitude, myGPSLocation.longitude);
                        Circle circle = aMap.addCircle(new CircleOptions()
                                .center(center)
                                .radius(touchRange) // 设置圆圈半径
                                .strokeColor(getResources().getColor(R.color.red_bg_1594F)) // 设置圆圈边框颜色（红色）
                                .fillColor(getResources().getColor(R.color.red_bg_1594F)) // 设置圆圈的填充颜色
                                .strokeWidth(0.5f)); // 设置边框宽度
                        boomCirclesMap.put(customId, circle);
                    }
                }
                traceMineObject.put("leadername", mine.getLeadername());
                traceMineObject.put("leaderid", mine.getLeaderid());
                traceMineObject.put("teamname", mine.getTeamname());
                traceMineObject.put("tripid", mine.getTripid());
                traceMineObject.put("teamid", mine.getTeamid());
                JSONObject aaaa = new JSONObject();
                aaaa.put("action", "tracemine");
                aaaa.put("lon", mine.getActiondata().getMine().getLon());
                aaaa.put("lat", mine.getActiondata().getMine().getLat());
                aaaa.put("userid", mine.getActiondata().getTouchTracker().getUserId());
                aaaa.put("username", mine.getActiondata().getTouchTracker().getUsername());
                aaaa.put("equipId", mine.getActiondata().getMine().getEquipId());
                aaaa.put("trackers", jsonArray);
                traceMineObject.put("actiondata", aaaa);
                // Gson builds the event from the assembled JSON, so the field names here must
                // match TraceMineEvent's.
                TraceMineEvent traceMineEvent = gson.fromJson(traceMineObject.toString(), TraceMineEvent.class);
                EventBus.getDefault().post(traceMineEvent);
            } else if (traceType == 2) {
                // A hit user reposts the notice as TraceMineEvent; otherwise a pending report for
                // the same mine is marked done and TraceMineTeamNotTraceOtherEvent is posted.
                if (hasMine) {
                    traceMineStatus(true, "", 0, 0, "");
                    traceMineObject.put("leadername", mine.getLeadername());
                    traceMineObject.put("leaderid", mine.getLeaderid());
                    traceMineObject.put("teamname", mine.getTeamname());
                    traceMineObject.put("tripid", mine.getTripid());
                    traceMineObject.put("teamid", mine.getTeamid());
                    JSONObject aaaa = new JSONObject();
                    aaaa.put("action", "tracemine");
                    aaaa.put("lon", mine.getActiondata().getMine().getLon());
                    aaaa.put("lat", mine.getActiondata().getMine().getLat());
                    aaaa.put("userid", mine.getActiondata().getTouchTracker().getUserId());
                    aaaa.put("username", mine.getActiondata().getTouchTracker().getUsername());
                    aaaa.put("equipId", mine.getActiondata().getMine().getEquipId());
                    aaaa.put("trackers", jsonArray);
                    traceMineObject.put("actiondata", aaaa);
                    TraceMineEvent traceMineEvent = gson.fromJson(traceMineObject.toString(), TraceMineEvent.class);
                    EventBus.getDefault().post(traceMineEvent);
                } else {
                    // 本地记录的未爆地雷与当前地雷相同时更新状态
                    if (getTrip() != null) {
                        if (MMKV.mmkvWithID("trace_mine_not_boom").contains("isTraceMine_" + getTrip().getId())) {
                            String key = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("isTraceMine_" + getTrip().getId(), "");
                            if (!"".equals(key) && !"null".equals(key)) {
                                String valueJson = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("trace_mine_not_boom_" + key);
                                if (valueJson != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(valueJson);
                                        String customId1 = jsonObject.optString("customId");
                                        if (customId.equals(customId1)) {
                                            traceMineStatus(true, "", 0, 0, "");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // A key with no saved JSON, or an empty or "null" id, clears
                                    // the whole store.
                                    MMKV.mmkvWithID("trace_mine_not_boom").clearAll();
                                }
                            } else {
                                MMKV.mmkvWithID("trace_mine_not_boom").clearAll();
                            }

                        }
                    }
                    traceMineObject.put("tripid", mine.getTripid());
                    traceMineObject.put("teamid", mine.getTeamid());
                    JSONObject aaaa = new JSONObject();
                    aaaa.put("action", "tracemine_team_not_other");
                    aaaa.put("trackers", jsonArray);
                    traceMineObject.put("actiondata", aaaa);
                    TraceMineTeamNotTraceOtherEvent traceMineTeamNotTraceOtherEvent = gson.fromJson(traceMineObject.toString(), TraceMineTeamNotTraceOtherEvent.class);
                    EventBus.getDefault().post(traceMineTeamNotTraceOtherEvent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //使用装备
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(UseEquipEvent useEquipEvent) {
        // Uses a piece of equipment at the current fix; the type string selects the request
        // callback.
        TraceEquipBean.DataBean dataBean = useEquipEvent.getDataBean();
        if (dataBean.getType().equals("DETECT")) { //探测
            // The zero-coordinate checks only warn; the request is still sent.
            if (myGPSLocation.latitude == 0 || myGPSLocation.longitude == 0) {
                XToastUtil.showTraceTextToast(mActivity, getString(R.string.equip_location_fail));
            }

            EventBus.getDefault().post(new DisappearFragment());
            HttpRequestHelper.getInstance().useTraceEquip(getTrip(), getMyTeam(), dataBean.getEquipId(),
                    myGPSLocation.longitude, myGPSLocation.latitude, userDetectListener);
        } else if (dataBean.getType().equals("JAMMER")) { //追踪干扰
            HttpRequestHelper.getInstance().useTraceEquip(getTrip(), getMyTeam(), dataBean.getEquipId(),
                    myGPSLocation.longitude, myGPSLocation.latitude, userEquipListener);
        } else if (dataBean.getType().equals("WIRETAP")) { // 窃听
            HttpRequestHelper.getInstance().useTraceEquip(getTrip(), getMyTeam(), dataBean.getEquipId(), myGPSLocation.longitude, myGPSLocation.latitude, userEavesdropListener);
        } else if (dataBean.getType().equals("MINE")) { // 地雷

            if (myGPSLocation.latitude == 0 || myGPSLocation.longitude == 0) {
                XToastUtil.showTraceTextToast(mActivity, getString(R.string.equip_location_fail));
            }
            beforeDisappearAnimation();
            if (mFragmentAppearListener != null) {
                mFragmentAppearListener.requestDisappear("team_trace_package", true);
            }
            // MINE closes the package screen; on code 0 the camera zooms to the user at 18, then a
            // marker and touchRange circle are drawn under the returned equipId.
            HttpRequestHelper.getInstance().useTraceEquip(getTrip(), getMyTeam(), dataBean.getEquipId(),
                    myGPSLocation.longitude, myGPSLocation.latitude, new ApiCallback() {
                @Override
                public void onBadNetwork(String msg) {
                    XToastUtil.showTraceTextToast(mActivity, "网络请求失败，无法放置地雷");
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                }

                @Override
                public void onError(String url, String msg, int code) {
                    XToastUtil.showTraceTextToast(mActivity, "网络请求错误，无法放置地雷");
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                }

                @Override
                public void onRequest(String str, boolean isShowLoading, boolean isUseCache) {

                }
                @Override
                public void onSuccess(String data, String url, int contentLength) {
                    LogUtils.e(data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int code = jsonObject.optInt("code");
                        if (code == 0) {
                            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(myGPSLocation, 18f, 0, 0));
                            aMap.animateCamera(cameraUpdate, 500L, new AMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    JSONObject datajson = jsonObject.optJSONObject("data");
                                    String customId = null;
                                    if (datajson != null) {
                                        customId = datajson.optString("equipId");
                                    }
                                    if (!StringUtils.isEmpty(customId)) {
                                        XToastUtil.showTraceTextToast(mActivity, "成功放置地雷");
                                        //使用道具事件
                                        EventBus.getDefault().post(new SetBombEvent());
                                        // isMined set by the server stops here, so no second
                                        // marker is drawn for that mine.
                                        boolean isMined = datajson.optBoolean("isMined");
                                        if (isMined) {
                                            return;
                                        }
                                        //点位
                                        MarkerOptions markerOptions = new MarkerOptions();
                                        markerOptions.position(myGPSLocation);
                                        View view = LayoutInflater.from(mActivity).inflate(R.layout.tracker_map_marker, mapView, false);
                                        ((ImageView) view.findViewById(R.id.markerIcon)).setImageResource(R.mipmap.ic_boom);
                                        markerOptions.icon(BitmapDescriptorFactory.fromView(view));
                                        markerOptions.setFlat(false);//是否贴地显示
                                        markerOptions.anchor(0.5f, 0.5f);
                                        markerOptions.zIndex(-2f); //设置层级 -2。
                                        Marker marker = aMap.addMarker(markerOptions);
                                        // 地雷自己布控
                                        if (!boomMarkersMap.containsKey(customId)) {
                                            boomMarkersMap.put(customId, marker);
                                        }
                                        if (!boomMarkersMap1.containsKey(customId)) {
                                            boomMarkersMap1.put(customId, marker);
                                        }
                                        //圆形区域
                                        if (!boomCirclesMap.containsKey(customId)) {
                                            LatLng center = new LatLng(myGPSLocation.latitude, myGPSLocation.longitude);
                                            Circle circle = aMap.addCircle(new CircleOptions()
                                                    .center(center)
                                                    .radius(touchRange) // 设置圆圈半径
                                                    .strokeColor(getResources().getColor(R.color.red_bg_1594F)) // 设置圆圈边框颜色（红色）
                                                    .fillColor(getResources().getColor(R.color.red_bg_1594F)) // 设置圆圈的填充颜色
                                                    .strokeWidth(0.5f)); // 设置边框宽度
                                            boomCirclesMap.put(customId, circle);
                                        }

                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        } else {
                            String message = jsonObject.optString("message");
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
     * 本队有人放置了地雷
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void userMineEvent(UserMineEvent userMineEvent) {
        // For traceType 2 in this trip and team: announces who placed a mine and adds a touchRange
        // fence keyed by its equipId.
        if (getTrip() == null || getMyTeam() == null) return;
        if (getTrip().getFinish()) return;
        if (userMineEvent.getTripid() == getTrip().getId().longValue() && userMineEvent.getTeamid() == getMyTeam().getId().longValue()) {
            UserMineEvent.ActiondataBean actiondata = userMineEvent.getActiondata();
            if (traceType == 2) {
                // 动画
                MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("usemine", "「" + actiondata.getUsername() + "」", "放了地雷，小心", actiondata.getOid());
                EventBus.getDefault().post(messageAnimationEvent);
                //地雷触发范围
                DPoint point = new DPoint();
                point.setLatitude(Double.parseDouble(actiondata.getLat()));
                point.setLongitude(Double.parseDouble(actiondata.getLon()));
                String eid = actiondata.getEquipId();
                // Entering this fence makes the receiver report the mine through checkNativeBoom.
                mGeoFenceClient.addGeoFence(point, touchRange, eid);
            }
        }
    }

    /**
     * Switches the bottom task UI between the full track view (mode 3), a single base task (mode
     * 2) and the compact card pager (mode 1).
     */
    private void showTasklayer(final int taskMode) {
        if (getContext() == null) {
            return;
        }
        switch (taskMode) {
            case 3:
                location_taskes_pager.setVisibility(View.VISIBLE);
                // Mode 3 widens pager_touch to the screen and slides it up, from the panel's
                // position when it was hidden or from its own position while scaling when it was
                // open.
                float pagerTouchY = pager_touch.getY();
                int pagerTouchWidth = pager_touch.getWidth();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pager_touch.getLayoutParams();
                layoutParams.topMargin = 0;
                layoutParams.width = DensityUtil.getScreenWidth();
                pager_touch.setLayoutParams(layoutParams);

                pager_touch.showSmallCompassView(false, false);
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
                            Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, pagerTouchY,
                            Animation.RELATIVE_TO_SELF, 0);
                    translateAnimation.setInterpolator(new DecelerateInterpolator());
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, DensityUtil.getScreenWidth() / pagerTouchWidth, 1.0f, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    android.view.animation.AnimationSet set = new android.view.animation.AnimationSet(true);
                    set.addAnimation(scaleAnimation);
                    set.addAnimation(translateAnimation);
                    set.setDuration(300);
                    pager_touch.startAnimation(set);
                }
                break;

            // Mode 2 removes all location markers, places taskMarker, fits the camera with 350 dp
            // bottom padding and clears mTaskBean, also when the task has a zero coordinate.
            case 2:
                showOrHideTaskLayer(true, true);

                if (mVisibleLocationMarkers != null) {
                    for (LocationTaskesMarker marker : mVisibleLocationMarkers) {
                        marker.removeMarker();
                    }
                }

                if (mTaskBean.getLaititude() == 0 || mTaskBean.getLongtitude() == 0) {
                    mTaskBean = null;
                    break;
                }
                LatLng latLng = new LatLng(mTaskBean.getLaititude(), mTaskBean.getLongtitude());

                if (taskMarker == null) {
                    taskMarker = aMap.addMarker(new MarkerOptions().position(latLng).infoWindowEnable(false).anchor(0.5f, 0.7f)
                            .icon(BitmapDescriptorFactory.fromBitmap(
                                    BitmapFactory.decodeResource(getResources(), R.drawable.basic_mission_normal))));
                } else {
                    taskMarker.setPosition(latLng);
                }

                LatLngBounds.Builder LatLngBounds = new LatLngBounds.Builder();
                LatLngBounds = LatLngBounds.include(latLng);

                if (getTrip() != null && getTrip().getTripConfigBean().getShowMe() && !getTrip().getTripConfigBean().getStopLarge()) {
                    if (myGPSLocation != null) {
                        LatLngBounds = LatLngBounds.include(myGPSLocation);
                    }
                }

                LatLngBounds bounds = LatLngBounds.build();
                if (bounds != null) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200,
                            400, DensityUtil.dp2px(getContext(), 350)));
                }
                mTaskBean = null;
                break;

            // Mode 1 opens the panel if nothing is shown, and shrinks an open track view into card
            // size over 300 ms before swapping back to the pager.
            case 1:
                if (tasks_layer.getVisibility() == View.GONE && pager_touch.getVisibility() != View.VISIBLE) {
                    showOrHideTaskLayer(true, true);
                }
                if (pager_touch.getVisibility() == View.VISIBLE) {
                    // moveY lowers the view so its top lands 292 dp above the screen bottom.
                    int moveY = (int) (DensityUtil.getScreenHeight() - DensityUtil.dp2px(getContext(), 292) - pager_touch.getY());
                    Animation translateAnimation = new android.view.animation.TranslateAnimation(0, 0, 0, moveY);

                    translateAnimation.setInterpolator(new DecelerateInterpolator());

                    int deltaWidth = pager_touch.getWidth() - DensityUtil.dp2px(getContext(), 324);
                    float ScaleX = 1 - deltaWidth / DensityUtil.getScreenWidth();

                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, ScaleX, 1.0f, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                    android.view.animation.AnimationSet set = new android.view.animation.AnimationSet(true);
                    set.addAnimation(scaleAnimation);
                    set.addAnimation(translateAnimation);
                    set.setDuration(300);
                    pager_touch.startAnimation(set);
                    pager_touch.showSmallCompassView(false, true);
                    set.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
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
            default:
                break;
        }
    }


    /**
     * Sets the flag read by the next traceType 1 location reply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTraceTeamTripSummary(FugitivesTrackerMarkersEvent event) {
        isNeedAnimation = event.isShow();
    }


    /**
     * Shared click logic: selects the marker with the bigger icon, shows the ripple for unfinished
     * trigger mode 0 or 1 tasks, and returns when that same unfinished marker is clicked again.
     */
    private void onMarkerClick(Marker marker, LocationTaskesMarker locationTaskesMarker, LocationTaskBean locationTaskBean) {
        locationTaskesMarker.onMarkerSelect(true);

        mSelectedLocationTaskesMarker = locationTaskesMarker;

        if (locationTaskBean.getTriggerMode() == 0 || locationTaskBean.getTriggerMode() == 1) {
            if (!locationTaskBean.isFinished()) {
                startSelectedMarkerAnimation(locationTaskesMarker);
            }
        } else if (locationTaskBean.getTriggerMode() == 2 || locationTaskBean.getTriggerMode() == 3) {
            markerSelectId = "";
            if (mScaleMarker != null) mScaleMarker.setVisible(false);
        }

        // Finished tasks always record the marker id, so a later tap on an unfinished marker
        // compares against it.
        if (locationTaskBean.isFinished()) {
            markerSelectId = marker.getId() + "";
        } else {
            if (markerSelectId.equals(marker.getId())) {
                return;
            }
            SoundManager.getInstance(mActivity).playSoundEffect(6);
            markerSelectId = marker.getId();
        }

        if (locationTaskBean.getTriggerMode() == 0 || locationTaskBean.getTriggerMode() == 1) {
            if (locationTaskBean.isFinished()) {
                TraceActivity.setCurrentLocationTask(locationTaskBean);
                if (this.mFragmentAppearListener != null) {
                    this.mFragmentAppearListener.requestAppear("trace_task_list", true, true);
                    return;
                }
            }
            if (tasks_layer.getVisibility() != View.VISIBLE || location_taskes_pager.getVisibility() != View.VISIBLE) {
                showOrHideTaskLayer(true, true);
                location_taskes_pager.setVisibility(View.VISIBLE);
            }
            // Unfinished mode 0 or 1 tasks scroll the cards to their index; a task without a card
            // opens the task list instead.
            int currentTaskIndex = mCanDoCardLocationTaskBeans.indexOf(locationTaskesMarker);
            if (currentTaskIndex != -1) {
                location_taskes_pager.setCurrentItem(currentTaskIndex, true);
                if (mPagerAdapter != null) {
                    mPagerAdapter.setCurrentLocationTaskBean(locationTaskBean);
                }
            } else {
                TraceActivity.setCurrentLocationTask(locationTaskBean);
                if (this.mFragmentAppearListener != null) {
                    this.mFragmentAppearListener.requestAppear("trace_task_list", true, true);
                }
            }

        } else if (locationTaskBean.getTriggerMode() == 2 || locationTaskBean.getTriggerMode() == 3) {

            if (locationTaskBean.getContentMode() == 0 || locationTaskBean.getContentMode() == 1) {
                if (locationTaskBean.isFinished()) {
                    TraceActivity.setCurrentLocationTask(locationTaskBean);
                    if (this.mFragmentAppearListener != null) {
                        this.mFragmentAppearListener.requestAppear("trace_task_list", true, true);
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
     * Wraps one location task with its AMap marker. Equality is by task bean, so a fresh wrapper
     * for the same task matches the stored one in list lookups; mAnimationShowed records that the
     * drop played, and mGifCache and mGifLoading hold decoded GIF frames per file and the files
     * being decoded.
     */
    public class LocationTaskesMarker {
        public LocationTaskBean mLocationTaskBean;
        Marker mMarker;
        LatLng mLatLng;
        boolean mAnimationShowed;
        Map<String, ArrayList<BitmapDescriptor>> mGifCache = new ConcurrentHashMap<>();
        Set<String> mGifLoading = Collections.synchronizedSet(new HashSet<>());

        /**
         * The marker sits at the real coordinates; the virtual ones are used only for range tests
         * and the compass.
         */
        LocationTaskesMarker(LocationTaskBean locationTaskBean) {
            mLocationTaskBean = locationTaskBean;
            mLatLng = new LatLng(mLocationTaskBean.getLaititude(), mLocationTaskBean.getLongtitude());
        }

        /**
         * Drops the marker from the top edge of the screen down to its location.
         */
        private void dropNewLocation() {
            // Projects the target to the screen, moves it to y 0 at the same x and maps it back,
            // so the marker starts on the top edge above its spot before gliding down.
            Point targetPoint = aMap.getProjection().toScreenLocation(mLatLng);
            targetPoint.y = 0;
            LatLng latLng = aMap.getProjection().fromScreenLocation(targetPoint);
            mMarker.setPosition(latLng);

            com.amap.api.maps.model.animation.Animation ani = new TranslateAnimation(mLatLng);
            ani.setInterpolator(new AccelerateInterpolator());
            ani.setDuration(500);
            ani.setAnimationListener(new com.amap.api.maps.model.animation.Animation.AnimationListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    mMarker.setPosition(mLatLng);
                    mAnimationShowed = true;
                }
            });
            mMarker.setAnimation(ani);
            mMarker.startAnimation();
            mMarker.setVisible(true);
        }

        /**
         * Frame period given to setPeriod for multi-frame icons; transferGif sets it from the
         * GIF's delay.
         */
        int mPeriod = 300;

        /**
         * Returns the icon frames for the current state, or null while a GIF is being decoded; the
         * marker is refreshed when decoding ends. Safe-area tasks also get a blue circle of
         * workRange, added once per task id.
         */
        private ArrayList<BitmapDescriptor> getMarkerBitmap(Marker marker, boolean scaleUp) {
            if (getContext() == null) {
                return null;
            }
            BitmapDescriptor temp;
            ArrayList<BitmapDescriptor> bitmapArray = new ArrayList<>();
            // With no trip or a finished trip, a finished task and the safe area the team reached
            // both show the finished icon.
            if (getTrip() == null || getTrip().isFinish()) {
                if (mLocationTaskBean.isLocationtaskFinish()) {
                    bitmapArray.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.finished)));
                    return bitmapArray;
                } else if (mLocationTaskBean.getTraceStartTime() != 0) {
                    long escapeSafeAreaLocationId = SPUtils.getInstance("TRACE_ESCAPE_SAFE_AREA_LOCATION_ID").getLong("TRACE_ESCAPE_SAFE_AREA_LOCATION_ID_" + mTrip.getId() + "_" + getMyTeam().getId());
                    if (escapeSafeAreaLocationId > 0 && escapeSafeAreaLocationId == mLocationTaskBean.getId()) {
                        bitmapArray.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.finished)));
                        return bitmapArray;
                    }
                }
            }

            if (mLocationTaskBean.isLocationtaskFinish()) {
                bitmapArray.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.finished)));
                return bitmapArray;
            }
            String iconRes = mLocationTaskBean.getIcon();
            if (StringUtils.isEmpty(iconRes)) {
                Bitmap bm;
                if (mLocationTaskBean.getTraceStartTime() != 0) {
                    bm = BitmapFactory.decodeResource(getResources(), R.mipmap.safe_area_selected);

                    if (!safeAreaCircleList.containsKey(mLocationTaskBean.getId())) {
                        Circle circle = aMap.addCircle(new CircleOptions()
                                .center(new LatLng(mLocationTaskBean.laititude, mLocationTaskBean.longtitude))
                                .radius(mLocationTaskBean.workRange)
                                .strokeColor(Color.argb(80, 30, 140, 206))
                                .fillColor(Color.argb(80, 30, 140, 206))
                                .strokeWidth(0f));
                        safeAreaCircleList.put(mLocationTaskBean.getId(), circle);
                    }
                } else {
                    bm = BitmapFactory.decodeResource(getResources(), R.mipmap.trace_mission_undone);
                }
                // 40 is both the minimum size and the base size of the built-in art, and selection
                // adds 10: size 30 becomes 40 and selected 50, a scale of 1.25. Only trigger modes
                // 0 and 1 are scaled.
                int size = Math.max(mLocationTaskBean.getSize(), 40);
                int selectSize;
                if (scaleUp) {
                    selectSize = size + 10;
                } else {
                    selectSize = Math.max(mLocationTaskBean.getSize(), 40);
                }

                float scale = selectSize / 40f;
                if (scale != 1 && (mLocationTaskBean.getTriggerMode() == 0 || mLocationTaskBean.getTriggerMode() == 1)) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
                    // The source bitmap is recycled once the scaled copy exists; scale is never 1
                    // here, so the copy is a different bitmap.
                    if (!bm.isRecycled()) {
                        bm.recycle();
                    }
                    temp = BitmapDescriptorFactory.fromBitmap(resizeBmp);
                    bitmapArray.add(temp);
                } else {
                    temp = BitmapDescriptorFactory.fromBitmap(bm);
                    bitmapArray.add(temp);
                }
                return bitmapArray;
            } else {
                if (mLocationTaskBean.getTraceStartTime() != 0) {
                    if (!safeAreaCircleList.containsKey(mLocationTaskBean.getId())) {
                        Circle circle = aMap.addCircle(new CircleOptions()
                                .center(new LatLng(mLocationTaskBean.laititude, mLocationTaskBean.longtitude))
                                .radius(mLocationTaskBean.workRange)
                                .strokeColor(Color.argb(80, 30, 140, 206))
                                .fillColor(Color.argb(80, 30, 140, 206))
                                .strokeWidth(0f));
                        safeAreaCircleList.put(mLocationTaskBean.getId(), circle);
                    }
                }
            }

            try {
                String path = Constants.http + iconRes;
                String parentPath = mActivity.getExternalFilesDir("resource").getPath() + "/" + getTrip().getMyTripModelId();
                String fileName = path.substring(path.lastIndexOf("/") + 1);
                String finalImage = parentPath + "/" + fileName;
                // 检查图片这个文件是不是存在，如果存在直接拿去用
                if (!FileUtils.isFileExists(finalImage)) {
                    if (path.toLowerCase().startsWith("http://") || path.toLowerCase().startsWith("https://")) {
                        needSetMarkerMap.put(marker, path);

                        if (!downloadedUrls.contains(path)) {
                            downloadedUrls.add(path);
                            ThreadUtils.getCachedPool().execute(() -> downloadimg(path, parentPath, fileName));
                        }
                    }
                    bitmapArray.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.trace_mission_undone)));
                    return bitmapArray;
                } else {
                    if (finalImage.toLowerCase().endsWith(".gif")) {
                        ArrayList<BitmapDescriptor> cachedswigDrawables = mGifCache.get(finalImage);
                        if (cachedswigDrawables != null) {
                            return cachedswigDrawables;
                        }

                        // Set.add returns false when another thread is decoding the same file, so
                        // only one decoder runs per file.
                        if (!mGifLoading.add(finalImage)) {
                            return null;
                        }
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                transferGif(finalImage);
                                mGifLoading.remove(finalImage);
                                // Back on the UI thread, the marker is refreshed and picks the
                                // frames up from mGifCache.
                                mapView.post(() -> markerIconUpdate(marker));
                            }
                        }.start();

                        return null;
                    }

                    // Decodes only the bounds first, then samples by the rounded larger ratio to
                    // the target: 400 by 300 px against 120 px gives 3.33 and 2.5, both rounding
                    // to 3.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(finalImage, options);
                    int height = options.outHeight;
                    int width = options.outWidth;
                    int inSampleSize = 1;

                    int size = Math.max(mLocationTaskBean.getSize(), 40);
                    int selectSize;
                    if (scaleUp) {
                        selectSize = size + 10;
                    } else {
                        selectSize = size;
                    }
                    selectSize = DensityUtil.dp2px(getContext(), selectSize);
                    if (height > selectSize || width > selectSize) {
                        float ratioHeight = height / (float) selectSize;
                        float ratioWidth = width / (float) selectSize;

                        inSampleSize = Math.max(Math.round(ratioHeight), Math.round(ratioWidth));
                    }

                    options.inSampleSize = inSampleSize;
                    options.inJustDecodeBounds = false;
                    bitmapArray.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(finalImage, options)));
                    return bitmapArray;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bitmapArray.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.trace_mission_undone)));
                return bitmapArray;
            }
        }

        /**
         * 下载标记图片，完成后刷新等待该文件的标记图标
         */
        private void downloadimg(String url, String triggerType, final String gpsType) {

            // SkinDownloader receives the URL, the folder as triggerType and the file name as
            // gpsType. On success every waiting marker whose URL ends in the file's name is
            // refreshed and removed from needSetMarkerMap on the UI thread; a failure leaves the
            // default icon, and downloadedUrls blocks another attempt.
            SkinDownloader.getInstance().download(url, triggerType, gpsType, new SkinDownloader.DownloadCallback() {
                @Override
                public void onDownloading(int total) {

                }

                @Override
                public void onDownloadSuccess(final File file) {

                    mapView.post(() -> {
                        Iterator<Map.Entry<Marker, String>> iterator = needSetMarkerMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<Marker, String> entry = iterator.next();
                            String path = entry.getValue();
                            String fileName = path.substring(path.lastIndexOf("/") + 1);
                            if ((fileName).equals(file.getName())) {
                                markerIconUpdate(entry.getKey());
                                iterator.remove();
                            }
                        }
                    });
                }

                @Override
                public void onDownloadFailed(Exception e) {

                }
            });
        }


        /**
         * Runs off the UI thread: fetches the file's bytes through Glide, blocking on
         * futureTarget.get, decodes each frame, scales it to the task size in pixels and caches
         * the frames under the file path. A failed fetch leaves nothing cached.
         */
        private void transferGif(String url) {
            if (getContext() == null) return;

            if (url.toLowerCase().endsWith(".gif")) {
                FutureTarget<byte[]> futureTarget = Glide.with(getContext()).as(byte[].class)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .submit(100, 100);
                byte[] result = null;
                try {
                    result = futureTarget.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (result == null) return;
                GifBitmapProvider bitmapProvider = new GifBitmapProvider(Glide.get(getContext()).getBitmapPool());
                StandardGifDecoder gifDecoder = new StandardGifDecoder(bitmapProvider);
                gifDecoder.read(result);
                gifDecoder.advance();
                // A 100 ms frame delay gives round(100 × 3 × 20 / 1000) = 6 as the period.
                mPeriod = Math.round(gifDecoder.getNextDelay() * 3 * 20f / 1000);
                ArrayList<BitmapDescriptor> bitmapDescriptors = new ArrayList<>();
                for (int i = 0; i < gifDecoder.getFrameCount(); i++) {

                    Bitmap nextFrame = gifDecoder.getNextFrame();
                    if (nextFrame == null) {
                        gifDecoder.advance();
                        continue;
                    }
                    int height = nextFrame.getHeight();
                    int width = nextFrame.getWidth();
                    int size = Math.max(mLocationTaskBean.getSize(), 40);
                    float ratio = (float) DensityUtil.toPixels(getContext(), size) / width;
                    // The width ratio also scales the height, so each frame keeps its aspect.
                    if (ratio == 1) {
                        bitmapDescriptors.add(BitmapDescriptorFactory.fromBitmap(nextFrame));
                    } else {
                        Matrix matrix = new Matrix();
                        matrix.postScale(ratio, ratio); //长和宽放大缩小的比例
                        Bitmap resizeBmp = Bitmap.createBitmap(nextFrame, 0, 0, width, height, matrix, false);
                        if (!nextFrame.isRecycled()) {
                            nextFrame.recycle();
                        }
                        bitmapDescriptors.add(BitmapDescriptorFactory.fromBitmap(resizeBmp));
                    }
                    gifDecoder.advance();
                }

                mGifCache.put(url, bitmapDescriptors);

            }
        }


        /**
         * Swaps in a newer bean for the same task and recomputes the position; the existing Marker
         * is kept and moved on the next refresh.
         */
        void updateLocationTasks(LocationTaskBean locationTaskBean) {
            this.mLocationTaskBean = locationTaskBean;
            mLatLng = new LatLng(mLocationTaskBean.getLaititude(), mLocationTaskBean.getLongtitude());
        }

        /**
         * Does nothing for traceType 2 or when the marker is already visible; after one drop the
         * marker is just shown, otherwise the drop starts after delay ms.
         */
        void startDropDownMarker(long delay) {
            if (traceType == 2) {
                return;
            }
            if (!mMarker.isVisible()) {
                if (mAnimationShowed) {
                    mMarker.setVisible(true);
                } else {
                    mapView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dropNewLocation();
                        }
                    }, delay);
                }
            }
        }

        void removeMarker() {
            if (mMarker == null) return;
            mMarker.remove();
            mMarker = null;
        }

        boolean isVisible() {
            if (mMarker == null) {
                return false;
            }
            return mMarker.isVisible();
        }

        /**
         * Redraws the icon enlarged when selected or normal when not, creating the marker first if
         * it was removed; a null result while a GIF decodes leaves the current icon.
         */
        void onMarkerSelect(boolean isSelect) {
            if (mMarker == null) {
                addMarker();
            }
            ArrayList<BitmapDescriptor> markerBitmap = getMarkerBitmap(mMarker, isSelect);
            if (markerBitmap != null)
                if (markerBitmap.size() == 1) {
                    mMarker.setIcon(markerBitmap.get(0));
                } else {
                    mMarker.setIcons(markerBitmap);
                    mMarker.setPeriod(mPeriod);
                }
        }

        /**
         * Creates the marker hidden with the task description as title, a centred anchor when
         * requested, the current icon, this wrapper as its object for click lookup, and z-index -3
         * for finished tasks.
         */
        void addMarker() {
            mMarker = aMap.addMarker(new MarkerOptions().position(mLatLng).infoWindowEnable(false).visible(false).title(mLocationTaskBean.getLocationDesc()));
            if (mLocationTaskBean.isAnchorCenter()) {
                mMarker.setAnchor(0.5f, 0.5f);
            }
            ArrayList<BitmapDescriptor> markerBitmap = getMarkerBitmap(mMarker, false);
            if (markerBitmap != null)
                if (markerBitmap.size() == 1) {
                    mMarker.setIcon(markerBitmap.get(0));
                } else {
                    mMarker.setIcons(markerBitmap);
                    mMarker.setPeriod(mPeriod);
                }


            mMarker.setObject(this);
            if (mLocationTaskBean.isFinished()) {
                mMarker.setZIndex(-3f);
            }
        }

        /**
         * Refreshes the icon of marker, or of a newly added one when null; finished tasks go to
         * z-index -10 and others to the top.
         */
        void markerIconUpdate(Marker marker) {
            if (marker == null) {
                addMarker();
                marker = mMarker;
            }
            ArrayList<BitmapDescriptor> markerBitmap = getMarkerBitmap(marker, false);
            if (null != markerBitmap) {
                if (markerBitmap.size() == 1) {
                    marker.setIcon(markerBitmap.get(0));
                } else {
                    marker.setIcons(markerBitmap);
                    marker.setPeriod(mPeriod);
                }
            }
            if (mLocationTaskBean.isFinished()) {
                marker.setZIndex(-10f);
            } else {
                marker.setToTop();
            }
        }

        /**
         * Wrappers are equal when their task beans are; this drives contains, indexOf and remove
         * in all the task lists.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof LocationTaskesMarker) {
                return mLocationTaskBean.equals(((LocationTaskesMarker) obj).mLocationTaskBean);
            } else {
                return super.equals(obj);
            }
        }
    }

    //自动触发
    private class AutoReceiveLocationTimer {
        /**
         * Single background thread that every interval ms posts the check onto the map view's
         * thread, so the task lists are read on the UI thread.
         */
        private final ScheduledExecutorService executorService;
        private final long interval;
        private final Runnable runnable;
        /**
         * Read by the posted runnable and set by start, pause and destroy; a paused tick returns
         * at once.
         */
        private volatile boolean isPaused;
        private boolean isRunning;


        /**
         * The runnable destroys the timer when the current fragment's tag is trace_task_list,
         * task_trace_detail or task_trace_history, and otherwise runs processLocationTasks.
         */
        public AutoReceiveLocationTimer(long interval) {
            this.interval = interval;
            this.executorService = Executors.newSingleThreadScheduledExecutor();
            isRunning = false;
            this.runnable = () -> {

                if (isPaused) return;
                // 执行需要重复执行的任务
                Fragment fragment = TraceActivity.getCurrentFragment();
                if (fragment != null) {
                    String tag = fragment.getTag();
                    if ("trace_task_list".equalsIgnoreCase(tag) ||
                            "task_trace_detail".equalsIgnoreCase(tag) ||
                            "task_trace_history".equalsIgnoreCase(tag)
                    ) {
                        destroy();
                    } else {
                        processLocationTasks();
                    }
                } else {
                    processLocationTasks();
                }
            };
        }


        /**
         * Rebuilds the in-reach list from unfinished trigger-mode-3 tasks, counting every such
         * task when range checks are off or the task is not GPS.
         */
        private void processLocationTasks() {
            for (LocationTaskesMarker locationTaskesMarker : mCanDoLocationTaskBeans) {
                LocationTaskBean locationTask = locationTaskesMarker.mLocationTaskBean;
                //只处理触发方式为3且未完成的点位
                if (locationTask.getTriggerMode() != 3
                        || locationTask.isFinished()) {
                    mAutoReceiveLocationTaskBeans.remove(locationTaskesMarker);
                    continue;
                }

                if (AppConfig.getInstance().checkLocationRange) {
                    //GPS打卡
                    if (!locationTask.isGps()) {
                        if (!mAutoReceiveLocationTaskBeans.contains(locationTaskesMarker)) {
                            mAutoReceiveLocationTaskBeans.add(locationTaskesMarker);
                        }
                        continue;
                    }

                    if (canStartLocation(getLatLng(locationTask), locationTask.workRange)) {
                        if (!mAutoReceiveLocationTaskBeans.contains(locationTaskesMarker)) {
                            mAutoReceiveLocationTaskBeans.add(locationTaskesMarker);
                        }
                    } else {
                        mAutoReceiveLocationTaskBeans.remove(locationTaskesMarker);
                    }
                } else {
                    if (!mAutoReceiveLocationTaskBeans.contains(locationTaskesMarker)) {
                        mAutoReceiveLocationTaskBeans.add(locationTaskesMarker);
                    }
                }
            }
            // The lowest seq wins: in-reach tasks with seq 4 and 2 open the seq 2 task, after
            // which the timer is destroyed.
            if (mAutoReceiveLocationTaskBeans.size() > 0) {
                mAutoReceiveLocationTaskBeans.sort(new Comparator<LocationTaskesMarker>() {

                    @Override
                    public int compare(LocationTaskesMarker o1, LocationTaskesMarker o2) {
                        return Integer.compare(o1.mLocationTaskBean.getSeq(), o2.mLocationTaskBean.getSeq());
                    }
                });
                autoTriggerPoint(mAutoReceiveLocationTaskBeans.get(0).mMarker);
                destroy();
            }


        }
        /**
         * Same per-axis choice of virtual over real coordinates as getAutoLocationPosition.
         */
        private LatLng getLatLng(LocationTaskBean taskBean) {
            double lantitude = taskBean.getVLatitude() != 0 ? taskBean.getVLatitude() : taskBean.getLaititude();
            double longtitude = taskBean.getVLongitude() != 0 ? taskBean.getVLongitude() : taskBean.getLongtitude();
            return new LatLng(lantitude, longtitude);

        }
        /**
         * First check after 500 ms, then at a fixed rate of interval ms.
         */
        public void start() {
            this.isPaused = false;
            this.isRunning = true;
            this.executorService.scheduleAtFixedRate(() -> mapView.post(runnable), 500, interval, TimeUnit.MILLISECONDS);
        }

        /**
         * A shut-down executor cannot be restarted, so destroy also clears the field and a later
         * start builds a new timer.
         */
        public void destroy() {
            this.isPaused = true;
            this.isRunning = false;
            this.executorService.shutdown();
            mAutoReceiveLocationTaskBeans.clear();
            autoReceiveLocationTimer = null;
        }

        /**
         * Keeps the schedule running but makes each tick return at once.
         */
        public void pause() {
            this.isPaused = true;
        }
    }

    /**
     * Countdown for triggerTrap: each tick shows the whole seconds left, plays the tick sound and
     * pulses the text, and the end hides the text and removes the warning circle and marker.
     */
    private class TriggerTrapCountTimer extends CountDownTimer {
        TextView countTv;
        Marker marker;
        Circle circle;


        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public TriggerTrapCountTimer(long millisInFuture, long countDownInterval, TextView countTv, Circle circle, Marker marker) {
            super(millisInFuture, countDownInterval);
            this.countTv = countTv;
            this.circle = circle;
            this.marker = marker;

        }

        @Override
        public void onFinish() {
            triggerTrapCountTv.setVisibility(View.GONE);
            circle.remove();
            marker.remove();

        }

        /**
         * The alpha animation is replaced by the scale animation started right after it, since a
         * View runs one animation at a time.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            countTv.setText(String.valueOf(millisUntilFinished / 1000));
            if (soundPoolUtil != null) soundPoolUtil.play();
            Animation animation = new android.view.animation.AlphaAnimation(0, 1);
            animation.setDuration(1000);
            countTv.startAnimation(animation);
            Animation scaleAnimation = new ScaleAnimation(0.5f, 2f, 0.5f, 2f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(1000);
            countTv.startAnimation(scaleAnimation);
        }
    }


}
