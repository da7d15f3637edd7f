// Stand-in for the RTC engine's ThreadUtils: runs a task on a handler's thread and waits for it.
package org.qnwebrtc;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class ThreadUtils {
    public static void invokeAtFrontUninterruptibly(Handler handler, final Runnable callback) {
        if (handler.getLooper() == Looper.myLooper()) {
            callback.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    // A throwing task fails on the handler thread; WebRTC's version instead
                    // rethrows it in the caller.
                    callback.run();
                } finally {
                    done.countDown();
                }
            }
        });
        boolean interrupted = false;
        while (true) {
            try {
                done.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
