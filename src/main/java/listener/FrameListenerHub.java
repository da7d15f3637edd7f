package listener;

import com.qiniu.droid.rtc.QNVideoFrameListener;

/**
 * Holds the app's frame listener of a video source.
 */
public class FrameListenerHub {
    public volatile QNVideoFrameListener listener;

    public void setListener(QNVideoFrameListener listener) {
        this.listener = listener;
    }
}
