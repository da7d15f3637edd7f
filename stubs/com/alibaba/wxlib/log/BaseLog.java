// Stand-in for the IM SDK's BaseLog: the base library's log, written to the Android log.
package com.alibaba.wxlib.log;

import android.util.Log;

import com.alibaba.wxlib.util.IWxCallback;

public class BaseLog {
    /** 级别交给 Android 日志，这里不记 */
    public static void initLogLevel(int level) {
    }

    /** 上传日志：没有日志服务器，回调（若有）得到失败 */
    public static void uploadIMLog(String fileName, IWxCallback callback) {
        LogUpload.uploadIMLog(fileName, callback);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
