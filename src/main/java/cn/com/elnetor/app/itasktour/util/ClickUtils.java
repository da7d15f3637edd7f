/*
 * Blocks repeat clicks on each view: isFastClick keeps every view's last allowed click time in a
 * weak map, and isFastDoubleClick simply forwards to it.
 */
package cn.com.elnetor.app.itasktour.util;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 防止重复点击：同一个视图在 interval 毫秒内再次点击时返回 true。
 */
public class ClickUtils {

    private static final Map<View, Long> LAST_CLICK = new WeakHashMap<>();

    public static synchronized boolean isFastClick(View view, long interval) {
        long now = System.currentTimeMillis();
        Long last = LAST_CLICK.get(view);
        if (last != null && now - last < interval) {
            return true;
        }
        // Blocked clicks skip this write, so the interval counts from the last allowed click, not
        // from the last tap.
        LAST_CLICK.put(view, now);
        return false;
    }

    public static boolean isFastDoubleClick(View view, long interval) {
        return isFastClick(view, interval);
    }
}
