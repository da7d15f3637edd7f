// Stand-in for the IM SDK's TribePackerBase: the base of the tribe requests of the IM protocol,
// with the user-id encoding they share.
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.wxlib.util.Base64Util;

import org.json.JSONArray;

import java.util.List;

public abstract class TribePackerBase implements JsonPacker {

    protected String getEncodeUserId(String userId) {
        return Base64Util.fetchEcodeLongUserId(userId);
    }

    protected JSONArray getUidJsonArray(List<String> userIds) {
        JSONArray array = new JSONArray();
        if (userIds != null) {
            for (String userId : userIds) {
                array.put(getEncodeUserId(userId));
            }
        }
        return array;
    }
}
