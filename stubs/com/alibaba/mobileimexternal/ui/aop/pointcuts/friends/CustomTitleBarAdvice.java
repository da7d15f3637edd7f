// Stand-in for the IM SDK's friends-page CustomTitleBarAdvice: an app's own title bar for the
// send-@-message fragment.
package com.alibaba.mobileimexternal.ui.aop.pointcuts.friends;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.aop.Advice;

public interface CustomTitleBarAdvice extends Advice {
    View getCustomTitle(Fragment fragment, Context context, LayoutInflater inflater);
}
