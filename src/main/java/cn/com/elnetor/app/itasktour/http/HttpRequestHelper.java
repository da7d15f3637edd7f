/*
 * Wraps the app's calls to its mobile API server behind one shared HttpRequestHelper. Each public
 * method turns its arguments into a relative path, an optional JSON or file body and headers, then
 * passes them to request. request adds the stored cookie and access token, hands the call to
 * HttpHelper under a numeric action id, and records the caller's listener under that id.
 * HttpHelper answers through onResponse or onError, which find the listener by id, strip
 * SERVER_URL from the URL and pass the result on. Login is a chain of requests driven by these
 * callbacks: login path, test-login check, account fetch, then device-info upload, with session
 * state written to CommonUtil, UserInfoBean and SavedInfoUtil along the way.
 */
package cn.com.elnetor.app.itasktour.http;

import cn.com.elnetor.app.itasktour.notification.IMNotificationHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import org.mindrot.jbcrypt.BCrypt;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.Constants;
import cn.com.elnetor.app.itasktour.util.IMHelper;
import cn.com.elnetor.app.itasktour.util.SavedInfoUtil;

import app.http.HttpHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton: the private constructor and ourInstance mean every caller shares one listener map,
 * one action counter and one set of saved-request and credential fields. Implementing
 * HttpHelper.Callback2 lets this same instance receive every completion, and it routes each one by
 * action id.
 */
public class HttpRequestHelper implements HttpHelper.Callback2 {

    public static final String LOGOUT_URL = "api/mobile/logout";
    /**
     * Base address put in front of each relative path in request and removed again from response
     * URLs by String.replace in onResponse and onError. It is a mutable static, so a reply is only
     * stripped back to its relative path if the value has not changed since the request went out.
     */
    public static String SERVER_URL = "http://v3.app-server.example:8888/";
    public static String IMAGE_SERVER_URL = "http://images.app-server.example";
    private static String cookie = null;
    public static final String LOGIN_URL_NEW = "api/mobile/login";
    public static final String LOGIN_URL_TEST = "api/mobile/testLogin";
    public static final String LOGIN_HONGXIN = "api/mobile/hx_login";
    public static final String OTHER_LOGIN = "api/mobile/userLogin/otherLogin";
    public static final String UPDATE_USER_INFO = "api/mobile/usersinfo";
    public static final String UPLOAD_DEVICE_ID = "api/mobile/user-client-infos";
    public static final String UPLOAD_FEEDBACK = "api/mobile/feedbacks/commit";
    public static final String UPLOAD_FEEDBACK_NEW = "api/mobile/feedbacks/commit-new";
    public static final String REGISTER = "api/mobile/registerApp";
    public static final String VCODE_URL = "api/mobile/getCode";
    public static final String ANSWER_QUESTIONS = "api/mobile/base-tasks/checkTask";
    /**
     * Next action id to hand out. request returns the current value and then increments it, so ids
     * run 0, 1, 2 and so on. getInstance resets it to 0 once it has reached Integer.MAX_VALUE. The
     * id is the only link between a HttpHelper completion and the listener waiting for it.
     */
    private static int actionid = 0;
    private static HttpRequestHelper ourInstance = new HttpRequestHelper();
    /**
     * Pending listeners keyed by action id. request adds an entry when a listener is given.
     * onResponse or onError remove it once the result is delivered, and removeListeners drops
     * entries for a given listener. The five-second bad-network check in request fires only while
     * the entry is still here.
     */
    private Map<Integer, HttpRequestHelperListenr> listenrMap = new HashMap<Integer, HttpRequestHelperListenr>();
    public static final String LOGIN_QQ = "QQ";
    public static final String LOGIN_WEIBO = "MICROBLOG";
    public static final String LOGIN_WEICHAT = "WECHAT";
    public static final String ACCOUNT = "api/mobile/account";
    public static final String CHANGE_PWD_FIRST = "api/mobile/account/change_password";
    public static final String CHANGE_PWD_CONFIRM = "api/mobile/account/change_password/confirm";
    public static final String FORGET_PWD = "api/mobile/account/forget/password";
    public static final String CONTACT_US = "api/mobile/feedbacks";
    public static final String TRIP_SEARCH_URL = "api/mobile/trips";
    public static final String CHANGE_PHONE = "api/mobile/account/bound/new";
    public static final String BIND_PHONE = "api/mobile/otherAccount/boundPhone";
    public static final String IMAGE_VERIFY_CODE = "api/mobile/getCode";
    public static final String BIND_OTHER = "api/mobile/bound/otherAccount";
    public static final String GET_IMAGE_CODE = "api/mobile/getImageCode";
    public static final String GET_USER_ANSWER = "api/mobile/base-tasks/userAnswer";
    public static final String ADD_SCORE = "api/mobile/game/addScore";
    public static final String GIVE_UP_ALL_TASK = "api/mobile/base-tasks/giveupAllTasks";
    public static final String CATCH_CHECK = "api/mobile/game/catch-check";

    public static final String SELECT_TASK_REQUEST = "api/mobile/team-task-progresses/create";
    public static final String GET_CURRENT_TASK = "api/mobile/team-task-progresses/sync";
    public static final String UPDATE_TEAM_INFO = "api/mobile/teams/update";

    /**
     * Told by onResponse when a reply carries the server's fixed not-logged-in message with
     * errorCode -1 while CommonUtil still reports a login; if it is null, that case does nothing
     * beyond normal delivery.
     */
    private HttpRequestNeedReloginListener reloginListener;


    public static final String QR_JOIN_TEAM = "api/mobile/teams/app-qr-join";
    public static final String COACH_QR_JOIN_TEAM = "mobile/official-trip-c.html?tripid";
    public static final String INVITE_BY_SHARE="mobile/official-trip-invite.html";
    public static final String COMPLETE_TRIP_SHARE="mobile/official-finish-share.html";


    public static final String GET_ALL_CHAT_ROOM = "api/mobile/chat-room";
    public static final String GET_EQUIP_BYID = "api/mobile/equips";
    public static final String GET_TRIP_LIST_BY_TRIPTYPEID = "api/mobile/trips/tripType";
    public static final String TRIP_DETAIL = "api/mobile/trips/";
    public static final String TRIP_COLLECT = "api/mobile/trips/collect";
    public static final String TRIP_STARS = "api/mobile/trips/stars";
    public static final String GET_LOCATIONTASKS_BYTRIP_ID = "api/mobile/trip/location-tasks";
    public static final String GET_TASKS_BY_LOCATIONTASKSID = "api/mobile/base-tasks/locationTask";
    public static final String GET_TASKS_BY_TEAM_LOCATION_TRIP = "api/mobile/base-tasks/aviableTask";
    private static final String GET_HOME_BANNER = "api/mobile/ads";
    public static final String GET_ADS_URL = "api/mobile/ads";
    public static final String TEAM_DETAIL = "api/mobile/teams";
    public static final String GET_LOCATION_BY_ID = "api/mobile/locations";
    public static final String TEAM_SUMMARY_INFO = "api/mobile/team-trip-summary";
    public static final String LOCATION_TASK_SUMMARY_INFO = "api/mobile/location-tasks/getLocationTaskScore";
    public static final String TEAM_SCORE_DETAIL = "api/mobile/trips/scoreSummary";
    public static final String GET_USER_TRIP = "api/mobile/trips/user-trip";
    public static final String TEAM_ACTION = "api/mobile/teams/action";
    public static final String CAN_INVITE_FRIENDS = "api/mobile/teams/action";
    public static final String TEAM_CREATE = "api/mobile/teams/create";
    public static final String TEAM_CREATE_NEW = "api/mobile/teams/create/new";
    public static final String GET_TEAM_EQUIPS = "api/mobile/teamEquips";
    public static final String GET_TRIPS_BY_USERID = "api/mobile/trips/user-trip";
    public static final String GET_TRIPS_BY_GPS_AND_RANGE = "api/mobile/trips/common-trip/range";
    public static final String TRIPS_SIMPLE_AREA = "api/mobile/trips/simple-area/new";
    public static final String TRIP_TYPE_SEARCH_URL = "api/mobile/trip-types";
    public static final String COMMON_TRIP_START="api/mobile/trips/common-trip/start";
    public static final String COMMON_TRIP_END="api/mobile/trips/common-trip/end";
    public static final String TRIPS_LOCATION_TASKS = "api/mobile/location-tasks/trips";
    public static final String DELETE_COMMON_TRIP = "api/mobile/trips/deleteall";
    public static final String GET_TEAM_BY_ID = "api/mobile/teams";
    public static final String GET_FINISH_RANK = "api/mobile/trips/finish/rank";
    public static final String NEW_USER_TRIP_RESET = "api/mobile/trips/deleteall";
    public static final String GET_USER_RELATIONS_FOLLOWS = "api/mobile/user-relations/follows";
    public static final String USER_RELATIONS_TO_FOLLOW = "api/mobile/user-relations/to-follow";
    public static final String USER_RELATIONS_REMOVE_FOLLOW = "api/mobile/user-relations/remove-follow";
    public static final String GET_USER_RELATIONS = "api/mobile/user-relations/follows";
    private static final String GET_USER_INFO = "api/mobile/account";
    public static final String GET_OTHER_INFO = "api/mobile/account/other";
    public static final String GET_GAME_CARD = "api/mobile/teams/updateDefender";
    public static final String GET_PAUSE_BY_TRIP = "api/mobile/";
    public static final String UPLOAD_USER_PIC = "api/mobile/m_postfile";//新的上传图片
    public static final String UPLOAD_USER_HEADERS = "/api/mobile/profile_header";//上传图片（头像背景专用接口）
    public static final String UPLOAD_FILE = "api/mobile/postfile";//新的上传图片
    public static final String UPLOAD_LOCATION_INFO = "api/mobile/game/catch";

