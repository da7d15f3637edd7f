package com.qiniu.droid.rtc;

import org.qnwebrtc.CalledByNative;

/**
 * 直播推流配置类
 */
public class QNLiveStreamingConfig {

    /**
     * Public fields and setters are interchangeable; neither validates, so null or empty values
     * reach native code unchanged.
     */
    public String mStreamID;
    public String mUrl;

    /**
     * 获取直播 ID
     *
     * @return 直播 ID
     */
    @CalledByNative
    public String getStreamID() {
        return mStreamID;
    }

    /**
     * 获取推流地址
     *
     * @return 推流地址
     */
    @CalledByNative
    public String getUrl() {
        return mUrl;
    }

    /**
     * 设置直播 ID
     *
     * @param streamID 直播 ID
     */
    public void setStreamID(String streamID) {
        mStreamID = streamID;
    }

    /**
     * 设置推流地址
     *
     * @param url 推流地址
     */
    public void setUrl(String url) {
        mUrl = url;
    }
}
