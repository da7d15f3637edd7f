// Stand-in for the IM SDK's TBSLog: the analytics log, written to the Android log; its detailed
// output switch is off.
package com.alibaba.wxlib.util;

import android.util.Log;

public class TBSLog {
    public static boolean isOpen = false;

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
