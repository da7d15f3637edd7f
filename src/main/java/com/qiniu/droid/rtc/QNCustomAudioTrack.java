/*
 * Local audio track type that adds no methods to QNLocalAudioTrack.
 */
package com.qiniu.droid.rtc;

public interface QNCustomAudioTrack extends QNLocalAudioTrack {
}
