/*
 * Searches the current user's locally stored messages for a keyword through a content-provider
 * query and turns each matching row into a Message. doSearchImpl validates the parameter and
 * accepts only content type 2, and doSearch runs the query, newest first.
 */
package com.alibaba.mobileim.search;

import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.lib.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.wxlib.exception.WXRuntimeException;

import java.util.ArrayList;
import java.util.List;

public class MsgSearchTask extends BaseSearchTask {

    private static final String TAG = "MsgSearchTask";

    @Override
    public List<Object> doSearchImpl() {
        List<Object> result = null;
        SearchParam searchParam = getSearchParam();
        // A missing parameter or an empty keyword yields null rather than an empty list.
        if (searchParam != null && !TextUtils.isEmpty(searchParam.getKeyword())) {
            // content type 2: messages
            if (searchParam.getContentType() == 2) {
                result = doSearch(searchParam);
            } else {
                throw new WXRuntimeException("MsgSearchTask illegal type="
                        + searchParam.getContentType());
            }
        }
        return result;
    }

    private List<Object> doSearch(SearchParam searchParam) {
        WxLog.d(TAG, "doSearch param:" + searchParam.toString());
        List<Object> result = new ArrayList<Object>();
        // Without a current user id no query runs, and an empty list is returned.
        if(!TextUtils.isEmpty(getCurrentUserid())){
            Cursor cursor = null;
            try {
                // The keyword is wrapped in % wildcards for a substring LIKE match, e.g. keyword
                // "abc" binds "%abc%". The two "0" arguments bind mimeType and deleted, and rows
                // come back ordered by time, newest first.
                cursor = DataBaseUtils.doContentResolverQueryWrapper(
                        IMChannel.getApplication(),
                        Constract.Messages.CONTENT_URI, getCurrentUserid(), null,
                        "content like ? and mimeType =? and deleted =?",
                        new String[]{"%" + searchParam.getKeyword() + "%","0","0"},"time desc");
                // A false moveToFirst means no rows, so the loop is skipped; the do-while reads
                // the first row before it advances.
                if(cursor !=null && cursor.moveToFirst()){
                    do{
                        result.add(new Message(cursor));
                    }while(cursor.moveToNext());
                }
            } finally{
                // Closed in finally, so the cursor is released even if building a Message throws.
                if(cursor != null){
                    cursor.close();
                }
            }
        }
        return result;
    }
}
