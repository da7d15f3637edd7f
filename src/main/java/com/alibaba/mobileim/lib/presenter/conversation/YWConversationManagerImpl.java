/*
 * Routes a conversation-service API to the conversation manager of whichever Account is current,
 * with most calls doing nothing or returning null, false or 0 while no account is set. Listeners
 * are kept in local sets as well as on the live manager. setCurrentAccount replays them onto a
 * newly set account, and clearListener detaches them while keeping the sets. Creation and lookup
 * build conversation ids from account or appKey prefixes and fixed strings such as "tribe" or
 * "custom", then delegate to the manager. Most conversation calls must run on the main looper and
 * throw WXRuntimeException otherwise. Forwarding rebuilds messages by subtype before sending, and
 * history import converts models to ContentValues in an AsyncTask before writing them through
 * DataBaseUtils.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.IYWMiscMsgListener;
import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.IYWPushListener;
import com.alibaba.mobileim.IYWTribePushListener;
import com.alibaba.mobileim.callback.SyncAtMessageCallback;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.WxThreadHandler;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWAppContactImpl;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.IYWConversationModel;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.IYWMessageLifeCycleListener;
import com.alibaba.mobileim.conversation.IYWMessageModel;
import com.alibaba.mobileim.conversation.IYWSendMessageToContactInBlackListListener;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationCreater;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomConversationUpdateModel;
import com.alibaba.mobileim.conversation.YWFileMessageBody;
import com.alibaba.mobileim.conversation.YWGeoMessageBody;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWSystemConversation;
import com.alibaba.mobileim.conversation.YWVideoMessageBody;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.model.provider.ConversationsConstract;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMMessageUtil;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no conversations itself: each query or change goes through mWxAccount's conversation
 * manager, and this class keeps only listeners, the creater and a cache of group ids.
 */
public class YWConversationManagerImpl implements IYWConversationService {
	/**
	 * Null until setCurrentAccount supplies an account, and reset to null when it is passed null;
	 * every delegating method checks it, except where noted below.
	 */
	private Account mWxAccount;
	private static final String TAG = "YWConversationManagerImpl";
	/**
	 * HashSets, so adding one listener twice keeps a single cache entry and setCurrentAccount
	 * registers it once.
	 */
	private Set<IYWPushListener> mCachedPushListener = new HashSet<IYWPushListener>();
	private Set<IYWP2PPushListener> mCachedP2PPushListener = new HashSet<IYWP2PPushListener>();
	private Set<IYWTribePushListener> mCachedTribePushListener = new HashSet<IYWTribePushListener>();
	private Set<IYWConversationListener> mCachedConversationListener = new HashSet<IYWConversationListener>();
	private Set<IYWConversationUnreadChangeListener> mCachedUnreadChangeListener = new HashSet<IYWConversationUnreadChangeListener>();
    /**
     * Only one life-cycle listener is kept; a later non-null call replaces it, and null is
     * ignored, so it can't be cleared through the setter.
     */
    private IYWMessageLifeCycleListener mMessageLifeCycleListener;
	/**
	 * Keys are the account lid, "---" and the user id, and values are the group id last accepted
	 * by the server. Entries are written only in onSuccess, so after a failed request the next
	 * call sends it again.
	 */
	private Map<String,Integer> userGroupInfoMap = new HashMap<String, Integer>();
	private Set<IYWMiscMsgListener> mCachedMiscMsgListener = new HashSet<IYWMiscMsgListener>();
	/**
	 * Factory handed out by getConversationCreater; every method ends in the outer
	 * createConversationIfNotExist, so the main-thread rule and the Taobao-to-hupan id conversion
	 * apply to all of them.
	 */
	private YWConversationCreater creater = new YWConversationCreater() {
		
		// Throws only when IMChannel.DEBUG is set; in other builds it returns quietly and the
		// caller has to deal with a null account itself.
		private void checkLoginStatus() {
			if (mWxAccount == null) {
				if(IMChannel.DEBUG){
				throw new IllegalStateException("创建会话必须先调用登录");
				}
			}
		}

		@Override
		public YWConversation createConversationIfNotExist(String targetUserId) {
			checkLoginStatus();
			
			// Needed because checkLoginStatus does not throw outside debug builds; here a missing
			// login gives null.
			if (mWxAccount == null) {
				return null;
			}
			return YWConversationManagerImpl.this.createConversationIfNotExist(
					mWxAccount.getPrefix() + targetUserId,
					YWConversationType.P2P);
		}

		@Override
		public YWConversation createConversationIfNotExist(
				IYWContact targetContact) {
			YWConversation conversation = null;
			checkLoginStatus();
			if (targetContact instanceof YWAppContactImpl) {
				YWAppContactImpl appContact = (YWAppContactImpl) targetContact;
				if(!TextUtils.isEmpty(appContact.getPrefix()))
				{
					conversation = YWConversationManagerImpl.this.createConversationIfNotExist(
							appContact.getPrefix() + appContact.getUserId(),
							YWConversationType.P2P);
				}
				else
				{
					// The prefix looked up from the appKey is stored back on the contact, so later
					// calls for the same contact take the first branch and skip the lookup.
					String prefix = AccountInfoTools.getPrefix(appContact.getAppKey());
					if(!TextUtils.isEmpty(prefix))
					{
						conversation = YWConversationManagerImpl.this.createConversationIfNotExist(
								prefix + appContact.getUserId(),
								YWConversationType.P2P);
						appContact.setPrefix(prefix);
					}
					else
					{
						// An empty prefix means AccountInfoTools has nothing for this appKey; no
						// conversation is created and null is returned.
						WxLog.e(TAG, "appKey错误，请仔细检查appKey");
					}
				}

			} else {
                // A contact that is not a YWAppContactImpl but has an appKey is prefixed the same
                // way, but the prefix is not stored on the contact.
                if (!TextUtils.isEmpty(targetContact.getAppKey())) {
                    String prefix = AccountInfoTools.getPrefix(targetContact
                            .getAppKey());
                    if(!TextUtils.isEmpty(prefix))
                    {
                        conversation = YWConversationManagerImpl.this.createConversationIfNotExist(
                                prefix + targetContact.getUserId(),
                                YWConversationType.P2P);
                    }
                    else
                    {
                        WxLog.e(TAG, "appKey错误，请仔细检查appKey");
                    }
                }
				else if (mWxAccount != null)
                {
                    conversation = YWConversationManagerImpl.this.createConversationIfNotExist(
                            mWxAccount.getPrefix() + targetContact.getUserId(),
                            YWConversationType.P2P);
                }
			}
			return conversation;
		}

		@Override
		public YWConversation createTribeConversation(long tribeId) {
			checkLoginStatus();
			return YWConversationManagerImpl.this.createConversationIfNotExist("tribe" + tribeId,
					YWConversationType.Tribe);
		}

		@Override
		public YWConversation createConversation(EServiceContact setting) {
			return createConversationIfNotExist(setting);
		}

		@Override
		public YWConversation createConversationIfNotExist(
				final EServiceContact setting) {
			YWConversation conversation = null;
			final int groupId = setting.groupId;
			String tempUserId = setting.userId;
			// An empty user id stops here with null, before any network request or conversation
			// lookup.
			if(TextUtils.isEmpty(tempUserId)){
				WxLog.e(TAG,"eServiceSetting userId is empty!");
				return conversation;
			}
			// Lower-casing makes the cache key and the conversation id the same for "Shop" and
			// "shop".
			final String userId = tempUserId.toLowerCase();
			final String key = mWxAccount.getLid()+"---"+userId;
			Integer savedGroupId = userGroupInfoMap.get(key);
			// The request is sent when no group id is cached or the cached one differs: cached 3
			// and new 5 sends it, cached 5 and new 5 skips it. It runs asynchronously and creation
			// below does not wait for it.
			if(savedGroupId == null || savedGroupId !=null && savedGroupId.intValue() != groupId){
				HttpChannel.getInstance().setEServiceContactGroupId(mWxAccount.getLid(), userId, groupId, new IWxCallback() {
					
					@Override
					public void onSuccess(Object... result) {
						WxLog.e(TAG, result == null?null:result.toString());
						// Caches the group id only after the server accepted it, so a repeat call
						// with the same id sends no further request.
						userGroupInfoMap.put(key, groupId);
					}
					
					@Override
					public void onProgress(int progress) {
					}
					
					@Override
					public void onError(int errCode, String description) {
						WxLog.e(TAG,"onError:"+description);
					}
				});
			}
			checkLoginStatus();
			// Default id uses the hupan prefix; when the setting carries an appKey, that appKey's
			// prefix replaces it.
			String targetUserId = AccountUtils.addCnhHupanPrefix(userId);
			if(!TextUtils.isEmpty(setting.getAppkey())){
				targetUserId = AccountInfoTools.getPrefix(setting.getAppkey()) + userId;
			}
			// Created as SHOP type whatever the id prefix is, so lookups by this id return the
			// same conversation.
			conversation = YWConversationManagerImpl.this.createConversationIfNotExist(targetUserId, YWConversationType.SHOP);
			// Attaches the setting, so the conversation keeps the group id and appKey it was
			// created for.
			if(conversation instanceof Conversation)
			{
				((Conversation)conversation).seteServiceContact(setting);
			}
			// Points a shop conversation at the id computed above, which may differ from its
			// stored target when an appKey prefix was used.
			if(conversation instanceof ShopConversation && !TextUtils.isEmpty(setting.userId))
			{
				((ShopConversation)conversation).changeTarget(targetUserId);
			}
			return conversation;
		}

		@Override
		public YWConversation createCustomConversation(String id,
				YWConversationType cvsType) {
			return YWConversationManagerImpl.this.createConversationIfNotExist(id, cvsType);
		}
	};
	
