package com.qiniu.droid.rtc;

/**
 * One audio source of a source mixer.
 */
public interface QNAudioSource {
    int getID();
}
