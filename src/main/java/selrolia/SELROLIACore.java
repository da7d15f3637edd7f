/*
 * Keeps one RTCManager, at most one room client and at most one CDN streaming client in static
 * fields, and forwards track, mixer, audio-route and log calls to them. init builds the manager,
 * log output, native setup, a background handler thread and crash reporting; deinit destroys the
 * clients, render views, manager and thread, then clears the flag so init can run again. Most
 * forwarding calls return null or do nothing when no manager exists. The plain getters and
 * setSdkConfig use the manager directly, so they must run between init and deinit. Room events
 * pass through ClientEventDispatcher, which moves them to the main thread and drops them once
 * their engine is no longer active.
 */
package selrolia;

import rtc.engine.core.media.audio.manager.RTCAudioManager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.Nullable;

import rtc.audio.mixing.AudioMixingManager;

import com.qiniu.droid.qcrash.QCrash;
import com.qiniu.droid.rtc.QNAudioEffectMixer;
import com.qiniu.droid.rtc.QNAudioEffectMixerListener;
import com.qiniu.droid.rtc.QNAudioFrameListener;
import com.qiniu.droid.rtc.QNAudioMusicMixer;
import com.qiniu.droid.rtc.QNAudioMusicMixerListener;
import com.qiniu.droid.rtc.QNAudioScene;
import com.qiniu.droid.rtc.QNAudioSourceMixer;
import com.qiniu.droid.rtc.QNAudioSourceMixerListener;
import com.qiniu.droid.rtc.QNAudioVolumeInfo;
import com.qiniu.droid.rtc.QNCDNStreamingClient;
import com.qiniu.droid.rtc.QNCameraVideoTrack;
import com.qiniu.droid.rtc.QNCameraVideoTrackConfig;
import com.qiniu.droid.rtc.QNClientEventListener;
import com.qiniu.droid.rtc.QNConnectionDisconnectedInfo;
import com.qiniu.droid.rtc.QNConnectionState;
import com.qiniu.droid.rtc.QNCustomAudioTrack;
import com.qiniu.droid.rtc.QNCustomAudioTrackConfig;
import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNCustomVideoTrack;
import com.qiniu.droid.rtc.QNCustomVideoTrackConfig;
import com.qiniu.droid.rtc.QNFileLogHelper;
import com.qiniu.droid.rtc.QNInnerClassUtil;
import com.qiniu.droid.rtc.QNLocalTrack;
import com.qiniu.droid.rtc.QNLogConfig;
import com.qiniu.droid.rtc.QNMediaRelayState;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrackConfig;
import com.qiniu.droid.rtc.SELROLIAClient;
import com.qiniu.droid.rtc.SELROLIAClientConfig;
import com.qiniu.droid.rtc.SELROLIAEventListener;
import com.qiniu.droid.rtc.SELROLIASetting;
import com.qiniu.droid.rtc.QNRemoteAudioTrack;
import com.qiniu.droid.rtc.QNRemoteTrack;
import com.qiniu.droid.rtc.QNRemoteVideoTrack;
import com.qiniu.droid.rtc.QNRenderView;
import com.qiniu.droid.rtc.QNScreenVideoTrack;
import com.qiniu.droid.rtc.QNScreenVideoTrackConfig;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTextureView;
import com.qiniu.droid.rtc.QNUploadLogResultCallback;
import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.utils.PeerConnectionFactoryUtils;
import com.qiniu.droid.rtc.utils.RTCSdkConfig;

import util.AppInfoHelper;
import util.FeatureManager;
import util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.qnwebrtc.EglBase;
import org.qnwebrtc.Logging;
import org.qnwebrtc.PeerConnectionFactory;

public class SELROLIACore {

    private static final String TAG = "SELROLIACore";

    /**
     * Set to true only as the last step of init and to false only as the last step of deinit; both
     * methods test it first, so a repeated init or a deinit without init just logs an error and
     * returns.
     */
    public static boolean INITIALIZED = false;

