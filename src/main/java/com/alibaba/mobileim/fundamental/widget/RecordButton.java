/*
 * A button that reports a press-and-hold gesture to a Callback and lets a CustomDraw paint on its
 * canvas before the normal drawing. Because init turns long-clicking on, the base class calls
 * performLongClick on a long press; that sets hasLongPressed and fires onTouchDown. Later moves
 * are forwarded only while that flag is set. Lifting or cancelling reports onTouchUp with the flag
 * and then clears it.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class RecordButton extends Button {

    private CustomDraw mCustomDraw;

    public void setCustomDraw(CustomDraw customDraw) {
        mCustomDraw = customDraw;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The custom part is drawn first, so whatever super.onDraw paints lands on top of it.
        if (mCustomDraw != null) {
            mCustomDraw.onCustomDrawRecordButton(canvas, this);
        }
        super.onDraw(canvas);
    }

    public interface CustomDraw {
        public void onCustomDrawRecordButton(Canvas canvas, RecordButton button);

    }

    public RecordButton(Context context) {
        super(context, null);
        init();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private boolean hasLongPressed = false;

    @Override
    public boolean performLongClick() {
        // With a callback set, the long press is consumed here by returning true, and the base
        // long-click handling is not run. Without a callback the default handling applies.
        boolean result = true;
        if (callback != null) {
            hasLongPressed = true;
            callback.onTouchDown();
        } else {
            result = super.performLongClick();
        }
        return result;
    }

    private void init() {
        setLongClickable(true);
    }

    public interface Callback {
        void onTouchDown();

        void onTouchUp(boolean hasLongPressed);

        void onTouchMove(float x, float y);
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                if (callback != null) {
                    callback.onTouchUp(hasLongPressed);
                }
                hasLongPressed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (callback != null && hasLongPressed) {
                    callback.onTouchMove(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (callback != null) {
                    callback.onTouchUp(hasLongPressed);
                }
                hasLongPressed = false;
                break;
        }
        // Every event still goes to the base class so press state and long-press timing keep
        // working. ACTION_DOWN needs nothing extra because the hold is reported through
        // performLongClick.
        return super.onTouchEvent(event);
    }

    /**
     * True only between a handled long press and the next up or cancel event.
     */
    public boolean isLongPress() {
        return hasLongPressed;
    }
}
