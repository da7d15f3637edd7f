/*
 * Runs a Runnable on the main thread and blocks the caller until it finishes. A main-looper
 * Handler carries the task, and wait/notify on this instance signals completion. When called from
 * the main thread, the runnable runs inline.
 */
package com.alibaba.mobileim.utility;

import android.os.Handler;
import android.os.Looper;

public class IMSyncRunInMainThread {

    private Handler mHandler;
    /**
     * Completion flag guarded by this instance's monitor: cleared before posting and set by the
     * posted task.
     */
    private boolean mExecuteFinished;

    public IMSyncRunInMainThread()  {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void syncRun(final Runnable runnable) {
        if(runnable == null)
            return;

        // Running inline avoids posting to the main thread's own queue and then waiting on it
        // forever.
        if(Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            runnable.run();
        } else {
            synchronized (this) {
                mExecuteFinished = false;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                    synchronized (IMSyncRunInMainThread.this) {
                        mExecuteFinished = true;
                        IMSyncRunInMainThread.this.notify();
                    }
                }
            });

            try {
                synchronized (this) {
                    // The loop re-checks the flag after each wake-up. An interrupt ends the wait
                    // early and returns while the task may still be pending.
                    while (!mExecuteFinished){
                        this.wait();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
