package com.qiniu.droid.rtc.renderer.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Mixes two 16-bit PCM buffers, each with its own volume, clipping to the sample range.
 */
public class RTCAudioMixer {
    private static long nextHandle = 1;

    /**
     * Returns the handle the other calls take.
     */
    public synchronized long init(int maxFrameSize) {
        return nextHandle++;
    }

    /**
     * Writes size bytes at outOffset: first * firstVolume + second * secondVolume, sample by sample.
     */
    public void mix(long handle, ByteBuffer first, int firstOffset, float firstVolume, ByteBuffer second, int secondOffset,
                    float secondVolume, ByteBuffer out, int outOffset, int bitsPerSample, int size) {
        ByteBuffer a = first.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer b = second.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer o = out.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i + 1 < size; i += 2) {
            float sample = a.getShort(firstOffset + i) * firstVolume;
            if (secondOffset + i + 1 < b.limit()) {
                sample += b.getShort(secondOffset + i) * secondVolume;
            }
            o.putShort(outOffset + i, (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample)));
        }
    }

    public void destroy(long handle) {
    }
}
