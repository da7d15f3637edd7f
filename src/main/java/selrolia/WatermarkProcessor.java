/*
 * Draws a QNVideoWaterMark bitmap as a textured, alpha-blended quad into whatever framebuffer is
 * bound, sized and placed relative to the video frame and adjusted for the frame's rotation and
 * mirroring. draw reads mirroring from the frame's texture matrix, builds a vertex matrix for
 * placement and a texture matrix for orientation, lets setupProgram compile the shader and create
 * the texture on first use, and uploads the bitmap only when needsUpload is set and the bitmap
 * differs from the last one uploaded. setWatermark and setNeedsUpload only set fields, with
 * needsUpload volatile so the drawing thread sees the request. releaseResources deletes the
 * shader, texture and cached bitmap so the next draw rebuilds them.
 */
package selrolia;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.qiniu.droid.rtc.model.QNVideoWaterMark;

import util.AppInfoHelper;
import common.GlUtils;
import util.Logger;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import org.qnwebrtc.GlShader;
import org.qnwebrtc.GlUtil;
import org.qnwebrtc.RendererCommon;

public class WatermarkProcessor {

    /**
     * Null until the first setupProgram, and null again after releaseResources, which triggers a
     * rebuild.
     */
    public GlShader shader;
    /**
     * Uniform and attribute locations, looked up once each time the shader is built.
     */
    public int vertexMatrixLocation;
    public int texMatrixLocation;
    public int textureLocation;
    public int opacityLocation;
    public int positionAttrib;
    public int texCoordAttrib;
    /**
     * GL texture holding the uploaded bitmap; 0 before setupProgram creates it and after
     * releaseResources.
     */
    public int textureId;
    /**
     * Copy of the last uploaded bitmap, kept only so the next bitmap can be compared with sameAs.
     */
    public Bitmap watermarkBitmap;

    public final FloatBuffer positionBuffer;
    public final FloatBuffer texCoordBuffer;

    public QNVideoWaterMark watermark;
    /**
     * Volatile so a request from setWatermark or setNeedsUpload is seen by the drawing thread.
     */
    public volatile boolean needsUpload = false;

    public WatermarkProcessor() {
        // Four corners in triangle-strip order covering all of clip space from -1 to 1; the vertex
        // matrix shrinks and moves them.
        float[] vertices = new float[]{
                -1.f, -1.f, // Bottom left.
                1.f, -1.f, // Bottom right.
                -1.f, 1.f, // Top left.
                1.f, 1.f, // Top right.
        };

        positionBuffer = GlUtils.createFloatBuffer(vertices);
        // Texture coordinates pair one to one with the corners above, mapping the whole bitmap
        // onto the quad.
        float[] texCoords = new float[]{
                0.f, 0.f, // Bottom left.
                1.f, 0.f, // Bottom right.
                0.f, 1.f, // Top left.
                1.f, 1.f, // Top right.
        };
        texCoordBuffer = GlUtils.createFloatBuffer(texCoords);
    }

    /**
     * Builds the clip-space transform for the quad and needs a non-null watermark, which draw
     * checks. Because every step is pre-applied, later translations act before the scale, so their
     * offsets are divided by the scale to come out in clip units.
     */
    public final Matrix computeWatermarkMatrix(int width, int height,
                                               int rotation, boolean flipY, boolean flipX) {
        float x = watermark.getX();
        float y = watermark.getY();
        int wmkWidth = watermark.getWidth();
        int wmkHeight = watermark.getHeight();
        float relativeSize = watermark.getRelativeSize();
        // Scales are the watermark's share of the frame per axis; on sideways rotations X uses
        // watermark height over frame height and Y uses watermark width over frame width. For
        // example, 320x180 on 1280x720 at rotation 0 gives 0.25 and 0.25.
        Matrix matrix = new Matrix();
        // watermark size relative to the frame
        float watermarkXScale = isSideways(rotation)
                ? (wmkHeight * 1.f / height) : (wmkWidth * 1.f / width);
        float watermarkYScale = isSideways(rotation)
                ? (wmkWidth * 1.f / width) : (wmkHeight * 1.f / height);
        // calculate matrix
        if (relativeSize > 0) {
            // A positive relativeSize multiplies both scales, so 0.25 with relativeSize 0.5
            // becomes 0.125.
            watermarkXScale *= relativeSize;
            watermarkYScale *= relativeSize;
        }
        // Puts the shrunken quad against the clip corner (-1, 1); with scale 0.25 it spans x from
        // -1 to -0.5 and y from 0.5 to 1.
        matrix.preTranslate(-(1.0f - watermarkXScale), 1.0f - watermarkYScale);
        matrix.preScale(watermarkXScale, watermarkYScale);
        // do rotate&flip
        if (rotation == 90) {
            // For 90 and 270 degrees y drives the horizontal offset and x the vertical, with the
            // anchor corner and signs chosen by rotation and flipY; flipX is not used in these
            // branches.
            if (flipY) {
                matrix.preTranslate(y * 2.f * (1.0f / watermarkXScale),
                        x * -2.f * (1.0f / watermarkYScale));
            } else {
                matrix.preTranslate(0, -2.0f * (1.0f - watermarkYScale) * (1.0f / watermarkYScale));
                matrix.preTranslate(y * 2.f * (1.0f / watermarkXScale),
                        x * 2.f * (1.0f / watermarkYScale));
            }
        } else if (rotation == 270) {
            if (flipY) {
                matrix.preTranslate(2.0f * (1.0f - watermarkXScale) * (1.0f / watermarkXScale),
                        -2.0f * (1.0f - watermarkYScale) * (1.0f / watermarkYScale));
                matrix.preTranslate(y * -2.f * (1.0f / watermarkXScale),
                        x * 2.f * (1.0f / watermarkYScale));
            } else {
                matrix.preTranslate(2.0f * (1.0f - watermarkXScale) * (1.0f / watermarkXScale), 0);
                matrix.preTranslate(y * -2.f * (1.0f / watermarkXScale),
                        x * -2.f * (1.0f / watermarkYScale));
            }
        } else {
            // Every other rotation uses x to the right and y downward from the anchor corner by
            // default.
            float fy = -1, fx = 1;
            if (flipY) {
                fy = 1;
                // With flipY the anchor moves to the bottom edge and y is measured upward.
                matrix.preTranslate(0, -2.0f * (1.0f - watermarkYScale) * (1.0f / watermarkYScale));
            }
            if (flipX) {
                fx = -1;
                // With flipX the anchor moves to the right edge and x is measured leftward.
                matrix.preTranslate(2.0f * (1.0f - watermarkXScale) * (1.0f / watermarkXScale), 0);
            }

            // Offsets are twice x and y in clip units, so x=0.1 and y=0.2 move the quad 0.2 right
            // and 0.4 down when neither flip is set.
            matrix.preTranslate(fx * 2.f * x * (1.0f / watermarkXScale),
                    fy * 2.f * y * (1.0f / watermarkYScale));
        }
        return matrix;
    }

