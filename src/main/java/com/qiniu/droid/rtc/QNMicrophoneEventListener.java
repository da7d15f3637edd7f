package com.qiniu.droid.rtc;

/**
 * Notified of microphone errors: 23006 when recording can't be set up, 23007 when it fails.
 */
public interface QNMicrophoneEventListener {
    void onError(int errorCode, String message);
}
