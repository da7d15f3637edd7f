// Stand-in for the RTC engine's AudioDeviceModule: the audio devices of a call.
package org.qnwebrtc.audio;

public interface AudioDeviceModule {
    long getNativeAudioDeviceModulePointer();

    void release();

    void setSpeakerMute(boolean mute);
}
