package com.qiniu.droid.rtc;

import org.qnwebrtc.CalledByNative;

/**
 * 直播推流监听器
 */
public interface QNLiveStreamingListener {

    /**
     * 开始直播成功的回调
     *
     * @param streamID 直播 ID
     */
    @CalledByNative
    void onStarted(String streamID);

    /**
     * 停止直播成功的回调
     *
     * @param streamID 直播 ID
     */
    @CalledByNative
    void onStopped(String streamID);

    /**
     * 直播转推布局项已更新的回调
     *
     * @param streamID 直播 ID
     */
    @CalledByNative
    void onTranscodingTracksUpdated(String streamID);

    /**
     * 直播操作失败的回调
     *
     * @param streamID        直播 ID
     * @param errorInfo QNLiveStreamingErrorInfo 类对象
     */
    @CalledByNative
    void onError(String streamID, QNLiveStreamingErrorInfo errorInfo);
}
