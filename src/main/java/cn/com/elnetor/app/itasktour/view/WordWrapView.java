/*
 * Arranges children left to right in rows and starts a new row when the next child would cross the
 * available width, with an 8 dp gap between children and between rows. onMeasure and onLayout
 * repeat the same row-breaking walk and both skip GONE children, so their wrapping rules must be
 * kept in step. onLayout relies on the sizes measured in onMeasure.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的标签容器：子视图从左到右排列，一行放不下时换到下一行；子视图之间留 SPACING 的间距。
 */
public class WordWrapView extends ViewGroup {

    private final int spacing;

    public WordWrapView(Context context) {
        this(context, null);
    }

    public WordWrapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordWrapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // An unspecified width means no limit, so every child stays on one row.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children may be no wider than the inner width; Math.max keeps padding larger than
            // the given size from producing a negative spec.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), unbounded ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // The x > 0 test puts a child wider than the row on a row of its own, rather than
            // leaving an empty row before it.
            if (x > 0 && !unbounded && x + cw > maxWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            x += cw + spacing;
            // x already includes a trailing gap, which is removed here. Example: children of 50
            // and 60 with a 24 px gap give x = 158 and a widest of 134.
            widest = Math.max(widest, x - spacing);
            lineHeight = Math.max(lineHeight, ch);
        }
        int width = widest + getPaddingLeft() + getPaddingRight();
        // y holds the top of the last row, so the last row's height is added to it.
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // Uses the width the parent actually granted, which can differ from the width measured
            // earlier.
            if (x > 0 && x + cw > maxWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + cw, top + ch);
            x += cw + spacing;
            lineHeight = Math.max(lineHeight, ch);
        }
    }
}
