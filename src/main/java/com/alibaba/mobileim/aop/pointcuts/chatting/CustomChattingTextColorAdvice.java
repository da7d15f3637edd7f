/*
 * Lets an implementer pick chat text colors: a per-conversation color for left or right messages
 * given a default, plus resource ids for plain and link text on each side.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import com.alibaba.mobileim.conversation.YWConversation;

/**
 * 描述: 改变聊天页面字体颜色
 */
public interface CustomChattingTextColorAdvice {
	int getCustomTextColor(YWConversation conversation, boolean isLeft, int defaultColor);
	int getCustomLeftTextColorId();
	int getCustomLeftLinkTextColorId();
	int getCustomRightTextColorId();
	int getCustomRightLinkTextColorId();

}
