/*
 * Lists every trip of the user as a paged, refreshable list and opens a detail screen for the
 * tapped trip. The same pipeline as the collected-trips tab runs here, with the "ALL" category:
 * the refresh, load-more and retry paths end in requestData, which passes mPage and mPageSize to
 * HttpRequestHelper. Replies come back through the HttpRequestHelperListenr callbacks. A parsed
 * reply extends the adapter and advances the page; a failed one shows the MultiStateView error
 * state. The counters are reset on refresh and grow with each reply, and they steer both the page
 * number and the load-more decision.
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

/**
 * <p>
 * 功能描述：所有活动
 * </p>
 */
public class EventJoinFrag extends BaseFragment implements HttpRequestHelperListenr, MultiStateView.StateListener {
    private HomeTripAdapter mFriendAdapter = null;
    /**
     * Rows asked for per request; the load-more test compares the running total against the same
     * value.
     */
    private int mPageSize = 10;
    /**
     * Next page to fetch, starting at 0. It is bumped in onSuccess only when the reply holds
     * trips.
     */
    private int mPage = 0;
    /**
     * Total trips added since the last refresh, kept by addItems.
     */
    private int mCurrentCounter = 0;
    private LRecyclerView mRecyclerView;
    private LRecyclerView lv;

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
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both counters are reset and the adapter is emptied before fetching, so the
                // refreshed list starts from page 0.
                mCurrentCounter = 0;
                mPage = 0;
                mFriendAdapter.clear();
                requestData();
            }
        });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The total is treated as exhausted when it is below one page or is not a whole
                // number of pages. With 5 or 25 loaded there is no more; with 10 or 20 the next
                // page is requested.
                if (mCurrentCounter < mPageSize || (mCurrentCounter > mPageSize && (mCurrentCounter % mPageSize > 0))) {
                    mRecyclerView.setNoMore(true);
                } else {
                    requestData();
                }
            }
        });

        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is used as an index into the adapter's list. The chosen TripBean
                // goes into iTaskTourManager.selectTrip, and then EventDetailAty is launched.
                TripBean bean = (TripBean) mFriendAdapter.getDataList().get(position);
                iTaskTourManager.getInstance().selectTrip = bean;
                EventDetailAty.startEventDetailAty(mContext);
            }
        });
    }

    private void requestData() {
        // The page is taken from mPage when the call is made, so counter updates must come before
        // it.
        HttpRequestHelper.getInstance().getUserTrip("ALL", mPage, mPageSize, this);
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

        // The first fetch starts at page 0. Its callbacks touch mRecyclerView and multiStateView,
        // so both must be assigned by then.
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
        if (!isSuccess) {
            multiStateView.setViewState(1);
        }
    }

    @Override
    public void onSuccess(String js, String url, int actionType) {
        // The content view comes back before parsing, so a successful retry replaces an earlier
        // error screen.
        multiStateView.setViewState(0);
        ArrayList<TripBean> dataList = new ArrayList<TripBean>();
        try {
            JSONArray tripAry = new JSONArray(js);
            int length = tripAry.length();
            for (int i = 0; i < length; i++) {
                JSONObject taskParent = tripAry.optJSONObject(i);
                TripBean tripBean = TasktourApplication.getGson().fromJson(taskParent.toString(), TripBean.class);
                dataList.add(tripBean);
            }
            if (dataList.size() > 0) {
                // A reply with no trips keeps mPage, so the next fetch requests that page again.
                mPage++;
            }

            addItems(dataList);
            // The list is told how many entries this reply held, which ends its refresh or
            // load-more state.
            mRecyclerView.refreshComplete(length);
            mLRecyclerViewAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure ends the spinner with zero rows and shows the error view. Rows
            // parsed before the exception are not added.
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
        // For example, after pages of 10, 10 and 7 the total is 27, which the load-more test reads
        // as the end of the list.
        mCurrentCounter += dataList.size();
    }
}
