/*
 * Starts the app process and configures its libraries, but only after the user has accepted the
 * privacy dialog, whose flag is read from the "MyPrefsFile" preferences. Once that flag is set,
 * initSdks runs the setup steps in a fixed order. Key-value stores come before the HTTP layer, and
 * push setup comes before the crash handler, because later steps read what earlier ones set up.
 * Push registration stores the device id and reports it to the server. The crash listener builds a
 * JSON crash report and uploads it through the same HTTP helper. A global permission interceptor
 * shows an explanatory tip before each runtime permission request and clears it when the request
 * finishes.
 */
package cn.com.elnetor.app.itasktour.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.model.BleFactory;
import cn.com.elnetor.app.itasktour.cathchmore.ble.BleRssiDevice;
import cn.com.elnetor.app.itasktour.cathchmore.ble.MyBleWrapperCallback;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.service.MessageSyncService;
import cn.com.elnetor.app.itasktour.update.OKHttpUpdateHttpService;
import cn.com.elnetor.app.itasktour.update.XUpdate;
import cn.com.elnetor.app.itasktour.update.entity.UpdateError;
import cn.com.elnetor.app.itasktour.update.utils.UpdateUtils;
import cn.com.elnetor.app.itasktour.util.CrashHandler;
import cn.com.elnetor.app.itasktour.util.PermissionToast;
import cn.com.elnetor.app.itasktour.util.SavedInfoUtil;
import com.blankj.utilcode.util.RomUtils;
import cn.com.elnetor.app.itasktour.util.SpManager;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.jzvd.Jzvd;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.OnPermissionInterceptor;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.tencent.mmkv.MMKV;

import core.InitManager;

import io.reactivex.plugins.RxJavaPlugins;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.http.HttpHelper;
import app.net.ApiCallback;
import app.net.HttpRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide Application subclass that acts as the holder for a static instance and a lazily
 * built shared Gson.
 */
public class TasktourApplication extends Application {

    /**
     * Assigned at the start of onCreate, so getInstance returns null until the framework has
     * created the application.
     */
    private static TasktourApplication instance;

    /**
     * Created lazily by getGson and then reused, so every caller shares one Gson.
     */
    private static Gson gson;

    /**
     * Synchronized on the class, so two threads calling this at once cannot each create a separate
     * Gson.
     */
    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public static synchronized TasktourApplication getInstance() {
        return instance;
    }

    /**
     * MultiDex.install runs right after super.attachBaseContext, so classes in secondary dex files
     * can be loaded before onCreate or any other code touches them.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Push factory init runs on every start, even before consent; registration with the push
        // service waits for initSdks.
        PushServiceFactory.init(this);
        // 用户同意隐私协议后才初始化各项SDK
        if (getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getBoolean("IS_SHOW_PRIMARY_DIALOG", false)) {
            initSdks();
        }
    }

    /**
     * Call order matters here: Utils.init must precede LogUtils and RomUtils use, and SpManager
     * must be initialised before it is read below and inside the push callback. The crash handler
     * is installed last, so a failure in an earlier step is not reported through reportCrash.
     */
    public void initSdks() {
        MMKV.initialize(this);
        Jzvd.WIFI_TIP_DIALOG_SHOWED = true;
        Utils.init(this);
        LogUtils.getConfig().setLogSwitch(false);
        LogUtils.getConfig().setConsoleSwitch(true);
        initBle();
        InitManager.getInstance().init(this);
        // SpManager and SavedInfoUtil both open the same preference file, named after the package
        // with "_preference" appended, in multi-process mode.
        SpManager.initialize(getApplicationContext(), getPackageName() + "_preference", Context.MODE_MULTI_PROCESS);
        SavedInfoUtil.init(getApplicationContext(), getPackageName() + "_preference", Context.MODE_MULTI_PROCESS);
        HttpHelper.getInstance().init(getApplicationContext());
        // 使用自定义服务器地址
        if (SpManager.getInstance().getSetting("CUSTOMSERVERTYPE").equals("3")) {
            HttpRequestHelper.getInstance();
            HttpRequestHelper.baseUrl = SpManager.getInstance().getSetting("CUSTOMSERVER");
        }
        // Undeliverable RxJava errors are sent to logRxError, which only logs them.
        RxJavaPlugins.setErrorHandler(TasktourApplication::logRxError);
        initPush(this);
        initReserved();
        initUpdate();
        initPermissionInterceptor();
        initCrashHandler();
    }

