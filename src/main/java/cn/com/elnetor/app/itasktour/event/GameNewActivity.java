/*
 * Runs the in-game screen of a trip: a map fragment stays underneath while tagged game fragments
 * (task list, task detail, compass, package, finish screens and others) are created, shown, hidden
 * or removed above it, and the one on top drives the top bar and bottom buttons. The trip, rank,
 * team, last position and current location task sit in static fields that fragments read through
 * static getters; onCreate fills them from the saved bundle or AppConfig, and onDestroy clears
 * them. Location fixes, message-service pushes, EventBus events and HTTP replies all end in
 * showFragment or removeFragment, or in two queues that a main-thread Handler drains on timed
 * messages to show toasts. Fragments call back through the listener methods implemented here, such
 * as requestAppear, requestDisappear and requestMapRefresh.
 */
package cn.com.elnetor.app.itasktour.event;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.MessageBaseBean;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.NewEquipNotifyEvent;
import cn.com.elnetor.app.itasktour.funbase.PropActiveBean;
import cn.com.elnetor.app.itasktour.funbase.RefreshTaskEvent;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TTLocationBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.TripEndEvent;
import cn.com.elnetor.app.itasktour.funbase.TripRankBean;
import cn.com.elnetor.app.itasktour.funbase.TripTeamFinishEvent;
import cn.com.elnetor.app.itasktour.funbase.UpdateTaskDetailAudioVideoBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.funbase.UserLocalData;
import cn.com.elnetor.app.itasktour.message.MessageActivity;
import cn.com.elnetor.app.itasktour.receiver.NotificationReceiver;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.NavigationBarUtil;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.CornerLabelView;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.game.HelpView;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.CompassFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.CompassHelpFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.CompleteOfficialTripBottomFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.CompleteOfficialTripFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.LocationTaskFinishFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.MapFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.NewClueFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.TaskCompassFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.TaskDetailFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.TaskHistoryFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.TasksListFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.TeamCompleteDetailFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.TeamPackageFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.TopBarInfo;
import cn.com.elnetor.app.itasktour.view.game.fragment.TripEndFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.TripMessageFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.itasktour.view.plot.PlotBean;
import cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.itasktour.view.plot.Story;
import cn.com.elnetor.app.itasktour.view.timer.CountTimer;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.core.BasePopupView;
import com.tencent.mmkv.MMKV;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

