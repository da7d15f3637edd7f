/*
 * Keeps user login values and app settings in two fixed private SharedPreferences files, plus a
 * third file whose name and mode the caller picks, behind one process-wide instance. init must run
 * first: it builds the instance, whose constructor loads both fixed files into in-memory maps.
 * getInstance returns null before that. Each setter commits synchronously and then reloads its
 * map, so the getters read that map rather than the file. Static flags for video playback and
 * first-page loading are kept here as shared in-memory state.
 */
package cn.com.elnetor.app.itasktour.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SavedInfoUtil {

    /**
     * 用户共享参数命名
     */
    private static final String APP_USERINFO_SP = "tasktour_userinfo";

    private static final String APP_USERINFO_WB_SP = "tasktour_userinfo_wb";

    private static final String APP_SETTING_SP = "tasktour_setting";

    /* 用户登录信息SP KEY */
    public static final String USER_HEAD = "head";
    private static final String USER_WB_KEY_UID = "wb_uid";
    private static final String USER_WB_KEY_ACCESS_TOKEN = "wb_access_token";
    private static final String USER_WB_KEY_REFRESH_TOKEN = "wb_refresh_token";
    private static final String USER_WB_KEY_EXPIRES_IN = "wb_expires_in";
    public static final String USER_SEX = "sex";
    public static final String USER_NICKNAME = "nick_name";
    public static final String USER_WEIXIN = "weixin";
    public static final String USER_WEIBO = "weibo";
    public static final String USER_QQ = "qq";
    public static final String USER_EMAIL = "email";
    public static final String USER_PWD = "pwd";

    /* 设置SP KEY */
    public static final String SETTING_VERSION = "setting_version";
    public static final String SETTING_ACCOUNT = "setting_account";
    public static final String SETTING_PHONE = "setting_phone";
    public static final String SETTING_BUILD_CODE = "setting_build_code";
    public static String SETTING_TRIP_COMMENT = "setting_trip_comment";

    /**
     * 分隔符
     */
    private static final String SEPARATOR = "#";

    private static SavedInfoUtil ourInstance = null;

    /**
     * No lazy creation: this is null until init has been called.
     */
    public static SavedInfoUtil getInstance() {
        return ourInstance;
    }

    private SharedPreferences mUserInfoSharedPre;

    private SharedPreferences mSettingSharedPre;

    private static Context mContext;
    private Map<String, ?> userMap;
    private Map<String, ?> settingMap;
    private static final String TAG = SavedInfoUtil.class.getName();

    /**
     * The context goes into a static field, so a later init replaces the one kept here.
     */
    private SavedInfoUtil(Context ctx) {
        mContext = ctx;

        userMap = new HashMap<String, Object>();
        mSettingSharedPre = mContext.getSharedPreferences(APP_SETTING_SP, Context.MODE_PRIVATE);
        mUserInfoSharedPre = mContext.getSharedPreferences(APP_USERINFO_SP, Context.MODE_PRIVATE);

        initUserData();
    }

    /**
     * 提取SharedPreferences文件中的INFO值存放到Map中便于取值
     */
    private void initUserData() {
        // The getters read only these maps, so every setter must reassign them after committing or
        // new values would stay invisible.
        userMap = mUserInfoSharedPre.getAll();
        settingMap = mSettingSharedPre.getAll();
    }

    /**
     * 设置用户登录参数
     */
    public void setUserValue(String key, boolean value) {
        SharedPreferences.Editor editor = mUserInfoSharedPre.edit();
        editor.putBoolean(key, value);
        // commit writes to disk before returning, and the map is re-read only afterwards, so a
        // following getter sees the new value.
        editor.commit();
        userMap = mUserInfoSharedPre.getAll();
    }

    public void setUserValue(String key, Set<String> value) {
        SharedPreferences.Editor editor = mUserInfoSharedPre.edit();
        editor.putStringSet(key, value);
        editor.commit();
        userMap = mUserInfoSharedPre.getAll();
    }

    public void setUserValue(String key, int value) {
        SharedPreferences.Editor editor = mUserInfoSharedPre.edit();
        editor.putInt(key, value);
        editor.commit();
        userMap = mUserInfoSharedPre.getAll();
    }

    public void setUserValue(String key, String value) {
        SharedPreferences.Editor editor = mUserInfoSharedPre.edit();
        editor.putString(key, value);
        editor.commit();
        userMap = mUserInfoSharedPre.getAll();
    }

    public void setSettingValue(String key, String value) {
        SharedPreferences.Editor editor = mSettingSharedPre.edit();
        editor.putString(key, value);
        editor.commit();
        settingMap = mSettingSharedPre.getAll();
    }

    /**
     * 获取用户登录参数
     */
    public boolean getUserBoolValue(String key) {
        Boolean value;

        // A missing key yields null and so false; a value of another type throws
        // ClassCastException, which is not caught here.
        value = (Boolean) userMap.get(key);

        // 未保存的值按false处理
        return value != null && value;
    }

    /**
     * 获取用户登录参数
     */
    public int getUserIntValue(String key) {
        int intValue;
        try {
            // A missing key unboxes null and throws NullPointerException; that and a wrong type
            // are both caught and turned into -1. A stored -1 therefore looks the same as a
            // missing key.
            intValue = (Integer) userMap.get(key);
        } catch (Exception e) {
            e.printStackTrace();
            intValue = -1;
        }

        return intValue;
    }

    /**
     * 获取用户登录参数
     */
    public String getUserValue(String key) {
        String value;

        // A missing key becomes "", but a non-String value throws ClassCastException.
        value = (String) userMap.get(key);

        if (value == null) {
            value = "";
        }

        return value;
    }

    public Set<String> getSetUserValue(String key) {
        Set<String> value;
        // Unchecked cast; a missing key returns null rather than an empty set.
        value = (Set<String>) userMap.get(key);

        return value;
    }

    public String getSettingValue(String key) {
        // Reads the settings snapshot that setSettingValue refreshes; a missing key gives "".
        String settingValue = (String) settingMap.get(key);
        if (settingValue == null) {
            settingValue = "";
        }
        return settingValue;
    }

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public Context context;

    /**
     * Each call builds a new instance, replacing the old one and reloading both fixed files. The
     * third file named here is used only by putString and getString, through one editor that is
     * created once and reused.
     */
    public static void init (Context ctx, String sharedPreferenceName, int mode) {
        ourInstance = new SavedInfoUtil(ctx);
        ourInstance.context = ctx;
        ourInstance.prefs = ourInstance.context.getSharedPreferences(sharedPreferenceName, mode);
        ourInstance.editor = ourInstance.prefs.edit();
    }

    /**
     * Returns this so writes can chain; putString("a","1").putString("b","2") commits twice.
     */
    public SavedInfoUtil putString(String key, String value){
        editor.putString(key, value);
        editor.commit();
        return this;
    }

    public String getString(String key, String def){
        // Reads the file directly instead of a map, and returns def when the key is absent.
        return prefs.getString(key, def);
    }

    /**
     * Plain static fields: shared across screens but lost when the process ends, and not guarded
     * for use from several threads.
     */
    public static boolean mVideoplayingStatus = false;     //视频播放的状态
    public static int mVideoPosition = 0;        //视频播放的上一次位置
    public static boolean mIsFirstPage = false;         //全局首页加载
    public static boolean mIsFirstQAPage = false;         //QA首页加载
    public static boolean mIsFirstARPage = false;         //AR首页加载

    public static final String USER_POSITION_TEMP_SAVED_KEY = "position_temp_saved_key";//应取的默认的经纬度

    public static final String USER_PIC_TEMP_SAVED_STRING = "pic_temp_saved_string";
    public static final String USER_TASK_ID_TEMP_SAVED_KEY = "task_id_temp_saved_key";//进入游玩MAP界面前默认的TASKID
    public static final String USER_TASK_ACTIVITY_IS_DESTORY_KEY = "task_activity_is_destory_key";//界面是否已经销毁
}
