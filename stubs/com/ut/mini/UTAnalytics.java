// Stand-in for the UT analytics SDK's UTAnalytics: analytics that record nothing.
package com.ut.mini;

public class UTAnalytics {
    private static final UTAnalytics INSTANCE = new UTAnalytics();
    private final UTTracker tracker = new UTTracker();

    public static UTAnalytics getInstance() {
        return INSTANCE;
    }

    public UTTracker getDefaultTracker() {
        return tracker;
    }

    public UTTracker getTracker(String trackId) {
        return tracker;
    }

    public void updateUserAccount(String userNick, String userId) {
    }
}
