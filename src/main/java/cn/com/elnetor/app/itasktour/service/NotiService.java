/*
 * Base service that stops itself when the shared close broadcast arrives. It gives every binding
 * client the same NotiBinder, whose onHelperConnected does nothing here. Subclasses such as
 * LocationService add the actual work.
 */
package cn.com.elnetor.app.itasktour.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import aidl.ILocationService;

/**
 * Base location service. The first start command registers a close receiver, and the service is
 * sticky.
 */
public class NotiService extends Service {
    public Binder binder;
    private Utils.CloseServiceReceiver closeReceiver;
    private final String helperClassName = "cn.com.elnetor.app.itasktour.service.LocationHelperService";

    public NotiService() {
    }

    public void stopForegroundService() {
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (this.binder == null) {
            this.binder = new NotiBinder();
        }

        return this.binder;
    }

    @Override
    public void onDestroy() {
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs for every start request, so the null check keeps the receiver from
        // being registered twice.
        if (closeReceiver == null) {
            closeReceiver = new Utils.CloseServiceReceiver(this);
            registerReceiver(closeReceiver, Utils.createCloseFilter());
        }

        return Service.START_STICKY;
    }

    public class NotiBinder extends ILocationService.Stub {
        @Override
        public void onHelperConnected() { }
    }
}
