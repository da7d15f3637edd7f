package cn.com.elnetor.app.itasktour.cathchmore.fragment;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Handler;
import android.os.Vibrator;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.View;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import com.blankj.utilcode.util.SPUtils;
import com.tencent.mmkv.MMKV;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpRequestHelper;

public class GrabTraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, OnLocationSelectListener, OnCompassFragmentListener {
    private List<String> safeAreaList;
    private AMap aMap;
    private List<LocationTaskesMarker> mVisibleLocationMarkers = new ArrayList<>();

    private List<LocationTaskesMarker> mCanDoLocationTaskBeans = new ArrayList<>();

    private Context mContext;
    private List<LocationTaskesMarker> mCanDoCardLocationTaskBeans = new ArrayList<>();
    private List<TaskBean> mClueList = new ArrayList<>();


    /**
     * Value 1 enables safe-area tips and clue-view refresh in parserStatus.
     */
    private int traceType;

    private boolean hasNewClue;
    private boolean isFirstShowAnimationTag;
    private View directionOverlay;

    private OnMapFragmentListener mListener;
    private List<LocationTaskesMarker> newLocationTaskBeans = new ArrayList<>();
    /**
     * Position in newLocationTaskBeans. It is reset to 0 for each new set and advanced after every
     * loopAnimation cycle.
     */
    private int currentIndex;

    private NetWorkNotGoodTrackerDialog netWorkNotGoodTrackerDialog;

