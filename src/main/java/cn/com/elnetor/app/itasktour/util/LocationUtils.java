/*
 * Reports location as enabled when either the GPS or the network provider is on. It returns false
 * only when both are off, and it queries both providers every time.
 */
package cn.com.elnetor.app.itasktour.util;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtils {
    public static final boolean  isLocationEnabled(Context context)
    {
        LocationManager locationManager  = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean netStatus = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gpsStatus || netStatus) {
            return true;
        }  else  {
            return  false;
        }
    }
}
