/*
 * A VideoSink that only tracks its frames. onFrame reads each frame's size and rotation on the
 * calling thread and posts the bookkeeping to the main thread. There, the first frame and any
 * change of width, height or rotation go to the events set by init.
 */
package com.qiniu.droid.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.qnwebrtc.EglBase;
import org.qnwebrtc.RendererCommon;
import org.qnwebrtc.VideoFrame;
import org.qnwebrtc.VideoSink;

/**
 * A SurfaceView that shows a video track. The engine stand-in has no GL renderer, so frames are not
 * drawn; the first frame and size changes are still reported to the renderer events.
 */
public class QNSurfaceView extends SurfaceView implements QNRenderView, VideoSink {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public RendererCommon.RendererEvents rendererEvents;
    /**
     * Reset by init, so the next frame after it is reported as a first frame again.
     */
    public boolean firstFrameRendered;
    /**
     * Last reported size and rotation, starting at 0, so a first 640x480 frame also fires a
     * resolution change. init does not reset them, so a same-sized frame after re-init reports no
     * resolution.
     */
    public int frameWidth;
    public int frameHeight;
    public int frameRotation;

    public QNSurfaceView(Context context) {
        super(context);
    }

    public QNSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events) {
        rendererEvents = events;
        firstFrameRendered = false;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        // Read before posting, so the task holds only ints and never touches the frame after
        // onFrame returns.
        int width = frame.getBuffer().getWidth();
        int height = frame.getBuffer().getHeight();
        int rotation = frame.getRotation();
        mainHandler.post(() -> {
            // Read once into a local, so a release during the task can't change it midway. A null
            // still lets the state update.
            RendererCommon.RendererEvents events = rendererEvents;
            if (!firstFrameRendered) {
                firstFrameRendered = true;
                if (events != null) {
                    events.onFirstFrameRendered();
                }
            }
            if (width != frameWidth || height != frameHeight || rotation != frameRotation) {
                frameWidth = width;
                frameHeight = height;
                frameRotation = rotation;
                if (events != null) {
                    events.onFrameResolutionChanged(width, height, rotation);
                }
            }
        });
    }

    /**
     * Tasks already posted then find null and report nothing, though they still update the size
     * fields.
     */
    public void release() {
        rendererEvents = null;
    }
}
