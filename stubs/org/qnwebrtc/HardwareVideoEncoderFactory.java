// Stand-in for the RTC engine's HardwareVideoEncoderFactory: the NV12 switch of the hardware encoder.
package org.qnwebrtc;

public class HardwareVideoEncoderFactory {
    public static boolean FORCE_USE_NV12_COLOR_FORMAT = false;
}
