package com.qiniu.droid.rtc;

import org.qnwebrtc.CalledByNative;

/**
 * Volume of one user's audio, from 0 to 1. The local user has the empty user id.
 */
public class QNAudioVolumeInfo {
    public String userID;
    public float volume;

    @CalledByNative
    public QNAudioVolumeInfo(String userID, float volume) {
        this.userID = userID;
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }
}
