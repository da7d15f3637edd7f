package com.qiniu.droid.rtc;

/**
 * Options of a screen-sharing track: its tag.
 */
public class QNScreenVideoTrackConfig {
    public String mTag;

    public QNScreenVideoTrackConfig() {
        this("");
    }

    public QNScreenVideoTrackConfig(String tag) {
        this.mTag = tag;
    }

    public String getTag() {
        return mTag;
    }
}
