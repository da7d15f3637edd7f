/*
 * Writes SDK log lines to rotating files under the app's files directory and uploads chosen files
 * over HTTP. A single lazily created instance owns a background handler thread. onLogMessage and
 * the other public entry points post work to it, so file creation, rotation, writing and reporting
 * run one after another in post order. Each log file has a paired info file that receives device
 * and app details and room info. Rotation happens when no file is open or the current one reaches
 * 3 MB, and the oldest files beyond the max count are deleted. init must run before logging,
 * because it sets the directory that writes and listings use.
 */
package com.qiniu.droid.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import report.LogReporter;

import util.AppInfoHelper;
import util.FileHelper;
import util.HttpRequest;
import util.JsonHelper;
import util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@Deprecated
public class QNFileLogHelper {

    /**
     * Invoked on the handler thread with the base name of the reported file.
     */
    public interface LogReportCallback {
        void onReportSuccess(String fileName);

        void onReportError(String fileName, String error);
    }

    public static final String TAG = "QNFileLogHelper";
    public static final String LOG_FORMAT = "%s %d %d %s %s: %s";
    public static final String LOG_DIR = "SELROLIALog";
    public static final String LOG_FILE_SUFFIX = ".log";
    /**
     * Equals 3,145,728 bytes. The current file's length is checked against it before each entry,
     * so a file can slightly exceed it by its last entry.
     */
    public static final int LOG_FILE_MAX_SIZE = 1024 * 1024 * 3; /* 3 MB */
    /**
     * Info files are recognised only by containing this string. They are left out of listings and
     * out of the count used for pruning.
     */
    public static final String LOG_INFO_POSTFIX = "qnloginfo";
    public static final String NAME_CONNECTOR = "-";

    /**
     * SimpleDateFormat is not thread-safe. This one is used only on the handler thread, while the
     * time format below is locked in onLogMessage because callers on any thread use it.
     */
    public static final SimpleDateFormat LOG_FILE_DATE_FORMAT = new SimpleDateFormat("MM-dd-HH-mm-ss");
    public static final SimpleDateFormat LOG_TIME_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

    public static final int LOG_MAX_NUM = 3;

    /**
     * Created on first getInstance call and kept for the life of the process.
     */
    public static QNFileLogHelper mInstance = null;

    /**
     * Both streams are opened together at rotation and closed by releaseStream. They are only
     * touched by tasks on the handler thread.
     */
    public FileOutputStream mCurrentOutputStream;
    public FileOutputStream mCurrentInfoOutputStream;
    public File mLogDirPathFile;
    public String mLogDirPath;
    public Context mContext;
    public Handler mLogHelperHandler;
    public File mCurrentLogFile;
    public File mCurrentLogInfoFile;
    public int mPid;
    public boolean mInit;
    public int mLogFileMaxCount = LOG_MAX_NUM;
    public String mUserPathPrefix;
    public boolean mIsLogFileEnabled = true;

    /**
     * Synchronized so concurrent first calls create only one instance and therefore only one
     * handler thread.
     */
    public static synchronized QNFileLogHelper getInstance() {
        if (mInstance == null) {
            mInstance = new QNFileLogHelper();
        }
        return mInstance;
    }

