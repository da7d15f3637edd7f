/*
 * Shows the signed-in user's own page: a profile header with counters, a paged list of the user's
 * moments (photos) with a like toggle on each, and a sticky header that fades in as the list
 * scrolls. initWidget wires the views, adapter and scroll listener, then asks for page 0. The
 * fragment is its own HTTP listener: onSuccess parses each page into mDatas and advances mPage,
 * onRefresh resets paging, and onLoadMore asks for the next page. onPause stores the login token
 * so that onResume can spot a new login and reload everything; mPage, mCounter and mDatas are the
 * shared paging state.
 */
package cn.com.elnetor.app.itasktour.fragment.main;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.CommentListActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.event.MyEventActivity;
import cn.com.elnetor.app.itasktour.fragment.BaseFragment;
import cn.com.elnetor.app.itasktour.funbase.MomentBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;
import cn.com.elnetor.app.itasktour.util.AnimationUtil;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.Header4MineFrag;
import cn.com.elnetor.app.itasktour.view.listadapter.CommonAdapter;
import cn.com.elnetor.app.itasktour.view.listadapter.ViewHolder;
import cn.com.elnetor.app.itasktour.view.smoothlistview.SmoothListView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements HttpRequestHelperListenr,
        OnNavSelectedListener,
        SmoothListView.ISmoothListViewListener {

    /**
     * Bound to mDatas, so every change to that list must be followed by notifyDataSetChanged.
     */
    private CommonAdapter mAdapter;
    private List<MomentBean> mDatas;
    private SmoothListView smoothListView;
    private TextView mTvEventCount;
    private TextView mTvCommentCount;
    /**
     * Recorded in onPause and null until the first pause, so the first onResume never triggers the
     * reload path.
     */
    private String mOldToken;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    /**
     * Set from the list's scroll state; onScroll uses it to skip recomputing the sticky header
     * while the list is idle.
     */
    private boolean isScrollIdle = true;
    private boolean isSmooth = false;
    private boolean isStickyTop = false;

    /**
     * Top of the list's first visible child, in dp; it goes negative as the header scrolls up out
     * of view.
     */
    private int stickyViewTopMargin;
    private LinearLayout mStickyHeader;
    Header4MineFrag header;

    @Override
    public void onNavReSelected() {
    }

    @Override
    public void onResume() {
        super.onResume();

        //刷新数据
        header.refresh();
        // Reloads only when a token was stored at the last pause and the current token differs
        // from it, meaning a different login happened while the fragment was paused.
        if (//已登录，且token已变化（重新登录的情况）
                CommonUtil.isLogin() && mOldToken != null && !mOldToken.equals(CommonUtil.getToken())) {

            //刷新基本信息
            header.refreshAccount();
            //刷新成就
            header.refreshCircleAndAchieve();
            //刷新列表
            mDatas.clear();
            mAdapter.notifyDataSetChanged();
            // Zeroing mPage and mCounter makes onSuccess treat the reply as a first page, so the
            // list is replaced rather than appended to.
            mPage = 0;
            mCounter = 0;
            HttpRequestHelper.getInstance().getMyMoment(0, mPageSize, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mOldToken = CommonUtil.getToken();
    }

    @Override
    protected void initWidget(View root) {
        super.initWidget(root);

        smoothListView = (SmoothListView) findView(R.id.listview_mine);
        mStickyHeader = (LinearLayout) findView(R.id.fl_sticky_header);

        // The header is built in code and added to the list before setAdapter is called below.
        header = new Header4MineFrag(mContext);

        mTvEventCount = (TextView) findView(R.id.event_count_tv);

        mTvCommentCount = (TextView) findView(R.id.comment_count_tv);

        // The header reports the user's comment count through this callback, and the callback
        // fills the comment counter.
        header.setCountListener(new Header4MineFrag.GetCommentListener() {
            @Override
            public void getCommentCount(int mycomment) {
                mTvCommentCount.setText(mycomment + "");
            }
        });

        findView(R.id.event_mine_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyEventActivity.startEventAty(mContext);
            }
        });

        findView(R.id.comment_mine_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommentListActivity.startEventAty(mContext);
            }
        });

        /**
         * 添加headerView
         */
        smoothListView.addHeaderView(header);

        //设置刷新加载
        smoothListView.setRefreshEnable(true);
        smoothListView.setLoadMoreEnable(true);
        smoothListView.setSmoothListViewListener(this);


        //参加活动数量
        mTvEventCount.setText("" + UserInfoBean.getMyInfo().countTrips);

        mDatas = new ArrayList<>();
        // convert binds one moment per row: a relative time, the like count with its colour and
        // icon, the photo, and click handlers on the photo and the like icon.
        smoothListView.setAdapter(mAdapter = new CommonAdapter<MomentBean>(mContext, R.layout.item_list_album, mDatas) {
            @Override
            protected void convert(ViewHolder viewHolder, final MomentBean item, int position) {
                String time = StringUtils.getDateString(item.createDate);
                String createTime = StringUtils.formatSomeAgo(time);
                final ImageView ivStar = (ImageView) viewHolder.getView(R.id.iv_item_moment_like);

                viewHolder.setText(R.id.tv_item_event_time, createTime);
                viewHolder.setText(R.id.tv_item_event_like_num, item.starCount + "");
                viewHolder.setTextColorRes(R.id.tv_item_event_like_num, item.getStared() ? R.color.main_red : R.color.main_text_gray);
                ivStar.setImageResource(item.stared ? R.mipmap.like_red : R.mipmap.like_gray);

                final ImageView photo = (ImageView) viewHolder.getView(R.id.iv_item_event_img);
                Glide.with(mContext)
                        .load(CommonUtil.getImagePath(item.urlLink, null, -1))
                        .into(photo);

                // Sizes the photo to the full screen width at a 2:1 ratio. For example, a 1080 px
                // screen gives a 540 px high image.
                ViewGroup.LayoutParams layoutParams = photo.getLayoutParams();
                layoutParams.width = (int) (DisplayUtil.getScreenWidth());
                layoutParams.height = (int) (layoutParams.width / 2);
                photo.setLayoutParams(layoutParams);
                // Tapping opens the full-screen viewer with a one-item list, starting at index 0.
                photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<String> temp = new ArrayList<String>();
                        temp.add(item.urlLink);
                        CommonUtil.showImageInScreen(mContext, temp, null, 0);
                    }
                });

                ivStar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends NOSTAR when the item is already starred and STAR otherwise; the
                        // row and model change only after the server answers.
                        HttpRequestHelper.getInstance().momentStar(item.getId(), item.getStared() ? "NOSTAR" : "STAR", new HttpRequestHelperListenr() {
                            @Override
                            public void onRequest(String url, boolean success) {

                            }

                            @Override
                            public void onSuccess(String result, String url, int actionId) {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    int errorCode = json.optInt("errorCode");
                                    // Error code 2 only shows the star-only-once message and code
                                    // 0 flips the local state; any other code changes nothing.
                                    if (errorCode == 2) {
                                        ToastUtil.show(mContext, R.string.star_only_once);
                                    } else if (errorCode == 0) {
                                        if (item.getStared()) { //已点赞，取消点赞
                                            item.setStared(false);
                                            ivStar.setImageResource(R.mipmap.like_gray);
                                            // The displayed count is computed from the old
                                            // starCount just before the model is updated, so the
                                            // text and the model end up equal.
                                            viewHolder.setText(R.id.tv_item_event_like_num, (item.starCount - 1) + "");
                                            item.setStarCount(item.getStarCount() - 1);
                                            viewHolder.setTextColorRes(R.id.tv_item_event_like_num, item.getStared() ? R.color.main_red : R.color.main_text_gray);
                                            ToastUtil.show(mContext, R.string.unstar_success);
                                        } else {//没有点赞，添加点赞
                                            item.setStared(true);
                                            ivStar.setImageResource(R.mipmap.like_red);
                                            viewHolder.setText(R.id.tv_item_event_like_num, (item.starCount + 1) + "");
                                            item.setStarCount(item.getStarCount() + 1);
                                            viewHolder.setTextColorRes(R.id.tv_item_event_like_num, item.getStared() ? R.color.main_red : R.color.main_text_gray);
                                            ToastUtil.show(mContext, R.string.star_success);

                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(String error, String url, int actionId) {

                            }

                            @Override
                            public void onBadNetwork(String url) {

                            }
                        });
                    }
                });
            }
        });

        //平滑滚动
        smoothListView.setOnScrollListener(new SmoothListView.OnSmoothScrollListener() {
            @Override
            public void onSmoothScrolling(View view) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused during a fling and resumed in every other state, so rows
                // flying past don't start downloads.
                isScrollIdle = (scrollState == SCROLL_STATE_IDLE);

                if (scrollState == SCROLL_STATE_FLING) {
                    Glide.with(getContext()).pauseRequests();
                } else {
                    Glide.with(getContext()).resumeRequests();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Once the list is idle and the margin is already negative (header scrolled away),
                // the sticky state is left as it is.
                if (isScrollIdle && stickyViewTopMargin < 0) {
                    return;
                }

                // Child 0 is the topmost visible row; its top in pixels is converted to dp for the
                // threshold test below.
                View child = smoothListView.getChildAt(0);
                int i = child.getTop();
                stickyViewTopMargin = DisplayUtil.px2dip(mContext, i);
                Log.d("scroll", "onScroll: stickyViewTopMargin:  " + stickyViewTopMargin);

                // The sticky header stays transparent while the first child's top is above -134 dp
                // and the first visible position is at most 1; otherwise it fades to opaque. For
                // example, -100 dp at position 1 hides it, and -150 dp shows it.
                if (stickyViewTopMargin > -134 && firstVisibleItem <= 1) {
                    isStickyTop = false;
                    AnimationUtil.bgAlpha(mStickyHeader, 100, 0);
                } else {
                    isStickyTop = true;
                    AnimationUtil.bgAlpha(mStickyHeader, 100, 1.0f);
                }

                if (isSmooth && isStickyTop) {
                    isSmooth = false;
                }
            }
        });

        getNetData();
    }

    /**
     * mPage is the next page index to request, and mCounter counts moments parsed since the last
     * reset; pages hold 5 items.
     */
    private int mPage = 0;
    private int mPageSize = 5;
    private int mCounter = 0;

    /**
     * The reply comes back to this fragment's onRequest, onSuccess or onError.
     */
    private void getNetData() {
        HttpRequestHelper.getInstance().getMyMoment(mPage, mPageSize, this);
    }

    @Override
    public void onRefresh() {
        // The old items stay visible until the reply arrives; onSuccess clears them only then,
        // because mPage is 0.
        mPage = 0;
        mCounter = 0;
        //刷新活动数量和推荐
        header.refreshAccount();
        header.refreshCircleAndAchieve();
        getNetData();
    }

    @Override
    public void onLoadMore() {
        // mPage has already been advanced by the last successful reply, so this asks for the
        // following page.
        getNetData();
    }

    @Override
    public void onRequest(String url, boolean success) {
        // On a failed request, mPage is rewound to the number of full pages held. For example, 12
        // items / 5 = page 2.
        if (!success) {
            ToastUtil.show(mContext, getString(R.string.network_error));
            smoothListView.stopRefresh();
            smoothListView.stopLoadMore();
            mPage = (int) (mDatas.size() / mPageSize);
        }
    }

    @Override
    public void onSuccess(String result, String url, int actionId) {

        // Moments are parsed into a temporary list, so a JSON error partway through leaves mDatas
        // unchanged.
        List<MomentBean> tempMomentList = new ArrayList<MomentBean>();

        try {
            JSONArray moments = new JSONArray(result);
            int length = moments.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = moments.optJSONObject(i);

                MomentBean momentBean = TasktourApplication.getGson().fromJson(obj.toString(), MomentBean.class);
                tempMomentList.add(momentBean);
                mCounter++;
            }

            // Page 0 means an initial load or a refresh: it ends the refresh indicator and
            // replaces the list.
            if (mPage == 0) {
                smoothListView.stopRefresh();
                mDatas.clear();
            }

            // A count that is a multiple of the page size means the last page was full, so more
            // may exist. An empty or short page disables load-more. For example, 5 then 3 items
            // gives 8 % 5 = 3, which stops loading.
            if (mCounter % mPageSize == 0)
                smoothListView.setLoadMoreEnable(true);
            if (length == 0 || mCounter % mPageSize > 0) {
                smoothListView.stopLoadMore();
                smoothListView.setLoadMoreEnable(false);
            }

            // mPage advances only when a reply parses successfully.
            mPage++;
            mDatas.addAll(tempMomentList);
            mAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
            smoothListView.stopRefresh();
            smoothListView.stopLoadMore();
        }
    }

    @Override
    public void onError(String error, String url, int actionId) {
        // Any error ends both indicators and turns load-more off until a later reply turns it back
        // on.
        smoothListView.stopRefresh();
        smoothListView.stopLoadMore();
        smoothListView.setLoadMoreEnable(false);
    }

    @Override
    public void onBadNetwork(String url) {

    }

}
