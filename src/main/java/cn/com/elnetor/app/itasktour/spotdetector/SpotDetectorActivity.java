/*
 * Collects, adjusts and deletes the located points of one trip on an AMap map, saving each change
 * through a server API. Intent extras choose the trip, the map style and the mode. In "modify"
 * mode the stored points are fetched and turned into markers. The points live in spotPointList,
 * which the banner cards and the dropdown list both read, while markerMap indexes the same markers
 * by point id. Taps on a marker, a list row or a card all go through onMarkerClick. Creating or
 * adjusting a point opens an edit mode, where a pin fixed at the screen centre follows the camera
 * and each camera stop updates the coordinate, distance and address that saving sends.
 */
package cn.com.elnetor.app.itasktour.spotdetector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.PopupUtils;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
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
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.listener.OnPageChangeListener;
import com.youth.banner.util.BannerUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.interfaces.OnConfirmListener;

public class SpotDetectorActivity extends BaseActivity implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnMyLocationChangeListener, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {
    private ImageView trace_locate_my_position;
    private ImageView spot_point_list_iv;
    private RelativeLayout spotPointRl;
    private RelativeLayout pointInfoRl;
    /**
     * Banner adapter built over spotPointList itself, so banner page i shows the point at index i
     * of that list.
     */
    private MultipleTypesAdapter cardAdapter;//轮播图
    private TextView distanceTv;
    private TextView latTv;
    private TextView lonTv;
    /**
     * The name typed for the point being created or adjusted. Saving reads it and accepts 1 to 10
     * characters.
     */
    private EditText editPointEt;
    private TextView savePointTv;   //保存点位
    private Banner banner;
    private TextView position_accuracy;
    private RecyclerView pointRec;
    private TextView pointListNumTv;
    private RelativeLayout pointListRl;
    private TextView tripNameTv;//线路名称

    private MapView mapView;
    private AMap aMap;

    /**
     * Created only in onMapLoaded, so it is null until the map has loaded. It carries no attached
     * object, so onMarkerClick returns false for it.
     */
    private Marker locationMarker; // 中心点做保存点位的marker
    /**
     * Non-null while an existing point is being adjusted, and briefly after a new point is saved.
     * The save button treats null as create and non-null as update.
     */
    private Marker editMarker; //调整点位的marker

    private String tripName;

    /**
     * True from onCameraChange until onCameraChangeFinish. Saving is refused while it is true and
     * the centre pin is shown.
     */
    private boolean cameraIsChange;

    /**
     * The point marker currently drawn with the selected icon, or null when nothing is selected.
     */
    private Marker mSelectedLocationMarker;
    /**
     * Formatted address from the last successful reverse geocode, sent as locationDesc. A lookup
     * that returns no address leaves the previous value in place.
     */
    private String address;

    private GeocodeSearch geocoderSearch;
    /**
     * A non-empty value marks the trip as shared. Creating, saving, deleting and adjusting points
     * are then all refused with a toast.
     */
    private String share_to_eaccount;

    private PointListAdapter adapter;

    /**
     * Trip id from the intent, defaulting to 0. It is sent as myTripModelId and used to fetch the
     * stored points.
     */
    private int tripId;
    /**
     * Either "new-built" or "modify". It decides whether stored points are loaded and whether the
     * first location fix moves the camera.
     */
    private String lineStyle;

    /**
     * The image overlay added most recently by init. It is hidden in edit mode and shown again
     * when edit mode ends.
     */
    private GroundOverlay groundOverlay;

    /**
     * Row that was highlighted before the latest selection. It is kept only to rebind that row.
     */
    private int lastIndex;
    /**
     * Highlighted row of the point list, or -1 when no row is highlighted. It is shared by
     * PointListAdapter, onMarkerClick, onMapClick and deletePoint.
     */
    private int currentIndex = -1;

    private int maxSeq;

    /**
     * Shield view. Entering edit mode shows it and makes it clickable, and each camera stop sets
     * it not clickable.
     */
    private View mantle;
    /**
     * Latest known position, written by both the one-shot location client and the map's location
     * layer. Every distance shown on screen is measured from it.
     */
    private Location mLocation;

    /**
     * Camera target of the latest camera stop, which geoAddress reverse-geocodes.
     */
    private LatLonPoint searchLatlonPoint;

    /**
     * Points in display order. Each entry carries its own marker, and list index equals both
     * banner page and list row.
     */
    List<SpotPointBean> spotPointList = new LinkedList<>();

    /**
     * Maps a point id to its marker, so a deletion can remove the right marker.
     */
    private Map<Integer, Marker> markerMap = new ConcurrentHashMap<>();
    /**
     * Compared with TripBean.PLATFORM_TRES when card distances are bound.
     */
    private int tripStyle;
    /**
     * Custom map style number, read from the intent with a default of 1.
     */
    private int mapStyle=1;

