package cn.com.elnetor.app.itasktour.cathchmore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import androidx.annotation.Nullable;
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

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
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
import com.amap.api.maps.model.VisibleRegion;
import com.blankj.utilcode.util.j_2;
import com.blankj.utilcode.util.x_2;
import com.blankj.utilcode.util.z_2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import app.net.HttpRequestHelper;

public class GrabTraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, OnLocationSelectListener, OnCompassFragmentListener {
    private MapView mapView;
    private AMap aMap;
    private boolean mapIninted;
    private MyLocationStyle myLocationStyle;//当前定位图标
    private int mapStyle;
    private int traceType;
    private ImageView trace_locate_my_position;
    private LatLng myGPSLocation;
    private GeoFenceClient mGeoFenceClient;

    private int borderOpacity;
    private int borderWidth;
    private int borderType;//0虚线，1实线
    private String borderColor;
    private int fillOpacity;
    private String fillColor;
    private Polygon polygon;

    /**
     * In traceType 2, any non-zero value disables the locate button.
     */
    public int repair;


    /**
     * 绘制多边形
     */
    private void drawPolygon(List<DPoint> points) {
        if (points == null || points.isEmpty()) {
            return;
        }
        // Only the first call draws anything, because the polygon and its border polyline are
        // added together and later calls return here.
        if (polygon != null) {
            return;
        }

        List<LatLng> latLngs = new ArrayList<>();
        PolygonOptions options = new PolygonOptions();
        for (DPoint point : points) {
            LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
            latLngs.add(latLng);
        }
        // The first point is appended again so the border polyline draws the closing edge back to
        // the start. The polygon gets the same closed list.
        latLngs.add(latLngs.get(0));
        options.addAll(latLngs);

        // Opacity becomes the two alpha hex digits of an #AARRGGBB string. For example, 5 becomes
        // "05" and 50 becomes "50" (alpha 0x50), and anything from 100 up becomes "FF".
        // borderColor and fillColor must be six hex digits without '#', or parseColor throws
        // IllegalArgumentException.
        String strOp = borderOpacity < 10 ? "0" + borderOpacity : String.valueOf(borderOpacity);
        String strOpF = fillOpacity < 10 ? "0" + fillOpacity : String.valueOf(fillOpacity);
        aMap.addPolyline(new PolylineOptions().addAll(latLngs).width(DensityUtil.dp2px(mActivity, borderWidth)).setDottedLine(borderType == 0).lineCapType(PolylineOptions.LineCapType.LineCapButt)
                .lineJoinType(PolylineOptions.LineJoinType.LineJoinMiter)
                .color(Color.parseColor("#" + (borderOpacity >= 100 ? "FF" : strOp) + borderColor))).setGeodesic(true);
        options.fillColor(Color.parseColor("#" + (fillOpacity >= 100 ? "FF" : strOpF) + fillColor));
        // The polygon's own stroke is turned off because the border is drawn by the polyline
        // above, which is what allows the dashed style for borderType 0.
        options.usePolylineStroke(false);
        options.strokeWidth(0);


        polygon = aMap.addPolygon(options);
    }

    private List<LocationTaskesMarker> mVisibleLocationMarkers = new ArrayList<>();
    private List<LocationTaskesMarker> mCanDoLocationTaskBeans = new ArrayList<>();

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        if (getTrip() != null) {
            // A trip request is sent only when a trip exists, and this fragment is passed as the
            // callback.
            String tripId = String.valueOf(getTrip().getId());
            if (!StringUtils.isEmpty(tripId)) {
                HttpRequestHelper.getInstance().requestTrip(tripId, this);
            }

        }

