/*
 * Packs an approval for a tribe join request into JSON with the tribe id, an encoded user id, a
 * type and an info text; it reads nothing back.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.wxlib.util.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审批 打包
 * 
 */
public class ExamAskJoinTribePacker implements JsonPacker {

	private long tid;
	private int type;
	private String longUserId;
	private String info;

	public void setTid(long tid) {
		this.tid = tid;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLongUserId(String uid) {
		longUserId = uid;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	@Override
	public String packData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("tid", this.tid);
			// The id is lowercased before encoding, so "ABC" and "abc" encode the same;
			// setLongUserId must come first, because a null id throws NullPointerException, which
			// the JSONException handler does not catch.
			jsonObject.put("uid",
					Base64Util.fetchEcodeLongUserId(longUserId.toLowerCase()));
			jsonObject.put("type", this.type);
			jsonObject.put("info", this.info);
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
