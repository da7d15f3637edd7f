package com.alibaba.mobileim.aop.pointcuts.notification;

import android.content.Intent;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.utility.IMSmilyCache;

/**
 * 提供自定义信息展示接口。
 */
public abstract interface CustomerNotificationAdvice extends Advice {
    /**
     * 获取消息状态栏通知通知时显示的标题内容
     *
     * @param conversation
     * @param message
     * @param mentionsNum  标题中包含的@消息数量(指未读消息中@自己的信息的条数，一般大于0时，标题内容中要@加数量的tips)
     * @return
     */
    public abstract String getNotificationTips(YWConversation conversation, YWMessage message, int mentionsNum);

    /**
     * 由接入方决定是否需要发出声音
     *
     * @param conversation
     * @param message
     * @return
     */
    boolean needSound(YWConversation conversation, YWMessage message);

    /**
     * 由接入方决定是否需要震动提醒
     *
     * @param conversation
     * @param message
     * @return
     */
    boolean needVibrator(YWConversation conversation, YWMessage message);

    /**
     * 是否屏蔽对话框会话的提醒
     *
     * @return
     */
    boolean needQuiet(YWConversation conversation, YWMessage message);

    /**
     * 获取消息状态栏通知通知时显示的标题内容
     * @param conversation
     * @param message
     * @param mentionsNum  标题中包含的@消息数量(指未读消息中@自己的信息的条数)
     * @param smilyCache
     * @return
     */
    CharSequence getNotificationTips(YWConversation conversation, YWMessage message, int mentionsNum, IMSmilyCache smilyCache);

    /**
     * 获取消息状态栏通知的ticker部分内容
     * @param conversation
     * @param message
     * @param mentionsNum
     * @return
     */
    String getTicker(YWConversation conversation, YWMessage message, int mentionsNum);
    /**
     * 获取自定义消息状态栏通知通知的intent
     *
     * @return
     */
    Intent getCustomNotificationIntent(YWConversation conversation, YWMessage ywMessage, int mentionsNum);

    /**
     * 获取自定义消息状态栏通知通知的Intent
     *
     * @param ywIntent
     * @param conversation
     * @param ywMessage
     * @param mentionsNum
     * @return
     */
    Intent getCustomNotificationIntent(Intent ywIntent, YWConversation conversation, YWMessage ywMessage, int mentionsNum);

    /**
     * 获取消息状态栏通知的图标
     *
     * @return
     */
    int getNotificationIconResID();



    /**
     * 获取消息状态栏的声音提醒资源项
     *
     * @return
     */
    int getNotificationSoundResId();

    /**
     * 获取在通知栏上显示的APP的名称
     *
     * @return
     */
    String getAppName();
}
