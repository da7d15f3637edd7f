/*
 * Video kind of local track; it adds no methods.
 */
package com.qiniu.droid.rtc;

public interface QNLocalVideoTrack extends QNLocalTrack {
}
