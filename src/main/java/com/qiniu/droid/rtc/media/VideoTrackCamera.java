/*
 * Camera-backed track source. It wraps a Camera1-based CameraVideoCapturer in the nested
 * CameraCapturer and forwards camera events both to an app listener and to SDK error or event
 * reports. Each captured frame passes through the frame dispatcher (texture frames only), the
 * effect processor and an optional app frame listener; then every non-callback frame goes on to
 * the base class. Zoom, exposure, torch, focus, mirror and switching all go through
 * cameraCapturer, and they are no-ops or return defaults until it exists. lock guards the two
 * listeners, which native calls set and camera or capture callbacks read. Frames the dispatcher
 * hands back arrive through forwardFrame and skip local processing.
 */
package com.qiniu.droid.rtc.media;

import android.content.Context;

import com.qiniu.droid.rtc.QNBeautySetting;
import com.qiniu.droid.rtc.QNCameraEventListener;
import com.qiniu.droid.rtc.QNCameraFacing;
import com.qiniu.droid.rtc.QNCameraSwitchResultCallback;
import com.qiniu.droid.rtc.QNVideoFrameListener;
import com.qiniu.droid.rtc.QNVideoFrameType;
import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.model.QNImage;
import com.qiniu.droid.rtc.model.QNVideoWaterMark;
import com.qiniu.droid.rtc.qos.PlatformEvent;

import stats.FrameStats;

import dispatcher.FrameDispatcher;

import util.Logger;

import selrolia.SELROLIACore;
import selrolia.RTCVideoProcessor;

import java.util.ArrayList;
import java.util.List;

import org.qnwebrtc.CalledByNative;
import org.qnwebrtc.Camera1Enumerator;
import org.qnwebrtc.Camera2Enumerator;
import org.qnwebrtc.CameraEnumerator;
import org.qnwebrtc.CameraVideoCapturer;
import org.qnwebrtc.CapturerObserver;
import org.qnwebrtc.NV21Buffer;
import org.qnwebrtc.RendererCommon;
import org.qnwebrtc.Size;
import org.qnwebrtc.SurfaceTextureHelper;
import org.qnwebrtc.VideoCapturer;
import org.qnwebrtc.VideoFrame;

public class VideoTrackCamera extends RTCVideoTrackSource implements CameraVideoCapturer.CameraEventsHandler, FrameDispatcher.Listener {
    /**
     * Built once by createCapturer and kept afterwards, so it survives the base dispose nulling
     * capturer and is returned again on the next start.
     */
    public CameraCapturer cameraCapturer;
    public QNCameraFacing facing;
    /**
     * Filled by getZooms, and setZoom resolves values against it, so getZooms must run before any
     * setZoom.
     */
    public List<Float> zoomValues;
    public FrameStats frameStats;
    /**
     * Kept so the requested mirror state can be applied again in onCapturerStarted, once the
     * camera exists.
     */
    public boolean mirror = false;
    public RTCVideoProcessor effectProcessor = null;
    /**
     * Guards cameraEventListener, frameListener and frameStats across native calls and camera or
     * capture callbacks.
     */
    public final Object lock = new Object();
    public QNCameraEventListener cameraEventListener;

    @CalledByNative
    public VideoTrackCamera() {
        effectProcessor = new RTCVideoProcessor(SELROLIACore.getContext());
        // The effect processor starts with no beauty setting until setBeauty supplies one.
        effectProcessor.setBeautySetting(null);
    }

    @CalledByNative
    public void init(QNCameraFacing facing) {
        this.facing = facing;
    }

    @Override
    public void onFirstFrameAvailable(Size size) {

    }

    @Override
    public void onCameraClosed() {

    }

    @Override
    public void onCameraDisconnected() {
        // Code 23002 goes both to the SDK error report and to the app listener. onCameraError and
        // camera switch failures use 23001 in the same way.
        QNRTCNative.reportSdkError(new PlatformEvent.EventSDKError(23002, "camera error evicted"));
        synchronized (lock) {
            if (cameraEventListener != null) {
                cameraEventListener.onError(23002, "camera error evicted");
            }
        }
    }

    @Override
    public void onCameraError(String description) {
        QNRTCNative.reportSdkError(new PlatformEvent.EventSDKError(23001, description));
        synchronized (lock) {
            if (cameraEventListener != null) {
                cameraEventListener.onError(23001, description);
            }
        }
    }

    @Override
    public void onCameraFreezed(String description) {

    }

