// Stand-in for the RTC engine's NV21Buffer: a frame in NV21 bytes.
package org.qnwebrtc;

public class NV21Buffer implements VideoFrame.Buffer {
    private final byte[] data;
    private final int width;
    private final int height;
    private final Runnable releaseCallback;
    private int refCount = 1;

    public NV21Buffer(byte[] data, int width, int height, Runnable releaseCallback) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.releaseCallback = releaseCallback;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public synchronized void retain() {
        refCount++;
    }

    @Override
    public synchronized void release() {
        // An extra release just drives the count negative here; WebRTC's NV21Buffer throws
        // IllegalStateException.
        if (--refCount == 0 && releaseCallback != null) {
            releaseCallback.run();
        }
    }
}
