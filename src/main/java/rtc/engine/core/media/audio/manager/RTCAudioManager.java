/*
 * Runs the audio side of a real-time session on Android. It builds the audio device module that
 * records and plays, picks the output route (speakerphone, earpiece, wired headset or Bluetooth
 * SCO), and switches the system audio mode between normal and in-communication. start() saves the
 * system mode, speakerphone and mute flags, builds the module with its frame and event callbacks,
 * starts the SCO manager and registers for headset plug broadcasts; stop() tears this down and
 * restores what was saved. Headset broadcasts, Bluetooth callbacks and record or track
 * init/release events all lead into updateAudioDeviceState or updateAudioMode, which read the
 * shared fields wiredHeadsetConnected, recordInitialized, trackInitialized, speakerphoneOverride
 * and managerState.
 */
package rtc.engine.core.media.audio.manager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;

import rtc.audio.mixing.HeadsetScoState;
import rtc.audio.mixing.AudioRouteListener;

import com.qiniu.droid.rtc.QNAudioFormat;
import com.qiniu.droid.rtc.QNAudioFrameListener;
import com.qiniu.droid.rtc.QNAudioScene;
import com.qiniu.droid.rtc.QNMicrophoneEventListener;
import com.qiniu.droid.rtc.SELROLIASetting;
import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.utils.RTCSdkConfig;

import util.AppInfoHelper;
import util.AudioGainUtils;
import util.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.qnwebrtc.audio.JavaAudioDeviceModule;

public class RTCAudioManager {

    /**
     * Matched exactly and case-sensitively against Build.MODEL. On a match, and while external
     * recording is off, createAudioDeviceModule fixes input and output at 16000 Hz and
     * configureInputAudio ignores the rate and channels it is asked for.
     */
    public static final List<String> LOW_SAMPLE_RATE_MODELS = Arrays.asList(
            "MI 8",
            "MI 5s",
            "MI 5s Plus",
            "Nexus 6P",
            "OE106",
            "OPPO R9s",
            "vivo X7",
            "BAH-W09",
            "oi118 V18 Pro",
            "vivo X9s Plus",
            "MI 5X",
            "LLD-AL00",
            "PCRM00",
            "S3",
            "MI CC 9 Meitu Edition",
            "OPPO R9s Plus",
            "HWI-AL00",
            "vivo X21i A",
            "vivo x9puls",
            "SM-G9750",
            "SHT-W09",
            "MI NOTE PRO",
            "vivo X20A",
            "BND-AL10",
            "V1913A",
            "MI PAD 4 PLUS",
            "MI PAD 4",
            "vivo X7Plus",
            "ANE-AL00",
            "vivoY7s",
            "LYA-AL00",
            "V1818CA",
            "Mi Note 3",
            "LLD-AL10",
            "V1901A",
            "vivo X6S A"
    );

    /**
     * The constructor sets INITIALIZED and start sets STARTED. setUseCommunicationMode and
     * enableExternalAudioRecord set RUNNING. stop holds UNINITIALIZED during teardown and ends at
     * INITIALIZED. Only RUNNING lets updateAudioDeviceState start SCO. UNINITIALIZED makes
     * updateAudioDeviceState return at once.
     */
    public enum AudioManagerState {
        UNINITIALIZED,
        INITIALIZED,
        STARTED,
        RUNNING
    }

    public final Context context;
    public final BluetoothScoManager bluetoothManager;
    public RTCSdkConfig sdkConfig;
    public AudioManager audioManager;
    /**
     * Volatile because broadcast, Bluetooth and device-module callbacks read it as well as the
     * caller's thread.
     */
    public volatile AudioManagerState managerState;
    /**
     * Built by updateRecordFormat from the device module, so it stays null until start. The frame
     * dispatchers and createDummyAudioTrack take rate, channels and bit depth from it.
     */
    public QNAudioFormat recordFormat;

    public QNAudioScene audioScene;
    /**
     * Used by updateAudioDeviceState only when no speakerphone override, SCO link or wired headset
     * picks another route.
     */
    public QNAudioDevice defaultDevice;
    /**
     * Last device applied by setAudioDeviceInternal. start resets it to NONE, so the first real
     * selection always counts as a change and is reported.
     */
    public QNAudioDevice currentDevice;
    public BroadcastReceiver wiredHeadsetReceiver;
    public JavaAudioDeviceModule audioDeviceModule;
    public MicrophoneGainCallback microphoneCallback;
    public AudioSourceDispatcher sourceCallback;
    public PlayDataDispatcher playDataCallback;
    public AudioRecordErrorHandler recordErrorHandler;

    /**
     * Set by AudioRecordEventHandler, and trackInitialized below by AudioTrackEventHandler. Both
     * feed the mode decision in updateAudioMode and gate createDummyAudioTrack.
     */
    public volatile boolean recordInitialized;
    public volatile boolean trackInitialized;
    /**
     * Exists only while SCO is on, on API levels above Q, and while neither record nor track is
     * initialized. No data is written to it; it is only put into the playing state.
     */
    public AudioTrack dummyAudioTrack;
    /**
     * When true, the 16 kHz rule in configureInputAudio and createAudioDeviceModule is skipped.
     */
    public boolean externalRecordEnabled;

    // Saves the original audio mode used by the system.
    public int savedAudioMode = AudioManager.MODE_INVALID;
    /**
     * Captured in start and written back by resetState, together with savedAudioMode.
     */
    public boolean savedSpeakerphoneOn = false;
    public boolean savedMicMute = false;

    /**
     * Seeded from hasWiredHeadset in start and after that changed only by WiredHeadsetReceiver.
     * While true, setAudioScene does not touch the mode, updateAudioMode picks normal mode unless
     * SCO is on, and the earpiece drops out of the route set.
     */
    public volatile boolean wiredHeadsetConnected = false;

    // Contains a list of available audio devices. A Set collection is used to avoid duplicate elements.
    public Set<QNAudioDevice> availableDevices = new HashSet<>();

