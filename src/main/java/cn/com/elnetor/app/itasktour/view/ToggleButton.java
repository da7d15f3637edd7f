/*
 * Draws a two-state switch as a rounded track with a circular thumb and flips the state on each
 * click. The click listener set in the constructor is the only place that calls OnToggleChanged.
 * setToggleOn and setToggleOff change the state and redraw without notifying, so setting the state
 * from code never fires the callback. onDraw reads toggleOn directly, so each state change needs
 * the invalidate that follows it.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 开关按钮：圆角底条上一个圆形滑块，开时滑块在右、底条为绿色，关时滑块在左、底条为灰色。
 * 点击切换并回调 OnToggleChanged；setToggleOn/setToggleOff 只改状态，不回调。
 */
public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean toggleOn;
    private OnToggleChanged listener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Makes the view respond to clicks, so the listener below runs.
        setClickable(true);
        setOnClickListener(v -> {
            toggleOn = !toggleOn;
            invalidate();
            if (listener != null) {
                listener.onToggle(toggleOn);
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    public void setToggleOn() {
        toggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        toggleOn = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        // Default size is 50 x 28 dp; resolveSize lets an exact or smaller size from the parent
        // override it.
        setMeasuredDimension(resolveSize((int) (50 * dp), widthMeasureSpec), resolveSize((int) (28 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2f;
        rect.set(0, 0, w, h);
        paint.setColor(toggleOn ? Color.parseColor("#4EBB7F") : Color.parseColor("#DADBDA"));
        canvas.drawRoundRect(rect, r, r, paint);
        // Gap between the thumb and the track edge; at a height of 28 px it is 2 px, which gives a
        // thumb radius of 12.
        float border = h / 14f;
        paint.setColor(Color.WHITE);
        // The thumb centre sits one radius in from whichever end matches the state.
        float cx = toggleOn ? w - r : r;
        canvas.drawCircle(cx, r, r - border, paint);
    }
}
