/*
 * Shows one trip's comments below a header, in one of two modes chosen when setHeaderData fills
 * that header. If the caller left a comment bean under bundle_comment_bean, the header shows that
 * comment and the input bar is hidden. Otherwise, with the manager's selected trip, the input bar
 * is shown so a comment can be posted. Comments load in pages of mPageSize, with mPage as the next
 * page to ask for. The requests made here pass this activity as listener; onSuccess routes replies
 * by URL prefix, and onRequest rewinds the page counter after a failure.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.adapter.RecommentAdapter;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.funbase.CommentBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.SavedInfoUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.MultiStateView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 景点评论
 */
public class CommentDetailActivity extends BaseActivity {

    private LRecyclerView mRecyclerView;
    /**
     * Index of the next page to request. It advances only when a page returns rows and is rebuilt
     * from the row count after a failed request.
     */
    private int mPage = 0;
    private int mPageSize = 10;
    private RecommentAdapter mCommentAdapter = null;
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    private TextView tvEventTitle, tvCommentTime, tvCommentCount, tvContent;
    private RelativeLayout rlUserInfo;
    /**
     * Trip whose comments are listed and to which new comments are posted; -1 when neither a
     * comment bean nor a selected trip is present.
     */
    private long tripId;
    private EditText mEtInput;
    private TextView mTvSubmit;
    private LinearLayout ll_bottom_input;
    private BackTopTitleView mViewTopbar;

