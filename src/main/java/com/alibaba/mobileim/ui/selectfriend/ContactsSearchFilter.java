/*
 * Filters searchable contacts for an Android list by matching a typed query against several name
 * fields. Callers register one or more source lists with addSearchList, optionally sorting them
 * first. performFiltering then scans each registered list in order on the filter's worker thread,
 * and publishResults copies the matches into the caller-owned output list on the UI thread. Access
 * to the registered lists is locked on mSearchableList, so adding or clearing sources may overlap
 * a running search.
 */
package com.alibaba.mobileim.ui.selectfriend;

import android.text.TextUtils;
import android.widget.Filter;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.ui.comparator.ComparatorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ContactsSearchFilter extends Filter{
	
	private static final String TAG = "ContactsSearchFilter";
	
	/**
	 * Caller's list, emptied and refilled in place by each result.
	 */
	private List<ISearchable> mFilterList;
	private List<List<? extends ISearchable>> mSearchableList = new ArrayList<List<? extends ISearchable>>();

	public ContactsSearchFilter(List<ISearchable> filterList) {
        mFilterList = filterList;

    }
	
	/**
	 * Sorts the caller's list in place before registering it. If the comparator throws, the
	 * failure is logged and the list is still added, unsorted.
	 */
	public void addSearchList(List<? extends ISearchable> searchList,boolean needsort){
		if(needsort){
			try {
				Collections.sort(searchList, ComparatorUtils.wxSearchComparator);
			}catch (Exception e){
				WxLog.e(TAG,"addSearchList: "+ e+ " "+searchList.toString());
			}
		}

		synchronized (mSearchableList){
			mSearchableList.add(searchList);
		}
	}
	
	public void addSearchList(List<? extends ISearchable> searchList){
		addSearchList(searchList,true);
	}
	
	public void clear() {
		synchronized (mSearchableList){
			mSearchableList.clear();
		}
		
	}

	/**
	 * Returns the live list without locking, so a caller iterating it is not protected from
	 * concurrent adds or clears.
	 */
	public List<List<? extends ISearchable>> getSearchableList() {
		return mSearchableList;
	}
	
	@Override
    protected FilterResults performFiltering(CharSequence filterString) {
		FilterResults results = new FilterResults();
		// We implement here the filter logic
        if (!TextUtils.isEmpty(filterString)) {
            // The query is lowercased with the default locale and trimmed, e.g. "  Li " becomes
            // "li". A whitespace-only query trims to empty, findMatched then adds nothing, and the
            // result stays empty.
            String filterStr = filterString.toString().toLowerCase(Locale.getDefault()).trim();
            List<ISearchable> searchResult = new ArrayList<ISearchable>();
    		synchronized (mSearchableList){
    			for (List<? extends ISearchable> list : mSearchableList) {
    				findMatched(searchResult, list, filterStr);
    			}
    		}
    		
    		// With no match, values stays null and count stays 0, and publishResults treats this
    		// like an empty query: the output list is cleared.
    		if (searchResult.size() > 0) {
                results.values = searchResult;
                results.count = searchResult.size();
            } 
        }
		
		return results;
	}

	/**
	 * Appends each item whose fields contain filter, checking show name, then the Contact-only
	 * tribe nick, its two spellings and user id, then the pinyin arrays; the first hit adds the
	 * item once. Only showName is lowercased here, so the other fields match only if stored in the
	 * query's case.
	 */
	public static void  findMatched(List<ISearchable> resultList, List<? extends ISearchable> convList , String filter) {
			
		if(convList == null || resultList == null || TextUtils.isEmpty(filter) || TextUtils.isEmpty(filter.trim()))return;
		// Ids are de-duplicated only within one convList; the same id in two registered lists can
		// be added twice.
		Set<Object> singleIdSet = new HashSet<Object>();
		for (ISearchable item : convList) {
			if(singleIdSet.contains(item.getId())) continue;// skip items whose id was already handled
			singleIdSet.add(item.getId());
			String showName = "";
			String tribeNick = "";
			String tribeNickSelling = "";
			String shortnicknameSelling ="";
			String userId = "";
			if(item.getShowName() != null) {
				showName = item.getShowName().toLowerCase(Locale.getDefault()); 
			}
			if( item instanceof Contact ) {
		        tribeNick =  ((Contact) item).getTribeNick();
				tribeNickSelling = ((Contact)item).getTribeNickSpell();
				shortnicknameSelling = ((Contact)item).getShortTribeNickSpell();
			    userId = ((Contact) item).getUserId();				
			}

			String[] shortPinyin = null;
			if(item.getShortPinyins()!=null) {
				shortPinyin = item.getShortPinyins();
			}
			String[] shortPinyinSelling = null;
			if(item.getPinyins() != null ) {
				shortPinyinSelling = item.getPinyins();
			}
			if (showName.contains(filter)) {
				resultList.add(item);
			} else if (!TextUtils.isEmpty(tribeNick) && tribeNick.contains(filter)) {
				resultList.add(item);
			} else if (!TextUtils.isEmpty(tribeNickSelling) && tribeNickSelling.contains(filter)) {
				resultList.add(item);
			} else if (!TextUtils.isEmpty(shortnicknameSelling) && shortnicknameSelling.contains(filter)) {
				resultList.add(item);
			} else if (userId.contains(filter)) {
				resultList.add(item);
			} else if (shortPinyin != null && shortPinyin.length > 0 && shortPinyinSelling != null && shortPinyin.length == shortPinyinSelling.length) {
				for (int i = 0, len = shortPinyin.length; i < len; i++) {
					if (shortPinyin[i] !=null && shortPinyin[i].contains(filter) || shortPinyinSelling[i] !=null && shortPinyinSelling[i].contains(filter)) {
						resultList.add(item);
						break;
					}
				}
			}
			
		}
		
	}


	@Override
	protected void publishResults(CharSequence str, FilterResults filterResults) {
		// NOTE: this function is *always* called from the UI thread.
		mFilterList.clear();
    	// Because the list was cleared first, a null values leaves it empty.
    	if (filterResults.values != null) {
    		mFilterList.addAll((List<ISearchable>) filterResults.values);
    	}
	}
	
}
