/*
 * In debug builds only, throws an Error unless the caller passes "2.0.2", stopping the app when
 * the core library version does not match.
 */
package com.alibaba.mobileim.channel.util;

import com.alibaba.wxlib.util.SysUtil;

public final class ChannelCheckVersion {

	public final static void doCheck(final String mainPack_IMCore_Version) {
		if (SysUtil.isDebug()) {
			if (!"2.0.2".equals(mainPack_IMCore_Version)) {
				throw new java.lang.Error(
						"错误提示: IMCore.jar 版本不匹配,当前版本为:2.0.2"
								+ ", 请获取目标版本:" + mainPack_IMCore_Version);
			}
		}
	}
}
