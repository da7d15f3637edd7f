/*
 * Builds and posts Android notifications for incoming IM messages, one cached handler per user id,
 * or only plays a sound and vibration while the app is in the foreground. showNotification first
 * drops messages muted by peer or tribe settings or by a CustomerNotificationAdvice. It then posts
 * work to the WxThreadHandler handler. The background path stores message, conversations and types
 * on that thread and runs pushRunnable after a 500 ms delay. pushRunnable counts unread messages,
 * builds the intent, ticker and text (advice values first, SDK defaults otherwise) and posts one
 * notification whose id is the receiver id's hash. cancelRunnable clears that shared state, and
 * recycle also unregisters the headset receiver.
 */
package com.alibaba.mobileim.kit.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;

import com.alibaba.mobileim.FeedbackAPI;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.pointcuts.notification.CustomerNotificationAdvice;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.MessageNotificationManager;
import com.alibaba.mobileim.channel.WxThreadHandler;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationBody;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.fundamental.widget.shortcutbadger.ShortcutBadger;
import com.alibaba.mobileim.gingko.model.settings.YWPeerSettingsModel;
import com.alibaba.mobileim.gingko.model.tribe.ITribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.kit.chat.TribeSystemMsgInfo;
import com.alibaba.mobileim.lib.model.message.ITribeSysMessage;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.lib.presenter.conversation.P2PConversation;
import com.alibaba.mobileim.lib.presenter.conversation.TribeConversation;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.TaskReceiverMgr;
import com.alibaba.mobileim.utility.UIUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utility.YWIMPersonalSettings;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.util.SysUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IMPushNotificationHandler implements Pointcut{

	/**
	 * Keys of the map built by getUnReadCount: KEY_WW holds the total unread message count,
	 * KEY_CVS the number of conversations that have unread messages.
	 */
	private static final String KEY_WW = "旺旺";
	private static final String KEY_CVS = "会话个数";
	/**
	 * Each showNotification call removes the pending pushRunnable before reposting it with this
	 * delay, so several messages inside the window produce a single notification for the latest
	 * one.
	 */
	private static final int NOTIFICATION_PERIOD = 500;// 延迟500ms发起通知
	private static final String TAG = "IMPushNotificationHandler";
	private UserContext mUserContext;
	private Context context;
	/**
	 * Handlers keyed by UserContext.getLongUserId; getInstance fills it and the static recycle
	 * removes entries.
	 */
	private static Map<String, IMPushNotificationHandler> sInstanceMap  = new HashMap<String, IMPushNotificationHandler>();
	
	public static final int TYPE_DEFAULT = 0;

	private static String slaunchClassName;
	private TribeSystemMsgInfo tribeSystemMsgInfo;
	private List<YWConversation> conversations;
	private NotificationManager nm;
	private YWMessage message;
	private IYWContactService contactService;
	private YWAccountType mAccountType;
	/**
	 * Alternating off/on durations in milliseconds; used by Notification.Builder and by
	 * Vibrator.vibrate with repeat -1, so the pattern plays once.
	 */
	private static final long[] vibrateLong = { 100, 250, 100, 500 };
	/**
	 * Its hashCode is the notification id and the PendingIntent request code. pushRunnable calls
	 * hashCode with no empty check, so setMsgReceiverId has to be called before a notification is
	 * pushed.
	 */
	private String mMsgReceiverId;
	/**
	 * When non-null, each posted notification also makes this service foreground, and
	 * cancelNotifyInternal stops it again.
	 */
	private Service sService;
	private INotificationSetting notificationSetting;
	private YWConversation mConversation;
	private MediaPlayer mediaPlayer;
	private Vibrator vibrator;
	private AudioManager audioManager;
	/**
	 * Set only once initAdvice returns a non-null advice, so a failed lookup is retried on the
	 * next showNotification.
	 */
	private boolean adviceInited;
	private Advice baseAdvice;
	/**
	 * While the app is in the foreground, false means only a sound and vibration are played; true
	 * makes the foreground case post a real notification too.
	 */
	private boolean needShowNotification;
	private YWConversationType mConversationType;
	/**
	 * 通知铃声音资源ID
	 */
	private int notificationSoundResId = 0;
	/**
	 * Posted notifications within this many milliseconds of the last alerting one carry no sound
	 * or vibration.
	 */
	private static final long MIN_NOTIFY_INTERVAL = 5000;// 响铃振动的最小间隔
	private long mLastSondAndVibrateTime = 0;
	private Account mAccount;
	
	/**
	 * Kept current by HeadSetPlugReceiver; when true the notification sound is routed to
	 * STREAM_MUSIC.
	 */
	private boolean isWiredHeadsetOn;
	BroadcastReceiver headSetPluginReceiver = new HeadSetPlugReceiver();

	/**
	 * Takes the application context from YWChannel, reads the current wired headset state and
	 * registers the plug receiver. A failed registration is logged with brand, model and SDK level
	 * instead of being thrown, so construction still succeeds.
	 */
	private IMPushNotificationHandler(UserContext userContext){
		mUserContext = userContext;
		context = YWChannel.getApplication();
		tribeSystemMsgInfo = new TribeSystemMsgInfo(mUserContext);
		
		AudioManager audio_manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if(audio_manager != null) {
			isWiredHeadsetOn = audio_manager.isWiredHeadsetOn();
		}
		
		IntentFilter intent_filter = new IntentFilter();
        intent_filter.addAction(android.content.Intent.ACTION_HEADSET_PLUG);
        try {
        	context.registerReceiver(headSetPluginReceiver, intent_filter);
		} catch (Exception e) {
			StringBuilder sb =  new StringBuilder();
			sb.append("phoneBrand:").append(Build.BRAND).append(Build.MODEL).append(", OSVer:").append(Build.VERSION.SDK_INT).append("\n").append(e.getMessage());
			WxLog.e(TAG,sb.toString());
        }
	}

	public void setNotificationSetting(INotificationSetting notificationSetting) {
		this.notificationSetting = notificationSetting;
	}
	
	/**
	 * Returns the cached handler for the user's long id, creating it and registering its headset
	 * receiver on first use.
	 */
	public static IMPushNotificationHandler getInstance(UserContext userContext) {
		IMPushNotificationHandler notificationHandler;
		String key = userContext.getLongUserId();	 		
		if (sInstanceMap.containsKey(key)) {// 已经初始化过了
			notificationHandler = sInstanceMap.get(key);
		}else{
			notificationHandler = new IMPushNotificationHandler(userContext);
			sInstanceMap.put(userContext.getLongUserId(), notificationHandler);
		}
		return notificationHandler;
	}
	

	/**
	 * 退出时回收资源 销毁单例
	 */
	public static void recycle(UserContext context) {
		// getInstance creates a handler when none is cached, so this also works for a user with no
		// handler yet; the entry is then removed so the next getInstance builds a new one.
		IMPushNotificationHandler mSystemNotificationHandler = getInstance(context);
		mSystemNotificationHandler.recycle();
		sInstanceMap.remove(context.getLongUserId());

	}

	/**
	 * 退出时回收资源
	 */
	private void recycle() {
		// cancelNotification only posts its work to the handler thread, while the receiver is
		// unregistered right away on the calling thread.
		cancelNotification();
		recycleImpl();
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer = null;
			vibrator=null;
		}
	}

	/**
	 * Records the conversation and, when it is a Conversation, its account. getMsgRecFlag,
	 * getTribeMsgRecType, getLatestStr and the advice calls all read these later.
	 */
	public void showNotification(final YWMessage message, YWConversation conversation, List<YWConversation> conversations
			, final YWConversationType conversationType, final YWAccountType mAccountType) {
		this.mConversation = conversation;
		if(mConversation instanceof Conversation){
			mAccount = ((Conversation)mConversation).mWxAccount;
		}
		showNotification(message, conversations, conversationType, mAccountType);
	}
	
	
	/**
	 * 显示通知
	 * 
	 * @param message
	 * @param conversations
	 */
	public void showNotification(final YWMessage message, List<YWConversation> conversations
			, final YWConversationType conversationType, final YWAccountType mAccountType) {
		WxLog.d(TAG, "enter showNotification");

		// Returns before any filtering when MessageNotificationManager reports that alerts are
		// off.
		if (!MessageNotificationManager.getInstance().isDingdong()) {
			WxLog.d(TAG, "isDingdong return");
			return;
		}

		//检查消息接收状态，1 表示接收但不提醒
		int flag = getMsgRecFlag(message);
		int tribeFlag = getTribeMsgRecType();
		// Defaults are 2 when no peer setting or tribe is found, so nothing is suppressed. In a
		// tribe, a message with a nonzero at-flag still alerts even when tribeFlag is 1.
		if (mConversation instanceof P2PConversation && flag == 1) {
			WxLog.d(TAG, "RECEIVE_PEER_MSG_NOT_REMIND");
			return;
		}else if(mConversation instanceof TribeConversation && tribeFlag==1 && message.getAtFlag()==0) {
			//群@消息，即使免打扰了，也需要提醒
			WxLog.d(TAG, "TRIBE_MSG_REC_NOT_REMIND");
			return;
		}
		
		// Advice lookup is retried until it returns an instance; registerAdvice may also set
		// baseAdvice during this call.
		if(!adviceInited){
			baseAdvice = AdviceObjectInitUtil.initAdvice(PointCutEnum.NOTIFICATION_POINTCUT, this);
			if(baseAdvice!=null){
				adviceInited = true;
			}
		}
		// Advice can mute a single message before any state is touched or any work is posted.
		if(baseAdvice!=null&&baseAdvice instanceof CustomerNotificationAdvice){
			boolean needQuiet = ((CustomerNotificationAdvice)baseAdvice).needQuiet(mConversation, message);
			if(needQuiet){
				WxLog.d(TAG , "CustomerNotificationAdvice needQuiet");
				return;
			}
		}
		
		// Foreground path: the message assignment and notifyRunnable are posted in order on the
		// same handler, so notifyRunnable sees this message. conversations and the types are not
		// updated here.
		if (SysUtil.isForeground() && (!needShowNotification)) {
			removeCallback();
			if(listener==null){
				listener = new MediaPlayerOnCompletionListener();
			}
			WxThreadHandler.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					IMPushNotificationHandler.this.message = message;
				}
			});
			WxThreadHandler.getInstance().getHandler().post(notifyRunnable);
			WxLog.d(TAG , "needShowNotification="+needShowNotification);
		} else {
			 // Background path: the fields are written on the handler thread, the same thread that
			 // runs pushRunnable, and the list is copied when this runnable runs.
			 WxThreadHandler.getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						IMPushNotificationHandler.this.message = message;
						IMPushNotificationHandler.this.conversations = new ArrayList<YWConversation>(conversations);
						IMPushNotificationHandler.this.mAccountType = mAccountType;
						IMPushNotificationHandler.this.mConversationType  = conversationType;
					}
				});
			 
			 // Runs after the state post is queued. Because pushRunnable is delayed, it always
			 // executes after the fields above are set.
			 removeCallback();
			WxThreadHandler.getInstance().getHandler()
					.postDelayed(pushRunnable, NOTIFICATION_PERIOD);
		}
	}
	
	public void setMsgReceiverId(String id) {
		mMsgReceiverId = id;
	}
	
	/**
	 * Same id pushRunnable uses; 0 when no receiver id is set.
	 */
	public int getNotificationId() {
		return TextUtils.isEmpty(mMsgReceiverId) ? 0 : mMsgReceiverId.hashCode();
	}

	/**
	 * 清除通知
	 */
	public void cancelNotification() {
		WxLog.d(TAG, "alex.chen cancelNotification");
		removeCallback();
		WxThreadHandler.getInstance().getHandler().post(cancelRunnable);
	}

	/**
	 * Runs the cancel work on the caller's thread. pushRunnable.run is synchronized on the
	 * pushRunnable object, so holding that monitor keeps a push from running at the same time.
	 */
	public void syncCancelNotification() {
		WxLog.d(TAG, "alex.chen cancelNotification");
		removeCallback();
		if (cancelRunnable != null) {
			synchronized (pushRunnable) {
				cancelRunnable.run();
			}
		}
	}

	/**
	 * Composes and posts the background notification from the fields set by showNotification. It
	 * returns early without posting when state is cleared, when no intent is available, or when no
	 * text can be built.
	 */
	private Runnable pushRunnable = new Runnable() {

		@Override
		public synchronized void run() {
			// cancelRunnable nulls message and conversations, so a push that runs after a cancel
			// does nothing.
			if (context == null || message == null || conversations == null) {
				WxLog.d(TAG, "notification push return");
				return;
			}

			String sendNick = getSendNickName();
			WxLog.d(TAG, "notification push sendNick=" + sendNick);

			String latestStr = "";
			String messageTip = "";
			CharSequence latestSequence = "";

			HashMap<String, Integer> unReadInfoHashMap = getUnReadCount();
			Intent intent = getIntent(unReadInfoHashMap);// 拼intent
			// Advice values take precedence. Empty ticker or text falls back to the SDK defaults
			// below, and a null custom intent keeps the default intent.
			if(baseAdvice!=null&&baseAdvice instanceof CustomerNotificationAdvice){
				latestSequence = ((CustomerNotificationAdvice)baseAdvice).getNotificationTips(mConversation, message, unReadInfoHashMap.get(KEY_WW), IMSmilyCache.getInstance());
				latestStr = ((CustomerNotificationAdvice)baseAdvice).getNotificationTips(mConversation, message, unReadInfoHashMap.get(KEY_WW));
				messageTip = ((CustomerNotificationAdvice)baseAdvice).getTicker(mConversation, message, unReadInfoHashMap.get(KEY_WW));
				Intent customerIntent = ((CustomerNotificationAdvice)baseAdvice).getCustomNotificationIntent(mConversation, message, unReadInfoHashMap.get(KEY_WW));
				//兼容老路线
				if (customerIntent == null) {
					customerIntent = ((CustomerNotificationAdvice)baseAdvice).getCustomNotificationIntent(intent,mConversation, message, unReadInfoHashMap.get(KEY_WW));	
				}
				if (customerIntent != null) {
					intent = customerIntent;
				}
			}
			
			WxLog.d(TAG,"notification text = " + latestStr +" " + "intent:"+intent);
			// getIntent can return null, for example when a tribe id cannot be parsed.
			if (intent == null) {
				return;
			}
			
			intent.putExtra("sampleCaller", "push");

			// FLAG_CANCEL_CURRENT with the receiver id hash as request code replaces the previous
			// PendingIntent, so its extras match this message.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, mMsgReceiverId.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

			if (TextUtils.isEmpty(messageTip)) {
				WxLog.d(TAG, "use sdk default notification ticker");
				messageTip = getMessageTip(sendNick);
			}

			if (TextUtils.isEmpty(latestStr)) {
				WxLog.d(TAG, "use sdk default notification text");
				latestStr = getLatestStr(unReadInfoHashMap, context, messageTip, sendNick);// 拼消息内容
			}
			// getLatestStr yields null when there are no unread messages and the account does not
			// ask for alerts in that case.
			if (TextUtils.isEmpty(latestStr)) {
				WxLog.d(TAG, "latestStr is empty");
				return;
			}

			// Also releases any foreground MediaPlayer and stops the foreground service before the
			// new notification is posted.
			cancelNotifyInternal();// 先取消之前的通知
			Notification.Builder nBuilder = new Notification.Builder(context);
			nBuilder.setWhen(System.currentTimeMillis());
			nBuilder.setTicker(messageTip);
			int resid = getIconResId();
			nBuilder.setSmallIcon(resid);
			Uri soundFile = null;
			// With advice, it decides vibration and sound separately. Without advice, both are on
			// unless notificationSetting exists and isPhoneVibrator returns false.
			if (baseAdvice != null && baseAdvice instanceof CustomerNotificationAdvice) {
				
				boolean needVibrate = ((CustomerNotificationAdvice) baseAdvice).needVibrator(mConversation, message) ;
				if (needVibrate == true) {
					nBuilder.setVibrate(vibrateLong);
				}
			    boolean needSound = ((CustomerNotificationAdvice) baseAdvice).needSound(mConversation, message) ;
				if (needSound == true) {
					int soundResID = getNotificationSoundResId();
					soundFile = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResID);
				}
				
			} else {
				if(notificationSetting==null || notificationSetting.isPhoneVibrator()){
					nBuilder.setVibrate(vibrateLong);
					int soundResID = R.raw.aliwx_sent;
					soundFile = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResID);
				}
			}
			
			nBuilder.setSound(soundFile);
			
			// Example: last alert at 10000 and now 13000, a difference of 3000 ≤ 5000, so the
			// notification is silent. At 16000 the difference is 6000, so it alerts and records
			// 16000. A zero or negative difference also alerts. The check is skipped when
			// IMChannel.DEBUG is set.
			if (!IMChannel.DEBUG) {// 最小间隔内不重复响铃和振动
				long currentTime = System.currentTimeMillis();
				if (currentTime - mLastSondAndVibrateTime <= MIN_NOTIFY_INTERVAL && currentTime - mLastSondAndVibrateTime > 0) {
					nBuilder.setSound(null);
					nBuilder.setVibrate(null);
				} else {
					mLastSondAndVibrateTime = currentTime;
				}
			}
			
			// Re-sets the same sound on the music stream, while the throttle above only clears it.
			if(isWiredHeadsetOn && soundFile != null){
				nBuilder.setSound(soundFile, AudioManager.STREAM_MUSIC);
            }
			
			// ARGB green light, 300 ms on and 1000 ms off.
			nBuilder.setLights(0xff00ff00, 300, 1000);
			// 提示音支持只响一次
			nBuilder.setOnlyAlertOnce(true);
			nBuilder.setAutoCancel(true);
			nBuilder.setContentTitle(getContentTitle());
			//兼容表情
			if(!TextUtils.isEmpty(latestSequence)){
				nBuilder.setContentText(latestSequence);
			}else{
				nBuilder.setContentText(latestStr);
			}
			nBuilder.setContentIntent(pendingIntent);
			WxLog.d(TAG, "notification latestStr = " + latestStr + " intent:" + intent + " msgTips=" + messageTip);
			Notification notif = null;
			// Builder.build requires API 16; older releases use getNotification.
			if (Build.VERSION.SDK_INT < 16) {// android 4.1前
				notif = nBuilder.getNotification();
			} else {
				notif = nBuilder.build();
			}
			
			if (YWAPI
					.getYWSDKGlobalConfig().enableShortcutBadger()) {
				// Badge shows the total unread message count; any failure from the badger library
				// is caught so the notification is still posted.
				int badgeCount = unReadInfoHashMap.get(KEY_WW);
				try {
					ShortcutBadger.applyCount(context, notif, badgeCount);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			if (nm == null) {
				nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			try {
				// A RuntimeException from NotificationManager is logged and the method continues.
				nm.notify(mMsgReceiverId.hashCode(), notif);
			} catch (RuntimeException e) {
				WxLog.w(TAG, "pushRunnable", e);
			}
			if (sService != null) {
				sService.startForeground(mMsgReceiverId.hashCode(), notif);
			}
			WxLog.d(TAG, "show notify" + System.currentTimeMillis());
		}

	};

	/**
	 * Clearing the state makes a later pushRunnable return at its guard.
	 */
	private Runnable cancelRunnable = new Runnable() {

		public void run() {
			conversations = null;
			message = null;
			mAccountType = null;
			cancelNotifyInternal();
		}
	};

	/**
	 * Drops both the delayed push and a pending foreground alert.
	 */
	private void removeCallback() {
		WxThreadHandler.getInstance().getHandler().removeCallbacks(pushRunnable);
		WxThreadHandler.getInstance().getHandler().removeCallbacks(notifyRunnable);
	}

	/**
	 * 取消通知
	 */
	private void cancelNotifyInternal() {
		if (nm == null) {
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		WxLog.d(TAG, "alex.chen cancelNotifyInternal");
		if (nm != null) {
			try {
				// Without a receiver id there is no notification id to cancel.
				if (!TextUtils.isEmpty(mMsgReceiverId)) {
					nm.cancel(mMsgReceiverId.hashCode());
				}
			} catch (RuntimeException e) {
				WxLog.w(TAG, "cancelNotifyInternal", e);
			}
		}

		if (sService != null) {
			sService.stopForeground(true);
		}
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Resolves the kit for this handler's user; throws WXRuntimeException when no user context is
	 * set.
	 */
	private YWIMKit getIMKit(){
		if (mUserContext == null) {
			throw new WXRuntimeException("mUserContext is null");
		}
		return (YWIMKit) YWAPI.getIMKitInstance(mUserContext.getLongUserId());
	}

	/**
	 * Returns null for a null or empty map. For app id 2 the intent comes from TaskReceiverMgr
	 * custom data, otherwise from the kit's notification intent. Without one, a conversation id
	 * such as "tribe12345" opens tribe 12345, and any other id opens a chat with the author.
	 */
	private Intent getIntent(HashMap<String, Integer> unReadMap) {
		Intent intent = null;
		if (unReadMap != null && unReadMap.size() != 0) {
			if (IMChannel.getAppId() == 2) {
				Object object = TaskReceiverMgr.getInstance().getCustomData(2, unReadMap, mConversationType,
						message, mAccountType);
				if (object instanceof Intent) {
					intent = (Intent) object;
				}
			} else {
				intent = getIMKit().getNotificationIntent();
				if (intent == null) {
					String cvsId = message.getConversationId();
					if (cvsId != null && cvsId.startsWith("tribe") && cvsId.length() > 5) {
						try {
							String tribeIdString = cvsId.substring(5);
							long tribeId = Long.parseLong(tribeIdString);
							intent = getIMKit().getTribeChattingActivityIntent(tribeId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						intent = getIMKit().getChattingActivityIntent(message.getAuthorUserId(), message.getAuthorAppkey());
					}
				}
			}
		}
		return intent;
	}

	/**
	 * 消息内容
	 * 
	 * @param unReadMap
	 * @param context
	 * @param msgTip
	 * @param sendName
	 * @return
	 */
	private String getLatestStr(HashMap<String, Integer> unReadMap, Context context, String msgTip, String sendName) {
		WxLog.d(TAG, "getLatestStr msgTip=" + msgTip + " sendName=" + sendName);
		// Returns the ticker unchanged when only one message is unread. It returns a count summary
		// for several messages, and the ticker or null when nothing is unread.
		if (context == null || unReadMap == null) {
			return null;
		}
		String latestStr;
		if (unReadMap.get(KEY_WW) == 0) {// 全都已读
			if (mAccount == null 
			  || mAccount.getWXContext().isNotifyMsgWhenPCWWOnline() == false
			  ) {
				msgTip = null;
			}
		} else {
			// The map holds only the two counts, so allMsgCount - cvss equals the unread message
			// count. Example: 5 unread in 1 conversation gives 6 - 1 = 5, so aliwx_ww_unread_noti2
			// with the sender and 5. 7 unread in 3 conversations gives aliwx_ww_unread_noti3 with
			// 3 and 7.
			int cvss = unReadMap.get(KEY_CVS);
			Collection<Integer> values = unReadMap.values();
			Iterator<Integer> iterator = values.iterator();
			int allMsgCount = 0;// 未读消息数与会话数之和
			while (iterator.hasNext()) {
				Integer integer = iterator.next();
				allMsgCount = allMsgCount + integer;
			}
			if (allMsgCount - cvss == 1) {// 只有一条未读消息时，latestStr就是取当前消息
			} else {
				if (cvss == 1) {// 文案：“秦始皇”给我发来N条新消息
					msgTip = String.format(context.getResources().getString(R.string.aliwx_ww_unread_noti2), sendName, unReadMap.get(KEY_WW));
				} else {// 文案：N个联系人给我发来X条消息
					msgTip = String.format(context.getResources().getString(R.string.aliwx_ww_unread_noti3), cvss, unReadMap.get(KEY_WW));
				}
			}
		}
		latestStr = msgTip;
		return latestStr;
	}

	

	/**
	 * Only conversations for which UIUtils.hasUnread is true are counted. Tribe conversations with
	 * tribe id 0 and P2P conversations whose contact has a null user id are skipped. Example: two
	 * chats with 2 and 3 unread give KEY_WW 5 and KEY_CVS 2; a null or empty list gives 0 and 0.
	 */
	private HashMap<String, Integer> getUnReadCount() {
		int wwUnreadCount = 0;
		int cvsCount = 0;
		HashMap<String, Integer> unReadInfo = new HashMap<String, Integer>();
		if (conversations != null) {
			for (YWConversation conversation : conversations) {
				if(conversation == null){
					continue;
				}
				YWConversationType conversationType = conversation.getConversationType();
				if(conversationType==YWConversationType.Tribe){
					YWTribeConversationBody body = (YWTribeConversationBody)conversation.getConversationBody();
					if(body.getTribe().getTribeId() !=0){
						WxLog.d(TAG, "conversation unread" + conversation.getUnreadCount());
						if (UIUtils.hasUnread(conversation)) {
							cvsCount++;
							wwUnreadCount += conversation.getUnreadCount();
						}
					}
					
				}else if(conversationType==YWConversationType.P2P){
					YWP2PConversationBody yw = (YWP2PConversationBody)conversation.getConversationBody();
					if(yw.getContact().getUserId() !=null){
						WxLog.d(TAG, "conversation unread" + conversation.getUnreadCount());
						if (UIUtils.hasUnread(conversation)) {
							cvsCount++;
							wwUnreadCount += conversation.getUnreadCount();
						}
					}
				}else{
					WxLog.d(TAG, "conversation unread" + conversation.getUnreadCount());
					if (UIUtils.hasUnread(conversation)) {
						cvsCount++;
						wwUnreadCount += conversation.getUnreadCount();
					}
				}
			}
		}
		unReadInfo.put(KEY_WW, wwUnreadCount);
		unReadInfo.put(KEY_CVS, cvsCount);
		return unReadInfo;
	}

	/**
	 * 获取发送者信息
	 * 
	 * @return
	 */
	private String getSendNickName() {

		// Precedence: a non-empty profile show name, else the WX IM contact's show name, else the
		// message's author name. The feedback account name overrides all of them, and an empty
		// name or one equal to the user id falls back to the author name.
		String userName = message.getAuthorUserName();
		IYWContact contact = IMUtility.getContactProfileInfo(mUserContext, message.getAuthorUserId(), message.getAuthorAppkey());
		if (contact != null) {
			if (TextUtils.isEmpty(contact.getShowName())) {
				WxLog.d("IMPushNotificationHandler@Notification", "using ProfileCallback(), userName is empty");
			} else {
				WxLog.d("IMPushNotificationHandler@Notification", "using ProfileCallback(), userName is " + contact.getShowName());
			}
		}
		if (contact != null && !TextUtils.isEmpty(contact.getShowName())) {
			userName = contact.getShowName();
		} else {
			contact = getIMKit().getIMCore().getContactManager().getWXIMContact(message.getAuthorUserId());
			if (contact != null) {
				userName = contact.getShowName();
			}
			if (contact != null) {
				if (TextUtils.isEmpty(contact.getShowName())) {
					WxLog.d("IMPushNotificationHandler@Notification", "using getWXIMContact(), userName is empty");
				} else {
					WxLog.d("IMPushNotificationHandler@Notification", "using getWXIMContact(), userName is " + userName);
				}
			}
		}
		WxLog.d("IMPushNotificationHandler@Notification", "msgAuthorUserId = " + message.getAuthorUserId() + ", msgAuthorUserName = "
		        + message.getAuthorUserName());
		if (message.getAuthorUserId() != null && !TextUtils.isEmpty(FeedbackAPI.sFeedbackAccountName)
		        && message.getAuthorUserId().equals(FeedbackAPI.sFeedbackAccount)) {
			userName = FeedbackAPI.sFeedbackAccountName;
		} else if (TextUtils.isEmpty(userName) || userName.equals(message.getAuthorUserId())) {// 获取不到IMContact并且是陌生人发的话，直接使用消息中的昵称
			if (!TextUtils.isEmpty(message.getAuthorUserName())) {
				userName = message.getAuthorUserName();
			}
		}
		return userName;
	}

	private String getMessageTip(String userName) {
		WxLog.d(TAG, "getMessageTip userName=" + userName);
		String tip;
		// Tribe tickers are prefixed by at-reply, tribe or group resource strings. Tribe-type
		// matches need getTribeInfo to find the tribe, otherwise the normal tribe prefix is used.
		// Others use "name: content".
		if (mConversation instanceof TribeConversation) {
			if (message.getAtFlag() > 0) {
				//圈子艾特回复: 消息内容
				tip = userName + context.getResources().getString(R.string.aliwx_tribe_at_notification_tip) + ": " + getNotifyContent(message, context);
			} else if (message instanceof ITribeSysMessage) {
				ITribe tribeInfo = getTribeInfo();
				if (tribeInfo != null && tribeInfo.getTribeType() == YWTribeType.CHATTING_TRIBE) {
					//[圈子]消息内容 圈子名
					tip = context.getResources().getString(R.string.aliwx_tribe_normal_notification_tip) + getNotifyContent(message, context) + " "
					        + tribeInfo.getTribeName();
				} else if (tribeInfo != null && tribeInfo.getTribeType() == YWTribeType.CHATTING_GROUP) {
					//[讨论组]消息内容 讨论组名
					tip = context.getResources().getString(R.string.aliwx_tribe_group_notification_tip) + getNotifyContent(message, context) + " "
					        + tribeInfo.getTribeName();
				} else {
					//[圈子]消息内容(默认圈子文案提示)
					tip = context.getResources().getString(R.string.aliwx_tribe_normal_notification_tip) + getNotifyContent(message, context);
				}
			} else {
				ITribe tribeInfo = getTribeInfo();
				if (tribeInfo != null && tribeInfo.getTribeType() == YWTribeType.CHATTING_TRIBE) {
					//[圈子]妹妹: 消息内容
					tip = context.getResources().getString(R.string.aliwx_tribe_normal_notification_tip) + userName + ": " + getNotifyContent(message, context);
				} else if (tribeInfo != null && tribeInfo.getTribeType() == YWTribeType.CHATTING_GROUP) {
					//[讨论组]妹妹: 消息内容
					tip = context.getResources().getString(R.string.aliwx_tribe_group_notification_tip) + userName + ": "
					        + getNotifyContent(message, context);
				} else {
					tip = context.getResources().getString(R.string.aliwx_tribe_normal_notification_tip) + userName + ": " + getNotifyContent(message, context);
				}
			}
		} else {
			tip = userName + ": " + getNotifyContent(message, context);
		}
		
		// The finished ticker is passed through IMSmilyCache.parseMeaning when a cache instance
		// exists.
		final IMSmilyCache cache = IMSmilyCache.getInstance();
		final String str = tip;
		if (cache != null) {
			tip = cache.parseMeaning(str);
		}
		return tip;
	}
	
	
	private String getNotifyContent(YWMessage msg, Context context) {
		String content = "";
		if(msg!=null){
			int type = msg.getSubType();
			if(msg!=null){
				// Subtypes -1 and -3 in a tribe conversation get their text from
				// TribeSystemMsgInfo. All other messages use IMUtil.getContent with the P2P type.
				if((type == -1 || type == -3)){
					YWConversationBody conversationBody = mConversation.getConversationBody();
					if(conversationBody instanceof YWTribeConversationBody){
						YWTribeConversationBody body = (YWTribeConversationBody)conversationBody;
						long id = body.getTribe().getTribeId();
						content = tribeSystemMsgInfo.getMessageInfo(id,msg , null);
						return content;
					}
				}
			}
			content = IMUtil.getContent(msg, mUserContext.getShortUserId(),YWConversationType.P2P);
		}

		return content;
	}

	/**
	 * Releases each foreground MediaPlayer once playback completes.
	 */
	class MediaPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener{
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
		
	}
	/**
	 * Foreground alert without a notification: with advice set, it plays the sound through a new
	 * local MediaPlayer and vibrates once, each only when the advice asks for it. An IOException
	 * while preparing the sound is logged.
	 */
	Runnable notifyRunnable = new Runnable() {

		@Override
		public void run() {
			if(baseAdvice!=null){
				if(((CustomerNotificationAdvice)baseAdvice).needSound(mConversation, message)){
					int soundResID = (int) getNotificationSoundResId();
					Uri soundFile = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResID);
					MediaPlayer mediaPlayer = new MediaPlayer();
					try{
						mediaPlayer.setDataSource(context, soundFile);
						mediaPlayer.prepare();
						mediaPlayer.start();
						mediaPlayer.setOnCompletionListener(listener);
					}catch(IOException e){
						WxLog.e(TAG,"run: notifyRunnable--",e);
					} 
				}
				boolean needVibrator =((CustomerNotificationAdvice)baseAdvice).needVibrator(mConversation, message);
				if(needVibrator){
					Vibrator vibrator = (Vibrator)context.getSystemService(Service.VIBRATOR_SERVICE);
					vibrator.vibrate(vibrateLong, -1);
				}
			}
			
		}

	};
	private MediaPlayerOnCompletionListener listener;
	
	/**
	 * Nulling the receiver after unregistering makes later calls skip it.
	 */
	private void recycleImpl() {
		if(headSetPluginReceiver!=null && context != null){
			context.unregisterReceiver(headSetPluginReceiver);
			headSetPluginReceiver = null;
		}
	}


	/**
	 * Pointcut callback through which an advice can install itself, for example during
	 * AdviceObjectInitUtil.initAdvice.
	 */
	@Override
	public void registerAdvice(Advice advice) {
		this.baseAdvice = advice;
		
	}
	
	/**
	 * 获取消息接收的状态
	 * @param message
	 * @return 消息状态：接收、不接收、接收面板提醒
	 */
	private int getMsgRecFlag(YWMessage message) {
		// Looks up the peer setting by the main account id of the message author; no cached
		// setting means receive and remind.
		YWPeerSettingsModel yWPeerSettingsModel = (YWPeerSettingsModel)YWIMPersonalSettings.getInstance().getPeerSettingCache().get(AccountUtils.getMainAccouintId(message.getAuthorId()));
		if(yWPeerSettingsModel != null) {
			return yWPeerSettingsModel.getFlag();
		}else {
			return 2;// 默认接收并提醒
		}
		
	}
	
	/**
	 * 获取群的消息状态
	 * @return 消息状态：接收、不接收、接收面板提醒
	 */
	private int getTribeMsgRecType() {
		ITribe tribe = null;
		// Reads the tribe's reception type through the conversation's account; non-tribe
		// conversations or unknown tribes give 2.
		if(mConversation != null  && mConversation instanceof TribeConversation ) {
			Account account = ((TribeConversation)mConversation).mWxAccount;
			tribe = account.getTribeManager().getSingleTribe(((TribeConversation)mConversation).getTribeId());
			if(tribe != null) {
				return tribe.getMsgRecType();
			}
		}
		return 2;// 默认接收并提醒
	}
	/**
	 * 获取群Model
	 * @return ITribe群Model
	 */
	private ITribe getTribeInfo() {
		ITribe tribe = null;
		// Returns null unless the current conversation is a TribeConversation whose tribe the
		// account's tribe manager knows.
		if(mConversation != null  && mConversation instanceof TribeConversation ) {
			Account account = ((TribeConversation)mConversation).mWxAccount;
			tribe = account.getTribeManager().getSingleTribe(((TribeConversation)mConversation).getTribeId());
		}
		return tribe;
	}
	
	/**
	 * 获取通知声音
	 * 
	 * @return
	 */
	private int getNotificationSoundResId() {
		// A nonzero advice resource wins; otherwise the SDK sound is cached in
		// notificationSoundResId on first use.
		if (baseAdvice != null && baseAdvice instanceof CustomerNotificationAdvice) {
			int resID = ((CustomerNotificationAdvice) baseAdvice).getNotificationSoundResId();
			if (resID != 0) {
				return resID; 
			}
		}

		if (notificationSoundResId == 0) {
			notificationSoundResId = R.raw.aliwx_sent;
		}
		return notificationSoundResId;
	}
	/**
	 * 获取通知图标
	 * @return
	 */
	public int getIconResId() {
		// A nonzero advice icon wins; otherwise the kit's resource id is used.
		int resid = 0;
		if(baseAdvice != null && baseAdvice instanceof CustomerNotificationAdvice){
		   resid =  ((CustomerNotificationAdvice)baseAdvice).getNotificationIconResID();
		   if(resid != 0){
			   return resid;
		   }
		}
		resid = getIMKit().getResId();
		return resid;
	}
	
	/**
	 * 获取通知标题
	 */
	private String getContentTitle() {
		String title;
		// A non-empty advice app name wins; otherwise the kit's app name is used.
		if (baseAdvice != null && baseAdvice instanceof CustomerNotificationAdvice) {
			title = ((CustomerNotificationAdvice) baseAdvice).getAppName();
			if (!TextUtils.isEmpty(title)) {
				return title;
			}
		}
		title = getIMKit().getAppName();
		return title;
	}
	
	public void setNeedShowNotification(boolean needShow) {
		this.needShowNotification = needShow;
	}
	
	/**
	 * Extra "state" 0 marks the headset unplugged and 1 plugged; any other value leaves the flag
	 * unchanged.
	 */
	class HeadSetPlugReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if(intent.hasExtra("state")) {
	        	
	        	int intExtra = intent.getIntExtra("state", 2);
	            if (intExtra == 0) {  // 耳机拔出
	                isWiredHeadsetOn = false;
	            } else if (intExtra == 1) {
	                isWiredHeadsetOn = true;
	            }
	        }
	    }
	}
	
}
