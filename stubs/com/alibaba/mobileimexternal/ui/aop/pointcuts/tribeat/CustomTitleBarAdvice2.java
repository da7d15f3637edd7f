// Stand-in for the IM SDK's CustomTitleBarAdvice2: an app's own title bar for the tribe @ screens.
package com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;

public interface CustomTitleBarAdvice2 extends Advice {
    View getCustomTitle(Activity activity, Context context, LayoutInflater inflater);
}
