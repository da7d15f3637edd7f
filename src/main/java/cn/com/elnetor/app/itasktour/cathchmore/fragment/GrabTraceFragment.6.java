package cn.com.elnetor.app.itasktour.cathchmore.fragment;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.cathchmore.dialog.GrabSaveDialog;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.FugitiveBtnUnUseEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabBreakRuleEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabFugitiveMapStatus;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabRescue;
import cn.com.elnetor.app.itasktour.funbase.DangerLevelEvent;
import cn.com.elnetor.app.itasktour.funbase.DismissRadarEvent;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.TraceMineStatusEvent;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.MessageAnimationEvent;
import cn.com.elnetor.app.itasktour.view.dialog.NetWorkNotGoodTrackerDialog;
import cn.com.elnetor.app.itasktour.view.game.FullLocationTasksTrackView;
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
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.AnimationSet;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import q7.c_2;
import q7.m_2;

import app.net.HttpRequestHelper;

public class GrabTraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, OnLocationSelectListener, OnCompassFragmentListener {

    /**
     * Static, so the status of every fugitive, keyed by user id, outlives a single fragment
     * instance and is shared by all of them.
     */
    public static Map<Integer, GrabFugitiveMapStatus> allFugitiveStatus = new ConcurrentHashMap<>();

    private MapView mapView;
    private AMap aMap;
    private ViewPager location_taskes_pager;
    private FullLocationTasksTrackView pager_touch;
    private RelativeLayout tasks_layer;
    private OnMapFragmentListener mListener;
    private Marker taskMarker;
    private Marker locMarker;
    private RelativeLayout clue_layer;
    private boolean mapIninted;
    private GeoFenceClient mGeoFenceClient;
    private TaskBean mTaskBean;
    private LatLng myGPSLocation;

    private LocationTaskesMarker mSelectedLocationTaskesMarker;
    private Marker mScaleMarker;
    private int traceType;

    private List<TaskBean> mClueList = new ArrayList<>();

    private Map<Integer, Marker> fugitiveMarkersMap = new ConcurrentHashMap<>();

    private Map<Integer, Circle> fugitiveCatchedCircleList = new ConcurrentHashMap<>();

    private TextView triggerTrapCountTv;

    private GrabSaveDialog saveDialog;
    private NetWorkNotGoodTrackerDialog netWorkNotGoodTrackerDialog;

    private int dangerLevel = -1;
    /**
     * Fence radii in meters, for normal points and for the "boomed_id" fence.
     */
    private int touchRange = 20;
    private int boomedRange = 30;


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
            c_2.c().k(new TraceMineStatusEvent(true));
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
            c_2.c().k(new TraceMineStatusEvent(false));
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
        c_2.c().k(new DismissRadarEvent());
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

    @m_2(threadMode = ThreadMode.MAIN)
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
        long n = dist;
        // The straight-line distance in meters is truncated to int before the inclusive
        // comparison. For example, 20.9 m becomes 20, so a dist of 20 still passes.
        int distance = (int) AMapUtils.calculateLineDistance(myGPSLocation, p);
        if (n >= distance) {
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
    @m_2(threadMode = ThreadMode.MAIN)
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
            c_2.c().k(messageAnimationEvent);
            //救的是我
            if (fugitive.getUserid() == UserInfoBean.getMyInfo().getId()) {
                c_2.c().k(new DangerLevelEvent(false));
                dangerLevel = -1;
                c_2.c().k(new MessageAnimationEvent("fugitive_be_saved_dismiss_top_info"));
                c_2.c().k(new FugitiveBtnUnUseEvent(false));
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
            c_2.c().k(messageAnimationEvent);
            refreshCardData();
        }
    }
}
