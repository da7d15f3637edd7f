/*
 * Shows one saved route point on a map so the user can rename it and pick a new position by
 * panning the map under a fixed pin, then sends the change to the server. onCreate reads the point
 * from the launching Intent and calls init, which sets up the map, the location layer, reverse
 * geocoding and the save button. Each finished camera move updates the shown coordinates and
 * distance, requests an address and bounces the pin. The save click checks its conditions, then
 * calls editPoint directly or via the GPS confirm popup in addGpsSignIn. The activity closes with
 * result 1 on success or cancel.
 */
package cn.com.elnetor.app.itasktour.spotdetector;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.view.PopupUtils;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.interfaces.OnConfirmListener;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

/**
 * 点位编辑
 */
public class SpotSingleActivity extends BaseActivity implements AMap.OnMyLocationChangeListener,
        GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Both colors have alpha 0, so the accuracy circle around the location dot is drawn fully
     * transparent.
     */
    private final int STROKE_COLOR = Color.argb(0, 0, 0, 0);
    private final int FILL_COLOR = Color.argb(0, 0, 0, 0);
    private MapView mapView;
    private AMap aMap;
    private int mapStyle;
    /**
     * tripId, locationId and seq come from the Intent and go unchanged into every save request
     * built by editPoint.
     */
    private long tripId;
    private long locationId;
    private String locationName;
    private TextView distanceTv;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private TextView savePointTv;
    private EditText editPointEt;
    private TextView position_accuracy;
    private TextView latTv, lonTv;
    private GeocodeSearch geocoderSearch;
    /**
     * Camera target of the last finished move; geoAddress does nothing while it is still null.
     */
    private LatLonPoint searchLatlonPoint;
    private ImageView trace_locate_my_position;
    /**
     * Latest fix from the map's location layer, refreshed in onMyLocationChange; distances and the
     * locate button need it, and both do nothing while it is null.
     */
    private Location mLocation;
    private int zoom = 16;
    private Marker locationMarker;//地图中心点的Marker
    /**
     * On map load the camera animates here and the pin is placed on it.
     */
    private double locationLat, locationLon;//原来的地方
    /**
     * True from the first camera change until the move finishes; the save click refuses to save
     * while it is set.
     */
    private boolean cameraIsChange;//地图中心是否有改变
    /**
     * Sent as the real coordinates only when both gps and unbind are true; the chosen map point is
     * then sent as the v coordinates.
     */
    private double showLocationLat, showLocationLon;//在地图上显示的位置
    private int tripStyle;//行程code
    /**
     * Filled asynchronously by onRegeocodeSearched and sent as locationDesc, so a save made before
     * any result arrives carries the older value or null.
     */
    private String address;//地址解析结果
    private int seq;
    /**
     * gps and unbind default to true when the Intent lacks them; together they pick which save
     * branch the save button takes.
     */
    private boolean gps;
    private boolean unbind;
    /**
     * A non-empty value blocks saving in the save click and triggers a warning toast once the map
     * has loaded.
     */
    private String share_to_eaccount;//非空表示路线正被共享

    //gps签到提示
    private void addGpsSignIn(final double vLat, final double vLon, final String title) {
        // Popup sizes derive from the screen width; for a 1080 px wide screen contentWidth is 864
        // and imgHeight is (int)(864 × 0.53667) = 463.
        int contentHeight = XPopupUtils.dp2px(this, 342.4f);
        int contentWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int imgHeight = (int) (contentWidth * 0.5366666666666667);
        int imgWeight = (int) (contentHeight * 0.5366666666666667);
        ConfirmPopupView xPopupView = new XPopup.Builder(this)
                .autoOpenSoftInput(false)
                .popupWidth(contentWidth)
                .maxWidth(contentHeight)
                .popupHeight(imgHeight)
                .maxHeight(imgWeight)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(false)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm("", "该点位未设置GPS签到条件，是否添加？", "取消", "确定", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Confirming saves the chosen point as both real and v coordinates
                                // with gps turned on and unbind off.
                                editPoint(vLat, vLon, vLat, vLon, title, true, false);
                            }
                        }
                        , null, false, R.layout.xpopup_common_content_button_dialog);

        xPopupView.show();

        // These views are looked up only after show(), once the custom layout is inflated into the
        // popup.
        RelativeLayout dialog_bac = xPopupView.getRootView().findViewById(R.id.dialog_bac);
        dialog_bac.setBackgroundResource(R.drawable.xpopup_dialog_bac);

        TextView tv_content = xPopupView.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();

        // Margins scale from the smaller size; with 463 as the minimum the top margin is 463 × 20
        // / 161 = 57 after integer division and the text height is 189.
        tvParams.topMargin = Math.min(imgHeight, imgWeight) * 20 / 161;
        tvParams.leftMargin = Math.min(contentWidth, contentHeight) * 30 / 300;
        tvParams.rightMargin = Math.min(contentWidth, contentHeight) * 30 / 300;
        tvParams.height = Math.min(imgHeight, imgWeight) * 66 / 161;
        tv_content.setLayoutParams(tvParams);

        // With contentWidth 864 as the smaller width, the button row gets 86 px side margins and a
        // width of 864 × 240 / 300 = 691, pinned to the bottom of its parent.
        LinearLayout bottomLl = (LinearLayout) xPopupView.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLlParams = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        bottomLlParams.leftMargin = Math.min(contentWidth, contentHeight) * 30 / 300;
        bottomLlParams.rightMargin = Math.min(contentWidth, contentHeight) * 30 / 300;
        bottomLlParams.bottomMargin = (int) (Math.min(imgHeight, imgWeight) * 20 / 161);
        bottomLlParams.width = Math.min(contentWidth, contentHeight) * 240 / 300;
        bottomLlParams.height = Math.min(imgHeight, imgWeight) * 44 / 161;
        bottomLlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLl.setLayoutParams(bottomLlParams);
    }

    /**
     * Runs once the map has loaded: it flies to the original point at zoom 19 over 500 ms, and
     * only when that finishes does it create the pin.
     */
    private void addMarkerInScreenCenter() {
        LatLng latLng = new LatLng(locationLat, locationLon);
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 19, 0, 0));
        aMap.animateCamera(update, 500, new AMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // The pin is placed by screen pixels at the original point's screen spot, so it
                // keeps that spot on screen while the map pans beneath it and the camera target
                // under it becomes the chosen point.
                Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
                MarkerOptions markerOptions = new MarkerOptions();
                // Anchor (0.5, 1) puts the bottom centre of the pin image on the point.
                markerOptions.anchor(0.5f, 1);
                locationMarker = aMap.addMarker(markerOptions);
                View redPin = LayoutInflater.from(SpotSingleActivity.this).inflate(R.layout.purple_pin_layout,
                        mapView, false);
                locationMarker.setIcon(BitmapDescriptorFactory.fromView(redPin));
                locationMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
                locationMarker.setZIndex(1);
                locationMarker.setVisible(true);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Shows a server error message in a one-button popup; used when a save returns a non-zero
     * code.
     */
    private void canNotDeletePoint(String message) {
        PopupUtils.showContentBtn(SpotSingleActivity.this, 1, "", message,
                true, "", getString(R.string.i_got_it),
                165, 68);
    }

    /**
     * Rounds to the nearest pixel; 45 dp at density 3 gives (int)(135 + 0.5) = 135.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 点位编辑
     */
    private void editPoint(double laititude, double longtitude, double vLat, double vLon, String title, boolean gps, boolean unbind) {
        // Builds the save body from the arguments plus the activity's ids, seq and last address;
        // the key names are sent exactly as spelled here.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("myTripModelId", tripId);
            jsonObject.put("laititude", laititude);
            jsonObject.put("longtitude", longtitude);
            jsonObject.put("vLatitude", vLat);
            jsonObject.put("vLongitude", vLon);
            jsonObject.put("id", locationId);
            jsonObject.put("seq", seq);
            jsonObject.put("title", title);
            jsonObject.put("locationDesc", address);
            jsonObject.put("gps", gps);
            jsonObject.put("unbind", unbind);
            // The callback shows a wait dialog when the request starts, and hides it on bad
            // network, on error and on success.
            HttpRequestHelper.getInstance().saveUserAppLocationTasks(jsonObject, new ApiCallback() {
                @Override
                public void onBadNetwork(String path) {
                    hideWaitDialog();
                }

                @Override
                public void onError(String msg, String path, int actionId) {
                    hideWaitDialog();
                }

                @Override
                public void onRequest(String path, boolean sent, boolean showProgress) {
                    showWaitDialog(R.string.pls_wait);
                }

                @Override
                public void onSuccess(String response, String path, int actionId) {
                    hideWaitDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only code 0 counts as success; any other code shows the server message
                        // and keeps the page open.
                        if (jsonObject.optInt("code") == 0) {
                            ToastUtil.show("修改点位成功");
                            distanceTv.setText("0m");
                            // Success and cancel both return result 1, so the caller cannot tell
                            // them apart by the code.
                            setResult(1);
                            finish();
                        } else {
                            String message = jsonObject.optString("message");
                            canNotDeletePoint(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after the views and Intent extras are set in onCreate, since it binds the save
     * button and reads mapStyle and the sharing flag.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        //地图控件
        aMap.getUiSettings().setZoomControlsEnabled(false); // 设置缩放按钮是否显示
        aMap.getUiSettings().setRotateGesturesEnabled(false); // 设置是否支持旋转手势
        aMap.getUiSettings().setTiltGesturesEnabled(false);// 设置是否支持倾斜手势
        aMap.getUiSettings().setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomPosition(zoom); // 设置缩放按钮的位置
        aMap.getUiSettings().setLogoPosition(0);// 设置自定义 Logo 默认0在左下角，1在底部正中间，2在右下角
        aMap.getUiSettings().setLogoBottomMargin(DensityUtil.dp2px(this, -120)); // 隐藏LOGO
        aMap.getUiSettings().setGestureScaleByMapCenter(true);//设置以屏幕中心点，双击放大

        // Location updates for mLocation arrive through this map listener; with the style below
        // they come every 2000 ms.
        aMap.setOnMyLocationChangeListener(this);

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(5);
        myLocationStyle.interval(2000); // 设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.my_position));// 设置小蓝点的图标
        myLocationStyle.strokeColor(STROKE_COLOR);// 设置圆形的边框颜色
        myLocationStyle.strokeWidth(3.0f); // 设置圆形的边框粗细
        myLocationStyle.radiusFillColor(FILL_COLOR);
        myLocationStyle.showMyLocation(true);//显示小蓝点

        aMap.setMyLocationStyle(myLocationStyle);

        aMap.setMyLocationEnabled(true); // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        // 初始化定位
        if (mlocationClient == null) {
            try {
                // Privacy consent is set before the client is built; the client itself asks for
                // one high-accuracy fix and the SDK removes the request afterwards.
                AMapLocationClient.updatePrivacyShow(this, true, true);
                AMapLocationClient.updatePrivacyAgree(this, true);
                mlocationClient = new AMapLocationClient(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //获取一次定位结果
            mLocationOption.setOnceLocation(true);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            mlocationClient.startLocation();
        }

        //逆地理编码检索
        try {
            // If construction throws, geocoderSearch stays null and the listener call below is
            // reached anyway.
            geocoderSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        geocoderSearch.setOnGeocodeSearchListener(this); //设置监听

        //监听是否加载地图完成
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // The pin is added only after the map has loaded, because it needs the map's
                // screen projection.
                addMarkerInScreenCenter();
                if (!StringUtils.isEmpty(share_to_eaccount)) {
                    ToastUtil.show("该线路处于共享状态，所有改动无法保存");
                }
            }
        });

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                // Fires on every frame of a move, so the flag stays true for the whole gesture or
                // animation.
                cameraIsChange = true;
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Recentres on the new target, then queues reverse geocoding and the pin bounce
                // for that point.
                cameraIsChange = false;
                Point screenPosition = aMap.getProjection().toScreenLocation(cameraPosition.target);
                aMap.setPointToCenter(screenPosition.x, screenPosition.y);

                //搜索到的地点
                searchLatlonPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);

                // 响应逆地理编码
                geoAddress();
                //地图中心移动图钉
                startJumpAnimation();

                // Coordinates and distance are refreshed only while the point info panel is shown.
                View pointInfoRl = findViewById(R.id.pointInfoRl);
                if (pointInfoRl.getVisibility() == View.VISIBLE) {
                    //修改地图位置更新页面
                    updatePoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
                }
            }

        });
        savePointTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clicks within 800 ms of the previous one are dropped, so one tap cannot send two
                // requests.
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }
                if (!StringUtils.isEmpty(share_to_eaccount)) {
                    ToastUtil.show("该线路处于共享状态，无法保存点位");
                    return;
                }
                // Saving is refused mid-move, when the pin is missing or visible, because the
                // shown coordinates may still be stale.
                if ((locationMarker == null || locationMarker.isVisible()) && cameraIsChange) {
                    ToastUtil.show("点位信息采集中,请稍等");
                    return;
                }
                // Titles must be 1 to 10 chars by String.length(); an 11-char name is rejected
                // with a toast.
                String title = editPointEt.getText().toString();
                if (title.equals("")) {
                    ToastUtil.show("请输入点位名称");
                } else if (title.length() > 10) {
                    ToastUtil.show("点位名称最多输入10个字符");
                } else {
                    // The saved point is whatever text updatePoint last wrote, already rounded to
                    // 6 decimals.
                    double vLat = Double.parseDouble(latTv.getText().toString());
                    double vLon = Double.parseDouble(lonTv.getText().toString());
                    // gps and unbind both true send the display coordinates as real and the map
                    // point as v; gps only sends the map point twice; no gps asks first.
                    if (gps) {
                        if (unbind) {
                            editPoint(showLocationLat, showLocationLon, vLat, vLon, title, true, true);
                        } else {
                            editPoint(vLat, vLon, vLat, vLon, title, true, false);
                        }
                    } else {
                        addGpsSignIn(vLat, vLon, title);
                    }
                }
            }
        });

        // 设置自定义地图样式
        CustomMapStyleOptions customMapStyleOptions = CommonUtil.getMapCustomStyleOption(this, mapStyle);
        // The map style comes from the mapStyle extra, which defaults to 1.
        aMap.setCustomMapStyle(customMapStyleOptions);
    }

    /**
     * Rounds both coordinates half-up to 6 decimals for display, e.g. 31.2304567 becomes
     * 31.230457.
     */
    private void updatePoint(double latitude, double longitude) {
        BigDecimal bd = BigDecimal.valueOf(latitude);
        BigDecimal bd1 = BigDecimal.valueOf(longitude);
        latitude = bd.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        longitude = bd1.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();

        lonTv.setText(String.valueOf(longitude));
        latTv.setText(String.valueOf(latitude));

        // Without a location fix the coordinates are still shown but the distance text is left
        // unchanged.
        if (mLocation == null) {
            return;
        }
        float distance = AMapUtils.calculateLineDistance(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), new LatLng(latitude, longitude));
        // Below 1000 m the distance is rounded to whole metres, so 999.6 shows as "1000m"; from
        // 1000 it is km with 2 decimals, so 1234.567 becomes "1.23km".
        if (distance < 1000f) {
            int d = Math.round(distance);
            distanceTv.setText(d + "m");
        } else {
            bd = BigDecimal.valueOf(distance / 1000);
            double km = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            distanceTv.setText(km + "km");
        }
    }

    //地址解析
    public void geoAddress() {
        // Asks for the address within 200 m of the last camera target; the answer arrives later in
        // onRegeocodeSearched.
        if (searchLatlonPoint != null) {
            RegeocodeQuery query = new RegeocodeQuery(searchLatlonPoint, 200, "autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
            geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_single);

        ImmersionBar.with(this).transparentStatusBar().fitsSystemWindows(false).navigationBarColor(R.color.main_black).init();

        // 获取地图控件引用
        mapView = findViewById(R.id.map_view);
        //在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，实现地图生命周期管理
        MapsInitializer.updatePrivacyShow(this, true, true);
        // Privacy consent has to be set before mapView.onCreate, which creates the map.
        MapsInitializer.updatePrivacyAgree(this, true);
        mapView.onCreate(savedInstanceState);

        lonTv = findViewById(R.id.lonTv);
        latTv = findViewById(R.id.latTv);
        distanceTv = findViewById(R.id.distanceTv);
        savePointTv = findViewById(R.id.savePointTv);
        editPointEt = findViewById(R.id.editPointEt);
        position_accuracy = findViewById(R.id.position_accuracy);
        trace_locate_my_position = findViewById(R.id.trace_locate_my_position);

        Intent intent = getIntent();
        // Missing extras fall back to defaults: ids 1, coordinates 0, seq 0, and mapStyle and
        // tripStyle 1.
        mapStyle = intent.getIntExtra("mapStyle", 1);
        tripId = intent.getLongExtra("tripId", 1);
        locationId = intent.getLongExtra("locationId", 1);
        locationName = intent.getStringExtra("locationName");
        showLocationLat = intent.getDoubleExtra("showLocationLat", 0);
        showLocationLon = intent.getDoubleExtra("showLocationLon", 0);
        locationLat = intent.getDoubleExtra("locationLat", 0);
        locationLon = intent.getDoubleExtra("locationLon", 0);
        tripStyle = intent.getIntExtra("tripStyle", 1);
        seq = intent.getIntExtra("seq", 0);
        gps = intent.getBooleanExtra("gps", true);
        unbind = intent.getBooleanExtra("unbind", true);
        share_to_eaccount = intent.getStringExtra("share_to_eaccount");

        // The name field starts with the current point name, which the save click later validates
        // and sends.
        editPointEt.setText(locationName);

        // init runs after the extras are read, since it uses them.
        init();

        findViewById(R.id.cancelTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving without saving still returns result 1.
                setResult(1);
                finish();
            }
        });

        trace_locate_my_position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }
                // Flies to the last fix over 500 ms; the camera listener then updates the point as
                // for a manual pan. Without a fix the tap does nothing.
                if (mLocation != null) {
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng
                            (new LatLng(mLocation.getLatitude(), mLocation.getLongitude())), 500, (AMap.CancelableCallback) null);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops and destroys the one-shot location client and clears the reference so it is not
        // used again.
        super.onDestroy();
        //在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
        //在activity执行onDestroy时执行mlocationClient.onDestroy()
        if (null != mlocationClient) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * Required by the geocode listener interface; only reverse geocoding is requested here, so
     * this stays empty.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

    }

    @Override
    public void onMyLocationChange(Location location) {
        // Stores the fix for distance and the locate button, then grades its accuracy for the
        // badge.
        mLocation = location;
        float accuracy = location.getAccuracy();
        if (position_accuracy.getVisibility() == View.GONE) {
            position_accuracy.setVisibility(View.VISIBLE);
        }
        // Bands: up to 15 m good, above 15 to 30 m fair, above 30 m poor; 15.4 m falls in the fair
        // band yet shows as "15m".
        if (accuracy <= 15.0f) {
            position_accuracy.setBackgroundResource(R.drawable.positioning_accuracy_good);
            position_accuracy.setText("定位精度:" + Math.round(accuracy) + "m   良好");
        } else if (accuracy > 15.0f && accuracy <= 30.0f) {
            position_accuracy.setBackgroundResource(R.drawable.positioning_accuracy_commonly);
            position_accuracy.setText("定位精度:" + Math.round(accuracy) + "m   一般");
        } else if (accuracy > 30.0f) {
            position_accuracy.setBackgroundResource(R.drawable.positioning_accuracy_bad);
            position_accuracy.setText("定位精度:" + Math.round(accuracy) + "m   较差");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mapView.onPause ()，实现地图生命周期管理
        mapView.onPause();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only rCode 1000 is handled as success; any other code is shown raw in a toast and
        // address keeps its old value.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // address is replaced only when the result has a formatted address, so an empty
                // result keeps the previous one.
                address = result.getRegeocodeAddress().getFormatAddress();
                LogUtils.e(address);
            }
        } else {
            ToastUtil.show("error code is " + rCode);
        }
    }

    @Override
    protected void onResume() {
        // Forwards the lifecycle event to the MapView, as onPause, onDestroy and
        // onSaveInstanceState do.
        super.onResume();
        //在activity执行onResume时执行mapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets the MapView store its own state in the same bundle.
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 添加一个动画效果，让屏幕中心点的图钉做跳动运动
     */
    public void startJumpAnimation() {

        // Does nothing but log while the pin has not yet been created by addMarkerInScreenCenter.
        if (locationMarker != null) {
            //根据屏幕距离计算需要移动的目标点
            final LatLng latLng = locationMarker.getPosition();
            Point point = aMap.getProjection().toScreenLocation(latLng);
            // The bounce target is the point 45 dp above the pin's current screen spot, turned
            // back into map coordinates.
            point.y -= dip2px(this, 45);
            LatLng target = aMap.getProjection().fromScreenLocation(point);
            //使用TranslateAnimation,填写一个需要移动的目标点
            Animation animation = new TranslateAnimation(target);
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // 模拟重加速度的interpolator
                    if (input <= 0.5) {
                        // First half rises fast then slows, e.g. input 0 gives 0, 0.25 gives 0.375
                        // and 0.5 gives 0.5, the top of the jump.
                        return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        // Second half falls back along a circular curve, so input 1 gives 0.5 −
                        // sqrt(0.25) = 0 and the pin ends where it started.
                        return (float) (0.5f - Math.sqrt((input - 0.5f) * (1.5f - input)));
                    }
                }
            });
            //整个移动所需要的时间
            animation.setDuration(400);
            //设置动画
            locationMarker.setAnimation(animation);
            //开始动画
            locationMarker.startAnimation();

        } else {
            // The log tag and message are plain text; only the missing-marker case reaches this
            // line.
            Log.e("ama", "screenMarker is null");
        }
    }
}
