/*
 * Declares the contract for managing an account's contacts: listeners, syncing contact details and
 * online status, reading cached contacts and groups, and changing contacts, blocks, remarks and
 * contact groups. Every method that takes an IWxCallback returns void except getContact(String,
 * IWxCallback), so callers of the others get their results only through the callback. The cache
 * getters (getContactsCache, getOnlineCache, both getContacts overloads, getGroupContacts) return
 * their data directly instead.
 */
package com.alibaba.mobileim.lib.presenter.contact;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContactCacheUpdateListener;
import com.alibaba.mobileim.contact.IYWContactOperateNotifyListener;
import com.alibaba.mobileim.contact.YWRichContentContact;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.cache.ContactsCache;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.contact.Group;

import java.util.List;
import java.util.Map;

public interface IContactManager {

	/**
	 * The three type codes are distinct powers of two (1, 2^8 and 2^12), so no two of them share a
	 * bit.
	 */
	public static final int TYPE_BLACK = 1;
	public static final int TYPE_STRANGE = 256;
	public static final int TYPE_FRIEND = 4096;

	void unRegisterContactsListener(IContactListListener listener);

	void registerContactsListener(IContactListListener listener);

	void syncContactsInfo(List<String> contactIds, IWxCallback callback);

	void syncContactsOnlineStatus(List<String> contactIds, IWxCallback callback);

	ContactsCache getContactsCache();
	
	/**
	 * Keys are Strings and values are Longs; the meaning of each is left to the implementation.
	 */
	Map<String, Long> getOnlineCache();
	
	void addContactCacheUpdateListener(IYWContactCacheUpdateListener listener);
	
	void removeContactCacheUpdateListener(IYWContactCacheUpdateListener listener);

	void syncContacts(int type, IWxCallback callback);

	/**
	 * page selects which page of blocked contacts to sync, and fromcache is a flag passed through
	 * to the implementation.
	 */
	void syncBlackContacts(int page, IWxCallback callback,boolean fromcache);

	/**
	 * This overload both returns an IContact at once and takes a callback; the overload below
	 * takes no callback and returns an IWxContact.
	 */
	IContact getContact(String contactId, IWxCallback callback);

	IWxContact getContact(String contactId);

	long getContactsChangeTimeStamp();

	List<Contact> getContacts(int type);

	List<IGroup> getGroupContacts();

	void onChange(int type);

	void blockContact(String contactId, IWxCallback callback);

	void addContact(IContact contact, String wording, String customInfo,
			IWxCallback callback, WXType.WXAddContactType addType);

	void delContact(String contactId, IWxCallback callback);

	void setContactAddNeedVerify(boolean flag, IWxCallback callback);

	/**
	 * Changes nick name, remark name and group id in one call, with the operation kind given by
	 * contactType; chgContactRemark below changes only the remark.
	 */
	void changeContactInfo(String contactId, String nickName,
			String remarkName, long groupId,
			WXType.WxContactOperate contactType, IWxCallback callback);

	void chgContactRemark(String contactId, String newRemarkName,
			IWxCallback cb);

	void setCasContact(String key, Map<String, String> paras, IWxCallback cb);

	void getCasContact(String contactId, IWxCallback cb);

	/**
	 * Batch form of getCasContact: it takes a list of keys together with a list of users, instead
	 * of one contact id.
	 */
	void getCasContact(List<String> keys, List<String> userList, IWxCallback cb);

	void ackAddContact(IContact contact, String wording, boolean agreeToAdd,
			IWxCallback callback);

	void unBlockContact(IContact contact, IWxCallback callback);

	void getGroupListFromServer(IWxCallback callback);

	void addGroup(int version, String groupName, IWxCallback callback);

	void delGroup(List<Long> groupId, IWxCallback callback);

	/**
	 * Takes whole Group objects plus a version, while delGroup takes only group ids and addGroup
	 * only a name and a version.
	 */
	void changeGroup(List<Group> groupList, int version, IWxCallback callback);

	void updateContactSystemMessage(YWMessage message);

	/**
	 * Looks contacts up by an array of user ids and returns IWxContact items, unlike
	 * getContacts(int type), which returns Contact items for one type code.
	 */
	List<IWxContact> getContacts(String[] userIdArray);
	
	YWRichContentContact getOrCreateRichContentContactFromContactCache(String userId);
	
	void updateContactsInfo(long version,List<String> userIds);
		
	void addContactOperateNotifyListener(IYWContactOperateNotifyListener listener);
	
	void removeContactOperateNotifyListener(IYWContactOperateNotifyListener listener);
	
}
