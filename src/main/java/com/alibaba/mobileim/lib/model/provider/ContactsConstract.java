/*
 * Declares the SQLite schema and content-provider metadata for five tables: contactStore,
 * cloudMsgTimeLine, phoneContacts, wwGroup and user. Each table has three parts. A columns
 * interface names its columns. A DAO builds the CREATE TABLE text once in a static block from
 * those names, and reports the table name, content URI and dir MIME type. A final holder class
 * publishes the table name and a CONTENT_URI made of the provider authority URI with the table
 * name appended. Each DAO has an Id subclass that returns true from isIDDao and an item MIME type
 * instead; four of the five Id subclasses also make createTable do nothing.
 */
package com.alibaba.mobileim.lib.model.provider;

import android.net.Uri;

import com.alibaba.mobileim.gingko.model.provider.WXProvider;
import com.alibaba.mobileim.gingko.model.ywsqlite.IYWSQLiteDatabase;

public class ContactsConstract implements ProviderConstract {
	
	/**
	 * Column names of the contactStore table. Renaming a constant changes the schema only for new
	 * databases, because the CREATE statement uses "if not exists" and leaves an existing table as
	 * it is.
	 */
	protected interface ContactStoreColumns {
        public static final String IMG = "img";
        public static final String NEW_GOODS_COUNT = "newGoodsCount";
        public static final String OWNER_ID  = "ownerId";
        public static final String COLLECT_TIME = "collecttime";
        public static final String OWNER_NICK = "ownernick";
        public static final String TITLE = "title";
        public static final String NEW_GOODS = "newGoods";
        public static final String SHORTNAME = "shortname";
        public static final String FULLNAME = "fullname";
        public static final String PHONE = "phone";
        public static final String DESC = "desc";
        public static final String CITY = "city";
        public static final String NEW_Product_URL = "newProductURL";
        public static final String Seller_Good_Percent = "sellerGoodPercent";
        public static final String RELATION = "relation";
        public static final String RELATION_WEIGHT = "relation_weight";
        public static final String TYPE = "type";
        /**
         * numId is declared "long not null unique" below, so each stored item can have at most one
         * row, and a row without a numId is rejected.
         */
        public static final String NUM_ID = "numId";
    }
	
	public static class ContactStoreDao implements ConstractDao {
		
		/**
		 * Built once when the class initializes and shared by getDBSQL and createTable, so both
		 * always use the same statement.
		 */
		private static final String DATABASE_STORE;
		/**
		 * Read by ContactsStore.TABLE_NAME; as a compile-time constant string it is inlined there,
		 * so referencing it does not run this class's static block.
		 */
		static final String   TABLE_STORE       = "contactStore";
		
		static {
	        // Produces "create table if not exists contactStore (_id integer primary key
	        // autoincrement,numId long not null unique,img text,...,type integer);". SQLite gives
	        // the declared type "long" numeric affinity.
	        StringBuilder sb = new StringBuilder(128);
	        sb.append("create table if not exists ").append(TABLE_STORE).append(" (").append("_id")
	                .append(" integer primary key autoincrement,").append(ContactStoreColumns.NUM_ID).append(" long not null unique,")
	                .append(ContactStoreColumns.IMG).append(" text,").append(ContactStoreColumns.NEW_GOODS_COUNT).append(" long,") 
	                .append(ContactStoreColumns.OWNER_ID).append(" long,").append(ContactStoreColumns.COLLECT_TIME).append(" long,") 
	                .append(ContactStoreColumns.OWNER_NICK).append(" text,") .append(ContactStoreColumns.TITLE).append(" text,")
	                .append(ContactStoreColumns.NEW_GOODS).append(" text,").append(ContactStoreColumns.SHORTNAME).append(" text,")
	                .append(ContactStoreColumns.FULLNAME).append(" text,").append(ContactStoreColumns.PHONE).append(" text,")
	                .append(ContactStoreColumns.DESC).append(" text,").append(ContactStoreColumns.CITY).append(" text,") 
	                .append(ContactStoreColumns.NEW_Product_URL).append(" text,") 
	                .append(ContactStoreColumns.Seller_Good_Percent).append(" text,") .append(ContactStoreColumns.RELATION).append(" integer,")
	                .append(ContactStoreColumns.RELATION_WEIGHT).append(" integer,").append(ContactStoreColumns.TYPE).append(" integer")
	                .append(");");
	        DATABASE_STORE = sb.toString();
		}
		
