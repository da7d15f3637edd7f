/*
 * Holds one block of audio samples: a data buffer, a size and the format needed to read it (bits
 * per sample, sample rate, channel count). Native code builds frames through the five-value
 * constructor; Java callers can pass a QNAudioFormat instead. Fields are public and mutable, so
 * the getters are not the only way in.
 */
package com.qiniu.droid.rtc;

import java.nio.ByteBuffer;

import org.qnwebrtc.CalledByNative;

public class QNAudioFrame {
    public int mBitsPerSample;
    public ByteBuffer mData;
    public int mNumberOfChannels;
    public int mSampleRate;
    public int mSize;

    @CalledByNative
    public QNAudioFrame(ByteBuffer data, int size, int bitsPerSample, int sampleRate, int numberOfChannels) {
        this.mData = data;
        this.mSize = size;
        this.mBitsPerSample = bitsPerSample;
        this.mSampleRate = sampleRate;
        this.mNumberOfChannels = numberOfChannels;
    }

    /**
     * Copies the three format values once at construction, so later changes to the format object
     * do not reach this frame; a null format throws here.
     */
    public QNAudioFrame(ByteBuffer data, int size, QNAudioFormat format) {
        this.mData = data;
        this.mSize = size;
        this.mBitsPerSample = format.getBitsPerSample();
        this.mSampleRate = format.getSampleRate();
        this.mNumberOfChannels = format.getChannels();
    }

    public int getBitsPerSample() {
        return this.mBitsPerSample;
    }

    public ByteBuffer getData() {
        return this.mData;
    }

    public int getNumberOfChannels() {
        return this.mNumberOfChannels;
    }

    public int getSampleRate() {
        return this.mSampleRate;
    }

    public int getSize() {
        return this.mSize;
    }
}