    /**
     * Notified only when setAudioDeviceInternal actually changes currentDevice.
     */
    public AudioRouteListener audioRouteListener = null;

    /**
     * callbackLock guards the gain and listener list of MicrophoneGainCallback and the list of
     * AudioSourceDispatcher, including while a captured frame is processed. playLock guards only
     * the playback listener list.
     */
    public final Object callbackLock = new Object();
    public final Object playLock = new Object();

    /**
     * Read only in createAudioDeviceModule, so it and disableNs take effect only if set before
     * start.
     */
    public boolean disableAec = false;

    public boolean disableNs = false;

    /**
     * -1 means no user choice, 0 means speaker explicitly off, 1 means speaker forced on. With 1,
     * updateAudioDeviceState routes to SPEAKER_PHONE even with a headset or SCO and never starts
     * SCO. With 0, it prefers the earpiece over defaultDevice.
     */
    public int speakerphoneOverride = -1;

    /**
     * Builds the SCO manager with this manager's listener and fixes the default route. It
     * registers nothing: the headset receiver is only created here and is registered in start.
     */
    public RTCAudioManager(Context context, SELROLIASetting setting, RTCSdkConfig sdkConfig) {
        this.defaultDevice = QNAudioDevice.SPEAKER_PHONE;

        this.context = context;
        this.sdkConfig = sdkConfig;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioScene = setting.getAudioScene();
        bluetoothManager = BluetoothScoManager.create(context, new BluetoothStateListener());

        setDefaultAudioRoute(setting.isDefaultAudioRouteToSpeakerphone());

        wiredHeadsetReceiver = new WiredHeadsetReceiver();

        managerState = AudioManagerState.INITIALIZED;

        Logger.info("RTCAudioManager", "Default QNAudioDevice: " + defaultDevice + " AudioScene: " + audioScene.name());
    }

    /**
     * Plain factory; equivalent to calling the constructor.
     */
    public static RTCAudioManager create(Context context, SELROLIASetting setting, RTCSdkConfig sdkConfig) {
        return new RTCAudioManager(context, setting, sdkConfig);
    }

    public JavaAudioDeviceModule getAudioDeviceModule() {
        return audioDeviceModule;
    }

    public QNAudioFormat getRecordFormat() {
        return recordFormat;
    }

    /**
     * When the 16 kHz rule applies, the requested rate and channels are dropped and recordFormat
     * is left as it is. Otherwise a configured channel setting overrides the argument: Stereo
     * gives 2, any other valid value gives 1. Example: a request of (48000, 1) with Stereo
     * configured reaches the module as (48000, 2). The format is then rebuilt from the module's
     * own values.
     */
    public void configureInputAudio(int sampleRate, int channels) {
        if ((LOW_SAMPLE_RATE_MODELS.contains(Build.MODEL) ||
                sdkConfig.getAudioRecordSampleRate() == RTCSdkConfig.AudioRecordSampleRate.SampleRate16k) &&
                !externalRecordEnabled) {
            Logger.warn("RTCAudioManager", "Should use low audio sample rate (16kHz) on " + Build.MODEL);
        } else {
            if (sdkConfig.getAudioRecordChannel() != RTCSdkConfig.AudioRecordChannel.Invalid) {
                channels = sdkConfig.getAudioRecordChannel() == RTCSdkConfig.AudioRecordChannel.Stereo ? 2 : 1;
                Logger.info("RTCAudioManager", "overwrite channel to " + channels);
            }
            if (audioDeviceModule != null) {
                audioDeviceModule.setInputAudioParams(sampleRate, channels);
            }
            updateRecordFormat();
        }
    }

    public void applySdkConfig(RTCSdkConfig sdkConfig) {

    }

    /**
     * Sets RUNNING whatever the flag, which lets updateAudioDeviceState start SCO. The flag is
     * stored so a module built later in start also receives it.
     */
    public void enableExternalAudioRecord(boolean enable) {
        managerState = AudioManagerState.RUNNING;
        externalRecordEnabled = enable;
        if (audioDeviceModule != null) {
            audioDeviceModule.enableExternalAudioRecord(enable);
        }
    }

