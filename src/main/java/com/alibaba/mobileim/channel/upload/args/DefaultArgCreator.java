/*
 * Fills a JSON object with the sender's encoded id, the receiver id, the message subtype, a chat
 * kind flag and the message id.
 */
package com.alibaba.mobileim.channel.upload.args;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器端通道参数的基类
 */
class DefaultArgCreator implements ArgCreator {

	/**
	 * There is one object per creator instance: every createArgs call writes into this same
	 * JSONObject and returns it, overwriting the same keys.
	 */
	protected JSONObject json = new JSONObject();

	@Override
	public JSONObject createArgs(final EgoAccount wxCTX,
			final String receiveId, final IMsg msg,
			final boolean isMutilChatting) {
		try {
			json.put("from_id",
					Base64Util.fetchEcodeLongUserId(wxCTX.getEgoId()));
			json.put("to_id", receiveId);
			json.put("type", msg.getSubType());
			int msgType = 0;// 单聊是0, 群聊是1
			if (isMutilChatting) {
				msgType = 1;
			}
			json.put("msg_type", msgType);
			json.put("msg_id", msg.getMsgId());
		} catch (final JSONException e) {
			// On a JSONException the partly filled object is still returned.
			WxLog.e(DefaultArgCreator.class.getSimpleName(), e.toString());
		}
		return json;
	}
}
