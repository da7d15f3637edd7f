/*
 * Collects logging settings (directory, level, tag and maximum file size) that Java callers set
 * and native code reads through the getters. The constructors derive defaults from the Context, so
 * a config is usable without calling any setter.
 */
package com.qiniu.droid.rtc;

import android.content.Context;
import android.os.Environment;

import util.AppInfoHelper;

import org.qnwebrtc.CalledByNative;

public class QNLogConfig {

    public String mTag;
    public QNLogLevel mLogLevel;
    /**
     * Default cap is 3 * 1024 * 1024 = 3,145,728 bytes.
     */
    public long mMaxSizeInBytes = 3 * 1024 * 1024;
    public String mDir;

    public QNLogConfig(Context context) {
        // Delegates with INFO as the level when none is given.
        this(context, QNLogLevel.INFO);
    }

    public QNLogConfig(Context context, QNLogLevel level) {
        // App-specific external storage is used only when media is mounted and getExternalFilesDir
        // returns non-null; otherwise the internal files directory is used, so mDir is always set.
        if ((Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && context.getExternalFilesDir(null) != null)) {
            mDir = context.getExternalFilesDir(null).getPath();
        } else {
            mDir = context.getFilesDir().getAbsolutePath();
        }
        mLogLevel = level;
        mTag = AppInfoHelper.getAppTag(context);
    }

    /**
     * 设置保存日志文件的文件夹路径
     *
     * @param dir 保存日志文件的文件夹路径
     */
    public void setDir(String dir) {
        mDir = dir;
    }

    /**
     * 设置输出日志的日志等级
     *
     * @param level 输出日志的日志等级；不设置时默认为 QNLogLevel.INFO
     */
    public void setLogLevel(QNLogLevel level) {
        mLogLevel = level;
    }

    /**
     * 设置保存日志文件的最大字节数
     *
     * @param size 保存日志文件的最大字节数；不设置时默认为最大 3M
     */
    public void setMaxSizeInBytes(long size) {
        mMaxSizeInBytes = size;
    }

    /**
     * 设置日志 Tag
     *
     * @param tag 输出日志的标签
     */
    public void setTag(String tag) {
        mTag = tag;
    }

    @CalledByNative
    public String getDir() {
        return mDir;
    }

    @CalledByNative
    public QNLogLevel getLogLevel() {
        return mLogLevel;
    }

    @CalledByNative
    public long getMaxSizeInBytes() {
        return mMaxSizeInBytes;
    }

    @CalledByNative
    public String getTag() {
        return mTag;
    }
}
