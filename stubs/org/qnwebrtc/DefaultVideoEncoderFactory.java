// Stand-in for the RTC engine's DefaultVideoEncoderFactory: there are no encoders here.
package org.qnwebrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder,
                                      boolean enableH264HighProfile, boolean useSoftwareFallback) {
    }
}
