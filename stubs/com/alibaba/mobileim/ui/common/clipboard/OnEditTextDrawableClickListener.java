// Stand-in for the IM SDK's OnEditTextDrawableClickListener: told when the drawable at the right
// of the chat input is clicked.
package com.alibaba.mobileim.ui.common.clipboard;

public interface OnEditTextDrawableClickListener {
    void onClick();
}
