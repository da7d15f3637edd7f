/*
 * Holds an account's tribes in memory in two lists chosen by cache type (1 goes to the current
 * list, any other value to the quit list), plus an LRU map of in-tribe nicknames. initTribe loads
 * both lists from the tribes content provider, and addItem/removeItem keep each tribe id in at
 * most one list. getCacheNick answers from the nick map; on a miss it posts a GetNickTask to the
 * main thread. That task reads the local tribe-users table and falls back to ITribeManager's
 * server lookup, then stores what it finds and passes it to the caller's callback.
 */
package com.alibaba.mobileim.lib.presenter.contact.cache;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.tribe.WXTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.WxTribe;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.cache.ContactsCache;
import com.alibaba.mobileim.gingko.presenter.tribe.ITribeManager;
import com.alibaba.mobileim.lib.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.TribesConstract;
import com.alibaba.mobileim.utility.IMLRUMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TribeCache {

	private EgoAccount mWxContext;
	private List<WxTribe> cacheList = new ArrayList<WxTribe>();//当前群列表
	private List<WxTribe> cacheQuitList = new ArrayList<WxTribe>();//已经退出过的群列表
	/**
	 * Keys are the tribe id concatenated with the user id, e.g. tribe 12 and user "abc" give
	 * "12abc"; at most 200 entries are kept.
	 */
	private Map<String, String> nickCache = new IMLRUMap<String, String>(200);//群内的用户昵称缓存
	/**
	 * Main-thread handler; task creation and execution, and writes from saveNewNick, are all
	 * posted here.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private ContactsCache mContactCache;
	private ITribeManager mTribeManager;
	/**
	 * Number of GetNickTasks started but not yet finished; it is changed only on the main thread,
	 * in start and onPostExecute.
	 */
	private int mGetNickTaskCount = 0;

	public TribeCache(EgoAccount context, ContactsCache contactCache,ITribeManager tribeManager) {
		mWxContext = context;
		mContactCache = contactCache;
		mTribeManager = tribeManager;
	}

	/**
	 * Searches the current list first and the quit list only on a miss; returns null if the id is
	 * in neither.
	 */
	public WxTribe getItem(long mid) {
		WxTribe model = null;
		int i = 0;
		for (int size = cacheList.size(); i < size; i++) {
			WxTribe tmpU = cacheList.get(i);
			if (mid == tmpU.getTribeId()) {
				model = tmpU;
				break;
			}
		}
		if (model == null) {
			for (int j = 0, jsize = cacheQuitList.size(); j < jsize; j++) {
				WxTribe tmpU = cacheQuitList.get(j);
				if (mid == tmpU.getTribeId()) {
					model = tmpU;
					break;
				}
			}
		}
		return model;
	}

	/**
	 * Removing first means a tribe re-added with a changed cache type moves between lists instead
	 * of being duplicated.
	 */
	public synchronized void addItem(WxTribe model) {
		removeItem(model.getTribeId());
		if (model.getCacheType() == 1) {
			cacheList.add(model);
		} else {
			cacheQuitList.add(model);
		}
	}

	/**
	 * Looks in the quit list only if the id was not in the current list; returns the removed tribe
	 * or null.
	 */
	public synchronized WxTribe removeItem(long tid) {
		WxTribe tmpTribe = null;
		for (WxTribe tribe : cacheList) {
			if (tribe.getTribeId() == tid) {
				tmpTribe = tribe;
				break;
			}
		}
		if (tmpTribe != null) {
			cacheList.remove(tmpTribe);
		}else{
			for(WxTribe tribe : cacheQuitList){
				if(tribe.getTribeId() == tid){
					tmpTribe = tribe;
					break;
				}
			}
			if(tmpTribe != null){
				cacheQuitList.remove(tmpTribe);
			}
		}
		return tmpTribe;
	}

	/**
	 * Returns the field itself, so the caller sees, and can alter, later changes.
	 */
	public List<WxTribe> getCacheList() {
		return cacheList;
	}

	/**
	 * 异步从数据库中读取用户的昵称用户缓存
	 * 
	 * @param userId
	 */
	private void asyncReadUserNick(final String userId, final long tid, final IWxCallback callback) {
		// With no account or an empty user id nothing is started, and the callback is never
		// called.
		if (mWxContext == null || TextUtils.isEmpty(userId)) {
			return;
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				GetNickTask task = new GetNickTask(TribeCache.this, mWxContext.getID(),
						userId, tid,callback);
				task.start();
			}
		});
	}

	/**
	 * Holds the cache and the callback weakly so a pending task does not keep them alive; if the
	 * callback is collected, a found nick is still cached but not delivered.
	 */
	private static class GetNickTask extends AsyncTask<String, Void, String> {
		private WeakReference<IWxCallback> callback;
		private String currentUserId;//当前的userId
		private String targetUserId;//目标的userId
		private long tribeId;
		private WeakReference<TribeCache> tribeCacheWeakReference;

		public GetNickTask(TribeCache tribeCache, String currentUserId, String targetUserId, long tribeId,
						   IWxCallback callback) {
			this.currentUserId = currentUserId;
			this.targetUserId = targetUserId;
			this.tribeId = tribeId;
			this.callback = new WeakReference<IWxCallback>(callback);
			this.tribeCacheWeakReference = new WeakReference<TribeCache>(tribeCache);
		}

		public void start() {
			final TribeCache tribeCache = tribeCacheWeakReference.get();
			if (tribeCache != null) {
				// Refuses a new lookup once the count is above 5, so at most 6 run at once; a
				// refused request never calls its callback.
				if (tribeCache.mGetNickTaskCount > 5) {
					if (IMChannel.DEBUG) {
						String logInfo = "getTribeNickTask exceed max count=" + tribeCache.mGetNickTaskCount;
						WxLog.w("TribeCache", logInfo);
					}
					return;
				}
				tribeCache.mGetNickTaskCount++;
				// The argument is ignored by doInBackground.
				execute("");
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays empty when no row matches; errors are swallowed, except that in debug builds
			// they are rethrown.
			String result = "";
			Cursor cursor = null;
			try {

				cursor = DataBaseUtils.doContentResolverQueryWrapper(IMChannel.getApplication(),
						TribesConstract.TribeUsers.CONTENT_URI, currentUserId, null,
						"tribe_id=? and user_id=?",
						new String[]{String.valueOf(tribeId), targetUserId}, null);

				if (cursor != null && cursor.moveToFirst()) {
					result = cursor.getString(cursor
							.getColumnIndex("user_tribe_nick"));
				}
			} catch (Exception e) {
				if (IMChannel.DEBUG) {
					throw e;
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			final TribeCache tribeCache = tribeCacheWeakReference.get();
			if (tribeCache != null) {
				tribeCache.mGetNickTaskCount--;
				// A local hit is cached and delivered; an empty result triggers a server lookup
				// for this one user.
				if (!TextUtils.isEmpty(result)) {
					tribeCache.nickCache.put(tribeId + targetUserId, result);
					if (callback.get() != null) {
						callback.get().onSuccess(result);
					}
				} else {
					List<String> userIds = new ArrayList<String>();
					userIds.add(targetUserId);
					tribeCache.mTribeManager.getTribeMemberNickFromServer(tribeId, userIds, new IWxCallback() {
						@Override
						public void onSuccess(Object... result) {
							if (result != null && result.length > 0) {
								List<WXTribeMember> members = (List<WXTribeMember>) result[0];
								// A nick is accepted only when exactly one member comes back and
								// the nick is non-empty and differs from the short user id;
								// otherwise neither onSuccess nor onError reaches the caller.
								if (members.size() == 1) {
									WXTribeMember member = members.get(0);
									if (!TextUtils.isEmpty(member.getTribeNick())
											&& !member.getTribeNick().equals(AccountUtils.getShortUserID(targetUserId))) {
										// Stored under the uid the server returned, through
										// saveNewNick, so the map write happens in a later
										// main-thread post.
										tribeCache.saveNewNick(member.getUid(), tribeId, member.getTribeNick());

										if (callback.get() != null) {
											callback.get().onSuccess(member.getTribeNick());
										}
									}
								}
							}
						}

						@Override
						public void onError(int code, String info) {
							if (callback.get() != null) {
								callback.get().onError(code, info);
							}
						}

						@Override
						public void onProgress(int progress) {
						}
					});
				}
			}
		}

	}

	/**
	 * Returns null on a miss and starts the async load, whose result arrives through the callback.
	 * If the cached nick equals the short user id (ignoring case), the contact's show name is
	 * returned instead, and the cached value is left unchanged.
	 */
	public String getCacheNick(String targetUserId, long tribeId, IWxCallback callback) {
		String tribeNick = nickCache.get(tribeId + targetUserId);
		if (tribeNick == null) {
			asyncReadUserNick(targetUserId, tribeId, callback);
		} else if (tribeNick.equalsIgnoreCase(AccountUtils.getShortUserID(targetUserId)) && mContactCache != null) {
			IContact contact = mContactCache.getItem(targetUserId);
			if (contact != null) {
				tribeNick = contact.getShowName();
			}
		}
		return tribeNick;
	}

	/**
	 * Empty nicks are ignored; the write is posted, so it has not happened yet when this method
	 * returns.
	 */
	public void saveNewNick(final String userId, final long tribeId, final String nick) {
		if (!TextUtils.isEmpty(nick)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					nickCache.put(tribeId + userId, nick);
				}
			});
		}
	}

	/**
	 * Clears both lists first, so each call replaces the cache. Returns true only if at least one
	 * tribe has cache type 1; a null cursor leaves both lists empty and returns false. Query
	 * errors propagate after the cursor is closed.
	 */
	public boolean initTribe(Context context, EgoAccount wxContext) {
		cacheList.clear();
		cacheQuitList.clear();
		Cursor cursor = null;
		try {
			cursor = DataBaseUtils.doContentResolverQueryWrapper(context,
					TribesConstract.Tribes.CONTENT_URI, wxContext.getID(),
					null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					WxTribe tribe = new WxTribe();
					tribe.setTribe(cursor);
					if(tribe.getCacheType() == 1){
						cacheList.add(tribe);
					}else{
						cacheQuitList.add(tribe);
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return !cacheList.isEmpty();
	}

	/**
	 * Returns the live LRU map, not a copy.
	 */
	public Map<String, String> getTribeNickCache() {
		return nickCache;
	}

}
