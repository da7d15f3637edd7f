/*
 * Hosts a Unity player that builds a point-cloud spatial map, then returns the outcome to the
 * caller through setResult. onCreate reads the spatial JSON, user id and server URL from the
 * launching intent. Lifecycle, focus, configuration and input events are forwarded to the player.
 * The public U3d_ methods take string messages: UNITY_INIT sends the spatial JSON once,
 * UNITY_LOADFINISH hides the back layout, and map data or UNITY_BROKEN ends the activity through
 * finishWithResult. U3d_ErrorData assembles a device and app report and uploads it to the server
 * URL from the intent.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.ArSupportHelper;
import cn.com.elnetor.app.itasktour.util.StringUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RomUtils;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用途：unity点云地图页面
 */
public class UnityPlayerPointActivity extends Activity implements IUnityPlayerLifecycleEvents {
    /**
     * Created in onCreate and used by every lifecycle and input override, so none of those may run
     * before onCreate has finished.
     */
    public UnityPlayer player;
    private String spatialJson;
    private RelativeLayout backLayout;
    /**
     * Makes sendSpatialJson act at most once, even if UNITY_INIT arrives more than once.
     */
    private volatile boolean sent;
    private long userId;
    private String serverUrl;

    @Override
    protected void onCreate(Bundle bundle) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(R.layout.activity_unity_point);

