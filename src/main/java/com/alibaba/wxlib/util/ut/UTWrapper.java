/*
 * Wraps two optional analytics libraries behind static methods for page appear and disappear,
 * clicks, custom and sampled events, and user account updates. checkInit uses reflection once to
 * see whether the TBS and UTAnalytics classes can be loaded, and stores the answers in two static
 * flags. Every reporting method tests those flags before calling into a library, and most call
 * checkInit first, so the flags are set lazily on first use. Library calls are wrapped so that a
 * missing method, or in some methods any send failure, is logged instead of thrown. The
 * network-gated commitTBSEvent overload shares a timestamp, a last HTTP status and a lock across
 * threads, so reachability probes run at most once a minute.
 */
package com.alibaba.wxlib.util.ut;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.wxlib.log.BaseLog;
import com.alibaba.wxlib.log.LogHelper;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.TBSLog;
import com.alibaba.wxlib.util.http.HttpRequestHead;
import com.taobao.statistic.TBS;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders.UTCustomHitBuilder;
import com.ut.mini.UTPageHitHelper;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Random;

public class UTWrapper {

	private static final String TAG = "UTWrapper";
	
	/**
	 * Tag passed to TBSLog for the analytics trace lines; TAG goes to BaseLog and LogHelper
	 * instead.
	 */
	public static final String UTTAG = "UTTAG";
	
	/**
	 * True once checkInit has loaded com.ut.mini.UTAnalytics; false until checkInit first runs.
	 */
	private static boolean sUTMiniEnable;
	
	public static int UT_DISABLE = 0;
	public static int UT_MINI = 1;
	public static int UT_TBS = 2;
	
	/**
	 * Lets checkInit run its two reflection probes only once per process; it is written only
	 * inside the synchronized checkInit.
	 */
	private static boolean isInited = false;
	
	//上一次检查网络时间戳
	private static long lastTBSCheckNetTime = 0;
	/**
	 * Holds the HTTP status of the latest reachability probe, which commitTBSEvent reuses for 60
	 * seconds after each probe. It starts at 200, so a status read before any probe counts as
	 * reachable.
	 */
	private volatile static long lastHttpCode = 200;
	
	/**
	 * Held across the whole check, probe and report sequence in commitTBSEvent on both the
	 * pool-thread and calling-thread paths, so the timestamp and status stay consistent and at
	 * most one probe runs per window.
	 */
	private static Object lastTBSCheckLockObject = new Object();
	
	/**
	 * Only updateUserInfo reads this flag; no other reporting method is affected by it.
	 */
	private static boolean enableInitUT = true;
	
	public static void setEnableInitUT(boolean bEnable){
		enableInitUT = bEnable;
	}
	
	public static boolean getEnableInitUT(){
		return enableInitUT;
	}
	/**
	 * Set by checkInit when com.taobao.statistic.TBS loads; when both flags are true, the page
	 * methods take the branch guarded by this flag.
	 */
	private static boolean sUTEnable = false;  // 没有tbs

	
	/**
	 * Catching Throwable rather than only ClassNotFoundException means linkage or initialization
	 * errors also leave a flag false. Because the method is synchronized, a caller racing the
	 * first probe waits instead of reading half-set flags; later calls cost a lock and a boolean
	 * check.
	 */
	private synchronized static void checkInit(){
		if(!isInited){
            try{
                Class.forName("com.taobao.statistic.TBS");
                sUTEnable = true;

            }catch(Throwable e){
            	BaseLog.i(TAG, "TBS not found e="+e.getMessage());
                sUTEnable = false;
            }
            try{
                Class.forName("com.ut.mini.UTAnalytics");
                sUTMiniEnable = true;
            }catch(Throwable e){
            	BaseLog.i(TAG,"UTAnalytics not found e="+e.getMessage());
            	sUTMiniEnable = false;
            }
            isInited = true;
        }
	}
	
	public static void setUTType(int type){
		
	}
	
	/**
	 * 进入页面但不跳过
	 * @param activity
	 */
	public static void enterPageWithNoSkip(Activity activity){
		enterPageWithNoSkip(activity, null);
	}
	
