/*
 * Controls sound effects by the integer id given to createAudioEffect. Start, stop, pause, resume,
 * publish, volume and position each name one effect, and the All variants act on every effect. As
 * a QNAudioFilter it can also be switched on and off.
 */
package com.qiniu.droid.rtc;

/**
 * Mixes sound effects, each by its id, into the published audio.
 */
public interface QNAudioEffectMixer extends QNAudioFilter {
    QNAudioEffect createAudioEffect(int effectID, String filePath);

    boolean start(int effectID);

    boolean stop(int effectID);

    boolean stopAll();

    boolean pause(int effectID);

    boolean resume(int effectID);

    boolean pauseAll();

    boolean resumeAll();

    boolean isPublishEnabled(int effectID);

    void setPublishEnabled(int effectID, boolean enabled);

    float getVolume(int effectID);

    void setVolume(int effectID, float volume);

    void setAllEffectsVolume(float volume);

    long getCurrentPosition(int effectID);
}
