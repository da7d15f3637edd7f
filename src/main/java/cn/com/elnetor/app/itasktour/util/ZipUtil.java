/*
 * Extracts a ZIP archive into a directory, creating parent folders as needed. Any extracted entry
 * ending in ".zip" is then extracted into a sibling folder of the same name without the extension.
 * An exception during extraction is printed and returns false; only closing the streams can throw
 * IOException to the caller.
 */
package cn.com.elnetor.app.itasktour.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /**
     * 解压缩ZIP项目
     *
     * @param zipPath         需要解压缩的文件
     * @param descDir         解压后的目标目录
     */
    public static boolean unzip(String zipPath, String descDir) throws IOException {
        boolean bool = false;

        FileInputStream in = null;
        ZipInputStream zipIn = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(zipPath);
            ZipEntry entry = null;
            File file = null;
            int readedBytes = 0;
            byte buf[] = new byte[2048];
            zipIn = new ZipInputStream(in);
            // 目标目录的规范路径，用于跳过指向目录之外的条目
            String destPath = new File(descDir + "//").getCanonicalPath();
            if (!destPath.endsWith(File.separator)) {
                // The trailing separator keeps a sibling such as "/data/out2/x" from passing the
                // prefix check for "/data/out/".
                destPath += File.separator;
            }
            while ((entry = zipIn.getNextEntry()) != null) {
                String name = entry.getName();
                file = new File(descDir + "//" + name);
                if (!file.getCanonicalPath().startsWith(destPath)) {
                    zipIn.closeEntry();
                    continue;
                }
                File parentFile = new File(file.getParentFile().getPath());
                // Directory entries only create their folder. File entries get their parent
                // folders created first, since an archive need not list folders before the files
                // inside them.
                if (entry.isDirectory()) {
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    zipIn.closeEntry();
                    continue;
                }
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }

                out = new FileOutputStream(file);
                String fileName = file.getAbsolutePath();
                while ((readedBytes = zipIn.read(buf)) != -1) {
                    out.write(buf, 0, readedBytes);
                }
                out.close();
                // Cleared so that finally does not close this already-closed stream again if a
                // later entry fails.
                out = null;
                zipIn.closeEntry();
                if (fileName.endsWith(".zip")) {
                    // A nested archive such as ".../pkg/inner.zip" is extracted into
                    // ".../pkg/inner", and the .zip file itself is left in place.
                    unzip(fileName, fileName.substring(0, fileName.lastIndexOf(".zip")));
                }
            }
            bool = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != out) {
                out.close();
            }
            if (null != zipIn) {
                zipIn.close();
            }
            if (null != in) {
                in.close();
            }
        }
        return bool;
    }
}
