/*
 * A ScrollView that builds its own single child: a vertical LinearLayout holding a FrameLayout for
 * the zoom and header views, followed by one content view. When the view is at the top and the
 * finger moves down, onTouchEvent stretches the zoom view's layout height by half the finger's
 * travel. On release, springBack animates the height back. startY and zoomHeight are shared
 * between these steps: startY is -1 outside a stretch, and zoomHeight holds the height captured
 * when a stretch begins. Content must be added through the setters.
 */
package cn.com.elnetor.app.itasktour.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 下拉放大的滚动视图：顶部是缩放区（zoomView，上面叠着 headerView），下面是内容区。
 * 滚到顶部后继续下拉时缩放区随手指变高，松手后弹回原高度。
 */
public class ZoomScrollView extends ScrollView {

    private final LinearLayout root;
    private final FrameLayout zoomContainer;
    private View zoomView;
    private int zoomHeight;
    /**
     * -1 marks that no stretch is in progress; it is set on the first move at the top.
     */
    private float startY = -1;

    public ZoomScrollView(Context context) {
        this(context, null);
    }

    public ZoomScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Lets the root fill the viewport even when the content is short.
        setFillViewport(true);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        zoomContainer = new FrameLayout(context);
        root.addView(zoomContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setZoomView(View view) {
        if (zoomView != null) {
            zoomContainer.removeView(zoomView);
        }
        zoomView = view;
        // Index 0 keeps the zoom view underneath any header views already added to the frame.
        zoomContainer.addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setHeaderView(View view) {
        zoomContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setScrollContentView(View view) {
        if (root.getChildCount() > 1) {
            // Index 0 holds the zoom frame, so index 1 is the previous content view, which is
            // replaced.
            root.removeViewAt(1);
        }
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (zoomView != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (getScrollY() == 0) {
                        if (startY < 0) {
                            startY = ev.getY();
                            // The height at the start of the stretch is the one springBack returns
                            // to.
                            zoomHeight = zoomView.getHeight();
                        }
                        // Halving adds resistance: a 100 px drag stretches the zoom view by 50 px.
                        float dy = (ev.getY() - startY) / 2f;
                        if (dy > 0 && zoomHeight > 0) {
                            setZoomHeight((int) (zoomHeight + dy));
                            // Consuming the move keeps ScrollView from also handling it.
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (startY >= 0) {
                        startY = -1;
                        springBack();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setZoomHeight(int height) {
        ViewGroup.LayoutParams lp = zoomView.getLayoutParams();
        lp.height = height;
        zoomView.setLayoutParams(lp);
    }

    private void springBack() {
        // There is nothing to animate when no height was captured or when the view is not taller
        // than that height.
        if (zoomHeight <= 0 || zoomView.getHeight() <= zoomHeight) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(zoomView.getHeight(), zoomHeight);
        animator.setDuration(200);
        animator.addUpdateListener(a -> setZoomHeight((int) a.getAnimatedValue()));
        animator.start();
    }
}
