/*
 * Shows ordinary trips as markers on an AMap map, lets the user pick one, walk to its location
 * tasks and answer their base tasks, and ends with a completion view that draws the finished
 * route. The trip list comes from the shared iTaskTourManager bundle, or from a trip-detail or
 * range request whose reply arrives in onSuccess, which sorts every HTTP reply by its URL and
 * passes it on to getUnlockTask, setBasicTaskList or the finish-rank drawing. init binds the views
 * and configures the map, so it must run before initData (markers and camera) and initListener
 * (click wiring), and the whole sequence is repeated each time new trip data arrives. Most methods
 * share the current trip and task state (mCurrentTrip, mTripId, firstLocationTask,
 * mCurrentLocationTaskId) and the map objects (allMarkers, mScaleMarker, mPolyline). Position
 * fixes from onLocationChange feed myGPSLocation, which drives the guide line, the distance labels
 * and the compasses.
 */
package cn.com.elnetor.app.itasktour.event;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.activity.CommentDetailActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.db.DBHelper;
import cn.com.elnetor.app.itasktour.db.greendao.UserLocalDataDao;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.TTLocationBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.funbase.UserLocalData;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.message.MessageListActivity;
import cn.com.elnetor.app.itasktour.util.AnimationUtil;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;
import cn.com.elnetor.app.itasktour.util.StorageUtils;
import cn.com.elnetor.app.itasktour.util.BitmapOverlay;
import cn.com.elnetor.app.itasktour.util.ImageCompressor;
import cn.com.elnetor.app.itasktour.util.SavedInfoUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.button.CustomMenuButton;
import cn.com.elnetor.app.itasktour.view.dialog.EventShareDialog;
import cn.com.elnetor.app.itasktour.view.dialog.FullScreenTaskDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TipDialog;
import cn.com.elnetor.app.itasktour.view.game.BaseTaskCardView;
import cn.com.elnetor.app.itasktour.view.game.CompassHelpView;
import cn.com.elnetor.app.itasktour.view.game.CompassView;
import cn.com.elnetor.app.itasktour.view.game.CompleteUsualTripView;
import cn.com.elnetor.app.itasktour.view.game.TaskCompassView;
import cn.com.elnetor.app.itasktour.view.game.TaskDetailView;
import cn.com.elnetor.app.itasktour.view.game.TeamPackageView;
import cn.com.elnetor.app.itasktour.view.game.UsualTaskCardView;
import cn.com.elnetor.app.itasktour.view.interfaces.OnViewAppearListener;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.AnimationSet;
import com.amap.api.maps.model.animation.ScaleAnimation;
import app.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通赛事地图
 */
public class UsualEventMapActivity extends BaseActivity implements OnViewAppearListener, AMap.OnMarkerClickListener {
    /**
     * Shows the current base task; its appear and disappear events come back to this activity
     * through OnViewAppearListener with a numeric tag.
     */
    private TaskDetailView task_detail_view;
    private TaskCompassView task_compass_view;
    private CompassView compassView;
    private ImageButton message_btn, package_btn, gyro_btn, scan_btn, location_btn;
    private CustomMenuButton menu_btn;
    private BackTopTitleView top_bar;
    private CompassHelpView view_help;
    private TextView user_score_text;
    private TextView tv_progress, tv_clue_count;
    private LinearLayout ll_bottom_buttons;
    private SeekBar seekbar;    //底部的滑动条


    private TeamPackageView team_package_view;
    private MapView mapView;

    private EventShareDialog mAlertDialog;


    /**
     * Last accepted position from onLocationChange; it stays null until the first fix, and most
     * callers check it before use.
     */
    private LatLng myGPSLocation;
    /**
     * Dotted white guide line from myGPSLocation to the selected point; updateLocationViews moves
     * its start, and a map tap or a finished single trip removes it.
     */
    private Polyline mPolyline;
    /**
     * End point of the guide line, set by a marker click or, in single-trip mode, by setPolyline
     * from the first trip.
     */
    private LatLng markerLatLng;


    private AMap aMap;  //自定义地图样式部分
    /**
     * Whole-number zoom recorded after addMarkersToMap fits the camera; 0 means not yet recorded,
     * and the camera listener does nothing until it is set.
     */
    private int zoomLevel = 0;
    private UsualTaskCardView basetask_card;
    private BaseTaskCardView bask_task_info_card;
    private RelativeLayout tasks_layer, mRlTitleMenu;

    /**
     * Border and fill of the accuracy circle around the location icon, with alpha 180 and 10 out
     * of 255.
     */
    private final static int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private final static int FILL_COLOR = Color.argb(10, 0, 0, 180);
    private TripBean mCurrentTrip;
    private String mTripId;
    private ArrayList<TripBean> mCurrentTripBeanList;
    private String myTeamId;
    /**
     * mScaleMarker is the wave marker placed on the selected trip and pulsed; a non-null
     * selectedMarker keeps that pulse restarting.
     */
    private Marker mScaleMarker, selectedMarker;
    private CompleteUsualTripView mCompleteMenuView;

    /**
     * Two modes of tasks_layer: GO shows the trip card, DES shows the base-task info card; in DES
     * mode marker and map taps are ignored.
     */
    private final int USUAL_SHOW_TYPE_GO = 1;
    private final int USUAL_SHOW_TYPE_DES = 2;
    private int mapShowType = USUAL_SHOW_TYPE_GO;
    private HashMap<String, Boolean> mTripState = new HashMap<>();  //记录了trip的ID和对应的状态完成或者是没有完成(Key: tripID  value: true finish, false: not finish)
    /**
     * Trip markers in the same order as mCurrentTripBeanList, which updateMarkers depends on;
     * after showCompleteMarker it holds the route markers instead, and it can be null after a
     * rebuild with no trips.
     */
    private List<Marker> allMarkers = new ArrayList<>();

    /**
     * True when exactly one trip was loaded; this changes marker icons, the guide line end, card
     * content and what onSaveInstanceState stores.
     */
    private boolean isShowSingleTask = false;
    /**
     * Unfinished location tasks left after the first one has been moved into firstLocationTask.
     */
    private List<LocationTaskBean> availabelLocationTasks;
    /**
     * mCurrentAvailabeTasks holds the answerable base tasks left after mCurrentBasicTaskBean, the
     * one currently shown, was taken off the front.
     */
    private List<TaskBean> mCurrentAvailabeTasks;
    private boolean isFirstTask = false; //是否第一个任务
    private TaskBean mCurrentBasicTaskBean;

    /**
     * First unfinished location task of the current trip; mCurrentLocationTaskId is its id, or the
     * id returned by a team sync, and 0 there means unknown, which makes requestTeamSync and
     * onResume reload the location tasks.
     */
    private LocationTaskBean firstLocationTask;
    private long mCurrentLocationTaskId;
    /**
     * Finish-rank reply kept after the first draw, so a later tap on the card's finish action
     * redraws the completion view from it without another request.
     */
    private JSONObject object;
    private ImageView iv_menu_list, iv_menu_message;

    /**
     * Search radius for the range request; it starts at 20, grows by 10 after each non-empty reply
     * and is kept across recreation through the saved state.
     */
    private int mRange = 20;

