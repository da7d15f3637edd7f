/*
 * Packs a change to one member's nickname in a tribe: the tribe id, the encoded user id and the
 * new nick.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.wxlib.util.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改群成员昵称Packer
 * 
 */
public class ModifyTribeUserNickPacker implements JsonPacker {

	private long tid;
	private String userNick;
	private String longUserId;

	public void setTid(long tid) {
		this.tid = tid;
	}

	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	public void setLongUserId(String uid) {
		longUserId = uid;
	}

	@Override
	public String packData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("tid", this.tid);
			jsonObject.put("uid",
					Base64Util.fetchEcodeLongUserId(longUserId.toLowerCase()));
			jsonObject.put("nick", this.userNick);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	@Override
	public int unpackData(String reqData) {
		return 0;
	}

}