    @SuppressLint("WrongConstant")
    public synchronized void start() {
        if (managerState == AudioManagerState.UNINITIALIZED) {
            Logger.error("RTCAudioManager", "Error: please initialize first");
            return;
        }

        if (managerState == AudioManagerState.RUNNING) {
            Logger.error("RTCAudioManager", "AudioManager is already active");
            return;
        }

        Logger.debug("RTCAudioManager", "AudioManager starting...");

        savedAudioMode = audioManager.getMode();

        audioDeviceModule = createAudioDeviceModule();

        updateRecordFormat();

        audioDeviceModule.enableExternalAudioRecord(externalRecordEnabled);

        microphoneCallback = new MicrophoneGainCallback();
        audioDeviceModule.setMicrophoneAudioSourceCallback(microphoneCallback);
        sourceCallback = new AudioSourceDispatcher();
        audioDeviceModule.setAudioSourceCallback(sourceCallback);

        playDataCallback = new PlayDataDispatcher();
        audioDeviceModule.setPlayDataCallback(playDataCallback);

        managerState = AudioManagerState.STARTED;

        wiredHeadsetConnected = hasWiredHeadset();

        // With NONE as the current device, the first setAudioDeviceInternal call always counts as
        // a change, reports DeviceChanged and notifies the route listener.
        currentDevice = QNAudioDevice.NONE;

        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        savedMicMute = audioManager.isMicrophoneMute();
        updateAudioMode();
        // Unmutes the microphone for the session; the value saved just above is restored in
        // resetState.
        applyMicMute(false);

        availableDevices.clear();

        bluetoothManager.start();

        Logger.debug("RTCAudioManager", "bluetooth enabled : " + bluetoothManager.isBluetoothEnabled());

        // With Bluetooth off, the first route is computed here. With it on, routing is left to the
        // BluetoothStateListener callbacks.
        if (!bluetoothManager.isBluetoothEnabled()) {
            updateAudioDeviceState();
        }

        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current plug
        // state at once. The receiver ignores it when it matches wiredHeadsetConnected.
        registerReceiver(wiredHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        Logger.debug("RTCAudioManager", "AudioManager started");
    }

    /**
     * The receiver and SCO manager are shut down before resetState restores the saved settings, so
     * neither can reroute partway through the restore. The module's callbacks are cleared before
     * release so no frame or event arrives at the dispatchers being dropped.
     */
    public synchronized void stop() {
        Logger.debug("RTCAudioManager", "AudioManager stop");

        // A second stop finds INITIALIZED here and is refused.
        if (managerState != AudioManagerState.RUNNING && managerState != AudioManagerState.STARTED) {
            Logger.error("RTCAudioManager", "Trying to stop AudioManager in incorrect state: " + managerState);
            return;
        }

        // Set first, so updateAudioDeviceState returns early if it runs while the receiver and
        // bluetooth are shut down.
        managerState = AudioManagerState.UNINITIALIZED;

        unregisterReceiver(wiredHeadsetReceiver);

        bluetoothManager.stop();

        resetState();

        // Detach every callback and listener before release so the module holds no reference back
        // into this manager.
        audioDeviceModule.setMicrophoneAudioSourceCallback(null);
        audioDeviceModule.setAudioSourceCallback(null);
        audioDeviceModule.setPlayDataCallback(null);
        audioDeviceModule.setAudioTrackEventListener(null);
        audioDeviceModule.setAudioRecordEventListener(null);

        audioDeviceModule.release();

        releaseDummyAudioTrack();

        microphoneCallback = null;
        sourceCallback = null;
        playDataCallback = null;

        // Non-null here because createAudioDeviceModule, run in start, always creates it.
        recordErrorHandler.setListener(null);
        recordErrorHandler = null;

        // Back to the constructed state: a new start works, a second stop is refused.
        managerState = AudioManagerState.INITIALIZED;

        Logger.debug("RTCAudioManager", "AudioManager stopped");
    }

    @SuppressLint("WrongConstant")
    public void resetState() {
        Logger.debug("RTCAudioManager", "resetState");

        // Drops a RUNNING manager back to STARTED, so a later updateAudioDeviceState will not
        // start SCO.
        if (managerState == AudioManagerState.RUNNING) {
            managerState = AudioManagerState.STARTED;
        }

        applySpeakerphone(savedSpeakerphoneOn);
        applyMicMute(savedMicMute);

        audioManager.setMode(savedAudioMode);

        bluetoothManager.stopScoAudio();
    }

    /**
     * Resets to SPEAKER_PHONE first so an earlier EARPIECE choice cannot survive a call with true.
     * Earpiece support is judged by hasEarpiece.
     */
    public void setDefaultAudioRoute(boolean toSpeakerphone) {
        defaultDevice = QNAudioDevice.SPEAKER_PHONE;
        if (toSpeakerphone) {
            return;
        }
        if (hasEarpiece()) {
            defaultDevice = QNAudioDevice.EARPIECE;
        } else {
            Logger.warn("RTCAudioManager", "Device doesn't support earpiece, fallback to speakerphone.");
        }
    }

    public void setAudioRouteListener(AudioRouteListener audioRouteListener) {
        this.audioRouteListener = audioRouteListener;
    }

    /**
     * Records the user's choice in speakerphoneOverride. Turning the speaker on while SCO is up
     * only stops SCO; the reroute then happens when onScoAudioConnectStateChanged(false) runs
     * updateAudioDeviceState. Otherwise the route is recomputed here. Example: false with no
     * headset gives EARPIECE on a device with telephony.
     */
    public void setSpeakerphoneOn(boolean on) {
        Logger.info("RTCAudioManager", "setSpeakerphoneOn " + on);
        speakerphoneOverride = on ? 1 : 0;
        if (on && audioManager.isBluetoothScoOn()) {
            bluetoothManager.stopScoAudio();
        } else {
            updateAudioDeviceState();
        }
    }

    /**
     * The module is only built in start, so this must follow start.
     */
    public void setSpeakerMute(boolean mute) {
        audioDeviceModule.setSpeakerMute(mute);
    }

    /**
     * Marks the manager RUNNING, which lets updateAudioDeviceState start SCO. Passing false
     * leaves the scene unchanged.
     */
    public void setUseCommunicationMode(boolean enable) {
        Logger.debug("RTCAudioManager", "setUseCommunicationMode : " + enable);

        managerState = AudioManagerState.RUNNING;

        if (enable) {
            setAudioScene(QNAudioScene.VOICE_CHAT);
        }
        // Same as recomputing when Bluetooth is disabled or a Bluetooth headset is connected. With
        // Bluetooth enabled but no headset, the route is left unchanged.
        if (!(bluetoothManager.isBluetoothEnabled() && !bluetoothManager.isHeadsetConnected())) {
            updateAudioDeviceState();
        }
    }

    /**
     * The scene is always stored, even when SCO or a wired headset blocks the mode update.
     * WiredHeadsetReceiver and the SCO disconnect path later call setAudioScene(audioScene) to
     * apply it. When an AEC mode is configured and marked as hardware, the scene is forced to
     * DEFAULT before the mode is updated.
     */
    public void setAudioScene(QNAudioScene scene) {
        audioScene = scene;

        if (audioManager.isBluetoothScoOn()) {
            Logger.warn("RTCAudioManager", "BluetoothSco is connected, audio scene will be valid until sco disconnected");
            return;
        }
        if (wiredHeadsetConnected) {
            Logger.warn("RTCAudioManager", "Wired headset is plugged in, audio scene will be valid until it is plugged out");
            return;
        }
        if (sdkConfig.getAudioAECMode() != RTCSdkConfig.AudioAECMode.Invalid &&
                sdkConfig.isAudioAECHardware()) {
            Logger.debug("RTCAudioManager", "overwrite audio scene from " + audioScene.name() + " to " + QNAudioScene.DEFAULT.name());
            audioScene = QNAudioScene.DEFAULT;
        }

        Logger.info("RTCAudioManager", "setAudioScene: " + audioScene.name());
        updateAudioMode();
    }

    /**
     * The handler exists only between start and stop, so a listener set outside that span is not
     * kept. stop clears it.
     */
    public void setMicrophoneEventListener(QNMicrophoneEventListener listener) {
        if (recordErrorHandler != null) {
            recordErrorHandler.setListener(listener);
        }
    }

    /**
     * Takes the same lock the capture callback holds, so the new gain applies from the next frame
     * on. It does nothing before start or after stop.
     */
    public void setMicrophoneGain(double gain) {
        synchronized (callbackLock) {
            if (microphoneCallback != null) {
                microphoneCallback.setGain(gain);
            }
        }
    }

    /**
     * Does nothing before start; PlayDataDispatcher takes playLock itself.
     */
    public void addPlayDataListener(QNAudioFrameListener listener) {
        if (playDataCallback != null) {
            playDataCallback.addListener(listener);
        }
    }

    public void removePlayDataListener(QNAudioFrameListener listener) {
        if (playDataCallback != null) {
            playDataCallback.removeListener(listener);
        }
    }

    /**
     * The lock keeps the list from changing while MicrophoneGainCallback is looping over it for a
     * frame.
     */
    public void addMicrophoneListener(QNAudioFrameListener listener) {
        synchronized (callbackLock) {
            if (microphoneCallback != null) {
                microphoneCallback.addListener(listener);
            }
        }
    }

    public void removeMicrophoneListener(QNAudioFrameListener listener) {
        synchronized (callbackLock) {
            if (microphoneCallback != null) {
                microphoneCallback.removeListener(listener);
            }
        }
    }

    /**
     * Does nothing before start; the dispatcher takes callbackLock itself.
     */
    public void removeSourceListener(QNAudioFrameListener listener) {
        if (sourceCallback != null) {
            sourceCallback.removeListener(listener);
        }
    }

    /**
     * Rebuilds the set of usable devices, may start or tear down SCO, then picks one device and
     * applies it. Priority: speaker override 1, then a connected SCO link, then a wired headset,
     * then the earpiece when the override is 0, then defaultDevice. Synchronized on this manager,
     * like start, stop and the dummy-track methods.
     */
    public synchronized void updateAudioDeviceState() {
        Logger.warn("RTCAudioManager", "updateAudioDeviceState()");

        if (managerState == AudioManagerState.UNINITIALIZED) {
            Logger.error("RTCAudioManager", "RTCAudioManager is already stopped!");
            return;
        }

        // updateDevice is called only in these two states, and the state is read again below, so
        // later checks may see a state it changed.
        if (bluetoothManager.getState() == HeadsetScoState.HEADSET_UNAVAILABLE ||
                bluetoothManager.getState() == HeadsetScoState.SCO_DISCONNECTING) {
            bluetoothManager.updateDevice();
        }

        Logger.debug("RTCAudioManager", "Bluetooth state : " + bluetoothManager.getState());

        final Set<QNAudioDevice> newAudioDevices = new HashSet<>();

        // Bluetooth is listed when SCO is connected or connecting, or when a headset is merely
        // available.
        if (bluetoothManager.getState() == HeadsetScoState.SCO_CONNECTED ||
                bluetoothManager.getState() == HeadsetScoState.SCO_CONNECTING ||
                bluetoothManager.getState() == HeadsetScoState.HEADSET_AVAILABLE) {
            newAudioDevices.add(QNAudioDevice.BLUETOOTH);
        }

        // Example: headset plugged and override -1 gives {WIRED_HEADSET}, plus BLUETOOTH if
        // present. Override 1 also adds SPEAKER_PHONE. Without a headset, SPEAKER_PHONE is always
        // listed and EARPIECE only on devices with telephony.
        if (wiredHeadsetConnected) {
            newAudioDevices.add(QNAudioDevice.WIRED_HEADSET);
            if (speakerphoneOverride == 1) {
                newAudioDevices.add(QNAudioDevice.SPEAKER_PHONE);
            }
        } else {
            newAudioDevices.add(QNAudioDevice.SPEAKER_PHONE);
            if (hasEarpiece()) {
                newAudioDevices.add(QNAudioDevice.EARPIECE);
            }
        }

        // availableDevices now refers to the same set as newAudioDevices. The BLUETOOTH removal
        // below therefore changes availableDevices too, before setAudioDeviceInternal checks it.
        availableDevices = newAudioDevices;

        // Need to start Bluetooth if it is available and not activated yet.
        if (managerState == AudioManagerState.RUNNING && speakerphoneOverride != 1) {
            // Integer flags. A half-finished SCO transition (connecting or disconnecting) is
            // stopped and the device refreshed. Only a plain HEADSET_AVAILABLE state tries to
            // start SCO.
            int bluetoothPrepare = bluetoothManager.getState() == HeadsetScoState.HEADSET_AVAILABLE ? 1 : 0;
            int dummyVoipBtMode =
                    bluetoothManager.getState() == HeadsetScoState.SCO_DISCONNECTING ||
                            bluetoothManager.getState() == HeadsetScoState.SCO_CONNECTING ?
                            1 : 0;
            if (dummyVoipBtMode > 0) {
                bluetoothManager.stopScoAudio();
                bluetoothManager.updateDevice();
            } else if (bluetoothPrepare > 0) {
                // The early return skips setAudioDeviceInternal. The route is applied later by
                // onScoAudioConnectStateChanged(true).
                if (bluetoothManager.startScoAudio()) {
                    // Return here and wait for BluetoothState = SCO_CONNECTED.
                    return;
                }
                Logger.info("RTCAudioManager", "startScoAudio failed");
                newAudioDevices.remove(QNAudioDevice.BLUETOOTH);
            }
        } else {
            Logger.info("RTCAudioManager", "Audio manager state : " + managerState + " ForceToSpeakerphone : " + (speakerphoneOverride == 1));
        }

        // Example: override -1 with SCO connected and a headset plugged gives BLUETOOTH. Override
        // 1 gives SPEAKER_PHONE in the same situation. Override 0 with nothing attached gives
        // EARPIECE, or defaultDevice when there is no telephony feature.
        QNAudioDevice activeDevice = defaultDevice;

        if (speakerphoneOverride == 1) {
            Logger.debug("RTCAudioManager", "use audio route to speakerphone.");
            activeDevice = QNAudioDevice.SPEAKER_PHONE;
        } else if (bluetoothManager.isScoConnected()) {
            Logger.debug("RTCAudioManager", "has bluetooth connected.");
            activeDevice = QNAudioDevice.BLUETOOTH;
        } else if (wiredHeadsetConnected) {
            Logger.debug("RTCAudioManager", "has wiredHeadset connected.");
            activeDevice = QNAudioDevice.WIRED_HEADSET;
        } else if (speakerphoneOverride == 0) {
            // set initial audio route to earpiece.
            if (hasEarpiece()) {
                Logger.debug("RTCAudioManager", "use audio route to earpiece.");
                activeDevice = QNAudioDevice.EARPIECE;
            } else {
                Logger.warn("RTCAudioManager", "Device doesn't support earpiece, use default audio output.");
            }
        } else {
            Logger.debug("RTCAudioManager", "use default audio output.");
        }

        setAudioDeviceInternal(activeDevice);

        Logger.debug("RTCAudioManager", "update QNAudioDevice state done");
    }

    /**
     * Checks the device against availableDevices through AppInfoHelper.checkTrue, then rejects
     * NONE. The speaker flag is reapplied on every call. The DeviceChanged event and the route
     * listener fire only when the device differs from currentDevice. For BLUETOOTH, the reported
     * name gets ":" plus the headset name from bluetoothManager.
     */
    public final void setAudioDeviceInternal(QNAudioDevice device) {
        Logger.info("RTCAudioManager", "setAudioDeviceInternal(device=" + device + ")");
        AppInfoHelper.checkTrue(availableDevices.contains(device));

        if (device == QNAudioDevice.NONE) {
            Logger.error("RTCAudioManager", "Invalid audio device selection");
            return;
        }

        // Always set the speaker phone according the audio device.
        applySpeakerphone(device == QNAudioDevice.SPEAKER_PHONE);

        if (currentDevice != device) {
            currentDevice = device;

            QNRTCNative.reportEvent(
                    PlatformEvent.PlatformEventType.DeviceChanged,
                    new PlatformEvent.EventDeviceChanged(
                            1,
                            currentDevice.name() + (currentDevice == QNAudioDevice.BLUETOOTH ? ":" + bluetoothManager.getDeviceName() : "")
                    )
            );

            if (audioRouteListener != null) {
                audioRouteListener.onAudioRouteChanged(device);
            }
        }
    }

    /**
     * Writes only when the value differs, so repeated calls do not touch the system setting again.
     */
    public final void applyMicMute(boolean mute) {
        if (audioManager.isMicrophoneMute() != mute) {
            audioManager.setMicrophoneMute(mute);
        }
    }

    /**
     * Same compare-then-write pattern as applyMicMute.
     */
    public final void applySpeakerphone(boolean on) {
        if (audioManager.isSpeakerphoneOn() != on) {
            audioManager.setSpeakerphoneOn(on);
        }
    }

    /**
     * Treats the telephony feature as the sign of an earpiece, so a device without telephony is
     * routed to the speaker by default.
     */
    public final boolean hasEarpiece() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Android throws if the receiver is not registered. stop calls this only from STARTED or
     * RUNNING.
     */
    public final void unregisterReceiver(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    public final void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter);
    }

