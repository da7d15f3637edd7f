// Stand-in for the IM SDK's StorageConstant: where the IM SDK keeps its files, folders in the app's
// external storage area.
package com.alibaba.wxlib.config;

import android.os.Environment;

import java.io.File;

public class StorageConstant {
    /** 外部存储根目录 */
    public static final String ROOT = Environment.getExternalStorageDirectory().getPath();

    public static String getFilePath() {
        return ROOT + File.separator + "aliwx";
    }

    public static String getDebugLogcatPath() {
        return getFilePath() + File.separator + "debuglog";
    }

    public static String getReleaseLogcatPath() {
        return getFilePath() + File.separator + "log";
    }
}
