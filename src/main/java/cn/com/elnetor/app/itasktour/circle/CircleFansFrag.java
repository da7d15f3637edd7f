/*
 * Shows the FOLLOWER relationship list as a pull-to-refresh list inside a MultiStateView that
 * switches between content, error and empty layouts. initWidget builds the LRecyclerView, its
 * wrapping adapter and the refresh listener. initData then wires up the state view and either
 * replays the follower list cached in iTaskTourManager or asks HttpRequestHelper for it. Results
 * come back through the HttpRequestHelperListenr callbacks: onSuccess parses the JSON array into
 * UserInfoBean rows, appends them, caches them and redraws, while onError and onBadNetwork end the
 * refresh and show the error layout.
 */
package cn.com.elnetor.app.itasktour.circle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.adapter.CircleAdapter;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.fragment.BaseFragment;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;
import cn.com.elnetor.app.itasktour.view.MultiStateView;
import cn.com.elnetor.app.itasktour.view.headerandfooter.RefreshHeader4RecyclerView;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleFansFrag extends BaseFragment implements MultiStateView.StateListener, HttpRequestHelperListenr {
    private boolean isRefresh = false;

    private CircleAdapter mFriendAdapter = null;
    /**
     * Static, so one running total of appended rows is shared by every instance of this fragment
     * class; pull-to-refresh resets it to zero and addItems adds each batch size.
     */
    private static int mCurrentCounter = 0;

    private int mPageSize = 20;
    private LRecyclerView mRecyclerView     = null;
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;

    private ArrayList<String> mDatas;
    private MultiStateView multiStateView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_achieve_friend;
    }

    @Override
    protected void initWidget(View root) {
        mRecyclerView = (LRecyclerView) root.findViewById(R.id.lv_achieve_friend);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mFriendAdapter = new CircleAdapter(mContext);
        RefreshHeader4RecyclerView refreshHeader4RecyclerView = new RefreshHeader4RecyclerView(mContext);
        mRecyclerView.setRefreshHeader(refreshHeader4RecyclerView);
        // The wrapper, not CircleAdapter itself, is what the LRecyclerView is given, so change
        // notifications in notifyDataSetChanged go through it while the rows live in
        // mFriendAdapter.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mFriendAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setHeaderViewColor(R.color.colorAccent, R.color.black_50,android.R.color.white);
        mRecyclerView.setFooterViewColor(R.color.black_50, R.color.main_green, R.color.main_gray);
        // Footer hints for loading, for everything having been shown, and for a network failure
        // with tap to retry.
        mRecyclerView.setFooterViewHint("拼命加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");
        mRecyclerView.setHasFixedSize(false);

        DividerDecoration itemDecoration = new DividerDecoration.Builder(mContext)
                .setHeight(R.dimen.default_divider_height)
                .setColorResource(R.color.divider_setting_black)
                .build();
        mRecyclerView.addItemDecoration(itemDecoration);

        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptying the rows and the counter before re-requesting makes onSuccess append
                // the fresh list to an empty adapter instead of after the old rows.
                mCurrentCounter = 0;
                mFriendAdapter.clear();
                isRefresh = true;
                requestData();

            }
        });
    }

    @Override
    protected void initData() {
        // Reads mRecyclerView and mFriendAdapter, so initWidget must already have run.
        multiStateView = (MultiStateView) mRoot.findViewById(R.id.multiStateView);
        // view states: 0 content, 1 error, 2 empty
        multiStateView.setViewForState(R.layout.empty_circle_fragment_fans, 2);
        multiStateView.setViewState(0);
        // The retry button inside the error layout re-issues the request; its result arrives
        // through the same callbacks as any other.
        multiStateView.getView(1).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
        // A non-null list cached by an earlier onSuccess is shown without a network call, and
        // refreshComplete gets its size just as onSuccess passes the length of a fresh array.
        if(iTaskTourManager.getInstance().getFollowerList() != null){
            addItems(iTaskTourManager.getInstance().getFollowerList());
            mRecyclerView.refreshComplete(iTaskTourManager.getInstance().getFollowerList().size());
        }else {
            requestData();
        }
    }

    private void requestData() {
        HttpRequestHelper.getInstance().getMyRelationShip("FOLLOWER", this);
    }

    @Override
    public void onStateChanged(int viewState) {

    }

    @Override
    public void onStateInflated(int viewState, @NonNull View inflatedView) {

    }

    /**
     * Keeps mCurrentCounter in step with the rows appended to the adapter; an empty list changes
     * neither.
     */
    private void addItems(List<UserInfoBean> list) {
        mFriendAdapter.addAll(list);
        mCurrentCounter += list.size();

    }

    private void notifyDataSetChanged() {
        mLRecyclerViewAdapter.notifyDataSetChanged();
    }


    @Override
    public void onRequest(String url, boolean show) {
        // A show value of false switches straight to the error layout; true leaves the current
        // layout as it is.
        if(!show){
            multiStateView.setViewState(1);
        }
    }

    @Override
    public void onSuccess(String json, String DeviceType, int actionId) {
        // Content is shown first so that a success after an error replaces the error layout; an
        // empty array then switches to the empty layout.
        multiStateView.setViewState(0);

        ArrayList<UserInfoBean> newList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            int len = jsonArray.length();

            if (jsonArray == null || len == 0) {
                multiStateView.setViewState(2);
            }
            // Each element is turned back into a JSON string and mapped by the application's Gson
            // into a UserInfoBean. For a three-element array, three beans are appended,
            // mCurrentCounter grows by 3 and refreshComplete receives 3.
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                UserInfoBean FriendBean = TasktourApplication.getGson().fromJson(jsonObject.toString(), UserInfoBean.class);
                newList.add(FriendBean);
            }
            addItems(newList);
            mRecyclerView.refreshComplete(len);

            // Caching the list lets the next initData of this fragment type show it without a
            // request.
            iTaskTourManager.getInstance().setFollowerList(newList);

            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed body ends the refresh with zero new rows and shows the error layout;
            // rows already in the adapter stay.
            mRecyclerView.refreshComplete(0);
            multiStateView.setViewState(1);

        }
    }

    @Override
    public void onError(String errorMsg, String url, int actionId) {
        // Both a failed request and a bad network end the refresh with a count of zero and show
        // the error layout.
        mRecyclerView.refreshComplete(0);
        multiStateView.setViewState(1);
    }

    @Override
    public void onBadNetwork(String url) {
        mRecyclerView.refreshComplete(0);
        multiStateView.setViewState(1);
    }

}
