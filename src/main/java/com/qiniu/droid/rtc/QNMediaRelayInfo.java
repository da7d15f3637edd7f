/*
 * Immutable pair of a room name and its relay token, used for both source and destination rooms in
 * a relay configuration.
 */
package com.qiniu.droid.rtc;

import org.qnwebrtc.CalledByNative;

/**
 * 转推房间信息
 */
public class QNMediaRelayInfo {

    public final String mRoomName;
    public final String mRelayToken;

    public QNMediaRelayInfo(String roomName, String relayToken) {
        this.mRoomName = roomName;
        this.mRelayToken = relayToken;
    }

    /**
     * 获取房间名称
     *
     * @return 房间名称
     */
    @CalledByNative
    public String getRoomName() {
        return mRoomName;
    }

    /**
     * 获取 Token
     *
     * @return token 房间凭证
     */
    @CalledByNative
    public String getRelayToken() {
        return mRelayToken;
    }
}
