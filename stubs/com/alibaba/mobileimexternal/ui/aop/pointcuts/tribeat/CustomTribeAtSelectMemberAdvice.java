// Stand-in for the IM SDK's CustomTribeAtSelectMemberAdvice: an app's look for the pick-members-to-@
// screen.
package com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat;

import android.content.Context;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;

public interface CustomTribeAtSelectMemberAdvice extends Advice {
    View getCustomSearchView(Context context);

    int getCustomAtOkButtonColor(Context context);
}
