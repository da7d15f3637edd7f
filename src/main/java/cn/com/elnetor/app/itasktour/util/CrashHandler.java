/*
 * Installs a process-wide uncaught-exception handler on one shared instance. The crash goes first
 * to an optional listener, then to whichever default handler was installed before init. Call
 * setOnCrashListener and init on getInstance(); calling init a second time does not chain the
 * handler to itself.
 */
package cn.com.elnetor.app.itasktour.util;

import android.content.Context;

/**
 * 未捕获异常的处理：先交给 OnCrashListener（上报崩溃信息），再交还系统原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public interface OnCrashListener {
        void onCrash(Thread thread, Throwable ex);
    }

    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private OnCrashListener listener;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public CrashHandler setOnCrashListener(OnCrashListener listener) {
        this.listener = listener;
        return this;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when this object is already installed keeps defaultHandler from pointing back
        // at it, which would make uncaughtException call itself forever.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Anything the listener throws is swallowed so the previous handler still gets the crash.
        try {
            if (listener != null) {
                listener.onCrash(thread, ex);
            }
        } catch (Throwable ignored) {
        }
        // When no handler existed before init, this method only notifies the listener and returns.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
