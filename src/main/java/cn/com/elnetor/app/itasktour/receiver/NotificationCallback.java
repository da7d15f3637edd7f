/*
 * Callback that NotificationReceiver invokes with each parsed notification's details.
 */
package cn.com.elnetor.app.itasktour.receiver;

public interface NotificationCallback {
    void onNotificationInfo(NotificationReceiver.NotificationInfo notificationInfo);
}
