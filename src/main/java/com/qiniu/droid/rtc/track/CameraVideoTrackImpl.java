package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNCameraVideoTrack;

/**
 * A local track with no capture source of its own; the engine stand-in sends no frames.
 */
public class CameraVideoTrackImpl extends LocalTrackImpl implements QNCameraVideoTrack {
    public CameraVideoTrackImpl(String tag) {
        super(tag, true);
    }
}
