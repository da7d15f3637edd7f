/*
 * Describes why a connection dropped. Native code turns an index into a Reason and builds the
 * object with an error code and message, which callers read through the getters.
 */
package com.qiniu.droid.rtc;

import org.qnwebrtc.CalledByNative;

/**
 * 连接状态信息类。
 */
public class QNConnectionDisconnectedInfo {

    /**
     * 连接状态详细信息
     */
    public enum Reason {
        LEAVE, KICKED_OUT, ROOM_CLOSED, ROOM_FULL, ERROR;

        /**
         * Maps a native index to the constant at that position, so the constant order must match
         * the native numbering. An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
         */
        @CalledByNative("Reason")
        public static Reason fromNativeIndex(int index) {
            return values()[index];
        }
    }

    public Reason reason;
    public int errorCode;
    public String errorMessage;

    @CalledByNative
    public QNConnectionDisconnectedInfo(Reason reason, int code, String message) {
        this.reason = reason;
        this.errorCode = code;
        this.errorMessage = message;
    }

    /**
     * 连接状态详细信息
     *
     * @return 连接状态详细信息
     */
    public Reason getReason() {
        return reason;
    }

    /**
     * 错误码，只用于反馈使用
     *
     * @return 错误码
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 错误信息，只用于反馈使用
     *
     * @return 错误信息
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
