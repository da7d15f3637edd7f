// Stand-in for the IM SDK's AspectCommonWidget: the widget hooks (custom toasts) of the SDK's
// helpers; no app hook is bound, so every toast is shown the default way.
package com.alibaba.mobileim.aop;

import android.content.Context;

public class AspectCommonWidget {
    public boolean showCustomToast(Context context, String msg, int toastType) {
        return false;
    }
}
