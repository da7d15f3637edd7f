package cn.com.elnetor.app.itasktour.view.game;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Shrinks the pages beside the centre one and pulls them inward, so the gap between pages stays
 * small.
 */
public class ScalePagerTransformer implements ViewPager.PageTransformer {
    /**
     * Smallest scale any page reaches.
     */
    private static final float MIN_SCALE = 0.8909091f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        page.getHeight();
        if (position < -1)
            // [-Infinity,-1)
        {
            // This page is way off-screen to the left.
            page.setTranslationX(pageWidth * 0.054545462f * ((0 - position) * 2 - 1));
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        }
        else if (position <= 1)
            // [-1,1]
        {
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // Half the width lost to scaling. Position 0.05 gives scale 0.95 and a shift of 2.5%
            // of the width toward the centre. Beyond about 0.109, the scale stays at MIN_SCALE.
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0)
            {
                page.setTranslationX(horzMargin);
            }
            else
            {
                page.setTranslationX(-horzMargin);
            }
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        }
        else
            // (1,+Infinity]
        {
            // This page is way off-screen to the right.
            page.setTranslationX(pageWidth * -0.054545462f * (position * 2 - 1));
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        }
    }
}
