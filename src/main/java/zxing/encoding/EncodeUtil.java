/*
 * Renders text as a 700 by 700 pixel QR bitmap with its margin set to 1; null or empty text and a
 * WriterException both give null.
 */
package zxing.encoding;

import android.graphics.Bitmap;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;

/**
 * 生成二维码图片。
 */
public class EncodeUtil {

    /**
     * Width and height in pixels.
     */
    private static final int SIZE = 700;

    /**
     * 内容为空或生成失败时返回 null。
     */
    public static Bitmap createQRImage(String content) {
        if (content == null || content.length() == 0) {
            return null;
        }
        try {
            HmsBuildBitmapOption options = new HmsBuildBitmapOption.Creator().setBitmapMargin(1).create();
            return ScanUtil.buildBitmap(content, HmsScan.QRCODE_SCAN_TYPE, SIZE, SIZE, options);
        } catch (WriterException e) {
            return null;
        }
    }
}
