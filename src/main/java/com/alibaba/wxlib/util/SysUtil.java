/*
 * Static process-wide helpers that hold the application Context and SDK settings and answer
 * questions about the running process, screen, network and build type. setApplication is expected
 * to run first, since most methods read sApp directly. Process names, the main-process flag, the
 * debug flag, the share channel and the private channel id are computed on first use and then
 * cached in static fields. getDataNetworkType links the TCMS connection-state field to
 * checkAndRestartTCMSService. That method times how long the state stays at 0 and, after a
 * timeout, restarts the service through reflection.
 */
package com.alibaba.wxlib.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.jnilib.CallJNI;
import com.alibaba.wxlib.log.BaseLog;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class SysUtil {
    public static final String TAG = "SysUtil";
    public final static String EXTERNAL_STORAGE_DIRECTORY = StorageConstant.ROOT;
    public final static int CHANNEL_PUBLIC = 2;
    /**
     * Matches the "3" default that getShareChannelDomain uses when no value is stored.
     */
    public final static int CHANNEL_PRIVATE = 3;//默认是3
    public static boolean UPLOAD_ERROR_LOG = true;

    /**
     * Cached share channel; -1 means getShareChannelDomain has not yet loaded it from the default
     * SharedPreferences.
     */
    private static int shareChannel = -1;
    /**
     * Cached by getCurProcessName only when a running-process entry matches this pid; the /proc
     * fallback result is never stored here.
     */
    private static String currentProcessName;
    /**
     * Cached by getMainProcessName; an empty value makes the next call resolve it again.
     */
    private static String mainProcessName;
    /**
     * Generated once by getPrivateChannelNo and reused while the process lives, unless the public
     * channel is selected.
     */
    private static String privateChannelNo;
    /**
     * TCP模式下的连接状态
     */
    public static int sDataNetworkTypeOfTcp;
    /**
     * 使用TCMS模式下的连接状态
     */
    public static int sDataNetworkTypeOfTcms;

    /**
     * 是否设置过了上下文参数
     */
    private static boolean hasSetApplication = false;

    private static boolean shouldKeepForeground = false;
    /**
     * 全局的Context
     */
    public static Context sApp;

    public static int sInetMode = -1;

    public static int sAPPID;

    public static String sTTID = "";

    private static String sAppkey;

    public static String sSignature = "";
    /**
     * Tri-state cache for isMainProcess: -1 not yet computed, 0 not main, 1 main.
     */
    private static int isMainProcess = -1;
    /**
     * elapsedRealtime timestamp at which checkAndRestartTCMSService began timing a status other
     * than 1; 0 means no timing is in progress.
     */
    private static long imLoginStartTime = 0;

    /**
     * Timeout in milliseconds (25000 + 10000 = 35000), compared with elapsedRealtime deltas before
     * the service is restarted.
     */
    private static int LOGIN_TIMEOUT = 25000 + 10 * 1000;

    // 是否打印日志文件
    public static boolean sEnableLogToFile = true;

    private static boolean bEnableLogcatProcess = true;

    //是否发布版本,0:release,1:debug
    private static int sDebug = -1;

    private static boolean isCnTaobaoInit = false;

    /**
     * Only the first call, or a call made while sApp is null, stores the context and runs
     * CallJNI.init. While sApp is set, later calls with a different context are ignored.
     */
    public static void setApplication(Context app) {
        if (!hasSetApplication || sApp == null) {
            sApp = app;
            CallJNI.init();
            hasSetApplication = true;
        }
    }

    public static void setAppkey(String appkey) {
        sAppkey = appkey;
    }

    public static String getAppkey(){
        return sAppkey;
    }

    public static Context getApplication() {
        return sApp;
    }

    public static void setDataNetworkTypeOfTcp(int network) {
        sDataNetworkTypeOfTcp = network;
    }

    public static void setDataNetworkTypeOfTcms(int network) {
        sDataNetworkTypeOfTcms = network;
    }

    /**
     * True only when this package owns the top task and isScreenOn reports 1; with no context it
     * answers false.
     */
    public static boolean isForeground() {
        if (sApp == null) {
            return false;
        }

        int onScreen = isScreenOn();
        return _isForegroud(sApp) && onScreen == 1;
    }

    /**
     * Reads the top task with getRunningTasks(1); a failure, a null list or an empty list counts
     * as background. Otherwise the answer is whether the top activity's package equals this
     * context's package.
     */
    private static boolean _isForegroud(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager == null) {
            return false;
        }
        List<ActivityManager.RunningTaskInfo> tasks = null;
        try {
            // getRunningTasks can throw on some platform versions; the catch leaves tasks null, so
            // the method answers false.
            tasks = mActivityManager.getRunningTasks(1);
        } catch (Throwable t) {
            // 获取失败时按不在前台处理
        }

        if (null == tasks) {
            return false;

        } else if (!tasks
                .isEmpty()) {
            ComponentName mTopActivity = tasks.get(0).topActivity;
            if (!mTopActivity.getPackageName().equals(
                    context.getPackageName())) {
                return false;

            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 to be false when screen is off
     */
    public static int isScreenOn() {
        // With no context, the screen is treated as on and 1 is returned.
        if (sApp == null) {
            return 1;
        }

        boolean screenOn = true;
        try {
            // PowerManager.isScreenOn is looked up reflectively. If the lookup or the invoke
            // throws, screenOn keeps its initial true and the method still answers 1.
            Method mReflectScreenState = PowerManager.class
                    .getMethod("isScreenOn");
            PowerManager pm = (PowerManager) sApp.getSystemService(Context.POWER_SERVICE);
            screenOn = (Boolean) mReflectScreenState.invoke(pm);
        } catch (Exception e) {
            return screenOn ? 1 : 0;
        }
        return screenOn ? 1 : 0;

    }

    /**
     * Uses the given context rather than sApp, and reports whether the keyguard restricts input.
     */
    public static final boolean isScreenLocked(Context ctx) {
        KeyguardManager mKeyguardManager = (KeyguardManager) ctx
                .getSystemService(Context.KEYGUARD_SERVICE);
        // 是否在锁屏
        boolean isLockedScreen = mKeyguardManager.inKeyguardRestrictedInputMode();

        return isLockedScreen;
    }

    /**
     * Bit 0 of connect_domain selects the channel. For example, 3 (binary 11) returns
     * sDataNetworkTypeOfTcms and also drives the restart timer, while 2 returns
     * sDataNetworkTypeOfTcp with no side effects.
     */
    public static final int getDataNetworkType(int connect_domain) {
        // 最低位表示TCMS通道
        if ((connect_domain & 1) == 1) {
            checkAndRestartTCMSService(sDataNetworkTypeOfTcms);
            return sDataNetworkTypeOfTcms;

        }
        return sDataNetworkTypeOfTcp;
    }

    /**
     * Captures the current thread's stack by throwing and catching an exception; frame 0 is
     * getCallStack itself. offset skips inner frames and must not be negative, and an offset past
     * the end gives "". The walk stops before the first frame whose class name contains
     * stopAtClsName, and frames are joined with two spaces.
     */
    public static String getCallStack(int offset, String stopAtClsName) {
        try {
            throw new RuntimeException("yes");
        } catch (RuntimeException e) {
            StackTraceElement[] sts = e.getStackTrace();
            if (sts != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = offset; i < sts.length; i++) {
                    if (stopAtClsName != null && sts[i].getClassName().contains(stopAtClsName)) {
                        break; // 在指定这里停下
                    }
                    sb.append(sts[i]).append("  ");
                }
                return sb.toString();
            }
        }
        return "";
    }

    /**
     * Returns the cached name if there is one; otherwise it looks for this pid in
     * getRunningAppProcesses. When that list is null or empty, it reads /proc instead and does not
     * cache the result. If no entry matches, it returns the field as it stands, which is null
     * until some call has set it.
     */
    public static String getCurProcessName(Context context) {
        if (!TextUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        }
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager == null)
            return "";
        List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.isEmpty()) {
            String fromProc = getProcessNameFromProc();
            return fromProc;
        }
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.pid == pid) {
                    currentProcessName = appProcess.processName;
                    break;
                }
            }
        }
        return currentProcessName;
    }

    /**
     * Fallback for getCurProcessName: the name is the first NUL-terminated argument in
     * /proc/<pid>/cmdline. A read of -1 at end of file also ends the loop. Any failure is printed
     * and "" returned, and finally closes the reader on both paths.
     */
    private static String getProcessNameFromProc() {
        BufferedReader cmdlineReader = null;
        try {
            cmdlineReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/" + android.os.Process.myPid()
                            + "/cmdline")));
            int c;
            StringBuilder processName = new StringBuilder();
            // cmdline以\0结尾，读到\0即停止
            while ((c = cmdlineReader.read()) > 0) {
                processName.append((char) c);
            }
            return processName.toString();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (cmdlineReader != null) {
                try {
                    cmdlineReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    public static void enableLogcatProcess(boolean enable) {
        bEnableLogcatProcess = enable;
    }

    public static boolean isbEnableLogcatProcess() {
        return bEnableLogcatProcess;
    }

    /**
     * Also stores context through setApplication as a side effect, then tests whether the current
     * process name contains ":TcmsService".
     */
    public static boolean isTCMSServiceProcess(Context context) {
        setApplication(context);
        String processName = getCurProcessName(context);
        if (processName != null && processName.contains(":TcmsService")) {
            return true;
        }

        return false;
    }

    /**
     * procName must be non-null; only the ":TcmsService" substring is checked.
     */
    public static boolean isTCMSServiceProcess(String procName) {
        return procName.contains(":TcmsService");
    }

    /**
     * Scans all running services (the limit is Integer.MAX_VALUE) for one owned by packaName whose
     * process name contains ":TcmsService", and returns at the first match.
     */
    public static boolean isTcmsServiceExist(String packaName) {
        boolean isServiceStarted = false;
        ActivityManager am = (ActivityManager) sApp.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningServiceInfo> serviceInfos = am.getRunningServices(Integer.MAX_VALUE);
            if (serviceInfos != null) {
                for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfos) {
                    if (serviceInfo.service.getPackageName().equals(packaName)) {
                        if (serviceInfo.process.contains(":TcmsService")) {
                            isServiceStarted = true;
                            return isServiceStarted;
                        }
                    }
                }
            }
        }
        return isServiceStarted;
    }

    /**
     * 以"//"开头的地址需要加协议头，避免被当作本地路径加载
     */
    public static String checkHttpUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            BaseLog.v(TAG, "url before:" + url);
            StringBuilder stringBuilder = new StringBuilder();
            if (url.startsWith("//")) {
                stringBuilder.append("http:");
                stringBuilder.append(url);
            } else {
                stringBuilder.append(url);
            }
            url = stringBuilder.toString();
            BaseLog.v(TAG, "url after:" + url);
        }
        return url;
    }


    /**
     * True only when _isDebug yields 1, whether that value came from setDebug or from the manifest
     * flag.
     */
    public static boolean isDebug() {
        int debug = _isDebug();
        if (debug == 1) {
            return true;
        }
        return false;
    }

    public static void setDebug(int debug) {
        sDebug = debug;
    }

    /**
     * A value set by setDebug (0 or above) takes priority. Otherwise, once a context exists,
     * FLAG_DEBUGGABLE decides and the result is cached. Before setApplication it answers 0 without
     * caching, so a later call can still detect a debuggable build.
     */
    private static int _isDebug() {
        if (sDebug > -1) {
            return sDebug;
        }

        if (sApp != null) {
            //默认release
            sDebug = 0;
            PackageManager p = sApp.getPackageManager();
            try {
                PackageInfo pack = p.getPackageInfo(sApp.getPackageName(), 0);
                int flags = pack.applicationInfo.flags;
                if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE)
                    sDebug = 1;
            } catch (Exception e) {
                // If the package lookup fails, the cached value stays 0.
                e.printStackTrace();
            }
            return sDebug;
        }
        return 0;
    }

    /**
     * 验证是否网络连接。
     */
    public static boolean checkNetAvailable() {
        // Treats the network as available whenever an active NetworkInfo exists, without the
        // isConnected check that isNetworkAvailable makes.
        ConnectivityManager cm = (ConnectivityManager) sApp
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lazily parses the "config_tcms_storage" preference, which is stored as a string and defaults
     * to "3"; a non-numeric stored value makes parseInt throw.
     */
    public static int getShareChannelDomain() {
        if (shareChannel < 0) {
            String tStorage = PreferenceManager.getDefaultSharedPreferences(sApp).getString("config_tcms_storage", "3");
            shareChannel = Integer.parseInt(tStorage);
        }
        return shareChannel;
    }

    /**
     * Updates the in-memory value at once and persists it on the thread pool, so
     * getShareChannelDomain sees the new channel before the commit finishes. The runnable reads
     * shareChannel when it runs, so two quick calls can both write the later value. The method
     * always returns true.
     */
    public static boolean setShareChannelDomain(final int channel) {
        shareChannel = channel;
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

            @Override
            public void run() {
                PreferenceManager.getDefaultSharedPreferences(sApp).edit()
                        .putString("config_tcms_storage", String.valueOf(shareChannel)).commit();
            }
        }, true);
        return true;
    }

    public static String getLogPath() {
        String logpath;
        // Debug builds use the debug path only when an SD card is available or external storage is
        // not removable; every other case uses the release path.
        if (isDebug() && (WXFileTools.isSdCardAvailable() || !Environment.isExternalStorageRemovable())) {
            logpath = StorageConstant.getDebugLogcatPath();
        } else {
            logpath = StorageConstant.getReleaseLogcatPath();
        }
        File target = new File(logpath);
        // Creates the directory if it is missing; the result of mkdirs is not checked.
        if (target != null && !target.exists()) {
            target.mkdirs();
        }
        return logpath;
    }

    public static String getPrivateChannelNo() {
        // In the public channel (2), every process shares the fixed id "#sdcardchannel".
        // Otherwise, a "#" followed by 32 lowercase hex digits from a random UUID is made once and
        // reused.
        if (getShareChannelDomain() == CHANNEL_PUBLIC) {
            return "#sdcardchannel";
        }
        if (TextUtils.isEmpty(privateChannelNo)) {
            privateChannelNo = "#" + UUID.randomUUID().toString().toLowerCase().replace("-", "");
        }
        return privateChannelNo;
    }

    /**
     * Finds a static method by class name and exact parameter types through getDeclaredMethod, so
     * the method must be declared on that class itself, not inherited. Lookup and invocation
     * failures are logged and null is returned, so a null result means either a failure or a null
     * return value.
     */
    public static Object invokeObjectStaticMethod(String className, String methodname,
                                                  Class[] sig, Object... vals) {
        Object ret = null;
        try {
            Class c = Class.forName(className);
            Method clsMethod = c.getDeclaredMethod(methodname, sig);
            if (!clsMethod.isAccessible()) {
                clsMethod.setAccessible(true);
            }
            ret = clsMethod.invoke(null, vals);
        } catch (ClassNotFoundException e) {
            BaseLog.e(TAG, className + " not found.");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same lookup as invokeObjectStaticMethod, but the result is discarded and setAccessible is
     * applied unconditionally. If the named class is absent, only an error is logged, which lets
     * checkAndRestartTCMSService call optional classes.
     */
    public static void invokeVoidStaticMethod(String className, String methodname, Class[] sig,
                                              Object... vals) {
        try {
            Class c = Class.forName(className);
            Method clsMethod = c.getDeclaredMethod(methodname, sig);
            clsMethod.setAccessible(true);
            clsMethod.invoke(null, vals);
        } catch (ClassNotFoundException e) {
            BaseLog.e(TAG, className + " not found.");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Skips setAccessible and lets every reflective exception reach the caller, so a private
     * target fails with IllegalAccessException.
     */
    public static void invokeVoidStaticMethodWithException(String className, String methodname,
                                                           Class[] sig, Object... vals)
            throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException,
            IllegalAccessException {
        Class c = Class.forName(className);
        Method clsMethod = c.getDeclaredMethod(methodname, sig);
        clsMethod.invoke(null, vals);
    }

    /**
     * MD5 over the UTF-8 bytes of string; any exception, including one from a null argument, is
     * logged and null is returned.
     */
    public static String getMd5(String string){
        String result = null;
        MessageDigest digest = null;
        try{
            digest = MessageDigest.getInstance("MD5");
            byte[] tmpArray = digest.digest(string.getBytes("UTF-8"));
            result = new String(tmpArray);
        }catch(Exception e){
            BaseLog.e(TAG, "inetMd5", e);
            result = null;
        }
        return result;
    }

    /**
     * 内部会将long值转换为Hex格式的字符串
     */
    public static String long2HexCatchException(long data){
        // Example: 255 gives "FF". Negative values appear in two's complement, so -1 gives sixteen
        // "F"s; the decimal fallback applies only if this line throws.
        try {
            return Long.toHexString(data).toUpperCase();
        } catch (Exception e) {
             return String.valueOf(data);
        }
    }

    /**
     * Resolves an ACTION_MAIN activity restricted to this package and takes its process attribute.
     * The package name is used when nothing resolves, when the name is empty or when it contains
     * "system". The result is cached for later calls.
     */
    public static String getMainProcessName(Context context) {
        if (!TextUtils.isEmpty(mainProcessName)) {
            return mainProcessName;
        }

        Intent it = new Intent(Intent.ACTION_MAIN);
        String packageName = context.getPackageName();
        BaseLog.i(TAG, "current context packageName:" + packageName);
        it.setPackage(packageName);
        ResolveInfo info = context.getPackageManager().resolveActivity(it, PackageManager.GET_RESOLVED_FILTER);
        if (info != null && info.activityInfo != null) {
            mainProcessName = info.activityInfo.processName;
        }

        if (TextUtils.isEmpty(mainProcessName) || mainProcessName.contains("system")) {
            mainProcessName = context.getPackageName();
        }
        return mainProcessName;
    }

    /**
     * The first call computes and caches the answer: the current process is main if its name
     * equals getMainProcessName or the package name. An empty current name caches 0. Example: in a
     * process named "pkg:TcmsService" neither comparison matches, so 0 is cached.
     */
    public static boolean isMainProcess() {
        boolean ret = false;
        if (isMainProcess >= 0) {
            ret = (isMainProcess == 1);
        } else {
            String currentProcessName = getCurProcessName(sApp);
            if (TextUtils.isEmpty(currentProcessName)) {
                isMainProcess = 0;
            } else {
                String mainPrcocessName = getMainProcessName(sApp);
                String packageName = sApp.getPackageName();
                BaseLog.i("WxUtil", "current process name:" + currentProcessName + "---main process name:" + mainPrcocessName);
                if (currentProcessName.equals(mainPrcocessName) || currentProcessName.equals(packageName)) {
                    ret = true;
                } else {
                    ret = false;
                }
                if (ret) {
                    isMainProcess = 1;
                } else {
                    isMainProcess = 0;
                }
            }
        }
        return ret;
    }

    /**
     * checkIsMainThread 必须在主线程中
     *
     */
    public static void checkIsMainThread() throws WXRuntimeException {
        // Compares the calling thread with the main Looper's thread by equals.
        if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            throw new WXRuntimeException("该方法需要在主线程调用");
        }
    }

    /**
     * True when at least one activity matches intent under the given PackageManager flags.
     */
    public static boolean isIntentAvailable(Intent intent, int flags) {
        PackageManager packageManager = sApp.getPackageManager();
        List<ResolveInfo> appList = packageManager.queryIntentActivities(intent, flags);

        if (appList != null && appList.size() > 0) {
            return true;
        }
        return false;
    }

    public static void addErrorTrack(String tag, String str, Throwable ex) {
        addLogTrack("ErrorLog", tag, str, ex);
    }

    public static void addWarnTrack(String tag, String str, Throwable ex) {
        addLogTrack("WarnLog", tag, str, ex);
    }

    /**
     * Builds tag, msg and crash entries. crash holds the exception message plus its stack trace;
     * with no exception, it holds the trace of a new RuntimeException so the caller's stack is
     * still recorded.
     */
    private static void addLogTrack(String action, String tag, String str, Throwable ex) {
        Properties p = new Properties();
        // Properties is a Hashtable, which rejects null values, so null or empty text is stored as
        // "".
        if (TextUtils.isEmpty(tag)) {
            p.put("tag", "");
        } else {
            p.put("tag", tag);
        }

        if (TextUtils.isEmpty(str)) {
            p.put("msg", "");
        } else {
            p.put("msg", str);
        }
        String crashinfo = "";

        if (ex != null && ex.getMessage() != null) {
            crashinfo = ex.getMessage();
        }
        if (ex != null) {
            crashinfo += " " + Log.getStackTraceString(ex);
        } else {
            crashinfo += Log.getStackTraceString(new RuntimeException("callstack"));
        }
        p.put("crash", crashinfo);
    }


    /**
     * 短时间的连续执行做了限制
     *
     * @param method     标识
     * @param tiredMSecond 两次调用的最短时间间隔(秒)
     * @return true:短时间内方法调用两次
     */
    public static boolean isTired(String method, long tiredMSecond) {
        // Keeps the last two call times, in seconds, in a per-method preferences file under the
        // keys method_1 and method_2.
        SharedPreferences sp = sApp.getSharedPreferences(method + "_istied", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        long start1 = sp.getLong(method + "_1", 0);
        long start2 = sp.getLong(method + "_2", 0);
        long ctime = System.currentTimeMillis() / 1000;
        BaseLog.d(TAG, "start1:" + start1 + " start2:" + start2 + " ctime:" + ctime);
        // interval is the larger gap, i.e. the distance to the older stored time. Example with a
        // limit of 60: stored 100 and 130, now 150, gives max(50, 20) = 50, so the call is tired.
        // On a fresh or reset file both slots are 0, so interval is the current epoch seconds and
        // the call is never tired.
        long interval = Math.abs(ctime - start1) > Math.abs(ctime - start2) ? Math.abs(ctime - start1) : Math.abs(ctime - start2);
        // Overwrites the older slot (the _1 slot on a tie), so the pair holds the two most recent
        // calls; in the example above, 100 is replaced by 150.
        if (start1 > start2) {
            edit.putLong(method + "_2", ctime);
        } else {
            edit.putLong(method + "_1", ctime);
        }
        // commit writes synchronously, so the stored time is saved before the answer is returned.
        edit.commit();
        if (interval <= tiredMSecond) {
            BaseLog.d(TAG, "interval:" + interval + "I'm tired");
            return true;
        } else {
            BaseLog.d(TAG, "interval:" + interval + "I'm not tired");
            return false;
        }
    }

    /**
     * Zeroing both slots makes the next isTired call measure from epoch 0 and return false.
     */
    public static void notTired(String method) {
        BaseLog.d(TAG, "I'm not tied.");
        SharedPreferences sp = sApp.getSharedPreferences(method + "_istied", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(method + "_1", 0);
        edit.putLong(method + "_2", 0);
        edit.commit();
    }

    public static boolean isCnTaobaoInit() {
        return isCnTaobaoInit;
    }

    public static void setCnTaobaoInit(boolean pIsCnTaobaoInit) {
        isCnTaobaoInit = pIsCnTaobaoInit;
    }

    /**
     * A SecurityException from startService is logged with brand, model and SDK level instead of
     * propagating; other exceptions still propagate.
     */
    public static void startServiceSafely(Intent it) {
        try {
            sApp.startService(it);

        } catch (SecurityException e) {
            StringBuilder msg = new StringBuilder();
            msg.append("phoneBrand:").append(android.os.Build.BRAND).append(android.os.Build.MODEL);
            msg.append(", ").append("OSVer:").append(android.os.Build.VERSION.SDK_INT);
            msg.append("\n").append(e.getMessage());
            BaseLog.e(TAG, msg.toString());
        }
    }

    private static long getIntervalFromStart(long start) {
        // Uses the monotonic elapsedRealtime clock, so wall-clock changes do not affect the
        // interval.
        return SystemClock.elapsedRealtime() - start;
    }

    /**
     * Times how long status stays at 0: the timer starts on the first call with a status other
     * than 1, and any non-zero status or an unavailable network clears it. While status is 0 and
     * the network is up, the timeout check runs on each call. Once the timeout passes, the service
     * is restarted if isNetworkAvailable confirms a connection, and the timer resets either way.
     */
    private static void checkAndRestartTCMSService(int status) {
        if (imLoginStartTime == 0 && status != 1) {
            imLoginStartTime = SystemClock.elapsedRealtime();
        }

        if (status != 0) {
            imLoginStartTime = 0;
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(sApp)) {
            imLoginStartTime = 0;
            return;
        }

        // Setting the TCP state to 4 before the query means the query is sent only once until that
        // state is set back to 0.
        if (sDataNetworkTypeOfTcp == 0) {
            sDataNetworkTypeOfTcp = 4;
            //异步查询连接状态
            invokeVoidStaticMethod("com.alibaba.tcms.VConnManager", "asyncCallPushService", new Class[]{String.class, String.class}, "", "xpushnative://xpush/getConnectStatus");
        }

        // Example: status 0 first seen at 1000 ms starts the timer; a call at 37000 ms gives 36000
        // > 35000 and triggers the restart.
        long interval = getIntervalFromStart(imLoginStartTime);
        BaseLog.d(TAG, "interval:" + interval + ",status:" + status);
        if (interval > LOGIN_TIMEOUT && isNetworkAvailable()) {
            // A null parameter-type array makes getDeclaredMethod look up a no-argument method.
            invokeVoidStaticMethod("com.alibaba.tcms.util.TCMStaticDelegate", "restartTCMSService", null);
            imLoginStartTime = 0;

        } else if (interval > LOGIN_TIMEOUT) {
            imLoginStartTime = 0;
        }
    }

    /**
     * On API 23 and above, falls back to getActiveNetwork when getActiveNetworkInfo returns null,
     * and requires isConnected. Any exception, including one from a missing context, answers
     * false.
     */
    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) sApp.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if ((networkInfo == null) && Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                Network network = cm.getActiveNetwork();
                networkInfo = cm.getNetworkInfo(network);
            }
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static void setShouldKeepForeground(boolean shouldKeepForeground) {
        SysUtil.shouldKeepForeground = shouldKeepForeground;
    }

    public static boolean isShouldKeepForeground() {
        return shouldKeepForeground;
    }


    /**
     * 从Application中获取key-value对
     */
    public static String readMetaDataFromApplication(String key) {
        String msg = "";
        Object obj = "";
        try {
            // Reads a manifest application meta-data value; a String is returned as it is and an
            // Integer as decimal text.
            ApplicationInfo appInfo = sApp.getPackageManager()
                    .getApplicationInfo(sApp.getPackageName(), PackageManager.GET_META_DATA);
            obj = appInfo.metaData != null ? appInfo.metaData.get(key) : null;

            if (obj instanceof String) {
                return (String) obj;
            } else if (obj instanceof Integer) {
                return String.valueOf(obj);
            } else if (SysUtil.isDebug() && !sApp.getPackageName().contains("qianniu")) {
                throw new WXRuntimeException("请在AndroidManifest中配置" + "小米push" + "的appKey和appId!");
            } else {
                obj = "";
            }

        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the message is logged and "" is returned as well.
            msg = e.getMessage();
            BaseLog.e(TAG, "readMetaDataFromApplication错误:"+msg);
            obj = "";
        }

        return (String)obj;

    }
}
