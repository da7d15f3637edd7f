/*
 * Lets chat code ask its host to open an image picker or image viewer.
 */
package com.alibaba.mobileim.kit.chat;

public interface IChattingCallback {
	void startImagePicker();
	void startImageViewer();
}
