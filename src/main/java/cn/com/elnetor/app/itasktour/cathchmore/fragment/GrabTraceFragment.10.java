package cn.com.elnetor.app.itasktour.cathchmore.fragment;
import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.RelativeLayout;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.cathchmore.dialog.GrabChangeTragetDialog;
import cn.com.elnetor.app.itasktour.cathchmore.dialog.GrabSaveDialog;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.FugitiveBtnUnUseEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.FugitiveDataBean;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabFugitiveMapStatus;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabMsgToTracker;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabNewFugitiverJoinEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabNewTrackerJoinEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceCatchUserEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceFinishScapeEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.fugitiveBean;
import cn.com.elnetor.app.itasktour.funbase.DangerLevelEvent;
import cn.com.elnetor.app.itasktour.funbase.RefreshBoomEvent;
import cn.com.elnetor.app.itasktour.funbase.RepairStatusEvent;
import cn.com.elnetor.app.itasktour.funbase.RequestRepairEvent;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummaryEventBus;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.MessageAnimationEvent;
import cn.com.elnetor.app.itasktour.view.dialog.DialogHelper;
import cn.com.elnetor.app.itasktour.view.dialog.TrackerSafeAreaTipDialog;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.q;
import com.google.gson.Gson;
import com.lxj.xpopup.impl.LoadingPopupView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

