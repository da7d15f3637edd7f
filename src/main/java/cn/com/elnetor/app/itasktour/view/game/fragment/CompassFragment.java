/*
 * Shows a full-screen compass view. A dial turns with the device heading, an arrow points at a
 * destination, and the distance is shown, plus a "go" tip once the user is within the reach
 * distance. CompassManager drives it: onResume starts it and registers this fragment as listener,
 * onPause stops and unregisters it, and the two angle callbacks animate the views. Inputs arrive
 * through setParameters, getData fills the description, and updateMyLocation pushes fresh GPS into
 * the shared CompassParams. Once executeFixedRate starts its task, it polls the latest distance
 * every 100 ms and scales music volume by distance and heading alignment. onDestroy puts back the
 * saved volume and shuts that task down.
 */
package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.ViewSizeUtil;
import cn.com.elnetor.app.itasktour.view.XpopupBottomChooseMap;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnLocationSelectListener;

import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.tencent.mmkv.MMKV;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import compass.CompassManager;
import compass.CompassParams;

import com.lxj.xpopup.XPopup;

public class CompassFragment extends BaseGameFragment implements CompassManager.CompassAngleListener {

    private ImageView iv_back;
    private RelativeLayout whole_compass;
    private TextView distance_text, unit_text;
    private TextView locationDes;
    private Button start_btn;
    private RelativeLayout rootViewBacRl;
    private RelativeLayout compass_bac;
    private ImageView bacIv;
    /**
     * Single-thread scheduler created lazily by executeFixedRate; null means the sound task has
     * not been started, and that check keeps repeated calls from scheduling it twice.
     */
    private ScheduledExecutorService executor;
    //当前的角度
    private float currentDegree = 0f;


    /**
     * Last angle given to the target arrow; it is the start of the next arrow rotation and the
     * reference onMyAngleChange compares the heading against.
     */
    private float currentDestinationDegree = 0f;
    private TextView tv_tip_go;
    private LocationTaskBean locationTaskBean;
    private OnLocationSelectListener locationSelectListener;
    private AudioManager mAudioManager;
    private MediaPlayer mMediaPlayer;
    /**
     * Music stream volume read when the AudioManager is first obtained, before showSound changes
     * anything, so onDestroy can restore it.
     */
    private int currentVolume;
    private ImageView compass_image;
    private ImageView target_arrow;
    private AnimationSet animationSet;
    private int maxVolume;
    private RelativeLayout compass_view;
    private RelativeLayout compass_text_view_rl;

    /**
     * Latest distance in metres, written by onTargeAngleChange and read by SoundRunnable on the
     * executor thread; volatile so that thread sees each new value.
     */
    private volatile int meter;

    /**
     * Alignment factor from onMyAngleChange, 1 when heading and target angle match and 0 when they
     * are 180 degrees apart; volatile because SoundRunnable reads it on the executor thread.
     */
    private volatile float soundPercentage;

    public CompassFragment() {
        GAME_VIEW_TAG = "compass";
    }

    /**
     * The listener stored here is used only by the navigation button, as the fallback when none of
     * the checked map apps is installed.
     */
    public static CompassFragment newInstance(OnCompassFragmentListener listener) {
        CompassFragment fragment = new CompassFragment();
        fragment.mListener = listener;
        return fragment;
    }

