// Stand-in for the RTC engine's GlShader: a GL program; there is no GL here, so it compiles nothing.
package org.qnwebrtc;

public class GlShader {
    public GlShader(String vertexSource, String fragmentSource) {
    }

    public int getAttribLocation(String label) {
        return -1;
    }

    public int getUniformLocation(String label) {
        return -1;
    }

    public void useProgram() {
    }

    public void release() {
    }
}
