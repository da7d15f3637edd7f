package app.http.entity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * Stand-in for the multipart/form-data body of the bundled request library.
 * Text fields and streams are written as parts in the order they are added; the part added with
 * isLast closes the body.
 */
public class SimpleMultipartEntity implements HttpEntity {

    private static final char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final String boundary;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private boolean isSetLast = false;

    public SimpleMultipartEntity() {
        StringBuilder buf = new StringBuilder();
        Random rand = new Random();
        for (int i = 0; i < 30; i++) {
            buf.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
        }
        boundary = buf.toString();
    }

    private void write(String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }

    public void addPart(String key, String value) {
        try {
            write("--" + boundary + "\r\n");
            write("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n");
            write(value + "\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void addPart(String key, String fileName, InputStream fin, boolean isLast) {
        addPart(key, fileName, fin, "application/octet-stream", isLast);
    }

    public void addPart(String key, String fileName, InputStream fin, String type, boolean isLast) {
        try {
            write("--" + boundary + "\r\n");
            write("Content-Type: " + type + "\r\n");
            write("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"\r\n");
            write("Content-Transfer-Encoding: binary\r\n\r\n");
            byte[] tmp = new byte[4096];
            int l;
            while ((l = fin.read(tmp)) != -1) {
                out.write(tmp, 0, l);
            }
            write("\r\n");
            if (isLast) {
                write("--" + boundary + "--\r\n");
                isSetLast = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        if (!isSetLast) {
            write("--" + boundary + "--\r\n");
            isSetLast = true;
        }
        outstream.write(out.toByteArray());
    }
}
