/*
 * Runs a Unity player only to check whether the device supports the scan, then returns the verdict
 * to the caller. On UNITY_INIT, sendCheckDevice sends a CheckDevice request once and starts a
 * countdown of about ten seconds on the main-thread handler. U3d_CheckDevice cancels that
 * countdown and finishes with Unity's megaSupport flag; if the countdown expires first, the
 * activity finishes with false. Lifecycle and input events are forwarded to the player, and
 * U3d_ErrorData uploads a device report to the server URL taken from the intent.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.FrameLayout;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

import cn.com.elnetor.app.itasktour.R;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RomUtils;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * unity环境检查
 */
public class UnityPlayerPointTestActivity extends Activity implements IUnityPlayerLifecycleEvents {
    public UnityPlayer player;
    /**
     * Created while the activity is constructed on the main thread, so countdown ticks run on the
     * main looper.
     */
    private Handler handler = new Handler();
    private Runnable countdownTask;
    /**
     * Ticks left; countdownTask decrements it on every run, and it is never reset.
     */
    private int countdown = 10;
    /**
     * Makes sendCheckDevice act at most once, and so makes startCountdown run at most once.
     */
    private volatile boolean sent;
    private long userId;
    private String serverUrl;

    @Override
    protected void onCreate(Bundle bundle) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(R.layout.activity_unity_test);
        userId = getIntent().getLongExtra("USER_ID", 0);
        serverUrl = getIntent().getStringExtra("SERVER_URL");
        player = new UnityPlayer(this);
        FrameLayout unity = findViewById(R.id.unity);
        unity.addView(player);
        player.requestFocus();
    }

    // Quit Unity
    @Override
    protected void onDestroy() {
        // The countdown is cancelled before teardown so that a pending tick cannot call
        // finishWithResult on a destroyed activity.
        cancelCountdown();
        player.destroy();
        super.onDestroy();
    }

    // Pause Unity
    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    // Resume Unity
    @Override
    protected void onResume() {
        super.onResume();
        player.resume();
    }

    // Low Memory Unity
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        player.lowMemory();
    }

    // Trim Memory Unity
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            player.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        player.configurationChanged(newConfig);
    }

    // Notify Unity of the focus change.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        player.windowFocusChanged(hasFocus);
    }

    // Force event injection by overriding dispatchKeyEvent().
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return player.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return player.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity without reaching Unity; the key-up still goes to the player
        // through onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return player.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return player.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return player.injectEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onUnityPlayerQuitted() {
        // Ends the whole app process, not just this activity.
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onUnityPlayerUnloaded() {
        moveTaskToBack(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replace the current intent and pass the new one on to Unity
        setIntent(intent);
        player.newIntent(intent);
    }

    //取消10秒倒计时
    private void cancelCountdown() {
        // countdownTask is null until startCountdown runs; removing it drops only ticks that are
        // still pending.
        if (countdownTask != null) {
            handler.removeCallbacks(countdownTask);
        }
    }

    //上传数据
    private void uploadLog(String jsonStr) {
        HttpRequestHelper.baseUrl = serverUrl;
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onSuccess(String url, String result, int tag) {
                LogUtils.e(url);
            }

            @Override
            public void onError(String url, String errorMsg, int tag) {

            }

            @Override
            public void onBadNetwork(String message) {
            }

            @Override
            public void onRequest(String url, boolean isError, boolean isProgress) {

            }
        };
        // The single-argument encode uses the platform default charset. Failures are ignored, and
        // only a successful URL is logged.
        HttpRequestHelper.getInstance().saveMobileErrorUnity(URLEncoder.encode(jsonStr), apiCallback);
    }


    //发送数据到unity
    private void sendCheckDevice() {
        if (!sent) {
            sent = true;
            JSONObject obj = new JSONObject();
            try {
                // "CheckDevice" asks Unity for a support check rather than a scan.
                obj.put("scanMode", "CheckDevice");
                JSONObject scanInfo = new JSONObject();
                scanInfo.put("serverAddress", "https://clsv3-api.garretix.com/v5");
                scanInfo.put("apiKey", "YOUR_API_KEY");
                scanInfo.put("apiSecret", "YOUR_API_SECRET");
                scanInfo.put("appid", "YOUR_APP_ID");
                scanInfo.put("blockID", "YOUR_BLOCK_ID");
                // Every scanInfo field is a fixed literal; none comes from the intent.
                scanInfo.put("isNeedArrowGuide", false);
                obj.put("scanInfo", scanInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent even if a put above threw, carrying whatever fields had been added by then.
            UnityPlayer.UnitySendMessage("Commander", "UnityMethod", obj.toString());
            //开启倒计时
            startCountdown();
        }
    }

    /**
     * The keys differ from the point-cloud activity: the boolean goes under "result" and the text
     * under "msg". The code is always RESULT_OK.
     */
    private void finishWithResult(boolean isSupportSpatialMap, String result) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", isSupportSpatialMap);
        resultIntent.putExtra("msg", result);
        setResult(RESULT_OK, resultIntent);
        finish();
    }


    /*********************U3d_SendMsg*************************/

    //开始运行倒计时 10秒超时
    private void startCountdown() {
        // Trace: the first run happens at once and sets countdown to 9. Each run while the value
        // is still 0 or more reposts itself one second later. The run at about ten seconds reaches
        // -1 and finishes with false and an empty message.
        countdownTask = new Runnable() {
            @Override
            public void run() {
                countdown--;
                LogUtils.e(String.valueOf(countdown));
                if (countdown >= 0) {
                    handler.postDelayed(this, 1000);
                } else {
                    finishWithResult(false, "");
                }
            }
        };
        // 启动倒计时任务
        handler.post(countdownTask);
    }

    /**
     * unity检测结果返回
     */
    public void U3d_CheckDevice(String info) {
        // Cancelled first so that the timeout cannot fire after Unity has answered.
        cancelCountdown();
        try {
            JSONObject jsonObject = new JSONObject(info);
            // A missing or non-boolean megaSupport reads as false.
            boolean hasMega = jsonObject.optBoolean("megaSupport");
            // The whole JSON that Unity sent is passed back as msg.
            finishWithResult(hasMega, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * unity2Android
     */
    public void U3d_SendMsg(String info) {
        LogUtils.e(info);
        // Only UNITY_INIT and UNITY_BACK act; UNITY_LOADFINISH and UNITY_BROKEN are logged and
        // otherwise ignored.
        if (info.equals("UNITY_INIT")) {
            sendCheckDevice();
        } else if (info.equals("UNITY_LOADFINISH")) {

        } else if (info.equals("UNITY_BROKEN")) {

        } else if (info.equals("UNITY_BACK")) {
            finish();
        }
    }


    /**
     * 上传异常数据
     */
    public void U3d_ErrorData(String s) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appName", AppUtils.getAppName());//应用名称
            jsonObject.put("errorType", "unity检测异常");//错误类型
            jsonObject.put("device", DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel());
            jsonObject.put("rom", RomUtils.getRomInfo());
            jsonObject.put("isRoot", DeviceUtils.isDeviceRooted());
            jsonObject.put("systemLevel", "Android " + DeviceUtils.getSDKVersionName() + " level " + DeviceUtils.getSDKVersionCode());
            jsonObject.put("packageName", AppUtils.getAppPackageName());
            jsonObject.put("packageCode", AppUtils.getAppVersionName() + " " + AppUtils.getAppVersionCode());
            jsonObject.put("isBackGround", AppUtils.isAppForeground() ? "前台" : "后台");
            jsonObject.put("userId", userId);
            jsonObject.put("reportTime", TimeUtils.getNowString());
            // The report carries this "from" field where the point-cloud activity reports its
            // spatial JSON.
            jsonObject.put("from", "点云采集检测");
            jsonObject.put("serverUrl", serverUrl);
            jsonObject.put("errorContent", s);
            uploadLog(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
