package com.qiniu.droid.rtc;

/**
 * A processing step on audio frames that can be switched on and off.
 */
public interface QNAudioFilter {
    String getName();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    /**
     * Writes the processed srcFrame into dstFrame; returns whether it did.
     */
    boolean adaptAudioFrame(QNAudioFrame srcFrame, QNAudioFrame dstFrame);
}
