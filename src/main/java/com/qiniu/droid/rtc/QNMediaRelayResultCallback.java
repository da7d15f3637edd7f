package com.qiniu.droid.rtc;

import java.util.Map;

import org.qnwebrtc.CalledByNative;

/**
 * 转推结果回调
 */
public interface QNMediaRelayResultCallback {

    /**
     * 结果回调
     *
     * @param roomStateMap 各个房间转推状态回调，参考 QNMediaRelayState
     */
    @CalledByNative
    void onResult(Map<String, QNMediaRelayState> roomStateMap);

    /**
     * 异常回调
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    @CalledByNative
    void onError(int code, String msg);
}
