/*
 * Receives errors from a source mixer as a code with a message.
 */
package com.qiniu.droid.rtc;

public interface QNAudioSourceMixerListener {
    void onError(int errorCode, String message);
}
