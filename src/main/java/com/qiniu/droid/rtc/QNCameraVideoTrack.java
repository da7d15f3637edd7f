/*
 * Local video track type for the camera; it adds no methods.
 */
package com.qiniu.droid.rtc;

public interface QNCameraVideoTrack extends QNLocalVideoTrack {
}
