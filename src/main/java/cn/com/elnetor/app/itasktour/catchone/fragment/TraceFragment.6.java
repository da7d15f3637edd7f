package cn.com.elnetor.app.itasktour.catchone.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.funbase.DismissRadarEvent;
import cn.com.elnetor.app.itasktour.funbase.JammerFinishEvent;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.NetChangeEvent;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.TraceMineStatusEvent;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.SoundEffectPlayer;
import cn.com.elnetor.app.itasktour.view.dialog.NetWorkNotGoodTrackerDialog;
import cn.com.elnetor.app.itasktour.view.game.FullLocationTasksTrackView;
import cn.com.elnetor.app.itasktour.view.game.ScalePagerTransformer;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.TopBarInfo;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.AnimationSet;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.blankj.utilcode.util.TimeUtils;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import q7.c_2;
import q7.m_2;

import app.net.HttpRequestHelper;
import model.CompassParams;

public class TraceFragment extends BaseGameFragment
        implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, OnLocationSelectListener, OnCompassFragmentListener {

    private MapView mapView;

    private AMap aMap;

    private Context mContext;

    private OnMapFragmentListener mListener;
    private TextView gps_status_tips_tv;
    private boolean mapIninted;
    /**
     * Drives the looping pulse under the user's position. Each message 1 either starts a 500 ms
     * pulse, whose end posts message 1 again, or, while no GPS fix is known, posts message 1
     * straight back until one arrives.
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
    private RelativeLayout tasks_layer;
    private TextView triggerTrapCountTv;
    private List<TaskBean> mClueList = new ArrayList<>();
    private TraceTeamTripSummary traceTeamTripSummary;
    private TaskBean mTaskBean;
    private int mCreatedType;
    private View clue_anim_view;
    private ImageView clue_btn;
    private RelativeLayout clue_layer;
    private ImageView clue_anim;
    private TextView tv_clue_count;
    private ImageView trace_locate_my_position;
    private View directionOverlay;
    private TextView searchTimes;
    private GeoFenceClient mGeoFenceClient;
    private int touchRange = 30;//触雷半径
    private NetWorkNotGoodTrackerDialog netWorkNotGoodTrackerDialog;

    private int boomedRange = 50;//爆炸半径
    private volatile boolean isTouchBoom;
    private Marker taskMarker;
    private Marker mScaleMarker;
    private Marker locMarker;
    private SoundEffectPlayer soundPoolUtil;
    private int saftyTime;
    private TraceRadarFragment traceRadarFragment;
    /**
     * Adds one shared position marker on first use and reuses it after that; zIndex -1 keeps it
     * beneath the task markers. Each call plays one scale 0 to 0.8 with a fade 1 to 0 over
     * animationTime ms, and the end of the run posts message 1, so the loop continues until
     * message 1 is removed.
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

        // myGPSLocation is non-null here, because the handler checks it before calling.
        locMarker.setPosition(myGPSLocation);

        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 0.8f, 0, 0.8f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setDuration(animationTime);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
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
        // One ripple marker is shared by all tasks and moved to whichever task is selected; it
        // starts hidden until a task is given.
        if (mScaleMarker == null) {
            MarkerOptions markerOption = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.wave)))
                    .anchor(0.5f, 0.66f)
                    .zIndex(1f);
            mScaleMarker = aMap.addMarker(markerOption);
            mScaleMarker.setVisible(false);
        }

        // A null task hides the ripple instead of moving it.
        if (tasksMarker == null) {
            mScaleMarker.setVisible(false);
        } else {
            mScaleMarker.setVisible(true);
            mScaleMarker.setPosition(tasksMarker.mLatLng);
            mScaleMarker.setObject(tasksMarker);
            mScaleMarker.setToTop();

            ScaleAnimation scaleAnimation = new ScaleAnimation(0.3f, 1f, 0.3f, 1f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0);
            final AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setInterpolator(new LinearInterpolator());
            animationSet.setDuration(1000);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    // The ripple restarts itself for as long as the selected task marker stays
                    // visible; each round is a new 1000 ms scale 0.3 to 1 with a fade.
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
     * Success dismisses the retry dialog and wipes the whole "trace_mine_not_boom" store. Failure
     * shows the dialog and saves the pending report so it can be resent.
     */
    private void traceMineStatus(boolean isContinue, String customId, double curLat, double curLon, String boomId) {
        if (isContinue) {
            if (netWorkNotGoodTrackerDialog != null && netWorkNotGoodTrackerDialog.isShowing()) {
                netWorkNotGoodTrackerDialog.dismiss();
                netWorkNotGoodTrackerDialog = null;
            }
            c_2.c().k(new TraceMineStatusEvent(true));
            MMKV.mmkvWithID("trace_mine_not_boom").clear();
        } else {
            // The dialog is built only once, so its retry action keeps the customId, boomId and
            // coordinates of the first failure until a success clears it.
            if (netWorkNotGoodTrackerDialog == null) {
                netWorkNotGoodTrackerDialog = new NetWorkNotGoodTrackerDialog(getActivity(), 1,
                        () -> retryTraceMine(customId, boomId, curLat, curLon));
            }
            if (!netWorkNotGoodTrackerDialog.isShowing()) {
                netWorkNotGoodTrackerDialog.show();
            }


            netWorkNotGoodTrackerDialog.setOnKeyListener((dialog, keyCode, event) -> onTraceMineDialogKey(dialog, keyCode, event));
            c_2.c().k(new TraceMineStatusEvent(false));
            JSONObject trackJsonObject = new JSONObject();
            try {
                trackJsonObject.put("customId", customId);
                trackJsonObject.put("lat", curLat);
                trackJsonObject.put("lon", curLon);
                // Two keys are written: "isTraceMine_<trip id>" maps to the customId, and
                // "trace_mine_not_boom_<customId>" holds a JSON object of customId, lat and lon.
                MMKV.mmkvWithID("trace_mine_not_boom").encode("isTraceMine_" + getTrip().getId(), customId);
                MMKV.mmkvWithID("trace_mine_not_boom").encode("trace_mine_not_boom_" + customId, trackJsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The radar dismissal and the toast run on every call; the visible countdown text is the only
     * guard against starting a second countdown.
     */
    private void triggerTrap(DPoint dPoint) {//触发了地雷
        c_2.c().k(new DismissRadarEvent());
        XToastUtil.showTextToast(mActivity, "触发了地雷请在5秒内离开警示区域");

        if (triggerTrapCountTv.getVisibility() == View.VISIBLE) {
            return;
        }
        triggerTrapCountTv.setVisibility(View.VISIBLE);

        Marker mWarningMarker = null;
        Circle circle = null;
        // With no point, no marker, circle or camera move is made, and the countdown gets null for
        // both the circle and the marker.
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
            // The red circle uses boomedRange, 50 m, not the 30 m touch radius.
            circle = aMap.addCircle(new CircleOptions().center(locationLatLng)
                    .radius(boomedRange)
                    .strokeColor(getResources().getColor(R.color.red_bg_1594F))
                    .fillColor(getResources().getColor(R.color.red_bg_1594F))
                    .strokeWidth(0.5f));
            // Zoom 19 with no tilt and no bearing.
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

        // The countdown runs for 6000 ms and ticks every 1000 ms.
        TriggerTrapCountTimer triggerTrapCountTimer = new TriggerTrapCountTimer(6 * 1000, 1 * 1000, triggerTrapCountTv, circle, mWarningMarker);
        triggerTrapCountTimer.start();

    }


    private LatLng myGPSLocation;

    @Override
    public void onCompassClicked(LocationTaskBean taskBean) {
        if (mFragmentAppearListener != null && taskBean != null && getTrip() != null) {
            CompassParams params = new CompassParams();
            params.myLocation = myGPSLocation;
            // The V coordinates are used only when both are non-zero; a zero in either falls back
            // to laititude and longtitude.
            if (taskBean.getVLatitude() != 0.0 && taskBean.getVLongitude() != 0.0) {
                params.targetLocation = new LatLng(taskBean.getVLatitude(), taskBean.getVLongitude());
            } else {
                params.targetLocation = new LatLng(taskBean.laititude, taskBean.longtitude);
            }
            params.locationDesc = taskBean.getLocationDesc();
            params.remark = "";
            params.workRange = taskBean.workRange;
            // saftyTime is in minutes.
            long saftyMillis = saftyTime * 60L * 1000L;
            Date endTime = getTrip().getEndTime();
            // The trip's own end time is preferred; the team summary supplies it otherwise.
            if (endTime == null) {
                endTime = traceTeamTripSummary.getData().getEndTime();
            }
            if (endTime == null) {
                XToastUtil.showTraceTextToast(mActivity, "请返回重试");
                return;
            }
            // Time left before the safety margin starts, in ms. A trip ending 30 minutes from now
            // with saftyTime 10 gives 1,200,000. The value goes negative once inside the margin.
            long curTime = TimeUtils.date2Millis(endTime) - saftyMillis - TimeUtils.getNowMills();
            mFragmentAppearListener.requestAppear("compass", true, false, params, taskBean, mCreatedType, curTime, this);
        }

        // Reached even when the listener, bean or trip is missing, but not after the early return
        // for a missing end time.
        showTasklayer();

    }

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

        @Override
        public void onPageSelected(int position) {
            // Guards against a page index past the end of the marker list.
            if (position >= mCanDoCardLocationTaskBeans.size()) {
                return;
            }
            LocationTaskesMarker tempLocationTaskesMarker = mCanDoCardLocationTaskBeans.get(position);
            // Skipping the marker that is already selected avoids running the selection again when
            // the pager settles on it.
            if (!tempLocationTaskesMarker.equals(mSelectedLocationTaskesMarker)) {
                onMarkerClick(tempLocationTaskesMarker.mMarker);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private ViewPager location_taskes_pager;
    private FullLocationTasksTrackView pager_touch;


    @Override
    public boolean getLocationPagerVisibility() {
        // True only when both the pager and the layer that contains it are visible.
        return location_taskes_pager != null && tasks_layer != null
                && location_taskes_pager.getVisibility() == View.VISIBLE
                && tasks_layer.getVisibility() == View.VISIBLE;
    }

    public void hideLoactionTaskPagerAfterLocationTaskFinished() {
        location_taskes_pager.setVisibility(View.GONE);
        showOrHideTaskLayer(false, false);
    }

    @Override
    public void getData() {
        super.getData();
        // Before init has inflated the view there is nothing to fill.
        if (rootView == null) {
            return;
        }

        // initMap runs only once per fragment.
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
            // The summary request is skipped unless both trip and team are known; the fence
            // rebuild runs either way.
            mapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getTrip() != null && getMyTeam() != null) {
                        HttpRequestHelper.getInstance().getTraceTeamTripSummary(getTrip(), getMyTeam(), 1, TraceFragment.this);
                    }
                    // Re-register every fence with the radius that matches its kind
                    List<GeoFence> allGeoFence = mGeoFenceClient.getAllGeoFence();
                    if (allGeoFence != null && allGeoFence.size() > 0) {
                        for (int i = 0; i < allGeoFence.size(); i++) {
                            GeoFence fence = allGeoFence.get(i);
                            String customId = fence.getCustomId();
                            DPoint center = fence.getCenter();
                            // Removing and re-adding keeps each fence's center and customId; only
                            // the radius follows the current field values.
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


    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a context no view is built and null is returned.
        if (getContext() == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_trace, container, false);
        mapView = (MapView) rootView.findViewById(R.id.map);
        // The AMap SDK expects both privacy consent calls before the map view is created.
        MapsInitializer.updatePrivacyShow(mActivity, true, true);
        MapsInitializer.updatePrivacyAgree(mActivity, true);
        mapView.onCreate(savedInstanceState);
        c_2.c().p(this);
        traceRadarFragment = TraceRadarFragment.newInstance(this);
        tasks_layer = (RelativeLayout) rootView.findViewById(R.id.tasks_layer);
        showOrHideTaskLayer(false, false);

        searchTimes = (TextView) rootView.findViewById(R.id.searchTimes);
        location_taskes_pager = (ViewPager) rootView.findViewById(R.id.location_taskes_pager);
        // Three pages on each side stay attached.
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
        // The touch overlay spans the full screen height.
        layoutParams.height = (int) DensityUtil.getScreenHeight();
        pager_touch.setLayoutParams(layoutParams);

        pager_touch.setVisibility(View.GONE);
        pager_touch.setOnLocationSelectListener(this, getTrip());

        gps_status_tips_tv = (TextView) rootView.findViewById(R.id.gps_status_tips_tv);

        this.soundPoolUtil = SoundEffectPlayer.getInstance(mActivity);
        initListener();
        return rootView;
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void jammerFinishEvent(JammerFinishEvent event) {
        // A finished jammer stops the pulse loop and drops the marker; nulling it lets the next
        // pulse add a fresh one. Any other jammer event restarts the loop.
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

    @m_2(threadMode = ThreadMode.MAIN)
    public void netChangeEvent(NetChangeEvent event) {
        // Every network change, up or down, leaves isTouchBoom false.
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


    @Override
    public void needHelp(int taskType) {
        // Help is forwarded only while the task pager is shown.
        if (mFragmentAppearListener != null && location_taskes_pager.getVisibility() == View.VISIBLE) {
            mFragmentAppearListener.onNeedHelp(taskType);
        }
    }


    public List<TaskBean> getClueList() {
        return mClueList;
    }

    /**
     * touchRange here is the argument, not the field.
     */
    public boolean canStartLocation(LatLng endPos, long touchRange) {
        // Without a fix, this asks the listener for a permission check and refuses.
        if (myGPSLocation == null) {
            if (mListener != null) {
                mListener.requestCheckPermission();
            }
            return false;
        }
        if (endPos == null) {
            return false;
        }
        // The distance is truncated to whole metres before the compare, so 30.9 m becomes 30 and
        // passes a range of 30.
        int distance = (int) AMapUtils.calculateLineDistance(myGPSLocation, endPos);

        return touchRange >= distance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fence client is created only once, on the application context, and kept across
        // onCreate calls.
        if (mGeoFenceClient == null) {
            mGeoFenceClient = new GeoFenceClient(TasktourApplication.getInstance());
        }
        mGeoFenceClient.setActivateAction(7);
        mGeoFenceClient.setGeoFenceListener(geoFenceListener);
        // The pending-intent action must match the one added to the filter below, or fence
        // broadcasts never reach mGeoFenceReceiver. The same receiver also gets connectivity
        // changes.
        mGeoFenceClient.createPendingIntent("com.location.apis.geofencedemo.broadcast");
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("com.location.apis.geofencedemo.broadcast");
        mActivity.registerReceiver(mGeoFenceReceiver, filter);
    }
}
