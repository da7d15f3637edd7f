// Stand-in for XPopup (com.lxj.xpopup): the settings a popup is shown with.
package com.lxj.xpopup.core;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.interfaces.XPopupCallback;

/**
 * Public popup settings; its Boolean fields start non-null, true except autoOpenSoftInput.
 */
public class PopupInfo {
    public Boolean autoDismiss = true;
    public Boolean autoOpenSoftInput = false;
    public PopupAnimator customAnimator;
    public Boolean isDismissOnBackPressed = true;
    public Boolean isDismissOnTouchOutside = true;
    public Boolean hasShadowBg = true;
    public boolean isCenterHorizontal;
    public boolean isDestroyOnDismiss;
    public boolean isLightStatusBar;
    public boolean isViewMode;
    public int maxWidth;
    public int maxHeight;
    public int popupWidth;
    public int popupHeight;
    public XPopupCallback xPopupCallback;
    public int shadowBgColor = 0x7F000000;
}
