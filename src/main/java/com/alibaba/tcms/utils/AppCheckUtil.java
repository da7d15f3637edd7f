/*
 * Answers two questions through the PackageManager: whether a package is installed, and whether a
 * given package declares a service under TCMSService's class name. Both methods report false
 * instead of throwing when the lookup fails.
 */
package com.alibaba.tcms.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.alibaba.tcms.service.TCMSService;

import java.util.List;

public class AppCheckUtil {
    public static boolean isinstalled(Context context, String packageName) {
        boolean installed = false;

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                installed = true;
            } else {
                installed = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    public static boolean isTCMServiceExists(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent();
            // The explicit component pairs the target package with this library's TCMSService
            // class name, so the query matches only a service declared under that exact name in
            // that package.
            ComponentName componentName = new ComponentName(packageName, TCMSService.class.getName());
            intent.setComponent(componentName);
            List<ResolveInfo> list = packageManager.queryIntentServices(intent, 0);
            if (null != list && !list.isEmpty() && null != list.get(0)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
