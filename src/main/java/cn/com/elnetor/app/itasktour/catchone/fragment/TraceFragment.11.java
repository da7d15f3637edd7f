package cn.com.elnetor.app.itasktour.catchone.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import androidx.viewpager.widget.ViewPager;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
import cn.com.elnetor.app.itasktour.funbase.FugitivesTrackerMarkersEvent;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.game.FullLocationTasksTrackView;
import cn.com.elnetor.app.itasktour.view.game.adapter.TracePageViewAdapter;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnLocationSelectListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.c0_2;
import com.blankj.utilcode.util.j_2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import constant.Constants;

public class TraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, OnLocationSelectListener, OnCompassFragmentListener {

    private TripBean mTrip;
    private TaskBean mTaskBean;
    private AMap aMap;

    /**
     * Keyed by location task id, with one circle per task. Concurrent, because icons can be
     * rebuilt from background threads.
     */
    private Map<Long, Circle> safeAreaCircleList = new ConcurrentHashMap<>();

    private Marker mScaleMarker;
    private Marker taskMarker;

    private LatLng myGPSLocation;
    private RelativeLayout tasks_layer;
    private ViewPager location_taskes_pager;
    private FullLocationTasksTrackView pager_touch;
    private String fillColor;
    private boolean isNeedAnimation;

    private LocationTaskesMarker mSelectedLocationTaskesMarker;
    private List<LocationTaskesMarker> mVisibleLocationMarkers = new ArrayList<LocationTaskesMarker>();
    private List<LocationTaskesMarker> mCanDoCardLocationTaskBeans = new ArrayList<LocationTaskesMarker>();
    private TracePageViewAdapter mPagerAdapter;
    /**
     * Urls already queued for download. Each url is queued at most once while it stays in this
     * set.
     */
    private HashSet<String> downloadedUrls = new HashSet<>();
    /**
     * Markers waiting for a downloaded icon, mapped to the url each one waits on.
     */
    private Map<Marker, String> needSetMarkerMap = new HashMap<>();

    /**
     * The AMap id of the last selected marker. An empty string means none is selected.
     */
    private String markerSelectId = "";

    /**
     * Handles taskMode 1, 2 and 3; any other value does nothing. Returns early once the fragment
     * has no context, because the branches below read resources and dp sizes.
     */
    private void showTasklayer(final int taskMode) {
        if (getContext() == null) {
            return;
        }
        switch (taskMode) {
            case 3:
                location_taskes_pager.setVisibility(View.VISIBLE);
                // Y and width are read before the layout params change, so the animation starts
                // from the pager's old position and width.
                float pagerTouchY = pager_touch.getY();
                int pagerTouchWidth = pager_touch.getWidth();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pager_touch.getLayoutParams();
                layoutParams.topMargin = 0;
                layoutParams.width = (int) DensityUtil.getScreenWidth();
                pager_touch.setLayoutParams(layoutParams);

                pager_touch.showSmallCompassView(false, false);
                // A hidden pager slides in from the task layer's Y. A visible one slides from its
                // own Y while widening to the screen width.
                if (pager_touch.getVisibility() == View.GONE) {
                    pager_touch.setVisibility(View.VISIBLE);
                    showOrHideTaskLayer(false, false);
                    Animation translateAnimation = new android.view.animation.TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, tasks_layer.getY(),
                            Animation.RELATIVE_TO_SELF, 0);
                    translateAnimation.setDuration(500);
                    translateAnimation.setInterpolator(new DecelerateInterpolator());
                    pager_touch.startAnimation(translateAnimation);
                } else {
                    Animation translateAnimation = new android.view.animation.TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, pagerTouchY,
                            Animation.RELATIVE_TO_SELF, 0);
                    translateAnimation.setInterpolator(new DecelerateInterpolator());
                    // toX is screen width over old width. For example, 1080 / 540 gives 2, so the
                    // pager doubles horizontally around its centre.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, DensityUtil.getScreenWidth() / pagerTouchWidth, 1.0f, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    AnimationSet set = new AnimationSet(true);
                    set.addAnimation(scaleAnimation);
                    set.addAnimation(translateAnimation);
                    set.setDuration(300);
                    pager_touch.startAnimation(set);
                }
                break;

