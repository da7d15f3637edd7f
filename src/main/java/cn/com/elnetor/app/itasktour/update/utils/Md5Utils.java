/*
 * Computes a file's MD5 by streaming it through MessageDigest in 8 KB chunks, then formatting the
 * 16-byte digest as 32 lowercase hex characters.
 */
package cn.com.elnetor.app.itasktour.update.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件的 MD5（小写十六进制），用于校验下载的安装包和资源。
 */
public class Md5Utils {

    /**
     * 文件不存在或读取失败时返回空字符串。
     */
    public static String getFileMD5(File file) {
        // Missing files and directories return the same empty string as read errors, so callers
        // cannot tell these apart, and an empty result matches no real checksum.
        if (file == null || !file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xFF turns the signed byte into 0 to 255, so -1 prints as ff and 10 as 0a,
                // always two digits.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
