package cn.com.elnetor.app.itasktour.catchone.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.catchone.fragment.TasksListTraceFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceRadarFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceTaskDetailFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceTeamPackageFragment;
import cn.com.elnetor.app.itasktour.catchone.funbase.ClickPursuitOrderContinueBean;
import cn.com.elnetor.app.itasktour.funbase.DismissRadarEvent;
import cn.com.elnetor.app.itasktour.funbase.GameBorderStatusEvent;
import cn.com.elnetor.app.itasktour.funbase.GeofenceStatusEventBus;
import cn.com.elnetor.app.itasktour.funbase.JumpFinishFragmentEvent;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TraceMessageBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.BreakRuleEvent;
import cn.com.elnetor.app.itasktour.receiver.NotificationReceiver;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.view.dialog.CheckDialog;
import cn.com.elnetor.app.itasktour.view.dialog.EquipTraceDialog;
import cn.com.elnetor.app.itasktour.view.dialog.InterceptDialog;
import cn.com.elnetor.app.itasktour.view.dialog.PersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TraceCheckDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TrackerPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.itasktour.view.game.adapter.TraceMessageAdapter;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.e0_2;
import com.blankj.utilcode.util.g0_2;
import com.blankj.utilcode.util.g_2;
import com.blankj.utilcode.util.w_2;
import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import event.Subscribe;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

import callback.TraceEventCallback;

