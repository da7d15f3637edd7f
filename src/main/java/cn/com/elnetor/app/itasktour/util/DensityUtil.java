/*
 * Converts dp to pixels with the context's display density and reads the screen size from system
 * resources. dpToPx, dip2px and toPixels all delegate to dp2px.
 */
package cn.com.elnetor.app.itasktour.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp 与像素的换算，屏幕尺寸。
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
        return (int) (dp * density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int toPixels(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * Resources.getSystem() needs no context, so these can be called before any activity exists.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
