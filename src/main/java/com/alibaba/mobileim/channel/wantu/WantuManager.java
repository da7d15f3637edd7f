/*
 * Wraps the optional Wantu media SDK. It detects once whether the SDK class is present, configures
 * and creates the shared WantuService, and posts that service's async initialisation to the main
 * looper. getWantuService triggers this setup lazily while the service field is still null. The
 * singleton instance separately records which accounts are uploading and keeps one task id per
 * upload type. handleUploadErrorCode turns server status codes and messages into log lines.
 */
package com.alibaba.mobileim.channel.wantu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.sdk.android.media.Config;
import com.alibaba.sdk.android.media.WantuService;
import com.alibaba.util.ShortVideoProtocalProcesser;
import com.alibaba.wxlib.util.SysUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 万图管理类
 */
public class WantuManager {
	public static final int WANTU_HAVENT_BIND_NAMESPACE_ERRCODE = -10;
	private static String TAG = "WantuManager";
	/**
	 * A main-looper handler that runs WantuService.asyncInit.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile so that the double-checked locking in getInstance sees a fully built instance.
	 */
	public static volatile WantuManager mInstance = null;

	public static boolean sWantuEnable = false;
	public static boolean isInited = false;
	/**
	 * Assigned by initService only when the SDK is present; otherwise it stays null.
	 */
	public static WantuService wantuService;

	private Set<String> mUploadingSet = new HashSet<String>();

	/**
	 * Maps an upload type to its task id, one task per type. A new start for the same type
	 * replaces the previous id.
	 */
	private Map<String, String> mUploadingTasks = new HashMap<String, String>();

	public static WantuService getWantuService(Context ctx) {
		if (wantuService == null) {
			// When the SDK is absent, initService returns early and null is returned. Otherwise
			// the field is assigned synchronously, but asyncInit was only posted. If this runs on
			// the main thread, that post cannot execute until the caller returns, regardless of
			// the sleep.
			initService(ctx);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (IMChannel.DEBUG)
				WxLog.d(TAG + "@sv@pub", "wantuService null while getWantuService");
		}
		return wantuService;
	}

	private WantuManager() {

	}

	public boolean isUploading(String accountId) {
		return mUploadingSet.contains(accountId);
	}

	public boolean uploadingFinished(String accountId) {
		// Returns true only if the account had been marked by uploadingStart.
		return mUploadingSet.remove(accountId);
	}

	public void uploadingStart(String accountId) {
		mUploadingSet.add(accountId);
	}

	public boolean isTaskUploading(String type) {
		return mUploadingTasks.containsKey(type);
	}

	public boolean taskUploadingFinished(String type) {
		return mUploadingTasks.remove(type) != null;
	}

	public String getTaskUploading(String type) {
		return mUploadingTasks.get(type);
	}

	public void taskUploadingStart(String type, String taskId) {
		mUploadingTasks.put(type, taskId);
	}

	public static WantuManager getInstance() {
		if (mInstance == null) {
			synchronized (WantuManager.class) {
				// Checked again under the lock so that two racing threads create only one
				// instance.
				if (mInstance == null) {
					mInstance = new WantuManager();
				}
			}
		}
		return mInstance;
	}

