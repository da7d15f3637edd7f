/*
 * Wraps one native audio effect, held as a long handle, behind the QNAudioEffect interface. Each
 * synchronized getter and setter checks the handle with isNativeHandleValid and then forwards it
 * to the matching native method. Once release has set the handle to zero, getters return null or
 * zero, setters do nothing, and every call logs an error. getDuration needs only a file path, not
 * an instance.
 */
package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.QNAudioEffect;

import util.Logger;

public class RTCAudioEffect implements QNAudioEffect {

    /**
     * Zero means no native effect is attached, and every guarded call treats it as the invalid
     * state.
     */
    public long nativeHandle;

    public RTCAudioEffect(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    public static long getDuration(String filePath) {
        return nativeGetDuration(filePath);
    }

    public final boolean isNativeHandleValid() {
        if (nativeHandle == 0) {
            Logger.error("RTCAudioEffect", "Invalid native handle " + this + "; check !!!");
            return false;
        }
        return true;
    }

    /**
     * Only zeroes the Java-side handle. Native destruction is done by RTCAudioEffectMixer.release,
     * which calls nativeDestroyAudioEffect before this.
     */
    public synchronized void release() {
        if (isNativeHandleValid()) {
            nativeHandle = 0L;
        }
    }

    public long getNativeHandle() {
        return nativeHandle;
    }

    @Override
    public synchronized String getFilePath() {
        if (isNativeHandleValid()) {
            return nativeGetFilePath(nativeHandle);
        }
        return null;
    }

    @Override
    public synchronized int getID() {
        // Zero is also the result for a released effect, so callers cannot tell it apart from a
        // real ID of zero.
        int id = 0;
        if (isNativeHandleValid()) {
            id = nativeGetID(nativeHandle);
        }
        return id;
    }

    @Override
    public synchronized int getLoopCount() {
        if (isNativeHandleValid()) {
            return nativeGetLoopCount(nativeHandle);
        }
        return 0;
    }

    @Override
    public synchronized long getStartPosition() {
        if (isNativeHandleValid()) {
            return nativeGetStartPosition(nativeHandle);
        }
        return 0L;
    }

    @Override
    public synchronized void setLoopCount(int loopCount) {
        if (isNativeHandleValid()) {
            nativeSetLoopCount(nativeHandle, loopCount);
        }
    }

    @Override
    public synchronized void setStartPosition(long position) {
        if (isNativeHandleValid()) {
            nativeSetStartPosition(nativeHandle, position);
        }
    }

    public static native long nativeGetDuration(String filePath);

    public final native String nativeGetFilePath(long handle);

    public final native int nativeGetID(long handle);

    public final native int nativeGetLoopCount(long handle);

    public final native long nativeGetStartPosition(long handle);

    public final native void nativeSetLoopCount(long handle, int loopCount);

    public final native void nativeSetStartPosition(long handle, long position);
}
