/*
 * Callbacks from a trip list: a row tap outside the detail button, the detail button, the
 * navigation button, and the game being started.
 */
package cn.com.elnetor.app.itasktour.view.game.listener;

import cn.com.elnetor.app.itasktour.funbase.TripBean;

public interface OnCommonTripSelectListener {
    /**
     * 列表中的其中一个trip被点击，但是不是在列表中的详情按钮点击
     */
    void onTripSelect(TripBean trip);

    /**
     * 列表中的详情按钮被点击
     */
    void onTripDetail(TripBean trip);

    /**
     * 列表中的导航按钮被点击
     */
    void onCompassClicked(TripBean trip);

    /**
     * listFragment的启动游戏按钮被点击，并被启动游戏
     */
    void onStartGame();
}
