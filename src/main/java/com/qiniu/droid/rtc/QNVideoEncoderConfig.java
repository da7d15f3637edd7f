package com.qiniu.droid.rtc;

/**
 * Size, frame rate and bitrate (kbps) a video track is encoded at.
 */
public class QNVideoEncoderConfig {
    public final int width;
    public final int height;
    public final int frameRate;
    public final int bitrate;

    public QNVideoEncoderConfig(int width, int height, int frameRate, int bitrate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
    }
}
