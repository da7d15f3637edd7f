package cn.com.elnetor.app.itasktour.view.game.listener;

import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;

/**
 * onLocationFinished carries the finished point, its finish text and the score it earned.
 */
public interface OnTaskSelectListener {
    /**
     * 具体任务被点击
     */
    void onTaskSelected(TaskBean taskBean);

    /**
     * 定位任务成功返回
     */
    void onLocationFinished(LocationTaskBean locationTaskBean, String finishDesc,int score);

}
