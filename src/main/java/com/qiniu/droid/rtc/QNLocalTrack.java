package com.qiniu.droid.rtc;

/**
 * A track this device captures and may publish.
 */
public interface QNLocalTrack extends QNTrack {
    void setMuted(boolean muted);

    void destroy();
}
