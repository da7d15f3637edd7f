package com.qiniu.droid.rtc;

import org.qnwebrtc.CalledByNative;

/**
 * 音效混音过程中产生的一系列事件回调
 */
public interface QNAudioEffectMixerListener {

    /**
     * 该方法正在废弃，请使用 onEffectError
     */
    @CalledByNative
    @Deprecated
    void onError(int effectId, String message);

    /**
     * 音效播放错误回调
     *
     * @param effectId：播放错误的 effectId
     * @param errorCode：音效错误码
     * @param message：错误信息
     */
    @CalledByNative
    void onEffectError(int effectId, int errorCode, String message);

    /**
     * 音效正常结束的回调
     *
     * @param effectId：播放结束的 effectId
     */
    @CalledByNative
    void onEffectFinished(int effectId);

}
