/*
 * Gzips one file into another, streaming 8 KB at a time. A missing source does nothing, and a
 * failed run removes the partial target.
 */
package com.alibaba.tcms.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    private static final String TAG = "GzipUtil";
    private static final int BUFFER = 8192;

    /*
    压缩
     */
    public static void compress(File sourcefile, File targetfile) {
        if (!sourcefile.exists()) {
            return;
        }

        BufferedInputStream in = null;
        GZIPOutputStream out = null;
        boolean failed = false;

        try {
            // The target is opened before the source, so if the source cannot be opened, an empty
            // gzip target already exists; the finally block deletes it.
            out = new GZIPOutputStream(new FileOutputStream(targetfile));
            in = new BufferedInputStream(new FileInputStream(sourcefile));

            int count;
            byte data[] = new byte[BUFFER];
            while ((count = in.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }
        } catch (Exception e) {
            failed = true;
            PushLog.e(TAG, e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }

            try {
                if (out != null) {
                    // Closing the gzip stream writes its trailer, so a failure here also marks the
                    // output as unusable.
                    out.close();
                }
            } catch (IOException e) {
                failed = true;
                PushLog.e(TAG, e);
            }

            if (failed && out != null) {
                targetfile.delete();
            }
        }
    }
}
