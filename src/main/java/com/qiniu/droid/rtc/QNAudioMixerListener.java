package com.qiniu.droid.rtc;

/**
 * State, progress (in microseconds) and errors of a QNAudioMixer; called on the main thread.
 */
public interface QNAudioMixerListener {
    void onStateChanged(QNAudioMixerState state);

    void onMixing(long currentPositionUs);

    void onError(int errorCode);
}
