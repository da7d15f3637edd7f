/*
 * Shows a content view in its own window above an Activity. setView puts the content into a
 * private FrameLayout, and the setters store gravity, offset, size and animation in one shared
 * LayoutParams. show adds that root to the WindowManager, or updates it if it is already showing,
 * and then (re)arms a timer that calls cancel after mDuration milliseconds. mShowing links show,
 * update and cancel. Setters called before show are only stored; setters called while showing are
 * applied at once. The generic X type lets subclasses chain the setters with their own type.
 */
package cn.com.elnetor.app.itasktour.view.xtoast;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 在 Activity 上方弹出的吐司窗口：布局由 setView 给出，按 gravity 和偏移放置，显示 duration 毫秒后自动消失。
 */
@SuppressWarnings("unchecked")
public class XToast<X extends XToast<?>> {

    private final Activity mActivity;
    private final WindowManager mWindowManager;
    /**
     * These LayoutParams are shared by show and update, so every setter changes what the next add
     * or update uses.
     */
    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final FrameLayout mRootView;
    private View mContentView;
    private int mDuration;
    /**
     * This flag is true only between addView and removeViewImmediate. It decides whether show adds
     * or updates, and whether cancel has anything to remove.
     */
    private boolean mShowing;
    private OnToastListener mListener;

    private final Runnable mCancelRunnable = new Runnable() {
        @Override
        public void run() {
            cancel();
        }
    };

    public XToast(Activity activity) {
        mActivity = activity;
        mWindowManager = activity.getWindowManager();
        mRootView = new FrameLayout(activity);
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.gravity = Gravity.CENTER;
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Because the window is neither focusable nor touchable, touches pass through to the
        // Activity below.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mParams.setTitle("XToast");
    }

    public X setView(int layoutId) {
        // The layout is inflated against mRootView without attaching it, so its root layout params
        // are FrameLayout ones.
        return setView(LayoutInflater.from(mActivity).inflate(layoutId, mRootView, false));
    }

    public X setView(View view) {
        // The root holds exactly one content view, and a new view replaces the old one.
        mRootView.removeAllViews();
        mContentView = view;
        mRootView.addView(view);
        return (X) this;
    }

    public X setDuration(int duration) {
        mDuration = duration;
        // While showing, the timer is restarted from now. A duration of zero or less leaves any
        // timer that is already pending as it is.
        if (mShowing && duration > 0) {
            mHandler.removeCallbacks(mCancelRunnable);
            mHandler.postDelayed(mCancelRunnable, duration);
        }
        return (X) this;
    }

    public X setGravity(int gravity) {
        mParams.gravity = gravity;
        return update();
    }

    public X setXOffset(int x) {
        mParams.x = x;
        return update();
    }

    public X setYOffset(int y) {
        mParams.y = y;
        return update();
    }

    public X setWidth(int width) {
        mParams.width = width;
        return update();
    }

    public X setHeight(int height) {
        mParams.height = height;
        return update();
    }

    public X setAnimStyle(int id) {
        mParams.windowAnimations = id;
        return update();
    }

    public X setText(int viewId, CharSequence text) {
        ((TextView) findViewById(viewId)).setText(text);
        return (X) this;
    }

    public X setImageDrawable(int viewId, Drawable drawable) {
        ((ImageView) findViewById(viewId)).setImageDrawable(drawable);
        return (X) this;
    }

    public X setOnToastListener(OnToastListener listener) {
        mListener = listener;
        return (X) this;
    }

    /**
     * setView must come first; otherwise mContentView is null and this call throws a
     * NullPointerException.
     */
    public <V extends View> V findViewById(int id) {
        return (V) mContentView.findViewById(id);
    }

    public X show() {
        // Nothing is shown for a finishing Activity, and no timer is set.
        if (mActivity.isFinishing()) {
            return (X) this;
        }
        if (mShowing) {
            mWindowManager.updateViewLayout(mRootView, mParams);
        } else {
            mWindowManager.addView(mRootView, mParams);
            mShowing = true;
            if (mListener != null) {
                // onShow fires only on the first add, not when show is called again while already
                // showing.
                mListener.onShow(this);
            }
        }
        if (mDuration > 0) {
            mHandler.removeCallbacks(mCancelRunnable);
            mHandler.postDelayed(mCancelRunnable, mDuration);
        }
        return (X) this;
    }

    public X cancel() {
        // The timer is removed first so that a manual cancel is not followed later by a second,
        // empty cancel.
        mHandler.removeCallbacks(mCancelRunnable);
        if (mShowing) {
            mShowing = false;
            mWindowManager.removeViewImmediate(mRootView);
            if (mListener != null) {
                mListener.onDismiss(this);
            }
        }
        return (X) this;
    }

    /**
     * While hidden, changes only sit in mParams until the next show.
     */
    private X update() {
        if (mShowing) {
            mWindowManager.updateViewLayout(mRootView, mParams);
        }
        return (X) this;
    }
}
