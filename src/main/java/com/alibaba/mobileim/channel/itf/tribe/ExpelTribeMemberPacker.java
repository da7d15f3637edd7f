/*
 * Packs a request that removes one member from a tribe: the tribe id, plus the member id encoded
 * by the inherited getEncodeUserId under "transportee". The reply is not parsed.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpelTribeMemberPacker extends TribePackerBase {

	private long tid;
	private String userId;

	public ExpelTribeMemberPacker() {
	}

	@Override
	public String packData() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("tid", tid);
			String encUserId = getEncodeUserId(userId);
			jsonObj.put("transportee", encUserId);
			return jsonObj.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public int unpackData(String strData) {
		return 0;
	}

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	/**
	 * Despite the plural name, getUsers and setUsers hold a single user id.
	 */
	public String getUsers() {
		return userId;
	}

	public void setUsers(String userId) {
		this.userId = userId;
	}

}
