/*
 * Shows the sub-tasks of the current location task as rows of three, keeps them in step with the
 * server, and drives story ("STORY") tasks and location scoring. getData fills the location's task
 * list from DBManager when it is empty and requests listAndStatus. onSuccess for that URL replaces
 * the cached tasks, builds id→status maps, updates the task statuses and hands them to
 * setTaskList, which filters, sorts, pads and rebuilds the rows. The first successful list
 * response asks getTaskStoryGo. Later responses, or a story-go reply with no guidance, request the
 * location score once every counted task has a status, and the score reply reports completion to
 * mListener. Unlocked story tasks wait in plotTaskList and are shown one at a time in a
 * PlotDialogFragment; a PlotFinishOrNoPlotEvent with mode 2 resumes that queue, or refreshes the
 * list when the queue is done.
 */
package cn.com.elnetor.app.itasktour.cathchmore.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.DisappearFragment;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.view.game.TraceThreeTasksView;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.TopBarInfo;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.itasktour.view.plot.PlotBean;
import cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.itasktour.view.plot.PlotFinishOrNoPlotEvent;
import cn.com.elnetor.app.itasktour.view.plot.Story;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import app.net.HttpRequestHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrabTasksListTraceFragment extends BaseGameFragment {


    /**
     * 任务列表数据
     */
    private List<TaskBean> tasksList;

    /**
     * Holds one TraceThreeTasksView per row; setTaskList empties and refills it on every list
     * update.
     */
    private LinearLayout container_layer;
    /**
     * Shows the location title, but only for time-race trips; getData sets its visibility.
     */
    private TextView tv_tasks_list_location_name;

    /**
     * Pushed into every row so task taps reach the host, and also told when the location is
     * finished with its score.
     */
    private OnTaskSelectListener mListener;
    /**
     * 点位任务完成情况(status，finish或则ingore)
     */
    private JSONArray statusArry;
    /**
     * Read once in setParameters; while true, no location-score request is ever sent from this
     * fragment.
     */
    private boolean isLocationFinish;
    /**
     * 任务Id和状态的map
     */
    private LongSparseArray<String> finishedTaskIdMap;

    /**
     * 是否已经任务引导请求
     */
    private boolean isTaskStoryGo=false;

    /**
     * Stays null until setTaskList runs for an unfinished location, and isHasCanPlotTask treats
     * null the same as empty.
     */
    private List<TaskBean> plotTaskList;//列表中可剧情的任务
    /**
     * Tasks already chosen for display are added here and are never removed anywhere in this
     * class, so a task matched here by equals is not queued or chosen again by this instance.
     */
    private List<TaskBean> alreadyPlotTaskList = new LinkedList<>();//列表中已经剧情的任务

    /**
     * The map is created here rather than in init so onSuccess can clear it even before any view
     * exists.
     */
    public GrabTasksListTraceFragment() {
        GAME_VIEW_TAG = "grab_trace_task_list";
        finishedTaskIdMap=new LongSparseArray<>();
    }

    @Override
    public void setParameters(final Object... params) {
        // The params are ignored; the finished flag comes from the location task held by
        // GrabTraceActivity.
        isLocationFinish=GrabTraceActivity.getCurrentLocationTaskBean().isFinished();
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // EventBus registration here is paired with unregistration in onDestroy, so
        // DisappearFragment and PlotFinishOrNoPlotEvent are only delivered between the two.
        rootView = inflater.inflate(R.layout.fragment_trace_9_smalltasks, container, false);
        EventBus.getDefault().register(this);
        container_layer = (LinearLayout) rootView.findViewById(R.id.container_layer);
        tv_tasks_list_location_name = (TextView) rootView.findViewById(R.id.tv_tasks_list_location_name);



        // A listener set before the view existed is applied here to any rows already in the
        // layout; rows built later get it in set3TasksView.
        if (mListener != null) {
            for (int i = 0; i < container_layer.getChildCount(); i++) {
                View child = container_layer.getChildAt(i);
                if (child instanceof TraceThreeTasksView) {
                    ((TraceThreeTasksView) child).setOnTaskSelectListener(mActivity, mListener);
                }
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Animation appearAnimation() {
        // Grows or shrinks over 300 ms.
        return AnimationHelper.createScaleDownAnimation(300);
    }

    @Override
    public Animation disappearAnimation() {
        return AnimationHelper.createScaleUpAnimation(300);
    }

    @Override
    protected void getData() {
        super.getData();
        // Each of these is dereferenced below, and a hidden fragment should not start a request,
        // so the method does nothing until all of them are ready.
        if (rootView == null || getTrip() == null || getCurrentLocationTask() == null || getDefaultTeamId() == null || !isShowing()) {
            return;
        }


        // If the in-memory list is empty, the tasks cached in the database for this location are
        // used, so that an update date can be sent with the request.
        if(getCurrentLocationTask().hasTasks==null||getCurrentLocationTask().hasTasks.size()==0) {
            List<TaskBean> alltasks=DBManager.getInsatance().getAllTaskesByLocationTaskId(getCurrentLocationTask().getId());
            getCurrentLocationTask().hasTasks=alltasks;
        }
        long ltupdateTime=0;
        //获取点位任务
        if(getCurrentLocationTask().hasTasks!=null&&getCurrentLocationTask().hasTasks.size()>0){
            // Every task from one list response is stamped with the same updateDate in onSuccess,
            // so the first task's value stands for the whole list; it stays 0 when nothing is
            // cached.
            ltupdateTime=getCurrentLocationTask().hasTasks.get(0).getLtupdateDate();
        }
        // The reply arrives in onSuccess under the listAndStatus URL, or in onError or
        // onBadNetwork on failure.
        HttpRequestHelper.getInstance().getTeamTaskListStatus(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), ltupdateTime, this);


        if (getTrip().isTimeRace()) {
            tv_tasks_list_location_name.setVisibility(View.VISIBLE);
            tv_tasks_list_location_name.setText(getCurrentLocationTask().getTitle());
        } else {
            tv_tasks_list_location_name.setVisibility(View.GONE);
        }


    }

    @Override
    public TopBarInfo getTopBarInfo() {
        // The normal back icon is used only when the team leader is viewing a location that is
        // finished or has no work-in-progress limit; every other case gets the exit icon.
        super.getTopBarInfo();
        if (getCurrentLocationTask() != null && getTrip() != null && getMyTeam() != null) {
            if ((getCurrentLocationTask().isFinished() || getTrip().getLtWipNotLimit()) && getMyTeam().amILeader()) {
                mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
            } else {
                mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.EXIT_BACK;
            }
            mTopBarInfo.title = getCurrentLocationTask().getTitle();
        }
        return mTopBarInfo;
    }

    /**
     * Safe to call before init: the listener is stored and init applies it, while rows that
     * already exist get it right away.
     */
    public void setOnTaskSelectListener(OnTaskSelectListener listener) {
        mListener = listener;
        if (container_layer != null) {
            for (int i = 0; i < container_layer.getChildCount(); i++) {
                View child = container_layer.getChildAt(i);
                if (child instanceof TraceThreeTasksView) {
                    ((TraceThreeTasksView) child).setOnTaskSelectListener(mActivity, mListener);
                }
            }
        }
    }

    @Override
    public boolean handleBack() {
        // Returning false leaves the back press unhandled. That happens for an unfinished location
        // with trigger mode 3, or when there is no current location; every other case closes this
        // layer.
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

    /**
     * 设置列表中的3个task
     *
     * @param index 布局文件index
     */
    private void set3TasksView(int index) {
        // Reuses the row at this index if it exists, or else inflates a new one and appends it.
        // This needs tasksList to hold at least index*3+3 entries; setTaskList's padding makes the
        // size a multiple of three. For example, index 1 reads tasks 3, 4 and 5.
        TraceThreeTasksView threeTaskLayout = null;
        if (index < container_layer.getChildCount()) {
            threeTaskLayout = (TraceThreeTasksView) container_layer.getChildAt(index);
        } else {
            threeTaskLayout = (TraceThreeTasksView) LayoutInflater.from(getContext()).inflate(R.layout.trace_item_3_tasks, null);
            container_layer.addView(threeTaskLayout);
        }
        //传入限时赛的标志位
        if(getTrip()!=null) {
            threeTaskLayout.setTimeRace(getTrip().isTimeRace());
        }
        threeTaskLayout.setTasks(tasksList.get(index * 3), tasksList.get(index * 3 + 1), tasksList.get(index * 3 + 2));
        if (mListener != null) {
            threeTaskLayout.setOnTaskSelectListener(mActivity, mListener);
        }
    }
    /**
     * 收到关闭通知时返回上一页
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(DisappearFragment event) {
        // Any DisappearFragment event posted on the bus closes this page through the host
        // activity's back handling, on the main thread.
        mActivity.onBackPressed();
    }

    private void setTaskList(List<TaskBean> tasks) {
        // For a finished location, only finished or ignored non-story tasks stay in the grid. The
        // list passed in is changed in place and then kept as tasksList.
        if (getCurrentLocationTask() != null && getCurrentLocationTask().isFinished()) {
            List<TaskBean> newTasks = new ArrayList<>();
            for (TaskBean task : tasks) {
                if ("finish".equalsIgnoreCase(task.status) || "ingore".equalsIgnoreCase(task.status)) {
                    if (!"STORY".equals(task.type)) {
                        newTasks.add(task);
                    }
                }
            }
            tasks.clear();
            tasks.addAll(newTasks);
        } else {
            // For an unfinished location, each unlocked story task not yet queued or shown is
            // queued, unless a plot dialog is currently visible. After that, every story task is
            // removed from the grid.
            if (plotTaskList == null) {
                plotTaskList = new LinkedList<>();
            }
            Iterator<TaskBean> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                TaskBean taskBean = iterator.next();
                if ("STORY".equals(taskBean.type) && "unlock".equalsIgnoreCase(taskBean.status) && !plotTaskList.contains(taskBean) && !alreadyPlotTaskList.contains(taskBean)) {
                    PlotDialogFragment fragment = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
                    if (fragment == null || !fragment.isAdded() || !fragment.isVisible()) {
                        plotTaskList.add(taskBean);
                    }
                }
                if ("STORY".equals(taskBean.type)) {
                    iterator.remove();
                }
            }
        }
        //任务按顺序排列
        Collections.sort(tasks, new Comparator<TaskBean>() {
            @Override
            public int compare(TaskBean o1, TaskBean o2) {
                // Pre-tasks come first, then lower seq, and equal seq falls back to id order.
                if (o1.isPreTask && !o2.isPreTask) {
                    return -1;
                }
                if (o2.isPreTask && !o1.isPreTask) {
                    return 1;
                }
                if (o1.getSeq() == o2.getSeq()) {
                    return (int) (o1.getId() - o2.getId());
                }
                return o1.getSeq() - o2.getSeq();
            }
        });
        //补齐占位任务
        while (tasks.size() > 3 && tasks.size() < 6) {
            tasks.add(2, new TaskBean(true));
        }
        tasksList = tasks;
        // With no tasks and nothing left to play, the method returns early and the existing rows
        // are left untouched.
        if (tasksList.size() == 0) {
            //目前没有可剧情的任务了
            if (!isHasCanPlotTask()) {
                return;
            }
        }
        // Pads the size to a multiple of three. With a remainder of 1, one placeholder goes before
        // the last task and one after it, so seven tasks A..G become A..F P G P, and a single task
        // A becomes P A P. With a remainder of 2, one placeholder is appended.
        switch (tasksList.size() % 3) {
            case 1:
                tasksList.add(tasksList.size() - 1, new TaskBean(true));
                tasksList.add(new TaskBean(true));
                break;
            case 2:
                tasksList.add(new TaskBean(true));
                break;
        }
        int lineCount = tasksList.size() / 3;
        //这里要重头开始设置
        //清空列表
        container_layer.removeAllViews();
        for (int i = 0; i < lineCount; i++) {
            set3TasksView(i);
        }
        // Rows beyond lineCount are hidden rather than removed, and only when at least one row is
        // needed.
        if (container_layer.getChildCount() > lineCount && lineCount > 0) {
            for (int i = 0; i < container_layer.getChildCount(); i++) {
                View child = container_layer.getChildAt(i);
                if (i < lineCount) {
                    child.setVisibility(View.VISIBLE);
                } else {
                    child.setVisibility(View.GONE);
                }
            }
        }
        // A playable queued story starts the plot flow at once, the same way a mode-2 plot event
        // would.
        if (isHasCanPlotTask()) {
            plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(2));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void plotFinishOrNoPlot(PlotFinishOrNoPlotEvent event) {
        // Only appear mode 2 is acted on. The queue moves on unless a PlotDialogFragment is both
        // added and visible, which is the same test as isShowPlotDialog.
        if (event.getAppearMode() == 2) {
            PlotDialogFragment fragment = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
            if (fragment == null) {
                autoJumpUnlockPlotTask();
            } else {
                if (fragment.isAdded()) {
                    if (!fragment.isVisible()) {
                        autoJumpUnlockPlotTask();
                    }
                } else {
                    autoJumpUnlockPlotTask();
                }
            }
        }
    }

    /**
     * 如果列表中有可剧情任务需要特殊处理
     * 列表中没有可剧情任务进行正常的刷新
     */
    private void autoJumpUnlockPlotTask() {
        // Nothing happens for a finished location or one that is not set.
        if (getCurrentLocationTask() != null && !getCurrentLocationTask().isFinished()) {
            if (isHasCanPlotTask()) {
                if (plotTaskList != null && plotTaskList.size() > 0) {
                    Iterator<TaskBean> iterator = plotTaskList.iterator();
                    while (iterator.hasNext()) {
                        TaskBean taskBean = iterator.next();
                        // Tasks that were already shown are dropped, so each queued task is shown
                        // at most once.
                        if (alreadyPlotTaskList.contains(taskBean)) {
                            iterator.remove();
                        }
                    }
                    // When every queued task has been shown, the list is refreshed instead. The
                    // refresh calls setTaskList again but cannot requeue the shown tasks, so the
                    // loop ends.
                    if (plotTaskList.size() <= 0) {
                        getData();
                        return;
                    }
                    Collections.sort(plotTaskList, new Comparator<TaskBean>() {
                        @Override
                        public int compare(TaskBean o1, TaskBean o2) {
                            // Unlocked tasks come first, then lower seq. For example, unlocked seq
                            // 5 comes before locked seq 1, and between two unlocked tasks seq 2
                            // comes before seq 4.
                            if ("unlock".equalsIgnoreCase(o1.status) && !"unlock".equalsIgnoreCase(o2.status)) {
                                return -1;
                            } else if (!"unlock".equalsIgnoreCase(o1.status) && "unlock".equalsIgnoreCase(o2.status)) {
                                return 1;
                            } else {
                                return o1.getSeq() - o2.getSeq();
                            }
                        }
                    });
                    TaskBean maxPriorityPlotTask = plotTaskList.get(0);
                    if (!alreadyPlotTaskList.contains(maxPriorityPlotTask)) {
                        // The task is marked as shown before the dialog opens, so a later event
                        // will not pick it again.
                        alreadyPlotTaskList.add(maxPriorityPlotTask);
                    }
                    jumpAlonePlot(maxPriorityPlotTask);
                }
            } else {
                // With no playable story queued, the list is refreshed as usual.
                getData();
            }
        }
    }

    /**
     * 跳转到剧情层
     */
    private void jumpAlonePlot(TaskBean maxPriorityPlotTask) {
        // Finished or ignored tasks get no dialog. The story JSON is parsed with Gson, and only
        // the first Ra entry's stories and story id are used; with no Ra entries, nothing is
        // shown.
        if (!maxPriorityPlotTask.status.equalsIgnoreCase("finish") && !maxPriorityPlotTask.status.equalsIgnoreCase("ingore")) {
            String storyInfo = maxPriorityPlotTask.getStoryInfo();
            Gson gson = new Gson();
            PlotBean plotBean = gson.fromJson(storyInfo, PlotBean.class);
            List<PlotBean.Ra> ra = plotBean.getRa();
            if (ra != null && ra.size() > 0) {
                List<Story.Storys> storys = ra.get(0).getStorys();
                String idStr = ra.get(0).getStoryId();
                PlotDialogFragment plotDialogFragment = PlotDialogFragment.newInstance(storys, getTrip(), getMyTeam(), getCurrentLocationTask(), maxPriorityPlotTask, idStr, 2, 3, true, mFragmentAppearListener, getParentFragmentManager());
                // show is posted through a Handler on the current thread's looper, so it runs
                // after the current work ends instead of during it.
                new Handler().post(() -> plotDialogFragment.show(getParentFragmentManager(), "PlotDialogFragment"));
            }
        }
    }

    /**
     * @return 当前层页面是否有可剧情的任务
     */
    private boolean isHasCanPlotTask() {
        // Returns true as soon as one queued task is neither finished nor ignored; a null or empty
        // queue gives false.
        if (plotTaskList == null) {
            return false;
        }
        if (plotTaskList.size() == 0) {
            return false;
        }
        boolean canPlot = false;
        for (TaskBean taskBean : plotTaskList) {
            if (taskBean.status.equalsIgnoreCase("finish") || taskBean.status.equalsIgnoreCase("ingore")) {

            } else {
                canPlot = true;
                break;
            }
        }
        return canPlot;
    }

    /**
     * 剧情是否可见
     *
     * @return true:可见 false：不可见
     */
    private boolean isShowPlotDialog() {
        // True only when the tagged dialog is found in the parent manager, is added and is
        // visible.
        Fragment plotDialogFragment = getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (plotDialogFragment == null) {
            return false;
        }
        if (plotDialogFragment.isAdded()) {
            if (plotDialogFragment.isVisible()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Set by checkCurrentTask. If its id comes back in the next status array, its detail page is
     * closed. It is cleared after any status array has been read.
     */
    private TaskBean mTaskBean;

    /**
     * Asks for fresh statuses, sending this task's update date; the reply is handled in onSuccess
     * like any list response.
     */
    public void checkCurrentTask(TaskBean taskBean) {
        if (taskBean != null && getTrip() != null && getDefaultTeamId() != null && getCurrentLocationTask() != null) {
            mTaskBean = taskBean;
            long ltupdateTime=taskBean.getLtupdateDate();
            HttpRequestHelper.getInstance().getTeamTaskListStatus(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), ltupdateTime, this);
        }
    }

    public static GrabTasksListTraceFragment newInstance() {
        return new GrabTasksListTraceFragment();
    }

    /**
     * 服务器返回不成功 例如 500
     *
     * @param entity   返回实体
     * @param url      网址
     * @param response 返回信息
     */
    @Override
    public void onError(String entity, String url, int response) {
        super.onError(entity, url, response);
        // Only failures of the task list request show a toast; other URLs are left to the base
        // class.
        if(url.startsWith("api/mobile/base-tasks/listAndStatus")) {
            XToastUtil.showTraceTextToast(mActivity, "服务器请求错误");
        }
    }

    @Override
    public void onBadNetwork(String url) {
        super.onBadNetwork(url);
        // As in onError, only the task list request gets a network-failure toast.
        if(url.startsWith("api/mobile/base-tasks/listAndStatus")) {
            XToastUtil.showTraceTextToast(mActivity, "网络请求失败");
        }
    }
    @Override
    public void onSuccess(String entity, String url, int response) {
        // Replies are routed by URL prefix to the story-guide, task-list or location-score
        // handling.
        super.onSuccess(entity, url, response);
        //剧情引导请求
        if (url.startsWith("api/mobile/story/getTaskStoryGo")) {
            // An empty body or the text "null" means there is no story guidance, so scoring is
            // tried instead. It is requested only when the location is unfinished and every
            // counted task has a status.
            if(entity==null||"null".equals(entity)||"".equals(entity)) {//没有剧情引导
                // 调用点位计分接口
                if (getCurrentLocationTask() != null && !isLocationFinish) {
                    if(finishedTaskIdMap.size() == getCurrentLocationTask().hasTasks.size()) {//所有的点位任务都有状态
                        HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                    }
                }

            }else {
                try {
                    JSONObject jsonObj = new JSONObject(entity);
                    // A missing status defaults to 1 and counts as "no guidance". Status 0 opens
                    // the detail page of the task in tasksList whose id matches taskId; with no
                    // match, nothing opens.
                    final long status = jsonObj.optLong("status", 1);
                    if (status == 0) {
                        long taskID = jsonObj.optLong("taskId", 0);
                        for (final TaskBean bean : tasksList) {
                            if (taskID == bean.getId()) {
                                mFragmentAppearListener.requestAppear("grab_task_trace_detail", true, false, bean);
                                break;
                            }
                        }
                    } else {//未达成剧情
                        // 调用点位计分接口
                        if (getCurrentLocationTask() != null && !isLocationFinish) {
                            if(finishedTaskIdMap.size() == getCurrentLocationTask().hasTasks.size()) {//所有的点位任务都有状态
                                HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else if (url.startsWith("api/mobile/base-tasks/listAndStatus")) {//点位任务接口信息
            try {
                // The handling below reads the location and trip, so without them a toast is shown
                // and the reply is dropped.
                if(getCurrentLocationTask()==null||getTrip()==null){
                    XToastUtil.showTraceTextToast(mActivity, "点位数据获取失败");
                    return;
                }

                JSONObject jsonObject = new JSONObject(entity);
                // A missing code becomes -1, which matches no case, so the reply is ignored.
                int code = jsonObject.optInt("code", -1);
                switch (code) {
                    case 0:
                        // This local map shadows the field. It collects every entry with a
                        // non-zero id and a non-empty status and is used to update the task
                        // statuses, while the field only counts the entries used for the scoring
                        // check.
                        LongSparseArray<String> finishedTaskIdMap = new LongSparseArray<>();
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        if (dataObj != null) {
                            JSONArray taskArray = dataObj.optJSONArray("list");

                            //检查任务数据更新
                            if (taskArray != null && taskArray.length() > 0) {
                                // This date is stamped on every task and sent back on the next
                                // request as the last known update.
                                long ltupdateDate=dataObj.optLong("updateDate",0);
                                List<TaskBean> taskes = new ArrayList<>();

                                //删除之前所有的任务
                                DBManager.getInsatance().deleteTaskBeans(getCurrentLocationTask().hasTasks);

                                for (int i = 0; i < taskArray.length(); i++) {
                                    JSONObject taskObj = taskArray.optJSONObject(i);
                                    // arModel and newARModel are rewritten as their string form,
                                    // so the JSON handed to Gson carries them as strings even when
                                    // the server sends an object or array.
                                    if (taskObj.has("arModel")) {
                                        taskObj.put("arModel", taskObj.optString("arModel"));
                                    }
                                    if (taskObj.has("newARModel")) {
                                        taskObj.put("newARModel", taskObj.optString("newARModel"));
                                    }
                                    TaskBean taskBean = TasktourApplication.getGson().fromJson(taskObj.toString(), TaskBean.class);
                                    taskBean.setLtupdateDate(ltupdateDate);
                                    taskes.add(taskBean);
                                }

                                //保存新的任务到本地
                                DBManager.getInsatance().saveTaskes(taskes);

                                //更新
                                if (getCurrentLocationTask() != null) {
                                    getCurrentLocationTask().hasTasks = taskes;
                                }

                            }else if(dataObj.has("emptyTasks")&&dataObj.optBoolean("emptyTasks",false)){//如果是没有子任务，删除点位任务，同时成功触发点位计分接口
                                //删除之前所有的任务
                                DBManager.getInsatance().deleteTaskBeans(getCurrentLocationTask().hasTasks);

                                // 调用点位计分接口
                                HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                                return;
                            }




                            statusArry = dataObj.optJSONArray("idAndStatusData");
                            this.finishedTaskIdMap.clear();
                            if (statusArry != null) {
                                //第一步获取任务状态信息
                                for (int i = 0; i < statusArry.length(); i++) {
                                    JSONObject taskObj = statusArry.getJSONObject(i);
                                    long taskId = taskObj.optLong("id", 0);
                                    String taskStatus = taskObj.optString("status", "");
                                    int taskType = taskObj.optInt("type", -1);
                                    if (taskId != 0 && !StringUtils.isEmpty(taskStatus)) {
                                        finishedTaskIdMap.put(taskId, taskStatus);
                                    }
                                    // Only entries of type 1, or with no type, are counted in the
                                    // field map that the scoring check compares against the task
                                    // count.
                                    if (taskType == 1 || taskType == -1) {
                                        this.finishedTaskIdMap.put(taskId, taskStatus);
                                    }
                                    // The detail page of the task from checkCurrentTask is closed
                                    // when its id appears in this reply.
                                    if (mTaskBean != null && taskId == mTaskBean.getId()) {
                                        mFragmentAppearListener.requestDisappear("grab_task_trace_detail", true);
                                    }
                                }
                                mTaskBean = null;
                            }
                            // The merged statuses give the task list that setTaskList filters and
                            // lays out.
                            List<TaskBean> newTasks = getCurrentLocationTask().getAndUpdateTaskesStatus(finishedTaskIdMap);
                            setTaskList(newTasks);
                            // Only the first list response of this instance asks for story
                            // guidance. The flag is set even when a visible plot dialog skips the
                            // request, so the request is not tried again.
                            if (!isTaskStoryGo) {
                                isTaskStoryGo=true;
                                if (!isShowPlotDialog()) {
                                    HttpRequestHelper.getInstance().getTaskStoryGo(getTrip().getId(), getMyTeam().getId(),this);
                                }
                            }else{
                                // 调用点位计分接口
                                if (getCurrentLocationTask() != null && !isLocationFinish) {
                                    // Scoring is requested only when every task of the location
                                    // has a counted status. For example, with five tasks, it takes
                                    // five counted entries.
                                    if(this.finishedTaskIdMap.size() == getCurrentLocationTask().hasTasks.size()) {//所有的点位任务都有状态
                                        HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                                    }
                                }
                            }
                        } else {
                            XToastUtil.showTraceTextToast(mActivity, "数据请求为空");
                        }
                        break;
                    case 10000:
                        // The codes 10000 and 10003 are passed to the host as the reason the trip
                        // ended.
                        mFragmentAppearListener.onTripFinished(10000);
                        break;
                    case 10003:
                        mFragmentAppearListener.onTripFinished(10003);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
            try {
                JSONObject dataObj = new JSONObject(entity);
                // optInt without a default gives 0 when errorCode is missing, so such a reply is
                // handled as success. The score is read from the message field.
                int errorCode = dataObj.optInt("errorCode");
                String resultString = dataObj.optString("finishDesc", "");
                switch (errorCode) {
                    case 0:
                        int score = dataObj.optInt("message");
                        if (mListener != null) {
                            // An empty finish description is replaced by the standard
                            // task-complete text. The rows are cleared only when a listener was
                            // told.
                            if (StringUtils.isEmpty(resultString)) {
                                resultString = getString(R.string.task_complete);
                            }
                            mListener.onLocationFinished(getCurrentLocationTask(), resultString, score);
                            container_layer.removeAllViews();
                        }
                        break;
                    case -1:
                        // On -1, the layer closes and the map is refreshed, but only if the
                        // location now reports itself finished.
                        if (getCurrentLocationTask() != null) {
                            if (getCurrentLocationTask().isLocationtaskFinish()) {
                                disappear();
                                if (mFragmentAppearListener != null) {
                                    mFragmentAppearListener.requestMapRefresh();
                                }
                            }
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
