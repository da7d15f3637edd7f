package com.alibaba.tcms.notice;

import android.text.TextUtils;

import com.alibaba.tcms.utils.PushLog;

import java.net.URLDecoder;

/**
 * Action解析器
 * <p/>
 * 将Action字符串解析成Action对象
 */
public class ActionParser {

    public static ActionVO parser(String action) {
        ActionVO entity = null;
        if (TextUtils.isEmpty(action)) {
            return entity;
        }

        int postion = action.indexOf("?");

        if (postion < 0) {
            return entity;
        }

        entity = new ActionVO();

        String param = action.substring(postion + 1);
        String temp = null;
        try {
            // If decoding fails, the raw query text is kept, so actionData is never null once a
            // "?" was found.
            temp = URLDecoder.decode(param, "UTF-8");
        } catch (Exception e) {
            PushLog.e("ActionParser", e);
            temp = param;
        }
        entity.actionData = temp;

        String actionHead = action.substring(0, postion);
        actionHead = actionHead.replace("tcms://", "");
        if (TextUtils.isEmpty(actionHead)) {
            entity = null;
            return entity;
        }
        entity.app = actionHead.equals("openapp");
        return entity;
    }

    public static class ActionVO {
        public boolean app;
        public String actionData;
    }
}
