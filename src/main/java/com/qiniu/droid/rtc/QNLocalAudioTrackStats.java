/*
 * Holds one snapshot of uplink audio statistics (bitrate, round-trip time and loss rate) that
 * native code supplies through the constructor.
 */
package com.qiniu.droid.rtc;

import org.qnwebrtc.CalledByNative;

/**
 * 本地音频轨统计信息类
 */
public class QNLocalAudioTrackStats {

    /**
     * 上行带宽
     */
    public int uplinkBitrate;

    /**
     * 上行 RTT
     */
    public int uplinkRTT;

    /**
     * 上行丢包率
     */
    public int uplinkLostRate;

    /**
     * Values are stored as given, with no range checks.
     */
    @CalledByNative
    public QNLocalAudioTrackStats(int uplinkBitrate, int uplinkRTT, int uplinkLostRate) {
        this.uplinkBitrate = uplinkBitrate;
        this.uplinkRTT = uplinkRTT;
        this.uplinkLostRate = uplinkLostRate;
    }

    @Override
    public String toString() {
        return "QNLocalAudioTrackStats{uplinkBitrate=" + uplinkBitrate + ", uplinkRTT=" + uplinkRTT + ", uplinkLostRate=" + uplinkLostRate + '}';
    }
}
