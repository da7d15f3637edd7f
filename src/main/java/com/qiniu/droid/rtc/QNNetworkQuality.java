/*
 * Pairs the uplink and downlink network grades reported by native code into one object, which
 * toString prints together.
 */
package com.qiniu.droid.rtc;

import org.qnwebrtc.CalledByNative;

/**
 * 网络质量类
 */
public class QNNetworkQuality {

    /**
     * 上行网络
     */
    public QNNetworkGrade uplinkNetworkGrade;

    /**
     * 下行网络
     */
    public QNNetworkGrade downlinkNetworkGrade;

    /**
     * Both grades are stored as given, without null checks.
     */
    @CalledByNative
    public QNNetworkQuality(QNNetworkGrade uplinkNetworkGrade, QNNetworkGrade downlinkNetworkGrade) {
        this.uplinkNetworkGrade = uplinkNetworkGrade;
        this.downlinkNetworkGrade = downlinkNetworkGrade;
    }

    @Override
    public String toString() {
        return "QNNetworkQuality{" + "uplinkNetworkGrade=" + uplinkNetworkGrade + ", downlinkNetworkGrade=" + downlinkNetworkGrade + '}';
    }
}
