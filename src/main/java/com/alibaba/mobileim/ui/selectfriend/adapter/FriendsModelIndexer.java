/*
 * Groups an ordered contact list into letter sections for a fast-scroll index. init walks the list
 * once and takes the first letter of each contact's first short pinyin. Whenever that letter
 * differs from the previous contact's, it starts a new section, recording the label in mSections
 * and the start row in mPositions at the same index. Lookups in both directions read these two
 * parallel lists, so the list must already be grouped by letter, or one letter appears as several
 * sections.
 */
package com.alibaba.mobileim.ui.selectfriend.adapter;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.kit.chat.adapter.IAdapterIndexer;
import com.alibaba.mobileim.utility.IMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FriendsModelIndexer implements IAdapterIndexer<List<AbstractContact>>{

	private List<AbstractContact> mContactList;
	
	/**
	 * Parallel to mPositions: entry k is the label of section k, and mPositions.get(k) is that
	 * section's first row.
	 */
	private List<String> mSections = new ArrayList<String>();
	private List<Integer> mPositions = new ArrayList<Integer>();

	private int mCount;
	
	public FriendsModelIndexer(List<AbstractContact> list) {
		mContactList = list;
		
		init();
	}
	
	private void init() {
		if (mContactList != null) {
			mCount = mContactList.size();
			String lastWord = null;
			for(int i = 0; i < mCount; i ++){				
				String[] pinyins = mContactList.get(i).getShortPinyins();
				
				final String thisWord;
				if (pinyins != null){
				    // An empty, missing or non-English first pinyin falls into the # section.
				    // Otherwise the first letter is upper-cased in the default locale.
				    if(pinyins.length == 0 || TextUtils.isEmpty(pinyins[0]) || !IMUtil.isEnglishOnly(pinyins[0].charAt(0)))
				        thisWord = "#";
				    else
				        thisWord = pinyins[0].substring(0, 1).toUpperCase(Locale.getDefault());
				}else{
					thisWord = "#";
				}
				// Example: the letters A, A, B, #, B give sections A at 0, B at 2, # at 3 and B at
				// 4.
				if (!thisWord.equals(lastWord)){
					mSections.add(thisWord);
					mPositions.add(i);
					lastWord = thisWord;
				}
			}
		}
	}

	/**
	 * Returns -1 for a label that is not present. If a label repeats, only its first section is
	 * found.
	 */
	public int getSectionForItem(String section){
		return mSections.indexOf(section);
	}
	
	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionIndex >= 0 && sectionIndex < mSections.size()) {
			return mPositions.get(sectionIndex);
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = -1;
		if (position >= 0 && position < mCount) {
			// mPositions is ascending; a miss yields -(insertion point) - 1
			section = Collections.binarySearch(mPositions, position);
			if (section < 0) {
				// With positions [0,2,3], row 1 is a miss with insertion point 1, so binarySearch
				// returns -2, and 2-2 gives section 0. Row 0 always starts a section, so any valid
				// row maps to a section of 0 or more.
				section = -section - 2;
			}
		}
		return section;
	}

	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}

	@Override
	public void updateIndexer() {
		mSections = new ArrayList<String>();
		mPositions = new ArrayList<Integer>();
		mCount = 0;
		init();
	}

	@Override
	public void clearIndexr() {
		// Empties the index but keeps the contact list, so a later updateIndexer rebuilds it.
		mSections.clear();
		mPositions.clear();
		mCount = 0;
	}

	@Override
	public void updateIndexer(List<AbstractContact> t) {
		// Swaps in a new list and rescans it. A null list leaves the index empty.
		mContactList = t;
		updateIndexer();
	}

}