    private MultiStateView multiStateView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        initView();
    }

    private CommentBean commentBean;
    private void initView() {
        // Read before setHeaderData runs below, because that method picks the header mode from
        // this field.
        commentBean = (CommentBean) iTaskTourManager.getInstance().getBundleData("bundle_comment_bean");

        ((BackTopTitleView) findViewById(R.id.view_comment_detail_topbar))
                .setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        mEtInput = (EditText) findViewById(R.id.et_input);
        mTvSubmit = (TextView) findViewById(R.id.tv_submit);
        ll_bottom_input = (LinearLayout) findViewById(R.id.ll_bottom_input);
        mRecyclerView = (LRecyclerView) findViewById(R.id.lv_comment);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mCommentAdapter = new RecommentAdapter(this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mCommentAdapter);
        // The header is inflated and filled before the adapter is attached. Filling it also sends
        // the first page request, before the refresh and load-more listeners are set.
        View v = LayoutInflater.from(this).inflate(R.layout.header_comment_detail, null);
        setHeaderData(v);//评论头部
        mLRecyclerViewAdapter.addHeaderView(v);

        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setHasFixedSize(false);

        mRecyclerView.setHeaderViewColor(R.color.colorAccent, R.color.black_50, R.color.main_black);
        mRecyclerView.setFooterViewColor(R.color.main_black, R.color.main_text_gray, R.color.main_black);
        mRecyclerView.setFooterViewHint("拼命加载中", "我也是有底线的", "网络不给力啊，点击再试一次吧");
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestData();
            }
        });

        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh only rewinds the page; the old rows stay until the page-0 response
                // arrives and onSuccess clears them.
                mPage = 0;
                requestData();
            }
        });

        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CommentBean item = mCommentAdapter.getDataList().get(position);
                Bundle bundle = new Bundle();
            }
        });
        mTvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
    }

    /**
     * 提交评论
     */
    private void submitComment() {
        String input = mEtInput.getText().toString();
        // Only an empty string is refused; text made only of spaces is still sent. The reply is
        // handled in the trips/comment branch of onSuccess.
        if (TextUtils.isEmpty(input)) {
            ToastUtil.show(this, "内容不能为空");
        } else {
            HttpRequestHelper.getInstance().uploadComment(tripId, 0L, input, "COMMENT", this);
        }
    }

    public void setHeaderData(View v) {
        ImageView ivEventImg = (ImageView) v.findViewById(R.id.iv_comment_event_img);
        ImageView ivAvatar = (ImageView) v.findViewById(R.id.iv_comment_detail_avatar);
        tvEventTitle = (TextView) v.findViewById(R.id.tv_event_title);
        TextView tvNickName = (TextView) v.findViewById(R.id.tv_comment_detail_name);
        tvCommentTime = (TextView) v.findViewById(R.id.tv_comment_detail_time);
        tvCommentCount = (TextView) v.findViewById(R.id.tv_comment_detail_total);
        tvContent = (TextView) v.findViewById(R.id.tv_comment_detail_content);
        rlUserInfo = (RelativeLayout) v.findViewById(R.id.rl_user_info);
        // Avatar and nickname always come from UserInfoBean.getMyInfo, in both header modes.
        CommonUtil.showCircleNetImage(this, ivAvatar, R.drawable.place_holder_avatar_42, UserInfoBean.getMyInfo().avatar);
        tvNickName.setText(UserInfoBean.getMyInfo().firstName);
        TripBean trip = iTaskTourManager.getInstance().selectTrip;
        tripId = -1;
        // The comment bean wins when both it and a selected trip exist. This mode shows the
        // comment's own text, time and count and hides the input bar.
        if (commentBean != null) {
            tripId =  commentBean.getTripId();
            ll_bottom_input.setVisibility(View.GONE);
            tvContent.setVisibility(View.VISIBLE);
            rlUserInfo.setVisibility(View.VISIBLE);

            tvEventTitle.setText(commentBean.getTripTitle());
            tvContent.setText(commentBean.getContent());
            tvCommentTime.setText(StringUtils.getDateString(commentBean.getCreateDate()));
            tvCommentCount.setText(commentBean.getTripCommentCount() + "");
            CommonUtil.showNetImage(this, ivEventImg, R.drawable.banner, commentBean.getTripImg());
        } else if (trip != null) {
            tripId = trip.getId();
            ll_bottom_input.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.GONE);
            rlUserInfo.setVisibility(View.GONE);
            tvEventTitle.setText(trip.getTitle());
            CommonUtil.showNetImage(this, ivEventImg, R.drawable.banner, trip.getCoverImg());
        }
        requestData();
    }

    private void requestData() {
        HttpRequestHelper.getInstance().getTripComment(tripId, mPage, mPageSize, this);
    }

    @Override
    public void onSuccess(String response, String url, int actionId) {
        super.onSuccess(response, url, actionId);
        if (url.startsWith("api/mobile/trips/comments/get-comments")) {
            ArrayList<CommentBean> newList = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(response);
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.optJSONObject(i);
                    CommentBean bean = TasktourApplication.getGson().fromJson(object.toString(), CommentBean.class);
                    newList.add(bean);
                }
                // A page shorter than mPageSize means the end was reached; e.g. 4 rows with a page
                // size of 10 turn on the no-more footer.
                if (length < mPageSize) {
                    mRecyclerView.setNoMore(true);
                }
                // Rows are cleared when page 0 arrives, not when the refresh starts, so the list
                // is not empty while it waits.
                if (mPage == 0) {
                    mCommentAdapter.clear();
                }
                // The page advances only when rows came back. After 10 rows mPage goes from 0 to
                // 1, while an empty page leaves it unchanged so the same page is asked for again.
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
        } else if (url.startsWith("api/mobile/trips/comment") && !url.startsWith("api/mobile/trip-comments/my-comment")) {
            try {
                JSONObject object = new JSONObject(response);
                String createDate = object.optString("createDate");
                // The server's createDate becomes a relative time for the header, which then shows
                // the new comment with a count of 0.
                String s = StringUtils.formatSomeAgo(createDate);
                SavedInfoUtil.getInstance().setSettingValue(SavedInfoUtil.SETTING_TRIP_COMMENT, "1");

                tvContent.setVisibility(View.VISIBLE);
                // The input is read before the field is cleared below; in the other order the
                // header would show an empty comment.
                String input = mEtInput.getText().toString().trim();
                tvCommentTime.setText(s);
                tvCommentCount.setText("0");
                mEtInput.setText("");
                mCommentAdapter.notifyDataSetChanged();
                tvContent.setText(input);
                rlUserInfo.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String errorMsg, String url, int actionId) {
        super.onError(errorMsg, url, actionId);
    }

    @Override
    public void onRequest(String url, boolean success) {
        super.onRequest(url, success);
        if (!success) {
            // Rebuilds the next page from the rows already loaded, so the failed page is asked for
            // again. For example, 23 rows with a page size of 10 give page 2.
            mPage = mCommentAdapter.getItemCount() / mPageSize;
            mRecyclerView.refreshComplete(mPageSize);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getCurrentFocus() != null
                        && getCurrentFocus().getWindowToken() != null) {
                    // A touch-down that reaches the activity hides the soft keyboard of the
                    // focused view, as long as that view has a window token.
                    hideKeyBoard(getCurrentFocus().getWindowToken());
                }
                break;

        }

        return super.onTouchEvent(event);
    }

}
