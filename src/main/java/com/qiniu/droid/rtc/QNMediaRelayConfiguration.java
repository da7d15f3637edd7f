/*
 * Describes a media relay as one source room plus a growing list of destination rooms. Callers add
 * or remove destinations, and native code reads both through the getters.
 */
package com.qiniu.droid.rtc;

import java.util.ArrayList;
import java.util.List;

import org.qnwebrtc.CalledByNative;

/**
 * 转推配置类
 */
public class QNMediaRelayConfiguration {

    public final List<QNMediaRelayInfo> mDestinationInfoList;
    public QNMediaRelayInfo mSourceInfo;

    public QNMediaRelayConfiguration(QNMediaRelayInfo source) {
        // A null source is rejected with a RuntimeException before any field is set.
        if (source == null) {
            throw new RuntimeException("SourceInfo must not be null !!!");
        }
        mSourceInfo = source;
        mDestinationInfoList = new ArrayList<>();
    }

    /**
     * 添加目标房间
     *
     * @param destinationRoomInfo 新增的目标房间参数
     */
    public void addDestRoomInfo(QNMediaRelayInfo destinationRoomInfo) {
        // Entries are not checked for duplicates, so adding the same info twice lists it twice.
        mDestinationInfoList.add(destinationRoomInfo);
    }

    /**
     * 获取目标房间列表
     *
     * @return 目标房间列表
     */
    @CalledByNative
    public List<QNMediaRelayInfo> getDestRoomInfoList() {
        // Returns the same list instance that addDestRoomInfo and removeDestRoomInfo change.
        return mDestinationInfoList;
    }

    /**
     * 获取源房间
     *
     * @return 源房间参数
     */
    @CalledByNative
    public QNMediaRelayInfo getSrcRoomInfo() {
        return mSourceInfo;
    }

    /**
     * 移除目标房间
     *
     * @param destinationRoomInfo 移除的目标房间参数
     */
    public void removeDestRoomInfo(QNMediaRelayInfo destinationRoomInfo) {
        mDestinationInfoList.remove(destinationRoomInfo);
    }

    /**
     * 设置源房间
     *
     * @param sourceInfo 参数
     */
    public void setSrcRoomInfo(QNMediaRelayInfo sourceInfo) {
        mSourceInfo = sourceInfo;
    }
}
