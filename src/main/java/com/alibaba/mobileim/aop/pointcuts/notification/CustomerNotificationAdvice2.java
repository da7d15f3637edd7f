package com.alibaba.mobileim.aop.pointcuts.notification;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * 由接入方控制是否需要震动、声音提醒
 */
public abstract interface CustomerNotificationAdvice2 extends Advice {

    /**
     * 由接入方决定是否需要发出声音
     *
     * @param conversation
     * @param message
     * @return
     */
    boolean  needSound(YWConversation conversation, YWMessage message);

    /**
     * 由接入方决定是否需要震动提醒
     *
     * @param conversation
     * @param message
     * @return
     */
    boolean  needVibrator(YWConversation conversation, YWMessage message);

    /**
     * 是否屏蔽对话框会话的提醒
     * @return
     */
     boolean  needQuiet(YWConversation conversation, YWMessage message);
}
