/*
 * Lays out a row whose first child is the content and whose remaining children are menu buttons
 * placed end to end beside it. A horizontal drag shifts all of them by a single offset. Touch
 * handlers change the offset through setOffset, which clamps it to the total menu width and
 * requests layout; onLayout then places the content and menu buttons relative to that offset.
 * menuWidth reads measured widths, so it depends on onMeasure having run. On release the offset
 * snaps to fully open or fully closed.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 侧滑菜单的列表项：第一个子视图是内容，其余子视图是排在内容一侧的菜单按钮。
 * 左滑（leftSwipe 为 true）时菜单在右侧露出，否则右滑时菜单在左侧露出；松手时滑过一半菜单宽度就展开，否则收起。
 * iOS 模式下菜单展开时点击内容只收起菜单，不传给内容。
 */
public class SwipeMenuView extends ViewGroup {

    /**
     * When true, a down on the content while the menu is open is intercepted, so the tap closes
     * the menu instead of reaching the content.
     */
    private boolean ios = true;
    /**
     * Chooses the side the menu sits on and the sign of the open offset: negative when true,
     * positive when false.
     */
    private boolean leftSwipe = true;
    private final int touchSlop;
    private float downX;
    /**
     * Offset at the down event; finger movement is added to it, so a drag continues from an
     * already open position.
     */
    private float startOffset;
    /**
     * Current horizontal shift of all children, kept within [-menuWidth, 0] or [0, menuWidth] by
     * setOffset.
     */
    private float offset;
    private boolean dragging;

    public SwipeMenuView(Context context) {
        this(context, null);
    }

    public SwipeMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuView setIos(boolean ios) {
        this.ios = ios;
        return this;
    }

    public SwipeMenuView setLeftSwipe(boolean leftSwipe) {
        this.leftSwipe = leftSwipe;
        return this;
    }

    /**
     * Sum of the measured widths of every child after the first; it is zero when there are no menu
     * buttons, which pins the offset to 0.
     */
    private int menuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            height = content.getMeasuredHeight();
            // Without an exact width, the row takes the content's measured width.
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
                width = content.getMeasuredWidth();
            }
        }
        int menuHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            // Menu buttons get their natural width but are forced to the content's height, so they
            // fill the row vertically.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), menuHeight);
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int shift = (int) offset;
        if (getChildCount() == 0) {
            return;
        }
        View content = getChildAt(0);
        content.layout(shift, 0, shift + width, content.getMeasuredHeight());
        // With leftSwipe the buttons start at the content's right edge and run rightward;
        // otherwise they start at its left edge and run leftward.
        int x = leftSwipe ? shift + width : shift;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            int w = menu.getMeasuredWidth();
            if (leftSwipe) {
                menu.layout(x, 0, x + w, menu.getMeasuredHeight());
                x += w;
            } else {
                menu.layout(x - w, 0, x, menu.getMeasuredHeight());
                x -= w;
            }
        }
    }

    private void setOffset(float value) {
        int menu = menuWidth();
        // Example with menus of 80 and 120 (total 200) and leftSwipe: a value of -250 clamps to
        // -200, and +30 clamps to 0.
        offset = leftSwipe ? Math.max(-menu, Math.min(0, value)) : Math.max(0, Math.min(menu, value));
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startOffset = offset;
                dragging = false;
                // iOS 模式：菜单展开时点内容只收起
                return ios && offset != 0 && getChildCount() > 0 && isOnContent(ev.getX());
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    // Keeps ancestors such as a scrolling list from taking the gesture once the
                    // horizontal drag has begun.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            default:
                return false;
        }
    }

    private boolean isOnContent(float x) {
        View content = getChildAt(0);
        // Uses the content's laid-out bounds, which move with the offset, so only the part of the
        // content still on screen counts.
        return x >= content.getLeft() && x <= content.getRight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                // Example: opened at -200, a drag of 60 to the right gives -140.
                setOffset(startOffset + ev.getX() - downX);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release without a drag past the slop closes the menu.
                if (!dragging) {
                    setOffset(0);
                } else {
                    int menu = menuWidth();
                    // Example with a menu width of 200: an offset of -120 opens fully to -200,
                    // while -90 closes to 0.
                    boolean open = Math.abs(offset) > menu / 2f;
                    setOffset(open ? (leftSwipe ? -menu : menu) : 0);
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
