// Stand-in for the push channel's NotificationAppConfig: the app's settings for push notices (the
// small icon; 0 until an app sets it).
package com.alibaba.tcms.notice;

public class NotificationAppConfig {
    public static int appIcon;
}
