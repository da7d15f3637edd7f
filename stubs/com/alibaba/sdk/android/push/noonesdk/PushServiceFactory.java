// Stand-in for Alibaba Cloud push's PushServiceFactory: hands out the stand-in push service, whose
// calls all succeed (on the main looper) without any push channel.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {
    private static final CloudPushService SERVICE = new CloudPushService() {
        private final Handler handler = new Handler(Looper.getMainLooper());
        // A new random id each time the process starts, unlike the push SDK, which keeps one
        // device id for the installed app.
        private final String deviceId = UUID.randomUUID().toString().replace("-", "");

        private void succeed(final CommonCallback callback) {
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess("success");
                    }
                });
            }
        }

        @Override
        public void register(Context context, CommonCallback callback) {
            succeed(callback);
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }

        @Override
        public void turnOnPushChannel(CommonCallback callback) {
            succeed(callback);
        }

        @Override
        public void turnOffPushChannel(CommonCallback callback) {
            succeed(callback);
        }

        @Override
        public void bindTag(int target, String[] tags, String alias, CommonCallback callback) {
            succeed(callback);
        }

        @Override
        public void unbindTag(int target, String[] tags, String alias, CommonCallback callback) {
            succeed(callback);
        }
    };

    /**
     * Does nothing, unlike the push SDK, whose init sets up its push channel.
     */
    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
