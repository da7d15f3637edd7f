/*
 * Wraps an IEgoAccount for the logged-in account and caches copies of its values in fields. Login
 * and online state, token, sign key and value, auth url and cloud time are read from the wrapped
 * object on each call. Init state, PC-online and notify flags live only here, and the two PC flags
 * are mirrored into MessageNotificationManager. The constructor seeds mId from the account and
 * writes it back as the wrapped id. getID derives the local id once and caches it, so later setID
 * calls do not change what it returns. Cloud fields move to and from a JSON string through the
 * extra-info methods.
 */
package com.alibaba.mobileim.channel;

import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.service.IEgoAccount;
import com.alibaba.mobileim.channel.service.WXContextDefault;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.exception.WXRuntimeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录账号信息API
 * 
 * @title：EgoAccount.java
 * 
 */
public class EgoAccount {
	private static final String TAG = "EgoAccount";
	private static final String APITAG = TAG + ".api";

	private IEgoAccount mEgo;
	private LoginParam mParam;
	private String mAccount;
	/**
	 * Defaults to receiving messages while the PC client is online.
	 */
	private boolean mIsReceiveMsgWhenPCWWOnline = true;
	private WXType.WXOnlineState mOnlineState = WXType.WXOnlineState.online;
	private String mId;
	private String mLId;
	private String mToken;
	private String mSignKey;
	private String mSignValue;
	private String mAuthUrl;
	private int mTBSCount;
	private boolean mIsPCWWOnline;
	private boolean mPushMsgWhenPCWWOnline;
	private long mCloudOpenTime;
	/**
	 * Holds the numeric WXInitState value and starts at 0; getInitState converts it back through
	 * valueOf.
	 */
	private int initState;
	
	/**
	 * JSON keys shared by getExtraInfo and setExtraInfo.
	 */
	private static final String CloudExpire="CloudExpire";
    private static final String CloudGetQStatBtime="CloudGetQStatBtime";
    private static final String CloudQToken="CloudQToken";
    private static final String CloudState="CloudState";
    private static final String CloudToken="CloudToken";
    private static final String CloudTokenTime="CloudTokenTime";
    private static final String CloudUniqKey="CloudUniqKey";

	/**
	 * A null ego is rejected before any use. mId starts as the raw account string and is pushed to
	 * the ego as its id.
	 */
	EgoAccount(IEgoAccount ego) throws WXRuntimeException, RemoteException {
		mParam = new LoginParam();
		if(ego==null){
			throw new WXRuntimeException("IWXContext object is null.");
		}
      	mEgo = ego;		
		mAccount = mEgo.getAccount();
		mId = mAccount;
		mEgo.setId(mId);
	}
	
	/**
	 * 返回登录参数
	 * 
	 * @return 接口声明:{@link LoginParam}，@see 登录参数类
	 */
	public LoginParam getLoginParam() {
		WxLog.v(APITAG, "getLoginParam");
		return mParam;
	}
	
	/**
	 * Gives callers the wrapped object for calls this class does not forward.
	 */
	public IEgoAccount asInterface(){
		return mEgo;
	}
	/**
	 * 获取用户上线状态
	 * 
	 * @return 接口声明:{@link WXType}，@see WXOnlineState
	 *         WXType.WXOnlineState.online 在线；WXType.WXOnlineState.hide 隐身
	 */
	public WXType.WXOnlineState getOnlineState() {
		// Re-reads the state from the ego each time, so the value cached by setOnlineState is
		// replaced on the next read.
		mOnlineState = WXType.WXOnlineState.valueOf(mEgo.getOnlineState());
		WxLog.i(APITAG, "getOnlineState:" + mOnlineState);
		return mOnlineState;
	}

	/**
	 * 设置用户上线状态
	 * 
	 * @param state
	 *            接口声明:{@link WXType}， @see WXOnlineState
	 *            WXType.WXOnlineState.online 在线；WXType.WXOnlineState.hide 隐身
	 */
	public void setOnlineState(WXType.WXOnlineState state) {
		WxLog.i(APITAG, "setOnlineState:" + state);
		// The ego receives the numeric value before the local copy changes.
		mEgo.setOnlineState(state.getValue());
		mOnlineState = state;
	}

