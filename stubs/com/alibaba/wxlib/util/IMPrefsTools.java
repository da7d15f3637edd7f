// Stand-in for the IM SDK's IMPrefsTools: the SDK's own settings, in the app's default shared
// preferences.
package com.alibaba.wxlib.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class IMPrefsTools {
    public static String getStringPrefs(Context context, String key) {
        return getStringPrefs(context, key, "");
    }

    public static String getStringPrefs(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static boolean getBooleanPrefs(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }
}
