/*
 * Event identifier strings for tracking push activity, from received and offline data to API calls
 * and client ID changes. Being Strings, they match only by exact text.
 */
package com.alibaba.tcms;

public class TBSEventID {
	/** 推数据的事件id */
	public static final String ONPUSH_RECEIVED_MSG_EVENT_ID = "3";
	/** 处理推送的自定义数据给外围处理 */
	public static final String ONPUSH_DATA_EVENT_ID = "6";
	/** 应用接口调用事件id */
	public static final String API_CALL_EVENT_ID = "10";
	/** 服务端下发的离线消息事件id */
	public static final String ONPUSH_OFFLINE_DATA_EVENT_ID = "11";
	/** 应用收到非法推送消息的事件id */
	public static final String ONPUSH_INVALID_APP_MSG_EVENT_ID = "12";
	/** 透传消息广播给外围app的事件id */
	public static final String ONPUSH_TRANSFER_BOARDCAST_EVENT_ID = "13";
	/** 收到通知消息给外围app */
	public static final String ONPUSH_NOTICE_BOARDCAST_EVENT_ID = "14";
	/** spp 应用上报通知消息到达事件 */
	public static final String ONPUSH_NOTICE_ECHO_EVENT_ID = "15";
	/** 应用采集logcat 异常日志 */
	public static final String UPLOAD_LOGCAT_LOG_EVENT_ID = "21";
	/** 收到ClientId 被改变的事件ID */
	public static final String ONPUSH_CLIENTID_UPDATE_EVENT_ID = "19";
}
