/*
 * Lists address-book contacts with letter section headers, optional check boxes, and grey heads
 * for contacts that are not online. A FriendsModelIndexer built over the same list answers the
 * SectionIndexer calls. getView shows a row's letter title only when that row starts its section.
 * The check map and the online status map both come from the caller, are keyed by contact lid, and
 * are only read here. Heads are handed to a ContactHeadLoadHelper in getView and loaded by
 * loadAsyncTask up to the count set through setMaxVisibleCount.
 */
package com.alibaba.mobileim.ui.selectfriend.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.kit.contact.ContactHeadLoadHelper;
import com.alibaba.sdk.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录的Adapter
 */
public class SelectContactsAdapter extends WwAsyncBaseAdapter implements SectionIndexer{

	private List<AbstractContact> mContactlist;
	
	private int maxVisibleCount;
	
	/**
	 * Keyed by contact lid. A missing entry counts as unchecked.
	 */
	private Map<String, Boolean> checkMap;
	private boolean checked;
	private LayoutInflater mlayoutInflater;
	private static final String TAG = "SelectContactsAdapter";
	private ContactHeadLoadHelper mHelper;
	/**
	 * Built over the same list object as mContactlist. Call updateIndexer after that list changes
	 * so the sections still match the rows.
	 */
	private FriendsModelIndexer shortNameIndexer;// 索引

	/**
	 * Replaced by the constructor argument, which must be non-null because getView reads its size.
	 * A status value of 1 gives a normal head; any other or missing value gives a grey one.
	 */
	private HashMap<String,Integer> mContactOnlineStatus = new HashMap<String, Integer>();
	
	private YWIMKit ywimKit;

	public SelectContactsAdapter(Activity context, List<AbstractContact> contactlist,Map<String, Boolean> checkMap, boolean checked, 
			YWIMKit ywimKit, HashMap<String,Integer> onLineStatus) {
		mContactlist = contactlist;
		this.checkMap = checkMap;
		this.checked = checked;
		shortNameIndexer = new FriendsModelIndexer(contactlist);
		mlayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ywimKit = ywimKit;
		mHelper = new ContactHeadLoadHelper(context, this, this.ywimKit.getUserContext());
		this.mContactOnlineStatus = onLineStatus;
	}

	/**
	 * Rescans the list held by the indexer, which is the one passed to the constructor.
	 */
	public void updateIndexer(){
		shortNameIndexer.updateIndexer();
	}
	
	@Override
	public int getPositionForSection(int section) {
		return shortNameIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return shortNameIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return shortNameIndexer.getSections();
	}
	
	/**
	 * Maps a letter label to its section index, or returns -1 if no contact starts with that
	 * letter.
	 */
	public int getSectionForAlpha(String alpha) {
		return shortNameIndexer.getSectionForItem(alpha);
	}

	@Override
	public int getCount() {
		return mContactlist != null ? mContactlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mContactlist != null ? mContactlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mlayoutInflater.inflate(R.layout.aliwx_friends_item,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.headView = (ImageView) convertView.findViewById(R.id.head);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.selfDesc = (TextView) convertView
					.findViewById(R.id.selfDesc);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			
			viewHolder.nameInSelect = (TextView) convertView.findViewById(R.id.select_name);
			viewHolder.selectBox = (CheckBox) convertView.findViewById(R.id.select_box);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		WxLog.i(TAG,"getView: " + mContactOnlineStatus.size());
		if (mContactlist != null) {
			IContact imContact = mContactlist.get(position);
			if(imContact != null){
				String name = imContact.getShowName();

				viewHolder.headView.setTag(R.id.head, (Object)position);
				
				if(mContactOnlineStatus.get(imContact.getLid()) != null && mContactOnlineStatus.get(imContact.getLid()) == 1){
					// 在线联系人头像不置灰
					mHelper.setHeadViewWithPath(viewHolder.headView, imContact.getAvatarPath(), false);
				}else{
					// 其余联系人头像置灰
					mHelper.setHeadViewWithPath(viewHolder.headView, imContact.getAvatarPath(), true);
				}
				// Wx contacts are also registered with the helper for a forced head update.
				if(imContact instanceof IWxContact)
					mHelper.addForceUpdate((IWxContact)imContact);

				// With sections starting at rows 0, 2 and 3, row 2 maps to section 1, which starts
				// at 2, so its title shows. Row 1 maps to section 0, which starts at 0, so its
				// title is hidden.
				int section = getSectionForPosition(position);
				if (getPositionForSection(section) == position) {
					// A valid row always yields a section of 0 or more, because the first row
					// starts section 0.
					String title = (String) shortNameIndexer.getSections()[section];
					viewHolder.title.setText(title);
					viewHolder.title.setVisibility(View.VISIBLE);
				} else {
					viewHolder.title.setVisibility(View.GONE);
				}
				// These defaults are then overridden by the signature check below.
				viewHolder.name.setVisibility(View.VISIBLE);
				viewHolder.nameInSelect.setVisibility(View.GONE);
				viewHolder.selfDesc.setVisibility(View.VISIBLE);
				viewHolder.name.setText(name);
				viewHolder.nameInSelect.setText(name);
				// With a signature, the row shows the name and the signature. Without one, it
				// shows only the select name.
				if (!TextUtils.isEmpty(imContact.getSignatures())) {
		    		viewHolder.selfDesc.setText(imContact.getSignatures());
		    		viewHolder.selfDesc.setVisibility(View.VISIBLE);

		    		viewHolder.nameInSelect.setVisibility(View.GONE);
		    		viewHolder.name.setVisibility(View.VISIBLE);
		    		
		    	} else {
		    		viewHolder.selfDesc.setVisibility(View.GONE);
		    		viewHolder.nameInSelect.setVisibility(View.VISIBLE);
		    		viewHolder.name.setVisibility(View.GONE);
		    	}
				
				
				if(checked){
					viewHolder.selectBox.setVisibility(View.VISIBLE);
					// checkMap must be non-null whenever checked is true. A missing lid entry
					// counts as unchecked.
					viewHolder.selectBox.setChecked(checkMap.get(imContact.getLid()) != null && checkMap.get(imContact.getLid()));
				}else{
					viewHolder.selectBox.setVisibility(View.GONE);					
				}
				
			}


		}
		return convertView;
	}

	public int getMaxVisibleCount() {
		return maxVisibleCount;
	}

	/**
	 * Only stores the count, which the helper receives at the next loadAsyncTask.
	 */
	public void setMaxVisibleCount(int maxVisibleCount) {
		this.maxVisibleCount = maxVisibleCount;
	}

	@Override
	public void loadAsyncTask() {
		//异步加载头像
		mHelper.setMaxVisible(maxVisibleCount);
		mHelper.loadAyncHead();
	}
	/**
	 * Child views of one row, kept as the row's tag so each is looked up only once.
	 */
	private class ViewHolder{
		ImageView headView;
		TextView title;
		TextView name;
		TextView selfDesc;
		
		TextView nameInSelect;
		CheckBox selectBox;
	}
}
