package com.qiniu.droid.rtc;

/**
 * Receives captured video frames before they are sent.
 */
public interface QNVideoFrameListener {
    void onYUVFrameAvailable(byte[] data, QNVideoFrameType type, int width, int height, int rotation, long timestampNs);

    /**
     * The transform matrix may be changed in place; returns the texture to send on (the input id
     * when unchanged).
     */
    int onTextureFrameAvailable(int textureId, QNVideoFrameType type, int width, int height, int rotation, long timestampNs,
                                float[] transformMatrix);
}
