/*
 * Groups integer constants for the chat reply bar: ReplyBarPlugin numbers the four input views 0
 * to 3, and ReplyBarItem defines the built-in item ids as offsets from a 6000 base.
 */
package com.alibaba.mobileim.aop.model;

public class YWChattingPlugin {
	public static class ReplyBarPlugin {
		public static final int VOICE_VIEW = 0;
		public static final int INPUT_EDIT_TEXT = 1;
		public static final int FACE_VIEW = 2;
		public static final int EXPAND_VIEW = 3;
	}

	/**
	 * ID从6000开始
	 * 
	 * */
	public static class ReplyBarItem {
		/**
		 * Matches the 6000 offset that setItemId in the model ReplyBarItem adds to an item id.
		 */
		public static final int REPLY_BAR_ID_INDEX = 6000;
		/**
		 * 6001--6005 已经使用，如果需要增加，则从6006开始加入进来
		 * */
		//拍照
		public static final int ID_CAMERA = REPLY_BAR_ID_INDEX + 1;
		//相册
		public static final int ID_ALBUM = REPLY_BAR_ID_INDEX + 2;
		//小视频
		public static final int ID_SHORT_VIDEO = REPLY_BAR_ID_INDEX + 3;
		//视频聊天
		public static final int ID_VIDEO_CHAT = REPLY_BAR_ID_INDEX + 4;
		//红包
		public static final int ID_HONGBAO = REPLY_BAR_ID_INDEX + 5;
	}
}
