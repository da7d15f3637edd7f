// Stand-in for the IM SDK's WXUtil: channel helpers. There is no push (TCMS) channel here.
package com.alibaba.mobileim.channel.util;

public class WXUtil {
    public static boolean isTcmsChannelAvail() {
        return false;
    }
}