    /**
     * Pins the font scale to 1.0 on every lookup. For example, if the system scale is 1.3, the
     * configuration is reset to 1.0, so sp-sized text draws as at the default size. When the scale
     * is already 1.0, the update is skipped.
     */
    @Override
    public Resources getResources() {
        // 固定字体缩放比例，不跟随系统字体大小
        Resources resources = super.getResources();
        if (resources != null && resources.getConfiguration().fontScale != 1.0F) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1.0F;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    private void initReserved() {
    }

    /**
     * Configures the BLE library once for the process: logging is off, exceptions are thrown,
     * there is no auto-connect, and repeat results are not filtered. The result only reaches the
     * log through the init callback.
     */
    private void initBle() {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        // Scans only match devices whose advertised name is exactly "itasktour".
        builder.setDeviceName("itasktour");
        Ble.options()
                .setLogBleEnable(false)//设置是否输出打印蓝牙日志
                .setThrowBleException(true)//设置是否抛出蓝牙异常
                .setLogTAG("AndroidBLE")
                .setAutoConnect(false)//设置是否自动连接
                .setIgnoreRepeat(false)//设置是否过滤扫描到的设备(已扫索到的不会再次扫描到)
                .setScanPeriod(30 * 1000)//设置扫描时长
                .setScanFilter(builder.build())
                .setFactory(new BleFactory<BleRssiDevice>() {
                    @Override
                    public BleRssiDevice create(String address, String name) {
                        return new BleRssiDevice(address, name);
                    }
                })//实现自定义BleDevice
                .setBleWrapperCallback(new MyBleWrapperCallback())//实现事件回调处理
                .create(this, new Ble.InitCallback() {
                    @Override
                    public void failed(int failedCode) {
                        LogUtils.e("Ble初始化失败：" + failedCode);
                    }

                    @Override
                    public void success() {
                        LogUtils.e("Ble初始化成功");
                    }
                });
    }

    /**
     * Creates the notification channel and starts the sync service before registering with the
     * cloud push service, so pushed notifications have a channel to post into. It then tries one
     * vendor-specific channel chosen by the detected ROM.
     */
    private void initPush(Context context) {
        //创建阿里推送通知渠道
        createNotificationChannel();
        //启动消息同步服务
        startSyncServiceIfNeeded();
        // On a successful registration, a non-empty device id is stored both in the user info and
        // in SpManager under "key_deviceid", and is then reported to the server. An empty id is
        // only logged.
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                String deviceId = pushService.getDeviceId();
                if (!StringUtils.isEmpty(deviceId)) {
                    UserInfoBean.getMyInfo().setDeviceId(deviceId);
                    SpManager.getInstance().saveString("key_deviceid", deviceId);
                    reportDeviceInfo();
                } else {
                    Log.e("TasktourApplication", "DeviceID = null");
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("TasktourApplication", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
        //初始化厂商推送通道
        try {
            // Only the first matching ROM branch registers, and other ROMs register no vendor
            // channel. Any exception is printed and does not undo the cloud registration above.
            if (RomUtils.isXiaomi()) {
                MiPushRegister.register(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            } else if (RomUtils.isHuawei()) {
                HuaWeiRegister.register(this);
            } else if (RomUtils.isVivo()) {
                VivoRegister.register(context);
            } else if (RomUtils.isOppo()) {
                OppoRegister.register(context, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
            } else if (RomUtils.isMeizu()) {
                MeizuRegister.register(context, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 创建推送提示消息渠道
    private void createNotificationChannel() {
        // 适配安卓8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This block only runs on API 26 and above, since channels do not exist on older
            // versions. The channel uses high importance, a red light and vibration.
            NotificationManager notificationManager = (NotificationManager)this.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            //通道id
            String channelId = "itt_channel_id";
            //通道名称
            CharSequence channelName = "活动通知消息";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // 创建notification channel
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,
                    importance);
            //描述
            notificationChannel.setDescription("活动通知消息");
            //渠道开启指示灯
            notificationChannel.enableLights(true);
            //指示灯颜色
            notificationChannel.setLightColor(Color.RED);
            //渠道开启震动
            notificationChannel.enableVibration(true);
            //震动节奏
            notificationChannel.setVibrationPattern(new long[] {
                    100, 200, 300, 400, 500, 400, 300, 200, 400
            });
            // Creating a channel whose id already exists does not add a duplicate, so repeating
            // this on every start is harmless.
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Registers reportCrash as the listener, so an uncaught exception produces an upload attempt
     * through uploadErrorReport.
     */
    private void initCrashHandler() {
        CrashHandler.getInstance()
                .setOnCrashListener(this::reportCrash)
                .init(this);
    }

    /**
     * Configures update checks as GET requests on any network, in non-automatic mode. The current
     * version code and the package name are sent as common parameters, and failures are routed to
     * onUpdateError.
     */
    private void initUpdate() {
        XUpdate.get()
                .debug(true)
                .isWifiOnly(false)                         //不限于wifi下检查版本更新
                .isGet(true)                               //默认设置使用get请求检查版本
                .isAutoMode(false)                         //默认设置非自动模式，可根据具体使用配置
                .param("versionCode", UpdateUtils.getVersionCode(this))           //设置默认公共请求参数

                .param("appKey", getPackageName())
                .setOnUpdateFailureListener(TasktourApplication::onUpdateError)
                .supportSilentInstall(true)
                .setIUpdateHttpService(new OKHttpUpdateHttpService())           //这个必须设置！实现网络请求功能。
                .init(this);
    }

    /**
     * Only a logged-in user, meaning a positive id, triggers the upload. Its payload holds the
     * device id, the OS, the user id, the app version name, and the brand, model and release
     * string.
     */
    private void reportDeviceInfo() {
        if (UserInfoBean.getMyInfo().getId() > 0) {
            JSONObject jsonObject = new JSONObject();
            String deviceId = UserInfoBean.getMyInfo().deviceId;
            try {
                jsonObject.put("deviceId", deviceId);
                UserInfoBean.getMyInfo().deviceId = deviceId;
                jsonObject.put("os", "Android");
                jsonObject.put("userId", UserInfoBean.getMyInfo().id);
                jsonObject.put("clientVersion", AppUtils.getAppVersionName());
                jsonObject.put("version", Build.BRAND + " " + Build.MODEL + "  " + Build.VERSION.RELEASE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Every callback is empty, so the server's answer or a network failure is ignored and
            // nothing is retried.
            HttpRequestHelper.getInstance().uploadClientInfo(jsonObject, new ApiCallback() {
                @Override
                public void onRequest(String traceID, boolean isCache, boolean cacheData) {

                }

                @Override
                public void onSuccess(String traceID, String data, int code) {

                }

                @Override
                public void onError(String traceID, String message, int code) {

                }

                @Override
                public void onBadNetwork(String traceID) {

                }
            });
        }
    }

    /**
     * Scans up to 100 running-service entries and compares each service class name with
     * MessageSyncService's name. If none matches, it returns false.
     */
    private boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> list = new ArrayList<>(manager.getRunningServices(100));
        int i = 0;
        while (i < list.size()) {
            if (((ActivityManager.RunningServiceInfo)list.get(i)).service.getClassName().toString()
                    .equals(MessageSyncService.class.getName())) {
                //Service的类名
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * Turns a throwable into a JSON crash report. Stack frames and suppressed exceptions become
     * newline-separated lines in errorContent, and ex.toString() becomes errorTitle. Device, ROM,
     * root state, SDK level, app version and user id are added, then the report goes to
     * uploadErrorReport.
     */
    private void reportCrash(Thread t, Throwable ex) {
        StringBuilder builder = new StringBuilder();
        JSONObject crashMsg= new JSONObject();
        try {
            for(int i=0;i<ex.getStackTrace().length;i++){
                builder.append(ex.getStackTrace()[i].toString());
                builder.append('\n');
            }
            for(int i=0;i<ex.getSuppressed().length;i++){
                builder.append(ex.getSuppressed()[i].toString());
                builder.append('\n');
            }
            crashMsg.put("appName",AppUtils.getAppName());
            // The thread label is the main-thread text only when the crashing thread is the main
            // looper's thread; any other thread gets the sub-thread text.
            if(Looper.getMainLooper().getThread().equals(t)){
                crashMsg.put("thread","主线程异常");
            }else{
                crashMsg.put("thread","子线程异常");
            }
            crashMsg.put("device",DeviceUtils.getManufacturer()+" "+DeviceUtils.getModel());//获取设备型号和厂商
            crashMsg.put("rom",RomUtils.getRomInfo());//获取ROM版本
            crashMsg.put("isRoot",DeviceUtils.isDeviceRooted());//是否root
            crashMsg.put("systemLevel", "Android "+DeviceUtils.getSDKVersionName()+" level "+DeviceUtils.getSDKVersionCode());//获取系统版本
            crashMsg.put("packageName",AppUtils.getAppPackageName());//包名
            crashMsg.put("packageCode",AppUtils.getAppVersionName()+" "+AppUtils.getAppVersionCode());//应用版本名、版本号
            // Stores the foreground label when the app is in the foreground, and the background
            // label otherwise.
            crashMsg.put("isBackGround",AppUtils.isAppForeground()?"前台":"后台");//是否在前台
            crashMsg.put("userId",UserInfoBean.getMyInfo().getId());
            crashMsg.put("reportTime",TimeUtils.getNowString());
            crashMsg.put("errorTitle",ex.toString());
            crashMsg.put("errorContent", builder.toString());
            uploadErrorReport(crashMsg.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * URL-encodes the JSON text with the platform default charset before uploading it. Only a
     * success logs the trace id; errors and bad network are ignored.
     */
    private void uploadErrorReport(String content) {
        HttpRequestHelper.getInstance().uploadErrorLog(URLEncoder.encode(content), new ApiCallback() {
            @Override
            public void onRequest(String traceID, boolean isCache, boolean cacheData) {

            }

            @Override
            public void onSuccess(String traceID, String data, int code) {
                LogUtils.e(traceID);
            }

            @Override
            public void onError(String traceID, String message, int code) {

            }

            @Override
            public void onBadNetwork(String traceID) {

            }
        });
    }

    /**
     * Writes the throwable's string form to the log under tag "TTTT"; nothing is rethrown.
     */
    private static void logRxError(Throwable error) throws Exception {
        Log.e("TTTT", "" + error);
    }

    /**
     * Reads the error code and discards it, so update failures have no visible effect.
     */
    private static void onUpdateError(UpdateError error) {
        error.getCode();
    }

    /**
     * Always starts the service with extra "force" set to true, without checking whether it is
     * already running.
     */
    public void startSyncService() {
        Intent intent = new Intent(this, MessageSyncService.class);
        intent.putExtra("force", true);
        startService(intent);
    }

    /**
     * Starts the sync service without the "force" extra, and only when isServiceRunning finds no
     * running instance.
     */
    public void startSyncServiceIfNeeded() {
        boolean isRunning = isServiceRunning(this);
        if (!isRunning) {
            Intent intent = new Intent(this, MessageSyncService.class);
            startService(intent);
        }
    }

    /**
     * Sends a stop only when the service is found running; otherwise it does nothing.
     */
    public void stopSyncService() {
        boolean isRunning = isServiceRunning(this);
        if (isRunning) {
            Intent intent = new Intent(this, MessageSyncService.class);
            stopService(intent);
        }
    }

    /**
     * Installs a process-wide interceptor: before each permission request it shows a tip naming
     * the permission groups and their uses, and after the request finishes it cancels that tip.
     */
    private void initPermissionInterceptor() {
        XXPermissions.setInterceptor(new OnPermissionInterceptor() {
            @Override
            public void launchPermissionRequest(@NonNull Activity activity, @NonNull List<String> permissions,
                                                @Nullable OnPermissionCallback callback) {
                StringBuilder sbPermission = new StringBuilder();
                StringBuilder sbDes = new StringBuilder();
                // Each permission maps to one group. The contains checks add a group name and its
                // use only once, so requesting both fine and coarse location yields a single
                // location entry.
                for ( String permission : permissions) {
                    if (Permission.ACCESS_FINE_LOCATION.equals(permission) || Permission.ACCESS_COARSE_LOCATION.equals(
                            permission)) {
                        if (!sbPermission.toString().contains("位置")) {
                            sbPermission.append("位置、");
                        }
                        if (!sbDes.toString().contains("显示本机位置")) {
                            sbDes.append("显示本机位置，");
                        }

                    }

                    if ( Permission.READ_EXTERNAL_STORAGE.equals(permission)||Permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        if (!sbPermission.toString().contains("存储")) {
                            sbPermission.append("存储、");
                        }
                        if (!sbDes.toString().contains("用户头像设置、活动图片、音视频文件的下载保存")) {
                            sbDes.append("用户头像设置、活动图片、音视频文件的下载保存，");
                        }

                    }

                    if ( Permission.CAMERA.equals(permission)) {
                        if (!sbPermission.toString().contains("相机")) {
                            sbPermission.append("相机、");
                        }
                        if (!sbDes.toString().contains("扫码、拍摄、录视频")) {
                            sbDes.append("扫码、拍摄、录视频，");
                        }

                    }

                    if ( Permission.RECORD_AUDIO.equals(permission)) {
                        if (!sbPermission.toString().contains("麦克风")) {
                            sbPermission.append("麦克风、");
                        }
                        if (!sbDes.toString().contains("用户之间语音交流")) {
                            sbDes.append("用户之间语音交流，");
                        }

                    }

                    if ( Permission.CALL_PHONE.equals(permission)) {
                        if (!sbPermission.toString().contains("电话")) {
                            sbPermission.append("电话、");
                        }
                        if (!sbDes.toString().contains("拨打电话")) {
                            sbDes.append("拨打电话，");
                        }
                    }

                }
                // 仅在有需要说明的权限时显示提示
                if (sbPermission.length() > 0) {
                    // substring(0, length - 1) drops the trailing one-character separator. For
                    // example, "位置、相机、" becomes "位置、相机", and the title suffix is added after it.
                    String title = sbPermission.substring(0,sbPermission.toString().length()-1)+ "权限使用说明";
                    String des = "实现"+sbDes.substring(0,sbDes.toString().length()-1)
                            +(permissions.size()>1?"等功能":"功能");
                    PermissionToast.getInstance().showPermissionTip(activity, title,des);
                }
                // The real request is launched only after the tip is shown, so the tip stays
                // visible while the system dialog is open.
                OnPermissionInterceptor.super.launchPermissionRequest(activity, permissions, callback);
            }

            @Override
            public void finishPermissionRequest(@NonNull Activity activity, @NonNull List<String> allPermissions,
                                                boolean skipRequest, @Nullable OnPermissionCallback callback) {
                // The default finish runs first, and then the tip is cancelled, whether the
                // request was granted, denied or skipped.
                OnPermissionInterceptor.super.finishPermissionRequest(activity, allPermissions, skipRequest, callback);
                PermissionToast.getInstance().cancelToast();    //结束后需要清除Toast提示
            }

            @Override
            public void grantedPermissionRequest(@NonNull Activity activity, @NonNull List<String> allPermissions,
                                                 @NonNull List<String> grantedPermissions, boolean all,
                                                 @Nullable OnPermissionCallback callback) {
                // Grant and denial results pass to the library's default handling without changes.
                OnPermissionInterceptor.super.grantedPermissionRequest(activity, allPermissions, grantedPermissions, all,
                        callback);
            }

            @Override
            public void deniedPermissionRequest(@NonNull Activity activity, @NonNull List<String> allPermissions,
                                                @NonNull List<String> deniedPermissions, boolean never,
                                                @Nullable OnPermissionCallback callback) {
                OnPermissionInterceptor.super.deniedPermissionRequest(activity, allPermissions, deniedPermissions, never,
                        callback);
            }
        });
    }
}
