/*
 * Companion service that keeps the location service alive and can briefly put itself in the
 * foreground. On creation it binds to the service registered for the LocationService action and
 * tells it through AIDL that the helper is connected. If that binding drops, it starts the service
 * again. It also listens for the shared close broadcast, and onDestroy undoes both the binding and
 * the receiver registration.
 */
package cn.com.elnetor.app.itasktour.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import aidl.ILocationHelperService;
import aidl.ILocationService;

public class LocationHelperService extends Service {
    private Utils.CloseServiceReceiver closeReceiver;
    private ServiceConnection connection;
    private ForegroundBinder binder;


    private void bindLocationService() {
        this.connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface returns the local object in the same process, or a proxy across
                // processes.
                ILocationService locationService = ILocationService.Stub.asInterface(service);

                try {
                    locationService.onHelperConnected();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // 当定位服务进程不存在时，拉活定位服务
                Intent intent = new Intent();
                intent.setAction("cn.com.elnetor.app.itasktour.LocationService");

                // The action is resolved to an explicit component because implicit service intents
                // are rejected on Lollipop and later.
                startService(Utils.createServiceIntent(getApplicationContext(), intent));
            }
        };

        Intent intent = new Intent();
        intent.setAction("cn.com.elnetor.app.itasktour.LocationService");

        // BIND_AUTO_CREATE makes the system create the location service if it is not running.
        bindService(Utils.createServiceIntent(getApplicationContext(), intent), this.connection, BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Created once and returned to every client that binds.
        if (this.binder == null) {
            this.binder = new ForegroundBinder();
        }

        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        bindLocationService();

        closeReceiver = new Utils.CloseServiceReceiver(this);
        registerReceiver(closeReceiver, Utils.createCloseFilter());
    }

    @Override
    public void onDestroy() {
        if (connection != null) {
            unbindService(connection);
            connection = null;
        }

        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }

        super.onDestroy();
    }

    private class ForegroundBinder extends ILocationHelperService.Stub {
        @Override
        public void promoteToForeground(int id) throws RemoteException {
            // 以前台方式启动后立即移除通知
            startForeground(id, Utils.buildNotification(getApplicationContext()));
            stopForeground(true);
        }
    }
}
