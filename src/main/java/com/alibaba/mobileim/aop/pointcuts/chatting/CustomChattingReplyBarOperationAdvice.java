/*
 * Hooks for the reply-bar operation: setting it up with the fragment, plugin view and
 * conversation, toggling its menu button and setting its visibility.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;

/**
 * 描述: 定制化ChattingOperation
 */
public interface CustomChattingReplyBarOperationAdvice extends Advice{
	void initReplyBar(Fragment fragment, View actionPlugin, YWConversation conversation);
	void showReplyBarShowMenuButton();
	void hideReplyBarShowMenuButton();
	void setVisibility(int visibilityType);
}
