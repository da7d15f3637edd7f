/*
 * Shows a paged, pull-to-refresh list of "OFFICIAL" trips below a header view, and reloads both
 * when the token changes. requestData sends the current mPage with a page size of 5, and replies
 * come back through the HttpRequestHelperListenr callbacks on this fragment. Refresh only resets
 * mPage; the reply for page 0 then replaces the rows in onSuccess. A success advances the page,
 * and a failure recomputes it from the rows shown. onPause records the token, and onResume
 * compares against it to decide whether to start over.
 */
package cn.com.elnetor.app.itasktour.fragment.main;

import android.annotation.TargetApi;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.adapter.HomeTripAdapter;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.fragment.BaseFragment;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.Header4ChallengeFrag;
import cn.com.elnetor.app.itasktour.view.MultiStateView;
import cn.com.elnetor.app.itasktour.view.headerandfooter.RefreshHeader4RecyclerView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeFragment extends BaseFragment implements OnNavSelectedListener, HttpRequestHelperListenr {

    private LRecyclerView mRecyclerView;
    private HomeTripAdapter mEventAdapter = null;
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    private String city = "上海";
    private int mPage = 0;
    private Header4ChallengeFrag header;
    private int mPageSize = 5;
    private MultiStateView multiStateView;
    /**
     * Token seen at the last onPause; it is null until the first pause, so the first onResume
     * never triggers a reload.
     */
    private String mOldToken;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_challenge;
    }


    @Override
    @TargetApi(23)
    @RequiresApi(api = 23)
    protected void initWidget(View view) {
        super.initWidget(view);
        header = new Header4ChallengeFrag(mContext);
        mRecyclerView = (LRecyclerView) findView(R.id.list_view_challenge);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mEventAdapter = new HomeTripAdapter(mContext);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mEventAdapter);
        // The header sits above the trips inside the wrapping adapter and loads its own data
        // through header.requestData.
        mLRecyclerViewAdapter.addHeaderView(header);
        mRecyclerView.setRefreshHeader(new RefreshHeader4RecyclerView(mContext));
        //设置头部加载颜色
        mRecyclerView.setHeaderViewColor(R.color.colorAccent, R.color.main_green, R.color.main_black);
        //设置底部加载颜色
        mRecyclerView.setFooterViewColor(R.color.main_black, R.color.main_green, R.color.main_black);
        mRecyclerView.setFooterViewHint("拼命加载中", "我也是有底线的", "网络不给力啊，点击再试一次吧");
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLoadMoreEnabled(true);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPage = 0;
                // Refresh reloads the header as well as page 0 of the list.
                header.requestData();
                requestData();

            }
        });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestData();
            }
        });

        requestData();
    }

    private void requestData() {
        HttpRequestHelper.getInstance().getTripList(city, "OFFICIAL", mPage, mPageSize, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mLRecyclerViewAdapter.notifyDataSetChanged();
        // If the token differs from the one saved at onPause, the list restarts from page 0 and
        // the header reloads; onSuccess then replaces the old rows.
        if (null != mOldToken && !mOldToken.equals(CommonUtil.getToken())) {
            mPage = 0;
            requestData();
            if (null != header) {
                header.requestData();
            }
        }

    }

    @Override
    public void onRequest(String origin, boolean success) {
        if (!success) {
            ToastUtil.show(mContext, getString(R.string.network_error));
            mRecyclerView.refreshComplete(mPageSize);
            // Rounds the rows shown up to get the next page: 12 rows with page size 5 gives
            // ceil(2.4) = 3.
            mPage = (int) Math.ceil(mEventAdapter.getItemCount() * 1.0 / mPageSize);
        }

    }

    @Override
    public void onBadNetwork(String origin) {

    }

    @Override
    public void onSuccess(String responseBody, String origin, int tag) {
        ArrayList<TripBean> newList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(responseBody);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = array.optJSONObject(i);
                TripBean tripBean = TasktourApplication.getGson().fromJson(obj.toString(), TripBean.class);
                newList.add(tripBean);
            }
            // With page size 5, a reply of 3 trips turns load-more off.
            if (length < mPageSize) {
                mRecyclerView.setNoMore(true);
            }
            // mPage is still 0 for a refresh or token-change reload, so the old rows are dropped
            // only once the new first page has arrived.
            if (mPage == 0) {
                mEventAdapter.clear();
            }
            // The page only advances when something arrived, so an empty reply makes the next
            // load-more ask for the same page again.
            if (length > 0) {
                mPage++;
            }
            mEventAdapter.addAll(newList);
            mRecyclerView.refreshComplete(length);
            mLRecyclerViewAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String message, String origin, int tag) {
        // Same recovery as a failed send in onRequest, but without the toast.
        mRecyclerView.refreshComplete(mPageSize);
        mPage = (int) Math.ceil(mEventAdapter.getItemCount() * 1.0 / mPageSize);
    }

    @Override
    public void onNavReSelected() {
    }

    /**
     * Appends the manager's shared trip list to the rows already shown without clearing them
     * first; a null list leaves everything as is.
     */
    public void notifyListData() {
        if (mLRecyclerViewAdapter != null) {
            List<TripBean> allTripList = iTaskTourManager.getInstance().getAllTripList();
            if (null != allTripList) {
                mEventAdapter.addAll(allTripList);
                mLRecyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved here so onResume can tell whether the token changed while this fragment was not in
        // front.
        mOldToken = CommonUtil.getToken();
    }
}
