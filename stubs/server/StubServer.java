package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.mindrot.jbcrypt.BCrypt;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server (the API both HttpRequestHelper classes call under
 * "api/mobile/...", the location host's "gaodeapi/..." calls, the image host, the OSS upload
 * and the STOMP message socket). Plain Java on 127.0.0.1: state in memory, seeded from
 * stubs/server/seed.json; what a request writes is kept and read back by the next call.
 *
 * Start alone: {@code java server.StubServer [port] [seed.json]} (port 8080 by default, 0 for a
 * free one); in-process: {@code StubServer.start(port)} / {@code start(port, seedPath)}.
 * Point the app at it: SpManager setting CUSTOMSERVERTYPE "3" and CUSTOMSERVER
 * "http://127.0.0.1:PORT/"; the location and image URL fields at "http://localhost:PORT/...".
 */
public final class StubServer {

    private static final Gson GSON = new Gson();

    private final MiniHttp http;
    private final StompSocket stomp = new StompSocket();
    private final Map<Long, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<Long, JsonObject> trips = new ConcurrentHashMap<>();
    private final Map<Long, JsonObject> teams = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> fileTypes = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> smsPhones = new ConcurrentHashMap<>(); // sessionId -> the phone (as the app encodes it)
    private final Map<String, String> captchas = new ConcurrentHashMap<>(); // verifyId -> the picture's code
    private final Map<Long, String> devices = new ConcurrentHashMap<>(); // user -> the device that reported last
    private volatile String lastCaptcha = "";
    private final JsonObject seed;
    private final JsonArray feedbacks = new JsonArray();
    private final JsonArray clientInfos = new JsonArray();
    private final JsonArray comments = new JsonArray();
    private final JsonArray relations = new JsonArray();
    private final JsonArray moments = new JsonArray();
    private final AtomicLong ids = new AtomicLong(100000);
    private final long startMillis = System.currentTimeMillis();
    private final List<Route> routes = new ArrayList<>();
    private static final String AR_CORE_APK = "arcore/ARCore.apk";
    private final String arCoreMd5;
    private final int arCoreSize;

    private interface Action {
        Object run(Call c) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Action action;

