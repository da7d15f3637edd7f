/*
 * Shows one trip's details and leads the user from there into the game. Each resume refetches the
 * trip; replies arrive in onSuccess, dispatched by API path, and fill the header (an image, or a
 * cached looping video sized through videoHandler), the team panels and the go button label. That
 * label also depends on comparing the server file list with the database and with the skin zip.
 * Pressing go checks permissions and free storage, downloads missing resources and the skin, and
 * unzips it. It then checks membership, remaining time, team size, start code and location mode
 * before launching the game.
 */
package cn.com.elnetor.app.itasktour.event;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.account.LoginActivity;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.funbase.CacheFilesBean;
import cn.com.elnetor.app.itasktour.funbase.CoverConfig;
import cn.com.elnetor.app.itasktour.funbase.MessageBaseBean;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.receiver.NotificationReceiver;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import com.blankj.utilcode.util.SpanUtils;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ResourceDownloader;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.SkinDownloader;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import cn.com.elnetor.app.itasktour.util.ThemeLauncher;
import cn.com.elnetor.app.itasktour.util.zip.IZipCallback;
import cn.com.elnetor.app.itasktour.util.zip.ZipManager;
import cn.com.elnetor.app.itasktour.view.CircleProgressView;
import cn.com.elnetor.app.itasktour.view.CornerLabelView;
import cn.com.elnetor.app.itasktour.view.DragFloatActionView;
import cn.com.elnetor.app.itasktour.view.MarqueeTextView;
import cn.com.elnetor.app.itasktour.view.MyJzvdStd;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.dialog.DialogHelper;
import cn.com.elnetor.app.itasktour.view.game.CreateTeamView;
import cn.com.elnetor.app.itasktour.view.game.MyTeamView;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class EventDetailAty extends BaseActivity{
    /**
     * Set once the looping cover video has been started, so later fillTripInfo calls (one per
     * resume) do not restart it.
     */
    boolean videoStarted;

    private LoadingPopupView loadingDialog;

    private RelativeLayout rlLeft;

    private TextView instructionTv;

    private TextView dateTv;

    private TextView titleTv;

    private TextView teamSetNameTv;

    private TextView startLocationTv;

    private TextView designerNameTv;

    private ImageView designerAvatar;

    private TextView teamPlayerCountTv;

    private DragFloatActionView clearEventBtn;

    private TextView goBtn;

    private MyTeamView myTeamView;

    private CreateTeamView createTeamView;

    private RelativeLayout headLayout;

    private ImageView coverImage;

    private MyJzvdStd videoPlayer;

    private CornerLabelView cornerLabel;

    private View joinedLayer;

    private View topBackView;

    /**
     * Current team; filled from the trip, from team requests or from onActivityResult, and read by
     * launchGame, checkCanStart and the location choice.
     */
    private TeamInfoBean myTeam;

    /**
     * Latest trip detail; package-visible because SkinDownloadCallback reads its skin id and
     * update time.
     */
    TripBean trip;

    /**
     * Trip id from the launching intent or the saved state; loadTripById closes the screen when it
     * is empty.
     */
    private String tripId;

    //-1：未知；0：正式队伍；1：测试队伍
    private int teamType = -1;

    /**
     * Set after a team was picked in the child screen (request code 4) so refreshTeamState opens
     * the team panel; cleared in onPause.
     */
    private boolean teamChanged;

    /**
     * Video cache server created lazily by getProxy and shut down in onDestroy.
     */
    private HttpProxyCacheServer proxyServer;

    private String coverImgUrl;

    /**
     * URLs from the cached-file list whose file is absent from the resource folder; filled by
     * getResourceStatus and rebuilt by prepareResources.
     */
    private Set<String> missingFiles;

    /**
     * Static weak handle to the latest instance; getProxy stores the proxy through it, and
     * onDestroy clears it only when it still points to the closing instance.
     */
    private static WeakReference<EventDetailAty> activityRef;

    /**
     * File list and total size from the cachefiles reply; checkAndStart and the download steps
     * read it when resourceStatus is 1 or 2.
     */
    private CacheFilesBean cacheFiles;

    /**
     * Progress dialog for resource downloads; closed through dismissPopups.
     */
    private BasePopupView resourceDialog;

    /**
     * Progress dialog for the skin zip, kept apart from resourceDialog so each can be closed on
     * its own.
     */
    private BasePopupView downloadDialog;

    /**
     * The progress views below point at whichever dialog was built last, resource or skin;
     * progressView is package-visible so SkinDownloadCallback can move it.
     */
    private MarqueeTextView progressText;

    CircleProgressView progressView;

    private TextView cancelBtn;

    private BasePopupView startCodeDialog;

    /**
     * Set only from the cachefiles reply, and reset to 0 after a skin unzip that followed a
     * resource download.
     */
    private int resourceStatus;//资源状态 0：本地资源最新；1：尚无本地文件需要下载全部文件；2：云上有更新需要更新

    /**
     * 彩蛋---连续点击清除活动数据
     */
    private final int clickLimit = 6;//总点击次数
    private final long tapIntervalMs = 1500L;//总点击间隔
    /**
     * Window of the last six tap times, oldest at index 0; it starts as zeros, which lie far
     * behind uptimeMillis, so six real taps are needed before the first trigger.
     */
    private long[] tapTimes = new long[clickLimit];

    /**
     * Builds the screen and reads the trip id and team type; the trip itself is loaded in
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        // Stored before anything calls getProxy, which reaches the proxy through this reference.
        activityRef = new WeakReference<>(this);
        ImmersionBar.with(this).transparentBar().fitsSystemWindows(false).navigationBarColor(R.color.main_black).init();
        initLoadingDialog();
        tripId = getIntent().getStringExtra("bundle.trip.id");//从Intent中获取活动Id
        // The team type comes through the shared AppConfig store, not the intent; a missing value
        // means unknown (-1), and fillTripInfo then works it out from the team.
        Integer teamTypeInt = (Integer) AppConfig.getInstance().getObject("bundle.team.type");
        if(teamTypeInt == null){
            teamType = -1;
        }else {
            teamType = teamTypeInt;
        }
        initView();
    }

    /**
     * Keeps the trip id under the same key as the intent extra so a recreated screen can fetch the
     * same trip.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(trip != null){
            outState.putString("bundle.trip.id", trip.getId()+"");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String activityId = savedInstanceState.getString("bundle.trip.id");
        if(!TextUtils.isEmpty(activityId)){
            tripId = activityId;
            // The reply lands in the simpleTripDetail branch of onSuccess.
            HttpRequestHelper.getInstance().getSimpleTripDetailById(activityId,this);
        }
    }

    /**
     * Square loading popup whose side is 24% of the screen width, capped at 102.72 dp for both
     * width and height; e.g. a 1080 px wide screen gives 259 px unless the cap is smaller.
     */
    private void initLoadingDialog(){
        int width = (int) (ScreenUtils.getScreenWidth() * 0.24);
        int height = XPopupUtils.dp2px(this, 102.72F);
        XPopup.Builder builder = new XPopup.Builder(this).popupWidth(width).maxWidth(height).popupHeight(width).maxHeight(height)
                .shadowBgColor(Color.parseColor("#40000000"));
        Boolean no = Boolean.FALSE;
        loadingDialog = builder.hasShadowBg(no).dismissOnBackPressed(Boolean.TRUE).dismissOnTouchOutside(no).isLightStatusBar(true).isViewMode(false)
                .asLoading(null, R.layout.xpopup_loading_dialog);
    }


    /**
     * Looks up every view and then attaches click handlers, so it must run after setContentView.
     */
    private void initView(){
        cornerLabel = findViewById(R.id.cornerLabelView);
        joinedLayer = findViewById(R.id.joined_layer);
        headLayout = findViewById(R.id.headRl);

        coverImage = findViewById(R.id.iv_event_detail_img);
        videoPlayer = findViewById(R.id.jz_video);

        designerAvatar = findViewById(R.id.iv_event_detail_designer_avatar);

        titleTv = findViewById(R.id.tv_event_title);
        teamSetNameTv = findViewById(R.id.teamSetName);
        dateTv = findViewById(R.id.tv_event_date);

        startLocationTv = findViewById(R.id.tv_event_start_location);
        designerNameTv = findViewById(R.id.tv_event_detail_designer_name);

        rlLeft = findViewById(R.id.rl_left);

        instructionTv = findViewById(R.id.tv_event_instruction);

        teamPlayerCountTv = findViewById(R.id.tv_team_player_count1);
        goBtn = findViewById(R.id.tv_team_go);

        myTeamView = findViewById(R.id.view_myteam);

        createTeamView = findViewById(R.id.view_createteam);

        clearEventBtn = findViewById(R.id.clear_event_btn);
        topBackView = findViewById(R.id.topBacView);

        bindClicks();
    }

    /**
     * Runs on the main thread, which builds the activity, and receives probeVideoSize's result
     * there; what holds the aspect class and the bundle holds the rotation-corrected width and
     * height.
     */
    private Handler videoHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ViewGroup.LayoutParams params = headLayout.getLayoutParams();
            Bundle bundle = msg.getData();
            float w = bundle.getFloat("videoWidth");
            float h = bundle.getFloat("videoHeight");
            switch (msg.what){
                // Wider than 2:1: only the display type changes and the header keeps its height.
                case 3:
                    Jzvd.setVideoImageDisplayType(0);
                    break;
                // Ratio 1 or less: the raw video height is used and then clamped by animateHeader;
                // e.g. 720x1280 gives 1280, clamped to the screen width.
                case 2:
                    Jzvd.setVideoImageDisplayType(0);
                    int height2 = (int) h;
                    params.height = height2;
                    animateHeader(height2);
                    break;
                // Ratio above 1 up to 2: the height is scaled to the full screen width, e.g.
                // 1920x1080 on a 1080 px screen gives 1080*1080/1920 = 607.
                case 1:
                    Jzvd.setVideoImageDisplayType(2);
                    int height = (int) (h * ScreenUtils.getScreenWidth() / w);
                    animateHeader(height);
                    break;
            }
        }
    };

    /**
     * 以动画改变头部高度，高度限定在 ScreenUtils.getScreenWidth() 的一半到全部之间
     */
    private void animateHeader(int height){
        // Clamps to [W/2, W] with W the screen width; with W = 1080, 400 becomes 540, 800 stays
        // 800 and 1300 becomes 1080.
        int target = height >= ScreenUtils.getScreenWidth() / 2 && height <= ScreenUtils.getScreenWidth() ? Math.max(height, ScreenUtils.getScreenWidth() / 2)
                : height > ScreenUtils.getScreenWidth() ? ScreenUtils.getScreenWidth() : ScreenUtils.getScreenWidth() / 2;
        // Animates from the current laid-out height, writing each frame's value into the layout
        // params and requesting layout.
        ValueAnimator animator = ValueAnimator.ofInt(headLayout.getHeight(), target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                headLayout.getLayoutParams().height = value;
                headLayout.requestLayout();
            }
        });
        animator.setDuration(400L);
        animator.start();
    }

    /**
     * 打开选中的行程：iTaskTourManager 里的 selectTrip，没有时取 bundle.trip.id
     */
    public static void startEventDetailAty(Context context) {
        // Falls back to the stored bundle id when no trip is selected in the manager.
        TripBean selectTrip = cn.com.elnetor.app.itasktour.application.iTaskTourManager.getInstance().selectTrip;
        start2(context, selectTrip != null ? String.valueOf(selectTrip.getId())
                : String.valueOf(cn.com.elnetor.app.itasktour.application.iTaskTourManager.getInstance().getBundleData("bundle.trip.id")));
    }

    /**
     * Opens the screen with NEW_TASK and CLEAR_TOP, so a running instance in the task is brought
     * back with the screens above it closed; the slide transition is applied only when the caller
     * is an Activity.
     */
    public static void start2(Context context, String tripId){
        Intent intent = new Intent(context, EventDetailAty.class);
        intent.putExtra("bundle.trip.id", tripId);
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
        }
    }

    private void bindClicks(){
        //设置点击事件
        rlLeft.setOnClickListener(this::onBackClicked);
        clearEventBtn.setOnClickListener(this::onClearClicked);
        teamPlayerCountTv.setOnClickListener(this::onTeamClicked);
        goBtn.setOnClickListener(this::onLocationClicked);
        // The location row doubles as the hidden tap target for clearing trip data.
        findViewById(R.id.locationLl).setOnClickListener(this::onSecretTap);
    }

    private void onBackClicked(View v){
        finish();
    }

    private void onClearClicked(View v){
        showClearDataDialog();
    }

    /**
     * With a team, the button toggles the team panel and, on opening, refreshes the team half a
     * second later through RefreshTeamTask. Without a team it opens team creation, or the login
     * screen when signed out. trip must already be loaded.
     */
    private void onTeamClicked(View v){
        if(trip.getMyTeamId() > 0){
            if(myTeamView.getVisibility() == View.VISIBLE){
                myTeamView.disappear();
            } else {
                myTeamView.appear();
                myTeamView.postDelayed(new RefreshTeamTask(this), 500);
            }
        } else {
            if(CommonUtil.isLogin()){
                createTeamView.appear(null, trip, teamType);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * 名单内的用户在时限内连续点击后清除活动数据
     */
    private void onSecretTap(View v){
        // Only user ids listed in the clear_activity_data array resource can use the hidden clear.
        String[] allowedIds = getResources().getStringArray(R.array.clear_activity_data);
        if (allowedIds.length != 0) {
            UserInfoBean myInfo = UserInfoBean.getMyInfo();
            if (myInfo != null) {
                String myId = String.valueOf(myInfo.getId());
                if (Arrays.asList(allowedIds).contains(myId)) {
                    // Shifts the window left and appends now. If the oldest of the six taps is at
                    // most 1500 ms old, all six fell inside that span; e.g. taps at 0, 200 … 1000
                    // ms trigger, since 0 >= 1000 - 1500. The literals equal tapIntervalMs and
                    // clickLimit.
                    System.arraycopy(tapTimes, 1, tapTimes, 0, tapTimes.length - 1);
                    tapTimes[tapTimes.length - 1] = SystemClock.uptimeMillis();
                    if (tapTimes[0] >= SystemClock.uptimeMillis() - 1500L) {
                        // A fresh window means six more taps are needed for the next clear.
                        tapTimes = new long[6];
                        clearTripData();
                    }
                }
            }
        }
    }

    /**
     * Needs a loaded trip and a joined team; the server reply is handled by the deleteall branch
     * of onSuccess.
     */
    private void clearTripData(){
        if (trip == null) {
            ToastUtil.show("活动数据获取失败，请重试");
            return;
        }
        if (trip.getMyTeamId() == 0L) {
            ToastUtil.show("您还没有加入队伍");
            return;
        }
        HttpRequestHelper.getInstance().clearTripAllData(trip, trip.getMyTeamId(), this);
    }

    /**
     * Confirm dialog laid out on a 300:161 design: the width is 80% of the screen capped at 342.4
     * dp, and the height is width*161/300 (0.53666…). Confirm clears the trip data and cancel does
     * nothing.
     */
    private void showClearDataDialog(){
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int width1 = XPopupUtils.dp2px(this, 342.4f);
        int height = (int) (width * 0.5366666666666667);
        int height1 = (int) (width1 * 0.5366666666666667);
        ConfirmPopupView dialog = new XPopup.Builder(EventDetailAty.this)
                .autoOpenSoftInput(false)
                .popupWidth(width)
                .maxWidth(width1)
                .popupHeight(height)
                .maxHeight(height1)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(false)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm("", getString(R.string.msg_clear_test_data_progress),
                        getString(R.string.msg_clear_test_data_save), getString(R.string.msg_clear_test_data_clear),
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                clearTripData();
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        }, false, R.layout.xpopup_common_content_button_dialog);
        dialog.show();
        RelativeLayout dialogbg = dialog.getRootView().findViewById(R.id.dialog_bac);
        dialogbg.setBackgroundResource(R.drawable.xpopup_dialog_bac);

        TextView contentTv = dialog.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentTv.getLayoutParams();
        // Sizes scale the design units to the smaller of each width and height pair; e.g. width
        // 864 and height 463 give a top margin of 463*20/161 = 57 and a button row 864*240/300 =
        // 691 wide.
        params.topMargin = Math.min(height, height1) * 20 / 161;
        params.leftMargin = Math.min(width, width1) * 30/300;
        params.rightMargin = Math.min(width, width1) * 30/300;
        params.height = Math.min(height, height1) * 66 / 161;
        contentTv.setLayoutParams(params);

        LinearLayout bottomLl = dialog.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams buttonlp = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        buttonlp.leftMargin = Math.min(width, width1) * 30/300;
        buttonlp.rightMargin = Math.min(width, width1) * 30/300;
        buttonlp.bottomMargin = Math.min(height, height1) * 20 / 161;
        buttonlp.width = Math.min(width, width1) * 240/300;
        buttonlp.height = Math.min(height, height1) * 44 / 161;
        buttonlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLl.setLayoutParams(buttonlp);
    }

    /**
     * Refetches the team only when one is joined; the reply lands in the teams branch of
     * onSuccess, which redraws the team state.
     */
    final void refreshTeam(){
        if(trip != null && trip.getMyTeamId() > 0){
            HttpRequestHelper.getInstance().getMyTeam(trip, this);
        }
    }

    /**
     * Ignores taps within 800 ms of the last one, then asks for location and storage permissions;
     * PermissionResultCallback moves on to checkAndStart only when all are granted.
     */
    private void onLocationClicked(View v){
        //防止重复点击
        if(ClickUtils.isFastClick(v,800)){
            return;
        }
        XXPermissions.with(this)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new PermissionResultCallback(this));
    }
    /**
     * Go-button flow. When the trip uses cached files and resources or skin need fetching, it
     * shows a progress dialog and rechecks getResourceStatus: 0 means only the skin is stale, so
     * loadSkin runs alone, otherwise prepareResources downloads first. Otherwise it requires a
     * team and a skin URL, refetches the trip and calls loadSkin.
     */
    final void checkAndStart(){
        if(trip == null){
            ToastUtil.show("活动数据出错，请重试");
            return;
        }
        // Free bytes on the data partition decide whether the flow may continue.
        File file = Environment.getDataDirectory();
        StatFs statFs = new StatFs(file.getPath());
        long availableMemory = statFs.getAvailableBytes();
        //判断所有资源状态
        if(trip.getCachefile() == 1 &&(resourceStatus ==1 || resourceStatus == 2)){
            //资源文件存在没下载或需要更新的
            //判断storage
            if(availableMemory <= cacheFiles.getFilesSize() + 100 * 1024 * 1024L){
                // Needs the list's total size plus 100 MiB of headroom; e.g. a 50 MiB list
                // requires more than 150 MiB free, otherwise a notice says download or update is
                // impossible.
                PopupUtils.showContentBtn(this,1,"",
                        "手机剩余储存空间不足\n无法"+(resourceStatus ==1?"下载资源 ":"更新资源 ") ,true, "", getString(R.string.i_got_it),165, 68);
                return;
            }
            //显示开始下载
            resourceDialog = DialogHelper.getInstance().getLoadingWithTextDialog(EventDetailAty.this);
            progressText = resourceDialog.findViewById(R.id.tv_content);
            progressView = resourceDialog.findViewById(R.id.circleProgress);
            cancelBtn = resourceDialog.findViewById(R.id.tv_cancel_1);
            // The label says download or update and appends the list size, in a highlight color,
            // when it is above zero.
            SpanUtils.with(progressText)
                    .append(resourceStatus == 1?"正在下载资源 ":"正在更新资源 ")
                    .append(cacheFiles.getFilesSize()>0?"("+CommonUtil.bytes2kb(cacheFiles.getFilesSize()) + ")":"")
                    .setForegroundColor(-12866817)
                    .create();
            progressView.setNormalColor(getColor(R.color.dialog_progress_normal_color));
            progressView.setProgressColor(-9713937, -12866817, -12866817, -9713937);
            progressView.setShowTick(false);
            // Cancel closes the dialog and stops the whole resource batch.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissPopupsOnUi(true,false);
                    ResourceDownloader.getInstance().cancel();
                }
            });
            //开始下载---资源和皮肤
            if(getResourceStatus(trip.getMyTripModelId()) == 0){
                //皮肤单独下载
                loadSkin();
            }else {
                //下载资源,下载完成后加载皮肤
                prepareResources();
            }
        }else {
            //判断storage
            if(availableMemory <= 100 * 1024 * 1024L){
                // Without downloads, 100 MiB of free space is still required to start.
                PopupUtils.showContentBtn(this,1,"",
                        "手机剩余储存空间不足\n无法开始活动" ,true, "", getString(R.string.i_got_it),165, 68);
                return;
            }
            //判断是否有创建队伍
            if(trip.getMyTeamId() == 0){
                // With no team yet, the creation view opens instead of starting.
                ToastUtil.show(getString(R.string.pls_create_team_first));
                //显示创建队伍
                createTeamView.appear(null, trip, teamType);
                return;
            }
            //重新拉取活动详情后加载皮肤
            if(trip.getSkinResourceUrl() == null || "null".equals(trip.getSkinResourceUrl()) || "".equals(trip.getSkinResourceUrl())){
                // A skin URL that is null, empty or the text null stops the start.
                XToastUtil.showNormalToast(this,"没有皮肤包信息");
                return;
            }
            // The loading popup stays up until loadSkin or a later step dismisses it.
            if(!loadingDialog.isShow()){
                loadingDialog.show();
            }
            // Refetches the trip so loadSkin sees the current skin id, URL and update time; the
            // reply replaces the trip field, and failures only dismiss the popup.
            HttpRequestHelper.getInstance().getSimpleTripDetailWithFlag(String.valueOf(trip.getId()),false,new ApiCallback() {
                @Override
                public void onSuccess(String json, String api, int resultCode) {
                    trip = TasktourApplication.getGson().fromJson(json, TripBean.class);
                    loadSkin();
                }

                @Override
                public void onError(String err, String api, int resultCode) {
                    XToastUtil.showNormalToast(EventDetailAty.this,"获取皮肤包信息失败");
                    runOnUiThread(()-> loadingDialog.dismiss());
                }

                @Override
                public void onBadNetwork(String err) {
                    runOnUiThread(()-> loadingDialog.dismiss());
                }

                @Override
                public void onRequest(String api, boolean s1, boolean s2) {

                }
            });
        }
    }
    /**
     * Dialogs are also closed from download and unzip callbacks, so the work is posted to the main
     * thread; the flags pick the resource dialog, the skin dialog or both.
     */
    final void dismissPopupsOnUi(boolean resourceDialog, boolean downloadDialog){
        runOnUiThread(()-> dismissPopups(resourceDialog, downloadDialog));
    }
    /**
     * The parameters shadow the fields, hence this. on the dialog fields; a dialog that was never
     * built or is not showing is left alone.
     */
    private void dismissPopups(boolean resourceDialog, boolean downloadDialog){
        if(resourceDialog){
            if(this.resourceDialog != null && this.resourceDialog.isShow()){
                this.resourceDialog.dismiss();
            }
        }
        if(downloadDialog){
            if(this.downloadDialog != null && this.downloadDialog.isShow()){
                this.downloadDialog.dismiss();
            }
        }
    }
    /**
     * 显示加载资源包的提示
     */
    private void showLoadingResource(){
        progressText.setText("正在加载资源包...");
    }
    /**
     * 显示下载资源包的提示
     */
    private void showDownloadingResource(){
        progressText.setText("正在下载资源包...");
    }
    /**
     * 下载资源并显示进度
     *
     * @param missingFiles
     * @param dirPath
     */
    private void downloadResources(Set<String> missingFiles, String dirPath) {
        // Downloads every missing URL into dirPath. onFailure and onComplete close the resource
        // dialog through dismissPopupsOnUi, and onProgress posts to the main thread.
        ResourceDownloader.getInstance().download(missingFiles, FileUtils.getFileByPath(dirPath), new ResourceDownloader.DownloadListener() {
            @Override
            public void onSuccess(File file) {

            }

            @Override
            public void onFailure(String url, String errorMessage) {
                // Errors starting with Request failed unknown get no toast; the others map to a
                // message, and a timeout also cancels the remaining downloads.
                if(!errorMessage.startsWith("Request failed unknown")) {
                    String msg;
                    if ("Connection timed out".equals(errorMessage)) {
                        ResourceDownloader.getInstance().cancel();
                        msg = "下载超时，网络状况可能不好";
                    } else if ("Connection refused".equals(errorMessage)) {
                        msg = "下载连接异常";
                    } else if ("Certificate validation failed".equals(errorMessage)) {
                        msg = "证书验证错误";
                    } else {
                        msg = "未知类型错误";
                    }
                    ToastUtils.showShort(msg);
                }
                // The partial file is deleted by the URL's last path segment, the same name the
                // existence checks use.
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                FileUtils.delete(dirPath + "/" + fileName);
                dismissPopupsOnUi(true,false);
            }

            private void updateProgress(int progress){
                progressView.setProgress(progress);
            }

            @Override
            public void onProgress(int progress) {
                EventDetailAty.this.runOnUiThread(()-> updateProgress(progress));
            }

            @Override
            public void onComplete() {
                LogUtils.e("全部文件下载完成");
                // The list is written to the database (updated when a row for this model exists,
                // saved otherwise), so its updateDate is what later checks compare; then the skin
                // step runs on the main thread.
                dismissPopupsOnUi(true,false);
                //保存数据流水
                if(DBManager.getInsatance().getCacheFiles(trip.getMyTripModelId())!=null){
                    //需要更新
                    DBManager.getInsatance().updateCacheFiles(cacheFiles);
                }else {
                    //直接存新的
                    DBManager.getInsatance().saveCacheFiles(cacheFiles);
                }
                EventDetailAty.this.runOnUiThread(()-> loadSkin());
            }
        });
    }
    /**
     * Compares the server list in cacheFiles with the stored one for the model id and adds absent
     * files to missingFiles, which must already exist. It returns 2 when the stored updateDate
     * differs and files are missing, 1 when nothing is stored and files are missing, and 0
     * otherwise. A stored record with the same updateDate returns 0 without looking at the files;
     * e.g. no record and 3 of 5 files absent gives 1 and adds three URLs.
     */
    private int getResourceStatus(long myId) {
        //从db中获取文件流水--与网络对比更新
        CacheFilesBean cacheFilesBean = DBManager.getInsatance().getCacheFiles(myId);
        //根据资源文件更新流水状态，判断是否有更新
        if(cacheFilesBean != null){
            if(!cacheFiles.getUpdateDate().equals(cacheFilesBean.getUpdateDate())){
                //本地更新时间与网络不同，接口更新了
                //判断文件是否被误删除
                List<String> urls = cacheFiles.getData();
                if(urls!=null&&urls.size()>0){
                    for (String url : urls) {
                        String fileName = url.substring(url.lastIndexOf("/") + 1);
                        // Files sit under resource/<model id> in the app's external files folder,
                        // named by the URL's last segment.
                        String dirPath = getExternalFilesDir("resource").getPath() + "/" + trip.getMyTripModelId();
                        if(!FileUtils.isFileExists(dirPath + "/" + fileName)) {
                            //文件缺失---需要重新下载
                            missingFiles.add(url);
                        }
                    }
                    if(missingFiles.size()>0){
                        return 2;//有更新需要下载
                    }
                }
            }
        }else {//需要下载全部文件
            List<String> urls = cacheFiles.getData();
            if(urls!=null&&urls.size()>0){
                for (String url : urls) {
                    String fileName = url.substring(url.lastIndexOf("/") + 1);
                    String dirPath = getExternalFilesDir("resource").getPath() + "/" + trip.getMyTripModelId();
                    if(!FileUtils.isFileExists(dirPath + "/" + fileName)) {
                        //文件缺失---需要重新下载
                        missingFiles.add(url);
                    }
                }
                if(missingFiles.size()>0){
                    return 1;//尚无本地文件，需要下载全部文件
                }
            }
        }
        return 0;
    }

    /**
     * 对比皮肤资源包，是否下载，是否需要更新
     * @param id
     */
    private int getSkinStatus(int id){
        // The zip is expected at skin/<id>/<id>.zip. It is current (0) when the time stored under
        // skinTime_<id> after a download equals the trip's skin update time; a different time
        // gives 2, and a missing folder or zip gives 1.
        String dirPath = getExternalFilesDir("skin").getPath() + "/" + id;
        String fileName = id + ".zip";
        String filePath = dirPath + "/" + fileName;
        if(FileUtils.isFileExists(dirPath) && FileUtils.isFileExists(filePath)){
            //存在对比文件更新时间
            String timeCache = MMKV.mmkvWithID("skin").decodeString("skinTime_" + id);
            if(trip.getSkinUpdateTime().equals(timeCache)){
                //未更新
                return 0;
            }else {
                //需要更新
                return 2;
            }
        }else {
            //文件不存在
            return 1;
        }
    }
    /**
     * Creates the resource folder, rebuilds missingFiles from the list and hides the loading
     * popup. It then downloads the missing files or, with none missing, goes straight to the skin.
     * A folder that cannot be created ends the flow with a log and the popup hidden.
     */
    private void prepareResources() {
        String dirPath = getExternalFilesDir("resource").getPath() + "/" + trip.getMyTripModelId();
        if (FileUtils.createOrExistsDir(dirPath)) {
            if (missingFiles == null) {
                missingFiles = new HashSet<>();
            }
            // Cleared because getResourceStatus may already have added the same URLs.
            this.missingFiles.clear();
            List<String> urls = cacheFiles.getData();
            if (urls != null && urls.size() > 0) {
                for (String url : urls) {
                    String fileName = url.substring(url.lastIndexOf("/") + 1);
                    if(!FileUtils.isFileExists(dirPath + "/" + fileName)) {
                        this.missingFiles.add(url);
                    }
                }
            }
            runOnUiThread(()-> hideLoadingAfterCheck());
            if(missingFiles!=null && missingFiles.size()>0){
                //开始下载
                downloadResources(missingFiles, dirPath);
            }else {
                //开始下载皮肤
                loadSkin();
            }
        }else {
            LogUtils.e("文件创建失败");
            runOnUiThread(()-> hideLoadingOnDirFail());
        }
    }

    /**
     * 检查皮肤状态
     * id-判断文件是否存在
     * 时间对比--判断需不需要更新
     */
    private void loadSkin(){
        // Closes both progress dialogs first and stores the skin id in the skin store. The zip is
        // then unzipped when present and current, otherwise downloaded; a failed folder creation
        // stops the flow.
        dismissPopupsOnUi(true,true);
        int id = trip.getSkinId();
        MMKV.mmkvWithID("skin").encode("skinId",id);
        String dirPath = getExternalFilesDir("skin").getPath() + "/" + id;
        String fileName = id + ".zip";
        String filePath = dirPath + "/" + fileName;
        if (FileUtils.createOrExistsDir(dirPath)) {
            if (FileUtils.isFileExists(filePath)) {
                //文件存在，判断时间是否相同，是否需要更新
                String timeCache = MMKV.mmkvWithID("skin").decodeString("skinTime_" + id);
                // Same rule as getSkinStatus: equal stored and trip update times mean the local
                // zip is current.
                if(trip.getSkinUpdateTime().equals(timeCache)){
                    //未更新，直接解压缩
                    LogUtils.e("本地和云上资源包相同");
                    unzipSkin(dirPath, fileName);
                }else {
                    //需要更新
                    LogUtils.e("下载资源包");
                    runOnUiThread(()-> hideLoadingOnSkinMissing());
                    downloadSkin(trip.getSkinResourceUrl(),dirPath, fileName);

                }
            }else {
                //文件不存在
                LogUtils.e("下载资源包");
                runOnUiThread(()-> hideLoadingOnDownload());
                downloadSkin(trip.getSkinResourceUrl(),dirPath, fileName);
            }
        }else {
            LogUtils.e("文件夹创建失败");
            runOnUiThread(()-> hideLoadingOnFolderFail());
        }
    }

    /**
     * This and the four helpers below only dismiss the loading popup; each is posted from a
     * different step of the start flow.
     */
    private void hideLoadingAfterCheck() {
        loadingDialog.dismiss();
    }

    private void hideLoadingOnFolderFail() {
        loadingDialog.dismiss();
    }

    private void hideLoadingOnDownload() {
        loadingDialog.dismiss();
    }

    private void hideLoadingOnDirFail() {
        loadingDialog.dismiss();
    }

    private void hideLoadingOnSkinMissing() {
        loadingDialog.dismiss();
    }

    /**
     * 下载皮肤包
     *
     * @param url
     * @param dirPath
     * @param fileName
     */
    private void downloadSkin(String url, String dirPath, String fileName) {
        // Builds a fresh skin dialog and points the shared progress views at it, so
        // SkinDownloadCallback's progress lands here. Cancel closes it and cancels
        // SkinDownloader's current call. The download runs on the IO pool through
        // SkinDownloadTask.
        downloadDialog = DialogHelper.getInstance().getLoadingWithTextDialog(this);
        progressText = downloadDialog.findViewById(R.id.tv_content);
        progressView = downloadDialog.findViewById(R.id.circleProgress);
        cancelBtn = downloadDialog.findViewById(R.id.tv_cancel_1);
        progressText.setText("正在检查资源包...");
        progressView.setProgress(0);
        progressView.setNormalColor(getColor(R.color.dialog_progress_normal_color));
        progressView.setProgressColor(-9713937, -12866817, -12866817, -9713937);
        progressView.setShowTick(false);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopupsOnUi(false,true);
                Call call = SkinDownloader.getInstance().getCall();
                if(call!=null){
                    call.cancel();
                }
            }
        });
        //修改提示文字为下载中
        runOnUiThread(()-> showDownloadingResource());
        ThreadUtils.getIoPool().execute(new SkinDownloadTask(this, url, dirPath, fileName));
    }

    /**
     * Unzips the skin into its own folder. It is called from loadSkin and from
     * SkinDownloadCallback after a download, so its UI work is posted to the main thread.
     */
    final void unzipSkin(String dirPath,String fileName){
        if(downloadDialog != null && downloadDialog.isShow()){
            runOnUiThread(()-> showLoadingResource());
        }
        ZipManager.debug(true);
        ZipManager.unzip(dirPath + "/" + fileName, dirPath, new IZipCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(boolean success, String outputPath) {
                dismissPopupsOnUi(false,true);
                if(success) {
                    // && binds tighter than ||: start directly when the trip has no cached files,
                    // or has them and resources are current. Otherwise files were just fetched, so
                    // the button becomes start and the user taps again; e.g. cachefile 1 with
                    // resourceStatus 2 only relabels.
                    if(trip.getCachefile() == 0 || trip.getCachefile() == 1 && resourceStatus == 0){
                        //校验队伍后启动游戏
                        verifyTeamAndStart();
                    }else{
                        runOnUiThread(()-> hideLoadingOnDownload());
                        resourceStatus = 0;
                        goBtn.setText(R.string.start_to_go_to_game);
                    }
                } else {
                    runOnUiThread(()-> hideLoadingAfterSkinUnzipFail());
                   // A failed unzip deletes the zip and downloads it again; if it cannot be
                   // deleted, the user is asked to retry.
                   if(FileUtils.delete(dirPath + "/" + fileName)){
                       ToastUtil.show("压缩包损坏，即将重新下载皮肤包");
                       downloadSkin(trip.getSkinResourceUrl(),dirPath,fileName);
                   } else {
                       ToastUtil.show("压缩包损坏，请重试");
                   }
                }
            }

            @Override
            public void onProgress(int progress) {
                LogUtils.e(String.valueOf(progress));
            }
        });
    }

    private void hideLoadingAfterSkinUnzipFail() {
        loadingDialog.dismiss();
    }

    /**
     * 拉取队伍信息，确认自己仍在队伍中后再开始
     */
    private void verifyTeamAndStart() {
        // The user must appear among the fetched team's members. Test teams skip the
        // remaining-time request and go to checkCanStart. Other teams request the remaining time,
        // whose reply reaches the remain branch of onSuccess with this activity as callback.
        HttpRequestHelper.getInstance().getMyTeam(trip, new ApiCallback() {
            @Override
            public void onSuccess(String json, String api, int resultCode) {
                runOnUiThread(()-> loadingDialog.dismiss());
                myTeam = TasktourApplication.getGson().fromJson(json, TeamInfoBean.class);
                if (myTeam != null) {
                    boolean isMember = false;
                    for (UserInfoBean member : myTeam.hasMembers) {
                        if (UserInfoBean.getMyInfo().getId().equals(member.getId())) {
                            isMember = true;
                            break;
                        }
                    }
                    if (isMember) {
                        if (myTeam.isTest()) {
                            checkCanStart();
                            return;
                        }
                        HttpRequestHelper.getInstance().getTripRemainTime(trip.getId(), EventDetailAty.this);
                        return;
                    }
                    ToastUtil.show("你已被踢出队伍");
                    exitTrip();
                    return;
                }
                ToastUtil.show("队伍信息为空");
                exitTrip();
            }

            @Override
            public void onError(String err, String api, int resultCode) {
                runOnUiThread(()-> loadingDialog.dismiss());
                // An error for the path api/mobile/teams/0 is treated as removal from the team.
                if ("api/mobile/teams/0".equals(api)) {
                    ToastUtil.show("你已被踢出队伍");
                    exitTrip();
                    return;
                }
                ToastUtil.show("请求队伍信息出错");
            }

            @Override
            public void onBadNetwork(String err) {
                runOnUiThread(()-> loadingDialog.dismiss());
            }

            @Override
            public void onRequest(String api, boolean s1, boolean s2) {

            }
        });
    }

    /**
     * Caches the cover video in the trip model's resource folder, named by the URL's last segment
     * with any query removed; e.g. …/intro.mp4?sig=1 becomes intro.mp4, matching the naming of
     * downloaded resources.
     */
    private HttpProxyCacheServer newProxy() {
        String dirPath = getExternalFilesDir("resource").getPath() + "/" + trip.getMyTripModelId();
        return new HttpProxyCacheServer.Builder(this)
                .cacheDirectory(FileUtils.getFileByPath(dirPath))
                .fileNameGenerator(url -> {
                    String fileName = url.substring(url.lastIndexOf("/") + 1);
                    if(fileName.contains("?")){
                        fileName = fileName.substring(0, fileName.indexOf("?"));
                    }
                    return fileName;
                }).build();
    }

    /**
     * Creates the proxy on first use and reuses it afterwards; it is held on the instance reached
     * through activityRef.
     */
    public HttpProxyCacheServer getProxy() {
        HttpProxyCacheServer proxy;
        if(activityRef.get().proxyServer == null){
            activityRef.get().proxyServer = proxy = newProxy();
        } else {
            proxy = activityRef.get().proxyServer;
        }
        return proxy;
    }

    /**
     * Passes the cover settings to ThemeLauncher.showThemeOnce and stops when it returns false.
     * Otherwise it hands trip and team to GameNewActivity through AppConfig under bundle.trip and
     * bundle.my.team.
     */
    private void launchGame(){
        CoverConfig config = trip.getCoverConfig();
        int myCoverType = config.getCoverType();//coverType
        String myTempCoverImg = config.getCoverImg();
        String myTempCoverAudio = config.getCoverAudio();
        String myTempCoverVideo = config.getCoverVideo();
        boolean myEnableSkip = config.getCoverSkip();

        boolean b = ThemeLauncher.showThemeOnce(EventDetailAty.this, trip, myTeam, teamType, "EventDetailAty", myCoverType, myTempCoverVideo, myTempCoverImg, myTempCoverAudio,
                myEnableSkip);
        if (!b) return;
        if(trip == null || myTeam == null) {
            return;
        }
        Intent intent = new Intent(EventDetailAty.this, GameNewActivity.class);
        AppConfig.getInstance().put("bundle.trip", trip);
        AppConfig.getInstance().put("bundle.my.team", myTeam);
        startActivity(intent);
    }

    /**
     * Hides the team panel at once before the game screen starts.
     */
    private void launchGameAfterLocation() {
        if (myTeamView != null)
            myTeamView.disappearWithoutAnimation();
        launchGame();
    }

    /**
     * Draws the trip and sets the test markers, ignoring a null trip or id 0. A cover with an
     * image extension is shown as an image; anything else plays as a looping video through the
     * caching proxy, started once. Ends with refreshTeamState.
     */
    private void fillTripInfo(TripBean trip) {
        if(trip == null){
            return;
        }
        if (trip.getId() == 0 ){
            return;
        }
        coverImgUrl = trip.getCoverImg();
        boolean isTest = false;
        if(coverImgUrl != null && !coverImgUrl.equals("null") && !coverImgUrl.equals("")){
            // The extension is the text after the last dot, compared without case.
            String suffix = coverImgUrl.substring(coverImgUrl.lastIndexOf('.') + 1);
            if ("png".equalsIgnoreCase(suffix) || "jpg".equalsIgnoreCase(suffix)
                    || "jpeg".equalsIgnoreCase(suffix) || "bmp".equalsIgnoreCase(suffix)
                    || "gif".equalsIgnoreCase(suffix) || "webp".equalsIgnoreCase(suffix)
                    || "tiff".equalsIgnoreCase(suffix) || "heif".equalsIgnoreCase(suffix)
                    || "jfif".equalsIgnoreCase(suffix)) {
                topBackView.setVisibility(View.VISIBLE);
                videoPlayer.setVisibility(View.GONE);
                coverImage.setVisibility(View.VISIBLE);
                ImageLoader.loadRoundedImage(this, trip.getMyTripModelId(),coverImage,CommonUtil.getImagePath(trip.getCoverImg(), null, -1),R.drawable.place_holder_big, R.drawable.place_holder_big,0);
            } else {
                topBackView.setVisibility(View.GONE);
                if (!videoStarted) {
                    coverImgUrl = CommonUtil.getImagePath(coverImgUrl, null, -1);
                    // Playback and probing both use the proxy URL, so the file is cached while it
                    // plays.
                    coverImgUrl = getProxy().getProxyUrl(coverImgUrl);
                    // The size probe runs on its own thread and resizes the header through
                    // videoHandler.
                    probeVideoSize(coverImgUrl);
                    videoPlayer.setVisibility(View.VISIBLE);
                    coverImage.setVisibility(View.GONE);
                    //启动播放器，并循环播放
                    videoPlayer.setUp(coverImgUrl,"");
                    videoPlayer.jzDataSource.looping = true;
                    videoPlayer.startVideo();
                    videoStarted = true;
                }
            }
        }

        Glide.with(this)
                .load(CommonUtil.getImagePath(trip.getArtistAvatar(), null, -1))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .fitCenter()
                .dontAnimate()
                .placeholder(R.drawable.ic_default_head).into(designerAvatar);
        designerNameTv.setText(trip.getArtistFirstName());

        titleTv.setText(trip.getTitle());
        teamSetNameTv.setVisibility(View.GONE);

        String startTimeStr = StringUtils.formatDate(trip.getStartTime());
        String endTimeStr = StringUtils.formatDate(trip.getEndTime());
        // Dates show only when both format to non-empty text; each loses its last three
        // characters, and start type 2 or 3 replaces the start text with a fixed label.
        if((startTimeStr.length() > 0) && (endTimeStr.length() > 0)){
            startTimeStr = startTimeStr.substring(0, startTimeStr.length()-3);
            endTimeStr = endTimeStr.substring(0,endTimeStr.length()-3);
            int startType = trip.getStartType();
            switch (startType){
                case 2:
                    startTimeStr = getString(R.string.coach_start);
                    break;
                case 3:
                    startTimeStr = getString(R.string.code_start);
                    break;
            }
            dateTv.setText(getString(R.string.time_from_to, startTimeStr,endTimeStr));
        }
        startLocationTv.setText(trip.getStartLocation());
        instructionTv.setText(trip.getDescription());

        // Unknown team type: test status is derived from the team. Without a loaded team but with
        // a team id, the team is fetched and its reply sets the type and markers. Without a team
        // id, the user is told they were removed and the screen closes.
        if (teamType == -1) {
            isTest = myTeam != null && myTeam.isTest();
            if (myTeam == null) {
                if (trip.getMyTeamId() > 0) {
                    HttpRequestHelper.getInstance().getMyTeam(trip,new ApiCallback() {

                        @Override
                        public void onSuccess(String json, String api, int resultCode) {
                            myTeam = TasktourApplication.getGson().fromJson(json, TeamInfoBean.class);
                            if(myTeam != null){
                                if(myTeam.isTest()) {
                                    teamType = 1;
                                    cornerLabel.setVisibility(View.VISIBLE);
                                    clearEventBtn.setVisibility(View.VISIBLE);
                                } else {
                                    teamType = 0;
                                    cornerLabel.setVisibility(View.GONE);
                                    clearEventBtn.setVisibility(View.GONE);
                                }
                            }else {
                                teamType = 0;
                                cornerLabel.setVisibility(View.GONE);
                                clearEventBtn.setVisibility(View.GONE);
                            }
                            refreshTeamState(trip);
                        }

                        @Override
                        public void onError(String err, String api, int resultCode) {
                            ToastUtil.show("活动信息请求失败");
                        }

                        @Override
                        public void onBadNetwork(String err) {

                        }

                        @Override
                        public void onRequest(String api, boolean s1, boolean s2) {

                        }
                    });
                }else {
                    ToastUtil.show("您已被踢出,请重新扫码");
                    exitTrip();
                    return;
                }
            } else {
                isTest = myTeam.isTest();
            }
        } else {
            // A known type counts as test for any value other than 0.
            if (teamType != 0)
                isTest = true;
        }
        // While a fetch is pending isTest stays false, so the markers stay hidden until the reply
        // shows them.
        if(isTest) {
            cornerLabel.setVisibility(View.VISIBLE);
            clearEventBtn.setVisibility(View.VISIBLE);
        } else {
            cornerLabel.setVisibility(View.GONE);
            clearEventBtn.setVisibility(View.GONE);
        }
        refreshTeamState(trip);
    }

    /**
     * Reads the video's size, rotation and duration on a new thread, keeps a poster frame for
     * onRestart and sends the size class to videoHandler. Any failure zeroes the size, shows an
     * error toast and sends nothing; the retriever is released in every case.
     */
    private void probeVideoSize(final String path) {
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        new Thread(){
            @Override
            public void run() {
                super.run();
                float videoWidth = 0;
                float videoHeight = 0;
                String rotationInfo = null;
                float videoTime = 0;
                try {
                    retriever.setDataSource(path);
                    LogUtils.e(retriever.extractMetadata("duration"));
                    posterBitmaps[0] = retriever.getFrameAtTime(1000L, 3);
                    videoTime = Float.parseFloat(retriever.extractMetadata("duration"));
                    videoWidth = Float.parseFloat(retriever.extractMetadata("video_width"));
                    rotationInfo = String.valueOf(retriever.extractMetadata("rotate"));
                    videoHeight = Float.parseFloat(retriever.extractMetadata("video_height"));
                } catch (Exception e) {
                    videoTime = 0;
                    videoWidth = 0;
                    videoHeight = 0;
                    ToastUtil.show(getString(R.string.error_video_uri));
                } finally {
                    LogUtils.e("dev","视频的宽：  " + videoWidth);
                    LogUtils.e("dev","视频的高：  " + videoHeight);
                    LogUtils.e("dev","视频的方向角度：  " + rotationInfo);
                    LogUtils.e("dev","视频的长度：  " + videoTime);
                    if(videoWidth != 0  && videoHeight != 0 ){
                        float w = 0;
                        float h = 0;
                        // A 90 or 270 degree rotation swaps width and height so the ratio matches
                        // what is shown.
                        if("90".equals(rotationInfo) || "270".equals(rotationInfo)){
                            w = videoHeight;
                            h = videoWidth;

                        } else {
                            w = videoWidth;
                            h = videoHeight;
                        }
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putFloat("videoWidth",w);
                        bundle.putFloat("videoHeight",h);
                        message.setData(bundle);

                        // The ratio w/h is rounded half-up to two places: above 2 gives 3, up to 1
                        // gives 2, and anything between gives 1; e.g. 1920/1080 = 1.78 gives 1.
                        BigDecimal b1 = new BigDecimal(Double.toString(w));
                        BigDecimal b2 = new BigDecimal(Double.toString(h));
                        double result = b1.divide(b2,2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        if(result >2){
                            message.what = 3;
                        }else if(result <= 1){
                            message.what = 2;
                        }else if(result >1 && result <= 1.5){
                            message.what = 1;
                        }else if(result >1.5 && result <= 2){
                            message.what = 1;
                        }
                        videoHandler.sendMessage(message);
                    }
                    retriever.release();
                }
            }
        }.start();
    }

    /**
     * Same 300:161 layout as the clear dialog. Confirm turns the location range check off and
     * cancel turns it on; both then start the game.
     */
    private void showRealLocationDialog(){
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int height = (int) (width * 0.5366666666666667);
        int width1 = XPopupUtils.dp2px(this, 342.4f);
        int height1 = (int) (width1 * 0.5366666666666667);
        ConfirmPopupView dialog = new XPopup.Builder(EventDetailAty.this)
                .autoOpenSoftInput(false)
                .popupWidth(width)
                .maxWidth(width1)
                .popupHeight(height)
                .maxHeight(height1)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(false)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm("", getString(R.string.msg_location_limit_set),
                        getString(R.string.msg_location_limit_on), getString(R.string.msg_location_limit_off),
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                AppConfig.getInstance().checkLocationRange = false;
                                launchGameAfterLocation();
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                AppConfig.getInstance().checkLocationRange = true;
                                launchGameAfterLocation();
                            }
                        }, false, R.layout.xpopup_common_content_button_dialog);
        dialog.show();
        RelativeLayout dialogbg = dialog.getRootView().findViewById(R.id.dialog_bac);
        dialogbg.setBackgroundResource(R.drawable.xpopup_dialog_bac);

        TextView contentTv = dialog.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentTv.getLayoutParams();
        params.topMargin = Math.min(height, height1) * 20 / 161;
        params.leftMargin = Math.min(width, width1) * 30/300;
        params.rightMargin = Math.min(width, width1) * 30/300;
        params.height = Math.min(height, height1) * 66 / 161;
        contentTv.setLayoutParams(params);

        LinearLayout bottomLl = dialog.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams buttonlp = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        buttonlp.leftMargin = Math.min(width, width1) * 30/300;
        buttonlp.rightMargin = Math.min(width, width1) * 30/300;
        buttonlp.bottomMargin = Math.min(height, height1) * 20 / 161;
        buttonlp.width = Math.min(width, width1) * 240/300;
        buttonlp.height = Math.min(height, height1) * 44 / 161;
        buttonlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLl.setLayoutParams(buttonlp);
    }

    /**
     * Only test teams may choose; all others start with the location range check on.
     */
    private void checkLocationThenStart() {
        if (myTeam != null && myTeam.isTest()) {
            showRealLocationDialog();
        } else {
            AppConfig.getInstance().checkLocationRange = true;
            launchGameAfterLocation();
        }
    }

    /**
     * A finished trip opens the game straight away. With a team size limit, the enableStart flag
     * allows starting; otherwise the member count must equal teamMaxpeople exactly, e.g. 3 of 4
     * shows the not-full toast.
     */
    private void checkCanStart(){
        if(trip.isFinish()){
            launchGame();
        }else {
            if(trip.getLimitTeampeople()){
                if(trip.isEnableStart()){
                    startTripFlow();
                }else{
                    boolean isMeet = myTeam.hasMembers != null && !myTeam.hasMembers.isEmpty() && myTeam.hasMembers.size() == trip.getTeamMaxpeople();
                    if(isMeet){
                        //允许开始
                        startTripFlow();
                    }else {
                        //不允许开始，队伍未满员
                        ToastUtil.show("队伍未满员");
                    }
                }
            }else {
                //不限制人数
                startTripFlow();
            }
        }
    }

    /**
     * Start type 3 requires a start code once per trip and user, with approval kept in the
     * tripStartCode store under tripStartCode_<trip id>_<user id>. Other types go straight to the
     * location step.
     */
    private void startTripFlow() {
        if (trip.getStartType() == 3) {
            //验证授权码
            String key = trip.getId() + "_" + UserInfoBean.getMyInfo().getId();
            MMKV mmkv = MMKV.mmkvWithID("tripStartCode");
            boolean approved = mmkv.decodeBool("tripStartCode_" + key, false);
            if (approved)
                checkLocationThenStart();
            else {
                int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int height = XPopupUtils.dp2px(this, 342.4f);
                // With autoDismiss off, the input stays open after a wrong code; verifyStartCode
                // closes it on a match.
                startCodeDialog = new XPopup.Builder(this)
                        .popupWidth(width)
                        .maxWidth(height)
                        .autoOpenSoftInput(true)
                        .autoDismiss(false)
                        .isDestroyOnDismiss(true)
                        .asInputConfirm(getString(R.string.pls_input_startcode), "", null, getString(R.string.pls_input_startcode),
                                new OnInputConfirmListener() {
                                    @Override
                                    public void onConfirm(String txt) {
                                        verifyStartCode(txt);
                                    }
                                }, null, R.layout.xpopup_common_edit_dialog)
                        .show();
            }
        } else
            checkLocationThenStart();
    }

    /**
     * Compares the trimmed input with the trip's code. A match closes the input, stores approval
     * so later starts skip the prompt, and continues.
     */
    private void verifyStartCode(String txt) {
        if (StringUtils.isEmpty(txt)) {
            ToastUtil.show(getString(R.string.pls_input_startcode));
            return;
        } else if (!txt.trim().equals(trip.getStartCode())) {
            ToastUtil.show(getString(R.string.startcode_error));
        } else {
            if (startCodeDialog != null && startCodeDialog.isShow()) {
                startCodeDialog.dismiss();
            }
            String key = trip.getId() + "_" + UserInfoBean.getMyInfo().getId();
            MMKV mmkv = MMKV.mmkvWithID("tripStartCode");
            mmkv.encode("tripStartCode_" + key, true);
            checkLocationThenStart();
        }
    }

    /**
     * Forgets the start-code approval and the stored trip, then finishes after 300 ms.
     */
    private void exitTrip() {
        if (trip.getStartType() == 3) {
            String key = trip.getId() + "_" + UserInfoBean.getMyInfo().getId();
            MMKV mmkv = MMKV.mmkvWithID("tripStartCode");
            mmkv.remove("tripStartCode_" + key);
        }
        AppConfig.getInstance().remove(trip);
        headLayout.postDelayed(this::finish, 300);
    }

    /**
     * The trip parameter shadows the field, and some lines use this.trip. Finished trips only show
     * the review button. With a team id, a team missing from the trip is fetched (its reply calls
     * back here), otherwise the panel gets its data and listeners. Without a team id, the creation
     * view opens and the stored trip and start code are forgotten.
     */
    private void refreshTeamState(TripBean trip){
        if (trip.getFinish()) {
            joinedLayer.setVisibility(View.VISIBLE);
            teamPlayerCountTv.setVisibility(View.GONE);
            goBtn.setVisibility(View.VISIBLE);
            goBtn.setText(getString(R.string.review_trip));
            return;
        }
        boolean hasTeam = trip.getMyTeamId() != 0;
        if(hasTeam){
            myTeam = trip.getMyTeam();
            if(myTeam == null) {
                HttpRequestHelper.getInstance().getMyTeam(trip,this);
            } else {
                myTeamView.setTeamData(this,trip,myTeam);
                myTeamView.setOnTeamDataChangeListener(new MyTeamView.OnTeamDataChangeListener() {
                    // Team edits refetch the trip; leaving sends a LEAVE action whose reply is
                    // handled in onSuccess.
                    @Override
                    public void OnTeamDataChange() {
                        //获取最新队伍信息
                        HttpRequestHelper.getInstance().getSimpleTripDetailById(""+trip.getId(),EventDetailAty.this);
                    }

                    @Override
                    public void onLeaveTeam() {
                        if (myTeam == null) {
                            finish();
                            return;
                        }
                        HttpRequestHelper.getInstance().teamActionById("LEAVE",myTeam.getId(),EventDetailAty.this.trip.getId(),EventDetailAty.this);
                    }
                });
                if(teamChanged) {
                    myTeamView.appear();
                }
            }
            teamPlayerCountTv.setText(getString(R.string.my_team));

        }else {
            teamPlayerCountTv.setText(R.string.let_me_start_a_team);
            myTeamView.disappear();
            //显示并设置创建队伍数据
            createTeamView.appear(null, this.trip, teamType);

            AppConfig.getInstance().remove(this.trip);
            if (trip.getStartType() == 3) {
                String key = this.trip.getId() + "_" + UserInfoBean.getMyInfo().getId();
                MMKV mmkv = MMKV.mmkvWithID("tripStartCode");
                mmkv.remove("tripStartCode_" + key);
            }
        }
        teamPlayerCountTv.setVisibility(View.VISIBLE);
        // Trips without cached files can start at once; for the others the label comes from the
        // cachefiles reply.
        if(trip.getCachefile() == 0){
            goBtn.setText(R.string.start_to_go_to_game);
            goBtn.setVisibility(View.VISIBLE);
            joinedLayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Request 4 returns from team selection. OK with a data key loads the chosen team from
     * AppConfig, stores it on the trip, shows the leader message when the user leads it, and
     * redraws; OK without a key refetches the trip; cancel reopens team creation. Request 5
     * replaces the team only when a key is given.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 4){
            if (resultCode == Activity.RESULT_OK) {
                teamChanged = true;
                String key = data != null ? data.getStringExtra("data") : null;
                if (!StringUtils.isEmpty(key)) {
                    myTeam = (TeamInfoBean) AppConfig.getInstance().getObject(key);
                    trip.setMyTeam(myTeam);
                    trip.setMyTeamId(myTeam.getId());
                    AppConfig.getInstance().saveTrip(trip);
                    //判断是否需要消息弹窗--创建者为队长
                    if (myTeam.getLeaderId() == UserInfoBean.getMyInfo().getId().longValue()) {
                        MessageTeamBean messageTeamBean = new MessageTeamBean();
                        messageTeamBean.setLeadername(UserInfoBean.getMyInfo().getFirstName());
                        messageTeamBean.setTeamid(myTeam.getId());
                        messageTeamBean.setTripid(trip.getId());
                        messageTeamBean.setTeamname(myTeam.getName());
                        messageTeamBean.setLeaderId(UserInfoBean.getMyInfo().getId());
                        messageTeamBean.createActionBean("beleader");
                        messageTeamBean.getActiondata().username = UserInfoBean.getMyInfo().getFirstName();
                        messageTeamBean.getActiondata().userid = UserInfoBean.getMyInfo().getId();
                        messageTeamBean.parser();
                        showMessageTeamTipDialog(messageTeamBean);
                    }
                    //更新ui--活动详情
                    fillTripInfo(trip);
                }else {
                    HttpRequestHelper.getInstance().getSimpleTripDetail(trip.getId(),this);
                }
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                //重新选择队伍
                createTeamView.appear(myTeam, trip, teamType);
            }
        } else if (requestCode == 5) {
            if(resultCode == Activity.RESULT_OK) {
                if(data != null) {
                    String key = data.getStringExtra("data");
                    if (!StringUtils.isEmpty(key)) {
                        myTeam = (TeamInfoBean) AppConfig.getInstance().getObject(key);
                    }
                    trip.setMyTeam(myTeam);
                    AppConfig.getInstance().currentTrip = trip;
                }
            }
        }
    }

    @Override
    public boolean onServiceMessage(MessageBaseBean msg) {
        return super.onServiceMessage(msg);
    }

    /**
     * Back closes, in order, a fullscreen video, the creation view and the team panel before
     * leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (Jzvd.backPress()) {
            return;
        }
        if(createTeamView.getVisibility() == View.VISIBLE) {
            createTeamView.disappear();
            return;
        }

        if(myTeamView.getVisibility() == View.VISIBLE) {
            myTeamView.disappear();
            return;
        }
        super.onBackPressed();
    }

    /**
     * A string mentioning teamid refetches the team. A JSON object whose teamid equals the joined
     * team refetches it only while the team panel is visible.
     */
    @Override
    protected void onUpdateData(Object obj) {
        if(obj == null){
            return;
        }
        if(obj instanceof String && (((String) obj).contains("teamid")) && trip != null){
            //队伍有变动，刷新队伍数据
            refreshTeam();
        }
        if(obj instanceof JSONObject){
            Long teamId = ((JSONObject) obj).optLong("teamid",0L);
            if(trip != null && teamId.equals(trip.getMyTeamId())){
                //同队刷新
                if(myTeamView.getVisibility() == View.VISIBLE){
                    HttpRequestHelper.getInstance().getMyTeam(trip, this);
                }
            }
        }
    }

    /**
     * Shows an in-app notice only for this trip and only while the screen is alive.
     */
    @Override
    protected void showNotificationDialog(NotificationReceiver.NotificationInfo info) {
        if (isDestroyed() || isFinishing() || info == null || trip == null || info.tripId != trip.getId().longValue()) return;
        BasePopupView dialog = PopupUtils.showInsideNoticeDialog(EventDetailAty.this, info.title, info.summary, "我知道了");
        dialog.getRootView().findViewById(R.id.tv_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onError(String err, String api, int resultCode) {
        super.onError(err, api, resultCode);
    }

    /**
     * Routes replies by API path prefix. The LEAVE action is tested before the general teams
     * prefix, which would also match it, so that order must be kept.
     */
    @Override
    public void onSuccess(String json, String api, int resultCode) {
        super.onSuccess(json, api, resultCode);
        if(api.startsWith("api/mobile/teams/action?type=LEAVE")){
            try {
                JSONObject jsonObject = new JSONObject(json);
                int resultNumber = jsonObject.optInt("errorCode");
                String result = jsonObject.optString("message");
                if(resultNumber == 0) {
                    ToastUtil.show(getString(R.string.leave_trip_success));
                    exitTrip();
                } else {
                    ToastUtil.show(result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(api.startsWith("api/mobile/trips/simpleTripDetail")){
            // Finished trips are treated as having no cached files, so no resource check runs;
            // otherwise the file list is requested with the locally stored updateDate.
            trip = TasktourApplication.getGson().fromJson(json, TripBean.class);
            if(trip == null){
                return;
            }
            //存入本地
            DBManager.getInsatance().saveTeamsInTrip(trip);
            AppConfig.getInstance().currentTrip = trip;
            if(trip.isFinish()){
                trip.setCachefile(0);
            }
            if(trip.getCachefile() == 1) {
                //获取版本--流水接口-只当资源为1时请求
                try {
                    CacheFilesBean cahce = DBManager.getInsatance().getCacheFiles(trip.getMyTripModelId());
                    String updateTime = null;
                    if(cahce != null){
                        updateTime = cahce.getUpdateDate();
                    }
                    HttpRequestHelper.getInstance().getCacheFiles(trip.getMyTripModelId(),updateTime,this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            myTeam = trip.getMyTeam();
            fillTripInfo(trip);
        }else if(api.startsWith("api/mobile/teams")){
            // Team replies set the team type from the test flag, save the trip and redraw the team
            // state.
            myTeam = TasktourApplication.getGson().fromJson(json, TeamInfoBean.class);
            if(myTeam != null && trip != null) {
                if (myTeam.isTest()) {
                    teamType = 1;
                } else {
                    teamType = 0;
                }
                trip.setMyTeam(myTeam);
                AppConfig.getInstance().currentTrip = trip;
                AppConfig.getInstance().saveTrip(trip);
                refreshTeamState(trip);
            }
        }else if(api.startsWith("api/mobile/trips/deleteall")) {
            try {
                JSONObject dataObject = new JSONObject(json);
                int errorCode = dataObject.optInt("errorCode", -1);
                // Success clears the theme video record (key trip_team_type_user), zeroes the clue
                // counters and reloads the trip; the start-code approval is removed whether or not
                // clearing succeeded.
                if(errorCode == 0) {
                    //清除主题视频记录
                    SPUtils.getInstance("THEME_VIDEO_PIC").remove(trip.getId()+"_"+trip.getMyTeamId()+"_"+teamType+"_"+ UserInfoBean.getMyInfo().getId());
                    //清除线索数据
                    MMKV mmkv = MMKV.mmkvWithID("clue");
                    mmkv.encode("clueSize_" + trip.getId(), 0);
                    mmkv.encode("clueShow_" + trip.getId(), false);

                    ToastUtil.show("清除活动数据成功");
                    HttpRequestHelper.getInstance().getSimpleTripDetailById(String.valueOf(trip.getId()),this);
                }else {
                    ToastUtil.show(getString(R.string.clear_trip_fail));
                }
                int startType = trip.getStartType();
                if(startType == 3){
                    String key = trip.getId() + "_" + UserInfoBean.getMyInfo().getId();
                    MMKV mmkv = MMKV.mmkvWithID("tripStartCode");
                    mmkv.remove("tripStartCode_" + key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (api.startsWith("api/mobile/trips/remain")) {
            int errorCode;
            long millis;
            try {
                JSONObject jsonObject = new JSONObject(json);
                errorCode = jsonObject.optInt("errorCode", -1);
                if(errorCode == 0) {
                    // message holds the remaining time. A missing value defaults to Long.MAX_VALUE
                    // and counts as not started, and only 0 or less moves on to checkCanStart;
                    // codes -2 and -3 show their own notices.
                    millis = jsonObject.optLong("message", Long.MAX_VALUE);
                    if(millis > 0) {
                        PopupUtils.showContentBtn(this,1,"",
                                getString(R.string.trip_has_not_start),true, "", getString(R.string.i_got_it),165, 68);
                        return;
                    }
                    checkCanStart();
                }else if(errorCode == -2) {
                    showAutoDismissDialog(getString(R.string.trip_has_not_bind));
                }else if(errorCode == -3) {
                    showAutoDismissDialog(getString(R.string.trip_has_not_publish));
                }
            } catch (JSONException e) {
                showAutoDismissDialog(getString(R.string.trip_has_not_start));
                e.printStackTrace();
            }
        } else if(api.startsWith("api/mobile/cachefiles")){
            Gson gson = new Gson();
            // A fresh missingFiles is needed because getResourceStatus adds to it.
            cacheFiles = gson.fromJson(json, CacheFilesBean.class);
            missingFiles = new HashSet<>();
            //比较缓存资源文件，判断是否过期，获取资源下载状态(文件资源、皮肤)----两个都判断
            int resourceStatusNew = getResourceStatus(trip.getMyTripModelId());
            int skinStatus = getSkinStatus(trip.getSkinId());//0：不需要下载或更新；1：需要下载；2：需要更新
            // The checks run in order and later ones win, so update (2) beats download (1), which
            // beats ready (0); e.g. files missing with no record (1) and an outdated skin (2) give
            // 2.
            if (resourceStatusNew == 0 && skinStatus == 0) {
                resourceStatus = 0;
                goBtn.setText(R.string.start_to_go_to_game);
            }
            if (resourceStatusNew == 1 ||  skinStatus == 1) {
                resourceStatus = 1;
                goBtn.setText(getString(R.string.download_line_resource) + (cacheFiles.getFilesSize() > 0 ? "(" + CommonUtil.bytes2kb(cacheFiles.getFilesSize()) + ")" : ""));
            }
            if (resourceStatusNew == 2 ||  skinStatus == 2) {
                resourceStatus = 2;
                goBtn.setText(getString(R.string.update_line_resource) + (cacheFiles.getFilesSize() > 0 ? "(" + CommonUtil.bytes2kb(cacheFiles.getFilesSize()) + ")" : ""));
            }
            joinedLayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Releases all videos. The static reference is cleared only if it still points to this
     * instance, since a newer instance may own it; the proxy server is shut down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Jzvd.releaseAllVideos();
        if (activityRef != null && this == activityRef.get()) {
            activityRef.clear();
            activityRef = null;
        }
        if (proxyServer != null) {
            proxyServer.shutdown();
            proxyServer = null;
        }
    }

    @Override
    public void onRequest(String api, boolean s, boolean s1) {
        super.onRequest(api, s, s1);
    }

    @Override
    public void onBadNetwork(String err) {
        super.onBadNetwork(err);
    }

    /**
     * Puts back the poster frame captured by probeVideoSize, if any.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (videoPlayer != null && posterBitmaps != null && posterBitmaps.length > 0) {
            videoPlayer.posterImageView.setImageBitmap(posterBitmaps[0]);
        }
    }

    /**
     * One-slot holder written by the probe thread and read in onRestart.
     */
    private Bitmap[] posterBitmaps = new Bitmap[1];

    /**
     * The trip is refetched on every resume, which refreshes all displayed state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadTripById();
    }

    /**
     * Clears teamChanged so the team panel opens by itself only right after a selection, and lets
     * Jzvd pause playback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        teamChanged = false;
        Jzvd.goOnPlayOnPause();
    }

    /**
     * An empty trip id ends the screen; otherwise the reply reaches the simpleTripDetail branch of
     * onSuccess.
     */
    public void loadTripById() {
        if (!StringUtils.isEmpty(tripId)) {
            HttpRequestHelper.getInstance().getSimpleTripDetailWithFlag(tripId,false,this);
        } else {
            ToastUtil.show("活动Id为空，即将返回");
            finish();
        }
    }
}