        trace_locate_my_position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 800 ms of the previous one are ignored.
                if (ClickUtils.isFastDoubleClick(v, 800L)) {
                    return;
                }
                // traceType 1 always recentres. In traceType 2, a non-zero repair blocks
                // recentring and shows a wait message instead.
                if (traceType == 1) {
                    //定位到当前位置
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


    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(31.230525, 121.473667)));//默认打开的地图位置（上海）
        // The camera moves to the default position on every call, but the rest of the setup runs
        // only once, guarded by mapIninted, and only when a trip and context exist.
        if (getContext() == null || getTrip() == null || mapIninted) {
            return;
        }
        if (getTrip() != null) {
            initMapSetting(getTrip());
            aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
            aMap.setOnMarkerClickListener(this);
            aMap.setOnMapClickListener(this);
            myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
            final View view = LayoutInflater.from(mActivity).inflate(cn.com.elnetor.app.itasktour.R.layout.trace_map_my_position, mapView, false);
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(view));
            myLocationStyle.strokeColor(Color.TRANSPARENT);//设置圆形的边框颜色
            myLocationStyle.strokeWidth(0.0f);//设置圆形的边框粗细
            myLocationStyle.anchor(0.5f, 0.5f);
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);
            // showMe drives both the location dot and the locate button. INVISIBLE keeps the
            // button's layout space.
            myLocationStyle.showMyLocation(getTrip().getTripConfigBean().getShowMe());
            if (getTrip().getTripConfigBean().getShowMe()) {
                trace_locate_my_position.setVisibility(View.VISIBLE);
            } else {
                trace_locate_my_position.setVisibility(View.INVISIBLE);
            }
            aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
            //添加地图渲染完成
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    if (StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {
                        aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                    } else {
                        float currentZoom = aMap.getCameraPosition().zoom;
                        if (getTrip() == null || getTrip().getTripConfigBean() == null || getTrip().getTripConfigBean().getStopLarge()) {
                            aMap.setMaxZoomLevel(currentZoom);
                            return;
                        }
                        Integer zoomDegree = getTrip().getTripConfigBean().getLargestZoom();
                        if (zoomDegree == null) {
                            aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                        } else if (zoomDegree == 0) {
                            aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                        } else if (zoomDegree == 2) {
                            aMap.setMaxZoomLevel(currentZoom + 1f);
                        } else if (zoomDegree == 4) {
                            aMap.setMaxZoomLevel(currentZoom + 2f);
                        } else if (zoomDegree == 8) {
                            aMap.setMaxZoomLevel(currentZoom + 3f);
                        } else if (zoomDegree == 16) {
                            aMap.setMaxZoomLevel(currentZoom + 4f);
                        } else {
                            aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());//高德默认最大级别
                        }

                    }
                }
            });
            //添加插图层
            if (!StringUtils.isEmpty(getTrip().getMapImage())) {
                // mapImage is a JSON array of {image, start, end}. Entries with an empty image are
                // skipped. Because the whole loop sits in one try, a missing start or end, or a
                // null external files directory, stops every entry after it.
                try {
                    JSONArray array = new JSONArray(getTrip().getMapImage());
                    double minlon = 180;
                    double minlat = 180;
                    double maxlon = 0;
                    double maxlat = 0;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject data = array.getJSONObject(i);
                        String image = data.optString("image", "");
                        if (StringUtils.isEmpty(image)) {
                            continue;
                        }
                        JSONObject start = data.getJSONObject("start");
                        JSONObject end = data.getJSONObject("end");
                        double slon = start.optDouble("lng", 0);
                        double slat = start.optDouble("lat", 0);
                        double elon = end.optDouble("lng", 0);
                        double elat = end.optDouble("lat", 0);


                        if (minlon > slon) {
                            minlon = slon;
                        }
                        if (minlat > slat) {
                            minlat = slat;
                        }
                        if (maxlon < Math.abs(elon)) {
                            maxlon = elon;
                        }
                        if (maxlat < Math.abs(elat)) {
                            maxlat = elat;
                        }


                        // The overlay is stretched to the box spanned by start and end, whichever
                        // corners they are.
                        LatLngBounds bounds = new LatLngBounds.Builder()
                                .include(new LatLng(slat, slon))
                                .include(new LatLng(elat, elon))
                                .build();
                        // The cache file is named by the last path segment of the image URL, under
                        // resource/<model id>. Two images in one trip with the same file name
                        // therefore share one cache file.
                        String imageName = image.substring(image.lastIndexOf("/") + 1);
                        String directory = mActivity.getExternalFilesDir("resource").getPath() + "/" + getTrip().getMyTripModelId();
                        String filePath = directory + "/" + imageName;
                        File targetFile = new File(filePath);
                        if (j_2.k(targetFile)) {
                            //缓存文件存在
                            Bitmap bitmap = BitmapFactory.decodeFile(targetFile.getAbsolutePath());
                            aMap.addGroundOverlay(new GroundOverlayOptions()
                                    .anchor(0.5f, 0.5f)//可选属性  设置覆盖物的位置相对目标的位置，例如設置(0.5,0.5) 图片的中心位置会覆盖在 latlng 的位置，（0，0）图片的左上角会覆盖在latlng的位置，（1,1）图片的右下角会覆盖在 latlng所在的位置例如在定义一个中心点覆盖物的时候，设置(0.5,0.5)
                                    .transparency(0.0f)//可选属性  设置覆盖物的透明度
                                    .image(BitmapDescriptorFactory.fromBitmap(bitmap))//必选属性 设置覆盖物的图片
                                    .positionFromBounds(bounds));//	必选属性 设置覆盖物边界
                        } else {
                            //下载图层图片并缓存到本地
                            Glide.with(getContext()).asFile().load(CommonUtil.getImagePath(image, null, -1)).listener(new RequestListener<File>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                    ToastUtil.show("图层加载失败");
                                    return false;
                                }


                                // The overlay is added from the downloaded file first, then the
                                // file is copied into the cache so the next start takes the cached
                                // branch. Returning false leaves Glide's own handling unchanged.
                                @Override
                                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {


                                    Bitmap bitmap = BitmapFactory.decodeFile(resource.getAbsolutePath());
                                    aMap.addGroundOverlay(new GroundOverlayOptions()
                                            .anchor(0.5f, 0.5f)//可选属性  设置覆盖物的位置相对目标的位置，例如設置(0.5,0.5) 图片的中心位置会覆盖在 latlng 的位置，（0，0）图片的左上角会覆盖在latlng的位置，（1,1）图片的右下角会覆盖在 latlng所在的位置例如在定义一个中心点覆盖物的时候，设置(0.5,0.5)
                                            .transparency(0.0f)//可选属性  设置覆盖物的透明度
                                            .image(BitmapDescriptorFactory.fromBitmap(bitmap))//必选属性 设置覆盖物的图片
                                            .positionFromBounds(bounds));//	必选属性 设置覆盖物边界
                                    ImageLoader.copyFile(resource, directory, imageName);
                                    return false;
                                }
                            }).submit();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            //添加地图范围限制
            if (!StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {
                try {
                    // showRegion is a single object with "start" and "end" points, each holding
                    // lng and lat. A missing start or end throws JSONException and no limits are
                    // set.
                    JSONObject array = new JSONObject(getTrip().getTripConfigBean().getShowRegion());
                    double minlon = 180;
                    double minlat = 180;
                    double maxlon = 0;
                    double maxlat = 0;
                    JSONObject data = array;
                    JSONObject start = data.getJSONObject("start");
                    JSONObject end = data.getJSONObject("end");
                    double slon = start.optDouble("lng", 0);
                    double slat = start.optDouble("lat", 0);
                    double elon = end.optDouble("lng", 0);
                    double elat = end.optDouble("lat", 0);


                    if (minlon > slon) {
                        minlon = slon;
                    }
                    if (minlat > slat) {
                        minlat = slat;
                    }
                    if (maxlon < Math.abs(elon)) {
                        maxlon = elon;
                    }
                    if (maxlat < Math.abs(elat)) {
                        maxlat = elat;
                    }

                    // maxlat is non-zero only when the end latitude is non-zero, and a missing
                    // "lat" defaults to 0. So the pan limits are applied only when the region's
                    // end has a latitude. For example, end lat 31.3 gives limits, and end lat 0
                    // leaves the map unbounded.
                    if (maxlat != 0) {
                        LatLng sPosition = new LatLng(minlat, minlon);
                        LatLng ePosition = new LatLng(maxlat, maxlon);
                        LatLngBounds latLngBounds = new LatLngBounds.Builder()
                                .include(sPosition)
                                .include(ePosition)
                                .build();
                        aMap.setMapStatusLimits(latLngBounds);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            mapIninted = true;
        }
    }

    private void initMapSetting(TripBean data) {
        // With no trip, only gestures are set. Custom style and text settings need the trip's
        // config.
        if (data == null) {
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            aMap.getUiSettings().setTiltGesturesEnabled(false);
            aMap.getUiSettings().setScrollGesturesEnabled(true);
            aMap.getUiSettings().setZoomGesturesEnabled(true);
            aMap.getUiSettings().setZoomControlsEnabled(false);
        } else {
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            aMap.getUiSettings().setTiltGesturesEnabled(false);
            aMap.getUiSettings().setScrollGesturesEnabled(true);
            // When stopLarge is on, pinch zoom is disabled here, matching the fixed zoom cap set
            // on map load.
            aMap.getUiSettings().setZoomGesturesEnabled(!data.getTripConfigBean().getStopLarge());
            aMap.getUiSettings().setZoomControlsEnabled(false);
            Integer style = data.getMapStyle();
            // A null or negative map style falls back to style 1.
            if (style == null || style < 0) {
                style = 1;
            }
            CustomMapStyleOptions options = CommonUtil.getMapCustomStyleOption(getContext(), style);
            aMap.setCustomMapStyle(options);
        }
        //控制地图文字是否显示
        if (data != null) {
            aMap.showMapText(data.getTripConfigBean().getShowPoi());
            // A z-index of -1000 places map text beneath overlays such as the polygon and ground
            // images.
            if (data.getTripConfigBean().getTextOverLayer()) {
                aMap.setMapTextZIndex(-1000);
            }
        }
        aMap.showIndoorMap(false);//关闭室内地图
        aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
        aMap.getUiSettings().setLogoBottomMargin(DensityUtil.dp2px(mActivity, -60.0F));
    }

    /**
     * This keeps only tasks with triggerMode 3 that are not finished. When checkGpsRange is on,
     * GPS tasks must also be within workRange of their point. Non-GPS tasks pass regardless. The
     * contains checks keep each task at most once.
     */
    private List<LocationTaskesMarker> getAutoLocationPosition() {
        List<LocationTaskesMarker> canDoTasks = new ArrayList<>();

        for (LocationTaskesMarker locationTaskBean : mCanDoLocationTaskBeans) {
            LocationTaskBean task = locationTaskBean.mLocationTaskBean;
            if (task.getTriggerMode() != 3 || task.isFinished()) {
                canDoTasks.remove(locationTaskBean);
                continue;
            }
            if (AppConfig.getInstance().checkGpsRange) {
                if (task.isGps()) {
                    //位置触发
                    double latitude = task.getVLatitude() != 0 ? task.getVLatitude() : task.getLaititude();
                    double longitude = task.getVLongitude() != 0 ? task.getVLongitude() : task.getLongtitude();
                    if (canStartLocation(new LatLng(latitude, longitude), task.workRange)) {
                        if (!canDoTasks.contains(locationTaskBean)) {
                            canDoTasks.add(locationTaskBean);
                        }
                    } else {
                        canDoTasks.remove(locationTaskBean);
                    }
                } else {
                    if (!canDoTasks.contains(locationTaskBean)) {
                        canDoTasks.add(locationTaskBean);
                    }
                }
            } else {
                if (!canDoTasks.contains(locationTaskBean)) {
                    canDoTasks.add(locationTaskBean);
                }
            }
        }
        return canDoTasks;
    }

    /**
     * A null activity counts as destroyed, so callers need no separate null check.
     */
    public static boolean isDestroy(Activity mActivity) {
        return mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed();
    }

    /**
     * 查找地图当前窗口内的任务点
     */
    private List<LocationTaskesMarker> getInWindowLocationTasks() {
        List<LocationTaskesMarker> markers = new ArrayList<>();
        VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
        LatLngBounds latLngBounds = visibleRegion.latLngBounds;
        for (LocationTaskesMarker marker : mVisibleLocationMarkers) {
            if (latLngBounds.contains(marker.mLatLng)) {
                markers.add(marker);
            }
        }
        return markers;
    }

    /**
     * 查找地图当前窗口外且显示图标的任务点
     */
    private List<LocationTaskesMarker> getNotInWindowLocationTasks() {
        List<LocationTaskesMarker> markers = new ArrayList<>();
        VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
        LatLngBounds latLngBounds = visibleRegion.latLngBounds;
        for (LocationTaskesMarker marker : mVisibleLocationMarkers) {
            if (!latLngBounds.contains(marker.mLatLng) && marker.mLocationTaskBean.iconShow()) {
                markers.add(marker);
            }
        }
        return markers;
    }

    /**
     * 查找窗口外左、右、上、下各方向最远的任务点
     */
    private Set<LocationTaskesMarker> getDirectionLocationTask(Point mPoint) {
        LocationTaskesMarker leftMarker = null;
        LocationTaskesMarker rightMarker = null;
        LocationTaskesMarker TopMarker = null;
        LocationTaskesMarker bottomMarker = null;
        int halfWidth = x_2.d() / 2;
        int halfHeight = x_2.c() / 2;
        List<LocationTaskesMarker> markers = getNotInWindowLocationTasks();
        for (LocationTaskesMarker marker : markers) {
            Point leftPoint = aMap.getProjection().toScreenLocation(marker.mLatLng);
            if (leftPoint.x < 0) {
                //在左侧
                if (leftMarker == null || leftPoint.x < aMap.getProjection().toScreenLocation(leftMarker.mLatLng).x) {
                    leftMarker = marker;
                }
            } else if (leftPoint.x > mPoint.x + halfWidth) {
                //在右侧
                if (rightMarker == null || leftPoint.x > aMap.getProjection().toScreenLocation(rightMarker.mLatLng).x) {
                    rightMarker = marker;
                }
            } else if (leftPoint.y < 0) {
                //在上方
                if (TopMarker == null || leftPoint.y < aMap.getProjection().toScreenLocation(TopMarker.mLatLng).y) {
                    TopMarker = marker;
                }
            } else if (leftPoint.y > mPoint.y + halfHeight-z_2.a(20f)) {
                //在底部
                if (bottomMarker == null || leftPoint.y > aMap.getProjection().toScreenLocation(bottomMarker.mLatLng).y) {
                    bottomMarker = marker;
                }
            }
        }
        Set<LocationTaskesMarker> set = new HashSet<>();
        if (leftMarker != null) {
            set.add(leftMarker);
        }
        if (rightMarker != null) {
            set.add(rightMarker);
        }
        if (TopMarker != null) {
            set.add(TopMarker);
        }
        if (bottomMarker != null) {
            set.add(bottomMarker);
        }
        return set;
    }

    /**
     * Any failure while reading fences returns false. A null customId also ends up here once at
     * least one fence exists.
     */
    private boolean isHasCustomId(String customId) {
        try {
            for (GeoFence fence : mGeoFenceClient.getAllGeoFence()) {
                if (customId.equals(fence.getCustomId())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取View在窗口中的位置矩形
     */
    private Rect getViewPosRect(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1]
                + view.getHeight());
    }

}
