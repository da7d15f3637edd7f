/*
 * Holds one snapshot of CDN relay push statistics. The native layer builds it through the
 * annotated constructor, and the fields are then read directly or printed by toString.
 */
package com.qiniu.droid.rtc;

import org.qnwebrtc.CalledByNative;

/**
 * 旁路直播推流状态信息统计类。
 */
public class QNCDNStreamingStats {
    /**
     * 音频码率
     */
    public int audioBitrate;

    /**
     * 视频码率
     */
    public int videoBitrate;

    /**
     * 视频帧率
     */
    public int sendVideoFps;

    /**
     * 视频丢帧个数
     */
    public int droppedVideoFrames;

    /**
     * The arguments come in the order fps, video bitrate, audio bitrate, dropped frames, which
     * differs from the order the fields are declared in, so native callers must pass values in
     * this order.
     */
    @CalledByNative
    public QNCDNStreamingStats(int sendVideoFps, int videoBitrate, int audioBitrate, int droppedVideoFrames) {
        this.sendVideoFps = sendVideoFps;
        this.videoBitrate = videoBitrate;
        this.audioBitrate = audioBitrate;
        this.droppedVideoFrames = droppedVideoFrames;
    }

    @Override
    public String toString() {
        return "QNCDNStreamingStats{" +
                "sendVideoFps=" + sendVideoFps +
                ", videoBitrate=" + videoBitrate +
                ", audioBitrate=" + audioBitrate +
                ", droppedVideoFrames=" + droppedVideoFrames +
                "}";
    }
}
