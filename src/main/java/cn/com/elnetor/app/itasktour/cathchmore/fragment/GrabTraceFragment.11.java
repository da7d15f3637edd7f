package cn.com.elnetor.app.itasktour.cathchmore.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.cathchmore.dialog.GrabChangeTragetDialog;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.DisappearFragment;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceMineEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceMineTeamNotTraceOtherEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabUserMineEvent;
import cn.com.elnetor.app.itasktour.funbase.DismissSkillDialogEvent;
import cn.com.elnetor.app.itasktour.funbase.SetBombEvent;
import cn.com.elnetor.app.itasktour.funbase.TraceEquipBean;
import cn.com.elnetor.app.itasktour.funbase.TrackerBtnUnUseEvent;
import cn.com.elnetor.app.itasktour.funbase.UseEquipEvent;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.MessageAnimationEvent;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.amap.api.fence.GeoFence;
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
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import eventbus.EventBus;
import eventbus.Subscribe;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

public class GrabTraceFragment extends BaseGameFragment implements
        AMap.OnMarkerClickListener,
        AMap.OnMapClickListener,
        OnLocationSelectListener,
        OnCompassFragmentListener {
    private AMap aMap;
    private String fillColor;
    private GeoFenceClient mGeoFenceClient;
    private LatLng myGPSLocation;


    private Map<Integer, Marker> allTrackerMarkersMap = new ConcurrentHashMap<>();//用于保存的可点击的markers
    private List<Integer> boomedTrackerMarkersMap = new ArrayList<>();   //触发地雷的tracker移入缓存
    private Map<String, Marker> boomMarkersMap1 = new ConcurrentHashMap<>();//用于保存的炸弹
    private Map<String, Marker> boomMarkersMap = new ConcurrentHashMap<>();//用于保存的炸弹
    private Map<String, Circle> boomCirclesMap = new ConcurrentHashMap<>();// 用于保存的炸弹范围
    private Map<Integer, Integer> trackerBoomedMap = new ConcurrentHashMap<>();//用于保存追踪者被触发地雷的数据 （key=追踪者ID，value=1）
    /**
     * Entries have the form tripid_teamid_equipId and mark mines whose explosion animation has
     * already played.
     */
    private final ArrayList<String> boomedEquipIdList = new ArrayList<>();//手机端本地用于保存个人攻击地雷的数据(包含队伍和equipId)


    /**
     * 0 means the item button is usable. A positive value dims it.
     */
    public int repair;//使用道具的状态  用于针对按键可用不可用的显示  repair=0 时可用

    /**
     * Radius in metres of a placed mine's circle and of its geofence.
     */
    private int touchRange = 20; // 地雷 炸弹 的范围

    private MapView mapView;
    private ImageView trace_locate_my_position;
    /**
     * 1 is pursuit mode, 2 is follow mode. Other values ignore mine events.
     */
    private int traceType;

    private GrabChangeTragetDialog pursuitOrderDialog;//追击令弹窗

    /**
     * @param myevent 我方放雷  标记地雷爆炸
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceMineEvent(GrabTraceMineEvent myevent) {
        // Events are ignored when no trip or team is loaded, when the trip has finished, or when
        // they belong to another trip or team.
        if (getTrip() == null || getMyTeam() == null) {
            return;
        }
        if (getTrip().getFinish()) {
            return;
        }
        if (myevent.getTripid() != getTrip().getId() || myevent.getTeamid() != getMyTeam().getId()) {
            return;
        }
        GrabTraceMineEvent.ActiondataBean.MineBean mine = myevent.getActiondata().getMine();
        String equipId = mine.getEquipId();
        if (traceType == 1) {//追捕模式
            // The mine's own marker and range circle are removed before the larger boomedRange
            // circle is drawn at the same point.
            if (boomMarkersMap.containsKey(equipId)) {
                Marker remove = boomMarkersMap.get(equipId);
                if (remove != null) {
                    remove.remove();
                }
                boomMarkersMap.remove(equipId);
            }
            if (boomCirclesMap.containsKey(equipId)) {
                Circle remove = boomCirclesMap.get(equipId);
                if (remove != null) {
                    remove.remove();
                }
                boomCirclesMap.remove(equipId);
            }
            List<GrabTraceMineEvent.ActiondataBean.TrackerListBean> trackerList = myevent.getActiondata().getTrackerList();
            List<GrabTraceMineEvent.ActiondataBean.TrackerListBean> trackerArrayList = new ArrayList<>();//触发地雷的追捕车
            if (trackerList != null && trackerList.size() > 0) {
                // The previous list is cleared only when the new tracker list is non-empty. An
                // empty or null list leaves the last explosion's trackers in place.
                boomedTrackerMarkersMap.clear();
                for (int i = 0; i < trackerList.size(); i++) {
                    GrabTraceMineEvent.ActiondataBean.TrackerListBean tracker = trackerList.get(i);
                    // The current user is skipped, so the posted count and re-shown markers cover
                    // other trackers only.
                    if (tracker.getUserid() == UserInfoBean.getMyInfo().getId()) {//触发的地雷追击车的id 是当前登录用户对应的ID 则跳过
                        continue;
                    }
                    // Value is always 1. Entries are added here and are not removed in this class.
                    trackerBoomedMap.put(tracker.getUserid(), 1);//触发地雷的tracker
                    trackerArrayList.add(tracker);
                    boomedTrackerMarkersMap.add(tracker.getUserid());
                }
            }
            int size = trackerArrayList.size();
            // The message is posted even when size is 0, giving "0 人触发地雷".
            MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("trigger_mines", size + " 人触发地雷");
            EventBus.getDefault().post(messageAnimationEvent);
            // lat and lon must be numeric strings, because Double.parseDouble throws on null or
            // unparsable text.
            LatLng latLng = new LatLng(Double.parseDouble(mine.getLat()), Double.parseDouble(mine.getLon()));//炸弹爆炸坐标
            Circle bombCircle = aMap.addCircle(new CircleOptions()//爆炸范围
                    .center(latLng)//爆炸效果
                    .radius(boomedRange)
                    .strokeColor(getResources().getColor(R.color.red_bg_1594F))
                    .fillColor(getResources().getColor(R.color.red_bg_1594F))
                    .strokeWidth(0.5f));
            // Trackers that set off the mine are made visible even if they were hidden.
            for (GrabTraceMineEvent.ActiondataBean.TrackerListBean tracker : trackerArrayList) {
                if (allTrackerMarkersMap != null && allTrackerMarkersMap.containsKey(tracker.getUserid())) {
                    Marker trackerMarker = allTrackerMarkersMap.get(tracker.getUserid());
                    if (trackerMarker != null && !trackerMarker.isVisible()) {
                        trackerMarker.setVisible(true);//设置tracker  地图可见
                    }

                }
            }
            // 10 秒后移除爆炸范围
            mapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bombCircle != null) {
                        bombCircle.remove();
                    }
                    boomedTrackerMarkersMap.clear();
                }
            }, 10 * 1000);
        } else if (traceType == 2) {
            if (pursuitOrderDialog != null && pursuitOrderDialog.isShowing()) {
                pursuitOrderDialog.dismiss();
                pursuitOrderDialog = null;
            }
            // This removes only the first fence whose customId equals equipId. userMineEvent
            // creates these fences with the mine's equipId as customId.
            List<GeoFence> allGeoFence = mGeoFenceClient.getAllGeoFence();
            for (GeoFence geoFence : allGeoFence) {
                String customId = geoFence.getCustomId();
                if (customId.equals(equipId)) {
                    mGeoFenceClient.removeGeoFence(geoFence);//移除掉炸弹围栏
                    break;
                }
            }
            List<GrabTraceMineEvent.ActiondataBean.TrackerListBean> trackerList = myevent.getActiondata().getTrackerList();
            boolean isTraceMine = false;//是否为追捕者
            // Unlike mode 1, trackerList is iterated here without a null check.
            for (GrabTraceMineEvent.ActiondataBean.TrackerListBean trackerListBean : trackerList) {
                if (trackerListBean.getUserid() == UserInfoBean.getMyInfo().getId()) {//触发的地雷追击车的id 是当前登录用户对应的ID 则为追捕者
                    isTraceMine = true;
                    break;
                }
            }
            if (isTraceMine) {
                //记录被触发地雷的坐标
                SPUtils.getInstance("BOOMED_GEOFENCE").put("BOOMED_GEOFENCE_LAT", mine.getLat());
                SPUtils.getInstance("BOOMED_GEOFENCE").put("BOOMED_GEOFENCE_LON", mine.getLon());
                traceMineStatus(true, "", 0, 0, "");
                // The key is tripid_teamid_equipId, for example trip 5, team 12, equip "a7" gives
                // "5_12_a7". This keeps the flicker animation to once per mine while the fragment
                // lives, because the list is only held in memory.
                if (!boomedEquipIdList.contains(myevent.getTripid() + "_" + myevent.getTeamid() + "_" + equipId)) {
                    setFlickerAnimation(Double.parseDouble(mine.getLat()), Double.parseDouble(mine.getLon()), equipId);
                    boomedEquipIdList.add(myevent.getTripid() + "_" + myevent.getTeamid() + "_" + equipId);
                }
            } else {
                // Teammate triggered the mine. The key "isTraceMine_<tripId>" holds an oid, and
                // "trace_mine_not_boom_<oid>" holds JSON with a customId. If that customId equals
                // this equipId, the mine status is set as triggered. An empty or "null" oid, or
                // missing JSON, wipes the whole "trace_mine_not_boom" store.
                if (getTrip() != null && MMKV.mmkvWithID("trace_mine_not_boom").contains("isTraceMine_" + getTrip().getId())) {
                    String oid = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("isTraceMine_" + getTrip().getId(), "");
                    if (!"".equals(oid) && !"null".equals(oid)) {
                        String trace_mine_not_boom_json = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("trace_mine_not_boom_" + oid);
                        if (trace_mine_not_boom_json != null) {
                            JSONObject trace_mine_not_boomjobj = null;
                            try {
                                trace_mine_not_boomjobj = new JSONObject(trace_mine_not_boom_json);
                                String customId = trace_mine_not_boomjobj.optString("customId");

                                if (equipId.equals(customId)) {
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

                // The tracker list is rebuilt as JSON and turned into
                // GrabTraceMineTeamNotTraceOtherEvent through Gson. The key names here decide
                // which fields Gson fills, so renaming one leaves that field empty.
                JSONArray trackerArray = new JSONArray();
                try {
                    for (GrabTraceMineEvent.ActiondataBean.TrackerListBean tracker : trackerList) {
                        JSONObject trackerJsonObjectData = new JSONObject();
                        trackerJsonObjectData.put("username", tracker.getUsername());
                        trackerJsonObjectData.put("oid", tracker.getOid());
                        trackerJsonObjectData.put("avatar", tracker.getAvatar());
                        trackerJsonObjectData.put("lon", tracker.getLon());
                        trackerJsonObjectData.put("lat", tracker.getLat());
                        trackerJsonObjectData.put("userId", tracker.getUserid());
                        trackerArray.put(trackerJsonObjectData);
                    }

                    JSONObject data = new JSONObject();
                    data.put("tripid", myevent.getTripid());
                    data.put("teamid", myevent.getTeamid());
                    JSONObject actionData = new JSONObject();
                    actionData.put("action", "tracemine_team_not_other");
                    actionData.put("trackers", trackerArray);
                    data.put("actiondata", actionData);
                    Gson gson = new Gson();
                    GrabTraceMineTeamNotTraceOtherEvent grabTraceMineTeamNotTraceOtherEvent = gson.fromJson(data.toString(), GrabTraceMineTeamNotTraceOtherEvent.class);
                    EventBus.getDefault().post(grabTraceMineTeamNotTraceOtherEvent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Follow mode, mine set off by a teammate: no local tracker markers are touched.
                return;
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void trackerBtnUnUseEvent(TrackerBtnUnUseEvent trackerBtnUnUseEvent) {
        repair = trackerBtnUnUseEvent.getRepair();
        if (repair == 0) {
            trace_locate_my_position.setAlpha(1.0f);
            // A repair state of 0 re-enables the button and drops any pending what=1 message.
            // Negative values change nothing.
            boomBoundsHandler.removeMessages(1);
        } else if (repair > 0) {
            trace_locate_my_position.setAlpha(0.8f);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(UseEquipEvent event) {
        TraceEquipBean.DataBean dataBean = event.getDataBean();
        // getType() must be non-null, because it is compared with equals on the value itself.
        if (dataBean.getType().equals("DETECT")) {// 雷达
            // A zero latitude or longitude only shows a toast. The request is still sent with
            // those coordinates.
            if (myGPSLocation.latitude == 0 || myGPSLocation.longitude == 0) {
                XToastUtil.showTraceTextToast(mActivity, getString(R.string.equip_location_fail));
            }
            EventBus.getDefault().post(new DisappearFragment());
            HttpRequestHelper.getInstance().useFugitiveEquip(getTrip(), getMyTeam(), dataBean.getEquipId(), myGPSLocation.longitude, myGPSLocation.latitude, userDetectListener);
        } else if (dataBean.getType().equals("JAMMER")) {//干扰器
            HttpRequestHelper.getInstance().useFugitiveEquip(getTrip(), getMyTeam(), dataBean.getEquipId(), myGPSLocation.longitude, myGPSLocation.latitude, userEquipListener);

        } else if (dataBean.getType().equals("WIRETAP")) {//窃听器
            HttpRequestHelper.getInstance().useFugitiveEquip(getTrip(), getMyTeam(), dataBean.getEquipId(), myGPSLocation.longitude, myGPSLocation.latitude, userEavesdropListener);

        } else if (dataBean.getType().equals("MINE")) {
            if (myGPSLocation.latitude == 0 || myGPSLocation.longitude == 0) {
                XToastUtil.showTraceTextToast(mActivity, getString(R.string.equip_location_fail));
            }
            // Hides the item panel before the request is sent.
            beforeDisappearAnimation();
            if (mFragmentAppearListener != null) {
                mFragmentAppearListener.requestDisappear("team_grab_trace_package", true);
            }
            HttpRequestHelper.getInstance().useFugitiveEquip(getTrip(), getMyTeam(), dataBean.getEquipId(), myGPSLocation.longitude, myGPSLocation.latitude, new ApiCallback() {
                @Override
                public void onRequest(String method, boolean isGet, boolean isSync) {

                }

                @Override
                public void onBadNetwork(String method) {
                    // Every failure path dismisses the skill dialog with false, the same as a
                    // non-zero result code.
                    XToastUtil.showTraceTextToast(mActivity, "网络请求失败，无法放置地雷");
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));

                }

                @Override
                public void onError(String url, String msg, int code) {
                    XToastUtil.showTraceTextToast(mActivity, "网络请求错误，无法放置地雷");
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));

                }

                @Override
                public void onSuccess(String json, String url, int code) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int resultCode = jsonObject.optInt("code");
                        String message;
                        // A code of 0 means the mine was placed. Any other code shows the server's
                        // message.
                        if (resultCode == 0) {

                            EventBus.getDefault().post(new DismissSkillDialogEvent(false));


                            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(myGPSLocation, 18, 0, 0));
                            // The mine marker and circle are drawn only in onFinish, after the 500
                            // ms zoom to level 18. If the animation is cancelled, onCancel does
                            // nothing, so this request draws no mine. The position is read from
                            // myGPSLocation when the animation ends, not when the request was
                            // sent.
                            aMap.animateCamera(cameraUpdate, 500, new AMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                                    String equipId = null;
                                    if (jsonObjectData != null) {
                                        equipId = jsonObjectData.optString("equipId");
                                    }

                                    if (!StringUtils.isEmpty(equipId)) {

                                        XToastUtil.showTraceTextToast(mActivity, "成功放置地雷");


                                        EventBus.getDefault().post(new SetBombEvent());


                                        // An already-mined spot still gets the success toast and
                                        // SetBombEvent, but no marker or circle is drawn for it.
                                        if (jsonObjectData.optBoolean("isMined")) {
                                            return;
                                        }

                                        // Deduplication is by equipId, so a mine already drawn by
                                        // userMineEvent is not drawn twice.
                                        if (!boomMarkersMap.containsKey(equipId)) {
                                            MarkerOptions myOptions = new MarkerOptions();
                                            myOptions.position(myGPSLocation);
                                            //加载地雷图片
                                            final View myMarker = LayoutInflater.from(mActivity).inflate(R.layout.tracker_map_marker, mapView, false);
                                            ImageView markerIcon = (ImageView) myMarker.findViewById(R.id.markerIcon);
                                            markerIcon.setImageResource(R.mipmap.ic_boom);
                                            myOptions.icon(BitmapDescriptorFactory.fromView(myMarker));
                                            myOptions.setFlat(false);
                                            myOptions.anchor(0.5f, 0.5f);
                                            // A negative zIndex draws mines beneath markers with a
                                            // higher zIndex.
                                            myOptions.zIndex(-12);
                                            Marker myMarkerInfo = aMap.addMarker(myOptions);

                                            if (!boomMarkersMap.containsKey(equipId)) {
                                                boomMarkersMap.put(equipId, myMarkerInfo);
                                            }
                                            // boomMarkersMap1 holds the same Marker instance as
                                            // boomMarkersMap. traceMineEvent removes only the
                                            // boomMarkersMap entry, so the boomMarkersMap1 entry
                                            // stays after the marker is gone from the map.
                                            if (!boomMarkersMap1.containsKey(equipId)) {
                                                boomMarkersMap1.put(equipId, myMarkerInfo);
                                            }
                                            if (!boomCirclesMap.containsKey(equipId)) {//放置地雷范围外圈
                                                LatLng boomLatLng = new LatLng(myGPSLocation.latitude, myGPSLocation.longitude);
                                                Circle circle = aMap.addCircle(new CircleOptions()
                                                        .center(boomLatLng)
                                                        .radius(touchRange)
                                                        .strokeColor(getResources().getColor(R.color.red_bg_1594F))
                                                        .fillColor(getResources().getColor(R.color.red_bg_1594F))
                                                        .strokeWidth(0.5f));
                                                boomCirclesMap.put(equipId, circle);
                                            }

                                        }

                                    }

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        } else {
                            message = jsonObject.optString("message");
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
     * Radius in metres of the temporary explosion circle. It is larger than touchRange.
     */
    private int boomedRange = 30;// 爆炸 的范围

    /**
     * @param myevent 其它队伍或 跟随模式下的队员 标记炸弹爆炸
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void userMineEvent(GrabUserMineEvent myevent) {
        if (getTrip() == null || getMyTeam() == null) {
            return;
        }
        if (getTrip().getFinish()) {
            return;
        }
        // The same guard as traceMineEvent: only events for the current, unfinished trip and the
        // user's own team are handled.
        if (myevent.getTripid() != getTrip().getId() || myevent.getTeamid() != getMyTeam().getId()) {
            return;
        }
        GrabUserMineEvent.ActiondataBean.FugitiveBean fugitive = myevent.getActiondata().getFugitive();
        GrabUserMineEvent.ActiondataBean.MineBean mine = myevent.getActiondata().getMine();

        // In follow mode, a teammate's mine becomes a geofence of touchRange metres keyed by
        // equipId. traceMineEvent later removes it by that key.
        if (traceType == 2) {//跟随模式下

            //通过message 显示队友放置地雷动画
            MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("manyFugitives_usemine", "「" + fugitive.getUsername() + "」", "放了地雷，小心", fugitive.getOid());
            EventBus.getDefault().post(messageAnimationEvent);

            DPoint centerPoint = new DPoint();
            centerPoint.setLatitude(Double.parseDouble(mine.getLat()));
            centerPoint.setLongitude(Double.parseDouble(mine.getLon()));
            String customId = mine.getEquipId();
            mGeoFenceClient.addGeoFence(centerPoint, touchRange, customId);


        } else if (traceType == 1) {//追捕模式下 设置地雷 地雷半径  其它队员的地雷需设置半径
            if (!boomMarkersMap.containsKey(mine.getEquipId())) {
                MarkerOptions myOptions = new MarkerOptions();
                myOptions.position(new LatLng(Double.parseDouble(mine.getLat()), Double.parseDouble(mine.getLon())));
                //加载地雷图片
                final View myMarker = LayoutInflater.from(mActivity).inflate(R.layout.tracker_map_marker, mapView, false);
                ImageView markerIcon = (ImageView) myMarker.findViewById(R.id.markerIcon);
                markerIcon.setImageResource(R.mipmap.ic_boom);
                myOptions.icon(BitmapDescriptorFactory.fromView(myMarker));
                myOptions.setFlat(false);
                myOptions.anchor(0.5f, 0.5f);
                myOptions.zIndex(-12);
                Marker myMarkerInfo = aMap.addMarker(myOptions);

                if (!boomMarkersMap.containsKey(mine.getEquipId())) {
                    boomMarkersMap.put(mine.getEquipId(), myMarkerInfo);
                }
                if (!boomMarkersMap1.containsKey(mine.getEquipId())) {
                    boomMarkersMap1.put(mine.getEquipId(), myMarkerInfo);
                }
                if (!boomCirclesMap.containsKey(mine.getEquipId())) {
                    LatLng boomLatLng = new LatLng(Double.parseDouble(mine.getLat()), Double.parseDouble(mine.getLon()));
                    Circle circle = aMap.addCircle(new CircleOptions()
                            .center(boomLatLng)
                            .radius(touchRange)
                            .strokeColor(getResources().getColor(R.color.red_bg_1594F))
                            .fillColor(getResources().getColor(R.color.red_bg_1594F))
                            .strokeWidth(0.5f));
                    boomCirclesMap.put(mine.getEquipId(), circle);
                }
            }
        }
    }


}
