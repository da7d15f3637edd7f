/*
 * Wraps a native remote video track and routes its decoded frames to an optional render view and
 * frame listener through a RemoteVideoRenderer. play registers this object as the native play
 * target once, which playTargetAdded tracks. It then initializes a surface or texture view with
 * the shared EGL context and points the renderer's sink at it. play(null) detaches the sink and
 * unregisters the target. Native code pushes frames into onFrame, which forwards them to the
 * renderer.
 */
package com.qiniu.droid.rtc.track;

import render.RemoteVideoRenderer;

import com.qiniu.droid.rtc.QNRemoteVideoTrack;
import com.qiniu.droid.rtc.QNRenderView;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTextureView;
import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.QNVideoFrameListener;

import selrolia.SELROLIACore;

import org.qnwebrtc.CalledByNative;
import org.qnwebrtc.VideoFrame;
import org.qnwebrtc.VideoSink;

public class RemoteVideoTrackImpl extends RemoteTrackImpl implements QNRemoteVideoTrack {
    /**
     * Not final, so onFrame copies it into a local before the null check, and a change between the
     * check and the call cannot reach a null.
     */
    public RemoteVideoRenderer renderer = new RemoteVideoRenderer();
    /**
     * Volatile flag recording whether the native track currently holds this object as its play
     * target, so repeated play calls register only once.
     */
    public volatile boolean playTargetAdded;

    @CalledByNative
    public RemoteVideoTrackImpl(long nativeTrack) {
        super(nativeTrack);
    }

    @CalledByNative
    @Override
    public void destroy() {
        // The handle is cleared first, so afterwards isAlive is false and play, setProfile and
        // isMultiProfileEnabled log and return instead of calling native.
        super.destroy();
        renderer.release();
    }

    @Override
    public boolean isMultiProfileEnabled() {
        if (!isAlive()) {
            logNoNativeTrack();
            return false;
        }
        return nativeIsMultiProfileEnabled(getNativeTrack());
    }

    @CalledByNative
    public void onFrame(VideoFrame videoFrame) {
        RemoteVideoRenderer tmpRenderer = renderer;
        if (tmpRenderer != null) {
            tmpRenderer.onFrame(videoFrame);
        }
    }

    @Override
    public void play(QNRenderView renderView) {
        if (!isAlive()) {
            logNoNativeTrack();
            return;
        }
        // A null view stops rendering: the sink is cleared and, if a target was registered, the
        // native target is reset by passing null.
        if (renderView == null && renderer != null) {
            renderer.setSink(null);
            if (playTargetAdded) {
                nativeAddPlayTarget(getNativeTrack(), null);
                playTargetAdded = false;
            }
            return;
        }

        if (!playTargetAdded) {
            nativeAddPlayTarget(getNativeTrack(), this);
            playTargetAdded = true;
        }
        VideoSink videoSink = null;
        // Only surface and texture views are initialized and used as sinks; any other QNRenderView
        // leaves videoSink null, so the renderer gets no sink even though the view is still added
        // to SELROLIACore.
        if (renderView instanceof QNSurfaceView) {
            QNSurfaceView surfaceView = (QNSurfaceView) renderView;
            videoSink = surfaceView;
            surfaceView.init(SELROLIACore.getEglContext(), null);
        } else if (renderView instanceof QNTextureView) {
            QNTextureView textureView = (QNTextureView) renderView;
            videoSink = textureView;
            textureView.init(SELROLIACore.getEglContext(), null);
        }
        SELROLIACore.addRenderView(renderView);

        if (renderer != null) {
            renderer.setSink(videoSink);
        }
    }

    @Override
    public void setProfile(QNTrackProfile trackProfile) {
        if (!isAlive()) {
            logNoNativeTrack();
            return;
        }
        nativeSetProfile(getNativeTrack(), trackProfile);
    }

    @Override
    public void setVideoFrameListener(QNVideoFrameListener listener) {
        if (renderer != null) {
            renderer.setFrameListener(listener);
        }
    }


    public static native boolean nativeIsMultiProfileEnabled(long track);

    public static native void nativeSetProfile(long track, QNTrackProfile profile);

    /**
     * Passing this registers the track as the frame target; passing null, as play does for a null
     * view, clears it.
     */
    public static native void nativeAddPlayTarget(long track, QNRemoteVideoTrack playTarget);
}
