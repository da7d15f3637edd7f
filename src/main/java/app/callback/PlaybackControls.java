/*
 * Media playback controls: volume, seeking, play, pause, duration and release.
 */
package app.callback;

public interface PlaybackControls {

    void setVolume(float volume);

    void seekTo(long milliseconds);

    void play();

    void pause();

    void setDuration(long seekbarDuration);

    void release();
}
