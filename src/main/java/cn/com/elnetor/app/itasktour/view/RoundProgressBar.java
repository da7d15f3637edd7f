/*
 * Runs a countdown that moves an integer progress from a start percent up to 100 over a set time
 * and draws it as a pie. start posts a tick every 100 ms that recomputes progress from elapsed
 * time, redraws and notifies only when the whole percent changes, then calls onFinish once and
 * stops at 100. The percent and time should be set before start, which only resets the clock.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 装备冷却的圆形倒计时：从 setProgressPercent 给的进度开始，在 setCountDownTimeMillis
 * 给的时间内走到 100，用扇形显示已走过的部分；每变化一个百分点回调一次，走完回调 onFinish。
 */
public class RoundProgressBar extends View {

    public interface ProgressChangeListener {
        void onProgressChanged(int progress);

        void onFinish();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * If zero or negative, the first tick jumps straight to 100 and finishes.
     */
    private long countDownMillis;
    private int startPercent;
    private int progress;
    private long startTime;
    private boolean running;
    private ProgressChangeListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            int value = countDownMillis <= 0 ? 100
                    : (int) Math.min(100, startPercent + (100 - startPercent) * elapsed / countDownMillis);
            if (value != progress) {
                progress = value;
                invalidate();
                if (listener != null) {
                    listener.onProgressChanged(progress);
                }
            }
            // Reached even when progress was already 100, e.g. after setProgressPercent(100), so
            // onFinish still fires although no change is reported.
            if (progress >= 100) {
                running = false;
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            postDelayed(this, 100);
        }
    };

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.parseColor("#99000000"));
    }

    public void setProgressChangeListener(ProgressChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 剩余的冷却时间（毫秒）。
     */
    public void setCountDownTimeMillis(long millis) {
        this.countDownMillis = millis;
    }

    public void setProgressPercent(int percent) {
        this.startPercent = Math.max(0, Math.min(100, percent));
        this.progress = startPercent;
        invalidate();
    }

    public void start() {
        // Dropping any pending tick keeps a second start from running two tick chains.
        removeCallbacks(tick);
        startTime = SystemClock.elapsedRealtime();
        running = true;
        post(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The oval is the largest centred square, so the pie stays round in a non-square view; the
        // arc starts at 12 o'clock moved on by progress and sweeps the rest, e.g. at 25 from 0
        // degrees through 270.
        oval.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
        // 未冷却完的部分盖一层暗色
        canvas.drawArc(oval, -90 + 360 * progress / 100f, 360 * (100 - progress) / 100f, true, paint);
    }
}
