/*
 * A ListView that, while a finger drags inside it, stops its grandparent view from intercepting
 * touches and hands the gesture back once the list has reached its top or bottom edge in the drag
 * direction. dispatchTouchEvent compares each move's Y with lastY to tell which way the finger is
 * moving.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.annotation.RequiresApi;

public class ScrollListView extends ListView {
    /**
     * Y of the last event passed on to the list; a move handed back to the parent returns early
     * and leaves it unchanged.
     */
    private float lastY;
    public ScrollListView(Context context) {
        super(context);
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {


        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Claims the gesture at its start so the grandparent cannot take it while the list can
            // still scroll.
            getParent().getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (lastY > ev.getY()) {
                // list cannot scroll further down: let the parent intercept
                if (!canScrollList(1)) {
                    getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }

            } else {
                if (ev.getY() > lastY) {
                    // list cannot scroll further up: let the parent intercept
                    if (!canScrollList(-1)) {
                        getParent().getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                }
            }
        }

        lastY = ev.getY();

        return super.dispatchTouchEvent(ev);
    }
}
