package cn.com.elnetor.app.itasktour.catchone.fragment;

import android.content.Context;
import android.os.Vibrator;
import android.widget.ImageView;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.RefreshBoomEvent;
import cn.com.elnetor.app.itasktour.funbase.RepairStatusEvent;
import cn.com.elnetor.app.itasktour.funbase.RequestRepairEvent;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummaryEventBus;
import cn.com.elnetor.app.itasktour.funbase.TrackerBtnUnUseEvent;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.MessageAnimationEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.MsgToTracker;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.NewTrackerClickGoInEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceCatchUserEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceFinishScapeEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceMineEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceMineTeamNotTraceOtherEvent;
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
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.blankj.utilcode.util.q;
import com.blankj.utilcode.util.w_2;
import com.lxj.xpopup.impl.LoadingPopupView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import q7.c_2;
import q7.m_2;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

/**
 * Map fragment for the trace game. traceType 1 draws mine blasts and hit trackers on the map.
 * traceType 2 keeps the local player's mine geofences and repair state.
 */
public class TraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, OnLocationSelectListener, OnCompassFragmentListener {

    private Context mContext;
    private MapView mapView;
    private AMap aMap;
    private TripBean mTrip;

    protected LoadingPopupView mDialog;// 对话框
    private GeoFenceClient mGeoFenceClient;

    private int mCreatedType;

    //所有跟踪的车的markers
    private Map<Integer, Marker> allTrackerMarkersMap = new ConcurrentHashMap<>();

    //被地雷波及的跟踪者userId
    private List<Integer> boomedTrackerMarkersMap = new ArrayList<>();
    //保存当前的boom marker信息
    private Map<String, Marker> boomMarkersMap = new ConcurrentHashMap<>();
    //保存当前的boom circle信息
    private Map<String, Circle> boomCirclesMap = new ConcurrentHashMap<>();
    //保存当前的被boom到的送货员的区域
    private Map<String, Circle> boomedCirclesMap = new ConcurrentHashMap<>();
    private OnTaskSelectListener taskSelectListener;
    private int mapStyle;
    private String fillColor;
    private volatile boolean isTouchBoom;
    /**
     * touchRange is the radius used when fences are re-added after a repair. boomedRange is the
     * blast circle radius, both in meters.
     */
    private int touchRange = 30;
    private int boomedRange = 50;

    /**
     * Holds the dedup keys built in traceMineEvent.
     */
    private final ArrayList<String> boomedEquipIdList = new ArrayList<>();

    //侦测送货员位置定时器
    private AutoReceiveLocationTimer autoReceiveLocationTimer;

    public int repair;
    private int traceType;

    private TraceTeamTripSummary traceTeamTripSummary;
    private ImageView trace_locate_my_position;

    public void setOnTaskSelectListener(OnTaskSelectListener taskSelectListener) {
        this.taskSelectListener = taskSelectListener;
    }

