// Stand-in for LRecyclerView (com.github.jdsjlzx): a RecyclerView with pull-to-refresh (through the
// app's IRefreshHeader) and load-more at the end (a footer line showing loading / no more / error
// hints), calling the refresh and load-more listeners.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.IRefreshHeader;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

public class LRecyclerView extends RecyclerView {
    private static final float DRAG_RATE = 2.0f;
    private boolean pullRefreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    private IRefreshHeader refreshHeader;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private LRecyclerViewAdapter wrapAdapter;
    private final TextView footer;
    private String loadingHint = "正在加载...";
    private String noMoreHint = "已经全部加载完毕";
    private String noNetworkHint = "网络不给力啊，点击再试一次吧";
    private float lastY = -1;
    private float sumOffSet;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        footer.setPadding(pad, pad, pad, pad);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.setVisibility(GONE);
        footer.setOnClickListener(v -> {
            if (noNetworkHint.contentEquals(footer.getText())) startLoadMore();
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = (LRecyclerViewAdapter) adapter;
        if (refreshHeader != null) wrapAdapter.setRefreshHeader(refreshHeader.getHeaderView());
        if (loadMoreEnabled) wrapAdapter.setFooter(footer);
        super.setAdapter(adapter);
    }

    public void setRefreshHeader(IRefreshHeader header) {
        refreshHeader = header;
        if (wrapAdapter != null) wrapAdapter.setRefreshHeader(header.getHeaderView());
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (wrapAdapter != null) wrapAdapter.setFooter(enabled ? footer : null);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** The three footer texts: while loading, when there is no more, when loading failed. */
    public void setFooterViewHint(String loading, String noMore, String noNetwork) {
        loadingHint = loading;
        noMoreHint = noMore;
        noNetworkHint = noNetwork;
    }

    /**
     * indicatorColor is ignored because this stub's footer is a plain text line with no loading
     * indicator; the library's footer tints its indicator with it.
     */
    public void setFooterViewColor(int indicatorColor, int hintColor, int backgroundColor) {
        footer.setTextColor(getResources().getColor(hintColor, getContext().getTheme()));
        footer.setBackgroundColor(getResources().getColor(backgroundColor, getContext().getTheme()));
    }

    public void setHeaderViewColor(int indicatorColor, int hintColor, int backgroundColor) {
        if (refreshHeader != null) {
            refreshHeader.getHeaderView().setBackgroundColor(getResources().getColor(backgroundColor, getContext().getTheme()));
        }
    }

    /** Styles of the library's built-in arrow header; this stand-in draws no built-in header. */
    public void setArrowImageView(int resId) {
    }

    /**
     * Ignored as well; the library applies this progress style to its built-in refresh header.
     */
    public void setRefreshProgressStyle(int style) {
    }

    /** Ends a refresh or a load-more; pageSize is the count of items the page brought. */
    public void refreshComplete(int pageSize) {
        if (refreshing) {
            refreshing = false;
            if (refreshHeader != null) refreshHeader.refreshComplete();
        }
        if (loadingMore) {
            loadingMore = false;
            if (!noMore) footer.setVisibility(GONE);
        }
    }

    public void setNoMore(boolean noMore) {
        loadingMore = false;
        this.noMore = noMore;
        if (noMore) {
            footer.setText(noMoreHint);
            footer.setVisibility(VISIBLE);
        } else {
            footer.setVisibility(GONE);
        }
    }

    private void startLoadMore() {
        if (loadMoreListener == null || !loadMoreEnabled || loadingMore || refreshing || noMore) return;
        loadingMore = true;
        footer.setText(loadingHint);
        footer.setVisibility(VISIBLE);
        loadMoreListener.onLoadMore();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || wrapAdapter == null) return;
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= wrapAdapter.getItemCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshHeader == null || !pullRefreshEnabled || refreshing) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                sumOffSet = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) lastY = ev.getRawY();
                float deltaY = (ev.getRawY() - lastY) / DRAG_RATE;
                lastY = ev.getRawY();
                if (!canScrollVertically(-1) && (deltaY > 0 || refreshHeader.getVisibleHeight() > 0)) {
                    sumOffSet += deltaY;
                    refreshHeader.onMove(deltaY, sumOffSet);
                    if (refreshHeader.getVisibleHeight() > 0) return false;
                }
                break;
            default:
                lastY = -1;
                if (!canScrollVertically(-1) && refreshHeader.onRelease() && refreshListener != null) {
                    refreshing = true;
                    noMore = false;
                    footer.setVisibility(GONE);
                    refreshListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
