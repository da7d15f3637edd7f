/*
 * Frame formats a video frame listener gets: NV21 byte arrays or GL textures.
 */
package com.qiniu.droid.rtc;

public enum QNVideoFrameType {
    YUV_NV21,
    TEXTURE_RGB,
    TEXTURE_OES
}
