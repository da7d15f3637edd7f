/*
 * Routes log calls to logcat, filtered by one process-wide level, and also to a LogHelper sink.
 * Warnings and errors are also tracked: in the main process through SysUtil's error and warn
 * tracks, and in other processes as low-priority LogTrack events. initLogLevel sets the level and
 * passes it to BaseLog and the native layer; until it runs, the level stays at Log.ERROR, so only
 * e() reaches logcat. writeLogcat prepares a capture directory, prunes old captures and can start
 * a logcat shell process that writes into it.
 */
package com.alibaba.tcms.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.tcms.track.EventTrackManager;
import com.alibaba.tcms.track.LogTrack;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.jnilib.CallJNI;
import com.alibaba.wxlib.log.BaseLog;
import com.alibaba.wxlib.log.LogHelper;
import com.alibaba.wxlib.util.SysUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PushLog {

    public static final int SPECIAL_LEVEL = 255;
    public static final int DEBUG = 3;
    private static final int MAX_LOGAT_FILES = 10;
    /**
     * A lower value means more output, using the android.util.Log constants (VERBOSE 2, DEBUG 3,
     * INFO 4, WARN 5, ERROR 6); a call reaches logcat when sLevel is at most the call's own level.
     */
    private static int sLevel = Log.ERROR;

    public static void initLogLevel(int level) {
        sLevel = level;
        BaseLog.initLogLevel(sLevel);
        try {
            // Native debug output turns on for DEBUG or VERBOSE; level 4 (INFO), for example,
            // sends 0.
            if (sLevel <= DEBUG) {
                CallJNI.java_setDebug(1);
            } else {
                CallJNI.java_setDebug(0);
            }
        } catch (Throwable t) {
            Log.w("PushLog", "TCMPush.java_setDebug error.", t);
        }
    }

    public static int d(String tag, String msg) {
        // LogHelper receives each message whatever sLevel is; only the logcat copy is filtered.
        LogHelper.d(tag, msg, false);
        if (sLevel <= DEBUG && !TextUtils.isEmpty(msg)) {
            return Log.d(tag, msg);
        }
        return 0;
    }

    public static int d(String tag, String msg, Throwable tr) {
        LogHelper.d(tag, msg + " " + tr.getMessage(), false);
        if (sLevel <= DEBUG && !TextUtils.isEmpty(msg)) {
            return Log.d(tag, msg, tr);
        }
        return 0;
    }

    public static int e(String tag, String msg) {
        // Error tracking depends on the process: the main process reports through SysUtil only
        // when UPLOAD_ERROR_LOG is set, and other processes always commit an EVENT_ERROR low
        // event.
        if (SysUtil.isMainProcess()) {
            if (SysUtil.UPLOAD_ERROR_LOG) {
                SysUtil.addErrorTrack(tag, msg, null);
            }
        } else {
            LogTrack.getInstance().commitLowEvent("EVENT_ERROR", 2, msg);
        }
        LogHelper.d(tag, msg, false);
        if (sLevel <= Log.ERROR && !TextUtils.isEmpty(msg)) {
            return Log.e(tag, msg);
        }
        return 0;

    }

    public static int e(String tag, Throwable tr) {
        // With an empty message, the error is still tracked and sent to LogHelper, but the
        // empty-text check keeps it out of logcat.
        return e(tag, "", tr);
    }

    public static int e(String tag, String msg, Throwable tr) {
        LogHelper.d(tag, msg + " " + tr.getMessage(), false);
        if (SysUtil.isMainProcess()) {
            if (SysUtil.UPLOAD_ERROR_LOG) {
                SysUtil.addErrorTrack(tag, msg, tr);
            }
        } else {
            StringWriter sw = null;
            try {
                sw = new StringWriter();
                if (!TextUtils.isEmpty(msg)) {
                    sw.write(msg + " ");
                }
                // Outside the main process, the tracked event carries the message plus the full
                // stack trace.
                tr.printStackTrace(new PrintWriter(sw));
                String error = sw.toString();
                LogTrack.getInstance().commitLowEvent("EVENT_ERROR", 2, error);
            } catch (Exception e) {
                Log.e("crashHandler", e.getMessage());
            } finally {
                try {
                    sw.close();
                } catch (IOException e) {
                }
            }
        }
        if (sLevel <= Log.ERROR && !TextUtils.isEmpty(msg)) {
            return Log.e(tag, msg, tr);
        }
        return 0;
    }

    public static int i(String tag, String msg) {
        LogHelper.d(tag, msg, false);
        if (sLevel <= Log.INFO && !TextUtils.isEmpty(msg)) {
            return Log.i(tag, msg);
        }
        return 0;
    }

    public static int v(String tag, String msg) {
        // Unlike the other levels, verbose messages are not passed to LogHelper.
        if (sLevel <= Log.VERBOSE && !TextUtils.isEmpty(msg)) {
            return Log.v(tag, msg);
        }
        return 0;
    }

    public static int w(String tag, String msg, Throwable tr) {
        LogHelper.d(tag, msg + " " + tr.getMessage(), false);
        if (SysUtil.isMainProcess()) {
            // Warnings are tracked in the main process with no UPLOAD_ERROR_LOG switch.
            SysUtil.addWarnTrack(tag, msg, tr);
        } else {
            LogTrack.getInstance().commitLowEvent("EVENT_WARN", 2, msg);
        }
        if (sLevel <= Log.WARN && !TextUtils.isEmpty(msg)) {
            return Log.w(tag, msg, tr);
        }
        return 0;
    }

    public static int w(String tag, String msg) {
        LogHelper.d(tag, msg, false);
        if (SysUtil.isMainProcess()) {
            SysUtil.addWarnTrack(tag, msg, null);
        } else {
            LogTrack.getInstance().commitLowEvent("EVENT_WARN", 2, msg);
        }
        if (sLevel <= Log.WARN && !TextUtils.isEmpty(msg)) {
            return Log.w(tag, msg);
        }
        return 0;
    }

    private static String[] writeLogcat(Context context, boolean isEnabled) {

        /**
         * 如果没有外部存储卡则存本地
         */

        File pDir = null;
        String sdcardPath = null;
        String cacheDir = null;
        String state = Environment.getExternalStorageState();
        // Prefers the debug logcat path on mounted external storage, adding a logcat subdirectory;
        // otherwise it falls back to a logcat directory under the app's private files.
        if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
            sdcardPath = StorageConstant.getDebugLogcatPath();
            pDir = new File(sdcardPath);

            if (!pDir.exists()) {
                pDir.mkdir();
            }
            cacheDir = pDir.getAbsolutePath() + File.separator + "logcat";

            pDir = new File(cacheDir);
            if (!pDir.exists()) {
                pDir.mkdirs();
            }
        } else {
            pDir = context.getFilesDir();
            cacheDir = pDir.getAbsolutePath() + File.separator + "logcat";

            pDir = new File(cacheDir);
            if (!pDir.exists()) {
                pDir.mkdir();
            }
        }
        String lineCount = " ";
        // When not enabled, -t 10000 dumps the latest 10000 lines and exits; when enabled, logcat
        // keeps running and streams new lines.
        if (!isEnabled) {
            lineCount = " -t 10000 ";
        }

        List<String> commandLine = new ArrayList<>();
        commandLine.add("sh");
        commandLine.add("-c");

        // The capture file is named by the start time to the second, and the same name is returned
        // to the caller.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String dsp = formatter.format(new Date(System.currentTimeMillis()));

        if (pDir != null) {
            File[] fileList = pDir.listFiles();
            // Keeps at most ten captures: sort puts the oldest files first, so with 13 files the 3
            // oldest are deleted before the new capture begins.
            if (fileList != null && fileList.length > 10) {
                sort(fileList);
                int deleteCount = fileList.length - 10;
                for (int i = 0; i < deleteCount; i++) {
                    File currentFile = fileList[i];
                    if (currentFile != null) {
                        currentFile.delete();
                    }
                }
            }

            // -n 10 -r 2048 rotates the output at 2048 KB and keeps up to 10 rotated files; -s *:*
            // captures every tag at every priority.
            String cmd = String.format("logcat " + lineCount + "-f " + pDir.getPath() + System.getProperty("file.separator") + "%s -v threadtime  -s *:* -n 10 -r 2048", dsp);
            commandLine.add(cmd);
        }

        try {
            Process process;
            final boolean isbEnabledLogcatProcess = SysUtil.isbEnableLogcatProcess();
            if (isbEnabledLogcatProcess) {
                // The process starts only if SysUtil enables it; otherwise the method still
                // returns the directory and name, though no file is written.
                process = new ProcessBuilder(commandLine).start();
                if (!isEnabled) {
                    // Blocks until the one-off dump finishes, while a continuous capture is left
                    // running.
                    process.waitFor();
                }
            }
        } catch (IOException e) {
            Log.e("DEBUG", e.getMessage());
            EventTrackManager.getEventTrack().commitEvent("21", null, "runLogcatError", e.getMessage(), null, null, true, null);
            return null;
        } catch (InterruptedException e) {
            Log.e("DEBUG", e.getMessage());
            EventTrackManager.getEventTrack().commitEvent("21", null, "runLogcatError", e.getMessage(), null, null, true, null);
            return null;
        }

        // Returns the directory path and the file name stem; null means that starting or waiting
        // on logcat failed.
        return new String[]{pDir.getPath(), dsp};
    }

    public static void runLogcat(Context context) {
    }

    /**
     * 冒泡排序
     */
    private static void sort(File[] fileArray) {
        for (int i = 0; i < fileArray.length; i++) {
            for (int j = fileArray.length - 1; j > i; j--) {
                if (fileArray[j] != null && fileArray[j - 1] != null) {
                    if (fileArray[j].lastModified() < fileArray[j - 1].lastModified()) {
                        File tempFile = fileArray[j];
                        fileArray[j] = fileArray[j - 1];
                        fileArray[j - 1] = tempFile;
                    }
                }
            }
        }
    }

}
