/*
 * Shows a compass screen that points from the user's position to a target location and gives the
 * distance to it, with a button that hands the trip off to a map app. init inflates and sizes the
 * views, applies the trip's display settings and the skin, and wires the buttons. setParameters or
 * getData supplies the CompassParams that updateMyLocation and the navigation callbacks read.
 * Accelerometer and magnetometer readings, registered in onResume and released in onPause, turn
 * whole_compass, while location updates turn target_arrow. currentDegree and
 * currentDestinationDegree hold the last applied angles so each 200 ms animation starts where the
 * previous one ended.
 */
package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.ViewSizeUtil;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.view.XpopupBottomChooseMap;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

import compass.CompassParams;

import com.lxj.xpopup.XPopup;

public class TaskCompassFragment extends BaseGameFragment implements SensorEventListener {

    /*单位*/
    private TextView unit_text;
    /*距离*/
    private TextView distance_text;
    private ImageView iv_back;
    private Button start_btn;
    private CompassParams mInfo;
    private ImageView target_arrow;
    private TextView locationDes;
    private ImageView compass_image;
    private ImageView bacIv;

    /**
     * Last rotation applied to whole_compass. It holds the negated heading, in the range 0 to
     * -359, and is the start angle of the next animation.
     */
    private float currentDegree    = 0f;
    /**
     * Last bearing applied to target_arrow, in the range 0 to 360, as produced by
     * angleFromCoordinate.
     */
    private float currentDestinationDegree    = 0f;
    private RelativeLayout compass_view,compass_text_view_rl,compass_bac,rootViewBacRl;
    private RelativeLayout whole_compass;


    public TaskCompassFragment() {
        GAME_VIEW_TAG = "task_compass";
    }

    /**
     * Set only through newInstance. A fragment built with the plain constructor keeps it null, so
     * the fallback navigation request is skipped.
     */
    private OnCompassFragmentListener mListener;

    public static TaskCompassFragment newInstance(OnCompassFragmentListener listener) {
        TaskCompassFragment fragment = new TaskCompassFragment();
        fragment.mListener = listener;
        return fragment;
    }

    /**
     * Does nothing unless both positions are known. A negative bearing is moved into 0..360, so
     * -90 becomes 270. The distance is truncated to whole meters before formatting.
     */
    private void angleFromCoordinate() {
        if (mInfo.myLocation != null && mInfo.targetLocation != null) {
            double angle = getRotate(mInfo.myLocation, mInfo.targetLocation);
            double dd = angle;
            if (angle < 0) {
                dd = angle + 360;
            }
            int d = (int) AMapUtils.calculateLineDistance(mInfo.myLocation, mInfo.targetLocation);
            String[] array = StringUtils.formatDistance(d);
            // Under 10 m the number is replaced by "<" plus the formatted resource string. The
            // unit text still comes from formatDistance.
            if (d < 10) {
                distance_text.setText("<" + getContext().getString(R.string.less_than_10m, 10));
            } else {
                distance_text.setText(array[0]);
            }
            unit_text.setText(array[1]);
            targetArrowChange((float) dd);
        }

    }

