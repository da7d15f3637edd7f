package com.qiniu.droid.rtc;

/**
 * Size and frame rate a camera captures at.
 */
public class QNVideoCaptureConfig {
    public final int width;
    public final int height;
    public final int frameRate;

    public QNVideoCaptureConfig(int width, int height, int frameRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }
}
