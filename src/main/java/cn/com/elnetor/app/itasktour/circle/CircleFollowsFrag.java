/*
 * Shows the FOLLOW relationship list as a pull-to-refresh list wrapped in a MultiStateView with
 * content, error and empty layouts. initWidget sets up the LRecyclerView, the CircleAdapter inside
 * an LRecyclerViewAdapter, and a refresh listener that clears the rows and re-requests. initData
 * then prepares the state view and either reuses the follow list held by iTaskTourManager or
 * requests it through HttpRequestHelper. onSuccess turns the returned JSON array into UserInfoBean
 * rows, appends them, stores them back in the manager and redraws, while the failure callbacks end
 * the refresh and show the error layout.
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

/**
 *
 * 我关注的
 */
public class CircleFollowsFrag extends BaseFragment implements MultiStateView.StateListener,HttpRequestHelperListenr {
    private boolean isRefresh = false;

    private CircleAdapter mFriendAdapter      = null;
    /**
     * Static, so every instance of this fragment class shares one total; it is zeroed on
     * pull-to-refresh and raised by addItems.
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
        mRecyclerView.setRefreshHeader(new RefreshHeader4RecyclerView(mContext));
        // The LRecyclerView is handed this wrapper, so notifyDataSetChanged below notifies the
        // wrapper while the row data stays in mFriendAdapter.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mFriendAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);

        mRecyclerView.setHeaderViewColor(R.color.colorAccent, R.color.black_50, android.R.color.white);
        mRecyclerView.setFooterViewColor(R.color.black_50, R.color.main_green, R.color.main_gray);
        // Footer texts for loading in progress, all items already shown, and a network failure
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
                // The counter and the rows are cleared before the new request, so the reply is
                // appended to an empty list rather than duplicating old rows.
                mCurrentCounter = 0;
                mFriendAdapter.clear();
                isRefresh = true;

                requestData();

            }
        });
    }

    @Override
    protected void initData() {
        // Depends on mRecyclerView and mFriendAdapter from initWidget, which must run first.
        multiStateView = (MultiStateView) mRoot.findViewById(R.id.multiStateView);
        // view states: 0 content, 1 error, 2 empty
        multiStateView.setViewForState(R.layout.empty_circle_fragment_follows, 2);
        multiStateView.setViewState(0);
        // Retry in the error layout sends the same FOLLOW request again; the outcome arrives
        // through onSuccess or onError.
        multiStateView.getView(1).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });

        // When a follow list is already cached, it fills the rows with no request, and
        // refreshComplete receives its size just as a fresh load passes the array length.
        if(iTaskTourManager.getInstance().getFollowList() != null){
            addItems(iTaskTourManager.getInstance().getFollowList());
            mRecyclerView.refreshComplete(iTaskTourManager.getInstance().getFollowList().size());
        }else {
            requestData();
        }
    }

    private void requestData() {
        HttpRequestHelper.getInstance().getMyRelationShip("FOLLOW", this);
    }

    @Override
    public void onStateChanged(int viewState) {

    }

    @Override
    public void onStateInflated(int viewState, @NonNull View inflatedView) {

    }

    /**
     * Appends the batch and adds its size to the shared counter; an empty batch leaves both
     * unchanged.
     */
    private void addItems(List<UserInfoBean> list){
        mFriendAdapter.addAll(list);
        mCurrentCounter += list.size();
    }


    private void notifyDataSetChanged() {
        mLRecyclerViewAdapter.notifyDataSetChanged();
    }



    @Override
    public void onRequest(String url, boolean show) {
        // With show set to false the error layout appears at once; true leaves the layout alone.
        if(!show){
            multiStateView.setViewState(1);
        }
    }

    @Override
    public void onSuccess(String json, String DeviceType, int actionId) {
        // Switching to content first clears any earlier error layout; an empty array then
        // overrides this with the empty layout.
        multiStateView.setViewState(0);

        List<UserInfoBean> newList = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);
            int len = jsonArray.length();
            if(jsonArray == null || len == 0){
                multiStateView.setViewState(2);
            }
            // Every element is re-serialized and mapped by the application's Gson into a
            // UserInfoBean; for example, two elements give two new rows, a counter increase of 2
            // and refreshComplete(2).
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                UserInfoBean FriendBean = TasktourApplication.getGson().fromJson(jsonObject.toString(), UserInfoBean.class);
                newList.add(FriendBean);
            }
            addItems(newList);
            mRecyclerView.refreshComplete(len);
            // The cached list lets the next initData of this fragment type skip the request.
            iTaskTourManager.getInstance().setFollowList(newList);
            notifyDataSetChanged();
        } catch (JSONException e) {
            // A parse failure adds nothing and shows the error view.
            e.printStackTrace();
            mRecyclerView.refreshComplete(0);
            multiStateView.setViewState(1);
        }
    }

    @Override
    public void onError(String errorMsg, String url, int actionId) {
        // Failure and bad network are handled alike: the refresh ends with zero rows and the error
        // layout is shown.
        mRecyclerView.refreshComplete(0);
        multiStateView.setViewState(1);
    }

    @Override
    public void onBadNetwork(String url) {
        mRecyclerView.refreshComplete(0);
        multiStateView.setViewState(1);
    }

}
