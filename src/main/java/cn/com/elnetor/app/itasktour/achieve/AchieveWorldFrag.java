/*
 * Shows the world ranking as a pull-to-refresh list and opens another user's profile when a row's
 * avatar is tapped. Both the rank request and the profile request pass this fragment as listener,
 * so their responses arrive in onSuccess and are told apart by URL prefix. A rank response is
 * parsed into user beans and appended to the adapter. Refresh and retry clear the rows first, so
 * the list holds a single response. A failed request or an unparsable body switches the
 * MultiStateView to state 1, whose retry button requests again.
 */
package cn.com.elnetor.app.itasktour.achieve;

import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.account.OtherUserInfoActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.fragment.BaseFragment;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.view.MultiStateView;
import cn.com.elnetor.app.itasktour.view.headerandfooter.RefreshHeader4RecyclerView;
import cn.com.elnetor.app.itasktour.view.rvadapter.ListBaseAdapter;
import cn.com.elnetor.app.itasktour.view.rvadapter.SuperViewHolder;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own view-state listener and HTTP listener; the view-state callbacks only log.
 */
public class AchieveWorldFrag extends BaseFragment implements MultiStateView.StateListener, HttpRequestHelperListenr {

    private LRecyclerView mRecyclerView;
    private boolean isRefresh = false;
    private FriendRankAdapter mFriendAdapter = null;
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    private ArrayList<String> mDatas;
    private MultiStateView multiStateView;
    /**
     * Running total of rows added by addItems, reset to 0 on refresh and retry. Being static, it
     * is one value shared by every instance of this fragment.
     */
    private static int mCurrentCounter = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_achieve_friend;
    }

    @Override
    protected void initWidget(View root) {
        mRecyclerView = (LRecyclerView) root.findViewById(R.id.lv_achieve_friend);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);

        // The rank adapter is wrapped in LRecyclerViewAdapter, which is what the recycler view
        // holds; row changes are signalled through that wrapper in notifyDataSetChanged.
        mFriendAdapter = new FriendRankAdapter(mContext);
        mRecyclerView.setRefreshHeader(new RefreshHeader4RecyclerView(mContext));
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mFriendAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);

        mRecyclerView.setHeaderViewColor(R.color.colorAccent, R.color.black_50, android.R.color.white);
        mRecyclerView.setFooterViewColor(R.color.black_50, R.color.main_green, R.color.main_gray);
        mRecyclerView.setFooterViewHint("拼命加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");

        mRecyclerView.setHasFixedSize(false);

        DividerDecoration divider = new DividerDecoration.Builder(mContext)
                .setHeight(R.dimen.default_divider_height)
                .setColorResource(R.color.divider_setting_black)
                .build();
        mRecyclerView.addItemDecoration(divider);

        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Rows are cleared before the request because each rank response is appended to
                // what the adapter already holds; without the clear a refresh would list the
                // ranking twice.
                mCurrentCounter = 0;
                mFriendAdapter.clear();
                isRefresh = true;
                requestData();
            }
        });
    }

    @Override
    protected void initData() {
        multiStateView = (MultiStateView) mRoot.findViewById(R.id.multiStateView);
        // State 1 is the one onRequest shows when a request fails, so its retry button clears
        // the rows and issues the request again.
        multiStateView.getView(1).findViewById(R.id.retry)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCurrentCounter = 0;
                        mFriendAdapter.clear();
                        requestData();
                    }
                });
        ((MultiStateView) mRoot).setViewState(0);
        requestData();
    }

    private void requestData() {
        // The answer comes back to this fragment's onRequest and onSuccess; onError and
        // onBadNetwork are empty here.
        HttpRequestHelper.getInstance().getWorldRank(this);
    }

    @Override
    public void onStateChanged(int viewState) {
        Log.v("MSVSample", "onStateChanged; viewState: " + viewState);
    }

    @Override
    public void onStateInflated(int viewState, @NonNull View view) {
        Log.v("MSVSample", "onStateInflated; viewState: " + viewState + ", view: " + view.toString());
    }

    /**
     * 添加数据到适配器，并累加计数
     */
    private void addItems(ArrayList<UserInfoBean> list) {
        mFriendAdapter.addAll(list);
        // The counter grows by the list size, e.g. from 0 to 50 after a fresh load of 50 rows.
        mCurrentCounter += list.size();
    }

    private void notifyDataSetChanged() {
        mLRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequest(String url, boolean success) {
        if (!success) {
            // Only failure is handled here; the content state is restored in onSuccess.
            multiStateView.setViewState(1);
        }
    }

    @Override
    public void onSuccess(String response, String url, int actionId) {
        // This prefix marks the ranking; the next branch handles the profile fetched after an
        // avatar tap.
        if (url.startsWith("api/mobile/user-relations/world-rank")) {
            multiStateView.setViewState(0);
            ArrayList<UserInfoBean> newList = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(response);
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.optJSONObject(i);
                    // Each element is re-serialised and mapped with the application's shared Gson.
                    // Rows keep the server's order, and the adapter gives medals by that order.
                    UserInfoBean FriendBean = TasktourApplication.getGson().fromJson(object.toString(), UserInfoBean.class);
                    newList.add(FriendBean);
                }
                addItems(newList);
                // Ends the refresh with the number of rows received; the parse-failure path passes
                // 0 instead.
                mRecyclerView.refreshComplete(length);
                notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                multiStateView.setViewState(1);
                mRecyclerView.refreshComplete(0);
            }
        } else if (url.startsWith("api/mobile/account/other")) {
            UserInfoBean bean = TasktourApplication.getGson().fromJson(response, UserInfoBean.class);
            // The profile screen opens only for a non-zero id that differs from the current
            // user's. The bean goes through the iTaskTourManager singleton, not the Intent, and is
            // stored before startActivity.
            if (bean != null && bean.getId().longValue() != 0L
                    && bean.getId().longValue() != UserInfoBean.getMyInfo().getId().longValue()) {
                Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                iTaskTourManager.getInstance().selectedUser = bean;
                mContext.startActivity(intent);
            }
        }
    }

    @Override
    public void onError(String errorMsg, String url, int actionId) {

    }

    @Override
    public void onBadNetwork(String url) {

    }

    /**
     * 列表adapter
     */
    public class FriendRankAdapter extends ListBaseAdapter<UserInfoBean> {

        public FriendRankAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_list_achieve_rank;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {

            final UserInfoBean item = mDataList.get(position);
            TextView nickname = holder.getView(R.id.tv_achieve_nickname);
            TextView level = holder.getView(R.id.tv_achieve_level);
            TextView rank = holder.getView(R.id.tv_achieve_rank);
            ImageView ranImag = holder.getView(R.id.iv_achieve_rank);
            ImageView avatar = holder.getView(R.id.iv_achieve_avatar);
            // setSelected(true) is what lets a TextView with marquee ellipsizing scroll a long
            // name; whether it scrolls depends on the row layout.
            nickname.setSelected(true);
            rank.setText(item.worldRank + "");
            level.setText(String.valueOf(item.userDetail.score));
            // The first three rows by position, not by worldRank, show a medal image in place of
            // the number. For example, position 1 gets the second-place image and its rank text is
            // hidden. Both branches set both views' visibility because recycled rows may still
            // carry a previous row's state.
            if (position == 0 || 1 == position || 2 == position) {
                ranImag.setVisibility(View.VISIBLE);
                rank.setVisibility(View.GONE);
                if (position == 0) {
                    ranImag.setImageResource(R.mipmap.achieve_world_1st);
                } else if (1 == position) {
                    ranImag.setImageResource(R.mipmap.achieve_world_2nd);
                } else if (2 == position) {
                    ranImag.setImageResource(R.mipmap.achieve_world_3rd);
                }
            } else {
                ranImag.setVisibility(View.GONE);
                rank.setVisibility(View.VISIBLE);
            }
            // Ids are compared as long values, so two distinct Long objects holding the same id
            // still match. The current user's row is coloured main_red and every other row
            // main_green.
            if (UserInfoBean.getMyInfo().id.longValue() == item.id.longValue()) {
                nickname.setText(item.firstName);//is Me
                nickname.setTextColor(getResources().getColor(R.color.main_red));
                level.setTextColor(AchieveWorldFrag.this.getResources().getColor(R.color.main_red));
            } else {
                nickname.setText(item.firstName);
                nickname.setTextColor(AchieveWorldFrag.this.getResources().getColor(R.color.main_green));
                level.setTextColor(AchieveWorldFrag.this.getResources().getColor(R.color.main_green));
            }
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile request is answered in this fragment's onSuccess under the
                    // account/other prefix, which opens the profile screen.
                    HttpRequestHelper.getInstance().getOtherUserInfo(item.getId() + "", AchieveWorldFrag.this);
                }
            });

            // Loads the avatar URL as a circular image, using place_holder_avatar_42 as the
            // placeholder.
            CommonUtil.showCircleNetImage(mContext, avatar, R.drawable.place_holder_avatar_42, item.avatar);

        }
    }

}
