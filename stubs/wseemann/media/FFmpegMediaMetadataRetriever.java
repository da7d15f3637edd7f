// Stand-in for FFmpegMediaMetadataRetriever (wseemann.media): the served library is native; this one
// reads metadata and frames through Android's MediaMetadataRetriever, mapping FFmpeg's metadata key
// names to Android's keys.
package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FFmpegMediaMetadataRetriever {
    public static final int OPTION_CLOSEST_SYNC = MediaMetadataRetriever.OPTION_CLOSEST_SYNC;
    public static final String METADATA_KEY_VIDEO_ROTATION = "rotate";

    private static final Map<String, Integer> KEYS = new HashMap<>();

    static {
        KEYS.put("duration", MediaMetadataRetriever.METADATA_KEY_DURATION);
        KEYS.put("rotate", MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        KEYS.put("video_width", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        KEYS.put("video_height", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        KEYS.put("title", MediaMetadataRetriever.METADATA_KEY_TITLE);
        KEYS.put("artist", MediaMetadataRetriever.METADATA_KEY_ARTIST);
        KEYS.put("album", MediaMetadataRetriever.METADATA_KEY_ALBUM);
        KEYS.put("date", MediaMetadataRetriever.METADATA_KEY_DATE);
        KEYS.put("mime_type", MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
    }

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) {
        setDataSource(path, new HashMap<>());
    }

    public void setDataSource(String path, Map<String, String> headers) {
        if (path.startsWith("http://") || path.startsWith("https://")) retriever.setDataSource(path, headers);
        else retriever.setDataSource(path);
    }

    /**
     * Keys outside the nine mapped FFmpeg names give null in this stub, unlike the native library,
     * which looks up any metadata tag FFmpeg reports for the source.
     */
    public String extractMetadata(String key) {
        Integer k = KEYS.get(key);
        return k == null ? null : retriever.extractMetadata(k);
    }

    public Bitmap getFrameAtTime() {
        return retriever.getFrameAtTime();
    }

    public Bitmap getFrameAtTime(long timeUs, int option) {
        return retriever.getFrameAtTime(timeUs, option);
    }

    public void release() {
        try {
            retriever.release();
        } catch (IOException ignored) {
        }
    }
}
