/*
 * Converts cloud-synced chat records in JSON form into IMsg objects. The three list parsers walk a
 * "msgs" or "data" array, work out the peer id, and hand each record to parseOneCloudMsgContent.
 * That method reads the shared envelope fields (uuid, time, direction, read and at flags), then
 * branches on the protocol type in the top byte of "type". Text and image fragments go through
 * setTextMessage and setImageMessage. Those two reclassify content by URL query parameters,
 * matched against three static domain patterns that initDomainCache may replace at runtime. An
 * optional ProcotolTypeParser hook can drop whole records before any of this runs.
 */
package com.alibaba.mobileim.channel.cloud.message;

import android.graphics.Rect;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.template.ITemplatePackerMsg;
import com.alibaba.mobileim.channel.message.template.TemplateMsg;
import com.alibaba.mobileim.channel.message.template.TemplateMsgPacker;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.Base64;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.util.DeviceMsgBProcesser;
import com.alibaba.util.OriginalImageRelatedBasicProcesser;
import com.alibaba.util.ShortVideoProtocalProcesser;
import com.alibaba.util.StringUtils;
import com.alibaba.wxlib.util.Base64Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudChatSyncUtil {
	private static String TAG = "CloudChatSyncUtil";
	/**
	 * Forward references to the constants below are legal because static final Strings with
	 * literal values are compile-time constants and are inlined. These caches start equal to the
	 * built-in patterns and are the only copies read by parseQueryString and setTextMessage.
	 */
	private static String sCDNDomainCache = CloudChatSyncUtil.CDNDOMAIN;
	private static String sTribeDomainCache = CloudChatSyncUtil.TRIBEDOMAIN;
	private static String sMobileIMDomainCache = CloudChatSyncUtil.MOBILEIMWEBDOMAIN;
	/**
	 * Hook consulted with the raw "type" value before the protocol byte is extracted; any non-zero
	 * return makes parseOneCloudMsgContent discard the record.
	 */
	public interface ProcotolTypeParser{
		int parseProcotolType(int msgType);
	}
	/**
	 * The default parser returns 0 for every type, so no record is dropped unless another parser
	 * is installed.
	 */
	private static ProcotolTypeParser _procotolTypeParser = new ProcotolTypeParser() {
		@Override
		public int parseProcotolType(int msgType) {
			return 0;
		}
	};
	/**
	 * Replaces the hook for all later parses. Passing null is tolerated: parseOneCloudMsgContent
	 * then skips the check.
	 */
	public static void setProcotolTypeParser(ProcotolTypeParser procotolTypeParser){
		_procotolTypeParser = procotolTypeParser;
	}
	/**
	 * Substring checked in setImageMessage: a "P" fragment whose URL contains it and ends in "gif"
	 * becomes subtype 4.
	 */
	public static final String IMAGE_CDN="taobaocdn";
	/**
	 * setTextMessage swaps this path segment for IMAGE_THUMB to derive a preview URL from a
	 * full-image URL.
	 */
	private static final String IMAGE_DOWNLOAD_PRI_FILE = "downloadPriFile";
	private static final String IMAGE_THUMB = "getThumbnail";
	
	
	/**
	 * Full-match pattern (String.matches) for interface URLs; setTextMessage's query type "4"
	 * branch needs a URL matching it.
	 */
	public static final String MOBILEIMWEBDOMAIN = "^(http:)?//interface\\.((im\\.taobao\\.com)|(im\\.daily\\.taobao\\.net)).*";
	
	private static final String CDNDOMAIN = "^((http:)?//((img[0-9][0-9])|(download))\\.((taobaocdn\\.com)|(daily\\.taobaocdn\\.net)).*)|(http(s)?://(wwimg|qianniu)\\.alicdn\\.com.*)";
	
	private static final String TRIBEDOMAIN = "^(http:)?//ftsproxy\\.wangxin\\.((taobao\\.com)|(daily\\.taobao\\.net)).*";


    /**
     * Returns URL-decoded query parameters, but only for URLs fully matching one of the three
     * cached domain patterns; anything else, including null or empty input, yields an empty map.
     * For example, a matching URL ending "?type=1&width=200&height=100" gives {type=1, width=200,
     * height=100}. A repeated name keeps its last value.
     */
    public static final Map<String, String> parseQueryString(String url) {
        Map<String, String> qps = new HashMap<String, String>();
        if (!TextUtils.isEmpty(url)
                && (url.matches(sCDNDomainCache)
                || url.matches(sTribeDomainCache)
                || url.matches(sMobileIMDomainCache))) {
            // Text after the first '?' is the query; a URL with no '?' gives an empty map.
            int queryIndex = url.indexOf('?');
            if (queryIndex >= 0) {
                String query = url.substring(queryIndex + 1);
                StringTokenizer pairs = new StringTokenizer(query, "&");
                while (pairs.hasMoreTokens()) {
                    String pair = pairs.nextToken();
                    if (pair.contains("=")) {
                        // Splitting on "=" drops empty tokens, so "a=b=c" stores a→b. "a=" and
                        // "=b" each leave one token, so the second nextToken throws and the pair
                        // is skipped after logging.
                        StringTokenizer parts = new StringTokenizer(pair, "=");
                        try {
                            if (parts.hasMoreTokens()) {
                                // A malformed percent escape makes URLDecoder throw
                                // IllegalArgumentException. That is logged, and only this pair is
                                // lost.
                                String name = URLDecoder.decode(
                                        parts.nextToken(), "UTF-8");
                                String value = URLDecoder.decode(
                                        parts.nextToken(), "UTF-8");
                                qps.put(name, value);
                            }
                        } catch (NoSuchElementException nsee) {
                            WxLog.e(TAG, "url = " + url + "  "
                                    + nsee.getMessage(), nsee);
                        } catch (UnsupportedEncodingException uee) {
                            WxLog.e(TAG, "url = " + url + "  "
                                    + uee.getMessage(), uee);
                        } catch (IllegalArgumentException iee) {
                            WxLog.e(TAG, "url = " + url + "  "
                                    + iee.getMessage(), iee);
                        }
                    }
                }
            }
        }
        return qps;
    }

	
	/**
	 * Groups messages by peer id. Each element of "msgs" names its own sender, and ids in the Cn
	 * form are converted via tbIdToHupanId, so the same peer in either form lands in one list. A
	 * JSONException stops the walk but returns the groups built so far. selfId is passed through
	 * unconverted.
	 */
	public static Map<String, List<IMsg>> parseMulCloudMsgContent(JSONObject jsonResult,String selfId) {
		Map<String, List<IMsg>> maps = new HashMap<String, List<IMsg>>();
		if(jsonResult != null){
			try {
				// 解析现在的消息库的消息
				JSONArray jsonArray = jsonResult.getJSONArray("msgs");
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					String fromid=null;
					if (jsonObj.has("fromid")) {
						fromid = Base64Util.fetchDecodeLongUserId(jsonObj.getString("fromid"));
					}
					// When both keys are present, "uid" wins because it is read second. Records
					// with neither key, or an empty decoded id, are skipped.
					if (jsonObj.has("uid")) {
						fromid = Base64Util.fetchDecodeLongUserId(jsonObj.getString("uid"));
					}
					if(TextUtils.isEmpty(fromid))
						continue;
					String cnhhupanId = fromid;
            	    if(AccountUtils.isCnTaobaoUserId(fromid))
            	    	cnhhupanId = AccountUtils.tbIdToHupanId(fromid);
            	    
					List<IMsg> subMsgList = parseOneCloudMsgContent(jsonObj,selfId,cnhhupanId);
					// Appending keeps each peer's messages in input order across several records.
					List<IMsg> msgs = maps.get(cnhhupanId);
					if(msgs != null){
						msgs.addAll(subMsgList);
					}else{
						maps.put(cnhhupanId, subMsgList);
					}
					
				}

			} catch (JSONException e) {
				WxLog.e("CloudChatSyncUtil", e.getMessage(), e);
			}
		}
		return maps;
	}
	
	/**
	 * Flattens every record into one list. fromid is the fallback peer id, and a record's own
	 * "fromid"/"uid" overwrites the parameter itself. Later records without those keys therefore
	 * inherit the last id seen, not the original argument.
	 */
	static List<IMsg> parseCloudMsgContent(JSONObject jsonResult,String selfId,String fromid) {
		List<IMsg> msgs = new ArrayList<IMsg>();
		
		if(jsonResult != null){
			try {
				// 解析现在的消息库的消息
				JSONArray jsonArray = jsonResult.getJSONArray("msgs");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					if (jsonObj.has("fromid"))
						fromid = Base64Util.fetchDecodeLongUserId(jsonObj.getString("fromid"));
					if (jsonObj.has("uid")) 
						fromid = Base64Util.fetchDecodeLongUserId(jsonObj.getString("uid"));
					if(TextUtils.isEmpty(fromid))
						continue;
					
					String cnhhupanId = fromid;
            	    if(AccountUtils.isCnTaobaoUserId(fromid))
            	    	cnhhupanId = AccountUtils.tbIdToHupanId(fromid);
            	    
            	    // selfId is normalised to the same form as the peer id, so the equality test
            	    // in parseOneCloudMsgContent that sets direction compares like with like.
            	    if(AccountUtils.isCnTaobaoUserId(selfId))
            	    	selfId = AccountUtils.tbIdToHupanId(selfId);

					List<IMsg> subMsgList = parseOneCloudMsgContent(jsonObj,selfId,cnhhupanId);
					
					msgs.addAll(subMsgList);
				}

			} catch (JSONException e) {
				WxLog.e("CloudChatSyncUtil", e.getMessage(), e);
			}
		}
		return msgs;
	}
	
	/**
	 * Turns one record into zero or more messages. A template (protocol 2) or device record
	 * (protocol 3) is handled whole. A feature record (protocol 4) becomes one message holding the
	 * raw "msg" object. Any other record has a "msg" array of [tag, content] pairs walked in
	 * order. Message ids are derived from "uuid" plus the list position. A record without "uuid"
	 * throws JSONException to the caller. A record without "msg" that no earlier branch handled
	 * yields an empty list.
	 */
	public static List<IMsg> parseOneCloudMsgContent(JSONObject jsonObj,String selfId,
			String cnhhupanId) throws JSONException {
		List<IMsg> subMsgList = new ArrayList<IMsg>();
		int securityCount = 0;
		int atFlag=0;
		if (jsonObj.has("atflag"))
			atFlag=jsonObj.getInt("atflag");
		boolean flag = false;
		JSONObject object = null;
		JSONArray msgArray = null;
		int j = 0;
		int i = 0;
		int type = -1;
		MessageItem subMsg = null;
		int subType;
		long time = 0;
		int direction=0;
		int reallyReaded = 1;
		long uuid = jsonObj.getLong("uuid");
		// When the decoded group id is in the Cn form, its converted value replaces selfId for the
		// rest of this record. That changes both the direction test and the author set for
		// outgoing messages.
		if (jsonObj.has("groupId")) {
			String groupId = Base64Util.fetchDecodeLongUserId(jsonObj
					.getString("groupId"));
			if (AccountUtils.isCnTaobaoUserId(groupId))
				selfId = AccountUtils.tbIdToHupanId(groupId);
		}

		// Author defaults to the peer id; an explicit "from" overrides it.
		String authorId = cnhhupanId;
		if (jsonObj.has("from")) {
			authorId = Base64Util.fetchDecodeLongUserId(jsonObj.getString("from"));
			if (AccountUtils.isCnTaobaoUserId(authorId))
				authorId = AccountUtils.tbIdToHupanId(authorId);
		}
		
		// An explicit "direction" of 0 makes the author selfId. Without the key, direction is 1
		// whenever the peer differs from selfId, and stays 0 otherwise.
		if (jsonObj.has("direction")) {
			 direction = jsonObj.getInt("direction");
             if (direction == 0) {
                authorId = selfId;
             }
        } else if (!cnhhupanId.equals(selfId)) {
        	 direction = 1;
        }
		if (jsonObj.has("time"))
			time = jsonObj.getLong("time");
		
		if (jsonObj.has("readflag"))
			reallyReaded = jsonObj.getInt("readflag");

		// The protocol type sits in the top 8 bits. A raw value with 0x02 in that byte yields type
		// 2 after the shift and mask; the later 0xffff mask leaves the byte unchanged. For type 3,
		// when DeviceMsgBProcesser reports the record handled, the list it filled is returned;
		// otherwise parsing falls through with type 3.
		if (jsonObj.has("type")) {
			type = jsonObj.getInt("type");
			// The hook sees the unshifted value, so it can filter on the low bits too.
			if(_procotolTypeParser != null){
				int parseRet = _procotolTypeParser.parseProcotolType(type);
				if(parseRet != 0){
					return subMsgList;
				}
			}
			// 协议类型在高8位
			type = (type >> 24) & 0xff;
			type = type & 0xffff;
			// A template record becomes one TemplateMsg with subtype 65 and id uuid. It is kept,
			// with its blob cleared, only when unpackData returns 0; on any other result the list
			// comes back empty.
			if (type == 2) {
			    object = jsonObj.getJSONObject("msg");
				long nextUuid = uuid + 1;
				TemplateMsg message = new TemplateMsg(uuid);
				message.setTime(time);
				message.setAuthorId(authorId);
				message.setContent(object.toString());
				message.setAtFlag(atFlag);
				message.setDirection(direction);
				message.setSubType(65);
				message.setMsgReadStatus(reallyReaded);
				ITemplatePackerMsg tMsg = (ITemplatePackerMsg) message;
	            TemplateMsgPacker packer = new TemplateMsgPacker(tMsg,new ImageMsgPacker(IMChannel.getApplication()));
	            if(packer.unpackData(object.toString()) == 0){
	            	message.setBlob(null);
	            } else {
	            	message = null;
	            }
	            if (message != null)
	            	subMsgList.add(message);
	            return subMsgList;
	            
			} else if (type == 3 && DeviceMsgBProcesser.handleCloudSyncDeviceMsg(jsonObj, subMsgList, uuid, authorId, time)) 
			    return subMsgList;
		}

		if (jsonObj.has("msg")) { // 其他消息固定为msg
			// A feature record's "msg" is an object, not an array. Its subtype is 66 when "from"
			// is present and 17 otherwise, and the single-message path below handles it.
			if (type == 4) { // 云上的特征消息
				object = jsonObj.getJSONObject("msg");
				if (jsonObj.has("from"))
					type = 66;
				else
					type = 17;
			} else {
				// Every other type, including -1 when "type" is absent, expects "msg" as an array.
				// A non-array value or an empty array ends the record with no messages.
				try {
					msgArray = jsonObj.getJSONArray("msg");
					if(msgArray.length()<=0)
					    return subMsgList;
				} catch (Throwable e) {
	 			   WxLog.e( TAG, e.getMessage(), e);
	 			   return subMsgList;
	 		   	}
			}

			// object is set only in the type 4 branch, so a non-null object means the
			// single-message path.
			if (object == null) {

				for (j = 0; j < msgArray.length(); j++) {
					JSONArray msgContentArray = msgArray.getJSONArray(j);
					// Entries that are not exactly two elements long are skipped silently.
					if (msgContentArray.length() == 2) {
						String msgType = msgContentArray.getString(0);

						// T, P, G and M carry visible content; A sets the link-warning flag; Z
						// carries base64 JSON extras applied to the most recent message.
						if ("T".equals(msgType) || "P".equals(msgType)
								|| "G".equals(msgType)
								|| "M".equals(msgType)) {
                            String msgContentString = msgContentArray
                                    .getString(1);
                            if (StringUtils.isBlank(msgContentString))
                                continue;

                            // Tag to subtype: P→1, G→8, M→3, T→0.
                            if ("P".equals(msgType))
                                subType = 1;
                            else if ("G".equals(msgType))
                                subType = 8;
                            else if ("M".equals(msgType))
                                subType = 3;
                            else
                                subType = 0;

                            // 连续的文本片段合并为一条消息
                            if (subType == 0 && subMsg != null
                                && subMsg.getSubType() == subType) {
                                // A T fragment directly after a message still classed as text is
                                // appended to it instead of starting a new one. setTextMessage
                                // then re-runs on the joined text, which may now read as an image
                                // or other URL. Once it is reclassified, the next T no longer
                                // merges.
                                subMsg.setContent(subMsg.getContent()
                                    + msgContentString);
                                subMsg.setAtFlag(atFlag);
                                subMsg.setDirection(direction);
                                subMsg.setMsgReadStatus(reallyReaded);
                                setTextMessage(subMsg);
                            }else {
                                subMsg = new MessageItem();
                                subMsg.setMsgReadStatus(reallyReaded);
                                subMsg.setSubType(subType);
                                // Subtracting securityCount keeps fragment ids consecutive around
                                // inserted notices. For uuid 1000, the first fragment gets 1000;
                                // after one notice the list size is 2, so the next fragment gets
                                // 1000+2-1=1001.
                                subMsg.setMsgId(uuid+subMsgList.size()-securityCount);
                                subMsg.setTime(time);
                                subMsg.setDirection(direction);
                                subMsg.setContent(msgContentString);
                                subMsg.setAuthorId(authorId);
                                // A geo fragment discards every message built so far, takes id
                                // uuid, and ends the fragment loop. Later fragments in the record,
                                // including Z extras, are ignored.
                                if (subType==8) {
                                    subMsgList.clear();
                                    subMsg.setMsgId(uuid);
                                    WXUtil.convertGeoMsg(msgContentString,
                                    subMsg);
                                    subMsgList.add(subMsg);
                                    break;
                                }
                                else if (subType == 0) {
                                    subMsg.setAtFlag(atFlag);
                                    setTextMessage(subMsg);
                                } else if (subType == 1) {
                                    setImageMessage(subMsg);
                                } else if (subType == 3) {
                                    ShortVideoProtocalProcesser.reworkCloudVideoMessage(subMsg, subMsgList);
                                }
                                subMsgList.add(subMsg);
                            }

                            // After an A fragment with content "0" from someone other than selfId,
                            // the next text message gets a system notice (subtype -3) appended
                            // after it. It is then marked security 1, so merging more text into it
                            // adds no second notice. The flag is cleared, so one A fragment
                            // produces at most one notice.
                            if (flag && subMsg.getSecurity() == 0 && subType == 0) {
                                MessageItem message = new MessageItem(
                                uuid+subMsgList.size()-1);
                                message.setTime(time);
                                message.setAuthorId("cnhhupansecurity");
                                message.setSubType(-3);
                                message.setContent("对方消息中包含的链接安全性未知，请谨慎访问");
                                message.setMsgReadStatus(reallyReaded);
                                subMsgList.add(message); 
                                flag = false;
                                securityCount++;
                                subMsg.setSecurity(1);
                            }
						} else if ("A".equals(msgType)
								&& !TextUtils.equals(selfId, authorId)) {
							// Only messages from others raise the flag; an A fragment authored by
							// selfId is ignored.
							String content = msgContentArray.getString(1).trim();
							if (content.equalsIgnoreCase("0"))
								flag = true;
						} else if ("Z".equals(msgType)) {
							// Applies to whichever message was built last. A Z fragment before any
							// content fragment passes null, and a decode or JSON failure is logged
							// at debug level and skipped.
							String md5Json = msgContentArray.getString(1).trim();
							if (!TextUtils.isEmpty(md5Json)) {
								try {
									String json = new String(Base64.decode(md5Json,0));
									JSONObject jsonObject = new JSONObject(json);
									OriginalImageRelatedBasicProcesser.useExtDataToProcessCloudSyncPicMessage(subMsg, jsonObject);
									// At-members embedded in the Z extras take precedence over
									// those in the envelope, because the post-loop check runs only
									// when no list was set.
									if(subMsg.getAtFlag() == 1){
										parseAtMembers(jsonObject,subMsg);
									}	
								} catch (Exception e) {
									WxLog.d(TAG, "JSON_CONTENT = " + md5Json, e);
								}
							}
						}
					}
				}
			     
				// Only the last message built is checked, so at-member data attaches to it alone.
				if(subMsg != null && subMsg.getAtFlag() == 1 && subMsg.getAtMemberList() == null){
					parseAtMembers(jsonObj,subMsg);
				}
				return subMsgList;
			} else if (i == 0) {
				subMsg = new MessageItem();
			}

			// Here the list is empty, so the id is uuid itself, and the content is the raw JSON
			// object as text.
			subMsg.setSubType(type);
			subMsg.setMsgId(uuid+subMsgList.size());
			subMsg.setTime(time);
			subMsg.setContent(object.toString());
			subMsg.setAtFlag(atFlag);
			subMsg.setDirection(direction);
			subMsg.setAuthorId(authorId);
			subMsg.setMsgReadStatus(reallyReaded);
			subMsgList.add(subMsg);

		}

		return subMsgList;
	}
	
	
	/**
	 * Reclassifies a text fragment by its query parameters, and only for URLs matching a cached
	 * domain pattern. Query type "1" gives an image (subtype 1, or 4 when suffix is gif). Type "4"
	 * on an interface URL gives subtype 4. Type "2" gives subtype 2 with size and play time. A
	 * bare CDN URL gives an image at default size, and a tribe URL gives an image sized from its
	 * query. Anything else stays plain text.
	 */
	private static void setTextMessage(MessageItem msg){
		String msgContent = msg.getContent();
		// For non-matching text the map is empty, so type is null and every branch but the last is
		// skipped.
		Map<String, String> queryMap = parseQueryString(msg.getContent());
		// 兼容现在的消息库
		String type = queryMap.get("type");
	    if(type != null && type.equals("1")){
	    	msg.setSubType(1);
    		String mediaSize = queryMap.get("mediaSize");
    		String suffix = queryMap.get("suffix");
    		String width = queryMap.get("width");
    		String height = queryMap.get("height");
    		msgContent = msgContent.replaceAll("\\s", "");
            msg.setContent(msgContent);
            
            ImageMsgPacker packer = new ImageMsgPacker(IMChannel.getApplication());
            // Starts from the packer's default original size, used whenever width or height is
            // absent or not all digits.
            Rect ori = packer.getOriImageSize();
            int widthPix = ori.width();
            int heightPix = ori.height();
    		// With explicit dimensions, the stored width and height become the packer's preview
    		// size for that original, not the raw query values.
    		if(width != null && TextUtils.isDigitsOnly(width) && height != null && TextUtils.isDigitsOnly(height)){
    			widthPix = Integer.parseInt(width);
    			heightPix = Integer.parseInt(height);
    			ori.set(0, 0, widthPix, heightPix);
    			Rect pre = packer.getPreImageSize(ori);
    			widthPix = pre.width();
    			heightPix = pre.height();
    		}
    		msg.setHeight(heightPix);
    		msg.setWidth(widthPix);
    		if(mediaSize != null && TextUtils.isDigitsOnly(mediaSize)){
    			msg.setFileSize(Integer.parseInt(mediaSize));
    		}
    		
	    	if(suffix != null && suffix.equals("gif")){
	    		msg.setSubType(4);
	    	}
	    	// The preview URL swaps the private-download segment for the thumbnail one. A resized
	    	// thumbnail URL is generated only when the link carries no thumb_width of its own.
	    	String preUrl = msgContent.replace(IMAGE_DOWNLOAD_PRI_FILE,IMAGE_THUMB); 
	    	if(queryMap.get("thumb_width") == null){
	    		preUrl = OriginalImageRelatedBasicProcesser.generateNewSizeThumnailImageUrl(preUrl, widthPix, heightPix);
        	}
	    	msg.setPreviewUrl(preUrl);
	    }else if(type != null && type.equals("4") && !TextUtils.isEmpty(msgContent) && msgContent.matches(sMobileIMDomainCache)){//特征消息图片
	    	msg.setSubType(4);
    		String mediaSize = queryMap.get("mediaSize");
    		String width = queryMap.get("width");
    		String height = queryMap.get("height");
    		msgContent = msgContent.replaceAll("\\s", "");
            msg.setContent(msgContent);
            
            ImageMsgPacker packer = new ImageMsgPacker(IMChannel.getApplication());
            Rect ori = packer.getOriImageSize();
            int widthPix = ori.width();
            int heightPix = ori.height();
    		if(width != null && TextUtils.isDigitsOnly(width) && height != null && TextUtils.isDigitsOnly(height)){
    			widthPix = Integer.parseInt(width);
    			heightPix = Integer.parseInt(height);
    		}
    		msg.setHeight(heightPix);
    		msg.setWidth(widthPix);
    		if(mediaSize != null && TextUtils.isDigitsOnly(mediaSize)){
    			msg.setFileSize(Integer.parseInt(mediaSize));
    		}
    		// ori is the packer's own Rect, reset here to the chosen dimensions before asking for
    		// the preview size.
    		ori.set(0, 0, widthPix, heightPix);
    		Rect rect = packer.getPreImageSize(ori);
    		String preUrl = msgContent;
            preUrl = OriginalImageRelatedBasicProcesser.generateNewSizeThumnailImageUrl(preUrl, rect.width(), rect.height());
            msg.setPreviewUrl(preUrl);
	    }else if(type != null && type.equals("2")){
			msg.setSubType(2);
			String mediaSize = queryMap.get("mediaSize");
			if (!TextUtils.isEmpty(mediaSize)) {
				try {
					msg.setFileSize(Integer.parseInt(mediaSize));
				} catch (NumberFormatException e) {
				}
			}
			msg.setContent(msgContent.replaceAll("\\s", ""));
			String duration = queryMap.get("duration");
			if (!TextUtils.isEmpty(duration)) {
				try {
					msg.setPlayTime(Integer.parseInt(duration));
				} catch (NumberFormatException e) {
				}
			}
		}else if(!TextUtils.isEmpty(msgContent) && msgContent.matches(sCDNDomainCache)){
			msg.setSubType(1);
	    	msgContent = msgContent.replaceAll("\\s", "");
	    	msg.setContent(msgContent);
            ImageMsgPacker packer = new ImageMsgPacker(IMChannel.getApplication());
            Rect ori = packer.getOriImageSize();
            int widthPix = ori.width();
            int heightPix = ori.height();
            msg.setHeight(heightPix);
            msg.setWidth(widthPix);
			String preUrl = OriginalImageRelatedBasicProcesser.generateNewSizeThumnailImageUrl(msgContent, widthPix, heightPix);
			
            msg.setPreviewUrl(preUrl);
		}else if(!TextUtils.isEmpty(msgContent) && msgContent.matches(sTribeDomainCache)){
    		String width = queryMap.get("width");
    		String height = queryMap.get("height");
    		if(width == null || height == null){
    			width = queryMap.get("thumb_width");
    			height = queryMap.get("thumb_height");
    		}
    		ImageMsgPacker packer = new ImageMsgPacker(IMChannel.getApplication());
            Rect ori = packer.getOriImageSize();
            int widthPix = ori.width();
            int heightPix = ori.height();
    		try{
    			if(width != null){
    				widthPix = Integer.valueOf(width);
    			}
    			if(height != null){
    				heightPix = Integer.valueOf(height);
    			}
    		}catch(NumberFormatException e){
    			WxLog.e("CloudChatSyncUtil", e.getMessage(), e);
    		}
    		
    		String suffix = queryMap.get("suffix");
	    	// The gif test here ignores case, unlike the type "1" branch, which matches lower-case
	    	// "gif" only.
	    	if(!TextUtils.isEmpty(suffix) && suffix.equalsIgnoreCase("gif")){
	    		msg.setSubType(4);
	    	}else{
	    		msg.setSubType(1);
	    	}
	    	msgContent = msgContent.replaceAll("\\s", "");
	    	msg.setContent(msgContent);
            
            msg.setHeight(heightPix);
            msg.setWidth(widthPix);
            String preUrl = OriginalImageRelatedBasicProcesser.generateNewSizeThumnailImageUrl(msgContent, widthPix, heightPix);
            msg.setPreviewUrl(preUrl);
		}else{
			// Plain text resets subtype 0 explicitly, which also reverts a merged fragment that
			// setTextMessage had once classed otherwise.
			msg.setSubType(0);
			msg.setContent(msgContent);
		}
	}
	
	/**
	 * Sets preview URL and default display size for a P fragment. A URL containing IMAGE_CDN and
	 * ending in "gif" is promoted to subtype 4 and gets the packer's gif defaults; every other
	 * image keeps subtype 1 with the standard defaults. A null content skips promotion and goes to
	 * the still-image branch.
	 */
	private static void setImageMessage(MessageItem msg){
		String msgContent = msg.getContent();
		if(msgContent != null && msgContent.contains(CloudChatSyncUtil.IMAGE_CDN) && msgContent.endsWith("gif")){
             msg.setSubType(4);
		}
		if(msg.getSubType() == 4){
			msg.setPreviewUrl(OriginalImageRelatedBasicProcesser.reworkGifThumnailUrl(msgContent));
            ImageMsgPacker packer = new ImageMsgPacker(IMChannel.getApplication());
            int widthPix = packer.getDefaultGifWidth();
            int heightPix = packer.getDefaultGifHeight();
            msg.setWidth(widthPix);
            msg.setHeight(heightPix);
		}else{
			msg.setPreviewUrl(OriginalImageRelatedBasicProcesser.reworkImageThumnailUrl(msgContent));
			ImageMsgPacker packer = new ImageMsgPacker(IMChannel.getApplication());
			int widthPix = packer.getDefaultWidth();
            int heightPix =packer.getDefaultHeight();
            msg.setWidth(widthPix);
            msg.setHeight(heightPix);
		}
	}
	
	// 解析最近的云端消息内容
	static List<IMsg> parseCloudRecentMsgContent(JSONObject jsonResult,
			String selfId,String fromid) {
		// Both the peer id and the message array come from the top level of the result. An empty
		// fromid therefore skips every entry. Any exception, not just JSONException, is logged,
		// and the messages gathered so far are returned.
		List<IMsg> msgs = new ArrayList<IMsg>();
	
		if (jsonResult != null) {
			try {
				// 解析现在的消息库的消息

				if (jsonResult.has("fromid"))
					fromid = Base64Util.fetchDecodeLongUserId(jsonResult
							.getString("fromid"));
				if (jsonResult.has("uid")) 
					fromid = Base64Util.fetchDecodeLongUserId(jsonResult.getString("uid"));
					

				// "data" is preferred over "msgs"; with neither, the empty array yields an empty
				// result.
				JSONArray jsonArray = new JSONArray();
				// 消息列表优先取data，否则取msgs
				if (jsonResult.has("data"))
					jsonArray = jsonResult.getJSONArray("data");
				else if (jsonResult.has("msgs"))
					jsonArray = jsonResult.getJSONArray("msgs");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					if (TextUtils.isEmpty(fromid))
						continue;
					
					String cnhhupanId = fromid;
            	    if(AccountUtils.isCnTaobaoUserId(fromid))
            	    	cnhhupanId = AccountUtils.tbIdToHupanId(fromid);
            	    
            	    if(AccountUtils.isCnTaobaoUserId(selfId))
            	    	selfId = AccountUtils.tbIdToHupanId(selfId);
					

					List<IMsg> subMsgList = parseOneCloudMsgContent(jsonObj,selfId,cnhhupanId);
					msgs.addAll(subMsgList);
				}

			} catch (Exception e) {
				WxLog.e("CloudChatSyncUtil", e.getMessage(), e);
			}
		}
		return msgs;
	}
    /**
     * Replaces the shared domain patterns for all later parsing. A null or empty argument leaves
     * that pattern unchanged. Each value is used as a full-match regular expression.
     */
    public static void initDomainCache(String cdnDomainCache, String tribeDomainCache, String mobileDomainCache) {
        if (!TextUtils.isEmpty(cdnDomainCache)) {
            sCDNDomainCache = cdnDomainCache;
        }
        if (!TextUtils.isEmpty(tribeDomainCache)) {
            sTribeDomainCache = tribeDomainCache;
        }
        if (!TextUtils.isEmpty(mobileDomainCache)) {
            sMobileIMDomainCache = mobileDomainCache;
        }
    }
    
    /**
     * Builds the at-member list from an "atmembers" array, each entry mapped to "uid" and
     * "displayName". A missing name falls back to the short form of the uid, and an entry with
     * neither key becomes an empty map. Without the key nothing is set.
     */
    private static void parseAtMembers(JSONObject jsonObject,MessageItem subMessage){
    	if(jsonObject.has("atmembers")){
			try {
				JSONArray atMembersArray = jsonObject.getJSONArray("atmembers");
				List<HashMap<String,String>> atUserListWithNick = new ArrayList<HashMap<String,String>>(atMembersArray.length());
				
				for(int i=0;i<atMembersArray.length();i++){
					HashMap<String,String> map = new HashMap<String,String>();
					JSONObject atMember = atMembersArray.getJSONObject(i);
					if(atMember.has("uid")){
						map.put("uid", atMember.getString("uid"));
					}
					if(atMember.has("displayName")){
						map.put("displayName", atMember.getString("displayName"));
					}else if(map.containsKey("uid")){
						map.put("displayName", AccountUtils.getShortUserID(map.get("uid")));
					}
					atUserListWithNick.add(map);
				}
				subMessage.setAtMemberList(atUserListWithNick);
			} catch (JSONException e) {
				// On a JSON error the list is never assigned, so the message keeps no at-members.
				WxLog.e(TAG, "parseAtMembers:"+e.getMessage());
			}
		}
    }
   
}
