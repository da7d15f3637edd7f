package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.core.QNRTCNative;

import util.Logger;

import java.util.Arrays;

/**
 * A client of one room. It is created by SELROLIA.createClient; its events reach the listener given
 * there, on the main thread. The room itself lives in the engine behind the native handle.
 */
public class SELROLIAClient {
    private static final String TAG = "SELROLIAClient";

    public volatile long nativeClient;
    public QNNetworkQualityListener networkQualityListener;
    public boolean autoSubscribe = true;

    SELROLIAClient(long nativeClient) {
        this.nativeClient = nativeClient;
    }

    private boolean checkNativeHandle() {
        if (nativeClient != 0) {
            return true;
        }
        Logger.e(TAG, "Invalid native handle " + this + "; check !!!");
        return false;
    }

    /**
     * Joins the room the token names. Progress and failures arrive as connection state changes.
     */
    public void join(String token) {
        join(token, "");
    }

    public void join(String token, String userData) {
        if (checkNativeHandle()) {
            QNRTCNative.join(nativeClient, token, userData);
        }
    }

    public void leave() {
        if (checkNativeHandle()) {
            QNRTCNative.leave(nativeClient);
        }
    }

    /**
     * Publishes local tracks; only possible while connected.
     */
    public void publish(QNLocalTrack... tracks) {
        if (checkNativeHandle() && !QNRTCNative.publish(nativeClient, Arrays.asList(tracks))) {
            Logger.e(TAG, "publish failed: not connected to a room");
        }
    }

    public void unpublish(QNLocalTrack... tracks) {
        if (checkNativeHandle()) {
            QNRTCNative.unpublish(nativeClient, Arrays.asList(tracks));
        }
    }

    public QNConnectionState getConnectionState() {
        return nativeClient != 0 ? QNRTCNative.getConnectionState(nativeClient) : QNConnectionState.DISCONNECTED;
    }

    public void setNetworkQualityListener(QNNetworkQualityListener listener) {
        this.networkQualityListener = listener;
    }

    public void setAutoSubscribe(boolean autoSubscribe) {
        this.autoSubscribe = autoSubscribe;
    }

    /**
     * Volumes of the room's users are reported every intervalMs while connected; 0 or less turns
     * the reports off.
     */
    public void enableAudioVolumeIndication(int intervalMs) {
        if (checkNativeHandle()) {
            QNRTCNative.enableAudioVolumeIndication(nativeClient, intervalMs);
        }
    }

    /**
     * Releases the native client; later calls on this client do nothing.
     */
    public synchronized void destroy() {
        if (nativeClient != 0) {
            QNRTCNative.destroyClient(nativeClient);
            nativeClient = 0;
        }
    }
}
