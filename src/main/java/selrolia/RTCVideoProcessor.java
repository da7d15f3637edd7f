/*
 * Acts as a video sink that rewrites each incoming GL texture frame in place: it renders the frame
 * into its own RGBA framebuffer, through the BeautyFilter when one exists or as a plain copy
 * otherwise, draws any watermark on top, then points the frame's buffer at that framebuffer
 * texture marked as RGB. Beauty settings are only stored and flagged dirty when set, and are
 * pushed to the filter at the start of the next processed frame. init creates and configures the
 * filter and asks the watermark to re-upload; release frees the GL objects and zeroes the cached
 * size so the next frame resizes the framebuffer. dispose only sets the disabled flag, after which
 * onFrame ignores frames.
 */
package selrolia;

import android.content.Context;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.WorkerThread;

import beauty.BeautyFilter;

import com.qiniu.droid.rtc.QNBeautySetting;
import com.qiniu.droid.rtc.model.QNVideoWaterMark;

import util.AppInfoHelper;
import util.FeatureManager;
import util.Logger;

import org.qnwebrtc.GlRectDrawer;
import org.qnwebrtc.GlTextureFrameBuffer;
import org.qnwebrtc.TextureBufferImpl;
import org.qnwebrtc.VideoFrame;
import org.qnwebrtc.VideoFrameDrawer;
import org.qnwebrtc.VideoSink;
import org.qnwebrtc.YuvConverter;

public class RTCVideoProcessor implements VideoSink {

    public final Context context;
    /**
     * Set by dispose and never cleared in this class; once true, onFrame drops every frame.
     */
    public boolean disabled = false;

    /**
     * Size the framebuffer was last given; a mismatch with an incoming frame triggers a resize,
     * and release zeroes both so the next frame resizes again.
     */
    public int frameWidth;
    public int frameHeight;

