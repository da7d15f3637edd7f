package cn.com.elnetor.app.itasktour.cathchmore.fragment;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.adapter.GrabTracePageViewAdapter;
import cn.com.elnetor.app.itasktour.cathchmore.dialog.GrabSaveDialog;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.FugitibeIbeaconBean;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabFugitiveMapStatus;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.SoundEffectPlayer;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.game.FullLocationTasksTrackView;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import compass.CompassParams;

import q7.c_2;

import app.net.HttpRequestHelper;

public class GrabTraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener,
        AMap.OnMapClickListener, OnLocationSelectListener, OnCompassFragmentListener {

    /**
     * Static. It is cancelled and cleared in onDestroy.
     */
    public static Vibrator gameFenceVibrator;

    /**
     * Static and concurrent, so the maps are shared by all instances and outlive this fragment.
     */
    public static Map<Integer, LatLng> fugitiveLocationMap = new ConcurrentHashMap<>();
    public static Map<Integer, GrabFugitiveMapStatus> allFugitiveStatus = new ConcurrentHashMap<>();

    private int traceType;
    private AutoReceiveLocationTimer autoReceiveLocationTimer;

    /**
     * 是否已经获取到我的定位
     */
    private boolean firstLocation;

    private RelativeLayout clue_layer;
    private RelativeLayout tasks_layer;
    private FullLocationTasksTrackView pager_touch;
    private int mCreatedType;
    public int repair;
    private List<String> safeAreaList;

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }

        if (searchHandler != null) {
            // Removing first keeps at most one pending message 1 after each resume.
            searchHandler.removeMessages(1);
            searchHandler.sendEmptyMessage(1);
        }

        // Reset to the same -1 it starts with.
        dangerLevel = -1;
    }

    private GrabSaveDialog saveDialog;

    private MapView mapView;
    private AMap aMap;

    private Map<Integer, Circle> fugitiveCatchedCircleList = new ConcurrentHashMap<>();

    private Map<Integer, Marker> trackerMarkersMap = new ConcurrentHashMap<>();
    private Marker locMarker;

    private GeoFenceClient mGeoFenceClient;

    private CountDownTimer areaTimer;

    @Override
    public void onRequestNavigation(LatLng latLng) {

    }

    @Override
    public void onLocationSelected(LocationTaskBean locationTaskBean) {
        if (getTrip() == null || getMyTeam() == null) return;
        if (locationTaskBean.getTriggerMode() != 3) {
            //判断距离
            LatLng latlng;
            // Virtual coordinates are used only when both are non-zero; otherwise the real
            // coordinates are used. onCompassClicked follows the same rule.
            if (locationTaskBean.getVLatitude() == 0 || locationTaskBean.getVLongitude() == 0) {
                latlng = new LatLng(locationTaskBean.getLaititude(), locationTaskBean.getLongtitude());
            } else {
                latlng = new LatLng(locationTaskBean.getVLatitude(), locationTaskBean.getVLongitude());
            }
            // The distance check is skipped for trigger mode 3 and when the config flag is off. A
            // failed check shows the notice, and reopens the task layer only for content modes 0
            // and 1.
            if (AppConfig.getInstance().checkLocationRange && !canStartLocation(latlng, locationTaskBean.workRange)) {
                //提示距离不够。
                PopupUtils.showContentBtn(mActivity, 3, "",
                        getString(R.string.not_at_destination) + "\n" + getString(R.string.receive_task_only_at_destination),
                        true, "", getString(R.string.i_got_it), 165, 68);

                if (locationTaskBean.getContentMode() == 0 || locationTaskBean.getContentMode() == 1)
                    showTasklayer();
                return;
            }
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("baseTaskId", 0);
            jsonObject.put("locationTaskId", locationTaskBean.getId());
            jsonObject.put("teamId", getTrip().getMyTeamId());
            jsonObject.put("tripId", getTrip().getId());
            jsonObject.put("userId", UserInfoBean.getMyInfo().getId());
            // The current task is set before either request is sent, whichever branch runs.
            GrabTraceActivity.setCurrentLocationTask(locationTaskBean);

            // A task with a trace start time stores its id per trip and team, then sends status 2
            // with zero coordinates. Otherwise jsonObject is sent as team task progress; it is
            // unused in this branch.
            if (locationTaskBean.getTraceStartTime() > 0L) {
                SPUtils.getInstance("TRACE_ESCAPE_SAFE_AREA_LOCATION_ID")
                        .put("TRACE_ESCAPE_SAFE_AREA_LOCATION_ID_" + mTrip.getId() + "_" + getMyTeam().getId(), locationTaskBean.getId());
                HttpRequestHelper.getInstance().changeTraceStatusWithTask(getTrip(), getMyTeam(),
                        Math.toIntExact(UserInfoBean.getMyInfo().getId()),
                        2, 0.0, 0.0, GrabTraceActivity.fugitiveAvatar, GrabTraceActivity.fugitiveName,
                        locationTaskBean.getId(), false, this);
            } else {
                HttpRequestHelper.getInstance().createTeamTaskProgress(getTrip(), getMyTeam(), jsonObject, this);
            }

            // The layers are closed right after the request is dispatched, without waiting for its
            // result.
            if (tasks_layer.getVisibility() == View.VISIBLE) {
                showOrHideTaskLayer(false, true);
                mScaleMarker.setVisible(false);
            }
            if (pager_touch.getVisibility() == View.VISIBLE)
                AnimationHelper.slideOutToBottomDefault(pager_touch);

            if (mSelectedLocationTaskesMarker != null) {
                mSelectedLocationTaskesMarker.onMarkerSelect(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (getContext() == null) return;
        if (tasks_layer.getVisibility() == View.VISIBLE) {
            showOrHideTaskLayer(false, true);
            mScaleMarker.setVisible(false);
        }

        // 取消当前选中的地点
        if (mSelectedLocationTaskesMarker != null) {
            mSelectedLocationTaskesMarker.onMarkerSelect(false);
            mSelectedLocationTaskesMarker = null;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the click to the map's default handling.
        if (marker == null) {
            return false;
        }
        Object object = marker.getObject();
        if (object == null) {
            return false;
        }

        // 自己已被捕时不能点击
        if (traceType == 1) {
            // While this user's own status is 1, every marker click is consumed here, task markers
            // included.
            int myUserId = UserInfoBean.getMyInfo().getId().intValue();
            if (allFugitiveStatus.containsKey(myUserId)) {
                GrabFugitiveMapStatus myStatus = allFugitiveStatus.get(myUserId);
                if (myStatus != null && myStatus.getFugitiveStatus() == 1) {
                    XToastUtil.showTraceTextToast(mActivity, "\u4f60\u5df2\u88ab\u6355\uff0c\u65e0\u6cd5\u70b9\u51fb");
                    return true;
                }
            }
        }

        // Fugitive markers always consume the click. Offline ones show a toast only in "rescue"
        // mode, matched case-insensitively. An online, non-captured teammate does nothing.
        if (object instanceof GrabFugitiveMapStatus) {
            GrabFugitiveMapStatus status = (GrabFugitiveMapStatus) object;
            if (!status.isOffline()) {
                if (status.getFugitiveStatus() == 1) {
                    // 被捕的队友是否还在圈内
                    boolean insideCircle = false;
                    if (fugitiveCatchedCircleList.containsKey(status.getUserId())) {
                        Circle catchedCircle = fugitiveCatchedCircleList.get(status.getUserId());
                        LatLng fugitiveLocation;
                        // A stored coordinate with latitude or longitude exactly 0.0 is treated as
                        // no location, so the teammate counts as outside the circle.
                        insideCircle = fugitiveLocationMap.containsKey(status.getUserId())
                                && (fugitiveLocation = fugitiveLocationMap.get(status.getUserId())) != null
                                && fugitiveLocation.latitude != 0.0 && fugitiveLocation.longitude != 0.0
                                && catchedCircle != null && catchedCircle.contains(fugitiveLocation);
                    }

                    // 只看该队友第一个扫描到的信标是否足够近且足够新
                    boolean nearby = false;
                    for (FugitibeIbeaconBean ibeaconBean : GrabTraceActivity.fugitibeIbeaconBeanMap.values()) {
                        if (ibeaconBean.getUserId() != status.getUserId()) {
                            continue;
                        }
                        // Only the first scanned beacon belonging to this teammate is judged,
                        // because of the break below. It counts as near only if RSSI is in 1..75
                        // and the scan started at most 5000 ms ago; RSSI 80, or a scan from 6 s
                        // ago, fails.
                        nearby = ibeaconBean.getRssi() > 0 && ibeaconBean.getRssi() <= 75
                                && TimeUtils.getNowMills() - ibeaconBean.getStartScanedTime() <= 5000L;
                        break;
                    }

                    String message;
                    boolean canSave;
                    if (insideCircle) {
                        if (nearby) {
                            message = "";
                            canSave = true;
                        } else {
                            message = "\u8ddd\u79bb\u8fc7\u8fdc\n\u8bf7\u5148\u9760\u8fd1TA 3 \u7c73\u4ee5\u5185";
                            canSave = false;
                        }
                    } else {
                        if (nearby) {
                            message = "\u8bf7\u544a\u77e5\u961f\u53cb\u56de\u5230\u5708\u4e2d\n\u5708\u5916\u65e0\u6cd5\u590d\u6d3b";
                        } else {
                            message = "\u8bf7\u544a\u77e5\u961f\u53cb\u56de\u5230\u5708\u4e2d\n\u5e76\u9760\u8fd1TA 3 \u7c73\u4ee5\u5185";
                        }
                        canSave = false;
                    }

                    // A dialog that is already showing is updated in place rather than replaced.
                    // The key listener is reattached on every click.
                    if (canSave) {
                        if (saveDialog != null && saveDialog.isShowing()) {
                            saveDialog.updateView(true, message);
                        } else {
                            saveDialog = new GrabSaveDialog(mActivity, getTrip(), getMyTeam(), status.getUserId(),
                                    status.getName(), status.getOid(), status.getAvatar(), true);
                        }
                    } else {
                        if (saveDialog != null && saveDialog.isShowing()) {
                            saveDialog.updateView(false, message);
                        } else {
                            saveDialog = new GrabSaveDialog(mActivity, getTrip(), getMyTeam(), status.getUserId(),
                                    status.getName(), status.getOid(), status.getAvatar(), false, message);
                        }
                    }
                    if (!saveDialog.isShowing()) {
                        saveDialog.show();
                    }
                    saveDialog.setOnKeyListener((dialog, keyCode, event) -> onSaveDialogKey(dialog, keyCode, event));
                    return true;
                }
            } else if ("rescue".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                XToastUtil.showTraceTextToast(mActivity, "\u6389\u7ebf\u4e0d\u53ef\u88ab\u6551\u63f4");
            }
            return true;
        }

        final LocationTaskesMarker taskMarker = object instanceof LocationTaskesMarker
                ? (LocationTaskesMarker) object : null;
        if (taskMarker == null) {
            return true;
        }
        // While any auto-located position exists, task markers cannot be selected.
        if (getAutoLocationPosition().size() > 0) {
            return true;
        }
        final LocationTaskBean locationTaskBean = taskMarker.mLocationTaskBean;
        // Trigger mode 3 tasks can never be selected by tap. Finished tasks with content mode 2 or
        // 3 are also ignored.
        if (locationTaskBean.isFinished()) {
            if (locationTaskBean.getContentMode() == 2 || locationTaskBean.getContentMode() == 3
                    || locationTaskBean.getTriggerMode() == 3) {
                return true;
            }
        } else if (locationTaskBean.getTriggerMode() == 3) {
            return true;
        }
        if (mSelectedLocationTaskesMarker != null) {
            mSelectedLocationTaskesMarker.onMarkerSelect(false);
        }
        if (locationTaskBean.iconShow()) {
            // 先把地图中心移到标记稍下方，再处理点击
            LatLng position = marker.getPosition();
            // The camera target is shifted 0.00024 degrees of latitude south of the marker,
            // roughly 27 m (0.00024 × about 111 km per degree), so the marker sits above the
            // screen centre. The click is handled only in onFinish, so a cancelled 200 ms
            // animation drops the click.
            LatLng target = new LatLng(position.latitude - 0.00024, position.longitude);
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(target), 200L, new AMap.CancelableCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onFinish() {
                    GrabTraceFragment.this.onMarkerClick(marker, taskMarker, locationTaskBean);
                }
            });
        } else {
            onMarkerClick(marker, taskMarker, locationTaskBean);
        }
        return true;
    }

    private OnMapFragmentListener mListener;

    public void onLocationChange(AMapLocation location) {
        if (location == null) {
            return;
        }
        aMapLocation = location;
        // The fix is kept in aMapLocation before filtering. Only fixes with accuracy in [0, 66) m
        // update myGPSLocation and the distance checks below; negative accuracy is also rejected.
        if (location.getAccuracy() < 0 || location.getAccuracy() >= 66.0F) {
            return;
        }
        myGPSLocation = new LatLng(location.getLatitude(), location.getLongitude());
        // Set only once, and only after an accurate fix.
        if (!firstLocation) {
            firstLocation = true;
        }

        if (mPagerAdapter != null) {
            mPagerAdapter.updateLocation(myGPSLocation);
        }

        if (pager_touch != null && pager_touch.getVisibility() == View.VISIBLE) {
            pager_touch.updateLocation(myGPSLocation);
        }

        if (mSelectedLocationTaskesMarker != null) {
            // The distance is truncated to whole metres before comparing. With workRange 50, a
            // distance of 50.9 m becomes 50 and reports help 1 (out of range); 49.9 m becomes 49
            // and reports help 4.
            int distance = (int) AMapUtils.calculateLineDistance(
                    new LatLng(location.getLatitude(),
                            location.getLongitude()), mSelectedLocationTaskesMarker.mLatLng);
            if (mSelectedLocationTaskesMarker.mLocationTaskBean.getWorkRange() <= distance) {
                mFragmentAppearListener.onNeedHelp(1);
            } else {
                mFragmentAppearListener.onNeedHelp(4);
            }
        }
    }

    private AMapLocation aMapLocation;
    private LatLng myGPSLocation;

    private int saftyTime;

    @Override
    public void onCompassClicked(LocationTaskBean locationTaskBean) {
        if (mFragmentAppearListener != null && locationTaskBean != null && getTrip() != null) {
            CompassParams params = new CompassParams();
            params.from = myGPSLocation;
            if (locationTaskBean.getVLatitude() != 0 && locationTaskBean.getVLongitude() != 0) {
                params.to = new LatLng(locationTaskBean.getVLatitude(), locationTaskBean.getVLongitude());
            } else {
                params.to = new LatLng(locationTaskBean.laititude, locationTaskBean.longtitude);
            }
            params.description = locationTaskBean.getLocationDesc();
            params.title = "";
            params.range = locationTaskBean.workRange;

            long safeTime = (long) saftyTime * 60 * 1000;

            //任务结束时间减去安全送达时间，即为指南针失效开始时间。
            Date tripEndTime = getTrip().getEndTime();
            // Falls back to the team trip summary's end time. If both are null, it returns before
            // showTasklayer runs.
            if (tripEndTime == null)
                tripEndTime = traceTeamTripSummary.getData().getEndTime();
            if (tripEndTime == null) {
                XToastUtil.showTraceTextToast(mActivity, "请返回重试");
                return;
            }
            // saftyTime is in minutes. With the trip ending in 30 min and saftyTime 10, deadLine
            // is 20 min = 1,200,000 ms. It goes negative once the safety window has started.
            long deadLine = TimeUtils.date2Millis(tripEndTime) - safeTime - TimeUtils.getNowMills();
            mFragmentAppearListener.requestAppear("compass", true, false, params, locationTaskBean, mCreatedType, deadLine, this);
        }
        // Runs even when the listener, task or trip is null and no compass is requested.
        showTasklayer();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mGeoFenceClient == null) {
            mGeoFenceClient = new GeoFenceClient(TasktourApplication.getInstance());
        }

        //进入、离开、停留围栏时都触发
        mGeoFenceClient.setActivateAction(GeoFenceClient.GEOFENCE_IN | GeoFenceClient.GEOFENCE_STAYED | GeoFenceClient.GEOFENCE_OUT);

        //设置地理围栏事件回调监听
        mGeoFenceClient.setGeoFenceListener(geoFenceListener);
        //创建广播，提供createPendingIntent方法的调用入参
        mGeoFenceClient.createPendingIntent("com.location.apis.geofencedemo.broadcast");

        // The receiver also gets connectivity changes.
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.location.apis.geofencedemo.broadcast");
        mActivity.registerReceiver(mGeoFenceReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (autoReceiveLocationTimer != null) {
            autoReceiveLocationTimer.destroy();
        }
        if (gameFenceVibrator != null) {
            gameFenceVibrator.cancel();
            gameFenceVibrator = null;
        }
        hideHandler.removeMessages(1);
        boomBoundsHandler.removeMessages(1);
        if (locMarker != null) locMarker.remove();
        try {
            // If unregistering throws, the fence removal below is skipped.
            mActivity.unregisterReceiver(mGeoFenceReceiver);
            if (mGeoFenceClient != null) {
                mGeoFenceClient.removeGeoFence();
                mGeoFenceClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapView != null) mapView.onDestroy();
        if (safeAreaOpenHandler != null)
            safeAreaOpenHandler.removeMessages(1);

        if (areaTimer != null) {
            areaTimer.cancel();
        }
        if (safeAreaList != null) {
            safeAreaList.clear();
        }

        c_2.c().r(this);
        if (soundPoolUtil != null) {
            soundPoolUtil.release();
            soundPoolUtil = null;
        }
    }

    private GrabTracePageViewAdapter mPagerAdapter;

    private TraceTeamTripSummary traceTeamTripSummary;

    /**
     * 点击了详情页
     *
     * @param fullScreen 是否点击了放大
     */
    @Override
    public void onDetailClicked(boolean fullScreen) {
        // Full screen uses layer mode 3; otherwise mode 1.
        if (fullScreen)
            showTasklayer(3);
        else
            showTasklayer(1);
    }

    @Override
    public void onHelpClick(int helpId) {
        // Help id 0 opens the clue layer; every other id goes to the pager adapter.
        if (helpId == 0) {
            clue_layer.performClick();
        } else {
            mPagerAdapter.onHelpClick(helpId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (searchHandler != null) searchHandler.removeMessages(1);

        if (trackerMarkersMap != null && trackerMarkersMap.size() > 0) {
            for (Marker trackerMarker : trackerMarkersMap.values()) {
                trackerMarker.remove();
            }
            trackerMarkersMap.clear();
        }
        // The sound player is released on pause only when repair > 0. Otherwise it lives until
        // onDestroyView.
        if (repair > 0) {
            if (soundPoolUtil != null) {
                soundPoolUtil.release();
                soundPoolUtil = null;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onError(String errMsg, String apiName, int errorCode) {
        super.onError(errMsg, apiName, errorCode);

        // This is a prefix match, so any finish endpoint error reports the trip as finished with
        // code 10000.
        if (apiName.startsWith("api/mobile/trips/finish")) {
            if (mListener != null) {
                mListener.onTripFinished(10000);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mapView != null) mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private LocationTaskesMarker mSelectedLocationTaskesMarker;
    private Marker mScaleMarker;

    private SoundEffectPlayer soundPoolUtil;

    private TripBean mTrip;

    private int dangerLevel = -1;
}
