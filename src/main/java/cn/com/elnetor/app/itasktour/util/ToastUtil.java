/*
 * Shows short toast messages from any thread: every show overload ends in show(Context, String),
 * which calls showNow directly on the main thread or posts it through the MAIN handler otherwise.
 * Since showNow only runs on the main thread, the shared static toast is read and replaced there,
 * and the previous toast is cancelled first.
 */
package cn.com.elnetor.app.itasktour.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.com.elnetor.app.itasktour.application.TasktourApplication;

/**
 * 短提示。可在任意线程调用，总在主线程显示；新提示替换尚未消失的旧提示。
 */
public class ToastUtil {

    private static Toast toast;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(String msg) {
        show(TasktourApplication.getInstance(), msg);
    }

    public static void show(Context context, String msg) {
        if (msg == null || context == null) {
            return;
        }
        // The application context is what gets captured, so a posted lambda never holds the
        // caller's activity.
        final Context app = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(app, msg);
        } else {
            MAIN.post(() -> showNow(app, msg));
        }
    }

    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        show(context, context.getString(resId));
    }

    public static void showToast(String msg) {
        show(msg);
    }

    public static void showInfo(String msg) {
        show(msg);
    }

    public static void showError(String msg) {
        show(msg);
    }

    private static void showNow(Context context, String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
