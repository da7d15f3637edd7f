// Stand-in for the RTC engine's VideoEncoderFactory.
package org.qnwebrtc;

public interface VideoEncoderFactory {
}
