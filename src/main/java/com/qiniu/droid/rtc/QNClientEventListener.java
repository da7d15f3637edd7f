package com.qiniu.droid.rtc;

import androidx.annotation.Nullable;

import java.util.List;

import org.qnwebrtc.CalledByNative;

/**
 * 客户端各类事件的回调接口。
 */
public interface QNClientEventListener {
    /**
     * 连接状态发生变更的回调。变更原因见 {@link QNConnectionState}
     *
     * @param state SDK的连接状态
     */
    @CalledByNative
    void onConnectionStateChanged(QNConnectionState state, @Nullable QNConnectionDisconnectedInfo info);

    /**
     *
     * 远端用户加入提醒。远端用户加入房间后，房间内已订阅的用户，会收到此通知。通常用于客户端 UI 展示中
     *
     * @param userId       加入房间的用户的 userId
     * @param userData     加入房间的用户补充数据
     */
    @CalledByNative
    void onUserJoined(String userId, String userData);

    /**
     * 远端用户离开提醒。远端用户离开房间后，房间内已订阅的用户，会收到此通知。通常用于客户端 UI 展示中
     *
     * @param userId   离开房间的用户的 userId
     */
    @CalledByNative
    void onUserLeft(String userId);

    /**
     * 远端用户发布提醒。远端用户发布后，房间内已订阅的用户，会收到此通知
     *
     * @param userId 进行发布操作的用户 userId
     * @param tracks 进行发布操作的音视频轨
     */
    @CalledByNative
    void onUserPublished(String userId, List<QNRemoteTrack> tracks);

    /**
     * 远端用户取消发布提醒。远端用户取消发布后，房间内已订阅的用户，会收到此通知
     *
     * @param userId 进行取消发布操作的用户 userId
     * @param tracks 进行取消发布操作的音视频轨
     */
    @CalledByNative
    void onUserUnpublished(String userId, List<QNRemoteTrack> tracks);

    /**
     * 本地用户订阅成功提醒。调用订阅接口 {@link SELROLIAClient#subscribe} 成功时回调此方法
     *
     * @param userId      订阅的用户的 UserID
     * @param audioTracks 订阅的用户的音轨
     * @param videoTracks 订阅的用户的视轨
     */
    @CalledByNative
    void onSubscribed(String userId, List<QNRemoteAudioTrack> audioTracks, List<QNRemoteVideoTrack> videoTracks);

    /**
     * 远端用户重连提醒。远端用户发生网络问题，SDK 内部会自动尝试重连
     *
     * @param userId 发生重连远端用户 UserID
     */
    @CalledByNative
    void onUserReconnecting(String userId);


    /**
     * 远端用户重连成功提醒。远端用户发生网络问题，SDK 内部自动尝试重连成功时
     *
     * @param userId 重连成功的远端用户 UserID
     */
    @CalledByNative
    void onUserReconnected(String userId);

    /**
     * 本端收到消息提醒。
     *
     * @param message 本端收到的消息及发送用户
     */
    @CalledByNative
    void onMessageReceived(QNCustomMessage message);

    /**
     * 回推 CDN 状态回调。调用回推 CDN 接口 {@link SELROLIAClient#startMediaRelay} 
     * 或停止回推 CDN 接口 {@link SELROLIAClient#stopMediaRelay}，异步回调会返回回推 CDN 状态
     *
     * @param streamID     直播流 ID
     * @param relayState   媒体流回推的状态
     */
    @CalledByNative
    void onMediaRelayStateChanged(String streamID, QNMediaRelayState relayState);

    /**
     * 音量大小回调。
     *
     * @param volumeInfos 音量大小信息列表
     */
    @CalledByNative
    void onUserVolumeIndication(List<QNAudioVolumeInfo> volumeInfos);
}
