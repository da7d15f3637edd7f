/*
 * A VideoSink that passes each incoming frame to two optional targets: the app's frame listener,
 * which only sees texture-backed frames, and a downstream sink. Both fields are volatile and are
 * read once into locals for each frame, so setters or release() on another thread cannot null a
 * target partway through a call.
 */
package render;

import com.qiniu.droid.rtc.QNVideoFrameListener;
import com.qiniu.droid.rtc.QNVideoFrameType;

import org.qnwebrtc.RendererCommon;
import org.qnwebrtc.VideoFrame;
import org.qnwebrtc.VideoSink;

/**
 * Hands a remote track's frames to its view and to the app's frame listener.
 */
public class RemoteVideoRenderer implements VideoSink {
    public volatile VideoSink sink;
    public volatile QNVideoFrameListener frameListener;

    public void setSink(VideoSink sink) {
        this.sink = sink;
    }

    public void setFrameListener(QNVideoFrameListener listener) {
        this.frameListener = listener;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        QNVideoFrameListener listener = frameListener;
        // Frames with other buffer types, such as in-memory YUV buffers, skip the listener but
        // still reach the sink.
        if (listener != null && frame.getBuffer() instanceof VideoFrame.TextureBuffer) {
            VideoFrame.TextureBuffer buffer = (VideoFrame.TextureBuffer) frame.getBuffer();
            // OES textures are reported as TEXTURE_OES; every other texture type maps to
            // TEXTURE_RGB.
            QNVideoFrameType type = buffer.getType() == VideoFrame.TextureBuffer.Type.OES
                    ? QNVideoFrameType.TEXTURE_OES : QNVideoFrameType.TEXTURE_RGB;
            // The buffer's android.graphics.Matrix transform is converted to the array form the
            // listener takes.
            listener.onTextureFrameAvailable(buffer.getTextureId(), type, buffer.getWidth(),
                    buffer.getHeight(), frame.getRotation(), frame.getTimestampNs(),
                    RendererCommon.convertMatrixFromAndroidGraphicsMatrix(buffer.getTransformMatrix()));
        }
        // The listener is called before the sink, so it sees each frame before that frame is
        // rendered.
        VideoSink target = sink;
        if (target != null) {
            target.onFrame(frame);
        }
    }

    /**
     * After this call, incoming frames reach neither target and are dropped without error.
     */
    public void release() {
        sink = null;
        frameListener = null;
    }
}
