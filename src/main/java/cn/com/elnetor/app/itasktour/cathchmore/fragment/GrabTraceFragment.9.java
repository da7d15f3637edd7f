package cn.com.elnetor.app.itasktour.cathchmore.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.adapter.GrabTracePageViewAdapter;
import cn.com.elnetor.app.itasktour.cathchmore.dialog.GrabSaveDialog;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.FugitibeIbeaconBean;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.FugitiveBtnUnUseEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabFugitiveMapStatus;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.funbase.DangerLevelEvent;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.TeamUserLocationBean;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.TrackerBtnUnUseEvent;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.MessageAnimationEvent;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import m1.h_2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import q7.c_2;

import app.net.HttpRequestHelper;

/**
 * Map fragment of the grab/trace game. It draws trackers, fugitives, mines and fences, and reacts
 * to location, task and summary responses. traceType 1 runs the fugitive view and 2 the tracker
 * view.
 */
public class GrabTraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, OnLocationSelectListener,
        OnCompassFragmentListener {


    /**
     * These static fields are shared by every instance. hideCooling and lockTrackerId come from
     * the summary, and lockTrackerId stays -1 until a tracker summary arrives.
     */
    public static String hideCooling;
    public static Map<Integer, LatLng> fugitiveLocationMap = new ConcurrentHashMap<Integer, LatLng>();
    public static int lockTrackerId = -1;
    public int repair;
    /**
     * Filled only by the fugitive-view summary; keyed by user id.
     */
    public static Map<Integer, GrabFugitiveMapStatus> allFugitiveStatus = new ConcurrentHashMap<Integer, GrabFugitiveMapStatus>();

    private MapView mapView;

    private AMap aMap;
    private String taskStoryInfo;

    private Context mContext;

    private int mCreatedType;

    private LocationTaskesMarker mSelectedLocationTaskesMarker;
    private TraceTeamTripSummary traceTeamTripSummary;
    private List<Float> distanceList;
    private Map<Integer, Marker> trackerMarkersMap = new ConcurrentHashMap<>();

    private Map<Integer, Marker> fugitiveMarkersMap = new ConcurrentHashMap<>();
    private List<TeamUserLocationBean.DataBean.ResultsBean> trackerLocationResultList = new ArrayList<>();

    private Map<Integer, Marker> allTrackerMarkersMap = new ConcurrentHashMap<>();
    /**
     * Tracker ids listed here stay visible beyond 100 m; nothing in this handler adds to the list.
     */
    private List<Integer> boomedTrackerMarkersMap = new ArrayList<>();
    private Map<Integer, Circle> fugitiveCatchedCircleList = new ConcurrentHashMap<>();
    private Map<String, Marker> boomMarkersMap1 = new ConcurrentHashMap<>();
    private Map<String, Marker> boomMarkersMap = new ConcurrentHashMap<>();
    private Map<String, Circle> boomCirclesMap = new ConcurrentHashMap<>();
    /**
     * Tracker id mapped to its repair value from the summary.
     */
    private Map<Integer, Integer> trackerBoomedMap = new ConcurrentHashMap<>();
    /**
     * Last accepted server receive time per user id string, used to drop out-of-order location
     * samples.
     */
    private Map<String, Long> serverCreateTimeMap = new ConcurrentHashMap<>();
    private GrabTraceRadarFragment traceRadarFragment;

    /**
     * -1 for no danger, 0 for a tracker within 100 to 200 m, 1 for one within 100 m.
     */
    private int dangerLevel = -1;
    private int saftyTime;
    private GrabTracePageViewAdapter mPagerAdapter;
    private ViewPager location_taskes_pager;//任务卡片
    private LatLng myGPSLocation;//当前GPS位置


    private GeoFenceClient mGeoFenceClient;
    private int touchRange = 20; //触发范围 单位：米
    private int boomedRange = 30; //触雷者范围 单位：米
    private int searchRate = 2000;//搜索频率 单位：毫秒
    private GrabSaveDialog saveDialog;
    private TripBean mTrip;
    private OnTaskSelectListener taskSelectListener;
    private OnMapFragmentListener mListener;

    /**
     * cushionTime stays 0 until a fence pen is read, and the fence is drawn only while it is 0 or
     * less.
     */
    private int borderType, borderWidth, borderOpacity, fillOpacity, cushionTime;
    private String borderColor, fillColor;

    private List<LocationTaskesMarker> mCanDoCardLocationTaskBeans = new ArrayList<>();
    private int traceType; // 1: 被追踪者  2:追踪者
    private boolean isNeedAnimation = false;
    /**
     * Set once the game fence has been drawn, so later summaries do not draw it again.
     */
    private boolean hasGameFence = false; // 是否已设置围栏
    private Lock lock = new ReentrantLock();
    /**
     * Handles every response this fragment requested, choosing the branch by URL prefix; the first
     * prefix that matches wins. The base handler runs first, so anything it sets up is already in
     * place here.
     */
    @SuppressLint("CheckResult")
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onSuccess(String response, String url, int actionCode) {
        super.onSuccess(response, url, actionCode);

        // mTrip is replaced even when parsing yields null; the adapter is only updated with a
        // non-null trip.
        if (url.startsWith("api/mobile/trips/simpleTripDetail")) {
            Gson gson = new Gson();
            TripBean tripBean = gson.fromJson(response, TripBean.class);
            mTrip = tripBean;
            if (mPagerAdapter != null && tripBean != null) {
                mPagerAdapter.setTripBean(tripBean);
            }
        } else if (url.startsWith(HttpRequestHelper.URL_TEAM_USER_LOCATION)) {
            // Team-location responses are handled one at a time under this lock. The unlock sits
            // in finally, so the early returns inside the block still release it.
            lock.lock();
            try {
                // Once the trip is finished, location batches are ignored completely: no markers
                // move and the danger level no longer changes.
                if (mTrip != null && mTrip.getFinish()) {
                    return;
                }
                Gson gson = new Gson();
                TeamUserLocationBean teamUserLocationBean = gson.fromJson(response, TeamUserLocationBean.class);
                // Codes other than 200 leave all markers and the danger level untouched.
                if (teamUserLocationBean.getCode() == 200) {
                    List<TeamUserLocationBean.DataBean.ResultsBean> results = teamUserLocationBean.getData().getResults();
                    c_2.c().k(new TeamUserLocationBean.DataBean());
                    if (traceType == 2) {
                        if (results != null && results.size() > 0) {
                            //追踪者调用
                            for (TeamUserLocationBean.DataBean.ResultsBean resultsBean : results) {
                                if (resultsBean == null) continue;
                                String props = resultsBean.getProps();
                                // A props string that is not valid JSON throws here, and the catch
                                // at the end of the block ends processing of the rest of this
                                // batch.
                                JSONObject json = new JSONObject(props);
                                // optInt gives 0 when the field is absent, so a missing traceType
                                // becomes "0" and the entry is skipped below. A missing
                                // lockTrackerId also reads as 0.
                                String type = String.valueOf(json.optInt("traceType"));
                                String userName = json.optString("userName");
                                String oid = json.optString("oid");
                                int theLockTrackerId = json.optInt("lockTrackerId");
                                LatLng latLng = new LatLng(Double.parseDouble(resultsBean.getLatitude()), Double.parseDouble
                                        (resultsBean.getLongitude()));
                                String userId = resultsBean.getUserid();
                                // Written for every non-null result before the timestamp, self and
                                // type filters, so this map also gets positions for the user's own
                                // id and for skipped entries.
                                fugitiveLocationMap.put(Integer.parseInt(userId), latLng);

                                // Out-of-order guard per user. A sample older than the last
                                // accepted receive time is skipped, and an equal time is processed
                                // again. For example, with 1000 stored, 990 is skipped and 1000 or
                                // 1005 pass. A receive time of 0 is never stored, so a user who
                                // only ever reports 0 is never filtered.
                                if (serverCreateTimeMap.containsKey(userId)) {
                                    long time = serverCreateTimeMap.get(userId);
                                    if (resultsBean.getServerrecvtime() < time) {
                                        continue;
                                    } else {
                                        if (resultsBean.getServerrecvtime() != 0) {
                                            serverCreateTimeMap.put(userId, resultsBean.getServerrecvtime());
                                        }
                                    }
                                } else {
                                    if (resultsBean.getServerrecvtime() != 0) {
                                        serverCreateTimeMap.put(userId, resultsBean.getServerrecvtime());
                                    }
                                }
                                // User id "0" is skipped, as are this user's own entry and types
                                // -1 and 0.
                                if (userId.equals("0")) continue;
                                if (userId.equals(String.valueOf(UserInfoBean.getMyInfo().id)) || type.equals("-1") || type.equals("0")) {
                                    continue;
                                }

                                // In the tracker view, other type-1 users only refresh the radar
                                // with our own last GPS fix; no marker is drawn for them.
                                if (type.equals("1")) {
                                    //更新雷达图
                                    traceRadarFragment.updateMyLocation(myGPSLocation);
                                } else {
                                    // The marker icon is a bitmap rendered from the inflated view,
                                    // so every change to name, mic or avatar needs a freshly
                                    // inflated view followed by setIcon.
                                    if (trackerMarkersMap.containsKey(Integer.parseInt(userId))) {
                                        Marker marker = trackerMarkersMap.get(Integer.parseInt(userId));
                                        if (marker != null) {
                                            Map<String, Double> voiceMap = GrabTraceActivity.getVoiceMap();
                                            View view_map = LayoutInflater.from(mContext).inflate(R.layout.tracker_map_avatar_marker, mapView, false);
                                            CircleImageView markerIcon = view_map.findViewById(R.id.markerIcon);
                                            TextView name = view_map.findViewById(R.id.name);
                                            ImageView mic_icon = view_map.findViewById(R.id.small_mic_icon);
                                            TextView oidTv = view_map.findViewById(R.id.oidTv);
                                            name.setText(userName);
                                            oidTv.setText(oid);
                                            // Trackers locked on a different target than
                                            // lockTrackerId are drawn at half opacity with the mic
                                            // hidden. The mic only appears for same-lock trackers
                                            // whose voice level is at least 0.25.
                                            if (lockTrackerId != theLockTrackerId) {
                                                view_map.setAlpha(0.5f);
                                                mic_icon.setVisibility(View.INVISIBLE);
                                            } else {
                                                view_map.setAlpha(1.0f);
                                                if (voiceMap != null && voiceMap.containsKey(userId)) {
                                                    Double aDouble = voiceMap.get(userId);
                                                    if (aDouble != null && aDouble >= 0.25) {
                                                        mic_icon.setVisibility(View.VISIBLE);
                                                    } else {
                                                        mic_icon.setVisibility(View.INVISIBLE);
                                                    }
                                                } else {
                                                    mic_icon.setVisibility(View.INVISIBLE);
                                                }
                                            }
                                            String headPortrait = CommonUtil.getImagePath(resultsBean.getHeadurl(), null, 0);
                                            // "null", "" and "(null)" all mean no avatar, and the
                                            // default head is used.
                                            if (headPortrait.equals("null") || headPortrait.equals("") || headPortrait.equals("(null)")) {
                                                markerIcon.setImageResource(R.drawable.ic_default_head);
                                                marker.setIcon(BitmapDescriptorFactory.fromView(view_map));
                                            } else {
                                                // While the activity is destroyed the avatar is not
                                                // reloaded, so the icon stays as it was, but the
                                                // position below is still animated.
                                                if (!isDestroy(mActivity)) {
                                                    com.bumptech.glide.c_2.u(mContext)
                                                            .o(headPortrait).q0(new h_2<Drawable>() {
                                                        @Override
                                                        public boolean onLoadFailed(@Nullable z0.q glideException, Object
                                                                model, n1.j_2<Drawable> target, boolean isFirstResource) {
                                                            markerIcon.setImageResource(R.drawable.ic_default_head);
                                                            marker.setIcon(BitmapDescriptorFactory.fromView(view_map));
                                                            return false;
                                                        }

                                                        @Override
                                                        public boolean onResourceReady(Drawable resource, Object model,
                                                                                       n1.j_2<Drawable> target, x0.a_2 dataSource, boolean isFirstResource) {
                                                            markerIcon.setImageDrawable(resource);
                                                            marker.setIcon(BitmapDescriptorFactory.fromView(view_map));
                                                            return false;
                                                        }
                                                    }).E0(markerIcon);
                                                }
                                            }

                                            // The move is animated over 1000 ms, and the position
                                            // is set again when the animation ends, so the marker
                                            // ends exactly on the new point.
                                            Animation animation = new TranslateAnimation(latLng);
                                            animation.setDuration(1000);
                                            animation.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart() {

                                                }

                                                @Override
                                                public void onAnimationEnd() {
                                                    marker.setPosition(latLng);
                                                }
                                            });
                                            marker.setAnimation(animation);
                                            marker.startAnimation();
                                        }
                                    } else {
                                        // Until the first avatar load completes there is no marker
                                        // for this user, so later batches keep coming back to this
                                        // creation branch.
                                        MarkerOptions options = new MarkerOptions();
                                        options.position(latLng);
                                        View view_map = LayoutInflater.from(mContext).inflate(R.layout.tracker_map_avatar_marker, mapView, false);
                                        // Other-lock trackers get zIndex -8 and same-lock trackers
                                        // get -10.
                                        if (lockTrackerId != theLockTrackerId) {
                                            view_map.setAlpha(0.5f);
                                            options.zIndex(-8);
                                        } else {
                                            view_map.setAlpha(1.0f);
                                            options.zIndex(-10);
                                        }
                                        CircleImageView markerIcon = view_map.findViewById(R.id.markerIcon);
                                        ImageView mic_icon = (ImageView) view_map.findViewById(R.id.small_mic_icon);
                                        TextView oidTv = view_map.findViewById(R.id.oidTv);
                                        mic_icon.setVisibility(View.INVISIBLE);
                                        TextView name = view_map.findViewById(R.id.name);
                                        name.setText(userName);
                                        oidTv.setText(oid);
                                        String headPortrait = CommonUtil.getImagePath(resultsBean.getHeadurl(), null, 0);
                                        if (headPortrait.equals("null") || headPortrait.equals("") || headPortrait.equals("(null)")) {
                                            // The marker is added only once the avatar is
                                            // resolved. The absence check is repeated inside each
                                            // async callback because several batches can start a
                                            // load for the same user before the first one
                                            // finishes, and without the recheck duplicate markers
                                            // would be added.
                                            if (trackerMarkersMap != null && !trackerMarkersMap.containsKey(Integer.parseInt(userId))) {
                                                markerIcon.setImageResource(R.drawable.ic_default_head);
                                                options.icon(BitmapDescriptorFactory.fromView(view_map));
                                                options.setFlat(true);
                                                Marker tracker = aMap.addMarker(options);
                                                trackerMarkersMap.put(Integer.parseInt(userId), tracker);
                                            }
                                        } else {
                                            if (!isDestroy(mActivity)) {
                                                com.bumptech.glide.c_2.u(mContext)
                                                        .o(headPortrait).q0(new h_2<Drawable>() {
                                                    @Override
                                                    public boolean onLoadFailed(@Nullable z0.q glideException, Object
                                                            model, n1.j_2<Drawable> target, boolean
                                                                                        isFirstResource) {
                                                        if (trackerMarkersMap != null && !trackerMarkersMap.containsKey(Integer.parseInt(userId))) {
                                                            markerIcon.setImageResource(R.drawable.ic_default_head);
                                                            options.icon(BitmapDescriptorFactory.fromView(view_map));
                                                            options.setFlat(true);
                                                            Marker tracker = aMap.addMarker(options);
                                                            trackerMarkersMap.put(Integer.parseInt(userId), tracker);
                                                        }
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onResourceReady(Drawable resource, Object model,
                                                                                   n1.j_2<Drawable> target, x0.a_2
                                                                                           dataSource, boolean isFirstResource) {
                                                        if (trackerMarkersMap != null && !trackerMarkersMap.containsKey(Integer.parseInt(userId))) {
                                                            markerIcon.setImageDrawable(resource);
                                                            options.icon(BitmapDescriptorFactory.fromView(view_map));
                                                            options.setFlat(true);
                                                            Marker tracker = aMap.addMarker(options);
                                                            trackerMarkersMap.put(Integer.parseInt(userId), tracker);
                                                        }
                                                        return false;
                                                    }
                                                }).E0(markerIcon);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (traceType == 1) {
                        //被追踪者调用
                        if (distanceList == null) {
                            // Distances and tracker results are rebuilt from each batch, so the
                            // minimum distance below reflects only the latest response.
                            distanceList = new ArrayList<>();
                        }
                        distanceList.clear();
                        if (trackerLocationResultList != null) {
                            trackerLocationResultList.clear();
                        }
                        if (results != null && results.size() > 0) {

                            for (TeamUserLocationBean.DataBean.ResultsBean resultsBean : results) {
                                if (resultsBean == null) continue;
                                String props = resultsBean.getProps();
                                JSONObject json = new JSONObject(props);
                                String type = String.valueOf(json.optInt("traceType"));
                                String userName = json.optString("userName");
                                String oid = json.optString("oid");
                                String userId = resultsBean.getUserid();

                                fugitiveLocationMap.put(Integer.parseInt(userId), new LatLng(Double.parseDouble(resultsBean.getLatitude()), Double.parseDouble
                                        (resultsBean.getLongitude())));

                                // 被追杀者20秒没有回执定位信息即为离线
                                if (TimeUtils.getNowMills() - resultsBean.getServerrecvtime() > 20 * 1000) {
                                    // Reached when the last server receive time is more than 20 s
                                    // old. With now = 100000 ms and a receive time of 79000, the
                                    // gap of 21000 marks the user offline; a receive time of 0
                                    // always does. Only users already in allFugitiveStatus are
                                    // updated, and the check runs before the out-of-order guard.
                                    if (allFugitiveStatus.containsKey(Integer.parseInt(userId))) {
                                        GrabFugitiveMapStatus grabFugitiveMapStatus = allFugitiveStatus.get(Integer.parseInt(userId));
                                        if (grabFugitiveMapStatus != null) {
                                            grabFugitiveMapStatus.setOffline(true);
                                        }
                                    }
                                } else {
                                    if (allFugitiveStatus.containsKey(Integer.parseInt(userId))) {
                                        GrabFugitiveMapStatus grabFugitiveMapStatus = allFugitiveStatus.get(Integer.parseInt(userId));
                                        if (grabFugitiveMapStatus != null) {
                                            grabFugitiveMapStatus.setOffline(false);
                                        }
                                    }
                                }

                                if (serverCreateTimeMap.containsKey(userId)) {
                                    long time = serverCreateTimeMap.get(userId);
                                    if (resultsBean.getServerrecvtime() < time) {
                                        continue;
                                    } else {
                                        if (resultsBean.getServerrecvtime() != 0) {
                                            serverCreateTimeMap.put(userId, resultsBean.getServerrecvtime());
                                        }
                                    }
                                } else {
                                    if (resultsBean.getServerrecvtime() != 0) {
                                        serverCreateTimeMap.put(userId, resultsBean.getServerrecvtime());
                                    }
                                }

                                if (userId.equals("0")) continue;
                                if (userId.equals(String.valueOf(UserInfoBean.getMyInfo().id))) {
                                    continue;
                                }

                                if (type.equals("-1") || type.equals("0")) {
                                    continue;
                                }
                                LatLng latLng = new LatLng(Double.parseDouble(resultsBean.getLatitude()), Double.parseDouble
                                        (resultsBean.getLongitude()));
                                if (type.equals("2")) {
                                    if (!trackerLocationResultList.contains(resultsBean)) {
                                        trackerLocationResultList.add(resultsBean);
                                    }
                                    // Straight-line distance in metres from our last GPS fix to
                                    // this tracker. It feeds both marker visibility and the danger
                                    // level.
                                    float distance = AMapUtils.calculateLineDistance(myGPSLocation, latLng);
                                    distanceList.add(distance);

                                    // New tracker markers are created hidden and then shown if
                                    // animation is enabled, the tracker is within 100 m, or its id
                                    // is in boomedTrackerMarkersMap. Otherwise they stay hidden.
                                    if (!allTrackerMarkersMap.containsKey(Integer.parseInt(userId))) {
                                        MarkerOptions options = new MarkerOptions();
                                        options.position(latLng);
                                        View view_map = LayoutInflater.from(mActivity).inflate(R.layout.grab_tracker_map_red_marker, mapView, false);
                                        ImageView redPoint = view_map.findViewById(R.id.tracker_point_flag);
                                        redPoint.setVisibility(View.GONE);
                                        // The red point is shown when the tracker's repair value
                                        // from the summary is non-zero. With no entry, or a value
                                        // of 0, it stays hidden.
                                        if (trackerBoomedMap.containsKey(Integer.parseInt(userId))) {
                                            boolean boomed = trackerBoomedMap.get(Integer.parseInt(userId)) == 0;
                                            if (!boomed) {
                                                redPoint.setVisibility(View.VISIBLE);
                                            } else {
                                                redPoint.setVisibility(View.GONE);
                                            }
                                        }
                                        options.icon(BitmapDescriptorFactory.fromView(view_map));
                                        options.setFlat(true);
                                        options.anchor(0.5f, 0.5f);
                                        options.zIndex(4);
                                        options.visible(false);
                                        Marker tracker = aMap.addMarker(options);
                                        allTrackerMarkersMap.put(Integer.parseInt(userId), tracker);
                                        if (isNeedAnimation) {
                                            tracker.setVisible(true);
                                        } else {
                                            if (distance <= 100) {
                                                tracker.setVisible(true);
                                            } else if (boomedTrackerMarkersMap.contains(Integer.parseInt(userId))) {
                                                tracker.setVisible(true);
                                            } else {
                                                tracker.setVisible(false);
                                            }
                                        }
                                        Animation animation = new TranslateAnimation(latLng);
                                        animation.setDuration(1000);
                                        tracker.setAnimation(animation);
                                        tracker.startAnimation();
                                    } else {
                                        Marker marker = allTrackerMarkersMap.get(Integer.parseInt(userId));
                                        if (marker != null) {
                                            // For an existing marker, the position is set directly
                                            // and then animated to the same point; the icon is
                                            // rebuilt every batch.
                                            marker.setPosition(latLng);
                                            marker.setZIndex(4);
                                            View view_map = LayoutInflater.from(mActivity).inflate(R.layout.grab_tracker_map_red_marker, mapView, false);
                                            ImageView redPoint = view_map.findViewById(R.id.tracker_point_flag);
                                            redPoint.setVisibility(View.GONE);
                                            if (trackerBoomedMap.containsKey(Integer.parseInt(userId))) {
                                                boolean boomed = trackerBoomedMap.get(Integer.parseInt(userId)) == 0;
                                                if (!boomed) {
                                                    redPoint.setVisibility(View.VISIBLE);
                                                } else {
                                                    redPoint.setVisibility(View.GONE);
                                                }
                                            }
                                            marker.setIcon(BitmapDescriptorFactory.fromView(view_map));
                                            if (isNeedAnimation) {
                                                marker.setVisible(true);
                                            } else {
                                                if (distance <= 100) {
                                                    marker.setVisible(true);
                                                } else if (boomedTrackerMarkersMap.contains(Integer.parseInt(userId))) {
                                                    marker.setVisible(true);
                                                } else {
                                                    marker.setVisible(false);
                                                }
                                            }
                                            Animation animation = new TranslateAnimation(latLng);
                                            animation.setDuration(1000);
                                            marker.setAnimation(animation);
                                            marker.startAnimation();
                                        }
                                    }
                                } else if (type.equals("1")) {
                                    // 救援弹窗显示时，按红圈和蓝牙距离更新提示
                                    if (saveDialog != null && saveDialog.isShowing()) {
                                        // The rescue dialog is only updated for the fugitive it
                                        // was opened for.
                                        int fugitiveId = saveDialog.getFugitiveId();
                                        if (fugitiveId == Integer.parseInt(userId) && Integer.parseInt(type) == 1) {
                                            boolean inCircle = false;
                                            if (fugitiveCatchedCircleList.containsKey(fugitiveId)) {
                                                Circle circle = fugitiveCatchedCircleList.get(fugitiveId);
                                                // A coordinate of exactly 0 counts as no fix. Being
                                                // in the circle also requires a catch circle for
                                                // this fugitive, which only exists in rescue mode.
                                                inCircle = latLng.latitude != 0 && latLng.longitude != 0
                                                        && circle != null && circle.contains(latLng);
                                            }
                                            boolean isNear = false;
                                            for (FugitibeIbeaconBean ibeaconBean : GrabTraceActivity.fugitibeIbeaconBeanMap.values()) {
                                                if (ibeaconBean.getUserId() != fugitiveId) {
                                                    continue;
                                                }
                                                // Near means a beacon reading with RSSI in (0, 75]
                                                // seen within the last 5000 ms. For example, RSSI 60
                                                // seen 3 s ago is near, while RSSI 80 or a reading 6
                                                // s old is not. Only the first beacon entry for this
                                                // user id is checked.
                                                isNear = ibeaconBean.getRssi() > 0 && ibeaconBean.getRssi() <= 75
                                                        && TimeUtils.getNowMills() - ibeaconBean.getStartScanedTime() <= 5000;
                                                break;
                                            }
                                            // Saving is allowed only when the fugitive is both
                                            // inside the red circle and near. Every other
                                            // combination only changes the tip text.
                                            boolean canSave = false;
                                            String tip;
                                            if (inCircle) {
                                                if (isNear) {
                                                    tip = "";
                                                    canSave = true;
                                                } else {
                                                    tip = "距离过远\n请先靠近TA 3 米以内";
                                                }
                                            } else {
                                                tip = isNear ? "请告知队友回到圈中\n圈外无法复活"
                                                        : "请告知队友回到圈中\n并靠近TA 3 米以内";
                                            }
                                            saveDialog.updateView(canSave, tip);
                                        }
                                    }

                                    // A fugitive marker needs a status from the trip summary.
                                    // Without one nothing further in this response is processed.
                                    if (!fugitiveMarkersMap.containsKey(Integer.parseInt(userId))) {
                                        if (allFugitiveStatus.get(Integer.parseInt(userId)) == null) {
                                            return;
                                        }
                                        MarkerOptions options = new MarkerOptions();
                                        options.position(latLng);
                                        View view_map = LayoutInflater.from(mContext).inflate(R.layout.grab_fugitive_map_avatar_marker, mapView, false);
                                        CircleImageView markerIcon = view_map.findViewById(R.id.markerIcon);
                                        ImageView mic_icon = view_map.findViewById(R.id.small_mic_icon);
                                        TextView oidTv = view_map.findViewById(R.id.oidTv);
                                        mic_icon.setVisibility(View.INVISIBLE);
                                        TextView name = view_map.findViewById(R.id.name);
                                        name.setText(userName);
                                        oidTv.setText(oid);
                                        RelativeLayout offlineRl = view_map.findViewById(R.id.offlineRl);
                                        TextView offlineTv = view_map.findViewById(R.id.offlineTv);
                                        View offlineView = view_map.findViewById(R.id.offlineView);
                                        final TextView cathchedTv = view_map.findViewById(R.id.cathchedTv);

                                        String headPortrait = CommonUtil.getImagePath(resultsBean.getHeadurl(), null, 0);
                                        if (headPortrait.equals("null") || headPortrait.equals("") || headPortrait.equals("(null)")) {
                                            // Same deferred-add pattern as the tracker markers.
                                            // The absence check is repeated in the callbacks so
                                            // that overlapping loads add only one marker.
                                            if (fugitiveMarkersMap != null && !fugitiveMarkersMap.containsKey(Integer.parseInt(userId))) {
                                                markerIcon.setImageResource(R.drawable.ic_default_head);
                                                options.icon(BitmapDescriptorFactory.fromView(view_map));
                                                options.setFlat(true);
                                                Marker fugitive = aMap.addMarker(options);
                                                options.zIndex(-8);
                                                fugitiveMarkersMap.put(Integer.parseInt(userId), fugitive);
                                            }
                                        } else {
                                            if (!isDestroy(mActivity)) {
                                                com.bumptech.glide.c_2.u(mContext)
                                                        .o(headPortrait).q0(new h_2<Drawable>() {
                                                    @Override
                                                    public boolean onLoadFailed(@Nullable z0.q glideException, Object model, n1.j_2<Drawable> target, boolean
                                                            isFirstResource) {
                                                        if (fugitiveMarkersMap != null && !fugitiveMarkersMap.containsKey(Integer.parseInt(userId))) {
                                                            markerIcon.setImageResource(R.drawable.ic_default_head);
                                                            options.icon(BitmapDescriptorFactory.fromView(view_map));
                                                            options.setFlat(true);
                                                            Marker fugitive = aMap.addMarker(options);
                                                            options.zIndex(-8);
                                                            fugitiveMarkersMap.put(Integer.parseInt(userId), fugitive);
                                                        }
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onResourceReady(Drawable resource, Object model, n1.j_2<Drawable> target, x0.a_2 dataSource, boolean isFirstResource) {
                                                        if (fugitiveMarkersMap != null && !fugitiveMarkersMap.containsKey(Integer.parseInt(userId))) {
                                                            markerIcon.setImageDrawable(resource);
                                                            options.icon(BitmapDescriptorFactory.fromView(view_map));
                                                            options.setFlat(true);
                                                            options.zIndex(-8);
                                                            Marker fugitive = aMap.addMarker(options);
                                                            fugitiveMarkersMap.put(Integer.parseInt(userId), fugitive);
                                                        }
                                                        return false;
                                                    }
                                                }).E0(markerIcon);
                                            }
                                        }
                                        // Status codes as styled here: 0 normal; 1 caught ("点此救我"
                                        // and "被捕"); 2 escaped ("逃脱"); 3 to 5 grey with "违规"; 6
                                        // and 7 grey without changing the text. In zombie mode,
                                        // caught and grey states hide the marker instead.
                                        if (allFugitiveStatus.containsKey(Integer.parseInt(userId))) {
                                            GrabFugitiveMapStatus fugitiveMapStatus = allFugitiveStatus.get(Integer.parseInt(userId));
                                            if (fugitiveMapStatus != null) {
                                                switch (fugitiveMapStatus.getFugitiveStatus()) {
                                                    case 0:
                                                        cathchedTv.setVisibility(View.GONE);
                                                        offlineTv.setVisibility(View.GONE);
                                                        offlineView.setVisibility(View.GONE);
                                                        offlineRl.setBackgroundResource(R.mipmap.outline);
                                                        oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
                                                        name.setText(userName);
                                                        markerIcon.setBorderColor(Color.parseColor("#1E8CCE"));
                                                        break;
                                                    case 1:
                                                        if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                                            options.visible(false);
                                                        } else {
                                                            offlineRl.setBackgroundResource(R.mipmap.catch_bac);
                                                            oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
                                                            name.setText("点此救我");
                                                            if (fugitiveMapStatus.isOffline()) {
                                                                offlineTv.setVisibility(View.VISIBLE);
                                                                offlineView.setVisibility(View.VISIBLE);
                                                                markerIcon.setBorderColor(Color.parseColor("#8891AB"));
                                                                //灰色頭像
                                                                ColorMatrix matrix = new ColorMatrix();
                                                                matrix.setSaturation(0);
                                                                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                                                                markerIcon.setColorFilter(filter);
                                                            } else {
                                                                offlineTv.setVisibility(View.GONE);
                                                                offlineView.setVisibility(View.GONE);
                                                                markerIcon.setBorderColor(Color.parseColor("#1E8CCE"));
                                                            }
                                                            cathchedTv.setVisibility(View.VISIBLE);
                                                            cathchedTv.setBackgroundResource(R.drawable.catched_bac);
                                                            cathchedTv.setText("被捕");
                                                        }
                                                        break;
                                                    case 2:
                                                        offlineTv.setVisibility(View.GONE);
                                                        offlineView.setVisibility(View.GONE);
                                                        name.setText(userName);
                                                        offlineRl.setBackgroundResource(R.mipmap.outline);
                                                        oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
                                                        markerIcon.setBorderColor(Color.parseColor("#1E8CCE"));
                                                        cathchedTv.setVisibility(View.VISIBLE);
                                                        cathchedTv.setBackgroundResource(R.drawable.escape_bac);
                                                        cathchedTv.setText("逃脱");
                                                        break;
                                                    case 3:
                                                    case 4:
                                                    case 5:
                                                        if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                                            options.visible(false);
                                                        } else {
                                                            cathchedTv.setVisibility(View.GONE);
                                                            offlineTv.setVisibility(View.VISIBLE);
                                                            offlineView.setVisibility(View.VISIBLE);
                                                            offlineTv.setText("违规");
                                                            offlineRl.setBackgroundResource(R.mipmap.offline_bac);
                                                            oidTv.setBackgroundResource(R.drawable.oid_grey_bac_shape);
                                                            name.setText(userName);
                                                            markerIcon.setBorderColor(Color.parseColor("#8891AB"));
                                                            //灰色頭像
                                                            ColorMatrix matrix = new ColorMatrix();
                                                            matrix.setSaturation(0);
                                                            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                                                            markerIcon.setColorFilter(filter);
                                                        }
                                                        break;
                                                    case 6:
                                                    case 7:
                                                        if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                                            options.visible(false);
                                                        } else {
                                                            cathchedTv.setVisibility(View.GONE);
                                                            offlineTv.setVisibility(View.VISIBLE);
                                                            offlineView.setVisibility(View.VISIBLE);
                                                            name.setText(userName);
                                                            offlineRl.setBackgroundResource(R.mipmap.offline_bac);
                                                            oidTv.setBackgroundResource(R.drawable.oid_grey_bac_shape);
                                                            markerIcon.setBorderColor(Color.parseColor("#8891AB"));
                                                            //灰色頭像
                                                            ColorMatrix matrix = new ColorMatrix();
                                                            matrix.setSaturation(0);
                                                            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                                                            markerIcon.setColorFilter(filter);

                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                        // A newly created fugitive marker is not animated in this
                                        // batch; movement starts from the next batch.
                                        continue;
                                    }

                                    // The marker may still be missing while its avatar loads; such
                                    // users are skipped until it exists.
                                    Marker marker = fugitiveMarkersMap.get(Integer.parseInt(userId));
                                    if (marker == null) {
                                        continue;
                                    }
                                    Map<String, Double> voiceMap = GrabTraceActivity.getVoiceMap();
                                    View view_map1 = LayoutInflater.from(mContext).inflate(R.layout.grab_fugitive_map_avatar_marker, mapView, false);
                                    CircleImageView markerIcon1 = view_map1.findViewById(R.id.markerIcon);
                                    RelativeLayout offlineRl1 = view_map1.findViewById(R.id.offlineRl);
                                    TextView offlineTv1 = view_map1.findViewById(R.id.offlineTv);
                                    View offlineView1 = view_map1.findViewById(R.id.offlineView);
                                    TextView name1 = view_map1.findViewById(R.id.name);
                                    TextView cathchedTv1 = view_map1.findViewById(R.id.cathchedTv);
                                    ImageView mic_icon1 = view_map1.findViewById(R.id.small_mic_icon);
                                    TextView oidTv1 = view_map1.findViewById(R.id.oidTv);
                                    oidTv1.setText(oid);
                                    if (allFugitiveStatus.containsKey(Integer.parseInt(userId))) {
                                        GrabFugitiveMapStatus fugitiveMapStatus1 = allFugitiveStatus.get(Integer.parseInt(userId));
                                        if (fugitiveMapStatus1 != null) {
                                            // The current status object is attached to the marker,
                                            // and its zIndex is reset to -8 before styling.
                                            marker.setObject(fugitiveMapStatus1);
                                            marker.setZIndex(-8);
                                            // Offline with status 0 takes precedence over the
                                            // status switch and draws the marker greyed.
                                            if (fugitiveMapStatus1.isOffline() && fugitiveMapStatus1.getFugitiveStatus() == 0) {
                                                cathchedTv1.setVisibility(View.GONE);
                                                offlineTv1.setVisibility(View.VISIBLE);
                                                offlineView1.setVisibility(View.VISIBLE);
                                                offlineRl1.setBackgroundResource(R.mipmap.offline_bac);
                                                oidTv1.setBackgroundResource(R.drawable.oid_grey_bac_shape);
                                                name1.setText(userName);
                                                markerIcon1.setBorderColor(Color.parseColor("#8891AB"));
                                                //灰色頭像
                                                ColorMatrix matrix = new ColorMatrix();
                                                matrix.setSaturation(0);
                                                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                                                markerIcon1.setColorFilter(filter);
                                            } else {
                                                switch (fugitiveMapStatus1.getFugitiveStatus()) {
                                                    case 0:
                                                        cathchedTv1.setVisibility(View.GONE);
                                                        offlineTv1.setVisibility(View.GONE);
                                                        offlineView1.setVisibility(View.GONE);
                                                        offlineRl1.setBackgroundResource(R.mipmap.outline);
                                                        oidTv1.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
                                                        name1.setText(userName);
                                                        markerIcon1.setBorderColor(Color.parseColor("#1E8CCE"));
                                                        break;
                                                    case 1:
                                                        if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                                            marker.setVisible(false);
                                                        } else {
                                                            offlineRl1.setBackgroundResource(R.mipmap.catch_bac);
                                                            oidTv1.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
                                                            name1.setText("点此救我");
                                                            if (fugitiveMapStatus1.isOffline()) {
                                                                offlineTv1.setVisibility(View.VISIBLE);
                                                                offlineView1.setVisibility(View.VISIBLE);
                                                                markerIcon1.setBorderColor(Color.parseColor("#8891AB"));
                                                                //灰色頭像
                                                                ColorMatrix matrix = new ColorMatrix();
                                                                matrix.setSaturation(0);
                                                                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                                                                markerIcon1.setColorFilter(filter);
                                                            } else {
                                                                offlineTv1.setVisibility(View.GONE);
                                                                offlineView1.setVisibility(View.GONE);
                                                                markerIcon1.setBorderColor(Color.parseColor("#1E8CCE"));
                                                            }
                                                            cathchedTv1.setVisibility(View.VISIBLE);
                                                            cathchedTv1.setBackgroundResource(R.drawable.catched_bac);
                                                            cathchedTv1.setText("被捕");
                                                            // Caught fugitives outside zombie mode are raised to
                                                            // zIndex 2, above the other fugitive markers at -8.
                                                            marker.setZIndex(2);
                                                        }
                                                        break;
                                                    case 2:
                                                        offlineTv1.setVisibility(View.GONE);
                                                        offlineView1.setVisibility(View.GONE);
                                                        name1.setText(userName);
                                                        offlineRl1.setBackgroundResource(R.mipmap.outline);
                                                        oidTv1.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
                                                        markerIcon1.setBorderColor(Color.parseColor("#1E8CCE"));
                                                        cathchedTv1.setBackgroundResource(R.drawable.escape_bac);
                                                        cathchedTv1.setVisibility(View.VISIBLE);
                                                        cathchedTv1.setText("逃脱");
                                                        break;
                                                    case 3:
                                                    case 4:
                                                    case 5:
                                                        if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                                            marker.setVisible(false);
                                                        } else {
                                                            cathchedTv1.setVisibility(View.GONE);
                                                            offlineTv1.setVisibility(View.VISIBLE);
                                                            offlineTv1.setText("违规");
                                                            offlineView1.setVisibility(View.VISIBLE);
                                                            offlineRl1.setBackgroundResource(R.mipmap.offline_bac);
                                                            oidTv1.setBackgroundResource(R.drawable.oid_grey_bac_shape);
                                                            name1.setText(userName);
                                                            markerIcon1.setBorderColor(Color.parseColor("#8891AB"));
                                                            //灰色頭像
                                                            ColorMatrix matrix = new ColorMatrix();
                                                            matrix.setSaturation(0);
                                                            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                                                            markerIcon1.setColorFilter(filter);
                                                        }
                                                        break;
                                                    case 6:
                                                    case 7:
                                                        if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                                            marker.setVisible(false);
                                                        } else {
                                                            cathchedTv1.setVisibility(View.GONE);
                                                            offlineTv1.setVisibility(View.VISIBLE);
                                                            offlineView1.setVisibility(View.VISIBLE);
                                                            name1.setText(userName);
                                                            offlineTv1.setText("违规");
                                                            offlineRl1.setBackgroundResource(R.mipmap.offline_bac);
                                                            oidTv1.setBackgroundResource(R.drawable.oid_grey_bac_shape);
                                                            markerIcon1.setBorderColor(Color.parseColor("#8891AB"));
                                                            //灰色頭像
                                                            ColorMatrix matrix = new ColorMatrix();
                                                            matrix.setSaturation(0);
                                                            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                                                            markerIcon1.setColorFilter(filter);
                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                    }

                                    if (voiceMap != null && voiceMap.containsKey(userId)) {
                                        Double aDouble = voiceMap.get(userId);
                                        if (aDouble != null && aDouble >= 0.25) {
                                            mic_icon1.setVisibility(View.VISIBLE);
                                        } else {
                                            mic_icon1.setVisibility(View.INVISIBLE);
                                        }
                                    } else {
                                        mic_icon1.setVisibility(View.INVISIBLE);
                                    }

                                    String headPortrait1 = CommonUtil.getImagePath(resultsBean.getHeadurl(), null, 0);
                                    if (headPortrait1.equals("null") || headPortrait1.equals("") || headPortrait1.equals("(null)")) {
                                        markerIcon1.setImageResource(R.drawable.ic_default_head);
                                        marker.setIcon(BitmapDescriptorFactory.fromView(view_map1));
                                    } else {
                                        if (!isDestroy(mActivity)) {
                                            com.bumptech.glide.c_2.u(mContext)
                                                    .o(headPortrait1).q0(new h_2<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(@Nullable z0.q glideException, Object
                                                        model, n1.j_2<Drawable> target, boolean
                                                                                    isFirstResource) {
                                                    markerIcon1.setImageResource(R.drawable.ic_default_head);
                                                    marker.setIcon(BitmapDescriptorFactory.fromView(view_map1));
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model,
                                                                               n1.j_2<Drawable> target, x0.a_2
                                                                                       dataSource, boolean isFirstResource) {
                                                    markerIcon1.setImageDrawable(resource);
                                                    marker.setIcon(BitmapDescriptorFactory.fromView(view_map1));
                                                    return false;
                                                }
                                            }).E0(markerIcon1);
                                        }
                                    }
                                    if (allFugitiveStatus.containsKey(Integer.parseInt(userId))) {
                                        GrabFugitiveMapStatus fugitiveMapStatus1 = allFugitiveStatus.get(Integer.parseInt(userId));
                                        // Only status 0 and 1 markers follow new positions.
                                        // Escaped or grey markers stay where they were last
                                        // placed.
                                        if (fugitiveMapStatus1 != null && (fugitiveMapStatus1.getFugitiveStatus() == 0 || fugitiveMapStatus1.getFugitiveStatus() == 1)) {
                                            Animation animation = new TranslateAnimation(latLng);
                                            animation.setDuration(1000);

                                            animation.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart() {

                                                }

                                                @Override
                                                public void onAnimationEnd() {
                                                    marker.setPosition(latLng);
                                                }
                                            });

                                            marker.setAnimation(animation);
                                            marker.startAnimation();
                                        }
                                    }
                                }
                            }
                        } else {
                            // An empty batch clears the danger level.
                            c_2.c().k(new DangerLevelEvent(-1));
                            dangerLevel = -1;
                        }

                        // A caught fugitive (status 1) gets no danger updates. Math.toIntExact
                        // throws if the id does not fit in an int.
                        int userId = Math.toIntExact(UserInfoBean.getMyInfo().getId());
                        if (allFugitiveStatus.containsKey(userId)) {
                            GrabFugitiveMapStatus grabFugitiveMapStatus = allFugitiveStatus.get(userId);
                            if (grabFugitiveMapStatus != null && grabFugitiveMapStatus.getFugitiveStatus() == 1)
                                return;
                        }
                        if (distanceList == null || distanceList.size() <= 0) {
                            c_2.c().k(new DangerLevelEvent(-1));
                            dangerLevel = -1;

                            return;
                        }
                        float min = Collections.min(distanceList);
                        // Bands on the nearest tracker distance: (100, 200) sets level 0, (0, 100]
                        // sets level 1, and above 200 resets to -1. Exactly 0 or 200 leaves the
                        // level as it is. For example, 150 gives level 0, 80 gives level 1, and
                        // 200 changes nothing. The animation message is sent only when the level
                        // changes, so repeated batches in the same band do not replay it.
                        if (min > 100 && min < 200) {
                            String warning;
                            // Zombie play mode uses "变异者" in place of "追踪者" in the warning text.
                            if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                warning = "小心！变异者离你\n200m";
                            } else {
                                warning = "小心！追踪者离你\n200m";
                            }
                            if (dangerLevel == -1) {
                                c_2.c().k(new DangerLevelEvent(0));
                                dangerLevel = 0;
                                MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("two_hundred_meter", warning);
                                c_2.c().k(messageAnimationEvent);
                            } else if (dangerLevel == 1) {
                                c_2.c().k(new DangerLevelEvent(0));
                                dangerLevel = 0;

                                MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("two_hundred_meter", warning);
                                c_2.c().k(messageAnimationEvent);

                            }
                        } else if (min > 0 && min <= 100) {
                            String danger;
                            if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                danger = "快跑！变异者离你\n100m";
                            } else {
                                danger = "快跑！追踪者离你\n100m";
                            }
                            if (dangerLevel == -1) {
                                MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("one_hundred_meter", danger);
                                c_2.c().k(messageAnimationEvent);
                                c_2.c().k(new DangerLevelEvent(1));
                                dangerLevel = 1;
                            } else if (dangerLevel == 0) {
                                MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("one_hundred_meter", danger);
                                c_2.c().k(messageAnimationEvent);
                                c_2.c().k(new DangerLevelEvent(1));
                                dangerLevel = 1;
                            }
                        } else if (min > 200) {
                            c_2.c().k(new DangerLevelEvent(-1));
                            dangerLevel = -1;

                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        } else if (url.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int errorCode = jsonObject.optInt("errorCode");
                String finishDesc = jsonObject.optString("finishDesc", "");
                if (errorCode == 0) {
                    // The score is read from the "message" field; errorCode 0 is the only case
                    // handled.
                    int score = jsonObject.optInt("message");
                    if (taskSelectListener != null) {
                        // An empty finishDesc falls back to the task_complete string.
                        if (StringUtils.isEmpty(finishDesc)) {
                            finishDesc = getString(R.string.task_complete);
                        }
                        taskSelectListener.onLocationFinished(getCurrentLocationTask(), finishDesc, score);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/base-tasks/next")) {
            try {
                JSONObject jsObj = new JSONObject(response);
                int code = jsObj.optInt("code");
                if (code == 0) {//查询下一个任务
                    JSONObject jobj = jsObj.optJSONObject("data");
                    if (jobj != null) {
                        if (jobj.has("arModel")) {
                            // The value is written back as a string, so a nested JSON object or
                            // array is turned into its text before the Gson parse.
                            jobj.put("arModel", jobj.optString("arModel"));
                        }
                        if (jobj.has("newARModel")) {
                            jobj.put("newARModel", jobj.optString("newARModel"));
                        }
                        TaskBean taskBean = TasktourApplication.getGson().fromJson(jobj.toString(), TaskBean.class);
                        // A missing, "null" or empty status is treated as "unlock".
                        if (taskBean.getStatus() == null || "null".equals(taskBean.getStatus()) || "".equals(taskBean.getStatus())) {
                            taskBean.setStatus("unlock");
                        }

                        if (taskSelectListener != null) {
                            // Story tasks go to the listener. Other tasks open the detail page
                            // unless that page is already the current fragment.
                            if ("STORY".equals(taskBean.type)) {
                                taskSelectListener.onTaskSelected(taskBean);
                            } else {
                                Fragment fragment = GrabTraceActivity.getCurrentFragment();
                                if (fragment != null && "grab_task_trace_detail".equalsIgnoreCase(fragment.getTag())) {
                                    return;
                                }
                                mFragmentAppearListener.requestAppear("grab_task_trace_detail", true, false, taskBean);
                            }
                        }
                    } else { //当前任务没有下一个任务，回到任务卡中
                        // With no next task, the location task's score is requested; its response
                        // is handled in the getLocationTaskScore branch.
                        HttpRequestHelper.getInstance().requestLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                    }
                } else if (code == 10000 || code == 10003) {
                } else if (code == 10005) {
                    // Code 10005 reloads data; 10000 and 10003 are deliberately left without any
                    // action.
                    getData();
                } else {
                    String msgStr = jsObj.optString("message");
                    ToastUtil.showToast(msgStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (url.startsWith("api/mobile/team-task-progresses/create")) {
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }
            // The task comes from the currently selected card; with no selection, nothing is
            // opened whatever the errorCode.
            LocationTaskBean locationTaskBean = mSelectedLocationTaskesMarker != null ? mSelectedLocationTaskesMarker.mLocationTaskBean : null;
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing errorCode reads as 0. Every code other than 1 and 2 opens the selected
                // task the same way as 1, without needing a data object.
                int errorCode = jsonObject.optInt("errorCode", 0);
                if (errorCode == 1) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    if (dataObj != null) {
                        dataObj.optInt("taskLocationId", 0);
                        if (locationTaskBean != null) {

                            GrabTraceActivity.setCurrentLocationTask(locationTaskBean);

                            // Content modes 0 and 1 open the task list, and modes 2 and 3 request
                            // the next task. Other modes only set the current task.
                            if (locationTaskBean.getContentMode() == 0
                                    || locationTaskBean.getContentMode() == 1) {
                                if (mFragmentAppearListener != null) {
                                    mFragmentAppearListener.requestAppear("grab_trace_task_list", true, false);
                                }
                            } else if (locationTaskBean.getContentMode() == 2
                                    || locationTaskBean.getContentMode() == 3) {
                                HttpRequestHelper.getInstance().requestNextTask(getTrip(), locationTaskBean.getId(), getMyTeam(), this);
                            }
                        }
                    }
                } else if (errorCode == 2) {
                    // errorCode 2 reloads the data instead of opening the task.
                    getData();
                } else {
                    if (locationTaskBean != null) {
                        GrabTraceActivity.setCurrentLocationTask(locationTaskBean);

                        if (locationTaskBean.getContentMode() == 0
                                || locationTaskBean.getContentMode() == 1) {
                            if (mFragmentAppearListener != null) {
                                mFragmentAppearListener.requestAppear("grab_trace_task_list", true, false);
                            }
                        } else if (locationTaskBean.getContentMode() == 2
                                || locationTaskBean.getContentMode() == 3) {
                            HttpRequestHelper.getInstance().requestNextTask(getTrip(), locationTaskBean.getId(), getMyTeam(), this);
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (url.startsWith("api/mobile/team-task-progresses/sync")) {
            try {
                if (getTrip() == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(response);
                // A missing errorCode reads as -1 and does nothing. Code 0 with a non-zero
                // locationTaskId resumes that task, and code 1 starts the automatic location
                // timer.
                int errorCode = jsonObject.optInt("errorCode", -1);
                if (errorCode == 0) {
                    JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                    long locationTaskId = jsonObject1.optLong("locationTaskId", 0);
                    if (locationTaskId != 0) {
                        LocationTaskBean task = getTrip().findLocationById(locationTaskId);
                        GrabTraceActivity.setCurrentLocationTask(task);

                        if (task.getContentMode() == 0
                                || task.getContentMode() == 1) {
                            if (mFragmentAppearListener != null) {
                                mFragmentAppearListener.requestAppear("grab_trace_task_list", true, false);
                            }
                        } else if (task.getContentMode() == 2
                                || task.getContentMode() == 3) {
                            HttpRequestHelper.getInstance().requestNextTask(getTrip(), task.getId(), getMyTeam(), this);
                        }
                    }
                } else if (errorCode == 1) {
                    startAutoReceiveLocationTimer();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (url.startsWith("api/mobile/trips/finish")) {
            try {
                JSONObject json = new JSONObject(response);
                int code = json.optInt("code");
                // Only code 0 reports the trip as finished, with 10000 passed to the listener.
                if (code == 0) {
                    if (mListener != null) {
                        mListener.onTripFinished(10000);
                    }
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        } else if (url.startsWith("api/mobile/location-tasks/listAndStatus")) {
            // Both the trip and the team must be known before the task list is parsed.
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }
            parserStatusOfLocationTaskes(response);

            // 任务卡片
            if (mPagerAdapter == null) {
                mPagerAdapter = new GrabTracePageViewAdapter(getContext(), mCanDoCardLocationTaskBeans, saftyTime, mCreatedType);
                if (mTrip != null)
                    mPagerAdapter.setTripBean(mTrip);
                mPagerAdapter.setOnLocationSelectListener(this);
                location_taskes_pager.setAdapter(mPagerAdapter);
            } else {
                mPagerAdapter.setDataList(mCanDoCardLocationTaskBeans);
                mPagerAdapter.notifyDataSetChanged();
            }

            // traceType 0 or 2 refreshes only tracker markers; any other type refreshes all task
            // markers.
            if (traceType != 0 && traceType != 2) {
                refreshMarkersToMap();
            } else {
                refreshTrackerMarker();
            }
            if (mListener != null) {
                mListener.onRefreshDataFinished();
            }

            // Story info saved from getTaskStoryGo. Status 0 with a non-zero locationTaskId
            // resumes that task and returns before the timer starts. A missing status reads as 1,
            // so it falls through to the timer.
            if (taskStoryInfo != null && !"null".equals(taskStoryInfo) && !"".equals(taskStoryInfo)) {
                try {
                    JSONObject jsonObject = new JSONObject(taskStoryInfo);
                    long locationTaskId = jsonObject.optLong("locationTaskId", 0);
                    long taskId = jsonObject.optLong("taskId", 0);
                    long status = jsonObject.optLong("status", 1);
                    if (status == 0 && locationTaskId != 0) {
                        LocationTaskBean task = getTrip().findLocationById(locationTaskId);
                        GrabTraceActivity.setCurrentLocationTask(task);
                        if (task.getContentMode() == 0
                                || task.getContentMode() == 1) {
                            TaskBean taskBean1 = task.getPreconditionTask();
                            // The detail page opens directly only when the saved taskId matches
                            // the task's precondition task; otherwise the task list opens.
                            if (taskBean1 != null && taskBean1.getId() == taskId) {
                                if (mFragmentAppearListener != null) {
                                    mFragmentAppearListener.requestAppear("grab_task_trace_detail", true, false, taskBean1);
                                }
                            } else {
                                if (mFragmentAppearListener != null) {
                                    mFragmentAppearListener.requestAppear("grab_trace_task_list", true, false);
                                }
                            }
                        } else if (task.getContentMode() == 2
                                || task.getContentMode() == 3) {
                            HttpRequestHelper.getInstance().requestNextTask(getTrip(), task.getId(), getMyTeam(), this);
                        }
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            startAutoReceiveLocationTimer();
        } else if (url.startsWith("api/mobile/manyFugitives/trace-use-equip")) {

        } else if (url.startsWith("api/mobile/story/getTaskStoryGo")) {
            if (getTrip() == null) {
                return;
            }
            // The story response is kept for the listAndStatus branch and then the task list is
            // requested. updateTime is the first location task's trip update date, or 0 when there
            // are no tasks.
            this.taskStoryInfo = response; //处理同步拿过来的情节任务
            long updateTime = 0;
            if (getTrip().getLocationTasks() != null && getTrip().getLocationTasks().size() != 0) {
                updateTime = getTrip().getLocationTasks().get(0).getTripUpdateDate();
            }
            HttpRequestHelper.getInstance().requestLocationTaskList(getTrip(), getMyTeam(), updateTime, this);
        } else if (url.startsWith("api/mobile/manyFugitives/trace-team-trip-summary")) {
            if (getTrip() != null) {
                // With no location tasks on the trip, they are loaded from the local database by
                // model id before the story request.
                if (getTrip().getLocationTasks() == null || getTrip().getLocationTasks().size() == 0) {
                    List<LocationTaskBean> locationTaskBeans = DBManager.getInsatance().getAllLocatontasksByModelId(getTrip().getMyTripModelId());
                    getTrip().setLocationTasks(locationTaskBeans);
                }
                // The story request is skipped while the plot dialog is showing.
                if(!isShowPlotDialog()){
                    HttpRequestHelper.getInstance().requestTaskStory(getTrip().getId(), getMyTeam().getId(), this);
                }
            }

            Gson gson = new Gson();
            traceTeamTripSummary = gson.fromJson(response, TraceTeamTripSummary.class);
            // Game settings from the summary, applied only when code is 0.
            if (traceTeamTripSummary.getCode() == 0) {
                TraceTeamTripSummary.DataBean dataBean = traceTeamTripSummary.getData();
                traceType = dataBean.getMyType();
                saftyTime = dataBean.getSaftyTime();
                if (mPagerAdapter != null) {
                    mPagerAdapter.setSaftyTime(saftyTime);
                }
                hideCooling = dataBean.getHideCooling();
                // A radius of 0 from the server falls back to the defaults: 30 m for boomedRange
                // and 20 m for touchRange.
                boomedRange = dataBean.getL_radis();
                if (boomedRange == 0) {
                    boomedRange = 30;
                }
                touchRange = dataBean.getT_radis();
                if (touchRange == 0) {
                    touchRange = 20;
                }
                // r_rate is in seconds. For example, 3 gives 3000 ms, while 0 or a negative value
                // gives 1000 ms, not the field's initial 2000.
                searchRate = dataBean.getR_rate() * 1000;
                if (searchRate <= 0) {
                    searchRate = 1000;
                }
                searchHandler.sendEmptyMessage(1);

                //绘制围栏
                if (!hasGameFence && dataBean.getMapPen() != null && cushionTime <= 0) {
                    // The fence is drawn once. It needs at least 3 pen points and is only drawn
                    // while cushionTime is still 0 or less. cushionTime is read from the pen, so
                    // after a positive value the block is skipped even if drawing has to happen
                    // again.
                    try {
                        JSONObject penJsonO = new JSONObject(dataBean.getMapPen());
                        if (penJsonO.has("pen")) {
                            JSONArray penArray = penJsonO.optJSONArray("pen");
                            if (penArray != null && penArray.length() >= 3) {
                                List<DPoint> dPointsList = new ArrayList<>();
                                for (int i = 0; i < penArray.length(); i++) {
                                    JSONArray jsonArray = (JSONArray) penArray.get(i);
                                    double lat = (double) jsonArray.get(0);
                                    double lng = (double) jsonArray.get(1);
                                    dPointsList.add(new DPoint(lng, lat));
                                }
                                borderColor = penJsonO.optString("borderColor");
                                fillColor = penJsonO.optString("fillColor");
                                borderOpacity = penJsonO.optInt("borderOpacity");
                                fillOpacity = penJsonO.optInt("fillOpacity");
                                borderWidth = penJsonO.optInt("borderWidth");
                                borderType = penJsonO.optInt("borderType");
                                cushionTime = penJsonO.optInt("cushionTime");
                                drawPolygon(dPointsList);
                                hasGameFence = true;
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed fence JSON only shows a toast; the rest of the summary is
                        // still applied.
                        XToastUtil.showTextToast(mActivity, "围栏数据加载失败");
                        e.printStackTrace();
                    }
                }
                List<TraceTeamTripSummary.DataBean.TrackerBean> trackerList = dataBean.getTracker();
                if (trackerList != null && trackerList.size() > 0) {
                    for (TraceTeamTripSummary.DataBean.TrackerBean trackerBean : trackerList) {
                        // Repair value per tracker id, read by the fugitive view to decide whether
                        // the red point is shown.
                        trackerBoomedMap.put(trackerBean.getUserId(), trackerBean.getRepair());
                    }
                }
                if (traceType == 1) {
                    // Catch coordinates are optional; status entries without them are built
                    // without a position.
                    List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitivesBeanList = dataBean.getFugitives();
                    for (TraceTeamTripSummary.DataBean.FugitivesBean fugitivesBean : fugitivesBeanList) {
                        if (fugitivesBean.getCatchLat() != null && fugitivesBean.getCatchLon() != null) {
                            allFugitiveStatus.put(fugitivesBean.getUserId(), new GrabFugitiveMapStatus(fugitivesBean.getUserId(), fugitivesBean.getName(), fugitivesBean.getOid(),
                                    fugitivesBean.getImage(), fugitivesBean.getStatus(), Double.parseDouble(fugitivesBean.getCatchLat()), Double.parseDouble(fugitivesBean.getCatchLon())));
                        } else {
                            allFugitiveStatus.put(fugitivesBean.getUserId(), new GrabFugitiveMapStatus(fugitivesBean.getUserId(), fugitivesBean.getName(), fugitivesBean.getOid(),
                                    fugitivesBean.getImage(), fugitivesBean.getStatus()));
                        }
                        if (fugitivesBean.getStatus() == 1 && "rescue".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                            //标记被捕的被追踪者
                            if (!fugitiveCatchedCircleList.containsKey(fugitivesBean.getUserId())) {
                                // A dotted 20 m red circle is drawn at the catch point for caught
                                // fugitives in rescue mode, only once per fugitive. The rescue
                                // dialog checks positions against this circle.
                                Circle circle = aMap.addCircle(new CircleOptions().center(new LatLng(Double.parseDouble(fugitivesBean.getCatchLat()),
                                        Double.parseDouble(fugitivesBean.getCatchLon()))).radius(20)
                                        .setStrokeDottedLineType(1)
                                        .strokeColor(getResources().getColor(R.color.red_bg_FF6868))
                                        .fillColor(getResources().getColor(R.color.red_bg_30FF6868))
                                        .strokeWidth(18));
                                fugitiveCatchedCircleList.put(fugitivesBean.getUserId(), circle);
                            }

                            //弹窗
                            if (fugitivesBean.getUserId() == UserInfoBean.getMyInfo().getId()) {
                                MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("fugitive_be_catched", "请在红圈内等待救援\n圈外无法被救");
                                c_2.c().k(messageAnimationEvent);
                                c_2.c().k(new DangerLevelEvent(true));
                                c_2.c().k(new FugitiveBtnUnUseEvent(true));
                            }
                        }
                    }

                    List<TraceTeamTripSummary.DataBean.MinesBean> minesBeanList = dataBean.getMines();
                    if (minesBeanList != null && minesBeanList.size() > 0) {
                        for (TraceTeamTripSummary.DataBean.MinesBean minesBean : minesBeanList) {
                            // Mines with status 1 or 2 are not drawn in the fugitive view.
                            if (minesBean.getStatus() == 1 || minesBean.getStatus() == 2) {
                                continue;
                            }
                            // Each mine id gets one marker and one circle of radius touchRange.
                            // boomMarkersMap1 keeps the first marker stored for each id.
                            if (!boomMarkersMap.containsKey(minesBean.getEquipId())) {
                                MarkerOptions options = new MarkerOptions();
                                options.position(new LatLng(minesBean.getLat(), minesBean.getLon()));
                                View view_map = LayoutInflater.from(mActivity).inflate(R.layout.tracker_map_marker, mapView, false);
                                ImageView markerIcon = view_map.findViewById(R.id.markerIcon);
                                markerIcon.setImageResource(R.mipmap.ic_boom);
                                options.icon(BitmapDescriptorFactory.fromView(view_map));
                                options.setFlat(false);
                                options.anchor(0.5f, 0.5f);
                                options.zIndex(-12);
                                Marker boom = aMap.addMarker(options);
                                boomMarkersMap.put(minesBean.getEquipId(), boom);
                                if (!boomMarkersMap1.containsKey(minesBean.getEquipId())) {
                                    boomMarkersMap1.put(minesBean.getEquipId(), boom);
                                }
                            }
                            String id = minesBean.getEquipId();
                            if (!boomCirclesMap.containsKey(id)) {
                                LatLng latLng = new LatLng(minesBean.getLat(), minesBean.getLon());
                                Circle circle = aMap.addCircle(new CircleOptions().center(latLng).radius(touchRange).strokeColor(getResources().getColor(R.color.red_bg_1594F)).fillColor(getResources().getColor(R.color.red_bg_1594F)).strokeWidth(0.5f));
                                boomCirclesMap.put(id, circle);
                            }
                        }
                    }
                } else if (traceType == 2) {
                    //设置追踪者
                    lockTrackerId = (int) dataBean.getLockTracker();
                    // lockTracker is narrowed to int. A repair value above 0 means this tracker
                    // has set off a mine and has to repair it.
                    repair = dataBean.getRepair();
                    if (repair > 0) {
                        TrackerBtnUnUseEvent event = new TrackerBtnUnUseEvent();
                        event.setRepair(1);
                        c_2.c().k(event);
                        double lat = 0;
                        double lon = 0;
                        // The stored fence centre is the fallback. A mine whose comma-separated
                        // touchers list contains this user's id overrides it, and the first such
                        // mine wins.
                        if (SPUtils.getInstance("BOOMED_GEOFENCE").contains("BOOMED_GEOFENCE_LAT"))
                            lat = Double.parseDouble(SPUtils.getInstance("BOOMED_GEOFENCE").getString("BOOMED_GEOFENCE_LAT"));
                        if (SPUtils.getInstance("BOOMED_GEOFENCE").contains("BOOMED_GEOFENCE_LON"))
                            lon = Double.parseDouble(SPUtils.getInstance("BOOMED_GEOFENCE").getString("BOOMED_GEOFENCE_LON"));
                        List<TraceTeamTripSummary.DataBean.MinesBean> minesBeanList = dataBean.getMines();
                        for (TraceTeamTripSummary.DataBean.MinesBean minesBean : minesBeanList) {
                            String triggerPlayers = minesBean.getTouchers();
                            if (triggerPlayers != null && !triggerPlayers.equals("null") && !triggerPlayers.equals("")) {
                                List<String> players = Arrays.asList(triggerPlayers.split(","));
                                if (players.contains(String.valueOf(UserInfoBean.getMyInfo().getId()))) {
                                    lat = minesBean.getLat();
                                    lon = minesBean.getLon();
                                    MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("tracemine", "触发地雷\n请在红圈内修复", minesBean.getEquipId());
                                    Message message = Message.obtain();
                                    message.what = 1;
                                    Bundle bundle = new Bundle();
                                    bundle.putDouble("lat", lat);
                                    bundle.putDouble("lon", lon);
                                    message.setData(bundle);
                                    boomBoundsHandler.sendMessage(message);
                                    c_2.c().k(messageAnimationEvent);
                                    break;
                                }
                            }
                        }
                        // The repair fence of radius boomedRange is added only when both
                        // coordinates are above 0, which also rules out the 0 fallback when no
                        // centre is known.
                        if (lat > 0 && lon > 0) {
                            //添加被触雷的围栏
                            DPoint centerpoint = new DPoint();
                            centerpoint.setLatitude(lat);
                            centerpoint.setLongitude(lon);
                            if (mGeoFenceClient != null) {
                                mGeoFenceClient.addGeoFence(centerpoint, boomedRange, "boomed_id");
                            }
                        }
                    }

                    // Every mine except those with status 1 gets a geofence of radius touchRange,
                    // keyed by its equip id. Status 2 mines are included here, unlike in the
                    // fugitive view.
                    List<TraceTeamTripSummary.DataBean.MinesBean> minesBeanList = dataBean.getMines();
                    if (minesBeanList != null && minesBeanList.size() > 0) {
                        for (TraceTeamTripSummary.DataBean.MinesBean minesBean : minesBeanList) {
                            if (minesBean.getStatus() == 1) {
                                continue;
                            }
                            DPoint centerpoint = new DPoint();
                            centerpoint.setLatitude(minesBean.getLat());
                            centerpoint.setLongitude(minesBean.getLon());
                            String id = minesBean.getEquipId();
                            if (mGeoFenceClient != null) {
                                mGeoFenceClient.addGeoFence(centerpoint, touchRange, id);
                            }
                        }
                    }
                }
            }
            // A mine request kept in MMKV for this trip is sent again with "serverPoint". The trip
            // entry gives the key under which the mine JSON (customId, lat, lon) is stored. This
            // runs whatever code the summary returned.
            if (getTrip() != null && MMKV.mmkvWithID("trace_mine_not_boom").contains("isTraceMine_" + getTrip().getId())) {
                String markerKey = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("isTraceMine_" + getTrip().getId(), "");
                if (!"".equals(markerKey) && !"null".equals(markerKey)) {
                    String info = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("trace_mine_not_boom_" + markerKey);
                    if (info != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(info);
                            String customId = jsonObject.optString("customId");
                            double lat = jsonObject.optDouble("lat");
                            double lon = jsonObject.optDouble("lon");
                            requestTraceMine(customId, lat, lon, "serverPoint");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }
}
