/*
 * Draws a faint full ring and a colored arc over it whose sweep follows percent. setPercentData
 * animates percent from its current value to the new, clamped target over 300 ms, and each
 * animation frame triggers a redraw.
 */
package cn.com.elnetor.app.itasktour.view;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 录像按钮外的百分比圆环：从 12 点方向顺时针画出已录时长的比例，新的百分比以动画过渡。
 */
public class CirclePercentBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percent;
    private ValueAnimator animator;

    public CirclePercentBar(Context context) {
        this(context, null);
    }

    public CirclePercentBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePercentBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both paints use the same 4 dp stroke, so the arc lies exactly over the ring.
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0x66FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(Color.parseColor("#FF4A4A"));
    }

    /**
     * @param percent     0..100
     * @param interpolator 过渡动画的插值器
     */
    public void setPercentData(int percent, TimeInterpolator interpolator) {
        // Cancelling the running animation and starting from the current percent keeps the arc
        // moving smoothly when updates arrive faster than every 300 ms.
        if (animator != null) {
            animator.cancel();
        }
        // Targets are clamped to 0..100, so 130 animates to 100.
        animator = ValueAnimator.ofFloat(this.percent, Math.max(0, Math.min(percent, 100)));
        animator.setDuration(300);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> {
            this.percent = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the whole stroke inside the square of side min(width,
        // height), centered in the view.
        float half = arcPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(oval, ringPaint);
        // Start angle -90 is 12 o'clock, so percent 25 sweeps 90 degrees and ends at 3 o'clock.
        canvas.drawArc(oval, -90, 360f * percent / 100f, false, arcPaint);
    }
}
