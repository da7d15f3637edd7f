// Stand-in for the RTC engine's YuvConverter: converts textures to YUV on the GL thread; holds nothing here.
package org.qnwebrtc;

public class YuvConverter {
    public void release() {
    }
}
