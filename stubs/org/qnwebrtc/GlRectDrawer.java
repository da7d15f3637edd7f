// Stand-in for the RTC engine's GlRectDrawer: draws nothing.
package org.qnwebrtc;

public class GlRectDrawer {
    public void release() {
    }
}