public class GameNewActivity extends BaseActivity
        implements AMapLocationListener, OnFragmentAppearListener, OnTaskSelectListener, OnTaskDetailListener,
        OnMapFragmentListener, OnRequestClueInfoListener, OnCompassFragmentListener, HelpView.OnHelpListener {

    /**
     * Main-thread handler that drains the two pending queues. Code 1104 takes one tip per pass and
     * posts itself again 3600 ms later even when the queue is empty, so once showTipViews starts
     * it, it keeps polling until onPause removes it. Code 1105 takes one new-equip message per
     * pass and only posts itself again, 100 ms later, while messages remain.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {

            switch (inputMessage.what) {
                case 1104:
                    // Tips come off the head of the list, so they appear in the order showTipViews
                    // sorted them: every UserLocalData before any MessageTeamBean, and arrival
                    // order within each kind.
                    if (pendingTipMessages != null && pendingTipMessages.size() > 0) {
                        MessageBaseBean messageBaseBean = pendingTipMessages.remove(0);
                        if (messageBaseBean instanceof UserLocalData) {
                           showTaskSyncAnswerTip((UserLocalData) messageBaseBean);
                        } else if (messageBaseBean instanceof MessageTeamBean) {
                            MessageTeamBean tipMessage = (MessageTeamBean) messageBaseBean;
                            // A score change becomes a plot toast with a signed value: a score of
                            // 5 reads "+5", -3 reads "-3" and 0 reads "0".
                            if("scorechange".equals(tipMessage.getAction())){
                                XToastUtil.showPlotToast(
                                        GameNewActivity.this,
                                        1,
                                        1,
                                        0,
                                        null,
                                        tipMessage.getActiondata().score > 0?"+" + tipMessage.getActiondata().score :String.valueOf(tipMessage.getActiondata().score)
                                        );
                            }else {
                                // Every other team message goes to showTaskEquipTip, which acts
                                // only on the equip and equipuse actions.
                                showTaskEquipTip(tipMessage);
                            }
                        }
                    }
                    // Rescheduling happens on each pass whether or not a tip was shown, which
                    // keeps the 3600 ms spacing between consecutive toasts.
                    uiHandler.sendEmptyMessageDelayed(1104, 3600);
                    break;
                case 1105:
                    if (pendingNewEquipMessages != null && pendingNewEquipMessages.size() > 0) {
                        MessageTeamBean messageTeamBean = pendingNewEquipMessages.remove(0);
                        // The message is taken off the queue first, so if the task detail is no
                        // longer on top it is dropped rather than kept for later.
                        if (topFragment instanceof TaskDetailFragment) {
                            TaskDetailFragment fragment = (TaskDetailFragment) topFragment;
                            fragment.getANewEquip(messageTeamBean.getActiondata());
                        }
                        uiHandler.sendEmptyMessageDelayed(1105, 100);
                    }
                break;
            }
        }
    };
    /**
     * Brings the top bar and bottom bar in line with topFragment. When only the map is showing
     * (topFragment null), the bottom buttons are shown and the top bar gets the map skin's exit
     * icon and an empty title. Otherwise the fragment's TopBarInfo decides the back icon, the
     * title and the right button. It returns early once the activity is going away, or before
     * onCreate has bound the bottom buttons.
     */
    private void refreshTopBar(String viewTag) {

        if (isDestroyed() || isFinishing()){
            return;
        }

        if (bottomButtons == null){
            return;
        }

        if (topFragment == null){
            bottomButtons.setVisibility(View.VISIBLE);

            /** 皮肤切换 */
            SkinResourceLoader.setSkinImage(topBar.getLeftIcon(),SkinResourceLoader.loadSkinConfig().getMapUi().getTopUi().getExitBtn().getPath());
            topBar.setLeftIconVisible(true);
            topBar.setTitleText("");

            return;
        }

        // The new-equip badge is only re-read when the refresh is for the task_history tag. Its
        // flag lives in the SPUtils store "NewEquipNotify" under "NewEquipNotify" plus the trip
        // id, and tapping the package button clears it.
        if (topFragment.isBottomButtonVisiable()){
            bottomButtons.setVisibility(View.VISIBLE);
            if ("task_history".equals(viewTag)){
                //判断是否需要新装备提示
                if (SPUtils.getInstance("NewEquipNotify").getBoolean("NewEquipNotify"+getTrip().getId())){
                    newEquipNotifyIcon.setVisibility(View.VISIBLE);
                }else {
                    newEquipNotifyIcon.setVisibility(View.GONE);
                }
            }

        }else {
            bottomButtons.setVisibility(View.GONE);
            newEquipNotifyIcon.setVisibility(View.GONE);
        }

        TopBarInfo topBarInfo = topFragment.getTopBarInfo();

        ImageView topBarBackIcon = topBar.getLeftIcon();
        // Each back-icon status picks a skin image. CANCEL_BACK uses the package screen's close
        // icon, INVISIBLE hides the icon, and any status not listed falls back to the exit icon,
        // the same as EXIT_BACK.
        switch (topBarInfo.backIconStatus) {
            case NORMAL_BACK:
                topBar.setLeftIconVisible(true);
                /**  皮肤切换*/
                SkinResourceLoader.setSkinImage(topBarBackIcon,SkinResourceLoader.loadSkinConfig().getNineGridUi().getBackBtnPath());
                break;
            case EXIT_BACK:
                topBar.setLeftIconVisible(true);
                /**  皮肤切换*/
                SkinResourceLoader.setSkinImage(topBarBackIcon,SkinResourceLoader.loadSkinConfig().getNineGridUi().getExitBtnPath());
                break;
            case INVISIBLE:
                topBar.setLeftIconVisible(false);
                break;
            case CANCEL_BACK:
                /** 皮肤切换 */
                SkinResourceLoader.setSkinImage(topBarBackIcon,SkinResourceLoader.loadSkinConfig().getCommonUi().getPackageUi().getCloseIconPath());
                topBar.setLeftIconVisible(true);
                break;
            default :
                topBar.setLeftIconVisible(true);
                /**  皮肤切换*/
                SkinResourceLoader.setSkinImage(topBarBackIcon, SkinResourceLoader.loadSkinConfig().getNineGridUi().getExitBtnPath());
                break;
        }

        if (getTrip() != null) {
            // On timed-race trips the title stays empty so the countdown has the top area to
            // itself. The rank, official-finish and team-finish screens are the exceptions and
            // still show their title in the skin's text style.
            if (getTrip().isTimeRace() && !(topFragment instanceof CompleteOfficialTripBottomFragment) &&
                    !(topFragment instanceof CompleteOfficialTripFragment) && !(topFragment instanceof TeamCompleteDetailFragment)) {
                topBar.setTitleText("");
            } else {
                topBar.setTitleText(topBarInfo.title);
                /** 皮肤切换 */
                SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
                SkinResourceLoader.applySkinText(topBar.getTitle(),skinBean.getNineGridUi().getLocationNameText().getTextType(),skinBean.getNineGridUi().getLocationNameText().getTextColor());
            }
        }

        if (topBarInfo.rightButtonVisiable){
            topBar.setRightTextVisible(true);
            topBar.setRightIconAndText(topBarInfo.rightButtonIcon, topBarInfo.rightButtonText);
            // The listener reads topFragment when the click happens, so the click goes to
            // whichever fragment is on top at that moment, not necessarily the one that set up the
            // button.
            topBar.setRightClickListener(new BackTopTitleView.RightClickListener() {
                @Override
                public void onRightClick(View v) {
                    topFragment.setOnTopRightIconClick();
                }
            });
        }else {
            topBar.setRightTextVisible(false);
        }
        if(topFragment instanceof CompleteOfficialTripBottomFragment)
            SkinResourceLoader.setSkinImage(bottomBackIcon, SkinResourceLoader.loadSkinConfig().getCommonUi().getBottomBarUi().getBacPath());
        else
            SkinResourceLoader.setSkinImage(bottomBackIcon, SkinResourceLoader.loadSkinConfig().getCommonUi().getBottomBarUi().getBacPath());
    }

    /**
     * Returns the live activity, or null before onCreate has run or after onDestroy has cleared
     * the weak reference.
     */
    public static GameNewActivity getInstance() {
        if (instance != null && instance.get() != null) {
            return instance.get();
        }
        return null;
    }

    /**
     * Screen coordinates of the package button's right edge at half height. onWindowFocusChanged
     * fills them and other code reads them as a tooltip anchor.
     */
    public static int[] buttonScreenLocation = new int[2];

    private AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = null;

    /**
     * Last good location fix. It is kept static for the static getter and goes into the saved
     * bundle under "msMyGPS".
     */
    private static LatLng myGps;
    private HelpView helpView;
    private ImageView bottomBackIcon;
    private ImageView messageIcon;
    private ImageView packageIcon;
    private ImageView helpPhoneIcon;
    private RelativeLayout bottomButtons;
    private BackTopTitleView topBar;
    private CountTimer countDownTimer;
    private FragmentManager fragmentManager;
    /**
     * Topmost non-map game fragment, or null when only the map is showing. showFragment and
     * removeFragment are the only places in this class that change it, apart from onDestroy
     * leaving it as it is.
     */
    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment topFragment;
    /**
     * Set when createFragmentByTag builds the map and cleared when removeFragment takes the map
     * out. Every use here checks it for null first, except inside coachSkipTask,
     * onLocationFinished and the clue loop.
     */
    private MapFragment mapFragment;
    private ImageView newEquipNotifyIcon;

    private static TripBean trip;
    private static TripRankBean tripRank;
    private static TeamInfoBean myTeam;
    /**
     * Queue of toast tips, created the first time showTipViews runs and drained by handler code
     * 1104.
     */
    private List<MessageBaseBean> pendingTipMessages;
    /**
     * Queue of new-equip messages for the open task detail, created by setNewEquipDialog and
     * drained by handler code 1105.
     */
    private List<MessageTeamBean> pendingNewEquipMessages;
    /**
     * Location task the team is currently playing. An "open" push sets it, and so does
     * setCurrentLocationTask. While it is set and a fragment is on top, later "open" pushes are
     * ignored.
     */
    private static LocationTaskBean currentLocationTask;
    private static WeakReference<GameNewActivity> instance;
    private HttpProxyCacheServer videoProxy;

    /**
     * Records that full-screen video hid the bottom buttons, so onRequestSmallScreenVideo restores
     * them only when it was video that hid them.
     */
    private boolean bottomHiddenByVideo;

    /**
     * Reacts to a coach skipping a task or a whole location task, but only for the trip on screen.
     * A task detail showing the skipped task is closed. On the task list of the affected location
     * task, a positive task id refreshes the list and a task id of 0 closes it.
     */
    @Override
    protected void coachSkipTask(NotificationReceiver.NotificationInfo info) {
        if (trip != null && trip.getId().longValue() == info.tripId) {
            long taskId = info.taskId;
            if (topFragment instanceof TaskDetailFragment
                    && ((TaskDetailFragment) topFragment).getTask() != null
                    && taskId == ((TaskDetailFragment) topFragment).getTask().getId()) {
                topFragment.disappear();
            } else if (topFragment instanceof TasksListFragment
                    && info.locationTaskId == getCurrentLocationTaskBean().getId().longValue()) {
                if (taskId > 0) {
                    topFragment.refreshData();
                } else {
                    topFragment.disappear();
                }
            }
            // A task id of 0 always refreshes the map. Any other id refreshes it only when the
            // task is one of the map's clues, and the return after the first match keeps it to one
            // refresh.
            if (taskId == 0) {
                mapFragment.refreshData();
            } else {
                for (TaskBean tb : mapFragment.getClueList()) {
                    if (taskId == tb.getId()) {
                        mapFragment.refreshData();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public String getCurrentFragmentTag() {
        if (topFragment != null){
            return topFragment.getViewTag();
        }else {
            return null;
        }
    }

    /**
     * Builds the video cache proxy lazily on the live instance and then reuses it.
     * performExpensiveOperation shuts it down after the activity is destroyed.
     */
    public HttpProxyCacheServer getProxy() {
        HttpProxyCacheServer proxy = null;
        if (instance.get().videoProxy == null) {
            instance.get().videoProxy = newProxy();
            return instance.get().videoProxy;
        } else {
            proxy = instance.get().videoProxy;
        }
        return proxy;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results go on to the top game fragment as well, for requests that a fragment
        // started through this host.
        if (topFragment != null){
            topFragment.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * Back is handled in this order: hide the help layer, apply the location-task exit rules, let
     * the top fragment consume it through handleBack, and finally fall back to the default, which
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (helpView.getVisibility() == View.VISIBLE) {
            helpView.setVisibility(View.GONE);
        }
        boolean isBackIntercept = false;
        LocationTaskBean location = getCurrentLocationTaskBean();
        // The exit rules apply only when the trip's getLtWipNotLimit flag is set and the location
        // task's trigger mode is not 3. Free-order content modes 0 and 1 are left from the task
        // list, and modes 2 and 3 from the task detail.
        if (trip != null && location != null && location.getTriggerMode() != 3 && trip.getLtWipNotLimit()) {
            if (location.getContentMode() == 0 || location.getContentMode() == 1) {
                if (topFragment instanceof TasksListFragment) {
                    // With team-synced location tasks only the team leader may leave. The leader's
                    // quit goes to the server, the screen closes and the map restarts its
                    // auto-receive timer. Other members fall through to handleBack.
                    if (trip.getSyncTeamLt()) {
                        if (myTeam != null && UserInfoBean.getMyInfo().getId()
                                .longValue() == myTeam.getLeaderId()) {
                            HttpRequestHelper.getInstance().quitLocationTask(trip, myTeam, this);
                            topFragment.disappear();
                            if (mapFragment != null) {
                                mapFragment.startAutoReceiveLocationTimer();
                            }
                            isBackIntercept = true;
                        }
                    } else {
                        topFragment.disappear();
                        if (mapFragment != null) {
                            mapFragment.startAutoReceiveLocationTimer();
                        }
                        isBackIntercept = true;
                    }
                }
            } else if (location.getContentMode() == 2 || location.getContentMode() == 3) {
                if (topFragment instanceof TaskDetailFragment) {
                    if (trip.getSyncTeamLt()) {
                        if (myTeam != null && UserInfoBean.getMyInfo().getId()
                                .longValue() == myTeam.getLeaderId()) {
                            HttpRequestHelper.getInstance().quitLocationTask(trip, myTeam, this);
                            topFragment.disappear();
                            if (mapFragment != null) {
                                mapFragment.startAutoReceiveLocationTimer();
                            }
                            isBackIntercept = true;
                        }
                    } else {
                        topFragment.disappear();
                        if (mapFragment != null) {
                            mapFragment.startAutoReceiveLocationTimer();
                        }
                        isBackIntercept = true;
                    }
                }
            }
        }
        if (isBackIntercept) {
            return;
        }
        // A fragment returning true from handleBack has consumed the press, and the activity stays
        // open.
        if (topFragment != null) {
            if (topFragment.handleBack()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Clue changes matter only while the clue screen is on top; other screens fetch their data
     * when they appear.
     */
    @Override
    public void onClueChange() {
        if (topFragment instanceof NewClueFragment) {
            topFragment.refreshData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_new);
        if (savedInstanceState != null) {
            // Saved fragment state is dropped so the FragmentManager does not bring back old game
            // fragments. The screen is rebuilt from the map by the showFragment call at the end of
            // this method, while the static trip, rank, team and position come back from the
            // bundle.
            savedInstanceState.remove("android:support:fragments");
            trip = savedInstanceState.getParcelable("mTrip");
            tripRank = savedInstanceState.getParcelable("mRankBean");
            myTeam = savedInstanceState.getParcelable("myTeam");
            myGps = savedInstanceState.getParcelable("msMyGPS");
        }
        // Set before any fragment exists, so that fragments built later in this method can reach
        // the activity through getInstance.
        instance = new WeakReference<>(this);
        // Paired with the unregister in onDestroy. The subscribers are tripEnd, tripTeamFinish and
        // NewEquipNotifyEvent.
        EventBus.getDefault().register(this);

        ImmersionBar.with(this).transparentStatusBar().fitsSystemWindows(false).navigationBarColor(R.color.main_black).init();

        try {
            // The privacy consent calls are made before the client is constructed, and this
            // activity is registered as its listener. Fixes then arrive every 1000 ms in
            // onLocationChanged.
            AMapLocationClient.updatePrivacyShow(this, true, true);
            AMapLocationClient.updatePrivacyAgree(this, true);

            /* 初始化定位 */
            locationClient = new AMapLocationClient(this);
            locationClient.setLocationListener(this);
            locationOption = new AMapLocationClientOption();
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.setInterval(1000);
            locationOption.setOnceLocationLatest(true);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragmentManager = getSupportFragmentManager();
        RelativeLayout messageRl = findViewById(R.id.message_rl);
        RelativeLayout packageRl = findViewById(R.id.package_rl);
        RelativeLayout helpPhoneRl = findViewById(R.id.help_phone_rl);
        View newEquipPlace = findViewById(R.id.new_equip_place_view);
        messageIcon = findViewById(R.id.message_sub);
        packageIcon = findViewById(R.id.package_btn);
        helpPhoneIcon = findViewById(R.id.help_phone_btn);
        bottomButtons = findViewById(R.id.bottom_buttons);
        bottomBackIcon = findViewById(R.id.bottomBacIv);
        countDownTimer = findViewById(R.id.tv_count_down_timer);
        helpView = findViewById(R.id.help_layer);
        newEquipNotifyIcon = findViewById(R.id.new_equip_notify_iv);
        helpView.setVisibility(View.GONE);
        helpView.setListener(this);
        topBar = findViewById(R.id.top_bar);

        topBar.setTitleTextColor(R.color.white);
        topBar.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                GameNewActivity.this.onBackPressed();
            }
        });
        // Tapping the message icon resets it to the normal image, clears the unread flag
        // "newNotification_" plus the trip id in the MMKV store "notification", and hands trip and
        // team to MessageActivity through the AppConfig keys "bundle.trip" and "bundle.my.team".
        messageIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageView _messageIcon = findViewById(R.id.message_sub);
                        SkinResourceLoader.setSkinImage(_messageIcon, SkinResourceLoader.loadSkinConfig().getCommonUi().getBottomBarUi().getMessageNormalIconPath());
                        MMKV.mmkvWithID("notification").encode("newNotification_"+trip.getId(),false);
                        Intent intent = new Intent(GameNewActivity.this, MessageActivity.class);
                        AppConfig.getInstance().put("bundle.trip", trip);
                        AppConfig.getInstance().put("bundle.my.team", myTeam);
                        startActivity(intent);
                    }
                });

        // Clears the new-equip badge and its stored flag, then toggles the package screen: it is
        // removed when it is on top, and otherwise opened with animation without removing the
        // screens beneath it.
        packageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newEquipNotifyIcon.getVisibility() == View.VISIBLE){
                    newEquipNotifyIcon.setVisibility(View.GONE);
                    SPUtils.getInstance("NewEquipNotify").put("NewEquipNotify"+getTrip().getId(),false);
                }
                if (topFragment instanceof TeamPackageFragment) {
                    removeFragment("team_package",true);
                } else {
                    showFragment("team_package", false);
                }
            }
        });
        // Calls the trip's help number. CALL_PHONE is requested first, and only a full grant opens
        // the dialer (ACTION_DIAL) with the number, or shows a toast when the trip has no number.
        // A denial shows the permission-refused dialog.
        helpPhoneIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                XXPermissions.with(GameNewActivity.this)
                        .permission(android.Manifest.permission.CALL_PHONE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (!all) {
                                    return;
                                }

                                String helpPhone = trip.getHelpPhone();
                                if (!TextUtils.isEmpty(helpPhone)) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + helpPhone));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    ToastUtil.show("电话号码为空，请联系教练");
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(GameNewActivity.this,permissions,never);
                            }
                        });
            }
        });

        // The team and trip are looked up in fallback order. For the team: saved state, then
        // AppConfig "bundle.my.team". For the trip: saved state, then "bundle.trip", then
        // AppConfig.currentTrip, and finally a request by "bundle.trip.id" whose reply is handled
        // in the simpleTripDetail branch of onSuccess.
        if (myTeam == null) {
            myTeam = (TeamInfoBean) AppConfig.getInstance().get("bundle.my.team");
        }
        if (trip == null) {
            trip = (TripBean) AppConfig.getInstance().get("bundle.trip");
            if (trip == null) {
                trip = AppConfig.getInstance().currentTrip;
                if (trip == null) {
                    String tripId = (String) AppConfig.getInstance().get("bundle.trip.id");
                    if (!StringUtils.isEmpty(tripId)) {
                        HttpRequestHelper.getInstance().getSimpleTripDetailById(tripId, this);
                    }
                }
            }
        }
        // Without a team the trip's teams are fetched, and the getTeamsByTripId branch of
        // onSuccess picks the team out and updates the test label. With a team the label is
        // updated at once.
        if (myTeam == null) {
            if (trip != null) {
                HttpRequestHelper.getInstance().getTeamsByTrip(trip,this);
            }
        } else {
            updateTestLabel();
        }
        // When only a trip id is known, the screen stays empty until the trip reply creates the
        // map. When nothing identifies a trip, a toast is shown and the activity closes.
        if (trip == null) {
            if (!StringUtils.isEmpty((String) AppConfig.getInstance().get("bundle.trip.id"))) {
                // The trip detail requested above is handled in onSuccess.
                return;
            }
            ToastUtil.show("活动信息获取错误");
            finish();
            return;
        }else {
            // The message icon starts in its unread or normal look from the same MMKV flag that
            // the icon's click handler clears.
            if (MMKV.mmkvWithID("notification").decodeBool("newNotification_"+trip.getId(),false)){
                SkinResourceLoader.setSkinImage((ImageView) findViewById(R.id.message_sub),SkinResourceLoader.loadSkinConfig().getCommonUi().getBottomBarUi().getNewMessageIconPath());
            }else {
                SkinResourceLoader.setSkinImage((ImageView) findViewById(R.id.message_sub),SkinResourceLoader.loadSkinConfig().getCommonUi().getBottomBarUi().getMessageNormalIconPath());
            }
        }

        trip.setLocationTasks(null);
        // When the trip is already marked finished and the team is known, this requests the finish
        // rank; the rank branch of onSuccess then opens the finish screen.
        checkTripFinish();

        /** 皮肤切换 */
        SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
        SkinResourceLoader.setSkinImage(bottomBackIcon,skinBean.getCommonUi().getBottomBarUi().getBacPath());
        SkinResourceLoader.setSkinImage(packageIcon,skinBean.getCommonUi().getBottomBarUi().getPackageNormalIconPath());

        // The help-phone button and the new-equip spacer are shown only for trips whose isShowHelp
        // is set.
        if (!trip.isShowHelp()) {
            helpPhoneRl.setVisibility(View.GONE);
            newEquipPlace.setVisibility(View.GONE);
        } else {
            helpPhoneRl.setVisibility(View.VISIBLE);
            newEquipPlace.setVisibility(View.VISIBLE);
            SkinResourceLoader.setSkinImage(helpPhoneIcon,skinBean.getCommonUi().getBottomBarUi().getHelpNormalIconPath());
        }
        // The map is shown last with hideOthers set, which leaves topFragment null, so the top bar
        // takes its map-only look.
        showFragment(false, "map", true);
    }

    /**
     * The static trip state is cleared so another screen cannot read a finished trip. The weak
     * reference is cleared only if it still points at this activity, so a newer instance that has
     * already registered itself is kept.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        SoundManager.getInstance(this).release();//清理播放资源
        tripRank = null;
        trip = null;
        myTeam = null;
        myGps = null;
        if (instance != null && this == instance.get()) {
            instance.clear();
            instance = null;
        }
        // Stopping the location client and shutting down the video proxy run on a CPU-pool thread
        // rather than on the main thread.
        ThreadUtils.getCpuPool().execute(this::performExpensiveOperation);
    }

    @Override
    public void onError(String response, String url, int callbackWhat) {
        super.onError(response, url, callbackWhat);
    }

    /**
     * Help type 5 acts as a tap on the package button. Every other type goes to both the map and
     * the top fragment, each of which may react.
     */
    @Override
    public void onHelpClick(int helpType) {
        if (helpType == 5) {
            packageIcon.performClick();
        } else {
            if (mapFragment != null) {
                mapFragment.onHelpClick(helpType);
            }
            if (topFragment != null) {
                topFragment.onHelpClick(helpType);
            }
        }
    }

    /**
     * Jobs scheduled through scheduleJob end here once the base class runs them, and each one
     * refreshes the map.
     */
    @Override
    protected void onJobSchedule(Message msg) {
        super.onJobSchedule(msg);
        if (mapFragment != null) {
            mapFragment.refreshData();
        }
    }

    /**
     * Only error code 0 counts as a fix. It updates myGps first, then the map, then either compass
     * screen if it is on top. Failed fixes are only logged.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                myGps = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                if (mapFragment != null) {
                    mapFragment.onLocationChange(amapLocation);
                }
                if (topFragment instanceof CompassFragment) {
                    ((CompassFragment) topFragment).updateMyLocation(myGps);
                }
                if (topFragment instanceof TaskCompassFragment) {
                    ((TaskCompassFragment) topFragment).updateMyLocation(myGps);
                }
            } else {
                LogUtils.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    @Override
    public void onLocationFinished(LocationTaskBean locationTaskBean, String finishDesc, int score) {
        // Score -1000 leaves the screens as they are. Any other score shows the point's finish
        // screen with its text and score over the map, refreshes the map and hides the location task pager.
        if (score != -1000) {
            showFragment(false, "locationtask_finish", true, finishDesc, score);
            mapFragment.refreshData();
            mapFragment.hideLoactionTaskPagerAfterLocationTaskFinished();
        }
    }

    /**
     * Once the message service connects it is given the trip; nothing is added while the trip is
     * still unknown.
     */
    @Override
    protected void onMessageServiceConnected() {
        super.onMessageServiceConnected();
        if (trip != null) {
            msgService.addTrip(trip);
        }
    }

    /**
     * Help types 1 and 4 are suppressed while the compass or the task detail is on top. All other
     * types, and all other screens, show the help layer with the given parameters.
     */
    @Override
    public void onNeedHelp(int helpType, Object... params) {
        if (helpType == 1 || helpType == 4) {
            if (topFragment instanceof CompassFragment || topFragment instanceof TaskDetailFragment) {
                return;
            }
        }
        helpView.showHelp(helpType, params);
    }

    /**
     * The drain messages are removed so no toast appears while paused. Items still queued stay in
     * the lists, and draining resumes only when showTipViews or setNewEquipDialog posts again,
     * since onResume does not.
     */
    @Override
    protected void onPause() {
        super.onPause();
        uiHandler.removeMessages(1104);
        uiHandler.removeMessages(1105);
        SoundManager.getInstance(this).pauseAll();
    }

    @Override
    public void onRefreshDataFinished() {
    }

    @Override
    public void onRequest(String url, boolean quiet, boolean cancel) {
        // Team list requests skip the base class request handling.
        if (url.startsWith("api/mobile/trip/getTeamsByTripId")){

        }else {
            super.onRequest(url, quiet, cancel);
        }
    }

    @Override
    public void onRequestAutoHideDialog(String message) {
        showAutoDismissDialog(message);
    }

    /**
     * The full argument is not read. The bottom buttons are hidden only if they were visible, and
     * that is recorded so the small-screen call can undo exactly this.
     */
    @Override
    public void onRequestFullScreenVideo(boolean full) {
        if (bottomButtons.getVisibility() == View.VISIBLE) {
            bottomHiddenByVideo = true;
            bottomButtons.setVisibility(View.GONE);
        }
        NavigationBarUtil.setFullScreen(this, true);
    }

    /**
     * Without a fix yet the start point passed to navigation is null. The destination carries an
     * empty name.
     */
    @Override
    public void onRequestNavigation(LatLng targetLocation) {
        if (targetLocation != null) {
            TTLocationBean startGps = null;
            if (myGps != null) {
                startGps = new TTLocationBean(myGps.latitude, myGps.longitude, getString(R.string.current_location));
            }
            TTLocationBean endGps = new TTLocationBean(targetLocation.latitude, targetLocation.longitude, "");
            CommonUtil.navigationTo(this, startGps, endGps);
        }
    }

    /**
     * Restores the bottom buttons only if video hid them, and re-reads the new-equip flag because
     * it may have changed during playback.
     */
    @Override
    public void onRequestSmallScreenVideo() {
        if (bottomHiddenByVideo) {
            bottomHiddenByVideo = false;
            bottomButtons.setVisibility(View.VISIBLE);
            //判断是否需要显示新装备提示
            if (SPUtils.getInstance("NewEquipNotify").getBoolean("NewEquipNotify"+getTrip().getId())){
                newEquipNotifyIcon.setVisibility(View.VISIBLE);
            }else {
                newEquipNotifyIcon.setVisibility(View.GONE);
            }
        }
        NavigationBarUtil.resetFullScreen(this);
    }

    /**
     * Reads the same four keys that onSaveInstanceState writes, overwriting whatever onCreate
     * restored.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            trip = savedInstanceState.getParcelable("mTrip");
            tripRank = savedInstanceState.getParcelable("mRankBean");
            myTeam = savedInstanceState.getParcelable("myTeam");
            myGps = savedInstanceState.getParcelable("msMyGPS");
        }
    }

    /**
     * Coming back to the foreground makes an open task detail re-check its task, since its state
     * may have changed while the activity was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (topFragment instanceof TaskDetailFragment){
            ((TaskDetailFragment) topFragment).checkCurrentTask();
        }
    }

    /**
     * The base class is not called, so the bundle carries only these four values and no fragment
     * state. This matches onCreate removing the fragment key and rebuilding the screen from the
     * map.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("mTrip", trip);
        outState.putParcelable("mRankBean", tripRank);
        outState.putParcelable("myTeam", myTeam);
        outState.putParcelable("msMyGPS", myGps);
    }


    /**
     * Returning true marks a message as consumed. A UserLocalData for no trip or for another trip
     * is swallowed, a MessageTeamBean for another trip returns false, and team actions not handled
     * here go to the base class.
     */
    @Override
    public boolean onServiceMessage(MessageBaseBean message) {
        if (message instanceof UserLocalData) {
            if (trip == null) {
                return true;
            }
            if (!((UserLocalData) message).getTripid().equals(trip.getId())) {
                return true;
            }
            // "gomap" goes back to the map, removing every overlay screen. The switch below has no
            // case for it.
            if (((UserLocalData) message).getAction().equals("gomap")) {
                showFragment(false, "map", true);
            }
            switch (((UserLocalData) message).getAction()) {
                // Marks the current location task finished. When the push is for that task and no
                // plot dialog is open: on the task detail the server's finish status decides; on
                // the task list nothing more happens; anywhere else the task screens close now and
                // the task list 500 ms later.
                case "locationfinish":
                    // 1.判断为闯关的locationtaskid == currentLocationTaskbean.id
                    // 2.当至少有一个team完成时，如果不在闯关上，则跳回闯关页面，显示下一个地图闯关点
                    long locationtaskid = ((UserLocalData) message).getLocationtaskid();
                    LocationTaskBean locationTaskBean = getCurrentLocationTaskBean();
                    if (locationTaskBean == null) {
                        break;
                    }
                    locationTaskBean.setStatus("finish");
                    if (locationtaskid == locationTaskBean.getId() && !isShowPlotDialog()) {
                        if (topFragment instanceof TaskDetailFragment) {
                            HttpRequestHelper.getInstance().getBaseTaskFinishStatus(getTrip().getId(), getMyTeam().getId(), ((TaskDetailFragment) topFragment).getTask().getId(),
                                    new ApiCallback() {
                                        @Override
                                        public void onBadNetwork(String url) {

                                        }

                                        @Override
                                        public void onError(String text, String url, int code) {
                                            ToastUtil.show("数据获取失败，请返回重试");
                                        }

                                        @Override
                                        public void onRequest(String url, boolean quiet, boolean cancel) {

                                        }

                                        @Override
                                        public void onSuccess(String text, String url, int code) {
                                            if (text != null && !"null".equals(text) && !"".equals(text)) {
                                                JSONObject json = null;
                                                try {
                                                    json = new JSONObject(text);
                                                    //默认没得到的值设置为 1==有区域
                                                    long status = json.optLong("status", 1);
                                                    // Only status -1 closes the task screens and
                                                    // refreshes the map; a reply without a status counts
                                                    // as 1 and changes nothing.
                                                    if (status == -1) {
                                                        // The task list is closed on a later pass, 500 ms
                                                        // on, while detail, compass and compass help are
                                                        // closed at once.
                                                        new Handler().postDelayed(() -> dismissTaskList(), 500);
                                                        requestDisappear("task_detail", false);
                                                        requestDisappear("task_compass", false);
                                                        requestDisappear("compass_help", false);
                                                        requestMapRefresh();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        private void dismissTaskList() {
                                            requestDisappear("task_list", false);
                                        }
                                    });

                        } else if (topFragment instanceof TasksListFragment) {
                            // 如果不是在闯关页面的，都回到闯关页面去，除非正在闯关页面
                        } else {
                            // 如果不是在闯关页面的，都回到闯关页面去，除非正在闯关页面
                            new Handler().postDelayed(() -> hideTaskList(), 500);
                            requestDisappear("task_detail", false);
                            requestDisappear("task_compass", false);
                            requestDisappear("compass_help", false);
                            requestMapRefresh();
                        }
                    }
                    break;
                // A skip push for the task being shown lets the task detail check the answer.
                // Otherwise it is queued as a tip, with the task list refreshed first. With no
                // screen on top, the map is refreshed instead.
                case "ignore":
                    long basetaskid = ((UserLocalData) message).getTaskId();
                    if (topFragment != null) {
                        if (topFragment instanceof TaskDetailFragment
                                && ((TaskDetailFragment) topFragment).getTask() != null
                                && basetaskid == ((TaskDetailFragment) topFragment).getTask().getId()) {
                            ((TaskDetailFragment) topFragment).checkIgnoreMessageAnswer(((UserLocalData) message).getHasStory());
                        } else {
                            if (topFragment instanceof TasksListFragment){
                                topFragment.refreshData();
                                showTipViews(message);
                            }else {
                                showTipViews(message);
                            }
                        }
                    } else {
                        requestMapRefresh();
                        showTipViews(message);
                    }
                    // onTimer(-1) only starts the countdown when it is not running yet, beginning
                    // at 1 second, and only for unfinished timed-race trips. A running timer is
                    // left alone.
                    onTimer(-1);
                    break;
                // A story read matters only on the task detail of the same task. The first flag of
                // the result dialog is true when the story id contains "ra"; finish passes true
                // and error passes false in the same place.
                case "readstory":
                    basetaskid = ((UserLocalData) message).getBasetaskid();
                    if (topFragment != null
                            && topFragment instanceof TaskDetailFragment
                            && ((TaskDetailFragment) topFragment).getTask() != null
                            && basetaskid == ((TaskDetailFragment) topFragment).getTask().getId()) {
                        String id = ((UserLocalData) message).getStoryId();
                        // The task result is compared case-insensitively against the spelling
                        // "INGORE" as it stands.
                        boolean isIgnore = "INGORE".equalsIgnoreCase(((UserLocalData) message).getTaskResult());
                        ((TaskDetailFragment) topFragment).showAnswerResultDialog(
                                id.contains("ra"),
                                ((UserLocalData) message).getScore(),
                                ((UserLocalData) message).getAnsweruser(),
                                isIgnore,
                                ((UserLocalData) message).getStoryId(),
                                "readstory",
                                ((UserLocalData) message).getHasStory());
                    }
                    break;
                // A finish push with a base task id of 0 only refreshes the map. Otherwise the
                // matching task detail shows a success dialog, or a tip is queued, and the task
                // list or package screen refreshes first.
                case "finish":
                    if (((UserLocalData) message).getIsclue() && mapFragment != null) {
                        mapFragment.refreshData();
                    }
                    basetaskid = ((UserLocalData) message).getBasetaskid();
                    if (basetaskid != 0) {
                        if (topFragment == null) {
                            requestMapRefresh();
                            showTipViews(message);
                        } else {
                            if (topFragment instanceof TaskDetailFragment
                                    && ((TaskDetailFragment) topFragment).getTask() != null
                                    && basetaskid == ((TaskDetailFragment) topFragment).getTask().getId()) {
                                ((TaskDetailFragment) topFragment).showAnswerResultDialog(
                                        true,
                                        ((UserLocalData) message).getScore(),
                                        ((UserLocalData) message).getAnsweruser(),
                                        false,
                                        ((UserLocalData) message).getStoryId(),
                                        "finish",
                                        ((UserLocalData) message).getHasStory());
                            } else {
                                if (topFragment instanceof TasksListFragment){
                                    topFragment.refreshData();
                                    showTipViews(message);
                                }else if (topFragment instanceof TeamPackageFragment){
                                    // The package screen is refreshed through an EventBus
                                    // RefreshTaskEvent rather than by calling refreshData.
                                    EventBus.getDefault().post(new RefreshTaskEvent());
                                    showTipViews(message);
                                }else {
                                    showTipViews(message);
                                }

                            }
                            List<Long> finishedCons = ((UserLocalData) message).getFinishedCons();
                            // Finished conditions refresh the map only on trips with
                            // getLtWipNotLimit set and when the current location task has trigger
                            // mode 1 or 2.
                            if (finishedCons != null && !finishedCons.isEmpty()) {
                                if (trip != null && trip.getLtWipNotLimit()) {
                                    LocationTaskBean locationTaskBean1 = getCurrentLocationTaskBean();
                                    if (locationTaskBean1 != null) {
                                        if (locationTaskBean1.getTriggerMode() == 1
                                                || locationTaskBean1.getTriggerMode() == 2) {
                                            requestMapRefresh();
                                        }
                                    }
                                }
                            }
                        }
                        onTimer(-1);
                    } else {
                        requestMapRefresh();
                    }
                    break;
                case "error":
                    basetaskid = ((UserLocalData) message).getBasetaskid();
                    if (topFragment instanceof TaskDetailFragment
                            && ((TaskDetailFragment) topFragment).getTask() != null
                            && basetaskid == ((TaskDetailFragment) topFragment).getTask().getId()) {
                        ((TaskDetailFragment) topFragment).showAnswerResultDialog(
                                false,
                                ((UserLocalData) message).getScore(),
                                ((UserLocalData) message).getAnsweruser(),
                                false,
                                ((UserLocalData) message).getStoryId(),
                                "error",
                                ((UserLocalData) message).getHasStory()
                        );
                    }
                    onTimer(-1);
                    break;
                // An "open" push is ignored while a screen is on top and a location task is
                // already current. Otherwise the location task is looked up on the trip by id, and
                // an unknown id is dropped.
                case "open":
                    if (topFragment != null) {
                        ((UserLocalData) message).getLocationtaskid();
                        if (currentLocationTask != null) {
                            return true;
                        }
                    }
                    // 如果是自由闯关(contentMode == 0 || contentMode == 1)，直接跳转任务列表
                    // 如果是挨个闯关，需要跳转单个地图闯关页面
                    currentLocationTask = trip.findLocationById(((UserLocalData) message).getLocationTaskesId());
                    if (currentLocationTask == null) {
                        return true;
                    }
                    // Content modes 0 and 1 open the task list, with hideOthers set so the screens
                    // beneath are removed. Modes 2 and 3 fetch the location's single task and open
                    // it directly. Any other mode only sets currentLocationTask.
                    if (currentLocationTask.getContentMode() == 0
                            || currentLocationTask.getContentMode() == 1) {
                        showFragment("task_list", true);
                    } else if (currentLocationTask.getContentMode() == 2
                            || currentLocationTask.getContentMode() == 3) {
                        HttpRequestHelper.getInstance().getLocationTaskDetail(getTrip(), currentLocationTask.getId(), getMyTeam(), new ApiCallback() {
                            @Override
                            public void onBadNetwork(String url) {

                            }

                            @Override
                            public void onError(String text, String url, int code) {

                            }

                            @Override
                            public void onRequest(String url, boolean quiet, boolean cancel) {

                            }

                            @Override
                            public void onSuccess(String text, String url, int code) {
                                try {
                                    JSONObject times = new JSONObject(text);
                                    if (times.optInt("code") == 0) {
                                        JSONObject data = times.optJSONObject("data");
                                        if (data != null) {
                                            // optString turns whatever the AR model fields hold,
                                            // including nested JSON, into its string text before
                                            // Gson parses TaskBean.
                                            if (data.has("arModel")) {
                                                String arModel = data.optString("arModel");
                                                data.put("arModel", arModel);
                                            }
                                            if (data.has("newARModel")) {
                                                String newARModel = data.optString("newARModel");
                                                data.put("newARModel", newARModel);
                                            }
                                            TaskBean task = TasktourApplication.getGson().fromJson(data.toString(), TaskBean.class);
                                            // Setting the status to "unlock" sends the task to the
                                            // task detail in onTaskSelected, unless its type is
                                            // STORY.
                                            task.setStatus("unlock");
                                            onTaskSelected(task);
                                        } else {
                                            // A successful reply without data only refreshes the
                                            // map; a reply with a non-zero code shows its message
                                            // as a toast.
                                            requestMapRefresh();
                                        }
                                    } else {
                                        ToastUtil.show(times.optString("message"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;
            }
            return true;
        }
        if (message instanceof MessageTeamBean) {
            Log.d("onServiceMessage", "onServiceMessage: MessageTeamBean" + ((MessageTeamBean) message).getActionResult());
            if (((MessageTeamBean) message).getTripid() != trip.getId().longValue()) {
                return false;
            }

            // An equip reward that should be shown goes into the new-equip queue when the task
            // detail of the same task is open, and is shown as a tip anywhere else.
            if (((MessageTeamBean) message).getAction() != null
                    && ((MessageTeamBean) message).getAction().equals("equip") && message.getNeedShow()) {
                if (topFragment instanceof TaskDetailFragment) {
                    if (((TaskDetailFragment) topFragment).getTask().id.longValue() == ((MessageTeamBean) message).getTaskid()) {
                        setNewEquipDialog((MessageTeamBean) message);
                    } else {
                        showTipViews(message);
                    }
                } else {
                    showTipViews(message);
                }
                return true;
            } else {
                // After its tip is queued, an equipuse message matches none of the checks below
                // and ends in the base class.
                if (((MessageTeamBean) message).getAction() != null
                        && ((MessageTeamBean) message).getAction().equals("equipuse")) {
                    syncAndShowExchangeEquipTip((MessageTeamBean) message);
                }
                if (((MessageTeamBean) message).getAction() != null
                        && ((MessageTeamBean) message).getAction().equals("tripfinish")) {
                    // Team finish uses the same dialog type, 10000, as the TripTeamFinishEvent
                    // subscriber.
                    showTripFinishOrTripEndDialog(10000);
                    return true;
                }
                // Trip end is consumed here without any action; tripEnd shows dialog type 10003
                // when a TripEndEvent is posted.
                if (((MessageTeamBean) message).getAction() != null &&  ((MessageTeamBean) message).getAction().equals("tripend")) {
                    return true;
                }

                if (((MessageTeamBean) message).getAction() != null &&  ((MessageTeamBean) message).getAction().equals("scorechange")) {
                    showTipViews(message);
                    return true;
                }

                return super.onServiceMessage(message);
            }
        }
        return super.onServiceMessage(message);
    }

    /**
     * Replies are told apart by URL prefix after the base class has handled them.
     */
    @Override
    public void onSuccess(String text, String url, int callbackWhat) {
        super.onSuccess(text, url, callbackWhat);
        // The rank reply is stored for getTripRank. An open finish screen refreshes from it, and
        // otherwise the bottom finish screen opens with every other overlay removed.
        if (url.startsWith("api/mobile/trips/finish/rank/new")) {
            tripRank = TasktourApplication.getGson().fromJson(text, TripRankBean.class);
            if (topFragment != null && topFragment instanceof CompleteOfficialTripBottomFragment) {
                topFragment.refreshData();
            } else if (topFragment != null && topFragment instanceof CompleteOfficialTripFragment) {
                topFragment.refreshData();
            } else {
                showFragment(false, "trip_finish_bottom", true);
            }
        } else if (url.startsWith("api/mobile/trips/simpleTripDetail")) {
            // The fetched trip replaces any trip held. When onCreate returned early, the map does
            // not exist yet and is created here; an existing map is refreshed.
            trip = TasktourApplication.getGson().fromJson(text, TripBean.class);
            if (trip != null) {
                trip.setLocationTasks(null);
            }
            if (mapFragment != null) {
                mapFragment.refreshData();
            } else {
                showFragment(false, "map", true);
            }
            if (myTeam == null){
                HttpRequestHelper.getInstance().getTeamsByTrip(trip,this);
            }
            checkTripFinish();
        }else if (url.startsWith("api/mobile/trip/getTeamsByTripId")){
            // Every team is parsed and the one whose id equals the trip's team id becomes myTeam.
            // If parsing throws, the trip's team list is left unchanged.
            List<TeamInfoBean> allTeams = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++){
                    JSONObject json = array.optJSONObject(i);
                    TeamInfoBean team = TasktourApplication.getGson().fromJson(json.toString(), TeamInfoBean.class);
                    allTeams.add(team);
                    if (team.getId().equals(getTrip().getMyTeamId())){
                        myTeam = team;
                    }
                }
                trip.setHasTeams(allTeams);
            }catch (JSONException e){
                e.printStackTrace();
            }

            // If the trip's team is not in the response, the team is asked for by its id, and the
            // api/mobile/teams branch takes it. The test label is updated once the team is found.
            if (myTeam == null){
                HttpRequestHelper.getInstance().getMyTeam(trip,this);
            }else {
                updateTestLabel();
            }

        }else if(url.startsWith("api/mobile/teams")){
            TeamInfoBean team = TasktourApplication.getGson().fromJson(text, TeamInfoBean.class);
            // An error reply (the team is gone) carries no id and changes nothing.
            if (trip != null && team.getId() != null){
                if (team.getId().longValue() == trip.getMyTeamId()){
                    myTeam = team;
                    checkTripFinish();
                    updateTestLabel();
                    if (topFragment instanceof TaskDetailFragment) {
                        topFragment.refreshData();
                    }
                }else {
                    if (!trip.getHasTeams().contains(team)){
                        trip.getHasTeams().add(team);
                    }
                }
            }
        }
    }



    /**
     * Routes a chosen task by type and status: STORY opens its plot dialog unless one is already
     * showing; "ingore" or "finish" opens the history; "unlock" or "TIPS" opens the detail; any
     * other status does nothing. Both screens open with animation and keep the screens beneath.
     */
    @Override
    public void onTaskSelected(TaskBean task) {
        if (task != null) {
            if ("STORY".equals(task.type)) {
                if (!isShowPlotDialog()) {
                    jumpAlonePlot(task);
                }
            } else if ("ingore".equalsIgnoreCase(task.status) || "finish".equalsIgnoreCase(task.status)) {
                // 进入历史任务详情页
                showFragment("task_history", false, task);
            } else if ("unlock".equalsIgnoreCase(task.status) || "TIPS".equalsIgnoreCase(task.status)) {
                // 进入闯关任务的详情页
                showFragment("task_detail", false, task);
            }
        }
    }

    /**
     * Shows and runs the countdown on unfinished timed-race trips and hides it otherwise. A value
     * of -1 means start if not running: it becomes 1 when the timer is idle and returns when it
     * already runs.
     */
    @Override
    public void onTimer(long seconds) {
        if (trip != null && !trip.getFinish() && trip.isTimeRace()) {
            if (seconds == -1 && !countDownTimer.isTimerStarted()) {
                seconds = 1;
            }
            if (seconds == -1) {
                return;
            }

          /** 皮肤切换 */
             int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
             /** 皮肤切换 */
            String typeName = SkinResourceLoader.loadSkinConfig().getMapUi().getTopUi().getTime().getTimeText().getTextType();
            // A non-empty font type is turned into a path inside the current skin folder: with
            // skin id 3 and type "/a.ttf" it becomes the external "skin" folder followed by
            // "/3/UI_config/a.ttf". An empty type is passed on unchanged.
            String path ="";
            if(typeName != null && !"".equals(typeName) && !"null".equals(typeName)){
                  path = getExternalFilesDir("skin").getPath()+"/"+skinId+"/UI_config"+typeName;
                 typeName = path;
            }

            countDownTimer.setTimeColor(SkinResourceLoader.loadSkinConfig().getMapUi().getTopUi().getTime().getTimeText().getTextColor(),typeName);
            countDownTimer.setTime(seconds);
            countDownTimer.setVisibility(View.VISIBLE);
            countDownTimer.startTimer();
        } else {
            countDownTimer.setVisibility(View.GONE);
        }
    }

    /**
     * On timed-race trips this starts the countdown through onTimer(-1), so a timer that is
     * already running keeps its time.
     */
    @Override
    public void onTimerStart() {
        if (trip.isTimeRace()) {
            onTimer(-1);
        }
    }

    @Override
    public void onTripFinished(int type) {
        showTripFinishOrTripEndDialog(type);
    }

    /**
     * A string mentioning "teamid", or JSON whose teamid equals the trip's team id, re-fetches the
     * teams. The reply can update myTeam and the test label.
     */
    @Override
    protected void onUpdateData(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof String) {
            if (((String) object).contains("teamid") && trip != null) {
                HttpRequestHelper.getInstance().getTeamsByTrip(trip,this);
            }
        }

        if (object instanceof JSONObject) {
            if (Long.valueOf(((JSONObject) object).optLong("teamid", 0)).equals(trip.getMyTeamId())) {
                HttpRequestHelper.getInstance().getTeamsByTrip(trip,this);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // getLocationOnScreen overwrites both entries first, so the additions below never
        // accumulate across focus changes. Example: an icon at (900, 1700) sized 120 by 100 gives
        // x = 1020 and y = 1700 + BarUtils.getStatusBarHeight() + 50, the right edge at half height. The array is public
        // and static, so it serves as the shared tooltip anchor.
        packageIcon.getLocationOnScreen(buttonScreenLocation);

        // 设置 Tooltips 的最终坐标
        buttonScreenLocation[0] += packageIcon.getWidth();
        buttonScreenLocation[1] += BarUtils.getStatusBarHeight() + packageIcon.getHeight()/2 ;
    }

    /**
     * The arguments are reordered for the full showFragment form, whose first parameter is the
     * animation flag.
     */
    @Override
    public void requestAppear(String tag, boolean withAnimation, boolean hideOthers, Object... params) {
        showFragment(withAnimation, tag, hideOthers, params);
    }

    /**
     * The permission check and the GPS check run independently, so both dialogs can appear one
     * after the other.
     */
    @Override
    public void requestCheckPermission() {
        if (!checkLocaPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                || !checkLocaPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            showPermissionDialog(R.string.permission_location_not_permission);
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isGPSEnabled) {
            createGPSServiceDialog();
        }
    }

    /**
     * Returns null until the map exists.
     */
    @Override
    public List<TaskBean> requestClueInfo() {
        if (mapFragment != null) {
            return mapFragment.getClueList();
        }
        return null;
    }

    @Override
    public void requestDisappear(String tag, boolean withAnimation, Object... params) {
        removeFragment(tag, withAnimation);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings the existing MainActivity forward and finishes the
     * activities above it in the task, this one included.
     */
    @Override
    public void requestGoBackToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void requestMapRefresh() {
        if (mapFragment != null) {
            mapFragment.refreshData();
        }
    }

    @Override
    public void requestTopBarRefresh() {
        refreshTopBar("");
    }

    @Override
    public void scheduleJob(long seconds) {
        startJobSchedule(seconds);
    }

    /**
     * Shown only for a push about the trip on screen, and not while the activity is going away.
     * The message icon switches to its new-message look, and the dialog is skinned before its
     * continue button is wired.
     */
    @Override
    protected void showNotificationDialog(NotificationReceiver.NotificationInfo info) {
        if (isDestroyed() || isFinishing() || info == null) {
            return;
        } else {
            if (getTrip() == null) return;
            if (info.tripId != getTrip().getId().longValue()) return;
            /** 皮肤切换*/
            SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
            SkinResourceLoader.setSkinImage((ImageView) findViewById(R.id.message_sub),skinBean.getCommonUi().getBottomBarUi().getNewMessageIconPath());

            BasePopupView popupView = PopupUtils.showInsideNoticeDialog(this, info.title, info.summary, "");
            /** 皮肤切换*/
            SkinResourceLoader.setSkinBackground(popupView.getPopupContentView().findViewById(R.id.dialog_bac),skinBean.getCommonUi().getDialogUi().getActivityPushDialogUi().getBacPath());
            SkinResourceLoader.setSkinBackground(popupView.getPopupContentView().findViewById(R.id.tv_continue),skinBean.getCommonUi().getDialogUi().getActivityPushDialogUi().getBtnIconPath());
            SkinResourceLoader.setSkinImage((ImageView) popupView.getPopupContentView().findViewById(R.id.iv),skinBean.getCommonUi().getDialogUi().getActivityPushDialogUi().getPushIconPath());

            TextView titleTv  =   (TextView)popupView.getPopupContentView().findViewById(R.id.tv_title);
            TextView contenTv =   (TextView)popupView.getPopupContentView().findViewById(R.id.tv_content);
            SkinResourceLoader.applySkinText(titleTv,skinBean.getCommonUi().getDialogUi().getActivityPushDialogUi().getTitleText().getTextType(),
                    skinBean.getCommonUi().getDialogUi().getActivityPushDialogUi().getTitleText().getTextColor());
            SkinResourceLoader.applySkinText(contenTv,skinBean.getCommonUi().getDialogUi().getActivityPushDialogUi().getContentText().getTextType(),
                    skinBean.getCommonUi().getDialogUi().getActivityPushDialogUi().getContentText().getTextColor());
            popupView.getRootView().findViewById(R.id.tv_continue).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing closes the task detail only when it shows the task the push
                    // names; any other top screen refreshes, and with no top screen the map
                    // refreshes.
                    popupView.dismiss();
                    if (topFragment != null) {
                        if (topFragment instanceof TaskDetailFragment) {
                            if (((TaskDetailFragment) topFragment).getTask().getId().longValue() == info.taskId) {
                                topFragment.disappear();
                            }
                        } else {
                            topFragment.refreshData();
                        }
                    } else {
                        if (mapFragment != null) {
                            mapFragment.refreshData();
                        }
                    }
                }
            });
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tripEnd(TripEndEvent event) {
        showTripFinishOrTripEndDialog(10003);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tripTeamFinish(TripTeamFinishEvent event) {
        showTripFinishOrTripEndDialog(10000);
    }

    /**
     * Returns the top non-map game fragment, or null when only the map is showing.
     */
    public static Fragment getCurrentFragment() {
        return topFragment;
    }

    public static LocationTaskBean getCurrentLocationTaskBean() {
        return currentLocationTask;
    }

    /**
     * Returns the story id only for a plot dialog that is both added and visible; a hidden or
     * detached dialog gives null.
     */
    private String getCurrentStoryId() {
        PlotDialogFragment dialog = (PlotDialogFragment) getSupportFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (dialog == null) {
            return null;
        } else {
            if (dialog.isAdded()) {
                if (dialog.isVisible()) {
                    return dialog.getStoryId();
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    public static LatLng getMyGPS() {
        return myGps;
    }

    public static TeamInfoBean getMyTeam() {
        return myTeam;
    }

    public static TripBean getTrip() {
        return trip;
    }

    public static TripRankBean getTripRank() {
        return tripRank;
    }

    /**
     * Uses the same lookup as getCurrentStoryId, and gives true only when the plot dialog is added
     * and visible.
     */
    private boolean isShowPlotDialog() {
        PlotDialogFragment dialog = (PlotDialogFragment) getSupportFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (dialog == null) {
            return false;
        } else {
            if (dialog.isAdded()) {
                if (dialog.isVisible()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }


    /**
     * Plays a stand-alone story task. Its story info is parsed and only the first Ra entry is
     * used; with no entries nothing is shown.
     */
    private void jumpAlonePlot(TaskBean task) {
        List<PlotBean.Ra> storyIds;
        String strJson = task.getStoryInfo();
        PlotBean bean = new Gson().fromJson(strJson, PlotBean.class);
        storyIds = bean.getRa();
        if (storyIds != null && storyIds.size() > 0) {
            List<Story.Storys> plots = storyIds.get(0).getStorys();
            PlotDialogFragment mStoryDialogFragment = PlotDialogFragment.newInstance(
                    plots,
                    getTrip(),
                    getMyTeam(),
                    getCurrentLocationTaskBean(),
                    task,
                    storyIds.get(0).getStoryId(),
                    2,
                    1,
                    true,
                    this,
                    getSupportFragmentManager()
            );
            // Posting defers showing the dialog to a later pass of the main loop instead of
            // running it inside the current call.
            new Handler().post(() -> {
                showPlotDialog(mStoryDialogFragment);
            });
        }
    }

    private void showPlotDialog(PlotDialogFragment dialogFragment) {
        dialogFragment.show(getSupportFragmentManager(), "PlotDialogFragment");
    }

    private void hideTaskList() {
        requestDisappear("task_list", false);
    }

    private HttpProxyCacheServer newProxy() {
        File cacheDir = getExternalFilesDir("resource");
        String proxyPath = cacheDir.getPath() + "/" + getTrip().getMyTripModelId();
        HttpProxyCacheServer.Builder builder =  new HttpProxyCacheServer.Builder(this)
                .cacheDirectory(FileUtils.getFileByPath(proxyPath))
                .fileNameGenerator(url -> {
                    String name = url.substring(url.lastIndexOf("/") + 1);
                    if (name.contains("?")) {
                        name = name.substring(0, name.indexOf("?"));
                    }
                    return name;
                });
        return builder.build();
    }

    /**
     * Runs on a CPU-pool thread after onDestroy; it stops and destroys the location client and
     * shuts down the video proxy if one was built.
     */
    private void performExpensiveOperation() {
        locationClient.stopLocation();
        locationClient.onDestroy();

        if (videoProxy != null) {
            videoProxy.shutdown();
            videoProxy = null;
        }
    }

    /**
     * Removes an existing fragment by tag and does not create one; an unknown tag does nothing.
     * When the removed fragment was on top, a new top is chosen before the top bar is refreshed
     * and the transaction is committed.
     */
    private void removeFragment(String tag, boolean withAnimation) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        FragmentTransaction trans = fragmentManager.beginTransaction();
        BaseGameFragment fragment = findFragmentByTag(trans, tag, false);
        if (fragment == null) {
            return;
        }
        if (fragment.getViewTag().equalsIgnoreCase("team_package")) {
            SkinResourceLoader.setSkinImage(packageIcon, SkinResourceLoader.loadSkinConfig().getCommonUi().getBottomBarUi().getPackageNormalIconPath());
        }
        if (fragment.getViewTag().equalsIgnoreCase("team_message")) {
            SkinResourceLoader.setSkinImage(messageIcon, SkinResourceLoader.loadSkinConfig().getCommonUi().getBottomBarUi().getMessageNormalIconPath());
        }
        fragment.setDisappearWithAnimation(withAnimation);
        trans.remove(fragment);
        if (fragment instanceof MapFragment) {
            mapFragment = null;
        }
        if (topFragment == null || !(topFragment.getViewTag().equals(tag))) {
            // 当前的顶层显示的不是需要删除的Fragment,直接提交
        } else {
            // 当前顶层删除,需要顶上一个,并显示出来
            int fragmentIndex = fragmentManager.getFragments().size() - 1;
            Fragment futureTop = fragmentManager.getFragments().get(fragmentIndex);
            while (true) {
                if (futureTop instanceof BaseGameFragment) {
                    if (!((BaseGameFragment) futureTop).getViewTag().equalsIgnoreCase(tag)) {
                        if (!(futureTop instanceof MapFragment)) {
                            topFragment = ((BaseGameFragment) futureTop);
                            topFragment.setAppearWithAnimation(false);
                            trans.show(topFragment);
                            topFragment.refreshData();
                        } else {
                            // 当前Fragment是地图,需要移除,但是可以不显示
                            topFragment = null;
                        }
                        break;
                    }
                }
                fragmentIndex--;
                futureTop = fragmentManager.getFragments().get(fragmentIndex);
            }
        }
        // The top bar is refreshed from the updated topFragment before the commit.
        // commitAllowingStateLoss still commits after the state has been saved.
        refreshTopBar(tag);
        trans.commitAllowingStateLoss();
    }

    public static void setCurrentLocationTask(LocationTaskBean locationTask) {
        currentLocationTask = locationTask;
    }

    /**
     * Queues the reward and starts draining 200 ms later, unless a drain message is already
     * pending, so repeated rewards share one drain loop.
     */
    private void setNewEquipDialog(MessageTeamBean equip) {
        if (pendingNewEquipMessages == null) {
            pendingNewEquipMessages = new ArrayList<>();
        }
        pendingNewEquipMessages.add(equip);

        if (pendingNewEquipMessages != null && pendingNewEquipMessages.size() > 0) {
            if (!uiHandler.hasMessages(1105)) {
                uiHandler.sendEmptyMessageDelayed(1105, 200);
            }
        }
    }

    public static void setTripRank(TripRankBean tripRank) {
        GameNewActivity.tripRank = tripRank;
    }

    /**
     * Builds the equip message and shows a plot toast with the equip's icon and cover. For
     * equipuse it also passes the use URL, made of team id, trip id and equip id, to
     * PopupUtils.updateDialogs and posts it as a PropActiveBean.
     */
    private void showEquipIcon(MessageTeamBean message, EquipBean equipBean) {
        String equipName = "";
        if (!StringUtils.isEmpty(equipBean.name)) {
            equipName = equipBean.name;
        }
        SpannableStringBuilder ssb = null;
        if (message != null) {
            if ("equip".equals(message.getActiondata().action)) {
                String tipStr = getString(R.string.tips_compound_new_equip);
                String title = tipStr + equipName;
                String title1 = title + getString(R.string.tips_compound_get_new_equip);

                ssb = new SpannableStringBuilder(title1);
                ssb.setSpan(new ForegroundColorSpan(0xFF1D2B3C), 0, tipStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(0xFFFF2D55), tipStr.length(), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(0xFF1D2B3C), title.length(), title1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if ("equipuse".equals(message.getActiondata().action)) {
                String tipStr = getString(R.string.tips_equip_exchanged) + " " + equipName;
                ssb = new SpannableStringBuilder(tipStr);
                int nameStart = tipStr.length() - equipName.length();
                ssb.setSpan(new ForegroundColorSpan(0xFF1D2B3C), 0, nameStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(0xFFFF2D55), nameStart, tipStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                String url = "api/mobile/teamEquips/use/" + trip.getMyTeamId() + "/" + trip.getId() + "/" + equipBean.id;
                PopupUtils.updateDialogs(1, url);
                EventBus.getDefault().post(new PropActiveBean(url));
            }
        }
        if (ssb != null) {
            // A compound reward counts as 1 and anything else uses nums: nums 3 shows "+3", and
            // nums 0 shows "0".
            long count = message.getActiondata().compoundid > 0 ? 1 : message.getActiondata().nums;
            XToastUtil.showPlotToast(
                    GameNewActivity.this,
                    1,
                    2,
                    equipBean.getEquipIcon(equipBean.getIntType()),
                    CommonUtil.getImagePath(equipBean.getCoverImg(), null, -1),
                    count > 0 ? "+" + count : String.valueOf(count)
            );
        }
    }

    /**
     * The boolean passed here becomes the hideOthers argument of the full form, and animation is
     * always on.
     */
    private void showFragment(String viewTag, boolean withAnimation, Object... params) {
        showFragment(true, viewTag, withAnimation, params);
    }

    /**
     * Shows the fragment with the given tag, creating it if needed. Asking for the tag already on
     * top only passes the new parameters, then shows it if it is hidden or refreshes it if it is
     * visible.
     */
    private void showFragment(boolean withAnimation, String viewTag, boolean hideOthers, Object... params) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (topFragment != null && topFragment.getViewTag().equalsIgnoreCase(viewTag)) {
            topFragment.setParameters(params);
            // A top fragment can be hidden because showing the map without hideOthers hides the
            // overlays but keeps topFragment, so asking for it again reveals it.
            if (topFragment.isHidden()) {
                FragmentTransaction trans = fragmentManager.beginTransaction();
                trans.show(topFragment);
                refreshTopBar(viewTag);
                trans.commitAllowingStateLoss();
            } else {
                // 已经是顶层,则调用刷新方法
                topFragment.refreshData();
            }
            return;
        }

        if (topFragment != null && topFragment.getViewTag().equalsIgnoreCase("task_detail")) {
            // Opening the package from the task detail posts UpdateTaskDetailAudioVideoBean, so
            // the detail's audio and video can react before it is covered.
            if ("team_package".equals(viewTag)) {
                EventBus.getDefault().post(new UpdateTaskDetailAudioVideoBean());
            }
        }

        FragmentTransaction trans = fragmentManager.beginTransaction();
        BaseGameFragment fragment = findFragmentByTag(trans, viewTag, true, params);
        if (fragment == null) {
            return;
        }
        fragment.setAppearWithAnimation(withAnimation);
        trans.show(fragment);
        // With hideOthers set, every non-map game fragment is removed; only the current top
        // animates out, and the rest go without animation.
        if (topFragment != null && hideOthers) {
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment frag : fragments) {
                if (frag instanceof BaseGameFragment) {
                    if (!(frag instanceof MapFragment)) {
                        if (frag == topFragment) {
                            ((BaseGameFragment) frag).setDisappearWithAnimation(true);
                        } else {
                            ((BaseGameFragment) frag).setDisappearWithAnimation(false);
                        }
                        trans.remove(frag);
                    }
                }
            }
        }

        if (fragment.getViewTag().equalsIgnoreCase("team_package")) {
            SkinResourceLoader.setSkinImage(packageIcon, SkinResourceLoader.loadSkinConfig().getCommonUi().getBottomBarUi().getPackageSelectIconPath());
        }

        if (fragment.getViewTag().equalsIgnoreCase("team_message")) {
            SkinResourceLoader.setSkinImage(messageIcon, SkinResourceLoader.loadSkinConfig().getCommonUi().getBottomBarUi().getMessageSelectIconPath());
        }

        // A non-map fragment becomes the new top. Showing the map removes or hides every overlay
        // depending on hideOthers, and clears topFragment only when they were removed.
        if (!(fragment instanceof MapFragment)) {
            topFragment = fragment;
        } else {
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment frag : fragments) {
                if (frag instanceof BaseGameFragment) {
                    if (!(frag instanceof MapFragment)) {
                        if (frag == topFragment) {
                            ((BaseGameFragment) frag).setDisappearWithAnimation(true);
                        } else {
                            ((BaseGameFragment) frag).setDisappearWithAnimation(false);
                        }
                        if (hideOthers) {
                            trans.remove(frag);
                        } else {
                            trans.hide(frag);
                        }
                    }
                }
            }
            if (hideOthers) {
                topFragment = null;
            }
        }
        refreshTopBar(viewTag);
        trans.commitAllowingStateLoss();
    }

    /**
     * Works out the equip id from the first entry of getids, or from compoundid, and stops when it
     * is 0 or when the trip or team is unknown. A non-detail top screen is refreshed, then the
     * equip is fetched and shown through showEquipIcon.
     */
    private void showTaskEquipTip(MessageTeamBean tip) {
        if (tip.getActiondata() != null && (tip.getAction().equals("equip") || tip.getAction().equals("equipuse"))) {
            if (tip.getActiondata() != null) {
                long equipId = 0;
                if (tip.getActiondata().getids!=null && tip.getActiondata().getids.size()!=0) {
                    equipId = tip.getActiondata().getids.get(0);
                } else if (tip.getActiondata().compoundid!=0){
                    equipId = tip.getActiondata().compoundid;
                }
                if (equipId == 0) {
                    return;
                }
                if (trip == null || myTeam == null) {
                    return;
                }
                ApiCallback callback = new ApiCallback() {
                    @Override
                    public void onBadNetwork(String url) {

                    }

                    @Override
                    public void onError(String text, String url, int code) {
                    }

                    @Override
                    public void onRequest(String url, boolean quiet, boolean cancel) {

                    }

                    @Override
                    public void onSuccess(String text, String url, int code) {
                        EquipBean equipBean = TasktourApplication.getGson().fromJson(text, EquipBean.class);
                        showEquipIcon(tip, equipBean);
                    }
                };
                if (topFragment != null && !(topFragment instanceof TaskDetailFragment)) {
                    topFragment.refreshData();
                }
                HttpRequestHelper.getInstance().getTeamEquip(trip, myTeam, equipId, callback);
            }
        }
    }

    /**
     * Skips story tasks. A missing task title falls back to a generic string, and the title is
     * wrapped in the skip or finish wording according to the action before the completion toast
     * shows the answering user, the avatar and the score.
     */
    private void showTaskSyncAnswerTip(UserLocalData message) {
        String answerTitle;
        if ("STORY".equalsIgnoreCase(message.getType())) {
            return;
        }
        answerTitle = message.getTasktitle();
        if (StringUtils.isEmpty(answerTitle)) {
            answerTitle = getString(R.string.skip_new_task);
        }
        if ("ignore".equals(message.getAction())) {
            answerTitle = getString(R.string.skip_task, answerTitle);
        } else if ("finish".equals(message.getAction())) {
            answerTitle = getString(R.string.finish_task, answerTitle);
        }
        XToastUtil.showNormalCompleteTaskToast(
                GameNewActivity.this,
                1,
                CommonUtil.getImagePath(message.getAvater(), null, -1),
                message.getAnsweruser(),
                answerTitle,
                String.valueOf(message.getScore())
        );
    }


    /**
     * Drops team messages about the story that the visible plot dialog is already showing. It adds
     * the message only if the queue does not already contain an equal one, sorts, and starts
     * draining after 1500 ms unless a drain message is pending.
     */
    private void showTipViews(MessageBaseBean message) {
        if (message instanceof MessageTeamBean) {
            String storyId = getCurrentStoryId();
            if (storyId != null && storyId.equalsIgnoreCase(((MessageTeamBean) message).getActiondata().storyId)) {
                return;
            }
        }
        if (pendingTipMessages == null) {
            pendingTipMessages = new ArrayList<>();
        }
        if (!pendingTipMessages.contains(message)) {
            pendingTipMessages.add(message);
        }

        // 排序，UserLocalData 消息排在 MessageTeamBean 消息之前
        Collections.sort(pendingTipMessages, new Comparator<MessageBaseBean>() {
            @Override
            public int compare(MessageBaseBean firstMessage, MessageBaseBean secondMessage) {
                if (firstMessage instanceof MessageTeamBean && secondMessage instanceof UserLocalData) {
                    return 1;
                } else if (firstMessage instanceof UserLocalData && secondMessage instanceof MessageTeamBean) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        if (!uiHandler.hasMessages(1104)) {
            uiHandler.sendEmptyMessageDelayed(1104, 1500);
        }
    }

    /**
     * Shows the trip-end screen with the given type once the server's story-go status allows it;
     * nothing happens without a team. The status starts at -1, so an empty or "null" reply also
     * shows the screen, and a reply that parses but has no status counts as 1.
     */
    private void showTripFinishOrTripEndDialog(int finishType) {
        if (getMyTeam() == null) {
            return;
        }
        HttpRequestHelper.getInstance().getTaskStoryGo(getTrip().getId(), getMyTeam().getId(), new ApiCallback() {
            @Override
            public void onBadNetwork(String url) {
            }
            @Override
            public void onError(String text, String url, int code) {
            }


            @Override
            public void onRequest(String url, boolean quiet, boolean cancel) {
            }

            @Override
            public void onSuccess(String text, String url, int code) {
                int status = -1;
                if (text != null && !"null".equals(text) && !"".equals(text)) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(text);
                        //默认没得到的值设置为 1==有区域
                        status = json.optInt("status", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Statuses -1 and 1 show the screen, mark the trip finished and stop the countdown
                // on timed races. Any other status leaves everything as it is.
                if (status == -1 || status == 1) {
                    if (mapFragment !=null){
                        mapFragment.hideLoactionTaskPagerAfterLocationTaskFinished();
                    }
                    showFragment("view_trip_end_dialog", false, finishType);
                    trip.setFinish(true);
                    if (trip.isTimeRace()) {
                        countDownTimer.stopTimer();
                        countDownTimer.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void syncAndShowExchangeEquipTip(MessageTeamBean message) {
        showTipViews(message);

    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NewEquipNotifyEvent(NewEquipNotifyEvent event){
        // Only shows the badge; tapping the package button hides it and clears its stored flag.
        newEquipNotifyIcon.setVisibility(View.VISIBLE);
    }

    private void checkTripFinish() {
        // The rank request goes to onSuccess, which stores the rank and opens or refreshes a
        // finish screen.
        if (trip != null && myTeam != null && trip.isFinish()) {
            HttpRequestHelper.getInstance().getTripFinishRank(trip, myTeam, this);
        }
    }

    private void updateTestLabel()  {
        if (myTeam == null) {
            return;
        }
        // The test corner label is only ever made visible here, never hidden again.
        if (myTeam.isTest()) {
            CornerLabelView cornerLabelView = findViewById(R.id.cornerLabelView);
            cornerLabelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the fragment for a tag and adds it to the fragment host under that same tag, which
     * is how findFragmentByTag finds it later. Unknown tags give null, as does trip_finish_bottom
     * while the trip is unknown.
     */
    private BaseGameFragment createFragmentByTag(FragmentTransaction trans, String tag) {
        BaseGameFragment fragment = null;
        switch (tag) {
            case "map":
                mapFragment = MapFragment.newInstance(this);
                mapFragment.setOnTaskSelectListener(this);
                fragment = mapFragment;
                break;
            case "task_list":
                fragment = TasksListFragment.newInstance();
                ((TasksListFragment) fragment).setOnTaskSelectListener(this);
                break;
            case "compass":
                fragment = CompassFragment.newInstance(this);
                break;
            case "clue":
                fragment = NewClueFragment.newInstance(this);
                break;
            case "task_compass":
                fragment = TaskCompassFragment.newInstance(this);
                break;
            case "compass_help":
                fragment = CompassHelpFragment.newInstance();
                break;
            case "task_detail":
                fragment = TaskDetailFragment.newInstance();
                ((TaskDetailFragment) fragment).setOnTaskDetailListener(this);
                break;
            case "task_history":
                fragment = TaskHistoryFragment.newInstance();
                break;
            case "team_message":
                fragment = TripMessageFragment.newInstance();
                break;
            case "locationtask_finish":
                fragment = LocationTaskFinishFragment.newInstance();
                break;
            case "team_rank_detail":
                fragment = TeamCompleteDetailFragment.newInstance();
                break;
            case "trip_finish":
                fragment = CompleteOfficialTripFragment.newInstance();
                break;
            case "trip_finish_bottom":
                if (trip != null){
                    fragment = CompleteOfficialTripBottomFragment.newInstance();
                    // The bottom finish screen is registered as the map's screenshot listener when
                    // the map exists.
                    if (mapFragment != null) {
                        mapFragment.setMapScreenShotLinstener((CompleteOfficialTripBottomFragment)fragment);
                    }
                }
                break;
            case "view_trip_end_dialog":
                fragment = TripEndFragment.newInstance();
                break;
            case "team_package":
                fragment = TeamPackageFragment.newInstance();
                break;
            default:
                break;
        }
        if (fragment != null) {
            trans.add(R.id.fragment_host, fragment, tag);
        }
        return fragment;
    }

    /**
     * With includeCreate false this is a plain lookup that may return null. With it set, a missing
     * fragment is created and added, and each fragment found or created receives the parameters.
     */
    private BaseGameFragment findFragmentByTag(FragmentTransaction trans, String tag, boolean includeCreate, Object... params) {
        BaseGameFragment fragment = (BaseGameFragment) fragmentManager.findFragmentByTag(tag);
        if (!includeCreate) {
            return fragment;
        }
        if (fragment == null) {
            fragment = createFragmentByTag(trans, tag);
        }
        fragment.setParameters(params);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putParcelable("mTrip", trip);
        outState.putParcelable("mRankBean", tripRank);
        outState.putParcelable("myTeam", myTeam);
        outState.putParcelable("msMyGPS", myGps);
    }
}
