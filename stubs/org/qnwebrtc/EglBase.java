// Stand-in for the RTC engine's EglBase: an EGL context; there is no GL here.
package org.qnwebrtc;

public interface EglBase {
    interface Context {
        long getNativeEglContext();
    }
}