    /**
     * Reads the trip settings from the intent, builds the map, location client and adapters
     * through init, and wires the buttons. Only a "modify" trip then fetches its stored points. A
     * "new-built" trip starts with an empty list and relies on the first location fix to centre
     * the camera.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_detector);

        ImmersionBar.with(this)
                .transparentStatusBar()
                .fitsSystemWindows(false)
                .navigationBarColor(R.color.main_black)
                .init();

        mapView = findViewById(R.id.map_view);

        MapsInitializer.updatePrivacyShow(this, true, true);// 隐私合规
        MapsInitializer.updatePrivacyAgree(this, true);

        // MapView needs the activity's lifecycle forwarded to it, starting here with the saved
        // state. The overrides near the end forward resume, pause, save and destroy.
        mapView.onCreate(savedInstanceState);
        mantle = findViewById(R.id.mantle);
        spotPointRl = findViewById(R.id.spotPointRl);
        pointInfoRl = findViewById(R.id.pointInfoRl);
        lonTv = findViewById(R.id.lonTv);
        latTv = findViewById(R.id.latTv);
        distanceTv = findViewById(R.id.distanceTv);
        savePointTv = findViewById(R.id.savePointTv);
        editPointEt = findViewById(R.id.editPointEt);
        banner = findViewById(R.id.banner);
        banner.addBannerLifecycleObserver(this);
        position_accuracy = findViewById(R.id.position_accuracy);
        trace_locate_my_position = findViewById(R.id.trace_locate_my_position);//定位类型-回到我的位置
        spot_point_list_iv = findViewById(R.id.spot_point_list_iv);
        pointListRl = findViewById(R.id.pointListRl);
        pointRec = findViewById(R.id.pointRec);
        pointListNumTv = findViewById(R.id.pointListNumTv);
        tripNameTv = findViewById(R.id.tripNameTv);
        Intent intent = getIntent();
        // A missing tripId becomes 0, and a missing mapStyle or tripStyle becomes 1.
        tripId = intent.getIntExtra("tripId", 0);
        mapStyle = intent.getIntExtra("mapStyle", 1);
        lineStyle = intent.getStringExtra("lineStyle");
        tripStyle = getIntent().getIntExtra("tripStyle",1);
        share_to_eaccount = getIntent().getStringExtra("share_to_eaccount");
        tripName = getIntent().getStringExtra("tripName");
        tripNameTv.setText(tripName);

        String mapImageJson = getIntent().getStringExtra("mapImage");
        boolean showPoi = getIntent().getBooleanExtra("showPoi", false);
        boolean textOverLayer = getIntent().getBooleanExtra("textOverLayer", false);
        // init uses the map view and the intent values obtained above, so it runs after both.
        init(mapImageJson, showPoi, textOverLayer);

        clickMethod();

        // Only "modify" loads stored points. Any other lineStyle, "new-built" included, keeps the
        // list empty.
        if ("new-built".equals(lineStyle)) {
        } else if ("modify".equals(lineStyle)) {
            initData();
        }
    }

    /**
     * Asked when the point being adjusted has no GPS sign-in. Confirming saves it with gps true
     * and unbind false, sending the chosen coordinates as both the stored pair and the v-pair.
     * Cancelling only closes the popup and leaves edit mode open.
     */
    private void addGpsSignIn(SpotPointBean mSpotPointBean,double latitude,double longitude,String title) {
        // The popup width is 80% of the screen width and its height is a fixed dp size. The
        // margins set below are derived from these values.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        int height = com.lxj.xpopup.util.XPopupUtils.dp2px(this, 342.4f);
        int bac_width = (int) (width * 0.5366666666666667);
        int bac_height = (int) (height * 0.5366666666666667);
        ConfirmPopupView view = new XPopup.Builder(SpotDetectorActivity.this)
                .autoOpenSoftInput(false)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight(bac_width)
                .maxHeight(bac_height)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(false)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm("", "该点位未设置GPS签到条件，是否添加？", "取消", "确定", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        editPoint(mSpotPointBean,latitude,longitude,latitude,longitude,true,false,title);
                    }
                }, null, false, R.layout.xpopup_common_content_button_dialog);
        view.show();

        RelativeLayout dialogBacRl = view.getRootView().findViewById(R.id.dialog_bac);
        dialogBacRl.setBackgroundResource(R.drawable.xpopup_dialog_bac);

        TextView contentTv = view.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) contentTv.getLayoutParams();
        // Margins scale with the popup size. The side margins are a tenth of the smaller of width
        // and height: for example 864 px wide and 1027 px tall gives 864 * 30 / 300 = 86 px.
        contentLp.topMargin = Math.min(bac_width, bac_height) * 20 / 161;
        contentLp.leftMargin = (Math.min(width, height) * 30 / 300);
        contentLp.rightMargin = (Math.min(width, height) * 30 / 300);
        contentLp.height = Math.min(bac_width, bac_height) * 66 / 161;
        contentTv.setLayoutParams(contentLp);

        LinearLayout bottomLl = view.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        bottomLp.leftMargin = (Math.min(width, height) * 30 / 300);
        bottomLp.rightMargin = (Math.min(width, height) * 30 / 300);
        bottomLp.bottomMargin = Math.min(bac_width, bac_height) * 20 / 161;
        // The button row spans eight tenths of the smaller dimension and sits at the bottom of the
        // dialog background.
        bottomLp.width = (Math.min(width, height) * 240 / 300);
        bottomLp.height = Math.min(bac_width, bac_height) * 44 / 161;
        bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLl.setLayoutParams(bottomLp);
    }

    /**
     * Creates the centre pin used in edit mode. Anchor (0.5, 1) puts the pin's bottom tip on the
     * spot, and setPositionByPixels pins it to the screen position of the camera target. As a
     * result it stays over the screen centre while the map pans. It starts hidden.
     */
    private void addMarkerInScreenCenter() {
        LatLng latLng = aMap.getCameraPosition().target;
        Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
        MarkerOptions options = new MarkerOptions();
        options.anchor(0.5f, 1.f);
        locationMarker = aMap.addMarker(options);
        View view = LayoutInflater.from(this).inflate(R.layout.purple_pin_layout, mapView, false);
        //设置MarkerOptions对象 Icon 信息，类型为Bitmap
        locationMarker.setIcon(BitmapDescriptorFactory.fromView(view));
        locationMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
        locationMarker.setZIndex(1);
        locationMarker.setVisible(false);
    }

    //保存点位/调整点位失败
    private void canNotDeletePoint(String message){
        PopupUtils.showContentBtn(this, 1, "", message, true, "", getString(R.string.i_got_it),   165, 68);
    }


    /**
     * Leaves edit mode: restores the overlay, trip title, list icon and back button, hides the
     * cancel text, info panel and centre pin, and resets the distance to "0m" after 150 ms.
     * Showing markers again, clearing editMarker and changing the selection are left to the
     * callers.
     */
    private void cancelEditPoint() {
        if (groundOverlay != null) {
            groundOverlay.setVisible(true);
        }
        tripNameTv.setText(tripName);
        spot_point_list_iv.setVisibility(View.VISIBLE);
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        findViewById(R.id.cancelTv).setVisibility(View.GONE);
        findViewById(R.id.pointInfoRl).setVisibility(View.GONE);
        distanceTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                distanceTv.setText(0 + "m");
            }
        },150);

        locationMarker.setVisible(false);
    }

    /**
     * Wires every click handler of the screen. The save handler below decides between creating a
     * new point and updating the one behind editMarker.
     */
    private void clickMethod() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //取消点位编辑
        findViewById(R.id.cancelTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling shows the point markers again, leaves edit mode, clears editMarker so
                // the next save creates a new point, and slides the info panel away.
                setPointTaskMarkerIsVisible(true);
                cancelEditPoint();
                editMarker = null;
                showOrHideTaskLayer("pointInfoRl", pointInfoRl, false, true);
            }
        });

        trace_locate_my_position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click within 800 ms of the previous one is ignored.
                if (ClickUtils.isFastClick(view, 800)) {
                    return;
                }
                // Nothing happens until some location has arrived.
                if (mLocation!=null) {
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(mLocation.getLatitude(),mLocation.getLongitude())), 500l, null);
                }
            }
        });

        //点位列表
        spot_point_list_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationHelper.slideInFromTop(pointListRl, 400, 0);
            }
        });

        //收起点位列表
        findViewById(R.id.putAwayTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationHelper.slideOutToTop(pointListRl, 400, 0);
            }
        });
        findViewById(R.id.pointListTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationHelper.slideOutToTop(pointListRl, 400, 0);
            }
        });

        //新建点位
        spotPointRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shared trips cannot gain points. A missing location also blocks creation,
                // because editPoint(null) centres the camera on it.
                if (!StringUtils.isEmpty(share_to_eaccount)) {
                    ToastUtil.show("该线路处于共享状态，无法采集点位");
                    return;
                }
                if (mLocation == null) {
                    return;
                }
                // Point markers are hidden first, so only the centre pin is visible while the new
                // point is placed.
                setPointTaskMarkerIsVisible(false);
                editPoint(null);
                showOrHideTaskLayer("pointInfoRl", pointInfoRl, true, true);
            }
        });

        //保存点位
        savePointTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick(view, 800)) {
                    return;
                }
                if (!StringUtils.isEmpty(share_to_eaccount)) {
                    ToastUtil.show("该线路处于共享状态，无法保存点位");
                    return;
                }

                // While the pin is shown and the camera is still moving, the coordinate texts may
                // not yet match the final centre. Saving therefore waits until
                // onCameraChangeFinish has run.
                if (locationMarker.isVisible() && cameraIsChange) {
                    ToastUtil.show("点位信息采集中,请稍等");
                    return;
                }

                String title = editPointEt.getText().toString();
                // The name must be 1 to 10 characters long. An 11-character name, for example,
                // only shows a toast and nothing is sent.
                if (title.equals("")) {
                    ToastUtil.show("请输入点位名称");
                } else if (title.length() > 10) {
                    ToastUtil.show("点位名称最多输入10个字符 ");
                } else {
                    // Coordinates are read from the texts that editPoint and updatePoint fill,
                    // already rounded to six decimals.
                    double lat = Double.parseDouble(latTv.getText().toString());
                    double lon = Double.parseDouble(lonTv.getText().toString());

                    // A null editMarker means this is a new point. Otherwise the point attached to
                    // editMarker is updated.
                    if (editMarker == null) {
                        // A new point sends the same coordinates as both the stored pair and the
                        // v-pair, with gps true and unbind false. Its seq is one more than the
                        // current count, so a trip with 3 points gives seq 4.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("myTripModelId", tripId);
                            object.put("laititude", lat);
                            object.put("longtitude", lon);
                            object.put("vLatitude", lat);
                            object.put("vLongitude", lon);
                            object.put("seq", spotPointList.size()+1);
                            object.put("title", title);
                            // Whatever address the last reverse geocode produced is sent, which
                            // may still be null.
                            object.put("locationDesc", address);
                            object.put("gps", true);
                            object.put("unbind", false);
                            HttpRequestHelper.getInstance().saveLocationTasks(object, new ApiCallback() {
                                @Override
                                public void onBadNetwork(String url) {
                                    hideWaitDialog();
                                }

                                @Override
                                public void onError(String url, String errorMsg, int errorCode) {
                                    hideWaitDialog();
                                }

                                @Override
                                public void onRequest(String url, boolean isHasCache, boolean isShowDialog) {
                                    showWaitDialog(R.string.pls_wait);
                                }

                                @Override
                                public void onSuccess(String entity, String url, int errorCode) {
                                    hideWaitDialog();
                                    try {
                                        JSONObject jsonObject = new JSONObject(entity);
                                        int code = jsonObject.optInt("code");
                                        if (code == 0) {
                                            JSONObject dataJsonObj = jsonObject.optJSONObject("data");
                                            Gson gson = new Gson();

                                            // On code 0 with data, the returned point gets a
                                            // marker with the undone icon and its bean attached,
                                            // and joins spotPointList and markerMap. The screen
                                            // then leaves edit mode and selects the new point.
                                            if (dataJsonObj != null) {
                                                SpotPointBean mySpotPointBean = gson.fromJson(dataJsonObj.toString(), SpotPointBean.class);
                                                MarkerOptions optionsNew = new MarkerOptions();
                                                //指定定位位置
                                                optionsNew.position(new LatLng(lat, lon));
                                                optionsNew.draggable(false);
                                                optionsNew.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                                        R.drawable.mission_undone)));
                                                optionsNew.setFlat(false);
                                                Marker marker = aMap.addMarker(optionsNew);//创建marker之后，可以更改移动生成的Marker的锚点，也可以改成不用的icon
                                                marker.setAnchor(0.5f, 0.5f);
                                                marker.setObject(mySpotPointBean);

                                                mySpotPointBean.setMarker(marker);
                                                spotPointList.add(mySpotPointBean);
                                                markerMap.put(mySpotPointBean.getId(), marker);
                                                // editMarker is set only so that onMarkerClick below
                                                // selects the new marker. It is then cleared so that
                                                // the next save creates a point again.
                                                editMarker = marker;

                                                pointListNumTv.setText("点位列表 ("+spotPointList.size()+")");
                                                ToastUtil.show("添加点位成功");
                                                banner.setDatas(spotPointList);
                                                setPointTaskMarkerIsVisible(true);
                                                cancelEditPoint();
                                                // Places the locate button 20 dp above the create
                                                // bar, the same position showOrHideTaskLayer uses
                                                // when no panel is open.
                                                int trace_locate = spotPointRl.getHeight() + DensityUtil.dp2px(SpotDetectorActivity.this, 20);
                                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) trace_locate_my_position.getLayoutParams();
                                                layoutParams.bottomMargin = trace_locate;
                                                trace_locate_my_position.setLayoutParams(layoutParams);
                                                onMarkerClick(editMarker);
                                                editMarker = null;
                                                distanceTv.setText(0 + "m");
                                            }
                                        } else {
                                            // Any other code shows the server's message and leaves
                                            // edit mode open.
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

                    }else {
                        //判断该点位是否设置GPS签到
                        try {
                            // The marker's object is the bean it was created with. A GPS point
                            // with unbind keeps its stored coordinates and moves only the v-pair.
                            // A GPS point without unbind moves both pairs. A point without GPS
                            // sign-in goes to a confirmation popup first.
                            SpotPointBean mSpotPointBean= (SpotPointBean) editMarker.getObject();
                            if (mSpotPointBean.getGps()!=null&&mSpotPointBean.getGps()) {
                                if (mSpotPointBean.getUnbind()){
                                    editPoint(mSpotPointBean,mSpotPointBean.getLaititude(),mSpotPointBean.getLongtitude(),lat,lon,true,true,title);
                                }else{
                                    editPoint(mSpotPointBean,lat,lon,lat,lon,true,false,title);
                                }
                            } else {
                                addGpsSignIn(mSpotPointBean, lat, lon, title);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    /**
     * Rows of the dropdown point list, built over spotPointList. The highlighted row is
     * currentIndex, the same selection that onMarkerClick and onMapClick update.
     */
    public class PointListAdapter extends BaseQuickAdapter<SpotPointBean, BaseViewHolder> {
        private Context context;

        public PointListAdapter(Context context, List<SpotPointBean> data) {
            super(R.layout.point_list_item, data);
            this.context = context;
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, SpotPointBean spotPoint) {

            // Numbers are 1-based layout positions, so they follow list order rather than each
            // point's seq.
            baseViewHolder.setText(R.id.pointNum, String.valueOf(baseViewHolder.getLayoutPosition() + 1));
            baseViewHolder.setText(R.id.pointName, spotPoint.getTitle());
            LinearLayout itemBacLl = baseViewHolder.findView(R.id.item_bac);
            // Exactly one row, the one at currentIndex, gets the selected background.
            if (currentIndex == baseViewHolder.getLayoutPosition()) {
                itemBacLl.setBackgroundResource(R.drawable.point_list_item_select);
            } else {
                itemBacLl.setBackgroundResource(R.drawable.point_list_item_bac);
            }

            itemBacLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinding both the new row and the previous row draws the new highlight and
                    // clears the old one. A lastIndex of -1 means no row was highlighted before.
                    lastIndex = currentIndex;
                    currentIndex = baseViewHolder.getLayoutPosition();

                    notifyItemChanged(currentIndex);

                    if (lastIndex >= 0) notifyItemChanged(lastIndex);

                    // Choosing a row takes the same path as tapping its marker, and then the list
                    // slides away.
                    onMarkerClick(spotPoint.getMarker());
                    AnimationHelper.slideOutToTop(pointListRl, 400, 0);
                }
            });
        }
    }

    //初始化
    private void init(String mapImageJson, boolean showPoi, boolean textOverLayer) {
        // Configures the map once: gestures and controls, the location layer, image overlays from
        // mapImageJson, label visibility, reverse geocoding, a one-shot location request, the
        // camera and load listeners, the custom style, and both adapters over spotPointList.
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        //不显示缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        //禁止地图手势旋转
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        //禁止地图手势倾斜
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        //隐藏默认定位按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(false);

        // zoom is the field declared further down with the value 16.
        aMap.getUiSettings().setZoomPosition(zoom);
        //设置Logo在左下方
        aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
        //将logo移出可视区域
        aMap.getUiSettings().setLogoBottomMargin(DensityUtil.dp2px(this, -120));
        //将默认缩放中心修改成地图中心点
        aMap.getUiSettings().setGestureScaleByMapCenter(true);

        //监听定位变化
        aMap.setOnMyLocationChangeListener(this);

        //监听点击Marker事件
        aMap.setOnMarkerClickListener(this);

        // Tapping empty map clears the current selection through onMapClick.
        aMap.setOnMapClickListener(this);

        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationType(5);
        myLocationStyle.interval(2000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.my_position));//自定义定位蓝点图标此自定义图标不带方向
        myLocationStyle.strokeColor(getColor(R.color.spot_stroke_color));//自定义精度范围的圆形边框颜色
        myLocationStyle.strokeWidth(3);//自定义精度范围的圆形边框宽度
        myLocationStyle.radiusFillColor(getColor(R.color.spot_fill_color));//自定义精度范围的圆形边框填充颜色

        myLocationStyle.showMyLocation(true);//设置是否显示定位小蓝点

        aMap.setMyLocationStyle(myLocationStyle); //设置定位蓝点的Style

        // From here on the layer reports positions to onMyLocationChange, which keeps mLocation
        // and the accuracy label current.
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。



        // mapImageJson is a JSON array. Each entry with a non-empty "image" gives an image URL
        // plus "start" and "end" corners holding "lng" and "lat", and a missing coordinate counts
        // as 0.
        if (!StringUtils.isEmpty(mapImageJson)) {
            try {
                JSONArray mapImageArray = new JSONArray(mapImageJson);
                double minLon = 180;
                double spotLeftLat = 180;
                double spotRightLon = 0.0;
                double spotRightLat = 0.0;

                for (int i = 0; i < mapImageArray.length(); i++) {
                    JSONObject json = mapImageArray.getJSONObject(i);
                    String mapImageUrl = json.optString("image", "");
                    if (!StringUtils.isEmpty(mapImageUrl)) {
                        JSONObject start = json.getJSONObject("start");
                        JSONObject end = json.getJSONObject("end");

                        double startLon = start.optDouble("lng", 0);
                        double startLat = start.optDouble("lat", 0);
                        double endLon = end.optDouble("lng", 0);
                        double endLat = end.optDouble("lat", 0);

                        if (minLon > startLon) {
                            minLon = startLon;
                        }
                        if (spotLeftLat > startLat) {
                            spotLeftLat = startLat;
                        }
                        if (spotRightLon < Math.abs(endLon)) {
                            spotRightLon = endLon;
                        }
                        if (spotRightLat < Math.abs(endLat)) {
                            spotRightLat = endLat;
                        }
                        // The two corners need not be given in any order, because the bounds
                        // builder simply includes both points.
                        LatLngBounds latLngBounds = new LatLngBounds.Builder().include(new LatLng(startLat, startLon)).include(new LatLng(endLat, endLon)).build();//创建 LatLngBounds

                        //自定义Groundoverlay的图标，需要加载完成回调后添加
                        com.bumptech.glide.Glide.with(this)
                                .downloadOnly().load(CommonUtil.getImagePath(mapImageUrl, null, -1))
                                .listener(new RequestListener<File>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException glideException,
                                                                Object KeyboardUtils, Target<File> target
                                                , boolean b) {
                                        // A failed download only shows a toast. Each entry has its
                                        // own request, so other entries still load.
                                        ToastUtil.show("图层加载失败");
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(File resource,
                                                                   Object KeyboardUtils, Target<File> target,
                                                                   com.bumptech.glide.load.DataSource dataSource, boolean b) {
                                        // Once the file is downloaded it is decoded and stretched
                                        // over the bounds, centred and fully opaque. Each image
                                        // that loads replaces the reference held in groundOverlay.
                                        groundOverlay = aMap.addGroundOverlay(new GroundOverlayOptions().anchor(0.5f, 0.5f).transparency(0f).image(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(resource.getAbsolutePath()))).positionFromBounds(latLngBounds));
                                        return false;
                                    }
                                }).preload();
                    }
                }

            } catch (JSONException | NullPointerException e) {
                // A malformed entry ends the loop, so entries after it are not loaded.
                e.printStackTrace();
            }
        }

        //显示poi
        aMap.showMapText(showPoi);
        //照片覆盖在地图信息上
        if (textOverLayer) aMap.setMapTextZIndex(-1000);

        //地理位置查询
        try {
            geocoderSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        //设置逆地理编码监听。
        geocoderSearch.setOnGeocodeSearchListener(this);

        // The client is created once per activity and asks for a single high-accuracy fix, which
        // is delivered to onLocationChanged.
        if (mlocationClient == null) {
            //初始化定位
            try {
                AMapLocationClient.updatePrivacyShow(this, true, true);
                AMapLocationClient.updatePrivacyAgree(this, true);
                mlocationClient = new AMapLocationClient(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位回调监听
            mlocationClient.setLocationListener(this);
            //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置是否只定位一次,默认为false
            mLocationOption.setOnceLocation(true);
            //给定位客户端对象设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();
        }

        // Tracks camera motion. cameraIsChange stays true while the camera moves. Each stop
        // reverse-geocodes, bounces the pin and, in edit mode, refreshes the coordinates and
        // distance from the new target.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {  //移动时
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                cameraIsChange = true;
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                cameraIsChange = false;
                Point p = aMap.getProjection().toScreenLocation(cameraPosition.target);
                aMap.setPointToCenter(p.x, p.y);
                mantle.setVisibility(View.VISIBLE);
                mantle.setClickable(false);
                geoAddress();
                startJumpAnimation();
                searchLatlonPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);

                // Only in edit mode, signalled by the info panel being visible, does a stop
                // rewrite the texts that saving reads.
                if (findViewById(R.id.pointInfoRl).getVisibility() == View.VISIBLE) {
                    updatePoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
                }
            }
        });

        // The centre pin is added only after the map has loaded, so every use before that finds it
        // null.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {//地图加载完成时回调
            @Override
            public void onMapLoaded() {
                addMarkerInScreenCenter();
                if (!StringUtils.isEmpty(share_to_eaccount)) {
                    ToastUtil.show("该线路处于共享状态，所有改动无法保存");
                }
            }
        });

        CustomMapStyleOptions mapCustomStyleOption = CommonUtil.getMapCustomStyleOption(this, mapStyle);
        aMap.setCustomMapStyle(mapCustomStyleOption);

        // The banner adapter and the list adapter are both built over spotPointList, so they show
        // the same points in the same order.
        cardAdapter = new MultipleTypesAdapter(this, spotPointList);

        banner.setAdapter(cardAdapter, false);
        banner.addBannerLifecycleObserver(this);
        banner.setBannerGalleryMZ(15, 0.88f);
        banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // A page change selects the matching marker only while the banner is shown. Page i
                // indexes spotPointList.
                if (banner.getVisibility() == View.VISIBLE) {
                    onMarkerClick(spotPointList.get(i).getMarker());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // The count label shows the list size, which is 0 at this point.
        pointListNumTv.setText("点位列表 ("+spotPointList.size()+")");

        pointRec.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PointListAdapter(this, spotPointList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        pointRec.setLayoutManager(linearLayoutManager);
        pointRec.setAdapter(adapter);

    }


    /**
     * Callback for loading a trip's stored points. The response body is read as a bare JSON array
     * of points. Each point becomes a marker with the undone icon, a centre anchor and its bean
     * attached, and is appended to spotPointList and markerMap. The banner is then refreshed and
     * the camera fits all points.
     */
    private ApiCallback listener = new ApiCallback() {
        @Override
        public void onBadNetwork(String url) {
            hideWaitDialog();
        }

        @Override
        public void onError(String url, String errorMsg, int errorCode) {
            hideWaitDialog();
        }

        @Override
        public void onRequest(String url, boolean isHasCache, boolean isShowDialog) {
            showWaitDialog(R.string.pls_wait);
        }

        @Override
        public void onSuccess(String entity, String url, int errorCode) {
            LogUtils.e(entity);
            hideWaitDialog();
            // Only the location-tasks URL is handled. For any other URL the callback just closes
            // the dialog.
            if (url.contains("api/mobile/user-app/location-tasks")) {
                Gson gson = new Gson();
                try {
                    JSONArray userLocationTaskJsonArray = new JSONArray(entity);
                    for (int i = 0; i < userLocationTaskJsonArray.length(); i++) {
                        SpotPointBean mySpotPointBean = gson.fromJson(String.valueOf(userLocationTaskJsonArray.get(i)), SpotPointBean.class);

                        MarkerOptions optionsNew = new MarkerOptions();
                        //指定定位位置
                        optionsNew.position(new LatLng(mySpotPointBean.getLaititude(), mySpotPointBean.getLongtitude()));
                        optionsNew.draggable(false);
                        optionsNew.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.mission_undone)));
                        optionsNew.setFlat(false);
                        Marker marker = aMap.addMarker(optionsNew);//创建marker之后，可以更改移动生成的Marker的锚点，也可以改成不用的icon
                        marker.setAnchor(0.5f, 0.5f);
                        // The attached bean is how onMarkerClick and the save button find the
                        // point behind a marker.
                        marker.setObject(mySpotPointBean);

                        mySpotPointBean.setMarker(marker);
                        spotPointList.add(mySpotPointBean);
                        pointListNumTv.setText("点位列表 ("+spotPointList.size()+")");
                        markerMap.put(mySpotPointBean.getId(), marker);
                    }

                    cardAdapter.setDatas(spotPointList);
                    setAllPointInScreen();

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }
    };

    //定位变化后刷新当前卡片的距离
    private Handler updateCardLocationHandle = new Handler() {
        // Rebinds the banner's current card so its distance uses the newest mLocation.
        // onMyLocationChange sends the message, and the handler is bound to the looper of the
        // thread that creates the activity.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            cardAdapter.notifyItemChanged(banner.getCurrentItem());
        }
    };

    /**
     * Asks for the trip's stored points 100 ms later, with the results going to listener. The map
     * and adapters already exist, because init ran earlier in onCreate.
     */
    private void initData() {
        mapView.postDelayed(new Runnable() {
            @Override
            public void run() {
                HttpRequestHelper.getInstance()
                        .getUserLocationTasks(tripId, listener);
            }
        }, 100);
    }

    /**
     * Restores the previously selected marker to the unselected view, gives the given marker the
     * selected view, and records it as the selection.
     */
    private void onMarkerSelect(Marker marker, boolean show) {
        if (mSelectedLocationMarker != null) {
            View view = LayoutInflater.from(this).inflate(R.layout.spot_unselect_point_layout, mapView, false);
            mSelectedLocationMarker.setIcon(BitmapDescriptorFactory.fromView(view));
        }
        View view = LayoutInflater.from(this).inflate(R.layout.spot_select_point_layout, mapView, false);
        marker.setIcon(BitmapDescriptorFactory.fromView(view));
        mSelectedLocationMarker = marker;
    }


    /**
     * Fits the camera around every point plus the current location, when one exists. Padding is
     * 200 px on the left, right and top and 100 dp at the bottom, and the animation takes 500 ms.
     */
    private void setAllPointInScreen() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (SpotPointBean spotPointBean : spotPointList) {
            if (spotPointBean != null) {
                LatLng latLng = new LatLng(spotPointBean.getLaititude(), spotPointBean.getLongtitude());
                builder.include(latLng);
            }
        }
        if (mLocation != null) {
            LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
            builder.include(latLng);
        }
        LatLngBounds latLngBounds = builder.build();

        if (latLngBounds != null) {
            final CameraUpdate update = CameraUpdateFactory.newLatLngBoundsRect(latLngBounds, 200, 200, 200, DensityUtil.dp2px(this, 100));

            aMap.animateCamera(update, 500l, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * 获取地图设置的zoom值
     */
    private int zoom = 16;

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 45 dp at density
     * 2.75 gives 123.75 + 0.5 = 124.25, which becomes 124.
     */
    private static int dip2px(Context mContext, float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Scales width and height separately, so the aspect ratio can change. For example, 200×100 to
     * 100×100 scales by 0.5 and 1, and createBitmap with filtering smooths the result.
     */
    public static Bitmap imageScale(Bitmap bitmap, int dstWidth, int dstHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) dstWidth / width, (float) dstHeight / height);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Shows or hides every point marker. Each bean in spotPointList must already carry a marker.
     */
    private void setPointTaskMarkerIsVisible(boolean visible) {
        for (SpotPointBean spotPointBean : spotPointList) {
            spotPointBean.getMarker().setVisible(visible);
        }
    }

    /**
     * @param slideIn   The layout for slide animation.
     * @param isVisible The visible or not.
     */
    private void showOrHideTaskLayer(String from, View slideIn, boolean isVisible, boolean isAnim) {
        // from names the panel, "banner" or "pointInfoRl". After 160 ms, once the change has laid
        // out, the locate button's bottom margin is set: 10 dp above the banner plus create bar,
        // 10 dp above the info panel, or 20 dp above the create bar when hiding. For example, a
        // 300 px banner, a 150 px bar and 10 dp = 30 px give 480 px.
        if (isVisible) {
            if (isAnim) {
                AnimationHelper.slideInFromBottomDefault(slideIn);
            } else slideIn.setVisibility(View.VISIBLE);
        } else {
            if (isAnim) {
                AnimationHelper.slideOutToBottomDefault(slideIn);
            } else slideIn.setVisibility(View.GONE);
        }

        trace_locate_my_position.postDelayed(new Runnable() {
            @Override
            public void run() {

                int trace_locate = spotPointRl.getHeight() + DensityUtil.dp2px(SpotDetectorActivity.this, 20);
                if (isVisible) {
                    if ("banner".equals(from)) {
                        trace_locate = slideIn.getHeight() + spotPointRl.getHeight() + DensityUtil.dp2px(SpotDetectorActivity.this, 10);
                    } else if ("pointInfoRl".equals(from)) {
                        trace_locate = slideIn.getHeight() + DensityUtil.dp2px(SpotDetectorActivity.this, 10);
                    }
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) trace_locate_my_position.getLayoutParams();
                layoutParams.bottomMargin = trace_locate;
                trace_locate_my_position.setLayoutParams(layoutParams);
            }
        }, 160);

    }

    //地图中心点变化时更新经纬度和距离
    private void updatePoint(double latitude, double longitude) {
        // Rounds half-up to six decimals, so 31.2345675 becomes 31.234568. The rounded values are
        // both shown and used for the distance. mLocation must already be set.
        double lat = BigDecimal.valueOf(latitude).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        double lng = BigDecimal.valueOf(longitude).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        lonTv.setText(String.valueOf(lng));
        latTv.setText(String.valueOf(lat));

        float distance = AMapUtils.calculateLineDistance(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), new LatLng(lat, lng));
        // Below 1000 m the distance is rounded to whole metres, otherwise it is shown in km with
        // two decimals. So 1234.5 m gives 1.23km, while 999.6 m stays in metres and rounds to
        // 1000m.
        if (distance < 1000) {
            distanceTv.setText(Math.round(distance) + "m");
        } else {
            double distanceKm = BigDecimal.valueOf(distance / 1000).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            distanceTv.setText(distanceKm + "km");
        }
    }


    /**
     * 编辑点位
     *
     * @param data
     */
    private void editPoint(SpotPointBean data) {
        // Enters edit mode for an existing point, or for a new one when data is null. It shows the
        // shield and info panel, hides the list icon, banner and overlay, clears the selection,
        // swaps back for cancel and animates to the spot at zoom 16. The pin appears only when the
        // animation finishes. Both branches read mLocation.
        mantle.setVisibility(View.VISIBLE);
        mantle.setClickable(true);
        spot_point_list_iv.setVisibility(View.GONE);
        banner.setVisibility(View.GONE);
        if (mSelectedLocationMarker != null) {
            View view = LayoutInflater.from(this).inflate(R.layout.spot_unselect_point_layout, mapView, false);
            mSelectedLocationMarker.setIcon(BitmapDescriptorFactory.fromView(view));
            mSelectedLocationMarker = null;
        }
        tripNameTv.setText("点位采集");
        if (groundOverlay != null) {
            groundOverlay.setVisible(false);
        }
        findViewById(R.id.back).setVisibility(View.GONE);
        findViewById(R.id.cancelTv).setVisibility(View.VISIBLE);
        findViewById(R.id.pointInfoRl).setVisibility(View.VISIBLE);
        editPointEt = findViewById(R.id.editPointEt);

        if (data != null) {
            double lat, lng;
            // A GPS point is edited at its v-coordinates, any other point at its stored
            // coordinates.
            if (data.getGps() != null && data.getGps()) {//gps
                lat = data.getVLatitude();
                lng = data.getVLongitude();
            } else {
                lat = data.getLaititude();
                lng = data.getLongtitude();
            }
            // From here on, saving updates this point instead of creating a new one.
            editMarker = data.getMarker();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), 16, 0, 0));
            aMap.animateCamera(cameraUpdate, 500l, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    locationMarker.setVisible(true);
                    // The point's own marker is hidden so that only the pin marks it.
                    data.getMarker().setVisible(false);
                }

                @Override
                public void onCancel() {
                }
            });
            // Saving parses these six-decimal texts, so it sends the rounded coordinates.
            lat = BigDecimal.valueOf(lat).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
            lng = BigDecimal.valueOf(lng).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();

            lonTv.setText(String.valueOf(lng));
            latTv.setText(String.valueOf(lat));
            editPointEt.setText(data.getTitle());

            float distance = AMapUtils.calculateLineDistance(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), new LatLng(lat, lng));

            if (distance < 1000) {
                long distanceRound = Math.round(distance);
                distanceTv.setText(distanceRound + "m");
            } else {
                distance = distance / 1000;//单位米 转KM
                // For example, 2345.6 m becomes 2.3456 and is shown as 2.35km.
                distance = BigDecimal.valueOf(distance).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                distanceTv.setText(distance + "km");
            }
        } else {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), 16, 0, 0));
            aMap.animateCamera(cameraUpdate, 500, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    locationMarker.setVisible(true);
                }

                @Override
                public void onCancel() {
                }
            });
            double lat = BigDecimal.valueOf(mLocation.getLatitude()).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
            double lng = BigDecimal.valueOf(mLocation.getLongitude()).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
            lonTv.setText(String.valueOf(lng));
            latTv.setText(String.valueOf(lat));
            // A new point starts at the current location with a default name.
            editPointEt.setText("新建点位");
        }
    }

    /**
     * 编辑点位
     *
     * @param data
     */
    private void editPoint(SpotPointBean data,double lat,double lon,double vLatitude,double vLongitude,boolean gps,boolean unbind,String title) {
        try {

            // Sends an update for data's point, keeping its id and seq. lat/lon become the stored
            // coordinates and vLatitude/vLongitude the v-pair. On success, editMarker, which must
            // be set, moves to lat/lon and the matching list entry takes the values the server
            // returns.
            int seq=data.getSeq();
            LogUtils.e(seq + "___"+data.getId());

            JSONObject object = new JSONObject();
            object.put("myTripModelId", tripId);
            object.put("laititude", lat);
            object.put("longtitude", lon);
            object.put("vLatitude", vLatitude);
            object.put("vLongitude", vLongitude);
            object.put("id", data.getId());
            object.put("seq", seq);
            object.put("title", title);
            object.put("locationDesc", address);
            object.put("gps", gps);
            object.put("unbind", unbind);
            HttpRequestHelper.getInstance().saveUserAppLocationTasks(object, new ApiCallback() {
                @Override
                public void onBadNetwork(String url) {
                    hideWaitDialog();
                }

                @Override
                public void onError(String url, String errorMsg, int errorCode) {
                    hideWaitDialog();
                }

                @Override
                public void onRequest(String url, boolean isHasCache, boolean isShowDialog) {
                    showWaitDialog(R.string.pls_wait);
                }

                @Override
                public void onSuccess(String entity, String url, int errorCode) {
                    hideWaitDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(entity);
                        int code = jsonObject.optInt("code");
                        if (code == 0) {
                            JSONObject dataJsonObj = jsonObject.optJSONObject("data");
                            Gson gson = new Gson();

                            if (dataJsonObj != null) {
                                SpotPointBean mySpotPointBean = gson.fromJson(dataJsonObj.toString(), SpotPointBean.class);

                                // The marker moves to the coordinates passed in, not to those in
                                // the response.
                                editMarker.setPosition(new LatLng(lat, lon));

                                for (SpotPointBean mSpotPointBean : spotPointList) {
                                    // Entries are matched by id, and the loop stops at the first
                                    // match.
                                    if (mSpotPointBean.getId().equals(mySpotPointBean.getId())) {
                                        mSpotPointBean.setMarker(editMarker);
                                        mSpotPointBean.setGps(mySpotPointBean.getGps());
                                        mSpotPointBean.setUnbind(mySpotPointBean.getUnbind());
                                        mSpotPointBean.setTitle(mySpotPointBean.getTitle());
                                        mSpotPointBean.setLaititude(mySpotPointBean.getLaititude());
                                        mSpotPointBean.setLongtitude(mySpotPointBean.getLongtitude());
                                        mSpotPointBean.setVLatitude(mySpotPointBean.getVLatitude());
                                        mSpotPointBean.setVLongitude(mySpotPointBean.getVLongitude());
                                        markerMap.put(mSpotPointBean.getId(), mSpotPointBean.getMarker());
                                        break;
                                    }
                                }
                                setPointTaskMarkerIsVisible(true);
                                ToastUtil.show("修改点位成功");
                            }
                        }else{
                            String message = jsonObject.optString("message");
                            canNotDeletePoint(message);
                        }

                        // These steps run for any response that parses, failed or not: the cards
                        // refresh, edit mode ends, the locate button resets, editMarker is
                        // selected again and then cleared.
                        banner.setDatas(spotPointList);
                        setPointTaskMarkerIsVisible(true);
                        cancelEditPoint();
                        int trace_locate = spotPointRl.getHeight() + DensityUtil.dp2px(SpotDetectorActivity.this, 20);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) trace_locate_my_position.getLayoutParams();
                        layoutParams.bottomMargin = trace_locate;
                        trace_locate_my_position.setLayoutParams(layoutParams);
                        onMarkerClick(editMarker);
                        editMarker = null;
                        distanceTv.setText(0 + "m");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Banner cards, one for each point in spotPointList. Each card shows the point's name and
     * distance, with buttons to delete or adjust it.
     */
    public class MultipleTypesAdapter extends BannerAdapter<SpotPointBean, RecyclerView.ViewHolder> {
        private Activity context;

        /**
         * 注意这个类的构造方法可以传入集合，这个Adapter不需要像其他Adapter那样自己维护一个数据集合
         */
        public MultipleTypesAdapter(Activity context, List<SpotPointBean> list) {
            super(list);
            this.context = context;
        }


        @Override
        public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            return new SpotCardHolder(BannerUtils.getView(parent, R.layout.spot_point_card_item));
        }

        /**
         * Asks for confirmation, then asks the server to delete data's point. On code 0 the point
         * and its marker disappear, the list highlight resets, the banner hides and the camera
         * refits. Code -1 shows a fixed message, and any other code shows the server's message.
         */
        private void deletePoint(SpotPointBean data, int position) {
            int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
            int height = com.lxj.xpopup.util.XPopupUtils.dp2px(SpotDetectorActivity.this, 342.4f);
            int bac_width = (int) (width * 0.5366666666666667);
            int bac_height = (int) (height * 0.5366666666666667);
            ConfirmPopupView view = new XPopup.Builder(SpotDetectorActivity.this)
                    .autoOpenSoftInput(false)
                    .popupWidth(width)
                    .maxWidth(height)
                    .popupHeight(bac_width)
                    .maxHeight(bac_height)
                    .isDestroyOnDismiss(true)
                    .dismissOnTouchOutside(false)
                    .customAnimator(new PopupUtils.TranslationAnimator())
                    .asConfirm("", "确定要删除【" + data.getTitle() + "】吗？删除后点位不可恢复。", "取消", "删除", new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            HttpRequestHelper.getInstance().deleteLocationTask(data.getId(), new ApiCallback() {
                                @Override
                                public void onBadNetwork(String url) {
                                    hideWaitDialog();
                                }

                                @Override
                                public void onError(String url, String errorMsg, int errorCode) {
                                    hideWaitDialog();
                                }

                                @Override
                                public void onRequest(String url, boolean isHasCache, boolean isShowDialog) {
                                    showWaitDialog(R.string.pls_wait);
                                }

                                @Override
                                public void onSuccess(String entity, String url, int errorCode) {
                                    hideWaitDialog();
                                    try {
                                        JSONObject jsonObject = new JSONObject(entity);
                                        int code = jsonObject.optInt("code");
                                        if (code == 0) {
                                            notifyItemRemoved(position);
                                            spotPointList.remove(data);
                                            // The marker is found through markerMap by the point's
                                            // id.
                                            Marker marker = markerMap.get(data.getId());
                                            marker.remove();
                                            banner.setDatas(spotPointList);

                                            cardAdapter.notifyDataSetChanged();
                                            // No row stays highlighted after a deletion, and the
                                            // banner is hidden.
                                            currentIndex = -1;
                                            adapter.notifyDataSetChanged();
                                            showOrHideTaskLayer("banner", banner, false, true);
                                            setAllPointInScreen();
                                            pointListNumTv.setText("点位列表 ("+spotPointList.size()+")");
                                            ToastUtil.show("删除点位成功");

                                        } else if(code==-1){
                                            String message = jsonObject.optString("message");
                                            canNotDeletePoint("该点位存在逻辑关系，请前往示例平台后台编辑器操作。");
                                        }else{
                                            String message = jsonObject.optString("message");
                                            canNotDeletePoint(message);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, null, false, R.layout.xpopup_common_content_button_dialog);
            view.show();

            RelativeLayout dialogBacRl = view.getRootView().findViewById(R.id.dialog_bac);
            dialogBacRl.setBackgroundResource(R.drawable.xpopup_dialog_bac);

            TextView contentTv = view.getRootView().findViewById(R.id.tv_content);
            RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) contentTv.getLayoutParams();
            contentLp.topMargin = Math.min(bac_width, bac_height) * 20 / 161;
            contentLp.leftMargin = (Math.min(width, height) * 30 / 300);
            contentLp.rightMargin = (Math.min(width, height) * 30 / 300);
            contentLp.height = Math.min(bac_width, bac_height) * 66 / 161;
            contentTv.setLayoutParams(contentLp);

            LinearLayout bottomLl = view.getPopupContentView().findViewById(R.id.bottomLl);
            RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
            bottomLp.leftMargin = (Math.min(width, height) * 30 / 300);
            bottomLp.rightMargin = (Math.min(width, height) * 30 / 300);
            bottomLp.bottomMargin = Math.min(bac_width, bac_height) * 20 / 161;
            bottomLp.width = (Math.min(width, height) * 240 / 300);
            bottomLp.height = Math.min(bac_width, bac_height) * 44 / 161;
            bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomLl.setLayoutParams(bottomLp);
        }

        @Override
        public void onBindView(RecyclerView.ViewHolder holder, SpotPointBean data, final int position, int size) {
            SpotCardHolder h = (SpotCardHolder) holder;

            h.pointName.setText(data.getTitle());
            LatLng latLng = null;
            if (TripBean.PLATFORM_TRES.intValue() == tripStyle) {
                if (data.getVLatitude()!=null&&data.getVLongitude()!=null) {
                    latLng = new LatLng(data.getLaititude(), data.getLongtitude());
                } else {
                    latLng = new LatLng(data.getLaititude(), data.getLongtitude());
                }
            } else {
                latLng = new LatLng(data.getLaititude(), data.getLongtitude());
            }
            // The distance appears only once a location exists, formatted like updatePoint and
            // prefixed with 距离你.
            if (mLocation != null) {
                float distance = AMapUtils.calculateLineDistance(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), latLng);
                if (distance < 1000) {
                    long distanceRound = Math.round(distance);
                    h.distance.setText("距离你:" + distanceRound + "m");
                } else {
                    distance = distance / 1000;//单位米 转KM
                    distance = BigDecimal.valueOf(distance).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    h.distance.setText("距离你:" + distance + "km");
                }
            }
            h.deleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickUtils.isFastClick(view, 800)) {
                        return;
                    }
                    if (!StringUtils.isEmpty(share_to_eaccount)) {
                        ToastUtil.show("该线路处于共享状态，无法删除点位");
                        return;
                    }
                    // position is the banner position captured when the card was bound.
                    deletePoint(data, position);
                }
            });

            h.adjustPoint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!StringUtils.isEmpty(share_to_eaccount)) {
                        ToastUtil.show("该线路处于共享状态，无法调整点位");
                        return;
                    }
                    // Edit mode starts first, then all point markers are hidden; the pin appears
                    // once the camera arrives.
                    editPoint(data);
                    setPointTaskMarkerIsVisible(false);
                }
            });

        }

    }


    // 接收当中心点改变时通知
    public void geoAddress() {
        // Does nothing before the first camera stop. Otherwise it queries asynchronously within
        // 200 m of searchLatlonPoint, and the answer arrives in onRegeocodeSearched.
        if (searchLatlonPoint == null) {
            return;
        }
        // 异步查询
        RegeocodeQuery query = new RegeocodeQuery(searchLatlonPoint, 200,
                "autonavi");
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only 1000 counts as success. Any other code shows a toast with the number and leaves
        // address unchanged.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                address = result.getRegeocodeAddress().getFormatAddress();
                LogUtils.e(address);
            }
        } else {
            ToastUtil.show("error code is " + rCode);
        }
    }

    /**
     * Forward geocoding is never requested here, so this callback has nothing to do.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }


    /**
     * Receives the one-shot fix. mLocation is set even when the error code is non-zero. Only a
     * successful fix on a new trip centres the camera at zoom.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            mLocation = amapLocation;
            if (amapLocation.getErrorCode() == 0) {//定位成功回调信息，设置相关消息 解析定位结果
                LatLng mlatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());

                if ("new-built".equals(lineStyle)) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(mlatLng, zoom, 0, 0));
                    aMap.animateCamera(cameraUpdate, 500l, new AMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }

            } else {
                LogUtils.e("AmapErr", "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());

            }
        }
    }

    //点击空白处
    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map clears the list highlight, hides the keyboard while editing, hides the
        // banner and restores the selected marker's icon.
        currentIndex = -1;
        adapter.notifyDataSetChanged();
        if (pointInfoRl.getVisibility() == View.VISIBLE) {
            if (KeyboardUtils.isSoftInputVisible(this)) {
                //强制隐藏
                KeyboardUtils.hideSoftInput(this);
            }
        }

        if (banner.getVisibility() == View.VISIBLE) {
            showOrHideTaskLayer("banner", banner, false, true);
        }
        if (mSelectedLocationMarker != null) {
            View view = LayoutInflater.from(this).inflate(R.layout.spot_unselect_point_layout, mapView, false);
            mSelectedLocationMarker.setIcon(BitmapDescriptorFactory.fromView(view));
        }
        mSelectedLocationMarker = null;
    }

    /**
     * 监听Marker被点击事件.
     *
     * @param marker 对应的Marker.
     * @return 返回True表示接收对Marker的事件消费，地图不对Marker进行其他操作，返回false则会执行地图自身对marker的事件处理逻辑（例如弹出infowindow）
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false for null or object-less markers, such as the centre pin, leaves them to
        // the map's default handling.
        if (marker == null) return false;
        if (marker.getObject() == null) return false;
        // Selecting a point also shows every marker again and hides the info panel and the centre
        // pin.
        setPointTaskMarkerIsVisible(true);
        pointInfoRl.setVisibility(View.GONE);
        locationMarker.setVisible(false);
        onMarkerSelect(marker, true);
        if (banner.getVisibility() != View.VISIBLE) {
            showOrHideTaskLayer("banner", banner, true, true);
        }

        SpotPointBean spotPointBean = (SpotPointBean) marker.getObject();

        // indexOf finds the banner page and getItemPosition finds the list row for the same bean.
        int indexOf = spotPointList.indexOf(spotPointBean);

        LogUtils.e(indexOf+"");

        lastIndex = currentIndex;
        currentIndex = adapter.getItemPosition(spotPointBean);
        adapter.notifyItemChanged(currentIndex);
        if (lastIndex >= 0) adapter.notifyItemChanged(lastIndex);
        // The banner switches to the point's page 100 ms after the tap.
        banner.postDelayed(()->{
            banner.setCurrentItem(indexOf,true);
        },100);

        LatLng position = marker.getPosition();

        // The camera centres 0.00024° of latitude south of the marker. Because rotation and tilt
        // are off, the marker appears slightly above the screen centre.
        LatLng latLng = new LatLng(position.latitude - 0.00024, position.longitude);
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng), 200l, null);
        return true;
    }



    @Override
    public void onMyLocationChange(Location location) {
        // Called as the location layer reports positions. It updates mLocation and asks the
        // handler to refresh the current card's distance.
        mLocation = location;
        updateCardLocationHandle.sendEmptyMessage(1);
        float accuracy = location.getAccuracy();
        if (position_accuracy.getVisibility() == View.GONE) {
            position_accuracy.setVisibility(View.VISIBLE);
        }
        //精度（米）：<=15良好，15~30一般，>30较差
        if (accuracy <= 15) {
            position_accuracy.setBackgroundResource(R.drawable.positioning_accuracy_good);
            position_accuracy.setText("定位精度:" + Math.round(accuracy) + "m" + "   良好");
        } else if (accuracy > 15 && accuracy <= 30) {
            position_accuracy.setBackgroundResource(R.drawable.positioning_accuracy_commonly);
            position_accuracy.setText("定位精度:" + Math.round(accuracy) + "m" + "   一般");
        } else if (accuracy > 30) {
            position_accuracy.setBackgroundResource(R.drawable.positioning_accuracy_bad);
            position_accuracy.setText("定位精度:" + Math.round(accuracy) + "m" + "   较差");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView follows the activity's resume and pause.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Destroys the map view, then stops and destroys the location client and drops the reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        //销毁定位客户端。
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;

    }

    /**
     * Created once in init. Its option asks for a single high-accuracy fix.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    // 启动跳动动画
    public void startJumpAnimation() {

        // Without the pin, which is the case before the map has loaded, only an error is logged.
        if (locationMarker != null) {
            //根据屏幕距离计算需要移动的目标点
            final LatLng latLng = locationMarker.getPosition();
            Point point = aMap.getProjection().toScreenLocation(latLng);
            // The target lies 45 dp above the pin on screen, converted back to map coordinates.
            point.y -= dip2px(this, 45);
            LatLng target = aMap.getProjection()
                    .fromScreenLocation(point);

            //使用TranslateAnimation,填写一个需要移动的目标点
            Animation animation = new TranslateAnimation(target);
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // The curve rises and returns: input 0 gives 0, 0.5 gives 0.5, 0.75 gives 0.5
                    // − √(0.25 × 0.75) ≈ 0.07, and 1 gives 0. Over 400 ms the pin therefore rises
                    // about 22 dp and lands back where it started.
                    float f = 0.5f;
                    if (input <= 0.5)
                        return (float) (f - 2.0 * (f - input) * (f - input));
                    else
                        return (float) (f - Math.sqrt((input - f) * (1.5f - input)));
                }
            });
            //整个移动所需要的时间
            animation.setDuration(400);
            //设置动画
            locationMarker.setAnimation(animation);
            //开始动画
            locationMarker.startAnimation();

        } else {
            Log.e("ama", "screenMarker is null");
        }
    }

}
