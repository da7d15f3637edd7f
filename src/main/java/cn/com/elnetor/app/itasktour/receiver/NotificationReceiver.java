/*
 * Handles callbacks from the Alibaba push SDK's MessageReceiver. For each notification,
 * onNotification reads trip and task IDs from the extras, sets a per-trip flag in MMKV and stores
 * a MessageTeamBean row through greenDAO. It then hands a NotificationInfo to the callback
 * registered with attach, but only while the attached activity is still running. Opening a
 * notification starts a deep link chosen by its trip ID, and the remaining callbacks only log.
 */
package cn.com.elnetor.app.itasktour.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.com.elnetor.app.itasktour.db.DBHelper;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.blankj.utilcode.util.LogUtils;
import com.tencent.mmkv.MMKV;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class NotificationReceiver extends MessageReceiver {
    private Activity activity;
    private NotificationCallback listener;

    private void notifyListener(NotificationInfo notificationInfo) {
        if (null != this.listener) {
            this.listener.onNotificationInfo(notificationInfo);
        }
    }

    /**
     * Both references are replaced on each call. Until attach runs, notifications are still
     * stored, but no callback is made because the activity check fails on null.
     */
    public void attach(NotificationCallback callback, Activity activity) {
        this.activity = activity;
        this.listener = callback;
    }

    /**
     * 消息接收
     */
    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        LogUtils.e("onMessage, messageId: " + cPushMessage.getMessageId() + ", title: "
                + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
    }

    // 保存通知记录，并在页面仍可用时回调
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        LogUtils.e("Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);
        String pushtype = null;
        // These defaults reach the stored row and the callback whenever the extras cannot be
        // parsed.
        long tripId = 0, locationTaskId = 0, taskId = 0;
        try {
            JSONObject object = new JSONObject(extraMap);
            // For a missing tripid, optString returns an empty string and Long.valueOf then
            // throws. The catch leaves tripId at 0 and skips pushtype, the task IDs and the MMKV
            // flag, because they come after this line.
            tripId = Long.valueOf(object.optString("tripid"));
            pushtype = object.optString("pushtype");
            locationTaskId = object.optLong("locationTaskId");
            taskId = object.optLong("taskId");

            MMKV mmkv = MMKV.mmkvWithID("notification");
            // Example: extras with tripid "42" set key newNotification_42 to true in the
            // "notification" store.
            mmkv.encode("newNotification_" + tripId, true);
        } catch (Exception e) {
        }
        // The row is inserted even when parsing failed, in which case its trip ID is 0.
        org.greenrobot.greendao.AbstractDao<MessageTeamBean, Long> messageTeamBeanDao = DBHelper.getInstance().getSession().getMessageTeamBeanDao();
        MessageTeamBean messageTeamBean = new MessageTeamBean();
        messageTeamBean.setTripid(tripId);
        messageTeamBean.setMessage(summary);
        messageTeamBean.setTitle(title);
        Date date = new Date();
        messageTeamBean.setCreatetime(date);
        messageTeamBeanDao.insert(messageTeamBean);

        if (null != this.activity && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
            this.notifyListener(new NotificationInfo(title, summary, tripId, pushtype, locationTaskId, taskId));
        }
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        LogUtils.e("onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        LogUtils.e("onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
        long tripId = 0;
        try {
            JSONObject object = new JSONObject(extraMap);
            tripId = Long.valueOf(object.optString("tripid"));
        } catch (Exception e) {
        }
        Intent intent;
        if (tripId != 0) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("itasktour://gototrip?tripid=" + tripId));
            // The receiver's context is not an activity, so starting an activity from it needs a
            // new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("itasktour://notification_message_center"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary,
                                               Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        LogUtils.e("onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap
                + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        LogUtils.e("onNotificationRemoved");
    }

    /**
     * Inner, non-static class, so each instance keeps a reference to the receiver that created it.
     * pushType stays null if tripid failed to parse.
     */
    public class NotificationInfo {
        public String title;
        public String summary;
        public long tripId, locationTaskId, taskId;
        public String pushType;

        public NotificationInfo(String title, String summary, long tripId, String pushType, long locationTaskId, long taskId) {
            this.title = title;
            this.summary = summary;
            this.tripId = tripId;
            this.pushType = pushType;
            this.locationTaskId = locationTaskId;
            this.taskId = taskId;
        }
    }
}
