/*
 * Packs the user's answer to a tribe invitation. It sends the tribe id, manager, recommender and
 * validation code together with a numeric result. All fields are set through the setters before
 * packData. unpackData reads nothing and returns 0.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

public class OnInviteTribePacker implements JsonPacker {
	private String manager;
	private long tid;
	private String recommender;
	private String validatecode;
	private int result;

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public String getRecommender() {
		return recommender;
	}

	public void setRecommender(String recommender) {
		this.recommender = recommender;
	}

	public String getValidatecode() {
		return validatecode;
	}

	public void setValidatecode(String validatecode) {
		this.validatecode = validatecode;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public String packData() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("tid", tid);
			obj.put("manager", manager);
			obj.put("recommender", recommender);
			// Null string fields are left out of the JSON, because org.json removes a key put with
			// null.
			obj.put("validatecode", validatecode);
			obj.put("result", result);
			return obj.toString();
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
			// A failure is logged and gives null, so callers must handle a null payload.
			return null;
		}
	}

	@Override
	public int unpackData(String reqData) {
		return 0;
	}

}
