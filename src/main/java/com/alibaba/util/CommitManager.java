/*
 * Sends analytics events, page enter and leave hits, and button clicks to the UT and TBS trackers.
 * Every sending method first checks that IMChannel.getAppId() equals 2 and otherwise does nothing.
 * getActivityPageName derives a short page name from an activity class. The CPSV constants supply
 * page names, event labels and property keys for the short-video flow.
 */
package com.alibaba.util;

import android.app.Activity;

import com.alibaba.mobileim.channel.IMChannel;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.UTPageHitHelper;

public class CommitManager {

	/**
	 * Builds a custom hit from the label, page and duration. It adds the property only when both
	 * key and value are non-null, then sends the hit through the default tracker.
	 */
	public static void commitEvent(String eventLabel, String pageName, long duration, String propertyKey, String propertyValue) {
	    if (IMChannel.getAppId() == 2) {
		    UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(eventLabel);
		    builder.setDurationOnEvent(duration);
		    builder.setEventPage(pageName);
		    if (propertyKey != null && propertyValue != null) {
		        builder.setProperty(propertyKey, propertyValue);
		    }
	        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
	    }
	}
	
    /**
     * Works like the single-property form, but each key/value pair is checked on its own, so one
     * pair can be skipped while the other is still sent.
     */
    public static void commitEvent(String eventLabel, String pageName, long duration, String propertyKey, String propertyValue,
            String propertyKey2, String propertyValue2) {
        if (IMChannel.getAppId() == 2) {
            UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(eventLabel);
            builder.setDurationOnEvent(duration);
            builder.setEventPage(pageName);
            if (propertyKey != null && propertyValue != null) {
                builder.setProperty(propertyKey, propertyValue);
            }
            if (propertyKey2 != null && propertyValue2 != null) {
                builder.setProperty(propertyKey2, propertyValue2);
            }
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        }
    }
	
	/**
	 * Forwards page entry to the shared page-hit helper under the same app-id check; pageDisappear
	 * passes the same activity to the helper's pageDisAppear.
	 */
	public static void pageAppear(Activity activity) {
	    if (IMChannel.getAppId() == 2) {
	        UTPageHitHelper.getInstance().pageAppear(activity);
	    }
	}

	public static void pageDisappear(Activity activity) {
        if (IMChannel.getAppId() == 2) {
        UTPageHitHelper.getInstance().pageDisAppear(activity);
        }
	}

	/**
	 * Strips a trailing "activity" in any letter case from the simple class name, so ChatActivity
	 * gives Chat and chatactivity gives chat, while ChatActivityX stays unchanged; a null activity
	 * yields null.
	 */
	public static String getActivityPageName(Activity activity) {
        String activityName = null;
        if (activity != null) {
                activityName = activity.getClass().getSimpleName();
                if (activityName != null && activityName.toLowerCase().endsWith("activity")) {
                	activityName = activityName.substring(0, activityName.length() - "activity".length());
                }
        }
        return activityName;
	}
    
	/**
	 * Records a click on a control of type button for the given page and label, under the same
	 * app-id check.
	 */
	public static void commitClick(String pageName, String eventLabel) {
		if (IMChannel.getAppId() == 2) {
			TBS.Adv.ctrlClicked(pageName, CT.Button, eventLabel);
		}
	}
	
	/**
	 * Its constants fit the pageName, eventLabel and propertyKey parameters of the methods above:
	 * pages for single chat, group chat and video recording, labels for recording, playback,
	 * upload and download outcomes, and url and size property keys.
	 */
	public class CPSV {
		public static final String PAGE_CHAT = "Page_WangXin_Chat";
		public static final String EVENTLABEL_BUTTON_SHORTVIDEO = "Button_Shortvideo";
		public static final String EVENTLABEL_VIDEORECORDING = "Video_Recording";
		public static final String EVENTLABEL_FINISH_RECORD = "Finish_Record";
		public static final String EVENTLABEL_VIDEO_PLAY = "Video_Play";
		public static final String EVENTLABEL_VIDEO_UPLOAD_SUCCESS = "Video_Upload_Success";
		public static final String EVENTLABEL_VIDEO_UPLOAD_FAIL = "Video_Upload_Fail";
		public static final String EVENTLABEL_VIDEO_DOWNLOAD_SUCCESS = "Video_Download_Success";
		public static final String EVENTLABEL_VIDEO_DOWNLOAD_FAIL = "Video_Download_Fail";

		public static final String PAGE_TRIBE_CHAT = "Page_WangXin_GroupChat";
		public static final String EVENTLABEL_BUTTON_SHORTVIDEO_TRIBE = "Button_Shortvideo_Tribe";

		public static final String PAGE_RECORD = "Page_WangXin_VideoRecord";
		public static final String EVENTLABEL_VIDEO_FRONTBACK = "Video_FrontBack";
		public static final String EVENTLABEL_VIDEO_FLASH = "Video_Flash";
		public static final String EVENTLABEL_VIDEO_RETURN = "Video_Return";
		public static final String EVENTLABEL_VIDEO_SEND = "Video_Send";
		public static final String EVENTLABEL_VIDEO_DELETELAST = "Video_DeleteLast";
		public static final String EVENTLABEL_VIDEO_CONFIRM = "Video_Confirm";
		
		public static final String PROPERTY_URL = "url";
		public static final String PROPERTY_SIZE = "size";
	}
	
}
