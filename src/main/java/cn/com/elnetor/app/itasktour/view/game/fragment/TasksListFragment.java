/*
 * Shows the current location's tasks as rows of three cells. It refreshes them from the server and
 * drives the story popups and the location-completion reward. getData posts a delayed request for
 * the team's task list and status, and onSuccess routes each reply by URL prefix. A list reply
 * replaces the cached and stored tasks and applies their statuses, then setTaskList moves STORY
 * tasks into plotTaskList, sorts the rest, pads them with placeholder beans to a multiple of three
 * and rebuilds the rows. When the number of status entries of type 1 or with no type equals the
 * location's task count, the location score is requested and handed to the listener.
 */
package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.event.GameNewActivity;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ViewSizeUtil;
import cn.com.elnetor.app.itasktour.view.game.ThreeTasksView;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.itasktour.view.plot.PlotBean;
import cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.itasktour.view.plot.PlotFinishOrNoPlotEvent;
import cn.com.elnetor.app.itasktour.view.plot.Story;

import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.Gson;
import com.lxj.xpopup.util.XPopupUtils;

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

import app.net.HttpRequestHelper;

public class TasksListFragment extends BaseGameFragment
{
	private LinearLayout container_layer;// 包裹内容的容器

	/**
	 * Snapshot of the current location's finished flag, taken in setParameters; the completion
	 * checks require it to be false before asking for the location score.
	 */
	private boolean isLocationFinish;
	/** 清单任务列表 */
	private List<TaskBean> tasksList;

	/**
	 * Raw idAndStatusData array from the most recent list reply.
	 */
	private JSONArray statusArry;// 任务状态数组
	/**
	 * Task id to status for status entries whose type is 1 or missing; its size is compared with
	 * hasTasks size to decide the location is complete, and it is cleared on each list reply.
	 */
	private LongSparseArray<String> finishedTaskIdMap = new LongSparseArray<>();
	private OnTaskSelectListener mListener;
	private TextView tv_tasks_list_location_name;
	/**
	 * Set by checkCurrentTask; when the next list reply lists this task's id, the task_detail view
	 * is asked to disappear, and the field is cleared once a status array has been read.
	 */
	private TaskBean mTaskBean;//记录任务进入详情页

	/**
	 * Unlocked STORY tasks that setTaskList took out of the visible list while no plot dialog was
	 * showing; created lazily, so it is null until the first list is applied.
	 */
	private List<TaskBean> plotTaskList;//待触发剧情节点
	private List<TaskBean> alreadyPlotTaskList = new LinkedList<>();//已经执行过剧情任务(弹窗后，点了自动进入下一个节点，不能把上一节点弹窗再次出来)

	/**
	 * False until the first list reply, which asks the server for a pending story via
	 * getTaskStoryGo; later replies go straight to the completion check.
	 */
	private boolean isTaskStoryGo = false;
	public TasksListFragment()
	{
		GAME_VIEW_TAG = "task_list";

	}

	public static TasksListFragment newInstance()
	{
		return new TasksListFragment();
	}

	@Override
	public void setParameters(Object... o)
	{
		// The arguments are ignored; only the location's finished state at this moment is kept.
		isLocationFinish = GameNewActivity.getCurrentLocationTaskBean().isFinished();
	}

	@Override
	public Animation appearAnimation()
	{
		return AnimationHelper.createScaleDownAnimation(300);
	}

	@Override
	public Animation disappearAnimation()
	{
		return AnimationHelper.createScaleUpAnimation(300);
	}

