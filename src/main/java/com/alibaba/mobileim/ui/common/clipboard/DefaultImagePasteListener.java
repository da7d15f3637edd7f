/*
 * Treats clipboard text as an image when it matches, ignoring case, either an absolute path ending
 * in gif, jpg, png or bmp, or any path under the storage directory from StorageConstant, and opens
 * the file by starting an activity for action_show_album with its file Uri under "data" and
 * request code 4.
 */
package com.alibaba.mobileim.ui.common.clipboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.wxlib.config.StorageConstant;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultImagePasteListener extends AbstractPasteListener {
	private static final String IMAGE_COPY_PATH_PATTEN = "(^/(\\S)+[.]{1}(gif|jpg|png|bmp)$)|(^"
			+ StorageConstant.getFilePath() + File.separator + "(\\S)+)";

	// 判断剪贴板内容是否为图片
	@Override
	protected boolean checkImages(String clipContent) {
		boolean result = false;
		Pattern p_image = Pattern.compile(IMAGE_COPY_PATH_PATTEN,
				Pattern.CASE_INSENSITIVE);
		Matcher tt = p_image.matcher(clipContent);
		result = tt.find();
		return result;
	}

	@Override
	protected void processImages(Context context, File copyFile) {
		Uri fileUri = Uri.fromFile(copyFile);
		Intent intent = new Intent("action_show_album");
		intent.putExtra("data", fileUri);
		((Activity)context).startActivityForResult(intent, 4);
	}
}
