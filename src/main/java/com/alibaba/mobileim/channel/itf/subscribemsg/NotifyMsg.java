/*
 * Turns a JSON string whose "biz" member holds nested JSON text into a NotifyPlugin, and maps
 * between server ids and local ids with a fixed offset. toSystemNotifyPlugin parses the outer
 * object and passes the "biz" text to parseSystemBusinessNode. It then copies that node's fields
 * into a new plugin. A parse failure at either level yields null rather than a partly filled
 * plugin.
 */
package com.alibaba.mobileim.channel.itf.subscribemsg;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.itf.mimsc.NotifyPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMsg {
	private static final int SUBMSG_OFFSET = 0x400000;

	public static final int SUBMSG_TRIDE_ID = 4194322;

	public static NotifyPlugin toSystemNotifyPlugin(String data) {
		NotifyPlugin plg = null;
		String bizJson = null;
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.has("biz"))
				bizJson = jsonObject.getString("biz");
		} catch (JSONException e) {
			return plg;
		}
		// A missing or empty "biz" value gives a null node, so the method returns null.
		BusinessSystemNode businessNode = parseSystemBusinessNode(bizJson);
		if (businessNode != null) {
			plg = new NotifyPlugin();
			plg.setData(businessNode.getData());
			plg.setExtraFlag(businessNode.getType());
			plg.setMsgbody(businessNode.getSummary());
			plg.setAppId(businessNode.getFromAppid());
			plg.setBindPid(businessNode.getToAppid());
			// The integer flag becomes a string, so 3 becomes "3".
			plg.setSyncFlag(businessNode.getFlag() + "");
		}
		return plg;
	}

	private static BusinessSystemNode parseSystemBusinessNode(String bizJson) {
		BusinessSystemNode businessNode = null;
		if (TextUtils.isEmpty(bizJson))
			return businessNode;
		businessNode = new BusinessSystemNode();

		try {
			JSONObject jsonObject = new JSONObject(bizJson);
			if (jsonObject.has("summary"))
				businessNode.setSummary(jsonObject.getString("summary"));
			if (jsonObject.has("type"))
				businessNode.setType(jsonObject.getInt("type"));
			if (jsonObject.has("data"))
				businessNode.setData(jsonObject.getString("data"));
			if (jsonObject.has("fromappid"))
				businessNode.setFromAppid(jsonObject.getInt("fromappid"));
			if (jsonObject.has("toappid"))
				businessNode.setToAppid(jsonObject.getInt("toappid"));
			if (jsonObject.has("flag"))
				businessNode.setFlag(jsonObject.getInt("flag"));
		} catch (JSONException e) {
			businessNode = null;
		}
		return businessNode;
	}

	public static String getConversationId(int serverId) {
		// For serverId 5 this yields "sysplugin4194309".
		return "sysplugin" + getLocalSubmsgId(serverId);
	}

	public static int getLocalSubmsgId(int serverId) {
		// 0x400000 is 4194304, so serverId 5 maps to 4194309; a serverId near Integer.MAX_VALUE
		// wraps to a negative result.
		return SUBMSG_OFFSET + serverId;
	}

	public static int getServerSubMsgId(int localId) {
		return localId - SUBMSG_OFFSET;
	}

	public static boolean isSubmsgType(int localId) {
		// True for ids made by getLocalSubmsgId from non-negative server ids; ids below 4194304
		// return false.
		return localId >= SUBMSG_OFFSET;
	}
}
