/*
 * Bridges Java login, logout and request calls to a native IM channel library, and carries the
 * native results back to per-account listeners. Public calls such as login, logout and asyncCall
 * encode the account with Base64Util.fetchEcodeLongUserId before any native call. Result methods
 * such as loginSuccess, loginFail, updateData, reconnLoginSuccess and doLogining decode the
 * account and look up its WXContextDefault through WXContextManager. They then post a Message to
 * one HandlerThread, where InetIOHandler dispatches by what-code to handle methods that update the
 * context and call its IChannelListener. mLoginParams is shared state: login stores an account's
 * LoginParam before posting, and handleDoLogining later reads it back, so login must come first.
 */
package com.alibaba.mobileim.channel.service;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.LoginParam;
import com.alibaba.mobileim.channel.constant.WXType.WXPwdType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.tcms.VConnManager;
import com.alibaba.tcms.XPushManager;
import com.alibaba.tcms.client.ServiceChooseHelper;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.jnilib.CallJNI;
import com.alibaba.wxlib.log.DumpCenter;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.Base64Util;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class InetIO implements DumpCenter.IDumpListener{

	private static final String TAG = "InetIO";

	/**
	 * Request codes posted by login and logout and handled on InetIOThread.
	 */
	private static final int WHAT_DO_LOGIN = 1;
	private static final int WHAT_DO_LOGOUT = 2;

	/**
	 * Response codes posted by the result methods; InetIOHandler drops codes 4 to 7 when their
	 * context is null, while code 3 resolves its own context.
	 */
	private static final int WHAT_RSP_LOGINED = 3;
	private static final int WHAT_RSP_LOGINFAIL = 4;
	private static final int WHAT_RSP_RELOGIN_SUCCESS = 5;
	private static final int WHAT_RSP_LOGINING = 6;
	private static final int WHAT_RSP_UPDATE_DATA = 7;
	
	/**
	 * Last channel number seen; java_nGetInetMode sets it from the stored config_channel_select
	 * and handleUpdateData from a native ChannelUsed value, and it stays -1 until either runs.
	 */
	public int channel = -1;
	/**
	 * Random per-process uuid made in the constructor; launchLogin sends it when the LoginParam
	 * has no uuid of its own.
	 */
	private String gInstallUUID;

	/**
	 * Handler bound to InetIOThread, so login, logout and every posted result are handled one at a
	 * time in posting order.
	 */
	private Handler mHandler;
	/**
	 * Latest LoginParam per account, written by login and read by handleDoLogining.
	 */
	private Map<String, LoginParam> mLoginParams;

	private Map<Integer, IWXSysListener> mSysListeners;
	
	/**
	 * Login state codes as returned by ngetLoginState; java_ngetLoginState also returns IDLE when
	 * the account is null or the native call throws.
	 */
	private static final int IDLE = 0;
	private static final int LOGINED = 1;
	private static final int LOGINING = 2;

	private InetPush inetPush;

	/**
	 * The holder class is initialized only on first call, and InetIO's static block runs before
	 * the holder constructs the instance.
	 */
	public static InetIO getInstance() {
		return InetIOInstanceHolder.instance;
	}

	private static class InetIOInstanceHolder {

		public static InetIO instance = new InetIO();
	}

	static {
		// Runs once at class initialization, before the constructor and before any native method
		// of this class is reached, then logs build identifiers.
		CallJNI.init();
		Log.i("SdkInfo", "ChannelSDK gitCommit:d7e6e8d3de15fb9e9a9f0f19ec1ce261b3454f3a");
		Log.i("SdkInfo", "ChannelSDK gitBranch:release-openimsdk-2.0.2");
	}
	/**
	 * In the TCMS service process nothing is set up, so mHandler, mSysListeners, mLoginParams and
	 * gInstallUUID keep their null defaults there.
	 */
	private InetIO() {
		if (!SysUtil.isTCMSServiceProcess(SysUtil.sApp)) {
			DumpCenter.addListener(this);
			// A dedicated looper thread gives login work and listener callbacks a single ordering,
			// separate from the caller's thread.
			HandlerThread handlerThread = new HandlerThread("InetIOThread");
			handlerThread.start();
			mHandler = new InetIOHandler(handlerThread.getLooper());
			
			mSysListeners = new ConcurrentHashMap<Integer, IWXSysListener>();
			Random rand = new Random();
			gInstallUUID = new UUID(rand.nextLong(), rand.nextLong()).toString();
			mLoginParams = new ConcurrentHashMap<String, LoginParam>();
		}
	}

	/**
	 * Delegates to java_ngetLoginState, which encodes the account and handles a null account
	 * itself.
	 */
	public int getLoginState(final String lAccount) {
		String userId = Base64Util.fetchEcodeLongUserId(lAccount);
		return java_ngetLoginState(lAccount);
	}

	/**
	 * Handles a DumpCenter request, selected by args[1]: "debug" enables debug logging in Java and
	 * native, "uploadLog" with a key in args[2] uploads the IM log, and any other value or a
	 * shorter args array prints channel info. With fewer than two args the info branch is taken.
	 */
	@Override
	public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
		if (args.length >= 2 && "debug".equals(args[1])) {
			writer.println("trun on debug mode.");
			IMChannel.DEBUG = true;
			WxLog.initLogLevel(3);
			java_nsetDebugFlag(true);
		} else if (args.length >= 3 && "uploadLog".equals(args[1])) {
			String key = args[2];
			final String fileName = "uploadLog" + key;
			writer.println("uploadLog, fileName is uploadLog_" + key);
			WxLog.uploadIMLog(fileName, new IWxCallback() {
						@Override
						public void onSuccess(Object... results) {
							WxLog.d(TAG, "uploadLog ok.");
						}

						@Override
						public void onProgress(int progress) {
						}

						@Override
						public void onError(int errCode, String description) {
							WxLog.d(TAG, "uploadLog failed.");
						}
					});
		} else {
			writer.println("Channel Info:");
			writer.println("  branch:release-openimsdk-2.0.2");
			writer.println("  commit:d7e6e8d3de15fb9e9a9f0f19ec1ce261b3454f3a");
			// getInetModeConfig may call into native and read shared preferences, and it caches
			// the mode in SysUtil.sInetMode on first success.
			writer.println("  inetmode:" + getInetModeConfig());

			writer.println("LoginParams:");
			for (Map.Entry<String, LoginParam> entry : mLoginParams.entrySet()) {
				// Each stored account costs one native login-state query.
				writer.println("  " + entry.getKey()  +  " login status:" + getLoginState(entry.getKey()));
				writer.println("  " + entry.getValue().toString());
			}
		}
	}

	/**
	 * Maps a state code to a log name; any code other than the three known ones yields "UNKNOWN
	 * STATE".
	 */
	private String getStateName(int loginstate) {
		String stateMsg = null;
		switch (loginstate) {
		case IDLE:
			stateMsg = "IDLE";
			break;
		case LOGINED:
			stateMsg = "LOGINED";
			break;
		case LOGINING:
			stateMsg = "LOGINING";
			break;
		default:
			stateMsg = "UNKNOWN STATE";
			break;
		}
		return stateMsg;
	}

	/**
	 * msg.obj carries the WXContextDefault resolved when the message was posted, and the Bundle
	 * holds the remaining arguments under fixed string keys.
	 */
	private class InetIOHandler extends Handler {

		private InetIOHandler(Looper looper) {
			super(looper);
		}

		@Override
		public synchronized void handleMessage(Message msg) {
			Bundle data = msg.getData();
			
			WXContextDefault ctx = (WXContextDefault) msg.obj;
			// Only codes whose branches dereference ctx are dropped here. LOGINED finds its
			// context from param[0], and DO_LOGOUT hands a null ego to handleLogout, which logs
			// it.
			if (ctx == null && (msg.what == WHAT_RSP_UPDATE_DATA || msg.what == WHAT_RSP_LOGINING
					|| msg.what == WHAT_RSP_RELOGIN_SUCCESS || msg.what == WHAT_RSP_LOGINFAIL)) {
				WxLog.e(TAG, "handleMessage get a null ctx, what:" + msg.what);
				return;
			}
			if (msg.what == WHAT_RSP_UPDATE_DATA) {
				String userId = data.getString("userId");
				String key = data.getString("key");
				String value = data.getString("value");

				// The handle methods look the context up again by account, so a context removed
				// from WXContextManager after posting is caught there.
				handleUpdateData(ctx.getAccount(), userId, key, value);
			} else if (msg.what == WHAT_RSP_LOGINING) {
				handleDoLogining(ctx.getAccount());
			} else if (msg.what == WHAT_RSP_LOGINED) {
				String[] sparam = data.getStringArray("param");
				String[] loginsrvs = data.getStringArray("loginsrvs");
				long srvtime = data.getLong("srvtime");
				long successTime = data.getLong("successTime");
				handleLoginSuccess(sparam, loginsrvs, srvtime, successTime);
			} else if (msg.what == WHAT_RSP_RELOGIN_SUCCESS) {
				handleReconnLoginSuccess(ctx.getAccount());
			} else if (msg.what == WHAT_RSP_LOGINFAIL) {
				int code = data.getInt("code");
				String errstr = data.getString("errstr");
				String pwtoken = data.getString("pwtoken");
				String newestVer = data.getString("newestVer");
				String newverUrl = data.getString("newverUrl");
				String authUrl = data.getString("authUrl");
				handleLoginFail(ctx.getAccount(), code, errstr, pwtoken, newestVer, newverUrl, authUrl);
			}  else if (msg.what == WHAT_DO_LOGOUT) {
				int appId = msg.arg1;
				// arg2 was set to 1 by logout when allAccount was true, and 0 otherwise.
				boolean allAccount = (msg.arg2 == 1);
				handleLogout(ctx,appId,allAccount);
			}  else if (msg.what == WHAT_DO_LOGIN) {
				LoginParam param = (LoginParam)data.getParcelable("param");
				// registerWxBinder must run first: it installs the listener, and throws if there
				// is none, before InetPush and the native login can produce callbacks.
				registerWxBinder(ctx, param);
				InetPush.getInstance().setWXConetxt(ctx);
				launchLogin(ctx, param);
			}
		}
	}
	
	/**
	 * Delivers a native success to cb while holding the InetIO monitor, so it never overlaps
	 * asyncCall or doAction on another thread.
	 */
	private synchronized void responseSuccessWrapper(String lAccount, int cmdid, byte[] reqdata, byte[] rspdata, IIChannelCallback cb){
		try{
			WxLog.i(TAG, "ResponseSuccess, cmdid:" + cmdid);
			cb.ResponseSuccess(cmdid, rspdata);
		}catch(Throwable e){
			WxLog.e(TAG, "捕获Java异常避免抛给native层导致不可预测的问题,responseSuccessWrapper cmdid:" + cmdid, e);
		}
	}
	
	/**
	 * Hands the original request bytes back to cb along with the error code.
	 */
	private synchronized void responseFailWrapper(String lAccount, int cmdid,
			int errcode, byte[] reqdata, IIChannelCallback cb) {
		try{
			WxLog.i(TAG, "responseFailWrapper, errcode:" + errcode);
			cb.ResponseFail(cmdid, errcode, reqdata);
		}catch(Throwable e){
			WxLog.e(TAG, "捕获Java异常避免抛给native层导致不可预测的问题,responseFailWrapper cmdid:" + cmdid, e);
		}
	}

	/**
	 * A null account skips the native call and only records a monitor alarm. Otherwise the account
	 * is encoded and obj is passed to native as the callback for this request. Every Throwable is
	 * swallowed, and a WXRuntimeException is not even logged.
	 */
	private void java_nasyncCall(String lAccount, int cmdid, byte[] reqparam,
			int ts, IIChannelCallback obj, int appId, int msgCollectionType) throws RuntimeException{
		try {
			String userId = null;
			if(lAccount == null){
				AppMonitorWrapper.alarmCommitFail("Native","getWXContext", "-1", "nasyncCall account is null");
				if (IMChannel.DEBUG)
					WxLog.e(TAG, "nasyncCall account is null");
			}else{
				userId = Base64Util.fetchEcodeLongUserId(lAccount);
				nasyncCall(userId, cmdid, reqparam, ts, obj, appId, msgCollectionType);
			}
		} catch (Throwable e) {
			if(!(e instanceof WXRuntimeException)){
				WxLog.e(TAG, "nasyncCall err=" + e.getMessage());
			}
		}
	}

	/**
	 * Failures never reach the caller despite the throws clause, because java_nasyncCall catches
	 * every Throwable.
	 */
	public synchronized void asyncCall(String lAccount, int cmdid, byte[] reqparam,
			int ts, int appId, int msgCollectionType, int ackFlag, IIChannelCallback obj) throws Exception {
		WxLog.d(TAG, "asyncCall，  cmdid：" + cmdid + " appId:" + appId
				+ " bizId:" + msgCollectionType);
		java_nasyncCall(lAccount, cmdid, reqparam, ts, obj, appId, msgCollectionType);
	}

	/**
	 * Passes a pushed action to InetPush for the account's context, which lAccount identifies in
	 * encoded form; a uuid of 0 is replaced by the current time in milliseconds.
	 */
	private synchronized void doAction(String lAccount, String userId,
			int cmdid, byte[] reqdata, int msgCollectionType, int NotifyAppId, long uuid) {
		try{
			WxLog.d(TAG, "doAction，  cmdid：" + cmdid + " NotifyAppId:" + NotifyAppId
					+ " bizId:" + msgCollectionType + " uuid:" + uuid);
			if(uuid == 0)
				uuid = System.currentTimeMillis();
			WXContextDefault ctx = WXContextManager.getInstance().getWXContext(Base64Util.fetchDecodeLongUserId(lAccount));
			
			if(ctx == null){
				WxLog.e(TAG, "doAction get null ctx.");
				return ;
			}
			// A cmdid equal to the framework id android.R.id.hint selects forceDisconnect with
			// reqdata as its payload; every other cmdid goes to InetPush.doAction.
			if (cmdid == android.R.id.hint){
				InetPush.getInstance().forceDisconnect(ctx,reqdata);
			}else{
				InetPush.getInstance().doAction(ctx, msgCollectionType, cmdid, reqdata, uuid, true);
			}
		}catch(Throwable e){
			WxLog.e(TAG, "捕获Java异常避免抛给native层导致不可预测的问题, doAction cmdid:" + cmdid, e);
		}
	}
	
	/**
	 * param[0] is the encoded account, and handleLoginSuccess reads param[0] through param[7], so
	 * param needs at least eight entries.
	 */
	private void loginSuccess(String[] param, String[] strings, long srvtime, long successTime) {
		// The success is recorded on the calling thread before the result is posted.
		AppMonitorWrapper.alarmCommitSuccessWithNetStatus("Login_InetIO", "login");
		try{
			Message msg = mHandler.obtainMessage();
			msg.what = WHAT_RSP_LOGINED;
			Bundle data = new Bundle();
			data.putStringArray("param", param);// send token back
			data.putStringArray("loginsrvs", strings);
			data.putLong("srvtime", srvtime);
			data.putLong("successTime", successTime);
			msg.setData(data);
			
			// The handler does not read obj for this code; handleLoginSuccess resolves the context
			// again from param[0].
			WXContextDefault ctx = WXContextManager.getInstance().getWXContext(Base64Util.fetchDecodeLongUserId(param[0]));
			msg.obj = ctx;
			mHandler.sendMessage(msg);
		}catch(Throwable e){
			WxLog.e(TAG, "捕获Java异常避免抛给native层导致不可预测的问题 loginSuccess", e);
		}		
	}

	/**
	 * Routes a native key/value update. Some keys are posted to the handler thread, while the rest
	 * are handled at once on the calling thread, and unknown keys are ignored.
	 */
	private void updateData(String lAccount, String userId, String key, String value) {
		WxLog.v(TAG, "updateData, lAccout:" + lAccount + " userId:" + userId + " key:" + key + " value:" + value);
		// Only these three keys go through the handler: there ChannelUsed updates the channel
		// field, and the other two reach the listener's onUpdateData.
		if ("renewal_session".equals(key) || "ChannelUsed".equals(key) || "track".equals(key)) {
			try{
				Message msg = mHandler.obtainMessage();
				msg.what = WHAT_RSP_UPDATE_DATA;
				Bundle data = new Bundle();
				data.putString("userId", userId);
				data.putString("key", key);
				data.putString("value", value);
				msg.setData(data);
				
				WXContextDefault ctx = WXContextManager.getInstance().getWXContext(Base64Util.fetchDecodeLongUserId(lAccount));
				msg.obj = ctx;
				mHandler.sendMessage(msg);
			} catch(Exception e){
				WxLog.e(TAG, "捕获Java异常避免抛给native层导致不可预测的问题, updateData key:" + key, e);
			}
		}  else if ("connstatus".equals(key)) {
			// connstatus values go to IMChannel's debug data handler without touching any context.
			IMChannel.handleDebugData(key, value);
		} else if("usertrack".equals(key)){
			// The raw value is committed as a custom UT event on page Page_native.
			UTWrapper.commitCustomUTEvent(
					"Page_native",
					65150,
					false, value, "", "", null);
		}
		//设置自己的账号为仅自己可见
		else if("key_setPrivate".equals(key)){
			// The account is marked non-public, and a freshly refreshed private channel number is
			// pushed to native only when it is non-empty.
			IMChannel.setChannelPublic(false);
			String channelNo = VConnManager.getInstance().refreshPrivateChannelNo();
			if(!TextUtils.isEmpty(channelNo))
				java_nsetChannelNo(channelNo);
			else
				WxLog.i(TAG,"get null channelNo responding to key_setPrivate.");
		}
		//解密失败
		else if("DecryptError".equals(key)){
			// Each decrypt failure adds 1 to a network-tagged counter.
			AppMonitorWrapper.counterCommitWithNetStatus("Native_Message", "DecryptError", 1.0);
		}
	}

	/**
	 * Decodes the account (index 0), user id (1) and nick name (6). Index 2 is stored as the login
	 * token without decoding, and indexes 3, 4, 5 and 7 go to the listener as they are.
	 */
	private synchronized void handleLoginSuccess(String[] param, String[] strings, long srvtime, long successTime) {
		WxLog.i(TAG, "loginSuccess");
		String lAccount = Base64Util.fetchDecodeLongUserId(param[0]);
		String uid = Base64Util.fetchDecodeLongUserId(param[1]);
		String nickName = Base64Util.fetchDecodeLongUserId(param[6]);
		
		WXContextDefault ctx = WXContextManager.getInstance().getWXContext(lAccount);
		
		if (ctx == null) {
			WxLog.e(TAG, "handleLoginSuccess get a null ctx.");
			return;
		}
		ctx.setId(Base64Util.fetchDecodeLongUserId(param[1]));
		ctx.setLoginToken(param[2]);
		// Server time is stored together with the local elapsedRealtime taken at the same moment,
		// pairing the two clocks.
		ctx.setServerTime(srvtime);
		ctx.setClientLocalTime(SystemClock.elapsedRealtime());
		// In debug mode listener exceptions propagate out of handleMessage; otherwise they are
		// caught and logged.
		if (IMChannel.DEBUG) {
			ctx.mChannelListener.loginSuccess(lAccount,
					uid,
					strings,
					param[3],
					param[4],
					param[5],
					nickName,
					param[7],
					successTime);
		} else {
			try {
				ctx.mChannelListener.loginSuccess(lAccount,
						uid,
						strings,
						param[3],
						param[4],
						param[5],
						nickName,
						param[7],
						successTime);
			} catch (Exception e) {
				WxLog.e(TAG, "", e);
			}
		}
	}

	/**
	 * ChannelUsed is consumed here and never reaches the listener; every other key does reach it.
	 */
	private synchronized void handleUpdateData(String lAccount, String userId,
			String key, String value) {
		WxLog.i(TAG, "handleUpdateData");
		WXContextDefault ctx = WXContextManager.getInstance().getWXContext(lAccount);
		if(ctx == null) {
			WxLog.e(TAG, "doAction get null ctx.");
			return;
		}
		if ("ChannelUsed".equals(key)) {
			int channel = 0;
			try {
				// For example, "2" sets channel to 2, while "x" is logged and leaves the previous
				// channel value in place.
				channel = Integer.parseInt(value);
				this.channel = channel;
			} catch (Exception e) {
				WxLog.e(TAG, "ChannelUsed parse error, value:" + value, e);
			}
				
		} else {
			IChannelListener channelListener =  ctx.mChannelListener;
			if (channelListener != null) {
				try {
					channelListener.onUpdateData(lAccount,userId, key, value);
				}catch(Exception e) {
					WxLog.e(TAG, "", e);
				}
			} else {
				WxLog.e(TAG, "ctx have no channel listener.");
			}
		}
	}
	
	/**
	 * lAccount arrives encoded and is decoded to find the context. If none is found, obj is null
	 * and the handler drops the failure before handleLoginFail.
	 */
	private void loginFail(String lAccount, int code, String errstr,
			String pwtoken, String newestVer, String newverUrl, String authUrl) {
		AppMonitorWrapper.alarmCommitFailWithNetStatus("Login_InetIO", "login",
				String.valueOf(code), errstr);
		try{
			Message msg = mHandler.obtainMessage(WHAT_RSP_LOGINFAIL);
			Bundle data = new Bundle();
			data.putInt("code", code);
			data.putString("errstr", errstr);
			data.putString("pwtoken", pwtoken);
			data.putString("newestVer", newestVer);
			data.putString("newverUrl", newverUrl);
			data.putString("authUrl", authUrl);
			msg.setData(data);
			
			msg.obj = WXContextManager.getInstance().getWXContext(Base64Util.fetchDecodeLongUserId(lAccount));
			mHandler.sendMessage(msg);
		} catch(Throwable e){
			WxLog.e(TAG, "捕获Java异常避免抛给native层导致不可预测的问题, loginFail code:" + code, e);
		}
	}

	/**
	 * authUrl, which may be null, is stored on every failure. pwtoken is not passed on, and the
	 * listener receives the code, error text and version fields.
	 */
	private void handleLoginFail(String lAccount, int code, String errstr,
			String pwtoken, String newestVer, String newverUrl, String authUrl) {
		WxLog.i(TAG, "loginFail");
		WXContextDefault ctx = WXContextManager.getInstance().getWXContext(lAccount);
		if(ctx == null){
			WxLog.e(TAG, "handleLoginFail get a null ctx.");
			return;
		}
		ctx.setAuthUrl(authUrl);
		// these error codes clear the saved login token
		if (code == 1 
				|| code == 2 
				|| code == 35
				|| code == 37 
				|| code == 3
				|| code == 254 
				|| code == 38 
				|| code == 32)
			ctx.setLoginToken(null);
		
		IChannelListener channelListener = ctx.mChannelListener;
		if (channelListener == null) {
			WxLog.e(TAG, "get a null channel listener", new RuntimeException());
		} else {
			try{
				channelListener.loginFail(lAccount, code, errstr, newestVer, newverUrl);
			}catch(Exception e){
				WxLog.e(TAG, "", e);
			}
		}
	}
	
	/**
	 * Only the context travels to the handler; userId and srvTime are recorded nowhere.
	 */
	private void reconnLoginSuccess(String lAccount, String userId, long srvTime) {
		AppMonitorWrapper.counterCommitWithNetStatus("Login_InetIO", "reconn", 1.0);
		try{
			Message msg = mHandler.obtainMessage(WHAT_RSP_RELOGIN_SUCCESS);			
			msg.obj = WXContextManager.getInstance().getWXContext(Base64Util.fetchDecodeLongUserId(lAccount));
			mHandler.sendMessage(msg);
		}catch(Throwable e){
			WxLog.e(TAG, "捕获Java异常避免抛给native层导致不可预测的问题, reconnLoginSuccess", e);
		}

	}

	private void handleReconnLoginSuccess(String lAccount) {
		WxLog.i(TAG, "reconnLoginSuccess");
		WXContextDefault ctx = WXContextManager.getInstance().getWXContext(lAccount);
		if(ctx == null){
			WxLog.e(TAG, "handleReconnLoginSUccess get a null ctx.");
			return;
		}
		if(ctx.mChannelListener == null){
			WxLog.e(TAG, "null channelListener", new RuntimeException());
			return;
		}
		
		try{
			ctx.mChannelListener.reconnLoginSuccess();
		}catch(Exception e){
			WxLog.e(TAG, "", e);
		}
	}
	
	private void doLogining(String lAccount) {
		try{
			Message msg = mHandler.obtainMessage(WHAT_RSP_LOGINING);			
			msg.obj = WXContextManager.getInstance().getWXContext(Base64Util.fetchDecodeLongUserId(lAccount));
			mHandler.sendMessage(msg);
		}catch(Throwable e){
			WxLog.e(TAG, "捕获Java异常避免抛给native层导致不可预测的问题, doLogining", e);
		}
	}

	/**
	 * Requires a LoginParam that login stored for this account. A TCP channel type of 1 starts the
	 * service through ServiceChooseHelper before the listener hears that login is in progress.
	 */
	private void handleDoLogining(String lAccount) {
		WxLog.i(TAG, "doLogining");
		LoginParam param = mLoginParams.get(lAccount);
		if(param.getTCPChannelType() == 1)
			ServiceChooseHelper.startService(IMChannel.getApplication(), "");

		WXContextDefault ctx = WXContextManager.getInstance().getWXContext(lAccount);
		if(ctx == null){
			WxLog.e(TAG, "handleDoLogining get a null ctx.");
			return;
		}
		
		if(ctx.mChannelListener == null){
			WxLog.e(TAG, "null channelListener", new RuntimeException());
			return;
		}
		
		try{
			ctx.mChannelListener.doLogining();
		}catch(Exception e){
			WxLog.e(TAG, "", e);
		}
	}

    private static void commitTBSEvent(int eventId, String pageName, String arg2)
    {
    }
    
	/**
	 * Yields a directory only for app id 2 outside debug mode; every other case, or any thrown
	 * error, returns an empty string.
	 */
	private static String getWxLogDir() {
		String wxLogDir = "";		
		try{
			int appid = IMChannel.getAppId();
			if (appid == 2 && !IMChannel.DEBUG) {
				String externalStorageState = Environment.getExternalStorageState();
				File fileDir = null;
				// With external storage mounted, a new directory
				// StorageConstant.ROOT/wangxin/breakpad/<random uuid> is created on each call;
				// otherwise the app's files dir is used.
				if (externalStorageState != null
						&& externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
					String uuid = UUID.randomUUID().toString();
					String path = StorageConstant.ROOT + "/wangxin/breakpad/" + uuid;
					fileDir = new File(path);
					if (!fileDir.exists()) {
						fileDir.mkdirs();
					}

				} else {
					fileDir = IMChannel.getApplication().getFilesDir();
				}

				wxLogDir = fileDir.getAbsolutePath();
				// If the path is still empty, it falls back to the external storage root with the
				// same breakpad/<uuid> suffix.
				if (TextUtils.isEmpty(wxLogDir)) {
					wxLogDir = Environment.getExternalStorageDirectory().getPath() + "/wangxin/breakpad/" + UUID.randomUUID().toString();
					File dir = new File(wxLogDir);
					if (!dir.exists())
						dir.mkdirs();
				}
			}
		} catch (Throwable e) {
			WxLog.e(TAG, "捕获Java异常避免抛给native层导致不可预测的问题, getWxLogDir", e);
			wxLogDir = "";
		}		
		
		return wxLogDir;
	}
	
	private static void reportException(int signum, String dumpFile) {
	}
	
	/**
	 * Stores param under the account before posting, so handleDoLogining finds it once native
	 * reports login in progress. The native login itself runs later on InetIOThread.
	 */
	void login(WXContextDefault ctx, LoginParam param) {
		Message msg = mHandler.obtainMessage(WHAT_DO_LOGIN);
		msg.obj = ctx;
		Bundle data = new Bundle();
		data.putParcelable("param", param);
		mLoginParams.put(ctx.getAccount(), param);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Common setup comes first: the app id, authCode and authUrl taken only for the password and
	 * auth types, an empty lastip turned to null, and an empty uuid replaced by gInstallUUID. OS
	 * info and native account init are then sent before the login call.
	 */
	private void launchLogin(WXContextDefault ctx, LoginParam param) {
		ctx.mAppId = param.getAppId();
		WXPwdType pwdType = param.getPwdType();
		
		String authCode = null;
		String authUrl = null;
		if (pwdType == WXPwdType.password || pwdType == WXPwdType.auth) {
			authCode = param.getAuthCode();
			authUrl = param.getAuthUrl();
		}
		String lastip = param.getLastIp();
		if (TextUtils.isEmpty(lastip))
			lastip = null;

		String uuid = param.getUuid();
		if (TextUtils.isEmpty(uuid))
			uuid = gInstallUUID;
		java_nsetOSInfo(param.getOsType(), param.getOsVer());
		// The native account type here is always 0, whatever the LoginParam's own account type is.
		java_nInitAccount(ctx.getAccount(), 0, param.getAllotUrl(), param.getWxVersion(), 
				param.getDevType(), param.getAllotType());
		
		String extraData = "";
		if (!TextUtils.isEmpty(param.getExtraData())) {
			extraData = param.getExtraData();
		}
		// password, auth and openimid send the account and password. ssoToken goes through
		// ssoLogin, token types send the context id and token, and trust_token sends the id (or
		// the account if that is empty) with the token and SSO param. Any other type sends the
		// account and password with the SSO param as extraData.
		if(pwdType == WXPwdType.password || pwdType == WXPwdType.auth || pwdType == WXPwdType.openimid ) {
			String lid = ctx.getAccount();
			String pwd = param.getPassword();
			String sid = param.getSessionId();
			String ekey = param.getSecret();
			// Session id and key are sent only as a pair: sid "abc" with an empty ekey sends both
			// as empty strings.
			if(TextUtils.isEmpty(sid) || TextUtils.isEmpty(ekey)){
				sid = "";
				ekey = "";
			}
			java_nlogin(ctx.getAccount(),lid, pwd, pwdType.getValue(), sid,
					ekey, lastip, authCode, authUrl, uuid, extraData, ctx.mAppId, 
					param.getAccountType(), param.getTCPChannelType(), param.mClientId ,param.getAttrs());
		}else if(pwdType == WXPwdType.ssoToken){
			ssoLogin(ctx, param.getSsoParam(), ctx.mAppId, lastip, authCode, authUrl, uuid, 
					param.getAccountType(), param.getTCPChannelType(), param.mClientId);
		}else if(pwdType == WXPwdType.token || pwdType == WXPwdType.openimToken){
			String id = ctx.getId();
			String token = param.getToken();
			String sid = param.getSessionId();
			String ekey = param.getSecret();
			if(TextUtils.isEmpty(sid) || TextUtils.isEmpty(ekey)){
				sid = "";
				ekey = "";
			}
			java_nlogin(ctx.getAccount(),id, token,pwdType.getValue(), sid, ekey,
					lastip, authCode, authUrl,uuid, extraData, ctx.mAppId, param.getAccountType(),
					param.getTCPChannelType(), param.mClientId, param.getAttrs());
		}else if(pwdType == WXPwdType.trust_token){
			// 信任登录
			String id = ctx.getId();
			if (TextUtils.isEmpty(id)){
				id = ctx.getAccount();
			}
			String trustToken = param.getToken();
			extraData = param.getSsoParam();
			String sid = param.getSessionId();
			String ekey = param.getSecret();
			if(TextUtils.isEmpty(sid) || TextUtils.isEmpty(ekey)){
				sid = "";
				ekey = "";
			}

			java_nlogin(ctx.getAccount(),id, trustToken,pwdType.getValue(), sid, ekey,
					lastip, authCode, authUrl,uuid, extraData, ctx.mAppId, param.getAccountType(),
					param.getTCPChannelType(), param.mClientId, param.getAttrs());

		}else{
			String lid = ctx.getAccount();
			String pwd = param.getPassword();
			extraData = param.getSsoParam();
			String sid = param.getSessionId();
			String ekey = param.getSecret();
			if(TextUtils.isEmpty(sid) || TextUtils.isEmpty(ekey)){
				sid = "";
				ekey = "";
			}
			java_nlogin(ctx.getAccount(),lid, pwd, pwdType.getValue(), sid,
					ekey, lastip, authCode, authUrl, uuid, extraData, ctx.mAppId, 
					param.getAccountType(), param.getTCPChannelType(), param.mClientId ,param.getAttrs());
		}
	}

	/**
	 * Copies the app id and listener onto the context. A null listener throws WXRuntimeException,
	 * which stops handleMessage before launchLogin runs.
	 */
	private void registerWxBinder(WXContextDefault ctx, LoginParam param) {
		ctx.mAppId = param.getAppId();
		ctx.mChannelListener = param.getListener();
		if (ctx.mChannelListener == null)
			throw new WXRuntimeException("调用login时未设置ChannelListener(=null).");
	}
	
	/**
	 * sso must parse as a JSON object. Empty or unparsable input fails the login with code -3
	 * through loginFail, and valid input is sent unchanged as extraData. This path calls nlogin
	 * directly with empty password and session fields and null attrs, bypassing java_nlogin's
	 * client-id handling.
	 */
	private void ssoLogin(WXContextDefault ctx, String sso, int appId, String lastip, String  authCode, String  authUrl, String uuid, 
			int accountType, int channel, String clientId) {
		AppMonitorWrapper.counterCommitWithNetStatus("Login_InetIO", "ssoLogin", 1.0);
		String id = ctx.getId();
		String data = "";
		if (!TextUtils.isEmpty(sso)) {
			JSONObject jsobj = null;
			try {
				jsobj = new JSONObject(sso);
			} catch (JSONException e) {
				WxLog.w(TAG, "ssoLogin", e);
			}
			if (jsobj != null) {
				data = sso;
			}
		}
		if (IMChannel.DEBUG) {
			WxLog.d(TAG, "sso param : " + data);
		}
		if (TextUtils.isEmpty(data)) {
			// The account is encoded because loginFail decodes it to find the context.
			loginFail(Base64Util.fetchEcodeLongUserId(ctx.getAccount()), -3, null, null, null, null, null);
		} else {
			String channno = "";
			// Only channel type 1 asks VConnManager for a private channel number; others send an
			// empty one.
			if(channel == 1){
				channno = VConnManager.getInstance().getPrivateChannelNo();
			}
			nlogin(Base64Util.fetchEcodeLongUserId(ctx.getAccount()), id, "", WXPwdType.ssoToken.getValue(), "", "", lastip,
					authCode, authUrl, uuid, data, appId,
					accountType, channel, clientId, channno, null);
		}
	}

	/**
	 * ego travels in obj and may be null, and appId and the all-accounts flag travel in arg1 and
	 * arg2.
	 */
	void logout(IEgoAccount ego, int appId, boolean allAccount) {
		Message msg = mHandler.obtainMessage(WHAT_DO_LOGOUT);
		Bundle data = new Bundle();
		msg.obj = ego;
		msg.arg1 = appId;
		msg.arg2 = allAccount? 1 : 0;
		mHandler.sendMessage(msg);
	}

	/**
	 * The native logout runs before the listener is told, and a missing listener is only logged.
	 */
	private void handleLogout(IEgoAccount ego,int appId, boolean allAccount) {
		WxLog.i(TAG, "logout appId :" + appId);
		
		WXContextDefault ctx = (WXContextDefault)ego;
		if (ctx == null)
			WxLog.e(TAG, "handleLogout get a null ctx.");
		else {
			java_nlogout(ctx.getAccount());
			IChannelListener channelListener = ctx.mChannelListener;
			if(channelListener == null){
				WxLog.e(TAG, "get a null channel listener", new RuntimeException());
			}else{
				try{
					channelListener.logout();
				}catch(Exception e){
					WxLog.e(TAG, "", e);
				}
			}
		}
	}

	/**
	 * The native call receives the context's own account and login id, both looked up again from
	 * lAccount. Any Throwable is swallowed, and a WXRuntimeException without a log.
	 */
	private void java_nlogin(String lAccount, String lid, String pwd, int type,
			String sessionId, String sessionKey, String lastip,
			String authCode, String authUrl, String uuid, String extraData,
			int appId, int accountType, int channel, String clientId, Map<String, String> attrs) {
		AppMonitorWrapper.counterCommitWithNetStatus("Login_InetIO", "login", 1.0);
		try {
			String channno = "";
			if(channel == 1){
				channno = VConnManager.getInstance().getPrivateChannelNo();
			}
			WXContextDefault context = WXContextManager.getInstance().getWXContext(lAccount);
			String account = context.getAccount();
			String loginId = context.getLoginId();
			WxLog.d(TAG, "nlogin, pwdType:" + type + " channel:" + channel + " accountType:" + accountType 
					+ " account=" + account + " loginId=" + loginId + " extraData=" + extraData + " appid=" + appId + " canShareChannel:" + channno);
			// For app id 1, the client id moves into attrs under AppCid together with the push
			// device id under Did, and clientId itself becomes empty. A caller's attrs map is
			// modified in place, or a new map is made if none was given.
			if(IMChannel.getAppId() == 1){
				if(attrs == null)
					attrs = new HashMap<String, String>();
				
				attrs.put("AppCid", clientId);
				attrs.put("Did", XPushManager.getInstance().getDeviceId());
				clientId = "";
			}
			WxLog.d(TAG, "nlogin, clientId:" + clientId + ", attrs:" + attrs);
			nlogin(Base64Util.fetchEcodeLongUserId(account), loginId, pwd, type, sessionId, sessionKey, lastip, authCode,
					authUrl, uuid, extraData, appId, accountType, channel, clientId, channno, attrs);
		} catch (Throwable e) {
			if(!(e instanceof WXRuntimeException)){
				WxLog.e(TAG, "nsetOSInfo", e);
			}
		}
	}

	/**
	 * A null account only raises an alarm, and an account of 8 characters or fewer is rejected:
	 * "abcdefgh" (8) is only logged, while "abcdefghi" (9) reaches native logout.
	 */
	private void java_nlogout(String lAccount) {
		AppMonitorWrapper.counterCommitWithNetStatus("Login_InetIO", "logout", 1.0);
		if(lAccount == null){
			AppMonitorWrapper.alarmCommitFail("Native","getWXContext", "-1", "logout account is null");
			if (IMChannel.DEBUG){
				WxLog.e(TAG, "logout account is null");
			}
		}else if(TextUtils.isEmpty(lAccount) || lAccount.length()<=8){
			WxLog.e(TAG, "java_nlogout lAccount is null or length less than 8");
		}else{
			try {
				nlogout(Base64Util.fetchEcodeLongUserId(lAccount));
			} catch (Throwable e) {
				if(!(e instanceof WXRuntimeException)){
					WxLog.e(TAG, "nsetOSInfo", e);
				}			
			}
		}
	}

	/**
	 * Catches Throwable, so a native link error such as UnsatisfiedLinkError is only logged.
	 */
	public static void java_nsetDebugFlag(boolean flag) {
		try {
			nsetDebugFlag(flag);
		} catch (Throwable e) {
			WxLog.e(TAG, "nsetOSInfo", e);
		}
	}

	public int java_ngetLoginState(String lAccount) {		
		int loginstate = IDLE;
		if(lAccount == null){
			AppMonitorWrapper.alarmCommitFail("Native","getWXContext", "-1", "getLoginState account is null");
			if (IMChannel.DEBUG){
				WxLog.e(TAG, "getLoginState account is null");
			}
		}else{
			try {
				String userId = Base64Util.fetchEcodeLongUserId(lAccount);
				loginstate = ngetLoginState(userId);
			} catch (Throwable e) {
				if(!(e instanceof WXRuntimeException)){
					WxLog.e(TAG, "ngetLoginState", e);
				}		
			}
		}
		
		return loginstate;
	}

	public static void java_nsetOSInfo(String ostype, String osver) {
		try {
			nsetOSInfo(ostype, osver);
		} catch (Throwable e) {
			WxLog.e(TAG, "nsetOSInfo", e);
		}
	}

	/**
	 * Unlike the other wrappers, a null account is reported but the native call is still
	 * attempted, and its failure is caught.
	 */
	public void java_nInitAccount(String lAccount, int accountType, String allotUrl, String imVersion, byte devType, byte envType) {
		if(lAccount == null){
			AppMonitorWrapper.alarmCommitFail("Native","getWXContext", "-1", "nInitAccount account is null");
			if (IMChannel.DEBUG){
				WxLog.e(TAG, "nInitAccount account is null");
			}
		}
		try {
			nInitAccount(Base64Util.fetchEcodeLongUserId(lAccount), accountType, allotUrl, imVersion, devType, envType);
		} catch (Throwable e) {
			if(!(e instanceof WXRuntimeException)){
				WxLog.e(TAG, "nasyncCall", e);
			}			
		}
	}

	public void java_nSetForeground(int isForgroundProcess) {
		try {
			nSetForeground(isForgroundProcess);
		} catch (Throwable e) {
			WxLog.e(TAG, "java_nSetForeground", e);
		}
	}
	
	/**
	 * Resolution order: app id 147515 returns 0xfffe, then a positive cached SysUtil.sInetMode,
	 * otherwise the native mode. With channel selection 2, native 7 becomes 6, and the result is
	 * cached. On native failure debug builds throw, while other builds return 7 without caching
	 * it.
	 */
	private int java_nGetInetMode() {
		if(IMChannel.getAppId() == 147515)
			return 0xfffe;
		if(SysUtil.sInetMode > 0){
			return SysUtil.sInetMode;
		}
		
		String channelSelect = PreferenceManager.getDefaultSharedPreferences(SysUtil.sApp).getString("config_channel_select", "1");
		
		channel = Integer.parseInt(channelSelect);
		int inetMode = 7;
		try {
			inetMode = nGetInetMode();

			// channel 2 selected: clear bit 1 of the native mode
			if ((inetMode & 1) == 1 && (channel == 2)) {
				inetMode = inetMode & 0xfffe;
			}
			
			SysUtil.sInetMode = inetMode;
		} catch (Throwable e) {			
			WxLog.e(TAG, "java_nGetInetMode", e);
			if (IMChannel.DEBUG) {
				throw new RuntimeException("请确认动态库版本是否正确(libs各个目录下查看) "
						+ "或 Application.onCreate是否正确调用isTCMSServiceProcess方法(参考Demo中 DemoApplication.onCreate()实现");
			}
			inetMode = 7;
		}
		
		return inetMode;       
	}

	/**
	 * An odd mode is replaced by the stored selection when that is positive and by 1 otherwise; an
	 * even mode is returned unchanged. For example, mode 7 with selection "1" gives 1, and mode 6
	 * gives 6.
	 */
	public int getInetModeConfig() {
		int mode=0;
		mode = java_nGetInetMode();
		// only when bit 1 is set in the native mode is the stored selection used
		if((mode & 1)!=0){
			String select = PreferenceManager.getDefaultSharedPreferences(SysUtil.sApp).getString("config_channel_select", "1");
			int setting = Integer.parseInt(select);
			if(setting >0)
				mode=setting;
			else
			{
				if (!TextUtils.isEmpty(SysUtil.sTTID)
						&& ("10002633".equals(SysUtil.sTTID)||"123456".equals(SysUtil.sTTID)))
					mode=1;
				else
					mode=1;
			}
		}
		return mode;
	}

	public void java_nsetChannelNo(String channelNo)
	{
		try {
			nsetChannelNo(channelNo);
		} catch (Throwable e) {
			WxLog.e(TAG, "java_nsetChannelNo:"+channelNo, e);
		}
	}

	/**
	 * Native entry points; the java_ wrappers above encode account arguments and catch anything
	 * these throw.
	 */
	native int ngetLoginState(String lAccount);
	private native int nGetInetMode();
	private native void nInitAccount(String lAccount, int accountType, String allotUrl, String imVersion, byte devType, byte envType);
	private native void nSetForeground(int isForgroundProcess);
	private native void nasyncCall(String lAccount, int cmdid, byte[] reqparam, int ts, IIChannelCallback obj, int appId, int msgCollectionType);
	private native void nlogin(String lAccount, String lid, String pwd, int type, String sessionId, String sessionKey, String lastip, 
			String authCode, String authUrl, String uuid, String extraData, int appId, int accountType, int channel, String clientId, String channno, Object attrs);
	private native void nlogout(String lAccount);
    public static native void nsetOSInfo(String ostype, String osver);
    public static native void nsetDebugFlag(boolean flag);
    private native void setTcmsStatus(int tcmsStatus);
    private native void notifyNetworkTypeChanged(String lAccount);
    
    private native void nsetChannelNo(String channelNo);
    public native boolean nIsXPushEnable(String lAccount);
    public native void notifyXPushEnable(int enable);
    
    public native long getNativeReceiveBytes(String lAccount);
    public native long getNativeSendBytes(String lAccount);
    public native long getNativeTotalBytes(String lAccount);
    
    /**
     * Like the other wrappers below, this logs and swallows any Throwable from native.
     */
    public void notifyXPushEnableWrapper(int enable) {
    	try{
    		notifyXPushEnable(enable);
		}catch(Throwable e){
			WxLog.e(TAG, "notifyXPushEnableWrapper error!\n" + e.getMessage());
		}
    }
    
    public void setTcmsStatusWrapper(int status) {
    	try{
    		setTcmsStatus(status);
		}catch(Throwable e){
			WxLog.e(TAG, "setTcmsStatusWrapper error!");
		}
    }
    
    /**
     * When enabled, a random value modulo 100 that is below 100*percent stores selection "2". For
     * example, percent 0.3 stores it for values 0 to 29; other values leave the preference
     * untouched. Disabling always stores "1", and java_nGetInetMode reads it only while sInetMode
     * is not yet cached.
     */
    public void degradeToTcp(boolean enable, float percent){
    	if(enable){
    		Random rand = null;
    		int randomVal = 0;
			if(rand == null)
				rand = new Random(System.currentTimeMillis());
			randomVal = rand.nextInt();
			int val = Math.abs(randomVal) % 100;
			if(val < 100 * percent){
				PreferenceManager.getDefaultSharedPreferences(SysUtil.sApp).edit().putString("config_channel_select",
						"2").apply();
			}
    	}else{
    		PreferenceManager.getDefaultSharedPreferences(SysUtil.sApp).edit().putString("config_channel_select",
					"1").apply();
    	}
    }
    
    /**
     * Native failures here are ignored without logging.
     */
    public void notifyNetworkChangedWrapper(String account){
		try {
			notifyNetworkTypeChanged(account);
		} catch (Throwable e) {

		}
	}

}
