/*
 * Wraps the JzvdStd player so that a vertical swipe becomes a VideoRecordEvent posted on the
 * default EventBus. The event's flag is true when the finger moved up. Shorter touches pass to the
 * player as usual.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.greenrobot.eventbus.EventBus;

import cn.com.elnetor.app.itasktour.funbase.VideoRecordEvent;
import cn.jzvd.JzvdStd;

/**
 * 录像完成后预览录下的视频：上滑上传，下滑重录（VideoRecorderActivity 收 VideoRecordEvent）。
 */
public class VideoRecordPreviewJzvd extends JzvdStd {

    private float downY;

    public VideoRecordPreviewJzvd(Context context) {
        super(context);
    }

    public VideoRecordPreviewJzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Y is recorded on down so the release can be compared against it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                && Math.abs(ev.getY() - downY) > ViewConfiguration.get(getContext()).getScaledPagingTouchSlop()) {
            // Swipes no longer than the paging touch slop fall through to the player's normal
            // handling; longer ones are consumed here.
            EventBus.getDefault().post(new VideoRecordEvent(ev.getY() < downY));
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
