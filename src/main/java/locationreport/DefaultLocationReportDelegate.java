/*
 * Implements LocationReportDelegate by writing one Logcat line per event under the LocationReport
 * tag: info for start and success, and a warning with the error code for failure. isEnabled reads
 * LOCATION_REPORT from the app's private preferences file, named after the package plus
 * "_preference". Only the exact value "1" enables it, and a missing key reads as empty. The
 * logging methods do not check isEnabled themselves.
 */
package locationreport;

import android.content.Context;
import android.util.Log;

/**
 * 把后台定位的运行情况写进日志。只有在设置里打开了 LOCATION_REPORT（值为 "1"）时才记录。
 */
public class DefaultLocationReportDelegate implements LocationReportDelegate {

    private static final String TAG = "LocationReport";

    @Override
    public boolean isEnabled(Context context) {
        return "1".equals(context.getSharedPreferences(context.getPackageName() + "_preference", Context.MODE_PRIVATE)
                .getString("LOCATION_REPORT", ""));
    }

    @Override
    public void onServiceStarted(Context context) {
        Log.i(TAG, "background location started");
    }

    @Override
    public void onLocateSuccess(Context context, boolean locationServiceOn, int successStreak) {
        Log.i(TAG, "located, location service " + (locationServiceOn ? "on" : "off") + ", " + successStreak + " in a row");
    }

    @Override
    public void onLocateFail(Context context, int errorCode, boolean locationServiceOn, int failureStreak) {
        Log.w(TAG, "location failed (" + errorCode + "), location service " + (locationServiceOn ? "on" : "off") + ", " + failureStreak + " in a row");
    }
}
