// Stand-in for the IM SDK's IYWConversationService: the conversations of the logged-in IM account.
package com.alibaba.mobileim.conversation;

public interface IYWConversationService {
    /** 群（tribe）会话 */
    YWConversation getTribeConversation(long tribeId);
}
