package com.qiniu.droid.rtc;

/**
 * Role of a client in a live room: a broadcaster publishes, an audience member only subscribes.
 */
public enum QNClientRole {
    BROADCASTER,
    AUDIENCE
}
