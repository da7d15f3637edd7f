/*
 * Returns the absolute path of the app-specific external files directory, or of the internal files
 * directory when getExternalFilesDir returns null; both are app-private and removed on uninstall.
 */
package cn.com.elnetor.app.itasktour.util;

import cn.com.elnetor.app.itasktour.application.TasktourApplication;

import java.io.File;

/**
 * 存储位置：应用在外部存储上的专属目录（无外部存储时用内部目录）。
 */
public class StorageUtils {

    public static String getSdCardPath() {
        File dir = TasktourApplication.getInstance().getExternalFilesDir(null);
        if (dir == null) {
            dir = TasktourApplication.getInstance().getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
