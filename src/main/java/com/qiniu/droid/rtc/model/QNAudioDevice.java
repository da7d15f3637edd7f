package com.qiniu.droid.rtc.model;

/**
 * Audio output devices that audio can be routed to.
 */
public enum QNAudioDevice {
    NONE,
    SPEAKER_PHONE,
    EARPIECE,
    WIRED_HEADSET,
    BLUETOOTH
}
