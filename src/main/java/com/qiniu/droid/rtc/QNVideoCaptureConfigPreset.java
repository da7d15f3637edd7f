package com.qiniu.droid.rtc;

/**
 * Preset camera capture configs.
 */
public class QNVideoCaptureConfigPreset {
    public static final QNVideoCaptureConfig CAPTURE_640x480 = new QNVideoCaptureConfig(640, 480, 20);
}
