/*
 * Looks up this app's PackageInfo once through the PackageManager of SysUtil.sApp and caches it in
 * statics. The version name is cached alongside it, so later version queries skip the lookup.
 */
package com.alibaba.wxlib.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.wxlib.log.BaseLog;

final
public class ApplicationBuildInfo {
	private static PackageInfo packageInfo = null;
	private static String sVersionName;
	
	private ApplicationBuildInfo() {
	}
	
	private static PackageInfo getPackageInfo() {
		if (packageInfo != null)
			return packageInfo;
		
		try {
			final PackageManager pm = SysUtil.sApp.getPackageManager();
			packageInfo = pm.getPackageInfo(SysUtil.sApp.getPackageName(), 0);
		} catch (Exception e) {
			BaseLog.e("VersionInfo", "Exception", e);
			// Fallback, return empty instance
			packageInfo = new PackageInfo();
		}
		
		return packageInfo;
	}

	public final static String getAppVersionName() {
		if(!TextUtils.isEmpty(sVersionName))
			return sVersionName;
		sVersionName = getPackageInfo().versionName;
		// A null or empty name is not a cache hit: each call reads it again from the cached
		// PackageInfo, and callers get "" rather than null.
		if(sVersionName == null || sVersionName.length() <= 0)
			return "";
		return sVersionName;
	}

    public final static int getVersionCode() {
        return getPackageInfo().versionCode;
    }
}
