/*
 * Builds overlay panels that animate in and out and records which panels are showing in one static
 * list that every instance shares. appear() runs init() once, animates only when the panel is not
 * yet visible, adds the panel to the list, tells the listener with GAME_VIEW_TAG and re-shows the
 * video view. disappear() starts the exit animation, takes the panel out of the list, stores it as
 * removedView and tells the listener later. Subclasses fill the empty before/after hooks, and
 * AnimationHelper's end callback runs afterAppearAnimation().
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.view.dialog.equipView.DialogVideoView;
import cn.com.elnetor.app.itasktour.view.interfaces.OnViewAppearListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay base view. All instances share one static stack of shown views: appear() pushes this
 * view and disappear() removes this view's entry.
 */
public class BaseGameView extends RelativeLayout implements AnimationHelper.OnAnimationEndListener {

    /**
     * Set to the entry that disappear() or disappearWithoutAnimation() took out of the list.
     * clearViewStack() does not reset it, so it can outlive a cleared list.
     */
    protected static BaseGameView removedView;
    /**
     * Static, so it spans every instance. appear() adds a view only once. disappear() removes the
     * entry of this view.
     */
    protected static List<BaseGameView> sMviewStack = new ArrayList<>();
    protected OnViewAppearListener mViewAppearListener;
    protected View activeView = null;
    /**
     * Only the base init() sets this, so a subclass that overrides init() without calling
     * super.init() gets re-initialised on every appear().
     */
    protected boolean mIsInited;
    protected DialogVideoView mVideoView;

    /**
     * The default is 2. Subclasses replace it in init(), which appear() runs before it notifies
     * the listener, so even the first notification carries the subclass value.
     */
    protected int GAME_VIEW_TAG = 2;

    public BaseGameView(Context context) {
        super(context);
    }

    public BaseGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public BaseGameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void activeVideoView() {

        // Re-shows the video view only when it is already VISIBLE, so a hidden video view stays
        // hidden.
        if (mVideoView != null && mVideoView.getVisibility() == VISIBLE) {
            mVideoView.appear();
        }
    }

    public void activeView(View view) {
        this.activeView = view;
    }

    public void appear() {
        if (!mIsInited) {
            init();
        }

        // Calling appear() on a panel that is already visible skips the animation but still
        // notifies the listener and re-shows the video view.
        if (getVisibility() != VISIBLE) {
            beforeAppearAnimation();
            appearAnimation();
        }

        // The contains check keeps one entry per panel. A panel already in the list is not moved
        // to the top, so getCurrentView() can return another panel.
        if (!sMviewStack.contains(this)) {
            sMviewStack.add(this);
        }

        if (mViewAppearListener != null) {
            mViewAppearListener.onViewAppear(GAME_VIEW_TAG);
        }

        activeVideoView();
    }

    protected void appearAnimation() {

        if (activeView != null) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // The scale origin is a fraction of the display. For example, activeView left 270 on a
            // 1080-pixel-wide display gives 0.25.
            AnimationHelper.scaleInAndShowWithListener(this,
                    (float) activeView.getLeft() / wm.getDefaultDisplay().getWidth(),
                    (float) activeView.getTop() / wm.getDefaultDisplay().getHeight(),
                    300, this);
        } else {
            // Passing this as the end listener makes afterAppearAnimation() run when either
            // animation finishes.
            AnimationHelper.slideInFromBottomWithDuration(this, 500, this);
        }
    }

    /**
     * 在动画前调用，如init()方法调用后、setVisibility之前
     * 子类可以继承这个方法作此处理
     */
    protected void beforeAppearAnimation() {
    }

    protected void afterAppearAnimation() {
    }

    /**
     * 在消失动画前调用
     * 子类可以继承这个方法作此处理
     */
    protected void beforeDisappearAnimation() {
    }

    public void disappear() {
        // A panel that is GONE, including one never shown, makes this a no-op, so nothing is
        // removed and no listener is called.
        if (this.getVisibility() == GONE) return;

        beforeDisappearAnimation();
        disappearAnimation();

        // The entry is removed at once while the exit animation still runs, so getCurrentView()
        // already returns the panel underneath.
        int index = sMviewStack.indexOf(this);
        if (index >= 0) {
            removedView = sMviewStack.remove(index);

        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // onViewDisappear fires only if the panel is GONE when the 200 ms delay ends.
                // Otherwise the listener is never told.
                if (getVisibility() == GONE) {
                    if (mViewAppearListener != null) {
                        mViewAppearListener.onViewDisappear(GAME_VIEW_TAG);
                    }
                }
            }
        }, 200);

        // afterDisappear() runs straight away, not when the exit animation ends.
        afterDisappear();
    }

    public void disappearWithoutAnimation() {

        if (this.getVisibility() == GONE) return;

        int index = sMviewStack.indexOf(this);
        if (index >= 0) {
            removedView = sMviewStack.remove(index);

        }
        // Hides the panel and notifies the listener synchronously, skipping
        // beforeDisappearAnimation().
        this.setVisibility(GONE);
        if (mViewAppearListener != null) {
            mViewAppearListener.onViewDisappear(GAME_VIEW_TAG);
        }

        afterDisappear();
    }

    protected void disappearAnimation() {

        if (activeView != null) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // Shrinks toward the same origin that appearAnimation() used. No end listener is
            // passed here.
            AnimationHelper.scaleOutAndHide(this,
                    (float) activeView.getLeft() / wm.getDefaultDisplay().getWidth(),
                    (float) activeView.getTop() / wm.getDefaultDisplay().getHeight(),
                    300);
        } else {
            AnimationHelper.slideOutToBottomWithDuration(this,
                    500);
        }

    }

    protected void afterDisappear() {

    }

    public static BaseGameView getCurrentView() {
        if (sMviewStack.size() > 0) {
            // The top entry is the most recently added panel still in the list. Returns null when
            // the list is empty.
            return sMviewStack.get(sMviewStack.size() - 1);
        }

        return null;
    }

    public static BaseGameView getLastView() {
        if (sMviewStack.size() > 1) {
            // Second from the top; null when fewer than two panels are listed.
            return sMviewStack.get(sMviewStack.size() - 2);
        }

        return null;
    }

    public static BaseGameView getRemovedView() {
        return removedView;
    }

    public int getViewTag() {
        return GAME_VIEW_TAG;
    }

    public void inactiveVideoView() {


        if (mVideoView != null) {
            mVideoView.disAppear();
        }
    }

    protected void init() {

        mIsInited = true;
    }

    @Override
    public void onAnmiationEnd() {
        afterAppearAnimation();
    }

    public void onPause() {

    }

    public static void clearViewStack() {

        if (sMviewStack != null) {
            // Only the list is emptied. No panel is hidden and removedView is kept.
            sMviewStack.clear();
        }


    }

    public void setOnViewAppearListener(OnViewAppearListener listener) {
        mViewAppearListener = listener;
    }


}
