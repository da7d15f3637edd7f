/*
 * Plays asset files through one shared MediaPlayer. Each play stops and resets it, loads the asset
 * by file descriptor, prepares it synchronously and starts it. play, stop and getPlayer are
 * synchronized on the class, so a stop from another thread cannot land in the middle of setup.
 * playAudio and playSound are aliases of play.
 */
package cn.com.elnetor.app.itasktour.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 播放 assets 里的音效和背景音乐，同一时间只放一个；新的播放会停掉上一个。
 */
public class SoundPlayer {

    private static MediaPlayer player;

    public static synchronized MediaPlayer getPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
        return player;
    }

    public static synchronized void play(Context context, String assetName) {
        stop();
        MediaPlayer mp = getPlayer();
        // openFd works only for assets stored uncompressed in the package; otherwise it throws
        // IOException and nothing plays.
        try (AssetFileDescriptor afd = context.getAssets().openFd(assetName)) {
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mp.prepare();
            mp.start();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            // Reset returns the player to the idle state, so the next play can call setDataSource
            // again.
            mp.reset();
        }
    }

    public static void playAudio(Context context, String assetName) {
        play(context, assetName);
    }

    public static void playSound(Context context, String assetName) {
        play(context, assetName);
    }

    public static synchronized void stop() {
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (IllegalStateException ignored) {
            }
            // reset runs even when nothing is playing, because setDataSource throws unless the
            // player is idle.
            player.reset();
        }
    }
}