    /**
     * Within 100 m, starts the player if one exists and sets volume rising linearly as distance
     * drops, scaled by soundPercentage. For example, mis 40, maxVolume 15 and soundPercentage 0.5
     * give level 9 and volume (int)4.5 = 4. Beyond 100 m it only pauses. mAudioManager is set in
     * executeFixedRate before the task is scheduled.
     */
    private void showSound(int mis) {
        if (mis <= 100) {
            if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
            }
            float level = ((float) (100 - mis) / 100) * maxVolume;
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (level * soundPercentage), AudioManager.FLAG_PLAY_SOUND);
        } else {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }
    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
        // The half-black dim is applied only after the appear animation, and
        // beforeDisappearAnimation clears it so the dim does not linger while the view animates
        // out.
        rootViewBacRl.setBackgroundColor(getResources().getColor(R.color.black_50));
    }

    @Override
    public void afterDisappear() {
        super.afterDisappear();

    }

    @Override
    protected void beforeDisappearAnimation() {
        super.beforeDisappearAnimation();
        rootViewBacRl.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    //定时任务

    public void executeFixedRate() {
        if (executor == null) {
            // Max and current volume are read once; currentVolume therefore holds the level from
            // before this fragment changed it.
            if (mAudioManager == null) {
                mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
                maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            executor = Executors.newScheduledThreadPool(1);
            // No initial delay and a 100 ms period, so showSound runs about ten times a second on
            // the executor thread.
            executor.scheduleAtFixedRate(new SoundRunnable(), 0, 100, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    protected void getData() {
        super.getData();
        // Before init has inflated the views there is nothing to fill, so the call does nothing.
        if (rootView == null) {
            return;
        }
        // Without parameters from setParameters, builds a default CompassParams whose only set
        // field is the current GPS from getMyGps.
        if (mInfo == null) {
            mInfo = new CompassParams();
            mInfo.myLocation = getMyGps();
        }
        if (TextUtils.isEmpty(mInfo.description)) {
            locationDes.setText("");
        } else {
            locationDes.setText(mInfo.description);
        }
        // The description text is filled but the view is always hidden here.
        locationDes.setVisibility(View.GONE);
    }

    /**
     * Bridges the scheduler to showSound, passing whatever distance was last stored in meter.
     */
    class SoundRunnable implements Runnable {
        @Override
        public void run() {
            showSound(meter);
        }
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        // super is called to fill mTopBarInfo, then the back icon is hidden because the view has
        // its own close button.
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        return mTopBarInfo;
    }

    @Override
    public boolean handleBack() {
        // When the base class does not consume back, asks the appear listener to remove this view,
        // clearing the dim first. It returns true only in that case and false when no listener is
        // set.
        if (!super.handleBack()) {
            //View加载自身的返回事件
            if (mFragmentAppearListener != null) {
                rootViewBacRl.setBackgroundColor(getResources().getColor(R.color.transparent));
                mFragmentAppearListener.requestDisappear(getViewTag(), true);
                return true;
            }
        }
        return false;
    }

    private OnCompassFragmentListener mListener;
    private CompassParams mInfo;

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_full_compass, container, false);
        rootViewBacRl = rootView.findViewById(R.id.rootViewBacRl);
        compass_bac=rootView.findViewById(R.id.compass_bac);
        bacIv=rootView.findViewById(R.id.bacIv);
        target_arrow = rootView.findViewById(R.id.target_arrow);
        iv_back = rootView.findViewById(R.id.iv_back);
        whole_compass = rootView.findViewById(R.id.whole_compass);
        compass_view = rootView.findViewById(R.id.compass_view);
        compass_text_view_rl = rootView.findViewById(R.id.compass_text_view_rl);
        distance_text = rootView.findViewById(R.id.distance_text);
        locationDes = rootView.findViewById(R.id.text_info);
        unit_text = rootView.findViewById(R.id.unit_text);


        start_btn = rootView.findViewById(R.id.start_btn);

        // The help tip is shown once per trip model id. decodeBool yields false for a missing key,
        // so the first visit shows it, and tapping stores true in the "tip" MMKV store before
        // closing the fragment.
        if (getTrip() != null) {
            //提示按钮
            MMKV mmkvHelp = MMKV.mmkvWithID("tip");
            boolean showed = mmkvHelp.decodeBool("USER_HELP_COMPASS_CANCEL_" + getTrip().getMyTripModelId());
            if (!showed) {
                rootView.findViewById(R.id.waveRl).setVisibility(View.VISIBLE);
                //出现时提示操作，按钮闪烁
                AnimationHelper.showWithPulseHighlight(rootView.findViewById(R.id.help), rootView.findViewById(R.id.wave));
                // Stops both pulse animations before hiding the overlay, then records the flag so
                // the tip never returns for this trip model.
                rootView.findViewById(R.id.waveRl).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rootView.findViewById(R.id.help).clearAnimation();
                        rootView.findViewById(R.id.wave).clearAnimation();
                        rootView.findViewById(R.id.waveRl).setVisibility(View.GONE);
                        MMKV.mmkvWithID("tip").encode("USER_HELP_COMPASS_CANCEL_" + getTrip().getMyTripModelId(), true);
                        //自动结束当前Fragment
                        disappear();
                    }
                });
            } else {
                rootView.findViewById(R.id.waveRl).setVisibility(View.GONE);
            }
        } else {
            rootView.findViewById(R.id.waveRl).setVisibility(View.GONE);
        }

        tv_tip_go = rootView.findViewById(R.id.tv_tip_go);
        tv_tip_go.setVisibility(View.INVISIBLE);
        tv_tip_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always plays the click sound. Only with a listener set does it hand over
                // locationTaskBean and close, so without one a tap does nothing else.
                SoundManager.getInstance(mActivity).loadSound(R.raw.task_click);
                if (locationSelectListener != null) {
                    locationSelectListener.onLocationSelected(locationTaskBean);
                    disappear();
                }
            }
        });

        //指南针图像
        compass_image = rootView.findViewById(R.id.compass_image);

        // With direction on, the compass shows and the distance block keeps normal scale, visible
        // or invisible so the layout space stays. With direction off, the compass is gone and
        // distance is either enlarged 1.5x or removed. Without a trip the layout defaults stay.
        if (getTrip() != null) {
            boolean showDirection = getTrip().getTripConfigBean().getShowDirection();
            boolean showDistance = getTrip().getTripConfigBean().getShowDistance();
            boolean permitNav = getTrip().getTripConfigBean().getPermitNav();
            if (showDirection) {
                whole_compass.setVisibility(View.VISIBLE);
                compass_text_view_rl.setScaleX(1.0f);
                compass_text_view_rl.setScaleY(1.0f);
                if (showDistance) {
                    compass_text_view_rl.setVisibility(View.VISIBLE);
                } else {
                    compass_text_view_rl.setVisibility(View.INVISIBLE);
                }
            } else {
                whole_compass.setVisibility(View.GONE);
                if (showDistance) {
                    compass_text_view_rl.setScaleX(1.5f);
                    compass_text_view_rl.setScaleY(1.5f);
                    compass_text_view_rl.setVisibility(View.VISIBLE);
                } else {
                    compass_text_view_rl.setScaleX(1.0f);
                    compass_text_view_rl.setScaleY(1.0f);
                    compass_text_view_rl.setVisibility(View.GONE);
                }
            }
            start_btn.setVisibility(permitNav ? View.VISIBLE : View.INVISIBLE);
        }
        start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each check looks for one installed navigation app by package name; their results
                // decide which choices the popup offers.
                boolean aMapInstalled = CommonUtil.checkMapAppsIsExist(mActivity, "com.autonavi.minimap");
                boolean baiduInstalled = CommonUtil.checkMapAppsIsExist(mActivity, "com.baidu.BaiduMap");
                boolean txInstalled = CommonUtil.checkMapAppsIsExist(mActivity, "com.tencent.map");

                //判断设备安装了那些第三方地图
                if (aMapInstalled || baiduInstalled || txInstalled) {
                    new XPopup.Builder(mActivity)
                            .isDestroyOnDismiss(true)
                            .isViewMode(true)
                            .asCustom(new XpopupBottomChooseMap(mActivity, aMapInstalled, baiduInstalled, txInstalled, new
                                    XpopupBottomChooseMap.OnTipClickListener() {
                                        @Override
                                        public void onGaodeMapClick() {
                                            // Each map handler stops with a toast when mInfo or
                                            // its myLocation is null; otherwise it opens that
                                            // app's route from my location to
                                            // mInfo.targetLocation.
                                            if (mInfo == null) {
                                                ToastUtil.show("导航信息为空");
                                                return;
                                            }
                                            LatLng myGps = mInfo.myLocation;
                                            if (myGps == null) {
                                                ToastUtil.show("位置信息为空");
                                                return;
                                            }
                                            CommonUtil.openGaoDeNavi(mActivity, myGps.latitude, myGps.longitude,
                                                    "我的位置", mInfo.targetLocation.latitude,
                                                    mInfo.targetLocation.longitude, "目的地");
                                        }

                                        @Override
                                        public void onBaiduMapClick() {
                                            if (mInfo == null) {
                                                ToastUtil.show("导航信息为空");
                                                return;
                                            }
                                            LatLng myGps = mInfo.myLocation;
                                            if (myGps == null) {
                                                ToastUtil.show("位置信息为空");
                                                return;
                                            }
                                            CommonUtil.openBaiDuNavi(mActivity, myGps.latitude, myGps.longitude,
                                                    "我的位置", mInfo.targetLocation
                                                            .latitude, mInfo.targetLocation.longitude, "目的地");
                                        }

                                        @Override
                                        public void onTxMapClick() {
                                            if (mInfo == null) {
                                                ToastUtil.show("导航信息为空");
                                                return;
                                            }
                                            LatLng myGps = mInfo.myLocation;
                                            if (myGps == null) {
                                                ToastUtil.show("位置信息为空");
                                                return;
                                            }
                                            CommonUtil.openTencentMap(mActivity, myGps.latitude, myGps.longitude,
                                                    "我的位置", mInfo.targetLocation.latitude,
                                                    mInfo.targetLocation.longitude, "目的地");
                                        }

                                        @Override
                                        public void onCancelClick() {

                                        }
                                    })).show();
                } else {
                    // With no supported app installed, the target location goes to the listener
                    // given to newInstance.
                    if (mListener != null) {
                        mListener.onRequestNavigation(mInfo.targetLocation);
                    }
                }
            }
        });
        //指南针帮助文档
        TextView tv_compass_help = rootView.findViewById(R.id.tv_compass_help);
        tv_compass_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragmentAppearListener != null) {
                    // Opens the view tagged "compass_help" through the same appear listener used
                    // to close this one.
                    mFragmentAppearListener.requestAppear("compass_help", true, false);
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disappear();
            }
        });
        // Pulse set started on tv_tip_go when the user is within reach, and cancelled when they
        // leave it.
        animationSet = AnimationHelper.createPulseAnimationSet();

        SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
        // Example with w = 1080: dynamicHeight is 1549, and h is the smaller of that and 0.9 of
        // ScreenUtils.getScreenHeight(), plus 60dp, minus BarUtils.getStatusBarHeight().
        int w = ScreenUtils.getScreenWidth();

        // 缩放系数
        double scaleFactor = 1.4347;

        // 动态计算          适配高度
        int dynamicHeight = (int) (w * scaleFactor);
        int h= (int) Math.min(dynamicHeight, ScreenUtils.getScreenHeight() * 0.9) + DensityUtil.dp2px(mActivity, 60f)-  BarUtils.getStatusBarHeight() ;
        // The container gets height h while the background image keeps width times 1.4347, so the
        // image's aspect ratio holds even when the container is taller or shorter.
        ViewSizeUtil.setSize(compass_bac, w, h);
        ViewSizeUtil.setSize(bacIv, w, dynamicHeight);
        SkinResourceLoader.setSkinBackground(bacIv,skinBean.getMapUi().getCompassUi().getBacImagePath());

        //箭头和圈
        // 计算箭头和圈的大小和位置
        int arrowSize = (int) (w * 0.92); // 指南针外圆占屏幕宽度的92%
        int maxArrowSize = (int) (h * 0.7); // 箭头最大占总高度的70%
        // Example with w 1080 and h 1500: arrowSize 993, maxArrowSize 1050, so the arrow is 993
        // and the dial and text block 794.
        int targetArrowSize = Math.min(arrowSize, maxArrowSize); // 箭头大小取外圆和最大高度的较小值
        int compassImageSize = (int) (targetArrowSize * 0.8); // 指南针圈占箭头的80%

        // 更新 UI 元素大小
        ViewSizeUtil.setSize(target_arrow, targetArrowSize, targetArrowSize); // 更新箭头大小
        ViewSizeUtil.setSize(compass_image, compassImageSize, compassImageSize); // 更新指南针图像大小
        ViewSizeUtil.setSize(compass_text_view_rl, compassImageSize, compassImageSize); // 更新文字布局大小

        // 参考比例
        float baseImgAssist = 834f;
        // The buttons scale with the smaller of screen width and 834 dp; help and start are 16%
        // wide and 43.3% of that high, and close is 8% square. With w 1080 below the cap, help is
        // 172 by 74 and close 86 by 86.
        ViewSizeUtil.setSize(tv_compass_help, (int) (Math.min(w, DensityUtil.dp2px(mActivity, baseImgAssist)) * 0.16), (int) (Math.min(w, DensityUtil.dp2px(mActivity, baseImgAssist)) * 0.16 * 0.433));
        ViewSizeUtil.setSize(iv_back, (int) (Math.min(w, DensityUtil.dp2px(mActivity, baseImgAssist)) * 0.08), (int) (Math.min(w, DensityUtil.dp2px(mActivity, baseImgAssist)) * 0.08));
        ViewSizeUtil.setSize(start_btn, (int) (Math.min(w, DensityUtil.dp2px(mActivity, baseImgAssist)) * 0.16), (int) (Math.min(w, DensityUtil.dp2px(mActivity, baseImgAssist)) * 0.16 * 0.433));

        // Images, backgrounds and text styles all come from the compass section of the loaded
        // skin, except the "go" tip, which reuses the location card's enabled receive button
        // image.
        SkinResourceLoader.setSkinBackground(tv_compass_help, skinBean.getMapUi().getCompassUi().getHelpIconPath());
        SkinResourceLoader.setSkinImage(iv_back, skinBean.getMapUi().getCompassUi().getCloseIconPath());

        SkinResourceLoader.setSkinImage(target_arrow, skinBean.getMapUi().getCompassUi().getTargetDirectionImagePath());
        SkinResourceLoader.setSkinImage(compass_image, skinBean.getMapUi().getCompassUi().getCompassImagePath());
        SkinResourceLoader.setSkinBackground(start_btn, skinBean.getMapUi().getCompassUi().getNavigationIconPath());
        SkinResourceLoader.applySkinText(locationDes, skinBean.getMapUi().getCompassUi().getPlaceText().getTextType(), skinBean.getMapUi().getCompassUi().getPlaceText().getTextColor());
        SkinResourceLoader.applySkinText((TextView) rootView.findViewById(R.id.targetTv), skinBean.getMapUi().getCompassUi().getDestinationText().getTextType(), skinBean.getMapUi().getCompassUi().getDestinationText().getTextColor());
        SkinResourceLoader.applySkinText(distance_text, skinBean.getMapUi().getCompassUi().getDistanceText().getTextType(), skinBean.getMapUi().getCompassUi().getDistanceText().getTextColor());
        SkinResourceLoader.applySkinText(unit_text, skinBean.getMapUi().getCompassUi().getUnitText().getTextType(), skinBean.getMapUi().getCompassUi().getUnitText().getTextColor());
        SkinResourceLoader.setSkinBackground(tv_tip_go, skinBean.getMapUi().getLocationCardUi().getReceiveBtn().getReceiveBtnEnableImagePath());

        return rootView;
    }

    /**
     * Ignored until the view exists. It mutates the shared mInfo and hands it to CompassManager so
     * new distance and angle come from the new position; mInfo must already be set by
     * setParameters or getData.
     */
    public void updateMyLocation(LatLng latLng) {
        if (rootView != null) {
            mInfo.myLocation = latLng;
            CompassManager.getInstance().updateParams(mInfo);
        }
    }

    @Override
    public void onCompassInfoError() {
        // On a compass error the reach tip is hidden so the user cannot claim while data is
        // missing.
        tv_tip_go.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the player, restores the volume saved in executeFixedRate, and shuts the scheduler
        // down so no further sound ticks are started.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer = null;
        }
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_PLAY_SOUND);
        }
        if (executor != null) {
            executor.shutdown();
        }
    }

    @Override
    public void onHelpClick(int clickType) {
        super.onHelpClick(clickType);
        // Help click type 2 closes this view; other types only reach the base handler.
        if (clickType == 2) {
            disappear();
        }
    }

    @Override
    public void onMyAngleChange(float degree) {
        // abs2 is the gap between the target angle and the heading's absolute value, and the
        // factor is |180 - abs2| / 180. Target 30 with heading 30 gives 1, target 30 with heading
        // 210 gives 0, and target 270 with heading 0 gives 0.5.
        float abs2 = Math.abs(currentDestinationDegree - Math.abs(degree));
        float absVal = Math.abs(180 - Math.abs(abs2));
        soundPercentage = absVal / 180f;

        // Unwraps the start angle so the dial takes the short way round. From 350 to 10, from -
        // degree is 340 > 180, so from becomes -10 and the rotation spans 20 degrees instead of
        // 340.
        float from = currentDegree;
        if (degree - from > 180) from += 360;
        else if (from - degree > 180) from -= 360;
        // 创建动画
        RotateAnimation rotateAnimation =
                new RotateAnimation(from, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f);
        //动画持续时间
        rotateAnimation.setDuration(200);
        //动画停留在最后
        rotateAnimation.setFillAfter(true);
        // Skips the animation when the view is not inflated, but still records the angle below.
        if (whole_compass != null) {
            //绑定动画
            whole_compass.startAnimation(rotateAnimation);
        }
        // The raw degree is kept as the start of the next rotation; fillAfter holds the view there
        // between updates.
        currentDegree = degree;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so sensor updates and callbacks arrive only while the fragment is
        // resumed.
        CompassManager.getInstance().stop();
        CompassManager.getInstance().setOnCompassAngleChangeListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        CompassManager.getInstance().start();
        CompassManager.getInstance().setOnCompassAngleChangeListener(this);
    }

    // 更新目标方向与距离
    @Override
    public void onTargeAngleChange(int meter, float degree) {
        // Stored for SoundRunnable, which reads it on its next 100 ms tick.
        this.meter = meter;

        // The arrow animates from the last target angle to the new one over 200 ms and stays there
        // through fillAfter.
        RotateAnimation rotateAnimation =
                new RotateAnimation(currentDestinationDegree, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f);
        //动画持续时间
        rotateAnimation.setDuration(200);
        //动画停留在最后
        rotateAnimation.setFillAfter(true);
        //绑定动画
        target_arrow.startAnimation(rotateAnimation);

        currentDestinationDegree = degree;

        // formatDistance gives the number at index 0 and the unit at index 1; under 10 m the
        // number is replaced by "<" plus the less_than_10m string, but the unit still comes from
        // formatDistance.
        String[] distanceString = StringUtils.formatDistance(meter);
        if (meter < 10) {
            distance_text.setText("<" + getContext().getString(R.string.less_than_10m, 10));
        } else {
            distance_text.setText(distanceString[0]);
        }
        unit_text.setText(distanceString[1]);

        // The tip shows and pulses when meter is at most reachDistance; with reachDistance 50, 50
        // m shows it and 51 m hides it and cancels a started pulse.
        if (mInfo.reachDistance < meter) {
            tv_tip_go.setVisibility(View.INVISIBLE);
            if (animationSet != null && animationSet.hasStarted()) {
                animationSet.cancel();
            }
        } else {
            tv_tip_go.setVisibility(View.VISIBLE);
            if (animationSet != null) {
                tv_tip_go.startAnimation(animationSet);
            }
        }
    }

    @Override
    public void setParameters(Object... parameters) {
        // Arguments are positional (CompassParams, LocationTaskBean, OnLocationSelectListener) and
        // may be cut short; a wrong type at any position throws ClassCastException.
        if (parameters.length > 0) {
            mInfo = (CompassParams) parameters[0];
        }
        if (parameters.length > 1) {
            locationTaskBean = (LocationTaskBean) parameters[1];
        }
        if (parameters.length > 2) {
            locationSelectListener = (OnLocationSelectListener) parameters[2];
        }

    }
}
