/*
 * Forwards stat, alarm, counter and timing data to the AppMonitor library through one gate: each
 * commit first runs checkInit, which probes once whether the library class can be loaded, and does
 * nothing while that probe has not succeeded. The shared statics isInited and sAppMonitornable
 * hold that result for the whole process, and checkInit sets them under the class lock. Most
 * commit methods log what they sent through TBSLog and swallow any Throwable. The begin/end timing
 * pair does neither. The NetStatus variants tag each value with a network-state label before
 * delegating. Separately, registerAppMonitorConfig declares the dimension and measure names of the
 * stat points, and a static HandlerThread provides a shared Handler for callers.
 */
package com.alibaba.wxlib.util;

import android.os.Handler;
import android.os.HandlerThread;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

/**
 * AppMonitor辅助类
 */
public class AppMonitorWrapper {

    /**
     * Log tag used for every TBSLog line this class writes after a successful commit.
     */
    private static final String APPMONITOR_TAG = "APPMONITOR_TAG";
    /**
     * Becomes true only once checkInit has run with SysUtil.sAPPID equal to 1 or 2. For any other
     * id it stays false, and the probe is skipped on every call.
     */
    private static boolean isInited = false;
    /**
     * Result of the class probe. While it is false, every commit and timing method returns without
     * touching AppMonitor.
     */
    private static boolean sAppMonitornable = false;
    /**
     * Static initializers run in textual order, so the thread is started in the static block below
     * before the handler field asks for its Looper.
     */
    private static HandlerThread thread = new HandlerThread("Monitor-Thread");
    static {
        try {
            thread.start();
        } catch (Throwable e) {
        }
    }
    private static Handler handler = new Handler(thread.getLooper());

    /**
     * Returns the handler bound to the Monitor-Thread looper, so posted tasks run one after
     * another on that single background thread. No method in this class posts to it.
     */
    public static Handler getMonitorHandler(){
        return handler;
    }
    
    /**
     * Declares the schema of each stat point, a module and point name plus its measure and
     * dimension names, through AppMonitor.register. It calls the library directly without the
     * checkInit gate or a catch, so the AppMonitor class must be loadable when this runs.
     */
    public static void registerAppMonitorConfig(){
        //启动点时间点
        {
            DimensionSet dimensionSet = DimensionSet.create();
            dimensionSet.addDimension("FromActivity");
            dimensionSet.addDimension("ToActivity");
            MeasureSet measureSet = MeasureSet.create();
            measureSet.addMeasure("TimeCost");
            AppMonitor.register("Core", "ActivityLaunchTime", measureSet, dimensionSet);
        }
        //首次启动时间点
        {
            DimensionSet dimensionSet = DimensionSet.create();
            dimensionSet.addDimension("CodeLaunch");
            dimensionSet.addDimension("Type");
            dimensionSet.addDimension("OsVer");
            MeasureSet measureSet = MeasureSet.create();
            measureSet.addMeasure("SplashLaunchTime");
            measureSet.addMeasure("LoginLaunchTime");
            measureSet.addMeasure("GuideLaunchTime");
            measureSet.addMeasure("LoginCostTime");
            measureSet.addMeasure("MainTabLaunchTime");
            AppMonitor.register("Core", "RunUpTime", measureSet, dimensionSet);
        }

        //消息发送相关
        {
            DimensionSet dimensionSet = DimensionSet.create();
            dimensionSet.addDimension("type");
            dimensionSet.addDimension("state");
            dimensionSet.addDimension("chat");
            MeasureSet measureSet = MeasureSet.create();
            measureSet.addMeasure("duration");
            AppMonitor.register("Msg", "Send", measureSet, dimensionSet);
        }
        
        //mtop请求
        {
            DimensionSet dimensionSet = DimensionSet.create();
            dimensionSet.addDimension("api");
            dimensionSet.addDimension("state");
            MeasureSet measureSet = MeasureSet.create();
            measureSet.addMeasure("duration");
            AppMonitor.register("Mtop", "APIRequest", measureSet, dimensionSet);
        }

        //流量相关
        {
            DimensionSet dimensionSet = DimensionSet.create();
            dimensionSet.addDimension("appname");
            MeasureSet measureSet = MeasureSet.create();
            measureSet.addMeasure("send");
            measureSet.addMeasure("recv");
            measureSet.addMeasure("total");
            AppMonitor.register("Core", "TcpTraffic", measureSet, dimensionSet);
            // One MeasureSet and DimensionSet instance is passed to all three traffic points, so
            // they share identical measure and dimension names.
            AppMonitor.register("Core", "MobileTraffic", measureSet, dimensionSet);
            AppMonitor.register("Core", "WlanTraffic", measureSet, dimensionSet);
        }

        //内存
        {
            DimensionSet dimensionSet = DimensionSet.create();
            dimensionSet.addDimension("appname");
            MeasureSet measureSet = MeasureSet.create();
            measureSet.addMeasure("native");
            measureSet.addMeasure("vm");
            measureSet.addMeasure("pss");
            measureSet.addMeasure("total");
            AppMonitor.register("Core", "Memory", measureSet, dimensionSet);
        }

        //CPU
        {
            DimensionSet dimensionSet = DimensionSet.create();
            dimensionSet.addDimension("appname");
            MeasureSet measureSet = MeasureSet.create();
            measureSet.addMeasure("cputime");
            AppMonitor.register("Core", "CpuTime", measureSet, dimensionSet);
        }
        {
            // This point is registered with measures only, using the register overload that takes
            // no DimensionSet.
            MeasureSet measureSet = MeasureSet.create();
            measureSet.addMeasure("heartBeatTime");
            AppMonitor.register("Tcms", "TcmsHeartBeat", measureSet);
        }

    }

