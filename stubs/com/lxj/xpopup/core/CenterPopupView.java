// Stand-in for XPopup (com.lxj.xpopup): a popup in the middle of the window, at most 80% of the
// screen width unless the builder says otherwise.
package com.lxj.xpopup.core;

import android.content.Context;

public class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getMaxWidth() {
        return popupInfo.maxWidth == 0 ? (int) (getResources().getDisplayMetrics().widthPixels * 0.8f) : popupInfo.maxWidth;
    }
}
