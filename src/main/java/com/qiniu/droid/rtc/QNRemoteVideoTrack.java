package com.qiniu.droid.rtc;

public interface QNRemoteVideoTrack extends QNRemoteTrack {
    boolean isMultiProfileEnabled();

    /**
     * Shows the track in the view; null stops showing it.
     */
    void play(QNRenderView renderView);

    void setProfile(QNTrackProfile trackProfile);

    void setVideoFrameListener(QNVideoFrameListener listener);
}
