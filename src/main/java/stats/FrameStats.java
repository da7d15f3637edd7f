package stats;

/**
 * Time the app's frame listener spent on the last YUV and texture frames; Long.MAX_VALUE until
 * one is recorded.
 */
public class FrameStats {
    public long yuvTime = Long.MAX_VALUE;
    public long textureTime = Long.MAX_VALUE;

    public void recordYuvTime(long time) {
        yuvTime = time;
    }

    public void recordTextureTime(long time) {
        textureTime = time;
    }

    public long getYuvTime() {
        return yuvTime;
    }

    public long getTextureTime() {
        return textureTime;
    }

    public void reset() {
        yuvTime = Long.MAX_VALUE;
        textureTime = Long.MAX_VALUE;
    }
}
