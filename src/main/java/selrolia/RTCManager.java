/*
 * Holds one engine instance: an RTCAudioManager built with Invalid encoder, decoder and audio
 * settings, an EglBase, a handle unique in the process and a mixer made on demand. Track factories
 * return implementation objects, and microphone tracks are counted so the audio engine starts when
 * the count leaves 0 and stops when it returns there. Route changes go from the audio manager
 * through routeForwarder to eventListener on the main thread. deinit() clears active, which
 * isEngineActive(), routeForwarder and onMicrophoneTrackDestroyed check, so later route events and
 * track destruction no longer reach the listener or stop the engine.
 */
package selrolia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtc.QNAudioEffectMixer;
import com.qiniu.droid.rtc.QNAudioEffectMixerListener;
import com.qiniu.droid.rtc.QNAudioFrameListener;
import com.qiniu.droid.rtc.QNAudioMusicMixer;
import com.qiniu.droid.rtc.QNAudioMusicMixerListener;
import com.qiniu.droid.rtc.QNAudioScene;
import com.qiniu.droid.rtc.QNAudioSourceMixer;
import com.qiniu.droid.rtc.QNAudioSourceMixerListener;
import com.qiniu.droid.rtc.QNCameraVideoTrack;
import com.qiniu.droid.rtc.QNCameraVideoTrackConfig;
import com.qiniu.droid.rtc.QNCustomAudioTrack;
import com.qiniu.droid.rtc.QNCustomAudioTrackConfig;
import com.qiniu.droid.rtc.QNCustomVideoTrack;
import com.qiniu.droid.rtc.QNCustomVideoTrackConfig;
import com.qiniu.droid.rtc.QNLocalTrack;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrackConfig;
import com.qiniu.droid.rtc.QNScreenVideoTrack;
import com.qiniu.droid.rtc.QNScreenVideoTrackConfig;
import com.qiniu.droid.rtc.SELROLIAEventListener;
import com.qiniu.droid.rtc.SELROLIASetting;
import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioEffectMixer;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioMusicMixer;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioSourceMixer;
import com.qiniu.droid.rtc.track.CameraVideoTrackImpl;
import com.qiniu.droid.rtc.track.CustomAudioTrackImpl;
import com.qiniu.droid.rtc.track.CustomVideoTrackImpl;
import com.qiniu.droid.rtc.track.MicrophoneAudioTrackImpl;
import com.qiniu.droid.rtc.track.ScreenVideoTrackImpl;
import com.qiniu.droid.rtc.utils.RTCSdkConfig;

import rtc.audio.mixing.AudioMixingManager;
import rtc.audio.mixing.AudioRouteListener;
import rtc.engine.core.media.audio.manager.RTCAudioManager;

import util.Logger;

import org.qnwebrtc.EglBase;

/**
 * The engine state behind SELROLIACore: the audio manager, the music mixer, the EGL context and the
 * engine-wide listener. Capture starts with the first microphone track and stops when the last one
 * is destroyed or at deinit.
 */
public class RTCManager {
    private static final String TAG = "RTCManager";
    /**
     * Static and advanced under the class lock, so handles run 1, 2, 3 in creation order across
     * all instances.
     */
    private static long nextEngineHandle = 1;

    public final Context context;
    public final SELROLIASetting setting;
    public final RTCAudioManager engine;
    public final EglBase eglBase;
    public final long engineHandle;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public RTCSdkConfig sdkConfig;
    public AudioMixingManager audioMixer;
    public SELROLIAEventListener eventListener;
    public boolean audioRouteEnabled = true;
    public int microphoneTracks;
    /**
     * Volatile, so a clear by deinit() is seen by the route lambda running on the main thread.
     */
    public volatile boolean active = true;

    /**
     * Route changes reach the engine-wide listener on the main thread.
     */
    public final AudioRouteListener routeForwarder = device -> mainHandler.post(() -> {
        // Read once into a local so the null check and the call use the same listener even if
        // setEventListener runs in between.
        SELROLIAEventListener listener = eventListener;
        if (listener != null && active) {
            listener.onAudioRouteChanged(device);
        }
    });

    public RTCManager(Context context, SELROLIASetting setting) {
        this.context = context;
        this.setting = setting;
        // The counter is static and shared by every instance, so it is bumped under the class
        // lock.
        synchronized (RTCManager.class) {
            this.engineHandle = nextEngineHandle++;
        }
        sdkConfig = new RTCSdkConfig(RTCSdkConfig.VideoEncoderType.Invalid, RTCSdkConfig.VideoDecoderType.Invalid,
                RTCSdkConfig.AudioRecordSampleRate.Invalid, RTCSdkConfig.AudioRecordChannel.Invalid,
                RTCSdkConfig.AudioAECMode.Invalid,
                new RTCSdkConfig.AudioSoftAECConfig(false, false, false, false, false, false, 0f, 0f),
                false, false, false);
        engine = RTCAudioManager.create(context, setting, sdkConfig);
        // Route changes are forwarded from construction on, until setAudioRoute(false) detaches
        // the forwarder.
        engine.setAudioRouteListener(routeForwarder);
        eglBase = EglBase.create();
    }

