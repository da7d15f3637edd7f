/*
 * Shared constants for the push client: integer message type codes, Android broadcast action
 * strings, key names for stored values and intent extras, and monitoring tags. It extends
 * PushVersion, so the version constants can also be read through this class. Every field is a
 * compile-time constant that Java inlines into code compiled against it, so a changed value
 * reaches a caller only after that caller is rebuilt.
 */
package com.alibaba.tcms;

public class PushConstant extends PushVersion {

    /**
     * The codes 9, 0 and 1 are distinct, so a message type code matches at most one of these three
     * constants.
     */
    public static final int ECHO_TYPE = 9;// 回执消息类型

    public static final int TRANSMISSION_TYPE = 0;// 透传类型

    public static final int NOTICE_TYPE = 1;// 通知类型

    public static final String TCMS_ENV = "TCMS_ENV";// 环境

    public static final String COMMON_WAKEUP_TACTICS = "COMMON_WAKEUP_TACTICS";

    /**
     * 消息类型
     */
    public interface XPushType {
        /**
         * Interface fields are implicitly public static final; this value equals NOTICE_TYPE (1).
         */
        public static final int Notification = 1;// 通知类型
    }

    // 默认的appKey
    public static final String TCMS_DEFAULT_APPKEY = "1";

    /**
     * A fully qualified class name kept as text, so renaming or moving that class does not update
     * this string.
     */
    public static final String LISTENERSERVICE_NAME = "com.alibaba.tcms.service.ListenerService";

    /**
     * Holds the same string as TCMS_STATE_CHANGE_ACTION, so both constants name one broadcast
     * action.
     */
    public static final String LOGIN_STATE_CHANGE_ACTION =
            "com.alibaba.tcms.TCMS_STATE_CHANGE_RECEIVER";

    /**
     * Android matches actions by exact string, so receivers of this action do not get
     * PUSH_BROADCAST_EMPTY_ACTION, which differs only by its ".empty" segment.
     */
    public static final String PUSH_BROADCAST_ACTION = "com.alibaba.tcms.TCMSRECEIVER";

    public static final String PUSH_LOG_MONTIOR_ACTION = "com.alibaba.mobileim.LOGMONITOR";

    /**
     * Disable and enable actions form a pair with distinct strings, so a receiver must register
     * for both to see both changes.
     */
    public static final String PUSH_STATUS_DISABLE_BROADCAST_ACTION =
            "com.alibaba.tcms.status.DISABLE";

    public static final String PUSH_STATUS_ENABLE_BROADCAST_ACTION =
            "com.alibaba.tcms.status.ENABLE";

    public static final String PUSH_USER_TRACK_ACTION = "com.alibaba.tcms.USER_TRACK_EVENT";

    public static final String PUSH_CLIENT_ID_UPDATE_ACTION =
            "com.alibaba.tcms.CLIENTID_UPDATE";

    public static final String PUSH_DEVICE_ID_INVALID_ACTION =
            "com.alibaba.tcms.DEVICE_INVALID";

    public static final String PUSH_BROADCAST_EMPTY_ACTION =
            "com.alibaba.tcms.empty.TCMSRECEIVER";

    public static final String TCMS_CHANNEL_CONNECTION_SUCCESS =
            "com.alibaba.tcms.channel.CONNECTIONED";

    public static final String TCMS_CHANNEL_CONNECTION_FAILS =
            "com.alibaba.tcms.channel.CONNECTIONFAILS";

    public static final String TCMS_SERVICE_BROADCAST_ACTION =
            "com.alibaba.tcms.TCMSHEARTBEATACTION";

    public static final String TCMS_STATE_CHANGE_ACTION =
            "com.alibaba.tcms.TCMS_STATE_CHANGE_RECEIVER";

    /**
     * With a renamed key string, a value stored under the old name is no longer found.
     */
    public static final String PUSH_CLIENT_ID_KEY = "push_client_id_key";