	/**
	 * Seconds, not milliseconds: 30 × 86,400 = 2,592,000, matching the seconds value built in
	 * checkHasUnreadAtMsgs.
	 */
	private static final long TIME_MONTH = 2592000L;//一个月==30天;
	/**
	 * Kept like mMessageLifeCycleListener so it can be pushed onto an account set later.
	 */
	private IYWSendMessageToContactInBlackListListener mSendMessageToContactInBlackListListener;

	/**
	 * Registers every cached listener on the new account's manager. Listeners on the previous
	 * account are not removed here, so clearListener has to run first, while that account is still
	 * current, if the old manager should stop calling them.
	 */
	public synchronized void setCurrentAccount(Account wxAccount) {
		mWxAccount = wxAccount;
		WxLog.d(TAG, "setCurrentAccount, wxAccount = " + wxAccount);
		// A null account only drops the reference; the cached listeners stay and are attached
		// again on the next non-null call.
		if (wxAccount != null) {
			IConversationManager conversationManger = wxAccount
					.getConversationManager();
			// 设置当前的监听器
			for (IYWPushListener item : mCachedPushListener) {
				conversationManger.addConversationListener(item);
			}
			
			WxLog.d(TAG, "setCurrentAccount, mCachedP2PPushListener.size = " + mCachedP2PPushListener.size());
			for (IYWP2PPushListener item : mCachedP2PPushListener) {
				conversationManger.addP2PPushListener(item);
			}
			WxLog.d(TAG, "setCurrentAccount, mCachedTribePushListener.size = " + mCachedTribePushListener.size());
			for (IYWTribePushListener item : mCachedTribePushListener) {
				conversationManger.addTribePushListener(item);
			}
			for (IYWConversationListener item : mCachedConversationListener) {
				conversationManger.addListener(item);
			}
			for (IYWConversationUnreadChangeListener item : mCachedUnreadChangeListener) {
				conversationManger.addTotalUnreadChangeListener(item);
			}
			for (IYWMiscMsgListener item : mCachedMiscMsgListener) {
				conversationManger.addMiscMsgListener(item);
			}
			// The two single listeners are pushed only when one was set; a null field leaves
			// whatever the manager already has.
			if (mMessageLifeCycleListener != null) {
				conversationManger.setMessageLifeCycleListener(mMessageLifeCycleListener);
			}
			if (mSendMessageToContactInBlackListListener != null) {
				conversationManger.setSendMessageToContactInBlackListListener(mSendMessageToContactInBlackListListener);
			}
		}
	}
	
	/**
	 * Detaches the six cached listener kinds from the current manager but keeps the sets, so the
	 * next setCurrentAccount registers them again. The life-cycle and blacklist listeners are not
	 * touched.
	 */
	public void clearListener(){
		if(mWxAccount != null) {
			IConversationManager conversationManger = mWxAccount
					.getConversationManager();
			// 清除当前的监听器
			for (IYWPushListener item : mCachedPushListener) {
				conversationManger.removeConversationListener(item);
			}
			for (IYWP2PPushListener item : mCachedP2PPushListener) {
				conversationManger.removeP2PPushListener(item);
			}
			for (IYWTribePushListener item : mCachedTribePushListener) {
				conversationManger.removeTribePushListener(item);
			}
			for (IYWConversationListener item : mCachedConversationListener) {
				conversationManger.removeListener(item);
			}
			for (IYWConversationUnreadChangeListener item : mCachedUnreadChangeListener) {
				conversationManger.removeTotalUnreadChangeListener(item);
			}
			for (IYWMiscMsgListener item : mCachedMiscMsgListener) {
				conversationManger.removeMiscMsgListener(item);
			}
		}
	}


