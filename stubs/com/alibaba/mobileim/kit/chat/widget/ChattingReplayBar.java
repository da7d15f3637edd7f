// Stand-in for the IM SDK's ChattingReplayBar: the chat screen's bottom reply bar, an input field
// (the SDK's ClipboardEditText) beside a hold-to-talk record bar shown in its place on demand. It
// has no smiley or plugin panel.
package com.alibaba.mobileim.kit.chat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.ui.chat.widget.ChattingRecordBar;
import com.alibaba.mobileim.ui.common.clipboard.ClipboardEditText;
import com.alibaba.mobileim.ui.common.clipboard.OnEditTextDrawableClickListener;

public class ChattingReplayBar extends LinearLayout implements IYWChattingReplyBar {
    /** 输入框的变化来自表情输入时为 true */
    public static boolean causedBySmilyInput = false;

    private ClipboardEditText inputText;
    private ChattingRecordBar recordBar;

    public ChattingReplayBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        inputText = new ClipboardEditText(context);
        inputText.setChattingReplyBar(this);
        addView(inputText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        recordBar = new ChattingRecordBar(context);
        recordBar.setVisibility(View.GONE);
        addView(recordBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public EditText getCurrentEditText() {
        return inputText;
    }

    @Override
    public void showRecordWindow() {
        hideKeyBoard();
        inputText.setVisibility(View.GONE);
        recordBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRecordWindow() {
        recordBar.setVisibility(View.GONE);
        inputText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showKeyboard() {
        inputText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputText, 0);
    }

    @Override
    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
    }

    /** 没有面板，不显示 */
    @Override
    public void showReplyFragment(Fragment fragment, int themeId) {
    }

    /**
     * Empty like showReplyFragment, so nothing is hidden here, while the SDK's bar closes whatever
     * reply panel it is showing.
     */
    @Override
    public void hideReplyFragment() {
    }

    @Override
    public EditText getInputEditTextView() {
        return inputText;
    }

    @Override
    public void setInputEditTextRightDrawable(Drawable drawable, OnEditTextDrawableClickListener listener) {
        inputText.setRightDrawable(drawable, listener);
    }
}
