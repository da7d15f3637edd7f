package cn.com.elnetor.app.itasktour.view.game.listener;

/**
 * Contract the host implements so game fragments can ask to be shown, hidden or resized. Fragments
 * are named by tag string, and the trailing Object varargs pass through untyped, so sender and
 * receiving fragment must agree on their order and types.
 */
public interface OnFragmentAppearListener {
    /**
     * 请求fragment出现
     *
     * @param fragmentName                 FragmentTag
     * @param fullScreen                   是否全屏
     * @param withRecord                   是否需要记录
     * @param interactFragmentMessageCodes 交互时需要发送给交互Fragment的数据
     */
    void requestAppear(String fragmentName, boolean fullScreen, boolean withRecord, Object... interactFragmentMessageCodes);

    /**
     * 请求fragment消失
     *
     * @param fragmentName                 FragmentTag
     * @param withRecord                   是否需要记录
     * @param interactFragmentMessageCodes 交互时需要发送给交互Fragment的数据
     */
    void requestDisappear(String fragmentName, boolean withRecord, Object... interactFragmentMessageCodes);

    /**
     * 请求设置为全屏显示
     *
     * @param needToolbar 是否需要Toolbar
     */
    void onRequestFullScreenVideo(boolean needToolbar);

    /**
     * 获得当前显示的Fragment的Tag
     *
     * @return FragmentTag
     */
    String getCurrentFragmentTag();

    /**
     * 请求说明
     *
     * @param cause                        原因
     * @param interactFragmentMessageCodes 交互时需要发送给交互Fragment的数据
     */
    void onNeedHelp(int cause, Object... interactFragmentMessageCodes);

    /**
     * 是否需要恢复到主页
     */
    void requestGoBackToMainActivity();

    /**
     * 通知地图刷新
     */
    void requestMapRefresh();

    /**
     * 当任务结束时通知地图fragment
     */
    void onTripFinished(int resultCode);
    /**
     * 需要自动隐藏悬浮窗
     */
    void onRequestAutoHideDialog(String fragmentTag);

    /**
     * 请求把本地视频播放小屏幕
     */
    void onRequestSmallScreenVideo();

    /**
     * 请求刷新任务详情信息Header
     */
    void requestTopBarRefresh();
}
