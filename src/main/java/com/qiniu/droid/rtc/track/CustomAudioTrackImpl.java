package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNCustomAudioTrack;

/**
 * A local track with no capture source of its own; the engine stand-in sends no frames.
 */
public class CustomAudioTrackImpl extends LocalTrackImpl implements QNCustomAudioTrack {
    public CustomAudioTrackImpl(String tag) {
        super(tag, false);
    }
}