    public static final String GET_MY_COMMENT="api/mobile/trip-comments/my-comment";
    public static final String GET_MY_COMMENT_COUNT="api/mobile/trip-comments/count";
    public static final String GET_HELP_LIST="api/mobile/helps";
    public static final String GET_HELP_DETAIL="api/mobile/helps/";


    public static final String GET_TRIP_COMMENT = "api/mobile/trips/comments/get-comments";
    public static final String CREATE_TRIP_COMMENT = "api/mobile/trips/comment";
    public static final String CREATE_REPOST = "api/mobile/transponds/create";
    public static final String BUY_GOODS = "api/mobile/purchase";
    public static final String CREATE_ORDERS = "api/mobile/orders/create";
    public static final String TEAM_INVITATION="mobile/invitation.html";
    public static final String SHARE_URL="mobile/";
    public static final String TEAM_LEADER_TRANSFER="api/mobile/teams/turnLeaderId/";
    public static final String TO_BE_LEADER="api/mobile/teams/updateLeaderId";


    public static final String MOMENT_STAR="api/mobile/moments/star";
    public static final String MY_MOMENTS="api/mobile/moments/my-moments";
    public static final String MY_MOMENTS_COUNT="api/mobile/moments/my-moments/count";
    public static final String OTHER_MOMENTS="api/mobile/moments/user-moments";
    public static final String OTHER_MOMENTS_COUNT="api/mobile/moments/user-moments/count";

    public static final String MY_BADGE_LIST="api/mobile/user-badges/my-badges";//我的成就里，我的获取的所有badge结果
    public static final String OTHER_BADGE_LIST="api/mobile/user-badges/other-badges";//查找获得失败所有badge结果
    public static final String ACHIEVE_RANK_WORLD="api/mobile/user-relations/world-rank";
    public static final String ACHIEVE_RANK_FRIEND="api/mobile/user-relations/friend-rank";
    public static final String REMAIN_TIME="api/mobile/trips/remain";//北条任务的剩余时间


    public static final String CATCH_UPLOAD_GPS = "api/mobile/game/catch";
    public static final String LONG_LIVE_REQUEST = "api/mobile/syncCheck";
    //-------------------------------GPS轨迹----------------------------
    public static final String GET_TEAMS_BY_TRIP = "api/mobile/getTeamsByCurrentTrip";//获取队伍的gps信息
    /**
     * Credentials from the latest login call, kept in memory for two later steps: the login reply
     * is checked against mLoginPwd with BCrypt, and a failed account fetch logs in again with both
     * values. They are written to SavedInfoUtil and set to null only when the device-info upload
     * succeeds with a listener attached.
     */
    private  String mUserName,mLoginPwd;
    /**
     * The saved fields hold a snapshot of the most recent request other than the account fetch,
     * the device-info upload and the sync check. request takes this snapshot before adding the
     * cookie or token. onResponse resends it when a device-info upload finishes with no listener,
     * which happens when the login chain was started with a null listener. savedHeader is the
     * caller's own map, so the Cookie and Access-token entries request then adds to it are kept
     * too. When the caller passed null, request builds a new map afterwards and savedHeader stays
     * null.
     */
    private int savedMethod = -1;
    private String savedSuburl = null;
    private Object savedData = null;
    private Map<String,String> savedHeader = null;
    private HttpRequestHelperListenr savedListener = null;

    public void setReloginListener(HttpRequestNeedReloginListener reloginListener) {
        this.reloginListener = reloginListener;
    }

    private HttpRequestHelper() {
    }

    /**
     * Besides returning the shared instance, wraps the action counter back to 0 once it has
     * reached Integer.MAX_VALUE; the counter is checked for wrapping only when a caller goes
     * through here.
     */
    public static HttpRequestHelper getInstance() {
        if (actionid == Integer.MAX_VALUE) {
            actionid = 0;
        }
        return ourInstance;
    }


    private static int relogintimes = 0;

    /**
     * Has two modes. With a non-empty accessToken, the token is stored and the account is fetched
     * at once with a GET of ACCOUNT, so the account branch of onResponse takes over. Without one,
     * only the account name is POSTed to LOGIN_URL_NEW as {"login": account}. The password is not
     * put in this body; it waits in mLoginPwd for the BCrypt check when the reply comes back. In
     * both modes the main activity's fragment position is set to 1 before sending.
     */
    public int login(final String account, final String pwd, String accessToken, HttpRequestHelperListenr listener) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("login", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mUserName=account;
        mLoginPwd=pwd;
        String suburl;
        String datastring = null;
        Map<String, String> header = null;
        HttpRequestHelperListenr tempListener = listener;
        if (accessToken != null && !accessToken.equals("")) {
            CommonUtil.setAccessToken(accessToken);
            suburl = ACCOUNT;
        } else {
            suburl = LOGIN_URL_NEW;
            datastring = obj.toString();
            byte[] buff = datastring.getBytes();
            header = new HashMap<>();
            header.put("Content-Type", "application/json;charset=UTF-8");
            header.put("Accept", "application/json");
            // Content-Length is the byte count of the JSON in the platform default charset, which
            // is UTF-8 on Android; for account abc the body {"login":"abc"} gives 15.
            header.put("Content-Length", "" + buff.length);
        }
        iTaskTourManager.getInstance().mainActivityFragmentPosition = 1;
        // GET (0) is chosen when a token was given and POST (1) otherwise, matching the branch
        // above; the value returned is the action id from request.
        return request(accessToken != null && !accessToken.equals("") ? 0 : 1,
                suburl, datastring, header, tempListener);
    }


    /**
     * Second step of the password login. onResponse calls it with {"login", "access_token"} once
     * the BCrypt check passes, and it POSTs that to LOGIN_URL_TEST. request sets the same Cookie
     * key again from CommonUtil, so the header ends up with a single value. A 401 or
     * missing-challenge error on this path is dropped by onError without reaching the listener.
     */
    public int checkLogin(final JSONObject obj, HttpRequestHelperListenr listener) {
        String suburl = LOGIN_URL_TEST;
        String datastring = obj.toString();
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        if (CommonUtil.getCookie() != null) {
            header.put("Cookie", CommonUtil.getCookie());
        }
        HttpRequestHelperListenr tempListener = listener;
        return request(1, suburl, datastring, header, tempListener);
    }

    /**
     * POSTs {"login": user} to LOGIN_HONGXIN. That path has no branch of its own in onResponse, so
     * the reply goes through the generic branch and straight to the listener; no token, cookie or
     * account state is stored for it.
     */
    public int hongxinLogin(final String user, HttpRequestHelperListenr listener) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("login", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String datastring = obj.toString();
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        return request(1, LOGIN_HONGXIN, datastring, header, listener);
    }