	@Override
	public void addPushListener(IYWPushListener listener) {
		if (listener != null) {
			WxLog.i(TAG, "addPushListener");
			if(mWxAccount!=null){
				mWxAccount.getConversationManager().addConversationListener(
					listener);
			}
			mCachedPushListener.add(listener);
		}
	}
	@Override
	public void removePushListener(IYWPushListener listener) {
		if (listener != null) {
			if(null != mWxAccount){    
				mWxAccount.getConversationManager().removeConversationListener(
					listener);
			}
			WxLog.i(TAG, "removePushListener listener=" + listener);
			mCachedPushListener.remove(listener);
			WxLog.i(TAG, "removePushListener after remove listener size=" + mCachedPushListener.size());
		}
	}

	@Override
	public void addP2PPushListener(IYWP2PPushListener listener) {
		if (listener != null) {
			if (mWxAccount != null) {
				mWxAccount.getConversationManager().addP2PPushListener(listener);
			}else {
				WxLog.i(TAG, "addP2PPushListener fail, mWxAccount == null");
			}
			mCachedP2PPushListener.add(listener);
			WxLog.i(TAG, "addP2PPushListener listener=" + listener);
			WxLog.i(TAG, "addP2PPushListener after add listener size=" + mCachedP2PPushListener.size());
		}
	}
	@Override
	public void removeP2PPushListener(IYWP2PPushListener listener) {
		if (listener != null) {
			WxLog.i(TAG, "removeP2PPushListener");
			if (mWxAccount != null) {
				mWxAccount.getConversationManager().removeP2PPushListener(
						listener);
			}
			mCachedP2PPushListener.remove(listener);
		}
	}

	@Override
	public void addTribePushListener(IYWTribePushListener listener) {
		if (listener != null) {
			WxLog.i(TAG, "addTribePushListener");
			if (mWxAccount != null) {
				mWxAccount.getConversationManager().addTribePushListener(
						listener);
			}
			mCachedTribePushListener.add(listener);
		}
	}

	@Override
	public void removeTribePushListener(IYWTribePushListener listener) {
		if (listener != null) {
			WxLog.i(TAG, "removeTribePushListener");
			if (mWxAccount != null) {
				mWxAccount.getConversationManager().removeTribePushListener(
						listener);
			}
			mCachedTribePushListener.remove(listener);
		}
	}

	@Override
	public List<YWConversation> getConversationList() {
		return mWxAccount != null ? mWxAccount.getConversationManager()
				.getConversationList() : null;
	}

	@Override
	public void loadMoreConversations(IWxCallback result) {
		if(mWxAccount!=null){
			mWxAccount.getConversationManager().loadMoreConversations(result);
		}
	}

