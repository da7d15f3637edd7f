package cn.com.elnetor.app.itasktour.catchone.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import cache.CacheStrategy;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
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
import com.bumptech.glide.request.FutureTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import config.AppConfig;

import gif.GifFrameDecoder;

/**
 * 描述：巡迹-地图页面
 */
public class TraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, OnLocationSelectListener, OnCompassFragmentListener {

    private List<LocationTaskesMarker> mCanDoLocationTaskBeans = new ArrayList<>();
    private List<LocationTaskesMarker> mCanDoCardLocationTaskBeans = new ArrayList<>();
    private AMap aMap;
    private MapView mapView;
    private LocationTaskesMarker mSelectedLocationTaskesMarker;

    private Map<Marker, String> needSetMarkerMap = new HashMap<>();

    private int traceType;
    private List<LocationTaskesMarker> mAutoReceiveLocationTaskBeans = new ArrayList<>();
    private AutoReceiveLocationTimer autoReceiveLocationTimer;
    private SoundEffectPlayer soundPoolUtil;
    private TextView triggerTrapCountTv;


    //地图上的Mark
    public class LocationTaskesMarker {
        public LocationTaskBean mLocationTaskBean;
        Marker mMarker;
        Map<String, ArrayList<BitmapDescriptor>> mGifCache = new HashMap<>();
        int mPeriod = 3 * 100;
        boolean mAnimationShowed;
        LatLng mLatLng;

        /**
         * 下载标记图片，完成后刷新等待该文件的标记图标
         */
        private void downloadMarkerGif(String url, String triggerType, final String gpsType) {

            SkinDownloader.getInstance().download(url, triggerType, gpsType, new SkinDownloader.DownloadCallback() {
                @Override
                public void onDownloading(int total) {

                }

                @Override
                public void onDownloadSuccess(final File file) {

                    // This runs on the map view's thread, where the marker icons are changed. It
                    // uses iterator.remove() so entries can be dropped during the loop without a
                    // ConcurrentModificationException.
                    mapView.post(() -> {
                        Iterator<Map.Entry<Marker, String>> iterator = needSetMarkerMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<Marker, String> entry = iterator.next();
                            String path = entry.getValue();
                            // Paths are matched by the file name after the last '/'. Every waiting
                            // marker whose path ends in the downloaded file's name gets updated.
                            String fileName = path.substring(path.lastIndexOf("/") + 1);
                            if ((fileName).equals(file.getName())) {
                                markerIconUpdate(entry.getKey());
                                iterator.remove();
                            }
                        }
                    });
                }

                @Override
                public void onDownloadFailed(Exception e) {

                }
            });
        }


