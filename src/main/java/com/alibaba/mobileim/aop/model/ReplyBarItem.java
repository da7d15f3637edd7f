/*
 * Mutable description of one reply-bar button: label, image resource ids or URL, an optional View,
 * click listener, hide flag, order and a custom string. Setting the item id also sets realItemId,
 * which has no setter of its own and stays 0 until setItemId is called.
 */
package com.alibaba.mobileim.aop.model;

import android.view.View;

/**
 * 回复栏上item相关信息的数据结构
 */
public class ReplyBarItem {
	private int realItemId;
	private int itemId;
	/**
	 * Stays -1 until setItemOrder is called.
	 */
	private int itemOrder = -1;
	private String itemLabel;
	private int itemImageRes;
	private int itemImageNewRes;//被按下时的背景图
	private String itemImageUrl;
	private View view;
	private boolean needHide;//右边的item是否隐藏
	private android.view.View.OnClickListener onClicklistener; 
	private String customData;
	
	/**
	 * Derived value, written only by setItemId.
	 */
	public int getRealItemId() {
		return realItemId;
	}


	public int getItemImageRes() {
		return itemImageRes;
	}


	public void setItemImageRes(int mItemImageRes) {
		this.itemImageRes = mItemImageRes;
	}


	public String getItemImageUrl() {
		return itemImageUrl;
	}


	public void setItemImageUrl(String itemImageUrl) {
		this.itemImageUrl = itemImageUrl;
	}


	public String getItemLabel() {
		return itemLabel;
	}


	public void setItemLabel(String itemLabel) {
		this.itemLabel = itemLabel;
	}


	public int getItemId() {
		return itemId;
	}


	public void setItemId(int mItemId) {
		this.itemId = mItemId;
		// Adds the same 6000 base as YWChattingPlugin.ReplyBarItem.REPLY_BAR_ID_INDEX, so item id
		// 5 gives real id 6005, equal to ID_HONGBAO.
		realItemId = mItemId + 6000;
	}


	public int getItemOrder() {
		return itemOrder;
	}


	public void setItemOrder(int mItemOrder) {
		this.itemOrder = mItemOrder;
	}


	public View getView() {
		return view;
	}


	public void setView(View view) {
		this.view = view;
	}


	public boolean isNeedHide() {
		return needHide;
	}


	public void setNeedHide(boolean needHide) {
		this.needHide = needHide;
	}


	public android.view.View.OnClickListener getOnClicklistener() {
		return onClicklistener;
	}


	public void setOnClicklistener(android.view.View.OnClickListener onClicklistener) {
		this.onClicklistener = onClicklistener;
	}
	
	public void setCustomData(String data) {
	    this.customData = data;
	}
	
	public String getCustomData() {
	    return customData;
	}


	public int getItemImageNewRes() {
		return itemImageNewRes;
	}


	public void setItemImageNewRes(int itemImageNewRes) {
		this.itemImageNewRes = itemImageNewRes;
	}


	
	
	
	
}
