package common;

import android.opengl.GLES20;

import util.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers of the video processors.
 */
public class GlUtils {

    public static FloatBuffer createFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    /**
     * Logs the pending GL error, if any, with the step it followed.
     */
    public static void checkGlError(String step) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Logger.e("GlUtils", step + ": GL error 0x" + Integer.toHexString(error));
        }
    }
}
