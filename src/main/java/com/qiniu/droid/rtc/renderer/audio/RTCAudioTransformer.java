/*
 * Converts 16-bit little-endian PCM between sample rates by linear interpolation, and between mono
 * and stereo. init checks the formats and stores them under a new handle. resample looks the
 * handle up and writes converted frames. destroy forgets it, after which resample returns 0.
 * Methods are synchronized on the instance, so they may be called from different threads.
 */
package com.qiniu.droid.rtc.renderer.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * Converts 16-bit PCM between sample rates (linear interpolation) and between mono and stereo.
 */
public class RTCAudioTransformer {
    /**
     * Static, so handles count up across all instances. Starting at 1 keeps them apart from the -1
     * failure value.
     */
    private static long nextHandle = 1;
    /**
     * Handle to {source rate, source channels, destination rate, destination channels}. Bit depth
     * is not stored because only 16 passes init.
     */
    private final Map<Long, int[]> formats = new HashMap<>();

    /**
     * Returns the handle the other calls take, or -1 for formats other than 16-bit mono or stereo.
     */
    public synchronized long init(int srcSampleRate, int srcChannels, int srcBits, int dstSampleRate, int dstChannels, int dstBits) {
        if (srcBits != 16 || dstBits != 16 || srcChannels < 1 || srcChannels > 2 || dstChannels < 1 || dstChannels > 2
                || srcSampleRate <= 0 || dstSampleRate <= 0) {
            return -1;
        }
        long handle = nextHandle++;
        formats.put(handle, new int[]{srcSampleRate, srcChannels, dstSampleRate, dstChannels});
        return handle;
    }

    /**
     * Converts inSize bytes from inOffset and writes them at outOffset; returns the bytes written.
     */
    public synchronized int resample(long handle, ByteBuffer in, int inOffset, int inSize, ByteBuffer out, int outOffset) {
        int[] format = formats.get(handle);
        // An unknown or destroyed handle writes nothing.
        if (format == null) {
            return 0;
        }
        int srcChannels = format[1];
        int dstChannels = format[3];
        ByteBuffer src = in.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer dst = out.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        // Bytes to whole frames at 2 bytes per sample per channel. For example, 1922 stereo bytes
        // give 480 frames, and a trailing partial frame is dropped.
        int srcFrames = inSize / (2 * srcChannels);
        if (srcFrames == 0) {
            return 0;
        }
        // Widened to long before multiplying, so large inputs can't overflow. For example, 480
        // frames from 48000 to 16000 give 160, rounded down.
        int dstFrames = (int) ((long) srcFrames * format[2] / format[0]);
        // Output is capped by the space from outOffset to the buffer's capacity, not its limit.
        int room = (dst.capacity() - outOffset) / (2 * dstChannels);
        dstFrames = Math.min(dstFrames, room);
        // Source frames per output frame. For example, 48000 to 16000 gives 3, so output frame i
        // reads source frame 3i.
        double step = (double) format[0] / format[2];
        for (int i = 0; i < dstFrames; i++) {
            double position = i * step;
            int index = (int) position;
            double fraction = position - index;
            // Clamped, so the last output frames interpolate toward the final source frame instead
            // of reading past the input.
            int next = Math.min(index + 1, srcFrames - 1);
            for (int c = 0; c < dstChannels; c++) {
                // For mono to stereo, both output channels read source channel 0.
                int channel = Math.min(c, srcChannels - 1);
                double value;
                // For stereo to mono, the two interpolated channels are averaged.
                if (srcChannels == 2 && dstChannels == 1) {
                    value = (interpolate(src, inOffset, index, next, 0, 2, fraction)
                            + interpolate(src, inOffset, index, next, 1, 2, fraction)) / 2;
                } else {
                    value = interpolate(src, inOffset, index, next, channel, srcChannels, fraction);
                }
                // Interpolating or averaging shorts stays within the short range, so rounding and
                // casting can't wrap.
                dst.putShort(outOffset + (i * dstChannels + c) * 2, (short) Math.round(value));
            }
        }
        // For example, 160 mono frames return 320 bytes.
        return dstFrames * dstChannels * 2;
    }

    /**
     * Moves fraction of the way from one frame's sample to the next on one channel. For example,
     * 100 and 200 with 0.25 give 125.
     */
    private static double interpolate(ByteBuffer src, int offset, int index, int next, int channel, int channels, double fraction) {
        short a = src.getShort(offset + (index * channels + channel) * 2);
        short b = src.getShort(offset + (next * channels + channel) * 2);
        return a + (b - a) * fraction;
    }

    public synchronized void destroy(long handle) {
        formats.remove(handle);
    }
}
