package com.qiniu.droid.rtc;

import org.qnwebrtc.CalledByNative;

/**
 * Publish 结果监听器
 * 可用于回调异步结果
 */
public interface QNPublishResultCallback {

    /**
     * 发布成功
     */
    @CalledByNative
    void onPublished();

    /**
     * 发布失败
     *
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    @CalledByNative
    void onError(int errorCode, String errorMessage);
}
