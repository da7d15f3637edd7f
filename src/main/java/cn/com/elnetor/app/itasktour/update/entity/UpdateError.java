/*
 * Immutable value handed to the failure listener, pairing one of the codes below with a message.
 * Codes in the 2000 range come from the version check and those in the 4000 range from the
 * download.
 */
package cn.com.elnetor.app.itasktour.update.entity;

/**
 * 版本检查或下载失败的原因。
 */
public class UpdateError {

    /** 没有网络 */
    public static final int CHECK_NO_NETWORK = 2000;
    /** 要求仅在 WiFi 下检查，当前不是 WiFi */
    public static final int CHECK_NO_WIFI = 2001;
    /** 请求版本信息失败 */
    public static final int CHECK_NET_REQUEST = 2002;
    /** 解析版本信息失败 */
    public static final int CHECK_PARSE = 2003;
    /** 下载安装包失败 */
    public static final int DOWNLOAD_FAILED = 4000;
    /** 安装包校验失败 */
    public static final int DOWNLOAD_MD5 = 4001;

    private final int code;
    private final String message;

    public UpdateError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
