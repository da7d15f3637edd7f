/*
 * Builds the header of a trip detail screen from a TripBean. The type given to the (Activity, int)
 * constructor picks one of two sections in showView: location text for the usual type, or start
 * date, hour range and start place otherwise. Both then get the cover image, difficulty stars,
 * counts, a description/comments tab strip and favorite, like and repost controls. Favorite and
 * like taps send a toggle request and change the bean and icons only when the reply's errorCode is
 * 0. A repost tap opens a share dialog, and a WeChat share reported with scene 1 sends a repost
 * request whose reply in onSuccess adds one to the repost count.
 */
package cn.com.elnetor.app.itasktour.view;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.Constants;
import cn.com.elnetor.app.itasktour.util.HideClick;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.dialog.EventShareDialog;
import cn.com.elnetor.app.itasktour.view.ratingbar.ProperRatingBar;
import cn.com.elnetor.app.itasktour.wxapi.WXEntryActivity;

import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Header4UsualEventDetailAty extends LinearLayout implements HttpRequestHelperListenr {
    /**
     * Picks the section showView fills; only the (Activity, int) constructor changes it, and the
     * others keep the usual type.
     */
    private int mType = Constants.HEADER_EVENT_USUAL;
    private TextView tvDistance;
    private CompoundIconTextView tvRepostNum;
    private View lineDes;
    private TextView tvDes;
    private View lineComment;
    private TextView tvComment;
    /**
     * Both flags are overwritten from the bean in showView; mStared picks the like colors and icon
     * there.
     */
    private boolean mCollected = true;
    private boolean mStared = true;
    /**
     * Kept so the WeChat callback can send the repost request for this trip.
     */
    private TripBean mTrip;
    /**
     * Set only by the (Activity, int) constructor; showView, the toggle replies and the share
     * dialog use it, so build the view through that constructor before calling them.
     */
    private Activity mActivity;
    private OnTabSelectedListener mListener;
    private OnTripClearListener mOnTripClearListener;
    private IUiListener mQQShareListener;
    private WbShareCallback mWbShareCallback;

    public Header4UsualEventDetailAty(Activity aty, int type){
        super(aty,null);
        mType = type;
        mActivity = aty;
        init();
    }

    public Header4UsualEventDetailAty(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public Header4UsualEventDetailAty(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init(){
        // Inflates with the view's context, which every constructor sets before calling init.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_heaer_usual_event_detail, this, true);
        requestData();
    }

    private void requestData() {
        StringBuilder url = new StringBuilder();
        HttpRequestHelper.getInstance();
        url.append("api/mobile/trips/simple-area/new").append("?attribute=").append("COMMON")
                .append("&area=");
    }

    @Override
    public void onRequest(String pattern, boolean isCache) {

    }

    @Override
    public void onSuccess(String json, String pattern, int reqid) {
        if (pattern.startsWith("api/mobile/transponds/create")) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(json);
                // A reply without errorCode reads as -1, so only an explicit 0 counts; for
                // example, text "12" with errorCode 0 gives "13", while a missing code leaves
                // "12".
                int errorCode = obj.optInt("errorCode", -1);
                // The repost text must hold a plain integer, as showView and upDateRepostNum leave
                // it, or Integer.valueOf throws a NumberFormatException.
                String num = tvRepostNum.getText().toString().trim();
                int n = Integer.valueOf(num);
                if (errorCode == 0) {
                    tvRepostNum.setText("" + (n + 1));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String errMsg, String pattern, int reqid) {
        Log.d("cjl", "onError: " + errMsg);
    }

    @Override
    public void onBadNetwork(String reqid) {

    }

    /**
     * Must run after construction and before setTab, setDistance or upDateRepostNum, because this
     * is where the tab views, tvDistance and tvRepostNum are looked up.
     */
    public void showView(final TripBean bean, final Activity activity){
        this.mTrip = bean;
        RelativeLayout rlOfficialRvent = (RelativeLayout) findViewById(R.id.rl_official_detail);
        RelativeLayout rlUsualEvent = (RelativeLayout) findViewById(R.id.rl_usual_detail);
        if (mType == Constants.HEADER_EVENT_USUAL){
            rlUsualEvent.setVisibility(VISIBLE);
            rlOfficialRvent.setVisibility(GONE);
            tvDistance = (TextView) findViewById(R.id.tv_event_distance);
            // This local shadows the tvDes field; the field, looked up below from another id, is
            // what setTab colors.
            TextView tvDes = (TextView) findViewById(R.id.tv_event_des);
            tvDes.setText(bean.getLocationDesc());
            tvDes.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new HideClick().start(); // 开始计时
                    // OnTripClear fires only when HideClick.sIsAlive equals 8 right after this tap
                    // starts a HideClick, and only if a listener is set.
                    if (HideClick.sIsAlive == 8) { // 判断是几次点击
                        if(mOnTripClearListener != null){
                            mOnTripClearListener.OnTripClear();
                        }
                    }
                }
            });
        } else{
            rlUsualEvent.setVisibility(GONE);
            rlOfficialRvent.setVisibility(VISIBLE);
            TextView tvDate = (TextView) findViewById(R.id.tv_event_date);
            TextView tvHour = (TextView) findViewById(R.id.tv_event_hour);
            TextView tvStartLocation = (TextView) findViewById(R.id.tv_event_start_location);
            String startDate = StringUtils.getDateString(bean.getStartTime());
            String endDate = StringUtils.getDateString(bean.getEndTime());
            String dateStr = StringUtils.formatDayTime(startDate);
            // Keeps the text from the first space on and cuts it to six characters, the space plus
            // five; if that part is " 08:30:15", the hour is " 08:30". A string with no space, or
            // fewer than five characters after it, makes substring throw.
            String startHour = new StringBuilder(startDate).substring(startDate.indexOf(" "), startDate.length()).substring(0, 6);
            String endHour = new StringBuilder(endDate).substring(endDate.indexOf(" "), endDate.length()).substring(0, 6);
            tvDate.setText(dateStr);
            tvHour.setText(startHour + "-"+ endHour);
            tvStartLocation.setText(bean.getStartLocation());
        }

        ImageView ivBg = (ImageView) findViewById(R.id.iv_event_detail_img);
        final ImageView ivFavor = (ImageView) findViewById(R.id.iv_event_detail_favor);
        ProperRatingBar ratingBar = (ProperRatingBar) findViewById(R.id.star_event_detail_difficulty);;
        TextView tvEventTitle = (TextView) findViewById(R.id.tv_event_title);
        TextView itemListStatus = (TextView) findViewById(R.id.item_list_status);
        tvDes = (TextView) findViewById(R.id.tv_des);
        tvComment = (TextView) findViewById(R.id.tv_comment);
        lineComment = findViewById(R.id.line_comment);
        lineDes = findViewById(R.id.line_des);
        // Resets the strip to the description tab; it runs only after the four tab views are
        // found, since setTab uses them.
        setTab(0);
        CompoundIconTextView tvJoinNum = (CompoundIconTextView) findViewById(R.id.tv_event_join_number);
        final CompoundIconTextView tvLikeNum = (CompoundIconTextView) findViewById(R.id.tv_event_like_number);
        tvRepostNum = (CompoundIconTextView) findViewById(R.id.tv_event_repost_number);

        tvRepostNum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog(bean);
            }
        });

        findViewById(R.id.rl_event_des).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside this listener the id always equals rl_event_des, so the description tab
                // (0) is chosen; mListener must be set through setTabSelectedListener before a
                // tap.
                setTab((R.id.rl_event_des == v.getId())? 0 : 1);
                mListener.OnTabSelected(0);
            }
        });

        findViewById(R.id.rl_event_comment).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A layout view id is nonzero, so this takes setTab's comments branch.
                setTab(v.getId());
                mListener.OnTabSelected(1);
            }
        });

        if(bean != null){
            mCollected = bean.getCollect();
            mStared = bean.getStared();
            // The cover path is appended to the image server base URL.
            String imgUrl = HttpRequestHelper.IMAGE_SERVER_URL + bean.getCoverImg();
            ivFavor.setImageResource(bean.getCollect() ? R.mipmap.favor_red : R.mipmap.favor_gray);
            CommonUtil.setViewBackground(mActivity, ivBg, imgUrl, R.drawable.place_holder_big);
            // The difficulty is rounded up to whole stars, so 3.2 shows 4.
            int count = (int) Math.ceil(bean.getWarStar());
            ratingBar.setRating(count);
            tvLikeNum.setIconColor(mStared ? getResources().getColor(R.color.main_red) : getResources().getColor(R.color.main_text_gray));
            tvLikeNum.setVectorDrawableLeft(mStared ? R.mipmap.like_red : R.mipmap.like_gray);
            tvLikeNum.setTextColor(mStared ? getResources().getColor(R.color.main_red) : getResources().getColor(R.color.main_text_gray));
            tvEventTitle.setText(bean.getTitle());
            String str = "";
            // A single-task trip is labeled treasure, and any other trip treasure map.
            if(bean.getSingleTask()){
                str = mActivity.getString(R.string.treasure);
            } else {
                str = mActivity.getString(R.string.treasure_map);
            }
            itemListStatus.setText(str);

            // These counts become the text that the repost and like handlers later parse and
            // update.
            tvJoinNum.setText(bean.getCountJoins() + "");
            tvLikeNum.setText(bean.getCountStar() + "");
            tvRepostNum.setText(bean.getTripTranSpondCount() + "");
            ivFavor.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    collect(ivFavor, bean);
                }
            });
            tvLikeNum.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    star(tvLikeNum, bean);
                }
            });
        }

        // Registered through WXEntryActivity's static setter, and only scene 1 is handled: a
        // success sends createRepost for the stored trip, whose reply returns to onSuccess here,
        // and a failure shows a toast.
        WXEntryActivity.setOnWeChatSuccessListener(new WXEntryActivity.OnWeChatSuccessListener() {
            @Override
            public void OnWeChatLoginSuccess(int scene) {
                if(scene == 1) {
                    HttpRequestHelper.getInstance().createRepost(""+ mTrip.getId(), Header4UsualEventDetailAty.this);
                }
            }

            @Override
            public void OnWeChatLoginFail(int scene) {
                if(scene == 1){
                    ToastUtil.show(mActivity, R.string.msg_fail_share_wechat);
                }
            }
        });
    }

    private void collect(final ImageView iv, final TripBean trip) {
        // The request type comes from the bean's flag at tap time: false sends COLLECT, and true
        // sends CANCEL_COLLECT.
        final boolean collect = trip.getCollect();
        String type = (!collect) ? "COLLECT" : "CANCEL_COLLECT";
        HttpRequestHelper.getInstance().tripCollect(trip.getId(), type, new HttpRequestHelperListenr() {
            @Override
            public void onRequest(String pattern, boolean isCache) {}
            @Override
            public void onSuccess(String json, String pattern, int reqid) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(json);
                    // optInt gives 0 when errorCode is missing, so such a reply counts as success
                    // here, unlike the -1 default used for reposts.
                    int errorCode = obj.optInt("errorCode");
                    if (errorCode == 0){
                        if (collect) {
                            iv.setImageResource(R.mipmap.favor_gray);
                            trip.setCollect(false);
                        } else {
                            iv.setImageResource(R.mipmap.favor_red);
                            trip.setCollect(true);
                        }
                    } else {
                        // Any other code shows the server's message and leaves the icon and the
                        // bean as they were.
                        Toast.makeText(mActivity, obj.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String errMsg, String pattern, int reqid) {
                ToastUtil.show(mActivity, "收藏失败");
            }
            @Override
            public void onBadNetwork(String reqid) {}
        });
    }

    private void star(final CompoundIconTextView tv, final TripBean trip) {
        // The request type comes from this value, and a reply only flips the bean if it still
        // holds this value.
        final boolean stared = trip.getStared();
        String type = (!stared) ? "STAR" : "NOSTAR";
        HttpRequestHelper.getInstance().tripStar(trip.getId(), type, new HttpRequestHelperListenr() {
            @Override
            public void onRequest(String pattern, boolean isCache) {}
            @Override
            public void onSuccess(String json, String pattern, int reqid) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(json);
                    int errorCode = obj.optInt("errorCode");
                    // With two quick taps while not starred, both send STAR; the first reply sets
                    // the flag and adds one, and the second finds true instead of false and
                    // changes nothing.
                    if (errorCode == 0 && trip.getStared() == stared){
                        if (trip.getStared()) {
                            trip.setStared(false);
                            // The shown count is the bean's, kept in step with the flag, so 5
                            // while starred becomes 4 here and 5 again after a later STAR.
                            trip.setCountStar(trip.getCountStar() - 1);
                            tv.setText(String.valueOf(trip.getCountStar()));
                            tv.setTextColor(getResources().getColor(R.color.main_text_gray));
                            tv.setIconColor(getResources().getColor(R.color.main_text_gray));
                            tv.setVectorDrawableLeft(R.mipmap.like_gray);
                        } else {
                            trip.setStared(true);
                            trip.setCountStar(trip.getCountStar() + 1);
                            tv.setText(String.valueOf(trip.getCountStar()));
                            tv.setTextColor(getResources().getColor(R.color.main_red));
                            tv.setIconColor(getResources().getColor(R.color.main_red));
                            tv.setVectorDrawableLeft(R.mipmap.like_red);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String errMsg, String pattern, int reqid) {
                ToastUtil.show(mActivity, "点赞失败");
            }
            @Override
            public void onBadNetwork(String reqid) {}
        });
    }

    /**
     * 0 selects the description tab and any other value the comments tab; the views come from
     * showView, so the fields are null before it runs.
     */
    public void setTab(int type){
        if (type == 0){
            lineDes.setVisibility(VISIBLE);
            lineComment.setVisibility(GONE);
            // 设置文字颜色
            tvDes.setTextColor(getResources().getColor(R.color.main_green));
            tvComment.setTextColor(getResources().getColor(R.color.main_text_gray));
        }else{
            lineDes.setVisibility(GONE);
            lineComment.setVisibility(VISIBLE);
            tvComment.setTextColor(getResources().getColor(R.color.main_green));
            tvDes.setTextColor(getResources().getColor(R.color.main_text_gray));
        }
    }

    /**
     * tvDistance is only looked up in showView's usual branch, so this needs that branch to have
     * run.
     */
    public void setDistance(String str){
        tvDistance.setText(str);
    }

    public void setTabSelectedListener(OnTabSelectedListener l){
        this.mListener = l;
    }

    /**
     * The values passed are 0 for the description tab and 1 for comments.
     */
    public interface OnTabSelectedListener{

        public void OnTabSelected(int position);
    }

    /**
     * Adds one to the shown repost count without a request; the text must parse as an integer.
     */
    public void upDateRepostNum (){
        String num = tvRepostNum.getText().toString().trim();
        int n = Integer.valueOf(num);
        tvRepostNum.setText("" + (n + 1));
    }

    /**
     * Both share listeners are only read when showShareDialog builds a dialog, so one set after a
     * dialog is open does not reach that dialog.
     */
    public void setQQShareListener(IUiListener mQQShareListener) {
        this.mQQShareListener = mQQShareListener;
    }
    public void setWeiBoShareListener(WbShareCallback wbShareCallback) {
        this.mWbShareCallback = wbShareCallback;
    }

    private void showShareDialog(TripBean bean) {
        // The shared link points at the trip share page with this trip's id, and the image is the
        // cover on the image server.
        EventShareDialog mAlertDialog = new EventShareDialog(mActivity)
                .imageUrl(HttpRequestHelper.IMAGE_SERVER_URL + bean.getCoverImg())
                .url(HttpRequestHelper.SERVER_URL + "mobile/common-trip-share.html?trip=" + bean.getId())
                .description(bean.getDescription())
                .title(bean.getTitle())
                .with();
        mAlertDialog.setOnQQShareListener(mQQShareListener);
        mAlertDialog.setOnWeiBoShareListener(mWbShareCallback);
        mAlertDialog.show();

    }

    /**
     * Receives the hidden tap sequence on the location text in the usual section.
     */
    public void setOnTripClearListener(OnTripClearListener l){
        this.mOnTripClearListener = l;
    }

    public interface OnTripClearListener{
        public void OnTripClear();
    }
}