	/**
	 * 获取用户登录状态
	 * 
	 * @return 接口声明:{@link WXType}， @see WXLoginState
	 *         WXType.WXLoginState.idle 默认状态；WXType.WXLoginState.logining 登录中；
	 *         WXType.WXLoginState.failed 登录失败；WXType.WXLoginState.ofl ofl状态；
	 *         WXType.WXLoginState.success 登录成功；
	 */
	public WXType.WXLoginState getLoginState() {
		// The idle default is overwritten at once by the ego's reported state.
		WXType.WXLoginState state = WXType.WXLoginState.idle;
		state = WXType.WXLoginState.valueOf(mEgo.getLoginState());
		WxLog.i(APITAG, "account:" + mAccount + "->getLoginState:" + state.getValue());
		return state;
	}

	/**
	 * 获取初始化状态
	 * 
	 * @return 接口声明:{@link WXType}， @see WXInitState
	 *         WXType.WXInitState.idle 未初始化；WXType.WXInitState.uninit 未初始化；
	 *         WXType.WXInitState.initing 初始化中；WXType.WXInitState.failed 初始化失败；
	 *         WXType.WXInitState.success 初始化成功；
	 */
	public WXType.WXInitState getInitState() {
		WXType.WXInitState state = WXType.WXInitState.idle;
		try {
			// A value that valueOf rejects with an exception falls back to idle instead of
			// propagating.
			state = WXType.WXInitState.valueOf(initState);
		} catch (Exception e) {
			WxLog.w(TAG, "getInitState", e);
			state = WXType.WXInitState.idle;
		}
		return state;
	}

	public void setInitState(WXType.WXInitState state) {
		initState = state.getValue();
	}

	/**
	 * 获取账号
	 * 
	 * @return 接口声明:String @see String
	 */
	public String getAccount() {
		// Re-reads the account and returns it normalized by AccountUtils.getLAccountOrId with the
		// current app id.
		mAccount = mEgo.getAccount();
		WxLog.d(APITAG, "getAccount:" + mAccount + " appId:" + IMChannel.sAppId);
		return AccountUtils.getLAccountOrId(mAccount, IMChannel.sAppId);
	}

	/**
	 * 获取token
	 * 
	 * @return 接口声明:String @see String
	 */
	public String getToken() {
		// Fetched fresh from the ego on every call; the field only keeps the last value read.
		mToken=mEgo.getLoginToken();
		return mToken;
	}

	/**
	 * 设置登录sign
	 * 
	 * @param key
	 * @param signValue
	 *            接口声明:String @see String
	 */
	public void setSignWebToken(String key, String signValue) {
		mEgo.setSignWebToken(key, signValue);
	    mSignKey=key;
	    mSignValue=signValue;
	}

	public void resetToken(String authToken) {
		// Both the ego and the local copy take the new token.
		mEgo.updateTokenAfterBindPhone(authToken);
		mToken = authToken;
	}
	
	public String getEgoId(){
		return mEgo.getId();
	}
	
	/**
	 * 获取本地id
	 * 
	 * @return 接口声明:String @see String
	 */
	public String getID() {
		// Computed only on the first call; afterwards the cached mLId is returned even if the
		// ego's id changes.
		if(mLId==null){
			String tempId=mEgo.getId();
			// A mismatch is examined only for the first 10 occurrences, counted by mTBSCount. In
			// debug builds such a mismatch throws.
			if(!TextUtils.isEmpty(mId) && !AccountUtils.equalAccount(tempId, mId))
			{
				if(mTBSCount++<10){
					String info="tempID="+tempId+" mId="+mId;
					if (IMChannel.DEBUG) {
						WxLog.d(TAG, "getID : " + info);							
					}
					if(IMChannel.DEBUG){
						throw new WXRuntimeException(info);
					}
					
				}
			}
			mId = tempId;
			WxLog.v(APITAG, "getID(), id=" + mId);
			// The normalized id is cached in mLId for all later getID calls.
			mLId = AccountUtils.getLAccountOrId(mId, IMChannel.sAppId);
		}
		return mLId;
	}