	public static void enterPage(Activity activity){
		enterPage(activity, null);
	}
	
	/**
	 * With TBS present, a non-null pagename selects the named pageAppear overload and is logged in
	 * place of the class name; the UTPageHitHelper branch ignores pagename. Only NoSuchMethodError
	 * is caught, so other errors from the library reach the caller.
	 */
	public static void enterPage(Activity activity,String pagename){
		checkInit();
		if(sUTEnable){
			try{
				if(pagename != null){
					UTAnalytics.getInstance().getDefaultTracker().pageAppear(activity,pagename);
					TBSLog.i(UTTAG, "进入页面(onresume):"+pagename);
				}else{
					UTAnalytics.getInstance().getDefaultTracker().pageAppear(activity);
					TBSLog.i(UTTAG, "进入页面(onresume):"+activity.getClass().getName());
				}
			}catch(NoSuchMethodError e){
				TBSLog.e(UTTAG, "进入页面(onresume):"+activity.getClass().getName());
			}
		}else if(sUTMiniEnable){
			try{
				UTPageHitHelper.getInstance().pageAppear(activity);
				TBSLog.i(UTTAG, "进入页面(onresume):"+activity.getClass().getName());
			}catch(NoSuchMethodError e){
				TBSLog.e(UTTAG, "进入页面(onresume):"+activity.getClass().getName());
			}
		}
	}
	
	
	
	/**
	 * 进入页面但不跳过
	 * @param activity
	 */
	public static void enterPageWithNoSkip(Activity activity,String pagename){
		// Branches like enterPage but uses pageAppearDonotSkip on the default tracker; the
		// UTPageHitHelper fallback still calls plain pageAppear.
		checkInit();
		if(sUTEnable){
            try{
            	if(pagename != null){
            		UTAnalytics.getInstance().getDefaultTracker().pageAppearDonotSkip(activity,pagename);
            		TBSLog.i(UTTAG, "进入页面(onresume):"+pagename);
            	}else{
            		UTAnalytics.getInstance().getDefaultTracker().pageAppearDonotSkip(activity);
            		TBSLog.i(UTTAG, "进入页面(onresume):"+activity.getClass().getName());
            	}
            }catch(NoSuchMethodError e){
            	TBSLog.e(UTTAG, "进入页面(onresume):"+activity.getClass().getName());
            }
		}else if(sUTMiniEnable){
			try{
				UTPageHitHelper.getInstance().pageAppear(activity);
				TBSLog.i(UTTAG, "进入页面(onresume):"+activity.getClass().getName());
			}catch(NoSuchMethodError e){
				TBSLog.e(UTTAG, "进入页面(onresume):"+activity.getClass().getName());
			}
		}
	}
	
	/**
	 * Calls pageDisAppear on whichever library checkInit found, trying the TBS branch first. In
	 * the fallback branch the trace line is written before the call, so it appears even when the
	 * call fails.
	 */
	public static void leavePage(Activity activity){
		checkInit();
		if(sUTEnable){
            try{
            	UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(activity);
            	TBSLog.i(UTTAG, "离开页面(onpaused):"+activity.getClass().getName());
            }catch (NoSuchMethodError e){
            	TBSLog.e(UTTAG, "离开页面(onpaused):"+activity.getClass().getName());
                BaseLog.w(TAG, "leavePage: ", e);
			}
		}else if(sUTMiniEnable){
			try{
				TBSLog.i(UTTAG, "离开页面(onpaused):"+activity.getClass().getName());
				UTPageHitHelper.getInstance().pageDisAppear(activity);
			}catch (NoSuchMethodError e){
				TBSLog.e(UTTAG, "离开页面(onpaused):"+activity.getClass().getName());
                BaseLog.w(TAG, "leavePage: ", e);
			}
		}
	}
	 
