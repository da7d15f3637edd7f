/*
 * Wraps an input-bar View with an id, a sort index and a hide flag, and sorts plugins by index
 * ascending, then by id descending. The index is 0 until setIndex is called.
 */
package com.alibaba.mobileim.aop.model;

import android.view.View;

public class YWInputViewPlugin
		implements Comparable<YWInputViewPlugin> {
	public YWInputViewPlugin(View view, int id){
		this.view = view;
		this.id = id;
		needHide = false;
	}
	
	public void setNeedHide(boolean need){
		needHide = need;
	}
	
	public void setIndex(int index){
		this.index = index;
	}
	
	public View getView(){
		return view;
	}
	
	public int getId(){
		return id;
	}
	
	public int getIndex(){
		return index;
	}
	
	public boolean isNeedHide(){
		return needHide;
	}
	
	@Override
	public int compareTo(YWInputViewPlugin another) {
		// E.g. index 1 against 2 gives -1; with equal indexes, ids 3 and 5 give 2, placing id 5
		// first.
		if (index != another.getIndex()){
			return (index - another.getIndex());
		}else{
			return (another.getId() - id);
		}
	}
	
	private View view;
	private int id;
	private int index;
	private boolean needHide;
}
