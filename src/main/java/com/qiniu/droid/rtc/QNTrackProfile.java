package com.qiniu.droid.rtc;

/**
 * Quality layers of a multi-profile video track.
 */
public enum QNTrackProfile {
    LOW,
    MEDIUM,
    HIGH
}
