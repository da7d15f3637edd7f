/*
 * Shows a trip's location tasks as markers on an AMap map in game mode and lets the player pick
 * one to start. getData requests the story step and the team summary. The story reply triggers the
 * list-and-status request, whose handler rebuilds the shared lists (visible, can-do, card and
 * clue), redraws the markers and fits the camera. It then resumes a pending story, syncs team
 * progress or starts the auto-receive timer. Marker taps, card swipes and the timer lead into the
 * private onMarkerClick and on to onLocationSelected, which asks the server to create task
 * progress. The inner LocationTaskesMarker pairs each LocationTaskBean with its lazily created map
 * Marker and builds its icon, including downloaded and GIF icons.
 */
package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.event.GameNewActivity;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.spotdetector.SpotSingleActivity;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import cn.com.elnetor.app.itasktour.util.LocationStatusHelper;
import cn.com.elnetor.app.itasktour.util.RectTransitionHelper;
import cn.com.elnetor.app.itasktour.util.SkinDownloader;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.ViewSizeUtil;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.ZzHorizontalProgressBar;
import cn.com.elnetor.app.itasktour.view.game.ScalePagerTransformer;
import cn.com.elnetor.app.itasktour.view.game.adapter.GamePageViewAdapter;
import cn.com.elnetor.app.itasktour.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.AnimationSet;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.tencent.mmkv.MMKV;

import compass.CompassManager;
import compass.CompassParams;

import config.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.bumptech.glide.request.RequestListener;

import app.net.HttpRequestHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.GlideException;

/***
 * 游戏模式的地图显示界面
 */
public class MapFragment extends BaseGameFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, OnLocationSelectListener {


    /**
     * Show types for showTasklayer. Type 1 reveals the progress row and slides the task layer in.
     * Type 2 shows the single base task from mTaskBean on its own marker. Type 3 also makes the
     * card pager visible. onDetailClicked chooses between 1 and 3.
     */
    public static final int SHOW_TYPE_LOCATION_TASKS = 1;//显示任务点
    public static final int SHOW_TYPE_BASE_TASKS = 2;// 显示基本任务
    public static final int SHOW_TYPE_LOCATION_TASKS_FULL = 3;// 显示任务点(点击list，item后回调)
    private MapView mapView;
    private AMap aMap;

    /**
     * Base task handed in through setParameters. While it is non-null, getData shows only this
     * task, and showTasklayer clears it after placing its marker, so the next getData returns to
     * the location view.
     */
    private TaskBean mTaskBean;
    /**
     * Last valid fix, set by onLocationChange or from the map's own location on a locate-button
     * tap. It stays null until then, which makes canStartLocation refuse and ask for a permission
     * check.
     */
    private LatLng myGPSLocation;
    //任务列表
    private List<LocationTaskesMarker> mVisibleLocationMarkers = new ArrayList<>();
    /**
     * Unlocked points that are not yet finished. mVisibleLocationMarkers holds every unlocked
     * point shown on the map. Both lists stay in ascending seq order through addOneToAssignedList.
     * An empty can-do list together with an empty clue list makes parserStatus ask the server to
     * finish the trip.
     */
    private List<LocationTaskesMarker> mCanDoLocationTaskBeans = new ArrayList<>();//当前可以做的地点
    /**
     * Subset of the can-do points shown as pager cards. addOneToCardAssignedList admits only
     * trigger modes 0 and 1. onMarkerClick and the page listener treat indexes in this list as
     * card positions.
     */
    private List<LocationTaskesMarker> mCanDoCardLocationTaskBeans = new ArrayList<>();//当前可以做的地点,用于底部卡片

    /**
     * Reachable trigger-mode-3 points that AutoReceiveLocationTimer collects on the main thread.
     * The list is emptied whenever the timer is destroyed.
     */
    private List<LocationTaskesMarker> mAutoReceiveLocationTaskBeans = new ArrayList<>();//自动触发的地点
    /**
     * Precondition tasks that still need an answer while their location is unlocked. parserStatus
     * maintains this list, and refreshClueView shows its size as the clue count.
     */
    private List<TaskBean> mClueList = new ArrayList<>();
    /**
     * Point whose marker currently shows the selected icon. It is set in the private onMarkerClick
     * and cleared by onMapClick. The edit button and the create-progress reply both read it.
     */
    private LocationTaskesMarker mSelectedLocationTaskesMarker;
    private RelativeLayout tasks_layer;
    private ViewPager location_taskes_pager;
    private ImageView location_btn;
    private RelativeLayout edit_point;
    private GamePageViewAdapter mPagerAdapter;
    private RelativeLayout clue_layer;
    private ImageView clue_btn_copy;
    private ImageView clue_btn;
    private TextView clue_text;
    private TextView tv_clue_count;
    private RelativeLayout clue_layer_tip;
    private TextView clue_text_tip;
    private TextView tv_clue_count_tip;
    private RelativeLayout clue_layer_tip_rl;
    private ImageView clue_btn_tip;
    private View clue_anim_view;
    private ImageView clue_anim;
    /**
     * Time of the last accepted onLocationSelected call. Together with INTERVAL_TIME it drops any
     * second selection made within one second.
     */
    private long lastClickTime = 0L;//记录上次点击时间
    private final long INTERVAL_TIME = 1000L;//时间间隔（毫秒）
    /**
     * Marker for the single base task of SHOW_TYPE_BASE_TASKS. It is removed again when getData or
     * refreshMarkersToMap rebuilds the location view.
     */
    private Marker taskMarker;
    /**
     * Created on demand by startAutoReceiveLocationTimer. The timer's destroy sets this field back
     * to null, so the next start builds a fresh executor.
     */
    private AutoReceiveLocationTimer autoReceiveLocationTimer;
    /**
     * Set after a leader-only refusal sends one sync request, so that repeated taps do not resend
     * it. When the sync reply opens a task, it first shows a notice and waits 2000 ms. Both sync
     * success and sync error reset the flag.
     */
    private boolean isGetLocationClick;
    /**
     * Raw getTaskStoryGo reply. It is kept until the list-and-status reply arrives, which uses it
     * to resume an unfinished story step.
     */
    private String taskStoryInfo;

    /**
     * Returns whether the player stands within range metres of location. The straight-line
     * distance is truncated to whole metres before an inclusive comparison, so 100.9 m becomes 100
     * and passes a range of 100. Without a GPS fix it asks the listener for a permission check and
     * returns false. A null target also returns false.
     */
    public boolean canStartLocation(LatLng location, long range) {
        if (myGPSLocation == null) {
            if (mListener != null) {
                mListener.requestCheckPermission();
            }
            return false;
        }
        //没有位置信息
        if (location == null) {
            return false;
        }
        // 计算距离, 坐标位置点, 范围
        int distance = (int) AMapUtils.calculateLineDistance(myGPSLocation, location);
        return range >= distance;
    }

    /**
     * Callback for a map screenshot, receiving the bitmap and whether it was saved. It is
     * registered through setMapScreenShotLinstener.
     */
    public interface OnMapScreenShotLinstener {
        void onScreenShort(Bitmap bitmap, boolean saved);
    }

    private OnMapScreenShotLinstener mScreenShotLinstener;

    //任务点的回调监听
    private OnTaskSelectListener taskSelectListener;
    //用于标识，选中的marker
    private Marker mScaleMarker;
    //选中的marker的id
    private long markerSelectId;
    //游戏的主容器
    private OnMapFragmentListener mListener;

    /**
     * Pulsing hint over the task layer. It shows until the player first selects a location in this
     * trip model, and the seen flag is kept in the MMKV "tip" store.
     */
    private ImageView help_get_task_iv;

    /**
     * False until the first full pass of the off-screen pan sequence ends in animateItem. After
     * that, moveLocationTaskAnimation takes its incremental branch.
     */
    private boolean isFirstShowAnimationTag;
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    private TextView tv_progress;
    private LinearLayout title_ll;//成绩分数
    private ZzHorizontalProgressBar pb;//任务进度
    private ImageView scoreIv;
    private TextView user_score_text;
    /**
     * Made visible when refreshMarkersToMap starts a camera fit. It is hidden again once the
     * drop-in and pan animations settle, or at once when there is nothing to animate.
     */
    private View directionOverlay;
    private TextView gps_status_tips_tv;
    private TextView gps_test_tv;

    /**
     * Receives the task-selected and location-finished callbacks that onSuccess raises from server
     * replies.
     */
    public void setOnTaskSelectListener(OnTaskSelectListener listener) {
        taskSelectListener = listener;
    }


    /**
     * When present, the first argument must be a TaskBean. A call with no arguments clears
     * mTaskBean, so getData shows the location view.
     */
    @Override
    public void setParameters(Object... objects) {
        if (objects.length > 0) {
            mTaskBean = (TaskBean) objects[0];
        } else {
            mTaskBean = null;
        }
    }

