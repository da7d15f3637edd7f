/*
 * Runs a version check. The shared XUpdate instance holds settings for all checks: parameters, GET
 * or POST, Wi-Fi only, auto mode, the failure listener and the HTTP service. Each Builder from
 * newBuild carries the URL, parser and dialog height for a single check. update() checks
 * connectivity and sends the request, then parse() turns the reply into an entity and posts it to
 * the main thread. found() either downloads at once in auto mode or shows a dialog whose confirm
 * button calls download(), which checks the MD5 before installing. Every failure goes through
 * fail() with an UpdateError code.
 */
package cn.com.elnetor.app.itasktour.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.com.elnetor.app.itasktour.update.entity.UpdateEntity;
import cn.com.elnetor.app.itasktour.update.entity.UpdateError;
import cn.com.elnetor.app.itasktour.update.listener.OnUpdateFailureListener;
import cn.com.elnetor.app.itasktour.update.proxy.IUpdateHttpService;
import cn.com.elnetor.app.itasktour.update.proxy.IUpdateParser;
import cn.com.elnetor.app.itasktour.update.utils.Md5Utils;
import cn.com.elnetor.app.itasktour.update.utils.UpdateUtils;

import com.blankj.utilcode.util.AppUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 版本更新：应用启动时用 get() 配置一次（公共参数、网络请求实现、失败回调），
 * 检查时用 newBuild(context) 指定版本接口和解析器后调用 update()。
 * 有新版本时弹出提示，确认后下载安装包、校验 MD5 并安装。
 */
public class XUpdate {

    private static final String TAG = "XUpdate";
    /**
     * Eager singleton; every Builder reads its configuration through get().
     */
    private static final XUpdate INSTANCE = new XUpdate();