	/**
	 * This method does not call checkInit, and neither do the other controlClick overloads.
	 * Until some method that does has run, both flags are false and the hit is
	 * silently dropped.
	 */
	public static void controlClick(String pageName,String ctrlName){
		 // Event id 2101 is fixed here; pageName becomes the hit's page and ctrlName its first
		 // argument. Catching Throwable means any failure while building or sending, not only a
		 // missing method, is logged and the hit dropped.
		 if(sUTMiniEnable || sUTEnable){
			 try{
				 TBSLog.i(UTTAG, "页面名称:"+pageName+"\nctrlName:"+ctrlName);
				 UTOriginalCustomHitBuilder utOriginalCustomHitBuilder = new UTOriginalCustomHitBuilder(pageName, 
							2101, ctrlName, null, null,(Map<String, String>)null);
				 UTAnalytics.getInstance().getDefaultTracker().send(utOriginalCustomHitBuilder.build());
				 TBSLog.i(UTTAG, "页面名称:"+pageName+"\n事件名称:"+ctrlName);
			 } catch (Throwable e) {
				 TBSLog.e(UTTAG, "页面名称:"+pageName+"\nctrlName:"+ctrlName);
				 BaseLog.w(TAG, "controlClick: ", e);
			 }
		 }
	}
	
	public static void controlClick(String pageName,String ctrlName,String arg2,String arg3){
		 if(sUTMiniEnable || sUTEnable){
			 try{
				 TBSLog.i(UTTAG, "页面名称:"+pageName+"\nctrlName:"+ctrlName+"\n参数1:"+arg2+",参数2:"+arg3);
				 // Same as the two-argument overload, with arg2 and arg3 passed as the builder's
				 // second and third arguments.
				 UTOriginalCustomHitBuilder utOriginalCustomHitBuilder = new UTOriginalCustomHitBuilder(pageName, 
							2101, ctrlName, arg2, arg3,(Map<String, String>)null);
				 UTAnalytics.getInstance().getDefaultTracker().send(utOriginalCustomHitBuilder.build());
				 TBSLog.i(UTTAG, "页面名称:"+pageName+"\n事件名称:"+ctrlName+"\narg2:"+arg2+"\narg3:"+arg3);
			 } catch (Throwable e) {
				 TBSLog.e(UTTAG, "页面名称:"+pageName+"\nctrlName:"+ctrlName+"\n参数1:"+arg2+",参数2:"+arg3);
				 BaseLog.w(TAG, "controlClick: ", e);
			 }
		 }
	}
	
	public static void controlClick(String pageName,String ctrlName,String arg2,String arg3,Map<String, String> aHitMap){
		 if(sUTMiniEnable || sUTEnable){
			 try{
				 TBSLog.i(UTTAG, "页面名称:"+pageName+"\nctrlName:"+ctrlName+"\n参数1:"+arg2+",参数2:"+arg3+"\n其他:"+formatMap(aHitMap));
				 // The caller's map goes to the builder as is, without the copy that the map
				 // overload of commitUTEvent and doCommitEvent make.
				 UTOriginalCustomHitBuilder utOriginalCustomHitBuilder = new UTOriginalCustomHitBuilder(pageName, 
							2101, ctrlName, arg2, arg3, aHitMap);
				 UTAnalytics.getInstance().getDefaultTracker().send(utOriginalCustomHitBuilder.build());
				 TBSLog.i(UTTAG, "页面名称:"+pageName+"\n事件名称:"+ctrlName+"\narg2:"+arg2+"\narg3:"+arg3);
			 } catch (Throwable e) {
				 TBSLog.e(UTTAG, "页面名称:"+pageName+"\nctrlName:"+ctrlName+"\n参数1:"+arg2+",参数2:"+arg3+"\n其他:"+formatMap(aHitMap));
				 BaseLog.w(TAG, "controlClick: ", e);
			 }
		 }
	}
	
