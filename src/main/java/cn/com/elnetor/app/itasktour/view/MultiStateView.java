/*
 * Stacks one view per state in a frame layout and shows only the one for the current state, hiding
 * the rest with GONE. The content view is the first child added through addView, normally from the
 * layout file; error, empty and loading views are built lazily by getView or supplied through
 * setViewForState, and each goes through setStateView, which swaps it in and tells the listener.
 * setViewState records the state, fetches or creates that view, and updates visibility.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;

/**
 * 按状态切换显示的容器：0 内容（布局里的子视图），1 出错，2 无数据，3 加载中。
 * 出错页带一个 id 为 retry 的“重试”按钮；各状态的视图可用 setViewForState 换成自己的布局。
 */
public class MultiStateView extends FrameLayout {

    public static final int VIEW_STATE_CONTENT = 0;
    public static final int VIEW_STATE_ERROR = 1;
    public static final int VIEW_STATE_EMPTY = 2;
    public static final int VIEW_STATE_LOADING = 3;

    /**
     * onStateChanged follows each real switch; onStateInflated fires whenever a state view is
     * installed, lazily built defaults included, so handlers such as one for the retry button can
     * be attached there.
     */
    public interface StateListener {
        void onStateChanged(int viewState);

        void onStateInflated(int viewState, @NonNull View view);
    }

    private View contentView;
    private View errorView;
    private View emptyView;
    private View loadingView;
    /**
     * Starts at content, so children added before any switch show as content.
     */
    private int viewState = VIEW_STATE_CONTENT;
    private StateListener listener;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStateListener(StateListener listener) {
        this.listener = listener;
    }

    public int getViewState() {
        return viewState;
    }

    /**
     * 某个状态的视图；出错、无数据、加载中的视图在第一次用到时建立。
     */
    public View getView(int state) {
        // Creating a default here also adds it to this layout, so calling getView alone makes the
        // view a child, hidden unless its state is current.
        switch (state) {
            case VIEW_STATE_ERROR:
                if (errorView == null) {
                    setStateView(VIEW_STATE_ERROR, defaultErrorView());
                }
                return errorView;
            case VIEW_STATE_EMPTY:
                if (emptyView == null) {
                    setStateView(VIEW_STATE_EMPTY, defaultMessageView("暂无数据"));
                }
                return emptyView;
            case VIEW_STATE_LOADING:
                if (loadingView == null) {
                    ProgressBar bar = new ProgressBar(getContext());
                    FrameLayout box = new FrameLayout(getContext());
                    box.addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                    setStateView(VIEW_STATE_LOADING, box);
                }
                return loadingView;
            default:
                // Any number other than 1, 2 or 3 is treated as content.
                return contentView;
        }
    }

    public void setViewForState(int layoutRes, int state) {
        // Inflated with this as parent for layout params but not attached; setStateView attaches
        // it.
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        setStateView(state, view);
    }

    public void setViewState(int state) {
        // Repeating the current state does nothing, except content with no content view yet, which
        // still runs to hide the other views.
        if (state == viewState && (state != VIEW_STATE_CONTENT || contentView != null)) {
            return;
        }
        // Set before getView so a view created during this call is installed visible.
        viewState = state;
        View shown = getView(state);
        for (View v : new View[]{contentView, errorView, emptyView, loadingView}) {
            if (v != null) {
                v.setVisibility(v == shown ? View.VISIBLE : View.GONE);
            }
        }
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    /**
     * Replaces the stored view for a state, removing the old one from the layout first so views
     * for one state never stack up.
     */
    private void setStateView(int state, View view) {
        View old;
        switch (state) {
            case VIEW_STATE_ERROR:
                old = errorView;
                errorView = view;
                break;
            case VIEW_STATE_EMPTY:
                old = emptyView;
                emptyView = view;
                break;
            case VIEW_STATE_LOADING:
                old = loadingView;
                loadingView = view;
                break;
            default:
                old = contentView;
                contentView = view;
                break;
        }
        if (old != null) {
            removeView(old);
        }
        view.setVisibility(state == viewState ? View.VISIBLE : View.GONE);
        // Added full size; index -1 places it above the existing children.
        super.addView(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onStateInflated(state, view);
        }
    }

    private View defaultMessageView(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private View defaultErrorView() {
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        TextView tv = new TextView(getContext());
        tv.setText("加载失败");
        tv.setGravity(Gravity.CENTER);
        box.addView(tv);
        StateButton retry = new StateButton(getContext());
        // The fixed id lets callers find the retry button with findViewById on the error view.
        retry.setId(R.id.retry);
        retry.setText("重试");
        box.addView(retry, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return box;
    }

    /**
     * 布局里的子视图作为内容视图。
     */
    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        // Only the first other child becomes content; later children are added but untracked, and
        // state switches never change their visibility.
        if (contentView == null && child != errorView && child != emptyView && child != loadingView) {
            contentView = child;
            child.setVisibility(viewState == VIEW_STATE_CONTENT ? View.VISIBLE : View.GONE);
        }
        super.addView(child, index, params);
    }
}
