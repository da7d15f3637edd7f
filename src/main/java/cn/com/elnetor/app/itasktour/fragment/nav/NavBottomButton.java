/*
 * A bottom navigation tab that inflates its own layout with an icon, a title and two state views,
 * and swaps between the normal view and the pressed overlay when it is selected. Callers configure
 * it through init(...) after construction. That call records the fragment class, whose name
 * becomes the tag, and the title resource used by getTitle. The host can attach the fragment
 * instance, and refreshFragment then forwards a data refresh to it.
 */
package cn.com.elnetor.app.itasktour.fragment.nav;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.fragment.main.ChallengeFragment;
import cn.com.elnetor.app.itasktour.fragment.main.HomeFragment;

public class NavBottomButton extends FrameLayout {

    private ImageView mIconView;
    private TextView mTitleView;
    private ImageView mStatePressed;
    private RelativeLayout mStateNormal;
    private Class<?> mClx;
    private int mCurrentTitle;
    private Fragment mFragment = null;
    private String mTag;
    private int mPosition = 0;

    public NavBottomButton(Context context) {
        this(context, null);
    }

    public NavBottomButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavBottomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * 初始化
     *
     * @param attrs
     */
    private void init(AttributeSet attrs) {
        // Attaches the inflated layout to this view, so the findViewById calls below can find its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_main_nav_bottom, this, true);
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NavBottomButton);
        a.getDrawable(0);
        Drawable pressedImag = a.getDrawable(1);

        mIconView = (ImageView) findViewById(R.id.nav_iv_icon);
        mTitleView = (TextView) findViewById(R.id.nav_tv_title);
        mStatePressed = (ImageView) findViewById(R.id.btn_state_pressed);
        mStateNormal = (RelativeLayout) findViewById(R.id.btn_state_normal);

        // The pressed image is optional; without the attribute, the layout's own image is kept.
        if (pressedImag != null) {
            mStatePressed.setImageDrawable(pressedImag);
        }
        a.recycle();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        mIconView.setSelected(selected);
        mTitleView.setSelected(selected);
        // Exactly one of the two state views is visible: the pressed overlay when selected, the
        // normal container otherwise.
        mStatePressed.setVisibility(selected ? View.VISIBLE : View.GONE);
        mStateNormal.setVisibility(selected ? View.GONE : View.VISIBLE);
    }

    /**
     * 初始化参数
     *
     * @param iconId    图标
     * @param titleId   标题
     * @param clx
     * @param chineTitle
     */
    public void init(@DrawableRes int iconId, @StringRes int titleId, Class<?> clx,  @StringRes int chineTitle, int postion) {
        mIconView.setImageResource(iconId);
        mTitleView.setText(titleId);
        mClx = clx;
        // The tag is the fragment class's full name, so clx must not be null.
        mTag = mClx.getName();
        mCurrentTitle = chineTitle;
        mPosition =postion;
    }

    public Class<?> getClx() {
        return mClx;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public void setFragment(Fragment fragment) {
        this.mFragment = fragment;
    }

    //刷新Fragment数据
    public void refreshFragment() {
        // Only a ChallengeFragment or a HomeFragment gets notifyListData; any other fragment, or
        // no attached fragment, is ignored.
        if (mFragment != null) {
            if (mFragment instanceof ChallengeFragment) {
                ((ChallengeFragment) mFragment).notifyListData();
            } else if (mFragment instanceof HomeFragment) {
                ((HomeFragment) mFragment).notifyListData();
            }
        }
    }

    @Override
    public String getTag() {
        return mTag;
    }

    public String getTitle() {
        // Needs init(...) to have run first so that mCurrentTitle holds a string resource.
        return getResources().getString(mCurrentTitle);
    }

    public int getmPosition() {
        return mPosition;
    }
}
