// Stand-in for the IM SDK's YWConversationBody: what a conversation is with (a tribe, a person).
package com.alibaba.mobileim.conversation;

public abstract class YWConversationBody {
}
