/*
 * Carries one failed live-streaming operation from native code: the operation index becomes a
 * Type, and the object holds that type with the error code and message.
 */
package com.qiniu.droid.rtc;

import org.qnwebrtc.CalledByNative;

public class QNLiveStreamingErrorInfo {

    /**
     * 类型
     */
    public enum Type {
        /**
         * 开始直播操作失败
         */
        START,

        /**
         * 停止直播操作失败
         */
        STOP,

        /**
         * 更新直播操作失败
         */
        UPDATE;

        @CalledByNative("Type")
        public static Type fromNativeIndex(int index) {
            // Maps by declaration order (0 is START, 1 is STOP, 2 is UPDATE), so reordering
            // constants changes the mapping and any other index throws
            // ArrayIndexOutOfBoundsException.
            return values()[index];
        }
    }

    /**
     * 类型
     */
    public Type type;

    /**
     * 错误码
     */
    public int code;

    /**
     * 错误消息
     */
    public String message;

    @CalledByNative
    public QNLiveStreamingErrorInfo(Type type, int code, String message) {
        this.type = type;
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "QNLiveStreamingErrorInfo{type=" + type.name() + ", code=" + code + ", message='" + message + "'}";
    }
}
