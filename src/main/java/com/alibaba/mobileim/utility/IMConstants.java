/*
 * Shared constants for IM features; interface fields are implicitly public static final, including
 * the interval fields declared without final, so none can be reassigned.
 */
package com.alibaba.mobileim.utility;

public interface IMConstants {
	/**
	 * 更新拼音索引时，加多少毫秒延迟
	 */
	public static final int UPDATE_SPELL_AND_INDEX_DELAY_MILLIS = 500;
	/**
	 *  Profile 预热的最大数量
	 */
	public static final int PRELOAD_PROFILE_NUM = 100;
	/**
	 * A single comma-separated string of four entries; split it on commas to get them.
	 */
	public static final String SHARE_WHITE_LIST = "9efc7d05b932f5f7dabe8ba243f45495," +
			"e24a952a4aff18c86f3c8b05ad04961f," +
			"3fc3f78fa2e0e99655f3a13e2bee7fe9," +
			"8ca618c94b2c45ea8e7a6424976d36aa";
	
	/**
	 * 默认的拉取阿里旺旺在线列表的时间间隔 1小时
	 */
	public static int getWWOnlineInterval = 60 * 60;
	/**
	 * 群聊界面获取online在线列表的时间间隔，5分钟
	 */
	public static int getWWOnlineInterval_GROUP = 300;
	
	/**
	 * 
	 * 非wifi情况下的成员管理的刷新间隔,默认10分钟
	 */
	public static long getWWOnlineInterval_NON_WIFI = 10 * 60 * 1000;
	/**
	 * 
	 * wifi情况下的成员管理的刷新间隔,默认10秒
	 */
	public static long getWWOnlineInterval_WIFI = 10 * 1000;
}
