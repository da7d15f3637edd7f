/*
 * Asks for the current user's own details in one tribe and copies the reply into a Tribe object.
 * packData sends only the tid, and unpackData reads optional keys from the reply into the Tribe.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMySelfInfoInTribePacker implements JsonPacker {
	private Tribe tribe;
	private long tid;
	
	public void setTid(long tid) {
		this.tid = tid;
	}

	public Tribe getTribe() {
		return tribe;
	}

	@Override
	public String packData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("tid", tid);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public int unpackData(String reqData) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(reqData);
			// The Tribe is created on first use and reused by later calls, so fields absent from a
			// later reply keep their earlier values.
			if(tribe==null){
				tribe = new Tribe();
			}
			// The tid comes from this packer, not from the reply, so setTid must be called before
			// unpackData.
			tribe.setTid(tid);
			if (jsonObject.has("name")) {
				tribe.setName(jsonObject.getString("name"));
			}
			if (jsonObject.has("nick")) {
				tribe.setMyTribeNick(jsonObject.getString("nick"));
			}
			if (jsonObject.has("role")) {
				tribe.setRole(jsonObject.getString("role"));
			}
			if (jsonObject.has("tribeType")) {
				tribe.setTribeType(jsonObject.getInt("tribeType"));
			}
			if (jsonObject.has("checkMode")) {
				tribe.setCheckMode(jsonObject.getInt("checkMode"));
			}
			if (jsonObject.has("atFlag")) {
				tribe.setAtFlag(jsonObject.getInt("atFlag"));
			}
			if (jsonObject.has("recvFlag")) {
				tribe.setRecvFlag(jsonObject.getInt("recvFlag"));
			}
			if (jsonObject.has("atall")) {
				int i = jsonObject.getInt("atall");
				// Only 1 enables at-all; 0 or any other number disables it.
				tribe.setEnableAtAll((i==1?true:false));
			}
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
			// Fields read before a mistyped key stay set on the Tribe even though -1 is returned.
			return -1;
		}
		return 0;
	}
}
