package com.qiniu.droid.rtc;

/**
 * States of a QNAudioMixer.
 */
public enum QNAudioMixerState {
    MIXING,
    PAUSED,
    STOPPED,
    COMPLETED
}
