package cn.com.elnetor.app.itasktour.catchone.fragment;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Handler;
import android.os.Vibrator;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.View;

import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.view.dialog.NetWorkNotGoodTrackerDialog;
import cn.com.elnetor.app.itasktour.view.dialog.SafeAreaTipDialog;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.blankj.utilcode.util.w_2;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import app.net.HttpRequestHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, OnLocationSelectListener, OnCompassFragmentListener {
    private View directionOverlay;
    private OnMapFragmentListener mListener;
    private AMap aMap;
    private List<LocationTaskesMarker> mVisibleLocationMarkers = new ArrayList<>();
    private List<LocationTaskesMarker> mCanDoLocationTaskBeans = new ArrayList<>();
    private List<LocationTaskesMarker> mCanDoCardLocationTaskBeans = new ArrayList<>();
    private List<TaskBean> mClueList = new ArrayList<>();
    private Context mContext;
    private boolean isFirstShowAnimationTag;
    private boolean hasNewClue;
    private List<String> safeAreaList;
    private int traceType;
    private NetWorkNotGoodTrackerDialog netWorkNotGoodTrackerDialog;
    private List<LocationTaskesMarker> newLocationTaskBeans = new ArrayList<>();
    private int currentIndex;

    /**
     * Only the event's key code is checked. The dialog and keyCode arguments are ignored, and both
     * down and up events of Back match.
     */
    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private boolean isShowPlotDialog() {
        // The plot dialog counts as showing only when it is found by tag in the parent manager and
        // is both added and visible.
        PlotDialogFragment plotDialogFragment = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (plotDialogFragment == null) {
            return false;
        }
        if (plotDialogFragment.isAdded() && plotDialogFragment.isVisible()) {
            return true;
        }
        return false;
    }

    private void hideOverlayOnAnimateEnd() {
        directionOverlay.setVisibility(View.GONE);
    }

    private void hideOverlayOnAnimateSkip() {
        directionOverlay.setVisibility(View.GONE);
    }

    private void triggerPointMarkerClick(Marker marker, LocationTaskesMarker selectedLocationTaskesMarker, LocationTaskBean locationTaskBean) {
        // The compass help and the compass are hidden before the click is handled, so they do not
        // stay over the selected point.
        if (mFragmentAppearListener != null) {
            mFragmentAppearListener.requestDisappear("trace_compass_help", false);
            mFragmentAppearListener.requestDisappear("compass", false);
        }
        onMarkerClick(marker, selectedLocationTaskesMarker, locationTaskBean);
    }

    private void advanceLoopAnimation(LatLngBounds bounds) {
        currentIndex++;
        animateItem(bounds);
    }

    private void hideOverlayOnMoveSkip() {
        directionOverlay.setVisibility(View.GONE);
    }

    private void hideOverlayOnMoveDone() {
        directionOverlay.setVisibility(View.GONE);
    }

    private void hideOverlayOnRefreshSkip() {
        directionOverlay.setVisibility(View.GONE);
    }

    private void refreshMarkerWithBuilder(LatLngBounds.Builder builder) {
        refreshMarker(builder);
    }

    private void refreshMarkerWithBuilderRetry(LatLngBounds.Builder builder) {
        refreshMarker(builder);
    }

    private void moveLocationTaskAnimationForBounds(LatLngBounds bounds) {
        moveLocationTaskAnimation(bounds);
    }

    private void hideOverlayOnItemDataEmpty() {
        directionOverlay.setVisibility(View.GONE);
    }

    /**
     * This replaces the hint queue and restarts it at index 0. With no data, the overlay is hidden
     * on the view's thread instead.
     */
    private void applyAnimateItemData(Set data, LatLngBounds bounds) {
        if (newLocationTaskBeans == null) {
            newLocationTaskBeans = new ArrayList<>();
        } else {
            newLocationTaskBeans.clear();
        }
        newLocationTaskBeans.addAll(data);
        if (newLocationTaskBeans.size() > 0) {
            currentIndex = 0;
            animateItem(bounds);
        } else {
            directionOverlay.post(() -> hideOverlayOnItemDataEmpty());
        }
    }

    /**
     * A stored test-mode flag for this trip, neither "" nor "null", switches the request to the
     * customId and coordinates saved for this customId, when such data exists. Otherwise the given
     * values are sent.
     */
    private void handleTraceMineStatus(String customId, String serverPoint, double lat, double lon) {
        String nobomData;
        String isTraceMine;
        if (getTrip() != null) {
            if (MMKV.mmkvWithID("trace_mine_not_boom").contains("isTraceMine_" + getTrip().getId())) {
                isTraceMine = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("isTraceMine_" + getTrip().getId(), "");
                if (!"".equals(isTraceMine) && !"null".equals(isTraceMine)) {
                    nobomData = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("trace_mine_not_boom_" + customId);
                    //是= 1的，再判断是有不炸模式测试数据
                    if (nobomData != null) {
                        try {
                            JSONObject obj = new JSONObject(nobomData);
                            String savedCustomId = obj.optString("customId");
                            lat = obj.optDouble("lat");
                            lon = obj.optDouble("lon");
                            requestTraceMine(savedCustomId, lat, lon, serverPoint);
                        } catch (JSONException e) {
                            // On a parse error no request is sent, but the dialog below is still
                            // dismissed.
                            e.printStackTrace();
                        }
                    } else {
                        //是= 1的，并没有不炸模式测试数据
                        requestTraceMine(customId, lat, lon, serverPoint);
                    }
                } else {
                    //没有开启 不炸模式测试
                    requestTraceMine(customId, lat, lon, serverPoint);
                }
            } else {
                //没有开启 不炸模式测试
                requestTraceMine(customId, lat, lon, serverPoint);
            }
        } else {
            // 同上
            requestTraceMine(customId, lat, lon, serverPoint);
        }

        // The dialog is dismissed on every path, so it must already be set when this runs.
        netWorkNotGoodTrackerDialog.dismiss();
    }

    /**
     * All in-window markers drop first. After 1000 ms the index moves to the next queued hint. The
     * Handler binds to the calling thread's Looper, so this must be called from a thread that has
     * one.
     */
    private void loopAnimation(LatLngBounds bounds) {
        List<LocationTaskesMarker> allLocationTaskBeans = getInWindowLocationTasks();
        for (LocationTaskesMarker locationTaskesMarker : allLocationTaskBeans) {
            if (locationTaskesMarker.mLocationTaskBean.iconShow()) {
                locationTaskesMarker.startDropDownMarker(500);
            }
        }
        //animateItem
        new Handler().postDelayed(() -> advanceLoopAnimation(bounds), 1000L);
    }

    private void moveLocationTaskAnimation(LatLngBounds bounds) {
        List<LocationTaskesMarker> allLocationTaskBeans = getInWindowLocationTasks();
        // A refresh means the visible-marker list and the in-window task list differ in size. Only
        // then, and only when the trip config has a show region, are the direction hints
        // considered.
        boolean isRefresh = mVisibleLocationMarkers != null && mVisibleLocationMarkers.size() != allLocationTaskBeans.size();
        if (isRefresh && getTrip() != null && !StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {
            // On the first pass every in-window marker drops and the hint set is worked out from
            // the camera centre's screen point. On later passes only markers that have not yet
            // animated are handled.
            if (!isFirstShowAnimationTag) {
                for (final LocationTaskesMarker locationTaskesMarker : allLocationTaskBeans) {
                    if (locationTaskesMarker.mLocationTaskBean.iconShow()) {
                        locationTaskesMarker.startDropDownMarker(500);
                    }
                }
                LatLng position = aMap.getCameraPosition().target;
                Point point = aMap.getProjection().toScreenLocation(position);
                Set<LocationTaskesMarker> directionLocationTask = getDirectionLocationTask(point);
                startAnimateItemData(bounds, directionLocationTask);
            } else {
                //如果点在屏幕外，按照集合点到探索点的相应方向，进行相应的提示
                boolean loopStartTag = false;
                Set<LocationTaskesMarker> data = new HashSet<>();
                for (LocationTaskesMarker locationTaskesMarker : mVisibleLocationMarkers) {
                    //如果没有动画播放过 并且 图标可见
                    if (!locationTaskesMarker.mAnimationShowed) {
                        if (locationTaskesMarker.mLocationTaskBean.iconShow()) {
                            // A marker that has not animated drops at once if it is inside the
                            // visible map region. Otherwise it is collected so a direction hint
                            // can point to it.
                            boolean contains = aMap.getProjection().getVisibleRegion().latLngBounds.contains(locationTaskesMarker.mLatLng);
                            if (!contains) {
                                data.add(locationTaskesMarker);

                            } else {/*在范围内*/
                                locationTaskesMarker.startDropDownMarker(500);
                            }
                        }
                    }
                    if (data.size() > 0) {
                        startAnimateItemData(bounds, data);
                        loopStartTag = true;
                    }

                }

                // The overlay is hidden only when no off-screen marker started the hint loop.
                if (!loopStartTag) {
                    directionOverlay.post(() -> hideOverlayOnMoveSkip());
                }
            }

        } else {
            // With no refresh, no hints are shown and every visible marker with a shown icon
            // drops.
            directionOverlay.post(() -> hideOverlayOnMoveDone());
            //visible region
            if (mVisibleLocationMarkers != null) {
                for (final LocationTaskesMarker locationTaskesMarker : mVisibleLocationMarkers) {
                    if (locationTaskesMarker.mLocationTaskBean.iconShow()) {
                        locationTaskesMarker.startDropDownMarker(500);
                    }
                }
            }
        }

    }

    public static TraceFragment newInstance(OnMapFragmentListener listener) {
        TraceFragment fragment = new TraceFragment();
        // The listener is kept only in this field, not in the fragment arguments.
        fragment.mListener = listener;
        return fragment;
    }

    private void parserStatus() {
        if (getTrip() == null) {
            return;
        }
        List<LocationTaskBean> mLocationTaskBeans = getTrip().getLocationTasks();
        if (safeAreaList != null) {
            safeAreaList.clear();
        } else {
            safeAreaList = new ArrayList<>();
        }

        if (mLocationTaskBeans != null) {

            for (LocationTaskBean bean : mLocationTaskBeans) {

                int traceStartTime = bean.getTraceStartTime();
                // The key is id, start time and title joined by "_", for example "12_300_North
                // Gate". Only tasks with a non-zero start time are listed, and each key appears
                // once.
                String traceStartTimeStr = bean.getId() + "_" + traceStartTime + "_" + bean.getTitle();

                if (traceStartTime != 0) {
                    if (safeAreaList.size() > 0) {
                        if (!safeAreaList.contains(traceStartTimeStr)) {
                            safeAreaList.add(traceStartTimeStr);
                        }
                    } else {
                        safeAreaList.add(traceStartTimeStr);
                    }
                }

                LocationTaskesMarker locationTaskesMarker;
                if (bean.preconditionTask != null) {
                    if ((bean.preconditionTask.needAnswer()) && "unlock".equalsIgnoreCase(bean.getStatus())) {
                        // hasNewClue is overwritten for each answerable precondition, so it holds
                        // the result for the last such bean processed.
                        hasNewClue = addOneToAssignedList(mClueList, bean.preconditionTask);
                    } else {
                        if (removeOneFromAssignedList(mClueList, bean.preconditionTask) != null) {
                            if (mListener != null) {
                                mListener.onClueChange();
                            }
                        }
                    }
                }
                locationTaskesMarker = new LocationTaskesMarker(bean);
                if (bean.isUnlock()) {//如果解锁

                    addOneToAssignedList(mVisibleLocationMarkers, locationTaskesMarker);
                    if (bean.isFinished()) { //如果任务已完成
                        removeOneFromAssignedList(mCanDoLocationTaskBeans, locationTaskesMarker);
                        removeOneFromAssignedList(mCanDoCardLocationTaskBeans, locationTaskesMarker);
                    } else { //未完成
                        addOneToAssignedList(mCanDoLocationTaskBeans, locationTaskesMarker);
                        addOneToCardAssignedList(mCanDoCardLocationTaskBeans, locationTaskesMarker);
                    }
                } else { //未解锁的移除
                    // For a locked task, the marker already held in the visible list is preferred,
                    // falling back to the new one. That instance is then the one removed from the
                    // two can-do lists.
                    LocationTaskesMarker removedMarker = removeOneFromAssignedList(mVisibleLocationMarkers, locationTaskesMarker);
                    locationTaskesMarker = removedMarker != null ? removedMarker : locationTaskesMarker;
                    removeOneFromAssignedList(mCanDoLocationTaskBeans, locationTaskesMarker);
                    removeOneFromAssignedList(mCanDoCardLocationTaskBeans, locationTaskesMarker);
                }
            }
        }

        //safe area
        if (mCanDoCardLocationTaskBeans != null) {
            for (LocationTaskesMarker locationTaskesMarker : mCanDoCardLocationTaskBeans) {
                if (!"unlock".equalsIgnoreCase(locationTaskesMarker.mLocationTaskBean.getStatus())) {
                    continue;
                }
                boolean isTraceStartTime = locationTaskesMarker.mLocationTaskBean.getTraceStartTime() > 0;
                // The tip is shown only once per team and task. The flag saved below blocks it on
                // later calls, and it applies only in trace type 1 to unlocked tasks with a
                // positive trace start time.
                if (isTraceStartTime && traceType == 1 && getMyTeam() != null && !w_2.g("SAFE_AREA_TIP").e("SAFE_AREA_TIP_" + getMyTeam().getId() + "_" + locationTaskesMarker.mLocationTaskBean.getId(), false)) {

                    // The dialog and vibration run on the UI thread. The tracker message and the
                    // flag write run on the calling thread, without waiting for the dialog.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Dialog safeAreaTipDialog = new SafeAreaTipDialog(mContext, 1, locationTaskesMarker.mLocationTaskBean.getTitle());
                            if (!safeAreaTipDialog.isShowing()) {
                                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(1500);
                                safeAreaTipDialog.show();
                            }
                        }
                    });

                    HttpRequestHelper.getInstance().sendMsgToTracker(getTrip(), getMyTeam(), null);
                    w_2.g("SAFE_AREA_TIP").v("SAFE_AREA_TIP_" + getMyTeam().getId() + "_" + locationTaskesMarker.mLocationTaskBean.getId(), true);
                }
            }
        }

        if (traceType == 1) {
            refreshClueView();
        }
        // With no doable location task and no pending clue left, the team's trip is reported
        // finished.
        if (mCanDoLocationTaskBeans.isEmpty() && (mClueList == null || mClueList.isEmpty())) {
            HttpRequestHelper.getInstance().finishTeamTrip(getTrip().getId(), getMyTeam().getId(), this);
        }
    }

    private void parserStatusOfLocationTaskes(String result) {
        if (getTrip() == null) {
            return;
        }
        JSONObject object;
        try {
            object = new JSONObject(result);
            int code = object.optInt("code", -1);

            // Only code 0 updates task state. In that branch parserStatus still runs when "data"
            // is missing or holds no list, so the marker lists are rebuilt from whatever tasks the
            // trip already has.
            if (code == 0) {

                LongSparseArray<String> locationStatusList = new LongSparseArray<>();
                LongSparseArray<String> clueStatusList = new LongSparseArray<>();
                JSONObject dataObject = object.optJSONObject("data");
                if (dataObject != null) {
                    JSONArray jsonArray = dataObject.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // The stored tasks for this trip are deleted only when the server sends a
                        // non-empty list, and are replaced at the save below. An empty or absent
                        // list keeps the stored tasks as they are.
                        DBManager.getInsatance().deleteLocationTaskes(getTrip().getLocationTasks());
                        //当有更新状态的任务的时候 再删除
                        long updateDate = dataObject.optLong("updateDate", 0);
                        List<LocationTaskBean> locationTaskBeans = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject = jsonArray.getJSONObject(i);
                            if (jObject.has("hasTasks")) {
                                JSONArray hasTasks = jObject.optJSONArray("hasTasks");
                                if (hasTasks != null && hasTasks.length() > 0) {
                                    for (int j = 0; j < hasTasks.length(); j++) {
                                        JSONObject jsonObject = (JSONObject) hasTasks.get(j);
                                        if (jsonObject != null && jsonObject.has("arModel")) {
                                            // arModel is written back as its string form and
                                            // newARModel as its JSON text, so Gson gets a string
                                            // for these keys rather than a nested object.
                                            jsonObject.put("arModel", jsonObject.optString("arModel"));
                                        }
                                        if (jsonObject != null && jsonObject.has("newARModel")) {
                                            JSONObject newARModelJSON = jsonObject.optJSONObject("newARModel");
                                            if (newARModelJSON != null) {
                                                jsonObject.put("newARModel", newARModelJSON.toString());
                                            }
                                        }
                                    }
                                }
                            }
                            if (jObject.has("preconditionTask")) {
                                JSONObject preconditionTask = jObject.optJSONObject("preconditionTask");
                                if (preconditionTask != null) {
                                    if (preconditionTask.has("arModel")) {
                                        preconditionTask.put("arModel", preconditionTask.optString("arModel"));
                                    }
                                    if (preconditionTask.has("newARModel")) {
                                        JSONObject newARModelJSON = preconditionTask.optJSONObject("newARModel");
                                        if (newARModelJSON != null) {
                                            preconditionTask.put("newARModel", newARModelJSON.toString());
                                        }
                                    }
                                }
                            }
                            LocationTaskBean locationTaskBean = TasktourApplication.getGson().fromJson(jObject.toString(), LocationTaskBean.class);
                            // If the raw item has a preconditionTask object but Gson left the
                            // field null, the whole item object is parsed as a TaskBean and used
                            // as the precondition.
                            if (jsonArray.getJSONObject(i).optJSONObject("preconditionTask") != null && locationTaskBean.preconditionTask == null) {
                                locationTaskBean.setPreconditionTask(TasktourApplication.getGson().fromJson(jObject.toString(), TaskBean.class));
                            }
                            locationTaskBean.setTripUpdateDate(updateDate);
                            // hasTasks is dropped after parsing, so the beans kept on the trip and
                            // saved to the database carry no sub-task list.
                            locationTaskBean.hasTasks = null;
                            boolean gps = jObject.optBoolean("gps");
                            boolean unbind = jObject.optBoolean("unbind");

                            locationTaskBean.setGps(gps);
                            locationTaskBean.setUnbind(unbind);

                            locationTaskBeans.add(locationTaskBean);
                        }
                        getTrip().setLocationTasks(locationTaskBeans);
                        DBManager.getInsatance().saveLocationTaskes(locationTaskBeans);
                    }

                    dataObject.optLong("serverTime", 0);
                    JSONArray statusList = dataObject.optJSONArray("idAndStatusData");
                    JSONArray clueList = dataObject.optJSONArray("clueTaskSet");
                    if (statusList != null) {
                        for (int i = 0; i < statusList.length(); i++) {
                            JSONObject jObject = statusList.getJSONObject(i);
                            long id = jObject.optLong("id", 0);
                            String status = jObject.optString("status", "");
                            // Entries with id 0 or an empty status are skipped. A repeated id
                            // keeps the last status seen.
                            if (id != 0 && !StringUtils.isEmpty(status)) {
                                locationStatusList.put(id, status);
                            }
                        }
                    }
                    if (clueList != null) {
                        for (int i = 0; i < clueList.length(); i++) {
                            JSONObject jObject = clueList.getJSONObject(i);
                            long id = jObject.optLong("id", 0);
                            String status = jObject.optString("status", "");
                            if (id != 0 && !StringUtils.isEmpty(status)) {
                                clueStatusList.put(id, status);
                            }
                        }
                    }
                    long localTime = getTrip().updateLocationStatus(locationStatusList, clueStatusList);
                    // A follow-up job is scheduled only when updateLocationStatus returns a
                    // positive time.
                    if (localTime > 0 && mListener != null) {
                        mListener.scheduleJob(localTime);
                    }
                }
                //这里要保证一定执行
                parserStatus();
            } else if (code == 10000) {//结束任务
                if (mListener != null) {
                    mListener.onTripFinished(10000);
                }
            } else if (code == 10003) {//结束任务
                if (mListener != null) {
                    mListener.onTripFinished(10003);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
