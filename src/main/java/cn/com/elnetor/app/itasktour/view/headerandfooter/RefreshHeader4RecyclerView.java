/*
 * Pull-to-refresh header that a RecyclerView refresh library drives through IRefreshHeader. The
 * visible height is the layout height of the inner container. onMove grows or shrinks that height
 * by each drag offset and flips between the normal and release-to-refresh states around
 * mMeasuredHeight. onRelease then starts a refresh and settles at mMeasuredHeight, or animates
 * back to 0. refreshComplete shows the done state and then calls reset, which collapses the header
 * and returns it to normal. All height changes pass through setVisibleHeight, and each visual
 * change passes through setState, which compares the new state with the old one in mState.
 */
package cn.com.elnetor.app.itasktour.view.headerandfooter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;

import com.github.jdsjlzx.interfaces.IRefreshHeader;

import java.util.Date;

public class RefreshHeader4RecyclerView extends LinearLayout implements IRefreshHeader {

    private TextView mStatusTextView;
    /**
     * Starts at STATE_NORMAL, and setState only writes it after the views are updated, so during
     * setState it still holds the previous state.
     */
    private int mState = STATE_NORMAL;
    private ProgressBar mProgressBar;


    private Animation mRotateDownAnim;
    private Animation mAlphAnim;

    private final static int ROTATE_ANIM_DURATION = 180;


    /**
     * The numeric order matters: onMove and onRelease use comparisons such as mState <=
     * STATE_RELEASE_TO_REFRESH to mean "not refreshing yet", so the pre-refresh states must stay
     * below STATE_REFRESHING.
     */
    private final static int STATE_NORMAL = 0;
    private final static int STATE_RELEASE_TO_REFRESH = 1;
    private final static int STATE_REFRESHING = 2;
    private final static int STATE_DONE = 3;
    private LinearLayout mContainer;
    /**
     * Threshold a pull must pass to trigger a refresh, and the height held while refreshing; it is
     * taken once at construction and is not updated by later layout changes.
     */
    public int mMeasuredHeight;
    private ImageView mShipView;
    /**
     * Holds a color resource id, not a color value; setState resolves it with
     * ContextCompat.getColor.
     */
    private int hintColor;


    public RefreshHeader4RecyclerView(Context context) {
        super(context);
        initView();
    }

    public RefreshHeader4RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void initView() {
        // 初始情况，设置下拉刷新view高度为0
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0,0,0,0);
        this.setLayoutParams(lp);
        this.setPadding(0, 0, 0, 0);

