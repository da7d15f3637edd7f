/*
 * Counts recent taps. Each started thread adds one to a shared counter and, after sleeping for the
 * window, takes one away, so sIsAlive reads as the number of starts in the last two seconds. A
 * Thread can start only once, so each tap needs a new instance.
 */
package cn.com.elnetor.app.itasktour.util;

/**
 * 连击计数：每次点击 start 一次，sIsAlive 加一，2 秒后减一；所以 sIsAlive 是最近 2 秒内的点击次数
 * （用于隐藏入口，如连点 8 次）。
 */
public class HideClick extends Thread {

    private static final long WINDOW = 2000;

    public static volatile int sIsAlive = 0;

    @Override
    public synchronized void start() {
        // The increment runs on the caller's thread before super.start, so the new count is
        // visible as soon as start returns.
        synchronized (HideClick.class) {
            sIsAlive++;
        }
        super.start();
    }

    @Override
    public void run() {
        try {
            Thread.sleep(WINDOW);
        } catch (InterruptedException ignored) {
        }
        synchronized (HideClick.class) {
            // The guard keeps the counter from going below zero if other code has lowered it.
            if (sIsAlive > 0) {
                sIsAlive--;
            }
        }
    }
}
