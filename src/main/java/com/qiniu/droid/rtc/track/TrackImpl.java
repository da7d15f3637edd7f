/*
 * Base wrapper over a native track handle that caches the track's ID, user ID, tag, video flag and
 * mute state. The constructor reads all five from native. Each getter refreshes its field while
 * the handle is non-zero and returns the last cached value once destroy has zeroed it. Every read
 * of the handle and the clearing in destroy are synchronized on the instance.
 */
package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNTrack;

import util.Logger;

import org.qnwebrtc.CalledByNative;

public class TrackImpl implements QNTrack {
    public String trackID;
    public String userID;
    public String tag;
    public boolean video;
    public boolean muted;
    /**
     * Zero marks the track as destroyed.
     */
    public volatile long nativeTrack;

    /**
     * Expects a live handle: it reads every cached field from native without checking for zero.
     */
    public TrackImpl(long nativeTrack) {
        this.nativeTrack = nativeTrack;
        trackID = nativeGetTrackID(this.nativeTrack);
        userID = nativeGetUserID(this.nativeTrack);
        tag = nativeGetTag(this.nativeTrack);
        video = nativeIsVideo(nativeTrack);
        muted = nativeIsMuted(nativeTrack);
    }

    public synchronized boolean isAlive() {
        return nativeTrack != 0;
    }

    public synchronized String getLocalID() {
        // After destroy this returns an empty string rather than calling native.
        return nativeTrack != 0 ? nativeGetLocalID(nativeTrack) : "";
    }

    public void logNoNativeTrack() {
        Logger.e("QRTCDroid", "No native track for " + this + " !");
    }

    @CalledByNative
    public synchronized long getNativeTrack() {
        return nativeTrack;
    }

    public synchronized void destroy() {
        // Only forgets the handle; no native call is made here, and the cached fields keep their
        // last values.
        nativeTrack = 0;
    }

    @Override
    public synchronized String getTag() {
        if (nativeTrack != 0) {
            tag = nativeGetTag(nativeTrack);
        }
        return tag;
    }

    @Override
    public synchronized String getTrackID() {
        if (nativeTrack != 0) {
            trackID = nativeGetTrackID(nativeTrack);
        }
        return trackID;
    }

    @Override
    public synchronized String getUserID() {
        if (nativeTrack != 0) {
            userID = nativeGetUserID(nativeTrack);
        }
        return userID;
    }

    @Override
    public synchronized boolean isAudio() {
        if (nativeTrack != 0) {
            video = nativeIsVideo(nativeTrack);
        }
        // Audio is derived as not video, so each track counts as exactly one of the two.
        return !video;
    }

    @Override
    public synchronized boolean isMuted() {
        if (nativeTrack != 0) {
            muted = nativeIsMuted(nativeTrack);
        }
        return muted;
    }

    @Override
    public synchronized boolean isVideo() {
        if (nativeTrack != 0) {
            video = nativeIsVideo(nativeTrack);
        }
        return video;
    }

    public static native boolean nativeIsVideo(long track);

    public static native boolean nativeIsMuted(long track);

    public static native String nativeGetLocalID(long track);

    public static native String nativeGetTag(long track);

    public static native String nativeGetUserID(long track);

    public static native String nativeGetTrackID(long track);
}
