package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * 描述: 定制化tips提示信息接口，系统级tips信息，openIM提前预留好。该接口适合qianniu对系统级tips进行特殊处理
 */
public interface CustomChattingCommonTips {
	/**
	 * 获取自定义的时间显示内容
	 * @param fragment
	 * @param conversation
	 * @param originContent
	 * @return
	 */
	String getCustomTimeString(Fragment fragment, YWConversation conversation, String originContent);

	/**
	 * 离线时发送消息的回调
	 * @param fragment
	 * @param conversation
	 * @param ywMessage
	 */
	public void onSendMessageOffline(Fragment fragment, YWConversation conversation, YWMessage ywMessage);

	/**
	 * 拒绝给黑名单的人发消息的tips
	 * @param fragment
	 * @param conversation
	 * @return
	 */
	public String getTipsForSendingMsgToBlackContact(Fragment fragment, YWConversation conversation);

	/**
	 * 获取自定义局部的tips
	 * @param fragment 聊天页面的fragment
	 * @param conversation 会话
	 * @param originalTipsContent 原本的tips内容
	 * @return 新的tips内容，如果不修改内容，直接返回传入的tips内容
	 */
    String getSystemMessageContent(Fragment fragment, YWConversation conversation, String originalTipsContent);
}
