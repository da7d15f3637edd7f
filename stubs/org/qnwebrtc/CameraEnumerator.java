// Stand-in for the RTC engine's CameraEnumerator: lists the cameras and makes capturers for them.
package org.qnwebrtc;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
