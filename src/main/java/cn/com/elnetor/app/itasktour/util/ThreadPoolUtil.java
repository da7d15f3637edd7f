/*
 * Lazily creates one shared pool of six fixed threads that every execute call reuses. The volatile
 * field with double-checked locking lets threads racing on the first call create only one pool.
 */
package cn.com.elnetor.app.itasktour.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 */
public final class ThreadPoolUtil {

    private static volatile ExecutorService executor = null;

    public static Executor getExecutor() {
        if (executor == null) {
            synchronized (ThreadPoolUtil.class) {
                if (executor == null) {
                    executor = Executors.newFixedThreadPool(6);
                }
            }
        }
        return executor;
    }

    public static void execute(Runnable r) {
        getExecutor().execute(r);
    }
}
