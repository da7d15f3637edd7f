/*
 * Wraps content so that a rightward drag starting near the left edge slides the first child along
 * with the finger. On release it either animates the child fully off to the right and finishes the
 * hosting Activity, or animates it back to zero. onInterceptTouchEvent records the down position
 * and decides when to take over the gesture. onTouchEvent then reads that same downX to compute
 * the translation, so interception must run first for each gesture.
 */
package cn.com.elnetor.app.itasktour.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 右滑返回的容器：从左边缘向右拖动时内容跟随手指移动，松手时超过宽度的三分之一就关闭所在的 Activity，否则弹回。
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Distance in pixels a move must pass beyond the down point before the drag is taken over.
     */
    private final int touchSlop;
    /**
     * Width of the left edge strip, 24 dp converted to pixels; at density 3 it is 72 px, and only
     * gestures that start inside it can be captured.
     */
    private final int edgeSize;
    private float downX;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (24 * getResources().getDisplayMetrics().density);
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a rightward move counts: with downX 10 and a slop of 24, an x of 40
                // (difference 30) starts the drag, while a leftward move never does.
                if (downX < edgeSize && ev.getX() - downX > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the gesture only when it begins inside the edge strip; this path runs
                // when no child consumed the down event.
                return downX < edgeSize;
            case MotionEvent.ACTION_MOVE:
                // Clamped at zero so the content never slides left of its resting place.
                content.setTranslationX(Math.max(0, ev.getX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Example: on a 1080-px-wide layout the content must be past 360 px; the Activity
                // check guards the cast before finish().
                if (content.getTranslationX() > getWidth() / 3f && getContext() instanceof Activity) {
                    content.animate().translationX(getWidth()).setDuration(150)
                            .withEndAction(() -> ((Activity) getContext()).finish()).start();
                } else {
                    content.animate().translationX(0).setDuration(150).start();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
