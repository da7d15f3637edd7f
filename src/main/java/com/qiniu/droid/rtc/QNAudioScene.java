package com.qiniu.droid.rtc;

/**
 * Audio scenes: DEFAULT switches to communication mode once both record and playback run,
 * VOICE_CHAT always uses it, SOUND_EQUALIZE never does.
 */
public enum QNAudioScene {
    DEFAULT,
    VOICE_CHAT,
    SOUND_EQUALIZE
}
