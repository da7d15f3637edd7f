/*
 * Process-wide counters guarded by the object's lock, so calls from different threads don't lose
 * counts. Each call returns the new streak: success, success, failure returns 1, 2, then 1.
 */
package locationreport;

import android.content.Context;

/**
 * 连续定位成功、连续定位失败的次数；一次成功清零失败计数，反之亦然。
 */
public class ResultStateChecker {

    private static final ResultStateChecker INSTANCE = new ResultStateChecker();
    private int successStreak;
    private int failureStreak;

    public static ResultStateChecker getInstance() {
        return INSTANCE;
    }

    public synchronized int checkOnSuccess(Context context) {
        failureStreak = 0;
        return ++successStreak;
    }

    public synchronized int checkOnFailure(Context context) {
        successStreak = 0;
        return ++failureStreak;
    }
}
