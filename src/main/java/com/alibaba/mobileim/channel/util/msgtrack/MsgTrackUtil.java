/*
 * Hands out one MsgTrack per login id from a process-wide map, creating it on first request.
 */
package com.alibaba.mobileim.channel.util.msgtrack;

import java.util.HashMap;
import java.util.Map;

public class MsgTrackUtil {
	private static MsgTrackUtil sInstance=new MsgTrackUtil();
	private MsgTrackUtil(){
		
	};
	
	private Map<String, MsgTrack> msgTrackMap=new HashMap<String, MsgTrack>();
	
	/**
	 * Synchronized, so concurrent first calls for the same id share one instance. Entries are
	 * never removed from the map.
	 */
	public static synchronized MsgTrack getMsgTrack(String longLoginId){
		MsgTrack msgTrack=sInstance.msgTrackMap.get(longLoginId);
		if(msgTrack!=null){
			return msgTrack;
		}else{
			msgTrack=new MsgTrack();
			sInstance.msgTrackMap.put(longLoginId, msgTrack);
			return msgTrack;
		}
	}

	
}
