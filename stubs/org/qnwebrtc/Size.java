// Stand-in for the RTC engine's Size: a width and height.
package org.qnwebrtc;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
