package app.http.entity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Stand-in for the application/x-www-form-urlencoded body of the bundled request library: the
 * fields of the map, encoded in the given charset.
 */
public class UrlEncodedFormEntity implements HttpEntity {

    private final String charset;
    private final byte[] content;

    public UrlEncodedFormEntity(Map<String, String> params, String charset) {
        this.charset = charset;
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), charset));
            }
            content = sb.toString().getBytes(charset);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=" + charset;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(content);
    }
}
