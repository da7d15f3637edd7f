/*
 * Carries one push notice's content, timing, icons, sound and click action; being Serializable
 * lets it travel as an Intent extra to the alarm receiver. getTitle falls back to appId when title
 * is null or empty.
 */
package com.alibaba.tcms.notice;

import android.text.TextUtils;

import java.io.Serializable;

public class NoticeVO implements Serializable {

    private static final long serialVersionUID = -8608282117161157561L;

    public long msgId;

    public String appId;

    public int ack;

    public String content;

    public long notifyTime;

    public String iconUrl;

    public String action;

    public boolean tip;

    public int soundId;

    public boolean vibrate;

    public String title;

    /**
     * Taken from NotificationAppConfig.appIcon at construction; it is also the last fallback small
     * icon and the base of the notification id.
     */
    public int ticketIconId = NotificationAppConfig.appIcon;

    public int smallIconId = 0;

    public int largeIconId = 0;

    public String eventId;

    public boolean needBadger;

    public String getTitle(){
        if ( TextUtils.isEmpty(title)) {
            return appId;
        } else {
            return title;
        }
    }
}
