// Stand-in for the RTC SDK's native engine (the entry points of its native library): room clients,
// statistics events, log settings and the microphone's PCM. There is no media server here: a join
// with a token connects at once to a room where this user is alone, publishing marks the tracks
// published, and no audio is sent or received. Volume indications report the local user's level
// from the PCM the microphone hands in (none while muted or when the capture module records nothing).
package com.qiniu.droid.rtc.core;

import android.os.Handler;
import android.os.HandlerThread;

import com.qiniu.droid.rtc.QNAudioVolumeInfo;
import com.qiniu.droid.rtc.QNClientEventListener;
import com.qiniu.droid.rtc.QNConnectionDisconnectedInfo;
import com.qiniu.droid.rtc.QNConnectionState;
import com.qiniu.droid.rtc.QNLocalAudioTrack;
import com.qiniu.droid.rtc.QNLocalTrack;
import com.qiniu.droid.rtc.QNLogConfig;
import com.qiniu.droid.rtc.QNUploadLogResultCallback;
import com.qiniu.droid.rtc.SELROLIAClientConfig;
import com.qiniu.droid.rtc.SELROLIASetting;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.utils.PeerConnectionFactoryUtils;
import com.qiniu.droid.rtc.utils.RTCSdkConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QNRTCNative {
    private static final Map<Long, NativeClient> CLIENTS = new HashMap<>();
    private static long nextHandle = 1;
    private static PeerConnectionFactoryUtils factoryUtils;
    private static HandlerThread eventThread;
    private static Handler eventHandler;
    private static volatile float microphoneLevel;

    private static class NativeClient {
        final QNClientEventListener listener;
        QNConnectionState state = QNConnectionState.DISCONNECTED;
        final List<QNLocalTrack> published = new ArrayList<>();
        int volumeIntervalMs;
        Runnable volumeTask;

        NativeClient(QNClientEventListener listener) {
            this.listener = listener;
        }
    }

    /** Engine set-up: builds the connection factory through the given builder, as the engine does. */
    public static synchronized void a(SELROLIASetting setting, String dir, String appInfo, PeerConnectionFactoryUtils.Builder builder) {
        eventThread = new HandlerThread("QNRTCNative");
        eventThread.start();
        eventHandler = new Handler(eventThread.getLooper());
        factoryUtils = builder.setConfig(new RTCSdkConfig(RTCSdkConfig.VideoEncoderType.Invalid,
                RTCSdkConfig.VideoDecoderType.Invalid, RTCSdkConfig.AudioRecordSampleRate.Invalid,
                RTCSdkConfig.AudioRecordChannel.Invalid, RTCSdkConfig.AudioAECMode.Invalid,
                new RTCSdkConfig.AudioSoftAECConfig(false, false, false, false, false, false, 0f, 0f),
                false, false, false)).create();
    }

    /** Engine tear-down: every client is dropped and the factory disposed. */
    public static synchronized void d() {
        for (NativeClient client : CLIENTS.values()) {
            stopVolumeIndication(client);
        }
        CLIENTS.clear();
        if (factoryUtils != null) {
            factoryUtils.dispose();
            factoryUtils = null;
        }
        if (eventThread != null) {
            eventThread.quit();
            eventThread = null;
            eventHandler = null;
        }
    }

    public static String e() {
        return "stand-in";
    }

    /** Log settings: nothing is written by the stand-in. */
    public static void a(QNLogConfig logConfig) {
    }

    /** Statistics events: there is no statistics server. */
    public static void reportEvent(PlatformEvent.PlatformEventType type, Object event) {
    }

    public static void reportSdkError(PlatformEvent.EventSDKError error) {
    }

    /** Log upload: there is no log server, so nothing is uploaded. */
    public static void a(String userId, QNUploadLogResultCallback callback) {
    }

    /** One frame of 16-bit microphone PCM: its level is kept for volume indications. */
    public static void a(byte[] pcm, int size) {
        long sum = 0;
        int samples = size / 2;
        for (int i = 0; i + 1 < size; i += 2) {
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (long) sample * sample;
        }
        microphoneLevel = samples == 0 ? 0f : (float) (Math.sqrt((double) sum / samples) / Short.MAX_VALUE);
    }

    /** A room client reporting to the given listener; returns its handle. */
    public static synchronized long a(SELROLIAClientConfig config, QNClientEventListener listener) {
        long handle = nextHandle++;
        CLIENTS.put(handle, new NativeClient(listener));
        return handle;
    }

    /** A CDN streaming client; returns its handle. */
    public static synchronized long c() {
        return nextHandle++;
    }

    public static synchronized void destroyClient(long handle) {
        NativeClient client = CLIENTS.remove(handle);
        if (client != null) {
            stopVolumeIndication(client);
        }
    }

    public static synchronized QNConnectionState getConnectionState(long handle) {
        NativeClient client = CLIENTS.get(handle);
        return client != null ? client.state : QNConnectionState.DISCONNECTED;
    }

    /** An empty token is refused with 10001; any other token connects. */
    public static synchronized void join(long handle, String token, String userData) {
        NativeClient client = CLIENTS.get(handle);
        if (client == null || client.state != QNConnectionState.DISCONNECTED) {
            return;
        }
        setState(client, QNConnectionState.CONNECTING, null);
        if (token == null || token.isEmpty()) {
            setState(client, QNConnectionState.DISCONNECTED,
                    new QNConnectionDisconnectedInfo(QNConnectionDisconnectedInfo.Reason.ERROR, 10001, "invalid room token"));
            return;
        }
        setState(client, QNConnectionState.CONNECTED, null);
        startVolumeIndication(client);
    }

    public static synchronized void leave(long handle) {
        NativeClient client = CLIENTS.get(handle);
        if (client == null || client.state == QNConnectionState.DISCONNECTED) {
            return;
        }
        stopVolumeIndication(client);
        client.published.clear();
        setState(client, QNConnectionState.DISCONNECTED,
                new QNConnectionDisconnectedInfo(QNConnectionDisconnectedInfo.Reason.LEAVE, 0, ""));
    }

    /** Publishing needs a connected room; returns whether the tracks were published. */
    public static synchronized boolean publish(long handle, List<QNLocalTrack> tracks) {
        NativeClient client = CLIENTS.get(handle);
        if (client == null || (client.state != QNConnectionState.CONNECTED && client.state != QNConnectionState.RECONNECTED)) {
            return false;
        }
        for (QNLocalTrack track : tracks) {
            if (!client.published.contains(track)) {
                client.published.add(track);
            }
        }
        return true;
    }

    public static synchronized void unpublish(long handle, List<QNLocalTrack> tracks) {
        NativeClient client = CLIENTS.get(handle);
        if (client != null) {
            client.published.removeAll(tracks);
        }
    }

    /** Drops the track from every client that published it. */
    public static synchronized void unpublishEverywhere(QNLocalTrack track) {
        for (NativeClient client : CLIENTS.values()) {
            client.published.remove(track);
        }
    }

    public static synchronized void enableAudioVolumeIndication(long handle, int intervalMs) {
        NativeClient client = CLIENTS.get(handle);
        if (client == null) {
            return;
        }
        stopVolumeIndication(client);
        client.volumeIntervalMs = intervalMs;
        if (client.state == QNConnectionState.CONNECTED || client.state == QNConnectionState.RECONNECTED) {
            startVolumeIndication(client);
        }
    }

    private static void setState(NativeClient client, QNConnectionState state, QNConnectionDisconnectedInfo info) {
        client.state = state;
        client.listener.onConnectionStateChanged(state, info);
    }

    private static void startVolumeIndication(NativeClient client) {
        if (client.volumeIntervalMs <= 0 || eventHandler == null || client.volumeTask != null) {
            return;
        }
        client.volumeTask = new Runnable() {
            @Override
            public void run() {
                float volume = 0f;
                synchronized (QNRTCNative.class) {
                    if (client.volumeTask != this) {
                        return;
                    }
                    for (QNLocalTrack track : client.published) {
                        if (track instanceof QNLocalAudioTrack && !track.isMuted()) {
                            volume = microphoneLevel;
                        }
                    }
                }
                client.listener.onUserVolumeIndication(Collections.singletonList(new QNAudioVolumeInfo("", volume)));
                Handler handler = eventHandler;
                if (handler != null) {
                    handler.postDelayed(this, client.volumeIntervalMs);
                }
            }
        };
        eventHandler.postDelayed(client.volumeTask, client.volumeIntervalMs);
    }

    private static void stopVolumeIndication(NativeClient client) {
        if (client.volumeTask != null && eventHandler != null) {
            eventHandler.removeCallbacks(client.volumeTask);
        }
        client.volumeTask = null;
    }
}
