// Stand-in for the RTC engine's GlTextureFrameBuffer: there is no GL here, so it holds no texture (id 0).
package org.qnwebrtc;

public class GlTextureFrameBuffer {
    private int width;
    private int height;

    public GlTextureFrameBuffer(int pixelFormat) {
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getFrameBufferId() {
        return 0;
    }

    public int getTextureId() {
        return 0;
    }

    public void release() {
    }
}
