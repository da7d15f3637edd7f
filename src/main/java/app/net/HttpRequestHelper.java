/*
 * Builds the app's server calls as a relative path or absolute URL plus an optional body and
 * headers, then routes all of them through doRequest. doRequest picks the HTTP verb from an action
 * type, adds session headers, assigns a numeric request id and hands the call to HttpHelper.
 * Replies come back through onResponse and onError, which find the ApiCallback stored under that
 * id, run the login chain (login, testLogin, account, user-client-infos) or the signed-out check,
 * and then deliver the result. One shared instance holds the callback map, the last request kept
 * for replay and the pending login credentials. The server URLs are static and are chosen once,
 * when that instance is built.
 */
package app.net;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.AppConstants;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.PwdCrypto;
import cn.com.elnetor.app.itasktour.util.SpManager;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import app.http.HttpHelper;

/**
 * Implements HttpHelper.Callback2 so that HttpHelper reports each dispatched request back to
 * onResponse or onError with the request id handed out by doRequest. That id links a reply to its
 * caller's ApiCallback, and callers get it back as the return value of each request method.
 */
public class HttpRequestHelper implements HttpHelper.Callback2 {

    /**
     * Endpoints with a scheme are used as they are by doRequest, while bare paths such as the
     * error-log ones below get baseUrl prepended. The constructor may overwrite baseUrl and the
     * absolute location URLs according to the saved server choice.
     */
    public static String locationSetUrl = "https://lbs.mapgame.example/gaodeapi/setuserlocation";
    public static String teamLocationsUrl = "https://lbs.mapgame.example/gaodeapi/getteamuserslocation";
    public static String locationSetFallbackUrl = "https://lbs.mapgame.example/gaodeapi/setuserlocation";
    public static String teamLocationsFallbackUrl = "https://lbs.mapgame.example/gaodeapi/getteamuserslocation";
    public static String errorLogUrl = "api/mobile/saveMobileErrorLog/android";
    public static String errorLogUnityUrl = "api/mobile/saveMobileErrorLog/android_unity";
    public static String teamUserTrackUrl = "https://lbs.mapgame.example/gaodeapi/getteamoneusertrack";
    public static String teamUserDistanceUrl = "https://lbs.mapgame.example/gaodeapi/getteamoneuserdistance";
    public static String finishTripTeamUrl = "api/mobile/manyFugitives/trace-finish-trip-team";
    public static String traceTeamInfoUrl = "api/mobile/getTraceTeamInfo";
    public static String finishStealthUrl = "api/mobile/manyFugitives/finish-stealth";
    /**
     * Prefix for every relative path. onResponse and onError also strip it from the reply URL to
     * recover the relative path they branch on. Paths are appended directly with no separator, so
     * it has to end with a slash.
     */
    public static String baseUrl = "https://v3.service.example/";
    public static String imageBaseUrl = "https://image.mapgame.example";
    public static String ossEndpoint = "https://oss-cn-shanghai.aliyuncs.com";
    /**
     * Source of request ids. It starts at 0 and is incremented before use, so the first id is 1
     * and 0 stays free to mean that no request was sent.
     */
    private static AtomicInteger requestCounter = new AtomicInteger(0);
    /**
     * Created eagerly while the class is initialised. Static initialisers run in textual order and
     * this line comes after the URL fields, so the constructor's overrides replace the defaults
     * above rather than being replaced by them.
     */
    private static HttpRequestHelper instance = new HttpRequestHelper();
    /**
     * actionType through lastCallback remember the most recent request, except the exact account,
     * user-client-infos and syncCheck paths. onResponse resends it when an account or client-info
     * reply arrives with no callback registered.
     */
    private int actionType = -1;
    private String lastPath = null;
    private Object lastBody = null;
    private Map<String, String> lastHeaders = null;
    private ApiCallback lastCallback = null;
    private Map<Integer, String> pathsByActionId = new HashMap<>();
    /**
     * Maps each request id to the caller's callback until a reply, an error or a login-chain step
     * removes it. It is a concurrent map because entries are added by doRequest, read by the
     * main-looper timeout and reached from the login worker thread as well as from the response
     * callbacks.
     */
    private Map<Integer, ApiCallback> callbacksByActionId;
    /**
     * Credentials from login(), held until the account or client-info step saves them to SpManager
     * and nulls them. The login reply handler also reads password to check the returned token.
     */
    private String account, password;

    /**
     * Reads the CUSTOMSERVERTYPE setting once. "1" restores the default hosts, and "2" switches
     * baseUrl and the location URLs to a second set of hosts. "3" takes baseUrl from the
     * CUSTOMSERVER setting and uses the same location hosts as "2". Any other value leaves the
     * field defaults. The static fields are changed here, so the choice lasts for the life of the
     * process.
     */
    private HttpRequestHelper() {
        String server = SpManager.getInstance().getSetting("CUSTOMSERVERTYPE");
        if ("1".equals(server)) {
            baseUrl = "https://v3.service.example/";
            locationSetUrl = "https://lbs.mapgame.example/gaodeapi/setuserlocation";
            teamLocationsUrl = "https://lbs.mapgame.example/gaodeapi/getteamuserslocation";
            locationSetFallbackUrl = "https://lbs.mapgame.example/gaodeapi/setuserlocation";
            teamLocationsFallbackUrl = "https://lbs.mapgame.example/gaodeapi/getteamuserslocation";
            teamUserTrackUrl = "https://lbs.mapgame.example/gaodeapi/getteamoneusertrack";
            teamUserDistanceUrl = "https://lbs.mapgame.example/gaodeapi/getteamoneuserdistance";
        } else if ("2".equals(server)) {
            baseUrl = "https://deve.service.example/";
            locationSetUrl = "https://test1.mapgame.example/gaodeapi/setuserlocation";
            teamLocationsUrl = "https://test1.mapgame.example/gaodeapi/getteamuserslocation";
            locationSetFallbackUrl = "https://test1.mapgame.example/gaodeapi/setuserlocation";
            teamLocationsFallbackUrl = "https://test1.mapgame.example/gaodeapi/getteamuserslocation";
            teamUserTrackUrl = "https://test1.mapgame.example/gaodeapi/getteamoneusertrack";
            teamUserDistanceUrl = "https://test1.mapgame.example/gaodeapi/getteamoneuserdistance";
        } else if ("3".equals(server)) {
            baseUrl = SpManager.getInstance().getSetting("CUSTOMSERVER");
            locationSetUrl = "https://test1.mapgame.example/gaodeapi/setuserlocation";
            teamLocationsUrl = "https://test1.mapgame.example/gaodeapi/getteamuserslocation";
            locationSetFallbackUrl = "https://test1.mapgame.example/gaodeapi/setuserlocation";
            teamLocationsFallbackUrl = "https://test1.mapgame.example/gaodeapi/getteamuserslocation";
            teamUserTrackUrl = "https://test1.mapgame.example/gaodeapi/getteamoneusertrack";
            teamUserDistanceUrl = "https://test1.mapgame.example/gaodeapi/getteamoneuserdistance";
        }
        // Assigned here rather than at the declaration; the constructor finishes before
        // getInstance can return, so the map exists before the first doRequest.
        callbacksByActionId = new ConcurrentHashMap<>();
    }

    /**
     * Returns the single shared instance and also wraps the id counter. Once the counter has
     * reached Integer.MAX_VALUE it is set back to 0, so the next id handed out after this call is
     * 1 again.
     */
    public static HttpRequestHelper getInstance() {
        if (requestCounter.get() == Integer.MAX_VALUE) {
            requestCounter.set(0);
        }

        return instance;
    }

    /**
     * incrementAndGet is atomic on its own, and the synchronized modifier also serialises id
     * allocation on this instance. Example: a counter at 41 yields 42 for this request.
     */
    private synchronized int nextActionId() {
        return requestCounter.incrementAndGet();
    }

    /**
     * URL-encodes a query value as UTF-8, so "a b&c" becomes "a+b%26c". A null value stays null,
     * which string concatenation in the callers turns into the text null. If the charset were
     * rejected, the raw value would be returned unencoded.
     */
    private static String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * GET of the user's trip list; the flag decides whether the caller's onRequest hook is asked
     * to show progress.
     */
    public int getUserTripList(boolean ignore, ApiCallback callback) {
        return doRequest(1, "api/mobile/trips/user-trip/all", null, null, ignore, callback);
    }