    @Override
    public void setParameters(Object... objects) {
        // Parameters are positional: [0] traceType, [1] mapStyle, [2] mCreatedType. Each must be
        // an Integer; a null throws on unboxing. Missing trailing values keep their current
        // fields.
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

    @m_2(threadMode = ThreadMode.MAIN)
    public void setTraceTeamTripSummary(final TraceTeamTripSummaryEventBus event) {
        this.traceTeamTripSummary = event.getTraceTeamTripSummary();
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void setTrackerSafeArea(MsgToTracker event) {
        // Ignores events for another trip or team, and any event that arrives before the trip and
        // team are known.
        if (getTrip() == null || getMyTeam() == null || event.getTripid() != getTrip().getId() || event.getTeamid() != getMyTeam().getId()) {
            return;
        }
        if (traceType == 2) {
            TrackerSafeAreaTipDialog trackerSafeAreaTipDialog = new TrackerSafeAreaTipDialog(mContext);
            if (!trackerSafeAreaTipDialog.isShowing()) {
                // 获取Vibrator服务
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                // 1500 ms is one vibration of 1.5 seconds.
                vibrator.vibrate(1500); // 单次震动1.5秒
                trackerSafeAreaTipDialog.show();
            }
        }
    }

    public void startAutoReceiveLocationTimer() {
        // The value 2000 applies only on first creation. Later calls reuse the same timer and
        // start it only if it is not running.
        if (autoReceiveLocationTimer == null) {
            autoReceiveLocationTimer = new AutoReceiveLocationTimer(2000);
        }
        if (!autoReceiveLocationTimer.isRunning) {
            autoReceiveLocationTimer.start();
        }
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void refreshBoomEvent(RefreshBoomEvent event) {
        getData();
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void traceMineEvent(TraceMineEvent event) {
        // Mine events are ignored once the trip is finished.
        if (getTrip() == null || getMyTeam() == null || getTrip().getFinish()) {
            return;
        }
        if (event.getTripid() != getTrip().getId() || event.getTeamid() != getMyTeam().getId()) {
            return;
        }
        TraceMineEvent.ActiondataBean actiondataBean = event.getActiondata();
        String equipId = actiondataBean.getEquipId();
        if (traceType == 1) {
            //删除之前地雷覆盖物
            if (boomMarkersMap.containsKey(equipId)) {
                Marker marker = boomMarkersMap.get(equipId);
                if (marker != null) {
                    marker.remove();
                }
                boomMarkersMap.remove(equipId);
            }
            if (boomCirclesMap.containsKey(equipId)) {
                Circle circle = boomCirclesMap.get(equipId);
                if (circle != null) {
                    circle.remove();
                }
                boomCirclesMap.remove(equipId);
            }

            //被炸弹炸中的送货员
            List<TraceMineEvent.ActiondataBean.TrackersBean> trackers = actiondataBean.getTrackers();
            List<TraceMineEvent.ActiondataBean.TrackersBean> trackerList = new ArrayList<>();
            // The id list is reset only when the event carries trackers. An empty or missing list
            // keeps earlier ids until the 10 second timer clears them.
            if (trackers != null && trackers.size() > 0) {
                boomedTrackerMarkersMap.clear();
                for (TraceMineEvent.ActiondataBean.TrackersBean trackersBean : trackers) {
                    // The local user is left out of both the count and the list. For example, 3
                    // trackers including me give "2 人触发地雷".
                    if (trackersBean.getUserId() != UserInfoBean.getMyInfo().getId()) {
                        trackerList.add(trackersBean);
                        boomedTrackerMarkersMap.add(trackersBean.getUserId());
                    }
                }
            }
            //提示多少人触发了地雷
            MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("trigger_mines", trackerList.size() + " 人触发地雷");
            c_2.c().k(messageAnimationEvent);
            //在地图上展示出来炸到的送货员
            LatLng latLng = new LatLng(Double.parseDouble(actiondataBean.getLat()), Double.parseDouble(actiondataBean.getLon()));
            Circle circle = aMap.addCircle(new CircleOptions().center(latLng).
                    radius(boomedRange).
                    strokeColor(getResources().getColor(R.color.red_bg_1594F)).
                    fillColor(getResources().getColor(R.color.red_bg_1594F)).
                    strokeWidth(0.5f));
            for (TraceMineEvent.ActiondataBean.TrackersBean trackerBean : trackerList) {
                if (allTrackerMarkersMap != null && allTrackerMarkersMap.containsKey(trackerBean.getUserId())) {
                    Marker marker = allTrackerMarkersMap.get(trackerBean.getUserId());
                    // Markers of hit trackers are forced visible, even if they were hidden before.
                    if (marker != null && !marker.isVisible()) {
                        marker.setVisible(true);
                    }
                }
            }
            //十秒后移除炸点范围并清空被炸列表
            mapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (circle != null) {
                        circle.remove();
                    }
                    boomedTrackerMarkersMap.clear();
                }
            }, 10000);
        } else if (traceType == 2) {
            //移除被触发地雷对应的地理围栏
            List<GeoFence> fences = mGeoFenceClient.getAllGeoFence();
            // Fences are matched by custom id equal to the mine's equipId. Only the first match is
            // removed.
            for (GeoFence fence : fences) {
                if (fence.getCustomId().equals(equipId)) {
                    mGeoFenceClient.removeGeoFence(fence);
                    break;
                }
            }
            //缓存炸位置
            w_2.g("BOOMED_GEOFENCE").t("BOOMED_GEOFENCE_LAT", actiondataBean.getLat());
            w_2.g("BOOMED_GEOFENCE").t("BOOMED_GEOFENCE_LON", actiondataBean.getLon());

            traceMineStatus(true, "", 0, 0, "");
            // The key "tripId_teamId_equipId" makes the flicker animation run only once per mine
            // for a given trip and team, even if the same event arrives again.
            if (!boomedEquipIdList.contains(event.getTripid() + "_" + event.getTeamid() + "_" + equipId)) {
                setFlickerAnimation(Double.parseDouble(actiondataBean.getLat()), Double.parseDouble(actiondataBean.getLon()), equipId);
                boomedEquipIdList.add(event.getTripid() + "_" + event.getTeamid() + "_" + equipId);
            }
        }
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void traceFinishScapeEvent(TraceFinishScapeEvent event) {
        if (getTrip() == null || getMyTeam() == null || event.getTripid() != getTrip().getId() || event.getTeamid() != getMyTeam().getId()) {
            return;
        }
        clearCollection();
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void traceCatchUserEvent(TraceCatchUserEvent event) {
        if (getTrip() == null || getMyTeam() == null || event.getTripid() != getTrip().getId() || event.getTeamid() != getMyTeam().getId()) {
            return;
        }
        clearCollection();
    }

    //移除与该地雷对应的地理围栏
    @m_2(threadMode = ThreadMode.MAIN)
    public void traceMineTeamNotTraceOtherEvent(TraceMineTeamNotTraceOtherEvent event) {
        if (getMyTeam() == null) {
            return;
        }
        if (event.getTripid() != mTrip.getId() || event.getTeamid() != getMyTeam().getId()) {
            return;
        }
        if (mTrip.getFinish()) {
            return;
        }
        List<GeoFence> fences = mGeoFenceClient.getAllGeoFence();
        for (GeoFence fence : fences) {
            if (fence.getCustomId().equals(event.getActiondata().getEquipId())) {
                mGeoFenceClient.removeGeoFence(fence);
                break;
            }
        }
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void setNewTrackerClickGoIn(NewTrackerClickGoInEvent event) {
        if (getTrip() == null || getMyTeam() == null || event.getTripid() != getTrip().getId() || event.getTeamid() != getMyTeam().getId()) {
            return;
        }
        HttpRequestHelper.getInstance().getTraceTeamTripSummary(getTrip(), getMyTeam(), 0, this);
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void trackerBtnUnUseEvent(TrackerBtnUnUseEvent event) {
        this.repair = event.getRepair();
        // Repair 0 restores full opacity and cancels pending message 1. A positive value dims the
        // button, and a negative value changes nothing.
        if (repair == 0) {
            trace_locate_my_position.setAlpha(1f);
            boomBoundsHandler.removeMessages(1);
        } else if (repair > 0) {
            trace_locate_my_position.setAlpha(0.8f);
        }

    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void requestRepairEvent(final RequestRepairEvent event) {
        // Any open loading dialog is closed before a new repair request starts.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (getTrip() == null || getMyTeam() == null) {
            return;
        }
        HttpRequestHelper.getInstance().repairTraceEquip(getTrip(), getMyTeam(), event.getCustomId(), new ApiCallback() {
            @Override
            public void onRequest(String url, boolean cache, boolean from304) {
                // If no dialog exists yet, it is only created here. show() is called only when an
                // existing dialog is hidden.
                if (mDialog == null) {
                    mDialog = DialogHelper.getInstance().getTraceLoadingDialog(getActivity());
                } else if (!mDialog.isShow()) {
                    mDialog.show();
                }
            }

            @Override
            public void onSuccess(String str, String url, int errCode) {
                try {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    JSONObject json = new JSONObject(str);
                    int code = json.optInt("code");
                    // Code 0 means the repair succeeded. The repair counter and the blast flag are
                    // reset before the status event is sent.
                    if (code == 0) {
                        repair = 0;
                        isTouchBoom = false;
                        XToastUtil.showTraceTextToast(mActivity, "修复成功");
                        c_2.c().k(new RepairStatusEvent(true));
                        w_2.g("BOOMED_GEOFENCE").a();
                        // The repair progress key is stored per trip id.
                        w_2.g("TRACKER_REPARE").x("TRACKER_REPARE_PROGRESS_" + getTrip().getId());
                        // "boomed_id" is the fixed key used for the player's own blast-area circle
                        // and its geofence.
                        if (boomedCirclesMap != null && boomedCirclesMap.containsKey("boomed_id")) {
                            boomedCirclesMap.get("boomed_id").remove();
                            boomedCirclesMap.remove("boomed_id");
                        }

                        List<GeoFence> fences = mGeoFenceClient.getAllGeoFence();
                        if (fences != null && fences.size() > 0) {
                            // After a successful repair, the "boomed_id" fence is dropped. Every
                            // other fence is rebuilt with the same center and custom id at
                            // touchRange, so all of them end up with a 30 radius.
                            for (GeoFence fence : fences) {
                                if (fence.getCustomId().equals("boomed_id")) {
                                    mGeoFenceClient.removeGeoFence(fence);
                                } else {
                                    DPoint dPoint = fence.getCenter();
                                    String customerId = fence.getCustomId();
                                    mGeoFenceClient.removeGeoFence(fence);
                                    mGeoFenceClient.addGeoFence(dPoint, touchRange, customerId);//add safeBound
                                }
                            }
                        }
                    } else {
                        // A non-zero code forwards both the server code and its message.
                        String message = json.optString("message");
                        c_2.c().k(new RepairStatusEvent(false, code, message));
                        q.j(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBadNetwork(String errMsg) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // Status codes -2000 (bad network) and -1000 (other error) carry the equip custom
                // id where the success path carries the server message.
                c_2.c().k(new RepairStatusEvent(false, -2000, event.getCustomId()));
            }

            @Override
            public void onError(String err, String url, int errCode) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                c_2.c().k(new RepairStatusEvent(false, -1000, event.getCustomId()));
            }
        });
    }
}
