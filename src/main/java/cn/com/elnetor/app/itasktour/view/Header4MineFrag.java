/*
 * Header for the user's own page: it shows account info, a friend strip, a badge strip, and
 * comment and moment counts, and links each area to its screen. The constructors call init, which
 * inflates the layout, starts both strips loading, wires the click targets, binds the text views
 * through initUserInfo (which fills them via refresh) and requests both counts. Replies come back
 * to onSuccess and are told apart by URL prefix: the account reply re-runs refresh, and the count
 * replies update their text views. The host calls refreshAccount and refreshCircleAndAchieve to
 * reload data; both do nothing when the user is logged out.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.content.Intent;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.account.MyAvatarActivity;
import cn.com.elnetor.app.itasktour.account.UserActivity;
import cn.com.elnetor.app.itasktour.achieve.AchieveActivity;
import cn.com.elnetor.app.itasktour.activity.CommentListActivity;
import cn.com.elnetor.app.itasktour.circle.MySocialCircleAty;
import cn.com.elnetor.app.itasktour.event.MyEventActivity;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Header4MineFrag extends LinearLayout implements HttpRequestHelperListenr {

    private Context mContext;
    private HorizontalCircleView friendsView;
    private HorizontalMedalView badgeView;
    private TextView mCommentCount;
    private TextView mAlbumCount;
    /**
     * Optional callback that receives each comment count parsed in onSuccess; moment counts are
     * not passed to it.
     */
    private GetCommentListener mCountListener;
    /**
     * These views are bound in initUserInfo and written by refresh, so refresh must not run before
     * initUserInfo or they are still null.
     */
    ImageView avatar;
    TextView score;
    TextView nickName;
    TextView level;
    TextView eventCount;
    LinearLayout llBg;

    public Header4MineFrag(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public Header4MineFrag(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public Header4MineFrag(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }


    public void init() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_heaer_mine, this, true);

        friendsView = (HorizontalCircleView)findViewById(R.id.friends_list);
        badgeView = (HorizontalMedalView)findViewById(R.id.badge_list);
        // Each strip loads its own data here. Tapping an image opens the social circle screen for
        // friends or the achievement screen for badges.
        badgeView.getBadges(null);
        friendsView.getMyFriends();
        friendsView.setImgClickListener(new HorizontalCircleView.ImgClickListener() {
            @Override
            public void OnImgClicked() {
                mContext.startActivity(new Intent(mContext, MySocialCircleAty.class));
            }
        });
        badgeView.setImgClickListener(new HorizontalMedalView.ImgClickListener() {
            @Override
            public void OnImgClicked() {
                mContext.startActivity(new Intent(mContext, AchieveActivity.class));
            }
        });

        findViewById(R.id.event_mine_ll).setOnClickListener(new OnClickListener() {//查看我的赛事
            @Override
            public void onClick(View v) {
                MyEventActivity.startEventAty(mContext);
            }
        });
        findViewById(R.id.comment_mine_ll).setOnClickListener(new OnClickListener() {//跳转我的评论
            @Override
            public void onClick(View v) {
                CommentListActivity.startEventAty(mContext);
            }
        });
        // textView4 opens the same comment list as the comment row.
        findViewById(R.id.textView4).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentListActivity.startEventAty(mContext);
            }
        });
        findViewById(R.id.comment_mine_ll).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentListActivity.startEventAty(mContext);
            }
        });
        findViewById(R.id.rl_nickname).setOnClickListener(new OnClickListener() {//跳转更改用户信息
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, UserActivity.class));
            }
        });
        // Must come before anything that calls refresh. The two count requests are sent whether or
        // not the user is logged in.
        initUserInfo();
        HttpRequestHelper.getInstance().getMyCommentCount(this);
        HttpRequestHelper.getInstance().getMyMomentCount(this);
    }

    public void refresh() {
        // When logged in, the texts are filled from UserInfoBean.getMyInfo(), so level 3 shows
        // "Lv.3". When logged out, the texts are blanked, "Lv." is left alone and the local
        // placeholder avatar is shown.
        boolean isLogin = CommonUtil.isLogin();//判断是否已经登录
        if (isLogin) {
            nickName.setText(UserInfoBean.getMyInfo().firstName);
            level.setText("Lv." + UserInfoBean.getMyInfo().userDetail.level);
            score.setText("" + UserInfoBean.getMyInfo().userDetail.score);
            eventCount.setText("" + UserInfoBean.getMyInfo().countTrips);
            avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full-size viewer gets the avatar path prefixed with
                    // HttpRequestHelper.IMAGE_SERVER_URL, while the thumbnail below is loaded from
                    // the path as stored.
                    String url = HttpRequestHelper.IMAGE_SERVER_URL + UserInfoBean.getMyInfo().avatar;
                    MyAvatarActivity.start(mContext, url);
                }
            });
            nickName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, UserActivity.class));
                }
            });
            String url = UserInfoBean.getMyInfo().avatar;
            CommonUtil.showCircleNetImage(mContext, avatar, R.drawable.place_holder_avatar_65, url);
            CommonUtil.setViewBackground(mContext, llBg, R.mipmap.bg_header_user);
        } else {
            nickName.setText("");
            level.setText("Lv.");
            score.setText("");
            eventCount.setText("");
            // Replaces the logged-in avatar listener with one that does nothing, so tapping the
            // avatar while logged out opens nothing.
            avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            CommonUtil.showLocalImage(mContext, avatar, R.drawable.place_holder_avatar_65);
            CommonUtil.setViewBackground(mContext, llBg, R.mipmap.bg_header_user);
        }
    }

    //初始化信息
    private void initUserInfo() {
        avatar = (ImageView) findViewById(R.id.avatar_mine_img);
        llBg = (LinearLayout) findViewById(R.id.ll_bg);
        level = (TextView) findViewById(R.id.minefrag_level_tv);
        score = (TextView) findViewById(R.id.minefrag_score_tv);
        eventCount = (TextView) findViewById(R.id.event_count_tv);
        nickName = (TextView) findViewById(R.id.nickname_tv);
        mCommentCount = (TextView) findViewById(R.id.comment_count_tv);
        // The moment count is shown in the view with id tv_event_showall.
        mAlbumCount = (TextView) findViewById(R.id.tv_event_showall);
        refresh();
    }

    @Override
    public void onRequest(String url, boolean success) {

    }

    @Override
    public void onSuccess(String response, String url, int actionId) {
        // The account reply is not parsed here; refresh reads the user info again from
        // UserInfoBean.
        if (url.startsWith("api/mobile/user-client-infos")) {//实时或者刷新后更新内容
            refresh();
        } else if (url.startsWith("api/mobile/trip-comments/count")) {
            try {
                JSONObject obj = new JSONObject(response);
                if (obj == null) {
                    mCommentCount.setText("0");
                } else {
                    // optInt gives 0 when "message" is missing or is not a number, so
                    // {"message":12} shows 12 and {} shows 0.
                    int count = obj.optInt("message");
                    mCommentCount.setText("" + count);
                    if (mCountListener != null) {
                        mCountListener.getCommentCount(count);
                    }
                }
            } catch (JSONException e) {
                // A malformed body is only logged, and the previous count stays on screen.
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/moments/my-moments/count")) {
            try {
                JSONObject obj = new JSONObject(response);
                if (obj == null) {
                    mAlbumCount.setText("0");
                } else {
                    // Same parsing as the comment count, but the result is not passed to
                    // mCountListener.
                    int count = obj.optInt("message");
                    mAlbumCount.setText("" + count);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Errors and bad-network callbacks are ignored, so a failed count keeps its previous text.
     */
    @Override
    public void onError(String errorMsg, String url, int actionId) {
    }

    @Override
    public void onBadNetwork(String url) {

    }

    /**
     * Replaces any earlier listener; passing null stops the forwarding.
     */
    public void setCountListener(GetCommentListener listener) {
        mCountListener = listener;
    }

    public interface GetCommentListener {
        void getCommentCount(int count);
    }

    /**
     * Requests the account and both counts again; the account reply then triggers refresh through
     * onSuccess.
     */
    public void refreshAccount() {//刷新账号信息
        if (CommonUtil.isLogin()) {
            HttpRequestHelper.getInstance().getAccount(this);
            HttpRequestHelper.getInstance().getMyCommentCount(this);
            HttpRequestHelper.getInstance().getMyMomentCount(this);
        }
    }

    /**
     * Reloads both strips, but only when the user is logged in.
     */
    public void refreshCircleAndAchieve() {
        if (CommonUtil.isLogin()) {
            badgeView.getBadges(null);
            friendsView.getMyFriends();
        }
    }
}
