/*
 * Loads the friend ranking in one request and shows it in a pull-to-refresh list. Each row shows a
 * rank, nickname, score and avatar. Requests go through HttpRequestHelper with this fragment as
 * the listener. onSuccess tells the two response kinds apart by URL prefix: the rank list is
 * parsed and appended to the adapter, and a user-info response opens that user's profile. A
 * refresh or a retry clears the adapter and resets the counter before asking again, because
 * responses are always appended.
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

public class AchieveFriendFrag extends BaseFragment implements MultiStateView.StateListener,HttpRequestHelperListenr {

	
	private MultiStateView multiStateView;
	private LRecyclerView mRecyclerView = null;
	private boolean isRefresh = false;
	private ArrayList<String> mDatas;
	private FriendRankAdapter mFriendAdapter = null;
	/**
	 * Static, so every instance of this class shares it. It counts the rows appended by addItems
	 * and is reset to 0 on refresh and retry.
	 */
	private static int mCurrentCounter = 0;
	private int mPageSize = 20;
	private LRecyclerViewAdapter mLRecyclerViewAdapter = null;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_achieve_friend;
	}

	@Override
	protected void initWidget(View root) {


		mRecyclerView = (LRecyclerView) root.findViewById(R.id.lv_achieve_friend);
		// 设置布局管理器
		LinearLayoutManager manager = new LinearLayoutManager(mContext);
		mRecyclerView.setLayoutManager(manager);


		//init the adapter;
		mFriendAdapter = new FriendRankAdapter(mContext);
		//wrap for footview
		mLRecyclerViewAdapter = new LRecyclerViewAdapter(mFriendAdapter);


		mRecyclerView.setRefreshHeader(new RefreshHeader4RecyclerView(mContext));

		mRecyclerView.setAdapter(mLRecyclerViewAdapter);

		mRecyclerView.setHeaderViewColor(R.color.colorAccent, R.color.black_50, android.R.color.white);
		mRecyclerView.setFooterViewColor(R.color.black_50, R.color.main_green, R.color.main_gray);
		mRecyclerView.setFooterViewHint("拼命加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");
		mRecyclerView.setHasFixedSize(false);

		//add a divider decoration for RecyclerView
		DividerDecoration divider = new DividerDecoration.Builder(mContext).setHeight(R.dimen.default_divider_height).setColorResource(R.color.divider_setting_black).build();
		mRecyclerView.addItemDecoration(divider);

		mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clearing before the request matters because onSuccess appends; without this, a
				// refresh would duplicate every row.
				mCurrentCounter = 0;
				mFriendAdapter.clear();
				isRefresh = true;
				requestData();
			}
		});


	}

	@Override
	protected void initData() {
		multiStateView = (MultiStateView)mRoot.findViewById(R.id.multiStateView);
		// state 1: error view, state 0: content view
		multiStateView.getView(1).findViewById(R.id.retry)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCurrentCounter = 0;
						mFriendAdapter.clear();
						requestData();
					}
				});
		((MultiStateView)mRoot).setViewState(0);
		requestData();
	}

	private void requestData() {
		HttpRequestHelper.getInstance().getFriendsRank(this);
	}
	@Override
	public void onStateChanged(int viewState) {
		Log.v("MSVSample", "onStateChanged; viewState: " + viewState);
	}

	@Override
	public void onStateInflated(int viewState,
								@NonNull View view) {
		Log.v("MSVSample",
				"onStateInflated; viewState: " + viewState + ", view: " + view.toString());
	}

	private void addItems(ArrayList<UserInfoBean> list) {
		mFriendAdapter.addAll(list);
		// Adds the number of parsed entries, not the adapter's total size.
		mCurrentCounter += list.size();
	}
	private void notifyDataSetChanged() {
		mLRecyclerViewAdapter.notifyDataSetChanged();
	}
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
			// mDataList holds the beans added through addAll in addItems, so the position is the
			// rank order returned by the server.
			final UserInfoBean item = mDataList.get(position);

			TextView nickname = holder.getView(R.id.tv_achieve_nickname);
			TextView score = holder.getView(R.id.tv_achieve_level);
			TextView rank = holder.getView(R.id.tv_achieve_rank);
			ImageView rankImag = holder.getView(R.id.iv_achieve_rank);
			ImageView avatar = holder.getView(R.id.iv_achieve_avatar);

			// Putting the nickname in the selected state lets a marquee ellipsize scroll, if the
			// row layout uses one.
			nickname.setSelected(true);
			nickname.setText(item.getFirstName());
			// Ranks are 1-based: position 4 shows "5".
			rank.setText(position + 1 +"");
			score.setText(String.valueOf(item.userDetail.score));
			// Rows are recycled, so both branches set both views' visibility; otherwise a reused
			// top-three row would keep its number hidden.
			if(position ==0|| 1 == position||2 == position){
				rankImag.setVisibility(View.VISIBLE);
				rank.setVisibility(View.GONE);
				if (position ==  0){
					rankImag.setImageResource(R.mipmap.achieve_friend_1st);
				}else if(1 ==  position){
					rankImag.setImageResource(R.mipmap.achieve_friend_2nd);
				}else if(2 == position){
					rankImag.setImageResource(R.mipmap.achieve_friend_3rd);
				}

			}else{
				rankImag.setVisibility(View.GONE);
				rank.setVisibility(View.VISIBLE);
			}
			
			avatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The reply comes back to onSuccess through the "api/mobile/account/other"
					// branch, which opens the profile.
					HttpRequestHelper.getInstance().getOtherUserInfo(item.getId()+"",AchieveFriendFrag.this);
				}
			});
			CommonUtil.showCircleNetImage(mContext, avatar, R.drawable.place_holder_avatar_42,
					item.avatar);
		}
	}
	@Override
	public void onRequest(String url, boolean isLocal) {
		if (!isLocal)
			multiStateView.setViewState(1);
	}

	@Override
	public void onSuccess(String response, String url, int actionID) {
		// One listener serves both the rank request and the avatar lookup, so the URL prefix
		// selects how the response is handled.
		if (url.startsWith("api/mobile/user-relations/friend-rank")) {
			multiStateView.setViewState(0);
			ArrayList<UserInfoBean> newList = new ArrayList<>();
			try {
				JSONArray array = new JSONArray(response);
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject object = array.optJSONObject(i);
					// Each array element is turned back into a JSON string so Gson can map it onto
					// a UserInfoBean.
					UserInfoBean FriendBean = TasktourApplication.getGson().fromJson(object.toString(), UserInfoBean.class);
					newList.add(FriendBean);					
				}
				addItems(newList);
				// Passing the number of received entries ends the header's refreshing state.
				mRecyclerView.refreshComplete(length);
				notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure shows state 1, and refreshComplete(0) stops the refresh
				// animation.
				multiStateView.setViewState(1);
				mRecyclerView.refreshComplete(0);
			}
		} else if (url.startsWith("api/mobile/account/other")) {
			UserInfoBean bean = TasktourApplication.getGson().fromJson(response, UserInfoBean.class);
			// The profile opens only for a parsed bean whose id is non-zero and differs from the
			// current user's id, so tapping your own avatar does nothing.
			if(bean!=null&&bean.getId().longValue()!=0L&&bean.getId().longValue()!=UserInfoBean.getMyInfo().getId().longValue()){
				Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
				// The chosen user is stored on the shared manager before the activity starts, for
				// OtherUserInfoActivity to read.
				iTaskTourManager.getInstance().selectedUser = bean;
				mContext.startActivity(intent);	

			}
			

		}

	}

	@Override
	public void onError(String errorMsg, String url, int actionID) {

	}

	@Override
	public void onBadNetwork(String url) {

	}
}
