package cn.com.elnetor.app.itasktour.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.MessageBaseBean;

public class MessageNotification {
    public static final String NOTIFICATION_MESSAGE_CENTER = "notification_message_center";
    public static final String NOTIFICATION_MESSAGE_ACTIVITY = "notification_message_activity";

    /**
     * 显示一条简单的设置通知
     *
     * @param context Context
     * @param title   标题
     * @param message 内容
     * @param number  角标
     */
    public static void notify(Context context, String title, String message,
                              int number) {
        // 从资源文件中取出要展示在通知上的大图标
        Resources res = context.getResources();
        // Decoded again on every call; the same resource also serves as the small icon.
        Bitmap picture = BitmapFactory.decodeResource(res, R.mipmap.app_icon);

        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent for
        // this identical intent instead of creating separate ones.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context).setDefaults(Notification.DEFAULT_ALL) // 声音、灯光、振动使用系统默认方式
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(title).setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT).setLargeIcon(picture)
                .setTicker("iTasktour").setNumber(number)
                .setContentIntent(
                        PendingIntent.getActivity(context, 0,
                                new Intent(Intent.ACTION_VIEW, Uri.parse("itasktour://" + NOTIFICATION_MESSAGE_CENTER)),
                                PendingIntent.FLAG_UPDATE_CURRENT)).setAutoCancel(true);

        // Goes through the two-argument overload, which passes a null bean and therefore posts
        // with ID 0.
        notify(context, builder.build());
    }

    /**
     * Together with the numeric ID this tag identifies a notification, so posting the same tag and
     * ID again updates it in place.
     */
    private static final String NOTIFICATION_TAG = "Message";

    @TargetApi(5)
    private static void notify(final Context context,
                               final Notification notification) {
        notify(context, notification, null);
    }

    @TargetApi(5)
    private static void notify(final Context context,
                               final Notification notification, MessageBaseBean bean) {
        // No bean means ID 0; for example, a bean with message ID 17 is posted as (Message, 17)
        // and leaves the (Message, 0) notification untouched.
        final int id = bean == null ? 0 : bean.getMessageID();
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The tagged notify call needs API 5 (ECLAIR); older releases fall back to posting by ID
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.notify(NOTIFICATION_TAG, id, notification);
        } else {
            nm.notify(id, notification);
        }
    }

    /**
     * Cancels the notification of this type previously shown with id 0,
     * such as the one from {@link #notify(Context, String, String, int)}.
     */
    @TargetApi(5)
    public static void cancel(final Context context) {
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // Clears only the (Message, 0) pair, the one posted by the title/message overload or
            // with a null bean; bean notifications with other IDs remain.
            nm.cancel(NOTIFICATION_TAG, 0);
        } else {
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }
    }

    /**
     * Shows the notification, or updates a previously shown notification of
     * this type, with the given parameters
     *
     * @param context Context
     * @param bean    MessageBaseBean
     */
    public static void notify(final Context context, MessageBaseBean bean) {
        // A null bean posts nothing.
        if (bean != null) {
            final Resources res = context.getResources();

            final Bitmap picture = BitmapFactory.decodeResource(res,
                    R.mipmap.app_icon);
            // The bean's title becomes the content title and its message becomes the body text.
            String message = bean.getTitle();

            final String text = bean.getMessage();

            // Same setup as the simple overload, except for an empty ticker and no badge number.
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context)
                    .setDefaults(Notification.DEFAULT_ALL) // 声音、灯光、振动使用系统默认方式
                    .setSmallIcon(R.mipmap.app_icon)
                    .setContentTitle(message).setContentText(text)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setLargeIcon(picture).setTicker("").setContentIntent(
                            PendingIntent.getActivity(context, 0,
                                    new Intent(Intent.ACTION_VIEW, Uri.parse("itasktour://" + NOTIFICATION_MESSAGE_CENTER)),
                                    PendingIntent.FLAG_UPDATE_CURRENT)).setAutoCancel(true);

            // Passing the bean lets the private notify key the notification by the bean's message
            // ID.
            notify(context, builder.build(), bean);
        }
    }
}
