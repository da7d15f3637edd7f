/*
 * Packs a request for member nicknames in a tribe as JSON holding the tid and a "members" array.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持获取群成员
 * 
 */
public class GetTribeMemberNickPacker extends TribePackerBase {

	private long tid;
	private List<String> memberList;

	public void setTid(long tid) {
		this.tid = tid;
	}

	public void setMemberList(List<String> memberList) {
		this.memberList = memberList;
	}

	@Override
	public String packData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("tid", this.tid);
		map.put("members", this.memberList);

		try {
			JSONObject jsonObject = new JSONObject(map);
			// Replaces the list put in through the map with an explicit JSONArray, so "members" is
			// serialised as a JSON array whatever the map constructor does with a List.
			jsonObject.put("members", new JSONArray(this.memberList));
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}

	}

	@Override
	public int unpackData(String reqData) {
		return 0;
	}

}
