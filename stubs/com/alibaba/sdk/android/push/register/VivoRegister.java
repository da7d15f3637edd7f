// Stand-in for Alibaba Cloud push's VivoRegister: the vivo push channel, which does not exist here.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class VivoRegister {
    public static void register(Context context) {
    }
}
