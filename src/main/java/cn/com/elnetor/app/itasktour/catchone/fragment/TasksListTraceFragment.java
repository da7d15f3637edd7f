/*
 * Shows the current trace location's tasks in pages of three and plays the plots of unlocked story
 * tasks one at a time. getData and checkCurrentTask request the team's task status, and onSuccess
 * rebuilds the locally stored tasks from the reply before handing the updated list to setTaskList.
 * setTaskList moves STORY tasks into plotTaskList, pads the rest with placeholder beans and fills
 * one TraceThreeTasksView per page. Each finished plot posts a mode-2 PlotFinishOrNoPlotEvent,
 * which starts the next plot or fetches status again. When the count of finished entries reaches
 * the task count, the location score is requested and reported to the listener.
 */
package cn.com.elnetor.app.itasktour.catchone.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.DisappearFragment;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.view.game.TraceThreeTasksView;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.TopBarInfo;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.itasktour.view.plot.PlotBean;
import cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.itasktour.view.plot.PlotFinishOrNoPlotEvent;
import cn.com.elnetor.app.itasktour.view.plot.Story;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.net.HttpRequestHelper;

/**
 * 寻迹游里面任务列表，一页3个
 *
 */
public class TasksListTraceFragment extends BaseGameFragment {

    /**
     * Parent of the page views; each child is a TraceThreeTasksView that shows tasksList entries
     * pageIndex*3 to pageIndex*3+2.
     */
    private LinearLayout container_layer;
    /**
     * List last shown, padded with placeholder beans built by new TaskBean(true) so its size is a
     * multiple of three; the task-arrival story reply also searches it by id.
     */
    private List<TaskBean> tasksList;
    private OnTaskSelectListener mListener;
    private TextView tv_tasks_list_location_name;
    /**
     * Unlocked STORY tasks waiting for their plot dialog, created lazily in setTaskList;
     * autoJumpUnlockPlotTask takes from it in unlock-then-seq order.
     */
    private List<TaskBean> plotTaskList;
    /**
     * Story tasks whose plot has already been started; nothing in this class clears it, so a story
     * task is queued and shown at most once per fragment instance.
     */
    private List<TaskBean> alreadyPlotTaskList = new LinkedList<TaskBean>();
    /**
     * Task passed to checkCurrentTask; if the next status reply lists its id, the trace task
     * detail view is closed, and the field is reset to null once the status array has been read.
     */
    private TaskBean mTaskBean;
    /**
     * 满足此地点下是否全部任务完成
     */
    private LongSparseArray<String> finishedTaskIdMap = new LongSparseArray<>();
    /**
     * Raw idAndStatusData array from the most recent listAndStatus reply.
     */
    private JSONArray statusArry;
    /**
     * Finish state read from TraceActivity in setParameters; while true, the location score is
     * never requested from this fragment.
     */
    private boolean isLocationFinish;

    /**
     * Set on the first successful status reply even when the request itself is skipped because a
     * plot dialog is visible, so the task-arrival story is asked for at most once.
     */
    private boolean isTaskStoryGo = false; // 是否请求过 任务到达剧情

    public TasksListTraceFragment() {
        GAME_VIEW_TAG = "trace_task_list";
    }

