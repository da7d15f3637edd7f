/*
 * Runs tasks on a shared cached thread pool, which reuses idle threads and adds new ones without
 * limit, so a task starts at once instead of waiting in a queue.
 */
package cn.com.elnetor.app.itasktour.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程池里执行耗时的小任务（如下载分享缩略图）。
 */
public class AppOperator {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void runOnThread(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
