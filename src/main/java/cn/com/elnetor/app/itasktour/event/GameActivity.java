/*
 * Runs one team's play through a trip on a map screen: markers show the open location tasks, and
 * the player picks one from the map or from a swipeable card pager. A location is entered only
 * after the compass view accepts the player's distance, and then its base tasks are loaded.
 * Replies to HTTP requests arrive in onSuccess and are told apart by URL prefix, while pushed game
 * events arrive in onServiceMessage. Both write the same fields, chiefly mCurrentLocationTaskId,
 * mTaskId, availableLocationTaskes and allMarkers, and then re-request lists so the map, clue
 * layer and task views catch up. When the trip ends, the finish-rank reply swaps the play UI for a
 * results view with the completed route.
 */
package cn.com.elnetor.app.itasktour.event;

import config.AppConfig;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.adapter.CustomInfoWindowAdapter;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.funbase.CatchPeopleBean;
import cn.com.elnetor.app.itasktour.funbase.GameTeamList;
import cn.com.elnetor.app.itasktour.funbase.TeamGPSData;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.MessageBaseBean;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.NPCBean;
import cn.com.elnetor.app.itasktour.funbase.TTLocationBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.funbase.UserLocalData;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.message.MessageActivity;
import cn.com.elnetor.app.itasktour.util.AnimationUtil;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;
import cn.com.elnetor.app.itasktour.util.StorageUtils;
import cn.com.elnetor.app.itasktour.util.BitmapOverlay;
import cn.com.elnetor.app.itasktour.util.ImageCompressor;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.button.CustomMenuButton;
import cn.com.elnetor.app.itasktour.view.dialog.AutoDialog;
import cn.com.elnetor.app.itasktour.view.dialog.EventShareDialog;
import cn.com.elnetor.app.itasktour.view.dialog.FullScreenTaskDialog;
import cn.com.elnetor.app.itasktour.view.dialog.NavigationDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TipDialog;
import cn.com.elnetor.app.itasktour.view.game.BaseTaskCardView;
import cn.com.elnetor.app.itasktour.view.game.CompassHelpView;
import cn.com.elnetor.app.itasktour.view.game.CompassView;
import cn.com.elnetor.app.itasktour.view.game.CompleteOfficialTripBottomView;
import cn.com.elnetor.app.itasktour.view.game.CompleteOfficialTripView;
import cn.com.elnetor.app.itasktour.view.game.FullLocationTasksView;
import cn.com.elnetor.app.itasktour.view.game.NewClueView;
import cn.com.elnetor.app.itasktour.view.game.SmallTasksListView;
import cn.com.elnetor.app.itasktour.view.game.TaskCompassView;
import cn.com.elnetor.app.itasktour.view.game.TaskDetailView;
import cn.com.elnetor.app.itasktour.view.game.TeamPackageView;
import cn.com.elnetor.app.itasktour.view.im.IMNotificationListener;
import cn.com.elnetor.app.itasktour.view.interfaces.OnViewAppearListener;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.AnimationSet;
import com.amap.api.maps.model.animation.TranslateAnimation;
import app.http.RequestParams;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends BaseActivity implements OnViewAppearListener, AMap.OnMarkerClickListener, IMNotificationListener {
    /**
     * Code for the handler message that writes location names over the completed-route markers; it
     * is sent one second after the finish-rank reply, once the markers exist and the camera has
     * moved.
     */
    private static final int SHOW_MARKER_NAME_MESSAGE = 1102;
    private BackTopTitleView top_bar;

    /**
     * Colours for the accuracy circle around the player's position: the stroke has alpha 180 of
     * 255, and the fill alpha 10 leaves it almost see-through.
     */
    private static final int  STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    private MapView mapView;
    private AMap aMap;
    private CompassView compassView;
    private ImageButton gyro_btn, location_btn, scan_btn;
    private RelativeLayout tasks_layer, clue_layer;
    //底部小的任务列表
    private SmallTasksListView tasks_view;
    private TaskCompassView task_compass_view;
    private BaseTaskCardView basetask_card;
    private NewClueView clue_view;
    private ImageView clue_anim;
    private ImageView item_pre_publish;
    /**
     * Location-task markers now on the map, each carrying its LocationTaskBean through setObject;
     * LocationTaskPageChangeListener indexes this list with the pager position, so the two are
     * assumed to be in the same order.
     */
    private List<Marker> allMarkers;
    /**
     * Markers added hidden by refreshMarkersToMap that still wait for their drop-in animation; the
     * list is cleared once they have been animated.
     */
    private List<Marker> needAnimationMarkers;
    /**
     * Open location tasks, kept across refreshes and diffed by parserLocationTaskes through
     * contains and remove, so they depend on LocationTaskBean.equals; the pager adapter is usually
     * handed this same list instance.
     */
    private List<LocationTaskBean> availableLocationTaskes;
    private RelativeLayout message_btn;
    private ImageButton package_btn;
    private CustomMenuButton menu_btn;
    private LinearLayout ll_bottom_buttons;
    private LinearLayout user_process_layer;
    private SeekBar seekbar;
    /**
     * Precondition tasks of locations still in "Unlock" status, shown as clues;
     * parserLocationTaskes rebuilds the list on every location-list reply.
     */
    private List<TaskBean> preConditionTaskBeanList;
    /**
     * Marker at a single base task's own coordinates, present only while the base-task card is
     * shown.
     */
    private Marker taskMarker;
    private ViewPager location_taskes_pager;
    private GamePageViewAdapter mPagerAdapter;
    //任务详情界面
    private TaskDetailView task_detail_view;
    //从列表打开任务详情需要
    private LocationTaskBean selectedLocationTaskes = null;
    private TeamPackageView team_package_view;
    /**
     * Last known player position; it stays null until the first fix from onLocationChange or
     * updateMyGps, and polylines and distance cards read it directly.
     */
    private LatLng myGPSLocation;
    //当前选择活动定位点的marker
    private Marker selectedMarker;
    /**
     * One flat wave marker, created hidden the first time markers are drawn, then moved under each
     * selected location marker and pulsed by startSelectedMarkarAnimation; the map-tap and clue
     * handlers hide it and assume it already exists.
     */
    private Marker mScaleMarker;
    /**
     * Current bottom-panel mode, one of the SHOW_TYPE_ constants; 1 is the half-screen pager mode.
     */
    private int mapShowType = 1;
    //活动的信息
    private TripBean mTrip;
    //我的队伍信息
    private TeamInfoBean myTeam;
    //个人ID
    private long mUserId;
    private TextView user_score_text, tv_progress, tv_clue_count;
    //活动成绩的View
    private CompleteOfficialTripBottomView view_complete_bottom;
    //活动成绩界面的分享和保存logo所在layer
    private LinearLayout ll_complete_share_layer;
    //完成活动后的分享按钮
    private RelativeLayout rl_complete_share, rl_complete_save;
    //完成活动后的信息界面
    private CompleteOfficialTripView view_complete_full_screen;
    //活动两点之间的虚线
    private Polyline mPolyline;
    //用于在右上角显示 新消息
    private View red_dot;
    private CompassHelpView view_help;
    private EventShareDialog mAlertDialog;
    private NavigationDialog mNavigationDialog;
    //完成活动时，地图上显示的各个定位点
    private List<Marker> completeMarkers;
    //分数变化的对话框
    private FullScreenTaskDialog mfullScreenTaskDialog;
    /**
     * Score from the previous summary reply; -1 means none has been stored yet.
     */
    private int oldScore = -1;
    //双重定位任务的ID，用于在收到定位点获取后，显示双重定位任务列表
    private long mCurrentLocationTaskId = 0;
    //单个任务界面的任务Id，用于在收到定位点获取后，显示单个任务
    private long mTaskId = 0;
    /**
     * Finish text of the current location, filled by getLocationFinishDes or on compass start, and
     * shown in the score dialog.
     */
    private String mSuccessDes;
    //设置NPC
    private List<Marker> allNPCMarkers;
    //测试数据
    private LatLng testLocation = new LatLng(31.101659,121.169594);
    /**
     * Locations dropped from the open set by the last parse; refreshMarkersToMap removes their
     * markers and then clears this list.
     */
    private List<LocationTaskBean> removedLocactionTaskes = new ArrayList<LocationTaskBean>();
    /**
     * Locations newly added to the open set by the last parse; refreshMarkersToMap creates their
     * markers and clears this list, and dropNewLocation clears it again when an animation ends.
     */
    private List<LocationTaskBean> newAddedLocactionTaskes = new ArrayList<LocationTaskBean>();
    /**
     * Full-screen location view that takes over from the pager while the cards are dragged up;
     * init gives it the whole screen height and hides it.
     */
    private FullLocationTasksView pager_touch;
    /**
     * Score held back because the task detail view was open when the score dialog was asked for;
     * -1000 means nothing is pending, and onViewDisappear with tag 5 shows the held dialog.
     */
    private int fullScreenTaskDialogScore = -1000;
    /**
     * True when the last requestTeamSync asked for a whole location (base task 0) and false when
     * it named one base task; the create-progress reply and showOtherTaskDialog branch on it.
     */
    private boolean isRequestLocationTasks;
    
    /**
     * Code for the five-second polling message that re-reads the map's own position; updateMyGps
     * queues it again each time it runs.
     */
    private static final  int UPDATE_MY_LOCATION_MESSAGE = 1103;
    //----------抓人游戏---------------//
    //剩余时间
    private long mRemainTime = Long.MAX_VALUE;
    //完成了多少个任务
    private int mFinishTaskCount = -1;
    //总历程
    private int mTotalMeter = 0;
    /**
     * Time of the last catch-game upload reply, stamped on success in onSuccess and on failure in
     * onError.
     */
    private long mLastUploadTime = 0;
    /**
     * Markers for other teams' positions, rebuilt by refreshTeamMarkers.
     */
    private List<Marker> allTeamMarkers;
    /**
     * True while a clue answer flow is running; setSmallTaskListView then does not pop up the
     * small task list.
     */
    private boolean mIsClue = false;
    private boolean mCatchGameStart = false;
    /**
     * Set when the activity is restored or started with a bare trip id, and cleared by the first sync reply.
     */
    private boolean mAppCrashed = false;

    /**
     * Handles two kinds of delayed message that this activity posts to itself; both run on the
     * thread that created the activity.
     */
    private Handler mActivityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_MARKER_NAME_MESSAGE:
                    //在完成的定位点上显示名称
                    if (completeMarkers != null) {
                        // Old titles are cleared first so that a repeated message does not stack a
                        // second set of names on the view.
                        view_complete_bottom.clearTitles();
                        for (Marker marker : completeMarkers) {
                            LatLng latLng = marker.getPosition();
                            // Turns each marker's map position into screen pixels; the result
                            // matches the screen only after the camera has settled, which is why
                            // the message is sent with a one-second delay.
                            Point point = aMap.getProjection().toScreenLocation(latLng);
                            int height = 0;
                            if (marker.getIcons() != null && marker.getIcons().size() > 0) {
                                // The height of the marker's first icon is passed along so the
                                // title can sit relative to the icon; a marker without icons gives
                                // 0.
                                height = ((BitmapDescriptor) marker.getIcons().get(0)).getHeight();
                            }
                            view_complete_bottom.addTitlePosition(point, marker.getTitle(), height);
                        }
                    }
                    break;
                case UPDATE_MY_LOCATION_MESSAGE:
                    //定时刷新我的位置，并重新启动定位
                    Log.e("amap", "receive the UPDATE_MY_LOCATION_MESSAGE");
                    // updateMyGps queues the next message in five seconds, so this keeps looping
                    // until onPause or a real location fix removes the pending message.
                    updateMyGps();
                    // Location is restarted on the message service after each poll.
                    msgService.startLocation();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * function：Activity 生命周期的方法，Activity第一次创建的时候回调
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Trip and team are looked up in order: parcelable extras, bundle data stored on the
        // manager under the same keys, then the manager's selected trip or a bare id that is
        // fetched from the server.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        //隐藏底部三个软件按钮
        hideBottomUIMenu();
        //获得Activity传值
        if(getIntent() != null && getIntent().getExtras() != null){
            mTrip = getIntent().getExtras().getParcelable("bundle.full.trip");
            myTeam = getIntent().getExtras().getParcelable("bundle.my.team");
        }

        // Falls back to an object stored on the manager when the intent extras did not carry the
        // trip.
        if(mTrip == null){
            mTrip = (TripBean) iTaskTourManager.getInstance().getBundleData("bundle.full.trip");
        }

        if(myTeam == null){
            myTeam = (TeamInfoBean) iTaskTourManager.getInstance().getBundleData("bundle.my.team");
        }

        // With still no trip, the manager's selected trip is tried before a stored trip id.
        if(mTrip == null){
            mTrip = iTaskTourManager.getInstance().selectTrip;
            if(mTrip == null){
                String tripid = (String) iTaskTourManager.getInstance().getBundleData("bundle.trip.id");
                if(!TextUtils.isEmpty(tripid)){
                    // The trip arrives later in onSuccess, which builds the UI once both trip and
                    // team are known.
                    HttpRequestHelper.getInstance().getTripDetail(tripid,this);
                    // A bare trip id is rebuilt as after a restore: team by the trip's myTeamId, then the current task.
                    mAppCrashed = true;
                }
            }
        }

        // A missing team is fetched by its stored id, which must be a decimal string because
        // Long.valueOf parses it; the team reply runs the UI setup when the trip is already
        // present.
        if(myTeam == null){
            String teamId = (String) iTaskTourManager.getInstance().getBundleData("bundle.team.id");
            if(!TextUtils.isEmpty(teamId)){
                HttpRequestHelper.getInstance().getTeamById(Long.valueOf(teamId),this);
            }
        }

        mapView = findViewById(R.id.map);// 地图view
        // MapView must receive onCreate with the saved state before its map is used in init.
        mapView.onCreate(savedInstanceState);


        // Without a trip the UI setup is left to onSuccess; init, initListener and initData all
        // read mTrip.
        if(mTrip == null){
            Log.d("onCreate","onCreate: mtrip == null");
            return;
        }else {
            // Before the game has started, other teams' markers are removed; a null argument to
            // refreshTeamMarkers only removes.
            if(!mTrip.getGameStarted()){
                refreshTeamMarkers(null);
            }
        }

        //获得个人的ID
        mUserId = UserInfoBean.getMyInfo().getId();
        //初始化整个ui
        init();
        // Listeners are bound after init because they attach to the views and map that init looks
        // up.
        initListener();
        // initData runs last because it hands myTeam and mTrip to views that init has found.
        initData();
    }

    /**
     * function：初始化界面
     */
    private void init() {
        // init can run again from onRestoreInstanceState or from a trip or team reply, so the map
        // object is fetched only once.
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        //自定义地图样式
        setMapCustomStyleFile(this);
        //开启自定义过的地图样式
        aMap.setMapCustomEnable(true);
        //关闭缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        //关闭地图的旋转手势
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        // Rotation and tilt gestures are both off, which keeps the map flat and north-up for the
        // projection maths used elsewhere.
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        //显示我的位置按钮
        aMap.setMyLocationEnabled(true);
        //设置marker的点击事件
        aMap.setOnMarkerClickListener(this);
        //自定义marker点击弹出来的view
        aMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(GameActivity.this));
        //初始化定位蓝点样式类
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        //参数为你设置的定位模式
        myLocationStyle.myLocationType(5);
        // Own icon for the player's position dot.
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.my_position));
        //设置边框颜色
        myLocationStyle.strokeColor(STROKE_COLOR);
        // Stroke width of the accuracy circle, using STROKE_COLOR above.
        myLocationStyle.strokeWidth(5);
        //圆形的颜色
        myLocationStyle.radiusFillColor(FILL_COLOR);
        // The style must be applied to the map for the icon and colours to take effect.
        aMap.setMyLocationStyle(myLocationStyle);


        //业务相关的控件
        message_btn = findViewById(R.id.message_btn);
        // Badge that is made visible below only for trips in PREPUBLISH status.
        item_pre_publish = findViewById(R.id.item_pre_publish);
        red_dot = findViewById(R.id.red_dot);
        red_dot.setVisibility(View.GONE);
        package_btn = findViewById(R.id.package_btn);
        menu_btn = findViewById(R.id.menu_btn);
        gyro_btn = findViewById(R.id.gyro_btn);
        gyro_btn.setVisibility(View.GONE);
        user_process_layer = findViewById(R.id.user_process_layer);
        menu_btn = findViewById(R.id.menu_btn);
        scan_btn = findViewById(R.id.scan_btn);
        scan_btn.setVisibility(View.GONE);
        //定位图标
        location_btn = findViewById(R.id.location_btn);
        //可用定位点的卡片列表
        location_taskes_pager = findViewById(R.id.location_taskes_pager);
        //View出现在屏幕外的数量和屏幕预留的宽度
        location_taskes_pager.setOffscreenPageLimit(3);
        // Twelve dp of gap between location cards; ScalePagerTransformer then shrinks the side
        // cards.
        location_taskes_pager.setPageMargin(DisplayUtil.dip2px(this, 12));
        location_taskes_pager.setPageTransformer(false, new ScalePagerTransformer());
        // Swiping to another card selects that card's marker as if it had been tapped.
        location_taskes_pager.addOnPageChangeListener(new LocationTaskPageChangeListener());
        // The pager stays hidden until a marker is tapped or showTasklayer reveals it.
        location_taskes_pager.setVisibility(View.GONE);

        //导航的圆盘
        compassView = findViewById(R.id.compass_view);
        //单个任务的罗盘
        task_compass_view = findViewById(R.id.task_compass_view);

        top_bar = findViewById(R.id.top_bar);
        tasks_layer = findViewById(R.id.tasks_layer);
        tasks_layer.setVisibility(View.GONE);
        //单个任务的卡片
        basetask_card = findViewById(R.id.basetask_card);
        // The clue layer stays hidden until refreshClueView finds at least one clue.
        clue_layer = findViewById(R.id.clue_layer);
        clue_anim = findViewById(R.id.clue_anim);
        // The large clue image is shown only while the new-clue animation runs.
        clue_anim.setVisibility(View.GONE);
        CommonUtil.showLocalImage(this, clue_anim, R.drawable.big_clue);

        clue_layer.setVisibility(View.GONE);
        //线索列表
        clue_view = findViewById(R.id.clue_view);
        //道具那个小背包的操作对象
        team_package_view = findViewById(R.id.team_package_view);
        tasks_view = findViewById(R.id.tasks_view);
        //任务详情界面
        task_detail_view = findViewById(R.id.task_detail_view);
        //我的积分
        user_score_text = findViewById(R.id.user_score_text);
        tv_progress = findViewById(R.id.tv_progress);
        //新线索
        tv_clue_count = findViewById(R.id.tv_clue_count);
        //游戏结束后底部的Layer
        view_complete_bottom = findViewById(R.id.view_complete_bottom);
        //游戏结束后全地图显示的Layer
        view_complete_full_screen = findViewById(R.id.view_complete_full_screen);
        view_complete_full_screen.setVisibility(View.GONE);
        ll_complete_share_layer = findViewById(R.id.ll_complete_share_layer);
        rl_complete_share = findViewById(R.id.rl_complete_share);
        rl_complete_save = findViewById(R.id.rl_complete_save);
        //进度条
        seekbar = findViewById(R.id.seekbar);
        //整个底部圆形按钮的布局
        ll_bottom_buttons = findViewById(R.id.bottom_buttons);
        //帮助界面
        view_help = findViewById(R.id.view_help);
        //必要配置
        tasks_view.setDetailTaskView(task_detail_view);
        // The detail view needs the team and trip to build its requests; myTeam can still be null
        // here if only the trip has arrived.
        task_detail_view.setTeamAndTrip(myTeam, mTrip);
        top_bar.setTitleTextColor(R.color.white);
        pager_touch = findViewById(R.id.pager_touch);
        // The full-screen location view is sized to the whole screen height and kept hidden until
        // a drag or the expand button opens it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pager_touch.getLayoutParams();
        params.height = DisplayUtil.getScreenHeight();
        pager_touch.setLayoutParams(params);
        pager_touch.setVisibility(View.GONE);

        // Trips in PREPUBLISH status show a badge on the map and in the task detail view.
        if("PREPUBLISH".equals(mTrip.getStatus())){
            item_pre_publish.setVisibility(View.VISIBLE);
            task_detail_view.showPrePublishImg();
        }

        // NPC markers load their images asynchronously; they are added one by one as each image
        // arrives.
        showNPC(mTrip);
    }

    /**
     * function：绑定监听事件
     */
    private void initListener() {
        // This activity listens to the appear and disappear events of several panels; onViewAppear
        // and onViewDisappear switch on the view tag to adjust the top bar and the bottom buttons.
        compassView.setOnViewAppearListener(this);
        task_compass_view.setOnViewAppearListener(this);
        clue_view.setOnViewAppearListener(this);
        team_package_view.setOnViewAppearListener(this);
        // Tapping an item in the team package opens its image full screen.
        team_package_view.setOnPackageItemClickListener(new TeamPackageView.OnPackageItemClickListener() {
            @Override
            public void OnPackageItemClick(String imgPath) {
                showImageInScreen(imgPath);
            }
        });
        tasks_view.setOnViewAppearListener(this);
        task_detail_view.setOnViewAppearListener(this);

        //不允许拖动进度条
        seekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the seek bar only shows progress and
                // cannot be dragged.
                return true;
            }
        });

        // The detail view's own back button goes through the same back-stack order as the system
        // back key.
        task_detail_view.setOnBackListener(new TaskDetailView.OnBackClickListener() {
            @Override
            public void OnBackClick() {
                onBackPressed();
            }

        });

        // Decides what to reload after the detail view reports an answer.
        task_detail_view.setOnTaskDetailListener(new TaskDetailView.OnTaskDetailListener() {
            @Override
            public void onGetAnswerResult(boolean answerCorrect) {
                //需要根据 是否有下一个任务去决策
                TaskBean task = task_detail_view.getTask();
                // An end task asks for the final ranking, but only while the socket is down; when
                // it is connected, a pushed "tripfinish" message leads to the same request.
                if(task != null && task.end){//是结束任务
                    //是结束 结算
                    if(!msgService.isConnected()) HttpRequestHelper.getInstance().getFinishRank(mTrip.getId()+"",myTeam.getId()+"",GameActivity.this);
                }else {
                    //如果回答正确，需要重新请求我的数据
                    if(answerCorrect){
                        // A correct answer refreshes the score and progress summary first.
                        HttpRequestHelper.getInstance().summaryInfo(mTrip.getId()+"",myTeam.getId()+"",GameActivity.this);
                        // With a location open, only that location's task list is reloaded;
                        // otherwise the task list closes and the location list may be reloaded.
                        if(mCurrentLocationTaskId != 0){
                            //当前有选中的定位点，更新该定位点下的任务列表
                            HttpRequestHelper.getInstance().getTasksByTeamLTTrip(myTeam.getId()+"",mCurrentLocationTaskId+"",mTrip.getId()+"",GameActivity.this);
                        }else{
                            tasks_view.disappear();
                            // Answering a precondition task can unlock a location, so the location
                            // list is fetched again.
                            if(task.isPreTask){//如果是前置任务，需要更新线索列表
                                HttpRequestHelper.getInstance().getLocationTasksByTripId(mTrip.getId()+"",myTeam.getId()+"",GameActivity.this);
                            }
                            // With the socket down the location list is also polled here, so after
                            // a precondition task it is requested twice.
                            if(!msgService.isConnected()) HttpRequestHelper.getInstance().getLocationTasksByTripId(mTrip.getId()+"",myTeam.getId()+"",GameActivity.this);
                        }
                    }
                }
            }

            @Override
            public void onCompassClick() {
                //需要得到经纬度信息
                TaskBean task = task_detail_view.getTask();
                // Coordinates of exactly 0 mean the task has no place of its own, so the compass
                // is refused with a short message.
                if(task.laititude != 0 && task.longtitude != 0){
                    // Location text is shown only when the task was opened from a selected
                    // location.
                    String locationDesc = selectedLocationTaskes == null ? "" : selectedLocationTaskes.getLocationDesc();
                    // The last two arguments pass false and a range of 0 for this single-task
                    // compass, whereas location compasses pass true and the location's work range.
                    task_compass_view.setDestinationInfo(task.description,locationDesc,new LatLng(task.laititude,task.longtitude),false,0);
                    task_compass_view.appear();
                }else{
                    showAutoDismissDialog(getString(R.string.compass_is_unable));
                }
            }

            @Override
            public void onMapClick() {
                //需要得到经纬度信息
                TaskBean task = task_detail_view.getTask();
                if(task.laititude != 0 && task.longtitude != 0){
                    gyro_btn.setVisibility(View.GONE);
                }else{
                    gyro_btn.setVisibility(View.GONE);
                }
                // Switches to the single base-task card, which hides the lists and draws the task
                // marker and its dashed line.
                showBaseTaskViewCard();
            }

            @Override
            public void onCoverImageClick(String coverImgPath) {
                showImageInScreen(coverImgPath);
            }

            @Override
            public void onSkipBtnUbableClick() {
                showAutoDismissDialog(getString(R.string.can_not_giveup));
            }

            @Override
            public void onNewEquipClickListener(String imgPath) {
                showImageInScreen(imgPath);
            }
        });

        clue_view.setOnNewClueClickListener(new NewClueView.OnNewClueClickListener(){
            @Override
            public void OnNewClueClick(TaskBean taskBean) {
                // Opens the clue's task; appear is called only when the view is gone, so an open
                // view is not animated in again.
                task_detail_view.setTask(taskBean,true);
                if(task_detail_view.getVisibility() == View.GONE){
                    task_detail_view.appear();
                }
            }
        });

        message_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the messages screen clears the new-message dot that notifyViewUpdate
                // sets.
                red_dot.setVisibility(View.GONE);
                // Trip and team are handed over through AppConfig; the intent carries no extras.
                Intent intent = new Intent(GameActivity.this,MessageActivity.class);
                // MessageActivity is expected to read the trip and team from AppConfig under these
                // keys.
                AppConfig.getInstance().put("bundle.trip", mTrip);
                AppConfig.getInstance().put("bundle.my.team", myTeam);
                startActivity(intent);
            }
        });

        tasks_view.setOnTaskSelectListener(new SmallTasksListView.OnTaskSelectListener() {
            @Override
            public void onTaskSelected(TaskBean task) {
                // The chosen task is shown, and requestTeamSync with that task reports the choice
                // to the server so the rest of the team is synced.
                task_detail_view.setTask(task);
                //任务被选择后发生的操作,修改position接口
                requestTeamSync(task);
            }
        });

        package_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state mirrors whether the package panel is open;
                // onViewDisappear with tag 3 also clears it when the panel closes by other means.
                if(team_package_view.getVisibility() == View.VISIBLE){

                    team_package_view.disappear();
                    package_btn.setSelected(false);

                }else{
                    team_package_view.appear();
                    package_btn.setSelected(true);
                }
            }
        });
        
        basetask_card.setOnReturnBackListener(new BaseTaskCardView.OnReturnBackListener() {
            @Override
            public void onReturnBackClick() {
                // Leaving the base-task card hides the compass button, reopens task detail and
                // brings back all location markers.
                gyro_btn.setVisibility(View.GONE);
                //可以返回详细任务了
                task_detail_view.appear();
                if(allMarkers != null){
                    for (Marker marker : allMarkers) {
                        marker.setVisible(true);
                    }
                }

                // The single task's marker is only hidden here; refreshMarkersToMap or
                // showCompleteMarkers removes it.
                if(taskMarker != null)
                    taskMarker.setVisible(false);

                // Returns the bottom panel to the half-screen pager mode.
                showTasklayer();
            }
        });

        gyro_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The compass button acts only while the base-task card is shown; in any other
                // state it hides itself.
                if(basetask_card.getVisibility() == View.VISIBLE){
                    TaskBean task = basetask_card.getTask();
                    // Tasks without coordinates (both 0) cannot be navigated to, so a short
                    // message is shown instead.
                    if(task.laititude != 0 && task.longtitude != 0){
                        compassView.setDestinationInfo(task.description,"",new LatLng(task.laititude,task.longtitude),false,0);
                        compassView.activeView(gyro_btn);
                        compassView.appear();
                    }else{
                        showAutoDismissDialog(getString(R.string.compass_is_unable));
                    }
                }else{
                    gyro_btn.setVisibility(View.GONE);
                }
            }
        });

        menu_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//只是动画，状态又看自身的状态。
                // The location button slides out when the menu reports false and slides back when
                // it reports true; the menu button keeps its own state.
                if(!menu_btn.getStatus()){
                    AnimationUtil.leftOutRelativeSelf(location_btn,1.5f);
                }else{
                    AnimationUtil.leftInRelativeSelf(location_btn,1.5f);
                }
            }
        });

        scan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        location_btn.setOnClickListener(new View.OnClickListener() {//需要获得定位
            @Override
            public void onClick(View v) {
                // Centres on the last known fix, or else on the map's own location; a position
                // with a 0 latitude or longitude counts as no fix yet, and a toast asks the player
                // to wait.
                if(myGPSLocation != null){
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(myGPSLocation));
                }else{
                    Location location = aMap.getMyLocation();
                    if(location != null && location.getLongitude() !=0 && location.getLatitude() != 0){
                        myGPSLocation = new LatLng(location.getLatitude(),location.getLongitude());
                        aMap.animateCamera(CameraUpdateFactory.changeLatLng(myGPSLocation));
                    }else{
                        Toast.makeText(GameActivity.this,"定位中，请等待...",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping the map returns the selected marker to the plain undone icon.
                if(selectedMarker != null)
                    selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mission_undone)));


                //构造LatLngBounds
                if(allMarkers != null) {
                    // Frames every location marker; the move runs 100 ms later, with a bottom
                    // padding of 320 dp that leaves room for the card pager.
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Marker marker : allMarkers) {
                        builder.include(marker.getPosition());
                    }
                    final LatLngBounds bounds = builder.build();

                    if(bounds !=null){
                        mapView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DisplayUtil.dip2px(GameActivity.this, 320)));
                            }
                        },100);

                    }
                }

                // The panel is closed only in location modes and only when it is visible; the
                // selection and the current location id are cleared, so later replies act as if no
                // location were chosen.
                if(mapShowType != SHOW_TYPE_BASE_TASKS && tasks_layer.getVisibility() == View.VISIBLE){

                    // The slide-out animation hides the task layer.
                    AnimationUtil.downOut(tasks_layer);
                    selectedMarker = null;
                    selectedLocationTaskes = null;
                    mCurrentLocationTaskId = 0;
                    // The pulse stops repeating by itself because selectedMarker is now null.
                    mScaleMarker.setVisible(false);
                    if(mPolyline != null){
                        mPolyline.remove();
                        mPolyline = null;
                    }
                }

            }
        });

        top_bar.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });

        clue_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the clue list closes the location pager and clears the selection in the
                // same way as a map tap.
                if(tasks_layer.getVisibility() == View.VISIBLE){
                    AnimationUtil.downOut(tasks_layer);
                    selectedMarker = null;
                    selectedLocationTaskes = null;
                    mCurrentLocationTaskId = 0;
                    mScaleMarker.setVisible(false);
                }

                // The clue list is refreshed from the latest parse before it is shown.
                clue_view.setClueList(preConditionTaskBeanList);
                clue_view.activeView(clue_layer);
                clue_view.appear();
            }
        });
        //点击游戏结束后上下切换箭头
        view_complete_bottom.setOnUpArrowClickListener(new CompleteOfficialTripBottomView.OnUpArrowClickListener() {
            @Override
            public void OnUpArrowClick() {
                // The bottom results view fades out over one second while the full-screen results
                // view slides in 200 ms later; the title is cleared meanwhile.
                AnimationUtil.bgAlpha(view_complete_bottom, 1000, 0f);
                top_bar.setTitleText("");
                view_complete_bottom.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AnimationUtil.downIn(view_complete_full_screen);
                    }
                },200);
            }
        });

        view_complete_full_screen.setOnDownArrowClickListener(new CompleteOfficialTripView.OnDownArrowClickListener() {
            @Override
            public void OnDownArrowClick() {
                // Reverses the up-arrow steps: the full view slides out, the trip title comes
                // back, and the bottom view fades back in 200 ms later.
                AnimationUtil.downOut(view_complete_full_screen);
                top_bar.setTitleText(mTrip.getTitle());
                view_complete_full_screen.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AnimationUtil.bgAlpha(view_complete_bottom, 1000, 1f);
                    }
                },200);

            }
        });
        ll_complete_share_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //保存截图
        rl_complete_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the full results view hidden, the map is captured and the bottom view is
                // laid over it; otherwise only the full view is captured, without the map.
                if(view_complete_full_screen.getVisibility() == View.GONE){
                    getMapScreenShot(false);
                }else{
                    getViewScreenShot(null,false);
                }
            }
        });
        //分享按钮
        rl_complete_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the trip result; the dialog is built on the first call and reused
                // afterwards.
                showShareDialog(mTrip);
            }
        });

        // The compass go button has three outcomes: go back to the mission, enter the location, or
        // hand the destination to an external navigation helper.
        compassView.setOnCompassViewClickListener(new CompassView.OnCompassViewClickListener() {
            @Override
            public void onGobuttonClick(LatLng destinationGPS, boolean isStartMission, boolean isGoToMission) {
                //需要跳转到详细任务界面
                if(isGoToMission){
                    // onBackPressed closes the compass first, which reveals the mission view under
                    // it.
                    onBackPressed();
                }else if(isStartMission){
                    //需要展示该定位点下的所有信息。
                    compassView.disappear();
                    // Entering a location stores its finish text and id before the sync, because
                    // requestTeamSync sends mCurrentLocationTaskId.
                    if(selectedLocationTaskes != null){
                        mSuccessDes = selectedLocationTaskes.finishDesc;
                        mCurrentLocationTaskId = selectedLocationTaskes.getId();
                    }

                    // A success dialog is shown for 1500 ms, and its dismissal starts the
                    // whole-location sync.
                    showAutoDismissDialog(R.drawable.start_task_success, getString(R.string.open_loactiontasks_succ), "", 1500, new AutoDialog.OnDialogdimissListener() {
                        @Override
                        public void OnDialogDismiss(boolean isDenied, AutoDialog dialog) { //定位信息
                            // A null task asks the server for the whole location rather than one
                            // base task.
                            requestTeamSync(null);
                        }
                    });
                }else{ //导航到目的地
                    // The route starts from the last fix when one exists; otherwise fromLocation
                    // is passed as null.
                    TTLocationBean fromLocation = null;
                    if(myGPSLocation != null)
                        fromLocation = new TTLocationBean(myGPSLocation.latitude,myGPSLocation.longitude,getString(R.string.current_location));


                    // The destination label is left empty.
                    TTLocationBean toLocation = new TTLocationBean(destinationGPS.latitude,destinationGPS.longitude,"");
                    CommonUtil.navigationTo(GameActivity.this, fromLocation, toLocation);

                }


            }

            @Override
            public void onHelpClick() {
                view_help.setVisibility(View.GONE);
                view_help.appear();
            }
        });

        task_compass_view.setOnCompassViewClickListener(new TaskCompassView.OnCompassViewClickListener() {
            @Override
            public void onHelpClick() {
                view_help.setVisibility(View.GONE);
                view_help.appear();
            }
        });

        // All pager touches are consumed here and passed on by hand, which separates horizontal
        // paging from the vertical drag that opens the full-screen view.
        location_taskes_pager.setOnTouchListener(new View.OnTouchListener() {
            boolean canScrol;
            private int lastX;
            private int lastY;
            int offsetY = 0;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Raw screen coordinates are used because the pager itself changes position during
                // the drag.
                int rawY = (int) event.getRawY();
                int rawX = (int) event.getRawX();
                Log.d("rawY", "onTouch: rawY" + rawY);
                switch (event.getAction()){
                    // A new gesture records its origin and clears the horizontal lock.
                    case MotionEvent.ACTION_DOWN:
                        lastY = rawY;
                        lastX = rawX;
                        canScrol = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Offsets are measured from the gesture's start, not from the previous
                        // move event.
                        offsetY = rawY - lastY;
                        int offsetX = rawX - lastX;
                        // Until the finger has moved at all, events still reach the pager.
                        if (Math.abs(offsetX) ==0 && Math.abs(offsetY) == 0) {
                            location_taskes_pager.onTouchEvent(event);
                        } else if (Math.abs(offsetX) > Math.abs(offsetY) || canScrol) {
                            // Once a move is mostly horizontal, the gesture stays horizontal until
                            // it ends, and the full-screen view is hidden.
                            canScrol = true;
                            location_taskes_pager.onTouchEvent(event);
                            pager_touch.setVisibility(View.GONE);
                        } else {
                            //上滑：
                            if (offsetY < 0) {
                                // An upward drag shows the full-screen view and hides the small
                                // panel beneath it.
                                pager_touch.setVisibility(View.VISIBLE);
                                tasks_layer.setVisibility(View.GONE);
                                //实现滑动效果所需要的参数文件
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pager_touch.getLayoutParams();
                                // The view's top follows the finger from the half-panel height
                                // (295 dp). Example: screen height 2000 px, 295 dp = 885 px,
                                // offsetY = -200 gives topMargin 2000 - (885 + 200) = 915.
                                params.topMargin = (int) (DisplayUtil.getScreenHeight() - (DisplayUtil.dip2px(GameActivity.this, 295) - offsetY));
                                // Width grows from the 324 dp card toward the screen width in
                                // proportion to the drag, with integer division. Example: width
                                // 1080, 324 dp = 972 px, drag 200, height 2000: (1080 - 972) * 200
                                // / (2000 - 885) = 19, so the width becomes 991.
                                int x = (int) ((DisplayUtil.getScreenWidth() - DisplayUtil.dip2px(GameActivity.this, 324)) * Math.abs(offsetY) / (DisplayUtil.getScreenHeight() - DisplayUtil.dip2px(GameActivity.this, 295)));
                                params.width = DisplayUtil.dip2px(GameActivity.this, 324) + x;
                                pager_touch.updateSmallCompassView(params.topMargin / (DisplayUtil.getScreenHeight() - DisplayUtil.dip2px(GameActivity.this, 295)));
                                pager_touch.setLayoutParams(params);
                            }
                        }
                        break;
                    // A cancel is handled like a release.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        canScrol = false;
                        // The pager receives the release so its own paging gesture can finish.
                        location_taskes_pager.onTouchEvent(event);
                        // A vertical drag longer than 600 pixels opens the full-screen view; a
                        // shorter one returns to the half panel unless the view is already full.
                        if (Math.abs(offsetY) > 600) {
                            showTasklayer(SHOW_TYPE_LOCATION_TASKS_FULL);
                        } else {
                            if (mapShowType != SHOW_TYPE_LOCATION_TASKS_FULL) {//如果不是全屏的话，使它回到小罗盘
                                showTasklayer(SHOW_TYPE_LOCATION_TASKS);
                            }
                        }
                        break;
                    default:
                        location_taskes_pager.onTouchEvent(event);
                }
                return true;
            }
        });

        // Drags the full-screen location view downward to collapse it; only downward movement is
        // applied.
        pager_touch.setOnTouchListener(new View.OnTouchListener() {
            private int lastY;
            private int offsetY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int rawY = (int) event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastY = rawY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        offsetY = rawY - lastY;
                        if (offsetY >= 0) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pager_touch.getLayoutParams();
                            // The top margin follows the finger from 0.
                            params.topMargin = offsetY;
                            // Width shrinks from the screen width in proportion to the drag.
                            // Example: width 1080, 324 dp = 972, 61 dp = 183, height 2000, drag
                            // 300: (108 * 300) / 1817 = 17, so the width is 1063.
                            int x = (int) ((DisplayUtil.getScreenWidth() - DisplayUtil.dip2px(GameActivity.this, 324)) * Math.abs(offsetY) / (DisplayUtil.getScreenHeight() - DisplayUtil.dip2px(GameActivity.this, 61)));
                            params.width = DisplayUtil.getScreenWidth() - x;
                            //这是小罗盘页面滑动效果，经纬度等操作
                            pager_touch.updateSmallCompassView(params.topMargin / (DisplayUtil.getScreenHeight() - DisplayUtil.dip2px(GameActivity.this, 295)));
                            pager_touch.setLayoutParams(params);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // A downward drag of more than 600 pixels collapses to the half panel;
                        // anything less snaps back to full screen.
                        if (offsetY > 600) {
                            showTasklayer(SHOW_TYPE_LOCATION_TASKS);
                        } else {
                            if (mapShowType != SHOW_TYPE_LOCATION_TASKS) {//如果不是半屏的话，使它回到全屏
                                showTasklayer(SHOW_TYPE_LOCATION_TASKS_FULL);
                            }
                        }
                        break;
                }
                return true;
            }
        });

        pager_touch.setOnFullLocationTasksViewButtonListener(new FullLocationTasksView.OnFullLocationTasksViewButtonListener() {
            @Override
            public void onStartMissionClick(LocationTaskBean bean) {
                // Starting a mission from the full view first returns to the half-panel pager.
                showTasklayer();
                if(bean != null){
                    // The compass is loaded with the location and its work range so it can judge
                    // whether the player is close enough.
                    compassView.setDestinationInfo(bean.getTitle(),bean.getLocationDesc(),new LatLng(bean.getLaititude(),bean.getLongtitude()),true,bean.getWorkRange());
                    // Outside the work range a blocking tip is shown, except for trips in EDIT
                    // status, which skip the distance check.
                    if(!compassView.canStartLocation() && !"EDIT".equals(mTrip.getStatus())){
                        doNotAtDestinationDialog();
                    }else{
                        // Entering a location stores the selection and its id, syncs the team, and
                        // loads that location's tasks.
                        selectedLocationTaskes = bean;
                        mCurrentLocationTaskId = bean.id;
                        requestTeamSync(null);
                        HttpRequestHelper.getInstance().getTasksByTeamLTTrip(myTeam.getId()+"",mCurrentLocationTaskId+"",mTrip.getId()+"",GameActivity.this);
                    }
                }

            }

            @Override
            public void onShrinkClick() {
                showTasklayer();
            }
        });
    }

    private void showShareDialog(TripBean bean) {
        // Sharing needs a trip with a team id; without one nothing happens.
        if (bean != null && bean.getMyTeamId() != 0) {
            // Distance is rounded half-up to one decimal through BigDecimal built from the float's
            // decimal text. Example: mTotalMeter 12345 gives 12.345 km, the text "12.345", and
            // "12.3".
            float km = mTotalMeter / 1000f;
            BigDecimal bg = new BigDecimal(Float.toString(km));
            float distance = bg.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            String newDis = String.format("%.1f", distance);

            String result = getString(R.string.msg_usual_trip_complete, mFinishTaskCount, newDis);
            //分享相关
            if (mAlertDialog == null) {
                // Without a user id no dialog is built, and the method returns.
                if (mUserId == 0) return;
                // The share page URL carries the trip, team and user ids; the text built above is
                // fixed at first build, so later calls show the same text.
                mAlertDialog = new EventShareDialog(GameActivity.this)
                        .imageUrl(HttpRequestHelper.IMAGE_SERVER_URL + bean.getCoverImg())
                        .url(HttpRequestHelper.SERVER_URL + "mobile/official-finish-share.html?tripId=" + bean.getId() + "&teamId=" + bean.getMyTeamId() + "&userId=" + mUserId)
                        .title(bean.getTitle())
                        .description(result)
                        .setOnDialogDismissListener(new EventShareDialog.OnDialogDismissListener() {
                            @Override
                            public void OnDialogDismiss() {

                            }
                        })
                        .with();

            }
            // The dialog built on the first call is shown again on every later call.
            mAlertDialog.show();
        }
    }

    /**
     * Tells the server which location and optional base task the team has chosen, and may move the
     * UI on at once.
     */
    private void requestTeamSync(TaskBean taskBean) {

        // With no location selected the whole location list is fetched again.
        if (mCurrentLocationTaskId == 0)//如果为0，就为全部的任务,要求重新获取
        HttpRequestHelper.getInstance().getLocationTasksByTripId(mTrip.getId() + "", myTeam.getId() + "", GameActivity.this);

        // A team whose member list has exactly one member moves on without waiting for the reply:
        // a named task opens at once, or else the location's tasks are fetched.
        if (myTeam.hasMembers != null && myTeam.hasMembers.size() == 1) {

            if (taskBean != null) {
                task_detail_view.appear();
            } else {//如果没有，需要重新拉起整个任务列表并弹出
                HttpRequestHelper.getInstance().getTasksByTeamLTTrip(myTeam.getId() + "", mCurrentLocationTaskId + "", mTrip.getId() + "", GameActivity.this);
            }
        }

        // The user id is read again on each call.
        mUserId = UserInfoBean.getMyInfo().getId();

        if (mUserId == 0) {
            ToastUtil.show(GameActivity.this, getString(R.string.network_error));
        } else {
            try {
                // 更新Sync数据接口
                JSONObject obj = new JSONObject();
                // A base-task id of 0 asks for the whole location; isRequestLocationTasks
                // remembers which kind of request this was for the reply handlers.
                if (taskBean != null) {
                    obj.put("baseTaskId", taskBean.id);
                    isRequestLocationTasks = false;
                } else { //请求全部Task任务的方式。
                    obj.put("baseTaskId", 0);
                    isRequestLocationTasks = true;
                }

                obj.put("locationTaskId", mCurrentLocationTaskId);
                obj.put("teamId", myTeam.getId());
                obj.put("tripId", mTrip.getId());
                obj.put("userId", mUserId);

                // The request is sent only when all four ids are positive. Example: a sync with no
                // location chosen has locationTaskId 0 and sends nothing, although the location
                // list above is still requested.
                if (mCurrentLocationTaskId > 0 && myTeam.getId() > 0 && mTrip.getId() > 0 && mUserId > 0) {
                    HttpRequestHelper.getInstance().requestTeamTaskSelect(obj, GameActivity.this);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * function：初始化界面上所显示的数据
     */
    private void initData() {

        // A finished trip fetches no summary; onResume requests its ranking instead.
        if(!mTrip.isFinish()){
            //开始的时候先从服务器里面拉下我的分数
            HttpRequestHelper.getInstance().summaryInfo(mTrip.getId() + "", mTrip.getMyTeamId() + "", GameActivity.this);
            // The package view needs the team and trip to request its items.
            team_package_view.setTeamAndTrip(myTeam, mTrip);
            top_bar.setTitleText("");
        }

    }

    /**
     * The map takes its custom style as a file path, so the style asset is copied into the app's
     * files directory first.
     */
    private void setMapCustomStyleFile(Context context) {
        String styleName = "mymapstyle_android.data";
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        String filePath = null;
        try {
            // The asset is read in one call into a buffer sized by available().
            inputStream = context.getAssets().open(styleName);
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);
            filePath = context.getFilesDir().getAbsolutePath();
            File file = new File(filePath + "/" + styleName);
            // Any earlier copy is deleted and recreated so the file holds only the current asset.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            outputStream.write(b);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The path is set after the streams are closed.
        aMap.setCustomMapStylePath(filePath + "/" + styleName);
        aMap.showMapText(true);//显示标注图层
        // Default zoom level 18 for the game map.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18f));
    }

    /**
     * 把所有的点都放到地图上面
     */
    private void refreshMarkersToMap() {

        // No-op while either results view is showing, so the finished map keeps only the completed
        // route.
        if(view_complete_bottom.getVisibility() == View.VISIBLE || view_complete_full_screen.getVisibility() == View.VISIBLE) return;

        // Drops the single base-task marker, because the map returns to location markers.
        if (taskMarker != null) {
            taskMarker.remove();
            taskMarker = null;
        }

        // The pulse marker starts at a fixed position; onMarkerClick moves it before it is ever
        // shown.
        if(mScaleMarker == null){
            MarkerOptions markerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.wave)))
                    .setFlat(true)
                    .anchor(0.5f,0.5f)
                    .position(testLocation);
            mScaleMarker = aMap.addMarker(markerOptions);
            mScaleMarker.setVisible(false);
        }else{
            mScaleMarker.setVisible(false);
        }

        // The bounds collect the new markers, or every open location when nothing new was added.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // Each newly opened location gets a hidden marker tagged with its bean and queued for the
        // drop-in animation.
        if(newAddedLocactionTaskes != null && newAddedLocactionTaskes.size() != 0){
            for(int i=0;i<newAddedLocactionTaskes.size();i++) {
                LocationTaskBean locationTasks = newAddedLocactionTaskes.get(i);
                LatLng latlng = new LatLng(locationTasks.getLaititude(), locationTasks.getLongtitude());
                if(latlng != null) {
                    Marker marker = aMap.addMarker(new MarkerOptions()
                            .position(latlng)
                            .infoWindowEnable(false)
                            .anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mission_undone))));

                    if (allMarkers == null) {
                        allMarkers = new ArrayList<Marker>();
                    }

                    if(needAnimationMarkers == null){
                        needAnimationMarkers = new ArrayList<Marker>();
                    }

                    // The bean on the marker is what marker clicks, removals and paging read back.
                    marker.setObject(locationTasks);
                    allMarkers.add(marker);
                    builder.include(latlng);

                    needAnimationMarkers.add(marker);
                    // New markers stay hidden until dropNewLocation starts their animation.
                    marker.setVisible(false);
                }
            }
        }


        // Each removed location's marker is found by bean equality and taken off the map; if
        // several match, the last one found is removed.
        if(removedLocactionTaskes != null && removedLocactionTaskes.size() != 0) {
            for (int i = 0; i < removedLocactionTaskes.size(); i++) {
                LocationTaskBean locationTasks = removedLocactionTaskes.get(i);
                LatLng latlng = new LatLng(locationTasks.getLaititude(), locationTasks.getLongtitude());
                if (latlng != null) {
                    if(allMarkers != null && allMarkers.size() != 0){
                        Marker removedMarker = null;
                        for (Marker marker:allMarkers) {
                            LocationTaskBean bean = (LocationTaskBean) marker.getObject();
                            if(locationTasks.equals(bean)){
                                removedMarker = marker;
                            }
                        }

                        if(removedMarker != null) {
                            removedMarker.remove();
                            allMarkers.remove(removedMarker);
                        }
                    }
                }
            }
        }


        // With no location markers, the camera centres on the player (when known) at zoom 18.
        if(allMarkers == null || allMarkers.size() == 0){
            if(myGPSLocation!= null)
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(myGPSLocation));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(18f));
        }else{
            // When nothing new was added, the camera frames all open locations, plus the player's
            // position if a location is selected; when new locations arrived, it frames only
            // those.
            if((newAddedLocactionTaskes == null || newAddedLocactionTaskes.size() == 0)
                    && availableLocationTaskes != null && availableLocationTaskes.size() != 0){
                for(int i=0;i<availableLocationTaskes.size();i++) {
                    LocationTaskBean locationTasks = availableLocationTaskes.get(i);
                    LatLng latlng = new LatLng(locationTasks.getLaititude(), locationTasks.getLongtitude());
                    if(latlng != null) {
                        builder.include(latlng);
                    }
                }

                if(selectedLocationTaskes != null) {
                    builder.include(myGPSLocation);
                }
            }

            LatLngBounds bounds = builder.build();
            if(bounds != null && allMarkers != null && allMarkers.size() != 0) {

                // Bottom padding is 320 dp while the card pager is visible and 180 dp otherwise,
                // leaving the markers clear of the panel.
                if(location_taskes_pager.getVisibility() == View.VISIBLE){
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400,DisplayUtil.dip2px(this, 320)));
                }else{
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400,DisplayUtil.dip2px(this, 180)));
                }
            }

            //把需要动画的marker加上实现出现效果
            mapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The drop animations wait 500 ms and are skipped while the clue view is open;
                    // the queue is kept, and showNewLocations plays it when that view closes.
                    if(needAnimationMarkers != null && clue_view.getVisibility() != View.VISIBLE) {
                        for (Marker marker:needAnimationMarkers){
                            dropNewLocation(marker);
                        }
                        needAnimationMarkers.clear();
                    }
                }
            },500);
        }

        // The diff lists are emptied so the next parse starts fresh.
        newAddedLocactionTaskes.clear();
        removedLocactionTaskes.clear();

        // The dashed guide line is kept only while it belongs to the current selection; it is
        // removed when nothing is selected or when the selection differs from the current location
        // id.
        if(mPolyline != null && mPolyline.getPoints().size()>1
                && (selectedLocationTaskes == null || (selectedLocationTaskes != null && mCurrentLocationTaskId != 0 && selectedLocationTaskes.getId() !=mCurrentLocationTaskId))) {
            mPolyline.remove();
            mPolyline = null;
        }

    }



    /**
     * Makes a marker fall into place: it is moved to the top edge of the screen at the same x,
     * then animated back to its real position.
     */
    private void dropNewLocation(final Marker marker){
        final LatLng latlng = marker.getPosition();
        // Works in screen pixels through the map projection, so it needs the camera already
        // placed.
        Point point = aMap.getProjection().toScreenLocation(latlng);
        // y = 0 is the top edge of the map view.
        point.y = 0;
        LatLng newLatLng = aMap.getProjection().fromScreenLocation(point);
        marker.setPosition(newLatLng);

        // TranslateAnimation moves toward the original position, so the marker drops down.
        Animation animation = new TranslateAnimation(latlng);
        // Accelerating over 500 ms gives a falling motion.
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(500);
        animation.setAnimationListener(new com.amap.api.maps.model.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                // The real position is set again at the end so the marker rests on its exact
                // coordinates.
                marker.setPosition(latlng);
                if(newAddedLocactionTaskes != null){
                    newAddedLocactionTaskes.clear();
                }

            }

        });

        marker.setAnimation(animation);
        marker.startAnimation();
        // The marker is made visible only after the animation has started from the top.
        marker.setVisible(true);

    }


    /**
     * Switches the map to one base task: lists and detail close, the location markers hide, and
     * the task's own marker and a dashed line from the player are drawn.
     */
    private void showBaseTaskViewCard(){
        if(clue_view.getVisibility() == View.VISIBLE){
            clue_view.disappear();
        }

        if(tasks_view.getVisibility() == View.VISIBLE){
            tasks_view.disappearWithoutAnimation();
        }
        clue_layer.setVisibility(View.GONE);
        task_detail_view.disappear();
        // The task comes from the detail view and must not be null here.
        final TaskBean taskBean = task_detail_view.getTask();
        basetask_card.setBaseTask(taskBean);
        // showTasklayer in base-task mode hides the pager and shows the card.
        showTasklayer(SHOW_TYPE_BASE_TASKS);
        if (allMarkers != null) {
            for (Marker marker : allMarkers) {
                marker.setVisible(false);
            }
        }

        // The selected location marker is removed from the map and the selection is cleared.
        if(selectedMarker != null){
            selectedMarker.remove();
            selectedMarker = null;
        }

        // Coordinates of 0 mean the task has no place, so the else branch clears the marker and
        // line and centres on the player.
        if(taskBean.laititude != 0 && taskBean.longtitude != 0){
            LatLng taskLatLng = new LatLng(taskBean.laititude, taskBean.longtitude);
            // The anchor at 0.7 of the icon height places the pin's point on the coordinate.
            taskMarker = aMap.addMarker(new MarkerOptions()
                    .position(taskLatLng)
                    .infoWindowEnable(false)
                    .anchor(0.5f, 0.7f)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.basic_mission_normal))));


            // The first dashed line is created here; later calls reuse it and only reset its two
            // end points.
            if(mPolyline == null){
                mPolyline =aMap.addPolyline(new PolylineOptions().add(myGPSLocation, taskLatLng)
                        .width(DisplayUtil.dip2px(this, 3.5f)).setDottedLine(true).color(Color.WHITE));

            }else{
                List<LatLng> points = new ArrayList<LatLng>();
                points.add(myGPSLocation);
                points.add(taskLatLng);
                mPolyline.setPoints(points);
            }
        }else{
            // Marker and line are removed only when they exist and are visible.
            if (taskMarker != null && taskMarker.isVisible()) {
                taskMarker.remove();
                taskMarker = null;
            }

            if (mPolyline != null && mPolyline.isVisible()) {
                mPolyline.remove();
                mPolyline = null;
            }

            if(myGPSLocation != null)
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(myGPSLocation));
        }
    }

    /**
     * function：Activity 生命周期的方法，Activity 在前台的时候回调
     */
    @Override
    protected void onResume() {
        // MapView has to be given the activity's resume and pause calls.
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
            // After 500 ms the map's top margin is reset to 0.
            mapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
                    params.topMargin = 0;
                    mapView.setLayoutParams(params);
                }
            }, 500);
        }

        // Both compass views are resumed here and paused in onPause.
        if (compassView != null) {
            compassView.onResume();
        }

        if (task_compass_view != null) {
            task_compass_view.onResume();
        }
        //每次返回界面的时候，需要刷新
        if(mTrip != null && mTrip.isFinish() && myTeam != null
          && ll_complete_share_layer.getVisibility() != View.VISIBLE){
            // A finished trip refreshes its ranking each time the screen returns, unless the share
            // layer is already shown.
            HttpRequestHelper.getInstance().getFinishRank(mTrip.getId()+"",myTeam.getId()+"",this);
        }

        // An ongoing trip asks for the team's current task so the screen can resume where the team
        // is.
        if(mTrip !=null && myTeam != null && !mTrip.isFinish()){
            HttpRequestHelper.getInstance().getCurrentTask(mTrip.getId(),myTeam.getId(),this);
        }

        // Restarts the five-second polling loop that onPause stopped.
        updateMyGps();
    }

    /**
     * function：Activity 生命周期的方法，Activity 不在前台的时候回调
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) mapView.onPause();

        if (compassView != null) compassView.onPause();

        if (task_compass_view != null) task_compass_view.onPause();

        if(task_detail_view != null) task_detail_view.onPause();

        // An open navigation dialog is closed when the screen leaves the foreground.
        if(mNavigationDialog != null && mNavigationDialog.isShowing()) mNavigationDialog.dismiss();

        // Stops the polling loop; onResume starts it again.
        mActivityHandler.removeMessages(UPDATE_MY_LOCATION_MESSAGE);
    }

    /**
     * function：当Activity要被销毁的时候需要保存的状态在这里
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The map saves its own state; only the trip id is kept, and the trip is fetched again on
        // restore.
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
        if(mTrip != null)
        outState.putString("bundle.trip.id",mTrip.getId()+"");
    }

    /**
     * function：当Activity重新启动的时候
     * @param savedInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // If the trip survived, the views and listeners are set up again here.
        super.onRestoreInstanceState(savedInstanceState);
        //重新初始化界面
        if(mTrip != null){
            init();
            initListener();
        }
        // The user id is restored only when a non-zero value was saved.
        long userId = savedInstanceState.getLong("user_info_id");

        if(userId != 0)
            mUserId = userId;

        // The saved trip id triggers a fresh trip request; its reply rebuilds the team and the
        // current task.
        String tripid = savedInstanceState.getString("bundle.trip.id");
        if(!TextUtils.isEmpty(tripid))
            HttpRequestHelper.getInstance().getTripDetail(tripid,this);

        // With a trip id restored, the trip reply also fetches the team and the current task.
        if(!TextUtils.isEmpty(tripid)){
            mAppCrashed = true;
        }
    }


    /**
     * function：当Activity销毁的时候
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view is destroyed together with the activity.
        mapView.onDestroy();
    }

    @Override
    protected void onMessageServiceConnected() {
        //保存服务连接搞定啦 启动定位
        startLocation();

        // A trip that has already started is handed to the message service once it is connected.
        if(mTrip != null && mTrip.getGameStarted()){
            msgService.addTrip(mTrip);
        }

    }

    @Override
    public void onSuccess(String response, String url, int actionId) {
        super.onSuccess(response, url, actionId);

        // Location-list reply: parse and diff, point the pager at the open list, then redraw the
        // markers.
        if (url.startsWith("api/mobile/trip/location-tasks")) {
            //获取活动定位点成功
            parserLocationTaskes(response);
            // The adapter is created once; later replies only swap its data and notify.
            if(mPagerAdapter == null){
                mPagerAdapter = new GamePageViewAdapter(GameActivity.this,availableLocationTaskes);
                location_taskes_pager.setAdapter(mPagerAdapter);
            }else{
                mPagerAdapter.setDataList(availableLocationTaskes);
                mPagerAdapter.notifyDataSetChanged();
            }

            //在地图上绘制点。
            refreshMarkersToMap();
            // The full-screen view follows the card that is currently shown; with no open
            // locations both panels hide.
            if(availableLocationTaskes != null && availableLocationTaskes.size()>0){
                // The pager's current index is used as an index into the open list.
                int position = location_taskes_pager.getCurrentItem();
                LocationTaskBean bean = availableLocationTaskes.get(position);
                //更新大罗盘
                pager_touch.setLocationTasks(bean);
            }else{
                location_taskes_pager.setVisibility(View.GONE);
                tasks_layer.setVisibility(View.GONE);
            }

            // With a location still selected, its task list is reloaded too.
            if(mCurrentLocationTaskId != 0){
                HttpRequestHelper.getInstance().getTasksByTeamLTTrip(myTeam.getId()+"",mCurrentLocationTaskId+"",mTrip.getId()+"",GameActivity.this);
            }

        }else if(url.startsWith("api/mobile/trips/")&& !url.startsWith("api/mobile/trips/finish/rank") && !url.startsWith("api/mobile/trips/remain")){
            //获取活动成功，需要保存起来。
            mTrip = TasktourApplication.getGson().fromJson(response, TripBean.class);
            // A fresh trip redraws its NPCs and either registers with the message service or
            // clears team markers, depending on whether the game has started.
            if(mTrip != null){
                showNPC(mTrip);
                if(mTrip.getGameStarted()){
                    if(msgService != null)msgService.addTrip(mTrip);
                }else{
                    refreshTeamMarkers(null);
                }
            }
           // With the team already known the UI is built now (fetching the current task first
           // after a restore); otherwise, after a restore, the team is fetched by the trip's
           // myTeamId and its reply builds the UI.
           if(myTeam != null){
               if(mAppCrashed) HttpRequestHelper.getInstance().getCurrentTask(mTrip.getId(),myTeam.getId(),this);
               init();
               initListener();
               initData();
           }else{
               if(mAppCrashed) HttpRequestHelper.getInstance().getTeamDetail(mTrip.getMyTeamId()+"",this);
           }

        }else if(url.startsWith("api/mobile/base-tasks/aviableTask")){
            // A reply to the available-tasks request can be a message object or a task array;
            // setSmallTaskListView tells them apart.
            setSmallTaskListView(response);
        }else if(url.startsWith("api/mobile/location-tasks/getLocationTaskScore")){
            try {
                JSONObject o = new JSONObject(response);
                // Only errorCode 0 carries a score in the "message" field.
                int errorCode = o.optInt("errorCode");
                String finishDesc = o.optString("finishDesc", "");
                if(errorCode == 0) {
                    int locationTaskScore = o.optInt("message");//locationtask
                    // The score dialog is shown here only while the socket is down; when
                    // connected, the pushed "finish" event shows it.
                    if(!msgService.isConnected()) showFullScreenTaskDialog(locationTaskScore,finishDesc);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(url.startsWith("api/mobile/team-trip-summary")){
            try {
                JSONObject o = new JSONObject(response);

                // Progress counts finished and ignored tasks together. Example: finish 3, ingore
                // 1, total 8 gives (4 * 100) / 8 = 50, shown as "50%", with the seek bar at 4 of
                // 8.
                int finish = o.optInt("finish");
                // The key is read exactly as "ingore".
                int ignore = o.optInt("ingore");
                int total = o.optInt("total");
                int score = o.optInt("score");

                // A total of 0 resets the bar to 0 of 100 and leaves the score text unchanged.
                if(total == 0){
                    seekbar.setMax(100);
                    seekbar.setProgress(0);
                }else{
                    user_score_text.setText(score + "");
                    int position = (int) (((finish + ignore)*100f) / total);
                    String process = getString(R.string.task_process_number,position + "%");
                    tv_progress.setText(process);
                    seekbar.setMax(total);
                    seekbar.setProgress(finish+ignore);

                    // With a stored score and the socket down, the stored score is reset to -1 and
                    // the method returns; otherwise the new score is stored.
                    if(oldScore != -1){
                        int newScore = score - oldScore;
                        if(!msgService.isConnected()) {
                            oldScore =-1;
                            return;
                        }
                    }

                    oldScore = score;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(url.startsWith("api/mobile/trips/finish/rank")){

            // The finish-rank reply first hides the play controls and slides in the results
            // layers.
            resetCompleteView();

            try {
                JSONObject jsonObject = new JSONObject(response);
                // Setting the finish count above -1 also stops setSmallTaskListView from popping
                // up the task list.
                mFinishTaskCount = jsonObject.optInt("finish", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //展示成绩的Marker图标
            mTotalMeter = showCompleteMarkers(response);
            // The manager's selected trip is marked finished; it must not be null at this point.
            iTaskTourManager.getInstance().selectTrip.setFinish(true);
            // Both results views receive the route length in meters together with the raw reply.
            view_complete_bottom.setFinishData(mTotalMeter,myTeam,response);
            view_complete_full_screen.setFinishData(mTotalMeter,myTeam,response,mTrip);
            // The player's position dot is turned off on the results map.
            aMap.setMyLocationEnabled(false);
            // Location names are drawn one second later, after the camera move in
            // showCompleteMarkers.
            mActivityHandler.sendEmptyMessageDelayed(SHOW_MARKER_NAME_MESSAGE,1000);
        }else if(url.startsWith("api/mobile/trips/remain")){
            try {
                JSONObject obj = new JSONObject(response);
                // The remaining time changes only on errorCode 0; a missing code reads as -1 and
                // is ignored.
                int errcode = obj.optInt("errorCode",-1);

                if(errcode == 0){
                    // A missing "message" keeps the Long.MAX_VALUE default.
                    mRemainTime = obj.optLong("message",Long.MAX_VALUE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(url.startsWith("api/mobile/teams")){
            // The team reply replaces myTeam; the UI is built only when the trip is already
            // present.
            myTeam = TasktourApplication.getGson().fromJson(response,TeamInfoBean.class);
            if(mTrip != null){
                if(mAppCrashed) HttpRequestHelper.getInstance().getCurrentTask(mTrip.getId(),myTeam.getId(),this);
                init();
                initListener();
                initData();
            }

        } else if(url.startsWith("api/mobile/postfile")) {
            try {
                JSONObject obj = new JSONObject(response);
                String filename = obj.optString("file", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(url.startsWith("api/mobile/team-task-progresses/create")){
            try {
                JSONObject obj = new JSONObject(response);
                // errorCode 1 carries another active task in "data"; 2 asks for the location list
                // to be reloaded; any other code completes the team's own request.
                int errcode = obj.optInt("errorCode",0);
                if(errcode == 1){
                    JSONObject taskinfo = obj.optJSONObject("data");
                    if(taskinfo != null ){
                        // Ids are read with optInt, so each must fit in an int.
                        long baseTaskId = taskinfo.optInt("baseTaskId",0);
                        long locationTaskId = taskinfo.optInt("locationTaskId",0);
                        long userId = taskinfo.optInt("userId",0);
                        // A task tied to a location is opened through showOtherTaskDialog;
                        // otherwise the current location's tasks are reloaded.
                        if(locationTaskId != 0){
                            showOtherTaskDialog(userId,baseTaskId,locationTaskId);
                        }else{
                            //获取我的任务列表
                            HttpRequestHelper.getInstance().getTasksByTeamLTTrip(myTeam.getId()+"",mCurrentLocationTaskId+"",mTrip.getId()+"",GameActivity.this);
                        }
                    }
                }else if(errcode == 2){
                    //获取行动定位点列表接口
                    HttpRequestHelper.getInstance().getLocationTasksByTripId(mTrip.getId()+"",myTeam.getId()+"",GameActivity.this);
                }else if(isRequestLocationTasks){
                    // A whole-location request reloads that location's tasks; a single-task
                    // request opens the detail view instead.
                    if(mCurrentLocationTaskId != 0) HttpRequestHelper.getInstance().getTasksByTeamLTTrip(myTeam.getId()+"",mCurrentLocationTaskId+"",mTrip.getId()+"",GameActivity.this);
                }else{
                    task_detail_view.appear();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(url.startsWith("api/mobile/team-task-progresses/sync")){
            //显示其他任务的详细界面

            if(mAppCrashed){
                // The first sync reply ends the restore phase.
                mAppCrashed = false;
            }

            try {
                JSONObject jo = new JSONObject(response);
                // errorCode 0 reports the team's current location and base task; errorCode 1 means
                // the team has no location open.
                int errcode = jo.optInt("errorCode",-1);

                if(errcode == 0){
                    JSONObject data = jo.optJSONObject("data");
                    // data is read without a null check, so this code needs a "data" object.
                    long locationTaskId = data.optLong("locationTaskId",0);
                    long baseTaskId = data.optLong("baseTaskId",0);
                    // The clue flow ends when no location was current before, when the location
                    // changed, or when no base task is named.
                    if(mCurrentLocationTaskId == 0 || mCurrentLocationTaskId != locationTaskId || baseTaskId == 0)
                    {//第一次的情况，或者是定位点发生变化或者是去了单个任务
                        mIsClue = false;
                    }

                    // A named location is opened; an open base-task card first gives way to the
                    // location markers and the half panel.
                    if(locationTaskId != 0){
                        if(basetask_card.getVisibility() == View.VISIBLE){
                            //显示不可见的东西
                            if (allMarkers != null) {
                                for (Marker marker : allMarkers) {
                                    marker.setVisible(true);
                                }
                            }
                            showTasklayer();
                        }
                        // A user id of 0 is passed because the sync reply names no user.
                        showOtherTaskDialog(0,baseTaskId,locationTaskId);
                    }

                }else if(errcode == 1){
                    //只用任务的定位点。
                    tasks_view.disappear();
                    // A precondition task stays open in detail; any other task closes along with
                    // the task list.
                    TaskBean task = task_detail_view.getTask();
                    if(task != null && !task.isPreTask) task_detail_view.disappear();
                    // The location list is reloaded so the map shows what is open.
                    HttpRequestHelper.getInstance().getLocationTasksByTripId(mTrip.getId()+"",myTeam.getId()+"",GameActivity.this);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }else if(url.startsWith("api/mobile/game/catch")){
            // Catch-game upload reply: only the time of the reply is recorded.
            mLastUploadTime = System.currentTimeMillis();
        }
    }

    /**
     * Brings the UI to the location and base task the server reports for the team.
     */
    private void showOtherTaskDialog(long userId, long baseTaskId,long locationTaskId) {
        // Same location: only a different base task needs opening.
        if(mCurrentLocationTaskId == locationTaskId ){
            //反正是更新当前娇点的
            if(baseTaskId != 0 && (task_detail_view.getTask() == null || task_detail_view.getTask().id.longValue() != baseTaskId)){
                // The task is looked up in the small task list first.
                TaskBean task = tasks_view.findTaskbyId(baseTaskId);

                // When the task is not in the list, its id is stored and the location's tasks are
                // fetched; setSmallTaskListView opens the task whose id equals mTaskId.
                if(task == null){//需要获取定位点下的所有列表然后，才能够知道这个任务的详细信息
                    mTaskId = baseTaskId;
                    HttpRequestHelper.getInstance().getTasksByTeamLTTrip(myTeam.getId()+"",locationTaskId +"",mTrip.getId()+"",GameActivity.this);
                }else{
                    task_detail_view.setTask(task);
                    task_detail_view.appear();
                }
            }
        }else{//可能是双重定位点的，所以不仅要去显示可用的定位点，还要显示定位点下的单个任务
            // A different location becomes current, and its tasks are fetched.
            mCurrentLocationTaskId = locationTaskId;

            // After a whole-location request no task opens by itself; otherwise the reported base
            // task opens once the list arrives.
            if(isRequestLocationTasks){
                mTaskId = 0;
            } else{
                mTaskId = baseTaskId;
            }

            HttpRequestHelper.getInstance().getTasksByTeamLTTrip(myTeam.getId()+"",mCurrentLocationTaskId +"",mTrip.getId()+"",GameActivity.this);

        }
    }

    /**
     * Clears the play map and draws the finished route from the reply's finishLocationTasks,
     * returning the straight-line length of that route in meters.
     */
    private int showCompleteMarkers(String response) {
        int meter = 0;
        // All play panels are hidden without animation so the results take over at once.
        compassView.disappearWithoutAnimation();
        task_detail_view.disappearWithoutAnimation();
        tasks_view.disappearWithoutAnimation();
        location_btn.setVisibility(View.GONE);
        tasks_layer.setVisibility(View.GONE);
        ll_bottom_buttons.setVisibility(View.GONE);

        if(mfullScreenTaskDialog != null && mfullScreenTaskDialog.isShowing())
            mfullScreenTaskDialog.dismiss();

        // Every location marker is removed and the list emptied, so a later refresh starts from
        // none.
        if (allMarkers != null) {
            for (int i = 0, iSize = allMarkers.size(); i < iSize; i++) {
                Marker marker = allMarkers.get(i);
                marker.remove();
            }
            allMarkers.clear();
        }

        if (taskMarker != null && taskMarker.isVisible()) {
            taskMarker.remove();
            taskMarker = null;
        }

        if (selectedMarker != null && selectedMarker.isVisible()) {
            selectedMarker.remove();
            selectedMarker = null;
        }

        // Distance is summed over consecutive finished locations in reply order. Example: points
        // A, B, C give (int) AB + (int) BC, each leg truncated before it is added.
        LatLng formor = null;
        LatLng location;
        List<LocationTaskBean> finishLocationTasks = new ArrayList<LocationTaskBean>();

        try {
            JSONObject obj = new JSONObject(response);
            // finishLocationTasks must be present in the reply, because its length is read without
            // a null check.
            JSONArray array = obj.optJSONArray("finishLocationTasks");
            for (int index = 0, size = array.length(); index < size; index++) {
                LocationTaskBean bean = TasktourApplication.getGson().fromJson(array.getJSONObject(index).toString(), LocationTaskBean.class);
                finishLocationTasks.add(bean);
                if (formor == null) {
                    formor = new LatLng(bean.getLaititude(), bean.getLongtitude());
                } else {
                    location = new LatLng(bean.getLaititude(), bean.getLongtitude());
                    //计算两点之间距离
                    meter += (int) AMapUtils.calculateLineDistance(formor, location);
                    formor = location;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dashed selection line is taken off the map before the route is drawn.
        if(mPolyline != null && mPolyline.isVisible()){
            mPolyline.remove();
        }

        //画出完成路线
        Polyline mCompletePolyline = aMap.addPolyline(new PolylineOptions()
                .width(DisplayUtil.dip2px(this, 3.5f))
                .color(Color.parseColor("#2ad4be")));

        // The bounds cover every finished location so the whole route fits on screen.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLng taskLatLng;
        List<LatLng> points = new ArrayList<LatLng>();
        //构造LatLngBounds
        int lsize = finishLocationTasks.size();
        // completeMarkers is emptied and refilled; the handler later writes a name over each of
        // them.
        if(finishLocationTasks != null && lsize != 0){
            if(completeMarkers == null){
                completeMarkers = new ArrayList<Marker>();
            }

            completeMarkers.clear();

            for(int index =0,ilen = lsize;index < ilen;index++){
                LocationTaskBean lb = finishLocationTasks.get(index);

                double laititude = lb.getLaititude();
                double longtitude = lb.getLongtitude();
                taskLatLng = new LatLng(laititude, longtitude);
                if(taskLatLng != null){
                    points.add(taskLatLng);
                    // Each marker carries the location description as its title, which
                    // SHOW_MARKER_NAME_MESSAGE later draws.
                    Marker marker = aMap.addMarker(new MarkerOptions()
                            .position(taskLatLng)
                            .infoWindowEnable(false)
                            .anchor(0.5f, 0.5f)
                            .title(lb.getLocationDesc())
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.official_complete_marker_green))));

                    completeMarkers.add(marker);
                }

                builder.include(taskLatLng);
            }

            // The route line takes its points once all markers are placed.
            mCompletePolyline.setPoints(points);
        }

        LatLngBounds bounds = builder.build();
        if(bounds !=null){
            // The last two padding arguments are 80 dp and 350 dp, leaving space for the results
            // panel.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200,DisplayUtil.dip2px(this, 80), DisplayUtil.dip2px(this, 350)));
        }
        return  meter;
    }

    private void setSmallTaskListView(String response) {

        // A reply that starts with "{" is a message object rather than a task array.
        if(response.startsWith("{")){//如果是弹出字符串，数字为消息
            try {
                JSONObject json = new JSONObject(response);
                // The message is shown for one second, and its dismissal clears the selection,
                // closes the list and asks for the final ranking.
                showAutoDismissDialog(json.optString("message"), 1000, new AutoDialog.OnDialogdimissListener() {
                    @Override
                    public void OnDialogDismiss(boolean isDenied, AutoDialog dialog) {//没有任务了
                        selectedLocationTaskes = null;
                        tasks_view.disappear();
                        HttpRequestHelper.getInstance().getFinishRank(""+mTrip.getId(),""+myTeam.getId(),GameActivity.this);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                JSONArray array = new JSONArray(response);

                List<TaskBean> list = new ArrayList<TaskBean>();
                List<TaskBean> doneList = new ArrayList<TaskBean>();

                int length = array.length();
                TaskBean showTaskBean = null;
                for (int i = 0; i < length; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    TaskBean basicTaskBean = TasktourApplication.getGson().fromJson(obj.toString(), TaskBean.class);
                    basicTaskBean.parse(obj);
                    // Only UNLOCK or WIP tasks that still need an answer are listed; the one whose
                    // id equals mTaskId is marked to open by itself.
                    if(("UNLOCK".equals(basicTaskBean.status) || "WIP".equals(basicTaskBean.status)) && basicTaskBean.needAnswer()){
                        list.add(basicTaskBean);
                        if(basicTaskBean.id.longValue() == mTaskId){//需要显示
                            showTaskBean = basicTaskBean;
                        }
                    }

                    // Tasks in any status but LOCKED are collected in a second list.
                    if(!"LOCKED".equals(basicTaskBean.status)){
                        doneList.add(basicTaskBean);
                    }
                }

                //这个点下的任务没有了
                if(list.size() == 0){
                    // With nothing left to answer, the location is done: the selection is cleared,
                    // and while the socket is down the location list and the location's score are
                    // requested.
                    selectedLocationTaskes = null;

                    //如果socket没有连接上就弹出下面对话框
                    if(!msgService.isConnected()) {
                        //请求各个定位点列表
                        HttpRequestHelper.getInstance().getLocationTasksByTripId(mTrip.getId()+"",myTeam.getId()+"",this);
                        //对话框
                        HttpRequestHelper.getInstance().getLocationTaskScore(mTrip.getId()+"",myTeam.getId()+"",mCurrentLocationTaskId + "",this);
                    }
                    // The finish text is looked up before the current id is cleared, because
                    // getLocationFinishDes matches on mCurrentLocationTaskId.
                    getLocationFinishDes();
                    // Clearing the id returns the screen to no selected location.
                    mCurrentLocationTaskId = 0;
                    tasks_view.disappearWithoutAnimation();
                }else{//如果不为空
                    // Tasks remain: the compass and any open detail close so the list can take
                    // over.
                    compassView.disappearWithoutAnimation();
                    if(task_detail_view.getVisibility() == View.VISIBLE){
                        task_detail_view.disappearWithoutAnimation();
                    }

                    //如果现在没有显示 新 线索，可以弹出底部的任务列表
                    if(!mIsClue && mFinishTaskCount == -1) {
                        // The list pops up only when no clue flow is running and the trip has no
                        // finish count yet.
                        tasks_view.setTaskList(list);
                        tasks_view.appear();
                    }

                    // The task remembered in mTaskId opens in detail on top of the list.
                    if(showTaskBean != null){
                        task_detail_view.setTask(showTaskBean);
                        task_detail_view.appear();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * function：解析定位点json数据，并展示
     * @param response
     */
    private void parserLocationTaskes(String response) {
        // Parses the location list and diffs it against availableLocationTaskes, filling the added
        // and removed lists for refreshMarkersToMap.
        ArrayList<LocationTaskBean> locationTasks = new ArrayList<LocationTaskBean>();

        try {

            JSONArray array = new JSONArray(response);
            int length = array.length();
            // An empty array returns early, so the open set, the clues and the markers keep their
            // previous state.
            if(length == 0){
                return;
            }
            LocationTaskBean locationTaskbean;

            for (int i = 0; i < length; i++) {
                String str = array.getJSONObject(i).toString();
                locationTaskbean = TasktourApplication.getGson().fromJson(str, LocationTaskBean.class);
                // The selection is replaced by the fresh bean for the current location id.
                if (locationTaskbean.getId() == mCurrentLocationTaskId) {
                    selectedLocationTaskes = locationTaskbean;
                }

                // The nested precondition task is parsed into the bean's own preconditionTask
                // object, which Gson must already have created.
                JSONObject jsonObject = array.getJSONObject(i).optJSONObject("preconditionTask");

                if(jsonObject != null)
                    locationTaskbean.preconditionTask.parse(jsonObject);

                locationTasks.add(locationTaskbean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (locationTasks != null) {
            int size = locationTasks.size();

            if(availableLocationTaskes == null){
                availableLocationTaskes = new ArrayList<LocationTaskBean>();
            }

            if(removedLocactionTaskes == null){
                removedLocactionTaskes = new ArrayList<LocationTaskBean>();
            }

            LocationTaskBean bean;
            TaskBean taskBean;
            // Collects the bean for the current location id.
            LocationTaskBean savedLocationTaskes = null;

            // The clue list is created on first use and then rebuilt from scratch below.
            if(preConditionTaskBeanList == null) preConditionTaskBeanList = new ArrayList<TaskBean>();

            //每次在刷新定位点的数据的时候，重新获取前置任务，这样保持数据的一致性。
            preConditionTaskBeanList.clear();

            // Each location falls into one of three cases based on its status string, which is
            // compared with case sensitivity.
            for (int i = 0; i < size; i++) {
                bean = locationTasks.get(i);
                taskBean = bean.preconditionTask;

                if(mCurrentLocationTaskId == bean.getId()){
                    savedLocationTaskes = bean;
                }

                // A location with status "Unlock" whose precondition still needs an answer becomes
                // a clue and is not added to the map.
                if("Unlock".equals(bean.getStatus()) && taskBean != null && taskBean.needAnswer()){
                    //线索界面显示的逻辑
                    if(mTaskId != 0){
                        if(taskBean != null && taskBean.needAnswer()){
                            if(taskBean.id.longValue() == mTaskId){
                            }

                        }
                    }

                    // Only the precondition task is added to the clue list; the location itself is
                    // not.
                    preConditionTaskBeanList.add(taskBean);
                }else if("FINISH".equals(bean.getStatus())
                        || "Locked".equals(bean.getStatus())
                        || "NO_COUNT".equals(bean.getStatus())){

                    // FINISH, Locked and NO_COUNT locations leave the open set, and the removal is
                    // queued for the map.
                    if(availableLocationTaskes.contains(bean)){
                        removedLocactionTaskes.add(bean);
                        availableLocationTaskes.remove(bean);
                    }

                }else{
                    // Any other status joins the open set if not there yet, and its marker is
                    // queued. Example: a location going from "Unlock" to another status moves from
                    // the clues to the map.
                    if(!availableLocationTaskes.contains(bean)){
                        newAddedLocactionTaskes.add(bean);
                        availableLocationTaskes.add(bean);
                    }

                }

            }

            if(!availableLocationTaskes.contains(savedLocationTaskes)){
            }

            // The clue view receives the rebuilt list, and refreshData may flag new clues for the
            // animation.
            clue_view.setClueList(preConditionTaskBeanList);
            //如果出现新线索的动画
            clue_view.refreshData();

            //刷新线索的数量
            refreshClueView();

            //没有线索也没有可用定位点时，请求结算
            if(preConditionTaskBeanList.size() == 0 && availableLocationTaskes.size() == 0){
                // With no clues and no open locations the trip is over; the ranking is requested
                // here only while the socket is down.
                if(!msgService.isConnected()) {
                    HttpRequestHelper.getInstance().getFinishRank(mTrip.getId()+"",myTeam.getId()+"",GameActivity.this);
                }
            }

        }

    }

    /**
     * Updates the clue counter and title, and plays the new-clue animation when the clue view
     * reports one.
     */
    private void refreshClueView() {
        if(preConditionTaskBeanList != null && preConditionTaskBeanList.size() > 0){
            // Counter text such as "X3" for three clues.
            tv_clue_count.setText("X" + preConditionTaskBeanList.size());

            // The coloured title is written only while the clue list is open and task detail is
            // not.
            if(clue_view.getVisibility() == View.VISIBLE && task_detail_view.getVisibility() != View.VISIBLE){
                String title1 = preConditionTaskBeanList.size() + "";
                String title = title1 + getString(R.string.number_new_clue);
                SpannableStringBuilder builder = new SpannableStringBuilder(title);
                ForegroundColorSpan redSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.clue_number_yellow));
                // The colour span covers just the number. Example: 3 clues give "3" plus the
                // string, with the span over [0, 1).
                builder.setSpan(redSpan1, 0, title1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                top_bar.setTitleText(builder);
            }

            // A new clue hides the layer (INVISIBLE keeps its place in the layout), zooms in the
            // large clue image 500 ms later, then shrinks it toward the layer and reveals the
            // layer.
            if(clue_view.hasNewClue()){
                clue_layer.setVisibility(View.INVISIBLE);
                final android.view.animation.ScaleAnimation scaleAnimation = AnimationUtil.getZoomInAnimation(500);
                // fillAfter keeps the zoomed-in state until the shrink animation starts.
                scaleAnimation.setFillAfter(true);
                scaleAnimation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(android.view.animation.Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(android.view.animation.Animation animation) {
                        // The shrink is aimed at the clue layer's position as a fraction of the
                        // screen size.
                        AnimationUtil.shrinkOut(clue_anim,clue_layer.getLeft()/DisplayUtil.getScreenWidth(),clue_layer.getTop()/DisplayUtil.getScreenHeight(),700);
                        clue_layer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(android.view.animation.Animation animation) {

                    }
                });

                // The large clue image appears 500 ms later.
                clue_anim.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clue_anim.setVisibility(View.VISIBLE);
                        clue_anim.startAnimation(scaleAnimation);
                    }
                },500);
            }
        }else{
            clue_layer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(String errorMsg, String url, int actionId) {
        super.onError(errorMsg, url, actionId);

        // A failed catch-game upload also stamps the time, the same as a success.
        if (url.startsWith("api/mobile/game/catch")) {
            mLastUploadTime = System.currentTimeMillis();
        }
    }

    /**
     * function：接受到的服务器端发送过来的消息
     * @param bean
     * @return
     */
    @Override
    public boolean onServiceMessage(MessageBaseBean bean) {
        // Returns true when the message was handled here; a false return or a super call passes it
        // on.
        boolean result;
        UserLocalData userLocalData;
        MessageTeamBean messageTeamBean;
        // UserLocalData carries a game event with an action string: open, finish, error or ignore.
        if (bean instanceof UserLocalData) {
            //这里需要注意的是 任务完成了 是需要刷新列表的。
            if(basetask_card.getVisibility() == View.VISIBLE){
                if (allMarkers != null) {
                    for (Marker marker : allMarkers) {
                        marker.setVisible(true);
                    }
                }
                if(taskMarker != null) taskMarker.setVisible(false);
                showTasklayer();
            }

            // Any such event first returns an open base-task card to the location markers, even
            // when the event belongs to another trip.
            userLocalData = (UserLocalData) bean;
            // Events for another trip are not handled here.
            if(userLocalData.getTripid().longValue() != mTrip.getId().longValue()){//不是这趟旅行的数据
                result = false;

            } else {//是这个活动
                // "open": a location was opened for the team; the score dialog closes, a stale
                // selection is dropped, and the new ids are stored.
                if (userLocalData.getAction().equals("open")) { //打开定位点的事件数据
                    if(mfullScreenTaskDialog != null && mfullScreenTaskDialog.isShowing())
                        mfullScreenTaskDialog.dismiss();


                    // The selection is kept only if it still matches the current id.
                    if(selectedLocationTaskes != null){
                        if(mCurrentLocationTaskId != selectedLocationTaskes.getId()){
                            selectedLocationTaskes = null;
                        }
                    }

                    mIsClue = false;
                    mCurrentLocationTaskId = userLocalData.getLocationTaskesId();
                    mTaskId = userLocalData.getTaskId();
                    getLocationFinishDes();
                    // The location-list reply then loads this location's tasks, since
                    // mCurrentLocationTaskId is now non-zero.
                    HttpRequestHelper.getInstance().getLocationTasksByTripId(mTrip.getId()+"",myTeam.getId()+"",GameActivity.this);
                } else if (userLocalData.getAction().equals("finish")) {
                    // A location id with a task id of 0 means the whole location is finished.
                    if(userLocalData.getLocationTaskesId().longValue() != 0 && userLocalData.getTaskId().longValue() == 0) {//只有定位点id，定位点完成
                        getLocationFinishDes();
                        // The score dialog is held back while task detail is open.
                        showFullScreenTaskDialog(userLocalData.getScore(),mSuccessDes);

                        mCurrentLocationTaskId = 0;
                        selectedLocationTaskes = null;

                        if(availableLocationTaskes != null){
                            // A bean built from the id alone is used to remove the location, so
                            // the match relies on LocationTaskBean.equals.
                            LocationTaskBean finished = new LocationTaskBean(userLocalData.getLocationTaskesId().longValue());
                            // Only when the location really was in the open set are the pager and
                            // its marker updated. Example: location 42 finishes, the bean for 42
                            // leaves the list, the pager is refreshed, and the marker whose bean
                            // equals it is removed.
                            if(availableLocationTaskes.remove(finished)) {
                                if(mPagerAdapter != null){
                                    mPagerAdapter.setDataList(availableLocationTaskes);
                                    mPagerAdapter.notifyDataSetChanged();
                                }

                                Marker removedMarker = null;

                                if(allMarkers != null && allMarkers.size() > 0){
                                    for (Marker marker:allMarkers) {
                                        LocationTaskBean locationTaskBean = (LocationTaskBean) marker.getObject();
                                        if(finished.equals(locationTaskBean)){
                                            removedMarker = marker;
                                        }
                                    }

                                    if(removedMarker != null){
                                        removedMarker.remove();
                                        allMarkers.remove(removedMarker);
                                    }

                                }

                            }
                        }
                    }else {//定位点下的任务完成，任务打开，获取最新任务列表
                        // Otherwise one task inside the location was finished: the ids are updated
                        // and the correct-answer result is shown.
                        mCurrentLocationTaskId = userLocalData.getLocationTaskesId();
                        mTaskId = userLocalData.getBasetaskid();

                        if (selectedLocationTaskes != null) {
                            if (mCurrentLocationTaskId != selectedLocationTaskes.getId()) {
                                selectedLocationTaskes = null;
                            }
                        }

                        // The first argument is true for a correct answer, and the last flag is
                        // false, unlike the skip case.
                        task_detail_view.showAnswerResultDialog(true, userLocalData.getScore(), userLocalData.getAnsweruser(), false);

                        // The follow-up runs only for a non-zero location with a named answering
                        // user.
                        if (mCurrentLocationTaskId != 0 && !TextUtils.isEmpty(userLocalData.getAnsweruser())) {
                            // A clue answer refreshes the score and the location list, since it
                            // can unlock a new location.
                            if (userLocalData.getIsclue()) {
                                mIsClue = true;
                                //先得到自己的分数
                                HttpRequestHelper.getInstance().summaryInfo(mTrip.getId() + "", myTeam.getId() + "", GameActivity.this);
                                HttpRequestHelper.getInstance().getLocationTasksByTripId(mTrip.getId() + "", myTeam.getId() + "", GameActivity.this);
                            } else {
                                mIsClue = false;
                            }
                        }
                    }
                } else if (userLocalData.getAction().equals("error")) {
                    //弹出错误对话框。
                    mTaskId = userLocalData.getTaskId();
                    mCurrentLocationTaskId = userLocalData.getLocationTaskesId();
                    // "error": a wrong answer; the ids are stored and the failure result is shown.
                    task_detail_view.showAnswerResultDialog(false, userLocalData.getScore(), userLocalData.getAnsweruser(), false);
                } else if (userLocalData.getAction().equals("ignore")) {//跳过不影响其他
                    if (selectedLocationTaskes != null) {
                        if (mCurrentLocationTaskId != selectedLocationTaskes.getId()) {
                            selectedLocationTaskes = null;
                        }
                    }

                    // "ignore": a skipped task; mTaskId is set to 0 so no task opens by itself
                    // afterwards.
                    mCurrentLocationTaskId = userLocalData.getLocationTaskesId();
                    mTaskId = 0;
                    getLocationFinishDes();
                    // The last flag is true, marking the result as a skip.
                    task_detail_view.showAnswerResultDialog(false, userLocalData.getScore(), userLocalData.getAnsweruser(), true);
                    // A skipped clue refreshes the score and locations; any other skip reloads the
                    // location's tasks and the score when a user is named.
                    if (userLocalData.getIsclue()) {
                        mIsClue = true;
                        HttpRequestHelper.getInstance().summaryInfo(mTrip.getId() + "", myTeam.getId() + "", GameActivity.this);
                        HttpRequestHelper.getInstance().getLocationTasksByTripId(mTrip.getId() + "", myTeam.getId() + "", GameActivity.this);
                    } else {
                        if (mCurrentLocationTaskId != 0 && !TextUtils.isEmpty(userLocalData.getAnsweruser())) {
                            HttpRequestHelper.getInstance().getTasksByTeamLTTrip(myTeam.getId() + "", mCurrentLocationTaskId + "", mTrip.getId() + "", GameActivity.this);
                            HttpRequestHelper.getInstance().summaryInfo(mTrip.getId() + "", myTeam.getId() + "",GameActivity.this);
                            mIsClue = false;
                        }
                    }
                }
                result = true;
            }
        } else {
            // Team messages for another trip are not handled.
            if (bean instanceof MessageTeamBean) {//普通游戏 我的队伍收到的消息
                messageTeamBean = (MessageTeamBean) bean;
                if (messageTeamBean.getTripid() != mTrip.getId().longValue()) {//不是这趟旅行的数据
                    return false;
                }

                // A new equipment item is shown only while task detail is open and the message
                // asks to be shown.
                if (messageTeamBean.getAction() != null && messageTeamBean.getAction().equals("equip")
                        && bean.getNeedShow() && task_detail_view.getVisibility() == View.VISIBLE) {
                    task_detail_view.getANewEquip(messageTeamBean);
                    return true;
                }

                // "tripfinish" fetches the ranking and the account, unless the results are already
                // shown.
                if (messageTeamBean.getAction() != null && messageTeamBean.getAction().equals("tripfinish")) {
                    //如果已经显示了成绩就不再请求
                    if(view_complete_bottom.getVisibility() == View.VISIBLE){
                        return true;
                    }
                    HttpRequestHelper.getInstance().getFinishRank(mTrip.getId()+"",myTeam.getId()+"",GameActivity.this);
                    HttpRequestHelper.getInstance().getAccount(this);
                    return true;
                }
            }

            // Catch-game events: "gameend" clears the other teams' markers, and any other action
            // marks the game as running.
            if (bean instanceof CatchPeopleBean) {
                if("gameend".equals(((CatchPeopleBean) bean).getAction())){
                    mCatchGameStart = false;
                    refreshTeamMarkers(null);
                }else {
                    mCatchGameStart = true;
                    if(mTrip != null && myTeam != null){
                    }
                }
                result = true;
            } else {
                // Team position lists redraw the other teams' markers and are then still passed to
                // the base class.
                if(bean instanceof GameTeamList){
                    List<TeamGPSData> teams = ((GameTeamList) bean).getTeams();
                    refreshTeamMarkers(teams);
                }
                result = super.onServiceMessage(bean);
            }
        }

        return result;
    }

    /**
     * function：定位成功时候的回调
     * @param location
     */
    @Override
    public void onLocationChange(Location location) {
        super.onLocationChange(location);
        // Only fixes with positive latitude and longitude are used; others are logged and dropped.
        if (location != null && location.getLatitude() > 0 && location.getLongitude() > 0) {

            Bundle bundle = location.getExtras();
            // A fix with extras replaces the position and cancels the pending poll, which ends the
            // five-second loop until the next onResume starts it again.
            if(bundle != null){
                //移除自动更新的消息
                mActivityHandler.removeMessages(UPDATE_MY_LOCATION_MESSAGE);
                //修改位置信息。
                myGPSLocation = new LatLng(location.getLatitude(),location.getLongitude());
                //更新地图上的各个角落
                updateLocationViews();

            }else{
                //bundle = null 可能是没有开启定位或者定位不对
                Log.e("amap","定位信息， bundle is null ");
            }

        } else {
            //定位是出错
            Log.e("amap","定位失败");
        }
    }

    private void updateLocationViews() {
        // The camera follows the player only when no location markers exist and no results view is
        // shown.
        if(allMarkers == null || allMarkers.size() == 0){
            //如果 没有定位点。。。 以及不是结束状态那么才把地图移动到GPS移动
            if(!mTrip.isFinish() && view_complete_bottom.getVisibility() != View.VISIBLE && view_complete_full_screen.getVisibility() != View.VISIBLE){
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(myGPSLocation));
            }
        }

        //任务详情中的导航界面
        compassView.updateMyLocation(myGPSLocation);
        //单个任务的 罗盘界面 更新
        task_compass_view.updateMyLocation(myGPSLocation);

        // The full-screen view's distance is refreshed only while it is visible.
        if(pager_touch.getVisibility() == View.VISIBLE){
            pager_touch.updateLocation(myGPSLocation);
        }

        if(basetask_card.getVisibility() == View.VISIBLE) basetask_card.updateLocation(myGPSLocation);

        // The dashed line is re-pointed 200 ms later from the new position to the selected
        // location marker.
        if(mPolyline != null && selectedMarker != null && selectedMarker.isVisible()){
            final List<LatLng> points = new ArrayList<LatLng>();
            points.add(myGPSLocation);
            points.add(selectedMarker.getPosition());

            compassView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mPolyline != null && points != null)
                        mPolyline.setPoints(points);
                }
            },200);

        }

        // While a single task is shown, the line runs from the player to the task marker and is
        // updated at once.
        if(mPolyline != null && taskMarker != null && taskMarker.isVisible()){
            List<LatLng> points = new ArrayList<LatLng>();
            points.add(myGPSLocation);
            points.add(taskMarker.getPosition());
            mPolyline.setPoints(points);
        }

        // Every live card updates its distance and go-button state.
        if(mPagerAdapter != null){
            mPagerAdapter.updateLocation();
        }

        // An open navigation dialog gets the new distance.
        if(mNavigationDialog != null && mNavigationDialog.isShowing()){
            mNavigationDialog.uploadDistance(myGPSLocation);
        }

    }


    /**
     * function：当界面消失的时候
     * @param viewTag
     */
    @Override
    public void onViewDisappear(int viewTag) {

        //5：任务列表
        if(viewTag == 5){
            // When the task list closes over the open clue view, the clue-style top bar stays and
            // nothing else changes.
            if(clue_view.getVisibility() == View.VISIBLE){
                top_bar.setLeftIcon(R.drawable.back_white);
                top_bar.setTitleTextSize(14);
                top_bar.setVisibility(View.VISIBLE);
                ll_bottom_buttons.setVisibility(View.GONE);
                return;
            }

            // A score dialog held back while detail was open is shown now.
            if(fullScreenTaskDialogScore != -1000){
                showFullScreenTaskDialog(fullScreenTaskDialogScore,mSuccessDes);
            }

        }

        // Default top bar: exit icon and a 20-point title.
        top_bar.setLeftIcon(R.drawable.btn_exit);
        top_bar.setTitleTextSize(20);
        // The trip title stays only while the bottom results view is shown.
        if(view_complete_bottom.getVisibility() == View.VISIBLE){
            top_bar.setTitleText(mTrip.getTitle());
        }else{
            top_bar.setTitleText("");
        }


        ll_bottom_buttons.setVisibility(View.VISIBLE);

        // The bottom buttons stay hidden while the task list is still visible.
        if(viewTag == 5 && tasks_view.getVisibility() == View.VISIBLE){
            ll_bottom_buttons.setVisibility(View.INVISIBLE);
        }

        // Tag 7 leaves the top bar hidden while task detail is showing.
        if(viewTag == 7 && task_detail_view.getVisibility() == View.VISIBLE){
            top_bar.setVisibility(View.GONE);
        }

        // Tag 3 is the package panel closing, so the package button is deselected.
        if(viewTag == 3){
            package_btn.setSelected(false);
            if(task_detail_view.getVisibility() == View.VISIBLE){
                top_bar.setVisibility(View.GONE);
            }
        }

        // Tag 2 closing re-frames the open locations and drops in the queued new markers.
        if(viewTag == 2){
            if(allMarkers != null){
                if(availableLocationTaskes != null && availableLocationTaskes.size() != 0){

                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for(int i=0;i<availableLocationTaskes.size();i++) {
                        LocationTaskBean locationTasks = availableLocationTaskes.get(i);
                        LatLng latlng = new LatLng(locationTasks.getLaititude(), locationTasks.getLongtitude());
                        if(latlng != null) {
                            builder.include(latlng);
                        }
                    }

                    LatLngBounds bounds = builder.build();
                    // The same 180 dp bottom padding is used as when the pager is hidden.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400,DisplayUtil.dip2px(this, 180)));
                }
            }

            //显示新增定位点
            showNewLocations();
        }
    }

    /**
     * Plays the drop-in animation for queued markers after 500 ms; unlike refreshMarkersToMap, it
     * does not check the clue view.
     */
    private void showNewLocations(){
        //把需要动画的marker加上实现出现效果
        mapView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(needAnimationMarkers != null) {
                    for (Marker marker:needAnimationMarkers){
                        dropNewLocation(marker);
                    }
                    needAnimationMarkers.clear();
                }
            }
        },500);
    }

    /**
     * Half-screen card pager mode.
     */
    public static final int SHOW_TYPE_LOCATION_TASKS = 1;
    /**
     * Single base-task card mode.
     */
    public static final int SHOW_TYPE_BASE_TASKS = 2;
    /**
     * Full-screen location view mode.
     */
    public static final int SHOW_TYPE_LOCATION_TASKS_FULL = 3;
    /**
     * function：当界面出现的时候
     * @param viewTag
     */
    @Override
    public void onViewAppear(int viewTag) {
        // Adjusts the top bar and the bottom buttons for the panel whose tag appeared.
        switch (viewTag){
            // Tag 5 shows the back icon only when the compass view is open.
            case 5:
                if(compassView.getVisibility() == View.VISIBLE){
                    top_bar.setLeftIcon(R.drawable.back_white);
                }else{
                    top_bar.setLeftIcon(0);
                }

                if(compassView.getVisibility() != View.VISIBLE)
                    top_bar.setTitleText("");

                ll_bottom_buttons.setVisibility(View.VISIBLE);
                break;
            // Tag 2 writes the clue count as the title, with the number coloured;
            // preConditionTaskBeanList must already exist.
            case 2:
                top_bar.setLeftIcon(R.drawable.back_white);
                top_bar.setTitleTextColor(R.color.white);
                top_bar.setTitleTextSize(14);
                String title1 = preConditionTaskBeanList.size() + "";
                String title = title1 + getString(R.string.number_new_clue);
                SpannableStringBuilder builder = new SpannableStringBuilder(title);
                ForegroundColorSpan redSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.clue_number_yellow));
                builder.setSpan(redSpan1, 0, title1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                top_bar.setTitleText(builder);
                ll_bottom_buttons.setVisibility(View.GONE);
                break;
            // Tag 3 clears the bar icons and the title.
            case 3:
                top_bar.setLeftIcon(0);
                top_bar.setRightIcon(0);
                top_bar.setTitleTextSize(20);
                top_bar.setTitleText("");
                ll_bottom_buttons.setVisibility(View.VISIBLE);

                break;
            // Tag 7 hides the top bar and shows it again 600 ms later with the task compass title;
            // it also hides the full-screen location view.
            case 7:
                top_bar.setVisibility(View.GONE);
                top_bar.setLeftIcon(R.drawable.back_white);
                top_bar.setTitleTextSize(20);
                top_bar.setTitleTextColor(R.color.white);
                top_bar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        top_bar.setVisibility(View.VISIBLE);
                    }
                },600);
                String compasstitle = task_compass_view.getTitle();
                top_bar.setTitleText(compasstitle);
                ll_bottom_buttons.setVisibility(View.VISIBLE);
                pager_touch.setVisibility(View.GONE);
                break;
            // Tag 4 uses the selected location's title, or an empty title, and hides the bottom
            // buttons.
            case 4:
                top_bar.setLeftIcon(0);
                top_bar.setRightIcon(0);
                top_bar.setTitleTextSize(20);
                top_bar.setTitleTextColor(R.color.white);
                top_bar.setTitleText(selectedLocationTaskes == null ?"" : selectedLocationTaskes.getTitle());
                ll_bottom_buttons.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
            //优先右边面板的返回
            if (task_detail_view != null && task_detail_view.getVisibility() == View.VISIBLE && clue_view.getVisibility() == View.VISIBLE) {
                task_detail_view.disappear();
                return;
            }


        // Back closes one overlay at a time in a fixed order: detail over clues, help, location
        // compass, task compass, clues, package; only then does the activity finish.
        if (view_help != null && view_help.getVisibility() == View.VISIBLE) {
            view_help.disappear();
            return;
        }

        if (compassView != null && compassView.getVisibility() == View.VISIBLE) {
            compassView.disappear();
            return;
        }

        if (task_compass_view != null && task_compass_view.getVisibility() == View.VISIBLE) {
            task_compass_view.disappear();
            return;
        }

        if (clue_view != null && clue_view.getVisibility() == View.VISIBLE) {
            clue_view.disappear();
            return;
        }

        if (team_package_view != null && team_package_view.getVisibility() == View.VISIBLE) {
            team_package_view.disappear();
            return;
        }

        // With no overlay open, the activity closes.
        super.onBackPressed();
    }

    /**
     * function：点击Marker的监听事件
     * @param marker
     * @return
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Team and NPC markers only show their info window for 1.5 seconds; any other marker is
        // treated as a location marker.
        Object ob = marker.getObject();
        if(ob != null && (ob instanceof TeamGPSData || ob instanceof NPCBean)){
            marker.showInfoWindow();
            mapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (marker.isInfoWindowShown()){
                        marker.hideInfoWindow();
                    }
                }
            },1500);

        }else {
            // The pager is made visible for every location tap, even in base-task mode.
            location_taskes_pager.setVisibility(View.VISIBLE);
            if(mapShowType != SHOW_TYPE_BASE_TASKS){
                LocationTaskBean locationTaskBean = (LocationTaskBean) marker.getObject();
                if(locationTaskBean != null){
                    // The tapped location becomes the selection.
                    selectedLocationTaskes = locationTaskBean; //缓存目前选择的任务。
                    if(pager_touch!=null){
                        pager_touch.setLocationTasks(locationTaskBean);
                        pager_touch.updateLocation(myGPSLocation);
                    }
                    // The previous selection goes back to the plain icon.
                    if(selectedMarker != null){
                        selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mission_undone)));
                    }

                    selectedMarker = marker;
                    showTasklayer();
                    // The card for the tapped location is found in the open list and scrolled to.
                    int position = availableLocationTaskes.indexOf(locationTaskBean);

                    if(location_taskes_pager.getVisibility() == View.VISIBLE && location_taskes_pager.getCurrentItem() != position){
                        Log.e("TEST", "change Loction to :" + position);
                        location_taskes_pager.setCurrentItem(position,true);
                    }

                    // The compass is loaded with this location and its work range, so the start
                    // checks read it.
                    compassView.setDestinationInfo(locationTaskBean.getTitle(), locationTaskBean.getLocationDesc(), new LatLng(locationTaskBean.getLaititude(), locationTaskBean.getLongtitude()), true, locationTaskBean.getWorkRange());
                    LatLng markerLatLng = marker.getPosition();

                    // The dashed line runs from the player's last fix to the tapped marker.
                    if (mPolyline == null) {
                        mPolyline =aMap.addPolyline(new PolylineOptions().add(myGPSLocation, markerLatLng)
                                .width(DisplayUtil.dip2px(this, 3.5f)).setDottedLine(true).color(Color.WHITE));

                    } else {
                        List<LatLng> points = new ArrayList<LatLng>();
                        points.add(myGPSLocation);
                        points.add(markerLatLng);
                        mPolyline.setPoints(points);
                    }

                    // The pulse marker moves under the tapped marker and starts looping.
                    mScaleMarker.setPosition(markerLatLng);
                    startSelectedMarkarAnimation();

                    //显示我的位置和点击的点显示在地图上
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(markerLatLng);
                    if(myGPSLocation != null) builder.include(myGPSLocation);

                    // The tapped marker gets the selected icon.
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mission_selected)));
                    //构造LatLngBounds
                    final LatLngBounds bounds = builder.build();
                    if(bounds !=null){
                        // The camera frames the player and the marker after 200 ms, with 350 dp
                        // bottom padding for the panel.
                        mapView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DisplayUtil.dip2px(GameActivity.this, 350)));
                            }
                        },200);
                    }
                }

            }

        }

        // Returning true marks the click as handled, so the map does not add its own default
        // action.
        return true;
    }

    /**
     * One pulse cycle grows the wave from 0 to 1.5 times its size while it fades from opaque to
     * clear over one second.
     */
    private void startSelectedMarkarAnimation() {
        if (mScaleMarker != null) {
            mScaleMarker.setVisible(true);
            com.amap.api.maps.model.animation.Animation scaleAnimation = new com.amap.api.maps.model.animation.ScaleAnimation(0, 1.5f, 0, 1.5f);
            com.amap.api.maps.model.animation.Animation alphaAnimation = new AlphaAnimation(1, 0.0f);
            // The true argument makes the set share one interpolator, the linear one set below.
            AnimationSet animationSet = new AnimationSet(true);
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
                    // The pulse restarts itself only while a visible marker is selected, so
                    // clearing selectedMarker ends the loop.
                    if(selectedMarker != null && selectedMarker.isVisible()){
                        startSelectedMarkarAnimation();
                    }
                }
            });

            mScaleMarker.setAnimation(animationSet);
            mScaleMarker.startAnimation();
        }
    }
    /**
     * Shortcut for the half-screen pager mode.
     */
    private void showTasklayer(){
        showTasklayer(SHOW_TYPE_LOCATION_TASKS);
    }

    //SHOW_TYPE_LOCATION_TASKS半屏状态，SHOW_TYPE_BASE_TASKS查看单个任务状态 SHOW_TYPE_LOCATION_TASKS_FULL 全屏状态
    private void showTasklayer(int maptype){
        // Acts only when the mode changes, when the task layer is not visible, or when the
        // full-screen view is not gone.
        if(mapShowType != maptype || tasks_layer.getVisibility() != View.VISIBLE || pager_touch.getVisibility() != View.GONE){
            mapShowType = maptype;

            switch (maptype){
                // Base-task mode: the pager hides, the card shows, and the layer slides in.
                case SHOW_TYPE_BASE_TASKS:
                    location_taskes_pager.setVisibility(View.GONE);
                    basetask_card.setVisibility(View.VISIBLE);
                    top_bar.setVisibility(View.VISIBLE);
                    AnimationUtil.downIn(tasks_layer);
                    break;
                // Half mode: the layer slides in if it was hidden, or the full view shrinks back
                // into it.
                case SHOW_TYPE_LOCATION_TASKS:
                    basetask_card.setVisibility(View.GONE);
                    if((tasks_layer.getVisibility() == View.GONE && pager_touch.getVisibility() != View.VISIBLE)){//如果底部不可见
                        AnimationUtil.downIn(tasks_layer);
                    }
                    if (pager_touch.getVisibility() == View.VISIBLE) {
                        android.view.animation.TranslateAnimation translation;
                        // Slide distance down to the half-panel top. Example: height 2000, 292 dp
                        // = 876 px, view Y 300 gives 2000 - 876 - 300 = 824.
                        int offset = (int) (DisplayUtil.getScreenHeight() - DisplayUtil.dip2px(GameActivity.this, 292) - pager_touch.getY());
                        translation = new android.view.animation.TranslateAnimation(0f, 0f, 0f, offset);
                        translation.setInterpolator(new DecelerateInterpolator());
                        // The width scale is meant to narrow the view toward the 324 dp card
                        // width.
                        ScaleAnimation scale = new ScaleAnimation(1f, 1 - (pager_touch.getWidth() - DisplayUtil.dip2px(GameActivity.this, 324)) / (DisplayUtil.getScreenWidth()), 1f, 1f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);

                        android.view.animation.AnimationSet set = new android.view.animation.AnimationSet(true);
                        set.addAnimation(scale);
                        set.addAnimation(translation);
                        set.setDuration(300);

                        pager_touch.startAnimation(set);
                        pager_touch.showSmallCompassView(false, true);
                        set.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(android.view.animation.Animation animation) {

                            }

                            // Only after the animation do the views swap, so the shrink plays on
                            // the full view.
                            @Override
                            public void onAnimationEnd(android.view.animation.Animation animation) {
                                pager_touch.setVisibility(View.GONE);
                                tasks_layer.setVisibility(View.VISIBLE);
                                location_taskes_pager.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(android.view.animation.Animation animation) {

                            }
                        });

                    }
                    break;

                // Full mode: the view takes the whole width at the top, entering with a slide.
                case SHOW_TYPE_LOCATION_TASKS_FULL://全屏状态的
                    basetask_card.setVisibility(View.GONE);
                    location_taskes_pager.setVisibility(View.VISIBLE);
                    float oldY = pager_touch.getY();
                    int oldwidth = pager_touch.getWidth();
                    // Layout is set to full size first; the animations only play the change.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pager_touch.getLayoutParams();
                    params.topMargin = 0;
                    params.width = DisplayUtil.getScreenWidth();
                    pager_touch.setLayoutParams(params);
                    pager_touch.showSmallCompassView(false, false);
                    // Coming from hidden, the view slides up over 500 ms from where the task layer
                    // was; otherwise it animates from its previous Y and width over 300 ms.
                    if(pager_touch.getVisibility() == View.GONE){
                        pager_touch.setVisibility(View.VISIBLE);
                        tasks_layer.setVisibility(View.GONE);
                        android.view.animation.TranslateAnimation translateAnimation = new android.view.animation.TranslateAnimation(android.view.animation.Animation.RELATIVE_TO_SELF, 0, android.view.animation.Animation.RELATIVE_TO_SELF, 0, android.view.animation.Animation.ABSOLUTE, tasks_layer.getY(), android.view.animation.Animation.RELATIVE_TO_SELF, 0);
                        translateAnimation.setDuration(500);
                        translateAnimation.setInterpolator(new DecelerateInterpolator());
                        pager_touch.startAnimation(translateAnimation);
                    }else {
                        android.view.animation.TranslateAnimation translation = new android.view.animation.TranslateAnimation(android.view.animation.Animation.RELATIVE_TO_SELF, 0, android.view.animation.Animation.RELATIVE_TO_SELF, 0, android.view.animation.Animation.ABSOLUTE, oldY, android.view.animation.Animation.RELATIVE_TO_SELF, 0);
                        translation.setInterpolator(new DecelerateInterpolator());
                        ScaleAnimation scale = new ScaleAnimation(1f, DisplayUtil.getScreenWidth() / oldwidth, 1f, 1f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
                        android.view.animation.AnimationSet set = new android.view.animation.AnimationSet(true);
                        set.addAnimation(scale);
                        set.addAnimation(translation);
                        set.setDuration(300);
                        pager_touch.startAnimation(set);
                    }
                    break;
            }

        }

    }

    /**
     * function：隐藏界面底部的导航条
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            // API levels 12 to 18 can only hide the navigation bar.
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // From API 19, immersive sticky lets a swipe show the bars for a moment without
            // clearing the flags.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Shows the score dialog, unless it must wait or is already open.
     */
    private void showFullScreenTaskDialog(int score, String msg) {

        // While task detail is open the score is kept for later, and onViewDisappear with tag 5
        // shows it.
        if(task_detail_view.getVisibility() == View.VISIBLE){
            fullScreenTaskDialogScore = score;
            return;
        }

        //判断是否已经显示，如果已经显示了，那么不需要显示
        if(mfullScreenTaskDialog != null && mfullScreenTaskDialog.isShowing()){
            // An already open dialog wins, and the pending score is dropped.
            fullScreenTaskDialogScore = -1000;
            return;
        }

        String tips;

        // An empty message or the literal text "null" falls back to the default completion text.
        if(!TextUtils.isEmpty(msg) && !"null".equals(msg)){
            tips = msg;
        }else{
            tips = getString(R.string.mission_complete);
        }

        FullScreenTaskDialog.Builder fullBuilder = new FullScreenTaskDialog.Builder(this);

        // "Next" closes the task list, reloads the locations and refreshes the clues.
        mfullScreenTaskDialog = fullBuilder.setMessage_0(tips).setMessage_1(score).setResultIcon(R.drawable.complete)
                .setNextClickListener(new FullScreenTaskDialog.OnNextClickListener() {
                    @Override
                    public void OnNextClick(FullScreenTaskDialog dialog) {
                        tasks_view.disappear();
                        HttpRequestHelper.getInstance().getLocationTasksByTripId(mTrip.getId() + "", myTeam.getId() + "", GameActivity.this);
                        refreshClueView();
                    }
                }).create();

        mfullScreenTaskDialog.show();

        // The pending score is cleared once the dialog is shown.
        fullScreenTaskDialogScore = -1000;


    }

    /**
     * Hides every play control and slides in the share layer and the bottom results view.
     */
    private void resetCompleteView() {
        tasks_view.disappearWithoutAnimation();
        tasks_view.setVisibility(View.GONE);
        ll_bottom_buttons.setVisibility(View.GONE);
        menu_btn.setVisibility(View.GONE);
        user_score_text.setVisibility(View.GONE);
        user_process_layer.setVisibility(View.GONE);
        clue_layer.setVisibility(View.GONE);

        team_package_view.disappear();
        // The share and save buttons appear with the results.
        AnimationUtil.downIn(ll_complete_share_layer);

        AnimationUtil.downIn(view_complete_bottom);
        top_bar.setTitleText(mTrip.getTitle());
        top_bar.setVisibility(View.VISIBLE);
        top_bar.setLeftIconVisible(false);
        top_bar.setRightIconVisible(true);
        top_bar.setRightIcon(R.mipmap.cross_white_12);
        // The right-hand cross finishes the activity, since the back icon is hidden here.
        top_bar.setRightClickListener(new BackTopTitleView.RightClickListener() {
            @Override
            public void onRightClick(View view) {
                finish();
            }
        });
    }

    /**
     * 获取地图截图，再与界面截图合并保存
     */
    private void getMapScreenShot(final boolean isShare) {
        // A toast is shown first, because the map capture completes later in a callback.
        if (isShare) {
            ToastUtil.show(GameActivity.this, "正在分享");
        } else {
            ToastUtil.show(GameActivity.this, "请稍等");
        }

        // The map screenshot is taken asynchronously; only the callback that includes a status
        // acts.
        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap mapBitmap) {
            }

            @Override
            public void onMapScreenShot(final Bitmap bitmap, int status) {
                // A null bitmap ends the flow with no message.
                if (bitmap != null) {
                    getViewScreenShot(bitmap,isShare);
                }
            }
        });
    }

    /**
     * 获取完整的截图，即包含地图截图，又包含界面截图，保存到存储卡，分享时再上传
     * @param //mapBitmap
     */
    private void getViewScreenShot(Bitmap mapBitmap,boolean isShare) {
        // 保存bitmap到内存卡
        Bitmap result = null;
        // Captures whichever results view is showing alone; with neither alone bmp stays null.
        Bitmap bmp = null;
        // Drawing cache is turned on so getDrawingCache returns the view's current pixels.
        if (view_complete_bottom.getVisibility() == View.GONE && view_complete_full_screen.getVisibility() == View.VISIBLE) {
            view_complete_full_screen.setDrawingCacheEnabled(true);
            bmp = view_complete_full_screen.getDrawingCache();
        } else if (view_complete_bottom.getVisibility() == View.VISIBLE && view_complete_full_screen.getVisibility() == View.GONE) {
            view_complete_bottom.setDrawingCacheEnabled(true);
            bmp = view_complete_bottom.getDrawingCache();
        }

        // Without a map bitmap, only the view is saved; otherwise the view is laid over the map.
        if(mapBitmap == null){
            result = bmp;
        }else{
            result = BitmapOverlay.overlay(mapBitmap, bmp);
        }


        // Files go to an iTaskTour/screenImage folder on external storage.
        String SavePath = StorageUtils.getSdCardPath() + "/iTaskTour/screenImage";
        // The file name is a 14-digit timestamp down to seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        FileOutputStream fos = null;
        File file = null;
        try {
            File path = new File(SavePath);
            // Two saves in the same second reuse the same file name.
            final String fullScreenImgPath = SavePath + "/" + sdf.format(new Date()) + ".png";
            file = new File(fullScreenImgPath);

            // Creates the folder when missing.
            if (!path.exists()) {
                path.mkdirs();
            }

            if (!file.exists()) {
                file.createNewFile();
            }

            fos = new FileOutputStream(file);

            if (null != fos) {
                // PNG is lossless, so the quality value 90 does not change the output.
                result.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
                // The wait dialog closes once the file is written, and the saved-path toast is
                // shown only when not sharing.
                hideWaitDialog();

                if(!isShare)
                    Toast.makeText(GameActivity.this, "截屏文件已保存至SDCard/iTaskTour/ScreenImage/下", Toast.LENGTH_LONG).show();
            }

            // 最后通知图库更新
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + fullScreenImgPath)));

            // When sharing, the saved file is also uploaded, using a compressed stream when the
            // compressor returns one and the raw file otherwise.
            if (isShare) {//如果是分享就上传图片
                InputStream isBm = ImageCompressor.getInstance(this).compressWithDefaults(fullScreenImgPath);
                RequestParams para = new RequestParams();
                if (isBm != null) {
                    para.addStream("file", isBm, file.getName());
                } else {
                    para.addFile("file", file);
                }
                // Upload tagged as "TRIP".
                HttpRequestHelper.getInstance().uploadFileNew(para, "TRIP", GameActivity.this);
            }
        } catch (Exception e) {
            // Any failure closes the wait dialog, shows a toast and closes the stream if it was
            // opened.
            e.printStackTrace();
            hideWaitDialog();
            Toast.makeText(GameActivity.this, "截屏失败", Toast.LENGTH_SHORT).show();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Swiping to a card acts like tapping that card's marker.
     */
    private class LocationTaskPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // The card index is used as an index into allMarkers, which must hold markers in the
            // same order as the open locations.
            if(position < allMarkers.size()){
                Marker temp = allMarkers.get(position);
                // Skips the click when this marker is already selected, so the camera does not
                // move again.
                if (!temp.equals(selectedMarker)) {
                    onMarkerClick(allMarkers.get(position));
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Shrinks and pulls in side cards so neighbours peek next to the centred card.
     */
    private class ScalePagerTransformer implements ViewPager.PageTransformer {

        /**
         * Smallest scale applied to a side card.
         */
        private static final float MIN_SCALE = 0.8909091f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            // Pages beyond one width to the left keep the smallest scale and move further inward
            // the further away they are.
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setTranslationX(0.054545462f * pageWidth * (-position * 2 - 1));
                view.setScaleX(0.8909091f);
                view.setScaleY(0.8909091f);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(0.8909091f, 1 - Math.abs(position));
                // Half of the shrink is used as the inward shift. Example: position 0.05 gives
                // scale 0.95; for a 1000 px page, 25 px, moved right when left of centre and left
                // when right of it.
                float horizontalMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    view.setTranslationX(horizontalMargin);
                } else {
                    view.setTranslationX(-horizontalMargin);
                }

                // Scale the page down (between MIN_SCALE and 1)

                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setTranslationX(-0.054545462f * pageWidth * (position * 2 - 1));
                view.setScaleX(0.8909091f);
                view.setScaleY(0.8909091f);
            }
        }
    }

    /**
     * Builds one card per open location; holderList tracks live cards so distances can be
     * refreshed in place.
     */
    private class GamePageViewAdapter extends PagerAdapter {
        private Context mContext;
        /**
         * Live holders are added in instantiateItem and removed in destroyItem.
         */
        private List<ViewHolder> holderList = new ArrayList<ViewHolder>();
        private List<LocationTaskBean> dataList;
        /**
         * One shared blink animation is used by every in-range go button.
         */
        private android.view.animation.Animation alarmViewAnimation;

        private GamePageViewAdapter(Context context, List<LocationTaskBean> data) {
            mContext = context;
            dataList = data;
            alarmViewAnimation = AnimationUtils.loadAnimation(GameActivity.this, R.anim.alpha_anim_go_btn);
        }

        /**
         * Only the reference changes; the caller must call notifyDataSetChanged.
         */
        public void setDataList(List<LocationTaskBean> data) {
            dataList = data;
        }

        @Override
        public int getCount() {
            // A null list shows no pages.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Refreshes each live card's distance and go-button state from the last fix.
         */
        public void updateLocation() {
            for (ViewHolder holder : holderList) {
                LocationTaskBean bean = holder.bean;
                if (bean != null) {
                    float distance = AMapUtils.calculateLineDistance(myGPSLocation, new LatLng(bean.getLaititude(), bean.getLongtitude()));
                    // The formatter returns a number and a unit; without both, the raw meters are
                    // shown with " m".
                    String[] distanceStr = StringUtils.formatDistanceWithoutUnit((int) distance);
                    if (distanceStr != null && distanceStr.length > 1) {
                        holder.distance_text.setText(distanceStr[0] + " " + distanceStr[1]);
                    } else {
                        holder.distance_text.setText(distance + " m");
                    }

                    // Outside the work range the blink stops; inside it the button turns red and
                    // blinks. Example: range 50 and distance 30 blinks, range 50 and distance 80
                    // does not.
                    if (bean.getWorkRange() < distance) {
                        if (alarmViewAnimation.hasStarted()) {
                            alarmViewAnimation.cancel();
                        }

                        holder.start_mission_btn.clearAnimation();
                    } else {
                        holder.start_mission_btn.setBackgroundResource(R.drawable.btn_red_bg);
                        holder.start_mission_btn.startAnimation(alarmViewAnimation);
                    }
                }
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh view is inflated on every call instead of being recycled.
            final ViewHolder holder = new ViewHolder();
            // Inflated with no parent, then added to the container below.
            final View view = LayoutInflater.from(mContext).inflate(R.layout.item_locationtasks_card, null);
            holder.locationtask_title = view.findViewById(R.id.locationtask_title);
            holder.btn_background = view.findViewById(R.id.btn_background);
            holder.distance_text = view.findViewById(R.id.distance_text);
            holder.location_description = view.findViewById(R.id.location_description);
            holder.start_mission_btn = view.findViewById(R.id.start_mission_btn);
            holder.compass_img_btn =view.findViewById(R.id.compass_img_btn);
            holder.view_holder = view.findViewById(R.id.view_holder);
            RecyclerView recyclerView = view.findViewById(R.id.locationtask_detail);
            // The task detail list on the card is not used here and stays hidden.
            recyclerView.setVisibility(View.GONE);
            holder.expandtv_btn = view.findViewById(R.id.expandtv_btn);
            holder.expandtv_btn.setText(getString(R.string.up_to_expend));

            final LocationTaskBean bean = dataList.get(position);

            holder.bean = bean;

            // The go button uses the same distance gate as the full-screen view's start button.
            holder.start_mission_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    compassView.setDestinationInfo(bean.getTitle(), bean.getLocationDesc(), new LatLng(bean.getLaititude(), bean.getLongtitude()), true, bean.getWorkRange());
                    if(!compassView.canStartLocation() && !"EDIT".equals(mTrip.getStatus())){
                        doNotAtDestinationDialog();
                    }else{
                        selectedLocationTaskes = bean; //缓存目前选择的任务。
                        mCurrentLocationTaskId = bean.id;
                        requestTeamSync(null);
                        HttpRequestHelper.getInstance().getTasksByTeamLTTrip(myTeam.getId()+"",mCurrentLocationTaskId+"",mTrip.getId()+"",GameActivity.this);
                    }

                }
            });
            // The expand button toggles between half and full mode and shows or hides the card's
            // compass button to match.
            holder.expandtv_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mapShowType == SHOW_TYPE_LOCATION_TASKS_FULL) {
                        showTasklayer();
                        holder.compass_img_btn.setVisibility(View.INVISIBLE);
                        holder.view_holder.setVisibility(View.INVISIBLE);
                    } else {
                        showTasklayer(SHOW_TYPE_LOCATION_TASKS_FULL);
                        holder.compass_img_btn.setVisibility(View.VISIBLE);
                        holder.view_holder.setVisibility(View.VISIBLE);
                    }
                }
            });
            holder.compass_img_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    compassView.setDestinationInfo(bean.getTitle(), bean.getLocationDesc(), new LatLng(bean.getLaititude(), bean.getLongtitude()), true, bean.getWorkRange());
                    compassView.appear();
                }
            });

            holder.locationtask_title.setText(bean.title);
            // Initial distance from the last fix; updateLocation refreshes it later.
            float distance = AMapUtils.calculateLineDistance(myGPSLocation, new LatLng(bean.laititude, bean.longtitude));
            String[] distanceStr = StringUtils.formatDistanceWithoutUnit((int) distance);
            if (distanceStr != null && distanceStr.length > 1) {
                holder.distance_text.setText(distanceStr[0] + " " + distanceStr[1]);
            } else {
                holder.distance_text.setText(distance + " m");
            }

            holder.location_description.setText(bean.locationDesc);

            // The holder is stored on the view so destroyItem can find it.
            view.setTag(holder);
            container.addView(view);
            holderList.add(holder);


            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            ViewHolder holder = (ViewHolder) ((View) object).getTag();
            holderList.remove(holder);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page after the list changes.
            return POSITION_NONE;
        }

        /**
         * Card views plus the bean they show.
         */
        class ViewHolder {
            View btn_background;
            TextView locationtask_title, distance_text, location_description,expandtv_btn;
            Button start_mission_btn;
            ImageView compass_img_btn;
            View view_holder;
            LocationTaskBean bean;
        }
    }

    //------------------------------//以下是抓人游戏所需要的方法----------------------------------------//

    @Override
    public String getTripTribeID() {
        // Chat channel id of the trip, written as "tribe" plus the id; 0 gives an empty string.
        if(mTrip != null && mTrip.getTribeId() != 0)
            return "tribe"+mTrip.getTribeId();

        return "";
    }

    @Override
    public String getTeamTribeID() {
        // Same form for the team's channel.
        if(myTeam != null && myTeam.getTribeId() != 0)
            return "tribe"+myTeam.getTribeId();

        return "";
    }

    @Override
    public void notifyViewUpdate(String tribeId) {
        // A message on either the trip's or the team's channel lights the red dot.
        if(myTeam != null && mTrip != null && (tribeId.equals("tribe"+mTrip.getTribeId()) || tribeId.equals("tribe" +myTeam.getTribeId())))
            red_dot.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the finish text of the open location whose id equals mCurrentLocationTaskId; the last
     * match wins, and with none found the old text stays.
     */
    private void getLocationFinishDes(){
        if(availableLocationTaskes != null){
            int size = availableLocationTaskes.size();
            for(int i=0;i<size;i++){
                LocationTaskBean locationTaskBean = availableLocationTaskes.get(i);
                if(mCurrentLocationTaskId == locationTaskBean.getId()){
                    mSuccessDes = locationTaskBean.finishDesc;
                }
            }
        }
    }

    //定时从地图获取我的位置并刷新界面
    private void updateMyGps() {
        // The next poll is queued first, so the loop continues even when no position is available
        // yet.
        mActivityHandler.sendEmptyMessageDelayed(UPDATE_MY_LOCATION_MESSAGE, 5000);
        // A latitude or longitude of exactly 0 counts as no position.
        if (aMap != null && aMap.getMyLocation() != null && aMap.getMyLocation().getLatitude() != 0
                && aMap.getMyLocation().getLongitude() != 0) {
            myGPSLocation = new LatLng(aMap.getMyLocation().getLatitude(), aMap.getMyLocation().getLongitude());
            updateLocationViews();
        }
    }

    /**
     * 在地图上添加NPC的marker
     * @param point
     * @param icon
     */
    private void setNPCBitmap(NPCBean point, Bitmap icon) {
        // The info window is enabled; onMarkerClick shows it for 1.5 seconds.
        MarkerOptions options = new MarkerOptions()
                .position(new LatLng(point.getLatitude(), point.getLongitude()))
                .infoWindowEnable(true)
                .setFlat(false)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(icon));

        Marker marker = aMap.addMarker(options);
        // The NPC bean on the marker lets onMarkerClick treat it apart from location markers.
        marker.setObject(point);
        marker.setClickable(true);
        allNPCMarkers.add(marker);
    }

    //显示活动中的各个npc
    private void showNPC(TripBean trip) {
        // A trip without NPCs returns at once and leaves any earlier NPC markers in place.
        if(trip == null || trip.getNpcs() == null || trip.getNpcs().size() ==0)return;
        // Earlier NPC markers are removed before the new ones load.
        if (allNPCMarkers == null) {
            allNPCMarkers = new ArrayList<Marker>();
        } else {
            for (Marker marker : allNPCMarkers) {
                marker.remove();
            }
            allNPCMarkers.clear();
        }

        for (final NPCBean npc : trip.getNpcs()) {
            // When the map is not ready yet, no image is loaded; init later calls this again once
            // the map exists.
            if (aMap == null) return;

            // Each image is loaded with the application context, and its marker is added whenever
            // it arrives, so the markers can appear in any order.
            Glide.with(GameActivity.this.getApplication())
                    .asBitmap()
                    .load("http://images.example" + npc.getImg())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            setNPCBitmap(npc, resource);
                        }
                    });
        }
    }

    /**
     * Tells the player that tasks can be received only at the destination.
     */
    public void doNotAtDestinationDialog(){
        TipDialog dialog = new TipDialog(this);
        // Not cancelable, so it closes only through its own button.
        dialog.setCancelable(false);
        dialog.setDialogButtonText("",getString(R.string.i_got_it));
        dialog.uploadData(getString(R.string.not_at_destination),getString(R.string.receive_task_only_at_destination),0,true);
        dialog.setOnTipClickListener(new TipDialog.OnTipClickListener() {
            @Override
            public void onWhiteButtonClick() {

            }

            @Override
            public void onGreenButtonClick() {
            }
        });
        dialog.show();
    }

    //刷新游戏中的队伍的位置
    private void refreshTeamMarkers(List<TeamGPSData> teams) {
        // A null list only removes the existing team markers.
        if(teams == null){
            if(allTeamMarkers != null){
                for (Marker marker:allTeamMarkers) {
                    marker.remove();
                }
            }
            return;
        }

        Log.d("refreshTeamMarkers", "refreshTeamMarkers: " + teams.toString());

        // An empty list keeps the current markers.
        if(teams.size() ==0)return;
        // Earlier markers are removed before the new ones are drawn.
        if (allTeamMarkers == null) {
            allTeamMarkers = new ArrayList<Marker>();
        } else {

            //每次刷新之前，都清空旧的数据
            for (Marker marker:allTeamMarkers){
                marker.remove();
            }
        }

        for (TeamGPSData team : teams) {
            if(aMap == null)return;

            //不显示自己的队伍
            if(myTeam != null && team.getTeamId() == myTeam.getId().longValue()) continue;

            // Every other team gets the same enemy icon and title at its reported coordinates.
            MarkerOptions options = new MarkerOptions()
                    .position(new LatLng(team.getLat(), team.getLon()))
                    .infoWindowEnable(true)
                    .anchor(0.5f, 0.5f)
                    .title(getString(R.string.catch_game_enemy))
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.npc_offensive_default)));
            final Marker marker = aMap.addMarker(options);
            // The team data on the marker makes onMarkerClick show its info window instead of
            // selecting it.
            marker.setObject(team);
            marker.setClickable(true);

            allTeamMarkers.add(marker);
        }
    }

}
