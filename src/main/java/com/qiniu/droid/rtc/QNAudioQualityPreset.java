package com.qiniu.droid.rtc;

/**
 * Preset audio qualities for local audio tracks.
 */
public class QNAudioQualityPreset {
    /**
     * 48 kHz mono, 16 bits per sample, 64 kbps.
     */
    public static final QNAudioQuality STANDARD = new QNAudioQuality(48000, 1, 16, 64);
}
