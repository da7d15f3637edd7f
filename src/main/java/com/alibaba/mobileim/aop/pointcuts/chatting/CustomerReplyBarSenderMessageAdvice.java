package com.alibaba.mobileim.aop.pointcuts.chatting;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Description: 作者使用SDK发送一条文字或者表情消息或@消息的之前和之后能够做的事情.比如做一些拦截、定制提示等动作
 */

public interface CustomerReplyBarSenderMessageAdvice {

    /**
     * 作者发送消息之前的方法回调。通过CustomerMessageBuilder的copy方法由原始msg对象构造新的YWTextMessage对象，
     * 并设置相应的属性
     * @param ywConversation
     * @param message 要发送出去的消息
     */
    public void beforeSendMessage(YWConversation ywConversation, YWMessage message);

    /**
     * 消息发送出去之后的回调方法，有两个参数
     * @param ywConversation
     * @param message 已经成功发送的消息正文，可能是TextMessage或者MediaMessage
     */
    public void afterSendMessage(YWConversation ywConversation, YWMessage message);
}
