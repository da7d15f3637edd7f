/*
 * Callbacks through which an implementer chooses chat bubble backgrounds by side and message kind,
 * reworks the bitmaps of image messages, asks for rounded chat images and adjusts a message row's
 * layout once its values are set.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.graphics.Bitmap;
import androidx.fragment.app.Fragment;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * 描述: 设置聊天气泡样式的接口
 */
public interface CustomChattingBubbleStyleAdvice extends Advice {
	boolean needCustomBubbleImageView();
	/**
	 * 获取左侧文本消息气泡的资源id
	 */
	int getLeftTextMsgBackgroundResId();
	int getRightTextMsgBackgroundResId();
	int getLeftImageMsgBackgroundResId();
	int getRightImageMsgBackgroundResId();
	/**
	 * The geo and custom-message variants take the conversation, so their backgrounds can differ
	 * per chat.
	 */
	int getRightGeoMsgBackgroundResId(YWConversation conversation);
	int getLeftGeoMsgBackgroundResId(YWConversation conversation);
	int getRightCustomMsgBackgroundResId(YWConversation conversation);
	int getLeftCustomMsgBackgroundResId(YWConversation conversation);
	/**
	 * Takes the conversation, the message and a left-side flag, so one method can choose a
	 * background for any message on either side.
	 */
	int getMsgBackgroundResId(YWConversation conversation, YWMessage message, boolean leftMsg);
	/**
	 * Returns the Bitmap to use in place of the one passed in, with a separate method for
	 * right-side messages.
	 */
	Bitmap processBitmapOfLeftImageMsg(Bitmap bitmap);
	Bitmap processBitmapOfRightImageMsg(Bitmap bitmap);
	boolean needRoundChattingImage();
	float getRoundRadiusDps();
	/**
	 * Receives the row's RelativeLayout together with the message, fragment and conversation, and
	 * returns nothing, so changes are made on the view itself.
	 */
	void modifyRightItemParentViewAfterSetValue(YWMessage message, RelativeLayout relativeLayout, Fragment fragment, YWConversation conversation);
	void modifyLeftItemParentViewAfterSetValue(YWMessage message, RelativeLayout relativeLayout, Fragment fragment, YWConversation conversation);
	
}