	/**
	 * 设置本地ID
	 * 
	 * @param id
	 *            接口声明:String @see String
	 */
	public void setID(String id) {
	    WxLog.d(APITAG, "setID, id=" + id+" appid:"+IMChannel.sAppId);
		// Nothing happens when the new id equals mId.
		if (!TextUtils.equals(mId,id)) {
			String info="";
		    if (!TextUtils.isEmpty(id)) {
			    AccountUtils.getShortUserID(id);
		    }
		    mEgo.setId(id);
			// The new id is normalized before it is compared with the existing mId. In debug
			// builds a different account throws.
			String mLid = AccountUtils.getLAccountOrId(id, IMChannel.sAppId);
			if (!TextUtils.isEmpty(mId)&&!AccountUtils.equalAccount( mId,mLid)) {
				info+=" mid="+mId + " newId="+mLid+" account="+mAccount;
				if (IMChannel.DEBUG) {
					throw new WXRuntimeException(info);
				}
			}
			// mId is taken from the new id only when it was empty, so an established mId stays and
			// only the ego receives the new id.
			if(TextUtils.isEmpty(mId))
			{
			   mId = mLid;
			}
			if(!TextUtils.isEmpty(info)){
				 info+="-------" + WXUtil.dumpCallStackTrace();
			}
		}
	}

	/**
	 * 获取登录key
	 * 
	 * 
	 */
	public String getSignKey() {
		// Fetched fresh from the ego; the field only mirrors the last read.
		mSignKey=mEgo.getSignKey();
		return mSignKey;
	}

	/**
	 * 获取登录sign
	 * 
	 * 
	 */
	public String getSignValue() {
		// Fetched fresh from the ego; the field only mirrors the last read.
		mSignValue=mEgo.getSignValue();
		return mSignValue;
	}

	public String getAuthUrl() {
		mAuthUrl= mEgo.getAuthUrl();
		WxLog.d(APITAG, "getAuthUrl:"+mAuthUrl);
		return mAuthUrl;
	}

	/**
	 * 是否登录成功
	 * 
	 * @return 接口声明:bool @see true为登录成功，false为登录失败
	 */
	public boolean isLoginSuccess() {
		// Compares the ego's current login state instead of any cached value.
		return WXType.WXLoginState.valueOf(mEgo.getLoginState())==WXType.WXLoginState.success;
	}

	public long getServerTime() {
		return mEgo.getServerTime();
	}

	/**
	 * 获取Cloud开通时间
	 * 
	 * @return 接口声明:long @see long
	 */
	public long getCloudOpenTime() {
		// Returns the same ego value that getExtraInfo writes under CloudGetQStatBtime.
		mCloudOpenTime=mEgo.getCloudGetQStatBTime();
		return mCloudOpenTime;
	}

	/**
	 * 返回扩展信息
	 * 
	 * @return 接口声明:{@link java.lang.String}, @see 返回一个json格式的key-value串
	 */
	public String getExtraInfo() {
		// A JSONException is logged, and the string still holds every key put before the failure.
		JSONObject object = new JSONObject();
		try {
			object.put(CloudExpire, mEgo.getCloudExpire());
			object.put(CloudGetQStatBtime, mEgo.getCloudGetQStatBTime());
			object.put(CloudQToken, mEgo.getCloudQToken());
			object.put(CloudState, mEgo.isCloudOpened());
			object.put(CloudToken, mEgo.getCloudToken());
			object.put(CloudTokenTime, mEgo.getCloudTokenTime());
			object.put(CloudUniqKey, mEgo.getCloudUniqKey());			
		} catch (JSONException e) {
			WxLog.e("WxException",e.getMessage(),e);
		}
		return object.toString();
	}