            case 2:
                showOrHideTaskLayer(true, true);

                // Location markers are removed before the single task marker is shown, so only the
                // task marker is left on the map.
                if (mVisibleLocationMarkers != null) {
                    for (LocationTaskesMarker marker : mVisibleLocationMarkers) {
                        marker.removeMarker();
                    }
                }

                // A latitude or longitude of exactly 0 counts as "no location". The task is
                // dropped and the camera stays put.
                if (mTaskBean.getLaititude() == 0 || mTaskBean.getLongtitude() == 0) {
                    mTaskBean = null;
                    break;
                }
                LatLng latLng = new LatLng(mTaskBean.getLaititude(), mTaskBean.getLongtitude());

                // One task marker is reused and moved, so repeated calls never stack markers.
                if (taskMarker == null) {
                    taskMarker = aMap.addMarker(new MarkerOptions().position(latLng).infoWindowEnable(false).anchor(0.5f, 0.7f)
                            .icon(BitmapDescriptorFactory.fromBitmap(
                                    BitmapFactory.decodeResource(getResources(), R.drawable.basic_mission_normal))));
                } else {
                    taskMarker.setPosition(latLng);
                }

                LatLngBounds.Builder LatLngBounds = new LatLngBounds.Builder();
                LatLngBounds = LatLngBounds.include(latLng);

                // The player's own fix is added to the bounds only when the trip shows the player,
                // large view is not stopped, and a fix exists.
                if (getTrip() != null && getTrip().getTripConfigBean().getShowMe() && !getTrip().getTripConfigBean().getStopLarge()) {
                    if (myGPSLocation != null) {
                        LatLngBounds = LatLngBounds.include(myGPSLocation);
                    }
                }

