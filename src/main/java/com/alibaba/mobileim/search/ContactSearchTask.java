/*
 * Contact-search task that accepts only content type 1 and throws WXRuntimeException for any other
 * type.
 */
package com.alibaba.mobileim.search;

import android.text.TextUtils;

import com.alibaba.wxlib.exception.WXRuntimeException;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchTask extends BaseSearchTask {
    @Override
    public void init(SearchParam searchParam, ISearchTaskNotify notify, String currentUserid) {
        super.init(searchParam,notify,currentUserid);
    }

    @Override
    public List<Object> doSearchImpl() {
        // Stays null when the parameter is missing or its keyword is empty, so listeners can
        // receive a null result.
        List<Object> result = null;
        SearchParam searchParam = getSearchParam();
        if (searchParam != null && !TextUtils.isEmpty(searchParam.getKeyword())) {
            // content type 1: contacts
            if (searchParam.getContentType() == 1) {
                result = doSearch(searchParam);
            } else {
                // A non-empty keyword with any other content type aborts the search with this
                // exception, and nothing is published.
                throw new WXRuntimeException("ContactSearchTask illegal type="
                        + searchParam.getContentType());
            }
        }
        return result;
    }

    private List<Object> doSearch(SearchParam searchParam) {
        List<Object> contacts = new ArrayList<Object>();
        return contacts;
    }
}
