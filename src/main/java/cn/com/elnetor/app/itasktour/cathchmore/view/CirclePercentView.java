/*
 * Draws a faint full ring and, over it, a pink round-capped arc whose length follows the last
 * value passed to setPercentage. Both strokes share one 4dp width and the same oval, centered in
 * the largest square that fits the view.
 */
package cn.com.elnetor.app.itasktour.cathchmore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 救援按钮外的进度圆环：从 12 点方向顺时针画出 percentage% 的圆弧（超过 100 按满圈画）。
 * percentage 可由属性动画驱动。
 */
public class CirclePercentView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percentage;

    public CirclePercentView(Context context) {
        this(context, null);
    }

    public CirclePercentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePercentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0x33FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#F55286"));
    }

    /**
     * Calls invalidate so each animated value triggers onDraw; no clamping happens here, only when
     * drawing.
     */
    public void setPercentage(float percentage) {
        this.percentage = percentage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke so the stroke, which is centered on the oval's edge, stays
        // inside the view; for example a 12px stroke insets 6px on each side.
        float half = arcPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(oval, ringPaint);
        // Clamped to 0..100, then scaled to degrees: 25 gives 90, 37.5 gives 135, and -10 gives 0,
        // so no arc is drawn.
        float sweep = 360f * Math.max(0f, Math.min(percentage, 100f)) / 100f;
        if (sweep > 0) {
            canvas.drawArc(oval, -90, sweep, false, arcPaint);
        }
    }
}
