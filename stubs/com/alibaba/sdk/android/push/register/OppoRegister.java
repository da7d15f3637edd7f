// Stand-in for Alibaba Cloud push's OppoRegister: the OPPO push channel, which does not exist here.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
    }
}
