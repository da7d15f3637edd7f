/*
 * Shows the end-of-game detail for one player: the header, a map of their track, and the distance
 * they covered. onCreate reads trip, team and player fields from the launching Intent, sets up the
 * map, and styles the header by traceType. It then calls initView, which fires two requests that
 * share the listener callback. A track response fills mOriginList and posts to the handler, which
 * draws a smoothed polyline, fits the camera, adds an avatar marker and saves a screenshot named
 * by trip id and user id; an empty track instead shows that saved PNG. A distance response is
 * shown in metres or kilometres.
 */
package cn.com.elnetor.app.itasktour.cathchmore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.PathSmoother;
import cn.com.elnetor.app.itasktour.view.RoundImageView;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.request.RequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

import com.bumptech.glide.load.engine.GlideException;

public class GrabGameOverPersonDetailActivity extends BaseActivity {

    /**
     * Keys for the parcelable and int extras; the other extras are read with literal keys such as
     * "name" and "userId".
     */
    private final String ARG_TRIP_BEAN = "ARG_TRIP_BEAN";
    private final String ARG_TEAM_INFO_BEAN = "ARG_TEAM_INFO_BEAN";
    private final String ARG_TRACE_TYPE = "ARG_TRACE_TYPE";
    private final String ARG_CREATED_TYPE = "ARG_CREATED_TYPE";
    private TeamInfoBean myTeam;
    private TripBean mTrip;
    private int traceType;
    private int mCreatedType;
    private RelativeLayout bacRl;
    private ImageView backMap;
    private RoundImageView avatarIv;
    private TextView oidTv;
    private TextView nameTv;
    private TextView timeTv;
    private TextView distanceIntroduceTv;
    private TextView distanceTv;
    private ImageView statusIv;
    private ImageView mapIv;
    private MapView mapView;
    private RelativeLayout loadingRl;

    private String name;
    private String oid;
    private String avatar;
    private long userId;
    /**
     * Stays 0 when the Intent has no "status" extra, and onCreate then shows no status image.
     */
    private int status;//1-已抓捕，2-已逃亡，3~7-违规
    /**
     * Only shown when traceType is 2, as the count in timeTv.
     */
    private int catchNum;
    /**
     * Only shown when traceType is 1.
     */
    private String time;

    private TraceTeamTripSummary traceTeamTripSummary;

    /**
     * Set to 4 passes in onCreate; it smooths the raw track before drawing.
     */
    private PathSmoother mPathSmoothTool;
    /**
     * Rebuilt on each track response and read by the handler, so it holds only the points from the
     * latest response.
     */
    private List<LatLng> mOriginList;

    /**
     * Assigned in pathOptimize to the drawn smoothed track.
     */
    private Polyline mKalmanPolyline;

