package cn.com.elnetor.app.itasktour.cathchmore.fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.cathchmore.dialog.GrabChangeTragetDialog;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.FugitiveDataBean;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabShowFugitiveListCardEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceMineEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceMineTeamNotTraceOtherEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceRepairEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabUseMineTraceMine;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.LockFugitiveEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.fugitiveBean;
import cn.com.elnetor.app.itasktour.funbase.JammerFinishEvent;
import cn.com.elnetor.app.itasktour.funbase.NetChangeEvent;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.SoundEffectPlayer;
import cn.com.elnetor.app.itasktour.view.game.FullLocationTasksTrackView;
import cn.com.elnetor.app.itasktour.view.game.ScalePagerTransformer;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptorFactory;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

public class GrabTraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener,
        AMap.OnMapClickListener, OnLocationSelectListener, OnCompassFragmentListener  {

    /**
     * Last known fugitive positions, keyed by user id. The field is static, so every instance of
     * this fragment shares it, and the fugitive list looks up each entry's distance here.
     */
    public static Map<Integer, LatLng> fugitiveLocationMap = new ConcurrentHashMap<>();
    /**
     * Id of the fugitive the player has locked, or -1 when none is locked. lockFugitiveEvent sets
     * it, and the fugitive list moves this id to the top.
     */
    public static int lockTrackerId = -1;

    private Context mContext;

    private FullLocationTasksTrackView pager_touch;



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void grabShowFugitiveListCardEvent(GrabShowFugitiveListCardEvent grabShowFugitiveListCardEvent){
        // 请求 逃亡者列表
        if (getTrip() == null || getMyTeam() == null) {
            XToastUtil.showTraceTextToast(mActivity,"获取逃亡者数据出错");
            return;
        }
        HttpRequestHelper.getInstance().getFugitiveList(getMyTeam().getId(), getTrip().getId(),
                new ApiCallback() {
                    @Override
                    public void onRequest(String url, boolean ok, boolean process) {}

                    @Override
                    public void onSuccess(String response, String message, int id) {
                        Gson gson  = new Gson();
                        fugitiveBean bean = gson.fromJson(response, fugitiveBean.class);
                        if (bean.getCode() == 0) {
                            //请求成功
                            List<fugitiveBean.DataBean> data = bean.getData();
                            // An empty list shows nothing at all: no dialog and no toast.
                            if (data.size() > 0) {
                                List<FugitiveDataBean> data2 = new ArrayList<>();

                                for (fugitiveBean.DataBean dataBean : data) {
                                    float distance = AMapUtils.calculateLineDistance(getMyGps(), fugitiveLocationMap.get(dataBean.getUserid()));



                                    // Only the locked fugitive is put in at index 0. Every other
                                    // entry is appended in the order the server sent it.
                                    if (dataBean.getUserid() == lockTrackerId) {
                                        //这个是被锁定的逃亡者 把他放到第一个
                                        data2.add(0, new FugitiveDataBean(dataBean.getUserid(), dataBean.getAvatar(),
                                                dataBean.getUsername(), dataBean.getOid(),dataBean.getStatus(), dataBean.isIsHide(), distance, dataBean.getTrackerList()));
                                    } else {
                                        //加到最底下
                                        data2.add(new FugitiveDataBean(dataBean.getUserid(), dataBean.getAvatar(),
                                                dataBean.getUsername(), dataBean.getOid(),dataBean.getStatus(), dataBean.isIsHide(), distance, dataBean.getTrackerList()));
                                    }



                                }

                                if (traceTeamTripSummary == null) {
                                    XToastUtil.showTraceTextToast(mActivity,"数据获取错误");
                                    return;
                                }

                                // terrainDiff must be a comma string of at least three integers.
                                // With fewer parts or a non-number, the parsing below throws.
                                String terrain_diff = traceTeamTripSummary.getData().getTerrainDiff();
                                // A missing, "null" or empty value returns without showing the
                                // dialog or any message.
                                if (terrain_diff == null || terrain_diff.equals("null")
                                        || terrain_diff.equals("")) {
                                    return;
                                }
                                String[] strings = terrain_diff.split(",");

                                int terrain_diff1 = Integer.parseInt(strings[0]);
                                int terrain_diff2 = Integer.parseInt(strings[1]);
                                int terrain_diff3 = Integer.parseInt(strings[2]);


                                // A radius saved under TRACE_RADAR_DISTANCE wins. Without one, the
                                // default is min(first + trackers * second, third). For example,
                                // "100,50,300" with 3 trackers gives min(250, 300) = 250, and with
                                // 5 trackers gives min(350, 300) = 300.
                                int radius = SPUtils.getInstance("TRACE_RADAR_DISTANCE").getInt("TRACE_RADAR_DISTANCE",
                                        Math.min(terrain_diff1 + traceTeamTripSummary.getData().getTracker().size() * terrain_diff2, terrain_diff3));
                                // Dismiss the dialog that is already open, so that only one
                                // fugitive list is ever on screen.
                                if (pursuitOrderDialog != null && pursuitOrderDialog.isShowing()) {
                                    pursuitOrderDialog.dismiss();
                                    pursuitOrderDialog = null;
                                }
                                pursuitOrderDialog = new GrabChangeTragetDialog(mActivity, data2, traceTeamTripSummary.getData().getTripId(), traceTeamTripSummary.getData().getTeamId(), radius, terrain_diff,grabShowFugitiveListCardEvent.getLockTrackerId(), getTrip().getTracePlayModelType());
                                if (!pursuitOrderDialog.isShowing()) {
                                    pursuitOrderDialog.show();
                                } else {
                                    pursuitOrderDialog.setData(data2, radius);
                                }
                                // Returning true for the back key consumes it, so back never
                                // closes this dialog.
                                pursuitOrderDialog.setOnKeyListener((dialog, keyCode, event) -> {
                                    return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
                                });

                            }
                        } else {
                            //请求失败
                            XToastUtil.showTraceTextToast(mActivity, "获取逃亡者数据出错");
                        }
                    }

                    @Override
                    public void onError(String url, String str, int id) {
                        XToastUtil.showTraceTextToast(mActivity, "服务器错误");
                    }

                    @Override
                    public void onBadNetwork(String url) {
                        XToastUtil.showTraceTextToast(mActivity, "网络不好，数据获取错误");
                    }
                });
    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    public void grabTraceRepairEvent(GrabTraceRepairEvent grabTraceRepairEvent) {

        // Only in trace type 1: a repaired tracker's boom count goes back to 0.
        if (traceType == 1) {
            trackerBoomedMap.put(grabTraceRepairEvent.getActiondata().getTracker().getUserid(), 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void grabUseMineTraceMine(GrabUseMineTraceMine grabUseMineTraceMine) {
        if (getTrip() == null || getMyTeam() == null) {
            return;
        }
        // Mine events that arrive after the trip has finished are ignored.
        if (getTrip().getFinish()) {
            return;
        }

        Gson gson = new Gson();
        try {
            List<GrabUseMineTraceMine.ActiondataBean.TrackerListBean> trackerList = grabUseMineTraceMine.getActiondata().getTrackerList();

            boolean boomMe = false;

            JSONArray jsonArray = new JSONArray();
            for (GrabUseMineTraceMine.ActiondataBean.TrackerListBean trackerListBean : trackerList) {
                // boomMe records whether the current user is among the trackers the mine hit.
                if (trackerListBean.getUserid() == UserInfoBean.getMyInfo().getId()) {
                    boomMe = true;
                }
                // These key names have to match the tracker fields of
                // GrabTraceMineTeamNotTraceOtherEvent, because Gson maps the body built below onto
                // that class by name.
                JSONObject tracker = new JSONObject();
                tracker.put("username", trackerListBean.getUsername());
                tracker.put("oid", trackerListBean.getOid());
                tracker.put("avatar", trackerListBean.getAvatar());
                tracker.put("lon", trackerListBean.getLon());
                tracker.put("lat", trackerListBean.getLat());
                tracker.put("userId", trackerListBean.getUserid());

                jsonArray.put(tracker);
            }
            JSONObject mineBody = new JSONObject();
            if (traceType == 1) {
                String equipId = grabUseMineTraceMine.getActiondata().getMine().getEquipId();
                if (equipId != null) {
                    MarkerOptions markerOptionsBoom = new MarkerOptions();
                    // The bomb marker goes at this device's own GPS position, not at the tracker's
                    // position.
                    markerOptionsBoom.position(myGPSLocation);
                    View view = LayoutInflater.from(mActivity).inflate(R.layout.tracker_map_marker, mapView, false);
                    ImageView img_tracker = view.findViewById(R.id.markerIcon);
                    img_tracker.setImageResource(R.mipmap.ic_boom);
                    markerOptionsBoom.icon(BitmapDescriptorFactory.fromView(view));
                    markerOptionsBoom.setFlat(false);
                    markerOptionsBoom.anchor(0.5f, 0.5f);
                    // The negative z-index draws the bomb under markers with a higher z-index.
                    markerOptionsBoom.zIndex(-12);
                    Marker boomMarker = aMap.addMarker(markerOptionsBoom);
                    // A new marker is added on every event, but each map keeps only the first
                    // marker stored for an equipId.
                    if (!boomMarkersMap.containsKey(equipId)) {
                        boomMarkersMap.put(equipId, boomMarker);
                    }
                    if (!boomMarkersMap1.containsKey(equipId)) {
                        boomMarkersMap1.put(equipId, boomMarker);
                    }
                    //添加圆
                    if (!boomCirclesMap.containsKey(equipId)) {
                        // The circle radius is touchRange, 20 by default. AMap circle radii are in
                        // metres.
                        Circle circle = aMap.addCircle(new CircleOptions()
                                .center(new LatLng(myGPSLocation.latitude, myGPSLocation.longitude))
                                .radius(touchRange)
                                .strokeColor(getResources().getColor(R.color.red_bg_1594F))
                                .fillColor(getResources().getColor(R.color.red_bg_1594F))
                                .strokeWidth(0.5f));
                        boomCirclesMap.put(equipId, circle);
                    }
                }

                Gson gInstance = new Gson();

                // The JSON round trip copies the fields with matching names into a
                // GrabTraceMineEvent. The action is then overwritten so that subscribers see
                // "manyFugitives_tracemine".
                GrabTraceMineEvent grabTraceMineEvent = gInstance.fromJson(gInstance.toJson(grabUseMineTraceMine), GrabTraceMineEvent.class);
                grabTraceMineEvent.getActiondata().setAction("manyFugitives_tracemine");
                EventBus.getDefault().post(grabTraceMineEvent);

            } else if (traceType == 2){
                // Trace type 2: when the current user was hit, mark the mine status and pass the
                // event on the same way as type 1.
                if (boomMe) {
                    traceMineStatus(true, "", 0.0, 0.0, "");
                    Gson gInstance = new Gson();
                    GrabTraceMineEvent grabTraceMineEvent = gInstance.fromJson(gInstance.toJson(grabUseMineTraceMine), GrabTraceMineEvent.class);
                    grabTraceMineEvent.getActiondata().setAction("manyFugitives_tracemine");
                    EventBus.getDefault().post(grabTraceMineEvent);
                } else {


                    if (getTrip() !=null) {
                        // This store maps "isTraceMine_<tripId>" to a user id, and
                        // "trace_mine_not_boom_<userId>" to JSON holding a customId. The mine
                        // status is set only when that customId equals the exploded mine's
                        // equipId.
                        MMKV mmkv = MMKV.mmkvWithID("trace_mine_not_boom");
                        String mmkvKey = "isTraceMine_" + getTrip().getId();
                        if (mmkv.contains(mmkvKey)) {
                            String myUserId = mmkv.decodeString(mmkvKey, "");
                            if (!"".equals(myUserId) && !"null".equals(myUserId) ) {
                                String s = mmkv.decodeString("trace_mine_not_boom_" + myUserId);
                                if (s != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        String customId = jsonObject.optString("customId");
                                        if (grabUseMineTraceMine.getActiondata().getMine().getEquipId().equals(customId)) {
                                            traceMineStatus(true, "", 0.0, 0.0, "");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // clearAll wipes every key in this store, including the
                                    // entries saved for other trips.
                                    mmkv.clearAll();
                                }
                            } else {
                                // A blank or "null" stored user id also wipes the whole store.
                                mmkv.clearAll();
                            }
                        }
                    }
                    // The body has the shape {tripid, teamid, actiondata{action, trackers}}, so
                    // that Gson can build the "not other" event from it.
                    mineBody.put("tripid", grabUseMineTraceMine.getTripid());
                    mineBody.put("teamid", grabUseMineTraceMine.getTeamid());
                    JSONObject actiondata = new JSONObject();
                    actiondata.put("action","tracemine_team_not_other");
                    actiondata.put("trackers",jsonArray);
                    mineBody.put("actiondata", actiondata);
                    GrabTraceMineTeamNotTraceOtherEvent grabTraceMineTeamNotTraceEvent = gson.fromJson(mineBody.toString(), GrabTraceMineTeamNotTraceOtherEvent.class);
                    EventBus.getDefault().post(grabTraceMineTeamNotTraceEvent);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class LocationTaskPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Positions past the end of the card list are ignored.
            if (position < mCanDoCardLocationTaskBeans.size()) {

                LocationTaskesMarker marker = (mCanDoCardLocationTaskBeans.get(position));
                // onMarkerClick is called only when the selection actually changes. Swiping back
                // to the card that is already selected does nothing.
                if(!marker.equals(mSelectedLocationTaskesMarker)){
                    onMarkerClick(marker.mMarker);
                }
            }
        }
    }


    public void hideLoactionTaskPagerAfterLocationTaskFinished() {
        location_taskes_pager.setVisibility(View.GONE);
        showOrHideTaskLayer(false, false);
    }



    private MapView mapView;
    private AMap aMap;//地图实例
    private LatLng myGPSLocation;//我自己的经纬度


    private Marker locMarker;
    private View directionOverlay;


    private TextView gps_status_tips_tv;
    private TextView triggerTrapCountTv;



    private ImageView trace_locate_my_position;

    private RelativeLayout tasks_layer;
    private TextView searchTimes;

    private ViewPager location_taskes_pager;

    private RelativeLayout clue_layer;
    private ImageView clue_btn;
    private TextView tv_clue_count;
    private ImageView clue_anim;
    private View clue_anim_view;


    private SoundEffectPlayer soundPoolUtil;

    private GrabTraceRadarFragment traceRadarFragment;


    private TraceTeamTripSummary traceTeamTripSummary;



    private Map<String, Marker> boomMarkersMap1 = new ConcurrentHashMap<>();
    private Map<String, Marker> boomMarkersMap = new ConcurrentHashMap<>();
    private Map<String, Circle> boomCirclesMap = new ConcurrentHashMap<>();
    private Map<Integer, Integer> trackerBoomedMap = new ConcurrentHashMap<>();

    private GrabChangeTragetDialog pursuitOrderDialog;

    private int touchRange = 20;

    private volatile boolean isTouchBoom;

    private int traceType;

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When there is no context, no view is built and none of the fields below are set.
        if (getContext() == null) {
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_grab_trace, container, false);
        mapView = rootView.findViewById(R.id.map);
        // AMap requires the privacy consent calls to be made before the MapView is created.
        // Otherwise the map does not initialise.
        MapsInitializer.updatePrivacyShow(mActivity, true, true);
        MapsInitializer.updatePrivacyAgree(mActivity, true);
        // MapView has to be given the fragment's lifecycle calls, starting with onCreate.
        mapView.onCreate(savedInstanceState);


        // All @Subscribe methods in this class run on the main thread, so they are free to touch
        // views and the map.
        EventBus.getDefault().register(this);


        traceRadarFragment = GrabTraceRadarFragment.newInstance(this);



        tasks_layer = rootView.findViewById(R.id.tasks_layer);
        //隐藏任务卡层
        showOrHideTaskLayer(false, false);
        searchTimes = rootView.findViewById(R.id.searchTimes);

        location_taskes_pager = rootView.findViewById(R.id.location_taskes_pager);
        // Three pages are kept alive on each side of the current card, so nearby cards are not
        // rebuilt while swiping.
        location_taskes_pager.setOffscreenPageLimit(3);
        location_taskes_pager.setPageMargin(DensityUtil.dp2px(getContext(), 12.0F));
        location_taskes_pager.setPageTransformer(false, new ScalePagerTransformer());
        location_taskes_pager.addOnPageChangeListener(new LocationTaskPageChangeListener());
        location_taskes_pager.setVisibility(View.GONE);





        triggerTrapCountTv = rootView.findViewById(R.id.triggerTrapCountTv);
        trace_locate_my_position = rootView.findViewById(R.id.trace_locate_my_position);


        clue_layer = rootView.findViewById(R.id.clue_layer);
        clue_btn = rootView.findViewById(R.id.clue_btn);
        clue_anim_view = rootView.findViewById(R.id.clue_anim_view);
        clue_anim = rootView.findViewById(R.id.clue_anim);
        clue_anim.setVisibility(View.GONE);
        clue_anim_view.setVisibility(View.GONE);
        CommonUtil.showLocalImage(getContext(), clue_anim,R.mipmap.trace_big_clue);
        clue_layer.setVisibility(View.GONE);



        tv_clue_count = rootView.findViewById(R.id.tv_clue_count);




        directionOverlay = rootView.findViewById(R.id.directionOverlay);



        pager_touch = rootView.findViewById(R.id.pager_touch);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pager_touch.getLayoutParams();
        // The touch view is stretched to the full screen height, whatever height the layout gives
        // it.
        layoutParams.height = (int) DensityUtil.getScreenHeight();
        pager_touch.setLayoutParams(layoutParams);
        pager_touch.setVisibility(View.GONE);
        pager_touch.setOnLocationSelectListener(this, getTrip());

        gps_status_tips_tv = rootView.findViewById(R.id.gps_status_tips_tv);


        soundPoolUtil = SoundEffectPlayer.getInstance(mActivity);


        initListener();




        return rootView;
    }


    @Override
    public void needHelp(int index) {
        // Help requests are forwarded only while the task card pager is visible.
        if (mFragmentAppearListener != null && location_taskes_pager.getVisibility() == View.VISIBLE) {
            mFragmentAppearListener.onNeedHelp(index);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void jammerFinishEvent(JammerFinishEvent jammerFinishEvent) {
        // When the jammer finishes, the pending message 1 is cancelled and the own-location marker
        // is removed. Otherwise message 1 is sent.
        if (jammerFinishEvent.isJammerFinsh()) {

            hideHandler.removeMessages(1);
            if (locMarker != null) {
                locMarker.remove();
            }
            locMarker = null;

        } else{

            hideHandler.sendEmptyMessage(1);
        }



    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void lockFugitiveEvent(LockFugitiveEvent lockFugitiveEvent){

        // The stored id is narrowed to int, so it can be compared with the list's user ids.
        lockTrackerId = (int) lockFugitiveEvent.getUserId();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netChangeEvent(NetChangeEvent netChangeEvent) {
        // Whether the network comes up or goes down, isTouchBoom always ends up false here.
        if (netChangeEvent.isAvailable()) {


            if (isTouchBoom) {
                 isTouchBoom = false;
            }

        } else {
            isTouchBoom  = false;
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }
}
