/*
 * Parses subscription messages from JSON into NotifyPlugin objects, action and button holders, and
 * styled TextView text. toNotifyPlugin reads the "BIZ" object through unpackBiz and the optional
 * "TMP" object, then copies the business fields into a new plugin. setText reads a small JSON
 * format with a label, a colour and a style flag. If the input isn't a JSON object, it shows the
 * raw string instead. The id helpers add or remove the same 0x400000 offset as NotifyMsg.
 */
package com.alibaba.mobileim.channel.itf.subscribemsg;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.widget.TextView;

import com.alibaba.mobileim.channel.itf.mimsc.NotifyPlugin;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeMsg {
	private static final int SUBMSG_OFFSET = 0x400000;

	public static final int SUBMSG_TRIDE_ID = 4194322;
	/**
	 * Each array element is read as a string command, in order; one failing element discards the
	 * whole action and returns null.
	 */
	public static TAction unpackAction(JSONArray jsonObj) {
		TAction action = null;
		if (jsonObj == null) {
			return action;
		}
		action = new TAction();
		try {
			int length = jsonObj.length();
			for (int i = 0; i < length; i++) {
				action.mCommands.add(jsonObj.getString(i));
			}
		} catch (JSONException e) {
			action = null;
		}
		return action;
	}

	/**
	 * "L" gives the label and the "A" array gives commands, appended in order; any JSON error is
	 * logged and the whole button becomes null.
	 */
	public static TButton unpackButton(JSONObject jsonObj) {
		TButton btn = null;
		if (jsonObj == null) {
			return btn;
		}
		btn = new TButton();
		try {
			if (jsonObj.has("L")) {
				btn.mLable = jsonObj.getString("L");
			}

			if (jsonObj.has("A")) {
				JSONArray ba = jsonObj.getJSONArray("A");
				int length = ba.length();
				for (int i = 0; i < length; i++) {
					btn.mAction.mCommands.add(ba.getString(i));
				}
			}
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
			btn = null;
		}
		return btn;
	}

	/**
	 * A missing "tmpId" returns null at once, which makes toNotifyPlugin return null too; other
	 * keys are optional, and a wrongly typed value logs and nulls the whole business.
	 */
	private static Business unpackBiz(JSONObject obj) {
		Business biz = new Business();
		try {
			if (obj.has("tmpId")) {
				biz.mTmpId = obj.getInt("tmpId");
			} else {
				return null;
			}

			if (obj.has("title")) {
				biz.mTitle = obj.getString("title");
			}
			if (obj.has("summary")) {
				biz.mSummary = obj.getString("summary");
			}
			if (obj.has("bizType")) {
				biz.mBizType = obj.getString("bizType");
			}
			if (obj.has("icon")) {
				biz.mIcon = obj.getString("icon");
			}
			if (obj.has("bizMode")) {
				biz.mBizMode = obj.getInt("bizMode");
			}
			if (obj.has("action")) {
				JSONArray array = obj.getJSONArray("action");
				// Wraps the array back into an object, so ["open","x"] becomes
				// {"action":["open","x"]}.
				biz.mActionJson = "{\"action\":" + array.toString() + "}";
			}
			if (obj.has("expTime")) {
				biz.mExpTime = obj.getInt("expTime");
			}

			if (obj.has("itemId")) {
				biz.mItemId = obj.getString("itemId");
			}

			if (obj.has("body")) {
				biz.mBody = obj.getString("body");
			}
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
			biz = null;
		}

		return biz;
	}

	public static NotifyPlugin toNotifyPlugin(String data) {
		NotifyPlugin obj = null;

		Business biz = null;
		String tmp = null;

		if (data != null) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(data);

				// getJSONObject throws when "BIZ" is missing or not an object, so that case ends
				// in the catch and returns null.
				JSONObject bizObj = jsonObject.getJSONObject("BIZ");
				if (bizObj == null) {
					return obj;
				}
				biz = unpackBiz(bizObj);
			} catch (JSONException e) {
				WxLog.e("WxException", e.getMessage(), e);
				return obj;
			}

			try {
				// A missing "TMP" throws here but is only logged, so the plugin is still built
				// with a null detail url.
				Object o = jsonObject.get("TMP");
				if (o instanceof JSONObject) {
					JSONObject tmpObj = (JSONObject) o;
					if(biz!=null){
						// Copies bizType into the template before serialising it, so the stored
						// detail url carries it too.
						tmpObj.put("bizType", biz.mBizType);
					}
					tmp = tmpObj.toString();
				}
			} catch (JSONException e) {
				WxLog.e("WxException", e.getMessage(), e);
			}
		}
		// The plugin is built only when unpackBiz succeeded, whatever happened with the template.
		if(biz!=null){
			obj = new NotifyPlugin();
			obj.setItemid(biz.mItemId);
			obj.setExpireTime(biz.mExpTime);
			obj.setNotifyType(biz.mTmpId);
			obj.setTitle(biz.mTitle);
			obj.setImageurl(biz.mIcon);
			obj.setMsgbody(biz.mSummary);
			obj.setDetailurl(tmp);
			obj.setClickParam(biz.mActionJson);
			obj.setClickType(16);
			obj.setExtraFlag(biz.mBizMode);
		}
		return obj;
	}

	public static String getConversationId(int serverId) {
		return "sysplugin" + getLocalSubmsgId(serverId);
	}

	public static int getLocalSubmsgId(int serverId) {
		return SUBMSG_OFFSET + serverId;
	}

	public static int getServerSubMsgId(int localId) {
		return localId - SUBMSG_OFFSET;
	}

	public static boolean isSubmsgType(int localId) {
		return localId >= SUBMSG_OFFSET;
	}

	public static void setText(TextView view, String textJson) {
		if (view == null) {
			return;
		}

		// Null or empty text leaves the view unchanged.
		if (!TextUtils.isEmpty(textJson)) {
			WxLog.d("devuser", "textTag:" + textJson);
			JSONObject obj = null;
			try {
				obj = new JSONObject(textJson);
			} catch (JSONException e) {
				// Text that isn't a JSON object is shown as-is.
				view.setText(textJson);
				return;
			}

			// Without an "L" key nothing is set, and the view keeps its previous text.
			if (obj.has("L")) {
				String label = null;
				try {
					label = obj.getString("L");
				} catch (JSONException e) {
					view.setText(textJson);
					return;
				}
				SpannableStringBuilder builder = new SpannableStringBuilder(
						label);
				// A bad colour, such as non-hex text or an empty "C", is ignored and the label
				// stays uncoloured.
				try {
				if (obj.has("C")) {
						// Drops the first character and parses the rest as hex through a long, so
						// eight-digit values above Integer.MAX_VALUE still fit; "#FF336699" gives
						// 4281558681, and the cast keeps the same bits. A six-digit value leaves
						// the alpha at zero.
						int color = (int) Long.parseLong(obj.getString("C")
								.substring(1), 16);
					ForegroundColorSpan span = new ForegroundColorSpan(color);
					builder.setSpan(span, 0, label.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				} catch (JSONException e) {
				} catch (NumberFormatException e) {
				} catch (IndexOutOfBoundsException e) {
				}
				try {
				// Any "A" value containing the letter S adds a strikethrough over the whole label.
				if (obj.has("A") && obj.getString("A").contains("S")) {
						StrikethroughSpan span = new StrikethroughSpan();
					builder.setSpan(span, 0, label.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				} catch (JSONException e) {
				}

				view.setText(builder);

			}
		}

	}
}