    @Override
    public int[] onCameraOpened(List<Size> sizes, List<Integer> framerates) {
        synchronized (lock) {
            if (cameraEventListener != null) {
                // The listener's answer goes back to the camera unchanged. With no listener set,
                // the result is null.
                return cameraEventListener.onCameraOpened(sizes, framerates);
            }
            return null;
        }
    }

    @Override
    public void onCameraOpening(String data) {

    }

    @Override
    @CalledByNative
    public void replaceVideoWithImage(QNImage image) {
        // The dispatcher exists only after the first start, so an image given before then is
        // ignored.
        if (frameDispatcher != null) {
            frameDispatcher.replaceWithImage(image);
        }
    }

    @CalledByNative
    public void setBeauty(QNBeautySetting beauty) {
        if (effectProcessor != null) {
            effectProcessor.setBeautySetting(beauty);
        }
    }

    @CalledByNative
    public void setWaterMark(QNVideoWaterMark watermark) {
        if (effectProcessor != null) {
            effectProcessor.setWatermark(watermark);
        }
    }

    @CalledByNative
    public void setCameraEventListener(QNCameraEventListener listener) {
        Logger.i("VideoTrackCamera", "setCameraVideoCallback()");
        synchronized (lock) {
            cameraEventListener = listener;
        }
    }

    @CalledByNative
    public void setMirror(boolean set) {
        // The flag is stored even when no camera wrapper exists yet. onCapturerStarted applies it
        // later.
        this.mirror = set;
        if (cameraCapturer != null) {
            cameraCapturer.setMirror(set);
        }
    }

    @CalledByNative
    public int getMaxExposureCompensation() {
        if (cameraCapturer == null) {
            Logger.e("VideoTrackCamera", "getMaxExposureCompensation error: video capture is null");
            // Returns 0 when no camera wrapper exists. The wrapper also returns 0 while its inner
            // camera is not yet created.
            return 0;
        }
        return cameraCapturer.getMaxExposureCompensation();
    }

    @CalledByNative
    public int getMinExposureCompensation() {
        if (cameraCapturer == null) {
            Logger.e("VideoTrackCamera", "getMinExposureCompensation error: video capture is null");
            return 0;
        }
        return cameraCapturer.getMinExposureCompensation();
    }

    @CalledByNative
    public void setExposureCompensation(int index) {
        if (cameraCapturer == null) {
            Logger.e("VideoTrackCamera", "setExposureCompensation error: video capture is null");
            return;
        }
        cameraCapturer.setExposureCompensation(index);
    }

    @CalledByNative
    public boolean turnLightOn() {
        if (cameraCapturer == null) {
            Logger.w("VideoTrackCamera", "turnLightOn Error: video capture is null");
            return false;
        }
        // Returns false when no wrapper exists. Otherwise the result is whatever the camera
        // reports for the torch change.
        return cameraCapturer.turnLight(true);
    }

    @CalledByNative
    public boolean turnLightOff() {
        if (cameraCapturer == null) {
            Logger.w("VideoTrackCamera", "turnLightOff Error: video capture is null");
            return false;
        }
        return cameraCapturer.turnLight(false);
    }

    @CalledByNative
    public List<Float> getZooms() {
        if (cameraCapturer == null) {
            Logger.e("VideoTrackCamera", "getZooms error: video capture is null");
            return null;
        }
        // Ratios come as integers in hundredths. For example, [100, 150, 200] becomes [1.0, 1.5,
        // 2.0]. The result replaces zoomValues, which becomes null when the camera reports no
        // list.
        List<Integer> zoomRatio = cameraCapturer.getZoomRatios();
        if (zoomRatio != null) {
            zoomValues = new ArrayList<>(zoomRatio.size());
            for (int i : zoomRatio) {
                zoomValues.add(i / 100.0f);
            }
        } else {
            zoomValues = null;
        }
        Logger.d("VideoTrackCamera", "get zoom values: " + zoomValues);
        return zoomValues;
    }

    @CalledByNative
    public void setZoom(float value) {
        if (cameraCapturer == null) {
            Logger.e("VideoTrackCamera", "setZoom error: video capture is null");
            return;
        }
        if (zoomValues != null) {
            // indexOf compares with Float.equals, so the value must equal a listed entry exactly.
            // With [1.0, 1.5, 2.0], 1.5 sends index 1 to the camera, while 1.49 only logs an
            // error.
            int index = zoomValues.indexOf(value);
            if (index >= 0) {
                cameraCapturer.setZoom(index);
            } else {
                Logger.e("VideoTrackCamera", "setZoom failed, invalid value.");
            }
        } else {
            Logger.e("VideoTrackCamera", "setZoom failed, must call getZooms first.");
        }
    }

