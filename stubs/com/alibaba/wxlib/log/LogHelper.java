// Stand-in for the IM SDK's LogHelper: the SDK's log session helper, written to the Android log.
package com.alibaba.wxlib.log;

import android.util.Log;

public class LogHelper {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** 第三个参数（是否写入 logcat 之外的会话）在这里没有区别 */
    public static void d(String tag, String msg, boolean toSession) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
