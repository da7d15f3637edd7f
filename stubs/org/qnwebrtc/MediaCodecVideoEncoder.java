// Stand-in for the RTC engine's MediaCodecVideoEncoder: the encoder quality switch.
package org.qnwebrtc;

public class MediaCodecVideoEncoder {
    public static void setEncodeQualityMode() {
    }
}
