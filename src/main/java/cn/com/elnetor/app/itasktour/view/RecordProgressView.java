/*
 * A round record button: a grey ring, a small tick marking the shortest allowed recording, a
 * progress arc, and a filled centre that shrinks to a rounded square while recording and grows
 * back otherwise. Clicks move the state from READY or PAUSE to RECORDING, then to PAUSE or FINISH,
 * and tell the listener each time. setProgress fills the arc and finishes at a full circle.
 * onLayout sizes everything once from the width, which onDraw needs before it can draw.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ConvertUtils;

public class RecordProgressView extends View implements View.OnClickListener {
    /**
     * Sweep, in degrees, of the tick drawn on the ring at the minimum-duration point.
     */
    private static final int minPAngle = 2;
    /**
     * Pixels the inner radius grows or shrinks per drawn frame.
     */
    private static final float changeRatio = 5;
    private Paint paint;
    private State state = State.READY;//录音状态
    /**
     * Measured in ring degrees; the default 90 puts the tick a quarter of the way round.
     */
    private float minProgress = 90;//最短时间的进度

    public RecordProgressView(Context context) {
        super(context);
        init();
    }

    public RecordProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    //渐变色
    private int circleInsideColor;
    private int circleOutsideColor;
    private int circleProgressColor;

    private void init() {
        circleInsideColor = 0xffff2d55;
        circleOutsideColor = 0xffe6e6e6;
        circleProgressColor = 0xff50e3c2;

        paint = new Paint();
        paint.setAntiAlias(true);
        pauseRadius = ConvertUtils.dp2px(5.0F);
        setOnClickListener();
    }

    private float progressW;//外部圆宽度(进度圆的宽度)
    private float circleInsideR;//内部圆R
    private float progress;//圆圈的圆心角，绘制圆圈进度条
    private float circleProgressR;//进度条的圆R
    private float curCircleInsideR;//当前内部圆R
    private float minCircleR;//最小内部圆R
    private int pauseRadius;//暂停圆角
    private float pauseRectW;//暂停矩形的宽度
    private RectF progressRect;
    private RectF pauseRect;
    private LinearGradient linearGradientCircle;
    private LinearGradient linearGradientRect;

    /**
     * Converts a duration into ring degrees, e.g. progress 3 with maxDuration 12 gives 3 * 360 /
     * 12 = 90; maxDuration must be nonzero.
     */
    public void setMinProgress(float progress, int maxDuration) {
        this.minProgress = progress * 360 / maxDuration;
    }

    /**
     * Uses the same degree conversion; once it reaches 360 it clamps, sets FINISH and calls
     * onFinish, again on every later call at or past the end.
     */
    public void setProgress(float progress, int maxDuration) {
        this.progress = progress * 360 / maxDuration;
        if (this.progress >= 360) {
            this.progress = 360;
            state = State.FINISH;
            if (onRecordStatusListener != null) {
                onRecordStatusListener.onFinish();
            }
        }
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setState(State state) {
        this.state = state;
        invalidate();
    }

    /**
     * The inner circle is not reset here; since the state is no longer RECORDING, onDraw grows it
     * back frame by frame.
     */
    public void resetState() {
        this.state = State.READY;
        this.progress = 0;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The zero check makes this run only on the first layout, so later size changes keep the
        // old geometry; e.g. w = 200 gives stroke 12.2, ring radius 93.9, inner radius 80 and a
        // pause square of 74 (minimum radius 37).
        if (circleProgressR == 0) {
            float w = getWidth();
            progressW = w * .061f;
            circleProgressR = (w - progressW) / 2.f;
            circleInsideR = w * .8f / 2.f;
            pauseRectW = w * .37f;
            curCircleInsideR = circleInsideR;
            minCircleR = pauseRectW / 2.f;

            pauseRect = new RectF(w / 2.f - pauseRectW / 2.f, w / 2.f - pauseRectW / 2.f,
                    w / 2.f + pauseRectW / 2.f, w / 2.f + pauseRectW / 2.f);

            // Inset by half the stroke so the arc's stroke stays inside the view.
            progressRect = new RectF(0 + progressW / 2.f, 0 + progressW / 2.f,
                    w - progressW / 2.f, w - progressW / 2.f);

            float c = (float) Math.sqrt(Math.pow(curCircleInsideR, 2) / 2);
            // Both gradient stops use the same colour, so the fill renders flat.
            linearGradientCircle = new LinearGradient(curCircleInsideR - c, curCircleInsideR - c,
                    w - c, w - c, circleInsideColor, circleInsideColor, Shader.TileMode.MIRROR);

            linearGradientRect = new LinearGradient(pauseRect.left, pauseRect.top,
                    pauseRect.right, pauseRect.bottom, circleInsideColor, circleInsideColor, Shader.TileMode.MIRROR);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);//空心圆
        paint.setColor(circleOutsideColor);
        paint.setStrokeWidth(progressW);
        canvas.drawCircle(getWidth() / 2.f, getHeight() / 2.f, circleProgressR, paint);

        // drawArc measures angles from 3 o'clock, so subtracting 90 moves the tick to the matching
        // point from 12 o'clock; it is skipped unless minProgress exceeds the tick sweep.
        if (minProgress - minPAngle > 0) {
            paint.setColor(circleProgressColor);
            canvas.drawArc(progressRect, minProgress - 90, minPAngle, false, paint);
        }

        if (state != State.READY) {
            paint.setColor(circleProgressColor);
            // The progress arc starts at 12 o'clock and runs clockwise by progress degrees.
            canvas.drawArc(progressRect, -90, progress, false, paint);
        }

        paint.setColor(circleInsideColor);
        paint.setStyle(Paint.Style.FILL);//实心圆
        paint.setShader(linearGradientCircle);
        // While recording, the circle shrinks 5 px per frame; once it reaches minCircleR it is
        // replaced by the rounded square, whose side equals that circle's diameter.
        if (state == State.RECORDING) {
            if (curCircleInsideR > minCircleR) {
                canvas.drawCircle(getWidth() / 2.f, getHeight() / 2.f, curCircleInsideR, paint);
                changeCircleR(false);
            } else {
                paint.setShader(linearGradientRect);
                canvas.drawRoundRect(pauseRect, pauseRadius, pauseRadius, paint);
            }
        } else {
            // In any other state the circle is drawn and grown until it is full size again.
            canvas.drawCircle(getWidth() / 2.f, getHeight() / 2.f, curCircleInsideR, paint);
            if (curCircleInsideR < circleInsideR) {
                changeCircleR(true);
            }
        }
    }

    //changeRatio 内部圆每次改变的值(+或-)
    private void changeCircleR(boolean plusOrLess) {
        if (plusOrLess) {
            curCircleInsideR += changeRatio;
            if (curCircleInsideR >= circleInsideR) {
                curCircleInsideR = circleInsideR;
            }
        } else {
            curCircleInsideR -= changeRatio;
            if (curCircleInsideR <= minCircleR) {
                curCircleInsideR = minCircleR;
            }
        }
        // Requesting a redraw from inside onDraw is what keeps the animation running until the
        // radius hits its bound.
        invalidate();
    }

    @Override
    public void onClick(View v) {
        // FINISH is not handled, so clicks do nothing until resetState is called.
        switch (state) {
            case READY:
            case PAUSE:
                state = State.RECORDING;
                if (onRecordStatusListener != null) onRecordStatusListener.onRecording();
                invalidate();

                break;
            case RECORDING:
                // Stopping before the minimum-duration angle pauses instead of finishing.
                if (progress < minProgress) {//没录完就暂停
                    state = State.PAUSE;
                    if (onRecordStatusListener != null) onRecordStatusListener.onPause();
                } else {//到底结束
                    state = State.FINISH;
                    if (onRecordStatusListener != null) onRecordStatusListener.onFinish();
                }
                invalidate();

                break;
        }
    }

    public enum State {
        READY,
        RECORDING,
        PAUSE,
        FINISH
    }

    private OnRecordStatusListener onRecordStatusListener;

    public void setOnRecordStatusListener(OnRecordStatusListener onRecordStatusListener) {
        this.onRecordStatusListener = onRecordStatusListener;
    }

    /**
     * Registers the view as its own click listener; any other click listener set later replaces it
     * and stops clicks from changing the state.
     */
    public void setOnClickListener() {
        this.setOnClickListener(this);
    }

    public interface OnRecordStatusListener {
        void onRecording();

        void onPause();

        void onFinish();
    }
}
