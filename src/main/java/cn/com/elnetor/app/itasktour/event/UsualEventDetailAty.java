/*
 * Shows the detail screen for the trip held as the shared manager's selected trip. When that trip
 * is missing or has no artist first name, the screen first fetches its detail, and the detail
 * response reaches the last branch of onSuccess, which calls initView. initView wires up the
 * views, the listeners and a list whose adapter switches by tab between a one-row description
 * adapter and a paged comment adapter. All HTTP replies come back through onSuccess, which chooses
 * a branch by URL prefix: comment pages, another user's info, repost count, trip clearing or trip
 * detail. QQ and Weibo share callbacks post a repost record, and location updates feed the
 * distance shown in the header.
 */
package cn.com.elnetor.app.itasktour.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.account.LoginActivity;
import cn.com.elnetor.app.itasktour.account.OtherUserInfoActivity;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.funbase.CommentBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.message.MessageListActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.Constants;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.Header4UsualEventDetailAty;
import cn.com.elnetor.app.itasktour.view.ProgressButton;
import cn.com.elnetor.app.itasktour.view.dialog.AutoDialog;
import cn.com.elnetor.app.itasktour.view.listadapter.CommonAdapter;
import cn.com.elnetor.app.itasktour.view.listadapter.ViewHolder;
import cn.com.elnetor.app.itasktour.view.pickers.util.DateUtils;
import cn.com.elnetor.app.itasktour.view.smoothlistview.SmoothListView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desription:平常行程详情页面
 */

public class UsualEventDetailAty extends BaseActivity implements IUiListener, WbShareCallback {
    /**
     * Null until onCreate reads the manager or a trip-detail response is parsed. Most methods
     * below dereference it without a check, so they depend on initView having run.
     */
    private TripBean mTripBean;
    private BackTopTitleView topTitle;
    /**
     * Starts at -1, is set to 0 when initView begins and to 2 when initListener ends. initView
     * calls initListener, so once initView returns the value is 2 and next() finishes the
     * activity.
     */
    private int mButtonState = -1;
    private boolean hasTeam = false;
    private boolean isLeader = false;
    private boolean mHasTakePart;

    private ProgressButton mProgressButton;
    private WbShareHandler weiBoShareSDK;

    private Header4UsualEventDetailAty headView;

    /**
     * Created with the activity, so handleMessage runs on the UI thread. ProgressThread sends its
     * progress in arg1 through this handler instead of touching the button from its own thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            //更新view
            mProgressButton.setProgress(msg.arg1);
        }
    };
    private SmoothListView mSmoothListView;
    /**
     * Written by onScrollStateChanged and read by onScroll, which skips the sticky-header check
     * while idle and already scrolled.
     */
    private boolean isScrollIdle = true;

    private TextView tvDes;
    private TextView tvComment;
    private boolean isStickyTop = false;
    private View lineDes, lineComment;

    private CommonAdapter<CommentBean> mCommentAdapter;
    private TripDesAdapter mEventDesAdapter;
    private ArrayList<CommentBean> mDataList;
    /**
     * Comment page size sent with every comment request and used as the divisor in the load-more
     * checks.
     */
    private int mPageSize = 20;
    /**
     * Index of the next comment page to request. It is reset to 0 on refresh, increased after each
     * page is parsed, and recomputed from the list size when a request fails.
     */
    private int mPage = 0;
    /**
     * Running count of comments received. It is reset to the page's size on the first page, so its
     * remainder modulo mPageSize shows whether the last page came back full.
     */
    private int mCounter = 0;
    /**
     * Selected tab: 0 for the description, 1 for the comments. onSuccess drops comment results
     * while this is 0.
     */
    private int mPosition = 0;

