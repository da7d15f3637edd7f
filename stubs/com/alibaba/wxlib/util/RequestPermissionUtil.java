// Stand-in for the IM SDK's RequestPermissionUtil: holds the callback of the pending overlay
// permission request, for the permission screen to answer once.
package com.alibaba.wxlib.util;

public class RequestPermissionUtil {
    private static IWxCallback sCallback;

    public static synchronized IWxCallback getAndClearCallback() {
        IWxCallback callback = sCallback;
        sCallback = null;
        return callback;
    }
}
