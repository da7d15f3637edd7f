/*
 * Runs continuous AMap location updates inside a sticky service and publishes every result. Each
 * start command first lets the report delegate decide whether background reporting is on, then
 * restarts location with a fresh option set. Every fix is formatted as text and broadcast within
 * the app. When background reporting is on, the fix also goes to the delegate along with service
 * and result state checks. Destruction leaves the foreground, stops and destroys the client, then
 * lets NotiService unregister its close receiver.
 */
package cn.com.elnetor.app.itasktour.service;

import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import locationreport.DefaultLocationReportDelegate;
import locationreport.LocationReportDelegate;
import locationreport.ResultStateChecker;
import locationreport.ServiceStateChecker;

public class LocationService extends NotiService {
    /**
     * Counts location callbacks for the life of this service instance; it is not reset when
     * startLocation runs again.
     */
    private int locationCount;
    /**
     * Set true by a start command when reporting is enabled; no shown code sets it back to false.
     */
    private boolean inBackground = false;
    private LocationReportDelegate reporter = new DefaultLocationReportDelegate();
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;

    /**
     * Stopping first keeps repeated start commands from running two update loops. The client is
     * created once and reused, while the option object is rebuilt on each call.
     */
    void startLocation() {
        // 停止定位
        stopLocation();

        if (this.locationClient == null) {
            try {
                // Privacy consent is recorded before the client is constructed. If construction
                // throws, the method returns and the service runs without location updates.
                AMapLocationClient.updatePrivacyShow(this, true, true);
                AMapLocationClient.updatePrivacyAgree(this, true);
                locationClient = new AMapLocationClient(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        locationOption = new AMapLocationClientOption();

        // 高精度定位
        locationOption.setOnceLocation(false);
        locationOption.setLocationCacheEnable(false);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // A 1000 ms interval gives about one callback per second, so locationCount reaches about
        // 3600 after an hour.
        locationOption.setInterval(1000);
        locationOption.setOnceLocationLatest(true);
        locationOption.setNeedAddress(true);

        // 使用设定
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();
    }

    void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    @Override
    public void onDestroy() {
        stopForegroundService();
        stopLocation();
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }

        super.onDestroy();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base class registers the close receiver on the first start.
        super.onStartCommand(intent, flags, startId);

        if (reporter.isEnabled(getApplicationContext())) {
            inBackground = true;

            reporter.onServiceStarted(getApplicationContext());
        }

        startLocation();

        // If the process is killed, the system recreates the service and calls onStartCommand
        // again, which restarts location.
        return START_STICKY;
    }

    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation location) {
            // Each fix sends one broadcast, which increments locationCount once.
            broadcastLocationSnapshot(location);

            // Without background reporting, fixes are only broadcast and never passed to the
            // delegate.
            if (!inBackground) {
                return;
            }

            // AMap uses error code 0 for a successful fix.
            if (location.getErrorCode() == 0) {
                reporter.onLocateSuccess(getApplicationContext(), ServiceStateChecker.getInstance().check(getApplicationContext()), ResultStateChecker.getInstance().checkOnSuccess(getApplicationContext()));
            } else {
                reporter.onLocateFail(getApplicationContext(), location.getErrorCode(), ServiceStateChecker.getInstance().check(getApplicationContext()), ResultStateChecker.getInstance().checkOnFailure(getApplicationContext()));
            }
        }

        private void broadcastLocationSnapshot(AMapLocation location) {
            locationCount++;

            long current = System.currentTimeMillis();

            StringBuffer buffer = new StringBuffer();
            // Example: the third callback produces the header line with count 3.
            buffer.append("定位完成 第" + locationCount + "次\n");
            buffer.append("回调时间: " + Utils.formatTime(current, null) + "\n");

            if (null == location) {
                buffer.append("定位失败：location is null!!!!!!!");
            } else {
                buffer.append(Utils.describeLocation(location));
            }

            Intent i = new Intent("location_in_background");
            // Setting the package limits delivery to receivers inside this app.
            i.setPackage(getPackageName());
            i.putExtra("result", buffer.toString());
            sendBroadcast(i);
        }

        private void broadcastLocationResult(AMapLocation location) {
            locationCount++;

            long current = System.currentTimeMillis();

            StringBuffer buffer = new StringBuffer();
            buffer.append("定位完成 第" + locationCount + "次\n");
            buffer.append("回调时间: " + Utils.formatTime(current, null) + "\n");

            if (null == location) {
                buffer.append("定位失败：location is null!!!!!!!");
            } else {
                buffer.append(Utils.describeLocation(location));
            }

            Intent i = new Intent("location_in_background");
            i.setPackage(getPackageName());
            i.putExtra("result", buffer.toString());
            sendBroadcast(i);
        }
    };
}
