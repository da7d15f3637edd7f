package com.qiniu.droid.rtc;

/**
 * Network quality grades, from unknown to poor.
 */
public enum QNNetworkGrade {
    INVALID,
    EXCELLENT,
    GOOD,
    FAIR,
    POOR
}
