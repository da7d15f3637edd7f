/*
 * Locks the given activity to portrait by requesting SCREEN_ORIENTATION_PORTRAIT from it.
 */
package cn.com.elnetor.app.itasktour.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * 页面的通用设置：固定竖屏。
 */
public class ActivityHelper {

    public static void init(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
