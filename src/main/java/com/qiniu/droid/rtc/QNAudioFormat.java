/*
 * Holds the channel count, sample rate and bit depth of PCM audio, fixed at construction.
 */
package com.qiniu.droid.rtc;

/**
 * Channel count, sample rate and bits per sample of PCM audio.
 */
public class QNAudioFormat {
    /**
     * The fields are public and final, and each getter returns the same value as its field.
     */
    public final int channels;
    public final int sampleRate;
    public final int bitsPerSample;

    public QNAudioFormat(int channels, int sampleRate, int bitsPerSample) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
    }

    public int getChannels() {
        return channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    @Override
    public String toString() {
        // All three fields are printed, for logs.
        return "QNAudioFormat{channels=" + channels + ", sampleRate=" + sampleRate + ", bitsPerSample=" + bitsPerSample + '}';
    }
}
