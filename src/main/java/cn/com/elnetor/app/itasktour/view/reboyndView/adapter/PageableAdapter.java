package cn.com.elnetor.app.itasktour.view.reboyndView.adapter;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.view.reboyndView.listener.OnDataRequestListener;

import java.util.List;

/**
 * 支持上拉加载 pageable 抽象类
 */
public abstract class PageableAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    /**
     * 数据列表
     *
     * @return
     */
    public abstract List<T> getDataList();

    /**
     * 当前页
     */
    protected int mPage = 0;
    /**
     * 页面大小
     */
    protected int mPagesize = 5;
    /**
     * 是否有更多数据
     */
    protected boolean mHasMore = true;
    /**
     * Tag for the error logged when a page arrives with a null list on either side.
     */
    private static final String LOG_TAG = "PageableAdapter";
    /**
     * 数据监听
     */
    protected OnDataRequestListener mDataListener;

    /**
     * 追加一页数据
     *
     * @param list
     */
    public void addOneMorePageData(List<T> list) {
        // 处理返回值
        if (getDataList() != null && list != null) {

            // Remember where the new items start.
            int currentLastIndex = getDataList().size();
            // Add new records to data array.
            getDataList().addAll(list);

            // Check loading item status.
            if (list.size() < mPagesize) {
                // No more records.
                mHasMore = false;
                // A page shorter than mPagesize ends paging, so the listener always gets false
                // here.
                if (mDataListener != null) {
                    mDataListener.onDataFinished(false);
                }
            } else if (mDataListener != null) {

                // A full page leaves mHasMore unchanged, so a page of exactly mPagesize items
                // still reports more data.
                mDataListener.onDataFinished(mHasMore);
            }

            // Recompute the current page index.
            if ((getDataList().size() % mPagesize) == 0) {
                // mPage is the zero-based page holding the last item. With pagesize 5, a size of
                // 10 gives 1 and a size of 12 gives 2 (the next branch). mPagesize must not be 0,
                // or both branches divide by zero.
                mPage = getDataList().size() / mPagesize - 1;
            } else {
                mPage = getDataList().size() / mPagesize;
            }

            // If we have new data to append, notify / 刷新新增的内容
            if (list.size() > 0) {
                // The range starts at the old size, so only the appended rows bind. An empty page
                // notifies nothing.
                notifyItemRangeInserted(currentLastIndex, list.size());
            }

        } else {
            // With a null list on either side nothing is added, but the listener is still told
            // there is more data.
            Log.e(LOG_TAG, "dataList is empty ");
            if (mDataListener != null) {
                mDataListener.onDataFinished(true);
            }
        }
    }

    @Override
    public int getItemCount() {
        return getDataList().size();
    }

    public int getPage() {
        return mPage;
    }

    public int getPagesize() {
        return mPagesize;
    }

    public boolean isHasMore() {
        return mHasMore;
    }

    /**
     * 触发请求更多数据
     * @param isForce
     */
    public void needDataRequest(boolean isForce) {
        if (null == mDataListener)
            return;

        // itemCount is read before clear() so the removed range matches what the RecyclerView
        // showed. Unlike resetData(), mPage and mHasMore are left as they were.
        if (isForce) {
            // Reset data and notify.
            int itemCount = getDataList().size();
            getDataList().clear();
            notifyItemRangeRemoved(0, itemCount);
            // request data at first page.
            mDataListener.onResetDataRequest();
        } else {
            // Request the next page
            if (mHasMore) {
                // Asks for the page after mPage, e.g. 2 when pages 0 and 1 are loaded. Nothing is
                // sent once mHasMore is false.
                mDataListener.onRequestMoreDataRequest(mPage + 1, mPagesize);
            }
        }
    }

    /**
     * 重新设置数据
     */
    public void resetData() {
        // Reset logic fields.
        mPage = 0;
        mHasMore = true;

        // Reset data and notify
        int itemCount = getDataList().size();
        getDataList().clear();
        notifyItemRangeRemoved(0, itemCount);

        if (mDataListener != null) {
            // Request first page data.
            mDataListener.onResetDataRequest();
        }
    }

    /**
     * 设置监听
     * @param onDataRequestListener
     */
    public void setOnDataRequestListener(OnDataRequestListener onDataRequestListener) {
        this.mDataListener = onDataRequestListener;
    }

    /**
     * Takes effect on the next appended page. The value is both the end-of-data threshold and the
     * divisor for mPage.
     */
    public void setPagesize(int pagesize) {
        this.mPagesize = pagesize;
    }

    /**
     * Replaces the rows without calling the listener. list must be non-null because addAll throws
     * on null. mHasMore becomes true even if list is short.
     */
    public void resetData(List<T> list){
        // Reset logic fields.
        mPage = 0;
        mHasMore = true;

        // Reset data and notify
        getDataList().clear();
        getDataList().addAll(list);

        notifyDataSetChanged();
    }

}
