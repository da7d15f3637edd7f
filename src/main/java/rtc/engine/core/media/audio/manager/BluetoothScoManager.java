/*
 * Follows one Bluetooth headset through the HEADSET profile proxy and two system broadcasts, and
 * keeps a HeadsetScoState that the listener hears about. start() asks for the proxy and registers
 * the receiver. The proxy callback stores the headset and reads its first connected device. The
 * receiver refreshes that device when the headset connects or disconnects, and moves the SCO
 * states on from the audio broadcast. startScoAudio() only reaches SCO_CONNECTING, and
 * SCO_CONNECTED comes only from the broadcast. Each callback returns early while the state is
 * UNINITIALIZED, which stop() restores, so late callbacks leave the fields alone.
 */
package rtc.engine.core.media.audio.manager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import rtc.audio.mixing.HeadsetScoState;

import util.Logger;

import java.util.List;

/**
 * Tracks a connected Bluetooth headset and its SCO audio link, and tells the listener when either
 * changes. Without a Bluetooth adapter the headset stays unavailable.
 */
public class BluetoothScoManager {

    /**
     * Each callback carries the new connected flag for the SCO link, the profile proxy or the
     * headset connection.
     */
    public interface BluetoothScoListener {
        void onScoAudioConnectStateChanged(boolean connected);

        void onServiceConnectStateChanged(boolean connected);

        void onBluetoothHeadsetConnectStateChanged(boolean connected);
    }

    private static final String TAG = "BluetoothScoManager";

    public final Context context;
    public final AudioManager audioManager;
    public final BluetoothScoListener listener;
    public BluetoothAdapter adapter;
    public BluetoothHeadset headset;
    public BluetoothDevice device;
    /**
     * UNINITIALIZED means not started or stopped, and turns every callback below into a no-op.
     */
    public volatile HeadsetScoState state = HeadsetScoState.UNINITIALIZED;
    /**
     * Set only after registerReceiver has run, so stop() unregisters only a receiver that was
     * registered; an early return from start() leaves it false.
     */
    public boolean receiverRegistered;

