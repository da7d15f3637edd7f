/*
 * Accepts content as a wristband code only if, after trimming, it is six colon-separated pairs of
 * hex digits in either case.
 */
package cn.com.elnetor.app.itasktour.util;

import java.util.regex.Pattern;

/**
 * 手环（信标）二维码：内容应为蓝牙 MAC 地址，如 "C3:00:00:1A:2B:3C"。
 */
public class QrCodeUtil {

    private static final Pattern MAC = Pattern.compile("^([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}$");

    public static boolean isValidQrCode(String content) {
        return content != null && MAC.matcher(content.trim()).matches();
    }
}
