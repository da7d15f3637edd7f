package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNScreenVideoTrack;

/**
 * A local track with no capture source of its own; the engine stand-in sends no frames.
 */
public class ScreenVideoTrackImpl extends LocalTrackImpl implements QNScreenVideoTrack {
    public ScreenVideoTrackImpl(String tag) {
        super(tag, true);
    }
}