		/**
		 * getDBSQL only exposes the statement; createTable is the method that executes it.
		 */
		@Override
		public String getDBSQL() {
			return DATABASE_STORE;
		}

		@Override
		public String getTableName() {
			return TABLE_STORE;
		}

		@Override
		public Uri getContentUri() {
			// The authority URI with "contactStore" appended, taken from the holder class so both
			// always agree.
			return ContactsStore.CONTENT_URI;
		}
		
		@Override
		public boolean isIDDao() {
			// false marks the whole-table DAO; ContactStoreIdDao returns true for the single-row
			// variant of the same table.
			return false;
		}
		
		@Override
		public String getType() {
			// Directory MIME type; ContactStoreIdDao returns the matching vnd.android.cursor.item
			// type.
			return "vnd.android.cursor.dir/contactStore";
		}
		
		@Override
		public void createTable(IYWSQLiteDatabase db) {
			// Because of "if not exists", running this on a database that already has the table
			// leaves that table and its rows unchanged.
			db.execSQL(DATABASE_STORE);
		}
	}
	
	/**
	 * Public names for contactStore: it inherits the column constants from WXBaseColumns and
	 * ContactStoreColumns, and its private constructor blocks instances.
	 */
	public static final class ContactsStore implements WXBaseColumns, ContactStoreColumns {
		public static final String TABLE_NAME = ContactStoreDao.TABLE_STORE;
        /**
         * Evaluated when ContactsStore is first used; ContactStoreDao.getContentUri returns this
         * same value.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(WXProvider.AUTHORITY_URI, TABLE_NAME);

		private ContactsStore() {}

	}
	
	/**
	 * Column names of cloudMsgTimeLine, one row per conversation id.
	 */
	protected interface CloudMsgTimeLineColumns {
        public static final String CONVERSATION_ID = "conversationid";
        public static final String MESSAGE_TIME_LINE = "messageTimeLine";
    }
	
	public static class CloudMsgTimeLineDao implements ConstractDao {
		private static final String DATABASE_MSG_TIMELINE;
		static final String 		TABLE_MSG_TIMELINE = "cloudMsgTimeLine";
		
		static {
	        StringBuilder sb = new StringBuilder(128);
	        // conversationid is "text not null unique", so a second row for the same conversation
	        // violates the constraint; messageTimeLine has no constraint.
	        sb.append("create table if not exists ").append(TABLE_MSG_TIMELINE).append(" (").append("_id")
	                .append(" integer primary key autoincrement,").append(CloudMsgTimeLineColumns.CONVERSATION_ID).append("  text not null unique, ")
	                .append(CloudMsgTimeLineColumns.MESSAGE_TIME_LINE).append(" text")
	                .append(");");
	        DATABASE_MSG_TIMELINE = sb.toString();
		}
		
		@Override
		public String getDBSQL() {
			return DATABASE_MSG_TIMELINE;
		}

		@Override
		public String getTableName() {
			return TABLE_MSG_TIMELINE;
		}

		@Override
		public Uri getContentUri() {
			return CloudMsgTimeLine.CONTENT_URI;
		}
		
		@Override
		public boolean isIDDao() {
			return false;
		}
		
		@Override
		public String getType() {
			return "vnd.android.cursor.dir/cloudMsgTimeLine";
		}
		
