// Stand-in for Huawei AR Engine's AREnginesApk: there is no AR Engine here.
package com.huawei.hiar;

import android.app.Activity;

public class AREnginesApk {
    public static boolean isAREngineApkReady(Activity activity) {
        return false;
    }
}
