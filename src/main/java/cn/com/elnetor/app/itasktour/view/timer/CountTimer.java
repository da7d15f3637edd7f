/*
 * A text view counting down whole seconds as hours:minutes:seconds. setTime stores the remaining
 * seconds and shows them; startTimer posts one runnable that decrements, redraws and reposts
 * itself each second until zero. The started flag keeps a second start from posting a duplicate,
 * and detaching from the window stops the count.
 */
package cn.com.elnetor.app.itasktour.view.timer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.io.File;
import java.util.Locale;

/**
 * 竞速活动的倒计时文字：按秒递减显示 时:分:秒，到 0 停止。
 */
public class CountTimer extends AppCompatTextView {

    /**
     * Remaining seconds, never negative.
     */
    private long seconds;
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Each tick decrements first, so the display drops by one second after each one-second
            // delay.
            if (seconds > 0) {
                seconds--;
            }
            showTime();
            if (seconds > 0) {
                postDelayed(this, 1000);
            } else {
                // Clearing the flag at zero lets startTimer run again after a new setTime.
                started = false;
            }
        }
    };

    public CountTimer(Context context) {
        super(context);
    }

    public CountTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountTimer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param textColor 文字颜色，如 #FFFFFF；为空时不变
     * @param fontPath  字体文件的完整路径；不是已有文件时不变
     */
    public void setTimeColor(String textColor, String fontPath) {
        if (!TextUtils.isEmpty(textColor)) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
            setTextColor(Color.parseColor(textColor));
        }
        if (!TextUtils.isEmpty(fontPath) && new File(fontPath).isFile()) {
            setTypeface(Typeface.createFromFile(fontPath));
        }
    }

    /**
     * @param seconds 剩余秒数
     */
    public void setTime(long seconds) {
        // Negative values become 0; this updates the text but neither starts nor stops the timer,
        // and a running timer counts on from the new value.
        this.seconds = Math.max(0, seconds);
        showTime();
    }

    public boolean isTimerStarted() {
        return started;
    }

    public void startTimer() {
        if (started || seconds <= 0) {
            return;
        }
        started = true;
        // The first decrement happens one second after the start, not at once.
        postDelayed(tick, 1000);
    }

    public void stopTimer() {
        started = false;
        removeCallbacks(tick);
    }

    private void showTime() {
        // Example: 3725 seconds shows 01:02:05; hours do not wrap, so 360000 seconds shows
        // 100:00:00.
        setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending tick so it stops reposting after the view leaves the window.
        stopTimer();
        super.onDetachedFromWindow();
    }
}
