/*
 * Draws a filled region clipped to a circle, with a sine-shaped surface whose height follows
 * current / maxProgress, and centred text on top. The setters clamp their input and invalidate.
 * onSizeChanged rebuilds the clipping circle, and onDraw rebuilds the wave path on every frame.
 * While progress is strictly between zero and the maximum and the view is visible, each draw
 * advances the phase and schedules the next draw. This gives a moving surface that stops once
 * progress reaches either end.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形水位进度：水面按 当前值/最大值 升高并持续起伏，中间写一段文字（如剩余秒数）。
 */
public class WaveProgressView extends View {

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circle = new Path();
    private final Path wave = new Path();
    /**
     * Kept at 1 or more by setMaxProgress, so the division in onDraw cannot be by zero.
     */
    private int maxProgress = 100;
    private int current;
    private String text = "";
    /**
     * Horizontal shift of the sine wave in radians, advanced by 0.15 per animation frame.
     */
    private float phase;

    public WaveProgressView(Context context) {
        this(context, null);
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wavePaint.setColor(Color.parseColor("#4D37722D"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = Math.max(1, maxProgress);
        invalidate();
    }

    public void setCurrent(int current, String text) {
        // Clamps against the maximum as it stands now, so setMaxProgress should be called first
        // when both values change.
        this.current = Math.max(0, Math.min(current, maxProgress));
        this.text = text == null ? "" : text;
        invalidate();
    }

    /**
     * 水的颜色，如 "#8037722D"。
     */
    public void setWaveColor(String color) {
        wavePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circle.reset();
        // The diameter is the smaller side, so a non-square view gets a centred circle.
        circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Example: with h = 200 and current 30 of 100, the level is 140, so the water fills the
        // bottom 30%.
        float level = h * (1f - current / (float) maxProgress);
        float amplitude = h / 20f;
        wave.reset();
        wave.moveTo(0, h);
        // One full sine period spans the width, sampled every 4 px; the amplitude is h/20, which
        // is 10 px at h = 200.
        for (int x = 0; x <= w; x += 4) {
            float y = level + (float) Math.sin(2 * Math.PI * x / w + phase) * amplitude;
            wave.lineTo(x, y);
        }
        wave.lineTo(w, h);
        wave.close();
        int save = canvas.save();
        canvas.clipPath(circle);
        canvas.drawPath(wave, wavePaint);
        canvas.restoreToCount(save);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Offsetting by half of ascent plus descent centres the text vertically on the middle of
        // the view.
        canvas.drawText(text, w / 2f, h / 2f - (fm.ascent + fm.descent) / 2, textPaint);
        if (getVisibility() == VISIBLE && current > 0 && current < maxProgress) {
            phase += 0.15f;
            // A 40 ms delay gives about 25 frames per second.
            postInvalidateDelayed(40);
        }
    }
}
