// Stand-in for the IM SDK's WXUtil: channel helpers. There is no push (TCMS) channel here.
package com.alibaba.mobileim.channel.util;

import android.os.Looper;

public class WXUtil {
    public static boolean isTcmsChannelAvail() {
        return false;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
