package cn.com.elnetor.app.itasktour.catchone.fragment;

import android.app.Service;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.q;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

import event.EventDispatcher;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

public class TraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener
        , AMap.OnMapClickListener, OnLocationSelectListener, OnCompassFragmentListener {
    private ImageView trace_locate_my_position;
    private RelativeLayout tasks_layer;
    private ViewPager location_taskes_pager;
    private AMap aMap;
    private GeoFenceClient mGeoFenceClient;
    protected LoadingPopupView mDialog;
    private NetWorkNotGoodTrackerDialog netWorkNotGoodTrackerDialog;
    // 自己位置
    private LatLng myGPSLocation;
    // 当前打开的组队
    private List<LocationTaskesMarker> mVisibleLocationMarkers = new ArrayList<>();

    private List<TaskBean> mClueList = new ArrayList<>();
    private boolean hasNewClue;
    private int traceType;

    /**
     * 游戏交互的按钮控制
     */
    private ImageView clue_anim, clue_btn;
    private View clue_anim_view;
    private TextView tv_clue_count;
    private RelativeLayout clue_layer;

    private View directionOverlay;

    private MapView mapView;

    private void refreshClueView() {
        if (mClueList != null && mClueList.size() > 0) {
            tv_clue_count.setText(getString(R.string.clue_info, mClueList.size()));
            // With new clues the sequence runs like this. The layer is hidden. After 500 ms the
            // clue icon scales in over 700 ms. After 250 ms it flies from its own rect to the clue
            // button over 700 ms while the layer shows. After another 250 ms the icon is hidden
            // and the clue count is reported. That is about 2.4 s in all.
            if (hasNewClue) {
                clue_layer.setVisibility(View.INVISIBLE);
                ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(700);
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
                                Rect fromViewRect = getViewPosRect(clue_anim);
                                Animation menuToast = RectTransitionHelper.createRectTransition(true, fromViewRect, getViewPosRect(clue_btn));
                                menuToast.setDuration(700);
                                menuToast.setFillAfter(true);
                                // The listener is set right after the start. The animation only
                                // runs on a later frame, so its end callback is still received.
                                clue_anim.startAnimation(menuToast);
                                clue_layer.setVisibility(View.VISIBLE);
                                menuToast.setAnimationListener(new Animation.AnimationListener() {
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
                                                    // The listener receives 0 and the current clue
                                                    // count, read when the sequence ends.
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
                        mFragmentAppearListener.requestAppear("trace_clue", true, true);
                    }
                }
            });
        } else {
            // With no clues the layer is removed from the layout entirely.
            clue_layer.setVisibility(View.GONE);
        }
    }

    private Marker mScaleMarker;
    private Marker taskMarker;
    private String markerSelectId = "";

    private void refreshMarker(LatLngBounds.Builder builder) {
        directionOverlay.post(() -> onDirectionOverlayPosted());

        if (myGPSLocation == null) { // 等待自己定位位置获取到
            // This retries every 100 ms, without limit, until a fix exists. A zero latitude or
            // longitude counts as no fix.
            mapView.postDelayed(() -> retryRefreshWhenGpsMissing(builder), 100);
        } else if (myGPSLocation.latitude == 0.0 || myGPSLocation.longitude == 0) {
            mapView.postDelayed(() -> retryRefreshWhenGpsInvalid(builder), 100);
        } else {
            // The player's own position widens the bounds only when the trip config shows the
            // player and getStopLarge is false.
            if (getTrip() != null && getTrip().getTripConfigBean().getShowMe() && !getTrip().getTripConfigBean().getStopLarge()) {
                if (myGPSLocation != null) {
                    builder.include(myGPSLocation);
                }
            }
            LatLngBounds bounds = builder.build();
            if (bounds != null && mVisibleLocationMarkers != null && mVisibleLocationMarkers.size() > 0) {
                // traceType 1 fits all visible markers. Any other type centers the camera on the
                // player at zoom 19.
                if (traceType == 1) {
                    directionOverlay.setVisibility(View.VISIBLE);
                    if (location_taskes_pager.getVisibility() == View.VISIBLE) {
                        // Padding is left, right, top, bottom in pixels. The bottom keeps 320 dp
                        // free while the task pager is visible and 180 dp otherwise, so the
                        // markers stay above it.
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dp2px(getContext(), 320)), null);
                    } else {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dp2px(getContext(), 180)), null);
                    }
                    // This runs 250 ms after the camera animation starts, not when it ends.
                    mapView.postDelayed(() -> onMarkerFitAnimationDone(bounds), 250);
                } else {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(myGPSLocation, 19f, 0, 0));
                    if (myGPSLocation != null) {
                        aMap.animateCamera(cameraUpdate, 500, null);
                    }
                }
            } else {
                // With no visible markers, the camera centers on the player at zoom 19.
                if (myGPSLocation != null) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myGPSLocation, 19f));
                }
            }
        }
    }

    /**
     * 刷新地图上的标记并调整镜头
     */
    private void refreshMarkersToMap() {
        // Existing AMap markers are re-iconed and moved rather than recreated. Only markers whose
        // task bean has iconShow() widen the camera bounds. The temporary task marker is removed
        // and the selection marker hidden before each refresh.
        if (mVisibleLocationMarkers == null || getContext() == null)
            return;

        if (taskMarker != null) {
            taskMarker.remove();
            taskMarker = null;
        }

        if (mScaleMarker != null) {
            mScaleMarker.setVisible(false);
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        /*
         * 屏幕自动Zoom
         */
        for (LocationTaskesMarker marker : mVisibleLocationMarkers) {
            if (marker.mMarker == null) {
                marker.addMarker();
            } else {
                marker.markerIconUpdate(marker.mMarker);
                marker.mMarker.setPosition(marker.mLatLng);
            }
            if (marker.mLocationTaskBean.iconShow()) {
                builder.include(marker.mLatLng);
            }
        }
        refreshMarker(builder);

    }


    private void refreshTrackerMarker() {
        // This polls every 100 ms, without limit, until a fix with non-zero latitude and longitude
        // exists. It then centers on that fix at zoom 19 over 500 ms.
        if (myGPSLocation == null) { // 等待自己定位位置获取到
            mapView.postDelayed(() -> refreshTrackerMarker(), 100);
        } else {
            if (myGPSLocation.latitude != 0 && myGPSLocation.longitude != 0) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(myGPSLocation, 19f, 0, 0));
                aMap.animateCamera(cameraUpdate, 500, new AMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            } else {
                mapView.postDelayed(() -> refreshTrackerMarker(), 100);
            }
        }
    }


    /**
     * 删除List 中的某一个元素
     */
    private <T> T removeOneFromAssignedList(List<T> list, T object) {
        // This returns the instance held in the list, which may be a different but equal object.
        // It returns null when the list is null or has no equal element. Only the first equal
        // element is removed.
        if (list == null) {
            return null;
        }
        T resultObject = null;
        int currentIndex = list.indexOf(object);
        if (currentIndex != -1) {
            resultObject = list.get(currentIndex);

            list.remove(object);

        }
        return resultObject;
    }

    // 爆炸半径
    private int boomedRange = 50;

    /**
     * The flag is also written from the request callbacks, outside the synchronized method.
     */
    private volatile boolean isTouchBoom;

    /**
     * 地雷请求
     */
    private synchronized void requestTraceMine(String customId, double lat, double lon, String serverPoint) {
        // Only one mine report may be in flight or completed at a time. The flag is set before the
        // request. It is reset on bad network, on error and on result codes 1 and 2. After code 0,
        // or any unlisted code, it stays set, so later calls return at once.
        if (isTouchBoom)
            return;

        isTouchBoom = true;
        if (mDialog != null) {
            mDialog.dismiss();
        }
        String fenceId = customId;
        // 本地存有未爆炸的地雷记录时，使用记录中的围栏和位置
        if (getTrip() != null && MMKV.mmkvWithID("trace_mine_not_boom").contains("isTraceMine_" + getTrip().getId())) {
            // An empty value or the literal text "null" means there is no stored record, so the
            // passed-in fence id and coordinates are kept. A parse failure keeps them too. A
            // record without "lat" or "lon" yields NaN from optDouble.
            String anyMarker = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("isTraceMine_" + getTrip().getId(), "");
            if (!"".equals(anyMarker) && !"null".equals(anyMarker)) {
                String jsonStr = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("trace_mine_not_boom_" + anyMarker);
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        fenceId = jsonObject.optString("customId");
                        lat = jsonObject.optDouble("lat");
                        lon = jsonObject.optDouble("lon");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // These copies exist because the anonymous callback can only capture effectively final
        // locals, and fenceId, lat and lon may be reassigned above.
        String finalFenceId = fenceId;
        double finalLat = lat;
        double finalLon = lon;
        HttpRequestHelper.getInstance().reportTraceMine(getTrip(), getMyTeam(), fenceId, lat, lon,
                serverPoint, new ApiCallback() {
                    @Override
                    public void onRequest(String url, boolean cache, boolean first) {

                        // The first request only obtains the dialog from DialogHelper. Later
                        // requests show the existing one again if it is hidden.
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
                    public void onBadNetwork(String msg) {
                        isTouchBoom = false;
                        traceMineStatus(false, finalFenceId, finalLat, finalLon, serverPoint);
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(String url, String err, int code) {
                        isTouchBoom = false;
                        traceMineStatus(false, finalFenceId, finalLat, finalLon, serverPoint);
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(String result, String url, int cache) {
                        try {
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                            // The status is reported as sent for any server reply, before the
                            // result code is checked.
                            traceMineStatus(true, finalFenceId, finalLat, finalLon, serverPoint);
                            JSONObject jsonObject = new JSONObject(result);
                            int resultCode = jsonObject.optInt("code");
                            if (resultCode == 0) {
                                // Code 0 keeps the flag set and removes only the first fence whose
                                // custom id matches. A null fence list ends the handler here.
                                isTouchBoom = true;
                                EventDispatcher.getDefault().post(new GeofenceStatusEventBus(finalFenceId + "正常爆炸了"));
                                List<GeoFence> geoFenceList = mGeoFenceClient.getAllGeoFence();
                                if (geoFenceList == null) return;
                                if (geoFenceList.size() > 0) {
                                    for (GeoFence fence : geoFenceList) {
                                        if (fence.getCustomId().equals(finalFenceId)) {
                                            mGeoFenceClient.removeGeoFence(fence);
                                            break;
                                        }
                                    }
                                }
                            } else if (resultCode == 1) {
                                // Code 1 removes the matching fence. Every other fence is replaced
                                // by one with the same center and id but radius touchRange (30),
                                // which also resets a boomedRange (50) fence back to 30.
                                isTouchBoom = false;
                                List<GeoFence> geoFenceList = mGeoFenceClient.getAllGeoFence();
                                if (geoFenceList != null && geoFenceList.size() > 0) {
                                    for (GeoFence fence : geoFenceList) {
                                        if (fence.getCustomId().equals(finalFenceId)) {
                                            mGeoFenceClient.removeGeoFence(fence);
                                        } else {
                                            DPoint centerPoint = fence.getCenter();
                                            String customId = fence.getCustomId();
                                            mGeoFenceClient.removeGeoFence(fence);
                                            mGeoFenceClient.addGeoFence(centerPoint, touchRange, customId);
                                        }
                                    }
                                }
                                String boomPreMsg = jsonObject.optString("message");
                                EventDispatcher.getDefault().post(new GeofenceStatusEventBus(finalFenceId + boomPreMsg));
                                q.j(boomPreMsg);
                            } else if (resultCode == 2) {
                                // Code 2 only clears the flag and posts the message; the fences
                                // stay unchanged.
                                isTouchBoom = false;
                                String boomPreMsg = jsonObject.optString("message");
                                EventDispatcher.getDefault().post(new GeofenceStatusEventBus(finalFenceId + boomPreMsg));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    private void searchByKeyWord() {
        if (getTrip() != null && getMyTeam() != null) {
            HttpRequestHelper.getInstance().getTeamLocations(getTrip().getId(), getMyTeam().getId(), this);
        }
    }

    private CountDownTimer areaTimer;

    private void setAreaTimer(List<String> safeAreaList) {
        if (getTrip() == null || getTrip().getEndTime() == null) return;
        Date dateTime = getTrip().getEndTime();
        if (dateTime == null || dateTime.equals("null") || dateTime.equals("")) {
            return;
        }

        long unLockTime = TimeUtils.string2Millis(StringUtils.formatDate(dateTime));
        long nowTime = TimeUtils.getNowMills();

        long millis = unLockTime - nowTime;
        if (millis > 0) {
            areaTimer = new CountDownTimer(millis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (getTrip() == null) {
                        return;
                    }
                    if (getTrip().getFinish()) {
                        return;
                    }
                    // These are whole seconds left, truncated; 299999 ms gives 299.
                    int total = (int) (millisUntilFinished / 1000);

                    if (safeAreaList.size() > 0) {
                        // 格式: id_开放分钟_区域名
                        for (String safeArea : safeAreaList) {
                            String[] splitData = safeArea.split("_");
                            // Each entry needs three underscore-separated parts, the first two
                            // numeric, or onTick throws. Example: "3_5_North" opens when total
                            // reaches 300, that is five minutes before the end time.
                            int areaId = Integer.parseInt(splitData[0]);
                            int areaOpenMinute = Integer.parseInt(splitData[1]);
                            String areaName = String.valueOf(splitData[2]);

                            int areaOpenSecond = areaOpenMinute * 60;

                            // Matching is exact, so an area opens only on a tick whose truncated
                            // seconds equal its opening second.
                            if (total == areaOpenSecond) {
                                Message message = Message.obtain();
                                message.what = 1;
                                message.obj = areaName;
                                safeAreaOpenHandler.sendMessage(message);
                                // Removing from the list being iterated works only because the
                                // loop breaks straight after. At most one area opens per tick, and
                                // the caller's list is changed.
                                safeAreaList.remove(safeArea);
                                break;
                            }
                        }
                    } else {
                        // Once every area has opened, the timer cancels itself.
                        if (areaTimer != null) {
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
     * This is the fence radius in meters used when fences are re-added after result code 1.
     */
    private int touchRange = 30;

    private void setFlickerAnimation(final double boomedLat, final double boomedLon, final String boomedMsg) {
        // The device vibrates for 1500 ms first. The rest is posted to the map view, so it runs on
        // the main thread.
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(1500);

        mapView.post(new Runnable() {
            @Override
            public void run() {
                //进入地雷范围
                TrackerBtnUnUseEvent trackerBtnUnUseEvent = new TrackerBtnUnUseEvent();
                trackerBtnUnUseEvent.setRepair(1);
                EventDispatcher.getDefault().post(trackerBtnUnUseEvent);

                // A fence of boomedRange (50) meters with id "boomed_id" is added only when both
                // coordinates are positive.
                if (boomedLat > 0 && boomedLon > 0) {
                    DPoint centerPoint = new DPoint();
                    centerPoint.setLatitude(boomedLat);
                    centerPoint.setLongitude(boomedLon);
                    if (mGeoFenceClient != null) {
                        mGeoFenceClient.addGeoFence(centerPoint, boomedRange, "boomed_id");
                    }
                }

                // The blast point goes to boomBoundsHandler in a Bundle under "lat" and "lon".
                repair = 1;
                MessageAnimationEvent messageAnimationEvent2 = new MessageAnimationEvent("tracemine",
                        "触发地雷\n请在红圈内修复", boomedMsg);
                Message message = Message.obtain();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putDouble("lat",boomedLat);
                bundle.putDouble("lon",boomedLon);
                message.setData(bundle);
                boomBoundsHandler.sendMessage(message);

                EventDispatcher.getDefault().post(messageAnimationEvent2);
            }
        });
    }

    public int repair;

    private void showOrHideTaskLayer(boolean isOpen, boolean needAnim) {
        if (isOpen) {
            if (needAnim) {
                AnimationHelper.slideInFromBottomDefault(tasks_layer);
            } else {
                tasks_layer.setVisibility(View.VISIBLE);
            }
        } else {
            // Closing the layer also clears the selection, but only when a selection marker
            // exists.
            if (mScaleMarker != null) {
                mScaleMarker.setVisible(false);
                markerSelectId = "";
            }
            if (needAnim) {
                AnimationHelper.slideOutToBottomDefault(tasks_layer);
            } else {
                tasks_layer.setVisibility(View.GONE);
            }
        }
        // The locate button sits 240 dp above the bottom while the task layer is open and 90 dp
        // while it is closed.
        int marginBottom = isOpen ? DensityUtil.dp2px(getContext(), 240) : DensityUtil.dp2px(getContext(), 90);
        if (getContext() == null || trace_locate_my_position == null) return;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) trace_locate_my_position.getLayoutParams();
        params.bottomMargin = marginBottom;
        trace_locate_my_position.setLayoutParams(params);
    }

    private void showTasklayer() {
        showTasklayer(1);
    }

    private void startAnimateItemData(LatLngBounds bounds, Set<LocationTaskesMarker> set) {
        // This runs 1000 ms later on the looper of the calling thread.
        new Handler().postDelayed(() -> onItemDataAnimationDelay(set, bounds), 1000L);
    }

    private List<String> safeAreaList;

}