		/**
		 * Executes the same "if not exists" statement, which CloudMsgTimeLineIdDao also inherits.
		 */
		@Override
		public void createTable(IYWSQLiteDatabase db) {
			db.execSQL(DATABASE_MSG_TIMELINE);
		}
	}
	
	/**
	 * Holder for the cloudMsgTimeLine table name and content URI; not instantiable.
	 */
	public static final class CloudMsgTimeLine implements WXBaseColumns, CloudMsgTimeLineColumns {
		public static final String TABLE_NAME = CloudMsgTimeLineDao.TABLE_MSG_TIMELINE;
        public static final Uri CONTENT_URI = Uri.withAppendedPath(WXProvider.AUTHORITY_URI, TABLE_NAME);
        
		private CloudMsgTimeLine() {}

	}
	
	/**
	 * Public, unlike most other column interfaces here, so code outside this package can name the
	 * phoneContacts columns directly.
	 */
	public interface PhoneContactsColumns {
        public static final String CONTACTS_ID = "contactId";
		public static final String PHONE_CONTACTS_SHORTNAME = "phoneContactsShortName";
        public static final String PHONE_CONTACTS_FULLNAME = "phoneContactsFullName";
        public static final String PHONE_CONTACTS_AVATAR = "phoneContactsAvatar";
        public static final String PHONE_CONTACTS_MD5 = "phoneContactsMd5";
        public static final String PHONE_CONTACTS_TYPE = "phoneContactsType";
        public static final String PHONE_CONTACTS_NUMBER = "phoneContactsNumber";
        public static final String PHONE_CONTACTS_NAME = "phoneContactsName";
	}
	
	public static class PhoneContactsDao implements ConstractDao {
		private static final String DATABASE_PHONECONTACTS;
		static final String   TABLE_PHONECONTACTS       = "phoneContacts";
		
		static {
	        // phoneContactsNumber is the unique key here, not contactId: a second row with the
	        // same number violates the constraint. phoneContactsName is also required, and
	        // phoneContactsType becomes 2 when an insert omits it.
	        StringBuilder sb = new StringBuilder(256);
	        sb.append("create table if not exists ").append(TABLE_PHONECONTACTS).append(" (").append("_id")
	                .append(" integer primary key autoincrement,").append(PhoneContactsColumns.CONTACTS_ID).append(" text, ")
	                .append(PhoneContactsColumns.PHONE_CONTACTS_SHORTNAME).append(" text,").append(PhoneContactsColumns.PHONE_CONTACTS_FULLNAME).append(" text,")
	                .append(PhoneContactsColumns.PHONE_CONTACTS_AVATAR).append(" text,").append(PhoneContactsColumns.PHONE_CONTACTS_MD5).append(" text,")
	                .append(PhoneContactsColumns.PHONE_CONTACTS_TYPE).append(" integer default 2,") 
	                .append(PhoneContactsColumns.PHONE_CONTACTS_NUMBER).append(" text not null unique,") 
	                .append(PhoneContactsColumns.PHONE_CONTACTS_NAME).append(" text not null ")
	                .append(");");
	        DATABASE_PHONECONTACTS = sb.toString();
		}
		
		@Override
		public String getDBSQL() {
			return DATABASE_PHONECONTACTS;
		}

		@Override
		public String getTableName() {
			return TABLE_PHONECONTACTS;
		}

		@Override
		public Uri getContentUri() {
			// The authority URI with "phoneContacts" appended.
			return PhoneContacts.CONTENT_URI;
		}
		
		@Override
		public boolean isIDDao() {
			return false;
		}
		
		@Override
		public String getType() {
			return "vnd.android.cursor.dir/phoneContacts";
		}
		
		@Override
		public void createTable(IYWSQLiteDatabase db) {
			db.execSQL(DATABASE_PHONECONTACTS);
		}
	}
	
