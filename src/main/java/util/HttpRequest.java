/*
 * Sends one blocking HTTP request on the calling thread. The constructor fixes method, url and
 * body, and the setters add content type and encoding. execute opens the connection, writes the
 * UTF-8 body (gzipped only when the encoding is exactly "gzip") and reads the reply. Every failure
 * returns null with errorMessage filled, so callers check the result before reading
 * getErrorMessage.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * One blocking HTTP request; the body is sent gzip-compressed when the encoding is "gzip".
 */
public class HttpRequest {

    public final String method;
    public final String url;
    public final String body;
    public String contentType;
    public String contentEncoding;
    /**
     * Written only by execute on failure and never reset by it, so a success after a failure
     * leaves the older message in place.
     */
    public String errorMessage;

    public HttpRequest(String method, String url, String body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the response text, or null with getErrorMessage set. needResponse false returns an
     * empty text on success.
     */
    public String execute(boolean needResponse) {
        if (url == null || url.isEmpty()) {
            errorMessage = "No url";
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Connecting and reading may each wait up to 10 seconds; a timeout arrives as an
            // IOException and ends in the catch with its message.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            if (body != null) {
                byte[] data = body.getBytes(StandardCharsets.UTF_8);
                if ("gzip".equals(contentEncoding)) {
                    connection.setRequestProperty("Content-Encoding", "gzip");
                    ByteArrayOutputStream compressed = new ByteArrayOutputStream();
                    // The try block closes the gzip stream before toByteArray is read, which
                    // writes the gzip trailer; reading it earlier would send a cut-off body.
                    try (GZIPOutputStream gzip = new GZIPOutputStream(compressed)) {
                        gzip.write(data);
                    }
                    data = compressed.toByteArray();
                }
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data);
                }
            }
            int code = connection.getResponseCode();
            // Any status outside 200 to 299 fails, e.g. 404 gives 404 / 100 = 4, so the result is
            // null with "HTTP 404".
            if (code / 100 != 2) {
                errorMessage = "HTTP " + code;
                return null;
            }
            if (!needResponse) {
                return "";
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    response.write(buffer, 0, read);
                }
            }
            // The reply is decoded as UTF-8 whatever charset the server names.
            return response.toString("UTF-8");
        } catch (IOException e) {
            errorMessage = e.getMessage();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