	/**
	 * Unlike controlClick, this calls checkInit first, so it reports on first use. Every report
	 * from commitTBSEvent goes through here; pageName, eventId, the three arguments and the map
	 * pass straight to the builder, and the hit goes to the default tracker.
	 */
	public static void customEvent(String pageName,int eventId,String arg1,String arg2,String arg3,Map<String, String> aHitMap){
		 checkInit();
		 if(sUTMiniEnable || sUTEnable){
			 try{
				 TBSLog.i(UTTAG, "页面名称:"+pageName+"\n事件id:"+eventId+"\n参数1:"+arg2+",参数2:"+arg3+"\n其他:"+formatMap(aHitMap));
				 UTOriginalCustomHitBuilder utOriginalCustomHitBuilder = new UTOriginalCustomHitBuilder(pageName, 
							eventId, arg1, arg2, arg3, aHitMap);
				 UTAnalytics.getInstance().getDefaultTracker().send(utOriginalCustomHitBuilder.build());
				 TBSLog.i(UTTAG, "页面名称:"+pageName+"\n事件id:"+eventId+"\narg1:"+arg1+"\narg2:"+arg2+"\narg3:"+arg3);
			 } catch (Throwable e) {
				 TBSLog.i(UTTAG, "页面名称:"+pageName+"\n事件id:"+eventId+"\n参数1:"+arg2+",参数2:"+arg3+"\n其他:"+formatMap(aHitMap));
				 BaseLog.w(TAG, "controlClick: ", e);
			 }
		 }
	}
	
	public static void createPage(Activity activity){
		// Logged before checkInit, so the trace appears even when neither library is present; only
		// the TBS path registers the page, keyed by the activity's class name.
		TBSLog.i(UTTAG, "创建页面:"+activity.getClass().getName());
		checkInit();
		if(sUTEnable){
			TBS.Page.create(activity.getClass().getName());
		}
	}
	
	public static void initOpenIM(){
		checkInit();
		if(sUTMiniEnable){
			// Sends a custom hit labelled "80001" with model=OpenIM on tracker "1"; only
			// sUTMiniEnable is tested, so nothing is sent when TBS alone is present.
			UTCustomHitBuilder lHitBuilder = new UTCustomHitBuilder("80001");
			final Map<String, String> info = new HashMap<String, String>();
			info.put("model", "OpenIM");
			lHitBuilder.setProperties(info);
			try {
				UTAnalytics.getInstance().getTracker("1").send(lHitBuilder.build());
				LogHelper.d(TAG, "initOpenIM");
			} catch (NoSuchMethodError e) {
				LogHelper.w(TAG, "NoSuchMethodError");
			}
		}
	}

	public static void initOpenIM(String sdkVersion){
		checkInit();
		if(sUTMiniEnable){
			UTCustomHitBuilder lHitBuilder = new UTCustomHitBuilder("80001");
			final Map<String, String> info = new HashMap<String, String>();
			info.put("model", "OpenIM");
			// Adds the caller's version next to model; a null sdkVersion is stored as a null
			// value, which HashMap accepts.
			info.put("version", sdkVersion);
			lHitBuilder.setProperties(info);
			try {
				UTAnalytics.getInstance().getTracker("1").send(lHitBuilder.build());
				BaseLog.d(TAG, "initOpenIM");
			} catch (NoSuchMethodError e) {
                BaseLog.w(TAG, "commitCustomUTEvent: ", e);
			}
		}
	}
	
	/**
	 * 是否上报更新用户信息，默认是true
	 */
	public static boolean sEnableUpdateUserInfo = true;

	public static void updateUserInfo(String userId, String userNick,boolean isIMUserId){
		checkInit();
		// All four conditions must hold: UTAnalytics is present, enableInitUT and
		// sEnableUpdateUserInfo are both set, and the id is flagged as an IM user id.
		if(sUTMiniEnable && enableInitUT && sEnableUpdateUserInfo && isIMUserId == true){
			BaseLog.d(TAG, "updateUserAccount called userNick="+userNick+" userId="+userId);
			try {
				TBSLog.i(UTTAG, "更新登陆的用户信息,userID:"+userId+",昵称:"+userNick);
				// The nick is passed first and the id second, the reverse of this method's
				// parameter order.
				UTAnalytics.getInstance().updateUserAccount(userNick, userId);
			} catch (NoSuchMethodError e) {
				TBSLog.e(UTTAG, "更新登陆的用户信息,userID:"+userId+",昵称:"+userNick);
                BaseLog.w(TAG, "updateUserInfo: ", e);
			}
		}
	}
	
