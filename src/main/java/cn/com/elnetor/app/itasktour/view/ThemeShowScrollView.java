/*
 * Extends ScrollView to report to a single listener when vertical scrolling reaches the top of the
 * view or the bottom of its first child.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚到顶或滚到底时通知 OnScrollChangeListener 的 ScrollView。
 */
public class ThemeShowScrollView extends ScrollView {

    /**
     * onScrollToStart has an empty default, so a listener may implement only the end callback.
     */
    public interface OnScrollChangeListener {
        default void onScrollToStart() {
        }

        void onScrollToEnd();
    }

    private OnScrollChangeListener listener;

    public ThemeShowScrollView(Context context) {
        super(context);
    }

    public ThemeShowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeShowScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null || getChildCount() == 0) {
            return;
        }
        // Fires only on the scroll that arrives at the top, not while the view is already resting
        // there.
        if (t == 0 && oldt != 0) {
            listener.onScrollToStart();
        } else if (t + getHeight() >= getChildAt(0).getMeasuredHeight() && oldt < t) {
            listener.onScrollToEnd();
        }
    }
}
