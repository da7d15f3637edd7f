/*
 * Holds the fields of a tribe-creation request, packs them into JSON for sending, and reads the
 * reply into tid, tribeName and notice. The outgoing name is the name field set by setName.
 * tribeName is never sent, and unpackData overwrites it from the reply. Members are converted by
 * the inherited getUidJsonArray.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.util.WxLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateTribePacker extends TribePackerBase {


	private String tribeName;
	private int checkmode;
	private List<String> members;
	private int tribeType;
	private String name;
	private long tid;
	private String notice;
	public int getCheckmode() {
		return checkmode;
	}

	public void setCheckmode(int checkmode) {
		this.checkmode = checkmode;
	}

	public String getTribeName() {
		return tribeName;
	}

	public void setTribeName(String tribeName) {
		this.tribeName = tribeName;
	}

	public List<String> getMembers() {
		return members;
	}

	public void setMembers(List<String> members) {
		this.members = members;
	}

	public int getTribeType() {
		return tribeType;
	}

	public void setTribeType(int tribeType) {
		this.tribeType = tribeType;
	}

	public String getName() {
		return name;
	}

	public void setName(String tribeName) {
		this.name = tribeName;
	}
	
	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}
	@Override
	public String packData() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("tribeType", tribeType);
			// org.json drops a key whose value is null, so an unset name or notice is left out.
			obj.put("name", name);
			obj.put("bulletin", notice);
			JSONArray memberArray = getUidJsonArray(members);
			obj.put("members", memberArray);
			// tribe type 1 is sent without a check mode
			if (tribeType != 1)
				obj.put("checkmode", checkmode);
			return obj.toString();
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
			// On failure this returns an empty string rather than null.
			return "";
		}
	}

	@Override
	public int unpackData(String reqData) {
		try {
			WxLog.i("CreateTribePacker", "CreateTribePacker unpackData ="+reqData);
			JSONObject obj = new JSONObject(reqData);
			// optLong gives 0 when "tid" is missing or not numeric, and a zero tid returns -1
			// after the other fields are read.
			tid = obj.optLong("tid");
			tribeName = obj.optString("tribeName");
			// notice keeps its previous value when the reply has no "bulletin".
			if(obj.has("bulletin"))
			notice = obj.optString("bulletin");
			if (tid == 0) {
				return -1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

}
