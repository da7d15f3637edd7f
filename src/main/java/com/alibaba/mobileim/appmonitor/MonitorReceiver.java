/*
 * Runs a debug-only self-check mode that a developer switches on with the home and recent-apps
 * keys. init hooks two log sources: lines from LogMonitorManager are forwarded to LogHelper, and
 * login lines among them are buffered. LogHelper's callback turns lines of INFO level and above
 * into AlertNotification alerts once startMonitor is set. A broadcast receiver counts home presses
 * after a recent-apps press. Two presses within three seconds start monitoring, which replays the
 * buffered login lines and runs storage and network checks on a background thread. All state is
 * static and shared by these paths.
 */
package com.alibaba.mobileim.appmonitor;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.flow.PhoneInfoStatus;
import com.alibaba.mobileim.channel.flow.WXInfoStatus;
import com.alibaba.mobileim.channel.flow.socket.HttpSocketRequest;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.tcms.LogMonitorListener;
import com.alibaba.tcms.LogMonitorManager;
import com.alibaba.wxlib.log.CustomLog;
import com.alibaba.wxlib.log.LimitQueue;
import com.alibaba.wxlib.log.LogHelper;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.WXFileTools;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

public class MonitorReceiver {
    private static Application application;
    static BroadcastReceiver mHomeKeyEventReceiver;

    /**
     * Counts home presses since the last recent-apps press. startTime holds the wall-clock
     * milliseconds of that press and stays 0 until one happens.
     */
    private static int homeClick = 0;
    private static long startTime = 0;
    public static boolean startMonitor = false;
    public static boolean uploaded = false;
    /**
     * Keeps login log lines for replay when monitoring starts; it is created with a limit of 50.
     */
    private static LimitQueue<CustomLog> loginQueue = new LimitQueue<CustomLog>(50);


    public static void init(final Application context) {
        application = context;
        // Registration uses the stored application, so it has to come after the assignment above.
        registHomeKeyEventBroadCast();
        LogHelper.setLogCallback(new LogHelper.LogCallback() {

            @Override
            public void log(int priority, String tag, String msg) {
                if (startMonitor) {
                    if (priority > Log.DEBUG) {
                        AlertNotification.NOTIFY_TYPE notify_type = null;
                        // The first matching substring test picks the category, so a tag such as
                        // "im@login@recv" goes to LOGIN. Tags that match no test raise no alert.
                        // "im@env" is the tag the environment checks log with.
                        if (tag.indexOf("login") >= 0) {
                            notify_type = AlertNotification.NOTIFY_TYPE.LOGIN;
                        } else if (tag.indexOf("send") >= 0 || tag.indexOf("@im@recv") > 0) {
                            notify_type = AlertNotification.NOTIFY_TYPE.MSGSEND;
                        } else if (tag.indexOf("recv") >= 0) {
                            notify_type = AlertNotification.NOTIFY_TYPE.MSGRECV;
                        } else if (tag.indexOf("im@roaming") >= 0) {
                            notify_type = AlertNotification.NOTIFY_TYPE.ROAMING;
                        } else if (tag.indexOf("im@env") >= 0) {
                            notify_type = AlertNotification.NOTIFY_TYPE.LOG_WEBLCOME;
                        }
                        if (notify_type != null) {
                            AlertNotification.doNotify(context, System.currentTimeMillis(), priority, notify_type, msg, null);
                        }
                    }
                }
                uploaded = false;
            }
        });
        LogMonitorManager.getInstance().setListener(new LogMonitorListener() {
            @Override
            public void log(int priority, String tag, String msg) {
                LogHelper.log(priority, tag, msg);
                // Lines are queued whether or not monitoring has started, so login lines logged
                // before the key sequence can still be replayed. "@login" must appear after the
                // first character of the tag.
                if (tag.indexOf("@login") > 0) {
                    loginQueue.add(new CustomLog(priority, tag, msg));
                }
                uploaded = false;
            }
        });
    }

    /**
     * Monitoring starts only when the count equals exactly 2, IMChannel.DEBUG is true, and the
     * second press lands within 3000 ms of startTime. For example, recent-apps at t=10000 resets
     * the count, home at 11000 makes it 1, and home at 12500 makes it 2; 2500 <= 3000 passes. A
     * count above 2 never matches again until a recent-apps press resets it.
     */
    private static void handleHomeKeyEvent() {
        homeClick++;
        long endTime = System.currentTimeMillis();
        if (homeClick == 2 && IMChannel.DEBUG) {
            if (endTime - startTime <= 3000) {
                String process = getCurProcessName(application);
                // An empty name, or one without ':', is treated as the main process. Android names
                // secondary processes with a colon suffix, so those processes do not start
                // monitoring.
                if (TextUtils.isEmpty(process) || process.indexOf(':', 0) == -1) {
                    // Set first so the log callback already turns the environment-check lines into
                    // alerts.
                    startMonitor = true;
                    AlertNotification.doNotify(application, System.currentTimeMillis(),
                            Log.INFO, AlertNotification.NOTIFY_TYPE.LOG_WEBLCOME, "您的app处于检测模式, 有相关信息会在此处输出。便于开发人员排查问题！", null);
                    checkBaseEnv();
                    doLoginCheck();
                    homeClick = 0;
                    startTime = 0;
                }
            }
        }
    }