    /**
     * Scans all input and output devices and returns on the first match. A USB audio device counts
     * as a wired headset, so it too blocks the earpiece and communication mode.
     */
    public final boolean hasWiredHeadset() {
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
        for (AudioDeviceInfo device : devices) {
            int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                Logger.debug("RTCAudioManager", "mHasWiredHeadset: found wired headset");
                return true;
            } else if (type == AudioDeviceInfo.TYPE_USB_DEVICE) {
                Logger.debug("RTCAudioManager", "mHasWiredHeadset: found USB audio device");
                return true;
            }
        }
        return false;
    }

    /**
     * Example without SCO or headset, DEFAULT scene: record ready only gives normal mode with
     * noise suppression flagged; record and track both ready gives communication mode with AEC
     * flagged. VOICE_CHAT always gives communication plus AEC. SOUND_EQUALIZE never picks
     * communication. Any other scene gives all false. SCO forces communication with both flags
     * false; a wired headset gives all false. The system mode is written only on a change, while
     * the module and the native event are updated on every call.
     */
    public final void updateAudioMode() {
        boolean useCommunicationMode = false;
        boolean needHardwareAEC = false;
        boolean needRtcDenoise = false;

        if (audioManager.isBluetoothScoOn()) {
            // Force to use communication mode if bluetooth is on.
            useCommunicationMode = true;
        } else if (wiredHeadsetConnected) {
            // Normal mode while a wired headset is plugged in.
        } else {
            // 1. Normal mode will be used before both record & play init done, otherwise communication will be used
            useCommunicationMode = (audioScene == QNAudioScene.DEFAULT && recordInitialized && trackInitialized) || audioScene == QNAudioScene.VOICE_CHAT;
            // 2. Support hardware aec for communication
            needHardwareAEC = (audioScene == QNAudioScene.DEFAULT || audioScene == QNAudioScene.SOUND_EQUALIZE) && recordInitialized && trackInitialized || audioScene == QNAudioScene.VOICE_CHAT;
            // 3. Support hardware ns for normal mode
            needRtcDenoise = (audioScene == QNAudioScene.DEFAULT || audioScene == QNAudioScene.SOUND_EQUALIZE) && recordInitialized && !trackInitialized;
        }

        Logger.info("RTCAudioManager", "updateAudioMode: "
                + "communicationModeOn = " + useCommunicationMode
                + " needAec " + needHardwareAEC
                + " needNs " + needRtcDenoise);

        if (audioManager.getMode() != (useCommunicationMode ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL)) {
            audioManager.setMode(useCommunicationMode ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        }

        if (audioDeviceModule != null) {
            audioDeviceModule.setUseCommunicationMode(useCommunicationMode);
        }

        QNRTCNative.reportEvent(
                PlatformEvent.PlatformEventType.AudioModeChanged,
                new PlatformEvent.EventAudioModeChanged(audioScene, useCommunicationMode, needHardwareAEC, needRtcDenoise)
        );
    }

    /**
     * Bits per sample are the module's audio format value times 8. Example: mono input at 48000
     * with a value of 2 gives (1 channel, 48000 Hz, 16 bits). The module must already exist.
     */
    public final void updateRecordFormat() {
        recordFormat = new QNAudioFormat(
                audioDeviceModule.isUseInputStereo() ? 2 : 1,
                audioDeviceModule.getInputSamplerate(),
                audioDeviceModule.getAudioFormat() * 8
        );

        Logger.info("RTCAudioManager", "reset audio record format : " + recordFormat.toString());
    }

    /**
     * A new error handler is created on every build, so a listener set before a restart is not
     * kept. Communication mode and the VOICE_COMMUNICATION source are chosen only for VOICE_CHAT
     * with no wired headset; otherwise the plain MIC source is used.
     */
    public final JavaAudioDeviceModule createAudioDeviceModule() {
        recordErrorHandler = new AudioRecordErrorHandler();

        JavaAudioDeviceModule.Builder builder = JavaAudioDeviceModule.builder(context)
                .setUseCommunicationMode(audioScene == QNAudioScene.VOICE_CHAT && !wiredHeadsetConnected)
                .setAudioSource(audioScene == QNAudioScene.VOICE_CHAT && !wiredHeadsetConnected ?
                        MediaRecorder.AudioSource.VOICE_COMMUNICATION : MediaRecorder.AudioSource.MIC)
                .setUseLowLatencyOutput(sdkConfig.isUseLowLatencyOutput())
                .setAudioRecordEventListener(new AudioRecordEventHandler())
                .setAudioRecordErrorCallback(recordErrorHandler)
                .setAudioTrackEventListener(new AudioTrackEventHandler())
                .setAudioTrackErrorCallback(new AudioTrackErrorHandler());

        if (disableAec) {
            Logger.warn("RTCAudioManager", "Disable built-in AEC even if device supports it");
            builder.setUseHardwareAcousticEchoCanceler(false);
        } else {
            Logger.debug("RTCAudioManager", "Enable built-in AEC if device supports it");
            builder.setUseHardwareAcousticEchoCanceler(true);
        }
        // Hardware noise suppression is also turned off whenever the soft AEC config enables RTC
        // denoise.
        if (disableNs || sdkConfig.getAudioSoftAECConfig().enableRtcDenoise) {
            Logger.warn("RTCAudioManager", "Disable built-in NS even if device supports it");
            builder.setUseHardwareNoiseSuppressor(false);
        } else {
            Logger.debug("RTCAudioManager", "Enable built-in NS if device supports it");
            builder.setUseHardwareNoiseSuppressor(true);
        }

        // Same rule as in configureInputAudio, and it fixes both directions at 16000 Hz.
        if ((LOW_SAMPLE_RATE_MODELS.contains(Build.MODEL) ||
                sdkConfig.getAudioRecordSampleRate() == RTCSdkConfig.AudioRecordSampleRate.SampleRate16k) &&
                !externalRecordEnabled) {
            Logger.warn("RTCAudioManager", "use low audio sample rate (16kHz) on " + Build.MODEL);
            builder.setInputSampleRate(16000);
            builder.setOutputSampleRate(16000);
        } else {
            Logger.debug("RTCAudioManager", "use default audio sample rate on " + Build.MODEL);
        }

        return (JavaAudioDeviceModule) builder.createAudioDeviceModule();
    }

    /**
     * Handles each captured frame under callbackLock: optional gain, then every microphone
     * listener, then a copy of the first bytesRead bytes for QNRTCNative.a. The buffer is rewound
     * after each consumer so the next one reads from position 0. The list methods here do not
     * lock; the outer add and remove methods take callbackLock.
     */
    private class MicrophoneGainCallback implements JavaAudioDeviceModule.AudioSourceCallback {

        public final List<QNAudioFrameListener> listeners = new ArrayList<>();

        public double gain = 1.0;

        public void setGain(double gain) {
            this.gain = gain;
        }

        public void addListener(QNAudioFrameListener listener) {
            listeners.add(listener);
        }

        public void removeListener(QNAudioFrameListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void onAudioSourceAvailable(ByteBuffer audioSampleBuffer, int bytesRead, long presentationTimeUs) {
            synchronized (callbackLock) {
                ((Buffer) audioSampleBuffer).rewind();

                // Gains close to 1.0 leave the samples untouched.
                if (gain < 0.99f || gain > 1.0) {
                    // Example: 0.995 falls within [0.99, 1.0] and is skipped. 0.5 or 1.2 go
                    // through applyGain, and the buffer is rewound before the listeners read it.
                    AudioGainUtils.applyGain(audioSampleBuffer, bytesRead, gain);
                    ((Buffer) audioSampleBuffer).rewind();
                }

                // The format passed to listeners comes from recordFormat, not from the callback.
                for (QNAudioFrameListener listener : listeners) {
                    listener.onAudioFrameAvailable(
                            audioSampleBuffer,
                            bytesRead,
                            recordFormat.getBitsPerSample(),
                            recordFormat.getSampleRate(),
                            recordFormat.getChannels()
                    );
                    ((Buffer) audioSampleBuffer).rewind();
                }

                // A fresh array per frame holding exactly bytesRead bytes. The read starts at 0
                // because of the rewind above.
                byte[] bytes = new byte[bytesRead];
                audioSampleBuffer.get(bytes, 0, bytesRead);
                QNRTCNative.a(bytes, bytesRead);
                ((Buffer) audioSampleBuffer).rewind();
            }
        }
    }

    /**
     * Fans played frames out to listeners under playLock, passing on the format the module
     * reports. The buffer is rewound after each listener; the first one sees it at the position it
     * arrived with.
     */
    private class PlayDataDispatcher implements JavaAudioDeviceModule.AudioDataCallback {

        public final List<QNAudioFrameListener> listeners = new ArrayList<>();

        public void addListener(QNAudioFrameListener listener) {
            synchronized (playLock) {
                listeners.add(listener);
            }
        }

        public void removeListener(QNAudioFrameListener listener) {
            synchronized (playLock) {
                listeners.remove(listener);
            }
        }

        @Override
        public void onAudioDataAvailable(ByteBuffer audioDataBuffer, int bytesRead, int bitsPerSample, int sampleRate, int channelCount, long timestamp) {
            synchronized (playLock) {
                for (QNAudioFrameListener listener : listeners) {
                    listener.onAudioFrameAvailable(
                            audioDataBuffer,
                            bytesRead,
                            bitsPerSample,
                            sampleRate,
                            channelCount
                    );
                    ((Buffer) audioDataBuffer).rewind();
                }
            }
        }
    }

    /**
     * Installed with setAudioSourceCallback, separately from the microphone callback. It passes
     * frames to its listeners with no gain step and no copy.
     */
    private class AudioSourceDispatcher implements JavaAudioDeviceModule.AudioSourceCallback {

        public final List<QNAudioFrameListener> listeners = new ArrayList<>();

        public void removeListener(QNAudioFrameListener listener) {
            synchronized (callbackLock) {
                listeners.remove(listener);
            }
        }

        @Override
        public void onAudioSourceAvailable(ByteBuffer audioSampleBuffer, int bytesRead, long presentationTimeUs) {
            synchronized (callbackLock) {
                ((Buffer) audioSampleBuffer).rewind();

                for (QNAudioFrameListener listener : listeners) {
                    listener.onAudioFrameAvailable(
                            audioSampleBuffer,
                            bytesRead,
                            recordFormat.getBitsPerSample(),
                            recordFormat.getSampleRate(),
                            recordFormat.getChannels()
                    );
                    ((Buffer) audioSampleBuffer).rewind();
                }
            }
        }
    }

    /**
     * The "state" extra of 1 means plugged; any other value, including a missing extra, means
     * unplugged. Acts only when the value differs from wiredHeadsetConnected. After rerouting, a
     * plug-in recomputes the mode (normal unless SCO is on), and an unplug reapplies the stored
     * scene through setAudioScene so its SCO check and AEC override run again.
     */
    private class WiredHeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("RTCAudioManager", "WiredHeadsetReceiver - onReceive()");
            int state = intent.getIntExtra("state", 0);
            boolean isWiredHeadsetOn = state == 1;
            if (wiredHeadsetConnected != isWiredHeadsetOn) {
                wiredHeadsetConnected = isWiredHeadsetOn;

                updateAudioDeviceState();

                if (wiredHeadsetConnected) {
                    updateAudioMode();
                } else {
                    setAudioScene(audioScene);
                }
            }
        }
    }

    /**
     * Record init marks the flag, recomputes the mode and drops the dummy track. Release clears
     * the flag, recomputes the mode and may recreate the dummy track when SCO is on.
     */
    private class AudioRecordEventHandler implements JavaAudioDeviceModule.AudioRecordEventListener {
        @Override
        public void onWebRtcAudioRecordInitDone() {
            Logger.debug("RTCAudioManager", "onWebRtcAudioRecordInitDone");
            recordInitialized = true;
            updateAudioMode();
            releaseDummyAudioTrack();
        }

        @Override
        public void onWebRtcAudioRecordReleased() {
            Logger.debug("RTCAudioManager", "onWebRtcAudioRecordReleased");
            recordInitialized = false;
            updateAudioMode();
            createDummyAudioTrack();
        }
    }

    /**
     * Each error is logged, passed to the app listener if one is set, and reported as an SDK
     * error. Runtime and start errors share one code; init errors use another.
     */
    private static class AudioRecordErrorHandler implements JavaAudioDeviceModule.AudioRecordErrorCallback {

        public QNMicrophoneEventListener listener;

        public AudioRecordErrorHandler() {

        }

        public void setListener(QNMicrophoneEventListener listener) {
            this.listener = listener;
        }

        @Override
        public void onWebRtcAudioRecordError(String errorMessage) {
            Logger.error("RTCAudioManager", "Audio record error : " + errorMessage);
            // Read once into a local so a concurrent setListener(null) cannot clear it between the
            // null check and the call.
            QNMicrophoneEventListener currentListener = listener;
            if (currentListener != null) {
                currentListener.onError(23007, errorMessage);
            }
            QNRTCNative.reportSdkError(
                    new PlatformEvent.EventSDKError(
                            23007,
                            errorMessage
                    )
            );
        }

        @Override
        public void onWebRtcAudioRecordInitError(String errorMessage) {
            Logger.error("RTCAudioManager", "Audio record init error : " + errorMessage);
            QNMicrophoneEventListener currentListener = listener;
            if (currentListener != null) {
                currentListener.onError(23006, errorMessage);
            }
            QNRTCNative.reportSdkError(
                    new PlatformEvent.EventSDKError(
                            23006,
                            errorMessage
                    )
            );
        }

        @Override
        public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
            Logger.error("RTCAudioManager", "Audio record start error : [" + errorCode + ", " + errorMessage + "]");
            QNMicrophoneEventListener currentListener = listener;
            if (currentListener != null) {
                currentListener.onError(23007, errorMessage);
            }
            QNRTCNative.reportSdkError(
                    new PlatformEvent.EventSDKError(
                            23007,
                            errorMessage
                    )
            );
        }
    }

    /**
     * Mirror of AudioRecordEventHandler for the playback side, driving trackInitialized.
     */
    private class AudioTrackEventHandler implements JavaAudioDeviceModule.AudioTrackEventListener {
        @Override
        public void onWebRtcAudioTrackInitDone() {
            Logger.debug("RTCAudioManager", "onWebRtcAudioTrackInitDone");
            trackInitialized = true;
            updateAudioMode();
            releaseDummyAudioTrack();
        }

        @Override
        public void onWebRtcAudioTrackReleased() {
            Logger.debug("RTCAudioManager", "onWebRtcAudioTrackReleased");
            trackInitialized = false;
            updateAudioMode();
            createDummyAudioTrack();
        }
    }

    /**
     * Playback errors have no app listener and are only reported as SDK errors. Runtime and start
     * errors share one code; init errors use another.
     */
    private static class AudioTrackErrorHandler implements JavaAudioDeviceModule.AudioTrackErrorCallback {
        @Override
        public void onWebRtcAudioTrackError(String errorMessage) {
            Logger.error("RTCAudioManager", "Audio track error : " + errorMessage);
            QNRTCNative.reportSdkError(
                    new PlatformEvent.EventSDKError(
                            23009,
                            errorMessage
                    )
            );
        }

        @Override
        public void onWebRtcAudioTrackInitError(String errorMessage) {
            Logger.error("RTCAudioManager", "Audio track init error : " + errorMessage);
            QNRTCNative.reportSdkError(
                    new PlatformEvent.EventSDKError(
                            23008,
                            errorMessage
                    )
            );
        }

        @Override
        public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode audioTrackStartErrorCode, String errorMessage) {
            Logger.error("RTCAudioManager", "Audio track start error : [" + audioTrackStartErrorCode + ", " + errorMessage + "]");
            QNRTCNative.reportSdkError(
                    new PlatformEvent.EventSDKError(
                            23009,
                            errorMessage
                    )
            );
        }
    }

    /**
     * When SCO connects, the mode is recomputed (SCO forces communication), the dummy track may
     * start, and the route moves to BLUETOOTH. When it disconnects, the scene is reapplied, the
     * dummy track is released and the full route is recomputed. Service and headset connection
     * changes only recompute the route.
     */
    private class BluetoothStateListener implements BluetoothScoManager.BluetoothScoListener {

        @Override
        public void onScoAudioConnectStateChanged(boolean connected) {
            Logger.debug("RTCAudioManager", "onScoAudioConnectStateChanged : " + connected);
            if (connected) {
                updateAudioMode();
                createDummyAudioTrack();
                // Added before setAudioDeviceInternal so its membership check passes for
                // BLUETOOTH.
                availableDevices.add(QNAudioDevice.BLUETOOTH);
                if (QNAudioDevice.BLUETOOTH != currentDevice) {
                    setAudioDeviceInternal(QNAudioDevice.BLUETOOTH);
                }
            } else {
                setAudioScene(audioScene);
                releaseDummyAudioTrack();
                updateAudioDeviceState();
            }
        }

        @Override
        public void onServiceConnectStateChanged(boolean connected) {
            Logger.debug("RTCAudioManager", "onServiceConnectStateChanged : " + connected);
            updateAudioDeviceState();
        }

        @Override
        public void onBluetoothHeadsetConnectStateChanged(boolean connected) {
            Logger.debug("RTCAudioManager", "onBluetoothHeadsetConnectStateChanged : " + connected);
            updateAudioDeviceState();
        }
    }

    /**
     * Stops only a playing track, then releases it and clears the field so the next
     * createDummyAudioTrack builds a new one. Called from stop and from the init and SCO
     * callbacks.
     */
    public final synchronized void releaseDummyAudioTrack() {
        if (dummyAudioTrack != null) {
            Logger.info("RTCAudioManager", "Release dummy AudioTrack");
            if (dummyAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                dummyAudioTrack.stop();
            }
            dummyAudioTrack.release();
            dummyAudioTrack = null;
        }
    }

    /**
     * Acts only while SCO is on, on API levels above Q, and when neither record nor track is
     * initialized. Builds a 16-bit PCM voice-communication track at recordFormat's rate and
     * channel count, sized by getMinBufferSize. Example: 16000 Hz mono gives CHANNEL_OUT_MONO. An
     * existing instance is reused.
     */
    public final synchronized void createDummyAudioTrack() {
        if (audioManager.isBluetoothScoOn()) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q &&
                    !recordInitialized && !trackInitialized) {
                Logger.info("RTCAudioManager", "Create dummy AudioTrack");
                int nativeSampleRate = recordFormat.getSampleRate();
                int channels = recordFormat.getChannels();
                int nativeChannelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
                int minBufferSize = AudioTrack.getMinBufferSize(nativeSampleRate, nativeChannelConfig, AudioFormat.ENCODING_PCM_16BIT);
                if (dummyAudioTrack == null) {
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build();
                    AudioFormat audioFormat = new AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(nativeSampleRate)
                            .setChannelMask(nativeChannelConfig)
                            .build();

                    dummyAudioTrack = new AudioTrack(audioAttributes, audioFormat, minBufferSize, AudioTrack.MODE_STREAM, 0);
                }

                // An uninitialized track is left in the field without playing;
                // releaseDummyAudioTrack disposes of it later.
                if (dummyAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                    Logger.error("RTCAudioManager", "Dummy AudioTrack was not initialized properly");
                    return;
                }

                dummyAudioTrack.play();
            }
        }
    }
}
