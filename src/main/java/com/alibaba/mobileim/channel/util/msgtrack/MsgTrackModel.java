/*
 * Describes one tracked message by its id, time, author and a flag string, which are joined into a
 * key. It also holds a creation time that decides expiry and the extra info added so far. MsgTrack
 * builds these with createMsgTrack and stores them by getKey().
 */
package com.alibaba.mobileim.channel.util.msgtrack;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.IMsg;

public class MsgTrackModel {
	private  int moduleType;//出现问题的模块类型
	private  String extraInfo;//附加信息
	private  long msgid;
	private  long msgtime;
	private  String authorid;
	private  String keyFlag;//消息的一个标识，用于区分其他属性相同的消息
	/**
	 * Set at construction, so expiry counts from when the model was built, not from when it was
	 * stored.
	 */
	private  long timeStamp=System.currentTimeMillis();//跟踪消息的创建时间
	/**读超时2分钟*/
	private static final long expired_time = 2 * 60 * 1000;
	public MsgTrackModel(long msgid,String authorid,long msgtime,String keyFlag){
		this.msgid=msgid;
		this.authorid=authorid;
		this.msgtime=msgtime;
		this.keyFlag=keyFlag;
	}

	public int getModuleType() {
		return moduleType;
	}
	public void setModuleType(int moduleType) {
		this.moduleType = moduleType;
	}
	public String getExtraInfo() {
		return extraInfo;
	}
	public void setExtraInfo(String extraInfo) {
		// Null or empty input is ignored. Otherwise values are comma-joined, so "a" then "b" gives
		// "a,b".
		if(!TextUtils.isEmpty(extraInfo)){
			if(TextUtils.isEmpty(this.extraInfo)){
				this.extraInfo=extraInfo;
			}else{
				this.extraInfo+=","+extraInfo;
			}
		}
	}
	
	/**
	 * 判断消息服务是否过期
	 * @return
	 */
	public boolean hasExpired(){
		// Returns true once 120000 ms have passed since construction. At exactly 120000 ms the
		// model already counts as expired.
		return (System.currentTimeMillis()-timeStamp>=expired_time);
	}

	public static MsgTrackModel createMsgTrack(IMsg msg){
		// The key flag is empty, so a message with id 42, time 1000 and author u1 gets the key
		// 42_1000_u1_.
		MsgTrackModel msgTrackModel=new MsgTrackModel(msg.getMsgId(), msg.getAuthorId(), msg.getTime(),"");
		return msgTrackModel;
	}
	
	public long getTimeStamp() {
		return timeStamp;
	}
	
	public String getKey(){
		// Changing msgid, msgtime or authorid through the setters changes this key. A model
		// already stored under its old key is then not found by the new one.
		return msgid+"_"+msgtime+"_"+authorid+"_"+keyFlag;
	}

	public long getMsgid() {
		return msgid;
	}

	public void setMsgid(long msgid) {
		this.msgid = msgid;
	}

	public long getMsgtime() {
		return msgtime;
	}

	public void setMsgtime(long msgtime) {
		this.msgtime = msgtime;
	}

	public String getAuthorid() {
		return authorid;
	}

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof MsgTrackModel) {
			return getKey().equals(((MsgTrackModel) o).getKey());
		}
		return super.equals(o);
	}
	
	@Override
	public String toString() {
		StringBuilder sBuilder=new StringBuilder();
		sBuilder.append("msgid=" + msgid).append(" msgtime=" + msgtime)
		.append(" authorId=" + authorid).append(" extrainfo=" + extraInfo)
		.append("currentTime="+System.currentTimeMillis()+" timeStamp="+timeStamp);
		return sBuilder.toString();
	}
	
	
	
	

}
