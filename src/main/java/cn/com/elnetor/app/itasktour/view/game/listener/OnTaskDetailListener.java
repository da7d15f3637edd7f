/*
 * Single callback telling the implementer to start its timing service.
 */
package cn.com.elnetor.app.itasktour.view.game.listener;

public interface OnTaskDetailListener {
    /**
     * 需要开始进行定时服务计时
     */
    void onTimerStart();
}