    private LinearLayout mStickyHeader;
    /**
     * Top of the first visible list row converted to dp; it turns negative once the header row
     * scrolls above the list top.
     */
    private int stickyViewTopMargin;
    private boolean mLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTripBean = iTaskTourManager.getInstance().selectTrip;
        // The Weibo handler is registered here so that onNewIntent can pass share result intents
        // to it later.
        weiBoShareSDK = new WbShareHandler(this);
        weiBoShareSDK.registerApp();
        setContentView(R.layout.activity_event_usual_detail);

        // With no selected trip, the screen falls back to a trip id stored in the manager's bundle
        // data. If there is neither, no request is made and initView is never called.
        if (mTripBean == null) {
            String tripId = (String) iTaskTourManager.getInstance().getBundleData("bundle.trip.id");
            if (tripId != null) {
                HttpRequestHelper.getInstance().getTripDetail(tripId, this);
            }
        } else {
            // A trip without an artist first name is re-fetched by id. initView then runs from the
            // trip-detail branch of onSuccess.
            if (mTripBean.getArtistFirstName() == null) {
                HttpRequestHelper.getInstance().getTripDetail("" + mTripBean.getId(), this);
            } else {
                initView();
            }
        }
    }

    private void initView() {
        mButtonState = 0;
        mSmoothListView = (SmoothListView) findViewById(R.id.slv_comment);
        mStickyHeader = (LinearLayout) findViewById(R.id.ll_sticky_view);
        mProgressButton = (ProgressButton) findViewById(R.id.bt_progress);
        topTitle = (BackTopTitleView) findViewById(R.id.view_event_detail_topbar);
        tvDes = (TextView) findViewById(R.id.tv_des);
        tvComment = (TextView) findViewById(R.id.tv_comment);
        lineComment = findViewById(R.id.line_comment);
        lineDes = findViewById(R.id.line_des);
        mProgressButton.setTextColor(getResources().getColor(R.color.white));
        mProgressButton.setBackgroundColor(getResources().getColor(R.color.main_red));

        // A finished trip gets the review label. The manager's commonTripNeedFinish flag records
        // the same state for other screens to read.
        if (mTripBean.getFinish()) {
            mProgressButton.setText(this.getString(R.string.review_trip));
            iTaskTourManager.getInstance().commonTripNeedFinish = true;
        } else {
            mProgressButton.setText(getResources().getString(R.string.start_to_go));
            iTaskTourManager.getInstance().commonTripNeedFinish = false;
        }

        // Order matters: setTab uses headView and both adapters, which initListView creates, so
        // setTab(0) has to come last.
        initListener();
        initListView(mTripBean);
        setTab(0);
    }

    @Override
    protected void onMessageServiceConnected() {
        startLocation();
    }

    @Override
    public void onLocationChange(Location location) {
        super.onLocationChange(location);
        // Only positive latitude and longitude pass this check, so setDistance never runs on zero
        // or negative coordinates.
        if (mMyLocation == null || mMyLocation.getLatitude() <= 0 || mMyLocation.getLongitude() <= 0) {
            return;
        }
        setDistance();
    }

    private void initListView(TripBean bean) {
        // initView can run again after a re-fetched detail, so the old header is removed before a
        // new one is built.
        if (headView != null) {
            mSmoothListView.removeHeaderView(headView);
        }
        headView = new Header4UsualEventDetailAty(this, Constants.HEADER_EVENT_USUAL);
        headView.setTabSelectedListener(new Header4UsualEventDetailAty.OnTabSelectedListener() {
            @Override
            public void OnTabSelected(int postion) {
                // changeAdapter runs here and again inside setTab; for tab 1, setTab also requests
                // comments.
                changeAdapter(postion);
                mPosition = postion;
                setTab(postion);
            }
        });

        headView.setOnTripClearListener(new Header4UsualEventDetailAty.OnTripClearListener() {
            @Override
            public void OnTripClear() {
                if (mTripBean != null) {
                    // Sends the trip id and the team id; the reply is handled by the deleteall
                    // branch of onSuccess.
                    HttpRequestHelper.getInstance().deleteCommonTrip("" + mTripBean.getId(), "" + mTripBean.getMyTeamId(), UsualEventDetailAty.this);
                }
            }
        });

        headView.showView(bean, this);
        headView.setQQShareListener(this);
        headView.setWeiBoShareListener(this);

        mSmoothListView.setSmoothListViewListener(new SmoothListView.ISmoothListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 0 makes onSuccess clear the list and restart the counter when
                // the reply arrives.
                mPage = 0;
                setCommentData();
            }

            @Override
            public void onLoadMore() {
                // Requests the page at mPage, which onSuccess has already advanced past the last
                // page loaded.
                setCommentData();
            }
        });

        // 设置headview
        if (mSmoothListView.getHeaderViewsCount() == 1) {
            mSmoothListView.addHeaderView(headView);
        }

        mSmoothListView.setOnScrollListener(new SmoothListView.OnSmoothScrollListener() {
            @Override
            public void onSmoothScrolling(View view) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Glide image requests are paused during a fling and resumed in the idle and
                // touch-scroll states.
                isScrollIdle = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    Glide.with(UsualEventDetailAty.this).pauseRequests();
                } else {
                    Glide.with(UsualEventDetailAty.this).resumeRequests();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isScrollIdle) {
                    if (stickyViewTopMargin < 0) {
                        return;
                    }
                }
                // Reads the tops of the first two child rows, so this needs at least two rows
                // attached to the list.
                int firstTop = mSmoothListView.getChildAt(0).getTop();
                int secondTop = mSmoothListView.getChildAt(1).getTop();
                stickyViewTopMargin = DisplayUtil.px2dip(UsualEventDetailAty.this, firstTop);
                DisplayUtil.px2dip(UsualEventDetailAty.this, secondTop);
                // For example, a first-row top at -100 dp with firstVisibleItem 1 hides the sticky
                // tabs, while -300 dp, or any first visible item past 1, shows them.
                if (stickyViewTopMargin > -290 && firstVisibleItem <= 1) {
                    isStickyTop = false;
                    mStickyHeader.setVisibility(View.GONE);
                } else {
                    isStickyTop = true;
                    mStickyHeader.setVisibility(View.VISIBLE);
                }

            }
        });

        mDataList = new ArrayList<CommentBean>();
        // Each comment row shows the comment count, the user name, the formatted creation date and
        // the content.
        mCommentAdapter = new CommonAdapter<CommentBean>(this, R.layout.item_usual_event_comment, mDataList) {
            @Override
            protected void convert(ViewHolder viewHolder, CommentBean item, int position) {
                viewHolder.setText(R.id.tv_comment_like, "" + item.getTripCommentCount());
                viewHolder.setText(R.id.tv_comment_detail_name, item.getUserName());
                viewHolder.setText(R.id.tv_comment_detail_time, DateUtils.ConverDateToString(item.getCreateDate()));
                viewHolder.setText(R.id.tv_comment_detail_content,item.getContent());
            }
        };

        mEventDesAdapter = new TripDesAdapter();
    }

    private void initListener() {
        topTitle.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        topTitle.setRightClickListener(new BackTopTitleView.RightClickListener() {
            @Override
            public void onRightClick(View v) {
                MessageListActivity.startMessageListAty(UsualEventDetailAty.this);
            }
        });
        // The sticky tab bar mirrors the header tabs. Tapping a tab also hides the bar, because
        // the list adapter changes underneath it.
        findViewById(R.id.rl_event_des).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPosition = 0;
                setTab(0);
                mStickyHeader.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.rl_event_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPosition = 1;
                setTab(1);
                mStickyHeader.setVisibility(View.GONE);
            }
        });

        mProgressButton.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   next();
                                               }
                                           }
        );
        // Runs at the end of initView's setup, which leaves next() on its finish branch.
        mButtonState = 2;
    }

    /**
     * A successful Weibo share and a completed QQ share (onComplete) both post a repost record.
     * The reply to that record updates the header's repost count.
     */
    @Override
    public void onWbShareSuccess() {
        Log.d("WeiBo share", "onWbShareSuccess: ");
        if (mTripBean != null) {
            HttpRequestHelper.getInstance().createRepost("" + mTripBean.getId(), this);
        }
    }

    @Override
    public void onWbShareCancel() {

    }

    @Override
    public void onWbShareFail() {

    }

    @Override
    public void onComplete(Object o) {
        Log.d("QQ share", "onComplete: ");
        if (mTripBean != null) {
            HttpRequestHelper.getInstance().createRepost("" + mTripBean.getId(), this);
        }
    }

    @Override
    public void onError(UiError uiError) {
        Log.d("QQ share", "onError: ");
    }

    @Override
    public void onCancel() {
        Log.d("QQ share", "onCancel: ");
    }

    /**
     * Drops queued progress messages so that handleMessage does not reach the button after the
     * activity is destroyed.
     */
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    public static void startUsualEventDetailAty(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen. The slide-in
        // transition applies only when the caller is an Activity.
        Intent intent = new Intent(context, UsualEventDetailAty.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.slide_remain);
        }
    }

    @Override
    public void onSuccess(String response, String url, int actionId) {
        super.onSuccess(response, url, actionId);
        // Every array element goes through Gson into a CommentBean, and mCounter grows by one per
        // element before the paging checks below.
        if (url.startsWith("api/mobile/trips/comments/get-comments")) {
            ArrayList<CommentBean> newList = new ArrayList<CommentBean>();
            try {
                JSONArray array = new JSONArray(response);
                int length = array.length();
                JSONObject object;

                for (int i = 0; i < length; i++) {
                    object = array.optJSONObject(i);
                    CommentBean bean = TasktourApplication.getGson().fromJson(object.toString(), CommentBean.class);
                    newList.add(bean);
                    mCounter++;
                }

                // On the description tab the parsed page is discarded and only the refresh
                // indicator is stopped.
                if (mPosition != 0) {
                    // On the first page, an empty result disables load-more and returns early. The
                    // list is not cleared, mPage stays 0 and the refresh indicator is stopped.
                    if (mPage == 0) {
                        if (newList.size() == 0) {
                            mSmoothListView.setLoadMoreEnable(false);
                            mSmoothListView.stopRefresh();
                            return;
                        }
                        mSmoothListView.stopRefresh();
                        mDataList.clear();
                        // Overwrites the increments made in the loop, so after the first page the
                        // counter equals that page's size.
                        mCounter = newList.size();
                    }
                    // Worked example: the first page returns 20, so 20 % 20 = 0 and load-more is
                    // enabled. The next page returns 7, so the counter is 27, 27 % 20 = 7 and
                    // loading stops. An empty later page leaves the counter at 20, which enables
                    // load-more while length 0 stops the loading.
                    if (mCounter % mPageSize == 0) {
                        mSmoothListView.setLoadMoreEnable(true);
                    }
                    if (length == 0 || mCounter % mPageSize > 0) {
                        mSmoothListView.stopLoadMore();
                    }
                    // Advanced after every page that gets this far, so the next load-more requests
                    // the following page.
                    mPage++;
                    mDataList.addAll(newList);
                    mCommentAdapter.notifyDataSetChanged();
                } else {
                    mSmoothListView.stopRefresh();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mSmoothListView.stopRefresh();
                mSmoothListView.stopLoadMore();
            }
        } else if (url.startsWith("api/mobile/account/other")) {
            UserInfoBean bean = TasktourApplication.getGson().fromJson(response, UserInfoBean.class);
            // A missing body or an id of 0 means no profile is opened. Otherwise the user is
            // stored in the manager for OtherUserInfoActivity to read.
            if (bean == null || bean.getId() == 0) {
                return;
            }
            iTaskTourManager.getInstance().selectedUser = bean;
            Intent intent = new Intent(this, OtherUserInfoActivity.class);
            startActivity(intent);
        } else if (url.startsWith("api/mobile/transponds/create")) {
            try {
                JSONObject object = new JSONObject(response);
                // A missing errorCode defaults to -1 and counts as failure; only 0 updates the
                // repost count.
                int code = object.optInt("errorCode", -1);
                if (code == 0) {
                    headView.upDateRepostNum();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/trips/deleteall")) {
            try {
                JSONObject object = new JSONObject(response);
                int code = object.optInt("errorCode", -1);
                if (code == 0) {
                    // After the 1500 ms dialog, a finished trip stores the clear flag and the trip
                    // id, then re-fetches the detail. That response calls initView again through
                    // the last branch.
                    showAutoDismissDialog(getString(R.string.clear_trip_success), 1500, new AutoDialog.OnDialogdimissListener() {
                        @Override
                        public void OnDialogDismiss(boolean dismiss, AutoDialog dialog) {
                            if (mTripBean != null && mTripBean.getFinish()) {
                                iTaskTourManager.getInstance().putBundleData("bundle.common_trip.clear", true);
                                iTaskTourManager.getInstance().putBundleData("bundle.trip.id", mTripBean.getId());
                                HttpRequestHelper.getInstance().getTripDetail("" + mTripBean.getId(), UsualEventDetailAty.this);
                            }
                        }
                    });
                } else {
                    ToastUtil.show(this, getString(R.string.clear_trip_fail));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The comment and deleteall URLs share this prefix, so they have to be tested before
            // this catch-all branch. Any other trips URL is parsed as a full TripBean.
            if (url.startsWith("api/mobile/trips/")) {
                mTripBean = TasktourApplication.getGson().fromJson(response, TripBean.class);
                initView();
            }
        }
    }

    @Override
    public void onError(String errorMsg, String url, int actionId) {
        super.onError(errorMsg, url, actionId);
        // The list exists only after initView, so a failure during the first detail fetch skips
        // these calls.
        if (mSmoothListView != null) {
            mSmoothListView.stopLoadMore();
            mSmoothListView.stopRefresh();
        }
    }

    @Override
    public void onRequest(String url, boolean success) {
        super.onRequest(url, success);
        if (!success && mDataList != null) {
            mSmoothListView.stopRefresh();
            mSmoothListView.stopLoadMore();
            // Rebuilds the page index from the comments already shown. For example, 45 comments
            // give 45 / 20 = 2 in integer division.
            mPage = mDataList.size() / mPageSize;
        }
    }

    private void next() {
        switch (mButtonState) {
            case 0: {
                // When logged in, a ProgressThread animates the button; otherwise the login screen
                // opens and the state stays 0.
                if (CommonUtil.isLogin()) {
                    new ProgressThread().start();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            }
            case 2: {
                finish();
                break;
            }
        }
    }

    private void setCommentData() {
        // Uses the current mPage, so callers decide whether to reset it first; it needs mTripBean
        // to be non-null.
        HttpRequestHelper.getInstance().getTripComment(mTripBean.getId(), mPage, mPageSize, this);
    }

    public void setDistance() {
        if (mTripBean == null || headView == null) {
            return;
        }
        // The straight-line distance in metres comes from AMapUtils. mMyLocation is read without a
        // null check because onLocationChange has already validated it.
        LatLng markerLatLng = new LatLng(mTripBean.getLaititude(), mTripBean.getLongtitude());
        LatLng myDestLatLng = new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude());
        float distance = AMapUtils.calculateLineDistance(myDestLatLng, markerLatLng);
        // A result with at least two parts is shown as value and unit. Otherwise the raw float
        // metres are shown with " m".
        String[] distanceStr = StringUtils.formatDistanceWithoutUnit((int) distance);
        if (distanceStr != null && distanceStr.length > 1) {
            headView.setDistance(distanceStr[0] + " " + distanceStr[1]);
        } else {
            headView.setDistance(distance + " m");
        }

    }

    private void setTab(int position) {
        if (position == 0) {
            lineDes.setVisibility(View.VISIBLE);
            lineComment.setVisibility(View.GONE);
            tvDes.setTextColor(getResources().getColor(R.color.main_green));
            tvComment.setTextColor(getResources().getColor(R.color.main_text_gray));
            changeAdapter(0);
            headView.setTab(0);
        } else {
            // Selecting the comment tab requests comments every time, at the current mPage, which
            // is not reset here.
            setCommentData();
            lineDes.setVisibility(View.GONE);
            lineComment.setVisibility(View.VISIBLE);
            tvComment.setTextColor(getResources().getColor(R.color.main_green));
            tvDes.setTextColor(getResources().getColor(R.color.main_text_gray));
            changeAdapter(1);
            headView.setTab(1);
        }
    }

    private void changeAdapter(int i) {
        if (i == 0) {
            mSmoothListView.setAdapter(mEventDesAdapter);
            // The description tab has a single row, so load-more is turned off there and back on
            // for comments.
            mSmoothListView.setLoadMoreEnable(false);
        } else {
            mSmoothListView.setAdapter(mCommentAdapter);
            mSmoothListView.setLoadMoreEnable(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Tencent SDK with this activity as listener. The listed request
        // and result codes are also passed to handleResultData.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
        if (requestCode == 10100) {
            if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                Tencent.handleResultData(data, this);
            }
        }
    }

    /**
     * Adapter with a single row: the trip's artist name, avatar and description.
     */
    public class TripDesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused; the row is bound
            // from mTripBean each time.
            View view = LayoutInflater.from(UsualEventDetailAty.this).inflate(R.layout.item_usual_event_des, null);
            ImageView avatar = (ImageView) view.findViewById(R.id.iv_event_detail_designer_avatar);
            TextView name = (TextView) view.findViewById(R.id.tv_event_detail_designer_name);
            TextView tripDes = (TextView) view.findViewById(R.id.tv_event_detail_content);
            name.setText(mTripBean.getArtistFirstName());
            tripDes.setText(mTripBean.getDescription());
            CommonUtil.showCircleNetImage(UsualEventDetailAty.this, avatar, R.drawable.place_holder_avatar_42, mTripBean.getArtistAvatar());
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fetches the artist's account info. The account/other branch of onSuccess
                    // then opens that user's profile.
                    HttpRequestHelper.getInstance().getOtherUserInfo(mTripBean.getMyArtistId() + "", UsualEventDetailAty.this);
                }
            });
            return view;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 接收 微博客户端 回调的数据
        weiBoShareSDK.doResultIntent(intent, this);
    }

    //进度条
    public class ProgressThread extends Thread {
        /**
         * Cumulative value, sent after each step as arg1 of a pooled Message.
         */
        private int progress = 0;

        @Override
        public void run() {
            // There are 100 steps of about 100 ms, roughly 10 s in all. progress grows by 10 per step, so
            // arg1 runs 10, 20 … 1000.
            for (int i = 0; i < 100; i++) {
                progress += 10;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged; the loop goes on and still sends that
                    // step's message.
                    e.printStackTrace();
                }
                Message msg = Message.obtain();
                msg.arg1 = progress;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {//保存当前行程id
        super.onSaveInstanceState(outState);
        if (mTripBean != null) {
            // Only the trip id is saved. On restore the detail is fetched again, and its response
            // rebuilds the screen through initView.
            outState.putString("bundle.trip.id", "" + mTripBean.getId());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {//还原之前活动的状态
        super.onRestoreInstanceState(savedInstanceState);
        String tripid = savedInstanceState.getString("bundle.trip.id");
        if (!TextUtils.isEmpty(tripid)) {
            HttpRequestHelper.getInstance().getTripDetail(tripid, this);
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the manager's show-complete flag before the default back handling closes the
        // screen.
        iTaskTourManager.getInstance().putBundleData("bundle.common.trip.show.complete", false);
        super.onBackPressed();
    }
}