    /**
     * Probes for the AppMonitor class by name and turns a ClassNotFoundException or linkage error
     * into sAppMonitornable = false. Being synchronized, concurrent first calls run the probe one
     * at a time, and isInited stops any repeat. Example: with sAPPID 2 and the library absent, the
     * first call sets isInited true and monitoring stays off for the process.
     */
    private static synchronized void checkInit() {
        if ((SysUtil.sAPPID == 2 || SysUtil.sAPPID == 1) && !isInited) {
            try {
                Class.forName("com.alibaba.mtl.appmonitor.AppMonitor");
                sAppMonitornable = true;
            } catch (Throwable e) {
                sAppMonitornable = false;
            }
            isInited = true;
        }
    }

    /**
     * 统计提交方法，为了提供一个统一的、通用的监控入口。
     * 
     * @param module
     * @param monitorPoint
     * @param dimensionValues
     * @param measureValues
     */
    public static void statCommit(String module, String monitorPoint,
            DimensionValueSet dimensionValues, MeasureValueSet measureValues) {
        checkInit();
        if (sAppMonitornable) {
            try {

                // The commit happens before the log line. If building the log text throws, for
                // example because a value set is null when getMap is called, the data has already
                // been sent and the error is swallowed.
                AppMonitor.Stat.commit(module, monitorPoint, dimensionValues,
                        measureValues);
                TBSLog.i(APPMONITOR_TAG, "stat \nmodule:" + module
                        + "\nmonitorPoint:" + monitorPoint + "\ndimension:"
                        + dimensionValues.getMap().toString() + "\nmeasure:"
                        + measureValues.getMap().toString());
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 统计提交方法，为了提供一个统一的、通用的监控入口。
     * 
     * @param module
     * @param monitorPoint
     * @param dimensionNames
     * @param dimensionValues
     * @param measureNames
     * @param measureValues
     */
    public static void statCommit(String module, String monitorPoint,
            String[] dimensionNames, String[] dimensionValues,
            String[] measureNames, String[] measureValues) {
        checkInit();
        if (sAppMonitornable) {
            try {
                // The name and value arrays are passed to the library as given. Only the log text
                // below pairs them up.
                AppMonitor.Stat.commit(module, monitorPoint, dimensionNames,
                        dimensionValues, measureNames, measureValues);
                TBSLog.i(APPMONITOR_TAG, "stat \nmodule:" + module
                        + "\nmonitorPoint:" + monitorPoint + "\ndimension:"
                        + formatKV(dimensionNames, dimensionValues) + "\nmeasure:"
                        + formatKV(measureNames, measureValues));
            } catch (Throwable e) {
            }
        }
    }
    
    private static String formatKV(String[] keys, String[] values){
        StringBuffer buf = new StringBuffer();
        // Pairs keys and values up to the shorter array and keeps a trailing comma. Example: keys
        // {a,b,c} and values {1,2} give "a:1,b:2,".
        int len = keys.length <= values.length ? keys.length : values.length;
        for(int i=0; i<len; i++){
            buf.append(keys[i]).append(":").append(values[i]).append(",");
        }
        return buf.toString();
    }

    /**
     * 报警commit，统计成功
     * 
     * @param module
     * @param monitorPoint
     */
    public static void alarmCommitSuccess(String module, String monitorPoint) {
        checkInit();
        if (sAppMonitornable) {
            try {
                AppMonitor.Alarm.commitSuccess(module, monitorPoint);
                TBSLog.i(APPMONITOR_TAG, "alarm success \nmodule:" + module
                        + "\nmonitorPoint:" + monitorPoint);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 报警commit，统计成功
     * 
     * @param module
     * @param monitorPoint
     * @param arg
     *            统计点的其他说明信息
     */
    public static void alarmCommitSuccess(String module, String monitorPoint,
            String arg) {
        checkInit();
        if (sAppMonitornable) {
            try {
                AppMonitor.Alarm.commitSuccess(module, monitorPoint, arg);
                TBSLog.i(APPMONITOR_TAG, "alarm success \nmodule:" + module
                        + "\nmonitorPoint:" + monitorPoint + "\narg:"
                        + arg);
            } catch (Throwable e) {
            }
        }
    }
    
    /**
     * 报警commit，统计成功，统计有网、无网的运行次数成功
     * 
     * @param module
     * @param monitorPoint
     */
    public static void alarmCommitSuccessWithNetStatus(String module, String monitorPoint) {
        checkInit();
        if (sAppMonitornable) {
            try {
                // Network state is read at commit time and sent as the arg, "有网络" when available
                // and "无网络" otherwise, so success counts split by connectivity.
                boolean net = SysUtil.checkNetAvailable();
                AppMonitor.Alarm.commitSuccess(module, monitorPoint, net?"有网络":"无网络");
                TBSLog.i(APPMONITOR_TAG, "alarm success \nmodule:" + module
                        + "\nmonitorPoint:" + monitorPoint);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 报警commit，统计失败
     * 
     * @param module
     * @param monitorPoint
     * @param errorCode
     * @param errorString
     */
    public static void alarmCommitFail(String module, String monitorPoint,
            String errorCode, String errorString) {
        checkInit();
        if (sAppMonitornable) {
            try {
                AppMonitor.Alarm.commitFail(module, monitorPoint, errorCode,
                        errorString);
                TBSLog.i(APPMONITOR_TAG, "alarm fail \nmodule:" + module
                        + "\nmonitorPoint:" + monitorPoint + "\nerrorCode:"
                        + errorCode + "\nerrorString:" + errorString);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 报警commit，统计失败
     * 
     * @param module
     * @param monitorPoint
     * @param arg
     *            统计点的其他说明信息
     * @param errorCode
     * @param errorString
     */
    public static void alarmCommitFail(String module, String monitorPoint,
            String arg, String errorCode, String errorString) {
        checkInit();
        if (sAppMonitornable) {
            try {
                AppMonitor.Alarm.commitFail(module, monitorPoint, arg,
                        errorCode, errorString);
                TBSLog.i(APPMONITOR_TAG, "alarm fail \nmodule:" + module
                        + "\nmonitorPoint:" + monitorPoint + "\nerrorCode:"
                        + errorCode + "\nerrorString:" + errorString + "\narg:" + arg);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 报警commit，统计失败，统计有网、无网的运行次数失败
     * 
     * @param module
     * @param monitorPoint
     * @param errorCode
     * @param errorString
     */
    public static void alarmCommitFailWithNetStatus(String module, String monitorPoint, String errorCode, String errorString) {
        // The network check runs before the gate in alarmCommitFail, so it happens even while
        // monitoring is off.
        boolean net = SysUtil.checkNetAvailable();
        alarmCommitFail(module, monitorPoint, net?"有网络":"无网络", errorCode, errorString);
    }
    
    /**
     * 计数统计commit
     * 
     * @param module
     * @param monitorPoint
     * @param value
     */
    public static void counterCommit(String module, String monitorPoint,
            double value) {
        checkInit();
        if (sAppMonitornable) {
            try {
                AppMonitor.Counter.commit(module, monitorPoint, value);
                TBSLog.i(APPMONITOR_TAG, "counter \nmodule:" + module
                        + "\nmonitorPoint:" + monitorPoint + "\nvalue:"
                        + value);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 计数统计commit
     * 
     * @param module
     * @param monitorPoint
     * @param arg
     *            统计点的其他说明信息
     * @param value
     */
    public static void counterCommit(String module, String monitorPoint,
            String arg, double value) {
        checkInit();
        if (sAppMonitornable) {
            try {
                AppMonitor.Counter.commit(module, monitorPoint, arg, value);
                TBSLog.i(APPMONITOR_TAG, "counter \nmodule:" + module
                        + "\nmonitorPoint:" + monitorPoint + "\nvalue:"
                        + value + "\narg:" + arg);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 时间耗时统计begin，必须和timeCostEndCommit方法配合使用
     * 
     * @param module
     * @param monitorPoint
     * @param measureName
     *            指标名
     */
    public static void timeCostBeginCommit(String module, String monitorPoint,
            String measureName) {
        // Begin and end are matched by the same module, point and measure name. Unlike the commit
        // methods, the library call sits outside any try block, so whatever it throws reaches the
        // caller.
        checkInit();
        if (sAppMonitornable) {
            AppMonitor.Stat.begin(module, monitorPoint, measureName);
        }
    }

    /**
     * 时间耗时统计end，必须和timeCostBeginCommit方法配合使用
     * 
     * @param module
     * @param monitorPoint
     * @param measureName
     *            指标名
     */
    public static void timeCostEndCommit(String module, String monitorPoint,
            String measureName) {
        checkInit();
        if (sAppMonitornable) {
            AppMonitor.Stat.end(module, monitorPoint, measureName);
        }
    }

    /**
     * 计数统计commit，并统计有网、无网各自的值
     * 
     * @param module
     * @param monitorPoint
     * @param value
     */
    public static void counterCommitWithNetStatus(String module, String monitorPoint, double value) {
        // Same labelling as the alarm variant: the counter value is recorded under "有网络" or "无网络",
        // depending on connectivity at call time.
        boolean net = SysUtil.checkNetAvailable();
        counterCommit(module, monitorPoint, net?"有网络":"无网络", value);
    }
}