                LatLngBounds bounds = LatLngBounds.build();
                if (bounds != null) {
                    // Padding order is left 200, right 200, top 400, then 350 dp at the bottom.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200,
                            400, DensityUtil.dp2px(getContext(), 350)));
                }
                // mTaskBean is consumed here. Mode 2 reads it without a null check, so it must be
                // set again before the next mode-2 call.
                mTaskBean = null;
                break;

            case 1:
                // The task layer is brought back only when both it and the pager are hidden.
                if (tasks_layer.getVisibility() == View.GONE && pager_touch.getVisibility() != View.VISIBLE) {
                    showOrHideTaskLayer(true, true);
                }
                if (pager_touch.getVisibility() == View.VISIBLE) {
                    // Distance from the pager's Y down to 292 dp above the screen bottom. For
                    // example, a 2000 px screen at density 3 with Y 500 gives 2000 - 876 - 500 =
                    // 624.
                    int moveY = (int) (DensityUtil.getScreenHeight() - DensityUtil.dp2px(getContext(), 292) - pager_touch.getY());
                    Animation translateAnimation = new android.view.animation.TranslateAnimation(0, 0, 0, moveY);

                    translateAnimation.setInterpolator(new DecelerateInterpolator());

                    int deltaWidth = pager_touch.getWidth() - DensityUtil.dp2px(getContext(), 324);
                    // Shrink factor relative to screen width. A 1080 px pager on a 1080 px screen,
                    // with 324 dp = 972 px, gives 1 - 108/1080 = 0.9.
                    float ScaleX = 1 - deltaWidth / DensityUtil.getScreenWidth();

                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, ScaleX, 1.0f, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                    AnimationSet set = new AnimationSet(true);
                    set.addAnimation(scaleAnimation);
                    set.addAnimation(translateAnimation);
                    set.setDuration(300);
                    pager_touch.startAnimation(set);
                    pager_touch.showSmallCompassView(false, true);
                    // When the animation ends, the pager is hidden and the small task layer plus
                    // ViewPager take its place.
                    set.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            pager_touch.setVisibility(View.GONE);
                            showOrHideTaskLayer(true, false);
                            location_taskes_pager.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                break;
            default:
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTraceTeamTripSummary(FugitivesTrackerMarkersEvent event) {
        // Only stores the flag; nothing in this method redraws.
        isNeedAnimation = event.isShow();
    }


    private void onMarkerClick(Marker marker, LocationTaskesMarker locationTaskesMarker, LocationTaskBean locationTaskBean) {
        locationTaskesMarker.onMarkerSelect(true);

        mSelectedLocationTaskesMarker = locationTaskesMarker;

        // Only trigger modes 0 and 1 get the selection animation, and only while unfinished. Modes
        // 2 and 3 hide the scale marker instead.
        if (locationTaskBean.getTriggerMode() == 0 || locationTaskBean.getTriggerMode() == 1) {
            if (!locationTaskBean.isFinished()) {
                startSelectedMarkerAnimation(locationTaskesMarker);
            }
        } else if (locationTaskBean.getTriggerMode() == 2 || locationTaskBean.getTriggerMode() == 3) {
            // Clearing the id means a repeat click in modes 2 and 3 never hits the early return
            // below.
            markerSelectId = "";
            if (mScaleMarker != null) mScaleMarker.setVisible(false);
        }

        if (locationTaskBean.isFinished()) {
            markerSelectId = marker.getId() + "";
        } else {
            // Clicking the same unfinished marker again returns here, with no sound and no pager
            // change. Finished markers always go on.
            if (markerSelectId.equals(marker.getId())) {
                return;
            }
            SoundManager.getInstance(mActivity).playSoundEffect(6);
            markerSelectId = marker.getId();
        }

        if (locationTaskBean.getTriggerMode() == 0 || locationTaskBean.getTriggerMode() == 1) {
            if (locationTaskBean.isFinished()) {
                // A finished mode-0/1 task opens the task list. Without a listener it falls
                // through to the pager.
                TraceActivity.setCurrentLocationTask(locationTaskBean);
                if (this.mFragmentAppearListener != null) {
                    this.mFragmentAppearListener.requestAppear("trace_task_list", true, true);
                    return;
                }
            }
            if (tasks_layer.getVisibility() != View.VISIBLE || location_taskes_pager.getVisibility() != View.VISIBLE) {
                showOrHideTaskLayer(true, true);
                location_taskes_pager.setVisibility(View.VISIBLE);
            }
            // The pager page is the marker's index in mCanDoCardLocationTaskBeans. A marker not in
            // that list opens the task list instead.
            int currentTaskIndex = mCanDoCardLocationTaskBeans.indexOf(locationTaskesMarker);
            if (currentTaskIndex != -1) {
                location_taskes_pager.setCurrentItem(currentTaskIndex, true);
                if (mPagerAdapter != null) {
                    mPagerAdapter.setCurrentLocationTaskBean(locationTaskBean);
                }
            } else {
                TraceActivity.setCurrentLocationTask(locationTaskBean);
                if (this.mFragmentAppearListener != null) {
                    this.mFragmentAppearListener.requestAppear("trace_task_list", true, true);
                }
            }

        } else if (locationTaskBean.getTriggerMode() == 2 || locationTaskBean.getTriggerMode() == 3) {

            // Content modes 0 and 1 open the list when finished. Content modes 2 and 3 always go
            // to onLocationSelected.
            if (locationTaskBean.getContentMode() == 0 || locationTaskBean.getContentMode() == 1) {
                if (locationTaskBean.isFinished()) {
                    TraceActivity.setCurrentLocationTask(locationTaskBean);
                    if (this.mFragmentAppearListener != null) {
                        this.mFragmentAppearListener.requestAppear("trace_task_list", true, true);
                        return;
                    }
                }
                onLocationSelected(locationTaskBean);
            } else if (locationTaskBean.getContentMode() == 2 || locationTaskBean.getContentMode() == 3) {
                onLocationSelected(locationTaskBean);
            }
        }
    }

    /**
     * Pairs a location task with its map marker. The target position is fixed from the task's
     * coordinates when constructed.
     */
    public class LocationTaskesMarker {
        public LocationTaskBean mLocationTaskBean;
        Marker mMarker;
        LatLng mLatLng;
        boolean mAnimationShowed;
        Map<String, ArrayList<BitmapDescriptor>> mGifCache = new HashMap<>();

        LocationTaskesMarker(LocationTaskBean locationTaskBean) {
            mLocationTaskBean = locationTaskBean;
            mLatLng = new LatLng(mLocationTaskBean.getLaititude(), mLocationTaskBean.getLongtitude());
        }

        /**
         * Drops the marker from the top edge of the screen down to its location.
         */
        private void dropNewLocation() {
            // The start point keeps the target's screen x with y set to 0, converted back to map
            // coordinates.
            Point targetPoint = aMap.getProjection().toScreenLocation(mLatLng);
            targetPoint.y = 0;
            LatLng latLng = aMap.getProjection().fromScreenLocation(targetPoint);
            mMarker.setPosition(latLng);

            com.amap.api.maps.model.animation.Animation ani = new TranslateAnimation(mLatLng);
            ani.setInterpolator(new AccelerateInterpolator());
            ani.setDuration(500);
            ani.setAnimationListener(new com.amap.api.maps.model.animation.Animation.AnimationListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    // The position is reset to the exact target at the end so the projection
                    // round-trip leaves no offset.
                    mMarker.setPosition(mLatLng);
                    mAnimationShowed = true;
                }
            });
            mMarker.setAnimation(ani);
            mMarker.startAnimation();
            mMarker.setVisible(true);
        }

        int mPeriod = 300;

        /**
         * Returns null without a context, and also while GIF frames are still being built, so
         * callers must handle null.
         */
        private ArrayList<BitmapDescriptor> getMarkerBitmap(Marker marker, boolean scaleUp) {
            if (getContext() == null) {
                return null;
            }
            BitmapDescriptor temp;
            ArrayList<BitmapDescriptor> bitmapArray = new ArrayList<>();
            // With no trip or a finished trip, a finished task shows the finished icon. So does a
            // started task whose id matches the saved escape id for this trip and team. Only ids
            // above 0 count.
            if (getTrip() == null || getTrip().isFinish()) {
                if (mLocationTaskBean.isLocationtaskFinish()) {
                    bitmapArray.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.finished)));
                    return bitmapArray;
                } else if (mLocationTaskBean.getTraceStartTime() != 0) {
                    // The preference key joins the trip id and team id, so each team in each trip
                    // keeps its own escape id.
                    long escapeSafeAreaLocationId = SPUtils.getInstance("TRACE_ESCAPE_SAFE_AREA_LOCATION_ID").getLong("TRACE_ESCAPE_SAFE_AREA_LOCATION_ID_" + mTrip.getId() + "_" + getMyTeam().getId());
                    if (escapeSafeAreaLocationId > 0 && escapeSafeAreaLocationId == mLocationTaskBean.getId()) {
                        bitmapArray.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.finished)));
                        return bitmapArray;
                    }
                }
            }

            if (mLocationTaskBean.isLocationtaskFinish()) {
                bitmapArray.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.finished)));
                return bitmapArray;
            }
            String iconRes = mLocationTaskBean.getIcon();
            if (StringUtils.isEmpty(iconRes)) {
                Bitmap bm;
                if (mLocationTaskBean.getTraceStartTime() != 0) {
                    bm = BitmapFactory.decodeResource(getResources(), R.mipmap.safe_area_selected);

                    // At most one safe-area circle per task id, so rebuilding icons never stacks
                    // circles. The radius is workRange in metres; alpha 80 of 255 keeps it
                    // translucent.
                    if (!safeAreaCircleList.containsKey(mLocationTaskBean.getId())) {
                        Circle circle = aMap.addCircle(new CircleOptions()
                                .center(new LatLng(mLocationTaskBean.laititude, mLocationTaskBean.longtitude))
                                .radius(mLocationTaskBean.workRange)
                                .strokeColor(Color.argb(80, 30, 140, 206))
                                .fillColor(Color.argb(80, 30, 140, 206))
                                .strokeWidth(0f));
                        safeAreaCircleList.put(mLocationTaskBean.getId(), circle);
                    }
                } else {
                    bm = BitmapFactory.decodeResource(getResources(), R.mipmap.trace_mission_undone);
                }
                // Size is at least 40, and scaleUp adds 10. Size 0 gives 40 (scale 1, no resize)
                // or 50 (1.25). Size 60 gives 1.5, or 1.75 scaled up.
                int size = Math.max(mLocationTaskBean.getSize(), 40);
                int selectSize;
                if (scaleUp) {
                    selectSize = size + 10;
                } else {
                    selectSize = Math.max(mLocationTaskBean.getSize(), 40);
                }

                float scale = selectSize / 40f;
                // Trigger modes 2 and 3 keep the unscaled bitmap even when scale is not 1.
                if (scale != 1 && (mLocationTaskBean.getTriggerMode() == 0 || mLocationTaskBean.getTriggerMode() == 1)) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
                    // Only the scaled bitmap is passed on, so the source is recycled.
                    if (!bm.isRecycled()) {
                        bm.recycle();
                    }
                    temp = BitmapDescriptorFactory.fromBitmap(resizeBmp);
                    bitmapArray.add(temp);
                } else {
                    temp = BitmapDescriptorFactory.fromBitmap(bm);
                    bitmapArray.add(temp);
                }
                return bitmapArray;
            } else {
                if (mLocationTaskBean.getTraceStartTime() != 0) {
                    if (!safeAreaCircleList.containsKey(mLocationTaskBean.getId())) {
                        Circle circle = aMap.addCircle(new CircleOptions()
                                .center(new LatLng(mLocationTaskBean.laititude, mLocationTaskBean.longtitude))
                                .radius(mLocationTaskBean.workRange)
                                .strokeColor(Color.argb(80, 30, 140, 206))
                                .fillColor(Color.argb(80, 30, 140, 206))
                                .strokeWidth(0f));
                        safeAreaCircleList.put(mLocationTaskBean.getId(), circle);
                    }
                }
            }

            try {
                // The local file is resource/<trip model id>/<text after the last '/'>. For
                // example, icon "img/a.png" is stored as "a.png".
                String path = Constants.http + iconRes;
                String parentPath = mActivity.getExternalFilesDir("resource").getPath() + "/" + getTrip().getMyTripModelId();
                String fileName = path.substring(path.lastIndexOf("/") + 1);
                String finalImage = parentPath + "/" + fileName;
                // 检查图片这个文件是不是存在，如果存在直接拿去用
                if (!j_2.l(finalImage)) {
                    if (path.toLowerCase().startsWith("http://") || path.toLowerCase().startsWith("https://")) {
                        // Each marker records the url its icon waits on, so the icon can be set
                        // once the file arrives.
                        needSetMarkerMap.put(marker, path);

                        // A url is queued only once. Later markers with the same url are only
                        // added to needSetMarkerMap.
                        if (!downloadedUrls.contains(path)) {
                            downloadedUrls.add(path);
                            c0_2.b().execute(() -> downloadimg(path, parentPath, fileName));
                        }
                    }
                    // The placeholder icon is shown until the file is there, and always for paths
                    // that are not http or https.
                    bitmapArray.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.trace_mission_undone)));
                    return bitmapArray;
                } else {
                    if (finalImage.toLowerCase().endsWith(".gif")) {
                        // GIF frames are cached per local path. Until the cache is filled, frames
                        // are built on a new thread, then the marker icon is updated.
                        ArrayList<BitmapDescriptor> cachedswigDrawables = mGifCache.get(finalImage);
                        if (cachedswigDrawables != null) {
                            return cachedswigDrawables;
                        }

                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                transferGif(finalImage);
                                markerIconUpdate(marker);
                            }
                        }.start();

                        return null;
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first decode reads only the width and height, not the pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(finalImage, options);
                    int height = options.outHeight;
                    int width = options.outWidth;
                    int inSampleSize = 1;

                    int size = Math.max(mLocationTaskBean.getSize(), 40);
                    int selectSize;
                    if (scaleUp) {
                        selectSize = size + 10;
                    } else {
                        selectSize = size;
                    }
                    selectSize = DensityUtil.dp2px(getContext(), selectSize);
                    if (height > selectSize || width > selectSize) {
                        float ratioHeight = height / (float) selectSize;
                        float ratioWidth = width / (float) selectSize;

                        // Example: a 300x200 image with target 40 dp at density 3 (120 px) gives
                        // ratios 2.5 and 1.67, rounded to 3 and 2, so inSampleSize is 3. The
                        // decoder rounds down to a power of two, so it uses 2.
                        inSampleSize = Math.max(Math.round(ratioHeight), Math.round(ratioWidth));
                    }

                    options.inSampleSize = inSampleSize;
                    options.inJustDecodeBounds = false;
                    bitmapArray.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(finalImage, options)));
                    return bitmapArray;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bitmapArray.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.trace_mission_undone)));
                return bitmapArray;
            }
        }
    }
}
