package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.event.GameNewActivity;
import cn.com.elnetor.app.itasktour.funbase.AsideInfo;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.RefreshTaskEvent;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.dialog.AsideDialog;
import cn.com.elnetor.app.itasktour.view.game.NumbersWheelView;
import cn.com.elnetor.app.itasktour.view.game.different.RadioGridView;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.itasktour.view.plot.PlotFinishOrNoPlotEvent;
import cn.com.elnetor.app.itasktour.view.scan.ScanResultBean;
import com.lxj.xpopup.core.BasePopupView;
import java.util.List;

import app.net.HttpRequestHelper;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailFragment extends BaseGameFragment implements NumbersWheelView.OnNumberChangeListener, View.OnClickListener {

    private TaskBean mTaskBean;

    private ImageView btn_qa_answer_submit;   //答题提交按钮
    private boolean isWaitingUserAnswer = false; //是否在等待用户作答

    private OnTaskDetailListener mOnTaskDetailListener;
    private Dialog dialog;
    private boolean isSetParameters;//是够设置过参数
    private boolean isCommonTask;   //是否是常规任务
    private boolean waitingResult = false;
    private boolean preAsideshowed;
    private boolean afterAsideShowed;
    private boolean afterAsideShowedTag;
    private RadioGridView pic_selector;
    private boolean compassPressed;

    @Override
    public void onSuccess(String response, String url, int cmdTag) {
        super.onSuccess(response, url, cmdTag);
        // Each handled prefix returns at the end of its branch. Replies matching one of them never
        // clear waitingResult or restart the timer below; only answer-check replies get that far.
        if (url.startsWith("api/mobile/base-tasks/recordTips")) {
            //提示
            String message = mTaskBean.getTips();
            // The tips text is itself JSON with score, content and avatar. When it is empty, no
            // popup is shown even if the request succeeded.
            if (!StringUtils.isEmpty(message)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String data = jsonObject.optString("message");

                    JSONObject jsonObject1 = new JSONObject(message);
                    int score = jsonObject1.optInt("score");
                    String content = jsonObject1.optString("content");
                    String avatar = jsonObject1.optString("avatar");

                    //提示成功
                    if (code == 0) {
                        BasePopupView basePopupView = PopupUtils.tipConfirmDialog(getActivity(), 1, getTrip(), score, CommonUtil.getImagePath(avatar, null, -1), content);
                        TextView tv_tip_confirm = basePopupView.getPopupContentView().findViewById(R.id.tv_tip_confirm);
                        tv_tip_confirm.setOnClickListener(view -> onTipConfirmClick(basePopupView, view));
                        TextView tv_tip_cancel = basePopupView.getPopupContentView().findViewById(R.id.tv_tip_cancel);
                        tv_tip_cancel.setOnClickListener(view -> onTipCancelClick(basePopupView, view));
                    } else if (code == 200 || code == -100) {
                        PopupUtils.tipContentDialog(getActivity(), 1, getTrip(), CommonUtil.getImagePath(avatar, null, -1), content);
                    } else {
                        ToastUtil.showToast(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return;
        } else if (url.startsWith("api/mobile/base-task-finishstatus")) {
            // An empty body, or the literal text "null", leaves nothing to act on.
            if (response == null || "null".equals(response) || "".equals(response)) {
                return;
            }
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                // 0: 播放剧情 1: 重新获取当前任务 -1: 显示侧写
                long appearMode = jsonObject.optLong("status", 1L);
                if (appearMode == 0L) {
                    String storyId = jsonObject.optString("storyId", "");
                    checkPlotInfo(true, storyId);
                } else if (appearMode == 1L) {
                    HttpRequestHelper.getInstance().getCurrentTask(getTrip().getId(), getMyTeam().getId(), this);
                } else if (appearMode == -1L) {
                    // Any dialog still showing is closed first, so the dialog field holds at most
                    // one open dialog.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    List<AsideInfo> mAsideInfoList = mTaskBean.getAsideInfos();
                    // The aside dialog opens at most once per task. preAsideshowed is set when the
                    // dialog is dismissed and cleared again in setParameters. Tasks whose status
                    // is ingore or finish never show it.
                    if (mTaskBean != null && !mAsideInfoList.isEmpty() && !preAsideshowed && !mTaskBean.status.equalsIgnoreCase("ingore") && !mTaskBean.status.equalsIgnoreCase("finish")) {
                        AsideDialog asideDialog = new AsideDialog(getContext(), getTrip() != null ? getTrip().getMyTripModelId() : 0L);
                        asideDialog.setAsideData(mAsideInfoList);
                        asideDialog.show();
                        asideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // For IB tasks, beacon setup waits until the aside dialog has been
                                // closed.
                                if ("IB".equals(mTaskBean.type)) {
                                    initIbeacon();
                                }
                                preAsideshowed = true;
                            }
                        });

                        dialog = asideDialog;
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        } else if (url.startsWith("api/mobile/story/getTaskStoryGo")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Any status other than 0 is handled like a finished plot with appear mode 1, and
                // so is a reply that fails to parse. The flow moves on instead of stalling.
                long code = jsonObject.optLong("status", 1L);
                if (code == 0L) {
                    String storyId = jsonObject.optString("storyId", "");
                    checkPlotInfo(true, storyId);
                } else {
                    plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
                }
            } catch (JSONException e) {
                plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
            }
            return;
        } else if (url.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int errorCode = jsonObject.optInt("errorCode");
                if (errorCode == 0) {
                    disappear();
                    if (mFragmentAppearListener != null) {
                        mFragmentAppearListener.requestMapRefresh();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        } else if (url.startsWith("api/mobile/base-tasks/userAnswer")) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String status = jsonObject.optString("taskResult");
                    // Every entry reporting FINISH or INGORE calls disappear, so a reply with
                    // several such entries calls it more than once.
                    if ("FINISH".equalsIgnoreCase(status) || "INGORE".equalsIgnoreCase(status)) {
                        disappear();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        waitingResult = false;


        if (mOnTaskDetailListener != null) {
            mOnTaskDetailListener.onTimerStart();
        }
        try {
            JSONObject jsonObject = new JSONObject(response);

            String storyId = jsonObject.optString("storyId");
            int score = jsonObject.optInt("score");
            String taskResult = jsonObject.optString("taskResult");
            int errorCode = jsonObject.optInt("errorCode");
            // errorCode -1 means the team was dismissed. The user is sent back to the main screen
            // before any other field is processed.
            if (errorCode == -1) {//队伍解散了
                ToastUtil.showToast(getString(R.string.team_dismiss_intrip_msg));
                mFragmentAppearListener.requestGoBackToMainActivity();
                return;
            }

            JSONArray jsonArray = jsonObject.optJSONArray("equipFromTripTeamTask");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject temp = (JSONObject) jsonArray.get(i);
                    if (temp != null) {
                        addANewEquip(TasktourApplication.getGson().fromJson(temp.toString(), MessageTeamBean.ActionBean.class));
                    }
                }
            }

            if (jsonObject.has("finishedCons")) {
                JSONArray finishedCons = jsonObject.optJSONArray("finishedCons");
                if (finishedCons != null && finishedCons.length() > 0) {
                    TripBean tripBean = getTrip();
                    // The location-task finish is scheduled only when the trip has LtWipNotLimit
                    // and the current location task uses trigger mode 1 or 2. It runs 500 ms later
                    // on this thread's looper.
                    if (tripBean != null && tripBean.getLtWipNotLimit()) {
                        LocationTaskBean currentLocationTask = getCurrentLocationTask();
                        if (currentLocationTask != null) {
                            int triggerMode = currentLocationTask.getTriggerMode();
                            if (triggerMode == 1 || triggerMode == 2) {
                                new Handler().postDelayed(this::onLocationTaskFinishDelayed, 500);
                            }
                        }
                    }
                }
            }

            // From this point a reply of overswer is handled exactly like finish.
            if ("overswer".equalsIgnoreCase(taskResult)) {
                taskResult = "finish";
            }

            // When a pre-task ends, the location task whose id matches the pre-task's location
            // task id becomes current. The following steps then use the location task this
            // pre-task belongs to.
            if (mTaskBean.isPreTask && ("finish".equalsIgnoreCase(taskResult)
                    || "ingore".equalsIgnoreCase(taskResult))) {
                List<LocationTaskBean> locationTasks = getTrip().getLocationTasks();
                if (locationTasks != null && locationTasks.size() != 0) {
                    for (LocationTaskBean task : locationTasks) {
                        if (task.getId().longValue() == mTaskBean.getMyLocationTaskId()) {
                            GameNewActivity.setCurrentLocationTask(task);
                            break;
                        }
                    }
                }
            }


            // On a wrong answer each task type clears its own input so the user can start over.
            if ("error".equalsIgnoreCase(taskResult)) { //回答错误
                if ("SELECTION".equals(mTaskBean.type)) {
                    clearDragItemList();
                }
                if ("SELECTIONQA".equals(mTaskBean.type)) {
                    resetQASelection();
                    updateQaSelectedViewList(null);
                }
                if ("DIFF".equals(mTaskBean.type) && pic_selector.getVisibility() == View.VISIBLE) {
                    pic_selector.resetAllItem();
                }
                // With an alert, the view shakes and the error result follows 200 ms later on the
                // submit button's queue. Without one, the error dialog is posted rather than run
                // in place.
                if (isShowAlert(false, storyId)) {
                    shake();
                    btn_qa_answer_submit.postDelayed(() -> onAnswerErrorShake(score, storyId), 200);
                } else {
                    new Handler().postDelayed(() -> onAnswerErrorDialog(storyId), 0);
                }
                isWaitingUserAnswer = false;
            } else if ("finish".equalsIgnoreCase(taskResult)) { //回答正确
                mTaskBean.setStatus("finish");
                if (isShowAlert(true, storyId)) {
                    UserInfoBean myInfo = UserInfoBean.getMyInfo();
                    showAnswerResultDialog(true,
                            score,
                            myInfo.firstName,
                            false,
                            storyId,
                            null, false);

                } else {
                    checkPlotInfo(true, storyId);
                }
            } else if ("overswer".equalsIgnoreCase(taskResult)) {
                //超过答题次数
                ToastUtil.showToast("已超过答题次数");
                isWaitingUserAnswer = false;
                disappear();
                mTaskBean.setStatus("finish");
            } else if ("ingore".equalsIgnoreCase(taskResult)) {//跳过
                mTaskBean.setStatus("ingore");
                String skipShowStory = mTaskBean.getSkipShowStoryId();
                // A skip story id of "-1" means no story. Any other value shows that story, as a
                // result dialog when alerts apply, and returns before the next-step handling
                // below.
                if (!"-1".equals(skipShowStory)) {
                    if (isShowAlert(true, skipShowStory)) {
                        showAnswerResultDialog(true,
                                0L,
                                UserInfoBean.getMyInfo().firstName,
                                true,
                                skipShowStory,
                                null, false);
                    } else {
                        checkPlotInfo(true, skipShowStory);
                    }
                    return;
                }
                // With no current location task, or content mode 0 or 1, the view closes. Modes 2
                // and 3 request the next base task instead. Any other mode leaves
                // isWaitingUserAnswer as it was.
                if (null == getCurrentLocationTask()) {
                    isWaitingUserAnswer = false;
                    disappear();
                } else {
                    int contentMode = getCurrentLocationTask().getContentMode();
                    if (contentMode == 0 || contentMode == 1) {
                        isWaitingUserAnswer = false;
                        disappear();
                    } else if (contentMode == 2 || contentMode == 3) {
                        isWaitingUserAnswer = false;
                        if (getTrip() == null || getMyTeam() == null) {
                            ToastUtil.showToast("获取线路信息失败，请返回重试");
                            return;
                        }
                        HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), nextTaskListener);
                    }
                }

            } else if ("trip-finish".equalsIgnoreCase(taskResult)) {
                isWaitingUserAnswer = false;
                mFragmentAppearListener.onTripFinished(10000);
            } else if ("trip-end".equalsIgnoreCase(taskResult)) {
                isWaitingUserAnswer = false;
                mFragmentAppearListener.onTripFinished(10003);
            } else if ("location_task_miss".equalsIgnoreCase(taskResult)) {
                isWaitingUserAnswer = false;
                mFragmentAppearListener.requestAppear("map", false, true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void plotFinishOrNoPlot(PlotFinishOrNoPlotEvent event) {
        // Only appear mode 1 is handled here. It follows the same path as a skipped task: a
        // pre-task refreshes the map and closes, and other tasks go by content mode.
        if (event.getAppearMode() == 1) {
            isWaitingUserAnswer = false;
            if (mFragmentAppearListener != null) {
                // With no appear listener set, nothing further happens, though isWaitingUserAnswer
                // has already been cleared.
                if (mTaskBean.getIsPreTask()) {
                    mFragmentAppearListener.requestMapRefresh();
                    disappear();
                } else if (getCurrentLocationTask() == null) {
                    ToastUtil.showToast("获取点位信息错误，请返回重试");
                } else {
                    int contentMode = getCurrentLocationTask().getContentMode();
                    if (contentMode == 0 || contentMode == 1) {
                        disappear();
                    } else if (contentMode == 2 || contentMode == 3) {
                        if (getTrip() == null || getMyTeam() == null) {
                            ToastUtil.showToast("获取线路信息失败，请返回重试");
                            return;
                        }
                        HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), nextTaskListener);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTaskEvent(RefreshTaskEvent event) {
        checkCurrentTask();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(ScanResultBean event) {
        // Only scan results tagged with this class's simple name count as an answer; others are
        // ignored here.
        if (event.getSource().equals(this.getClass().getSimpleName())) {
            checkAnswer(event.getResult(), false, getStoryIdByAnswer(event.getResult()));
        }
    }


    public void setOnTaskDetailListener(OnTaskDetailListener listener) {
        mOnTaskDetailListener = listener;
    }

    @Override
    public void setParameters(Object... objects) {
        isSetParameters = true;
        isCommonTask = false;
        compassPressed = false;
        preAsideshowed = false;
        afterAsideShowed = false;
        afterAsideShowedTag = false;
        if (objects.length > 0 && objects[0] instanceof TaskBean) {
            mTaskBean = (TaskBean) objects[0];
            isWaitingUserAnswer = false;
        }
        if (objects.length > 1 && objects[1] instanceof Boolean) {
            isCommonTask = (Boolean) objects[1];
        }
    }
}
