/*
 * Carries the media settings passed from native code: encoder and decoder choice, audio capture
 * sample rate and channels, echo-cancellation mode with its soft-AEC options, and three flags.
 * Native code builds it through the annotated constructors and converts its own enum indices with
 * each fromNativeIndex. That method shifts by one, so native -1 maps to Invalid.
 * PeerConnectionFactoryUtils reads the codec types and the NV12 flag when it builds the factory.
 * The AEC helpers derive hardware and soft use from the single mode.
 */
package com.qiniu.droid.rtc.utils;

import org.qnwebrtc.CalledByNative;

public class RTCSdkConfig {
    public VideoEncoderType encoderType;
    public VideoDecoderType decoderType;
    public AudioRecordSampleRate sampleRate;
    public AudioRecordChannel audioChannel;
    public AudioAECMode aecMode;
    public AudioSoftAECConfig aecConfig;
    public boolean autoUploadLog;
    /**
     * Copied into a static HardwareVideoEncoderFactory flag when PeerConnectionFactoryUtils is
     * constructed.
     */
    public boolean hardwareEncoderUseNV12;
    public boolean useLowLatencyOutput;

    @CalledByNative
    public RTCSdkConfig(VideoEncoderType encoderType, VideoDecoderType decoderType,
                        AudioRecordSampleRate audioRecordSampleRate, AudioRecordChannel audioRecordChannel,
                        AudioAECMode audioAECMode, AudioSoftAECConfig audioSoftAECConfig,
                        boolean autoUploadLog,
                        boolean hardwareEncoderUseNV12,
                        boolean useLowLatencyOutput
    ) {
        this.encoderType = encoderType;
        this.decoderType = decoderType;
        this.sampleRate = audioRecordSampleRate;
        this.audioChannel = audioRecordChannel;
        this.aecMode = audioAECMode;
        this.aecConfig = audioSoftAECConfig;
        this.autoUploadLog = autoUploadLog;
        this.hardwareEncoderUseNV12 = hardwareEncoderUseNV12;
        this.useLowLatencyOutput = useLowLatencyOutput;
    }

    /**
     * SoftwareH264 is not matched by PeerConnectionFactoryUtils, so it installs no encoder factory
     * there.
     */
    public enum VideoEncoderType {
        Invalid,
        HardwareH264,
        SoftwareH264,
        SoftwareH264WithFallback;

        @CalledByNative("VideoEncoderType")
        public static VideoEncoderType fromNativeIndex(int nativeIndex) {
            // Native index 0 gives values()[1], which is HardwareH264, and -1 gives Invalid; valid
            // input is -1 to 2, and anything else throws ArrayIndexOutOfBoundsException.
            return VideoEncoderType.values()[nativeIndex + 1];
        }
    }

    public enum VideoDecoderType {
        Invalid,
        HardwareH264,
        SoftwareH264;

        @CalledByNative("VideoDecoderType")
        public static VideoDecoderType fromNativeIndex(int nativeIndex) {
            // Accepts -1 to 1; for example, 1 maps to values()[2], which is SoftwareH264.
            return VideoDecoderType.values()[nativeIndex + 1];
        }
    }
    public enum AudioRecordSampleRate {
        Invalid,
        SampleRate16k, // 16000
        SampleRate48k; // 48000

        @CalledByNative("AudioRecordSampleRate")
        public static AudioRecordSampleRate fromNativeIndex(int nativeIndex) {
            // Accepts -1 to 1; for example, 0 maps to values()[1], which is SampleRate16k.
            return AudioRecordSampleRate.values()[nativeIndex + 1];
        }

    }
    public enum AudioRecordChannel {
        Invalid,
        Mono,   // 1声道
        Stereo; // 双声道

        @CalledByNative("AudioRecordChannel")
        public static AudioRecordChannel fromNativeIndex(int nativeIndex) {
            // Accepts -1 to 1; for example, 1 maps to values()[2], which is Stereo.
            return AudioRecordChannel.values()[nativeIndex + 1];
        }
    }

