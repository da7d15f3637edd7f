/*
 * Draws a horizontal row of page-indicator dots, one per page, with the current page's dot shown
 * in the selected drawable. The constructors pick the selected and normal drawables, from defaults
 * or from styled attributes. updatePageLayout then rebuilds the row each time it is called.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.com.elnetor.app.itasktour.R;

import attrs.CommonSettingStyleables;

/**
 * 分页控制View
 */
public class PageControlView extends LinearLayout {

    private Context context;

    private int mSelectColor;

    private int mNormalColor;

    private int mSelectDrawable;

    private int mNormalDrawable;

    public PageControlView(Context context) {
        super(context);
        this.context = context;
        mSelectDrawable = R.drawable.circle_10_red;
        mNormalDrawable = R.drawable.circle_10_gray;
    }

    /**
     * Reads the PageControlView styleable by index, falling back to the white colors and the red
     * and gray circle drawables when an attribute is absent.
     */
    private void init(TypedArray array) {
        mSelectColor = array.getColor(3, getResources().getColor(R.color.white));
        mNormalColor = array.getColor(0, getResources().getColor(R.color.white_20));
        mSelectDrawable = array.getResourceId(4, R.drawable.circle_10_red);
        mNormalDrawable = array.getResourceId(1, R.drawable.circle_10_gray);
    }

    public void updatePageLayout(int count, int select) {
        // Old dots are always cleared first, so fewer than two pages or an out-of-range select
        // leaves the row empty.
        this.removeAllViews();
        if (count > 0 && select >= 0 && select < count && count > 1) {

            for (int i = 0; i < count; i++) {
                // Every dot after the first gets a 30-pixel left gap. For example, count 3 and
                // select 1 gives three 20x20 dots, and the second one is painted with the selected
                // drawable.
                if (i != 0) {
                    LayoutParams layoutParams = new LayoutParams(20, 20);
                    layoutParams.setMargins(30, 0, 0, 0);

                    PageItemImageView imageView = new PageItemImageView(context);
                    this.addView(imageView, layoutParams);
                } else {
                    LayoutParams layoutParams2 = new LayoutParams(20, 20);
                    layoutParams2.setMargins(0, 0, 0, 0);

                    PageItemImageView imageView2 = new PageItemImageView(context);
                    this.addView(imageView2, layoutParams2);
                }
            }

            // The index is safe here because the guard above ensures select is below count.
            PageItemImageView defaultView = (PageItemImageView) this.getChildAt(select);
            defaultView.setBackgroundResource(mSelectDrawable);
        }
    }

    public PageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, CommonSettingStyleables.PageControlView, 0, 0);
        init(array);
        array.recycle();
        this.context = context;
    }

    public PageControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray array = context.obtainStyledAttributes(attrs, CommonSettingStyleables.PageControlView, defStyleAttr, 0);
        init(array);
        array.recycle();
    }

    public class PageItemImageView extends androidx.appcompat.widget.AppCompatImageView {

        public PageItemImageView(Context context) {
            super(context);

            // The dot takes the outer view's mNormalDrawable as it is when the dot is created.
            this.setBackgroundResource(mNormalDrawable);
        }
    }
}
