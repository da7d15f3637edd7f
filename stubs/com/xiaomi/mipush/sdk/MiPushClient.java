// Stand-in for Xiaomi push's MiPushClient: there is no Xiaomi push channel here, so there are no
// notifications of its to clear.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void clearNotification(Context context) {
    }
}
