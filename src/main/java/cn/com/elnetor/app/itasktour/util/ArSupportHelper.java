/*
 * Runs a fallback chain of AR capability checks: ARCore first, then Huawei AR Engine, then camera
 * motion tracking, with prompts shown between the steps. checkArCoreAvailability starts the chain.
 * Each tier either calls requestArPermissions, which posts a CheckARIsSupportEvent once every
 * permission is granted, or hands off to the next tier. checkMotionTracker ends at
 * showArSupportPopup when nothing works. Results and blacklist flags live in the MMKV stores
 * "supportARInfo" and "ARBlackList", which later checks, resolveTrackType and reportArInfo read
 * back. The static popup is shared: setupArPopup, the download listener and the click handlers all
 * work on whichever dialog was shown last.
 */
package cn.com.elnetor.app.itasktour.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.net.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.CheckARIsSupportEvent;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.update.XUpdate;
import cn.com.elnetor.app.itasktour.update.entity.UpdateEntity;
import cn.com.elnetor.app.itasktour.update.listener.IUpdateParseCallback;
import cn.com.elnetor.app.itasktour.update.proxy.IUpdateParser;
import cn.com.elnetor.app.itasktour.update.utils.Md5Utils;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.garretix.MotionTrackerCameraDevice;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.ar.core.ArCoreApk;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.huawei.hiar.AREnginesApk;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;

import java.util.List;
import java.util.concurrent.ExecutorService;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AR能力检测、下载和提示统一入口。
 */
public class ArSupportHelper {

    /**
     * Last dialog shown by showInstallPrompt or showArSupportPopup. setupArPopup and the download
     * progress callback look up their views in it, so one of those methods must have run first.
     * dismissAndPostResult sets it back to null.
     */
    public static BasePopupView popup;
    /**
     * IO pool the download task was submitted to. cancelDownload only drops this reference; the
     * request itself is cancelled through SkinDownloader's call.
     */
    public static ExecutorService executor;
    /**
     * URL passed to the most recent downloadResource call. The Cancel button falls back to it when
     * the install prompt was opened without a URL, as in the SUPPORTED_NOT_INSTALLED branch below.
     */
    private static String currentDownloadUrl;

    /**
     * 检测AR能力并按需拉起安装/授权提示。
     */
    public static void checkArCoreAvailability(Activity activity, int comeFrom, TripBean trip) {
        // A device blacklisted for ARCore by checkArUpdate skips the ARCore query and the loading
        // dialog and goes straight to AR Engine.
        if (MMKV.mmkvWithID("ARBlackList").decodeBool("ARCoreBlack",false)){
            //为ARCore非兼容设备
            checkArEngine(activity, comeFrom,trip);
            return;
        }
        // The loading box is 24% of the screen width on each side, e.g. 259 px on a 1080 px wide
        // screen. 102.72 dp is passed as both maximum bounds.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.24);
        int height = XPopupUtils.dp2px(activity, 102.72f);
        com.lxj.xpopup.XPopup.Builder builder = new com.lxj.xpopup.XPopup.Builder(activity)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight(width)
                .maxHeight(height)
                .shadowBgColor(Color.parseColor("#40000000"));
        LoadingPopupView loadPopup = builder.hasShadowBg(false).dismissOnBackPressed(true).dismissOnTouchOutside(false).isLightStatusBar(true).isViewMode(false).asLoading(null, R.layout.xpopup_loading_dialog);

        // Both show and dismiss go through runOnUiThread, so the popup is only touched on the main
        // thread, with the ARCore query running between them.
        activity.runOnUiThread(() -> showLoading(loadPopup));

        ArCoreApk.Availability avail = ArCoreApk.getInstance().checkAvailability(activity);
        LogUtils.e(avail);
        // Stored as the enum name. reportArInfo reads this key and only queries ARCore again when
        // it is empty.
        MMKV.mmkvWithID("supportARInfo").encode("ARCoreAvailability", avail.toString());

        activity.runOnUiThread(loadPopup::dismiss);

        // SUPPORTED_INSTALLED goes straight to permissions. NOT_INSTALLED and APK_TOO_OLD lead to
        // the ARCore prompt or version check, except on Huawei or Honor devices, which try AR
        // Engine instead. Every UNKNOWN state, including the transient UNKNOWN_CHECKING, is not
        // retried and is treated like an incapable device.
        switch (avail) {
            case SUPPORTED_INSTALLED:
                requestArPermissions(activity, comeFrom, trip);
                break;
            case SUPPORTED_NOT_INSTALLED:
                if (RomUtils.isHuawei() || isHonorDevice()) {
                    checkArEngine(activity, comeFrom, trip);
                } else {
                    // No URL is known yet. Cancel then uses currentDownloadUrl, and the download
                    // button fetches the URL through checkArUpdate.
                    showInstallPrompt(activity, 0, null, comeFrom, trip);
                }
                break;
            case SUPPORTED_APK_TOO_OLD:
                if (RomUtils.isHuawei() || isHonorDevice()) {
                    checkArEngine(activity, comeFrom, trip);
                } else {
                    // Check-only mode: compares the installed ARCore version with the server's
                    // latest instead of downloading.
                    checkArUpdate(activity, 0, false, comeFrom, trip);
                }
                break;
            case UNKNOWN_ERROR:
            case UNKNOWN_CHECKING:
            case UNKNOWN_TIMED_OUT:
            case UNSUPPORTED_DEVICE_NOT_CAPABLE:
                checkArEngine(activity, comeFrom, trip);
                break;
        }
    }

