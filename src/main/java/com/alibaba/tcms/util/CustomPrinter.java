/*
 * Adapts a PrintWriter so that text passed through write(String) goes to logcat at info level
 * under the tag CustomPrinter, instead of into the wrapped writer. startWrite and endWrite bracket
 * a block of such output with blank lines on standard output and a separator line in logcat.
 */
package com.alibaba.tcms.util;

import androidx.annotation.NonNull;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

public class CustomPrinter extends PrintWriter {

    public CustomPrinter(Writer out, boolean autoFlush) {
        super(out, autoFlush);
    }

    public CustomPrinter(OutputStream out) {
        this(out, false);
    }

    public CustomPrinter(OutputStream out, boolean autoFlush) {
        // The byte stream is wrapped in an OutputStreamWriter that uses the default charset, and
        // then buffered.
        this(new BufferedWriter(new OutputStreamWriter(out)), autoFlush);
    }

    /**
     * Check to make sure that the stream has not been closed
     */
    private void ensureOpen() throws IOException {
        // PrintWriter clears its out field on close, so a null out means the printer has been
        // closed.
        if (out == null)
            throw new IOException("Stream closed");
    }

    @Override
    public void write(@NonNull String str) {
        try {
            synchronized (lock) {
                // On a closed printer the IOException is swallowed below, so the string is dropped
                // without any signal to the caller.
                ensureOpen();
                Log.i("CustomPrinter", str);
            }
        } catch (InterruptedIOException x) {
            // Restores the interrupt flag that an interrupted I/O operation signals.
            Thread.currentThread().interrupt();
        } catch (IOException x) {
        }
    }

    public void startWrite() {
        System.out.println();
        System.out.println();
        Log.i("CustomPrinter", "=========================================================");
        System.out.println();
    }

    public void endWrite() {
        System.out.println();
        Log.i("CustomPrinter", "=========================================================");
        System.out.println();
        System.out.println();
    }
}
