// Stand-in for the IM SDK's CustomContactsConfigAdvice: an app's settings for the contacts list.
package com.alibaba.mobileim.aop.pointcuts.contacts;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.aop.Advice;

public interface CustomContactsConfigAdvice extends Advice {
    boolean enableSyncContactOnlineStatus(Fragment fragment, Context context);
}
