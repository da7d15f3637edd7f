/*
 * A package-private contract for a message awaiting dispatch: its P2P or PubPrivate kind, online
 * or offline, a notify time, an identifying string and a parameter list.
 */
package com.alibaba.mobileim.channel;

import java.util.ArrayList;

interface IDispatchMsg {
	public enum DispatchMsgType{
		P2P_Online_Msg,
		P2P_Offline_Msg,
		PubPrivate_Online_Msg,
		PubPrivate_Offline_Msg,
		;
	}
	public DispatchMsgType getMsgType();
	public void setDispatchMsgType(DispatchMsgType dispatchMsgType);
	public long getTimeToNotify();
	public void setTimeToNotify(long interval);
	public  String getMsgIdentify();
	public  void setMsgIdentify(String identify);
	
	public ArrayList<Object> getParamList();
	public void addParam(Object param);
}
