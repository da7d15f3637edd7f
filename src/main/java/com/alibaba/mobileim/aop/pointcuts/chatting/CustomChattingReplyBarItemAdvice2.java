package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;

/**
 * 描述: 将得到相应的替换资源By会话以及控制button的事件回调
 */
public interface CustomChattingReplyBarItemAdvice2 extends Advice {
    //获取录音按钮的替换资源，如果不替换，不需要实现此方法
    int getRecordResId(YWConversation ywConversation);
    //获取快捷回复按钮的替换资源，如果不替换，不需要实现此方法
    int getFastReplyResId(YWConversation ywConversation);
    //点击录音按钮的回调，如果拦截，不需要做其他操作
    boolean onRecordItemClick(Fragment fragment, YWConversation ywConversation);
    //点击快捷回复按钮的回调，如果拦截，不需要做其他操作
    boolean onFastReplyClick(Fragment currentFragment, YWConversation ywConversation);
    //点击发送按钮的回调，如果拦截，不需要做其他操作
    boolean onSendButtonClick(Fragment fragment, YWConversation ywConversation, String content);
}
