// Stand-in for the IM SDK's YWConversation: one conversation of the logged-in IM account. There is
// no IM server: it keeps the messages sent in it; its unread count is the number of messages it
// holds after the last one read (sending reads the conversation).
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.ArrayList;
import java.util.List;

public class YWConversation {
    private final String conversationId;
    private final YWConversationBody body;
    private final List<YWMessage> messages = new ArrayList<YWMessage>();
    private int readCount;

    public YWConversation(String conversationId, YWConversationBody body) {
        this.conversationId = conversationId;
        this.body = body;
    }

    public String getConversationId() {
        return conversationId;
    }

    public YWConversationBody getConversationBody() {
        return body;
    }

    public synchronized int getUnreadCount() {
        return messages.size() - readCount;
    }

    public MessageSender getMessageSender() {
        return new MessageSender();
    }

    public class MessageSender {
        /** 发送消息；超时以秒计 */
        public void sendMessage(YWMessage message, long timeout, IWxCallback callback) {
            synchronized (YWConversation.this) {
                messages.add(message);
                readCount = messages.size();
            }
            if (callback != null) {
                callback.onSuccess(message);
            }
        }
    }
}
