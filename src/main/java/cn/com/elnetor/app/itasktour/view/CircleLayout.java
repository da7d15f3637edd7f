/*
 * Lays children out around a circle. onMeasure sizes the view to a 2×radius square within the
 * parent's spec, and onLayout puts each child's center radius pixels from the view's center, at
 * evenly spaced angles. Each setter stores its value and requests a layout, so the change shows on
 * the next pass.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 把子视图均匀排在以中心为圆心、半径 radius 像素的圆弧上：从 startAngle 度开始（0 为右侧，
 * 顺时针），在 sweepAngle 度内放 menuNum 个位置。整圈（360 度）时首尾不重合。
 */
public class CircleLayout extends ViewGroup {

    private int radius;
    private int startAngle;
    private int sweepAngle = 360;
    private int menuNum;

    public CircleLayout(Context context) {
        this(context, null);
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        requestLayout();
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        requestLayout();
    }

    public void setSweepAngle(int sweepAngle) {
        this.sweepAngle = sweepAngle;
        requestLayout();
    }

    public void setMenuNum(int menuNum) {
        this.menuNum = menuNum;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child is first measured unconstrained; a child whose params give a positive width
        // and height is then measured again at exactly that size, while wrap and match values keep
        // the unconstrained size.
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            if (lp != null && lp.width > 0 && lp.height > 0) {
                child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
            }
        }
        int size = 2 * radius;
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // menuNum can reserve more positions than there are children, and the extra positions stay
        // empty: menuNum 6 with 4 children fills only the first four of six.
        int slots = Math.max(menuNum, count);
        if (slots == 0) {
            return;
        }
        float cx = (r - l) / 2f;
        float cy = (b - t) / 2f;
        // A full sweep divides 360 by the slot count, so 4 slots sit 90 degrees apart and the last
        // never lands on the first. A partial sweep uses both ends: 180 degrees with 3 slots gives
        // 0, 90 and 180. One slot in a partial sweep gets step 0.
        float step = sweepAngle >= 360 ? 360f / slots : (slots > 1 ? sweepAngle / (float) (slots - 1) : 0);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            double angle = Math.toRadians(startAngle + step * i);
            int x = (int) (cx + radius * Math.cos(angle) - child.getMeasuredWidth() / 2f);
            int y = (int) (cy + radius * Math.sin(angle) - child.getMeasuredHeight() / 2f);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