        mContainer = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.header_recycler_view, null);
        // The container starts with height 0, so the header is collapsed until setVisibleHeight
        // changes this layout parameter.
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);

        mShipView = (ImageView) findViewById(R.id.iv_header_ship);
        mStatusTextView = (TextView) findViewById(R.id.tv_refresh_status);
        mProgressBar = (ProgressBar) findViewById(R.id.header_progressbar);


        mAlphAnim = new AlphaAnimation(1, 0);
        mAlphAnim.setDuration(ROTATE_ANIM_DURATION);
        mAlphAnim.setFillAfter(true);

        mRotateDownAnim = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);

        // This single measure pass fixes mMeasuredHeight for the life of the view.
        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mMeasuredHeight = getMeasuredHeight();
        hintColor = R.color.main_green;
    }


    // 设置文字颜色
    public void setHintTextColor(int hintColor) {
        // Expects a color resource id, and it takes effect only on the next state change, because
        // setState is the only place that applies the color.
        this.hintColor = hintColor;
    }

    public void setViewBackgroundColor(int color) {
        // The argument is a color resource id, resolved against this view's context.
        setBackgroundColor(ContextCompat.getColor(getContext(), color));
    }

    public void setArrowImageView(int resid) {
        mShipView.setImageResource(resid);
    }

    /**
     * set state
     */

    public void setState(int state) {
        // A repeated state is ignored, so neither images, text nor color are touched; onMove
        // relies on this because it calls onPrepare or onReset on every move event.
        if (state == mState) return;

        if (state == STATE_REFRESHING) { // 显示进度
            mShipView.clearAnimation();
            mShipView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            // Entering the refreshing state also animates the height to mMeasuredHeight, whatever
            // the current pull distance is.
            smoothScrollTo(mMeasuredHeight);
        } else if (state == STATE_DONE) {
            mShipView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        } else { // 显示图片
            mShipView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }
        mStatusTextView.setTextColor(ContextCompat.getColor(getContext(), hintColor));

        switch (state) {
            case STATE_NORMAL:
                // The drawable is swapped back only when leaving release-to-refresh, so moving
                // from done or refreshing to normal keeps the current image.
                if (mState == STATE_RELEASE_TO_REFRESH) {
                    mShipView.setImageResource(R.drawable.picture_loading_1);
                }
                if (mState == STATE_REFRESHING) {
                }
                mStatusTextView.setText(R.string.listview_header_hint_normal);
                break;
            case STATE_RELEASE_TO_REFRESH:
                if (mState != STATE_RELEASE_TO_REFRESH) {
                    mShipView.setImageResource(R.mipmap.picture_loading);
                    mStatusTextView.setText(R.string.listview_header_hint_release);
                }
                break;
            case STATE_REFRESHING:
                mStatusTextView.setText(R.string.refreshing);
                break;
            case STATE_DONE:
                mStatusTextView.setText(R.string.refresh_done);
                break;
            default:
        }

        // Assigned last because the switch above compares the incoming state against the previous
        // value.
        mState = state;
    }

    public int getState() {
        return mState;
    }

    @Override
    public void refreshComplete() {
        // The header shows "done", reset runs 200 ms later, and it collapses over 300 ms and sets
        // normal at 500 ms, so the cycle finishes about 700 ms after this call.
        setState(STATE_DONE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                reset();
            }
        }, 200);
    }

    @Override
    public View getHeaderView() {
        return this;
    }

    public void setVisibleHeight(int height) {
        // Negative heights come from upward drags in onMove and are clamped to 0.
        if (height < 0) height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer
                .getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    @Override
    public int getVisibleHeight() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer
                .getLayoutParams();
        return lp.height;
    }

    @Override
    public void onReset() {
        setState(STATE_NORMAL);
    }

    @Override
    public void onPrepare() {
        setState(STATE_RELEASE_TO_REFRESH);
    }

    @Override
    public void onRefreshing() {
        setState(STATE_REFRESHING);
    }

    @Override
    public void onMove(float offSet, float sumOffSet) {
        // Drags are ignored only when the header is hidden and the finger moves up. Example:
        // height 40 with offSet -60 gives -20, which is clamped to 0.
        if (getVisibleHeight() > 0 || offSet > 0) {
            setVisibleHeight((int) offSet + getVisibleHeight());
            // Only the normal and release states react to the threshold; while refreshing or done,
            // a drag changes only the height. Example with mMeasuredHeight 100: height 120 calls
            // onPrepare and height 90 calls onReset.
            if (mState <= STATE_RELEASE_TO_REFRESH) { // 未处于刷新状态，更新图片
                if (getVisibleHeight() > mMeasuredHeight) {
                    onPrepare();
                } else {
                    onReset();
                }
            }
        }
    }

    @Override
    public boolean onRelease() {
        boolean isOnRefresh = false;
        int height = getVisibleHeight();
        if (height == 0) // not visible.
            isOnRefresh = false;

        // The only path that returns true: the header is pulled past the threshold and is not
        // already refreshing or done.
        if (getVisibleHeight() > mMeasuredHeight && mState < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            isOnRefresh = true;
        }
        if (mState == STATE_REFRESHING && height > mMeasuredHeight) {
            smoothScrollTo(mMeasuredHeight);
        }
        // Any state other than refreshing collapses fully to 0.
        if (mState != STATE_REFRESHING) {
            smoothScrollTo(0);
        }

        if (mState == STATE_REFRESHING) {
            int destHeight = mMeasuredHeight;
            smoothScrollTo(destHeight);
        }

        return isOnRefresh;
    }

    /**
     * reset header view's height.
     */
    public void reset() {
        smoothScrollTo(0);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setState(STATE_NORMAL);
            }
        }, 500);
    }

    /**
     * smooth scroll to destHeight.
     */
    private void smoothScrollTo(int destHeight) {
        // Animates from the current container height to destHeight over 300 ms, feeding each
        // frame's value to setVisibleHeight.
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(),
                destHeight);
        animator.setDuration(300).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }


    /**
     * Converts the elapsed seconds into buckets. For example, 150 gives 2 plus the minutes-ago
     * text, and 90000 gives 1 plus the days-ago text. A month counts as 30 days and a year as 360
     * days, since 31104000 is 86400 × 360.
     */
    public String friendlyTime(Date time) {
        //获取time距离当前的秒数
        int ct = (int)((System.currentTimeMillis() - time.getTime()) / 1000);

        if(ct == 0) {
            return getContext().getResources().getString(R.string.text_just);
        }

        if(ct > 0 && ct < 60) {
            return ct + getContext().getResources().getString(R.string.text_seconds_ago);
        }

        if(ct >= 60 && ct < 3600) {
            return Math.max(ct / 60, 1) + getContext().getResources().getString(R.string.text_minute_ago);
        }
        if(ct >= 3600 && ct < 86400)
            return ct / 3600 + getContext().getResources().getString(R.string.text_hour_ago);
        if(ct >= 86400 && ct < 2592000){ //86400 * 30
            int day = ct / 86400 ;
            return day + getContext().getResources().getString(R.string.text_day_ago);
        }
        if(ct >= 2592000 && ct < 31104000) { //86400 * 30
            return ct / 2592000 + getContext().getResources().getString(R.string.text_month_ago);
        }
        return ct / 31104000 + getContext().getResources().getString(R.string.text_year_ago);
    }
}
