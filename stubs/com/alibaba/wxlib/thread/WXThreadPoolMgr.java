// Stand-in for the IM SDK's WXThreadPoolMgr: the SDK's background threads (one pool for the
// process).
package com.alibaba.wxlib.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WXThreadPoolMgr {
    private static final WXThreadPoolMgr sInstance = new WXThreadPoolMgr();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static WXThreadPoolMgr getInstance() {
        return sInstance;
    }

    public void doAsyncRun(Runnable runnable) {
        executor.execute(runnable);
    }

    /** 第二个参数（优先级）在这里没有区别 */
    public void doAsyncRun(Runnable runnable, boolean priority) {
        executor.execute(runnable);
    }
}
