/*
 * Audio kind of local track; it adds no methods.
 */
package com.qiniu.droid.rtc;

public interface QNLocalAudioTrack extends QNLocalTrack {
}