    public final BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile != BluetoothProfile.HEADSET) {
                return;
            }
            // stop() ran before the proxy arrived, and its close step saw headset as null, so the
            // proxy is closed here instead of being kept.
            if (state == HeadsetScoState.UNINITIALIZED) {
                if (adapter != null) {
                    adapter.closeProfileProxy(profile, proxy);
                }
                return;
            }
            // headset must be set before updateDevice(), which reads the connected devices from
            // it.
            headset = (BluetoothHeadset) proxy;
            updateDevice();
            listener.onServiceConnectStateChanged(true);
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile != BluetoothProfile.HEADSET || state == HeadsetScoState.UNINITIALIZED) {
                return;
            }
            // Ends any SCO link before the headset is dropped; outside SCO_CONNECTING or
            // SCO_CONNECTED this does nothing.
            stopScoAudio();
            headset = null;
            device = null;
            state = HeadsetScoState.HEADSET_UNAVAILABLE;
            listener.onServiceConnectStateChanged(false);
        }
    };

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (state == HeadsetScoState.UNINITIALIZED) {
                return;
            }
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int connectionState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                // In-between states such as connecting or disconnecting are ignored; only the two
                // settled states refresh the device and reach the listener.
                if (connectionState == BluetoothProfile.STATE_CONNECTED || connectionState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (connectionState == BluetoothProfile.STATE_DISCONNECTED) {
                        // Stopping first leaves state at SCO_DISCONNECTING rather than an SCO link
                        // state, so updateDevice() then falls back to available or unavailable.
                        stopScoAudio();
                    }
                    updateDevice();
                    listener.onBluetoothHeadsetConnectStateChanged(connectionState == BluetoothProfile.STATE_CONNECTED);
                }
            } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
                int scoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                Logger.d(TAG, "SCO audio state " + scoState + " in " + state);
                if (scoState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    // A connected broadcast counts only after startScoAudio() asked for it; in any
                    // other state it is ignored.
                    if (state == HeadsetScoState.SCO_CONNECTING) {
                        state = HeadsetScoState.SCO_CONNECTED;
                        listener.onScoAudioConnectStateChanged(true);
                    }
                } else if (scoState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    // Trace: from SCO_CONNECTED with the headset still present, the state passes
                    // through SCO_DISCONNECTING and updateDevice() then sets HEADSET_AVAILABLE, so
                    // startScoAudio() is allowed again.
                    if (state == HeadsetScoState.SCO_CONNECTING || state == HeadsetScoState.SCO_CONNECTED || state == HeadsetScoState.SCO_DISCONNECTING) {
                        state = HeadsetScoState.SCO_DISCONNECTING;
                        updateDevice();
                        listener.onScoAudioConnectStateChanged(false);
                    }
                }
            }
        }
    };

    public BluetoothScoManager(Context context, BluetoothScoListener listener) {
        this.context = context;
        this.listener = listener;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static BluetoothScoManager create(Context context, BluetoothScoListener listener) {
        return new BluetoothScoManager(context, listener);
    }

    public HeadsetScoState getState() {
        return state;
    }

    public void start() {
        // Leaving UNINITIALIZED before the proxy request lets the proxy callback that follows be
        // accepted instead of closed.
        state = HeadsetScoState.HEADSET_UNAVAILABLE;
        device = null;
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Logger.w(TAG, "Device does not support Bluetooth");
            return;
        }
        // Without permission the receiver is never registered and the state stays
        // HEADSET_UNAVAILABLE.
        try {
            adapter.getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET);
        } catch (SecurityException e) {
            Logger.w(TAG, "No Bluetooth permission: " + e.getMessage());
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        context.registerReceiver(receiver, filter);
        receiverRegistered = true;
    }

    public void stop() {
        // The receiver goes first so no further broadcasts reach it, then the SCO link is stopped
        // while state still shows whether it is up.
        if (receiverRegistered) {
            context.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
        stopScoAudio();
        // headset is null if the proxy never arrived; one arriving later is closed by
        // onServiceConnected because the state is then UNINITIALIZED.
        if (adapter != null && headset != null) {
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
        }
        headset = null;
        device = null;
        state = HeadsetScoState.UNINITIALIZED;
    }

    public boolean isBluetoothEnabled() {
        try {
            // Both a missing adapter and a SecurityException read as disabled.
            return adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    public boolean isHeadsetConnected() {
        return device != null;
    }

    public boolean isScoConnected() {
        return state == HeadsetScoState.SCO_CONNECTED;
    }

    @SuppressLint("MissingPermission")
    public String getDeviceName() {
        try {
            // No device, or a denied name lookup, gives an empty string.
            return device != null ? device.getName() : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * Re-reads the connected headset; outside an SCO link the state becomes available or
     * unavailable by it.
     */
    @SuppressLint("MissingPermission")
    public void updateDevice() {
        if (state == HeadsetScoState.UNINITIALIZED) {
            return;
        }
        // Cleared first, so a missing headset, an empty list or a SecurityException all leave
        // device null.
        device = null;
        if (headset != null) {
            try {
                List<BluetoothDevice> devices = headset.getConnectedDevices();
                if (!devices.isEmpty()) {
                    // With several connected devices only the first in the list is tracked.
                    device = devices.get(0);
                }
            } catch (SecurityException e) {
                Logger.w(TAG, "No Bluetooth permission: " + e.getMessage());
            }
        }
        // Groups as (not connecting and not connected) or no device: during an SCO link the state
        // is kept while a device remains, and drops to HEADSET_UNAVAILABLE once none does.
        if (state != HeadsetScoState.SCO_CONNECTING && state != HeadsetScoState.SCO_CONNECTED || device == null) {
            state = device != null ? HeadsetScoState.HEADSET_AVAILABLE : HeadsetScoState.HEADSET_UNAVAILABLE;
        }
        Logger.d(TAG, "updateDevice: " + state);
    }

    /**
     * Asks for the SCO link; the connected state comes from the system broadcast.
     */
    public boolean startScoAudio() {
        // Only HEADSET_AVAILABLE, which only updateDevice() sets, allows a request; a second call
        // while connecting or connected returns false.
        if (state != HeadsetScoState.HEADSET_AVAILABLE) {
            return false;
        }
        // Set before the request so the connected broadcast finds SCO_CONNECTING and promotes it.
        state = HeadsetScoState.SCO_CONNECTING;
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        return true;
    }

    public void stopScoAudio() {
        if (state != HeadsetScoState.SCO_CONNECTING && state != HeadsetScoState.SCO_CONNECTED) {
            return;
        }
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        // Held until the disconnected broadcast or the next updateDevice() call settles it to
        // available or unavailable.
        state = HeadsetScoState.SCO_DISCONNECTING;
    }
}
