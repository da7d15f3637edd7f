/*
 * Keeps one process-wide instance that records the Application and its PowerManager; after the
 * first application is stored, later setApplication calls change nothing.
 */
package com.alibaba.tcms.util;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

public class PhoneState {
    private final static String TAG = "PhoneState";

    private static Application sApp;

    private static PowerManager sPowerMgr;

    private static PhoneState sPhoneState = new PhoneState();

    public static PhoneState getInstance() {
        return sPhoneState;
    }

    public void setApplication(Application app) {
        if (sApp == null) {
            if (sApp == null) {
                sApp = app;
            }
            if (sPowerMgr == null) {
                sPowerMgr = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
            }
        }
    }

    public int getInactive() {
        // Always reports zero and reads none of the stored state.
        return 0;
    }
}
