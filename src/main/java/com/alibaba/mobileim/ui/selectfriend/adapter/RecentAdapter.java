/*
 * Shows recent conversations as rows with a head, a display name and an optional check box. Each
 * check box's state comes from the caller's maps: the tribe map keyed by tribe id, and the contact
 * map keyed by conversation id. The adapter only reads these maps. Names are resolved for each
 * row: P2P and shop conversations through the contact service, tribes through their tribe body,
 * and any other type shows its raw conversation id. Heads go through a ContactHeadLoadHelper,
 * which loadAsyncTask starts with the limit stored by setMaxCount.
 */
package com.alibaba.mobileim.ui.selectfriend.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.kit.contact.ContactHeadLoadHelper;
import com.alibaba.mobileimexternal.ui.fundamental.widget.CircleImageView;
import com.alibaba.sdk.android.R;

import java.util.List;
import java.util.Map;

/**
 * 最近联系人的adapter
 */
public class RecentAdapter extends WwAsyncBaseAdapter {
	/**
	 * getCount and getItem do not check this list for null, so it must be non-null.
	 */
	private List<YWConversation> mRecentList;
	private int maxVisibleCount;
	private Context mContext;
	private Map<Long, Boolean> mTribeCheckedMap;
	private Map<String, Boolean> mContactsCheckedMap;
	private Map<String, Boolean> mRoomCheckedMap;
	private LayoutInflater inflater;
	private ContactHeadLoadHelper mContactHeadLoadHelper;
	/**
	 * When true, every row shows its check box. When false, the boxes are hidden.
	 */
	private boolean isChecked;
	private YWIMKit ywimKit;

	public RecentAdapter(Activity context,List<YWConversation> list,Map<Long, Boolean> tribeMap, Map<String, Boolean> contactMap,Map<String, Boolean> roomMap,
  			boolean check,YWIMKit ywimKit) {
		mContext    	        = context;
		mRecentList 	        = list;
		mTribeCheckedMap 	= tribeMap;
		mContactsCheckedMap 	= contactMap;
		mRoomCheckedMap 	= roomMap;
		inflater 	        = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContactHeadLoadHelper = new ContactHeadLoadHelper(context, this, ywimKit.getUserContext());
		isChecked   		= check;
		this.ywimKit   		= ywimKit;
	}

	@Override
	public int getCount() {
		return mRecentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mRecentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		} else {
			// The row is inflated without a parent, so its layout params are set by hand to full
			// width and the item height dimension.
			view = inflater.inflate(R.layout.aliwx_recent_select_item, null);
			holder = new ViewHolder();
			holder.headView = (CircleImageView) view.findViewById(R.id.recent_head);
			holder.nameView = (TextView) view.findViewById(R.id.recent_name);
			holder.checkBox = (CheckBox) view.findViewById(R.id.recent_select_box);
			view.setLayoutParams(new AbsListView.LayoutParams
					(AbsListView.LayoutParams.MATCH_PARENT, mContext.getResources()
							.getDimensionPixelSize(R.dimen.aliwx_friend_item_height)));
			view.setTag(holder);
		}
		if(isChecked){
			holder.checkBox.setVisibility(View.VISIBLE);
		}else{
			holder.checkBox.setVisibility(View.GONE);
		}
		// A position past the end of the list leaves the row's name, head and check state
		// unchanged.
		if (mRecentList != null && position < mRecentList.size()) {
			YWConversation  conversation = mRecentList.get(position);
			String cvsName = null;
			if(conversation != null){
				// The conversation id is the default name, kept for types other than P2P, shop and
				// tribe.
				cvsName = conversation.getConversationId();
				if (conversation.getConversationType() == YWConversationType.P2P
						|| conversation.getConversationType() ==YWConversationType.SHOP) {
					String conversationId = conversation.getConversationId();
					// The conversation id is reduced to its short user id before the contact is
					// looked up.
					cvsName = ywimKit.getIMCore().getContactService().getWXIMContact(AccountUtils.getShortUserID(conversationId)).getShowName();
				} else if (conversation.getConversationType() ==YWConversationType.Tribe) {
					cvsName=((YWTribeConversationBody)conversation.getConversationBody()).getTribe().getTribeName();
				}
				
				holder.nameView.setText(cvsName);
				YWConversationType type 	= conversation.getConversationType();
				if (type == YWConversationType.Tribe) {
					setTribeView(holder.checkBox, holder.headView, conversation);
				}else if(type == YWConversationType.Custom){
				    // Custom 类型会话不设置头像和选中状态
				}else {
					setContactView(holder.checkBox, holder.headView, conversation);				
				}
				
			}	
		}
		return view;
	}

	private void setTribeView(CheckBox checkBox, ImageView headView, YWConversation conversation) {
		final YWTribeConversationBody  body = (YWTribeConversationBody) conversation.getConversationBody();
        YWTribe tribe = body.getTribe();
        // The box is checked only when the map exists and holds true for this tribe id. A missing
        // entry means unchecked.
        checkBox.setChecked(mTribeCheckedMap != null && mTribeCheckedMap.get(tribe.getTribeId()) != null && mTribeCheckedMap.get(tribe.getTribeId()));

		mContactHeadLoadHelper.setHeadView(headView, tribe);
	}


	private void setContactView(CheckBox checkBox, ImageView headView, YWConversation conversation) {
		if (conversation != null) {
			// This map is not checked for null, unlike the tribe map, so it must be supplied
			// whenever non-tribe rows can appear.
			checkBox.setChecked(mContactsCheckedMap.get(conversation.getConversationId()) != null && mContactsCheckedMap.get(conversation.getConversationId()));
			mContactHeadLoadHelper.setHeadView(headView, conversation);
		}
	}

	/**
	 * Passes recycle on to the head helper.
	 */
	public void recycle() {
		mContactHeadLoadHelper.recycle();
	}

	/**
	 * Only stores the count, which the helper receives at the next loadAsyncTask.
	 */
	public void setMaxCount(int maxCount) {
		maxVisibleCount = maxCount;
	}


	@Override
	public void loadAsyncTask() {
		// 异步加载头像
		mContactHeadLoadHelper.setMaxVisible(maxVisibleCount);
		// The limit is set just before loading, so each load uses the latest value from
		// setMaxCount.
		mContactHeadLoadHelper.loadAyncHead();
	}

	// 界面元素
	private class ViewHolder {
		CheckBox checkBox;
		CircleImageView headView;
		TextView nameView;
	}

}
