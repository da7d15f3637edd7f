/*
 * Runs sanity checks that apply only to debug builds; release builds skip all of them. doCheck
 * first requires the caller's expected version to equal the built-in version string, then
 * checkManifast inspects the host app's manifest entries for TCMSService and MonitorActivity. A
 * failed rule is thrown with a message that names the manifest attribute to set, so a
 * misconfigured debug build stops at once.
 */
package com.alibaba.tcms.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.alibaba.tcms.service.MonitorActivity;
import com.alibaba.tcms.service.TCMSService;
import com.alibaba.tcms.utils.PushLog;
import com.alibaba.wxlib.util.SysUtil;

public final class TcmsCheckVersion {
	public static final void doCheck(String currentVersion) {
		if (SysUtil.isDebug()) {
			// A mismatch, including a null currentVersion, throws an Error rather than an
			// exception, so ordinary catch (Exception) blocks do not absorb it.
			if (!"2.0.2".equals(currentVersion)) {
				throw new Error("错误提示: IMCore.jar 版本不匹配,当前版本为:2.0.2, 请获取目标版本:"
						+ currentVersion);
			}
			// Reads the context from SysUtil.sApp, so that field must be set before doCheck runs.
			checkManifast(SysUtil.sApp);
		}
	}
	
	private static void checkManifast(Context context) {
		if (SysUtil.isDebug()) {
			int iconId = context.getApplicationInfo().icon;
			// A zero resource id means the manifest declares no application icon.
			if (iconId == 0) {
				throw new RuntimeException("plesase set application icon!!!");
			}
			ComponentName comp = new ComponentName(context, TCMSService.class);
			try {
				ServiceInfo serviceInfo = context.getPackageManager().getServiceInfo(comp, PackageManager.GET_META_DATA);
				if (serviceInfo == null) {
					throw new RuntimeException("serviceInfo is null, 请在AndroidManifest.xml中增加TcmsService配置");
				} else if (!serviceInfo.exported) {
					throw new RuntimeException("请在AndroidManifest.xml中正确配置TcmsService : android:exported=\"true\"");
				} else if (!serviceInfo.processName.contains(":TcmsService")) {
					throw new RuntimeException("请在AndroidManifest.xml中正确配置TcmsService : android:process=\":TcmsService\"");
				}
			} catch (PackageManager.NameNotFoundException e) {
				PushLog.e("TcmsCheckVersion",e.getMessage());
			}
			// 检查MonitorActivity
			comp = new ComponentName(context, MonitorActivity.class);
			try {
				ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(comp, PackageManager.GET_META_DATA);
				if (activityInfo == null) {
					throw new RuntimeException("请在AndroidManifest.xml中增加MonitorActibity配置");
				} else if (!activityInfo.exported) {
					throw new RuntimeException("请在AndroidManifest.xml中正确配置MonitorActivity : android:exported=\"true\"");
				} else if (!activityInfo.processName.contains(":TcmsService")) {
					throw new RuntimeException("请在AndroidManifest.xml中正确配置MonitorActivity : android:process=\":TcmsService\"");
				} else if (activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
					throw new RuntimeException("请在AndroidManifest.xml中正确配置MonitorActivity : android:launchMode=\"singleInstance\"");
				} else if (activityInfo.theme != android.R.style.Theme_Translucent) {
					throw new RuntimeException("请在AndroidManifest.xml中正确配置MonitorActivity : android:theme=\"@android:style/Theme.Translucent\"");
				}
			} catch (PackageManager.NameNotFoundException e) {
				StringBuilder builder = new StringBuilder();
				builder.append("packageName=");
				builder.append(context.getPackageName());
				builder.append(" class=");
				builder.append(MonitorActivity.class.getName());
				throw new RuntimeException("请在AndroidManifest.xml中增加MonitorActivity配置: " + builder.toString(), e);

			}
		}
	}
}
