package cn.com.elnetor.app.itasktour.catchone.activity;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TraceMessageBean;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.TripRankBean;
import cn.com.elnetor.app.itasktour.notification.NetBroadcastReceiver;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.LimitedQueue;
import cn.com.elnetor.app.itasktour.view.DragFloatActionButton;
import cn.com.elnetor.app.itasktour.view.RoundProgressBar;
import cn.com.elnetor.app.itasktour.view.WaveProgressView;
import cn.com.elnetor.app.itasktour.view.game.adapter.TraceMessageAdapter;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskSelectListener;

import com.airbnb.lottie.LottieAnimationView;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.q;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.net.HttpRequestHelper;

import callback.TraceEventCallback;

import refresh.RefreshContainer;

/**
 * Trace game screen. It receives location fixes, network changes, app foreground and background
 * changes, trace events and callbacks from its fragments, and handles clicks on its own controls.
 */
public class TraceActivity extends BaseActivity implements AMapLocationListener, OnFragmentAppearListener, OnTaskSelectListener, OnTaskDetailListener, OnMapFragmentListener, OnRequestClueInfoListener, OnCompassFragmentListener, View.OnClickListener, TraceEventCallback, Utils.OnAppStatusChangedListener {

    private TraceMessageAdapter mAdapter;

    private TextView socketStatusTv;
    /**
     * These static fields belong to the class, not to one instance, so they outlive the activity
     * and are shared by every TraceActivity.
     */
    private static TripBean mTrip;
    private static TeamInfoBean myTeam;
    private static TripRankBean mRankBean;
    private static LatLng msMyGPS;
    /**
     * Held weakly so that this static reference does not keep a destroyed activity in memory.
     */
    private static WeakReference<TraceActivity> instance;

    private TraceTeamTripSummary myTraceTeamTrip;
    private RelativeLayout detectWaveProgressRl, jammerWaveProgressRl, eavesdropWaveProgressRl;
    private WaveProgressView detectWaveProgress, jammerWaveProgress, eavesdropWaveProgress;

    private TextView rssiTv;
    private ImageView scanGridIv;
    private RelativeLayout tip_progress_dialog;
    private ProgressBar tipProgress, gameBorderProgress;
    private TextView progressTextTv, gameBorderProgressTv;
    private ImageView danger_iv, boom_red_iv, backMap;
    private ImageView game_border_iv;
    private RelativeLayout rootView, placeRl, game_border_rl, radarMantle, radarMantleRl, fugitives_message_rl, detectRl, jammerRl,
            eavesdropRl, fugitives_bottom_buttons, fugitives_package, mine_message_rl, mineRl, titleRl, bacRl;
    private TextView bomb_num_tv, testTv;
    private RoundProgressBar detectCountView, jammerCountView, eavesdropCountView;
    private RelativeLayout detectBac, jammerBac, eavesdropBac;
    private ImageView detectIv, jammer_iv, eavesdropIv;
    private TextView detectTv, jammer_tv, eavesdropTv, mine_tv, mine_tv1, topMsgTv, bottomMsgTv, oidTv;
    private ImageView radarIv, tracker_package_iv, fugitives_package_iv;
    private TextView radarTv, tracker_package_tv, fugitives_package_tv;
    private RelativeLayout infoTipRl, message_content_rl, tracker_bottom_buttons, tracker_package,
            tracker_radar, tracker_intercept, tracker_message_rl, center_right, center_right_content, center;
    private TextView textTitle, trace_time_finish_tv, count_down_tv, tracker_num_tv;
    private ImageView ivInfo;
    private ImageView intercept_icon;
    private LinearLayout formalLl;
    private LottieAnimationView arrow_white_left, arrow_white_right;
    private RecyclerView recyclerView;
    private DragFloatActionButton mToggleMuteButton;
    private TextView triggerTrapCountTv;
    private RelativeLayout mineContentRl;
    private ImageView tipBacIv;
    private RefreshContainer refreshLayout;
    private NetBroadcastReceiver netBroadcastReceiver;
    private LimitedQueue<Integer> lqueue;
    private boolean isRegisterAppStatusChangedListener;
    private Date endTime;

    private String traceBeginEndTime;


    /**
     * 地图类型
     */
    private int mapStyle;
    /**
     * 0:正式发布 1:测试
     */
    private int mCreatedType;

    private FragmentManager mFragmentManager;

    private AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * totalMill / mill sets the capacity of lqueue.
     */
    private int totalMill;
    private int mill;


