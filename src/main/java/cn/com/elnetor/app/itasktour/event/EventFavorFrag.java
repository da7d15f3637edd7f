/*
 * Shows the user's collected trips as a paged list with pull-to-refresh, and opens a trip's detail
 * screen when one is tapped. Refresh, load-more and the error view's retry button all call
 * requestData, which asks HttpRequestHelper for the "COLLECT" trips at page mPage and names this
 * fragment as the listener. onSuccess turns the JSON array into TripBean rows, appends them and
 * moves mPage on. The failure callbacks stop the spinner and show the error state. The listeners
 * and callbacks share mPage and mCurrentCounter, which together decide the next page and whether
 * more may exist.
 */
package cn.com.elnetor.app.itasktour.event;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.adapter.HomeTripAdapter;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.fragment.BaseFragment;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;
import cn.com.elnetor.app.itasktour.view.MultiStateView;
import cn.com.elnetor.app.itasktour.view.headerandfooter.RefreshHeader4RecyclerView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventFavorFrag extends BaseFragment implements HttpRequestHelperListenr, MultiStateView.StateListener {
    private HomeTripAdapter mFriendAdapter = null;
    private int mPageSize = 10;
    /**
     * Zero-based page for the next request. Refresh resets it to 0, and it advances only after a
     * reply that holds at least one trip.
     */
    private int mPage = 0;
    /**
     * Count of trips added since the last refresh. The load-more test uses it to tell whether
     * every page so far came back full.
     */
    private int mCurrentCounter = 0;
    private LRecyclerView mRecyclerView;

    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;

    private MultiStateView multiStateView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_event_joined;
    }

    @Override
    protected void initWidget(View root) {
        mRecyclerView = (LRecyclerView) root.findViewById(R.id.lv_event);
        final LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);
        mFriendAdapter = new HomeTripAdapter(mContext);
        mRecyclerView.setRefreshHeader(new RefreshHeader4RecyclerView(mContext));
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mFriendAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setHeaderViewColor(R.color.colorAccent, R.color.main_text_gray, R.color.main_black);
        mRecyclerView.setFooterViewColor(R.color.main_black, R.color.main_green, R.color.main_black);
        mRecyclerView.setFooterViewHint("拼命加载中", "我也是有底线的", "网络不给力啊，点击再试一次吧");
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLoadMoreEnabled(true);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The counters and adapter are cleared before the request, so the reply fills an
                // empty list starting from page 0.
                mCurrentCounter = 0;
                mPage = 0;
                mFriendAdapter.clear();
                requestData();
            }
        });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // only full pages so far mean there may be more to load
                if(mCurrentCounter >= mPageSize && mCurrentCounter % mPageSize == 0) {
                    requestData();
                } else {
                    // Tracing the test: with 20 trips loaded it passes and page 2 is requested;
                    // with 15 or 0 loaded it fails, and the footer shows its no-more hint.
                    mRecyclerView.setNoMore(true);
                }
            }
        });

        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position indexes the adapter's data list directly. The chosen trip is
                // stored in the shared iTaskTourManager selectTrip field before EventDetailAty is
                // started.
                TripBean bean = (TripBean) mFriendAdapter.getDataList().get(position);
                iTaskTourManager.getInstance().selectTrip = bean;
                EventDetailAty.startEventDetailAty(mContext);
            }
        });
    }

    private void requestData() {
        // mPage is read at call time, so callers must set the counters before calling, as
        // onRefresh does.
        HttpRequestHelper.getInstance().getUserTrip("COLLECT", mPage, mPageSize, this);
    }

    @Override
    protected void initData() {
        multiStateView = (MultiStateView) findView(R.id.multiStateView);
        // 1: error view
        multiStateView
                .getView(1)
                .findViewById(R.id.retry)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestData();
                    }
                });

        // 0: content view
        ((MultiStateView) mRoot).setViewState(0);

        requestData();
    }

    @Override
    public void onStateChanged(int viewState) {
        Log.v("MSVSample", "onStateChanged; viewState: " + viewState);
    }

    @Override
    public void onStateInflated(int viewState, @NonNull View view) {
        Log.v("MSVSample", "onStateInflated; viewState: " + viewState + ", view: " + view.toString());
    }

    @Override
    public void onRequest(String url, boolean isSuccess) {
        if(!isSuccess) {
            // A failed request shows the error view; its retry button repeats the same page,
            // because mPage has not moved.
            multiStateView.setViewState(1);
        }
    }

    @Override
    public void onSuccess(String js, String url, int actionType) {
        ArrayList<TripBean> dataList = new ArrayList<TripBean>();
        multiStateView.setViewState(0);
        try {
            JSONArray tripAry = new JSONArray(js);
            int length = tripAry.length();
            for(int i = 0; i < length; i ++) {
                JSONObject taskParent = tripAry.optJSONObject(i);

                TripBean tripBean = TasktourApplication.getGson().fromJson(taskParent.toString(), TripBean.class);
                dataList.add(tripBean);
            }
            if(dataList.size() > 0) {
                // An empty reply leaves mPage unchanged, so the next request asks for the same
                // page again.
                mPage++;
            }

            addItems(dataList);
            mRecyclerView.refreshComplete(length);
            mLRecyclerViewAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            // On a malformed reply the spinner ends with zero new rows and the error view is
            // shown. Rows parsed before the failure are dropped, because addItems is never
            // reached.
            mRecyclerView.refreshComplete(0);
            multiStateView.setViewState(1);
        }
    }

    @Override
    public void onError(String error, String url, int actionType) {
        mRecyclerView.refreshComplete(0);
        multiStateView.setViewState(1);
    }

    @Override
    public void onBadNetwork(String url) {
        mRecyclerView.refreshComplete(0);
        multiStateView.setViewState(1);
    }

    private void addItems(ArrayList<TripBean> dataList) {
        mFriendAdapter.addAll(dataList);
        // For example, two full pages and then 4 trips give 24, which makes later load-more
        // attempts show the no-more footer.
        mCurrentCounter += dataList.size();
    }
}
