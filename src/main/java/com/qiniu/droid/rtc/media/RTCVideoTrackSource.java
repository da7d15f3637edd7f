/*
 * Base for a video track source that native code drives: native registers an observer handle and
 * calls startCapture, stopCapture and dispose, and captured frames come back through the
 * CapturerObserver callbacks. On the first successful start, a subclass supplies the capturer
 * through createCapturer. That capturer is then initialized with a capture-thread
 * SurfaceTextureHelper, and a FrameDispatcher is built on that same thread's handler. While an
 * observer handle is set, each captured frame goes to native twice: once as captured for
 * rendering, and once after native-chosen crop, scale or drop adaptation. dispose stops capture,
 * releases the dispatcher on the capture thread, and then disposes the helper.
 */
package com.qiniu.droid.rtc.media;

import listener.FrameListenerHub;

import com.qiniu.droid.rtc.QNVideoFrameListener;
import com.qiniu.droid.rtc.model.QNImage;

import dispatcher.FrameDispatcher;

import util.Logger;

import org.qnwebrtc.CalledByNative;
import org.qnwebrtc.CapturerObserver;
import org.qnwebrtc.SurfaceTextureHelper;
import org.qnwebrtc.ThreadUtils;
import org.qnwebrtc.VideoCapturer;
import org.qnwebrtc.VideoFrame;
import org.qnwebrtc.VideoProcessor;

import selrolia.SELROLIACore;

public abstract class RTCVideoTrackSource implements CapturerObserver {
    public VideoCapturer capturer;
    public SurfaceTextureHelper surfaceTextureHelper;
    public FrameDispatcher frameDispatcher;
    public QNVideoFrameListener frameListener;
    /**
     * Guards startCapture and stopCapture so repeated calls return early. It is set only after
     * capturer.startCapture returns and cleared only after capturer.stopCapture succeeds.
     */
    public boolean capturing = false;
    public final FrameListenerHub listenerHub = new FrameListenerHub();

    /**
     * Native handle stored by setNativeFrameObserver. While it is 0, onFrameCaptured forwards
     * nothing to native.
     */
    public long nativeObserver;

    public abstract VideoCapturer createCapturer();

    public abstract void replaceVideoWithImage(QNImage image);

    @CalledByNative
    public void setNativeFrameObserver(long observer) {
        nativeObserver = observer;
    }

    /**
     * Static factory that native code calls to build a FrameAdaptationParameters from plain
     * values. Each argument goes straight to the constructor.
     */
    @CalledByNative
    public static VideoProcessor.FrameAdaptationParameters createFrameAdaptationParameters(int cropX, int cropY, int cropW,
                                                                                    int cropH, int scaleW, int scaleH, long timestampNs, boolean drop) {
        return new VideoProcessor.FrameAdaptationParameters(cropX, cropY, cropW, cropH, scaleW, scaleH, timestampNs, drop);
    }

    @CalledByNative
    public void dispose() {
        Logger.d("QRTCDroid", "dispose");
        // The listener is cleared before capture stops, so teardown does not deliver frames to it.
        setVideoFrameListener(null);
        stopCapture();
        if (surfaceTextureHelper != null) {
            // The dispatcher release is queued at the front of the capture thread's handler, and
            // this call blocks until it has run. The dispatcher is therefore released on the
            // thread that uses it, before the helper below is disposed.
            ThreadUtils.invokeAtFrontUninterruptibly(surfaceTextureHelper.getHandler(), this::flushDispatcher);
        }
        // This runs only after the flush above has finished on the helper's thread.
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
        // With capturer null, the next startCapture calls createCapturer again and builds a new
        // helper and dispatcher.
        capturer = null;
    }

    @CalledByNative
    public void setVideoFrameListener(QNVideoFrameListener listener) {
        listenerHub.setListener(listener);
    }

    @CalledByNative
    public void startCapture(int width, int height, int fps) {
        Logger.i("QRTCDroid", "startCapture");
        if (capturing) {
            Logger.i("QRTCDroid", "capturer has already started.");
            return;
        }

        // The helper, the capturer initialization and the dispatcher are created together, and
        // only when createCapturer returns non-null. Later starts reuse all three.
        if (capturer == null) {
            if ((capturer = createCapturer()) != null) {
                surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", SELROLIACore.getEglContext());
                capturer.initialize(surfaceTextureHelper, SELROLIACore.getContext(), this);
                frameDispatcher = new FrameDispatcher(surfaceTextureHelper.getHandler());
            }
        }

        // createCapturer may return null. In that case nothing starts and capturing stays false.
        if (capturer == null) {
            Logger.w("QRTCDroid", "Failed to create capture");
            return;
        }

        Logger.d("QRTCDroid", "startCapture [" + width + "x" + height + "@" + fps + "]");
        capturer.startCapture(width, height, fps);
        frameDispatcher.setFramerate(fps);
        capturing = true;
    }

    @CalledByNative
    public void stopCapture() {
        Logger.i("QRTCDroid", "stopCapture");
        if (!capturing) {
            Logger.i("QRTCDroid", "video capturer hasn't started.");
            return;
        }

        if (capturer == null) {
            Logger.e("QRTCDroid", "video capturer null.");
            return;
        }

        // If stopCapture throws, capturing stays true, so a later call tries again.
        try {
            capturer.stopCapture();
            capturing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCapturerStarted(boolean success) {

    }

    @Override
    public void onCapturerStopped() {

    }

    @Override
    public void onCapturerStoppedInCapturerThread() {

    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
        // The unadapted frame goes to native for rendering first. If the native parameters mark
        // the frame as dropped, applyFrameAdaptationParameters yields null, and only the render
        // call is made.
        if (nativeObserver != 0) {
            nativeOnRenderFrameCaptured(nativeObserver, frame.getRotation(), frame.getTimestampNs(), frame.getBuffer());
            VideoProcessor.FrameAdaptationParameters parameters =
                    nativeOnAdaptParameters(nativeObserver, frame.getBuffer().getWidth(), frame.getBuffer().getHeight(),
                            frame.getRotation(), frame.getTimestampNs());
            VideoFrame videoFrame = VideoProcessor.applyFrameAdaptationParameters(frame, parameters);
            if (null != videoFrame) {
                nativeOnFrameCaptured(nativeObserver, videoFrame.getRotation(), videoFrame.getTimestampNs(),
                        videoFrame.getBuffer());
                // The adapted frame is a separate reference owned here, so it is released once
                // native has been given its buffer. The incoming frame is left to its caller.
                videoFrame.release();
            }

        }
    }

    private void flushDispatcher() {
        if (frameDispatcher != null) {
            frameDispatcher.release();
        }
    }

    /**
     * Native callback that returns the crop, scale and drop parameters used by onFrameCaptured for
     * a frame of the given source size, rotation and timestamp.
     */
    public static native VideoProcessor.FrameAdaptationParameters nativeOnAdaptParameters(long nativeObserver, int src_w,
                                                                                           int src_h, int rotation, long timeStamps);

    public static native void nativeOnRenderFrameCaptured(long nativeObserver, int rotation, long timestampNs,
                                                           VideoFrame.Buffer buffer);

    public static native void nativeOnFrameCaptured(long nativeObserver, int rotation, long timestampNs,
                                                     VideoFrame.Buffer buffer);
}
