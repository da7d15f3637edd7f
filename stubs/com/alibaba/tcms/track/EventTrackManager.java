// Stand-in for the push channel's EventTrackManager: the push channel's analytics events. There is
// no analytics server here; nothing is recorded.
package com.alibaba.tcms.track;

public class EventTrackManager {
    private static final EventTrackManager sInstance = new EventTrackManager();

    public static EventTrackManager getEventTrack() {
        return sInstance;
    }

    public void commitEvent(String eventId, String page, String arg1, String arg2, String arg3, String args,
                            boolean realTime, String extra) {
    }
}
