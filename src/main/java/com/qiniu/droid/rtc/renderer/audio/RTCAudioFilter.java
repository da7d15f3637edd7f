/*
 * Adapts a wrapped QNAudioFilter for native callers: name, enabled state and frame adaptation are
 * forwarded to it. When it is null, the fixed fallbacks are an empty name, disabled, and false.
 */
package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.QNAudioFilter;
import com.qiniu.droid.rtc.QNAudioFrame;

import org.qnwebrtc.CalledByNative;

public class RTCAudioFilter implements QNAudioFilter {
    public final QNAudioFilter mFilter;
    /**
     * Never assigned in this class. getNativeHandle returns whatever other code stores here.
     */
    public long nativeHandle;

    public RTCAudioFilter(QNAudioFilter filter) {
        this.mFilter = filter;
    }

    public long getNativeHandle() {
        return this.nativeHandle;
    }

    @Override
    @CalledByNative
    public String getName() {
        return mFilter == null ? "" : mFilter.getName();
    }

    @Override
    @CalledByNative
    public boolean isEnabled() {
        return mFilter != null && mFilter.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    @CalledByNative
    public boolean adaptAudioFrame(QNAudioFrame srcFrame, QNAudioFrame dstFrame) {
        if (mFilter != null) {
            return mFilter.adaptAudioFrame(srcFrame, dstFrame);
        }
        return false;
    }

    public QNAudioFilter getFilter() {
        return mFilter;
    }
}
