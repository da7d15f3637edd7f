package dispatcher;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;

import com.qiniu.droid.rtc.model.QNImage;

import util.Logger;

import org.qnwebrtc.NV21Buffer;
import org.qnwebrtc.VideoFrame;

import java.util.concurrent.TimeUnit;

/**
 * Sends an image in place of a video source's frames: while an image is set, it is pushed to the
 * listener at the source's frame rate on the capture thread.
 */
public class FrameDispatcher {

    public interface Listener {
        /**
         * A frame to send as the source's own.
         */
        void forwardFrame(VideoFrame frame);

        void onPushImageError(int code, String info);

        void onStopRequested();
    }

    /**
     * Reported when the image can't be turned into frames.
     */
    public static final int ERROR_INVALID_IMAGE = 23005;

    public final Handler handler;
    public volatile Listener listener;
    public volatile int framerate = 15;
    public volatile long lastFrameTimestampNs;
    public NV21Buffer imageBuffer;
    public final Runnable pushTask = this::pushImage;

    public FrameDispatcher(Handler handler) {
        this.handler = handler;
    }

    public void attach(Listener listener) {
        this.listener = listener;
    }

    public void setFramerate(int framerate) {
        if (framerate > 0) {
            this.framerate = framerate;
        }
    }

    /**
     * A frame of the source; its timestamp keeps pushed images in step.
     */
    public void onFrame(VideoFrame frame) {
        lastFrameTimestampNs = frame.getTimestampNs();
    }

    /**
     * Starts sending the image in place of the video; null goes back to the video.
     */
    public void replaceWithImage(QNImage image) {
        handler.post(() -> {
            handler.removeCallbacks(pushTask);
            imageBuffer = null;
            if (image == null) {
                return;
            }
            Bitmap bitmap = image.getBitmap();
            if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() < 2 || bitmap.getHeight() < 2) {
                Listener current = listener;
                if (current != null) {
                    current.onPushImageError(ERROR_INVALID_IMAGE, "invalid image");
                }
                return;
            }
            imageBuffer = toNv21(bitmap);
            pushImage();
        });
    }

    public void release() {
        handler.removeCallbacks(pushTask);
        imageBuffer = null;
        listener = null;
    }

    private void pushImage() {
        NV21Buffer buffer = imageBuffer;
        Listener current = listener;
        if (buffer == null) {
            return;
        }
        if (current != null) {
            long lastNs = lastFrameTimestampNs;
            long timestampNs = lastNs != 0
                    ? lastNs + TimeUnit.SECONDS.toNanos(1) / framerate
                    : TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
            lastFrameTimestampNs = timestampNs;
            buffer.retain();
            VideoFrame frame = new VideoFrame(buffer, 0, timestampNs);
            current.forwardFrame(frame);
            frame.release();
        }
        handler.postDelayed(pushTask, 1000 / framerate);
    }

    /**
     * The bitmap, cropped to even width and height, as NV21 (BT.601).
     */
    private static NV21Buffer toNv21(Bitmap bitmap) {
        int width = bitmap.getWidth() & ~1;
        int height = bitmap.getHeight() & ~1;
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] nv21 = new byte[width * height * 3 / 2];
        int uvIndex = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int pixel = argb[j * width + i];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                nv21[j * width + i] = (byte) Math.max(0, Math.min(255, y));
                if ((j & 1) == 0 && (i & 1) == 0) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    nv21[uvIndex++] = (byte) Math.max(0, Math.min(255, v));
                    nv21[uvIndex++] = (byte) Math.max(0, Math.min(255, u));
                }
            }
        }
        Logger.d("FrameDispatcher", "image frame " + width + "x" + height);
        return new NV21Buffer(nv21, width, height, null);
    }
}
