// Stand-in for the IM SDK's StorageConstant: where the IM SDK keeps its files, a folder in the
// app's external storage area.
package com.alibaba.wxlib.config;

import android.os.Environment;

import java.io.File;

public class StorageConstant {
    public static String getFilePath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "aliwx";
    }
}
