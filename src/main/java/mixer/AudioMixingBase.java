/*
 * An abstract contract only; each subclass supplies the behaviour, and setListener attaches a
 * MixingListener for progress and state. setMixingVolume takes separate microphone and music
 * levels, while setPlayVolume takes a single level.
 */
package mixer;

/**
 * Controls for mixing a music file into the microphone.
 */
public abstract class AudioMixingBase {
    public abstract void startMixing(String path, int loopCount);

    public abstract void pause();

    public abstract void resume();

    public abstract void stop(boolean quit);

    public abstract void release();

    public abstract void seekTo(long position);

    public abstract long getPosition();

    public abstract long getDuration();

    public abstract void attachToManager();

    public abstract void setListener(MixingListener listener);

    public abstract void setPlayVolume(float volume);

    public abstract void setMixingVolume(float micVolume, float musicVolume);

    public abstract void setMusicMuted(boolean muted);
}
