package com.qiniu.droid.rtc;

public interface QNRemoteVideoTrack extends QNRemoteTrack {
}
