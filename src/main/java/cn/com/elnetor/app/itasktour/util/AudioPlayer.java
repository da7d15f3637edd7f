/*
 * Wraps one MediaPlayer that plays one music-stream source at a time and starts it by itself once
 * it is ready. load resets the player and prepares the new source asynchronously, onPrepared then
 * calls start, and onCompletion marks the track finished so callers can poll isCompleted. release
 * stops and frees the player and drops the reference, after which start does nothing.
 */
package cn.com.elnetor.app.itasktour.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    public MediaPlayer player;
    /*用来标识音乐是否播放完毕*/
    private boolean completed = false;
    /*用来标识音乐资源是否准备完毕可以进行播放*/
    private boolean prepared = false;

    public AudioPlayer() {
        try {
            player = new MediaPlayer();

            // STREAM_MUSIC makes playback follow the media volume rather than the ring or call
            // volume.
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            /*播放完毕的监听*/
            player.setOnCompletionListener(this);
            /*资源准备完毕的监听*/
            player.setOnPreparedListener(this);
        } catch (Exception e) {
            Log.e("mediaPlayer", "error", e);
        }
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }


    public void pause() {
        player.pause();
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    /**
     * @param path 网络资源的 url 或者本地存储中音乐的路径
     */
    public void load(Context activity, String path) {
        try {
            /*创建 uri*/
            Uri uri = Uri.parse(path);
            /*是否播放完毕的标识符*/
            completed = false;
            // reset returns the player to the idle state, so setDataSource is accepted even when
            // an earlier track was loaded or playing.
            player.reset();
            player.setDataSource(activity, uri);
            // Returns at once; playback begins later in onPrepared, not here.
            player.prepareAsync();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }

    }


    public void release() {
        if (player != null) {
            try {
                // stop throws IllegalStateException when the player was never prepared; it is
                // caught so release and the null assignment still run.
                player.stop();
            } catch (IllegalStateException e) {
                Log.e("mediaPlayer", "error", e);
            }
            player.release();
            player = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        completed = true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        start();
    }
}