    public enum AudioAECMode {
        Invalid,
        Hardware,
        SoftAEC,
        HardwareSoftAEC,
        /**
         * Both None and Invalid make isAudioAECHardware and isAudioAECSoft return false.
         */
        None;

        @CalledByNative("AudioAECMode")
        public static AudioAECMode fromNativeIndex(int nativeIndex) {
            // Accepts -1 to 3; for example, 2 maps to values()[3], which is HardwareSoftAEC, and 3
            // maps to None.
            return AudioAECMode.values()[nativeIndex + 1];
        }
    }

    static public class AudioSoftAECConfig {
        public boolean enableQiniu;
        public boolean enablePaoPao;
        public boolean enableDenoise;
        public boolean enableHowl;
        public boolean enableRtcDenoise;
        public boolean enableDenoiseByScene;
        public float nlpTarget;
        public float reverbCoef;

        @CalledByNative("AudioSoftAECConfig")
        public AudioSoftAECConfig(boolean enableQiniu, boolean enablePaoPao, boolean enableDenoise, boolean enableHowl, boolean enableRtcDenoise,
                                  boolean enableDenoiseByScene, float nlpTarget, float reverbCoef) {
            this.enableQiniu = enableQiniu;
            this.enablePaoPao = enablePaoPao;
            this.enableDenoise = enableDenoise;
            this.enableHowl = enableHowl;
            this.enableRtcDenoise = enableRtcDenoise;
            this.enableDenoiseByScene = enableDenoiseByScene;
            this.nlpTarget = nlpTarget;
            this.reverbCoef = reverbCoef;
        }

        @Override
        public String toString() {
            // The labels are shortened forms of the field names; for example, enableDenoiseByScene
            // prints as scenedenoise.
            return "{ " +
                    "enablevendor: " + this.enableQiniu + ", " +
                    "panpao: " + this.enablePaoPao + ", " +
                    "denoise: " + this.enableDenoise + ", " +
                    "howl: " + this.enableHowl + ", " +
                    "rtcdenoise: " + this.enableRtcDenoise + ", " +
                    "scenedenoise: " + this.enableDenoiseByScene + ", " +
                    "nlp: " + this.nlpTarget + ", " +
                    "reverb: " + this.reverbCoef;
        }
    }

    public AudioSoftAECConfig getAudioSoftAECConfig() { return aecConfig; }
    public AudioRecordSampleRate getAudioRecordSampleRate() { return sampleRate; }
    public AudioRecordChannel getAudioRecordChannel() { return audioChannel; }
    public AudioAECMode getAudioAECMode() { return aecMode; }
    /**
     * HardwareSoftAEC counts as both, so it makes this and isAudioAECSoft true; Hardware makes
     * only this one true.
     */
    public boolean isAudioAECHardware() {
        return aecMode == AudioAECMode.HardwareSoftAEC || aecMode == AudioAECMode.Hardware;
    }
    public boolean isAudioAECSoft() {
        return aecMode == AudioAECMode.HardwareSoftAEC || aecMode == AudioAECMode.SoftAEC;
    }
    public boolean isAutoUploadLog() { return autoUploadLog; }
    public boolean isUseLowLatencyOutput() { return useLowLatencyOutput; }

    @Override
    public String toString() {
        // Every enum field and aecConfig must be non-null here; hardwareEncoderUseNV12 is not
        // printed.
        return "{ " +
                "encoder: " + this.encoderType.name() + ", " +
                "decoder: " + this.decoderType.name() + ", " +
                "samplerate: " + this.sampleRate.name() + ", " +
                "channel: " + this.audioChannel.name() + ", " +
                "aecmode: " + this.aecMode.name() + ", " +
                "aecconfig: " + this.aecConfig.toString() + ", " +
                "autouploadlog: " + this.autoUploadLog + ", " +
                "useLowLatencyOutput: " + this.useLowLatencyOutput + " }";
    }
}
