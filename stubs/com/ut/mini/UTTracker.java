// Stand-in for the UT analytics SDK's UTTracker: page and event hits go nowhere.
package com.ut.mini;

import java.util.Map;

public class UTTracker {
    UTTracker() {
    }

    public void send(Map<String, String> hit) {
    }

    public void pageAppear(Object page) {
    }

    public void pageAppear(Object page, String pageName) {
    }

    public void pageAppearDonotSkip(Object page) {
    }

    public void pageAppearDonotSkip(Object page, String pageName) {
    }

    public void pageDisAppear(Object page) {
    }
}
