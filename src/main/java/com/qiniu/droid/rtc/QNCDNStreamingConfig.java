package com.qiniu.droid.rtc;

import org.qnwebrtc.CalledByNative;

/**
 * CDN 直播推流配置信息类。
 */
public class QNCDNStreamingConfig {
    /**
     * Defaults: QUIC off, 3 reconnects, buffering time 1000 * 5 = 5000. Setters store values
     * without checks, so zero or negative counts reach native code as given.
     */
    public boolean mEnableQuic;
    public String mPublishUrl;

    public int mReconnectCount = 3;
    public int mBufferingTime = 1000 * 5;

    /**
     * Either track may stay null. The getters then hand null to native code.
     */
    public QNLocalAudioTrack mLocalAudioTrack;
    public QNLocalVideoTrack mLocalVideoTrack;

    /**
     * 是否启用 QUIC
     *
     * @return 是否启用 QUIC
     */
    @CalledByNative
    public boolean isEnableQuic() {
        return mEnableQuic;
    }

    /**
     * 设置是否启用 QUIC
     *
     * @return {@link QNCDNStreamingConfig}
     */
    public QNCDNStreamingConfig setEnableQuic(boolean enableQuic) {
        this.mEnableQuic = enableQuic;
        return this;
    }

    /**
     * 获取直播推流地址
     *
     * @return 直播推流地址
     */
    @CalledByNative
    public String getPublishUrl() {
        return mPublishUrl;
    }

    /**
     * 设置直播推流地址
     *
     * @return {@link QNCDNStreamingConfig}
     */
    public QNCDNStreamingConfig setPublishUrl(String publishUrl) {
        this.mPublishUrl = publishUrl;
        return this;
    }

    /**
     * 获取直播推流断开后重连次数
     *
     * @return 直播推流断开后重连次数
     */
    @CalledByNative
    public int getReconnectCount() {
        return mReconnectCount;
    }

    /**
     * 设置直播推流断开后重连次数
     *
     * @return {@link QNCDNStreamingConfig}
     */
    public QNCDNStreamingConfig setReconnectCount(int count) {
        this.mReconnectCount = count;
        return this;
    }

    /**
     * 获取直播推流 Buffering 时间
     *
     * @return 直播推流 Buffering 时间
     */
    @CalledByNative
    public int getBufferingTime() {
        return mBufferingTime;
    }

    /**
     * 设置直播推流 Buffering 时间
     *
     * @return {@link QNCDNStreamingConfig}
     */
    public QNCDNStreamingConfig setBufferingTime(int bufferingTime) {
        this.mBufferingTime = bufferingTime;
        return this;
    }

    /**
     * 获取用于转推到 CDN 的本地音轨 {@link QNLocalAudioTrack}
     *
     * @return 转推到 CDN 的本地音轨 {@link QNLocalAudioTrack}
     */
    @CalledByNative
    public QNLocalAudioTrack getAudioTrack() {
        return mLocalAudioTrack;
    }

    /**
     * 设置用于转推到 CDN 的本地音轨，具体见 {@link QNLocalAudioTrack}
     *
     * @return {@link QNCDNStreamingConfig}
     */
    public QNCDNStreamingConfig setAudioTrack(QNLocalAudioTrack audioTrack) {
        this.mLocalAudioTrack = audioTrack;
        return this;
    }

    /**
     * 获取用于转推到 CDN 的本地视轨 {@link QNLocalVideoTrack}
     *
     * @return 转推到 CDN 的本地视轨 {@link QNLocalVideoTrack}
     */
    @CalledByNative
    public QNLocalVideoTrack getVideoTrack() {
        return mLocalVideoTrack;
    }

    /**
     * 设置用于转推到 CDN 的本地视轨，具体见 {@link QNLocalVideoTrack}
     *
     * @return {@link QNCDNStreamingConfig}
     */
    public QNCDNStreamingConfig setVideoTrack(QNLocalVideoTrack videoTrack) {
        this.mLocalVideoTrack = videoTrack;
        return this;
    }
}
