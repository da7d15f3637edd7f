/*
 * Activity base for the tribe @-message list that routes customization hooks to two pointcut
 * managers built over this activity. registerAdvice sorts each advice by interface: operation
 * advice goes to opPointcutManager and UI advice goes to uiPointcutManager. Each getter asks the
 * matching manager. That manager returns the advice's value, or a neutral default such as null, 0
 * or false when it holds no fitting advice.
 */
package com.alibaba.mobileimexternal.ui.aop.aspectactivity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMTribeAtPageOperation;
import com.alibaba.mobileim.aop.custom.IMTribeAtPageUI;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.mobileimexternal.ui.aop.internal.AtMsgListActivityPointcutManager;

public class AspectAtMsgListActivity extends IMBaseActivity implements Pointcut {

    /**
     * Holds advice implementing IMTribeAtPageUI. The title, tab, indicator and empty-view getters
     * read from it.
     */
    public AtMsgListActivityPointcutManager uiPointcutManager = new AtMsgListActivityPointcutManager(this);
    /**
     * Holds advice implementing IMTribeAtPageOperation. The chatting activity class and the
     * start-chat intent come from it.
     */
    public AtMsgListActivityPointcutManager opPointcutManager = new AtMsgListActivityPointcutManager(this);

    /**
     * The two checks are independent, not else-if. An advice implementing both interfaces is
     * registered with both managers, and one implementing neither is ignored.
     */
    @Override
    public void registerAdvice(Advice advice) {
        if (advice instanceof IMTribeAtPageOperation) {
            opPointcutManager.registerAdvice(advice);
        }
        if (advice instanceof IMTribeAtPageUI) {
            uiPointcutManager.registerAdvice(advice);
        }
    }

    public View getCustomTitle() {
        return uiPointcutManager.getCustomTitle();
    }

    public int getCustomAtMsgTabIndicatorColorId() {
        return uiPointcutManager.getCustomAtMsgTabIndicatorColorId();
    }

    public int getCustomAtMsgTabTextColorId() {
        return uiPointcutManager.getCustomAtMsgTabTextColorId();
    }

    public int getCustomRecAtMsgTabIndicatorImageSrcId() {
        return uiPointcutManager.getCustomRecAtMsgTabIndicatorImageSrcId();
    }

    public int getCustomSendAtMsgTabIndicatorImageSrcId() {
        return uiPointcutManager.getCustomSendAtMsgTabIndicatorImageSrcId();
    }

    public boolean isNeedDrawIndicatorLine() {
        return uiPointcutManager.isNeedDrawIndicatorLine();
    }

    /**
     * Returns null unless the operation manager holds a CustomTribeAtOperAdvice, so callers need
     * their own fallback class.
     */
    public Class getChattingActivityClass() {
        return opPointcutManager.getChattingActivityClass();
    }

    public View getCustomEmptyView(Context context) {
        return uiPointcutManager.getCustomEmptyView(context);
    }

    public Intent getStartChatActivityIntent(final Context context, final String appKey, final String userId,
                                             final YWMessage atMessage){
        return opPointcutManager.getStartChatActivityIntent(context,appKey,userId,atMessage);
    }
}