	/**
	 * 提交打点
	 * @param id
	 * @param pageName
	 * @param param
	 */
	public static void commitUTEvent(int id,String pageName,String param){
		// Sends no hit. It stores one pair, keyed by the decimal id, into the current page's
		// properties through UTPageHitHelper; for example id 5 with param "x" gives {"5":"x"}.
		// pageName is only logged.
		checkInit();
		if(sUTEnable || sUTMiniEnable){
			Map<String, String> lMap = new HashMap<String, String>();
			lMap.put(String.valueOf(id), param);
			try{
				TBSLog.i(UTTAG, "页面名称:"+pageName+"\n事件id:"+id+"\n参数:"+param);
				UTPageHitHelper.getInstance().updatePageProperties(lMap);
			}catch(NoSuchMethodError e){
				TBSLog.e(UTTAG, "页面名称:"+pageName+"\n事件id:"+id+"\n参数:"+param);
                BaseLog.w(TAG, "commitUTEvent: ", e);
			}
		}
	}
	
	public static void commitUTEvent(int id,String pageName,Map<String, String> param){
		checkInit();
		if(sUTEnable || sUTMiniEnable){
			TBSLog.i(UTTAG, "页面名称:"+pageName+"\n事件id:"+id+"\n参数:"+formatMap(param));
			// Copying into a fresh HashMap gives the builder a map of its own and turns a null
			// param into an empty map.
			Map<String, String> localMap;
			if (param == null) {
				localMap = new HashMap<String, String>();
			} else {
				localMap = new HashMap<String, String>();
				localMap.putAll(param);
			}
			try{
				UTOriginalCustomHitBuilder utOriginalCustomHitBuilder = new UTOriginalCustomHitBuilder(
						pageName, id, null, null, null, localMap);
				UTAnalytics.getInstance().getDefaultTracker().send(utOriginalCustomHitBuilder.build());
			}catch(Exception e){
				BaseLog.e(TAG, "ut send err="+e.getMessage());
			}
		}
	}
	
	public static void commitCustomUTEvent(int eventId, String eventLabel, long durationOnEvent, Map<String, String> args, String pageName){
		checkInit();
		if(sUTMiniEnable || sUTEnable){
			// The label, not eventId, names the hit, and eventId appears only in the trace. args
			// is iterated before any guard, so it must be non-null; the hit goes to the tracker
			// named "openIM".
			UTCustomHitBuilder lHitBuilder = new UTCustomHitBuilder(eventLabel);
			lHitBuilder.setDurationOnEvent(durationOnEvent);
			lHitBuilder.setEventPage(pageName);
			for (Entry<String, String> en : args.entrySet()) {
				lHitBuilder.setProperty(en.getKey(), en.getValue());
			}
			try {
				TBSLog.i(UTTAG, "页面名称:"+pageName+"\n事件id:"+eventId+"\n参数:"+formatMap(args));
				UTAnalytics.getInstance().getTracker("openIM").send(lHitBuilder.build());
			} catch (NoSuchMethodError e) {
				TBSLog.e(UTTAG, "页面名称:"+pageName+"\n事件id:"+eventId+"\n参数:"+formatMap(args));
			}
		}
	}
	
	public static void commitCustomUTEvent(String pageName, int eventId, boolean onlyOnSuccNet,
			String arg1, String arg2, String arg3, Map<String, String> args) {
		// Traces, then runs checkInit before delegating, because doCommitEvent tests the flags
		// without probing them itself.
		TBSLog.i(UTTAG, "页面名称:"+pageName+"\n事件id:"+eventId+"\n参数1:"+arg1+",参数2:"+arg2+",参数3:"+arg3+"\n其他:"+formatMap(args));
		checkInit();
		doCommitEvent(pageName, eventId, onlyOnSuccNet, arg1, arg2, arg3, args);
	}


