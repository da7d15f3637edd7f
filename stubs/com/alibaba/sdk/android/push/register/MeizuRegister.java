// Stand-in for Alibaba Cloud push's MeizuRegister: the Meizu push channel, which does not exist here.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MeizuRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
