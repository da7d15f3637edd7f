package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNRemoteTrack;

/**
 * A track of another user, created by the engine.
 */
public class RemoteTrackImpl extends TrackImpl implements QNRemoteTrack {
    public RemoteTrackImpl(long nativeTrack) {
        super(nativeTrack);
    }
}