	public static void initService(final Context ctx) {

		if (!isWantuEnabled()) {
			return;
		}

		WantuService.enableHttpDNS();

		if (AccountUtils.isAliGroupAppId(IMChannel.getAppId())) {
			WantuService.turnOffMediaUTInitial();
			WxLog.d(TAG + "@offCheck", " WantuService MediaUTInitial off !");
		}else {
			WxLog.d(TAG + "@offCheck", " WantuService MediaUTInitial on !");
		}

		if (SysUtil.isDebug()) {
			WantuService.enableLog();
			WxLog.d(TAG + "@offCheck", " WantuService Debug on !");
		}
		// Only the pre environment overrides the upload host. Online and other environments keep
		// the SDK default and just log it.
		if (IMChannel.getEnvType() == WXType.WXEnvType.pre) {
			Config.UPLOAD_HOST = "http://203.0.113.10";
			WxLog.d(TAG + "@pub", " EnvType.PRE, Config.UPLOAD_HOST "
					+ Config.UPLOAD_HOST);
		} else if (IMChannel.getEnvType() == WXType.WXEnvType.online) {
			WxLog.d(TAG + "@pub", "set EnvType.ONLINE, Config.UPLOAD_HOST "
					+ Config.UPLOAD_HOST);
		} else {
			WxLog.d(TAG + "@pub", " EnvType = " + IMChannel.getEnvType()
					+ ", Config.UPLOAD_HOST "
					+ Config.UPLOAD_HOST);
		}

		wantuService = WantuService.getInstance();

		// Each call repeats this setup and posts another asyncInit, so asyncInit runs once per
		// initService call.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				wantuService.asyncInit(ctx);
			}
		});

	}

	/**
	 * 是否集成支持万图
	 */
	public static boolean isWantuEnabled() {
		// The class lookup runs once, and later calls return the cached result. Catching Throwable
		// means linkage errors, not only ClassNotFoundException, mark the SDK as unavailable.
		if (!isInited) {
			try {
				Class.forName("com.alibaba.sdk.android.media.WantuService");
				sWantuEnable = true;
			} catch (Throwable e) {
				WxLog.i(TAG, "WantuService not found e=" + e.getMessage());
				sWantuEnable = false;
			}
			isInited = true;
		}
		return sWantuEnable;

	}

	/**
	 * 预先获取一次token。
	 */
	public void preGetWantuUploadToken(EgoAccount mEgoAccount) {
		if (!isWantuEnabled()) {
			return;
		}

		// Token prefetch is delegated to ShortVideoProtocalProcesser. A null account only produces
		// a log line, and only when IMChannel.DEBUG is set.
		if (mEgoAccount != null) {
			ShortVideoProtocalProcesser.preGetWantuToken(mEgoAccount);
		} else if (IMChannel.DEBUG) {
			WxLog.d(TAG + "@sv@pub", " mEgoAccount is null when preGetWantuUploadToken");
		}
	}

	/**
	 * Get token for upload。Return code.
	 * @param statCode
	 */
	public static void handleGetTokenErrorCode(int statCode) {
	}

	/**
	 * errorCode=200，表示处理成功，包括图片/视频上传成功。
	 * errorCode=401，授权失败。检查key和secret是否正确。
	 * @param statCode
	 * @param statMessage
	 */
	public static void handleUploadErrorCode(int statCode, String statMessage) {
		// Only logs; nothing is thrown or returned. A case logs only when statMessage contains the
		// expected marker, so a null message, an unlisted code or an unlisted marker logs nothing.
		switch (statCode) {
			case 200:
				// A 200 status is logged only when the upload succeeded but its callback failed.
				if (statMessage != null && statMessage.contains("CallbackError")) {
					WxLog.e(TAG, "上传成功，\t200\t但回调失败（包括业务服务器异常、tae服务器异常以及tae服务器间的网络异常），重试或加入1000000000旺旺群咨询问题，或通过百川官网多媒体服务指引联系小二");
				}
				break;
			case 400:
				if (statMessage != null && statMessage.contains("ServiceStop")) {
					WxLog.e(TAG, "服务被暂停\t400\t看是否有欠费，若无欠费记录，加入1000000000旺旺群咨询问题，或通过百川官网多媒体服务指引联系小二");
				} else if (statMessage != null && statMessage.contains("LimitExceeded")) {
					WxLog.e(TAG, "文件大小超过限制\t400\t单次上传文件大小不能超过10M 也不能超过上传策略中大小限制，加入1000000000旺旺群咨询问题，或通过百川官网多媒体服务指引联系小二");
				} else if (statMessage != null && statMessage.contains("NonEmpty")) {
					WxLog.e(TAG, "非空目录不能删除\t400\t先删除子目录或文件，加入1000000000旺旺群咨询问题，或通过百川官网多媒体服务指引联系小二");
				} else if (statMessage != null && statMessage.contains("InvalidNamespace")) {
					WxLog.e(TAG, "Namespace非法\t400\t检查namespace是否正确，是否是控制台里的namespace，加入1000000000旺旺群咨询问题，或通过百川官网多媒体服务指引联系小二");
				}
				break;
			case 401:
				if (statMessage != null && statMessage.contains("Unauthorized")) {
					WxLog.e(TAG, "授权失败\t401\t检查key和secret是否正确，加入1000000000旺旺群咨询问题，或通过百川官网多媒体服务指引联系小二");
				}
				break;
			case 403:
				// NotAllowedFileType must be checked before NotAllowed. A message containing
				// NotAllowedFileType also contains NotAllowed and would otherwise get the wrong
				// text.
				if (statMessage != null && statMessage.contains("NotAllowedFileType")) {
					WxLog.e(TAG, "\t403\t不允许的文件类型，一般是因为用户被限制，加入1000000000旺旺群咨询问题，或通过百川官网多媒体服务指引联系小二");
				} else if (statMessage != null && statMessage.contains("NotAllowed")) {
					WxLog.e(TAG, "\t403\t不允许的调用，有可能因为用户非白名单，加入1000000000旺旺群咨询问题，或通过百川官网多媒体服务指引联系小二");
				}
				break;
			case 404:
				if (statMessage != null && statMessage.contains("ResourceNotFound")) {
					WxLog.e(TAG, "文件或目录不存在\t404\t控制台检查文件或目录是否存在，加入1000000000旺旺群咨询问题，或通过百川官网多媒体服务指引联系小二");
				}
				break;
			case 429:
				if (statMessage != null && statMessage.contains("RequestThrottled")) {
					WxLog.e(TAG, "服务被限流\t429\t降低访问频率，重试或加入1000000000旺旺群咨询问题，或通过百川官网多媒体服务指引联系小二");
				}
				break;
			case 500:
				if (statMessage != null && statMessage.contains("InternalError")) {
					WxLog.e(TAG, "\t500\t服务端内部错误，加入1000000000旺旺群咨询问题，或通过百川官网多媒体服务指引联系小二");
				}
				break;
			case 504:
				if (statMessage != null && statMessage.contains("Timeout")) {
					WxLog.e(TAG, "请求超时，\t504\t服务端超时，重试或加入1000000000旺旺群咨询问题，或通过百川官网多媒体服务指引联系小二");
				}
				break;
			default:
				break;
		}
	}

}
