// Stand-in for the IM SDK's YWAPI: hands out the IM kit of an account (one per user id and app
// key, made on first ask; there is no IM server to log in to).
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.IMChannel;

import java.util.HashMap;
import java.util.Map;

public class YWAPI {
    private static final Map<String, YWIMKit> sKits = new HashMap<String, YWIMKit>();

    public static synchronized YWIMKit getIMKitInstance(String userId, String appKey) {
        String key = appKey + "/" + userId;
        YWIMKit kit = sKits.get(key);
        if (kit == null) {
            kit = new YWIMKit(userId, appKey);
            sKits.put(key, kit);
        }
        return kit;
    }

    public static int getAppId() {
        return IMChannel.getAppId();
    }
}
