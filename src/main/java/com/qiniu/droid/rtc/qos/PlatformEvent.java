/*
 * Holds the events reported to the engine's statistics. The enum lists event kinds, and each
 * nested class is one event's payload, with final fields set at construction. The base and
 * platform info classes fill their fields from android.os.Build when created, so they need no
 * arguments. EventSDKError exposes getters marked CalledByNative for the native side to read.
 */
package com.qiniu.droid.rtc.qos;

import android.os.Build;

import com.qiniu.droid.rtc.QNAudioScene;

import org.qnwebrtc.CalledByNative;

/**
 * Events reported to the engine's statistics: each event type and the data it carries.
 */
public class PlatformEvent {

    public enum PlatformEventType {
        BaseInfo,
        PlatInfo,
        DeviceChanged,
        AudioModeChanged,
        APIFired,
        VideoProcessingTime
    }

    public static class EventBaseInfo {
        /**
         * Manufacturer and model joined by one space.
         */
        public final String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        public final String osVersion = Build.VERSION.RELEASE;
    }

    public static class EventPlatformInfoForConfig {
        public final String platform = "Android";
        /**
         * The API level of the running device, read once per instance.
         */
        public final int sdkInt = Build.VERSION.SDK_INT;
    }

    /**
     * deviceType 0 is a camera and 1 an audio route; name is the device chosen.
     */
    public static class EventDeviceChanged {
        public final int deviceType;
        public final String name;

        public EventDeviceChanged(int deviceType, String name) {
            this.deviceType = deviceType;
            this.name = name;
        }
    }

    public static class EventAudioModeChanged {
        public final QNAudioScene scene;
        /**
         * Flags of the audio mode in effect, recorded with the scene they belong to.
         */
        public final boolean communicationMode;
        public final boolean hardwareAec;
        public final boolean rtcDenoise;

        public EventAudioModeChanged(QNAudioScene scene, boolean communicationMode, boolean hardwareAec, boolean rtcDenoise) {
            this.scene = scene;
            this.communicationMode = communicationMode;
            this.hardwareAec = hardwareAec;
            this.rtcDenoise = rtcDenoise;
        }
    }

    /**
     * A call of a public API, with its arguments as JSON when it has any.
     */
    public static class EventAPIFired {
        public enum API {
            AudioMixerStart,
            AudioMixerStop,
            AudioMixerPause,
            AudioMixerResume,
            AudioMixerSeekTo,
            AudioMixerGetDuration,
            AudioMixerGetCurrentPosition,
            AudioMixerSetMixingVolume,
            AudioMixerSetPlayingVolume
        }

        public final API api;
        /**
         * Null when the one-argument constructor is used.
         */
        public final String arguments;

        public EventAPIFired(API api) {
            this(api, null);
        }

        public EventAPIFired(API api, String arguments) {
            this.api = api;
            this.arguments = arguments;
        }
    }

    public static class EventSDKError {
        public final int errorCode;
        public final String errorMessage;

        public EventSDKError(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        /**
         * The annotation's value names the nested class these getters belong to.
         */
        @CalledByNative("EventSDKError")
        public int getErrorCode() {
            return errorCode;
        }

        @CalledByNative("EventSDKError")
        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
