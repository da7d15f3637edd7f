/*
 * Drives a single native music track: start, stop, pause, resume, seek, volume, start position and
 * publish state all become native calls keyed only by the mixer handle. setNativeHandle must run
 * first. Until then, and after release, each synchronized method logs an error and returns false
 * or zero, or does nothing. Progress, state changes and errors from the native side are reposted
 * to the Android main thread and delivered only if the listener is still set.
 */
package com.qiniu.droid.rtc.renderer.audio;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtc.QNAudioFrame;
import com.qiniu.droid.rtc.QNAudioMusicMixer;
import com.qiniu.droid.rtc.QNAudioMusicMixerListener;
import com.qiniu.droid.rtc.QNAudioMusicMixerState;

import util.Logger;

public class RTCAudioMusicMixer implements QNAudioMusicMixer, QNAudioMusicMixerListener {

    /**
     * Zero before setNativeHandle and after release. release only zeroes this field and makes no
     * native call.
     */
    public long nativeHandle;
    public QNAudioMusicMixerListener listener;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RTCAudioMusicMixer(QNAudioMusicMixerListener listener) {
        this.listener = listener;
    }

    public void setNativeHandle(long nativeHandle) {
        this.nativeHandle = nativeHandle;
        Logger.debug("RTCAudioMusicMixer", "native handle " + this.nativeHandle);
    }

    /**
     * The listener is cleared unconditionally, so main-thread callbacks that run after this find
     * null and are dropped.
     */
    public synchronized void release() {
        if (isNativeHandleValid()) {
            nativeHandle = 0L;
        }
        listener = null;
    }

    public long getNativeHandle() {
        return nativeHandle;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public boolean adaptAudioFrame(QNAudioFrame srcFrame, QNAudioFrame dstFrame) {
        return false;
    }

    @Override
    public synchronized boolean start() {
        if (isNativeHandleValid()) {
            // Passes a loop count of 1, which makes start() the same as start(1).
            return nativeStart(nativeHandle, 1);
        }
        return false;
    }

    @Override
    public synchronized boolean start(int countLoop) {
        if (isNativeHandleValid()) {
            // countLoop reaches the native side unchanged, with no range check here.
            return nativeStart(nativeHandle, countLoop);
        }
        return false;
    }

    @Override
    public synchronized boolean stop() {
        if (isNativeHandleValid()) {
            return nativeStop(nativeHandle);
        }
        return false;
    }

    @Override
    public synchronized boolean pause() {
        if (isNativeHandleValid()) {
            return nativePause(nativeHandle);
        }
        return false;
    }

    @Override
    public synchronized boolean resume() {
        if (isNativeHandleValid()) {
            return nativeResume(nativeHandle);
        }
        return false;
    }

    @Override
    public synchronized boolean seekTo(long progress) {
        if (isNativeHandleValid()) {
            return nativeSeekTo(nativeHandle, progress);
        }
        return false;
    }

    @Override
    public synchronized boolean isPublishEnabled() {
        if (isNativeHandleValid()) {
            return nativeIsPublishEnabled(nativeHandle);
        }
        return false;
    }

    @Override
    public synchronized void setPublishEnabled(boolean enabled) {
        if (isNativeHandleValid()) {
            nativeSetPublishEnabled(nativeHandle, enabled);
        }
    }

    @Override
    public synchronized float getMusicVolume() {
        if (isNativeHandleValid()) {
            return nativeGetMusicVolume(nativeHandle);
        }
        return 0.f;
    }

    @Override
    public synchronized void setMusicVolume(float volume) {
        if (isNativeHandleValid()) {
            nativeSetMusicVolume(nativeHandle, volume);
        }
    }

    @Override
    public synchronized float getMixingVolume() {
        if (isNativeHandleValid()) {
            // Reads the same native volume as getMusicVolume, so the two getters return the same
            // value.
            return nativeGetMusicVolume(nativeHandle);
        }
        return 0.f;
    }

    @Override
    public synchronized void setMixingVolume(float volume) {
        if (isNativeHandleValid()) {
            // Writes through nativeSetMusicVolume, the same call that setMusicVolume makes.
            nativeSetMusicVolume(nativeHandle, volume);
        }
    }

    @Override
    public synchronized long getCurrentPosition() {
        if (isNativeHandleValid()) {
            return nativeGetCurrentPosition(nativeHandle);
        }
        return 0L;
    }

    @Override
    public synchronized long getStartPosition() {
        if (isNativeHandleValid()) {
            return nativeGetStartPosition(nativeHandle);
        }
        return 0L;
    }

    @Override
    public synchronized void setStartPosition(long startPosition) {
        if (isNativeHandleValid()) {
            nativeSetStartPosition(nativeHandle, startPosition);
        }
    }

    @Override
    public void onMixing(long progress) {
        // Each progress report becomes its own main-thread message, with progress captured by
        // value.
        mainHandler.post(() -> notifyMixing(progress));
    }

    @Override
    public void onStateChanged(QNAudioMusicMixerState state) {
        mainHandler.post(() -> notifyStateChanged(state));
    }

    @Override
    public void onError(int errorCode, String msg) {
        mainHandler.post(() -> notifyError(errorCode, msg));
    }

    private void notifyMixing(long progress) {
        // A local copy keeps the null check and the call on one reference if release runs on
        // another thread in between.
        QNAudioMusicMixerListener listener = this.listener;
        if (null != listener) {
            listener.onMixing(progress);
        }
    }

    private void notifyStateChanged(QNAudioMusicMixerState state) {
        QNAudioMusicMixerListener listener = this.listener;
        if (null != listener) {
            listener.onStateChanged(state);
        }
    }

    private void notifyError(int errorCode, String msg) {
        QNAudioMusicMixerListener listener = this.listener;
        if (null != listener) {
            listener.onError(errorCode, msg);
        }
    }

    public boolean isNativeHandleValid() {
        if (nativeHandle != 0) {
            return true;
        }
        Logger.error("RTCAudioMusicMixer", "Invalid native handle " + this + "; check !!!");
        return false;
    }

    public static native boolean nativeStart(long nativeHandle, int countLoop);

    public static native boolean nativePause(long nativeHandle);

    public static native boolean nativeResume(long nativeHandle);

    public static native boolean nativeStop(long nativeHandle);

    public static native boolean nativeSeekTo(long nativeHandle, long progress);

    public static native boolean nativeIsPublishEnabled(long nativeHandle);

    public static native float nativeGetMusicVolume(long nativeHandle);

    public static native void nativeSetMusicVolume(long nativeHandle, float volume);

    public static native long nativeGetCurrentPosition(long nativeHandle);

    public static native long nativeGetStartPosition(long nativeHandle);

    public static native void nativeSetStartPosition(long nativeHandle, long startPosition);

    public static native void nativeSetPublishEnabled(long nativeHandle, boolean enabled);

    /**
     * Static, so it works without a mixer or a native handle. The value comes straight from the
     * native side.
     */
    public static long getDuration(String filePath) {
        return nativeGetDuration(filePath);
    }

    public static native long nativeGetDuration(String filePath);
}
