/*
 * Writes a throwable to the Android warning log under the picker debug tag, but only while
 * AppConfig's debug switch is on.
 */
package cn.com.elnetor.app.itasktour.view.pickers.util;

import android.util.Log;

import cn.com.elnetor.app.itasktour.view.pickers.common.AppConfig;

/**
 * 选择器的调试日志，只在 AppConfig.DEBUG_ENABLE 时输出
 */
public class LogUtils {

    public static void warn(Throwable e) {
        if (AppConfig.DEBUG_ENABLE) {
            Log.w(AppConfig.DEBUG_TAG, e);
        }
    }
}
