// Stand-in for XPopup (com.lxj.xpopup): a popup filling the window.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.ViewGroup;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Content is sized to match the parent both ways.
 */
public class FullScreenPopupView extends BasePopupView {
    public FullScreenPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getDefaultContentWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getDefaultContentHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
