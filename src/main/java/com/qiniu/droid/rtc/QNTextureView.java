package com.qiniu.droid.rtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that shows a video track. The engine stand-in delivers no frames, so it holds no
 * renderer to release.
 */
public class QNTextureView extends TextureView implements QNRenderView {
    public QNTextureView(Context context) {
        super(context);
    }

    public QNTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void release() {
    }
}
