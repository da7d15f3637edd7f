// Stand-in for XPopup (com.lxj.xpopup): lets the caller swap the source view when the image viewer
// pages to another picture.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.impl.ImageViewerPopupView;

public interface OnSrcViewUpdateListener {
    void onSrcViewUpdate(ImageViewerPopupView popupView, int position);
}
