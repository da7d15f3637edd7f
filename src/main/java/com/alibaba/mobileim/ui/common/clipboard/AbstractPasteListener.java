/*
 * Implements paste handling for clipboard text that names an image file: performPaste reads the
 * clipboard text, asks the subclass through checkImages whether it looks like an image path, and
 * if that file exists hands it to processImages and returns true; every other case returns false.
 */
package com.alibaba.mobileim.ui.common.clipboard;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;

import java.io.File;

public abstract class AbstractPasteListener implements OnPasteListener {

	@Override
	public boolean performPaste(View v) {
		boolean result = false;
		ClipboardManager cm = (ClipboardManager) v.getContext()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if (!cm.hasText()) {
			return result;
		}
		if (!TextUtils.isEmpty(cm.getText())) {

			String clipContent = cm.getText().toString();
			if (!TextUtils.isEmpty(clipContent)) {
				boolean isImage = checkImages(clipContent);
				if (isImage) {
					File copyFile = new File(clipContent);
					if (copyFile.exists()) {
						processImages(v.getContext(), copyFile);
						result = true;
					}
				}
			}
		}
		return result;
	}

	// 判断剪贴板内容是否为图片
	protected abstract boolean checkImages(String clipContent);

	protected abstract void processImages(Context context, File copyFile);
}
