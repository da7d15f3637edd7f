/*
 * Tribe-search task with the same keyword and content-type gate as the other search tasks. It
 * accepts only content type 2 and returns null for a missing parameter or an empty keyword.
 */
package com.alibaba.mobileim.search;

import android.text.TextUtils;

import com.alibaba.wxlib.exception.WXRuntimeException;

import java.util.List;

public class TribeSearchTask extends BaseSearchTask {
    private static final String TAG = "TribeSearchTask";
    @Override
    public List<Object> doSearchImpl() {
        List<Object> result = null;
        SearchParam searchParam = getSearchParam();
        if (searchParam != null && !TextUtils.isEmpty(searchParam.getKeyword())) {
            if (searchParam.getContentType() == 2) {
                result = doSearch(searchParam);
            } else {
                // Any other content type with a non-empty keyword throws here.
                throw new WXRuntimeException("MsgSearchTask illegal type="
                        + searchParam.getContentType());
            }
        }
        return result;
    }

    private List<Object> doSearch(SearchParam searchParam) {
        return null;
    }
}
