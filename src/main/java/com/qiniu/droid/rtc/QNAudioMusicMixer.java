/*
 * Controls mixing of one music file through start, pause, resume, stop and seek. It also sets
 * music and mixing volumes and a start position. As a QNAudioFilter it can be switched on and off.
 */
package com.qiniu.droid.rtc;

/**
 * Mixes one music file into the published audio.
 */
public interface QNAudioMusicMixer extends QNAudioFilter {
    boolean start();

    boolean start(int countLoop);

    boolean stop();

    boolean pause();

    boolean resume();

    boolean seekTo(long progress);

    boolean isPublishEnabled();

    void setPublishEnabled(boolean enabled);

    float getMusicVolume();

    void setMusicVolume(float volume);

    float getMixingVolume();

    void setMixingVolume(float volume);

    long getCurrentPosition();

    long getStartPosition();

    void setStartPosition(long startPosition);
}
