package com.qiniu.droid.rtc;

import java.nio.ByteBuffer;

/**
 * Receives PCM frames; the buffer may be changed in place.
 */
public interface QNAudioFrameListener {
    void onAudioFrameAvailable(ByteBuffer buffer, int size, int bitsPerSample, int sampleRate, int channels);
}
