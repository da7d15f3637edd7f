/*
 * Settings screen with links to the account, security, about and feedback pages, a clear-cache
 * popup, a voice-trace switch stored in SharedPreferences, and an ARCore section. onCreate builds
 * the views once. Each onResume refreshes the installed ARCore state, asks the server for the
 * latest ARCore version through XUpdate and reloads the avatar. A download click installs a cached
 * APK whose MD5 matches the server value, or opens a progress popup and starts SkinDownloader on
 * an IO pool. The static fields downloadExecutor and downloadApkMd5 are shared with
 * DownloadCallback, which verifies and installs the result.
 */
package cn.com.elnetor.app.itasktour.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.net.HttpRequestHelper;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.account.UserActivity;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.update.XUpdate;
import cn.com.elnetor.app.itasktour.update.entity.UpdateEntity;
import cn.com.elnetor.app.itasktour.update.listener.IUpdateParseCallback;
import cn.com.elnetor.app.itasktour.update.proxy.IUpdateParser;
import cn.com.elnetor.app.itasktour.update.utils.Md5Utils;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.SkinDownloader;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.SettingGroupView;
import cn.com.elnetor.app.itasktour.view.XpopupBottomClearCacheView;
import cn.com.elnetor.app.itasktour.view.switchbutton.SwitchButton;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.concurrent.ExecutorService;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import com.lxj.xpopup.XPopup;