        Route(String method, String regex, Action action) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.action = action;
        }
    }

    /** One request as the handlers see it. */
    private final class Call {
        final MiniHttp.Req req;
        final Matcher m;
        final MiniHttp.Res res = new MiniHttp.Res();
        JsonObject bodyJson;

        Call(MiniHttp.Req req, Matcher m) {
            this.req = req;
            this.m = m;
        }

        long id(int group) {
            return parseLong(m.group(group));
        }

        String q(String name) {
            return req.q(name);
        }

        long ql(String name) {
            return parseLong(req.q(name));
        }

        JsonObject body() {
            if (bodyJson == null) {
                try {
                    JsonElement e = JsonParser.parseString(req.bodyText());
                    bodyJson = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                } catch (Exception e) {
                    bodyJson = new JsonObject();
                }
            }
            return bodyJson;
        }

        JsonObject user() {
            String token = req.header("Access-token");
            Long id = token == null ? null : tokens.get(token);
            return id == null ? null : users.get(id);
        }

        long uid() {
            JsonObject u = user();
            return u == null ? 0 : u.get("id").getAsLong();
        }
    }

    private StubServer(int port, String seedPath) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (JsonElement e : arr(seed, "users")) users.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        for (JsonElement e : arr(seed, "trips")) trips.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        relations.addAll(arr(seed, "relations").deepCopy());
        moments.addAll(arr(seed, "moments").deepCopy());
        for (JsonElement e : arr(seed, "teams")) teams.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        stomp.setAuth(new StompSocket.Auth() {
            @Override
            public Long userForToken(String token) {
                return tokens.get(token);
            }

            @Override
            public String tick(Long userId, String body) {
                return "1";
            }
        });
        // The ARCore package the AR_CORE version check offers: a small zip, published with its MD5.
        java.io.ByteArrayOutputStream apk = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(apk)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest package=\"com.google.ar.core\"/>".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        files.put(AR_CORE_APK, apk.toByteArray());
        fileTypes.put(AR_CORE_APK, "application/vnd.android.package-archive");
        arCoreSize = apk.size();
        try {
            arCoreMd5 = String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(apk.toByteArray())));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        routes();
        http = new MiniHttp(port, this::handle, stomp);
    }

    public static StubServer start(int port) throws IOException {
        return start(port, "stubs/server/seed.json");
    }

    public static StubServer start(int port, String seedPath) throws IOException {
        return new StubServer(port, seedPath);
    }

    public int port() {
        return http.port();
    }

    /** The code the last picture handed out shows (what a user reads off the screen). */
    public String lastCaptcha() {
        return lastCaptcha;
    }

    /** The feedback the app sent, as received (tests read what it submitted). */
    public JsonArray feedbacks() {
        return feedbacks;
    }

    public void stop() {
        http.stop();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String seedPath = args.length > 1 ? args[1] : "stubs/server/seed.json";
        StubServer s = start(port, seedPath);
        System.out.println("stub server on http://127.0.0.1:" + s.port() + "/ (socket ws://127.0.0.1:" + s.port() + "/websocket)");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ dispatch

    private synchronized MiniHttp.Res handle(MiniHttp.Req req) throws Exception {
        String path = req.path;
        for (Route r : routes) {
            if (r.method != null && !r.method.equals(req.method)) continue;
            Matcher m = r.pattern.matcher(path);
            if (!m.matches()) continue;
            Call c = new Call(req, m);
            Object out = r.action.run(c);
            if (out instanceof MiniHttp.Res) return (MiniHttp.Res) out;
            c.res.body = (out instanceof JsonElement ? GSON.toJson((JsonElement) out) : String.valueOf(out))
                    .getBytes(StandardCharsets.UTF_8);
            return c.res;
        }
        if (path.startsWith("api/")) {
            // Any other API call: the envelope every caller accepts as a plain success.
            return MiniHttp.Res.json(GSON.toJson(ok()));
        }
        MiniHttp.Res r = MiniHttp.Res.json("{\"code\":404,\"message\":\"not found\"}");
        r.status = 404;
        return r;
    }

    private void on(String method, String regex, Action a) {
        routes.add(new Route(method, regex, a));
    }

    // ------------------------------------------------------------------ routes

    private void routes() {
        // ---- account, login, registration
        on("POST", "api/mobile/login", c -> {
            JsonObject u = userByLogin(str(c.body(), "login"));
            if (u == null) return obj("error_code", 1, "message", "账号不存在");
            c.res.headers.put("Set-Cookie", "JSESSIONID=" + UUID.randomUUID() + "; Path=/");
            return obj("error_code", 0, "access_token", passwordHash(u));
        });
        on("POST", "api/mobile/testLogin", c -> {
            JsonObject u = userByLogin(str(c.body(), "login"));
            String sent = str(c.body(), "access_token");
            if (u == null) return obj("errorCode", 1, "message", "账号不存在");
            if (!passwordMatches(u, sent)) return obj("errorCode", 1, "message", "密码错误");
            return obj("errorCode", 0, "access_token", newToken(u), "msg_url", msgUrl(c));
        });
        on("POST", "api/mobile/hx_login", c -> {
            JsonObject u = userByLogin(str(c.body(), "login"));
            if (u == null) return obj("errorCode", 1, "message", "账号不存在");
            return obj("errorCode", 0, "access_token", newToken(u), "msg_url", msgUrl(c));
        });
        on("GET", "api/mobile/account", c -> {
            JsonObject u = c.user();
            if (u == null) return obj("errorCode", -1, "message", "用户还没有登录");
            return merge(userView(u, true), obj("teamId", lng(commonTeam(u), "id"))); // the team the user plays common trips with
        });
        on(null, "api/mobile/account/other/(\\d+)", c -> {
            JsonObject u = users.get(c.id(1));
            return u == null ? obj("errorCode", 1, "message", "用户不存在") : userView(u, false);
        });
        on("POST", "api/mobile/user-client-infos", c -> {
            clientInfos.add(c.body());
            // A report from another device: the user's sockets are told they are signed out.
            JsonObject u = c.user() != null ? c.user() : users.get(lng(c.body(), "userId"));
            String device = str(c.body(), "deviceId");
            if (u != null && !device.isEmpty()) {
                String before = devices.put(lng(u, "id"), device);
                if (before != null && !before.equals(device)) stomp.push(lng(u, "id"), "/user/queue/INFO",
                        GSON.toJson(obj("type", "offline", "msg", "您的账号已在其他设备登录，如非本人操作请修改密码")));
            }
            return merge(ok(), c.body());
        });
        on("POST", "api/mobile/logout", c -> {
            String t = c.req.header("Access-token");
            if (t != null) tokens.remove(t);
            return ok();
        });
        on("POST", "api/mobile/writeOff", c -> {
            JsonObject u = c.user();
            if (u != null) users.remove(u.get("id").getAsLong());
            return ok();
        });
        // A picture code: four digits drawn into files/captcha.png?verifyId=...; getCode checks what it shows.
        on("POST", "api/mobile/getImageCode", c -> {
            String verifyId = UUID.randomUUID().toString();
            lastCaptcha = String.valueOf(1000 + new java.util.Random().nextInt(9000));
            captchas.put(verifyId, lastCaptcha);
            return obj("code", 200, "verifyId", verifyId,
                    "offsets", arrOf(20, 40, 60, 80), "url", base(c) + "files/captcha.png?verifyId=" + verifyId);
        });
        on("GET", "files/captcha.png", c -> {
            String code = captchas.get(String.valueOf(c.q("verifyId")));
            MiniHttp.Res r = new MiniHttp.Res();
            if (code == null) {
                r.status = 404;
                return r;
            }
            r.body = captchaPng(code);
            r.contentType = "image/png";
            return r;
        });
        on("POST", "api/mobile/getCode", c -> {
            String phone = str(c.body(), "mobile");
            String picture = captchas.get(str(c.body(), "verifyId"));
            if (picture == null || !picture.equals(str(c.body(), "verifyCode"))) return obj("code", 1001, "message", "图片验证码错误");
            String sessionId = UUID.randomUUID().toString();
            smsCodes.put(sessionId, str(seed, "smsCode"));
            smsPhones.put(sessionId, phone);
            return obj("code", 200, "sessionId", sessionId, "verifyId", str(c.body(), "verifyId"),
                    "offsets", c.body().has("offsets") ? c.body().get("offsets") : new JsonArray(), "mobile", phone);
        });
        on("POST", "api/mobile/registerApp", c -> {
            JsonObject b = c.body();
            String login = str(b, "login");
            if (userByLogin(login) != null) return obj("errorCode", 8, "message", "用户已注册");
            if (!codeOk(str(b, "sessionId"), str(b, "validationCode"))) return obj("errorCode", -1, "message", "验证码错误");
            JsonObject u = obj("id", ids.incrementAndGet(), "login", login, "phone", login,
                    "password", str(b, "password"), "firstName", str(b, "firstName"), "nickName", str(b, "firstName"),
                    "avatar", "", "gender", "", "score", 0);
            users.put(u.get("id").getAsLong(), u);
            return merge(ok(), userView(u, false));
        });
        on("POST", "api/mobile/account/forget/password", c -> {
            JsonObject b = c.body();
            JsonObject u = userByLogin(str(b, "phone"));
            if (u == null) return obj("errorCode", 1, "message", "账号不存在");
            if (!codeOk(str(b, "sessionId"), str(b, "validateCode"))) return obj("errorCode", 2, "message", "验证码错误");
            setPassword(u, str(b, "password"));
            return ok();
        });
        on("POST", "api/mobile/account/change_password", c -> {
            JsonObject u = userByLogin(str(c.body(), "login"));
            if (u == null) u = c.user();
            if (u == null) return obj("error_code", 1, "message", "账号不存在");
            return obj("error_code", 0, "access_token", passwordHash(u));
        });
        on("POST", "api/mobile/account/change_password/confirm", c -> {
            JsonObject u = userByLogin(str(c.body(), "login"));
            if (u == null) return obj("errorCode", 1, "message", "账号不存在");
            // Only the new password's hash is sent: it becomes the stored hash.
            u.remove("password");
            u.addProperty("pwHash", str(c.body(), "access_token"));
            return obj("errorCode", 0, "access_token", newToken(u), "message", "修改成功");
        });
        on("POST", "api/mobile/account/change_password/[^/]+/([^/]+)", c -> {
            if (c.user() != null) setPassword(c.user(), c.m.group(1)); // the new password: the path's last segment, decoded
            return obj("errorCode", 0, "error_code", 0);
        });
        on("POST", "api/mobile/account/bound/new", c -> {
            JsonObject u = c.user();
            if (u == null) return notLoggedIn();
            // The code must have been sent to the bound (old) phone, the one the app asked it for.
            String oldPhone = str(c.body(), "old_phone");
            if (!oldPhone.equals(str(u, "phone")) || !oldPhone.equals(appDecode(sentTo(str(c.body(), "sessionId"), str(c.body(), "vcode")))))
                return obj("errorCode", 2, "message", "验证码错误");
            u.addProperty("phone", str(c.body(), "phone"));
            u.addProperty("login", str(c.body(), "phone"));
            return ok();
        });
        on("POST", "api/mobile/otherAccount/boundPhone", c -> {
            JsonObject u = c.user();
            if (u == null) return notLoggedIn();
            // Phone and password come encoded as getCode's phone; the code must have been sent to that phone.
            String phone = str(c.body(), "phone");
            if (phone.isEmpty() || !phone.equals(sentTo(str(c.body(), "sessionId"), str(c.body(), "vcode"))))
                return obj("errorCode", -1, "message", "验证码错误");
            u.addProperty("phone", appDecode(phone));
            u.addProperty("login", appDecode(phone));
            setPassword(u, appDecode(str(c.body(), "pwd")));
            return obj("errorCode", 0, "access_token", newToken(u));
        });
        on("POST", "api/mobile/(userLogin/otherLogin|bound/otherAccount)", c ->
                obj("errorCode", 1, "message", "暂不支持第三方账号"));
        on("PUT", "api/mobile/usersinfo(?:/(\\d+))?", c -> {
            JsonObject u = c.m.group(1) != null ? users.get(c.id(1)) : c.user();
            if (u == null) return notLoggedIn();
            for (Map.Entry<String, JsonElement> e : c.body().entrySet()) {
                if (!e.getKey().equals("id") && !e.getKey().equals("password")) u.add(e.getKey(), e.getValue());
            }
            // city and birth come nested under userDetail; userView reads them from the user.
            for (Map.Entry<String, JsonElement> e : obj(c.body(), "userDetail").entrySet()) u.add(e.getKey(), e.getValue());
            return merge(obj("errorCode", 0, "message", ""), userView(u, true));
        });

        // ---- uploads and files
        on("POST", "api/mobile/(postfile|m_postfile|profile_header)(/.*)?", c -> {
            String url = store(c, c.q("type"));
            JsonObject u = c.user();
            if (u != null && c.m.group(1).equals("profile_header")) {
                if ("TEAM".equals(c.q("type"))) return obj("errorCode", 0, "file", url, "url", url);
                u.addProperty("BACKGROUND".equalsIgnoreCase(c.q("type")) ? "background" : "avatar", url);
            }
            return obj("errorCode", 0, "code", 0, "file", url, "url", url, "message", url);
        });
        // The share and invitation pages the app links to (mobile/*.html?trip=...).
        on("GET", "mobile/([\\w-]+)\\.html", c -> {
            JsonObject t = trips.get(c.q("tripId") != null ? c.ql("tripId") : c.q("trip") != null ? c.ql("trip") : c.ql("tripid"));
            MiniHttp.Res r = new MiniHttp.Res();
            r.contentType = "text/html;charset=UTF-8";
            r.body = ("<html><head><meta charset=\"utf-8\"><title>" + (t == null ? "" : str(t, "title")) + "</title></head><body><h1>"
                    + (t == null ? c.m.group(1) : str(t, "title")) + "</h1><p>" + (t == null ? "" : str(t, "description"))
                    + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            return r;
        });
        // A trip's skin package: a zip holding the skinConfig.json of stubs/server/skin and its UI_config files (no images).
        on("GET", "files/skin/(\\d+)\\.zip", c -> {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
                zip.putNextEntry(new java.util.zip.ZipEntry("skinConfig.json"));
                zip.write(Files.readAllBytes(Paths.get("stubs/server/skin/skinConfig.json")));
                zip.closeEntry();
                try (java.util.stream.Stream<java.nio.file.Path> ui = Files.list(Paths.get("stubs/server/skin/UI_config"))) {
                    for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) ui.sorted()::iterator) {
                        zip.putNextEntry(new java.util.zip.ZipEntry("UI_config/" + f.getFileName()));
                        zip.write(Files.readAllBytes(f));
                        zip.closeEntry();
                    }
                }
            }
            MiniHttp.Res r = new MiniHttp.Res();
            r.body = out.toByteArray();
            r.contentType = "application/zip";
            return r;
        });
        on("GET", "files/resource/(\\d+)/(.+)", c -> {
            JsonElement f = obj(cacheFiles(c.id(1)), "files").get(c.m.group(2));
            MiniHttp.Res r = new MiniHttp.Res();
            if (f == null) r.status = 404;
            else r.body = f.getAsString().getBytes(StandardCharsets.UTF_8);
            return r;
        });
        // Uploaded bytes, under "files/<key>" (postfile) or the OSS object key, with or without its bucket;
        // else a file the seed names that ships under stubs/server/files (e.g. an equipment's video).
        on("GET", "(?!api/|gaodeapi/)(?:files/|oss/)?(.+)", c -> {
            String key = c.m.group(1);
            byte[] b = files.get(key);
            if (b == null && Files.isRegularFile(Paths.get("stubs/server/files", key))) b = Files.readAllBytes(Paths.get("stubs/server/files", key));
            MiniHttp.Res r = new MiniHttp.Res();
            if (b == null) {
                r.status = 404;
                return r;
            }
            r.body = b;
            r.contentType = fileTypes.getOrDefault(key, "application/octet-stream");
            return r;
        });
        on("GET", "api/mobile/getAliyunStsAuth", c -> obj("code", 0, "data", obj(
                "SecurityToken", "stub-sts-" + c.uid(), "AccessKeyID", "stub-key", "AccessKeySecret", "stub-secret",
                "Expiration", "2099-01-01T00:00:00Z", "Endpoint", base(c) + "oss", "Bucket", "bucket")));
        // OSS path-style PUT: http://host:port/<bucket>/<key> (and under "oss/").
        on("PUT", "(?!api/)(?:oss/)?([^/]+)/(.+)", c -> {
            String type = c.req.header("content-type") == null ? "application/octet-stream" : c.req.header("content-type");
            for (String key : new String[]{c.m.group(1) + "/" + c.m.group(2), c.m.group(2)}) {
                files.put(key, c.req.body);
                fileTypes.put(key, type);
            }
            MiniHttp.Res r = new MiniHttp.Res();
            r.headers.put("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(c.req.body)) + "\"");
            r.headers.put("x-oss-request-id", UUID.randomUUID().toString());
            r.contentType = "application/xml";
            return r;
        });
        on("POST", "api/mobile/(getQiniuToken|manyFugitives/getQiniuToken)", c ->
                obj("code", 0, "errorCode", 0, "token", "stub-qiniu-" + c.ql("teamId"), "data", "stub-qiniu-" + c.ql("teamId")));

        // ---- trips
        on("POST", "api/mobile/trips/user-trip(?:/all)?", c -> {
            // type COLLECT: the user's collected trips; otherwise the trips the user has a team in.
            List<JsonObject> out = new ArrayList<>();
            long uid = c.uid();
            JsonArray collected = arr(userOr(c), "collects");
            for (JsonObject t : sorted(trips)) {
                boolean in = "COLLECT".equals(c.q("type")) ? collected.contains(t.get("id")) : teamOf(t, uid) != null;
                if (in) out.add(tripView(t, uid, false));
            }
            return page(c, out);
        });
        on("POST", "api/mobile/trips/simple-area/new", c -> listTrips(c, null));
        on("POST", "api/mobile/trips/common-trip/range", c -> listTrips(c, "COMMON"));
        on("GET", "api/mobile/trips/tripType.*", c -> listTrips(c, null));
        on("GET", "api/mobile/trip-types.*", c -> arr(seed, "tripTypes"));
        on("GET", "api/mobile/ads.*", c -> arr(seed, "ads"));
        on("GET", "api/mobile/wxShopShow", c -> obj("code", 200, "data", new JsonArray()));
        on("GET", "api/mobile/trips/simpleTripDetail/(\\d+)", c -> {
            JsonObject t = trips.get(c.id(1));
            return t == null ? obj("errorCode", 1, "message", "活动不存在") : tripView(t, c.uid(), false);
        });
        on("GET", "api/mobile/trips/(\\d+)", c -> {
            JsonObject t = trips.get(c.id(1));
            return t == null ? obj("errorCode", 1, "message", "活动不存在") : tripView(t, c.uid(), true);
        });
        on("GET", "api/mobile/trips/remain/(\\d+)", c -> {
            // "message": milliseconds until the trip starts (0 once it has started).
            JsonObject t = trips.get(c.id(1));
            if (t == null) return obj("errorCode", -2, "message", "活动不存在");
            if (!"PUBLISH".equals(str(t, "status"))) return obj("errorCode", -3, "message", "活动未发布");
            return obj("errorCode", 0, "message", Math.max(0, parseDate(str(t, "startTime")) - System.currentTimeMillis()));
        });
        on("POST", "api/mobile/trips/(collect|stars)", c -> {
            JsonArray list = arr(userOr(c), c.m.group(1).equals("collect") ? "collects" : "stars");
            JsonPrimitive id = new JsonPrimitive(c.ql("tripId"));
            if (String.valueOf(c.q("action")).startsWith("CANCEL")) list.remove(id);
            else if (!list.contains(id)) list.add(id);
            return ok();
        });
        on("GET", "api/mobile/trips/common-trip/(start|end)/(\\d+)", c -> {
            JsonObject t = trips.get(c.id(2));
            if (t == null) return obj("errorCode", 1, "message", "活动不存在");
            JsonObject team = teamOf(t, c.uid());
            if (team == null && c.m.group(1).equals("start")) team = newTeam(t, c.user(), str(c.user(), "firstName"), 0);
            if (team != null && c.m.group(1).equals("end")) team.addProperty("finished", true);
            return tripView(t, c.uid(), true);
        });
        on("DELETE", "api/mobile/trips/deleteall/(\\d+)/(\\d+)", c -> {
            JsonObject t = trips.get(c.id(1));
            JsonObject team = teams.get(c.id(2));
            if (team == null && t != null) team = teamOf(t, c.id(2));
            if (team == null && t != null && "COMMON".equals(str(t, "attribute")) && c.user() != null) team = commonTeam(c.user());
            if (team != null) resetProgress(team);
            return ok();
        });
        on(null, "api/mobile/trips/finish/(\\d+)/(\\d+)", c -> {
            JsonObject team = teams.get(c.id(2));
            if (team == null) return obj("code", 1, "message", "队伍不存在");
            team.addProperty("finished", true);
            team.addProperty("finishTime", System.currentTimeMillis());
            pushTeam(team, "/user/queue/TASK", localData(team, 0, 0, c.uid(), 0, "trip-finish", true), 0);
            pushTeam(team, "/user/queue/TEAM", teamMessage(team, "FINISH", c.uid()), c.uid());
            pushTeam(team, "/user/queue/INFO", GSON.toJson(obj("tripid", lng(team, "tripId"), "teamid", lng(team, "id"),
                    "actiondata", obj("action", "tripteamfinish", "teamid", lng(team, "id"), "userid", c.uid()))), c.uid());
            return obj("code", 0, "errorCode", 0, "message", "");
        });
        on("GET", "api/mobile/trips/finish/rank/new/(\\d+)/(\\d+)", c -> rank(c.id(1), c.id(2)));
        on("GET", "api/mobile/trips/finish/rank/(\\d+)/(\\d+)", c -> rank(c.id(1), c.id(2)));
        on("GET", "api/mobile/trips/scoreSummary/(\\d+)/(\\d+)", c -> answersOf(teams.get(c.id(2))));
        // A team's result by point (TeamCompleteDetailFragment): each point's tasks with the team's verdicts and scores.
        on("GET", "api/mobile/trips/finish/team-data", c -> {
            JsonObject team = teams.get(c.ql("teamId"));
            JsonObject t = team == null ? null : trips.get(lng(team, "tripId"));
            JsonArray records = new JsonArray();
            for (JsonElement e : t == null ? new JsonArray() : arr(t, "locationTasks")) {
                JsonObject lt = e.getAsJsonObject();
                JsonArray tasks = new JsonArray();
                int score = 0, total = 0;
                for (JsonElement te : arr(lt, "hasTasks")) {
                    JsonObject task = te.getAsJsonObject();
                    int got = 0;
                    for (JsonElement a : answersOf(team)) if (lng(a.getAsJsonObject(), "taskId") == lng(task, "id")) got += (int) lng(a.getAsJsonObject(), "score");
                    boolean done = status(team, "taskStatus").has(String.valueOf(lng(task, "id")));
                    tasks.add(obj("name", str(task, "question"), "status", done ? 1 : 0, "score", got, "totalScore", lng(task, "topScore"), "picture", ""));
                    score += got;
                    total += (int) lng(task, "topScore");
                }
                records.add(obj("name", str(lt, "title"), "status", "finish".equals(ltStatus(lt, team)) ? 1 : 0, "score", score,
                        "totalScore", total, "baseTaskRecords", tasks));
            }
            return obj("code", 0, "data", obj("records", records, "teamDTO", team == null ? JsonNull.INSTANCE : teamView(team)));
        });
        on("GET", "api/mobile/trips/finish/team-data.*", c -> {
            JsonObject team = teams.get(c.ql("teamId"));
            return obj("code", 200, "data", team == null ? new JsonArray() : answersOf(team));
        });
        on("GET", "api/mobile/trip/location-tasks/(\\d+)/(\\d+)", c -> {
            JsonObject t = trips.get(c.id(1));
            return t == null ? new JsonArray() : ltList(t, teams.get(c.id(2)));
        });
        on("GET", "api/mobile/location-tasks/trips/(\\d+)", c -> {
            JsonObject t = trips.get(c.id(1));
            return t == null ? new JsonArray() : ltList(t, null);
        });
        on("GET", "api/mobile/base-tasks/locationTask/(\\d+)", c -> {
            JsonObject lt = findLt(c.id(1));
            return lt == null ? new JsonArray() : arr(lt, "hasTasks");
        });
        on("GET", "api/mobile/base-tasks/aviableTask/(\\d+)/(\\d+)/(\\d+)", c -> {
            JsonObject lt = findLt(c.id(2));
            return lt == null ? new JsonArray() : taskList(lt, teams.get(c.id(1)));
        });
        // The resource files of trip model "t" (seed "cachefiles"), each served under files/resource/<model>/<name>.
        on("GET", "api/mobile/cachefiles", c -> {
            JsonObject cf = cacheFiles(c.ql("t"));
            JsonArray urls = new JsonArray();
            long size = 0;
            for (Map.Entry<String, JsonElement> f : obj(cf, "files").entrySet()) {
                urls.add(base(c) + "files/resource/" + c.ql("t") + "/" + f.getKey());
                size += f.getValue().getAsString().getBytes(StandardCharsets.UTF_8).length;
            }
            return obj("code", 0, "message", "", "data", urls, "filesSize", size,
                    "updateDate", cf.has("updateDate") ? str(cf, "updateDate") : iso(startMillis), "tripModelId", c.ql("t"));
        });
        on("GET", "api/mobile/locations/(\\d+)", c -> {
            JsonObject lt = findLt(c.id(1));
            return lt == null ? obj("errorCode", 1, "message", "任务点不存在") : lt;
        });
        // Update checks: a build the seed holds (clientVersions) offers its package shipped under stubs/server/files;
        // AR_CORE offers the package served under files/; any other type version 0, so no update is offered.
        on("GET", "api/mobile/client-versions/(\\w+)", c -> {
            JsonElement v = obj(seed, "clientVersions").get(c.m.group(1));
            if (v != null) {
                JsonObject b = v.getAsJsonObject();
                byte[] apk = Files.readAllBytes(Paths.get("stubs/server/files", str(b, "apk")));
                return obj("id", 1, "type", c.m.group(1), "versionCode", lng(b, "versionCode"), "versionName", str(b, "versionName"),
                        "description", str(b, "description"), "apkUrl", base(c) + "files/" + str(b, "apk"), "apkSize", apk.length, "canSkip", true,
                        "apkMd5", String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(apk))));
            }
            boolean ar = c.m.group(1).equals("AR_CORE");
            return obj("id", 1, "type", c.m.group(1), "versionCode", ar ? 1 : 0, "versionName", ar ? "1.0" : "0", "description", "",
                    "apkUrl", ar ? base(c) + "files/" + AR_CORE_APK : "", "apkMd5", ar ? arCoreMd5 : "", "apkSize", ar ? arCoreSize : 0, "canSkip", true);
        });
        on("GET", "api/mobile/(inBlacklist|blacklist).*", c -> obj("code", 200, "data", "false"));
        on("POST", "api/mobile/blacklist.*", c -> obj("code", 200, "data", "false"));

        // ---- teams
        on("GET", "api/mobile/teams/(\\d+)", c -> {
            JsonObject team = teams.get(c.id(1));
            return team == null ? obj("errorCode", 1, "message", "队伍不存在") : teamView(team);
        });
        on("POST", "api/mobile/teams/create(?:/new)?", c -> {
            JsonObject b = c.body();
            JsonObject t = trips.get(lng(b, "tripId"));
            if (t == null) return obj("errorCode", 1, "message", "活动不存在");
            if (c.user() == null) return notLoggedIn();
            JsonObject old = teamOf(t, c.uid());
            if (old != null) return merge(obj("errorCode", 0), teamView(old));
            String name = str(b, "teamName");
            if (name.isEmpty()) name = str(b, "name");
            JsonObject team = newTeam(t, c.user(), name, (int) lng(b, "type"));
            if (!str(b, "teamUrl").isEmpty()) team.addProperty("logoUrl", str(b, "teamUrl"));
            team.addProperty("description", str(b, "desc"));
            return merge(obj("errorCode", 0, "message", "创建成功"), teamView(team));
        });
        on("POST", "api/mobile/teams/createTeamByTeamDescription", c -> {
            JsonObject b = c.body();
            JsonObject t = trips.get(lng(b, "tripId"));
            if (t == null || c.user() == null) return obj("errorCode", 1, "message", "活动不存在");
            // The code names one team of the trip: the first user creates it, the next ones join it.
            JsonObject team = teamOf(t, c.uid());
            for (JsonObject other : teamsOf(t)) if (team == null && str(other, "description").equals(str(b, "desc"))) join(team = other, c.uid());
            if (team == null) team = newTeam(t, c.user(), str(b, "desc"), (int) lng(b, "type"));
            team.addProperty("description", str(b, "desc"));
            // errorCode 1: joined or created, the team in the reply (JoinTeamActivity's reading)
            return merge(obj("errorCode", 1), teamView(team));
        });
        on("GET", "api/mobile/teams/usersByDescription", c -> {
            JsonObject t = trips.get(c.ql("tripId"));
            for (JsonObject team : teamsOf(t)) {
                if (str(team, "description").equals(c.q("description"))) {
                    JsonArray us = new JsonArray();
                    for (JsonElement id : arr(team, "members")) {
                        if (users.containsKey(id.getAsLong())) us.add(userView(users.get(id.getAsLong()), false));
                    }
                    return obj("leaderId", team.get("leaderId"), "teamId", team.get("id"), "users", us);
                }
            }
            return obj("leaderId", 0, "teamId", 0, "users", new JsonArray());
        });
        on("PUT", "api/mobile/teams/update(?:/(\\d+))?", c -> {
            JsonObject team = c.m.group(1) != null ? teams.get(c.id(1)) : teams.get(lng(c.body(), "id"));
            if (team == null) return obj("errorCode", 1, "message", "队伍不存在");
            for (Map.Entry<String, JsonElement> e : c.body().entrySet()) {
                if (!e.getKey().equals("id")) team.add(e.getKey(), e.getValue());
            }
            pushTeam(team, "/user/queue/TEAM", teamMessage(team, "UPDATE", c.uid()), c.uid());
            return merge(obj("errorCode", 0), teamView(team));
        });
        on("POST", "api/mobile/teams/action", c -> teamAction(c, c.q("type"), c.ql("id"), c.ql("tripId"), c.q("userId")));
        on("POST", "api/mobile/teams/app-qr-join", c -> {
            JsonObject team = teams.get(c.ql("teamId"));
            JsonObject t = trips.get(c.ql("tripId"));
            if (team == null || t == null) return obj("errorCode", 1, "message", "队伍不存在");
            if (c.user() == null) return notLoggedIn();
            JsonObject old = teamOf(t, c.uid());
            if (old != null && old != team) arr(old, "members").remove(new JsonPrimitive(c.uid()));
            join(team, c.uid());
            return obj("errorCode", 0, "message", "加入成功", "tripId", t.get("id"), "teamId", String.valueOf(lng(team, "id")),
                    "teamName", str(team, "name"));
        });
        on(null, "api/mobile/teams/(turnLeaderId|updateLeaderId)/(\\d+)(?:/(\\d+))?", c -> {
            JsonObject team = teams.get(c.id(2));
            if (team == null) return obj("errorCode", 1, "message", "队伍不存在");
            long newLeader = c.m.group(3) != null ? c.id(3) : c.uid();
            team.addProperty("leaderId", newLeader);
            pushTeam(team, "/user/queue/TEAM", teamMessage(team, "LEADER", newLeader), 0);
            return merge(obj("errorCode", 0), teamView(team));
        });
        on("GET", "api/mobile/(getTeamsByCurrentTrip|trip/getTeamsByTripId)/(\\d+)", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject team : teamsOf(trips.get(c.id(2)))) out.add(teamView(team));
            return out;
        });
        on(null, "api/mobile/teamEquips/new/(\\d+)/(\\d+)", c -> {
            JsonObject team = teams.get(c.id(1));
            return obj("teamAvailableUseEquip", equips(team, false), "teamAlreadyUseEquip", equips(team, true));
        });
        on("GET", "api/mobile/teamEquips/(\\d+)/(\\d+)", c -> equips(teams.get(c.id(1)), false));
        on(null, "api/mobile/teamEquips/use/(\\d+)/(\\d+)/(\\d+).*", c -> {
            JsonObject team = teams.get(c.id(1));
            if (team != null) useEquip(team, c.id(3));
            return ok();
        });
        on("GET", "api/mobile/team-equips/getTeamEquip/(\\d+)/(\\d+)/(\\d+)", c -> {
            JsonObject e = equip(c.id(3));
            return e == null ? obj("errorCode", 1, "message", "道具不存在") : e;
        });
        on("GET", "api/mobile/equips/(\\d+)", c -> {
            JsonObject e = equip(c.id(1));
            return e == null ? obj("errorCode", 1, "message", "道具不存在") : e;
        });

        // ---- location tasks and tasks
        on("GET", "api/mobile/location-tasks/listAndStatus/(\\d+)/(\\d+)", c -> {
            JsonObject t = trips.get(c.id(1));
            JsonObject team = teams.get(c.id(2));
            if (t == null) return obj("code", 1, "message", "活动不存在");
            if (team != null && team.has("finished") && team.get("finished").getAsBoolean()) return obj("code", 10000, "message", "活动已完成");
            JsonArray list = ltList(t, team);
            return obj("code", 0, "data", obj("updateDate", startMillis, "serverTime", System.currentTimeMillis(), "list", list,
                    "idAndStatusData", idAndStatus(list), "clueTaskSet", new JsonArray()));
        });
        on("GET", "api/mobile/base-tasks/listAndStatus/(\\d+)/(\\d+)/(\\d+)", c -> {
            JsonObject lt = findLt(c.id(2));
            if (lt == null) return obj("code", 1, "message", "任务点不存在");
            JsonArray list = taskList(lt, teams.get(c.id(3)));
            return obj("code", 0, "data", obj("updateDate", startMillis, "serverTime", System.currentTimeMillis(), "list", list,
                    "idAndStatusData", idAndStatus(list), "emptyTasks", list.isEmpty()));
        });
        on("GET", "api/mobile/(base-tasks/next|location-tasks/detail)/(\\d+)/(\\d+)/(\\d+)", c -> {
            boolean detail = c.m.group(1).startsWith("location");
            JsonObject lt = findLt(detail ? c.id(4) : c.id(3));
            JsonObject team = teams.get(detail ? c.id(3) : c.id(4));
            if (lt == null || team == null) return obj("code", 10003, "message", "任务点不存在");
            for (JsonElement e : taskList(lt, team)) {
                JsonObject task = e.getAsJsonObject();
                String st = str(task, "status");
                if (!"finish".equals(st) && !"ingore".equals(st) && !"overswer".equals(st)) {
                    progress(team).addProperty("baseTaskId", lng(task, "id"));
                    return obj("code", 0, "data", task);
                }
            }
            return obj("code", 10000, "message", "任务点已完成");
        });
        on("POST", "api/mobile/team-task-progresses/create", c -> {
            JsonObject b = c.body();
            JsonObject team = teams.get(lng(b, "teamId"));
            if (team == null) return obj("errorCode", 2, "message", "队伍不存在");
            long lt = lng(b, "locationTaskId");
            if (lt == 0) lt = lng(b, "taskLocationId");
            JsonObject p = progress(team);
            p.addProperty("locationTaskId", lt);
            p.addProperty("baseTaskId", lng(b, "baseTaskId"));
            JsonObject data = obj("taskLocationId", lt, "locationTaskId", lt, "baseTaskId", lng(b, "baseTaskId"),
                    "userId", c.uid(), "teamId", lng(team, "id"), "tripId", lng(team, "tripId"));
            pushTeam(team, "/user/queue/TASK", localData(team, lt, 0, c.uid(), 0, "select", false), c.uid());
            return obj("errorCode", 0, "message", "", "data", data);
        });
        on("POST", "api/mobile/team-task-progresses/sync", c -> {
            JsonObject team = teams.get(lng(c.body(), "teamId"));
            if (team == null) return obj("errorCode", 1, "message", "队伍不存在");
            JsonObject p = progress(team);
            // errorCode 1: the team is on no location point (the map shows its points / receives one).
            if (lng(p, "locationTaskId") == 0) return obj("errorCode", 1, "message", "");
            return obj("errorCode", 0, "data", obj("locationTaskId", lng(p, "locationTaskId"),
                    "baseTaskId", lng(p, "baseTaskId"), "teamId", lng(team, "id"), "tripId", lng(team, "tripId"),
                    "locationTasks", new JsonArray()));
        });
        on("POST", "api/mobile/team-task-progresses/go-map/(\\d+)/(\\d+)", c -> {
            JsonObject team = teams.get(c.id(2));
            if (team != null) {
                progress(team).addProperty("locationTaskId", 0);
                progress(team).addProperty("baseTaskId", 0);
            }
            return ok();
        });
        on("POST", "api/mobile/base-tasks/(clientCheckTask|checkTask)", c -> checkTask(c));
        on("GET", "api/mobile/base-tasks/userAnswer/(\\d+)/(\\d+)/(\\d+)", c -> {
            JsonArray out = new JsonArray();
            JsonObject team = teams.get(c.id(2));
            if (team != null) {
                for (JsonElement e : answersOf(team)) {
                    if (lng(e.getAsJsonObject(), "taskId") == c.id(3)) out.add(e);
                }
            }
            return out;
        });
        on("GET", "api/mobile/base-task-finishstatus/(\\d+)/(\\d+)/(\\d+)", c -> {
            JsonObject team = teams.get(c.id(2));
            JsonObject last = null;
            if (team != null) {
                for (JsonElement e : answersOf(team)) {
                    if (lng(e.getAsJsonObject(), "taskId") == c.id(3)) last = e.getAsJsonObject();
                }
            }
            // -1: not answered yet (a fresh task), 1: answered (the detail syncs the team's progress)
            return obj("status", last == null ? -1 : 1, "storyId", last == null ? "" : str(last, "storyId"),
                    "taskResult", last == null ? "" : str(last, "taskResult"));
        });
        on("GET", "api/mobile/location-tasks/getLocationTaskScore/(\\d+)/(\\d+)/(\\d+)", c -> {
            JsonObject team = teams.get(c.id(1));
            JsonObject lt = findLt(c.id(3));
            int score = 0;
            if (team != null && lt != null) {
                for (JsonElement e : answersOf(team)) {
                    if (lng(e.getAsJsonObject(), "locationTaskId") == c.id(3)) score += (int) lng(e.getAsJsonObject(), "score");
                }
            }
            // errorCode 0 only for a point the team has finished; -1 while it is open
            boolean done = team != null && lt != null && "finish".equals(ltStatus(lt, team));
            return obj("errorCode", done ? 0 : -1, "message", score, "finishDesc", lt == null ? "" : str(lt, "finishDesc"));
        });
        on("GET", "api/mobile/team-trip-summary/(\\d+)/(\\d+)", c -> summary(teams.get(c.id(1)), trips.get(c.id(2))));
        on("POST", "api/mobile/base-tasks/recordTips", c -> {
            JsonObject team = teams.get(lng(c.body(), "teamId"));
            int cost = (int) lng(c.body(), "score");
            if (team != null) team.addProperty("score", lng(team, "score") - cost);
            return obj("code", 0, "message", "", "score", cost, "content", str(c.body(), "content"),
                    "avatar", str(c.user(), "avatar"));
        });
        on("GET", "api/mobile/base-tasks/querycompoundid/(\\d+)/(\\d+)", c -> obj("code", 0, "data", new JsonArray()));
        on(null, "api/mobile/game/addScore/(\\d+)/(\\d+)", c -> {
            JsonObject team = teams.get(c.id(1));
            return team == null ? obj("errorCode", 1, "message", "队伍不存在") : merge(obj("errorCode", 0), teamView(team));
        });
        on(null, "api/mobile/teams/updateDefender/(\\d+)", c -> {
            JsonObject team = teams.get(c.id(1));
            return team == null ? obj("errorCode", 1, "message", "队伍不存在") : merge(obj("errorCode", 0), teamView(team));
        });
        on(null, "api/mobile/base-tasks/giveupAllTasks/(\\d+)/(\\d+)", c -> {
            JsonObject team = teams.get(c.id(1));
            if (team != null) team.addProperty("finished", true);
            return ok();
        });
        on("DELETE", "api/mobile/location-tasks/(\\d+)", c -> {
            removeById(arr(obj(userOr(c), "app"), "locationTasks"), c.id(1));
            return ok();
        });

        // ---- story tasks
        on("GET", "api/mobile/story/getTaskStoryGo", c -> {
            JsonObject team = teams.get(c.ql("teamId"));
            JsonObject s = team == null || !team.has("storyGo") ? null : team.getAsJsonObject("storyGo");
            return s == null ? obj("status", 1, "taskId", 0, "locationTaskId", 0, "storyId", "") : s;
        });
        on("POST", "api/mobile/story/recordTaskStoryGo", c -> {
            JsonObject team = teams.get(c.ql("teamId"));
            JsonObject s = obj("status", parseLong(c.q("status")), "taskId", c.ql("taskId"), "locationTaskId", c.ql("ltId"),
                    "storyId", c.q("storyId"));
            if (team != null) team.add("storyGo", s);
            return obj("code", 0, "status", parseLong(c.q("status")));
        });
        on("POST", "api/mobile/story/changeScore", c -> {
            JsonObject team = teams.get(c.ql("teamId"));
            long score = c.ql("score");
            if (team != null) team.addProperty("score", lng(team, "score") + score);
            return obj("code", 0, "score", score, "isHadChanged", false);
        });
        on("POST", "api/mobile/story/changeEquip", c -> {
            JsonObject team = teams.get(c.ql("teamId"));
            if (team != null && c.ql("equipId") != 0) {
                if (c.ql("nums") > 0) useEquip(team, c.ql("equipId"));
                else giveEquip(team, c.ql("equipId"));
            }
            return obj("code", 0, "isHadChanged", false, "equips", new JsonArray());
        });
        on("POST", "api/mobile/story/finishLocationTask", c -> {
            JsonObject team = teams.get(c.ql("teamId"));
            if (team != null) status(team, "ltStatus").addProperty(String.valueOf(c.ql("finishLtId")), "finish");
            return obj("code", 0, "finishLtId", c.ql("finishLtId"));
        });
        on("POST", "api/mobile/story/finishTrip", c -> {
            // The helper sends the team id under "teamId" (its tripId slot holds the trip).
            JsonObject team = teams.get(c.ql("teamId"));
            if (team != null) team.addProperty("finished", true);
            return obj("code", 0);
        });

        // ---- one-fugitive trace ("api/mobile/trace-...") and many-fugitive grab ("manyFugitives/...")
        on(null, "api/mobile/(?:manyFugitives/)?isHadIBeacom/(\\d+)", c -> {
            // True when a fugitive of the trip (other than the asker) holds the band.
            for (JsonObject team : teamsOf(trips.get(c.id(1)))) {
                for (JsonElement e : arr(trace(team), "fugitives")) {
                    JsonObject f = e.getAsJsonObject();
                    if (lng(f, "userId") != c.uid() && str(f, "ibeacon").equalsIgnoreCase(String.valueOf(c.q("ibeacom")))) return obj("code", 0, "data", true);
                }
            }
            return obj("code", 0, "data", false);
        });
        on(null, "api/mobile/(?:manyFugitives/)?isHadFugitive/(\\d+)", c -> {
            JsonObject t = trips.get(c.id(1));
            for (JsonObject team : teamsOf(t)) {
                if (!arr(trace(team), "fugitives").isEmpty()) return obj("code", 0, "data", true);
            }
            return obj("code", 0, "data", false);
        });
        on(null, "api/mobile/(?:manyFugitives/)?trace-begin/(\\d+)", c -> {
            JsonObject t = trips.get(c.id(1));
            JsonObject team = t == null ? null : teamOf(t, c.uid());
            if (team == null) return obj("code", 1, "message", "未加入队伍");
            JsonObject tr = trace(team);
            if (lng(tr, "status") == 0) {
                tr.addProperty("status", 1);
                tr.addProperty("startTime", iso(System.currentTimeMillis()));
                tr.addProperty("endTime", iso(System.currentTimeMillis() + 60 * 60 * 1000L));
            }
            return obj("code", 0, "success", true, "data", obj("endTime", str(tr, "endTime"), "startTime", str(tr, "startTime")));
        });
        on(null, "api/mobile/(?:manyFugitives/)?trace-select-type-join/(\\d+)/(\\d+)", c -> {
            // Without a team (id 0) the player joins the trip in the chosen role: in their team, or a new one.
            JsonObject trip = trips.get(c.id(2));
            JsonObject team = c.id(1) != 0 ? teams.get(c.id(1)) : teamOf(trip, c.uid());
            // A one-fugitive trip is played a team a fugitive: a tracker without one, or whose fugitive's round is
            // over, joins (leaving his old team) a team whose fugitive still runs, and is told that fugitive.
            boolean chase = c.id(1) == 0 && trip != null && lng(trip, "traceType") == 0 && lng(c.body(), "type") == 2;
            if (chase && (team == null || runningFugitive(team) == null)) {
                for (JsonObject t : teamsOf(trip)) {
                    if (runningFugitive(t) == null) continue;
                    if (team != null) {
                        arr(team, "members").remove(new JsonPrimitive(c.uid()));
                        removeMember(arr(trace(team), "tracker"), c.uid());
                    }
                    team = t;
                    break;
                }
            }
            if (team == null && trip != null && c.user() != null) team = newTeam(trip, c.user(), str(c.user(), "firstName") + "的队伍", (int) lng(c.body(), "teamType"));
            if (team == null) return obj("code", 1, "message", "队伍不存在");
            JsonObject b = c.body();
            JsonObject member = obj("oid", str(b, "name").isEmpty() ? String.valueOf(c.uid()) : str(b, "name"),
                    "name", str(c.user(), "firstName"), "userId", c.uid(), "image", str(b, "image"),
                    "ibeacon", str(b, "ibeacon"), "type", lng(b, "teamType"), "status", 0, "repair", 0, "lockTracker", 0);
            JsonObject tr = trace(team);
            removeMember(arr(tr, "tracker"), c.uid());
            removeMember(arr(tr, "fugitives"), c.uid());
            arr(tr, lng(b, "type") == 1 ? "fugitives" : "tracker").add(member);
            join(team, c.uid());
            pushTeam(team, "/user/queue/TRACE", traceMessage(team, "JOIN", c.uid()), c.uid());
            return obj("code", 0, "success", true, "message", "", "data", obj("fugitive", chase && runningFugitive(team) != null ? runningFugitive(team) : member));
        });
        on(null, "api/mobile/(?:manyFugitives/)?trace-team-status/(\\d+)/(\\d+)", c -> {
            // data.status: 0 the round is over, 1 the fugitive was caught, 2 escaped, -1 still running.
            JsonObject team = teams.get(c.id(2));
            if (team == null) return obj("code", 1, "message", "队伍不存在");
            JsonObject tr = trace(team);
            JsonObject f = arr(tr, "fugitives").isEmpty() ? new JsonObject() : arr(tr, "fugitives").get(0).getAsJsonObject();
            long fs = lng(f, "status");
            int status = lng(tr, "status") == 2 ? 0 : fs == 1 || fs == 2 ? (int) fs : -1;
            JsonObject catcher = users.get(lng(f, "catchUserId"));
            return obj("code", 0, "success", true, "data", obj("status", status, "name", str(f, "name"), "oid", str(f, "oid"),
                    "image", str(f, "image"), "userId", lng(f, "userId"), "catchName", catcher == null ? "" : str(catcher, "firstName"),
                    "catchImage", catcher == null ? "" : str(catcher, "avatar"), "teamId", lng(team, "id"), "tripId", lng(team, "tripId")));
        });
        on(null, "api/mobile/(?:manyFugitives/)?trace-team-trip-summary/(\\d+)/(\\d+)", c -> {
            JsonObject team = teams.get(c.id(1));
            return team == null ? obj("code", 1, "message", "队伍不存在") : obj("code", 0, "success", true, "data", traceData(team, c.uid()));
        });
        on(null, "api/mobile/getTraceTeamInfo/(\\d+)/(\\d+)", c -> {
            JsonObject team = teams.get(c.id(1));
            return team == null ? obj("code", 1, "message", "队伍不存在") : obj("code", 0, "data", traceData(team, c.uid()));
        });
        on(null, "api/mobile/(?:manyFugitives/)?(trace-change-status|zombie-fugitive-change-status)/(\\d+)/(\\d+)", c -> {
            JsonObject team = teams.get(c.id(2));
            if (team == null) return obj("code", 1, "message", "队伍不存在");
            JsonObject f = member(arr(trace(team), "fugitives"), c.ql("userId"));
            if (f == null) f = member(arr(trace(team), "tracker"), c.ql("userId"));
            if (f != null) {
                f.addProperty("status", parseLong(c.q("status")));
                f.addProperty("catchUserId", c.uid());
                if (c.q("lat") != null) {
                    f.addProperty("lat", Double.parseDouble(c.q("lat")));
                    f.addProperty("lon", Double.parseDouble(c.q("lon")));
                    f.addProperty("catchLat", c.q("lat")); // where he was caught, as the grab summary reads it
                    f.addProperty("catchLon", c.q("lon"));
                }
            }
            JsonObject catcher = c.user();
            JsonObject data = obj("fugitiveStatus", parseLong(c.q("status")), "fugitiveName", f == null ? "" : str(f, "name"),
                    "fugitiveImage", f == null ? "" : str(f, "image"), "catchName", str(catcher, "firstName"),
                    "catchImage", str(catcher, "avatar"), "userId", c.ql("userId"));
            // A grab catch is told to the whole team, the catcher too (his card comes from this message);
            // so is a fugitive's own end (escape, break of the rules).
            String told = traceMessage(team, "STATUS", c.ql("userId"));
            if (c.m.group(1).startsWith("zombie") && parseLong(c.q("status")) == 1 && member(arr(trace(team), "fugitives"), c.ql("userId")) != null) {
                removeMember(arr(trace(team), "fugitives"), c.ql("userId")); // infected: he plays on as a tracker
                arr(trace(team), "tracker").add(f);
            }
            pushTeam(team, "/user/queue/TRACE", told,
                    c.req.path.contains("manyFugitives/") || c.uid() == c.ql("userId") ? 0 : c.uid());
            return obj("code", f == null ? 0 : 1, "success", true, "data", data);
        });
        // The equipment a trace team holds (the last segment is the player's role).
        on(null, "api/mobile/(?:manyFugitives/)?trace-equip-provide/(\\d+)/(\\d+)/(\\d+)", c -> {
            JsonObject team = teams.get(c.id(1));
            if (team == null) return obj("code", 1, "message", "队伍不存在");
            JsonArray data = new JsonArray();
            for (JsonElement e : equips(team, false)) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("traceRole") && lng(o, "traceRole") != c.id(3)) continue; // another role's equipment
                o.addProperty("image", str(o, "coverImg"));
                o.addProperty("equipId", lng(o, "id")); // the app uses an equipment by this id
                data.add(o);
            }
            return obj("code", 0, "success", true, "data", data);
        });
        on(null, "api/mobile/(?:manyFugitives/)?(trace-use-equip)/(\\d+)/(\\d+)/(\\d+).*", c -> {
            JsonObject team = teams.get(c.id(2));
            if (team == null) return obj("code", 1, "message", "队伍不存在");
            useEquip(team, c.id(4));
            JsonObject e = equip(c.id(4));
            return merge(obj("code", 0, "success", true, "message", "", "data", equipUse(team, e, c)), e == null ? new JsonObject() : e);
        });
        on(null, "api/mobile/(?:manyFugitives/)?trace-repair/(\\d+)/(\\d+)", c -> {
            JsonObject team = teams.get(c.id(1));
            if (team == null) return obj("code", 1, "message", "队伍不存在");
            JsonObject me = member(arr(trace(team), "tracker"), c.uid());
            if (me != null) me.addProperty("repair", 0); // repaired: his radar works again
            pushTeam(team, "/user/queue/TRACE", traceMessage(team, "REPAIR", c.uid()), c.uid());
            return obj("code", 0, "success", true, "data", obj("equipId", str(c.body(), "equipId")));
        });
        // One-fugitive game: a tracker steps on the fugitive's mine; he must repair, and the team hears it.
        on(null, "api/mobile/trace-mine/(\\d+)/(\\d+)/([^/?]+)", c -> {
            JsonObject team = teams.get(c.id(1));
            if (team == null) return obj("code", 1, "message", "队伍不存在");
            JsonObject mine = null;
            for (JsonElement e : arr(trace(team), "mines")) if (str(e.getAsJsonObject(), "equipId").equals(c.m.group(3))) mine = e.getAsJsonObject();
            JsonObject me = member(arr(trace(team), "tracker"), c.uid());
            if (mine == null || me == null || lng(mine, "status") != 0) return obj("code", 1, "message", "地雷已失效");
            mine.addProperty("status", 1);
            mine.addProperty("touchers", String.valueOf(c.uid()));
            me.addProperty("repair", 1);
            JsonObject u = users.get(c.uid());
            JsonObject leader = users.get(lng(team, "leaderId"));
            JsonObject hit = obj("userId", c.uid(), "username", str(u, "firstName"), "avatar", str(u, "avatar"), "oid", str(me, "oid"),
                    "lat", parseDouble(c.q("lat")), "lon", parseDouble(c.q("lon")));
            pushTeam(team, "/user/queue/TRACE", GSON.toJson(obj("tripid", lng(team, "tripId"), "teamid", lng(team, "id"),
                    "leaderid", lng(team, "leaderId"), "leadername", leader == null ? "" : str(leader, "firstName"), "teamname", str(team, "name"),
                    "actiondata", obj("action", "useminetracemine", "mine", mine, "touchTracker", hit, "trackers", arrOf(hit)))), 0);
            return obj("code", 0, "success", true, "data", mine);
        });
        on(null, "api/mobile/(?:manyFugitives/)?trace-mine/(\\d+)/(\\d+)/([^/?]+)", c -> {
            JsonObject team = teams.get(c.id(1));
            if (team == null) return obj("code", 1, "message", "队伍不存在");
            JsonObject mine = obj("equipId", c.m.group(3), "lat", parseDouble(c.q("lat")), "lon", parseDouble(c.q("lon")),
                    "status", 0, "touchers", "", "userId", c.uid(), "serverPoint", c.q("serverPoint"));
            arr(trace(team), "mines").add(mine);
            pushTeam(team, "/user/queue/TRACE", traceMessage(team, "MINE", c.uid()), c.uid());
            return obj("code", 0, "success", true, "data", mine);
        });
        on(null, "api/mobile/trace-lock-tracker/(\\d+)/(\\d+)", c -> lockTracker(c, teams.get(c.id(1)), c.ql("lockTracker")));
        on(null, "api/mobile/manyFugitives/trace-lock-tracker/(\\d+)/(\\d+)/(\\d+)", c -> {
            JsonObject me = teams.get(c.id(1)) == null ? null : member(arr(trace(teams.get(c.id(1))), "tracker"), c.uid());
            if (me != null) me.addProperty("lockTracker", c.id(3)); // each grab tracker locks his own target
            return lockTracker(c, teams.get(c.id(1)), c.id(3));
        });
        on(null, "api/mobile/(?:manyFugitives/)?traceStartGoIn/(\\d+)/(\\d+)", c -> {
            JsonObject team = teams.get(c.id(1));
            if (team == null) return obj("code", 1, "message", "队伍不存在");
            trace(team).addProperty("goIn", true);
            pushTeam(team, "/user/queue/TRACE", traceMessage(team, "GOIN", c.uid()), c.uid());
            return obj("code", 0, "success", true);
        });
        on(null, "api/mobile/(?:manyFugitives/)?msgToTracker/(\\d+)/(\\d+)", c -> {
            JsonObject team = teams.get(c.id(1));
            if (team != null) pushTeam(team, "/user/queue/TRACE", traceMessage(team, "MSG", c.uid()), c.uid());
            return obj("code", 0, "success", true);
        });
        on(null, "api/mobile/manyFugitives/getFugitiveList/(\\d+)/(\\d+)", c -> {
            // Each fugitive as the list reads it (userid, username, avatar), with the trackers locking him.
            JsonObject team = teams.get(c.id(2));
            JsonArray data = new JsonArray();
            if (team != null) for (JsonElement e : arr(trace(team), "fugitives")) {
                JsonObject f = e.getAsJsonObject();
                JsonArray lockers = new JsonArray();
                for (JsonElement t : arr(trace(team), "tracker")) {
                    if (lng(t.getAsJsonObject(), "lockTracker") == lng(f, "userId")) lockers.add(obj("userid", lng(t.getAsJsonObject(), "userId")));
                }
                data.add(obj("userid", lng(f, "userId"), "username", str(f, "name"), "avatar", str(f, "image"), "oid", str(f, "oid"),
                        "status", lng(f, "status"), "isHide", false, "trackerList", lockers));
            }
            return obj("code", 0, "data", data);
        });
        on(null, "api/mobile/manyFugitives/rescue/(\\d+)/(\\d+)/(\\d+)", c -> {
            JsonObject team = teams.get(c.id(3));
            JsonObject f = team == null ? null : member(arr(trace(team), "fugitives"), c.id(2));
            if (f == null || lng(f, "status") != 1) return obj("code", -1, "message", "救援失败"); // only a caught teammate of the team
            f.addProperty("status", 0);
            pushTeam(team, "/user/queue/TRACE", traceMessage(team, "RESCUE", c.id(2)), 0);
            return obj("code", 0, "success", true);
        });
        on(null, "api/mobile/manyFugitives/finish-stealth/(\\d+)/(\\d+)/(\\d+)", c -> obj("code", 0, "success", true));
        on(null, "api/mobile/manyFugitives/trace-finish-trip-team/(\\d+)/(\\d+)", c -> {
            // One grab team's result: its fugitives and its trackers, each with whom he caught.
            JsonObject team = teams.get(c.id(1));
            if (team == null) return obj("code", 1, "message", "队伍不存在");
            JsonObject d = finishData(team);
            JsonArray trackers = new JsonArray();
            for (JsonElement e : arr(d, "trackers")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                JsonArray catches = new JsonArray();
                JsonArray caught = arr(d, "fugitives").deepCopy();
                caught.addAll(arr(d, "trackers")); // the infected play on among the trackers
                for (JsonElement f : caught) if (lng(f.getAsJsonObject(), "catchUserId") == lng(t, "userId")) catches.add(f);
                t.add("catches", catches);
                trackers.add(t);
            }
            d.add("trackers", trackers);
            return obj("code", 0, "success", true, "data", d);
        });
        on(null, "api/mobile/(?:manyFugitives/)?trace-finish-trip/(\\d+)", c -> {
            JsonObject t = trips.get(c.id(1));
            JsonObject team = c.q("teamId") != null ? teams.get(c.ql("teamId")) : (t == null ? null : teamOf(t, c.uid()));
            if (team == null) return obj("code", 1, "message", "队伍不存在");
            finishTrace(team, c.uid());
            JsonArray data = new JsonArray();
            for (JsonObject tm : teamsOf(trips.get(lng(team, "tripId")))) data.add(finishData(tm));
            return obj("code", 0, "success", true, "message", "", "data", data);
        });
        on("POST", "api/mobile/saveTraceIbeacons", c -> obj("code", 0, "success", true));

        // ---- location host
        // Location host: each result as the trace screens read it (userid, headurl, latitude,
        // longitude, props, serverrecvtime); a track is a list of "lat-lng" strings.
        on("GET", "gaodeapi/setuserlocation", c -> {
            JsonObject team = teams.get(c.ql("teamid"));
            if (team == null) return obj("code", 400, "message", "队伍不存在");
            JsonObject loc = obj("userid", c.ql("userid"), "tripid", c.ql("tripid"), "teamid", c.ql("teamid"),
                    "headurl", c.q("headurl"), "latitude", c.q("latitude"), "longitude", c.q("longitude"),
                    "props", c.q("props"), "createtime", c.ql("createtime"), "serverrecvtime", System.currentTimeMillis());
            obj(team, "locations").add(String.valueOf(c.ql("userid")), loc);
            arr(obj(team, "tracks"), String.valueOf(c.ql("userid"))).add(c.q("latitude") + "-" + c.q("longitude"));
            JsonObject msg = obj("tripid", c.ql("tripid"), "teamid", c.ql("teamid"), "userId", c.ql("userid"),
                    "lat", parseDouble(c.q("latitude")), "lon", parseDouble(c.q("longitude")), "avatar", c.q("headurl"),
                    "leader", lng(team, "leaderId") == c.ql("userid"), "teamname", str(team, "name"), "action", "location");
            pushTeam(team, "/user/queue/LOCATION", GSON.toJson(msg), c.ql("userid"));
            return obj("code", 200, "message", "ok");
        });
        on("GET", "gaodeapi/getteamuserslocation", c -> {
            JsonObject team = teams.get(c.ql("teamid"));
            JsonArray out = new JsonArray();
            if (team != null) for (Map.Entry<String, JsonElement> e : obj(team, "locations").entrySet()) out.add(e.getValue());
            return obj("code", 200, "data", obj("results", out));
        });
        on("GET", "gaodeapi/getteamoneusertrack", c -> {
            JsonObject team = teams.get(c.ql("teamid"));
            JsonArray out = team == null ? new JsonArray() : arr(obj(team, "tracks"), String.valueOf(c.ql("userid")));
            return obj("code", 200, "data", obj("results", out));
        });
        on("GET", "gaodeapi/getteamoneuserdistance", c -> {
            JsonObject team = teams.get(c.ql("teamid"));
            JsonArray pts = team == null ? new JsonArray() : arr(obj(team, "tracks"), String.valueOf(c.ql("userid")));
            double d = 0;
            for (int i = 1; i < pts.size(); i++) d += meters(pts.get(i - 1).getAsString(), pts.get(i).getAsString());
            return obj("code", 200, "data", obj("distance", String.valueOf(Math.round(d))));
        });
        on("POST", "api/mobile/game/(catch|catch-check)", c -> ok());

        // ---- social, messages, badges, feedback
        on(null, "api/mobile/user-push-messages/(\\d+)", c -> {
            // the pushed messages as their readers parse them (title, message, dateTime)
            JsonArray out = new JsonArray();
            for (JsonElement e : arr(seed, "messages")) {
                JsonObject m = e.getAsJsonObject();
                out.add(merge(m.deepCopy(), obj("message", str(m, "content"), "dateTime", parseDate(str(m, "createDate")))));
            }
            return obj("error_code", 0, "message", "", "data", out);
        });
        on(null, "api/mobile/chat-room", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject t : sorted(trips)) {
                JsonObject team = teamOf(t, c.uid());
                if (team != null) out.add(obj("id", lng(team, "id"), "tripId", lng(t, "id"), "tripTitle", str(t, "title"),
                        "tripTribe", lng(t, "id"), "tribeId", lng(team, "id"), "unReadCount", 0,
                        "teamDTO", obj("id", lng(team, "id"), "tribeId", lng(team, "id"), "name", str(team, "name"))));
            }
            return out;
        });
        on(null, "api/mobile/user-badges/(my-badges|other-badges)(/.*)?", c -> arr(seed, "badges"));
        on(null, "api/mobile/user-relations/(follows|friend-rank|world-rank).*", c -> {
            // follows by type: FOLLOW whom I follow, FOLLOWER who follows me, FRIENDS both ways; the
            // friends' rank holds my friends and me, the world rank every user, each by score
            String type = c.m.group(1).equals("follows") ? String.valueOf(c.q("type")) : c.m.group(1);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject u : sorted(users)) {
                long id = lng(u, "id"), me = c.uid();
                boolean to = follows(me, id), from = follows(id, me);
                if ("FOLLOW".equals(type) ? to : "FOLLOWER".equals(type) ? from : "world-rank".equals(type)
                        || "friend-rank".equals(type) && (id == me || to && from) || to && from && id != me) list.add(u);
            }
            if (!c.m.group(1).equals("follows")) list.sort((a, b) -> Long.compare(lng(b, "score"), lng(a, "score")));
            JsonArray out = new JsonArray();
            for (JsonObject u : list) out.add(userView(u, false));
            return out;
        });
        on(null, "api/mobile/user-relations/(to-follow|remove-follow).*", c -> {
            if (c.user() == null) return notLoggedIn();
            long to = c.ql("toUserId");
            if (!users.containsKey(to)) return obj("errorCode", 1, "message", "用户不存在");
            boolean follow = c.m.group(1).equals("to-follow");
            if (follow && !follows(c.uid(), to)) {
                relations.add(obj("userId", c.uid(), "toUserId", to));
                stomp.push(to, "/user/queue/RELATION", GSON.toJson(obj("userid", c.uid(), "username", str(c.user(), "firstName"), "action", "follow")));
            }
            for (int i = relations.size() - 1; i >= 0 && !follow; i--) {
                JsonObject r = relations.get(i).getAsJsonObject();
                if (lng(r, "userId") == c.uid() && lng(r, "toUserId") == to) relations.remove(i);
            }
            return ok();
        });
        on(null, "api/mobile/moments/(my-moments|user-moments)(/count)?(?:/(\\d+))?", c -> {
            // a user's album, newest first: "stared" when the caller liked it
            long owner = c.m.group(1).equals("my-moments") ? c.uid() : c.id(3);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : moments) {
                JsonObject m = e.getAsJsonObject();
                if (lng(m, "userId") != owner) continue;
                JsonObject v = m.deepCopy();
                v.remove("stars");
                v.addProperty("starCount", arr(m, "stars").size());
                v.addProperty("stared", arr(m, "stars").contains(new JsonPrimitive(c.uid())));
                list.add(0, v);
            }
            return c.m.group(2) != null ? obj("errorCode", 0, "message", list.size()) : page(c, list);
        });
        on(null, "api/mobile/moments/star", c -> {
            if (c.user() == null) return notLoggedIn();
            for (JsonElement e : moments) {
                if (lng(e.getAsJsonObject(), "id") != c.ql("moment_id")) continue;
                JsonArray stars = arr(e.getAsJsonObject(), "stars");
                JsonPrimitive me = new JsonPrimitive(c.uid());
                if ("STAR".equals(c.q("action")) && stars.contains(me)) return obj("errorCode", 2, "message", "只能点赞一次");
                if ("STAR".equals(c.q("action"))) stars.add(me);
                else stars.remove(me);
                return ok();
            }
            return obj("errorCode", 1, "message", "动态不存在");
        });
        on(null, "api/mobile/trip-comments/count", c -> obj("errorCode", 0, "message", comments("userId", c.uid()).size()));
        on(null, "api/mobile/trip-comments/my-comment", c -> page(c, comments("userId", c.uid())));
        on(null, "api/mobile/trips/comments/get-comments", c -> page(c, comments("tripId", c.ql("tripId"))));
        on(null, "api/mobile/trips/comment", c -> {
            if (c.user() == null) return notLoggedIn();
            JsonObject t = trips.get(c.ql("tripId"));
            if (t == null) return obj("errorCode", 1, "message", "行程不存在");
            JsonObject cm = obj("id", ids.incrementAndGet(), "tripId", lng(t, "id"), "userId", c.uid(), "content", c.q("content"),
                    "type", c.q("type"), "targetId", c.ql("targetId"), "createDate", iso(System.currentTimeMillis()));
            comments.add(cm);
            return merge(obj("errorCode", 0), cm);
        });
        on(null, "api/mobile/transponds/create", c -> ok());
        on(null, "api/mobile/helps/?.*", c -> arr(seed, "helps"));
        on("POST", "api/mobile/feedbacks(/commit|/commit-new)?", c -> {
            JsonObject f = c.body().deepCopy();
            f.addProperty("userId", c.uid());
            f.addProperty("createDate", iso(System.currentTimeMillis()));
            feedbacks.add(f);
            return obj("errorCode", 0, "message", "提交成功", "id", feedbacks.size());
        });
        // An order for a trip's fee in the shape PayOptionAty reads ("error_code", "data": the type and the pay SDK's
        // order); it is kept on the team unpaid (the payment stand-ins never pay).
        on("POST", "api/mobile/orders/create", c -> {
            JsonObject b = c.body();
            JsonObject t = trips.get(lng(b, "tripId"));
            JsonObject team = teams.get(lng(b, "teamId"));
            String type = str(b, "type");
            if (t == null || team == null || !(type.equals("ALI_PAY") || type.equals("WX_PAY"))) {
                return obj("error_code", 1, "errorCode", 1, "message", "请选择支付方式");
            }
            if (c.user() == null) return notLoggedIn();
            long id = ids.incrementAndGet();
            String amount = str(t, "price");
            arr(team, "orders").add(obj("id", id, "userId", c.uid(), "type", type, "amount", amount, "status", "UNPAID"));
            Object order = type.equals("ALI_PAY")
                    ? "app_id=stub&method=alipay.trade.app.pay&biz_content={\"out_trade_no\":\"" + id + "\",\"total_amount\":\"" + amount + "\"}&sign=stub"
                    : obj("appid", "stub", "partnerid", "stub", "prepayid", "wx" + id, "package", "Sign=WXPay",
                            "noncestr", Long.toHexString(id), "timestamp", System.currentTimeMillis() / 1000, "sign", "stub");
            return obj("error_code", 0, "errorCode", 0, "message", "", "data", obj("type", type, "order", order));
        });
        on(null, "api/mobile/purchase.*", c -> obj("errorCode", 1, "code", 1, "message", "未支付"));

        // ---- spot recording and user-made trips
        // The points of one user-made trip (the id is the trip model's), a bare array.
        on("GET", "api/mobile/user-app/location-tasks/(\\d+)", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : arr(obj(userOr(c), "app"), "locationTasks")) {
                if (lng(e.getAsJsonObject(), "myTripModelId") == c.id(1)) out.add(e);
            }
            return out;
        });
        // A new point (no id) or the point of that id saved again; "code" 0 is saved.
        on("POST", "api/mobile/user-app/save/location-tasks", c -> {
            JsonObject b = c.body().deepCopy();
            if (!b.has("id")) b.addProperty("id", ids.incrementAndGet());
            removeById(arr(obj(userOr(c), "app"), "locationTasks"), lng(b, "id"));
            arr(obj(userOr(c), "app"), "locationTasks").add(b);
            return obj("code", 0, "errorCode", 0, "data", b);
        });
        // The user's trip models, newest first, a bare array: one page, filtered by title.
        on(null, "api/mobile/user-app/trip-models.*", c -> {
            List<JsonElement> found = new ArrayList<>();
            for (JsonElement e : arr(obj(userOr(c), "app"), "tripModels")) {
                if (c.q("query") == null || str(e.getAsJsonObject(), "title").contains(c.q("query"))) found.add(0, e);
            }
            int size = c.q("size") == null ? 10 : (int) c.ql("size");
            JsonArray out = new JsonArray();
            for (int i = (int) c.ql("page") * size; i < found.size() && out.size() < size; i++) out.add(found.get(i));
            return out;
        });
        on(null, "api/mobile/user-app/get/trip-model-num", c -> obj("code", 200, "data", arr(obj(userOr(c), "app"), "tripModels").size()));
        // A new trip model (no id, the reply is the model) or a new title for the model of that id.
        on("POST", "api/mobile/user-app/save/trip-models.*", c -> {
            for (JsonElement e : arr(obj(userOr(c), "app"), "tripModels")) {
                if (c.q("id") != null && lng(e.getAsJsonObject(), "id") == c.ql("id")) {
                    e.getAsJsonObject().addProperty("title", c.q("title"));
                    return merge(obj("code", 0), e.getAsJsonObject());
                }
            }
            JsonObject m = obj("id", ids.incrementAndGet(), "title", c.q("title"), "platform", c.ql("platform"),
                    "updateDate", iso(System.currentTimeMillis()));
            arr(obj(userOr(c), "app"), "tripModels").add(m);
            return merge(obj("code", 0), m);
        });
        on("DELETE", "api/mobile/user-app/delete/trip-model/(\\d+)", c -> {
            removeById(arr(obj(userOr(c), "app"), "tripModels"), c.id(1));
            return obj("code", 0);
        });
        // The user's point-cloud maps, one page, filtered by name, with the scan settings and the user's quota.
        on(null, "api/mobile/spatialmap/maps.*", c -> {
            JsonObject app = obj(userOr(c), "app");
            List<JsonElement> found = new ArrayList<>();
            for (JsonElement e : arr(app, "maps")) {
                if (c.q("query") == null || str(e.getAsJsonObject(), "name").contains(c.q("query"))) found.add(e);
            }
            int size = c.q("size") == null ? 10 : (int) c.ql("size");
            JsonArray page = new JsonArray();
            for (int i = (int) c.ql("page") * size; i < found.size() && page.size() < size; i++) page.add(found.get(i));
            return obj("code", 200, "errorMsg", "", "result", obj("spatialJson", str(app, "spatialJson"), "max", lng(app, "mapMax"),
                    "total", arr(app, "maps").size(), "mapArray", page));
        });
        on("POST", "api/mobile/spatialmap/map", c -> {
            JsonObject m = obj("id", ids.incrementAndGet(), "name", c.q("name"), "mapId", c.q("mapId"), "preImage", c.q("preImage"),
                    "updateDate", iso(System.currentTimeMillis()));
            arr(obj(userOr(c), "app"), "maps").add(m);
            return obj("code", 200, "msg", "", "data", m);
        });
        on("POST", "api/mobile/spatialmap/updatename/(\\d+)", c -> {
            for (JsonElement e : arr(obj(userOr(c), "app"), "maps")) {
                if (lng(e.getAsJsonObject(), "id") == c.id(1)) e.getAsJsonObject().addProperty("name", c.q("name"));
            }
            return obj("code", 200, "msg", "");
        });
        on(null, "api/mobile/spatialmap/map/(\\d+)", c -> {
            removeById(arr(obj(userOr(c), "app"), "maps"), c.id(1));
            return obj("code", 200, "msg", "");
        });
    }

    // ------------------------------------------------------------------ actions

    private Object teamAction(Call c, String type, long teamId, long tripId, String userIds) {
        JsonObject team = teams.get(teamId);
        if (team == null) return obj("errorCode", 1, "message", "队伍不存在");
        List<Long> who = new ArrayList<>();
        if (userIds != null) for (String s : userIds.split(",")) if (!s.isEmpty()) who.add(parseLong(s));
        if (who.isEmpty()) who.add(c.uid());
        switch (type == null ? "" : type) {
            case "LEAVE":
            case "REMOVE":
                for (Long id : who) arr(team, "members").remove(new JsonPrimitive(id));
                if (lng(team, "leaderId") == c.uid() && "LEAVE".equals(type) && !arr(team, "members").isEmpty()) {
                    team.add("leaderId", arr(team, "members").get(0));
                }
                break;
            case "DISMISS":
                teams.remove(teamId);
                break;
            case "INVITE":
                // the invited users get the invite over the socket and join when they accept it; the reply
                // names those already in the trip (InviteFriendAty's reading), who get no invite
                for (Long id : new ArrayList<>(who)) {
                    if (teamOf(trips.get(lng(team, "tripId")), id) == null && who.remove(id)) stomp.push(id, "/user/queue/TEAM", teamMessage(team, type, c.uid()));
                }
                break;
            case "JOIN":
            case "ACCEPT":
                for (Long id : who) join(team, id);
                break;
            default:
                break;
        }
        if (!"INVITE".equals(type) && !"REMOVE".equals(type)) pushTeam(team, "/user/queue/TEAM", teamMessage(team, type, c.uid()), c.uid());
        // a removed member is no longer in the team: he is told on his own; the message to the others names him too
        if ("REMOVE".equals(type)) for (Long id : who) {
            pushTeam(team, "/user/queue/TEAM", teamMessage(team, type, id), c.uid());
            stomp.push(id, "/user/queue/TEAM", teamMessage(team, type, id));
        }
        JsonArray data = new JsonArray();
        for (Long id : who) if (users.containsKey(id)) data.add(userView(users.get(id), false));
        return obj("errorCode", 0, "message", "", "data", data);
    }

    private Object checkTask(Call c) {
        JsonObject b = c.body();
        JsonObject team = teams.get(lng(b, "teamId"));
        if (team == null) return obj("errorCode", 1, "code", 1, "message", "队伍不存在");
        long taskId = lng(b, "taskId");
        JsonObject task = findTask(taskId);
        JsonObject lt = task == null ? null : findLtOfTask(taskId);
        String status = str(b, "taskStatus");
        int score = (int) lng(b, "score");
        boolean old = status.isEmpty();
        if (old && b.has("ingore") && b.get("ingore").getAsBoolean()) {
            status = "IGNORE";
        } else if (old && task != null) {
            // Old form without a client verdict: score by the task's answers.
            Integer s = answerScore(task, str(b, "answer"));
            status = s == null ? "ERROR" : "CORRECT";
            score = s == null ? 0 : s;
        }
        String result = "CORRECT".equalsIgnoreCase(status) || "finish".equalsIgnoreCase(status) ? "finish"
                : "IGNORE".equalsIgnoreCase(status) || "ingore".equalsIgnoreCase(status) ? "ingore" : "error";
        JsonObject answer = obj("id", ids.incrementAndGet(), "taskId", taskId, "locationTaskId", lt == null ? 0 : lng(lt, "id"),
                "teamId", lng(team, "id"), "tripId", lng(team, "tripId"), "userId", c.uid(),
                "answerUserName", str(c.user(), "firstName"), "userName", str(c.user(), "firstName"),
                "answerAvater", str(c.user(), "avatar"), "answer", str(b, "answer"), "userAnswer", str(b, "answer"),
                "locationTasksId", lt == null ? 0 : lng(lt, "id"), "locationTaskTitle", lt == null ? "" : str(lt, "title"),
                "taskTitle", task == null ? "" : str(task, "question"), "taskType", task == null ? "" : str(task, "type"),
                "storyChanges", new JsonArray(),
                "taskStatus", status, "taskResult", result, "score", score, "storyId", str(b, "storyId"),
                "createDate", iso(System.currentTimeMillis()), "equipFromTripTeamTask", new JsonArray());
        answersOf(team).add(answer);
        if (!"error".equals(result)) {
            status(team, "taskStatus").addProperty(String.valueOf(taskId), result);
            team.addProperty("score", lng(team, "score") + score);
            if (lt != null && ltDone(lt, team)) status(team, "ltStatus").addProperty(String.valueOf(lng(lt, "id")), "finish");
        }
        pushTeam(team, "/user/queue/TASK", localData(team, lt == null ? 0 : lng(lt, "id"), taskId, c.uid(), score, result, false),
                c.uid());
        int count = 0;
        for (JsonElement e : answersOf(team)) if (lng(e.getAsJsonObject(), "taskId") == taskId) count++;
        JsonObject out = merge(obj("errorCode", 0, "code", 0, "message", ""), answer);
        out.addProperty("totalScore", lng(team, "score"));
        out.addProperty("answerCount", count);
        // The old answer screen compares upper-case results.
        if (old) out.addProperty("taskResult", result.toUpperCase(java.util.Locale.ROOT));
        return out;
    }

    private Object lockTracker(Call c, JsonObject team, long tracker) {
        if (team == null) return obj("code", 1, "message", "队伍不存在");
        JsonObject tr = trace(team);
        tr.addProperty("lockTracker", tracker);
        arr(tr, "lockTrackerList").add(obj("userId", tracker, "lockTracker", tracker, "type", parseLong(c.q("type"))));
        pushTeam(team, "/user/queue/TRACE", traceMessage(team, "LOCK", tracker), c.uid());
        return obj("code", 0, "success", true);
    }

    /** What a used trace equipment does: a mine is laid where the player stands; a skill runs its time, then cools. */
    private JsonObject equipUse(JsonObject team, JsonObject e, Call c) {
        String type = e == null ? "" : str(e, "type");
        JsonObject tr = trace(team);
        if (type.equals("MINE")) {
            JsonObject mine = obj("equipId", String.valueOf(ids.incrementAndGet()), "lat", parseDouble(c.q("lat")), "lon", parseDouble(c.q("lon")),
                    "status", 0, "touchers", "", "userId", c.uid());
            arr(tr, "mines").add(mine);
            return mine;
        }
        String key = type.equals("JAMMER") ? "hide" : type.equals("DETECT") ? "detect" : type.equals("WIRETAP") ? "wiretap" : null;
        if (key == null) return new JsonObject();
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ROOT);
        long over = System.currentTimeMillis() + lng(e, "duration") * 1000;
        JsonObject data = obj(key + "Over", f.format(new java.util.Date(over)), key + "Cooling", f.format(new java.util.Date(over + lng(e, "cooling") * 1000)));
        JsonObject me = member(arr(tr, "fugitives"), c.uid());
        merge(key.equals("hide") && me != null ? me : tr, data);
        return data;
    }

    private void finishTrace(JsonObject team, long uid) {
        JsonObject tr = trace(team);
        tr.addProperty("status", 2);
        tr.addProperty("endTime", iso(System.currentTimeMillis()));
        team.addProperty("finished", true);
        pushTeam(team, "/user/queue/TRACE", traceMessage(team, "FINISH", uid), 0);
    }

    private Object rank(long tripId, long teamId) {
        JsonObject t = trips.get(tripId);
        JsonObject mine = teams.get(teamId);
        List<JsonObject> list = teamsOf(t);
        list.sort((a, b) -> Long.compare(lng(b, "score"), lng(a, "score")));
        JsonArray all = new JsonArray();
        JsonArray fin = new JsonArray();
        JsonArray notFin = new JsonArray();
        int myRank = 0;
        for (int i = 0; i < list.size(); i++) {
            JsonObject team = list.get(i);
            JsonObject r = obj("rank", i + 1, "rankScore", lng(team, "score"), "teamId", lng(team, "id"), "teamName", str(team, "name"),
                    "logoUrl", str(team, "logoUrl"), "description", str(team, "description"), "spendTime", 0);
            all.add(r);
            (team.has("finished") && team.get("finished").getAsBoolean() ? fin : notFin).add(r);
            if (team == mine) myRank = i + 1;
        }
        JsonObject s = mine == null ? new JsonObject() : summary(mine, t);
        JsonArray finished = new JsonArray();
        for (JsonElement e : t == null || mine == null ? new JsonArray() : arr(t, "locationTasks")) {
            if ("finish".equals(ltStatus(e.getAsJsonObject(), mine))) finished.add(e);
        }
        return obj("code", 200, "rank", myRank, "score", mine == null ? 0 : lng(mine, "score"), "tripId", tripId,
                "tripName", t == null ? "" : str(t, "title"), "tripAttribute", t == null ? "" : str(t, "attribute"),
                "coverImg", t == null ? "" : str(t, "coverImg"), "finish", lng(s, "finish"), "total", lng(s, "total"),
                "ignore", lng(s, "ingore"), "finishBaseTask", lng(s, "finishBaseTask"), "totalBaseTask", lng(s, "totalBaseTask"),
                "team", mine == null ? JsonNull.INSTANCE : teamView(mine), "allRank", all, "finishRank", fin,
                "notFinishRank", notFin, "data", all, "finishLocationTasks", finished);
    }

    private JsonObject summary(JsonObject team, JsonObject trip) {
        int finish = 0, ignore = 0, total = 0, tasks = 0, tasksDone = 0;
        if (team != null && trip != null) {
            for (JsonElement e : arr(trip, "locationTasks")) {
                JsonObject lt = e.getAsJsonObject();
                total++;
                String st = ltStatus(lt, team);
                if ("finish".equals(st)) finish++;
                if ("INGORE".equals(st)) ignore++;
                for (JsonElement te : arr(lt, "hasTasks")) {
                    tasks++;
                    if (status(team, "taskStatus").has(String.valueOf(lng(te.getAsJsonObject(), "id")))) tasksDone++;
                }
            }
        }
        return obj("finish", finish, "ingore", ignore, "total", total, "score", team == null ? 0 : lng(team, "score"),
                "lastTime", trip == null ? 0 : Math.max(0, parseDate(str(trip, "endTime")) - System.currentTimeMillis()) / 1000.0,
                "finishBaseTask", tasksDone, "totalBaseTask", tasks);
    }

    // ------------------------------------------------------------------ views

    private JsonObject userView(JsonObject u, boolean me) {
        JsonObject v = u.deepCopy();
        v.remove("password");
        v.remove("pwHash");
        v.remove("app");
        v.remove("collects");
        v.remove("stars");
        if (!v.has("nickName")) v.addProperty("nickName", str(u, "firstName"));
        if (!v.has("activated")) v.addProperty("activated", true);
        if (!v.has("authorities")) v.add("authorities", arrOf("ROLE_USER"));
        long id = lng(u, "id");
        v.add("userDetail", obj("id", id, "userId", id, "score", lng(u, "score"), "level", lng(u, "level"),
                "city", str(u, "city"), "birth", str(u, "birth"), "sourceType", "PHONE"));
        int count = 0;
        for (JsonObject t : trips.values()) if (teamOf(t, id) != null) count++;
        v.addProperty("countTrips", count);
        v.addProperty("countBadges", arr(seed, "badges").size());
        return v;
    }

    private JsonObject teamView(JsonObject team) {
        JsonObject v = new JsonObject();
        for (Map.Entry<String, JsonElement> e : team.entrySet()) {
            switch (e.getKey()) {
                case "members": case "answers": case "progress": case "ltStatus": case "taskStatus": case "trace":
                case "locations": case "tracks": case "storyGo": case "usedEquips": case "equips":
                    break;
                default:
                    v.add(e.getKey(), e.getValue());
            }
        }
        JsonArray members = new JsonArray();
        for (JsonElement id : arr(team, "members")) {
            JsonObject u = users.get(id.getAsLong());
            if (u != null) members.add(userView(u, false));
        }
        v.add("hasMembers", members);
        JsonObject leader = users.get(lng(team, "leaderId"));
        v.addProperty("leaderNickname", leader == null ? "" : str(leader, "firstName"));
        if (!v.has("teamMaxpeople")) v.addProperty("teamMaxpeople", 10);
        return v;
    }

    private JsonObject cacheFiles(long modelId) {
        for (JsonElement e : arr(seed, "cachefiles")) if (lng(e.getAsJsonObject(), "tripModelId") == modelId) return e.getAsJsonObject();
        return new JsonObject();
    }

    private JsonObject tripView(JsonObject t, long uid, boolean full) {
        JsonObject v = t.deepCopy();
        if (!full) v.remove("locationTasks");
        else v.add("locationTasks", ltListWithTasks(t, teamOf(t, uid)));
        JsonObject team = teamOf(t, uid);
        v.addProperty("myTeamId", team == null ? 0 : lng(team, "id"));
        if (team != null) v.add("myTeam", teamView(team));
        int joins = 0;
        JsonArray hasTeams = new JsonArray();
        for (JsonObject tm : teamsOf(t)) {
            joins += arr(tm, "members").size();
            if (full) hasTeams.add(teamView(tm));
        }
        v.addProperty("countJoins", joins);
        if (full) v.add("hasTeams", hasTeams);
        if (team != null) v.addProperty("finish", team.has("finished") && team.get("finished").getAsBoolean());
        return v;
    }

    private JsonArray ltList(JsonObject t, JsonObject team) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(t, "locationTasks")) {
            JsonObject lt = e.getAsJsonObject().deepCopy();
            lt.remove("hasTasks");
            lt.addProperty("status", ltStatus(e.getAsJsonObject(), team));
            // a point's clue (precondition task) answered by the team is no longer open
            String clue = lt.has("preconditionTask") && team != null ? str(status(team, "taskStatus"), String.valueOf(lng(lt.getAsJsonObject("preconditionTask"), "id"))) : "";
            if (!clue.isEmpty()) lt.getAsJsonObject("preconditionTask").addProperty("status", clue);
            lt.addProperty("size", arr(e.getAsJsonObject(), "hasTasks").size());
            out.add(lt);
        }
        return out;
    }

    private static JsonArray idAndStatus(JsonArray list) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            String st = str(o, "status");
            // type 1: a task answered for good (the task grid counts these to close a point)
            out.add(obj("id", lng(o, "id"), "status", st, "type", "finish".equals(st) || "ingore".equals(st) || "overswer".equals(st) ? 1 : 0));
        }
        return out;
    }

    private JsonArray ltListWithTasks(JsonObject t, JsonObject team) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(t, "locationTasks")) {
            JsonObject lt = e.getAsJsonObject().deepCopy();
            lt.addProperty("status", ltStatus(e.getAsJsonObject(), team));
            lt.add("hasTasks", taskList(e.getAsJsonObject(), team));
            out.add(lt);
        }
        return out;
    }

    private JsonArray taskList(JsonObject lt, JsonObject team) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(lt, "hasTasks")) {
            JsonObject task = e.getAsJsonObject().deepCopy();
            String st = team == null ? null : str(status(team, "taskStatus"), String.valueOf(lng(task, "id")));
            task.addProperty("status", st == null || st.isEmpty() ? "UNLOCK" : st);
            task.addProperty("myLocationTaskId", lng(lt, "id"));
            task.addProperty("locationTaskTitle", str(lt, "title"));
            out.add(task);
        }
        return out;
    }

    private String ltStatus(JsonObject lt, JsonObject team) {
        if (team != null) {
            String st = str(status(team, "ltStatus"), String.valueOf(lng(lt, "id")));
            if (!st.isEmpty()) return st;
        }
        return lt.has("status") ? str(lt, "status") : "unlock";
    }

    private boolean ltDone(JsonObject lt, JsonObject team) {
        for (JsonElement e : arr(lt, "hasTasks")) {
            if (!status(team, "taskStatus").has(String.valueOf(lng(e.getAsJsonObject(), "id")))) return false;
        }
        return true;
    }

    /** One team's line of a trace game's result: its fugitives (with who caught them) and trackers. */
    private JsonObject finishData(JsonObject team) {
        JsonObject tr = trace(team);
        JsonArray fugitives = new JsonArray();
        for (JsonElement e : arr(tr, "fugitives")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            JsonObject catcher = users.get(lng(f, "catchUserId"));
            f.addProperty("catchName", catcher == null ? "" : str(catcher, "firstName"));
            f.addProperty("catchImage", catcher == null ? "" : str(catcher, "avatar"));
            f.addProperty("countTrackers", arr(tr, "tracker").size());
            fugitives.add(f);
        }
        return obj("des", str(team, "description"), "teamId", lng(team, "id"), "teamName", str(team, "name"),
                "fugitives", fugitives, "trackers", arr(tr, "tracker"));
    }

    private JsonObject runningFugitive(JsonObject team) {
        for (JsonElement e : arr(trace(team), "fugitives")) if (lng(e.getAsJsonObject(), "status") == 0) return e.getAsJsonObject();
        return null;
    }

    private JsonObject traceData(JsonObject team, long uid) {
        JsonObject d = traceData(team);
        d.addProperty("myType", member(arr(trace(team), "fugitives"), uid) != null ? 1
                : member(arr(trace(team), "tracker"), uid) != null ? 2 : 0);
        JsonObject me = member(arr(trace(team), "tracker"), uid);
        d.addProperty("repair", me == null ? 0 : lng(me, "repair")); // the player's own repair state, not the trip's setting
        return d;
    }

    private JsonObject traceData(JsonObject team) {
        JsonObject tr = trace(team);
        JsonObject d = tr.deepCopy();
        d.remove("goIn");
        d.addProperty("id", lng(team, "id"));
        d.addProperty("teamId", lng(team, "id"));
        d.addProperty("tripId", lng(team, "tripId"));
        d.addProperty("teamMaxPeople", 10);
        d.addProperty("des", str(team, "description").isEmpty() ? str(team, "name") : str(team, "description"));
        JsonObject t = trips.get(lng(team, "tripId"));
        if (t != null && t.has("traceConfig")) merge(d, t.getAsJsonObject("traceConfig"));
        // A trip with an end date is played without trace-begin: its round runs the trip's own times.
        if (t != null && !d.has("endTime") && t.has("endTime")) {
            d.addProperty("startTime", str(t, "startTime"));
            d.addProperty("endTime", str(t, "endTime"));
        }
        return d;
    }

    private JsonArray equips(JsonObject team, boolean used) {
        JsonArray out = new JsonArray();
        if (team == null) return out;
        JsonObject counts = obj(team, used ? "usedEquips" : "equips");
        for (Map.Entry<String, JsonElement> e : counts.entrySet()) {
            JsonObject eq = equip(parseLong(e.getKey()));
            if (eq == null || e.getValue().getAsInt() <= 0) continue;
            JsonObject v = eq.deepCopy();
            v.addProperty("count", e.getValue().getAsInt());
            out.add(v);
        }
        return out;
    }

    // ------------------------------------------------------------------ messages

    private String localData(JsonObject team, long lt, long task, long uid, int score, String action, boolean over) {
        JsonObject u = users.get(uid);
        return GSON.toJson(obj("tripid", lng(team, "tripId"), "teamid", lng(team, "id"), "locationtaskid", lt, "basetaskid", task,
                "answeruser", u == null ? "" : str(u, "firstName"), "score", score, "action", action, "isTripOver", over,
                "isclue", false));
    }

    /** A /user/queue/TEAM message: the team and an "actiondata" with the lower-case action. */
    private String teamMessage(JsonObject team, String action, long uid) {
        String a = action == null ? "" : action.toUpperCase(java.util.Locale.ROOT);
        String act = a.equals("LEAVE") ? "leave" : a.equals("REMOVE") ? "remove" : a.equals("DISMISS") ? "dismiss"
                : a.equals("LEADER") ? "beleader" : a.equals("UPDATE") ? "teamupdate" : a.equals("FINISH") ? "tripfinish"
                : a.equals("INVITE") ? "invite" : "join";
        JsonObject u = users.get(uid);
        JsonObject leader = users.get(lng(team, "leaderId"));
        return GSON.toJson(obj("teamid", lng(team, "id"), "tripid", lng(team, "tripId"), "teamname", str(team, "name"),
                "leaderid", lng(team, "leaderId"), "leadername", leader == null ? "" : str(leader, "firstName"),
                "actiondata", obj("action", act, "userid", uid, "username", u == null ? "" : str(u, "firstName"),
                        "teamname", str(team, "name"), "score", lng(team, "score"))));
    }

    /** A /user/queue/TRACE message; the grab trips' actions carry the "manyFugitives_" prefix. */
    private String traceMessage(JsonObject team, String action, long uid) {
        JsonObject trip = trips.get(lng(team, "tripId"));
        boolean many = trip != null && lng(trip, "traceType") == 1;
        JsonObject tr = trace(team);
        JsonObject f = member(arr(tr, "fugitives"), uid);
        String act;
        switch (action) {
            case "JOIN": act = f != null ? "newfugitiver_join" : "newtracker_join"; break;
            case "GOIN": act = f != null ? "newfugitive_into" : "newtracker_into"; break;
            case "STATUS": act = many || f == null || lng(f, "status") <= 1 ? "tracecatchuser" : lng(f, "status") == 2 ? "tracefinishescape" : "tracefinishwrong"; break;
            case "MINE": act = "tracemine"; break;
            case "LOCK": act = "changeLocker"; break;
            case "REPAIR": act = "traceRepair"; break;
            case "MSG": act = "msgToTracker"; break;
            case "RESCUE": act = "rescue"; break;
            case "FINISH": act = many ? "finish_refresh_data" : "tracetripteamfinish"; break;
            default: act = action.toLowerCase(java.util.Locale.ROOT);
        }
        JsonObject u = users.get(uid);
        JsonObject catcher = f == null ? null : users.get(lng(f, "catchUserId")); // who caught the fugitive, if anyone
        String oid = str(f != null ? f : member(arr(tr, "tracker"), uid), "oid"); // the code name he chose at sign-up
        JsonObject who = obj("oid", oid, "username", u == null ? "" : str(u, "firstName"), "userid", uid,
                "avatar", u == null ? "" : str(u, "avatar"));
        JsonObject data = obj("action", (many ? "manyFugitives_" : "") + act, "userid", uid,
                "username", u == null ? "" : str(u, "firstName"), "oid", oid, "teamid", lng(team, "id"), "tripid", lng(team, "tripId"),
                "fugitive", f != null ? who : JsonNull.INSTANCE, "tracker", f == null ? who : JsonNull.INSTANCE,
                "trackerUsername", catcher == null ? "" : str(catcher, "firstName"), "trackerAvatar", catcher == null ? "" : str(catcher, "avatar"),
                "resultType", f == null ? 0 : lng(f, "status"));
        if (many && f != null && action.equals("STATUS")) {
            // a grab catch names its catcher and how many fugitives still run (none left: the trackers won)
            int running = 0;
            for (JsonElement e : arr(tr, "fugitives")) if (lng(e.getAsJsonObject(), "status") == 0) running++;
            data.add("tracker", obj("oid", str(member(arr(tr, "tracker"), lng(f, "catchUserId")), "oid"), "username", catcher == null ? "" : str(catcher, "firstName"),
                    "userid", lng(f, "catchUserId"), "avatar", catcher == null ? "" : str(catcher, "avatar")));
            data.addProperty("allFugitiveNum", running);
            data.addProperty("winnerObj", running == 0 ? "tracker" : "");
        }
        return GSON.toJson(obj("teamid", lng(team, "id"), "tripid", lng(team, "tripId"), "userid", uid, "actiondata", data));
    }

    /** Delivers to every member of the team except the sender (0: to all). */
    private void pushTeam(JsonObject team, String destination, String body, long except) {
        for (JsonElement id : arr(team, "members")) {
            if (id.getAsLong() != except) stomp.push(id.getAsLong(), destination, body);
        }
    }

    // ------------------------------------------------------------------ state helpers

    private JsonObject userByLogin(String login) {
        if (login == null || login.isEmpty()) return null;
        for (JsonObject u : users.values()) {
            if (login.equals(str(u, "login")) || login.equals(str(u, "phone"))) return u;
        }
        return null;
    }

    /** The login exchange: the server answers the BCrypt hash of the password, the app checks it. */
    private String passwordHash(JsonObject u) {
        if (!u.has("pwHash")) u.addProperty("pwHash", BCrypt.hashpw(str(u, "password"), BCrypt.gensalt(6)));
        return str(u, "pwHash");
    }

    /** testLogin sends a fresh BCrypt hash of the password the user typed. */
    private boolean passwordMatches(JsonObject u, String sentHash) {
        if (sentHash == null || !sentHash.startsWith("$2")) return false;
        if (!u.has("password")) return true; // only a hash is known (after a change): the app has checked it
        try {
            return BCrypt.checkpw(str(u, "password"), sentHash);
        } catch (Exception e) {
            return false;
        }
    }

    private void setPassword(JsonObject u, String plain) {
        u.addProperty("password", plain);
        u.remove("pwHash");
    }

    private boolean codeOk(String sessionId, String code) {
        String want = sessionId == null ? null : smsCodes.get(sessionId);
        return code != null && (code.equals(want) || code.equals(str(seed, "smsCode")));
    }

    /** The phone (as the app encoded it) an SMS code of this session was sent to, if the code is that session's. */
    private String sentTo(String sessionId, String code) {
        String want = sessionId == null ? null : smsCodes.get(sessionId);
        return want != null && want.equals(code) ? smsPhones.get(sessionId) : null;
    }

    /**
     * The app's encoding of a phone or password: Base64 over the alphabet its encoder builds when the
     * first offset is over 4, as getImageCode hands out (A-Z, +, a-k, 0-9, /, l-z).
     */
    private static String appDecode(String s) {
        if (s == null) return "";
        String app = "ABCDEFGHIJKLMNOPQRSTUVWXYZ+abcdefghijk0123456789/lmnopqrstuvwxyz";
        String std = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) b.append(app.indexOf(ch) < 0 ? ch : std.charAt(app.indexOf(ch)));
        try {
            return new String(java.util.Base64.getDecoder().decode(b.toString()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** A picture of the code's digits, drawn from 3x5 dot glyphs, as PNG. */
    private static byte[] captchaPng(String code) throws IOException {
        String[] glyphs = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
                "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
        int dot = 6;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage((code.length() * 4 + 1) * dot, 7 * dot,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, 0xFFFFFF);
        for (int i = 0; i < code.length(); i++) {
            String g = glyphs[code.charAt(i) - '0'];
            for (int k = 0; k < 15; k++) {
                if (g.charAt(k) != '1') continue;
                int x0 = (1 + i * 4 + k % 3) * dot, y0 = (1 + k / 3) * dot;
                for (int x = x0; x < x0 + dot; x++) for (int y = y0; y < y0 + dot; y++) img.setRGB(x, y, 0x2050A0);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private String newToken(JsonObject u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, lng(u, "id"));
        return t;
    }

    private String msgUrl(Call c) {
        return "ws://127.0.0.1:" + port() + "/websocket";
    }

    private String base(Call c) {
        String host = c.req.header("host");
        return "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/";
    }

    private String store(Call c, String type) {
        String name = UUID.randomUUID().toString().replace("-", "");
        String ct = c.req.header("content-type");
        byte[] data = c.req.body;
        String fileName = "file";
        if (ct != null && ct.startsWith("multipart/")) {
            String boundary = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
            Multipart part = Multipart.first(data, boundary);
            if (part != null) {
                data = part.data;
                fileName = part.fileName;
                ct = part.contentType;
            }
        }
        int dot = fileName.lastIndexOf('.');
        String key = (type == null || type.isEmpty() ? "file" : type.toLowerCase()) + "/" + name + (dot >= 0 ? fileName.substring(dot) : "");
        files.put(key, data);
        fileTypes.put(key, ct == null ? "application/octet-stream" : ct);
        return base(c) + "files/" + key;
    }

    /** Published trips; "attribute" COMMON or OFFICIAL (every other kind) from the argument or body; page/size. */
    private Object listTrips(Call c, String attribute) {
        if (attribute == null && !str(c.body(), "attribute").isEmpty()) attribute = str(c.body(), "attribute");
        int page = (int) c.ql("page");
        int size = c.q("size") == null ? Integer.MAX_VALUE : (int) c.ql("size");
        JsonArray out = new JsonArray();
        int index = 0;
        for (JsonObject t : sorted(trips)) {
            if (!"PUBLISH".equals(str(t, "status"))) continue;
            boolean common = "COMMON".equals(str(t, "attribute"));
            if ("COMMON".equals(attribute) && !common || "OFFICIAL".equals(attribute) && common) continue;
            if (attribute != null && !"COMMON".equals(attribute) && !"OFFICIAL".equals(attribute)
                    && !attribute.equals(str(t, "attribute"))) continue;
            if (index++ / Math.max(1, size) != page) continue;
            out.add(tripView(t, c.uid(), false));
        }
        return out;
    }

    private boolean follows(long userId, long toUserId) {
        for (JsonElement r : relations) {
            if (lng(r.getAsJsonObject(), "userId") == userId && lng(r.getAsJsonObject(), "toUserId") == toUserId) return true;
        }
        return false;
    }

    /** The trip comments whose key holds the value, newest first, as the comment lists read them. */
    private List<JsonObject> comments(String key, long value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : comments) {
            JsonObject cm = e.getAsJsonObject();
            if (lng(cm, key) != value) continue;
            JsonObject t = trips.get(lng(cm, "tripId")), u = users.get(lng(cm, "userId"));
            JsonObject v = merge(cm.deepCopy(), obj("tripTitle", str(t, "title"), "tripImg", str(t, "coverImg"),
                    "tripCommentCount", commentCount(lng(t, "id")), "userName", str(u, "firstName"),
                    "userAvatar", str(u, "avatar")));
            out.add(0, v);
        }
        return out;
    }

    private int commentCount(long tripId) {
        int n = 0;
        for (JsonElement e : comments) if (lng(e.getAsJsonObject(), "tripId") == tripId) n++;
        return n;
    }

    /** The page ("page" from 0, "size") of a list, where the app sends them; the whole list otherwise. */
    private static JsonArray page(Call c, List<JsonObject> items) {
        int size = c.q("size") == null ? Integer.MAX_VALUE : (int) Math.max(1, c.ql("size"));
        JsonArray out = new JsonArray();
        for (int i = (int) Math.min(Integer.MAX_VALUE, c.ql("page") * size); i < items.size() && out.size() < size; i++) out.add(items.get(i));
        return out;
    }

    private JsonObject newTeam(JsonObject trip, JsonObject leader, String name, int type) {
        long id = ids.incrementAndGet();
        long uid = leader == null ? 0 : lng(leader, "id");
        JsonObject team = obj("id", id, "name", name == null || name.isEmpty() ? "队伍" + id : name, "tripId", lng(trip, "id"),
                "leaderId", uid, "type", type, "test", type == 1, "score", 0, "createDate", iso(System.currentTimeMillis()),
                "members", new JsonArray());
        if (uid != 0) arr(team, "members").add(uid);
        teams.put(id, team);
        return team;
    }

    private void join(JsonObject team, long uid) {
        JsonArray m = arr(team, "members");
        if (!m.contains(new JsonPrimitive(uid))) m.add(uid);
        pushTeam(team, "/user/queue/TEAM", teamMessage(team, "JOIN", uid), uid);
    }

    private void resetProgress(JsonObject team) {
        for (String k : new String[]{"answers", "progress", "ltStatus", "taskStatus", "trace", "storyGo", "finished"}) team.remove(k);
        team.addProperty("score", 0);
    }

    private JsonObject teamOf(JsonObject trip, long uid) {
        if (trip == null || uid == 0) return null;
        for (JsonObject team : teamsOf(trip)) {
            if (arr(team, "members").contains(new JsonPrimitive(uid))) return team;
        }
        return null;
    }

    /** The user's own team for every common trip (the account's teamId), made when first asked for. */
    private JsonObject commonTeam(JsonObject u) {
        for (JsonObject team : teams.values()) {
            if (lng(team, "tripId") == 0 && lng(team, "leaderId") == lng(u, "id")) return team;
        }
        return newTeam(obj("id", 0), u, str(u, "firstName"), 0);
    }

    private List<JsonObject> teamsOf(JsonObject trip) {
        List<JsonObject> out = new ArrayList<>();
        if (trip == null) return out;
        for (JsonObject team : sorted(teams)) if (lng(team, "tripId") == lng(trip, "id")) out.add(team);
        return out;
    }

    private JsonObject findLt(long id) {
        for (JsonObject t : trips.values()) {
            for (JsonElement e : arr(t, "locationTasks")) if (lng(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject findLtOfTask(long taskId) {
        for (JsonObject t : trips.values()) {
            for (JsonElement e : arr(t, "locationTasks")) {
                for (JsonElement te : arr(e.getAsJsonObject(), "hasTasks")) {
                    if (lng(te.getAsJsonObject(), "id") == taskId) return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject findTask(long taskId) {
        JsonObject lt = findLtOfTask(taskId);
        if (lt == null) return null;
        for (JsonElement te : arr(lt, "hasTasks")) if (lng(te.getAsJsonObject(), "id") == taskId) return te.getAsJsonObject();
        return null;
    }

    private static Integer answerScore(JsonObject task, String answer) {
        if (task.has("taskAnswers") && task.get("taskAnswers").isJsonObject()) {
            JsonElement s = task.getAsJsonObject("taskAnswers").get(answer);
            return s == null ? null : s.getAsInt();
        }
        return answer != null && answer.equals(str(task, "answer")) ? (int) lng(task, "topScore") : null;
    }

    private JsonObject equip(long id) {
        for (JsonElement e : arr(seed, "equips")) if (lng(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        return null;
    }

    private void giveEquip(JsonObject team, long id) {
        JsonObject eq = obj(team, "equips");
        String k = String.valueOf(id);
        eq.addProperty(k, (eq.has(k) ? eq.get(k).getAsInt() : 0) + 1);
    }

    private void useEquip(JsonObject team, long id) {
        JsonObject eq = obj(team, "equips");
        String k = String.valueOf(id);
        if (eq.has(k) && eq.get(k).getAsInt() > 0) eq.addProperty(k, eq.get(k).getAsInt() - 1);
        JsonObject used = obj(team, "usedEquips");
        used.addProperty(k, (used.has(k) ? used.get(k).getAsInt() : 0) + 1);
    }

    private JsonObject progress(JsonObject team) {
        return obj(team, "progress");
    }

    private JsonObject status(JsonObject team, String key) {
        return obj(team, key);
    }

    private JsonArray answersOf(JsonObject team) {
        return team == null ? new JsonArray() : arr(team, "answers");
    }

    private JsonObject trace(JsonObject team) {
        JsonObject tr = obj(team, "trace");
        for (String k : new String[]{"tracker", "fugitives", "mines", "lockTrackerList"}) arr(tr, k);
        if (!tr.has("status")) tr.addProperty("status", 0);
        return tr;
    }

    private JsonObject userOr(Call c) {
        JsonObject u = c.user();
        return u == null ? new JsonObject() : u;
    }

    private static JsonObject member(JsonArray list, long uid) {
        for (JsonElement e : list) if (lng(e.getAsJsonObject(), "userId") == uid) return e.getAsJsonObject();
        return null;
    }

    private static void removeMember(JsonArray list, long uid) {
        for (int i = list.size() - 1; i >= 0; i--) if (lng(list.get(i).getAsJsonObject(), "userId") == uid) list.remove(i);
    }

    private static void removeById(JsonArray list, long id) {
        for (int i = list.size() - 1; i >= 0; i--) if (lng(list.get(i).getAsJsonObject(), "id") == id) list.remove(i);
    }

    private static List<JsonObject> sorted(Map<Long, JsonObject> map) {
        List<Long> keys = new ArrayList<>(map.keySet());
        java.util.Collections.sort(keys);
        List<JsonObject> out = new ArrayList<>();
        for (Long k : keys) {
            JsonObject o = map.get(k);
            if (o != null) out.add(o);
        }
        return out;
    }

    // ------------------------------------------------------------------ JSON helpers

    private static JsonObject ok() {
        return obj("success", true, "code", 0, "errorCode", 0, "error_code", 0, "message", "", "data", new JsonObject());
    }

    private static JsonObject notLoggedIn() {
        return obj("errorCode", -1, "message", "用户还没有登录");
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    private static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        return new JsonPrimitive(String.valueOf(v));
    }

    private static JsonArray arrOf(Object... vs) {
        JsonArray a = new JsonArray();
        for (Object v : vs) a.add(el(v));
        return a;
    }

    /** The array under key, created when missing. */
    private static JsonArray arr(JsonObject o, String key) {
        if (o == null) return new JsonArray();
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            o.add(key, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    /** The object under key, created when missing. */
    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonObject()) {
            JsonObject n = new JsonObject();
            o.add(key, n);
            return n;
        }
        return e.getAsJsonObject();
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue());
        return into;
    }

    private static String str(JsonObject o, String key) {
        if (o == null) return "";
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long lng(JsonObject o, String key) {
        if (o == null) return 0;
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return 0;
        try {
            return e.getAsLong();
        } catch (Exception x) {
            return parseLong(e.getAsString());
        }
    }

    private static long parseLong(String s) {
        if (s == null) return 0;
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static double parseDouble(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String iso(long millis) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(millis));
    }

    private static long parseDate(String s) {
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US);
            f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            return f.parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Distance between two "lat-lng" points. */
    private static double meters(String p, String q) {
        String[] a = p.split("-"), b = q.split("-");
        double lat1 = Math.toRadians(parseDouble(a[0])), lat2 = Math.toRadians(parseDouble(b[0]));
        double dLat = lat2 - lat1, dLon = Math.toRadians(parseDouble(b[1]) - parseDouble(a[1]));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The first file part of a multipart/form-data body. */
    private static final class Multipart {
        byte[] data;
        String fileName = "file";
        String contentType = "application/octet-stream";

        static Multipart first(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int headStart = pos + delim.length + 2;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
                if (headEnd < 0) return null;
                String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
                int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
                if (next < 0) return null;
                if (head.contains("filename=")) {
                    Multipart p = new Multipart();
                    p.data = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
                    Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                    if (fm.find()) p.fileName = fm.group(1);
                    Matcher cm = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
                    if (cm.find()) p.contentType = cm.group(1);
                    return p;
                }
                pos = next + 2;
            }
            return null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
