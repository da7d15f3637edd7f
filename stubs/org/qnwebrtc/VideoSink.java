// Stand-in for the RTC engine's VideoSink: receives frames.
package org.qnwebrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
