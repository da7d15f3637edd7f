// Stand-in for the IM SDK's OnPasteListener: told when text is pasted into the chat input; answers
// whether it took the paste (the pasted text is then removed from the input).
package com.alibaba.mobileim.ui.common.clipboard;

import android.view.View;

public interface OnPasteListener {
    boolean performPaste(View v);
}
