package com.qiniu.droid.rtc;

import org.qnwebrtc.CalledByNative;

/**
 * 自定义音轨配置信息类。
 */
public class QNCustomAudioTrackConfig {
    /**
     * Defaults to the shared STANDARD preset object. All default configs refer to that same
     * instance.
     */
    public QNAudioQuality mAudioQuality = QNAudioQualityPreset.STANDARD;
    public String mTag;

    /**
     * QNCustomAudioTrackConfig 的构造函数。
     */
    public QNCustomAudioTrackConfig() {
        // Delegates with an empty tag, so mTag is never null here.
        this("");
    }

    /**
     * QNCustomAudioTrackConfig 的构造函数。
     *
     * @param tag 音频轨标签
     */
    public QNCustomAudioTrackConfig(String tag) {
        // The tag is stored as given, including null.
        this.mTag = tag;
    }

    /**
     * 获取音质配置信息
     *
     * @return 音质配置信息类 {@link QNAudioQuality}
     */
    @CalledByNative
    public QNAudioQuality getAudioQuality() {
        return mAudioQuality;
    }

    /**
     * 设置音质配置信息
     *
     * @return {@link QNCustomAudioTrackConfig}
     */
    public QNCustomAudioTrackConfig setAudioQuality(QNAudioQuality audioQuality) {
        this.mAudioQuality = audioQuality;
        return this;
    }

    /**
     * 获取音频标识
     *
     * @return 音频标识
     */
    @CalledByNative
    public String getTag() {
        return mTag;
    }
}
