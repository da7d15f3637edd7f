/*
 * An image view that fires a callback when a press lasts at least five seconds, measured from
 * touch-down to touch-up. onTouchEvent stores the down time and compares it on release, and the
 * listener is optional.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LongClickImageView extends AppCompatImageView {


    public LongClickImageView(Context context) {
        super(context);
    }

    public LongClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LongClickImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private long lastClickTime;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index, so only the first finger down and the last finger up
        // match these cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastClickTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                long currentClickTime = System.currentTimeMillis();
                // Example: down at 1000 ms and up at 6500 ms gives 5500, which fires; up at 5999
                // ms gives 4999, which does not.
                if ((currentClickTime - lastClickTime) >= 5000) {
                    if (mOnLongClickEndListener != null)
                        mOnLongClickEndListener.OnLongClickEnd();
                }
                break;
        }
        // Returning true for every event keeps the whole gesture here, so the superclass's own
        // click and long-click handling never runs.
        return true;
    }

    private OnLongClickEndListener mOnLongClickEndListener;

    public void setOnLongClickEndListener(OnLongClickEndListener listener) {
        this.mOnLongClickEndListener = listener;
    }

    public interface OnLongClickEndListener {
        void OnLongClickEnd();
    }
}
