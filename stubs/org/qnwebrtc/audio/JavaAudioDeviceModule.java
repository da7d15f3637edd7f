// Stand-in for the RTC engine's JavaAudioDeviceModule: the call's microphone and speaker. There is
// no native engine here: it records and plays nothing, so its callbacks are never called.
package org.qnwebrtc.audio;

import android.content.Context;

import java.nio.ByteBuffer;

public class JavaAudioDeviceModule implements AudioDeviceModule {
    public enum AudioRecordStartErrorCode { AUDIO_RECORD_START_EXCEPTION, AUDIO_RECORD_START_STATE_MISMATCH }

    public enum AudioTrackStartErrorCode { AUDIO_TRACK_START_EXCEPTION, AUDIO_TRACK_START_STATE_MISMATCH }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    public interface AudioRecordEventListener {
        void onWebRtcAudioRecordInitDone();

        void onWebRtcAudioRecordReleased();
    }

    public interface AudioTrackEventListener {
        void onWebRtcAudioTrackInitDone();

        void onWebRtcAudioTrackReleased();
    }

    public interface AudioSourceCallback {
        void onAudioSourceAvailable(ByteBuffer audioSampleBuffer, int bytesRead, long presentationTimeUs);
    }

    public interface AudioDataCallback {
        void onAudioDataAvailable(ByteBuffer audioDataBuffer, int bytesRead, int bitsPerSample, int sampleRate,
                                  int channelCount, long timestamp);
    }

    public static class Builder {
        /**
         * Starts at 48000 whatever the device supports; WebRTC's builder starts from the device's
         * native rate, read through the AudioManager.
         */
        private int inputSampleRate = 48000;

        Builder() {
        }

        /**
         * Every builder setting but the input sample rate is ignored here; WebRTC's builder stores
         * each one for the module it creates.
         */
        public Builder setUseCommunicationMode(boolean enable) {
            return this;
        }

        public Builder setAudioSource(int audioSource) {
            return this;
        }

        public Builder setUseLowLatencyOutput(boolean enable) {
            return this;
        }

        public Builder setAudioRecordEventListener(AudioRecordEventListener listener) {
            return this;
        }

        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) {
            return this;
        }

        public Builder setAudioTrackEventListener(AudioTrackEventListener listener) {
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) {
            return this;
        }

        public Builder setUseHardwareAcousticEchoCanceler(boolean enable) {
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean enable) {
            return this;
        }

        public Builder setInputSampleRate(int sampleRate) {
            inputSampleRate = sampleRate;
            return this;
        }

        public Builder setOutputSampleRate(int sampleRate) {
            return this;
        }

        public AudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(inputSampleRate);
        }
    }

    private int inputSampleRate;
    private int inputChannels = 1;

    JavaAudioDeviceModule(int inputSampleRate) {
        this.inputSampleRate = inputSampleRate;
    }

    /**
     * The context is unused here; WebRTC's builder reads the device's audio settings through it.
     */
    public static Builder builder(Context context) {
        return new Builder();
    }

    @Override
    public long getNativeAudioDeviceModulePointer() {
        return 0;
    }

    @Override
    public void release() {
    }

    @Override
    public void setSpeakerMute(boolean mute) {
    }

    public void setUseCommunicationMode(boolean enable) {
    }

    public void enableExternalAudioRecord(boolean enable) {
    }

    public void setInputAudioParams(int sampleRate, int channels) {
        inputSampleRate = sampleRate;
        inputChannels = channels;
    }

    public int getInputSamplerate() {
        return inputSampleRate;
    }

    public boolean isUseInputStereo() {
        return inputChannels == 2;
    }

    /** Bytes per sample: 16-bit PCM. */
    public int getAudioFormat() {
        return 2;
    }

    public void setMicrophoneAudioSourceCallback(AudioSourceCallback callback) {
    }

    public void setAudioSourceCallback(AudioSourceCallback callback) {
    }

    public void setPlayDataCallback(AudioDataCallback callback) {
    }

    public void setAudioTrackEventListener(AudioTrackEventListener listener) {
    }

    public void setAudioRecordEventListener(AudioRecordEventListener listener) {
    }
}
