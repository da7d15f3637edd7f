/*
 * Holds the tag, multi-profile flag and encoder config for a custom video track. Setters return
 * the same instance so calls can be chained, and the annotated getters are read by the native
 * layer. There is no capture config, since only encoding settings are kept. An unset encoder
 * config falls back to one built from 640, 480, 20 and 800.
 */
package com.qiniu.droid.rtc;

import org.qnwebrtc.CalledByNative;

/**
 * 自定义视轨配置信息类。
 */
public class QNCustomVideoTrackConfig {
    public String mTag;
    public boolean mMultiProfileEnabled;
    /**
     * A new encoder config object is made for each instance, so changing one config's default does
     * not affect another.
     */
    public QNVideoEncoderConfig mVideoEncoderConfig = new QNVideoEncoderConfig(640, 480, 20, 800);

    /**
     * QNCustomVideoTrackConfig 的构造函数。
     */
    public QNCustomVideoTrackConfig() {
        // Delegates with an empty tag, so getTag returns an empty string rather than null.
        this("");
    }

    /**
     * QNCustomVideoTrackConfig 的构造函数。
     *
     * @param tag 视频轨标签
     */
    public QNCustomVideoTrackConfig(String tag) {
        this.mTag = tag;
    }

    /**
     * 获取编码配置信息
     *
     * @return 编码配置信息类 {@link QNVideoEncoderConfig}
     */
    @CalledByNative
    public QNVideoEncoderConfig getVideoEncoderConfig() {
        return mVideoEncoderConfig;
    }

    /**
     * 设置自定义视轨的编码配置信息
     *
     * @return {@link QNCustomVideoTrackConfig}
     */
    public QNCustomVideoTrackConfig setVideoEncoderConfig(QNVideoEncoderConfig videoEncoderConfig) {
        // Stores the caller's reference, replacing the default. A null is passed through unchanged
        // to the native getter.
        this.mVideoEncoderConfig = videoEncoderConfig;
        return this;
    }

    /**
     * 是否启用多流功能
     *
     * @return 是否启用多流功能
     */
    @CalledByNative
    public boolean isMultiProfileEnabled() {
        return mMultiProfileEnabled;
    }

    /**
     * 设置是否启用多流功能
     *
     * @return {@link QNCustomVideoTrackConfig}
     */
    public QNCustomVideoTrackConfig setMultiProfileEnabled(boolean multiProfileEnable) {
        this.mMultiProfileEnabled = multiProfileEnable;
        return this;
    }

    /**
     * 获取视轨标识
     *
     * @return 视轨标识
     */
    @CalledByNative
    public String getTag() {
        return mTag;
    }
}
