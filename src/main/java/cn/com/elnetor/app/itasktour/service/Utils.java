/*
 * Static helpers shared by the location services. They cover a placeholder notification for
 * foreground starts, the close-service action with its intent, filter and receiver, resolution of
 * an action to an explicit service intent, and text formatting of times and AMap locations. Both
 * synchronized methods lock the class, so only one thread at a time uses the shared date
 * formatter.
 */
package cn.com.elnetor.app.itasktour.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class Utils {
    /**
     * createCloseIntent and createCloseFilter both use this action, so one close broadcast reaches
     * every registered CloseServiceReceiver.
     */
    private static String closeAction = "cn.com.elnetor.app.itasktour.CloseService";
    /**
     * Created on the first formatTime call and reused; each call reapplies its own pattern.
     */
    private static SimpleDateFormat dateFormat;

    public static Notification buildNotification(Context context) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentText("service");
        return builder.getNotification();
    }

    public static String getManufacturer(Context context) {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * Stops the service through stopSelf, so the system calls the service's onDestroy once it stops.
     */
    public static class CloseServiceReceiver extends BroadcastReceiver {
        // 用以终止的Service
        Service service;

        public CloseServiceReceiver(Service service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver created with null does nothing.
            if (service == null) {
                return;
            }

            // stopSelf without a start ID stops the service regardless of how many start requests
            // it has received.
            service.stopSelf();
        }
    }

    /**
     * A null or empty pattern becomes yyyy-MM-dd HH:mm:ss. The pattern is applied to the shared
     * formatter on each call, so a call with HH:mm followed by one with null switches it back. The
     * device's default time zone is used: time 0 on a UTC device gives 1970-01-01 00:00:00.
     */
    public static synchronized String formatTime(long time, String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }

        if (dateFormat == null) {
            try {
                // If construction throws, for example on an invalid pattern, the formatter stays
                // null and the method returns "NULL".
                dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
            } catch (Throwable ex) {
            }
        } else {
            dateFormat.applyPattern(pattern);
        }
        if (dateFormat == null) {
            return "NULL";
        }

        return dateFormat.format(time);
    }

    public static Intent createCloseIntent() {
        return new Intent(Utils.closeAction);
    }

    public static IntentFilter createCloseFilter() {
        return new IntentFilter(Utils.closeAction);
    }

    public static Intent createServiceIntent(Context context, Intent intent) {
        // Below Lollipop, implicit service intents are allowed, so the intent is returned as
        // given.
        if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.LOLLIPOP) {
            return intent;
        }

        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        // No match or more than one match returns null, so the caller gets null when two services
        // declare the same action.
        if (services == null || services.size() != 1) {
            return null;
        }

        ServiceInfo serviceInfo = services.get(0).serviceInfo;
        String packageName = serviceInfo.packageName;
        String serviceName = serviceInfo.name;
        ComponentName component = new ComponentName(packageName, serviceName);

        // The copy keeps the action and extras and adds the explicit component.
        Intent setIntent = new Intent(intent);
        setIntent.setComponent(component);
        return setIntent;
    }

    /**
     * Returns null for a null location. A success lists coordinates, accuracy, motion and address
     * fields, adding the satellite count only for the GPS provider. A failure lists the error
     * code, info and detail. Both end with the callback time.
     */
    public static synchronized String describeLocation(AMapLocation location) {
        if (null == location) {
            return null;
        }

        StringBuffer buffer = new StringBuffer();
        if (location.getErrorCode() == 0) {
            buffer.append("定位成功\n");
            buffer.append("定位类型: " + location.getLocationType() + "\n");
            buffer.append("经    度    : " + location.getLongitude() + "\n");
            buffer.append("纬    度    : " + location.getLatitude() + "\n");
            buffer.append("精    度    : " + location.getAccuracy() + "米\n");
            buffer.append("提供者    : " + location.getProvider() + "\n");

            buffer.append("海    拔    : " + location.getAltitude() + "米\n");
            buffer.append("速    度    : " + location.getSpeed() + "米/秒\n");
            buffer.append("角    度    : " + location.getBearing() + "\n");
            // 获取当前提供定位服务的卫星个数
            if (location.getProvider().equalsIgnoreCase(
                    android.location.LocationManager.GPS_PROVIDER)) {
                buffer.append("星    数    : " + location.getSatellites() + "\n");
            }
            buffer.append("国    家    : " + location.getCountry() + "\n");
            buffer.append("省            : " + location.getProvince() + "\n");
            buffer.append("市            : " + location.getCity() + "\n");
            buffer.append("城市编码 : " + location.getCityCode() + "\n");
            buffer.append("区            : " + location.getDistrict() + "\n");
            buffer.append("区域 码   : " + location.getAdCode() + "\n");
            buffer.append("地    址    : " + location.getAddress() + "\n");
            buffer.append("兴趣点    : " + location.getPoiName() + "\n");
            // formatTime takes the same class lock this method already holds, which Java allows
            // because monitors are reentrant.
            buffer.append("定位时间: " + formatTime(location.getTime(), "yyyy-MM-dd HH:mm:ss") + "\n");
        } else {
            buffer.append("定位失败\n");
            buffer.append("错误码:" + location.getErrorCode() + "\n");
            buffer.append("错误信息:" + location.getErrorInfo() + "\n");
            buffer.append("错误描述:" + location.getLocationDetail() + "\n");
        }
        //定位之后的回调时间
        buffer.append("回调时间: " + formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + "\n");

        return buffer.toString();
    }


}
