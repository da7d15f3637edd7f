/*
 * Decides whether a tribe should show room messages. Only a non-null chatting-group tribe
 * qualifies, and only under app id 1 or 2.
 */
package com.alibaba.mobileim.utils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.gingko.model.tribe.ITribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;

public class TribeMessageUtil {

    public static boolean isShowRoomMessage(ITribe tribe) {
        if (tribe == null) {
            return false;
        }
        // Type codes are compared as ints, so any other tribe type returns false whatever the app
        // id.
        if (tribe.getTribeType().type == YWTribeType.CHATTING_GROUP.type) {
            if (YWAPI.getAppId() == 1 || YWAPI.getAppId() == 2) {
                return true;
            }
        }
        return false;
    }
}
