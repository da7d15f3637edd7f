package cn.com.elnetor.app.itasktour.catchone.fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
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
import cn.com.elnetor.app.itasktour.view.game.adapter.TracePageViewAdapter;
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
import com.blankj.utilcode.util.q;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpRequestHelper;

public class TraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener,
        AMap.OnMapClickListener, OnLocationSelectListener, OnCompassFragmentListener{
  /**
   * Static, so this value is shared by every instance and outlives this fragment.
   */
  public static String hideCooling;
  public int repair;


  private MapView mapView;
  private AMap aMap;
  private TraceTeamTripSummary traceTeamTripSummary;
  private TraceRadarFragment traceRadarFragment;
  private Context mContext;
  private int traceType;
  private boolean isNeedAnimation;
  private TripBean mTrip;//简要信息
  private GeoFenceClient mGeoFenceClient;
  private OnMapFragmentListener mListener;
  private OnTaskSelectListener taskSelectListener;
  private String taskStoryInfo;
  private int mCreatedType;

  private TracePageViewAdapter mPagerAdapter;
  private ViewPager location_taskes_pager;
  private List<LocationTaskesMarker> mCanDoCardLocationTaskBeans = new ArrayList<>();
  private LatLng myGPSLocation;
  private Map<Integer, Marker> trackerMarkersMap = new ConcurrentHashMap<>();//显示在地图上的用户marker集合
  private List<TeamUserLocationBean.DataBean.ResultsBean> trackerLocationResultList = new ArrayList<>();//存放从网络中拿到真实数据bean类
  private Map<Integer, Marker> allTrackerMarkersMap = new ConcurrentHashMap<>();//所有的mark类
  /**
   * Holds user ids. A hunter listed here stays visible at any distance.
   */
  private List<Integer> boomedTrackerMarkersMap = new ArrayList<>();
  private Map<String, Marker> boomMarkersMap1 = new ConcurrentHashMap<>();
  private Map<String, Marker> boomMarkersMap = new ConcurrentHashMap<>();
  private Map<String, Circle> boomCirclesMap = new ConcurrentHashMap<>();
  private Map<String, Long> serverCreateTimeMap = new ConcurrentHashMap<>();

  private boolean hasGameFence;
  private String borderColor;
  private String fillColor;
  private int borderOpacity;
  private int fillOpacity;
  private int borderWidth;
  private int borderType;
  private int cushionTime;
  private List<Float> distanceList;
  private int dangerLevel = -1; //0表示两百米距离；1表示一百米距离
  private int touchRange = 30;
  private int boomedRange = 50;
  private int searchRate = 2000;
  private int saftyTime;
  private LocationTaskesMarker mSelectedLocationTaskesMarker;

  /**
   * Guards the team-location handling in onSuccess.
   */
  private Lock lock = new ReentrantLock();

  /**
   * Responses are routed by URL prefix, and the first matching prefix wins.
   */
  @RequiresApi(api = Build.VERSION_CODES.O)
  @Override
  public void onSuccess(String response, String url, int msgflag) {
    super.onSuccess(response, url, msgflag);
    // The trip summary replaces mTrip, and the pager gets it only if the pager already exists.
    if (url.startsWith("api/mobile/trips/simpleTripDetail")) {
      q.j(response);
      mTrip = new Gson().fromJson(response, TripBean.class);
      if (mPagerAdapter != null && mTrip != null) {
        mPagerAdapter.setTripBean(mTrip);
      }

    } else if (url.startsWith(HttpRequestHelper.teamLocationsUrl)) {
      // This lock serializes team-location handling. It is released in finally, so it is freed
      // even when parsing throws. Only JSONException is caught here. A NumberFormatException from
      // parseInt or parseDouble still leaves the method after unlocking.
      lock.lock();
      try {
        // Location updates are dropped once the trip is finished, and they are still handled while
        // the trip is not loaded.
        if (mTrip == null || !mTrip.getFinish()) {
          Gson gson = new Gson();
          TeamUserLocationBean teamUserLocationBean = gson.fromJson(response, TeamUserLocationBean.class);
          if (teamUserLocationBean.getCode() == 200) {
            TeamUserLocationBean.DataBean data = teamUserLocationBean.getData();
            List<TeamUserLocationBean.DataBean.ResultsBean> dataResults = data.getResults();
            if (traceType == 2) {
              //猎人
              if (dataResults != null && dataResults.size() > 0) {
                for (TeamUserLocationBean.DataBean.ResultsBean bean : dataResults) {
                  if (bean == null) {
                    continue;
                  }
                  //获取props数据并解析
                  String props = bean.getProps();
                  // A props string that is not JSON throws into the outer catch. That drops every
                  // remaining result in this batch, not just this one.
                  JSONObject propsObj = new JSONObject(props);
                  int traceTypeFlag = propsObj.optInt("traceType");
                  String traceFlagStr = String.valueOf(traceTypeFlag);
                  String userName = propsObj.optString("userName");
                  String oid = propsObj.optString("oid");
                  String userId = bean.getUserid();
                  LatLng loction = new LatLng(Double.parseDouble(bean.getLatitude()), Double.parseDouble(bean.getLongitude()));
                  // A result older than the receive time already recorded for this user is
                  // skipped, while an equal time is handled again. A time of 0 is never stored, so
                  // it sets no baseline. Once a baseline exists, 0 is older than it and is
                  // skipped. Example: with 1000 stored, 900 is skipped, 1000 redraws, and 1200
                  // redraws and becomes the new baseline. The time is stored before the user "0",
                  // self and traceType filters below, so filtered users get baselines too.
                  if (serverCreateTimeMap.containsKey(userId)) {
                    //如果有这个用户在,如果最近更新时间小于地图上面记录过的serverCreateTime,就不刷新地图,否则就刷新地图
                    long updateTime = serverCreateTimeMap.get(userId);
                    if (bean.getServerrecvtime() < updateTime) {
                      continue;
                    } else {
                      if (bean.getServerrecvtime() != 0) {
                        serverCreateTimeMap.put(userId, bean.getServerrecvtime());
                      }
                    }
                  } else {
                    //如果没有这个用户,就保存最新的serverCreateTime,然后刷新地图
                    if (bean.getServerrecvtime() != 0) {
                      serverCreateTimeMap.put(userId, bean.getServerrecvtime());
                    }
                  }
                  if (userId.equals("0")) {
                    //只有userId是0,不想刷新地图
                    continue;
                  } else if (userId.equals(String.valueOf(UserInfoBean.getMyInfo().id))) {
                    //如果是自己,不想刷新地图
                    continue;
                  } else {
                    // Users of type 1 go only to the radar and never get a map marker, so
                    // traceRadarFragment must be set.
                    if (traceFlagStr.equals("1")) {
                      //traceType为1的用户只刷新到当前的雷达上面
                      traceRadarFragment.updateMyLocation(myGPSLocation, loction);
                      continue;
                    } else if (traceFlagStr.equals("-1") || traceFlagStr.equals("0")) {
                      //traceType为-1或0时不刷新地图
                      continue;
                    }

                    //其他情况都是有经纬度的人,可以在地图上移动
                    if (trackerMarkersMap.containsKey(Integer.parseInt(userId))) {
                        Marker marker = trackerMarkersMap.get(Integer.parseInt(userId));
                      if (marker != null) {
                        //如果这个用户已经在地图上存在marker类了，可以更新名字和经纬度及显示是否正在说话
                        Map<String, Double> voiceMap = TraceActivity.getVoiceMap();

                        // The icon is a bitmap taken from the view when fromView is called. It is
                        // therefore rebuilt after the name, mic state and avatar are set, and
                        // again once the avatar load completes.
                        View markerView = LayoutInflater.from(mContext).inflate(R.layout.tracker_map_avatar_marker, mapView, false);
                        CircleImageView circleImageView = (CircleImageView) markerView.findViewById(R.id.markerIcon);
                        TextView name = (TextView) markerView.findViewById(R.id.name);
                        ImageView small_mic_icon = (ImageView) markerView.findViewById(R.id.small_mic_icon);
                        TextView oidTv = (TextView) markerView.findViewById(R.id.oidTv);
                        name.setText(userName);
                        oidTv.setText(oid);

                        if (voiceMap != null && voiceMap.containsKey(userId)) {
                          Double value = voiceMap.get(userId);
                          // A voice level of 0.25 or more counts as speaking.
                          if (value != null && value >= 0.25) {
                            //对方正在讲话
                            small_mic_icon.setVisibility(View.VISIBLE);
                          } else {
                            //对方没有说话,隐藏图标
                            small_mic_icon.setVisibility(View.INVISIBLE);
                          }
                        } else {
                          small_mic_icon.setVisibility(View.INVISIBLE);
                        }
                        String headUrl = CommonUtil.getImagePath(bean.getHeadurl(), null, 0);
                        if (headUrl.equals("null") || headUrl.equals("") || headUrl.equals("(null)")) {
                          //如果用户头像为空的话，直接显示默认头像
                          circleImageView.setImageResource(R.drawable.ic_default_head);
                          marker.setIcon(BitmapDescriptorFactory.fromView(markerView));
                        } else {
                          Glide.with(mContext).load(headUrl).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                              circleImageView.setImageResource(R.drawable.ic_default_head);
                              marker.setIcon(BitmapDescriptorFactory.fromView(markerView));
                              return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                              circleImageView.setImageDrawable(resource);
                              marker.setIcon(BitmapDescriptorFactory.fromView(markerView));
                              return false;
                            }
                          }).into(circleImageView);
                        }


                        // The marker glides for 1000 ms, and its position is set when the glide
                        // ends, so it stays at the new spot.
                        Animation animation = new TranslateAnimation(loction);
                        animation.setDuration(1000);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                          @Override
                          public void onAnimationStart() {

                          }

                          @Override
                          public void onAnimationEnd() {
                            marker.setPosition(loction);
                          }
                        });
                        marker.setAnimation(animation);
                        marker.startAnimation();
                      }
                    } else {
                      MarkerOptions markerOption = new MarkerOptions();
                      markerOption.position(loction);
                      View markerView = LayoutInflater.from(mContext).inflate(R.layout.tracker_map_avatar_marker, mapView, false);
                      CircleImageView iconView = (CircleImageView) markerView.findViewById(R.id.markerIcon);
                      ImageView small_mic_icon = (ImageView) markerView.findViewById(R.id.small_mic_icon);
                      TextView oidTv = (TextView) markerView.findViewById(R.id.oidTv);
                      small_mic_icon.setVisibility(View.INVISIBLE);
                      TextView name = (TextView) markerView.findViewById(R.id.name);
                      name.setText(userName);
                      oidTv.setText(oid);
                      String headUrl = CommonUtil.getImagePath(bean.getHeadurl(), null, 0);
                      if (headUrl.equals("null") || headUrl.equals("") || headUrl.equals("(null)")) {
                        //如果用户头像为空的话，直接显示默认头像
                        if (trackerMarkersMap != null && (!trackerMarkersMap.containsKey(Integer.parseInt(userId)))) {
                          iconView.setImageResource(R.drawable.ic_default_head);
                          markerOption.icon(BitmapDescriptorFactory.fromView(markerView));
                          markerOption.setFlat(true);
                          Marker marker = aMap.addMarker(markerOption);
                          markerOption.zIndex(-1);
                          trackerMarkersMap.put(Integer.parseInt(userId), marker);
                        }
                      } else {
                        Glide.with(mContext).load(headUrl).listener(new RequestListener<Drawable>() {
                          @Override
                          public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The marker is added only when the avatar load finishes, which is
                            // later than this loop. The containsKey check stops a second marker
                            // for the same user when an earlier update's load already added one.
                            if (trackerMarkersMap != null && (!trackerMarkersMap.containsKey(Integer.parseInt(userId)))) {
                              iconView.setImageResource(R.drawable.ic_default_head);
                              markerOption.icon(BitmapDescriptorFactory.fromView(markerView));
                              markerOption.setFlat(true);
                              Marker marker = aMap.addMarker(markerOption);
                              markerOption.zIndex(-1);
                              trackerMarkersMap.put(Integer.parseInt(userId), marker);
                            }
                            return false;
                          }

                          @Override
                          public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (trackerMarkersMap != null && (!trackerMarkersMap.containsKey(Integer.parseInt(userId)))) {
                              iconView.setImageDrawable(resource);
                              markerOption.icon(BitmapDescriptorFactory.fromView(markerView));
                              markerOption.setFlat(true);
                              markerOption.zIndex(-1);
                              Marker marker = aMap.addMarker(markerOption);
                              trackerMarkersMap.put(Integer.parseInt(userId), marker);
                            }
                            return false;
                          }
                        }).into(iconView);
                      }
                    }
                  }
                }
              }
            } else if (traceType == 1) {
              //玩家
              if (distanceList == null) {
                distanceList = new ArrayList<>();
              }
              distanceList.clear();

              if (trackerLocationResultList != null) {
                trackerLocationResultList.clear();
              }

              if (dataResults != null && dataResults.size() > 0) {
                for (TeamUserLocationBean.DataBean.ResultsBean bean : dataResults) {
                  if (bean == null) {
                    continue;
                  }
                  String props = bean.getProps();
                  JSONObject propsObj = new JSONObject(props);
                  int traceTypeFlag = propsObj.optInt("traceType");
                  String traceFlagStr = String.valueOf(traceTypeFlag);
                  String userName = propsObj.optString("userName");
                  String userId = bean.getUserid();
                  if (serverCreateTimeMap.containsKey(userId)) {
                    //如果有这个用户在,如果最近更新时间小于地图上面记录过的serverCreateTime,就不刷新地图,否则就刷新地图
                    long updateTime = serverCreateTimeMap.get(userId);
                    if (bean.getServerrecvtime() < updateTime) {
                      continue;
                    } else {
                      if (bean.getServerrecvtime() != 0) {
                        serverCreateTimeMap.put(userId, bean.getServerrecvtime());
                      }
                    }
                  } else {
                    //如果没有这个用户,就保存最新的serverCreateTime,然后刷新地图
                    if (bean.getServerrecvtime() != 0) {
                      serverCreateTimeMap.put(userId, bean.getServerrecvtime());
                    }
                  }
                  if (userId.equals("0")) {
                    //只有userId是0,不想刷新地图
                    continue;
                  } else if (userId.equals(String.valueOf(UserInfoBean.getMyInfo().id))) {
                    //如果是自己,不想刷新地图
                    continue;
                  } else {
                    if (traceFlagStr.equals("-1") || traceFlagStr.equals("0")) {
                      //traceType为-1或0时不刷新地图
                      continue;
                    } else if (traceFlagStr.equals("2")) {
                      //如果此人是猎人,记录其经纬度和add到地图
                      if (!trackerLocationResultList.contains(bean)) {
                        trackerLocationResultList.add(bean);
                      }
                      LatLng nowLocation = new LatLng(Double.parseDouble(bean.getLatitude()), Double.parseDouble(bean.getLongitude()));
                      // The distance is in metres from myGPSLocation, which must already be set
                      // before locations arrive.
                      float distance = AMapUtils.calculateLineDistance(myGPSLocation, nowLocation);
                      distanceList.add(distance);
                      if (!allTrackerMarkersMap.containsKey(Integer.parseInt(userId))) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(nowLocation);
                        markerOptions.icon(BitmapDescriptorFactory.fromView(LayoutInflater.from(mActivity).inflate(R.layout.tracker_map_red_marker, mapView, false)));
                        markerOptions.setFlat(true);
                        markerOptions.anchor(0.5f, 0.5f);
                        markerOptions.zIndex(-1);
                        // The marker starts hidden and is then shown when isNeedAnimation is set,
                        // the hunter is within 100 m, or the user id is in
                        // boomedTrackerMarkersMap.
                        markerOptions.visible(false);
                        Marker marker = aMap.addMarker(markerOptions);
                        allTrackerMarkersMap.put(Integer.parseInt(userId), marker);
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
                        Animation animation = new TranslateAnimation(nowLocation);
                        animation.setDuration(1000);
                        marker.setAnimation(animation);
                        marker.startAnimation();
                      } else {
                       Marker marker = allTrackerMarkersMap.get(Integer.parseInt(userId));
                        if (marker != null) {
                          // An existing marker is hidden first and then shown again under the same
                          // rules as a new one.
                          marker.setVisible(false);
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
                          Animation animation = new TranslateAnimation(nowLocation);
                          animation.setDuration(1000);
                          marker.setAnimation(animation);
                          marker.startAnimation();
                        }
                      }
                    }
                  }
                }
              } else {
                // A response with no results clears the danger level.
                EventBus.getDefault().post(new DangerLevelEvent(-1));
                dangerLevel = -1;
              }
              // The danger level follows the nearest hunter in metres. Between 100 and 200
              // exclusive it moves to 0, and 0 up to 100 inclusive moves to 1. The warning and
              // level events are posted only when the level changes. Above 200 it resets to -1 and
              // posts on every response. Exactly 200 or exactly 0 changes nothing. Example: 150 m
              // after -1 gives level 0 and the 200 m warning, and a later 80 m gives level 1 and
              // the 100 m warning.
              if (distanceList != null && distanceList.size() > 0) {
                float realDistance = Collections.min(distanceList);
                if (realDistance > 100 && realDistance < 200) {
                  if (dangerLevel == -1) {
                    EventBus.getDefault().post(new DangerLevelEvent(0));
                    dangerLevel = 0;
                    MessageAnimationEvent event = new MessageAnimationEvent("two_hundred_meter", "小心！追踪者离你\n200m");
                    EventBus.getDefault().post(event);
                  } else if (dangerLevel == 1) {
                    EventBus.getDefault().post(new DangerLevelEvent(0));
                    dangerLevel = 0;
                    MessageAnimationEvent event = new MessageAnimationEvent("two_hundred_meter", "小心！追踪者离你\n200m");
                    EventBus.getDefault().post(event);
                  }
                } else if (realDistance > 0 && realDistance <= 100) {
                  if (dangerLevel == -1) {
                    MessageAnimationEvent event = new MessageAnimationEvent("one_hundred_meter", "快跑！追踪者离你\n100m");
                    EventBus.getDefault().post(event);
                    EventBus.getDefault().post(new DangerLevelEvent(1));
                    dangerLevel = 1;
                  } else if (dangerLevel == 0) {
                    MessageAnimationEvent event = new MessageAnimationEvent("one_hundred_meter", "快跑！追踪者离你\n100m");
                    EventBus.getDefault().post(event);
                    EventBus.getDefault().post(new DangerLevelEvent(1));
                    dangerLevel = 1;
                  }
                } else if (realDistance > 200) {
                  EventBus.getDefault().post(new DangerLevelEvent(-1));
                  dangerLevel = -1;
                }
              } else {
                EventBus.getDefault().post(new DangerLevelEvent(-1));
                dangerLevel = -1;
              }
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
        JSONObject obj = new JSONObject(response);
        int errorCode = obj.optInt("errorCode");
        String finishDesc = obj.optString("finishDesc", "");
        if (errorCode == 0) {
          int score = obj.optInt("message");
          if (taskSelectListener != null) {
            String display = StringUtils.isEmpty(finishDesc) ? getString(R.string.task_complete) : finishDesc;
            taskSelectListener.onLocationFinished(getCurrentLocationTask(), display, score);
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if (url.startsWith("api/mobile/base-tasks/next")) {
      try {
        JSONObject jObj = new JSONObject(response);
        int code = jObj.optInt("code");
        if (code == 0) {
          //服务器拿回来的下一个任务
          JSONObject data = jObj.optJSONObject("data");
          if (data != null) {
            // Writing back optString turns the value into a string before Gson reads the task.
            if (data.has("arModel")) {
              String arModelUrl = data.optString("arModel");
              data.put("arModel", arModelUrl);
            }
            if (data.has("newARModel")) {
              String newARModelUrl = data.optString("newARModel");
              data.put("newARModel", newARModelUrl);
            }
            TaskBean bean = TasktourApplication.getGson().fromJson(data.toString(), TaskBean.class);
            // A task without a status is treated as "unlock".
            if (bean.getStatus() == null || "null".equals(bean.getStatus()) || "".equals(bean.getStatus())) {
              bean.setStatus("unlock");
            }
            if (taskSelectListener != null) {
              // STORY tasks go to the listener. Other tasks open the detail fragment unless it is
              // already the current one, so it is not stacked twice.
              if ("STORY".equals(bean.type)) {
                taskSelectListener.onTaskSelected(bean);
              } else {
                Fragment fragment = TraceActivity.getCurrentFragment();
                if (fragment != null && "task_trace_detail".equalsIgnoreCase(fragment.getTag())) {
                  return;
                }
                mFragmentAppearListener.requestAppear("task_trace_detail", true, false, bean);
              }
            }
          } else {
            //没有下一个任务时，获取当前位置任务的得分
            HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), TraceFragment.this);
          }
        } else if (code == 10000 || code == 10003) {

        } else if (code == 10005) {
          getData();
        } else {
          ToastUtil.showToast(jObj.optString("message"));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (url.startsWith("api/mobile/team-task-progresses/create")) {
      if (getTrip() == null || getMyTeam() == null) {
        return;
      }
      LocationTaskBean locationTaskBean = null;
      if (mSelectedLocationTaskesMarker != null) {
        locationTaskBean = mSelectedLocationTaskesMarker.mLocationTaskBean;
      }
      try {
        JSONObject obj = new JSONObject(response);
        int errorCode = obj.optInt("errorCode", 0);
        if (errorCode == 1) {
          JSONObject data = obj.optJSONObject("data");
          if (data != null) {
            int taskLocationId = data.optInt("taskLocationId", 0);
            if (locationTaskBean != null) {
              TraceActivity.setCurrentLocationTask(locationTaskBean);
              // Content modes 0 and 1 open the task list, while 2 and 3 fetch the next base task.
              // Other modes do nothing.
              if (locationTaskBean.getContentMode() == 0 || locationTaskBean.getContentMode() == 1) {
                if (mFragmentAppearListener != null) {
                  mFragmentAppearListener.requestAppear("trace_task_list", true, false);
                }
              } else if (locationTaskBean.getContentMode() == 2 || locationTaskBean.getContentMode() == 3) {
                HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), locationTaskBean.getId(), getMyTeam(), TraceFragment.this);
              }
            }
          }
        } else if (errorCode == 2) {
          getData();
        } else {
          if (locationTaskBean != null) {
            TraceActivity.setCurrentLocationTask(locationTaskBean);
            if (locationTaskBean.getContentMode() == 0 || locationTaskBean.getContentMode() == 1) {
              if (mFragmentAppearListener != null) {
                mFragmentAppearListener.requestAppear("trace_task_list", true, false);
              }
            } else if (locationTaskBean.getContentMode() == 2 || locationTaskBean.getContentMode() == 3) {
              HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), locationTaskBean.getId(), getMyTeam(), TraceFragment.this);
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
        JSONObject obj = new JSONObject(response);
        // A missing errorCode counts as -1, which neither resumes a task nor restarts the timer.
        int errorCode = obj.optInt("errorCode", -1);
        if (errorCode == 0) {
          JSONObject data = obj.optJSONObject("data");
          long locationTaskId = data.optLong("locationTaskId", 0);
          // A locationTaskId of 0 means there is no task to resume.
          if (locationTaskId != 0) {
            LocationTaskBean locationTask = getTrip().findLocationById(locationTaskId);
            TraceActivity.setCurrentLocationTask(locationTask);
            if (locationTask.getContentMode() == 0 || locationTask.getContentMode() == 1) {
              if (mFragmentAppearListener != null) {
                mFragmentAppearListener.requestAppear("trace_task_list", true, false);
              }
            } else if (locationTask.getContentMode() == 2 || locationTask.getContentMode() == 3) {
              HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), locationTask.getId(), getMyTeam(), TraceFragment.this);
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
        JSONObject jObj = new JSONObject(response);
        if (jObj.optInt("code") == 0) {
          if (mListener != null) {
            mListener.onTripFinished(10000);
          }
        }
      } catch (JSONException e) {
        // Unlike the other branches, a parse error here is rethrown.
        throw new RuntimeException(e);
      }
    } else if (url.startsWith("api/mobile/location-tasks/listAndStatus")) {
      if (getTrip() == null || getMyTeam() == null) {
        return;
      }
      parserStatusOfLocationTaskes(response);
      if (mPagerAdapter == null) {
        // The adapter is created once. Later responses replace its data, and a trip that is
        // already loaded is passed on at creation.
        mPagerAdapter = new TracePageViewAdapter(getContext(), mCanDoCardLocationTaskBeans, saftyTime, mCreatedType);
        if (mTrip != null) {
          mPagerAdapter.setTripBean(mTrip);
        }
        mPagerAdapter.setOnLocationSelectListener(this);
        location_taskes_pager.setAdapter(mPagerAdapter);
      } else {
        mPagerAdapter.setDataList(mCanDoCardLocationTaskBeans);
        mPagerAdapter.notifyDataSetChanged();
      }
      // traceType 0 and 2 refresh tracker markers, and all other types refresh the normal markers.
      if (traceType == 0 || traceType == 2) {
        refreshTrackerMarker();
      } else {
        refreshMarkersToMap();
      }
      if (this.mListener != null) {
        mListener.onRefreshDataFinished();
      }

      // A saved story response with status 0 and a non-zero locationTaskId resumes that task and
      // returns before the auto-receive timer starts. A missing status defaults to 1, so it does
      // not resume. The timer starts only when nothing is resumed.
      if (this.taskStoryInfo != null && !"null".equals(taskStoryInfo) && !"".equals(taskStoryInfo)) {
        try {
          JSONObject taskStoryInfoObj = new JSONObject(taskStoryInfo);
          long locationTaskId = taskStoryInfoObj.optLong("locationTaskId", 0);
          long taskId = taskStoryInfoObj.optLong("taskId", 0);
          long taskStatus = taskStoryInfoObj.optLong("status", 1);
          if (taskStatus == 0 && locationTaskId != 0) {
            LocationTaskBean locationTask = getTrip().findLocationById(locationTaskId);
            TraceActivity.setCurrentLocationTask(locationTask);
            if (locationTask.getContentMode() == 0 || locationTask.getContentMode() == 1) {
              TaskBean task = locationTask.getPreconditionTask();
              if (task != null && task.getId().longValue() == taskId) {
                if (mFragmentAppearListener != null) {
                  mFragmentAppearListener.requestAppear("task_trace_detail", true, false, task);
                }
              } else {
                if (mFragmentAppearListener != null) {
                  mFragmentAppearListener.requestAppear("trace_task_list", true, false);
                }
              }
            } else if (locationTask.getContentMode() == 2 || locationTask.getContentMode() == 3) {
              HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), locationTask.getId(), getMyTeam(), TraceFragment.this);
            }
            return;
          }

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      startAutoReceiveLocationTimer();
    } else if (url.startsWith("api/mobile/trace-use-equip")) {
      //该响应无需处理
    } else if (url.startsWith("api/mobile/story/getTaskStoryGo")) {
      if (getTrip() == null) {
        return;
      }
      // The story response is kept and read once the location task list comes back.
      this.taskStoryInfo = response;
      //刷新任务列表
      long lastUpdateDate = 0;
      // lastUpdateDate comes from the first location task and is 0 when the trip has none.
      if (getTrip().getLocationTasks() != null && getTrip().getLocationTasks().size() != 0) {
        lastUpdateDate = getTrip().getLocationTasks().get(0).getTripUpdateDate();
      }
      HttpRequestHelper.getInstance().getLocationTaskListStatus(getTrip(), getMyTeam(), lastUpdateDate, TraceFragment.this);
    } else if (url.startsWith("api/mobile/trace-team-trip-summary")) {
      // Each summary response requests the next summary unless the plot dialog is showing, so
      // summaries keep polling. getMyTeam must be non-null here. An empty location task list on
      // the trip is refilled from the database first.
      if (getTrip() != null) {
        if (getTrip().getLocationTasks() == null || getTrip().getLocationTasks().size() == 0) {
          getTrip().setLocationTasks(DBManager.getInsatance().getAllLocatontasksByModelId(getTrip().getMyTripModelId()));
        }
        if (!isShowPlotDialog()) {
          HttpRequestHelper.getInstance().getTripSummary(getTrip().getId(), getMyTeam().getId(), TraceFragment.this);
        }
      }
      q.j(response);
      traceTeamTripSummary = new Gson().fromJson(response, TraceTeamTripSummary.class);
      if (traceTeamTripSummary.getCode() == 0) {
        TraceTeamTripSummary.DataBean data = traceTeamTripSummary.getData();
        traceType = data.getMyType();//1:玩家；2：猎人
        saftyTime = data.getSaftyTime();
        if (mPagerAdapter != null) {
          mPagerAdapter.setSaftyTime(saftyTime);
        }
        hideCooling = data.getHideCooling();
        // A radius of 0 falls back to 50 for the boomed fence and 30 for mine contact. The rate is
        // in seconds and converted to milliseconds, so an r_rate of 3 gives 3000. A result of 0 or
        // less becomes 1000.
        boomedRange = data.getL_radis() == 0 ? 50 : data.getL_radis();
        touchRange = data.getT_radis() == 0 ? 30 : data.getT_radis();
        searchRate = data.getR_rate() * 1000;
        searchRate = searchRate <= 0 ? 1000 : searchRate;
        searchHandler.sendEmptyMessage(1);

        // The fence is drawn at most once, because hasGameFence is set after drawing. It is also
        // drawn only while cushionTime is not positive, and the pen's own cushionTime is stored
        // afterwards. A polygon needs at least three points.
        if (!hasGameFence && data.getMapPen() != null && cushionTime <= 0) {
          try {
            JSONObject mapPenObj = new JSONObject(data.getMapPen());
            if (mapPenObj.has("pen")) {
              JSONArray mapPenArray = mapPenObj.optJSONArray("pen");
              if (mapPenArray != null && mapPenArray.length() >= 3) {
                List<DPoint> latLngList = new ArrayList<>();
                for (int i = 0; i < mapPenArray.length(); i++) {
                  JSONArray latLonData = (JSONArray) mapPenArray.get(i);
                  // Coordinates are cast to Double, so each must arrive as a decimal JSON number.
                  // A whole-number value would not pass the cast, and that is not a JSONException.
                  double latF = (Double) latLonData.get(0);
                  double lonF = (Double) latLonData.get(1);
                  latLngList.add(new DPoint(lonF, latF));
                }
                borderColor = mapPenObj.optString("borderColor");
                fillColor = mapPenObj.optString("fillColor");
                borderOpacity = mapPenObj.optInt("borderOpacity");
                fillOpacity = mapPenObj.optInt("fillOpacity");
                borderWidth = mapPenObj.optInt("borderWidth");
                borderType = mapPenObj.optInt("borderType");
                cushionTime = mapPenObj.optInt("cushionTime");
                drawPolygon(latLngList);
                hasGameFence = true;
              }
            }
          } catch (JSONException e) {
            XToastUtil.showTextToast(mActivity, "围栏数据加载失败");
            e.printStackTrace();
          }
        }

        List<TraceTeamTripSummary.DataBean.MinesBean> minesBeanList = data.getMines();
        if (minesBeanList != null && minesBeanList.size() > 0) {
          if (traceType == 1) {
            //玩家
            for (TraceTeamTripSummary.DataBean.MinesBean bean : minesBeanList) {
              // Markers are keyed by equipId. boomMarkersMap1 keeps the first marker stored for
              // each equipId.
              if (bean.getUserId() == UserInfoBean.getMyInfo().getId() && bean.getStatus() != 1 && bean.getStatus() != 2) {
                //只处理自己布下且状态不是1或2的雷
                if (!boomMarkersMap.containsKey(bean.getEquipId())) {
                  LatLng newLatLng = new LatLng(bean.getLat(), bean.getLon());
                  MarkerOptions markerOptions = new MarkerOptions();
                  markerOptions.position(newLatLng);
                  View markerView = LayoutInflater.from(mActivity).inflate(R.layout.tracker_map_marker, mapView, false);
                  ImageView iconView = (ImageView) markerView.findViewById(R.id.markerIcon);
                  iconView.setImageResource(R.mipmap.ic_boom);
                  markerOptions.icon(BitmapDescriptorFactory.fromView(markerView));
                  markerOptions.setFlat(false);
                  markerOptions.anchor(0.5f, 0.5f);
                  markerOptions.zIndex(-2);
                  Marker marker = aMap.addMarker(markerOptions);
                  boomMarkersMap.put(bean.getEquipId(), marker);
                  if (!boomMarkersMap1.containsKey(bean.getEquipId())) {
                    boomMarkersMap1.put(bean.getEquipId(), marker);
                  }
                }
                String equipId = bean.getEquipId();
                // Each of this user's mines gets one red circle of touchRange, added only once per
                // equipId.
                if (!boomCirclesMap.containsKey(equipId)) {
                  LatLng newLatLng = new LatLng(bean.getLat(), bean.getLon());
                  Circle circle = aMap.addCircle(new CircleOptions().
                          center(newLatLng).
                          radius(touchRange).
                          strokeColor(getResources().getColor(R.color.red_bg_1594F)).
                          fillColor(getResources().getColor(R.color.red_bg_1594F))
                          .strokeWidth(0.5f));
                  boomCirclesMap.put(equipId, circle);
                }
              }
            }
          } else if (traceType == 2) {
            //猎人
            repair = data.getRepair();
            // A positive repair value posts the repair event before the boomed location is
            // restored.
            if (repair > 0) {
              TrackerBtnUnUseEvent scanEvent = new TrackerBtnUnUseEvent();
              scanEvent.setRepair(1);
              EventBus.getDefault().post(scanEvent);
              //先读取缓存中记录的被炸位置
              double boomedLocationLat = 0;
              double boomedLocationLon = 0;
              // The boomed position saved in preferences is read first. A mine whose touchers
              // include this user then overrides it.
              if (SPUtils.getInstance("BOOMED_GEOFENCE").contains("BOOMED_GEOFENCE_LAT")) {
                String latString = SPUtils.getInstance("BOOMED_GEOFENCE").getString("BOOMED_GEOFENCE_LAT");
                boomedLocationLat = Double.parseDouble(latString);
              }
              if (SPUtils.getInstance("BOOMED_GEOFENCE").contains("BOOMED_GEOFENCE_LON")) {
                String lonString = SPUtils.getInstance("BOOMED_GEOFENCE").getString("BOOMED_GEOFENCE_LON");
                boomedLocationLon = Double.parseDouble(lonString);
              }
              for (TraceTeamTripSummary.DataBean.MinesBean bean : data.getMines()) {
                String touchers = bean.getTouchers();
                if (touchers == null || touchers.equals("null") || touchers.equals("")) {
                  continue;
                }
                // touchers is a comma-separated id list matched by exact string. With "12, 34" the
                // second entry is " 34" and will not equal "34".
                List<String> touchPlayers = Arrays.asList(touchers.split(","));
                if (touchPlayers.contains(String.valueOf(UserInfoBean.getMyInfo().getId()))) {
                  boomedLocationLat = bean.getLat();
                  boomedLocationLon = bean.getLon();
                  MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("tracemine", "触发地雷\n请在红圈内修复", bean.getEquipId());
                  Message boomMessage = Message.obtain();
                  boomMessage.what = 1;
                  Bundle bundle1 = new Bundle();
                  bundle1.putDouble("lat", boomedLocationLat);
                  bundle1.putDouble("lon", boomedLocationLon);
                  boomMessage.setData(bundle1);
                  boomBoundsHandler.sendMessage(boomMessage);
                  EventBus.getDefault().post(messageAnimationEvent);
                  // Only the first mine this user touched drives the boomed location, message and
                  // handler call.
                  break;
                }
              }
              // The fence goes in only when both coordinates are positive, so 0 means no boomed
              // location was found in preferences or the mines.
              if (boomedLocationLat > 0 && boomedLocationLon > 0) {
                DPoint dPoint = new DPoint();
                dPoint.setLatitude(boomedLocationLat);
                dPoint.setLongitude(boomedLocationLon);
                if (mGeoFenceClient != null) {
                  mGeoFenceClient.addGeoFence(dPoint, boomedRange, "boomed_id");
                }
              }
            }

            // Every mine not in status 1 gets a contact fence of touchRange, keyed by its equipId.
            // This runs on each summary response.
            for (TraceTeamTripSummary.DataBean.MinesBean bean : minesBeanList) {
              if (bean.getStatus() == 1) {
                //status为1的雷不添加围栏
                continue;
              }
              DPoint dPoint = new DPoint();
              dPoint.setLatitude(bean.getLat());
              dPoint.setLongitude(bean.getLon());
              String equipId = bean.getEquipId();
              if (mGeoFenceClient != null) {
                mGeoFenceClient.addGeoFence(dPoint, touchRange, equipId);
              }
            }
          }
        }

      }

      // 从缓存中取出未提交的地雷记录,如果有值则重新提交
      if (getTrip() != null)  {
        MMKV mmkv = MMKV.mmkvWithID("trace_mine_not_boom");
        if (mmkv.contains("isTraceMine_" + getTrip().getId())) {
          String traceMineCustomId = mmkv.decodeString("isTraceMine_" + getTrip().getId(), "");
          if (!"".equals(traceMineCustomId) && !"null".equals(traceMineCustomId)) {
            String traceMineJson = mmkv.decodeString("trace_mine_not_boom_" + traceMineCustomId);
            if (traceMineJson != null) {
              try {
                JSONObject traceMineObj = new JSONObject(traceMineJson);
                String customId = traceMineObj.optString("customId");
                requestTraceMine(customId, traceMineObj.optDouble("lat"), traceMineObj.optDouble("lon"), "serverPoint");
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }
        }
      }
    }
  }
}
