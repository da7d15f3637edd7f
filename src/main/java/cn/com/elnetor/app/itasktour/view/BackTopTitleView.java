/*
 * Builds a reusable title bar from layout_backview: a left back area with an icon and text, a
 * centred title, and a right area with an icon, text, a second icon and a red dot. The three- and
 * four-argument constructors read styled attributes and hand them to init, which inflates the
 * layout, applies sizes, colours and visibility, and wires the clicks. Clicks go to
 * BackClickListener and RightClickListener, which are read at click time, so callers may set them
 * through the two setters after construction.
 */
package cn.com.elnetor.app.itasktour.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.DensityUtil;

import attrs.CommonSettingStyleables;

/**
 * 功    能：自定义布局，包含顶部返回按钮，中间标题，右侧功能图片、按钮的公用标题栏
 */

public class BackTopTitleView extends RelativeLayout {

    private ImageView mLeftIcon, mRightIcon;
    private RelativeLayout mRightFrame, mStatusBar, mRlLeft;
    private TextView mTitle, mLeftText, mRightTextView;
    private BackClickListener mBackListener;
    private RightClickListener mRightClickListener;
    private Context mContext;

    /**
     * Chains through the three-argument constructor, so init runs once with default style values.
     */
    public BackTopTitleView(Context context) {
        this(context, null);
        mContext = context;
    }

