// Stand-in for the UT analytics SDK's UTPageHitHelper: page hits that go nowhere.
package com.ut.mini;

import java.util.Map;

public class UTPageHitHelper {
    private static final UTPageHitHelper INSTANCE = new UTPageHitHelper();

    public static UTPageHitHelper getInstance() {
        return INSTANCE;
    }

    public void pageAppear(Object page) {
    }

    public void pageDisAppear(Object page) {
    }

    public void updatePageProperties(Map<String, String> properties) {
    }
}