    /**
     * POSTs the caller's JSON to OTHER_LOGIN. On errorCode 0, onResponse stores the returned token
     * and any Set-Cookie, then fetches the account, so this call also starts the account and
     * device-info chain.
     */
    public int openLogin(JSONObject obj, HttpRequestHelperListenr tempListener) {
        String suburl = OTHER_LOGIN;
        Map<String, String> header = new HashMap<String, String>();
        String datastring = obj.toString();
        byte[] buff = datastring.getBytes();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        header.put("Content-Length", "" + buff.length);
        return request(1, suburl, datastring, header, tempListener);
    }

    /**
     * POST with no body or extra headers; request still adds the cookie and token, and neither
     * this method nor onResponse clears any session state for this path.
     */
    public int logOut(HttpRequestHelperListenr listener) {
        String suburl = LOGOUT_URL;
        return request(1, suburl, null, null, listener);
    }

    /**
     * GETs the ad list with no paging parameters; getGetAdsUrl asks the same path for page 0 of
     * size 5 sorted by id.
     */
    public int getBanner(HttpRequestHelperListenr listener) {
        String subUrl = GET_HOME_BANNER;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        return request(0, subUrl, null, header, listener);
    }

    /**
     * type goes into the query as given, and the call is a POST with an empty body; getMyFriends
     * builds the same request without the JSON headers.
     */
    public int getMyRelationShip(String type, HttpRequestHelperListenr listener) {
        String subUrl = GET_USER_RELATIONS;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        subUrl += "?type=" + type;
        return request(1, subUrl, null, header, listener);
    }

    public int getWorldRank(HttpRequestHelperListenr listener) {
        String subUrl = ACHIEVE_RANK_WORLD;
        return request(1, subUrl, null, null, listener);
    }

