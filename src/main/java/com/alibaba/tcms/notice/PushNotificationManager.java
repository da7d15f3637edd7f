/*
 * Builds and posts system notifications for push notices. showNotification counts each notice per
 * sender, then runs it at once or, when its notifyTime is still ahead of the service clock,
 * schedules it through AlarmTimerManager, whose receiver later calls runNotification.
 * runNotification posts a TipNotificationRunning on the XPushHandlerThread handler, and that
 * runnable sets text, sound, vibration, icons and click and delete intents before notifying. The
 * sender counts and the static notificationNum drive the summary text and badge and are reset by
 * cancelAllNotifications. lastSoundTime throttles sound across notices.
 */
package com.alibaba.tcms.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.alibaba.tcms.Sequence;
import com.alibaba.tcms.XPushManager;
import com.alibaba.tcms.image.FileCacheManager;
import com.alibaba.tcms.image.IconCacheManager;
import com.alibaba.tcms.request.BaseRequest;
import com.alibaba.tcms.request.HttpMethod;
import com.alibaba.tcms.request.Response;
import com.alibaba.tcms.service.TCMSService;
import com.alibaba.tcms.utils.PushLog;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.MIUICheckUtil;
import com.alibaba.wxlib.util.SysUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PushNotificationManager {

    private static PushNotificationManager instance;

    private NotificationManager notificationManager;
    /**
     * One NotificationManager per appId, filled on first use in the runnable and read by
     * cancelAllNotifications to cancel for an app name.
     */
    private HashMap<String,NotificationManager> notificationManagerMap;

    private AudioManager audioManager;

    private static final long[] vibrateLong = {100, 250, 100, 500};

    /**
     * Service-clock time in milliseconds of the last notice that asked for sound or vibration.
     */
    private long lastSoundTime;

    private MediaPlayer mediaPlayer;

    private Context context;

    /**
     * Maps a sender tag parsed from the content to its notice count. It is created lazily by
     * countSenders and cleared by cancelAllNotifications.
     */
    private ConcurrentHashMap<String, Integer> sendersMap;

    /**
     * Counts every notice counted since the last cancelAllNotifications, and is used both in
     * summary text and as the badge number.
     */
    private static int notificationNum = 0;

    private static final String TAG = "PushNotificationManager";

    private PushNotificationManager() {
    }

    /**
     * Only the first caller's context is kept. init on the handler thread must run before
     * runNotification posts to its handler.
     */
    public static synchronized PushNotificationManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushNotificationManager();
            instance.context = context;
            instance.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            IntentFilter f = new IntentFilter();
            f.addAction(Intent.ACTION_HEADSET_PLUG);
            instance.notificationManagerMap = new HashMap<String,NotificationManager>();
            XPushHandlerThread.getInstance().init();
        }

        return instance;
    }

    /**
     * 展示通知消息
     * <p/>
     * 未到展示时间的消息通过定时器延时展示，否则直接展示
     *
     * @param entity
     */
    public void showNotification(NoticeVO entity) {
        long notifyTime = entity.notifyTime;

        long now = XPushManager.getInstance().getServiceTime();
        // 统计消息数量
        countSenders(entity);
        // Only the difference from the service clock is carried over to the device clock:
        // notifyTime 10000 with service time 7000 schedules the alarm 3000 ms after
        // System.currentTimeMillis().
        if (notifyTime > now) {
            // 处理延时消息
            long surplusTime = notifyTime - now;
            // 到达展示时间
            long showTimes = System.currentTimeMillis() + surplusTime;

            AlarmTimerManager.getInstance(context).setAlarmTimes(showTimes,
                    entity);
        } else {
            // 直接执行
            runNotification(entity);
        }

    }

    /**
     * 统计消息数量，按发送者计数
     *
     * @param entity
     */
    private void countSenders(NoticeVO entity) {
        int count = 0;

        if (sendersMap == null) {
            sendersMap = new ConcurrentHashMap<String, Integer>();
        }
        notificationNum++;

        String content = entity.content;
        // The sender tag starts two characters after the first "]" and ends at the first ":" or,
        // failing that, the fullwidth colon.
        int start = content.indexOf("]");
        int end = content.indexOf(":");
        if (end == -1) {
            end = content.indexOf("：");
        }

        // A "]" at the very end or at index 0 leaves start at 0, and so does a missing "]".
        if (start == content.length() - 1) {
            start = 0;
        }

        if (start == -1) {
            start = 0;
        } else {
            start = start == 0 ? start : start + 2;
        }
        // With no colon, or a colon at or before start, the notice counts under "unknown".
        // Example: "[2] Bob: hi" has "]" at 2 and ":" at 7, so start is 4 and the tag is "Bob";
        // "Bob: hi" gives start 0 and also tag "Bob".
        if (end > start) {
            String tag = content.substring(start, end);
            // The new count is the stored value plus one, or 1 for a new tag.
            count = sendersMap.get(tag) == null ? 0 : sendersMap.get(tag);
            sendersMap.put(content.substring(start, end), ++count);
        } else {
            count = sendersMap.get("unknown") == null ? 0 : sendersMap
                    .get("unknown");
            sendersMap.put("unknown", ++count);
        }

    }

    /**
     * Each call queues a new runnable 500 ms later on the shared handler thread, where all
     * notification building, including any network icon fetch, runs in order.
     */
    public void runNotification(NoticeVO entity) {
        Runnable r = new TipNotificationRunning(entity);
        XPushHandlerThread.getInstance().getHandler().postDelayed(r, 500);
    }

    private class TipNotificationRunning implements Runnable {

        private NoticeVO noticeVO;

        public TipNotificationRunning(NoticeVO noticeVO) {
            this.noticeVO = noticeVO;
        }

        @Override
        public void run() {
            // The shared notificationManager field is overwritten here on each run and in
            // cancelAllNotifications.
            notificationManager = notificationManagerMap.get(noticeVO.appId);
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManagerMap.put(noticeVO.appId, notificationManager);
            }
            // 创建通知
            Notification mNotification;
            // 用builder模式
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle(noticeVO.getTitle())
                    .setTicker(noticeVO.content)
                    .setLights(0xff00ff00, 300, 1000)
                    .setAutoCancel(true);

            // 通知被清除时发送的广播
            Intent deleteIntent = new Intent("com.alibaba.tcms.TCMSRECEIVER");
            // These extras let the clear broadcast identify the message, its ack value and event.
            // The request code comes from Sequence so separate notices keep separate delete
            // intents.
            deleteIntent.putExtra("xpush_msg_id", noticeVO.msgId);
            deleteIntent.putExtra("xpush_ack", noticeVO.ack);
            deleteIntent.putExtra("xpush_event_id", noticeVO.eventId);
            deleteIntent.putExtra("xpush_type", "XPUSH_NOTICE_CLEAR");
            deleteIntent.putExtra("xpush_app_name", noticeVO.appId);
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(
                    context, Sequence.getCurrentSeq(), deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setDeleteIntent(deletePendingIntent);

            String notificationString = noticeVO.content;

            // With one known sender and more than one counted notice, the text becomes
            // "<tag>发来N条消息。"; with several senders, "多个朋友发来N条消息。"; otherwise the content itself is
            // shown. Two notices tagged "Bob" give "Bob发来2条消息。".
            if (sendersMap != null && !sendersMap.isEmpty()) {
                if (sendersMap.size() == 1 && notificationNum > 1) {
                    Set<String> keys = sendersMap.keySet();
                    Iterator<String> iterable = keys.iterator();
                    notificationString = iterable.next() + "发来"
                            + notificationNum + "条消息。";
                } else if (sendersMap.size() > 1) {
                    notificationString = "多个朋友发来" + notificationNum + "条消息。";
                }
            }

            if (!TextUtils.isEmpty(notificationString)) {

                String[] strarray = notificationString.split("\r\n");
                if (strarray.length > 1) {
                    // 多行显示
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    for (int i = 0; i < strarray.length; i++) {
                        if (i >= 4) {
                            inboxStyle.setSummaryText("more...");
                            break;
                        }
                        inboxStyle.addLine(strarray[i]);
                    }
                    builder.setStyle(inboxStyle);
                } else {
                    builder.setContentText(notificationString);
                }

            } else {
                // Null or empty text is passed through unchanged.
                builder.setContentText(notificationString);
            }

            if (noticeVO.vibrate) {
                builder.setVibrate(vibrateLong);
            }

            if (noticeVO.tip) {
                // Sound resolution falls back from the notice's soundId to the manager's default
                // soundId and then to the system default sound. A non-zero id becomes an
                // android.resource URI inside this package.
                if (noticeVO.soundId == 0) {
                    noticeVO.soundId = XPushManager.getInstance().getSoundId();
                }
                if (noticeVO.soundId == 0) {
                    builder.setDefaults(Notification.DEFAULT_SOUND);
                } else {
                    Uri uri = Uri.parse("android.resource://"
                            + context.getPackageName() + "/"
                            + noticeVO.soundId);
                    // With a wired headset plugged in, the sound is routed on the music stream.
                    if (audioManager.isWiredHeadsetOn()) {
                        // 插入了耳机
                        builder.setSound(uri, AudioManager.STREAM_MUSIC);
                    } else {
                        builder.setSound(uri);
                    }
                }
            }

            long nowSound = XPushManager.getInstance().getServiceTime();

            // 5秒内只提示一次声音和震动
            if (noticeVO.vibrate || noticeVO.tip) {
                // Any notice asking for sound or vibration within 5000 ms of the previous such
                // notice is muted. lastSoundTime is updated even when muting, so notices at 0,
                // 3000 and 6000 ms sound only the first time.
                if (nowSound - lastSoundTime < 5 * 1000) {
                    builder.setVibrate(null).setSound(null).setDefaults(0);
                }

                lastSoundTime = nowSound;
            }

            String urlLarge = noticeVO.iconUrl;

            // 读取大图标：内存缓存、SD卡、网络
            if (!TextUtils.isEmpty(urlLarge) && urlLarge.startsWith("http")) {
                String imageName = FileCacheManager.getInstance().md5(urlLarge.getBytes());
                Bitmap largeIcon = IconCacheManager.getInstance().get(imageName);
                boolean hasSdcard = FileCacheManager.getInstance().hasSdcard();

                if (largeIcon == null && hasSdcard) {
                    String filePath = StorageConstant.getDebugLogcatPath()
                            + imageName;
                    byte[] imageData = FileCacheManager.getInstance().read(filePath);
                    if (imageData != null && imageData.length > 0) {
                        // 从SD卡中读取
                        largeIcon = BitmapFactory.decodeByteArray(imageData, 0,
                                imageData.length);
                    }
                }

                if (largeIcon == null) {
                    BaseRequest request = new BaseRequest(urlLarge, null, HttpMethod.GET);
                    Response response = request.execute();
                    if (response.isSuccess()) {
                        byte[] megProvider = response.getContent();
                        largeIcon = BitmapFactory.decodeByteArray(megProvider, 0,
                                megProvider.length);

                        // A decoded network image is stored in the memory cache and, when an SD
                        // card is present, written to the same file path the lookup reads.
                        if (largeIcon != null) {
                            IconCacheManager.getInstance().put(imageName,
                                    largeIcon);
                            if (hasSdcard) {
                                String filePath = StorageConstant
                                        .getDebugLogcatPath();
                                FileCacheManager.getInstance().save(filePath,
                                        imageName, megProvider);
                            }
                        }
                    }
                }

                if (largeIcon != null) {
                    builder.setLargeIcon(largeIcon);
                }
            }
            //始终显示小图标
            if (noticeVO.smallIconId == 0) {//开发者没有设置小图标
                noticeVO.smallIconId = XPushManager.getInstance()
                        .getSmallIconId();//尝试使用开发者的supportIconId
            }
            if (noticeVO.smallIconId == 0) {//开发者没有设置supportIconId，那就只好用ticketIconId
                noticeVO.smallIconId = noticeVO.ticketIconId;
            }
            builder.setSmallIcon(noticeVO.smallIconId);
            PushLog.v(TAG, "smallIconId : " + noticeVO.smallIconId
                    + " largeIconId = " + noticeVO.largeIconId);
            // 设置点击事件 ,启动应用
            int id = Sequence.getCurrentSeq();
            String action = noticeVO.action;
            if (!TextUtils.isEmpty(action)) {
                ActionParser.ActionVO param = ActionParser.parser(action);// actionUrl解析器，解析消息对应的跳转URL
                // An action that does not parse stops here and no notification is posted.
                if (param == null) {
                    PushLog.i(TAG, "action:" + action + "------parser error");
                    return;
                }

                boolean iApp = param.app;
                // 存放解析出的业务数据
                String data = param.actionData;

                PendingIntent contentIntent;
                // App actions start the TCMSRECEIVER service in the appId package with the decoded
                // data. Other actions open the decoded data as a URI in a new task.
                if (iApp) {
                    Intent iApplication = new Intent();
                    iApplication.setAction("com.alibaba.tcms.TCMSRECEIVER");
                    iApplication.setPackage(noticeVO.appId);
                    iApplication.putExtra("xpush_data", data);
                    iApplication.putExtra("xpush_type", "DATA_TYPE");
                    iApplication.putExtra("xpush_msg_id", noticeVO.msgId);
                    iApplication.putExtra("xpush_ack", noticeVO.ack);
                    iApplication.putExtra("xpush_event_id", noticeVO.eventId);
                    contentIntent = PendingIntent.getService(context,
                            id, iApplication,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    Intent iactionView = new Intent();
                    iactionView.setAction(android.content.Intent.ACTION_VIEW);
                    iactionView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    iactionView.setData(Uri.parse(data));
                    contentIntent = PendingIntent.getActivity(context,
                            id, iactionView,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }

                builder.setContentIntent(contentIntent);
            } else {
                // Without an action, tapping opens this package's launcher activity.
                Intent intent = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent contentIntent = PendingIntent.getActivity(context,
                        id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(contentIntent);
            }
            mNotification = builder.build();
            // The headset case sets the legacy audioStreamType field too, matching the music
            // stream chosen for the sound.
            if (audioManager.isWiredHeadsetOn()) {
                // 插入了耳机
                mNotification.audioStreamType = AudioManager.STREAM_MUSIC;
            }

            notificationManager.notify(noticeVO.ticketIconId + id, mNotification);
            // 显示角标
            if (noticeVO.needBadger) {
                ComponentName componentName = SysUtil.sApp
                        .getPackageManager()
                        .getLaunchIntentForPackage(noticeVO.appId)
                        .getComponent();
                SysUtil.invokeVoidStaticMethod("com.alibaba.mobileim.fundamental.widget.shortcutbadger.ShortcutBadger", "applyCountOrThrow",
                        new Class[]{Context.class, ComponentName.class, Notification.class, int.class}, context, componentName, mNotification, notificationNum);
            }

        }
    }

    /**
     * getInstance creates the alarm singleton if it is absent, so recycle always has a receiver to
     * unregister.
     */
    public void recycle() {

        if (instance != null) {
            AlarmTimerManager.getInstance(instance.context);
            AlarmTimerManager.recycle();

            if (instance.mediaPlayer != null) {
                instance.mediaPlayer.release();
                instance.mediaPlayer = null;
            }

            // After the looper quits, runnables queued or posted to its handler are no longer run.
            if (XPushHandlerThread.getInstance().getLooper() != null) {
                XPushHandlerThread.getInstance().getLooper().quit();
            }
            instance.audioManager = null;
            instance.notificationManager = null;

            instance = null;
        }
    }

    /**
     * Resets the counters so the next summary and badge start from zero. In the main process with
     * bit 1 of sInetMode set, it also asks TCMSService to clear all notifications for this
     * package.
     */
    public void cancelAllNotifications(String appName) {
        notificationNum = 0;
        if(sendersMap != null) {
            sendersMap.clear();
        }
        if (SysUtil.isMainProcess() && (SysUtil.sInetMode & 1) != 0) {
            Intent intent = new Intent();
            ComponentName cn = new ComponentName(context, TCMSService.class.getName());
            intent.setComponent(cn);
            intent.putExtra("App", context.getApplicationContext().getPackageName());
            intent.setAction("clear_all_notify");
            SysUtil.startServiceSafely(intent);
        }
        // Cancels only through a manager stored for appName, which exists once a notice for that
        // app has been shown.
        notificationManager = notificationManagerMap.get(appName);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        // MIUI下同时清除小米推送的通知
        if (MIUICheckUtil.isMIUI()) {
            MiPushClient.clearNotification(context);
        }
    }
}