	/**
	 * 设置扩展信息
	 * 
	 * @param strInfo
	 *            接口声明:{@link java.lang.String}， @see json格式的key-value串 ,key值为
	 *            CloudExpire CloudGetQStatBtime
	 *            CloudQToken CloudState
	 *            CloudToken CloudTokenTime
	 *            CloudUniqKey
	 */
	public void setExtraInfo(String strInfo) {
		// A null or empty input is ignored, and each key is applied only when present. A value of
		// the wrong type stops processing at that key, while keys applied earlier remain.
		if(!TextUtils.isEmpty(strInfo)){
			try {
				JSONObject object = new JSONObject(strInfo);
				if(object.has(CloudExpire)){
					mEgo.setCloudExpire(object.getLong(CloudExpire));
				}
				if(object.has(CloudGetQStatBtime)){
					mEgo.setCloudGetQStatBTime(object.getLong(CloudGetQStatBtime));
				}
				if(object.has(CloudQToken)){
					mEgo.setCloudQToken(object.getString(CloudQToken));
				}
				if(object.has(CloudState)){
					mEgo.setCloudIsOpened(object.getBoolean(CloudState));
				}
				if(object.has(CloudToken)){
					mEgo.setCloudToken(object.getString(CloudToken));
				}
				if(object.has(CloudTokenTime)){
					mEgo.setCloudTokenTime(object.getLong(CloudTokenTime));
				}
				if(object.has(CloudUniqKey)){
					mEgo.setCloudUniqKey(object.getString(CloudUniqKey));
				}
			} catch (JSONException e) {
				WxLog.e("WxException",e.getMessage(),e);
			}
		}
	}

	/**
	 * 返回接收消息配置
	 * 
	 * @return 接口声明:bool @see true 接收 ；false 不接收
	 */
	public boolean isNotifyMsgWhenPCWWOnline() {
		// The getter also pushes the cached flag into MessageNotificationManager, keeping the
		// manager in step on every read.
		MessageNotificationManager.getInstance().setReceive(mIsReceiveMsgWhenPCWWOnline);
		return mIsReceiveMsgWhenPCWWOnline;
	}

	/**
	 * 设置阿里旺旺在电脑在线时，是否接收该阿里旺旺发送来的消息
	 * 
	 * @param bIsReceiveMsgWhenPCOnline
	 *            接口声明:bool @see true 接收 ；false 不接收
	 */
	public void setNotifyMsgWhenPCWWOnline(boolean bIsReceiveMsgWhenPCOnline) {
		mIsReceiveMsgWhenPCWWOnline = bIsReceiveMsgWhenPCOnline;
		MessageNotificationManager.getInstance().setReceive(bIsReceiveMsgWhenPCOnline);
	}

	/**
	 * 查询电脑版阿里旺旺是否在线
	 * 
	 * @return 接口声明:bool @see true 在线 ；false 不在线
	 */
	public boolean isPCWWOnline() {
		// Like the notify getter, this re-syncs MessageNotificationManager with the cached flag on
		// each read.
		MessageNotificationManager.getInstance().setPcWWOnline(mIsPCWWOnline);
		return mIsPCWWOnline;
	}

	/**
	 * The manager is updated first, then the local flag.
	 */
	protected void setPCWWOnline(boolean b) {
		MessageNotificationManager.getInstance().setPcWWOnline(b);
		mIsPCWWOnline =b;
	}

	public boolean isProxy() {
		// Any ego other than WXContextDefault counts as a proxy.
		return !(mEgo instanceof WXContextDefault);
	}
	
	/**
	 * A plain local flag, not mirrored to MessageNotificationManager.
	 */
	public boolean isPushMsgWhenPCWWOnline(){
		return mPushMsgWhenPCWWOnline;
	}
	
	public void setPushMsgWhenPCWWOnline(boolean pushMsgWhenPCWWOnline) {
		mPushMsgWhenPCWWOnline=pushMsgWhenPCWWOnline;
	}
}