/**
 * 功能：设置页面
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private BackTopTitleView topBar;//标题栏
    private RelativeLayout accountInfoLayout;
    private SettingGroupView accountManageGroup;
    private SettingGroupView cacheManageGroup;
    private SettingGroupView accountSafeGroup;
    private SettingGroupView aboutGroup;
    private SettingGroupView feedbackGroup;
    private CircleImageView avatarView;
    private RelativeLayout voiceLayout;
    /**
     * Its checked state mirrors the "TRACE_IS_OPEN" preference.
     */
    private SwitchButton traceSwitch;

    /**
     * These views form the ARCore row; the whole row is shown or hidden by the MMKV flag read in
     * initView.
     */
    private LinearLayout arCoreLayout;
    private TextView arCoreVersionText;
    private TextView arCoreDownloadButton;
    private TextView arCoreUninstallButton;
    private TextView arCoreIntroduceText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Bars are transparent and fitsSystemWindows is off, so the layout is drawn under the
        // system bars; only the navigation bar gets main_black.
        ImmersionBar.with(this)
                .transparentBar()
                .fitsSystemWindows(false)
                .navigationBarColor(R.color.main_black)
                .init();
        initView();
    }

    private void initView() {
        topBar = (BackTopTitleView) findViewById(R.id.view_setting_topbar);
        accountInfoLayout = (RelativeLayout) findViewById(R.id.account_info_rl);
        accountManageGroup = (SettingGroupView) findViewById(R.id.account_manage);
        cacheManageGroup = (SettingGroupView) findViewById(R.id.cache_manage);
        accountSafeGroup = (SettingGroupView) findViewById(R.id.account_safe);
        aboutGroup = (SettingGroupView) findViewById(R.id.about);
        feedbackGroup = (SettingGroupView) findViewById(R.id.feedback);
        avatarView = (CircleImageView) findViewById(R.id.avatar_setting);
        voiceLayout = findViewById(R.id.voiceRl);
        traceSwitch = (SwitchButton) findViewById(R.id.sb_text_state);

        arCoreLayout = (LinearLayout) findViewById(R.id.arCoreLl);
        arCoreVersionText = (TextView) findViewById(R.id.arCoreVersionTv);
        arCoreDownloadButton = (TextView) findViewById(R.id.arcore_down_btn);
        arCoreUninstallButton = (TextView) findViewById(R.id.arcore_uninstall_btn);
        arCoreIntroduceText = (TextView) findViewById(R.id.arCoreIntroduceTv);

        aboutGroup.setOnClickListener(this);
        accountInfoLayout.setOnClickListener(this);
        accountManageGroup.setOnClickListener(this);
        cacheManageGroup.setOnClickListener(this);
        accountSafeGroup.setOnClickListener(this);
        feedbackGroup.setOnClickListener(this);

        // The ARCore section is shown only when the MMKV store "supportARInfo" holds true for
        // "isHasSpecialARTask"; a missing key reads as false, which hides it.
        if (MMKV.mmkvWithID("supportARInfo").decodeBool("isHasSpecialARTask")) {
            arCoreLayout.setVisibility(View.VISIBLE);
        } else {
            arCoreLayout.setVisibility(View.GONE);
        }

        UserInfoBean userInfoBean = UserInfoBean.getMyInfo();
        String headPortraitUrl = userInfoBean.getAvatar();
        // The image address comes from CommonUtil.getImagePath; the default head drawable is both
        // the placeholder and the error image.
        Glide.with(this)
                .load(CommonUtil.getImagePath(headPortraitUrl, null, -1))
                .placeholder(R.drawable.ic_default_head)
                .error(R.drawable.ic_default_head)
                .into(avatarView);
        // The grey border is used when the raw avatar string is empty, the white one otherwise;
        // loadAvatar repeats this same choice.
        if (StringUtils.isEmpty(userInfoBean.avatar)){
            avatarView.setBorderColor(getColor(R.color.grey_E4E4E4));
        }else {
            avatarView.setBorderColor(getColor(R.color.white));
        }

        //设置缓存大小
        try {
            //缓存大小
            double cacheDataSize = CommonUtil.getCachehDataSize() + CommonUtil.getFileDataSize();
            String valueCache;
            if (cacheDataSize < 0.01) {
                valueCache = "0MB";
            } else {
                valueCache = String.format("%.2f", cacheDataSize) + "MB";
            }
            cacheManageGroup.setData(getString(R.string.cache_manage_clear_all), valueCache, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        topBar.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        /**
         * 语音开关按钮隐藏
         */
        if (HttpRequestHelper.baseUrl.equals("https://v3.service.example/")) {
            voiceLayout.setVisibility(View.GONE);
        } else {
            voiceLayout.setVisibility(View.VISIBLE);
            // A missing preference reads as false, so the switch starts off.
            boolean traceOpen = SPUtils.getInstance("TRACE_IS_OPEN").getBoolean("TRACE_IS_OPEN", false);
            traceSwitch.setChecked(traceOpen);
        }
        // The listener is attached after setChecked, so restoring the saved state neither vibrates
        // nor writes the preference again.
        traceSwitch.setOnCheckedChangeListener(this::onTraceSwitchChanged);
    }

    //是否开启语音轨道
    private void onTraceSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // A 50 ms vibration acknowledges the toggle, and the new state is saved at once in the
        // preference file and key that initView reads.
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(50);
        SPUtils.getInstance("TRACE_IS_OPEN").put("TRACE_IS_OPEN", isChecked);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is checked on every resume, so installing or removing the package elsewhere is
        // reflected when the user returns.
        boolean isInstallArCore = AppUtils.isAppInstalled("com.google.ar.core");
        if (isInstallArCore) {
            int arCoreVersionCode = AppUtils.getAppVersionCode("com.google.ar.core");
            // The uninstall button and hint appear only when AppUtils.getAppVersionCode returns a positive value
            // for the package.
            if (arCoreVersionCode > 0) {
                arCoreUninstallButton.setVisibility(View.VISIBLE);
                arCoreIntroduceText.setVisibility(View.VISIBLE);
                // Both this button and the link in the hint open the package through
                // AppUtils.launchApp.
                arCoreUninstallButton.setOnClickListener(SettingActivity::uninstallArCore);
                // SpanUtils builds the hint from three segments; only the middle one is underlined
                // and clickable.
                SpanUtils.with(arCoreIntroduceText)
                        .append("若您在AR任务中遇到异常，请尝试更新ARCore至最新版本，或")
                        .append("卸载")
                        .setUnderline()
                        .setClickSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                AppUtils.launchApp("com.google.ar.core");
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                // The link is painted in the given ARGB colour and stays
                                // underlined regardless of the default link style.
                                ds.setColor(0xFF50E3C2);
                                //设置下划线
                                ds.setUnderlineText(true);
                            }
                        })
                        .append("ARCore并在活动检测时跳过安装。")
                        .create();
            } else {
                arCoreUninstallButton.setVisibility(View.GONE);
                arCoreIntroduceText.setVisibility(View.GONE);
            }
        } else {
            arCoreUninstallButton.setVisibility(View.GONE);
            arCoreIntroduceText.setVisibility(View.GONE);
        }

        // The server check and the avatar reload run on every resume, not only on first creation.
        checkArCoreUpdate();
        // The avatar is reloaded 200 ms later through the avatar view's queue, so a picture
        // changed on another screen shows after returning.
        avatarView.postDelayed(this::loadAvatar, 200);
    }

    private static void uninstallArCore(View v) {
        AppUtils.launchApp("com.google.ar.core");
    }

    /**
     * Returns the installed versionCode, or -1 when the package manager does not know the package.
     */
    public int getARCoreVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.google.ar.core", 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Returns the installed versionName, or a fixed English text when the package is absent.
     */
    public String getARCoreVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.google.ar.core", 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "ARCore not installed";
        }
    }

    private void checkArCoreUpdate() {
        // baseUrl is joined directly with the path, so it has to end with "/".
        String versionUrl = HttpRequestHelper.baseUrl + "api/mobile/client-versions/AR_CORE";
        XUpdate.newBuild(this)
                .updateUrl(versionUrl)
                .updateParser(new IUpdateParser() {
                    @Override
                    public UpdateEntity parseJson(String json)  {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            long versionCode = jsonObject.optLong("versionCode");
                            String versionName = jsonObject.optString("versionName");
                            String apkUrl = jsonObject.optString("apkUrl");
                            runOnUiThread(() -> showArCoreVersion(versionName, versionCode));
                            // Each parse replaces the listener, so a click always uses the server
                            // values from the latest check.
                            arCoreDownloadButton.setOnClickListener(v -> onDownloadButtonClick(apkUrl, jsonObject, v));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                    @Override
                    public void parseJson(String json, IUpdateParseCallback callback) {

                    }

                    @Override
                    public boolean isAsyncParser() {
                        return false;
                    }

                    @SuppressLint("SetTextI18n")
                    private void showArCoreVersion(String versionName, long versionCode) {
                        boolean isInstallArCore = AppUtils.isAppInstalled("com.google.ar.core");
                        if (isInstallArCore) {
                            int arCoreVersionCode = getARCoreVersionCode(SettingActivity.this);
                            if (arCoreVersionCode == 0){
                                arCoreVersionText.setText("当前版本："+"未安装"+"\n"+"最新版本："+versionName);
                                arCoreDownloadButton.setText("下载");
                                arCoreDownloadButton.setBackgroundResource(R.drawable.setting_arcore_btn_shape);
                            }else {
                                arCoreVersionText.setText("当前版本："+getARCoreVersionName(SettingActivity.this)+"\n"+"最新版本："+versionName);
                                if (arCoreVersionCode >= versionCode) {
                                    arCoreDownloadButton.setText("已安装");
                                    arCoreDownloadButton.setBackgroundResource(R.drawable.setting_arcore_btn_downed_btn);
                                }else {
                                    arCoreDownloadButton.setText("更新");
                                    arCoreDownloadButton.setBackgroundResource(R.drawable.setting_arcore_btn_shape);
                                }
                            }
                        }else {
                            arCoreVersionText.setText("当前版本："+"未安装"+"\n"+"最新版本："+versionName);
                            arCoreDownloadButton.setText("下载");
                            arCoreDownloadButton.setBackgroundResource(R.drawable.setting_arcore_btn_shape);
                        }

                    }

                    private void onDownloadButtonClick(String url, JSONObject jsonObject, View v) {
                        // This guard matches the exact label set in showArCoreVersion; changing
                        // one string means changing the other.
                        if (arCoreDownloadButton.getText().toString().equals("已安装")) {
                            ToastUtils.showShort("您已安装最新版本ARCore");
                            return;
                        }
                        // The expected MD5 goes into the shared static before any download so
                        // DownloadCallback can compare against it when the file arrives.
                        downloadApkMd5 = jsonObject.optString("apkMd5");
                        // The file name comes from the URL, and the same path is rebuilt by
                        // cancelDownload and DownloadCallback.onDownloadFailed.
                        String apkPath = getExternalFilesDir("resource").getPath() + "/" + FileUtils.getFileName(url);
                        // A file left from an earlier download is installed directly if its MD5
                        // matches. If it does not match, it is deleted and downloaded again.
                        if (FileUtils.isFileExists(apkPath)){
                            String fileMD5 = Md5Utils.getFileMD5(FileUtils.getFileByPath(apkPath));
                            String apkMd5 = jsonObject.optString("apkMd5");
                            if (fileMD5.equalsIgnoreCase(apkMd5)){
                                AppUtils.installApp(FileUtils.getFileByPath(apkPath));
                            }else {
                                FileUtils.delete(apkPath);
                                showDownloadPopup(url);
                            }
                        }else {
                            showDownloadPopup(url);
                        }
                    }
                }).update();
    }

    /**
     * The popup is sized from the smaller of 80% of ScreenUtils.getScreenWidth() and XPopupUtils.dp2px(342.4f). For
     * a width of 800, the button row is 800*155/292 = 424 and the top margin is 560*48/205 = 131,
     * using integer division.
     */
    private void showDownloadPopup(String url) {
        // PopupUtils builds the dialog; the code below resizes its button row and divider and
        // switches it into progress mode.
        BasePopupView popupView = PopupUtils.showIconContentSinglePopup(
                SettingActivity.this,
                R.drawable.ar_core,
                "正在下载ARCore",
                "取消",
                "");
        // Takes 80% of the screen width and the pixel size of 342.4 dp; the smaller one drives
        // both sizes below.
        int screenWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int popupWidth = XPopupUtils.dp2px(SettingActivity.this, 342.4f);
        //文字
        TextView tvContent = popupView.findViewById(R.id.tv_content);
        TextView tvLeft = popupView.findViewById(R.id.tv_left);
        TextView tvRight = popupView.findViewById(R.id.tv_right);
        TextView skipTv = popupView.findViewById(R.id.skipTv);
        ProgressBar progressBar = popupView.findViewById(R.id.progressBar);
        //横向按钮的父layout
        LinearLayout bottomLl = popupView.getRootView().findViewById(R.id.bottomLl);
        View viewLine = popupView.findViewById(R.id.view);
        RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) viewLine.getLayoutParams();

        bottomLayoutParams.width = Math.min(screenWidth, popupWidth) * 155 / 292;
        bottomLl.setLayoutParams(bottomLayoutParams);
        topLayoutParams.topMargin = Math.min((int) (screenWidth * 0.7), (int) (popupWidth * 0.7)) * 48 / 205;
        viewLine.setLayoutParams(topLayoutParams);
        tvContent.setText("正在下载ARCore");
        tvLeft.setText("取消");
        // Only the progress bar and the cancel button stay visible; the skip and right buttons are
        // hidden while downloading.
        skipTv.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        tvLeft.setVisibility(View.VISIBLE);
        tvRight.setVisibility(View.GONE);

        // Cancel cleans up the partial file and the request before closing the popup.
        tvLeft.setOnClickListener(v -> cancelDownload(url, popupView, v));
        // The download starts right after the popup is shown; the popup and bar are handed on so
        // the callback can update and dismiss them.
        downloadApk(SettingActivity.this, url, popupView, progressBar);
    }

    /**
     * This repeats the cleanup done in DownloadCallback.onDownloadFailed and then dismisses the
     * popup: delete the partial file, cancel the in-flight call, drop the executor reference.
     */
    private void cancelDownload(String url, BasePopupView popupView, View v) {
        //删除文件夹内已经下载过的文件
        String apkPath = getExternalFilesDir("resource").getPath() + "/" + FileUtils.getFileName(url);
        //判断文件是否存在
        if (FileUtils.isFileExists(apkPath)) {
            //删除文件夹内已经下载过的文件
            FileUtils.delete(apkPath);
        }
        //取消下载
        Call call = SkinDownloader.getInstance().getCurrentCall();
        // There is no current call when no request is in flight, so the null check avoids
        // cancelling nothing.
        if (call != null) {
            call.cancel();
        }
        //取消下载任务线程池
        if (downloadExecutor != null) {
            downloadExecutor = null;
        }
        popupView.dismiss();
    }

    /**
     * Shared with DownloadCallback. It is set in downloadApk and cleared by cancel, by the failure
     * callback and by onDestroy; being static, it outlives any one activity instance.
     */
    static ExecutorService downloadExecutor;

    /**
     * Expected APK hash from the server, set on each download click and read by
     * DownloadCallback.onDownloadSuccess.
     */
    static String downloadApkMd5;

    /**
     * Nothing is downloaded unless FileUtils.createOrExistsDir returns true for the folder. Otherwise only a toast
     * is shown.
     */
    public static void downloadApk(Activity activity, String url, BasePopupView popupView, ProgressBar progressBar) {
        // The target is the app-specific external "resource" folder, the same folder the install
        // and cleanup paths use.
        String destinationPath = activity.getExternalFilesDir("resource").getPath();
        //判断文件夹是否存在
        if (FileUtils.createOrExistsDir(destinationPath)) {
            //获取文件名
            String fileName = FileUtils.getFileName(url);
            //下载要执行的任务
            //下载开始
            downloadExecutor = ThreadUtils.getIoPool();
            Runnable downloadRunnable = () -> downloadInBackground(url, destinationPath, fileName, activity, popupView, progressBar);
            downloadExecutor.execute(downloadRunnable);
        } else {
            ToastUtils.showShort("创建文件夹失败");
        }
    }

    private static void downloadInBackground(String url, String destinationFolder, String fileName, Activity activity, BasePopupView popupView, ProgressBar progressBar) {
        // The URL is passed into the callback as well, so on failure it can rebuild the partial
        // file's path.
        SkinDownloader.getInstance().download(url, destinationFolder, fileName, new DownloadCallback(activity, popupView, progressBar, url));
    }

    /**
     * Same loading and border logic as in initView, run from the delayed post in onResume.
     */
    private void loadAvatar() {
        UserInfoBean userInfoBean = UserInfoBean.getMyInfo();
        String headPortraitUrl = userInfoBean.getAvatar();
        Glide.with(this)
                .load(CommonUtil.getImagePath(headPortraitUrl, null, -1))
                .placeholder(R.drawable.ic_default_head)
                .error(R.drawable.ic_default_head)
                .into(avatarView);
        if (StringUtils.isEmpty(userInfoBean.avatar)) {
            avatarView.setBorderColor(getColor(R.color.grey_E4E4E4));
        } else {
            avatarView.setBorderColor(getColor(R.color.white));
        }

    }

    @Override
    public void onClick(View v) {
        // Login is read once per click. Account info, account management, cache and feedback do
        // nothing when logged out; security and about open in any case.
        boolean login = CommonUtil.isLogin();
        switch (v.getId()) {
            case R.id.account_info_rl://账户信息页面
                if (login) {
                    startActivity(new Intent(SettingActivity.this, UserActivity.class));
                }
                break;
            case R.id.account_manage://账户管理页面
                if (login) {
                    startActivity(new Intent(SettingActivity.this, AccountManageActivity.class));
                }
                break;
            case R.id.cache_manage://清理缓存页面
                if (login) {
                    // The popup is destroyed on dismiss, so a new one is built on each click.
                    new XPopup.Builder(this)
                            .isDestroyOnDismiss(true)
                            .isViewMode(true)
                            .asCustom(new XpopupBottomClearCacheView(this, new XpopupBottomClearCacheView.OnTipClickListener() {
                                @Override
                                public void onTipClick() {
                                    //清理缓存
                                    CommonUtil.deleteCacheFile();
                                    // After deleting, the row is set straight to "0MB" instead of
                                    // measuring again.
                                    cacheManageGroup.setData(getString(R.string.cache_manage_clear_all), "0MB", false, true);
                                }

                                @Override
                                public void onCancelClick() {
                                }
                            })).show();
                }
                break;
            case R.id.account_safe://账户安全页面
                startActivity(new Intent(SettingActivity.this, AccountSafeActivity.class));
                break;
            case R.id.about://关于页面
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                break;
            case R.id.feedback://意见反馈页面
                if (login) {
                    startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the static reference is cleared when the screen is destroyed; the pool object
        // itself is left alone.
        if (downloadExecutor != null){
            downloadExecutor = null;
        }
    }
}
