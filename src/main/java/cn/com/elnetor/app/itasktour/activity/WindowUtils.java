package cn.com.elnetor.app.itasktour.activity;

import android.view.WindowManager;

/**
 * @描述 窗口工具类
 */

public final class WindowUtils {
    /**
     * 设置刘海屏的显示模式
     * @param attributes  窗口属性
     * @param mode        模式:
     *                    LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT    默认模式
     *                    LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS     总是可以延伸到耳朵区域
     *                    LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER      不允许延伸到耳朵区域
     *                    LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES  短边模式，竖屏时允许延伸到耳朵区域
     */
    public static void setCutoutMode(WindowManager.LayoutParams attributes, int mode) {
        // Takes effect only once the attributes are applied to a window. The field exists only
        // from API 28.
        attributes.layoutInDisplayCutoutMode = mode;
    }
}