    /**
     * The base class fills mTopBarInfo first, and then the back icon is switched to the exit
     * style.
     */
    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.EXIT_BACK;
        return mTopBarInfo;
    }

    /**
     * Inflates the map layout and forwards onCreate to the MapView, as MapView requires, after
     * passing privacy consent to MapsInitializer. Sizing, skinning and map setup run only when a
     * trip is already set; otherwise getData runs initMap later. Returns null without a context.
     */
    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getContext() == null)
            return null;
        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = rootView.findViewById(R.id.map);
        MapsInitializer.updatePrivacyShow(mActivity, true, true);
        MapsInitializer.updatePrivacyAgree(mActivity, true);
        MapsInitializer.setTerrainEnable(false);//关闭地形图
        mapView.onCreate(savedInstanceState);
        tasks_layer = rootView.findViewById(R.id.tasks_layer);
        // location_btn, edit_point and help_get_task_iv have not been looked up yet, so their null
        // checks skip them and only the layer itself is hidden.
        showOrHideTaskLayer(false, false);
        location_taskes_pager = rootView.findViewById(R.id.location_taskes_pager);
        // Keeps three cards alive on each side, with a 12 dp gap between them. The page listener
        // selects the marker that matches the card.
        location_taskes_pager.setOffscreenPageLimit(3);
        location_taskes_pager.setPageMargin(DensityUtil.dpToPx(getContext(), 12));
        location_taskes_pager.setPageTransformer(false, new ScalePagerTransformer());
        location_taskes_pager.addOnPageChangeListener(new LocationTaskPageChangeListener());
        location_taskes_pager.setVisibility(View.GONE);

        location_btn = rootView.findViewById(R.id.location_btn);
        edit_point = rootView.findViewById(R.id.edit_point);
        directionOverlay = rootView.findViewById(R.id.directionOverlay);
        clue_layer_tip_rl = rootView.findViewById(R.id.clue_layer_tip_rl);
        clue_layer_tip = rootView.findViewById(R.id.clue_layer_tip);
        clue_btn_tip = rootView.findViewById(R.id.clue_btn_tip);
        clue_text_tip = rootView.findViewById(R.id.clue_text_tip);
        tv_clue_count_tip = rootView.findViewById(R.id.tv_clue_count_tip);
        clue_layer_tip_rl.setVisibility(View.GONE);

        help_get_task_iv = rootView.findViewById(R.id.help_get_task_iv);
        help_get_task_iv.setVisibility(View.GONE);
        clue_layer = rootView.findViewById(R.id.clue_layer);
        clue_btn = rootView.findViewById(R.id.clue_btn);
        clue_btn_copy = rootView.findViewById(R.id.clue_btn_copy);
        clue_text = rootView.findViewById(R.id.clue_text);
        clue_anim_view = rootView.findViewById(R.id.clue_anim_view);
        clue_anim = rootView.findViewById(R.id.clue_anim);
        clue_anim_view.setVisibility(View.GONE);
        clue_anim.setVisibility(View.GONE);
        clue_layer.setVisibility(View.GONE);
        title_ll = rootView.findViewById(R.id.title_ll);
        scoreIv = rootView.findViewById(R.id.scoreIv);
        user_score_text = rootView.findViewById(R.id.user_score_text);
        tv_progress = rootView.findViewById(R.id.tv_progress);
        tv_clue_count = rootView.findViewById(R.id.tv_clue_count);
        pb = rootView.findViewById(R.id.pb);
        gps_status_tips_tv = rootView.findViewById(R.id.gps_status_tips_tv);
        gps_test_tv = rootView.findViewById(R.id.gps_test_tv);

        if (getTrip() != null) {
            // 计算各种尺寸和边距
            int tasksLayerWidth = (int) (Math.min((int)(ScreenUtils.getScreenWidth() * 0.904), com.lxj.xpopup.util.XPopupUtils.dp2px(mActivity, 375.96f)) * 0.552);
            ViewSizeUtil.setSize(tasks_layer, 0, (tasksLayerWidth));
            // 设置底部边距
            RelativeLayout.LayoutParams tasksParams = (RelativeLayout.LayoutParams) tasks_layer.getLayoutParams();
            // Bottom margin is 9.2% of the height below the status bar, for example (2400 − 100) ×
            // 0.092 = 211 px. The help icon gets the same margin so it sits on the layer.
            tasksParams.bottomMargin = (int) ((ScreenUtils.getScreenHeight() - BarUtils.getStatusBarHeight()) * 0.092);
            tasks_layer.setLayoutParams(tasksParams);
            // 设置帮助图标边距
            RelativeLayout.LayoutParams helpParams = (RelativeLayout.LayoutParams) help_get_task_iv.getLayoutParams();
            helpParams.bottomMargin = (int) ((ScreenUtils.getScreenHeight() - BarUtils.getStatusBarHeight()) * 0.092);
            help_get_task_iv.setLayoutParams(helpParams);

            //设置皮肤
            SkinBean skinConfig = SkinResourceLoader.loadSkinConfig();
            // 新线索
            SkinResourceLoader.setSkinImage(clue_anim, skinConfig.getMapUi().getTopUi().getNewClue().getClueImagePath());
            // 积分
            SkinResourceLoader.setSkinImage(scoreIv, skinConfig.getMapUi().getTopUi().getScore().getScoreImagepath());
            SkinResourceLoader.applySkinText(user_score_text,
                    skinConfig.getMapUi().getTopUi().getScore().getScoreText().getTextType(),
                    skinConfig.getMapUi().getTopUi().getScore().getScoreText().getTextColor());
            // 进度
            SkinResourceLoader.applySkinText(tv_progress,
                    skinConfig.getMapUi().getTopUi().getProgress().getProgressText().getTextType(),
                    skinConfig.getMapUi().getTopUi().getProgress().getProgressText().getTextColor());
            // 设置背景颜色
            pb.setBgColor(Color.parseColor(skinConfig.getMapUi().getTopUi().getProgress().getBacResourceColor()));
            pb.setProgressColor(Color.parseColor(skinConfig.getMapUi().getTopUi().getProgress().getFrontResourceColor()));


            // 设置皮肤 - 线索
            SkinResourceLoader.setSkinBackground(clue_layer, skinConfig.getMapUi().getTopUi().getNewClue().getClueBacResourcePath());
            SkinResourceLoader.setSkinImage(clue_btn, skinConfig.getMapUi().getTopUi().getNewClue().getClueImagePath());
            SkinResourceLoader.applySkinText(clue_text,
                    skinConfig.getMapUi().getTopUi().getNewClue().getClueDesText().getTextType(),
                    skinConfig.getMapUi().getTopUi().getNewClue().getClueDesText().getTextColor());
            SkinResourceLoader.applySkinText(tv_clue_count,
                    skinConfig.getMapUi().getTopUi().getNewClue().getClueNumText().getTextType(),
                    skinConfig.getMapUi().getTopUi().getNewClue().getClueNumText().getTextColor());
            // 定位设置
            SkinResourceLoader.setSkinImage(location_btn, skinConfig.getMapUi().getMapUi().getNavigationImagePath());
        }
        // Runs initMap here only when a trip is present; otherwise getData calls it once a trip is
        // set.
        if (getTrip() != null)
            initMap();
        initListener();
        return rootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        // Centres the camera on the last fix. Without one, it falls back to the map's own
        // location, treats a zero latitude or longitude as no fix, and stores a good location in
        // myGPSLocation for later use.
        location_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myGPSLocation != null)
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(myGPSLocation));
                else {
                    Location location = aMap.getMyLocation();
                    if (location == null || location.getLongitude() == 0 || location.getLatitude() == 0) {
                        ToastUtil.show(getString(R.string.app_is_ready_to_locate));
                    } else {
                        myGPSLocation = new LatLng(location.getLatitude(), location.getLongitude());
                        aMap.animateCamera(CameraUpdateFactory.changeLatLng(myGPSLocation));
                    }
                }
            }
        });
        // Opens the spot editor. The button is visible only for a test team when the current user
        // created the trip model. Both location permissions must be granted (all true) and a point
        // must be selected before SpotSingleActivity starts. A denial shows the refusal dialog
        // instead.
        edit_point.setOnClickListener(v -> {
            SoundManager.getInstance(mActivity).loadSound(R.raw.task_click);
            XXPermissions.with(mActivity)
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (!all) {
                                return;
                            }
                            if(mSelectedLocationTaskesMarker == null)
                                return;
                            LocationTaskBean mCurrentLocationTask = mSelectedLocationTaskesMarker.mLocationTaskBean;
                            if(mCurrentLocationTask == null)
                                return;
                            Intent intent = new Intent(mActivity, SpotSingleActivity.class);
                            //判断是否向eaccount共享
                            intent.putExtra("share_to_eaccount",getTrip().getShare_to_eaccount());
                            intent.putExtra("tripId", getTrip().getMyTripModelId());
                            intent.putExtra("locationId", mCurrentLocationTask.getId());
                            intent.putExtra("locationName", mCurrentLocationTask.getTitle());
                            intent.putExtra("showLocationLat", mCurrentLocationTask.getLaititude());
                            intent.putExtra("showLocationLon", mCurrentLocationTask.getLongtitude());

                            // For GPS points the editor's working coordinate is the V coordinate.
                            // showLocationLat and showLocationLon always carry the plain
                            // coordinate.
                            if (mCurrentLocationTask.isGps()) {
                                intent.putExtra("locationLat",  mCurrentLocationTask.getVLatitude());
                                intent.putExtra("locationLon",  mCurrentLocationTask.getVLongitude());
                            } else {
                                intent.putExtra("locationLat",  mCurrentLocationTask.getLaititude());
                                intent.putExtra("locationLon",  mCurrentLocationTask.getLongtitude());
                            }

                            intent.putExtra("gps", mCurrentLocationTask.isGps());
                            intent.putExtra("unbind", mCurrentLocationTask.isUnbind());
                            intent.putExtra("seq",mCurrentLocationTask.getSeq());
                            intent.putExtra("mapStyle", getTrip().getMapStyle());
                            intent.putExtra("tripStyle", getTrip().getPlatform());
                            startActivity(intent);
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            OnPermissionCallback.super.onDenied(permissions, never);
                            PopupUtils.showPermissionRefuseDialog(mActivity, permissions, never);
                        }
                    });

        });
    }

    /**
     * 加载地图和地图配置
     */
    private void initMap() {

        // The AMap instance is fetched once and reused by every later call.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Moves the camera to a fixed coordinate on every call, before the init guard, so a map
        // opened without a trip still starts there.
        aMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(31.230525, 121.473667)));
        // mapIninted makes the rest run only once. It is set only at the end of a completed trip
        // setup, so an early return here lets getData retry.
        if (getContext() == null || getTrip() == null || mapIninted) {
            return;
        }
        if (getTrip() != null) {
            initMapSetting(getTrip());
            aMap.setMyLocationEnabled(true);
            aMap.setOnMarkerClickListener(this);
            aMap.setOnMapClickListener(this);
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(5);
            // The location icon path is external files/skin/<skinId>/UI_config followed by the
            // skin's configured path. The same layout is used for every skin image in this class.
            int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromPath(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" +
                    SkinResourceLoader.loadSkinConfig().getMapUi().getMapUi().getMyLocationImagePath()));// 设置小蓝点的图标
            myLocationStyle.strokeColor(Color.parseColor(SkinResourceLoader.loadSkinConfig().getMapUi().getMapUi().getStrokeColor()));// 设置圆形的边框颜色
            myLocationStyle.strokeWidth(SkinResourceLoader.loadSkinConfig().getMapUi().getMapUi().getStrokeWidth().intValue());// 设置圆形的边框粗细
            myLocationStyle.radiusFillColor(Color.parseColor(SkinResourceLoader.loadSkinConfig().getMapUi().getMapUi().getRadiusFillColor()));// 设置圆形的填充颜色
            // showMe controls both the blue dot and whether the locate button is visible.
            myLocationStyle.showMyLocation(getTrip().getTripConfigBean().getShowMe());
            if (getTrip().getTripConfigBean().getShowMe()) {
                location_btn.setVisibility(View.VISIBLE);
            } else {
                location_btn.setVisibility(View.INVISIBLE);
            }
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    // Only with a show region does the zoom at load time become the base for the
                    // zoom-in limit. With stopLarge the player cannot zoom past it. Otherwise
                    // largestZoom 2, 4, 8 or 16 allows 1 to 4 more levels, the value being 2
                    // raised to the added levels; zoom 15 with largestZoom 4 caps at 17. Null, 0
                    // and other values keep the map's own maximum.
                    if (!StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {
                        float zoom = aMap.getCameraPosition().zoom;
                        if (getTrip() != null && getTrip().getTripConfigBean() != null && !getTrip().getTripConfigBean().getStopLarge()) {
                            Integer largestZoom = getTrip().getTripConfigBean().getLargestZoom();
                            if (largestZoom == null) {
                                aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                            } else if (largestZoom == 0) {
                                aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                            } else if (largestZoom == 2) {
                                aMap.setMaxZoomLevel(zoom + 1);
                            } else if (largestZoom == 4) {
                                aMap.setMaxZoomLevel(zoom + 2);
                            } else if (largestZoom == 8) {
                                aMap.setMaxZoomLevel(zoom + 3);
                            } else if (largestZoom == 16) {
                                aMap.setMaxZoomLevel(zoom + 4);
                            } else {
                                aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                            }
                        } else {
                            aMap.setMaxZoomLevel(zoom);
                        }
                    } else {
                        aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                    }
                }
            });

            //地图上的图层标签
            if (!StringUtils.isEmpty(getTrip().getMapImage())) {
                try {
                    // mapImage is a JSON array of overlays, each with an image URL and start and
                    // end corners in lng/lat. Entries without an image are skipped. A parse error
                    // or null ends the loop, but overlays already added stay.
                    JSONArray jsonArray = new JSONArray(getTrip().getMapImage());
                    double maxLon = 0, maxLat =  0, minLon = 180, minLat = 180;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String image = jsonObject.optString("image", "");

                        if (!StringUtils.isEmpty(image)) {
                            JSONObject start = jsonObject.getJSONObject("start");
                            JSONObject end = jsonObject.getJSONObject("end");
                            double sLo = start.optDouble("lng", 0);
                            double sLa = start.optDouble("lat", 0);

                            double eLo = end.optDouble("lng", 0);
                            double eLa = end.optDouble("lat", 0);

                            if (minLon > sLo) minLon = sLo;
                            if (minLat > sLa) minLat = sLa;

                            if (maxLon < Math.abs(eLo)) maxLon = eLo;
                            if (maxLat < Math.abs(eLa)) maxLat = eLa;
                            // The bounds are built by including both corners, so the corner order
                            // does not matter to the builder.
                            LatLngBounds bounds = new LatLngBounds.Builder()
                                    .include(new LatLng(sLa, sLo))
                                    .include(new LatLng(eLa, eLo))
                                    .build();
                            // Cached images live under external files/resource/<tripModelId>/,
                            // named by the URL's last path segment. A cached file is decoded
                            // directly. Otherwise Glide downloads it, adds the overlay in the
                            // ready callback, and copies the file into that cache for next time.
                            String imageName = image.substring(image.lastIndexOf("/") + 1);
                            String localDir = mActivity.getExternalFilesDir("resource").getPath() + "/" + getTrip().getMyTripModelId();
                            final String localFile = localDir + "/" + imageName;
                            final File imgFile = new File(localFile);
                            if (FileUtils.isFileExists(imgFile)) {
                                aMap.addGroundOverlay(new GroundOverlayOptions()
                                        .anchor(0.5f, 0.5f)
                                        .transparency(0)
                                        .image(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath())))
                                        .positionFromBounds(bounds)
                                );
                            } else {
                                Glide.with(getContext()).downloadOnly().load(CommonUtil.getImagePath(image, null, -1))
                                        .listener(new RequestListener<File>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<File> target, boolean isFirstResource) {
                                                // Shows a toast; returning false leaves Glide's own
                                                // failure handling in place.
                                                ToastUtil.show("图层加载失败");
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(File resource, Object model, com.bumptech.glide.request.target.Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                                aMap.addGroundOverlay(new GroundOverlayOptions()
                                                        .anchor(0.5f, 0.5f)
                                                        .transparency(0)
                                                        .image(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(resource.getAbsolutePath())))
                                                        .positionFromBounds(bounds)
                                                );
                                                ImageLoader.copyFile(resource, localDir, imageName);
                                                return false;
                                            }
                                        })
                                        .preload();
                            }
                        }
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }

            //只显示某一个区域
            if (!StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {
                try {
                    // showRegion is one JSON object; its start is used as the south-west corner
                    // and its end as the north-east corner. Missing numbers read as 0, and an end
                    // latitude of 0 leaves maxLat at 0, so no limit is set. Example: start (121.4,
                    // 31.1) and end (121.6, 31.3) confine panning to that box.
                    JSONObject mapImage = new JSONObject(getTrip().getTripConfigBean().getShowRegion());
                    JSONObject start = mapImage.getJSONObject("start");
                    JSONObject end = mapImage.getJSONObject("end");
                    double sLo = start.optDouble("lng", 0);
                    double sLa = start.optDouble("lat", 0);

                    double eLo = end.optDouble("lng", 0);
                    double eLa = end.optDouble("lat", 0);


                    double minLon = 180, minLat = 180;
                    double maxLon = 0, maxLat = 0;

                    if (minLon > sLo)
                        minLon = sLo;
                    if (minLat > sLa)
                        minLat = sLa;

                    if (maxLon < Math.abs(eLo))
                        maxLon = eLo;
                    if (maxLat < Math.abs(eLa))
                        maxLat = eLa;

                    if (maxLat != 0) {
                        // 西南 <= 东北
                        LatLng gpsLeftBottom = new LatLng(minLat, minLon);
                        LatLng gpsRightTop = new LatLng(maxLat, maxLon);

                        LatLngBounds gpsBounds = new LatLngBounds.Builder()
                                .include(gpsLeftBottom)
                                .include(gpsRightTop)
                                .build();

                        aMap.setMapStatusLimits(gpsBounds);
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }

            // Set only after all trip setup has run.
            mapIninted = true;
        }

    }

    /**
     * Refresh entry point. With a base task pending, it hides the progress UI and shows that task
     * alone. Otherwise it drops the base-task marker and loads location tasks from the database
     * when the trip has none. For an unfinished trip it then requests the story step, skipped
     * while a plot dialog is showing, and the team summary. The story reply leads to the status
     * request in onSuccess.
     */
    @Override
    public void getData() {
        super.getData();
        // Returns when init has not built the views yet.
        if (rootView == null) {
            return;
        }
        if (!mapIninted) {
            initMap();
        }
        if (mTaskBean != null) {
            //定位任务不显示右下角的任务底栏
            location_taskes_pager.setVisibility(View.GONE);
            tv_progress.setVisibility(View.GONE);
            title_ll.setVisibility(View.GONE);
            pb.setVisibility(View.GONE);
            gps_test_tv.setVisibility(View.GONE);
            // 从列表点击了某一个任务规则
            showTasklayer(SHOW_TYPE_BASE_TASKS);
            return;
        }
        if (taskMarker != null) {
            taskMarker.remove();
            taskMarker = null;
        }
        tv_progress.setVisibility(View.VISIBLE);
        title_ll.setVisibility(View.VISIBLE);
        pb.setVisibility(View.VISIBLE);
        // getDefaultTeamId and getMyTeam come from the base class; without a team nothing is
        // requested.
        if (getTrip() != null && getDefaultTeamId() != null) {
            if (getTrip().getLocationTasks() == null || getTrip().getLocationTasks().size() == 0) {
                getTrip().setLocationTasks(DBManager.getInsatance().getAllLocatontasksByModelId(getTrip().getMyTripModelId()));
            }
            if (!getTrip().isFinish()) {
                if (!isShowPlotDialog()) {
                    HttpRequestHelper.getInstance().getTaskStoryGo(getTrip().getId(), getMyTeam().getId(), this);
                }
                HttpRequestHelper.getInstance().getTeamTripSummary(getTrip(), getMyTeam(), this);

                // Time-race trips keep the score row invisible but still reserve its space.
                if (getTrip().isTimeRace()) {
                    title_ll.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * True only when a PlotDialogFragment with that tag is both added and visible in the parent
     * fragment manager.
     */
    private boolean isShowPlotDialog() {
        PlotDialogFragment plotDiaog = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (plotDiaog == null) {
            return false;
        }

        if ((!plotDiaog.isAdded()) || !plotDiaog.isVisible()) {
            return false;
        }
        return true;
    }

    /**
     * True once initMap has completed its trip-dependent setup.
     */
    private boolean mapIninted;

    @Override
    public void needHelp(int index) {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
    }

    /**
     * MapView must receive the fragment's lifecycle calls. While the fragment is resumed,
     * isShowLocationTip allows the bad-location toast and the compass runs; onPause turns both
     * off.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
        isShowLocationTip = true;
        CompassManager.getInstance().start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
        isShowLocationTip = false;
        CompassManager.getInstance().stop();
    }

    /**
     * Destroys the MapView and shuts down any running auto-receive timer, so its executor stops
     * posting work.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();
        if (autoReceiveLocationTimer != null)
            autoReceiveLocationTimer.destroy();
    }

    /**
     * Opens the compass aimed at the point's V coordinate when both of its parts are non-zero,
     * otherwise at the plain coordinate, with the work range as the arrival distance. The task
     * layer is shown in either case.
     */
    @Override
    public void onCompassClicked(LocationTaskBean locationTaskBean) {
        if (mFragmentAppearListener != null && locationTaskBean != null && getTrip() != null) {
            CompassParams compassParams = new CompassParams();
            compassParams.myLocation = myGPSLocation;
            if (locationTaskBean.getVLatitude() != 0 && locationTaskBean.getVLongitude() != 0) {
                compassParams.targetLocation = new LatLng(locationTaskBean.getVLatitude(), locationTaskBean.getVLongitude());
            } else {
                compassParams.targetLocation = new LatLng(locationTaskBean.laititude, locationTaskBean.longtitude);
            }
            compassParams.description = locationTaskBean.getLocationDesc();
            compassParams.title = "";
            compassParams.reachDistance = locationTaskBean.workRange;
            mFragmentAppearListener.requestAppear("compass", true, false, compassParams, locationTaskBean, this);
        }
        showTasklayer();
    }

    /**
     * full selects SHOW_TYPE_LOCATION_TASKS_FULL, which additionally shows the card pager.
     */
    @Override
    public void onDetailClicked(boolean full) {
        if (full) {
            showTasklayer(SHOW_TYPE_LOCATION_TASKS_FULL);
        } else {
            showTasklayer(SHOW_TYPE_LOCATION_TASKS);
        }
    }

    /**
     * Rebuilds the shared lists from the trip's location tasks. A fresh LocationTaskesMarker is
     * made for each bean, but the list helpers match by equals, so an existing entry keeps its map
     * Marker and only takes the new bean. Unlocked points join the visible list and join or leave
     * the can-do lists depending on whether they are finished. Locked points leave all three lists
     * and lose their marker.
     */
    private void parserStatus() {

        if (getTrip() == null) {
            return;
        }
        List<LocationTaskBean> locationTasks = getTrip().getLocationTasks();

        // Reset on each pass. Any clue added below turns it on, and refreshClueView then plays the
        // new-clue animation.
        hasNewClue = false;
        if (locationTasks != null) {
            for (LocationTaskBean locationTaskBean : locationTasks) {
                if (locationTaskBean.preconditionTask != null) {
                    // A precondition task needing an answer on an unlocked point becomes a clue.
                    // Any other precondition task is removed from the clues, and the listener is
                    // told when a removal actually happened.
                    if (locationTaskBean.preconditionTask.needAnswer()
                            && "unlock".equalsIgnoreCase(locationTaskBean.getStatus())) {
                        hasNewClue |= addOneToAssignedList(mClueList, locationTaskBean.preconditionTask);
                    } else {
                        TaskBean removeOneFromAssignedList = removeOneFromAssignedList(mClueList, locationTaskBean.preconditionTask);
                        if (removeOneFromAssignedList != null && mListener != null) {
                            mListener.onClueChange();
                        }
                    }
                }
                LocationTaskesMarker locationTaskesMarker = new LocationTaskesMarker(locationTaskBean);
                if (locationTaskBean.isUnlock()) {
                    addOneToAssignedList(mVisibleLocationMarkers, locationTaskesMarker);
                    if (locationTaskBean.isFinished()) {
                        removeOneFromAssignedList(mCanDoLocationTaskBeans, locationTaskesMarker);
                        removeOneFromAssignedList(mCanDoCardLocationTaskBeans, locationTaskesMarker);
                    } else {
                        addOneToAssignedList(mCanDoLocationTaskBeans, locationTaskesMarker);
                        addOneToCardAssignedList(mCanDoCardLocationTaskBeans, locationTaskesMarker);
                    }
                } else {
                    // The removed entry is the list's own instance, which holds the live map
                    // Marker, so that is the marker taken off the map.
                    LocationTaskesMarker markerInList = removeOneFromAssignedList(mVisibleLocationMarkers, locationTaskesMarker);
                    if (markerInList != null) {
                        locationTaskesMarker = markerInList;
                        locationTaskesMarker.removeMarker();
                    }
                    removeOneFromAssignedList(mCanDoLocationTaskBeans, locationTaskesMarker);
                    removeOneFromAssignedList(mCanDoCardLocationTaskBeans, locationTaskesMarker);
                }
            }
        }
        refreshClueView();
        // No open points and no clues means the server is asked to finish the trip. Its reply or
        // error ends the trip through onTripFinished.
        if (mCanDoLocationTaskBeans.isEmpty() && (mClueList == null || mClueList.isEmpty())) {
            // 所有可用地点都完成
            HttpRequestHelper.getInstance().finishTeamTrip(getTrip().getId(), getMyTeam().getId(), this);
        }
    }

    /**
     * Updates the clue badge and plays the new-clue animation when the count has grown. The last
     * shown count and a shown flag are stored per trip id in the MMKV "clue" store. If the flag is
     * set and the count has not grown, the badge is simply shown. Growth without a new clue in
     * this pass stores the count and shows the badge plainly.
     */
    private void refreshClueView() {
        // With a show region and open points, the can-do screen positions are computed now and
        // again on every camera move.
        if (!StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {
            if (mCanDoLocationTaskBeans != null && mCanDoLocationTaskBeans.size() > 0) {
                LatLng centerPoint = aMap.getCameraPosition().target;
                refreshCanDoLocationView(aMap.getProjection().toScreenLocation(centerPoint));
                aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        Point point = aMap.getProjection().toScreenLocation(cameraPosition.target);
                        refreshCanDoLocationView(point);
                    }

                    @Override
                    public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    }
                });
            }
        }
        if (mClueList != null && mClueList.size() > 0) {
            tv_clue_count.setText(getString(R.string.clue_info, mClueList.size()));
            clue_layer.setOnClickListener(v -> {
                if (mFragmentAppearListener != null) {
                    mFragmentAppearListener.requestAppear("clue", true, true);
                }
            });
            int clueSize = MMKV.mmkvWithID("clue").decodeInt("clueSize_" + getTrip().getId(), 0);
            if (MMKV.mmkvWithID("clue").decodeBool("clueShow_" + getTrip().getId(), false) && mClueList.size() <= clueSize) {
                clue_layer.setVisibility(View.VISIBLE);
            } else {
                MMKV.mmkvWithID("clue").encode("clueSize_" + getTrip().getId(), mClueList.size());
                MMKV.mmkvWithID("clue").encode("clueShow_" + getTrip().getId(), true);
                if (hasNewClue) {
                    // Until the player has tapped the clue tip for this trip model, the badge
                    // stays invisible while the icon flies in. It is revealed when the move
                    // starts.
                    if (!MMKV.mmkvWithID("tip").decodeBool("USER_HELP_CLUE_" + getTrip().getMyTripModelId())) {
                        clue_layer.setVisibility(View.INVISIBLE);
                    }
                    // 新线索图标先放大, 再移动到线索按钮的位置
                    ScaleAnimation clueScaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 1, 0.5f, 1, 0.5f);
                    // Timeline: after 500 ms the icon grows from 0 to full size around its centre
                    // in 700 ms. 250 ms later it flies for 700 ms. 250 ms after that the animation
                    // views hide, about 2.4 s in all.
                    clueScaleAnimation.setDuration(700L);
                    clueScaleAnimation.setFillAfter(true);
                    clueScaleAnimation.setInterpolator(new AccelerateInterpolator());
                    clueScaleAnimation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(android.view.animation.Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(android.view.animation.Animation animation) {
                            // Waits 250 ms and then measures both views in window coordinates, so
                            // the flight ends exactly on the badge's copy icon.
                            clue_btn_copy.postDelayed(() -> {
                                Rect startRect = getViewPosRect(clue_anim);
                                android.view.animation.Animation moveAnimation = RectTransitionHelper.createRectTransition(true, startRect,
                                        getViewPosRect(clue_btn_copy));
                                moveAnimation.setDuration(700L);
                                moveAnimation.setFillAfter(true);
                                clue_anim.startAnimation(moveAnimation);
                                clue_layer.setVisibility(View.VISIBLE);
                                moveAnimation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(android.view.animation.Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(android.view.animation.Animation animation) {
                                        clue_anim.postDelayed(() -> {
                                            clue_anim.clearAnimation();
                                            clue_anim_view.setVisibility(View.GONE);
                                            clue_anim.setVisibility(View.GONE);
                                            if (getTrip() != null) {
                                                // The first-time tip repeats the badge with the same
                                                // skin and a pulsing highlight. Tapping it hides the
                                                // tip, stops the pulse, stores the seen flag for the
                                                // trip model and opens the clue panel.
                                                if (!MMKV.mmkvWithID("tip").decodeBool("USER_HELP_CLUE_" + getTrip().getMyTripModelId())) {
                                                    tv_clue_count_tip.setText(getString(R.string.clue_info, mClueList.size()));
                                                    SkinBean skinConfig = SkinResourceLoader.loadSkinConfig();
                                                    SkinResourceLoader.setSkinBackground(clue_layer_tip,
                                                            skinConfig.getMapUi().getTopUi().getNewClue().getClueBacResourcePath());
                                                    SkinResourceLoader.setSkinImage(clue_btn_tip,
                                                            skinConfig.getMapUi().getTopUi().getNewClue().getClueImagePath());
                                                    SkinResourceLoader.applySkinText(clue_text_tip,
                                                            skinConfig.getMapUi().getTopUi().getNewClue().getClueDesText().getTextType(),
                                                            skinConfig.getMapUi().getTopUi().getNewClue().getClueDesText().getTextColor());
                                                    SkinResourceLoader.applySkinText(tv_clue_count_tip,
                                                            skinConfig.getMapUi().getTopUi().getNewClue().getClueNumText().getTextType(),
                                                            skinConfig.getMapUi().getTopUi().getNewClue().getClueNumText().getTextColor());
                                                    clue_layer_tip_rl.setVisibility(View.VISIBLE);
                                                    AnimationHelper.showWithPulseHighlight(rootView.findViewById(R.id.help),
                                                            rootView.findViewById(R.id.wave));
                                                    clue_layer_tip_rl.setOnClickListener(v -> {
                                                        clue_layer_tip_rl.setVisibility(View.GONE);
                                                        rootView.findViewById(R.id.help).clearAnimation();
                                                        rootView.findViewById(R.id.wave).clearAnimation();
                                                        MMKV.mmkvWithID("tip").encode("USER_HELP_CLUE_" + getTrip().getMyTripModelId(), true);
                                                        if (mFragmentAppearListener != null) {
                                                            mFragmentAppearListener.requestAppear("clue", true, true);
                                                        }
                                                    });
                                                } else {
                                                    clue_layer_tip_rl.setVisibility(View.GONE);
                                                }
                                            } else {
                                                clue_layer_tip_rl.setVisibility(View.GONE);
                                            }
                                        }, 250L);
                                    }

                                    @Override
                                    public void onAnimationRepeat(android.view.animation.Animation animation) {
                                    }
                                });
                            }, 250L);
                        }

                        @Override
                        public void onAnimationRepeat(android.view.animation.Animation animation) {
                        }
                    });
                    clue_anim.postDelayed(() -> {
                        clue_anim.setVisibility(View.VISIBLE);
                        clue_anim_view.setVisibility(View.VISIBLE);
                        clue_anim.startAnimation(clueScaleAnimation);
                    }, 500L);
                } else {
                    clue_layer.setVisibility(View.VISIBLE);
                }
            }
        } else {
            clue_layer.setVisibility(View.GONE);
        }
    }

    // 只计算可做点位的屏幕位置, 不改变界面
    private void refreshCanDoLocationView(Point centerPoint) {
        // Projects each icon-showing can-do point to screen pixels. It skips points left of the
        // screen, beyond the centre x plus half the screen width, or above the top edge.
        int halfWidth = ScreenUtils.getScreenWidth() / 2;
        int halfHeight = ScreenUtils.getScreenHeight() / 2;
        for (LocationTaskesMarker locationTaskesMarker : mCanDoLocationTaskBeans) {
            if (locationTaskesMarker.mLocationTaskBean.iconShow()) {
                Point point = aMap.getProjection().toScreenLocation(locationTaskesMarker.mLatLng);
                int x = point.x;
                if (x < 0 || x > centerPoint.x + halfWidth || point.y < 0) {
                    continue;
                }
                int bottomLimit = centerPoint.y + halfHeight - SizeUtils.dp2px(20.0f);
            }
        }
    }

    /**
     * Returns the view's rect in window coordinates; the clue flight uses these rects as its start
     * and end.
     */
    private Rect getViewPosRect(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], view.getWidth() + location[0], location[1] + view.getHeight());
    }

    /**
     * Handles the list-and-status reply. Code 0 may carry a full list, which replaces the trip's
     * location tasks in memory and in the database. It also carries id/status pairs and clue
     * statuses, applied through updateLocationStatus, after which parserStatus rebuilds the lists.
     * Codes 10000 and 10003 go to onTripFinished. A JSON error is logged, and changes made before
     * it remain.
     */
    private void parserStatusOfLocationTaskes(String strResponse) {
        if (getTrip() == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(strResponse);
            int code = jsonObject.optInt("code", -1);
            if (code == 0) {
                LongSparseArray<String> idAndStatus = new LongSparseArray<>();
                LongSparseArray<String> clueStatus = new LongSparseArray<>();
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    //先执行数据的保存, 再赋值状态
                    JSONArray arrLocationTasks = data.optJSONArray("list");
                    // Only a non-empty list replaces the stored one. The old rows are deleted
                    // before the new ones are parsed. Every new bean gets the reply's updateDate,
                    // which the next getTaskStoryGo reply sends back as the local version.
                    if (arrLocationTasks != null && arrLocationTasks.length() > 0) {
                        DBManager.getInsatance().deleteLocationTaskes(getTrip().getLocationTasks());
                        long updateDate = data.optLong("updateDate", 0L);
                        List<LocationTaskBean> locationTaskBeans = new ArrayList<>();
                        for (int i = 0; i < arrLocationTasks.length(); i++) {
                            JSONObject objectLocationTask = arrLocationTasks.getJSONObject(i);
                            if (objectLocationTask.has("hasTasks")) {
                                JSONArray baseTasks = objectLocationTask.optJSONArray("hasTasks");
                                if (baseTasks != null && baseTasks.length() > 0) {
                                    for (int j = 0; j < baseTasks.length(); j++) {
                                        JSONObject task = (JSONObject) baseTasks.get(j);
                                        if (task != null) {
                                            // AR model fields are rewritten as JSON strings before
                                            // Gson parses the bean. The same is done for the
                                            // precondition task below.
                                            if (task.has("arModel")) {
                                                task.put("arModel", task.optString("arModel"));
                                            }
                                            if (task.has("newARModel")) {
                                                JSONObject newARModel = task.optJSONObject("newARModel");
                                                if (newARModel != null)
                                                    task.put("newARModel", newARModel.toString());
                                            }
                                        }
                                    }
                                }
                            }
                            if (objectLocationTask.has("preconditionTask")) {
                                JSONObject preconditionTask = objectLocationTask.optJSONObject("preconditionTask");
                                if (preconditionTask != null) {
                                    if (preconditionTask.has("arModel")) {
                                        preconditionTask.put("arModel", preconditionTask.optString("arModel"));
                                    }
                                    if (preconditionTask.has("newARModel")) {
                                        JSONObject newARModel = preconditionTask.optJSONObject("newARModel");
                                        if (newARModel != null)
                                            preconditionTask.put("newARModel", newARModel.toString());
                                    }
                                }
                            }
                            LocationTaskBean locationTaskBean = TasktourApplication.getGson().fromJson(objectLocationTask.toString(), LocationTaskBean.class);
                            // When Gson leaves preconditionTask null although the JSON has one,
                            // the precondition task is parsed again directly as a TaskBean.
                            if (arrLocationTasks.getJSONObject(i).optJSONObject("preconditionTask") != null && locationTaskBean.preconditionTask == null) {
                                locationTaskBean.setPreconditionTask(TasktourApplication.getGson().fromJson(objectLocationTask.optJSONObject("preconditionTask").toString(), TaskBean.class));
                            }
                            locationTaskBean.setTripUpdateDate(updateDate);//保存行程总更新时间
                            // Nested base tasks are dropped from the stored bean. gps and unbind
                            // are taken from the JSON booleans, and a missing one reads as false.
                            locationTaskBean.hasTasks = null;
                            boolean gps = objectLocationTask.optBoolean("gps");
                            boolean unbind = objectLocationTask.optBoolean("unbind");
                            locationTaskBean.setGps(gps);
                            locationTaskBean.setUnbind(unbind);
                            locationTaskBeans.add(locationTaskBean);
                        }
                        getTrip().setLocationTasks(locationTaskBeans);
                        DBManager.getInsatance().saveLocationTaskes(locationTaskBeans);
                    }
                    long serverTime = data.optLong("serverTime", 0L);
                    JSONArray idAndStatusData = data.optJSONArray("idAndStatusData");
                    JSONArray clueSetArray = data.optJSONArray("clueTaskSet");
                    if (idAndStatusData != null) {
                        for (int i = 0; i < idAndStatusData.length(); i++) {
                            JSONObject itemData = idAndStatusData.getJSONObject(i);
                            long id = itemData.optLong("id", 0L);
                            String status = itemData.optString("status", "");
                            // Entries with id 0 or an empty status are skipped.
                            if (id != 0 && !StringUtils.isEmpty(status)) {
                                idAndStatus.put(id, status);
                            }
                        }
                    }
                    if (clueSetArray != null) {
                        for (int i = 0; i < clueSetArray.length(); i++) {
                            JSONObject itemData = clueSetArray.getJSONObject(i);
                            long id = itemData.optLong("id", 0L);
                            String status = itemData.optString("status", "");
                            if (id != 0 && !StringUtils.isEmpty(status)) {
                                clueStatus.put(id, status);
                            }
                        }
                    }
                    // A positive id returned by updateLocationStatus is passed to the listener's
                    // scheduleJob.
                    long locationTaskId = getTrip().updateLocationStatus(idAndStatus, clueStatus);
                    if (locationTaskId > 0) {
                        if (mListener != null)
                            mListener.scheduleJob(locationTaskId);
                    }
                }
                // Runs for every code-0 reply, even one without data, so the lists always reflect
                // the trip's current beans.
                parserStatus();
            } else if (code == 10000) {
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
     * Default reveal of the task layer, used after the compass and after a failed range check.
     */
    private void showTasklayer() {
        showTasklayer(SHOW_TYPE_LOCATION_TASKS);
    }

    private void showTasklayer(int showType) {
        if (getContext() == null) {
            return;
        }
        switch (showType) {
            case SHOW_TYPE_LOCATION_TASKS:
                tv_progress.setVisibility(View.VISIBLE);
                if (getTrip() != null && !getTrip().isTimeRace()) {
                    title_ll.setVisibility(View.VISIBLE);
                }
                pb.setVisibility(View.VISIBLE);
                // Slides in only from GONE, so a layer that is already showing is not animated
                // again.
                if (tasks_layer.getVisibility() == View.GONE) {
                    showOrHideTaskLayer(true, true);
                }
                break;
            // Base-task mode: hides every location marker, then places or moves the single task
            // marker. The camera is fitted to the task, plus the player's fix when showMe is set
            // and zoom is allowed, with 200, 200 and 400 px and 350 dp of padding. mTaskBean is
            // then cleared.
            case SHOW_TYPE_BASE_TASKS:
                showOrHideTaskLayer(true, true);
                if (mVisibleLocationMarkers != null)
                    for (LocationTaskesMarker locationTaskesMarker : mVisibleLocationMarkers) {
                        locationTaskesMarker.removeMarker();
                    }
                // A zero latitude or longitude means the task has no position, so no marker is
                // placed and the camera does not move.
                if (mTaskBean.getLaititude() != 0 && mTaskBean.getLongtitude() != 0) {
                    LatLng location = new LatLng(mTaskBean.getLaititude(), mTaskBean.getLongtitude());
                    if (taskMarker == null) {
                        taskMarker = aMap.addMarker(new MarkerOptions()
                                .position(location)
                                .infoWindowEnable(false)
                                .anchor(0.5f, 0.7f)
                                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.basic_mission_normal))));
                    } else {
                        taskMarker.setPosition(location);
                    }
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(location);
                    if (getTrip() != null && getTrip().getTripConfigBean().getShowMe() && !getTrip().getTripConfigBean().getStopLarge()) {
                        if (myGPSLocation != null)
                            builder.include(myGPSLocation);
                    }
                    LatLngBounds bounds = builder.build();
                    if (bounds != null) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dpToPx(getContext(), 350.0f)));
                    }
                }
                mTaskBean = null;

                break;
            case SHOW_TYPE_LOCATION_TASKS_FULL:
                tv_progress.setVisibility(View.VISIBLE);
                if (getTrip() != null && !getTrip().isTimeRace()) {
                    title_ll.setVisibility(View.VISIBLE);
                }
                pb.setVisibility(View.VISIBLE);
                location_taskes_pager.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Shows or hides the bottom task layer and moves the buttons around it. Showing also schedules
     * the first-time help hint 500 ms later. Hiding stops the hint and the ripple, and clears
     * markerSelectId so the same point can be opened again. It also drops the ripple animation
     * set, which ends its restart loop, and returns the selected marker to its normal icon.
     */
    private void showOrHideTaskLayer(boolean show, boolean animation) {
        if (show) {
            if (animation) {
                AnimationHelper.slideInFromBottomDefault(tasks_layer);
            } else {
                tasks_layer.setVisibility(View.VISIBLE);
            }
            if(getTrip() != null) {
                // The help hint is shown once per trip model, until onLocationSelected stores the
                // seen flag.
                if(!MMKV.mmkvWithID("tip").decodeBool("USER_HELP_ENTER_LT_"+getTrip().getMyTripModelId())) {
                    help_get_task_iv.postDelayed(() -> {
                        help_get_task_iv.setVisibility(View.VISIBLE);
                        AnimationHelper.showWithPulseHighlight(help_get_task_iv, null);
                    }, 500);
                } else {
                    help_get_task_iv.setVisibility(View.GONE);
                }
            } else {
                help_get_task_iv.setVisibility(View.GONE);
            }
        } else {
            if(help_get_task_iv != null) {
                help_get_task_iv.clearAnimation();
                help_get_task_iv.setVisibility(View.GONE);
            }
            if (mScaleMarker != null) {
                mScaleMarker.setVisible(false);
                markerSelectId = 0L;
                animationSet = null;
                scaleAnimation = null;
                alphaAnimation = null;
            }
            if(mSelectedLocationTaskesMarker != null) {
                mSelectedLocationTaskesMarker.onMarkerSelect(false);
            }
            if (animation) {
                AnimationHelper.slideOutToBottomDefault(tasks_layer);
            } else {
                tasks_layer.setVisibility(View.GONE);
            }
        }
        if (show) {
            if (getContext() != null && location_btn != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) location_btn.getLayoutParams();
                // Posted because the layer's height is known only after layout. The margin is the
                // layer height plus 4/3 of the button height, for example 400 + 120 × 4 / 3 = 560
                // px.
                tasks_layer.post(
                        ()->{
                            int mapMargin = (int) ((tasks_layer.getHeight()+(location_btn.getHeight()*4/3)));
                            layoutParams.bottomMargin = mapMargin;
                            location_btn.setLayoutParams(layoutParams);
                        }
                );

            }
            if (getContext() != null && edit_point != null) {
                // The edit button appears only for a test team when the current user's id equals
                // the trip model's creator. It uses the same margin as the locate button.
                if (getMyTeam().isTest() && (String.valueOf(UserInfoBean.getMyInfo().getId())).equals(getTrip().getTripModelCreateBy())) {
                    edit_point.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) edit_point.getLayoutParams();
                    tasks_layer.post(
                            ()->{
                                int mapMargin = (int) ((tasks_layer.getHeight()+(location_btn.getHeight()*4/3)));
                                layoutParams.bottomMargin = mapMargin;
                                edit_point.setLayoutParams(layoutParams);
                            }
                    );

                } else {
                    edit_point.setVisibility(View.GONE);
                }
            }
        } else {
            if (getContext() != null && edit_point != null) {
                edit_point.setVisibility(View.GONE);
            }
            if (getContext() != null && location_btn != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) location_btn.getLayoutParams();
                // With the layer hidden, the button sits at 9.7% of the screen height, for example
                // 2400 × 0.097 = 232 px.
                int mapMargin = (int) (ScreenUtils.getScreenHeight() * 0.097);
                layoutParams.bottomMargin = mapMargin;
                location_btn.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Ripple animation shared by successive selections. The hide path sets these fields to null,
     * and the end listener stops restarting once the set is null.
     */
    AnimationSet animationSet = null;
    Animation scaleAnimation = null;
    Animation alphaAnimation = null;

    /**
     * Places the ripple marker under the selected point and plays a 1 s grow-and-fade from 0 to
     * 1.5 times size. The ripple marker is created once from the skin image: flat, unclickable and
     * at z-index -100 so it draws below the points. When the animation ends it restarts while the
     * point's marker is visible and the set is still present. A null argument hides the ripple.
     */
    private void startSelectedMarkerAnimation(LocationTaskesMarker locationTaskesMarker) {
        if (mScaleMarker == null) {
            int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
            MarkerOptions markerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromPath(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" +
                            SkinResourceLoader.loadSkinConfig().getMapUi().getMapUi().getMarkerWaterRipple()))
                    .setFlat(true)
                    .zIndex(-100)
                    .anchor(0.5f, 0.5f);
            mScaleMarker = aMap.addMarker(markerOptions);
            mScaleMarker.setClickable(false);
        }
        if (locationTaskesMarker == null) {
            mScaleMarker.setVisible(false);
            return;
        } else {
            mScaleMarker.setVisible(true);
        }
        mScaleMarker.setPosition(locationTaskesMarker.mLatLng);
        mScaleMarker.setObject(locationTaskesMarker);
        if (animationSet == null) {
            scaleAnimation = new com.amap.api.maps.model.animation.ScaleAnimation(0.0f, 1.5f, 0.0f, 1.5f);
            alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            animationSet = new AnimationSet(true);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
        }
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setDuration(1000);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                if (locationTaskesMarker.isVisible() && animationSet != null)
                    startSelectedMarkerAnimation(locationTaskesMarker);
            }
        });
        mScaleMarker.setAnimation(animationSet);
        mScaleMarker.startAnimation();


    }

    /**
     * Handles each location update. The GPS status views are refreshed even for a bad fix. A null
     * fix or a zero coordinate counts as bad and shows a toast only while the fragment is resumed.
     * A good fix becomes myGPSLocation and is passed to the card adapter.
     */
    public void onLocationChange(AMapLocation location) {
        LocationStatusHelper.getInstance().updateStatus(location,gps_status_tips_tv,gps_test_tv);
        if (location == null || location.getLongitude() == 0 || location.getLatitude() == 0) {
            if(isShowLocationTip)
                ToastUtil.show("定位异常");
            return;
        }
        myGPSLocation = new LatLng(location.getLatitude(), location.getLongitude());
        if (!firstLocation) {
            firstLocation = true;
        }
        if (mPagerAdapter != null) {
            mPagerAdapter.updateLocation(myGPSLocation);
        }
    }

    /**
     * Lists the can-do points that would open on their own right now. A point qualifies when it is
     * trigger mode 3 and unfinished, and range checks are off, it is a non-GPS point, or it is a
     * GPS point within range. For GPS points, each axis uses the V coordinate and falls back to
     * the plain one when it is 0. onMarkerClick ignores taps while this list is non-empty.
     */
    private List<LocationTaskesMarker> getAutoLocationPosition() {
        List<LocationTaskesMarker> currentAutoLocationList = new ArrayList<>();
        for (LocationTaskesMarker marker : mCanDoLocationTaskBeans) {
            LocationTaskBean locationTaskBean = marker.mLocationTaskBean;
            // 不需要自动弹出任务, 已完成的任务, 则移出, 不关注
            if (locationTaskBean.getTriggerMode() != 3 || locationTaskBean.isFinished()) {
                currentAutoLocationList.remove(marker);
                continue;
            }
            // 不检查距离, 直接都加进去
            if (!AppConfig.getInstance().checkLocationRange) {
                if (!currentAutoLocationList.contains(marker))
                    currentAutoLocationList.add(marker);
                continue;
            }
            // GPS模式
            if (locationTaskBean.isGps()) {
                LatLng locationPosition = new LatLng(locationTaskBean.getVLatitude() != 0 ? locationTaskBean.getVLatitude() : locationTaskBean.getLaititude(),
                    locationTaskBean.getVLongitude() != 0 ? locationTaskBean.getVLongitude() : locationTaskBean.getLongtitude());
                if (canStartLocation(locationPosition, locationTaskBean.workRange)) {
                    // 需要判断距离
                    if (!currentAutoLocationList.contains(marker))
                        currentAutoLocationList.add(marker);
                } else {
                    currentAutoLocationList.remove(marker);
                }
                continue;
            }
            // 如果是非GPS, 无需判断距离, 直接自动触发
            if (!currentAutoLocationList.contains(marker))
                currentAutoLocationList.add(marker);
        }
        return currentAutoLocationList;
    }

    /**
     * Opens a point for the auto-receive timer. The marker's object must be a
     * LocationTaskesMarker. The current selection is cleared, and after 500 ms the compass views
     * are dismissed and the point runs through the same selection path as a tap.
     */
    private void autoTriggerPoint(Marker marker) {
        if (marker == null)
            return;
        Object localObject = marker.getObject();
        LocationTaskesMarker locationTaskesMarker = null;
        if (localObject == null)
            return;
        else if (localObject instanceof LocationTaskesMarker)
            locationTaskesMarker = (LocationTaskesMarker) localObject;
        if (locationTaskesMarker == null)
            return;
        LocationTaskBean locationTaskBean = locationTaskesMarker.mLocationTaskBean;
        // 如果已近被选中, 则执行
        if (mSelectedLocationTaskesMarker != null) {
            mSelectedLocationTaskesMarker.onMarkerSelect(false);
        }
        LocationTaskesMarker finalLocationTaskesMarker = locationTaskesMarker;
        mapView.postDelayed(() -> {
            if (mFragmentAppearListener != null) {
                mFragmentAppearListener.requestDisappear("compass_help", false);
                mFragmentAppearListener.requestDisappear("compass", false);
            }
            onMarkerClick(finalLocationTaskesMarker, locationTaskBean);
        }, 500);

    }

    /**
     * Hides the card pager and the task layer, both without animation.
     */
    public void hideLoactionTaskPagerAfterLocationTaskFinished() {
        location_taskes_pager.setVisibility(View.GONE);
        showOrHideTaskLayer(false, false);
    }

    /**
     * Handles a tap on a map marker. Returns false, leaving the map's default handling, only for a
     * null marker or one without an object; every other case is consumed. Taps are ignored while
     * an auto point is pending, on finished points of content mode 2 or 3 or of trigger mode 3,
     * and on unfinished trigger-mode-3 points.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if(marker == null)
            return false;
        SoundManager.getInstance(mActivity).loadSound(R.raw.task_click);
        Object localObject = marker.getObject();
        LocationTaskesMarker locationTaskesMarker = null;
        if (localObject == null)
            return false;
        else if (localObject instanceof LocationTaskesMarker)
            locationTaskesMarker = (LocationTaskesMarker) localObject;
        if (locationTaskesMarker == null)
            return true;

        // 有可自动触发的任务时不处理点击
        if (getAutoLocationPosition().size() > 0) {
            return true;
        }
        LocationTaskBean locationTaskBean = locationTaskesMarker.mLocationTaskBean;


        if (locationTaskBean.isFinished()) {
            if (locationTaskBean.getContentMode() == 2 || locationTaskBean.getContentMode() == 3
                    || locationTaskBean.getTriggerMode() == 3) {
                return true;
            }
        } else {
            if (locationTaskBean.getTriggerMode() == 3) {
                return true;
            }
        }
        // 如果已近被选中, 则执行
        if (mSelectedLocationTaskesMarker != null) {
            mSelectedLocationTaskesMarker.onMarkerSelect(false);
        }
        LocationTaskesMarker finalLocationTaskMarker = locationTaskesMarker;
        if(locationTaskBean.iconShow()) {
            LatLng latLng = marker.getPosition();
            // Icon points first pan for 200 ms to 0.00024° of latitude south of the marker, so the
            // marker ends slightly above centre, and are selected when the pan finishes. Points
            // without an icon are selected at once.
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(latLng.latitude-0.00024, latLng.longitude)), 200, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    onMarkerClick(finalLocationTaskMarker, locationTaskBean);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            onMarkerClick(locationTaskesMarker, locationTaskBean);
        }
        return true;
    }

    /**
     * Selection path shared by taps, cards and the timer. The marker switches to its selected icon
     * first. For trigger modes 0 and 1 the ripple starts on unfinished points. Modes 2 and 3 reset
     * markerSelectId and hide the ripple, so the repeat guard below never blocks them.
     */
    private void onMarkerClick(LocationTaskesMarker selectedLocationMarker, LocationTaskBean locationTaskBean) {
        selectedLocationMarker.onMarkerSelect(true);
        mSelectedLocationTaskesMarker = selectedLocationMarker;
        // 是否是地图标记模式
        if (locationTaskBean.getTriggerMode() == 0 || locationTaskBean.getTriggerMode() == 1) {
            if (!locationTaskBean.isFinished()) {
                startSelectedMarkerAnimation(selectedLocationMarker);
            }
        } else if (locationTaskBean.getTriggerMode() == 2 || locationTaskBean.getTriggerMode() == 3) {
            markerSelectId = 0L;
            // 到达即出, 不执行脉搏动画
            if (mScaleMarker != null) {
                mScaleMarker.setVisible(false);
            }
        }
        // 此处防止重复弹出
        long markerId = locationTaskBean.getId();
        if (locationTaskBean.isFinished()) {
            markerSelectId = locationTaskBean.getId();
        } else if (markerId == markerSelectId) {
            return;
        } else {
            markerSelectId = locationTaskBean.getId();
        }

        if (locationTaskBean.getTriggerMode() == 0 || locationTaskBean.getTriggerMode() == 1) {
            // 已完成的任务
            if (locationTaskBean.isFinished()) {
                GameNewActivity.setCurrentLocationTask(locationTaskBean);
                if (mFragmentAppearListener != null) {
                    mFragmentAppearListener.requestAppear("task_list", true, true);
                    return;
                }
            }
            if (tasks_layer.getVisibility() != View.VISIBLE || location_taskes_pager.getVisibility() != View.VISIBLE) {
                showOrHideTaskLayer(true, true);
                location_taskes_pager.setVisibility(View.VISIBLE);
            }
            // The card index is the point's position in mCanDoCardLocationTaskBeans. A result of
            // -1 means the point has no card, as with trigger modes 2 and 3, so the task list
            // opens instead.
            int index = mCanDoCardLocationTaskBeans.indexOf(selectedLocationMarker);
            if (index != -1) {
                location_taskes_pager.setCurrentItem(index, true);
                if (mPagerAdapter != null) {
                    mPagerAdapter.setCurrentLocationTaskBean(locationTaskBean);
                }
            } else {
                GameNewActivity.setCurrentLocationTask(locationTaskBean);
                if (mFragmentAppearListener != null) {
                    mFragmentAppearListener.requestAppear("task_list", true, true);
                }
            }
        } else if (locationTaskBean.getTriggerMode() == 2 || locationTaskBean.getTriggerMode() == 3) {
            if (tasks_layer.getVisibility() == View.VISIBLE) {
                showOrHideTaskLayer(false, true);
            }
            if (locationTaskBean.getContentMode() == 0 || locationTaskBean.getContentMode() == 1) {
                if (locationTaskBean.isFinished()) {
                    GameNewActivity.setCurrentLocationTask(locationTaskBean);
                    if (mFragmentAppearListener != null) {
                        mFragmentAppearListener.requestAppear("task_list", true, true);
                        return;
                    }
                }
                onLocationSelected(locationTaskBean);
            } else if(locationTaskBean.getContentMode() == 2 || locationTaskBean.getContentMode() == 3) {
                onLocationSelected(locationTaskBean);
            }
        }
    }

    /**
     * Starts a point. Leader-only trips refuse non-leaders and, when online, send one sync to
     * detect a task already in progress. On platform 4, a point with safety zone 1 shows a no-task
     * toast. When range checks are on, GPS points other than trigger mode 3 must be within range.
     * Otherwise a skinned dialog explains, and for content mode 0 or 1 the task layer is shown.
     */
    @Override
    public void onLocationSelected(LocationTaskBean locationTaskBean) {
        if (getTrip() == null || getMyTeam() == null) {
            return;
        }
        // The help hint is dismissed and remembered before the debounce check, so even a dropped
        // tap counts as seeing it.
        if (help_get_task_iv != null && help_get_task_iv.getVisibility() == View.VISIBLE) {
            help_get_task_iv.clearAnimation();
            help_get_task_iv.setVisibility(View.GONE);
            MMKV.mmkvWithID("tip").encode("USER_HELP_ENTER_LT_" + getTrip().getMyTripModelId(), true);
        }
        // Example: after a call accepted at 5000 ms, a call at 5600 ms is dropped (600 < 1000) and
        // one at 6100 ms passes. Dropped calls do not move the window.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < INTERVAL_TIME) {
            return;//间隔时间后才能执行点击事件
        }

        lastClickTime = currentTimeMillis;

        if (getTrip().getLeaderOnlyFlag() && !getMyTeam().amILeader()) {
            ToastUtil.show(getString(R.string.only_leader_can_gettask));
            if(NetworkUtils.isConnected() && !isGetLocationClick) {
                HttpRequestHelper.getInstance().syncTeamTaskProgress(getTrip(),getMyTeam(),true,this);
                isGetLocationClick = true;
            }
            return;
        }
        if (getTrip().getPlatform() == 4 && locationTaskBean.getSafetyZone() == 1) {
            ToastUtil.show("该点位没有任务");
            return;
        }
        boolean startLocationFlag = true;
        String warningMessage = null;
        if (locationTaskBean.isGps()) {
            if (locationTaskBean.getTriggerMode() != 3) {
                // The range target is the V coordinate only when both of its parts are non-zero,
                // otherwise the plain coordinate.
                LatLng location = locationTaskBean.getVLatitude() != 0 && locationTaskBean.getVLongitude() != 0 ?
                        new LatLng(locationTaskBean.getVLatitude(), locationTaskBean.getVLongitude()) :
                        new LatLng(locationTaskBean.getLaititude(), locationTaskBean.getLongtitude());
                if (AppConfig.getInstance().checkLocationRange && !canStartLocation(location, locationTaskBean.workRange)) {
                    startLocationFlag = false;
                    warningMessage = getString(R.string.not_at_destination) + "\n";
                }
            }
        }
        // The point is stored as the current location task before the create request. The reply in
        // onSuccess, matched to the selected marker, decides what opens next.
        if (startLocationFlag) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("baseTaskId", 0);
                jsonObject.put("locationTaskId", locationTaskBean.getId());
                jsonObject.put("teamId", getTrip().getMyTeamId());
                jsonObject.put("tripId", getTrip().getId());
                jsonObject.put("userId", UserInfoBean.getMyInfo().getId());
                GameNewActivity.setCurrentLocationTask(locationTaskBean);
                // 接取任务时缓存当前任务
                HttpRequestHelper.getInstance().createTeamTaskProgress(getTrip(), getMyTeam(), jsonObject, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (tasks_layer.getVisibility() == View.VISIBLE) {
                showOrHideTaskLayer(false, true);
            }
        } else {
            // The dialog's confirm text is cleared, and its background, icon and text are styled
            // from the skin's tip dialog.
            View dialog = PopupUtils.showContentBtn(mActivity, 1, "", warningMessage + getString(R.string.receive_task_only_at_destination),
                    true, "", "",
                    165, 68);
            RelativeLayout dialog_bac = dialog.getRootView().findViewById(R.id.dialog_bac);
            TextView contentText = dialog.getRootView().findViewById(R.id.tv_content);
            TextView confirmText = dialog.getRootView().findViewById(R.id.tv_confirm);
            confirmText.setText("");

            SkinBean skinConfig = SkinResourceLoader.loadSkinConfig();
            SkinResourceLoader.setSkinBackground(dialog_bac,skinConfig.getCommonUi().getDialogUi().getTipDialogUi().getBacPath());
            SkinResourceLoader.setSkinBackground(confirmText,skinConfig.getCommonUi().getDialogUi().getTipDialogUi().getIconPath());
            SkinResourceLoader.applySkinText(contentText,
                    skinConfig.getCommonUi().getDialogUi().getTipDialogUi().getText().getTextType(),
                    skinConfig.getCommonUi().getDialogUi().getTipDialogUi().getText().getTextColor());

            // 任务模式不是阅读模式,则不弹出任务列表
            if(locationTaskBean.getContentMode() == 0 || locationTaskBean.getContentMode() == 1) {
                showTasklayer();
            }
        }
    }

    /**
     * True only when both the task layer and the card pager are visible.
     */
    @Override
    public boolean getLocationPagerVisibility() {
        return location_taskes_pager != null && tasks_layer != null && location_taskes_pager.getVisibility() == View.VISIBLE && tasks_layer.getVisibility() == View.VISIBLE;
    }

    /**
     * Position 0 acts as a tap on the clue badge; any other position goes to the card adapter.
     */
    @Override
    public void onHelpClick(int position) {
        if (position == 0) {
            clue_layer.performClick();
        } else {
            mPagerAdapter.onHelpClick(position);
        }
    }

    /**
     * A tap on empty map closes the task layer together with its ripple and clears the selection,
     * so the next marker tap starts fresh.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (getContext() == null) {
            return;
        }
        if (tasks_layer.getVisibility() == View.VISIBLE) {
            showOrHideTaskLayer(false, true);
            if (mScaleMarker != null) {
                mScaleMarker.setVisible(false);
            }
        }
        if (mSelectedLocationTaskesMarker != null) {
            mSelectedLocationTaskesMarker.onMarkerSelect(false);
            mSelectedLocationTaskesMarker = null;
        }
    }

    /**
     * Pairs a LocationTaskBean with its map Marker, which is created lazily and hidden until its
     * drop-in animation. Equality follows the bean's equals, which is how the shared lists find
     * the existing entry for a freshly built one. The marker's object points back to this
     * instance, so marker taps can find their point. mGifCache and mPeriod belong to each
     * instance.
     */
    public class LocationTaskesMarker {
        public LocationTaskBean mLocationTaskBean;
        /**
         * Null until addMarker or a selection creates it; removeMarker sets it back to null.
         */
        Marker mMarker;
        LatLng mLatLng;
        /**
         * Set when the drop-in finishes; after that, startDropDownMarker simply shows the marker.
         */
        boolean mAnimationShowed;
        Map<String, ArrayList<BitmapDescriptor>> mGifCache = new HashMap<>();

        int mPeriod = 300;//时间间隔, 此时为300ms

        /**
         * The position always comes from the plain coordinate, never from the V coordinate.
         */
        LocationTaskesMarker(LocationTaskBean locationTaskBean) {
            mLocationTaskBean = locationTaskBean;
            mLatLng = new LatLng(mLocationTaskBean.getLaititude(), mLocationTaskBean.getLongtitude());
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof LocationTaskesMarker)
                return mLocationTaskBean.equals(((LocationTaskesMarker) o).mLocationTaskBean);
            return super.equals(o);
        }

        /**
         * Re-applies the icon to the given marker, one image through setIcon or several frames at
         * mPeriod. It then restacks the marker: finished points go to z-index -10, others to the
         * top. A null argument only creates this point's own marker, and a null icon list leaves
         * the current icon.
         */
        void markerIconUpdate(Marker marker) {
            if (marker == null) {
                addMarker();//还未创建, 先创建
            }
            if (marker != null) {
                ArrayList<BitmapDescriptor> bitmapDescriptors = getMarkerBitmap(marker, false);
                if (bitmapDescriptors != null) {
                    if (bitmapDescriptors.size() == 1) {
                        marker.setIcon(bitmapDescriptors.get(0));
                    } else {
                        marker.setIcons(bitmapDescriptors);
                        marker.setPeriod(mPeriod);
                    }
                }
                if (mLocationTaskBean.isFinished()) {
                    marker.setZIndex(-10);
                } else {
                    marker.setToTop();
                }
            }
        }

        void removeMarker() {
            if (mMarker == null)
                return;
            mMarker.remove();
            mMarker = null;
        }

        /**
         * Switches to the selected or normal icon, creating the marker first when needed. A null
         * icon list, as while a GIF is decoding, keeps the current icon.
         */
        void onMarkerSelect(boolean select) {
            if (mMarker == null)
                addMarker();
            ArrayList<BitmapDescriptor> bitmapDescriptors = getMarkerBitmap(mMarker, select);
            if (bitmapDescriptors != null) {
                if (bitmapDescriptors.size() == 1) {
                    mMarker.setIcon(bitmapDescriptors.get(0));
                } else {
                    mMarker.setIcons(bitmapDescriptors);
                    mMarker.setPeriod(mPeriod);
                }
            }
        }

        /**
         * Creates the map marker hidden, titled with the location description, centred when
         * isAnchorCenter is set, and with the normal icon. Finished points go to z-index -1000 so
         * open points draw over them.
         */
        void addMarker() {
            mMarker = aMap.addMarker(new MarkerOptions()
                    .position(mLatLng)
                    .infoWindowEnable(false)
                    .visible(false)
                    .title(mLocationTaskBean.getLocationDesc()));
            if(mLocationTaskBean.isAnchorCenter()) {
                mMarker.setAnchor(0.5f,0.5f);
            }
            ArrayList<BitmapDescriptor> bitmapDescriptors = getMarkerBitmap(mMarker, false);
            if (bitmapDescriptors != null) {
                if (bitmapDescriptors.size() == 1) {
                    mMarker.setIcon(bitmapDescriptors.get(0));
                } else {
                    mMarker.setIcons(bitmapDescriptors);
                    mMarker.setPeriod(mPeriod);
                }
            }
            mMarker.setObject(this);
            if (mLocationTaskBean.isFinished()) {
                mMarker.setZIndex(-1000);//已完成的定位点,置底显示
            }
        }

        /**
         * False while no marker exists.
         */
        boolean isVisible() {
            if (mMarker == null)
                return false;
            return mMarker.isVisible();
        }

        /**
         * Reveals a hidden marker: directly if its drop has already run, otherwise through
         * dropNewLocation after delay ms. A marker that is already visible is left alone. mMarker
         * must already exist.
         */
        void startDropDownMarker(long delay) {
            if (!this.mMarker.isVisible()) {
                if (mAnimationShowed) {
                    this.mMarker.setVisible(true);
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

        /**
         * Moves the marker to the top edge of the screen above its point, then shows it falling to
         * its real position in 500 ms with acceleration. The end listener pins the marker to its
         * exact position and marks the drop as done.
         */
        private void dropNewLocation() {
            Point endPoint = aMap.getProjection().toScreenLocation(this.mLatLng);
            endPoint.y = 0;
            LatLng latLng = aMap.getProjection().fromScreenLocation(endPoint);
            mMarker.setPosition(latLng);

            TranslateAnimation translateAnimation = new TranslateAnimation(this.mLatLng);
            translateAnimation.setInterpolator(new AccelerateInterpolator());
            translateAnimation.setDuration(500);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    mMarker.setPosition(mLatLng);
                    mAnimationShowed = true;
                }
            });
            mMarker.setAnimation(translateAnimation);
            mMarker.startAnimation();
            mMarker.setVisible(true);
        }

        /**
         * Takes the new bean and recomputes the position. The map marker itself moves only when
         * refreshMarkersToMap sets its position.
         */
        void updateLocationTasks(LocationTaskBean updateLocationTask) {
            mLocationTaskBean = updateLocationTask;
            mLatLng = new LatLng(mLocationTaskBean.getLaititude(), mLocationTaskBean.getLongtitude());
        }

        /**
         * Builds the icon frames. Finished points get the skin's complete image, and points
         * without their own icon get the skin marker image. An uncached server icon returns the
         * skin image and starts a one-time download. A cached GIF returns its decoded frames, and
         * a cached still image is decoded near the target size. Returns null without a context or
         * while GIF frames are decoding.
         */
        private ArrayList<BitmapDescriptor> getMarkerBitmap(Marker marker, boolean selected) {
            if (getContext() == null) {
                return null;
            }
            ArrayList<BitmapDescriptor> bitmapDescriptorList = new ArrayList<>();
            int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
            if ((getTrip() == null || getTrip().isFinish()) && mLocationTaskBean.isLocationtaskFinish()) {
                bitmapDescriptorList.add(BitmapDescriptorFactory.fromPath(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" +
                        SkinResourceLoader.loadSkinConfig().getMapUi().getMapUi().getMarkerCompleteImagePath()));
                return bitmapDescriptorList;
            }
            if (mLocationTaskBean.isLocationtaskFinish()) {
                bitmapDescriptorList.add(BitmapDescriptorFactory.fromPath(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" +
                        SkinResourceLoader.loadSkinConfig().getMapUi().getMapUi().getMarkerCompleteImagePath()));
                return bitmapDescriptorList;
            } else {
                String iconPath = mLocationTaskBean.getIcon();
                if (StringUtils.isEmpty(iconPath)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" +
                            SkinResourceLoader.loadSkinConfig().getMapUi().getMapUi().getMarkerImagePath());
                    final int width = 40;
                    // Scale is max(size, 40) / 40, or (size + 10) / 40 when selected. Size 50
                    // gives 1.25, or 1.5 when selected. Size 30 unselected gives 1.0, so the
                    // bitmap is used unscaled. Only trigger modes 0 and 1 are ever scaled.
                    int size = Math.max(mLocationTaskBean.getSize(), width);
                    float score = 1.0f;
                    if (selected) {
                        score = (size + 10) / (float) width; // 缩放的比例
                    } else {
                        score = (float) Math.max(mLocationTaskBean.getSize(), width) / width;
                    }
                    if (score == 1.0f || !(mLocationTaskBean.getTriggerMode() == 0 || mLocationTaskBean.getTriggerMode() == 1)) {
                        bitmapDescriptorList.add(BitmapDescriptorFactory.fromBitmap(bitmap));
                        return bitmapDescriptorList;
                    }
                    Bitmap finalBitmap = null;
                    Matrix matrix = new Matrix();
                    matrix.postScale(score, score);
                    // The source bitmap is recycled after scaling, because only the scaled copy is
                    // handed to the map.
                    finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                            false);
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    bitmapDescriptorList.add(BitmapDescriptorFactory.fromBitmap(finalBitmap));
                    return bitmapDescriptorList;
                }
                try {
                    // 拼接真实地址
                    String serverImagePath = HttpRequestHelper.imageBaseUrl + iconPath;
                    final String localFileDir = mActivity.getExternalFilesDir("resource").getPath() + "/" + getTrip().getMyTripModelId();
                    //下载好的文件处理全路径
                    final String localFile = localFileDir + "/" + serverImagePath.substring(serverImagePath.lastIndexOf("/") + 1);
                    if (!FileUtils.isFileExists(localFile)) {

                        // Only http or https URLs are downloaded. Each waiting marker is recorded
                        // in needSetMarkerMap, and downloadedUrls makes each URL download once, on
                        // a pooled thread. On success, the main thread updates every waiting
                        // marker whose URL ends in the downloaded file's name and removes it from
                        // the map. On failure, those markers keep the skin image.
                        if (serverImagePath.toLowerCase().startsWith("http://") || serverImagePath.toLowerCase().startsWith("https://")) {
                            needSetMarkerMap.put(marker, serverImagePath);
                            if(!downloadedUrls.contains(serverImagePath)) {
                                downloadedUrls.add(serverImagePath);
                                com.blankj.utilcode.util.ThreadUtils.getCachedPool().execute(()->{
                                   //下载失败无需特殊处理
                                    SkinDownloader.getInstance().download(serverImagePath, localFileDir, serverImagePath.substring(serverImagePath.lastIndexOf("/") + 1), new SkinDownloader.DownloadCallback() {
                                        @Override
                                        public void onDownloadSuccess(File resourceFile) {
                                            mapView.post(
                                                    ()->{
                                                        Iterator<Map.Entry<Marker, String>> iterator = needSetMarkerMap.entrySet().iterator();
                                                        while(iterator.hasNext()) {
                                                            Map.Entry<Marker, String> next = iterator.next();
                                                            if(next.getValue().substring(next.getValue().lastIndexOf("/")+1).equals(resourceFile.getName())) {
                                                                markerIconUpdate(next.getKey());
                                                                iterator.remove();
                                                            }
                                                        }
                                                    }
                                            );
                                        }

                                        @Override
                                        public void onDownloading(int progress) {

                                        }

                                        @Override
                                        public void onDownloadFailed(Exception e) {

                                        }
                                    });
                                });
                            }

                        }
                        bitmapDescriptorList.add(BitmapDescriptorFactory.fromPath(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" +
                                SkinResourceLoader.loadSkinConfig().getMapUi().getMapUi().getMarkerImagePath()));
                        return bitmapDescriptorList;

                    } else {
                        // GIF frames are decoded once per local path and cached in mGifCache. The
                        // first call starts a decoding thread and returns null. markerIconUpdate,
                        // posted to the main thread, applies the frames once they are ready.
                        if (localFile.toLowerCase().endsWith(".gif")) {
                            // The null placeholder is stored before the thread starts, so later
                            // calls during decoding neither start a second thread nor get frames.
                            ArrayList<BitmapDescriptor> descriptors = mGifCache.get(localFile);
                            if (!mGifCache.containsKey(localFile)) {
                                mGifCache.put(localFile, null);
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        transferGif(localFile);
                                        mapView.post(() -> markerIconUpdate(marker));
                                    }
                                }.start();
                            } else if (descriptors != null) {
                                return descriptors;
                            }
                        } else {
                            // Decoding takes two passes, bounds first and then sampled. The target
                            // is max(size, 40) dp, plus 10 when selected. At density 3, 40 dp is
                            // 120 px, and a 500×400 image gives inSampleSize max(round(4.17),
                            // round(3.33)) = 4, decoding to 125×100. Because 100 < 120, the result
                            // is stretched to 120×120.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(localFile, options); // 此时返回bm为空
                            int h = options.outHeight;
                            int w = options.outWidth;
                            int size = Math.max(mLocationTaskBean.getSize(), 40);
                            if (selected) {
                                size += 10;
                            }
                            int sizePix = DensityUtil.dpToPx(getContext(), size);
                            int inSampleSize = 1;
                            if (h > sizePix || w > sizePix) {
                                inSampleSize = (int) Math.max(Math.round((float) h / (float) (sizePix)), Math.round((float) w / (float) (sizePix)));
                            }
                            options.inSampleSize = inSampleSize;
                            options.inJustDecodeBounds = false;
                            Bitmap resultBitmap = BitmapFactory.decodeFile(localFile, options);
                            bitmapDescriptorList.add(BitmapDescriptorFactory.fromBitmap(h < sizePix || w < sizePix
                                    ? Bitmap.createScaledBitmap(resultBitmap, sizePix, sizePix, false) : resultBitmap));
                            return bitmapDescriptorList;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while building the file path or decoding falls back to the skin
                    // marker image.
                    bitmapDescriptorList.add(BitmapDescriptorFactory.fromPath(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" +
                            SkinResourceLoader.loadSkinConfig().getMapUi().getMapUi().getMarkerImagePath()));
                    return bitmapDescriptorList;
                }
            }
            return null;
        }

        //转换gif文件为bitmap集合
        private void transferGif(String gifFile) {
            // Runs on the background thread started in getMarkerBitmap and blocks on Glide for the
            // raw bytes. The frame period is the first frame delay × 60 / 1000, so 100 ms gives 6.
            // If the bytes cannot be loaded, the cache entry stays null.
            if (getContext() == null) {
                return;
            }
            if (gifFile.toLowerCase().endsWith(".gif")) {
                Future future = ((RequestBuilder) Glide.with(getContext())
                        .as(byte[].class)
                        .load(gifFile)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC))
                        .submit(100, 100);
                byte[] data = null;
                try {
                    data = (byte[]) future.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (data == null) {
                    return;
                }
                com.bumptech.glide.load.resource.gif.GifBitmapProvider bitmapProvider = new com.bumptech.glide.load.resource.gif.GifBitmapProvider(Glide.get(getContext()).getBitmapPool());
                com.bumptech.glide.gifdecoder.StandardGifDecoder gifDecoder = new com.bumptech.glide.gifdecoder.StandardGifDecoder(bitmapProvider);
                gifDecoder.read(data);
                gifDecoder.advance();
                //获取gif每一帧之间的时间间隔
                mPeriod = Math.round(gifDecoder.getNextDelay() * 60f / 1000);
                ArrayList<BitmapDescriptor> descriptorList = new ArrayList<>();
                for (int i = 0; i < gifDecoder.getFrameCount(); i++) {
                    Bitmap bitmap = gifDecoder.getNextFrame();
                    if (bitmap != null) {
                        int h = bitmap.getHeight();
                        int w = bitmap.getWidth();
                        // Each frame is scaled to max(size, 40) dp wide, keeping its aspect ratio,
                        // and the original frame is recycled when a scaled copy was made.
                        int sizePix = DensityUtil.dpToPx(getContext(), mLocationTaskBean.getSize() < 40 ? 40 : mLocationTaskBean.getSize());
                        float scaleWidth = sizePix / (float) w;
                        if (scaleWidth != 1.0f) {
                            Matrix matrix = new Matrix();
                            matrix.postScale(scaleWidth, scaleWidth);
                            Bitmap curveBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,
                                    false);
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            descriptorList.add(BitmapDescriptorFactory.fromBitmap(curveBitmap));
                        }else {
                            descriptorList.add(BitmapDescriptorFactory.fromBitmap(bitmap));
                        }
                    }
                    gifDecoder.advance();
                }
                // The cache is filled on the main thread. The caller posts markerIconUpdate after
                // this method returns, so the update runs after this put and finds the frames.
                mapView.post(() -> mGifCache.put(gifFile, descriptorList));
            }

        }

    }

    private boolean firstLocation;


    /**
     * Returns the live clue list, not a copy.
     */
    public List<TaskBean> getClueList() {
        return mClueList;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    public MapFragment() {
        GAME_VIEW_TAG = "map";
    }

    public static MapFragment newInstance(OnMapFragmentListener listener) {
        MapFragment mapFragment = new MapFragment();
        mapFragment.mListener = listener;
        return mapFragment;
    }

    /**
     * A failed sync lets the next leader-only tap send a sync again. A failed finish request still
     * ends the trip with 10000.
     */
    @Override
    public void onError(String message, String url, int code) {
        super.onError(message, url, code);
        if (url.startsWith("api/mobile/team-task-progresses/sync")) {
            isGetLocationClick = false;
        }else if(url.startsWith("api/mobile/trips/finish")) {
            if (mListener != null) {
                mListener.onTripFinished(10000);
            }
        }
    }

    /**
     * Routes replies by URL prefix. The chain is story step, then list and status, then cards,
     * markers and camera, then a story resume, a team sync or the auto timer. Create-progress and
     * sync replies open the task list, the task detail or the next base task depending on content
     * mode. Next-base-task replies show a story or detail view, or fetch the score when no data
     * comes back.
     */
    @Override
    public void onSuccess(String strResponse, String url, int code) {
        super.onSuccess(strResponse, url, code);
        if (url.startsWith("api/mobile/story/getTaskStoryGo")) {
            if (getTrip() == null) {
                return;
            }
            taskStoryInfo = strResponse;
            // The local version sent back is the tripUpdateDate of the first stored location task,
            // or 0 when none are stored.
            long localUpdateTime = 0;
            if (getTrip().getLocationTasks() != null && getTrip().getLocationTasks().size() != 0) {
                localUpdateTime = getTrip().getLocationTasks().get(0).getTripUpdateDate();
            }
            HttpRequestHelper.getInstance().getLocationTaskListStatus(getTrip(), getMyTeam(), localUpdateTime, this);
        } else if (url.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
            try {
                JSONObject jsonObject = new JSONObject(strResponse);
                // errorCode 0 carries the score in the message field. An empty finishDesc falls
                // back to the standard completion text.
                int errorCode = jsonObject.optInt("errorCode");
                String finishDesc = jsonObject.optString("finishDesc", "");
                if (errorCode == 0) {
                    int score = jsonObject.optInt("message");
                    if (taskSelectListener != null) {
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
                JSONObject jsonObject = new JSONObject(strResponse);
                int resultCode = jsonObject.optInt("code");
                if (resultCode == 0) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    // Without data, the score for the current location task is requested instead.
                    if (dataObj == null) {
                        HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                    } else {
                        if (dataObj.has("arModel")) {
                            dataObj.put("arModel", dataObj.optString("arModel"));
                        }
                        if (dataObj.has("newARModel")) {
                            dataObj.put("newARModel", dataObj.optString("newARModel"));
                        }

                        TaskBean nextTaskBean = TasktourApplication.getGson().fromJson(dataObj.toString(), TaskBean.class);
                        // A missing, "null" or empty status is treated as unlock.
                        if (nextTaskBean.getStatus() == null || "null".equals(nextTaskBean.getStatus()) || "".equals(nextTaskBean.getStatus())) {
                            nextTaskBean.setStatus("unlock");
                        }

                        if (taskSelectListener != null) {
                            if ("STORY".equals(nextTaskBean.type)) {
                                taskSelectListener.onTaskSelected(nextTaskBean);
                            } else {
                                // A non-story task opens task_detail, unless that fragment is
                                // already current.
                                Fragment fragment = GameNewActivity.getCurrentFragment();
                                if(fragment != null && "task_detail".equalsIgnoreCase(fragment.getTag())) {
                                    return;
                                }
                                mFragmentAppearListener.requestAppear("task_detail", true, false, nextTaskBean);
                            }
                        }
                    }
                } else if(resultCode != 10000 && resultCode != 10003) {
                    if(resultCode == 10005) {
                        getData();
                    } else {
                        ToastUtil.show(jsonObject.optString("message"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/team-task-progresses/create")) {
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }

            // The reply is tied to the currently selected marker's point, not to an id taken from
            // the response.
            LocationTaskBean currentLocationTaskBean = null;
            if (mSelectedLocationTaskesMarker != null) {
                currentLocationTaskBean = mSelectedLocationTaskesMarker.mLocationTaskBean;
            }
            try {
                JSONObject jsonObject = new JSONObject(strResponse);
                int errorCode = jsonObject.optInt("errorCode", 0);
                // errorCode 1: with team sync on, the team is synced first and the sync reply
                // opens the task. Otherwise content modes 0 and 1 open the task list, and modes 2
                // and 3 fetch the next base task. errorCode 2 reloads everything. Any other code
                // opens the point the same way without syncing.
                if (errorCode == 1) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    if (dataObj != null) {
                        int taskLocationId = dataObj.optInt("taskLocationId", 0);
                        if(currentLocationTaskBean != null) {
                            if(currentLocationTaskBean.getContentMode() == 0 || currentLocationTaskBean.getContentMode() == 1) {
                                if(getTrip().getSyncTeamLt()) {
                                    HttpRequestHelper.getInstance().syncTeamTaskProgress(getTrip(), getMyTeam(), false, this);
                                }else {
                                    GameNewActivity.setCurrentLocationTask(currentLocationTaskBean);
                                    if (mFragmentAppearListener != null) {
                                        mFragmentAppearListener.requestAppear("task_list", true,false);
                                    }
                                }
                            } else if(currentLocationTaskBean.getContentMode() == 2 || currentLocationTaskBean.getContentMode() == 3) {
                                if(getTrip().getSyncTeamLt()) {
                                    HttpRequestHelper.getInstance().syncTeamTaskProgress(getTrip(), getMyTeam(), false, this);
                                }else {
                                    GameNewActivity.setCurrentLocationTask(currentLocationTaskBean);
                                    HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), currentLocationTaskBean.getId(), getMyTeam(), this);
                                }
                            }
                        }
                    }
                } else if (errorCode == 2) {
                    getData();
                } else {
                    if(currentLocationTaskBean != null) {
                        GameNewActivity.setCurrentLocationTask(currentLocationTaskBean);
                        if(currentLocationTaskBean.getContentMode() == 0 || currentLocationTaskBean.getContentMode() == 1) {
                            if (mFragmentAppearListener != null) {
                                mFragmentAppearListener.requestAppear("task_list", true, false);
                            }
                        } else if(currentLocationTaskBean.getContentMode() == 2 || currentLocationTaskBean.getContentMode() == 3) {
                            HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), currentLocationTaskBean.getId(), getMyTeam(), this);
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
                JSONObject jsonObject = new JSONObject(strResponse);
                int errorCode = jsonObject.optInt("errorCode",-1);
                // errorCode 0 with a non-zero locationTaskId opens that point by content mode. It
                // opens at once, or 2000 ms later behind a notice when the sync came from a
                // leader-only tap. errorCode 1 starts the auto-receive timer. Any parsed reply
                // clears the leader-only flag.
                if (errorCode == 0) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    long locationTaskId = dataObj.optLong("locationTaskId", 0L);
                    if (locationTaskId != 0) {
                        long delayMillis = 0;
                        if(isGetLocationClick) {
                            rootView.post(()->{ToastUtil.show("检测到当前正在任务中，即将刷新界面");});
                            delayMillis = 2000;
                        }
                        rootView.postDelayed(
                                ()-> {
                                    LocationTaskBean locationTaskBean = getTrip().findLocationById(locationTaskId);
                                    GameNewActivity.setCurrentLocationTask(locationTaskBean);
                                    if(locationTaskBean.getContentMode() == 0 || locationTaskBean.getContentMode() == 1) {
                                        if (mFragmentAppearListener != null) {
                                            mFragmentAppearListener.requestAppear("task_list",true,false);
                                        }
                                    } else if(locationTaskBean.getContentMode() == 2 || locationTaskBean.getContentMode() == 3) {
                                        HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), locationTaskBean.getId() , getMyTeam(), this);
                                    }
                                }
                                ,delayMillis);
                    }
                } else if(errorCode == 1){
                    startAutoReceiveLocationTimer();
                }
                isGetLocationClick = false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/team-trip-summary")) {
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(strResponse);
                double lastTime = jsonObject.optDouble("lastTime");
                // lastTime is in seconds and is converted to milliseconds, so 90.5 becomes 90500.
                // Only time-race trips forward it to the timer.
                long time = (long) (lastTime * 1000);
                if (getTrip().isTimeRace() && mListener != null) {
                    mListener.onTimer(time);
                }
                int finish = jsonObject.optInt("finish");
                int ingore = jsonObject.optInt("ingore");
                int total = jsonObject.optInt("total");
                int point = jsonObject.optInt("score");
                user_score_text.setText(String.valueOf(point));
                if (total == 0) {
                    String finishDesc = getString(R.string.task_process_number, "0" + "%");
                    tv_progress.setText(finishDesc);
                    pb.setMax(100);
                    pb.setProgress(0);
                    return;
                }
                // Progress counts finished plus ignored tasks and rounds half up. For 3 finished
                // and 1 ignored of 7: 400 / 7 + 0.5 = 57.6, shown as 57%, with the bar at 4 of 7.
                // A total of 0 shows 0% on a 100-step bar.
                float progress = ((finish + ingore) * 100f) / total + 0.5f;
                int percent = (int) progress;
                int textPercent = percent;
                String finishDesc = getString(R.string.task_process_number, textPercent + "%");
                tv_progress.setText(finishDesc);
                pb.setMax(total);
                pb.setProgress(finish + ingore);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (url.startsWith("api/mobile/location-tasks/listAndStatus")) {
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }
            // Parses first so the shared lists are current before the adapter and the markers read
            // them. The adapter is created once and later given the refreshed card list.
            parserStatusOfLocationTaskes(strResponse);

            if (mPagerAdapter == null) {
                mPagerAdapter = new GamePageViewAdapter(getContext(), mCanDoCardLocationTaskBeans, getMyTeam().isTest());
                mPagerAdapter.setTripBean(getTrip());
                mPagerAdapter.setOnLocationSelectListener(this);
                location_taskes_pager.setAdapter(mPagerAdapter);
            } else {
                mPagerAdapter.setDataList(mCanDoCardLocationTaskBeans);
                mPagerAdapter.notifyDataSetChanged();
            }
            refreshMarkersToMap();
            // Re-applies the selected icon, because refreshMarkersToMap has just redrawn every
            // marker with its normal icon.
            if (mSelectedLocationTaskesMarker != null) {
                mSelectedLocationTaskesMarker.onMarkerSelect(true);
            }
            if (mListener != null) {
                mListener.onRefreshDataFinished();
            }
            // A story reply with status 0 and a location id resumes that point. Content modes 0
            // and 1 open the precondition task's detail when its id equals taskId, and the task
            // list otherwise. Modes 2 and 3 fetch the next base task. Resuming returns before any
            // sync or timer start.
            if (taskStoryInfo != null && !"null".equals(taskStoryInfo) && !"".equals(taskStoryInfo)) {
                try {
                    JSONObject jsonObject = new JSONObject(taskStoryInfo);
                    long locationTaskId = jsonObject.optLong("locationTaskId", 0L);
                    long taskId = jsonObject.optLong("taskId", 0L);
                    long status = jsonObject.optLong("status", 1L);
                    if (status == 0 && locationTaskId != 0) {
                        LocationTaskBean locationTaskBean = getTrip().findLocationById(locationTaskId);
                        GameNewActivity.setCurrentLocationTask(locationTaskBean);
                        //如果模式是阅读模式就跳转到列表页
                        if(locationTaskBean.getContentMode() == 0 || locationTaskBean.getContentMode() == 1) {
                            TaskBean preconditionTask = locationTaskBean.getPreconditionTask();
                            if(preconditionTask != null && preconditionTask.getId()  == taskId) {
                                if (mFragmentAppearListener != null) {
                                    mFragmentAppearListener.requestAppear("task_detail", true,false, preconditionTask);
                                }
                            } else {
                                if (mFragmentAppearListener != null) {
                                    mFragmentAppearListener.requestAppear("task_list", true,false);
                                }
                            }
                        } else if(locationTaskBean.getContentMode() == 2 || locationTaskBean.getContentMode() == 3) {
                            HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), locationTaskBean.getId(), getMyTeam(), this);
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // With no story to resume, team-synced trips sync first, and that reply may start the
            // timer; other trips start the auto-receive timer directly.
            if(getTrip().getSyncTeamLt()) {
                HttpRequestHelper.getInstance().syncTeamTaskProgress(getTrip(),getMyTeam(),false,this);
            }else {
                startAutoReceiveLocationTimer();
            }
        } else if (url.startsWith("api/mobile/trips/finish")) {
            try {
                JSONObject jsonObject = new JSONObject(strResponse);
                // A parse failure here is rethrown as an unchecked exception.
                int resultCode = jsonObject.optInt("code");
                if (resultCode == 0) {
                    if (mListener != null) {
                        mListener.onTripFinished(10000);
                    }
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private boolean isShowLocationTip;

    /**
     * Locks rotation and tilt, keeps panning, and allows pinch zoom unless the trip sets
     * stopLarge. The custom style id falls back to 1 when it is missing or negative. POI labels
     * follow showPoi, and textOverLayer pushes map labels to z-index -1000. Indoor maps are off,
     * and the logo is placed with a bottom margin of -60 dp.
     */
    private void initMapSetting(TripBean tripNewBean) {
        if (tripNewBean == null) {
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            aMap.getUiSettings().setTiltGesturesEnabled(false);
            aMap.getUiSettings().setScrollGesturesEnabled(true);
            aMap.getUiSettings().setZoomGesturesEnabled(true);
            aMap.getUiSettings().setZoomControlsEnabled(false);
        } else {
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            aMap.getUiSettings().setTiltGesturesEnabled(false);
            aMap.getUiSettings().setScrollGesturesEnabled(true);
            aMap.getUiSettings().setZoomGesturesEnabled(!tripNewBean.getTripConfigBean().getStopLarge());
            aMap.getUiSettings().setZoomControlsEnabled(false);

            Integer tripStyle = tripNewBean.getMapStyle();
            if (tripStyle == null || tripStyle < 0) {
                tripStyle = 1;
            }

            CustomMapStyleOptions customMapStyleOptions = CommonUtil.getMapCustomStyleOption(getContext(), tripStyle);
            aMap.setCustomMapStyle(customMapStyleOptions);
        }
        if (tripNewBean != null) {
            aMap.showMapText(tripNewBean.getTripConfigBean().getShowPoi());
            if (tripNewBean.getTripConfigBean().getTextOverLayer()) {
                aMap.setMapTextZIndex(-1000);
            }
        }
        aMap.showIndoorMap(false);
        //设置位置
        aMap.getUiSettings().setLogoPosition(0);
        aMap.getUiSettings().setLogoBottomMargin(DensityUtil.dpToPx(mActivity, -60));

    }

    /***
     * 自动定位点动画
     * @param latLngBounds
     */
    private void moveLocationTaskAnimation(LatLngBounds latLngBounds) {
        // Reveals markers after the camera fit, animating only when some visible points lie off
        // screen and a show region is set. In that case the first run drops the on-screen markers
        // and, after 1 s, pans to the farthest off-screen point on each side. Later runs drop
        // on-screen markers not yet dropped and pan only to off-screen ones. Otherwise every icon
        // point drops in where it is and the overlay hides.
        List<LocationTaskesMarker> locationTaskesMarkers = getInWindowLocationTasks();

        boolean isStartAnimation = false;
        //显示区域点位数量和可以动画的数量不相等 需要动画
        if (mVisibleLocationMarkers != null && mVisibleLocationMarkers.size() != locationTaskesMarkers.size()) {

            isStartAnimation = true;
        }
        if (isStartAnimation && getTrip() != null && !StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {


            if (!isFirstShowAnimationTag) {

                for (LocationTaskesMarker locationTaskesMarkerTemp : locationTaskesMarkers) {

                    if (locationTaskesMarkerTemp.mLocationTaskBean.iconShow()) {
                        locationTaskesMarkerTemp.startDropDownMarker(500);
                    }

                }

                LatLng centerPoint = aMap.getCameraPosition().target;
                startAnimateItemData(latLngBounds, getDirectionLocationTask(aMap.getProjection().toScreenLocation(centerPoint)));
            } else {
                boolean isCarryOutAnimation = false;
                Set<LocationTaskesMarker> directionLocationList = new HashSet<>();
                for (LocationTaskesMarker locationTaskesMarker : mVisibleLocationMarkers) {
                    if (!locationTaskesMarker.mAnimationShowed && locationTaskesMarker.mLocationTaskBean.iconShow()) {
                        // A point outside the current visible region becomes a pan target; one
                        // inside it drops in after 500 ms.
                        if (!aMap.getProjection().getVisibleRegion().latLngBounds.contains(locationTaskesMarker.mLatLng)) {
                            directionLocationList.add(locationTaskesMarker);
                        } else {
                            locationTaskesMarker.startDropDownMarker(500);
                        }
                    }
                }
                if (directionLocationList.size() > 0) {
                    startAnimateItemData(latLngBounds, directionLocationList);
                    isCarryOutAnimation = true;
                }
                //无划过点位，并且是点位显示完成的时候
                if (!isCarryOutAnimation) {
                    this.directionOverlay.post(() -> {
                        this.directionOverlay.setVisibility(View.GONE);
                    });
                }
            }
        } else {
            this.directionOverlay.post(() -> {
                this.directionOverlay.setVisibility(View.GONE);
            });
            if (mVisibleLocationMarkers != null) {
                for (LocationTaskesMarker locationTaskesMarkerTemp : mVisibleLocationMarkers) {

                    if (locationTaskesMarkerTemp.mLocationTaskBean.iconShow()) {
                        locationTaskesMarkerTemp.startDropDownMarker(500);
                    }

                }
            }
        }

    }

    /**
     * After 1 s, copies the targets into newLocationTaskBeans and restarts the pan sequence at
     * index 0. An empty set only hides the overlay.
     */
    private void startAnimateItemData(LatLngBounds latLngBounds, Set<LocationTaskesMarker> directionLocationList) {

        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (newLocationTaskBeans == null) {
                newLocationTaskBeans = new ArrayList<>();
            } else {
                newLocationTaskBeans.clear();
            }
            newLocationTaskBeans.addAll(directionLocationList);
            if (newLocationTaskBeans.size() > 0) {
                currentIndex = 0;
                animateItem(latLngBounds);
            } else {
                this.directionOverlay.post(() -> {
                    this.directionOverlay.setVisibility(View.GONE);
                });
            }
        }, 1000);

    }

    /**
     * Cursor and target list shared by animateItem and loopAnimation; startAnimateItemData resets
     * both.
     */
    private int currentIndex;
    private List<LocationTaskesMarker> newLocationTaskBeans = new ArrayList<>();

    /***
     * 获取在屏幕主方向上的任务点
     */
    private Set<LocationTaskesMarker> getDirectionLocationTask(Point pointF) {

        // Among the off-screen icon points, keeps at most one per side. These are the leftmost
        // point with x < 0, the rightmost beyond centre x plus half the width, the highest above y
        // = 0, and the lowest below centre y plus half the height minus 20 dp. Sides are tested in
        // that order, so a point both left and above counts only as left. With the centre at (540,
        // 1200), x = −300 goes left and x = 1500 goes right.
        int halfWidth = ScreenUtils.getScreenWidth() / 2;
        int halfHeight = ScreenUtils.getScreenHeight() / 2;

        LocationTaskesMarker leftLocationTaskesMarker = null;
        LocationTaskesMarker rightLocationTaskesMarker = null;
        LocationTaskesMarker bottomLocationTaskesMarker = null;
        LocationTaskesMarker topLocationTaskesMarker = null;

        List<LocationTaskesMarker> notInWindowLocationTasks = getNotInWindowLocationTasks();
        for (LocationTaskesMarker locationTaskesMarker : notInWindowLocationTasks) {
            Point point = aMap.getProjection().toScreenLocation(locationTaskesMarker.mLatLng);
            int x = point.x;
            int y = point.y;


            if (x < 0) {
                if (leftLocationTaskesMarker == null) {
                    leftLocationTaskesMarker = locationTaskesMarker;
                } else {
                    Point xLeftPoint = aMap.getProjection().toScreenLocation(leftLocationTaskesMarker.mLatLng);
                    int xLeftX = xLeftPoint.x;
                    if (x < xLeftX) {
                        leftLocationTaskesMarker = locationTaskesMarker;
                    }
                }
                continue;
            } else if (x > pointF.x + halfWidth) {
                if (rightLocationTaskesMarker == null) {
                    rightLocationTaskesMarker = locationTaskesMarker;
                } else {
                    Point xRightPoint = aMap.getProjection().toScreenLocation(rightLocationTaskesMarker.mLatLng);
                    int xRightX = xRightPoint.x;
                    if (x > xRightX) {
                        rightLocationTaskesMarker = locationTaskesMarker;
                    }
                }
                continue;
            } else if (y < 0) {
                if (topLocationTaskesMarker == null) {
                    topLocationTaskesMarker = locationTaskesMarker;
                } else {
                    Point xTopPoint = aMap.getProjection().toScreenLocation(topLocationTaskesMarker.mLatLng);
                    int xTopX = xTopPoint.y;
                    if (y < xTopX) {
                        topLocationTaskesMarker = locationTaskesMarker;
                    }
                }
                continue;
            } else if (y > pointF.y + halfHeight - SizeUtils.dp2px(20.0f)) {
                if (bottomLocationTaskesMarker == null) {
                    bottomLocationTaskesMarker = locationTaskesMarker;
                } else {
                    Point xBottomPoint = aMap.getProjection().toScreenLocation(bottomLocationTaskesMarker.mLatLng);
                    int xBottomY = xBottomPoint.y;
                    if (point.y > xBottomY) {
                        bottomLocationTaskesMarker = locationTaskesMarker;
                    }
                }
                continue;
            }
        }
        Set<LocationTaskesMarker> locationList = new HashSet<>();
        if (leftLocationTaskesMarker != null) {
            locationList.add(leftLocationTaskesMarker);
        }
        if (rightLocationTaskesMarker != null) {
            locationList.add(rightLocationTaskesMarker);
        }
        if (topLocationTaskesMarker != null) {
            locationList.add(topLocationTaskesMarker);
        }
        if (bottomLocationTaskesMarker != null) {
            locationList.add(bottomLocationTaskesMarker);
        }


        return locationList;
    }

    /**
     * Pans to each target in turn over 1 s, and both finishing and cancelling continue through
     * loopAnimation. After the last target, the first run fits the camera to all points and hides
     * the overlay 1 s later. The bottom padding is 320 dp when cards show, otherwise 180 dp. Later
     * runs hide the overlay at once.
     */
    private void animateItem(LatLngBounds laLngBounds) {

        if (currentIndex < newLocationTaskBeans.size()) {
            LatLng centerPoint = newLocationTaskBeans.get(currentIndex).mLatLng;
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(centerPoint), 1000, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    loopAnimation(laLngBounds);
                }

                @Override
                public void onCancel() {
                    loopAnimation(laLngBounds);
                }
            });
        } else {
            if (isFirstShowAnimationTag == false) {
                isFirstShowAnimationTag = true;
                if (laLngBounds != null) {
                    if(this.location_taskes_pager.getVisibility() == View.VISIBLE) {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(laLngBounds, 200, 200, 400, DensityUtil.dpToPx(getContext(), 320.0f)), 1000, null);
                    } else {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(laLngBounds, 200, 200, 400, DensityUtil.dpToPx(getContext(), 180.0f)), 1000, null);
                    }
                }
                directionOverlay.postDelayed(()-> {
                    this.directionOverlay.setVisibility(View.GONE);
                },1000);
            } else {
                this.directionOverlay.post(() -> {
                    this.directionOverlay.setVisibility(View.GONE);
                });
            }
        }
        // Installed on every step. The listener drops in any icon marker that enters the view
        // during a later camera move, and hides the overlay when a move finishes. Being a setter,
        // it takes the place of the listener that refreshClueView installs.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                LatLngBounds centerLatLngBounds = aMap.getProjection().getVisibleRegion().latLngBounds;
                for (LocationTaskesMarker marker : mVisibleLocationMarkers) {
                    if (!marker.mLocationTaskBean.iconShow()) {
                        continue;
                    }
                    if (centerLatLngBounds.contains(marker.mLatLng)) {
                        marker.startDropDownMarker(0);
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

    /***
     * 循环移动任务点的动作
     * @param latLngBounds
     */
    private void loopAnimation(LatLngBounds latLngBounds) {
        // Drops in the markers now on screen after 500 ms, then advances to the next target 1 s
        // later.
        List<LocationTaskesMarker> locationTaskesMarkers = getInWindowLocationTasks();

        for (LocationTaskesMarker locationTaskesMarkerTemp : locationTaskesMarkers) {

            if (locationTaskesMarkerTemp.mLocationTaskBean.iconShow()) {
                locationTaskesMarkerTemp.startDropDownMarker(500);
            }

        }

        Handler handler = new Handler();
        handler.postDelayed(() -> {
            currentIndex++;
            animateItem(latLngBounds);

        }, 1000);
    }

    /***
     * 获取屏幕内的点位
     * @return
     */
    private List<LocationTaskesMarker> getInWindowLocationTasks() {
        // Returns visible points inside the current visible region, whether or not they show an
        // icon.
        List<LocationTaskesMarker> locationTaskesMarkers = new ArrayList<>();
        LatLngBounds latLngBounds = aMap.getProjection().getVisibleRegion().latLngBounds;

        for (LocationTaskesMarker locationTaskesMarker : mVisibleLocationMarkers) {
            if (latLngBounds.contains(locationTaskesMarker.mLatLng)) {
                locationTaskesMarkers.add(locationTaskesMarker);
            }
        }

        return locationTaskesMarkers;
    }

    /***
     * 获取不在屏幕内的点位
     * @return
     */
    private List<LocationTaskesMarker> getNotInWindowLocationTasks() {
        // Returns off-screen points, limited to those that show an icon.
        List<LocationTaskesMarker> locationTaskesMarkers = new ArrayList<>();
        LatLngBounds latLngBounds = aMap.getProjection().getVisibleRegion().latLngBounds;

        for (LocationTaskesMarker locationTaskesMarker : mVisibleLocationMarkers) {

            if (!latLngBounds.contains(locationTaskesMarker.mLatLng) && locationTaskesMarker.mLocationTaskBean.iconShow()) {
                locationTaskesMarkers.add(locationTaskesMarker);
            }

        }
        return locationTaskesMarkers;
    }

    /**
     * Puts every visible point on the map: new points get a hidden marker, existing ones a fresh
     * icon and position. The camera then fits all icon points, plus the player's fix when showMe
     * is set and zoom is allowed. The bottom padding is 320 dp when cards show, otherwise 180 dp.
     * 250 ms later the drop-in starts. With no visible points, it hides the overlay, centres on
     * any known fix and zooms to 16.
     */
    private void refreshMarkersToMap() {
        if (mVisibleLocationMarkers == null || getContext() == null) {
            return;
        }
        if (taskMarker != null) {
            taskMarker.remove();
            taskMarker = null;
        }
        // The ripple stays visible only while the task layer is up.
        if (mScaleMarker != null && tasks_layer.getVisibility() != View.VISIBLE) {
            mScaleMarker.setVisible(false);
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (LocationTaskesMarker locationTaskesMarker : mVisibleLocationMarkers) {
            // 需要地图上显示点位, 都加上
            if (locationTaskesMarker.mMarker == null) {
                locationTaskesMarker.addMarker();
            } else {
                // 马克点位重绘
                locationTaskesMarker.markerIconUpdate(locationTaskesMarker.mMarker);
                locationTaskesMarker.mMarker.setPosition(locationTaskesMarker.mLatLng);
            }
            if (locationTaskesMarker.mLocationTaskBean.iconShow()) {
                // 将点位信息加入的区域
                builder.include(locationTaskesMarker.mLatLng);
            }
        }
        // 处理设置区域问题
        if (getTrip() != null && getTrip().getTripConfigBean().getShowMe() && !getTrip().getTripConfigBean().getStopLarge()) {
            if (myGPSLocation != null)
                builder.include(myGPSLocation);
        }


        LatLngBounds bounds = builder.build();
        if ((bounds != null && mVisibleLocationMarkers != null && mVisibleLocationMarkers.size() > 0)) {

            directionOverlay.setVisibility(View.VISIBLE);

            if(this.location_taskes_pager.getVisibility() == View.VISIBLE) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dpToPx(getContext(), 320.0f)), null);
            } else {
                aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dpToPx(getContext(), 180.0f)), null);
            }
            mapView.postDelayed(() -> moveLocationTaskAnimation(bounds), 250);
        } else {
            directionOverlay.post(()-> {
                directionOverlay.setVisibility(View.GONE);
            });
            if(myGPSLocation != null) {
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(myGPSLocation));
            }
            aMap.animateCamera(CameraUpdateFactory.zoomTo(16));
        }
    }


    //将locationTaskBean处理到集合中, 加入成功返回true. 如果已经在,则复制更新返回false
    private <T> boolean addOneToAssignedList(List<T> list, T mLocationTaskBean) {
        // Inserts by ascending seq, after any entry with the same seq. With seqs 1, 3 and 5, a new
        // 4 goes to index 2, and a new 3 goes after the existing 3. A duplicate matched by equals
        // is not inserted; the existing entry takes the new bean instead. Non-marker items are
        // appended.
        if (list == null) {
            return false;
        }
        if (!list.contains(mLocationTaskBean)) {
            if (mLocationTaskBean instanceof LocationTaskesMarker) {
                LocationTaskBean locationTaskBean = ((LocationTaskesMarker) mLocationTaskBean).mLocationTaskBean;
                int position = list.size();
                for (int k = 0; k < list.size(); k++) {
                    LocationTaskesMarker locationTaskesMarker = (LocationTaskesMarker) list.get(k);
                    int seq = locationTaskesMarker.mLocationTaskBean.getSeq();
                    if (locationTaskBean.getSeq() < seq) {
                        position = k;
                        break;
                    }
                }
                list.add(position, mLocationTaskBean);
            } else {
                list.add(mLocationTaskBean);
            }
            return true;
        } else {
            if (mLocationTaskBean instanceof LocationTaskesMarker) {
                LocationTaskesMarker mLocationTaskesMarker = (LocationTaskesMarker) mLocationTaskBean;
                LocationTaskesMarker locationTaskesMarker = ((LocationTaskesMarker) list.get(list.indexOf(mLocationTaskBean)));
                locationTaskesMarker.updateLocationTasks(mLocationTaskesMarker.mLocationTaskBean);
            }
            return false;
        }
    }

    //将locationTaskBean处理到集合中, 加入成功返回true. 如果已经在,则复制更新返回false
    private <T> boolean addOneToCardAssignedList(List<T> list, T mLocationTaskBean) {
        // Uses the same seq ordering as addOneToAssignedList, but inserts only trigger modes 0 and
        // 1. Other modes are not added yet still return true, so they never get a card.
        if (list == null) {
            return false;
        }
        if (!list.contains(mLocationTaskBean)) {
            if (mLocationTaskBean instanceof LocationTaskesMarker) {
                LocationTaskesMarker locationTaskesMarkerNew = (LocationTaskesMarker) mLocationTaskBean;
                LocationTaskBean locationTaskBean = locationTaskesMarkerNew.mLocationTaskBean;
                int position = list.size();
                for (int k = 0; k < list.size(); k++) {
                    LocationTaskesMarker locationTaskesMarker = (LocationTaskesMarker) list.get(k);
                    int seq = locationTaskesMarker.mLocationTaskBean.getSeq();
                    if (locationTaskBean.getSeq() < seq) {
                        position = k;
                        break;
                    }
                }
                if (locationTaskesMarkerNew.mLocationTaskBean.getTriggerMode() == 0 || locationTaskesMarkerNew.mLocationTaskBean.getTriggerMode() == 1) {
                    list.add(position, mLocationTaskBean);
                    return true;
                }else {
                    list.remove(mLocationTaskBean);
                    return true;
                }
            } else {
                list.add(mLocationTaskBean);
                return true;
            }
        } else {
            if (mLocationTaskBean instanceof LocationTaskesMarker) {
                LocationTaskesMarker mLocationTaskesMarker = (LocationTaskesMarker) mLocationTaskBean;
                LocationTaskesMarker locationTaskesMarker = ((LocationTaskesMarker) list.get(list.indexOf(mLocationTaskBean)));
                locationTaskesMarker.updateLocationTasks(mLocationTaskesMarker.mLocationTaskBean);
            }
            return false;
        }
    }

    private <T> T removeOneFromAssignedList(List<T> list, T mLocationTaskBean) {
        // Returns the instance held in the list rather than the argument, so callers get the entry
        // that owns the map Marker. Returns null when the item is absent or the list is null.
        T result = null;
        if (list == null) {
            return result;
        }
        int position = list.indexOf(mLocationTaskBean);
        if (position != -1) {
            result = list.get(position);
            list.remove(mLocationTaskBean);
        }
        return result;
    }


    public void setMapScreenShotLinstener(OnMapScreenShotLinstener screenShotLinstener) {
        mScreenShotLinstener = screenShotLinstener;
    }

    /**
     * Creates the timer on demand and starts it only when it is not already running, so repeated
     * calls from list and sync replies do not stack schedules.
     */
    public void startAutoReceiveLocationTimer(){
        if(autoReceiveLocationTimer == null) {
            autoReceiveLocationTimer = new AutoReceiveLocationTimer(2000);
        }
        if(!autoReceiveLocationTimer.isRunning) {
            autoReceiveLocationTimer.start();
        }
    }

    /**
     * Polls for trigger-mode-3 points that open on their own. It is scheduled on one background
     * thread, and each run is posted to the main thread:
     * the first run comes 500 ms after start, then one every interval ms (2000 from
     * startAutoReceiveLocationTimer). The reachable point with the lowest seq is opened and the
     * timer destroys itself, so one timer fires at most one point.
     */
    private class AutoReceiveLocationTimer {
        private final ScheduledExecutorService executorService;
        private final Runnable runnable;
        private final long interval; // 任务执行间隔，单位：毫秒
        private volatile boolean isPaused;
        private boolean isRunning;
        public AutoReceiveLocationTimer(long interval) {
            this.interval = interval;
            this.executorService = Executors.newSingleThreadScheduledExecutor();
            isRunning = false;
            this.runnable = () -> {
                // Runs on the main thread. isPaused is volatile so a pause() from another
                // thread is seen on the next run.
                if(isPaused)
                    return;
                //只在游戏界面运行
                Fragment fragment = GameNewActivity.getCurrentFragment();
                // Leaving the map for the task list, the task detail or the history stops the
                // timer for good, and a later reply must start a new one.
                if(fragment != null) {
                    String fragTag = fragment.getTag();
                    //详情页面或是任务列表页面不需要自动领取
                    if("task_list".equalsIgnoreCase(fragTag) ||"task_detail".equalsIgnoreCase(fragTag) ||"task_history".equalsIgnoreCase(fragTag)) {
                        destroy();
                        return;
                    }
                }
                // Uses the same reachability rule as getAutoLocationPosition. The results are kept
                // in the shared list, so points that go out of range between runs are removed
                // again.
                for (LocationTaskesMarker marker : mCanDoLocationTaskBeans) {
                    LocationTaskBean locationTaskBean = marker.mLocationTaskBean;
                    // 不需要自动弹出任务, 已完成的任务, 则移出, 不关注
                    if (locationTaskBean.getTriggerMode() != 3 || locationTaskBean.isFinished()) {
                        mAutoReceiveLocationTaskBeans.remove(marker);
                        continue;
                    }
                    // 不检查距离, 直接都加进去
                    if (!AppConfig.getInstance().checkLocationRange) {
                        if (!mAutoReceiveLocationTaskBeans.contains(marker))
                            mAutoReceiveLocationTaskBeans.add(marker);
                        continue;
                    }
                    // GPS模式
                    if (locationTaskBean.isGps()) {
                        if (canStartLocation(getLatLng(locationTaskBean), locationTaskBean.workRange)) {
                            // 需要判断距离
                            if (!mAutoReceiveLocationTaskBeans.contains(marker))
                                mAutoReceiveLocationTaskBeans.add(marker);
                        } else {
                            mAutoReceiveLocationTaskBeans.remove(marker);
                        }
                        continue;
                    }
                    // 如果是非GPS, 无需判断距离, 直接自动触发
                    if (!mAutoReceiveLocationTaskBeans.contains(marker))
                        mAutoReceiveLocationTaskBeans.add(marker);
                }
                if (mAutoReceiveLocationTaskBeans.size() > 0) {
                    // 如果集合中有任务, 则执行弹层触发
                    mAutoReceiveLocationTaskBeans.sort(new Comparator<LocationTaskesMarker>() {
                        @Override
                        public int compare(LocationTaskesMarker o1, LocationTaskesMarker o2) {
                            // 按seq从小到大排列
                            return Integer.compare(o1.mLocationTaskBean.getSeq(), o2.mLocationTaskBean.getSeq());
                        }
                    });
                    // autoTriggerPoint needs the point's map Marker, whose object leads back to
                    // the point; it returns without action for a point whose marker was never
                    // created.
                    autoTriggerPoint(mAutoReceiveLocationTaskBeans.get(0).mMarker);
                    destroy();
                }

            };
        }

        /**
         * Each axis uses the V value when it is non-zero and the plain value otherwise. A point
         * with only a V latitude therefore mixes both coordinates.
         */
        private LatLng getLatLng(LocationTaskBean locationtaskBean) {
            double latitude = locationtaskBean.getVLatitude() != 0 ? locationtaskBean.getVLatitude() : locationtaskBean.getLaititude();
            double longitude = locationtaskBean.getVLongitude() != 0 ? locationtaskBean.getVLongitude() : locationtaskBean.getLongtitude();
            return new LatLng(latitude, longitude);
        }

        /**
         * Clears any earlier pause and marks the timer as running before scheduling.
         */
        public void start() {
            isPaused = false;
            this.isRunning = true;
            this.executorService.scheduleAtFixedRate(() -> mapView.post(this.runnable), 500, this.interval, TimeUnit.MILLISECONDS);
        }

        public void pause() {
            isPaused = true;
        }

        /**
         * Shuts the executor so no further runs are scheduled, empties the shared list, and clears
         * the fragment's reference, so startAutoReceiveLocationTimer builds a new timer next time.
         */
        public void destroy() {
            isPaused = true;
            this.isRunning = false;
            this.executorService.shutdown();
            mAutoReceiveLocationTaskBeans.clear();
            autoReceiveLocationTimer = null;
        }
    }

    private class LocationTaskPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            if(position >= mCanDoCardLocationTaskBeans.size())
                return;
            LocationTaskesMarker locationTaskesMarker = mCanDoCardLocationTaskBeans.get(position);
            // Swiping to a card selects its point the way a marker tap would, unless it is already
            // selected. Positions past the card list are ignored.
            if (!locationTaskesMarker.equals(mSelectedLocationTaskesMarker)) {
                onMarkerClick(locationTaskesMarker.mMarker);
            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }
    /**
     * Entries are never removed, so each URL is requested at most once for the life of the
     * fragment.
     */
    private HashSet<String> downloadedUrls = new HashSet<>();//URL的集合,防止重复下载
    /**
     * Markers waiting for a downloaded icon, each with the URL it waits for. The download callback
     * removes an entry once its marker has been updated.
     */
    private Map<Marker,String> needSetMarkerMap = new HashMap<>();
    /**
     * Set by parserStatus when a clue was added in the latest pass; refreshClueView reads it to
     * decide on the animation.
     */
    private boolean hasNewClue;
}