	/**
	 * Holder for the phoneContacts table name and content URI; not instantiable.
	 */
	public static final class PhoneContacts implements WXBaseColumns, PhoneContactsColumns {
		public static final String TABLE_NAME = PhoneContactsDao.TABLE_PHONECONTACTS;
        public static final Uri CONTENT_URI = Uri.withAppendedPath(WXProvider.AUTHORITY_URI, TABLE_NAME);
        
		private PhoneContacts() {}

	}
	
	/**
	 * wwGroup columns. GROUP_ID has the same value, "groupId", as
	 * ContactColumns.CONTACTS_GROUP_ID, the user table's group column.
	 */
	protected interface GroupColumns {
        public static final String GROUP_ID = "groupId";
        public static final String GROUP_NAME = "groupName";
        public static final String GROUP_PARENT_Id = "parentId";
    }
	
	public static class GroupsDao implements ConstractDao {
		private static final String DATABASE_WWGROUP;
		static final String   TABLE_WWGROUP       = "wwGroup";
		
		static {
	        StringBuilder sb = new StringBuilder(128);
	        // Only the autoincrement _id is unique here; groupId has no unique or not-null
	        // constraint, so the table itself does not stop two rows with the same group id.
	        sb.append("create table if not exists ").append(TABLE_WWGROUP).append(" (").append("_id")
	                .append(" integer primary key autoincrement,").append(GroupColumns.GROUP_ID).append(" long, ")
	                .append(GroupColumns.GROUP_NAME).append(" text, ").append(GroupColumns.GROUP_PARENT_Id).append(" long ")
	                .append(");");
	        DATABASE_WWGROUP = sb.toString();
		}
		
		@Override
		public String getDBSQL() {
			return DATABASE_WWGROUP;
		}

		@Override
		public String getTableName() {
			return TABLE_WWGROUP;
		}

		@Override
		public Uri getContentUri() {
			return Groups.CONTENT_URI;
		}
		
		@Override
		public boolean isIDDao() {
			return false;
		}
		
		@Override
		public String getType() {
			// Equal to Groups.CONTENT_TYPE; GroupsIdDao returns Groups.CONTENT_ITEM_TYPE instead.
			return "vnd.android.cursor.dir/wwGroup";
		}
		
		@Override
		public void createTable(IYWSQLiteDatabase db) {
			db.execSQL(DATABASE_WWGROUP);
		}
	}
	
	public static final class Groups implements WXBaseColumns, GroupColumns {
		public static final String TABLE_NAME = GroupsDao.TABLE_WWGROUP;
        public static final Uri CONTENT_URI = Uri.withAppendedPath(WXProvider.AUTHORITY_URI, TABLE_NAME);
        /**
         * Only this holder defines its MIME types as constants; the other DAOs return string
         * literals.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/wwGroup";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/wwGroup";
        

		private Groups() {}

	}

	/**
	 * Profile columns stored in the user table. The user table declares hadHead and sex as
	 * integer, gives lastUpdateProfile a default of 0 and gives receiveFlag a default of 2.
	 */
	protected interface ContactDetailColumns {

		public static final String CONTACTS_FULLNAME = "fullName";
		public static final String CONTACTS_SHORTNAME = "shortName";
		public static final String CONTACTS_SEX = "sex";
		public static final String CONTACTS_REGION = "region";

		public static final String CONTACTS_CONTACT_NAME = "contactName";
		
		public static final String CONTACTS_EXT = "ext";
		
		public static final String CONTACTS_HADHEAD = "hadHead";
		
		public static final String CONTACTS_LAST_UPDATE_PROFILE = "lastUpdateProfile";
		
		public static final String CONTACTS_PCWW_PROFILENAME = "pcwwProfileName";
		
		public static final String CONTACTS_EXTRA_USER_INFO = "extraUserInfo";
		
		public static final String CONTACTS_PROFILE_CARD_BG = "profileCardBg"; 
		public static final String CONTACTS_RECEIVE_FLAG = "receiveFlag";
	}

