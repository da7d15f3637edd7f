// Stand-in for the IM SDK's IMChannel: the IM channel's process-wide settings (debug switch, the
// application, the IM app id). There is no IM server; debug output is off.
package com.alibaba.mobileim.channel;

import android.app.Application;

import com.alibaba.mobileim.YWChannel;

public class IMChannel {
    public static boolean DEBUG = false;

    /** IM 应用 id（0：未设置） */
    public static int sAppId;

    public static Application getApplication() {
        return YWChannel.getApplication();
    }

    public static int getAppId() {
        return sAppId;
    }
}
