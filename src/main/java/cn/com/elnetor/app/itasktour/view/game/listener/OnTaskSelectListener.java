package cn.com.elnetor.app.itasktour.view.game.listener;

import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;

/**
 * onLocationFinished carries the task plus a separate id string and an int task type.
 */
public interface OnTaskSelectListener {
    /**
     * 具体任务被点击
     */
    void onTaskSelected(TaskBean taskBean);

    /**
     * 定位任务成功返回
     */
    void onLocationFinished(LocationTaskBean locationTaskBean, String id,int taskType);

}
