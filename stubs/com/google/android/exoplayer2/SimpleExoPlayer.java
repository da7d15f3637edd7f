// Stand-in for ExoPlayer's SimpleExoPlayer: a player that plays nothing. Prepared, it reports
// buffering and then (on the main looper) ready, and playing while asked to play; its position
// stays at the point it was sought to, fully buffered.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This stub plays nothing and ignores the context its builder is given; ExoPlayer's builder uses
 * the context to set up the renderers and other parts that do the playing.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long position;

    SimpleExoPlayer() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    @Override
    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void setState(int newState) {
        boolean wasPlaying = isPlaying();
        if (state != newState) {
            state = newState;
            for (Listener listener : listeners) {
                listener.onPlaybackStateChanged(newState);
            }
        }
        if (wasPlaying != isPlaying()) {
            for (Listener listener : listeners) {
                listener.onIsPlayingChanged(isPlaying());
            }
        }
    }

    public void prepare() {
        setState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_BUFFERING) {
                    setState(STATE_READY);
                }
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        boolean wasPlaying = isPlaying();
        this.playWhenReady = playWhenReady;
        if (wasPlaying != isPlaying()) {
            for (Listener listener : listeners) {
                listener.onIsPlayingChanged(isPlaying());
            }
        }
    }

    public boolean isPlaying() {
        return playWhenReady && state == STATE_READY;
    }

    public void seekTo(long positionMs) {
        position = positionMs;
    }

    public void stop() {
        setState(STATE_IDLE);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        setState(STATE_IDLE);
        listeners.clear();
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public long getCurrentPosition() {
        return position;
    }

    @Override
    public long getBufferedPosition() {
        return position;
    }
}
