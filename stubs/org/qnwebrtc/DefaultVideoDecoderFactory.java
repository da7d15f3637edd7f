// Stand-in for the RTC engine's DefaultVideoDecoderFactory: there are no decoders here.
package org.qnwebrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
