package com.qiniu.droid.rtc;

public interface QNScreenVideoTrack extends QNLocalVideoTrack {
}