    /**
     * Assigned by init and cleared by deinit; the null checks throughout the class test this field
     * to tell whether init has run.
     */
    public static RTCManager manager;
    /**
     * Holds the single room client; while it is non-null, createClient refuses to build another,
     * and only deinit sets it back to null.
     */
    public static SELROLIAClient client;
    public static QNCDNStreamingClient cdnClient;
    /**
     * Views registered through addRenderView are kept here until deinit releases and clears them.
     */
    public static List<QNRenderView> renderViews = new ArrayList<>();

    /**
     * Looper of the background thread started in init, separate from the main-looper handler the
     * dispatcher posts to; it is null before init and again after deinit.
     */
    public static Handler handler;

    /**
     * No null check here, so calling this before init or after deinit throws NullPointerException;
     * init itself calls it only after manager is assigned.
     */
    public static Context getContext() {
        return manager.getContext();
    }

    public static RTCAudioManager getEngine() {
        return manager.getEngine();
    }

    /**
     * Unlike the other getters, this logs and returns null when there is no manager.
     */
    public static AudioMixingManager getAudioMixer() {
        if (null == manager) {
            Logger.e(TAG, "Get mixed instance with null manager.");
            return null;
        }
        return manager.getAudioMixer();
    }


    public static EglBase.Context getEglContext() {
        return manager.getEglContext();
    }

    public static Handler getHandler() {
        return handler;
    }


    /**
     * Mixer factories lock on the class like init and deinit, so they cannot run while the manager
     * is being built or torn down; without a manager they log and return null.
     */
    public synchronized static QNAudioEffectMixer createAudioEffectMixer(QNAudioEffectMixerListener listener) {
        if (null == manager) {
            Logger.e(TAG, "Create QNAudioEffectMixer with null manager.");
            return null;
        }
        return manager.createAudioEffectMixer(listener);
    }

    public synchronized static QNAudioMusicMixer createAudioMusicMixer(String mixerId, QNAudioMusicMixerListener listener) {
        if (null == manager) {
            Logger.e(TAG, "Create QNAudioMusicMixer with null manager.");
            return null;
        }
        return manager.createAudioMusicMixer(mixerId, listener);
    }

    public static synchronized QNAudioSourceMixer createAudioSourceMixer(QNAudioSourceMixerListener listener) {
        if (null == manager) {
            Logger.e(TAG, "Create QNAudioSourceMixer with null manager.");
            return null;
        }
        return manager.createAudioSourceMixer(listener);
    }

    /**
     * Each track factory below uses the same guard: a log entry and a null return if no manager
     * exists, otherwise the manager builds the track from the given config.
     */
    public synchronized static QNCameraVideoTrack createCameraVideoTrack(QNCameraVideoTrackConfig config) {
        if (null == manager) {
            Logger.e(TAG, "Create track with null manager.");
            return null;
        }
        return manager.createCameraVideoTrack(config);
    }

    public synchronized static QNCustomAudioTrack createCustomAudioTrack(QNCustomAudioTrackConfig config) {
        if (null == manager) {
            Logger.e(TAG, "Create track with null manager.");
            return null;
        }
        return manager.createCustomAudioTrack(config);
    }

    public synchronized static QNCustomVideoTrack createCustomVideoTrack(QNCustomVideoTrackConfig config) {
        if (null == manager) {
            Logger.e(TAG, "Create track with null manager.");
            return null;
        }
        return manager.createCustomVideoTrack(config);
    }

    public synchronized static QNMicrophoneAudioTrack createMicrophoneAudioTrack(QNMicrophoneAudioTrackConfig config) {
        if (null == manager) {
            Logger.e(TAG, "Create track with null manager.");
            return null;
        }
        return manager.createMicrophoneAudioTrack(config);
    }

    public synchronized static QNScreenVideoTrack createScreenVideoTrack(QNScreenVideoTrackConfig config) {
        if (null == manager) {
            Logger.e(TAG, "Create track with null manager.");
            return null;
        }
        return manager.createScreenVideoTrack(config);
    }


