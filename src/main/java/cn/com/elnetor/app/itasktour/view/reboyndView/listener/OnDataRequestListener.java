package cn.com.elnetor.app.itasktour.view.reboyndView.listener;

/**
 * The adapter only calls these methods. Loading data and answering with addOneMorePageData is up
 * to the implementer.
 */
public interface OnDataRequestListener {
    /**
     * 重置请求 to sub class
     */
    public void onResetDataRequest();

    /**
     * 请求更多 to sub class
     *
     * @param newpage
     * @param pagesize
     */
    public void onRequestMoreDataRequest(int newpage, int pagesize);

    /**
     * 请求完成
     *  @param hasMore 是否还有更多数据
     */

    void onDataFinished(boolean hasMore);
}
