/*
 * Plays one looping asset sound at a time through a single static MediaPlayer. play stops and
 * releases any previous sound first. Both methods are synchronized on the class, so the shared
 * player is not swapped while in use.
 */
package cn.com.elnetor.app.itasktour.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 循环播放 assets 里的一段声音（如雷达扫描声），与 SoundPlayer 的音效互不影响。
 */
public class AssetSoundPlayer {

    private static MediaPlayer player;

    public static synchronized void play(Context context, String assetName) {
        stop();
        player = new MediaPlayer();
        // The descriptor is closed after prepare; prepare is synchronous and blocks the caller
        // until the player is ready.
        try (AssetFileDescriptor afd = context.getAssets().openFd(assetName)) {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (IOException | IllegalStateException e) {
            // On failure the half-built player is released and cleared, leaving stop() nothing to
            // do.
            e.printStackTrace();
            player.release();
            player = null;
        }
    }

    public static synchronized void stop() {
        if (player != null) {
            // isPlaying can throw in some player states; that is ignored so release still runs.
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
    }
}
