package cn.com.elnetor.app.itasktour.view.game.listener;

import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;

/**
 * Location task callbacks. needHelp takes an int naming the requesting source, and
 * onDetailClicked's flag tells whether the task should end.
 */
public interface OnLocationSelectListener {
    /**
     * 需要在地图点中某个位置点并做定位操作
     * @param locationTaskBean 定位任务
     */
    void onLocationSelected(LocationTaskBean locationTaskBean);

    /**
     * 需要进入导航模式
     * @param locationTaskBean 定位任务
     */
    void onCompassClicked(LocationTaskBean locationTaskBean);

    /**
     * 需要给出location定位帮助信息
     * @param taskDescriptionFragment 来源交互
     */
    void needHelp(int taskDescriptionFragment);

    /**
     * 是否需要结束定位任务
     * @param finish 结束
     */
    void onDetailClicked(boolean finish);

    /**
     * 获取当前LocationTaskViewPager是否可见
     * @return 是否可见
     */
    boolean getLocationPagerVisibility();
}
