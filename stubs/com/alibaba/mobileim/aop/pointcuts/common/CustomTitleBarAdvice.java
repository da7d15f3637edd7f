// Stand-in for the IM SDK's CustomTitleBarAdvice: an app's own title bar for an IM fragment.
package com.alibaba.mobileim.aop.pointcuts.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.aop.Advice;

public interface CustomTitleBarAdvice extends Advice {
    View getCustomTitle(Fragment fragment, Context context, LayoutInflater inflater);
}
