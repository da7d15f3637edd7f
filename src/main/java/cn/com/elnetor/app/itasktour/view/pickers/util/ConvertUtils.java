/*
 * Stream helper: toString reads a stream into memory in 4 KB chunks and decodes it as UTF-8.
 */
package cn.com.elnetor.app.itasktour.view.pickers.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 数据转换
 */
public class ConvertUtils {

    /**
     * 读完整个流并按 UTF-8 转成字符串，读完后关闭流
     */
    public static String toString(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs even when a read fails. An IOException from close is thrown in place of the
            // result or of an earlier read error.
            is.close();
        }
    }
}
