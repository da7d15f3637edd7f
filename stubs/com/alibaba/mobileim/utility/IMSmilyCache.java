// Stand-in for the IM SDK's IMSmilyCache: the cache of the chat smileys, used to render smiley codes
// in chat and notification texts. This build has no smiley images: texts are shown as written.
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.text.SpannableString;

public class IMSmilyCache {
    private static final IMSmilyCache sInstance = new IMSmilyCache();

    public static IMSmilyCache getInstance() {
        return sInstance;
    }

    /** 含表情的文本；size 为表情边长（像素） */
    public CharSequence getSmilySpan(Context context, String text, int size) {
        return new SpannableString(text);
    }
}
