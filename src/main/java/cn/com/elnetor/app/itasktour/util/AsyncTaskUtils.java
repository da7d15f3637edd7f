/*
 * Runs doInBackground on the thread that AppOperator.runOnThread provides, then posts either its
 * result to onSuccess or what it threw to onError on the main looper, so each call ends in exactly
 * one of the two.
 */
package cn.com.elnetor.app.itasktour.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

/**
 * 在后台线程执行 doInBackground，结果或异常回到主线程。
 */
public class AsyncTaskUtils {

    public interface AsyncCallback<T> {
        @Nullable
        T doInBackground() throws Exception;

        void onSuccess(@Nullable T result);

        void onError(Throwable e);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static <T> void execute(final AsyncCallback<T> callback) {
        AppOperator.runOnThread(() -> {
            try {
                final T result = callback.doInBackground();
                MAIN.post(() -> callback.onSuccess(result));
            } catch (final Throwable e) {
                MAIN.post(() -> callback.onError(e));
            }
        });
    }
}