    /**
     * Sends the team fields as JSON to TEAM_CREATE_NEW. teamLogo travels under the key teamUrl and
     * teamDes under desc, so renaming a parameter here does not change the body the server sees.
     */
    public int createTeam(String teamName, long tripId, String teamLogo, String teamDes, HttpRequestHelperListenr listener) {
        String suburl = TEAM_CREATE_NEW;
        JSONObject obj = new JSONObject();
        try {
            obj.put("teamName", teamName);
            obj.put("tripId", tripId);
            obj.put("teamUrl", teamLogo);
            obj.put("desc", teamDes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String datastring = obj.toString();
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        return request(1, suburl, datastring, header, listener);

    }

    /**
     * sb is appended right after the tripId value with no separator, so any further parameters it
     * holds must carry their own leading ampersand. An empty buffer adds nothing.
     */
    public int inviteFriends(String invite, String teamId, String tripId, StringBuffer sb, HttpRequestHelperListenr listener) {
        String subUrl = TEAM_ACTION + "?type=" + invite + "&id=" + teamId + "&tripId=" + tripId + sb;
        return request(1, subUrl, null, null, listener);
    }

    /**
     * Leave, dismiss and remove-player all POST to TEAM_ACTION with an empty body, and only the
     * query differs. type names the action, id is the team, and leave and remove-player add
     * userId. On the client side, the type value is what tells leave and remove-player apart.
     */
    public int teamActionLeave(String type, long teamId, long tripId, long userId, HttpRequestHelperListenr listener) {
        return request(1, TEAM_ACTION + "?type=" + type + "&id=" + teamId + "&tripId=" + tripId + "&userId=" + userId, null, null, listener);
    }

    public int teamActionDismiss(String type, long teamId, long teamTripId, HttpRequestHelperListenr listener) {
        return request(1, TEAM_ACTION + "?type=" + type + "&id=" + teamId + "&tripId=" + teamTripId, null, null, listener);
    }

    public int teamActionRemovePlayer(String type, String teamId, String teamTripId, long userId, HttpRequestHelperListenr listener) {
        return request(1, TEAM_ACTION + "?type=" + type + "&id=" + teamId + "&tripId=" + teamTripId + "&userId=" + userId, null, null, listener);
    }

    /**
     * GET with the team id then the trip id as path segments, for example GET_TEAM_EQUIPS/4/12.
     */
    public int getTeamEquips(long id, long tripId, HttpRequestHelperListenr listener) {
        String subUrl = GET_TEAM_EQUIPS + "/" + id + "/" + tripId;
        return request(0, subUrl, null, null, listener);
    }

    /**
     * GETs GET_OTHER_INFO/<designerId>, for example api/mobile/account/other/7. That path begins
     * with ACCOUNT but is longer, and onResponse tests ACCOUNT by equality, so this reply is not
     * mistaken for the login account fetch.
     */
    public int getOtherUserInfo(String designerId, HttpRequestHelperListenr listener) {
        String subUrl = GET_OTHER_INFO;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        subUrl += "/" + designerId;
        return request(0, subUrl, null, null, listener);
    }

    /**
     * PUT (method 2) of the caller's JSON to UPDATE_USER_INFO/<id>; updateTeamInfo below follows
     * the same shape for teams.
     */
    public int updateUserInfo(long id, JSONObject obj, HttpRequestHelperListenr listener) {
        String suburl = UPDATE_USER_INFO;
        Map<String, String> header = new HashMap<String, String>();
        String datastring = obj.toString();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        suburl += "/" + id;
        return request(2, suburl, datastring, header, listener);
    }

    public int updateTeamInfo(long id, JSONObject obj, HttpRequestHelperListenr listener) {
        String suburl = UPDATE_TEAM_INFO;
        Map<String, String> header = new HashMap<String, String>();
        String datastring = obj.toString();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        suburl += "/" + id;
        return request(2, suburl, datastring, header, listener);
    }

    /**
     * Final step of the login chain, called from the account branch of onResponse once the user
     * info is loaded. Its reply is handled by the UPLOAD_DEVICE_ID branch, which either stores the
     * credentials or replays the saved request. request never saves this path as the replay
     * target, so a replay cannot resend the upload itself.
     */
    public int uploadDeviceInfo(final JSONObject obj, HttpRequestHelperListenr listener) {
        String suburl = UPLOAD_DEVICE_ID;
        Map<String, String> header = new HashMap<String, String>();
        String datastring = obj.toString();
        byte[] buff = datastring.getBytes();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        header.put("Content-Length", "" + buff.length);
        return request(1, suburl, datastring, header, listener);
    }

    /**
     * POSTs the feedback to UPLOAD_FEEDBACK_NEW, with content under the key comments and the image
     * list under imgs. A null argument leaves its key out of the body, because JSONObject.put with
     * a null value removes the mapping.
     */
    public int submitFeedBack(String name, String phone, String content,JSONArray imgUrl, HttpRequestHelperListenr listener) {
        String suburl = UPLOAD_FEEDBACK_NEW;
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", name);
            obj.put("phone", phone);
            obj.put("comments", content);
            obj.put("imgs",  imgUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> header = new HashMap<String, String>();
        String datastring = obj.toString();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        return request(1, suburl, datastring, header, listener);
    }

    /**
     * POSTs the caller's registration JSON as is, with Content-Length computed the same way as in
     * login.
     */
    public int register(final JSONObject obj, HttpRequestHelperListenr listener) {
        String suburl = REGISTER;
        Map<String, String> header = new HashMap<String, String>();
        String datastring = obj.toString();
        byte[] buff = datastring.getBytes();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        header.put("Content-Length", "" + buff.length);
        return request(1, suburl, datastring, header, listener);
    }

    /**
     * POSTs the phone number together with the image-captcha answer and its session; imageCode is
     * sent as verifyCode and sessionId as verifyId. VCODE_URL and IMAGE_VERIFY_CODE are the same
     * path, so verifyImageVcode reaches this endpoint with an empty body.
     */
    public int getVcode(String mobile, JSONArray offset, String imageCode, String sessionId, HttpRequestHelperListenr listener) {
        String suburl = VCODE_URL;
        JSONObject object = new JSONObject();
        try {
            object.put("mobile", mobile);
            object.put("offsets", offset);
            object.put("verifyCode", imageCode);
            object.put("verifyId", sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> header = new HashMap<String, String>();
        String datastring = object.toString();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        return request(1, suburl, datastring, header, listener);
    }

    /**
     * POST with no body; only the JSON Content-Type and Accept headers are set.
     */
    public int getImageVcode(HttpRequestHelperListenr listener) {
        String suburl = GET_IMAGE_CODE;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        return request(1, suburl, null, header, listener);
    }

    public int verifyImageVcode(HttpRequestHelperListenr listener) {
        String suburl = IMAGE_VERIFY_CODE;
        return request(1, suburl, null, null, listener);
    }

    /**
     * GET with the ids in trip, team, task order, for example GET_USER_ANSWER/3/8/21.
     */
    public int getUserAnswer(int tripId, int teamId, int taskId, HttpRequestHelperListenr listener) {
        String suburl = GET_USER_ANSWER + "/" + tripId + "/" + teamId + "/" + taskId;
        return request(0, suburl, null, null, listener);
    }

    /**
     * vcode and the new password travel as path segments. Only the password goes through
     * Uri.encode, which escapes everything except unreserved characters, so a password a/b becomes
     * a%2Fb and stays one segment. The path begins with CHANGE_PWD_FIRST, so onResponse stores any
     * Set-Cookie from the reply.
     */
    public int changePwd(String newPwd, String vcode, HttpRequestHelperListenr listener) {
        String suburl = CHANGE_PWD_FIRST + "/" + vcode + "/" + Uri.encode(newPwd);
        return request(1, suburl, null, null, listener);
    }

    /**
     * POSTs the phone change as JSON; the old number goes under old_phone, and type and sessionId
     * are passed through unchanged.
     */
    public int changePhone(String newPhone, String vcode, String oldPhone, String type, String sessionId, HttpRequestHelperListenr listener) {
        String subUrl = CHANGE_PHONE;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json;charset=UTF-8");
        header.put("Accept", "application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", newPhone);
            jsonObject.put("vcode", vcode);
            jsonObject.put("old_phone", oldPhone);
            jsonObject.put("type", type);
            jsonObject.put("sessionId", sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request(1, subUrl, jsonObject.toString(), header, listener);
    }

    /**
     * POSTs the binding as JSON, with code sent under vcode and password under pwd, next to the
     * offsets array and the captcha session id.
     */
    public int bindPhone(String phone, String password, String code, JSONArray offset, String sessionId, HttpRequestHelperListenr listener) {
        String subUrl = BIND_PHONE;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json;charset=UTF-8");
        header.put("Accept", "application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("vcode", code);
            jsonObject.put("pwd", password);
            jsonObject.put("offsets", offset);
            jsonObject.put("sessionId", sessionId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request(1, subUrl, jsonObject.toString(), header, listener);

    }

    /**
     * Links another account type to the current user; the code argument is sent under the key
     * openId together with type.
     */
    public int bindOther(String code, String type, HttpRequestHelperListenr listener) {
        String subUrl = BIND_OTHER;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json;charset=UTF-8");
        header.put("Accept", "application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openId", code);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request(1, subUrl, jsonObject.toString(), header, listener);
    }

    /**
     * First step of the two-step password change. It POSTs the account name saved in
     * SavedInfoUtil. onResponse keeps the Set-Cookie of this reply, so the later changePwdConfirm
     * request carries the same session cookie.
     */
    public int changePwdFirst(HttpRequestHelperListenr listener) {
        String subUrl = CHANGE_PWD_FIRST;
        JSONObject obj = new JSONObject();
        try {
            String acount = SavedInfoUtil.getInstance().getUserValue("setting_account");
            obj.put("login", acount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String datastring = obj.toString();
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json;charset=UTF-8");
        header.put("Accept", "application/json");
        return request(1, subUrl, datastring, header, listener);
    }

    /**
     * Second step: POSTs the caller's JSON to CHANGE_PWD_CONFIRM. That path also begins with
     * CHANGE_PWD_FIRST, and onResponse excludes it explicitly so its reply does not overwrite the
     * stored cookie.
     */
    public int changePwdConfirm(JSONObject data, HttpRequestHelperListenr listener) {
        String subUrl = CHANGE_PWD_CONFIRM;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json;charset=UTF-8");
        header.put("Accept", "application/json");
        return request(1, subUrl, data.toString(), header, listener);
    }

    /**
     * POSTs the reset as JSON, with vcode sent under validateCode and sessionId passed through
     * unchanged.
     */
    public int forgetPwd(String pwd, String vcode, String phone, String sessionId, HttpRequestHelperListenr listener) {
        String subUrl = FORGET_PWD;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json;charset=UTF-8");
        header.put("Accept", "application/json");
        JSONObject object = new JSONObject();
        try {
            object.put("password", pwd);
            object.put("phone", phone);
            object.put("validateCode", vcode);
            object.put("sessionId", sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request(1, subUrl, object.toString(), header, listener);
    }

    /**
     * POSTs the caller's JSON unchanged to CONTACT_US, a different path from the one
     * submitFeedBack uses.
     */
    public int contactUs(JSONObject json, HttpRequestHelperListenr listener) {
        String subUrl = CONTACT_US;
        Map<String, String> header = new HashMap<String, String>();
        String datastring = json.toString();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        return request(1, subUrl, datastring, header, listener);
    }

    /**
     * GETs one trip by id, for example TRIP_SEARCH_URL/17; getTripDetail reaches a similar address
     * through TRIP_DETAIL.
     */
    public int tripSearchById(int tripId, HttpRequestHelperListenr listener) {
        return request(0, TRIP_SEARCH_URL + "/" + tripId, null, null, listener);
    }

    /**
     * Paging goes in the query even though this is a POST with an empty body; page and size are
     * sent exactly as given, with no range check here.
     */
    public int getTripComment(long tripId, int page, int size, HttpRequestHelperListenr listener) {
        return request(1, GET_TRIP_COMMENT + "?tripId=" + tripId + "&page=" + page + "&size=" + size, null, null, listener);
    }
    public int getMyComment(int page, int size, HttpRequestHelperListenr listener) {
        return request(0, GET_MY_COMMENT + "?page=" + page + "&size=" + size, null, null, listener);
    }
    public int getMyCommentCount(HttpRequestHelperListenr listener) {
        return request(0, GET_MY_COMMENT_COUNT, null, null, listener);
    }
    /**
     * GET with tripId then teamId as path segments, for example GET_LOCATIONTASKS_BYTRIP_ID/3/8.
     */
    public int getLocationTasksByTripId(String tripId, String teamId, HttpRequestHelperListenr listener) {
        return request(0, GET_LOCATIONTASKS_BYTRIP_ID + "/" + tripId + "/" + teamId, null, null, listener);
    }

    public int getTasksByLocationTasksId(long id, HttpRequestHelperListenr listener) {
        return request(0, GET_TASKS_BY_LOCATIONTASKSID + "/" + id, null, null, listener);

    }

    /**
     * The path order is teamId, then the location-task id, then tripId, which is not the order
     * used by getLocationTasksByTripId.
     */
    public int getTasksByTeamLTTrip(String teamId, String id, String tripId, HttpRequestHelperListenr listener) {
        return request(0, GET_TASKS_BY_TEAM_LOCATION_TRIP + "/" + teamId + "/" + id + "/" + tripId, null, null, listener);
    }

    /**
     * path is handed to HttpHelper unchanged as the body object, and only Accept is set, so no
     * JSON Content-Type is added for the upload. The user id in the query is read from
     * UserInfoBean.getMyInfo() when the call is made.
     */
    public int uploadUserPic(Object path, String type, HttpRequestHelperListenr listener) {
        String suburl = UPLOAD_USER_PIC + "?type=" + type + "&userId=" + UserInfoBean.getMyInfo().id;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Accept", "application/json");
        return request(1, suburl, path, header, listener);
    }

    /**
     * Same upload as the overload above, but the trip, team and user ids go into the path instead
     * of a query string.
     */
    public int uploadUserPic(Object path, String tripId, String teamId, long userId, HttpRequestHelperListenr listener) {
        String suburl = UPLOAD_USER_PIC + "/" + tripId + "/" + teamId + "/" + userId;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Accept", "application/json");
        return request(1, suburl, path, header, listener);
    }

    /**
     * Uploads to UPLOAD_USER_HEADERS with the caller's type in the query; uploadTeamHeader below
     * fixes that type.
     */
    public int uploadUserHeader(Object path, String type, HttpRequestHelperListenr listener) {
        String suburl = UPLOAD_USER_HEADERS + "?type=" + type;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Accept", "application/json");
        return request(1, suburl, path, header, listener);
    }

    public int uploadTeamHeader(Object path, HttpRequestHelperListenr listener) {
        String suburl = UPLOAD_USER_HEADERS + "?type=" + "TEAM";//上传队伍头像类型
        Map<String, String> header = new HashMap<String, String>();
        header.put("Accept", "application/json");
        return request(1, suburl, path, header, listener);
    }

    /**
     * Uploads to UPLOAD_FILE, a different path from UPLOAD_USER_PIC, with only the type in the
     * query.
     */
    public int uploadFileNew(Object path, String type, HttpRequestHelperListenr listener) {
        String suburl = UPLOAD_FILE + "?type=" + type;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Accept", "application/json");
        return request(1, suburl, path, header, listener);
    }

    /**
     * POSTs the answer JSON to ANSWER_QUESTIONS; the Map overload further down converts its
     * entries to a JSONObject and comes here.
     */
    public int answer(JSONObject answerData, HttpRequestHelperListenr listener) {
        String suburl = ANSWER_QUESTIONS;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        return request(1, suburl, answerData.toString(), header, listener);
    }

    /**
     * request skips onRequest(..., true) for sub-URLs starting with UPLOAD_LOCATION_INFO, so
     * frequent location posts do not trigger the listener's request-start callback;
     * uploadLeaderGps uses the same path.
     */
    public int uploadLocationInfo(JSONObject locationInfo, HttpRequestHelperListenr listener) {
        String suburl = UPLOAD_LOCATION_INFO;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        return request(1, suburl, locationInfo.toString(), header, listener);
    }

    /**
     * POSTs the caller's location JSON to CATCH_CHECK with the usual JSON headers; unlike
     * uploadLocationInfo, the listener does get the request-start callback.
     */
    public int catchGameCheck(JSONObject locationInfo, HttpRequestHelperListenr listener) {
        String suburl = CATCH_CHECK;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        return request(1, suburl, locationInfo.toString(), header, listener);
    }

    /**
     * The comment text is URL-encoded as UTF-8 because it goes into the query string. A text a b
     * becomes a+b, and characters outside ASCII become percent escapes. An empty or null text is
     * left as it is. UTF-8 is always supported, so the catch block is not reached in practice. The
     * other query values are added as given.
     */
    public int uploadComment(long tripId, long teamUserId, String commentContent, String mediaType, HttpRequestHelperListenr listener) {
        String subUrl = CREATE_TRIP_COMMENT;
        try {
            if(!TextUtils.isEmpty(commentContent)){
                commentContent = URLEncoder.encode(commentContent, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        subUrl += "?tripId=" + tripId + "&content=" + commentContent + "&type=" + mediaType + "&targetId=" + teamUserId;
        return request(1, subUrl, null, header, listener);
    }

    /**
     * POST with the trip id in the query and no body.
     */
    public int createRepost(String tripId, HttpRequestHelperListenr listener) {
        String subUrl = CREATE_REPOST;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        subUrl += "?tripId=" + tripId;
        return request(1, subUrl, null, header, listener);
    }

    /**
     * POSTs the caller's order JSON unchanged to CREATE_ORDERS.
     */
    public int createOrder(JSONObject obj, HttpRequestHelperListenr listener) {
        String subUrl = CREATE_ORDERS;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        return request(1, subUrl, obj.toString(), header, listener);
    }

    /**
     * Expects url to begin with SERVER_URL and cuts that prefix off by length. A scanned
     * SERVER_URL + api/mobile/teams/app-qr-join?teamId=5 becomes
     * api/mobile/teams/app-qr-join?teamId=5, which request then puts back behind SERVER_URL. A url
     * shorter than SERVER_URL makes substring throw StringIndexOutOfBoundsException.
     */
    public int joinTeamByQr(String url,HttpRequestHelperListenr listenr){
        String newUrl=url.substring(SERVER_URL.length());
        Map<String,String> header=new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        return request(1,newUrl,null,header,listenr);
    }

    /**
     * GETs TEAM_DETAIL/<teamId>; getTeamById reaches the same path with a numeric id.
     */
    public int getTeamDetail(String teamId,HttpRequestHelperListenr listenr){
        String subUrl= TEAM_DETAIL+"/"+teamId;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        return request(0, subUrl, null, header, listenr);
    }


    /**
     * The caller supplies both the method code and the full relative URL, so this only adds the
     * JSON headers before calling request.
     */
    public int teamAction(int method,String url, HttpRequestHelperListenr listener) {
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        return request(method, url, null, header, listener);
    }

    /**
     * GET of the current user's badges with no parameters; getOtherBadges adds the other user's id
     * as a path segment.
     */
    public int getMyBadges(HttpRequestHelperListenr listener) {
        String url = MY_BADGE_LIST;
        return request(0, url, null, null, listener);
    }

    /**
     * POST with an empty body, like getWorldRank, which uses the world-rank path instead of the
     * friend one.
     */
    public int getFriendsRank(HttpRequestHelperListenr listener) {
        String url = ACHIEVE_RANK_FRIEND;
        return request(1, url, null, null, listener);
    }

    public int getOtherBadges(String otherId,HttpRequestHelperListenr listener) {
        String url = OTHER_BADGE_LIST;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        url+="/"+otherId;
        return request(0, url, null, header, listener);
    }

    /**
     * The type argument is sent as the action query parameter beside moment_id, in a POST with no
     * body.
     */
    public int momentStar(long moment_id,String type,HttpRequestHelperListenr listener){
        String url=MOMENT_STAR;
        url+="?moment_id="+moment_id+"&action="+type;
        return request(1,url,null,null,listener);
    }

    /**
     * Paging goes in the query of a POST with an empty body, for example
     * MY_MOMENTS?page=0&size=20.
     */
    public int getMyMoment(int page,int size,HttpRequestHelperListenr listener){
        String url=MY_MOMENTS;
        url+="?page="+page+"&size="+size;
        return request(1,url,null,null,listener);
    }

    public int getMyMomentCount(HttpRequestHelperListenr listener){
        String url=MY_MOMENTS_COUNT;
        return request(1,url,null,null,listener);
    }
    /**
     * The other user's id is a path segment and paging follows in the query, for example
     * OTHER_MOMENTS/9?page=0&size=20.
     */
    public int getOtherMoment(long otherId,int page,int size,HttpRequestHelperListenr listener){
        String url=OTHER_MOMENTS;
        url+="/"+otherId+"?page="+page+"&size="+size;
        return request(1,url,null,null,listener);
    }

    public int getOtherMomentCount(String otherId,HttpRequestHelperListenr listener){
        String url=OTHER_MOMENTS_COUNT;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        url+="/"+otherId;
        return request(1, url, null, header, listener);
    }

    /**
     * POSTs the caller's task-selection JSON unchanged to SELECT_TASK_REQUEST.
     */
    public int requestTeamTaskSelect(JSONObject jsonObject, HttpRequestHelperListenr listener) {
        String suburl = SELECT_TASK_REQUEST;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        return request(1, suburl, jsonObject.toString(), header, listener);
    }

    /**
     * POSTs {"tripId", "teamId"} to GET_CURRENT_TASK, so the current task is fetched with a body
     * rather than path segments.
     */
    public int getCurrentTask(long tripId, long teamId, HttpRequestHelperListenr listener) {
        String suburl = GET_CURRENT_TASK;
        JSONObject obj = new JSONObject();
        try {
            obj.put("tripId", tripId);
            obj.put("teamId", teamId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        return request(1, suburl, obj.toString(), header, listener);
    }

    /**
     * new JSONObject(Map) copies each entry as a string value, then the call goes on as the
     * JSONObject overload does.
     */
    public int answer(Map<String, String> params, HttpRequestHelperListenr listener) {
        JSONObject obj = new JSONObject(params);
        return answer(obj, listener);
    }

    /**
     * GET with team, trip and score as path segments, for example BUY_GOODS/4/12/300.
     */
    public int buyGoods(int teamid, int tripid, int score, HttpRequestHelperListenr listener) {
        String url = BUY_GOODS + "/" + teamid + "/" + tripid + "/" + score;
        return request(0, url, null, null, listener);

    }

    /**
     * GET with the team id appended to TO_BE_LEADER.
     */
    public int toBeLeader(int teamid,HttpRequestHelperListenr listener){
        String url=TO_BE_LEADER+"/"+teamid;
        return request(0,url,null,null,listener);
    }

    public int getGameCard(int teamid, HttpRequestHelperListenr listener) {
        String url = GET_GAME_CARD + "/" + teamid;
        return request(0, url, null, null, listener);
    }

    public int addScore(int teamid, int tripid, HttpRequestHelperListenr listener) {
        String url = ADD_SCORE + "/" + teamid + "/" + tripid;
        return request(0, url, null, null, listener);
    }

    /**
     * The path puts teamid before tripid, the reverse of the parameter order; addScore above uses
     * the same team-then-trip order.
     */
    public int giveUpAllTasks(int tripid, int teamid, HttpRequestHelperListenr listener) {
        String url = GIVE_UP_ALL_TASK + "/" + teamid + "/" + tripid;
        return request(0, url, null, null, listener);
    }

    public int getLocationById(int id, HttpRequestHelperListenr listener) {

        String subUrl = GET_LOCATION_BY_ID + "/" + id;
        return request(0, subUrl, null, null, listener);
    }

    /**
     * The path puts teamId before tripId, the reverse of the parameter order; getLocationTaskScore
     * below adds the location-task id as a third segment.
     */
    public int summaryInfo(String tripId, String teamId, HttpRequestHelperListenr listener) {
        String suburl = TEAM_SUMMARY_INFO + "/" + teamId + "/" + tripId;
        return request(0, suburl, null, null, listener);
    }

    public int  getLocationTaskScore(String tripId, String teamId,String locationTaskId,HttpRequestHelperListenr listener) {
        String suburl = LOCATION_TASK_SUMMARY_INFO + "/" + teamId + "/" + tripId +"/"+locationTaskId;
        return request(0, suburl, null, null, listener);
    }

    /**
     * DELETE (method 3) of DELETE_COMMON_TRIP/<tripId>/<teamId>; resetNewUserTrip sends the same
     * request, since NEW_USER_TRIP_RESET is the same path.
     */
    public int deleteCommonTrip(String tripId,String teamId,HttpRequestHelperListenr listener){
        String suburl=DELETE_COMMON_TRIP+"/"+tripId+"/"+teamId;
        return request(3,suburl,null,null,listener);
    }

    /**
     * POST to GET_USER_RELATIONS with the type in the query and no headers beyond what request
     * adds.
     */
    public int getMyFriends(String friends, HttpRequestHelperListenr listener) {
        String suburl = GET_USER_RELATIONS + "?type=" + friends;
        return request(1, suburl, null, null, listener);
    }

    /**
     * POST with the target user in the query; removeFollow below differs only in path.
     */
    public int toFollow(long toUserId, HttpRequestHelperListenr listener) {
        String url = USER_RELATIONS_TO_FOLLOW + "?toUserId=" + toUserId;
        return request(1, url, null, null, listener);
    }

    public int removeFollow(long toUserId, HttpRequestHelperListenr listener) {
        String url = USER_RELATIONS_REMOVE_FOLLOW + "?toUserId=" + toUserId;
        return request(1, url, null, null, listener);
    }
    /**
     * Uses the same relations path as getMyFriends, but with toUserId in the query instead of
     * type.
     */
    public int getRelation(long toUserId,HttpRequestHelperListenr listener){
        String url=GET_USER_RELATIONS+"?toUserId="+toUserId;
        return request(1,url,null,null,listener);
    }

    /**
     * GET with the trip id as a path segment; commonTripStart is the matching start call.
     */
    public int commonTripEnd(long tripId,HttpRequestHelperListenr listener){
        String url=COMMON_TRIP_END+"/"+tripId;
        return request(0,url,null,null,listener);
    }

    /**
     * Paging goes in the query and the filters in the JSON body; type is sent under the key
     * attribute.
     */
    public int getTripList(String area, String type, int page, int size, HttpRequestHelperListenr listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("area", area);
            jsonObject.put("attribute", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        return request(1, TRIPS_SIMPLE_AREA + "?page=" + page + "&size=" + size, jsonObject.toString(), header, listener);
    }

    /**
     * POSTs the search centre and radius as JSON; the longitude is sent under the key longtitude,
     * spelled as the parameter is.
     */
    public int getCommonTripListByRange(String city, double latitude, double longtitude, int range, HttpRequestHelperListenr listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city", city);
            jsonObject.put("latitude", latitude);
            jsonObject.put("longtitude", longtitude);
            jsonObject.put("range", range);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        return request(1, GET_TRIPS_BY_GPS_AND_RANGE, jsonObject.toString(), header, listener);
    }

    /**
     * POST with type, page and size in the query and no body; getMyTrips asks the same path for
     * type ALL without paging.
     */
    public int getUserTrip(String type, int page, int size, HttpRequestHelperListenr listener) {
        return request(1, GET_USER_TRIP + "?type=" + type + "&page=" + page + "&size=" + size, null, null, listener);
    }

    /**
     * GET with page, size and sort in the query; sort is passed as given.
     */
    public int getTripTypeList(int page, int size, String sort, HttpRequestHelperListenr listener) {
        return request(0, TRIP_TYPE_SEARCH_URL + "?page=" + page + "&size=" + size + "&sort=" + sort, null, null, listener);
    }

    /**
     * Fixed query: first page, five items, sorted by id.
     */
    public int getGetAdsUrl(HttpRequestHelperListenr listener) {
        return request(0, GET_ADS_URL + "?page=0&size=5&sort=id", null, null, listener);
    }

    /**
     * GET with the trip id appended to GET_TEAMS_BY_TRIP.
     */
    public int getTeamsByTripID(String id, HttpRequestHelperListenr listener) {
        return request(0, GET_TEAMS_BY_TRIP + "/" + id, null, null, listener);
    }

    public int commonTripStart(String tripid,HttpRequestHelperListenr listener){
        String url=COMMON_TRIP_START+"/"+tripid;
        return request(0,url,null,null,listener);
    }

    public int resetNewUserTrip(int tripId, int teamId, HttpRequestHelperListenr listener) {
        return request(3, NEW_USER_TRIP_RESET + "/" + tripId + "/" + teamId, null, null, listener);
    }

    /**
     * GET with the trip id then the team id as path segments.
     */
    public int getScoreDetails(int tripid, int teamid, HttpRequestHelperListenr listener) {
        return request(0, TEAM_SCORE_DETAIL + "/" + tripid + "/" + teamid, null, null, listener);
    }

    /**
     * TRIP_DETAIL already ends with a slash, so the id is appended directly, for example
     * api/mobile/trips/17.
     */
    public int getTripDetail(String id, HttpRequestHelperListenr listener) {
        return request(0, TRIP_DETAIL + id, null, null, listener);
    }

    /**
     * POST with the trip id and the action in the query; tripStar below has the same shape on the
     * stars path.
     */
    public int tripCollect(long id, String action, HttpRequestHelperListenr listener) {
        return request(1, TRIP_COLLECT + "?tripId=" + id + "&action=" + action, null, null, listener);
    }

    public int tripStar(long id, String action, HttpRequestHelperListenr listener) {
        return request(1, TRIP_STARS + "?tripId=" + id + "&action=" + action, null, null, listener);
    }

    /**
     * GET with the trip id appended to REMAIN_TIME.
     */
    public int getRemainTime(long id, HttpRequestHelperListenr listener) {
        return request(0, REMAIN_TIME + "/" + id, null, null, listener);
    }

    public int getMyTrips(HttpRequestHelperListenr listener) {
        return request(1, GET_USER_TRIP + "?type=ALL", null, null, listener);
    }

    /**
     * GET with the trip id then the team id as path segments.
     */
    public int getFinishRank(String tripId, String teamId, HttpRequestHelperListenr listener) {
        return request(0, GET_FINISH_RANK + "/" + tripId + "/" + teamId, null, null, listener);
    }

    public int getTeamById(long id, HttpRequestHelperListenr listener) {
        return request(0, GET_TEAM_BY_ID + "/" + id, null, null, listener);
    }

    /**
     * POSTs to QR_JOIN_TEAM with both ids in the query; joinTeamByQr reaches the same endpoint
     * with a path taken from a scanned address instead.
     */
    public int JoinTeamByInvite(long teamid, long tripId,HttpRequestHelperListenr listener) {
        return request(1, QR_JOIN_TEAM + "?teamId=" + teamid + "&tripId=" + tripId, null, null, listener);
    }

    /**
     * GET with the equipment id appended to GET_EQUIP_BYID.
     */
    public int getEquipById(long equipId, HttpRequestHelperListenr listener) {
        return request(0, GET_EQUIP_BYID + "/" + equipId, null, null, listener);

    }

    /**
     * POST with no body or extra headers to fetch the user's chat rooms.
     */
    public int getMyChatRooms(HttpRequestHelperListenr listener) {
        return request(1, GET_ALL_CHAT_ROOM, null, null, listener);
    }


    /**
     * Because the sub-URL equals ACCOUNT, the reply goes through the account branch of onResponse.
     * That branch replaces UserInfoBean's current info, logs in to IMHelper and uploads device
     * info, rather than handing the reply straight to the listener.
     */
    public int getAccount(HttpRequestHelperListenr listener) {
        return request(0, ACCOUNT, null, listener);
    }
    /**
     * GET of GET_HELP_LIST with no headers; nothing is done with the reply beyond normal delivery.
     */
    public int getHelpList(HttpRequestHelperListenr listener){
        return request(0,GET_HELP_LIST,null,listener);
    }


    /**
     * Posts to the same path as uploadLocationInfo, with coordinates under lat and lon and the
     * leader flag under leader; the listener gets no request-start callback for it.
     */
    public int uploadLeaderGps(long tripId, long teamId, double latitude, double longtitude, boolean isLeader, HttpRequestHelperListenr listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tripId", tripId);
            jsonObject.put("teamId", teamId);
            jsonObject.put("lat", latitude);
            jsonObject.put("lon", longtitude);
            jsonObject.put("leader", isLeader);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String suburl = UPLOAD_LOCATION_INFO;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        return request(1, suburl, jsonObject.toString(), header, listener);
    }

    /**
     * Shortcut that defaults to POST with no headers.
     */
    public int request(String suburl, Object data, HttpRequestHelperListenr listener) {
        return request(1, suburl, data, null, listener);
    }

    /**
     * Shortcut with no headers; getAccount and getHelpList use it.
     */
    public int request(int method, String suburl, Object data, HttpRequestHelperListenr listener) {
        return request(method, suburl, data, null, listener);
    }

    /**
     * Central send path for every method above. It checks the network, may record the request for
     * replay, and attaches the cookie and token. It then dispatches on the method code to
     * HttpHelper with this instance as the callback. Finally it registers the listener under the
     * current action id and arms a delayed bad-network check. The returned id is what onResponse
     * and onError later receive.
     */
    public int request(int method, String suburl, Object data, Map<String, String> headers, HttpRequestHelperListenr listener) {
        // With no network, the listener gets onRequest(suburl, false) and 0 is returned. Nothing
        // is sent, nothing is saved for replay and the counter is not advanced.
        if (!CommonUtil.isNetworkAvailabel()) {
            if (listener != null) {
                listener.onRequest(suburl,false);
            }
            return 0;
        }
        Log.i("HTTPRequestHelper", "URL is:" + suburl);
        if (data != null) {
            Log.i("HTTPRequestHelper", "data length:" + data.toString().length());
        }
        // The account fetch, device upload and sync check are left out of the snapshot so that
        // replaying after a re-login resends the user's own last request, not part of the login
        // chain.
        if(!suburl.equals(ACCOUNT) && !suburl.equals(UPLOAD_DEVICE_ID) && !suburl.equals(LONG_LIVE_REQUEST)){
            this.savedSuburl = suburl;
            this.savedData = data;
            this.savedHeader = headers;
            this.savedMethod = method;
            this.savedListener = listener;
        }
        // A sub-URL starting with https is treated as a complete external address. It gets neither
        // the session cookie nor the access token, and the GET branch below sends it without
        // SERVER_URL. Other method codes still put SERVER_URL in front of it.
        String tempCookie = suburl.startsWith("https") ? null : CommonUtil.getCookie();
        String tempToken = suburl.startsWith("https") ? null : CommonUtil.getToken();
        if (null != tempCookie) {
            if (null == headers) {
                headers = new HashMap<>();
            }
            // The caller's header map is changed in place, so a map reused across calls keeps the
            // Cookie and Access-token entries.
            headers.put("Cookie", tempCookie);

        }

        if (null != tempToken) {
            if (null == headers) {
                headers = new HashMap<>();
            }
            headers.put("Access-token", tempToken);
        }
        // method: 0 GET, 1 POST, 2 PUT, 3 DELETE
        if (method == 1) {
            HttpHelper.getInstance().post(SERVER_URL + suburl, data, headers, this, actionid);
        } else if (method == 3) {
            HttpHelper.getInstance().delete(SERVER_URL + suburl, data, headers, this, actionid);
        } else if (method == 2) {
            HttpHelper.getInstance().put(SERVER_URL + suburl, data, headers, this, actionid);
        } else {
            // Only a GET can carry a full external address; the same https test decides whether
            // SERVER_URL is put in front.
            if(suburl.startsWith("https")){
                HttpHelper.getInstance().get(suburl, this,headers, actionid);
            }else {
                HttpHelper.getInstance().get(SERVER_URL + suburl, this, headers, actionid);
            }
        }
        if (listener != null) {
            // Registered after the call is handed to HttpHelper, which uses the same actionid
            // value.
            listenrMap.put(actionid, listener);
            int paused = listenrMap.size();
            if(!suburl.startsWith(UPLOAD_LOCATION_INFO))
            listener.onRequest(suburl,true);
            final int tempAction = actionid;
            Handler mainThread=new Handler(Looper.getMainLooper());
            // report a bad network if the request is still pending after 5 seconds
            mainThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The id is looked up again after five seconds. A reply that already arrived
                    // has removed the entry, so only requests still pending get onBadNetwork. The
                    // entry is not removed here, so a late reply still reaches onSuccess or
                    // onError.
                    HttpRequestHelperListenr helperListenr=listenrMap.get(tempAction);
                    if(helperListenr!=null){
                        helperListenr.onBadNetwork(suburl);
                    }
                }
            },5000);
        }
        // Post-increment: with actionid at 7, the call is registered as 7, 7 is returned, and the
        // counter is left at 8.
        actionid++;
        return actionid - 1;
    }

    private boolean reLogin(){
        boolean relogged=false;
        if(savedSuburl!=null){
            String pwd= SavedInfoUtil.getInstance().getUserValue("pwd");
            String account=SavedInfoUtil.getInstance().getUserValue("setting_account");
            if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(account)) {
                login(account,pwd, CommonUtil.getToken(),null);
                relogged=true;
            }else{
                if(savedListener!=null){
                   savedListener.onError("程序异常，请重新登录",savedSuburl,-1);
                }
            }
        }
        return relogged;
    }
    /**
     * Only logs.
     */
    @Override
    public void onStart() {
        Log.d("------", "onRequest: request");
    }

    /**
     * Routes each completed call by its relative path. Login, test-login, account, device-upload,
     * other-login and password-change paths update session state and may start the next request of
     * the login chain. Any other path is checked for the server's not-logged-in reply. The
     * response is then given to the listener registered for the action id, whose map entry is
     * removed.
     */
    @Override
    public void onResponse(final String response, final Map<String, String> headers, String url, final int actionId) {
        Log.i("HTTPRequestHelper", "actionId:" + actionId + "\n URL is" + url + ".\nOnSucess!");
        final HttpRequestHelperListenr listener = listenrMap.get(actionId);
        // Turns the full URL back into the relative path used by the branch tests below, for
        // example SERVER_URL + api/mobile/account becomes api/mobile/account.
        final String path = url.replace(SERVER_URL, "");
        if(headers!=null){
            // On any response, a websocket header of 201 while CommonUtil reports a login starts
            // the application's sync service.
            String websocket=headers.get("websocket");
            if (!TextUtils.isEmpty(websocket)) {
                if(websocket.equals("201")&&CommonUtil.isLogin()){
                    TasktourApplication.getInstance().startSyncService();
                }
            }
        }
        // The login reply is read through error_code, while the other branches read errorCode.
        if (path.startsWith(LOGIN_URL_NEW)) {
            try {
                final JSONObject object = new JSONObject(response);
                final int error_code = object.optInt("error_code");
                if (error_code == 0) {
                    final String finalUrl = path;
                    // BCrypt is slow by design, so the check and the new hash run on a separate
                    // thread, and the result is posted back to the main looper before any
                    // callbacks run.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String access_token = object.optString("access_token");
                            // The in-memory password is checked against the reply's access_token,
                            // which is used as a BCrypt hash. On a match, a new hash with a fresh
                            // random salt is made, so the value sent to checkLogin differs on
                            // every login.
                            final boolean success=BCrypt.checkpw(mLoginPwd,access_token);
                            final String newToken = success ? BCrypt.hashpw(mLoginPwd, BCrypt.gensalt()) : null;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                            if (success) {
                                JSONObject obj=new JSONObject();
                                try {
                                    obj.put("login",mUserName);
                                    obj.put("access_token",newToken);
                                    // The cookie from the login reply is stored before checkLogin
                                    // runs, so the test-login request carries it.
                                    String cookie = headers.get("Set-Cookie");
                                    if (cookie != null) {

                                        CommonUtil.setCookie(cookie);
                                    }
                                    checkLogin(obj,listener);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else {
                                if (listener != null) {
                                    // On a mismatch the listener gets a fixed error message and
                                    // the chain stops; mUserName and mLoginPwd keep their values.
                                    listener.onError("密码错误", finalUrl, actionId);
                                }
                            }
                            }
                            });
                        }
                    }).start();
                } else {
                    if (listener != null) {
                        listener.onError("账号不存在", path, actionId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not JSON goes through onError with the raw body as the message,
                // which also removes the listener entry.
                onError(response, path, actionId);
            }
            // The entry can go now because the worker thread holds the listener through the final
            // local captured above.
            listenrMap.remove(actionId);
            return;
        } else if (path.startsWith(LOGIN_URL_TEST)) {
            try {
                final JSONObject object = new JSONObject(response);
                if (object.optInt("errorCode") == 0) {
                    String access_token = object.optString("access_token");
                    String msg_url = object.optString("msg_url");
                    iTaskTourManager.getInstance().mainActivityFragmentPosition = 1;
                    CommonUtil.setMsgUrl(msg_url);
                    CommonUtil.setAccessToken(access_token);
                    // The token from this reply is stored first, because request attaches it as
                    // Access-token to this account fetch, which continues the chain with the same
                    // listener under a new id.
                    request(0, ACCOUNT, null, listener);
                } else if (object.optInt("errorCode") == -1) {
                    if (listener != null) {
                        listener.onError(object.optString("message"), path, actionId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This branch does not return, so the shared code at the end of the method also hands
            // this reply to the listener through onSuccess.
            listenrMap.remove(actionId);
        } else if (path.equals(ACCOUNT)) {
            UserInfoBean bean = TasktourApplication.getGson().fromJson(response, UserInfoBean.class);
            if (bean.errorCode == 0) {
                JSONObject object = new JSONObject();
                // The device id is read before setMyInfo replaces the user info, then copied onto
                // the new info so it is not lost.
                String cid = UserInfoBean.getMyInfo().deviceId;
                try {
                    object.put("deviceId", cid);
                    UserInfoBean.setMyInfo(bean);
                    UserInfoBean.getMyInfo().deviceId = cid;
                    object.put("os", "Android");
                    object.put("userId", UserInfoBean.getMyInfo().id);
                    object.put("version", android.os.Build.MODEL + "  " + Build.VERSION.RELEASE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The IM account name and password are both user_ plus the user id; user 42
                // becomes user_42.
                String userName = "user_" + UserInfoBean.getMyInfo().id;
                IMHelper.loginIM(userName, userName);
                IMNotificationHelper.init();
                uploadDeviceInfo(object, listener);
            } else {
                // A failed account fetch with no credentials in memory ends the chain with a fixed
                // re-login message.
                if (TextUtils.isEmpty(mUserName) || TextUtils.isEmpty(mLoginPwd)) {
                    if (listener != null) {
                        listener.onError("程序异常，请重新登录", path, actionId);
                    }
                    listenrMap.remove(actionId);
                    return;
                }
                // Otherwise the whole chain restarts from LOGIN_URL_NEW with the stored
                // credentials and the same listener.
                login(mUserName,mLoginPwd,null, listener);
                return;
            }
            listenrMap.remove(actionId);
            return;
        } else if (path.equals(UPLOAD_DEVICE_ID)) {
            if (listener != null) {
                listener.onSuccess(response, UPLOAD_DEVICE_ID, actionId);
                // Credentials are saved only after a successful round through the chain, then
                // cleared from memory.
                if(!TextUtils.isEmpty(mLoginPwd)&&!TextUtils.isEmpty(mUserName)) {
                    SavedInfoUtil.getInstance().setUserValue("pwd",mLoginPwd);
                    SavedInfoUtil.getInstance().setUserValue("setting_account",mUserName);
                    mUserName=null;
                    mLoginPwd=null;
                }
            }else {
                // no caller is waiting: replay the last saved request
                request(savedMethod,savedSuburl,savedData,savedHeader,savedListener);
            }
            listenrMap.remove(actionId);
            return;
        } else if (path.startsWith(OTHER_LOGIN)) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.optInt("errorCode") == 0) {
                    String cookie = headers.get("Set-Cookie");
                    CommonUtil.setAccessToken(object.optString("access_token"));
                    if (cookie != null) {
                        CommonUtil.setCookie(cookie);
                    }
                    request(0, ACCOUNT, null, listener);
                    //监听器交给ACCOUNT回调来处理
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (path.startsWith(CHANGE_PWD_FIRST) && !(path.contains(CHANGE_PWD_CONFIRM))) {
            String cookie = headers.get("Set-Cookie");
            if (cookie != null) {
                CommonUtil.setCookie(cookie);
            }
        } else {
            try {
                JSONObject object = new JSONObject(response);
                // optInt defaults to 0, so a reply without errorCode never matches the
                // not-logged-in test; a body that is not JSON is ignored by the empty catch.
                int errorCode = object.optInt("errorCode", 0);
                String message = object.optString("message", "");
                if (message.equals("用户还没有登录") && errorCode == -1 && CommonUtil.isLogin()) {
                    if (reloginListener != null) {
                        // The local session is reset before reloginListener is told: the user id
                        // is set to 0, the message URL cleared and the sync service stopped. The
                        // reply itself is still delivered below.
                        UserInfoBean.getMyInfo().setId(0L);
                        CommonUtil.setMsgUrl("");
                        TasktourApplication.getInstance().stopSyncService();
                        reloginListener.requestRelogin();
                    }
                }
            } catch (JSONException e) {

            }
        }
        // Shared delivery for branches that fall through. The listener gets the relative path, not
        // the full URL, and its entry is removed.
        if (listener != null) {
            listener.onSuccess(response, path, actionId);
            listenrMap.remove(actionId);
        }

    }

    /**
     * A 401 or missing-challenge error on LOGIN_URL_TEST returns early without notifying or
     * removing the listener. Every other error reaches the registered listener with the relative
     * URL, and its entry is then removed.
     */
    @Override
    public void onError(String errorMsg, String url, int actionId) {
        Log.i("HTTPRequestHelper", "actionId:" + actionId + "\n URL is" + url + ".\nonError!\n" + errorMsg);
        if (errorMsg.equals("Server Response Error (401)") || errorMsg.equals("java.io.IOException: No authentication challenges found")) {
            url = url.replace(SERVER_URL, "");
            if (url.startsWith(LOGIN_URL_TEST)) {
                return;
            }
        }
        HttpRequestHelperListenr listener = listenrMap.get(actionId);
        url = url.replace(SERVER_URL, "");
        if (listener != null) {
            listener.onError(errorMsg, url, actionId);
            listenrMap.remove(actionId);
        }
    }

    /**
     * Drops every pending entry whose listener is this exact object; equality is by reference, not
     * equals. Iterator.remove avoids a ConcurrentModificationException. Only map entries are
     * removed, so later replies and the bad-network check for those ids find no listener.
     */
    public void removeListeners(HttpRequestHelperListenr activityListener) {
        Iterator<Map.Entry<Integer, HttpRequestHelperListenr>> it = listenrMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, HttpRequestHelperListenr> entry = it.next();

            HttpRequestHelperListenr listener = entry.getValue();
            if (activityListener == listener) {
                System.out.println("To delete key ");
                it.remove();
                System.out.println("The key was deleted");
            }
        }
    }

    /**
     * GETs Constants.WEICHAT_OAUTH with the app id and key from Constants, the code and
     * grant_type=authorization_code. If that address starts with https, it is sent as given and no
     * cookie or token is added; otherwise it goes behind SERVER_URL. The reply has no branch in
     * onResponse and reaches the listener through the generic path.
     */
    public int getWeChatOpenId(String code, HttpRequestHelperListenr listenr) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        return request(0, Constants.WEICHAT_OAUTH + "?appid=" + Constants.WECHAT_APP_ID + "&secret=" + Constants.WEICHAT_SECRET + "&code=" + code + "&grant_type=authorization_code", null, listenr);
    }
}
