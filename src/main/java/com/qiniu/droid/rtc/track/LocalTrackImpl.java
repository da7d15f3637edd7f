package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNLocalTrack;
import com.qiniu.droid.rtc.core.QNRTCNative;

import java.util.UUID;

/**
 * A local track: its tag, kind and mute state. The engine reads the mute state for what it sends;
 * the local user's id is empty until the room names it.
 */
public class LocalTrackImpl implements QNLocalTrack {
    public final String trackID = UUID.randomUUID().toString();
    public final String tag;
    public final boolean video;
    public volatile boolean muted;
    public volatile boolean destroyed;

    public LocalTrackImpl(String tag, boolean video) {
        this.tag = tag;
        this.video = video;
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * Takes the track out of every room it was published to.
     */
    @Override
    public void destroy() {
        destroyed = true;
        QNRTCNative.unpublishEverywhere(this);
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String getTrackID() {
        return trackID;
    }

    @Override
    public String getUserID() {
        return "";
    }

    @Override
    public boolean isAudio() {
        return !video;
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    @Override
    public boolean isVideo() {
        return video;
    }
}
