// Stand-in for the RTC engine's VideoDecoderFactory.
package org.qnwebrtc;

public interface VideoDecoderFactory {
}
