// Stand-in for the RTC engine's VideoFrame: a frame with its buffer, rotation and timestamp.
package org.qnwebrtc;

import android.graphics.Matrix;

public class VideoFrame {
    public interface Buffer {
        int getWidth();

        int getHeight();

        void retain();

        void release();
    }

    public interface TextureBuffer extends Buffer {
        enum Type { OES, RGB }

        Type getType();

        void setType(Type type);

        int getTextureId();

        void setTextureId(int textureId);

        Matrix getTransformMatrix();
    }

    private final Buffer buffer;
    private final int rotation;
    private final long timestampNs;
    private final boolean forCallback;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this(buffer, rotation, timestampNs, false);
    }

    public VideoFrame(Buffer buffer, int rotation, long timestampNs, boolean forCallback) {
        // Nothing is checked here; WebRTC's constructor throws IllegalArgumentException for a null
        // buffer or a rotation that is not a multiple of 90.
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
        this.forCallback = forCallback;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }

    /** Whether the frame is only for the frame listener, not for sending. */
    public boolean isForCallback() {
        return forCallback;
    }

    public int getRotatedWidth() {
        return rotation % 180 == 0 ? buffer.getWidth() : buffer.getHeight();
    }

    public int getRotatedHeight() {
        return rotation % 180 == 0 ? buffer.getHeight() : buffer.getWidth();
    }

    public void retain() {
        buffer.retain();
    }

    public void release() {
        buffer.release();
    }
}
