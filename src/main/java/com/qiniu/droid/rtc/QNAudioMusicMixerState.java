package com.qiniu.droid.rtc;

/**
 * States of music mixing.
 */
public enum QNAudioMusicMixerState {
    IDLE,
    MIXING,
    PAUSED,
    STOPPED,
    COMPLETED
}
