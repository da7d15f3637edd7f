/*
 * Shows the user's comments as a paged list with pull-to-refresh, and opens a detail screen for a
 * tapped comment. initView sets up the list, its header, footer and listeners, then requests the
 * first page. Refresh resets mPage to 0, while load-more asks again with the current mPage.
 * Because this activity is passed as the HTTP listener, results come back through onSuccess,
 * onError and onRequest. Those callbacks parse the JSON array into CommentBean objects, replace or
 * extend the adapter data and move mPage.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.adapter.CommentAdapter;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.funbase.CommentBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.MultiStateView;
import cn.com.elnetor.app.itasktour.view.headerandfooter.RefreshHeader4RecyclerView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListActivity extends BaseActivity implements View.OnClickListener{
    private LRecyclerView mRecyclerView;
    private BackTopTitleView mViewTopbar;
    private MultiStateView multiStateView;

    /**
     * Index of the next page to request. It starts at 0 and goes up by one only after a non-empty
     * page has been parsed.
     */
    private int mPage = 0;
    private int mPageSize = 10;

    private CommentAdapter mCommentAdapter=null;
    private LRecyclerViewAdapter mLRecyclerViewAdapter=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        initView();
    }

    private void initView() {

        ((BackTopTitleView)findViewById(R.id.view_comment_list_topbar)).setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        mRecyclerView = (LRecyclerView) findViewById(R.id.lv_comment);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setAutoMeasureEnabled(true);
        mRecyclerView.setLayoutManager(manager);

        mCommentAdapter = new CommentAdapter(this);

        mRecyclerView.setRefreshHeader(new RefreshHeader4RecyclerView(this));

        // The library adapter wraps CommentAdapter so the refresh header and load-more footer live
        // outside the comment data.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mCommentAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);

        mRecyclerView.setFooterViewColor(R.color.main_black, R.color.main_text_gray ,R.color.main_black);
        mRecyclerView.setFooterViewHint("拼命加载中","已经全部为你呈现了","网络不给力啊，点击再试一次吧");

        mRecyclerView.setHasFixedSize(false);

        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPage = 0;
                requestData();
            }
        });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestData();
            }
        });
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view,int position) {
                CommentBean bean = mCommentAdapter.getDataList().get(position);
                // The tapped bean goes to CommentDetailActivity through the shared manager under
                // "bundle_comment_bean", not through Intent extras.
                iTaskTourManager.getInstance().putBundleData("bundle_comment_bean", bean);
                startActivity(new Intent(CommentListActivity.this,CommentDetailActivity.class));
            }
        });
        // The first load runs with mPage 0, so onSuccess clears the adapter before adding.
        requestData();
    }


    private void requestData(){
        // Passing this activity as the listener routes every result into the callbacks below.
        HttpRequestHelper.getInstance().getMyComment(mPage,mPageSize,this);
    }
    @Override
    public void onClick(View v) {

    }
    @Override
    public void onSuccess(String response, String url, int actionId) {
        super.onSuccess(response, url, actionId);
        ArrayList<CommentBean> newList = new ArrayList<CommentBean>();
        try {

            JSONArray array = new JSONArray(response);

            int length = array.length();

            for (int i = 0; i < length; i++) {
                JSONObject object = array.optJSONObject(i);
                CommentBean bean = TasktourApplication.getGson().fromJson(object.toString(), CommentBean.class);
                newList.add(bean);
            }
            // A short page ends paging: 7 items with a page size of 10 sets no-more. A full page
            // of exactly 10 leaves load-more on, so the next request may return 0 items.
            if (length<mPageSize)
                mRecyclerView.setNoMore(true);
            // Clearing happens only after the whole array parsed, so a refresh that throws
            // JSONException keeps the old list.
            if (mPage == 0)
                mCommentAdapter.clear();
            // An empty page does not advance mPage, so a later load-more asks for the same page
            // again.
            if (length > 0) {
                mPage++;
            }
            mCommentAdapter.addAll(newList);
            mRecyclerView.refreshComplete(length);
            mLRecyclerViewAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            mRecyclerView.refreshComplete(mPageSize);
        }
    }
    @Override
    public void onError(String errorMsg, String url, int actionId) {
        super.onError(errorMsg, url, actionId);
        mRecyclerView.refreshComplete(mPageSize);
        // Rebuilds the page index from the items already shown: 25 items gives ceil(25 / 10.0) =
        // 3, so the next load asks for page 3.
        mPage = (int) Math.ceil(mCommentAdapter.getItemCount() / (mPageSize * 1.0));
    }

    @Override
    public void onRequest(String url, boolean success) {
        super.onRequest(url, success);
        if (!success) {
            // A failed request gets the same recovery as onError: mPage is recomputed from the
            // item count and the refresh spinner stops.
            mPage = (int) Math.ceil(mCommentAdapter.getItemCount() / (mPageSize * 1.0));
            mRecyclerView.refreshComplete(mPageSize);
        }
    }
    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers without an Activity start this screen. The slide
     * animation is applied only when the context is an Activity.
     */
    public static void startEventAty(Context context){
        context.startActivity(new Intent(context, CommentListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (context instanceof Activity){
            ((Activity) context).overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
        }
    }
}
