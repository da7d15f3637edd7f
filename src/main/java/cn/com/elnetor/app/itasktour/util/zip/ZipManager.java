/*
 * Extracts a zip file into a directory on a new background thread and posts start, per-entry
 * progress and the result to a main-thread handler. unzip owns the thread and the outcome. doUnzip
 * does the extraction and throws IOException on failure, which unzip turns into onFinish(false,
 * message). The handler runs posts in order, so the caller sees onStart, then progress, then
 * onFinish.
 */
package cn.com.elnetor.app.itasktour.util.zip;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 在后台线程把 zip 包（皮肤包、资源包）解压到目录，在主线程报告进度和结果。
 */
public class ZipManager {

    private static final String TAG = "ZipManager";
    /**
     * Only controls logging; extraction behaves the same either way.
     */
    private static boolean debug;

    public static void debug(boolean enable) {
        debug = enable;
    }

    public static void unzip(final String zipPath, final String destDir, final IZipCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            main.post(callback::onStart);
            try {
                doUnzip(zipPath, destDir, callback, main);
                main.post(() -> callback.onFinish(true, ""));
            } catch (IOException e) {
                if (debug) {
                    Log.e(TAG, "unzip " + zipPath + " failed", e);
                }
                main.post(() -> callback.onFinish(false, e.getMessage()));
            }
        }, "unzip").start();
    }

    private static void doUnzip(String zipPath, String destDir, IZipCallback callback, Handler main) throws IOException {
        File dest = new File(destDir);
        if (!dest.exists() && !dest.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        // Appending the separator makes the prefix check reject sibling paths such as destDir2
        // that merely start with the same text.
        String destCanonical = dest.getCanonicalPath() + File.separator;
        try (ZipFile zip = new ZipFile(zipPath)) {
            // At least 1, so an empty archive cannot cause a division by zero.
            int total = Math.max(1, zip.size());
            int done = 0;
            byte[] buffer = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName());
                // Canonical paths resolve .. segments, so an entry such as ../x that would land
                // outside destDir stops the whole extraction with an IOException.
                if (!out.getCanonicalPath().startsWith(destCanonical)) {
                    throw new IOException("entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // An archive may list a file without its directory entries, so parent folders
                    // are created here too.
                    out.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                        }
                    }
                }
                done++;
                // Integer percentage, e.g. 3 entries give 33, 66, then 100.
                final int progress = done * 100 / total;
                main.post(() -> callback.onProgress(progress));
                if (debug) {
                    Log.d(TAG, "unzipped " + entry.getName());
                }
            }
        }
    }
}
