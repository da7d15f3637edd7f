package com.qiniu.droid.rtc;

/**
 * Mixes audio frames pushed by the app, each under a source id, into the published audio.
 */
public interface QNAudioSourceMixer extends QNAudioFilter {
    QNAudioSource createAudioSource(int sourceID);

    QNAudioSource createAudioSource(int sourceID, boolean enabled);

    boolean isPublishEnabled(int sourceID);

    void setPublishEnabled(int sourceID, boolean enabled);

    float getVolume(int sourceID);

    void setVolume(int sourceID, float volume);

    void setAllSourcesVolume(float volume);

    int pushAudioFrame(int sourceID, QNAudioFrame frame);
}