    /**
     * Taken from mapView in onCreate before initView starts the requests, so every response
     * handler can draw on it.
     */
    private AMap aMap = null;
    /**
     * Passed through Color.parseColor for the polyline colour.
     */
    private String smoothColor = "#44A7E4";
    private LottieAnimationView distanceProgressBar;
    /**
     * Both requests share this callback and are told apart by URL prefix. onError and onBadNetwork
     * do nothing, so on failure the loading overlay and distance progress stay visible.
     */
    private ApiCallback listener = new ApiCallback() {
        @Override
        public void onError(String errorCode, String url, int method) {

        }

        @Override
        public void onSuccess(String json, String url, int method) {
            if (url.startsWith(HttpRequestHelper.teamUserTrackUrl)) {
                JSONObject jsonObject;
                try {
                    // A fresh list per response, so a repeated response never appends to an
                    // earlier track.
                    mOriginList = new ArrayList<LatLng>();
                    jsonObject = new JSONObject(json);
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            JSONArray results = data.optJSONArray("results");
                            if (results != null) {
                                if (results.length() > 0) {
                                    mapIv.setVisibility(View.GONE);
                                    mapView.setVisibility(View.VISIBLE);
                                    for (int i=0; i<results.length(); i++) {
                                        // Each entry is a "lat-lng" string split on '-'; for
                                        // example "30.25-120.16" gives latitude 30.25 and
                                        // longitude 120.16.
                                        String point = (String) results.get(i);
                                        String[] points = point.split("-");
                                        double latitude = Double.parseDouble(points[0]);
                                        double longitude = Double.parseDouble(points[1]);
                                        LatLng latLng = new LatLng(latitude, longitude);
                                        mOriginList.add(latLng);
                                    }
                                    // Drawing is posted to the handler; the handler does not check
                                    // the message number.
                                    handler.sendEmptyMessage(1);
                                } else {
                                    // Same path that mapScreenShot writes, so a screenshot saved
                                    // on an earlier visit for this trip and user stands in for an
                                    // empty track.
                                    File file = new File(getExternalFilesDir("mapScreenShot").getPath() + "/map_screen_" + mTrip.getId() + "_" + userId + ".png");
                                    if (FileUtils.isFileExists(file)) {
                                        Uri uri = Uri.fromFile(file);
                                        Glide.with(GrabGameOverPersonDetailActivity.this).asBitmap().load(uri).into(mapIv);

                                        mapView.setVisibility(View.GONE);
                                        mapIv.setVisibility(View.VISIBLE);
                                    } else {
                                        // With neither a track nor a saved image, a toast is shown
                                        // and the map stays visible with nothing drawn.
                                        XToastUtil.showTraceTextToast(GrabGameOverPersonDetailActivity.this, "获取轨迹信息错误");
                                        mapView.setVisibility(View.VISIBLE);
                                        mapIv.setVisibility(View.GONE);
                                    }
                                }
                                // Runs only when a results array exists, empty or not; a non-200
                                // code or missing data leaves the loading overlay up.
                                loadingRl.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith(HttpRequestHelper.teamUserDistanceUrl)) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(json);
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            String distance = data.optString("distance");
                            // Below 1000 the value is rounded to whole metres, for example "856.4"
                            // becomes "856m". Otherwise it is divided by 1000 and rounded half-up
                            // to two places: "12345.678" becomes 12.35 and shows "12.35km", while
                            // "2000" shows "2.0km" because the double keeps one decimal.
                            if (Double.parseDouble(distance) < 1000) {
                                double doubleValue = BigDecimal.valueOf(Double.parseDouble(distance)).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
                                // Math.round turns the already-rounded double into a long, so no
                                // ".0" is shown.
                                distanceTv.setText(Math.round(doubleValue) + "m");
                            } else {
                                double doubleValue = BigDecimal.valueOf(Double.parseDouble(distance)/1000).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                distanceTv.setText(doubleValue + "km");
                            }
                            // Hidden only when data is present; other outcomes leave the progress
                            // animation running.
                            distanceProgressBar.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onBadNetwork(String url) {

        }

        @Override
        public void onRequest(String url, boolean isShowProgress, boolean isCancel) {

        }
    };

    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity, and
     * map and view calls happen there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // An empty list draws nothing; the response handler only posts after adding points.
            if (mOriginList.size() > 0) {
                // Draws the smoothed track and starts the camera fit before the marker is built.
                pathOptimize(mOriginList);

                final MarkerOptions markerOption = new MarkerOptions();
                // The marker sits on the last raw point, centred on it.
                markerOption.position(mOriginList.get(mOriginList.size() - 1));
                markerOption.anchor(0.5f, 0.5f);
                // The map is given as parent only for layout parameters; the view is never
                // attached and serves as an icon source.
                final View markerView = LayoutInflater.from(GrabGameOverPersonDetailActivity.this).inflate(R.layout.grab_game_over_person_detail_map_marker_view, mapView, false);
                RoundImageView roundImageView = markerView.findViewById(R.id.avatar);
                // The marker is added only inside the Glide callbacks, after the avatar or the
                // default head is in the view, because fromView captures the view as it is then.
                // The screenshot is scheduled after the marker, so the saved image includes it.
                // Returning false lets Glide carry on with its usual handling.
                Glide.with(GrabGameOverPersonDetailActivity.this).load(CommonUtil.getImagePath(avatar,null,-1)).addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        roundImageView.setImageResource(R.drawable.ic_default_head);
                        markerOption.icon(BitmapDescriptorFactory.fromView(markerView));
                        markerOption.setFlat(true);//Marker平贴地图效果
                        aMap.addMarker(markerOption);

                        mapScreenShort();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        roundImageView.setImageDrawable(resource);
                        markerOption.icon(BitmapDescriptorFactory.fromView(markerView));
                        markerOption.setFlat(true);//Marker平贴地图效果
                        aMap.addMarker(markerOption);

                        mapScreenShort();
                        return false;
                    }
                }).into(roundImageView);
            }
        }
    };

    /**
     * 优化路线纠偏
     */
    public List<LatLng> pathOptimize(List<LatLng> originList) {
        // The polyline uses the smoothed points, but the camera bounds use the raw points.
        List<LatLng> pathoptimizeList  = mPathSmoothTool.smooth(originList);
        //绘制轨迹
        mKalmanPolyline = aMap.addPolyline(new PolylineOptions().addAll(pathoptimizeList)
                .color(Color.parseColor(smoothColor)));

        // Fits all raw points with 100 px padding over a 200 ms animation; the finish and cancel
        // callbacks do nothing.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(getBounds(originList), 100), 200, new AMap.CancelableCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onCancel() {
            }
        });

        return pathoptimizeList;
    }

    /**
     * Includes every point, so the bounds cover the whole raw track.
     */
    private LatLngBounds getBounds(List<LatLng> pointList) {
        LatLngBounds.Builder b = LatLngBounds.builder();
        if (pointList == null) {
            return b.build();
        }
        for (int i = 0; i < pointList.size(); i++) {
            b.include(pointList.get(i));
        }
        return b.build();
    }

    private void initView(){
        // Both requests start together and may return in either order; each updates its own views.
        // mTrip and myTeam must have come from the Intent, or these calls throw.
        HttpRequestHelper.getInstance().getTeamOneUserTrack(mTrip.getId(), userId, myTeam.getId(), listener);
        HttpRequestHelper.getInstance().getTeamOneUserDistance(mTrip.getId(), userId, myTeam.getId(), listener);
    }

    private void mapScreenShort() {
        // The 500 ms delay is longer than the 200 ms camera animation started in pathOptimize, so
        // the capture runs after that animation would have finished.
        statusIv.postDelayed(new Runnable() {
            @Override
            public void run() {
                aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                    /**
                     * 根据需求重写以下方法
                     */
                    @Override
                    public void onMapScreenShot(android.graphics.Bitmap bitmap) {

                    }

                    @Override
                    public void onMapScreenShot(android.graphics.Bitmap bitmap, int status) {
                        SimpleDateFormat pattern = new SimpleDateFormat("yyyyMMddHHmmss");
                        // A null bitmap saves nothing, so any earlier file stays.
                        if (null == bitmap) {
                            return;
                        }
                        FileOutputStream fos;
                        try {
                            // Overwrites the single file for this trip and user, the file the
                            // empty-track branch loads.
                            fos = new FileOutputStream(getExternalFilesDir("mapScreenShot").getPath() + "/map_screen_" + mTrip.getId() + "_" + userId + ".png");
                            //通过io流的方式来压缩保存图片
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            // Flush and close are caught separately, so a failed flush still tries
                            // to close the stream.
                            try {
                                fos.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 500);
    }

    /**
     * Order matters: the privacy flags are set before mapView.onCreate, getMap follows onCreate,
     * and initView runs last, once aMap, mTrip and the other fields are set.
     */
    @Override
    @SuppressLint("UseCompatLoadingForDrawables")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_game_over_person_detail);

        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor(R.color.main_black).init();

        bacRl = findViewById(R.id.bacRl);
        backMap = findViewById(R.id.backMap);
        avatarIv = findViewById(R.id.avatar);
        oidTv = findViewById(R.id.oidTv);
        nameTv = findViewById(R.id.name);
        timeTv = findViewById(R.id.time);
        distanceIntroduceTv = findViewById(R.id.distanceIntroduce);
        distanceTv = findViewById(R.id.distance);
        statusIv = findViewById(R.id.statusIv);
        mapIv = findViewById(R.id.mapIv);
        mapView = findViewById(R.id.road_help_map);
        loadingRl = findViewById(R.id.loadingRl);
        distanceProgressBar = findViewById(R.id.distanceProgressBar);

        MapsInitializer.updatePrivacyShow(this, true, true);
        MapsInitializer.updatePrivacyAgree(this, true);

        mapView.onCreate(savedInstanceState);

        //初始化AMap对象
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        // All gestures are off, so the view stays on the camera fit from pathOptimize.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setZoomGesturesEnabled(false);
        aMap.getUiSettings().setScrollGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);

        final Intent intent = getIntent();
        if(intent != null){
            mTrip = intent.getParcelableExtra(ARG_TRIP_BEAN);
            myTeam = intent.getParcelableExtra(ARG_TEAM_INFO_BEAN);
            // Defaults to -1; any value other than 1 or 2 skips the header styling and leaves the
            // layout defaults.
            traceType = intent.getIntExtra(ARG_TRACE_TYPE, -1);
            mCreatedType = intent.getIntExtra(ARG_CREATED_TYPE, -1);
            name = intent.getStringExtra("name");
            oid = intent.getStringExtra("oid");
            avatar = intent.getStringExtra("avatar");
            // Read as an int and widened to long; a missing extra gives 0.
            userId = intent.getIntExtra("userId", 0);
            if (intent.hasExtra("status")) {
                status = intent.getIntExtra("status", -1);
            }
            if (intent.hasExtra("time")) {
                time = intent.getStringExtra("time");
            }
            if (intent.hasExtra("catchNum")) {
                catchNum = intent.getIntExtra("catchNum", 0);
            }
        }

        // mTrip is used here directly, so launching without the trip extra throws.
        CustomMapStyleOptions mapCustomStyleOption = CommonUtil.getMapCustomStyleOption(this, mTrip.getMapStyle());
        aMap.setCustomMapStyle(mapCustomStyleOption);

        mPathSmoothTool  = new PathSmoother();
        mPathSmoothTool.setPasses(4);//纠偏

        if (traceType == 1) {
            bacRl.setBackground(getResources().getDrawable(R.mipmap.main_bg));
            oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);

            timeTv.setText(time);
            statusIv.setVisibility(View.VISIBLE);

            Glide.with(GrabGameOverPersonDetailActivity.this).asBitmap().load(CommonUtil.getImagePath(avatar,null,-1)).placeholder(R.drawable.ic_default_head).error(R.drawable.ic_default_head).into(avatarIv);

            // Status values 1, 2 and 3 to 7 each pick an image; 0 or any other value leaves
            // statusIv empty.
            if (status != 0) {
                if (status == 1) {
                    Glide.with(this).asBitmap().load(R.mipmap.ic_game_over_person_detail_captured).into(statusIv);
                } else if (status == 2) {
                    Glide.with(this).asBitmap().load(R.mipmap.ic_game_over_person_detail_escape).into(statusIv);
                } else if (status == 3 || status == 4 || status == 5 || status == 6 || status == 7) {
                    Glide.with(this).asBitmap().load(R.mipmap.ic_game_over_person_detail_break_rule).into(statusIv);
                }
            }
            distanceIntroduceTv.setText("逃亡距离");
        } else if (traceType == 2) {
            bacRl.setBackground(getResources().getDrawable(R.mipmap.main_red_bg));
            oidTv.setBackgroundResource(R.drawable.oid_tracker_bac_shape);

            Glide.with(GrabGameOverPersonDetailActivity.this).asBitmap().load(CommonUtil.getImagePath(avatar,null,-1)).placeholder(R.drawable.ic_default_head).error(R.drawable.ic_default_head).into(avatarIv);

            // The "zombie" play model changes the count label only; the number shown is still
            // catchNum.
            if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                timeTv.setText("感染 " + catchNum + " 人");
            } else {
                timeTv.setText("抓捕 " + catchNum + " 人");
            }
            statusIv.setVisibility(View.GONE);
            distanceIntroduceTv.setText("追捕距离");
        }
        nameTv.setText(name);
        // The logged-in user's own entry gets a distinct name colour.
        if (userId == UserInfoBean.getMyInfo().getId()) {
            nameTv.setTextColor(getColor(R.color.user_myself_text_color));
        } else {
            nameTv.setTextColor(getColor(R.color.white));
        }
        // An empty oid hides its label instead of showing a blank badge.
        if (StringUtils.isEmpty(oid)) {
            oidTv.setVisibility(View.GONE);
        } else {
            oidTv.setVisibility(View.VISIBLE);
            oidTv.setText(oid);
        }

        backMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Starts the requests only now, after the map and every Intent field are ready.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MapView needs each activity lifecycle call forwarded to it; these four overrides do
        // that.
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
