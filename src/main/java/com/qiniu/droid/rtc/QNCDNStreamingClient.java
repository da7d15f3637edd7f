/*
 * Wraps a native CDN streaming client handle and relays its events to a Java listener. On
 * construction it registers itself as the native listener and keeps the returned listener handle
 * so destroy can unregister it before freeing the client. start, stop and destroy are synchronized
 * and act only while the handle is nonzero; after destroy sets it to 0, they only log an error.
 * Native events are re-posted to the main looper and forwarded there.
 */
package com.qiniu.droid.rtc;

import android.os.Handler;
import android.os.Looper;

import util.Logger;

public class QNCDNStreamingClient implements QNCDNStreamingListener {
    public static final String TAG = "QNCDNStreamingClient";

    public QNCDNStreamingListener mCDNStreamingListener;
    public final Handler mMainHandler;
    public long nativeClient;
    public final long nativeCDNStreamingListener;

    public QNCDNStreamingClient(long nativeClient) {
        // A zero handle is refused at once, so every live instance starts with a usable native
        // client.
        if (nativeClient == 0) {
            throw new RuntimeException("Failed to create nativeClient!");
        }
        this.nativeClient = nativeClient;
        Logger.d(TAG, "QNCDNStreamingClient " + nativeClient);
        // The returned value is the native side's listener object, needed later to unregister it.
        this.nativeCDNStreamingListener = nativeSetCDNStreamingListener(nativeClient, this);
        this.mMainHandler = new Handler(Looper.getMainLooper());
    }

    public static native void nativeDestroy(long nativeClient);

    public static native long nativeSetCDNStreamingListener(long nativeClient, QNCDNStreamingListener listener);

    public static native void nativeStart(long nativeClient, QNCDNStreamingConfig config);

    public static native void nativeStop(long nativeClient);

    public static native void nativeUnsetCDNStreamingListener(long nativeClient, long nativeListener);

    /**
     * Zero marks a destroyed or never-valid client; callers skip the native call when this returns
     * false.
     */
    private boolean checkNativeHandle() {
        if (0 != this.nativeClient) {
            return true;
        }
        Logger.e(TAG, "Invalid native handle " + this + "; check !!!");
        return false;
    }

    public synchronized void destroy() {
        if (checkNativeHandle()) {
            // Unregisters the listener before freeing the client, so the native side stops calling
            // into this object before the client is destroyed.
            nativeUnsetCDNStreamingListener(this.nativeClient, this.nativeCDNStreamingListener);
            nativeDestroy(this.nativeClient);
            // Clearing the handle makes a second destroy, or a later start or stop, a logged no-op
            // instead of a call on a freed client.
            this.nativeClient = 0;
        }
        Logger.d(TAG, "destroy");
    }

    @Override // com.qiniu.droid.rtc.QNCDNStreamingListener
    public void onCDNStreamingConnectionStateChanged(QNConnectionState connectionState, int errorCode, String errorMessage) {
        // The listener is read when the posted task runs on the main thread, not when the native
        // event arrives.
        this.mMainHandler.post(() -> handleConnectionStateChanged(connectionState, errorCode, errorMessage));
    }

    @Override // com.qiniu.droid.rtc.QNCDNStreamingListener
    public void onCDNStreamingStats(QNCDNStreamingStats statsReport) {
        this.mMainHandler.post(() -> handleStats(statsReport));
    }

    /**
     * Not synchronized; the new listener gets any event whose posted task has not yet run, and
     * null drops events silently.
     */
    public void setCDNStreamingListener(QNCDNStreamingListener listener) {
        this.mCDNStreamingListener = listener;
    }

    public synchronized void start(QNCDNStreamingConfig config) {
        if (!checkNativeHandle()) {
        } else {
            nativeStart(this.nativeClient, config);
        }
    }

    public synchronized void stop() {
        if (!checkNativeHandle()) {
        } else {
            nativeStop(this.nativeClient);
        }
    }

    private void handleConnectionStateChanged(QNConnectionState connectionState, int errorCode, String errorMessage) {
        if (this.mCDNStreamingListener != null) {
            this.mCDNStreamingListener.onCDNStreamingConnectionStateChanged(connectionState, errorCode, errorMessage);
        }
    }

    private void handleStats(QNCDNStreamingStats statsReport) {
        if (this.mCDNStreamingListener != null) {
            this.mCDNStreamingListener.onCDNStreamingStats(statsReport);
        }
    }
}