    /**
     * Returns the bearing in degrees from -180 to 180, using atan2 of the longitude difference
     * over the latitude difference. Due north is 0 and due east is 90. For example, +0.001
     * latitude and +0.001 longitude give atan2(0.001, 0.001) = 45. Either argument being null
     * yields 0.
     */
    private float getRotate(LatLng mLatLng, LatLng mCurrentLatLng) {
        if (null == mLatLng || null == mCurrentLatLng)
            return 0;
        double x1 = mLatLng.latitude;
        double y1 = mLatLng.longitude;
        double x2 = mCurrentLatLng.latitude;
        double y2 = mCurrentLatLng.longitude;
        double tan = Math.atan2((y2 - y1), (x2 - x1));
        return (float) (180 / Math.PI * tan);
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task_compass, container, false);
        rootViewBacRl = rootView.findViewById(R.id.rootViewBacRl);
        //返回按钮
        iv_back = rootView.findViewById(R.id.iv_back);
        target_arrow = rootView.findViewById(R.id.target_arrow);
        compass_bac = rootView.findViewById(R.id.compass_bac);
        bacIv = rootView.findViewById(R.id.bacIv);
        whole_compass = rootView.findViewById(R.id.whole_compass);
        compass_view = rootView.findViewById(R.id.compass_view);
        compass_text_view_rl = rootView.findViewById(R.id.compass_text_view_rl);
        distance_text = rootView.findViewById(R.id.distance_text);
        locationDes = rootView.findViewById(R.id.text_info);
        unit_text = rootView.findViewById(R.id.unit_text);
        start_btn = rootView.findViewById(R.id.start_btn);
        // The sensor manager is fetched here and again in onResume if it is still null.
        mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);

        //指南针图片
        compass_image = rootView.findViewById(R.id.compass_image);
        // With no trip, the visibility and scale set in the layout are left unchanged.
        if(getTrip()!=null){
            boolean showDirection = getTrip().getTripConfigBean().getShowDirection();
            boolean showDistance = getTrip().getTripConfigBean().getShowDistance();
            boolean permitNav = getTrip().getTripConfigBean().getPermitNav();
            // With direction shown, the distance text stays at normal scale and becomes INVISIBLE
            // when hidden, so it keeps its space. With no compass, the distance is enlarged 1.5x
            // when shown and removed with GONE otherwise.
            if(showDirection){
                whole_compass.setVisibility(View.VISIBLE);
                compass_text_view_rl.setScaleX(1);
                compass_text_view_rl.setScaleY(1);
                if(showDistance){
                    compass_text_view_rl.setVisibility(View.VISIBLE);
                }else {
                    compass_text_view_rl.setVisibility(View.INVISIBLE);
                }
            }else {
                whole_compass.setVisibility(View.GONE);
                if(showDistance){
                    compass_text_view_rl.setScaleX(1.5f);
                    compass_text_view_rl.setScaleY(1.5f);
                    compass_text_view_rl.setVisibility(View.VISIBLE);
                }else {
                    compass_text_view_rl.setScaleX(1);
                    compass_text_view_rl.setScaleY(1);
                    compass_text_view_rl.setVisibility(View.GONE);
                }
            }
            start_btn.setVisibility(permitNav?View.VISIBLE:View.INVISIBLE);
        }
        TextView tv_compass_help = rootView.findViewById(R.id.tv_compass_help);
        // Asks the fragment-appear listener to show the help screen. Nothing happens if no
        // listener is set.
        tv_compass_help.setOnClickListener(v -> {
            if (mFragmentAppearListener != null) {
                mFragmentAppearListener.requestAppear("compass_help", true, false);
            }
        });
        iv_back.setOnClickListener(v -> {
            disappear();
        });
        // Checks three map apps by package name. If any is installed, a bottom popup offers only
        // those apps. Otherwise the target location is passed to mListener.
        start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = mActivity;
                boolean gaodeMapExist = CommonUtil.checkMapAppsIsExist(activity, "com.autonavi.minimap");
                boolean baiduMapExist = CommonUtil.checkMapAppsIsExist(activity, "com.baidu.BaiduMap");
                boolean tengxunMapExist = CommonUtil.checkMapAppsIsExist(activity, "com.tencent.map");
                if (gaodeMapExist || baiduMapExist || tengxunMapExist) {
                    new XPopup.Builder(mActivity)
                                    .isDestroyOnDismiss(true)
                                    .isViewMode(true)
                                    .asCustom(new XpopupBottomChooseMap(mActivity, gaodeMapExist,
                                            baiduMapExist, tengxunMapExist,
                                            new XpopupBottomChooseMap.OnTipClickListener() {
                                                @Override
                                                public void onGaodeMapClick() {
                                                    // Each map callback checks mInfo and both positions
                                                    // when it is clicked, shows a toast and returns if
                                                    // any is missing. Only then does it open the app
                                                    // with the current and target coordinates and the
                                                    // description.
                                                    if(mInfo==null){
                                                        ToastUtil.show("导航信息为空");
                                                        return;
                                                    }
                                                    LatLng l1 = mInfo.myLocation;
                                                    if(l1 == null || mInfo.targetLocation == null){
                                                        ToastUtil.show("位置信息为空");
                                                        return;
                                                    }
                                                    CommonUtil.openGaoDeNavi(mActivity,l1.latitude, l1.longitude,
                                                            "我的位置", mInfo.targetLocation.latitude, mInfo.targetLocation.longitude, mInfo.description);
                                                }

                                                @Override
                                                public void onBaiduMapClick() {
                                                    if(mInfo==null){
                                                        ToastUtil.show("导航信息为空");
                                                        return;
                                                    }
                                                    LatLng l1 = mInfo.myLocation;
                                                    if(l1 == null || mInfo.targetLocation == null){
                                                        ToastUtil.show("位置信息为空");
                                                        return;
                                                    }
                                                    CommonUtil.openBaiDuNavi(mActivity,l1.latitude, l1.longitude,
                                                            "我的位置", mInfo.targetLocation.latitude, mInfo.targetLocation.longitude, mInfo.description);
                                                }

                                                @Override
                                                public void onTxMapClick() {
                                                    if(mInfo==null){
                                                        ToastUtil.show("导航信息为空");
                                                        return;
                                                    }
                                                    LatLng l1 = mInfo.myLocation;
                                                    if(l1 == null || mInfo.targetLocation == null){
                                                        ToastUtil.show("位置信息为空");
                                                        return;
                                                    }
                                                    CommonUtil.openTencentMap(mActivity,l1.latitude, l1.longitude,
                                                            "我的位置", mInfo.targetLocation.latitude, mInfo.targetLocation.longitude, mInfo.description);
                                                }

                                                @Override
                                                public void onCancelClick() {

                                                }
                                            })).show();
                } else {
                    // Reached only when none of the three map apps is installed.
                    if(mListener!=null){
                        mListener.onRequestNavigation(mInfo.targetLocation);
                    }
                }
            }
        });

        // The sizes below come from the screen width, so the layout scales with the device, not
        // with fixed dp values.
        SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
        //屏幕宽
        int screenW = ScreenUtils.getScreenWidth();
        // Background height is the width times 1.4347. For example, 1080 px gives 1549. On a 2340
        // px screen the 90% cap of 2106 is not reached.
        int bacHeight = (int) ((double)screenW*1.4347);

        int showHeight = ScreenUtils.getScreenHeight();
        // Capped at 90% of ScreenUtils.getScreenHeight() so the background never exceeds that share.
        int realBacHeight = (int) Math.min(bacHeight, showHeight * 0.9);

        // Continuing the example at density 3 with a 90 px status bar: 1549 + 180 - 90 = 1639 for
        // the container height. bacIv keeps the uncapped 1549.
        int needD = DensityUtil.dp2px(mActivity,60);

        // Adds 60dp and subtracts BarUtils.getStatusBarHeight() to get the container height.
        int realBacHeight1 = realBacHeight+needD-BarUtils.getStatusBarHeight();

        ViewSizeUtil.setSize(compass_bac,screenW,realBacHeight1);
        ViewSizeUtil.setSize(bacIv,screenW,bacHeight);
        SkinResourceLoader.setSkinBackground(bacIv,skinBean.getMapUi().getCompassUi().getBacImagePath());

        // The arrow is a square whose side is the smaller of 92% of the width and 70% of the
        // container height. Here min(993, 1147) = 993. The compass image and the distance block
        // take 80% of that, which is 794.
        int p = (int)(screenW*0.92d);
        int p1 = (int) ((double) realBacHeight1*0.7d);
        int targetArrowWidth = Math.min(p,p1);
        int targetArrowHeight = Math.min(p,p1);
        int compassImageWidth = (int)((double) targetArrowWidth*0.8d);
        int compassImageHeight = (int)((double) targetArrowHeight*0.8d);
        ViewSizeUtil.setSize(target_arrow,targetArrowWidth,targetArrowHeight);
        ViewSizeUtil.setSize(compass_image,compassImageWidth,compassImageHeight);
        ViewSizeUtil.setSize(compass_text_view_rl,compassImageWidth,compassImageHeight);

        // Controls are scaled from the width, capped at 834 dp. At 1080 px the mark is 86 px
        // square and the two buttons are 172 x 74 (172.8 * 0.433 = 74.8, truncated).
        int min = Math.min(screenW, DensityUtil.dp2px(mActivity,834));
        int markWidth = (int) (min*0.08d);
        int markHeight = (int) (min*0.08d);
        int seekWidth = (int) (min*0.16d);
        int seekHeight = (int) (min*0.16d*0.433d);
        ViewSizeUtil.setSize(tv_compass_help,seekWidth,seekHeight);
        ViewSizeUtil.setSize(iv_back,markWidth,markHeight);
        ViewSizeUtil.setSize(start_btn,seekWidth,seekHeight);

        // Background, icons and text styles all come from the compass section of the loaded skin
        // config.
        SkinResourceLoader.setSkinBackground(compass_bac,skinBean.getMapUi().getCompassUi().getBacImagePath());
        SkinResourceLoader.setSkinBackground(tv_compass_help,skinBean.getMapUi().getCompassUi().getHelpIconPath());
        SkinResourceLoader.setSkinImage(iv_back,skinBean.getMapUi().getCompassUi().getCloseIconPath());
        SkinResourceLoader.setSkinImage(target_arrow,skinBean.getMapUi().getCompassUi().getTargetDirectionImagePath());
        SkinResourceLoader.setSkinImage(compass_image,skinBean.getMapUi().getCompassUi().getCompassImagePath());
        SkinResourceLoader.setSkinBackground(start_btn,skinBean.getMapUi().getCompassUi().getNavigationIconPath());
        SkinResourceLoader.applySkinText(locationDes,skinBean.getMapUi().getCompassUi().getPlaceText().getTextType(),skinBean.getMapUi().getCompassUi().getPlaceText().getTextColor());
        SkinResourceLoader.applySkinText(((TextView)rootView.findViewById(R.id.targetTv)),skinBean.getMapUi().getCompassUi().getDestinationText().getTextType(),skinBean.getMapUi().getCompassUi().getDestinationText().getTextColor());
        SkinResourceLoader.applySkinText(distance_text,skinBean.getMapUi().getCompassUi().getDistanceText().getTextType(),skinBean.getMapUi().getCompassUi().getDistanceText().getTextColor());
        SkinResourceLoader.applySkinText(unit_text,skinBean.getMapUi().getCompassUi().getUnitText().getTextType(),skinBean.getMapUi().getCompassUi().getUnitText().getTextColor());


        return rootView;
    }

    private SensorManager mSensorManager;

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
        // Dims the background to half black only once the appear animation has finished.
        // beforeDisappearAnimation clears it again before leaving.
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

    @Override
    public boolean handleBack() {
        // If the base class does not handle back, the background is cleared and the fragment
        // disappears. True is returned in both branches, so back is always consumed here.
        if (!super.handleBack()) {
            rootViewBacRl.setBackgroundColor(getResources().getColor(R.color.transparent));
            disappear();
            return true;
        }
        return true;
    }

    @Override
    protected void getData() {
        super.getData();
        // Skipped until init has built the views.
        if (rootView == null) return;
        // With no parameters given, a fresh CompassParams is made and only its current position is
        // filled from GPS.
        if (mInfo == null) {
            mInfo = new CompassParams();
            mInfo.myLocation = getMyGps();
        }
        if (TextUtils.isEmpty(mInfo.description)) {
            locationDes.setText("");
        } else {
            locationDes.setText(mInfo.description);
        }
        // The description text is filled in but always hidden.
        locationDes.setVisibility(View.GONE);
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        // The base method is called first, then the back icon on the shared mTopBarInfo is forced
        // to a normal back icon.
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
        return mTopBarInfo;
    }

    @Override
    public void setParameters(Object... params) {
        // The first parameter is cast to CompassParams, so any other type throws. An empty call
        // leaves mInfo unchanged.
        if (params.length > 0) {
            mInfo = (CompassParams) params[0];
        }
    }

    public void updateMyLocation(LatLng latLng) {
        // Ignored before the view exists. mInfo must already be set, through setParameters or
        // getData, or this throws.
        if (rootView != null) {
            mInfo.myLocation = latLng;
            angleFromCoordinate();
        }
    }

    /**
     * 传感器
     */
    private float[] values;
    private float[] gravity;
    private float[] rotationMatrix;
    private float[] geomagnetic;

    @Override
    public void onResume() {
        super.onResume();
        // Registers both sensors at game rate and skips any the device lacks. The work arrays are
        // reallocated on each resume, so geomagnetic is all zeros until the first magnetic reading
        // arrives.
        if (mSensorManager == null) mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor sensor2 = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null)
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        if (sensor2 != null) {
            mSensorManager.registerListener(this, sensor2, SensorManager.SENSOR_DELAY_GAME);
        }
        values = new float[3];
        gravity = new float[3];
        rotationMatrix = new float[9];
        geomagnetic = new float[3];
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSensorManager != null) {
            // Unregisters this listener from every sensor, so no readings arrive while paused.
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Magnetic readings are only stored. Each accelerometer reading triggers a recompute, so
        // the update rate follows the accelerometer. Both fields keep the event's own values
        // array, not a copy.
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = event.values;
            getValue();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void getValue() {
        // Combines the latest gravity and geomagnetic vectors into a rotation matrix. values[0]
        // then holds the azimuth in radians, from -pi to pi.
        SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
        SensorManager.getOrientation(rotationMatrix, values);
        // The azimuth is truncated to whole degrees, shifted into 0..359 and negated, so the
        // compass turns opposite to the device heading.
        int degree = (int) Math.toDegrees(values[0]);
        if (degree < 0) degree += 360;
        degree = -degree;
        float from = currentDegree;
        // Picks the short way round. With currentDegree -350 and a new degree of -5, the
        // difference is 345, so the start moves to 10 and the animation turns 15 degrees instead
        // of 345.
        if (degree - from > 180) from += 360;
        else if (from - degree > 180) from -= 360;
        RotateAnimation ra = new RotateAnimation(from, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // fillAfter keeps the final angle visible, because RotateAnimation does not change the
        // view's own rotation.
        ra.setDuration(200);
        ra.setFillAfter(true);
        if (whole_compass != null)
            whole_compass.startAnimation(ra);
        currentDegree = degree;
    }

    /**
     * 指南针箭头旋转
     * @param degree 目标方向角度
     */
    private void targetArrowChange(float degree) {
        // Animates from the previous bearing to the new one. It uses the same 200 ms and fillAfter
        // settings as the compass, with no wrap-around adjustment.
        RotateAnimation ra = new RotateAnimation(currentDestinationDegree, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        ra.setDuration(200);
        ra.setFillAfter(true);
        target_arrow.startAnimation(ra);
        currentDestinationDegree = degree;
    }
}
