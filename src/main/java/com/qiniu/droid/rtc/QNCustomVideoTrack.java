/*
 * Local video track type that adds no methods to QNLocalVideoTrack.
 */
package com.qiniu.droid.rtc;

public interface QNCustomVideoTrack extends QNLocalVideoTrack {
}
