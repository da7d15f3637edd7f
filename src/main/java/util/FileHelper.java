package util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * File reads for the log helper.
 */
public class FileHelper {

    public static File[] listFiles(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return null;
        }
        return dir.listFiles();
    }

    /**
     * The whole file as text, or null when it can't be read. keepLineBreaks keeps a line break
     * after each line.
     */
    public static String readFile(File file, boolean keepLineBreaks) {
        if (file == null || !file.isFile()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                if (keepLineBreaks) {
                    builder.append('\n');
                }
            }
        } catch (IOException e) {
            Logger.e("FileHelper", "read " + file + " failed: " + e.getMessage());
            return null;
        }
        return builder.toString();
    }
}
