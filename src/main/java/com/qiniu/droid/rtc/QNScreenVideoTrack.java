package com.qiniu.droid.rtc;

import android.os.Build;

public interface QNScreenVideoTrack extends QNLocalVideoTrack {
    /**
     * Screen capture needs MediaProjection (Android 5.0 and later).
     */
    static boolean isScreenCaptureSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
