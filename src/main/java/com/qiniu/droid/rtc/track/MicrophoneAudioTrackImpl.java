/*
 * The microphone's local audio track. It passes microphone listeners to the audio manager. Its
 * destroy runs the shared local-track teardown, then tells the room manager so capture can end.
 */
package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.QNMicrophoneEventListener;

import rtc.engine.core.media.audio.manager.RTCAudioManager;

import selrolia.RTCManager;

/**
 * The microphone track: capture runs in the audio manager from its creation until destroy.
 */
public class MicrophoneAudioTrackImpl extends LocalTrackImpl implements QNMicrophoneAudioTrack {
    public final RTCManager manager;
    public final RTCAudioManager audioManager;

    public MicrophoneAudioTrackImpl(String tag, RTCManager manager, RTCAudioManager audioManager) {
        super(tag, false);
        this.manager = manager;
        this.audioManager = audioManager;
    }

    @Override
    public void setMicrophoneEventListener(QNMicrophoneEventListener listener) {
        // The listener is kept by the audio manager, not the track.
        audioManager.setMicrophoneEventListener(listener);
    }

    @Override
    public void destroy() {
        // The track is marked destroyed and unpublished from every room before the manager hears
        // of it.
        super.destroy();
        manager.onMicrophoneTrackDestroyed(this);
    }
}
