package cn.com.elnetor.app.itasktour.cathchmore.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.SkinDownloader;
import cn.com.elnetor.app.itasktour.util.SoundEffectPlayer;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnLocationSelectListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import config.AppConfig;

// 任务轨迹抓捕
public class GrabTraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener,
        AMap.OnMapClickListener, OnLocationSelectListener, OnCompassFragmentListener {

    private MapView mapView;

    private AMap aMap;


    private List<LocationTaskesMarker> mCanDoLocationTaskBeans = new ArrayList<>();

    /**
     * 可领取的卡片任务
     */
    private List<LocationTaskesMarker> mCanDoCardLocationTaskBeans = new ArrayList<>();

    private int traceType;

    private SoundEffectPlayer soundPoolUtil;

    private AutoReceiveLocationTimer autoReceiveLocationTimer;

    private LocationTaskesMarker mSelectedLocationTaskesMarker;

    private TextView triggerTrapCountTv;

    public class LocationTaskesMarker {

        LatLng mLatLng;

        public LocationTaskBean mLocationTaskBean;

        Marker mMarker;

        //是否显示动效
        boolean mAnimationShowed;

        /**
         * Decoded gif frames, keyed by image path.
         */
        Map<String, ArrayList<BitmapDescriptor>> mGifCache = new HashMap();

        /**
         * Frame period for multi-icon markers; transferGif overwrites it from the gif.
         */
        int mPeriod = 300;

        void updateLocationTasks(LocationTaskBean locationTaskBean) {
            mLocationTaskBean = locationTaskBean;
            mLatLng = new LatLng(mLocationTaskBean.getLaititude(), mLocationTaskBean.getLongtitude());
        }

        void removeMarker() {
            if (mMarker == null) return;
            mMarker.remove();
            mMarker = null;
        }

        @Override
        public boolean equals(Object obj) {
            // Two wrappers are equal when their task beans are equal. Any other type falls back to
            // identity.
            if (obj instanceof LocationTaskesMarker) {
                LocationTaskesMarker compare = (LocationTaskesMarker) obj;
                return this.mLocationTaskBean.equals(compare.mLocationTaskBean);
            }
            return super.equals(obj);
        }

        boolean isVisible() {
            if (mMarker == null) return false;
            return mMarker.isVisible();
        }

        void startDropDownMarker(long startTime) {
            // Markers for trace type 2 never drop in.
            if (traceType == 2) {
                return;
            }
            // The first time, the drop animation runs after startTime ms. Once it has been shown,
            // the marker is simply made visible again.
            if (!mMarker.isVisible()) {
                if (mAnimationShowed) {
                    mMarker.setVisible(true);
                } else {
                    mapView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dropNewLocation();
                        }
                    }, startTime);
                }
            }
        }

        void markerIconUpdate(Marker marker) {
            if (marker == null) {
                addMarker();
            }
            boolean selected = false;
            ArrayList<BitmapDescriptor> descriptorArrayList = getMarkerBitmap(marker, selected);
            if (descriptorArrayList != null) {
                if (descriptorArrayList.size() == 1) {
                    marker.setIcon(descriptorArrayList.get(0));
                } else {
                    marker.setIcons(descriptorArrayList);
                    marker.setPeriod(mPeriod);
                }
            }
            // Z-order: finished tasks 10, unstarted 12, tasks whose trace has started 14, so
            // active captures draw on top.
            if (mLocationTaskBean.isFinished()) {
                marker.setZIndex(10.0F);
            } else {
                if (mLocationTaskBean.getTraceStartTime() != 0) {
                    marker.setZIndex(14.0F);//已开始执行抓捕
                } else {
                    marker.setZIndex(12.0F);
                }
            }
        }

        void addMarker() {
            // Markers are created hidden and become visible only through startDropDownMarker.
            mMarker = aMap.addMarker(new MarkerOptions()
                    .position(mLatLng)
                    .infoWindowEnable(false)
                    .visible(false)
                    .title(mLocationTaskBean.getLocationDesc()));
            if (mLocationTaskBean.isAnchorCenter()) {
                mMarker.setAnchor(0.5f, 0.5f);
            }
            boolean selected = false;
            ArrayList<BitmapDescriptor> descriptorArrayList = getMarkerBitmap(mMarker, selected);

            if (descriptorArrayList != null) {
                if (descriptorArrayList.size() == 1) {
                    mMarker.setIcon(descriptorArrayList.get(0));
                } else {
                    mMarker.setIcons(descriptorArrayList);
                    mMarker.setPeriod(mPeriod);
                }
            }

            // Links the map marker back to this wrapper so click handlers can recover it.
            mMarker.setObject(this);
            if (mLocationTaskBean.isFinished()) {
                mMarker.setZIndex(10.0F);
            } else {
                if (mLocationTaskBean.getTraceStartTime() != 0) {
                    mMarker.setZIndex(14.0F);//已开始执行抓捕
                } else {
                    mMarker.setZIndex(12.0F);
                }
            }
        }

        void onMarkerSelect(boolean selected) {
            if (mMarker == null) {
                addMarker();
            }
            ArrayList<BitmapDescriptor> descriptorArrayList = getMarkerBitmap(mMarker, selected);
            if (descriptorArrayList != null) {
                if (descriptorArrayList.size() == 1) {
                    mMarker.setIcon(descriptorArrayList.get(0));
                } else {
                    mMarker.setIcons(descriptorArrayList);
                    mMarker.setPeriod(mPeriod);
                }
            }
        }

        private void transferGif(String imgPath) {
            if (getContext() == null) return;
            if (imgPath.toLowerCase().endsWith(".gif")) {
                byte[] bytes = null;

                final Future<byte[]> future = Glide.with(getContext())
                        .as(byte[].class)
                        .load(imgPath)
                        .h(z0.j_2.b)
                        .submit(100, 100);
                try {
                    // future.get() blocks until Glide finishes loading, so this method must not
                    // run on the main thread. A failed load leaves bytes null and nothing is
                    // cached for imgPath.
                    bytes = future.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bytes == null) {
                    return;
                }
                GifBitmapProvider bitmapProvider = new GifBitmapProvider(Glide.get(getContext()).getBitmapPool());
                w0.e_2 gifDecoder = new w0.e_2(bitmapProvider);
                gifDecoder.p(bytes);
                gifDecoder.a();
                // Scales the value by 60/1000 and rounds, so 500 gives a period of 30; this
                // replaces the default of 300 only for markers whose icon comes from a gif.
                mPeriod = Math.round((gifDecoder.e() * 60.0f) / (1000f));
                ArrayList<BitmapDescriptor> descriptorArrayList = new ArrayList<>();
                for (int i = 0; i < gifDecoder.b(); i++) {
                    Bitmap bitmap = gifDecoder.getNextFrame();
                    // Null frames are skipped, so the cached list can hold fewer entries than the
                    // frame count.
                    if (bitmap != null) {
                        int width;
                        int height = bitmap.getHeight();
                        width = bitmap.getWidth();
                        //图片最小40dp
                        int imageSize = Math.max(mLocationTaskBean.getSize(), 40);

                        //根据地图标注点图片大小
                        float scale = (float) DensityUtil.dp2px(getContext(), imageSize) / width;
                        // Frames already at the target width are used as they are; scaled frames
                        // get their source frame recycled once the copy exists.
                        if (scale != 1) {
                            Matrix matrix = new Matrix();
                            matrix.postScale(scale, scale);
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            descriptorArrayList.add(BitmapDescriptorFactory.fromBitmap(newBitmap));
                        } else {
                            descriptorArrayList.add(BitmapDescriptorFactory.fromBitmap(bitmap));
                        }
                    }
                    gifDecoder.a();
                }
                mGifCache.put(imgPath, descriptorArrayList);
            }
        }

        private void downloadMarkerGif(String url, String localPath, String markerUrl) {
            SkinDownloader.getInstance().download(url, localPath, markerUrl, new SkinDownloader.DownloadCallback() {

                @Override
                public void onDownloadSuccess(File file) {
                    // The download callback may arrive off the main thread; marker updates are
                    // posted to the map view's thread.
                    mapView.post(() -> {
                        Iterator<Map.Entry<Marker, String>> iterator = needSetMarkerMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<Marker, String> entry = iterator.next();
                            //更新已经下载的gif
                            String markerDownloadUrl = entry.getValue().substring(entry.getValue().lastIndexOf("/") + 1);
                            if (markerDownloadUrl.equals(file.getName())) {
                                markerIconUpdate(entry.getKey());
                                // Removing through the iterator is what allows removal while
                                // walking the map; entries whose download fails stay in
                                // needSetMarkerMap.
                                iterator.remove();
                            }
                        }
                    });
                }

                @Override
                public void onDownloadFailed(Exception e) {

                }

                @Override
                public void onDownloading(int progress) {

                }
            });
        }
    }


    private List<LocationTaskesMarker> mAutoReceiveLocationTaskBeans = new ArrayList<>();
    private Map<Marker, String> needSetMarkerMap = new HashMap<>();


    private class LocationTaskPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Guards against pages that have no matching card task.
            if (position >= mCanDoCardLocationTaskBeans.size()) {
                return;
            }
            LocationTaskesMarker locationTaskesMarker = mCanDoCardLocationTaskBeans.get(position);
            // Skips the page that is already selected, so selecting its marker again does not
            // repeat the click handling.
            if (locationTaskesMarker.equals(mSelectedLocationTaskesMarker)) {
                return;
            }
            onMarkerClick(locationTaskesMarker.mMarker);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class TriggerTrapCountTimer extends CountDownTimer {
        TextView countTv;
        Circle circle;
        Marker marker;

        public TriggerTrapCountTimer(long millisInFuture, long countDownInterval, TextView countTv, Circle circle, Marker marker) {
            super(millisInFuture, countDownInterval);
            this.countTv = countTv;
            this.circle = circle;
            this.marker = marker;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds left, so 2999 ms displays "2".
            countTv.setText(String.valueOf(millisUntilFinished / 1000));
            if (soundPoolUtil != null) {
                soundPoolUtil.play();
            }
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(1000);
            countTv.startAnimation(alphaAnimation);
            final ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 2f, 0.5f, 2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(1000);
            countTv.startAnimation(scaleAnimation);
        }

        @Override
        public void onFinish() {
            triggerTrapCountTv.setVisibility(View.GONE);
            circle.remove();
            marker.remove();
        }
    }

    private class AutoReceiveLocationTimer {
        private final Runnable runnable;
        private final long interval;
        private final ScheduledExecutorService executorService;
        private volatile boolean isPaused;
        private boolean isRunning;

        public AutoReceiveLocationTimer(long interval) {
            this.interval = interval;
            executorService = Executors.newSingleThreadScheduledExecutor();
            isRunning = false;
            // Runs on the executor's own thread, which is why isPaused is volatile and is checked
            // first.
            runnable = () -> {
                if (isPaused) {
                    return;
                }
                Fragment currentFragment = GrabTraceActivity.getCurrentFragment();
                if (currentFragment != null) {
                    String tag = currentFragment.getTag();
                    // Auto-receive stops for good once any of these three fragments is current.
                    // With no current fragment, processing goes ahead.
                    if (!"grab_trace_task_list".equalsIgnoreCase(tag)
                            && !"grab_task_trace_detail".equalsIgnoreCase(tag)
                            && !"task_grab_trace_history".equalsIgnoreCase(tag)) {
                        processLocationTasks();
                    } else {
                        destroy();
                    }
                } else {
                    processLocationTasks();
                }
            };
        }

        private LatLng getLatLng(LocationTaskBean locationTaskBean) {
            // Each axis falls back to the real coordinate on its own, and only when the V value is
            // exactly 0.
            double latitude = (locationTaskBean.getVLatitude() != 0 ? locationTaskBean.getVLatitude() : locationTaskBean.getLaititude());
            double longitude = (locationTaskBean.getVLongitude() != 0 ? locationTaskBean.getVLongitude() : locationTaskBean.getLongtitude());
            return new LatLng(latitude, longitude);
        }

        private void processLocationTasks() {
            // 收集可自动触发且未完成的任务，开启位置校验时 GPS 任务需在工作范围内

            for (LocationTaskesMarker locationTaskes : mCanDoLocationTaskBeans) {
                LocationTaskBean taskBean = locationTaskes.mLocationTaskBean;
                // Only trigger mode 3 tasks that are not finished qualify. Any others are dropped
                // from the pending list, so one that finished since the last run leaves it.
                if (taskBean.getTriggerMode() != 3 || taskBean.isFinished()) {
                    mAutoReceiveLocationTaskBeans.remove(locationTaskes);
                    continue;
                }
                if (AppConfig.getInstance().checkLocationRange) {
                    if (taskBean.isGps()) {
                        if (canStartLocation(getLatLng(taskBean), taskBean.workRange)) {
                            // contains() relies on LocationTaskesMarker.equals, which compares
                            // task beans, so one task is never queued twice.
                            if (!mAutoReceiveLocationTaskBeans.contains(locationTaskes)) {
                                mAutoReceiveLocationTaskBeans.add(locationTaskes);
                            }
                        } else {
                            mAutoReceiveLocationTaskBeans.remove(locationTaskes);
                        }
                    } else {
                        if (!mAutoReceiveLocationTaskBeans.contains(locationTaskes)) {
                            mAutoReceiveLocationTaskBeans.add(locationTaskes);
                        }
                    }
                } else {
                    if (!mAutoReceiveLocationTaskBeans.contains(locationTaskes)) {
                        mAutoReceiveLocationTaskBeans.add(locationTaskes);
                    }
                }
            }
            // Lowest seq wins. After one task is triggered, destroy() stops the timer, so each
            // timer receives at most one task.
            if (mAutoReceiveLocationTaskBeans.size() > 0) {
                //一次只自动领取一个抓捕任务，领取后关闭定时器
                mAutoReceiveLocationTaskBeans.sort(new Comparator<LocationTaskesMarker>() {
                    @Override
                    public int compare(LocationTaskesMarker o1, LocationTaskesMarker o2) {
                        return Integer.compare(o1.mLocationTaskBean.getSeq(), o2.mLocationTaskBean.getSeq());
                    }
                });
                autoTriggerPoint(mAutoReceiveLocationTaskBeans.get(0).mMarker); //直接领取任务
                destroy();
            }
        }

        public void start() {
            isPaused = false;
            isRunning = true;
            // First run after 500 ms, then every interval ms. Calling start() after destroy() is
            // rejected, because the executor is shut down.
            executorService.scheduleAtFixedRate(runnable, 500, interval, TimeUnit.MILLISECONDS);
        }

        /**
         * Only sets a flag. The executor keeps firing and each run returns at once until start()
         * clears it.
         */
        public void pause() {
            isPaused = true;
        }

        /**
         * Also clears the pending list and the fragment's timer reference. A new
         * AutoReceiveLocationTimer is needed to start again.
         */
        public void destroy() {
            isPaused = true;
            isRunning = false;
            executorService.shutdown();
            mAutoReceiveLocationTaskBeans.clear();
            autoReceiveLocationTimer = null;
        }
    }
}
