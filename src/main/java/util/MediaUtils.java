package util;

import android.media.MediaMetadataRetriever;

/**
 * Media file facts read through MediaMetadataRetriever.
 */
public class MediaUtils {

    /**
     * Duration of a media file in milliseconds, 0 when it can't be read.
     */
    public static long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : 0;
        } catch (RuntimeException e) {
            Logger.e("MediaUtils", "getDuration failed for " + path + ": " + e.getMessage());
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Logger.e("MediaUtils", "release failed: " + e.getMessage());
            }
        }
    }
}
