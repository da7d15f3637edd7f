// Stand-in for the IM SDK's ChattingRecordBar: the hold-to-talk bar of the chat reply bar, holding
// the SDK's RecordButton; nothing is recorded.
package com.alibaba.mobileim.ui.chat.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.alibaba.mobileim.fundamental.widget.RecordButton;

public class ChattingRecordBar extends LinearLayout {
    private final RecordButton recordButton;

    public ChattingRecordBar(Context context) {
        super(context);
        recordButton = new RecordButton(context);
        addView(recordButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public RecordButton getRecordButton() {
        return recordButton;
    }
}