    @CalledByNative
    public void switchCamera(QNCameraSwitchResultCallback callback) {
        // The callback, when given, hears of the failure instead of the call failing silently.
        if (cameraCapturer == null) {
            Logger.w("VideoTrackCamera", "Failed to switch camera. video capture is null");
            if (callback != null) {
                callback.onError("video capture is null");
            }
            return;
        }
        Logger.d("VideoTrackCamera", "Switch camera");

        cameraCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean b) {
                // The switch result is reported as a device change, "Front" when the flag is true
                // and "Back" otherwise, and the same flag goes to the callback.
                QNRTCNative.reportEvent(PlatformEvent.PlatformEventType.DeviceChanged, new PlatformEvent.EventDeviceChanged(0,
                        b ? "Front" : "Back"));
                if (callback != null) {
                    callback.onSwitched(b);
                }
            }

            @Override
            public void onCameraSwitchError(String s) {
                // Switch errors are reported with the same code as other camera errors.
                QNRTCNative.reportSdkError(new PlatformEvent.EventSDKError(23001, s));
                if (callback != null) {
                    callback.onError(s);
                }
            }
        });
    }

    @CalledByNative
    public void manualFocus(float x, float y, int width, int height) {
        if (cameraCapturer == null) {
            Logger.w("VideoTrackCamera", "manualFocus Error: video capture is null");
            return;
        }
        cameraCapturer.manualFocus(x, y, width, height);
    }


    @Override
    public void onCapturerStarted(boolean success) {
        Logger.i("VideoTrackCamera", "onCapturerStarted()");
        // The dispatcher is attached whether or not the start succeeded, so that frames and errors
        // it produces come back through forwardFrame and onPushImageError.
        frameDispatcher.attach(this);
        if (success && effectProcessor != null) {
            // Effect initialization happens only on a successful start.
            // onCapturerStoppedInCapturerThread releases it again.
            effectProcessor.init();
        }
        synchronized (lock) {
            if (cameraEventListener != null) {
                cameraEventListener.onCaptureStarted();
            }
        }
        // Reapplies the stored mirror flag now that the camera exists, since setMirror was a no-op
        // on the wrapper before this point.
        setMirror(mirror);
    }

    @Override
    public void onCapturerStopped() {
        Logger.i("VideoTrackCamera", "onCapturerStopped()");
    }

    @Override
    public void onCapturerStoppedInCapturerThread() {
        Logger.i("VideoTrackCamera", "onCapturerStoppedInCapturerThread()");
        synchronized (lock) {
            if (cameraEventListener != null) {
                cameraEventListener.onCaptureStopped();
            }
        }
        // Released on the capture thread after the app listener has heard of the stop, matching
        // init in onCapturerStarted.
        if (effectProcessor != null) {
            effectProcessor.release();
        }
    }

    @Override
    public void onStopRequested() {
        // A stop asked for by the dispatcher takes the same path as a native stop, so the
        // capturing flag stays consistent.
        this.stopCapture();
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
        if (frameDispatcher != null) {
            // Only texture-backed frames reach the dispatcher.
            if (frame.getBuffer() instanceof VideoFrame.TextureBuffer) {
                frameDispatcher.onFrame(frame);
            }
        }
        if (effectProcessor != null) {
            effectProcessor.onFrame(frame);
        }
        synchronized (lock) {
            if (null != frameListener) {
                if (frameStats == null) {
                    // Created lazily on the first frame seen while a frame listener is set.
                    frameStats = new FrameStats();
                }

                // Callback frames are handled as NV21 and passed to the listener as raw bytes.
                // Every other frame is handled as a texture.
                if (frame.isForCallback()) {
                    NV21Buffer buffer = (NV21Buffer) frame.getBuffer();
                    long start = System.currentTimeMillis();
                    frameListener.onYUVFrameAvailable(buffer.getData(), QNVideoFrameType.YUV_NV21,
                            buffer.getWidth(), buffer.getHeight(), frame.getRotation(), frame.getTimestampNs());
                    frameStats.recordYuvTime(System.currentTimeMillis() - start);
                } else {
                    VideoFrame.TextureBuffer buffer = (VideoFrame.TextureBuffer) frame.getBuffer();
                    // The listener receives the transform as a float array. Afterwards, the
                    // possibly changed matrix is written back into the buffer, and the returned
                    // texture id replaces the buffer's own. Later stages therefore use the
                    // listener's output texture.
                    float[] matrix = RendererCommon.convertMatrixFromAndroidGraphicsMatrix(buffer.getTransformMatrix());
                    long start = System.currentTimeMillis();
                    int ret = frameListener.onTextureFrameAvailable(buffer.getTextureId(), QNVideoFrameType.TEXTURE_RGB,
                            buffer.getWidth(), buffer.getHeight(), frame.getRotation(), frame.getTimestampNs(), matrix);
                    frameStats.recordTextureTime(System.currentTimeMillis() - start);
                    buffer.getTransformMatrix().set(RendererCommon.convertMatrixToAndroidGraphicsMatrix(matrix));
                    buffer.setTextureId(ret);
                }

                // A report is sent only when neither recorded time is Long.MAX_VALUE. It carries
                // the sum of the YUV and texture times, and then the stats are reset.
                if (frameStats.getYuvTime() != Long.MAX_VALUE && frameStats.getTextureTime() != Long.MAX_VALUE) {
                    QNRTCNative.reportEvent(PlatformEvent.PlatformEventType.VideoProcessingTime,
                            frameStats.getYuvTime() + frameStats.getTextureTime());
                    frameStats.reset();
                }
            }
        }
        // Callback frames stop here. Only the other frames go on to native through the base class.
        if (!frame.isForCallback()) {
            super.onFrameCaptured(frame);
        }
    }

    @Override
    public void forwardFrame(VideoFrame frame) {
        // Frames handed back by the dispatcher go straight to the base class, bypassing the effect
        // processor and the frame listener.
        super.onFrameCaptured(frame);
    }

    @Override
    public VideoCapturer createCapturer() {
        if (cameraCapturer != null) {
            return cameraCapturer;
        }
        // This object serves as both the camera events handler and the frame observer of the
        // wrapper.
        cameraCapturer = new CameraCapturer(facing, this, this);
        return cameraCapturer;
    }

    @Override
    public void dispose() {
        // Base teardown runs first, so capture is stopped and the dispatcher flushed before the
        // camera wrapper is disposed. effectProcessor is nulled, so later beauty and watermark
        // calls become no-ops.
        super.dispose();
        if (cameraCapturer != null) {
            cameraCapturer.dispose();
        }
        if (effectProcessor != null) {
            effectProcessor.dispose();
            effectProcessor = null;
        }
    }

    @Override
    public void setVideoFrameListener(QNVideoFrameListener listener) {
        synchronized (lock) {
            frameListener = listener;
        }
    }

    @Override
    public void onPushImageError(int code, String info) {
        synchronized (lock) {
            if (cameraEventListener != null) {
                cameraEventListener.onPushImageError(code, info);
            }
        }
    }

    /**
     * VideoCapturer wrapper that creates the real camera capturer lazily on its first
     * startCapture. The observer given to its constructor is wired to that camera, while the
     * observer passed to initialize is ignored.
     */
    private static class CameraCapturer implements VideoCapturer {
        public CameraVideoCapturer.CameraEventsHandler eventsHandler;
        public CapturerObserver observer;
        public QNCameraFacing facing;
        public SurfaceTextureHelper textureHelper;
        public CameraVideoCapturer cameraCapturer;
        public int cameraCount;

        public CameraCapturer(QNCameraFacing facing, CameraVideoCapturer.CameraEventsHandler eventsHandler, CapturerObserver observer) {
            this.facing = facing;
            this.eventsHandler = eventsHandler;
            this.observer = observer;
        }

        @Override
        public void initialize(SurfaceTextureHelper textureHelper, Context context, CapturerObserver observer) {
            Logger.i("VideoTrackCamera", "initialize() inner");
            // Only the helper is kept here, because the camera does not exist until startCapture.
            this.textureHelper = textureHelper;
        }

        @Override
        public void startCapture(int width, int height, int framerate) {
            Logger.i("VideoTrackCamera", "startCapture() inner");
            // If no suitable camera is found, cameraCapturer stays null and this start does
            // nothing further.
            ensureCamera();

            if (cameraCapturer != null) {
                // The outer observer is registered through setCaptureListener. The observer handed
                // to initialize ignores every callback.
                cameraCapturer.setCaptureListener(observer);
                cameraCapturer.initialize(this.textureHelper, SELROLIACore.getContext(), new CapturerObserver() {
                    @Override
                    public void onCapturerStarted(boolean b) {

                    }

                    @Override
                    public void onCapturerStopped() {

                    }

                    @Override
                    public void onCapturerStoppedInCapturerThread() {

                    }

                    @Override
                    public void onFrameCaptured(VideoFrame videoFrame) {

                    }
                });
                cameraCapturer.startCapture(width, height, framerate);
            }
        }

        @Override
        public void stopCapture() throws InterruptedException {
            if (cameraCapturer != null) {
                cameraCapturer.stopCapture();
            }
        }

        @Override
        public void changeCaptureFormat(int width, int height, int framerate) {
            if (cameraCapturer != null) {
                cameraCapturer.changeCaptureFormat(width, height, framerate);
            }
        }

        @Override
        public void dispose() {
            if (cameraCapturer != null) {
                cameraCapturer.dispose();
            }
        }

        @Override
        public boolean isScreencast() {
            return cameraCapturer != null && cameraCapturer.isScreencast();
        }

        public int getMaxExposureCompensation() {
            return cameraCapturer == null ? 0 : cameraCapturer.getMaxExposureCompensation();
        }

        public int getMinExposureCompensation() {
            return cameraCapturer == null ? 0 : cameraCapturer.getMinExposureCompensation();
        }

        public void setExposureCompensation(int value) {
            if (cameraCapturer != null) {
                cameraCapturer.setExposureCompensation(value);
            }
        }

        public List<Integer> getZoomRatios() {
            return cameraCapturer != null ? cameraCapturer.getZoomRatios() : null;
        }

        public void setZoom(int index) {
            if (cameraCapturer != null) {
                cameraCapturer.setZoom(index);
            }
        }

        public void setMirror(boolean set) {
            if (cameraCapturer != null) {
                cameraCapturer.setMirror(set);
            }
        }

        public void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler) {
            // cameraCount is set only once a camera has been looked up, so it stays 0 before the
            // first start. A switch before then reports an error to the handler and returns.
            if (cameraCount < 2) {
                Logger.w("VideoTrackCamera", "Failed to switch camera. The number of camera is less than 2");
                if (handler != null) {
                    handler.onCameraSwitchError("The number of camera is less than 2");
                }
                return;
            }
            if (cameraCapturer != null) {
                cameraCapturer.switchCamera(handler);
            }
        }

        public boolean turnLight(boolean on) {
            return cameraCapturer != null && cameraCapturer.turnLight(on);
        }

        public void manualFocus(float x, float y, int width, int height) {
            if (cameraCapturer != null) {
                cameraCapturer.manualFocus(x, y, width, height);
            }
        }

        public final void ensureCamera() {
            if (cameraCapturer == null) {
                // Camera2 support is only logged. The enumerator used is always Camera1, with its
                // preview callback turned on.
                Logger.d("VideoTrackCamera", "Creating capture is camera2 supported: " + isCamera2Supported());
                Camera1Enumerator enumerator = new Camera1Enumerator(true);
                enumerator.setNeedPreviewCallback(true);
                cameraCapturer = createCameraCapturer(enumerator);
            }
        }

        public final boolean isCamera2Supported() {
            return Camera2Enumerator.isSupported(SELROLIACore.getContext());
        }

        public final CameraVideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
            final String[] deviceNames = enumerator.getDeviceNames();
            // The count is stored before the search so that matchesFacing and switchCamera can use
            // it. With no devices it is 0 and null is returned.
            cameraCount = deviceNames.length;
            if (deviceNames.length == 0) {
                Logger.w("VideoTrackCamera", "Error: no camera!");
                return null;
            } else {
                Logger.i("VideoTrackCamera", "Looking for cameras.");
            }
            // The first device that matches the facing and yields a non-null capturer is used. If
            // none does, the result is null.
            for (String deviceName : deviceNames) {
                if (this.matchesFacing(enumerator, deviceName)) {
                    Logger.d("VideoTrackCamera", "Creating camera capturer.");
                    CameraVideoCapturer capturer = enumerator.createCapturer(deviceName, eventsHandler);
                    if (capturer != null) {
                        return capturer;
                    }
                }
            }

            return null;
        }

        public final boolean matchesFacing(CameraEnumerator enumerator, String cameraName) {
            // With a single camera, take it whatever way it faces
            if (cameraCount == 1) {
                return true;
            }

            // FRONT asks for a front-facing camera, and any other value, null included, asks for a
            // non-front one. For example, with one back and one front camera and facing BACK, the
            // back camera is chosen.
            if (facing == QNCameraFacing.FRONT) {
                return enumerator.isFrontFacing(cameraName);
            } else {
                return !enumerator.isFrontFacing(cameraName);
            }
        }
    }
}