    /**
     * Restores state, starts location and listeners, binds the views, then loads the trip, the
     * team and the trace summary in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace);

        //处理意外状态
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
            // Restored values for mTrip and myTeam are overwritten further down by whatever
            // AppConfig holds, even when that is null.
            mTrip = savedInstanceState.getParcelable("mTrip");
            mRankBean = savedInstanceState.getParcelable("mRankBean");
            myTeam = savedInstanceState.getParcelable("myTeam");
            msMyGPS = savedInstanceState.getParcelable("msMyGPS");
            myTraceTeamTrip = savedInstanceState.getParcelable("myTraceTeamTrip");
        }
        instance = new WeakReference<>(this);

        q7.c_2.c().p(this);

        initClient();
        initLocalTracks();
        /**
         * 定位部分相关设置
         */
        try {
            // AMap requires both privacy calls before an AMapLocationClient is constructed, or the
            // constructor throws. They must stay ahead of it.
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
            // With a 1000 ms interval, continuous mode delivers about one fix per second to
            // onLocationChanged.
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
        // Connectivity changes are watched through a receiver registered at runtime. It must be
        // unregistered before the activity is destroyed, or the registration leaks.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netBroadcastReceiver, filter);
        netBroadcastReceiver.setListener(this);

        //发布类型与地图类型
        mCreatedType = getIntent().getIntExtra("mCreatedType", 1);
        mapStyle = getIntent().getIntExtra("mapStyle", 1);

        // Registered once here. isRegisterAppStatusChangedListener records this so it is
        // unregistered only once.
        com.blankj.utilcode.util.AppUtils.registerAppStatusChangedListener(this);

        // mill must be nonzero here, or the integer division throws ArithmeticException. The
        // division truncates: totalMill 10500 with mill 1000 gives a capacity of 10.
        lqueue = new LimitedQueue<>(totalMill / mill);

        isRegisterAppStatusChangedListener = true;

        //获取FragmentManager
        mFragmentManager = getSupportFragmentManager();

        rootView = findViewById(R.id.rootView);
        placeRl = findViewById(R.id.placeRl);
        refreshLayout = (RefreshContainer) findViewById(R.id.refreshLayout);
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
        mAdapter = new TraceMessageAdapter(this, items);
        recyclerView.setAdapter(mAdapter);

        // 配置刷新动画等
        recyclerView.setItemAnimator(new DefaultItemAnimator());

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

        // These lookups may return null. The blocks below cover a null trip, then a null team.
        mTrip = (TripBean) config.AppConfig.getInstance().get("bundle.trip");
        myTeam = (TeamInfoBean) config.AppConfig.getInstance().get("bundle.my.team");
        //结束时间
        if (getIntent().hasExtra("endTime")) {
            traceBeginEndTime = getIntent().getStringExtra("endTime");

            // The server may send the literal text "null", so it is rejected together with null
            // and the empty string.
            if (traceBeginEndTime != null && !traceBeginEndTime.equals("null") && !traceBeginEndTime.equals("")) {
                // 将时间字符串中的 "Z" 替换为 " UTC"
                traceBeginEndTime = traceBeginEndTime.replace("Z", " UTC");

                // 定义解析格式
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS Z");

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                // 解析时间字符串
                try {
                    // The input must include the three-digit milliseconds, or parsing fails.
                    // endTime then stays null and nothing below it runs.
                    endTime = df.parse(traceBeginEndTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (endTime != null) {
                    q.j(endTime.toString());
                }
            }
        }

        // The trip is looked up in order: the AppConfig bundle entry, then currentTrip, then an
        // asynchronous fetch by id. If the id is empty, mTrip stays null and nothing is requested.
        if (mTrip == null) {
            mTrip = config.AppConfig.getInstance().currentTrip;
            if (mTrip == null) {
                String tripId = (String) config.AppConfig.getInstance().get("bundle.trip.id");
                if (!StringUtils.isEmpty(tripId))
                    HttpRequestHelper.getInstance().getSimpleTripDetailById(tripId, this);
            }
        }

        if (myTeam == null) {
            // The team is fetched only when a trip is known. With neither a trip nor a team,
            // onCreate requests nothing more.
            if (mTrip != null) {
                HttpRequestHelper.getInstance().getMyTeam(mTrip, this);
            }
        } else {
            // With a team but no trip, no summary is requested here.
            if (mTrip == null) return;
            // This clears the location tasks on the trip object held in the static field, so every
            // holder of that same object sees them removed.
            mTrip.setLocationTasks(null);
            // Posted to the view's queue, the request runs on the main thread no sooner than 100
            // ms later, always after onCreate has returned.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HttpRequestHelper.getInstance().getTraceTeamTripSummary(mTrip, myTeam, 0, TraceActivity.this);
                }
            }, 100);
        }
    }

}