    /**
     * Returns null when a client already exists or no manager exists, so a second room client
     * needs a deinit and a new init first.
     */
    public synchronized static SELROLIAClient createClient(SELROLIAClientConfig config, QNClientEventListener eventListener) {
        if (client != null || null == manager) {
            Logger.e(TAG, "Create client with manager " + manager + ", client " + client);
            return null;
        }
        // The dispatcher captures the current manager's engine handle and a main-looper handler at
        // this moment; the wrapped listener never sees events from any other engine.
        client = QNInnerClassUtil.innerCreateRTCClient(QNRTCNative.a(config, new ClientEventDispatcher(eventListener,
                new Handler(Looper.getMainLooper()), manager.getEngineHandle())));
        return client;
    }

    /**
     * Wraps the caller's listener so that each room callback is re-posted to the main thread and
     * delivered only if its engine is still active when the posted task runs.
     */
    private static class ClientEventDispatcher implements QNClientEventListener {

        public final QNClientEventListener delegate;
        public final Handler handler;
        /**
         * Fixed at construction; isActive compares it against whatever manager is current at
         * dispatch time.
         */
        public final long engineHandle;

        public ClientEventDispatcher(QNClientEventListener delegate, Handler handler, long engineHandle) {
            this.delegate = delegate;
            this.handler = handler;
            this.engineHandle = engineHandle;
        }

        @Override
        public void onConnectionStateChanged(QNConnectionState state, @Nullable QNConnectionDisconnectedInfo info) {
            // Posting instead of calling returns immediately to the caller's thread. All callbacks
            // share this one handler, so they are delivered in the order they arrived.
            handler.post(() -> dispatchConnectionStateChanged(state, info));
        }

        @Override
        public void onMediaRelayStateChanged(String roomName, QNMediaRelayState relayState) {
            handler.post(() -> dispatchMediaRelayStateChanged(roomName, relayState));
        }

        @Override
        public void onMessageReceived(QNCustomMessage message) {
            handler.post(() -> dispatchMessageReceived(message));
        }

        @Override
        public void onSubscribed(String userId, List<QNRemoteAudioTrack> remoteAudioTracks, List<QNRemoteVideoTrack> remoteVideoTracks) {
            handler.post(() -> dispatchSubscribed(userId, remoteAudioTracks, remoteVideoTracks));
        }

        @Override
        public void onUserJoined(String userId, String userData) {
            handler.post(() -> dispatchUserJoined(userId, userData));
        }

        @Override
        public void onUserLeft(String userId) {
            handler.post(() -> dispatchUserLeft(userId));
        }

        @Override
        public void onUserPublished(String userId, List<QNRemoteTrack> remoteTracks) {
            handler.post(() -> dispatchUserPublished(userId, remoteTracks));
        }

        @Override
        public void onUserReconnected(String userId) {
            handler.post(() -> dispatchUserReconnected(userId));
        }

        @Override
        public void onUserReconnecting(String userId) {
            handler.post(() -> dispatchUserReconnecting(userId));
        }

        @Override
        public void onUserUnpublished(String userId, List<QNRemoteTrack> remoteTracks) {
            handler.post(() -> dispatchUserUnpublished(userId, remoteTracks));
        }

        @Override
        public void onUserVolumeIndication(List<QNAudioVolumeInfo> volumeInfos) {
            handler.post(() -> dispatchUserVolumeIndication(volumeInfos));
        }

        /**
         * The activity check runs when the posted task executes, not when it was posted, so events
         * already queued when deinit runs are dropped rather than delivered.
         */
        private void dispatchConnectionStateChanged(QNConnectionState state, QNConnectionDisconnectedInfo info) {
            if (isActive()) {
                delegate.onConnectionStateChanged(state, info);
            }
        }

        private void dispatchMediaRelayStateChanged(String roomName, QNMediaRelayState relayState) {
            if (isActive()) {
                delegate.onMediaRelayStateChanged(roomName, relayState);
            }
        }

        private void dispatchMessageReceived(QNCustomMessage message) {
            if (isActive()) {
                delegate.onMessageReceived(message);
            }
        }