        private void transferGif(String url) {
            if (getContext() == null) return;

            // Only URLs ending in .gif (any letter case) are decoded. Other URLs leave mGifCache
            // unchanged.
            if (url.toLowerCase().endsWith(".gif")) {
                FutureTarget<byte[]> futureTarget = Glide.with(getContext()).as(byte[].class)
                        .load(url)
                        .h(CacheStrategy.ALL)
                        .submit(100, 100);
                byte[] result = null;
                try {
                    // get() blocks until Glide has loaded the bytes, so transferGif has to run off
                    // the main thread. Any failure leaves result null, and then nothing is cached
                    // for the URL.
                    result = futureTarget.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (result == null) return;
                GifBitmapProvider bitmapProvider = new GifBitmapProvider(Glide.get(getContext()).getBitmapPool());
                GifFrameDecoder gifDecoder = new GifFrameDecoder(bitmapProvider);
                gifDecoder.setData(result);
                gifDecoder.advance();
                // The frame period is the GIF's total duration times 0.06, so a 1000 ms GIF gives
                // 60 and a 500 ms GIF gives 30. This replaces the default of 300.
                mPeriod = Math.round(gifDecoder.getDuration() * 3 * 20f / 1000);
                ArrayList<BitmapDescriptor> bitmapDescriptors = new ArrayList<>();
                for (int i = 0; i < gifDecoder.getFrameCount(); i++) {

                    Bitmap nextFrame = gifDecoder.getNextFrame();
                    // An undecodable frame is skipped, but the decoder still advances. The cached
                    // list can therefore hold fewer frames than getFrameCount(), or none at all.
                    if (nextFrame == null) {
                        gifDecoder.advance();
                        continue;
                    }
                    int height = nextFrame.getHeight();
                    int width = nextFrame.getWidth();
                    // Markers are never narrower than size 40. The width is scaled to
                    // DensityUtil.toPixels(size), and the height uses the same ratio so the aspect
                    // is kept. For example, 120 px over a 60 px frame gives a ratio of 2.
                    int size = Math.max(mLocationTaskBean.getSize(), 40);
                    float ratio = (float) DensityUtil.toPixels(getContext(), size) / width;
                    // A frame that already has the target width is used as it is. No scaled copy
                    // is made.
                    if (ratio == 1) {
                        bitmapDescriptors.add(BitmapDescriptorFactory.fromBitmap(nextFrame));
                    } else {
                        Matrix matrix = new Matrix();
                        matrix.postScale(ratio, ratio); //长和宽放大缩小的比例
                        Bitmap resizeBmp = Bitmap.createBitmap(nextFrame, 0, 0, width, height, matrix, false);
                        // Once the scaled copy exists, only the copy is kept, and the decoded
                        // source frame is released.
                        if (!nextFrame.isRecycled()) {
                            nextFrame.recycle();
                        }
                        bitmapDescriptors.add(BitmapDescriptorFactory.fromBitmap(resizeBmp));
                    }
                    gifDecoder.advance();
                }

                // Cached per URL, so each GIF is decoded only once per marker object.
                mGifCache.put(url, bitmapDescriptors);

            }
        }


        void updateLocationTasks(LocationTaskBean locationTaskBean) {
            this.mLocationTaskBean = locationTaskBean;
            mLatLng = new LatLng(mLocationTaskBean.getLaititude(), mLocationTaskBean.getLongtitude());
        }

        void startDropDownMarker(long delay) {
            // With trace type 2, markers are never revealed here.
            if (traceType == 2) {
                return;
            }
            // A visible marker is left alone. A marker that has already played the drop animation
            // is only shown again, not animated again.
            if (!mMarker.isVisible()) {
                if (mAnimationShowed) {
                    mMarker.setVisible(true);
                } else {
                    mapView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dropNewLocation();
                        }
                    }, delay);
                }
            }
        }

        void removeMarker() {
            if (mMarker == null) return;
            mMarker.remove();
            mMarker = null;
        }

        boolean isVisible() {
            if (mMarker == null) {
                return false;
            }
            return mMarker.isVisible();
        }

        void onMarkerSelect(boolean isSelect) {
            // The marker is created lazily the first time it is selected.
            if (mMarker == null) {
                addMarker();
            }
            ArrayList<BitmapDescriptor> markerBitmap = getMarkerBitmap(mMarker, isSelect);
            if (markerBitmap != null)
                if (markerBitmap.size() == 1) {
                    mMarker.setIcon(markerBitmap.get(0));
                } else {
                    mMarker.setIcons(markerBitmap);
                    mMarker.setPeriod(mPeriod);
                }
        }

        void addMarker() {
            // The marker starts invisible and is revealed later by startDropDownMarker.
            mMarker = aMap.addMarker(new MarkerOptions().position(mLatLng).infoWindowEnable(false).visible(false).title(mLocationTaskBean.getLocationDesc()));
            if (mLocationTaskBean.isAnchorCenter()) {
                mMarker.setAnchor(0.5f, 0.5f);
            }
            ArrayList<BitmapDescriptor> markerBitmap = getMarkerBitmap(mMarker, false);
            if (markerBitmap != null)
                if (markerBitmap.size() == 1) {
                    mMarker.setIcon(markerBitmap.get(0));
                } else {
                    mMarker.setIcons(markerBitmap);
                    mMarker.setPeriod(mPeriod);
                }


            // The wrapper is stored on the marker so a clicked Marker can be mapped back to its
            // task.
            mMarker.setObject(this);
            if (mLocationTaskBean.isFinished()) {
                // Finished points are drawn below the others.
                mMarker.setZIndex(-3f);
            }
        }

        void markerIconUpdate(Marker marker) {
            // Without a marker, a new one is created and that one is updated.
            if (marker == null) {
                addMarker();
                marker = mMarker;
            }
            ArrayList<BitmapDescriptor> markerBitmap = getMarkerBitmap(marker, false);
            if (null != markerBitmap) {
                if (markerBitmap.size() == 1) {
                    marker.setIcon(markerBitmap.get(0));
                } else {
                    marker.setIcons(markerBitmap);
                    marker.setPeriod(mPeriod);
                }
            }
            if (mLocationTaskBean.isFinished()) {
                // On icon refresh, finished points go further down (-10), while unfinished ones
                // are raised to the top.
                marker.setZIndex(-10f);
            } else {
                marker.setToTop();
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof LocationTaskesMarker) {
                return mLocationTaskBean.equals(((LocationTaskesMarker) obj).mLocationTaskBean);
            } else {
                return super.equals(obj);
            }
        }
    }

    //自动触发
    private class AutoReceiveLocationTimer {
        private final ScheduledExecutorService executorService;
        private final long interval;
        private final Runnable runnable;
        /**
         * This is volatile because pause() and the scheduled task run on different threads.
         */
        private volatile boolean isPaused;
        private boolean isRunning;


        public AutoReceiveLocationTimer(long interval) {
            this.interval = interval;
            this.executorService = Executors.newSingleThreadScheduledExecutor();
            isRunning = false;
            this.runnable = () -> {

                if (isPaused) return;
                // 执行需要重复执行的任务
                Fragment fragment = TraceActivity.getCurrentFragment();
                if (fragment != null) {
                    String tag = fragment.getTag();
                    // While the task list, detail or history screen is current, the timer stops
                    // for good instead of triggering.
                    if ("trace_task_list".equalsIgnoreCase(tag) ||
                            "task_trace_detail".equalsIgnoreCase(tag) ||
                            "task_trace_history".equalsIgnoreCase(tag)
                    ) {
                        destroy();
                    } else {
                        processLocationTasks();
                    }
                } else {
                    processLocationTasks();
                }
            };
        }


        /**
         * Only points with trigger mode 3 that are not finished qualify. With GPS enabled, non-GPS
         * points always qualify and GPS points qualify only inside workRange. Without GPS, every
         * such point qualifies.
         */
        private void processLocationTasks() {
            for (LocationTaskesMarker locationTaskesMarker : mCanDoLocationTaskBeans) {
                LocationTaskBean locationTask = locationTaskesMarker.mLocationTaskBean;
                //只处理触发方式为3且未完成的点位
                if (locationTask.getTriggerMode() != 3
                        || locationTask.isFinished()) {
                    mAutoReceiveLocationTaskBeans.remove(locationTaskesMarker);
                    continue;
                }

                if (AppConfig.getInstance().gpsEnabled) {
                    //GPS打卡
                    if (!locationTask.isGps()) {
                        if (!mAutoReceiveLocationTaskBeans.contains(locationTaskesMarker)) {
                            mAutoReceiveLocationTaskBeans.add(locationTaskesMarker);
                        }
                        continue;
                    }

                    if (canStartLocation(getLatLng(locationTask), locationTask.workRange)) {
                        if (!mAutoReceiveLocationTaskBeans.contains(locationTaskesMarker)) {
                            mAutoReceiveLocationTaskBeans.add(locationTaskesMarker);
                        }
                    } else {
                        mAutoReceiveLocationTaskBeans.remove(locationTaskesMarker);
                    }
                } else {
                    if (!mAutoReceiveLocationTaskBeans.contains(locationTaskesMarker)) {
                        mAutoReceiveLocationTaskBeans.add(locationTaskesMarker);
                    }
                }
            }
            // The candidate with the lowest seq is triggered and the timer is destroyed, so one
            // timer triggers at most one point.
            if (mAutoReceiveLocationTaskBeans.size() > 0) {
                mAutoReceiveLocationTaskBeans.sort(new Comparator<LocationTaskesMarker>() {

                    @Override
                    public int compare(LocationTaskesMarker o1, LocationTaskesMarker o2) {
                        return Integer.compare(o1.mLocationTaskBean.getSeq(), o2.mLocationTaskBean.getSeq());
                    }
                });
                autoTriggerPoint(mAutoReceiveLocationTaskBeans.get(0).mMarker);
                destroy();
            }


        }
        private LatLng getLatLng(LocationTaskBean taskBean) {
            // Virtual coordinates win when they are non-zero. A value of exactly 0 falls back to
            // the real coordinate.
            double lantitude = taskBean.getVLatitude() != 0 ? taskBean.getVLatitude() : taskBean.getLaititude();
            double longtitude = taskBean.getVLongitude() != 0 ? taskBean.getVLongitude() : taskBean.getLongtitude();
            return new LatLng(lantitude, longtitude);

        }
        public void start() {
            this.isPaused = false;
            this.isRunning = true;
            // The first run comes after 500 ms, then one run every interval ms.
            this.executorService.scheduleAtFixedRate(runnable, 500, interval, TimeUnit.MILLISECONDS);
        }

        public void destroy() {
            this.isPaused = true;
            this.isRunning = false;
            // After shutdown the executor accepts no more tasks, so a destroyed timer cannot be
            // started again. A new instance is needed.
            this.executorService.shutdown();
            mAutoReceiveLocationTaskBeans.clear();
            // The fragment's field is cleared so a new timer can be created later.
            autoReceiveLocationTimer = null;
        }

        public void pause() {
            this.isPaused = true;
        }
    }

    private class LocationTaskPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Pages beyond the card list are ignored.
            if (position >= mCanDoCardLocationTaskBeans.size()) {
                return;
            }
            LocationTaskesMarker locationTaskesMarker = mCanDoCardLocationTaskBeans.get(position);
            // Re-selecting the card of the already selected marker does nothing.
            if (!locationTaskesMarker.equals(mSelectedLocationTaskesMarker)) {
                onMarkerClick(locationTaskesMarker.mMarker);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class TriggerTrapCountTimer extends CountDownTimer {
        TextView countTv;
        Marker marker;
        Circle circle;


        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public TriggerTrapCountTimer(long millisInFuture, long countDownInterval, TextView countTv, Circle circle, Marker marker) {
            super(millisInFuture, countDownInterval);
            this.countTv = countTv;
            this.circle = circle;
            this.marker = marker;

        }

        @Override
        public void onFinish() {
            // This hides the fragment's trap counter view, not the countTv passed in.
            triggerTrapCountTv.setVisibility(View.GONE);
            circle.remove();
            marker.remove();

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds are shown by integer division. For example, 2999 ms shows 2.
            countTv.setText(String.valueOf(millisUntilFinished / 1000));
            if (soundPoolUtil != null) soundPoolUtil.play();
            Animation animation = new android.view.animation.AlphaAnimation(0, 1);
            animation.setDuration(1000);
            countTv.startAnimation(animation);
            Animation scaleAnimation = new ScaleAnimation(0.5f, 2f, 0.5f, 2f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(1000);
            countTv.startAnimation(scaleAnimation);
        }
    }
}
