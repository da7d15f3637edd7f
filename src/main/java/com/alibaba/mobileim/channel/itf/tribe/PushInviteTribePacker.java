/*
 * Reads a pushed tribe invitation into its fields: tribe id, name, recommender, validation code,
 * manager, ack id and tribe type. It only parses, and packData produces nothing.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请加群 推送
 * 
 */
public class PushInviteTribePacker implements JsonPacker {

	private long tid;
	private String name;
	private String recommender;
	private String validatecode;
	private String manager;
	private String ackId;
	private int tribeType;

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
	
	public int getTribeType() {
		return tribeType;
	}

	public void setTribeType(int tribeType) {
		this.tribeType = tribeType;
	}

	@Override
	public String packData() {
		// Returns null, since the class has no outgoing payload.
		return null;
	}

	@Override
	public int unpackData(String reqData) {
		JSONObject obj;
		try {
			obj = new JSONObject(reqData);
			// Every key is required, because getLong, getString and getInt throw when a key is
			// missing or has the wrong type, and that path returns -1.
			tid = obj.getLong("tid");
			name = obj.getString("name");
			recommender = obj.getString("recommender");
			validatecode = obj.getString("validatecode");
			manager = obj.getString("manager");
			ackId = obj.getString("ackId");
			tribeType = obj.getInt("tribeType");
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
			// Fields assigned before the failing key keep their new values while later fields keep
			// their old ones, so a -1 result can leave mixed state.
			return -1;
		}
		return 0;
	}
	
	public String getAckId(){
		return ackId;
	}
	
	public void setAckId(String ackId){
		this.ackId = ackId;
	}
	
	public String getManager(){
		return manager;
	}
	
	public void setManager(String manager){
		this.manager = manager;
	}

}
