package util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.content.pm.PackageManager;
import android.os.Build;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facts about the host app and device that the RTC parts log and report.
 */
public class AppInfoHelper {

    public static String getBundleId(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The tag written into log files: the app's package name.
     */
    public static String getAppTag(Context context) {
        return getBundleId(context);
    }

    /**
     * Bundle id, app version, device model and OS, as one JSON text.
     */
    public static String getAppInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("bundle_id", getBundleId(context));
            json.put("app_version", getAppVersion(context));
            json.put("device_model", getDeviceModel());
            json.put("os_platform", "Android");
            json.put("os_version", getOsVersion());
        } catch (JSONException e) {
            Logger.e("AppInfoHelper", e.getMessage());
        }
        return json.toString();
    }

    public static void checkTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError("Expected condition to be true");
        }
    }

    /**
     * Where the beauty filter keeps its data: the app's files directory.
     */
    public static String getFilterConfig(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * The app never turns the beauty filter off.
     */
    public static boolean isFilterDisabled(Context context) {
        return false;
    }

    /**
     * The bitmap's pixels in a direct buffer, from position 0.
     */
    public static ByteBuffer bitmapToBuffer(Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        buffer.position(0);
        return buffer;
    }
}
