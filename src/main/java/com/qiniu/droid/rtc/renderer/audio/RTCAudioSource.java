/*
 * Holds the native handle of one audio source created by RTCAudioSourceMixer. getID asks the
 * native side for the source's ID while the handle is non-zero, and returns 0 once release has
 * zeroed it.
 */
package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.QNAudioSource;

import util.Logger;

public class RTCAudioSource implements QNAudioSource {

    public long nativeHandle;

    public RTCAudioSource(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    public final boolean isNativeHandleValid() {
        if (nativeHandle == 0) {
            Logger.error("RTCAudioSource", "Invalid native handle " + this + "; check !!!");
            return false;
        }
        return true;
    }

    /**
     * Zeroes only the Java handle. Native teardown is done by the owning mixer.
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
    public synchronized int getID() {
        int id = 0;
        if (isNativeHandleValid()) {
            id = nativeGetID(nativeHandle);
        }
        return id;
    }

    public final native int nativeGetID(long handle);
}
