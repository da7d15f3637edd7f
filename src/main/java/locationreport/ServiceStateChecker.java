/*
 * Reports location as on if either the GPS provider or the network provider is enabled.
 */
package locationreport;

import android.content.Context;
import android.location.LocationManager;

/**
 * 系统定位开关（GPS 或网络定位）是否打开。
 */
public class ServiceStateChecker {

    private static final ServiceStateChecker INSTANCE = new ServiceStateChecker();

    public static ServiceStateChecker getInstance() {
        return INSTANCE;
    }

    public boolean check(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager, or a runtime exception from querying a provider, counts as
        // off, so callers get false instead of an exception.
        if (lm == null) {
            return false;
        }
        try {
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