	@Override
	public void deleteConversation(YWConversation conversation) {
		deleteConversationImpl(conversation,false);
	}
	@Override
	public void deleteConversationAndKeepMsg(YWConversation conversation) {
		deleteConversationImpl(conversation,true);
	}
	/**
	 * Marks the conversation read before removing it, so it is handled by markReaded's own
	 * main-thread check and manager call first; a null conversation or a missing account does
	 * nothing.
	 */
	private void deleteConversationImpl(YWConversation conversation,boolean keepMsg) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException(
					"deleteConversation 方法必须在UI线程调用");
		}
		if (conversation != null) {
			WxLog.i(TAG, "deleteConversation");
			markReaded(conversation);
			if (mWxAccount != null) {
				mWxAccount.getConversationManager().removeConversation(
						conversation, keepMsg);
			}
		}
	}

	@Override
	public void deleteAllConversation() {
		deleteAllConversationImpl(false);
	}
	@Override
	public void deleteAllConversationAndKeepMsg() {
		deleteAllConversationImpl(true);
	}
	
	/**
	 * Marks all conversations read through markAllReaded, then removes them all with the given
	 * keepMsg flag.
	 */
	private void deleteAllConversationImpl(boolean keepMsg) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException(
					"deleteAllConversation 方法必须在UI线程调用");
		}
		WxLog.i(TAG, "deleteAllConversation");
		markAllReaded();
		if (mWxAccount != null) {
			mWxAccount.getConversationManager().removeAllConversation(keepMsg);
		}
	}

	@Override
	public int getAllUnreadCount() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException(
					"getAllUnreadCount 方法必须在UI线程调用");
		}
		return mWxAccount != null ? mWxAccount.getConversationManager()
				.getTotalUnreadMsgCount() : 0;
	}

	@Override
	public void addConversationListener(IYWConversationListener listener) {
		if (listener != null) {
			WxLog.i(TAG, "addConversationListener");
			if(mWxAccount!=null){
				mWxAccount.getConversationManager().addListener(listener);
			}
			mCachedConversationListener.add(listener);
		}
	}

	@Override
	public void removeConversationListener(IYWConversationListener listener) {
		if (listener != null) {
			WxLog.i(TAG, "removeConversationListener");
			if(mWxAccount!=null){
				mWxAccount.getConversationManager().removeListener(listener);
			}
			mCachedConversationListener.remove(listener);
		}
	}

	@Override
	public YWConversation getConversation(String targetUserId) {
		return getConversationByUserId(targetUserId);
	}

	/**
	 * 建议使用YWConversationCreater中声明的方法
	 * 创建targetUserId对应的会话，淘宝账号会先转换为hupan账号
	 * @param targetUserId 带前缀的userId
	 * @return conversation  null不可用
	 */
	public YWConversation createConversationIfNotExist(String targetUserId, YWConversationType type) {
		YWConversation conversation = null;
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException(
					"createConversationIfNotExist 方法必须在UI线程调用");
		}
		if (!TextUtils.isEmpty(targetUserId)) {
			WxLog.i(TAG, "createConversationIfNotExist");
			if (mWxAccount != null) {
				if (AccountUtils.isCnTaobaoUserId(targetUserId)) {
					targetUserId = AccountUtils.tbIdToHupanId(targetUserId);
				}
				// The manager is given the enum's numeric value, not the enum itself.
				conversation = mWxAccount.getConversationManager().createTempConversation(targetUserId,type.getValue());
			}

		}
		return conversation;
	}

	@Override
	public void setTopConversation(YWConversation conversation) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException(
					"setTopConversation 方法必须在UI线程调用");
		}
		WxLog.v(TAG,"top:setTopConversation, conversation = "+ conversation);
		if (conversation != null) {
			if(mWxAccount != null){
				mWxAccount.getConversationManager().setTop(conversation, true, null);
			}
		}
	}

	@Override
	public void removeTopConversation(YWConversation conversation) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException(
					"removeTopConversation 方法必须在UI线程调用");
		}
		if (conversation != null) {
			if(mWxAccount != null){
				mWxAccount.getConversationManager().setTop(conversation, false, null);
			}
		}
	}
	
	@Override
	public void markAllReaded() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException("markAllReaded 方法必须在UI线程调用");
		}
		WxLog.i(TAG,"markAllReaded");
		if(mWxAccount!=null){
			mWxAccount.getConversationManager().markAllReaded();
		}
	}
	@Override
	public void markReaded(YWConversation conversation) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException("markReaded 方法必须在UI线程调用");
		}
		if (conversation != null) {
			WxLog.i(TAG, "markReaded");
			if (mWxAccount != null) {
				mWxAccount.getConversationManager().markAllRead(conversation);
			}
		}
	}
	@Override
	public YWConversation getConversation(final EServiceContact setting) {
		P2PConversation conv = null;
		if(setting == null){
			WxLog.e(TAG,"eServiceSetting is null!");
			return conv;
		}
		final int groupId = setting.groupId;
		// The conversation id and cache key use the id normalized by ConversationIdFetcher, while
		// the target id below uses setting.userId as given.
		String userId = ConversationIdFetcher.fetchConversationId(setting.userId);
		if(TextUtils.isEmpty(userId)){
			WxLog.e(TAG,"eServiceSetting userId is empty!");
			return conv;
		}
		final String key = mWxAccount.getLid() + "---" + userId;
		Integer savedGroupId = userGroupInfoMap.get(key);
		// Same cached-group-id test as in the creater: a request is sent only when the cached
		// value is missing or different.
		if (savedGroupId == null || savedGroupId != null && savedGroupId.intValue() != groupId) {
			HttpChannel.getInstance().setEServiceContactGroupId(mWxAccount.getLid(), userId, groupId, new IWxCallback() {
				
				@Override
				public void onSuccess(Object... result) {
					WxLog.e(TAG, result == null?null:result.toString());
					userGroupInfoMap.put(key, groupId);
				}
				
				@Override
				public void onProgress(int progress) {
				}
				
				@Override
				public void onError(int errCode, String description) {
					WxLog.e(TAG,"onError:"+description);
				}
			});
		}
		
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException("getConversation 方法必须在UI线程调用");
		}
		if (!TextUtils.isEmpty(userId)) {
			WxLog.d(TAG, "getConversationByUserId prefix=" + mWxAccount.getPrefix());
			if (mWxAccount != null) {
				// Both ids get the hupan prefix by default, or the appKey's prefix when the
				// setting has an appKey.
				String conversationId = AccountUtils.addCnhHupanPrefix(userId);
				String targetId = AccountUtils.addCnhHupanPrefix(setting.userId);
				if(!TextUtils.isEmpty(setting.getAppkey())){
					conversationId = AccountInfoTools.getPrefix(setting.getAppkey()) + userId;
					targetId = AccountInfoTools.getPrefix(setting.getAppkey()) + setting.userId;
				}
				// The cast requires that a conversation stored under this id is a P2PConversation;
				// any other type throws ClassCastException.
				conv = (P2PConversation) mWxAccount.getConversationManager().getConversation(conversationId);
				// Attaches the setting and target id to the found conversation on every lookup, so
				// it follows the caller's latest group id.
				if (conv != null) {
					conv.seteServiceContact(setting);
					conv.setTargetId(targetId);
				}
			}

		}
		return conv;
	}

	@Override
	public YWConversationCreater getConversationCreater() {
		return creater;
	}

	/**
	 * Same prefix rule as the creater's app-contact branch: use the contact's prefix, or look it
	 * up from the appKey and store it back on the contact.
	 */
	private String getPrefix(YWAppContactImpl contact)
	{
		String prefix = contact.getPrefix();
		if(TextUtils.isEmpty(prefix))
		{
			prefix = AccountInfoTools.getPrefix(contact.getAppKey());
			contact.setPrefix(prefix);
		}
		return prefix;
	}
	
	/**
     * 废弃。
     * 语意不明。
     * 为系统会话传递了conversationId，例如sysTribe。
     * 为自定义会话传递了identity，例如taobao88888888
     * 为EService会话传递了taobao88888888
     * 请使用以下方法重新，getSystemConversation，getCustomConversation，getConversationByConversationId，getCustomConversationByConversationId，getCustomViewConversationByConversationId
     * @param conversationId
     * @return
     */
    @Override
    @Deprecated
	public YWConversation getConversationById(String conversationId) {
		return getConversationByConversationId(conversationId);
	}
	
	/**
	 * 获取自定义会话
	 * @param identity 用来标识自定义会话，唯一标识
	 * @return
	 */
	@Override
	public	YWConversation getCustomConversation(String identity){
		return getConversationByConversationId("custom"+identity);
	}

	/**
	 * 获取系统会话
	 * @return
	 */
	@Override
	public YWSystemConversation getSystemConversation(){
		YWConversation cvs= getConversationByConversationId("sysTribe");
		return (YWSystemConversation)(cvs!=null?(YWSystemConversation)cvs:null);
	}
	
	/**
	 * 获取圈子会话
	 * @param tribeId 圈子Id
	 * @return cvs null不可用
	 */
	@Override
	public	YWConversation getConversation(long tribeId) {
		return getConversationByConversationId("tribe" + tribeId);
	}
	
	/**
	 * 获取圈子会话
	 * @param tribeId 圈子Id
	 * @return cvs null不可用
	 */
	@Override
	public	YWConversation getTribeConversation(long tribeId) {
		return getConversationByConversationId("tribe" + tribeId);
	}

	/**
	 * 获取与userId对应的会话
	 * @param userId 用户的Id，会加上当前账号的前缀
	 * @return cvs null表示没有对应的会话
	 */
	@Override
	public	YWConversation getConversationByUserId(String userId) {
		YWConversation conversation = null;
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException("getConversation 方法必须在UI线程调用");
		}
		if (!TextUtils.isEmpty(userId)) {
			if (mWxAccount != null) {
				WxLog.d(TAG, "getConversationByUserId prefix="
						+ mWxAccount.getPrefix());
			}
			if (mWxAccount != null) {
				conversation = mWxAccount.getConversationManager()
						.getConversation(mWxAccount.getPrefix() + userId);
			}
		}
		return conversation;
	}
	/**
	 * 获取与userId对应的会话
	 * @param userId 用户的Id
	 * @param targetAppKey 用来取得userId前缀的APPKEY
	 * @return conv null表示没有对应的会话
	 */
	@Override
	public	YWConversation getConversationByUserId(String userId,String targetAppKey) {
		YWConversation conversation = null;
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException("getConversation 方法必须在UI线程调用");
		}
		if (!TextUtils.isEmpty(userId)) {
			String prefix = AccountInfoTools.getPrefix(targetAppKey);
			WxLog.d(TAG, "getConversationByUserId prefix="
					+ prefix);
			if (mWxAccount != null) {
				conversation = mWxAccount.getConversationManager()
						.getConversation(prefix + userId);
			}
		}
		return conversation;
	}
	/**
	 * 获取与conversationId对应的会话
	 * @param conversationId 会话Id
	 * @return conv null表示没有对应的会话
	 */
	@Override
	public	YWConversation getConversationByConversationId(String conversationId) {
		YWConversation conversation = null;
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException("getConversation 方法必须在UI线程调用");
		}
		if (!TextUtils.isEmpty(conversationId)) {
			if (mWxAccount != null) {
				conversation = mWxAccount.getConversationManager()
						.getConversation(conversationId);
			}
		}
		return conversation;
	}
    /**
     * 更新或创建自定义会话
     * @param customConversation
     * @return true 成功 false 失败
     */
	@Override
	public boolean updateOrCreateCustomConversation(
			YWCustomConversationUpdateModel customConversation) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException("getConversation 方法必须在UI线程调用");
		}
		if(TextUtils.isEmpty(customConversation.getIdentity()))
		{
			throw new WXRuntimeException("customConversation.getIdentity() is empty");
		}
		boolean result = false;
		if (mWxAccount != null) {
			result= mWxAccount.getConversationManager().updateCustomConversation(customConversation);
		}
		else
		{
			WxLog.e(TAG, "mAccount is null ,请在登录成功后添加");

		}
		return result;
	}

	@Override
	public void syncRecentConversations(IWxCallback callback, int count) {
		if (mWxAccount!=null) {
			mWxAccount.getConversationManager().getRecentConversations(count, true, false, new PresenterResultCallBack(callback,mWxAccount));
		}else {
			if(callback!=null) {
				callback.onError(0, "np");
			}
		}
		
	}

	@Override
	public void addTotalUnreadChangeListener(
			IYWConversationUnreadChangeListener listener) {
		if (listener != null) {
			WxLog.i(TAG, "addTotalUnreadChangeListener");
			if(mWxAccount!=null){
				mWxAccount.getConversationManager().addTotalUnreadChangeListener(listener);
			}
			mCachedUnreadChangeListener.add(listener);
		}
		
	}

	@Override
	public void removeTotalUnreadChangeListener(
			IYWConversationUnreadChangeListener listener) {
		if (listener != null) {
			WxLog.i(TAG, "removeTotalUnreadChangeListener");
			if(mWxAccount!=null){
				mWxAccount.getConversationManager().removeTotalUnreadChangeListener(listener);
			}
			mCachedUnreadChangeListener.remove(listener);
		}
		
	}

	@Override
	public void getRecentConversations(int count, boolean needSync,
			boolean isManual, IWxCallback result) {
		if (mWxAccount!=null) {
			mWxAccount.getConversationManager().getRecentConversations(count, needSync, isManual, result);
		}
	}

	/**
	 * Exposes the current account, which is null before setCurrentAccount or after it is passed
	 * null.
	 */
	public Account getmWxAccount() {
		return mWxAccount;
	}

	@Override
	public void checkHasUnreadAtMsgs(final Context context, final YWConversation conversation, final IWxCallback callback) {
		Handler handler = WxThreadHandler.getInstance().getHandler();
		Runnable runnable = null;
		try {
			runnable = new Runnable() {

				@Override
				public void run() {
					// 只查询一个月内的消息（秒）
					long timeLimit = mWxAccount.getServerTime() / 1000 - TIME_MONTH;
					Cursor cursor = null;
					try {
						// 当前会话中收到的、未读的@消息
						cursor = DataBaseUtils.doContentResolverQueryWrapper(
								context,
								Constract.AtMessageRelated.CONTENT_URI,
								mWxAccount.getLid(), new String[]{
										"msgId",
										"senderId",
										"conversationId"}, "direction = ? and readState = ? and conversationId = ?",
								new String[]{String.valueOf(1),
														String.valueOf(0),
														conversation.getConversationId()},
								null);
						// Only the first matching row is used, since at most one message is passed
						// to onSuccess.
						if (cursor != null && cursor.moveToFirst()) {
							long unReadAtMessageID = cursor.getLong(cursor.getColumnIndex("msgId"));
							final String conversationId = cursor.getString(cursor.getColumnIndex("conversationId"));
							final String senderId = cursor.getString(cursor.getColumnIndex("senderId"));
							// The cursor is set to null after closing so that the finally block
							// does not close it again if the second query throws.
							cursor.close();
							cursor = null;
							// The second query matches the @ record's message, sender and
							// conversation, excludes deleted rows, and orders by time descending
							// so the newest row comes first.
							cursor = DataBaseUtils.doContentResolverQueryWrapper(
									context,
									Constract.Messages.CONTENT_URI,
									mWxAccount.getLid(), null, "messageId = ? and sendId = ? and conversationId = ? and deleted = ? and time > ?",
									new String[]{String.valueOf(unReadAtMessageID), senderId, conversationId,
															String.valueOf(0),String.valueOf(timeLimit)},
									"time desc");
							Message message = null;
							if (cursor != null && cursor.moveToFirst()) {
								message = new Message(cursor);
							}
							if (cursor != null) {
								cursor.close();
							}
							// When the @ record exists but its message is deleted or older than
							// the limit, neither onSuccess nor onError is called.
							if (callback != null && message != null) {
								callback.onSuccess(message);
								WxLog.d(TAG, "unReadAtMessage:" + message.getMsgId() + " " + message.getContent());
							}
						} else {
							if (callback != null) {
								callback.onError(0, "No Unread At Message!");
							}
						}
					} catch (Exception e) {
						WxLog.e(TAG,e.getMessage());
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
							
				}
			};
			// The outer catch covers only building and posting the runnable; errors during the
			// queries are caught inside run.
			handler.post(runnable);
		} catch (Exception e) {
			WxLog.e(TAG,e.getMessage());
			handler.removeCallbacks(runnable);
			if (callback != null) {
				callback.onError(0, "Error in query DB!");
			}
		}
	}

	/**
	 * 为传入会话中的群会话拉取@消息
	 * @param context
	 */
	@Override
	public void getAtMsgList(final Context context, List<YWConversation> cvsList, final int count, final IWxCallback callback) {
		WxLog.d(TAG, "----------------------执行网络请求查询@消息-----------------------");
		for (YWConversation cvs : cvsList) {
			if (cvs.getConversationType() == YWConversationType.Tribe
					|| cvs.getConversationType() == YWConversationType.HJTribe ) {
				cvs.getMessageLoader().loadAtMessages(count, new SyncAtMessageCallback(context, cvs, this, callback));
			}
		}
	}
	
	@Override
	public boolean updateOrCreateCustomViewConversation(
			YWCustomConversationUpdateModel customConversationModel) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException("getConversation 方法必须在UI线程调用");
		}
		
		if(TextUtils.isEmpty(customConversationModel.getIdentity()))
		{
			throw new WXRuntimeException("customConversation.getIdentity() is empty");
		}
		boolean result = false;
		if (mWxAccount != null) {
			result= mWxAccount.getConversationManager().updateCustomViewConversation(customConversationModel);
		}
		else
		{
			WxLog.e(TAG, "mAccount is null ,请在登录成功后添加");

		}
		return result;
	}

	@Override
	public YWConversation getCustomConversationByConversationId(
			String conversationId) {
		if(TextUtils.equals(conversationId, "sysfrdreq") || TextUtils.equals(conversationId, "sysTribe"))
		{
			return getConversationByConversationId(conversationId);
		}
		else
		{
		    return getConversationByConversationId("custom"+conversationId);
		}
	}

	@Override
	public YWConversation getCustomViewConversationByConversationId(
			String conversationId) {
		return getConversationByConversationId("custom_view_conversation"+conversationId);
	}

    @Override
    public void setMessageLifeCycleListener(IYWMessageLifeCycleListener listener) {
        if (listener != null) {
            WxLog.i(TAG, "addMessageLifeCycleListener");
            if (mWxAccount != null) {
                mWxAccount.getConversationManager().setMessageLifeCycleListener(listener);
            }
            this.mMessageLifeCycleListener = listener;
        }
    }

	@Override
	public void setSendMessageToContactInBlackListListener(
			IYWSendMessageToContactInBlackListListener listener) {
		if (listener != null) {
			WxLog.i(TAG, "setSendMessageToContactInBlackListListener");
			if (mWxAccount != null) {
				mWxAccount.getConversationManager().setSendMessageToContactInBlackListListener(listener);
			}
			this.mSendMessageToContactInBlackListListener = listener;
		}
	}

    @Override
    public void forwardMsgToContact(IYWContact contact, YWMessage message, IWxCallback callback) {

        if (mWxAccount == null) {
            return;
        }

        if (!IMUtil.dealIfNotHasUseridAndAppkeyContact(contact)) {
            return;
        }

        // The conversation id is the long user id built from appKey and userId, and goes through
        // createConversationIfNotExist, which needs the main thread.
        String conversationId = AccountInfoTools.getLongUserId(contact.getAppKey(), contact.getUserId());
        YWConversation conversation = createConversationIfNotExist(conversationId, YWConversationType.P2P);
        cloneAndSendMsg(message, callback, conversation, YWConversationType.P2P);
    }

    @Override
    public void forwardMsgToTribe(long tribeId, YWMessage message, IWxCallback callback) {
        if (mWxAccount == null) {
            return;
        }
        YWConversation conversation = createConversationIfNotExist("tribe" + tribeId, YWConversationType.Tribe);
        cloneAndSendMsg(message, callback, conversation, YWConversationType.Tribe);
    }

    @Override
    public void forwardMsgToEService(EServiceContact serviceContact, YWMessage message, IWxCallback callback) {
        if (mWxAccount == null) {
            return;
        }

        YWConversation conversation = getConversation(serviceContact);
        if (conversation == null && creater!=null) {
            conversation = creater.createConversation(serviceContact);
        }
        cloneAndSendMsg(message, callback, conversation, YWConversationType.SHOP);
    }

    /**
     * Sends a copy rather than the original message, since the original already belongs to its own
     * conversation. A null conversation or message returns without calling the callback.
     */
    private void cloneAndSendMsg(YWMessage message, IWxCallback callback, YWConversation conversation, YWConversationType cvsType) {
        if (conversation == null || message == null) {
            if (SysUtil.isDebug()) {
                WxLog.d("YWConversationManagerImpl@forward", "to forward conversation is null or message is null,please check conversationId and message !");
            }
            return;
        }
        int msgType = message.getSubType();
        // Subtypes 0, 1, 3, 4 and 8 are copied as-is by YWMessageChannel.cloneMessage; a null
        // clone sends nothing and gives no callback.
        switch (msgType) {
            case 0:
            case 1:
            case 4:
            case 3:
            case 8: {
                YWMessage clone = YWMessageChannel.cloneMessage(message);
                if (clone != null) {
                    conversation.getMessageSender().sendMessage(clone, 120L, callback);
                }
                break;
            }
            case 66:
            // Subtypes 17 and 66 are rebuilt from their body: P2P always gets a custom message,
            // Tribe gets a tribe custom message, and SHOP and Tribe accept only IMsg messages that
            // aren't transparent. A refused message throws in debug builds and in others is
            // dropped without a callback.
            case 17: {
                // 自定义消息需按目标会话类型重新创建
                YWMessage customMessage = null;
                if (cvsType.equals(YWConversationType.P2P)) {
                    customMessage = YWMessageChannel.createCustomMessage(message.getMessageBody());
                } else if (cvsType.equals(YWConversationType.SHOP)) {
                    if (message instanceof IMsg && !IMMessageUtil.isTransParentMessage((IMsg) message)) {
                        customMessage = YWMessageChannel.createCustomMessage(message.getMessageBody());
                    } else {
                        if (SysUtil.isDebug()) {
                            throw new RuntimeException(" dont support forward TransParentMessage message  to EService ! curMsgType = " + msgType);
                        }
                    }

                } else if (cvsType.equals(YWConversationType.Tribe)) {
                    if (message instanceof IMsg && !IMMessageUtil.isTransParentMessage((IMsg) message)) {
                        customMessage = YWMessageChannel.createTribeCustomMessage(message.getMessageBody());
                    } else {
                        if (SysUtil.isDebug()) {
                            throw new RuntimeException(" dont support forward TransParentMessage message  to Tribe ! curMsgType = " + msgType);
                        }
                    }
                }
                if (customMessage != null) {
                    conversation.getMessageSender().sendMessage(customMessage, 120L, callback);
                }

                break;
            }
            // Any other subtype throws in debug builds; in other builds nothing is sent and the
            // callback is never called.
            default:
                if (SysUtil.isDebug()) {
                    throw new RuntimeException("currently dont support forward this type of message  ! type = " + msgType);
                }
                break;
        }

    }

	@Override
	public void saveConversationDrafts() {
		List<YWConversation> cvsList = getConversationList();
		if (cvsList != null && cvsList.size() > 0) {
			ContentValues[] cvaArray = new ContentValues[cvsList.size()];
			int i = 0;
			List<String[]> args = new ArrayList<>(cvsList.size());
			for (YWConversation cvs : cvsList) {
				ContentValues cv = new ContentValues();
				// The cast requires every draft to be a ConversationDraft; any other
				// implementation throws ClassCastException.
				ConversationDraft draft = (ConversationDraft) cvs.getConversationDraft();
				if (draft == null) {
					cv.put("draft","");
					cv.put("draft_time",0);
				}else {
					cv.put("draft",cvs.getConversationDraft().getContent());
					cv.put("draft_time",cvs.getConversationDraft().getTime());

				}
				cvaArray[i++] = cv;
				args.add(new String[] {cvs.getConversationId()});
			}
			DataBaseUtils.updateValue(IMChannel.getApplication(), ConversationsConstract.Conversations.CONTENT_URI,
					mWxAccount.getLid(),
					"conversationId=?", args, cvaArray);
		}
	}

	@Override
	public void insertHistoryConversationsToDB(final List<IYWConversationModel> list, final IWxCallback callback) {
		if (list == null || list.size() == 0) {
			return;
		}
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... p) {
				ContentValues[] cvaArray = new ContentValues[list.size()];
				int i = 0;
				ConversationModel conversationModel;
				List<String[]> args = new ArrayList<>(list.size());
				for (IYWConversationModel iYWConversationModel : list) {
					if (iYWConversationModel instanceof ConversationModel) {
						conversationModel = (ConversationModel) iYWConversationModel;
					} else {
						// Models of other implementations are converted, which needs mWxAccount
						// for the ConversationModel constructor.
						conversationModel = iYWConversationModelToConversationModel(iYWConversationModel);
					}
					cvaArray[i++] = conversationModel.getContentValues();
					args.add(new String[] {iYWConversationModel.getConversationId()});
				}
				// The account check comes after conversion; false makes onPostExecute report error
				// code 0 to the callback.
				if (mWxAccount == null) {
					return false;
				}
				WxLog.d(TAG, "start insertHistoryConversationsToDB");
				DataBaseUtils.insertValue(IMChannel.getApplication(),
						ConversationsConstract.Conversations.CONTENT_URI,
						mWxAccount.getLid(),
						cvaArray);
				return true;

			}

			@Override
			protected void onPostExecute(Boolean aBoolean) {
				super.onPostExecute(aBoolean);
				if (callback != null) {
					if (aBoolean) {
						callback.onSuccess();
					} else {
						callback.onError(0, "初始化为完成，account为空，请稍后再调用该方法！");
					}
				}

			}
		}.execute();

	}

	/**
	 * Adds a type prefix to the id: Custom "abc" becomes "customabc" and Tribe "42" becomes
	 * "tribe42", while other types keep the id as given. The other fields, including draft, unread
	 * count, pin time and EService user ids, are copied one by one.
	 */
	private ConversationModel iYWConversationModelToConversationModel(IYWConversationModel iYWConversationModel) {

		String conversationId;
		// The constructor gets the raw id first; the prefixed id set below replaces it.
		ConversationModel conversationModel = new ConversationModel(iYWConversationModel.getConversationId(),mWxAccount);
		conversationId = iYWConversationModel.getConversationId();
		YWConversationType cvsType = iYWConversationModel.getConversationType();

		if (cvsType == YWConversationType.Custom) {
			conversationModel.setConversationId("custom" + conversationId);
		}
		else if(cvsType == YWConversationType.Tribe)
		{
			conversationModel.setConversationId("tribe"+conversationId);
		}

		conversationModel.setConversationType(iYWConversationModel.getConversationType());
		// The cast requires the model's draft to be a ConversationDraft or null.
		conversationModel.setConversationDraft((ConversationDraft) iYWConversationModel.getConversationDraft());
		conversationModel.setExtraData(iYWConversationModel.getExtraData());
		conversationModel.setLatestAuthorId(iYWConversationModel.getLatestAuthorId());
		conversationModel.setLatestAuthorName(iYWConversationModel.getLatestAuthorName());
		conversationModel.setContent(iYWConversationModel.getLatestContent());
		conversationModel.setMessageTime(iYWConversationModel.getLatestMsgTime());
		conversationModel.setLastestMessage(iYWConversationModel.getLatestMessage());
		conversationModel.setUnReadCount(iYWConversationModel.getUnreadCount());
		conversationModel.setMsgReadTimeStamp(iYWConversationModel.getMsgReadTimeStamp());
		conversationModel.setSetTopTime(iYWConversationModel.getSetTopTime());
		conversationModel.setUserIds(iYWConversationModel.getEServiceUserIds());
		return conversationModel;
	}





	@Override
	public void insertHistoryMessagesToDB(final List<IYWMessageModel> list, final IWxCallback callback) {
		if (list == null || list.size() == 0) {
			return;
		}
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... voids) {
				ContentValues[] cva = new ContentValues[list.size()];
				int i = 0;
				Message message;
				List<String[]> args = new ArrayList<>(list.size());

				for (IYWMessageModel iYWMessageModel : list) {
					if (iYWMessageModel instanceof Message) {
						message = (Message) iYWMessageModel;
					} else {
						message = iYWMessageModelToMessage(iYWMessageModel);
					}
					if(message != null) {
						cva[i++] = message.getContentValues();
						args.add(new String[] {String.valueOf(message.getID())});
					}
				}
				if (mWxAccount == null) {
					return false;
				}
				WxLog.d(TAG, "start insertHistoryMessagesToDB");
				DataBaseUtils.replaceValue(IMChannel.getApplication(),
						Constract.Messages.CONTENT_URI, mWxAccount.getLid(),
						cva);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean aBoolean) {
				super.onPostExecute(aBoolean);
				if (callback != null) {
					if (aBoolean) {
						callback.onSuccess();
					} else {
						callback.onError(0, "初始化为完成，account为空，请稍后再调用该方法！");
					}
				}

			}
		}.execute();
	}

	/**
	 * Copies the common fields, builds the author id from the author's appKey prefix plus the user
	 * id, then fills the subtype-specific fields. Returns null for a null model or when the body
	 * does not match the subtype.
	 */
	private Message iYWMessageModelToMessage(IYWMessageModel iYWMessageModel) {
		if (iYWMessageModel == null) {
			return null;
		}
		int msgType = iYWMessageModel.getSubType();

		YWMessageBody body;
		boolean ret;
		Message message = new Message();
		message.setMsgId(iYWMessageModel.getMsgId());
		message.setConversationId(iYWMessageModel.getConversationId());
		message.setSubType(iYWMessageModel.getSubType());
		message.setAtFlag(iYWMessageModel.getAtFlag());
		message.setContent(iYWMessageModel.getContent());
		message.setTime(iYWMessageModel.getTime());
		message.setHasSend(iYWMessageModel.getHasSend());
		message.setMsgReadStatus(iYWMessageModel.getMsgReadStatus());
		message.setAuthorId(AccountInfoTools.getPrefix(iYWMessageModel.getAuthorAppkey())
				+ iYWMessageModel.getAuthorUserId());
		message.setAuthorName(iYWMessageModel.getAuthorUserName());
		message.setIsLocal(iYWMessageModel.getIsLocal());
		message.setNeedSave(iYWMessageModel.getNeedSave());

		body = iYWMessageModel.getMessageBody();
		ret = setMessageBoyd(msgType, body, message);
		if (!ret) {
			return null;
		}
		return (Message) message;
	}

	/**
	 * Fills fields by subtype after checkMessageBody passes; a subtype with no case here keeps
	 * only the common fields already copied.
	 */
	private boolean setMessageBoyd(int msgType, YWMessageBody body, Message message) {
		if (!checkMessageBody(msgType, body)) {
			return false;
		}
		switch (msgType) {
			case 1:
			case 4:
			case 6:
				YWImageMessageBody imageMsgBody = (YWImageMessageBody) body;
				message.setWidth(imageMsgBody.getWidth());
				message.setHeight(imageMsgBody.getHeight());
				// Only the thumbnail URL is stored as the preview.
				message.setPreviewUrl(imageMsgBody.getContent(YWEnum.ShowImageResolutionType.THUMNAIL_IMAGE));
				message.setMimeType(imageMsgBody.getMimeType());
				setFileMessageBody(body, message);
				break;
			case 2:
				YWAudioMessageBody audioMsgBody = (YWAudioMessageBody) body;
				message.setPlayTime(audioMsgBody.getPlayTime());
				message.setHasRead(audioMsgBody.getHasRead());
				// The audio MIME type is always "amr", whatever the body reports.
				message.setMimeType("amr");
				setFileMessageBody(body, message);
				break;
			case 3:
				YWVideoMessageBody videoMsgBody = (YWVideoMessageBody) body;
				message.setPlayTime(videoMsgBody.getPlayTime());
				message.setWidth(videoMsgBody.getWidth());
				message.setHeight(videoMsgBody.getHeight());
				message.setPreviewUrl(videoMsgBody.getFramePic());
				message.setHasRead(videoMsgBody.getHasRead());
				setFileMessageBody(body, message);
				break;
			case 8:
				YWGeoMessageBody geoMsgBody = (YWGeoMessageBody) body;
				message.setLatitude(geoMsgBody.getLatitude());
				message.setLongitude(geoMsgBody.getLongitude());
				// The address overwrites the content copied from the model earlier.
				message.setContent(geoMsgBody.getAddress());
				break;
			case 17:
			case 66:
				// Custom subtypes keep their body object unchanged.
				message.setMessageBody(body);
				break;
		}
		return true;
	}

	/**
	 * Requires the body class that setMessageBoyd will cast to for subtypes 1, 2, 3, 4, 6 and 8;
	 * other subtypes always pass. A mismatch throws in debug builds and in others is logged, with
	 * false returned.
	 */
	private boolean checkMessageBody(int msgType, YWMessageBody body) {
		boolean isValid = true;
		if (msgType == 1
				|| msgType == 4
				|| msgType == 6) {
			if (!(body instanceof YWImageMessageBody)) {
				isValid = false;
			}
		} else if (msgType == 2) {
			if (!(body instanceof YWAudioMessageBody)) {
				isValid = false;
			}
		} else if (msgType == 3) {
			if (!(body instanceof YWVideoMessageBody)) {
				isValid = false;
			}
		} else if (msgType == 8) {
			if (!(body instanceof YWGeoMessageBody)) {
				isValid = false;
			}
		}
		if (!isValid) {
			RuntimeException e = new RuntimeException("messageBody类型错误，请确保消息类型与messageBody类型一一对应，msgType = " + msgType);
			if (SysUtil.isDebug()) {
				throw e;
			} else {
				WxLog.e(TAG, e.toString(), e);
			}
		}
		return isValid;
	}

	/**
	 * The cast requires the image, audio or video body to also be a YWFileMessageBody; content
	 * here replaces the content copied from the model.
	 */
	private void setFileMessageBody(YWMessageBody body, Message message) {
		YWFileMessageBody fileMsgBody = (YWFileMessageBody) body;
		message.setContent(fileMsgBody.getContent());
		message.setDownloadProgress(fileMsgBody.getDownloadProgress());
		message.setHasDownload(fileMsgBody.getDownloadState());
		message.setFileSize(fileMsgBody.getFileSize());
	}

    @Override
    public void updateConversationPositionInCvsList(YWConversation conversation) {
        ConversationManager conversationManager = (ConversationManager) mWxAccount.getConversationManager();
        if (conversationManager != null) {
            ConversationListModel conversationListModel = conversationManager.getConversationListModel();
            if (conversationListModel != null) {
                conversationListModel.updateConversationPosition((Conversation) conversation);
            }
        }
    }

	@Override
	public void addMiscMsgListener(IYWMiscMsgListener listener) {
		if (listener != null) {
			WxLog.i(TAG, "addMiscMsgListener");
			if(mWxAccount != null){
				mWxAccount.getConversationManager().addMiscMsgListener(listener);
			}
			mCachedMiscMsgListener.add(listener);
		}
	}

	@Override
	public void removeMiscMsgListener(IYWMiscMsgListener listener) {
		if (listener != null) {
			WxLog.i(TAG, "removeMiscMsgListener");
			if(mWxAccount != null){
				mWxAccount.getConversationManager().removeMiscMsgListener(listener);
			}
			mCachedMiscMsgListener.remove(listener);
		}
	}
}
