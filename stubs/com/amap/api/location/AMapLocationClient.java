// Stand-in for the AMap location SDK's AMapLocationClient: reports to its listener, on the main
// looper at the interval asked, the position it is given: the system property
// "amap.standin.location" ("latitude,longitude") or setStandInLocation(), which a test may call.
// While no position is given it reports nothing, like a device that has no fix yet.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    public static final String LOCATION_PROPERTY = "amap.standin.location";
    private static volatile double[] standIn;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            AMapLocation location = getStandInLocation();
            if (location != null && listener != null) {
                listener.onLocationChanged(location);
                if (option.isOnceLocation()) {
                    return;
                }
            }
            handler.postDelayed(this, Math.max(100L, option.getInterval()));
        }
    };

    public AMapLocationClient(Context context) {
    }

    /** Gives the position every client (and the stand-in map and geofences) reports from now on. */
    public static void setStandInLocation(double latitude, double longitude) {
        standIn = new double[]{latitude, longitude};
    }

    /** The position given, as a fresh fix, or null while none is given. */
    public static AMapLocation getStandInLocation() {
        double[] position = standIn;
        if (position == null) {
            String property = System.getProperty(LOCATION_PROPERTY);
            if (property == null || !property.contains(",")) {
                return null;
            }
            String[] parts = property.split(",");
            position = new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        }
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(position[0]);
        location.setLongitude(position[1]);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        android.os.Bundle extras = new android.os.Bundle(); // a real fix carries its error code, info and type
        extras.putInt("errorCode", location.getErrorCode());
        extras.putString("errorInfo", location.getErrorInfo());
        extras.putInt("locationType", location.getLocationType());
        location.setExtras(extras);
        return location;
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stopLocation() {
        handler.removeCallbacks(tick);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