    public QNFileLogHelper() {
        // Every file operation is posted to this thread's handler, so writes and reports never run
        // in parallel.
        HandlerThread handlerThread = new HandlerThread("logHelper");
        handlerThread.start();
        mLogHelperHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * A null context or a second call only logs and returns. mInit goes back to false only through
     * release.
     */
    public void init(Context context) {
        if (context == null) {
            Logger.w(TAG, "Error: context is null!");
            return;
        }
        if (mInit) {
            Logger.e(TAG, "Not allow repeat init!");
            return;
        }
        this.mContext = context.getApplicationContext();
        mPid = android.os.Process.myPid();
        // Logs go to <filesDir>/SELROLIALog.
        mLogDirPath = mContext.getFilesDir().getAbsolutePath() + File.separator + LOG_DIR;
        Logger.d(TAG, "QNFileLogHelper init, log file directory: " + mLogDirPath);
        mLogDirPathFile = new File(mLogDirPath);
        mInit = true;
    }

    /**
     * Only clears the flag so init may run again. Open streams and the handler thread are left as
     * they are.
     */
    public void release() {
        mInit = false;
    }

    /**
     * The prefix is used in the name of the next file created at rotation. Null gives names made
     * of the date only.
     */
    public void setLogFileEnabled(boolean isLogFileEnabled, String userPathPrefix) {
        this.mIsLogFileEnabled = isLogFileEnabled;
        this.mUserPathPrefix = userPathPrefix;
        Logger.d(TAG, "Log file is " + (mIsLogFileEnabled ? "enabled" : "disabled")
                + "; prefix " + mUserPathPrefix);
    }

    /**
     * Takes effect at the next rotation, when pruning compares the file count to this value.
     */
    public void setLogFileMaxCount(int count) {
        this.mLogFileMaxCount = count;
    }

    /**
     * When file logging is disabled, the entry is dropped before anything is posted. The timestamp
     * is taken here on the caller's thread, so it records when the message was logged rather than
     * when the handler writes it.
     */
    public void onLogMessage(String level, String tag, String message, int tid) {
        if (!mIsLogFileEnabled) {
            return;
        }

        String simpleFormatDate;
        synchronized (LOG_TIME_FORMAT) {
            simpleFormatDate = LOG_TIME_FORMAT.format(new Date());
        }
        mLogHelperHandler.post(() -> writeLogEntry(level, tag, message, tid, simpleFormatDate));
    }

    /**
     * Written to the current info stream. If no file pair is open yet, saveOutputStream sees a
     * null stream and the room info is dropped.
     */
    public void setRoomInfoAndSave(String userID, String roomName, String appID) {
        final JSONObject json = new JSONObject();
        JsonHelper.put(json, "user_id", userID);
        JsonHelper.put(json, "room_name", roomName);
        JsonHelper.put(json, "app_id", appID);

        mLogHelperHandler.post(() -> writeRoomInfo(json));
    }

    @WorkerThread
    public void reportLogFileByPath(String filePath, LogReportCallback callback) {
        // A null or empty path only logs and returns, and the callback is not called.
        if (filePath == null || filePath.isEmpty()) {
            Logger.e(TAG, "Bad report path!");
            return;
        }

        mLogHelperHandler.post(() -> reportFileAtPath(filePath, callback));
    }

    @WorkerThread
    public void reportLogFile(String fileName, LogReportCallback callback) {
        if (fileName == null || fileName.isEmpty()) {
            Logger.e(TAG, "Bad report path!");
            return;
        }

        mLogHelperHandler.post(() -> reportLogFileByName(fileName, callback));
    }

    @VisibleForTesting
    public String getLogDir() {
        return mLogDirPath;
    }

    /**
     * Returns log file names sorted oldest first by modification time, with info files skipped. It
     * returns null when FileHelper.listFiles returns null.
     */
    public List<String> getLogFiles() {
        File[] files = FileHelper.listFiles(mLogDirPathFile);
        if (files != null) {
            List<String> fileNames = new ArrayList<>();
            List<File> fileList = Arrays.asList(files);
            Collections.sort(fileList, new FileComparator());
            for (File file : fileList) {
                if (file.getName().contains(LOG_INFO_POSTFIX)) {
                    continue;
                }
                fileNames.add(file.getName());
            }
            return fileNames;
        } else {
            return null;
        }
    }

    /**
     * For "06-01-10-20-30.log", the text before the first ".log" is kept, giving
     * "06-01-10-20-30-qnloginfo.log". A name without ".log" gives null.
     */
    private String getInfoFileName(String filename) {
        if (filename == null || !filename.contains(LOG_FILE_SUFFIX)) {
            return null;
        }
        String result = filename.substring(0, filename.indexOf(LOG_FILE_SUFFIX));
        return result + NAME_CONNECTOR + LOG_INFO_POSTFIX + LOG_FILE_SUFFIX;
    }

    /**
     * The paired info file's content is sent with the log. Only after a successful upload are the
     * streams released, so the next entry opens a new pair, and both files are deleted.
     */
    private void reportLogFileByName(String fileName, LogReportCallback callback) {
        File logFile = new File(mLogDirPath, fileName);

        String infoFileName = getInfoFileName(fileName);
        File logInfoFile = infoFileName == null ? null : new File(mLogDirPath, getInfoFileName(fileName));
        String logInfoContent = null;
        if (logInfoFile != null) {
            logInfoContent = FileHelper.readFile(logInfoFile, true);
        }

        if (reportFileToPandora(logFile, logInfoContent, callback)) {
            releaseStream();
            logFile.delete();
            if (logInfoFile != null) {
                logInfoFile.delete();
            }
            Logger.d(TAG, "After report, delete " + fileName);
        }
    }

    /**
     * Uploads any file by path with no info content and never deletes it, unlike the by-name
     * report.
     */
    private void reportFileAtPath(String filePath, LogReportCallback callback) {
        File file = new File(filePath);
        reportFileToPandora(file, null, callback);
    }

    /**
     * Existence, file type and the encrypted body are checked in turn. Each failure reports its
     * reason to the callback and returns false. The upload counts as successful only when execute
     * returns a non-null string.
     */
    private boolean reportFileToPandora(File logFile, String logInfoContent, LogReportCallback callback) {
        if (!logFile.exists()) {
            if (callback != null) {
                callback.onReportError(logFile.getName(), "File not exist");
            }
            return false;
        }
        Logger.d(TAG, "reportLogFileByPath " + logFile.getName());
        if (!logFile.isFile()) {
            Logger.e(TAG, "Invalid log file path!");
            if (callback != null) {
                callback.onReportError(logFile.getName(), "Invalid log file path!");
            }
            return false;
        }

        boolean result = false;
        String content = LogReporter.getInstance().encrypt(logFile, logInfoContent);
        if (content == null) {
            Logger.e(TAG, "Invalid log file!");
            if (callback != null) {
                callback.onReportError(logFile.getName(), "Invalid log file!");
            }
            return false;
        }

        // Posts the encrypted body to the reporter's URL, with JSON as the content type and gzip
        // as the content encoding.
        HttpRequest request = new HttpRequest("POST", LogReporter.getInstance().getUrl(), content);
        request.setContentType("application/json");
        request.setContentEncoding("gzip");
        String retStr = request.execute(true);

        if (retStr != null) {
            result = true;
            if (callback != null) {
                callback.onReportSuccess(logFile.getName());
            }
        } else {
            Logger.e(TAG, "Upload error for " + logFile.getName() + " : " + request.getErrorMessage());
            if (callback != null) {
                callback.onReportError(logFile.getName(), "Upload error : " + request.getErrorMessage());
            }
        }
        return result;
    }

    /**
     * Setting both files to null forces checkAndSaveFile to open a new file pair on the next
     * entry. A close failure is logged and the files are still cleared.
     */
    private void releaseStream() {
        try {
            if (mCurrentOutputStream != null) {
                mCurrentOutputStream.close();
            }

            if (mCurrentInfoOutputStream != null) {
                mCurrentInfoOutputStream.close();
            }
        } catch (IOException e) {
            Log.e("QRTCDroid", TAG + " release: " + e.getMessage());
        }
        mCurrentLogFile = null;
        mCurrentLogInfoFile = null;
    }

    private void writeRoomInfo(JSONObject json) {
        saveOutputStream(mCurrentInfoOutputStream, json.toString());
    }

    private void writeLogEntry(String level, String tag, String message, int tid, String simpleFormatDate) {
        // The directory is created lazily before each entry. If it cannot be created, the entry is
        // dropped.
        if (!mLogDirPathFile.exists() && !mLogDirPathFile.mkdir()) {
            Log.e("QRTCDroid", TAG + " Can not create dir " + mLogDirPath);
            return;
        }

        checkAndSaveFile(level, tag, message, tid, simpleFormatDate);
    }

    private void checkAndSaveFile(String level, String tag, String message, int tid, String simpleFormatDate) {
        // Rotates when no file is open yet, or when the current file has reached
        // LOG_FILE_MAX_SIZE.
        if (mCurrentLogFile == null || mCurrentLogFile.length() >= LOG_FILE_MAX_SIZE) {
            releaseStream();
            String filePrefix;
            if (mUserPathPrefix != null) {
                // With prefix "p", the name becomes "p-06-01-10-20-30.log" and its info file
                // "p-06-01-10-20-30-qnloginfo.log".
                filePrefix = mUserPathPrefix + NAME_CONNECTOR + LOG_FILE_DATE_FORMAT.format(new Date());
            } else {
                filePrefix = LOG_FILE_DATE_FORMAT.format(new Date());
            }
            mCurrentLogFile = new File(mLogDirPath, filePrefix + LOG_FILE_SUFFIX);
            mCurrentLogInfoFile = new File(mLogDirPath, filePrefix + NAME_CONNECTOR
                    + LOG_INFO_POSTFIX + LOG_FILE_SUFFIX);
            Logger.d(TAG, "new log file path: " + mCurrentLogFile.getAbsolutePath());
            try {
                // If either file cannot be opened, both are released and this entry is dropped.
                // The next entry tries rotation again.
                mCurrentOutputStream = new FileOutputStream(mCurrentLogFile);
                mCurrentInfoOutputStream = new FileOutputStream(mCurrentLogInfoFile);
            } catch (FileNotFoundException e) {
                Log.e("QRTCDroid", TAG + " e: " + e.getMessage());
                releaseStream();
                return;
            }

            // Base info is posted as a new task, so it is written after this entry and after any
            // tasks already queued.
            saveCurrentBaseInfo();
            // Pruning counts log files only, including the one just created. For example, with a
            // max of 3 and 5 log files, the 2 oldest are deleted together with their info files.
            File[] fileArray = mLogDirPathFile.listFiles();
            List<File> list = new ArrayList<>();
            for (File file : fileArray) {
                if (!file.getName().contains(LOG_INFO_POSTFIX)) {
                    list.add(file);
                }
            }
            if (list.size() > mLogFileMaxCount) {
                Collections.sort(list, new FileComparator());
                int deleteCount = list.size() - mLogFileMaxCount;
                for (int i = 0; i < deleteCount; i++) {
                    String infoFileName = getInfoFileName(list.get(i).getName());
                    if (infoFileName != null) {
                        new File(mLogDirPath, infoFileName).delete();
                    }
                    list.get(i).delete();
                }
            }
        }

        // Newlines are removed so each entry stays on one line in the form "time pid tid level
        // tag: message".
        String logEntry = String.format(LOG_FORMAT, simpleFormatDate, mPid, tid, level, tag, message.replace("\n", ""));
        saveOutputStream(mCurrentOutputStream, logEntry);
    }

    /**
     * Collects app, SDK, device and OS details for the info file of the newly opened pair.
     */
    private void saveCurrentBaseInfo() {
        final JSONObject json = new JSONObject();
        JsonHelper.put(json, "bundle_id", AppInfoHelper.getBundleId(mContext));
        JsonHelper.put(json, "app_version", AppInfoHelper.getAppVersion(mContext));
        JsonHelper.put(json, "sdk_version", "6.1.0-e6177b0");
        JsonHelper.put(json, "device_model", AppInfoHelper.getDeviceModel());
        JsonHelper.put(json, "os_platform", "Android");
        JsonHelper.put(json, "os_version", AppInfoHelper.getOsVersion());

        mLogHelperHandler.post(() -> writeBaseInfo(json));
    }

    private void writeBaseInfo(JSONObject json) {
        saveOutputStream(mCurrentInfoOutputStream, json.toString());
    }

    /**
     * A null stream or null content is ignored. A newline is appended, and write errors are logged
     * rather than thrown.
     */
    private void saveOutputStream(FileOutputStream outputStream, String content) {
        if (outputStream != null && content != null) {
            try {
                outputStream.write((content + "\n").getBytes());
            } catch (IOException e) {
                Log.e("QRTCDroid", TAG + " e: " + e.getMessage());
            }
        }
    }

    /**
     * Sorts in ascending last-modified order, so index 0 is the oldest file. Pruning relies on
     * this to delete from the front.
     */
    private class FileComparator implements Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            return Long.compare(file1.lastModified(), file2.lastModified());
        }
    }
}