    private static void doLoginCheck() {
        // Each buffered line becomes a LOGIN alert with its original creation time and level.
        for (CustomLog log : loginQueue) {
            AlertNotification.doNotify(application, log.createTime, log.getLevel(), AlertNotification.NOTIFY_TYPE.LOGIN, log.getMessage(), null);
        }
    }
    /**
     * 内存卡、网络 检测
     */
    public static void checkBaseEnv() {
        // Runs on its own thread because checkNetwork does DNS and HTTP work, which Android
        // forbids on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //内存卡检查
                if (WXFileTools.isSdCardAvailable()) {
                    long sdfree = IMUtil.getSDFreeSize();
                    if (sdfree < 3) {
                        LogHelper.log(Log.ERROR, "im@env", "内存卡空间不足，请检查");
                    } else {
                        LogHelper.i("im@env", "内存卡运行正常");
                    }

                } else {
                    LogHelper.log(Log.ERROR, "im@env", "内存卡不可用，请检查");
                }

                PhoneInfoStatus phonestatus = new WXInfoStatus(application);
                String host = "m.taobao.com";
                boolean isNetOK = phonestatus.isNetworkAvailable();
                if (isNetOK) {
                    String netType = phonestatus.getNetworkType();
                    LogHelper.i("im@env", "网络类型:" + netType + " 可用");
                    checkNetwork(host);
                } else {
                    LogHelper.log(Log.ERROR, "im@env", "网络不可用，请打开网络设置，设置可用网络");
                }
            }
        }).start();
    }

    /**
     * Runs three probes and logs each result under "im@env". First a DNS lookup, then a raw GET
     * over port 80 only if the lookup succeeded, then an HTTP request whatever the DNS result was.
     * A 200 or 301 response counts as success. Any other code, or an exception such as the 5000 ms
     * connect or read timeout, is logged as an error.
     */
    public static void checkNetwork(String host) {
        String tag = "im@env";
        InetAddress address = null;
        String address_host = null;
        try {
            address = InetAddress.getByName(host);
        } catch (Exception e) {
            LogHelper.log(Log.ERROR, tag, "DNS解析失败host:" + host);
        }
        if (address != null) {
            address_host = address.getHostAddress();
            LogHelper.log(Log.INFO, tag, "DNS解析成功 " + address_host + " for host:" + host);
            HttpSocketRequest socketRequest = new HttpSocketRequest(host, 80, "GET / HTTP/1.0");
            socketRequest.sendRequest();
            if (socketRequest.isSuccess()) {
                LogHelper.log(Log.INFO, tag, "socket连接成功 " + address_host + " for host:" + host);
            } else {
                LogHelper.log(Log.ERROR, tag, "socket连接失败 " + address_host + " for host:" + host);
            }

        }
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL("http://" + host + "/");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(5000);
            urlConnection.setDoOutput(false);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == 200 || responseCode == 301) {
                LogHelper.log(Log.INFO, tag, "连接成功 http:// " + host + "/");
            } else {
                LogHelper.log(Log.ERROR, tag, "连接失败 http:// " + host + "/");
            }
        } catch (Exception e) {
            LogHelper.log(Log.ERROR, tag, "连接http:// " + host + "/ 出错" + e.getMessage());
        } finally {
            // Disconnecting in finally releases the connection on both the success and the error
            // path.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }




    }



    private static void registHomeKeyEventBroadCast() {
        // The receiver is created once and then reused. The filter matches the broadcast Android
        // sends when system dialogs close; it carries a reason extra for home and recent-apps
        // presses.
        if (mHomeKeyEventReceiver == null) {
            mHomeKeyEventReceiver = new HomeKeyEventBroadCastReceiver();
        }
        application.registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    private static void unregistHomeKeyEventBroadCast() {
        if (mHomeKeyEventReceiver != null) {
            application.unregisterReceiver(mHomeKeyEventReceiver);
            mHomeKeyEventReceiver = null;
        }

    }

    public static String getCurProcessName(Context context) {
        String procName = SysUtil.getCurProcessName(context);
        // Empty names become null, so callers need to test only one case.
        if (TextUtils.isEmpty(procName)) {
            procName = null;
        }
        return procName;
    }

    static class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey";
        static final String SYSTEM_RECENT_APPS = "recentapps";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null) {
                    if (reason.equals(SYSTEM_HOME_KEY)) {
                        // home key处理点
                        handleHomeKeyEvent();
                    } else if (reason.equals(SYSTEM_RECENT_APPS)) {
                        // long home key处理点
                        startTime = System.currentTimeMillis();
                        // A recent-apps press opens the three-second window and restarts the
                        // count.
                        homeClick = 0;
                    }
                }
            }
        }
    }
}
