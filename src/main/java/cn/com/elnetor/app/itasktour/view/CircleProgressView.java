/*
 * Draws a progress ring: a base ring, a sweep-gradient arc for progress, optional tick marks and a
 * centered percent label. setProgress and showAnimation both go through update, which clamps the
 * value to 0..100, redraws and notifies the listener, so the listener fires on every animation
 * frame. setProgressColor clears the progress shader, and onDraw then builds a new gradient,
 * because a SweepGradient needs the view's center.
 */
package cn.com.elnetor.app.itasktour.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 圆环进度（0 到 100）：灰色底环上画渐变色的进度弧，中间显示百分比；可选刻度线。
 */
public class CircleProgressView extends View {

    public interface OnChangeListener {
        void onProgressChanged(float currentProgress, float maxProgress);
    }

    private static final float MAX = 100f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int[] progressColors = {Color.parseColor("#37722D"), Color.parseColor("#37722D")};
    private boolean showTick = true;
    private float progress;
    private OnChangeListener listener;
    private ValueAnimator animator;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        // Ring and progress arc share a 6 dp stroke; onDraw takes the ring's stroke width to size
        // the radius and the ticks.
        ringPaint.setStrokeWidth(6 * density);
        ringPaint.setColor(Color.parseColor("#E0E0E0"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(6 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setColor(Color.parseColor("#BDBDBD"));
        tickPaint.setStrokeWidth(density);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(16 * density);
        labelPaint.setColor(Color.parseColor("#333333"));
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public void setNormalColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    /**
     * 进度弧的渐变色，顺时针依次排列。
     */
    public void setProgressColor(int... colors) {
        // A single color is doubled because SweepGradient needs at least two colors; clearing the
        // shader makes onDraw build a new gradient.
        progressColors = colors.length == 1 ? new int[]{colors[0], colors[0]} : colors;
        progressPaint.setShader(null);
        invalidate();
    }

    public void setShowTick(boolean showTick) {
        this.showTick = showTick;
        invalidate();
    }

    public void setLabelTextColor(int color) {
        labelPaint.setColor(color);
        invalidate();
    }

    /**
     * 百分比文字的字体：assets 里的字体文件名，加载不到时用默认字体。
     */
    public void setLabelTextFont(String font) {
        // Null or empty leaves the current typeface and skips the redraw; a RuntimeException while
        // loading the asset falls back to the default typeface.
        if (font == null || font.length() == 0) {
            return;
        }
        try {
            labelPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), font));
        } catch (RuntimeException e) {
            labelPaint.setTypeface(Typeface.DEFAULT);
        }
        invalidate();
    }

    public int getProgress() {
        // Truncates, so 42.9 during an animation reads as 42.
        return (int) progress;
    }

    public void setProgress(int progress) {
        // Cancelling first stops a running animation from overwriting, on its next frame, the
        // value set here.
        if (animator != null) {
            animator.cancel();
        }
        update(progress);
    }

    /**
     * 用 duration 毫秒把进度从当前值走到 target。
     */
    public void showAnimation(int target, int duration) {
        if (animator != null) {
            animator.cancel();
        }
        // Only the upper bound is capped here; update clamps negative values to 0.
        animator = ValueAnimator.ofFloat(progress, Math.min(target, MAX));
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> update((Float) a.getAnimatedValue()));
        animator.start();
    }

    private void update(float value) {
        progress = Math.max(0f, Math.min(MAX, value));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(progress, MAX);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracting a full stroke leaves half a stroke of margin beyond the ring's outer edge:
        // size 200 with stroke 12 gives radius 88 and an outer edge 94 from the center.
        float radius = size / 2f - stroke;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // Built on the first draw or after a color change, because the gradient is centered on cx,
        // cy, which exist only once the view has a size.
        if (progressPaint.getShader() == null) {
            progressPaint.setShader(new SweepGradient(cx, cy, progressColors, null));
        }
        canvas.save();
        // SweepGradient and drawArc both start at 3 o'clock; rotating by -90 moves both to 12
        // o'clock so the gradient begins where the arc begins, e.g. progress 50 draws the right
        // half clockwise from the top.
        canvas.rotate(-90, cx, cy);
        canvas.drawArc(oval, 0, 360 * progress / MAX, false, progressPaint);
        canvas.restore();
        if (showTick) {
            float inner = radius - stroke * 2;
            // 60 ticks, 6 degrees apart, each one stroke long and starting two strokes inside the
            // ring's radius; sin for x and -cos for y put tick 0 at 12 o'clock.
            for (int i = 0; i < 60; i++) {
                double a = Math.toRadians(i * 6);
                canvas.drawLine(cx + (float) Math.sin(a) * inner, cy - (float) Math.cos(a) * inner,
                        cx + (float) Math.sin(a) * (inner - stroke), cy - (float) Math.cos(a) * (inner - stroke), tickPaint);
            }
        }
        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        // The baseline sits below the text's middle, so shifting it by half of ascent plus descent
        // centers the text vertically on cy.
        canvas.drawText((int) progress + "%", cx, cy - (fm.ascent + fm.descent) / 2, labelPaint);
    }
}