    /**
     * Gets trips from the shared bundle, or else requests the trip detail and defers all view
     * setup to that reply in onSuccess; with neither a list nor an id nothing is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_usual);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before its map is used in init.
        mapView.onCreate(savedInstanceState);
        myTeamId = UserInfoBean.getMyInfo().teamId + "";
        mCurrentTripBeanList = (ArrayList<TripBean>) iTaskTourManager.getInstance().getBundleData("trip_list_all");
        // A null list means this screen was opened for one trip by id; init, initData and
        // initListener then run when the detail reply arrives.
        if (mCurrentTripBeanList == null) {
            String tripID = (String) iTaskTourManager.getInstance().getBundleData("bundle.trip.id");
            if (tripID != null) {
                HttpRequestHelper.getInstance().getTripDetail(tripID, this);
            }
        } else {
            init();
            initData();
            initListener();
        }
    }

    /**
     * Repeats the onCreate loading for the new intent; since init runs again, listeners are set
     * again and the markers are rebuilt by initData.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mCurrentTripBeanList = (ArrayList<TripBean>) iTaskTourManager.getInstance().getBundleData("trip_list_all");
        if (mCurrentTripBeanList == null) {
            String tripID = (String) iTaskTourManager.getInstance().getBundleData("bundle.trip.id");
            if (tripID != null) {
                HttpRequestHelper.getInstance().getTripDetail(tripID, this);
            }
        } else {
            init();
            initData();
            initListener();
        }
    }

    /**
     * Binds every view and configures the map, including the location layer and marker click
     * listener; it runs on every data load, so aMap is fetched only once while the style file is
     * copied again each time.
     */
    private void init() {
        hideBottomUIMenu();
        if (aMap == null) {
            aMap = mapView.getMap();
        }
//      改变地图风格前，调用setMapCustomEnable接口，传入参数为true，再调用setCustomMapStylePath方法设置style文件
        setMapCustomStyleFile(this);
        aMap.setMapCustomEnable(true);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // Rotation and tilt stay off so the map remains north-up and flat for the compass views
        // and screen projections.
        aMap.getUiSettings().setRotateGesturesEnabled(false);//禁止地图旋转
        aMap.getUiSettings().setTiltGesturesEnabled(false);  //禁止倾斜
        //设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationEnabled(true);// 必须要写
        aMap.setOnMarkerClickListener(this);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(5);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.my_position));// 设置小蓝点的图标
        myLocationStyle.strokeColor(STROKE_COLOR);// 设置圆形的边框颜色
        myLocationStyle.strokeWidth(5);// 设置圆形的边框粗细
        myLocationStyle.radiusFillColor(FILL_COLOR);// 设置圆形的填充颜色
        aMap.setMyLocationStyle(myLocationStyle);
        top_bar = (BackTopTitleView) findViewById(R.id.top_bar);
        message_btn = (ImageButton) findViewById(R.id.message_btn);
        package_btn = (ImageButton) findViewById(R.id.package_btn);
        menu_btn = (CustomMenuButton) findViewById(R.id.menu_btn);
        gyro_btn = (ImageButton) findViewById(R.id.gyro_btn);
        iv_menu_list = (ImageView) findViewById(R.id.iv_menu_list);
        iv_menu_message = (ImageView) findViewById(R.id.iv_menu_message);
        scan_btn = (ImageButton) findViewById(R.id.scan_btn);
        mCompleteMenuView = (CompleteUsualTripView) findViewById(R.id.view_complete_menu);
        scan_btn.setVisibility(View.GONE);
        location_btn = (ImageButton) findViewById(R.id.location_btn);
        mRlTitleMenu = (RelativeLayout) findViewById(R.id.rl_title_menu);
        compassView = (CompassView) findViewById(R.id.compass_view);
        task_compass_view = (TaskCompassView) findViewById(R.id.task_compass_view);
        tasks_layer = (RelativeLayout) findViewById(R.id.tasks_layer);
        tasks_layer.setVisibility(View.GONE);
        basetask_card = (UsualTaskCardView) findViewById(R.id.basetask_card);
        team_package_view = (TeamPackageView) findViewById(R.id.team_package_view);
        bask_task_info_card = (BaseTaskCardView) findViewById(R.id.task_info_card);
        // Leaving the info card goes back to the task detail, rebuilds markers with reset so the
        // mission marker that showBaseTaskViewCard put in mScaleMarker is replaced by a fresh wave
        // marker, and returns to GO mode.
        bask_task_info_card.setOnReturnBackListener(new BaseTaskCardView.OnReturnBackListener() {
            @Override
            public void onReturnBackClick() {
                task_detail_view.appear();
                addMarkersToMap(true);
                showTasklayer(USUAL_SHOW_TYPE_GO);
            }
        });
        task_detail_view = (TaskDetailView) findViewById(R.id.task_detail_view);
        task_detail_view.setTripType(true);
        user_score_text = (TextView) findViewById(R.id.user_score_text);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        tv_clue_count = (TextView) findViewById(R.id.tv_clue_count);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        ll_bottom_buttons = (LinearLayout) findViewById(R.id.bottom_buttons);
        view_help = (CompassHelpView) findViewById(R.id.view_help);
        // mTripId may still be null on the first run; initData and onMarkerClick call this again
        // once the trip is known.
        task_detail_view.setTeamIdAndTripId(myTeamId, mTripId);
        task_detail_view.setOnBackListener(new TaskDetailView.OnBackClickListener() {
            @Override
            public void OnBackClick() {
                onBackPressed();
            }
        });
        top_bar.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
    }

    /**
     * Wires clicks and map listeners; it uses the views and aMap from init, so init must have run
     * first.
     */
    private void initListener() {
        compassView.setOnViewAppearListener(this);
        task_compass_view.setOnViewAppearListener(this);
        team_package_view.setOnViewAppearListener(this);
        task_detail_view.setOnViewAppearListener(this);
        task_detail_view.setOnTaskDetailListener(new TaskDetailView.OnTaskDetailListener() {
            @Override
            public void onGetAnswerResult(boolean isCorrect) {
                // Only a correct answer marks the shown task with answer_result_status 1; a wrong
                // answer leaves it as it was.
                if (isCorrect) {
                    mCurrentBasicTaskBean.answer_result_status = 1;
                }
            }

            @Override
            public void onCompassClick() {
                TaskBean task = task_detail_view.getTask();
                // A task with either coordinate equal to 0 counts as having no location, so the
                // compass is not opened and a notice is shown.
                if (task.laititude == 0 || task.longtitude == 0) {
                    showAutoDismissDialog(getString(R.string.compass_is_unable));
                } else {
                    task_compass_view.setDestinationInfo(task.description, "", new LatLng(task.laititude,
                            task.longtitude), false, 0);
                    task_compass_view.appear();
                }
            }

            @Override
            public void onMapClick() {
                showBaseTaskViewCard();
            }

            @Override
            public void onNewEquipClickListener(String name) {

            }

            @Override
            public void onCoverImageClick(String coverImgPath) {
                showImageInScreen(coverImgPath);
            }

            @Override
            public void onSkipBtnUbableClick() {
                showAutoDismissDialog(getString(R.string.can_not_giveup));
            }
        });
        message_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        package_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (team_package_view.getVisibility() == View.VISIBLE) {
                    team_package_view.disappear();
                } else {
                    team_package_view.appear();
                }
            }
        });
        gyro_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        menu_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status false slides both buttons out, scan_btn by 3 and location_btn by 1.5 of
                // their own size; true slides them back in.
                if (!menu_btn.getStatus()) {
                    AnimationUtil.leftOutRelativeSelf(scan_btn, 3f);
                    AnimationUtil.leftOutRelativeSelf(location_btn, 1.5f);
                } else {
                    AnimationUtil.leftInRelativeSelf(location_btn, 1.5f);
                    AnimationUtil.leftInRelativeSelf(scan_btn, 3f);
                }
            }
        });
        scan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(UsualEventMapActivity.this, "ScanBtn Click", Toast.LENGTH_SHORT).show();
            }
        });
        location_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recenters on the user without changing the zoom; before the first fix only a
                // waiting toast appears.
                if (myGPSLocation != null) {
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(myGPSLocation));
                } else {
                    Toast.makeText(UsualEventMapActivity.this, "定位中，请等待...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A map tap closes the trip card only in GO mode, and in single-trip mode only
                // while the trip is unfinished; clearing selectedMarker also stops the pulse loop
                // at the end of its current cycle.
                if (mapShowType != USUAL_SHOW_TYPE_DES && (!isShowSingleTask || !mCurrentTrip.getFinish())) {
                    if (tasks_layer.getVisibility() == View.VISIBLE) {
                        AnimationUtil.downOut(tasks_layer);
                        selectedMarker = null;
                        mScaleMarker.setVisible(false);
                        if (mPolyline != null) {
                            mPolyline.remove();
                            mPolyline = null;
                        }
                    }
                    if (mCompleteMenuView.getVisibility() == View.VISIBLE) {
                    }
                }
            }
        });

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                Log.d("CameraPosition", "onCameraChangeFinish: " + cameraPosition.zoom);
                // Zero means the markers have not been fit yet, so camera moves before that never
                // trigger a request.
                if (zoomLevel == 0) {
                    return;
                }
                // The zoom is truncated, so only crossing a whole level counts: with zoomLevel 15,
                // a zoom of 14.9 becomes 14 and fetches trips in range, while 15.2 becomes 15 and
                // does not.
                int newZoom = (int) cameraPosition.zoom;
                if (newZoom < zoomLevel) {
                    String city = "上海";
                    if (myGPSLocation != null) {
                        // The reply goes to the range branch of onSuccess, which replaces the
                        // list, grows mRange and rebuilds the screen.
                        HttpRequestHelper.getInstance().getCommonTripListByRange(city,
                                myGPSLocation.latitude, myGPSLocation.longitude, mRange, UsualEventMapActivity.this);
                    }
                }
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_menu_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UsualEventMapActivity.this, UsualEventListActivity.class);
                // The list screen reads the trips back from this shared bundle key.
                iTaskTourManager.getInstance().putBundleData("trip_list_all", mCurrentTripBeanList);
                startActivity(intent);
            }
        });
        basetask_card.setOnBasicTaskClickListener(new UsualTaskCardView.OnBasicTaskClickListener() {
            @Override
            public void OnBasicTaskClick(int type) {
                // Type 1 shows the completion view, from the cached rank data if present or else
                // by requesting it; type 0 starts the trip at its first location task; any other
                // type opens the compass toward the trip itself.
                if (type == 1) {
                    if (object != null) {
                        showCompleteMarker(object);
                        AnimationUtil.downOut(basetask_card);
                        mCompleteMenuView.setVisibility(View.VISIBLE);
                        compassView.setVisibility(View.GONE);
                        AnimationUtil.downIn(mCompleteMenuView);
                        iv_menu_message.setVisibility(View.GONE);
                        iv_menu_list.setVisibility(View.GONE);
                    } else {
                        // checkFinish must be set before the rank request, because the finish-rank
                        // branch of onSuccess only draws when it is true.
                        checkFinish = true;
                        HttpRequestHelper.getInstance().getFinishRank(mCurrentTrip.getId() + "", myTeamId + "", UsualEventMapActivity.this);
                    }
                } else if (type == 0) {
                    // With no unfinished location task loaded, starting is treated as finishing,
                    // and the rank is requested instead.
                    if (firstLocationTask == null) {
                        checkFinish = true;
                        HttpRequestHelper.getInstance().getFinishRank(mTripId, myTeamId, UsualEventMapActivity.this);
                    } else {
                        compassView.setDestinationInfo(firstLocationTask.getTitle(),
                                firstLocationTask.getLocationDesc(), new LatLng(firstLocationTask.getLaititude(), firstLocationTask.getLongtitude()),
                                true, firstLocationTask.getWorkRange());

                        // Base tasks are fetched and the team synced only when compassView, given
                        // the task location and work range just above, reports the user can start;
                        // otherwise a notice says the task can be taken only at the destination.
                        if (compassView.canStartLocation()) {
                            HttpRequestHelper.getInstance().getTasksByTeamLTTrip(myTeamId + "", mCurrentLocationTaskId + "", mTripId + "", UsualEventMapActivity.this);
                            requestTeamSync(null);
                        } else {
                            doNotAtDestinationDialog();
                        }

                    }
                } else {
                    compassView.setDestinationInfo(mCurrentTrip.getTitle(),
                            mCurrentTrip.getLocationDesc(), new LatLng(mCurrentTrip.getLaititude(), mCurrentTrip.getLongtitude()),
                            true, mCurrentTrip.getWorkRange());
                    compassView.appear();
                }
            }
        });
        basetask_card.setOnEventDetailOrNavigationListener(new UsualTaskCardView.OnEventDetailOrNavigationClickListener() {
            @Override
            public void OnTaskDetailOrNavigationClick(int pos) {
                // Only position 0 is handled: the trip is published through selectTrip before the
                // detail screen opens.
                if (pos == 0) {
                    iTaskTourManager.getInstance().selectTrip = mCurrentTrip;
                    UsualEventDetailAty.startUsualEventDetailAty(UsualEventMapActivity.this);
                }
            }
        });
        iv_menu_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageListActivity.startMessageListAty(UsualEventMapActivity.this);
            }
        });
        iv_menu_message.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        mCompleteMenuView.setOnBottomBtnClickListener(new CompleteUsualTripView.OnBottomBtnClickListener() {
            @Override
            public void OnBottomBtnClickListener(int type) {
                switch (type) {
                    case 0:     //分享
                        showShareDialog(mCurrentTrip, object);
                        break;
                    case 1:     //评论
                        String hasCommented = SavedInfoUtil.getInstance().getSettingValue(SavedInfoUtil.SETTING_TRIP_COMMENT);
                        if (hasCommented != null && "1".equals(hasCommented)) {
                        }
                        // The comment screen gets the trip id in the extras under bundle.trip.id
                        // and the whole trip through selectTrip.
                        Intent intent = new Intent(UsualEventMapActivity.this, CommentDetailActivity.class);
                        Bundle b = new Bundle();
                        b.putLong("bundle.trip.id", mCurrentTrip.getId());
                        iTaskTourManager.getInstance().selectTrip = mCurrentTrip;
                        intent.putExtras(b);
                        startActivity(intent);
                        break;
                    case 2:     //截屏
                        // The wait dialog is hidden in getViewScreenShot once the file is saved or
                        // the save fails.
                        showWaitDialog(R.string.saving_screen_shot);
                        getScreenShoot(false);
                        break;

                }
            }
        });
        compassView.setOnCompassViewClickListener(new CompassView.OnCompassViewClickListener() {
            @Override
            public void onGobuttonClick(LatLng bean, boolean canStart, boolean canBack) {
                // canBack means back handling; otherwise, when the user cannot start yet, external
                // navigation opens from the current position, or with no start point before the
                // first fix; with canStart true nothing happens here.
                if (canBack) {
                    onBackPressed();
                } else {
                    if (!canStart) {
                        TTLocationBean fromLocation = null;
                        if (myGPSLocation != null) {
                            fromLocation = new TTLocationBean(myGPSLocation.latitude,
                                    myGPSLocation.longitude, getString(R.string.current_location));
                        }
                        TTLocationBean toLocation = new TTLocationBean(bean.latitude, bean.longitude, "");
                        CommonUtil.navigationTo(UsualEventMapActivity.this, fromLocation, toLocation);
                    }
                }
            }

            @Override
            public void onHelpClick() {
                // The help view is set to GONE first so that appear runs its full showing
                // sequence.
                view_help.setVisibility(View.GONE);
                view_help.appear();
            }
        });
    }

    /**
     * With exactly one trip, fills the single-trip state, requests its location tasks if
     * unfinished, and after 500 ms draws the guide line, shows the trip card and adds its marker;
     * with several trips it only adds markers.
     */
    private void initData() {
        if (mCurrentTripBeanList != null && mCurrentTripBeanList.size() == 1) {
            isShowSingleTask = true;
            mTripId = mCurrentTripBeanList.get(0).getId() + "";
            mCurrentTrip = mCurrentTripBeanList.get(0);
            mTripId = mCurrentTrip.getId() + "";
            task_detail_view.setTeamIdAndTripId(myTeamId, mTripId);
            basetask_card.reviewTrip(mCurrentTrip.getFinish());
            if (!mCurrentTrip.getFinish()) {
                getLocationTasks();
            }
            mapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setPolyline();
                    if (mCurrentTrip != null && !mCurrentTrip.getFinish()) {
                        showTasklayer(USUAL_SHOW_TYPE_GO);
                    }
                    addMarkersToMap(false);
                }
            }, 500);
        } else {
            addMarkersToMap(false);
        }
    }

    /**
     * The reply reaches getUnlockTask through onSuccess; a finished trip sends no request, and
     * mCurrentTrip must be set before calling.
     */
    private void getLocationTasks() {
        if (!mCurrentTrip.getFinish()) {
            HttpRequestHelper.getInstance().getLocationTasksByTripId(mTripId, myTeamId, UsualEventMapActivity.this);
        }
    }

    /**
     * 设置自定义样式文件
     */
    private void setMapCustomStyleFile(Context context) {
        String styleName = "mymapstyle_android.data";
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        String filePath = null;
        try {
            inputStream = context.getAssets().open(styleName);
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);

            filePath = context.getFilesDir().getAbsolutePath();
            File file = new File(filePath + "/" + styleName);
            // An existing copy is deleted and recreated so each call writes the asset afresh.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            outputStream.write(b);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        aMap.setCustomMapStylePath(filePath + "/" + styleName);
        aMap.showMapText(true);
    }


    /**
     * Creates the wave marker once, or recreates it when reset is true, removes all old trip
     * markers, adds one marker per trip with the trip stored as its object, and fits the camera
     * around them.
     */
    private void addMarkersToMap(boolean reset) {
        if (mScaleMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.wave))).setFlat(true);
            mScaleMarker = aMap.addMarker(markerOptions);
            mScaleMarker.setVisible(false);
        } else if (reset) {
            mScaleMarker.remove();
            mScaleMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).
                    icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                            .decodeResource(getResources(), R.drawable.wave))).setFlat(true));
            mScaleMarker.setVisible(false);
        }

        if (allMarkers != null) {
            int size = allMarkers.size();
            for (int i = 0; i < size; i++) {
                Marker marker = allMarkers.get(i);
                marker.remove();
            }
            allMarkers = null;
        }

        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (mCurrentTripBeanList == null || mCurrentTripBeanList.size() == 0) {

        } else {
            for (int i = 0; i < mCurrentTripBeanList.size(); i++) {
                TripBean tripBean = mCurrentTripBeanList.get(i);
                LatLng latLng = new LatLng(tripBean.getLaititude(), tripBean.getLongtitude());
                int typeResId;
                // Icon choice: single-task trips use one ground icon and multi-task trips another,
                // a finished trip switches to the completed star, and in single-trip mode the
                // selected variants replace both; an unfinished single-task trip shows
                // single_task_selected there.
                typeResId = tripBean.getSingleTask() ? R.drawable.treasure_ground : R.drawable.treasure_map_ground;
                if (tripBean.getFinish()) {
                    typeResId = R.drawable.star_complete_normal;
                }
                if (isShowSingleTask) {
                    if (tripBean.getFinish()) {
                        typeResId = R.drawable.star_complete_selected;
                    } else {
                        typeResId = tripBean.getSingleTask() ? R.drawable.single_task_selected : R.drawable.mutiple_mission_selected;
                    }
                    // In single-trip mode the card is filled here; firstLocationTask can still be
                    // null if the location-task reply has not arrived.
                    basetask_card.setTaskDetail(tripBean, firstLocationTask);
                }
                if (latLng != null) {
                    Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).infoWindowEnable(false).
                            icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                    .decodeResource(getResources(), typeResId))));
                    if (allMarkers == null) {
                        allMarkers = new ArrayList<>();
                    }
                    marker.setObject(tripBean);
                    marker.setPosition(latLng);
                    allMarkers.add(marker);
                    builder.include(latLng);
                }
            }
        }

        // With no trip markers the camera goes to the user, if a fix exists, at zoom 18; otherwise
        // it fits all markers with 200 px padding left and right and 400 px top and bottom.
        if (allMarkers == null || allMarkers.size() == 0) {
            if (myGPSLocation != null) {
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(myGPSLocation));
            }
            aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        } else {
            for (Marker marker : allMarkers) {
                marker.setVisible(true);
            }
            final LatLngBounds bounds = builder.build();
            if (bounds != null) {
                if (allMarkers != null && allMarkers.size() != 0) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(
                            bounds, 200, 200, 400, 400));
                }
            }
        }
        // The zoom read right after the move is truncated to int and becomes the threshold that
        // the camera listener compares against.
        zoomLevel = (int) aMap.getCameraPosition().zoom;
    }

    /**
     * Forwards the lifecycle to the map and compasses, refreshes the current task of an unfinished
     * trip, and reacts to two flags left in the shared bundle by other screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // The views may still be null here when init was deferred until a trip-detail reply.
        if (compassView != null) {
            compassView.onResume();
        }
        if (task_compass_view != null) {
            task_compass_view.onResume();
        }
        // After 500 ms the map's top margin is reset to 0 in its layout params.
        mapView.postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
                params.topMargin = 0;
                mapView.setLayoutParams(params);
            }
        }, 500);
        if (mCurrentTrip != null && !mCurrentTrip.isFinish()) {
            HttpRequestHelper.getInstance().getCurrentTask(mCurrentTrip.getId(), mCurrentTrip.getMyTeamId(), this);
        }
        // The clear flag resets a single trip to unfinished and reloads its location tasks when no
        // current location task id is known.
        Boolean isClear = (Boolean) iTaskTourManager.getInstance().getBundleData("bundle.common_trip.clear");
        if (isClear != null && isClear) {
            if (basetask_card == null) {

            } else {
                if (isShowSingleTask) {
                    basetask_card.reviewTrip(false);
                    if (mCurrentTrip != null) {
                        mCurrentTrip.setFinish(false);
                    }
                    if (mCurrentLocationTaskId == 0) {
                        HttpRequestHelper.getInstance().getLocationTasksByTripId(mTripId, myTeamId, UsualEventMapActivity.this);
                    }
                }
            }
        }
        // Unless the show-complete flag is explicitly false, a finished trip with a team requests
        // its rank once; commonTripNeedFinish is cleared first so a later resume does not repeat
        // it.
        Boolean showComplete = (Boolean) iTaskTourManager.getInstance().getBundleData("bundle.common.trip.show.complete");
        if (showComplete != null && !showComplete) {

        } else {
            if (mCurrentTrip != null) {
                if (!TextUtils.isEmpty(myTeamId) && mCurrentTrip.isFinish()) {
                    if (iTaskTourManager.getInstance().commonTripNeedFinish) {
                        iTaskTourManager.getInstance().commonTripNeedFinish = false;
                        checkFinish = true;
                        HttpRequestHelper.getInstance().getFinishRank(mCurrentTrip.getId() + "", myTeamId, UsualEventMapActivity.this);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        if (compassView != null) {
            compassView.onPause();
        }
        if (task_compass_view != null) {
            task_compass_view.onPause();
        }
        // Drops any pending label-placement message so it does not run while the screen is paused.
        mActivityHandler.removeMessages(1101);
    }

    /**
     * Saves what is needed to reload: the trip id in single-trip mode, or the search radius and
     * last position in list mode; bundle.full.trip stores the inverse of isShowSingleTask.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
        outState.putBoolean("bundle.full.trip", !isShowSingleTask);
        outState.putString("bundle.team.id", myTeamId);
        if (isShowSingleTask) {
            outState.putString("bundle.trip.id", mTripId);
        } else {
            outState.putInt("bundle.common.trip.range", mRange);
            outState.putParcelable("bundle.common_trip.gps", myGPSLocation);
        }
    }

    /**
     * Runs init and then requests data again; the reply in onSuccess runs the full setup, and in
     * list mode with no saved position no request is made.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        init();
        isShowSingleTask = !savedInstanceState.getBoolean("bundle.full.trip");
        myTeamId = savedInstanceState.getString("bundle.team.id", myTeamId);
        if (isShowSingleTask) {
            String tripid = savedInstanceState.getString("bundle.trip.id");
            HttpRequestHelper.getInstance().getTripDetail(tripid, this);
        } else {
            String city = "上海";
            myGPSLocation = savedInstanceState.getParcelable("bundle.common_trip.gps");
            mRange = savedInstanceState.getInt("bundle.common.trip.range", 20);
            if (myGPSLocation != null) {
                HttpRequestHelper.getInstance().getCommonTripListByRange(city,
                        myGPSLocation.latitude, myGPSLocation.longitude, mRange, this);
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Set before each finish-rank request in this class and for single-task trips on a score
     * reply; the finish-rank branch draws only while it is true.
     */
    private boolean checkFinish = false;
    @Override
    public void onSuccess(final String response, String url, int requestAction) {
        super.onSuccess(response, url, requestAction);
        if (url.contains("api/mobile/trip/location-tasks")) {
            getUnlockTask(response);
        } else if (url.startsWith("api/mobile/trips/common-trip/range")) {
            ArrayList<TripBean> newList = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(response);
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.optJSONObject(i);
                    TripBean tripBean = TasktourApplication.getGson().fromJson(object.toString(), TripBean.class);
                    newList.add(tripBean);
                }

                // Each non-empty reply widens the next search by 10, so radii go 20, 30, 40; an
                // empty reply keeps both the radius and the current list.
                if (length > 0) {
                    mRange += 10;
                }
                if (mCurrentTripBeanList == null) {
                    mCurrentTripBeanList = new ArrayList<TripBean>();
                } else if (length > 0) {
                    mCurrentTripBeanList.clear();
                }
                mCurrentTripBeanList.addAll(newList);
                // Setup runs again on the new list; addMarkersToMap removes the previous markers
                // first.
                init();
                initListener();
                initData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/trips/") && !url.startsWith("api/mobile/trips/deleteall")
                && !url.startsWith("api/mobile/trips/common-trip/end") && !url.startsWith("api/mobile/trips/finish/rank")) {
            // Any other trips URL, apart from the excluded ones, is taken as a trip detail and
            // appended; with it as the only trip, initData enters single-trip mode.
            mCurrentTrip = TasktourApplication.getGson().fromJson(response, TripBean.class);
            if (mCurrentTripBeanList == null) {
                mCurrentTripBeanList = new ArrayList<TripBean>();
            }
            mCurrentTripBeanList.add(mCurrentTrip);
            init();
            initData();
            initListener();
        } else if (url.contains("api/mobile/base-tasks/aviableTask")) {
            setBasicTaskList(response);
        } else if (url.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
            try {
                JSONObject o = new JSONObject(response);
                int errorCode = o.optInt("errorCode");
                if (errorCode == 0) {
                    // The score is read from the message field; the dialog's next action reloads
                    // location tasks, moving on to the next location task or to the finish rank.
                    int locationTaskScore = o.optInt("message");
                    if (mCurrentTrip != null) {
                        if (mCurrentTrip.getSingleTask()) {
                            checkFinish = true;
                        }
                    }
                    showFullScreenTaskDialog(locationTaskScore);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/trips/finish/rank")) {
            try {
                // Draws the completion view: card marked finished, route drawn and its length in
                // meters passed to the panel, card slid out, panel slid in, compass and menu icons
                // hidden.
                if (checkFinish) {
                    object = new JSONObject(response);
                    basetask_card.reviewTrip(true);
                    mTotalMeter = showCompleteMarker(object);
                    mCompleteMenuView.setFinishData(object, mTotalMeter);
                    AnimationUtil.downOut(basetask_card);
                    mCompleteMenuView.setVisibility(View.VISIBLE);
                    compassView.setVisibility(View.GONE);
                    AnimationUtil.downIn(mCompleteMenuView);
                    iv_menu_message.setVisibility(View.GONE);
                    iv_menu_list.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/postfile")) {
            try {
                JSONObject obj = new JSONObject(response);
                String filepaht = obj.optString("file", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/team-task-progresses/sync")) {
            try {
                JSONObject jo = new JSONObject(response);
                // A missing errorCode defaults to -1 and counts as failure; on success the
                // returned locationTaskId, or 0 when absent, becomes the current location task.
                int errorCode = jo.optInt("errorCode", -1);
                if (errorCode == 0) {
                    JSONObject data = jo.optJSONObject("data");
                    long locationTaskId = data.optLong("locationTaskId", 0);
                    long baseTaskId = data.optLong("baseTaskId", 0);
                    mCurrentLocationTaskId = locationTaskId;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps only base tasks whose status is UNLOCK or WIP, in any case, and that need an answer;
     * parse adds fields to the Gson result.
     */
    private void setBasicTaskList(String response) {
        try {
            JSONArray array = new JSONArray(response);
            List<TaskBean> list = new ArrayList<>();
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = array.getJSONObject(i);
                TaskBean basicTaskBean = TasktourApplication.getGson().fromJson(obj.toString(), TaskBean.class);
                basicTaskBean.parse(obj);
                if (("UNLOCK".equalsIgnoreCase(basicTaskBean.status) || "WIP".equalsIgnoreCase(basicTaskBean.status)) && basicTaskBean.needAnswer()) {
                    list.add(basicTaskBean);
                }
            }
            // No answerable task left means the location task is done, so its score is requested,
            // and the score reply opens the result dialog.
            if (list.size() == 0) {
                isFirstTask = true;
                mCurrentBasicTaskBean = null;
                HttpRequestHelper.getInstance().getLocationTaskScore(mTripId, myTeamId, mCurrentLocationTaskId + "", this);
            } else {
                mCurrentAvailabeTasks = list;
                // The first task is shown and the rest kept in order; the team sync reports the
                // shown task.
                mCurrentBasicTaskBean = mCurrentAvailabeTasks.remove(0);
                if (mCurrentBasicTaskBean != null) {
                    task_detail_view.setTask(mCurrentBasicTaskBean);
                    task_detail_view.appear();
                    requestTeamSync(mCurrentBasicTaskBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses location tasks, drops those with status FINISH, and makes the first remaining one
     * current, copying its work range onto the trip; if none remain, the trip is recorded as
     * finished and the rank is requested.
     */
    private List<LocationTaskBean> getUnlockTask(String response) {
        ArrayList<LocationTaskBean> locationTasks = new ArrayList<LocationTaskBean>();
        List<LocationTaskBean> newList;
        try {
            JSONArray array = new JSONArray(response);
            int i = 0;
            for (i = 0; i < array.length(); i++) {
                String str = array.getJSONObject(i).toString();
                LocationTaskBean locationTaskbean = TasktourApplication.getGson().fromJson(str, LocationTaskBean.class);
                locationTasks.add(locationTaskbean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (locationTasks == null) {
            newList = null;
        } else {
            int size = locationTasks.size();
            newList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                LocationTaskBean bean = locationTasks.get(i);
                if (!"FINISH".equalsIgnoreCase(bean.getStatus())) {
                    newList.add(bean);
                }
            }
            if (newList.size() > 0) {
                availabelLocationTasks = newList;
                firstLocationTask = availabelLocationTasks.remove(0);
                mCurrentLocationTaskId = firstLocationTask.id;
                mCurrentTrip.setWorkRange(firstLocationTask.getWorkRange());
            } else if (newList.size() == 0 || mCurrentTrip.getFinish()) {
                mTripState.put(mTripId, true);
                checkFinish = true;
                HttpRequestHelper.getInstance().getFinishRank(mTripId, myTeamId, UsualEventMapActivity.this);
            }
            // The card is updated in both cases with the trip and its current location task.
            basetask_card.setTaskDetail(mCurrentTrip, firstLocationTask);//设置当前显示的卡片team working
        }

        return newList;
    }

    /**
     * Route length in meters from showCompleteMarker, converted to kilometers by showShareDialog.
     */
    private int mTotalMeter;

    /**
     * Replaces the trip markers with one marker per finished location task, shows the trip title
     * and draws a dashed teal line through the points in order, returning the summed straight-line
     * length between consecutive points.
     */
    private int showCompleteMarker(JSONObject result) {
        int meter = 0;
        top_bar.setVisibility(View.VISIBLE);
        top_bar.setTitleTextColor(R.color.white);
        top_bar.setTitleText(mCurrentTrip.getTitle());
        mRlTitleMenu.setVisibility(View.GONE);
        int completeResourceID = R.drawable.complete_marker;

        int size = allMarkers.size();
        for (int i = 0; i < size; i++) {
            Marker marker = allMarkers.get(i);
            marker.remove();
        }
        allMarkers.clear();
        JSONArray array = result.optJSONArray("finishLocationTasks");
        int length = array.length();

        if (mPolyline != null) {
            mPolyline.remove();
            mPolyline = null;
        }
        Polyline polyline = aMap.addPolyline(new PolylineOptions()
                .width(DisplayUtil.dip2px(UsualEventMapActivity.this, 3.5f)).setDottedLine(true).
                        color(Color.parseColor("#2ad4be")));

        final LatLngBounds.Builder builder = new LatLngBounds.Builder();

        boolean isOnePos = true;

        List<LatLng> points = new ArrayList<>();
        if (result == null || length == 0) {

        } else {
            LatLng positionOne = null;
            LatLng positionTwo = null;
            int count = 0;
            for (int i = 0; i < length; i++) {
                JSONObject obj = array.optJSONObject(i);
                double laititude = obj.optDouble("laititude", 0);
                double longtitude = obj.optDouble("longtitude", 0);
                String locationDesc = obj.optString("locationDesc", "");
                LatLng latLng = new LatLng(laititude, longtitude);
                if (latLng != null) {
                    // A single point gets two markers at the same place, a centered complete icon
                    // and a selected icon, and only the selected one is kept in allMarkers; the
                    // line gets no points because setPoints runs only when there are two or more.
                    if (length == 1) {
                        aMap.addMarker(new MarkerOptions().position(latLng).infoWindowEnable(false).anchor(0.5f, 0.5f).
                                title(locationDesc).
                                icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                        .decodeResource(getResources(), completeResourceID))));
                        Marker lastMarker = aMap.addMarker(new MarkerOptions().position(latLng).infoWindowEnable(false).
                                title(locationDesc).
                                icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                        .decodeResource(getResources(), R.drawable.single_task_selected))));
                        allMarkers.add(lastMarker);
                    } else {
                        // Every point but the last gets the complete icon; the last gets the
                        // selected icon to mark the end of the route.
                        if (i != length - 1) {
                            Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).infoWindowEnable(false).anchor(0.5f, 0.5f).
                                    title(locationDesc).
                                    icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                            .decodeResource(getResources(), completeResourceID))));
                            allMarkers.add(marker);
                        } else {
                            Marker lastMarker = aMap.addMarker(new MarkerOptions().position(latLng).infoWindowEnable(false).
                                    title(locationDesc).
                                    icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                            .decodeResource(getResources(), R.drawable.single_task_selected))));
                            allMarkers.add(lastMarker);
                        }
                    }
                    points.add(latLng);
                    if (length > 1) {
                        polyline.setPoints(points);
                    }
                    builder.include(latLng);

                    // 累加相邻两点之间的距离
                    if (positionOne == null) {
                        positionOne = latLng;
                    } else if (isOnePos) {
                        positionTwo = latLng;
                        meter += (int) AMapUtils.calculateLineDistance(positionOne, positionTwo);
                        positionOne = positionTwo;
                    }
                }
            }

            if (allMarkers.isEmpty() || allMarkers.size() == 0) {

            } else {
                for (Marker mk : allMarkers) {
                    mk.setVisible(true);
                    // Route markers are made unclickable so onMarkerClick does not treat them as
                    // trips.
                    mk.setClickable(false);
                }
                final LatLngBounds bounds = builder.build();
                if (bounds != null) {
                    if (allMarkers != null && allMarkers.size() != 0) {
                        // The fit leaves 313 dp at the bottom, the same side the completion panel
                        // slides in on.
                        aMap.moveCamera(CameraUpdateFactory
                                .newLatLngBoundsRect(bounds, 200, 200, 200,
                                        DisplayUtil.dip2px(this, 313)));
                    }
                }
            }
        }
        // The location layer is turned off for the completion view, and one second later message
        // 1101 places the route labels.
        aMap.setMyLocationEnabled(false);
        mActivityHandler.sendEmptyMessageDelayed(1101, 1000);
        return meter;
    }


    /**
     * For message 1101, projects each marker to screen coordinates and passes its title and icon
     * height to the panel so titles sit above the markers; a lone marker gets 40 more pixels.
     */
    private Handler mActivityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1101:
                    if (allMarkers != null) {
                        mCompleteMenuView.clearTitles();
                        for (Marker marker : allMarkers) {
                            LatLng latLng = marker.getPosition();
                            Point point = aMap.getProjection().toScreenLocation(latLng);
                            int height = 0;
                            if (marker.getIcons() != null && marker.getIcons().size() > 0) {
                                height = marker.getIcons().get(0).getHeight();
                                if (allMarkers.size() == 1) {
                                    height += 40;
                                }
                            }
                            mCompleteMenuView.addTitlePosition(point, marker.getTitle(), height);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onError(String errorMsg, String url, int requestAction) {
        super.onError(errorMsg, url, requestAction);
    }

    /**
     * Uses a fix only when latitude and longitude are both above zero and extras are present; any
     * other fix is logged and ignored.
     */
    @Override
    public void onLocationChange(Location location) {
        super.onLocationChange(location);
        if (location != null && location.getLatitude() > 0 && location.getLongitude() > 0) {
            Bundle bundle = location.getExtras();
            if (bundle != null) {
                int errorCode = bundle.getInt("errorCode");
                String errorInfo = bundle.getString("errorInfo");
                int locationType = bundle.getInt("locationType");
                myGPSLocation = new LatLng(location.getLatitude(), location.getLongitude());
                // compassView is non-null only after init, so fixes that arrive before setup only
                // update myGPSLocation.
                if (compassView != null) {
                    updateLocationViews();
                }
            } else {
                Log.e("amap", "定位信息， bundle is null ");
            }
        } else {
            Log.e("amap", "定位失败");
        }
    }


    /**
     * Follows the user while no markers exist and the completion panel is hidden, feeds both
     * compasses, updates the card's distance and start state, and moves the guide line's start to
     * the user.
     */
    private void updateLocationViews() {
        if (allMarkers == null || allMarkers.size() == 0) {
            if (mCompleteMenuView.getVisibility() == View.VISIBLE) {
            } else {
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(myGPSLocation));
            }
        }
        compassView.updateMyLocation(myGPSLocation);
        task_compass_view.updateMyLocation(myGPSLocation);
        if (basetask_card.getVisibility() == View.VISIBLE && mCurrentTrip != null) {
            LatLng latLng = new LatLng(mCurrentTrip.getLaititude(), mCurrentTrip.getLongtitude());
            float distance = AMapUtils.calculateLineDistance(myGPSLocation, latLng);
            String[] distanceStr = StringUtils.formatDistanceWithoutUnit((int) distance);
            // A result with at least two parts is shown as value and unit joined by a space;
            // otherwise the raw float meters get an m suffix.
            if (distanceStr != null && distanceStr.length > 1)
                basetask_card.setDistance(distanceStr[0] + " " + distanceStr[1]);
            else
                basetask_card.setDistance(distance + " m");
            if (mCurrentTrip != null && !mCurrentTrip.getFinish() && myGPSLocation != null && firstLocationTask != null) {
                int meter = (int) AMapUtils.calculateLineDistance(myGPSLocation, new LatLng(firstLocationTask.laititude, firstLocationTask.longtitude));
                // canStart gets true only when the user is farther than the work range: with a
                // range of 50, at 30 m it gets false and at 80 m true.
                basetask_card.canStart(firstLocationTask.getWorkRange() >= meter ? false : true);
            }
        }
        // The guide line runs from the user to the wave marker's current position.
        if (mPolyline != null && mScaleMarker != null) {
            List<LatLng> points = new ArrayList<>();
            points.add(myGPSLocation);
            points.add(mScaleMarker.getPosition());
            mPolyline.setPoints(points);
        }
    }


    @Override
    public void onViewDisappear(int viewTag) {
        // Any view disappearing brings the title menu back; for tag 5, a base task that needs no
        // answer fetches the next base tasks.
        mRlTitleMenu.setVisibility(View.VISIBLE);
        switch (viewTag) {
            case 5:
                if (!mCurrentBasicTaskBean.needAnswer()) {
                    HttpRequestHelper.getInstance().getTasksByTeamLTTrip(myTeamId, mCurrentLocationTaskId + "", mTripId, this);
                }
                break;
            case 7:
                top_bar.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onViewAppear(int viewTag) {
        // Tags 2, 3, 4, 5 and 7 hide the title menu while their view is shown; tag 7 also puts the
        // compass title in the top bar and shows the bar after 600 ms, and its disappearance hides
        // the bar again.
        switch (viewTag) {
            case 2:
                mRlTitleMenu.setVisibility(View.GONE);
                break;
            case 3:
                mRlTitleMenu.setVisibility(View.GONE);
                break;
            case 4:
                mRlTitleMenu.setVisibility(View.GONE);
                break;
            case 5:
                mRlTitleMenu.setVisibility(View.GONE);
                break;
            case 7:
                mRlTitleMenu.setVisibility(View.GONE);
                String compasstitle = task_compass_view.getTitle();
                top_bar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        top_bar.setVisibility(View.VISIBLE);
                    }
                }, 600);
                top_bar.setTitleText(compasstitle);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes overlays in a fixed order: task detail only when the compass is not over it,
        // then help, compass and team package, before the default back action.
        if (task_detail_view.getVisibility() == View.VISIBLE && compassView.getVisibility() != View.VISIBLE) {
            task_detail_view.disappear();
        } else if (view_help.getVisibility() == View.VISIBLE) {
            view_help.disappear();
        } else if (compassView.getVisibility() == View.VISIBLE) {
            compassView.disappear();
        } else if (team_package_view.getVisibility() == View.VISIBLE) {
            team_package_view.disappear();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stores per-trip progress in the local database, creating the row with zero ids first if
     * missing: the location task id and the task id of the visible task view or info card, or both
     * zero when neither is visible.
     */
    private void saveLocalData() {
        if (mCurrentTrip != null) {
            UserLocalDataDao localDataDao = DBHelper.getInstance().getSession().getUserLocalDataDao();
            UserLocalData localData = localDataDao.load(mCurrentTrip.getId());
            if (localData == null) {
                localData = new UserLocalData(mCurrentTrip.getId(), 0L, 0L);
                localDataDao.insert(localData);
            }
            if (task_detail_view.getVisibility() == View.VISIBLE) {
                localData.setLocationTaskesId(mCurrentLocationTaskId);
                TaskBean bean = task_detail_view.getTask();
                if (bean != null) {
                    localData.setTaskId(bean.id);
                }
                localDataDao.update(localData);
            } else if (bask_task_info_card.getVisibility() == View.VISIBLE) {
                localData.setLocationTaskesId(mCurrentLocationTaskId);
                TaskBean bean = bask_task_info_card.getTask();
                if (bean != null) {
                    localData.setTaskId(bean.id);
                }
                localDataDao.update(localData);
            } else {
                localData.setLocationTaskesId(0L);
                localData.setTaskId(0L);
                localDataDao.update(localData);
            }
        }
    }

    /**
     * Selects the trip under the tapped marker: shows the trip card, marks the marker's icon as
     * selected, draws the guide line, starts the pulse and fits the camera to the marker and the
     * user; returning true stops the map's default marker handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (mapShowType == USUAL_SHOW_TYPE_DES) {
            return true;
        }
        markerLatLng = marker.getPosition();
        float distance = AMapUtils.calculateLineDistance(myGPSLocation, markerLatLng);
        String[] distanceStr = StringUtils.formatDistanceWithoutUnit((int) distance);
        if (distanceStr != null && distanceStr.length > 1)
            basetask_card.setDistance(distanceStr[0] + " " + distanceStr[1]);
        else
            basetask_card.setDistance(distance + " m");
        showTasklayer(USUAL_SHOW_TYPE_GO);
        // Markers without a trip object, such as the wave marker, stop here after the card is
        // shown.
        if (marker.getObject() == null) {
            return true;
        }
        mCurrentTrip = (TripBean) marker.getObject();
        mTripId = mCurrentTrip.getId() + "";
        // In list mode all icons are reset first, so only this marker shows as selected, and the
        // new trip's location tasks are requested; the card shows no location task until that
        // reply arrives.
        if (!isShowSingleTask) {
            updateMarkers();
            updateTaskStatus();
            getLocationTasks();
            basetask_card.setTaskDetail(mCurrentTrip, null);
        } else {
            basetask_card.setTaskDetail(mCurrentTrip, firstLocationTask);
        }
        task_detail_view.setTeamIdAndTripId(myTeamId, mTripId);
        if (mCurrentTrip != null) {
            int i = 0;
            if (mCurrentTrip.getFinish()) {
                i = R.drawable.star_complete_selected;
            } else {
                i = mCurrentTrip.getSingleTask() ? R.drawable.single_task_selected : R.drawable.mutiple_mission_selected;
            }
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), i)));
        }

        setPolyline();

        selectedMarker = marker;
        mScaleMarker.setPosition(markerLatLng);
        startSelectedMarkarAnimation();
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(markerLatLng);
        if (myGPSLocation != null) {
            builder.include(myGPSLocation);
        }
        final LatLngBounds bounds = builder.build();
        if (bounds != null) {
            // The camera fit runs 200 ms later with 350 dp at the bottom for the card.
            mapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(
                            bounds, 200, 200, 400, DisplayUtil.dip2px(UsualEventMapActivity.this, 350)));
                }
            }, 200);
        }
        return true;
    }

    /**
     * In single-trip mode the line end is the first trip; without a fix nothing is drawn, a
     * finished single trip removes the line, and otherwise it is created or its points replaced.
     */
    private void setPolyline() {
        if (isShowSingleTask) {
            if (mCurrentTripBeanList != null) {
                TripBean trip = mCurrentTripBeanList.get(0);
                markerLatLng = new LatLng(trip.getLaititude(), trip.getLongtitude());
            }
        }

        if (myGPSLocation == null) {
        } else {
            if (mCurrentTrip.getFinish() && isShowSingleTask) {
                if (mPolyline != null) {
                    mPolyline.remove();
                    mPolyline = null;
                }
            } else {
                if (mPolyline == null) {
                    mPolyline = aMap.addPolyline(new PolylineOptions().
                            add(myGPSLocation, markerLatLng)
                            .width(DisplayUtil.dip2px(this, 3.5f)).setDottedLine(true).color(Color.WHITE));
                } else {
                    List<LatLng> points = new ArrayList<>();
                    points.add(myGPSLocation);
                    points.add(markerLatLng);
                    mPolyline.setPoints(points);
                }
            }
        }
    }


    /**
     * Resets each trip marker to its unselected icon; marker i is taken as trip i, which holds
     * because addMarkersToMap adds them in list order.
     */
    public void updateMarkers() {
        if (mCurrentTripBeanList == null || mCurrentTripBeanList.size() == 0) {
        } else {
            for (int i = 0; i < mCurrentTripBeanList.size(); i++) {
                TripBean tripBean = mCurrentTripBeanList.get(i);
                Marker mark = allMarkers.get(i);
                int typeResId = R.drawable.treasure_ground;
                LatLng latLng = new LatLng(tripBean.getLaititude(), tripBean.getLongtitude());
                if (tripBean.getFinish()) {
                    typeResId = R.drawable.star_complete_normal;
                    if (latLng != null) {
                        mark.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                .decodeResource(getResources(), typeResId)));
                    }
                } else {
                    typeResId = tripBean.getSingleTask() ? R.drawable.treasure_ground : R.drawable.treasure_map_ground;
                    if (latLng != null) {
                        mark.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                .decodeResource(getResources(), typeResId)));
                    }
                }
            }
        }
    }

    /**
     * Finds the current trip by reference, which matches because mCurrentTrip is the list element
     * stored on the marker, and marks the card as finished or not.
     */
    public void updateTaskStatus() {
        int size = mCurrentTripBeanList.size();
        for (int i = 0; i < size; i++) {
            TripBean trip = mCurrentTripBeanList.get(i);
            if (trip != mCurrentTrip) {
                continue;
            }
            if (trip.getFinish()) {
                basetask_card.reviewTrip(true);
            } else {
                basetask_card.reviewTrip(false);
            }
        }
    }


    /**
     * Scales the wave marker from 0 to 1.5 while fading it out over one second with a linear rate,
     * and restarts at each end while selectedMarker is set.
     */
    private void startSelectedMarkarAnimation() {
        if (mScaleMarker != null) {
            mScaleMarker.setVisible(true);
            Animation scaleAnimation = new ScaleAnimation(0, 1.5f, 0, 1.5f);
            Animation alphaAnimation = new AlphaAnimation(1, 0);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setInterpolator(new LinearInterpolator());
            animationSet.setDuration(1000);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    if (selectedMarker != null) {
                        startSelectedMarkarAnimation();
                    }
                }
            });
            mScaleMarker.setAnimation(animationSet);
            mScaleMarker.startAnimation();
        }
    }


    /**
     * Does nothing when the layer is already visible in the requested mode; otherwise cancels any
     * running layer animation, such as a slide-out from a map tap, and slides the chosen card in.
     */
    private void showTasklayer(int ShowType) {
        if (mapShowType == ShowType && tasks_layer.getVisibility() == View.VISIBLE) {
            return;
        }
        tasks_layer.clearAnimation();
        mapShowType = ShowType;
        switch (ShowType) {
            case USUAL_SHOW_TYPE_GO:
                basetask_card.setVisibility(View.VISIBLE);
                bask_task_info_card.setVisibility(View.GONE);
                AnimationUtil.downIn(tasks_layer);
                break;
            case USUAL_SHOW_TYPE_DES:
                basetask_card.setVisibility(View.GONE);
                bask_task_info_card.setVisibility(View.VISIBLE);
                AnimationUtil.downIn(tasks_layer);
                break;
        }
    }

    /**
     * Switches to DES mode: hides the trip markers, removes the selected trip marker, puts a
     * mission marker at the trip position in mScaleMarker and points the guide line at it.
     */
    private void showBaseTaskViewCard() {
        task_detail_view.disappear();
        bask_task_info_card.setBaseTask(mCurrentBasicTaskBean);
        showTasklayer(USUAL_SHOW_TYPE_DES);
        for (Marker marker : allMarkers) {
            marker.setVisible(false);
        }
        if (selectedMarker != null) {
            selectedMarker.remove();
            selectedMarker = null;
        }
        final LatLng latLng = new LatLng(markerLatLng.latitude, markerLatLng.longitude);
        mScaleMarker = aMap.addMarker(new MarkerOptions().position(latLng).infoWindowEnable(false).anchor(0.5f, 0.7f).
                icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(), R.drawable.basic_mission_normal))));

        if (mPolyline == null) {
            mPolyline = aMap.addPolyline(new PolylineOptions().
                    add(myGPSLocation, latLng)
                    .width(DisplayUtil.dip2px(this, 3.5f)).setDottedLine(true).color(Color.WHITE));
        } else {
            List<LatLng> points = new ArrayList<>();
            points.add(myGPSLocation);
            points.add(latLng);
            mPolyline.setPoints(points);
        }
    }

    /**
     * Before KitKat only the navigation bar is hidden; from KitKat on, the status bar is hidden
     * too with immersive sticky, so swiped-in bars show only briefly.
     */
    protected void hideBottomUIMenu() {
        // 隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Shows the score for a finished location task; its next button reloads location tasks so the
     * trip moves on.
     */
    private void showFullScreenTaskDialog(int score) {
        new FullScreenTaskDialog.Builder(this).setMessage_0("达成任务").setMessage_1(score).setResultIcon(R.drawable.treasure_complete).
                setNextClickListener(new FullScreenTaskDialog.OnNextClickListener() {
                    @Override
                    public void OnNextClick(FullScreenTaskDialog dialog) {
                        getLocationTasks();
                    }
                }).create().show();
    }


    /**
     * Takes a map screenshot and, when a bitmap arrives, hides the panel buttons before capturing
     * the panel so they are left out of the image.
     */
    public void getScreenShoot(final boolean isShare) {
        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {

            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int status) {
                if (bitmap != null) {
                    mCompleteMenuView.setButtonsVisible(false);
                    getViewScreenShot(bitmap, isShare);
                }
            }
        });
    }

    /**
     * Draws the panel's cached bitmap over the map bitmap, saves it as a PNG named by the current
     * second, asks the media scanner to index it, and uploads it when sharing; any failure hides
     * the wait dialog and shows a toast.
     */
    private void getViewScreenShot(Bitmap bitmap, boolean isShare) {
        mCompleteMenuView.setDrawingCacheEnabled(true);
        Bitmap bmp = mCompleteMenuView.getDrawingCache();//先获取view控件的bitmap
        Bitmap result = BitmapOverlay.overlay(bitmap, bmp);
        //保存图片的路径为sd卡的/iTaskTour/screenImage目录下
        String SavePath = StorageUtils.getSdCardPath() + "/iTaskTour/screenImage";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // Buttons come back right after the panel bitmap is taken, before the file is written.
        mCompleteMenuView.setButtonsVisible(true);
        try {
            File path = new File(SavePath);
            //文件
            String imgPath = SavePath + "/" + sdf.format(new Date()) + ".png";
            File file = new File(imgPath);
            if (!path.exists()) {
                path.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            if (fos != null) {
                // PNG is lossless, so the quality value 90 has no effect.
                result.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
                hideWaitDialog();
                if (!isShare) {
                    Toast.makeText(UsualEventMapActivity.this, "截屏文件已保存至SDCard/iTaskTour/ScreenImage/下", Toast.LENGTH_LONG).show();
                }
            }
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imgPath)));

            if (isShare) {
                // Upload uses the compressed stream when one is returned and otherwise the saved
                // file.
                InputStream isBm = ImageCompressor.getInstance(UsualEventMapActivity.this).compressWithDefaults(imgPath);
                RequestParams para = new RequestParams();
                if (isBm != null) {
                    para.addStream("file", isBm, file.getName());
                } else {
                    para.addFile("file", file);
                }
                HttpRequestHelper.getInstance().uploadFileNew(para, "TRIP", this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideWaitDialog();
            Toast.makeText(UsualEventMapActivity.this, "截屏保存失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Needs a trip, a nonzero team id and the finish data; the text shows the finish value and the
     * distance in kilometers, or 1 for single-task trips.
     */
    private void showShareDialog(TripBean bean, JSONObject object) {
        if (bean == null || UserInfoBean.getMyInfo().getTeamId() == 0 || object == null) {
            return;
        }
        int finish = object.optInt("finish");
        float km = ((float) mTotalMeter) / 1000;
        // Going through Float.toString keeps the decimal digits as printed before rounding half-up
        // to one place: 2345 m gives 2.345 and then 2.3, and 2350 m gives 2.35 and then 2.4.
        BigDecimal b = new BigDecimal(Float.toString(km));
        float distance = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        String result = null;
        if (bean.getSingleTask()) {
            result = getString(R.string.msg_usual_trip_complete, finish, 1);
        } else {
            result = getString(R.string.msg_usual_trip_complete, finish, distance);
        }

        // The dialog is built on the first call and reused later, so its link, image and text keep
        // the values from that first build.
        if (mAlertDialog == null) {
            // The share link is the server's share page with trip, team and user ids as query
            // parameters.
            mAlertDialog = new EventShareDialog(this)
                    .imageUrl(HttpRequestHelper.IMAGE_SERVER_URL + bean.getCoverImg())
                    .url(HttpRequestHelper.SERVER_URL + "mobile/official-finish-share.html?tripId=" + bean.getId() +
                            "&teamId=" + UserInfoBean.getMyInfo().getTeamId() + "&userId=" + UserInfoBean.getMyInfo().getId())
                    .title(bean.getTitle())
                    .description(result)
                    .setOnDialogDismissListener(new EventShareDialog.OnDialogDismissListener() {
                        @Override
                        public void OnDialogDismiss() {

                        }
                    })
                    .with();
        }
        mAlertDialog.show();
    }

    @Override
    protected void onMessageServiceConnected() {
        super.onMessageServiceConnected();
        // Location is started only once the message service is connected, since msgService is used
        // to start it.
        msgService.startLocation();
    }

    /**
     * Shown when starting is tapped outside the location task's range; it cannot be cancelled by
     * back or outside touch and has only a confirm label.
     */
    public void doNotAtDestinationDialog() {
        TipDialog dialog = new TipDialog(this);
        dialog.setCancelable(false);
        dialog.setDialogButtonText("", getString(R.string.i_got_it));
        dialog.uploadData(getString(R.string.not_at_destination), getString(R.string.receive_task_only_at_destination), 0, true);
        dialog.setOnTipClickListener(new TipDialog.OnTipClickListener() {
            @Override
            public void onGreenButtonClick() {
            }

            @Override
            public void onWhiteButtonClick() {
            }
        });
        dialog.show();
    }

    /**
     * Reports the team's current location task and base task, with 0 for no base task; with no
     * location task id it first reloads location tasks, and the sync is sent only when the
     * location task id and user id are positive and the team and trip ids are non-empty.
     */
    private void requestTeamSync(TaskBean taskBean) {
        if (mCurrentLocationTaskId == 0) {
            HttpRequestHelper.getInstance().getLocationTasksByTripId(mTripId, myTeamId, UsualEventMapActivity.this);
        }
        try {
            JSONObject obj = new JSONObject();
            if (taskBean != null) {
                obj.put("baseTaskId", taskBean.id);
            } else {
                obj.put("baseTaskId", 0);
            }
            obj.put("locationTaskId", mCurrentLocationTaskId);
            obj.put("teamId", myTeamId);
            obj.put("tripId", mTripId);
            obj.put("userId", UserInfoBean.getMyInfo().getId());
            if (mCurrentLocationTaskId > 0 && !TextUtils.isEmpty(myTeamId) && !TextUtils.isEmpty(mTripId) && UserInfoBean.getMyInfo().getId() > 0) {
                HttpRequestHelper.getInstance().requestTeamTaskSelect(obj, this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
