package com.qiniu.droid.rtc;

import org.qnwebrtc.CalledByNative;

/**
 * 切换连麦角色的回调接口
 */
public interface QNClientRoleResultCallback {
    /**
     * The annotation sits above the doc comment but still applies to onResult, which native code
     * invokes.
     */
    @CalledByNative
    /**
     * 切换成功的回调
     *
     * @param role 当前角色
     */
    void onResult(QNClientRole role);

    /**
     * Same here: native code invokes onError.
     */
    @CalledByNative
    /**
     * 切换失败的回调
     *
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    void onError(int errorCode, String errorMessage);
}
