package cn.com.elnetor.app.itasktour.catchone.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;
import app.net.ApiCallback;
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
import com.blankj.utilcode.util.e0_2;
import com.blankj.utilcode.util.q;
import com.blankj.utilcode.util.w_2;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONException;
import org.json.JSONObject;

import event.EventBus;

public class TraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener
        , AMap.OnMapClickListener
        , OnLocationSelectListener
        , OnCompassFragmentListener {

    /**
     * Static, so the latest cooling value from a detect response is shared across all
     * TraceFragment instances.
     */
    public static String detectCooling;
    /**
     * Static like detectCooling; it holds the latest cooling value from a hide response.
     */
    public static String hideCooling;
    private AMap aMap;

    private ViewPager location_taskes_pager;

    private View directionOverlay;

    private List<String> safeAreaList;
    private List<AroundSearchBean.DataBean.ResultsBean.LocationBean> trackerLocationList = new ArrayList<>();
    private List<TeamUserLocationBean.DataBean.ResultsBean> trackerLocationResultList = new ArrayList<>();
    private List<Float> distanceList;

    /**
     * 地图上显示的任务点
     */
    private List<LocationTaskesMarker> mVisibleLocationMarkers = new ArrayList<>();
    private int currentIndex;
    private boolean isFirstShowAnimationTag;

    private MapView mapView;
    // 安全区域对应的 Circle

    private Map<Long, Circle> safeAreaCircleList = new ConcurrentHashMap<Long, Circle>();

    // 队员位置 Marker
    private Map<Integer, Marker> trackerMarkersMap = new ConcurrentHashMap<Integer, Marker>();
    private Map<String, Marker> boomMarkersMap1 = new ConcurrentHashMap<>();
    private Map<String, Marker> boomMarkersMap = new ConcurrentHashMap<>();
    private Map<String, Circle> boomCirclesMap = new ConcurrentHashMap<>();
    private Map<String, Circle> boomedCirclesMap = new ConcurrentHashMap<>();
    private Map<Integer, String> ibeaconMap = new ConcurrentHashMap<>();


    private LatLng myGPSLocation;

    private LocationTaskesMarker mSelectedLocationTaskesMarker;
    protected LoadingPopupView mDialog;

    private TripBean mTrip;

    private TraceTeamTripSummary traceTeamTripSummary;

    public TraceFragment() {
        GAME_VIEW_TAG = "trace_map";
    }

    private NetWorkNotGoodTrackerDialog netWorkNotGoodTrackerDialog;

    /**
     * Re-sends itself with no delay until a GPS fix exists, then starts the local marker animation
     * once with 500 ms.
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

    /**
     * Inserts a LocationTaskesMarker so the list stays sorted by seq, after any entries with the
     * same seq. For example, seqs [1, 3, 3, 5] plus a new 3 puts it at index 3. Every entry must
     * then be a LocationTaskesMarker, or the cast fails. Returns true only when something was
     * added; a null list returns false.
     */
    private <T> boolean addOneToAssignedList (List<T> list , T t) {
        if ( list ==null) {
            return false ;
        }
        if (!list.contains(t)) {
            if (t instanceof LocationTaskesMarker) {
                LocationTaskBean ltbt = (( LocationTaskesMarker)t).mLocationTaskBean ;
                int i = 0 ;
                while ( i <list.size()) {
                    int seq = (( LocationTaskesMarker)list.get(i)).mLocationTaskBean.getSeq();
                    if ((ltbt.getSeq () < seq)) {
                        break ;
                    }
                    i++ ;
                }
                list.add(i, t) ;
            } else {
                list.add ( t) ;
            }
            return true ;
        } else {
            // A marker already in the list keeps its place and only takes the new task data, so a
            // repeated task never shows twice.
            if (t instanceof LocationTaskesMarker) {
                LocationTaskBean ltbt = (( LocationTaskesMarker)t).mLocationTaskBean ;
                LocationTaskesMarker ltm = (LocationTaskesMarker) list.get(list.indexOf(t)) ;
                ltm.updateLocationTasks(ltbt) ;
            }
        }
        return false ;
    }

    /**
     * Same ordered insert as addOneToAssignedList, but only trigger modes 0 and 1 enter the list;
     * other modes are left out. A duplicate again just refreshes the stored marker's task data.
     */
    private <T> boolean addOneToCardAssignedList(List<T> list , T t) {

        if ( list ==null) {
            return false ;
        }
        if (!list.contains(t)) {
            if (t instanceof LocationTaskesMarker) {
                LocationTaskBean ltbt = ((LocationTaskesMarker) t).mLocationTaskBean;
                int i = 0;
                while (i < list.size()) {
                    int seq = ((LocationTaskesMarker) list.get(i)).mLocationTaskBean.getSeq();
                    if ((ltbt.getSeq() < seq)) {
                        break;
                    }
                    i++;
                }
                if ( ((LocationTaskesMarker)t).mLocationTaskBean.getTriggerMode() == 0 || ((LocationTaskesMarker)t).mLocationTaskBean.getTriggerMode() == 1) {
                    list.add(i, t);
                } else {
                    list.remove (t) ;
                    return true;
                }
            } else {
                list.add ( t) ;
            }
            return true ;
        } else {
            if (t instanceof LocationTaskesMarker) {
                LocationTaskBean ltbt = (( LocationTaskesMarker)t).mLocationTaskBean ;
                LocationTaskesMarker ltm = (LocationTaskesMarker) list.get(list.indexOf(t)) ;
                ltm.updateLocationTasks(ltbt) ;
            }
        }
        return false ;
    }

    /**
     * Moves the camera through newLocationTaskBeans one index per step, 1000 ms each. Finish and
     * cancel both continue the loop, so an interrupted move does not stall it. Past the last index
     * it shows the overview instead.
     */
    private void animateItem ( final LatLngBounds bounds ) {

        if (currentIndex < newLocationTaskBeans .size()) {
            LatLng l = newLocationTaskBeans.get (currentIndex).mLatLng;
            aMap.animateCamera (CameraUpdateFactory.changeLatLng(l) , 1000, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    loopAnimation (bounds) ;
                }

                @Override
                public void onCancel() {
                    loopAnimation (bounds);
                }
            }) ;
        } else {
            if (!isFirstShowAnimationTag) {
                isFirstShowAnimationTag =true ;
                if ( bounds !=null) {
                    // The bottom padding grows to 320 dp while the task pager is showing, so the
                    // pager does not cover the framed points; it is 180 dp otherwise.
                    if (location_taskes_pager.getVisibility() == View.VISIBLE) {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dp2px(getContext(), 320)), 1000, null);
                    } else {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dp2px(getContext(), 180)), 1000, null);
                    }
                }
                // Delayed by the same 1000 ms as the overview animation, so the follow-up runs
                // once the camera has settled.
                directionOverlay.postDelayed (()-> afterFirstOverviewAnimation() , 1000) ;
            } else {
                directionOverlay.post (()-> afterOverviewAnimation()) ;
            }
        }
        // Set on every call, replacing the previous listener. While the camera moves, markers
        // whose task icon is shown and that lie in the visible region run their drop animation.
        aMap.setOnCameraChangeListener(
                new AMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        LatLngBounds latLngBounds = aMap.getProjection().getVisibleRegion().latLngBounds;
                        for (LocationTaskesMarker ltm : mVisibleLocationMarkers) {
                            if (ltm.mLocationTaskBean.iconShow() &&
                                    latLngBounds.contains(ltm.mLatLng)) {
                                ltm.startDropDownMarker(0);
                            }
                        }
                    }

                    @Override
                    public void onCameraChangeFinish(CameraPosition cameraPosition) {
                        directionOverlay.post(()->{
                            directionOverlay.setVisibility(View.GONE);
                        });
                    }
                });
    }

    /**
     * Acts only on markers whose attached object is a LocationTaskesMarker. The previous selection
     * is cleared at once, and the trigger runs 500 ms later on the map view's queue.
     */
    private void autoTriggerPoint(final Marker marker) {
        if ( marker ==null) {
            return ;
        }
        Object markerData = marker.getObject();
        if ( markerData ==null) {
            return ;
        }

        LocationTaskesMarker locationTaskesMarker = null ;
        if ((markerData instanceof LocationTaskesMarker)) {
            locationTaskesMarker = (LocationTaskesMarker) markerData ;
        }

        if ( locationTaskesMarker ==null) {
            return ;
        }

        final LocationTaskBean ltb = locationTaskesMarker.mLocationTaskBean ;
        if ( mSelectedLocationTaskesMarker!=null) {
            mSelectedLocationTaskesMarker.onMarkerSelect(false) ;
        }

        final LocationTaskesMarker  ltm = locationTaskesMarker ;
        mapView.postDelayed (() -> {
            onAutoTriggerPoint (marker, ltm, ltb) ;
        }, 500 );

    }

    private ApiCallback userDetectListener = new ApiCallback() {

        @Override
        public void onBadNetwork(String requestTag) {
            XToastUtil.showTraceTextToast(mActivity, "网络请求失败，无法侦查");
            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
        }

        @Override
        public void onError(String requestTag, String errorMsg, int code) {
            XToastUtil.showTraceTextToast(mActivity, "网络请求错误，无法侦查");
            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
        }

        @Override
        public void onRequest(String requestTag, boolean isResponseOffline, boolean isSuccess) {

        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void onSuccess(String requestTag, String response, int code) {
            q.j(response);
            try {
                JSONObject obj = new JSONObject(response);
                int codeJson = obj.optInt("code");
                // A code of 0 means the detect succeeded. Any other code shows the server message
                // and closes the skill dialog with false.
                if (codeJson == 0) {
                    // A detect success closes the skill dialog with true, unlike the hide success
                    // below.
                    EventBus.getDefault().post(new DismissSkillDialogEvent(true));
                    long chargeTime = e0_2.d();
                    w_2.g("DETECT_START").r("DETECT_START", chargeTime);
                    // 接下来获取data部分
                    JSONObject dataJson = obj.optJSONObject("data");
                    if (dataJson != null) {
                        String hideOver = dataJson.optString("detectOver");
                        // Kept in a static field, so the value is shared by every instance of this
                        // fragment.
                        detectCooling = dataJson.optString("detectCooling");
                        w_2.g("DETECT_HIDE_START").t("DETECT_HIDE_START", hideOver);
                        XToastUtil.showTraceTextToast(mActivity, "正在显示追踪者位置");
                        if (trackerLocationResultList != null && trackerLocationResultList.size() > 0) {//说明存在队伍成员
                            LatLngBounds.Builder includeCard = new LatLngBounds.Builder();
                            for (TeamUserLocationBean.DataBean.ResultsBean data : trackerLocationResultList) {
                                if (data == null) {
                                    continue;
                                }
                                // Latitude and longitude arrive as strings and must parse as
                                // doubles.
                                LatLng latLng = new LatLng(Double.parseDouble(data.getLatitude()), Double.parseDouble(data.getLongitude()));
                                includeCard.include(latLng);
                            }
                                // Own position is framed only when the trip config allows showing
                                // it, stopLarge is off, and a fix exists.
                                if (getTrip() != null && getTrip().getTripConfigBean().getShowMe()&& !getTrip().getTripConfigBean().getStopLarge() && myGPSLocation != null) {
                                    includeCard.include(myGPSLocation);
                                }
                            LatLngBounds bounds = includeCard.build();
                            if (bounds != null) {
                                aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dp2px(getContext(), 180)));
                            }
                        } else {//不存在队伍成员,将地图移到我的位置
                            // With no team members the camera centres on own position at zoom 16;
                            // with no fix it stays where it is.
                            if (myGPSLocation != null) {
                                // 移动视角，添加动画效果
                                CameraUpdate update = CameraUpdateFactory
                                        .newCameraPosition(new CameraPosition(myGPSLocation, 16f, 0,
                                                0));
                                aMap.animateCamera(update, 500,
                                        new AMap.CancelableCallback() {
                                            @Override
                                            public void onFinish() {
                                            }

                                            @Override
                                            public void onCancel() {
                                            }
                                        });
                            }
                        }
                        EventBus.getDefault().post(new SetDetectEvent(hideOver, detectCooling));
                    }
                } else {
                    String message = obj.optString("message");
                    XToastUtil.showTraceTextToast(mActivity, message);
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                }


            } catch (JSONException e) {
                // A malformed response is only logged, and no dismiss event is posted in that
                // case.
                e.printStackTrace();
            }
        }
    };
    private ApiCallback userEquipListener = new ApiCallback() {

        @Override
        public void onBadNetwork(String requestTag) {
            XToastUtil.showTraceTextToast(mActivity, "网络请求失败，无法隐身");
            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
        }

        @Override
        public void onError(String requestTag, String errorMsg, int code) {
            XToastUtil.showTraceTextToast(mActivity, "网络请求错误，无法隐身");
            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
        }

        @Override
        public void onRequest(String requestTag, boolean isResponseOffline, boolean isSuccess) {

        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void onSuccess(String requestTag, String response, int code) {
            q.j(response);
            try {
                JSONObject obj = new JSONObject(response);
                int codeJson = obj.optInt("code");
                if (codeJson == 0) {
                    // A hide success closes the skill dialog with false.
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                    long chargeTime = e0_2.d();
                    w_2.g("HIDE_START").r("HIDE_START", chargeTime);
                    // 接下来获取data部分
                    JSONObject dataJson = obj.optJSONObject("data");
                    if (dataJson != null) {
                        String hideOver = dataJson.optString("hideOver");
                        hideCooling = dataJson.optString("hideCooling");
                        w_2.g("JAMMER_HIDE_START").t("JAMMER_HIDE_START", hideOver);
                        XToastUtil.showTraceTextToast(mActivity, "隐身成功，位置信息已隐藏");
                        // 移动视角，添加动画效果
                        if (myGPSLocation != null) {
                            // Zooms to 18 on own position. When the move finishes, hideHandler
                            // starts the local marker animation; if the move is cancelled, that
                            // animation does not start.
                            CameraUpdate update = CameraUpdateFactory
                                    .newCameraPosition(new CameraPosition(myGPSLocation, 18f, 0,
                                            0));
                            aMap.animateCamera(update, 500,
                                    new AMap.CancelableCallback() {
                                        @Override
                                        public void onFinish() {
                                            hideHandler.sendEmptyMessage(1);

                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                        }
                        EventBus.getDefault().post(new SetJammerEvent(hideOver, hideCooling));
                    }
                } else {
                    String message = obj.optString("message");
                    XToastUtil.showTraceTextToast(mActivity, message);
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Re-frames the camera on the given point every 1000 ms. Each round posts a copy of itself, so
     * it keeps running until messages with what 1 are removed from this handler.
     */
    private Handler boomBoundsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                double lat = bundle.getDouble("lat");
                double lon = bundle.getDouble("lon");
                LatLngBounds.Builder includeCard = new LatLngBounds.Builder();
                LatLng latLng = new LatLng(lat, lon);
                includeCard.include(latLng);
                    if (getTrip() != null && getTrip().getTripConfigBean().getShowMe() && !getTrip().getTripConfigBean().getStopLarge() && myGPSLocation != null) {
                        includeCard.include(myGPSLocation);
                    }
                LatLngBounds bounds = includeCard.build();
                if (bounds != null) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 300, 300,
                             DensityUtil.dp2px(getContext(), 360) , DensityUtil
                            .dp2px(getContext(), 180)));
                }
                // A fresh Message is built because the one being handled is recycled once
                // handleMessage returns and cannot be sent again.
                Message bMessage = Message.obtain();
                bMessage.what = 1;
                Bundle bBundle = new Bundle();
                bBundle.putDouble("lat", lat);
                bBundle.putDouble("lon", lon);
                bMessage.setData(bBundle);
                boomBoundsHandler.sendMessageDelayed(bMessage, 1000);
            }
        }
    };

    private List<LocationTaskesMarker> newLocationTaskBeans = new ArrayList<>();


    /**
     * Runs only when a trip is set. The server is asked whenever the per-trip key
     * "isTraceMine_<trip id>" is absent, holds "" or "null", or the "trace_mine_not_boom_<value>"
     * entry it points to yields null. In the last two cases the whole store is cleared first. When
     * both entries are present, no request is made.
     */
    private void checkNativeBoom(String mapTitle, double mineLatitude, double mineLongitude, String id) {
        if(getTrip() != null){
            boolean aContains = MMKV.mmkvWithID("trace_mine_not_boom").contains("isTraceMine_" + getTrip().getId());
            if (aContains) {
                String aValue = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("isTraceMine_" + getTrip().getId(), "");
                if ("".equals(aValue) || "null".equals(aValue)) {
                    MMKV.mmkvWithID("trace_mine_not_boom").clearAll();
                    // 向服务器请求
                    requestTraceMine(mapTitle, mineLatitude, mineLongitude, id);
                } else {
                    if (MMKV.mmkvWithID("trace_mine_not_boom").decodeString("trace_mine_not_boom_" + aValue) == null) {
                        MMKV.mmkvWithID("trace_mine_not_boom").clearAll();
                        // 向服务器请求
                        requestTraceMine(mapTitle, mineLatitude, mineLongitude, id);
                    }
                }
            } else {
                // 向服务器请求
                requestTraceMine(mapTitle, mineLatitude, mineLongitude, id);
            }
        }
    }

    /**
     * Each Circle and Marker is removed from the map before its collection is cleared, since
     * clearing the collection alone would leave it drawn. This also closes open dialogs, empties
     * the "trace_mine_not_boom" store and marks the trip finished, so mTrip must be set before
     * this is called.
     */
    private void clearCollection() {
        traceTeamTripSummary = null;
        if (safeAreaCircleList != null && safeAreaCircleList.size() > 0) {
            for (Circle circle : safeAreaCircleList.values()) {
                circle.remove();
            }
            safeAreaCircleList.clear();
        }
        if (trackerMarkersMap != null && trackerMarkersMap.size() > 0) {
            for (Marker tracker : trackerMarkersMap.values()) {
                tracker.remove();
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
        // 清空炸弹相关
        if (boomMarkersMap1 != null && boomMarkersMap1.size() > 0) {
            for (Marker bomb : boomMarkersMap1.values()) {
                bomb.remove();
            }
            boomMarkersMap1.clear();
        }
        if (boomMarkersMap != null && boomMarkersMap.size() > 0) {
            for (Marker bomb : boomMarkersMap.values()) {
                bomb.remove();
            }
            boomMarkersMap.clear();
        }
        if (boomCirclesMap != null && boomCirclesMap.size() > 0) {
            for (Circle circle : boomCirclesMap.values()) {
                circle.remove();
            }
            boomCirclesMap.clear();
        }
        if (boomedCirclesMap != null && boomedCirclesMap.size() > 0) {
            for (Circle circle : boomedCirclesMap.values()) {
                circle.remove();
            }
            boomedCirclesMap.clear();
        }
        if (ibeaconMap != null ) {
            ibeaconMap.clear();
        }
        //清空安全区
        if (safeAreaList != null) {
            safeAreaList.clear();
        }
        // Drops queued what-1 messages so no search runs after the reset.
        if (searchHandler != null) {
            searchHandler.removeMessages(1);
        }
        //清空加载等待动画
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (netWorkNotGoodTrackerDialog != null && netWorkNotGoodTrackerDialog.isShowing()) {
            netWorkNotGoodTrackerDialog.dismiss();
            netWorkNotGoodTrackerDialog = null ;
        }
        MMKV.mmkvWithID("trace_mine_not_boom").clear() ;
        mTrip.setFinish (true) ;
    }
}
