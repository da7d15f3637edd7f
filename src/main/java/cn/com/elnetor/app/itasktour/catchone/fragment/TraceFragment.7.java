package cn.com.elnetor.app.itasktour.catchone.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.SoundEffectPlayer;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.game.FullLocationTasksTrackView;
import cn.com.elnetor.app.itasktour.view.game.adapter.TracePageViewAdapter;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnMapFragmentListener;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.blankj.utilcode.util.q;
import com.blankj.utilcode.util.w_2;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import q7.c_2;

import app.net.HttpRequestHelper;

/**
 * 寻踪地图类
 */

public class TraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener,
    AMap.OnMapClickListener, OnLocationSelectListener, OnCompassFragmentListener {

  public static Vibrator gameFenceVibrator;
  public int repair;
  private TripBean mTrip;

  private List<String> safeAreaList;

  private MapView mapView;
  private AMap aMap;
  private Marker mScaleMarker;
  private Marker locMarker;

  private FullLocationTasksTrackView pager_touch;
  //巡回页面适配器
  private TracePageViewAdapter mPagerAdapter;

  private AutoReceiveLocationTimer autoReceiveLocationTimer;
  private SoundEffectPlayer soundPoolUtil;
  private Map<Integer, Marker> trackerMarkersMap = new ConcurrentHashMap<>();

  private RelativeLayout tasks_layer;
  private RelativeLayout clue_layer;

  private LatLng myGPSLocation;
  private AMapLocation aMapLocation;
  private OnMapFragmentListener mListener;

  private LocationTaskesMarker mSelectedLocationTaskesMarker;
  private CountDownTimer areaTimer;

  private GeoFenceClient mGeoFenceClient;
  private int dangerLevel = -1;

  private boolean firstLocation;
  private Handler hideHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Until the first fix arrives, this handler re-posts itself straight away. The locator
      // animation starts only once myGPSLocation is set.
      if (myGPSLocation != null) {
        startLocalMarkerMarkarAnimation(500L);
      } else {
        hideHandler.sendEmptyMessage(1);
      }
    }
  };

  @Override
  public void onDestroy() {
    super.onDestroy();
    q.j("onDestroy");
    //销毁定位计算
    if (autoReceiveLocationTimer != null) autoReceiveLocationTimer.destroy();
    if (gameFenceVibrator != null) {
      gameFenceVibrator.cancel();
      gameFenceVibrator = null;
    }
    hideHandler.removeMessages(1);
    boomBoundsHandler.removeMessages(1);
    if (locMarker != null) locMarker.remove();
    // Unregistering a receiver that is not registered throws, so this and the fence removal are
    // kept inside the try.
    try {
      if (mGeoFenceReceiver != null) {
        mActivity.unregisterReceiver(mGeoFenceReceiver);
      }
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
    q.j("onDestroyView");
    // The map view is destroyed together with the view, not the fragment, matching onResume and
    // onSaveInstanceState, which also forward to it.
    if (mapView != null) mapView.onDestroy();
    if (safeAreaOpenHandler != null) {
      safeAreaOpenHandler.removeMessages(1);
    }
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

  @Override
  public void onDetach() {
    super.onDetach();
    q.j("onDetach");
  }

  @Override
  public void onDetailClicked(boolean isOpen) {
    // An open detail shows task layer 3, and a closed one shows layer 1.
    if (isOpen) {
      showTasklayer(3);
    } else {
      showTasklayer(1);
    }
  }

  @Override
  public void onError(String code, String purl, int myreqId) {
    super.onError(code, purl, myreqId);
    // If the finish request fails, the trip is still reported as finished with code 10000.
    if (purl.startsWith("api/mobile/trips/finish")) {
      if (mListener != null) {
        mListener.onTripFinished(10000);
      }
    }
  }

  @Override
  public void onHelpClick(int pos) {
    // Position 0 is handled as a tap on the clue layer. All other positions go to the adapter.
    if (pos == 0) {
      clue_layer.performClick();
    } else {
      mPagerAdapter.onHelpClick(pos);
    }
  }

  public void onLocationChange(AMapLocation amapLocation) {
    if (amapLocation == null) return;
    this.aMapLocation = amapLocation;
    myGPSLocation = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
    //首次定位成功的时候
    if (!firstLocation) {
      firstLocation = true;
    }
    if (mPagerAdapter != null) mPagerAdapter.updateLocation(myGPSLocation);
    if (pager_touch != null && pager_touch.getVisibility() == View.VISIBLE) {
      pager_touch.updateLocation(myGPSLocation);
    }
    //当线索存在的时候
    if (mSelectedLocationTaskesMarker != null) {
      // The distance is truncated to whole metres. A distance exactly equal to the work range
      // still counts as out of range and requests help level 1.
      int distance = (int) AMapUtils.calculateLineDistance(
          new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()),
          mSelectedLocationTaskesMarker.mLatLng);
      if (mSelectedLocationTaskesMarker.mLocationTaskBean.getWorkRange() <= distance) {
        mFragmentAppearListener.onNeedHelp(1);
      } else {
        mFragmentAppearListener.onNeedHelp(4);
      }
    }
  }

  @Override
  public void onLocationSelected(LocationTaskBean lt) {
    if (getTrip() == null || getMyTeam() == null) return;
    // Trigger mode 3 tasks skip the distance check and are accepted from anywhere.
    boolean needCheckIsClose = lt.getTriggerMode() != 3;//是否需要检查点击的线索是否在范围内
    if (needCheckIsClose) {
      final LatLng latlng;
      // Virtual coordinates are used only when both of them are non-zero. Otherwise the task's
      // real position is checked.
      if (lt.getVLatitude() != 0d && lt.getVLongitude() != 0d) {
        latlng = new LatLng(lt.getVLatitude(), lt.getVLongitude());
      } else {
        latlng = new LatLng(lt.getLaititude(), lt.getLongtitude());
      }
      if (AppConfig.getInstance().locationCheckEnabled) {
        boolean canStartLocation = canStartLocation(latlng, lt.workRange);
        if (!canStartLocation) {
          PopupUtils.showContentBtn(mActivity, 2, "",
              getString(R.string.not_at_destination) + "\n" + getString(
                  R.string.receive_task_only_at_destination), true, "",
              getString(R.string.i_got_it), 165, 68);
          // After a rejected tap, content modes 0 and 1 put the task layer back on screen.
          if (lt.getContentMode() == 0 || lt.getContentMode() == 1) {
            showTasklayer();
          }
          return;
        }
      }
    }
    try {
      JSONObject jso = new JSONObject();
      jso.put("baseTaskId", 0);
      jso.put("locationTaskId", lt.getId());
      jso.put("teamId", getTrip().getMyTeamId());
      jso.put("tripId", getTrip().getId());
      jso.put("userId", UserInfoBean.getMyInfo().getId());
      // The current task is recorded before either request is sent, so it is set even if the
      // request later fails.
      TraceActivity.setCurrentLocationTask(lt);
      // A started trace records which safe-area location was reached, keyed by trip and team id,
      // and then reports trace status 2. The JSON body is only sent for the progress request in
      // the other branch.
      if (lt.getTraceStartTime() > 0) {
        //记录已经到达安全区的具体位置
        w_2.g("TRACE_ESCAPE_SAFE_AREA_LOCATION_ID")
            .r("TRACE_ESCAPE_SAFE_AREA_LOCATION_ID_" + mTrip.getId() + "_" + getMyTeam().getId(),
                lt.getId());
        long userId = UserInfoBean.getMyInfo().getId();
        HttpRequestHelper.getInstance()
            .changeTraceStatusLocation(getTrip(), getMyTeam(), (int) userId, 2, lt.getId(), false, this);
      } else {
        HttpRequestHelper.getInstance()
            .createTeamTaskProgress(getTrip(), getMyTeam(), jso, this);
      }
      if (tasks_layer.getVisibility() == View.VISIBLE) {
        showOrHideTaskLayer(false, true);
        mScaleMarker.setVisible(false);
      }
      if (pager_touch.getVisibility() == View.VISIBLE) {
        AnimationHelper.slideOutToBottomDefault(pager_touch);
      }
      if (mSelectedLocationTaskesMarker != null) {
        mSelectedLocationTaskesMarker.onMarkerSelect(false);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onMapClick(LatLng arg0) {
    if (getContext() == null) return;
    if (tasks_layer.getVisibility() == View.VISIBLE) {
      showOrHideTaskLayer(false, true);
      mScaleMarker.setVisible(false);
    }
    if (mSelectedLocationTaskesMarker != null) {
      mSelectedLocationTaskesMarker.onMarkerSelect(false);
      mSelectedLocationTaskesMarker = null;
    }
  }

  @Override
  public boolean onMarkerClick(final Marker marker) {
    if (marker == null) return false;
    Object object = marker.getObject();
    if (object == null) return false;
    LocationTaskesMarker locationTaskesMarker =
        (object instanceof LocationTaskesMarker) ? ((LocationTaskesMarker) object) : null;
    // Returning true consumes the tap, so the map does not apply its default marker behaviour.
    // Only a null marker or null object falls through with false.
    if (locationTaskesMarker == null) return true;
    List<LocationTaskesMarker> showLocationPositions = getAutoLocationPosition();
    // While any auto-located positions exist, marker taps are swallowed and manual selection is
    // blocked.
    if (showLocationPositions.size() > 0) return true;
    final LocationTaskBean lt = locationTaskesMarker.mLocationTaskBean;
    // Finished tasks with content mode 2 or 3 cannot be reopened. Trigger mode 3 tasks are never
    // selected by tapping, finished or not.
    if (lt.isFinished()) {
      if (lt.getContentMode() == 2 || lt.getContentMode() == 3 || lt.getTriggerMode() == 3) {
        return true;
      }
    } else {
      if (lt.getTriggerMode() == 3) return true;
    }
    if (mSelectedLocationTaskesMarker != null) {
      mSelectedLocationTaskesMarker.onMarkerSelect(false);
    }
    // When the icon is shown, the selection only runs after the 200 ms camera move finishes. A
    // cancelled move leaves the task unselected.
    if (lt.iconShow()) {
      LatLng latlng = marker.getPosition();
      // Aims the camera 0.00024 degrees of latitude (about 27 m) south of the marker, so the
      // marker sits above the screen centre and leaves room for the task layer below it.
      LatLng targetLatlng = new LatLng(latlng.latitude - 0.00024, latlng.longitude);
      final LocationTaskesMarker finalLocationTMaker = locationTaskesMarker;
      aMap.animateCamera(CameraUpdateFactory.changeLatLng(targetLatlng), 200L,
          new AMap.CancelableCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onFinish() {
              onMarkerClick(marker, finalLocationTMaker, lt);
            }
          });
    } else {
      onMarkerClick(marker, locationTaskesMarker, lt);
    }
    return true;
  }

  @Override
  public void onPause() {
    q.j("onPause");
    super.onPause();
    if (searchHandler != null) searchHandler.removeMessages(1);
    // Tracker markers are removed from the map and the map entry is dropped on every pause.
    if (trackerMarkersMap != null && trackerMarkersMap.size() > 0) {
      for (Marker m : trackerMarkersMap.values()) {
        m.remove();
      }
      trackerMarkersMap.clear();
    }
    // The sound player is released on pause only when repair is positive. Otherwise it lives until
    // onDestroyView.
    if (repair > 0 && soundPoolUtil != null) {
      soundPoolUtil.release();
      soundPoolUtil = null;
    }
  }

  @Override
  public void onRequestNavigation(LatLng centerLatLng) {
  }

  @Override
  public void onResume() {
    super.onResume();
    if (mapView != null) mapView.onResume();
    //开始搜索线索
    if (searchHandler != null) {
      // Removing first keeps at most one search message pending across repeated resumes.
      searchHandler.removeMessages(1);
      searchHandler.sendEmptyMessage(1);
    }
    // Each resume puts the danger level back to its initial value of -1.
    dangerLevel = -1;
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    if (mapView != null) mapView.onSaveInstanceState(outState);
  }

  @Override
  public void onStop() {
    super.onStop();
    q.j("onStop");
  }
}