	@Override
	public boolean handleBack()
	{
		LocationTaskBean locationTaskBean = getCurrentLocationTask();
		// && binds tighter than ||, so back is allowed when the location is finished, or when the
		// trip allows leaving unfinished work and this user is the team leader.
		if (locationTaskBean != null && locationTaskBean.isFinished() || getTrip() != null && getMyTeam() != null && getTrip().getLtWipNotLimit() && getMyTeam().amILeader())
		{
			// For trigger mode 3 the back press is reported as not handled and the view stays.
			if (locationTaskBean != null && locationTaskBean.getTriggerMode() == 3)//轨迹位置触发的九宫格
			{
				return false;
			}
			disappear(true);
			return true;
		}
		return false;
	}
	/**
	 * 触发出一个未完成剧情点
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void plotFinishOrNoPlot(PlotFinishOrNoPlotEvent plotFinishOrNoPlotEvent)
	{
		// Only appear mode 2 events act here; setTaskList also calls this directly with mode 2.
		if(plotFinishOrNoPlotEvent.getAppearMode() == 2) {
			PlotDialogFragment plotDialogFragment = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
			//剧情弹窗未显示时才触发
			if (plotDialogFragment == null || !plotDialogFragment.isAdded() || !plotDialogFragment.isVisible()) {
				autoJumpUnlockPlotTask();
			}
		}
	}

	/**
	 * For an unfinished location with a pending plot task, it drops tasks already shown, sorts the
	 * rest and opens the first one. It records that task so it is not opened again. With nothing
	 * pending it reloads the list through getData instead.
	 */
	private void autoJumpUnlockPlotTask() {
		if (getCurrentLocationTask() != null && !getCurrentLocationTask().isFinished()) {
			if (isHasCanPlotTask()) {
				if(plotTaskList != null && plotTaskList.size() > 0) {
					Iterator<TaskBean> iterator = plotTaskList.iterator();
					while (iterator.hasNext()){
						TaskBean bean = iterator.next();
						if(alreadyPlotTaskList.contains(bean))
						{
							iterator.remove();
						}
					}
					if(plotTaskList.size()<=0)return;
					// Unlocked tasks first, then by ascending seq; e.g. {finish, seq 1} and
					// {unlock, seq 5} sort as the seq 5 task first.
					Collections.sort(plotTaskList, new Comparator<TaskBean>()
					{
						@Override
						public int compare(TaskBean arg0, TaskBean arg1)
						{
							if ("unlock".equalsIgnoreCase(arg0.status) && (!"unlock".equalsIgnoreCase(arg1.status)))
							{
								return -1;
							}
							if (!("unlock".equalsIgnoreCase(arg0.status) )&& "unlock".equalsIgnoreCase(arg1.status))
							{
								return 1;
							}
							// Both unlocked or both not: plain seq difference, so seq 2 before seq
							// 4.
							return arg0.getSeq() - arg1.getSeq();
						}
					});
					TaskBean storyTaskBean = plotTaskList.get(0);
					if(!alreadyPlotTaskList.contains(storyTaskBean))
					{
						alreadyPlotTaskList.add(storyTaskBean);
					}
					jumpAlonePlot(storyTaskBean);
				}
			} else {
				getData();
			}
		}
	}

	/**
	 * True when at least one queued plot task has a status other than finish or ingore; false for
	 * a null or empty queue.
	 */
	private boolean isHasCanPlotTask(){
		if(plotTaskList == null)return false;
		if(plotTaskList.size() == 0)return false;
		for(TaskBean taskBean : plotTaskList){
			if(!taskBean.status.equalsIgnoreCase("finish") && !taskBean.status.equalsIgnoreCase("ingore")) {
				return true;
			}
		}
		return false;
	}

	private boolean isShowPlotDialog()
	{
		// Visible means found by tag, added and visible; any missing step counts as not shown.
		PlotDialogFragment plotDialogFragment = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
		if (plotDialogFragment == null) return false;
		if (plotDialogFragment.isAdded()) {
			if (!plotDialogFragment.isVisible()) {
			        return false;
			    }
		return true;
		}else
		 return false;
	}

