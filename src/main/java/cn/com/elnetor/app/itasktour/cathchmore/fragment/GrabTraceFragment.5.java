package cn.com.elnetor.app.itasktour.cathchmore.fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.GeofenceStatusEventBus;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.TrackerBtnUnUseEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.MessageAnimationEvent;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.RectTransitionHelper;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.view.dialog.DialogHelper;
import cn.com.elnetor.app.itasktour.view.dialog.NetWorkNotGoodTrackerDialog;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnLocationSelectListener;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.blankj.utilcode.util.e0_2;
import com.blankj.utilcode.util.q;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

import q7.c_2;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

public class GrabTraceFragment extends BaseGameFragment
        implements AMap.OnMarkerClickListener, AMap.OnMapClickListener,
        OnLocationSelectListener
        , OnCompassFragmentListener {

    private MapView mapView;
    private AMap aMap;
    private ImageView trace_locate_my_position;
    private View directionOverlay;
    private ViewPager location_taskes_pager;
    private Marker taskMarker;
    private Marker mScaleMarker;
    private ImageView clue_anim;
    private ImageView clue_btn;
    private View clue_anim_view;
    private RelativeLayout clue_layer;
    private TextView tv_clue_count;
    private boolean hasNewClue;
    private RelativeLayout tasks_layer;
    private List<LocationTaskesMarker> mVisibleLocationMarkers = new ArrayList<>();
    private List<TaskBean> mClueList = new ArrayList<>();

    private LatLng myGPSLocation;
    private int traceType;
    private CountDownTimer areaTimer;
    private volatile boolean isTouchBoom;
    protected LoadingPopupView mDialog;
    private GeoFenceClient mGeoFenceClient;
    private NetWorkNotGoodTrackerDialog netWorkNotGoodTrackerDialog;
    public int repair;
    /**
     * Radius passed to addGeoFence for mine fences. boomedRange is used for the red circle around
     * a triggered mine.
     */
    private int touchRange = 20;
    private int boomedRange = 30;
    private String markerSelectId = "";

    /**
     * An empty or null clue list hides the layer. Otherwise the count is shown, and a new clue
     * plays the fly-in before the layer appears.
     */
    private void refreshClueView() {
        if (mClueList != null && mClueList.size() > 0) {
            tv_clue_count.setText(getString(R.string.clue_info, mClueList.size()));
            if (hasNewClue) {
                clue_layer.setVisibility(View.INVISIBLE);
                final ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1.0f, 0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(700);//设置动画持续时间
                scaleAnimation.setFillAfter(true);
                scaleAnimation.setInterpolator(new AccelerateInterpolator());
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        clue_layer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Rect rect = getViewPosRect(clue_anim);
                                // The target rect is clue_btn's position, so the animated icon
                                // ends over the button.
                                Animation rectTransition = RectTransitionHelper.createRectTransition(true, rect, getViewPosRect(clue_btn));
                                rectTransition.setDuration(700);
                                rectTransition.setFillAfter(true);
                                clue_anim.startAnimation(rectTransition);
                                // The layer becomes visible only when the move starts, so the
                                // button is not shown while the icon grows.
                                clue_layer.setVisibility(View.VISIBLE);
                                rectTransition.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        clue_layer.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                clue_anim.clearAnimation();
                                                clue_anim_view.setVisibility(View.GONE);
                                                clue_anim.setVisibility(View.GONE);
                                                if (mFragmentAppearListener != null) {
                                                    mFragmentAppearListener.onNeedHelp(0, mClueList.size());
                                                }
                                            }
                                        }, 250);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                            }
                        }, 250);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // Timeline: wait 500 ms, scale in for 700 ms, wait 250 ms, move to the clue button
                // for 700 ms, wait 250 ms. The listener is told the clue count about 2400 ms after
                // this call.
                clue_anim.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clue_anim.setVisibility(View.VISIBLE);
                        clue_anim_view.setVisibility(View.VISIBLE);
                        clue_anim.startAnimation(scaleAnimation);
                    }
                }, 500);
            } else {
                clue_layer.setVisibility(View.VISIBLE);
            }
            clue_layer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFragmentAppearListener != null) {
                        SoundManager.getInstance(mActivity).playSoundEffect(6);
                        mFragmentAppearListener.requestAppear("grab_trace_clue", true, true);
                    }
                }
            });
        } else {
            clue_layer.setVisibility(View.GONE);
        }

    }

    private List<String> safeAreaList;

    private void setAreaTimer(List<String> safeAreaList) {
        if (getTrip() == null || getTrip().getEndTime() == null) {
            return;
        }
        Date endTime=getTrip().getEndTime();
        if(endTime==null||endTime.equals("null")||endTime.equals("")){
            return;
        }
        long endTimeLong = e0_2.h(StringUtils.formatDate(endTime));
        // Milliseconds left until the trip ends. If the end time is now or past, no timer is
        // started.
        long l = endTimeLong - e0_2.d();
        if (l > 0) {
            areaTimer = new CountDownTimer(l, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // A missing or finished trip skips the tick, but the timer keeps running.
                    if (getTrip() == null) {
                        return;
                    }
                    if (getTrip().getFinish()) {
                        return;
                    }

                    int timeRest = (int) (millisUntilFinished / 1000);
                    if (safeAreaList.size() > 0) {
                        Iterator<String> iterator = safeAreaList.iterator();
                        while (iterator.hasNext()) {
                            String timeStr = iterator.next();
                            // entry format: index_minute_tips
                            String[] split = timeStr.split("_");
                            // The parsed index is discarded, but a non-numeric first field still
                            // throws NumberFormatException here.
                            Integer.parseInt(split[0]);
                            int minute = Integer.parseInt(split[1]);
                            String tips = String.valueOf(split[2]);
                            // Example: an entry "2_5_tips" fires when the whole seconds left reach
                            // 5 * 60 = 300.
                            int sec = minute * 60;
                            if (timeRest == sec) {
                                Message obtain = Message.obtain();
                                obtain.what = 1;
                                obtain.obj = tips;
                                safeAreaOpenHandler.sendMessage(obtain);
                                // Removing through the list during iteration is only survivable
                                // because the loop breaks straight after. Each entry fires at most
                                // once.
                                safeAreaList.remove(timeStr);
                                break;
                            }
                        }
                    } else {
                        // Once every entry has fired, the countdown is cancelled.
                        if (null != areaTimer) {
                            areaTimer.cancel();
                        }
                    }
                }

                @Override
                public void onFinish() {
                }
            };
            areaTimer.start();
        }
    }
    /**
     * Existing markers are updated in place. New ones are added. The bounds include only markers
     * whose icon is shown.
     */
    private void refreshMarkersToMap() {
        if (mVisibleLocationMarkers != null && getContext() != null) {
            if (taskMarker != null) {
                taskMarker.remove();
                taskMarker = null;
            }
            if (mScaleMarker != null) {
                mScaleMarker.setVisible(false);
            }
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LocationTaskesMarker marker : mVisibleLocationMarkers) {
                if (marker.mMarker == null) {
                    marker.addMarker();
                } else {
                    marker.markerIconUpdate(marker.mMarker);
                    marker.mMarker.setPosition(marker.mLatLng);
                }
                //最大缩放中心点需要将有效地图标包含在内
                if (marker.mLocationTaskBean.iconShow()) {
                    builder.include(marker.mLatLng);
                }
            }
            refreshMarker(builder);
        }
    }

    private void refreshMarker(final LatLngBounds.Builder builder) {
        // The overlay step is always posted. The camera step depends on the fix.
        directionOverlay.post(() -> refreshMarkerStep2());
        // With no fix yet, the camera step retries after 100 ms. A fix at latitude or longitude 0
        // counts as no fix and takes the other retry path.
        if (myGPSLocation==null){
            mapView.postDelayed(() -> refreshMarkerStep3(builder), 100);
        }else if(myGPSLocation != null && myGPSLocation.latitude !=0 && myGPSLocation.longitude !=0) {
            // The own position widens the bounds only when the trip shows the user and does not
            // stop large zoom.
            if (getTrip() != null && getTrip().getTripConfigBean().getShowMe() && !getTrip().getTripConfigBean().getStopLarge()) {
                if (myGPSLocation != null) {
                    //最大缩放中心点需要将自己定位包含在内
                    builder.include(myGPSLocation);
                }
            }
            LatLngBounds bounds = builder.build();
            if (bounds != null && mVisibleLocationMarkers != null && mVisibleLocationMarkers.size() > 0) {
                //有地图标刷新地图中心点以及地图zoom
                if (traceType == 1) {
                    directionOverlay.setVisibility(View.VISIBLE);
                    if (location_taskes_pager.getVisibility() == View.VISIBLE) {
                        // The last argument is the bottom padding: 320dp while the task pager is
                        // visible, 180dp otherwise, so the fitted markers stay above the pager.
                        aMap.animateCamera(
                                CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dp2px(getContext(), 320)),
                                null);
                    } else {
                        aMap.animateCamera(
                                CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dp2px(getContext(), 180)), null);
                    }
                    mapView.postDelayed(() -> refreshMarkerStep5(bounds), 250);
                } else {
                    // Trace types other than 1 ignore the bounds and center on the user at zoom
                    // 19.
                    if (myGPSLocation != null) {
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(myGPSLocation, 19, 0, 0));
                        aMap.animateCamera(cameraUpdate, 500, null);
                    }
                }
            } else { // 没有地图标时，移到用户位置
                if (myGPSLocation != null) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myGPSLocation, 19));
                }
            }
        }else{
            mapView.postDelayed(() -> refreshMarkerStep4(builder), 100);
        }
    }
    private void refreshTrackerMarker() {
        // This polls every 100 ms with no limit until a fix with non-zero latitude and longitude
        // arrives.
        if(myGPSLocation==null){
            mapView.postDelayed(() -> refreshTrackerMarker(), 100);
        }else if(myGPSLocation != null && myGPSLocation.latitude !=0 && myGPSLocation.longitude !=0){
            if (myGPSLocation != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(myGPSLocation, 19, 0, 0));
                aMap.animateCamera(cameraUpdate, 500, new AMap.CancelableCallback() {
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }else {
            mapView.postDelayed(() -> refreshTrackerMarker(), 100);
        }
    }

    /**
     * Returns the element stored in the list that equals item, which may be a different instance,
     * and removes its first occurrence. A null list or an absent item gives null.
     */
    private <T> T removeOneFromAssignedList(List<T> list, T item) {
        T removed = null;
        if (list == null) {
            return null;
        }
        int index = list.indexOf(item);
        if (index != -1) {
            removed = list.get(index);
            list.remove(item);
        }
        return removed;
    }

    /**
     * One trace request at a time: the method is synchronized, and isTouchBoom stays set until a
     * failure or a result code of 1 or 2 clears it. Code 0 keeps it set, so later calls return
     * here at once.
     */
    private synchronized void requestTraceMine(String customId, double lat, double lon, String serverPoint) {
        if (isTouchBoom) {
            return;
        }
        isTouchBoom = true;
        if (mDialog != null) {
            mDialog.dismiss();
        }
        String requestCustomId = customId;
        // a mine that was touched but not yet exploded is requested again first
        if (getTrip() != null && MMKV.mmkvWithID("trace_mine_not_boom").contains("isTraceMine_" + getTrip().getId())) {
            String savedId = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("isTraceMine_" + getTrip().getId(), "");
            String savedJson;
            if (!"".equals(savedId) && !"null".equals(savedId)
                    && (savedJson = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("trace_mine_not_boom_" + savedId)) != null) {
                try {
                    JSONObject object = new JSONObject(savedJson);
                    requestCustomId = object.optString("customId");
                    // optDouble gives NaN when the key is absent, so a saved entry without lat or
                    // lon sends NaN rather than the caller's value.
                    lat = object.optDouble("lat");
                    lon = object.optDouble("lon");
                } catch (JSONException e) {
                    // If the JSON does not parse, lat and lon keep the caller's values.
                    // requestCustomId is only replaced after a successful parse.
                    e.printStackTrace();
                }
            }
        }
        // Final copies let the callback report the id and coordinates that were actually sent,
        // including ones taken from the saved entry.
        final String finalCustomId = requestCustomId;
        final double finalLat = lat;
        final double finalLon = lon;
        HttpRequestHelper.getInstance().traceMine(getTrip(), getMyTeam(), requestCustomId, lat, lon, serverPoint, new ApiCallback() {
            @Override
            public void onBadNetwork(String message) {
                isTouchBoom = false;
                traceMineStatus(false, finalCustomId, finalLat, finalLon, serverPoint);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onError(String response, String message, int code) {
                isTouchBoom = false;
                traceMineStatus(false, finalCustomId, finalLat, finalLon, serverPoint);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onRequest(String url, boolean showLoading, boolean cancelable) {
                if (mDialog == null) {
                    mDialog = DialogHelper.getInstance().getTraceLoadingDialog(getActivity());
                } else if (!mDialog.isShow()) {
                    mDialog.show();
                }
                if (netWorkNotGoodTrackerDialog != null && netWorkNotGoodTrackerDialog.isShowing()) {
                    netWorkNotGoodTrackerDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String response, String message, int code) {
                try {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    // Success status is recorded before the body is parsed, so it is reported even
                    // when the response is not valid JSON.
                    traceMineStatus(true, finalCustomId, finalLat, finalLon, serverPoint);
                    JSONObject result = new JSONObject(response);
                    int resultCode = result.optInt("code");
                    if (resultCode == 0) {
                        isTouchBoom = true;
                        c_2.c().k(new GeofenceStatusEventBus(finalCustomId + "\u6b63\u5e38\u7206\u70b8\u4e86"));
                        List<GeoFence> allGeoFence = mGeoFenceClient.getAllGeoFence();
                        if (allGeoFence != null && allGeoFence.size() > 0) {
                            for (GeoFence fence : allGeoFence) {
                                // Only the first fence whose custom id matches is removed.
                                if (fence.getCustomId().equals(finalCustomId)) {
                                    mGeoFenceClient.removeGeoFence(fence);
                                    break;
                                }
                            }
                        }
                    } else if (resultCode == 1) {
                        isTouchBoom = false;
                        List<GeoFence> allGeoFence = mGeoFenceClient.getAllGeoFence();
                        if (allGeoFence != null && allGeoFence.size() > 0) {
                            // Code 1 removes the matching fence and re-adds every other fence at
                            // the same center. Each re-added fence gets radius touchRange,
                            // including one first added with boomedRange.
                            for (GeoFence fence : allGeoFence) {
                                if (fence.getCustomId().equals(finalCustomId)) {
                                    mGeoFenceClient.removeGeoFence(fence);
                                    continue;
                                }
                                // re-create the other fences so they can trigger again
                                DPoint center = fence.getCenter();
                                String fenceId = fence.getCustomId();
                                mGeoFenceClient.removeGeoFence(fence);
                                mGeoFenceClient.addGeoFence(center, touchRange, fenceId);
                            }
                        }
                        String resultMessage = result.optString("message");
                        c_2.c().k(new GeofenceStatusEventBus(finalCustomId + resultMessage));
                        q.j(resultMessage);
                    } else if (resultCode == 2) {
                        isTouchBoom = false;
                        String resultMessage = result.optString("message");
                        c_2.c().k(new GeofenceStatusEventBus(finalCustomId + resultMessage));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void searchByKeyWord() {
        if (getTrip() != null && getMyTeam() != null) {
            HttpRequestHelper.getInstance().getTeamSafeList(getTrip().getId(), getMyTeam().getId(), this);
        }
    }

    private void setFlickerAnimation(double lat, double lon, String customId) {
        ((Vibrator) mActivity.getSystemService("vibrator")).vibrate(1500);
        mapView.post(new Runnable() {
            @Override
            public void run() {
                TrackerBtnUnUseEvent trackerBtnUnUseEvent = new TrackerBtnUnUseEvent();
                trackerBtnUnUseEvent.setRepair(1);
                c_2.c().k(trackerBtnUnUseEvent);
                // Only strictly positive coordinates get the red-circle fence. Zero or negative
                // values skip it, but the handler message and the event still go out.
                if (lat > 0 && lon > 0) {
                    DPoint point = new DPoint();
                    point.setLatitude(lat);
                    point.setLongitude(lon);
                    if (mGeoFenceClient != null) {
                        // The fence id is always "boomed_id", with radius boomedRange.
                        mGeoFenceClient.addGeoFence(point, boomedRange, "boomed_id");
                    }
                }
                // repair = 1 matches the repair flag sent in the event above.
                repair = 1;
                MessageAnimationEvent animationEvent = new MessageAnimationEvent("tracemine",
                        "\u89e6\u53d1\u5730\u96f7\n\u8bf7\u5728\u7ea2\u5708\u5185\u4fee\u590d", customId);
                Message message = Message.obtain();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putDouble("lat", lat);
                bundle.putDouble("lon", lon);
                message.setData(bundle);
                boomBoundsHandler.sendMessage(message);
                c_2.c().k(animationEvent);
            }
        });
    }

    private void showOrHideTaskLayer(boolean isShow, boolean useAnimation) {
        if (isShow) {
            if (useAnimation) {
                AnimationHelper.slideInFromBottomDefault(tasks_layer);
            } else {
                tasks_layer.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding the layer also hides the enlarged marker and clears the selection. An empty
            // markerSelectId means nothing is selected.
            if (mScaleMarker != null) {
                mScaleMarker.setVisible(false);
                markerSelectId = "";
            }
            if (useAnimation) {
                AnimationHelper.slideOutToBottomDefault(tasks_layer);
            } else {
                tasks_layer.setVisibility(View.GONE);
            }
        }
        //用户定位按钮的移动
        int dp;
        if (isShow) {
            dp = DensityUtil.dp2px(getContext(), 240);
        } else {
            dp = DensityUtil.dp2px(getContext(), 90);
        }
        if (getContext() == null) {
            return;
        }
        if (trace_locate_my_position != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) trace_locate_my_position.getLayoutParams();
            layoutParams.bottomMargin = dp;
            trace_locate_my_position.setLayoutParams(layoutParams);
        }

    }

    private void showTasklayer() {
        showTasklayer(1);
    }
}
