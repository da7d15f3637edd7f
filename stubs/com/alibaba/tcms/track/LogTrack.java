// Stand-in for the push channel's LogTrack: error and warning events of the push channel, sent to
// its server. There is no push server here; nothing is recorded.
package com.alibaba.tcms.track;

public class LogTrack {
    private static final LogTrack sInstance = new LogTrack();

    public static LogTrack getInstance() {
        return sInstance;
    }

    public void commitLowEvent(String event, int level, String msg) {
    }
}
