/*
 * Holds an audio quality setting as four values fixed at construction, read back by native code
 * through the annotated getters.
 */
package com.qiniu.droid.rtc;

import org.qnwebrtc.CalledByNative;

public class QNAudioQuality {
    public final int mBitrate;
    public final int mBitsPerSample;
    public final int mChannelCount;
    public final int mSampleRate;

    /**
     * Argument order (sampleRate, channelCount, bitsPerSample, bitrate) differs from field order,
     * so callers must follow this signature.
     */
    public QNAudioQuality(int sampleRate, int channelCount, int bitsPerSample, int bitrate) {
        this.mSampleRate = sampleRate;
        this.mChannelCount = channelCount;
        this.mBitsPerSample = bitsPerSample;
        this.mBitrate = bitrate;
    }

    @CalledByNative
    public int getBitrate() {
        return this.mBitrate;
    }

    @CalledByNative
    public int getBitsPerSample() {
        return this.mBitsPerSample;
    }

    @CalledByNative
    public int getChannelCount() {
        return this.mChannelCount;
    }

    @CalledByNative
    public int getSampleRate() {
        return this.mSampleRate;
    }
}
