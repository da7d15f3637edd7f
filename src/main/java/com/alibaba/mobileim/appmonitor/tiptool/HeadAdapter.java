/*
 * An adapter for the tooltip's head tabs. It copies the given DrawMessage list and draws each head
 * with a background chosen by its position, plus a checked background and light text for
 * currentIndex. On a click it records the new index, forwards the index to ButtonListClickListener
 * and redraws. The caller sets the starting selection with setCurrentIndex.
 */
package com.alibaba.mobileim.appmonitor.tiptool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.mobileim.appmonitor.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class HeadAdapter extends BaseAdapter {

	private Context mContext;
	private List<TooltipMgr.DrawMessage> heads = new ArrayList<TooltipMgr.DrawMessage>();
	private LayoutInflater mLayoutInflater;
	private ButtonListClickListener mButtonListClickListener;
	private int currentIndex = 0;
	
	/**
	 * The items are copied into heads, so later additions to the caller's list do not show up
	 * until a new adapter is built.
	 */
	public HeadAdapter(Context context, List<TooltipMgr.DrawMessage> list, ButtonListClickListener listener){
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		heads.clear();
		heads.addAll(list);
		this.mButtonListClickListener = listener;
	}
	
	public void setCurrentIndex(int index){
		currentIndex = index;
	}
	
	@Override
	public int getCount() {
		return heads.size();
	}

	@Override
	public TooltipMgr.DrawMessage getItem(int position) {
		return heads.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	public static class ViewHolder{
		public TextView headButton;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		 if (convertView == null) {
			convertView = mLayoutInflater.inflate(ResourceUtil.getLayoutIdByName(mContext, "aliwx_tooltip_head"), null);
			holder = new ViewHolder();
			holder.headButton = (TextView) convertView.findViewById(ResourceUtil.getIdByName(mContext, "tooltip_headview"));
			convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
		 int resId = 0;
		 TooltipMgr.DrawMessage drawMessage = getItem(position);
		 // Backgrounds by position: with 4 heads, 0 is first, 1 is middle_with_right, 2 is middle
		 // and 3 is last. With 2 heads, position 0 matches the first branch before count - 2, so
		 // it gets first and 1 gets last.
		 if(position == 0) {
			 resId = ResourceUtil.getDrawableIdByName(mContext, "aliwx_tooltip_button_first");
		 } else if(position > 0 && position < this.getCount() - 2) {
			 resId = ResourceUtil.getDrawableIdByName(mContext, "aliwx_tooltip_button_middle_with_right");
		 } else if(position == this.getCount() - 2) {
			 resId = ResourceUtil.getDrawableIdByName(mContext, "aliwx_tooltip_button_middle");
		 } else if(position == this.getCount() - 1) {
			 resId = ResourceUtil.getDrawableIdByName(mContext, "aliwx_tooltip_button_last");
		 }
		 Drawable tt = mContext.getResources().getDrawable(resId);
		 holder.headButton.setBackgroundDrawable(tt);
		 holder.headButton.setTextColor(Color.parseColor("#112433"));
		 // The selected head replaces that background: index 0 gets first_checked, the final index
		 // gets last_checked and every other index gets middle_checked. Its text switches to the
		 // light colour.
		 if(currentIndex == position) {
			 if(currentIndex == 0) {
				 resId = ResourceUtil.getDrawableIdByName(mContext, "aliwx_tooltip_button_first_checked");
			 } else if(currentIndex == this.getCount() -1) {
				 resId = ResourceUtil.getDrawableIdByName(mContext, "aliwx_tooltip_button_last_checked");
			 } else {
				 resId = ResourceUtil.getDrawableIdByName(mContext, "aliwx_tooltip_button_middle_checked");
			 }
			 Drawable kk = mContext.getResources().getDrawable(resId);
			 holder.headButton.setBackgroundDrawable(kk);
			 holder.headButton.setTextColor(Color.parseColor("#dfdfdf"));
		 }
		 holder.headButton.setText(drawMessage.name);
		 holder.headButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Without a listener a click does nothing at all, and the selection does not move
				// either.
				if(mButtonListClickListener != null) {
					HeadAdapter.this.setCurrentIndex(position);
					mButtonListClickListener.onClick(position, v);
					// Redrawing moves the checked background to the clicked head; the index is
					// stored before the listener runs, so the listener's own updates see the new
					// selection.
					HeadAdapter.this.notifyDataSetChanged();
				}
			}
        });
		 return convertView;
	}

	
	public interface ButtonListClickListener {
		void onClick(int index, View v);
	}
}
