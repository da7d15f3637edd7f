/*
 * Shared constants: the WeChat values alias entries in Constants, with several names for the same
 * app ID, plus the OAuth scope and two beacon timing thresholds in milliseconds.
 */
package cn.com.elnetor.app.itasktour.util;

/**
 * 微信开放平台参数与追踪游戏中信标的时间常量。
 */
public class AppConstants {

    public static final String WECHAT_APP_ID = Constants.WECHAT_APP_ID;
    /**
     * Three names resolve to the same ID, so changing Constants.WECHAT_APP_ID changes all of them.
     */
    public static final String WX_APP_ID = Constants.WECHAT_APP_ID;
    public static final String APP_ID = Constants.WECHAT_APP_ID;
    public static final String APP_SECRET = Constants.WEICHAT_SECRET;
    public static final String ACCESS_TOKEN_URL = Constants.WEICHAT_OAUTH;
    public static final String WECHAT_SCOPE = "snsapi_userinfo";

    /** 距上次扫描到信标超过该毫秒数时上报信号 */
    public static final long UPLOAD_INTERVAL = 5000;
    /** 超过该毫秒数没有扫描到信标，视为信标已关闭 */
    public static final long IBEACON_LOST_TIMEOUT = 30000;
}
