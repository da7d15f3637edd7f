/*
 * Packs several chat messages into one merged forward message and unpacks it again.
 * createMergedForwardMsg filters messages with isMessageCanBeForwarded, turns each into a JSON
 * object and stores the array as a string inside an "internal" object, which is itself stored as a
 * string under the outer content. createNormalMsgFromForwardMsg reverses this, sorts the messages
 * by time and sets their time labels. getContentSummaryFromForwardMsg builds its text preview from
 * that result. All members are static and keep no state between calls.
 */
package com.alibaba.mobileim.utility;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.wxlib.exception.WXRuntimeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMMergedForwardMsgUtil {
    private static final String TAG = "IMMergedForwardMsgUtil";
    private static final String FROM = "from";
    private static final String TO = "to";
    private static final String MSG_TIME = "msgtime";
    private static final String MSG_ID = "msgid";
    private static final String SUB_TYPE = "subType";
    private static final String CONTENT = "content";
    private static final String PLAY_TIME = "playTime";
    private static final String FILE_SIZE = "fileSize";
    /**
     * Keys of each per-message JSON entry. PLAY_TIME and FILE_SIZE are only read back when
     * decoding subtype 2 entries.
     */
    private static final String URL = "url";

    public static YWMessage createMergedForwardMsg(List<YWMessage> msgs, String msgSummary, boolean isTribeChat) {
        // A null or empty list throws. A non-empty list whose entries are all filtered out or fail
        // conversion returns null instead.
        if (null == msgs || msgs.isEmpty()) {
            throw new WXRuntimeException("illegal argument msgs=" + msgs);
        }
        JSONArray msgArray = new JSONArray();
        for (YWMessage msg : msgs) {
            // isMerged is true here, so subtype 17 and 66 messages, including nested merged
            // forwards, are dropped. Entries that convert to null are skipped without notice.
            if(isMessageCanBeForwarded(msg, true)){
                JSONObject tmpJson = convertMessageToJson((Message) msg);
                if(tmpJson != null)
                    msgArray.put(tmpJson);
            }
        }
        Message returnMsg = null;
        // Returns null after logging when nothing survived the filter.
        if (msgArray.length() <= 0) {
            WxLog.e(TAG, "msgArray length is 0");
        } else {
            returnMsg = new Message();
            returnMsg.setMsgId(WXUtil.getUUID());
            if(isTribeChat){//如果是群聊，需要设置固定值
                returnMsg.setSubType(17);
            }else {//如果是单聊，需要设置固定值
                returnMsg.setSubType(66);
            }


            try {
                JSONObject headerJson = new JSONObject();
                headerJson.put("summary", msgSummary);

                JSONObject degrade = new JSONObject();
                degrade.put("alternative", "对方向你转发了消息，需要使用新版本显示");
                JSONObject strategy = new JSONObject();
                strategy.put("default", 0);
                degrade.put("strategy", strategy);
                headerJson.put("degrade", degrade);

                // The array is serialized into "data", then this object is serialized into
                // "internal". The result looks like
                // {"header":{"summary":…,"degrade":{…}},"internal":"{\"customType\":40001,\"data\":\"[…]\"}"},
                // so a reader must parse three levels of JSON text.
                JSONObject internlaDataJson = new JSONObject();
                internlaDataJson.put("customType", 40001)
                        .put("data", msgArray.toString());
                JSONObject streasmlingDataJson = new JSONObject();
                streasmlingDataJson.put("header", headerJson)
                        .put("internal", internlaDataJson.toString());
                returnMsg.setContent(streasmlingDataJson.toString());
            } catch (JSONException e) {
                returnMsg = null;
            }
        }

        return returnMsg;
    }

    /**
     * Returns null when isValidMsg reports a problem, which throws instead when IMChannel.DEBUG is
     * set, or when a put fails.
     */
    private static JSONObject convertMessageToJson(Message msg) {

        JSONObject jsonObject = null;
        String invalidInfo = isValidMsg(msg);
        if (!TextUtils.isEmpty(invalidInfo)) {
            if (IMChannel.DEBUG) {
                throw new WXRuntimeException("convertMessageToJson msg illegal info=" + invalidInfo);
            }

            WxLog.e(TAG, "invalid msg, info=" + invalidInfo);
        } else {
            jsonObject = new JSONObject();
            try {
                jsonObject.put(FROM, msg.getAuthorId());
                jsonObject.put(MSG_TIME, msg.getTime());
                jsonObject.put(MSG_ID, msg.getMsgId());
                jsonObject.put(SUB_TYPE, msg.getSubType());
                // The preview URL is written for every subtype, not only for images.
                jsonObject.put(URL,msg.getImagePreUrl());
                // Geo messages carry their coordinates in the content as
                // "longitude,latitude,text". For example, 120.1, 30.2 and "Park" become
                // "120.1,30.2,Park", which convertGeoMsg splits apart on decode.
                if(msg.getSubType() == 8){
                    StringBuilder sb = new StringBuilder();
                    sb.append(""+msg.getLongitude());
                    sb.append(",");
                    sb.append(""+msg.getLatitude());
                    sb.append(",");
                    sb.append(msg.getContent());
                    jsonObject.put(CONTENT, sb);
                }else {
                    jsonObject.put(CONTENT, msg.getContent());
                }
            } catch (JSONException e) {
                jsonObject = null;
            }
        }

        return jsonObject;
    }

    /**
     * Any missing key or wrong type throws inside the try, and the entry becomes null. Subtypes 1
     * and 4 also require "url", and subtype 2 requires "playTime" and "fileSize". The caller's
     * conversation id is stamped on every entry.
     */
    private static Message convertJsonToMessage(JSONObject jsonObject, String toId) {

        Message msg = new Message();

        try {
            msg.setAuthorId(jsonObject.getString(FROM));
            msg.setTime(jsonObject.getLong(MSG_TIME));
            msg.setMsgId(jsonObject.getLong(MSG_ID));
            msg.setSubType(jsonObject.getInt(SUB_TYPE));
            msg.setContent(jsonObject.getString(CONTENT));
            msg.setConversationId(toId);
            if(msg.getSubType() == 1 || msg.getSubType() == 4) {
                msg.setPreviewUrl(jsonObject.getString(URL));
            } else if(msg.getSubType() == 2) {
                msg.setPlayTime(jsonObject.getInt(PLAY_TIME));
                msg.setFileSize(jsonObject.getInt(FILE_SIZE));
            } else if(msg.getSubType() == 8) {
                convertGeoMsg(msg.getContent(), msg);

            }

        } catch (Exception e) {
            WxLog.e(TAG, "converJsonToMessage e=" + e.getMessage());
            msg = null;
        }

        return msg;
    }
    /**
     * Only the first two commas split the value, so the text may contain commas: "120.1,30.2,A,B"
     * gives longitude 120.1, latitude 30.2 and content "A,B". With fewer than two commas, nothing
     * changes. The content is replaced before parsing, so a bad number leaves the text stripped
     * and the coordinates unset.
     */
    private static void convertGeoMsg(String message,Message msg){

        int index1 = message.indexOf(",");
        if(index1 != -1){
            int index2 = message.indexOf(",",index1+1);
            if(index2 != -1){
                try {
                    msg.setContent(message.substring(index2+1));
                    msg.setLongitude(Double.parseDouble(message.substring(0, index1)));
                    msg.setLatitude(Double.parseDouble(message.substring(index1 + 1, index2)));
                }catch (NumberFormatException e){
                    WxLog.w(TAG,"convertGeoMsg",e);
                }
            }
        }
    }

    /**
     * Returns the empty string for a usable message, otherwise the first failing check in order:
     * null, empty author, subtype 255, time 0, id 0.
     */
    private static String isValidMsg(Message msg) {
        String result = "";
        if(null == msg){
            result = "msg is null";
        } else if(TextUtils.isEmpty(msg.getAuthorId())){
            result =  " from id is empty";
        }else if(msg.getSubType() == 255){
            result =  "sub type is error";
        } else if(0 == msg.getTime()){
            result =  "msg time is 0";
        } else if(0 == msg.getMsgId()){
            result =  "msg id is 0";
        }

        return result;
    }

    /**
     * Always returns a list, never null. It is empty when msg is null or the content cannot be
     * parsed, and undecodable entries are left out.
     */
    public static List<YWMessage> createNormalMsgFromForwardMsg(YWMessage msg,String conversationId){
        List<YWMessage> list = new ArrayList<YWMessage>();
        if(msg == null){
            WxLog.e(TAG,"createNormalMsgFromForwardMsg msg is null");
        }else{
            try {
                JSONArray array;
                JSONObject root = new JSONObject(msg.getContent());
                // Accepts the "internal" key written by createMergedForwardMsg, or a "customize"
                // key holding the same JSON string with "data".
                if(root.has("internal")) {
                    JSONObject internal = new JSONObject(root.getString("internal"));
                    String data = internal.getString("data");
                    array = new JSONArray(data);
                }else{
                    JSONObject internal = new JSONObject(root.getString("customize"));
                    String data = internal.getString("data");
                    array = new JSONArray(data);
                }

                for(int i = 0;i<array.length();i++){
                    JSONObject json = array.getJSONObject(i);
                    Message message = convertJsonToMessage(json,conversationId);
                    if(message != null) {
                        // Restored messages are shown as already sent.
                        message.setHasSend(YWMessageType.SendState.sended);
                        list.add(message);
                    }
                }
                // Sorts by time in ascending order. Collections.sort is stable, so entries with
                // equal times keep their stored order.
                Collections.sort(list, new Comparator<YWMessage>() {
                    @Override
                    public int compare(YWMessage lhs, YWMessage rhs) {
                        return lhs.getTime() > rhs.getTime() ? 1 : (lhs.getTime() == rhs.getTime() ? 0 : -1);
                    }
                });
                // Times are in seconds. A label is set when a message is more than 300 s after the
                // last labelled one: times 1000, 1200 and 1400 label 1000 and 1400 but not 1200.
                long indexTime = 0;
                for(YWMessage temp:list){
                    indexTime = IMMessageUtil.setMsgTimeIndexerImpl((Message)temp, indexTime, System.currentTimeMillis());
                }

            } catch (JSONException e) {
                WxLog.e(TAG,"createNormalMsgFromForwardMsg json e="+e.getMessage());
            }
        }

        return list;
    }

    /**
     * Decodes the whole message again and lists at most msgCount entries as "author:content" lines
     * joined by CRLF. Subtypes 1 and 4 show as an image placeholder and 8 as a location
     * placeholder. The text goes through smilyCache when one is given.
     */
    public static CharSequence getContentSummaryFromForwardMsg(YWMessage msg,int msgCount,SmilyCache smilyCache){
        List<YWMessage> list = createNormalMsgFromForwardMsg(msg, "");
        StringBuilder builder = new StringBuilder();
        for(int i =0;i<list.size() && i<msgCount;i++){
            if(i>0){
                builder.append("\r\n");
            }
            YWMessage tempMsg = list.get(i);
            builder.append(tempMsg.getAuthorUserId()+":");
            if((tempMsg.getSubType() == 1 || tempMsg.getSubType() == 4)){
                builder.append("[图片]");
            }else if(tempMsg.getSubType() == 8){
                builder.append("[地理位置]");
            }else {
                builder.append(tempMsg.getContent());
            }
        }

        return smilyCache != null ? smilyCache.getSmilySpan(builder.toString()) : builder.toString();
    }

    /**
     * Failed or still-sending messages are never forwardable. Otherwise only subtypes 0, 1, 4 and
     * 8 qualify, plus 17 or 66 when not building a merged message and the body reports itself as a
     * merged forward.
     */
    public static boolean isMessageCanBeForwarded(YWMessage ywMessage,boolean isMerged){
        boolean isCan = false;
        if(ywMessage.getHasSend() != YWMessageType.SendState.failed && ywMessage.getHasSend() != YWMessageType.SendState.sending) {
            switch (ywMessage.getSubType()) {
                case 0:
                case 1:
                case 4:
                case 8:
                    isCan = true;
                    break;

                case 17:
                case 66:
                    if(!isMerged)
                        isCan = ywMessage.getMessageBody().isMergedForwardMsg();
                    break;
                default:
                    break;
            }
        }
        return isCan;
    }

    /**
     * Callback that turns summary text into a CharSequence, such as one with emoticon spans.
     */
    public static interface SmilyCache{
        CharSequence getSmilySpan(String text);
    }
}