	/**
	 * shopName is also a column of the user table.
	 */
	protected interface ContactSellerColumns {
		public static final String CONTACTS_SHOP_NAME = "shopName";
	}

	/**
	 * appkey is the last column of the user table.
	 */
	protected interface YWContactColumns {
		public static final String CONTACTS_APPKEY = "appkey";
	}

	/**
	 * Core columns of the user table; WXContacts also inherits them.
	 */
	public interface ContactColumns {

		public static final String CONTACTS_USERID = "userId";
		public static final String CONTACTS_NICKNAME = "nickName";
		public static final String CONTACTS_HEADPATH = "headPath";
		public static final String CONTACTS_SELFDESC = "selfDesc";
		public static final String CONTACTS_TYPE = "type";
		public static final String CONTACTS_USER_IDENTITY = "userIdentity";
		public static final String CONTACTS_MD5PHONE = "md5Phone";
		public static final String CONTACTS_WX_FLAG = "wxflag";
		public static final String CONTACTS_IS_ALI_EMPLOYEE = "isAliEmployee";
		public static final String CONTACTS_GROUP_ID = "groupId";
	}
	
	public static class WXContactsDao implements ConstractDao {

		private static final String DATABASE_USER;
		static final String TABLE_USER = "user";

		static {
			StringBuilder sb = new StringBuilder(256);
			// userId is the only unique, not-null column, so each user has at most one row. wxflag
			// and lastUpdateProfile default to 0 and receiveFlag to 2 when an insert omits them;
			// every other column is left null.
			sb.append("create table if not exists ").append(TABLE_USER).append(" (")
					.append("_id").append(" integer primary key autoincrement,")
					.append(ContactColumns.CONTACTS_USERID).append(" text not null unique,")
					.append(ContactColumns.CONTACTS_NICKNAME).append(" text,")
					.append(ContactColumns.CONTACTS_HEADPATH).append(" text,")
					.append(ContactColumns.CONTACTS_SELFDESC).append(" text,")
					
					.append(ContactDetailColumns.CONTACTS_FULLNAME).append(" text,")
					.append(ContactDetailColumns.CONTACTS_SHORTNAME).append(" text,")
					.append(ContactDetailColumns.CONTACTS_HADHEAD).append(" integer,")
					.append(ContactDetailColumns.CONTACTS_SEX).append(" integer,")
					.append(ContactDetailColumns.CONTACTS_CONTACT_NAME).append(" text,")
					.append(ContactColumns.CONTACTS_MD5PHONE).append(" text,")
					.append(ContactDetailColumns.CONTACTS_REGION).append(" text,")
					.append(ContactColumns.CONTACTS_TYPE).append(" integer,")
					.append(ContactColumns.CONTACTS_USER_IDENTITY).append(" integer,")
					.append(ContactDetailColumns.CONTACTS_EXT).append(" text,")
					.append(ContactSellerColumns.CONTACTS_SHOP_NAME).append(" text,")
					.append(ContactColumns.CONTACTS_GROUP_ID).append(" long,")
					.append(ContactColumns.CONTACTS_WX_FLAG).append(" integer default 0,")
					.append(ContactDetailColumns.CONTACTS_LAST_UPDATE_PROFILE).append(" long default 0,")
					.append(ContactDetailColumns.CONTACTS_PCWW_PROFILENAME).append(" text,")
					.append(ContactDetailColumns.CONTACTS_EXTRA_USER_INFO).append(" text,")
					.append(ContactDetailColumns.CONTACTS_PROFILE_CARD_BG).append(" text,")
					.append(ContactDetailColumns.CONTACTS_RECEIVE_FLAG).append(" integer default 2,")
					.append(ContactColumns.CONTACTS_IS_ALI_EMPLOYEE ).append(" text,")
					
					.append(YWContactColumns.CONTACTS_APPKEY).append(" text")
					.append(");");
			DATABASE_USER = sb.toString();
		}

