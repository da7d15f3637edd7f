package com.qiniu.droid.rtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A SurfaceView that shows a video track. The engine stand-in delivers no frames, so it holds no
 * renderer to release.
 */
public class QNSurfaceView extends SurfaceView implements QNRenderView {
    public QNSurfaceView(Context context) {
        super(context);
    }

    public QNSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void release() {
    }
}
