/*
 * Sorts incoming IMsg batches by parsing their JSON content and sets time labels on messages.
 * getPushMessages holds pass-through messages (header cstmMsgTrans equal to 1) that are not
 * private images in the static mTransMsgs and returns everything else. getShopSystemMessages then
 * picks shop system messages out of that held list, so it must run after getPushMessages for the
 * same batch. The shared list has no synchronization.
 */
package com.alibaba.mobileim.utility;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.lib.model.message.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IMMessageUtil {
    private static final String TAG = "IMMessageUtil";

    /**
     * Pass-through messages of the most recent getPushMessages batch; each call replaces them.
     */
    private static List<IMsg> mTransMsgs = new ArrayList<IMsg>();

    public static List<IMsg> getPushMessages(List<IMsg> items) {
        // Clearing here drops the previous batch, so getShopSystemMessages only ever sees the
        // latest one.
        mTransMsgs.clear();

        //透传消息内容
        for (IMsg item : items) {
            if (isTransParentMessage(item) && !isPrivateImageMessage(item)) {
                mTransMsgs.add(item);
            }
        }

        //一般消息
        List<IMsg> msgItems = new ArrayList<IMsg>();
        msgItems.addAll(items);
        if (mTransMsgs.size() > 0) {
            for (IMsg item : mTransMsgs) {
                // remove relies on IMsg equality and removes one matching occurrence per held
                // item.
                msgItems.remove(item);
            }
        }

        return msgItems;
    }

    public static List<IMsg> getShopSystemMessages() {
        List<IMsg> systemMessage = new ArrayList<IMsg>();
        //透传消息内容
        if (mTransMsgs.size() > 0) {
            for (IMsg item : mTransMsgs) {
                if (isShopSystemMessage(item)) {
                    systemMessage.add(item);
                }
            }
        }

        return systemMessage;
    }

    /**
     * Expects msgList in ascending time order with times in seconds; curServerTimeinMills is
     * passed through for formatting.
     */
    public static void setMsgTimeIndexer(List<Message> msgList, long curServerTimeinMills) {
        long indexTime = 0;
        for(Message msg:msgList){
            indexTime = setMsgTimeIndexerImpl(msg,indexTime,curServerTimeinMills);
        }
    }

    /**
     * Returns the time of the last labelled message for the next call. For example, with indexTime
     * 600, a message at 850 (250 ≤ 300) gets a null label and 600 is kept, while one at 901 (301 >
     * 300) is labelled and becomes the new index.
     */
    public static long setMsgTimeIndexerImpl(Message msg,long indexTime,long curServerTimeinMills) {
        long nMsgTime = msg.getTime();
        if (nMsgTime - indexTime > 300) {
            msg.setMessageTimeVisable(IMUtil.getFormatTimeNew(nMsgTime * 1000, curServerTimeinMills));
            indexTime = nMsgTime;
        } else {
            msg.setMessageTimeVisable(null);
        }
        return indexTime;
    }

    /**
     * Here "customize" must be a nested JSON object; a string value makes getJSONObject throw and
     * the method return false. A match also needs "msg", msgType 0 and describe "forward".
     */
    private static boolean isShopSystemMessage(IMsg item) {
        String content = item.getContent();
        if (!TextUtils.isEmpty(content)) {

            try {
                JSONObject json = new JSONObject(content);
                if (json.has("customize")) {
                    JSONObject messageBody = json.getJSONObject("customize");
                    if (messageBody.has("msgType") && messageBody.has("describe") && messageBody.has("msg")) {
                        int msgType = messageBody.getInt("msgType");
                        String strDescribe = messageBody.getString("describe");
                        if (msgType == 0 && strDescribe.equals("forward")) {
                            return true;
                        }
                    }
                }
            } catch (JSONException e) {
                WxLog.w(TAG, e.toString());
            }
        }
        return false;
    }

    /**
     * cstmMsgTrans is read with getString and parsed, so both the number 1 and the string "1"
     * match. A non-numeric value is logged and yields false.
     */
    public static boolean isTransParentMessage(IMsg item) {
        if ((item.getSubType() == 66 ||
                item.getSubType() == 17)) {
            String content = item.getContent();
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject messageBodyObj = new JSONObject(content);
                    if (messageBodyObj.has("header")) {
                        JSONObject header = messageBodyObj.getJSONObject("header");
                        if (header.has("cstmMsgTrans")) {
                            int intTag = Integer.parseInt(header.getString("cstmMsgTrans"));
                            if (intTag == 1) {
                                return true;
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    WxLog.w(TAG, e.toString());
                } catch (JSONException e) {
                    WxLog.w(TAG, e.toString());
                }
            }
        }
        return false;
    }

    /**
     * Here "customize" is read as text and parsed again, unlike isShopSystemMessage. The message
     * matches only when customizeMessageType is the string "PrivateImage".
     */
    public static boolean isPrivateImageMessage(IMsg item) {
        if ((item.getSubType() == 66 ||
                item.getSubType() == 17)) {
            String content = item.getContent();
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject messageBodyObj = new JSONObject(content);
                    if (messageBodyObj.has("customize")) {
                        String strCustomize = messageBodyObj.getString("customize");
                        JSONObject customizeObj = new JSONObject(strCustomize);
                        //自定义消息包裹的自定义消息类型
                        if (customizeObj.has("customizeMessageType")) {
                            Object typeObj = customizeObj.get("customizeMessageType");
                            if (typeObj instanceof String && !TextUtils.isEmpty((String) typeObj) && typeObj.equals("PrivateImage")) {
                                return true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    WxLog.w(TAG, e.toString());
                }
            }
        }
        return false;
    }

    /**
     * Only subtype 66 is considered. customType is parsed from text and must lie in
     * 0x2711..0x2714, that is 10001 to 10004 inclusive, so the merged-forward type 40001 does not
     * match.
     */
    public static boolean isInternalCustomMessage(IMsg item) {
        if ((item.getSubType() == 66)) {
            String content = item.getContent();
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject messageBodyObj = new JSONObject(content);
                    if (messageBodyObj.has("internal")) {
                        String strInternal = messageBodyObj.getString("internal");
                        JSONObject internalObj = new JSONObject(strInternal);
                        if (internalObj.has("customType")) {
                            int customType = Integer.parseInt(internalObj.getString("customType"));
                            if (customType >= 0x2711 && customType <= 0x2714) {
                                return true;
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    WxLog.w(TAG, e.toString());
                } catch (JSONException e) {
                    WxLog.w(TAG, e.toString());
                }
            }
        }
        return false;
    }

}
