/*
 * Packs a request to join a tribe with the tribe id, a verification text and a check mode; the
 * reply is not parsed.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinTribePacker extends TribePackerBase {

	private long tid;
	/**
	 * Defaults to an empty string, so "vinfo" is sent even when no text is set; setting it to null
	 * drops the key, since org.json removes a key put with null.
	 */
	private String vinfo = "";
	private int checkMode;

	public JoinTribePacker() {
	}

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public String getVinfo() {
		return vinfo;
	}

	public void setVinfo(String vinfo) {
		this.vinfo = vinfo;
	}
	
	public int getCheckMode(){
		return checkMode;
	}
	
	public void setCheckMode(int checkMode){
		this.checkMode = checkMode;
	}

	@Override
	public String packData() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("tid", tid);
			jsonObj.put("vinfo", vinfo);
			jsonObj.put("checkMode", checkMode);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return jsonObj.toString();
	}

	@Override
	public int unpackData(String strData) {
		return 0;
	}

}
