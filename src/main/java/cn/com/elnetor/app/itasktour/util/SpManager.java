/*
 * Wraps three SharedPreferences files behind one process-wide instance. initialize creates the
 * instance and opens a file named by the caller, with one editor that saveString writes through.
 * The user-info and settings files are copied into maps with getAll, the user-info and setting
 * getters read those maps, and each save re-copies its file. Every save commits synchronously.
 */
package cn.com.elnetor.app.itasktour.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SpManager {
    public SharedPreferences prefs;
    /**
     * A snapshot of the user-info file, refreshed after every user save made through this class;
     * writes made elsewhere appear only after the next save.
     */
    private Map<String, ?> userCache;
    private Map<String, ?> settingCache;
    private static Context appContext;

    private SharedPreferences userInfoPrefs;
    private SharedPreferences settingPrefs;
    public Context context;
    public SharedPreferences.Editor editor;

    private static SpManager instance;
    private SpManager(Context context){
        appContext = context;
        userCache = new HashMap<>();
        settingPrefs = appContext.getSharedPreferences("tasktour_setting", Context.MODE_PRIVATE);
        userInfoPrefs = appContext.getSharedPreferences("tasktour_userinfo", Context.MODE_PRIVATE);
        loadCaches();
    }
    /**
     * Returns null until initialize has been called.
     */
    public static SpManager getInstance(){
        return instance;
    }

    /**
     * Each call replaces the instance and re-reads both cached files.
     */
    public static void initialize(Context context, String shared_preferences_name, int mode) {
        instance = new SpManager(context);
        instance.context = context;
        instance.prefs = context.getSharedPreferences(shared_preferences_name,mode);
        // A single editor is kept and reused by every saveString call.
        instance.editor = instance.prefs.edit();
    }

    private void loadCaches() {
        userCache = userInfoPrefs.getAll();
        settingCache = settingPrefs.getAll();
    }

    public Set<String> getStringSet(String key){
        // A missing key yields a new empty set; a value of another type fails the cast.
        Set<String> result = (Set)userCache.get(key);
        return result != null ? result : new HashSet<>();
    }

    public String getSetting(String key) {
        String result = (String) settingCache.get(key);
        return result != null ? result : "";
    }


    /**
     * Reads the file opened in initialize, not a cache; the second argument is returned unchanged
     * when the key is absent.
     */
    public String getString(String key, String defaultValueResId) {
        SharedPreferences pref = this.prefs;
        return pref.getString(key, defaultValueResId);
    }
    public boolean getBoolean(String key) {
        if(userCache != null && userCache.containsKey(key)) {
            // The stored value must be a boolean or the unboxing cast throws; an absent key gives
            // false.
            return (boolean)userCache.get(key);
        }
        return false;
    }

    /**
     * An absent key gives an empty string.
     */
    public String getUserString(String key) {
        String result = (String)userCache.get(key);
        return result != null ? result : "";
    }

    /**
     * Returns this so several saves can be chained.
     */
    public SpManager saveString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
        return this;
    }

    public void saveSetting(String key, String value) {
        SharedPreferences.Editor editor = settingPrefs.edit();
        editor.putString(key, value);
        editor.commit();
        // The map is re-copied so the next getSetting sees the new value.
        settingCache = settingPrefs.getAll();
    }

    public void saveUserString(String key, String value) {
        SharedPreferences.Editor editor = userInfoPrefs.edit();
        editor.putString(key, value);
        editor.commit();
        userCache = userInfoPrefs.getAll();
    }

    public void saveUserStringSet(String key, Set<String> value) {
        SharedPreferences.Editor editor = userInfoPrefs.edit();
        editor.putStringSet(key, value);
        editor.commit();
        userCache = userInfoPrefs.getAll();
    }

    public void saveUserBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = userInfoPrefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
        userCache = userInfoPrefs.getAll();
    }
}