		@Override
		public String getType() {
			return "vnd.android.cursor.dir/user";
		}

		@Override
		public String getTableName() {
			return TABLE_USER;
		}

		@Override
		public Uri getContentUri() {
			// The authority URI with "user" appended.
			return WXContacts.CONTENT_URI;
		}
		
		@Override
		public boolean isIDDao() {
			return false;
		}

		@Override
		public String getDBSQL() {
			return DATABASE_USER;
		}
		
		/**
		 * Executes the user CREATE statement; WXContactsIdDao overrides this with an empty body.
		 */
		@Override
		public void createTable(IYWSQLiteDatabase db) {
			db.execSQL(DATABASE_USER);
		}
	}
	
	/**
	 * Also inherits GroupColumns. Only its GROUP_ID matches a user column (groupId); GROUP_NAME
	 * and GROUP_PARENT_Id are not columns of the user table.
	 */
	public static final class WXContacts implements WXBaseColumns,
			ContactColumns, ContactDetailColumns, ContactSellerColumns,
			GroupColumns, YWContactColumns {
		public static final String TABLE_NAME = WXContactsDao.TABLE_USER;
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				WXProvider.AUTHORITY_URI, TABLE_NAME);

		private WXContacts() {
		}
	}
	
	/**
	 * Single-row variant of the user DAO: same table name, SQL and content URI, but isIDDao is
	 * true and the MIME type is an item type.
	 */
	public static class WXContactsIdDao extends WXContactsDao{
		@Override
		public String getType() {
			return "vnd.android.cursor.item/user";
		}
		
		@Override
		public boolean isIDDao() {
			return true;
		}
		
		/**
		 * Left empty, so only WXContactsDao.createTable executes the user table's CREATE
		 * statement.
		 */
		@Override
		public void createTable(IYWSQLiteDatabase db) {
		}
	}
	/**
	 * Single-row variant for wwGroup; it inherits the table name, SQL and content URI.
	 */
	public static class GroupsIdDao extends GroupsDao{
		
		@Override
		public boolean isIDDao() {
			return true;
		}
		
		@Override
		public String getType() {
			return Groups.CONTENT_ITEM_TYPE;
		}
		
		/**
		 * Empty, so only GroupsDao.createTable creates wwGroup.
		 */
		@Override
		public void createTable(IYWSQLiteDatabase db) {
		}
	}
	
	/**
	 * Single-row variant for contactStore; it inherits the table name, SQL and content URI.
	 */
	public static class ContactStoreIdDao extends ContactStoreDao{
		@Override
		public boolean isIDDao() {
			return true;
		}
		
		@Override
		public String getType() {
			return "vnd.android.cursor.item/contactStore";
		}
		
		/**
		 * Empty, so only ContactStoreDao.createTable creates contactStore.
		 */
		@Override
		public void createTable(IYWSQLiteDatabase db) {
		}
	}
	
	/**
	 * Single-row variant for phoneContacts; it inherits the table name, SQL and content URI.
	 */
	public static class PhoneContactsIdDao extends PhoneContactsDao{
		@Override
		public boolean isIDDao() {
			return true;
		}
		
		@Override
		public String getType() {
			return "vnd.android.cursor.item/phoneContacts";
		}
		
		/**
		 * Empty, so only PhoneContactsDao.createTable creates phoneContacts.
		 */
		@Override
		public void createTable(IYWSQLiteDatabase db) {
		}
	}
	
	/**
	 * Unlike the other Id subclasses, this one keeps the inherited createTable. It therefore
	 * executes the same "create table if not exists" statement, which leaves an existing
	 * cloudMsgTimeLine table unchanged.
	 */
	public static class CloudMsgTimeLineIdDao extends CloudMsgTimeLineDao{
		@Override
		public boolean isIDDao() {
			return true;
		}
		
		@Override
		public String getType() {
			return "vnd.android.cursor.item/cloudMsgTimeLine";
		}
	}
}
