package cn.com.elnetor.app.itasktour.cathchmore.fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;
import cn.com.elnetor.app.itasktour.funbase.AroundSearchBean;
import cn.com.elnetor.app.itasktour.funbase.DismissSkillDialogEvent;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.SetDetectEvent;
import cn.com.elnetor.app.itasktour.funbase.SetJammerEvent;
import cn.com.elnetor.app.itasktour.funbase.TeamUserLocationBean;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.view.dialog.NetWorkNotGoodTrackerDialog;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiCallback;

public class GrabTraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener , AMap.OnMapClickListener,
        OnLocationSelectListener, OnCompassFragmentListener {

    private MapView mapView;
    private AMap aMap;
    private TripBean mTrip;
    private ViewPager location_taskes_pager;

    // 任务点 全部任务列表
    private List<LocationTaskesMarker> mVisibleLocationMarkers = new ArrayList<>();
    private List<LocationTaskesMarker> newLocationTaskBeans = new ArrayList<>();

    // 巡查员信息集合
    private Map<Integer, Marker> trackerMarkersMap = new ConcurrentHashMap<>();
    // 巡查员位置信息
    private List<AroundSearchBean.DataBean.ResultsBean.LocationBean> trackerLocationList = new ArrayList<>();
    // 巡查员详细信息
    private List<TeamUserLocationBean.DataBean.ResultsBean> trackerLocationResultList =
            new ArrayList<>();
    private List<Float> distanceList;

    protected LoadingPopupView mDialog;

    // 保存点击任务时选中信息
    private LocationTaskesMarker mSelectedLocationTaskesMarker;
    private List<String> safeAreaList;
    private NetWorkNotGoodTrackerDialog netWorkNotGoodTrackerDialog;

    private View directionOverlay;

    private TraceTeamTripSummary traceTeamTripSummary;
    private Map<Long, Circle> safeAreaCircleList = new ConcurrentHashMap<>();

    private Map<String, Marker> boomMarkersMap1 = new ConcurrentHashMap<>();

    private Map<String, Marker> boomMarkersMap = new ConcurrentHashMap<>();

    private Map<String, Circle> boomCirclesMap = new ConcurrentHashMap<>();

    private Map<String, Circle> boomedCirclesMap = new ConcurrentHashMap<>();

    private Map<Integer, String> ibeaconMap = new ConcurrentHashMap<>();

    private LatLng myGPSLocation;
    /**
     * These static fields are shared by all instances and are overwritten by each successful hide
     * or detect response.
     */
    public static String hideCooling;
    public static String detectCooling;

    /**
     * The tag identifies this map view among the game views.
     */
    public GrabTraceFragment() {
        this.GAME_VIEW_TAG = "grab_trace_map";
    }

    /**
     * Adds one item to the list and returns true only when something was inserted. A null list
     * returns false. An item already present, found by equals, is not added again; its stored
     * instance is refreshed with the new task data, and false is returned. When the item is a
     * LocationTaskesMarker, every entry in the list must also be one, or the cast throws.
     */
    private <T> boolean addOneToAssignedList(List<T> assigned, T one) {
        boolean playAnimation = false;
        if (assigned == null) {
            return false;
        }
        if (!assigned.contains(one)) {
            if (one instanceof LocationTaskesMarker) {
                LocationTaskBean item = ((LocationTaskesMarker) one).mLocationTaskBean;
                // sort it before add
                int postion = 0;
                for (int i = 0; i < assigned.size(); i++) {
                    int seq = ((LocationTaskesMarker) assigned.get(i)).mLocationTaskBean.getSeq();
                    if (item.getSeq() < seq) {
                        break;
                    } else {
                        ++postion;
                    }

                }
                assigned.add(postion, one);
                playAnimation = true;
            } else {
                assigned.add(one);
                playAnimation = true;
            }

        } else {
            if (one instanceof LocationTaskesMarker) {
                LocationTaskBean item = ((LocationTaskesMarker) one).mLocationTaskBean;
                ((LocationTaskesMarker) assigned.get(assigned.indexOf(one))).updateLocationTasks(item);
            }
        }
        return playAnimation;
    }

    /**
     * This works the same as addOneToAssignedList, except that only tasks with trigger mode 0 or 1
     * are inserted into the card list.
     */
    private <T> boolean addOneToCardAssignedList(List<T> assigned, T one) {
        boolean playAnimation = false;
        if (assigned == null) {
            return playAnimation;
        }
        if (!assigned.contains(one)) {
            if (one instanceof LocationTaskesMarker) {
                LocationTaskBean item = ((LocationTaskesMarker) one).mLocationTaskBean;
                // sort it before add
                int postion = 0;
                for (int i = 0; i < assigned.size(); i++) {
                    int seq = ((LocationTaskesMarker) assigned.get(i)).mLocationTaskBean.getSeq();
                    if (item.getSeq() < seq) {
                        break;
                    } else {
                        ++postion;
                    }
                }
                if (((LocationTaskesMarker) one).mLocationTaskBean.getTriggerMode() == 0 || ((LocationTaskesMarker) one).mLocationTaskBean.getTriggerMode() == 1) {
                    assigned.add(postion, one);
                    playAnimation = true;
                }else {
                    assigned.remove(one);
                    playAnimation = true;
                }

            } else {
                assigned.add(one);
                playAnimation = true;
            }

        } else {
            if (one instanceof LocationTaskesMarker) {
                LocationTaskBean item = ((LocationTaskesMarker) one).mLocationTaskBean;
                ((LocationTaskesMarker) assigned.get(assigned.indexOf(one))).updateLocationTasks(item);
            }
        }
        return playAnimation;
    }

    private int currentIndex;
    private boolean isFirstShowAnimationTag;

    /**
     * Steps the camera through newLocationTaskBeans one marker at a time, using currentIndex, and
     * the callback calls loopAnimation on both finish and cancel so that an interrupted step still
     * moves the chain on. Once the index passes the end of the list, the camera frames the whole
     * bounds.
     */
    private void animateItem(LatLngBounds bounds) {
        if (currentIndex < newLocationTaskBeans.size()){
            LatLng latLng = newLocationTaskBeans.get(currentIndex).mLatLng;
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng), 1000, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    loopAnimation(bounds);
                }

                @Override
                public void onCancel() {
                    loopAnimation(bounds);
                }
            });
        }else {
            // The first time the list is used up, the camera frames all points and
            // onFirstOverviewAnimated runs after 1000 ms, the same length as the framing
            // animation. Every later pass only posts onOverviewAnimated.
            if (!isFirstShowAnimationTag){
                isFirstShowAnimationTag = true;
                if (bounds != null) {
                    // The bottom padding is 320dp while the task pager is visible and 180dp
                    // otherwise, so the framed markers stay above the pager. The left and right
                    // padding is 200 px and the top padding is 400 px.
                    if (location_taskes_pager.getVisibility() == View.VISIBLE) {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dp2px(getContext(), 320)), 1000, null);
                    }else {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dp2px(getContext(), 180)), 1000, null);
                    }
                }
                directionOverlay.postDelayed(() -> onFirstOverviewAnimated(), 1000);
            }else {
                directionOverlay.post(() -> onOverviewAnimated());
            }
        }

        // The listener is set again on each call and replaces the one before it. While the camera
        // moves, every marker with iconShow that comes into the visible region plays its drop-down
        // animation. When the move ends, the direction overlay is hidden.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                LatLngBounds newBounds = aMap.getProjection().getVisibleRegion().latLngBounds;
                for (LocationTaskesMarker locationTask : mVisibleLocationMarkers) {
                    if (locationTask.mLocationTaskBean.iconShow()){
                        if (newBounds.contains(locationTask.mLatLng)) {
                            locationTask.startDropDownMarker(0);
                        }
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

    /**
     * Only markers carrying a LocationTaskesMarker are handled. The previous selection is cleared
     * at once, and the trigger runs 500 ms later on the map view's queue.
     */
    private void autoTriggerPoint(Marker marker) {
        if (marker == null) return;
        Object object = marker.getObject();
        if (object == null)
            return;
        LocationTaskesMarker locationTaskesMarker = object instanceof LocationTaskesMarker ? (LocationTaskesMarker) object : null;
        if (locationTaskesMarker == null) return;
        LocationTaskBean locationTaskBean = locationTaskesMarker.mLocationTaskBean;
        if (mSelectedLocationTaskesMarker != null) {
            mSelectedLocationTaskesMarker.onMarkerSelect(false);
        }
        mapView.postDelayed(() -> performAutoTrigger(marker, locationTaskesMarker, locationTaskBean), 500);
    }

    /**
     * Asks the server for the trace mine only when the local record for this trip cannot be used.
     * The request is made when there is no key for the trip, or when the stored mine id is empty
     * or "null"; in the second case the store is wiped first. When a mine id is stored, the lookup
     * for that id decides the outcome. For trip id 42 the key is "isTraceMine_42".
     */
    private void checkNativeBoom(String tag, double longitude, double latitude, String traceType) {
        if (getTrip() == null) return;
        if (MMKV.mmkvWithID("trace_mine_not_boom").contains("isTraceMine_" + getTrip().getId())) {
            String mineId = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("isTraceMine_" + getTrip().getId(), "");
            if ("".equals(mineId) || "null".equals(mineId)) {
                MMKV.mmkvWithID("trace_mine_not_boom").clearAll();
                requestTraceMine(tag, longitude, latitude, traceType);
            } else {
                // If the lookup for this mine id returns a value, nothing is requested.
                if (MMKV.mmkvWithID("trace_mine_not_boom").decodeString("trace_mine_not_boom_" + mineId) == null) {
                    MMKV.mmkvWithID("trace_mine_not_boom").clearAll();
                    requestTraceMine(tag, longitude, latitude, traceType);
                }
            }
        } else {
            requestTraceMine(tag, longitude, latitude, traceType);
        }
    }

    // 清空标志物 清除记录
    private void clearCollection() {
        traceTeamTripSummary = null;
        if (safeAreaCircleList != null && safeAreaCircleList.size() > 0) {
            Collection<Circle> marker = safeAreaCircleList.values();
            for (Circle circle : marker) {
                circle.remove();
            }
            safeAreaCircleList.clear();
        }
        if (trackerMarkersMap != null && trackerMarkersMap.size() > 0) {
            Collection<Marker> marker = trackerMarkersMap.values();
            for (Marker marker1 : marker) {
                marker1.remove();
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
        if (boomMarkersMap1 != null && boomMarkersMap1.size() > 0) {
            Collection<Marker> marker = boomMarkersMap1.values();
            for (Marker marker1 : marker) {
                marker1.remove();
            }
            boomMarkersMap1.clear();
        }
        if (boomMarkersMap != null && boomMarkersMap.size() > 0) {
            Collection<Marker> marker = boomMarkersMap.values();
            for (Marker marker1 : marker) {
                marker1.remove();
            }
            boomMarkersMap.clear();
        }
        if (boomCirclesMap != null && boomCirclesMap.size() > 0) {
            Collection<Circle> marker = boomCirclesMap.values();
            for (Circle marker1 : marker) {
                marker1.remove();
            }
            boomCirclesMap.clear();
        }
        if (boomedCirclesMap != null && boomedCirclesMap.size() > 0) {
            Collection<Circle> marker = boomedCirclesMap.values();
            for (Circle marker1 : marker) {
                marker1.remove();
            }
            boomedCirclesMap.clear();
        }
        if (ibeaconMap != null) {
            ibeaconMap.clear();
        }
        if (safeAreaList != null) {
            safeAreaList.clear();
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // The field is set to null only when the dialog was showing; a dialog that is not showing
        // keeps its reference.
        if (netWorkNotGoodTrackerDialog != null && netWorkNotGoodTrackerDialog.isShowing()) {
            netWorkNotGoodTrackerDialog.dismiss();
            netWorkNotGoodTrackerDialog = null;
        }
        MMKV.mmkvWithID("trace_mine_not_boom").clear();
        mTrip.setFinish(true);
    }

    private ApiCallback userDetectListener = new ApiCallback() {
        @Override
        public void onRequest(String boxUrl, boolean fromCache, boolean cacheValid) {

        }

        // A response code of 0 means the detect succeeded. Any other code shows the server message
        // and closes the skill dialog with false. A JSONException is only printed, and no dismiss
        // event is sent in that case.
        @Override
        @RequiresApi(api = 26)
        public void onSuccess(String s, String boxUrl, int responseCode) {
            try {
                JSONObject object = new JSONObject(s);
                if (object.optInt("code") == 0) {
                    EventBus.getDefault().post(new DismissSkillDialogEvent(true));
                    long startTime = TimeUtils.getNowMills();
                    SPUtils.getInstance("DETECT_START").put("DETECT_START", startTime);
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        String endTime = data.optString("detectOver");
                        // The cooling value is written to a static field, so it is shared by every
                        // instance of this fragment.
                        detectCooling = data.optString("detectCooling");
                        SPUtils.getInstance("DETECT_HIDE_START").put("DETECT_HIDE_START", endTime);
                        if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                            XToastUtil.showTraceTextToast(mActivity, "正在显示变异者位置");
                        }else {
                            XToastUtil.showTraceTextToast(mActivity, "正在显示追踪者位置");
                        }

                        //以最短距离，跳转到所有点位显示为准。
                        if (trackerLocationResultList != null && trackerLocationResultList.size() > 0) {
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for (TeamUserLocationBean.DataBean.ResultsBean resultsBean : trackerLocationResultList) {
                                if (resultsBean != null) {
                                    builder.include(new LatLng(Double.parseDouble(resultsBean.getLatitude()), Double.parseDouble(resultsBean.getLongitude())));
                                }
                            }
                            // 如果显示自己的位置，则也包括进来
                            if (getTrip() != null && getTrip().getTripConfigBean().getShowMe() && !getTrip().getTripConfigBean().getStopLarge() && myGPSLocation != null) {
                                builder.include(myGPSLocation);
                            }

                            LatLngBounds bounds = builder.build();
                            if (bounds != null) {
                                aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dp2px(getContext(), 180)));
                            }
                        }else {
                            // With no tracker positions known, the camera centres on your own
                            // position at zoom 16, with tilt and bearing of 0.
                            if (myGPSLocation != null) {
                                CameraUpdate position = CameraUpdateFactory.newCameraPosition(new CameraPosition(myGPSLocation,
                                        16, 0, 0));
                                aMap.animateCamera(position, 500, new AMap.CancelableCallback() {
                                    @Override
                                    public void onFinish() {
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                            }
                        }

                        EventBus.getDefault().post(new SetDetectEvent(endTime, detectCooling));
                    }
                } else {
                    String message = object.optString("message");
                    XToastUtil.showTraceTextToast(mActivity, message);
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String boxUrl, String s, int responseCode) {
            XToastUtil.showTraceTextToast(mActivity, "网络请求错误，无法侦查");
            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
        }

        @Override
        public void onBadNetwork(String boxUrl) {
            XToastUtil.showTraceTextToast(mActivity, "网络请求失败，无法侦查");
            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
        }
    };

    private ApiCallback userEquipListener = new ApiCallback() {
        @Override
        public void onRequest(String boxUrl, boolean fromCache, boolean cacheValid) {

        }

        // A response code of 0 means the hide succeeded. The dismiss event is sent with false
        // here, just as on failure.
        @Override
        @RequiresApi(api = 26)
        public void onSuccess(String s, String boxUrl, int responseCode) {
            try {
                JSONObject object = new JSONObject(s);
                if (object.optInt("code") == 0) {
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                    long startTime = TimeUtils.getNowMills();
                    SPUtils.getInstance("HIDE_START").put("HIDE_START", startTime);
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        String endTime = data.optString("hideOver");
                        hideCooling = data.optString("hideCooling");
                        SPUtils.getInstance("JAMMER_HIDE_START").put("JAMMER_HIDE_START", endTime);
                        XToastUtil.showTraceTextToast(mActivity, "隐身成功，位置信息已隐藏");
                        // Zooms to 18 on your own position. Message 1 is sent to hideHandler only
                        // when the animation finishes, not when it is cancelled.
                        if (myGPSLocation != null) {
                            CameraUpdate position = CameraUpdateFactory.newCameraPosition(new CameraPosition(myGPSLocation,
                                    18, 0, 0));
                            aMap.animateCamera(position, 500, new AMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    hideHandler.sendEmptyMessage(1);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }

                        EventBus.getDefault().post(new SetJammerEvent(endTime, hideCooling));
                    }
                } else {
                    String message = object.optString("message");
                    XToastUtil.showTraceTextToast(mActivity, message);
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String boxUrl, String s, int responseCode) {
            XToastUtil.showTraceTextToast(mActivity, "网络请求错误，无法隐身");
            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
        }

        @Override
        public void onBadNetwork(String boxUrl) {
            XToastUtil.showTraceTextToast(mActivity, "网络请求失败，无法隐身");
            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
        }
    };
    /**
     * While it handles message 1, this handler posts the same coordinates back to itself every
     * 1000 ms, so the camera keeps re-fitting the point until that message is taken off the queue.
     * The padding is 300 px on the left and right, 360dp on top and 180dp at the bottom.
     */
    private Handler boomBoundsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                double lat = msg.getData().getDouble("lat");
                double lon = msg.getData().getDouble("lon");
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(new LatLng(lat, lon));
                // 如果显示自己的位置，则也包括进来
                if (getTrip() != null && getTrip().getTripConfigBean().getShowMe() && !getTrip().getTripConfigBean().getStopLarge() && myGPSLocation != null) {
                    builder.include(myGPSLocation);
                }
                LatLngBounds bounds = builder.build();
                if (bounds != null) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 300, 300, DensityUtil.dp2px(getContext(), 360), DensityUtil.dp2px(getContext(), 180)));
                }
                // 每秒重新调整一次视野
                Message message = Message.obtain();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putDouble("lat", lat);
                bundle.putDouble("lon", lon);
                message.setData(bundle);
                boomBoundsHandler.sendMessageDelayed(message, 1000);
            }
        }
    };
}