        private void dispatchSubscribed(String userId, List<QNRemoteAudioTrack> remoteAudioTracks, List<QNRemoteVideoTrack> remoteVideoTracks) {
            if (isActive()) {
                delegate.onSubscribed(userId, remoteAudioTracks, remoteVideoTracks);
            }
        }

        private void dispatchUserJoined(String userId, String userData) {
            if (isActive()) {
                delegate.onUserJoined(userId, userData);
            }
        }

        private void dispatchUserLeft(String userId) {
            if (isActive()) {
                delegate.onUserLeft(userId);
            }
        }

        private void dispatchUserPublished(String userId, List<QNRemoteTrack> remoteTracks) {
            if (isActive()) {
                delegate.onUserPublished(userId, remoteTracks);
            }
        }

        private void dispatchUserReconnected(String userId) {
            if (isActive()) {
                delegate.onUserReconnected(userId);
            }
        }

        private void dispatchUserReconnecting(String userId) {
            if (isActive()) {
                delegate.onUserReconnecting(userId);
            }
        }

        private void dispatchUserUnpublished(String userId, List<QNRemoteTrack> remoteTracks) {
            if (isActive()) {
                delegate.onUserUnpublished(userId, remoteTracks);
            }
        }

        private void dispatchUserVolumeIndication(List<QNAudioVolumeInfo> volumeInfos) {
            if (isActive()) {
                delegate.onUserVolumeIndication(volumeInfos);
            }
        }

        /**
         * Example: after deinit, getManager returns null and this yields false; after a new init,
         * the new manager is asked about the old handle captured by this dispatcher.
         */
        public boolean isActive() {
            RTCManager current = getManager();
            return delegate != null
                    && current != null
                    && current.isEngineActive(engineHandle);
        }
    }

    /**
     * Same single-instance rule as createClient: null if a CDN client already exists or no manager
     * exists, and only deinit clears the field.
     */
    public synchronized static QNCDNStreamingClient createCdnStreamingClient() {
        if (cdnClient != null || null == manager) {
            Logger.e(TAG, "Create cdn streaming client with manager " + manager + ", client " + cdnClient);
            return null;
        }
        cdnClient = QNInnerClassUtil.innerCreateCDNClient(QNRTCNative.c());
        return cdnClient;
    }

    /**
     * 开启和关闭音频路由功能
     *
     * @param enable 音频路由开关
     */
    public synchronized static void setAudioRoute(boolean enable) {
        if (null == manager) {
            Logger.e(TAG, "Set audio route with null manager.");
            return;
        }
        manager.setAudioRoute(enable);
    }

    /**
     * 设置静音状态
     *
     * @param mute true 表示静音，false 表示取消静音
     */
    public synchronized static void setMute(boolean mute) {
        if (null == manager) {
            Logger.e(TAG, "Set mute with null manager.");
            return;
        }
        manager.setMute(mute);
    }

    public static RTCManager getManager() {
        return manager;
    }

