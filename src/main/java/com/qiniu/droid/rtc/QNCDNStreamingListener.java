package com.qiniu.droid.rtc;

/**
 * State and statistics of a stream pushed to a CDN.
 */
public interface QNCDNStreamingListener {
    void onCDNStreamingConnectionStateChanged(QNConnectionState connectionState, int errorCode, String errorMessage);

    void onCDNStreamingStats(QNCDNStreamingStats statsReport);
}
