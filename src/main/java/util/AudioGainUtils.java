package util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Gain on 16-bit little-endian PCM, applied in place and clipped to the sample range.
 */
public class AudioGainUtils {

    public static void applyGain(ByteBuffer buffer, int size, double gain) {
        ByteBuffer pcm = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int start = pcm.position();
        for (int i = start; i + 1 < start + size; i += 2) {
            int sample = (int) (pcm.getShort(i) * gain);
            if (sample > Short.MAX_VALUE) {
                sample = Short.MAX_VALUE;
            } else if (sample < Short.MIN_VALUE) {
                sample = Short.MIN_VALUE;
            }
            pcm.putShort(i, (short) sample);
        }
    }
}
