/*
 * Holds the options for SELROLIA.init in public fields with defaults. Only the audio scene has a
 * setter, which returns this for chaining. The getters marked CalledByNative are read from native
 * code.
 */
package com.qiniu.droid.rtc;

import org.qnwebrtc.CalledByNative;

/**
 * Settings given to SELROLIA.init: the audio scene, the default audio route, codec choices and
 * where custom native libraries are found.
 */
public class SELROLIASetting {
    public QNAudioScene mAudioScene = QNAudioScene.DEFAULT;
    /**
     * Defaults: speakerphone route on, hardware codecs on, encoder quality mode off.
     */
    public boolean mDefaultAudioRouteToSpeakerphone = true;
    public boolean mHWCodecEnabled = true;
    public boolean mEncoderQualityMode = false;
    /**
     * Null unless assigned directly; no setter exists.
     */
    public String mCustomSharedLibraryDir;

    public SELROLIASetting setAudioScene(QNAudioScene scene) {
        mAudioScene = scene;
        return this;
    }

    @CalledByNative
    public QNAudioScene getAudioScene() {
        return mAudioScene;
    }

    public boolean isDefaultAudioRouteToSpeakerphone() {
        return mDefaultAudioRouteToSpeakerphone;
    }

    @CalledByNative
    public boolean isHWCodecEnabled() {
        return mHWCodecEnabled;
    }

    public boolean isEncoderQualityMode() {
        return mEncoderQualityMode;
    }

    public String getCustomSharedLibraryDir() {
        return mCustomSharedLibraryDir;
    }
}
