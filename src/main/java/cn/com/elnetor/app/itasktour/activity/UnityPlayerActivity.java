/*
 * Hosts a Unity player inside an Android activity and forwards lifecycle, input and memory events
 * to it. It also hands Unity a JSON scene description, but only once two things are true. On
 * create it reads intent extras and checks which listed resource files are missing from a per-trip
 * folder. It then either downloads them or, when all are cached, animates the progress bar to 100
 * with self-posting messages. Both paths set downloadDone and call sendAssetsToUnity, which also
 * waits for Unity's "UNITY_INIT" through U3d_SendMsg, and the submitting flag lets delivery happen
 * only once. Once the description is sent, a countdown waits for Unity's load-finish message and
 * otherwise returns START_TIMEOUT; Unity's calls into the public U3d_ methods set results and
 * finish the activity.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.ArSupportHelper;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.RandomUtils;
import cn.com.elnetor.app.itasktour.util.ResourceDownloader;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.SaundProgressBar;
import cn.com.elnetor.app.itasktour.view.dialog.DialogHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RomUtils;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.tencent.mmkv.MMKV;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description : 导览会话，Unity 三维交互
 */
public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {

    /**
     * Unity view, created and added to the frame layout in onCreate; most lifecycle and input
     * callbacks below forward to it, so it must exist before they run.
     */
    public UnityPlayer unityPlayer;
    /**
     * Remote resource paths from the "resourceListTag" extra; the last path segment of each one is
     * its cache file name inside resourceDir.
     */
    private List<String> resourceList;
    /**
     * Drives the one-second timeout countdown; it is built while the activity is constructed, so
     * it posts to the main looper.
     */
    private Handler handler = new Handler();
    /**
     * Scene JSON from the intent; sendAssetsToUnity may rewrite its scanMode before sending, and
     * the rewritten text is also what the timeout result and error reports carry.
     */
    private String assetsInfo;
    private long taskId;
    private long userId;
    /**
     * Set on UNITY_LOADFINISH; startTime minus this gives the logged load duration.
     */
    private long loadFinishTime;
    /**
     * Set at the moment the scene JSON is sent to Unity.
     */
    private long startTime;
    /**
     * The external "resource" folder plus the trip model id, for example ".../resource/42", or
     * ".../resource/0" when the extra is absent.
     */
    private String resourceDir;
    // 待下载的资源列表
    private Set<String> pendingFiles;
    /**
     * 0 selects the plain loading dialog, 1 the skinned dialog with the skin's Lottie file, and
     * any other value the skinned dialog with the bundled animation.
     */
    private int tripStyle;
    /**
     * Set by U3d_SendMsg on "UNITY_INIT"; volatile so the write is seen by whichever thread next
     * calls sendAssetsToUnity.
     */
    private volatile boolean unityStarted;
    /**
     * Set either when every file is already cached or when the downloader reports completion; it
     * is one of the two gates of sendAssetsToUnity.
     */
    private volatile boolean downloadDone;
    /** Guards the "deliver assetsInfo to Unity" step so it runs exactly once. */
    private volatile boolean submitting;
    private RelativeLayout unityContainer;
    private SaundProgressBar progressBar;
    private LoadingPopupView loadingPopup;
    private TextView titleView;
    private TextView subtitleView;
    /**
     * Seconds left before the start timeout; it is decremented before the check and never reset.
     */
    private int countdown = 60;
    /**
     * Stays null until the scene JSON has been sent, so cancelTimeout has nothing to remove before
     * that.
     */
    private Runnable timeoutTask;
    /**
     * Last of "UNITY_GOODGAME" or "UNITY_GAMEFAILED" reported by Unity; empty means back keys and
     * UNITY_BACK finish without a result.
     */
    private String finishAction;
    /**
     * Copied into the static HttpRequestHelper.baseUrl before each request made here.
     */
    private String serverUrl;
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    int count = bundle.getInt("progress");
                    // The step can overshoot 100, so the bar is clamped. For example, 97 plus 4
                    // gives 101: the bar shows 100 while count is 101, which takes the send branch
                    // below.
                    progressBar.setProgress(Math.min(bundle.getInt("progress"), 100));
                    if (count >= 100) {
                        // All resources are ready – deliver assetsInfo to Unity once
                        // both the download and Unity's own init handshake are complete.
                        sendAssetsToUnity();
                    } else {
                        // A fresh message is needed because the looper recycles the received one
                        // once handleMessage returns.
                        Message msg1 = Message.obtain();
                        msg1.what = 1;
                        Bundle bundle1 = new Bundle();
                        bundle1.putInt("progress", count + RandomUtils.randomInt(0, 5));
                        msg1.setData(bundle1);
                        messageHandler.sendMessageDelayed(msg1, 35);
                    }
                }
            }
        }
    };

    /**
     * Delivers {@link #assetsInfo} to Unity exactly once, but only after both:
     * (a) Unity has sent "UNITY_INIT", and
     * (b) all resources have been downloaded (or were already cached).
     */
    private synchronized void sendAssetsToUnity() {
        // Both gates must be open, so whichever of Unity's init or the download finishes second is
        // the caller that sends. The method is synchronized, and the submitting flag turns away
        // later callers, so two callers can't both pass.
        if (!unityStarted || !downloadDone || submitting) {
            return;
        }
        // The flag is set before the work so a re-entrant or later call returns at once even if
        // sending fails below.
        submitting = true;
        try {
            // A scanMode without "Plane" is mapped through ArSupportHelper.resolveTrackType, and
            // only a non-empty result replaces it; unparsable JSON is sent unchanged.
            JSONObject jsonObject = new JSONObject(assetsInfo);
            if (jsonObject.has("scanMode")) {
                String scanMode = jsonObject.optString("scanMode");
                if (!scanMode.contains("Plane")) {
                    String trackType = ArSupportHelper.resolveTrackType(scanMode);
                    if (!StringUtils.isEmpty(trackType)) {
                        jsonObject.put("scanMode", trackType);
                        assetsInfo = jsonObject.toString();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.e(assetsInfo);
        // Marks the send moment, which U3d_SendMsg uses to measure the load time.
        startTime = System.currentTimeMillis();
        // UnitySendMessage targets the Unity GameObject named "Commander" and calls its
        // "UnityMethod" with the JSON text.
        UnityPlayer.UnitySendMessage("Commander", "UnityMethod", assetsInfo);
        // Unity's "UNITY_LOADFINISH" cancels this countdown; otherwise the activity finishes with
        // START_TIMEOUT.
        startTimeoutCountdown();
    }

    /**
     * "result" is put as true either way, so callers tell the outcomes apart by the "ignore"
     * extra, which is added only when result is false.
     */
    private void finishWithResult(boolean result) {
        Intent intent = new Intent();
        intent.putExtra("result", true);
        if (!result) {
            intent.putExtra("ignore", true);
        }
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unity);
        unityContainer = findViewById(R.id.unity_bac);
        progressBar = findViewById(R.id.saundProgressBar);
        titleView = findViewById(R.id.tv);
        subtitleView = findViewById(R.id.tv1);
        Drawable drawable1 = ContextCompat.getDrawable(this, R.mipmap.ic_sz);

        // A drawable's bounds start empty and it draws nothing, so the indicator is sized to its
        // intrinsic width and height.
        Rect bounds = new Rect(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
        drawable1.setBounds(bounds);
        progressBar.setProgressIndicator(drawable1);
        progressBar.setMax(100);
        unityPlayer = new UnityPlayer(this);
        ((FrameLayout) findViewById(R.id.unity)).addView(unityPlayer);
        // Focus lets the Unity view receive key input as soon as it is shown.
        unityPlayer.requestFocus();
        File myTrip = getExternalFilesDir("resource");
        // A missing extra gives 0, so such trips share the ".../resource/0" folder.
        long myTripModelId = getIntent().hasExtra("myTripModelId") ? getIntent().getLongExtra("myTripModelId", 0) : 0;
        resourceDir = myTrip.getPath() + "/" + myTripModelId;
        resourceList = getIntent().getStringArrayListExtra("resourceListTag");
        assetsInfo = getIntent().getStringExtra("assetsInfo");
        taskId = getIntent().getLongExtra("AR_TASK_ID", 0);
        userId = getIntent().getLongExtra("USER_ID", 0);
        tripStyle = getIntent().getIntExtra("TRIP_STYLE", 0);
        serverUrl = getIntent().getStringExtra("SERVER_URL");
        // Posted so the bar becomes visible after onCreate returns, on the UI thread.
        progressBar.post(() -> showProgressBar());
        // Run last so every field that it and its download callbacks read is already filled.
        prepareResources();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events, such as character strings, go straight to Unity; all other
        // events take normal dispatch, which reaches onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return unityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Once Unity has reported an outcome, back returns it, true only for "UNITY_GOODGAME";
        // before that, back just finishes with no result.
        if (!StringUtils.isEmpty(finishAction)) {
            finishWithResult(finishAction.equals("UNITY_GOODGAME"));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        unityPlayer.configurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Pending progress ticks are removed before the handler is nulled so none runs afterwards,
        // and cancelTimeout keeps the countdown from finishing an already destroyed activity.
        unityPlayer.destroy();
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        cancelTimeout();
        super.onDestroy();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // The back key is handled by onBackPressed and is never passed to Unity.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressed();
                return false;
            }
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        unityPlayer.lowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        unityPlayer.newIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        unityPlayer.resume();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level is passed to Unity as low memory; other trim levels just
        // reach the superclass.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
            unityPlayer.lowMemory();
    }

    @Override
    public void onUnityPlayerUnloaded() {
        // Unloading Unity moves the whole task to the background rather than finishing this
        // activity.
        moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted() {
        // Quitting Unity ends the entire app process, not only this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        unityPlayer.windowFocusChanged(hasFocus);
    }

    /**
     * Counts down by rescheduling itself each second. The first run happens at once and leaves 59,
     * and the run that drops countdown to -1 comes about 60 seconds later and ends the activity.
     */
    private void startTimeoutCountdown() {
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                countdown--;
                if (countdown >= 0) {
                    handler.postDelayed(this, 1000);
                } else {
                    String scanMode = "";

                    try {
                        JSONObject jsonObject = new JSONObject(assetsInfo);
                        if (jsonObject.has("scanMode")) {
                            scanMode = jsonObject.optString("scanMode");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block makes the result be set and the activity finish
                        // whether or not assetsInfo parses.
                        Intent intent = new Intent();
                        intent.putExtra("START_TIMEOUT", true);
                        intent.putExtra("assetsInfo", assetsInfo);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }
            }
        };
        // post rather than postDelayed, so the first decrement happens immediately.
        handler.post(timeoutTask);
    }

    /**
     * Before assets are sent there is no task, and nothing is removed.
     */
    private void cancelTimeout() {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Compares the resource list with files already in resourceDir. It closes the activity with no
     * result when the folder can't be created or the list is null or empty.
     */
    private void prepareResources() {

        if (FileUtils.createOrExistsDir(resourceDir)) {
            pendingFiles = new HashSet<>();
            if (resourceList == null || resourceList.size() <= 0) {
                closeActivity();
                return;
            }
            for (String resourceName : resourceList) {
                // The name is the last path segment: "x/y/model.ab" is checked as resourceDir +
                // "/model.ab", and a name with no "/" is used whole, since -1 + 1 is 0.
                String fileName = resourceName.substring(resourceName.lastIndexOf("/") + 1);
                if (!FileUtils.isFileExists(resourceDir + "/" + fileName)) {
                    // A HashSet collapses duplicate entries, so a file listed twice is downloaded
                    // once.
                    pendingFiles.add(resourceName);
                }
            }
            if (pendingFiles.size() > 0) {
                downloadFiles(pendingFiles, resourceDir);
            } else {
                // All files already cached – mark download done and run the
                // progress animation that leads to assetsInfo delivery.
                downloadDone = true;
                // The cached path gets no downloader progress, so it starts the simulated progress
                // from a small random value; reaching 100 leads to sendAssetsToUnity.
                Message msg = Message.obtain();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putInt("progress", RandomUtils.randomInt(0, 5));
                msg.setData(bundle);
                messageHandler.sendMessage(msg);
            }
        } else {
            LogUtils.e("文件创建失败");
            ToastUtil.show("创建文件失败");
            closeActivity();
        }
    }

    /**
     * One fade-out from 1 to 0 over 500 is shared by the container, bar and both texts, so they
     * vanish together when Unity reports load finished.
     */
    private void startAnimations() {
        Animation fadeOut = AnimationHelper.createFadeAnimation(1F, 0F, 500);
        unityContainer.startAnimation(fadeOut);
        progressBar.startAnimation(fadeOut);
        titleView.startAnimation(fadeOut);
        subtitleView.startAnimation(fadeOut);
    }

    private void dismissLoading() {
        if (loadingPopup != null) {
            loadingPopup.dismiss();
        }
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hands the missing set to the shared downloader. Progress goes to the bar on the UI thread, a
     * failure shows a toast and deletes the failed file, and completion opens the download gate of
     * sendAssetsToUnity.
     */
    private void downloadFiles(Set<String> files, String targetDir) {
        ResourceDownloader.getInstance().download(files, FileUtils.getFileByPath(targetDir), new ResourceDownloader.DownloadListener() {
            @Override
            public void onProgress(int progress) {
                runOnUiThread(() -> updateProgress(progress));
            }

            @Override
            public void onSuccess(File file) {
            }

            @Override
            public void onFailure(String url, String message) {
                LogUtils.e(message);
                // Messages starting with "Request failed unknown" are toasted as they are; the
                // other known messages map to fixed texts, and anything unmatched keeps the
                // "code=404" text.
                if (message.startsWith("Request failed unknown")) {
                    runOnUiThread(() -> showUnknownFailureToast());
                } else {
                    String errorMsg = "模型地址错误code=404";
                    if ("Connection timed out".equals(message)) {
                        errorMsg = "下载超时，网络状况可能不好";
                        // A timeout also cancels the rest of the downloader's work, not just this
                        // file.
                        ResourceDownloader.getInstance().cancel();
                    } else if ("Connection refused".equals(message)) {
                        errorMsg = "下载连接异常";
                    } else if ("Certificate validation failed".equals(message)) {
                        errorMsg = "证书验证错误";
                    }
                    String toastMessage = errorMsg;
                    runOnUiThread(() -> showFailureToast(toastMessage));
                }
                // Deleting the file named by the URL's last segment makes prepareResources see it
                // as missing, so it is downloaded again on the next launch.
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                FileUtils.delete(targetDir + "/" + fileName);
                closeActivity();
            }

            private void updateProgress(int progress) {
                progressBar.setProgress(progress);
            }

            private void showUnknownFailureToast() {
                Toast.makeText(UnityPlayerActivity.this, "Request failed unknown", Toast.LENGTH_SHORT).show();
            }

            private void showFailureToast(String errorMsg) {
                Toast.makeText(UnityPlayerActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                LogUtils.e("全部文件下载完成");
                // Mark asset download done; assetsInfo will be delivered to Unity
                // only after Unity itself has finished initialising (UNITY_INIT).
                downloadDone = true;
                sendAssetsToUnity();
            }
        });
    }

    /**
     * Posts an error report to the server. The single-argument URLEncoder.encode uses the platform
     * default charset, and every callback except onSuccess does nothing, so a failed report is
     * dropped silently.
     */
    private void sendJsonRequest(String jsonRequest) {
        HttpRequestHelper.baseUrl = serverUrl;
        HttpRequestHelper.getInstance().saveMobileErrorUnity(
                URLEncoder.encode(jsonRequest), new ApiCallback() {
                    @Override
                    public void onError(String msg, String code, int requestCode) {

                    }

                    @Override
                    public void onBadNetwork(String msg) {

                    }

                    @Override
                    public void onRequest(String tag, boolean isScreen, boolean isFinal) {

                    }

                    @Override
                    public void onSuccess(String result, String tag, int requestCode) {
                        LogUtils.e(result);
                    }
                });
    }


    /**
     * Picks the loading dialog by tripStyle and keeps it in loadingPopup, so that dismissLoading
     * can close it.
     */
    private void showLoadingDialog() {
        if (tripStyle == 0) {
            loadingPopup = DialogHelper.getInstance().getLoadingDialog(this);
        } else {
            loadingPopup = DialogHelper.getInstance().getSkinLoadingDialog(this);
            RelativeLayout dialogBac = loadingPopup.findViewById(R.id.dialog_bac);
            LottieAnimationView lottieAnimationView = loadingPopup.findViewById(R.id.lottie);
            if (tripStyle == 1) {
                SkinResourceLoader.setSkinBackground(dialogBac,
                        SkinResourceLoader
                                .loadSkinConfig()
                                .getCommonUi().getDialogUi().getLoadingDialogUi().getBacPath());

                try {
                    // skinId comes from the MMKV store named "skin"; decodeInt gives 0 when the
                    // key is absent.
                    int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
                    String jsonDir = getExternalFilesDir("skin").getPath();
                    // No separator is added after "UI_config", so the configured path must start
                    // with one. For example, skinId 3 and "/lottie/a.json" give
                    // ".../skin/3/UI_config/lottie/a.json".
                    String skinPath = jsonDir + "/" + skinId + "/UI_config" +
                            SkinResourceLoader.loadSkinConfig()
                                    .getCommonUi().getDialogUi().getLoadingDialogUi().getLoaingLottieIconPath();
                    // skinId is the cache key for the composition. If parsing fails or the file is
                    // missing, the bundled animation is used.
                    LottieCompositionFactory.fromJsonInputStream(new FileInputStream(FileUtils.getFileByPath(skinPath)), String.valueOf(skinId))
                            .addListener(composition -> applyLoadingComposition(lottieAnimationView, composition))
                            .addFailureListener(error -> showFallbackAnimation(lottieAnimationView, error));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    showFallbackAnimation(lottieAnimationView, e);
                }
            } else {
                lottieAnimationView.setAnimation("loading.json");
                lottieAnimationView.setRepeatCount(-1);
                lottieAnimationView.playAnimation();
            }
        }
    }

    /**
     * Repeat count -1 is Lottie's infinite repeat, so the composition loops until the dialog
     * closes.
     */
    private static void applyLoadingComposition(LottieAnimationView lottieAnimationView, @NonNull LottieComposition composition) {
        lottieAnimationView.setComposition(composition);
        lottieAnimationView.setRepeatCount(-1);
        lottieAnimationView.playAnimation();
    }

    /**
     * Falls back to the "loading.json" animation packaged in the app's assets and loops it.
     */
    private static void showFallbackAnimation(LottieAnimationView lottieAnimationView, @NonNull Throwable error) {
        lottieAnimationView.setAnimation("loading.json");
        lottieAnimationView.setRepeatCount(-1);
        lottieAnimationView.playAnimation();
    }

    /**
     * Builds a diagnostic report of device, ROM, app version, user, trip and session state plus
     * the given error text, and sends it through sendJsonRequest. Any exception while building it
     * is swallowed, and then nothing is sent.
     */
    public void U3d_ErrorData(String resultError) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appName", AppUtils.getAppName());
            jsonObject.put("errorType", "unity任务异常");
            jsonObject.put("device", DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel());
            jsonObject.put("rom", RomUtils.getRomInfo());
            jsonObject.put("isRoot", DeviceUtils.isDeviceRooted());
            jsonObject.put("systemLevel", "Android " + DeviceUtils.getSDKVersionName() + " level " + DeviceUtils.getSDKVersionCode());
            jsonObject.put("packageName", AppUtils.getAppPackageName());
            jsonObject.put("packageCode", AppUtils.getAppVersionName() + " " + AppUtils.getAppVersionCode());
            jsonObject.put("isBackGround", AppUtils.isAppForeground() ? "前台" : "后台");
            jsonObject.put("userId", userId);
            jsonObject.put("reportTime", TimeUtils.getNowString());
            // Read again from the intent because onCreate keeps only the derived folder path, not
            // the id itself.
            long myTripModelId = getIntent().hasExtra("myTripModelId") ? getIntent().getLongExtra("myTripModelId", 0) : 0;
            jsonObject.put("myTripModelId", myTripModelId);
            jsonObject.put("resourceList", resourceList);
            jsonObject.put("assetsInfo", assetsInfo);
            jsonObject.put("taskId", taskId);
            jsonObject.put("serverUrl", serverUrl);
            jsonObject.put("errorContent", resultError);
            sendJsonRequest(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dispatches status strings from Unity. Strings that match none of the cases below are only
     * logged.
     */
    public void U3d_SendMsg(String msg) {
        LogUtils.e(msg);
        if (msg.equals("UNITY_INIT")) {
            // Unity is ready to receive Unity-side commands.  Mark it so that
            // sendAssetsToUnity() fires as soon as the download is also complete.
            unityStarted = true;
            sendAssetsToUnity();
        } else if (msg.equals("UNITY_LOADFINISH")) {
            cancelTimeout();
            loadFinishTime = System.currentTimeMillis();
            // Elapsed milliseconds since the scene JSON was sent; for example, a send at 1000 and
            // a finish at 4200 log 3200.
            long openCount = loadFinishTime - startTime;
            LogUtils.e(String.valueOf(openCount));
            // Posted to a view so the fade runs on the UI thread, whatever thread this callback
            // arrives on.
            unityContainer.post(this::startAnimations);
        } else if (msg.equals("UNITY_BACK")) {
            if (StringUtils.isEmpty(finishAction)) {
                finish();
                return;
            }
            finishWithResult(finishAction.equals("UNITY_GOODGAME"));
        } else if (msg.equals("UNITY_BROKEN")) {
            Intent intent = new Intent();
            // The "UNITY_BROKEN" extra is put as false; the caller can only check that the key is
            // present.
            intent.putExtra("UNITY_BROKEN", false);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (msg.equals("UNITY_GOODGAME") || msg.equals("UNITY_GAMEFAILED")) {
            // Only records the outcome; the activity stays open until a back key or a matching
            // *_BACK message.
            finishAction = msg;
        } else if (msg.equals("UNITY_GOODGAME_BACK") || msg.equals("UNITY_GAMEFAILED_BACK")) {
            // The outcome is carried in the message itself, so finishAction is not read here.
            finishWithResult(msg.equals("UNITY_GOODGAME_BACK"));
        }
    }

    /**
     * Uploads model data from Unity behind a loading dialog. The server's message is toasted
     * whatever its code, and only code 0 resets Unity's control plane and returns the data to the
     * caller with UPDATE_MODEL.
     */
    public void U3d_UploadData(String json) {
        if (StringUtils.isEmpty(json)) {
            ToastUtil.show("模型数据为空");
            return;
        }
        HttpRequestHelper.baseUrl = serverUrl;
        runOnUiThread(this::showLoadingDialog);
        HttpRequestHelper.getInstance().uploadArData(json, new ApiCallback() {
            @Override
            public void onError(String msg, String code, int requestCode) {
                ToastUtil.show(msg);
                dismissLoadingOnUi();
            }

            @Override
            public void onBadNetwork(String msg) {
                ToastUtil.show(getString(R.string.network_bad));
                dismissLoadingOnUi();
            }

            @Override
            public void onRequest(String tag, boolean isScreen, boolean isFinal) {

            }

            @Override
            public void onSuccess(String result, String tag, int requestCode) {
                try {
                    // Dismissed before parsing, so the dialog closes even if the response isn't
                    // valid JSON.
                    dismissLoadingOnUi();
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    ToastUtil.show(message);
                    if (code == 0) {
                        UnityPlayer.UnitySendMessage("ControlPlane", "ReflashInitValue", "");
                        // The finish is delayed by 500 so the "ReflashInitValue" message to
                        // Unity's "ControlPlane" goes out first.
                        new Handler().postDelayed(() -> finishWithModel(json), 500);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            private void finishWithModel(String json) {
                Intent intent = new Intent();
                intent.putExtra("UPDATE_MODEL", true);
                intent.putExtra("updateModelMsg", json);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * API callbacks may arrive off the main thread, so the popup is closed on the UI thread.
     */
    private void dismissLoadingOnUi() {
        runOnUiThread(this::dismissLoading);
    }
}
