// Stand-in for AndroidVideoCache (com.danikula.videocache): a small HTTP proxy on 127.0.0.1 that
// plays media while caching it. getProxyUrl() gives the cached file when it is complete, otherwise a
// proxy URL; the proxy serves complete cache files (with byte ranges) and otherwise fetches the
// origin, streaming it to the player and into the cache file (named by the FileNameGenerator).
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpProxyCacheServer {
    private static final Pattern RANGE = Pattern.compile("[Rr]ange:\\s*bytes=(\\d+)-");
    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private ServerSocket serverSocket;
    private int port;

    private HttpProxyCacheServer(File cacheRoot, FileNameGenerator fileNameGenerator) {
        this.cacheRoot = cacheRoot;
        this.fileNameGenerator = fileNameGenerator;
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            port = serverSocket.getLocalPort();
            pool.submit(this::acceptLoop);
        } catch (IOException e) {
            serverSocket = null;
        }
    }

    private File cacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url));
    }

    public String getProxyUrl(String url) {
        File cached = cacheFile(url);
        if (cached.exists()) return Uri.fromFile(cached).toString();
        if (serverSocket == null || serverSocket.isClosed()) return url;
        try {
            return "http://127.0.0.1:" + port + "/" + URLEncoder.encode(url, "utf-8");
        } catch (IOException e) {
            return url;
        }
    }

    public void shutdown() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                pool.submit(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String requestLine = in.readLine();
            if (requestLine == null) return;
            long offset = 0;
            String line;
            while ((line = in.readLine()) != null && !line.isEmpty()) {
                Matcher m = RANGE.matcher(line);
                if (m.find()) offset = Long.parseLong(m.group(1));
            }
            String path = requestLine.split(" ")[1].substring(1);
            String url = URLDecoder.decode(path, "utf-8");
            OutputStream out = s.getOutputStream();
            File cached = cacheFile(url);
            if (cached.exists()) serveFile(cached, offset, out);
            else serveOrigin(url, cached, offset, out);
        } catch (IOException ignored) {
        }
    }

    private static void head(OutputStream out, long offset, long total, String type) throws IOException {
        StringBuilder h = new StringBuilder(offset > 0 ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n");
        h.append("Accept-Ranges: bytes\r\n");
        if (total >= 0) {
            h.append("Content-Length: ").append(total - offset).append("\r\n");
            if (offset > 0) h.append("Content-Range: bytes ").append(offset).append('-').append(total - 1).append('/').append(total).append("\r\n");
        }
        if (type != null) h.append("Content-Type: ").append(type).append("\r\n");
        h.append("Connection: close\r\n\r\n");
        out.write(h.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void serveFile(File file, long offset, OutputStream out) throws IOException {
        head(out, offset, file.length(), null);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(offset);
            byte[] buf = new byte[8192];
            int r;
            while ((r = raf.read(buf)) > 0) out.write(buf, 0, r);
        }
        out.flush();
    }

    private static void serveOrigin(String url, File cached, long offset, OutputStream out) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (offset > 0) conn.setRequestProperty("Range", "bytes=" + offset + "-");
        long length = conn.getContentLengthLong();
        long total = length < 0 ? -1 : length + offset;
        head(out, offset, total, conn.getContentType());
        File part = new File(cached.getPath() + ".download");
        boolean caching = offset == 0 && (cached.getParentFile() == null || cached.getParentFile().exists() || cached.getParentFile().mkdirs());
        boolean complete = false;
        try (InputStream origin = conn.getInputStream();
             OutputStream file = caching ? new FileOutputStream(part) : null) {
            byte[] buf = new byte[8192];
            int r;
            long written = 0;
            while ((r = origin.read(buf)) > 0) {
                if (file != null) file.write(buf, 0, r);
                written += r;
                try {
                    out.write(buf, 0, r);
                } catch (IOException clientGone) {
                    out = null;
                    if (file == null) break;
                }
                if (out == null) {
                    while ((r = origin.read(buf)) > 0) {
                        file.write(buf, 0, r);
                        written += r;
                    }
                    break;
                }
            }
            complete = length < 0 || written == length;
        } finally {
            conn.disconnect();
            if (caching) {
                if (complete) part.renameTo(cached);
                else part.delete();
            }
        }
        if (out != null) out.flush();
    }

    public static final class Builder {
        private File cacheRoot;
        /**
         * Cache files are named by the hex hash code of the URL, unlike the library's default
         * generator, which names them by an MD5 of the URL and keeps its extension.
         */
        private FileNameGenerator fileNameGenerator = url -> Integer.toHexString(url.hashCode());

        public Builder(Context context) {
            cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        /**
         * This Builder sets no cache size or file count limit, so the cache directory is never
         * trimmed, whereas the library evicts least recently used files past a limit (512 MB by
         * default).
         */
        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot, fileNameGenerator);
        }
    }
}
