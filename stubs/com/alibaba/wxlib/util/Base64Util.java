// Stand-in for the IM SDK's Base64Util: user ids as the IM protocol carries them (Base64 of the
// id's UTF-8 text).
package com.alibaba.wxlib.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Util {
    public static String fetchEcodeLongUserId(String longUserId) {
        return Base64.encodeToString(longUserId.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
