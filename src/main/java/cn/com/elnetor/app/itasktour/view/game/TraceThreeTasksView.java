/*
 * A row that holds three task cards and turns a card's finished click into a task-selected
 * callback. onFinishInflate collects the first three children from the inflated layout. setTasks
 * gives each card its task, the time-race flag and an end listener that reports the card's current
 * task to the OnTaskSelectListener. The flag is copied only inside setTasks, so setTimeRace must
 * come first to reach the cards. The select listener is read when a card reports, so it may be set
 * before or after setTasks.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;

import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskSelectListener;

import java.util.ArrayList;
import java.util.List;

public class TraceThreeTasksView extends LinearLayout {

    /**
     * Receives the task of whichever card finished its click handling; may be null, in which case
     * selections are dropped.
     */
    private OnTaskSelectListener mListener;
    private List<TraceSmallTaskView> taskViewList;
    private boolean timeRace;
    private Context mContext;


    public TraceThreeTasksView(Context context) {
        super(context);
    }

    public TraceThreeTasksView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TraceThreeTasksView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TraceThreeTasksView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (taskViewList == null) {
            taskViewList = new ArrayList<>();
        }
        // Clearing first keeps the list at exactly three entries.
        taskViewList.clear();
        // The layout must supply at least three children whose first three are TraceSmallTaskView;
        // otherwise the cast fails here.
        taskViewList.add((TraceSmallTaskView) getChildAt(0));
        taskViewList.add((TraceSmallTaskView) getChildAt(1));
        taskViewList.add((TraceSmallTaskView) getChildAt(2));
    }

    public void setOnTaskSelectListener(Context context, OnTaskSelectListener listener) {
        mListener = listener;
        mContext = context;
    }

    public void setTasks(TaskBean t1, TaskBean t2, TaskBean t3) {
        // The list exists only after inflation from XML, so a row built in code ignores setTasks.
        if (taskViewList == null) {
            return;
        }

        // t1, t2 and t3 map to children 0, 1 and 2; a null task hides its card through setTask.
        List<TaskBean> taskBeanList = new ArrayList<>();
        taskBeanList.add(t1);
        taskBeanList.add(t2);
        taskBeanList.add(t3);

        for (int i = 0; i < taskViewList.size(); i++) {
            final TraceSmallTaskView view = taskViewList.get(i);
            TaskBean task = taskBeanList.get(i);

            view.setTimeRace(timeRace);
            view.setTask(task);
            view.setAnmiationEndListener(new AnimationHelper.OnAnimationEndListener() {
                @Override
                public void onAnmiationEnd() {
                    if (mListener != null) {
                        // Reads the card's task when the animation ends, so it reports the task
                        // most recently set on that card.
                        mListener.onTaskSelected(view.getTask());
                    }
                }
            });
            // Makes sure taps reach the card's performClick, which drives the animation and this
            // callback.
            view.setClickable(true);
        }

    }

    public void setTimeRace(boolean timeRace) {
        this.timeRace = timeRace;
    }

}
