/*
 * A ScrollView whose height is capped at half the display height.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 高度不超过屏幕高度一半的 ScrollView：内容少时随内容，多时可滚动。
 */
public class MaxHeightScrollView extends ScrollView {

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Half the display height, e.g. 960 on a 1920-pixel-tall display.
        int maxHeight = getResources().getDisplayMetrics().heightPixels / 2;
        // The layout's own height spec is discarded: content shorter than the cap sets the height,
        // and longer content is held at the cap and scrolls.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
