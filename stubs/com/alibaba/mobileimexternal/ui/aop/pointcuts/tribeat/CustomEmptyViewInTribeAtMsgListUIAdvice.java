// Stand-in for the IM SDK's CustomEmptyViewInTribeAtMsgListUIAdvice: an app's view for an empty
// tribe @ message list.
package com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat;

import android.content.Context;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;

public interface CustomEmptyViewInTribeAtMsgListUIAdvice extends Advice {
    View getCustomEmptyViewInTribeAtMsgList(Context context);
}
