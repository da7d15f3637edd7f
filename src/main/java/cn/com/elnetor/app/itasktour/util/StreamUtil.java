/*
 * Small stream helpers. They close several resources while ignoring failures, read a whole input
 * stream into a byte array, and copy one file to another. copyFile uses close to release both of
 * its streams whatever happens.
 */
package cn.com.elnetor.app.itasktour.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtil {
    /**
     * Null entries and a null or empty array are skipped. An IOException from one close is
     * printed, and the remaining items are still closed.
     */
    public static void close(Closeable... closeables) {
        if (closeables == null || closeables.length == 0) return;
        for (Closeable closeable : closeables) {
            try {
                if (closeable != null) {
                    closeable.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 从输入流中获取字节数组
    public static byte[] getByte(InputStream is) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // Reads in 1024-byte chunks until end of stream. For example, 2500 bytes arrive as 1024,
        // 1024 and 452. The caller must close the stream.
        while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        return bos.toByteArray();
    }

    /**
     * 将文件从源拷贝到目标位置
     * @param srcFile 源文件
     * @param saveFile 目的文件
     * @return 拷贝结果
     */
    public static boolean copyFile(File srcFile, File saveFile) {
        boolean isCopy = false;
        File parentFile = saveFile.getParentFile();
        // Missing parent directories are created first. If they cannot be made, the method returns
        // false without opening either file.
        if (parentFile.exists() || parentFile.mkdirs()) {
            BufferedInputStream bufferedInputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(new FileInputStream(srcFile));
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(saveFile));
                byte[] buff = new byte[4096]; //4kb
                int i;
                while (-1 != (i = bufferedInputStream.read(buff))) {
                    bufferedOutputStream.write(buff, 0, i);
                }
                bufferedOutputStream.flush();
                // The result becomes true only after every chunk has been written and flushed. Any
                // IOException, including a missing source, leaves it false.
                isCopy = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                StreamUtil.close(bufferedInputStream, bufferedOutputStream);
            }
        }
        return isCopy;
    }
}
