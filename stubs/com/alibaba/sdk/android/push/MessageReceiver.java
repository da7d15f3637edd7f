// Stand-in for Alibaba Cloud push's MessageReceiver: nothing is pushed here; a broadcast sent to
// the receiver (by a test) is handed to the callback its action names, as the SDK would:
// ACTION_MESSAGE (extras "messageId", "title", "content"), ACTION_NOTIFICATION (or ACTION_RECEIVE),
// ACTION_NOTIFICATION_OPENED, ACTION_NOTIFICATION_REMOVED (extras "title", "summary", "extraMap"
// as JSON, "messageId").
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.alibaba.push2.action.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION = "com.alibaba.push2.action.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";
    /** The action the SDK delivers a received notification under to the receivers apps register. */
    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extraMap = intent.getStringExtra("extraMap");
        if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, new CPushMessage(intent.getStringExtra("messageId"), title, intent.getStringExtra("content")));
        } else if (ACTION_NOTIFICATION.equals(action) || ACTION_RECEIVE.equals(action)) {
            onNotification(context, title, summary, toMap(extraMap));
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotificationOpened(context, title, summary, extraMap);
        } else if (ACTION_NOTIFICATION_REMOVED.equals(action)) {
            onNotificationRemoved(context, intent.getStringExtra("messageId"));
        }
    }

    private static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException ignored) {
        }
        return map;
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    /**
     * onReceive here never calls this, while the push SDK calls it when a notification that has no
     * open action is clicked.
     */
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    /**
     * onReceive here never calls this, while the push SDK calls it for a notification it was told
     * to hand to the app instead of showing.
     */
    protected void onNotificationReceivedInApp(Context context, String title, String summary,
                                               Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }
}
