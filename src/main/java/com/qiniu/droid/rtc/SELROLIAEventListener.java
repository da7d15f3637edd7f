package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.model.QNAudioDevice;

import rtc.audio.mixing.AudioRouteListener;

/**
 * Engine-wide events given to SELROLIA.init; called on the main thread.
 */
public interface SELROLIAEventListener extends AudioRouteListener {
    @Override
    void onAudioRouteChanged(QNAudioDevice device);
}
