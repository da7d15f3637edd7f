// Stand-in for the IM SDK's CustomTribeAtTabAdvice: an app's look for the tabs of the tribe @
// message list (received, sent).
package com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat;

import com.alibaba.mobileim.aop.Advice;

public interface CustomTribeAtTabAdvice extends Advice {
    int getCustomAtMsgTabIndicatorColorId();

    int getCustomAtMsgTabTextColorId();

    int getCustomRecAtMsgTabIndicatorImageSrcId();

    int getCustomSendAtMsgTabIndicatorImageSrcId();

    boolean isNeedDrawIndicatorLine();
}
