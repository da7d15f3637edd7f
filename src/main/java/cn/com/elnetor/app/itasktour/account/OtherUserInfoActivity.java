/*
 * Shows another user's profile with a header and a paged list of that user's moments, where each
 * moment has an image and a star toggle. The user comes from the shared
 * iTaskTourManager.selectedUser; if it is null, nothing is set up. initView builds the header,
 * adapter and list and requests the first page. initData requests only the relation lists the
 * manager has not cached. Responses arrive through onSuccess, which routes by URL prefix: moment
 * pages are appended to mDatas, and relation lists are stored in the manager before the header is
 * updated.
 */
package cn.com.elnetor.app.itasktour.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.funbase.MomentBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.Header4OtherUserInfoView;
import cn.com.elnetor.app.itasktour.view.listadapter.CommonAdapter;
import cn.com.elnetor.app.itasktour.view.listadapter.ViewHolder;
import cn.com.elnetor.app.itasktour.view.smoothlistview.SmoothListView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherUserInfoActivity extends BaseActivity implements SmoothListView.ISmoothListViewListener {

	private UserInfoBean mUserInfo;
	private BackTopTitleView titleView;
	private SmoothListView smoothListView ;
	private Header4OtherUserInfoView header;
	private List<MomentBean> mDatas;
	private CommonAdapter mAdapter;
	/**
	 * mPage is the server page number sent with the next moments request. mCounter counts moments
	 * parsed since the last refresh and is used with mPageSize to decide whether another page may
	 * exist.
	 */
	private int mPage = 0;
	private int mPageSize = 10;
	private int mCounter = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_other_user_activity);
		initView();
		initData();
	}

	private void initView() {
		// Every later step reads mUserInfo, so a null here leaves the list, header and adapter
		// uninitialised.
		mUserInfo = iTaskTourManager.getInstance().selectedUser;
		if(mUserInfo!=null){
			titleView = (BackTopTitleView) findViewById(R.id.view_other_user_info_topbar);
			smoothListView = (SmoothListView) findViewById(R.id.listview_other);
			titleView.setTitleText(mUserInfo.firstName);
			header = new Header4OtherUserInfoView(this);
			header.refresh(mUserInfo);
			smoothListView.addHeaderView(header);

			smoothListView.setRefreshEnable(true);
			smoothListView.setLoadMoreEnable(true);
			smoothListView.setSmoothListViewListener(this);

			titleView.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
				
				@Override
				public void onBackClick() {
					OtherUserInfoActivity.this.finish();
				}
			});
			mDatas = new ArrayList<>();
			mAdapter = new CommonAdapter<MomentBean>(this,R.layout.item_list_album, mDatas){
				@Override
				protected void convert(ViewHolder viewHolder, final MomentBean item,int position) {
					final String date = StringUtils.formatSomeAgo(StringUtils.getDateString(item.createDate));
					final ImageView ivStar = viewHolder.getView(R.id.iv_item_moment_like);
					viewHolder.setText(R.id.tv_item_event_like_num, item.starCount + "");
					viewHolder.setText(R.id.tv_item_event_time, date);
					viewHolder.setTextColorRes(R.id.tv_item_event_like_num, item.getStared() ? R.color.main_red : R.color.main_text_gray);
					ivStar.setImageResource(item.stared ? R.mipmap.like_red : R.mipmap.like_gray);
					ImageView photo = viewHolder.getView(R.id.iv_item_event_img);
					Glide.with(OtherUserInfoActivity.this).load(CommonUtil.getImagePath(item.urlLink,null,-1)).into(photo);
					ViewGroup.LayoutParams lp = photo.getLayoutParams();
					lp.width = DisplayUtil.getScreenWidth();
					// The image is sized to screen width at a 2:1 ratio; for example, a
					// 1080-pixel-wide screen gives a 540-pixel-tall image.
					lp.height = lp.width / 2;
					photo.setLayoutParams(lp);
					photo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							List<String> list = new ArrayList<String>();
							list.add(item.urlLink);
							CommonUtil.showImageInScreen(mContext,list,null,0);
						}
					});
					ivStar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The request type comes from the current state: an already starred
							// item sends NOSTAR, and any other item sends STAR.
							String type = item.getStared()?"NOSTAR":"STAR";
							HttpRequestHelper.getInstance().momentStar(item.getId(), type, new HttpRequestHelperListenr() {
								
								@Override
								public void onSuccess(String response, String url,
													  int actionId) {
									try {
										JSONObject root = new JSONObject(response);
										int errorCode =root.optInt("errorCode");
										// 点过赞了
										if (errorCode == 2) {
											ToastUtil.show(mContext, R.string.star_only_once);
										} else if (errorCode == 0) {
											// On success the bean flips its state and moves its
											// count by one. For example, 5 unstarred becomes 6 and
											// red. The text is written from the old starCount
											// before setStarCount, so the view and the bean both
											// end at 6. notifyDataSetChanged then rebinds the rows
											// from the updated beans.
											if (item.getStared()) {
												item.setStared(false);
												ivStar.setImageResource(R.mipmap.like_gray);
												viewHolder.setText(R.id.tv_item_event_like_num, (item.starCount - 1) + "");
												item.setStarCount(item.getStarCount() - 1);
												viewHolder.setTextColorRes(R.id.tv_item_event_like_num, !item.getStared() ? R.color.main_text_gray : R.color.main_red);
												ToastUtil.show(mContext, R.string.unstar_success);
											} else {
												item.setStared(true);
												ivStar.setImageResource(R.mipmap.like_red);
												viewHolder.setText(R.id.tv_item_event_like_num, (item.starCount + 1) + "");
												item.setStarCount(item.getStarCount()+1);
												viewHolder.setTextColorRes(R.id.tv_item_event_like_num, !item.getStared() ? R.color.main_text_gray : R.color.main_red);
												ToastUtil.show(mContext, R.string.star_success);
											}
											mAdapter.notifyDataSetChanged();
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
								@Override
								public void onRequest(String url, boolean isOpenWaitDialog) {
								}
								
								@Override
								public void onError(String errorMsg, String url,
                                                    int actionId) {
								}
								
								@Override
								public void onBadNetwork(String url) {
								}
							});
						}
					});
				}

			};
			smoothListView.setAdapter(mAdapter);
			getMomentData();

		}
	}

	private void getMomentData(){
		// Passes this activity as the listener, so the page comes back through onSuccess or
		// onError below.
		HttpRequestHelper.getInstance().getOtherMoment(mUserInfo.id, mPage, mPageSize,this);
	}

	private void initData() {
		if(mUserInfo==null){
			return;
		}
		// Each list is fetched only when the manager holds null for it. The header is set at once
		// from whatever is cached and set again as each response arrives in onSuccess.
		if(iTaskTourManager.getInstance().getFollowList()==null){
			HttpRequestHelper.getInstance().getMyRelationShip("FOLLOW", this);
		}
		if(iTaskTourManager.getInstance().getFollowerList()==null){
			HttpRequestHelper.getInstance().getMyRelationShip("FOLLOWER", this);
		}
		if(iTaskTourManager.getInstance().getFriendsList()==null){
			HttpRequestHelper.getInstance().getMyRelationShip("FRIENDS", this);
		}
		header.updateUserRelationShip(iTaskTourManager.getInstance().getRelationship(mUserInfo));
	}

	@Override
	public void onSuccess(String response, String url, int actionId) {
		super.onSuccess(response, url, actionId);
		if(url.startsWith("api/mobile/moments/user-moments")){
			// An empty body ends both refresh and load-more and turns off further paging.
			if(TextUtils.isEmpty(response)){
				smoothListView.stopRefresh();
				smoothListView.stopLoadMore();
				smoothListView.setLoadMoreEnable(false);
			} else{
				ArrayList<MomentBean> newList = new ArrayList<MomentBean>();
				try {
					JSONArray array = new JSONArray(response);
					int length = array.length();
					for(int i = 0;i<length;i++){
						JSONObject object = array.optJSONObject(i);
						MomentBean momentBean = TasktourApplication.getGson().fromJson(object.toString(), MomentBean.class);
						newList.add(momentBean);
						// mCounter keeps growing across pages until onRefresh resets it, so the
						// modulo checks below see the total so far.
						mCounter++;
					}
					// 如果是第一页，清空list；
					if (mPage  == 0) {
						smoothListView.setLoadMoreEnable(false);
						smoothListView.stopRefresh();
						mDatas.clear();
					}

					// 正常情况下会显示加载更多，如果服务器端返回的数量不足以分页，则不显示加载更多；
					if (mCounter % mPageSize == 0) {
						smoothListView.setLoadMoreEnable(true);
					}

					// 如果本页为空或数量不足一页，则停止并关闭加载更多
					if (length == 0 || mCounter % mPageSize > 0) {
						smoothListView.stopLoadMore();
						smoothListView.setLoadMoreEnable(false);
					}
					// 服务器页号加一；
					mPage++;
					mDatas.addAll(newList);
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return;
		}
		else if(url.startsWith("api/mobile/user-relations/follows")){
			List<UserInfoBean> newList = new ArrayList<UserInfoBean>();
			try {
				JSONArray array = new JSONArray(response);
				int length = array.length();
				for(int i = 0;i<length;i++){
					JSONObject object = array.optJSONObject(i);
					UserInfoBean FriendBean = TasktourApplication.getGson().fromJson(object.toString(), UserInfoBean.class);
					newList.add(FriendBean);
				}
				// The suffix matches the type string that initData passed to getMyRelationShip, so
				// each response fills exactly one manager list.
				if (url.endsWith("FOLLOW")) {
					iTaskTourManager.getInstance().setFollowList(newList);
				}
				if (url.endsWith("FOLLOWER")) {
					iTaskTourManager.getInstance().setFollowerList(newList);
				}
				if (url.endsWith("FRIENDS")) {
					iTaskTourManager.getInstance().setFriendsList(newList);
				}
				// Recomputed after each relation response, so the header reflects every list
				// cached so far.
				header.updateUserRelationShip(iTaskTourManager.getInstance().getRelationship(mUserInfo));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onError(String errorMsg, String url, int actionId) {
		// Any failed request, including the relation lookups, stops the list's refresh and
		// load-more indicators and disables paging until the next refresh.
		smoothListView.stopRefresh();
		smoothListView.stopLoadMore();
		smoothListView.setLoadMoreEnable(false);
		hideWaitDialog();
	}

	@Override
	public void onRefresh() {
		// Resets paging so the next response is treated as page 0. initData then re-requests only
		// those relation lists that are still uncached.
		mPage = 0;
		mCounter = 0;
		mDatas.clear();
		mAdapter.notifyDataSetChanged();
		header.refresh(mUserInfo);
		getMomentData();
		initData();
	}

	@Override
	public void onLoadMore() {
		// Uses the mPage that the last successful page already advanced, so each call fetches the
		// following page.
		getMomentData();
	}
}
