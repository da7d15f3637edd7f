package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNCustomVideoTrack;

/**
 * A local track with no capture source of its own; the engine stand-in sends no frames.
 */
public class CustomVideoTrackImpl extends LocalTrackImpl implements QNCustomVideoTrack {
    public CustomVideoTrackImpl(String tag) {
        super(tag, true);
    }
}
