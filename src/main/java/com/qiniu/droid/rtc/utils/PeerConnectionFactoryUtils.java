/*
 * Builds and owns the WebRTC PeerConnectionFactory that native code uses. The constructor runs
 * process-wide initialization first. It then configures a builder with codec factories chosen from
 * RTCSdkConfig and SELROLIASetting, hands the config to SELROLIACore, attaches the engine's audio
 * device module and creates the factory. Native code reaches this class through Builder, reads the
 * factory and audio module pointers, pushes config updates and calls dispose to tear down.
 */
package com.qiniu.droid.rtc.utils;

import android.content.Context;

import com.qiniu.droid.rtc.SELROLIASetting;

import selrolia.SELROLIACore;

import util.Logger;

import org.qnwebrtc.CalledByNative;
import org.qnwebrtc.DefaultVideoDecoderFactory;
import org.qnwebrtc.DefaultVideoEncoderFactory;
import org.qnwebrtc.HardwareVideoEncoderFactory;
import org.qnwebrtc.MediaCodecVideoEncoder;
import org.qnwebrtc.PeerConnectionFactory;

public class PeerConnectionFactoryUtils {
    private static final String TAG = "PeerConnectionFactoryUtils";
    public PeerConnectionFactory factory;

    public PeerConnectionFactoryUtils(Context context, SELROLIASetting setting, RTCSdkConfig config) {
        // config must be non-null, and so must its enum fields and aecConfig, because its toString
        // dereferences each of them.
        Logger.d(TAG, "config: " + config.toString());
        // Initialization runs before any builder is made, because WebRTC requires
        // PeerConnectionFactory.initialize before a factory is created.
        initialize(context, setting, config);

        PeerConnectionFactory.Builder builder = PeerConnectionFactory.builder();
        builder.setPlatformPath(context.getFilesDir().getPath());

        // Static flag, so it applies to every hardware encoder created later in the process, not
        // only this factory's.
        HardwareVideoEncoderFactory.FORCE_USE_NV12_COLOR_FORMAT = config.hardwareEncoderUseNV12;

        Logger.d(TAG, "config encoder: " + config.encoderType + ", decoder: " + config.decoderType +
                ", settingHwEnabled:" + setting.isHWCodecEnabled());
        // Encoder choice: under Invalid the last argument is true when the setting disables
        // hardware codecs; HardwareH264 passes false and SoftwareH264WithFallback passes true;
        // SoftwareH264 sets no encoder factory, leaving the builder's default.
        if (config.encoderType == RTCSdkConfig.VideoEncoderType.Invalid) {
            builder.setVideoEncoderFactory(new DefaultVideoEncoderFactory(SELROLIACore.getEglContext(), false, true,
                    !setting.isHWCodecEnabled()));
        } else if (config.encoderType == RTCSdkConfig.VideoEncoderType.HardwareH264 ||
                config.encoderType == RTCSdkConfig.VideoEncoderType.SoftwareH264WithFallback) {
            builder.setVideoEncoderFactory(new DefaultVideoEncoderFactory(SELROLIACore.getEglContext(), false, true,
                    config.encoderType == RTCSdkConfig.VideoEncoderType.SoftwareH264WithFallback));
        }

        if (config.decoderType == RTCSdkConfig.VideoDecoderType.Invalid ||
                config.decoderType == RTCSdkConfig.VideoDecoderType.HardwareH264) {
            // Invalid and HardwareH264 both install the default decoder factory on the shared EGL
            // context; SoftwareH264 leaves the builder's default.
            builder.setVideoDecoderFactory(new DefaultVideoDecoderFactory(SELROLIACore.getEglContext()));
        }

        // 将初始化的原生层参数设置到engine中
        SELROLIACore.setSdkConfig(config);

        builder.setOptions(null);

        // Uses the engine's module, the same one whose pointer getNativeAudioDeviceModule returns.
        builder.setAudioDeviceModule(SELROLIACore.getEngine().getAudioDeviceModule());

        factory = builder.createPeerConnectionFactory();
        Logger.d(TAG, "Peer connection factory created.");
    }

    public final void initialize(Context context, SELROLIASetting setting, RTCSdkConfig config) {
        if (setting.isEncoderQualityMode()) {
            Logger.d(TAG, "Encoder Quality mode");
            // Static call, so quality mode applies process-wide from here on.
            MediaCodecVideoEncoder.setEncodeQualityMode();
        }
        PeerConnectionFactory.InitializationOptions.Builder optionsBuilder
                = PeerConnectionFactory.InitializationOptions.builder(context);
        optionsBuilder.setEnableInternalTracer(false);
        PeerConnectionFactory.initialize(optionsBuilder.createInitializationOptions());
    }

    @CalledByNative
    public void dispose() {
        // The tracer calls run on every dispose; the null check and reset make a second call skip
        // the factory.
        PeerConnectionFactory.stopInternalTracingCapture();
        PeerConnectionFactory.shutdownInternalTracer();
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
    }

    @CalledByNative
    public long getNativeAudioDeviceModule() {
        return SELROLIACore.getEngine().getAudioDeviceModule().getNativeAudioDeviceModulePointer();
    }

    @CalledByNative
    public long getPeerConnectionFactory() {
        // Returns 0 once dispose has released the factory.
        return factory != null ? factory.getNativeOwnedFactoryAndThreads() : 0;
    }

    @CalledByNative
    public void updateConfig(RTCSdkConfig config) {
        SELROLIACore.setStreamingConfig(config);
    }

    static public class Builder {
        public Context context;
        public SELROLIASetting setting;
        public RTCSdkConfig config;
        /**
         * create needs context, setting and config all set, since the constructor dereferences
         * each of them.
         */
        @CalledByNative("Builder")
        public PeerConnectionFactoryUtils create() {
            return new PeerConnectionFactoryUtils(this.context, this.setting, this.config);
        }

        public Builder setContext(Context ctx) {
            this.context = ctx;
            return this;
        }
        public Builder setSetting(SELROLIASetting setting) {
            this.setting = setting;
            return this;
        }
        @CalledByNative("Builder")
        public Builder setConfig(RTCSdkConfig config) {
            this.config = config;
            return this;
        }
    }
}