    public BackTopTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    public BackTopTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // init reads from this TypedArray, and it is recycled right after init returns, so init
        // must not keep a reference to it.
        TypedArray commonSettingArray = context.obtainStyledAttributes(attrs, CommonSettingStyleables.BackTopTitleView, defStyleAttr, 0);
        init(commonSettingArray);
        commonSettingArray.recycle();
    }

    /**
     * Used on API 21 and up, where a default style resource can also be given.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BackTopTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        TypedArray commonSettingArray = context.obtainStyledAttributes(attrs, CommonSettingStyleables.BackTopTitleView, defStyleAttr, defStyleRes);
        init(commonSettingArray);
        commonSettingArray.recycle();
    }

    /**
     * Looks up the platform dimension status_bar_height by name. If the id is not found it returns
     * 0, which gives a zero-height bar.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public interface BackClickListener {
        void onBackClick();
    }

    public interface RightClickListener {
        void onRightClick(View view);
    }

    public TextView getTitle() {
        return mTitle;
    }

    public ImageView getLeftIcon() {
        return mLeftIcon;
    }

    public void setTitleText(String str) {
        mTitle.setText(str);
    }

    public void setTitleText(CharSequence string) {
        mTitle.setText(string);
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it before applying it.
     */
    public void setTitleTextColor(int colorId) {
        mTitle.setTextColor(getContext().getResources().getColor(colorId));
    }

    /**
     * The size is in sp here, while init applies attribute sizes in pixels.
     */
    public void setTitleTextSize(float textSize) {
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void setTitleText(@StringRes int resId) {
        mTitle.setText(resId);
    }

    public void setLeftTextVisible(boolean visible) {
        mLeftText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightIconVisible(boolean visible) {
        mRightFrame.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightTextVisible(boolean visible) {
        mRightTextView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * A resId of 0 hides the right icon instead of loading a resource.
     */
    public void setRightIcon(int resId) {
        if (resId == 0) {
            mRightIcon.setVisibility(GONE);
        } else {
            mRightIcon.setVisibility(VISIBLE);
            mRightIcon.setImageResource(resId);
        }
    }

    /**
     * Looks up the second right icon on each call, and resId 0 hides it. A null listener leaves
     * any earlier click listener in place.
     */
    public void setRight2Icon(@DrawableRes int resId, OnClickListener listener) {
        ImageView iv_right_img2 = findViewById(R.id.iv_right_img2);
        if (resId == 0 || iv_right_img2 == null) {
            iv_right_img2.setVisibility(GONE);
        } else {
            iv_right_img2.setVisibility(VISIBLE);
            iv_right_img2.setImageResource(resId);
            if(listener != null) {
                iv_right_img2.setOnClickListener(listener);
            }
        }
    }

    /**
     * With resId 0 nothing changes, not even the text. Otherwise the icon is drawn 20 dp square to
     * the left of the right text, with a 5 dp gap, and the text is shown.
     */
    public void setRightIconAndText(@DrawableRes int resId, String titleText) {
        if (resId != 0) {
            Drawable leftDrawable = getResources().getDrawable(resId);  //获取到的drawable
            int left = DensityUtil.dp2px(getContext(), 20);
            int right = DensityUtil.dp2px(getContext(), 20);
            leftDrawable.setBounds(0, 0, left, right); //必须设置图片大小，否则不显示
            mRightTextView.setCompoundDrawables(leftDrawable, null, null, null);
            mRightTextView.setCompoundDrawablePadding(DensityUtil.dp2px(getContext(), 5));
            mRightTextView.setText(titleText);
            mRightTextView.setVisibility(VISIBLE);
        }

    }

    public void setLeftIcon(int resId) {
        if (resId == 0) {
            mLeftIcon.setVisibility(GONE);
        } else {
            mLeftIcon.setVisibility(VISIBLE);
            mLeftIcon.setImageResource(resId);
        }

    }

    /**
     * INVISIBLE keeps the icon's space in the bar, unlike setLeftIcon(0), which uses GONE.
     */
    public void setLeftIconVisible(boolean visible) {
        mLeftIcon.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setLeftText(String leftText) {
        mLeftText.setText(leftText);
    }

    /**
     * The dot is hidden with INVISIBLE, so the space it takes is kept.
     */
    public void showRedDot(boolean show) {
        ImageView iv = (ImageView) findViewById(R.id.red_dot_iv);
        iv.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    @RequiresApi(api = 16)
    private void init(TypedArray attrs) {
        // The indices are positions in the CommonSettingStyleables.BackTopTitleView array and must
        // follow its order. Every visibility flag defaults to false, so a part stays hidden unless
        // the layout turns it on. Sizes default to 18, 14 and 18 dp converted to pixels, and
        // colours default to white.
        Drawable leftIcon = attrs.getDrawable(0);
        Drawable rightIcon = attrs.getDrawable(10);
        String titleText = attrs.getString(8);
        String rightText = attrs.getString(12);
        boolean mTitleTextVisible = attrs.getBoolean(9, false);
        boolean mLeftIconVisible = attrs.getBoolean(1, false);
        boolean mLeftTextVisible = attrs.getBoolean(3, false);
        boolean mRightFrameVisible = attrs.getBoolean(11, false);
        boolean mRightTextVisible = attrs.getBoolean(15, false);
        boolean showRedDot = attrs.getBoolean(5, false);
        float tbv_title_text_size = attrs.getDimension(7, DensityUtil.dp2px(getContext(), 18));
        float tbv_right_text_size = attrs.getDimension(14, DensityUtil.dp2px(getContext(), 14));
        float tbv_left_text_size = attrs.getDimension(2, DensityUtil.dp2px(getContext(), 18));
        int tbv_title_text_color = attrs.getColor(6, getResources().getColor(R.color.white));
        int tbv_right_text_color = attrs.getColor(13, getResources().getColor(R.color.white));
        int tbv_left_text_color = attrs.getColor(4, getResources().getColor(R.color.white));

        // Attributes are read before inflating; the child views exist only after this call, so all
        // lookups must come after it.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_backview, this);
        mStatusBar = (RelativeLayout) findViewById(R.id.system_statusbar);
        mLeftIcon = (ImageView) findViewById(R.id.back_top_iv);
        mRlLeft = (RelativeLayout) findViewById(R.id.rl_left);
        mLeftText = (TextView) findViewById(R.id.tv_left);
        mTitle = (TextView) findViewById(R.id.title_top_tv);
        mRightFrame = (RelativeLayout) findViewById(R.id.message_fl);
        mRightIcon = (ImageView) findViewById(R.id.iv_right_img);
        mRightTextView = (TextView) findViewById(R.id.right_tv);
        ImageView redDotIv = (ImageView) findViewById(R.id.red_dot_iv);
        // This is the same view as mRightTextView, looked up again by the same id.
        TextView rightTv = findViewById(R.id.right_tv);
        mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tbv_left_text_size);
        mLeftIcon.setVisibility(mLeftIconVisible ? VISIBLE : GONE);
        if (leftIcon != null && mLeftIconVisible) {
            mLeftIcon.setImageDrawable(leftIcon);
        }
        mTitle.setVisibility(mTitleTextVisible ? VISIBLE : GONE);
        mLeftText.setVisibility(mLeftTextVisible ? VISIBLE : GONE);

        // Title colour and size are applied only when the attribute gives a title text; otherwise
        // the layout's own values stay.
        if (!TextUtils.isEmpty(titleText)) {
            mTitle.setText(titleText);
            mTitle.setTextColor(tbv_title_text_color);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tbv_title_text_size);
        }
        mRightFrame.setVisibility(mRightFrameVisible ? VISIBLE : GONE);
        // The right text and its size are applied only when the text is non-empty and the right
        // text is set visible. Its colour is applied whenever it is visible.
        if (!TextUtils.isEmpty(rightText) && mRightTextVisible) {
            rightTv.setText(rightText);
            rightTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tbv_right_text_size);
        }

        if (mRightTextVisible) {
            mRightTextView.setVisibility(VISIBLE);
            mRightTextView.setTextColor(tbv_right_text_color);
        } else {
            mRightTextView.setVisibility(GONE);
        }

        // Applies the left icon even when it is hidden, so making it visible later shows the
        // drawable from the attributes.
        if (leftIcon != null) mLeftIcon.setImageDrawable(leftIcon);
        if (rightIcon != null) mRightIcon.setImageDrawable(rightIcon);
        redDotIv.setVisibility(showRedDot ? VISIBLE : INVISIBLE);//显示红点

        // The whole left area, not only the icon, triggers the back listener. With no listener
        // set, the tap does nothing.
        mRlLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBackListener != null) {
                    mBackListener.onBackClick();
                }
            }
        });

        // The right frame and the right text both call the same listener, each passing itself so
        // the receiver can tell them apart.
        mRightFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRightClickListener != null) {
                    mRightClickListener.onRightClick(mRightFrame);
                }
            }
        });
        mRightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRightClickListener != null) {
                    mRightClickListener.onRightClick(mRightTextView);
                }
            }
        });

    }

    /*
      手机状态栏
     */
    private void setNavigationViewType() {
        // Sizes the status bar placeholder to the system status bar height and hides it with
        // INVISIBLE, so it takes up that space without drawing.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mStatusBar.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        mStatusBar.setLayoutParams(layoutParams);
        mStatusBar.setVisibility(INVISIBLE);
    }

    public void setLeftBackClickListener(BackClickListener listener) {
        mBackListener = listener;
    }

    public void setRightClickListener(RightClickListener listener) {
        mRightClickListener = listener;
    }
}
