/*
 * Lets an implementer take over message clicks and long clicks, each reporting a boolean, and
 * decide whether double click enlarges message text.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * 描述: 定制聊天页面对消息点击的处理方式
 */
public interface CustomMessageClickAdvice extends Advice {
	boolean enableDoubleClickEnlargeMessageText(Fragment fragment);

	boolean onMessageLongClick(Fragment fragment, YWMessage ywMessage);

	boolean onMessageClick(Fragment fragment, YWMessage ywMessage);
}