public class GrabTraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener,
        AMap.OnMapClickListener, OnLocationSelectListener, OnCompassFragmentListener {

    /**
     * Last known position of each fugitive, keyed by user id. It is static, so it is shared by
     * every instance of this fragment and outlives any one of them. refreshCardData reads it to
     * measure distances.
     */
    public static Map<Integer, LatLng> fugitiveLocationMap = new ConcurrentHashMap<>();
    private TripBean mTrip;
    private Context mContext;
    private AMap aMap;
    private Marker mScaleMarker;
    private OnTaskSelectListener taskSelectListener;

    private GeoFenceClient mGeoFenceClient;
    private String fillColor;

    /**
     * Id of the locked tracker. refreshCardData moves the matching card to the front of the list.
     * While it is -1, no card is moved unless a user id equals -1.
     */
    public static int lockTrackerId = -1;
    private volatile boolean isTouchBoom;

    private int traceType;
    private int mCreatedType;

    /**
     * Static status per fugitive user id. This class sets status 0 on join, 1 when caught in
     * rescue mode and 2 when an escape finishes. A zombie-mode catch removes the entry instead.
     */
    public static Map<Integer, GrabFugitiveMapStatus> allFugitiveStatus = new ConcurrentHashMap();
    private GrabChangeTragetDialog pursuitOrderDialog;
    private GrabSaveDialog saveDialog;
    private TraceTeamTripSummary traceTeamTripSummary;
    public int repair;
    private Map<Integer, Circle> fugitiveCatchedCircleList = new ConcurrentHashMap<>();

    private RelativeLayout tasks_layer;
    private AutoReceiveLocationTimer autoReceiveLocationTimer;
    private int mapStyle;
    private LatLng myGPSLocation;
    private LocationTaskesMarker mSelectedLocationTaskesMarker;



    private Map<Integer, Marker> fugitiveMarkersMap = new ConcurrentHashMap<>();
    private Map<String, Circle> boomedCirclesMap = new ConcurrentHashMap<>();
    /**
     * Radius given to every geofence that is re-added after a repair.
     */
    private int touchRange = 20;//引爆范围
    protected LoadingPopupView mDialog;



    /**
    * @describe 刷新器材事件
    *
    */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshBoomEvent(RefreshBoomEvent event) {
        getData();
    }

    public void refreshCardData() {
        // Only runs while the pursuit dialog is open. Network and server errors are ignored
        // silently, and the dialog keeps its previous cards.
        if (pursuitOrderDialog != null && pursuitOrderDialog.isShowing()) {
            HttpRequestHelper.getInstance().getFugitiveList(getMyTeam().getId(), getTrip().getId(), new ApiCallback() {
                @Override
                public void onBadNetwork(String url) {

                }

                @Override
                public void onError(String url, String msg, int statusCode) {

                }

                @Override
                public void onSuccess(String data, String url, int resultCode) {
                    fugitiveBean fugitiveBean = new Gson().fromJson(data, cn.com.elnetor.app.itasktour.cathchmore.funbase.fugitiveBean.class);

                    if (fugitiveBean.getCode() == 0) {

                        List<cn.com.elnetor.app.itasktour.cathchmore.funbase.fugitiveBean.DataBean> dataBean = fugitiveBean.getData();

                        // An empty fugitive list leaves the dialog untouched.
                        if (dataBean.size() > 0) {

                            List<FugitiveDataBean> resultList = new ArrayList<>();

                            for (cn.com.elnetor.app.itasktour.cathchmore.funbase.fugitiveBean.DataBean bean : dataBean) {

                                //判断是否是锁定的追捕者
                                float distance = AMapUtils.calculateLineDistance(getMyGps(), fugitiveLocationMap.get(bean.getUserid()));

                                // The locked tracker's card is inserted at index 0. All other
                                // cards keep the order the server sent.
                                if (bean.getUserid() == lockTrackerId) {
                                    resultList.add(0, new FugitiveDataBean(bean.getUserid(), bean.getAvatar(), bean.getUsername(), bean.getOid(), bean.getStatus(), bean.isIsHide(), distance, bean.getTrackerList()));
                                } else {
                                    resultList.add(new FugitiveDataBean(bean.getUserid(), bean.getAvatar(), bean.getUsername(), bean.getOid(), bean.getStatus(), bean.isIsHide(), distance, bean.getTrackerList()));
                                }
                            }

                            // The card list is built before this check. With no summary, or with
                            // no terrainDiff, the list is discarded and the dialog keeps its old
                            // data.
                            if (traceTeamTripSummary == null) {
                                return;
                            }

                            String terrainDiff = traceTeamTripSummary.getData().getTerrainDiff();
                            if (terrainDiff == null || terrainDiff.equals("null") || terrainDiff.equals("")) {
                                return;
                            }
                            // terrainDiff is read as "left,increase,right". The radar range is
                            // min(left + increase * trackerCount, right). For "100,50,300", 3
                            // trackers give min(250, 300) = 250 and 5 trackers give min(350, 300)
                            // = 300.
                            String[] split = terrainDiff.split(",");
                            int left = Integer.parseInt(split[0]);
                            int increase = Integer.parseInt(split[1]);
                            int right = Integer.parseInt(split[2]);


                            // A value saved under TRACE_RADAR_DISTANCE takes priority over the
                            // computed range, which is only the default.
                            int radarRange = SPUtils.getInstance("TRACE_RADAR_DISTANCE").getInt("TRACE_RADAR_DISTANCE", Math.min(left + increase * traceTeamTripSummary.getData().getTracker().size(), right));
                            pursuitOrderDialog.setData(resultList, radarRange);
                        }
                    } else {
                        XToastUtil.showTraceTextToast(mActivity, "获取逃亡者数据出错");
                    }
                }

                @Override
                public void onRequest(String url, boolean isCache, boolean isProxy) {

                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestRepairEvent(RequestRepairEvent event) {
        // Dismisses any loading dialog left over from an earlier request before a new repair
        // starts.
        if (mDialog != null) {
            mDialog.dismiss();
        }

        if (getTrip() == null || getMyTeam() == null) {
            return;
        }

        HttpRequestHelper.getInstance().repairFugitiveEquip(getTrip(), getMyTeam(), event.getCustomId(), new ApiCallback() {
            @Override
            public void onBadNetwork(String url) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // Listeners can tell failure kinds apart by code: -2000 means the network failed,
                // -1000 means the request errored, and any other code is the server's own failure
                // code.
                EventBus.getDefault().post(new RepairStatusEvent(false, -2000, event.getCustomId()));
            }

            @Override
            public void onError(String url, String msg, int statusCode) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                EventBus.getDefault().post(new RepairStatusEvent(false, -1000, event.getCustomId()));
            }

            @Override
            public void onSuccess(String data, String url, int resultCode) {
                try {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {//成功

                        // Resetting repair and isTouchBoom allows the equipment to be triggered
                        // again.
                        repair = 0;

                        isTouchBoom = false;

                        XToastUtil.showTraceTextToast(mActivity, "修复成功");

                        EventBus.getDefault().post(new RepairStatusEvent(true));


                        //修复器材需要把禁忌区域取消
                        SPUtils.getInstance("BOOMED_GEOFENCE").clear();
                        SPUtils.getInstance("TRACKER_REPARE").remove("TRACKER_REPARE_PROGRESS_" + getTrip().getId());

                        // The boomed area is drawn as a circle stored under "boomed_id". The map
                        // circle and the map entry are removed together.
                        if (boomedCirclesMap != null && boomedCirclesMap.containsKey("boomed_id")) {
                            Circle circle = boomedCirclesMap.get("boomed_id");
                            circle.remove();
                            boomedCirclesMap.remove("boomed_id");
                        }

                        // Removes the boomed fence. Every other fence is removed and re-added with
                        // the same center and custom id, so each remaining fence ends up with the
                        // touchRange radius.
                        List<GeoFence> list = mGeoFenceClient.getAllGeoFence();
                        if (list != null && list.size() > 0) {
                            for (GeoFence geoFence : list) {
                                if (geoFence.getCustomId().equals("boomed_id")) {//删除引爆的围栏
                                    mGeoFenceClient.removeGeoFence(geoFence);
                                } else {//其他围栏重新添加
                                    DPoint center = geoFence.getCenter();
                                    String customId = geoFence.getCustomId();
                                    mGeoFenceClient.removeGeoFence(geoFence);
                                    mGeoFenceClient.addGeoFence(center, touchRange, customId);
                                }
                            }
                        }


                    } else {//失败
                        // A server-side failure forwards both the server code and the message.
                        String message = jsonObject.optString("message");
                        EventBus.getDefault().post(new RepairStatusEvent(false, code, message));
                        q.j(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequest(String url, boolean isCache, boolean isProxy) {
                // The first request creates the loading dialog through DialogHelper. Later
                // requests only re-show it when it is hidden.
                if (mDialog == null) {
                    mDialog = DialogHelper.getInstance().getTraceLoadingDialog(getActivity());
                } else {
                    if (!mDialog.isShow()) {
                        mDialog.show();
                    }
                }
            }
        });

    }

    /**
    * @describe 获取新的逃亡者
    */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNewFugitiver(GrabNewFugitiverJoinEvent event) {
        //为防止收到其他行程的消息接入不正确，需要判断
        if (mTrip == null) {
            return;
        }
        // Ids are compared as long values. Events for another trip or team are dropped.
        if (event.getTripid() != mTrip.getId().longValue() || event.getTeamid() != getMyTeam().getId().longValue()) {
            return;
        }

        // New fugitives are recorded only when traceType is 1. Each one starts with status 0.
        if (traceType != 1) {
            return;
        }

        //新的逃亡者
        GrabNewFugitiverJoinEvent.ActiondataBean.FugitiveBean fugitive = event.getActiondata().getFugitive();

        allFugitiveStatus.put(fugitive.getUserid(), new GrabFugitiveMapStatus(fugitive.getUserid(), fugitive.getUsername(), fugitive.getOid(), fugitive.getAvatar(), 0));
    }

    /**
    * @describe 设置新的追捕者
    *
    */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNewTrackerJoin(GrabNewTrackerJoinEvent event) {

        if (getTrip() == null || getMyTeam() == null) {
            return;
        }

        //为防止收到其他行程的消息接入不正确，需要判断
        if (event.getTripid() != getTrip().getId().longValue() || event.getTeamid() != getMyTeam().getId().longValue()) {
            return;
        }


        // Fetches the trip summary again, because the radar range depends on the tracker count.
        // The result reaches this fragment through setTraceTeamTripSummary.
        HttpRequestHelper.getInstance().getFugitiveTeamTripSummary(getTrip(), getMyTeam(), 0, this);

    }


    public void setOnTaskSelectListener(OnTaskSelectListener taskSelectListener) {
        this.taskSelectListener = taskSelectListener;
    }

    @Override
    public void setParameters(Object... objects) {
        // Positional parameters are traceType, mapStyle and mCreatedType, in that order. Any that
        // are missing keep their current values. Each one must be an Integer.
        if (objects.length > 0) {
            traceType = (int) objects[0];
        }
        if (objects.length > 1) {
            mapStyle = (int) objects[1];
        }
        if (objects.length > 2) {
            mCreatedType = (int) objects[2];
        }
    }

    /**
    * @describe 设置追捕参数
    *
    */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTraceTeamTripSummary(TraceTeamTripSummaryEventBus eventBus) {
        this.traceTeamTripSummary = eventBus.getTraceTeamTripSummary();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTrackerSafeArea(GrabMsgToTracker grabMsgToTracker) {

        if (getTrip() == null || getMyTeam() == null) return;

        //为防止收到其他行程的消息接入不正确，需要判断
        if (grabMsgToTracker.getTripid() != getTrip().getId().longValue() || grabMsgToTracker.getTeamid() != getMyTeam().getId().longValue() || traceType != 2) {
            return;
        }

        // A fresh dialog is built for each message, so isShowing is false here. Every matching
        // message vibrates for 1.5 s and shows a new dialog.
        Dialog dialog = new TrackerSafeAreaTipDialog(mContext);

        if (!dialog.isShowing()) {
            //震动
            Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(1500L);
            dialog.show();
        }


    }

    /**
    * @describe 开启轮询定时
    *
    */
    public void startAutoReceiveLocationTimer() {
        // The timer is created once and reused. start is skipped while it is already running.
        if (autoReceiveLocationTimer == null) {
            autoReceiveLocationTimer = new AutoReceiveLocationTimer(2000);
        }
        if (!autoReceiveLocationTimer.isRunning) {
            autoReceiveLocationTimer.start();
        }
    }

    /**
    * @describe 抓捕广播
    *
    */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceCatchUserEvent(GrabTraceCatchUserEvent actionData) {

        if (getTrip() == null || getMyTeam() == null) {
            return;
        }

        //为防止收到其他行程的消息接入不正确，需要判断
        if (actionData.getTripid() != getTrip().getId().longValue() || actionData.getTeamid() != getMyTeam().getId().longValue()) {
            return;
        }


        if (traceType == 1) {

            // Zombie mode removes a caught fugitive's marker and status entry. Our own entry is
            // never removed here.
            if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                //删除
                int userid = actionData.getActiondata().getFugitive().getUserid();

                if (userid != UserInfoBean.getMyInfo().getId().longValue()) {
                    //删除某人坐标点
                    if (fugitiveMarkersMap.containsKey(userid)) {
                        Marker marker = fugitiveMarkersMap.get(userid);
                        if (marker != null) {
                            marker.setVisible(false);
                            marker.destroy();
                        }
                        fugitiveMarkersMap.remove(userid);
                    }

                    allFugitiveStatus.remove(userid);
                }
            }

            // Rescue mode keeps the caught fugitive, sets status 1 and stores the catch position.
            if ("rescue".equalsIgnoreCase(getTrip().getTracePlayModelType())) {

                GrabFugitiveMapStatus grabFugitiveMapStatus = allFugitiveStatus.get(actionData.getActiondata().getFugitive().getUserid());
                //被抓，记录被抓位置
                if (grabFugitiveMapStatus != null) {
                    grabFugitiveMapStatus.setFugitiveStatus(1);
                    grabFugitiveMapStatus.setLat(actionData.getActiondata().getFugitive().getLat());
                    grabFugitiveMapStatus.setLon(actionData.getActiondata().getFugitive().getLon());
                }
                // A circle is only drawn for fugitives that are already in allFugitiveStatus.
                if (allFugitiveStatus.containsKey(actionData.getActiondata().getFugitive().getUserid())) {
                    // When we are the one caught, open panels are closed and the task layer is
                    // hidden. The camera moves to our GPS fix, the caught-state events are posted
                    // and a 20 m circle is drawn where the catch happened.
                    if (actionData.getActiondata().getFugitive().getUserid() == UserInfoBean.getMyInfo().getId().longValue()) {
                        //是自己

                        if (saveDialog != null && saveDialog.isShowing()) {
                            saveDialog.dismiss();
                            saveDialog = null;
                        }


                        // Each requestDisappear closes one panel by its tag, so none of them stays
                        // open over the caught view.
                        if (mFragmentAppearListener != null) {
                            mFragmentAppearListener.requestDisappear("team_grab_trace_package", true);
                            mFragmentAppearListener.requestDisappear("grab_trace_task_list", true);
                            mFragmentAppearListener.requestDisappear("grab_task_trace_detail", true);
                            mFragmentAppearListener.requestDisappear("task_grab_trace_history", true);
                            mFragmentAppearListener.requestDisappear("compass", true);
                            mFragmentAppearListener.requestDisappear("trace_grab_compass_help", true);
                        }


                        if (tasks_layer.getVisibility() == View.VISIBLE) {
                            showOrHideTaskLayer(false, true);
                            mScaleMarker.setVisible(false);
                        }

                        if (mSelectedLocationTaskesMarker != null) {
                            mSelectedLocationTaskesMarker.onMarkerSelect(false);
                            mSelectedLocationTaskesMarker = null;
                        }

                        // The camera is centered on myGPSLocation at zoom 18 over 500 ms. It is
                        // not centered on the reported catch point.
                        CameraPosition cameraPosition = new CameraPosition(myGPSLocation, 18, 0, 0);
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                        aMap.animateCamera(cameraUpdate, 500, new AMap.CancelableCallback() {
                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("fugitive_be_catched", "请在红圈内等待救援\n圈外无法被救");
                        EventBus.getDefault().post(messageAnimationEvent);

                        // Posts the danger state and disables the fugitive buttons after our own
                        // catch.
                        EventBus.getDefault().post(new DangerLevelEvent(true));


                        EventBus.getDefault().post(new FugitiveBtnUnUseEvent(true));

                        //在自己的位置，画个圈
                        Circle circle = aMap.addCircle(new CircleOptions()
                                .center(new LatLng(actionData.getActiondata().getFugitive().getLat(), actionData.getActiondata().getFugitive().getLon()))
                                .radius(20)
                                .setStrokeDottedLineType(1)
                                .strokeColor(getResources().getColor(R.color.red_bg_FF6868))
                                .fillColor(getResources().getColor(R.color.red_bg_30FF6868))
                                .strokeWidth(18));


                        // The circle is stored by user id in fugitiveCatchedCircleList, so it can
                        // be looked up again later.
                        fugitiveCatchedCircleList.put(actionData.getActiondata().getFugitive().getUserid(), circle);


                    } else {
                        //画个圈
                        Circle circle = aMap.addCircle(new CircleOptions()
                                .center(new LatLng(actionData.getActiondata().getFugitive().getLat(), actionData.getActiondata().getFugitive().getLon()))
                                .radius(20)
                                .setStrokeDottedLineType(1)
                                .strokeColor(getResources().getColor(R.color.red_bg_FF6868))
                                .fillColor(getResources().getColor(R.color.red_bg_30FF6868))
                                .strokeWidth(18));


                        fugitiveCatchedCircleList.put(actionData.getActiondata().getFugitive().getUserid(), circle);
                    }
                }


            }
            // A count of zero fugitives left ends the round, and the collections are cleared.
            if (actionData.getActiondata().getAllFugitiveNum() == 0) {
                clearCollection();
            }

        } else if (traceType == 2) {

            // When traceType is 2, an empty count also clears the collections. The cards are
            // refreshed either way, but that only has an effect while the pursuit dialog is open.
            if (actionData.getActiondata().getAllFugitiveNum() == 0) {
                clearCollection();
            }

            refreshCardData();
        }
    }

    /**
    * @describe 逃亡者脱离了圈圈
    *
    */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceFinishScapeEvent(GrabTraceFinishScapeEvent finishScapeEvent) {
        if (getTrip() == null || getMyTeam() == null) {
            return;
        }

        //为防止收到其他行程的消息接入不正确，需要判断
        if (finishScapeEvent.getTripid() != getTrip().getId().longValue() || finishScapeEvent.getTeamid() != getMyTeam().getId().longValue()) {
            return;
        }

        if (traceType == 1) {

            //获取当前GrabFugitiveMapStatus
            if (allFugitiveStatus.containsKey(finishScapeEvent.getActiondata().getFugitive().getUserid())) {
                GrabFugitiveMapStatus grabFugitiveMapStatus = allFugitiveStatus.get(finishScapeEvent.getActiondata().getFugitive().getUserid());
                if (grabFugitiveMapStatus != null) {
                    // Status 2 marks a fugitive who finished escaping. Fugitives not in
                    // allFugitiveStatus are ignored.
                    grabFugitiveMapStatus.setFugitiveStatus(2);
                }
            }

            if (finishScapeEvent.getActiondata().getAllFugitiveNum() == 0) {
                clearCollection();
            }

        } else if (traceType == 2) {

            // As with catches, a count of zero clears the collections, and the pursuit cards are
            // refreshed for traceType 2.
            if (finishScapeEvent.getActiondata().getAllFugitiveNum() == 0) {
                clearCollection();
            }

            refreshCardData();
        }
    }
}
