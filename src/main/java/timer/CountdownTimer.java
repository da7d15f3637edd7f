/*
 * Posts one Runnable on a main-looper Handler and measures from a fixed deadline on
 * SystemClock.elapsedRealtime(), so late runs do not add up to drift. begin() sets the deadline
 * and posts tick; tick reports what is left and posts itself again until the deadline passes.
 * pause() saves the time left in remaining, which start() uses next, while stop() and restart() go
 * back to the full length.
 */
package timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 可暂停的倒计时：每 interval 毫秒回调一次剩余时间，到时回调 onFinish；cancel 回调 onCancel。
 * pause 后 resume 从暂停时的剩余时间继续，restart 从头开始。
 */
public class CountdownTimer {

    private final long millisInFuture;
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountDownListener listener;
    private long remaining;
    /**
     * Deadline in elapsedRealtime milliseconds; meaningful only while running.
     */
    private long stopAt;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long left = stopAt - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                remaining = 0;
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            remaining = left;
            if (listener != null) {
                listener.onTick(left);
            }
            // Example: interval 1000 with 350 ms left posts the next run 350 ms out, so onFinish
            // lands at the deadline instead of 650 ms past it.
            long delay = Math.min(interval, left);
            handler.postDelayed(this, delay);
        }
    };

    public CountdownTimer(long millisInFuture, long interval) {
        this.millisInFuture = millisInFuture;
        this.interval = interval;
        this.remaining = millisInFuture;
    }

    public void setOnCountDownTimerListener(CountDownListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        // After a finish remaining is 0, so start() runs a full countdown again.
        begin(remaining > 0 ? remaining : millisInFuture);
    }

    public void startCountdown() {
        start();
    }

    public synchronized void restart() {
        handler.removeCallbacks(tick);
        // Cleared so begin() does not take the running timer as a reason to return early.
        running = false;
        begin(millisInFuture);
    }

    private void begin(long millis) {
        // A start while running is ignored, so only one tick chain exists.
        if (running) {
            return;
        }
        // A zero or negative length finishes at once, without any onTick.
        if (millis <= 0) {
            remaining = 0;
            if (listener != null) {
                listener.onFinish();
            }
            return;
        }
        running = true;
        stopAt = SystemClock.elapsedRealtime() + millis;
        handler.post(tick);
    }

    public synchronized void pause() {
        if (!running) {
            return;
        }
        handler.removeCallbacks(tick);
        // Clamped at 0: a pause past the deadline stores 0, and the next start() then runs the
        // full length.
        remaining = Math.max(0, stopAt - SystemClock.elapsedRealtime());
        running = false;
    }

    public void resume() {
        start();
    }

    /**
     * 停止计时，不回调。
     */
    public synchronized void stop() {
        handler.removeCallbacks(tick);
        running = false;
        remaining = millisInFuture;
    }

    public void stopCountdown() {
        stop();
    }

    public synchronized void cancel() {
        // onCancel fires only if the countdown was running; cancelling a paused or finished timer
        // is silent.
        boolean wasRunning = running;
        stop();
        if (wasRunning && listener != null) {
            listener.onCancel();
        }
    }
}
