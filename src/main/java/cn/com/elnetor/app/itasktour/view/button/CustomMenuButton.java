/*
 * Draws a three-line menu icon that morphs into a cross. The animator calls setRatio, which stores
 * ratio and redraws. onDraw then tilts the two outer lines into diagonals and fades the middle
 * line as ratio goes from 0 to 1. startAnimation runs on every performClick, animates ratio over
 * 150 ms and flips isOpen. onSizeChanged must run before drawing can show anything, because it
 * supplies the size and the stroke metrics.
 */
package cn.com.elnetor.app.itasktour.view.button;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;

public class CustomMenuButton extends View {
    private int LINE_WIDTH;

    private int LINE_PADDING;

    private int LINE_SPACE;

    private Paint paint1, paint2;

    private float ratio;

    private int WIDTH, HEIGHT;

    private int color = Color.WHITE;

    /**
     * This is the target state. It flips as soon as an animation starts, not when it ends, so
     * getStatus reports where the icon is heading.
     */
    private boolean isOpen = false;


    public CustomMenuButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CustomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomMenuButton(Context context) {
        super(context);
        init();
    }

    private void init() {

        paint1 = new Paint();
        paint1.setColor(color);

        paint2 = new Paint();
        paint2.setColor(color);
        this.setBackgroundResource(R.drawable.bg_game_menu);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        WIDTH = getWidth();
        HEIGHT = getHeight();
        LINE_PADDING = DisplayUtil.dip2px(getContext(), 13);
        LINE_WIDTH = DisplayUtil.dip2px(getContext(), 2);
        LINE_SPACE = DisplayUtil.dip2px(getContext(), 4);
        paint1.setStrokeWidth(LINE_WIDTH);
        paint2.setStrokeWidth(LINE_WIDTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Alpha is set again on every draw, which replaces the alpha that setColor copies in with
        // the colour. Ratio 0.5 gives (int)127.5 = 127.
        paint2.setAlpha((int) ((1 - ratio) * 255));

        int i = (HEIGHT - LINE_WIDTH * 3) / 4;

        // The right end of the lower line rises by ratio times 2*(LINE_SPACE+LINE_WIDTH). At ratio
        // 1 it ends where the upper line starts, so the two lines cross in an X through the
        // centre.
        canvas.drawLine(LINE_PADDING, (HEIGHT / 2 + LINE_SPACE + LINE_WIDTH),
                WIDTH - LINE_PADDING,
                (HEIGHT / 2 + LINE_SPACE + LINE_WIDTH) - ratio *
                        ((LINE_SPACE + LINE_WIDTH) * 2),
                paint1);

        canvas.drawLine(LINE_PADDING, HEIGHT / 2 - LINE_SPACE - LINE_WIDTH,
                WIDTH - LINE_PADDING,
                (HEIGHT / 2 - LINE_SPACE - LINE_WIDTH) + ratio * ((LINE_SPACE + LINE_WIDTH) * 2),
                paint1);

        canvas.drawLine(LINE_PADDING, HEIGHT / 2, WIDTH - LINE_PADDING, HEIGHT / 2, paint2);

    }

    /**
     * ObjectAnimator finds this setter by reflection from the property name "ratio". Renaming it
     * stops the animation without any compile error.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidate();
    }

    public boolean getStatus() {
        return isOpen;
    }

    public void startAnimation() {
        if (isOpen) {
            ObjectAnimator.ofFloat(this, "ratio", 1, 0).setDuration(150).start();
            isOpen = false;
        } else {
            ObjectAnimator.ofFloat(this, "ratio", 0, 1).setDuration(150).start();
            isOpen = true;
        }

    }




    public void setColor(int color) {
        this.color = color;
        paint1.setColor(color);
        paint2.setColor(color);
        invalidate();
    }



    @Override
    public boolean performClick() {
        startAnimation();
        return super.performClick();
    }
}
