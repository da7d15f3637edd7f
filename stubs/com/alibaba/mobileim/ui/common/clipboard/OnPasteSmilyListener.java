// Stand-in for the IM SDK's OnPasteSmilyListener: takes every paste into the chat input (to paste
// smileys as smileys).
package com.alibaba.mobileim.ui.common.clipboard;

import android.widget.EditText;

public interface OnPasteSmilyListener {
    void onPaste(EditText editText);
}
