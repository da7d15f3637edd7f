/*
 * Draws expanding rings from the view centre that fade out, plus an optional solid centre dot. A
 * self-reposting runnable adds a ring timestamp every speed milliseconds while running; onDraw
 * turns each timestamp's age into radius and alpha, drops rings older than duration, and keeps
 * redrawing about every 16 ms until none remain. stop only ends new rings, while stopImmediately
 * also empties the list.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 信标搜索时的水波纹：从中心每隔 speed 毫秒发出一圈，在 duration 毫秒内从 initialRadius
 * 扩散到 maxRadius 并逐渐透明；中心画一个 initialRadius 大小的实心圆。
 */
public class IBeaconTraceWaveView extends View {

    /**
     * Set by start and cleared by stop; the runnable checks it before posting itself again.
     */
    public boolean mIsRunning;

    private float initialRadius;
    private float maxRadius;
    private boolean maxRadiusSet;
    private long duration = 2000;
    private int speed = 500;
    private long lastCreateTime;
    /**
     * Creation times in milliseconds, oldest first; each entry is one ring.
     */
    private final List<Long> circles = new ArrayList<>();
    private final Interpolator interpolator = new LinearInterpolator();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable createCircle = new Runnable() {
        @Override
        public void run() {
            if (mIsRunning) {
                newCircle();
                // Reschedules itself, so the one call from start keeps rings coming until stop
                // removes the pending post.
                postDelayed(this, speed);
            }
        }
    };

    public IBeaconTraceWaveView(Context context) {
        this(context, null);
    }

    public IBeaconTraceWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IBeaconTraceWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
        centerPaint.setColor(Color.WHITE);
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setCenterColor(int color) {
        centerPaint.setColor(color);
    }

    public void setInitialRadius(int radius) {
        initialRadius = radius;
    }

    public void setMaxRadius(int radius) {
        maxRadius = radius;
        maxRadiusSet = true;
    }

    public void setDuration(long duration) {
        // The floor of 1 keeps the fraction in onDraw from dividing by zero.
        this.duration = Math.max(1, duration);
    }

    public void setSpeed(int speed) {
        // The floor of 16 stops rings being posted faster than about one frame.
        this.speed = Math.max(16, speed);
    }

    public void start() {
        // The guard prevents a second chain of posts, which would double the ring rate.
        if (!mIsRunning) {
            mIsRunning = true;
            createCircle.run();
        }
    }

    /**
     * 不再发出新的波纹，已有的扩散完为止。
     */
    public void stop() {
        mIsRunning = false;
        removeCallbacks(createCircle);
    }

    /**
     * 立即清除所有波纹。
     */
    public void stopImmediately() {
        stop();
        circles.clear();
        invalidate();
    }

    private void newCircle() {
        long now = System.currentTimeMillis();
        // Rings are at least half the spacing apart, 250 ms at the default 500, so a quick stop
        // and start cannot stack two rings together.
        if (now - lastCreateTime < speed / 2) {
            return;
        }
        circles.add(now);
        lastCreateTime = now;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!maxRadiusSet) {
            // Default radius reaches the nearer edge, e.g. 150 for a 300x400 view; an explicit
            // setMaxRadius is never overwritten here.
            maxRadius = Math.min(w, h) / 2f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        long now = System.currentTimeMillis();
        Iterator<Long> it = circles.iterator();
        // The paint's own alpha is saved and restored after the loop so per-ring alpha does not
        // leak into later draws.
        int alpha = paint.getAlpha();
        while (it.hasNext()) {
            long created = it.next();
            // Age as a share of duration: a ring 1000 ms old with duration 2000 is at 0.5, giving
            // radius halfway between initial and max and alpha 127.
            float fraction = (now - created) / (float) duration;
            if (fraction >= 1f) {
                it.remove();
                continue;
            }
            float f = interpolator.getInterpolation(fraction);
            float radius = initialRadius + (maxRadius - initialRadius) * f;
            paint.setAlpha((int) (255 * (1f - f)));
            canvas.drawCircle(cx, cy, radius, paint);
        }
        paint.setAlpha(alpha);
        if (initialRadius > 0) {
            canvas.drawCircle(cx, cy, initialRadius, centerPaint);
        }
        if (!circles.isEmpty()) {
            // Only while rings exist; with none left, redrawing stops until a new ring calls
            // invalidate.
            postInvalidateDelayed(16);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Also removes the pending runnable so no ring is posted after detaching.
        stopImmediately();
        super.onDetachedFromWindow();
    }
}