    /**
     * Rotates texture coordinates about the centre (0.5, 0.5), flips vertically unless flipY is
     * set and horizontally when flipX is set. With pre-applied steps a coordinate is moved to a
     * centre origin, flipped in X, flipped in Y, rotated, then moved back.
     */
    public final Matrix computeTextureMatrix(int rotationDegrees, boolean flipY, boolean flipX) {
        Matrix matrix = new Matrix();
        matrix.preTranslate(0.5f, 0.5f);
        matrix.preRotate(rotationDegrees % 360);
        if (!flipY) {
            matrix.preScale(1.f, -1.f);
        }
        if (flipX) {
            matrix.preScale(-1.f, 1.f);
        }
        matrix.preTranslate(-0.5f, -0.5f);
        return matrix;
    }

    /**
     * Draws into the currently bound framebuffer and does nothing without a watermark. width and
     * height are the rotated frame size and textureMatrix is the frame's own, from which mirroring
     * is read.
     */
    public void draw(int width, int height, int rotationDegrees, Matrix textureMatrix) {
        if (watermark == null) {
            return;
        }

        // Mirroring counts only when the matrix scale is exactly -1.
        boolean flipY = isMirroredY(textureMatrix);
        boolean flipX = isMirroredX(textureMatrix);
        Matrix watermarkMatrix = computeWatermarkMatrix(width, height, rotationDegrees, flipY, flipX);
        Matrix texMatrix = computeTextureMatrix(rotationDegrees, flipY, flipX);

        setupProgram(watermarkMatrix, texMatrix);
        // The upload comes after setupProgram, since that call creates textureId on first use and
        // uploadWatermark writes into it.
        if (needsUpload) {
            needsUpload = false;
            // Passes the unrotated size: a 720x1280 rotated frame at 90 degrees asks for a
            // 1280x720 bitmap.
            if (!uploadWatermark(
                    isSideways(rotationDegrees) ? height : width,
                    isSideways(rotationDegrees) ? width : height)) {
                // Restores the request so the next frame retries, and skips drawing this frame.
                needsUpload = true;
                return;
            }
        }

        GlUtils.checkGlError("draw start");

        // bind texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureLocation, 0);
        GlUtils.checkGlError("bind texture.");
        // Colour is blended as premultiplied "over" (source plus destination times one minus
        // source alpha); the result keeps the source alpha.
        GLES20.glBlendEquationSeparate(GLES20.GL_FUNC_ADD, GLES20.GL_FUNC_ADD);
        GLES20.glBlendFuncSeparate(GLES20.GL_ONE,
                GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ZERO);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Four strip vertices form the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlUtils.checkGlError("Draw watermark");
        // Blending and the texture binding are turned off so later GL drawing is not affected.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Compiles the shader and creates the texture only on the first call after construction or
     * releaseResources; every call then binds the program, sets opacity and both matrices, and
     * points the two attributes at the quad buffers.
     */
    public final void setupProgram(Matrix watermarkMatrix, Matrix textureMatrix) {
        if (shader == null) {
            String vertexShader =
                    "uniform mat4 tex_mat;\n"
                            + "uniform mat4 vex_mat;\n"
                            + "attribute vec4 aPosition;\n"
                            + "attribute vec4 aTextureCoord;\n"
                            + "varying vec2 vTextureCoord;\n"
                            + "\n"
                            + "void main() {\n"
                            + "    gl_Position = vex_mat *aPosition;\n"
                            + "    vTextureCoord = (tex_mat * aTextureCoord).xy;\n"
                            + "}\n";

            // Multiplies colour and alpha alike by uOpacity, which fits the premultiplied blend
            // set in draw.
            String fragmentShader =
                    "precision mediump float;\n"
                            + "varying vec2 vTextureCoord;\n"
                            + "uniform sampler2D uTexture;\n"
                            + "uniform float uOpacity;\n"
                            + "\n"
                            + "void main() {\n"
                            + "    gl_FragColor = texture2D(uTexture, vTextureCoord) * uOpacity;\n"
                            + "}\n";
            shader = new GlShader(vertexShader, fragmentShader);
            textureLocation = shader.getUniformLocation("uTexture");
            opacityLocation = shader.getUniformLocation("uOpacity");
            positionAttrib = shader.getAttribLocation("aPosition");
            vertexMatrixLocation = shader.getUniformLocation("vex_mat");
            texMatrixLocation = shader.getUniformLocation("tex_mat");
            texCoordAttrib = shader.getAttribLocation("aTextureCoord");

            textureId = GlUtil.generateTexture(GLES20.GL_TEXTURE_2D);
        }

        shader.useProgram();

        // Converts the 0 to 255 alpha to 0 to 1, so 128 gives about 0.502.
        GLES20.glUniform1f(opacityLocation, watermark.getAlpha() / 255.0f);
        // write watermark positions to shader
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false,
                RendererCommon.convertMatrixFromAndroidGraphicsMatrix(textureMatrix), 0);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false,
                RendererCommon.convertMatrixFromAndroidGraphicsMatrix(watermarkMatrix), 0);
        // Two floats per vertex, tightly packed, so stride is 0.
        GLES20.glVertexAttribPointer(
                positionAttrib, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        // write watermark tex coords
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        GLES20.glVertexAttribPointer(
                texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
    }

    /**
     * Any new watermark, including null, flags the texture for re-upload.
     */
    public void setWatermark(QNVideoWaterMark watermark) {
        this.watermark = watermark;
        this.needsUpload = true;
    }

    public void setNeedsUpload(boolean needsUpload) {
        this.needsUpload = needsUpload;
    }

    public boolean hasWatermark() {
        // A watermark counts only when it reports itself valid through isValidate.
        return watermark != null && watermark.isValidate();
    }

    /**
     * Java's % keeps the sign, so 450 gives 90 and counts as sideways, while -90 stays -90 and
     * does not.
     */
    public final boolean isSideways(int rotation) {
        rotation = rotation % 360;
        return rotation == 90 || rotation == 270;
    }

    /**
     * Asks the watermark for a bitmap at the given size and uploads it only when it differs from
     * the last upload by sameAs; returns true whether or not it uploaded, and false, uploading
     * nothing, when there is no watermark or no bitmap.
     */
    public final boolean uploadWatermark(int width, int height) {
        if (watermark == null) {
            Logger.error("RTCWaterMarkProcessor", "no settings for watermarkTexture");
            return false;
        }

        Bitmap src = watermark.getWatermarkBitmap(width, height);
        if (src == null) {
            Logger.error("RTCWaterMarkProcessor", "no resources for watermarkTexture");
            return false;
        }

        if (watermarkBitmap == null || !src.sameAs(watermarkBitmap)) {
            // A copy is kept because src is recycled below.
            watermarkBitmap = src.copy(src.getConfig(), false);
            ByteBuffer buffer = AppInfoHelper.bitmapToBuffer(src);
            // Binds textureId, which setupProgram must already have created.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, src.getWidth(), src.getHeight(), 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            GlUtils.checkGlError("upload image");
            Logger.info("RTCWaterMarkProcessor", "upload " + src.getWidth() + "x" + src.getHeight());
        }

        // src is recycled in both branches; only the copy survives for the next comparison.
        if (!src.isRecycled()) {
            src.recycle();
        }
        return true;
    }

    public final boolean isMirroredX(final Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only an exact -1 counts, so a scale of -0.5 is not treated as mirrored.
        return values[Matrix.MSCALE_X] == -1;
    }

    /**
     * Clears shader and textureId so the next draw recreates them. needsUpload is not set here;
     * RTCVideoProcessor.init sets it so the new texture gets filled.
     */
    public void releaseResources() {
        if (shader != null) {
            shader.release();
            shader = null;
        }

        // GL texture ids start at 1, so 0 means no texture to delete.
        if (textureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }

        // Dropping the cached copy makes the next upload always happen, refilling the new texture.
        if (watermarkBitmap != null && !watermarkBitmap.isRecycled()) {
            watermarkBitmap.recycle();
            watermarkBitmap = null;
        }
        Logger.debug("RTCWaterMarkProcessor", "release()");
    }

    public final boolean isMirroredY(final Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // Same exact -1 test as isMirroredX, applied to the Y scale.
        return values[Matrix.MSCALE_Y] == -1;
    }
}
