package cn.com.elnetor.app.itasktour.catchone.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.DisappearFragment;
import cn.com.elnetor.app.itasktour.funbase.DismissSkillDialogEvent;
import cn.com.elnetor.app.itasktour.funbase.SetBombEvent;
import cn.com.elnetor.app.itasktour.funbase.TraceEquipBean;
import cn.com.elnetor.app.itasktour.funbase.UseEquipEvent;
import cn.com.elnetor.app.itasktour.funbase.UseMineTraceMine;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.MessageAnimationEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceMineEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceMineTeamNotTraceOtherEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.UserMineEvent;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.blankj.utilcode.util.q;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

/**
 * Game map fragment for tracing. It draws mine markers and trigger circles keyed by equip id, and
 * registers geofences for mines that teammates place.
 */
public class TraceFragment extends BaseGameFragment implements OnLocationSelectListener, AMap.OnMarkerClickListener, AMap.OnMapClickListener, OnCompassFragmentListener {
    private MapView mapView;
    private AMap aMap;
    private int traceType;
    private GeoFenceClient mGeoFenceClient;
    private LatLng myGPSLocation;
    /**
     * Holds the same Marker instance as boomMarkersMap for each id. Both maps keep the first
     * marker stored for an id. ConcurrentHashMap rejects null keys, so callers must check the id
     * before putting.
     */
    private Map<String, Marker> boomMarkersMap1 = new ConcurrentHashMap<>(); // 地雷标记，以装备id为键
    private Map<String, Marker> boomMarkersMap = new ConcurrentHashMap<>(); // 地雷标记，以装备id为键
    private Map<String, Circle> boomCirclesMap = new ConcurrentHashMap<>(); // 地雷范围圆圈，以装备id为键
    // 地雷触发半径
    private int touchRange = 30;
    private String fillColor;
    //地雷被追踪者触发
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void useMineTraceMine(UseMineTraceMine mine) {
        // Ignores the event when no trip or team is loaded, or when the trip has finished.
        if (getTrip() == null || getMyTeam() == null) return;
        if (getTrip().getFinish()) return;
        Gson gson = new Gson();
        try {
            // The trackers list must be non-null. An empty list gives an empty "trackers" array,
            // and hasMine stays false.
            List<UseMineTraceMine.ActiondataBean.TrackersBean> trackers = mine.getActiondata().getTrackers();
            JSONArray jsonArray = new JSONArray();
            boolean hasMine = false;
            for (UseMineTraceMine.ActiondataBean.TrackersBean bean : trackers) {
                // hasMine becomes true when this user is among the trackers. The ids are compared
                // as longs.
                if (bean.getUserId() == UserInfoBean.getMyInfo().getId().longValue()) {
                    hasMine = true;
                }
                JSONObject cc = new JSONObject();
                cc.put("username", bean.getUsername());
                cc.put("oid", bean.getOid());
                cc.put("avatar", bean.getAvatar());
                cc.put("lon", bean.getLon());
                cc.put("lat", bean.getLat());
                cc.put("userId", bean.getUserId());
                jsonArray.put(cc);
            }
            JSONObject traceMineObject = new JSONObject();
            String customId = mine.getActiondata().getMine().getEquipId();
            // Only traceType 1 and 2 are handled. Any other value posts nothing.
            if (traceType == 1) {
                if (customId != null) {
                    //点位
                    MarkerOptions markerOptions = new MarkerOptions();
                    // The marker and circle are placed at this device's current position, not at
                    // the mine coordinates carried in the event.
                    markerOptions.position(myGPSLocation);
                    // Inflating against mapView with attachToRoot false gives the view the map's
                    // layout params without adding it to the map.
                    View view = LayoutInflater.from(mActivity).inflate(R.layout.tracker_map_marker, mapView, false);
                    ((ImageView) view.findViewById(R.id.markerIcon)).setImageResource(R.mipmap.ic_boom);
                    markerOptions.icon(BitmapDescriptorFactory.fromView(view));
                    markerOptions.setFlat(false);//是否贴地显示
                    // Centers the icon on the position, so the circle of touchRange is drawn
                    // around the icon's middle.
                    markerOptions.anchor(0.5f, 0.5f);
                    markerOptions.zIndex(-2f); //设置层级 -2。
                    Marker marker = aMap.addMarker(markerOptions);
                    // 地雷自己布控
                    if (!boomMarkersMap.containsKey(customId)) {
                        boomMarkersMap.put(customId, marker);
                    }
                    if (!boomMarkersMap1.containsKey(customId)) {
                        boomMarkersMap1.put(customId, marker);
                    }
                    //圆形区域
                    if (!boomCirclesMap.containsKey(customId)) {
                        LatLng center = new LatLng(myGPSLocation.latitude, myGPSLocation.longitude);
                        Circle circle = aMap.addCircle(new CircleOptions()
                                .center(center)
                                .radius(touchRange) // 设置圆圈半径
                                .strokeColor(getResources().getColor(R.color.red_bg_1594F)) // 设置圆圈边框颜色（红色）
                                .fillColor(getResources().getColor(R.color.red_bg_1594F)) // 设置圆圈的填充颜色
                                .strokeWidth(0.5f)); // 设置边框宽度
                        boomCirclesMap.put(customId, circle);
                    }
                }
                // The keys must match the field names of TraceMineEvent, because the object only
                // reaches subscribers through Gson. A misspelled key is silently left unset.
                traceMineObject.put("leadername", mine.getLeadername());
                traceMineObject.put("leaderid", mine.getLeaderid());
                traceMineObject.put("teamname", mine.getTeamname());
                traceMineObject.put("tripid", mine.getTripid());
                traceMineObject.put("teamid", mine.getTeamid());
                JSONObject aaaa = new JSONObject();
                aaaa.put("action", "tracemine");
                aaaa.put("lon", mine.getActiondata().getMine().getLon());
                aaaa.put("lat", mine.getActiondata().getMine().getLat());
                aaaa.put("userid", mine.getActiondata().getTouchTracker().getUserId());
                aaaa.put("username", mine.getActiondata().getTouchTracker().getUsername());
                aaaa.put("equipId", mine.getActiondata().getMine().getEquipId());
                aaaa.put("trackers", jsonArray);
                traceMineObject.put("actiondata", aaaa);
                TraceMineEvent traceMineEvent = gson.fromJson(traceMineObject.toString(), TraceMineEvent.class);
                EventBus.getDefault().post(traceMineEvent);
            } else if (traceType == 2) {
                // This user was among the trackers. The status is updated first, then the same
                // event as traceType 1 is posted.
                if (hasMine) {
                    traceMineStatus(true, "", 0, 0, "");
                    traceMineObject.put("leadername", mine.getLeadername());
                    traceMineObject.put("leaderid", mine.getLeaderid());
                    traceMineObject.put("teamname", mine.getTeamname());
                    traceMineObject.put("tripid", mine.getTripid());
                    traceMineObject.put("teamid", mine.getTeamid());
                    JSONObject aaaa = new JSONObject();
                    aaaa.put("action", "tracemine");
                    aaaa.put("lon", mine.getActiondata().getMine().getLon());
                    aaaa.put("lat", mine.getActiondata().getMine().getLat());
                    aaaa.put("userid", mine.getActiondata().getTouchTracker().getUserId());
                    aaaa.put("username", mine.getActiondata().getTouchTracker().getUsername());
                    aaaa.put("equipId", mine.getActiondata().getMine().getEquipId());
                    aaaa.put("trackers", jsonArray);
                    traceMineObject.put("actiondata", aaaa);
                    TraceMineEvent traceMineEvent = gson.fromJson(traceMineObject.toString(), TraceMineEvent.class);
                    EventBus.getDefault().post(traceMineEvent);
                } else {
                    // 本地记录的未爆地雷与当前地雷相同时更新状态
                    if (getTrip() != null) {
                        // The stored record is read in two steps. A per-trip entry gives a key,
                        // and "trace_mine_not_boom_" plus that key holds JSON with a "customId".
                        // The status is updated only when that id equals this mine's equip id.
                        if (MMKV.mmkvWithID("trace_mine_not_boom").contains("isTraceMine_" + getTrip().getId())) {
                            String key = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("isTraceMine_" + getTrip().getId(), "");
                            // An empty key or the literal text "null" counts as no record and
                            // wipes the whole store. The same happens when the JSON for the key is
                            // missing.
                            if (!"".equals(key) && !"null".equals(key)) {
                                String valueJson = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("trace_mine_not_boom_" + key);
                                if (valueJson != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(valueJson);
                                        String customId1 = jsonObject.optString("customId");
                                        // customId must be non-null here. An empty or missing
                                        // "customId" in the stored JSON never matches.
                                        if (customId.equals(customId1)) {
                                            traceMineStatus(true, "", 0, 0, "");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    MMKV.mmkvWithID("trace_mine_not_boom").clearAll();
                                }
                            } else {
                                MMKV.mmkvWithID("trace_mine_not_boom").clearAll();
                            }

                        }
                    }
                    // This event carries only the trip, the team and the trackers, with no leader,
                    // mine position or touching user.
                    traceMineObject.put("tripid", mine.getTripid());
                    traceMineObject.put("teamid", mine.getTeamid());
                    JSONObject aaaa = new JSONObject();
                    aaaa.put("action", "tracemine_team_not_other");
                    aaaa.put("trackers", jsonArray);
                    traceMineObject.put("actiondata", aaaa);
                    TraceMineTeamNotTraceOtherEvent traceMineTeamNotTraceOtherEvent = gson.fromJson(traceMineObject.toString(), TraceMineTeamNotTraceOtherEvent.class);
                    EventBus.getDefault().post(traceMineTeamNotTraceOtherEvent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //使用装备
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(UseEquipEvent useEquipEvent) {
        TraceEquipBean.DataBean dataBean = useEquipEvent.getDataBean();
        // Only these four type strings are handled. Any other type does nothing.
        if (dataBean.getType().equals("DETECT")) { //探测
            // This only warns. The request is still sent with the zero coordinates. myGPSLocation
            // must be non-null before any branch runs.
            if (myGPSLocation.latitude == 0 || myGPSLocation.longitude == 0) {
                XToastUtil.showTraceTextToast(mActivity, getString(R.string.equip_location_fail));
            }

            // The fragment is told to disappear before the request is sent, so the panel closes
            // even if the request then fails.
            EventBus.getDefault().post(new DisappearFragment());
            HttpRequestHelper.getInstance().useTraceEquip(getTrip(), getMyTeam(), dataBean.getEquipId(),
                    myGPSLocation.longitude, myGPSLocation.latitude, userDetectListener);
        } else if (dataBean.getType().equals("JAMMER")) { //追踪干扰
            HttpRequestHelper.getInstance().useTraceEquip(getTrip(), getMyTeam(), dataBean.getEquipId(),
                    myGPSLocation.longitude, myGPSLocation.latitude, userEquipListener);
        } else if (dataBean.getType().equals("WIRETAP")) { // 窃听
            HttpRequestHelper.getInstance().useTraceEquip(getTrip(), getMyTeam(), dataBean.getEquipId(), myGPSLocation.longitude, myGPSLocation.latitude, userEavesdropListener);
        } else if (dataBean.getType().equals("MINE")) { // 地雷

            if (myGPSLocation.latitude == 0 || myGPSLocation.longitude == 0) {
                XToastUtil.showTraceTextToast(mActivity, getString(R.string.equip_location_fail));
            }
            // The package panel is hidden before the request, so every outcome below only needs to
            // dismiss the skill dialog.
            beforeDisappearAnimation();
            if (mFragmentAppearListener != null) {
                mFragmentAppearListener.requestDisappear("team_trace_package", true);
            }
            HttpRequestHelper.getInstance().useTraceEquip(getTrip(), getMyTeam(), dataBean.getEquipId(),
                    myGPSLocation.longitude, myGPSLocation.latitude, new ApiCallback() {
                @Override
                public void onBadNetwork(String msg) {
                    XToastUtil.showTraceTextToast(mActivity, "网络请求失败，无法放置地雷");
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                }

                @Override
                public void onError(String url, String msg, int code) {
                    XToastUtil.showTraceTextToast(mActivity, "网络请求错误，无法放置地雷");
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                }

                @Override
                public void onRequest(String str, boolean isShowLoading, boolean isUseCache) {

                }
                @Override
                public void onSuccess(String data, String url, int contentLength) {
                    q.j(data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int code = jsonObject.optInt("code");
                        // Code 0 means the mine was placed. The dialog is dismissed at once. The
                        // marker waits until the camera has moved to the player at zoom 18 over
                        // 500 ms.
                        if (code == 0) {
                            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(myGPSLocation, 18f, 0, 0));
                            aMap.animateCamera(cameraUpdate, 500L, new AMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    // The marker is drawn only in onFinish. onCancel is empty, so
                                    // a cancelled or interrupted animation leaves the mine without
                                    // a marker or circle.
                                    JSONObject datajson = jsonObject.optJSONObject("data");
                                    String customId = null;
                                    if (datajson != null) {
                                        customId = datajson.optString("equipId");
                                    }
                                    // A missing "data" object or an empty equipId gives no toast,
                                    // no event and no marker.
                                    if (!StringUtils.isEmpty(customId)) {
                                        XToastUtil.showTraceTextToast(mActivity, "成功放置地雷");
                                        //使用道具事件
                                        EventBus.getDefault().post(new SetBombEvent());
                                        // When "isMined" is true, the success toast and
                                        // SetBombEvent are still sent but nothing is drawn.
                                        boolean isMined = datajson.optBoolean("isMined");
                                        if (isMined) {
                                            return;
                                        }
                                        //点位
                                        MarkerOptions markerOptions = new MarkerOptions();
                                        // This reads myGPSLocation when the animation ends, which
                                        // can differ from the position sent in the request.
                                        markerOptions.position(myGPSLocation);
                                        View view = LayoutInflater.from(mActivity).inflate(R.layout.tracker_map_marker, mapView, false);
                                        ((ImageView) view.findViewById(R.id.markerIcon)).setImageResource(R.mipmap.ic_boom);
                                        markerOptions.icon(BitmapDescriptorFactory.fromView(view));
                                        markerOptions.setFlat(false);//是否贴地显示
                                        markerOptions.anchor(0.5f, 0.5f);
                                        markerOptions.zIndex(-2f); //设置层级 -2。
                                        Marker marker = aMap.addMarker(markerOptions);
                                        // 地雷自己布控
                                        if (!boomMarkersMap.containsKey(customId)) {
                                            boomMarkersMap.put(customId, marker);
                                        }
                                        if (!boomMarkersMap1.containsKey(customId)) {
                                            boomMarkersMap1.put(customId, marker);
                                        }
                                        //圆形区域
                                        if (!boomCirclesMap.containsKey(customId)) {
                                            LatLng center = new LatLng(myGPSLocation.latitude, myGPSLocation.longitude);
                                            Circle circle = aMap.addCircle(new CircleOptions()
                                                    .center(center)
                                                    .radius(touchRange) // 设置圆圈半径
                                                    .strokeColor(getResources().getColor(R.color.red_bg_1594F)) // 设置圆圈边框颜色（红色）
                                                    .fillColor(getResources().getColor(R.color.red_bg_1594F)) // 设置圆圈的填充颜色
                                                    .strokeWidth(0.5f)); // 设置边框宽度
                                            boomCirclesMap.put(customId, circle);
                                        }

                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        } else {
                            // A non-zero code shows the server's message and dismisses the dialog
                            // with false, the same as a network failure.
                            String message = jsonObject.optString("message");
                            XToastUtil.showTraceTextToast(mActivity, message);
                            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 本队有人放置了地雷
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void userMineEvent(UserMineEvent userMineEvent) {
        // Marked synchronized as well as delivered on the main thread. Repeated events for one
        // equip id each add a geofence.
        if (getTrip() == null || getMyTeam() == null) return;
        if (getTrip().getFinish()) return;
        // Only mines placed in the current trip by the current team are handled. Events for other
        // trips or teams are dropped.
        if (userMineEvent.getTripid() == getTrip().getId().longValue() && userMineEvent.getTeamid() == getMyTeam().getId().longValue()) {
            UserMineEvent.ActiondataBean actiondata = userMineEvent.getActiondata();
            // Only traceType 2 shows the warning animation and arms a trigger area. Other types
            // ignore the event.
            if (traceType == 2) {
                // 动画
                MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("usemine", "「" + actiondata.getUsername() + "」", "放了地雷，小心", actiondata.getOid());
                EventBus.getDefault().post(messageAnimationEvent);
                //地雷触发范围
                DPoint point = new DPoint();
                // Double.parseDouble throws on a null or non-numeric lat or lon. That exception is
                // not caught here.
                point.setLatitude(Double.parseDouble(actiondata.getLat()));
                point.setLongitude(Double.parseDouble(actiondata.getLon()));
                String eid = actiondata.getEquipId();
                // The fence is tagged with the equip id, so a fence trigger can be matched back to
                // the mine's marker and circle keys.
                mGeoFenceClient.addGeoFence(point, touchRange, eid);
            }
        }
    }

}
