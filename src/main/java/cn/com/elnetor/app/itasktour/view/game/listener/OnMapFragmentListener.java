/*
 * Callbacks from the map fragment: clue changes, a permission recheck, scheduling a signal to
 * GameCenter after a duration, countdown ticks, finished pin refreshes and trip end with a result
 * code.
 */
package cn.com.elnetor.app.itasktour.view.game.listener;

public interface OnMapFragmentListener {
    /**
     * 需要去地图上找到并选中TaskBean
     */
    void onClueChange();
    /**
     * 需要再检查一次权限
     */
    void requestCheckPermission();
    /**
     * 需要主动向GameCenter发送信号
     */
    void scheduleJob(long duration);
    /**
     * 拿到主动向GameCenter发送信号的时间后，需要倒计时计时
     */
    void onTimer(long seconds);
    /**
     * 当mapPin数据刷新完成后的回调
     */
    void onRefreshDataFinished();
    /**
     * 当任务结束时通知地图fragment
     */
    void onTripFinished(int resultCode);
}
