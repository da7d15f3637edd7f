/*
 * Holds three task cards declared as its first children and feeds them TaskBeans. setTasks passes
 * the time-race flag and one bean to each card, then wires each card's animation-end callback so
 * that it reports that card's task to the OnTaskSelectListener. The cards are collected in
 * onFinishInflate, so the view must come from a layout that has its cards inside it.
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

/**
 * 三种事务组合的view
 */
public class ThreeTasksView extends LinearLayout {

    /**
     * Copied to each card only inside setTasks; changing it later does not affect cards that are
     * already filled.
     */
    private boolean timeRace;

    /**
     * 三个子task
     */
    private List<SmallTaskView> taskViewList;

    private OnTaskSelectListener mListener;

    public ThreeTasksView(Context context) {
        super(context);
    }

    public ThreeTasksView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThreeTasksView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ThreeTasksView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 此时，SmallTaskView已经添加到该容器中
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if(taskViewList == null){
            taskViewList = new ArrayList<>();
        }
        taskViewList.clear();
        // The first three children must be SmallTaskView instances in display order; a child of
        // any other type fails the cast.
        SmallTaskView child1 = (SmallTaskView) this.getChildAt(0);
        SmallTaskView child2 = (SmallTaskView) this.getChildAt(1);
        SmallTaskView child3 = (SmallTaskView) this.getChildAt(2);
        taskViewList.add(child1);
        taskViewList.add(child2);
        taskViewList.add(child3);
    }

    public void setOnTaskSelectListener(OnTaskSelectListener listener) {
        this.mListener = listener;
    }

    /**
     * 初始化三个TASK
     */
    public void setTasks(final TaskBean one, final TaskBean two, final TaskBean three) {
        // If onFinishInflate has not run, as for an instance built in code, there are no cards to
        // fill.
        if(taskViewList == null){
            return;
        }

        List<TaskBean> beans = new ArrayList<>();
        beans.add(one);
        beans.add(two);
        beans.add(three);

        //初始化数据
        for (int i = 0; i < taskViewList.size(); i++) {
            final SmallTaskView view = taskViewList.get(i);
            // A null bean makes setTask hide that card.
            TaskBean item = beans.get(i);
            // This is set before setTask, which reads the flag.
            view.setTimeRace(timeRace);
            view.setTask(item);
            view.setAnmiationEndListener(new AnimationHelper.OnAnimationEndListener(){
                @Override
                public void onAnmiationEnd() {
                    // mListener is read when the animation ends, so a listener set after setTasks
                    // still receives the event.
                    if(mListener != null){
                        mListener.onTaskSelected(view.getTask());
                    }
                }
            });
            view.setClickable(true);
        }

    }


    public void setTimeRace(boolean timeRace) {
        this.timeRace = timeRace;
    }
}
