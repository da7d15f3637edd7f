package com.qiniu.droid.rtc;

/**
 * Notified with the local user's up- and downlink quality while in a room.
 */
public interface QNNetworkQualityListener {
    void onNetworkQualityNotified(QNNetworkQuality networkQuality);
}
