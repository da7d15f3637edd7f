// Stand-in for Alibaba Cloud push's HuaWeiRegister: the Huawei push channel, which does not exist
// here.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
