/*
 * A horizontal progress bar that draws an indicator drawable above the bar at the current progress
 * position. setProgressIndicator reserves the indicator's height as top padding so the bar sits
 * below it, and onDraw moves the indicator along the track.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 横向进度条，进度位置的上方画一个指示图标（加载 AR 场景时的小人）。
 */
public class SaundProgressBar extends ProgressBar {

    private Drawable indicator;

    public SaundProgressBar(Context context) {
        this(context, null);
    }

    public SaundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public SaundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param indicator 已设好 bounds 的指示图标
     */
    public void setProgressIndicator(Drawable indicator) {
        this.indicator = indicator;
        if (indicator != null) {
            // The indicator's bounds must already be set; its height becomes the top padding.
            setPadding(getPaddingLeft(), indicator.getBounds().height(), getPaddingRight(), getPaddingBottom());
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicator == null) {
            return;
        }
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        // A max of zero gives position 0 instead of dividing by zero.
        float fraction = getMax() > 0 ? getProgress() / (float) getMax() : 0;
        int w = indicator.getBounds().width();
        // Centres the indicator on the progress point: width 400 with 20 px side padding and
        // progress 50 of 100 gives 20 + 180 = 200, minus half a 40 px indicator, 180.
        float x = getPaddingLeft() + track * fraction - w / 2f;
        // Clamped so the indicator never extends past either view edge.
        x = Math.max(0, Math.min(x, getWidth() - w));
        canvas.save();
        canvas.translate(x, 0);
        indicator.draw(canvas);
        canvas.restore();
    }
}
