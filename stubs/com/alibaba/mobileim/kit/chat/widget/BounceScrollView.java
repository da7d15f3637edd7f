// Stand-in for the IM SDK's BounceScrollView: the scroll view of the enlarged chat text; it tells
// its listener when it is tapped or long-pressed (the screen then closes). It does not bounce.
package com.alibaba.mobileim.kit.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class BounceScrollView extends ScrollView {
    private ScrollViewListener scrollViewListener;
    private final GestureDetector gestureDetector;

    public BounceScrollView(Context context) {
        this(context, null);
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                notifyClick();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                notifyClick();
            }
        });
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        scrollViewListener = listener;
    }

    private void notifyClick() {
        if (scrollViewListener != null) {
            scrollViewListener.onShortOrLongClick();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    public interface ScrollViewListener {
        void onShortOrLongClick();
    }
}
