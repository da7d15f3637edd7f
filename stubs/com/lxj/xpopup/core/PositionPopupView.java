// Stand-in for XPopup (com.lxj.xpopup): a popup at a set place (top, centred horizontally if asked).
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public class PositionPopupView extends BasePopupView {
    public PositionPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getPopupGravity() {
        return popupInfo.isCenterHorizontal ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.TOP | Gravity.START;
    }
}