    /**
     * 校验ARCore是否满足最新版本要求。
     */
    public static void checkArUpdate(Activity activity, int kind, boolean isDownload, int comeFrom, TripBean trip) {
        // kind 1 queries the AR_ENGINE version endpoint; every other kind queries AR_CORE.
        String updateUrl;
        if (kind == 1) {//为AREngine
            updateUrl = HttpRequestHelper.baseUrl + "api/mobile/client-versions/AR_ENGINE";
        } else  {//为ARCore
            updateUrl = HttpRequestHelper.baseUrl + "api/mobile/client-versions/AR_CORE";
        }
        XUpdate.newBuild(activity)
                .updateUrl(updateUrl)
                .updateParser(new IUpdateParser() {
                    @Override
                    public boolean isAsyncParser() {
                        // Declared synchronous. The callback overload below has no body, so all
                        // handling happens in parseJson(String).
                        return false;
                    }

                    @Override
                    public void parseJson(String json, IUpdateParseCallback callback) {
                    }

                    @Override
                    public UpdateEntity parseJson(String json) {

                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // versionCode没有的话默认为0
                            long newVersionCode = jsonObject.optLong("versionCode");
                            String downloadUrl = jsonObject.optString("apkUrl");
                            if (!isDownload) {
                                // getArCoreVersionCode gives -1 when ARCore is absent, so even a
                                // missing server version (0) fails this test and the install
                                // prompt shows. If the installed version already meets the
                                // server's latest while ARCore still reported too old, the device
                                // is blacklisted locally and reported to the server. It then skips
                                // AR Engine and goes straight to motion tracking.
                                if (getArCoreVersionCode(activity) >= newVersionCode) {
                                    MMKV.mmkvWithID("ARBlackList").encode("ARCoreBlack", true);
                                    HttpRequestHelper.getInstance().getBlacklist(DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel(),"arcore",null);
                                    checkMotionTracker(activity, comeFrom, trip);
                                } else {
                                    showInstallPrompt(activity, 0, downloadUrl, comeFrom, trip);
                                }
                                return null;
                            }

                            // Target is the app's external "resource" folder plus the URL's file
                            // name. downloadResource and cancelDownload build the same path.
                            String path = activity.getExternalFilesDir("resource").getPath() + "/" + FileUtils.getFileName(downloadUrl);
                            String newMd5 = jsonObject.optString("apkMd5");
                            // An existing file whose MD5 matches the server's apkMd5 is installed
                            // directly. A mismatched file is deleted and fetched again, with the
                            // dialog switched to its download state first.
                            if (FileUtils.isFileExists(path)) {
                                if (Md5Utils.getFileMD5(FileUtils.getFileByPath(path)).equalsIgnoreCase(newMd5)) {
                                    AppUtils.installApp(FileUtils.getFileByPath(path));
                                } else {
                                    FileUtils.delete(path);
                                    // setupArPopup touches views, so it is posted to the UI
                                    // thread. downloadResource then hands the transfer to the IO
                                    // pool.
                                    activity.runOnUiThread(() -> setupArPopup(activity, 1, kind));
                                    downloadResource(activity, downloadUrl, kind, newMd5);
                                }
                            } else {
                                activity.runOnUiThread(() -> setupArPopup(activity, 1, kind));
                                downloadResource(activity, downloadUrl, kind, newMd5);
                            }
                        } catch (JSONException exception) {
                            // Unparseable JSON is only logged. No prompt or fallback follows, so
                            // the check chain stops here.
                            exception.printStackTrace();
                        }
                        return null;
                    }
                }).update();
    }

    /**
     * 校验AREngine是否具备运行条件。
     */
    public static void checkArEngine(Activity activity, int comeFrom, TripBean trip) {
        // A device blacklisted for AR Engine skips straight to motion tracking.
        if (MMKV.mmkvWithID("ARBlackList").decodeBool("AREngineBlack",false)){
            //为AREngine非兼容设备
            checkMotionTracker(activity, comeFrom, trip);
            return;
        }
        // Only a Huawei ROM queries AR Engine readiness. Every other device, and a Huawei device
        // without a ready AR Engine, falls to motion tracking.
        if (RomUtils.isHuawei()) {
            if (AREnginesApk.isAREngineApkReady(activity)) {
                //已安装有新版本
                requestArPermissions(activity, comeFrom, trip);
            } else {
                checkMotionTracker(activity, comeFrom, trip);
            }
        } else {
            checkMotionTracker(activity, comeFrom, trip);
        }
    }

    /**
     * 校验运动追踪是否可用，不可用时提示设备不支持。
     */
    public static void checkMotionTracker(Activity activity, int comeFrom, TripBean trip) {
        // A blacklisted device gets the unsupported dialog without querying the tracker.
        if (MMKV.mmkvWithID("ARBlackList").decodeBool("ARMotionTrackerBlack", false)) {
            showArSupportPopup(activity, false, comeFrom, trip);
            return;
        }
        if (isMotionTrackerSupported()) {
            requestArPermissions(activity, comeFrom, trip);
        } else {
            showArSupportPopup(activity, false, comeFrom, trip);
        }
    }

    /**
     * 判定运动追踪能力并决定是否允许GPS AR。
     */
    private static boolean isMotionTrackerSupported() {
        // Only "Limited" and "Good" pass. "Bad", "NotSupported" and null (an unknown level or a
        // failed query) all return false.
        String gpsSupported = getMotionTrackerLevel();
        boolean defaultFlag = false;
        if ("Bad".equals(gpsSupported)) {
            //运动追踪设备级别：Bad，不能提供可靠的相机运动跟踪
            defaultFlag = false;
        } else if ("Limited".equals(gpsSupported)) {
            //运动追踪设备级别：Limited，可以提供能力有限的相机运动跟踪
            defaultFlag = true;
        } else if ("Good".equals(gpsSupported)) {
            //运动追踪设备级别：Good，提供相机运动跟踪的高质量体验。
            defaultFlag = true;
        }
        return defaultFlag;
    }

    /** 最终提示用户AR能力是否支持以及如何继续。 */
    public static void showArSupportPopup(Activity activity, boolean isFlag, int comeFrom, TripBean trip) {
        String androidVersion = DeviceUtils.getSDKVersionName();
        String phoneModel = RomUtils.getRomInfo().getName();
        int sdkVersion = AppUtils.getAppVersionCode();

        // Records the SDK version name, ROM name, this app's version code and ARCore's version
        // code, joined by underscores.
        MMKV.mmkvWithID("supportARInfo").encode("supportARInfo", androidVersion + "_" + phoneModel + "_" + sdkVersion + "_" + AppUtils.getAppVersionCode("com.google.ar.core"));
        // trip must be non-null here. The result goes under the mega or the other key depending on
        // whether the trip has a mega task.
        if (trip.getIsHasMegaTask()) {
            MMKV.mmkvWithID("supportARInfo").encode("isSupportMegaAR", isFlag);
        } else {
            MMKV.mmkvWithID("supportARInfo").encode("isSupportOtherAR", isFlag);
        }
        popup = PopupUtils.showIconContentSinglePopup(activity, isFlag ? R.drawable.ar_supported_icon : R.drawable.ar_not_supported_icon, isFlag ? "您的设备可以正常运行空间AR" : "您的设备系统不支持运动追踪，无法正常呈现空间ar效果，建议更换设备", isFlag ? "去活动" : "我知道了", "");

        TextView leftTv = popup.findViewById(R.id.tv_left);
        // Only the left button is used. Its click posts the result when supported, then dismisses
        // and clears popup.
        leftTv.setOnClickListener(v -> dismissAndPostResult(isFlag, comeFrom, trip, v));

        TextView rightTv = popup.findViewById(R.id.tv_right);
        rightTv.setVisibility(View.GONE);
        int defaultWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int width0 = XPopupUtils.dp2px(activity, 342.4f);
        LinearLayout bottomLl = popup.getRootView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        // Narrow button bar at 155/292 of the dialog base width. For example, a 1080 px screen at
        // density 3 gives min(864, 1027) = 864, so 864 * 155 / 292 = 458 px.
        bottomLayoutParams.width = Math.min(defaultWidth, width0) * 155 / 292;
        bottomLl.setLayoutParams(bottomLayoutParams);
        //设置完成更新上报AR相关信息
        reportArInfo(activity, isFlag);
    }

    public static boolean isHonorDevice() {
        // Case-insensitive comparison of Build.MANUFACTURER with "HONOR".
        return android.os.Build.MANUFACTURER.equalsIgnoreCase("HONOR");
    }

    public static void requestArPermissions(Activity activity, int comeFrom, TripBean trip) {
        // Camera and both location permissions are requested together. Only a full grant posts an
        // event; a partial grant returns silently, and a denial shows the refusal dialog.
        XXPermissions.with(activity)
                .permission(Manifest.permission.CAMERA)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                        if (!allGranted) {
                            return;
                        }
                        // comeFrom 0 or 1 posts code 0, and any other comeFrom posts 4. comeFrom
                        // and trip are passed along with the code.
                        int isSupport = (comeFrom == 0 || comeFrom == 1) ? 0 : 4;
                        org.greenrobot.eventbus.EventBus.getDefault().post(new CheckARIsSupportEvent(isSupport, comeFrom, trip));
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                        // The library's default denied handling runs before the app's own refusal
                        // dialog.
                        OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                        PopupUtils.showPermissionRefuseDialog(activity, permissions, doNotAskAgain);
                    }
                });
    }

    /**
     * Public overload with no expected MD5, so the listener installs the file without a checksum
     * test.
     */
    public static void downloadResource(Activity activity, String resourceUrl, int kind) {
        downloadResource(activity, resourceUrl, kind, null);
    }

    private static void downloadResource(Activity activity, String resourceUrl, int kind, String expectedMd5) {
        // Recorded first so the Cancel button can target this URL when the prompt itself has none.
        currentDownloadUrl = resourceUrl;
        String path = activity.getExternalFilesDir("resource").getPath();
        // createOrExistsDir also returns true for a folder that already exists. On failure the
        // user sees a toast and the dialog returns to its prompt state.
        if (FileUtils.createOrExistsDir(path)) {
            String fileName = FileUtils.getFileName(resourceUrl);
            executor = ThreadUtils.getIoPool();
            // The transfer runs on the shared IO pool, off the calling thread.
            executor.execute(() -> startDownload(resourceUrl, path, fileName, activity, kind, expectedMd5));
        } else {
            ToastUtils.showShort("创建文件夹失败");
            activity.runOnUiThread(() -> resetPopup(activity, kind));
        }
    }

    private static void resetPopup(Activity activity, int kind) {
        // State 0 restores the install-prompt layout.
        setupArPopup(activity, 0, kind);
    }


    private static void startDownload(String resourceUrl, String path, String fileName, Activity activity, int kind) {
        startDownload(resourceUrl, path, fileName, activity, kind, null);
    }

    private static void startDownload(String resourceUrl, String path, String fileName, Activity activity, int kind, String expectedMd5) {
        // SkinDownloader writes to path/fileName and reports progress, success or failure to a
        // listener bound to this activity, kind, URL and MD5.
        SkinDownloader.getInstance().download(resourceUrl, path, fileName, new ResourceDownloadListener(activity, kind, resourceUrl, expectedMd5));
    }

    public static void cancelDownload(Activity activity, String resourceUrl) {
        // The partial file is deleted before SkinDownloader's current call, if any, is cancelled.
        String path = activity.getExternalFilesDir("resource").getPath() + "/" + FileUtils.getFileName(resourceUrl);
        if (FileUtils.isFileExists(path)) {
            FileUtils.delete(path);
        }

        Call call = SkinDownloader.getInstance().getCall();
        if (call != null) {
            call.cancel();
        }

        if (executor != null) {
            // Only this reference is cleared; the pool itself is left alone.
            executor = null;
        }
    }

    /**
     * state 0 shows the prompt layout: Re-check, Skip and Download buttons, with no progress bar.
     * state 1 shows the progress bar and Cancel, but only for kind 0; for kind 1 only the progress
     * reset happens. Must run on the UI thread while popup is set.
     */
    public static void setupArPopup(Activity activity, int state, int kind) {
        int defaultWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int width0 = XPopupUtils.dp2px(activity, 342.4f);

        // 70% of each base width. The smaller of the two scales the top margin above the content.
        int width1 = (int) (defaultWidth * 0.7);
        int width2 = (int) (width0 * 0.7);

        //获取dialog的控件 id (调整位置）
        TextView contentTv = popup.findViewById(R.id.tv_content);
        TextView leftTv = popup.findViewById(R.id.tv_left);
        TextView rightTv = popup.findViewById(R.id.tv_right);
        TextView skipTv = popup.findViewById(R.id.skipTv);
        ProgressBar progressBar = popup.findViewById(R.id.progressBar);
        View v = popup.findViewById(R.id.view);

        LinearLayout bottomLl = (LinearLayout) popup.getRootView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

        // Progress resets in every state, so a new download starts from zero.
        progressBar.setProgress(0);
        if (state == 0) {
            // With an 864 px base, the bar is 864 * 240 / 292 = 710 px and the margin is min(604,
            // 718) * 16 / 205 = 47 px.
            bottomLayoutParams.width = Math.min(defaultWidth, width0) * 240 / 292;
            bottomLl.setLayoutParams(bottomLayoutParams);
            tvParams.topMargin = Math.min(width1, width2) * 16 / 205;
            v.setLayoutParams(tvParams);
            contentTv.setText(getPromptMessage(state, kind));
            leftTv.setText("重新检测");
            skipTv.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            leftTv.setVisibility(View.VISIBLE);
            rightTv.setVisibility(View.VISIBLE);
        } else if (state == 1) {
            if (kind == 0) {
                bottomLayoutParams.width = Math.min(defaultWidth, width0) * 155 / 292;
                bottomLl.setLayoutParams(bottomLayoutParams);
                // With the same 864 px base, the bar is 458 px and the margin is 604 * 48 / 205 =
                // 141 px.
                tvParams.topMargin = Math.min(width1, width2) * 48 / 205;
                v.setLayoutParams(tvParams);
                contentTv.setText(getPromptMessage(state, kind));
                leftTv.setText("取消");
                skipTv.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                leftTv.setVisibility(View.VISIBLE);
                rightTv.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Reads the installed "com.google.ar.core" package; returns -1 when the package is missing.
     */
    public static int getArCoreVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo arcorePackage = packageManager.getPackageInfo("com.google.ar.core", 0);
            return arcorePackage.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Returns a readable marker string instead of null when ARCore is missing.
     */
    public static String getArCoreVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo arcorePackage = packageManager.getPackageInfo("com.google.ar.core", 0);
            return arcorePackage.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "ARCore not installed";
        }
    }

    /**
     * 为轨迹类型匹配可用的AR执行器。
     */
    public static String resolveTrackType(String trackType) {
        // MMKV's decodeBool gives false for a missing key, so a device with neither flag stored
        // falls into the motion branch.
        boolean supportARCore = MMKV.mmkvWithID("supportARInfo").decodeBool("supportARCore");
        boolean supportAREngine = MMKV.mmkvWithID("supportARInfo").decodeBool("supportAREngine");
        String supportMotionTracker = MMKV.mmkvWithID("supportARInfo").decodeString("supportMotionTracker");
        // Image tracking passes unchanged on any device. After that, AR Engine takes precedence
        // over ARCore. Types are remapped to motion variants only when neither flag is set.
        if ("ImageTrack".equalsIgnoreCase(trackType) || "ImageTrackCollect".equalsIgnoreCase(trackType)) {
            //识图模式，所有设备都支持
        } else if (supportAREngine) {
            //支持AR Engine模式
            if ("PlaneTrack".equalsIgnoreCase(trackType)) {
                // Under AR Engine only "PlaneTrack" is renamed; every other type keeps its name.
                trackType = "PlaneAREngineTrack";
            }
        } else if (supportARCore) {
            //支持ARCore模式，all
        } else{
            //Motion模式
            if ("MegaTrack".equalsIgnoreCase(trackType)) {
                trackType = "MegaTrackM";
            } else if ("MegaTrackCollect".equalsIgnoreCase(trackType)) {
                trackType = "MegaTrackCollectM";
            } else if ("SMapTrack".equalsIgnoreCase(trackType)) {
                trackType = "SMapTrackM";
            } else if ("SMapTrackCollect".equalsIgnoreCase(trackType)) {
                trackType = "SMapTrackCollectM";
            } else if ("SMapTrackCollectMap".equalsIgnoreCase(trackType)) {
                trackType = "SMapTrackCollectMapM";
            } else if ("PlaneTrack".equalsIgnoreCase(trackType)) {
                trackType = "MotionTrack";
            }else {
                // Any type without a motion variant becomes null, e.g. "PlaneAREngineTrack" on a
                // device with no flags.
                trackType = null;
            }
        }
        LogUtils.e(trackType);
        return trackType;
    }

    private static void showLoading(LoadingPopupView loadPopup) {
        // Guards against showing the same loading view twice.
        if (loadPopup != null && !loadPopup.isShow()) {
            loadPopup.show();
        }
    }

    public static void showInstallPrompt(Activity activity, int kind, String downloadUrl, int comeFrom, TripBean trip) {
        // kind 0 is ARCore and kind 1 is AR Engine. Any other kind leaves the icon as 0 and the
        // text as null.
        int arType = 0;
        String content = null;
        if (kind == 0) {
            arType = R.drawable.ar_core;
            content = "您的设备可安装或更新ARCore以改善体验，并在安装后点击“重新检测”以确保兼容性。若已明确不兼容请跳过安装。";
        } else if (kind == 1) {
            arType = R.drawable.ar_engine;
            content = "您的设备可安装或更新ArEngine以改善体验，并在安装后点击“重新检测”以确保兼容性。若已明确不兼容请跳过安装。";
        }
        popup = PopupUtils.showIconContentSinglePopup(activity, arType, content, "重新检测", "下载安装");

        TextView leftTv = popup.findViewById(R.id.tv_left);
        TextView rightTv = popup.findViewById(R.id.tv_right);
        TextView skipTv = popup.findViewById(R.id.skipTv);

        // 设置 Dialog 布局
        setupArPopup(activity, 0, kind);

        // 设置跳过按钮
        skipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next tier starts 250 ms later, while dismiss runs at once, so the old dialog
                // is gone before another may open. Skipping ARCore (kind 0) falls to AR Engine;
                // skipping AR Engine (kind 1) falls to motion tracking.
                new Handler().postDelayed(() -> {
                    if (kind == 0) {
                        checkArEngine(activity, comeFrom, trip);
                    } else if (kind == 1) {
                        checkMotionTracker(activity, comeFrom, trip);
                    }
                }, 250);
                popup.dismiss();
            }
        });

        // What the left button does depends on its current label, which setupArPopup switches
        // between states.
        leftTv.setOnClickListener(v -> handleLeftTvClick(leftTv, activity, comeFrom, trip, downloadUrl, kind));

        rightTv.setOnClickListener(v -> handleRightTvClick(kind, activity, comeFrom, trip));
    }

    public static String getMotionTrackerLevel() {
        // Maps quality levels 0 to 3 to "NotSupported", "Bad", "Limited" and "Good", and caches
        // the result under supportMotionTracker. Any other level stores and returns null. An
        // exception skips the store and returns null.
        String gpsSupported = null;
        try {
            int gpsSupportLevel = MotionTrackerCameraDevice.getQualityLevel();
            if (gpsSupportLevel == 0) {
                gpsSupported = "NotSupported";
            } else if (gpsSupportLevel == 1) {
                gpsSupported = "Bad";
            } else if (gpsSupportLevel == 2) {
                gpsSupported = "Limited";
            } else if (gpsSupportLevel == 3) {
                gpsSupported = "Good";
            }
            MMKV.mmkvWithID("supportARInfo").encode("supportMotionTracker", gpsSupported);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gpsSupported;
    }

    /**
     * The state 0 texts match those set by showInstallPrompt. Returns null for any other state or
     * kind.
     */
    private static String getPromptMessage(int state, int kind) {
        if (state == 0) {
            if (kind == 0) {
                return "您的设备可安装或更新ARCore以改善体验，并在安装后点击“重新检测”以确保兼容性。若已明确不兼容请跳过安装。";
            } else if (kind == 1) {
                return "您的设备可安装或更新ArEngine以改善体验，并在安装后点击“重新检测”以确保兼容性。若已明确不兼容请跳过安装。";
            }
        } else if (state == 1) {
            if (kind == 0) {
                return "正在下载ARCore";
            } else if (kind == 1) {
                return "正在下载AREngine";
            }
        }
        return null;
    }

    private static void handleLeftTvClick(TextView leftTv, Activity activity, int comeFrom, TripBean trip, String downloadUrl, int kind) {
        // "重新检测" closes the dialog and restarts from the ARCore check. "取消" stops the download and
        // returns to the prompt layout. Any other label does nothing.
        if (leftTv.getText().equals("重新检测")) {
            popup.dismiss();
            checkArCoreAvailability(activity, comeFrom, trip);
        } else if (leftTv.getText().equals("取消")) {
            // Falls back to the URL recorded by downloadResource when the prompt was opened
            // without one.
            cancelDownload(activity, downloadUrl != null ? downloadUrl : currentDownloadUrl);
            setupArPopup(activity, 0, kind);
        }
    }

    private static void handleRightTvClick(int kind, Activity activity, int comeFrom, TripBean trip) {
        // kind 0 fetches the ARCore package through checkArUpdate in download mode. kind 1 opens
        // the AR Engine page in Huawei's app market.
        if (kind == 0) {
            checkArUpdate(activity, kind, true, comeFrom, trip);
        } else if (kind == 1) {
            getAREngine(activity, comeFrom, trip);
        }
    }

    private static void getAREngine(Activity appCompatActivity, int comeFrom, TripBean trip) {
        Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
        intent.putExtra("APP_PACKAGENAME", "com.huawei.arengine.service");
        // With an explicit package, startActivity throws ActivityNotFoundException when the market
        // is absent. Both caught failures continue with motion tracking.
        intent.setPackage("com.huawei.appmarket");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            appCompatActivity.startActivity(intent);
        } catch (SecurityException e) {
            checkMotionTracker(appCompatActivity, comeFrom, trip);
            LogUtils.e("the target app has no permission of media");
        } catch (ActivityNotFoundException e) {
            checkMotionTracker(appCompatActivity, comeFrom, trip);
            LogUtils.e("the target activity is not found: " + e.getMessage());
        }
    }

    private static void dismissAndPostResult(boolean isFlag, int comeFrom, TripBean trip, View v) {
        // Only a supported result posts an event: comeFrom 0, 1 and 2 map to codes 1, 2 and 3,
        // with no trip for 0. Any other comeFrom just dismisses.
        if (isFlag) {
            if (comeFrom == 0) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new CheckARIsSupportEvent(1, null));
            } else if (comeFrom == 1) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new CheckARIsSupportEvent(2, trip));
            } else if (comeFrom == 2) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new CheckARIsSupportEvent(3, trip));
            }
        }
        popup.dismiss();
        // After this, setupArPopup and the progress callback need a newly shown dialog.
        popup = null;
    }

    public static void reportArInfo(Activity activity, boolean isFlag) {
        // Gathers device, OS, AR availability, package versions, stored flags and blacklist state
        // into one JSON object and sends it through detectAr.
        String phone = DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel();
        String system;
        // HarmonyOS devices report their HarmonyOS version. Others report "Android <name> level
        // <code>".
        if (HarmonyOsUtils.isHarmonyOs()) {
            system = "HarmonyOS" + " " + HarmonyOsUtils.getHarmonyOsVersion();
        } else {
            system = "Android" + " " + DeviceUtils.getSDKVersionName() + " " + "level" + " " + DeviceUtils.getSDKVersionCode();
        }
        String arCoreAvailability = MMKV.mmkvWithID("supportARInfo").decodeString("ARCoreAvailability");
        if (StringUtils.isEmpty(arCoreAvailability)) {
            // Queries ARCore live when nothing has been stored under this key yet.
            arCoreAvailability = com.google.ar.core.ArCoreApk.getInstance().checkAvailability(activity).toString();
        }
        boolean isInstallAREngineAPK = AREnginesApk.isAREngineApkReady(activity);
        // Calling getMotionTrackerLevel also refreshes the cached supportMotionTracker value.
        String motionTrackerLevel = getMotionTrackerLevel();
        boolean isInstalledARCore = AppUtils.isAppInstalled("com.google.ar.core");
        String arCoreVersion;
        if (isInstalledARCore) {
            // An installed ARCore with version code 0 is reported as not installed too.
            arCoreVersion = (getArCoreVersionCode(activity) == 0) ? "未安装" : getArCoreVersionName(activity);
        } else {
            arCoreVersion = "未安装";
        }
        String arEngineVersion;
        if (AppUtils.isAppInstalled("com.huawei.arengine.service") && AppUtils.getAppVersionCode("com.huawei.arengine.service") != 0) {
            arEngineVersion = AppUtils.getAppVersionName("com.huawei.arengine.service");
        } else {
            arEngineVersion = "未安装";
        }
        String supportAR = MMKV.mmkvWithID("supportARInfo").decodeString("supportAR");
        boolean supportARCore = MMKV.mmkvWithID("supportARInfo").decodeBool("supportARCore");
        boolean supportAREngine = MMKV.mmkvWithID("supportARInfo").decodeBool("supportAREngine");
        boolean ARCoreBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("ARCoreBlack",false);
        boolean AREngineBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("AREngineBlack",false);
        boolean ARMotionTrackerBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("ARMotionTrackerBlack",false);
        try {
            JSONObject extInfo = new JSONObject();
            // UserInfoBean.getMyInfo() must return a user here.
            extInfo.put("userId", UserInfoBean.getMyInfo().getId());
            extInfo.put("device", phone);
            extInfo.put("osVersion", system);
            extInfo.put("supportAr", isFlag);//整体是否支持AR能力
            extInfo.put("arCoreAvailability", arCoreAvailability);
            extInfo.put("installArEngineApk", isInstallAREngineAPK);
            extInfo.put("motionTrackerLevel", motionTrackerLevel);
            extInfo.put("arCoreVersion", arCoreVersion);
            extInfo.put("arEngineVersion", arEngineVersion);
            extInfo.put("ARType", supportAR);
            extInfo.put("supportARCore", supportARCore);
            extInfo.put("supportAREngine", supportAREngine);
            extInfo.put("arCoreBlack", ARCoreBlack);
            extInfo.put("arEngineBlack", AREngineBlack);
            extInfo.put("arMotionTrackerBlack", ARMotionTrackerBlack);
            HttpRequestHelper.getInstance().detectAr(extInfo, null);
            LogUtils.e(extInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
