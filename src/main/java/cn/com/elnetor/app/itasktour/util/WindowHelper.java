/*
 * Sets an activity's status bar in one call: it fills the bar with the given color, lays content
 * out behind the bar when the color is 0, and can push one view down by the bar's height.
 */
package cn.com.elnetor.app.itasktour.util;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏：设成给定颜色（0 为透明，页面内容延伸到状态栏下面）；fitView 不为空时给它加上
 * 状态栏高度的上边距，免得被状态栏盖住。
 */
public class WindowHelper {

    public static void setup(Activity activity, int statusBarColor, View fitView) {
        Window window = activity.getWindow();
        // The translucent flag must be cleared and the system-bar-background flag added, or
        // setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        if (statusBarColor == 0) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        if (fitView != null) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // If the system dimension is not found, height is 0 and the padding stays as it was;
            // otherwise the height is added to the view's existing top padding instead of
            // replacing it.
            int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
            fitView.setPadding(fitView.getPaddingLeft(), fitView.getPaddingTop() + height,
                    fitView.getPaddingRight(), fitView.getPaddingBottom());
        }
    }
}
