// Stand-in for the IM SDK's TBSLog: the analytics log, written to the Android log.
package com.alibaba.wxlib.util;

import android.util.Log;

public class TBSLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
