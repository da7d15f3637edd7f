// Stand-in for the RTC engine's VideoFrameDrawer: draws nothing.
package org.qnwebrtc;

public class VideoFrameDrawer {
    public void drawFrame(VideoFrame frame, GlRectDrawer drawer) {
    }

    public void release() {
    }
}
