/*
 * Maps content URIs to the columns whose string values are to be encrypted, and passes those
 * values through the SecurityGuard dynamic data encryption component when rows are written and
 * query arguments are built. dynamicEncodeContentValues and encryptSelectionArgs both look up the
 * column list by matching a URI against the map keys, then send each matching value to
 * dynamicEncodeString; dynamicDecodeString is the reverse step. Every encrypt or decrypt failure
 * returns the input unchanged. The static block fills the map and then clears it again, because
 * enableEncrypt starts false and no method here sets it true, so every lookup finds no columns.
 */
package com.alibaba.mobileim.lib.model.provider;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.dynamicdataencrypt.IDynamicDataEncryptComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataEncryptUtils {
	
	/**
	 * Keyed by content URI string; each value lists the column names to encrypt for that URI.
	 */
	private static Map<String, List<String>> sEncryptedTableColumnInfo = new HashMap<String, List<String>>();
	/**
	 * Initialized before the static block runs, so the check at the end of that block sees false.
	 */
	private static boolean enableEncrypt = false;

	static {
		List<String> listMessages = new ArrayList<String>();
		listMessages.add("content");
		listMessages.add("sendId");
		listMessages.add("conversationId");
		listMessages.add("imagePreUrl");
		sEncryptedTableColumnInfo.put(Constract.Messages.CONTENT_URI.toString(), listMessages);
		List<String> listConversations = new ArrayList<String>();
		listConversations.add(ConversationsConstract.ConversationColumns.CONVERSATION_CONTENT);
		listConversations.add(ConversationsConstract.ConversationColumns.CONVERSATION_USERIDS);
		listConversations.add(ConversationsConstract.ConversationColumns.CONVERSATION_ID);
		sEncryptedTableColumnInfo.put(ConversationsConstract.Conversations.CONTENT_URI.toString(), listConversations);
		List<String> listWxContacts = new ArrayList<String>();
		listWxContacts.add(ContactsConstract.ContactColumns.CONTACTS_HEADPATH);
		listWxContacts.add(ContactsConstract.ContactColumns.CONTACTS_NICKNAME);
		listWxContacts.add(ContactsConstract.ContactDetailColumns.CONTACTS_PCWW_PROFILENAME);
		listWxContacts.add(ContactsConstract.ContactSellerColumns.CONTACTS_SHOP_NAME);
		listWxContacts.add(ContactsConstract.ContactColumns.CONTACTS_USERID);
		listWxContacts.add(ContactsConstract.ContactDetailColumns.CONTACTS_CONTACT_NAME);
		// contactId, phoneContactsName, numId, ownernick and ownerId belong to the phoneContacts
		// and contactStore tables. They are listed under the user URI, so they only match values
		// sent through a URI that contains the user key.
		listWxContacts.add(ContactsConstract.PhoneContactsColumns.CONTACTS_ID);
		listWxContacts.add(ContactsConstract.PhoneContactsColumns.PHONE_CONTACTS_NAME);
		listWxContacts.add(ContactsConstract.ContactStoreColumns.NUM_ID);
		listWxContacts.add(ContactsConstract.ContactStoreColumns.OWNER_NICK);
		listWxContacts.add(ContactsConstract.ContactStoreColumns.OWNER_ID);
		sEncryptedTableColumnInfo.put(ContactsConstract.WXContacts.CONTENT_URI.toString(), listWxContacts);
		
		// With enableEncrypt false, this clears all three lists that were just added.
		if (!enableEncrypt) {
			DataEncryptUtils.disableEncrypt();
		}
	}

	public static void disableEncrypt() {
		enableEncrypt = false;
		// An empty map makes getRealUri return "" and every column list empty, so the encode
		// helpers pass values through unchanged.
		sEncryptedTableColumnInfo.clear();
	}

	public static boolean isEnableEncrypt() {
		return enableEncrypt;
	}
	
	public static void setNoEncryptFlag() {
		// Clears the column map but leaves enableEncrypt as it is.
		sEncryptedTableColumnInfo.clear();
	}

	public static void dynamicEncodeContentValues(Uri uri,
			ContentValues contentValues) {

		if (uri == null) {
			return;
		}

		if (contentValues == null) {
			return;
		}

		// Never null: an unmatched URI gives an empty list, and the loop does nothing.
		List<String> columnList = DataEncryptUtils.getEncryptedColumnList(uri);
		for (String columnName : columnList) {
			Object obj = contentValues.get(columnName);

			if (obj == null) {
				continue;
			}

			// Only String values are replaced; numbers, byte arrays and other types stay as given.
			if (obj instanceof String) {
				String encodeString = DataEncryptUtils
						.dynamicEncodeString((String) obj);

				// dynamicEncodeString returns the plain text on failure, so only a null from
				// dynamicEncrypt reaches this branch, which keeps the original value.
				if (encodeString == null) {
					continue;
				}

				contentValues.put(columnName, encodeString);

				continue;
			}
		}
	}

	public static String dynamicEncodeString(String plainText) {

		try {
			// TextUtils.isEmpty is true for null as well, so both null and "" come back as "".
			if (TextUtils.isEmpty(plainText)) {
				return "";
			}
			
			SecurityGuardManager securityGuardManager = SecurityGuardManager
					.getInstance(IMChannel.getApplication());

			// Without a manager or an encryption component, the text is returned unencrypted
			// instead of raising an error.
			if (securityGuardManager == null) {
				return plainText;
			}
			IDynamicDataEncryptComponent sdeComp = securityGuardManager
					.getDynamicDataEncryptComp();

			if (sdeComp == null) {
				return plainText;
			}

			return sdeComp.dynamicEncrypt(plainText);

		} catch (Throwable e) {
		}

		// Reached when anything above throws; the caller then stores the plain text.
		return plainText;
	}
	
	public static String dynamicDecodeString(String encryptedText) {

		try {
			// Same fallbacks as dynamicEncodeString: null or empty input gives "", and a missing
			// component or any thrown error returns the input unchanged.
			if (TextUtils.isEmpty(encryptedText)) {
				return "";
			}
			
			SecurityGuardManager securityGuardManager = SecurityGuardManager
					.getInstance(IMChannel.getApplication());

			if (securityGuardManager == null) {
				return encryptedText;
			}
			IDynamicDataEncryptComponent sdeComp = securityGuardManager
					.getDynamicDataEncryptComp();

			if (sdeComp == null) {
				return encryptedText;
			}

			return sdeComp.dynamicDecrypt(encryptedText);

		} catch (Throwable e) {
		}

		return encryptedText;
	}

	public static boolean shouldEncrypted(Uri uri, String column) {

		boolean shouldEncrypted = false;

		List<String> columnList = DataEncryptUtils.getEncryptedColumnList(uri);

		if (columnList != null) {
			for (String columnName : columnList) {
				// Exact, case-sensitive match; TextUtils.equals also handles a null column without
				// throwing.
				if (TextUtils.equals(columnName, column)) {
					shouldEncrypted = true;
					break;
				}
			}
		}

		return shouldEncrypted;
	}

	public static String[] encryptSelectionArgs(Uri uri, String selection,
			String[] selectionArgs) {

		if (uri == null) {
			return selectionArgs;
		}

		// Each early return hands back the caller's own array untouched.
		if (TextUtils.isEmpty(selection)) {
			return selectionArgs;
		}

		if (selection == null) {
			return selectionArgs;
		}

		if (selection.length() < 1) {
			return selectionArgs;
		}

		if (!shouldEncrypted(uri)) {
			return selectionArgs;
		}

		// Example: "userId = ? and type=?" gives [userId, type]. Each name is paired with the
		// selectionArgs entry at the same position, and matching entries are replaced in place in
		// the caller's array.
		List<String> nameList = searchColumnName(selection);
		if ((nameList == null)
				|| nameList.isEmpty()) {
			return selectionArgs;
		}

		int index = 0;
		for (String name : nameList) {

			if (shouldEncrypted(uri, name) && index < selectionArgs.length) {
				String result = DataEncryptUtils
						.dynamicEncodeString(selectionArgs[index]);

				if (result != null) {
					selectionArgs[index] = result;
				}
			}

			index++;
		}

		return selectionArgs;
	}

	public static boolean shouldEncrypted(Uri uri) {

		if (uri == null) {
			return false;
		}

		// A key matches when the URI string contains it, so an item URI with an id appended still
		// finds its table's entry.
		String realUri = getRealUri(uri);
		if (sEncryptedTableColumnInfo.containsKey(realUri)) {
			return true;
		}

		return false;
	}

	private static String getRealUri(Uri uri) {
		if (uri == null) {
			return "";
		}

		String inputUriStr = uri.toString();

		// Returns the first containing key in HashMap iteration order, or "" when none matches.
		for (String key : sEncryptedTableColumnInfo.keySet()) {
			if (inputUriStr.contains(key)) {
				return key;
			}
		}

		return "";
	}

	private static List<String> getEncryptedColumnList(Uri uri) {
		List<String> columnList = sEncryptedTableColumnInfo
				.get(getRealUri(uri));
		// An empty list instead of null lets callers loop without a null check.
		if (columnList == null) {
			columnList = new ArrayList<String>();
		}
		return columnList;
	}

	// Collects the column names written as "column = ?" in a selection, in order.
	private static List<String> searchColumnName(String selection) {

		List<String> result = new ArrayList<String>();

		if (selection == null) {
			return result;
		}

		String targetSelection = selection.trim();

		int begin = -1;
		// For each '?', scanning left to right: step back over spaces, require '=', step back over
		// spaces to the last character of the name, then step back to the preceding space or to
		// index 0.
		while ((begin = targetSelection.indexOf('?', begin + 1)) != -1) {

			int i = begin - 1;
			for (; i > 0; i--) {
				if (targetSelection.charAt(i) == ' ') {
					continue;
				}

				break;
			}

			// A '?' at the start, or with only spaces before it, has no column name.
			if (i < 1) {
				continue;
			}

			// A placeholder not directly after '=', such as "> ?" or "in (?)", adds no name.
			if (targetSelection.charAt(i) != '=') {
				continue;
			}

			i--;

			for (; i > 0; i--) {
				if (targetSelection.charAt(i) == ' ') {
					continue;
				}

				break;
			}

			int end = i;

			for (; i > 0; i--) {
				if (targetSelection.charAt(i) == ' ') {
					break;
				}
			}

			if (i < 0 || i > end) {
				continue;
			}

			// Trace for "userId = ? and type=?": the '?' at 9 gives end 5 and i 0, so the
			// substring is "userId". The '?' at 20 gives end 18 and i 14, the space, so the
			// substring is " type", trimmed to "type".
			result.add(targetSelection.substring(i, end + 1).trim());
		}

		return result;
	}
}
