/*
 * Fills a search result list in which each row shows a head and a name for one ISearchable, laid
 * out by the item's runtime type: Contact, WxTribe, WxExtraInfo or YWTribeMember. getView first
 * puts a default or placeholder image on each head, then hands the head view to a
 * ContactHeadLoadHelper. loadAsyncTask later starts the helper's asynchronous head loading, and
 * setMaxVisibleCount passes the helper its limit. The adapter keeps the caller's list by
 * reference. A preference read once in the constructor decides whether contacts show their tribe
 * nickname.
 */
package com.alibaba.mobileim.ui.selectfriend.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.tribe.WxTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.kit.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.ui.selectfriend.WxExtraInfo;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.IMPrefsTools;

import java.util.List;

public class ContactsSearchAdapter extends WwAsyncBaseAdapter implements
		OnClickListener {

	/**
	 * Rows to show. It may be null, in which case getCount reports zero rows and getView fills
	 * nothing.
	 */
	private List<ISearchable> mContactlist;

	/**
	 * Kept here for getMaxVisibleCount and also passed to the head helper in setMaxVisibleCount.
	 */
	private int maxVisibleCount;

	/**
	 * Default head taken once from the shared cache. Contact and member rows get it before their
	 * real avatar is requested, so a recycled row does not keep the previous item's image.
	 */
	private Bitmap mDefBitmap;
	private LayoutInflater mlayoutInflater;
	private Activity mContext;
	private IMBitmapCache mHeadCache;

	private ContactHeadLoadHelper mHelper;

	/**
	 * Reused buffer for the tribe nickname label. It is created on first use and emptied before
	 * each later use.
	 */
	private StringBuilder tempSB;

	private boolean mShowShopNew = true;
	
	/**
	 * Read once with a default of true, so a later change to the preference does not affect an
	 * existing adapter.
	 */
	private boolean needShowTribeNick;

	public ContactsSearchAdapter(Activity context, List<ISearchable> contactlist,
			YWIMKit ywimKit) {
		mContactlist = contactlist;
		mContext = context;
		mlayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHeadCache = IMBitmapCache.getInstance(1);
		mDefBitmap = mHeadCache.getDefaultHead(true);
		mHelper = new ContactHeadLoadHelper(context, this,
				ywimKit.getUserContext());
		needShowTribeNick = IMPrefsTools.getBooleanPrefs(mContext, "showTribeMemberNick", true);		
	}

	@Override
	public int getCount() {
		return mContactlist != null ? mContactlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Has no bounds check, so a position outside the list throws from List.get.
		return mContactlist != null ? mContactlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated once and its child views are cached in a ViewHolder tag, which
		// recycled rows reuse.
		if (convertView == null) {
			convertView = mlayoutInflater.inflate(
					R.layout.aliwx_contact_search_item, parent, false);
			holder = new ViewHolder();
			holder.headView = (ImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.selectName = (TextView) convertView
					.findViewById(R.id.select_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mContactlist != null) {
			ISearchable contact = mContactlist.get(position);
			// The spacer is shown only for WxExtraInfo rows. Hiding it here first stops a recycled
			// row from keeping it.
			convertView.findViewById(R.id.extra_space).setVisibility(View.GONE);
			// Stores the item on the head view under the name id, where onClick reads it back.
			holder.headView.setTag(R.id.name, contact);
			if (contact != null && contact instanceof Contact) {
				Contact wxContact = (Contact) contact;
				holder.headView.setVisibility(View.VISIBLE);
				holder.headView.setTag(R.id.head, (Object) position);
				holder.headView.setImageBitmap(mDefBitmap);
				mHelper.setHeadViewWithPath(holder.headView, wxContact.getAvatarPath());
				// With the setting on and a tribe nick present, the label is nick(shortId): nick
				// Ann and short id ann01 give Ann(ann01). If the nick equals the short id, only
				// the nick is shown. With no nick, or with the setting off, the show name is used.
				if(needShowTribeNick){
					if(!TextUtils.isEmpty(((Contact) contact).getTribeNick())){
						//有群昵称,显示群昵称（帐号）
						if(tempSB==null){
							tempSB = new StringBuilder();
						}else{
							tempSB.delete(0, tempSB.length());
						}
						if(!((Contact) contact).getTribeNick().equals(((Contact) contact).getShortUserid())){
							tempSB.append(((Contact) contact).getTribeNick()).append("(").append(((Contact) contact).getShortUserid()).append(")");
						}else{
							tempSB.append(((Contact) contact).getTribeNick());
						}	
						holder.selectName.setText(tempSB.toString());
					}else{
						holder.selectName.setText(((ISearchable) contact).getShowName());
					}					
				}else{
					
					holder.selectName
					.setText(((ISearchable) contact).getShowName());					
				}
				holder.selectName.setVisibility(View.VISIBLE);
				holder.name.setVisibility(View.GONE);

				// Contact rows register this adapter as the click listener on the head.
				holder.headView.setOnClickListener(this);

			} else if (contact != null && contact instanceof WxTribe) {
				WxTribe tribe = (WxTribe) contact;
				holder.headView.setVisibility(View.VISIBLE);
				mHelper.setHeadView(holder.headView, tribe);
				holder.selectName
						.setText(((ISearchable) contact).getShowName());
				holder.selectName.setVisibility(View.VISIBLE);
				holder.name.setVisibility(View.GONE);
				// Clears the clickable state that a recycled contact row may have set through its
				// listener.
				holder.headView.setClickable(false);

			} else if (contact != null && contact instanceof WxExtraInfo) {

				holder.headView.setVisibility(View.VISIBLE);
				holder.headView.setTag(R.id.head, (Object) position);
				// Starts with the search placeholder icon, which is replaced only when the item
				// has an icon path.
				holder.headView.setImageResource(R.drawable.aliwx_icon_search_avatar);
				if(!TextUtils.isEmpty(((ISearchable) contact).getIcon())){
					mHelper.setHeadViewWithPath(holder.headView, (((ISearchable) contact).getIcon()));
				}


				holder.name.setVisibility(View.GONE);
				convertView.findViewById(R.id.extra_space).setVisibility(
						View.VISIBLE);
				// With no show name, the label falls back to a fixed prefix followed by the item's
				// extra info text.
				if (TextUtils.isEmpty(((ISearchable) contact).getShowName())) {
					holder.selectName.setText("网络搜索 "
							+ ((WxExtraInfo) contact).getInfo());
				} else {
					holder.selectName.setText(((ISearchable) contact)
							.getShowName());
				}

			} else if (contact != null && contact instanceof YWTribeMember) {
				YWTribeMember tribeMember = (YWTribeMember) contact;
				holder.headView.setVisibility(View.VISIBLE);
				holder.headView.setTag(R.id.head, (Object) position);
				holder.headView.setImageBitmap(mDefBitmap);
				// Member heads are requested by user id and app key rather than by an avatar path.
				mHelper.setHeadView(holder.headView, tribeMember.getUserId(), ((YWTribeMember) contact).getAppKey(), true);
				holder.selectName.setText(((YWTribeMember)contact).getShowName());
				holder.selectName.setVisibility(View.VISIBLE);
				holder.name.setVisibility(View.GONE);
			}

		}
		return convertView;
	}

	public int getMaxVisibleCount() {
		return maxVisibleCount;
	}

	/**
	 * Also pushes the new limit to the head helper straight away.
	 */
	public void setMaxVisibleCount(int maxVisibleCount) {
		this.maxVisibleCount = maxVisibleCount;
		mHelper.setMaxVisible(maxVisibleCount);
	}

	/**
	 * Starts the helper's asynchronous loading of the heads handed to it during getView.
	 */
	@Override
	public void loadAsyncTask() {
		// 异步加载头像
		mHelper.loadAyncHead();
	}

	/**
	 * Child views of one row, kept as the row's tag so they are looked up only once.
	 */
	private class ViewHolder {
		ImageView headView;
		TextView name;
		TextView selectName;

	}

	@Override
	public void onClick(View v) {

		// Reads back the item that getView stored on the head view.
		Object ob = v.getTag(R.id.name);
		if (ob instanceof Contact) {
		} else if (ob instanceof WxTribe) {
		}
	}
	public void setShowShopNew(boolean b){
		this.mShowShopNew = b;
	}
}
