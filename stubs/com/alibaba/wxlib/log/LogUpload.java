// Stand-in for the IM SDK's LogUpload: sends a log file to the IM SDK's log server. There is no
// log server here; the callback (if any) is told it failed.
package com.alibaba.wxlib.log;

import com.alibaba.wxlib.util.IWxCallback;

public class LogUpload {
    public static void uploadIMLog(String fileName, IWxCallback callback) {
        if (callback != null) {
            callback.onError(-1, "no log server");
        }
    }
}