    public static final String PUSH_HEART_FREQ_KEY = "push_heart_freq_key";

    public static final String PUSH_TCMS_CLIENT_ID_KEY =
            "push_tcms_client_id_key";

    public static final String PUSH_CHANNEL_KEY = "push_channel_key";

    public static final String MI_PUSH_SP = "push_sp";

    public static final String MI_PUSH_TOKEN_KEY = "mi_t_key";

    public static final String XPUSH_APPKEY_KEY = "appKey";

    public static final String XPUSH_MSG_ID_KEY = "msg_id";

    public static final String XPUSH_MSG_SIGN_KEY = "sign";

    public static final String XPUSH_MSG_EVENT_ID = "event_id";

    public static final String XPUSH_DATA_KEY = "data";

    /**
     * Same text as XPUSH_DATA_KEY, so a lookup by either name reads the same entry.
     */
    public static final String XPUSH_RECEIVER_DATA = "data";

    /**
     * These names carry an "xpush_" prefix, so they stay distinct from the unprefixed "sign",
     * "event_id" and "data" keys above.
     */
    public static final String XPUSH_MSG_SIGN = "xpush_msg_sign";//消息透传的查询签名

    public static final String XPUSH_EVENT_ID = "xpush_event_id";//事件ID

    public static final String XPUSH_TYPE = "xpush_type";//数据类型

    public static final String XPUSH_DATA = "xpush_data"; // 消息内容

    public static final String XPUSH_APP_NAME = "xpush_app_name";

    public static final String XPUSH_MSG_ID = "xpush_msg_id";//消息ID

    public static final String XPUSH_ACK = "xpush_ack";// broadcast是否应答

    /**
     * These are string values of a type field, unlike the integer codes at the top of the class.
     */
    public static final String XPUSH_TYPE_DATA = "DATA_TYPE";//消息类型--消息数据

    public static final String XPUSH_TYPE_NOTICE = "NOTICE_TYPE";//消息类型--通知

    public static final String XPUSH_TYPE_URL_VIEW = "URL_VIEW_TYPE";
    /**
     * 自定义消息的通道是否清空
     */
    public static final String XPUSH_NOTICE_CLEAR = "XPUSH_NOTICE_CLEAR";

    public static final String TCMSSERVICE_INFO_LIST = "tcms_info_list";

    public static final String TCMSSERVICE_CHOOSE_INTENT_KEY =
            "tcms_choose_intent_key";

    public static final String TCMSSERVICE_CHOOSE_PACKAGE_NAME =
            "tcms_choose_package_name";

    public static final String TCMSSERVICE_CHOOSE_ACTION = "tcms_choose_action";

    public static final String TCMSSERVICE_TCMS_INFOS_KEY = "tcms_infos_key";

    public static final String TCMSSERVICE_TCMS_ENV_TYPE_KEY =
            "tcms_env_type_key";

    public static final String TCMSSERVICE_TCMS_APP_KEY = "tcms_app_key";

    /**
     * The version suffix is part of the key, so a different suffix reads as a different entry.
     */
    public static final String G_STOREKEY_TCMSSERVICE_INFO = "XPUSH_SDK_INFO_V2";

    public static final String G_STOREKEY_DID = "push_device_id_key_v1";

    public static final String MODULE = "XPUSH";

    public static final String MONITOR_POINT_UPDATE_TOKEN = "XPUSH_UDTOKEN";

    /**
     * Begins with a slash, so it can be appended directly to a directory path.
     */
    public static final String ALI_PUSH_CACHE_DIRECTION = "/ALIPUSH_CACHE";

    public static final String ACTIVE_IM_CMD = "activeim";//唤醒IM的指令

    /**
     * Shares the value 0 with TRANSMISSION_TYPE, so the number alone does not show which of the
     * two a value refers to.
     */
    public static final int STATUS_OFFLINE = 0;
}
