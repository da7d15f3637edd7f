/*
 * Supplies and handles the small buttons at the bottom of the chat page: the item list per
 * conversation, click handling, custom photo and album items, and whether default items show.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;

import java.util.List;

/**
 * 描述: 定制聊天页面底部小按钮的逻辑
 */
public interface CustomChattingReplyBarItemAdvice extends Advice {
	List<ReplyBarItem> getReplybarItems(Fragment fragment, YWConversation conversation);
	void onReplyBarItemClick(Fragment fragment, ReplyBarItem replylayoutitem, YWConversation conversation);
	ReplyBarItem getCustomPhotoReplyBarItem();
	ReplyBarItem getCustomAlbumReplyBarItem();

	/**
	 * Gets the list built so far and returns the list to show.
	 */
	List<ReplyBarItem> getCustomReplyBarItemList(final Fragment fragment, YWConversation conversation, final List<ReplyBarItem> beforeReplyBarList);
	boolean showDefaultBarItems(YWConversation ywConversation);
}
