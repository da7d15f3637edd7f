/*
 * Creates native audio sources under integer IDs and pushes caller-supplied audio frames into
 * them, with per-source publish and volume controls. Each synchronized method needs a handle set
 * by setNativeHandle; without one it logs and returns false, zero or null. Created sources are
 * kept in the sources list so that release can destroy them natively. Native errors are reposted
 * to the Android main thread for the listener.
 */
package com.qiniu.droid.rtc.renderer.audio;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtc.QNAudioFrame;
import com.qiniu.droid.rtc.QNAudioSource;
import com.qiniu.droid.rtc.QNAudioSourceMixer;
import com.qiniu.droid.rtc.QNAudioSourceMixerListener;

import util.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class RTCAudioSourceMixer implements QNAudioSourceMixer, QNAudioSourceMixerListener {

    public long nativeHandle;
    /**
     * Guarded by the instance lock. release uses it to destroy each created source natively.
     */
    public final List<RTCAudioSource> sources;
    public QNAudioSourceMixerListener listener;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RTCAudioSourceMixer(QNAudioSourceMixerListener listener) {
        this.listener = listener;
        this.sources = new ArrayList<>();
    }

    public void setNativeHandle(long nativeHandle) {
        this.nativeHandle = nativeHandle;
        Logger.debug("QRTCDroid", "native handle " + this.nativeHandle);
    }

    public synchronized void release() {
        if (isNativeHandleValid()) {
            for (RTCAudioSource source : sources) {
                // Destroy with the source's handle before release() clears it
                nativeDestroyAudioSource(nativeHandle, source.getNativeHandle());
                source.release();
            }
            nativeHandle = 0L;
        }
        // Cleared even when the handle was already zero, so pending main-thread callbacks are
        // dropped.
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
    public synchronized QNAudioSource createAudioSource(int sourceID) {
        if (isNativeHandleValid()) {
            // The one-argument form passes false as the native useMusicSingleTrack flag, so it
            // behaves like createAudioSource(sourceID, false).
            RTCAudioSource source = new RTCAudioSource(nativeCreateAudioSource(nativeHandle, sourceID, false));
            sources.add(source);
            return source;
        }
        return null;
    }

    @Override
    public synchronized QNAudioSource createAudioSource(int sourceID, boolean enabled) {
        if (isNativeHandleValid()) {
            // enabled is passed to the native side as its useMusicSingleTrack argument.
            RTCAudioSource source = new RTCAudioSource(nativeCreateAudioSource(nativeHandle, sourceID, enabled));
            sources.add(source);
            return source;
        }
        return null;
    }

    @Override
    public synchronized boolean isPublishEnabled(int sourceID) {
        if (isNativeHandleValid()) {
            return nativeIsPublishEnabled(nativeHandle, sourceID);
        }
        return false;
    }

    @Override
    public synchronized void setPublishEnabled(int sourceID, boolean enabled) {
        if (isNativeHandleValid()) {
            nativeSetPublishEnabled(nativeHandle, sourceID, enabled);
        }
    }

    @Override
    public synchronized float getVolume(int sourceID) {
        if (isNativeHandleValid()) {
            return nativeGetVolume(nativeHandle, sourceID);
        }
        return 0.f;
    }

    @Override
    public synchronized void setVolume(int sourceID, float volume) {
        if (isNativeHandleValid()) {
            nativeSetVolume(nativeHandle, sourceID, volume);
        }
    }

    @Override
    public synchronized void setAllSourcesVolume(float volume) {
        if (isNativeHandleValid()) {
            nativeSetAllSourcesVolume(nativeHandle, volume);
        }
    }

    @Override
    public synchronized int pushAudioFrame(int sourceID, QNAudioFrame frame) {
        if (isNativeHandleValid()) {
            // Unpacks the frame into separate arguments: data buffer, size, bits per sample,
            // sample rate and channel count. frame must be non-null, or its first getter throws
            // NullPointerException while the lock is held.
            return nativePushAudioFrame(nativeHandle, sourceID, frame.getData(), frame.getSize(), frame.getBitsPerSample()
                    , frame.getSampleRate(), frame.getNumberOfChannels());
        }
        // 0 is returned when no native mixer is attached. Otherwise the native int result is
        // passed through.
        return 0;
    }

    @Override
    public void onError(int errorCode, String msg) {
        // Hops to the main thread, with errorCode and msg captured by value.
        mainHandler.post(() -> notifyError(errorCode, msg));
    }

    private void notifyError(int errorCode, String msg) {
        // A local copy keeps the null check and the call on one reference if release clears the
        // field meanwhile.
        QNAudioSourceMixerListener listener = this.listener;
        if (null != listener) {
            listener.onError(errorCode, msg);
        }
    }

    /**
     * Logs under the same tag that setNativeHandle uses, and is called only with the instance lock
     * held.
     */
    public boolean isNativeHandleValid() {
        if (nativeHandle != 0) {
            return true;
        }
        Logger.error("QRTCDroid", "Invalid native handle " + this + "; check !!!");
        return false;
    }

    public static native long nativeCreateAudioSource(long nativeHandle, int sourceID, boolean useMusicSingleTrack);

    public static native void nativeDestroyAudioSource(long nativeHandle, long nativeSourceHandle);

    public static native boolean nativeIsPublishEnabled(long nativeHandle, int sourceID);

    public static native void nativeSetPublishEnabled(long nativeHandle, int sourceID, boolean enabled);

    public static native float nativeGetVolume(long nativeHandle, int sourceID);

    public static native void nativeSetVolume(long nativeHandle, int sourceID, float volume);

    public static native void nativeSetAllSourcesVolume(long nativeHandle, float volume);

    public static native int nativePushAudioFrame(long nativeHandle, int sourceID, ByteBuffer data, int size,
                                                  int bitsPerSample, int sampleRate, int numberOfChannels);
}
