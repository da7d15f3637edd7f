package com.qiniu.droid.rtc;

/**
 * The local track of the microphone.
 */
public interface QNMicrophoneAudioTrack extends QNLocalAudioTrack {
    void setMicrophoneEventListener(QNMicrophoneEventListener listener);
}
