// Stand-in for the RTC engine's PeerConnectionFactory: there is no native engine here; the factory it builds owns no native
// objects (pointer 0).
package org.qnwebrtc;

import android.content.Context;

import org.qnwebrtc.audio.AudioDeviceModule;

public class PeerConnectionFactory {
    public static class Options {
    }

    public static class InitializationOptions {
        InitializationOptions() {
        }

        public static Builder builder(Context applicationContext) {
            return new Builder();
        }

        public static class Builder {
            public Builder setEnableInternalTracer(boolean enable) {
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }

    public static class Builder {
        Builder() {
        }

        public Builder setPlatformPath(String path) {
            return this;
        }

        public Builder setOptions(Options options) {
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory factory) {
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory factory) {
            return this;
        }

        /**
         * Every setting passed to this builder is ignored, and the factory is built even if
         * initialize() was never called, whereas WebRTC checks for that call first and throws
         * IllegalStateException when it is missing.
         */
        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory();
        }
    }

    PeerConnectionFactory() {
    }

    public static void initialize(InitializationOptions options) {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static void enableLogToDebugOutput(Logging.Severity severity) {
    }

    public static void stopInternalTracingCapture() {
    }

    public static void shutdownInternalTracer() {
    }

    public long getNativeOwnedFactoryAndThreads() {
        return 0;
    }

    public void dispose() {
    }
}
