/*
 * Runs a keyword search that a subclass defines in doSearchImpl and delivers the result list to a
 * listener. init must run before startSearch, because it stores the parameters, creates the result
 * holder and wraps the listener in a weak reference. startSearch announces the search, then runs
 * doSearchImpl on the thread pool or on the calling thread, as shouldSearchInWorkThread decides.
 * publishResults then fills the shared SearchResult and notifies completion. syncSearch skips both
 * notifications and just returns the list.
 */
package com.alibaba.mobileim.search;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseSearchTask {
    private WeakReference<ISearchTaskNotify> notify;
    private SearchParam searchParam;
    private SearchResult searchResult;
    private String currentUserid;
    /**
     * Bound to the main looper, so results computed on a worker are published on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public void init(SearchParam searchParam, ISearchTaskNotify notify, String currentUserid) {
        this.notify = new WeakReference<ISearchTaskNotify>(notify);
        this.searchParam = searchParam;
        this.searchResult = new SearchResult();
        this.currentUserid = currentUserid;
    }

    public final void startSearch() {
        ISearchTaskNotify notify = getNotify();
        if (notify != null) {
            notify.onSearchBegin(searchParam);
        }
        if (shouldSearchInWorkThread()) {
            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

                @Override
                public void run() {
                    // Only the finished list crosses back to the main thread through the handler.
                    final List<Object> resultContent = doSearchImpl();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            publishResults(resultContent);
                        }
                    });

                }
            },true);
        }else {
            List<Object> resultContent = doSearchImpl();
            publishResults(resultContent);
        }
    }

    public final List<Object> syncSearch() {
        return doSearchImpl();
    }

    public abstract List<Object> doSearchImpl();

    /**
     * The one SearchResult created in init is reused and overwritten on every publish.
     */
    private void publishResults(List<Object> result) {
        searchResult.setResult(result);
        searchResult.setSearchParam(searchParam);
        ISearchTaskNotify notify = getNotify();
        if (notify != null) {
            notify.onSearchCompleted(searchResult);
        }
    }

    private ISearchTaskNotify getNotify() {
        // This is null before init or once the listener has been collected; callers then skip
        // notifying it.
        return notify != null ? notify.get() : null;
    }

    public SearchParam getSearchParam() {
        return searchParam;
    }

    public interface ISearchTaskNotify {
        public void onSearchBegin(SearchParam searchParam);

        public void onSearchCompleted(SearchResult searchResult);
    }

    protected String getCurrentUserid() {
        return currentUserid;
    }

    /**
     * A subclass returns false to search synchronously, in which case onSearchCompleted fires
     * before startSearch returns.
     */
    protected boolean shouldSearchInWorkThread() {
        return true;
    };
}
