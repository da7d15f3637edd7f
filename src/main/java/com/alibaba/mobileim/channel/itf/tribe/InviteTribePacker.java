/*
 * Packs an invitation into a tribe: the tribe id, the tribe type, and the invitees, which the
 * inherited getUidJsonArray builds from the member id list. The reply is not parsed.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invite Packer
 * 
 */
public class InviteTribePacker extends TribePackerBase {

	private int tribeType;
	private long tribeId;
	// 群成员 id list
	private List<String> tribeMembers;

	@Override
	public String packData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("tid", this.tribeId);
			jsonObject.put("tribeType", this.tribeType);

			// Invitees come from the list given to setTribeMembers; the key here is "invitees",
			// while the create request uses "members".
			jsonObject.put("invitees", getUidJsonArray(tribeMembers));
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

	public int getTribeType() {
		return tribeType;
	}

	public void setTribeType(int tribeType) {
		this.tribeType = tribeType;
	}

	public long getTribeId() {
		return tribeId;
	}

	public void setTribeId(long tribeId) {
		this.tribeId = tribeId;
	}

	public List<String> getTribeMembers() {
		return tribeMembers;
	}

	public void setTribeMembers(List<String> tribeMembers) {
		this.tribeMembers = tribeMembers;
	}

}
