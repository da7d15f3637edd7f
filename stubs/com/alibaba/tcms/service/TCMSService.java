// Stand-in for the push channel's TCMSService: the service that keeps the push (TCMS) connection.
// There is no push channel here; the service binds to nothing.
package com.alibaba.tcms.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TCMSService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
