// Stand-in for the IM SDK's YWMessage: one chat message (its kind and its content).
package com.alibaba.mobileim.conversation;

public interface YWMessage {
    /** 消息类型，8 为位置消息 */
    int getSubType();

    YWMessageBody getMessageBody();
}
