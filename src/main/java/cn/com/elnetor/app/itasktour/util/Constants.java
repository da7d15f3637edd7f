/*
 * Holds the app IDs for WeChat and QQ, the WeChat OAuth token endpoint, a header-type constant,
 * and a resource address prefix. The prefix is built once, when the class is initialised, from
 * HttpRequestHelper.imageBaseUrl plus a slash.
 */
package cn.com.elnetor.app.itasktour.util;

import app.net.HttpRequestHelper;

/**
 * 分享、微信登录用到的开放平台参数，以及几个界面常量。
 * 开放平台的 AppID 与密钥须在发布时填入本应用自己的值。
 */
public class Constants {

    public static final String WECHAT_APP_ID = "wx_app_id_placeholder";
    public static final String WEICHAT_SECRET = "wx_app_secret_placeholder";
    public static final String WEICHAT_OAUTH = "https://api.weixin.qq.com/sns/oauth2/access_token";
    public static final String QQ_APP_ID = "qq_app_id_placeholder";

    /** 活动详情头部：普通活动 */
    public static final int HEADER_EVENT_USUAL = 0;

    /** 图标等资源的下载地址前缀 */
    public static String http = HttpRequestHelper.imageBaseUrl + "/";
}
