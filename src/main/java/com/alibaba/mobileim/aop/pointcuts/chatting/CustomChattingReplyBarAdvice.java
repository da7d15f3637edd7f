/*
 * Customises the chat reply bar: background resource ids for its buttons, visibility flags, bar
 * and input heights, the input plugin list and drawing of the record button and audio hint image.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.graphics.Canvas;
import androidx.fragment.app.Fragment;
import android.widget.ImageView;

import com.alibaba.mobileim.aop.model.YWInputViewPlugin;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.fundamental.widget.RecordButton;

import java.util.List;

/**
 * 描述: 自定义自己的更高逻辑的replybar的接口
 */
public interface CustomChattingReplyBarAdvice {
	int getKeyboardViewBgResId();
	int getVoiceViewBgResId();
	int getFaceViewBgResId();
	int getGoneViewWhenSendBtnVisible();
	int getSendButtonBgId();
	int getExpandViewUnCheckedBgResId();
	int getExpandViewCheckedBgResId();
	/**
	 * The three deprecated no-argument flags sit beside a conversation-aware overload of
	 * needHideChattingReplyBar.
	 */
	@Deprecated
	boolean needHideVoiceView();
	@Deprecated
	boolean needHideFaceView();
	@Deprecated
	boolean needHideChattingReplyBar();
	boolean needHideChattingReplyBar(YWConversation ywconversation);
	boolean onlySupportAudio();
	boolean needAlignReplyBar();
	int getCustomChattingInputEditTextHeight();
	int getCustomChattingReplyBarHeight();
	/**
	 * Receives the current plugin list and returns the list to use, so entries can be reordered,
	 * hidden or replaced.
	 */
	List<YWInputViewPlugin> adjustCustomInputViewPlugins(Fragment fragment, YWConversation conversation, List<YWInputViewPlugin> pluginsList);
	void onCustomDrawRecordButton(Canvas canvas, RecordButton recordbutton);
	/**
	 * Gets the image view plus two text ids to set up the audio hint content.
	 */
	void onSetAudioContentImage(ImageView imageview,int moveTextId,int cancelTextId);
}
