package cn.com.elnetor.app.itasktour.catchone.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.blankj.utilcode.util.j_2;
import com.blankj.utilcode.util.x_2;
import com.blankj.utilcode.util.z_2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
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

import config.AppConfig;

import app.net.HttpRequestHelper;

/**
 * Trip map screen built on AMap. It draws image overlays and a view limit from the trip config, a
 * border polygon and the user's location dot, and sorts location-task markers by whether they are
 * on screen.
 */
public class TraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener
        , OnLocationSelectListener, OnCompassFragmentListener {

    private MapView mapView;
    private ImageView trace_locate_my_position;

    private int traceType;
    private AMap aMap;


    private boolean mapIninted;

    private int borderOpacity;
    private String borderColor;
    private int fillOpacity;
    private String fillColor;
    private int borderType;
    private int borderWidth;
    private Polygon polygon;
    private int mapStyle;
    /**
     * A non-zero value blocks recentering for traceType 2.
     */
    public int repair;
    private LatLng myGPSLocation;


    private MyLocationStyle myLocationStyle;


    private List<LocationTaskesMarker> mVisibleLocationMarkers = new ArrayList<>();//地图标记里所有的点
    private List<LocationTaskesMarker> mCanDoLocationTaskBeans = new ArrayList<>();//所有可以做的任务

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        if (getTrip() != null) {
            String tripId = String.valueOf(getTrip().getId());
            if (!StringUtils.isEmpty(tripId)) {
                HttpRequestHelper.getInstance().getSimpleTripDetailById(tripId, this);
            }
        }

        trace_locate_my_position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 800 ms of the previous one are ignored.
                if (ClickUtils.isFastClick(v, 800L)) {
                    return;
                }
                // Type 1 always recenters. Type 2 recenters only while repair is 0 and shows a
                // waiting toast otherwise. Other types do nothing.
                if (traceType == 1) {
                    if (myGPSLocation != null) {
                        SoundManager.getInstance(mActivity).playSoundEffect(6);
                        aMap.animateCamera(CameraUpdateFactory.changeLatLng(myGPSLocation), 500, null);
                    }
                } else if (traceType == 2) {
                    if (repair == 0) {
                        if (myGPSLocation != null) {
                            SoundManager.getInstance(mActivity).playSoundEffect(6);
                            aMap.animateCamera(CameraUpdateFactory.changeLatLng(myGPSLocation), 500, null);
                        }
                    } else {
                        XToastUtil.showTraceTextToast(mActivity, "请等待修复完成");
                    }
                }
            }
        });
    }

    /**
     * @description 初始化地图
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // The camera moves to this fixed default centre on every call, even when the rest of the
        // setup is skipped.
        aMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(31.230525, 121.473667)));
        // Without a context the fragment is detached, so no further setup is done.
        if (getContext() == null) return;
        if (getTrip() == null || mapIninted) {
            return;// 已经初始化过了
        }
        if (getTrip() == null) {
            return;
        }
        initMapSetting(getTrip());
        aMap.setMyLocationEnabled(true);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);

        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        // This mode keeps locating and rotates the icon with the heading, but does not move the
        // camera. Recentering happens only through the locate button.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        LayoutInflater from = LayoutInflater.from(mActivity);
        View j_view = from.inflate(R.layout.trace_map_my_position, mapView, false);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(j_view));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
        myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
        myLocationStyle.anchor(0.5f, 0.5f);// 设置点的锚点
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        myLocationStyle.showMyLocation(getTrip().getTripConfigBean().getShowMe());
        // The locate button follows the showMe flag. INVISIBLE keeps its layout space.
        if (getTrip().getTripConfigBean().getShowMe()) {
            trace_locate_my_position.setVisibility(View.VISIBLE);
        } else {
            trace_locate_my_position.setVisibility(View.INVISIBLE);
        }
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style

        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // The first map-loaded callback only installs this second listener. The zoom cap
                // below is therefore set on a later map-loaded event, not on the first one.
                aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                    @Override
                    public void onMapLoaded() {
                        if (StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {
                            aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                        } else {
                            float zoomLevel = aMap.getCameraPosition().zoom;
                            // With no trip or config, or with stopLarge set, the current zoom
                            // becomes the maximum, so the user cannot zoom in further.
                            if ((getTrip() == null || getTrip().getTripConfigBean() == null) ||
                                    getTrip().getTripConfigBean().getStopLarge()) {
                                aMap.setMaxZoomLevel(zoomLevel);
                            } else {
                                // The cap is relative to the camera zoom at that moment. 2, 4, 8
                                // and 16 allow 1, 2, 3 and 4 more levels. With the camera at 15
                                // and largestZoom 4, the cap is 17. Null, 0 or any other value
                                // keeps the map's own maximum.
                                Integer largestZoom = getTrip().getTripConfigBean().getLargestZoom();
                                if (largestZoom == null) {
                                    aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                                } else if (largestZoom == 0) {
                                    aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                                } else if (largestZoom == 2) {
                                    aMap.setMaxZoomLevel(zoomLevel + 1);
                                } else if (largestZoom == 4) {
                                    aMap.setMaxZoomLevel(zoomLevel + 2);
                                } else if (largestZoom == 8) {
                                    aMap.setMaxZoomLevel(zoomLevel + 3);
                                } else if (largestZoom == 16) {
                                    aMap.setMaxZoomLevel(zoomLevel + 4);
                                } else {
                                    aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                                }
                            }
                        }
                    }
                });
            }
        });

        //贴图覆盖物
        if (!StringUtils.isEmpty(getTrip().getMapImage())) {
            try {
                JSONArray mapImages = new JSONArray(getTrip().getMapImage());
                /***
                 * 存放经纬度
                 */
                double min_longitude = 180;
                double min_latitude = 180;
                double max_longitude = 0;
                double max_latitude = 0;
                for (int i = 0; i < mapImages.length(); i++) {
                    JSONObject jsonObject = mapImages.getJSONObject(i);
                    String image = jsonObject.optString("image", "");
                    if (!StringUtils.isEmpty(image)) {
                        JSONObject start = jsonObject.getJSONObject("start");
                        JSONObject end = jsonObject.getJSONObject("end");
                        double s_longitude = start.optDouble("lng", 0);
                        double s_latitude = start.optDouble("lat", 0);
                        double e_longitude = end.optDouble("lng", 0);
                        double e_latitude = end.optDouble("lat", 0);
                        if (min_longitude > s_longitude) {
                            min_longitude = s_longitude;
                        }
                        if (min_latitude > s_latitude) {
                            min_latitude = s_latitude;
                        }
                        if (max_longitude < Math.abs(e_longitude)) {
                            max_longitude = e_longitude;
                        }
                        if (max_latitude < Math.abs(e_latitude)) {
                            max_latitude = e_latitude;
                        }
                        // Each image is placed by its own start (southwest) and end (northeast)
                        // corners.
                        LatLngBounds latLngBounds = new LatLngBounds.Builder()
                                .include(new LatLng(s_latitude, s_longitude)) //西南
                                .include(new LatLng(e_latitude, e_longitude)) //东北
                                .build();
                        //加载图片
                        String fileName = image.substring(image.lastIndexOf("/") + 1);
                        // Cache path is the external "resource" folder, then the trip model id,
                        // then the last URL segment of the image. A null from getExternalFilesDir
                        // throws NullPointerException, and the catch below then drops all
                        // remaining images.
                        String folderPath = mActivity.getExternalFilesDir("resource").getPath() + "/" + getTrip().getMyTripModelId();
                        File file = new File(folderPath + "/" + fileName);
                        // When j_2.k accepts the cached file, it is decoded and added at once.
                        // Otherwise the image is fetched through Glide.
                        if (j_2.k(file)) {
                            GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions()
                                    .anchor(0.5f, 0.5f)
                                    .transparency(0f)
                                    .image(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(file.getAbsolutePath())))
                                    .positionFromBounds(latLngBounds);
                            aMap.addGroundOverlay(groundOverlayOptions);
                        } else {
                            // After download, the overlay is added and the file is copied into the
                            // cache folder, so the next run finds it locally. Returning false
                            // leaves Glide's normal handling in place.
                            Glide.with(getContext()).asFile().load(CommonUtil.getImagePath(image, null, -1))
                                    .listener(new RequestListener<File>() {
                                        @Override
                                        public boolean onLoadFailed(
                                                @Nullable GlideException e, Object model, Target<File> target,
                                                boolean isFirstResource) {
                                            ToastUtil.show("图层加载失败");
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(
                                                File resource, Object model, Target<File> target,
                                                DataSource dataSource, boolean isFirstResource) {
                                            GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions()
                                                    .anchor(0.5f, 0.5f)
                                                    .transparency(0f)
                                                    .zIndex(-1000)
                                                    .image(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(resource.getAbsolutePath())))
                                                    .positionFromBounds(latLngBounds);
                                            aMap.addGroundOverlay(groundOverlayOptions);
                                            ImageLoader.copyFile(resource, folderPath, fileName);
                                            return false;
                                        }
                                    }).preload();
                        }
                    }
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        if (!StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {
            try {
                JSONObject showRegion = new JSONObject(getTrip().getTripConfigBean().getShowRegion());
                JSONObject start = showRegion.getJSONObject("start");
                JSONObject end = showRegion.getJSONObject("end");
                double s_longitude = start.optDouble("lng", 0);
                double s_latitude = start.optDouble("lat", 0);
                double e_longitude = end.optDouble("lng", 0);
                double e_latitude = end.optDouble("lat", 0);
                // Start values above 180 are clamped to 180. An end coordinate of 0 stays 0.
                s_longitude = 180 > s_longitude ? s_longitude : 180;
                s_latitude = 180 > s_latitude ? s_latitude : 180;
                e_longitude = 0 < Math.abs(e_longitude) ? e_longitude : 0;
                e_latitude = 0 < Math.abs(e_latitude) ? e_latitude : 0;
                // A missing or zero end latitude leaves the map without status limits.
                if (e_latitude != 0) {
                    LatLng southwest = new LatLng(s_latitude, s_longitude);
                    LatLng northeast = new LatLng(e_latitude, e_longitude);
                    LatLngBounds bounds = new LatLngBounds.Builder().include(southwest).include(northeast).build();
                    aMap.setMapStatusLimits(bounds);
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        // Set only after a full run. Early returns leave it false, so a later call retries the
        // setup.
        mapIninted = true;
    }

    private void drawPolygon(List<DPoint> points) {
        if (points == null || points.isEmpty()) return;
        // The polygon is drawn at most once. Later calls do nothing while a polygon is held.
        if (polygon != null) return;
        List<LatLng> roadPoints = new ArrayList<>();
        PolygonOptions options = new PolygonOptions();
        for (DPoint point : points) {
            LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
            roadPoints.add(latLng);
        }
        // Repeating the first point closes the ring, so the border polyline ends where it started.
        // The polygon gets the same list.
        roadPoints.add(roadPoints.get(0));
        options.addAll(roadPoints);
        // Opacity is written as a two-character alpha prefix. Values under 10 get a leading zero
        // so the string stays #AARRGGBB, and 100 or more becomes FF. borderOpacity 5 with
        // borderColor "FF0000" gives "#05FF0000". parseColor reads the digits as hex, so 50
        // becomes alpha 0x50. The color fields must be six hex digits without '#', or parseColor
        // throws IllegalArgumentException.
        String borderOpacityStr = String.valueOf(borderOpacity);
        if (borderOpacity < 10) {
            borderOpacityStr = "0" + borderOpacity;
        }
        String fillOpacityStr = String.valueOf(fillOpacity);
        if (fillOpacity < 10) {
            fillOpacityStr = "0" + fillOpacity;
        }
        PolylineOptions borderPolyline = new PolylineOptions();
        aMap.addPolyline(borderPolyline.addAll(roadPoints)
                .width(DensityUtil.dp2px(mActivity, borderWidth))
                .setDottedLine(borderType == 0)
                .lineCapType(PolylineOptions.LineCapType.LineCapRound)
                .lineJoinType(PolylineOptions.LineJoinType.LineJoinMiter)
                .color(Color.parseColor("#" + (borderOpacity >= 100 ? "FF" : borderOpacityStr) + borderColor))).setGeodesic(true);
        options.fillColor(Color.parseColor("#" + (fillOpacity >= 100 ? "FF" : fillOpacityStr) + fillColor));
        // The polygon has no stroke of its own. The visible border is the polyline above, which
        // can be dotted (borderType 0) and has round caps.
        options.usePolylineStroke(false);
        options.strokeWidth(0);
        polygon = aMap.addPolygon(options);
    }

    private void initMapSetting(TripBean tripBean) {
        if (tripBean == null) {
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            aMap.getUiSettings().setTiltGesturesEnabled(false);
            aMap.getUiSettings().setScrollGesturesEnabled(true);
            aMap.getUiSettings().setZoomGesturesEnabled(true);
            aMap.getUiSettings().setZoomControlsEnabled(false);
        } else {
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            aMap.getUiSettings().setTiltGesturesEnabled(false);
            aMap.getUiSettings().setScrollGesturesEnabled(true);
            // Zoom gestures are off when the trip forbids enlarging.
            aMap.getUiSettings().setZoomGesturesEnabled(!tripBean.getTripConfigBean().getStopLarge());
            aMap.getUiSettings().setZoomControlsEnabled(false);
            // A null or negative style falls back to 1.
            Integer mapStyle = tripBean.getMapStyle();
            if (mapStyle == null || mapStyle < 0) {
                mapStyle = 1;
            }
            CustomMapStyleOptions mapCustomStyleOption = CommonUtil.getMapCustomStyleOption(getContext(), mapStyle);
            aMap.setCustomMapStyle(mapCustomStyleOption);
        }
        if (tripBean != null) {
            aMap.showMapText(tripBean.getTripConfigBean().getShowPoi());
            if (tripBean.getTripConfigBean().getTextOverLayer()) {
                aMap.setMapTextZIndex(-1000);
            }
        }
        aMap.showIndoorMap(false);
        aMap.getUiSettings().setLogoPosition(0);
        // A negative margin moves the logo 60dp below its default bottom position.
        aMap.getUiSettings().setLogoBottomMargin(DensityUtil.dp2px(mActivity, -60));
    }


    /**
     * 收集触发方式为3、未完成且可以开始的地点任务
     */
    private List<LocationTaskesMarker> getAutoLocationPosition() {
        List<LocationTaskesMarker> autoLocationPositions = new ArrayList<>();
        for (LocationTaskesMarker marker : mCanDoLocationTaskBeans) {
            LocationTaskBean locationTaskBean = marker.mLocationTaskBean;
            // Only trigger mode 3 tasks that are not finished qualify. All others are left out.
            boolean autoLocationTask = locationTaskBean.getTriggerMode() == 3
                    && !locationTaskBean.isFinished();
            if (autoLocationTask) {
                if (AppConfig.getInstance().checkLocationRange) {
                    if (locationTaskBean.isGps()) {
                        // A virtual coordinate is used when it is non-zero. An exact 0.0 falls
                        // back to the real coordinate. The distance check runs only when
                        // checkLocationRange is on and the task is GPS-based; otherwise the task
                        // is added without it.
                        double latitude = locationTaskBean.getVLatitude() == 0.0 ?
                                locationTaskBean.getLaititude() : locationTaskBean.getVLatitude();
                        double longitude = locationTaskBean.getVLongitude() == 0.0 ?
                                locationTaskBean.getLongtitude() : locationTaskBean.getVLongitude();
                        if (canStartLocation(new LatLng(latitude, longitude), locationTaskBean.workRange)) {
                            // The contains check keeps a marker that appears twice in the source
                            // list from being added twice.
                            if (!autoLocationPositions.contains(marker)) {
                                autoLocationPositions.add(marker);
                            }
                        } else {
                            autoLocationPositions.remove(marker);
                        }
                    } else {
                        if (!autoLocationPositions.contains(marker)) {
                            autoLocationPositions.add(marker);
                        }
                    }
                } else {
                    if (!autoLocationPositions.contains(marker)) {
                        autoLocationPositions.add(marker);
                    }
                }
            } else {
                autoLocationPositions.remove(marker);
            }
        }
        return autoLocationPositions;
    }

    /**
     * Reads the private fields mReceivers of LocalBroadcastManager and mActions of IntentFilter by
     * reflection, so it depends on their names and types. If a field is not found, the exception
     * is printed and false is returned.
     */
    private boolean isRegister(String action) {
        boolean flag = false;
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
            Field mReceivers = localBroadcastManager.getClass().getDeclaredField("mReceivers");
            mReceivers.setAccessible(true);
            Object object = mReceivers.get(localBroadcastManager);
            HashMap<BroadcastReceiver, ArrayList<IntentFilter>> mActions = (HashMap<BroadcastReceiver, ArrayList<IntentFilter>>) object;
            Iterator<BroadcastReceiver> iterator = mActions.keySet().iterator();
            while (iterator.hasNext()) {
                ArrayList<IntentFilter> arrayList = mActions.get(iterator.next());
                for (int i = 0; i < arrayList.size(); i++) {
                    IntentFilter intentFilter = arrayList.get(i);
                    Field mReceiver = intentFilter.getClass().getDeclaredField("mActions");
                    mReceiver.setAccessible(true);
                    Object o = mReceiver.get(intentFilter);
                    ArrayList<String> array = (ArrayList<String>) o;
                    for (int j = 0; j < array.size(); j++) {
                        if (array.get(j).equals(action)) {
                            flag = true;
                            // This break leaves only the innermost loop. Scanning goes on, but
                            // flag cannot return to false.
                            break;
                        }
                    }
                }
            }
            return flag;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 获取不在屏幕内且显示图标的地点任务
     */
    private List<LocationTaskesMarker> getNotInWindowLocationTasks() {
        // Despite the variable name, this collects markers outside the visible region whose icon
        // is shown.
        List<LocationTaskesMarker> inWindowPoints = new ArrayList<>();
        LatLngBounds bounds = aMap.getProjection().getVisibleRegion().latLngBounds;
        for (LocationTaskesMarker bean : mVisibleLocationMarkers) {
            boolean inWindow = bounds.contains(bean.mLatLng);
            if (inWindow) {

            } else if (!bean.mLocationTaskBean.iconShow()) {

            } else {
                inWindowPoints.add(bean);
            }
        }
        return inWindowPoints;
    }

    /**
     * 获取屏幕内的地点任务
     */
    private List<LocationTaskesMarker> getInWindowLocationTasks() {
        List<LocationTaskesMarker> inWindowPoints = new ArrayList<>();
        LatLngBounds bounds = aMap.getProjection().getVisibleRegion().latLngBounds;
        for (LocationTaskesMarker bean : mVisibleLocationMarkers) {
            if (bounds.contains(bean.mLatLng)) {
                inWindowPoints.add(bean);
            }
        }
        return inWindowPoints;
    }

    private Set<LocationTaskesMarker> getDirectionLocationTask(Point point) {
        // Half of x_2.d() and x_2.c() is added to the given point to get the right and bottom
        // thresholds.
        int indicatorWidth = x_2.d() / 2;
        int indicatorHeight = x_2.c() / 2;
        LocationTaskesMarker topBean = null;
        LocationTaskesMarker bottomBean = null;
        LocationTaskesMarker leftBean = null;
        LocationTaskesMarker rightBean = null;
        List<LocationTaskesMarker> outWindows = getNotInWindowLocationTasks();
        for (LocationTaskesMarker bean : outWindows) {
            Point location = aMap.getProjection().toScreenLocation(bean.mLatLng);
            // Each off-screen marker is tested against left, right, top and bottom in that order
            // and counts for the first side it matches. A marker off a corner therefore counts as
            // left or right. Each side keeps only its farthest marker.
            if (location.x < 0) {//最左边
                if (leftBean == null ||
                        location.x < aMap.getProjection().toScreenLocation(leftBean.mLatLng).x) {
                    leftBean = bean;
                }
            } else if (location.x > point.x + indicatorWidth) {//最右边
                if (rightBean == null ||
                        location.x > aMap.getProjection().toScreenLocation(rightBean.mLatLng).x) {
                    rightBean = bean;
                }
            } else if (location.y < 0) {//最顶边
                if (topBean == null ||
                        location.y < aMap.getProjection().toScreenLocation(topBean.mLatLng).y) {
                    topBean = bean;
                }
            } else if (location.y > point.y + indicatorHeight - z_2.a(20f)) {//最底边
                if (bottomBean == null ||
                        location.y > aMap.getProjection().toScreenLocation(bottomBean.mLatLng).y) {
                    bottomBean = bean;
                }
            }
        }
        // Holds at most four markers, one per side. HashSet order carries no side information.
        Set<LocationTaskesMarker> objects = new HashSet<>();
        if (topBean != null) {
            objects.add(topBean);
        }
        if (rightBean != null) {
            objects.add(rightBean);
        }
        if (bottomBean != null) {
            objects.add(bottomBean);
        }
        if (leftBean != null) {
            objects.add(leftBean);
        }
        return objects;
    }

    private Rect getViewPosRect(View view) {
        // 获取view在窗口中的坐标
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Window coordinates. Before layout the width and height are 0, so the rect is empty.
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

}
