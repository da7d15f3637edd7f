// Stand-in for the IM SDK's FileUtils: file helpers of the IM channel.
package com.alibaba.mobileim.channel.util;

import java.io.File;

public class FileUtils {
    /** 删除目录及其下所有文件 */
    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }
}
