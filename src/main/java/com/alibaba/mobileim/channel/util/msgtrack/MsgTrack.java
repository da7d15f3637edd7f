/*
 * Keeps a table of sent messages that are waiting for confirmation, keyed by
 * MsgTrackModel.getKey(), and reports entries that stay in it too long. Each public add, update
 * and remove runs directly when WXUtil.isMainThread() is true, and is otherwise posted to a
 * main-looper handler, so all map access goes through that looper and the HashMap needs no lock.
 * Adding to an empty table schedules the check runnable, and the check reschedules itself while
 * entries remain. Each scan counts, logs and drops every expired entry.
 */
package com.alibaba.mobileim.channel.util.msgtrack;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.AppMonitorWrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class MsgTrack {
	public static String TAG="msgTrack";
	/**
	 * The key is the model's getKey() string. For a duplicate key, the first model added is the
	 * one kept.
	 */
	private Map<String, MsgTrackModel> msgTrackModelMap=new HashMap<String, MsgTrackModel>();
	private Handler handler=new Handler(Looper.getMainLooper());
	/**
	 * Scans run 5 minutes apart and models expire after 2, so an entry is usually reported between
	 * 2 and just under 7 minutes after creation. For example, a model added 4 minutes into an
	 * interval is 1 minute old at the next scan, so it is reported only at the scan after that.
	 */
	private static final long checkInterval=5 * 60 * 1000;//每5分钟检查一次列表的状态
	
	private Runnable check=new Runnable() {  
	        @Override  
	        public void run() {  
	        	// Rescheduling before the scan keeps the check running while the map is non-empty.
	        	// If this scan then removes everything, the next run finds the map empty and
	        	// stops.
	        	if(!msgTrackModelMap.isEmpty()){
	        		startCheck();
	        	}
	        	boolean needReset=false;
	        	Iterator<Entry<String, MsgTrackModel>> iterator = msgTrackModelMap.entrySet().iterator();  
	        	while (iterator.hasNext()) {
	    		    Entry<String, MsgTrackModel> entry = iterator.next();
	    		    if(entry.getValue().hasExpired()){//消息没有被到达服务器
	    		    	int modelType=entry.getValue().getModuleType();
	    		    	// Models built by createMsgTrack never get a module type set, so for them
	    		    	// this counter is Notify0.
	    		    	AppMonitorWrapper.counterCommit("Msg", "Notify"+modelType, 1.0);
	    		    	WxLog.e(TAG, "trackModel:"+entry.getValue().toString());
	    		    	iterator.remove();
	    		    	needReset=true;
	    		    }
	    		}
	        	// Only expired entries are removed; entries that have not yet expired stay tracked.
	        	if(needReset){
	        		WxLog.e(TAG, "expired trackModels removed, remaining="+msgTrackModelMap.size());
	        	}
	        }  
	    };
	
	/**
	 * 会话介入消息跟踪
	 * @param msgList
	 */
	public void addMsgTrack(List<IMsg> msgList,String extraInfo){
		for(IMsg msg:msgList){
			addMsgTrack(msg, extraInfo);
		}
	}
	
	/**
	 * 会话介入消息跟踪
	 * @param msg
	 */
	public void addMsgTrack(final IMsg msg,final String extraInfo){
		// The model, and with it the creation timestamp used for expiry, is built on the caller's
		// thread before any posting.
		final MsgTrackModel trackModel=MsgTrackModel.createMsgTrack(msg);
		if(WXUtil.isMainThread()){
			addMsgTrackImpl(trackModel,extraInfo);
		}else{
			// Posted runnables run in posting order, so an add and a later remove issued from the
			// same background thread keep their order.
			handler.post(new Runnable() {
				@Override
				public void run() {
					addMsgTrackImpl(trackModel,extraInfo);
				}
			});
		}
	}
	
	/**
	 * 添加消息跟踪
	 * @param trackModel
	 */
	public void addMsgTrack(final MsgTrackModel trackModel){
		if(WXUtil.isMainThread()){
			addMsgTrackImpl(trackModel,"");
		}else{
			handler.post(new Runnable() {
				@Override
				public void run() {
					addMsgTrackImpl(trackModel,"");
				}
			});
		}
	}
	
	/**
	 * 添加消息跟踪的实现
	 * @param trackModel
	 */
	private void addMsgTrackImpl(MsgTrackModel trackModel,String extraInfo){
		if(trackModel!=null){
			// Extra info goes onto the incoming model. When the key already exists, that model is
			// discarded and the stored entry's extra info stays unchanged.
			trackModel.setExtraInfo(extraInfo);
			boolean wasEmpty=msgTrackModelMap.isEmpty();
			if(msgTrackModelMap.containsKey(trackModel.getKey())){
				WxLog.e(TAG, "trackModel exists key="+trackModel.getKey());
			}else{
				msgTrackModelMap.put(trackModel.getKey(), trackModel);
			}
			// A scan is scheduled when the map stops being empty; while entries remain, the check
			// reschedules itself, so later adds do not postpone it.
			if(wasEmpty){
				startCheck();
			}
		}
	}
	
	/**
	 * 消息到达服务端
	 * @param msgList
	 */
	public void updateMsgTrack(List<IMsg> msgList,String extraInfo){
		for(IMsg msg:msgList){
			updateMsgTrack(msg,extraInfo);
		}
	}
	
	/**
	 * 消息到达服务端
	 * @param msg
	 */
	public void updateMsgTrack(final IMsg msg,final String extraInfo){
		final MsgTrackModel trackModel=MsgTrackModel.createMsgTrack(msg);
		if(WXUtil.isMainThread()){
			updateMsgTrackImpl(trackModel,extraInfo);
		}else{
			handler.post(new Runnable() {
				@Override
				public void run() {
					updateMsgTrackImpl(trackModel,extraInfo);
				}
			});
		}
	}
	
	/**
	 * 更新消息跟踪的状态
	 * @param trackModel
	 */
	private void updateMsgTrackImpl(MsgTrackModel trackModel,String extraInfo){
		if(trackModel!=null){
			// Only appends extra info and ignores unknown keys. The entry's timestamp is not
			// touched, so an update does not delay its expiry.
			MsgTrackModel model=msgTrackModelMap.get(trackModel.getKey());
			if(model!=null){
				model.setExtraInfo(extraInfo);
			}
		}
	}
	
	/**
	 * 移除消息跟踪
	 * @param trackModel
	 */
	public void removeMsgTrack(final MsgTrackModel trackModel){
		if(WXUtil.isMainThread()){
			removeMsgTrackImpl(trackModel);
		}else{
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeMsgTrackImpl(trackModel);
				}
			});
		}
	}
	
	/**
	 * 移除消息跟踪
	 * @param msgList
	 */
	public void removeMsgTrack(List<IMsg> msgList){
		for(IMsg msg:msgList){
			removeMsgTrack(msg);
		}
	}
	
	/**
	 * 移除消息跟踪
	 * @param msg
	 */
	public void removeMsgTrack(final IMsg msg){
		final MsgTrackModel trackModel=MsgTrackModel.createMsgTrack(msg);
		if(WXUtil.isMainThread()){
			removeMsgTrackImpl(trackModel);
		}else{
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeMsgTrackImpl(trackModel);
				}
			});
		}
	}
	
	/**
	 * 移除消息跟踪的实现
	 * @param trackModel
	 */
	private void removeMsgTrackImpl(MsgTrackModel trackModel){
		if(trackModel!=null){
			// Lookup is by key alone, so a freshly built model for the same message removes the
			// stored entry.
			if(msgTrackModelMap.remove(trackModel.getKey())==null){
				WxLog.e(TAG, "removeMsgTrack trackModel not exists key="+trackModel.getKey());
			}
		}
	}
	
	/**
	 * 监测跟踪的消息
	 */
	private void startCheck(){
		// Clearing first keeps at most one check pending and restarts the 5-minute delay from now.
		handler.removeCallbacks(check);
		handler.postDelayed(check,checkInterval);
	}


}
