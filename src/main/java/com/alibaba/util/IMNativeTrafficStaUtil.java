/*
 * Maps a TYPE_ constant to the matching InetIO byte counter for the given app key.
 */
package com.alibaba.util;

import com.alibaba.mobileim.channel.service.InetIO;

/**
 * 获取指定AppKey底层消息通道收发流量统计
 * 
 */
public class IMNativeTrafficStaUtil {

	public static final int TYPE_SEND = 0;
	public static final int TYPE_RECEIVE = 1;
	public static final int TYPE_TOTAL = 2;

	public static long getTrafficInBytes(String appKey, int type) {// type:0 发送
																	// type:1
																	// 接收
																	// type:2
																	// 总流量
		long bytes = 0;
		switch (type) {
		case TYPE_SEND: {
			bytes = InetIO.getInstance().getNativeSendBytes(appKey);
			break;
		}
		case TYPE_RECEIVE: {
			bytes = InetIO.getInstance().getNativeReceiveBytes(appKey);
			break;
		}
		case TYPE_TOTAL: {
			bytes = InetIO.getInstance().getNativeTotalBytes(appKey);
			break;
		}
		// Any type other than 0, 1 or 2 throws a RuntimeException rather than returning 0.
		default:
			throw new RuntimeException("Type of getTrafficInBytes is wrong!");
		}
		return bytes;
	}
}
