/*
 * Returns the "config_wx_ttid" preference, falling back to the string resource id when that
 * preference is empty; the private constructor prevents instantiation.
 */
package com.alibaba.mobileim.channel.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.wxlib.util.IMPrefsTools;

public class BuiltConfig {

	private BuiltConfig() {
	}

    public static String getString(Context cxt, int id) {
        String result = IMPrefsTools.getStringPrefs(cxt, "config_wx_ttid", "");
        if (TextUtils.isEmpty(result))
            result = cxt.getString(id);

        return result;
    }
}