        backLayout = findViewById(R.id.unity_bac);
        spatialJson = getIntent().getStringExtra("spatialJson");
        // Defaults to 0 when the extra is absent, and that 0 then appears as userId in error
        // reports.
        userId = getIntent().getLongExtra("USER_ID", 0);
        serverUrl = getIntent().getStringExtra("SERVER_URL");
        player = new UnityPlayer(this);
        FrameLayout unity = findViewById(R.id.unity);
        // The player is attached to the container before requestFocus, so that it can take key
        // input.
        unity.addView(player);
        player.requestFocus();
    }


    // Quit Unity
    @Override
    protected void onDestroy() {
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
        // Only the critical running level reaches the player; milder trim levels are ignored.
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
        // ACTION_MULTIPLE events (repeated keys or character strings) skip normal dispatch and go
        // straight to the player.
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
        // Back finishes the activity instead of reaching Unity, although the matching key-up still
        // goes to the player through onKeyUp.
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
        // The activity stays alive; its task is only sent to the background.
        moveTaskToBack(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replace the current intent and pass the new one on to Unity
        setIntent(intent);
        player.newIntent(intent);
    }


    /**
     * Writes the bytes to filePath/fileName, creating missing directories, and returns the file.
     * After an IOException it deletes any partly written file and returns null. An existing file
     * of the same name is truncated and overwritten by the stream.
     */
    private File saveFile(byte[] bfile, String filePath, String fileName) {
        FileOutputStream fos = null;
        File file = null;
        try {
            File dir = new File(filePath);
            if (!dir.exists()) {//判断文件目录是否存在
                dir.mkdirs();
            }
            file = new File(filePath + File.separator + fileName);
            file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(bfile);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            if (file != null) {
                file.delete();
            }
            file = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return file;
    }

    private void hideBackLayout() {
        backLayout.setVisibility(View.GONE);
    }


    //上传数据
    private void uploadLog(String jsonStr) {
        // Assigned on the class itself, so the value persists after this call for any code that
        // reads it.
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
        // The single-argument encode uses the platform default charset. The callback only logs the
        // URL on success; errors and network failures are dropped silently.
        HttpRequestHelper.getInstance().saveMobileErrorUnity(URLEncoder.encode(jsonStr), apiCallback);
    }


    //发送数据到unity
    private void sendSpatialJson() {
        if (!sent) {
            // Set before parsing, so a parse failure still counts as sent and a later UNITY_INIT
            // does nothing.
            sent = true;
            //空间地图json
            try {
                JSONObject spatialJsonObj = new JSONObject(spatialJson);
                if (spatialJsonObj.has("scanMode")) {
                    String scanModeStr = spatialJsonObj.optString("scanMode");
                    // The raw scanMode text is mapped through ArSupportHelper, and an empty
                    // mapping leaves the original value in place.
                    String scanMode = ArSupportHelper.resolveTrackType(scanModeStr);
                    if (!StringUtils.isEmpty(scanMode)) {
                        spatialJsonObj.put("scanMode", scanMode);
                        spatialJson = spatialJsonObj.toString();
                    }
                }
            } catch (JSONException e) {
                // On a parse error the spatial JSON is sent to Unity unchanged.
                e.printStackTrace();
            }

            LogUtils.e(spatialJson);
            // Delivered as a raw string to method "UnityMethod" on the Unity object "Commander".
            UnityPlayer.UnitySendMessage("Commander", "UnityMethod", spatialJson);
        }
    }

    /**
     * If the map is supported, decodes the Base64 "Image" field into a JPEG file, swaps in that
     * file's path and returns RESULT_OK. If anything in that path throws, it returns
     * RESULT_CANCELED with no data. If the map is unsupported, the result string is passed back
     * untouched.
     */
    private void finishWithResult(boolean isSupportSpatialMap, String result) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("isSupportSpatialMap", isSupportSpatialMap);
        if (isSupportSpatialMap) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Example: {"Image":"<base64>","k":1} becomes
                // {"Image":".../resource/SpatialMap/<millis>.jpg","k":1} once the file is written.
                byte[] decode = Base64.decode(jsonObject.optString("Image"), Base64.DEFAULT);
                // If getExternalFilesDir returns null, the resulting exception lands in the catch
                // below and the activity is cancelled.
                File file = saveFile(decode, getExternalFilesDir("resource").getPath() + "/SpatialMap", System.currentTimeMillis() + ".jpg");
                if (file == null) {
                    throw new IOException("image not saved");
                }
                jsonObject.put("Image", file.getPath());
                result = jsonObject.toString();
                resultIntent.putExtra("result", result);
                setResult(RESULT_OK, resultIntent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                // No intent is attached here, so the caller gets neither isSupportSpatialMap nor
                // result.
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            resultIntent.putExtra("result", result);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /*********************U3d_SendMsg*************************/
    /**
     * 点云地图生成成功回调
     */
    public void U3d_MapData(String result) {
        finishWithResult(true, result);
    }

    /**
     * unity2Android
     */
    public void U3d_SendMsg(String info) {
        LogUtils.e(info);
        // Matching is on exact text; any other message is only logged.
        if (info.equals("UNITY_INIT")) {
            sendSpatialJson();
        } else if (info.equals("UNITY_LOADFINISH")) {
            //显示unity模型
            backLayout.post(() -> hideBackLayout());
        } else if (info.equals("UNITY_BROKEN")) {
            // Returns the spatial JSON, including any scanMode rewrite made in sendSpatialJson,
            // with isSupportSpatialMap false.
            finishWithResult(false, spatialJson);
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
            jsonObject.put("errorType", "unity创建点云地图异常");//错误类型
            jsonObject.put("device", DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel());
            jsonObject.put("rom", RomUtils.getRomInfo());
            jsonObject.put("isRoot", DeviceUtils.isDeviceRooted());
            jsonObject.put("systemLevel", "Android " + DeviceUtils.getSDKVersionName() + " level " + DeviceUtils.getSDKVersionCode());
            jsonObject.put("packageName", AppUtils.getAppPackageName());
            jsonObject.put("packageCode", AppUtils.getAppVersionName() + " " + AppUtils.getAppVersionCode());
            // A foreground app maps to "前台" and a background app to "后台".
            jsonObject.put("isBackGround", AppUtils.isAppForeground() ? "前台" : "后台");
            jsonObject.put("userId", userId);
            jsonObject.put("reportTime", TimeUtils.getNowString());
            jsonObject.put("spatialJson", spatialJson);
            jsonObject.put("serverUrl", serverUrl);
            jsonObject.put("errorContent", s);
            // If any field throws while the report is being built, the error is printed and
            // nothing is uploaded.
            uploadLog(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
