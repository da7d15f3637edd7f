package com.qiniu.droid.rtc;

/**
 * An audio or video track of a room, local or remote.
 */
public interface QNTrack {
    String getTag();

    String getTrackID();

    String getUserID();

    boolean isAudio();

    boolean isMuted();

    boolean isVideo();
}
