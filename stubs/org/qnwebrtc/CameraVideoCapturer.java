// Stand-in for the RTC engine's CameraVideoCapturer: a camera as a source of frames.
package org.qnwebrtc;

import java.util.List;

public interface CameraVideoCapturer extends VideoCapturer {
    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        int[] onCameraOpened(List<Size> sizes, List<Integer> framerates);

        void onFirstFrameAvailable(Size size);

        void onCameraClosed();
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);

    void setCaptureListener(CapturerObserver observer);

    int getMaxExposureCompensation();

    int getMinExposureCompensation();

    void setExposureCompensation(int value);

    List<Integer> getZoomRatios();

    void setZoom(int index);

    void setMirror(boolean mirror);

    boolean turnLight(boolean on);

    void manualFocus(float x, float y, int width, int height);
}
