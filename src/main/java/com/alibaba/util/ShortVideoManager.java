/*
 * Reports whether short video is available by loading the media encoder class once through
 * reflection, then returning the cached flag.
 */
package com.alibaba.util;

import com.alibaba.mobileim.channel.util.WxLog;

public class ShortVideoManager
{
	private static String TAG = "ShortVideoManager";
	public static boolean sShortVideoEnable = false;
	public static boolean isInited = false;
	
	public static boolean isShortVideoEnabled(){
		if(isInited){
			return sShortVideoEnable;
		}

		// Any Throwable, not just a missing class, marks the feature disabled.
		try {
			Class.forName("com.taobao.media.MediaEncoder");
			sShortVideoEnable = true;
		} catch (Throwable e) {
			WxLog.i(TAG, "MediaEncoder not found e="+e.getMessage());
			sShortVideoEnable = false;
		}
		isInited = true;
		return sShortVideoEnable;
	}
}