    public Context getContext() {
        return context;
    }

    public RTCAudioManager getEngine() {
        return engine;
    }

    public EglBase.Context getEglContext() {
        return eglBase.getEglBaseContext();
    }

    public long getEngineHandle() {
        return engineHandle;
    }

    public boolean isEngineActive(long handle) {
        // Example: with instances holding handles 1 and 2, the second answers false for 1, and
        // after its deinit() false for 2 as well.
        return active && handle == engineHandle;
    }

    public void setEventListener(SELROLIAEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * The mixer of music into the microphone, made on first use with the current record format.
     */
    public synchronized AudioMixingManager getAudioMixer() {
        // Synchronized so two first callers cannot each build a mixer; the record format is read
        // at that first call.
        if (audioMixer == null) {
            audioMixer = new AudioMixingManager(engine.getRecordFormat(), engine);
        }
        return audioMixer;
    }

    public QNAudioEffectMixer createAudioEffectMixer(QNAudioEffectMixerListener listener) {
        return new RTCAudioEffectMixer(listener);
    }

    public QNAudioMusicMixer createAudioMusicMixer(String mixerId, QNAudioMusicMixerListener listener) {
        return new RTCAudioMusicMixer(listener);
    }

    public QNAudioSourceMixer createAudioSourceMixer(QNAudioSourceMixerListener listener) {
        return new RTCAudioSourceMixer(listener);
    }

    public QNCameraVideoTrack createCameraVideoTrack(QNCameraVideoTrackConfig config) {
        return new CameraVideoTrackImpl(config.getTag());
    }

    public QNCustomAudioTrack createCustomAudioTrack(QNCustomAudioTrackConfig config) {
        return new CustomAudioTrackImpl(config.getTag());
    }

    public QNCustomVideoTrack createCustomVideoTrack(QNCustomVideoTrackConfig config) {
        return new CustomVideoTrackImpl(config.getTag());
    }

    public QNScreenVideoTrack createScreenVideoTrack(QNScreenVideoTrackConfig config) {
        return new ScreenVideoTrackImpl(config.getTag());
    }

    /**
     * Starts capture for the first microphone track, in the track's audio quality.
     */
    public synchronized QNMicrophoneAudioTrack createMicrophoneAudioTrack(QNMicrophoneAudioTrackConfig config) {
        // Only the first live microphone track starts the engine and sets its input; later tracks
        // share that input even if their quality differs.
        if (microphoneTracks == 0) {
            engine.start();
            engine.configureInputAudio(config.getAudioQuality().getSampleRate(), config.getAudioQuality().getChannelCount());
        }
        microphoneTracks++;
        return new MicrophoneAudioTrackImpl(config.getTag(), this, engine);
    }

    public synchronized void onMicrophoneTrackDestroyed(MicrophoneAudioTrackImpl track) {
        // The zero guard keeps extra destroy calls from driving the count negative; with 2 tracks
        // the first destroy leaves 1 and the second stops the engine, unless deinit() has run.
        if (microphoneTracks > 0 && --microphoneTracks == 0 && active) {
            engine.stop();
        }
    }

    /**
     * With routing off, route changes are no longer reported to the listener.
     */
    public void setAudioRoute(boolean enable) {
        audioRouteEnabled = enable;
        // Null detaches the forwarder, so no route events reach the listener until routing is
        // enabled again.
        engine.setAudioRouteListener(enable ? routeForwarder : null);
    }

    /**
     * Mutes the played audio; only while capture and playback run.
     */
    public void setMute(boolean mute) {
        // A mute asked for before capture starts is not stored; it is logged and lost.
        if (engine.getAudioDeviceModule() == null) {
            Logger.w(TAG, "Set mute without audio device module.");
            return;
        }
        engine.setSpeakerMute(mute);
    }

    public void setAudioScene(QNAudioScene scene) {
        engine.setAudioScene(scene);
    }

    public void setAudioFrameListener(QNAudioFrameListener listener) {
        // Goes through getAudioMixer(), so setting a listener can itself create the mixer.
        getAudioMixer().frameListener = listener;
    }

    public void unpublish(QNLocalTrack track) {
        QNRTCNative.unpublishEverywhere(track);
    }

    public void setSdkConfig(RTCSdkConfig config) {
        // The same config object is kept here, stored on the engine and then applied to it.
        sdkConfig = config;
        engine.sdkConfig = config;
        engine.applySdkConfig(config);
    }

    public void setStreamingConfig(RTCSdkConfig config) {
        // Takes the same path as setSdkConfig, with nothing here telling the two apart.
        setSdkConfig(config);
    }

    /**
     * Stops capture if it runs, releases the mixer and the EGL context; events still queued for
     * this engine are dropped.
     */
    public synchronized void deinit() {
        // Cleared first, so route events still queued on the main thread are dropped when they
        // run.
        active = false;
        if (microphoneTracks > 0) {
            // Zeroed so tracks destroyed after this find nothing left to stop.
            microphoneTracks = 0;
            engine.stop();
        }
        if (audioMixer != null) {
            audioMixer.stop(false);
            audioMixer.release();
            audioMixer = null;
        }
        eglBase.release();
    }
}
