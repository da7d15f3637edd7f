/*
 * Manages a set of native sound effects, each created under an integer ID, and exposes playback,
 * volume and publish controls that the native mixer applies by effect ID. setNativeHandle must run
 * before any control takes effect, because each synchronized method checks isNativeHandleValid and
 * otherwise returns false, zero or null. Created effects are kept in the effects list so that
 * release can destroy them natively and zero their handles. Native error and finished callbacks
 * are reposted to the Android main thread, where the listener is read when the message runs.
 */
package com.qiniu.droid.rtc.renderer.audio;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtc.QNAudioEffect;
import com.qiniu.droid.rtc.QNAudioEffectMixer;
import com.qiniu.droid.rtc.QNAudioEffectMixerListener;
import com.qiniu.droid.rtc.QNAudioFrame;

import util.Logger;

import java.util.ArrayList;
import java.util.List;

public class RTCAudioEffectMixer implements QNAudioEffectMixer, QNAudioEffectMixerListener {

    /**
     * Zero until setNativeHandle runs and again after release. Each guard reads it while holding
     * the instance lock.
     */
    public long nativeHandle;
    /**
     * Each RTCAudioEffect this mixer created. It is used for the duplicate-ID check and for
     * teardown, and is guarded by the instance lock.
     */
    public final List<RTCAudioEffect> effects;
    public QNAudioEffectMixerListener listener;
    /**
     * Bound to the main looper, so listener callbacks run on the main thread whatever thread the
     * native side reports from.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RTCAudioEffectMixer(QNAudioEffectMixerListener listener) {
        this.listener = listener;
        effects = new ArrayList<>();
    }

    public void setNativeHandle(long nativeHandle) {
        this.nativeHandle = nativeHandle;
        Logger.debug("RTCAudioEffectMixer", "native handle " + this.nativeHandle);
    }

    /**
     * Each effect is destroyed natively first and its Java handle zeroed second, so the native
     * call still receives a live effect handle. The list is then cleared, so a later create starts
     * empty.
     */
    public synchronized void release() {
        if (isNativeHandleValid()) {
            for (RTCAudioEffect effect : effects) {
                nativeDestroyAudioEffect(nativeHandle, effect.getNativeHandle());
                effect.release();
            }
            effects.clear();
            nativeHandle = 0L;
        }
        // Cleared even when the handle was already zero. Callbacks already queued on the main
        // thread then find null and are skipped.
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
    public synchronized boolean isPublishEnabled(int effectID) {
        if (isNativeHandleValid()) {
            return nativeIsPublishEnabled(nativeHandle, effectID);
        }
        return false;
    }

    @Override
    public synchronized void setPublishEnabled(int effectID, boolean enabled) {
        if (isNativeHandleValid()) {
            nativeSetPublishEnabled(nativeHandle, effectID, enabled);
        }
    }

    @Override
    public synchronized float getVolume(int effectID) {
        if (isNativeHandleValid()) {
            return nativeGetVolume(nativeHandle, effectID);
        }
        return 0.f;
    }

    @Override
    public synchronized void setVolume(int effectID, float volume) {
        if (isNativeHandleValid()) {
            nativeSetVolume(nativeHandle, effectID, volume);
        }
    }

    @Override
    public synchronized void setAllEffectsVolume(float volume) {
        if (isNativeHandleValid()) {
            nativeSetAllEffectVolume(nativeHandle, volume);
        }
    }

    @Override
    public synchronized long getCurrentPosition(int effectID) {
        if (isNativeHandleValid()) {
            return nativeGetCurrentPosition(nativeHandle, effectID);
        }
        return 0L;
    }

    /**
     * Returns false without touching either frame.
     */
    @Override
    public boolean adaptAudioFrame(QNAudioFrame srcFrame, QNAudioFrame dstFrame) {
        return false;
    }

    @Override
    public synchronized QNAudioEffect createAudioEffect(int effectID, String filePath) {
        if (isNativeHandleValid()) {
            // Asks each tracked effect for its native ID. For example, with effects 3 and 5
            // tracked, createAudioEffect(5, path) logs a warning and returns null, while 7 goes on
            // to native creation.
            for (RTCAudioEffect effect : effects) {
                if (effect.getID() == effectID) {
                    Logger.warn("RTCAudioEffectMixer", "Already exist effect which ID is " + effectID + ", create failed!");
                    return null;
                }
            }

            // Wraps whatever handle the native call returns and tracks the effect for release.
            RTCAudioEffect audioEffect = new RTCAudioEffect(nativeCreateAudioEffect(nativeHandle, effectID, filePath));
            effects.add(audioEffect);
            return audioEffect;
        }
        return null;
    }

    @Override
    public synchronized boolean start(int effectID) {
        if (isNativeHandleValid()) {
            // The native boolean is passed through. false also comes back when no native mixer is
            // attached.
            return nativeStart(nativeHandle, effectID);
        }
        return false;
    }

    @Override
    public synchronized boolean stop(int effectID) {
        if (isNativeHandleValid()) {
            return nativeStop(nativeHandle, effectID);
        }
        return false;
    }

    @Override
    public synchronized boolean stopAll() {
        if (isNativeHandleValid()) {
            return nativeStopAll(nativeHandle);
        }
        return false;
    }

    @Override
    public synchronized boolean pause(int effectID) {
        if (isNativeHandleValid()) {
            return nativePause(nativeHandle, effectID);
        }
        return false;
    }

    @Override
    public synchronized boolean resume(int effectID) {
        if (isNativeHandleValid()) {
            return nativeResume(nativeHandle, effectID);
        }
        return false;
    }

    @Override
    public synchronized boolean pauseAll() {
        if (isNativeHandleValid()) {
            return nativePauseAll(nativeHandle);
        }
        return false;
    }

    @Override
    public synchronized boolean resumeAll() {
        if (isNativeHandleValid()) {
            return nativeResumeAll(nativeHandle);
        }
        return false;
    }

    @Override
    public void onError(int errorCode, String msg) {
        // Posts rather than calls directly, so the listener runs on the main thread. The arguments
        // are captured by value in the lambda.
        mainHandler.post(() -> notifyError(errorCode, msg));
    }

    @Override
    public void onEffectFinished(int effectID) {
        mainHandler.post(() -> notifyEffectFinished(effectID));
    }

    @Override
    public void onEffectError(int effectID, int errorCode, String msg) {
        mainHandler.post(() -> notifyEffectError(effectID, errorCode, msg));
    }

    private void notifyEffectFinished(int effectID) {
        // Copied to a local so that the null check and the call use one reference, even if release
        // clears the field in between.
        QNAudioEffectMixerListener listener = this.listener;
        if (null != listener) {
            listener.onEffectFinished(effectID);
        }
    }

    private void notifyEffectError(int effectID, int errorCode, String msg) {
        QNAudioEffectMixerListener listener = this.listener;
        if (null != listener) {
            listener.onEffectError(effectID, errorCode, msg);
        }
    }

    private void notifyError(int errorCode, String msg) {
        QNAudioEffectMixerListener listener = this.listener;
        if (null != listener) {
            listener.onError(errorCode, msg);
        }
    }

    /**
     * Not synchronized itself, but every caller in this class holds the instance lock. Each failed
     * check logs an error naming this object.
     */
    public boolean isNativeHandleValid() {
        if (nativeHandle != 0) {
            return true;
        }
        Logger.error("RTCAudioEffectMixer", "Invalid native handle " + this + "; check !!!");
        return false;
    }

    public static native long nativeCreateAudioEffect(long nativeHandle, int effectID, String filePath);

    public static native void nativeDestroyAudioEffect(long nativeHandle, long nativeEffectHandle);

    public static native boolean nativeStart(long nativeHandle, int effectID);

    public static native boolean nativeStop(long nativeHandle, int effectID);

    public static native boolean nativeStopAll(long nativeHandle);

    public static native boolean nativePause(long nativeHandle, int effectID);

    public static native boolean nativeResume(long nativeHandle, int effectID);

    public static native boolean nativeResumeAll(long nativeHandle);

    public static native boolean nativePauseAll(long nativeHandle);

    public static native boolean nativeIsPublishEnabled(long nativeHandle, int effectID);

    public static native void nativeSetPublishEnabled(long nativeHandle, int effectID, boolean enabled);

    public static native float nativeGetVolume(long nativeHandle, int effectID);

    public static native void nativeSetVolume(long nativeHandle, int effectID, float volume);

    public static native void nativeSetAllEffectVolume(long nativeHandle, float volume);

    public static native long nativeGetCurrentPosition(long nativeHandle, int effectID);
}
