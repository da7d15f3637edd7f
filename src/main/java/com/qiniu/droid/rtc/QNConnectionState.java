package com.qiniu.droid.rtc;

/**
 * Connection states of a client and its room.
 */
public enum QNConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    RECONNECTING,
    RECONNECTED
}
