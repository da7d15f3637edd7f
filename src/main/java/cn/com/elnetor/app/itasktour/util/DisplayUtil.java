/*
 * Converts between dip, sp and pixels with the context's display metrics, using the same
 * round-half-up cast as DensityUtil, and reads the screen size from system resources.
 */
package cn.com.elnetor.app.itasktour.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * dip、sp 与像素的换算，屏幕尺寸。
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        // Inverse of dip2px, also rounded: 45 px at density 3 gives 15 + 0.5, so 15.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font-size setting, so sp results grow when the system
        // text is larger.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