    private Application context;
    private boolean debug;
    private boolean wifiOnly;
    /**
     * Defaults to GET; isGet(false) makes update() send a form POST instead.
     */
    private boolean useGet = true;
    private boolean autoMode;
    private boolean silentInstall;
    /**
     * Insertion-ordered, so parameters go out in the order param() was called; a repeated key
     * keeps its first position but takes the latest value.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    private OnUpdateFailureListener failureListener;
    private IUpdateHttpService httpService;

    public static XUpdate get() {
        return INSTANCE;
    }

    public XUpdate debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public XUpdate isWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        return this;
    }

    public XUpdate isGet(boolean useGet) {
        this.useGet = useGet;
        return this;
    }

    /**
     * 自动模式：有新版本时不提示，直接下载安装。
     */
    public XUpdate isAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
        return this;
    }

    /**
     * Parameters are shared by all later checks and are not cleared between them.
     */
    public XUpdate param(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public XUpdate setOnUpdateFailureListener(OnUpdateFailureListener listener) {
        this.failureListener = listener;
        return this;
    }

    /**
     * 静默安装需要系统权限；没有时与普通安装相同。
     */
    public XUpdate supportSilentInstall(boolean silentInstall) {
        this.silentInstall = silentInstall;
        return this;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService httpService) {
        this.httpService = httpService;
        return this;
    }

    public void init(Application application) {
        this.context = application;
    }

    public static Builder newBuild(Context context) {
        return new Builder(context);
    }

    /**
     * Logs only in debug mode; with no listener set, a failure has no other visible effect. Runs
     * on whatever thread reported the error, often a network thread.
     */
    private void fail(int code, String message) {
        if (debug) {
            Log.e(TAG, code + ": " + message);
        }
        if (failureListener != null) {
            failureListener.onFailure(new UpdateError(code, message));
        }
    }

    /**
     * 一次版本检查。
     */
    public static class Builder {

        private final Context context;
        private String updateUrl;
        private IUpdateParser parser;
        /**
         * Any value of zero or below means the dialog height is left unlimited.
         */
        private float promptHeightRatio = -1;
        /**
         * Network and parse callbacks arrive on background threads, so the dialog and install are
         * posted here to the main thread.
         */
        private final Handler main = new Handler(Looper.getMainLooper());

        Builder(Context context) {
            this.context = context;
        }

        public Builder updateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder updateParser(IUpdateParser parser) {
            this.parser = parser;
            return this;
        }

        /**
         * 提示框的最大高度占屏幕高度的比例。
         */
        public Builder promptHeightRatio(float ratio) {
            this.promptHeightRatio = ratio;
            return this;
        }

        public void update() {
            final XUpdate config = XUpdate.get();
            // Falls back to the OkHttp service on the first check and keeps it for later checks.
            if (config.httpService == null) {
                config.httpService = new OKHttpUpdateHttpService();
            }
            // These early failures are reported synchronously on the calling thread, with no
            // request sent.
            if (!UpdateUtils.isNetworkAvailable(context)) {
                config.fail(UpdateError.CHECK_NO_NETWORK, "no network");
                return;
            }
            if (config.wifiOnly && !UpdateUtils.isWifi(context)) {
                config.fail(UpdateError.CHECK_NO_WIFI, "not on wifi");
                return;
            }
            IUpdateHttpService.Callback callback = new IUpdateHttpService.Callback() {
                @Override
                public void onSuccess(String result) {
                    parse(result);
                }

                @Override
                public void onError(Throwable error) {
                    config.fail(UpdateError.CHECK_NET_REQUEST, String.valueOf(error));
                }
            };
            // The request reads the shared params map directly, not a copy.
            if (config.useGet) {
                config.httpService.asyncGet(updateUrl, config.params, callback);
            } else {
                config.httpService.asyncPost(updateUrl, config.params, callback);
            }
        }

        /**
         * Runs on the HTTP service's callback thread; parser must be set before update(),
         * otherwise the NullPointerException is caught below and reported as a parse failure.
         */
        private void parse(String json) {
            try {
                if (parser.isAsyncParser()) {
                    // An async parser may call back on any thread, so found() is posted to the
                    // main thread either way; exceptions thrown later inside the async parser are
                    // not caught here.
                    parser.parseJson(json, entity -> main.post(() -> found(entity)));
                } else {
                    UpdateEntity entity = parser.parseJson(json);
                    main.post(() -> found(entity));
                }
            } catch (Exception e) {
                // Any exception from parsing is reported as CHECK_PARSE.
                XUpdate.get().fail(UpdateError.CHECK_PARSE, String.valueOf(e));
            }
        }

        private void found(final UpdateEntity entity) {
            // A null entity, or one without an update, ends the check quietly with no failure
            // reported.
            if (entity == null || !entity.isHasUpdate()) {
                return;
            }
            // Auto mode skips the finishing-activity check and the dialog entirely.
            if (XUpdate.get().autoMode) {
                download(entity);
                return;
            }
            // A dialog on a finishing activity would fail, so the prompt is dropped; contexts that
            // are not activities pass this check.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            // Version name "2.1" and content "Fixes" give "新版本：2.1", a blank line, then "Fixes";
            // null parts are left out.
            String message = "新版本：" + (entity.getVersionName() == null ? "" : entity.getVersionName())
                    + (entity.getUpdateContent() == null ? "" : "\n\n" + entity.getUpdateContent());
            // A forced update cannot be dismissed by back or an outside tap, and below it gets no
            // cancel button.
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle("发现新版本")
                    .setMessage(message)
                    .setCancelable(!entity.isForce())
                    .setPositiveButton("立即更新", (dialog, which) -> download(entity));
            if (!entity.isForce()) {
                builder.setNegativeButton("以后再说", null);
            }
            AlertDialog dialog = builder.show();
            // The decor height is known only after layout, so the check is posted; with ratio 0.6
            // on a 2000 px screen the cap is 1200 px, and only taller dialogs shrink, keeping
            // their width.
            if (promptHeightRatio > 0 && dialog.getWindow() != null) {
                int max = (int) (context.getResources().getDisplayMetrics().heightPixels * promptHeightRatio);
                dialog.getWindow().getDecorView().post(() -> {
                    if (dialog.getWindow().getDecorView().getHeight() > max) {
                        dialog.getWindow().setLayout(dialog.getWindow().getAttributes().width, max);
                    }
                });
            }
        }

        private void download(final UpdateEntity entity) {
            final XUpdate config = XUpdate.get();
            String url = entity.getDownloadUrl();
            // Prefers the external cache and falls back to the internal one when external storage
            // is unavailable.
            File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            // Takes the text after the last slash: ".../app-2.1.apk" gives "app-2.1.apk", and a
            // URL ending in "/" gives an empty name, replaced below by "update.apk"; a query
            // string stays in the name.
            String fileName = url.substring(url.lastIndexOf('/') + 1);
            if (fileName.isEmpty()) {
                fileName = "update.apk";
            }
            // The file is saved under an "update" subfolder of the chosen cache directory.
            config.httpService.download(url, dir.getAbsolutePath() + "/update", fileName, new IUpdateHttpService.DownloadCallback() {
                @Override
                public void onProgress(float progress, long total) {
                }

                @Override
                public void onSuccess(File file) {
                    // Checked only when the entity supplies an MD5; the comparison ignores case
                    // against Md5Utils' lowercase hex, and its empty result on a read error counts
                    // as a mismatch.
                    if (entity.getMd5() != null && entity.getMd5().length() > 0
                            && !entity.getMd5().equalsIgnoreCase(Md5Utils.getFileMD5(file))) {
                        file.delete();
                        config.fail(UpdateError.DOWNLOAD_MD5, "md5 mismatch");
                        return;
                    }
                    // Installation is posted to the main thread because this callback runs on a
                    // network thread.
                    main.post(() -> AppUtils.installApp(file));
                }

                @Override
                public void onError(Throwable error) {
                    config.fail(UpdateError.DOWNLOAD_FAILED, String.valueOf(error));
                }
            });
        }
    }
}
