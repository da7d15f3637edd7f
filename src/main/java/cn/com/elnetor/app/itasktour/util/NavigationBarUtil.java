/*
 * Records, once per process, whether the bottom navigation bar is shown, and holds a full-screen
 * override flag that callers set or clear. Both static methods update fullScreenOverride and then
 * build a throwaway instance. Its constructor measures the bar only while navBarHidden is still
 * null and attaches a one-shot layout listener to the activity's root view.
 */
package cn.com.elnetor.app.itasktour.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * @description 用于获取底部虚拟功能件盒子高度
 */

public class NavigationBarUtil {
    private Activity activity;
    private View contentView;
    /**
     * Static and null until the first instance measures the bar, with a height of 0 meaning
     * hidden; navBarHeight is assigned only during that first measurement.
     */
    public static Boolean navBarHidden = null;
    public int navBarHeight;
    public static Boolean fullScreenOverride = null;

    private NavigationBarUtil(Activity activity) {
        this.activity = activity;
        if (navBarHidden == null) {
            navBarHeight = CommonUtil.isNavigationBarShow(activity);
            navBarHidden = navBarHeight == 0;
        }
        View content = activity.findViewById(android.R.id.content);
        if (content instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) content;
            // The first child of android.R.id.content is the layout the activity set with
            // setContentView.
            contentView = frameLayout.getChildAt(0);
            if (contentView != null) {
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // The listener removes itself on its first callback, so it fires at most
                        // once per instance.
                        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    public static void resetFullScreen(Activity activity) {
        fullScreenOverride = null;
        new NavigationBarUtil(activity);
    }

    public static void setFullScreen(Activity activity, boolean isFullScreen) {
        fullScreenOverride = isFullScreen;
        new NavigationBarUtil(activity);
    }

}
