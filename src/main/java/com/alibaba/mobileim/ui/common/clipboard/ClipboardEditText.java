/*
 * Extends EditText so that pasting can be intercepted and an optional right-hand drawable acts as
 * a button. A text watcher compares each edit with the clipboard text and, when the paste listener
 * handles it, strips that text back out; the context-menu paste item can instead go to a smiley
 * listener. Touch releases inside the right drawable's strip call its click listener, hide the
 * keyboard and disable the view for one second, while other releases ask the reply bar to show the
 * keyboard.
 */
package com.alibaba.mobileim.ui.common.clipboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;

import com.alibaba.mobileim.kit.chat.widget.IYWChattingReplyBar;

public class ClipboardEditText extends EditText {

	private static final String TAG = "ClipboardEditText";

	private OnPasteListener onPasteListener;

	private OnPasteSmilyListener onPasteSmilyListener;

	/**
	 * Bound to the main looper so the delayed re-enable in onTouchEvent runs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private boolean isPasteSmily;

	public ClipboardEditText(Context context) {
		this(context, null);
	}

	public ClipboardEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Field initializers have already run once super returns, so ClipTextWatcher is set here
		// and every instance checks edits against the clipboard from the start.
		super.addTextChangedListener(ClipTextWatcher);
		mContext = context;
	}

	private IYWChattingReplyBar mChattingReplyBar;
	private Drawable mRightDrawable;
	private OnEditTextDrawableClickListener mOnEditTextDrawableClickListener;
	private Context mContext;

	public void setOnPasteListener(OnPasteListener onPasteListener) {
		this.onPasteListener = onPasteListener;
	}

	public void setOnPasteSmilyListener(
			OnPasteSmilyListener onPasteSmilyListener) {
		this.onPasteSmilyListener = onPasteSmilyListener;
	}

	public void setText(String text) {
		super.setText(text);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		boolean consumed = false;

		switch (id) {
		// When a smiley listener is set it takes over the paste item entirely and the default
		// paste never runs.
		case android.R.id.paste:
			if (onPasteSmilyListener != null) {
				onPasteSmilyListener.onPaste(this);
				consumed = true;
				break;
			} else {
				consumed = super.onTextContextMenuItem(id);
			}
			break;

		default:
			consumed = super.onTextContextMenuItem(id);
		}

		return consumed;
	}

	private TextWatcher ClipTextWatcher = new TextWatcher() {

		String clipContent;
		boolean needReplace;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (null != onPasteListener && null != s) {
				ClipboardManager cm = (ClipboardManager) getContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				if (!cm.hasText()) {
					return;
				}
				if (!TextUtils.isEmpty(cm.getText())) {
					// 文本粘贴
					clipContent = cm.getText().toString();
					String editTextContent = s.toString();
					// A paste is assumed whenever the whole new text contains the clipboard text,
					// so typing that happens to contain it also matches; needReplace keeps its
					// previous value when this test fails.
					if (editTextContent.contains(clipContent)) {
						needReplace = onPasteListener
								.performPaste(ClipboardEditText.this);
					}
				}
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 文本删除
			String editTextContent = s.toString();
			if (!TextUtils.isEmpty(clipContent)) {
				// Only the first occurrence is removed; e.g. text "ab/x.pngcd" with clip text
				// "/x.png" gives index 2 and becomes "abcd".
				int index = editTextContent.indexOf(clipContent);
				if (index != -1 && needReplace) {
					s.replace(index, index + clipContent.length(), "");
				}
			}

		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		if (mRightDrawable != null && mOnEditTextDrawableClickListener != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				boolean isInnerWidth;

				int x = (int) event.getX();
				int y = (int) event.getY();

				// The hit strip runs from where the right compound padding begins to the inner
				// edge of the plain right padding; e.g. width 500, total right padding 80 and
				// padding 10 accept x between 420 and 490, and y is not tested.
				int rightDrawableWidth = getWidth() - getTotalPaddingRight();
				int remainedWidth = getWidth() - getPaddingRight();
				isInnerWidth = (x > rightDrawableWidth) && (x < remainedWidth);

				int rightDrawableHeight = getHeight();
				Rect bounds = mRightDrawable.getBounds();
				int drawableHeight = bounds.height();
				int startY = (rightDrawableHeight - drawableHeight) / 2;
				if (isInnerWidth) {
					consumed = true;
					if (mChattingReplyBar != null) {
						mChattingReplyBar.hideKeyBoard();
					}
					((Activity) mContext).getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					mOnEditTextDrawableClickListener.onClick();
					setEnabled(false);
					handler.postDelayed(new Runnable() { // 防止误操作
								@Override
								public void run() {
									setEnabled(true);
								}
							}, 1000);
				}
			}
		}
		// Any release not taken by the drawable asks the reply bar to show the keyboard; the event
		// still reaches the default handling below either way.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (!consumed) {
				if (mChattingReplyBar != null) {
					mChattingReplyBar.showKeyboard();
				}
			}
		}
		return super.onTouchEvent(event);
	}

	public void setRightDrawable(Drawable mRightDrawable,
			OnEditTextDrawableClickListener onEditTextDrawableClickListener) {
		// A null drawable leaves both the drawable and the listener unchanged, so the click
		// feature cannot be cleared through this method.
		if (mRightDrawable != null) {
			this.mRightDrawable = mRightDrawable;
			setCompoundDrawablesWithIntrinsicBounds(null, null,
					this.mRightDrawable, null);
			setCompoundDrawablePadding(20);
			this.mOnEditTextDrawableClickListener = onEditTextDrawableClickListener;
		}
	}

	public Drawable getRightDrawable() {
		return mRightDrawable;
	}

	public void setChattingReplyBar(IYWChattingReplyBar chattingReplyBar) {
		mChattingReplyBar = chattingReplyBar;
	}
}
