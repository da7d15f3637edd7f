/*
 * Draws three sine lines that are offset in phase and flow sideways. A frame Runnable adds 0.15 to
 * the shared phase field, invalidates the view and reposts itself through postOnAnimation. onDraw
 * reads that phase to shift every line. Each start, resume or attach removes any queued frame
 * before posting a new one, so only one frame chain runs at a time. When stopped, the view draws a
 * flat centre line. After release it draws nothing until startAnim clears the released flag again.
 */
package cn.com.elnetor.app.itasktour.view.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 播放音频时的动态波浪线：几条相位错开的正弦线不断向一侧流动，两端振幅收拢为零。
 * startAnim 开始流动，stopAnim 停下并画成平线；onPause/onResume 随页面暂停、恢复；release 停止并不再绘制。
 */
public class AudioWaveLineView extends View {

    /**
     * Three lines are drawn, and each later line is weaker. With a half-height of 50 the
     * amplitudes are 50, 35 and 20 and the alphas are 255, 185 and 115.
     */
    private static final int LINES = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean running;
    private boolean paused;
    private boolean released;
    private float phase;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // The frame chain ends by itself as soon as any of the three flags changes, because it
            // simply stops reposting.
            if (running && !paused && !released) {
                phase += 0.15f;
                invalidate();
                postOnAnimation(this);
            }
        }
    };

    public AudioWaveLineView(Context context) {
        this(context, null);
    }

    public AudioWaveLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioWaveLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics()));
    }

    public boolean isRunning() {
        return running;
    }

    public void startAnim() {
        released = false;
        if (!running) {
            running = true;
            // Any queued frame is dropped first so that a frame chain left over from earlier
            // cannot run alongside the new one.
            removeCallbacks(frame);
            post(frame);
        }
    }

    public void stopAnim() {
        running = false;
        removeCallbacks(frame);
        // This triggers one more draw, which renders the flat line because running is now false.
        invalidate();
    }

    public void onPause() {
        paused = true;
        removeCallbacks(frame);
    }

    public void onResume() {
        paused = false;
        if (running) {
            removeCallbacks(frame);
            post(frame);
        }
    }

    public void release() {
        released = true;
        // released is set before stopAnim so that the final invalidate draws nothing.
        stopAnim();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view that was still running when detached resumes its frame chain once it is attached
        // again.
        if (running) {
            removeCallbacks(frame);
            post(frame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (released) {
            return;
        }
        float width = getWidth();
        float centerY = getHeight() / 2f;
        // A zero width is handled here because t = x / width below would otherwise divide by zero.
        if (!running || width <= 0) {
            paint.setAlpha(255);
            canvas.drawLine(0, centerY, width, centerY, paint);
            return;
        }
        for (int line = 0; line < LINES; line++) {
            float amplitude = centerY * (1f - line * 0.3f);
            float linePhase = phase + line * 1.2f;
            paint.setAlpha(255 - line * 70);
            path.reset();
            // Samples are taken every 4 pixels. The last one can fall short of the right edge: a
            // width of 10 samples x = 0, 4 and 8.
            for (int x = 0; x <= width; x += 4) {
                float t = x / width;
                // 两端收拢：包络 sin(pi*t)
                float envelope = (float) Math.sin(Math.PI * t);
                // t·4π gives two full waves across the width. The sin(π·t) envelope pins both ends
                // to centerY, for example 0 at t = 0 and 1 at t = 0.5.
                float y = centerY + amplitude * envelope * (float) Math.sin(t * 4 * Math.PI + linePhase);
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}
