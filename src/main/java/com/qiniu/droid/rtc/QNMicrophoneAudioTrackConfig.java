package com.qiniu.droid.rtc;

import org.qnwebrtc.CalledByNative;

public class QNMicrophoneAudioTrackConfig {

    /**
     * Tag is final, so it can only be chosen through a constructor.
     */
    public final String mTag;
    public QNAudioQuality mAudioQuality = QNAudioQualityPreset.STANDARD;

    /**
     * Still read by native code through isCommunicationModeOn although both accessors are
     * deprecated.
     */
    public boolean mCommunicationModeOn = false;

    /**
     * 构造麦克风轨配置
     */
    public QNMicrophoneAudioTrackConfig() {
        this("");
    }

    /**
     * 构造麦克风轨配置
     *
     * @param tag 本地麦克风轨配置 Tag
     */
    public QNMicrophoneAudioTrackConfig(String tag) {
        this.mTag = tag;
    }

    /**
     * 获取本地麦克风轨配置 Tag
     *
     * @return tag 本地麦克风轨配置 Tag
     */
    @CalledByNative
    public String getTag() {
        return mTag;
    }

    /**
     * 获取音频质量
     *
     * @return audioQuality 音频质量
     */
    @CalledByNative
    public QNAudioQuality getAudioQuality() {
        return mAudioQuality;
    }

    /**
     * 获取通信模式是否开启
     *
     * @return communicationModeOn 是否开启通信模式
     * @deprecated 已废弃
     */
    @Deprecated
    @CalledByNative
    public boolean isCommunicationModeOn() {
        return mCommunicationModeOn;
    }

    /**
     * 设置音频质量
     *
     * @param audioQuality 音频质量
     * @return 本地麦克风轨配置类实例
     */
    public QNMicrophoneAudioTrackConfig setAudioQuality(QNAudioQuality audioQuality) {
        // Setters return this so calls can be chained; the quality is not checked for null.
        mAudioQuality = audioQuality;
        return this;
    }

    /**
     * 是否开启通信模式
     *
     * @param enable 是否开启通信模式，默认关闭
     * @return 本地麦克风轨配置类实例
     * @deprecated 已废弃
     */
    @Deprecated
    public QNMicrophoneAudioTrackConfig setCommunicationModeOn(boolean enable) {
        mCommunicationModeOn = enable;
        return this;
    }
}
