/*
 * Turns device messages from two sources into MessageItem objects. Offline binary payloads are
 * decoded by ImDeviceMsg and become items only when their service type equals
 * WW_MY_DEVICE_VALUE_SERVICE_TYPE_DEVICE; the items are then grouped by sender in a caller's map.
 * Multi-device sync messages are JSON objects holding a nested "msg" and are accepted with any
 * service type. Both paths set custom message sub-type 1. A separate helper stamps outgoing send
 * requests with message type 32.
 */
package com.alibaba.util;

import com.alibaba.mobileim.channel.itf.mimsc.ImDeviceMsg;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqSendimmessage;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.SysUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMsgBProcesser {  
  
    public static final int WW_MY_DEVICE_VALUE_SERVICE_TYPE_DEVICE = 10001; //cc、千牛的通信服务 Id
	public static final String WW_MY_DEVICE_KEY_SUB_TYPE="subType";
	public static final String WW_MY_DEVICE_KEY_SERVICE_TYPE="serviceType";
	public static final String WW_MY_DEVICE_KEY_DATA="data";
	private static String TAG = "DeviceProtocalProcesser";
	public static final String TAG_DEVICE = "@dv";
	
    /**
     * 
     * 处理离线千牛设备消息，拆解后按发送者分组保存
     * @param conversationGroupByAuthor 按发送者分组的消息map
     * @param nick 发送者昵称
     * @param targetId 发送者Id(tb userid)
     * @param time 服务器发送消息时间（精度为毫秒）
     * @param msgId 消息Id
     * @param afterBase64Data 原始内容
     */
    public static void handleOfflineQianniuDeviceMsg(Map<String, List<MessageItem>> conversationGroupByAuthor, String nick, String targetId, long time, long msgId, byte[] afterBase64Data) {
        //拆解千牛设备消息
        String hupanId = AccountUtils.tbIdToHupanId(targetId);
        // The incoming time is in milliseconds but the item stores seconds, so it is divided by
        // 1000 (1500 ms becomes 1). The author is the converted id, not targetId.
        MessageItem msg = DeviceMsgBProcesser.unpackDeviceMessage(afterBase64Data, msgId, hupanId, nick, time/1000);
        // A null result from a decode failure or another service type is dropped without a trace,
        // and the map is left untouched.
        if (msg != null) {
            msg.setIsOffile(true);
            List<MessageItem> cacheList = new ArrayList<MessageItem>();
            cacheList.add(msg);
            // Messages from a sender already in the map are appended to its list in arrival order,
            // so the stored lists must be mutable; a new sender gets a fresh list.
            List<MessageItem> list = conversationGroupByAuthor.get(hupanId);
            if (list != null) {
                list.addAll(cacheList);
            } else {
                conversationGroupByAuthor.put(hupanId, cacheList);
            }
        }
    }
	/**
	 * 
     * 拆解千牛设备消息
     * @param content 原始内容
     * @param msgId 消息Id
     * @param senderId senderId(callorid或者tb userid)
     * @param senderName 发送者昵称
     * @param sendTime 服务器发送消息事件（精度为秒）
	 * @return depacked MessageItem
	 */
	public static MessageItem unpackDeviceMessage(byte[] content, long msgId, String senderId, String senderName, long sendTime) {
	    ImDeviceMsg deviceMsg = new ImDeviceMsg();
	    MessageItem msg = null;
	    // A return value of 0 means success. Any other value is logged with the message id, and
	    // null is returned.
	    int ret = deviceMsg.unpackData(content);
	    if (ret != 0) {
	        WxLog.e(TAG, "deviceMessage unpackData fails:"+msgId);
	    } else {
	        int serviceType = deviceMsg.getServiceType();
	        // A payload that decodes correctly but has a different service type still yields null.
	        if (serviceType == DeviceMsgBProcesser.WW_MY_DEVICE_VALUE_SERVICE_TYPE_DEVICE) {
	            int subType = deviceMsg.getSubType();
	            // The decoded data string becomes the content unchanged, and senderId and sendTime
	            // are stored as passed, so sendTime must already be in seconds.
	            msg = new MessageItem(msgId);
	            msg.setSubType(subType);
	            msg.setContent(deviceMsg.getData());
	            msg.setAuthorId(senderId);
	            msg.setAuthorName(senderName);
	            msg.setTime(sendTime);
	            msg.setServiceType(serviceType);
	            msg.setCustomMsgSubType(1);
	        }
	    }
		return msg;
	}

    /**
     * 处理多端同步设备消息
     * @param receiveMsg IM SDK接收到的原始自定义消息
     * @param subMsgList 转换后的设备消息保存到这个列表中
     * @param uuid 消息id
     * @param author 发送者Id
     * @param time 发送时间
     * @return 解析成功返回true，否则返回false
     */
	public static boolean handleCloudSyncDeviceMsg(JSONObject receiveMsg, List<IMsg> subMsgList, long uuid, String author, long time) {
        // Returns false when a required JSON field is missing or mistyped, or when receiveMsg is
        // null or has no "msg"; nothing is added to subMsgList in those cases.
        MessageItem msg = null;
        try {
            msg = processDeviceMsg(receiveMsg, uuid, time, author);
            if (msg == null) {
                return false;
            }
            subMsgList.add(msg);
            return true;
        } catch (JSONException e1) {
            // The exception is swallowed after an optional debug log; callers only see false.
            if (SysUtil.isDebug()) {
                WxLog.d(TAG + TAG_DEVICE, "is custom msg but not device msg");
            }
            return false;
        }
    }
	
	/**
	 * Reads subType and serviceType as ints and data as a string from the nested "msg" object. If
	 * any of them is missing or mistyped, it throws JSONException instead of returning null.
	 */
	public static MessageItem processDeviceMsg(JSONObject receiveMsg, long uuid, long time,
            String author) throws JSONException {
        MessageItem msg = null;
        String databuf;
        int subType;
        int serviceType;
        if (receiveMsg == null) {
            return null;
        }
        if (receiveMsg.has("msg")){
            JSONObject deviceMsg = receiveMsg.getJSONObject("msg");
            subType = deviceMsg.getInt(DeviceMsgBProcesser.WW_MY_DEVICE_KEY_SUB_TYPE);
            serviceType = deviceMsg.getInt(DeviceMsgBProcesser.WW_MY_DEVICE_KEY_SERVICE_TYPE);
            databuf = deviceMsg.getString(DeviceMsgBProcesser.WW_MY_DEVICE_KEY_DATA);
            // uuid serves as both the constructor id and msgId. The display name is the short form
            // of author, and time is stored without the seconds conversion the offline path
            // applies.
            msg = new MessageItem(uuid);
            msg.setSubType(subType);
            msg.setMsgId(uuid);
            msg.setContent(databuf);
            msg.setAuthorId(author);
            msg.setAuthorName(AccountUtils.getShortUserID(author));
            msg.setTime(time);
            msg.setServiceType(serviceType);
            msg.setCustomMsgSubType(1);
        }
        return msg;
    }
	
    public static void setMsgTypeForQianniuDeviceMsg(ImReqSendimmessage req) {
        // Overwrites whatever message type the request already carries with 32; it must run before
        // the request is sent to take effect.
        req.setMsgType((byte) 32);
    }  
  
}
