package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in plumbing for the app's server: a small HTTP/1.1 server on a plain ServerSocket
 * (keep-alive, Content-Length and chunked bodies), which hands WebSocket upgrades to
 * {@link StompSocket}. Own parsing, so raw query characters the app sends (JSON, Chinese)
 * reach the handlers as they are.
 */
final class MiniHttp {

    /** One parsed request. */
    static final class Req {
        String method;
        String path;        // without the leading slash and without the query
        String rawQuery = "";
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>(); // lower-case names
        byte[] body = new byte[0];

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        String q(String name) {
            return query.get(name);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** One response. */
    static final class Res {
        int status = 200;
        String contentType = "application/json;charset=UTF-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();

        static Res json(String text) {
            Res r = new Res();
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    interface Handler {
        Res handle(Req req) throws Exception;
    }

    private final ServerSocket serverSocket;
    private final ExecutorService pool;
    private final Handler handler;
    private final StompSocket stomp;
    private volatile boolean running = true;
    private final java.util.Set<Socket> open = java.util.concurrent.ConcurrentHashMap.newKeySet();

    MiniHttp(int port, Handler handler, StompSocket stomp) throws IOException {
        this.handler = handler;
        this.stomp = stomp;
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        pool.execute(this::acceptLoop);
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        pool.shutdownNow();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = serverSocket.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    private void serve(Socket s) {
        open.add(s);
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            while (running) {
                Req req = read(in);
                if (req == null) return;
                String upgrade = req.header("upgrade");
                if (upgrade != null && upgrade.equalsIgnoreCase("websocket")) {
                    stomp.serve(req, in, out);
                    return;
                }
                Res res;
                try {
                    res = handler.handle(req);
                } catch (Exception e) {
                    e.printStackTrace();
                    res = Res.json("{\"code\":500,\"errorCode\":500,\"message\":\"" + e + "\"}");
                    res.status = 500;
                }
                write(out, res, "HEAD".equals(req.method));
                String conn = req.header("connection");
                // Without "Connection: close" the connection stays open for the next request,
                // HTTP/1.0 clients included, though by the standard those close after each
                // response.
                if (conn != null && conn.equalsIgnoreCase("close")) return;
            }
        } catch (IOException ignored) {
        } finally {
            open.remove(s);
        }
    }

    private static Req read(InputStream in) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) line = readLine(in);
        if (line == null) return null;
        String[] parts = line.split(" ");
        if (parts.length < 2) return null;
        Req req = new Req();
        req.method = parts[0].toUpperCase(Locale.ROOT);
        String target = parts[1];
        int scheme = target.indexOf("://");
        if (scheme > 0) {
            int slash = target.indexOf('/', scheme + 3);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int qm = target.indexOf('?');
        String rawPath = qm < 0 ? target : target.substring(0, qm);
        req.rawQuery = qm < 0 ? "" : target.substring(qm + 1);
        req.path = decode(rawPath.replaceAll("^/+", ""), false);
        for (String kv : req.rawQuery.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            req.query.put(decode(k, true), decode(v, true));
        }
        String h;
        while ((h = readLine(in)) != null && !h.isEmpty()) {
            int c = h.indexOf(':');
            // A repeated header keeps only its last value, rather than being joined as HTTP header
            // lists are.
            if (c > 0) req.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
        }
        String te = req.header("transfer-encoding");
        if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                if (size == null) break;
                int semi = size.indexOf(';');
                int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
                if (n == 0) {
                    String trailer;
                    while ((trailer = readLine(in)) != null && !trailer.isEmpty()) {
                    }
                    break;
                }
                body.write(readN(in, n));
                readLine(in);
            }
            req.body = body.toByteArray();
        } else {
            String cl = req.header("content-length");
            if (cl != null) req.body = readN(in, Integer.parseInt(cl.trim()));
        }
        return req;
    }

    /** Query values the app sends unencoded may hold '%' or '+' literally: decode only what decodes. */
    private static String decode(String s, boolean plus) {
        try {
            return URLDecoder.decode(plus ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) throw new IOException("eof");
            off += r;
        }
        return b;
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') break;
            if (c != '\r') line.write(c);
        }
        if (c < 0 && line.size() == 0) return null;
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void write(OutputStream out, Res res, boolean head) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Every status but 200 gets the reason phrase "Status" rather than the standard phrase for
        // its code.
        sb.append("HTTP/1.1 ").append(res.status).append(res.status == 200 ? " OK" : " Status").append("\r\n");
        sb.append("Content-Type: ").append(res.contentType).append("\r\n");
        sb.append("Content-Length: ").append(res.body.length).append("\r\n");
        for (Map.Entry<String, String> e : res.headers.entrySet()) {
            sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        sb.append("\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        if (!head) out.write(res.body);
        out.flush();
    }
}
