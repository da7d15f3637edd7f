/*
 * Hosts a UnityPlayer and uses it to check whether the device supports a feature. When Unity
 * reports UNITY_INIT, assetInfo is sent to the "Commander" object and a ten-second countdown
 * starts. A CheckDevice reply cancels the countdown and returns its "megaSupport" flag; if the
 * countdown runs out, the result is false. Results go back through setResult together with the
 * origin, the trip and the raw message. Error reports from Unity are uploaded to the server given
 * in the intent, and lifecycle, input and memory events are forwarded to the player.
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
import cn.com.elnetor.app.itasktour.funbase.TripBean;

import com.blankj.utilcode.util.StringUtils;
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

public class UnityPlayerTestActivity extends Activity implements IUnityPlayerLifecycleEvents {
	public UnityPlayer unityPlayer;
	/**
	 * Makes sendCheckDevice act at most once per activity instance.
	 */
	private volatile boolean started;
	private boolean hasMegaTask, hasPlaneTask, hasSpatialTask;
	private String assetInfo;
	private int from;
	private long userId;
	private String serverUrl;
	/**
	 * 返回结果时需要传回的行程
	 */
	private TripBean tripBean;
	private Handler handler=new Handler();

	private Runnable countdownTask;
	/**
	 * Seconds left before the check gives up. It is decremented on each run of countdownTask.
	 */
	private int countdown=10;

	private void cancelCountdown(){
		if(countdownTask!=null){
			handler.removeCallbacks(countdownTask);
		}
	}
	private void uploadError(String content) {
		// baseUrl is a static field, so this assignment changes it for every user of
		// HttpRequestHelper, not just this report.
		HttpRequestHelper.baseUrl = serverUrl;
		// The report is URL-encoded before sending. Failures are ignored, and success is only
		// passed to LogUtils.e.
		HttpRequestHelper.getInstance().saveMobileErrorUnity(URLEncoder.encode(content), new ApiCallback() {
			@Override
			public void onBadNetwork(String msg) {

			}

			@Override
			public void onRequest(String requestUrl, boolean isRequest, boolean isParseJson) {

			}

			@Override
			public void onError(String error, String msg, int code) {

			}

			@Override
			public void onSuccess(String mes, String des, int code) {
				LogUtils.e(mes);
			}
		});
	}
	private void sendCheckDevice() {
		// A repeated UNITY_INIT does not send a second request or start a second countdown.
		if(!started){
			started=true;
			// When StringUtils.isEmpty(assetInfo) holds, a CheckDevice request is built and replaces assetInfo,
			// so the error report later carries it.
			if(StringUtils.isEmpty(assetInfo)) {
				JSONObject object = new JSONObject();
				try {
					object.put("scanMode", "CheckDevice");
					JSONObject scanInfo=new JSONObject();
					scanInfo.put("serverAddress","https://clsv3-api.garretix.com/v5");
					scanInfo.put("apiKey","YOUR_GARRETIX_API_KEY");
					scanInfo.put("apiSecret","YOUR_GARRETIX_API_SECRET");
					scanInfo.put("appid","YOUR_GARRETIX_APP_ID");
					scanInfo.put("blockID","YOUR_GARRETIX_BLOCK_ID");
					scanInfo.put("isNeedArrowGuide",false);
					object.put("scanInfo",scanInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				assetInfo = object.toString();
			}
			// The countdown starts only after the request has been handed to Unity.
			UnityPlayer.UnitySendMessage("Commander", "UnityMethod", assetInfo);
			startCountdown();
		}
	}
	/**
	 * Always RESULT_OK. The outcome is in "result", and msg is Unity's reply on success or empty
	 * on timeout.
	 */
	private void finishWithResult(boolean result,String msg){
		Intent i=new Intent();
		i.putExtra("from",from);
		i.putExtra("result",result);
		i.putExtra("checkTrip",tripBean);
		i.putExtra("msg",msg);
		setResult(Activity.RESULT_OK,i);
		finish();
	}
	private void startCountdown(){
		// The first run comes at once and lowers 10 to 9. Runs one second apart then reach 0, and
		// the run after that sees -1 and finishes, about ten seconds after the first.
		countdownTask=new Runnable() {
			@Override
			public void run() {
				countdown--;
				LogUtils.e(String.valueOf(countdown));
				if(countdown>=0){
					handler.postDelayed(this,1000);
				}else{
					finishWithResult(false,"");
				}
			}
		};
		handler.post(countdownTask);
	}
	public void U3d_CheckDevice(String info) {
		// The countdown is cancelled first so the timeout cannot finish the activity a second
		// time.
		cancelCountdown();
		JSONObject object;
		try {
			object = new JSONObject(info);
			// optBoolean gives false when the key is missing.
			boolean hasMega=object.optBoolean("megaSupport");
			finishWithResult(hasMega,info);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}
	public void U3d_ErrorData(String error){
		JSONObject jo = new JSONObject();
		try {
			jo.put("appName", AppUtils.getAppName());
			jo.put("errorType", "unity检测异常");
			jo.put("device", DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel());
			jo.put("rom", RomUtils.getRomInfo());
			jo.put("isRoot", DeviceUtils.isDeviceRooted());
			jo.put("systemLevel", "Android " + DeviceUtils.getSDKVersionName() + " level " + DeviceUtils.getSDKVersionCode());
			jo.put("packageName", AppUtils.getAppPackageName());
			jo.put("packageCode", AppUtils.getAppVersionName() + " " + AppUtils.getAppVersionCode());
			jo.put("isBackGround", AppUtils.isAppForeground() ? "前台" : "后台");
			jo.put("userId",userId);
			jo.put("reportTime", TimeUtils.getNowString());
			jo.put("myTripModelId",tripBean.getMyTripModelId());
			jo.put("isHasMegaTask",hasMegaTask);
			jo.put("isHasPlaneTask",hasPlaneTask);
			jo.put("assetsInfo",assetInfo);
			// Only 0 gets the scan label; every other value, including the default -1, gets the
			// other one.
			jo.put("from",from==0?"扫码进入":"从底部最近活动");
			jo.put("serverUrl",serverUrl);
			jo.put("errorContent",error);
			uploadError(jo.toString());
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	public void U3d_SendMsg(String typeinfo) {
		LogUtils.e(typeinfo);
		// UNITY_LOADFINISH, UNITY_BROKEN and any unknown message are ignored. UNITY_BACK finishes
		// without a result, so the caller gets RESULT_CANCELED.
		if (typeinfo.equals("UNITY_INIT")) {
			sendCheckDevice();
		} else if (typeinfo.equals("UNITY_LOADFINISH")) {
		} else if (typeinfo.equals("UNITY_BROKEN")) {
		} else if (typeinfo.equals("UNITY_BACK")) {
			finish();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// Only ACTION_MULTIPLE events go straight to Unity; others take normal dispatch into
		// onKeyDown and onKeyUp, which inject them.
		return event.getAction() == KeyEvent.ACTION_MULTIPLE?unityPlayer.injectEvent(event):super.dispatchKeyEvent(event);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		unityPlayer.configurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unity_test);
		hasMegaTask=getIntent().getBooleanExtra("isHasMegaTask",false);
		hasPlaneTask=getIntent().getBooleanExtra("isHasPlaneTask",false);
		hasSpatialTask=getIntent().getBooleanExtra("isHasSpatialTask",false);
		assetInfo=getIntent().getStringExtra("assetInfo");
		from=getIntent().getIntExtra("from",-1);
		userId=getIntent().getLongExtra("USER_ID",0);
		serverUrl=getIntent().getStringExtra("SERVER_URL");
		tripBean=getIntent().getParcelableExtra("checkTrip");
		unityPlayer = new UnityPlayer(this);
		((FrameLayout)findViewById(R.id.unity)).addView(unityPlayer);
		unityPlayer.requestFocus();
	}

	@Override
	protected void onDestroy() {
		// Removing the pending countdown stops it from calling finishWithResult after the activity
		// is torn down.
		cancelCountdown();
		unityPlayer.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event){
		return unityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity without a result instead of reaching Unity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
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
		// Only getIntent changes here; the extras read in onCreate keep their old values.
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
		return this.unityPlayer.injectEvent(event);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		if (level == 15) {
			unityPlayer.lowMemory();
		}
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
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		unityPlayer.windowFocusChanged(hasFocus);
	}

}
