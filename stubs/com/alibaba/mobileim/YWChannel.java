// Stand-in for the IM SDK's YWChannel: the SDK's hold on the application. The app never hands it
// over (the SDK's init is not called), so it is the process's current application.
package com.alibaba.mobileim;

import android.app.Application;

public class YWChannel {
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
