/*
 * Shows the FRIENDS relationship list as a pull-to-refresh list inside a MultiStateView offering
 * content, error and empty layouts. initWidget creates the LRecyclerView with a CircleAdapter
 * wrapped in an LRecyclerViewAdapter, plus a refresh listener that clears the rows and reloads.
 * initData prepares the state view and then either reuses the friends list cached in
 * iTaskTourManager or requests it from HttpRequestHelper. onSuccess parses the JSON array into
 * UserInfoBean rows, appends them, caches them and redraws, while onError and onBadNetwork end the
 * refresh on the error layout.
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

public class CircleFriendsFrag extends BaseFragment implements MultiStateView.StateListener, HttpRequestHelperListenr {
    private boolean isRefresh = false;

    private CircleAdapter mFriendAdapter = null;
    /**
     * Static, so one count is shared across all instances of this fragment class; pull-to-refresh
     * resets it and addItems raises it by each batch size.
     */
    private static int mCurrentCounter = 0;

    private int mPageSize = 20;
    private LRecyclerView mRecyclerView;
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

        mRecyclerView.setRefreshHeader(new RefreshHeader4RecyclerView(mContext));
        // The list receives this wrapper rather than CircleAdapter, so notifyDataSetChanged below
        // goes through the wrapper while rows are kept in mFriendAdapter.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mFriendAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);

        mRecyclerView.setHeaderViewColor(R.color.colorAccent, R.color.black_50,android.R.color.white);
        mRecyclerView.setFooterViewColor(R.color.black_50, R.color.main_green, R.color.main_gray);
        // Footer hints shown while loading, when everything has been shown, and after a network
        // failure with tap to retry.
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
                // Rows and counter are emptied before reloading so the reply replaces the old list
                // instead of being appended after it.
                mCurrentCounter = 0;
                mFriendAdapter.clear();
                isRefresh = true;

                requestData();

            }
        });
    }

    @Override
    protected void initData() {
        // Uses mRecyclerView and mFriendAdapter, so it relies on initWidget having run first.
        multiStateView = (MultiStateView) mRoot.findViewById(R.id.multiStateView);
        // view states: 0 content, 1 error, 2 empty
        multiStateView.setViewForState(R.layout.empty_circle_fragment_friend, 2);
        multiStateView.setViewState(0);
        // The error layout's retry button sends the FRIENDS request again; the reply comes back
        // through the usual callbacks.
        multiStateView.getView(1).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });

        // A cached friends list is shown without any request, and refreshComplete is given its
        // size, matching what a fresh load passes.
        if (iTaskTourManager.getInstance().getFriendsList() != null) {
            addItems(iTaskTourManager.getInstance().getFriendsList());
            mRecyclerView.refreshComplete(iTaskTourManager.getInstance().getFriendsList().size());
        } else {
            requestData();
        }
    }

    private void requestData() {
        HttpRequestHelper.getInstance().getMyRelationShip("FRIENDS", this);
    }

    @Override
    public void onStateChanged(int viewState) {

    }

    @Override
    public void onStateInflated(int viewState, @NonNull View inflatedView) {

    }

    /**
     * Keeps the shared counter equal to what has been appended since the last reset; an empty list
     * adds nothing.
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
        // If the helper reports show as false, the error layout is shown immediately; true changes
        // nothing.
        if (!show) {
            multiStateView.setViewState(1);
        }
    }

    @Override
    public void onSuccess(String json, String DeviceType, int actionId) {
        // Content first, so a success following an error replaces that layout; an empty array then
        // switches to the empty layout.
        multiStateView.setViewState(0);

        List<UserInfoBean> newList = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);
            int len = jsonArray.length();
            if (jsonArray == null || len == 0) {
                multiStateView.setViewState(2);
            }

            // Each element is written back to JSON text and mapped by the application's Gson; a
            // four-element array yields four rows, a counter increase of 4 and refreshComplete(4).
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                UserInfoBean FriendBean = TasktourApplication.getGson().fromJson(jsonObject.toString(), UserInfoBean.class);
                newList.add(FriendBean);
            }
            addItems(newList);
            mRecyclerView.refreshComplete(len);
            // Caching the list means a later initData of this fragment type reuses it instead of
            // requesting again.
            iTaskTourManager.getInstance().setFriendsList(newList);
            notifyDataSetChanged();
        } catch (JSONException e) {
            // Malformed JSON leaves the rows unchanged and shows the error view.
            e.printStackTrace();
            mRecyclerView.refreshComplete(0);
            multiStateView.setViewState(1);
        }
    }

    @Override
    public void onError(String errorMsg, String url, int actionId) {
        // Both failure paths show the error layout and end the refresh with zero rows.
        multiStateView.setViewState(1);
        mRecyclerView.refreshComplete(0);
    }

    @Override
    public void onBadNetwork(String url) {
        multiStateView.setViewState(1);
        mRecyclerView.refreshComplete(0);
    }

}