public class TraceActivity extends BaseActivity
		implements AMapLocationListener,
				   OnFragmentAppearListener, OnTaskSelectListener, OnTaskDetailListener, OnMapFragmentListener, OnRequestClueInfoListener, OnCompassFragmentListener, View.OnClickListener, g0_2.c_2, TraceEventCallback {

	private int traceType = 0;
	/**
	 * These static fields are shared by all instances and outlive any single activity.
	 */
	private static TripBean mTrip;
	private ProgressBar gameBorderProgress;
	private RelativeLayout game_border_rl;
	private ImageView game_border_iv;
	private TextView gameBorderProgressTv;
	private int gameBorderStatus;//1:在规定范围内  2:在规定范围外
	private static LatLng msMyGPS;
	private static TeamInfoBean myTeam;

	@SuppressLint("StaticFieldLeak")
	private static BaseGameFragment currentFragment;
	private TraceFragment traceFragment;
	private static LocationTaskBean mCurrentLocationTaskBean;
	public interface MyTouchListener {
		boolean onTouchEvent( MotionEvent event );
	}

	private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<>();

	private float accuracy;
	private Handler gameBorderProgressHandler;
	private TraceCheckDialog trackerBlueDialog;
	private TrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog;
	private InterceptDialog interceptDialog;
	private double averageRssi;
	private String macAddress;
	private int batter;
	private int uploadIbeaconFlag;
	private EquipTraceDialog equipNewdialog;
	private CheckDialog breakRuleDialog;
	private PersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;
	private TraceMessageAdapter mAdapter;
	private RecyclerView recyclerView;
	private boolean isOfflineSuccess;
	private int mCreatedType;

	//关闭所有弹框并进入游戏结束页
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void JumpFinishFragmentEvent(JumpFinishFragmentEvent jumpFinishFragmentEvent) {
		if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
			personEscapeOrInterceptDialog.dismiss();
		}
		if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
			trackerPersonEscapeOrInterceptDialog.dismiss();
		}
		if (breakRuleDialog != null && breakRuleDialog.isShowing()) {
			breakRuleDialog.dismiss();
			// Only this dialog is also nulled. The others are just dismissed.
			breakRuleDialog = null;
		}
		if (trackerBlueDialog != null && trackerBlueDialog.isShowing()) {
			trackerBlueDialog.dismiss();
		}
		if (equipNewdialog != null && equipNewdialog.isShowing()) {
			equipNewdialog.dismiss();
		}
		// Trip and team go into AppConfig before GameOverActivity starts. finish() then removes
		// this activity from the back stack.
		AppConfig.getInstance().put("bundle.trip", mTrip);
		AppConfig.getInstance().put("bundle.my.team", myTeam);
		Intent intent = new Intent(TraceActivity.this, GameOverActivity.class);
		intent.putExtra("traceType",traceType);
		intent.putExtra("mCreatedType",mCreatedType);
		startActivity(intent);
		finish();
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void clickPursuitOrderContinue(ClickPursuitOrderContinueBean clickPursuitOrderContinueBean){
		// The beacon task runs after 1 s (1 * 1000 ms), but scanning starts at once.
		showTrackHandler.postDelayed(showTrackIbeacon, 1 * 1000);
		startScan();
	}
	private Handler showTrackHandler;
	private Runnable showTrackIbeacon;
	/**上传ibeacon信息，无网络或上传失败时保存到本地*/
	private void uploadIbeaconInfo(int ibeaconFlag ){
		// The flag changes before the upload, so a failed send is not retried for the same status;
		// it goes to the local store instead. The field starts at 0, so an initial call with 0
		// sends nothing.
		if (ibeaconFlag != uploadIbeaconFlag) {
			uploadIbeaconFlag = ibeaconFlag;
			final JSONObject obj = new JSONObject();
			try {
				obj.put("userId", UserInfoBean.getMyInfo().getId());
				obj.put("tripId", getTrip().getId());
				obj.put("macAddress", macAddress);
				obj.put("batter", batter);
				obj.put("status", uploadIbeaconFlag);
				obj.put("time", e0_2.e());
				// The cast truncates toward zero before negating: 72.6 gives -72 and -72.6 gives
				// 72.
				obj.put("rssi", -(int) averageRssi);
				obj.put("device", g_2.a() + " " + g_2.b());
				obj.put("os", "Android");
				obj.put("osVersion", "Android " + g_2.d() + " level " + g_2.c());
				obj.put("appVersion", com.blankj.utilcode.util.d_2.f() + " " + com.blankj.utilcode.util.d_2.d());
				final JSONArray array = new JSONArray();
				array.put(obj);
				// When this check fails, the record is stored locally and no request is made.
				if (!NetworkUtils.e()) {
					saveOfficeIbeaconInfo(obj);
				} else {
					HttpRequestHelper.getInstance().saveTraceIbeacons(array, new ApiCallback() {
						@Override
						public void onRequest(String action, boolean all, boolean refresh) {
						}
						@Override
						public void onSuccess(String action, String jsonString, int code) {
						}
						@Override
						public void onError(String action, String errMsg, int code) {
							saveOfficeIbeaconInfo(obj);
						}
						@Override
						public void onBadNetwork(String action) {
							saveOfficeIbeaconInfo(obj);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**上传本地保存的ibeacon信息*/
	private void uploadOfficeBeaconInfo(){
		// isOfflineSuccess marks a batch upload in progress. It is set before the request and
		// cleared in every callback and on a parse error, so calls made in between skip the
		// upload.
		if (!isOfflineSuccess) {
			if (!NetworkUtils.e()) {
				return;
			}
			// Stored records are keyed by "tripId_userId". An empty result skips the upload.
			String ok = w_2.g("officeBeaconInfo").m(mTrip.getId() + "_" + UserInfoBean.getMyInfo().getId());
			if (!"".equals(ok)) {
				try {
					isOfflineSuccess = true;
					JSONArray array = new JSONArray(ok);
					HttpRequestHelper.getInstance().saveTraceIbeacons(array, new ApiCallback() {
						@Override
						public void onRequest(String action, boolean all, boolean refresh) {
						}
						@Override
						public void onSuccess(String action, String jsonString, int code) {
							isOfflineSuccess = false;
							// Only a successful upload calls a() on the store, so after an error
							// or bad network the saved records stay for a later attempt.
							w_2.g("officeBeaconInfo").a();
						}
						@Override
						public void onError(String action, String errMsg, int code) {
							isOfflineSuccess = false;
						}
						@Override
						public void onBadNetwork(String action) {
							isOfflineSuccess = false;
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					isOfflineSuccess = false;
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void dismissRadarEvent(DismissRadarEvent dismissRadarEvent) {
		if (currentFragment instanceof TraceTeamPackageFragment) {
			removeFragment("team_trace_package", true);
		}
		if (currentFragment instanceof TraceRadarFragment) {
			removeFragment("compass_radar", true);
		}

	}

	/**接收违规事件*/
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void BreakRuleEvent(BreakRuleEvent breakRuleEvent) {
		BreakRuleEvent.ActiondataBean actiondata = breakRuleEvent.getActiondata();
		// The username must not be null, the literal text "null", or empty.
		if (actiondata.getUsername() != null && !actiondata.getUsername().equals("null") && !actiondata.getUsername().equals("")) {
			if (myTeam != null) {
				long tripid = mTrip.getId();
				long teamid = myTeam.getId();
				// Events for other trips are ignored. For another team in the same trip, only a
				// toast is shown.
				if (tripid == breakRuleEvent.getTripid()) {
					if (teamid == breakRuleEvent.getTeamid()) {
						if (traceType == 1) {
							if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
								// A result dialog already on screen blocks a second one. The early
								// return also skips closeInterceptDialog.
								return;
							}
							personEscapeOrInterceptDialog = new PersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this,
									breakRuleEvent.getActiondata().getAvatar(), "", breakRuleEvent.getActiondata().getUsername(), breakRuleEvent.getActiondata().getOid(), "", 4, breakRuleEvent.getActiondata().getResultType());
							if (!personEscapeOrInterceptDialog.isShowing()) {
								personEscapeOrInterceptDialog.show();
							}
							personEscapeOrInterceptDialog.setOnKeyListener((dialog1, keyCode1, event1) -> handleBreakRuleEscapeKey(dialog1, keyCode1, event1));
							mTrip.setFinish(true);
						} else if (traceType == 2) {
							// A tracker closes any open intercept dialog and resets averageRssi
							// before the result dialog appears.
							if (interceptDialog != null && interceptDialog.isShowing()) {
								interceptDialog.dismiss();
								interceptDialog = null;
								averageRssi = 0;
							}
							if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
								return;
							}
							trackerPersonEscapeOrInterceptDialog = new TrackerPersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this,
									breakRuleEvent.getActiondata().getAvatar(), "", breakRuleEvent.getActiondata().getUsername(), breakRuleEvent.getActiondata().getOid(), "", 4, breakRuleEvent.getActiondata().getResultType());
							if (!trackerPersonEscapeOrInterceptDialog.isShowing()) {
								trackerPersonEscapeOrInterceptDialog.show();
							}

							trackerPersonEscapeOrInterceptDialog.setOnKeyListener((dialog1, keyCode1, event1) -> handleBreakRuleInterceptKey(dialog1, keyCode1, event1));
							mTrip.setFinish(true);
						}
						// This also runs when traceType is neither 1 nor 2, where no dialog is
						// shown.
						closeInterceptDialog();
					} else {
						XToastUtil.showFigutiveBreakRuleToast(this, CommonUtil.getImagePath(breakRuleEvent.getActiondata().getAvatar(), null, 0), breakRuleEvent.getActiondata().getUsername(),
								breakRuleEvent.getActiondata().getOid());
					}
				}
			}
		}
	}

	@Override
	protected void coachSkipTask(NotificationReceiver.NotificationInfo notificationInfo) {
		// Notifications for any other trip, or arriving before a trip is set, are ignored.
		if (mTrip == null || mTrip.getId() != notificationInfo.tripId) {
			return;
		}
		long taskid = notificationInfo.taskId;
		if (currentFragment instanceof TraceTaskDetailFragment && ((TraceTaskDetailFragment) currentFragment).getTask() != null && taskid ==
				((TraceTaskDetailFragment) currentFragment).getTask().getId()) {
			currentFragment.disappear();
		} else if (currentFragment instanceof TasksListTraceFragment) {
			if (notificationInfo.locationTaskId == mCurrentLocationTaskBean.getId()) {
				// A positive task id refreshes the list. Any other id closes it.
				if (taskid > 0) {
					currentFragment.refreshData();
				} else {
					currentFragment.disappear();
				}
			}
		}
		// A non-zero id refreshes the trace view only if that task is in its clue list. The return
		// makes that happen at most once. An id of 0 always refreshes it.
		if (taskid != 0) {
			for (TaskBean taskBean : traceFragment.getClueList()) {
				if (taskid == taskBean.getId()) {
					traceFragment.refreshData();
					return;
				}
			}
		} else {
			traceFragment.refreshData();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every listener sees every event before normal dispatch. Their return values are ignored,
		// so they cannot consume an event.
		Iterator<MyTouchListener> iterator = myTouchListeners.iterator();
		while (iterator.hasNext()) {
			MyTouchListener touchListener = iterator.next();
			touchListener.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	//游戏边界的状态
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void gameBorderStatusEvent(GameBorderStatusEvent gameBorderStatusEvent) {
		if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
			return;
		}
		if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
			return;
		}
		// 1 means inside, 2 means outside. gameBorderStatus starts at 0, so the first event always
		// gets past the duplicate check below.
		int status = gameBorderStatusEvent.isOut() ? 2 : 1;
		if (status == gameBorderStatus) {
			return;
		}
		// The status is saved before the GPS check. If an "out" event is dropped for poor
		// accuracy, later "out" events also return early until an "in" event arrives.
		gameBorderStatus = status;
		if (gameBorderStatusEvent.isOut()) {
			// When mCreatedType is not 0, leaving the border never shows a warning and clears any
			// running countdown.
			if (mCreatedType == 0) {
				//定位无效或精度不足时不提示
				if (!(msMyGPS != null && msMyGPS.longitude != 0 && msMyGPS.latitude != 0 && accuracy > 0 && accuracy < 60)) {
					game_border_rl.setVisibility(View.GONE);
					game_border_iv.setVisibility(View.GONE);
					gameBorderProgress.setProgress(0);
					gameBorderProgressHandler.removeMessages(1);
					gameBorderProgressHandler.removeMessages(2);
					return;
				}
				game_border_rl.setVisibility(View.VISIBLE);
				game_border_iv.setVisibility(View.VISIBLE);
				game_border_iv.setBackgroundResource(R.mipmap.danger_red);
				// A countdown already under way keeps its remaining value and only its max is
				// updated. Otherwise it starts at the full max, and message 1 carries that max in
				// arg1.
				if (gameBorderProgress.getProgress() > 0) {
					gameBorderProgress.setMax(gameBorderStatusEvent.getMaxProgress());
					gameBorderProgress.setProgress(gameBorderProgress.getProgress());
					gameBorderProgressTv.setText("即将违规(" + gameBorderProgress.getProgress() + ")");
				} else {
					gameBorderProgress.setMax(gameBorderStatusEvent.getMaxProgress());
					gameBorderProgress.setProgress(gameBorderStatusEvent.getMaxProgress());
					gameBorderProgressTv.setText("即将违规(" + gameBorderStatusEvent.getMaxProgress() + ")");
					Message message = Message.obtain();
					message.what = 1;
					message.arg1 =  gameBorderStatusEvent.getMaxProgress();
					gameBorderProgressHandler.sendMessage(message);
				}
				gameBorderProgressHandler.sendEmptyMessage(2);
			} else {
				game_border_rl.setVisibility(View.GONE);
				game_border_iv.setVisibility(View.GONE);
				gameBorderProgress.setProgress(0);
				gameBorderProgressHandler.removeMessages(1);
				gameBorderProgressHandler.removeMessages(2);
			}
		} else {
			game_border_rl.setVisibility(View.GONE);
			game_border_iv.setVisibility(View.GONE);
			gameBorderProgress.setProgress(0);
			gameBorderProgressHandler.removeMessages(1);
			gameBorderProgressHandler.removeMessages(2);
		}
	}
	//收到围栏状态的回填通知
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void geofenceStatusEventBus(GeofenceStatusEventBus geofenceStatusEventBus) {
		TraceMessageBean traceMessageBean = new TraceMessageBean(geofenceStatusEventBus.getContent(), e0_2.e());
		// New messages are appended at the end, and the list scrolls to the last index, itemCount
		// - 1.
		mAdapter.addData(mAdapter.getItemCount(), traceMessageBean);
		if (recyclerView != null) {
			recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
		}
	}

	@Override
	public String getCurrentFragmentTag() {
		// Returns null when no fragment is current.
		if (currentFragment != null) {
			return currentFragment.getViewTag();
		}
		return null;
	}
}
