package cn.com.elnetor.app.itasktour.cathchmore.fragment;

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
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.adapter.GrabTracePageViewAdapter;
import cn.com.elnetor.app.itasktour.funbase.FugitivesTrackerMarkersEvent;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.game.FullLocationTasksTrackView;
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
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.c0_2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.net.HttpRequestHelper;

public class GrabTraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener,
        OnLocationSelectListener, OnCompassFragmentListener {

    private RelativeLayout tasks_layer;
    private ViewPager location_taskes_pager;
    private FullLocationTasksTrackView pager_touch;

    private GrabTracePageViewAdapter mPagerAdapter;

    private Marker taskMarker;

    /**
     * Id of the last selected marker; an empty string means none.
     */
    private String markerSelectId = "";
    private TaskBean mTaskBean;

    private LocationTaskesMarker mSelectedLocationTaskesMarker;

    private List<LocationTaskesMarker> mVisibleLocationMarkers = new ArrayList<>();
    private List<LocationTaskesMarker> mCanDoCardLocationTaskBeans = new ArrayList<>();


    private AMap aMap;
    private String fillColor;
    private Marker mScaleMarker;
    private LatLng myGPSLocation;
    private TripBean mTrip;
    private boolean isNeedAnimation;
    private Map<Long, com.amap.api.maps.model.Circle> safeAreaCircleList = new ConcurrentHashMap<>();
    private HashSet<String> downloadedUrls = new HashSet<>();
    private Map<Marker, String> needSetMarkerMap = new HashMap<>();

    /**
     * Type 1 shrinks pager_touch and swaps in the pager, type 2 shows a single task marker, type 3
     * widens pager_touch to full width. Other values and a missing context do nothing.
     */
    private void showTasklayer(int showType) {
        if (getContext() == null) return;
        switch (showType) {
            case 1: {
                if (tasks_layer.getVisibility() == View.GONE && pager_touch.getVisibility() != View.VISIBLE) {
                    showOrHideTaskLayer(true, true);
                }
                if (pager_touch.getVisibility() == View.VISIBLE) {
                    int translateHeight = (int) (DensityUtil.getScreenHeight() - DensityUtil.dp2px(getContext(), 292) - pager_touch.getY());

                    Animation translateAnimation = new android.view.animation.TranslateAnimation(Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, translateHeight);
                    translateAnimation.setInterpolator(new DecelerateInterpolator());
                    float start = 1.0f;
                    // The end scale shrinks the width by (width - 324dp) as a fraction of screen
                    // width: width 1080, screen 1080 and 324dp = 972px at density 3 give 1 -
                    // 108/1080 = 0.9. Height is not scaled and the pivot is the centre.
                    float end = start - (pager_touch.getWidth() - DensityUtil.dp2px(getContext(), 324)) / DensityUtil.getScreenWidth();
                    ScaleAnimation scaleAnimation = new ScaleAnimation(start, end, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(scaleAnimation);
                    animationSet.addAnimation(translateAnimation);
                    // The duration set on the set applies to both the scale and the translate.
                    animationSet.setDuration(300);
                    pager_touch.startAnimation(animationSet);
                    pager_touch.showSmallCompassView(false, true);
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {


                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The view swap waits for the animation end so the shrink is seen
                            // before the pager replaces pager_touch.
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
            }
            case 2: {
                showOrHideTaskLayer(true, true);
                List<LocationTaskesMarker> locationTaskesMarkers = mVisibleLocationMarkers;
                if (locationTaskesMarkers != null) {
                    for (LocationTaskesMarker locationTaskesMarker : locationTaskesMarkers) {
                        locationTaskesMarker.removeMarker();
                    }
                }
                // A zero latitude or longitude counts as no position, and no marker or camera move
                // is made.
                if (mTaskBean.getLaititude() != 0 && mTaskBean.getLongtitude() != 0) {
                    LatLng latLng = new LatLng(mTaskBean.getLaititude(), mTaskBean.getLongtitude());
                    if (taskMarker == null) {
                        taskMarker = aMap.addMarker(new MarkerOptions().position(latLng).infoWindowEnable(false)
                                .anchor(0.5f, 0.7f)
                                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                        cn.com.elnetor.app.itasktour.R.drawable.basic_mission_normal))));
                    } else {
                        taskMarker.setPosition(latLng);
                    }
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(latLng);
                    // The user's location is framed only when the trip config shows the user and
                    // does not stop large, and a fix exists.
                    if (null != getTrip() && getTrip().getTripConfigBean().getShowMe()
                            && !getTrip().getTripConfigBean().getStopLarge()) {
                        if (myGPSLocation != null) {
                            builder.include(myGPSLocation);
                        }
                    }
                    LatLngBounds latLngBounds = builder.build();
                    if (latLngBounds != null) {
                        // Padding is left 200, right 200 and top 400 in raw pixels; only the
                        // bottom of 350dp scales with density.
                        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(latLngBounds, 200, 200, 400,
                                DensityUtil.dp2px(getContext(), 350)));
                    }
                }
                mTaskBean = null;
                break;
            }
            case 3: {
                location_taskes_pager.setVisibility(View.VISIBLE);
                // The old Y and width are read before the layout params reset width to full screen
                // and topMargin to 0, so the animations start from where the view was drawn
                // before.
                float end = pager_touch.getY();
                int start = pager_touch.getWidth();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pager_touch.getLayoutParams();
                layoutParams.topMargin = 0;
                layoutParams.width = (int) DensityUtil.getScreenWidth();
                pager_touch.setLayoutParams(layoutParams);
                pager_touch.showSmallCompassView(false, false);

                // When hidden, pager_touch slides in from tasks_layer's Y; otherwise it widens to
                // screen width while moving from its old Y to the top.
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
                            Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, end,
                            Animation.RELATIVE_TO_SELF, 0);
                    translateAnimation.setInterpolator(new DecelerateInterpolator());
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, DensityUtil.getScreenWidth() / start, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(scaleAnimation);
                    animationSet.addAnimation(translateAnimation);
                    animationSet.setDuration(300);
                    pager_touch.startAnimation(animationSet);
                }
                break;
            }
        }
    }


    /**
     * Only records whether later marker updates should animate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTraceTeamTripSummary(FugitivesTrackerMarkersEvent traceTeamTripSummaryEvent) {
        isNeedAnimation = traceTeamTripSummaryEvent.isShow();
    }

    private void onMarkerClick(Marker marker, LocationTaskesMarker locationTaskesMarker, LocationTaskBean locationTaskBean) {
        locationTaskesMarker.onMarkerSelect(true);
        mSelectedLocationTaskesMarker = locationTaskesMarker;
        // Trigger modes 0 and 1 use the card pager, modes 2 and 3 go through onLocationSelected
        // and drop any pulse on mScaleMarker.
        if (locationTaskBean.getTriggerMode() == 0 || locationTaskBean.getTriggerMode() == 1) {
            if (!locationTaskBean.isFinished()) {
                startSelectedMarkerAnimation(locationTaskesMarker);
            }
        } else if (locationTaskBean.getTriggerMode() == 2 || locationTaskBean.getTriggerMode() == 3) {
            markerSelectId = "";
            if (mScaleMarker != null) {
                mScaleMarker.setVisible(false);
            }
        }
        if (locationTaskBean.isFinished()) {
            // Finished tasks always store their id, so selecting one clears the repeat check for
            // the next unfinished marker.
            markerSelectId = String.valueOf(marker.getId());
        } else {
            // 同一个未完成的标记重复点击时不再处理
            if (markerSelectId.equals(marker.getId())) {
                return;
            }
            // The sound plays only for a new unfinished selection, never for a repeat or a
            // finished task.
            SoundManager.getInstance(mActivity).play(6);
            markerSelectId = marker.getId();
        }
        if (locationTaskBean.getTriggerMode() == 0 || locationTaskBean.getTriggerMode() == 1) {
            if (locationTaskBean.isFinished()) {
                GrabTraceActivity.setCurrentLocationTask(locationTaskBean);
                // A finished task opens the task list and returns only when a listener is set;
                // without one it falls through to the pager handling below.
                if (mFragmentAppearListener != null) {
                    mFragmentAppearListener.requestAppear("grab_trace_task_list", true, true);
                    return;
                }
            }
            if (tasks_layer.getVisibility() != View.VISIBLE || location_taskes_pager.getVisibility() != View.VISIBLE) {
                showOrHideTaskLayer(true, true);
                location_taskes_pager.setVisibility(View.VISIBLE);
            }
            // indexOf compares by identity, since LocationTaskesMarker does not override equals.
            // An index of -1 means the task has no card in the pager, so the task list opens
            // instead.
            int index = mCanDoCardLocationTaskBeans.indexOf(locationTaskesMarker);
            if (index != -1) {
                location_taskes_pager.setCurrentItem(index, true);
                if (mPagerAdapter != null) {
                    mPagerAdapter.setCurrentLocationTaskBean(locationTaskBean);
                }
            } else {
                GrabTraceActivity.setCurrentLocationTask(locationTaskBean);
                if (mFragmentAppearListener != null) {
                    mFragmentAppearListener.requestAppear("grab_trace_task_list", true, true);
                }
            }
        } else if (locationTaskBean.getTriggerMode() == 2 || locationTaskBean.getTriggerMode() == 3) {
            if (locationTaskBean.getContentMode() == 0 || locationTaskBean.getContentMode() == 1) {
                if (locationTaskBean.isFinished()) {
                    GrabTraceActivity.setCurrentLocationTask(locationTaskBean);
                    if (mFragmentAppearListener != null) {
                        mFragmentAppearListener.requestAppear("grab_trace_task_list", true, true);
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
     * Pairs a map marker with its task and caches decoded GIF frames by local file path. mLatLng
     * is taken once at construction, so later changes to the bean's coordinates are not followed.
     */
    public class LocationTaskesMarker {
        Marker mMarker;
        public LocationTaskBean mLocationTaskBean;
        Map<String, ArrayList<BitmapDescriptor>> mGifCache = new HashMap<>();
        LatLng mLatLng;
        boolean mAnimationShowed;
        int mPeriod = 300;

        LocationTaskesMarker(LocationTaskBean locationTaskBean) {
            mLocationTaskBean = locationTaskBean;

            mLatLng = new LatLng(mLocationTaskBean.getLaititude(), mLocationTaskBean.getLongtitude());
        }

        private void dropNewLocation() {
            Point point = aMap.getProjection().toScreenLocation(mLatLng);
            // y = 0 is the top edge of the map view; the marker is placed there and falls to its
            // real position.
            point.y = 0;
            LatLng target = aMap.getProjection()
                    .fromScreenLocation(point);
            mMarker.setPosition(target);
            com.amap.api.maps.model.animation.Animation animation = new TranslateAnimation(mLatLng);
            animation.setInterpolator(new AccelerateInterpolator());
            //整个移动所需要的时间
            animation.setDuration(500);
            animation.setAnimationListener(new com.amap.api.maps.model.animation.Animation.AnimationListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    // The position is set again on finish so the marker ends exactly on mLatLng.
                    mMarker.setPosition(mLatLng);
                    mAnimationShowed = true;
                }
            });
            mMarker.setAnimation(animation);
            //开始动画
            mMarker.startAnimation();
            mMarker.setVisible(true);
        }

        /**
         * 获取标记图标
         *
         * @param isEmphasize     为 true 时图标放大
         * @return
         */
        private ArrayList<BitmapDescriptor> getMarkerBitmap(Marker marker, boolean isEmphasize) {
            // Returns null without a context. Finished tasks always get the finished icon, checked
            // before any custom icon.
            if (getContext() == null) return null;
            ArrayList<BitmapDescriptor> descriptors = new ArrayList<>();
            if ((null == getTrip() || getTrip().isFinish())) {
                if (mLocationTaskBean.isLocationtaskFinish()) {
                    descriptors.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), cn.com.elnetor.app.itasktour.R.drawable.finished)));
                    return descriptors;
                } else if (mLocationTaskBean.getTraceStartTime() != 0) {
                    SPUtils mTraceEscapeSafeAreaLocationId = SPUtils.getInstance("TRACE_ESCAPE_SAFE_AREA_LOCATION_ID");
                    long traceEscapeSafeAreaLocationId = mTraceEscapeSafeAreaLocationId.getLong("TRACE_ESCAPE_SAFE_AREA_LOCATION_ID_" + mTrip.getId() + "_" + getMyTeam().getId());
                    // The stored id is keyed by trip and team and counts only when positive and
                    // equal to this task's id; such a task shows the finished icon once the trip
                    // is over.
                    if (traceEscapeSafeAreaLocationId > 0 && traceEscapeSafeAreaLocationId == mLocationTaskBean.getId()) {
                        descriptors.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), cn.com.elnetor.app.itasktour.R.drawable.finished)));
                        return descriptors;
                    }
                }
            }

            if (mLocationTaskBean.isLocationtaskFinish()) {
                descriptors.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), cn.com.elnetor.app.itasktour.R.drawable.finished)));
                return descriptors;
            }

            String iconPath = mLocationTaskBean.getIcon();
            if (StringUtils.isEmpty(iconPath)) {
                Bitmap origin;
                if (mLocationTaskBean.getTraceStartTime() != 0) {
                    origin = BitmapFactory.decodeResource(getResources(), cn.com.elnetor.app.itasktour.R.mipmap.safe_area_selected);
                    // Circles are keyed by task id, so repeated icon refreshes add at most one
                    // circle per task.
                    if (!safeAreaCircleList.containsKey(mLocationTaskBean.getId())) {
                        com.amap.api.maps.model.Circle mCircle = aMap.addCircle(new CircleOptions().center(new LatLng(mLocationTaskBean.laititude, mLocationTaskBean.longtitude))
                                .radius(mLocationTaskBean.workRange)
                                .strokeColor(Color.argb(80, 30, 140, 206))
                                .fillColor(Color.argb(80, 30, 140, 206))
                                .strokeWidth(0));
                        safeAreaCircleList.put(mLocationTaskBean.getId(), mCircle);
                    }
                } else
                    origin = BitmapFactory.decodeResource(getResources(), cn.com.elnetor.app.itasktour.R.mipmap.trace_mission_undone);
                int size = Math.max((mLocationTaskBean).getSize(), 40);
                float scale;
                if (isEmphasize) {
                    size += 10;
                    scale = size / 40.0f;
                } else {
                    size = Math.max((mLocationTaskBean).getSize(), 40);
                    scale = size / 40.0f;
                }
                if (scale != 1.0f && (mLocationTaskBean.getTriggerMode() == 0 || mLocationTaskBean.getTriggerMode() == 1)) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    Bitmap bitmap = Bitmap.createBitmap(origin, 0, 0,
                            origin.getWidth(), origin.getHeight(), matrix, false);
                    // The source bitmap is recycled once the scaled copy exists and must not be
                    // used after this.
                    if (!origin.isRecycled()) {
                        origin.recycle();
                    }
                    descriptors.add(BitmapDescriptorFactory.fromBitmap(bitmap));
                } else {
                    descriptors.add(BitmapDescriptorFactory.fromBitmap(origin));
                }
            } else {
                if (mLocationTaskBean.getTraceStartTime() != 0) {
                    if (!safeAreaCircleList.containsKey(mLocationTaskBean.getId())) {
                        com.amap.api.maps.model.Circle mCircle = aMap.addCircle(new CircleOptions().center(new LatLng(mLocationTaskBean.laititude, mLocationTaskBean.longtitude))
                                .radius(mLocationTaskBean.workRange)
                                .strokeColor(Color.argb(80, 30, 140, 206))
                                .fillColor(Color.argb(80, 30, 140, 206))
                                .strokeWidth(0));
                        safeAreaCircleList.put(mLocationTaskBean.getId(), mCircle);
                    }
                }
                try {
                    String imageUrl = HttpRequestHelper.imageBaseUrl + iconPath;
                    // The local copy lives under the app's external "resource" directory, in a
                    // folder per trip model, named by the last URL segment.
                    String filePath = mActivity.getExternalFilesDir("resource").getPath() + "/" + getTrip().getMyTripModelId();
                    String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                    String mLocalResourcePath = filePath + "/" + fileName;
                    if (!FileUtils.isFileExists(mLocalResourcePath)) {
                        // Only http and https URLs are downloaded; any other path gets the
                        // placeholder every time.
                        if (imageUrl.toLowerCase().startsWith("http://") || imageUrl.toLowerCase().startsWith("https://")) {
                            needSetMarkerMap.put(marker, imageUrl);
                            // The URL is recorded before the task runs, so each URL starts at most
                            // one download for this fragment's life. Every marker that asks for it
                            // is still kept in needSetMarkerMap.
                            if (!downloadedUrls.contains(imageUrl)) {
                                downloadedUrls.add(imageUrl);
                                c0_2.b().execute(() -> downloadMarkerIcon(imageUrl, filePath, fileName));
                            }
                        }
                        descriptors.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), cn.com.elnetor.app.itasktour.R.mipmap.trace_mission_undone)));
                        return descriptors;
                    }
                    if (mLocalResourcePath.toLowerCase().endsWith(".gif")) {
                        final String finalMLocalResourcePath = mLocalResourcePath;
                        ArrayList<BitmapDescriptor> gifDescriptors = mGifCache.get(mLocalResourcePath);
                        if (gifDescriptors != null) {
                            return gifDescriptors;
                        }
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                transferGif(finalMLocalResourcePath);
                                markerIconUpdate(marker);
                            }
                        };
                        thread.start();
                        // Null means the frames are still being decoded; callers must accept a
                        // null list. Each call made before the cache is filled starts another
                        // decode thread.
                        return null;
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(mLocalResourcePath, options);
                        int outHeight = options.outHeight;
                        int outWidth = options.outWidth;
                        int sizeDp = Math.max((mLocationTaskBean).getSize(), 40);
                        if (isEmphasize) {
                            sizeDp += 10;
                        }
                        int size = DensityUtil.dp2px(getContext(), sizeDp);
                        // Sample size is the larger rounded ratio of image to target. A 400x300
                        // icon with a 120px target gives round(3.33)=3 and round(2.5)=3, so 3;
                        // BitmapFactory rounds that down to a power of two, so the decode uses 2
                        // and yields 200x150.
                        int inSampleSize = 1;
                        if (outHeight > size || outWidth > size) {
                            float targetInSampleSize = size;
                            int heightRatio = Math.round(outHeight / targetInSampleSize);
                            int widthRatio = Math.round(outWidth / targetInSampleSize);
                            // 取宽高比率中较大者作为inSampleSize，使解码后的图片不超过目标尺寸
                            inSampleSize = Math.max(heightRatio, widthRatio);
                        }
                        options.inSampleSize = inSampleSize;
                        options.inJustDecodeBounds = false;
                        descriptors.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(mLocalResourcePath, options)));
                    }
                } catch (Exception e) {
                    // Any failure here, such as a null storage path or an undecodable file, falls
                    // back to the default icon.
                    e.printStackTrace();
                    descriptors.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), cn.com.elnetor.app.itasktour.R.mipmap.trace_mission_undone)));
                    return descriptors;
                }
            }
            return descriptors;
        }

    }

}
