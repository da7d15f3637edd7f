// Stand-in for the IM SDK's CustomTribeAtOperAdvice: where an app opens the chat of an @ message.
package com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWMessage;

public interface CustomTribeAtOperAdvice extends Advice {
    Class getChattingActivityClass();

    Intent getStartChatActivityIntent(Context context, String appKey, String userId, YWMessage atMessage);
}
