/*
 * Declares the conversation table for the content provider. ConversationColumns names its columns.
 * ConversationsDao builds the CREATE TABLE text once in a static block and reports the table name,
 * content URI and dir MIME type. Conversations publishes the table name and content URI.
 * ConversationsIdDao reuses all of this for single-row access, switching to the item MIME type and
 * making createTable do nothing.
 */
package com.alibaba.mobileim.lib.model.provider;

import android.net.Uri;

import com.alibaba.mobileim.gingko.model.provider.WXProvider;
import com.alibaba.mobileim.gingko.model.ywsqlite.IYWSQLiteDatabase;

public class ConversationsConstract implements ProviderConstract {

	/**
	 * Column names of the conversation table. conversationId, content and userIds are also listed
	 * in DataEncryptUtils under this table's content URI.
	 */
	protected interface ConversationColumns {

		public static final String CONVERSATION_ID = "conversationId";
		public static final String CONVERSATION_CONTENT = "content";
		public static final String CONVERSATION_LATEST_AUTHOR_ID= "latestAuthorId";
		public static final String CONVERSATION_USERIDS = "userIds";
		public static final String CONVERSATION_MESSAGETIME = "messageTime";
		public static final String CONVERSATION_EXTEND_DATA = "extendData";
		public static final String CONVERSATION_READ_TIMESTAMP = "readTimestamp";
		public static final String CONVERSATION_UNREAD = "unReadCount";
		public static final String CONVERSATION_EXTEND_INTDATA1 = "extendInt1";
		public static final String CONVERSATION_TYPE = "type";
		public static final String CONVERSATION_TOP = "top";
		public static final String CONVERSATION_DRAFT = "draft";
		public static final String CONVERSATION_DRAFT_TIME = "draft_time";
		public static final String CONVERSATION_SUB_TYPE = "subType";
		public static final String CONVERSATION_EXTRA1 = "extraData1";
		public static final String CONVERSATION_EXTRA2 = "extraData2";
		public static final String CONVERSATION_MSG_RECEIVE_FLAG = "msgReceiveFlag";
	}

	public static class ConversationsDao implements ConstractDao {

		static final String TABLE_CONVERSATION = "conversation";

		private static final String DATABASE_CONVERSATION;

		static {
			StringBuilder sb = new StringBuilder(256);
			// conversationId is unique and not null, so each conversation has one row. unReadCount
			// is not null and has no default, so every insert must supply it. top becomes 0 when
			// an insert omits it.
			sb.append("create table if not exists ").append(TABLE_CONVERSATION)
					.append(" (").append("_id")
					.append(" integer primary key autoincrement,")
					.append(ConversationColumns.CONVERSATION_ID).append(" text not null unique,")
					.append(ConversationColumns.CONVERSATION_CONTENT).append(" text,")
					.append(ConversationColumns.CONVERSATION_LATEST_AUTHOR_ID).append(" text,")
					.append(ConversationColumns.CONVERSATION_USERIDS).append(" text,")
					.append(ConversationColumns.CONVERSATION_MESSAGETIME).append(" long,")
					.append(ConversationColumns.CONVERSATION_EXTEND_DATA).append(" text,")
					.append(ConversationColumns.CONVERSATION_READ_TIMESTAMP).append(" long,")
					.append(ConversationColumns.CONVERSATION_UNREAD).append(" integer not null,")
					.append(ConversationColumns.CONVERSATION_EXTEND_INTDATA1).append(" integer,")
					.append(ConversationColumns.CONVERSATION_TYPE).append(" integer,")
					.append(ConversationColumns.CONVERSATION_TOP).append(" long default 0,")
					.append(ConversationColumns.CONVERSATION_DRAFT).append(" text,")
					.append(ConversationColumns.CONVERSATION_DRAFT_TIME).append(" long,")
					.append(ConversationColumns.CONVERSATION_SUB_TYPE).append(" integer,")
					.append(ConversationColumns.CONVERSATION_EXTRA1).append(" text,")
					.append(ConversationColumns.CONVERSATION_EXTRA2).append(" text,")
					.append(ConversationColumns.CONVERSATION_MSG_RECEIVE_FLAG).append(" integer")
					.append(");");
			DATABASE_CONVERSATION = sb.toString();
		}

		@Override
		public String getDBSQL() {
			return DATABASE_CONVERSATION;
		}

		@Override
		public String getTableName() {
			return TABLE_CONVERSATION;
		}

		@Override
		public Uri getContentUri() {
			// The authority URI with "conversation" appended.
			return Conversations.CONTENT_URI;
		}

		@Override
		public boolean isIDDao() {
			return false;
		}

		@Override
		public String getType() {
			return "vnd.android.cursor.dir/conversation";
		}

		/**
		 * Because of "if not exists", an existing conversation table and its rows are left as they
		 * are.
		 */
		@Override
		public void createTable(IYWSQLiteDatabase db) {
			db.execSQL(DATABASE_CONVERSATION);
		}
	}

	public static final class Conversations implements WXBaseColumns,
			ConversationColumns {

		/**
		 * Built from the DAO constant rather than TABLE_NAME, which is declared below. Both are
		 * compile-time constants, so the field order does not change the value.
		 */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(WXProvider.AUTHORITY_URI,
				ConversationsDao.TABLE_CONVERSATION);

		private Conversations() {
		}

		public static final String TABLE_NAME = ConversationsDao.TABLE_CONVERSATION;
	}

	/**
	 * Single-row variant: it inherits the table name, SQL and content URI, and returns true from
	 * isIDDao and the item MIME type.
	 */
	public static class ConversationsIdDao extends ConversationsDao {

		@Override
		public boolean isIDDao() {
			return true;
		}

		@Override
		public String getType() {
			return "vnd.android.cursor.item/conversation";
		}

		/**
		 * Empty, so only ConversationsDao.createTable executes the CREATE statement.
		 */
		@Override
		public void createTable(IYWSQLiteDatabase db) {
		}
	}
}