    public final GlTextureFrameBuffer frameBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);

    /**
     * Volatile so a write from another thread is seen by the frame thread; processTexture clears
     * it before applying, so a setting stored during that apply stays flagged for the next frame.
     */
    public volatile boolean settingDirty = false;
    public QNBeautySetting beautySetting;

    public final WatermarkProcessor watermarkProcessor = new WatermarkProcessor();

    public final VideoFrameDrawer frameDrawer;
    public final GlRectDrawer rectDrawer;
    public final YuvConverter yuvConverter;

    /**
     * Null unless init created it; processTexture chooses the filter path or the plain-copy path
     * on this.
     */
    public BeautyFilter beautyFilter;

    public RTCVideoProcessor(Context context) {
        this.context = context;
        frameDrawer = new VideoFrameDrawer();
        rectDrawer = new GlRectDrawer();
        yuvConverter = new YuvConverter();
    }

    /**
     * Only marks the processor disabled; no GL resources are freed here, that is done by release.
     */
    public void dispose() {
        Logger.debug("RTCVideoProcessor", "dispose()");
        if (disabled) {
            return;
        }
        disabled = true;
    }

    /**
     * Stores the setting without touching GL; it reaches the filter at the next processTexture
     * that has a beauty filter.
     */
    public void setBeautySetting(QNBeautySetting setting) {
        Logger.debug("RTCVideoProcessor", "setBeautySetting()");
        beautySetting = setting;
        settingDirty = true;
    }

    public void setWatermark(QNVideoWaterMark watermark) {
        watermarkProcessor.setWatermark(watermark);
    }

    /**
     * 对输入的纹理帧进行美颜和水印处理
     *
     * @param in 输入
     */
    @WorkerThread
    public final void processTexture(VideoFrame in) {
        // onFrame only calls this for texture buffers, so the cast holds on that path.
        VideoFrame.TextureBuffer inBuf = (VideoFrame.TextureBuffer) in.getBuffer();
        int frameWidth = inBuf.getWidth();
        int frameHeight = inBuf.getHeight();
        int inTexId = inBuf.getTextureId();
        if (beautyFilter != null) {
            // Applied here, on the thread that runs the GL work, rather than in setBeautySetting.
            if (settingDirty) {
                settingDirty = false;
                applyBeautySetting(beautySetting);
            }
            // For example, a 1280x720 frame after 640x480 ones reallocates the framebuffer texture
            // and tells the filter the new size before anything is drawn.
            if (this.frameWidth != frameWidth || this.frameHeight != frameHeight) {
                this.frameWidth = frameWidth;
                this.frameHeight = frameHeight;
                frameBuffer.setSize(this.frameWidth, this.frameHeight);
                beautyFilter.onSizeChanged(context.getApplicationContext(),
                        this.frameWidth, this.frameHeight);
                Logger.debug("RTCVideoProcessor", "texture for beauty " + frameBuffer.getTextureId());
            }

            int frameBufferTexId = frameBuffer.getTextureId();
            // When the framebuffer has no texture (id 0), the frame is passed on unchanged.
            if (frameBufferTexId != 0) {
                // Bound so that both the filter output and the watermark land in frameBuffer's
                // texture.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFrameBufferId());
                beautyFilter.process(inTexId, frameWidth, frameHeight, frameBufferTexId);
                // Drawn after the filter so the watermark sits on top and is not itself filtered.
                if (watermarkProcessor.hasWatermark()) {
                    watermarkProcessor.draw(in.getRotatedWidth(), in.getRotatedHeight(),
                            in.getRotation(), inBuf.getTransformMatrix());
                }
                // -- flush to framebuffer.
                GLES20.glFlush();
                // Restores the default framebuffer so later GL work does not write into this
                // texture.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                // Reads and discards any pending GL error so it is not picked up by later checks.
                GLES20.glGetError();
                // Hand on the framebuffer texture as an RGB buffer
                inBuf.setType(VideoFrame.TextureBuffer.Type.RGB);
                // The frame now refers to frameBuffer's texture, which the next processed frame
                // draws over and release frees.
                inBuf.setTextureId(frameBufferTexId);
            }
        } else {
            // Without a filter only the framebuffer needs resizing.
            if (this.frameWidth != frameWidth || this.frameHeight != frameHeight) {
                this.frameWidth = frameWidth;
                this.frameHeight = frameHeight;
                frameBuffer.setSize(this.frameWidth, this.frameHeight);
            }

            int frameBufferTexId = frameBuffer.getTextureId();
            if (frameBufferTexId != 0) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFrameBufferId());
                // Wraps the input as an OES texture with an identity matrix, and the frame below
                // uses rotation 0, so drawFrame copies it into the framebuffer without applying
                // the input's transform or rotation.
                TextureBufferImpl textureBuffer = new TextureBufferImpl(this.frameWidth, this.frameHeight,
                        VideoFrame.TextureBuffer.Type.OES, inBuf.getTextureId(),
                        new Matrix(), new Handler(Looper.myLooper()), yuvConverter, null);
                // Keeps the original timestamp on the temporary frame.
                VideoFrame videoFrame = new VideoFrame(textureBuffer, 0, in.getTimestampNs());
                frameDrawer.drawFrame(videoFrame, rectDrawer);
                if (watermarkProcessor.hasWatermark()) {
                    watermarkProcessor.draw(in.getRotatedWidth(), in.getRotatedHeight(),
                            in.getRotation(), inBuf.getTransformMatrix());
                }
                // -- flush to framebuffer.
                GLES20.glFlush();
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glGetError();
                // Hand on the framebuffer texture as an RGB buffer
                inBuf.setType(VideoFrame.TextureBuffer.Type.RGB);
                inBuf.setTextureId(frameBufferTexId);
            }
        }
    }

    /**
     * Creates a new filter whenever FeatureManager.isEnabled(true) returns true, then resets and
     * configures it from AppInfoHelper.
     */
    public void init() {
        if (FeatureManager.isEnabled(true)) {
            Logger.info("RTCVideoProcessor", "using the built-in fb");
            beautyFilter = new BeautyFilter();
        }
        // With the flag off, a filter left from an earlier init is still reset and reconfigured
        // here.
        if (beautyFilter != null) {
            beautyFilter.reset();
            beautyFilter.init(context.getApplicationContext(), AppInfoHelper.getFilterConfig(context), 0);
            // The filter stays enabled unless AppInfoHelper reports filtering disabled for this
            // context.
            beautyFilter.setEnabled(!AppInfoHelper.isFilterDisabled(context));
            GLES20.glGetError();
        }
        // Ensures the next watermark draw uploads its bitmap into a texture again.
        watermarkProcessor.setNeedsUpload(true);
    }

    /**
     * Maps a QNBeautySetting onto the filter; a null or disabled setting sets all three values to
     * 0. Whiten is capped at 1 then halved, so 1.6 gives 0.5 and 0.6 gives 0.3; the smooth level
     * is raised to at least 0.01; redden passes through. Needs a non-null beautyFilter, which
     * processTexture checks before calling.
     */
    public final void applyBeautySetting(QNBeautySetting setting) {
        float grade = 0;
        float intensity = 0;
        float sharpen = 0;

        if (null != setting && setting.isEnabled()) {
            float whitenning = setting.getWhiten();
            if (whitenning > 1.0f) {
                whitenning = 1.0f;
            }

            whitenning /= 2.0f;
            grade = whitenning;

            intensity = setting.getRedden();
            sharpen = setting.getSmoothLevel();
            if (sharpen < 0.01f) {
                sharpen = 0.01f;
            }
        }
        beautyFilter.setWhiten(grade);
        beautyFilter.setRedden(intensity);
        beautyFilter.setSmoothLevel(sharpen);

    }

    /**
     * Frees the GL objects held here; the filter is only reset and stays assigned, and the zeroed
     * size makes the next processed frame call setSize again.
     */
    public void release() {
        if (beautyFilter != null) {
            beautyFilter.reset();
            GLES20.glGetError();
        }

        frameBuffer.release();

        watermarkProcessor.releaseResources();

        yuvConverter.release();
        rectDrawer.release();
        frameDrawer.release();
        frameWidth = 0;
        frameHeight = 0;
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        // A disposed processor leaves frames untouched.
        if (disabled) {
            return;
        }
        if (!(videoFrame.getBuffer() instanceof VideoFrame.TextureBuffer)) {
            // Only texture buffers are processed.
            return;
        }
        processTexture(videoFrame);
    }
}