    /**
     * Builds a JSON body with type, name from subId, teamType from subType, image and ibeacon,
     * then POSTs it to the multi-fugitive join path with team id before trip id. A JSONException
     * while filling the body is only printed, and the fields set so far are still sent.
     */
    public int joinTraceTeamByType(long tripId, long teamId, int type, int subType, String subId, String qrcodeImage, String deviceId, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = "api/mobile/manyFugitives/trace-select-type-join/" + teamId + "/" + tripId;
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("type", type);
            bodyJson.put("name", subId);
            bodyJson.put("teamType", subType);
            bodyJson.put("image", qrcodeImage);
            bodyJson.put("ibeacon", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestWithHeaders(1, path, bodyJson.toString(), headers, callback);
    }

    /**
     * GET that finishes the trace for the whole trip; only the trip id goes into the path.
     */
    public int finishTrace(TripBean bean, ApiCallback callback) {
        String path = "api/mobile/trace-finish-trip/" + bean.getId();
        return doRequest(0, path, null, null, true, callback);
    }


    /**
     * listId travels as the updateTime request header, not in the path. The n=1 query flag is
     * fixed and progress display is off.
     */
    public int getTeamTaskListStatus(TripBean trip, long taskId, TeamInfoBean team, long listId, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("updateTime", String.valueOf(listId));
        String path = "api/mobile/base-tasks/listAndStatus/" + trip.getId() + "/" + taskId + "/" + team.getId() + "?n=1";
        return doRequest(0, path, null, headers, false, callback);
    }

    /**
     * POST with no body or headers; doRequest replaces the null headers with a fresh map holding
     * only the session headers.
     */
    public int beginFugitiveTrace(TripBean trip, ApiCallback callback) {
        String path = "api/mobile/manyFugitives/trace-begin/" + trip.getId();
        return requestNoHeaders(1, path, null, callback);
    }

    /**
     * POST with the result type and tracker id appended to the query string as decimal text.
     */
    public int lockTracker(TripBean trip, TeamInfoBean team, int resultType, long lockTracker, ApiCallback callback) {
        String path = "api/mobile/trace-lock-tracker/" + team.getId() + "/" + trip.getId() + "?type=" + resultType + "&lockTracker=" + lockTracker;
        return doRequest(1, path, null, null, true, callback);
    }

    /**
     * POSTs the trip and team ids as JSON; withLocation is passed straight through as the
     * progress-display flag.
     */
    public int syncTeamTaskProgress(TripBean trip, TeamInfoBean team, boolean withLocation, ApiCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("tripId", trip.getId());
            body.put("teamId", team.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = "api/mobile/team-task-progresses/sync";

        return doRequest(1, path, body.toString(), headers, withLocation, callback);
    }

    /**
     * POST with no body; requestWithHeaders fixes the progress flag to false.
     */
    public int startFugitiveGoIn(long tripId, long teamId, ApiCallback callback) {
        String path = "api/mobile/manyFugitives/traceStartGoIn/" + tripId + "/" + teamId;
        return requestWithHeaders(1, path, null, null, callback);
    }


    /**
     * POST with the position and serverPoint in the query string. Doubles use Java's default
     * formatting, so 31.5 stays 31.5 but 0.0001 is written as 1.0E-4.
     */
    public int reportTraceMine(TripBean trip, TeamInfoBean team, String fugitiveId, double lat, double lon, String serverPoint, ApiCallback callback) {
        String path = "api/mobile/trace-mine/" + team.getId() + "/" + trip.getId() + "/" + fugitiveId + "?lat=" + lat + "&lon=" + lon + "&serverPoint=" + serverPoint;
        return doRequest(1, path, null, null, true, callback);
    }

    /**
     * GET on the absolute distance endpoint; because the path starts with a scheme, doRequest
     * sends it without prefixing baseUrl.
     */
    public int getTeamOneUserDistance(long tripId, long userId, long teamId, ApiCallback callback) {
        String path = teamUserDistanceUrl + "?tripid=" + tripId + "&userid=" + userId + "&teamid=" + teamId;

        return doRequest(0, path, null, null, true, callback);
    }

    public int getFugitiveTeamStatus(long teamId, long tripId, ApiCallback callback) {
        String path = "api/mobile/manyFugitives/trace-team-status/" + tripId + "/" + teamId;
        return doRequest(0, path, null, null, true, callback);
    }

    /**
     * POST with a JSON body holding only equipId; team id precedes trip id in the path.
     */
    public int repairTraceEquip(TripBean trip, TeamInfoBean team, String equipId, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");

        String path = "api/mobile/trace-repair/" + team.getId() + "/" + trip.getId();

        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("equipId", equipId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return doRequest(1, path, bodyJson.toString(), headers, true, callback);
    }

    /**
     * GET of the finish ranking, with trip id before team id.
     */
    public int getTripFinishRank(TripBean trip, TeamInfoBean team, ApiCallback callback) {
        String path = "api/mobile/trips/finish/rank/new/" + trip.getId() + "/" + team.getId();
        return doRequest(0, path, null, null, true, callback);
    }

    /**
     * POST with the equipment id in the path and the position in the query, lon first and lat
     * second.
     */
    public int useFugitiveEquip(TripBean trip, TeamInfoBean team, int id, double lon, double lat, ApiCallback callback) {
        String path = "api/mobile/manyFugitives/trace-use-equip/" + team.getId() + "/" + trip.getId() + "/" + id + "?lon=" + lon + "&lat=" + lat;
        return doRequest(1, path, null, null, true, callback);
    }

    /**
     * Same body as joinTraceTeamByType, aimed at the plain trace join path instead of the
     * multi-fugitive one.
     */
    public int joinTraceType(long tripId, long teamId, int type, int subType, String subId, String qrcodeImage, String deviceId, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = "api/mobile/trace-select-type-join/" + teamId + "/" + tripId;
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("type", type);
            bodyJson.put("name", subId);
            bodyJson.put("teamType", subType);
            bodyJson.put("image", qrcodeImage);
            bodyJson.put("ibeacon", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestWithHeaders(1, path, bodyJson.toString(), headers, callback);
    }

    /**
     * POST with no body; the JSON content headers are sent even though nothing follows them.
     */
    public int getImageCode(ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = "api/mobile/getImageCode";
        return requestWithHeaders(1, path, null, headers, callback);
    }

    /**
     * GET to the fallback location URL with every value appended unencoded. props is written
     * through JSONObject.toString, so its braces and quotes go into the query as they are. When
     * the device is offline, doRequest reports this path through onBadNetwork instead of
     * onRequest.
     */
    public int setUserLocation(long tripid, long teamid, long userid, String headurl, long createtime, String latitude, String longitude, JSONObject props, ApiCallback callback) {
        String path = locationSetFallbackUrl + "?tripid=" + tripid + "&teamid=" + teamid + "&userid=" + userid + "&headurl=" + headurl + "&createtime=" + createtime + "&latitude=" + latitude
                + "&longitude=" + longitude + "&props=" + props;
        return doRequest(0, path, null, null, true, callback);
    }

    /**
     * POST that begins the plain trace, with no headers and no body.
     */
    public int beginTrace(TripBean trip, ApiCallback callback) {
        String path = "api/mobile/trace-begin/" + trip.getId();
        return requestNoHeaders(1, path, null, callback);
    }

    /**
     * GET checking a beacon id for the trip; the query key keeps the server's spelling.
     */
    public int isHadIBeacon(long tripId, String ibeacon, ApiCallback callback) {
        String path = "api/mobile/isHadIBeacom/" + tripId + "?ibeacom=" + ibeacon;
        return doRequest(0, path, null, null, true, callback);
    }

    /**
     * POST with no body that starts the team's entry into the plain trace.
     */
    public int startGoInTrace(long tripId, long teamId, ApiCallback callback) {
        String path = "api/mobile/traceStartGoIn/" + tripId + "/" + teamId;
        return requestWithHeaders(1, path, null, null, callback);
    }


    public int getLocationTaskScore(TripBean trip, TeamInfoBean team, long ltId, ApiCallback callback) {
        String path = "api/mobile/location-tasks/getLocationTaskScore/" + team.getId() + "/" + trip.getId() + "/" + ltId;
        return doRequest(0, path, null, null, true, callback);
    }

    /**
     * GET through requestWithHeaders, so no progress display.
     */
    public int isHadFugitive(long tripId, ApiCallback callback) {
        String path = "api/mobile/isHadFugitive/" + tripId;
        return requestWithHeaders(0, path, null, null, callback);
    }

    /**
     * Returns 0 without sending anything when either bean is null, the same value doRequest
     * returns when offline. The acting user's id is read from UserInfoBean at call time.
     */
    public int teamAction(String action, TeamInfoBean team, TripBean trip, ApiCallback callback) {
        if (trip == null || team == null) {
            return 0;
        }
        String path = "api/mobile/teams/action?type=" + action + "&id=" + team.getId() + "&tripId=" + trip.getId() + "&userId=" + UserInfoBean.getMyInfo().getId();
        return doRequest(1, path, null, null, true, callback);
    }

    /**
     * taskId is sent as the updateTime header, in the same way getTeamTaskListStatus uses its list
     * id.
     */
    public int getLocationTaskListStatus(TripBean trip, TeamInfoBean team, long taskId, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("updateTime", String.valueOf(taskId));
        String path = "api/mobile/location-tasks/listAndStatus/" + trip.getId() + "/" + team.getId();
        return doRequest(0, path, null, headers, true, callback);
    }

    /**
     * Turns a full URL back into a relative path. A URL on the fixed http host and port checked
     * here is first rewritten onto baseUrl, and then baseUrl.length() characters are cut from the
     * front. The input must therefore start with baseUrl after the rewrite. The result is POSTed
     * with JSON headers.
     */
    public int getByUrl(String path, ApiCallback callback) {
        if (path.contains("http://v3.service.example:8888/")) {
            path = path.replace("http://v3.service.example:8888/", baseUrl);
        }
        String endPoint = path;
        endPoint = endPoint.substring(HttpRequestHelper.baseUrl.length());
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        return requestWithHeaders(1, endPoint, null, headers, callback);
    }


    /**
     * GET of the plain trace team status, with trip id before team id.
     */
    public int getTraceTeamStatus(long teamId, long tripId, ApiCallback callback) {
        String path = "api/mobile/trace-team-status/" + tripId + "/" + teamId;
        return doRequest(0, path, null, null, true, callback);
    }

    /**
     * GET of the next base task with progress display off.
     */
    public int getNextBaseTask(TripBean trip, long taskId, TeamInfoBean team, ApiCallback callback) {
        String path = "api/mobile/base-tasks/next/" + trip.getId() + "/" + taskId + "/" + team.getId();
        return doRequest(0, path, null, null, false, callback);
    }

    /**
     * POST with no body that moves the team's task progress back to the map view.
     */
    public int quitLocationTask(TripBean trip, TeamInfoBean team, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = "api/mobile/team-task-progresses/go-map/" + trip.getId() + "/" + team.getId();
        return doRequest(1, path, null, headers, true, callback);
    }

    /**
     * POST using the plain trace equipment path; the query order is lon then lat.
     */
    public int useTraceEquip(TripBean trip, TeamInfoBean team, int equipId, double lon, double lat, ApiCallback callback) {
        String path = "api/mobile/trace-use-equip/" + team.getId() + "/" + trip.getId() + "/" + equipId + "?lon=" + lon + "&lat=" + lat;
        return doRequest(1, path, null, null, true, callback);
    }

    /**
     * GET of another user's account. Its path starts with api/mobile/account, so doRequest forces
     * the progress flag on even though requestWithHeaders passes false. It is not an exact match,
     * so it is still recorded for replay.
     */
    public int getOtherAccount(long userId, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = "api/mobile/account/other/" + userId;
        return requestWithHeaders(0, path, null, null, callback);
    }

    /**
     * POST with neither body nor extra headers.
     */
    public int logout(ApiCallback callback) {
        String path = "api/mobile/logout";
        return requestWithHeaders(1, path, null, null, callback);

    }

    /**
     * Same query as setUserLocation but on the primary location URL; doRequest's offline check
     * singles out both URLs.
     */
    public int setUserLocationByUrl(long tripid, long teamid, long userid, String headurl, long createtime, String latitude, String longitude, JSONObject props, ApiCallback callback) {
        String path = locationSetUrl + "?tripid=" + tripid + "&teamid=" + teamid + "&userid=" + userid + "&headurl=" + headurl + "&createtime=" + createtime + "&latitude=" + latitude
                + "&longitude=" + longitude + "&props=" + props;
        return doRequest(0, path, null, null, true, callback);
    }

    /**
     * GET on the absolute track endpoint with trip, user and team ids.
     */
    public int getTeamOneUserTrack(long tripId, long userId, long teamId, ApiCallback callback) {
        String path = teamUserTrackUrl + "?tripid=" + tripId + "&userid=" + userId + "&teamid=" + teamId;

        return doRequest(0, path, null, null, true, callback);
    }


    /**
     * Starts the login chain. The account and password are kept in fields for the reply handler,
     * and loginState is set to 1 up front. With a non-empty access token the password step is
     * skipped: the token is stored and the account is fetched directly. Otherwise only the login
     * name goes into the JSON body, and the password is checked later in onResponse against the
     * token the server returns.
     */
    public int login(String account, String pwd, String access_token, ApiCallback callback) {
        String path = "api/mobile/login";
        Map<String, String> headers;
        JSONObject bodyObj = new JSONObject();
        try {
            bodyObj.put("login", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.account = account;
        this.password = pwd;
        AppConfig.getInstance().loginState = 1;
        if (access_token != null && !access_token.equals("")) {//已有access_token，直接获取账号信息
            CommonUtil.setAccessToken(access_token);
            return getAccount(callback);
        } else {
            String body = bodyObj.toString();
            byte[] postData = body.getBytes();
            headers = new HashMap<>();
            headers.put("Content-Type", "application/json;charset=UTF-8");
            headers.put("Accept", "application/json");
            // Content-Length is the getBytes() length in the platform default charset, which on
            // Android is UTF-8 and so matches the declared charset.
            headers.put("Content-Length", postData.length + "");
            return requestWithHeaders(1, path, body, headers, callback);
        }
    }


    /**
     * PUT (action type 2) of the settings JSON as given, keyed by the team id in the path.
     */
    public int updateTeam(TripBean mTripBean, TeamInfoBean team, JSONObject liveSettings, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        String body = liveSettings.toString();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");

        String path = "api/mobile/teams/update/" + team.getId();
        return requestWithHeaders(2, path, body, headers, callback);
    }


    /**
     * POST with team and trip ids in the query string and no body.
     */
    public int getQiniuToken(long tripId, long teamId, ApiCallback callback) {
        String path = "api/mobile/getQiniuToken?teamId=" + teamId + "&tripId=" + tripId;
        return doRequest(1, path, null, null, true, callback);
    }


    /**
     * POST of a caller-built JSON string; progress display is off.
     */
    public int uploadArData(String body, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("Accept", "application/json");
        String path = "api/mobile/gather/ardata";
        return doRequest(1, path, body, headers, false, callback);
    }

    /**
     * PUT of the caller's JSON to the user's info path.
     */
    public int updateUserInfo(long userId, JSONObject body, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        String jsonBody = body.toString();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = "api/mobile/usersinfo/" + userId;
        return requestWithHeaders(2, path, jsonBody, headers, callback);
    }


    public int getTripRemainTime(long userId, ApiCallback callback) {
        String path = "api/mobile/trips/remain/" + userId;
        return requestWithHeaders(0, path, null, null, callback);
    }

    public int sendMsgToTracker(TripBean trip, TeamInfoBean team, ApiCallback callback) {
        String path = "api/mobile/msgToTracker/" + team.getId() + "/" + trip.getId();
        return doRequest(1, path, null, null, true, callback);
    }


    /**
     * POSTs device and app details. doRequest forces progress on for this path and leaves it out
     * of the replay record, and onResponse treats its reply as the last step of the login chain.
     */
    public int uploadClientInfo(JSONObject bodyJson, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        String body = bodyJson.toString();
        byte[] postData = body.getBytes();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("Content-Length", postData.length + "");
        String path = "api/mobile/user-client-infos";
        return requestWithHeaders(1, path, body, headers, callback);
    }

    /**
     * GET of one page of spatial maps; query is URL-encoded, so a null query is sent as the text
     * null.
     */
    public int getSpatialMaps(int page, int size, String query, ApiCallback callback) {
        String path = "api/mobile/spatialmap/maps?page=" + page + "&size=" + size + "&query=" + encode(query);
        return doRequest(0, path, null, null, false, callback);
    }

    /**
     * POST that renames a map; the new name is URL-encoded into the query and no body is sent.
     */
    public int updateMapName(long mapId, String name, boolean showProgress, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = "api/mobile/spatialmap/updatename/" + mapId + "?name=" + encode(name);
        return doRequest(1, path, null, headers, showProgress, callback);
    }

    /**
     * POSTs the given object as the body with type in the query; no Content-Type header is added
     * here.
     */
    public int postFile(Object file, String type, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        String path = "api/mobile/postfile?type=" + type;
        return requestWithHeaders(1, path, file, headers, callback);
    }

    /**
     * GET recording the user's answer, with trip, team and task ids in the path.
     */
    public int answerBaseTask(TripBean trip, TeamInfoBean team, long taskId, ApiCallback callback) {
        String path = "api/mobile/base-tasks/userAnswer/" + trip.getId() + "/" + team.getId() + "/" + taskId;
        return doRequest(0, path, null, null, true, callback);
    }


    /**
     * POST of a third-party login body. A successful reply is handled in onResponse, which stores
     * the returned token, cookie and message URL and then fetches the account.
     */
    public int otherLogin(JSONObject bodyJson, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        String body = bodyJson.toString();
        byte[] postData = body.getBytes();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("Content-Length", postData.length + "");
        String path = "api/mobile/userLogin/otherLogin";
        return requestWithHeaders(1, path, body, headers, callback);
    }

    /**
     * POSTs a JSON array body of beacon records with progress display on.
     */
    public int saveTraceIbeacons(JSONArray ibeacons, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = "api/mobile/saveTraceIbeacons";
        return doRequest(1, path, ibeacons.toString(), headers, true, callback);
    }

    public int getBaseTaskFinishStatus(long tripId, long teamId, long taskId, ApiCallback callback) {
        String path = "api/mobile/base-task-finishstatus/" + tripId + "/" + teamId + "/" + taskId;
        return doRequest(0, path, null, null, true, callback);
    }

    /**
     * GET of cache files with a fixed t, ai and n query. The u parameter is added only when uId is
     * non-null, not the literal text null and not empty. Example: now=1000 and uId "7" gives
     * api/mobile/cachefiles?t=1000&ai=1&n=1&u=7, while uId "null" leaves u off.
     */
    public int getCacheFiles(long now, String uId, ApiCallback callback) {
        String parms = "?t=" + now + "&ai=1&n=1";
        String path = "api/mobile/cachefiles" + parms;
        if (uId != null && !"null".equals(uId) && !"".equals(uId)) {
            path = path + "&u=" + uId;
            return doRequest(0, path, null, null, false, callback);
        }
        return doRequest(0, path, null, null, false, callback);
    }


    public int getUserPushMessages(long userId, ApiCallback callback) {
        String path = "api/mobile/user-push-messages/" + userId;
        return doRequest(0, path, null, null, true, callback);
    }

    public int getTaskStoryGo(long tripId, long teamId, ApiCallback callback) {
        String path = "api/mobile/story/getTaskStoryGo?tripId=" + tripId + "&teamId=" + teamId;
        return doRequest(0, path, null, null, true, callback);
    }

    /**
     * GET of the compound id for the trip and team.
     */
    public int queryCompoundId(long tripId, long teamId, ApiCallback callback) {
        String path = "api/mobile/base-tasks/querycompoundid/" + tripId + "/" + teamId;
        return doRequest(0, path, null, null, true, callback);
    }

    /**
     * POST with no body.
     */
    public int writeOff(ApiCallback callback) {
        String path = "api/mobile/writeOff";
        return requestWithHeaders(1, path, null, null, callback);
    }

    /**
     * GET of finished-trip team data; isScore goes out as the type parameter.
     */
    public int getTripTeamData(TripBean bean, String teamId, int isScore, ApiCallback callback) {
        String path = "api/mobile/trips/finish/team-data?tripId=" + bean.getId() + "&teamId=" + teamId + "&type=" + isScore;
        return requestWithHeaders(0, path, null, null, callback);
    }


    /**
     * POST with every value in the query; subId is sent as storyId and storyTaskType as status.
     */
    public int recordTaskStoryGo(long tripId, long teamId, long tmId, long ltId, long taskId, String subId, int storyTaskType, ApiCallback callback) {
        String path = "api/mobile/story/recordTaskStoryGo?tripId=" + tripId + "&teamId=" + teamId + "&tmId=" + tmId + "&ltId=" + ltId + "&taskId=" + taskId + "&storyId=" + subId + "&status=" + storyTaskType;
        return doRequest(1, path, null, null, true, callback);
    }

    /**
     * GET of the team named by myTeamId with JSON headers.
     */
    public int getTeam(TripBean trip, long myTeamId, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = "api/mobile/teams/" + myTeamId;
        return doRequest(0, path, null, headers, true, callback);
    }

    /**
     * POST of the caller's JSON, with the progress flag chosen by the caller.
     */
    public int recordTips(JSONObject body, boolean displayProgress, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = "api/mobile/base-tasks/recordTips";
        return doRequest(1, path, body.toString(), headers, displayProgress, callback);
    }

    /**
     * GET of users matched by description within the trip; type is passed through unchanged.
     */
    public int getUsersByDescription(String desc, TripBean mTripBean, int type, ApiCallback callback) {
        String path = "api/mobile/teams/usersByDescription?tripId=" + mTripBean.getId() + "&description=" + desc + "&type=" + type;
        return requestWithHeaders(0, path, null, null, callback);
    }

    /**
     * POSTs registration JSON with an explicit Content-Length taken from the default-charset byte
     * count.
     */
    public int registerApp(JSONObject bodyJson, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        String body = bodyJson.toString();
        byte[] postData = body.getBytes();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("Content-Length", postData.length + "");
        String path = "api/mobile/registerApp";
        return requestWithHeaders(1, path, body, headers, callback);
    }

    /**
     * GET of the current team using the id held on the trip bean.
     */
    public int getMyTeam(TripBean trip, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = "api/mobile/teams/" + trip.getMyTeamId();
        return doRequest(0, path, null, headers, true, callback);
    }


    /**
     * Convenience entry that passes false for the progress flag; doRequest still forces it on for
     * account and client-info paths.
     */
    public int requestWithHeaders(int actionType, String path, Object body, Map<String, String> headers,
                                  ApiCallback callback) {
        return doRequest(actionType, path, body, headers, false, callback);
    }


    public int getTeamEquip(TripBean trip, TeamInfoBean team, long equipId, ApiCallback callback) {
        String path = "api/mobile/team-equips/getTeamEquip/" + trip.getId() + "/" + team.getId() + "/" + equipId;
        return doRequest(0, path, null, null, true, callback);
    }

    /**
     * Central dispatcher. It returns the request id (1 and up), or 0 when the device is offline
     * and nothing was sent. actionType selects the verb: 1 is POST, 2 is PUT, 3 is DELETE and any
     * other value is GET. Paths with a scheme are used as given, and others are appended to
     * baseUrl. With a callback present, the callback is registered under the id, told the request
     * started, and a 15 second timer is armed.
     */
    public int doRequest(int actionType, String path, Object body, Map<String, String> headers,
                         boolean displayProgress, ApiCallback callback) {
        // These login-chain paths show progress whatever the caller asked for. startsWith also
        // covers longer paths such as api/mobile/account/other/5.
        if (path.startsWith("api/mobile/account")) {
            displayProgress = true;
        }
        if (path.startsWith("api/mobile/user-client-infos")) {
            displayProgress = true;
        }
        // Offline: trace-use-equip paths and the two location-set URLs report through
        // onBadNetwork, and every other request gets onRequest with started=false. Nothing is
        // recorded or registered, and 0 is returned.
        if (!CommonUtil.isNetworkAvailabel()) {
            if (callback != null) {
                if (path.startsWith("api/mobile/trace-use-equip") || path.startsWith(locationSetUrl) || path.startsWith("api/mobile/manyFugitives/trace-use-equip") || path.startsWith(locationSetFallbackUrl)) {
                    callback.onBadNetwork(path);
                } else {
                    callback.onRequest(path, false, displayProgress);
                }

            }
            return 0;
        }
        // Remembers the request so onResponse can resend it after an account refresh. Only exact
        // matches are excluded, so api/mobile/account/other/5 is still recorded while the chain's
        // own calls do not replace the request waiting to be replayed.
        if (!path.equals("api/mobile/account") && !path.equals("api/mobile/user-client-infos")
                && !path.equals("api/mobile/syncCheck")) {
            lastPath = path;
            lastBody = body;
            lastHeaders = headers;
            this.actionType = actionType;
            lastCallback = callback;
        }
        String cookie = CommonUtil.getCookie();
        String token = CommonUtil.getToken();
        // A map passed by the caller is filled in place, so afterwards it holds the session
        // headers too.
        if (headers == null) {
            headers = new HashMap<>();
        }
        // Cookie and token are added only when set. They are read afresh for each request, so a
        // token stored by the login chain applies to the very next call.
        headers.put("App-source", "1");
        if (cookie != null) {
            headers.put("Cookie", cookie);
        }
        if (token != null) {
            headers.put("Access-token", token);
        }
        // Allocated after the offline check, so offline calls do not consume ids.
        final int requestId = nextActionId();
        if (actionType == 1) {
            if (path.startsWith("https") || path.startsWith("http://")) {
                HttpHelper.getInstance().post(path, body, headers, this, requestId);
            } else {
                HttpHelper.getInstance().post(baseUrl + path, body, headers, this, requestId);
            }
        } else if (actionType == 3) {
            if (path.startsWith("http://")) {
                HttpHelper.getInstance().delete(path, body, headers, this, requestId);
            } else {
                HttpHelper.getInstance().delete(baseUrl + path, body, headers, this, requestId);
            }
        } else if (actionType == 2) {
            if (path.startsWith("http://")) {
                HttpHelper.getInstance().put(path, body, headers, this, requestId);
            } else {
                HttpHelper.getInstance().put(baseUrl + path, body, headers, this, requestId);
            }
        } else {
            if (path.startsWith("https") || path.startsWith("http://")) {
                HttpHelper.getInstance().get(path, this, headers, requestId);
            } else {
                HttpHelper.getInstance().get(baseUrl + path, this, headers, requestId);
            }
        }

        // The callback is registered after the request has been handed to HttpHelper, and
        // onRequest fires after the map entry exists.
        if (callback != null) {
            callbacksByActionId.put(requestId, callback);
            int callbackNum = callbacksByActionId.size();
            // Requests under api/mobile/game/catch get no onRequest notification, so no progress
            // hook runs for them.
            if (!path.startsWith("api/mobile/game/catch")) {
                callback.onRequest(path, true, displayProgress);
            }
            // 网络超时
            final int tempAction = requestId;
            final String mPath = path;
            // Timeout: after 15000 ms on the main looper, if the id still has a callback because
            // no reply or error removed it, onBadNetwork is called with the path. The entry stays
            // in the map, so a reply arriving later still reaches the same callback. Example:
            // request 42, still unanswered at 15 s, triggers onBadNetwork once.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ApiCallback acallback = callbacksByActionId.get(tempAction);
                    if (acallback != null) {
                        Log.d("HttpRequestHelper", "run: tempAction---" + tempAction);
                        acallback.onBadNetwork(mPath);
                    }
                }
            }, 15000);
        }

        return requestId;
    }

    /**
     * GET that creates a team equipment record, with team id before trip id.
     */
    public int newTeamEquip(TeamInfoBean team, TripBean trip, ApiCallback callback) {
        String path = "api/mobile/teamEquips/new/" + team.getId() + "/" + trip.getId();
        return doRequest(0, path, null, null, true, callback);
    }

    /**
     * Passes null headers, so doRequest adds only App-source, Cookie and Access-token; progress
     * display is off.
     */
    public int requestNoHeaders(int requestType, String path, Object body, ApiCallback callback) {
        return requestWithHeaders(requestType, path, body, null, callback);
    }

    /**
     * GET on the absolute team-locations URL with trip and team ids.
     */
    public int getTeamLocations(long tripid, long teamid, ApiCallback callback) {
        String path = teamLocationsUrl + "?tripid=" + tripid + "&teamid=" + teamid;
        return doRequest(0, path, null, null, true, callback);
    }

    /**
     * POST finishing the trip for one team.
     */
    public int finishTeamTrip(long tripId, long teamId, ApiCallback callback) {
        String path = "api/mobile/trips/finish/" + tripId + "/" + teamId;
        return doRequest(1, path, null, null, true, callback);
    }

    public int getTeamsByCurrentTrip(TripBean trip, ApiCallback callback) {
        String path = "api/mobile/getTeamsByCurrentTrip/" + trip.getId();
        return requestWithHeaders(0, path, null, null, callback);
    }

    /**
     * POSTs a caller-built progress record with progress display on.
     */
    public int createTeamTaskProgress(TripBean trip, TeamInfoBean team, JSONObject bodyJson, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = "api/mobile/team-task-progresses/create";
        return doRequest(1, path, bodyJson.toString(), headers, true, callback);
    }


    /**
     * GET with no body and no extra headers on the auth path named here.
     */
    public int getAliyunSts(ApiCallback callback) {
        String path = "api/mobile/getAliyunStsAuth";
        return requestNoHeaders(0, path, null, callback);
    }

    /**
     * GET built on finishTripTeamUrl, with team id before trip id.
     */
    public int finishTripTeam(long tripId, long teamId, ApiCallback callback) {
        String path = finishTripTeamUrl + "/" + teamId + "/" + tripId;
        return doRequest(0, path, null, null, true, callback);
    }


    /**
     * GET to the relative error-log path with data placed in the query, so data reaches the URL
     * exactly as given.
     */
    public int uploadErrorLog(String data, ApiCallback callback) {
        String path = errorLogUrl + "?data=" + data;
        return doRequest(0, path, null, null, true, callback);
    }


    /**
     * Nothing happens on start; doRequest signals a started request to callers through onRequest
     * instead.
     */
    @Override
    public void onStart() {

    }

    /**
     * Handles a reply by the relative path recovered from its URL. The login, testLogin, account
     * and user-client-infos replies are handled specially and return early. A successful
     * otherLogin also returns early, and change_password stores the new cookie. Every other path
     * is checked for the signed-out message. Any reply that does not return early ends with
     * onSuccess on the registered callback, which is then removed.
     */
    @Override
    public void onResponse(final String body, final Map<String, String> headers, final String url_, final int actionId) {
        Log.i("HTTPRequestHelper", "\n------------------------OnSuccess------------------------\nactionId:" + actionId + "\nURL is: " +
                url_ + "\n ");
        final ApiCallback callback = callbacksByActionId.get(actionId);
        // With no saved prefix for the id, baseUrl is stripped, so baseUrl plus api/mobile/teams/5
        // becomes api/mobile/teams/5. An absolute location URL does not contain baseUrl and passes
        // through whole.
        String contains = pathsByActionId.get(actionId);
        if (StringUtils.isEmpty(contains)) {
            contains = baseUrl;
        }
        final String path = url_.replace(contains, "");
        // A websocket header of 201 while logged in asks the application to start its sync
        // service; any other value, or no header, does nothing.
        if (headers != null) {
            String websocket = headers.get("websocket");
            if (!TextUtils.isEmpty(websocket)) {
                if (websocket.equals("201") && CommonUtil.isLogin()) {
                    TasktourApplication.getInstance().startSyncService();
                }
            }
        }
        // Login reply: on error_code 0 a new thread checks the password against the returned token
        // with PwdCrypto. On a match, the account and encrypted password go to testLogin with the
        // same callback, after any Set-Cookie is stored. Otherwise the callback gets a
        // wrong-password error. That thread calls the callback off the reply thread.
        if (path.startsWith("api/mobile/login")) {
            try {
                JSONObject json = new JSONObject(body);
                if (json.optInt("error_code") == 0) {//login接口请求成功
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String access_token = json.optString("access_token");
                            if (PwdCrypto.verify(password, access_token)) {//验证密码，密码正确，调用testLogin接口，错误则通知UI密码错误提示
                                String encryptedPwd = PwdCrypto.encrypt(password, PwdCrypto.getKey());
                                JSONObject bodyJson = new JSONObject();
                                try {
                                    bodyJson.put("login", account);
                                    bodyJson.put("access_token", encryptedPwd);
                                    String cookie = headers.get("Set-Cookie");
                                    if (cookie != null) {
                                        CommonUtil.setCookie(cookie);
                                    }
                                    testLogin(bodyJson, callback);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError("密码错误", path, actionId);
                                }
                            }
                        }
                    }).start();
                } else {//登录失败
                    // Failed login: an empty message or the literal text null is replaced by a
                    // fixed account-not-found message; otherwise the server's message is passed
                    // on.
                    String message = json.optString("message");
                    if (callback != null) {
                        if ("null".equals(message) || "".equals(message)) {
                            callback.onError("账号不存在", path, actionId);
                        } else {
                            callback.onError(message, path, actionId);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Unparseable body: goes through onError, which shows a toast, forwards the error
                // to the callback and removes the entry.
                onError(body, path, actionId);
            }
            // Removed right after the worker thread starts; testLogin registers the same callback
            // again under a new id.
            callbacksByActionId.remove(actionId);
            return;
        } else if (path.startsWith("api/mobile/testLogin")) {
            try {
                JSONObject json = new JSONObject(body);
                if (json.optInt("errorCode") == 0) {//testLogin接口请求成功
                    String access_token = json.optString("access_token");
                    String msg_url = json.optString("msg_url");
                    AppConfig.getInstance().loginState = 1;
                    CommonUtil.setMsgUrl(msg_url);
                    CommonUtil.setAccessToken(access_token);
                    getAccount(callback);
                } else {//请求失败
                    if (callback != null) {
                        callback.onError(json.optString("message"), path, actionId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(body, path, actionId);
                }
            }
            callbacksByActionId.remove(actionId);
            return;
        } else if (path.equals("api/mobile/account")) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                if (jsonObject.has("errorCode")) {
                    int errorCode = jsonObject.optInt("errorCode");
                    if (errorCode == -1 && callback != null) {
                        callback.onSuccess(body, "api/mobile/account", actionId);
                        callbacksByActionId.remove(actionId);
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UserInfoBean.setMyInfo(TasktourApplication.getGson().fromJson(body, UserInfoBean.class));
            JSONObject mJsonObject = new JSONObject();
            // An empty stored device id skips the client-info upload.
            String deviceId = SpManager.getInstance().getString("key_deviceid", "");
            if (!StringUtils.isEmpty(deviceId)) {
                try {
                    mJsonObject.put("deviceId", deviceId);

                    UserInfoBean.getMyInfo().deviceId = deviceId;
                    mJsonObject.put("os", "Android");
                    mJsonObject.put("userId", UserInfoBean.getMyInfo().id);
                    mJsonObject.put("clientVersion", com.blankj.utilcode.util.AppUtils.getAppVersionName());
                    // Device text: brand, a space, model, two spaces, then the OS release.
                    mJsonObject.put("version", Build.BRAND + " " + Build.MODEL + "  " + Build.VERSION.RELEASE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                uploadClientInfo(mJsonObject, callback);
            } else {
                if (callback != null) {
                    callback.onSuccess(body, "api/mobile/user-client-infos", actionId);
                    // Credentials are saved and cleared only when both are non-empty, so a login
                    // started with an empty password saves nothing.
                    if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(account)) {
                        SpManager.getInstance().saveUserString("pwd", password);
                        SpManager.getInstance().saveUserString("setting_account", account);
                        password = null;
                        account = null;
                    }
                } else {
                    // No callback: the recorded last request is resent with its original verb,
                    // body, headers and callback, and this id's entry is removed below.
                    requestWithHeaders(actionType, lastPath, lastBody, lastHeaders, lastCallback);
                }
            }
            callbacksByActionId.remove(actionId);
            return;
        } else if (path.equals("api/mobile/user-client-infos")) {
            if (callback != null) {
                callback.onSuccess(body, "api/mobile/user-client-infos", actionId);
                if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(account)) {
                    SpManager.getInstance().saveUserString("pwd", password);
                    SpManager.getInstance().saveUserString("setting_account", account);
                    password = null;
                    account = null;
                }
                callbacksByActionId.remove(actionId);
            } else {
                requestWithHeaders(actionType, lastPath, lastBody, lastHeaders, lastCallback);
            }
            return;
        } else if (path.startsWith("api/mobile/userLogin/otherLogin")) {
            try {
                JSONObject json = new JSONObject(body);
                if (json.optInt("errorCode") == 0) {
                    String cookie = headers.get("Set-Cookie");
                    String access_token = json.optString("access_token");
                    String msg_url = json.optString("msg_url");
                    CommonUtil.setMsgUrl(msg_url);
                    CommonUtil.setAccessToken(access_token);
                    if (cookie != null) {
                        CommonUtil.setCookie(cookie);
                    }
                    getAccount(callback);
                    callbacksByActionId.remove(actionId);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (path.startsWith("api/mobile/account/change_password") && !path.contains("api/mobile/account/change_password/confirm")) {
            String cookie = headers.get("Set-Cookie");
            if (cookie != null) {
                CommonUtil.setCookie(cookie);
            }

        } else {
            // Other replies: errorCode -1 with the server's not-logged-in message triggers a
            // relogin only if the app still counts as logged in and a listener is set. The relogin
            // clears the user id and message URL, stops the sync service and calls the listener.
            // Non-JSON bodies skip the check, and the reply is still delivered below.
            try {
                JSONObject result = new JSONObject(body);
                int errorCode = result.optInt("errorCode", 0);
                String message = result.optString("message", "");
                if (message.equals("用户还没有登录") && errorCode == -1) {
                    if (CommonUtil.isLogin() && reloginListener != null) {
                        UserInfoBean.getMyInfo().setId(0L);
                        CommonUtil.setMsgUrl("");
                        TasktourApplication.getInstance().stopSyncService();
                        reloginListener.requestRelogin();
                    }
                }
            } catch (JSONException e) {
                // body is not JSON, nothing to check
            }
        }
        // Delivery for every branch that did not return early.
        if (callback != null) {
            callback.onSuccess(body, path, actionId);
            callbacksByActionId.remove(actionId);
        }
    }

    /**
     * GET built on traceTeamInfoUrl, with team id before trip id.
     */
    public int getTraceTeamInfo(long tripId, long teamId, ApiCallback callback) {
        String path = traceTeamInfoUrl + "/" + teamId + "/" + tripId;
        return doRequest(0, path, null, null, true, callback);
    }


    /**
     * Same as uploadErrorLog but on the second error-log path.
     */
    public int saveMobileErrorUnity(String data, ApiCallback callback) {
        String path = errorLogUnityUrl + "?data=" + data;
        return doRequest(0, path, null, null, true, callback);
    }


    /**
     * POST joining a team, with team and trip ids in the query.
     */
    public int joinByQr(long teamId, long tripId, ApiCallback callback) {
        String path = "api/mobile/teams/app-qr-join?teamId=" + teamId + "&tripId=" + tripId;
        return requestWithHeaders(1, path, null, null, callback);
    }


    /**
     * GET of the trace summary; level goes out as needLockData.
     */
    public int getTraceTeamTripSummary(TripBean mTripBean, TeamInfoBean team, int level, ApiCallback callback) {
        String path = "api/mobile/trace-team-trip-summary/" + team.getId() + "/" + mTripBean.getId() + "?needLockData=" + level;
        return doRequest(0, path, null, null, true, callback);
    }

    /**
     * POST with version and engine in the query.
     */
    public int getBlacklist(String version, String engine, ApiCallback callback) {
        String path = "api/mobile/blacklist?version=" + version + "&engine=" + engine;
        return doRequest(1, path, null, null, true, callback);
    }

    public int getSimpleTripDetail(long tripId, ApiCallback callback) {
        String path = "api/mobile/trips/simpleTripDetail/" + tripId;
        return doRequest(0, path, null, null, true, callback);
    }

    /**
     * Set by setReloginListener; onResponse triggers a relogin only while this is non-null.
     */
    private MessageListener reloginListener;

    public void setReloginListener(MessageListener listener) {
        this.reloginListener = listener;
    }


    /**
     * GET of trip detail with a from parameter added.
     */
    public int getSimpleTripDetailFrom(String tripId, String type, ApiCallback callback) {
        String path = "api/mobile/trips/simpleTripDetail/" + tripId + "?from=" + type;
        return doRequest(0, path, null, null, true, callback);
    }

    /**
     * DELETE (action type 3) of location tasks by trip id; as a relative path it gets baseUrl
     * prepended.
     */
    public int deleteLocationTask(long tripId, ApiCallback callback) {
        String path = "api/mobile/location-tasks/" + tripId;
        return doRequest(3, path, null, null, false, callback);
    }

    public int getSimpleTripDetailById(String tripId, ApiCallback callback) {
        String path = "api/mobile/trips/simpleTripDetail/" + tripId;
        return doRequest(0, path, null, null, true, callback);
    }

    /**
     * DELETE of a trip model by id with progress display off.
     */
    public int deleteTripModel(long modelId, ApiCallback callback) {
        String path = "api/mobile/user-app/delete/trip-model/" + modelId;
        return doRequest(3, path, null, null, false, callback);
    }


    /**
     * Same request as getSimpleTripDetailById, but hasFlag picks the progress display.
     */
    public int getSimpleTripDetailWithFlag(String tripId, boolean hasFlag, ApiCallback callback) {
        String path = "api/mobile/trips/simpleTripDetail/" + tripId;
        return doRequest(0, path, null, null, hasFlag, callback);
    }

    public int getUserLocationTasks(long userId, ApiCallback callback) {
        String path = "api/mobile/user-app/location-tasks/" + userId;
        return doRequest(0, path, null, null, false, callback);
    }

    /**
     * GET on the fallback team-locations URL; unlike the location-set URLs, it is not in the
     * offline onBadNetwork list.
     */
    public int getTeamLocationsFallback(long tripid, long teamid, ApiCallback callback) {
        String path = teamLocationsFallbackUrl + "?tripid=" + tripid + "&teamid=" + teamid;
        return doRequest(0, path, null, null, true, callback);
    }

    /**
     * POST with name, mapId and the preview image URL-encoded into the query; null values become
     * the text null.
     */
    public int saveMap(String name, String mapId, String image, boolean showProgress, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = "api/mobile/spatialmap/map?name=" + encode(name) + "&mapId=" + encode(mapId) + "&preImage=" + encode(image);
        return doRequest(1, path, null, headers, showProgress, callback);
    }


    /**
     * GET that reviews the team's media for a finished trip, with no progress display.
     */
    public int reviewTeamMedia(TripBean trip, TeamInfoBean team, ApiCallback callback) {
        String path = "api/mobile/trips/finish/team-data-media/review?tripId=" + trip.getId() + "&teamId=" + team.getId();
        return requestWithHeaders(0, path, null, null, callback);
    }

    /**
     * GET of a page of trip models; unlike getSpatialMaps, query is appended without encoding.
     */
    public int getTripModels(int page, int size, String query, ApiCallback callback) {
        String path = "api/mobile/user-app/trip-models?page=" + page + "&size=" + size + "&query=" + query;
        return doRequest(0, path, null, null, false, callback);
    }

    /**
     * GET with the version name, with no progress display.
     */
    public int checkBlacklist(String versionName, ApiCallback callback) {
        String path = "api/mobile/inBlacklist?version=" + versionName;
        return doRequest(0, path, null, null, false, callback);
    }


    /**
     * POSTs the phone, the offsets array, the entered code and its id as JSON.
     */
    public int getVerifyCode(String phone, JSONArray offsets, String verifyCode, String verifyId, ApiCallback callback) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("mobile", phone);
            bodyJson.put("offsets", offsets);
            bodyJson.put("verifyCode", verifyCode);
            bodyJson.put("verifyId", verifyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = "api/mobile/getCode";
        return requestWithHeaders(1, path, bodyJson.toString(), headers, callback);
    }

    /**
     * GET of the trip-model count with progress display on.
     */
    public int getTripModelNum(ApiCallback callback) {
        String path = "api/mobile/user-app/get/trip-model-num";
        return doRequest(0, path, null, null, true, callback);
    }

    /**
     * POSTs the caller's JSON with progress display on.
     */
    public int detectAr(JSONObject bodyJson, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = "api/mobile/ar-detect";
        return doRequest(1, path, bodyJson.toString(), headers, true, callback);
    }


    /**
     * Builds the URL from AppConstants values plus the code and grant_type=authorization_code,
     * then GETs it with no extra headers; doRequest still adds App-source and any cookie and
     * token.
     */
    public int getWxAccessToken(String code, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = AppConstants.ACCESS_TOKEN_URL + "?appid=" + AppConstants.APP_ID + "&secret=" + AppConstants.APP_SECRET + "&code=" + code
                + "&grant_type=authorization_code";
        return requestNoHeaders(0, path, null, callback);
    }


    /**
     * POST with id, title and platform in the query; the title is appended unencoded.
     */
    public int saveTripModel(long modelId, String tripModelName, int platform, ApiCallback callback) {
        String path = "api/mobile/user-app/save/trip-models?id=" + modelId + "&title=" + tripModelName + "&platform=" + platform;
        return doRequest(1, path, null, null, false, callback);
    }

    public int getWxShop(ApiCallback callback) {
        String path = "api/mobile/wxShopShow";
        return doRequest(0, path, null, null, true, callback);
    }

    /**
     * POST with no body, with trip id before team id.
     */
    public int getFugitiveList(long teamId, long tripId, ApiCallback callback) {
        String path = "api/mobile/manyFugitives/getFugitiveList/" + tripId + "/" + teamId;
        return requestWithHeaders(1, path, null, null, callback);
    }

    /**
     * Same save call as saveTripModel without an id.
     */
    public int saveTripModelByTitle(String modelTitle, int platform, ApiCallback callback) {
        String path = "api/mobile/user-app/save/trip-models?title=" + modelTitle + "&platform=" + platform;
        return doRequest(1, path, null, null, false, callback);
    }

    /**
     * POSTs openId and type as JSON.
     */
    public int bindOtherAccount(String openId, String type, ApiCallback callback) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("openId", openId);
            bodyJson.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("Accept", "application/json");
        String path = "api/mobile/bound/otherAccount";
        return requestWithHeaders(1, path, bodyJson.toString(), headers, callback);
    }

    /**
     * POST whose query sends platform as type and role as fugitiveId.
     */
    public int getFugitiveQiniuToken(long tripId, long teamId, int platform, int role, ApiCallback callback) {
        String path = "api/mobile/manyFugitives/getQiniuToken?teamId=" + teamId + "&tripId=" + tripId + "&type=" + platform + "&fugitiveId=" + role;
        return doRequest(1, path, null, null, true, callback);
    }

    /**
     * POSTs the caller's location-task JSON; saveUserAppLocationTasks below sends the identical
     * request.
     */
    public int saveLocationTasks(JSONObject bodyJson, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = "api/mobile/user-app/save/location-tasks";
        return doRequest(1, path, bodyJson.toString(), headers, false, callback);
    }

    /**
     * POSTs phone-binding data; encrypt goes out as pwd and verifyId as sessionId.
     */
    public int bindPhone(String phone, String encrypt, String vCode, JSONArray offsets, String verifyId, ApiCallback callback) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("phone", phone);
            bodyJson.put("vcode", vCode);
            bodyJson.put("pwd", encrypt);
            bodyJson.put("offsets", offsets);
            bodyJson.put("sessionId", verifyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("Accept", "application/json");
        String path = "api/mobile/otherAccount/boundPhone";
        return requestWithHeaders(1, path, bodyJson.toString(), headers, callback);
    }

    /**
     * Sends exactly the same request as saveLocationTasks.
     */
    public int saveUserAppLocationTasks(JSONObject bodyJson, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = "api/mobile/user-app/save/location-tasks";
        return doRequest(1, path, bodyJson.toString(), headers, false, callback);
    }

    /**
     * POSTs the new and old phone; encrypt goes out as type and verifyId as sessionId. The path
     * starts with api/mobile/account, so progress is forced on.
     */
    public int changeBoundPhone(String phone, String vCode, String oldPhone, String encrypt, String verifyId, ApiCallback callback) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("phone", phone);
            bodyJson.put("vcode", vCode);
            bodyJson.put("old_phone", oldPhone);
            bodyJson.put("type", encrypt);
            bodyJson.put("sessionId", verifyId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("Accept", "application/json");
        String path = "api/mobile/account/bound/new";
        return requestWithHeaders(1, path, bodyJson.toString(), headers, callback);
    }

    /**
     * GET of the multi-fugitive summary; teamLevel goes out as needLockData.
     */
    public int getFugitiveTeamTripSummary(TripBean data, TeamInfoBean gameTeamInfo, int teamLevel, ApiCallback callback) {
        String path = "api/mobile/manyFugitives/trace-team-trip-summary/" + gameTeamInfo.getId() + "/" + data.getId() + "?needLockData=" + teamLevel;
        return doRequest(0, path, null, null, true, callback);
    }

    /**
     * POST with all values in the query: subId as storyId, equipType as sid, dataValue as equipId,
     * isUse as nums and success as chance.
     */
    public int changeEquip(long tripId, long teamId, long tmId, long ltId, long taskId, String subId, String equipType, String dataValue, int isUse, int success, ApiCallback callback) {
        String path = "api/mobile/story/changeEquip?tripId=" + tripId + "&teamId=" + teamId + "&tmId=" + tmId + "&ltId=" + ltId
                + "&taskId=" + taskId + "&storyId=" + subId + "&sid=" + equipType + "&equipId=" + dataValue + "&nums=" + isUse
                + "&chance=" + success;
        return doRequest(1, path, null, null, true, callback);
    }


    /**
     * POST of the confirm step; onResponse's change_password branch excludes this path, so its
     * reply goes through the generic signed-out check.
     */
    public int confirmChangePassword(JSONObject bodyJson, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("Accept", "application/json");
        String path = "api/mobile/account/change_password/confirm";
        return requestWithHeaders(1, path, bodyJson.toString(), headers, callback);
    }


    /**
     * GET of the multi-fugitive beacon check; the query key keeps the server's spelling.
     */
    public int isFugitiveHadIBeacon(long tripId, String deviceId, ApiCallback callback) {
        String path = "api/mobile/manyFugitives/isHadIBeacom/" + tripId + "?ibeacom=" + deviceId;
        return doRequest(0, path, null, null, true, callback);
    }

    /**
     * POST with the score change in the query; storyId and sid are passed unchanged.
     */
    public int changeScore(long tripId, long teamId, long tmId, long ltId, long taskId, String storyId, String sid, int score, ApiCallback callback) {
        String path = "api/mobile/story/changeScore?tripId=" + tripId + "&teamId=" + teamId + "&tmId=" + tmId + "&ltId=" + ltId
                + "&taskId=" + taskId + "&storyId=" + storyId + "&sid=" + sid + "&score=" + score;
        return doRequest(1, path, null, null, true, callback);
    }

    /**
     * Logs and toasts the message, then recovers the relative path the same way onResponse does.
     * Errors on testLogin stop here: no callback is called and the entry stays, so the 15 second
     * timer later reports onBadNetwork for it. Other errors reach the callback's onError and
     * remove the entry, which also disarms the timer.
     */
    @Override
    public void onError(final String msgOrErrorCode, final String url_, final int actionId) {
        Log.e("HTTPRequestHelper", "\n-------------------------onError-------------------------\nactionId:" + actionId + "\nURL is: "
                + url_ + "\nErrorMsg:\n" + msgOrErrorCode + "\n ");
        ToastUtil.show(msgOrErrorCode);
        String contains = pathsByActionId.get(actionId);
        if (StringUtils.isEmpty(contains)) {
            contains = baseUrl;
        }
        final String path = url_.replace(contains, "");
        if (path.startsWith("api/mobile/testLogin")) {
            return;
        }
        ApiCallback callback = callbacksByActionId.get(actionId);
        if (callback != null) {
            callback.onError(msgOrErrorCode, path, actionId);
            callbacksByActionId.remove(actionId);
        }
    }


    /**
     * POST starting a password change for the account name saved in SpManager. Its reply cookie is
     * kept by onResponse, and the path makes doRequest force progress on.
     */
    public int changePassword(ApiCallback callback) {
        JSONObject bodyObj = new JSONObject();
        try {
            bodyObj.put("login", SpManager.getInstance().getUserString("setting_account"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String body = bodyObj.toString();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("Accept", "application/json");
        String path = "api/mobile/account/change_password";
        return requestWithHeaders(1, path, body, headers, callback);
    }


    /**
     * GET of the multi-fugitive check with no progress display.
     */
    public int isFugitiveHadFugitive(long tripId, ApiCallback callback) {
        String path = "api/mobile/manyFugitives/isHadFugitive/" + tripId;
        return requestWithHeaders(0, path, null, null, callback);
    }

    /**
     * POST finishing a location task, with subId as storyId and locationTaskId as finishLtId.
     */
    public int finishLocationTask(long tripId, long teamId, long tmId, long ltId, long taskId, String subId, String sid, long locationTaskId, ApiCallback callback) {
        String path = "api/mobile/story/finishLocationTask?tripId=" + tripId + "&teamId=" + teamId + "&tmId=" + tmId + "&ltId=" + ltId
                + "&taskId=" + taskId + "&storyId=" + subId + "&sid=" + sid + "&finishLtId=" + locationTaskId;
        return doRequest(1, path, null, null, true, callback);
    }


    /**
     * Second login step, called from the login reply thread. The current cookie is copied into the
     * headers here, and doRequest sets the same key again from the same source.
     */
    public int testLogin(JSONObject bodyJson, ApiCallback callback) {
        String body = bodyJson.toString();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        if (CommonUtil.getCookie() != null) {
            headers.put("Cookie", CommonUtil.getCookie());
        }
        String path = "api/mobile/testLogin";
        return requestWithHeaders(1, path, body, headers, callback);
    }


    /**
     * POST with team id before trip id on the multi-fugitive path.
     */
    public int msgToFugitiveTracker(TripBean trip, TeamInfoBean team, ApiCallback callback) {
        String path = "api/mobile/manyFugitives/msgToTracker/" + team.getId() + "/" + trip.getId();
        return doRequest(1, path, null, null, true, callback);
    }

    /**
     * POST ending a story trip; every value goes into the query and progress display is on.
     */
    public int finishStoryTrip(long tripId, long tmId, long ltId, long taskId, long storyId, String subId, String sid, ApiCallback callback) {
        String path = "api/mobile/story/finishTrip?tripId=" + tripId + "&teamId=" + tmId + "&tmId=" + ltId + "&ltId=" + taskId + "&taskId=" + storyId
                + "&storyId=" + subId + "&sid=" + sid;
        return doRequest(1, path, null, null, true, callback);
    }


    /**
     * POSTs the caller's JSON with JSON headers and no progress display.
     */
    public int checkTask(TripBean trip, TeamInfoBean team, JSONObject bodyJson, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = "api/mobile/base-tasks/clientCheckTask";
        return requestWithHeaders(1, path, bodyJson.toString(), headers, callback);
    }


    /**
     * POST with trip, fugitive and team ids in that path order.
     */
    public int rescueFugitive(long fugitiveId, long tripId, long teamId, ApiCallback callback) {
        String path = "api/mobile/manyFugitives/rescue/" + tripId + "/" + fugitiveId + "/" + teamId;
        return doRequest(1, path, null, null, true, callback);
    }

    /**
     * Places the arguments into the name, phone, comments and imgs fields, in that order.
     */
    public int commitFeedback(String phone, String lastText, String des, JSONArray images, ApiCallback callback) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("name", phone);
            bodyJson.put("phone", lastText);
            bodyJson.put("comments", des);
            bodyJson.put("imgs", images);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = "api/mobile/feedbacks/commit-new";
        return requestWithHeaders(1, path, bodyJson.toString(), headers, callback);
    }


    /**
     * POSTs the trip id, the description and the type as JSON.
     */
    public int createTeamByDescription(String number, long tripId, int desType, ApiCallback callback) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("tripId", tripId);
            bodyJson.put("desc", number);
            bodyJson.put("type", desType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = "api/mobile/teams/createTeamByTeamDescription";
        return requestWithHeaders(1, path, bodyJson.toString(), headers, callback);
    }

    /**
     * If the trip's model type equals zombie, ignoring case, the zombie endpoint is used and the
     * avatar and name are added. Any other value, including null, uses the ordinary fugitive
     * endpoint. In both cases status is sent as userId and level as status.
     */
    public int changeTraceStatus(TripBean trip, TeamInfoBean team, int status, int level, double lat, double lon, String user_info_id, String user_head, boolean hasFlag, ApiCallback callback) {
        String path;
        if ("zombie".equalsIgnoreCase(trip.getTracePlayModelType())) {
            path = "api/mobile/manyFugitives/zombie-fugitive-change-status/" + team.getId() + "/" + trip.getId() + "?userId=" + status + "&status=" + level
                    + "&lat=" + lat + "&lon=" + lon + "&fugitiveAvatar=" + user_info_id + "&fugitiveName=" + user_head;
            return doRequest(1, path, null, null, hasFlag, callback);
        } else {
            path = "api/mobile/manyFugitives/trace-change-status/" + team.getId() + "/" + trip.getId() + "?userId=" + status + "&status=" + level
                    + "&lat=" + lat + "&lon=" + lon;
            return doRequest(1, path, null, null, hasFlag, callback);
        }
    }

    /**
     * GET of the team's trip summary, with team id before trip id.
     */
    public int getTeamTripSummary(TripBean data, TeamInfoBean mMyTeam, ApiCallback callback) {
        String path = "api/mobile/team-trip-summary/" + mMyTeam.getId() + "/" + data.getId();
        return doRequest(0, path, null, null, true, callback);
    }


    /**
     * POSTs the new team's name, trip id, image URL, description and type.
     */
    public int createTeam(String teamName, TripBean trip, String teamUrl, String desc, int type, ApiCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("teamName", teamName);
            json.put("tripId", trip.getId());
            json.put("teamUrl", teamUrl);
            json.put("desc", desc);
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = "api/mobile/teams/create/new";
        return requestWithHeaders(1, path, json.toString(), headers, callback);
    }

    /**
     * POST on the multi-fugitive equipment path with team, trip and equipment ids.
     */
    public int provideTraceEquip(TripBean trip, TeamInfoBean team, int equipId, ApiCallback callback) {
        String path = "api/mobile/manyFugitives/trace-equip-provide/" + team.getId() + "/" + trip.getId() + "/" + equipId;
        return doRequest(1, path, null, null, true, callback);
    }



    /**
     * Sends a bodyless request with JSON headers using the caller's action type, so the verb
     * follows doRequest's 1, 2, 3 or other mapping.
     */
    public int requestByType(int type, String path, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        return requestWithHeaders(type, path, null, headers, callback);
    }

    /**
     * GET finishing the trace, with the team id in the query.
     */
    public int finishTraceForTeam(TripBean trip, TeamInfoBean team, ApiCallback callback) {
        String path = "api/mobile/trace-finish-trip/" + trip.getId() + "?teamId=" + team.getId();
        return doRequest(0, path, null, null, true, callback);
    }

    /**
     * DELETE of all trip data for the user.
     */
    public int clearTripAllData(TripBean trip, long userId, ApiCallback callback) {
        String path = "api/mobile/trips/deleteall/" + trip.getId() + "/" + userId;
        return requestWithHeaders(3, path, null, null, callback);
    }


    /**
     * Same branching as changeTraceStatus, with the location task id appended as locationTaskId in
     * both modes.
     */
    public int changeTraceStatusWithTask(TripBean trip, TeamInfoBean team, int status, int level, double lat, double lon, String user_info_id, String user_head, long taskId, boolean hasFlag, ApiCallback callback) {
        String path;
        if ("zombie".equalsIgnoreCase(trip.getTracePlayModelType())) {

            path = "api/mobile/manyFugitives/zombie-fugitive-change-status/" + team.getId() + "/" + trip.getId() + "?userId=" + status + "&status=" + level
                    + "&lat=" + lat + "&lon=" + lon + "&fugitiveAvatar=" + user_info_id + "&fugitiveName=" + user_head + "&locationTaskId=" + taskId;
            return doRequest(1, path, null, null, hasFlag, callback);
        } else {
            path = "api/mobile/manyFugitives/trace-change-status/" + team.getId() + "/" + trip.getId() + "?userId=" + status + "&status=" + level
                    + "&lat=" + lat + "&lon=" + lon + "&locationTaskId=" + taskId;
            return doRequest(1, path, null, null, hasFlag, callback);
        }
    }

    /**
     * Id-based version of teamAction: returns 0 without sending when either id is 0, and sends
     * with no progress display.
     */
    public int teamActionById(String action, long teamId, long tripId, ApiCallback callback) {
        if (tripId == 0 || teamId == 0) {
            return 0;
        }
        String path = "api/mobile/teams/action?type=" + action + "&id=" + teamId + "&tripId=" + tripId + "&userId=" + UserInfoBean.getMyInfo().getId();
        return requestWithHeaders(1, path, null, null, callback);
    }

    /**
     * Uses action type 3, so the request goes out as a DELETE on the map path.
     */
    public int getSpatialMap(long mapId, boolean hasFlag, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = "api/mobile/spatialmap/map/" + mapId;
        return doRequest(3, path, null, headers, hasFlag, callback);
    }

    /**
     * GET finishing the multi-fugitive trip, with the team id in the query.
     */
    public int finishFugitiveTrip(TripBean trip, TeamInfoBean team, ApiCallback callback) {
        String path = "api/mobile/manyFugitives/trace-finish-trip/" + trip.getId() + "?teamId=" + team.getId();
        return doRequest(0, path, null, null, true, callback);

    }

    /**
     * Builds a comma list of user ids, skipping null and 0. Each id is put in front, so the order
     * is reversed: [5, 0, 7] gives "7,5," and the trailing comma is then cut to give "7,5". An
     * empty or all-zero list returns 0 and sends nothing.
     */
    public int teamActionUsers(String action, TeamInfoBean team, TripBean trip, List<Long> ids, ApiCallback callback) {
        String userIds = "";
        for (Long id : ids) {
            if (id != null && !id.equals(0L)) {
                userIds = id + "," + userIds;
            }
        }
        if (userIds.isEmpty()) {
            return 0;
        }
        userIds = userIds.substring(0, userIds.length() - 1);
        String path = "api/mobile/teams/action?type=" + action + "&id=" + team.getId() + "&tripId=" + trip.getId() + "&userId=" + userIds;
        return requestWithHeaders(1, path, null, null, callback);
    }

    /**
     * POST on finishStealthUrl with team, trip and user-info ids.
     */
    public int finishStealth(long tripId, long teamId, long userInfoId, ApiCallback callback) {
        String path = finishStealthUrl + "/" + teamId + "/" + tripId + "/" + userInfoId;
        return doRequest(1, path, null, null, true, callback);
    }

    /**
     * GET finishing the multi-fugitive trip with only the trip id.
     */
    public int finishFugitiveTripByTrip(TripBean trip, ApiCallback callback) {
        String path = "api/mobile/manyFugitives/trace-finish-trip/" + trip.getId();
        return doRequest(0, path, null, null, true, callback);
    }

    /**
     * Plain trace version: status goes out as userId and level as status.
     */
    public int changeTraceStatus(TripBean trip, TeamInfoBean team, int status, int level, boolean hasFlag, ApiCallback callback) {
        String path = "api/mobile/trace-change-status/" + team.getId() + "/" + trip.getId() + "?userId=" + status + "&status=" + level;
        return doRequest(1, path, null, null, hasFlag, callback);
    }

    /**
     * POSTs the new password with phone, code and session id; the account path prefix forces
     * progress on.
     */
    public int forgetPassword(String password, String validateCode, String phone, String verifyId, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("Accept", "application/json");
        String path = "api/mobile/account/forget/password";
        JSONObject body = new JSONObject();
        try {
            body.put("password", password);
            body.put("phone", phone);
            body.put("validateCode", validateCode);
            body.put("sessionId", verifyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestWithHeaders(1, path, body.toString(), headers, callback);
    }

    /**
     * POST with team, trip and tracker ids in the path.
     */
    public int lockFugitiveTracker(long tripId, long teamId, long tracker, ApiCallback callback) {
        String path = "api/mobile/manyFugitives/trace-lock-tracker/" + teamId + "/" + tripId + "/" + tracker;
        return doRequest(1, path, null, null, true, callback);
    }

    /**
     * POST on the plain trace equipment path with team, trip and equipment ids.
     */
    public int provideEquip(TripBean trip, TeamInfoBean team, int equipId, ApiCallback callback) {
        String path = "api/mobile/trace-equip-provide/" + team.getId() + "/" + trip.getId() + "/" + equipId;
        return doRequest(1, path, null, null, true, callback);
    }

    /**
     * Fetches the profile. This exact path is excluded from the replay record, progress is forced
     * on, and the account branch of onResponse handles the reply.
     */
    public int getAccount(ApiCallback callback) {
        String path = "api/mobile/account";
        return requestNoHeaders(0, path, null, callback);
    }

    /**
     * POST with lat and lng sent as lat and lon, and uuid sent as serverPoint.
     */
    public int fugitiveMine(TripBean trip, TeamInfoBean team, String equipId, double lat, double lng, String uuid, ApiCallback callback) {
        String path = "api/mobile/manyFugitives/trace-mine/" + team.getId() + "/" + trip.getId() + "/" + equipId + "?lat=" + lat + "&lon=" + lng + "&serverPoint=" + uuid;
        return doRequest(1, path, null, null, true, callback);
    }


    /**
     * Plain trace version that also sends the location task id.
     */
    public int changeTraceStatusLocation(TripBean trip, TeamInfoBean team, int status, int level, long taskId, boolean hasFlag, ApiCallback callback) {
        String path = "api/mobile/trace-change-status/" + team.getId() + "/" + trip.getId() + "?userId=" + status + "&status=" + level + "&locationTaskId=" + taskId;
        return doRequest(1, path, null, null, hasFlag, callback);
    }


    /**
     * POSTs repairType under the equipId key.
     */
    public int repairFugitiveEquip(TripBean trip, TeamInfoBean team, String repairType, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");

        String path = "api/mobile/manyFugitives/trace-repair/" + team.getId() + "/" + trip.getId();

        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("equipId", repairType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return doRequest(1, path, bodyJson.toString(), headers, true, callback);
    }

    /**
     * GET of the trip's teams with no progress display.
     */
    public int getTeamsByTrip(TripBean trip, ApiCallback callback) {
        String path = "api/mobile/trip/getTeamsByTripId/" + trip.getId();
        return requestWithHeaders(0, path, null, null, callback);
    }

    /**
     * GET of one location task; the path orders trip, team, then task id.
     */
    public int getLocationTaskDetail(TripBean trip, long locationTaskId, TeamInfoBean team, ApiCallback callback) {
        String path = "api/mobile/location-tasks/detail/" + trip.getId() + "/" + team.getId() + "/" + locationTaskId;
        return doRequest(0, path, null, null, true, callback);
    }
}