	/**
	 * Skips finished or ignored tasks, parses the task's storyInfo JSON with Gson and uses only
	 * the first story entry's storys and storyId; with no entries nothing is shown.
	 */
	private void jumpAlonePlot(TaskBean taskBean){
		if(taskBean.status.equalsIgnoreCase("finish") || taskBean.status.equalsIgnoreCase("ingore")) {
			return;
		}
		String storyInfo = taskBean.getStoryInfo();

		Gson gson = new Gson();
		PlotBean plotBean = gson.fromJson(storyInfo,PlotBean.class);
		List<PlotBean.Ra> ra = plotBean.getRa();
		List<Story.Storys>  storys;
		if(ra !=null && ra.size()>0) {
			storys = ra.get(0).getStorys();
			String storyId = ra.get(0).getStoryId();
			PlotDialogFragment plotDialogFragment = PlotDialogFragment.newInstance(storys, getTrip(), getMyTeam(), getCurrentLocationTask(), taskBean, storyId, 2, 1, true, mFragmentAppearListener, getParentFragmentManager());
			// Handler() binds to the calling thread's looper, so show runs after the current call
			// returns rather than inside it.
			new Handler().post(() -> {
                plotDialogFragment.show(getParentFragmentManager(), "PlotDialogFragment");
            });
		}
	}

	@Override
	public TopBarInfo getTopBarInfo()
	{
		super.getTopBarInfo();
		// Without location, trip or team the base class's bar info is returned unchanged.
		if (getCurrentLocationTask() == null || getTrip() == null || getMyTeam() == null)
		{
			return mTopBarInfo;
		}

		// Normal back only for the team leader, and only when the location is finished or the trip
		// does not limit unfinished work; otherwise the exit-style back icon is used.
		if ((getCurrentLocationTask().isFinished() || getTrip().getLtWipNotLimit()) && getMyTeam().amILeader())
		{
			mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
		}
		else
		{
			mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.EXIT_BACK;
		}
		mTopBarInfo.title = getCurrentLocationTask().getTitle();

		return mTopBarInfo;
	}

