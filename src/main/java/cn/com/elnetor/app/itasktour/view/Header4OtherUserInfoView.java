/*
 * Shows another user's profile header: it inflates a layout, fills name, level, score, signature,
 * avatar and badges from a UserInfoBean, and drives a follow button. The constructors inflate the
 * layout and look up the child views, so refresh can only run after them. refresh stores the bean,
 * sets every field and listener, and sends a moment-count request. The follow button's click picks
 * removeFollow or toFollow from mRelationShip. onSuccess, keyed on the request path prefix, moves
 * that code to its next state, edits the follow or friend list held by iTaskTourManager and swaps
 * the button image.
 */
package cn.com.elnetor.app.itasktour.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.achieve.AchieveActivity;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Header4OtherUserInfoView extends LinearLayout implements HttpRequestHelperListenr {

    private Context mContext;
    AppCompatImageView avatar, ivRelation;
    LinearLayout llBg;
    ImageView editImg;
    TextView nickName, score, level;
    private TextView mAlbumCount, other_pic;
    /**
     * Relationship code from 0 to 4 as listed on updateUserRelationShip; the follow button reads
     * it at click time and onSuccess rewrites it, so the next click sees the new state.
     */
    private int mRelationShip;
    private TextView mSignature;
    /**
     * Last bean passed to refresh; the follow replies add this same object to, or remove it from,
     * the manager's lists.
     */
    private UserInfoBean mUser;
    private HorizontalMedalView badgeView;

    /**
     * Every constructor stores the context before init, because init inflates with mContext.
     */
    public Header4OtherUserInfoView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public Header4OtherUserInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public Header4OtherUserInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Header4OtherUserInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    public void init() {
        // Attaches the layout to this view, so the findViewById calls below and in initUserInfo
        // can find its children.
        LayoutInflater.from(mContext).inflate(R.layout.layout_heaer_other_info, this, true);
        badgeView = (HorizontalMedalView) findViewById(R.id.badge_list);
        other_pic = (TextView) findViewById(R.id.other_pic);
        badgeView.setImgClickListener(new HorizontalMedalView.ImgClickListener() {
            @Override
            public void OnImgClicked() {
                // A tap reported by the badge list opens the achievement screen with the stored
                // context.
                mContext.startActivity(new Intent(mContext, AchieveActivity.class));
            }
        });
        initUserInfo();
    }

    // 设置数据
    public void refresh(final UserInfoBean bean) {
        // Needs init to have run and a bean whose userDetail is set, since level and score are
        // read from it; mUser is stored first because the follow replies act on it.
        mUser = bean;
        badgeView.getBadges("" + bean.id);
        nickName.setText(bean.firstName);
        level.setText("Lv." + bean.userDetail.level);
        score.setText("" + bean.userDetail.score);
        mSignature.setText(bean.getSingName());
        // An empty gender, or any value other than the app's male string resource, switches both
        // labels to the female wording; a male bean changes nothing, so the labels keep their
        // current text.
        if (TextUtils.isEmpty(bean.getGender()) || !bean.getGender().equals(mContext.getString(R.string.male))) {
            badgeView.setLeftText(mContext.getString(R.string.her_achievement));
            other_pic.setText(mContext.getString(R.string.her_album));
        }
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list = new ArrayList<>();
                list.add(bean.getAvatar());
                // Shows the single avatar URL full screen, starting at index 0.
                CommonUtil.showImageInScreen(mContext, list, null, 0);
            }
        });
        // The manager supplies the current code for this user, which also sets mRelationShip and
        // the button image.
        updateUserRelationShip(iTaskTourManager.getInstance().getRelationship(mUser));
        String url = bean.avatar;
        CommonUtil.showCircleNetImage(mContext, avatar, R.drawable.place_holder_avatar_65, url, null, 0);
        CommonUtil.setViewBackground(mContext, editImg, R.drawable.edit_normal);
        CommonUtil.setViewBackground(mContext, llBg, R.mipmap.bg_header_user);
        ivRelation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes 1 (following) and 3 (friends) mean this user is already followed, so the
                // tap unfollows; 0, 2 and any other code send a follow, and the reply comes back
                // to onSuccess.
                if(mRelationShip == 1 || mRelationShip == 3) {
                    HttpRequestHelper.getInstance().removeFollow(bean.id, Header4OtherUserInfoView.this);
                } else {
                    HttpRequestHelper.getInstance().toFollow(bean.id, Header4OtherUserInfoView.this);
                }
            }
        });
        // The reply lands in onSuccess under the moments count path and fills the album count.
        HttpRequestHelper.getInstance().getOtherMomentCount("" + bean.id, this);
    }

    /**
     * @param relationShip 0 互不关注,1 ，已关注对方（粉丝），2 被对方关注，3 好友，4
     */
    public void updateUserRelationShip(int relationShip) {
        // Maps the code to the button image: 1 following, 3 friend, 4 hidden, and 0, 2 or any
        // unknown value the plain follow image.
        this.mRelationShip = relationShip;
        int drawablePic = R.drawable.button_follow_normal;
        // Made visible first so a view hidden by an earlier code 4 comes back for any other code.
        ivRelation.setVisibility(VISIBLE);
        switch (mRelationShip) {
            case 0:
                break;
            case 1:
                drawablePic = R.drawable.button_following_normal;
                break;
            case 2:
                break;
            case 3:
                drawablePic = R.drawable.button_friend_normal;
                break;
            case 4:
                drawablePic = 0;
                ivRelation.setVisibility(GONE);
                break;
        }
        CommonUtil.setViewBackground(mContext, ivRelation, drawablePic);
    }

    private void initUserInfo() {
        avatar = (AppCompatImageView) findViewById(R.id.avatar_mine_img);
        ivRelation = (AppCompatImageView) findViewById(R.id.iv_relation);
        editImg = (ImageView) findViewById(R.id.edit_nickname_img);
        llBg = (LinearLayout) findViewById(R.id.ll_bg);
        level = (TextView) findViewById(R.id.minefrag_level_tv);
        score = (TextView) findViewById(R.id.minefrag_score_tv);
        nickName = (TextView) findViewById(R.id.nickname_tv);
        mAlbumCount = (TextView) findViewById(R.id.tv_event_showall);
        mSignature = (TextView) findViewById(R.id.tv_user_signature);
    }

    @Override
    public void onRequest(String pattern, boolean isCache) {

    }

    @Override
    public void onSuccess(String json, String pattern, int reqid) {
        if (pattern.startsWith("api/mobile/moments/user-moments/count")) {
            try {
                JSONObject obj = new JSONObject(json);
                if (obj == null) {
                    mAlbumCount.setText("0");
                } else {
                    // The count sits in the message field; optInt gives 0 if it is missing or not
                    // a number, so {"message":7} shows 7.
                    int count = obj.optInt("message");
                    mAlbumCount.setText(count + "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (pattern.startsWith("api/mobile/user-relations/to-follow")) {
            // Following a user who already follows back (2) makes them friends (3) and adds them
            // to the friend list; from any other code the result is following (1) and the follow
            // list.
            if (mRelationShip == 2) {
                this.mRelationShip = 3;
                iTaskTourManager.getInstance().getFriendsList().add(mUser);
                CommonUtil.setViewBackground(mContext, ivRelation, R.drawable.button_friend_normal);
            } else {
                this.mRelationShip = 1;
                iTaskTourManager.getInstance().getFollowList().add(mUser);
                CommonUtil.setViewBackground(mContext, ivRelation, R.drawable.button_following_normal);
            }
        } else if (pattern.startsWith("api/mobile/user-relations/remove-follow")){
            // Unfollowing a friend (3) leaves them following this user (2) and drops them from the
            // friend list; otherwise the code becomes 0 and they leave the follow list. Either way
            // the button shows the follow image.
            if(mRelationShip == 3) {
                this.mRelationShip = 2;
                iTaskTourManager.getInstance().getFriendsList().remove(mUser);
            } else {
                this.mRelationShip = 0;
                iTaskTourManager.getInstance().getFollowList().remove(mUser);
            }
            CommonUtil.setViewBackground(mContext, ivRelation, R.drawable.button_follow_normal);
        }
    }

    @Override
    public void onError(String errMsg, String pattern, int reqid) {

    }

    @Override
    public void onBadNetwork(String reqid) {

    }
}
