/*
 * Draws an autofocus frame as four corner brackets centered in the view. The frame stays hidden
 * until showFocusFailed shows it in red and schedules the shared hide runnable for durationSeconds
 * later. onDraw reads the values given to setup on every redraw.
 */
package cn.com.elnetor.app.itasktour.util.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 拍照页的对焦框：视图中央画一个方框的四个角。对焦失败时方框变红显示 duration 秒后隐去。
 */
public class FocusView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int focusSize;
    private int focusColor = Color.WHITE;
    private int durationSeconds = 2;
    private int cornerLength;
    private boolean failed;

    private final Runnable hide = () -> setVisibility(INVISIBLE);

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stroke style makes each line an outline of the given width; the view starts invisible,
        // so nothing shows before a failure.
        paint.setStyle(Paint.Style.STROKE);
        setVisibility(INVISIBLE);
    }

    /**
     * @param focusSize       方框边长（像素）
     * @param focusColor      方框颜色
     * @param durationSeconds 显示时长（秒）
     * @param strokeWidth     线宽（像素）
     * @param cornerLength    每个角的线长（像素）
     */
    public void setup(int focusSize, int focusColor, int durationSeconds, int strokeWidth, int cornerLength) {
        this.focusSize = focusSize;
        this.focusColor = focusColor;
        this.durationSeconds = durationSeconds;
        this.cornerLength = cornerLength;
        paint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void showFocusFailed() {
        failed = true;
        setVisibility(VISIBLE);
        invalidate();
        // Removing the pending hide first makes repeated failures restart the countdown, so an
        // older post cannot hide the frame early; multiplying by a long keeps large durations from
        // overflowing int.
        removeCallbacks(hide);
        postDelayed(hide, durationSeconds * 1000L);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(failed ? Color.RED : focusColor);
        float half = focusSize / 2f;
        // Example: a 200 by 200 view with focusSize 100 and cornerLength 20 gives l=t=50 and
        // r=b=150; the top-left corner is lines to (70,50) and (50,70), and the other corners
        // mirror it inward.
        float l = getWidth() / 2f - half;
        float t = getHeight() / 2f - half;
        float r = l + focusSize;
        float b = t + focusSize;
        float c = cornerLength;
        canvas.drawLine(l, t, l + c, t, paint);
        canvas.drawLine(l, t, l, t + c, paint);
        canvas.drawLine(r, t, r - c, t, paint);
        canvas.drawLine(r, t, r, t + c, paint);
        canvas.drawLine(l, b, l + c, b, paint);
        canvas.drawLine(l, b, l, b - c, paint);
        canvas.drawLine(r, b, r - c, b, paint);
        canvas.drawLine(r, b, r, b - c, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the pending hide keeps it from running on a detached view.
        removeCallbacks(hide);
        super.onDetachedFromWindow();
    }
}
