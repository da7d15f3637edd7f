package cn.com.elnetor.app.itasktour.catchone.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.catchone.fragment.TasksListTraceFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceTaskDetailFragment;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.MessageBaseBean;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.TripRankBean;
import cn.com.elnetor.app.itasktour.funbase.UserLocalData;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.dialog.CheckDialog;
import cn.com.elnetor.app.itasktour.view.dialog.PersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TrackerPersonEscapeOrInterceptDialog;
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
import com.blankj.utilcode.util.e0_2;
import com.blankj.utilcode.util.g0_2;
import com.gyf.immersionbar.ImmersionBar;
import com.qiniu.droid.rtc.SELROLIAClient;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

import callback.TraceEventCallback;

/**
 * Host activity for a trace game. It receives service messages, switches fragments and joins the
 * room through mClient while the screen is resumed.
 */
public class TraceActivity extends BaseActivity implements AMapLocationListener, OnFragmentAppearListener, OnTaskSelectListener, OnTaskDetailListener, OnMapFragmentListener, OnRequestClueInfoListener, OnCompassFragmentListener, View.OnClickListener, g0_2.c_2, TraceEventCallback {

    private SELROLIAClient mClient;
    private String mRoomToken;
    /**
     * Trip, rank, team, position and opened location are static, so every instance of this
     * activity shares them. A new instance sees the values the last one left.
     */
    private static TripBean mTrip;
    private static TripRankBean mRankBean;
    private static TeamInfoBean myTeam;
    private static LatLng msMyGPS;
    /**
     * Once set, this blocks later "open" messages while a fragment is shown. It stays set even for
     * content modes that show nothing.
     */
    private static LocationTaskBean mCurrentLocationTaskBean;
    /**
     * 2 joins the room on every resume. 1 joins only while eavesdropStatus is 1.
     */
    private int traceType = 0;
    /**
     * Starts at -1, so a traceType of 1 does not join the room until this becomes 1.
     */
    private int eavesdropStatus = -1;
    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment;
    private TraceFragment traceFragment;
    private CheckDialog breakRuleDialog;
    private PersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;
    private TrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog;
    private RelativeLayout radarMantleRl;
    private Handler radarHandler;
    private long startScanedTime;
    private TraceTeamTripSummary myTraceTeamTrip;

    @Override
    protected void onResume() {
        super.onResume();
        ImmersionBar.with(this).l0(true).O(R.color.main_black).E();
        if (isCanJoinRoom()) {
            if (traceType == 2) {
                mClient.join(mRoomToken);
            } else if (traceType == 1 && eavesdropStatus == 1) {
                // 窃听状态
                mClient.join(mRoomToken);
            }
        }
        // Bluetooth is checked only when none of the three dialogs is on screen. A null dialog
        // counts as not showing.
        if (null == breakRuleDialog || (!breakRuleDialog.isShowing())) {
            if (null == personEscapeOrInterceptDialog || (!personEscapeOrInterceptDialog.isShowing())) {
                if (null == trackerPersonEscapeOrInterceptDialog || (!trackerPersonEscapeOrInterceptDialog.isShowing())) {
                    checkBluetoothValid(true);
                }
            }
        }

        // A break-rule dialog left open across the pause restarts its progress.
        if (null != breakRuleDialog && breakRuleDialog.isShowing()) {
            breakRuleDialog.startProgress(true);
        }
        // The scan start time is reset on every resume, not only on the first start.
        startScanedTime = e0_2.d();
        //如果雷达显示则刷新雷达数据
        if (radarMantleRl.getVisibility() == View.VISIBLE) {
            if (null != radarHandler) {
                // Any pending refresh is removed first, so repeated resumes leave a single refresh
                // due 1000 ms later.
                radarHandler.removeMessages(1);
                radarHandler.sendEmptyMessageDelayed(1, 1000L);
            }
        }
        if (currentFragment instanceof TraceTaskDetailFragment) {

            ((TraceTaskDetailFragment) currentFragment).checkCurrentTask();
        }
    }

