/*
 * Builds a bottom bar of three equal-width tab buttons and switches the matching fragment into a
 * host container. Clicks, goToHomeFragment, resetFragment and the first selection after setup all
 * go through doSelect. doSelect either reports a reselect, or moves the selected state, runs
 * doTabChanged and then notifies the optional click listener. doTabChanged hides every other tab's
 * fragment and shows the chosen one, reusing a fragment cached on the button or found by tag
 * before creating a new one. setup must run after onCreateView, since it initializes the buttons
 * created there.
 */
package cn.com.elnetor.app.itasktour.fragment.nav;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.fragment.main.ChallengeFragment;
import cn.com.elnetor.app.itasktour.fragment.main.HomeFragment;
import cn.com.elnetor.app.itasktour.fragment.main.MineFragment;

/**
 * 主界面底部的页签栏：首页、挑战、我的。点击页签时在容器里切换对应的 Fragment（已创建的只隐藏
 * 不销毁），再次点击当前页签时通知 OnNavigationReselectListener。
 */
public class NavFragment extends Fragment implements View.OnClickListener {

    public interface OnNavigationReselectListener {
        void onReselect(NavBottomButton navigationButton);
    }

    public interface OnNavbtnClickListener {
        void onBtnClick(String title, int pos);
    }

    private NavBottomButton mNavHome;
    private NavBottomButton mNavChallenge;
    private NavBottomButton mNavMine;
    /**
     * Null until the first selection and again after resetFragment; doSelect compares it by
     * identity to spot a reselect.
     */
    private NavBottomButton mCurrentNavButton;

    private Context mContext;
    private FragmentManager mFragmentManager;
    /**
     * Container view id, given to setup, into which tab fragments are added.
     */
    private int mContainerId;
    private OnNavigationReselectListener mOnNavigationReselectListener;
    /**
     * Set only when the listener passed to setup also implements this interface; otherwise it
     * stays null and no click callback is made.
     */
    private OnNavbtnClickListener mOnNavbtnClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.HORIZONTAL);
        mNavHome = addButton(root);
        mNavChallenge = addButton(root);
        mNavMine = addButton(root);
        return root;
    }

    private NavBottomButton addButton(LinearLayout root) {
        NavBottomButton button = new NavBottomButton(root.getContext());
        button.setOnClickListener(this);
        // Width 0 with weight 1 makes the three buttons split the row width equally.
        root.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    /**
     * listener 须同时实现 OnNavigationReselectListener，可再实现 OnNavbtnClickListener。
     * 初始显示首页（在宿主这一轮初始化之后）。
     */
    public void setup(Context context, FragmentManager fragmentManager, int contentId, OnNavigationReselectListener listener) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mContainerId = contentId;
        mOnNavigationReselectListener = listener;
        if (listener instanceof OnNavbtnClickListener) {
            mOnNavbtnClickListener = (OnNavbtnClickListener) listener;
        }
        mNavHome.init(R.drawable.nav_home, R.string.nav_home, HomeFragment.class, R.string.nav_home, 0);
        mNavChallenge.init(R.drawable.nav_challenge, R.string.nav_challenge, ChallengeFragment.class, R.string.nav_challenge, 1);
        mNavMine.init(R.drawable.nav_mine, R.string.nav_mine, MineFragment.class, R.string.nav_mine, 2);
        // 宿主 setup 之后还要取它自己的视图，首页的选中回调排到其后
        mNavHome.post(() -> doSelect(mNavHome));
    }

    @Override
    public void onClick(View v) {
        // Only the tab buttons registered in addButton trigger a selection.
        if (v instanceof NavBottomButton) {
            doSelect((NavBottomButton) v);
        }
    }

    /**
     * 回到首页。
     */
    public void goToHomeFragment() {
        doSelect(mNavHome);
    }

    /**
     * 退出登录后：丢掉已创建的页签页面（它们显示的是旧账号的数据），重新显示首页。
     */
    public void resetFragment() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // The same three buttons as in doTabChanged; each cached fragment is queued for removal.
        for (NavBottomButton button : new NavBottomButton[]{mNavHome, mNavChallenge, mNavMine}) {
            Fragment fragment = button.getFragment();
            if (fragment != null) {
                transaction.remove(fragment);
                // Clearing the cache stops doTabChanged from later hiding or showing a fragment
                // that has been removed.
                button.setFragment(null);
            }
            button.setSelected(false);
        }
        // Committed even after state is saved, so a logout while in the background still resets
        // the tabs.
        transaction.commitAllowingStateLoss();
        // Running the removal now means the tag lookups in doTabChanged no longer find the old
        // fragments, so the home tab gets a fresh instance.
        mFragmentManager.executePendingTransactions();
        // Without this, doSelect(mNavHome) would match the home button, report a reselect and
        // build nothing.
        mCurrentNavButton = null;
        doSelect(mNavHome);
    }

    private void doSelect(NavBottomButton newNavButton) {
        NavBottomButton oldNavButton = mCurrentNavButton;
        // Tapping the selected tab only notifies the reselect listener; no fragment transaction is
        // made.
        if (oldNavButton == newNavButton) {
            if (mOnNavigationReselectListener != null) {
                mOnNavigationReselectListener.onReselect(newNavButton);
            }
            return;
        }
        if (oldNavButton != null) {
            oldNavButton.setSelected(false);
        }
        newNavButton.setSelected(true);
        doTabChanged(oldNavButton, newNavButton);
        // Updated only after the transaction is set up, so doTabChanged still sees the old button
        // as a parameter.
        mCurrentNavButton = newNavButton;
        if (mOnNavbtnClickListener != null) {
            // Fires after the selection and fragment change, with the new button's title and
            // position.
            mOnNavbtnClickListener.onBtnClick(newNavButton.getTitle(), newNavButton.getmPosition());
        }
    }

    private void doTabChanged(NavBottomButton oldNavButton, NavBottomButton newNavButton) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (oldNavButton != null && oldNavButton.getFragment() != null) {
            ft.hide(oldNavButton.getFragment());
        }
        // Every other tab's fragment is hidden too, including ones found only by tag, so no two
        // tab fragments stay visible at once.
        for (NavBottomButton button : new NavBottomButton[]{mNavHome, mNavChallenge, mNavMine}) {
            if (button == newNavButton) {
                continue;
            }
            Fragment other = button.getFragment() != null ? button.getFragment() : mFragmentManager.findFragmentByTag(button.getTag());
            if (other != null) {
                ft.hide(other);
            }
        }
        Fragment fragment = newNavButton.getFragment();
        if (fragment == null) {
            // A fragment already held by the FragmentManager under this tag is reused rather than
            // duplicated.
            fragment = mFragmentManager.findFragmentByTag(newNavButton.getTag());
        }
        if (fragment == null) {
            // Created by class name with no arguments and added under the button's tag, so later
            // tag lookups find it.
            fragment = Fragment.instantiate(mContext, newNavButton.getClx().getName(), null);
            ft.add(mContainerId, fragment, newNavButton.getTag());
        } else {
            ft.show(fragment);
        }
        // Cached on the button so later switches, and resetFragment, can reach it directly.
        newNavButton.setFragment(fragment);
        ft.commitAllowingStateLoss();
    }
}