	/**
	 * Works like the map overload of commitUTEvent but also carries the three string arguments,
	 * and it sends on the "openIM" tracker rather than the default one.
	 */
	private static void doCommitEvent(String pageName, int eventId, boolean onlyOnSuccNet, 
			String arg1, String arg2, String arg3, Map<String, String> args) {
		TBSLog.i(UTTAG, "页面名称:"+pageName+"\n事件id:"+eventId+"\n参数1:"+arg1+",参数2:"+arg2+",参数3:"+arg3+"\n其他:"+formatMap(args));
		if(sUTMiniEnable || sUTEnable){
			Map<String, String> localMap;
			if (args == null) {
				localMap = new HashMap<String, String>();
			} else {
				localMap = new HashMap<String, String>();
				localMap.putAll(args);
			}
			try{
				UTOriginalCustomHitBuilder utOriginalCustomHitBuilder = new UTOriginalCustomHitBuilder(
						pageName, eventId, arg1, arg2, arg3, localMap);
				UTAnalytics.getInstance().getTracker("openIM").send(utOriginalCustomHitBuilder.build());
			}catch(Exception e){
				BaseLog.e(TAG, "ut send err="+e.getMessage());
			}
		}
	}

	public static void commitCustomUTEvent(String eventLabel, Properties args) {
		// Keys and values are cast to String, so a non-String entry throws ClassCastException, and
		// a null args throws NullPointerException in the loop. The outer catch swallows both, and
		// the hit's page is set to the label itself.
		TBSLog.e(UTTAG, "事件label:"+eventLabel+"\n信息:"+(args == null ? "" : args.toString()));
		checkInit();
		try {
			if(sUTEnable || sUTMiniEnable){
				UTCustomHitBuilder lHitBuilder = new UTCustomHitBuilder(eventLabel);
				lHitBuilder.setEventPage(eventLabel);
				for (Entry<Object, Object> en : args.entrySet()) {
					lHitBuilder.setProperty((String)en.getKey(), (String)en.getValue());
				}
				try {
					UTAnalytics.getInstance().getTracker("openIM").send(lHitBuilder.build());
				} catch (NoSuchMethodError e) {
                    BaseLog.w(TAG, "commitCustomUTEvent: ", e);
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * TBS 打点
	 * @param eventId
	 * @param sample
	 * @param arg1
	 * @param arg2
	 * @param arg3
	 * @param aHitMap
	 */
	public static void commitTBSEvent(int eventId, String pageName, double sample,
			String arg1, String arg2, String arg3, Map<String, String> aHitMap, boolean isWXAppId) {
		TBSLog.i(UTTAG, "页面名称:"+pageName+"\n事件id:"+eventId+"\n采样率:"+sample+"\n参数1:"+arg1+",参数2:"+arg2+",参数3:"+arg3+"\n其他:"+formatMap(aHitMap));
		// Nothing is reported unless isWXAppId is true.
		if(isWXAppId){
			/**
			 * 数据校验
			 */
			if (sample <= 0 || sample > 1) {
				// Out-of-range rates, for example 0 or 1.5, fall back to 1, which sends every
				// event.
				sample = 1;
			}
			
			if(sample != 1){
				// Keeps one event in (int)(1/sample): 0.25 gives 4, a one-in-four chance, and 0.3
				// gives 3.33, truncated to 3. Any rate above 0.5, such as 0.6, gives 1, and
				// nextInt(1) is always 0, so every event is sent.
				int i = (int)(1/sample);
				Random random = new Random();
				if(random.nextInt(i) == 0){
					customEvent(pageName,eventId,arg1,arg2,arg3,aHitMap);
				}
			}else{
				customEvent(pageName,eventId,arg1,arg2,arg3,aHitMap);
			}
		}
	}
	
	public static void commitTBSEvent(int eventId, String pageName, double sample, boolean onlyOnSuccNet,
			String arg1, String arg2, String arg3, Map<String, String> aHitMap, boolean isWXAppId) {
		TBSLog.i(UTTAG, "页面名称:"+pageName+"\n事件id:"+eventId+"\n采样率:"+sample+"\n参数1:"+arg1+",参数2:"+arg2+",参数3:"+arg3+"\n其他:"+formatMap(aHitMap));
		if(isWXAppId){
			/**
			 * 数据校验
			 */
			if (sample <= 0 || sample > 1) {
				sample = 1;
			}
			
			// onlyOnSuccNet only takes effect when sample is 1; the sampled branch reports
			// straight through customEvent.
			if(sample != 1){
				int i = (int)(1/sample);
				Random random = new Random();
				if(random.nextInt(i) == 0){
					customEvent(pageName,eventId,arg1,arg2,arg3,aHitMap);
				}
			}else{
				if (onlyOnSuccNet) {
					// When SysUtil.checkNetAvailable returns false, the event is dropped with no
					// report and no probe.
					boolean lContinue = SysUtil.checkNetAvailable();
					if (lContinue) {
						// On the main thread the HEAD probe runs on the WXThreadPoolMgr pool, so
						// the main thread does not wait on the request; on any other thread it
						// runs inline while holding the lock.
						if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
							WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
								@Override
								public void run() {
									synchronized (lastTBSCheckLockObject) {
										// 60 * 1000 is 60000 ms, so the probe runs at most once
										// per minute, and since lastTBSCheckNetTime starts at 0
										// the first call always probes. Inside the window the
										// cached status decides, and a status other than 200 drops
										// the event without a report.
										if (System.currentTimeMillis() - lastTBSCheckNetTime > 60 * 1000) {
											HttpRequestHead httpRequestHeader = new HttpRequestHead("https://www.taobao.com");
											int httpcode = httpRequestHeader.doHttpRequestHead();
											if (httpcode == 200) {
												customEvent(pageName,eventId,arg1,arg2,arg3,aHitMap);
											} else {
												// A failed probe on this path is reported through
												// TBS.Ext with event 65141 and a "wxeventid="
												// string when TBS is present, otherwise through
												// customEvent as a map, as the calling-thread path
												// below does.
												if (sUTEnable) {
													TBS.Ext.commitEvent(pageName, 65141, arg1, arg2, arg3, "wxeventid="+eventId);
												} else {
													Map<String, String> map = new HashMap<String, String>();
													map.put("wxeventid", String.valueOf(eventId));
													customEvent(pageName,65141,arg1,arg2,arg3,map);
												}
											}
											lastHttpCode = httpcode;
											lastTBSCheckNetTime = System.currentTimeMillis();
										} else {
											if (lastHttpCode == 200) {
												customEvent(pageName,eventId,arg1,arg2,arg3,aHitMap);
											}
										}
									}
								}
							});
						} else {
							// Holding the lock across the probe makes concurrent callers wait for
							// its result instead of starting a second probe inside the same
							// window.
							synchronized (lastTBSCheckLockObject) {
								if (System.currentTimeMillis() - lastTBSCheckNetTime > 60 * 1000) {
									HttpRequestHead httpRequestHeader = new HttpRequestHead("https://www.taobao.com");
									int httpcode = httpRequestHeader.doHttpRequestHead();
									if (httpcode == 200) {
										customEvent(pageName,eventId,arg1,arg2,arg3,aHitMap);
									} else {
										//网络异常，不能进行实时上报
										Map<String, String> map = new HashMap<String, String>();
										map.put("wxeventid", String.valueOf(eventId));
										customEvent(pageName,65141,arg1,arg2,arg3,map);
									}
									lastTBSCheckNetTime = System.currentTimeMillis();
									lastHttpCode = httpcode;
								} else {
									if (lastHttpCode == 200) {
										customEvent(pageName,eventId,arg1,arg2,arg3,aHitMap);
									}
								}
							}
						}
					}
				} else {
					// With onlyOnSuccNet false, the event is reported without any network check.
					customEvent(pageName,eventId,arg1,arg2,arg3,aHitMap);
				}
			}
		}
	}
	

	private static String formatMap(Map<String, String> aMap) {
		// Returns "" when TBSLog tracing is off, so no string is built for trace lines that would
		// not be written. Otherwise each entry becomes key=>value followed by a comma, for example
		// {a=1} gives "a=>1,". Null or empty maps also give "".
		if (!TBSLog.isOpen) {
			return "";
		}
		String lReturn = "";
		if (aMap == null || aMap.isEmpty()) {
		} else {
			StringBuilder stringBuilder = new StringBuilder();
			Iterator<Entry<String, String>> iterator = aMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, String> en = iterator.next();
				stringBuilder.append(en.getKey()).append("=>").append(en.getValue()).append(",");
			}
			lReturn = stringBuilder.toString();
		}
		return lReturn;
	}
	
}
