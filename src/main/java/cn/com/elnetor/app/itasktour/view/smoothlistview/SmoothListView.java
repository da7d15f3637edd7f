/*
 * A ListView with a zero-height text header that a pull at the top opens; releasing at or past
 * 60dp calls onRefresh and holds the header open until stopRefresh. Reaching the end with data
 * present shows a footer and calls onLoadMore, and stopLoadMore hides it again. The refreshing and
 * loadingMore flags block a second callback until the caller stops the first, and refreshing also
 * blocks load-more. The list is its own scroll listener and forwards scroll events to the caller's
 * listener.
 */
package cn.com.elnetor.app.itasktour.view.smoothlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉加载更多的 ListView。在顶部下拉超过阈值松手时回调 onRefresh，
 * 滚到底部时回调 onLoadMore；数据回来后调用 stopRefresh / stopLoadMore。
 */
public class SmoothListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Callbacks for the two loads; the caller ends each with stopRefresh or stopLoadMore.
     */
    public interface ISmoothListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * 列表滚动时另外回调 onSmoothScrolling。
     */
    public interface OnSmoothScrollListener extends AbsListView.OnScrollListener {
        void onSmoothScrolling(View view);
    }

    /**
     * The header grows half a pixel per pixel pulled.
     */
    private static final float PULL_RATIO = 0.5f;

    private final TextView header;
    private final TextView footer;
    /**
     * Header height in pixels at which a release starts a refresh; also the height the header
     * holds while refreshing.
     */
    private final int refreshThreshold;
    private ISmoothListViewListener listener;
    private OnScrollListener userScrollListener;
    private boolean refreshEnable = true;
    private boolean loadMoreEnable = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float lastY = -1;

    public SmoothListView(Context context) {
        this(context, null);
    }

    public SmoothListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SmoothListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // Zero height hides the header until a pull opens it.
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        // Footer padding is a quarter of the threshold, 15dp above and below.
        int pad = refreshThreshold / 4;
        footer.setPadding(0, pad, 0, pad);
        footer.setText("加载中…");
        footer.setVisibility(GONE);
        // Header and footer are added as not selectable, and they count in getHeaderViewsCount and
        // getFooterViewsCount.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        // super is called because setOnScrollListener is overridden below to store the caller's
        // listener, so it cannot replace this one.
        super.setOnScrollListener(this);
    }

    public void setSmoothListViewListener(ISmoothListViewListener listener) {
        this.listener = listener;
    }

    public void setRefreshEnable(boolean enable) {
        refreshEnable = enable;
        if (!enable) {
            // Disabling refresh collapses any header that is open.
            setHeaderHeight(0);
        }
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        if (!enable) {
            footer.setVisibility(GONE);
            loadingMore = false;
        }
    }

    /**
     * Until this is called, refreshing stays true, which blocks both new pulls and load-more.
     */
    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footer.setVisibility(GONE);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        // Negative heights from an upward drag clamp to 0.
        lp.height = Math.max(0, height);
        header.setLayoutParams(lp);
        // While refreshing the text stays fixed; otherwise it switches to the release prompt once
        // the height reaches the threshold.
        if (refreshing) {
            header.setText("正在刷新…");
        } else {
            header.setText(height >= refreshThreshold ? "松开刷新" : "下拉刷新");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Only at the top, where the header is the first visible position, and only if the
                // header is already open or the finger moves down.
                if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (header.getHeight() > 0 || dy > 0)) {
                    // Example: header 50 px, finger down 30 px, gives 50 + 15 = 65 px.
                    setHeaderHeight((int) (header.getLayoutParams().height + dy * PULL_RATIO));
                    // While the header is open the move is consumed, so the list does not also
                    // scroll.
                    if (header.getLayoutParams().height > 0) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (refreshEnable && !refreshing && header.getLayoutParams().height > 0) {
                    // At or past the threshold with a listener, the header is held at threshold
                    // height and onRefresh runs once; otherwise it collapses.
                    if (header.getLayoutParams().height >= refreshThreshold && listener != null) {
                        refreshing = true;
                        setHeaderHeight(refreshThreshold);
                        listener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            if (userScrollListener instanceof OnSmoothScrollListener) {
                ((OnSmoothScrollListener) userScrollListener).onSmoothScrolling(this);
            }
        }
        // Header and footer are counted in totalItemCount, so a list with no data rows gives 0
        // here and never loads more.
        int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        if (loadMoreEnable && !loadingMore && !refreshing && listener != null && dataCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadingMore = true;
            footer.setVisibility(VISIBLE);
            listener.onLoadMore();
        }
    }
}