    /**
     * Scans every receiver registered with this activity's LocalBroadcastManager and returns true
     * as soon as any of its filters lists the given action. It reads the manager's private fields
     * by reflection, so a missing or inaccessible field is printed and reported as false rather
     * than thrown.
     */
    private boolean isRegister(String action){
        try {
            LocalBroadcastManager instance = LocalBroadcastManager.getInstance(mActivity);//获取实例
            Field mReceivers = instance.getClass().getDeclaredField("mReceivers");
            mReceivers.setAccessible(true);
            Object o = mReceivers.get(instance);
            HashMap map=(HashMap)o;
            Iterator<BroadcastReceiver> iterator = map.keySet().iterator();
            ArrayList al=null;
            while (iterator.hasNext())
            {
                al = (ArrayList) map.get(iterator.next());
                //遍历 找到mActions
                for (int i = 0; i <al.size(); i++) {

                    IntentFilter intentFilter=(IntentFilter)al.get(i);
                    // 遍历取到mActions
                    Field mActions = intentFilter.getClass().getDeclaredField("mActions");
                    mActions.setAccessible(true);
                    ArrayList<String> ac = (ArrayList<String>)mActions.get(intentFilter);
                    boolean isExist = false;
                    for (int j = 0; j < ac.size(); j++) {
                        if(ac.get(j).equals(action)){
                            isExist = true;
                            break;
                        }
                    }
                    if (isExist) {
                        return true;
                    }

                }
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when the dialog is found by tag and is both added and visible.
     */
    private boolean isShowPlotDialog() {
        PlotDialogFragment plotDialogFragment = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (plotDialogFragment == null) {
            return false;
        } else if (plotDialogFragment.isAdded()) {
            if (plotDialogFragment.isVisible()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    private void hideOverlayAfterAnimateItem() {
        directionOverlay.setVisibility(View.GONE);
    }

    private void hideOverlayAfterAnimateItemEnd() {
        directionOverlay.setVisibility(View.GONE);
    }

    /**
     * Both compass panels are dismissed before the marker click is handled.
     */
    private void showCompassHelpAndMarkerClick(Marker marker, LocationTaskesMarker mActiveLocationTaskesMarker, LocationTaskBean mLocationTaseBean) {
        if (mFragmentAppearListener != null) {
            mFragmentAppearListener.requestDisappear("trace_grab_compass_help", false);
            mFragmentAppearListener.requestDisappear("compass", false);
        }
        onMarkerClick(marker, mActiveLocationTaskesMarker, mLocationTaseBean);
    }

    /**
     * Matches on the event's key code, so both the press and the release of back are consumed, and
     * every other key passes through.
     */
    private static boolean isMarkerClickBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    private void hideOverlayAfterRefreshMarker() {
        directionOverlay.setVisibility(View.GONE);
    }

    private void refreshMarkerAfterLayout(LatLngBounds.Builder mAllLocationTasksBound) {
        refreshMarker(mAllLocationTasksBound);
    }

    private void refreshMarkerAfterDelay(LatLngBounds.Builder builder) {
        refreshMarker(builder);
    }

    private void moveLocationTaskAnimationAfterRefresh(LatLngBounds latLngBounds) {
        moveLocationTaskAnimation(latLngBounds);
    }

    private void hideOverlayWhenEmpty() {
        directionOverlay.setVisibility(View.GONE);
    }

    /**
     * Replaces the pending set in place. A non-empty set restarts the animation from index 0, and
     * an empty one hides the overlay on the view's next UI pass.
     */
    private void applyNewLocationTaskBeans(Set<LocationTaskesMarker> locationTaskesMarkers, LatLngBounds latLngBounds) {
        if (newLocationTaskBeans == null) {
            newLocationTaskBeans = new ArrayList<>();
        } else {
            newLocationTaskBeans.clear();
        }
        newLocationTaskBeans.addAll(locationTaskesMarkers);
        if (newLocationTaskBeans.size() > 0) {
            currentIndex = 0;
            animateItem(latLngBounds);
        } else {
            directionOverlay.post(new Runnable() {
                @Override
                public void run() {
                    hideOverlayAfterRefreshMarker();
                }
            });
        }
    }

    private void applyTraceMineStatus(String customId, String serverPoin, double lat, double lon) {
        if (getTrip() != null) {
            // Resolution order: with no trip, no "isTraceMine_" entry for this trip, or an entry
            // that is "" or the literal text "null", the given id and coordinates are sent.
            // Otherwise a cached JSON for this customId supplies id, lat and lon, and the given
            // values are used only when nothing is cached.
            if (MMKV.mmkvWithID("trace_mine_not_boom").contains("isTraceMine_" + getTrip().getId())) {
                String isTraceMine = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("isTraceMine_" + getTrip().getId(), "");
                if ("".equals(isTraceMine) || "null".equals(isTraceMine)) {
                    requestTraceMine(customId, lat, lon, serverPoin);
                } else {
                    String trace_mine_not_boom = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("trace_mine_not_boom_" + customId);
                    if (trace_mine_not_boom != null) {
                        try {
                            JSONObject object = new JSONObject(trace_mine_not_boom);
                            requestTraceMine(object.optString("customId"), object.optDouble("lat"), object.optDouble("lon"), serverPoin);
                        } catch (JSONException e) {
                            // Malformed cached JSON skips the request entirely, but the dialog
                            // below is still dismissed.
                            e.printStackTrace();
                        }
                    } else {
                        requestTraceMine(customId, lat, lon, serverPoin);
                    }

                }
            } else {
                requestTraceMine(customId, lat, lon, serverPoin);

            }
        } else {
            requestTraceMine(customId, lat, lon, serverPoin);

        }
        netWorkNotGoodTrackerDialog.dismiss();
    }

    /**
     * Same rule as the marker-click dialog: back is always consumed.
     */
    private static boolean isTraceMineBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    private void loopAnimation(LatLngBounds latLngBounds) {
        List<LocationTaskesMarker> inWindowLocationTasks = getInWindowLocationTasks();
        for (LocationTaskesMarker locationMarker : inWindowLocationTasks) {
            if (locationMarker.mLocationTaskBean.iconShow()) {
                locationMarker.startDropDownMarker(500L);
            }

        }
        // The no-argument Handler binds to the calling thread's looper, so this must run on a
        // looper thread. Markers drop over 500 ms, and after 1000 ms the next item is animated.
        new Handler().postDelayed(() -> {
            currentIndex++;
            animateItem(latLngBounds);
        }, 1000);
    }

    private void moveLocationTaskAnimation(LatLngBounds bounds) {
        List<LocationTaskesMarker> inWindowLocationTasks = getInWindowLocationTasks();
        boolean hasTaskNotVisible = false;
        boolean markerMoved;
        // The markers count as moved when the unlocked list and the in-window list differ in size,
        // e.g. 5 unlocked with 3 on screen. An equal count, no trip or an empty show-region all
        // take the plain drop-in path.
        if (mVisibleLocationMarkers == null || mVisibleLocationMarkers.size() == inWindowLocationTasks.size()) {
            markerMoved = false;
        } else {
            markerMoved = true;
        }
        if (!markerMoved || getTrip() == null || StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {

            directionOverlay.post(new Runnable() {
                @Override
                public void run() {
                    hideOverlayAfterAnimateItemEnd();
                }
            });
            if (mVisibleLocationMarkers != null) {
                for (LocationTaskesMarker locationMarker : mVisibleLocationMarkers) {
                    if (locationMarker.mLocationTaskBean.iconShow()) {
                        locationMarker.startDropDownMarker(500L);
                    }

                }
            }
        } else {
            // On the first show, in-window markers drop in and the direction animation starts from
            // the camera target's screen point. On later calls only markers not yet animated are
            // handled: visible ones drop in, off-screen ones go to the direction animation.
            if (!isFirstShowAnimationTag) {
                for (LocationTaskesMarker locationMarker : inWindowLocationTasks) {
                    if (locationMarker.mLocationTaskBean.iconShow()) {
                        locationMarker.startDropDownMarker(500L);
                    }

                }
                LatLng target = aMap.getCameraPosition().target;
                Point screenPosition = aMap.getProjection().toScreenLocation(target);
                Set<LocationTaskesMarker> directionLocationTask = getDirectionLocationTask(screenPosition);
                startAnimateItemData(bounds, directionLocationTask);
            } else {
                Set<LocationTaskesMarker> markerNotVisible = new HashSet<>();
                for (LocationTaskesMarker locationMarker : mVisibleLocationMarkers) {
                    if (!locationMarker.mAnimationShowed) {
                        if (locationMarker.mLocationTaskBean.iconShow()) {
                            if (!aMap.getProjection().getVisibleRegion().latLngBounds.contains(locationMarker.mLatLng)) {
                                markerNotVisible.add(locationMarker);
                            } else {
                                locationMarker.startDropDownMarker(500L);
                            }
                        }

                    }
                    if (markerNotVisible.size() > 0) {
                        hasTaskNotVisible = true;
                        startAnimateItemData(bounds, markerNotVisible);
                    }
                }
                // When every pending marker was on screen there is nothing to point at, so the
                // overlay is hidden.
                if (!hasTaskNotVisible) {
                    directionOverlay.post(new Runnable() {
                        @Override
                        public void run() {
                            hideOverlayAfterAnimateItemEnd();
                        }
                    });
                }

            }
        }

    }


    /**
     * The listener is held in a field, not in the arguments, so a fragment recreated by the system
     * has none. Every use checks it for null.
     */
    public static GrabTraceFragment newInstance(OnMapFragmentListener listener) {
        GrabTraceFragment fragment = new GrabTraceFragment();
        fragment.mListener = listener;
        return fragment;
    }


    /**
     * Rebuilds the safe-area keys and updates clue and marker lists from the trip's current
     * location tasks, then shows safe-area tips and may finish the team's trip.
     */
    private void parserStatus() {
        if (getTrip() == null) {
            return;
        }
        List<LocationTaskBean> locationTaskes = getTrip().getLocationTasks();
        if (safeAreaList != null) {
            safeAreaList.clear();
        } else {
            safeAreaList = new ArrayList<>();
        }
        if (locationTaskes != null) {
            for (LocationTaskBean locationTaskBean : locationTaskes) {

                int traceStartTime = locationTaskBean.getTraceStartTime();
                // The key is "id_traceStartTime_title". Only tasks with a non-zero trace start
                // time are added, and each key is added once.
                String or =
                        locationTaskBean.getId() + "_" + locationTaskBean.getTraceStartTime() + "_" +
                                locationTaskBean.getTitle();
                if (traceStartTime != 0) {
                    //把安全区域数据放入集合中
                    if (safeAreaList.size() > 0) {
                        if (!safeAreaList.contains(or)) {
                            safeAreaList.add(or);
                        }
                    } else {
                        safeAreaList.add(or);
                    }

                }

                TaskBean preconditionTask = locationTaskBean.preconditionTask;
                if (preconditionTask != null) {
                    // The clue is kept only while it needs an answer and the location is "unlock"
                    // (any case). In every other case it is removed, and onClueChange fires only
                    // when something was actually removed. hasNewClue holds the result from the
                    // last task that added one.
                    if (preconditionTask.needAnswer() && "unlock".equalsIgnoreCase(locationTaskBean.getStatus())) {
                        hasNewClue = addOneToAssignedList(mClueList, locationTaskBean.preconditionTask);
                    } else {
                        TaskBean oldTaskBean = removeOneFromAssignedList(mClueList, locationTaskBean.preconditionTask);
                        if (oldTaskBean != null) {
                            if (mListener != null) {
                                mListener.onClueChange();
                            }
                        }

                    }
                }
                LocationTaskesMarker locationTaskesMarker = new LocationTaskesMarker(locationTaskBean);
                if (locationTaskBean.isUnlock()) {//解锁
                    addOneToAssignedList(mVisibleLocationMarkers, locationTaskesMarker);//把已解锁的任务添加到marker集合里

                    if (locationTaskBean.isFinished()) {//任务完成
                        removeOneFromAssignedList(mCanDoLocationTaskBeans, locationTaskesMarker);
                        removeOneFromAssignedList(mCanDoCardLocationTaskBeans, locationTaskesMarker);
                    } else {
                        addOneToAssignedList(mCanDoLocationTaskBeans, locationTaskesMarker);//把可以做的任务添加到mCanDo集合里
                        addOneToCardAssignedList(mCanDoCardLocationTaskBeans, locationTaskesMarker);
                    }
                } else {
                    // For a locked task, the instance taken out of the visible list, when there
                    // was one, is the one used to remove it from the two can-do lists.
                    LocationTaskesMarker LocationTaskAttrView =
                            removeOneFromAssignedList(mVisibleLocationMarkers, locationTaskesMarker);
                    if (LocationTaskAttrView != null) {
                        locationTaskesMarker = LocationTaskAttrView;
                    }
                    removeOneFromAssignedList(mCanDoLocationTaskBeans, locationTaskesMarker);
                    removeOneFromAssignedList(mCanDoCardLocationTaskBeans, locationTaskesMarker);
                }
            }
        }

        if (mCanDoCardLocationTaskBeans != null) {
            for (LocationTaskesMarker canDoLocationTaskBean : mCanDoCardLocationTaskBeans) {
                if ("unlock".equalsIgnoreCase(canDoLocationTaskBean.mLocationTaskBean.getStatus())) {

                    if (canDoLocationTaskBean.mLocationTaskBean.getTraceStartTime() > 0) {

                        // A tip is shown only for trace type 1, an unlocked task with a positive
                        // trace start time and a known team. The flag is keyed by team id and task
                        // id, so each pair is tipped at most once.
                        if (traceType == 1) {

                            if(getMyTeam() != null){
                                if (!SPUtils.getInstance("SAFE_AREA_TIP").getBoolean("SAFE_AREA_TIP_" + getMyTeam().getId() + "_" + canDoLocationTaskBean.mLocationTaskBean.getId(), false)) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Dialog dialog = new SafeAreaTipDialog(mContext, 1, canDoLocationTaskBean.mLocationTaskBean.getTitle());
                                            if (!dialog.isShowing()) {
                                                Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
                                                vibrator.vibrate(1500);
                                                dialog.show();
                                            }
                                        }
                                    });


                                    HttpRequestHelper.getInstance().msgToFugitiveTracker(getTrip(), getMyTeam(), null);

                                    // The flag is written right after the dialog is posted and the
                                    // message is sent, so a later call skips this pair even if the
                                    // dialog never appeared.
                                    SPUtils.getInstance("SAFE_AREA_TIP").put("SAFE_AREA_TIP_" + getMyTeam().getId() + "_" + canDoLocationTaskBean.mLocationTaskBean.getId(), true);
                                }
                            }

                        }
                    }
                }
            }
        }

        if (traceType == 1) {
            refreshClueView();
        }

        // The team's trip is finished only when no location task is left to do and no clue is
        // pending. This path reads the trip and team ids without a null check.
        if (mCanDoLocationTaskBeans.isEmpty()) {
            if (mClueList == null || mClueList.isEmpty()) {
                HttpRequestHelper.getInstance().finishTeamTrip(getTrip().getId(), getMyTeam().getId(), this);
            }
        }

    }

    private void parserStatusOfLocationTaskes(String result) {
        if (getTrip() == null) {
            return;
        }
        try {

            // Only code 0 updates state. Codes 10000 and 10003 are passed to onTripFinished as
            // they are, and any other code is ignored.
            JSONObject oJson = new JSONObject(result);
            int code = oJson.optInt("code", -1);
            if (code == 0) {
                LongSparseArray<String> localData = new LongSparseArray<>();
                LongSparseArray<String> clueData = new LongSparseArray<>();
                JSONObject dataObject = oJson.optJSONObject("data");
                if (dataObject != null) {
                    JSONArray list = dataObject.optJSONArray("list");
                    if (list != null && list.length() > 0) {
                        // A non-empty list replaces the stored tasks: the old rows are deleted
                        // before the new list is parsed and saved.
                        DBManager.getInsatance().deleteLocationTaskes(getTrip().getLocationTasks());
                        long tripUpdateTme = dataObject.optLong("updateDate", 0);
                        List<LocationTaskBean> listLocationTasks = new ArrayList<>();

                        for (int i = 0; i < list.length(); i++) {

                            JSONObject jsonObject = list.getJSONObject(i);
                            if (jsonObject.has("hasTasks")) {
                                JSONArray hasTaskses = jsonObject.optJSONArray("hasTasks");
                                if (hasTaskses != null && hasTaskses.length() > 0) {
                                    for (int i1 = 0; i1 < hasTaskses.length(); i1++) {
                                        JSONObject taskBean = (JSONObject) hasTaskses.get(i1);
                                        if (taskBean != null) {
                                            if (taskBean.has("arModel")) {
                                                // arModel is rewritten as its string form, and a
                                                // nested newARModel object is replaced by its JSON
                                                // text, so Gson sees both as text.
                                                taskBean.put("arModel", taskBean.optString("arModel"));
                                            }
                                            if (taskBean.has("newARModel")) {
                                                JSONObject object = taskBean.optJSONObject("newARModel");
                                                if (object != null) {
                                                    taskBean.put("newARModel", object.toString());
                                                }
                                            }
                                        }

                                    }
                                }
                            }

                            if (jsonObject.has("preconditionTask")) {
                                JSONObject preconditionTask = jsonObject.optJSONObject("preconditionTask");
                                if (preconditionTask != null) {
                                    if (preconditionTask.has("arModel")) {
                                        preconditionTask.put("arModel", preconditionTask.optString("arModel"));
                                    }
                                    if (preconditionTask.has("newARModel")) {
                                        JSONObject object = preconditionTask.optJSONObject("newARModel");
                                        if (object != null) {
                                            preconditionTask.put("newARModel", object.toString());
                                        }
                                    }

                                }

                            }


                            LocationTaskBean locationTaskBean = TasktourApplication.getGson().fromJson(jsonObject.toString(), LocationTaskBean.class);

                            // When the JSON has a precondition object but Gson left the field
                            // null, the task is built from the whole location entry rather than
                            // from the nested object.
                            if (list.getJSONObject(i).optJSONObject("preconditionTask") != null && locationTaskBean.preconditionTask == null) {
                                locationTaskBean.setPreconditionTask(TasktourApplication.getGson().fromJson(jsonObject.toString(), TaskBean.class));
                            }

                            locationTaskBean.setTripUpdateDate(tripUpdateTme);
                            // hasTasks is cleared after parsing, and gps and unbind default to
                            // false when they are absent.
                            locationTaskBean.hasTasks = null;
                            boolean gps = jsonObject.optBoolean("gps");
                            boolean unbind = jsonObject.optBoolean("unbind");
                            locationTaskBean.setGps(gps);
                            locationTaskBean.setUnbind(unbind);
                            listLocationTasks.add(locationTaskBean);
                        }
                        getTrip().setLocationTasks(listLocationTasks);
                        DBManager.getInsatance().saveLocationTaskes(listLocationTasks);
                    }
                    dataObject.optLong("serverTime", 0);
                    JSONArray idAndStatusData = dataObject.optJSONArray("idAndStatusData");
                    JSONArray clueTaskSet = dataObject.optJSONArray("clueTaskSet");
                    if (idAndStatusData != null) {
                        for (int i = 0; i < idAndStatusData.length(); i++) {
                            JSONObject o = idAndStatusData.getJSONObject(i);
                            long id = o.optLong("id", 0);
                            String status = o.optString("status", "");
                            // Entries with id 0 or an empty status are skipped in both maps.
                            if (id != 0 && !StringUtils.isEmpty(status)) {
                                localData.put(id, status);
                            }
                        }
                    }
                    if (clueTaskSet != null) {
                        for (int i = 0; i < clueTaskSet.length(); i++) {
                            JSONObject o = clueTaskSet.getJSONObject(i);
                            long id = o.optLong("id", 0);
                            String status = o.optString("status", "");
                            if (id != 0 && !StringUtils.isEmpty(status)) {
                                clueData.put(id, status);
                            }
                        }
                    }
                    long finishTime = getTrip().updateLocationStatus(localData, clueData);
                    // A positive finish time from the status update schedules the end-of-trip job.
                    // Zero or less schedules nothing.
                    if (finishTime > 0) {
                        if (mListener != null) {
                            mListener.scheduleJob(finishTime);
                        }
                    }
                }

                // Runs after every code-0 response, even when data was absent and nothing above
                // changed.
                parserStatus();
            } else if (code == 10000) {
                //游戏结束
                if (mListener != null) {
                    mListener.onTripFinished(10000);
                }
            } else if (code == 10003) {
                if (mListener != null) {
                    mListener.onTripFinished(10003);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
