/*
 * Receives a camera switch's result: whether the front camera is now used, or an error message.
 */
package com.qiniu.droid.rtc;

public interface QNCameraSwitchResultCallback {
    void onSwitched(boolean isFrontCamera);

    void onError(String errorMessage);
}