    /**
     * Synchronized and flag-guarded, so concurrent or repeated calls build the manager only once.
     */
    public synchronized static void init(Context context, SELROLIASetting setting, SELROLIAEventListener listener) {
        if (INITIALIZED) {
            Logger.e(TAG, "Already init SELROLIA!");
            return;
        }
        // Using the application context keeps the manager and log config from holding the possibly
        // shorter-lived context that was passed in.
        Context appContext = context.getApplicationContext();
        // A null setting falls back to the default SELROLIASetting.
        if (setting == null) {
            setting = new SELROLIASetting();
        }
        manager = new RTCManager(appContext, setting);
        manager.setEventListener(listener);
        // Built once and used twice: first for the debug-output level, then handed to the native
        // log configuration below.
        QNLogConfig logConfig = new QNLogConfig(appContext);
        try {
            // Maps the log level by ordinal position, so the two enums must list their levels in
            // matching order; an IllegalStateException is printed and init continues.
            PeerConnectionFactory.enableLogToDebugOutput(Logging.Severity.values()[logConfig.getLogLevel().ordinal()]);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        QNRTCNative.a(setting, appContext.getFilesDir().getPath(), AppInfoHelper.getAppInfo(appContext), new PeerConnectionFactoryUtils.Builder()
                .setContext(appContext).setSetting(setting));
        // 统计信息采集
        QNRTCNative.reportEvent(PlatformEvent.PlatformEventType.BaseInfo, new PlatformEvent.EventBaseInfo());
        QNRTCNative.reportEvent(PlatformEvent.PlatformEventType.PlatInfo, new PlatformEvent.EventPlatformInfoForConfig());
        // 配置日志相关
        QNRTCNative.a(logConfig);
        // The custom shared-library directory is forwarded only when the setting provides one;
        // otherwise FeatureManager keeps its own value.
        if (setting.getCustomSharedLibraryDir() != null) {
            FeatureManager.getInstance().setCustomSharedLibraryDir(setting.getCustomSharedLibraryDir());
        }
        Logger.d(TAG, "SELROLIACore init, version: WebRTC-451f927e74fb;QNDroidRTC-e6177b0;" + QNRTCNative.e());
        // The thread must be started before getLooper, which waits until the thread's looper is
        // ready.
        HandlerThread handlerThread = new HandlerThread("user-audio-handler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // Relies on manager having been assigned above, because getContext reads it without a null
        // check.
        QCrash.init(SELROLIACore.getContext());
        // These three library names are attached only to the first crash config; the second config
        // has no library list.
        List<String> qnSos = new ArrayList<>();
        qnSos.add("libqndroid_amix.so");
        qnSos.add("libqndroid_beauty.so");
        qnSos.add("libqndroid_rtc.so");
        com.qiniu.droid.qcrash.Config qRtcConfig = new com.qiniu.droid.qcrash.Config()
                .setPackageName("com.qiniu.droid")
                .setVersion("6.1.0")
                .setReportUrl("https://qiniu-rtc.cn-shanghai.log.aliyuncs.com/logstores/crash/track")
                .addSoNames(qnSos);
        com.qiniu.droid.qcrash.Config webRtcConfig = new com.qiniu.droid.qcrash.Config()
                .setPackageName("org.qnwebrtc")
                .setVersion("6.1.0")
                .setReportUrl("https://qiniu-rtc.cn-shanghai.log.aliyuncs.com/logstores/crash/track");
        QCrash.addConfig(qRtcConfig);
        QCrash.addConfig(webRtcConfig);
        // Set last, so if any earlier step throws the flag stays false and a later call runs init
        // again, replacing manager.
        INITIALIZED = true;
    }

    /**
     * 注销QNRTC，释放资源和线程
     */
    public synchronized static void deinit() {
        // Logged before the guard, so it appears even when deinit is called without init.
        Logger.d(TAG, "SELROLIACore deinit");
        if (!INITIALIZED) {
            Logger.e(TAG, "deinit without init SELROLIA!");
            return;
        }
        // The client leaves the room before it is destroyed, and the field is cleared so a later
        // createClient can succeed.
        if (client != null) {
            client.leave();
            QNInnerClassUtil.innerDestroyClient(client);
            client = null;
        }
        if (cdnClient != null) {
            QNInnerClassUtil.innerDestroyCDNClient(cdnClient);
            cdnClient = null;
        }
        // Only QNSurfaceView and QNTextureView entries get release; any other view type is simply
        // dropped when the list is cleared.
        for (QNRenderView rnderView : renderViews) {
            if (rnderView instanceof QNSurfaceView) {
                ((QNSurfaceView) rnderView).release();
            } else if (rnderView instanceof QNTextureView) {
                ((QNTextureView) rnderView).release();
            }
        }
        renderViews.clear();
        // The manager is torn down only after the clients and views that were created through it
        // are gone.
        if (null != manager) {
            manager.deinit();
            manager = null;
        }
        QNRTCNative.d();
        // Quitting the looper ends the background thread and discards its pending messages;
        // afterwards getHandler returns null.
        if (null != handler) {
            handler.getLooper().quit();
            handler = null;
        }
        INITIALIZED = false;
    }

    /**
     * 上传最近一次日志
     *
     * @param userId   用于问题追踪的用户 ID, 建议填用户 ID
     * @param callback 日志上传结果回调类
     */
    public static void uploadLog(String userId, QNUploadLogResultCallback callback) {
        // Not synchronized and not guarded by the manager, so it can be called before init.
        QNRTCNative.a(userId, callback);
    }

    /**
     * 设置 SDK Config, 需要设置的 config 内容见 {@link RTCSdkConfig}
     *
     * @param sdkConfig 包含多种配置信息的 Config 类
     */
    public static void setSdkConfig(RTCSdkConfig sdkConfig) {
        // No null check, unlike setStreamingConfig, so this throws if called before init or after
        // deinit.
        manager.setSdkConfig(sdkConfig);
    }

    /**
     * 增加并持有 QNRenderView, 方便后续及时释放
     *
     * @param renderView QNRenderView 具体传入 Surface View 或者 TextureView
     */
    public static void addRenderView(QNRenderView renderView) {
        // No duplicate check and no lock; every added entry, repeats included, is visited by
        // deinit.
        renderViews.add(renderView);
    }

    /**
     * 是否生成日志文件
     *
     * @param enableLogFile 是否生成日志文件
     */
    public static void enableLogFile(boolean enableLogFile) {
        // Passes a null path, so only the on/off switch is given here; setLogFileEnabled also
        // takes a path.
        QNFileLogHelper.getInstance().setLogFileEnabled(enableLogFile, null);
    }

    /**
     * 设置日志文件路径和日志文件是否生成
     *
     * @param enableLogFile 是否生成日志文件
     * @param logPath       日志文件路径
     */
    public static void setLogFileEnabled(boolean enableLogFile, String logPath) {
        QNFileLogHelper.getInstance().setLogFileEnabled(enableLogFile, logPath);
    }

    /**
     * 设置日志文件最大生成个数
     *
     * @param size 最大文件个数
     */
    public static void setLogFileMaxCount(int size) {
        // Counts of zero or below are rejected with a warning and change nothing; for example 0 is
        // ignored while 3 is passed on.
        if (size <= 0) {
            Logger.w(TAG, "Log file count can not less than or equal to 0");
            return;
        }
        QNFileLogHelper.getInstance().setLogFileMaxCount(size);
    }

    /**
     * 设置 log 配置
     *
     * @param logConfig QNLogConfig
     */
    public static void setLogConfig(QNLogConfig logConfig) {
        // A null log level turns debug output off with LS_NONE; otherwise the same ordinal mapping
        // as in init is used, here without a try block.
        PeerConnectionFactory.enableLogToDebugOutput(logConfig.getLogLevel() != null ? Logging.Severity.values()[logConfig.getLogLevel().ordinal()]
                : Logging.Severity.LS_NONE);
        QNRTCNative.a(logConfig);
    }

    /**
     * 设置 QNAudioFrameListener
     *
     * @param listener QNAudioFrameListener
     */
    public static void setAudioFrameListener(QNAudioFrameListener listener) {
        // Logs an error and returns when no manager exists, instead of throwing.
        if (null == manager) {
            Logger.e(TAG, "Set mixed listener with null manager.");
            return;
        }
        manager.setAudioFrameListener(listener);
    }

    /**
     * 设置音频场景
     *
     * @param scene 音频场景
     */
    public static void setAudioScene(QNAudioScene scene) {
        // Silently ignored without a manager; unlike setAudioFrameListener, nothing is logged.
        if (null != manager) {
            manager.setAudioScene(scene);
        }
    }

    /**
     * Locks on the class like the factories, so it cannot run while deinit is clearing the
     * manager.
     */
    public synchronized static void unpublish(QNLocalTrack track) {
        if (null != manager) {
            manager.unpublish(track);
        }
    }

    /**
     * 设置 SDK Config
     *
     * @param config 包含多种配置信息的 Config 类
     */
    public static void setStreamingConfig(RTCSdkConfig config) {
        // Null-safe counterpart of setSdkConfig: does nothing when no manager exists.
        if (null != manager) {
            manager.setStreamingConfig(config);
        }
    }
}
