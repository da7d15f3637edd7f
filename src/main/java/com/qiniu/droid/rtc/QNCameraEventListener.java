package com.qiniu.droid.rtc;

import org.qnwebrtc.Size;

import java.util.List;

/**
 * Camera events: 23001 for a camera error, 23002 when another app takes the camera.
 */
public interface QNCameraEventListener {
    /**
     * Given the sizes and frame rates the camera offers; returns the chosen {size index, frame
     * rate index}, or null to let the engine choose.
     */
    int[] onCameraOpened(List<Size> sizes, List<Integer> framerates);

    void onCaptureStarted();

    void onCaptureStopped();

    void onError(int errorCode, String errorMessage);

    void onPushImageError(int errorCode, String errorMessage);
}
