/*
 * Writes a byte array to folder/filename. It creates missing folders, deletes any existing file
 * first, and logs failures instead of throwing them.
 */
package com.alibaba.util;

import com.alibaba.mobileim.channel.util.WxLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IMFileUtilBasic {

	private static final String TAG = "IMFileUtilBasic";

	/**
	 * 写入文件
	 *
	 * @param foldername
	 *            文件夹
	 * @param filename
	 *            文件名
	 * @param content
	 *            内容
	 */
	public static void writeFile(String foldername, String filename, byte[] content) {
		// Null or empty content returns before any folder or file is touched, so an existing file
		// stays as it was.
		if (content != null && content.length > 0) {
			File cacheFolder = new File(foldername);
			if (!cacheFolder.exists()) {
				// The result of mkdirs is not checked; if the folder cannot be made, opening the
				// stream fails with FileNotFoundException and is only logged.
				cacheFolder.mkdirs();
			}
			File file = new File(foldername, filename);
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream fileOutputStream = null;
			try {
				// With append set to false the file is written from the start; write errors are
				// logged and swallowed, so the caller gets no failure signal.
				fileOutputStream = new FileOutputStream(file, false);
				fileOutputStream.write(content);
				fileOutputStream.flush();
			} catch (FileNotFoundException e) {
				WxLog.w(TAG, "writeFile", e);
				e.printStackTrace();
			} catch (IOException e) {
				WxLog.w(TAG, "writeFile", e);
				e.printStackTrace();
			} finally {
				// Closes the stream whenever it was opened, including after a failed write.
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
}