	@Override
	protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_9_smalltasks, container, false);
        // Guarded so a second init does not register twice; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
		container_layer = (LinearLayout) rootView.findViewById(R.id.container_layer);

		//加载皮肤
		SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
		View rootViewBacRl = rootView.findViewById(R.id.rootViewBacRl);
		SkinResourceLoader.setSkinBackground(rootViewBacRl, skinBean.getNineGridUi().getBacResourceImagePath());

		//这段代码是将整个LinearLayout的宽度调成固定尺寸
		int layoutWidthAndHeight =(int) (ScreenUtils.getScreenWidth() * 0.904);
		int leastWH = XPopupUtils.dp2px(getContext(), 428f);
		int mostWH  = XPopupUtils.dp2px(getContext(), 713f);
		if(layoutWidthAndHeight >= leastWH && layoutWidthAndHeight <= mostWH)
		{
			layoutWidthAndHeight = leastWH;
		}else{
			if(layoutWidthAndHeight > mostWH)
			{
				layoutWidthAndHeight = (int) (layoutWidthAndHeight * 0.6);
			}
		}
		ViewSizeUtil.setSize(rootView.findViewById(R.id.scroll_layer),layoutWidthAndHeight,0);
		ViewSizeUtil.setSize(container_layer,layoutWidthAndHeight,0);
		this.tv_tasks_list_location_name = (TextView) rootView.findViewById(R.id.tv_tasks_list_location_name);
		SkinResourceLoader.applySkinText(tv_tasks_list_location_name,SkinResourceLoader.loadSkinConfig().getNineGridUi().getLocationNameText().getTextType(),SkinResourceLoader.loadSkinConfig().getNineGridUi().getLocationNameText().getTextColor());

		// Rows already in the inflated layout get a listener that was set before the views
		// existed.
		if (mListener != null) {
			for (int i = 0; i < container_layer.getChildCount(); i++) {
				View childView = container_layer.getChildAt(i);
				if (childView instanceof ThreeTasksView) {
					ThreeTasksView tasksView = (ThreeTasksView) childView;
					tasksView.setOnTaskSelectListener(mListener);
				}
			}
		}
		return rootView;
	}

	@Override
	protected void getData()
	{
		super.getData();
		// Needs a created view, trip, location and team id, and does nothing while the fragment is
		// not showing.
		if(rootView == null || getTrip() == null || getCurrentLocationTask() ==null || getDefaultTeamId() == null)
		return;
		if(!isShowing()) return;

		// The request runs 500 ms later and re-reads the current location, which may have changed
		// meanwhile.
		rootView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				LocationTaskBean locationtask = getCurrentLocationTask();
				if (locationtask != null)
				{
					List<TaskBean> hasTasks = locationtask.hasTasks;
					if ( hasTasks == null || hasTasks.size() == 0)
					{
						// An empty in-memory list is filled from the local database before the
						// sync time is read.
						locationtask.hasTasks = DBManager.getInsatance().getAllTaskesByLocationTaskId(locationtask.getId());
					}
					// Every task of a list reply is stamped with the same updateDate, so the first
					// task's value stands for the whole list; 0 when there are no tasks.
					long lastSyncTime =0;
					if(locationtask.hasTasks != null && locationtask.hasTasks.size() > 0) {
						lastSyncTime = locationtask.hasTasks.get(0).getLtupdateDate();
					}
					// The reply comes back to onSuccess, with this fragment as the callback.
					HttpRequestHelper.getInstance().getTeamTaskListStatus(getTrip(), locationtask.getId(), getMyTeam(), lastSyncTime, TasksListFragment.this);


					// In time-race trips the location title is shown and the label sits 80dp from
					// the top instead of 30dp.
					if (getTrip().isTimeRace())
					{
						tv_tasks_list_location_name.setText(locationtask.getTitle());
						RelativeLayout.LayoutParams rl_params = (RelativeLayout.LayoutParams) tv_tasks_list_location_name.getLayoutParams();
						rl_params.topMargin = DensityUtil.dp2px(mActivity, 80);
						tv_tasks_list_location_name.setLayoutParams(rl_params);
					} else {
						RelativeLayout.LayoutParams rl_params = (RelativeLayout.LayoutParams) tv_tasks_list_location_name.getLayoutParams();
						rl_params.topMargin = DensityUtil.dp2px(mActivity, 30);
						tv_tasks_list_location_name.setLayoutParams(rl_params);
					}
				}
			}
		}, 500);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        EventBus.getDefault().unregister(this);
	}

	@Override
	public void onSuccess(String response, String httpUrl, int statusCode)
	{
		super.onSuccess(response, httpUrl, statusCode);
		// Replies are told apart by URL prefix; any other URL falls through unhandled.
		if (httpUrl.startsWith("api/mobile/base-tasks/listAndStatus"))
		{
			if (getCurrentLocationTask() == null || getTrip() == null)
			{
				return;
			}

			try
			{
				JSONObject jo = new JSONObject(response);
				// A missing code reads as -1 and matches no branch.
				int code = jo.optInt("code", -1);
				if (code == 0)// 成功
				{
					LongSparseArray<String> updateStateTaskMap = new LongSparseArray<>();
					JSONObject joLocationTask = jo.optJSONObject("data");
					if (joLocationTask != null)
					{
						JSONArray ja = joLocationTask.optJSONArray("list");// 获取任务列表信息
						if(ja != null && ja.length() > 0)
						{
							// A missing updateDate stamps 0 on every task, so the next sync sends
							// 0.
							long updateDate = joLocationTask.optLong("updateDate",0);
							List<TaskBean> tasks = new ArrayList<>();
							// 先删除本地数据库的任务信息
							DBManager.getInsatance().deleteTaskBeans(getCurrentLocationTask().hasTasks);
							for (int i = 0; i < ja.length(); i++)
							{
								JSONObject taskjo = ja.optJSONObject(i);
								// optString turns a nested arModel value into its JSON text, so
								// Gson receives a string for these fields.
								if (taskjo.has("arModel")) {
									taskjo.put("arModel", taskjo.optString("arModel"));
								}
								if (taskjo.has("newARModel")) {
									taskjo.put("newARModel", taskjo.optString("newARModel"));
								}
								TaskBean newTask = TasktourApplication.getGson().fromJson(taskjo.toString(), TaskBean.class);
								newTask.setLtupdateDate(updateDate);
								tasks.add(newTask);
							}
							// 再保存任务列表信息到本地数据库
							DBManager.getInsatance().saveTaskes(tasks);
							if (getCurrentLocationTask() != null)
							{
								getCurrentLocationTask().hasTasks = tasks;
							}
						}
						else
						{
							if (joLocationTask.has("emptyTasks"))
							{
								boolean emptyTasks = joLocationTask.optBoolean("emptyTasks");
								// An explicitly empty location clears its stored tasks and goes
								// straight to the score request, skipping status handling.
								if (emptyTasks)
								{
									DBManager.getInsatance().deleteTaskBeans(getCurrentLocationTask().hasTasks);
									HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(),getMyTeam(),getCurrentLocationTask().getId(),TasksListFragment.this);
									return;
								}
							}
						}

						statusArry = joLocationTask.optJSONArray("idAndStatusData");
						finishedTaskIdMap.clear();
						if (statusArry != null)
						{
							for (int i = 0; i < statusArry.length(); i++)
							{
								JSONObject jso = statusArry.getJSONObject(i);
								long taskId = jso.optLong("id", 0L);
								String taskStatus = jso.optString("status", "");
								int taskType=jso.optInt("type",-1);
								// Only entries with a nonzero id and a non-empty status update
								// task statuses, but any entry of type 1 or with no type counts in
								// finishedTaskIdMap.
								if (taskId != 0 && !StringUtils.isEmpty(taskStatus))
								{
									updateStateTaskMap.put(taskId, taskStatus);
								}
								if (taskType == 1 || taskType  == -1 )
								{
									finishedTaskIdMap.put(taskId, taskStatus);
								}
								//请求返回刷新了TasksListFragment界面，关闭TaskDetailsFragment界面
								if (mTaskBean != null && taskId == mTaskBean.getId())
								{
									mFragmentAppearListener.requestDisappear("task_detail", true);
								}
							}

							mTaskBean = null;
						}
						// The statuses are merged into the location's tasks and the result is laid
						// out by setTaskList.
						setTaskList(getCurrentLocationTask().getAndUpdateTaskesStatus(updateStateTaskMap));
					if(!isTaskStoryGo) {
						isTaskStoryGo =true;
						//判断有没有未完成的未触发的剧情节点
						if(!isShowPlotDialog()) {
							HttpRequestHelper.getInstance().getTaskStoryGo(getTrip().getId(), getMyTeam().getId(), this);
						}
					}
					else
					{
						///走到这里说明点位展开界面非关闭状态，则直接调请求点位完成接口
						if(getCurrentLocationTask() != null)
						{
							// Reached on later replies only; with the location not finished at
							// setup and the counts equal, the score is requested.
							if (!isLocationFinish && finishedTaskIdMap.size() == getCurrentLocationTask().hasTasks.size())
							{
								//点位完成 自动调领取点位积分接口
								HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(),getMyTeam(),getCurrentLocationTask().getId(),TasksListFragment.this);
							}
						}
					}
					}
				}
				//行程已结束
				else if (code == 10000)
				{
					// Codes 10000 and 10003 both report the trip as ended, passing the code on.
					mFragmentAppearListener.onTripFinished(10000);
				}
				//行程已结束
				else if(code == 10003)
				{
					mFragmentAppearListener.onTripFinished(10003);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else if (httpUrl.startsWith("api/mobile/location-tasks/getLocationTaskScore"))
		{
			try
			{
				JSONObject jo = new JSONObject(response);
				// Score reply: errorCode 0 carries the score as an int in message; -1 closes this
				// view only if the location is already finished.
				int errorCode = jo.optInt("errorCode");
				String finishDesc = jo.optString("finishDesc","");
				switch (errorCode)
				{
					case 0:
						int locationScore=jo.optInt("message");
						if (mListener != null)
						{
							if (StringUtils.isEmpty(finishDesc))
							{
								// An empty finishDesc falls back to the task_complete string.
								finishDesc = getString(R.string.task_complete);
							}
							mListener.onLocationFinished(getCurrentLocationTask(), finishDesc,locationScore);
							// The rows are cleared only when a listener received the result.
							container_layer.removeAllViews();
						}
						break;
                    case -1:
                        if (getCurrentLocationTask() != null)
                        {
                            if(getCurrentLocationTask().isLocationtaskFinish())
                            {
                                disappear();
                                if (mFragmentAppearListener != null)
                                {
                                    mFragmentAppearListener.requestMapRefresh();
                                }

                            }
                        }
                        break;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else if (httpUrl.startsWith("api/mobile/story/getTaskStoryGo"))
		{
			// No pending story: fall back to the same completion check as the non-story branch.
			if (response == null || "null".equals(response) || "".equals(response))
			{
				if (getCurrentLocationTask() != null)
				{
					if (!isLocationFinish && !getCurrentLocationTask().isLocationtaskFinish() && finishedTaskIdMap.size() == getCurrentLocationTask().hasTasks.size())
					{
						//点位完成 自动调领取点位积分接口
						HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(),getMyTeam(),getCurrentLocationTask().getId(),TasksListFragment.this);
					}
				}
				return;
			}
			try
			{
				JSONObject jso = new JSONObject(response);
				// A missing status reads as 1; status 0 names a task to open in the detail view.
				long status = jso.optLong("status", 1);
				if (status == 0) //有自由节点剧情
				{
					long taskId = jso.optLong("taskId", 0);//剧情进入的任务id
					// The loop variable hides the mTaskBean field, which stays unchanged; only the
					// first task with a matching id is opened.
					for (TaskBean mTaskBean : tasksList)
					{
						if (taskId == mTaskBean.getId())
						{
							mFragmentAppearListener.requestAppear("task_detail", true, false, mTaskBean);
							break;
						}
					}
				}
				else
				{
					if (getCurrentLocationTask() != null )
					{
						if (!isLocationFinish && !getCurrentLocationTask().isLocationtaskFinish() && finishedTaskIdMap.size() == getCurrentLocationTask().hasTasks.size())
						{
							//点位完成 自动调领取点位积分接口
							HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(),getMyTeam(),getCurrentLocationTask().getId(),TasksListFragment.this);
						}
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/** 设置三个清单项的子视图信息 */
	private void set3TasksView(final int i)
	{
		// Reuses row i if it exists, otherwise inflates and appends one. It fills the row with
		// tasks 3i to 3i+2, which setTaskList's padding keeps in range.
		ThreeTasksView tasksView;
		if (i < container_layer.getChildCount())
		{
			tasksView = (ThreeTasksView) container_layer.getChildAt(i);
		}
		else
		{
			tasksView = (ThreeTasksView) LayoutInflater.from(getContext()).inflate(R.layout.item_3_tasks, container_layer, false);
			container_layer.addView(tasksView);
		}
		if (getTrip() != null)
		{
			tasksView.setTimeRace(getTrip().isTimeRace());
		}
		tasksView.setTasks(tasksList.get(i * 3), tasksList.get(i * 3 + 1), tasksList.get(i * 3 + 2));
		if (mListener != null)
		{
			tasksView.setOnTaskSelectListener(mListener);
		}
	}

	/** 设置清单任务列表 */
	private void setTaskList(List<TaskBean> tasks)
	{
		// For a finished location only finished or ignored non-STORY tasks stay; the list is
		// rewritten in place.
		if (getCurrentLocationTask() != null && getCurrentLocationTask().isFinished())
		{
			List<TaskBean> list = new ArrayList<>();
			for (TaskBean task : tasks)
			{
				if (("finish".equalsIgnoreCase(task.status) || "ingore".equalsIgnoreCase(task.status)))
				{
					if (!"STORY".equals(task.type))
					{
						list.add(task);
					}
				}
			}
			tasks.clear();
			tasks.addAll(list);
		}
		else
		{
			if(plotTaskList == null)
			{
				plotTaskList = new LinkedList<>();
			}
			// For an unfinished location every STORY task leaves the list; an unlocked one is
			// queued only if not already queued or shown and no plot dialog is visible.
			Iterator<TaskBean> iterator = tasks.iterator();
			while (iterator.hasNext())
			{
				TaskBean task = iterator.next();
				if ("STORY".equals(task.type))
				{
					if("unlock".equalsIgnoreCase(task.status) && !plotTaskList.contains(task) && !alreadyPlotTaskList.contains(task))  {
						PlotDialogFragment plotDialogFragment = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
						if (plotDialogFragment == null || !plotDialogFragment.isAdded() || !plotDialogFragment.isVisible())
						{
							plotTaskList.add(task);
						}
					}
					iterator.remove();
				}
			}
		}
		// Pre-tasks first, then ascending seq, then ascending id; the id difference is cast from
		// long to int.
		Collections.sort(tasks, new Comparator<TaskBean>()
		{
			/**
			 * 前置任务优先，其余按序号和id排序
			 */
			@Override
			public int compare(TaskBean o1, TaskBean o2)
			{
				if (o1.isPreTask && !o2.isPreTask)
				{
					return -1;
				}
				if (o2.isPreTask && !o1.isPreTask)
				{
					return 1;
				}
				if (o1.getSeq() == o2.getSeq())
				{
					return (int) (o1.getId() - o2.getId());
				}
				return o1.getSeq() - o2.getSeq();
			}
		});
		// Four or five tasks get placeholders inserted at index 2 until there are six: [a,b,c,d]
		// becomes [a,b,P,P,c,d] and [a,b,c,d,e] becomes [a,b,P,c,d,e].
		while (tasks.size() > 3 && tasks.size() < 6)
		{
			tasks.add(2, new TaskBean(true));// 在第3个位置插入一个占位符
		}
		tasksList = tasks;
		// With no tasks and no pending plot, the existing rows are left as they are.
		if(tasksList.size() == 0 && isHasCanPlotTask() == false)
		{
			return;
		}
		// Pads to a multiple of three: 7 tasks get a placeholder before the last and one after
		// (9), 8 tasks get one appended, and 1 task becomes [P,a,P].
		int mod3 = tasksList.size() % 3;
		switch (mod3)
		{
		case 0:
			break;
		case 1:
			tasksList.add(tasksList.size() - 1, new TaskBean(true));
			tasksList.add(new TaskBean(true));
			break;
		case 2:
			tasksList.add(new TaskBean(true));
			break;
		}

		int pageCount = tasksList.size() / 3;
		//删除后重新添加
		container_layer.removeAllViews();
		for (int i = 0; i < pageCount; i++)
		{
			set3TasksView(i);
		}
		//多页 隐藏后面的
		if(container_layer.getChildCount() > pageCount && pageCount > 0)
		{
			for (int i = 0; i < container_layer.getChildCount(); i++)
			{
				View childView = container_layer.getChildAt(i);
				if(i < pageCount) {
					childView.setVisibility(View.VISIBLE);
				}else
				{
					childView.setVisibility(View.GONE);
				}
			}
		}
		// A pending plot task is handled the same way as a mode 2 plot event.
		if(isHasCanPlotTask() == true){
			plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(2));
		}
	}

	public void setOnTaskSelectListener(OnTaskSelectListener l)
	{
		// Stored for rows built later by set3TasksView and applied now to rows that already exist.
		mListener = l;
		if (container_layer != null)
		{
			for (int i = 0; i < container_layer.getChildCount(); i++)
			{
				View childView = container_layer.getChildAt(i);
				if (childView instanceof ThreeTasksView)
				{
					ThreeTasksView tasksView = (ThreeTasksView) childView;
					tasksView.setOnTaskSelectListener(l);
				}
			}
		}
	}
	/**
	 * 检测当前任务是否变更
	 * @param taskBean 任务信息
	 */
	public void checkCurrentTask(TaskBean taskBean)
	{
		if(taskBean != null && getTrip() != null && getDefaultTeamId() != null && getCurrentLocationTask()!=null)
		{
			//记录任务入口
			mTaskBean = taskBean;
			long lastSyncTime = mTaskBean.getLtupdateDate();
			HttpRequestHelper.getInstance().getTeamTaskListStatus(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), lastSyncTime, this);

		}
	}
}
