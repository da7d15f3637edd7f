/*
 * Tags image messages as big or original resolution and reads that choice back. On sending, the
 * choice goes into upload parameters and ext-data JSON as YWOriginalImage 0 or 1. On roaming or
 * receipt, the choice is recovered from ext data or from query markers in the content URL, which
 * sets the message's resolution type and rewrites its content URL. Preview URLs are sized from
 * width and height query parameters through ImageMsgPacker, optionally cropped with a size suffix,
 * and then given thumb_width and thumb_height. Every method is static and no mutable state is
 * shared.
 */
package com.alibaba.util;

import android.graphics.Rect;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.YWEnum.SendImageResolutionType;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.helper.WXMsgSendHandler.ISendImageMsg;
import com.alibaba.mobileim.channel.message.IImageMsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OriginalImageRelatedProtocolProcesser {
	private static final String TAG = "OriginalImageRelatedProtocolProcesser";
	private static final String TAGSPECIAL = "OriginalImageRelatedProtocolProcesser@OriginalPic";

	/**
	 * Only BIG_IMAGE ("0") and ORIGINAL_IMAGE ("1") add the entry; any other type leaves the map
	 * unchanged, and the message sub type is not checked here.
	 */
	public static void uploadFileAddParamIfIsOriginalImage(IImageMsg msg, Map<String, String> fileParamMap){
		if(msg.getSendImageResolutionType() == SendImageResolutionType.BIG_IMAGE){
			fileParamMap.put("YWOriginalImage", "0");
		}else if(msg.getSendImageResolutionType() == SendImageResolutionType.ORIGINAL_IMAGE){
			fileParamMap.put("YWOriginalImage", "1");
		}
	}

	/**
	 * 上传图像时由于携带了是否是原图的信息，那么在发送对应<XXdata>节点时需要增加是否是原图信息，否则在漫游时可能无法得知对应图像是否为原图
	 * @param imessage
	 * @param extdataObject
	 * @throws JSONException
	 */
	public static void generateExtDataToTagOriginalPicMessage(IMsg imessage, JSONObject extdataObject)
			throws JSONException {
		// Nothing is written for non-image messages or sub types outside isOriginalPicRelatedType;
		// for qualifying messages fileSize is written even when the type is neither big nor
		// original.
		if (imessage instanceof IImageMsg) {
			if (isOriginalPicRelatedType(imessage)) {
				SendImageResolutionType imgType = ((IImageMsg)imessage).getSendImageResolutionType();
				if (imgType == SendImageResolutionType.BIG_IMAGE) {
					extdataObject.put("YWOriginalImage", 0);
				} else if (imgType == SendImageResolutionType.ORIGINAL_IMAGE) {
					extdataObject.put("YWOriginalImage", 1);
				}
				// 漫游统计图片文件大小
				extdataObject.put("fileSize", ((IImageMsg)imessage).getFileSize());
			}
		}
	}

	/**
	 * An http content URL carrying YWOriginalImage=1, or a message already marked ORIGINAL_IMAGE,
	 * yields ORIGINAL_IMAGE; every other prior type is overwritten with BIG_IMAGE.
	 */
	public static void reworkMessageToSetSendImageResolutionByURL(ISendImageMsg mSubImageMsg){
		if(isOriginalPicRelatedType(mSubImageMsg)){
			String mContent = mSubImageMsg.getContent();
			if(hasOriginalImageAtServerJudgeByURL(mContent, mSubImageMsg)){
				mSubImageMsg.setSendImageResolutionType(SendImageResolutionType.ORIGINAL_IMAGE);
			}else{
				mSubImageMsg.setSendImageResolutionType(SendImageResolutionType.BIG_IMAGE);
			}
		}
	}

	private static final String THUMBWIDTH = "thumb_width";
	private static final String THUMBHEIGHT = "thumb_height";
	/**
	 * 在缩略图地址后追加thumb_width=&thumb_height=两个参数（地址中已有时不追加），地址中没有'?'时先补上'?'；
	 * 空地址返回空字符串
	 * @param baseUrlParame 原始的缩略图地址
	 */
	public static String generateNewSizeThumnailImageUrl(String baseUrlParame,int smallerWidth,int smallerHeight){
		String baseUrl = baseUrlParame;
		if(TextUtils.isEmpty(baseUrl)){
			baseUrl = "";
		}else {

			if(baseUrl.indexOf('?') == -1){
				baseUrl = new StringBuilder(baseUrl).append("?").toString();
			}

			if(!TextUtils.isEmpty(baseUrl) && !baseUrl.contains(THUMBWIDTH) && !baseUrl.contains(THUMBHEIGHT)){
				StringBuilder urlBuilder = new StringBuilder(baseUrl);
				urlBuilder.append("&").append(THUMBWIDTH).append("=");
				urlBuilder.append(smallerWidth);
				urlBuilder.append("&").append(THUMBHEIGHT).append("=");
				urlBuilder.append(smallerHeight);
				baseUrl = urlBuilder.toString();
			}
		}
		return baseUrl;
	}

	/**
	 * The target's URL and type change only when its content lacks "YWOriginalImage", so an
	 * already-marked URL keeps its marker. In either case the source then takes the target's
	 * content and preview URL. Target content must be non-null.
	 */
	public static void reworkImageMessageBySendImageResolutionType(ISendImageMsg hasSendImageResolutionTypeMsg, ISendImageMsg targetSetURLMsg){
		if(isOriginalPicRelatedType(targetSetURLMsg)){
			if(hasSendImageResolutionTypeMsg.getSendImageResolutionType() == SendImageResolutionType.BIG_IMAGE
					&& !targetSetURLMsg.getContent().contains("YWOriginalImage")){
				targetSetURLMsg.setContent(reworkURLBasedOnSendImageResolution(targetSetURLMsg, SendImageResolutionType.BIG_IMAGE));
				targetSetURLMsg.setSendImageResolutionType(SendImageResolutionType.BIG_IMAGE);
			}else if(hasSendImageResolutionTypeMsg.getSendImageResolutionType() == SendImageResolutionType.ORIGINAL_IMAGE
					&& !targetSetURLMsg.getContent().contains("YWOriginalImage")){
				targetSetURLMsg.setContent(reworkURLBasedOnSendImageResolution(targetSetURLMsg, SendImageResolutionType.ORIGINAL_IMAGE));
				targetSetURLMsg.setSendImageResolutionType(SendImageResolutionType.ORIGINAL_IMAGE);
			}
			hasSendImageResolutionTypeMsg.setContent(targetSetURLMsg.getContent());
			hasSendImageResolutionTypeMsg.setPreviewUrl(targetSetURLMsg.getImagePreUrl());
		}
	}

	/**
	 * Content containing the host marker below gets a new query starting with '?'. Other content
	 * has earlier &YWOriginalImage and &YWShowOriginal pairs removed before the new pair is
	 * appended with '&'. Example: "u?id=5&YWOriginalImage=0" with ORIGINAL_IMAGE gives
	 * "u?id=5&YWOriginalImage=1&YWShowOriginal=1". Unrelated sub types or other resolution types
	 * return the content unchanged.
	 */
	public static String reworkURLBasedOnSendImageResolution(ISendImageMsg mSubImageMsg, SendImageResolutionType sendImageResolutionType){
		if(isOriginalPicRelatedType(mSubImageMsg)){
			if(sendImageResolutionType == SendImageResolutionType.BIG_IMAGE){
				if(mSubImageMsg.getContent().contains("taobaocdn")){
					return new StringBuilder(mSubImageMsg.getContent()).append("?YWOriginalImage=0&YWShowOriginal=1").toString();
				}else{
					return new StringBuilder(mSubImageMsg.getContent().replaceAll("&YWOriginalImage=0", "").replaceAll("&YWOriginalImage=1", "").replaceAll("&YWShowOriginal=1", "").replaceAll("&YWShowOriginal=0", "")).append("&YWOriginalImage=0&YWShowOriginal=1").toString();
				}
			}else if(sendImageResolutionType == SendImageResolutionType.ORIGINAL_IMAGE){
				if(mSubImageMsg.getContent().contains("taobaocdn")){
					return new StringBuilder(mSubImageMsg.getContent()).append("?YWOriginalImage=1&YWShowOriginal=1").toString();
				}else{
					return new StringBuilder(mSubImageMsg.getContent().replaceAll("&YWOriginalImage=0", "").replaceAll("&YWOriginalImage=1", "").replaceAll("&YWShowOriginal=1", "").replaceAll("&YWShowOriginal=0", "")).append("&YWOriginalImage=1&YWShowOriginal=1").toString();
				}
			}else{
				return mSubImageMsg.getContent();
			}
		}
		return mSubImageMsg.getContent();
	}

	/**
	 * Applies roamed image size, extData (resolution and file size) and feedback_info to the item,
	 * in that order. Any exception inside the try, including a null jsonBody, or a null msgItem
	 * when feedback_info is present, is logged and stops the remaining steps.
	 */
	public static void useExtDataToProcessCloudSyncPicMessage(MessageItem msgItem, JSONObject jsonBody) throws JSONException{

		if (IMChannel.DEBUG) {
			if (jsonBody != null) {
				WxLog.d(TAGSPECIAL, "［漫游］ jsonObject： " + jsonBody.toString());
			}

		}

		try {
		if (jsonBody.has("imgSize")) {
			JSONObject imgSize = jsonBody.getJSONObject("imgSize");
			int imgWidth = imgSize.getInt("w");
			int imgHeight = imgSize.getInt("h");

			if (IMChannel.DEBUG) {
				WxLog.d(TAGSPECIAL, "漫游，带下来imgWidth = " + imgWidth + " , imgHeight = " + imgHeight);
			}

			if (msgItem != null) {
				msgItem.setWidth(imgWidth);
				msgItem.setHeight(imgHeight);
				if (IMChannel.DEBUG) {
					WxLog.d(TAGSPECIAL, "设置给MessageItem@" + msgItem.hashCode());
				}
			}
		}

		if (jsonBody.has("extData")) {
			JSONObject imgExtData = null;
			// extData may arrive as a nested object or as a JSON string; if neither parses, the
			// method returns and feedback_info is not applied.
			try {
				imgExtData = jsonBody.getJSONObject("extData");
			} catch (JSONException e1) {
				try {
					imgExtData = new JSONObject(jsonBody.getString("extData"));
				} catch (Exception e2) {
					return;
				}
			}

			if (imgExtData.has("YWOriginalImage")) {
				int YWOriginalImage = imgExtData.getInt("YWOriginalImage");
				if (msgItem != null) {
					if (YWOriginalImage == 0) {
						msgItem.setSendImageResolutionType(SendImageResolutionType.BIG_IMAGE);
						// The URL rewrite calls contains on the content, so it runs only when
						// content is present.
						if(msgItem.getContent() != null)
							msgItem.setContent(reworkURLBasedOnSendImageResolution(msgItem, SendImageResolutionType.BIG_IMAGE));
					} else if (YWOriginalImage == 1) {
						msgItem.setSendImageResolutionType(SendImageResolutionType.ORIGINAL_IMAGE);
						if(msgItem.getContent() != null)
							msgItem.setContent(reworkURLBasedOnSendImageResolution(msgItem, SendImageResolutionType.ORIGINAL_IMAGE));
					}
				}
			}

			if (imgExtData.has("fileSize")) {
				int fileSize = imgExtData.getInt("fileSize");
				if (msgItem != null) {
					msgItem.setFileSize(fileSize);
				}
			}
		}

		if (jsonBody.has("feedback_info")) {
			String feedbackinfoString = jsonBody.optString("feedback_info");
			Map<String, String> msgExInfo = msgItem.getMsgExInfo();
			if (msgExInfo == null) {
				msgExInfo = new HashMap<String, String>();
				msgItem.setMsgExInfo(msgExInfo);
			}
			msgExInfo.put("feedback_info", feedbackinfoString);
		}

		}catch(Exception e){
			WxLog.e("WxException", e.getMessage(),e);
		}
	}

	/**
	 * The flag is passed by value, so the return value is the only way the caller sees it. The
	 * flag becomes true whenever the key exists; a non-numeric value reads as 0 through optInt and
	 * sets BIG_IMAGE.
	 */
	public static boolean isReworkedOriginalPicMessageByExtData(MessageItem msgItem,
			boolean hasProcessedImageFlag, JSONObject extDataJsonObject){
		if(extDataJsonObject.has("YWOriginalImage")){
			int hasOriginalImage = extDataJsonObject.optInt("YWOriginalImage");
			if(hasOriginalImage == 0){
				msgItem.setSendImageResolutionType(SendImageResolutionType.BIG_IMAGE);
			}else if(hasOriginalImage == 1){
				msgItem.setSendImageResolutionType(SendImageResolutionType.ORIGINAL_IMAGE);
			}
			hasProcessedImageFlag = true;
		}
		return hasProcessedImageFlag;
	}

	/**
	 * The resolution type is derived from the current content before the preview size and URL are
	 * built from url.
	 */
	public static void reworkImageMessageItem(MessageItem mMsgItem, String url, boolean needCrop){
		generateImageResolutionType(mMsgItem);
		generateImagePreViewUrl(mMsgItem,url, needCrop);
	}
	/**
	 * "=1" is checked first, so content with both markers becomes ORIGINAL_IMAGE; content with
	 * neither keeps its existing type.
	 */
	public static void generateImageResolutionType(MessageItem msgItem){
		if(msgItem != null && !TextUtils.isEmpty(msgItem.getContent()) && msgItem.getContent().contains("YWOriginalImage=1")){
			msgItem.setSendImageResolutionType(SendImageResolutionType.ORIGINAL_IMAGE);
		}else if(msgItem != null && !TextUtils.isEmpty(msgItem.getContent()) && msgItem.getContent().contains("YWOriginalImage=0")){
			msgItem.setSendImageResolutionType(SendImageResolutionType.BIG_IMAGE);
		}
	}

	/**
	 * The size parsed from url (-1 when absent) goes through getPreImageSize; the result sets the
	 * message's width and height and sizes the thumbnail. The preview starts from the message's
	 * existing preview URL. url must be non-null.
	 */
	public static void generateImagePreViewUrl(MessageItem message, String url, boolean needCrop){
		ImageMsgPacker mImageService = new ImageMsgPacker(IMChannel.getApplication());
		WxLog.d(TAG,"generateImagePreViewUrl "+mImageService);
		if(mImageService != null){
			Rect mImageSize = generateImageSize(url);
			Rect mRect =  mImageService.getPreImageSize(mImageSize);
			message.setWidth(mRect.width());
			message.setHeight(mRect.height());
			String imagePreUrl = WXUtil.checkHttpUrl(message.getImagePreUrl());

			if(url.startsWith("http") && url.contains("mobileimweb/fileupload/downloadPriFile.do")){
				//私有文件下载地址换成缩略图接口地址，并去掉原图相关参数
				imagePreUrl = url.replace("downloadPriFile.do", "getThumbnail.do").
						replace("&YWOriginalImage=0", "").
						replace("&YWOriginalImage=1", "").
						replace("&YWShowOriginal=1", "").
						replace("&YWShowOriginal=0", "");
			}

			// Cropping drops the query string, so the thumb parameters appended next start a fresh
			// query.
			if(needCrop && !TextUtils.isEmpty(imagePreUrl)){
				imagePreUrl = cropAndReworkImagePreUrl(imagePreUrl, mRect.width(), mRect.height());
			}

			message.setPreviewUrl(generateNewSizeThumnailImageUrl(imagePreUrl,mRect.width(),mRect.height()));
		}
	}

	/**
	 * 过滤已经有宽高特征的动图处理，专门用于处理动图
	 *
	 * @param srcImagePreUrl
	 * @return
	 */
	public static String reworkGifThumnailUrl(String srcImagePreUrl) {
		// Uses the packer's GIF defaults; reworkImageThumnailUrl below does the same with the
		// still-image defaults.
		ImageMsgPacker mImageService = new ImageMsgPacker(IMChannel
				.getApplication());
		int widthPix = mImageService.getDefaultGifWidth();
		int heightPix = mImageService.getDefaultGifHeight();

		return cropAndReworkImagePreUrl(srcImagePreUrl, widthPix, heightPix);
	}

	public static String reworkImageThumnailUrl(String srcImagePreUrl) {
		ImageMsgPacker mImageService = new ImageMsgPacker(IMChannel
				.getApplication());
		int widthPix = mImageService.getDefaultWidth();
		int heightPix = mImageService.getDefaultHeight();

		return cropAndReworkImagePreUrl(srcImagePreUrl, widthPix, heightPix);
	}

	public static String cropAndReworkImagePreUrl(String imagePreUrl, int defaultWidth, int defaultHeight) {
		if(!TextUtils.isEmpty(imagePreUrl)){
			int index = imagePreUrl.lastIndexOf("?");
			if(index > 0){
				imagePreUrl = imagePreUrl.substring(0,index);
			}

			int index2 = imagePreUrl.lastIndexOf("_");
			if(index2 > 0){
				String lastStr = imagePreUrl.substring(index2);
				if(!lastStr.contains("x") || !lastStr.contains("jpg")){
					imagePreUrl = new StringBuilder(imagePreUrl).append("_").append(defaultWidth).append("x").append(defaultHeight).append("g").append(".jpg").toString();
				}
			}else{
				imagePreUrl = new StringBuilder(imagePreUrl).append("_").append(defaultWidth).append("x").append(defaultHeight).append("g").append(".jpg").toString();
			}
		}else{
			imagePreUrl = null;
		}

		return imagePreUrl;
	}

	public static Rect generateImageSize(String url){
		// left and top stay 0, so width() and height() equal the parsed right and bottom, or -1
		// when missing. Parsing happens only when the URL splits into exactly two parts on '?'.
		// Example: "a.jpg?width=300&height=200" gives 300 by 200.
		Rect mRect = new Rect(0,0,-1,-1);
		if(!TextUtils.isEmpty(url)) {
			String temp[] = url.split("\\?");
			if(temp != null && temp.length == 2) {
				temp = temp[1].split("&");
				if(temp != null) {
					int total = temp.length;
					for(int i=0; i< total;i++) {
						String temp2[] = temp[i].split("=");
						if(temp2 != null && temp2.length == 2) {
							if(temp2[0].equals("width")) {
								if(TextUtils.isDigitsOnly(temp2[1]))
									mRect.right = Integer.parseInt(temp2[1]);
							}else if(temp2[0].equals("height")) {
								if(TextUtils.isDigitsOnly(temp2[1]))
									mRect.bottom = Integer.parseInt(temp2[1]);
							}
						}
					}
				}
			}
		}
		return mRect;
	}

	// 与图片相关的消息子类型
	public static boolean isOriginalPicRelatedType(IMsg subMsg){
		// This sub-type check gates most of the rewriting methods above.
		return subMsg.getSubType() == 1
				|| subMsg.getSubType() == 6
				|| subMsg.getSubType() == 7
				|| subMsg.getSubType() == 4;
	}

	public static boolean hasOriginalImageAtServerJudgeByURL(String mContent, IImageMsg mIImageMsg){
		// An http URL carrying YWOriginalImage=1 or a message already typed ORIGINAL_IMAGE
		// suffices; either argument may be null.
		return ((mContent != null && mContent.startsWith("http") && mContent.contains("YWOriginalImage=1")) || (mIImageMsg != null && mIImageMsg.getSendImageResolutionType() == SendImageResolutionType.ORIGINAL_IMAGE));
	}

}
