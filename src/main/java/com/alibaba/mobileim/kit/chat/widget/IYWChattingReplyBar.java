/*
 * Declares what a chat reply bar offers: showing or hiding the record window, the keyboard and a
 * themed reply fragment, plus access to the input EditText, its right drawable and click listener,
 * and the background colour.
 */
package com.alibaba.mobileim.kit.chat.widget;

import android.graphics.drawable.Drawable;
import androidx.fragment.app.Fragment;
import android.widget.EditText;

import com.alibaba.mobileim.ui.common.clipboard.OnEditTextDrawableClickListener;

public interface IYWChattingReplyBar {
	public void showRecordWindow();
	public void hideRecordWindow();
	public void showKeyboard();
	public void hideKeyBoard();
	public void showReplyFragment(Fragment fragment,int themeId);
	public void hideReplyFragment();
	public EditText getInputEditTextView();
	public void setInputEditTextRightDrawable(Drawable drawable,OnEditTextDrawableClickListener listener);
	public void setBackgroundColor(int color);
}
