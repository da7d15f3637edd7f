/*
 * Draws a full-width rounded track and, when progress is above zero, a rounded bar over it whose
 * width follows progress / max. The setters clamp their values and invalidate, so onDraw picks
 * them up.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆头的横向进度条：底色上画进度色。
 */
public class ZzHorizontalProgressBar extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int max = 100;
    private int progress;

    public ZzHorizontalProgressBar(Context context) {
        this(context, null);
    }

    public ZzHorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZzHorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bgPaint.setColor(Color.parseColor("#E0E0E0"));
        progressPaint.setColor(Color.parseColor("#37722D"));
    }

    public void setMax(int max) {
        // Kept at 1 or more, so onDraw never divides by zero.
        this.max = Math.max(1, max);
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped against the max as it stands now; a later setMax does not clamp it again.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setBgColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float r = h / 2f;
        rect.set(0, 0, getWidth(), h);
        canvas.drawRoundRect(rect, r, r, bgPaint);
        if (progress > 0) {
            // The bar is at least as wide as it is tall, so a small value still draws a full
            // circle. Example: width 300, height 10, progress 1 of 100 gives 10 px instead of 3.
            rect.set(0, 0, Math.max(h, getWidth() * progress / (float) max), h);
            canvas.drawRoundRect(rect, r, r, progressPaint);
        }
    }
}