    /**
     * 处理服务消息,包括用户消息{@link UserLocalData}和队伍消息{@link MessageTeamBean}
     *
     * @param message 消息
     * @return 消息是否已被处理
     */
    @Override
    public boolean onServiceMessage(MessageBaseBean message) {

        // Returns true when the message is consumed. Every UserLocalData is consumed, including
        // ones arriving before a trip exists or ones for another trip.
        if (message instanceof UserLocalData) {

            //判断是不是当前游戏的消息
            if (null != mTrip) {

                UserLocalData userLocalData = (UserLocalData) message;

                if (!userLocalData.getTripid().equals(mTrip.getId())) {
                    return true;
                }

                // "gomap" has no case below, so after showing the map it ends at the final return
                // true.
                if (userLocalData.getAction().equals("gomap")) {

                    // 返回游戏地图
                    this.showFragment(false, "trace_map", true);
                }

                switch (userLocalData.getAction()) {

                    case "open":
                        // With a fragment on screen and a location already opened, a second "open"
                        // is ignored.
                        if (currentFragment != null) {

                            userLocalData.getLocationtaskid();
                            // 已记录打开的点位时，不再进行展示点位
                            if (mCurrentLocationTaskBean != null) {
                                return true;
                            }

                        }

                        // 记录当前打开的位置信息
                        mCurrentLocationTaskBean = mTrip.findLocationById(userLocalData.getLocationTaskesId());
                        // The id is unknown to the trip, so nothing is shown. The field is now
                        // null, so the next "open" is not blocked.
                        if (mCurrentLocationTaskBean == null) {

                            return true;
                        }
                        // 内容模式为0或1时显示点位任务列表，为2或3时请求下一个任务
                        if (mCurrentLocationTaskBean.getContentMode() == 0 || mCurrentLocationTaskBean.getContentMode() == 1) {
                            showFragment("trace_task_list", true);
                            return true;
                        } else if (mCurrentLocationTaskBean.getContentMode() != 2 && mCurrentLocationTaskBean.getContentMode() != 3) {

                            return true;
                        }
                        // Errors and bad network are ignored here, so the user sees nothing when
                        // this request fails.
                        HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), mCurrentLocationTaskBean.getId(), getMyTeam(), new ApiCallback() {
                            @Override
                            public void onRequest(String url, boolean isCache, boolean fromCache) {

                            }

                            @Override
                            public void onError(String url, String msg, int code) {

                            }

                            @Override
                            public void onSuccess(String response, String url, int code) {
                                try {
                                    JSONObject dataObject = new JSONObject(response);
                                    int status = dataObject.optInt("code");
                                    // Code 0 means success. Any other code shows the server's
                                    // "message" text as a toast.
                                    if (status == 0) {
                                        JSONObject dataInfoObject = dataObject.optJSONObject("data");
                                        if (dataInfoObject != null) {
                                            // Writing the value back through optString turns a
                                            // nested JSON object or number into its string text,
                                            // so Gson always receives these two fields as strings.
                                            if (dataInfoObject.has("arModel")) {
                                                dataInfoObject.put("arModel", dataInfoObject.optString("arModel"));
                                            }
                                            if (dataInfoObject.has("newARModel")) {
                                                dataInfoObject.put("newARModel", dataInfoObject.optString("newARModel"));

                                            }
                                            TaskBean next = TasktourApplication.getGson().fromJson(dataInfoObject.toString(), TaskBean.class);
                                            // The fetched task is marked "unlock" before it is
                                            // opened.
                                            next.setStatus("unlock");
                                            onTaskSelected(next);
                                        } else {

                                            // A success with no "data" means there is no next
                                            // task, so only the map is refreshed.
                                            requestMapRefresh();
                                        }
                                    } else {

                                        ToastUtil.show(dataObject.optString("message"));
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onBadNetwork(String url) {

                            }
                        });
                        break;
                    case "error":

                        long myanswerBaseTaskId = userLocalData.getBasetaskid();
                        // An error result is shown only when the detail page is showing that same
                        // base task. Otherwise it is dropped.
                        if (currentFragment instanceof TraceTaskDetailFragment) {

                            TaskBean task = ((TraceTaskDetailFragment) currentFragment).getTask();
                            if (null != task && myanswerBaseTaskId == task.getId()) {
                                //正在查看的任务答案出错

                                ((TraceTaskDetailFragment) currentFragment).showAnswerResultDialog(false, userLocalData.getScore(), userLocalData.getAnsweruser(), false, userLocalData.getStoryId(), "error", userLocalData.getHasStory());
                            }
                        }
                        break;
                    case "finish":

                        // Clue submissions refresh the trace fragment whatever the base task id
                        // is.
                        if (userLocalData.getIsclue()) {

                            // 点位类型为提交线索
                            if (null != traceFragment) {
                                traceFragment.refreshData();
                            }
                        }
                        long finishBaseTaskId = userLocalData.getBasetaskid();

                        // A base task id of 0 only refreshes the map.
                        if (0 == finishBaseTaskId) {

                            requestMapRefresh();
                        } else if (null != currentFragment) {

                            if (currentFragment instanceof TraceTaskDetailFragment && (((TraceTaskDetailFragment) currentFragment).getTask() != null && finishBaseTaskId == ((TraceTaskDetailFragment) currentFragment).getTask().getId())) {

                                //正在查看的任务已完成
                                ((TraceTaskDetailFragment) currentFragment).showAnswerResultDialog(true, userLocalData.getScore(), userLocalData.getAnsweruser(), false, userLocalData.getStoryId(), "finish", userLocalData.getHasStory());
                            } else {

                                if (currentFragment instanceof TasksListTraceFragment) {

                                    currentFragment.refreshData();
                                    showTipViews(userLocalData);
                                } else {

                                    showTipViews(userLocalData);
                                }
                            }

                            // 判断是否需要刷新地图
                            List<Long> finishedCons = userLocalData.getFinishedCons();
                            if (finishedCons != null && !finishedCons.isEmpty()) {
                                if (mTrip != null && mTrip.getLtWipNotLimit()) {
                                    LocationTaskBean locationTask = getCurrentLocationTaskBean();
                                    if (locationTask != null) {
                                        // 触发模式为1或2时刷新地图
                                        if (locationTask.getTriggerMode() == 1 || locationTask.getTriggerMode() == 2) {
                                            requestMapRefresh();
                                        }
                                    }
                                }
                            }
                        } else {

                            requestMapRefresh();
                            showTipViews(userLocalData);
                        }

                        break;
                    case "readstory":

                        long readStoryBaseTaskId = userLocalData.getBasetaskid();
                        if (null != currentFragment) {

                            if (currentFragment instanceof TraceTaskDetailFragment && (((TraceTaskDetailFragment) currentFragment).getTask() != null && readStoryBaseTaskId == ((TraceTaskDetailFragment) currentFragment).getTask().getId())) {

                                //正在查看的任务
                                ((TraceTaskDetailFragment) currentFragment).showAnswerResultDialog(userLocalData.getStoryId().contains("ra"), userLocalData.getScore(), userLocalData.getAnsweruser(), "INGORE".equalsIgnoreCase(userLocalData.getTaskResult()), userLocalData.getStoryId(), "readstory", userLocalData.getHasStory());
                            }
                        }

                        break;
                    case "ignore":

                        // The "ignore" case matches against getTaskId, whereas "finish" and
                        // "error" use getBasetaskid.
                        long location_taskId = userLocalData.getTaskId();

                        if (null == currentFragment) {


                            requestMapRefresh();
                            showTipViews(userLocalData);
                        } else if (currentFragment instanceof TraceTaskDetailFragment && (((TraceTaskDetailFragment) currentFragment).getTask() != null && location_taskId == ((TraceTaskDetailFragment) currentFragment).getTask().getId())) {

                            ((TraceTaskDetailFragment) currentFragment).checkIgnoreMessageAnswer(userLocalData.getHasStory());
                        } else {

                            if (currentFragment instanceof TasksListTraceFragment) {

                                currentFragment.refreshData();
                                showTipViews(userLocalData);
                            } else {

                                showTipViews(userLocalData);
                            }
                        }

                        break;

                    case "locationfinish":

                        long finishLocationTaskId = userLocalData.getLocationtaskid();
                        LocationTaskBean currentLocationBean = getCurrentLocationTaskBean();

                        // The current location is marked "finish" before its id is compared, so it
                        // is marked even when the message names another location.
                        currentLocationBean.setStatus("finish");

                        if (finishLocationTaskId == currentLocationBean.getId() && !isShowPlotDialog()) {

                            if (currentFragment instanceof TraceTaskDetailFragment) {

                                // The server is asked for the finish state of the task being
                                // viewed. Only a status of -1 closes the pages, and a missing
                                // status defaults to 1.
                                HttpRequestHelper.getInstance().getBaseTaskFinishStatus(getTrip().getId(), getMyTeam().getId(), ((TraceTaskDetailFragment) currentFragment).getTask().getId(), new ApiCallback() {
                                    @Override
                                    public void onRequest(String url, boolean isCache, boolean fromCache) {

                                    }

                                    @Override
                                    public void onError(String url, String msg, int code) {

                                        XToastUtil.showTraceTextToast(TraceActivity.this, "数据获取失败，请返回重试");
                                    }

                                    @Override
                                    public void onSuccess(String response, String url, int code) {

                                        // Empty bodies and the literal text "null" are skipped
                                        // without a toast.
                                        if (null != response && !"null".equals(response) && !"".equals(response)) {

                                            try {

                                                JSONObject object = new JSONObject(response);
                                                long status = object.optLong("status", 1L);
                                                if (status == -1L) {

                                                    // The task list is removed 500 ms after the detail
                                                    // and compass pages, which close at once.
                                                    new Handler().postDelayed(() -> requestDisappear("trace_task_list", false), 500);
                                                    requestDisappear("task_trace_detail", false);
                                                    requestDisappear("task_trace_compass", false);
                                                    requestDisappear("trace_compass_help", false);
                                                    requestMapRefresh();
                                                }
                                            } catch (JSONException ex) {

                                                ex.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onBadNetwork(String url) {

                                    }
                                });
                            } else if (currentFragment instanceof TasksListTraceFragment) {

                                // 任务列表页面不做处理
                            } else {

                                //移除所有下级点位任务页面菜单
                                new Handler().postDelayed(() -> requestDisappear("trace_task_list", false), 500);
                                requestDisappear("task_trace_detail", false);
                                requestDisappear("task_trace_compass", false);
                                requestDisappear("trace_compass_help", false);
                                requestMapRefresh();
                            }
                        }
                        break;
                }

                return true;
            }

            return true;
        } else if (message instanceof MessageTeamBean) {

            MessageTeamBean messageTeamBean = (MessageTeamBean) message;

            Log.d("onServiceMessage", "onServiceMessage: MessageTeamBean" + messageTeamBean.getActionResult());

            // Team messages for another trip are not consumed, unlike user messages.
            if (messageTeamBean.getTripid() != mTrip.getId()) {

                return false;
            }
            // An equipment message needs needShow and traceType 1. The dialog opens only when the
            // detail page shows the task named in the message. Otherwise a tip is shown.
            if (messageTeamBean.getAction() != null && messageTeamBean.getAction().equals("equip") && message.getNeedShow() && this.traceType == 1) {
                if (currentFragment instanceof TraceTaskDetailFragment) {
                    if (((TraceTaskDetailFragment) currentFragment).getTask().id == messageTeamBean.getTaskid()) {
                        setNewEquipDialog(messageTeamBean);
                    } else {
                        showTipViews(messageTeamBean);
                    }
                } else {
                    showTipViews(messageTeamBean);
                }
                return true;
            }

            //队伍成员交换装备
            if (messageTeamBean.getAction() != null && messageTeamBean.getAction().equals("equipuse") && traceType == 1) {

                syncAndShowExchangeEquipTip(messageTeamBean);
            }

            if (messageTeamBean.getAction() != null && messageTeamBean.getAction().equals("tripfinish")) {

                showTripFinishOrTripEndDialog(10000);
                return true;
            }

            // "tripend" is consumed with nothing shown.
            if (messageTeamBean.getAction() != null && messageTeamBean.getAction().equals("tripend")) {

                return true;
            }

            if (messageTeamBean.getAction() != null && messageTeamBean.getAction().equals("scorechange")) {

                showTipViews(messageTeamBean);
                return true;
            }
        }
        // Team actions not handled above are not consumed.
        return false;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The shared static fields are written under keys equal to their field names.
        outState.putParcelable("mTrip", mTrip);
        outState.putParcelable("mRankBean", mRankBean);
        outState.putParcelable("myTeam", myTeam);
        outState.putParcelable("msMyGPS", msMyGPS);
        outState.putParcelable("myTraceTeamTrip", myTraceTeamTrip);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered each time the activity becomes visible.
        registerReceiver();
    }
}
