// Stand-in for the RTC engine's CapturerObserver: told when a capturer starts, stops and captures a frame.
package org.qnwebrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onCapturerStoppedInCapturerThread();

    void onFrameCaptured(VideoFrame frame);
}
