// Stand-in for the RTC engine's VideoProcessor: crops, scales or drops captured frames as the encoder asks.
package org.qnwebrtc;

public interface VideoProcessor extends CapturerObserver {
    class FrameAdaptationParameters {
        public final int cropX;
        public final int cropY;
        public final int cropWidth;
        public final int cropHeight;
        public final int scaleWidth;
        public final int scaleHeight;
        public final long timestampNs;
        public final boolean drop;

        public FrameAdaptationParameters(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth,
                                         int scaleHeight, long timestampNs, boolean drop) {
            this.cropX = cropX;
            this.cropY = cropY;
            this.cropWidth = cropWidth;
            this.cropHeight = cropHeight;
            this.scaleWidth = scaleWidth;
            this.scaleHeight = scaleHeight;
            this.timestampNs = timestampNs;
            this.drop = drop;
        }
    }

    /** The frame to send, or null when it is dropped; frames are not rescaled here. */
    static VideoFrame applyFrameAdaptationParameters(VideoFrame frame, FrameAdaptationParameters parameters) {
        if (parameters == null || parameters.drop) {
            return null;
        }
        frame.retain();
        return new VideoFrame(frame.getBuffer(), frame.getRotation(), parameters.timestampNs);
    }
}
