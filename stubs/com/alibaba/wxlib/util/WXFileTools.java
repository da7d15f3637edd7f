// Stand-in for the IM SDK's WXFileTools: file helpers (whether external storage is usable, sizes
// for the log).
package com.alibaba.wxlib.util;

import android.os.Environment;

import java.util.Locale;

public class WXFileTools {
    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 如 "512B"、"12.5K"、"3.2M" */
    public static String bytes2KOrM(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1fK", bytes / 1024f);
        }
        return String.format(Locale.US, "%.1fM", bytes / (1024f * 1024f));
    }
}