    /**
     * Requests the status list again for the current location, keyed by the bean's ltUpdateDate;
     * nothing happens unless trip, default team id and current location are all present.
     */
    public void checkCurrentTask(TaskBean bean) {
        if (bean != null && getTrip() != null && getDefaultTeamId() != null && getCurrentLocationTask() != null) {
            mTaskBean = bean;
            long ltUpdateDate = bean.getLtupdateDate();
            HttpRequestHelper.getInstance().getTeamTaskListStatus(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), ltUpdateDate, this);
        }
    }

    /**
     * Back icon is NORMAL_BACK only when the user leads the team and either the location is
     * finished or the trip has no WIP limit; for example, an unfinished location in a limited trip
     * gets EXIT_BACK even for the leader.
     */
    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        if (getCurrentLocationTask() != null && getTrip() != null && getMyTeam() != null) {
            if (!(getCurrentLocationTask().isFinished() || getTrip().getLtWipNotLimit()) || !getMyTeam().amILeader()) {
                mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.EXIT_BACK;
            } else {
                mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
            }
            mTopBarInfo.title = getCurrentLocationTask().getTitle();
            return mTopBarInfo;
        } else {
            return mTopBarInfo;
        }
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_trace_9_smalltasks, container, false);
        // Registered here and unregistered in onDestroy, so the plot and DisappearFragment
        // subscribers only fire between those two calls.
        EventBus.getDefault().register(this);
        container_layer = (LinearLayout) rootView.findViewById(R.id.container_layer);
        tv_tasks_list_location_name = (TextView) rootView.findViewById(R.id.tv_tasks_list_location_name);

        // The inflated layout can already hold page views; they get the listener now, pages built
        // later get it in set3TasksView, and setOnTaskSelectListener covers those set afterwards.
        if (mListener != null) {
            for (int i = 0; i < container_layer.getChildCount(); i++) {
                View v = container_layer.getChildAt(i);
                if (v instanceof TraceThreeTasksView) {
                    ((TraceThreeTasksView) v).setOnTaskSelectListener(mActivity, mListener);
                }
            }
        }
        return rootView;
    }

    @Override
    public Animation appearAnimation() {
        // Both transitions last 300 ms: scale down to appear, scale up to disappear.
        return AnimationHelper.createScaleDownAnimation(300);
    }

    @Override
    public Animation disappearAnimation() {
        return AnimationHelper.createScaleUpAnimation(300);
    }

    /**
     * Returns true after closing the view when the location is finished or its trigger mode is
     * anything but 3; an unfinished mode-3 location, or no location, returns false so back is left
     * unhandled here.
     */
    @Override
    public boolean handleBack() {
        if (getCurrentLocationTask() != null) {
            if (getCurrentLocationTask().isFinished()) {
                disappear();
                return true;
            } else if (getCurrentLocationTask().getTriggerMode() == 3) {
                return false;
            } else {
                disappear();
                return true;
            }
        }
        return false;
    }

    @Override
    public void setParameters(Object... data) {
        // The arguments are ignored; only the finish flag of TraceActivity's static current
        // location is captured.
        isLocationFinish = TraceActivity.getCurrentLocationTaskBean().isFinished();
    }

    @Override
    protected void getData() {
        super.getData();
        // Runs only once the view exists and the fragment is showing, so setTaskList can touch
        // container_layer when the reply arrives.
        if (rootView != null && getTrip() != null && getCurrentLocationTask() != null && getDefaultTeamId() != null && isShowing()) {
            if (getCurrentLocationTask().hasTasks == null || getCurrentLocationTask().hasTasks.size() == 0) {
                // Falls back to the locally stored tasks when the location has none in memory.
                getCurrentLocationTask().hasTasks = DBManager.getInsatance().getAllTaskesByLocationTaskId(
                        getCurrentLocationTask().getId());
            }
            long ltUpdateDate = 0;

            if (getCurrentLocationTask().hasTasks != null && getCurrentLocationTask().hasTasks.size() > 0) {
                // Every task saved from a reply carries that reply's updateDate (see onSuccess),
                // so the first task's value stands for the whole list; 0 is sent when there are no
                // tasks.
                ltUpdateDate = getCurrentLocationTask().hasTasks.get(0).getLtupdateDate();
            }

            HttpRequestHelper.getInstance().getTeamTaskListStatus(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), ltUpdateDate, this);

            // The location name label is shown only in time-race trips.
            if (getTrip().isTimeRace()) {
                tv_tasks_list_location_name.setVisibility(View.VISIBLE);
                tv_tasks_list_location_name.setText(getCurrentLocationTask().getTitle());
            } else {
                tv_tasks_list_location_name.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void plotFinishOrNoPlot(PlotFinishOrNoPlotEvent event) {
        // Only appear mode 2 is handled, and it proceeds unless a PlotDialogFragment is both added
        // and visible, the same test as isShowPlotDialog, so a showing plot is never overlapped.
        if (event.getAppearMode() == 2) {
            PlotDialogFragment plotDialogFragment = (PlotDialogFragment) getParentFragmentManager()
                    .findFragmentByTag("PlotDialogFragment");
            if (plotDialogFragment == null) {
                autoJumpUnlockPlotTask();
            } else if (plotDialogFragment.isAdded()) {
                if (!plotDialogFragment.isVisible()) {
                    autoJumpUnlockPlotTask();
                }
            } else {
                autoJumpUnlockPlotTask();
            }
        }
    }

    /**
     * Does nothing once the location is finished; otherwise it shows the next queued plot or, with
     * nothing left to play, calls getData so a fresh status reply can rebuild the list and queue.
     */
    private void autoJumpUnlockPlotTask() {
        if (getCurrentLocationTask() != null && !getCurrentLocationTask().isFinished()) {
            if (isHasCanPlotTask()) {
                if (plotTaskList != null && plotTaskList.size() > 0) {
                    Iterator<TaskBean> it = plotTaskList.iterator();
                    while (it.hasNext()) {
                        TaskBean taskBean = it.next();
                        if (alreadyPlotTaskList.contains(taskBean)) {
                            // Drops tasks whose plot was already started, so the queue only keeps
                            // new ones.
                            it.remove();
                        }
                    }
                    if (plotTaskList.size() <= 0) {
                        getData();
                        return;
                    }
                    // Unlocked tasks come first, then lower seq; for example, a locked task with
                    // seq 1 sorts after an unlocked task with seq 2.
                    Collections.sort(plotTaskList, new Comparator<TaskBean>() {
                        @Override
                        public int compare(TaskBean lhs, TaskBean rhs) {
                            if ("unlock".equalsIgnoreCase(lhs.status) && !"unlock".equalsIgnoreCase(rhs.status)) {
                                return -1;
                            } else if (!"unlock".equalsIgnoreCase(lhs.status) && "unlock".equalsIgnoreCase(rhs.status)) {
                                return 1;
                            } else {
                                return lhs.getSeq() - rhs.getSeq();
                            }
                        }
                    });
                    TaskBean taskBean = plotTaskList.get(0);
                    if (!alreadyPlotTaskList.contains(taskBean)) {
                        // Marked before the dialog shows, so the task is not replayed even if its
                        // story data turns out empty in jumpAlonePlot.
                        alreadyPlotTaskList.add(taskBean);
                    }
                    jumpAlonePlot(taskBean);
                }
            } else {
                getData();
            }
        }
    }

    private void jumpAlonePlot(TaskBean taskBean) {
        // Finished and "ingore" tasks have no plot to play.
        if (taskBean.status.equalsIgnoreCase("finish") || taskBean.status.equalsIgnoreCase("ingore")) {
            return;
        }
        String storyInfo = taskBean.getStoryInfo();
        Gson gson = new Gson();
        // storyInfo is JSON read into PlotBean; only the first entry of its ra list supplies the
        // stories and the story id.
        PlotBean bean = gson.fromJson(storyInfo, PlotBean.class);
        if (bean.getRa() == null || bean.getRa().size() <= 0) {
            return;
        }
        List<Story.Storys> stroyList = bean.getRa().get(0).getStorys();
        String key = bean.getRa().get(0).getStoryId();
        PlotDialogFragment plotDialogFragment = PlotDialogFragment.newInstance(stroyList, getTrip(), getMyTeam(),
                getCurrentLocationTask(), taskBean, key, 2, 2, true, mFragmentAppearListener,
                this.getParentFragmentManager());
        // The show is posted to the current thread's looper so it runs after the current work; the
        // tag "PlotDialogFragment" is what the visibility checks look up.
        new Handler().post(() -> {
            plotDialogFragment.show(getParentFragmentManager(), "PlotDialogFragment");
        });
    }

    /**
     * True when plotTaskList holds at least one task whose status is neither "finish" nor
     * "ingore"; null or empty gives false.
     */
    private boolean isHasCanPlotTask() {
        boolean flag = false;
        if (plotTaskList == null) {
            return false;
        }
        if (plotTaskList.size() == 0) {
            return false;
        } else {
            for (TaskBean taskBean : plotTaskList) {
                if (taskBean.status.equalsIgnoreCase("finish") || taskBean.status.equalsIgnoreCase("ingore")) {

                } else {
                    flag = true;
                    break;
                }
            }
            if (flag == true) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 如果只有小于3个任务，加一个占位空白，但是不显示， 方便任务个数%3的取模，添加空白处理
     */
    private void setTaskList(List<TaskBean> taskList) {
        // For a finished location only finished or "ingore" tasks are kept, and story tasks are
        // dropped from the pages.
        if (getCurrentLocationTask() != null && getCurrentLocationTask().isFinished()) {
            List<TaskBean> list = new ArrayList<TaskBean>();
            for (TaskBean taskBean : taskList) {
                if (("finish".equalsIgnoreCase(taskBean.status) || "ingore".equalsIgnoreCase(taskBean.status))
                        && !"STORY".equals(taskBean.type)) {
                    list.add(taskBean);
                }
            }
            taskList.clear();
            taskList.addAll(list);
        } else {
            if (plotTaskList == null) {
                plotTaskList = new LinkedList<TaskBean>();
            }
            Iterator<TaskBean> it = taskList.iterator();
            while (it.hasNext()) {
                TaskBean taskBean = it.next();
                if ("STORY".equals(taskBean.type)) {
                    // An unlocked story task not yet queued or played is queued unless a plot
                    // dialog is currently visible; in that case a later status reply can queue it.
                    if ("unlock".equalsIgnoreCase(taskBean.status) && !plotTaskList.contains(taskBean)
                            && !alreadyPlotTaskList.contains(taskBean)) {
                        PlotDialogFragment plotDialogFragment = (PlotDialogFragment) getParentFragmentManager()
                                .findFragmentByTag("PlotDialogFragment");
                        if (plotDialogFragment == null) {
                            plotTaskList.add(taskBean);
                        } else if (plotDialogFragment.isAdded()) {
                            if (!plotDialogFragment.isVisible()) {
                                plotTaskList.add(taskBean);
                            }
                        } else {
                            plotTaskList.add(taskBean);
                        }
                    }
                    // Every STORY task leaves the page list whether or not it was queued.
                    it.remove();
                }
            }
        }

        // Pre-tasks come first, then ascending seq, with equal seq ordered by id.
        Collections.sort(taskList, new Comparator<TaskBean>() {
            @Override
            public int compare(TaskBean lhs, TaskBean rhs) {
                if (lhs.isPreTask != rhs.isPreTask) {
                    return lhs.isPreTask ? -1 : 1;
                }
                if (lhs.getSeq() == rhs.getSeq()) {
                    return (int) (lhs.getId() - rhs.getId());
                } else {
                    return lhs.getSeq() - rhs.getSeq();
                }
            }
        });

        // 小于3个的时候，只显示1页，大于3个的，补齐到大于等于6个(2页)
        while (taskList.size() > 3 && taskList.size() < 6) {
            // Pads 4 or 5 tasks to 6 by inserting at index 2; for example [a,b,c,d] becomes
            // [a,b,X,X,c,d], giving pages [a,b,X] and [X,c,d].
            taskList.add(2, new TaskBean(true));
        }

        tasksList = taskList;
        // With no tasks and nothing to play, the existing page views are left as they were.
        if (tasksList.size() == 0 && isHasCanPlotTask() == false) {
            return;
        }
        // Remainder 1 inserts a blank before the last task and one after it, so [a] becomes
        // [X,a,X] and seven tasks end as [1..6,X,7,X]; remainder 2 appends one blank, so eight
        // becomes nine.
        switch (tasksList.size() % 3) {
            case 1: {
                tasksList.add(tasksList.size() - 1, new TaskBean(true));
                tasksList.add(new TaskBean(true));
            }
            break;

            case 2: {
                tasksList.add(new TaskBean(true));
            }
            break;
        }
        // 每页最多显示三个，计算有几页
        int pageNum = tasksList.size() / 3;

        // Because every view is removed here, set3TasksView inflates a fresh page for each index.
        container_layer.removeAllViews();

        for (int i = 0; i < pageNum; i++) {
            set3TasksView(i);
        }
        if (container_layer.getChildCount() > pageNum && pageNum > 0) {// 是否有多余的空白布局
            for (int i = 0; i < container_layer.getChildCount(); i++) {
                View childView = container_layer.getChildAt(i);
                if (i < pageNum) {
                    childView.setVisibility(View.VISIBLE);
                } else {
                    childView.setVisibility(View.GONE);
                }
            }
        }
        // After the pages are rebuilt, the same event path starts the next queued plot.
        if (isHasCanPlotTask()) {
            plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(2));
        }
    }

    /**
     * Reuses the child at pageIndex when present or inflates and appends one; for example page 1
     * reads tasksList entries 3, 4 and 5, which the padding in setTaskList guarantees exist.
     */
    private void set3TasksView(int pageIndex) {
        TraceThreeTasksView threeTasks;
        if (pageIndex < container_layer.getChildCount()) {
            threeTasks = (TraceThreeTasksView) container_layer.getChildAt(pageIndex);
        } else {
            threeTasks = (TraceThreeTasksView) LayoutInflater.from(getContext())
                    .inflate(R.layout.trace_item_3_tasks, null);
            container_layer.addView(threeTasks);
        }
        if (getTrip() != null) {
            threeTasks.setTimeRace(getTrip().isTimeRace());
        }
        threeTasks.setTasks(tasksList.get(pageIndex * 3), tasksList.get(pageIndex * 3 + 1),
                tasksList.get(pageIndex * 3 + 2));
        if (mListener != null) {
            threeTasks.setOnTaskSelectListener(mActivity, mListener);
        }
    }

    public static TasksListTraceFragment newInstance() {
        TasksListTraceFragment fragment = new TasksListTraceFragment();
        return fragment;
    }

    /**
     * Stores the listener and applies it to the pages already built, if the view exists.
     */
    public void setOnTaskSelectListener(OnTaskSelectListener listener) {
        mListener = listener;
        if (container_layer != null) {
            for (int i = 0; i < container_layer.getChildCount(); i++) {
                View v = container_layer.getChildAt(i);
                if (v instanceof TraceThreeTasksView) {
                    ((TraceThreeTasksView) v).setOnTaskSelectListener(mActivity, mListener);
                }
            }
        }
    }

    @Override
    public void onSuccess(String data, String apiName, int code) {
        super.onSuccess(data, apiName, code);
        // Task-arrival story reply: an empty or "null" body goes straight to the location score
        // check.
        if (apiName.startsWith("api/mobile/story/getTaskStoryGo")) {
            if (data == null || "null".equals(data) || "".equals(data)) {
                // Score check used in three places: the location was unfinished in setParameters
                // and the finished entries equal the location's task count; for example, three
                // tasks and three type-1 entries request the score.
                if (getCurrentLocationTask() != null &&
                        !isLocationFinish &&
                        finishedTaskIdMap.size() == getCurrentLocationTask().hasTasks.size()) {
                    HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(),
                            this);
                }
            } else {
                try {
                    JSONObject taskStoryObj = new JSONObject(data);
                    // A missing status counts as 1; only 0 opens the matching task's detail view
                    // and returns without the score check.
                    long status = taskStoryObj.optLong("status", 1);

                    if (status == 0) {
                        long taskId = taskStoryObj.optLong("taskId", 0);
                        for (TaskBean taskBean : tasksList) {
                            if (taskId == taskBean.getId()) {
                                mFragmentAppearListener.requestAppear("task_trace_detail", true, false, taskBean);
                                break;
                            }
                        }
                        return;
                    }
                    if (getCurrentLocationTask() != null &&
                            !isLocationFinish &&
                            finishedTaskIdMap.size() == getCurrentLocationTask().hasTasks.size()) {
                        HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(),
                                this);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else if (apiName.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
            try {
                // Score reply: errorCode 0, also the value when the key is missing, reports
                // completion with the finish text (the task_complete string when blank) and the
                // message number, then clears the pages, but only when a listener is set.
                JSONObject obj = new JSONObject(data);
                int errorCode = obj.optInt("errorCode");
                String finishDesc = obj.optString("finishDesc", "");
                if (errorCode == 0) {
                    int msg = obj.optInt("message");
                    if (mListener != null) {
                        if (StringUtils.isEmpty(finishDesc)) {
                            finishDesc = getString(R.string.task_complete);
                        }
                        mListener.onLocationFinished(getCurrentLocationTask(), finishDesc, msg);
                        container_layer.removeAllViews();
                    }
                } else if (errorCode == -1) {
                    // errorCode -1 closes this view and refreshes the map, but only if the
                    // location is already marked finished.
                    if (getCurrentLocationTask() != null && getCurrentLocationTask().isLocationtaskFinish()) {
                        disappear();
                        if (mFragmentAppearListener != null) {
                            mFragmentAppearListener.requestMapRefresh();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (apiName.startsWith("api/mobile/base-tasks/listAndStatus")) {
            try {
                if (getCurrentLocationTask() == null || getTrip() == null) {
                    return;
                }
                JSONObject taskJson = new JSONObject(data);
                // A missing code reads as -1 and matches none of the handled codes.
                int code1 = taskJson.optInt("code", -1);
                if (code1 == 0) {// 正常返回
                    LongSparseArray<String> taskIdAndStatus = new LongSparseArray<>(); // 所有任务ID和状态
                    // 存放在此任务下所有任务的status
                    JSONObject dataObj = taskJson.optJSONObject("data");
                    if (dataObj != null) {
                        JSONArray jsonArray = dataObj.optJSONArray("list");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject obj;
                            long ltUpdateDate = dataObj.optLong("updateDate", 0);
                            List<TaskBean> taskList = new ArrayList<>();
                            //清空对应位置的任务
                            DBManager.getInsatance().deleteTaskBeans(getCurrentLocationTask().hasTasks);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                obj = jsonArray.optJSONObject(i);
                                // arModel、newARModel 按字符串重新写入，再解析成 TaskBean
                                if (obj.has("arModel")) {
                                    // optString replaces the value with its text form, so a nested
                                    // object or array reaches Gson as a string.
                                    obj.put("arModel", obj.optString("arModel"));
                                }
                                if (obj.has("newARModel")) {
                                    obj.put("newARModel", obj.optString("newARModel"));
                                }
                                TaskBean taskBean = TasktourApplication.getGson().fromJson(obj.toString(), TaskBean.class);
                                // Every task gets the list-level updateDate, the value getData
                                // later sends back.
                                taskBean.setLtupdateDate(ltUpdateDate);//设定ltupdateDate为外面所设置的
                                taskList.add(taskBean);
                            }
                            //重新保存任务，覆盖本地的任务
                            DBManager.getInsatance().saveTaskes(taskList);
                            if (getCurrentLocationTask() != null) {//给对应的地点添加任务列表
                                getCurrentLocationTask().hasTasks = taskList;
                            }
                        } else if (dataObj.has("emptyTasks") && dataObj.optBoolean("emptyTasks")) {
                            // 当前地点下没有任务，清空本地
                            DBManager.getInsatance().deleteTaskBeans(getCurrentLocationTask().hasTasks);
                            getCurrentLocationTask().hasTasks = new ArrayList<TaskBean>();
                            tasksList = new ArrayList<TaskBean>();
                            container_layer.removeAllViews();
                            HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(),
                                    this);
                            return;
                        }
                        statusArry = dataObj.optJSONArray("idAndStatusData");
                        finishedTaskIdMap.clear();
                        if (statusArry != null) {//不为空则遍历
                            for (int index = 0; index < statusArry.length(); index++) {
                                JSONObject jsonObject = statusArry.getJSONObject(index);
                                long taskId = jsonObject.optLong("id", 0);
                                String status = jsonObject.optString("status", "");
                                int type = jsonObject.optInt("type", -1);
                                // Entries with id 0 or an empty status stay out of the status map
                                // used to update tasks.
                                if (taskId != 0 && !StringUtils.isEmpty(status)) {//id不为0且状态不为空
                                    taskIdAndStatus.put(taskId, status);
                                }
                                // Type 1 or a missing type counts toward completion regardless of
                                // the id test above; repeated ids collapse to one key.
                                if (type == 1 || type == -1) {
                                    finishedTaskIdMap.put(taskId, status);
                                }
                                //寻找任务列表中对应的任务
                                if (mTaskBean != null && taskId == mTaskBean.getId()) {
                                    //关闭对应的任务详情
                                    mFragmentAppearListener.requestDisappear("task_trace_detail", true);
                                }

                            }
                            mTaskBean = null;
                        }
                        // The location's tasks get the new statuses, and the returned list is what
                        // setTaskList filters and pages.
                        List<TaskBean> needReshowTaskList = getCurrentLocationTask().getAndUpdateTaskesStatus(taskIdAndStatus); // 更新最新的task状态
                        setTaskList(needReshowTaskList);// 重新设置任务
                        // On the first reply the arrival-story request replaces the score check,
                        // which runs when that story reply arrives; if a plot is visible, neither
                        // happens on this reply.
                        if (!isTaskStoryGo) {// 如果没有请求过 任务到达剧情，首次请求一次
                            isTaskStoryGo = true;
                            // 防止多次请求
                            if (!isShowPlotDialog()) {
                                // 任务到达剧情
                                HttpRequestHelper.getInstance().getTaskStoryGo(getTrip().getId(), getMyTeam().getId(), this);
                            }
                            return;
                        }
                        if (getCurrentLocationTask() != null &&
                                !isLocationFinish &&
                                finishedTaskIdMap.size() == getCurrentLocationTask().hasTasks.size()) {
                            HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(),
                                    this);
                        }
                    }
                } else if (code1 == 10000) {
                    // Codes 10000 and 10003 are passed unchanged to onTripFinished.
                    mFragmentAppearListener.onTripFinished(10000);
                } else if (code1 == 10003) {
                    mFragmentAppearListener.onTripFinished(10003);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when a fragment tagged "PlotDialogFragment" is found, added and visible.
     */
    private boolean isShowPlotDialog() {
        PlotDialogFragment plotDialogFragment = (PlotDialogFragment) getParentFragmentManager()
                .findFragmentByTag("PlotDialogFragment");
        if (plotDialogFragment == null) {
            return false;
        } else {
            if (plotDialogFragment.isAdded()) {
                if (!plotDialogFragment.isVisible()) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(DisappearFragment event) {
        // Any DisappearFragment event on the bus makes the host activity run its back-press
        // handling on the main thread.
        mActivity.onBackPressed();
    }

}
