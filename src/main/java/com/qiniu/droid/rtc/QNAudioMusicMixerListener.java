package com.qiniu.droid.rtc;

import org.qnwebrtc.CalledByNative;

/**
 * 音乐混音过程中产生的一系列事件回调
 */
public interface QNAudioMusicMixerListener {

    /**
     * 混音音频状态变化回调
     *
     * @param state：返回当前音频混音的状态
     */
    @CalledByNative
    void onStateChanged(QNAudioMusicMixerState state);

    /**
     * 混音音频进度回调
     *
     * @param currentPositionUs：返回当前混音进度，单位为微秒 us
     */
    @CalledByNative
    void onMixing(long currentPositionUs);

    /**
     * 混音音频播放错误回调
     *
     * @param errorCode：错误码
     * @param message：错误信息
     */
    @CalledByNative
    void onError(int errorCode, String message);

}
