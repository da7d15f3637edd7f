/*
 * Lays out nine fixed task slots and fills them in order from a task list, padding 4- or 5-item
 * lists up to 6. A slot with no task gets null. A click on a filled slot sets an animation-end
 * listener on that slot. When that animation ends, OnTaskSelectListener is told and the linked
 * TaskDetailView gets the task. findTaskbyId searches the current list, padding included.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.content.Context;
import android.os.Build;
import androidx.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.util.AnimationUtil;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class SmallTasksListView extends BaseGameView {

    private SmallTaskView task1;

    private SmallTaskView task2;

    private SmallTaskView task3;

    private SmallTaskView task4;

    private SmallTaskView task5;

    private SmallTaskView task6;

    private SmallTaskView task7;

    private SmallTaskView task8;

    private SmallTaskView task9;

    private List<TaskBean> dataList;

    /**
     * Slot order task1..task9 matches dataList indices 0..8; any task after the ninth is not
     * shown.
     */
    List<SmallTaskView> viewList;

    private TaskDetailView mDetailView;

    public SmallTasksListView(Context context) {
        super(context);
        init();
    }

    public SmallTasksListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmallTasksListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SmallTasksListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    protected void init() { super.init();
        GAME_VIEW_TAG = 4;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_9_smalltasks, this);
        CommonUtil.setViewBackground(getContext(), this, R.mipmap.game_page_background);
        task1 = (SmallTaskView) findViewById(R.id.task1);
        task2 = (SmallTaskView) findViewById(R.id.task2);
        task3 = (SmallTaskView) findViewById(R.id.task3);
        task4 = (SmallTaskView) findViewById(R.id.task4);
        task5 = (SmallTaskView) findViewById(R.id.task5);
        task6 = (SmallTaskView) findViewById(R.id.task6);
        task7 = (SmallTaskView) findViewById(R.id.task7);
        task8 = (SmallTaskView) findViewById(R.id.task8);
        task9 = (SmallTaskView) findViewById(R.id.task9);
        if (viewList == null) {
            viewList = new ArrayList<>();
        }
        viewList.add(task1);
        viewList.add(task2);
        viewList.add(task3);
        viewList.add(task4);
        viewList.add(task5);
        viewList.add(task6);
        viewList.add(task7);
        viewList.add(task8);
        viewList.add(task9);
        // A listener, even an empty one, makes the view clickable, so taps on its empty areas are
        // consumed here and do not reach views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public void disappearAnimation() {
       AnimationUtil.stretchOut(this,300);
    }

    @Override
    public void appearAnimation() {
        AnimationUtil.shrinkIn(this,300);
    }

    public void setTaskList(List<TaskBean> data) {
        //疯狂添加废物任务
        while (data.size() > 3 && data.size() < 6) {
            // Inserting at index 2 repeats until the size reaches 6. For example, 4 → 5 → 6. Lists
            // of 3 or fewer, or 6 or more, are untouched. The caller's list is changed in place.
            data.add(2, new TaskBean(true));
       }
        dataList = data;
        for (int i = 0; i < viewList.size(); i++) {
            setViewTask(viewList.get(i), i);
        }
    }

    private void setViewTask(final SmallTaskView view, int position) {
        // Slots past the end of the list are given a null task.
        if (position < dataList.size()) {
            view.setTask(dataList.get(position));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // With no detail view set at click time, the click does nothing.
                    if (mDetailView != null) {
                        // Selection is deferred to the slot's animation end; the listener reads
                        // view.getTask() then rather than capturing the bean now.
                        view.setAnmiationEndListener(new cn.com.elnetor.app.itasktour.util.AnimationHelper.OnAnimationEndListener() {
                            @Override
                            public void onAnmiationEnd() {
                                if (mListener != null) {
                                    mListener.onTaskSelected(view.getTask());
                                }
                                mDetailView.setTask(view.getTask());
                            }
                        });
                    }
                }
            });
        } else {
            view.setTask(null);
        }
    }

    public void setDetailTaskView(TaskDetailView detailTaskView) {
        mDetailView = detailTaskView;
    }

    public void setOnTaskSelectListener(OnTaskSelectListener listener) {
        mListener = listener;
    }

    private OnTaskSelectListener mListener;

    public interface OnTaskSelectListener {
        void onTaskSelected(TaskBean task);
    }

    /**
     * Linear scan returning the first bean with a matching id, or null if none matches or no list
     * has been set yet.
     */
    public TaskBean findTaskbyId(long id) {
        if (dataList != null) {
            for (TaskBean bean : dataList) {
                if (id == bean.id) {
                    return bean;
                }
            }
        }
        return null;
    }
}
