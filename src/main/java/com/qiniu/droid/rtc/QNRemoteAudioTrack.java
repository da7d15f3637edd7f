/*
 * Audio kind of remote track; it adds no methods.
 */
package com.qiniu.droid.rtc;

public interface QNRemoteAudioTrack extends QNRemoteTrack {
}
