/*
 * Puts avatar bitmaps on ImageViews for contacts, tribes, conversations and plain paths, using a
 * shared in-memory bitmap cache and default heads while missing images load in the background.
 * Each setter resolves a contact, normalizes its avatar path and looks it up in the cache. A hit
 * is shown directly, or as a grayscale copy cached under the path plus "_offline" when the contact
 * counts as offline. A miss shows a default head and starts an IMAsyncLoadImageViewTask. Binding
 * also fills noHeadSet with ids whose profile needs refreshing and onlineSet with prefixed online
 * ids, which loadAyncHead later hands to IMAdapterRefreshUtils, so it belongs after a pass of
 * setHeadView calls.
 */
package com.alibaba.mobileim.kit.contact;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.AspectHeadImage;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactWithOnlineInfo;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.kit.common.IMAdapterRefreshUtils;
import com.alibaba.mobileim.kit.common.IMAsyncLoadImageViewTask;
import com.alibaba.mobileim.kit.common.IMUtility;
import com.alibaba.mobileim.kit.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.IMImageUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.thread.priority.WxDefaultExecutorService;
import com.alibaba.wxlib.util.SysUtil;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The round-rect radius and round-rect flag used by setImageResource and the load tasks come from
 * the AspectHeadImage base.
 */
public class ContactHeadLoadHelper extends AspectHeadImage {
	/**
	 * Passed with noHeadSet on every refresh call to IMAdapterRefreshUtils; this class never reads
	 * or writes it itself.
	 */
	private Set<String> isLoadingInfoSet = new HashSet<String>();// 正在获取用户信息
	/**
	 * Filled with contact lids when an avatar path is empty and the contact asks for a server
	 * request, or when addForceUpdate finds a profile older than a day; insertion order is kept.
	 */
	private Set<String> noHeadSet;// 没有Head信息的用户
	/**
	 * Holds prefix plus user id for contacts bound as online; only sent for a status refresh when
	 * gray-head status is enabled and the set is non-empty.
	 */
	private Set<String> onlineSet;// 在线用户
	private Activity mContext;
	private IWwAsyncBaseAdapter mAdapter;
	private IMBitmapCache cache;//头像缓存
	/**
	 * Stays 0 until setMaxVisible is called and is only forwarded to refreshAdapterWwUser.
	 */
	private int maxVisibleCount;
	private Bitmap defaultHead;//默认头像
	private Bitmap defaultTribeHead;//默认群头像
	private Bitmap defaultRoomHead;//默认聊天室头像
	private static final String TAG = "ContactHeadLoadHelper";
	/**
	 * Both flags are read from the global SDK config once, when the instance is created.
	 */
	private boolean mNeedCompress = YWAPI.getYWSDKGlobalConfig().enableCompressContactHead();
	private boolean mEnableShowOnlineStatus = YWAPI.getYWSDKGlobalConfig().enableShowOnlineStatusByGrayHead();
	private YWIMKit mIMKit;
	private int shapeType;
	private int radius;
	private BaseAdvice advice1 = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_POINTCUT, this);
	private BaseAdvice baseAdviceUI = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, this);

	/**
	 * A shapeType of 2 selects one cache instance and any other value selects another; the three
	 * default heads are taken from that same cache. mIMKit is left null here and set by the public
	 * constructors.
	 */
	private ContactHeadLoadHelper(Activity context, IWwAsyncBaseAdapter adapter , int shapeType , int radius ){
		mContext = context;
		mAdapter = adapter;
		if (shapeType == 2) {
			cache = IMBitmapCache.getInstance(4);
		} else {
			cache = IMBitmapCache.getInstance(3);
		}
		defaultHead = cache.getDefaultHead(true);
		defaultTribeHead = cache.getDefaultTribeHead(true);
		defaultRoomHead = cache.getDefaultRoomHead();
		noHeadSet = new LinkedHashSet<String>();
		onlineSet = new LinkedHashSet<String>();
		this.shapeType = shapeType;
		this.radius= radius;
	}

	/**
	 * Fixes shapeType 2 and radius 0, so load tasks skip the shapeType 1 branch and use the base
	 * class round-rect settings.
	 */
	public ContactHeadLoadHelper(Activity context, IWwAsyncBaseAdapter adapter,UserContext userContext) {
		this(context, adapter, 2, 0);
		mIMKit = (YWIMKit) YWAPI.getIMKitInstance(userContext.getShortUserId(), userContext.getAppkey());
	}

	public ContactHeadLoadHelper(Activity context,UserContext userContext, IWwAsyncBaseAdapter adapter, int shapeType, int radius ){
		this(context, adapter, shapeType, radius);
		mIMKit = (YWIMKit) YWAPI.getIMKitInstance(userContext.getShortUserId(), userContext.getAppkey());
	}
	/**
	 * The adapter may be null, so the refresh is skipped rather than throwing.
	 */
	private Runnable mRefreshRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(mAdapter != null){
				mAdapter.notifyDataSetChangedWithAsyncLoad();
			}
		}
	};

	/**
	 * Only success triggers an adapter refresh; errors and progress are ignored, so a failed
	 * status request leaves the list as it was.
	 */
	private IWxCallback mRefreshCallback = new IWxCallback() {
		
		@Override
		public void onSuccess(Object... result) {
			mRefreshRunnable.run();
		}
		
		@Override
		public void onProgress(int progress) {
			
		}
		
		@Override
		public void onError(int code, String info) {
		}
	};

	/**
	 * Requires mIMKit to be set. Profile refresh always runs for the collected noHeadSet. The
	 * online-status refresh runs only when the feature is on and at least one online id was
	 * collected, and its success refreshes the adapter through mRefreshCallback.
	 */
	public void loadAyncHead(){
		IMAdapterRefreshUtils.refreshAdapterWwUser(mIMKit.getUserContext(), noHeadSet, isLoadingInfoSet, mAdapter, mContext, maxVisibleCount);
		if(mEnableShowOnlineStatus && onlineSet.size()> 0){
			IMAdapterRefreshUtils.refreshAdapterOnlineStatus(onlineSet, 10, mIMKit.getUserContext().getIMCore().getWXContactManager(), mRefreshCallback); 
		}
	}

	/**
	 * Refreshes only the heads collected in noHeadSet and reports to the caller's callback instead
	 * of refreshing the adapter.
	 */
	public void loadAsyncHead(IWxCallback callback){
		IMAdapterRefreshUtils.refreshAdapterHead(noHeadSet, isLoadingInfoSet, callback, mIMKit.getIMCore().getWXContactManager(), mContext, 5); 
	}
	
	
	/**
	 * Online status 0 counts as online. The id is added to onlineSet before the contact lookup, so
	 * it is queued even when no profile is found. Lookup tries the profile info first and then the
	 * WX contact manager by long user id, and only the found contact's avatar path is used.
	 */
	public void setHeadView(ImageView headView, IYWContactWithOnlineInfo contactWithOnlineInfo) {
		String contactId = contactWithOnlineInfo.getUserId();
		boolean isOnLine;
		if(contactWithOnlineInfo.getOnlineStatus() == 0){
			isOnLine = true;
		}
		else{
			isOnLine = false;
		}
		String appKey = contactWithOnlineInfo.getAppKey();
		if (!TextUtils.isEmpty(contactId)) {
			if(isOnLine){
				String prefix = AccountInfoTools.getPrefix(appKey);
				onlineSet.add(prefix + contactId);
			}
			IYWContact contact = IMUtility.getContactProfileInfo(mIMKit.getUserContext(), contactId, appKey);
			if (contact != null){
				setOnlineHeadView(headView, contactWithOnlineInfo, contact.getAvatarPath());
			} else {
				WxLog.w(TAG, "contact null");
				String longUserId = AccountInfoTools.getLongUserId(appKey,contactId);
				contact = mIMKit.getIMCore().getWXContactManager().getContact(longUserId);
				if (contact != null)
					setOnlineHeadView(headView, contactWithOnlineInfo, contact.getAvatarPath());
				else {
					headView.setImageBitmap(defaultHead);
				}
			}
		} else {
			headView.setImageBitmap(defaultHead);
		}
	}
	
	
	/**
	 * Same flow as the online-info variant, but the fallback looks the contact up by short id. The
	 * isOnLine flag given here can still be overridden inside setOnlineHeadView.
	 */
	public void setHeadView(ImageView headView, String contactId,String appKey, boolean isOnLine){
		if (!TextUtils.isEmpty(contactId)) {
			if(isOnLine){
				String prefix = AccountInfoTools.getPrefix(appKey);
				onlineSet.add(prefix + contactId);
			}
			IYWContact contact = IMUtility.getContactProfileInfo(mIMKit.getUserContext(), contactId, appKey);
			if (contact != null){
				setOnlineHeadView(headView, contact, isOnLine);
			} else {
				WxLog.w(TAG, "contact null");
				contact = mIMKit.getIMCore().getContactManager().getWXIMContact(contactId);
				if (contact != null)
					setOnlineHeadView(headView, contact, isOnLine);
				else {
					headView.setImageBitmap(defaultHead);
				}
			}
		} else {
			headView.setImageBitmap(defaultHead);
		}
	}
	
	/**
	 * Skips the profile lookup and uses the supplied contact, falling back to a lookup by id only
	 * when it is null.
	 */
	public void setHeadView(ImageView headView, String contactId, String appKey, boolean isOnLine, IYWContact contact) {
		if (!TextUtils.isEmpty(contactId)) {
			if (isOnLine) {
				String prefix = AccountInfoTools.getPrefix(appKey);
				onlineSet.add(prefix + contactId);
			}
			if (contact != null)
				setOnlineHeadView(headView, contact, isOnLine);
			else {
				WxLog.w(TAG, "contact null");
				contact = mIMKit.getIMCore().getContactManager().getWXIMContact(contactId);
				if (contact != null)
					setOnlineHeadView(headView, contact, isOnLine);
				else {
					headView.setImageBitmap(defaultHead);
				}
			}
		} else {
			headView.setImageBitmap(defaultHead);
		}
	}
	
	/**
	 * P2P and SHOP conversations go through the contact path with isOnLine true; the shown state
	 * is then decided by login state and contact status. For a tribe, a cached icon is grayed
	 * while login is idle. Any other conversation type leaves the view unchanged.
	 */
	public void setHeadView(ImageView headView, YWConversation conversation) {
		if (conversation.getConversationType() == YWConversationType.P2P || conversation.getConversationType() == YWConversationType.SHOP){
			IYWContact contact = ((YWP2PConversationBody) conversation.getConversationBody()).getContact();
			setHeadView(headView, contact.getUserId(),contact.getAppKey(), true);
		} else if (conversation.getConversationType() == YWConversationType.Tribe){
			YWTribeConversationBody body = (YWTribeConversationBody) conversation.getConversationBody();
			YWTribe tribe = body.getTribe();
			if (!TextUtils.isEmpty(tribe.getTribeIcon()) ) {
				Bitmap memBitmap = cache.get(tribe.getTribeIcon());
				if (memBitmap != null){
					if (mIMKit.getIMCore().getLoginState() == YWLoginState.idle) {
						memBitmap = getOfflineHead(tribe.getTribeIcon(), memBitmap);
					}
					headView.setImageBitmap(memBitmap);
				} else {
					headView.setImageBitmap(defaultTribeHead);
					executeLoadImageTask(headView, tribe.getTribeIcon());
				}
			} else {
				headView.setImageBitmap(defaultTribeHead);
			}
		}
	}
	
	/**
	 * Starts no load: on a cache miss it shows the tribe or room default by tribe type, so the
	 * icon only appears once some other path has cached it.
	 */
	public void setHeadView(ImageView headView, YWTribe tribe) {
		if (!TextUtils.isEmpty(tribe.getTribeIcon())) {
			Bitmap memBitmap = cache.get(tribe.getTribeIcon());
			if (memBitmap != null) {
				headView.setImageBitmap(memBitmap);
			} else if (tribe.getTribeType() == YWTribeType.CHATTING_TRIBE) {
				headView.setImageBitmap(defaultTribeHead);
			}else{
				headView.setImageBitmap(defaultRoomHead);
			}
		} else {
			if (tribe.getTribeType() == YWTribeType.CHATTING_TRIBE) {
				headView.setImageBitmap(defaultTribeHead);
			}else{
				headView.setImageBitmap(defaultRoomHead);
			}
		}
	}
	
	public void setRoomDefaultHeadView(ImageView headView) {
		headView.setImageBitmap(defaultRoomHead);
	}

	public void setTribeDefaultHeadView(ImageView headView) {
		headView.setImageBitmap(defaultTribeHead);
	}

	public void setDefaultHeadView(ImageView headView) {
		headView.setImageBitmap(defaultHead);
	}

	
	private void setNormalHeadView(ImageView headView, IYWContact contact) {
		if (contact != null) {
			String path = contact.getAvatarPath();
			if (TextUtils.equals(path, "http://img.cdn.example/default-head-old.jpg")) {
				path = "http://img.cdn.example/default-head-new.png";
			}
			if (!TextUtils.isEmpty(path)) {
				Bitmap memBitmap = cache.get(path);
				if (memBitmap != null) {
					headView.setImageBitmap(memBitmap);
				} else {
					headView.setImageBitmap(defaultHead);
					executeLoadImageTask(headView, path);
				}
				if (contact instanceof IWxContact)
					addForceUpdate((IWxContact) contact);
			} else {
				handleHeadLoadWhenPathEmpty(headView, contact);
			}
		} else {
			headView.setImageBitmap(defaultHead);
		}
	}

	/**
	 * Only an IWxContact can be shown as offline here; any other contact type is treated as
	 * online.
	 */
	public void setOnlineHeadView(ImageView headView, IYWContact contact) {
		if (contact != null) {
			String path = contact.getAvatarPath();
			if (TextUtils.equals(path, "http://img.cdn.example/default-head-old.jpg")) {
				path = "http://img.cdn.example/default-head-new.png";
			}
			if (!TextUtils.isEmpty(path)) {
				Bitmap memBitmap = cache.get(path);
				boolean isOnline = true;
				if(contact instanceof IWxContact){
					IWxContact wxContact = (IWxContact) contact;
					int onlineStatus = wxContact.getOnlineStatus();
					if(onlineStatus == 0){
						isOnline = true;
					}else{
						isOnline = false;
					}
				}
				handleOnlineHeadLoad(headView, contact, path, memBitmap, isOnline);
			}else {
				handleHeadLoadWhenPathEmpty(headView, contact);
			}
		}else {
			headView.setImageBitmap(defaultHead);
		}
	}

	/**
	 * The lid is queued only when the contact reports that a server request is needed; the default
	 * head is always shown.
	 */
	private void handleHeadLoadWhenPathEmpty(ImageView headView, IYWContact contact) {
		if(contact instanceof IWxContact){
			IWxContact wxContact = (IWxContact) contact;
			if(wxContact.isNeedRequestServer())
				noHeadSet.add(wxContact.getLid());
		}
		headView.setImageBitmap(defaultHead);
	}

	/**
	 * Takes the path as a parameter because the avatar came from a separately looked-up contact,
	 * not from contactWithOnlineInfo.
	 */
	private void setOnlineHeadView(ImageView headView, IYWContactWithOnlineInfo contactWithOnlineInfo, String path) {
		if (contactWithOnlineInfo != null) {
			if (TextUtils.equals(path, "http://img.cdn.example/default-head-old.jpg")) {
				path = "http://img.cdn.example/default-head-new.png";
			}
			if (!TextUtils.isEmpty(path)) {
				Bitmap memBitmap = cache.get(path);
				handleOnlineHeadLoad(headView, contactWithOnlineInfo, path, memBitmap);
			}else {
				handleHeadLoadWhenPathEmpty(headView, contactWithOnlineInfo);
			}
		}else {
			headView.setImageBitmap(defaultHead);
		}
	}

	/**
	 * Online state is decided in priority order: idle login forces offline; otherwise an
	 * IWxContact's own status (0 is online); otherwise, if gray heads are enabled, the status of
	 * the WX contact with the same user id; otherwise the caller's flag stands.
	 */
	private void setOnlineHeadView(ImageView headView, IYWContact contact, boolean isOnline) {
		if (contact != null) {
			String path = contact.getAvatarPath();
			if (TextUtils.equals(path, "http://img.cdn.example/default-head-old.jpg")) {
				path = "http://img.cdn.example/default-head-new.png";
			}
			if (!TextUtils.isEmpty(path)) {
				Bitmap memBitmap = cache.get(path);
				if (mIMKit != null && mIMKit.getIMCore().getLoginState() == YWLoginState.idle) {
					// 未登录时一律显示离线头像
					isOnline = false;
				} else if(contact instanceof IWxContact){
					IWxContact wxContact = (IWxContact) contact;
					int onlineStatus = wxContact.getOnlineStatus();
					if(onlineStatus == 0){
						isOnline = true;
					}else{
						isOnline = false;
					}
				} else if (mEnableShowOnlineStatus) {
					IWxContact wxContact = (IWxContact) mIMKit.getIMCore().getContactManager().getWXIMContact(contact.getUserId());
					if (wxContact != null) {
						int onlineStatus = wxContact.getOnlineStatus();
						if(onlineStatus == 0){
							isOnline = true;
						}else{
							isOnline = false;
						}
					}
				}
				handleOnlineHeadLoad(headView, contact, path, memBitmap, isOnline);
			}else {
				handleHeadLoadWhenPathEmpty(headView, contact);
			}
		}else {
			headView.setImageBitmap(defaultHead);
		}
	}

	/**
	 * Status comes from the online-info object itself. The grayscale copy is cached under the path
	 * plus "_offline" (for example "a.png" becomes "a.png_offline"), so the conversion runs once
	 * per path while it stays cached.
	 */
	private void handleOnlineHeadLoad(ImageView headView, IYWContactWithOnlineInfo contactWithOnlineInfo, String path, Bitmap memBitmap) {
		boolean isOnline;
		if(contactWithOnlineInfo.getOnlineStatus() == 0){
			isOnline = true;
		}else{
			isOnline = false;
		}
		if (memBitmap != null) {
			if (isOnline) {
				headView.setImageBitmap(memBitmap);
			} else {
				Bitmap offlineMemBitmap = cache.get(path + "_offline");
				if (offlineMemBitmap == null) {
					offlineMemBitmap = IMAsyncLoadImageViewTask.toGrayscale(memBitmap);
					cache.save(path + "_offline", offlineMemBitmap);
				}
				headView.setImageBitmap(offlineMemBitmap);
			}
		} else {
			headView.setImageBitmap(defaultHead);
			executeLoadOnlineImageTask(headView, isOnline, path);
		}
		if (contactWithOnlineInfo instanceof IWxContact)
			addForceUpdate((IWxContact) contactWithOnlineInfo);
	}

	/**
	 * The logged-in user is matched on both short user id and app key.
	 */
	private void handleOnlineHeadLoad(ImageView headView, IYWContact contact, String path, Bitmap memBitmap, boolean isOnline) {
		boolean isLoginUser;
		if (contact.getUserId().equals(mIMKit.getUserContext().getShortUserId())
				&& mIMKit.getUserContext().getAppkey().equals(contact.getAppKey())) {
			isLoginUser = true;
		}else{
			isLoginUser = false;
		}
		// 当前登录用户登录成功时显示为在线
		if (!isOnline && isLoginUser && mIMKit.getIMCore().getLoginState() == YWLoginState.success) {
			isOnline = true;
		}
		if (memBitmap != null) {
			if (isOnline) {
				headView.setImageBitmap(memBitmap);
			} else {
				Bitmap offlineMemBitmap = getOfflineHead(path, memBitmap);
				headView.setImageBitmap(offlineMemBitmap);
			}
		} else {
			// On a cache miss the online flag goes to the load task together with the view, so the
			// task receives both.
			headView.setImageBitmap(defaultHead);
			executeLoadOnlineImageTask(headView, isOnline, path);
		}
		if (contact instanceof IWxContact)
			addForceUpdate((IWxContact) contact);
	}

	/**
	 * A defaultImage of 0 means none was given and falls back to the tribe default resource. A
	 * cached icon is grayed while login is idle.
	 */
	public void setCustomOrTribeHeadView(ImageView headView, int defaultImage, String path) {
		if (!TextUtils.isEmpty(path)) {
			Bitmap memBitmap = cache.get(path);
			if (memBitmap != null) {
				if (mIMKit != null && mIMKit.getIMCore().getLoginState() == YWLoginState.idle) {
					memBitmap = getOfflineHead(path, memBitmap);
				}
				headView.setImageBitmap(memBitmap);
			} else {
				setImageResource(headView, defaultImage);
				executeLoadImageTask(headView, path);
			}
		} else if (defaultImage != 0) {
			setImageResource(headView, defaultImage);
		} else {
			setImageResource(headView, R.drawable.aliwx_tribe_head_default);
		}
	}

	/**
	 * With a positive round-rect radius, the resource is decoded once, rounded and cached under
	 * its id as a string, and later calls reuse it. If decoding fails, the view keeps its previous
	 * image.
	 */
	public void setImageResource(ImageView headView, int resId) {
		if (getRoundRectRadius() > 0) {
			Bitmap bitmap = cache.get(String.valueOf(resId)); // 避免重复解析bitmap
			if (bitmap != null) {
				headView.setImageBitmap(bitmap);
			} else {
				bitmap = BitmapFactory.decodeResource(SysUtil.getApplication().getResources(), resId);
				if (bitmap != null) {
					bitmap = IMImageUtils.getRoundBitmap(bitmap, bitmap.getWidth() / 2, getRoundRectRadius());
					cache.save(String.valueOf(resId), bitmap);
					headView.setImageBitmap(bitmap);
				}
			}
		} else {
			headView.setImageResource(resId);
		}
	}
	
	/**
	 * Reuses the grayscale copy cached under the path plus "_offline", creating and caching it on
	 * the first miss.
	 */
	private Bitmap getOfflineHead(String path, Bitmap memBitmap) {
		Bitmap offlineMemBitmap = cache.get(path + "_offline");
		if (offlineMemBitmap == null) {
			offlineMemBitmap = IMAsyncLoadImageViewTask.toGrayscale(memBitmap);
			cache.save(path + "_offline", offlineMemBitmap);
		}
		return offlineMemBitmap;
	}

	/**
	 * More than 86400000 ms, which is 24 hours, since the last profile update, or a negative
	 * difference from a timestamp ahead of the clock, queues the lid and stamps the current time.
	 * Example: an update 25 hours ago gives 90000000, which is greater than 86400000, so the lid
	 * is queued, and a second bind right after is not queued again.
	 */
	public void addForceUpdate(IWxContact user) {
		long timeDif = System.currentTimeMillis() - user.getLastUpdateProfile();
		if (timeDif > 86400000L || timeDif < 0) {
			noHeadSet.add(user.getLid());
			user.setLastUpdateProfile(System.currentTimeMillis());
		}
	}

	public void recycle() {
	}

	public void setMaxVisible(int count) {
		maxVisibleCount = count;
	}

	/**
	 * 执行头像的加载
	 */
	private void executeLoadImageTask(ImageView headView, String url) {
		// No new task starts while the same url is already loading, checked with the online flag
		// true. shapeType 1 uses the constructor radius, a base class round-rect request uses
		// shape 1 with the base radius, and everything else uses shape 2 without a radius.
		if (!IMAsyncLoadImageViewTask.isOnlineStatusPathInLoading(url, true, headView)) {
		    if(shapeType == 1){
		    	new IMAsyncLoadImageViewTask(cache, null, shapeType)
				.setNeedCompress(mNeedCompress).setMaxPixels(10000).setMinSideLength(100).setRoundRadius(radius).executeOnExecutor(
					WxDefaultExecutorService.getInstance().getMayBlockThreadPoolExecutor(), url);
		    }else{
			if(isNeedRoundRectHead()){
			 new IMAsyncLoadImageViewTask(cache, null, 1).setNeedCompress(mNeedCompress).setMaxPixels(10000).setMinSideLength(100)
			    .setRoundRadius(getRoundRectRadius()).executeOnExecutor(WxDefaultExecutorService.getInstance().getMayBlockThreadPoolExecutor(),url);
			}else{
			 new IMAsyncLoadImageViewTask(cache, null, 2)
		    .setNeedCompress(mNeedCompress).setMaxPixels(10000).setMinSideLength(100)
		    .executeOnExecutor(WxDefaultExecutorService.getInstance().getMayBlockThreadPoolExecutor(), url);
		   }
		 }
		}
	}

	/**
	 * 执行带在线状态加载
	 */
	private void executeLoadOnlineImageTask(ImageView headView, boolean isOnline, String iconPath) {
		// Same branching as executeLoadImageTask, but the view and the online flag are handed to
		// the task and the in-progress check uses the real online flag.
		if (!IMAsyncLoadImageViewTask.isOnlineStatusPathInLoading(iconPath, isOnline, headView)) {
			if(shapeType == 1){
		    	  new IMAsyncLoadImageViewTask(cache, headView, null, isOnline, shapeType)
                .setNeedCompress(mNeedCompress).setMaxPixels(10000).setMinSideLength(100).setRoundRadius(radius).executeOnExecutor(
					WxDefaultExecutorService.getInstance().getMayBlockThreadPoolExecutor(), iconPath);
			}else if(isNeedRoundRectHead()){
		       new IMAsyncLoadImageViewTask(cache, headView, null, isOnline, 1)
			   .setNeedCompress(mNeedCompress).setMaxPixels(10000).setMinSideLength(100)
			   .setRoundRadius(getRoundRectRadius()).executeOnExecutor(
				WxDefaultExecutorService.getInstance().getMayBlockThreadPoolExecutor(), iconPath);
		    }else{
			new IMAsyncLoadImageViewTask(cache, headView, null, isOnline, 2)
			.setNeedCompress(mNeedCompress).setMaxPixels(10000).setMinSideLength(100)
			.executeOnExecutor(WxDefaultExecutorService.getInstance().getMayBlockThreadPoolExecutor(), iconPath);
		    }
		}
	}

	/**
	 * Defaults to the online state and the standard default head.
	 */
	public void setHeadViewWithPath(ImageView headView, String avatarPath){
		setHeadViewWithPath(headView, avatarPath,null, true);
	}
	
	public void setHeadViewWithPath(ImageView headView, String avatarPath, boolean isOnLine){
		setHeadViewWithPath(headView, avatarPath,null, isOnLine);
	}
	
	/**
	 * Unlike the other setters, this does no cache lookup and places no default first when a path
	 * is given; the bitmap comes only from the load task.
	 */
	public void setHeadViewWithPath(ImageView headView, String avatarPath, Bitmap defaultBitmap, boolean isOnLine){
		if(defaultBitmap == null){
			defaultBitmap = defaultHead;
		}
		if (!TextUtils.isEmpty(avatarPath)) {
			executeLoadOnlineImageTask(headView, isOnLine, avatarPath);
		} else {
			headView.setImageBitmap(defaultBitmap);
		}
		
	}
}
